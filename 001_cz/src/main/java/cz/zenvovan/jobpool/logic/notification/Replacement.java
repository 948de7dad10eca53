/*
 * Expands notification templates and works out mail recipients from a map of script objects keyed
 * by names such as "task". complexReplace first keeps or drops conditional <#block...> sections
 * through evaluateTextPlaceholders, which picks an Expression for each block via
 * separateCondition. It then fills dotted <#a.b> value placeholders through
 * UtilsNotification.getProperty. replaceMailsPlaceholders scans a recipient spec for role
 * placeholders and numeric user ids and collects active users keyed by id, each with a "role"
 * property, filtered by the history entry's publicId. Pool, role and user lookups go through
 * TaskpoolLowLevelDomain.
 */
package cz.zenvovan.jobpool.logic.notification;

import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.notification.expression.Expression;
import cz.zenvovan.jobpool.logic.notification.expression.TrueExpression;
import cz.zenvovan.jobpool.logic.utils.Str;

import de.belvotia.script.ExpressionInteger;
import de.belvotia.script.ObjectImpl;
import de.belvotia.script.Value;
import de.belvotia.util.Converter;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/*
 * Replacement support for notifications
 *
 */

public class Replacement {
    /** Logger */
    private static Logger log = Logger.getLogger(Replacement.class);

    /**
     * Complex replace
     * @param textToReplace
     * @param vars - variables of notification
     * @return the replaced text
     */
    public static String complexReplace(String textToReplace, Map<String, ObjectImpl> vars) {
        // Blocks are resolved first, so value placeholders inside a dropped block are never looked
        // up.
        return replaceTextPlaceholders(evaluateTextPlaceholders(textToReplace, vars),vars);
    }

    /**
     *  Replace simple value placeholders in the template with property values from vars,
     *  e.g. <#task.takenBy.name>. Unresolvable properties are replaced by an empty string.
     *
     * @param text
     * @param vars
     * @return
     */
    public static String replaceTextPlaceholders(String text, Map<String, ObjectImpl> vars) {
        // At least one dot is required: "<#task.takenBy.name>" matches, while "<#task>" does not
        // and stays in the text.
        Pattern myPattern = Pattern.compile("<#\\w+(\\.+\\w+)+>");
        StringBuffer myStringBuffer = new StringBuffer();

        Matcher myMatcher = myPattern.matcher(text);
        while (myMatcher.find()) {
            // quoteReplacement keeps any $ or \ in a property value literal instead of reading it
            // as a group reference.
            myMatcher.appendReplacement(myStringBuffer, Matcher.quoteReplacement(computeReplacementTextString(myMatcher.group(), vars)));
        }

        myMatcher.appendTail(myStringBuffer);
        return myStringBuffer.toString();
    }

    private static String computeReplacementTextString(String subText, Map<String,ObjectImpl> vars) {
        // Strips "<#" and ">" and splits on dots, so "<#task.takenBy.name>" becomes
        // {"task","takenBy","name"}, walked from vars.get("task").
        final String ret = UtilsNotification.getProperty(subText.substring(2, subText.length() - 1).split("\\."), vars);
        // getProperty returns null on any failure, which becomes empty text; otherwise the value
        // is passed through Str.nl2br.
        return ret == null ?"":Str.nl2br(ret);
    }

    /**
     * Collects the recipients for the mails placeholders, keyed by user id.
     * @param mails
     * @param vars
     * @param ownAction whether the user who made the change gets the mail too
     * @return
     */
    public static Collection<ObjectImpl> replaceMailsPlaceholders(String mails, Map<String, ObjectImpl> vars, Boolean ownAction) {
        // If the lookup fails, -1 stays, and the later removal drops no one unless a user has id
        // -1.
        Integer userIdOfOwnAction = -1;

        try {
            userIdOfOwnAction = Integer.valueOf(UtilsNotification.getProperty(new String[]{"task", "history", "createdBy", "id"}, vars));
        } catch (Exception e) {
            Logger.getLogger(NotificationSender.class).error("Property \"task\",\"history\",\"created\",\"id\" failed, exception: " + e);
        }
        // With the default 0 no role is filtered; 1 hides the mail from roles 8 and 4, and 2 from
        // roles 2 and 16.
        Integer hiddenCommentType = 0;
        try {
            hiddenCommentType = Integer.valueOf(UtilsNotification.getProperty(new String[]{"task", "history", "publicId"}, vars));
        } catch (Exception e) {
            Logger.getLogger(NotificationSender.class).error("Property \"task\",\"history\",\"publicId\" failed, exception: " + e);
        }
        // Matches each "<#word>" token or digit run, skipping separators, so "<#submitters>, 42"
        // yields two tokens.
        Pattern myPattern = Pattern.compile("(<#\\w*>)|\\d+");
        Map<Integer, ObjectImpl> mailsTo = new HashMap<Integer, ObjectImpl>();

        Matcher myMatcher = myPattern.matcher(mails);
        while (myMatcher.find()) {
            computeReplacementMailsString(myMatcher.group(), vars, mailsTo, hiddenCommentType);
        }

        // When ownAction is false, the author of the history entry is dropped, even if that user
        // was also listed by id.
        if (!ownAction) {
            mailsTo.remove(userIdOfOwnAction);
        }

        // Each user appears once because the map is keyed by id; order follows the HashMap.
        return mailsTo.values();
    }

