package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class ModeleClient {

    private String id, nom, phone, rc, nif, nis, adresse, fax, email, details;
    private String articleImposition, compteBencaire, creditInitial, creditTotal, seuilCredit, nbr_avis;
    private boolean IsPassager;
    private SimpleModel categorie;
    private ModeleUserAdmin createur;

    public ModeleClient() {
    }

    public ModeleClient(String nom, String phone, String rc, String nif, String nis, String adresse, String fax, String email, String details) {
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

    public static JSONObject toJson(ModeleClient data) throws JSONException {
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
        Myjson.put("article_imposition", data.getArticleImposition());
        Myjson.put("compte_bancaire", data.getCompteBencaire());
        Myjson.put("credit_initial", data.getCreditInitial());
        Myjson.put("seuil_credit", data.getSeuilCredit());
        if (data.getCategorie() != null) {
            Myjson.put("categorie_id", data.getCategorie().getId());
        }
        return Myjson;
    }

    // lit aussi les fournisseurs (mêmes champs)
    public static ModeleClient fromJson(JSONObject receivedData) throws JSONException {
        ModeleClient client = new ModeleClient();
        client.setId(texte(receivedData, "id"));
        client.setNom(texte(receivedData, "nom"));
        client.setPhone(texte(receivedData, "telephone"));
        client.setRc(texte(receivedData, "rc"));
        client.setNif(texte(receivedData, "nif"));
        client.setNis(texte(receivedData, "nis"));
        client.setAdresse(texte(receivedData, "adresse"));
        client.setFax(texte(receivedData, "fax"));
        client.setEmail(texte(receivedData, "email"));
        client.setDetails(texte(receivedData, "details"));
        client.setArticleImposition(texte(receivedData, "article_imposition"));
        client.setCompteBencaire(texte(receivedData, "compte_bancaire"));
        client.setCreditInitial(texte(receivedData, "credit_initial"));
        client.setSeuilCredit(texte(receivedData, "seuil_credit"));
        client.setCreditTotal(receivedData.has("credit_total") ? receivedData.get("credit_total").toString() : "0");
        client.setNbr_avis(receivedData.has("nbr_avis") ? receivedData.get("nbr_avis").toString() : "0");
        client.setIsPassager(receivedData.optBoolean("is_passager", false));
        if (receivedData.optJSONObject("categorie") != null) {
            client.setCategorie(SimpleModel.fromJson(receivedData.getJSONObject("categorie")));
        }
        if (receivedData.optJSONObject("createur") != null) {
            ModeleUserAdmin user = new ModeleUserAdmin();
            user.setId(receivedData.getJSONObject("createur").get("id").toString());
            user.setName(receivedData.getJSONObject("createur").get("name").toString());
            client.setCreateur(user);
        }
        return client;
    }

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

    public String getArticleImposition() {
        return articleImposition;
    }

    public void setArticleImposition(String articleImposition) {
        this.articleImposition = articleImposition;
    }

    public String getCompteBencaire() {
        return compteBencaire;
    }

    public void setCompteBencaire(String compteBencaire) {
        this.compteBencaire = compteBencaire;
    }

    public String getCreditInitial() {
        return creditInitial;
    }

    public void setCreditInitial(String creditInitial) {
        this.creditInitial = creditInitial;
    }

    public String getCreditTotal() {
        return creditTotal;
    }

    public void setCreditTotal(String creditTotal) {
        this.creditTotal = creditTotal;
    }

    public String getSeuilCredit() {
        return seuilCredit;
    }

    public void setSeuilCredit(String seuilCredit) {
        this.seuilCredit = seuilCredit;
    }

    public String getNbr_avis() {
        return nbr_avis;
    }

    public void setNbr_avis(String nbr_avis) {
        this.nbr_avis = nbr_avis;
    }

    public boolean isIsPassager() {
        return IsPassager;
    }

    public void setIsPassager(boolean IsPassager) {
        this.IsPassager = IsPassager;
    }

    public SimpleModel getCategorie() {
        return categorie;
    }

    public void setCategorie(SimpleModel categorie) {
        this.categorie = categorie;
    }

    public ModeleUserAdmin getCreateur() {
        return createur;
    }

    public void setCreateur(ModeleUserAdmin createur) {
        this.createur = createur;
    }
}
