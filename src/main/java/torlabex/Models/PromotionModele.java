/*
 * Holds a promotion (designation, percentage, start and end dates, creation time, creator and a
 * list of product copies) as strings, and converts it to and from org.json objects. toJson builds
 * an outgoing body that reduces each product to its id under "produits". fromJson reads a full
 * response, including an optional creator object and nested product objects that it hands to
 * ExemplaireModel.fromJson. fromJsonSimple reads only the scalar fields. Every value is stored as
 * text, so numbers from JSON are turned into strings by appending "".
 */
package torlabex.Models;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionModele {
    private String id;
    private String designation;
    private String pourcentage;
    private String dateDebut;
    private String dateFin;
    private String createdAt;
    private ModeleUserAdmin Createur;

    public ModeleUserAdmin getCreateur() {
        return Createur;
    }

    public void setCreateur(ModeleUserAdmin Createur) {
        this.Createur = Createur;
    }
    /**
     * Starts as an empty observable list, so a default-constructed promotion can be walked by
     * toJson without a null check. The five-argument constructor and setListProduits replace it
     * with the caller's list by assignment.
     */
    ObservableList<ExemplaireModel> listProduits = FXCollections.observableArrayList();

    public PromotionModele(String designation, String pourcentage, String dateDebut, String dateFin, ObservableList<ExemplaireModel> listProduits) {
        this.designation = designation;
        this.pourcentage = pourcentage;
        this.dateDebut = dateDebut;
        this.dateFin = dateFin;
        this.listProduits = listProduits;
    }

    public PromotionModele() {
    }
    
    
    /**
     * Reads every field from the argument, not from this instance. Id, creation date and creator
     * are not sent. A promotion with three products yields a "produits" array of three objects,
     * each holding only "produit_id".
     */
    public JSONObject toJson(PromotionModele promotionTMP) throws JSONException{
        JSONArray jsonarrayExemplairePannier  = new JSONArray();
        for(ExemplaireModel element:promotionTMP.getListProduits())
        { 
            JSONObject params = new JSONObject();
            params.put("produit_id", element.getId()); 
            jsonarrayExemplairePannier.put(params);
        } 
        
        JSONObject Myjson = new JSONObject();
        Myjson.put("designation", promotionTMP.getDesignation()); 
        Myjson.put("pourcentage", promotionTMP.getPourcentage());
        Myjson.put("date_debut", promotionTMP.getDateDebut());
        Myjson.put("date_fin", promotionTMP.getDateFin());

        Myjson.put("produits",jsonarrayExemplairePannier); 
        // Prints the whole outgoing body to standard output on every call.
        System.out.println("Json promotion : "+Myjson);
        return Myjson; 
    } 
    
    
    /**
     * get throws JSONException if id, designation, pourcentage, date_debut, date_fin or created_at
     * is absent; createur and produits are optional. Appending "" turns numbers into text, so a
     * pourcentage of 15 becomes "15", and a JSON null becomes the text "null".
     */
    public static PromotionModele fromJson(JSONObject receivedData) throws JSONException{
        PromotionModele promotionTMP=new PromotionModele();
        promotionTMP.setId(receivedData.get("id")+"");
        promotionTMP.setDesignation(receivedData.get("designation")+"");
        promotionTMP.setPourcentage(receivedData.get("pourcentage")+"");
        promotionTMP.setDateDebut(receivedData.get("date_debut")+"");
        promotionTMP.setDateFin(receivedData.get("date_fin")+"");
        
        if(receivedData.has("createur")){
            if(receivedData.get("createur").toString()!="null"){
                // Only id and name are copied from the nested createur object into a new
                // ModeleUserAdmin; getString throws if either key is missing.
                ModeleUserAdmin user = new ModeleUserAdmin();
                user.setId(receivedData.getJSONObject("createur").getString("id")+"");
                user.setName(receivedData.getJSONObject("createur").getString("name")+"");
                promotionTMP.setCreateur(user);
            }else
                promotionTMP.setCreateur(null);
        }
        
        promotionTMP.setCreatedAt(receivedData.get("created_at")+"");
        
        // With no "produits" key the promotion still receives this fresh empty list, never null.
        // Each element is parsed with a null second argument.
        ObservableList<ExemplaireModel> exemplairesListTMP = FXCollections.observableArrayList();
        if(receivedData.has("produits")){
            JSONArray element=receivedData.getJSONArray("produits");
            for (int i=0; i<element.length(); i++)
            {
                ExemplaireModel exemplaireTMP=ExemplaireModel.fromJson(element.getJSONObject(i),null);
                exemplairesListTMP.add(exemplaireTMP);
            }
        }
        promotionTMP.setListProduits(exemplairesListTMP);
        
        return promotionTMP;
    }
    
    public  String getId() {
        return id;
    }

    public  void setId(String id) {
        this.id = id;
    }

    public  String getDesignation() {
        return designation;
    }

    public  void setDesignation(String designation) {
        this.designation = designation;
    }

    public  String getPourcentage() {
        return pourcentage;
    }

    public  void setPourcentage(String pourcentage) {
        this.pourcentage = pourcentage;
    }

    public  String getDateDebut() {
        return dateDebut;
    }

    public  void setDateDebut(String dateDebut) {
        this.dateDebut = dateDebut;
    }

    public  String getDateFin() {
        return dateFin;
    }

    public  void setDateFin(String dateFin) {
        this.dateFin = dateFin;
    }

    public  String getCreatedAt() {
        return createdAt;
    }

    public  void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public  ObservableList<ExemplaireModel> getListProduits() {
        return listProduits;
    }

    public  void setListProduits(ObservableList<ExemplaireModel> listProduits) {
        this.listProduits = listProduits;
    }

    
     
    /**
     * Uses the same scalar parsing as fromJson but skips createur and produits. The creator
     * therefore stays null and the product list stays the empty list from field initialization.
     */
    public static PromotionModele fromJsonSimple(JSONObject receivedData) throws JSONException{
        PromotionModele promotionTMP=new PromotionModele();
        promotionTMP.setId(receivedData.get("id")+"");
        promotionTMP.setDesignation(receivedData.get("designation")+"");
        promotionTMP.setPourcentage(receivedData.get("pourcentage")+"");
        promotionTMP.setDateDebut(receivedData.get("date_debut")+"");
        promotionTMP.setDateFin(receivedData.get("date_fin")+"");
        promotionTMP.setCreatedAt(receivedData.get("created_at")+"");
        return promotionTMP;
    }

    
}
