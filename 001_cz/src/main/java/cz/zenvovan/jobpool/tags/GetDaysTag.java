/*
 * JSP tag that writes to the page how many whole days are left from today to the job bean's
 * deadline. It writes "0" for state 30, and for states 20 or 35 when the jobpool is short-loop.
 * getDays parses a day.month.year deadline, ignores any time part after a space, and compares
 * end-of-day timestamps, so past deadlines give negative numbers.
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
 * writes the number of days left until the deadline
 */
public class GetDaysTag extends TagSupport
	{
		public int doStartTag() throws JspException
			{
				// check job
				Job j=(Job)pageContext.findAttribute("job");
				// check jobpool
				Jobpool jp=(Jobpool)pageContext.findAttribute("jobpool");
				if (j==null)
					return SKIP_BODY;
				
				
				String key="";
				int days=0;
				
				String str=j.getDeadline();
				String message=String.valueOf(getDays(str));
					
				if ((j.getStateId()==20 ||
					j.getStateId()==35) && jp.isShortLoop())
					{
						message="0";
					}
				else
					{
						if (j.getStateId()==30 			)
							{
								message="0";
							}
					}
				
				ResponseUtils.write(pageContext,message);
				return SKIP_BODY;
			}
		
		public static long getDays(String str)
			{			
				// The day runs up to the first dot, the month up to the second dot, and the year
				// up to the first space after it or to the end of the string.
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
				// Calendar months are zero-based, so month 1 in the text becomes 0.
				cal.set(Calendar.MONTH,m-1);
				cal.set(Calendar.YEAR,y);
				cal.set(Calendar.HOUR_OF_DAY,23);
				cal.set(Calendar.MINUTE,59);
				cal.set(Calendar.SECOND,59);
				cal.set(Calendar.MILLISECOND,0);

				// get today
				Calendar cal2=Calendar.getInstance();
				cal2.set(Calendar.HOUR_OF_DAY,23);
				cal2.set(Calendar.MINUTE,59);
				cal2.set(Calendar.SECOND,59);
				cal2.set(Calendar.MILLISECOND,0);							
				// Both calendars are at 23:59:59.000, so the difference is whole days apart from a
				// daylight-saving shift; adding the zone plus DST offset difference cancels it.
				// E.g. one day ahead across a spring-forward change gives 23 hours, plus 1 hour
				// makes 24, so 1 day.
				long dd=(cal.getTime().getTime()-cal2.getTime().getTime());				
				dd+=(cal.get(Calendar.ZONE_OFFSET)+cal.get(Calendar.DST_OFFSET))-(cal2.get(Calendar.ZONE_OFFSET)+cal2.get(Calendar.DST_OFFSET));
				dd/=(24*60*60*1000);
				
				return dd;
			}
		
	}
