/*
 * Holds one history entry for a service (date, creating user and state) and builds it from a JSON
 * object; fromJson fills the date, user and state, and leaves idService for the caller to set.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoriqueService {

    private String idService;
    private ModeleUserAdmin user;
    private String date;
    private SimpleModel etat;

    public HistoriqueService() {
    }

    public String getIdService() {
        return idService;
    }

    public void setIdService(String idService) {
        this.idService = idService;
    }

    public SimpleModel getEtat() {
        return etat;
    }

    public void setEtat(SimpleModel etat) {
        this.etat = etat;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ModeleUserAdmin getUser() {
        return user;
    }

    public void setUser(ModeleUserAdmin user) {
        this.user = user;
    }

    public static HistoriqueService fromJson(JSONObject data) throws JSONException, Exception {

        HistoriqueService event = new HistoriqueService();
        event.setDate(data.get("date").toString());
        // getJSONObject throws JSONException when createur or etat is missing or is not an object,
        // so both nested objects are required.
        event.setUser(ModeleUserAdmin.fromJson(data.getJSONObject("createur")));
        event.setEtat(SimpleModel.fromJson(data.getJSONObject("etat")));

        return event;
    }

}
