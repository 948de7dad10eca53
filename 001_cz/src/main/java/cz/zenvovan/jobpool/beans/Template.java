/*
 * Bean for a customer's XSL template record, plus static helpers that build file-system paths for
 * template files and per-customer upload folders. Absolute paths start from
 * TaskpoolProperties.getLogosPatch(), and the matching "InLogos" variants give the same path
 * relative to that base. The instance methods getFilePath and getFilePathInLogos pass the bean's
 * id to the static builders.
 */
package cz.zenvovan.jobpool.beans;

import cz.zenvovan.jobpool.TaskpoolProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class Template {
	public static int STATUS_ACTIVE = 1;
	public static int STATUS_INACTIVE = 2;
	public static int STATUS_ERROR = 3;
	
    private int id;

    private String name;
    private boolean inDetail;
    private boolean inOverview;
    private int customerId;
    private Collection<UseTemplate> using = new ArrayList<UseTemplate>();
    private String format;
    private int status;
	public static final String TEMPLATES_DIR = "templates";
	public static final String TEMPLATE_FILE_MASK = "template";
	public static final String USER_FILES_DIR = "userFiles";
	public static final String USER_FILES_DIR_MASK = "customer_";
	
	private String encoding;

	
	public static String getUserFilesDirPath() {
		// The base path is joined without adding a separator, so getLogosPatch must already end
		// with one for the result to be a proper directory path.
		return TaskpoolProperties.getLogosPatch() + USER_FILES_DIR + File.separator;
	}

	/**
	 * For customer 7 this returns "<base>userFiles/customer_7/" with the platform separator, and
	 * it creates that folder on first use. mkdir creates only the last level, so userFiles itself
	 * must already exist.
	 */
	public static String getUserFilesDirPath(int customerId) {
		String path = getUserFilesDirPath() + USER_FILES_DIR_MASK + customerId + File.separator;
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdir();		
		return path;
	}

	public static String getUserFilesDirInLogos(int customerId) {
		return USER_FILES_DIR + File.separator + USER_FILES_DIR_MASK + customerId + File.separator;
	}

	
	/**
	 * Returns a File for a name inside the customer's folder, so calling it also creates that
	 * folder when it is missing.
	 */
	public static File getUserFilesDirPath(int customerId, String filename) {
		return new File(getUserFilesDirPath(customerId) + filename);
	}

	
	public static String getTemplateDirPath() {
		return TaskpoolProperties.getLogosPatch() + TEMPLATES_DIR + File.separator;
	}
	
	/**
	 * Template 12 maps to "<base>templates/template12.xsl"; the ".xsl" suffix is fixed.
	 */
	public static String getTemplateFilePath(int id) {
		return getTemplateDirPath() + TEMPLATE_FILE_MASK + id + ".xsl";
	}
	
	public static String getTemplateFilePathInLogos(int id) {
		return TEMPLATES_DIR + File.separator + TEMPLATE_FILE_MASK + id + ".xsl";
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isInDetail() {
		return inDetail;
	}

	public void setInDetail(boolean inDetail) {
		this.inDetail = inDetail;
	}

	public boolean isInOverview() {
		return inOverview;
	}

	public void setInOverview(boolean inOverview) {
		this.inOverview = inOverview;
	}

	public Collection<UseTemplate> getUsing() {
		return using;
	}

	public void setUsing(Collection<UseTemplate> using) {
		this.using = using;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFormat() {
		return format;
	}

	public String getFilePath() {
		return getTemplateFilePath(getId());
	}

	public String getFilePathInLogos() {
		return getTemplateFilePathInLogos(getId());
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isOpenNewWindow() {
		// format must be set, since toLowerCase is called on it. The match ignores case, so "HTML"
		// and "html" both return true.
		return getFormat().toLowerCase().equals("html");
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
