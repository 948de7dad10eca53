package cz.zenvovan.jobpool.beans;

import cz.zenvovan.jobpool.TaskpoolProperties;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;

import org.apache.regexp.RE;

public class Utils {

    public static String ON_PRESS_INPUT_NUMBER_VALIDATE =
            "var func = function(e,currText){" +
                    "var keynum;" +
                    "if(window.event){ keynum = e.keyCode; } " +
                    "else if(e.which){ keynum = e.which; } " +
                    "var newText = currText+String.fromCharCode(keynum); " +
                    "return parseFloat(newText) == newText;" +
                    "}; ";


    public static String ON_BLUR_INPUT_DATE_VALIDATE =
            "var func = function(input, datetime)" +
                    "{" +
                    "if (!input) input = this; " +
                    "var value = input.value;" +
                    "if (value == \"\") return;" +
                    "if (!input) input = this;" +
                    "if (!input.id) input.id = randomID();" +
                    "var regexp = '^(0?[1-9]|[12][0-9]|3[01])(\\.)(0?[1-9]|1[012])(\\.)((19|20)[0-9]{2})';" +
                    "if (datetime)" +
                    "regexp+=' (0?[0-9]|1[0-9]|2[0-3]):([0-5][0-9])';" +
                    "regexp += '$';" +
                    "var regexpobj = new RegExp(regexp);" +
                    "if (!regexpobj.test(value))" +
                    " setTimeout(\"document.getElementById('\"+input.id+\"').focus();\",1);" +
                    "};";

