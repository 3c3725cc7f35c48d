/*
 * Represents a purchase order: its free-text details, its depot, an optional supplier and creator,
 * and an observable list of copies with the quantity to buy. toJson turns the order's contents
 * into a request body that lists each copy only by id and quantity. fromJsonListCommande rebuilds
 * an order from a server object, reading each key only when present. Nested depot, supplier and
 * copy parsing is delegated to the fromJson methods of the related models.
 */
package torlabex.Models;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandeAchatModel {



    private String id;
    private String details;
    private String num;
    private String codeBarre;
    /**
     * Filled from the codeBarreAttribut key, which is separate from the codeBarre key that fills
     * codeBarre.
     */
    private String codeBarreValue;
    private DepotModel depot;
    private String createdAt;

	private ModeleUserAdmin Createur;
	private ModeleFournisseur Fournisseur;

	 public ModeleUserAdmin getCreateur() {
		return Createur;
	}
	public void setCreateur(ModeleUserAdmin createur) {
		Createur = createur;
	}
	public ModeleFournisseur getFournisseur() {
		return Fournisseur;
	}
	public void setFournisseur(ModeleFournisseur fournisseur) {
		Fournisseur = fournisseur;
	}

		/**
		 * Starts as an empty observable list, so an order built with the no-argument constructor
		 * serialises an empty exemplaires array.
		 */
		ObservableList<ExemplaireModel> listeExemplaires = FXCollections.observableArrayList();

    /**
     * Stores the caller's list reference itself rather than a copy, so later edits to that list
     * are seen by this order and by toJson.
     */
    public CommandeAchatModel(String Details, DepotModel depot,ObservableList<ExemplaireModel> listeExemplaires2) {
    	 details = Details ;
         this.depot = depot ;
		 listeExemplaires = listeExemplaires2 ;
	}

	public CommandeAchatModel() {
	}
	public String getCodeBarreValue() {
		return codeBarreValue;
	}
	public void setCodeBarreValue(String codeBarreValue) {
		this.codeBarreValue = codeBarreValue;
	}
	/**
	 * Reads every value from the argument and none from this instance. Each copy becomes an object
	 * with exemplaire_id and quantite, so an order with two copies yields a two-element
	 * exemplaires array. fournisseur_id is added only when a supplier is set.
	 */
	public JSONObject toJson(CommandeAchatModel commandeTMP) throws JSONException {
		
		JSONArray jsonarray = new JSONArray();
			for (ExemplaireModel element : commandeTMP.getListeExemplaires()) {
					JSONObject params = new JSONObject() ;
					params.put("exemplaire_id", element.getId());
					params.put("quantite", element.getQuantiteAcheter());
					jsonarray.put(params);
				}
			
			JSONObject Myjson = new JSONObject() ;
			Myjson.put("details", commandeTMP.getDetails());
			if(commandeTMP.getFournisseur()!=null)
			Myjson.put("fournisseur_id", commandeTMP.getFournisseur().getId());
			// The depot must be set, since its id is read without a null check.
			Myjson.put("depot_id", commandeTMP.getDepot().getId());
			Myjson.put("exemplaires", jsonarray);
			
			
			System.out.println("Myhson cmd achat "+Myjson);

			return Myjson;
	
	}

  
    /**
     * Each key is optional; a missing key leaves the matching field at its default, null for most
     * fields and an empty list for the copies.
     */
    public static CommandeAchatModel fromJsonListCommande(JSONObject receivedData) throws JSONException {

		CommandeAchatModel CommandeTMP = new CommandeAchatModel() ;

		if(receivedData.has("id"))
		{
			CommandeTMP.setId(receivedData.get("id").toString());
		}
		if(receivedData.has("codeBarreAttribut"))
		{
			CommandeTMP.setCodeBarreValue(receivedData.get("codeBarreAttribut").toString());
		}
		if(receivedData.has("fournisseur") && receivedData.get("fournisseur").toString()!="null")
		{
			CommandeTMP.setFournisseur(ModeleFournisseur.fromJson(receivedData.getJSONObject("fournisseur")));
		}
		if(receivedData.has("numero"))
		{
			CommandeTMP.setNum(receivedData.get("numero").toString());
		}

		if(receivedData.has("codeBarre"))
		{
			System.out.println("has codeBarre");
			CommandeTMP.setCodeBarre(receivedData.get("codeBarre").toString());
		}
		if(receivedData.has("details"))
		{
			CommandeTMP.setDetails(receivedData.get("details").toString());
		}
		if(receivedData.has("depot"))
		{
			CommandeTMP.setDepot(DepotModel.fromJson(receivedData.getJSONObject("depot")));
		}
		if(receivedData.has("created_at"))
		{
			CommandeTMP.setCreatedAt(receivedData.get("created_at").toString());
		}
		if(receivedData.has("exemplaires"))
		{
			// Each entry must hold an exemplaire_details object and a quantite string.
			JSONArray element =receivedData.getJSONArray("exemplaires");
			ObservableList<ExemplaireModel> exemplairesListTMP = FXCollections.observableArrayList() ;
			for(int i=0 ; i<element.length();i++)
			{
				// The order-level depot JSON is passed to DepotModel.fromJson once per entry, so a
				// response with exemplaires must also contain a depot object, or getJSONObject
				// throws JSONException.
				ExemplaireModel exemplaireTMP = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),DepotModel.fromJson(receivedData.getJSONObject("depot")));
				exemplaireTMP.setQuantiteAcheter(element.getJSONObject(i).getString("quantite"));
				// The purchase price comes from the details' prixGros value, converted to a
				// string.
				exemplaireTMP.setPrixAchat(element.getJSONObject(i).getJSONObject("exemplaire_details").get("prixGros").toString()) ;
				exemplairesListTMP.add(exemplaireTMP);
			}
			CommandeTMP.setListeExemplaires(exemplairesListTMP);
		}

		// A present, non-null createur must be an object with both id and name.
		if(receivedData.has("createur"))
		{
			if(receivedData.get("createur").toString()!="null")
			{
				ModeleUserAdmin user = new ModeleUserAdmin();
				user.setId(receivedData.getJSONObject("createur").getString("id"));
				user.setName(receivedData.getJSONObject("createur").getString("name"));
				CommandeTMP.setCreateur(user);
			}
			else
			{
			CommandeTMP.setCreateur(null);
			}	
		}
		
		
		return CommandeTMP;
	}
	

    public String getId() {
        return id;
    }

    public void setId(String idAchat) {
        id = idAchat;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String Details) {
        details = Details;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String Addat) {
        createdAt = Addat;
    }

    public DepotModel getDepot() {
        return depot;
    }
    public void setDepot(DepotModel depot) {
        this.depot = depot;
    }
    public ObservableList<ExemplaireModel> getListeExemplaires() {
        return listeExemplaires;
    }

    public void setListeExemplaires(ObservableList<ExemplaireModel> ListeProduits) {
        listeExemplaires = ListeProduits;
    }
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getCodeBarre() {
		return codeBarre;
	}
	public void setCodeBarre(String codeBarre) {
		this.codeBarre = codeBarre;
	}
	}
