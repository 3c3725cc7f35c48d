/*
 * Holds a charge category with an id, a designation and a summed amount, and converts it to and
 * from a JSON object. Only id and designation travel through JSON, while sommeMontant is set
 * separately through its setter.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class ModeleTypeCharge {
    private String id;
    private String designation;
    /**
     * Kept as text rather than a number, and neither read nor written by toJson or fromJson.
     */
    private  String sommeMontant;

    public String getSommeMontant() {
        return sommeMontant;
    }

    public void setSommeMontant(String sommeMontant) {
        this.sommeMontant = sommeMontant;
    }

    public ModeleTypeCharge(String Designation){
        designation=Designation;
    }
    public ModeleTypeCharge(){
        //Requis
    }
    public static JSONObject toJson (ModeleTypeCharge categorie_charge) throws JSONException{
        JSONObject Myjson = new JSONObject();
        Myjson.put("id",categorie_charge.getId());
        Myjson.put("designation",categorie_charge.getDesignation());
        return Myjson;
    }

    public static ModeleTypeCharge fromJson(JSONObject receivedData) throws JSONException{
        ModeleTypeCharge categorie_charge  = new ModeleTypeCharge();
        if(receivedData.has("id"))categorie_charge.setId(receivedData.get("id").toString());
        // The id is optional on input, but designation is read with get, which throws
        // JSONException when the key is absent.
        categorie_charge.setDesignation(receivedData.get("designation").toString());
        return categorie_charge;
    }

    public String getId() {
        return id;
    }

    public void setId(String IdCategorie) {
        id = IdCategorie;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String Designation) {
        designation = Designation;
    }
}