    public static String generatePassword(String aPass) {
        StringBuffer sb = new StringBuffer();

        MessageDigest sha;
        try {
            sha = MessageDigest.getInstance("SHA");
            byte[] hashsumme = sha.digest(aPass.getBytes());
            for (byte aHashsumme : hashsumme) {
                sb.append(Integer.toHexString(0xFF & aHashsumme));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException ex) {
            System.err.println("SHA algorithm isn't supported");
        }

        return "";
    }

    public static String generateHash(Customer aCustomer) {
        return generateHash(aCustomer.getName(), aCustomer.getUsers(), aCustomer.getDevUsers(), aCustomer.getJobpools(), aCustomer.getHdpools(), aCustomer.getExpirationDate());
    }

    public static String generateHash(String aName, int aUsers, int aDevUsers, int aJps, int aHdpools, Long aExpirationDate) {
        StringBuffer sb = new StringBuffer();

        MessageDigest sha;
        try {
            sha = MessageDigest.getInstance("SHA");
            String password = aName+"/"+aUsers+"/"+aDevUsers+"/"+aJps+"/"+aHdpools+"/"+aExpirationDate;
            byte[] hashsumme = sha.digest(password.getBytes());
            for (byte aHashsumme : hashsumme) {
                sb.append(Integer.toHexString(0xFF & aHashsumme));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException ex) {
            System.err.println("SHA algorithm isn't supported");
        }

        return "";
    }

    public static final String DEF_DATE = "1970-01-01 23:59:59";

    public static String getCalendarToSQL(Calendar cal)
    {
        String ret = DEF_DATE;
        if (cal != null)
            ret = cal.get(Calendar.YEAR)+"-"+getTwoChar(cal.get(Calendar.MONTH)+1)+"-"+getTwoChar(cal.get(Calendar.DATE))+
            " "+getTwoChar(cal.get(Calendar.HOUR_OF_DAY))+":"+getTwoChar(cal.get(Calendar.MINUTE))+":"+getTwoChar(cal.get(Calendar.SECOND));
        return ret;
    }

    public static String getTwoChar(int number)
    {
        return (number < 10) ? "0"+String.valueOf(number) : String.valueOf(number);
    }

    public static boolean isEmpty(String s)
    {
        return s == null || s.trim().length() <= 0;
    }

    public static String getTodayFull()
    {
        Calendar cal = Calendar.getInstance();
        StringBuffer sb = new StringBuffer();
        sb.append(cal.get(Calendar.DATE));
        sb.append('.');
        sb.append(cal.get(Calendar.MONTH)+1);
        sb.append('.');
        sb.append(cal.get(Calendar.YEAR));
        sb.append(' ');
        sb.append(cal.get(Calendar.HOUR_OF_DAY));
        sb.append(':');
        sb.append(getTwoChar(cal.get(Calendar.MINUTE)));
        sb.append(':');
        sb.append(getTwoChar(cal.get(Calendar.SECOND)));
        return sb.toString();
    }

    public static String getDateFromCalendar(Calendar cal)
    {
        StringBuffer sb = new StringBuffer();
        if (cal != null)
        {
            sb.append(cal.get(Calendar.DATE));
            sb.append('.');
            sb.append(cal.get(Calendar.MONTH)+1);
            sb.append('.');
            sb.append(cal.get(Calendar.YEAR));
            sb.append(' ');
            sb.append(cal.get(Calendar.HOUR_OF_DAY));
            sb.append(':');
            sb.append(getTwoChar(cal.get(Calendar.MINUTE)));
        }
        return sb.toString();
    }

    public static int[] checkTimeInterval(String i)
    {
        if (i == null)
            return null;
        int h, m = 0;
        try
        {
            int p = i.indexOf(':');
            if (p >= 0)
            {
                h = p > 0 ? Integer.parseInt(i.substring(0, p)) : 0;
                m = Integer.parseInt(i.substring(p+1));
            }
            else
                h = Integer.parseInt(i);
        }
        catch (Exception e)
        {
            return null;
        }
        if ( h <= 24 && h >= 0 && m <= 59 && m >= 0 ) {
            if (h == 24 && m > 0)
               return null;
            // round minutes up to the next quarter hour
            if (m > 0 && m < 15) m = 15; else
            if (m > 15 && m < 30) m = 30; else
            if (m > 30 && m < 45) m = 45; else
            if (m > 45) {
              m = 0;
              h++;
              if (h > 24) h -= 24;
            }
            return new int[] {h, m};
        }
 else   return null;
    }

    public static String formatTime(int h, int m)
    {
        String str = h+":";
        if (m < 10)
            str += "0";
        str += m;
        return str;
    }

   public static String SQL2Date(String date, boolean useTime) {
       date = badDateFormat2Def(date,DEF_DATE);
       if (date != null && date.length()>10)
       {
           StringTokenizer st = new StringTokenizer(date, "- :.");
           String year = "";
           String month = "";
           String day = "";
           String time = "";
           if (st.hasMoreTokens()) {
               year = st.nextToken();
           }
           if (st.hasMoreTokens()) {
                String element = st.nextToken();
                month = String.valueOf(Integer.parseInt(element));
            }

            if (st.hasMoreTokens())
            {
                String element = st.nextToken();
                day = String.valueOf(Integer.parseInt(element));
            }
            if (st.hasMoreTokens() && useTime)
                time = " "+st.nextToken()+":";
            if (st.hasMoreTokens() && useTime)
                time += st.nextToken();
            return day+"."+month+"."+year+time;
       }
       return (date == null) ? "" : date;
   }

    public static String inWhere(List listTemp) {
        String stringTemp = "0";
        for (Object o : listTemp) {
            stringTemp += "," + o;
        }
        return stringTemp;
    }

    public static int getInt(String c) {
        if (c == null || c.length() == 0)
            return -1;
        try {
            return Integer.parseInt(c);
        } catch (Exception e) {
            return -1;
        }
    }

    public static long getLong(String c) {
        if (c == null || c.length() == 0)
            return -1;
        try {
            return Long.parseLong(c);
        } catch (Exception e) {
            return -1;
        }
    }

    public static int getBooleanAsInt(String c) {
        try {
            return Boolean.parseBoolean(c) ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static void main(String[] Args)
    {
        Date d = new Date();
        d.setTime(1199142000297l);
        System.out.println(d);
        System.out.println(generatePassword("test"));
        String ttt = "-23:34";
        checkTimeInterval(ttt);

        int len = 0,j=0;

        for (int i=1; i<=402; i++)
        {
            String s = ""+i;
            for (int pos=0; (pos=s.indexOf('1', pos)) >= 0; pos++)
                j++;
            len += s.length();
        }
        System.out.println("total: "+len);
        System.out.println("j: "+j);
    }

    public static String Date2SQL(long d)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(d);
        return getCalendarToSQL(cal);
    }

    public static final String DATE_TIME = "^(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4}) (\\d{1,2}):(\\d{1,2})$";
    public static final String DATE_TIME_SECOND = "^(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4}) (\\d{1,2}):(\\d{1,2}):(\\d{1,2})$";
    public static final String DATE = "^(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4})$";
    public static final String SUCCESS_FORMAT = "^(\\d{4})-(\\d{1,2})-(\\d{1,2}) (\\d{1,2}):(\\d{1,2}):(\\d{1,2})$";

    public static String Date2SQL(String str)
    {
        if (str == null)
            return DEF_DATE;
        try
        {
            RE r;
            switch (str.split(":").length) {
                case 2 : r = new RE(DATE_TIME); break;
                case 3 : r = new RE(DATE_TIME_SECOND); break;
                default: r = new RE(DATE);
            }
            RE formatSuccess = new RE(SUCCESS_FORMAT);

            {
                if (r.match(str))
                {
                    Calendar cal = Calendar.getInstance();

                    cal.set(Calendar.YEAR, Integer.valueOf(r.getParen(3)));
                    cal.set(Calendar.MONTH, Integer.valueOf(r.getParen(2))-1);
                    cal.set(Calendar.DATE, Integer.valueOf(r.getParen(1)));
                    cal.set(Calendar.HOUR_OF_DAY, (r.getParenCount() > 4) ? Integer.valueOf(r.getParen(4)) : 23);
                    cal.set(Calendar.MINUTE, (r.getParenCount() > 5) ? Integer.valueOf(r.getParen(5)) : 59);
                    cal.set(Calendar.SECOND, (r.getParenCount() > 6) ? Integer.valueOf(r.getParen(6)) : 59);

                    return getCalendarToSQL(cal);
                }
                if (formatSuccess.match(str))
                    return str;
            }
        }catch(Exception e)
        {e.printStackTrace(); }
        return DEF_DATE;
    }


    public static String badDateFormat2Def(String date, String def) {
        if (date != null && date.startsWith("0000")) {
            return def;
        }
        return date;
    }

    public static String generateUniqueID() {
       return (System.currentTimeMillis() + ":" + String.valueOf(Math.random()).substring(2));
    }

    @Deprecated
    public static String string2Entity(String text) {
         return string2Entity(text, "\\u0100");
    }
    @Deprecated
        public static String string2Entity(String text, String startEntity) {
           return string2EntityLow(text, "[" + startEntity +"-\\uFFFF]|&|<|>");
       }
    @Deprecated
        public static String string2EntityLow(String text, String pattern) {
           if(text==null){
               return null;
           }
           Pattern myPattern = Pattern.compile(pattern);
           StringBuffer myStringBuffer = new StringBuffer();
           Matcher myMatcher = myPattern.matcher(text);
           while (myMatcher.find()) {
               myMatcher.appendReplacement(myStringBuffer, "&#"+(int)(myMatcher.group().charAt(0))+";");
           }
           myMatcher.appendTail(myStringBuffer);
           return myStringBuffer.toString();
       }

    @Deprecated
    public static String entity2String(String text) {
        if(text == null){
            return null;
        }
        Pattern myPattern = Pattern.compile("&#[0-9]{1,5};");
        StringBuffer myStringBuffer = new StringBuffer();
        Matcher myMatcher = myPattern.matcher(text);
        while(myMatcher.find()){
            int end = myMatcher.group().length()-1;
            myMatcher.appendReplacement(myStringBuffer, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(myMatcher.group().substring(2, end)))));
        }
        myMatcher.appendTail(myStringBuffer);
        return myStringBuffer.toString();
    }

    public static String null2Empty(String text) {
        if(text == null){
            return "";
        }
        return text;
    }

    public static String replaceWhiteChar(String text) {
        if(text == null){
            return null;
        }
        Pattern myPattern = Pattern.compile("[\\u0000-\\u0008]|[\\u000B-\\u000C]|[\\u000E-\\u0019]");
        StringBuffer myStringBuffer = new StringBuffer();
        Matcher myMatcher = myPattern.matcher(text);
        while(myMatcher.find()){
            myMatcher.appendReplacement(myStringBuffer, "");
        }
        myMatcher.appendTail(myStringBuffer);
        return myStringBuffer.toString();
    }

    public static Map<String, Cookie> getCookieMap(Cookie[] cookies) {
        Map<String, Cookie> cookieMap = new HashMap<String, Cookie>();
        if(cookies!=null){
            for (Cookie cookie : cookies) {
                cookieMap.put(cookie.getName(), cookie);
            }
        }
        return cookieMap;
    }

    public static Map<String, String> getCookie2StringMap(Cookie[] cookies) {
        Map<String, String> cookieMap = new HashMap<String, String>();
        if(cookies!=null){
            for (Cookie cookie : cookies) {
                cookieMap.put(cookie.getName(), cookie.getValue());
            }
        }
        return cookieMap;
    }

    public static String getCustomerURL(Customer customer) {
        return ( customer != null && customer.getUrl() != null && customer.getUrl().trim().length() != 0) ? customer.getUrl().trim() : TaskpoolProperties.getResourceBundle().getString("url.login");
    }

    public static List<String> listFromStringList(String strList) {
        List<String> ret = new ArrayList<String>();
        if (isEmpty(strList))
            return ret;
        strList = strList.substring(1, strList.length() - 1);
        StringTokenizer st = new StringTokenizer(strList, ",", false);
        while (st.hasMoreTokens())
            ret.add(st.nextToken().trim());
        return ret;
    }

    public static Integer langString2Integer(String lang)
    {
      if (lang==null)
        return 1;
      if (lang.equals("cs") || lang.equals("cz"))
      {
         return 2;
      }else
      if (lang.equals("de"))
      {
         return 3;
      }else
      if (lang.equals("en"))
      {
         return 1;
      }else return 1;
    }

    public static String langInteger2String(Integer langId)
    {
      if (langId==null)
        return "en";
      if (langId.equals(2))
      {
         return "cs";
      }else
      if (langId.equals(3))
      {
         return "de";
      }else
      if (langId.equals(1))
      {
         return "en";
      }else return "en";
    }

    public static boolean isCorrectEmail(String emails) {
        if (isEmpty(emails))
            return false;
        String[] emailList = emails.split("[,;]");
        for (String email : emailList) {
            if (!email.contains("@"))
                return false;
        }
        return true;
    }

    public static String removeHtmlTags(String htmlText) {
        if(htmlText == null){
            return null;
        }
        Pattern myPattern = Pattern.compile("\\<[^>]*\\>");
        StringBuffer myStringBuffer = new StringBuffer();
        Matcher myMatcher = myPattern.matcher(htmlText);
        while (myMatcher.find()) {
            myMatcher.appendReplacement(myStringBuffer, Matcher.quoteReplacement(replaceHtmlTags(myMatcher.group())));
        }
        myMatcher.appendTail(myStringBuffer);
        return myStringBuffer.toString();
    }

    private static String replaceHtmlTags(String tag) {
        if(!tag.contains(" ") && tag.contains("@")){
            return tag;
        }
        else{
            return "";
        }
    }

}
