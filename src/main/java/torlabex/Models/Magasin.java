/*
 * Holds a shop's profile (name, contact details, description, two image references and four social
 * links) and converts it to and from org.json objects. toJson writes the fields under snake_case
 * keys. fromJson builds a fresh instance by reading each key with get, so any missing key throws
 * JSONException. toJson never writes the id, so its output lacks a key that fromJson requires and
 * cannot be passed straight back to it.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class Magasin {

    private String NomMagasin;
    private String Telephone;
    private String Description;
    private String email;
    private String adresse;
    private String siteWeb;
    private String photoProfil;
    private String photocover;
    private String lienFacebook;
    private String lieninstgram;
    private String lientwitter;
    private String lienlinkdin;
    /**
     * Set only by fromJson from the "id" key or by setIdMagasin; neither constructor assigns it
     * and toJson never writes it.
     */
    private String IdMagasin;

    public String getIdMagasin() {
        return IdMagasin;
    }

    public void setIdMagasin(String IdMagasin) {
        this.IdMagasin = IdMagasin;
    }

    /**
     * Leaves every field null; fromJson starts from this instance and fills each field through the
     * setters.
     */
    public Magasin() {

    }

    public String getNomMagasin() {
        return NomMagasin;
    }

    public void setNomMagasin(String NomMagasin) {
        this.NomMagasin = NomMagasin;
    }

    public String getTelephone() {
        return Telephone;
    }

    public void setTelephone(String Telephone) {
        this.Telephone = Telephone;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAdresse() {
        return adresse;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public String getSiteWeb() {
        return siteWeb;
    }

    public void setSiteWeb(String siteWeb) {
        this.siteWeb = siteWeb;
    }

    public String getPhotoProfil() {

        return photoProfil;
    }

    /**
     * Sets every field except IdMagasin, which stays null until setIdMagasin is called.
     */
    public Magasin(String NomMagasin, String Telephone, String Description, String email, String adresse, String siteWeb, String photoProfil, String photocover, String lienFacebook, String lieninstgram, String lientwitter, String lienlinkdin) {

        this.NomMagasin = NomMagasin;
        this.Telephone = Telephone;
        this.Description = Description;
        this.email = email;
        this.adresse = adresse;
        this.siteWeb = siteWeb;
        this.photoProfil = photoProfil;
        this.photocover = photocover;
        this.lienFacebook = lienFacebook;
        this.lieninstgram = lieninstgram;
        this.lientwitter = lientwitter;
        this.lienlinkdin = lienlinkdin;
    }

    public void setPhotoProfil(String photoProfil) {
        this.photoProfil = photoProfil;
    }

    public String getPhotocover() {
        return photocover;
    }

    public void setPhotocover(String photocover) {
        this.photocover = photocover;
    }

    public String getLienFacebook() {
        return lienFacebook;
    }

    public void setLienFacebook(String lienFacebook) {
        this.lienFacebook = lienFacebook;
    }

    public String getLieninstgram() {
        return lieninstgram;
    }

    public void setLieninstgram(String lieninstgram) {
        this.lieninstgram = lieninstgram;
    }

    public String getLientwitter() {
        return lientwitter;
    }

    public void setLientwitter(String lientwitter) {
        this.lientwitter = lientwitter;
    }

    public String getLienlinkdin() {
        return lienlinkdin;
    }

    public void setLienlinkdin(String lienlinkdin) {
        this.lienlinkdin = lienlinkdin;
    }

    /**
     * Key names differ from field names: NomMagasin goes to nom_magasin, siteWeb to siteweb,
     * photoProfil to image and photocover to cover. org.json's put drops a key whose value is
     * null, so unset fields are absent from the result rather than written as JSON null.
     */
    public static JSONObject toJson(Magasin magasin) throws JSONException {

        JSONObject Myjson = new JSONObject();

        Myjson.put("nom_magasin", magasin.getNomMagasin());
        Myjson.put("telephone", magasin.getTelephone());
        Myjson.put("email", magasin.getEmail());
        Myjson.put("siteweb", magasin.getSiteWeb());
        Myjson.put("adresse", magasin.getAdresse());
        Myjson.put("description", magasin.getDescription());
        Myjson.put("facebook", magasin.getLienFacebook());
        Myjson.put("instagram", magasin.getLieninstgram());
        Myjson.put("twitter", magasin.getLientwitter());
        Myjson.put("linkedin", magasin.getLienlinkdin());
        // The object is printed before image and cover are put, so the logged JSON shows at most
        // the first ten keys.
        System.out.println("Json : "+Myjson);
        Myjson.put("image", magasin.getPhotoProfil());
        Myjson.put("cover", magasin.getPhotocover());

        return Myjson;

    }

    /**
     * Every key read here must be present, because JSONObject.get throws JSONException on a
     * missing key. Values are turned into text with toString, so a numeric id such as 42 becomes
     * "42" and a JSON null becomes the four-character string "null".
     */
    public static Magasin fromJson(JSONObject receivedData) throws JSONException {

        Magasin magasin = new Magasin();
        magasin.setIdMagasin(receivedData.get("id").toString());
        magasin.setAdresse(receivedData.get("adresse").toString() == "null" ? "/" : receivedData.get("adresse").toString());
        magasin.setDescription(receivedData.get("description").toString() == "null" ? "/" : receivedData.get("description").toString());
        magasin.setNomMagasin(receivedData.get("nom_magasin").toString() == "null" ? "/" : receivedData.get("nom_magasin").toString());

        magasin.setEmail(receivedData.get("email").toString() == "null" ? "/" : receivedData.get("email").toString());
        magasin.setTelephone(receivedData.get("telephone").toString() == "null" ? "/" : receivedData.get("telephone").toString());
        magasin.setSiteWeb(receivedData.get("siteweb").toString() == "null" ? "/" : receivedData.get("siteweb").toString());

        // image and cover are copied as text with no placeholder choice, so a JSON null in either
        // is stored as the string "null".
        magasin.setPhotoProfil(receivedData.get("image").toString());
        magasin.setPhotocover(receivedData.get("cover").toString());
        magasin.setLienFacebook(receivedData.get("facebook").toString() == "null" ? "/" : receivedData.get("facebook").toString());
        magasin.setLieninstgram(receivedData.get("instagram").toString() == "null" ? "/" : receivedData.get("instagram").toString());
        magasin.setLienlinkdin(receivedData.get("linkedin").toString() == "null" ? "/" : receivedData.get("linkedin").toString());
        magasin.setLientwitter(receivedData.get("twitter").toString() == "null" ? "/" : receivedData.get("twitter").toString());
        return magasin;
    }
}
