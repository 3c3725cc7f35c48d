/*
 * Represents a complaint: a designation, report text, treated flag stored as an int, creation time
 * and the client it belongs to. It is mapped to and from org.json objects. toJson sends only
 * designation, traite, rapport and client_id. fromJson reads each key only when present, so
 * missing strings stay null and traite stays 0.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class Reclamations {
    private String id;
    private String designation;
    private ModeleClient client;
    private String rapport;
    private String createdAt;
    /**
     * Kept as an int rather than a boolean, and sent to JSON as a number.
     */
    private int traite;

    public int getTraite() {
        return traite;
    }

    public void setTraite(int traite) {
        this.traite = traite;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public ModeleClient getClient() {
        return client;
    }

    public void setClient(ModeleClient client) {
        this.client = client;
    }

    public String getRapport() {
        return rapport;
    }

    public void setRapport(String rapport) {
        this.rapport = rapport;
    }

    /**
     * A client must be set: getClient().getId() is called unconditionally, so a complaint without
     * a client throws NullPointerException here. The built object is printed to standard output.
     */
    public static JSONObject toJson(Reclamations reclamation) throws JSONException{
        
        JSONObject Myjson = new JSONObject();
        
        Myjson.put("designation",reclamation.getDesignation() );
        Myjson.put("traite",reclamation.getTraite() );
        Myjson.put("rapport",reclamation.getRapport());
        Myjson.put("client_id",reclamation.getClient().getId());
        
         
        System.out.println("myjson reclamation :"+ Myjson); 
        return Myjson;    
    }
    /**
     * Every key is optional. A response holding only id and designation gives a complaint with
     * null rapport, client and createdAt, and traite 0.
     */
    public static Reclamations  fromJson(JSONObject receivedData) throws JSONException{
        
        Reclamations reclamation =new Reclamations();
        if(receivedData.has("id"))
        reclamation.setId(receivedData.get("id") + "");
        if(receivedData.has("designation"))
        reclamation.setDesignation(receivedData.get("designation")  + "");
        if(receivedData.has("rapport"))
        reclamation.setRapport(receivedData.get("rapport")  + "");
        if(receivedData.has("traite"))
        reclamation.setTraite(receivedData.optInt("traite"));
        
        // A JSON null client is skipped by isNull, leaving client null, rather than making
        // getJSONObject throw.
        if(receivedData.has("client") && !receivedData.isNull("client"))
        reclamation.setClient(ModeleClient.fromJson(receivedData.getJSONObject("client")));  
        if(receivedData.has("created_at"))
        reclamation.setCreatedAt(receivedData.get("created_at")  + ""); 
        
        return reclamation;
    }
    
}
