package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Prints the user with id idUser, or id 0 when the attribute is not set.
 */
public class ShowUserOwnerFilterTag extends TagSupport
{
	private int idUser = 0;

	/**
	 * Shows the name of the user (first name last name (username))
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspTagException
	{			
		Users users = TaskpoolLowLevelDomain
			.getInstance()
			.getUsers();		

		try
		{
			User u = users.getUser(this.idUser); 
			 					
			JspWriter out = pageContext.getOut();
			// Output format is "First Last (login)".
			out.print(u.getFirstname() + " " + u.getLastname() + " (" + u.getUsername() + ")");
		}
		catch (NumberFormatException ex)
		{
			throw new JspTagException(ex.getMessage());
		}
		catch (Exception ex)
		{
			// Any failure in the lookup or the printing becomes a JspTagException that carries
			// only the original message.
			throw new JspTagException(ex.getMessage());
		};
		return EVAL_PAGE;
	}
	
	/**
	 * Sets the Id of the user to show
	 * @param idUser is an id which identifies the user
	 */
	public void setIdUser(int idUser)
	{
		this.idUser = idUser;
	}
}
