/*
 * Holds one cash register record as text fields plus a list of admin users, read from a server
 * JSON object by fromJson and written back by toJson. fromJson needs the keys id, numero,
 * encaissement, total and virement all present, because it reads each with get, which throws
 * JSONException when a key is missing. Every value is stored through toString, so a number arrives
 * as its text form. toJson sends only the total, so the other fields travel one way only.
 */
package torlabex.Models;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONException;
import org.json.JSONObject;

public class ModeleCaisse {

    private String IdCaisse;
    private String numero;
    private String total;
    private String virement;
    private String encaissement;

    /**
     * Starts as an empty observable list, and fromJson leaves it that way, so users appear only
     * through setUsers or by adding to the list that getUsers returns.
     */
    ObservableList<ModeleUserAdmin> users = FXCollections.observableArrayList();
    public String getIdCaisse() {
        return IdCaisse;
    }

    public void setIdCaisse(String IdCaisse) {
        this.IdCaisse = IdCaisse;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getVirement() {
        return virement;
    }

    public void setVirement(String virement) {
        this.virement = virement;
    }

    public String getEncaissement() {
        return encaissement;
    }

    public void setEncaissement(String encaissement) {
        this.encaissement = encaissement;
    }

    public ObservableList<ModeleUserAdmin> getUsers() {
        return users;
    }

    public void setUsers(ObservableList<ModeleUserAdmin> users) {
        this.users = users;
    }
    
    
    public static ModeleCaisse fromJson(JSONObject receivedData) throws JSONException {
        ModeleCaisse caisse = new ModeleCaisse();

        caisse.setIdCaisse(receivedData.get("id").toString());
        caisse.setNumero(receivedData.get("numero").toString());
        caisse.setEncaissement(receivedData.get("encaissement").toString());
        caisse.setTotal(receivedData.get("total").toString());
        caisse.setVirement(receivedData.get("virement").toString());
        ObservableList<ModeleUserAdmin> users = FXCollections.observableArrayList();
        return caisse;
    }
    /**
     * The payload is built from getTotal alone, so setting the other fields before calling this
     * has no effect on what is sent.
     */
    public static JSONObject toJson(ModeleCaisse data) throws JSONException {
        JSONObject Myjson = new JSONObject();
        Myjson.put("total",data.getTotal());
        return Myjson;
    }
    
}
