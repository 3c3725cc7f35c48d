/*
 * Represents one sale and converts it to and from org.json objects, keeping amounts as text along
 * with a JavaFX selection flag, the client, the payment, the creator and the line items. The
 * static readers (fromJson, fromJsonCreditInitial, fromJsonGraphe) build a fresh instance and fill
 * only the keys present in the received object. The writers (toJsonAuComptoir, toJsonParFacilite,
 * toJsonRetourVente) read an instance's amounts and product list to build outgoing payloads, while
 * toJsonParCommande needs only ids. versementsTotal is derived as totalTTC minus restantTotal, and
 * the readers compute it only after both are set.
 */
package torlabex.Models;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable bean built field by field. Most fields start null, but tva, timbre, taxes and remise
 * start as "0.0", and versementsTotal starts at 0.
 */
public class VenteModel {

    /**
     * Filled from the "type" key, or fixed to "credit_initial" by fromJsonCreditInitial;
     * toJsonRetourVente sends it back as "type_vente".
     */
    private String Type;

    private String id;

    private String numeroOrder;

    private boolean avecLivrison;

    private String codeBarre;

    /**
     * Read from the "codeBarreAttribut" key, while codeBarre comes from "codeBarre".
     */
    private String codeBarreValue;
    /**
     * Read from "montantTotalRetourne" and sent as "montant" in the return payload.
     */
    private String montantRetourne;
    private String montantRemise;
    /**
     * Only fromJsonGraphe fills mois and nombreVente, so sale objects from the other readers leave
     * both null.
     */
    private String mois;
    private String nombreVente;

    /**
     * Held as a final JavaFX property so that bindings made through selectedProperty stay
     * attached; setSelected changes the value inside the same property object rather than
     * replacing it.
     */
    private final BooleanProperty selected = new SimpleBooleanProperty(false);

    
    public boolean isSelected() {
        return selected.get();
    }

    
    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    
    public BooleanProperty selectedProperty() {
        return selected;
    }

    public String getNombreVente() {
        return nombreVente;
    }

    public void setNombreVente(String nombreVente) {
        this.nombreVente = nombreVente;
    }

    public String getMois() {
        return mois;
    }

    public void setMois(String mois) {
        this.mois = mois;
    }

    public String getMontantRemise() {
        return montantRemise;
    }

    public void setMontantRemise(String montantRemise) {
        this.montantRemise = montantRemise;
    }

    public String getMontantRetourne() {
        return montantRetourne;
    }

    public void setMontantRetourne(String montantRetourne) {
        this.montantRetourne = montantRetourne;
    }

    public String getCodeBarre() {
        return codeBarre;
    }

    public void setCodeBarre(String codeBarre) {
        this.codeBarre = codeBarre;
    }

    public String getCodeBarreValue() {
        return codeBarreValue;
    }

    public void setCodeBarreValue(String codeBarreValue) {
        this.codeBarreValue = codeBarreValue;
    }

    public boolean isAvecLivrison() {
        return avecLivrison;
    }

    public void setAvecLivrison(boolean avecLivrison) {
        this.avecLivrison = avecLivrison;
    }

    /**
     * Derived value rather than received data: it stays 0 unless a reader has both a TTC total and
     * a remaining amount.
     */
    private double versementsTotal=0;
     
    private VersementModel versement;
    /**
     * The "0.0" defaults mean a payload built from a sale whose rates were never set still carries
     * numeric text. The writers also turn an explicit null into "0".
     */
    private String tva= "0.0";
    private String timbre= "0.0";
    private String taxes= "0.0";
    private String remise= "0.0";
    private String Details;
    private ModeleClient client;
    private String createdAt;
    private ModeleUserAdmin Createur;

    private String total_lettre;

    public String getTotal_lettre() {
        return total_lettre;
    }

    public void setTotal_lettre(String total_lettre) {
        this.total_lettre = total_lettre;
    }

    public ModeleUserAdmin getCreateur() {
        return Createur;
    }

    public void setCreateur(ModeleUserAdmin createur) {
        Createur = createur;
    }

    private String montantTimber;

    public String getMontantTimber() {
        return montantTimber;
    }

    public void setMontantTimber(String montantTimber) {
        this.montantTimber = montantTimber;
    }

    private String totalVerse;

    public String getTotalVerse() {
        return totalVerse;
    }

