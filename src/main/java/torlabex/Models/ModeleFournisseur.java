package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class ModeleFournisseur {

    private String id, nom, phone, rc, nif, nis, adresse, fax, email, details;
    private String compteBencaire, solde_initial;
    private ModeleUserAdmin createur;

    public ModeleFournisseur() {
    }

    public ModeleFournisseur(String nom, String phone, String rc, String nif, String nis, String adresse, String fax, String email, String details) {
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

    public static JSONObject toJson(ModeleFournisseur data) throws JSONException {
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
        Myjson.put("solde_initial", data.getSolde_initial());
        return Myjson;
    }

    public static ModeleFournisseur fromJson(JSONObject receivedData) throws JSONException {
        ModeleFournisseur fournisseur = new ModeleFournisseur();
        fournisseur.setId(ModeleClient.texte(receivedData, "id"));
        fournisseur.setNom(ModeleClient.texte(receivedData, "nom"));
        fournisseur.setPhone(ModeleClient.texte(receivedData, "telephone"));
        fournisseur.setRc(ModeleClient.texte(receivedData, "rc"));
        fournisseur.setNif(ModeleClient.texte(receivedData, "nif"));
        fournisseur.setNis(ModeleClient.texte(receivedData, "nis"));
        fournisseur.setAdresse(ModeleClient.texte(receivedData, "adresse"));
        fournisseur.setFax(ModeleClient.texte(receivedData, "fax"));
        fournisseur.setEmail(ModeleClient.texte(receivedData, "email"));
        fournisseur.setDetails(ModeleClient.texte(receivedData, "details"));
        fournisseur.setCompteBencaire(ModeleClient.texte(receivedData, "compte_bancaire"));
        fournisseur.setSolde_initial(ModeleClient.texte(receivedData, "solde_initial"));
        if (receivedData.optJSONObject("createur") != null) {
            ModeleUserAdmin user = new ModeleUserAdmin();
            user.setId(receivedData.getJSONObject("createur").get("id").toString());
            user.setName(receivedData.getJSONObject("createur").get("name").toString());
            fournisseur.setCreateur(user);
        }
        return fournisseur;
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

    public String getSolde_initial() {
        return solde_initial;
    }

    public void setSolde_initial(String solde_initial) {
        this.solde_initial = solde_initial;
    }

    public ModeleUserAdmin getCreateur() {
        return createur;
    }

    public void setCreateur(ModeleUserAdmin createur) {
        this.createur = createur;
    }
}
