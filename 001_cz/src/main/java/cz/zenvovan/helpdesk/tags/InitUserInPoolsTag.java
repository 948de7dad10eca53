/*
 * Shows which jobpools a given user (request parameter "id") belongs to, together with that user's
 * name. A logged user who is user 1, or who is the customer's own user, gets every pool of the
 * customer split into member and non-member sets. Membership is found by scanning each pool's user
 * list for the id. Any other logged user gets only those pools of their customer where their own
 * session access list grants role 2, 4, 8 or 16. An exception in either branch is printed, and the
 * page attributes of that branch are then not set.
 */
package cz.zenvovan.helpdesk.tags;

import cz.zenvovan.helpdesk.beans.UserPoolBean;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.UsersListBean;
import cz.zenvovan.jobpool.logic.AccessLists;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.webapp.example.LabelValueBean;

public class InitUserInPoolsTag extends TagSupport {

    /**
     * Obtained once for each tag instance; doEndTag does not use it.
     */
    ComponentBuilder builder = HelpdeskFactory.newInstance()
            .getComponentBuilder();

    public int doStartTag() throws JspTagException {
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspTagException {

        HttpSession session = pageContext.getSession();
        User logged = (User) session.getAttribute("user");
        Customer cus = (Customer) session.getAttribute("customer");

        ServletRequest pageReguest = pageContext.getRequest();
        // id must be an integer string, or parseInt throws before any attribute is set.
        int uid = Integer.parseInt(pageReguest.getParameter("id"));

        // user with id 1 or the customer's own user manages all pools
        boolean isAdmin;
        if (logged.getId() == 1 || cus.getUser().getId() == logged.getId()) {
            isAdmin = true;
        }
        else {
            isAdmin = false;
        }

        try {
            Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
            if (isAdmin) {

                // A TreeSet without a comparator orders by UserPoolBean's natural order, and beans
                // that compare as equal are kept only once.
                Set<UserPoolBean> poolsNoMember = new TreeSet<UserPoolBean>();
                Set<UserPoolBean> poolsMember = new TreeSet<UserPoolBean>();

                AccessLists accessLists = TaskpoolLowLevelDomain.getInstance().getAccessLists();
                // Pools are listed for the session customer, with false as the third argument.
                List pools = jps.list(cus.getId(), logged.getLangid(), false);
                // Roles shown for member pools come from the access list of the viewed user, not
                // the logged one.
                AccessList accessList = accessLists.getAccessList(uid);
                int poolSize = pools.size();
                for (int i = 0; i < poolSize; i++) {
                    Jobpool jp = (Jobpool) pools.get(i);
                    UserPoolBean member = new UserPoolBean();
                    int pool_id = jp.getId();
                    member.setIdPool(pool_id);
                    member.setPoolName(jp.getName());
                    member.setPoolStatus(jp.getStatusId());

                    Users users = TaskpoolLowLevelDomain.getInstance().getUsers();
                    // The users of each pool are fetched separately, so the number of queries
                    // grows with the number of pools.
                    UsersListBean usersListBean = users.list(pool_id, true, pageReguest.getLocale());
                    List<LabelValueBean> usersList = usersListBean.getListselect();
                    boolean isMember=false;
                    int memberSize = usersList.size();
                    if (memberSize > 0) {
                        for (int x = 0; x < memberSize; x++) {
                            // Values that are not numbers are printed and skipped, and the scan
                            // stops at the first match.
                            LabelValueBean m = usersList.get(x);
                            try {
                                int userId = Integer.parseInt(m.getValue());
                                if (userId == uid) {
                                    isMember=true;
                                    break;
                                }
                            }
                            catch (Exception e) {
                                System.out.println(e);
                            }
                        }
                    }
                    if (isMember) {
                        // For example, if the viewed user appears in pool 7's list, the bean gets
                        // accessList.getJobpoolRight(7) as its role; otherwise it goes to
                        // poolsNoMember without a role.
                        int role = accessList.getJobpoolRight(jp.getId());
                        member.setRole(role);
                        poolsMember.add(member);
                    }
                    else {
                        poolsNoMember.add(member);
                    }
                }

                pageContext.setAttribute("poolsNoMember", poolsNoMember);
                pageContext.setAttribute("poolsMember", poolsMember);
            }
            else {

                Set<UserPoolBean> poolsMember = new TreeSet<UserPoolBean>();
                // A status filter of 1 is set on the Jobpools object before the logged user's
                // customer pools are listed.
                jps.setStatusFilter(1);
                List pools = jps.list(logged.getCustomerId(), logged.getLangid());
                int poosSize = pools.size();
                for (int i = 0; i < poosSize; i++) {
                    UserPoolBean member = new UserPoolBean();
                    Jobpool jp = (Jobpool) pools.get(i);
                    String poolName = jp.getName();
                    // Here the role comes from the logged user's own session access list, so this
                    // branch lists that user's pools rather than those of the viewed id.
                    AccessList al = (AccessList) session.getAttribute("access");
                    int role = al.getJobpoolRight(jp.getId());
                    // only these pool rights are listed as memberships
                    if (role == 2 || role == 4
                            || role == 8 || role == 16) {
                        // These beans carry only a name and a role; no pool id is set.
                        member.setPoolName(poolName);
                        member.setRole(role);
                        poolsMember.add(member);
                    }
                }

                pageContext.setAttribute("poolsMember", poolsMember);

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // uzivatel reuses UserPoolBean as a one-element set: the pool name holds the viewed user's
        // first and last name, and the pool id holds the user id.
        Set<UserPoolBean> user = new TreeSet<UserPoolBean>();
        User u = null;
        try {
            u = TaskpoolLowLevelDomain.getInstance().getUsers().getUser(uid);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        UserPoolBean uziv = new UserPoolBean();
        uziv.setPoolName(u.getFirstname() + " " + u.getLastname());
        uziv.setIdPool(uid);
        user.add(uziv);

        pageContext.setAttribute("uzivatel", user);

        return EVAL_PAGE;
    }
}