    public void setTotalVerse(String totalVerse) {
        this.totalVerse = totalVerse;
    }

    /**
     * Starts as an empty list. The constructor and setListProduits store the passed reference
     * itself, so changes the caller makes to that list show up here.
     */
    ObservableList<ExemplaireModel> listProduits =FXCollections.observableArrayList();

    /**
     * Sets only the amounts, client, payment and items needed by the outgoing writers; every other
     * field keeps its default.
     */
    public  VenteModel(String totalHT , String tva ,String timbre, ModeleClient client  ,String remise,VersementModel versement,ObservableList<ExemplaireModel> listeProduits){
        this.totalHT=totalHT;
        this.tva=tva;
        this.timbre=timbre;
        this.client=client;
        this.remise=remise;
        this.versement=versement;
        this.listProduits=listeProduits;
    }
    public VenteModel(){}

    /**
     * Reads everything from venteTMP, not from this. Items flagged hors stock carry only
     * designation, quantity and price. Stocked items carry the exemplaire id and depot id instead
     * of a designation, so each stocked item needs a depot, and the sale needs a client.
     */
    public JSONObject toJsonAuComptoir(VenteModel venteTMP)throws JSONException{

        JSONArray jsonarrayExemplairePannier= new JSONArray() ;
        JSONArray jsonarrayExemplaireHorsStockPannier= new JSONArray() ;

       for (ExemplaireModel element : venteTMP.getListProduits()) {

         // The hors-stock flag decides which of the two arrays an item lands in; the arrays go out
         // under "hors_stock" and "exemplaires".
         if (element.isHorsStock()){
             JSONObject params = new JSONObject();
             params.put("designation",element.getDesignation());
             params.put("quantite",element.getQuantiteAvendre());
             params.put("prix",element.getPrixVente());
             jsonarrayExemplaireHorsStockPannier.put(params);
         }
         else{
             JSONObject params = new JSONObject();
             params.put("exemplaire_id",element.getId());
             params.put("quantite",element.getQuantiteAvendre());
             params.put("prix",element.getPrixVente());
             params.put("depot_id",element.getDepotForAchat().getId());
             jsonarrayExemplairePannier.put(params);
         }

        }

        JSONObject Myjson = new JSONObject();

        Myjson.put("type_destockage", "ancien");
        // Comma decimals are rewritten with a dot, for example "12,5" becomes "12.5"; a null rate
        // is sent as "0".
        Myjson.put("tva",venteTMP.getTva()!=null ? venteTMP.getTva().replace(",", ".") : "0");
        Myjson.put("timber",venteTMP.getTimbre()!=null ? venteTMP.getTimbre().replace(",", ".") : "0");
        Myjson.put("remise",venteTMP.getRemise()!=null ? venteTMP.getRemise().replace(",", ".") : "0");
        Myjson.put("client_id", venteTMP.getClient().getId());

        // When no payment is attached, the "versement" key is left out rather than sent empty.
        if (venteTMP.getVersement() != null) {
            Myjson.put("versement", VersementModel.toJson(venteTMP.getVersement()));
        }
        
        Myjson.put("exemplaires", jsonarrayExemplairePannier);
        Myjson.put("hors_stock", jsonarrayExemplaireHorsStockPannier);

        // Echoes the full payload to standard output before returning it.
        System.out.println("Myjson :"+Myjson);

        return Myjson;

    }
    /**
     * Builds the payload for payment in instalments. Every item is treated as stocked and carries
     * its "augmentation" percentage. Items are not split by the hors-stock flag, and no
     * "hors_stock" array is built.
     */
    public JSONObject toJsonParFacilite(VenteModel venteTMP, ObservableList<String> listDates)throws JSONException{

        JSONArray jsonarrayExemplairePannier= new JSONArray() ;

       for (ExemplaireModel element : venteTMP.getListProduits()) {

            JSONObject params = new JSONObject();
             params.put("exemplaire_id",element.getId());
             params.put("quantite",element.getQuantiteAvendre());
             params.put("prix",element.getPrixVente());
             params.put("depot_id",element.getDepotForAchat().getId());
             params.put("augmentation",element.getPourcentageParFacilite());
             jsonarrayExemplairePannier.put(params);
        }

        JSONObject Myjson = new JSONObject();

        Myjson.put("type_destockage", "ancien");
        Myjson.put("tva",venteTMP.getTva()!=null ? venteTMP.getTva().replace(",", ".") : "0");
        Myjson.put("timber",venteTMP.getTimbre()!=null ? venteTMP.getTimbre().replace(",", ".") : "0");
        Myjson.put("remise",venteTMP.getRemise()!=null ? venteTMP.getRemise().replace(",", ".") : "0");
        Myjson.put("client_id", venteTMP.getClient().getId());

        if (venteTMP.getVersement() != null) {
            Myjson.put("versement", VersementModel.toJson(venteTMP.getVersement()));
        }
        
        // The list of date strings is put as a Collection, which org.json stores as a JSON array.
        Myjson.put("dates", listDates);
        Myjson.put("exemplaires", jsonarrayExemplairePannier);

        return Myjson;

    }

