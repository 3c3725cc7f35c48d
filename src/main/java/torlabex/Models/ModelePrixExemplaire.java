/*
 * Holds one price line for an exemplaire, keyed by its own id and the exemplaire's id, and
 * converts it to and from server JSON. The amount lives in montant but travels under the JSON key
 * prix in both directions, so renaming either side breaks the round trip.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelePrixExemplaire {

    private String id;
    private String idExemplaire;
    private String Designation;
    private String montant;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdExemplaire() {
        return idExemplaire;
    }

    public void setIdExemplaire(String idExemplaire) {
        this.idExemplaire = idExemplaire;
    }

    public String getDesignation() {
        return Designation;
    }

    public void setDesignation(String Designation) {
        this.Designation = Designation;
    }

    public String getMontant() {
        return montant;
    }

    public void setMontant(String montant) {
        this.montant = montant;
    }

    /**
     * Every key is optional: a missing key leaves its field null, and a present value is stored
     * through toString, so a numeric price becomes its text form.
     */
    public static ModelePrixExemplaire fromJson(JSONObject receivedData) throws JSONException {
        ModelePrixExemplaire prix = new ModelePrixExemplaire();

        if (receivedData.has("id")) {
            prix.setId(receivedData.get("id").toString());
        }
        if (receivedData.has("designation")) {
            prix.setDesignation(receivedData.get("designation").toString());
        }
        if (receivedData.has("prix")) {
            prix.setMontant(receivedData.get("prix").toString());
        }
        if (receivedData.has("id_exemplaire")) {
            prix.setIdExemplaire(receivedData.get("id_exemplaire").toString());
        }
        return prix;
    }

    /**
     * id and id_exemplaire are added only when set, so a price not yet saved goes out without an
     * id. designation and prix are always put, whatever they hold.
     */
    public static JSONObject toJson(ModelePrixExemplaire prix) throws JSONException {
        JSONObject Myjson = new JSONObject();
        if (prix.getId() != null) {
            Myjson.put("id", prix.getId());
        }

        Myjson.put("designation", prix.getDesignation());
        if (prix.getIdExemplaire() != null) {
            Myjson.put("id_exemplaire", prix.getIdExemplaire());
        }
        Myjson.put("prix", prix.getMontant());
        return Myjson;
    }
}
