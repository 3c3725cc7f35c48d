/*
 * Represents a client review (note, designation, comment, satisfaction, client and date) and maps
 * it to and from JSON; fromJson reads a full record, while toJson sends only the designation,
 * client id, comment and note.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class ModeleAvisClient {

    private String id;
    private String note;
    private String designation;
    private String commentaire;
    private String satisfaction;
    private ModeleClient client;
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ModeleClient getClient() {
        return client;
    }

    public void setClient(ModeleClient client) {
        this.client = client;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getCommentaire() {
        return commentaire;
    }

    public void setCommentaire(String commentaire) {
        this.commentaire = commentaire;
    }

    public String getSatisfaction() {
        return satisfaction;
    }

    public void setSatisfaction(String satisfaction) {
        this.satisfaction = satisfaction;
    }

    public static JSONObject toJson(ModeleAvisClient avis) throws JSONException {

        JSONObject Myjson = new JSONObject();

        Myjson.put("designation", avis.getDesignation());
        // getClient must be non-null or a NullPointerException is thrown; the review is linked to
        // the client by id only.
        Myjson.put("client_id", avis.getClient().getId());
        Myjson.put("commentaire", avis.getCommentaire());
        // The note is held as text but sent as a number: "4" becomes 4, while null or "4.5" makes
        // Integer.parseInt throw NumberFormatException.
        Myjson.put("note", Integer.parseInt(avis.getNote()));
        System.out.println("Myjson avis client  :" + Myjson);
        return Myjson;
    }

    /**
     * Every key read here is required, and get and getJSONObject throw JSONException when one is
     * missing. created_at is stored as date, and satisfaction is read even though toJson never
     * sends it.
     */
    public static ModeleAvisClient fromJson(JSONObject receivedData) throws JSONException {

        ModeleAvisClient avis = new ModeleAvisClient();

        avis.setId(receivedData.get("id").toString());
        avis.setDesignation(receivedData.get("designation").toString());
        avis.setCommentaire(receivedData.get("commentaire").toString());
        // The note stays a string here, so a JSON value 4 becomes "4", which toJson parses back to
        // a number.
        avis.setNote(receivedData.get("note").toString());
        avis.setSatisfaction(receivedData.get("satisfaction").toString());
        avis.setClient(ModeleClient.fromJson(receivedData.getJSONObject("client")));
        avis.setDate(receivedData.get("created_at").toString());

        return avis;
    }

}