    /**
     * Static and independent of any instance: the payload holds only the destocking type, the
     * discount and the order id.
     */
    public static JSONObject toJsonParCommande(String commandeID ,String remise,String versement)throws JSONException{

        JSONObject Myjson = new JSONObject();
        Myjson.put("type_destockage", "ancien");
        Myjson.put("remise",remise);
        Myjson.put("commande_id",commandeID);
        System.out.println("json vente par commande :"+Myjson);
        return Myjson;

    }

    /**
     * Each key is copied only when has() finds it. Most values go through get().toString(), so
     * numbers arrive as text, and a JSON null arrives as the text "null".
     */
    public static VenteModel fromJson(JSONObject receivedData) throws JSONException {
        VenteModel venteTMP = new VenteModel();

        if (receivedData.has("id"))
            venteTMP.setId(receivedData.get("id").toString());

        if (receivedData.has("codeBarre"))
            venteTMP.setCodeBarre(receivedData.get("codeBarre").toString());

        if (receivedData.has("codeBarreAttribut"))
            venteTMP.setCodeBarreValue(receivedData.get("codeBarreAttribut").toString());

        if (receivedData.has("client"))
            venteTMP.setClient(ModeleClient.fromJson(receivedData.getJSONObject("client")));

        if (receivedData.has("totalTTC_lettres"))
            venteTMP.setTotal_lettre(receivedData.get("totalTTC_lettres").toString());
        

        if (receivedData.has("totalHT"))
            venteTMP.setTotalHT(receivedData.get("totalHT").toString());

        if (receivedData.has("totalTTC"))
            venteTMP.setTotalTTC(receivedData.get("totalTTC").toString());

        // "restant" takes priority; "montantRestant" is read only when "restant" is absent.
        if (receivedData.has("restant")){
            venteTMP.setRestantTotal(receivedData.get("restant").toString());
        }else  if (receivedData.has("montantRestant")){
            venteTMP.setRestantTotal(receivedData.get("montantRestant").toString());
        }

        if (receivedData.has("montantRemise"))
            venteTMP.setMontantRemise(receivedData.get("montantRemise").toString());


        // Runs after both totals may have been set. For example, totalTTC "1500" and restant "300"
        // give a versementsTotal of 1200.0. Text that Double.parseDouble cannot read, such as
        // "null" or "12,5", throws NumberFormatException out of this method.
        if(venteTMP.getTotalTTC() !=null && venteTMP.getRestantTotal()!=null){
            venteTMP.setVersementsTotal(venteTMP.getTotalTTC(),venteTMP.getRestantTotal());
        }
        
       

        // totalVerse is stored as received text and is kept separately from the versementsTotal
        // computed above.
        if (receivedData.has("totalVerse") && receivedData.get("totalVerse").toString()!="null")
            venteTMP.setTotalVerse(receivedData.get("totalVerse").toString());
        System.out.println("-------------------------------------VersementTotal");
        System.out.println(venteTMP.getVersementsTotal());


        // The TVA amount goes into taxes, while the "tva" key below fills the rate field tva.
        if (receivedData.has("montantTVA"))
            venteTMP.setTaxes(receivedData.get("montantTVA").toString());

            if (receivedData.has("type"))
            venteTMP.setType(receivedData.get("type").toString());
        

        if (receivedData.has("tva"))
            venteTMP.setTva(receivedData.get("tva").toString());

        if (receivedData.has("timber") && receivedData.get("timber").toString()!="null")
            venteTMP.setTimbre(receivedData.get("timber").toString());

        if (receivedData.has("remise") && receivedData.get("remise").toString()!="null")
            venteTMP.setRemise(receivedData.get("remise").toString());

        if (receivedData.has("numero"))
            venteTMP.setNumeroOrder(receivedData.get("numero").toString());

        // Uses getBoolean, which accepts a JSON boolean or the text "true" or "false" and
        // otherwise throws JSONException.
        if (receivedData.has("avecLivraison"))
            venteTMP.setAvecLivrison(receivedData.getBoolean("avecLivraison"));

        
        if (receivedData.has("created_at"))
            venteTMP.setCreatedAt(receivedData.get("created_at").toString());

        
            // The creator is rebuilt with only its id and name, both read with getString.
            if (receivedData.has("createur")){
                if(receivedData.get("createur").toString()!="null"){
                    ModeleUserAdmin user=new ModeleUserAdmin();
                    user.setId(receivedData.getJSONObject("createur").getString("id"));
                    user.setName(receivedData.getJSONObject("createur").getString("name"));
                    venteTMP.setCreateur(user);

                }else{
                    venteTMP.setCreateur(null);
                }
            }

            if (receivedData.has("montantTimber"))
            venteTMP.setMontantTimber(receivedData.get("montantTimber").toString());
        
         if (receivedData.has("montantTotalRetourne"))
            venteTMP.setMontantRetourne(receivedData.get("montantTotalRetourne").toString());
        


        // One list collects both kinds of lines, stocked items first and then hors-stock items in
        // their array order.
        ObservableList<ExemplaireModel> exemplairesListTMP=FXCollections.observableArrayList();

        if (receivedData.has("exemplaires")){

            JSONArray element = receivedData.getJSONArray("exemplaires");
            for (int i = 0; i < element.length(); i++) {
                // Each stocked entry must contain "exemplaire_details" and "depot" objects. The
                // entry's own price and quantity then override the item values, and the line total
                // is computed from them.
                ExemplaireModel exemplaireTMP= ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                exemplaireTMP.setPrixVente(element.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(),exemplaireTMP.getPrixVente());
                exemplairesListTMP.add(exemplaireTMP);
              }
        }

        if (receivedData.has("hors_stock")){

            System.out.println("has exemp hors stock ");
            JSONArray element = receivedData.getJSONArray("hors_stock");
            for (int i = 0; i < element.length(); i++) {
                // Hors-stock lines are built from a blank item with no depot; only id,
                // designation, price, quantity and the line total are set.
                ExemplaireModel exemplaireTMP= new ExemplaireModel();

                exemplaireTMP.setId(element.getJSONObject(i).get("id").toString());
                exemplaireTMP.setDesignation(element.getJSONObject(i).get("designation").toString());
                exemplaireTMP.setPrixVente(element.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(),exemplaireTMP.getPrixVente());

                exemplairesListTMP.add(exemplaireTMP);
              }
        }
   
        // Replaces the default empty list even when neither array was present, which leaves the
        // sale with an empty list.
        venteTMP.setListProduits(exemplairesListTMP);
        return venteTMP;
    }

