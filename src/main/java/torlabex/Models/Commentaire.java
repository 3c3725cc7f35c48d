/*
 * Maps a comment with a title, a detail text and an optional author between the model object and
 * the JSON exchanged with a server. toJson nests the id, title and detail under a "commentaire"
 * key. fromJson reads a flat object whose keys are all optional, including a nested "createur"
 * object with an id and a name.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class Commentaire extends SimpleModel {

    private String titre;
    private String detail;
    private String IdPrestation;

    /**
     * Set by fromJson together with nomCreateur, so the author's name can be read without going
     * through this object.
     */
    private ModeleUserAdmin Createur;
    private String nomCreateur;

    public String getNomCreateur() {
        return nomCreateur;
    }

    public void setNomCreateur(String nomCreateur) {
        this.nomCreateur = nomCreateur;
    }

    public ModeleUserAdmin getCreateur() {
        return Createur;
    }

    public void setCreateur(ModeleUserAdmin Createur) {
        this.Createur = Createur;
    }


    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getIdPrestation() {
        return IdPrestation;
    }

    public void setIdPrestation(String IdPrestation) {
        this.IdPrestation = IdPrestation;
    }

    /**
     * The result has the shape {"commentaire": {"id": ..., "titre": ..., "detail": ...}}. The
     * author, the IdPrestation and the creation date are not written.
     */
    public static JSONObject toJson(Commentaire comentaire) throws JSONException {
        JSONObject Object = new JSONObject();

        JSONObject Myjson = new JSONObject();

        // The id is skipped when unset, which lets the same method build a payload for a comment
        // that has no id yet.
        if (comentaire.getId() != null) {
            Object.put("id", comentaire.getId());
        }
        // org.json removes a key when it is put with a null value, so a null title or detail
        // leaves that key out.
        Object.put("titre", comentaire.getTitre());
        Object.put("detail", comentaire.getDetail());

        Myjson.put("commentaire", Object);

        System.out.println("Myjson commantaire : " + Myjson);
        return Myjson;
    }


    public static Commentaire fromJson(JSONObject receivedData) throws JSONException {

        Commentaire commentaire = new Commentaire();

        if (receivedData.has("id") == true) {
            // Each value is stored as its text form, so a numeric id such as 42 becomes "42".
            commentaire.setId(receivedData.get("id").toString());
        }

        if (receivedData.has("titre") == true) {
           commentaire.setTitre(receivedData.get("titre").toString());
        }

        if (receivedData.has("detail") == true) {
           commentaire.setDetail(receivedData.get("detail").toString());
        }

        if (receivedData.has("created_at") == true) {
           commentaire.setCreatedAt(receivedData.get("created_at").toString());
        }

        if (receivedData.has("createur") == true) {
            if (receivedData.get("createur").toString() != "null") {
                ModeleUserAdmin user = new ModeleUserAdmin();
                // getString throws JSONException when the nested object has no "id" or "name" key,
                // which aborts the whole parse.
                user.setId(receivedData.getJSONObject("createur").getString("id"));
                user.setName(receivedData.getJSONObject("createur").getString("name"));
                commentaire.setCreateur(user);
                commentaire.setNomCreateur(user.getName());

            } else {
                commentaire.setCreateur(null);
            }
        }

        return commentaire;
    }
}
