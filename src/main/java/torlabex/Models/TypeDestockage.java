/*
 * Wraps a single destocking designation and serialises it to a one-key JSON object.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeDestockage {
    private String Designation;

    public String getDesignation() {
        return Designation;
    }

    public void setDesignation(String designation) {
        Designation = designation;
    }

    public static JSONObject toJson( TypeDestockage type ) throws JSONException {
        JSONObject Myjson = new JSONObject();

        // The designation goes out under the key "ordre_destockage", not under the field's own
        // name.
        Myjson.put("ordre_destockage", type.getDesignation());
        System.out.println("Myjson :"+ Myjson);
        return Myjson;
    }
}
