/*
 * Holds one supplier purchase, or one purchase lot of an item, and converts between it and server
 * JSON. toJson builds the creation payload from the supplier, rates, optional payment and product
 * lines. Destockage builds a payload that pairs one item id with the ids of chosen purchases. Two
 * readers handle different response shapes: fromJsonListAchat parses a full purchase with totals,
 * creator and item lines, while fromJson parses a lot record with lot number, expiry, price and
 * quantities. versementsTotal is the one field computed here instead of copied.
 */
package torlabex.Models;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchatModel {
	
	
	
	private String IdAchat;
	private String TotalHT;
	private String taxes;
	private String TotalTTC;
	private String restantTotal;
	private String timber;
	private String total_lettre;
	private String createAt;
	private String numero_lot;
	private String reference;
	private String quantiteRestant;
	private String prixAchat;
	private String dateExp;
	private String quantiteAchete;
	/**
	 * Holds TTC minus the remaining amount, filled only by setVersementsTotal and never read
	 * directly from JSON.
	 */
	private double versementsTotal;
	private VersementModel versement;
	private String Tva;
	
	private String Details;
	
	private ModeleFournisseur Fournisseur;
	
	private String Updatedat;
	private ModeleUserAdmin Createur;
	private int NumBon;
	private String QuantiteExpire;
	private String montantTimber;
	private String totalVerse;
	
	
	public String getQuantiteAchete() {
		return quantiteAchete;
	}

	public void setQuantiteAchete(String quantiteAchete) {
		this.quantiteAchete = quantiteAchete;
	}

	public String getQuantiteRestant() {
		return quantiteRestant;
	}

	public void setQuantiteRestant(String quantiteRestant) {
		this.quantiteRestant = quantiteRestant;
	}

	public String getPrixAchat() {
		return prixAchat;
	}

	public void setPrixAchat(String prixAchat) {
		this.prixAchat = prixAchat;
	}

	public String getDateExp() {
		return dateExp;
	}

	public void setDateExp(String dateExp) {
		this.dateExp = dateExp;
	}

	public String getNumero_lot() {
		return numero_lot;
	}

	public void setNumero_lot(String numero_lot) {
		this.numero_lot = numero_lot;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getCreateAt() {
		return createAt;
	}

	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}

	public String getTotal_lettre() {
		return total_lettre;
	}

	public void setTotal_lettre(String total_lettre) {
		this.total_lettre = total_lettre;
	}

	public String getTimber() {
		return timber;
	}

	public void setTimber(String timber) {
		this.timber = timber;
	}

	public String getTotalVerse() {
		return totalVerse;
	}

	public void setTotalVerse(String totalVerse) {
		this.totalVerse = totalVerse;
	}

	public String getMontantTimber() {
		return montantTimber;
	}

	public void setMontantTimber(String montantTimber) {
		this.montantTimber = montantTimber;
	}

	public String getQuantiteExpire() {
		return QuantiteExpire;
	}

	public void setQuantiteExpire(String quantiteExpire) {
		QuantiteExpire = quantiteExpire;
	}

	public int getNumBon() {
		return NumBon;
	}

	public void setNumBon(int numBon) {
		NumBon = numBon;
	}

	public ModeleUserAdmin getCreateur() {
		return Createur;
	}

	public void setCreateur(ModeleUserAdmin createur) {
		Createur = createur;
	}

	/**
	 * Starts as an empty list. The full constructor replaces it with the caller's list, and
	 * fromJsonListAchat replaces it when the response has exemplaires.
	 */
	ObservableList<ExemplaireModel> ListeProduits = FXCollections.observableArrayList();
	
	
	/**
	 * Stores the given list itself rather than a copy and computes no totals. TTC, remaining
	 * amount and versementsTotal stay unset.
	 */
	public  AchatModel(String totalHT, String tva,
                       ModeleFournisseur fournisseur, VersementModel versement, ObservableList<ExemplaireModel> listeProduits) {
		
		this.TotalHT = totalHT;
	    this.Tva = tva;
	    this.Fournisseur = fournisseur;
	    this.versement=versement;
	    this.ListeProduits = listeProduits;
	}
	
	public AchatModel() {
		
	}

	
	
	/**
	 * Each product must have a depot for purchase and the purchase must have a supplier; otherwise
	 * the chained getId calls throw a NullPointerException. One exemplaires entry is written per
	 * product, in list order.
	 */
	public static JSONObject toJson(AchatModel achatTMP) throws JSONException {
		
		
  		JSONArray jsonarray = new JSONArray();
	for (ExemplaireModel element : achatTMP.getListeProduits()) {
		JSONObject params = new JSONObject();
		params.put("exemplaire_id",element.getId());
		params.put("quantite",element.getQuantiteAcheter());
		params.put("prix_achat",element.getPrixAchat());
		params.put("num_lot", element.getNumLot());
		params.put("date_expiration",element.getDateExpiration());
		params.put("depot_id",element.getDepotForAchat().getId());
		jsonarray.put(params);
		}
	
		
		JSONObject Myjson = new JSONObject();
		Myjson.put("tva",achatTMP.getTva());
		Myjson.put("timber",achatTMP.getTimber());
		Myjson.put("fournisseur_id",achatTMP.getFournisseur().getId());
		// The payment is nested only when present. A null tva or timber drops that key, because
		// org.json removes keys put with null.
		if(achatTMP.getVersement() != null)
		Myjson.put("versement",VersementModel.toJson(achatTMP.getVersement()));
		Myjson.put("exemplaires", jsonarray);
		System.out.println("json achat : "+Myjson);
		return Myjson;
	}
	
	/**
	 * Collects the ids of the given purchases in list order. An empty list yields an empty achats
	 * array.
	 */
	public static JSONObject Destockage(ObservableList<AchatModel> ListeAchats,String idExemplaire) throws JSONException {
		//{ "exemplaire_id":49, "achats":[20,14,11,13,12] }
		
		ArrayList<String> AchatsIDs = new ArrayList<String>();
		
		for (int i=0;i<ListeAchats.size();i++) {
			AchatsIDs.add(ListeAchats.get(i).getIdAchat());
			
		}
		
		JSONObject Myjson = new JSONObject();
		Myjson.put("exemplaire_id",idExemplaire );
		// org.json wraps the ArrayList into a JSON array, which produces the achats array shown in
		// the comment above.
		Myjson.put("achats", AchatsIDs);
		
		System.out.println("json destockage :"+Myjson);
		return Myjson;
	}
	
	
	/**
	 * Every key is optional, so a missing key leaves its field null, or 0 for NumBon. A malformed
	 * nested supplier, creator or item line throws, and the exception reaches the caller.
	 */
	public static AchatModel fromJsonListAchat(JSONObject receivedData) throws JSONException, Exception {
		AchatModel AchatTMP = new AchatModel();
		
		if (receivedData.has("id"))
		AchatTMP.setIdAchat(receivedData.get("id").toString());

		if(receivedData.has("fournisseur"))
		AchatTMP.setFournisseur(ModeleFournisseur.fromJson(receivedData.getJSONObject("fournisseur")));	
				
		if(receivedData.has("quantite_expiree"))
		AchatTMP.setQuantiteExpire(receivedData.get("quantite_expiree").toString());
		
		if (receivedData.has("timber"))
		AchatTMP.setTimber(receivedData.get("timber").toString());
		
		if(receivedData.has("totalTTC_lettres"))
		AchatTMP.setTotal_lettre(receivedData.get("totalTTC_lettres").toString());		
	
		if (receivedData.has("totalHT"))
		AchatTMP.setTotalHT(receivedData.get("totalHT").toString());

		if (receivedData.has("totalTTC"))
		AchatTMP.setTotalTTC(receivedData.get("totalTTC").toString());
		
		// "restant" takes priority, and "totalRestant" is read only when "restant" is absent.
		if (receivedData.has("restant"))
		AchatTMP.setRestantTotal(receivedData.get("restant").toString());
		else if (receivedData.has("totalRestant"))
			AchatTMP.setRestantTotal(receivedData.get("totalRestant").toString());

		if(receivedData.has("numero")&&receivedData.get("numero").toString() != "null")
		AchatTMP.setNumBon(receivedData.getInt("numero"));
		
		// Must run after both TTC and the remaining amount are set. For example, "1190.00" and
		// "190.00" give versementsTotal 1000.0. When either value is missing, versementsTotal
		// stays 0.0.
		if (AchatTMP.getTotalTTC()!= null && AchatTMP.getRestantTotal()!=null )
		AchatTMP.setVersementsTotal(AchatTMP.getTotalTTC(), AchatTMP.getRestantTotal());
		
		if (receivedData.has("totalVerse")&&receivedData.get("totalVerse").toString()!= "null")
		AchatTMP.setTotalVerse(receivedData.get("totalVerse").toString());
		
		
		if(receivedData.has("montantTVA"))
		AchatTMP.setTaxes(receivedData.get("montantTVA").toString());

		if (receivedData.has("tva"))
		AchatTMP.setTva(receivedData.get("tva").toString());
		
		if(receivedData.has("created_at"))
		AchatTMP.setCreateAt(receivedData.get("created_at").toString());

		if(receivedData.has("montantTimber"))
		AchatTMP.setMontantTimber(receivedData.get("montantTimber").toString());
		
		// Only the creator's id and name are copied into a new ModeleUserAdmin. getString throws
		// JSONException if either key is missing from the nested object.
		if(receivedData.has("createur"))
		{
			if(receivedData.get("createur").toString() != "null")
			{
				ModeleUserAdmin user = new ModeleUserAdmin();
				user.setId(receivedData.getJSONObject("createur").getString("id"));
				user.setName(receivedData.getJSONObject("createur").getString("name"));
				AchatTMP.setCreateur(user);
			}else
				AchatTMP.setCreateur(null);
		}
		if(receivedData.has("exemplaires"))
		{
			// Each line's nested exemplaire_details is parsed first. The line's prix_achat and
			// quantite_achat then overwrite the item's values, and totalHT is computed last from
			// those two. Moving that step earlier would compute it from the wrong values.
			JSONArray element = receivedData.getJSONArray("exemplaires");
			ObservableList<ExemplaireModel> exemplairesListTMP = FXCollections.observableArrayList();
			for (int i=0;i<element.length();i++ )
			{
				ExemplaireModel exemplaireTMP =ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),null);
				exemplaireTMP.setPrixAchat(element.getJSONObject(i).getString("prix_achat"));
				exemplaireTMP.setQuantiteAcheter(element.getJSONObject(i).getString("quantite_achat"));
				exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAcheter(),exemplaireTMP.getPrixAchat());
				exemplairesListTMP.add(exemplaireTMP);
			}
			// Replaces the whole product list rather than adding to the existing one.
			AchatTMP.setListeProduits(exemplairesListTMP);
		}
		
		
		
       return AchatTMP;
	}
	
	public String getIdAchat() {
		return IdAchat;
	}


	public void setIdAchat(String idAchat) {
		IdAchat = idAchat;
	}


	public String getTotalHT() {
		return TotalHT;
	}


	public void setTotalHT(String totalHT) {
		TotalHT = totalHT;
	}


	public String getTva() {
		return Tva;
	}


	public void setTva(String tva) {
		Tva = tva;
	}




	public String getDetails() {
		return Details;
	}


	public void setDetails(String details) {
		Details = details;
	}


	public String getUpdatedat() {
		return Updatedat;
	}


	public void setUpdatedat(String updatedat) {
		Updatedat = updatedat;
	}

	public ModeleFournisseur getFournisseur() {
		return Fournisseur;
	}

	public void setFournisseur(ModeleFournisseur fournisseur) {
		Fournisseur = fournisseur;
	}

	public ObservableList<ExemplaireModel> getListeProduits() {
		return ListeProduits;
	}

	public void setListeProduits(ObservableList<ExemplaireModel> listeProduits) {
		ListeProduits = listeProduits;
	}

	public String getTotalTTC() {
		return TotalTTC;
	}

	public void setTotalTTC(String totalTTC) {
		TotalTTC = totalTTC;
	}

	public String getRestantTotal() {
		return restantTotal;
	}

	public void setRestantTotal(String restant) {
		this.restantTotal = restant;
	}

	public String getTaxes() {
		return taxes;
	}

	public void setTaxes(String taxes) {
		this.taxes = taxes;
	}

	public double getVersementsTotal() {
		return versementsTotal;
	}

	/**
	 * Both strings are parsed as doubles, so text that is not a number throws
	 * NumberFormatException. For example, "500" and "120.5" give 379.5.
	 */
	public void setVersementsTotal(String totalTTC,String rest) {
		this.versementsTotal = Double.parseDouble(totalTTC)-Double.parseDouble(rest);
	}

	public VersementModel getVersement() {
		return versement;
	}

	public void setVersement(VersementModel versement) {
		this.versement = versement;
	}
	
	/**
	 * Reads a lot record whose keys differ from fromJsonListAchat, such as id_achat, quantite and
	 * date_achat. Every key is optional and absent ones leave their fields null. No totals are
	 * set.
	 */
	public static AchatModel fromJson(JSONObject receivedData) throws JSONException {
		AchatModel AchatTMP = new AchatModel();
		if (receivedData.has("id_achat"))
		AchatTMP.setIdAchat(receivedData.get("id_achat").toString());	
		if (receivedData.has("reference"))
		AchatTMP.setReference(receivedData.get("reference").toString());
		if (receivedData.has("numero_lot"))
		AchatTMP.setNumero_lot(receivedData.get("numero_lot").toString());
		if(receivedData.has("date_expiration"))
		AchatTMP.setDateExp(receivedData.get("date_expiration").toString());
		if(receivedData.has("prix_achat"))
		AchatTMP.setPrixAchat(receivedData.get("prix_achat").toString());
		if(receivedData.has("quantite"))
		AchatTMP.setQuantiteAchete(receivedData.get("quantite").toString());
		if(receivedData.has("quantite_restante"))
		AchatTMP.setQuantiteRestant(receivedData.get("quantite_restante").toString());
		if(receivedData.has("date_achat"))
		AchatTMP.setCreateAt(receivedData.get("date_achat").toString());
   	
		return AchatTMP;
		
	}
	
	

}