    public String getId() {
        return id;
    }

    public void setId(String IdAchat) {
        this.id = IdAchat;
    }

    public String getTotalHT() {
        return totalHT;
    }

    public void setTotalHT(String TotalHT) {
        this.totalHT = TotalHT;
    }

    public String getTva() {
        return tva;
    }

    public void setTva(String Tva) {
        this.tva = Tva;
    }

    public String getDetails() {
        return Details;
    }

    public void setDetails(String Details) {
        this.Details = Details;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String Addat) {
        this.createdAt= Addat;
    }

    public ObservableList<ExemplaireModel> getListProduits() {
        return listProduits;
    }

    public void setListProduits(ObservableList<ExemplaireModel> ListeProduits) {
        this.listProduits = ListeProduits;
    }

    private String totalHT;
    private String totalTTC;
    private String restantTotal;

    public String getTotalTTC() {
        return totalTTC;
    }

    public void setTotalTTC(String totalTTC) {
        this.totalTTC = totalTTC;
    }

    public String getRestantTotal() {
        return restantTotal;
    }

    public void setRestantTotal(String restant) {
        this.restantTotal = restant;
    }

      
    public String getRemise()
    {
        return remise;
    }

    public void setRemise(String remise)
    {
        this.remise = remise;
    }

    public ModeleClient getClient() {
        return client;
    }

    public void setClient(ModeleClient client) {
        this.client = client;
    }

