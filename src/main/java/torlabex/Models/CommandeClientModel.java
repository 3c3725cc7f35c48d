/*
 * Holds one client order, with its amounts kept as strings, its linked client, payment, delivery,
 * city and creator, and an observable list of the order's items. It turns an order into JSON
 * request bodies in two shapes. toJson builds a new order with one depot per item and an optional
 * payment and delivery. toJsonCommandeWeb builds a validation body for an existing order, with
 * quantities split over several depots. The two static factories read server records:
 * fromJsonListCommande reads full orders with priced items, and fromJsonListCommandeMarketPlace
 * reads a lighter marketplace listing in which only "id" is required.
 */
package torlabex.Models;

import torlabex.Login.FXMLLoginController;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandeClientModel {

    private String id;
    private String Etat;
    private String DateLivraison;

    public String getMontantRemise() {
        return montantRemise;
    }

    public void setMontantRemise(String montantRemise) {
        this.montantRemise = montantRemise;
    }

    private String montantRemise;

    public String getDateLivraison() {
        return DateLivraison;
    }

    public void setDateLivraison(String DateLivraison) {
        this.DateLivraison = DateLivraison;
    }

    public String getEtat() {
        return Etat;
    }

    public void setEtat(String Etat) {
        this.Etat = Etat;
    }

    public boolean isIsLivraison() {
        return isLivraison;
    }

    public void setIsLivraison(boolean isLivraison) {
        this.isLivraison = isLivraison;
    }

    /**
     * Payment attached to the order; toJson adds a "versement" object only when this is non-null.
     */
    public VersementModel getVersment() {
        return versment;
    }

    public void setVersment(VersementModel versment) {
        this.versment = versment;
    }

    public String getRestant() {
        return Restant;
    }

    public void setRestant(String Restant) {
        this.Restant = Restant;
    }

    private ModeleClient client;
    private VersementModel versment;
    private String details;
    private String Restant;
    private String reference;
    private String codeBarre;
    private String num;
    private String totalTTC;
    private String totalHT;
    private String taxes;
    private String fraisLivraison;
    private boolean isLivraison;
    private String tva;
    private LivraisonModel livraison;
    private VilleLivraisonModel ville;
    private String createdAt;
    /**
     * Defaults to "0.0", so toJson sends "0.0" as "timber" when no stamp was set.
     * fromJsonListCommande also keeps this value when the record has no "timber" key.
     */
    private String timbre = "0.0";
    private String Remise;

    private String total_lettre;
    private String montantTimber;

    public String getMontantTimber() {
        return montantTimber;
    }

    public void setMontantTimber(String montantTimber) {
        this.montantTimber = montantTimber;
    }

    public String getTotal_lettre() {
        return total_lettre;
    }

    public void setTotal_lettre(String total_lettre) {
        this.total_lettre = total_lettre;
    }

    public String getRemise() {
        return Remise;
    }

    public void setRemise(String Remise) {
        this.Remise = Remise;
    }



    public String getTimbre() {
        return timbre;
    }

    public void setTimbre(String timbre) {
        this.timbre = timbre;
    }

    private ModeleUserAdmin Createur;

    public ModeleUserAdmin getCreateur() {
        return Createur;
    }

    public void setCreateur(ModeleUserAdmin Createur) {
        this.Createur = Createur;
    }

    /**
     * Starts as an empty list, so toJson on a default-built order sends an empty "exemplaires"
     * array. The constructor and setListeExemplaires store the caller's list reference, so later
     * edits by the caller show up here.
     */
    ObservableList<ExemplaireModel> listeExemplaires = FXCollections.observableArrayList();

    /**
     * Sets the fields that toJson reads for a new order. ville and livraison are only read later
     * when avecLivraison is true, so they may be null otherwise.
     */
    public CommandeClientModel(String totalHT, String tva, String details, ModeleClient client, boolean avecLivraison, VilleLivraisonModel ville, LivraisonModel livraison, ObservableList<ExemplaireModel> ListeProduits) {
        this.client = client;
        this.details = details;
        this.ville = ville;
        this.totalTTC = totalHT;
        this.tva = tva;
        this.livraison = livraison;
        this.isLivraison = avecLivraison;
        this.listeExemplaires = ListeProduits;

    }

    public CommandeClientModel() {
    }

    /**
     * Reads everything from commandeTMP rather than from this instance. The client and each item's
     * getDepotForAchat() must be non-null, because their ids are read directly and a null would
     * throw NullPointerException.
     */
    public JSONObject toJson(CommandeClientModel commandeTMP) throws JSONException {
        JSONArray Myjsonarray = new JSONArray();


        // Each item becomes one entry holding its id, the quantity to sell, the sale price and the
        // single depot it is taken from.
        for (ExemplaireModel element : commandeTMP.getListeExemplaires()) {
            JSONObject Object = new JSONObject();
            Object.put("exemplaire_id", element.getId());
            Object.put("quantite", element.getQuantiteAvendre());
            Object.put("prix", element.getPrixVente());
            Object.put("depot_id", element.getDepotForAchat().getId());

            Myjsonarray.put(Object);
        }

        JSONObject Myjson = new JSONObject();

        Myjson.put("client_id", commandeTMP.getClient().getId());

        // Sent as a JSON boolean, not as a string like the other values.
        Myjson.put("is_livraison", commandeTMP.isLivraison());
        Myjson.put("tva", commandeTMP.getTva());
        Myjson.put("details", commandeTMP.getDetails());
        Myjson.put("remise", commandeTMP.getRemise());
        Myjson.put("timber", commandeTMP.getTimbre());
        if (commandeTMP.getVersment() != null) {
            JSONObject param = new JSONObject();

            param.put("montant", commandeTMP.getVersment().getMontant());
            // The payment method is lowercased, so "Cheque" is sent as "cheque". getModalite()
            // must be non-null when a payment is set.
            param.put("modalite_paiement", commandeTMP.getVersment().getModalite().toLowerCase());
            param.put("nom_banque", commandeTMP.getVersment().getBanque());
            param.put("num_cheque", commandeTMP.getVersment().getCheque());

            Myjson.put("versement", param);
        }

        Myjson.put("exemplaires", Myjsonarray);

        // City and delivery details go out only for delivered orders. getVille() must then be
        // non-null, since its id is read directly.
        if (commandeTMP.isLivraison()) {
            Myjson.put("ville_id", commandeTMP.getVille().getId());
            Myjson.put("livraison", LivraisonModel.toJson(commandeTMP.getLivraison()));
        }
        System.out.println("MUjson cmd client :" + Myjson);
        return Myjson;
    }


    /**
     * "id" is required: with org.json, get throws JSONException when the key is missing. Every
     * other key is optional and copied in its toString form, so a number 1200.5 is stored as
     * "1200.5". Some keys land under other names: "montantTVA" goes to taxes, "timber" to timbre,
     * "numero" to num, and "totalTTC_lettres" to total_lettre.
     */
    public static CommandeClientModel fromJsonListCommande(JSONObject receivedData) throws JSONException {

        CommandeClientModel CommandeTMP = new CommandeClientModel();

        CommandeTMP.setId(receivedData.get("id").toString());
        if (receivedData.has("client") == true) {
            CommandeTMP.setClient(ModeleClient.fromJson(receivedData.getJSONObject("client")));

        }
        if (receivedData.has("totalTTC_lettres") == true) {
            CommandeTMP.setTotal_lettre(receivedData.get("totalTTC_lettres").toString());
        }
        if (receivedData.has("reference") == true) {
            CommandeTMP.setReference(receivedData.get("reference").toString());
        }
        if (receivedData.has("remise") == true && receivedData.get("remise").toString() != "null") {
            CommandeTMP.setRemise(receivedData.get("remise").toString());
        }
        if (receivedData.has("codeBarre") == true) {
            CommandeTMP.setCodeBarre(receivedData.get("codeBarre").toString());

        }
        if (receivedData.has("frais_livraison") == true) {
            CommandeTMP.setFraisLivraison(receivedData.get("frais_livraison").toString());

        }
        if (receivedData.has("totalTTC") == true) {
            CommandeTMP.setTotalTTC(receivedData.get("totalTTC").toString());
        }
        if (receivedData.has("totalHT") == true) {
            CommandeTMP.setTotalHT(receivedData.get("totalHT").toString());
        }
        if (receivedData.has("numero") == true) {
            CommandeTMP.setNum(receivedData.get("numero").toString());
        }
        if (receivedData.has("details") == true) {
            CommandeTMP.setDetails(receivedData.get("details").toString());
        }
        if (receivedData.has("montantTVA") == true) {
            CommandeTMP.setTaxes(receivedData.get("montantTVA").toString());
        }
        if (receivedData.has("montantRestant") == true) {
            CommandeTMP.setRestant(receivedData.get("montantRestant").toString());
        }
        if (receivedData.has("timber") == true && receivedData.get("timber").toString() != "null") {
            CommandeTMP.setTimbre(receivedData.get("timber").toString());
        }
        if (receivedData.has("tva") == true) {
            CommandeTMP.setTva(receivedData.get("tva").toString());
        }
        if (receivedData.has("created_at") == true) {
            CommandeTMP.setCreatedAt(receivedData.get("created_at").toString());
        }
        if (receivedData.has("montantTimber") == true) {
            CommandeTMP.setMontantTimber(receivedData.get("montantTimber").toString());
        }

        if (receivedData.has("montantRemise") == true) {
            CommandeTMP.setMontantRemise(receivedData.get("montantRemise").toString());
        }
        if (receivedData.has("livraison") == true && receivedData.get("livraison").toString() != "null") {
            System.out.println(receivedData.get("livraison"));
            CommandeTMP.setLivraison(LivraisonModel.fromJson(receivedData.getJSONObject("livraison")));
        }

        // Each entry must contain both an "exemplaire_details" object and a "depot" object; the
        // depot is parsed first with DepotModel.fromJson and attached to the item.
        if (receivedData.has("exemplaires") == true) {

            JSONArray element = receivedData.getJSONArray("exemplaires");
            ObservableList<ExemplaireModel> ExemplairesListTMP = FXCollections.observableArrayList();

            for (int i = 0; i < element.length(); i++) {

                ExemplaireModel ExemplaireTMP = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                ExemplaireTMP.setPrixVente(element.getJSONObject(i).getString("prix"));

                ExemplaireTMP.setQuantiteVendu(element.getJSONObject(i).getString("quantite"));
                // This must run after the price and quantity setters, because it reads both values
                // back through their getters to fill the item's own total.
                ExemplaireTMP.setTotalHT(ExemplaireTMP.getQuantiteVendu(), ExemplaireTMP.getPrixVente());

                ExemplairesListTMP.add(ExemplaireTMP);
            }
            // Replaces the default empty list only when the record has items; otherwise
            // listeExemplaires stays empty.
            CommandeTMP.setListeExemplaires(ExemplairesListTMP);
        }



        // Only the creator's id and name are copied, into a fresh ModeleUserAdmin.
        if (receivedData.has("createur") == true) {
            if (receivedData.get("createur").toString() != "null") {
                ModeleUserAdmin user = new ModeleUserAdmin();

                user.setId(receivedData.getJSONObject("createur").getString("id"));

                user.setName(receivedData.getJSONObject("createur").getString("name"));

                CommandeTMP.setCreateur(user);

            } else {
                CommandeTMP.setCreateur(null);
            }
        }

        return CommandeTMP;
    }

    public String getId() {
        return id;
    }

    public void setId(String IdAchat) {
        this.id = IdAchat;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String Details) {
        this.details = Details;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String Addat) {
        this.createdAt = Addat;
    }

    public LivraisonModel getLivraison() {
        return livraison;
    }

    public void setLivraison(LivraisonModel livraison) {
        this.livraison = livraison;
    }

    public ObservableList<ExemplaireModel> getListeExemplaires() {
        return listeExemplaires;
    }

    public void setListeExemplaires(ObservableList<ExemplaireModel> ListeProduits) {
        this.listeExemplaires = ListeProduits;
    }

    public String getTotalTTC() {
        return totalTTC;
    }

    public void setTotalTTC(String totalHT) {
        this.totalTTC = totalHT;

    }

    public String getTva() {
        return tva;
    }

    public void setTva(String tva) {
        this.tva = tva;
    }

    public VilleLivraisonModel getVille() {
        return ville;
    }

    public void setVille(VilleLivraisonModel ville) {
        this.ville = ville;
    }

    /**
     * Reads the same flag as isIsLivraison; toJson uses it to decide whether to send delivery
     * data.
     */
    public boolean isLivraison() {
        return isLivraison;
    }

    /**
     * Overloads setLivraison(LivraisonModel). This version sets the delivery flag, like
     * setIsLivraison, and leaves the delivery details untouched.
     */
    public void setLivraison(boolean isLivraison) {
        this.isLivraison = isLivraison;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public ModeleClient getClient() {
        return client;
    }

    public void setClient(ModeleClient client) {
        this.client = client;
    }

    public String getFraisLivraison() {
        return fraisLivraison;
    }

    public void setFraisLivraison(String totalTTC) {
        this.fraisLivraison = totalTTC;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getCodeBarre() {
        return codeBarre;
    }

    public void setCodeBarre(String codeBarre) {
        this.codeBarre = codeBarre;
    }

    public String getTotalHT() {
        return totalHT;
    }

    public void setTotalHT(String totalHT) {
        this.totalHT = totalHT;
    }

    public String getTaxes() {
        return taxes;
    }

    public void setTaxes(String taxes) {
        this.taxes = taxes;
    }


    /**
     * Maps marketplace keys onto the same fields: "total" into totalTTC, "restant" into Restant
     * and "etat" into Etat. Only "id" is required.
     */
    public static CommandeClientModel fromJsonListCommandeMarketPlace(JSONObject receivedData) throws JSONException {

        CommandeClientModel CommandeTMP = new CommandeClientModel();

        CommandeTMP.setId(receivedData.get("id").toString());

        if (receivedData.has("reference") == true) {
            CommandeTMP.setReference(receivedData.get("reference").toString());
        }

        if (receivedData.has("total") == true) {
            CommandeTMP.setTotalTTC(receivedData.get("total").toString());
        }
        if (receivedData.has("restant") == true) {
            CommandeTMP.setRestant(receivedData.get("restant").toString());
        }

        if (receivedData.has("etat") == true) {
            CommandeTMP.setEtat(receivedData.get("etat").toString());
        }

        if (receivedData.has("created_at") == true) {
            CommandeTMP.setCreatedAt(receivedData.get("created_at").toString());
        }


        if (receivedData.has("exemplaires") == true) {

            JSONArray element = receivedData.getJSONArray("exemplaires");
            ObservableList<ExemplaireModel> ExemplairesListTMP = FXCollections.observableArrayList();

            for (int i = 0; i < element.length(); i++) {

                // Items are built with a null depot and get no price or quantity, unlike in
                // fromJsonListCommande.
                ExemplaireModel ExemplaireTMP = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), null);
                ExemplairesListTMP.add(ExemplaireTMP);
            }
            CommandeTMP.setListeExemplaires(ExemplairesListTMP);
        }


        return CommandeTMP;
    }


    /**
     * Unlike toJson, each item carries a list of depots, each with the quantity chosen from it.
     * For example, 5 units taken as 3 from one depot and 2 from another give two "depots" entries.
     * FXMLLoginController.user and its destocking type must be set, so a user must be logged in
     * first.
     */
    public JSONObject toJsonCommandeWeb(CommandeClientModel commandeTMP) throws JSONException {

        JSONArray Myjsonarray = new JSONArray();


        for (ExemplaireModel element : commandeTMP.getListeExemplaires()) {
            JSONObject Object = new JSONObject();
            Object.put("exemplaire_id", element.getId());
            Object.put("quantite", element.getQuantiteAvendre());

            JSONArray Myjsonarray_depots = new JSONArray();

            for (int j = 0; j < element.getDepots().size(); j++) {
                JSONObject Myjson_depots = new JSONObject();
                Myjson_depots.put("depot_id", element.getDepots().get(j).getId());
                Myjson_depots.put("quantite", element.getDepots().get(j).getQuantiteSelect());
                Myjsonarray_depots.put(Myjson_depots);
            }
            Object.put("depots", Myjsonarray_depots);
            Myjsonarray.put(Object);
        }

        JSONObject Myjson = new JSONObject();

        Myjson.put("commande_id", commandeTMP.getId());

        Myjson.put("type_destockage", FXMLLoginController.user.getDestockage().getDesignation());
        // DateLivraison is set by neither factory here, so it has to be filled through
        // setDateLivraison before this call, or it is left out of the body.
        Myjson.put("date_livraison", commandeTMP.getDateLivraison());

        Myjson.put("exemplaires", Myjsonarray);

        System.out.println("Myjson valider commande marketplace :" + Myjson);
        return Myjson;
    }
}
