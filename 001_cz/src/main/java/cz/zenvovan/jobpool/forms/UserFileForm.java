package cz.zenvovan.jobpool.forms;

import cz.zenvovan.jobpool.beans.Template;
import cz.zenvovan.jobpool.beans.User;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Form for upload files - templates, email signature and headers footers for pools.
 * It is used also for delete uploaded files.
 * 
 * Validation uploading file checks if the file is already presents. It is possible
 * to overwrite existing file. Size isn't checked.
 * Validation deleting file checks if the file presents.
 * 
 * There are simple setters and getters.  
 *
 */
public class UserFileForm extends ActionForm {

	protected FormFile userFile;
	private String userFilename;
	private boolean overwrite;
	String action=UPLOAD_KEY;
	
	public static final String UPLOAD_KEY="UPLOAD";
	public static final String DELETE_KEY="DELETE";

	/* (non-Javadoc)
	 * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public void reset(ActionMapping actionMapping, HttpServletRequest httpServletRequest) {
		// TODO nevynuluje pri delete
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public FormFile getUserFile() {
		return userFile;
	}

	public void setUserFile(FormFile sourceFile) {
		this.userFile = sourceFile;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getUserFilename() {
		return userFilename;
	}

	public void setUserFilename(String userFilename) {
		this.userFilename = userFilename;
	}

	public ActionErrors validateUpload(HttpServletRequest httpServletRequest) {
		ActionErrors errors=new ActionErrors();

		// pro UPLOAD
		User logged=(User)httpServletRequest.getSession().getAttribute("user");
		if( userFile==null || userFile.getFileSize()<=0 || !isPlainFileName(userFile.getFileName()) ) errors.add("source", new ActionError("error.userfile.fileNotPresents"));
		else if( !overwrite && logged!=null && Template.getUserFilesDirPath(logged.getCustomerId(), userFile.getFileName()).exists() ) errors.add("source", new ActionError("error.userfile.fileExists"));
		
		return errors;
	}
	
	public ActionErrors validateDelete(HttpServletRequest httpServletRequest) {
		ActionErrors errors=new ActionErrors();
		
		// pro DELETE
		User logged=(User)httpServletRequest.getSession().getAttribute("user");
		if( userFilename!=null && logged!=null && (!isPlainFileName(userFilename) || !Template.getUserFilesDirPath(logged.getCustomerId(), userFilename).exists()) ) errors.add("source", new ActionError("error.userfile.fileNotExists"));
		return errors;
	}

	public static boolean isPlainFileName(String name) {
		if( name==null || name.length()==0 || name.equals(".") || name.equals("..") ) return false;
		if( name.indexOf('/')>=0 || name.indexOf('\\')>=0 || name.indexOf('\0')>=0 ) return false;
		return new File(name).getName().equals(name);
	}
	
}
