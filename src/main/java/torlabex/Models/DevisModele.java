/*
 * Holds a document's id, number, totals, tva and timbre values, client, creator, creation date and
 * line items, and maps them to and from the server's JSON. toJson builds an outgoing body from
 * tva, timbre, the client id and the item list, which it splits into stocked and out-of-stock
 * arrays. fromJson reads a received object, filling only the keys present and rebuilding the items
 * from the exemplaires and hors_stock arrays. The totals, taxes and the total in words are never
 * sent by toJson, and every amount is kept as a string.
 */
package torlabex.Models;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevisModele {
    private String id;
    private String totalHT;
    private String totalTTC;
    /**
     * tva and timbre start at "0.0", so toJson sends "0.0" unless something set them, and fromJson
     * keeps "0.0" when the server omits the key.
     */
    private String tva="0.0";
    private String timbre="0.0";
    private String montantTimber;
    private String total_lettre;
    private String taxes;
    private ModeleClient client;
    private String createdAt;
    private ModeleUserAdmin Createur;
    /**
     * Starts as an empty observable list, so a no-argument instance can be serialized with no line
     * items. The constructor and the setter store the caller's list object itself, not a copy.
     */
    ObservableList<ExemplaireModel> listProduits = FXCollections.observableArrayList();
    private String numeroOrder;

    public String getMontantTimber() {
        return montantTimber;
    }

    public void setMontantTimber(String montantTimber) {
        this.montantTimber = montantTimber;
    }

    public String getNumeroOrder() {
        return numeroOrder;
    }

    public void setNumeroOrder(String numeroOrder) {
        this.numeroOrder = numeroOrder;
    }

    /**
     * The list reference is kept as given, so later changes the caller makes to that list show up
     * here and in toJson.
     */
    public DevisModele(String totalHT, String tva, String timbre, ModeleClient client, ObservableList<ExemplaireModel> listeProduits) {
        this.totalHT = totalHT;
        this.tva = tva;
        this.timbre = timbre;
        this.client = client;
        this.listProduits=listeProduits;
    }

    public DevisModele(){
    }

    public String getTaxes() {
        return taxes;
    }

    public void setTaxes(String taxes) {
        this.taxes = taxes;
    }

    public String getTotal_lettre() {
        return total_lettre;
    }

    public void setTotal_lettre(String total_lettre) {
        this.total_lettre = total_lettre;
    }

    public String getId() {

        return id;
    }
    public void setId(String id) {

        this.id = id;
    }
    public String getTotalHT() {
        return totalHT;
    }

    public void setTotalHT(String totalHT) {

        this.totalHT = totalHT;
    }
    public String getTotalTTC() {

        return totalTTC;
    }
    public void setTotalTTC(String totalTTC) {
        this.totalTTC = totalTTC;
    }
    public String getTva() {
        return tva;
    }
    public void setTva(String tva) {
        this.tva = tva;
    }
    public ModeleClient getClient() {
        return client;
    }
    public void setClient(ModeleClient client) {
        this.client = client;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public ModeleUserAdmin getCreateur() {
        return Createur;
    }

    public void setCreateur(ModeleUserAdmin Createur) {
        this.Createur = Createur;
    }

    public String getTimbre() {
        return timbre;
    }

    public void setTimbre(String timbre) {
        this.timbre = timbre;
    }

    public ObservableList<ExemplaireModel> getListProduits() {
        return listProduits;
    }
    public void setListProduits(ObservableList<ExemplaireModel> listProduits) {
        this.listProduits = listProduits;
    }



    /**
     * Reads every value from the argument, not from this instance. The client must be non-null,
     * and each stocked item must have a depot for achat, because their ids are read without
     * checks. For example, two stocked items and one out-of-stock item give "exemplaires" two
     * objects and "hors_stock" one.
     */
    public JSONObject toJson(DevisModele devis) throws JSONException {
        JSONArray jsonarrayExemplairePannier = new JSONArray();
        JSONArray jsonarrayExemplaireHorsStockPannier = new JSONArray();
        for (ExemplaireModel element : devis.getListProduits()) {
            // Each item lands in exactly one array. Out-of-stock items are identified by
            // designation, and stocked ones by exemplaire id plus depot id. Both kinds carry
            // quantity and sale price.
            if (element.isHorsStock()){
                JSONObject params = new JSONObject();
                params.put("designation", element.getDesignation());
                params.put("quantite", element.getQuantiteAvendre());
                params.put("prix", element.getPrixVente());
                jsonarrayExemplaireHorsStockPannier.put(params);
            }
           else{
               JSONObject params = new JSONObject();
               params.put("exemplaire_id", element.getId());
               params.put("quantite", element.getQuantiteAvendre());
               params.put("prix", element.getPrixVente());
               params.put("depot_id", element.getDepotForAchat().getId());
               jsonarrayExemplairePannier.put(params);
           }
        }
        JSONObject Myjson = new JSONObject();
        // type_destockage is always "ancien", and the timbre value goes out under the key
        // "timber", the same key fromJson reads.
        Myjson.put("type_destockage","ancien");
            Myjson.put("tva", devis.getTva());
            Myjson.put("timber",devis.getTimbre());
            Myjson.put("client_id",devis.getClient().getId());
            Myjson.put("exemplaires",jsonarrayExemplairePannier);
            Myjson.put("hors_stock",jsonarrayExemplaireHorsStockPannier);

            System.out.println("Myjson devis :"+Myjson);
        return  Myjson;
    }
        /**
         * Only id is required, since org.json's get throws JSONException when the key is missing.
         * Any other absent key leaves its field at the default: null, or "0.0" for tva and timbre.
         */
        public static DevisModele fromJson(JSONObject receivedData)  throws JSONException {
        DevisModele devis = new DevisModele();
        devis.setId(receivedData.get("id").toString());
        if (receivedData.has("client")) {
            devis.setClient(ModeleClient.fromJson(receivedData.getJSONObject("client")));
        }
        if (receivedData.has("montantTVA")) {
            devis.setTaxes(receivedData.get("montantTVA").toString());
        }
        if (receivedData.has("totalTTC_lettres")) {
            devis.setTotal_lettre(receivedData.get("totalTTC_lettres").toString());
        }
        if (receivedData.has("totalHT")) {
            devis.setTotalHT(receivedData.get("totalHT").toString());
        }
        if (receivedData.has("totalTTC")) {
            devis.setTotalTTC(receivedData.get("totalTTC").toString());
        }
        if (receivedData.has("numero")) {
            devis.setNumeroOrder(receivedData.get("numero").toString());
        }
        if (receivedData.has("tva")) {
            devis.setTva(receivedData.get("tva").toString());
        }
        if (receivedData.has("timber")&&receivedData.get("timber").toString()!="null") {
            devis.setTimbre(receivedData.get("timber").toString());
        }
        if (receivedData.has("montantTimber")) {
            devis.setMontantTimber(receivedData.get("montantTimber").toString());
        }
        if (receivedData.has("created_at")) {
            devis.setCreatedAt(receivedData.get("created_at").toString());
        }

        // A createur holding JSON null clears the creator. Otherwise that object must contain id
        // and name. If the key is absent, the creator stays null.
        if (receivedData.has("createur")) {

            if (receivedData.get("createur").toString()!="null"){
                ModeleUserAdmin user = new ModeleUserAdmin();
                user.setId(receivedData.getJSONObject("createur").getString("id"));
                user.setName(receivedData.getJSONObject("createur").getString("name"));
                devis.setCreateur(user);
            }else {
                devis.setCreateur(null);
            }

        }
        // Stocked lines are added before out-of-stock lines, so two exemplaires entries and one
        // hors_stock entry give [stocked, stocked, out-of-stock]. With neither key present, the
        // document gets an empty list.
        ObservableList<ExemplaireModel> exemplairesListTMP = FXCollections.observableArrayList();
        if (receivedData.has("exemplaires")) {
            JSONArray element = receivedData.getJSONArray("exemplaires");
            for (int i=0 ;i< element.length();i++){
                // Each entry needs exemplaire_details and depot objects plus prix and quantite.
                // The entry's own price and quantity replace what ExemplaireModel.fromJson
                // produced, and the line total is then recomputed from them.
                ExemplaireModel exemplaireTMP = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                exemplaireTMP.setPrixVente(element.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(),exemplaireTMP.getPrixVente());
                exemplairesListTMP.add(exemplaireTMP);
            }
        }
        if (receivedData.has("hors_stock")) {
            System.out.println("has exemp hors stock ");
            JSONArray element = receivedData.getJSONArray("hors_stock");
            for (int i=0 ;i< element.length();i++){
                // Out-of-stock lines have no details or depot, so they are built from an empty
                // ExemplaireModel using only id, designation, prix and quantite.
                ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setId(element.getJSONObject(i).get("id").toString());
                exemplaireTMP.setDesignation(element.getJSONObject(i).get("designation").toString());
                exemplaireTMP.setPrixVente(element.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(),exemplaireTMP.getPrixVente());
                exemplairesListTMP.add(exemplaireTMP);
            }
        }
        devis.setListProduits(exemplairesListTMP);

        return  devis;
    }
}
