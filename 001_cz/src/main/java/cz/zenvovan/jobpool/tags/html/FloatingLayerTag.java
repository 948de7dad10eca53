/*
 * Wraps the tag body in an absolutely positioned, initially hidden div whose id is the name
 * attribute. doStartTag opens the div, prints the subclass prolog and includes the body. doEndTag
 * then prints the subclass epilog and closes the div. Write failures are printed and rethrown as
 * JspException carrying only the message text.
 */
package cz.zenvovan.jobpool.tags.html;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public abstract class FloatingLayerTag extends TagSupport
{

   public FloatingLayerTag()
   {
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getName()
   {
      return name;
   }

   public abstract String getPrologCode();

   public abstract String getEpilogCode();

   public int doStartTag()
      throws JspException
   {
      try
      {
         pageContext.getOut().print("<div id='" + getName() + "' style='visibility: hidden; position: absolute; z-index: 1000;'>");
         pageContext.getOut().print(getPrologCode());
      }
      catch (IOException ioe)
      {
         ioe.printStackTrace();
         throw new JspException(ioe.toString());
      }
      return EVAL_BODY_INCLUDE;
   }

   public int doEndTag()
      throws JspException
   {
      try
      {
         pageContext.getOut().print(getEpilogCode());
         pageContext.getOut().print("</div>");
      }
      catch (IOException ioe)
      {
         ioe.printStackTrace();
         throw new JspException(ioe.toString());
      }
      return SKIP_BODY;
   }

   protected String name;
}
