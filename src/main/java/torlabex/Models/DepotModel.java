/*
 * Holds a storage depot's descriptive fields, plus the quantities used when an order takes stock
 * from it. toJson sends only designation, city, address and detail. fromJson reads any subset of
 * those back, and accepts the id under either "id" or "depot_id".
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class DepotModel {

    private String id;
    private String detail;
    private String ville;
    private String designation;
    private String adresse;

    private ModeleUserAdmin Createur;
    private String QuantiteParExemplaire;
    /**
     * Quantity chosen from this depot for one item; CommandeClientModel.toJsonCommandeWeb sends it
     * as that depot's "quantite".
     */
    private String QuantiteSelect;

    public String getQuantiteSelect() {
        return QuantiteSelect;
    }

    public void setQuantiteSelect(String QuantiteSelect) {
        this.QuantiteSelect = QuantiteSelect;
    }

    public String getQuantiteParExemplaire() {
        return QuantiteParExemplaire;
    }

    public void setQuantiteParExemplaire(String QuantiteParExemplaire) {
        this.QuantiteParExemplaire = QuantiteParExemplaire;
    }

    public ModeleUserAdmin getCreateur() {
        return Createur;
    }

    public void setCreateur(ModeleUserAdmin Createur) {
        this.Createur = Createur;
    }

    public DepotModel(String id, String detail, String ville, String designation, String adresse) {
        this.id = id;
        this.detail = detail;
        this.ville = ville;
        this.designation = designation;
        this.adresse = adresse;
    }

    public DepotModel() {
    }

    /**
     * Leaves out the id, the creator and both quantities; only the four descriptive fields are
     * sent.
     */
    public static JSONObject toJson(DepotModel depotTMP) throws JSONException {
        JSONObject Myjson = new JSONObject();

        Myjson.put("designation", depotTMP.getDesignation());
        Myjson.put("ville", depotTMP.getVille());
        Myjson.put("adresse", depotTMP.getAdresse());
        Myjson.put("detail", depotTMP.getDetail());
        System.out.println("Myjson depot :" + Myjson);
        return Myjson;
    }

    /**
     * CommandeClientModel.fromJsonListCommande passes each item's "depot" object here. Every key
     * is optional, and missing ones leave their fields null.
     */
    public static DepotModel fromJson(JSONObject receivedData) throws JSONException {

        DepotModel depotTMP = new DepotModel();

        // When both keys are present "id" wins; "depot_id" is read only when "id" is absent.
        if (receivedData.has("id") == true) {
            depotTMP.setId(receivedData.get("id").toString());
        } else if (receivedData.has("depot_id") == true) {
            depotTMP.setId(receivedData.get("depot_id").toString());
        }
        if (receivedData.has("designation") == true) {
            depotTMP.setDesignation(receivedData.get("designation").toString());
        }
        if (receivedData.has("ville") == true) {
            depotTMP.setVille(receivedData.get("ville").toString());
        }
        if (receivedData.has("adresse") == true) {
            depotTMP.setAdresse(receivedData.get("adresse").toString());
        }
        if (receivedData.has("detail") == true) {
            depotTMP.setDetail(receivedData.get("detail").toString());
        }

        // As in the order parser, only the creator's id and name are copied into a new
        // ModeleUserAdmin.
        if (receivedData.has("createur") == true) {
            if (receivedData.get("createur").toString() != "null") {
                ModeleUserAdmin user = new ModeleUserAdmin();
                user.setId(receivedData.getJSONObject("createur").getString("id"));
                user.setName(receivedData.getJSONObject("createur").getString("name"));
                depotTMP.setCreateur(user);

            } else {
                depotTMP.setCreateur(null);
            }
        }

        return depotTMP;
    }

    public String getId() {
        return id;
    }

    public void setId(String Id) {
        this.id = Id;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String Detail) {
        this.detail = Detail;
    }

    public String getVille() {
        return ville;
    }

    public void setVille(String Wilaya) {
        this.ville = Wilaya;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String Designation) {
        this.designation = Designation;
    }

    public String getAdresse() {
        return adresse;
    }

    public void setAdresse(String Adresse) {
        this.adresse = Adresse;
    }
}
