/*
 * Holds an id, two designation labels with built-in defaults and an optional en_lettre text, and
 * builds itself from a received JSON object through fromJson.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviseModele {
    private String id;
    /**
     * These defaults apply only until a setter or fromJson replaces them, and fromJson always
     * replaces both.
     */
    private String designation_ar="دج";
    private String designation_fr="DA";
    private String en_lettre;

    public String getEn_lettre() {
        return en_lettre;
    }

    public void setEn_lettre(String en_lettre) {
        this.en_lettre = en_lettre;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesignation_ar() {
        return designation_ar;
    }

    public void setDesignation_ar(String designation_ar) {
        this.designation_ar = designation_ar;
    }

    public String getDesignation_fr() {
        return designation_fr;
    }

    public void setDesignation_fr(String designation_fr) {
        this.designation_fr = designation_fr;
    }

    /**
     * id, designation_ar and designation_fr must all be present, because get throws JSONException
     * otherwise. en_lettres is optional and stored with one leading space, so "x" becomes " x".
     */
    public static DeviseModele fromJson(JSONObject receivedData) throws JSONException {

        DeviseModele devise =new DeviseModele();
        devise.setId(receivedData.get("id").toString());
        devise.setDesignation_ar(receivedData.get("designation_ar").toString());
        devise.setDesignation_fr(receivedData.get("designation_fr").toString());
        if (receivedData.has("en_lettres")) {
            devise.setEn_lettre(" "+receivedData.get("en_lettres").toString());
        }
        return devise ;
    }
}
