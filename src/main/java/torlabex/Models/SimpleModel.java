/*
 * Generic id and designation record for small lookup values such as an order state, with JSON
 * conversion. toJson sends only the designation, while the two readers take the label from
 * designation or from type_abonnement.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleModel {

    private String id;
    private String designation;
    private String createdAt;

    public SimpleModel(String designation) {
        this.designation = designation;
    }

    public SimpleModel() {
    }
    private String details;

    /**
     * id, createdAt and details are never written by this method, and the payload is printed to
     * standard output.
     */
    public static JSONObject toJson(SimpleModel marqueTMP) throws JSONException {

        JSONObject Myjson = new JSONObject();
        Myjson.put("designation", marqueTMP.getDesignation());
        System.out.println("Myjson :" + Myjson);
        return Myjson;

    }

    /**
     * id is optional here, but designation is required; get throws JSONException without it.
     */
    public static SimpleModel fromJson(JSONObject receivedData) throws JSONException {

        SimpleModel marqueTMP = new SimpleModel();
        if(receivedData.has("id"))
        marqueTMP.setId(receivedData.get("id").toString());
        marqueTMP.setDesignation(receivedData.get("designation").toString());

        return marqueTMP;
    }

    public String getId() {
        return id;
    }

    public void setId(String IdCategorie) {
        this.id = IdCategorie;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String Designation) {
        this.designation = Designation;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String Updatedat) {
        this.createdAt = Updatedat;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * Reads a subscription type, taking its label from type_abonnement; both id and that key are
     * required.
     */
    public static SimpleModel fromJsonTypeAbonnement(JSONObject receivedData) throws JSONException {

        SimpleModel marqueTMP = new SimpleModel();
        marqueTMP.setId(receivedData.get("id").toString());
        marqueTMP.setDesignation(receivedData.get("type_abonnement").toString());
        return marqueTMP;
    }
}
