/*
 * Signs a user in from encrypted data and hands back a random session token. doPost decodes the
 * "data" parameter from Base64 and decrypts it with DESede/CBC. It then splits the plaintext into
 * '&'-separated key=value pairs and needs time, login, machine and customerID. The time must be
 * within TIME_VALID of now, the customer must exist and have LDAP active, and the user must be
 * LDAP-synced. The user's details are then read from LDAP into a HelpdeskUser and stored in the
 * static ui table under the token, which is sent as "OK: <token>". Every rejection is sent as
 * "ERR: <message>" through sendError.
 */
package cz.zenvovan.jobpool.servlets;

import cz.zenvovan.helpdesk.access.LDAP;
import cz.zenvovan.helpdesk.beans.HelpdeskUser;
import cz.zenvovan.jobpool.beans.Customer;
import cz.zenvovan.jobpool.beans.User;
import cz.zenvovan.jobpool.logic.Customers;
import cz.zenvovan.jobpool.logic.TaskpoolLowLevelDomain;
import cz.zenvovan.jobpool.logic.Users;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LDAPLoginServlet extends HttpServlet {

    /**
     * Maps each issued token to its user's details and is shared by every request and instance;
     * getUI exposes it to other code.
     */
    private static Hashtable<String, HelpdeskUser> ui = new Hashtable<String, HelpdeskUser>();
    
    public final static String PLACE = "hd_place";
    
    public final static String CUSTOMER_ID = "hd_customer";
    
    public static Hashtable getUI() {
        return ui;
    }

    /**
     * One SimpleDateFormat per servlet instance, shared across requests, which is why isRecent
     * locks on it while parsing; the time field must match "y/M/d H:m:s".
     */
    DateFormat formatter = new SimpleDateFormat("y/M/d H:m:s"); 

    /** How far the time of sign-in data may be from now, in milliseconds: older data is not taken again. */
    public final static long TIME_VALID = 5 * 60 * 1000;

    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException {
        doPost(req, resp);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException {
        
        String time = null, login = null, machine = null, customerId = null;
        
        String data = req.getParameter("data");

        if ((data == null) || (data.length() == 0)) {
            sendError(resp, "Parameter missing");
            return;
        }

        // A '+' from Base64 can arrive as a space in a request parameter, so spaces are turned
        // back into '+' before decoding.
        data = data.replace(' ', '+');
        
        String decrypted = decrypt(data);
        
        if (decrypted == null) {
            sendError(resp, "Cannot decrypt data");
            return;
        }

        // split never returns null, and fewer than three pieces is rejected here; the check at the
        // next step still needs all four fields.
        String[] s = decrypted.split("&");
        
        if ((s == null) || (s.length < 3)) {
            sendError(resp, "Wrong data");
            return;
        }
        
        for (String value : s) {
            // split("=") cuts a value at any further '=', so "login=a=b" gives "a"; "login="
            // yields one piece and is rejected. Unknown keys are ignored and a repeated key keeps
            // its last value.
            String[] v = value.split("=");
            if ((v == null) || (v.length < 2)) {
                sendError(resp, "Wrong data");
                return;
            }
            if ("time".equals(v[0])) {
                time = v[1].trim();
            } else if ("login".equals(v[0])) {
                login = v[1].trim();
            } else if ("machine".equals(v[0])) {
                machine = v[1].trim();
            } else if ("customerID".equals(v[0])) {
                customerId = v[1].trim();
            }
        }

        if ((login == null) || (login.length() < 1) 
                || (machine == null) || (machine.length() < 1) 
                || (time == null) || (time.length() < 1)
                || (customerId == null) || (customerId.length() < 1)) {
            sendError(resp, "Some parameter missing");
            return;
        }
        if (!isRecent(formatter, time)) {
            sendError(resp, "Time not valid");
            return;
        }
        
        Users us = TaskpoolLowLevelDomain.getInstance().getUsers();
        Customers cs = TaskpoolLowLevelDomain.getInstance().getCustomers();
        
        Customer c = cs.getCustomer(customerId);
        
        if (c == null) {
            sendError(resp, "Customer doesn't exist");
            return;
        }
        
        HelpdeskUser userInfo = null;

        // userInfo stays null when LDAP is off for the customer, the user is not LDAP-synced, or
        // LDAP returns nothing; all of these end with the same error below.
        if (c.isLdapActive()) {
            int id = us.getUserIdLogin(c.getId(), login);
            User u = us.getUser(id);
            if (u != null && u.isLdapSync()) {
                // A status id of 2 refuses sign-in with its own message before LDAP is contacted.
                if (u.getStatusid() == 2) {
                    sendError(resp, "User is not allowed to login");
                    return;
                }
                LDAP ldap = new LDAP(c.getLdapHostname(), c.getLdapLogin(), c.getLdapPassword(), c.getLdapBase(),
                        c.getLdapSearch(), c.getLdapSearchUser(), c.isLdapUseDN());
                ldap.setLoginMappings(c.getLdapMapLogin(), c.getLdapMapFirstname(), c.getLdapMapLastname(), c.getLdapMapEmail(), c.getLdapMapPhone());
                userInfo = ldap.getDataFromLdap(login);
            }
        }

        if (userInfo == null) {
            sendError(resp, "Cannot get data from LDAP");
            return;
        }
        
        userInfo.setPlace(machine);
        // Integer.valueOf throws NumberFormatException for a non-numeric id, and nothing in doPost
        // catches it.
        userInfo.setCustomerId(Integer.valueOf(customerId));
        
        // random session token handed back to the client
        byte[] tokenBytes = new byte[20];
        // 20 random bytes become a 28-character Base64 token: 7 groups of 4 characters, the last
        // group padded with one '='.
        new SecureRandom().nextBytes(tokenBytes);
        String ret = java.util.Base64.getEncoder().encodeToString(tokenBytes);
        
        ui.put(ret, userInfo);
        
        PrintWriter out = resp.getWriter();
        out.print("OK: " + ret);
        out.close();
    }

    /**
     * @param formatter the format of the sign-in data's time
     * @return whether the time is within TIME_VALID of now
     */
    public static boolean isRecent(DateFormat formatter, String time) {
        try {
            synchronized (formatter) {
                return Math.abs(System.currentTimeMillis() - formatter.parse(time).getTime()) <= TIME_VALID;
            }
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Writes the message and closes the writer, so callers return immediately afterwards and write
     * nothing more.
     */
    private void sendError(HttpServletResponse resp, String mess) throws IOException {
        PrintWriter out = resp.getWriter();
        out.print("ERR: " + mess);  
        System.out.println("LDAP ERR: " + mess);  
        out.close();
    }

    /**
     * Returns null when the Base64 or the decryption fails, for example on bad padding; the
     * plaintext bytes are turned into a String with the platform's default charset. The MIME
     * decoder skips characters outside the Base64 alphabet, such as line breaks.
     */
    private static String decrypt(String encoded) {
        byte[] cipherText = null;
        try{
            cipherText = java.util.Base64.getMimeDecoder().decode(encoded);
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        // 24-byte 3DES key, set to the real value
        byte[] tdesKeyData = new byte[24];
        // The 8-byte IV matches the DES block size; the sender must encrypt with this same key and
        // IV.
        byte[] myIV = new byte[] {60, 51, 52, 53, 54, 55, 56, 123};
        Cipher c3des = null;
        try{
            c3des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            SecretKeySpec myKey = new SecretKeySpec(tdesKeyData, "DESede");
            IvParameterSpec ivspec = new IvParameterSpec(myIV);
            c3des.init(Cipher.DECRYPT_MODE, myKey, ivspec);
            byte[] plainText = c3des.doFinal(cipherText);
            
            return new String(plainText);
            
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the SHA-1 hash of the text's default-charset bytes as 28 Base64 characters, or null
     * if SHA-1 is not available.
     */
    private String digest(String text) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] hashBytes = sha1.digest(text.getBytes());
            return java.util.Base64.getEncoder().encodeToString(hashBytes);
        } catch (NoSuchAlgorithmException nsae) {
            return null;
        }
    }
    
    /**
     * A standalone decryption run with a different IV and NoPadding. Under NoPadding the
     * ciphertext length must be a multiple of 8, and any padding bytes stay in the printed text.
     */
    public static void main(String[] args) {
        String encoded = "qBfmzmQvVPJRiqu43PdITg==";
        byte[] cipherText = null;
        try{
            cipherText = java.util.Base64.getMimeDecoder().decode(encoded);
        }catch(Exception e){
            e.printStackTrace();
        }
        // 24-byte 3DES key, set to the real value
        byte[] tdesKeyData = new byte[24];
        byte[] myIV = new byte[] {8, 7, 6, 5, 4, 3, 2, 1};
        Cipher c3des = null;
        try{
            c3des = Cipher.getInstance("DESede/CBC/NoPadding");
            SecretKeySpec myKey = new SecretKeySpec(tdesKeyData, "DESede");
            IvParameterSpec ivspec = new IvParameterSpec(myIV);
            c3des.init(Cipher.DECRYPT_MODE, myKey, ivspec);
            byte[] plainText = c3des.doFinal(cipherText);
            
            System.out.println(new String(plainText));

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
