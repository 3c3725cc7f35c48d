/*
 * Holds one service order and converts it to and from the JSON of a remote API, with every amount
 * kept as a string. toJson flattens the line items plus only the not-yet-saved comments, client
 * products, documents and appointments into a save payload. fromJsonDetails rebuilds a full record
 * with its line items and sub-lists, fromJson rebuilds a lighter row without lists, and
 * fromJsonGraphe reads one monthly count. toJson always reads the logged-in user from
 * FXMLLoginController.user, and both full readers read it when the client value is JSON null, so a
 * session must exist before they run.
 */
package torlabex.Models;

import torlabex.Login.FXMLLoginController;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain mutable bean filled by the static readers or by the caller before toJson; nothing here
 * validates or recomputes totals, so totalHT, totalTTC, taxes and Restant hold whatever the server
 * or caller put there.
 */
public class ServiceModele {

    /**
     * Used by every reader; it leaves all fields null except timbre, destocker and the lists,
     * which start empty.
     */
    public ServiceModele() {
    }
    /**
     * Amounts and counts stay strings as received. timbre starts at "0.0", and the readers
     * overwrite it only when timber is present and not JSON null.
     */
    private String id, reference, timbre = "0.0", tva, codeBarre, totalHT, totalTTC, Remise, num, taxes, details, progression, type,total_lettre;
    /**
     * createdAt and datefin keep the server's date text unparsed; NbrCommentaire becomes "0" in
     * both full readers when the count is absent.
     */
    private String createdAt, NbrCommentaire, datefin, montantTimber,totalVerse,Restant;
    //total_lettre == le montant en lettres
    private ModeleClient client;
    /**
     * Createur is rebuilt from only the id and name of the createur object, while user is the full
     * utilisateur object; only user is sent back, as utilisateur_id.
     */
    private ModeleUserAdmin Createur, user;
    /**
     * Sent as etat_id, and read only when the etat key holds a JSON object.
     */
    private SimpleModel Etat;
    /**
     * montantRemise is read from the server but never sent; mois and nombreVente are filled only
     * by fromJsonGraphe.
     */
    private String montantRemise, mois,nombreVente;
    /**
     * Sent as is, and overwritten only when a reader finds the destocker key, so it stays false
     * otherwise.
     */
    private boolean destocker = false;
    /**
     * When set, the payment is nested in the payload under versement; when null, no versement key
     * is sent.
     */
    private VersementModel versment;

    public String getTotalVerse() {
        return totalVerse;
    }

    public void setTotalVerse(String totalVerse) {
        this.totalVerse = totalVerse;
    }

    public String getRestant() {
        return Restant;
    }

    public void setRestant(String Restant) {
        this.Restant = Restant;
    }

    public ModeleUserAdmin getUser() {
        return user;
    }

