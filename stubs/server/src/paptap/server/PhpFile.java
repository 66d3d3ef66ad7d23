// Server stand-in: base of the class that answers one PHP file of the back end.
package paptap.server;

import java.lang.reflect.Method;

/**
 * A subclass answers each action with the public method of that name, taking the Request and
 * returning a JSONObject or JSONArray (sent as JSON) or a String (sent as plain text). A request
 * with no action goes to a method named main. db is the server's data.
 */
public abstract class PhpFile {

    protected Store db;

    /** The reply, or null when this file has no such action. */
    Object handle(Request req) throws Exception {
        String action = req.param("action");
        Method method;
        try {
            method = getClass().getMethod(action.isEmpty() ? "main" : action, Request.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
        return method.invoke(this, req);
    }
}
