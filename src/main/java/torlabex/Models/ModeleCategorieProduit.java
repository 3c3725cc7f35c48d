/*
 * Maps product categories between JSON objects and ModeleCategorieProduit, which adds a product
 * count to the id and designation inherited from SimpleModel. Two readers accept payloads that
 * name the category under different keys, and one writer builds the outgoing payload.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class ModeleCategorieProduit extends SimpleModel {

    /**
     * Kept as text; fromJson falls back to "0" when the count key is absent, while
     * fromJsonMarketPlace leaves it null.
     */
    private String nombreProduits;

    public String getNombreProduits() {
        return nombreProduits;
    }

    public void setNombreProduits(String nombreProduits) {
        this.nombreProduits = nombreProduits;
    }
    
    public static ModeleCategorieProduit fromJson(JSONObject receivedData)
            throws JSONException {
        ModeleCategorieProduit CategoriesProduitsTMP = new ModeleCategorieProduit();
        CategoriesProduitsTMP.setId(receivedData.getString("id"));
        CategoriesProduitsTMP.setDesignation(receivedData.getString("nom"));
        CategoriesProduitsTMP.setNombreProduits(receivedData.optString("nombre_produits", "0"));
        return CategoriesProduitsTMP;
    }
    
    /**
     * The category's own id goes out under the key parent_id, and the name under nom, the key
     * fromJson reads it back from; the built object is also printed to standard output.
     */
    public static JSONObject toJson(ModeleCategorieProduit categorieTMP)
            throws JSONException {
        JSONObject Myjson = new JSONObject();
        Myjson.put("parent_id",categorieTMP.getId()); 
        Myjson.put("nom",categorieTMP.getDesignation());  
        Myjson.put("created_at",categorieTMP.getCreatedAt()); 
        System.out.println("json categorie" + Myjson);
        return Myjson;
    }
    
    
        public static ModeleCategorieProduit fromJsonMarketPlace(JSONObject receivedData)
            throws JSONException {
        ModeleCategorieProduit CategoriesProduitsTMP = new ModeleCategorieProduit();
        CategoriesProduitsTMP.setId(receivedData.getString("id"));
        CategoriesProduitsTMP.setDesignation(receivedData.getString("designation"));
        return CategoriesProduitsTMP;
    }
}
