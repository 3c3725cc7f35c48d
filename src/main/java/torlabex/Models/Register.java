/*
 * Carries a user's registration details to and from JSON. Setters fill the fields, toJson turns
 * them into an object for sending, and fromJson rebuilds a Register from a received object. In
 * toJson only the three nested models are optional, and each contributes just its id. fromJson
 * restores only name, email and telephone, so every other field stays null.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class Register {
    private String NomCompletUser;
    private String Email;
    private String Telephone;
    private String MotPasse;
    private String TypeAbonnement;
    private SimpleModel ville;
    private DeviseModele devise;
    private SimpleModel offre;

    public SimpleModel getOffre() {
        return offre;
    }

    public void setOffre(SimpleModel offre) {
        this.offre = offre;
    }

    public DeviseModele getDevise() {
        return devise;
    }

    public void setDevise(DeviseModele devise) {
        this.devise = devise;
    }

    public SimpleModel getVille() {
        return ville;
    }

    public void setVille(SimpleModel ville) {
        this.ville = ville;
    }

    public String getNomCompletUser() {
        return NomCompletUser;
    }

    public void setNomCompletUser(String NomCompletUser) {
        this.NomCompletUser = NomCompletUser;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public String getTelephone() {
        return Telephone;
    }

    public void setTelephone(String Telephone) {
        this.Telephone = Telephone;
    }

    public String getMotPasse() {
        return MotPasse;
    }

    public void setMotPasse(String MotPasse) {
        this.MotPasse = MotPasse;
    }

    public String getTypeAbonnement() {
        return TypeAbonnement;
    }

    public void setTypeAbonnement(String TypeAbonnement) {
        this.TypeAbonnement = TypeAbonnement;
    }
    
    /**
     * The keys are the wire names, so renaming one changes what the receiver reads. org.json drops
     * a key whose value is null instead of storing it.
     */
    public static JSONObject toJson(Register User) throws JSONException{
        JSONObject Myjson = new JSONObject();
        Myjson.put("name", User.getNomCompletUser());
        Myjson.put("telephone", User.getTelephone());
        Myjson.put("email", User.getEmail());
        Myjson.put("type_abonnement", User.getTypeAbonnement());
        Myjson.put("password", User.getMotPasse());
        // Each nested model is checked before getId is called, because a null one would throw; an
        // absent model just leaves its id key out.
        if(User.getVille()!=null)
            Myjson.put("ville_id", User.getVille().getId());
        if(User.getDevise()!=null)  
            Myjson.put("devise_id", User.getDevise().getId());
        if(User.getOffre()!=null)  
            Myjson.put("offre_id", User.getOffre().getId());
        // Logs only the key names, not the values.
        System.out.println("json register "+Myjson.names());
        return Myjson;
    }
    
    /**
     * get throws JSONException when a key is missing. Appending "" turns any value into text, so a
     * JSON null becomes the string "null" and a number 5 becomes "5".
     */
    public static Register fromJson(JSONObject receivedData) throws JSONException {
        Register UserActuel = new Register();
        UserActuel.setNomCompletUser(receivedData.get("name")+"");
        UserActuel.setEmail(receivedData.get("email")+"");
        UserActuel.setTelephone(receivedData.get("telephone")+"");
        return UserActuel; 
    }
    
}
