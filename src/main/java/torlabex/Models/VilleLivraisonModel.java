/*
 * Holds a delivery city with its tariff and optional creator, and maps it to and from org.json
 * objects; toJson writes only designation and tarif, so id, created_at and creator are lost in a
 * round trip.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class VilleLivraisonModel extends SimpleModel {
    private String tarifLivraison;
    private ModeleUserAdmin Createur;
    public ModeleUserAdmin getCreateur() {
        return Createur;
    }

    public void setCreateur(ModeleUserAdmin createur) {
        Createur = createur;
    }
    public VilleLivraisonModel(String designation, String tarifLivraison) {
        super(designation);
        this.tarifLivraison = tarifLivraison;
    }
    /**
     * Leaves tarifLivraison null; fromJson starts from this and fills each field through setters.
     */
    public VilleLivraisonModel( )
    {
        super();
    }

    public static JSONObject toJson(VilleLivraisonModel villeTMP) throws  JSONException
    {
        JSONObject Myjson = new JSONObject();
        Myjson.put("designation", villeTMP.getDesignation());
        Myjson.put("tarif",villeTMP.getTarifLivraison());

        return Myjson;
    }

    /**
     * Every key read here must be present, since JSONObject.get throws JSONException on a missing
     * key; values are kept as their toString text.
     */
    public static VilleLivraisonModel fromJson(JSONObject  receivedData  ) throws JSONException {
        VilleLivraisonModel villeTMP =  new VilleLivraisonModel();
        villeTMP.setId(receivedData.get("id").toString());
        villeTMP.setDesignation(receivedData.get("designation").toString());
        villeTMP.setTarifLivraison(receivedData.get("tarif").toString());
        villeTMP.setCreatedAt(receivedData.get("created_at").toString());

        if (receivedData.get("createur").toString() != "null"  ) {
            // Only the id and name of the nested creator object are copied into a new admin model.
            ModeleUserAdmin user = new ModeleUserAdmin();
            user.setId(receivedData.getJSONObject("createur").getString("id"));
            user.setName(receivedData.getJSONObject("createur").getString("name"));
            villeTMP.setCreateur(user);
        }
        else
        {
            villeTMP.setCreateur(null);
        }

        return villeTMP;

    }

    public String getTarifLivraison() {
        return tarifLivraison;
    }

    public void setTarifLivraison(String addat) {
        this.tarifLivraison = addat;
    }
}
