/*
 * Opens a template of the logged-in user's customer for editing, or prepares a new one. The form
 * already holds the template id; the action loads the template's usage and the template record,
 * both scoped to the caller's customer. For an existing template the bean goes into the form and
 * the template file is read fully into memory and decoded as UTF-8 into the source text; for id 0,
 * or a template not found for this customer, only the customer id is set.
 */
package cz.zenvovan.jobpool.actions;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Template;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.forms.TemplateForm;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EditTemplateAction extends Action
{
    public ActionForward perform(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException, ServletException
    {
        User logged = (User)httpServletRequest.getSession().getAttribute("user");
        AccessList al = (AccessList)httpServletRequest.getSession().getAttribute("access");
		// Only logged-in users bound to a customer (not 0) may open templates.
		if(logged==null || al==null || al.getCustomer()==0) return actionMapping.findForward("winclose");

        TemplateForm form = (TemplateForm)actionForm;
        form.setUsing(TaskpoolLowLevelDomain.getInstance().getTemplates().getUsingFull(form.getId(),logged.getCustomerId()));
        Template template=TaskpoolLowLevelDomain.getInstance().getTemplates().getTemplate(form.getId(),logged.getCustomerId());
        if(form.getId()!=0 && template!=null)
        {
            form.setTemplateBean(template);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The file path is built from the id alone; the customer check is the non-null result
            // of the scoped getTemplate call above.
            FileInputStream fis = new FileInputStream(Template.getTemplateFilePath(form.getId()));
            try
            {
                // Reads in 8 KB chunks; read returns -1 at end of file and otherwise the count
                // actually read, so only those bytes are written.
                byte[] data = new byte[8192];
                int size;
                while((size=fis.read(data))!=-1)
                {
                    bos.write(data,0,size);
                }
            } finally
            {
                // Runs even when reading throws, so the file is closed before the IOException
                // leaves the method.
                fis.close();
            }
            // decode the whole file at once so multi-byte characters are not split
            form.setSourceText(bos.toString("UTF-8"));
            return actionMapping.findForward("success");
        } else
        {
            // New template: only the owning customer is filled in.
            form.setCustomerId(logged.getCustomerId());
            return actionMapping.findForward("success");
        }
    }
}
