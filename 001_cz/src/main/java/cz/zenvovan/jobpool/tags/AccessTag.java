/*
 * Custom JSP tag that includes its body only when the session's access list grants the current
 * user a given right value on a jobpool bean. The bean's id is passed to the access list, and the
 * returned right is compared with each letter of the group attribute in turn; the first letter
 * whose required value matches includes the body, and anything else skips it.
 */
package cz.zenvovan.jobpool.tags;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Jobpool;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * checks the access to jobpool
 * group holds the letters C, M, R, S, each one matching one jobpool right
 * 	 
 */
public class AccessTag extends TagSupport		
	{
		String name=null;
		String group=null;

		public AccessTag()
			{
				super();
			}

		public int doStartTag() throws JspException 
			{
			HttpSession session=pageContext.getSession();
			AccessList al=(AccessList)session.getAttribute("access");
			if (al==null)
				{
					return SKIP_BODY;
				}
			
			// The name attribute is searched in page, request, session and application scope, in
			// that order; no bean found skips the body.
			Jobpool j=(Jobpool)pageContext.findAttribute(name);
			if (j!=null)
				{
					int jp_id=j.getId();
					group=group.toUpperCase();
					// Letters are tried left to right and unknown letters are ignored; e.g. group
					// "rs" with right 4 fails on R, which needs 8, then succeeds on S, which needs
					// 4.
					for(int i=0;i<group.length();i++)
						{
							char c=group.charAt(i);
							switch(c)
								{
								case 'C' :	
									if (al.getJobpoolRight(jp_id)==2)
										return EVAL_BODY_INCLUDE;
									break;
										
									
								case 'M' :	
									if (al.getJobpoolRight(jp_id)==16)
										return EVAL_BODY_INCLUDE;
									break;
									
								case 'R' :	
								if (al.getJobpoolRight(jp_id)==8)
									return EVAL_BODY_INCLUDE;
								break;

								case 'S' :	
									if (al.getJobpoolRight(jp_id)==4)
										return EVAL_BODY_INCLUDE;
									break;
								}
						}
				}
			return SKIP_BODY;
			}
		
		/**
		 * @return
		 */
		public String getName()
			{
				return name;
			}

		/**
		 * @param string
		 */
		public void setName(String string)
			{
				name = string;
			}

		/**
		 * @return
		 */
		public String getGroup()
			{
				return group;
			}

		/**
		 * @param string
		 */
		public void setGroup(String string)
			{
				group = string;
			}

	}
