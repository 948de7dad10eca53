/*
 * Base for request-driven events, holding a map of request parameters that subclasses read by
 * name. The map is filled either by initParameters, usually with the result of
 * loadRequestParameters for multipart requests, or not at all when a subclass reads the servlet
 * request directly. Subclasses implement init(request). Those that need the parsed map override
 * init(request, map) to store it before init(request) runs.
 */
package cz.zenvovan.helpdesk.handler.event;

import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;
import com.peeranha.helper.RequestParameterDecoder;

import cz.zenvovan.util.StreamCache;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Event class
 */
public abstract class Event {
    protected Map requestParameters = new HashMap();
    /**
     * Static but reassigned by every constructor call, so all events share one logger.
     */
    protected static Logger log;

    public Event() {
        log = Logger.getLogger(Event.class);
    }

    public abstract void init(HttpServletRequest request);

    /**
     * The default ignores the map; parameters stay empty unless a subclass overrides this and
     * calls initParameters.
     */
    public void init(HttpServletRequest request, Map map) {
        init(request);
    }

    public void initParameters(Map map) {
        requestParameters = map;
    }

    /**
     * 
     * @param decode -
     * UTF8 string
     * @return decoded string
     */
    public static String decodeUTF8(String decode) {
        return RequestParameterDecoder.decode(decode);
    }

    /**
     * Parses a multipart body, up to 10,000,000 bytes, into one map. Text parts are stored decoded
     * under their field name. On IOException the trace is printed and whatever was parsed so far
     * is returned.
     */
    public static Map loadRequestParameters(HttpServletRequest request) {
        Map map = new HashMap();
        Part part;
        try {
            MultipartParser mp = new MultipartParser(request, 10000000);
            for (part = mp.readNextPart(); part != null; part = mp.readNextPart()) {
                // A file field named "file" yields two entries: "file" holds a StreamCache of the
                // content and "file_fn" holds the client's file name.
                if (part instanceof FilePart) {
                    map.put(part.getName() + "_fn", ((FilePart) part).getFileName());
                    StreamCache cache = new StreamCache(((FilePart) part).getInputStream());
                    map.put(part.getName(), cache);
                } else {
                    String val = decodeUTF8(((ParamPart) part).getStringValue());
                    map.put(part.getName(), val);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    protected Iterator getParameterNames() {
        return requestParameters.keySet().iterator();
    }

    protected String getRequestParameter(String name) {
        String val = (String) requestParameters.get(name);
        // A missing name returns "" rather than null. A name holding a file part fails this String
        // cast, so such names are read with getRequestParameterAsStream.
        return val == null ? "" : val;
    }

    protected StreamCache getRequestParameterAsStream(String name) {
        // Returns null when no file was sent under that name.
        return (StreamCache) requestParameters.get(name);
    }

}
