/*
 * Renders an HTML popup page listing the job pools a user belongs to, with the role held in each.
 * processRequest takes the logged-in user, the access list and the customer from the session, then
 * picks one of two views. User id 1, or the user stored on the session's customer, gets the admin
 * view. It shows every pool of that customer for the user given by the "id" parameter, split into
 * member and non-member columns with edit links. Any other user may only ask about their own id
 * and gets a bullet list of their pools and roles. Names taken from data pass through escapeHtml
 * before being written.
 */
package cz.zenvovan.jobpool.servlets;

import cz.zenvovan.jobpool.beans.AccessList;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.Jobpool;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.beans.UsersListBean;
import cz.zenvovan.jobpool.logic.AccessLists;
import cz.zenvovan.jobpool.logic.Jobpools;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.webapp.example.LabelValueBean;

public class ShowUserInPoolsServlet extends HttpServlet {

    /**
     * GET and POST both end up here, and the whole page is written in one pass to the response
     * writer, so any redirect has to happen before output starts.
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        
        boolean isAdmin = false;
        
        // The id parameter may be missing or non-numeric; it is parsed into uid below.
        String id = request.getParameter("id");
        User logged = (User)request.getSession().getAttribute("user");
        AccessList al = (AccessList)request.getSession().getAttribute("access");
        ResourceBundle rb = ResourceBundle.getBundle("cz.zenvovan.jobpool.ApplicationResources");
        Customer cus = (Customer) request.getSession().getAttribute("customer");
        
        // All three session attributes are required, and if one is missing the popup is sent to
        // winclose.jsp before anything is written.
        if (logged == null || al == null || cus == null) {
            response.sendRedirect("winclose.jsp");
            return;
        } 
        
        // uid stays 0 when the parameter is absent or not an integer, because the parse failure is
        // swallowed rather than reported.
        int uid = 0;
        try {
            uid = Integer.valueOf(id);
        } catch (Exception e) {
        }
        
        // For example, if the logged user is 7 and the customer's user is also 7, this is the
        // admin view for any uid. If the logged user is 7 and uid is 7, this is the self view. If
        // the logged user is 7 and uid is 9, the request is redirected.
        if (logged.getId() == 1 || cus.getUser().getId() == logged.getId()) {
            isAdmin = true;
        } else 
        // is just user?
        if (uid == logged.getId()) {
            isAdmin = false;
        } else {
            response.sendRedirect("winclose.jsp");
            return;
        }
        
        // The content type is set before getWriter so the writer encodes the page as UTF-8.
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
           
        out.println("<html>");
        out.println("<head>");
        out.println("  <title>" + rb.getString("jobpool.pool_members") + "</title>");
        out.println("  <link rel=\"stylesheet\" href=\"main.css\" type=\"text/css\">");
        out.println("</head>");
        out.println("<body>");
        
        // openWin opens the URL in the window named HDConfig, 800 wide and 680 high. When the
        // screen's available height is below 680 it passes that height instead.
        out.println("<script>function openWin(url) {");
        out.println("var ovyska, avyska; ovyska = 680;");
        out.println("avyska =window.screen.availHeight;");
        out.println("if (ovyska > avyska) {window.open(url, \"HDConfig\", \"toolbar=no,width=800, height=window.screen.availHeight,directories=no,status=no,scrollbars=yes,resize=yes,menubar=no\");}");
        out.println("else {window.open(url, \"HDConfig\", \"toolbar=no,width=800, height=680,directories=no,status=no,scrollbars=yes,resize=yes,menubar=no\");}}");
        out.println("</script>");
        
        out.println("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
        out.println("<tr align=\"left\" valign=\"bottom\"><td>&nbsp;&nbsp;&nbsp;<img src=\"logos/logo_jobpool.gif\"></td>");
        out.println("<td align=\"center\" valign=\"middle\">&nbsp; </td><td align=\"right\" valign=\"middle\"></td></tr>");
        
        out.println("<tr bgcolor=\"#E2E2E2\" align=\"left\" valign=\"top\"><td valign=\"middle\"></td><td align=\"center\" valign=\"middle\">&nbsp; </td>");
        out.println("<td align=\"right\" valign=\"middle\"><table width=\"200\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
        out.println("<tr height=\"15\"><td align=\"center\" valign=\"middle\" nowrap>" + rb.getString("jobpool.user") + ":&nbsp;&nbsp;");
        out.println("<b>"+escapeHtml(logged.getFirstname())+" "+escapeHtml(logged.getLastname())+"</b>");
        out.println("</td></tr></table></td></tr>");
        out.println("<tr><td colspan=\"3\" class=\"highlight_bg\"><img src=\"images/spacer.gif\" width=\"1\" height=\"4\"></td></tr>");
        out.println("<tr><td colspan=\"3\"><img src=\"images/spacer.gif\" width=\"1\" height=\"4\"></td></tr></table>");
        
        out.println("<h2 align=\"center\">" + rb.getString("jobpool.pool_members") + "</h2>");
        out.println("<table border=\"0\" cellspacing=\"0\" cellpadding=\"5\" align=\"center\">");
        
        out.println("<tr><td colspan=\"3\"></td></tr><tr> ");
        out.println("<td bgcolor=\"#999999\" class=\"highlight_bg_thin\" colspan=\"3\"><img src=\"images/spacer.gif\" width=\"4\" height=\"4\"></td>");
        out.println("</tr><tr><td bgcolor=\"#999999\" class=\"highlight_bg\" align=\"center\" valign=\"top\">&nbsp;</td>");
        out.println("<td align=\"left\" valign=\"top\" bgcolor=\"#F8F8F8\">");

        // An exception while listing pools or users is printed to standard error and a redirect is
        // attempted. The footer below is still written afterwards.
        try {
            Jobpools jps = TaskpoolLowLevelDomain.getInstance().getJobpools();
            
            if (isAdmin) {
                AccessLists accessLists = TaskpoolLowLevelDomain.getInstance().getAccessLists();

                out.println("<table border=\"0\" cellspacing=\"0\" cellpadding=\"5\"><tr><td>");
                // Lists the pools of the session's customer in the logged user's language, not
                // only the pools the viewed user belongs to.
                List pools = jps.list(cus.getId(), logged.getLangid(), false);
                Users users = TaskpoolLowLevelDomain.getInstance().getUsers();
                StringBuffer members = new StringBuffer();
                members.append("<table>\n");
                StringBuffer nonMembers = new StringBuffer();
                nonMembers.append("<table>\n");
                // Uses the access list of the viewed user uid, not the session's own list, so the
                // roles shown belong to that user.
                AccessList accessList = accessLists.getAccessList(uid);
                int poolSize = pools.size();
                for (int i = 0; i < poolSize; i++) {
                    Jobpool jp = (Jobpool)pools.get(i);
                    int pool_id = jp.getId();
                    String poolName = escapeHtml(jp.getName());
                    int statusId = jp.getStatusId();
                    // Users is fetched again on each pass. The instance from the last pass, or the
                    // one from before the loop when there are no pools, is the one used for
                    // getUser below.
                    users = TaskpoolLowLevelDomain.getInstance().getUsers();
                    // A pool counts uid as a member when one of its listed users has a numeric
                    // value equal to uid. Values that are not numbers are skipped.
                    UsersListBean usersListBean = users.list(pool_id, true, request.getLocale());
                    List<LabelValueBean> usersList = usersListBean.getListselect();
                    boolean isMember = false;
                    int memberSize = usersList.size();
                    if (memberSize > 0) {
                        for (int x = 0; x < memberSize; x++) {
                            LabelValueBean member = usersList.get(x);
                            try {
                                int userId = Integer.parseInt(member.getValue());
                                if (userId == uid) {
                                    isMember = true;
                                    break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    // checkuji, jestli je vubec ve skupine
                    if (isMember) {
                        // Role codes 2, 4, 8 and 16 map to resource labels shown in brackets after
                        // the pool name. Any other value adds no suffix but still lists the pool
                        // as a membership.
                        int role = accessList.getJobpoolRight(jp.getId());
                        String roleString;
                        switch (role) {
                            case 2:
                                roleString = " (" + rb.getString("jobpool.role.jobmaster") + ")";
                                break;
                            case 4:
                                roleString = " (" + rb.getString("jobpool.role.manager") + ")";
                                break;
                            case 8:
                                roleString = " (" + rb.getString("jobpool.role.developer") + ")";
                                break;
                            case 16:
                                roleString = " (" + rb.getString("jobpool.role.jobmastermanager") + ")";
                                break;
                            default:
                                roleString = "";
                        }
                        // Pools with status 1 are shown in normal text and any other status in
                        // gray. Both get an edit link that opens editJobpool.do with
                        // returnToUser=true through openWin.
                        if (statusId == 1) {
                            members.append("<tr><td>"+poolName+roleString+"</td>");
                            members.append("<td><a href=\"javascript:openWin('editJobpool.do?action=Edit&returnToUser=true&id=" + pool_id + "')\">" + rb.getString("hd.other.edit") + "</a>");
                            members.append("</tr>\n");
                        } else {
                            members.append("<tr><td><div style=\"color: gray;\">"+poolName+roleString+"</div></td>");
                            members.append("<td><a href=\"javascript:openWin('editJobpool.do?action=Edit&returnToUser=true&id=" + pool_id + "')\">" + rb.getString("hd.other.edit") + "</a>");
                            members.append("</tr>\n");
                        }
                    } else {
                        if (statusId == 1) {
                            nonMembers.append("<tr><td>"+poolName+"</td>");
                            nonMembers.append("<td><a href=\"javascript:openWin('editJobpool.do?action=Edit&returnToUser=true&id=" + pool_id + "')\">" + rb.getString("hd.other.edit") + "</a>");
                            nonMembers.append("</tr>\n");
                        } else {
                            nonMembers.append("<tr><td><div style=\"color: gray;\">"+poolName+"</div></td>");
                            nonMembers.append("<td><a href=\"javascript:openWin('editJobpool.do?action=Edit&returnToUser=true&id=" + pool_id + "')\">" + rb.getString("hd.other.edit") + "</a>");
                            nonMembers.append("</tr>\n");
                        }
                    }
                }
                // Both inner tables are closed here even if no rows were added, so an empty column
                // still renders as an empty table.
                members.append("</table>");
                nonMembers.append("</table>");

                // The viewed user's name becomes the heading above the two columns.
                User u = users.getUser(uid);
                
                out.println("<table><tr><td colspan=\"2\" align=\"center\"><u>"+escapeHtml(u.getFirstname())+" "+escapeHtml(u.getLastname())+"</u></td></tr>");
                out.println("<tr><td><b>" + rb.getString("jobpool.is_member") + "</b></td>" + 
                        "<td><b>" + rb.getString("jobpool.is_not_member") + "</b></td></tr>");
                out.println("<tr valign=\"top\"><td>" + members + "</td>");
                out.println("<td>" + nonMembers + "</td></tr></table>");
                
                out.println("</td></tr></table>");
            } else {
                // In the self view uid equals the logged user's id, so the session's access list
                // al gives the roles.
                out.println(rb.getString("jobpool.you_are_member")+"<br />");
                // Status filter 1 is set on the Jobpools instance before listing, and the list
                // uses the logged user's own customer id.
                jps.setStatusFilter(1);
                List seznamPoolu = jps.list(logged.getCustomerId(), logged.getLangid());
                int velikostSeznamu = seznamPoolu.size();
                out.println("<ul>");
                for (int i = 0; i < velikostSeznamu; i++) {
                    Jobpool jp = (Jobpool)seznamPoolu.get(i);
                    String jmenoPoolu = escapeHtml(jp.getName());
                    int roleUzivatele = al.getJobpoolRight(jp.getId());
                    // There is no default branch, so a pool where the user holds none of the four
                    // role codes is left out of the list entirely.
                    switch (roleUzivatele) {
                        case 2:
                            out.println("<li>" + jmenoPoolu + " (" + rb.getString("jobpool.role.jobmaster") + ")" + "</li>");
                            break;
                        case 4:
                            out.println("<li>" + jmenoPoolu + " (" + rb.getString("jobpool.role.manager") + ")" + "</li>");
                            break;
                        case 8:
                            out.println("<li>" + jmenoPoolu + " (" + rb.getString("jobpool.role.developer") + ")" + "</li>");
                            break;
                        case 16:
                            out.println("<li>" + jmenoPoolu + " (" + rb.getString("jobpool.role.jobmastermanager") + ")" + "</li>");
                            break;
                    }
                }
                out.println("</ul>");
                out.println("</td></tr>");
            }
        } catch (Exception e) {
            e.printStackTrace();
            response.sendRedirect("winclose.jsp");
        }
        // The closing rows are written whichever branch ran, including after an exception.
        out.println("<tr><td bgcolor=\"#999999\" class=\"highlight_bg\" align=\"center\" valign=\"top\" height=\"3\"></td></td></tr>");
        out.println("<tr><td bgcolor=\"#999999\" class=\"highlight_bg\" align=\"center\" valign=\"top\">&nbsp;</td>");
        // The back button goes to editUser.do for the same uid that was viewed, and the close
        // button closes the popup.
        out.println("<td align=\"center\" valign=\"top\" bgcolor=\"#F0F0F0\">" +
                "<input type=\"button\" class=\"button\" onclick=\"window.location = 'editUser.do?action=Edit&id=" + uid + "'\" value=\"&lt;&lt;" + rb.getString("edituser.txt") + "\" />"+ 
                "&nbsp;&nbsp;<input type=\"button\" class=\"button\" onclick=\"window.close();\" value=\"" + rb.getString("button.close") + "\" /></td></tr>");
        out.println("</td></tr></table>");
        
        out.println("<br /><br /><table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
        out.println("<tr bgcolor=\"#E2E2E2\" align=\"left\" valign=\"top\">");
        out.println("<td colspan=\"3\" class=\"gray\" height=\"12\"></td>");
        out.println("</tr><tr><td colspan=\"3\" class=\"highlight_bg\"><img src=\"images/spacer.gif\" width=\"1\" height=\"4\"></td>");
        out.println("</tr><tr>");
        // The link targets and the footer text come from the resource bundle, so a missing key
        // throws MissingResourceException here.
        out.println("<td align=\"center\"><b><a href=\""+rb.getString("bugreport.url")+"\" target=\"_new\">"+rb.getString("bugreport")+"</a></b></td>");
        out.println("<td align=\"center\">"+rb.getString("jobpool.version")+", "+rb.getString("jobpool.devel")+", <a href=\""+rb.getString("bellman.url")+"\" target=\"_new\">Bellman Group</a></td>");
        out.println("<td align=\"center\">&nbsp;</td>");
        out.println("</tr></table><br>");
        
        out.println("</body>");
        out.println("</html>");
        // Closing the writer finishes the response.
        out.close();
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    public String getServletInfo() {
        return "Show user in pools";
    }

    /**
     * Replaces the five characters &lt; &gt; &amp; " and ' with entities and copies everything
     * else, so "A&B" becomes "A&amp;B". Null input returns null, which string concatenation prints
     * as the text "null".
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
}
