// Server stand-in: get_admin_exist.php, whether an owner account already has an e-mail.
package paptap.server;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * No action; username (the e-mail): "1" (plain text) when an owner has that e-mail (any case), else "0".
 */
public class GetAdminExist extends PhpFile {

    public String main(Request r) throws JSONException {
        return CreateApp.ownerByEmail(db, r.param("username").trim()) != null ? "1" : "0";
    }
}
