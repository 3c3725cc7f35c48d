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

    public static VilleLivraisonModel fromJson(JSONObject  receivedData  ) throws JSONException {
        VilleLivraisonModel CommandeTMP =  new VilleLivraisonModel();
        CommandeTMP.setId(receivedData.get("id").toString());
        CommandeTMP.setDesignation(receivedData.get("designation").toString());
        CommandeTMP.setTarifLivraison(receivedData.get("tarif").toString());
        CommandeTMP.setCreatedAt(receivedData.get("created_at").toString());

        if (receivedData.get("createur").toString() != "null"  ) {
            ModeleUserAdmin user = new ModeleUserAdmin();
            user.setId(receivedData.getJSONObject("createur").getString("id"));
            user.setName(receivedData.getJSONObject("createur").getString("name"));
            CommandeTMP.setCreateur(user);
        }
        else
        {
            CommandeTMP.setCreateur(null);
        }

        return CommandeTMP;

    }

    public String getTarifLivraison() {
        return tarifLivraison;
    }

    public void setTarifLivraison(String addat) {
        this.tarifLivraison = addat;
    }
}
