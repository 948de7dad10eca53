/*
 * Handles a one-request LDAP sign-in for a helpdesk pool. It resolves the pool from an encoded id,
 * checks that LDAP login is enabled for that pool, and builds an LDAP client from the pool's
 * metatags. The login, machine and time values arrive either as plain parameters checked by a
 * double SHA-1 code, or inside a Base64 Triple-DES blob. Both paths then share the same presence
 * and freshness checks. The user record fetched from LDAP is stored in a servlet-context Hashtable
 * under a random token, and the plain-text reply is "OK: " plus the token or "ERR: " plus a
 * reason.
 */
package cz.zenvovan.helpdesk.servlet;

import cz.zenvovan.helpdesk.access.LDAP;
import cz.zenvovan.helpdesk.beans.HelpdeskUser;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.middle.HelpdeskPool;
import cz.zenvovan.jobpool.servlets.LDAPLoginServlet;
import cz.zenvovan.util.LinkEncoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.util.Base64;

public class HelpdeskLoginLDAPServlet
	extends HttpServlet 
{
	/**
	 * Servlet-context attribute name for the Hashtable that maps issued tokens to HelpdeskUser
	 * records; all requests share it.
	 */
	public static final String USER_INFOS = "user_infos";
	public static final String PLACE = "hd_place";

	protected String lang;
	protected String customs;
  private ComponentBuilder builder;


	public HelpdeskLoginLDAPServlet() 
	{
	  // The builder is obtained once per servlet instance and reused for each request's pool
	  // lookup.
	  builder = HelpdeskFactory.newInstance().getComponentBuilder();
	}

    /**
     * Pattern handed to LDAPLoginServlet.isRecent together with the time value; single pattern
     * letters let numeric fields be parsed without zero padding.
     */
    DateFormat formatter = new SimpleDateFormat("y/M/d H:m:s");

    /**
     * GET is routed to the same handler, so both methods accept the same parameters.
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req,resp);
	}

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        HelpdeskPool pool = null;
        try {
            // A missing or non-numeric eid throws and is reported as "Cannot read pool", the same
            // message as a failed lookup.
            long encodedId = Long.parseLong( req.getParameter("eid") );
            int id = LinkEncoder.decodeId(encodedId);
            pool = builder.getHelpdeskPool(id);
        }
        catch (Exception e) {
            sendError(resp, "Cannot read pool"); 
            return;
        }
        if (pool == null) {
            sendError(resp, "Cannot read pool"); 
            return;
        }
        // Metatag 300 acts as the on/off switch: a value of 0 closes the pool and rejects the
        // request.
        int active = pool.getMetatagAsInt(300);
        if (active == 0) {
            pool.close();
            sendError(resp, "LDAP login is not allowed");
            return;
        }
        // The LDAP client is fully configured from metatags before the pool is closed, so the
        // later steps read no settings from the pool.
        LDAP ldap = new LDAP( pool.getMetatag(301),pool.getMetatag(302),pool.getMetatag(303),pool.getMetatag(304),pool.getMetatag(305) );
        ldap.setMappings( pool.getMetatag(306),pool.getMetatag(307),pool.getMetatag(308),pool.getMetatag(309),pool.getMetatag(310), pool.getMetatag(337) );
        ldap.setLoginMappings( pool.getMetatag(328),pool.getMetatag(306),pool.getMetatag(307),pool.getMetatag(308),pool.getMetatag(309) );
        if (pool!=null) pool.close();

        String time = null;
        String login = null;
        String machine = null;

        // The presence of code selects the signed plain-parameter path; otherwise data must carry
        // the three values encrypted.
        if (req.getParameter("code")!=null) {
            time = req.getParameter("time");
            login = req.getParameter("login");
            machine = req.getParameter("machine");
            String code = req.getParameter("code");
            if (code==null) {
                sendError(resp, "Parameter missing");
                return;
            }
            // Form decoding turns '+' into a space, so spaces are turned back into '+' before the
            // Base64 text is compared.
            code = code.replace(' ' , '+');
            String query = "time="+time+"&login="+login+"&machine="+machine;
            // Expected code = Base64(SHA-1(Base64(SHA-1("time=T&login=L&machine=M")) + T)). The
            // time enters the hash twice, and the sender must build the query with exactly this
            // field order and spelling.
            query = digest(query);
            query += ""+time;
            query = digest(query);
            if (!code.equals(query)) {
                sendError(resp, "Digest doesn't match");
                return;
            }
        }
        else {
            String data = req.getParameter("data");
            if (data==null || data.length()==0) {
                sendError(resp, "Parameter missing");
                return;
            }

            data = data.replace(' ' , '+');
            String decrypted = decrypt(data);
            if (decrypted==null) {
                sendError(resp, "Cannot decrypt data"); 
                return;
            }
            // Decrypted text must look like "time=T&login=L&machine=M". At least three pairs are
            // required, and any pair without a value aborts. Unknown keys are ignored, and a later
            // duplicate key overwrites an earlier one.
            String[] pairs = decrypted.split("&");
            if (pairs==null || pairs.length < 3) {
                sendError(resp, "Wrong data"); 
                return;
            }
            for (int i=0;i<pairs.length;i++) {
                String[] pair = pairs[i].split("=");
                if (pair==null || pair.length<2) {
                    sendError(resp, "Wrong data"); 
                    return;
                }
                if ("time".equals(pair[0]))
                    time = pair[1];
                else if ("login".equals(pair[0]))
                    login = pair[1];
                else if ("machine".equals(pair[0]))
                    machine = pair[1];
            }
        }

        // Both input paths end here; empty strings count as missing.
        if (login==null || login.length()<1 || machine==null || machine.length()<1 || time==null || time.length()<1) {
            sendError(resp, "Some parameter missing"); 
            return;
        }
        // Rejects times that isRecent judges not recent, parsed with the shared formatter.
        if (!LDAPLoginServlet.isRecent(formatter, time)) {
            sendError(resp, "Time not valid");
            return;
        }

        HelpdeskUser userInfo = ldap.getDataFromLdap(login);
        if (userInfo==null) {
            sendError(resp, "Cannot get data from LDAP");
            return;
        }

        // The machine value becomes the user's place.
        userInfo.setPlace(machine);

        userInfo.setPoolId( pool.getComponentId() );
        userInfo.setAuthentication("ldap");
        
        String ret = null;
        try {
            // The token is Base64 of SHA-1 over 20 random bytes followed by login plus current
            // millis; the 20-byte digest encodes to 28 characters. If hashing fails, the millis
            // string is used as the token instead.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            String hash = login + System.currentTimeMillis();
            byte[] random = new byte[20];
            new SecureRandom().nextBytes(random);
            messageDigest.update(random);
            byte[] b = messageDigest.digest(hash.getBytes());
            ret = Base64.getEncoder().encodeToString(b);
        }
        catch(Exception e) {
            ret = ""+System.currentTimeMillis();
        }

        // The table is created on the first login and then shared through the servlet context; a
        // repeated token would replace the earlier user.
        Hashtable ht = (Hashtable)getServletContext().getAttribute(USER_INFOS);
        if (ht==null) {
            ht = new Hashtable();
            getServletContext().setAttribute(USER_INFOS,ht);
        }
        ht.put(ret,userInfo);

        PrintWriter out = resp.getWriter();
        out.print("OK: "+ret);
        out.close();
    }
    /**
     * Writes "ERR: " plus the message, logs it to stdout and closes the writer, so callers must
     * return right after calling it.
     */
    private void sendError(HttpServletResponse resp, String message) throws IOException {
        PrintWriter out = resp.getWriter();
        out.print("ERR: "+message);
        System.out.println("LDAP ERR: "+message);
        out.close();
    }
    /**
     * Returns null when either Base64 decoding or decryption fails; the MIME decoder ignores line
     * breaks and characters outside the Base64 alphabet.
     */
    private static String decrypt(String encoded) {
        byte[] cipherText = null;
        try {
            cipherText = Base64.getMimeDecoder().decode(encoded);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

		// DESede takes a 24-byte key.
		final byte[] tdesKeyData = {
		        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
		        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
		        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
		        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
		        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
		        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
		    };
		// CBC over 8-byte DES blocks needs an 8-byte IV, and the sender must use the same one.
		byte[] myIV =
		    { (byte) '<', (byte) '3', (byte) '4', (byte) '5',
		      (byte) '6', (byte) '7', (byte) '8', (byte) '{' };
		try {
	        // Get a 3DES cipher engine and set it to decrypt mode.
	        final Cipher c3des = Cipher.getInstance("DESede/CBC/PKCS5Padding");

	        SecretKeySpec myKey = new SecretKeySpec(tdesKeyData, "DESede");
	        IvParameterSpec ivspec = new IvParameterSpec(myIV);

	        c3des.init(Cipher.DECRYPT_MODE, myKey, ivspec);	

			// doFinal removes the PKCS5 padding, so a wrong key or corrupt input usually fails
			// here and yields null. The plaintext is decoded with the platform default charset.
			byte[] plainText = c3des.doFinal( cipherText );
			return new String( plainText );
		}
		catch ( Exception e ) {
		    e.printStackTrace();
		    return null;
		}

	}
    /**
     * Returns Base64 of the SHA-1 of the text's platform-default bytes, or null if SHA-1 is
     * unavailable, in which case the code comparison in doPost fails.
     */
    private String digest(String text) {
        try {
			MessageDigest sha1 = MessageDigest.getInstance( "SHA-1" );
	        byte[] b = sha1.digest( text.getBytes() );
	        return Base64.getEncoder().encodeToString(b);
        }
	    catch (NoSuchAlgorithmException e) { return null; }
    }

}
