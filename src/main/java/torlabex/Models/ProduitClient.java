/*
 * Extends SimpleModel with a reference, a creating admin user and a prestation id, and converts a
 * client product to and from JSON. toJson nests id, designation and reference under a
 * produit_client key, while fromJson reads a flat object in which every key is optional. The
 * prestation id takes part in neither direction.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class ProduitClient extends SimpleModel{
    private String reference;
    private ModeleUserAdmin Createur;
    private String IdPrestation;

    public String getIdPrestation() {
        return IdPrestation;
    }
    public void setIdPrestation(String IdPrestation) {
        this.IdPrestation = IdPrestation;
    }
    public ModeleUserAdmin getCreateur() {
        return Createur;
    }
    public void setCreateur(ModeleUserAdmin Createur) {
        this.Createur = Createur;
    }
    
    public ProduitClient() {
    }

    public String getReference() {
        return reference;
    }
    public void setReference(String Reference) {
        this.reference = Reference;
    }

    public static JSONObject toJson(ProduitClient produit) throws JSONException {
        JSONObject Myjson = new JSONObject();
        JSONObject obj = new JSONObject();
        Myjson.put("id", produit.getId());
        Myjson.put("designation", produit.getDesignation());
        Myjson.put("reference", produit.getReference());
        // The fields are wrapped one level down, so the returned object has a single key,
        // produit_client.
        obj.put("produit_client",Myjson);
        System.out.println("Myjson produit client : "+obj);
        return obj;
    }

    public static ProduitClient fromJson(JSONObject receivedData) throws JSONException
    {
        ProduitClient commentaire = new ProduitClient();
        // Each key is read only when present, so fields absent from the response stay null.
        if (receivedData.has("id"))commentaire.setId(receivedData.get("id").toString());
        if (receivedData.has("reference"))commentaire.setReference(receivedData.get("reference").toString());
        if (receivedData.has("designation"))commentaire.setDesignation(receivedData.get("designation").toString());
        if (receivedData.has("created_at"))commentaire.setCreatedAt(receivedData.get("created_at").toString());
        if (receivedData.has("createur"))
        {
            if(receivedData.get("createur").toString() != "null")
            {
                // Only id and name are copied from the nested createur object; getString throws
                // JSONException if either is missing, and the other user fields stay unset.
                ModeleUserAdmin user = new ModeleUserAdmin();
                user.setId(receivedData.getJSONObject("createur").getString("id"));
                user.setName(receivedData.getJSONObject("createur").getString("name"));
                commentaire.setCreateur(user);
            }
            else
               commentaire.setCreateur(null);
               
        }
        return commentaire;
    }
}
