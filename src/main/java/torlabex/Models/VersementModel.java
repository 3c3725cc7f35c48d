/*
 * Represents a single payment record, with its amounts and dates kept as strings, and converts it
 * to and from org.json objects. The static readers build a fresh instance from a server payload
 * key by key and leave any field whose key is absent as null. The static writers read the getters
 * and build request bodies. The cash-desk writer needs the type and operation id to be set first,
 * and it can rewrite the type on the object it is given, so callers see that change afterwards.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class VersementModel   {
    private String id;
    /**
     * Id of the linked sale, order, purchase or other operation. Only the JSON writers read it,
     * and neither reader ever sets it, so a caller must assign it before serialising.
     */
    private String operationID;

    /**
     * Amount as the user or server gave it; the writers turn a decimal comma into a dot before
     * sending.
     */
    private String montant;
    private String modalite;
    private String banque;
    private String cheque;
    /**
     * Kind of operation the payment belongs to; it chooses the id key and the type_vente value in
     * toJsonFromCaisse.
     */
    private String typeVersement;
    private String createdAt;
    private ModeleUserAdmin Createur;
    private ModeleClient client;
    private String num;
    /**
     * Amount written out in words, filled from the montant_lettres key.
     */
    private String total_lettre;
    private String TotalVerse;
    private String Restant;
    private String DatePaiment;
    private String totalTTC;
    private String mois;
    private String commentaire;

    public String getCommentaire() {
        return commentaire;
    }

    public void setCommentaire(String commentaire) {
        this.commentaire = commentaire;
    }

    public String getMois() {
        return mois;
    }

    public void setMois(String mois) {
        this.mois = mois;
    }

    public String getTotalTTC() {
        return totalTTC;
    }

    public void setTotalTTC(String totalTTC) {
        this.totalTTC = totalTTC;
    }

    public String getDatePaiment() {
        return DatePaiment;
    }

    public void setDatePaiment(String datePaiment) {
        DatePaiment = datePaiment;
    }

    public String getTotalVerse() {
        return TotalVerse;
    }

    public void setTotalVerse(String totalVerse) {
        TotalVerse = totalVerse;
    }

    public String getRestant() {
        return Restant;
    }

    public void setRestant(String restant) {
        Restant = restant;
    }

    public String getTotal_lettre() {
        return total_lettre;
    }

    public void setTotal_lettre(String total_lettre) {
        this.total_lettre = total_lettre;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public ModeleUserAdmin getCreateur() {
        return Createur;
    }

    public void setCreateur(ModeleUserAdmin createur) {
        Createur = createur;
    }

    /**
     * Leaves every other field null, including the type, which toJsonFromCaisse needs before it is
     * called.
     */
    public VersementModel(String montant, String modalite) {
        super();
        this.montant = montant;
        this.modalite = modalite;
    }
    public VersementModel()
    {
        super();
    }

    public ModeleClient getClient() {
        return client;
    }

    public void setClient(ModeleClient client) {
        this.client = client;
    }

    /**
     * Builds the basic payment body for a payment without a linked operation id. Amount
     * normalisation example: "12,50" is sent as "12.50", and a null amount is sent as "0". With
     * org.json, putting a null value drops the key, so an unset bank, cheque or date is left out
     * of the body rather than sent as null.
     */
    public static JSONObject toJson(VersementModel versementTMP) throws  JSONException
    {
        JSONObject Myjson = new JSONObject();
        Myjson.put("montant", (versementTMP.getMontant()!=null)?versementTMP.getMontant().replace(",","."):"0");
        Myjson.put("modalite_paiement",versementTMP.getModalite());
        Myjson.put("nom_banque",versementTMP.getBanque());
        Myjson.put("num_cheque",versementTMP.getCheque());
        Myjson.put("date_paiement",versementTMP.getDatePaiment());

        return Myjson;
    }
    /**
     * Builds the cash-desk payment body: the same fields as toJson, plus the comment and an id key
     * chosen from the type. The type must not be null, because switching on a null String throws
     * NullPointerException.
     */
    public static JSONObject toJsonFromCaisse(VersementModel versementTMP) throws  JSONException
    {
        JSONObject Myjson = new JSONObject();
        Myjson.put("montant", (versementTMP.getMontant()!=null)?versementTMP.getMontant().replace(",","."):"0");
        Myjson.put("modalite_paiement",versementTMP.getModalite());
        Myjson.put("nom_banque",versementTMP.getBanque());
        Myjson.put("num_cheque",versementTMP.getCheque());
        Myjson.put("date_paiement",versementTMP.getDatePaiment());
        Myjson.put("commentaire",versementTMP.getCommentaire());

        switch (versementTMP.getTypeVersement())
        {
            case "commande":
                Myjson.put("commande_id",versementTMP.getOperationID());
                break;
            case "achat":
                Myjson.put("achat_id",versementTMP.getOperationID());
                break;
            case "Solde initial":
                Myjson.put("solde_id",versementTMP.getOperationID());
                // This case and several below set the type to the value it already holds, so the
                // object is left as it was.
                versementTMP.setTypeVersement("Solde initial");
                break;
            // The id goes under vente_id, but the type is rewritten to "commande" on the caller's
            // object, so type_vente below is sent as "commande".
            case "vente-commande":
                Myjson.put("vente_id",versementTMP.getOperationID());
                versementTMP.setTypeVersement("commande");
                break;
            case "prestation-facture":
                Myjson.put("prestation_id",versementTMP.getOperationID());
                break;
            case "prestation-non-facture":
                Myjson.put("prestation_id",versementTMP.getOperationID());
                break;
            // No id key is added for this type; only type_vente identifies it.
            case "solde-initial":
                versementTMP.setTypeVersement("solde-initial");
                break;
            case "credit_initial":
                Myjson.put("credit_id",versementTMP.getOperationID());
                break;
            case "reservation-non-facture":
                Myjson.put("reservation_id",versementTMP.getOperationID());
                versementTMP.setTypeVersement("reservation-non-facture");
                break;
            case "reservation-facture":
                Myjson.put("reservation_id",versementTMP.getOperationID());
                versementTMP.setTypeVersement("reservation-facture");
                break;
            case "abonnement-non-facture":
                Myjson.put("abonnement_id",versementTMP.getOperationID());
                versementTMP.setTypeVersement("abonnement-non-facture");
                break;
            case "abonnement-facture":
                Myjson.put("abonnement_id",versementTMP.getOperationID());
                versementTMP.setTypeVersement("abonnement-facture");
                break;

            // Any type not listed, for example "comptoir", is treated as a sale and its id is sent
            // as vente_id.
            default:
                Myjson.put("vente_id",versementTMP.getOperationID());
                break;

        }
        // Subscription and reservation payments carry only their own id key. All other types also
        // send the type, after any rewrite in the switch. Example: "reservation-facture" yields
        // reservation_id alone, while "achat" yields achat_id plus type_vente "achat".
        if ((!versementTMP.getTypeVersement().contains("abonnement"))&&!versementTMP.getTypeVersement().contains("reservation"))
        {
            Myjson.put("type_vente",versementTMP.getTypeVersement());
        }

        System.out.println("Myjson versment caisse " +Myjson);

        return Myjson;
    }


    /**
     * Builds a payment from a server object, setting each field only when its key is present.
     * Values are taken with toString, so numbers arrive as their text form.
     */
    public static VersementModel fromJson(JSONObject receivedData  ) throws JSONException
    {
        VersementModel versementTMP =  new VersementModel();

        if (receivedData.has("id")) {
            versementTMP.setId(receivedData.get("id").toString());
        }
        // A client object takes precedence; the supplier object is stored in the same client field
        // only when no client is present.
        if (receivedData.has("client")) {
            versementTMP.setClient(ModeleClient.fromJson(receivedData.getJSONObject("client")));
        }
        else if  (receivedData.has("fournisseur")) {
            versementTMP.setClient(ModeleClient.fromJson(receivedData.getJSONObject("fournisseur")));
        }

        if (receivedData.has("numero")) {
            versementTMP.setNum(receivedData.get("numero").toString());
        }
        if (receivedData.has("montant_lettres")) {
            versementTMP.setTotal_lettre(receivedData.get("montant_lettres").toString());
        }

        // versement_type takes precedence over type, but a vente_type key read further down
        // overwrites either of them.
        if (receivedData.has("versement_type")) {
            if (receivedData.get("versement_type").toString() != "null"  ) {
                versementTMP.setTypeVersement(receivedData.get("versement_type").toString());
            }

        }else if (receivedData.has("type")) {
            if (receivedData.get("type").toString() != "null"  ) {
                versementTMP.setTypeVersement(receivedData.get("type").toString());
            }

        }

        if (receivedData.has("modalite_paiement")) {
            versementTMP.setModalite(receivedData.get("modalite_paiement").toString());
        }
        if (receivedData.has("montant")) {
            versementTMP.setMontant(receivedData.get("montant").toString());
        }
        if (receivedData.has("nom_banque")) {
            if (receivedData.get("nom_banque").toString() != "null"  ) {
                versementTMP.setBanque(receivedData.get("nom_banque").toString());
            }
        }
        if (receivedData.has("num_cheque")) {
            if (receivedData.get("num_cheque").toString() != "null"  ) {
                versementTMP.setCheque(receivedData.get("num_cheque").toString());
            }

        }
        if (receivedData.has("created_at")) {
            versementTMP.setCreatedAt(receivedData.get("created_at").toString());
        }
        // When the creator object is used, only its id and name are copied; getString throws
        // JSONException if either is missing.
        if (receivedData.has("createur")) {
            if (receivedData.get("createur").toString() != "null"  ) {
                ModeleUserAdmin user = new ModeleUserAdmin();
                user.setId(receivedData.getJSONObject("createur").getString("id"));
                user.setName(receivedData.getJSONObject("createur").getString("name"));
                versementTMP.setCreateur(user);
            }
            else
            {
                // Explicitly clears the creator when the key is present but its value does not
                // pass the check above.
                versementTMP.setCreateur(null);
            }
        }

        // Runs after the versement_type and type checks, so when vente_type is present its value
        // wins.
        if (receivedData.has("vente_type")) {
            versementTMP.setTypeVersement(receivedData.get("vente_type").toString());
        }
        if (receivedData.has("totalVerse"))
        {
            versementTMP.setTotalVerse(receivedData.get("totalVerse").toString());
        }
        if (receivedData.has("restant"))
        {
            versementTMP.setRestant(receivedData.get("restant").toString());
        }
        if (receivedData.has("date_paiement"))
        {
            if (receivedData.get("date_paiement").toString() != "null"  ) {
                versementTMP.setDatePaiment(receivedData.get("date_paiement").toString());
            }
        }
        if (receivedData.has("totalTTC"))
        {
            versementTMP.setTotalTTC(receivedData.get("totalTTC").toString());
        }
        if (receivedData.has("commentaire"))
        {
            versementTMP.setCommentaire(receivedData.get("commentaire").toString());
        }

        return versementTMP;
    }

    public String getMontant() {
        return montant;
    }

    public void setMontant(String montant) {
        this.montant = montant;
    }

    public String getModalite() {
        return modalite;
    }

    public void setModalite(String modalite) {
        this.modalite = modalite;
    }

    public String getBanque() {
        return banque;
    }

    public void setBanque(String banque) {
        this.banque = banque;
    }

    public String getCheque() {
        return cheque;
    }

    public void setCheque(String cheque) {
        this.cheque = cheque;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAT) {
        this.createdAt = createdAT;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeVersement() {
        return typeVersement;
    }

    public void setTypeVersement(String typeVersement) {
        this.typeVersement = typeVersement;
    }

    public String getOperationID() {
        return operationID;
    }

    public void setOperationID(String operationID) {
        this.operationID = operationID;
    }

    /**
     * Builds the body for a payment on a sale by instalments. The type and operation id are sent
     * as they are, without the remapping in toJsonFromCaisse, and no payment date or comment is
     * included. The amount gets the same comma-to-dot treatment, with "0" when it is null.
     */
    public static JSONObject toJsonVenteparFacilite(VersementModel versementTMP) throws JSONException {
        JSONObject Myjson = new JSONObject();

        Myjson.put("montant", (versementTMP.getMontant()!=null)?versementTMP.getMontant().replace(",","."):"0");
        Myjson.put("modalite_paiement",versementTMP.getModalite());
        Myjson.put("nom_banque",versementTMP.getBanque());
        Myjson.put("num_cheque",versementTMP.getCheque());
        Myjson.put("type_vente",versementTMP.getTypeVersement());
        Myjson.put("vente_id",versementTMP.getOperationID());
        Myjson.put("modalite_paiement",versementTMP.getModalite());
        System.out.println("paiment vente par facilite :"+Myjson);

        return Myjson;
    }

    /**
     * Reads one chart entry: only the type, a summed amount and a month are filled, and every
     * other field stays null.
     */
    public static VersementModel fromJsonGraphe(JSONObject receivedData) throws JSONException
    {
        VersementModel versement = new VersementModel();
        if (receivedData.has("type"))
        {
            versement.setTypeVersement(receivedData.get("type").toString());
        }
        if (receivedData.has("somme_montant"))
        {
            // The summed amount is stored in the ordinary amount field, so callers read it with
            // getMontant.
            versement.setMontant(receivedData.get("somme_montant").toString());
        }
        if (receivedData.has("mois") )
        {
            versement.setMois(receivedData.get("mois").toString());
        }

        return versement ;
    }
}
