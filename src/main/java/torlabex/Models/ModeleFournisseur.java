/*
 * Supplier model: the fields shared with clients from ModeleTiers plus an opening balance,
 * converted to and from JSON by reusing the base converters and adding the "solde_initial" key.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class ModeleFournisseur extends ModeleTiers {

    private String solde_initial;

    public ModeleFournisseur() {
    }

    public ModeleFournisseur(String nom, String phone, String rc, String nif, String nis, String adresse, String fax, String email, String details) {
        super(nom, phone, rc, nif, nis, adresse, fax, email, details);
    }

    /**
     * Builds the base object first, so a supplier is sent with the same keys as a client, then
     * adds its balance.
     */
    public static JSONObject toJson(ModeleFournisseur data) throws JSONException {
        JSONObject Myjson = ModeleTiers.toJson(data);
        Myjson.put("solde_initial", data.getSolde_initial());
        return Myjson;
    }

    public static ModeleFournisseur fromJson(JSONObject receivedData) throws JSONException {
        // The base reader fills this fresh instance and returns it already typed as
        // ModeleFournisseur; a missing or null "solde_initial" becomes "".
        ModeleFournisseur fournisseur = ModeleTiers.fromJson(new ModeleFournisseur(), receivedData);
        fournisseur.setSolde_initial(texte(receivedData, "solde_initial"));
        return fournisseur;
    }

    public String getSolde_initial() {
        return solde_initial;
    }

    public void setSolde_initial(String solde_initial) {
        this.solde_initial = solde_initial;
    }
}
