/*
 * Holds a record with an id, a designation, a user and a creation date, and fills it from a
 * received JSON object through fromJson.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoriqueModele {
    private String ID;
    private String Designation;
    private ModeleUserAdmin User;
    private String DateCreation;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getDesignation() {
        return Designation;
    }

    public void setDesignation(String Designation) {
        this.Designation = Designation;
    }

    public ModeleUserAdmin getUser() {
        return User;
    }

    public void setUser(ModeleUserAdmin User) {
        this.User = User;
    }

    public String getDateCreation() {
        return DateCreation;
    }

    public void setDateCreation(String DateCreation) {
        this.DateCreation = DateCreation;
    }

    /**
     * id is required, since get throws JSONException when it is missing. designation, created_at
     * and user are optional and stay null when absent. The user, when present, is parsed by
     * ModeleUserAdmin.fromJson.
     */
    public static HistoriqueModele fromJson(JSONObject receivedData)  throws JSONException {

        HistoriqueModele historique =new HistoriqueModele();
        historique.setID(receivedData.get("id").toString());
        if (receivedData.has("designation")) {
            historique.setDesignation(receivedData.get("designation").toString());

        }if (receivedData.has("created_at")) {
            historique.setDateCreation(receivedData.getString("created_at").toString());

        }if (receivedData.has("user")) {
            historique.setUser(ModeleUserAdmin.fromJson(receivedData.getJSONObject("user")));
        }
       return historique ;

    }
}