    public VersementModel getVersement() {
        return versement;
    }

    public void setVersement(VersementModel versement) {
        this.versement = versement;
    }

    public String getTaxes() {
        return taxes;
    }

    public void setTaxes(String taxes) {
        this.taxes = taxes;
    }

    

    public String getTimbre() {
        return timbre;
    }

    public void setTimbre(String timbre) {
        this.timbre = timbre;
    }


    public String getNumeroOrder()
    {
        return numeroOrder;
    }

    public void setNumeroOrder(String numeroOrder)
    {
        this.numeroOrder = numeroOrder;
    }

    public void setType(String Type) {
        this.Type= Type;
    }

    public String getType() {
        return Type;
    }


    public double getVersementsTotal() {
        return versementsTotal;
    }

    /**
     * Takes the two amounts as text and stores their difference. For example, "1000" and "250.5"
     * give 749.5. Non-numeric text throws NumberFormatException and leaves the previous total
     * unchanged.
     */
    public void setVersementsTotal(String totalTTC ,String rest) {
        this.versementsTotal =  Double.parseDouble(totalTTC)-Double.parseDouble(rest)  ;
    }






    /**
     * Every item in the list is sent with its id and returned quantity, next to the sale id, the
     * returned amount and the sale type.
     */
    public static JSONObject toJsonRetourVente(VenteModel venteTMP)throws JSONException{
        JSONArray jsonarrayExemplairePannierRetourne= new JSONArray() ;
       for (ExemplaireModel element : venteTMP.getListProduits()) {
            JSONObject params = new JSONObject();
             params.put("exemplaire_id",element.getId());
             params.put("quantite_retour",element.getQuantiteRetourne());
             jsonarrayExemplairePannierRetourne.put(params);
        }
        JSONObject Myjson = new JSONObject();
        Myjson.put("vente_id",venteTMP.getId());
        Myjson.put("montant",venteTMP.getMontantRetourne());
        Myjson.put("type_vente",venteTMP.getType());
        Myjson.put("exemplaires_retour", jsonarrayExemplairePannierRetourne);
        System.out.println("Myjson :"+Myjson);
        return Myjson;


    }

    /**
     * Reads an opening credit. "id" is read without a has() check, so get throws JSONException
     * when it is missing. The "montant" key fills totalTTC so that versementsTotal can be derived
     * the same way as for a sale.
     */
    public static VenteModel fromJsonCreditInitial(JSONObject receivedData) throws JSONException {
        VenteModel venteTMP = new VenteModel();

        venteTMP.setId(receivedData.get("id").toString());

        if (receivedData.has("client"))
            venteTMP.setClient(ModeleClient.fromJson(receivedData.getJSONObject("client")));

        if (receivedData.has("montant"))
            venteTMP.setTotalTTC(receivedData.get("montant").toString());

        // "restant" takes priority over "totalRestant", matching the fallback order in fromJson.
        if (receivedData.has("restant")){
            venteTMP.setRestantTotal(receivedData.get("restant").toString());
        }else if(receivedData.has("totalRestant")){
            venteTMP.setRestantTotal(receivedData.get("totalRestant").toString());
        }

        if(venteTMP.getTotalTTC() !=null && venteTMP.getRestantTotal()!=null){
            venteTMP.setVersementsTotal(venteTMP.getTotalTTC(),venteTMP.getRestantTotal());
        }

        if (receivedData.has("created_at"))
                venteTMP.setCreatedAt(receivedData.get("created_at").toString());

        if (receivedData.has("totalVerse") && receivedData.get("totalVerse").toString()!="null")
            venteTMP.setTotalVerse(receivedData.get("totalVerse").toString());

        // No order number comes with a credit entry, so the number is fixed to "/" and the type to
        // "credit_initial".
        venteTMP.setNumeroOrder("/");
        venteTMP.setType("credit_initial");
        return venteTMP;
    }
    /**
     * Reads one chart point: only the month and the number of sales are copied, and every other
     * field keeps its default.
     */
    public static VenteModel fromJsonGraphe(JSONObject receivedData) throws JSONException {
        VenteModel vente=new VenteModel();

        if (receivedData.has("nombre_ventes"))
            vente.setNombreVente(receivedData.get("nombre_ventes").toString());

        if (receivedData.has("mois"))
            vente.setMois(receivedData.get("mois").toString());
            return vente;

    }

}
