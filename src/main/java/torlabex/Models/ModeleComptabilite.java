/*
 * Maps one accounting summary row from a server JSON object into text fields; the class only reads
 * JSON and has no toJson. Every key is optional: a missing key leaves its field null, and a
 * present value is stored through toString.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class ModeleComptabilite {

    private String client;
    private String nobmreVente;
    private String total_ttc;
    private String total_th;

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getNobmreVente() {
        return nobmreVente;
    }

    public void setNobmreVente(String nobmreVente) {
        this.nobmreVente = nobmreVente;
    }

    public String getTotal_ttc() {
        return total_ttc;
    }

    public void setTotal_ttc(String total_ttc) {
        this.total_ttc = total_ttc;
    }

    public String getTotal_th() {
        return total_th;
    }

    public void setTotal_th(String total_th) {
        this.total_th = total_th;
    }

    public static ModeleComptabilite fromJson(JSONObject receivedData) throws JSONException {
        ModeleComptabilite element = new ModeleComptabilite();

        // The JSON key total_ht is stored in the field named total_th, so both names refer to the
        // same amount; a caller looking for total_ht must use getTotal_th.
        if (receivedData.has("total_ht")) {
            element.setTotal_th(receivedData.get("total_ht").toString());
        }
        if (receivedData.has("total_ttc")) {
            element.setTotal_ttc(receivedData.get("total_ttc").toString());
        }
        if (receivedData.has("nombre_ventes")) {
            element.setNobmreVente(receivedData.get("nombre_ventes").toString());
        }
        // The client is kept as the text of whatever the key holds, so a nested object would
        // arrive as its JSON string.
        if (receivedData.has("client")) {
            element.setClient(receivedData.get("client").toString());
        }

        return element;
    }
}
