/*
 * Carries one delivery record between the JSON layer and the rest of the program. fromJson turns a
 * received object into a model: it hands the city to VilleLivraisonModel, hands the linked order
 * to CommandeClientModel and builds the creator inline. toJson goes the other way but sends only
 * the detail, city, address and delivery date. All values, ids and dates included, are kept as
 * strings.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class LivraisonModel {

    private String id;
    private String detail;
    private String etat;
    private String dateLivraison;
    private VilleLivraisonModel ville;
    private CommandeClientModel commandeClient;
    private String createdAt;
    private String adresse;
    private ModeleUserAdmin Createur;

    public ModeleUserAdmin getCreateur() {
        return Createur;
    }

    public void setCreateur(ModeleUserAdmin Createur) {
        this.Createur = Createur;
    }

    /**
     * The details argument is stored in the detail field; Createur and commandeClient stay null
     * here.
     */
    public LivraisonModel(String id, String details, VilleLivraisonModel ville, String adresse, String etat, String dateLivraison, String createdAt) {
        this.id = id;
        this.detail = details;
        this.ville = ville;
        this.adresse = adresse;
        this.etat = etat;
        this.dateLivraison = dateLivraison;
        this.createdAt = createdAt;
    }

    public LivraisonModel() {

    }

    /**
     * The keys written here differ from those fromJson reads (detail vs details, dateLivraison vs
     * date_livraison), and created_at is not sent, so this output cannot be passed back to
     * fromJson.
     */
    public static JSONObject toJson(LivraisonModel livraisonTMP) throws JSONException {

        JSONObject Myjson = new JSONObject();

        Myjson.put("detail", livraisonTMP.getDetail());
        Myjson.put("ville", livraisonTMP.getVille());
        Myjson.put("adresse", livraisonTMP.getAdresse());
        Myjson.put("dateLivraison", livraisonTMP.getDateLivraison());

        return Myjson;
    }

    public static LivraisonModel fromJson(JSONObject receivedData) throws JSONException {

        LivraisonModel livraisonTMP = new LivraisonModel();

        // id, details and etat are optional, and a missing key leaves the field null. Values go
        // through toString, so a numeric id 12 is stored as "12".
        if (receivedData.has("id")) {
            livraisonTMP.setId(receivedData.get("id").toString());
        }

        if (receivedData.has("details")) {
            livraisonTMP.setDetail(receivedData.get("details").toString());
        }

        if (receivedData.has("etat")) {
            livraisonTMP.setEtat(receivedData.get("etat").toString());
        }

        // ville, adresse, date_livraison and created_at are required; get and getJSONObject throw
        // JSONException if any is absent, and then no model is returned.
        livraisonTMP.setVille(VilleLivraisonModel.fromJson(receivedData.getJSONObject("ville")));
        livraisonTMP.setAdresse(receivedData.get("adresse").toString());
        livraisonTMP.setDateLivraison(receivedData.get("date_livraison").toString());
        livraisonTMP.setCreatedAt(receivedData.get("created_at").toString());
        if (receivedData.has("createur")) {
            if (receivedData.get("createur").toString() != "null") {
                // Only id and name are copied into the creator; any other fields of the nested
                // object are ignored.
                ModeleUserAdmin user = new ModeleUserAdmin();

                user.setId(receivedData.getJSONObject("createur").getString("id"));
                user.setName(receivedData.getJSONObject("createur").getString("name"));
                livraisonTMP.setCreateur(user);
            } else {
                livraisonTMP.setCreateur(null);
            }
        }
        // commandes is read as a single object and converted into one CommandeClientModel; without
        // the key the order stays null.
        if (receivedData.has("commandes")) {
            livraisonTMP.setCommandeClient(CommandeClientModel.fromJsonListCommande(receivedData.getJSONObject("commandes")));

        }

        return livraisonTMP;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public VilleLivraisonModel getVille() {
        return ville;
    }

    public void setVille(VilleLivraisonModel ville) {
        this.ville = ville;
    }

    public String getAdresse() {
        return adresse;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public String getEtat() {
        return etat;
    }

    public void setEtat(String etat) {
        this.etat = etat;
    }

    public String getDateLivraison() {
        return dateLivraison;
    }

    public void setDateLivraison(String dateLivraison) {
        this.dateLivraison = dateLivraison;
    }

    public CommandeClientModel getCommandeClient() {
        return commandeClient;
    }

    public void setCommandeClient(CommandeClientModel commandeClient) {
        this.commandeClient = commandeClient;
    }

}
