/*
 * Client model: adds tax article, credit amounts, review count, walk-in flag and category to the
 * fields shared through ModeleTiers, converting both ways with the server's JSON. toJson sends
 * only tax article, initial credit, credit threshold and the category id on top of the shared
 * fields; credit total, review count and walk-in flag are read in fromJson but never sent.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class ModeleClient extends ModeleTiers {

    /**
     * Amounts and counts are kept as strings, as they are shown.
     */
    private String articleImposition, creditInitial, creditTotal, seuilCredit, nbr_avis;
    private boolean IsPassager;
    private SimpleModel categorie;

    public ModeleClient() {
    }

    public ModeleClient(String nom, String phone, String rc, String nif, String nis, String adresse, String fax, String email, String details) {
        super(nom, phone, rc, nif, nis, adresse, fax, email, details);
    }

    public static JSONObject toJson(ModeleClient data) throws JSONException {
        JSONObject Myjson = ModeleTiers.toJson(data);
        Myjson.put("article_imposition", data.getArticleImposition());
        Myjson.put("credit_initial", data.getCreditInitial());
        Myjson.put("seuil_credit", data.getSeuilCredit());
        // categorie_id is sent only when a category is set, so a client without one sends no such
        // key.
        if (data.getCategorie() != null) {
            Myjson.put("categorie_id", data.getCategorie().getId());
        }
        return Myjson;
    }

    // lit aussi les fournisseurs (mêmes champs)
    public static ModeleClient fromJson(JSONObject receivedData) throws JSONException {
        // The shared fields are filled by ModeleTiers.fromJson on a new ModeleClient before the
        // client-only fields are read.
        ModeleClient client = ModeleTiers.fromJson(new ModeleClient(), receivedData);
        client.setArticleImposition(texte(receivedData, "article_imposition"));
        client.setCreditInitial(texte(receivedData, "credit_initial"));
        client.setSeuilCredit(texte(receivedData, "seuil_credit"));
        // A missing credit_total or nbr_avis becomes "0"; a present value of any JSON type becomes
        // its toString, so 1500.5 gives "1500.5".
        client.setCreditTotal(receivedData.has("credit_total") ? receivedData.get("credit_total").toString() : "0");
        client.setNbr_avis(receivedData.has("nbr_avis") ? receivedData.get("nbr_avis").toString() : "0");
        // A missing is_passager makes the client a regular one.
        client.setIsPassager(receivedData.optBoolean("is_passager", false));
        // The category is set only when "categorie" is a JSON object; when it is missing or null
        // it stays null.
        if (receivedData.optJSONObject("categorie") != null) {
            client.setCategorie(SimpleModel.fromJson(receivedData.getJSONObject("categorie")));
        }
        return client;
    }

    public String getArticleImposition() {
        return articleImposition;
    }

    public void setArticleImposition(String articleImposition) {
        this.articleImposition = articleImposition;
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
}
