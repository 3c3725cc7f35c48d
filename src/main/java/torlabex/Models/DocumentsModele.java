/*
 * Holds a document record with reference, designation, expiry date, file, remark, client and type,
 * and converts it to and from JSON. toJson wraps the fields under a "document" key, while
 * toJsonDocUser returns them flat and adds the type id. fromJson treats every key as optional and
 * takes the client from the nested prestation object.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentsModele {

    private String id;
    private String reference;
    private String designation;
    private String DateExpiration;
    private String Fichier;
    private String IdPrestation;
    private ModeleClient client;
    private SimpleModel typeDoc;
    private String remarque;

    public String getRemarque() {
        return remarque;
    }

    public void setRemarque(String remarque) {
        this.remarque = remarque;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SimpleModel getTypeDoc() {
        return typeDoc;
    }

    public void setTypeDoc(SimpleModel typeDoc) {
        this.typeDoc = typeDoc;
    }

    public ModeleClient getClient() {
        return client;
    }

    public void setClient(ModeleClient client) {
        this.client = client;
    }

    public String getIdPrestation() {
        return IdPrestation;
    }

    public void setIdPrestation(String IdPrestation) {
        this.IdPrestation = IdPrestation;
    }
    public String getReference() {
        return reference;
    }
    public void setReference(String reference) {
        this.reference = reference;
    }
    public String getDesignation() {
        return designation;
    }
    public void setDesignation(String designation) {
        this.designation = designation;
    }
    public String getDateExpiration() {
        return DateExpiration;
    }
    public void setDateExpiration(String DateExpiration) {
        this.DateExpiration = DateExpiration;
    }

    public String getFichier() {
        return Fichier;
    }

    public void setFichier(String Fichier) {
        this.Fichier = Fichier;
    }
    /**
     * id and designation are always put, but org.json's put removes a key given a null value, so
     * an unset one is simply absent. reference, date_expiration and fichier are added only when
     * set. With id "5" and designation "A", the result is
     * {"document":{"id":"5","designation":"A"}}.
     */
    public static JSONObject toJson(DocumentsModele doc) throws JSONException {
        JSONObject Myjson = new JSONObject();
        JSONObject obj = new JSONObject();
        Myjson.put("id", doc.getId());
        if (doc.getReference()!=null){
            Myjson.put("reference", doc.getReference());
        }
        Myjson.put("designation", doc.getDesignation());
        if (doc.getDateExpiration()!=null){
            Myjson.put("date_expiration", doc.getDateExpiration());
        }
        if (doc.getFichier()!=null){
            Myjson.put("fichier", doc.getFichier());
        }
        obj.put("document",Myjson);
        System.out.println("Myjson doc : "+obj);
        return  obj;
    }

    /**
     * Starts from an empty instance and fills only the keys present, so any missing key leaves its
     * field null. remarque is stored through toString, so a JSON null there becomes the text
     * "null".
     */
    public static DocumentsModele fromJson(JSONObject receivedData)  throws JSONException {
        DocumentsModele document =new DocumentsModele();
        if (receivedData.has("id")) {
            document.setId(receivedData.get("id").toString());
        }
        if (receivedData.has("remarque")) {
            document.setRemarque(receivedData.get("remarque").toString());
        }
        if (receivedData.has("reference") && receivedData.get("reference").toString() != "null") {
            document.setReference(receivedData.get("reference").toString());
        }
        if (receivedData.has("designation") && receivedData.get("designation").toString() != "null") {
            document.setDesignation(receivedData.get("designation").toString());
        }
        if (receivedData.has("date_expiration") && receivedData.get("date_expiration").toString() != "null") {
            document.setDateExpiration(receivedData.get("date_expiration").toString());
        }
        if (receivedData.has("fichier") && receivedData.get("fichier").toString() != "null") {
            document.setFichier(receivedData.get("fichier").toString());
        }
        if (receivedData.has("prestation") && receivedData.get("prestation").toString() != "null") {
            // Only the client of the parsed prestation is kept; the rest of what
            // ServiceModele.fromJsonDetails builds is dropped, and IdPrestation stays unset.
            document.setClient(ServiceModele.fromJsonDetails(receivedData.optJSONObject("prestation")).getClient());
        }
        if (receivedData.has("type") && receivedData.get("type").toString() != "null") {
            // The type is parsed by SimpleModel.fromJson, and toJsonDocUser later sends its id as
            // type_id.
            document.setTypeDoc(SimpleModel.fromJson(receivedData.optJSONObject("type")));
        }
        return document;
    }

    /**
     * Carries the same fields as toJson, but with no "document" wrapper and with type_id added
     * when a type is set. id and designation are again dropped by put when null.
     */
    public static JSONObject toJsonDocUser(DocumentsModele doc) throws JSONException {
        JSONObject Myjson = new JSONObject();
        Myjson.put("id", doc.getId());
        if (doc.getReference()!=null){
            Myjson.put("reference", doc.getReference());
        }
        if (doc.getTypeDoc()!=null){
            Myjson.put("type_id", doc.getTypeDoc().getId());
        }
        Myjson.put("designation", doc.getDesignation());
        if (doc.getDateExpiration()!=null){
            Myjson.put("date_expiration", doc.getDateExpiration());
        }
        if (doc.getFichier()!=null){
            Myjson.put("fichier", doc.getFichier());
        }

        System.out.println("Myjson doc : "+Myjson);
        return  Myjson;
    }
}
