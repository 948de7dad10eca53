/*
 * Turns URL-encoded parameters into a map of decoded names to decoded values, either from a
 * servlet-style parameter map or from a query string. The query string can be given to the
 * constructor or to decode(String), which stores it so that a later decode() reuses it.
 */
package cz.zenvovan.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ParameterFromUrlDecoder {

    private static Logger log = Logger.getLogger(ParameterFromUrlDecoder.class);
    String url;

    public ParameterFromUrlDecoder() {
    }

    public ParameterFromUrlDecoder(String url) {
        this.url = url;
    }

    /**
     * Decode parameters from request.
     * @param parrameters parameters from request
     * @return
     */
    public Map decode(Map parrameters) {
        Map<String, String> params = new HashMap<String, String>();
        for (Object key : parrameters.keySet()) {
            try {
                String decodeKey = URLDecoder.decode((String) key, "UTF-8");

                Object entry = parrameters.get(key);
                String decodeEntry = null;
                if (entry != null) {
                    // Only the first element of each String[] value is kept, so a repeated
                    // parameter such as a=1&a=2 yields just "1".
                    decodeEntry = URLDecoder.decode(((String[]) entry)[0], "UTF-8");
                }
                params.put(decodeKey, decodeEntry);
            } catch (UnsupportedEncodingException ex) {
                log.debug("Unsupported encoding", ex);
            }

        }
        return params;
    }

    /**
     * Decode parrameters from url.
     * @return
     */
    public Map decode() {
        Map<String, String> params = new HashMap<String, String>();
        if (url != null) {
            // With url "a=1&b" the pieces are "a=1" and "b", giving {a=1, b=null}; a later
            // duplicate name overwrites the earlier one.
            String[] splitparams = url.split("&");
            for (String splitparam : splitparams) {
                String[] param = splitparam.split("=");
                try {
                    String decodeKey = URLDecoder.decode(param[0], "UTF-8");

                    String decodeEntry = null;
                    if (param.length > 1) {
                        // Only the text between the first and second "=" is used, so "k=x=y" maps
                        // k to "x".
                        decodeEntry = URLDecoder.decode(param[1], "UTF-8");
                    }

                    params.put(decodeKey, decodeEntry);
                } catch (UnsupportedEncodingException ex) {
                    log.debug("Unsupported encoding", ex);
                }
            }
        }
        return params;
    }

    /**
     * Decode parrameters from url.
     * @param url
     * @return
     */
    public Map decode(String url) {
        this.url = url;
        return decode();
    }
}
