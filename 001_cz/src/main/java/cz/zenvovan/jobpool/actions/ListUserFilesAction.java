/*
 * Serves the page where a customer's users manage uploaded files. A session guard comes first: the
 * request needs a logged user and an access list with a non-zero customer. An optional
 * UserFileForm action of UPLOAD or DELETE is then validated and carried out. The private helpers
 * return a boolean that picks the result message. Every request that passes the guard ends the
 * same way: the customer URL and the current file names from the customer's directory are put on
 * the request, and control forwards to "success".
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Template;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.forms.UserFileForm;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ListUserFilesAction extends Action {
	/**
	 * The logger category is SaveTemplateAction's class, so this action's log lines appear under
	 * that name.
	 */
	static Logger log = Logger.getLogger(SaveTemplateAction.class);

	@Override
	public ActionForward perform(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws IOException, ServletException {
		User logged = (User) httpServletRequest.getSession().getAttribute("user");
		AccessList al = (AccessList) httpServletRequest.getSession().getAttribute("access");

		// An access list whose customer value is 0 is sent to the login page, the same as a
		// missing session.
		if (logged == null || al == null || al.getCustomer() == 0)
			return actionMapping.findForward("login");

		if (actionForm != null) {
			UserFileForm userFileForm = (UserFileForm) actionForm;

			// Any action value other than UPLOAD or DELETE skips straight to building the listing.
			if (userFileForm.getAction().equals("UPLOAD")) {
				ActionErrors actionErrors = userFileForm.validateUpload(httpServletRequest);
				if (!actionErrors.empty()) {
					// Errors go under the standard Struts error key so the page's error tags
					// render them, and the file operation is not attempted.
					httpServletRequest.setAttribute("org.apache.struts.action.ERROR", actionErrors);
				} else {
					httpServletRequest.setAttribute("actionInfo", uploadUserFile(userFileForm, logged) ? "Soubor ulozen" : "Soubor neulozen");
				}
			} else if (userFileForm.getAction().equals("DELETE")) {
				ActionErrors actionErrors = userFileForm.validateDelete(httpServletRequest);
				if (!actionErrors.empty()) {
					httpServletRequest.setAttribute("org.apache.struts.action.ERROR", actionErrors);
				} else {
					// Delete reports with the same two messages as upload, chosen by the helper's
					// boolean.
					httpServletRequest.setAttribute("actionInfo", deleteUserFile(userFileForm, logged) ? "Soubor ulozen" : "Soubor neulozen");
				}
			}
		}
		httpServletRequest
				.setAttribute("customerUrl", Utils.getCustomerURL(TaskpoolLowLevelDomain.getInstance().getCustomers().getCustomer(logged.getCustomerId())));
		// File.list() returns null when the directory is missing or is not a directory, so
		// "filenames" can be null.
		httpServletRequest.setAttribute("filenames", new File(Template.getUserFilesDirPath(logged.getCustomerId())).list());
		return actionMapping.findForward("success");
	}

	private boolean uploadUserFile(UserFileForm userFileForm, User logged) {
		try {
			// The target file is built from the customer id and the name of the uploaded file.
			File userFile = Template.getUserFilesDirPath(logged.getCustomerId(), userFileForm.getUserFile().getFileName());

			if (!userFile.exists()) {
				userFile.createNewFile();
			}

			BufferedInputStream is = new BufferedInputStream(userFileForm.getUserFile().getInputStream());
			// FileOutputStream opens without append, so an existing file of the same name is
			// overwritten from the start.
			BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(userFile));

			int c;
			byte data[] = new byte[8192];
			// read returns the number of bytes filled, and only that many are written. For
			// example, a 20000-byte upload is copied as 8192, 8192, then 3616 bytes.
			while ((c = is.read(data)) != -1) {
				os.write(data, 0, c);
			}

			// Closing flushes the buffered output; without it the final buffered bytes would not
			// reach the file.
			os.close();
			return true;
		} catch (IOException e) {
			log.error("Upload  user file - customerId: " + logged.getCustomerId() + " file: " + userFileForm.getUserFile().getFileName(), e);
			return false;
		}
	}

	private boolean deleteUserFile(UserFileForm userFileForm, User logged) {
		File userFile = Template.getUserFilesDirPath(logged.getCustomerId(), userFileForm.getUserFilename());

		// The && short-circuits, so a missing file returns false without a delete attempt; true
		// means the file existed and was removed.
		return (userFile.exists() && userFile.delete());
	}

}
