/*
 * Holds one subscription record with its client, totals, payment and attached item and document
 * lists, and converts it to and from the JSON the server exchanges. fromJson builds a new instance
 * from a server object, copying each key it finds as a string. toJson builds the request body from
 * an instance: items flagged as services become a types array, and documents without an id become
 * a documents array. Both directions can read the static logged-in user held by
 * FXMLLoginController, fromJson for a fallback client and toJson for the stock-release type, so a
 * user must be logged in before they run.
 */
package torlabex.Models;

import torlabex.Login.FXMLLoginController;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbonnementModele {
	
	private String id;
	private String designation;
	private String date_debut;
	private String date_fin;
	
	private ModeleClient client;
	
	private String totalHT;
	private VersementModel Versement;
	private String Restant;
	/**
	 * The three lists start empty rather than null, so toJson can loop over them with no null
	 * check as long as no setter replaces them with null.
	 */
	private ObservableList<ExemplaireModel> listeExemplaires = FXCollections.observableArrayList();
	private ObservableList<TypeServiceModele> listeTypeService = FXCollections.observableArrayList();
	private ObservableList<DocumentsModele> Documents = FXCollections.observableArrayList();
	
	/**
	 * Defaults to "0.0" and keeps that value when a server response has no "timber" key.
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
	
	public String getTotalHT() {
		return totalHT;
	}
	public void setTotalHT(String totalHT) {
		this.totalHT = totalHT;
	}
	public VersementModel getVersement() {
		return Versement;
	}
	public void setVersement(VersementModel versement) {
		Versement = versement;
	}
	public String getRestant() {
		return Restant;
	}
	public void setRestant(String restant) {
		Restant = restant;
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
	public void setListeTypeService(ObservableList<TypeServiceModele> listeParametre) {
		this.listeTypeService = listeParametre;
	}
	public ObservableList<DocumentsModele> getDocuments() {
		return Documents;
	}
	public void setDocuments(ObservableList<DocumentsModele> files) {
		this.Documents = files;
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
	public void setRemise(String remise) {
		Remise = remise;
	}
	public String getTva() {
		return tva;
	}
	public void setTva(String tva) {
		this.tva = tva;
	}
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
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
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTotalVerse() {
		return totalVerse;
	}
	public void setTotalVerse(String totalVerse) {
		this.totalVerse = totalVerse;
	}
	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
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
	public String getDate_debut() {
		return date_debut;
	}
	public void setDate_debut(String date_debut) {
		this.date_debut = date_debut;
	}
	public String getDate_fin() {
		return date_fin;
	}
	public void setDate_fin(String date_fin) {
		this.date_fin = date_fin;
	}
	public ModeleClient getClient() {
		return client;
	}
	public void setClient(ModeleClient client) {
		this.client = client;
	}
	
	/**
	 * id and designation are read with get, which throws JSONException when the key is missing.
	 * Every other key is optional and its field stays null, or "0.0" for timbre, when absent.
	 * Every value is stored through toString, so a JSON number 1500.5 becomes the text "1500.5".
	 */
	public static AbonnementModele fromJson(JSONObject receivedData) throws JSONException, Exception {
		AbonnementModele abonnement = new AbonnementModele();
		abonnement.setId(receivedData.get("id").toString());
		abonnement.setDesignation(receivedData.get("designation").toString());
		if(receivedData.has("type"))
			abonnement.setType(receivedData.get("type").toString());
		if(receivedData.has("numero"))
			abonnement.setNumero(receivedData.get("numero").toString());
		if(receivedData.has("date_debut"))
			abonnement.setDate_debut(receivedData.get("date_debut").toString());
		if(receivedData.has("date_fin"))
			abonnement.setDate_fin(receivedData.get("date_fin").toString());
		// When a client key is present, the instance gets either the parsed nested client object
		// or the logged-in user's own client.
		if(receivedData.has("client")) {
			if(receivedData.get("client").toString() != "null")
			    abonnement.setClient(ModeleClient.fromJson(receivedData.getJSONObject("client")));
			else
				abonnement.setClient(FXMLLoginController.user.getClient());
		}
		if(receivedData.has("totalHT"))
			abonnement.setTotalHT(receivedData.get("totalHT").toString());
		if(receivedData.has("montantRestant"))
			abonnement.setRestant(receivedData.get("montantRestant").toString());
		if(receivedData.has("tva"))
			abonnement.setTva(receivedData.get("tva").toString());
		if(receivedData.has("totalTTC"))
			abonnement.setTotalTTC(receivedData.get("totalTTC").toString());
		if(receivedData.has("reference"))
			abonnement.setReference(receivedData.get("reference").toString());
		if(receivedData.has("remise")&&receivedData.get("remise").toString()!= "null")
			abonnement.setRemise(receivedData.get("remise").toString());
		// The JSON key is spelled "timber" while the field is timbre, and toJson writes the same
		// key back.
		if(receivedData.has("timber")&&receivedData.get("timber").toString()!= "null")
			abonnement.setTimbre(receivedData.get("timber").toString());
		if(receivedData.has("totalVerse")&&receivedData.get("totalVerse").toString()!= "null")
			abonnement.setTotalVerse(receivedData.get("totalVerse").toString());
		return abonnement;
	}
	
	/**
	 * The instance must already hold a client, and the logged-in user must have a stock-release
	 * setting; otherwise a NullPointerException is thrown while the body is built.
	 */
	public static JSONObject toJson(AbonnementModele abonnement) throws JSONException {
		
		JSONArray types = new JSONArray();
		// Only items whose isIsService is true are sent. Each one becomes {type_id, quantite,
		// prix}, built from the item id, the quantity to sell and the sale price.
		for (ExemplaireModel element : abonnement.getListeExemplaires()) {
			if(element.isIsService()) {
			JSONObject params1 = new JSONObject();
			params1.put("type_id",element.getId());
			params1.put("quantite",element.getQuantiteAvendre());
			params1.put("prix",element.getPrixVente());
			types.put(params1);
			}
			
		}
		JSONArray documents = new JSONArray();
		for (DocumentsModele doc : abonnement.getDocuments()) {
			// Documents that already have an id are skipped, so only documents without an id are
			// sent. For each of those, reference, expiration date and file are added only when
			// they are non-null.
			if(doc.getId() == null) {
				JSONObject Myjson = new JSONObject();
				if(doc.getReference() != null)
					Myjson.put("reference",doc.getReference());
				Myjson.put("designation",doc.getDesignation());
				if(doc.getDateExpiration() != null)
					Myjson.put("date_expiration",doc.getDateExpiration());
				if(doc.getFichier() != null)
					Myjson.put("fichier",doc.getFichier());
				documents.put(Myjson);
			}
			
		}
  		JSONObject Myjson = new JSONObject();
		Myjson.put("type_destockage",FXMLLoginController.user.getDestockage().getDesignation());
  		Myjson.put("client_id",abonnement.getClient().getId());
		Myjson.put("designation",abonnement.getDesignation());
		Myjson.put("reference",abonnement.getReference());
  		// org.json removes a key when it is put with a null value, so a null remise, reference,
  		// tva or date leaves that key out of the body instead of sending null.
  		Myjson.put("remise",abonnement.getRemise());
  		Myjson.put("timber",abonnement.getTimbre());
  		Myjson.put("tva", abonnement.getTva());
  		Myjson.put("date_debut",abonnement.getDate_debut());
		Myjson.put("date_fin",abonnement.getDate_fin());
		if(abonnement.getVersement() != null) {
  		JSONObject param = new JSONObject();
  		param.put("montant", abonnement.getVersement().getMontant());
  		// The payment method is lower-cased before sending, so a null modality throws a
  		// NullPointerException here.
  		param.put("modalite_paiement",abonnement.getVersement().getModalite().toLowerCase());
  		param.put("nom_banque",abonnement.getVersement().getBanque());
  		param.put("num_cheque",abonnement.getVersement().getCheque());
  		Myjson.put("versement",param);
		}
		// The arrays are added only when they have at least one entry; otherwise the keys are left
		// out rather than sent as empty arrays.
		if(types.length() > 0)
			Myjson.put("types",types);
		if(documents.length() > 0)
			Myjson.put("documents",documents);
  		
		System.out.println("Myjson abonnement:"+Myjson);
		return Myjson;
	}

}
