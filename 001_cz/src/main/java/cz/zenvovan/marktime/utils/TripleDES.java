/*
 * Encrypts text reversibly with 3DES and transports it as Base64. encode() encrypts the UTF-8
 * bytes and Base64-encodes the result. decode() reverses both steps. Either method logs any
 * failure and returns null.
 */
package cz.zenvovan.marktime.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * Reversible 3DES text encoding (DESede/CBC/PKCS5Padding, Base64), the scheme of
 * LDAPLoginServlet.decrypt: logins passed between Taskpool and MarkTime.
 */
public class TripleDES {

    private static Logger log = Logger.getLogger(TripleDES.class);

    // 24-byte 3DES key and IV, as in LDAPLoginServlet
    private static final byte[] KEY = new byte[24];
    private static final byte[] IV = new byte[] {60, 51, 52, 53, 54, 55, 56, 123};

    public static String encode(String text) {
        try {
            // A null text throws inside the try, so it is logged and the method returns null.
            byte[] cipherText = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
            return java.util.Base64.getEncoder().encodeToString(cipherText);
        } catch (Exception e) {
            log.error("encode failed", e);
            return null;
        }
    }

    public static String decode(String encoded) {
        try {
            // The MIME decoder skips line breaks and other non-Base64 characters in the input.
            byte[] cipherText = java.util.Base64.getMimeDecoder().decode(encoded);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(cipherText), "UTF-8");
        } catch (Exception e) {
            log.error("decode failed", e);
            return null;
        }
    }

    /**
     * Each call makes a new Cipher, so callers on different threads never share one.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher c3des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        c3des.init(mode, new SecretKeySpec(KEY, "DESede"), new IvParameterSpec(IV));
        return c3des;
    }
}
