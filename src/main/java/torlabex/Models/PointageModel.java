/*
 * Holds one pointage record as text fields plus a creator and a boolean state, built from a server
 * JSON object by the static fromJson factory. fromJson copies each known key only when present, so
 * absent keys leave fields null or false, and hands the nested creator object to
 * ModeleUserAdmin.fromJson.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class PointageModel {
    private String id;
    private String date;
    private String jour;
    private String created_at;
    private ModeleUserAdmin createur;
    /**
     * Filled from the JSON key "cloture", not "etat", and stays false when that key is absent.
     */
    private boolean etat;

    public boolean isEtat() {
        return etat;
    }

    public void setEtat(boolean etat) {
        this.etat = etat;
    }

    public PointageModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getJour() {
        return jour;
    }

    public void setJour(String jour) {
        this.jour = jour;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public ModeleUserAdmin getCreateur() {
        return createur;
    }

    public void setCreateur(ModeleUserAdmin createur) {
        this.createur = createur;
    }

    /**
     * Present keys holding JSON null still pass has(), so id, date, jour or created_at then store
     * the text "null"; only createur skips null values. Numbers are turned to text, so an id of 7
     * becomes "7".
     */
    public static PointageModel fromJson(JSONObject receivedData) throws JSONException {
        PointageModel pointage = new PointageModel();
        if (receivedData.has("id"))
            pointage.setId(receivedData.get("id").toString());
        if (receivedData.has("date"))
            pointage.setDate(receivedData.get("date").toString());
        if (receivedData.has("jour"))
            pointage.setJour(receivedData.get("jour").toString());
        if (receivedData.has("created_at"))
            pointage.setCreated_at(receivedData.get("created_at").toString());
        if(receivedData.has("createur") && !receivedData.isNull("createur"))
            pointage.setCreateur(ModeleUserAdmin.fromJson(receivedData.getJSONObject("createur")));
        // getBoolean accepts a boolean or the strings "true" and "false" in any case, and throws
        // JSONException for anything else, including null.
        if(receivedData.has("cloture") )
            pointage.setEtat(receivedData.getBoolean("cloture"));

        return pointage;
    }

}
