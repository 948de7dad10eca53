/*
 * Loads the jobpool given by jpid, points its logo at a path under "../logos/", stores it as the
 * page attribute "jobpool" and skips the tag body.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class InitLogoForHelpdeskTag extends TagSupport {

    protected int jpid;

    /**
     * A null id becomes -1; any other value must parse as an integer.
     */
    public void setJpid(String id) {
        if (id == null)
            this.jpid = -1;
        else
            this.jpid = Integer.parseInt(id);
    }

    public int doStartTag() throws JspException {
        Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
        Jobpool jp2 = jps.getSmallJobpool(this.jpid);
        String dir = "logos/";
        if (Utils.isEmpty(jp2.getLogo())) {
           jp2.setLogo("../logos/logo_jobpool.gif");
        }
        // Example: the logo "a.gif" becomes "../logos/a.gif", and the empty-logo default becomes
        // "../logos/../logos/logo_jobpool.gif", which resolves to the same file as
        // "../logos/logo_jobpool.gif".
        jp2.setLogo("../" + dir + jp2.getLogo());
        pageContext.setAttribute("jobpool", jp2);

        return SKIP_BODY;
    }
}