    /**
     * Compute recipients for one mails placeholder or user id, checking the users' role in the pool
     * and hiding the mail from roles that must not see a hidden comment.
     */
    private static void computeReplacementMailsString(String subText, Map<String, ObjectImpl> vars, Map<Integer, ObjectImpl> usersObj, Integer hiddenCommentType) {
        int roleId = 0;
        // The plural names are tested before the singular "submitter" and "implementer" branches,
        // since contains would also match those inside the plurals.
        if (subText.contains("managersOfSubmitters")) {
            roleId = 16;
        } else if (subText.contains("submitters")) {
            roleId = 2;
        } else if (subText.contains("serviceManagers")) {
            roleId = 4;
        } else if (subText.contains("implementers")) {
            roleId = 8;
        }
        if (roleId > 0) {

            // The empty branch skips the whole role when the hidden comment type excludes it.
            if (((roleId == 8 || roleId == 4) && hiddenCommentType == 1)
                    || ((roleId == 2 || roleId == 16) && hiddenCommentType == 2)) {

            } else {

                List users = TaskpoolLowLevelDomain.getInstance().getAccessLists().getUserIdForPoolAndRole(Integer.parseInt(UtilsNotification.getProperty(new String[]{"task", "poolId"}, vars)), roleId);
                for (Object uid : users) {
                    User user = TaskpoolLowLevelDomain.getInstance().getUsers().getUser(Integer.parseInt(uid.toString()));

                    // Only users with status 1 are added.
                    if (user.getStatusid() == 1) {
                        // Reusing an existing entry keeps a user listed once, but the role is
                        // overwritten by the last match, so "<#submitters> <#implementers>" leaves
                        // role 8 for a user in both lists.
                        ObjectImpl userObj = usersObj.get(user.getId());
                        if (userObj == null) {
                            userObj = Converter.userToObject(user);
                            usersObj.put(user.getId(), userObj);
                        }
                        userObj.setProperty("role", new ExpressionInteger(roleId));
                    }

                }

            }
        } else if (subText.contains("submitter")) {
            Integer poolId = Integer.parseInt(UtilsNotification.getProperty(new String[]{"task", "poolId"}, vars));
            ObjectImpl creator = (ObjectImpl) vars.get("task").getProperty("createdBy");
            Integer id = Integer.valueOf(creator.getProperty("id").toString());
            // Role of the task creator in this pool; 0 means no role, and the creator is then
            // skipped.
            roleId = TaskpoolLowLevelDomain.getInstance().getAccessLists().getRoleForUser(id, poolId);
            if (roleId == 0 || ((roleId == 8 || roleId == 4) && hiddenCommentType == 1)
                    || ((roleId == 2 || roleId == 16) && hiddenCommentType == 2)) {
            } else {
                // Unlike the role branches, no status check is made here, and any earlier entry
                // for this id is replaced.
                usersObj.put(id, creator);
                if (id != 0) {
                    creator.setProperty("role", new ExpressionInteger(roleId));
                }
            }


        } else if (subText.contains("implementer")) {
            Integer poolId = Integer.parseInt(UtilsNotification.getProperty(new String[]{"task", "poolId"}, vars));
            // takenBy can be null, and then no implementer is added.
            Value implVal = vars.get("task").getProperty("takenBy");
            if (implVal != null) {
                ObjectImpl impl = (ObjectImpl) implVal;
                Integer id = Integer.valueOf(impl.getProperty("id").toString());
                roleId = TaskpoolLowLevelDomain.getInstance().getAccessLists().getRoleForUser(id, poolId);
                if (roleId == 0 || ((roleId == 8 || roleId == 4) && hiddenCommentType == 1)
                        || ((roleId == 2 || roleId == 16) && hiddenCommentType == 2)) {
                } else {
                    usersObj.put(id, impl);
                    if (id != 0) {
                        impl.setProperty("role", new ExpressionInteger(roleId));
                    }
                }

            }
        } else {
            try {
                // A token that is not a number, such as an unknown "<#other>", fails here and is
                // only logged by the catch below, which also catches failed lookups.
                Integer userId = Integer.valueOf(subText);
                Integer poolId = Integer.parseInt(UtilsNotification.getProperty(new String[]{"task", "poolId"}, vars));
                roleId = TaskpoolLowLevelDomain.getInstance().getAccessLists().getRoleForUser(userId, poolId);
                User user = TaskpoolLowLevelDomain.getInstance().getUsers().getUser(userId);
                if (roleId > 0) {
                    if (user.getStatusid() == 1) {
                        ObjectImpl userObj = usersObj.get(user.getId());
                        if (userObj == null) {
                            userObj = Converter.userToObject(user);
                            usersObj.put(user.getId(), userObj);
                        }
                        userObj.setProperty("role", new ExpressionInteger(roleId));
                    }
                } else {
                    // A user without a role in the pool is only warned about and gets no mail.
                    log.warn("User " + user.getFirstname() + " " + user.getLastname() + "(" + user.getId() + ") has not role in pool " + poolId);
                }
            } catch (Exception e) {
                log.error(subText + " is not a number, " + e);
            }
        }
    }

