/*
 * Describes a stock article (designation, sale type and unit, brand, category, image, quantities,
 * prices, publication state) and converts it to and from the JSON used by the backend. fromJson
 * fills only some of the fields from a received object, and toJson builds the outgoing body for
 * one article. toJsonMarketplace batches product ids with their marketplace category ids. Every
 * scalar is held as a string, and the sale prices sit in a JavaFX ObservableList that starts empty
 * for each instance.
 */
package torlabex.Models;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModeleArticleModel {

    /**
     * Quantities are kept as text, so callers must parse them before any arithmetic; the JSON
     * methods never read or write them.
     */
    private String IdProduits;
    private String NumStock;
    private String Designation;
    private String Emplacement;
    private String QtActuel;
    private String QtAcheter;
    private String QtVendu;
    private String QtRejter;

    /**
     * IdOption and DesignationOption are also exposed through the Type accessors (getIdType,
     * setDesignationType and so on), so writing through either pair changes the same field.
     */
    private String IdOption;
    private String DesignationOption;
    private String IdSousOption;
    private String DesignationSousOption;
    private String IdCategorie;
    private String DesignationCategorie;

    private String IdSousCategorie;
    private String DesignationSousCategorie;
    private String CodeBarre;
    private String Image;
    private String DesignationMarque;
    private String EtatPublication;

    /**
     * PrixAchat, DateExpiration, Limite, Updatedat and Addat are also outside the JSON methods and
     * are set only through their setters.
     */
    private String PrixAchat;
    private String DateExpiration;
    private String Limite;
    private String Updatedat;
    private String Addat;

    private String Type;
    private String Unite;

    /**
     * Callers set this before toJsonMarketplace; fromJson never fills it.
     */
    private String IDCategorieMarketPlace;
    private String Description;

    public String getEtatPublication() {
        return EtatPublication;
    }

    public void setEtatPublication(String EtatPublication) {
        this.EtatPublication = EtatPublication;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getIDCategorieMarketPlace() {
        return IDCategorieMarketPlace;
    }

    public void setIDCategorieMarketPlace(String IDCategorieMarketPlace) {
        this.IDCategorieMarketPlace = IDCategorieMarketPlace;
    }

    /**
     * Package-private and not touched by fromJson or toJson; a setter call replaces the list, so
     * listeners attached to the old list no longer see changes.
     */
    ObservableList<String> PrixVente = FXCollections.observableArrayList();

    /**
     * Classpath path used as the image when the received JSON has no image key.
     */
    private static String imageArticle = "/torlabex/ImagePackage/image.png";

    /**
     * Set by fromJson only when the received object carries a marque; toJson reads its id for
     * marque_id.
     */
    private MarqueModel marque;

    public MarqueModel getMarque() {
        return marque;
    }

    public void setMarque(MarqueModel marque) {
        this.marque = marque;
    }

    /**
     * Fills only the designation, sale type, unit, sub-category id and image; IdCategorie stays
     * null, so toJson falls back to the sub-category id passed here.
     */
    public ModeleArticleModel(String desgination, String type, String unite_vente, String ID_sousCategorie, String image) {

        Designation = desgination;
        Type = type;
        Unite = unite_vente;
        IdSousCategorie = ID_sousCategorie;
        Image = image;

    }

    public ModeleArticleModel() {

    }

    public String getIdProduits() {
        return IdProduits;
    }

    public void setIdProduits(String IdProduits) {
        this.IdProduits = IdProduits;
    }

    public String getNumStock() {
        return NumStock;
    }

    public void setNumStock(String NumStock) {
        this.NumStock = NumStock;
    }

    public String getEmplacement() {
        return Emplacement;
    }

    public void setEmplacement(String Emplacement) {
        this.Emplacement = Emplacement;
    }

    public String getDesignation() {
        return Designation;
    }

    public void setDesignation(String Designation) {
        this.Designation = Designation;
    }

    public String getIdType() {
        return IdOption;
    }

    public void setIdType(String IdType) {
        this.IdOption = IdType;
    }

    public String getDesignationType() {
        return DesignationOption;
    }

    public void setDesignationType(String DesignationType) {
        this.DesignationOption = DesignationType;
    }

    public String getIdCategorie() {
        return IdCategorie;
    }

    public void setIdCategorie(String IdCategorie) {
        this.IdCategorie = IdCategorie;
    }

    public String getDesignationCategorie() {
        return DesignationCategorie;
    }

    public void setDesignationCategorie(String DesignationCategorie) {
        this.DesignationCategorie = DesignationCategorie;
    }

    public String getIdOption() {
        return IdOption;
    }

    public void setIdOption(String IdOption) {
        this.IdOption = IdOption;
    }

    public String getDesignationOption() {
        return DesignationOption;
    }

    public void setDesignationOption(String DesignationOption) {
        this.DesignationOption = DesignationOption;
    }

    public String getIdSousOption() {
        return IdSousOption;
    }

    public void setIdSousOption(String IdSousOption) {
        this.IdSousOption = IdSousOption;
    }

    public String getDesignationSousOption() {
        return DesignationSousOption;
    }

    public void setDesignationSousOption(String DesignationSousOption) {
        this.DesignationSousOption = DesignationSousOption;
    }

    public String getIdSousCategorie() {
        return IdSousCategorie;
    }

    public void setIdSousCategorie(String IdSousCategorie) {
        this.IdSousCategorie = IdSousCategorie;
    }

    public String getDesignationSousCategorie() {
        return DesignationSousCategorie;
    }

    public void setDesignationSousCategorie(String DesignationSousCategorie) {
        this.DesignationSousCategorie = DesignationSousCategorie;
    }

    public String getDesignationMarque() {
        return DesignationMarque;
    }

    public void setDesignationMarque(String DesignationMarque) {
        this.DesignationMarque = DesignationMarque;
    }

    public String getPrixAchat() {
        return PrixAchat;
    }

    public void setPrixAchat(String PrixAchat) {
        this.PrixAchat = PrixAchat;
    }

    public String getDateExpiration() {
        return DateExpiration;
    }

    public void setDateExpiration(String DateExpiration) {
        this.DateExpiration = DateExpiration;
    }

    public String getLimite() {
        return Limite;
    }

    public void setLimite(String Limite) {
        this.Limite = Limite;
    }

    public String getUpdatedat() {
        return Updatedat;
    }

    public void setUpdatedat(String Updatedat) {
        this.Updatedat = Updatedat;
    }

    public String getAddat() {
        return Addat;
    }

    public void setAddat(String Addat) {
        this.Addat = Addat;
    }

    public ObservableList<String> getPrixVente() {
        return PrixVente;
    }

    public void setPrixVente(ObservableList<String> PrixVente) {
        this.PrixVente = PrixVente;
    }

    public String getQtActuel() {
        return QtActuel;
    }

    public void setQtActuel(String QtActuel) {
        this.QtActuel = QtActuel;
    }

    public String getQtAcheter() {
        return QtAcheter;
    }

    public void setQtAcheter(String QtAcheter) {
        this.QtAcheter = QtAcheter;
    }

    public String getQtVendu() {
        return QtVendu;
    }

    public void setQtVendu(String QtVendu) {
        this.QtVendu = QtVendu;
    }

    public String getQtRejter() {
        return QtRejter;
    }

    public void setQtRejter(String QtRejter) {
        this.QtRejter = QtRejter;
    }

    public void setCodeBarre(String CodeBarre) {
        this.CodeBarre = CodeBarre;
    }

    public String getCodeBarre() {
        return CodeBarre;
    }

    public void setImage(String Image) {
        this.Image = Image;
    }

    public String getImage() {
        return this.Image;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getUnite() {
        return Unite;
    }

    public void setUnite(String Unite) {
        this.Unite = Unite;
    }

    /**
     * Requires id, type_vente, unite_vente and designation, because get throws JSONException if
     * one is missing; the other keys are optional. The whole received object is printed to
     * standard output first.
     */
    public static ModeleArticleModel fromJson(JSONObject receivedData) throws JSONException {
        System.out.println("fromjson methode :" + receivedData);
        ModeleArticleModel Produit = new ModeleArticleModel();

        // Numeric values come through toString, so an id of 42 is stored as "42".
        Produit.setIdProduits(receivedData.get("id").toString());
        Produit.setType(receivedData.get("type_vente").toString());
        Produit.setUnite(receivedData.get("unite_vente").toString());
        // A missing image key falls back to imageArticle, while a key present with JSON null
        // stores the text null through toString.
        if (receivedData.has("image")) {
            Produit.setImage(receivedData.get("image").toString());
        } else {
            Produit.setImage(imageArticle);
        }

        if (receivedData.has("marque")) {
            if (receivedData.get("marque").toString() != "null") {
                Produit.setMarque(MarqueModel.fromJson(receivedData.getJSONObject("marque")));
            }
        }
        if (receivedData.has("description")) {
            if (receivedData.get("description").toString() != "null") {
                Produit.setDescription(receivedData.get("description").toString());
            }
        }
        // The nested sous_categorie's nom and id go into the category fields
        // (DesignationCategorie, IdCategorie), not the sub-category fields, and toJson then sends
        // that id as sous_categorie_id.
        if (receivedData.has("sous_categorie")) {
            if (receivedData.get("sous_categorie").toString() != "null") {
                Produit.setDesignationCategorie(receivedData.getJSONObject("sous_categorie").get("nom").toString());
                Produit.setIdCategorie(receivedData.getJSONObject("sous_categorie").get("id").toString());
            }
        }

        Produit.setDesignation(receivedData.get("designation").toString());
        // etat becomes EtatPublication; without it the field stays null.
        if (receivedData.has("etat")) {
            Produit.setEtatPublication(receivedData.get("etat").toString());
        }

        return Produit;
    }

    /**
     * org.json drops a key whose value is null, so description and marque_id are absent rather
     * than sent as JSON null when they are unset.
     */
    public static JSONObject toJson(ModeleArticleModel p) throws JSONException {

        JSONObject Myjson = new JSONObject();

        Myjson.put("designation", p.getDesignation());
        Myjson.put("description", p.getDescription());
        Myjson.put("type_vente", p.getType());
        Myjson.put("unite_vente", p.getUnite());
        Myjson.put("marque_id", p.getMarque() != null ? p.getMarque().getId() : null);
        // Prefers IdCategorie and falls back to IdSousCategorie: an article read by fromJson with
        // sous_categorie id 7 sends 7, and one made by the five-argument constructor with
        // sub-category 9 and no category sends 9.
        Myjson.put("sous_categorie_id", p.getIdCategorie() != null ? p.getIdCategorie() : p.getIdSousCategorie());
        System.out.println("json sans image " + Myjson);
        // The image is added after the log line, so the printed JSON never shows it.
        Myjson.put("image", p.getImage());
        return Myjson;

    }

    /**
     * Wraps one entry per article, in list order, under the produits key; an empty list yields
     * {"produits":[]}, and duplicate articles are kept as separate entries.
     */
    public static JSONObject toJsonMarketplace(ObservableList<ModeleArticleModel> data) throws JSONException {

        JSONObject Myjson = new JSONObject();
        JSONArray jsonarray = new JSONArray();
        for (ModeleArticleModel element : data) {

            JSONObject params = new JSONObject();

            params.put("produit_id", element.getIdProduits());
            // categorie_id comes from IDCategorieMarketPlace, which callers must set beforehand;
            // if it is null the key is dropped from that entry.
            params.put("categorie_id", element.getIDCategorieMarketPlace());
            jsonarray.put(params);

        }

        Myjson.put("produits", jsonarray);

        // The full body is printed to standard output before it is returned.
        System.out.println("Myjson publier " + Myjson);

        return Myjson;

    }

}
