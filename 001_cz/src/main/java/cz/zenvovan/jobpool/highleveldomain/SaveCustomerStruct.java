package cz.zenvovan.jobpool.highleveldomain;

import cz.zenvovan.jobpool.TaskpoolProperties;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.Utils;
import cz.zenvovan.jobpool.forms.CustomerForm;
import cz.zenvovan.jobpool.logic.Customers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * implementation of the transactional business logic: saves a customer with its licence
 */
public final class SaveCustomerStruct implements SaveCustomer {
	private Customers cs;

	// <editor-fold defaultstate="collapsed" desc="property declaration">
	public Customers getCs() {
		return cs;
	}

	public void setCs(Customers cs) {
		this.cs = cs;
	}
	// </editor-fold>

	public ActionForward perform(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			ServletContext servletContext) throws ServletException {
		HttpSession session = request.getSession();
		User logged = (User) session.getAttribute("user");
		AccessList al = (AccessList) session.getAttribute("access");
		CustomerForm custform = (CustomerForm) form;
		if (logged == null || al == null || custform == null)
			return mapping.findForward("winclose");

		// the administrator saves any customer; the administrator of a customer only his own one
		boolean create = "Create".equals(custform.getAction());
		if (!al.isAdmin() && (create || al.getCustomer() <= 0 || al.getCustomer() != custform.getId()))
			return mapping.findForward("winclose");

		Customer c = new Customer();
		try {
			BeanUtils.copyProperties(c, custform);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			if (t == null)
				t = e;
			throw new ServletException("CustomerForm.populate", t);
		} catch (Throwable t) {
			throw new ServletException("CustomerForm.populate", t);
		}
		c.setUser(new User(custform.getUserid()));

		// the licence limits are set by the administrator or by an imported licence (whose hash
		// the form has checked); otherwise the customer keeps the ones it has, which are none
		// when the stored hash is wrong
		if (!al.isAdmin() && custform.getType() != 1) {
			Customer old = cs.getCustomer(c.getId());
			c.setUsers(old.getUsers());
			c.setDevUsers(old.getDevUsers());
			c.setJobpools(old.getJobpools());
			c.setHdpools(old.getHdpools());
			c.setJobs(old.getJobs());
			c.setExpirationDate(old.getExpirationDate());
		}
		c.setHash(Utils.generateHash(c));

		FormFile file = custform.getTheFile();
		if (file != null && file.getFileSize() > 0) {
			// only the last path element of the uploaded name is kept
			String newName = System.currentTimeMillis() + new File(String.valueOf(file.getFileName())).getName();
			try {
				BufferedInputStream is = new BufferedInputStream(file.getInputStream());
				BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(new File(TaskpoolProperties.getLogosPatch(), newName)));
				int b;
				while ((b = is.read()) != -1) {
					os.write(b);
				}
				os.close();
				is.close();
				c.setLogo(newName);
			} catch (IOException e) {
				throw new ServletException("Saving the logo failed", e);
			}
		} else if (custform.isDeleteLogo()) {
			c.setDeleteLogo(true);
			c.setLogo("");
		}

		if (create)
			cs.create(c);
		else
			cs.update(c);

		// the licence counted by the user and pool actions is read again
		HashMap customers = (HashMap) servletContext.getAttribute("customers");
		if (customers != null) {
			synchronized (customers) {
				customers.remove(Integer.valueOf(c.getId()));
			}
		}

		request.setAttribute("saved", "1");
		return mapping.findForward("success");
	}
}