    /**
     * Evaluate text placeholders, conditional value placeholders
     *  Examples:
     *  <#block:HiddenComment[task]>Hidden information <#block:IsMyAction[task]>: something is not right!! <#endBlock> <#endBlock>
     *  <#block-1:HiddenComment[task]>bbb<#block:IsMyAction[task]>ccc<#endBlock>ddd<#endBlock-1>
     * @param text
     * @param vars
     * @return
     */
    public static String evaluateTextPlaceholders(String text, Map<String, ObjectImpl> vars) {
        // Start tag: "<#block", an optional "-digit" index, then ":Name[args]>".
        final String regexpStart = "<#block(-\\d)?:\\w+\\[[^\\]]*\\]>";
        Pattern myPattern = Pattern.compile(regexpStart);
        StringBuffer myStringBuffer = new StringBuffer();

        Matcher myMatcher = myPattern.matcher(text);
        while (myMatcher.find()) {
            // Copies the text before the start tag and drops the tag itself.
            myMatcher.appendReplacement(myStringBuffer, "");
            String blockIndex = myMatcher.group(1) == null ? "" : myMatcher.group(1);
            SeparateCondition sepCondBean = separateCondition(myMatcher.group(), vars);
            // Group 1 counts nested start tags with the same index and the other alternative
            // matches the matching end tag; tags with another index match neither, because the
            // index must sit directly before the colon.
            myMatcher.usePattern(Pattern.compile("(<#block" + blockIndex + ":\\w+\\[[^\\]]*\\]>)|" + sepCondBean.getRegExpEndBlock()));
            int depth = 1;
            // Depth counting pairs the tags:
            // "<#block:A[x]>..<#block:B[y]>..<#endBlock>..<#endBlock>" goes 1, 2, 1, 0 and stops
            // at the outer end tag.
            while (depth > 0 && myMatcher.find()) {
                depth += myMatcher.group(1) != null ? 1 : -1;
            }
            // Only a block closed by its end tag is evaluated.
            if (depth == 0) {
                StringBuffer expText = new StringBuffer();
                // Copies the body between the start and end tags into expText, drops the end tag
                // and moves the append position past it, so the body is not copied again into
                // myStringBuffer.
                myMatcher.appendReplacement(expText, "");
                // A false condition drops the body; a true one is transformed and recursed on, so
                // nested blocks are expanded.
                if (sepCondBean.getExpression().evaluate()) {
                    myStringBuffer.append(evaluateTextPlaceholders(sepCondBean.getExpression().transformText(expText), vars));
                }
            }
            // Restores the start pattern so scanning resumes after the block.
            myMatcher.usePattern(Pattern.compile(regexpStart));
        }
        myMatcher.appendTail(myStringBuffer);
        return myStringBuffer.toString();
    }

    /**
     * Splits a block start tag into its expression (falling back to TrueExpression) and the end tag pattern.
     * @param subText
     */
    private static SeparateCondition separateCondition(String subText, Map<String, ObjectImpl> vars) {
        // For "<#block-1:HiddenComment[task]>" the function is "HiddenComment", the condition
        // "task" and the block index "-1".
        String function = subText.replaceFirst("<#block(-\\d)?:", "").replaceFirst("\\[[^\\]]*\\]>", "");
        String condition = subText.replaceFirst("<#block(-\\d)?:\\w+\\[", "").replaceFirst("\\]>", "");
        String blockIndex = subText.replaceFirst("<#block", "").replaceFirst(":\\w+\\[[^\\]]*\\]>", "");
        SeparateCondition rets = new SeparateCondition();
        // The end tag is used as a regex, e.g. "<#endBlock-1>", which has no special characters.
        rets.setRegExpEndBlock("<#endBlock" + blockIndex + ">");

        try {
            // The class name comes from the tag, so "HiddenComment" loads HiddenCommentExpression
            // from the expression package through its no-argument constructor.
            Expression expressionClass = (Expression) Class.forName("cz.zenvovan.jobpool.logic.notification.expression." + function + "Expression").newInstance();
            expressionClass.setParameters(condition, vars);
            rets.setExpression(expressionClass);

        } catch (Exception e) {
            // Any failure, such as an unknown name or a throwing setParameters, falls back to
            // TrueExpression, so the block is then handled by that expression.
            Expression expressionClass = new TrueExpression();
            expressionClass.setParameters(condition, vars);
            rets.setExpression(expressionClass);
        }
        return rets;
    }
}
