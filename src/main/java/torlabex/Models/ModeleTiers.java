/*
 * Holds the fields that clients and suppliers share and converts them to and from JSON objects.
 * Subclasses call the protected toJson to start their own object and call fromJson with a new
 * instance of themselves, then handle their extra keys. texte turns any absent or null key into an
 * empty string. The id and the creator are read by fromJson, but toJson never writes them.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

// ce que clients et fournisseurs ont en commun : identité, coordonnées, créateur (mêmes clés JSON)
public abstract class ModeleTiers {

    /**
     * Field names do not always match the JSON keys: phone maps to "telephone" and compteBencaire
     * to "compte_bancaire".
     */
    private String id, nom, phone, rc, nif, nis, adresse, fax, email, details, compteBencaire;
    private ModeleUserAdmin createur;

    protected ModeleTiers() {
    }

    protected ModeleTiers(String nom, String phone, String rc, String nif, String nis, String adresse, String fax, String email, String details) {
        this.nom = nom;
        this.phone = phone;
        this.rc = rc;
        this.nif = nif;
        this.nis = nis;
        this.adresse = adresse;
        this.fax = fax;
        this.email = email;
        this.details = details;
    }

    /**
     * With org.json, putting a null value removes the key, so a field left null is omitted from
     * the object rather than sent as null.
     */
    protected static JSONObject toJson(ModeleTiers data) throws JSONException {
        JSONObject Myjson = new JSONObject();
        Myjson.put("nom", data.getNom());
        Myjson.put("telephone", data.getPhone());
        Myjson.put("rc", data.getRc());
        Myjson.put("nif", data.getNif());
        Myjson.put("nis", data.getNis());
        Myjson.put("adresse", data.getAdresse());
        Myjson.put("fax", data.getFax());
        Myjson.put("email", data.getEmail());
        Myjson.put("details", data.getDetails());
        Myjson.put("compte_bancaire", data.getCompteBencaire());
        return Myjson;
    }

    /**
     * The type parameter lets a subclass get its own type back without a cast; the instance passed
     * in is filled in place and returned.
     */
    protected static <T extends ModeleTiers> T fromJson(T tiers, JSONObject receivedData) throws JSONException {
        tiers.setId(texte(receivedData, "id"));
        tiers.setNom(texte(receivedData, "nom"));
        tiers.setPhone(texte(receivedData, "telephone"));
        tiers.setRc(texte(receivedData, "rc"));
        tiers.setNif(texte(receivedData, "nif"));
        tiers.setNis(texte(receivedData, "nis"));
        tiers.setAdresse(texte(receivedData, "adresse"));
        tiers.setFax(texte(receivedData, "fax"));
        tiers.setEmail(texte(receivedData, "email"));
        tiers.setDetails(texte(receivedData, "details"));
        tiers.setCompteBencaire(texte(receivedData, "compte_bancaire"));
        // optJSONObject gives null when "createur" is absent, null or not an object, so only an
        // object creator is read; inside it, a missing "id" or "name" makes get throw
        // JSONException.
        if (receivedData.optJSONObject("createur") != null) {
            ModeleUserAdmin user = new ModeleUserAdmin();
            user.setId(receivedData.getJSONObject("createur").get("id").toString());
            user.setName(receivedData.getJSONObject("createur").get("name").toString());
            tiers.setCreateur(user);
        }
        return tiers;
    }

    /**
     * Package-private so that subclasses in this package read their extra keys the same way. A
     * number such as 12 comes back as "12" through toString, and a key holding JSON null gives ""
     * rather than "null".
     */
    static String texte(JSONObject receivedData, String cle) throws JSONException {
        return receivedData.has(cle) && !receivedData.isNull(cle) ? receivedData.get(cle).toString() : "";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRc() {
        return rc;
    }

    public void setRc(String rc) {
        this.rc = rc;
    }

    public String getNif() {
        return nif;
    }

    public void setNif(String nif) {
        this.nif = nif;
    }

    public String getNis() {
        return nis;
    }

    public void setNis(String nis) {
        this.nis = nis;
    }

    public String getAdresse() {
        return adresse;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getCompteBencaire() {
        return compteBencaire;
    }

    public void setCompteBencaire(String compteBencaire) {
        this.compteBencaire = compteBencaire;
    }

    public ModeleUserAdmin getCreateur() {
        return createur;
    }

    public void setCreateur(ModeleUserAdmin createur) {
        this.createur = createur;
    }
}
