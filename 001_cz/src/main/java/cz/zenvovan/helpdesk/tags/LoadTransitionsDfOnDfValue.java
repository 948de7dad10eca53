/*
 * Publishes the DynamicFieldBean that the session holds as dynamicField. It sets its transitions
 * flag as active and its transitions bean as DfOnDfTransitionsBean. It also builds one LabelBean
 * per option, pairing the option's label in the user's language with its identifier parsed as an
 * int.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.beans.DynamicFieldBean;
import cz.zenvovan.helpdesk.beans.LabelBean;
import cz.zenvovan.helpdesk.beans.OptionDynamicFieldBean;
import cz.zenvovan.jobpool.beans.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag, ktery nahrava DfOnDfTransitionsBean pro "dynamicField" ze session 
 * 
 */
public class LoadTransitionsDfOnDfValue extends TagSupport {

  public LoadTransitionsDfOnDfValue() {
    // constructor
  }

  @Override
  public int doEndTag() throws JspException {
    User logged = (User)pageContext.getSession().getAttribute("user");

    DynamicFieldBean dynamicField = (DynamicFieldBean)pageContext.getSession().getAttribute("dynamicField");
    
    // Without a field in the session, no attributes are set.
    if (dynamicField == null) return EVAL_BODY_AGAIN;

    List dfLabelBeans = new ArrayList();

    // DfLabelBeans follows the iteration order of the field's options.
    for (Iterator dfOptions = dynamicField.getOptions().iterator(); dfOptions.hasNext();) {
      OptionDynamicFieldBean opt = (OptionDynamicFieldBean)dfOptions.next();
      LabelBean b = new LabelBean();
      b.setValue(opt.getLabel(logged.getLangid()).getValue());
      // Option identifiers must be numeric: "3" becomes idLabel 3, while a non-numeric identifier
      // throws NumberFormatException out of the tag.
      b.setIdLabel(Integer.parseInt(opt.getOptionIdent()));
      dfLabelBeans.add(b);
    }

    pageContext.setAttribute("active", Boolean.valueOf(dynamicField.isActiveTransitions()));
    pageContext.setAttribute("DfLabelBeans", dfLabelBeans);
    pageContext.setAttribute("DfOnDfTransitionsBean", dynamicField.getDfOnDfTransitionsBean());

    return SKIP_BODY;
  }

}
