/*
 * JSP tag that runs a customer deletion on a background thread, tracked by one application-scope
 * attribute "deleteGO" shared by every request. With no attribute it reads the customer id from
 * the "cid" parameter, stores a new DeleteCustomerThread and starts it. Later calls skip while the
 * thread runs; once it is complete, a request with an "accept" parameter removes the attribute, so
 * the next call starts a fresh deletion. The body is never included.
 */
package cz.zenvovan.jobpool.tags;

import cz.zenvovan.jobpool.threads.DeleteCustomerThread;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * deletes a customer in background
 */



public class DeleteCustomerTag extends TagSupport		
	{
	int id = 0;
	
	public DeleteCustomerTag()
		{			
		super();
		}
		
		/*
		 		 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
		 */
	public int doStartTag() throws JspTagException
		{
		
        ServletRequest request=pageContext.getRequest();
        ServletContext application=pageContext.getServletContext();
        
        if (application.getAttribute("deleteGO")!=null)
        	{
        		DeleteCustomerThread customerThread=(DeleteCustomerThread)application.getAttribute("deleteGO");
            	if (customerThread.isComplete())
            		{
						/*
						 * state changed: is customer confirm to see 'DELETED' ?
						 */
            			if (request.getParameter("accept")!=null)
            				{
			                	application.removeAttribute("deleteGO");
            				}
            			else
            				{
            				return SKIP_BODY;
            				}
            		}
            	else
            		return SKIP_BODY;
            	}
        	else
        		{
				/*
				 * *** first run ***
				 * - prepare the action only
				 * 
				 */
				id=Integer.parseInt(request.getParameter("cid"));

				DeleteCustomerThread customerThread=new DeleteCustomerThread(id);
				// Stored before start, so a request that arrives while the thread runs finds it
				// and does not launch a second one.
				application.setAttribute("deleteGO",customerThread);

				/*
				 * run delete process in background
				 */
				Thread t=new Thread(customerThread);
				t.setPriority(Thread.MIN_PRIORITY); // minimalni priorita
				t.start();				
        		}
        	
        
			return SKIP_BODY;
		}
	}
