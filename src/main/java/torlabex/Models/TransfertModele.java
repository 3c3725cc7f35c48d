/*
 * Builds a transfer record (id, transferred-product count, optional creator) from a server JSON
 * object. Each field is set only when its key is present, so absent keys leave it null. The nested
 * creator is reduced to a ModeleUserAdmin holding just its id and name.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class TransfertModele {
    private String id;
    private ModeleUserAdmin Createur;
    private String nbrProduitsTransferes;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getNbrProduitsTransferes() {
        return nbrProduitsTransferes;
    }
    public void setNbrProduitsTransferes(String nbrProduitsTransferes) {
        this.nbrProduitsTransferes = nbrProduitsTransferes;
    }
    public ModeleUserAdmin getCreateur() {
        return Createur;
    }
    public void setCreateur(ModeleUserAdmin Createur) {
        this.Createur = Createur;
    }
    public static TransfertModele fromJson( JSONObject receivedData) throws JSONException {
        TransfertModele transfert = new TransfertModele();
        if (receivedData.has("id")) {
            // toString() stores any JSON value as text, so a numeric id 17 becomes "17"; the count
            // is converted the same way.
            transfert.setId( receivedData.get("id").toString());
        }
        if (receivedData.has("nbrProduitsTransferes")) {
            transfert.setNbrProduitsTransferes( receivedData.get("nbrProduitsTransferes").toString() );
        }
        if (receivedData.has("createur")) {
            if( receivedData.get("createur").toString() != "null" ){
                ModeleUserAdmin user = new ModeleUserAdmin();
                // getJSONObject and getString throw JSONException if createur is not an object or
                // lacks id or name, aborting the whole parse.
                user.setId(receivedData.getJSONObject("createur").getString("id"));
                user.setName(receivedData.getJSONObject("createur").getString("name"));
                transfert.setCreateur( user );
            }else{
                transfert.setCreateur( null );
            }
        }
        return transfert;
    }
}
