/*
 * Represents a brand with a logo and an optional creator on top of SimpleModel's designation, and
 * converts it to and from org.json objects. fromJson accepts partial input, while toJson sends
 * only designation and logo.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class MarqueModel extends SimpleModel {

    private String logo;
    private ModeleUserAdmin Createur;

    public ModeleUserAdmin getCreateur() {
        return Createur;
    }

    public void setCreateur(ModeleUserAdmin Createur) {
        this.Createur = Createur;
    }

    /**
     * Designation is passed to SimpleModel's constructor; Createur stays null until setCreateur is
     * called.
     */
    public MarqueModel(String designation, String logo) {
        super(designation);
        this.logo = logo;
    }

    public MarqueModel() {
    }

    /**
     * Only designation and logo are written; id, creation date and creator are left out of the
     * outgoing object.
     */
    public static JSONObject toJson(MarqueModel marqueTMP) throws JSONException {

        JSONObject Myjson = new JSONObject();
        Myjson.put("designation", marqueTMP.getDesignation());
        Myjson.put("logo", marqueTMP.getLogo());

        return Myjson;
    }

    /**
     * Each key is checked with has before it is read, so an absent key leaves the matching field
     * at its default instead of throwing.
     */
    public static MarqueModel fromJson(JSONObject receivedData) throws JSONException {
        MarqueModel marqueTMP = new MarqueModel();
        if (receivedData.has("id")) {

            marqueTMP.setId(receivedData.get("id").toString());
        }

        if (receivedData.has("designation")) {
            marqueTMP.setDesignation(receivedData.get("designation").toString());
        }
        if (receivedData.has("logo")) {
            marqueTMP.setLogo(receivedData.get("logo").toString());
        }

        if (receivedData.has("created_at")) {
            marqueTMP.setCreatedAt(receivedData.get("created_at").toString());
        }
        // The creator branch builds a ModeleUserAdmin holding only id and name, read from the
        // nested createur object. getJSONObject throws JSONException if createur is not an object.
        if (receivedData.has("createur")) {
            if (receivedData.get("createur").toString() != "null") {
                ModeleUserAdmin user = new ModeleUserAdmin();

                user.setId(receivedData.getJSONObject("createur").getString("id"));
                user.setName(receivedData.getJSONObject("createur").getString("name"));

                marqueTMP.setCreateur(user);
            } else {
                marqueTMP.setCreateur(null);
            }
        }

        return marqueTMP;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

}