    public void setUser(ModeleUserAdmin user) {
        this.user = user;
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


    public SimpleModel getEtat() {
        return Etat;
    }

    public void setEtat(SimpleModel Etat) {
        this.Etat = Etat;
    }

    public boolean isDestocker() {
        return destocker;
    }

    public void setDestocker(boolean destocker) {
        this.destocker = destocker;
    }

    public VersementModel getVersment() {
        return versment;
    }

    public void setVersment(VersementModel versment) {
        this.versment = versment;
    }

    public String getDatefin() {
        return datefin;
    }

    public void setDatefin(String datefin) {
        this.datefin = datefin;
    }

    public String getMontantTimber() {
        return montantTimber;
    }

    public void setMontantTimber(String montantTimber) {
        this.montantTimber = montantTimber;
    }

    public String getNbrCommentaire() {
        return NbrCommentaire;
    }

    public void setNbrCommentaire(String NbrCommentaire) {
        this.NbrCommentaire = NbrCommentaire;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProgression() {
        return progression;
    }

    public void setProgression(String progression) {
        this.progression = progression;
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

    public ModeleUserAdmin getCreateur() {
        return Createur;
    }

    public void setCreateur(ModeleUserAdmin Createur) {
        this.Createur = Createur;
    }

    /**
     * The lists start empty rather than null so toJson can iterate them on a fresh order.
     * listeExemplaires mixes stock copies and service types, told apart by isIsService. The
     * setters replace the list instance, so anything still holding the old list no longer sees
     * this order's items.
     */
    ObservableList<ExemplaireModel> listeExemplaires = FXCollections.observableArrayList();
    ObservableList<TypeServiceModele> listeTypeService = FXCollections.observableArrayList();
    ObservableList<ProduitClient> Produitclient = FXCollections.observableArrayList();
    ObservableList<Commentaire> Comentaires = FXCollections.observableArrayList();
    ObservableList<DocumentsModele> Documents = FXCollections.observableArrayList();
    ObservableList<RendezvousModele> ListeRendezvous = FXCollections.observableArrayList();

    public ObservableList<RendezvousModele> getListeRendezvous() {
        return ListeRendezvous;
    }

    public void setListeRendezvous(ObservableList<RendezvousModele> ListeRendezvous) {
        this.ListeRendezvous = ListeRendezvous;
    }

    public ObservableList<DocumentsModele> getDocuments() {
        return Documents;
    }

    public void setDocuments(ObservableList<DocumentsModele> Documents) {
        this.Documents = Documents;
    }

    public ObservableList<TypeServiceModele> getListeTypeService() {
        return listeTypeService;
    }

    public void setListeTypeService(ObservableList<TypeServiceModele> listeTypeService) {
        this.listeTypeService = listeTypeService;
    }

    public ObservableList<ProduitClient> getProduitClient() {
        return Produitclient;
    }

    public void setProduitClient(ObservableList<ProduitClient> ProduitClient) {
        this.Produitclient = ProduitClient;
    }

    public ObservableList<Commentaire> getComentaires() {
        return Comentaires;
    }

    public void setComentaires(ObservableList<Commentaire> Comentaires) {
        this.Comentaires = Comentaires;
    }

    /**
     * The other lists stay empty and state, payment and user stay unset, so toJson sends no
     * etat_id, utilisateur_id or versement for an order built this way.
     */
    public ServiceModele(String totalHT, String tva, String details, ModeleClient client, ObservableList<ExemplaireModel> listeExemplaires) {
        this.client = client;
        this.details = details;
        this.totalTTC = totalHT;
        this.tva = tva;
        this.listeExemplaires = listeExemplaires;
    }

    /**
     * Builds the save payload with one pass per list, then adds the scalar fields. It needs a
     * client, a logged-in user with a destockage, and a depot on every non-service line item;
     * otherwise a NullPointerException is thrown.
     */
    public static JSONObject toJson(ServiceModele service) throws JSONException {
        JSONArray exemplaires = new JSONArray();
        JSONArray types = new JSONArray();
        JSONArray commentaires = new JSONArray();
        JSONArray produits = new JSONArray();
        JSONArray documents = new JSONArray();
        JSONArray Rendezvous = new JSONArray();
        // isIsService routes each item to types (keyed type_id) or to exemplaires (keyed
        // exemplaire_id, with the depot chosen for the sale). For example, one service and two
        // copies yield one types entry and two exemplaires entries.
        for (ExemplaireModel element : service.getListeExemplaires()) {
            if (element.isIsService()) {
                JSONObject params;
                {
                    params = new JSONObject();
                    params.put("type_id", element.getId());
                    params.put("quantite", element.getQuantiteAvendre());
                    params.put("prix", element.getPrixVente());
                    types.put(params);
                }
            } else {
                JSONObject params;
                {
                    params = new JSONObject();
                    params.put("exemplaire_id", element.getId());
                    params.put("quantite", element.getQuantiteAvendre());
                    params.put("prix", element.getPrixVente());
                    params.put("depot_id", element.getDepotForAchat().getId());
                    exemplaires.put(params);
                }
            }
        }
        // Only comments with no idPrestation are sent, so comments already stored on the server
        // are not resent. Appointments use the same idPrestation filter, and products and
        // documents use a null id.
        for (Commentaire element : service.getComentaires()) {
            JSONObject params;
            //les nouveaux commentaires
            if (element.getIdPrestation() == null) {
                params = new JSONObject();
                params.put("titre", element.getTitre());
                params.put("detail", element.getDetail());
                commentaires.put(params);
            }
        }
        // Client products go out as reference and designation only, and only while they have no
        // id.
        for (ProduitClient element : service.getProduitClient()) {
            JSONObject params;
            //les nouveaux produits
            if (element.getId() == null) {
                params = new JSONObject();
                params.put("reference", element.getReference());
                params.put("designation", element.getDesignation());
                produits.put(params);
            }
        }
        // A document with a null reference, expiry date or file omits that key instead of sending
        // null, while designation is always put.
        for (DocumentsModele doc : service.getDocuments()) {
            //les nouveaux documents
            if (doc.getId() == null) {
                JSONObject Myjson = new JSONObject();
                if (doc.getReference() != null) {
                    Myjson.put("reference", doc.getReference());
                }
                Myjson.put("designation", doc.getDesignation());
                if (doc.getDateExpiration() != null) {
                    Myjson.put("date_expiration", doc.getDateExpiration());
                }
                if (doc.getFichier() != null) {
                    Myjson.put("fichier", doc.getFichier());
                }
                documents.put(Myjson);
            }
        }
        // The appointment title is sent under designation, and the notification flag under
        // is_notified.
        for (RendezvousModele element : service.getListeRendezvous()) {
            JSONObject params;
            //les nouveaux rendez-vous
            if (element.getIdPrestation() == null) {
                params = new JSONObject();
                params.put("date", element.getDate());
                params.put("designation", element.getTitre());
                params.put("detail", element.getDetail());
                params.put("is_notified", element.isNotifier());
                Rendezvous.put(params);
            }
        }

        JSONObject Myjson = new JSONObject();

        // The client is required here, while utilisateur_id and etat_id are left out when their
        // objects are unset.
        Myjson.put("client_id", service.getClient().getId());
        if (service.getUser() != null) {
            Myjson.put("utilisateur_id", service.getUser().getId());
        }
        // type_destockage comes from the logged-in user's settings, not from this order.
        Myjson.put("type_destockage", FXMLLoginController.user.getDestockage().getDesignation());

        // Decimal commas become dots and null becomes "0": a tva of "19,5" is sent as "19.5".
        // remise, timber and the payment amount follow the same rule.
        Myjson.put("tva", service.getTva() != null ? service.getTva().replace(",", ".") : "0");
        if (service.getEtat() != null) {
            Myjson.put("etat_id", service.getEtat().getId());
        }
        // progression and date_fin are put as is; org.json's put removes the key when the value is
        // null, so an unset value is simply absent.
        Myjson.put("progression", service.getProgression());
        Myjson.put("remise", service.getRemise() != null ? service.getRemise().replace(",", ".") : "0");
        Myjson.put("timber", service.getTimbre() != null ? service.getTimbre().replace(",", ".") : "0");
        Myjson.put("date_fin", service.getDatefin());
        if (service.getVersment() != null) {
            JSONObject param = new JSONObject();
            param.put("montant", service.getVersment().getMontant() != null ? service.getVersment().getMontant().replace(",", ".") : "0");
            // The payment method is lower-cased, so "Cheque" is sent as "cheque"; the bank and
            // cheque number are sent as given.
            param.put("modalite_paiement", service.getVersment().getModalite().toLowerCase());
            param.put("nom_banque", service.getVersment().getBanque());
            param.put("num_cheque", service.getVersment().getCheque());
            Myjson.put("versement", param);
        }
        // exemplaires is always present, even when empty, while the other arrays are added only
        // when they hold at least one entry.
        Myjson.put("exemplaires", exemplaires);
        Myjson.put("destocker", service.isDestocker());
        if (commentaires.length() > 0) {
            Myjson.put("commentaires", commentaires);
        }
        if (produits.length() > 0) {
            Myjson.put("produit_client", produits);
        }
        if (Rendezvous.length() > 0) {
            Myjson.put("rendez-vous", Rendezvous);
        }
        if (types.length() > 0) {
            Myjson.put("types", types);
        }
        if (documents.length() > 0) {
            Myjson.put("documents", documents);
        }
        // The whole payload, client and payment data included, is printed to standard output on
        // every call.
        System.out.println("Myjson prestations service :" + Myjson);

        return Myjson;
    }

    /**
     * Reads the detailed view of one order. Unlike fromJson it reads details, the line items,
     * service types, comments and client products, but not totalVerse or date_fin. Only id is
     * mandatory; get throws JSONException when it is missing.
     */
    public static ServiceModele fromJsonDetails(JSONObject receivedData) throws JSONException {

        ServiceModele service = new ServiceModele();
        service.setId(receivedData.get("id").toString());
        // A client key holding JSON null falls back to the logged-in user's client; a missing key
        // leaves client null.
        if (receivedData.has("client")) {
            if (receivedData.get("client").toString() != "null") {
                service.setClient(ModeleClient.fromJson(receivedData.getJSONObject("client")));
            } else {
                service.setClient(FXMLLoginController.user.getClient());
            }

        }
        if (receivedData.has("utilisateur")) {
            if (receivedData.get("utilisateur").toString() != "null") {
                service.setUser(ModeleUserAdmin.fromJson(receivedData.getJSONObject("utilisateur")));
            }

        }
        if (receivedData.has("totalTTC_lettres")) {
            service.setTotal_lettre(receivedData.get("totalTTC_lettres").toString());
        }
        // optJSONObject yields null for a JSON null or a non-object value, so such an etat is
        // skipped rather than failing.
        if (receivedData.has("etat") && receivedData.optJSONObject("etat") != null) {
            service.setEtat(SimpleModel.fromJson(receivedData.optJSONObject("etat")));
        }
        if (receivedData.has("destocker")) {
            service.setDestocker(receivedData.getBoolean("destocker"));
        }
        if (receivedData.has("type")) {
            service.setType(receivedData.get("type").toString());
        }
        if (receivedData.has("reference")) {
            service.setReference(receivedData.get("reference").toString());
        }

        if (receivedData.has("progression")) {
            service.setProgression(receivedData.get("progression").toString());
        }
        // A JSON null remise is skipped, so the field stays null and toJson later sends "0".
        if (receivedData.has("remise")) {
            if (receivedData.get("remise").toString() != "null") {
                service.setRemise(receivedData.get("remise").toString());
            }
        }
        if (receivedData.has("codeBarre")) {
            service.setCodeBarre(receivedData.get("codeBarre").toString());
        }
        if (receivedData.has("totalTTC")) {
            service.setTotalTTC(receivedData.get("totalTTC").toString());
        }
        if (receivedData.has("totalHT")) {
            service.setTotalHT(receivedData.get("totalHT").toString());
        }
        if (receivedData.has("numero")) {
            service.setNum(receivedData.get("numero").toString());
        }
        if (receivedData.has("details")) {
            service.setDetails(receivedData.get("details").toString());
        }
        if (receivedData.has("montantTVA")) {
            service.setTaxes(receivedData.get("montantTVA").toString());
        }
        if (receivedData.has("montantRestant")) {
            service.setRestant(receivedData.get("montantRestant").toString());
        }
        if (receivedData.has("montantTimber")) {
            service.setMontantTimber(receivedData.get("montantTimber").toString());
        }
        if (receivedData.has("montantRemise")) {
            service.setMontantRemise(receivedData.get("montantRemise").toString());
        }
        // A JSON null timber keeps the "0.0" default.
        if (receivedData.has("timber")) {
            if (receivedData.get("timber").toString() != "null") {
                service.setTimbre(receivedData.get("timber").toString());
            }
        }
        if (receivedData.has("tva")) {
            service.setTva(receivedData.get("tva").toString());
        }
        if (receivedData.has("created_at")) {
            service.setCreatedAt(receivedData.get("created_at").toString());
        }
        // Items from both arrays go into one list, mirroring toJson, which splits them again by
        // isIsService.
        ObservableList<ExemplaireModel> exemplairesListTMP = FXCollections.observableArrayList();
        if (receivedData.has("exemplaires")) {
            JSONArray element = receivedData.getJSONArray("exemplaires");

            for (int i = 0; i < element.length(); i++) {
                // Each entry nests the copy under exemplaire_details with its depot, while the
                // sold price and quantity sit on the entry itself; ExemplaireModel then derives
                // the line's totalHT from that quantity and price.
                ExemplaireModel exemplaireTMP = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                exemplaireTMP.setPrixVente(element.getJSONObject(i).getString("prix"));
                exemplaireTMP.setQuantiteVendu(element.getJSONObject(i).getString("quantite"));
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteVendu(), exemplaireTMP.getPrixVente());
                exemplairesListTMP.add(exemplaireTMP);
            }
        }
        // Each service type becomes a pseudo line item: its id and montant become the item's id
        // and sale price, with no depot or expiry, sold by piece and flagged as a service so
        // toJson emits it under types.
        if (receivedData.has("typesServices")) {
            JSONArray element = receivedData.getJSONArray("typesServices");

            for (int i = 0; i < element.length(); i++) {
                TypeServiceModele s = TypeServiceModele.fromJson(element.getJSONObject(i));
                ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setDesignation(s.getDesignation());
                exemplaireTMP.setDepotForAchat(null);
                exemplaireTMP.setId(s.getId());
                exemplaireTMP.setPrixVente(s.getMontant());
                exemplaireTMP.setDateExpiration(null);
                exemplaireTMP.setIsService(true);
                exemplaireTMP.setTypeVente("piece");
                exemplaireTMP.setIsPromotion("Oui");
                exemplairesListTMP.add(exemplaireTMP);
            }
        }
        service.setListeExemplaires(exemplairesListTMP);

        // Comments and client products replace the default empty lists only when their keys are
        // present.
        if (receivedData.has("commentaires")) {
            JSONArray ListeCommentaire = receivedData.getJSONArray("commentaires");
            ObservableList<Commentaire> comentaires = FXCollections.observableArrayList();
            for (int i = 0; i < ListeCommentaire.length(); i++) {
                comentaires.add(Commentaire.fromJson(ListeCommentaire.getJSONObject(i)));
            }
            service.setComentaires(comentaires);

        }
        if (receivedData.has("produitClient")) {
            JSONArray ListeProduitClient = receivedData.getJSONArray("produitClient");
            ObservableList<ProduitClient> produitclient = FXCollections.observableArrayList();
            for (int i = 0; i < ListeProduitClient.length(); i++) {
                produitclient.add(ProduitClient.fromJson(ListeProduitClient.getJSONObject(i)));
            }
            service.setProduitClient(produitclient);
        }
        // Only id and name are kept from createur; a JSON null createur sets it to null
        // explicitly.
        if (receivedData.has("createur")) {
            if (receivedData.get("createur").toString() != "null") {
                ModeleUserAdmin user = new ModeleUserAdmin();
                user.setId(receivedData.getJSONObject("createur").getString("id"));
                user.setName(receivedData.getJSONObject("createur").getString("name"));
                service.setCreateur(user);
            } else {
                service.setCreateur(null);
            }

        }
        // A missing count becomes "0", so getNbrCommentaire returns a value after this reader.
        if (receivedData.has("nbr_commentaires")) {
            service.setNbrCommentaire(receivedData.get("nbr_commentaires").toString());
        } else {
            service.setNbrCommentaire("0");
        }

        return service;
    }

    /**
     * Lighter reader for list rows. It handles the scalars like fromJsonDetails and adds
     * totalVerse and date_fin, but it leaves details unset and every list empty. It also declares
     * the broader Exception.
     */
    public static ServiceModele fromJson(JSONObject receivedData) throws JSONException, Exception {

        ServiceModele service = new ServiceModele();
        service.setId(receivedData.get("id").toString());
        if (receivedData.has("client")) {
            if (receivedData.get("client").toString() != "null") {
                service.setClient(ModeleClient.fromJson(receivedData.getJSONObject("client")));
            } else {
                service.setClient(FXMLLoginController.user.getClient());
            }

        }
        if (receivedData.has("utilisateur")) {
            if (receivedData.get("utilisateur").toString() != "null") {
                service.setUser(ModeleUserAdmin.fromJson(receivedData.getJSONObject("utilisateur")));
            }

        }
        if (receivedData.has("totalTTC_lettres")) {
            service.setTotal_lettre(receivedData.get("totalTTC_lettres").toString());
        }
        if (receivedData.has("etat") && receivedData.optJSONObject("etat") != null) {
            service.setEtat(SimpleModel.fromJson(receivedData.optJSONObject("etat")));
        }
        if (receivedData.has("destocker")) {
            service.setDestocker(receivedData.getBoolean("destocker"));
        }
        if (receivedData.has("type")) {
            service.setType(receivedData.get("type").toString());
        }
        if (receivedData.has("reference")) {
            service.setReference(receivedData.get("reference").toString());
        }

        if (receivedData.has("progression")) {
            service.setProgression(receivedData.get("progression").toString());
        }
        if (receivedData.has("remise")) {
            if (receivedData.get("remise").toString() != "null") {
                service.setRemise(receivedData.get("remise").toString());
            }
        }
        if (receivedData.has("codeBarre")) {
            service.setCodeBarre(receivedData.get("codeBarre").toString());
        }
        if (receivedData.has("totalTTC")) {
            service.setTotalTTC(receivedData.get("totalTTC").toString());
        }
        if (receivedData.has("totalHT")) {
            service.setTotalHT(receivedData.get("totalHT").toString());
        }
        if (receivedData.has("numero")) {
            service.setNum(receivedData.get("numero").toString());
        }

        if (receivedData.has("montantTVA")) {
            service.setTaxes(receivedData.get("montantTVA").toString());
        }
        if (receivedData.has("montantRestant")) {
            service.setRestant(receivedData.get("montantRestant").toString());
        }
        if (receivedData.has("montantTimber")) {
            service.setMontantTimber(receivedData.get("montantTimber").toString());
        }
        if (receivedData.has("montantRemise")) {
            service.setMontantRemise(receivedData.get("montantRemise").toString());
        }
        if (receivedData.has("timber")) {
            if (receivedData.get("timber").toString() != "null") {
                service.setTimbre(receivedData.get("timber").toString());
            }
        }
        // Unlike most keys here, a JSON null totalVerse is skipped and leaves the field null;
        // unguarded keys such as montantRestant store the text "null" instead.
        if (receivedData.has("totalVerse")) {
            if (receivedData.get("totalVerse").toString() != "null") {
                service.setTotalVerse(receivedData.get("totalVerse").toString());
            }
        }
        if (receivedData.has("tva")) {
            service.setTva(receivedData.get("tva").toString());
        }
        if (receivedData.has("created_at")) {
            service.setCreatedAt(receivedData.get("created_at").toString());
        }

        if (receivedData.has("createur")) {
            if (receivedData.get("createur").toString() != "null") {
                ModeleUserAdmin user = new ModeleUserAdmin();
                user.setId(receivedData.getJSONObject("createur").getString("id"));
                user.setName(receivedData.getJSONObject("createur").getString("name"));
                service.setCreateur(user);
            } else {
                service.setCreateur(null);
            }

        }
        if (receivedData.has("nbr_commentaires")) {
            service.setNbrCommentaire(receivedData.get("nbr_commentaires").toString());
        } else {
            service.setNbrCommentaire("0");
        }
        // date_fin is read only by this reader, and toJson sends it back under the same key.
        if (receivedData.has("date_fin")) {
            service.setDatefin(receivedData.get("date_fin").toString());
        }

        return service;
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

    /**
     * Returns the live list, not a copy, so a caller's edits change what toJson sends.
     */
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
     * Reads one point of a monthly statistic: nombre_prestations goes into nombreVente and mois
     * into mois. Both keys are optional and every other field is left unset.
     */
    public static ServiceModele fromJsonGraphe(JSONObject receivedData) throws JSONException {

        ServiceModele service = new ServiceModele();
        if (receivedData.has("nombre_prestations")) {
            service.setNombreVente(receivedData.get("nombre_prestations").toString());
        }
        if (receivedData.has("mois")) {
            service.setMois(receivedData.get("mois").toString());
        }
        return service;
    }

}
