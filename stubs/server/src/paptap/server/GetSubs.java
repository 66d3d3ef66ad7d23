// Server stand-in: get_subs.php, the business sub-categories to choose from when an app is created.
package paptap.server;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * No action: {rows: [{sub_cat_id, sub_cat_name}]}, every sub-category by name; "Not Found" (plain text) when
 * there are none.
 */
public class GetSubs extends PhpFile {

    public Object main(Request r) throws JSONException {
        List<JSONObject> subs = new java.util.ArrayList<JSONObject>();
        for (JSONObject category : db.rows("categories", null, null)) {
            JSONArray inner = category.getJSONArray("sub_categories");
            for (int i = 0; i < inner.length(); i++)
                subs.add(new JSONObject().put("sub_cat_id", inner.getJSONObject(i).optString("sub_id"))
                        .put("sub_cat_name", inner.getJSONObject(i).optString("sub_name")));
        }
        if (subs.isEmpty())
            return "Not Found";
        subs.sort((a, b) -> a.optString("sub_cat_name").compareToIgnoreCase(b.optString("sub_cat_name")));
        return new JSONObject().put("rows", new JSONArray(subs));
    }
}
