/*
 * Holds one expense record and converts it to and from the JSON used by the server, keeping every
 * value, amounts included, as a String. The static toJson builds a request body from a populated
 * instance, and the static fromJson builds a new instance from a response object. The two sides
 * use different key shapes. The outgoing body carries only the category id under categorie_id,
 * while incoming data nests a categorie object with designation and id. Incoming data also carries
 * id and createur, which toJson never sends.
 */
package torlabex.Models;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeModel {
	
	private String id ;
	private String montant;
	private String modalite;
	private String banque;
	private String cheque;
	/**
	 * Must be set before toJson is called, because toJson reads its id without a null check and
	 * would throw a NullPointerException.
	 */
	private ModeleTypeCharge typeCharge;
	private String createdAt;
	/**
	 * Payment date string as received from the server; when it is left null, toJson sends the
	 * current day instead.
	 */
	private String DatePaiment;
	/**
	 * Sent as caisse_id only when non-null, so an expense without a cash register omits the key
	 * entirely.
	 */
	private String IdCaisse;
	private ModeleUserAdmin Createur;
	private String commentaire ;



	public String getCommentaire() {
		return commentaire;
	}
	public void setCommentaire(String commentaire) {
		this.commentaire = commentaire;
	}
	public String getIdCaisse() {
		return IdCaisse;
	}
	public void setIdCaisse(String idCaisse) {
		IdCaisse = idCaisse;
	}
	/**
	 * Sets only amount and payment mode; the category must still be set through setTypeCharge
	 * before the object can be serialised.
	 */
	public ChargeModel(String montant2, String modalite2) {
		montant = montant2 ;
		modalite = modalite2 ;
		
	}
	public ModeleUserAdmin getCreateur() {
		return Createur;
	}
	public void setCreateur(ModeleUserAdmin createur) {
		Createur = createur;
	}
	public ChargeModel() {
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public ModeleTypeCharge getTypeCharge() {
		return typeCharge;
	}
	public void setTypeCharge(ModeleTypeCharge typeCharge) {
		this.typeCharge = typeCharge;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public String getDatePaiment() {
		return DatePaiment;
	}
	public void setDatePaiment(String datePaiment) {
		DatePaiment = datePaiment;
	}

	/**
	 * With org.json, put with a null value removes the key, so a null bank name, cheque number or
	 * comment leaves that key out of the body rather than sending JSON null.
	 */
	public static JSONObject toJson(ChargeModel charge) throws JSONException {
		JSONObject Myjson = new JSONObject() ;
			Myjson.put("montant", charge.getMontant());
			Myjson.put("modalite_paiement", charge.getModalite());
			Myjson.put("nom_banque", charge.getBanque());
			Myjson.put("num_cheque", charge.getCheque());
			Myjson.put("categorie_id", charge.getTypeCharge().getId());
			if(charge.getDatePaiment()!=null)
			Myjson.put("date_paiement", charge.getDatePaiment());
			else
			{
				// defaults the payment date to today
				DateFormat jour = new SimpleDateFormat("yyyy-MM-dd");
				// Formatted with the pattern above, giving a year-month-day string such as the
				// server expects for date_paiement.
				Date date = new Date();
				System.out.println("date :"+jour.format(date));
				Myjson.put("date_paiement", jour.format(date));
			}

			Myjson.put("commentaire", charge.getCommentaire());
			if(charge.getIdCaisse()!=null)
			{
				Myjson.put("caisse_id",charge.getIdCaisse());
			}
		
		System.out.println("json charge :"+Myjson);
		return Myjson;

	}
	/**
	 * The id, montant and modalite_paiement keys are mandatory: get throws JSONException when a
	 * key is absent, and toString turns numeric values into their text. Every other key is
	 * optional and leaves its field null when missing.
	 */
	public static ChargeModel fromJson(JSONObject receivedData) throws JSONException {

		ChargeModel charge = new ChargeModel() ;
		charge.setId(receivedData.get("id").toString());
		charge.setMontant(receivedData.get("montant").toString());
		charge.setModalite(receivedData.get("modalite_paiement").toString());
		if(receivedData.has("categorie"))
		{
			ModeleTypeCharge typeCharge = new ModeleTypeCharge();
			// The nested categorie object must supply both designation and id.
			typeCharge.setDesignation(receivedData.optJSONObject("categorie").getString("designation").toString());
			typeCharge.setId(receivedData.optJSONObject("categorie").getString("id").toString());
			charge.setTypeCharge(typeCharge);
		}

		if(receivedData.has("commentaire")){
			charge.setCommentaire(receivedData.get("commentaire").toString());
		}
		if(receivedData.has("nom_banque"))
		{
			if(receivedData.get("nom_banque").toString()!="null")
				charge.setBanque(receivedData.get("nom_banque").toString());
			else
				charge.setBanque(null);
		}

		if(receivedData.has("num_cheque"))
		{
			if(receivedData.get("num_cheque").toString()!="null")
				charge.setCheque(receivedData.get("num_cheque").toString());
			else
				charge.setCheque(null);
		}
		if(receivedData.has("createur"))
		{
			if(receivedData.get("createur").toString()!="null")
			{
				ModeleUserAdmin user = new ModeleUserAdmin();
				// A present, non-null createur must be an object carrying both id and name.
				user.setId(receivedData.getJSONObject("createur").getString("id"));
				user.setName(receivedData.getJSONObject("createur").getString("name"));
				charge.setCreateur(user);
			}
			else
				charge.setCreateur(null);
		}
		if(receivedData.has("date_paiement") && receivedData.get("date_paiement").toString()!="null")
		{
			charge.setDatePaiment(receivedData.get("date_paiement").toString());
		}


		return charge;

	}
}
