/*
 * JSP tag that writes an image file name when type is "pic", or a CSS class name for any other
 * type (default "class"), chosen from the job bean's state id. States 20, 25 and 30 are split
 * further by the jobpool's poolType, shortLoop and invoiceLoop flags. Both beans are required; a
 * missing bean or a state with no case writes nothing. In class mode job idx 110 or 120 replaces
 * the state choice with "status_archiv_ok".
 */
package cz.zenvovan.jobpool.tags;

import cz.zenvovan.jobpool.beans.Job;
import cz.zenvovan.jobpool.beans.Jobpool;

import java.util.Calendar;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.util.ResponseUtils;

/**
 * watches the state and the deadline of job
 * writes an icon or a css class acording to
 */
public class GetStateTag extends TagSupport
	{
		private String type="class";	
	
		public String getType()
			{
				return type;
			}

		public void setType(String string)
			{
				type = string;
			}
			
		public int doStartTag() throws JspException
			{
				// check job
				Job j=(Job)pageContext.findAttribute("job");
				if (j==null)
					return SKIP_BODY;
				
				
				String key="";
				
				// Only the exact lowercase "pic" selects images; "class" and every other value
				// take the CSS branch.
				if (type.equals("pic"))
					{
					// check jobpool
					Jobpool jp=(Jobpool)pageContext.findAttribute("jobpool");
					// The jobpool is required even for states whose icon does not depend on its
					// flags.
					if (jp==null)
						return SKIP_BODY;
						
						switch (j.getStateId())
						{
							case 0 : key="ico_star.gif"; break;
							case 1 : key="ico_dummy.gif"; break;
							case 3 : key="ico_time.gif"; break;
							case 4 : key="ico_star.gif"; break;
							case 10 :key="ico_play.gif";break;
							case 13 :key="ico_play.gif";break;
							case 16 :key="ico_play.gif";break;
							case 23 :key="ico_play.gif";break;
							
							// The four conditions exclude each other, giving the order poolType,
							// then shortLoop, then invoiceLoop: e.g. poolType false, shortLoop
							// false and invoiceLoop true gives ico_check.gif; all three false
							// gives ico_hand.gif.
							case 20 :
								if (jp.isPoolType())
									key="ico_question.gif";
		
								if (!jp.isPoolType() && jp.isShortLoop())
									key="ico_question.gif";
		
								if (!jp.isPoolType() && !jp.isShortLoop() && jp.isInvoiceLoop())
									key="ico_check.gif";
								
								if (!jp.isPoolType() && !jp.isShortLoop() && !jp.isInvoiceLoop())
									key="ico_hand.gif";
								
								break;
							// Only invoiceLoop matters here: true gives the check icon, false the
							// hand icon.
							case 25: 
								if (jp.isInvoiceLoop())
									key="ico_check.gif";
								if (!jp.isInvoiceLoop())
									key="ico_hand.gif";
								break;
							
							// Same order as state 20 without poolType: shortLoop true gives the
							// question icon whatever invoiceLoop is.
							case 30:
								if (jp.isShortLoop())									
									key="ico_question.gif";
								if (!jp.isShortLoop() && jp.isInvoiceLoop())
									key="ico_check.gif";
								if (!jp.isShortLoop() && !jp.isInvoiceLoop())
									key="ico_hand.gif";
								break;

							case 35 : key="ico_hand.gif";break;

							case 40 : 					
							key="status_inaktiv.gif"; break;
							
							case 50 : key="ico_disk.gif"; 				
								break;
								
							case 201 :key="ico_wait.gif";break;
							case 202 :key="ico_wait.gif";break;
							// Unlisted state ids return before anything is written, so the page
							// gets no output at all, not even an empty string.
							default: return SKIP_BODY;				
						}
					}
				else
					{
					// check jobpool
					Jobpool jp=(Jobpool)pageContext.findAttribute("jobpool");
					if (jp==null)
						return SKIP_BODY;
						
					boolean isOver=false;
					
					String str=j.getDeadline();
					
					int p=str.indexOf('.');
				
					int d=Integer.valueOf(str.substring(0,p));
			
					int p1=str.indexOf('.',p+1);
		
					int m=Integer.valueOf(str.substring(p+1,p1));
					
					
					int p2=str.indexOf(' ',p1+1);
					int y;
					if (p2!=-1)
						{
							// has hour:minutes:seconds part
							y=Integer.valueOf(str.substring(p1+1,p2));
						}
					else
						{
							// is year only
							y=Integer.valueOf(str.substring(p1+1));
						}
					
					// here the deadline is valid
					// convert deadline to time
					Calendar cal=Calendar.getInstance();
					cal.set(Calendar.DATE,d);
					cal.set(Calendar.MONTH,m-1);
					cal.set(Calendar.YEAR,y);
					cal.set(Calendar.HOUR_OF_DAY,23);
					cal.set(Calendar.MINUTE,59);
					cal.set(Calendar.SECOND,59);
					
					// get today
					Calendar cal2=Calendar.getInstance();
					cal2.set(Calendar.HOUR_OF_DAY,23);
					cal2.set(Calendar.MINUTE,59);
					cal2.set(Calendar.SECOND,59);
					// at least now is after deadline?
					if ((cal.getTime().getTime()+10) <cal2.getTime().getTime())
						{
							isOver=true;
						}
					else
						{
							isOver=false;
						}
						
					switch (j.getStateId())
						{
							case 0 : key="css_star"; break;
							case 1 : key="css_dummy"; break;
							case 3 : key="css_time"; break;
							case 4 : key="css_star"; break;
							case 10 :key="css_play";break;
							case 13 :key="css_play";break;
							case 16 :key="css_play";break;
							case 23 :key="css_play";break;
							
							// Same precedence as the image branch: poolType, then shortLoop, then
							// invoiceLoop, with css_hand when all three flags are false.
							case 20 :
								if (jp.isPoolType())
									key="css_question";
								
								if (!jp.isPoolType() && jp.isShortLoop())
									key="css_question";
								
								if (!jp.isPoolType() && !jp.isShortLoop() && jp.isInvoiceLoop())
									key="css_check";
												
								if (!jp.isPoolType() && !jp.isShortLoop() && !jp.isInvoiceLoop())
									key="css_hand";
												
								break;
										
							case 25: 
								if (jp.isInvoiceLoop())
									key="css_check";
								if (!jp.isInvoiceLoop())
									key="css_hand";
								break;
							
							// shortLoop true gives css_question regardless of invoiceLoop;
							// otherwise invoiceLoop picks css_check or css_hand.
							case 30:
								if (jp.isShortLoop())									
									key="css_question";
								if (!jp.isShortLoop() && jp.isInvoiceLoop())
									key="css_check";
								if (!jp.isShortLoop() && !jp.isInvoiceLoop())
									key="css_hand";
								break;
										
							case 35 : key="css_hand";break;
							case 40 : key="css_inaktiv"; break;			
							case 50 : key="css_disk"; 										
								break;
							case 201 :key="css_wait";break;
							case 202 :key="css_wait";break;
									
							default: return SKIP_BODY;				
						}
						
					// Runs after the switch, so it overrides any state class, but only for listed
					// states, since an unlisted state has already returned; image mode never
					// applies it.
					if (j.getIdx()==110 || j.getIdx()==120)
						{
							key="status_archiv_ok";
						}
					
					}
				
				String message=key;			
				// The chosen key is written directly and the body is always skipped, so the tag
				// acts as an output expression.
				ResponseUtils.write(pageContext,message);
				return SKIP_BODY;
			}
		
	}
