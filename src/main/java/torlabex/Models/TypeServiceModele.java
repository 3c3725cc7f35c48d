/*
 * Converts a service type between its JSON form and a Java object whose fields are all strings
 * apart from the creator. fromJson builds an instance from a received JSONObject, copying only the
 * keys that are present and filling a default image path when "photo" is absent. toJson writes
 * back a smaller set of fields. The JSON key "tarif" feeds montant in both directions, and the
 * nested "createur" object becomes a ModeleUserAdmin holding only its id and name. Neither
 * conversion touches quantite or nbrPrestation, so they hold only what callers set directly.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeServiceModele extends SimpleModel {
    /**
     * Fallback photo path, shared by all instances, that fromJson assigns whenever the received
     * data has no "photo" key.
     */
    private static String imageArticle = "/torlabex/ImagePackage/noImage.png";
    private String Designation;
    private String  Reference;
    private String montant;
    private ModeleUserAdmin Createur;
    private String id;
    private String createdAt;
    private String photo;
    private String Etat;
    private String quantite;
    private String nbrPrestation;
    private String detail;

    public String getNbrPrestation() {
        return nbrPrestation;
    }

    public void setNbrPrestation(String nbrPrestation) {
        this.nbrPrestation = nbrPrestation;
    }

    public String getQuantite() {
        return quantite;
    }

    public void setQuantite(String quantite) {
        this.quantite = quantite;
    }

    public String getReference() {
        return Reference;
    }

    public void setReference(String reference) {
        Reference = reference;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String getCreatedAt() {
        return createdAt;
    }

    @Override
    public void setCreatedAt(String Updatedat) {
        this.createdAt = Updatedat;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public ModeleUserAdmin getCreateur() {
        return Createur;
    }

    public void setCreateur(ModeleUserAdmin createur) {
        Createur = createur;
    }

    @Override
    public String getDesignation() {
        return Designation;
    }

    @Override
    public void setDesignation(String designation) {
        Designation = designation;
    }

    public String getMontant() {
        return montant;
    }

    public String getEtat() {
        return Etat;
    }

    public void setEtat(String etat) {
        Etat = etat;
    }

    public void setMontant(String montant) {
        this.montant = montant;
    }

    /**
     * Writes only designation, tarif, reference, photo and detail, leaving out id, createdAt, etat
     * and createur. org.json drops a key whose value is put as null, so an unset field produces no
     * key instead of a null entry.
     */
    public static JSONObject toJson( TypeServiceModele typeServiceTMP ) throws JSONException {
        JSONObject Myjson = new JSONObject();
        Myjson.put("designation", typeServiceTMP.getDesignation());
        Myjson.put("tarif", typeServiceTMP.getMontant());
        Myjson.put("reference", typeServiceTMP.getReference());
        Myjson.put("photo", typeServiceTMP.getPhoto());
        Myjson.put("detail", typeServiceTMP.getDetail());
        System.out.println("Myjson type service " +Myjson);
        return Myjson;
    }

    /**
     * Each key is copied only if present, so an absent key leaves its field null, except photo,
     * which gets the default image. Values go through toString, so a numeric id or tarif such as
     * 12 becomes "12".
     */
    public static TypeServiceModele fromJson(JSONObject receivedData) throws JSONException {
        TypeServiceModele typeServiceTMP = new TypeServiceModele();

        if (receivedData.has("id")) { typeServiceTMP.setId( receivedData.get("id").toString()); }

        if (receivedData.has("reference")) { typeServiceTMP.setReference( receivedData.get("reference").toString()); }

        if (receivedData.has("tarif")) { typeServiceTMP.setMontant( receivedData.get("tarif").toString() ); }

        if (receivedData.has("photo")) { typeServiceTMP.setPhoto( receivedData.get("photo").toString() ); } else{ typeServiceTMP.setPhoto( TypeServiceModele.imageArticle ); }

        if (receivedData.has("detail")) { typeServiceTMP.setDetail( receivedData.get("detail").toString() ); }

        if (receivedData.has("designation")) { typeServiceTMP.setDesignation( receivedData.get("designation").toString() ); }

        if (receivedData.has("created_at")) { typeServiceTMP.setCreatedAt( receivedData.get("created_at").toString() ); }

        if (receivedData.has("etat")) { typeServiceTMP.setEtat( receivedData.get("etat").toString() ); }

        // When "createur" is present, the creator is either built from its id and name or set to
        // null; when the key is absent, createur stays null from construction.
        if (receivedData.has("createur")) {
            if( receivedData.get("createur").toString() != "null" ){
                ModeleUserAdmin user = new ModeleUserAdmin();
                // getJSONObject and getString throw JSONException if createur is not an object or
                // has no id or name, which ends the whole conversion.
                user.setId(receivedData.getJSONObject("createur").getString("id"));
                user.setName(receivedData.getJSONObject("createur").getString("name"));
                typeServiceTMP.setCreateur( user );
            }else{
                typeServiceTMP.setCreateur( null );
            }
        }

        return typeServiceTMP;
    }
}
