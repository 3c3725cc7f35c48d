/*
 * Holds a reservation document: client, dates, amounts kept as strings, an optional payment, and
 * lists of copies, service types and attached documents. It is mapped to and from org.json
 * objects. fromJson reads mostly optional keys with a few defaults. It does not read the lists or
 * the payment, so a parsed reservation keeps empty lists and a null Versement. toJson sorts the
 * list of copies into "exemplaires" and "types" by isIsService and sends only documents without an
 * id. It reads the stock-release type from the static FXMLLoginController.user, so a user must be
 * logged in before it runs.
 */
package torlabex.Models;

import torlabex.Login.FXMLLoginController;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationModel {
    private String id;
    private String designation;
    private String date;
    private ModeleClient client;
    private String nbrJours;
    private String emplacement;
    private String totalHT;
    /**
     * Optional payment; when null, toJson leaves out the "versement" key.
     */
    private VersementModel Versement;
    private String Restant;
    /**
     * These three lists start empty, so toJson can iterate them without null checks. The setters
     * replace them by assignment.
     */
    private ObservableList<ExemplaireModel> listeExemplaires = FXCollections.observableArrayList();
    private ObservableList<TypeServiceModele> listeTypeService = FXCollections.observableArrayList();
    private ObservableList<DocumentsModele> Documents = FXCollections.observableArrayList();
    /**
     * Defaults to "0.0", so a response with no usable "timber" value still leaves a numeric text
     * that toJson sends. The JSON key is spelled "timber" in both directions.
     */
    private String timbre="0.0";
    private String Remise;
    private String tva;
    private String reference;
    private String totalTTC;
    private String taxes;
    private String type;
    private String totalVerse;
    private String numero;

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }
    
    public String getTotalVerse() {
        return totalVerse;
    }

    public void setTotalVerse(String totalVerse) {
        this.totalVerse = totalVerse;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTotalTTC() {
        return totalTTC;
    }

    public void setTotalTTC(String totalTTC) {
        this.totalTTC = totalTTC;
    }

    public String getTaxes() {
        return taxes;
    }

    public void setTaxes(String taxes) {
        this.taxes = taxes;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getTimbre() {
        return timbre;
    }

    public void setTimbre(String timbre) {
        this.timbre = timbre;
    }
    
    
    public String getRemise() {
        return Remise;
    }

    public void setRemise(String Remise) {
        this.Remise = Remise;
    }

    public String getTva() {
        return tva;
    }

    public void setTva(String tva) {
        this.tva = tva;
    }

    

    public ObservableList<DocumentsModele> getDocuments() {
        return Documents;
    }

    public void setDocuments(ObservableList<DocumentsModele> Documents) {
        this.Documents = Documents;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ModeleClient getClient() {
        return client;
    }

    public void setClient(ModeleClient client) {
        this.client = client;
    }

    public String getNbrJours() {
        return nbrJours;
    }

    public void setNbrJours(String nbrJours) {
        this.nbrJours = nbrJours;
    }

    public String getEmplacement() {
        return emplacement;
    }

    public void setEmplacement(String emplacement) {
        this.emplacement = emplacement;
    }

    public String getTotalHT() {
        return totalHT;
    }

    public void setTotalHT(String totalHT) {
        this.totalHT = totalHT;
    }

    public VersementModel getVersement() {
        return Versement;
    }

    public void setVersement(VersementModel Versement) {
        this.Versement = Versement;
    }

    public String getRestant() {
        return Restant;
    }

    public void setRestant(String Restant) {
        this.Restant = Restant;
    }

    public ObservableList<ExemplaireModel> getListeExemplaires() {
        return listeExemplaires;
    }

    public void setListeExemplaires(ObservableList<ExemplaireModel> listeExemplaires) {
        this.listeExemplaires = listeExemplaires;
    }

    public ObservableList<TypeServiceModele> getListeTypeService() {
        return listeTypeService;
    }

    public void setListeTypeService(ObservableList<TypeServiceModele> listeTypeService) {
        this.listeTypeService = listeTypeService;
    }
    
    
    /**
     * id and designation are required: get throws JSONException if either is absent. Every other
     * key is optional.
     */
    public static ReservationModel fromJson(JSONObject receivedData) throws JSONException, Exception{
        
        ReservationModel reservation = new ReservationModel();
        
        reservation.setId(receivedData.get("id")+"");
        reservation.setDesignation(receivedData.get("designation")+"");
        if(receivedData.has("type"))
         reservation.setType(receivedData.get("type")+"");
        
         if(receivedData.has("numero"))
         reservation.setNumero(receivedData.get("numero")+"");
        
        // "date_reservation" and "date" both fill the same field. When both are present, "date" is
        // read later and wins; for example, a response with date_reservation "A" and date "B" ends
        // with "B".
        if(receivedData.has("date_reservation"))
            reservation.setDate(receivedData.get("date_reservation")+"");
        
        // The client branch either parses the nested object through ModeleClient.fromJson or uses
        // the logged-in user's client.
        if(receivedData.has("client"))
            if(receivedData.get("client").toString()!="null")
                reservation.setClient(ModeleClient.fromJson(receivedData.getJSONObject("client")));
            else
                reservation.setClient(FXMLLoginController.user.getClient());
                   
        if(receivedData.has("totalHT"))
            reservation.setTotalHT(receivedData.get("totalHT")+"");
        if(receivedData.has("montantRestant"))
            reservation.setRestant(receivedData.get("montantRestant")+"");
        if(receivedData.has("emplacement"))
            reservation.setEmplacement(receivedData.get("emplacement")+"");
        // A missing "nbr_jours" becomes "0", so toJson always has a day count to send.
        if(receivedData.has("nbr_jours"))
            reservation.setNbrJours(receivedData.get("nbr_jours")+"");
        else
            reservation.setNbrJours("0");
        if(receivedData.has("date"))
            reservation.setDate(receivedData.get("date")+"");
        if(receivedData.has("tva"))
            reservation.setTva(receivedData.get("tva")+"");
        if(receivedData.has("totalTTC"))
            reservation.setTotalTTC(receivedData.get("totalTTC")+"");
        if(receivedData.has("reference"))
            reservation.setReference(receivedData.get("reference")+"");
        // A remise whose text is "null" is not stored, leaving the field null.
        if(receivedData.has("remise"))
            if(receivedData.get("remise").toString()!="null")
                reservation.setRemise(receivedData.get("remise")+"");
        
         if(receivedData.has("timber"))
           if(receivedData.get("timber").toString()!="null")
                reservation.setTimbre(receivedData.get("timber")+"");
         
         if(receivedData.has("totalVerse"))
           if(receivedData.get("totalVerse").toString()!="null")
                reservation.setTotalVerse(receivedData.get("totalVerse")+"");
        
        return reservation;
    }
    
    /**
     * Preconditions: the client is non-null; every non-service copy has a purchase depot, because
     * getDepotForAchat().getId() is called; a payment, if present, has a non-null modalite,
     * because toLowerCase is called on it; and FXMLLoginController.user has a destockage.
     */
    public static JSONObject toJson(ReservationModel reservation) throws JSONException{
        
        JSONArray   exemplaires = new JSONArray();
        JSONArray   types = new JSONArray();
        
        for(ExemplaireModel element : reservation.getListeExemplaires())
        { 
            // Service lines go to "types" keyed by type_id. Stock copies go to "exemplaires" keyed
            // by exemplaire_id and carry depot_id. A list of one service and two stock copies
            // yields arrays of length 1 and 2.
            if(element.isIsService()){
                
                JSONObject params = new JSONObject();
                params.put("type_id", element.getId());
                params.put("quantite",element.getQuantiteAvendre());
                params.put("prix", element.getPrixVente()); 
                types.put(params); 
            }else{
                JSONObject params = new JSONObject();
                params.put("exemplaire_id", element.getId());
                params.put("quantite",element.getQuantiteAvendre());
                params.put("prix", element.getPrixVente());
                params.put("depot_id", element.getDepotForAchat().getId());  
                exemplaires.put(params); 
            }
            
        } 
        
        JSONArray   documents = new JSONArray();
        for(DocumentsModele element : reservation.getDocuments()) {
            // Documents that already have an id are left out. reference, date_expiration and
            // fichier are added only when non-null.
            if(element.getId()==null){
                JSONObject Myjson = new JSONObject();
                if(element.getReference()!=null)
                    Myjson.put("reference",element.getReference());
                
                Myjson.put("designation",element.getDesignation());
                
                if(element.getDateExpiration()!=null)
                    Myjson.put("date_expiration",element.getDateExpiration());
                
                if(element.getFichier()!=null)
                    Myjson.put("fichier",element.getFichier());
                
                documents.put(Myjson);
            }
        }
        // org.json's put with a null value drops the key. A reservation whose remise is null, for
        // example, is sent with no "remise" at all.
        JSONObject Myjson = new JSONObject(); 
        Myjson.put("type_destockage", FXMLLoginController.user.getDestockage().getDesignation());
        Myjson.put("client_id",reservation.getClient().getId() );
        Myjson.put("designation",reservation.getDesignation());
        Myjson.put("reference",reservation.getReference());
        Myjson.put("emplacement",reservation.getEmplacement());
        Myjson.put("nbr_jours",reservation.getNbrJours());
        Myjson.put("date_reservation",reservation.getDate());
        Myjson.put("remise",reservation.getRemise());
        Myjson.put("timber",reservation.getTimbre());
        Myjson.put("tva",reservation.getTva());
        
        if(reservation.getVersement()!=null){
                JSONObject param = new JSONObject(); 
               param.put("montant", reservation.getVersement().getMontant());
               // The payment mode is lowercased before sending, so "Cheque" is sent as "cheque".
               param.put("modalite_paiement", reservation.getVersement().getModalite().toLowerCase());
               param.put("nom_banque", reservation.getVersement().getBanque());
               param.put("num_cheque", reservation.getVersement().getCheque());
               Myjson.put("versement",param); 
            }
        // "exemplaires" is always sent, even as an empty array. "types" and "documents" are added
        // only when they have at least one entry.
        Myjson.put("exemplaires",exemplaires);
        if(types.length()>0)
        Myjson.put("types",types);
        
        if(documents.length()>0)
        Myjson.put("documents",documents);
        // Prints the full outgoing body to standard output.
        System.out.println("Myjson reservation:"+Myjson);
        return Myjson;
    }
    
}
