/*
 * Holds one stock item, with its prices, stock quantities, depots, sub-options, gallery images and
 * extra price lines, mostly kept as strings for JavaFX screens. fromJson reads a full item record
 * and fromJsonInventaire reads an inventory row with a different key set; both fill a blank
 * instance through its setters and attach the caller's current depot. toJson builds a create body
 * and toJsonForUpdate an update body, while toJsonTransfer and toJsonMarketplace serialize whole
 * lists. The calculating setters parse the stored price strings, so prices must be set before
 * reductions are asked for. Two instances are equal when their ids match.
 */
package torlabex.Models;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExemplaireModel
{

    /**
     * Classpath image path given to the item by both parsers when the received JSON has no "image"
     * key.
     */
    private static String imageArticle = "/torlabex/ImagePackage/image.png";

    /**
     * Created once and never replaced: setImages copies entries into this same list, so anything
     * holding the list from getImages keeps seeing later changes. While it is empty, both
     * serializers leave the "images" key out.
     */
    private ObservableList<ModeleImage> Images = FXCollections.observableArrayList();

    /**
     * Unlike Images, setDepots and the full constructor replace this reference with the caller's
     * list. Both serializers send only each depot's id in a "depots" array, so an empty list goes
     * out as an empty array.
     */
    private ObservableList<DepotModel> Depots = FXCollections.observableArrayList();
    /**
     * Serialized as a "sous_options" id array, and only when at least one sub-option is present.
     */
    private ObservableList<SousOptionModel> SousOption = FXCollections.observableArrayList();

    /**
     * Only entries whose id is still null are serialized into "prix_liste". Entries that already
     * carry an id are skipped.
     */
    private ObservableList<ModelePrixExemplaire> ListePrix = FXCollections.observableArrayList();

    private String id;

    /**
     * Kept apart from EtatPublication. The parsers write the JSON "etat" value into
     * EtatPublication, and this field changes only through its setter.
     */
    private String Etat;

    private String reference;
    private String codeBarre;
    /**
     * Filled from the "codeBarreAttribut" key by both parsers and never serialized.
     */
    private String codeBarreValue;
    /**
     * fromJson fills this from "quantiteFactureDepot", which is the per-depot figure, while
     * fromJsonInventaire fills it from "quantite_facture".
     */
    private String QuantiteFacture;
    /**
     * Read from "quantiteActuelleTotale" in both parsers, next to the per-depot quantiteActuel.
     */
    private String QuantiteActuelleTotale;
    private String QuantiteTotaleFacture;
    private String limite;



    /**
     * Stays null unless fromJson finds a "dernierePromotion" object.
     */
    private PromotionModele promotion = null;

    /**
     * Built by the parsers from the nested "createur" object's id and name. It becomes null when
     * the server sends JSON null.
     */
    private ModeleUserAdmin Createur;
    private String typeVente;
    private String uniteVente;
    private String QuantiteTotaleNonFacture;
    private String QuantiteNonFacture;

    public String getCodeBarreValue() {
        return codeBarreValue;
    }

    public void setCodeBarreValue(String codeBarreValue) {
        this.codeBarreValue = codeBarreValue;
    }

    private String designation;
    /**
     * Read from "produit_id" and written back under the same key by toJson and toJsonForUpdate.
     */
    private String prototypeID;

    private MarqueModel marque;

    /**
     * Both parsers always overwrite this with the depot passed by the caller. toJsonTransfer sends
     * its id as the transfer source.
     */
    private DepotModel depotForAchat;
    /**
     * Sent as "depot_destinataire" by toJsonTransfer, which needs it to be non-null for every item
     * in the list.
     */
    private DepotModel depotDestinateur;

    private String quantiteActuel;
    /**
     * fromJson resets this to "0", while fromJsonInventaire fills it from "quantiteAchete" when
     * that key is present.
     */
    private String quantiteAcheter;

    /**
     * fromJson resets this to "0". fromJsonInventaire never sets it, so it stays null there.
     */
    private String quantiteAvendre;

    public String getRang() {
        return Rang;
    }

    public void setRang(String Rang) {
        this.Rang = Rang;
    }

    private String Rang;

    public String getTotalfact() {
        return totalfact;
    }

    public void setTotalfact(String totalfact) {
        this.totalfact = totalfact;
    }

    private String totalfact;

    private String quantiteVendu;

    /**
     * Prices are held as text. setReductionGros and setReductionDetail parse them, so they must
     * hold numbers when those setters run.
     */
    private String prixGros;
    private String prixDetail;
    /**
     * Holds the price after the percentage cut, not the amount taken off. It stays 0 until
     * setReductionGros is called.
     */
    private double reductionGros;
    private double reductionDetail;
    private String prixAchat;
    private String prixVente;

    private String pourcentageParFacilite;
    private String dateExpiration;

    /**
     * Set by either setTotalHT overload or by setTotalHTWithParFacilite. Whichever runs last wins.
     */
    private double TotalHT = 0;

    private boolean isHorsStock = false;

    /**
     * fromJson stores the "prixDetail" string here as well as in prixDetail.
     */
    private String isPromotion;
    /**
     * toJsonForUpdate sends this as its "generate" flag. toJson does not send it at all.
     */
    private boolean newCodeBarre = false;

    private boolean isService = false;
    /**
     * toJsonTransfer maps "Oui" to true and "Non" to false. Any other text leaves "facture" out of
     * that entry, and null throws a NullPointerException at the equals call.
     */
    private String Facture;
    private String QuantiteTransf;
    private String CountAchat;
    private String CountVente;
    private String CountCommande;
    private String Designation;
    private String Image;
    private String DesignationCategorie;
    private String IdCategorie;
    private String Description;
    /**
     * Starts as "att" and is overwritten by either parser when the record has an "etat" key.
     */
    private String EtatPublication = "att";
    /**
     * Sent as "categorie_id" by toJsonMarketplace. Nothing else reads it.
     */
    private String IDCategorieMarketPlace;
    /**
     * When true, both serializers leave "codeBarre" out of the body.
     */
    private boolean generate;
    private String numLot;

    private String favorisID;

    public boolean isPublier() {
        return publier;
    }

    public void setPublier(boolean publier) {
        this.publier = publier;
    }

    /**
     * fromJson reads it with getBoolean, which accepts a JSON boolean or the strings "true" and
     * "false" and throws JSONException for anything else. It is sent as "publier" by both
     * single-item serializers.
     */
    private boolean publier;

    public String getFavorisID() {
        return favorisID;
    }

    public void setFavorisID(String favorisID) {
        this.favorisID = favorisID;
    }

    public String getNumLot() {
        return numLot;
    }

    public void setNumLot(String numLot) {
        this.numLot = numLot;
    }

    public boolean isGenerate() {
        return generate;
    }

    public void setGenerate(boolean generate) {
        this.generate = generate;
    }

    public String getIDCategorieMarketPlace() {
        return IDCategorieMarketPlace;
    }

    public void setIDCategorieMarketPlace(String IDCategorieMarketPlace) {
        this.IDCategorieMarketPlace = IDCategorieMarketPlace;
    }
   
    public String getEtatPublication() {
        return EtatPublication;
    }

    public void setEtatPublication(String EtatPublication) {
        this.EtatPublication = EtatPublication;
    }

    public String getIdCategorie() {
        return IdCategorie;
    }

    public void setIdCategorie(String IdCategorie) {
        this.IdCategorie = IdCategorie;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String Image) {
        this.Image = Image;
    }

    public String getDesignationCategorie() {
        return DesignationCategorie;
    }

    public void setDesignationCategorie(String DesignationCategorie) {
        this.DesignationCategorie = DesignationCategorie;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    
    public String getCountAchat() {
        return CountAchat;
    }

    public void setCountAchat(String CountAchat) {
        this.CountAchat = CountAchat;
    }

    public String getCountVente() {
        return CountVente;
    }

    public void setCountVente(String CountVente) {
        this.CountVente = CountVente;
    }

    public String getCountCommande() {
        return CountCommande;
    }

    public void setCountCommande(String CountCommande) {
        this.CountCommande = CountCommande;
    }

    public ObservableList<ModelePrixExemplaire> getListePrix() {
        return ListePrix;
    }

    public void setListePrix(ObservableList<ModelePrixExemplaire> ListePrix) {
        this.ListePrix = ListePrix;
    }

    public String getFacture() {
        return Facture;
    }

    public void setFacture(String Facture) {
        this.Facture = Facture;
    }

    public String getQuantiteTransf() {
        return QuantiteTransf;
    }

    public void setQuantiteTransf(String QuantiteTransf) {
        this.QuantiteTransf = QuantiteTransf;
    }

    public boolean isIsService() {
        return isService;
    }

    public void setIsService(boolean isService) {
        this.isService = isService;
    }

    public boolean isNewCodeBarre() {
        return newCodeBarre;
    }

    public void setNewCodeBarre(boolean newCodeBarre) {
        this.newCodeBarre = newCodeBarre;
    }

    public String getEtat() {
        return Etat;
    }

    public void setEtat(String Etat) {
        this.Etat = Etat;
    }

    public ModeleUserAdmin getCreateur() {
        return Createur;
    }

    public void setCreateur(ModeleUserAdmin Createur) {
        this.Createur = Createur;
    }

    public PromotionModele getPromotion() {
        return promotion;
    }

    public void setPromotion(PromotionModele promotion) {
        this.promotion = promotion;
    }

    public String getLimite() {
        return limite;
    }

    public void setLimite(String limite) {
        this.limite = limite;
    }

    public String getQuantiteTotaleFacture() {
        return QuantiteTotaleFacture;
    }

    public void setQuantiteTotaleFacture(String QuantiteTotaleFacture) {
        this.QuantiteTotaleFacture = QuantiteTotaleFacture;
    }

    public String getQuantiteTotaleNonFacture() {
        return QuantiteTotaleNonFacture;
    }

    public void setQuantiteTotaleNonFacture(String QuantiteTotaleNonFacture) {
        this.QuantiteTotaleNonFacture = QuantiteTotaleNonFacture;
    }

    public String getTypeVente() {
        return typeVente;
    }

    public void setTypeVente(String typeVente) {
        this.typeVente = typeVente;
    }

    public String getUniteVente() {
        return uniteVente;
    }

    public void setUniteVente(String uniteVente) {
        this.uniteVente = uniteVente;
    }

    public String getQuantiteActuelleTotale() {
        return QuantiteActuelleTotale;
    }

    public void setQuantiteActuelleTotale(String QuantiteActuelleTotale) {
        this.QuantiteActuelleTotale = QuantiteActuelleTotale;
    }

    public String getQuantiteFacture() {
        return QuantiteFacture;
    }

    public void setQuantiteFacture(String QuantiteFacture) {
        this.QuantiteFacture = QuantiteFacture;
    }

    public String getQuantiteNonFacture() {
        return QuantiteNonFacture;
    }

    public void setQuantiteNonFacture(String QuantiteNonFacture) {
        this.QuantiteNonFacture = QuantiteNonFacture;
    }

    public String getIsPromotion() {
        return isPromotion;
    }

    public void setIsPromotion(String isPromotion) {
        this.isPromotion = isPromotion;
    }

    /**
     * Starts as "0.0" text rather than null, so readers of a fresh instance get a parsable number.
     */
    private String quantiteRetourne = "0.0";
    
    public String getQuantiteRetourne() {
        return quantiteRetourne;
    }

    public void setQuantiteRetourne(String quantiteRetourne) {
        this.quantiteRetourne = quantiteRetourne;
    }

    
    public DepotModel getDepotDestinateur() {
        return depotDestinateur;
    }

    public void setDepotDestinateur(DepotModel depotDestinateur) {
        this.depotDestinateur = depotDestinateur;
    }

    /**
     * Keeps the caller's depot list itself, not a copy, so later changes made through getDepots
     * affect that list. Every field not passed here keeps its declared default.
     */
    public ExemplaireModel(ObservableList<DepotModel> depots, String id, String reference, String codeBarre, String designation, String prototypeID, MarqueModel marque, String quantiteActuel, String prixGros, String prixDetail, String pourcentageParFacilite, String dateExpiration) {
        Depots = depots;
        this.id = id;
        this.reference = reference;
        this.codeBarre = codeBarre;
        this.designation = designation;
        this.prototypeID = prototypeID;
        this.marque = marque;
        this.quantiteActuel = quantiteActuel;
        this.prixGros = prixGros;
        this.prixDetail = prixDetail;
        this.pourcentageParFacilite = pourcentageParFacilite;
        this.dateExpiration = dateExpiration;
    }

    /**
     * Blank instance that both parsers fill step by step through the setters.
     */
    public ExemplaireModel() {
    }

    /**
     * Every key is optional: a missing key leaves the field at its default. Plain values are
     * copied with get().toString(), so a JSON null arrives as the text "null", and numbers arrive
     * in their JSON text form. The two quantity fields for buying and selling are always reset to
     * "0", and currentDepot is attached as the purchase depot.
     */
    public static ExemplaireModel fromJson(JSONObject receivedData, DepotModel currentDepot) throws JSONException {

        ExemplaireModel exemplaireObjectTemporaire = new ExemplaireModel();

        // Any exception while reading depots is only printed. Because setDepots runs after the
        // loop, a failure part-way leaves Depots as the empty default list. A "depots" value that
        // is not an array makes optJSONArray return null, and the key is then skipped.
        if (receivedData.has("depots")) {
            try {
                JSONArray element = receivedData.optJSONArray("depots");

                if (element != null) {
                    ObservableList<DepotModel> depotTMP = FXCollections.observableArrayList();

                    for (int i = 0; i < element.length(); i++) {
                        depotTMP.add(DepotModel.fromJson(element.getJSONObject(i)));

                    }
                    exemplaireObjectTemporaire.setDepots(depotTMP);
                }

            } catch (Exception ex) {
                System.out.println("ex depot dans exemplaire " + ex);
            }

        }
        if (receivedData.has("marque") && receivedData.get("marque").toString() != "null") {
            exemplaireObjectTemporaire.setMarque(MarqueModel.fromJson(receivedData.getJSONObject("marque")));
        }
        // Unlike depots, this is not wrapped in a catch, so a "sousOptions" value that is not an
        // array makes the whole parse throw JSONException.
        if (receivedData.has("sousOptions")) {
            JSONArray element = receivedData.getJSONArray("sousOptions");
            ObservableList<SousOptionModel> optionTMP = FXCollections.observableArrayList();

            for (int i = 0; i < element.length(); i++) {
                optionTMP.add(SousOptionModel.fromJson(element.getJSONObject(i)));
            }
            exemplaireObjectTemporaire.setSousOption(optionTMP);
        }

        // Each gallery entry must carry an "image" key or get throws. Its "id" is optional, and
        // images without one keep a null id, which toJsonForUpdate sends as JSON null.
        if (receivedData.has("galerie")) {
            JSONArray element = receivedData.getJSONArray("galerie");
            ObservableList<ModeleImage> galleryTMP = FXCollections.observableArrayList();

            for (int i = 0; i < element.length(); i++) {
                ModeleImage image = new ModeleImage();
                image.setUrl(element.getJSONObject(i).get("image").toString());
                if (element.getJSONObject(i).has("id")) {
                    image.setId(element.getJSONObject(i).get("id").toString());
                }
                galleryTMP.add(image);
            }
            // setImages copies into the existing Images list instead of replacing it.
            exemplaireObjectTemporaire.setImages(galleryTMP);
        }

        if (receivedData.has("dernierePromotion") && receivedData.get("dernierePromotion").toString() != "null") {
            exemplaireObjectTemporaire.setPromotion(PromotionModele.fromJsonSimple(receivedData.getJSONObject("dernierePromotion")));
        }

        if (receivedData.has("id")) {
            exemplaireObjectTemporaire.setId(receivedData.get("id").toString());
        }
        if (receivedData.has("produit_id")) {
            exemplaireObjectTemporaire.setPrototypeID(receivedData.get("produit_id").toString());
        }

        exemplaireObjectTemporaire.setDepotForAchat(currentDepot);
        if (receivedData.has("reference")) {
            exemplaireObjectTemporaire.setReference(receivedData.get("reference").toString());
        }

        if (receivedData.has("codeBarre")) {
            exemplaireObjectTemporaire.setCodeBarre(receivedData.get("codeBarre").toString());
        }

        if (receivedData.has("codeBarreAttribut")) {
            exemplaireObjectTemporaire.setCodeBarreValue(receivedData.get("codeBarreAttribut").toString());
        }

        if (receivedData.has("designation")) {
            exemplaireObjectTemporaire.setDesignation(receivedData.get("designation").toString());
        }

        // Uses the per-depot total as the current quantity. fromJsonInventaire reads
        // "quantiteActuelle" instead.
        if (receivedData.has("quantiteTotaleDepot")) {
            exemplaireObjectTemporaire.setQuantiteActuel(receivedData.get("quantiteTotaleDepot").toString());
        }
         if (receivedData.has("quantiteVenteDepot")) {
            exemplaireObjectTemporaire.setQuantiteVendu(receivedData.get("quantiteVenteDepot").toString());
        }

        if (receivedData.has("quantiteFactureDepot")) {
            exemplaireObjectTemporaire.setQuantiteFacture(receivedData.get("quantiteFactureDepot").toString());
        }
        if (receivedData.has("quantiteNonFactureDepot")) {
            exemplaireObjectTemporaire.setQuantiteNonFacture(receivedData.get("quantiteNonFactureDepot").toString());
        }

        // These are screen-entry quantities, not server values, so each freshly parsed item starts
        // at zero.
        exemplaireObjectTemporaire.setQuantiteAvendre("0");
        exemplaireObjectTemporaire.setQuantiteAcheter("0");

        if (receivedData.has("rang")) {
            exemplaireObjectTemporaire.setRang(receivedData.get("rang").toString());
        }

        if (receivedData.has("prixDetail")) {
            exemplaireObjectTemporaire.setPrixDetail(receivedData.get("prixDetail").toString());
            // The same price text goes into isPromotion. For example, a "prixDetail" of 250 makes
            // both fields "250".
            exemplaireObjectTemporaire.setIsPromotion(receivedData.get("prixDetail").toString());
        }

        if (receivedData.has("prixGros")) {
            exemplaireObjectTemporaire.setPrixGros(receivedData.get("prixGros").toString());
        }

        if (receivedData.has("pourcentage_facilite")) {
            exemplaireObjectTemporaire.setPourcentageParFacilite(receivedData.get("pourcentage_facilite").toString());
        }

        if (receivedData.has("date_expiration")) {
            exemplaireObjectTemporaire.setDateExpiration(receivedData.get("date_expiration").toString());
        }

        if (receivedData.has("quantiteActuelleTotale")) {
            exemplaireObjectTemporaire.setQuantiteActuelleTotale(receivedData.get("quantiteActuelleTotale").toString());
        }

        if (receivedData.has("type_vente")) {
            exemplaireObjectTemporaire.setTypeVente(receivedData.get("type_vente").toString());
        }

        if (receivedData.has("unite_vente")) {
            exemplaireObjectTemporaire.setUniteVente(receivedData.get("unite_vente").toString());
        }

        // The nested object must hold both "nom" and "id", otherwise get throws JSONException.
        if (receivedData.has("sous_categorie") && receivedData.get("sous_categorie").toString() != "null" ) {
            exemplaireObjectTemporaire.setDesignationCategorie(receivedData.getJSONObject("sous_categorie").get("nom").toString());
            exemplaireObjectTemporaire.setIdCategorie(receivedData.getJSONObject("sous_categorie").get("id").toString());
        }
        if (receivedData.has("description") && receivedData.get("description").toString() != "null") {
            exemplaireObjectTemporaire.setDescription(receivedData.get("description").toString());
        }

        if (receivedData.has("designation") && receivedData.get("designation").toString() != "null") {
            exemplaireObjectTemporaire.setDesignation(receivedData.get("designation").toString());
        }

        // Written into EtatPublication, replacing its "att" default. Etat is not touched.
        if (receivedData.has("etat")) {
            exemplaireObjectTemporaire.setEtatPublication(receivedData.get("etat").toString());
        }
        if (receivedData.has("quantite_facture")) {
            exemplaireObjectTemporaire.setQuantiteTotaleFacture(receivedData.get("quantite_facture").toString());
        }
        if (receivedData.has("limite")) {
            exemplaireObjectTemporaire.setLimite(receivedData.get("limite").toString());
        }

        if (receivedData.has("quantite_non_facture")) {
            exemplaireObjectTemporaire.setQuantiteTotaleNonFacture(receivedData.get("quantite_non_facture").toString());
        }

        // The nested "id" and "name" are read with getString, which throws JSONException when
        // either value is missing or is not a string.
        if (receivedData.has("createur")) {
            if (receivedData.get("createur").toString() != "null") {
                ModeleUserAdmin user = new ModeleUserAdmin();
                user.setId(receivedData.getJSONObject("createur").getString("id"));
                user.setName(receivedData.getJSONObject("createur").getString("name"));
                exemplaireObjectTemporaire.setCreateur(user);
            } else {
                exemplaireObjectTemporaire.setCreateur(null);
            }
        }

        // Falls back to the bundled default path, so a parsed item's image is never left null by a
        // missing key.
        if (receivedData.has("image")) {
            exemplaireObjectTemporaire.setImage(receivedData.get("image").toString());
        } else {
            exemplaireObjectTemporaire.setImage(imageArticle);
        }
        if (receivedData.has("publier")) {
            exemplaireObjectTemporaire.setPublier(receivedData.getBoolean("publier"));
        }

        return exemplaireObjectTemporaire;
    }

    /**
     * Builds the update body. It differs from toJson by sending each image as an object with id
     * and url, and by adding the "generate" flag. In org.json, put with a null value removes the
     * key, so any getter that returns null leaves its key out of the body rather than sending
     * null.
     */
    public static JSONObject toJsonForUpdate(ExemplaireModel data) throws JSONException {

        ArrayList<String> listDepotID = new ArrayList<>();
        for (DepotModel element : data.getDepots()) {
            listDepotID.add(element.getId());
        }
        ArrayList<String> listOptionsID = new ArrayList<>();
        for (SousOptionModel element : data.getSousOption()) {
            listOptionsID.add(element.getId());
            System.out.println("id sous option :" + element.getId());
        }

        JSONObject Myjson = new JSONObject();

        //declare to params of exemplaire 
        Myjson.put("produit_id", data.getPrototypeID());
        // A true generate flag means the barcode is left out of the body.
        if (!data.isGenerate()) {
            Myjson.put("codeBarre", data.getCodeBarre());
        }
        Myjson.put("prix_gros", data.getPrixGros());
        Myjson.put("prix_detail", data.getPrixDetail());
        Myjson.put("rang", data.getRang());
        Myjson.put("reference", data.getReference());
        Myjson.put("limite", data.getLimite());
        Myjson.put("pourcentage", data.getPourcentageParFacilite());
        Myjson.put("date_expiration", data.getDateExpiration());
        // The value comes from newCodeBarre, not from the generate field tested above.
        Myjson.put("generate", data.isNewCodeBarre());
        Myjson.put("depots", listDepotID);
        Myjson.put("publier", data.isPublier());

        if (!listOptionsID.isEmpty()) {
            Myjson.put("sous_options", listOptionsID);
        }

        //declare to params of image of an exemplaire 
        if (!data.getImages().isEmpty()) {
            JSONArray photos = new JSONArray();
            JSONObject params;
            for (int i = 0; i < data.getImages().size(); i++) {
                params = new JSONObject();
                // images without a server id (null, "img1", "img2") are sent with a null id
                if (data.getImages().get(i).getId() != null && !data.getImages().get(i).getId().equals("img2") && !data.getImages().get(i).getId().equals("img1") ) {
                    params.put("id", data.getImages().get(i).getId());
                }
                if (data.getImages().get(i).getId() == null || data.getImages().get(i).getId().equals("img2") || data.getImages().get(i).getId().equals("img1")) {
                    params.put("id", JSONObject.NULL);
                }
                // The key is always written: a missing url goes out as JSON null. For example, an
                // image with id "42" and url "a.png" gives {"id":"42","url":"a.png"}.
                if (data.getImages().get(i).getUrl() != null) {
                    params.put("url", data.getImages().get(i).getUrl());
                } else {
                    params.put("url", JSONObject.NULL);
                }
                System.out.println("objet image :" + params);
                photos.put(params);
            }
            Myjson.put("images", photos);
        } else {
            System.out.println("images liste is empty ");
        }

        //declare to params of new liste prix
        if (!data.getListePrix().isEmpty()) {
            JSONArray Listeprix = new JSONArray();
            for (int i = 0; i < data.getListePrix().size(); i++) {
                if (data.getListePrix().get(i).getId() == null) {
                    Listeprix.put(ModelePrixExemplaire.toJson(data.getListePrix().get(i)));
                }
            }
            Myjson.put("prix_liste", Listeprix);
        }

        //declare to params of produit
        Myjson.put("designation", data.getDesignation());
        Myjson.put("description", data.getDescription());
        Myjson.put("type_vente", data.getTypeVente());
        Myjson.put("unite_vente", data.getUniteVente());
        // A null marque passes null to put, which leaves "marque_id" out of the body.
        Myjson.put("marque_id", data.getMarque() == null ? null : data.getMarque().getId());
        Myjson.put("sous_categorie_id", data.getIdCategorie());
        Myjson.put("image", data.getImage());

        System.out.println("Myjson exemplaire :" + Myjson);
        return Myjson;
    }

    /**
     * Only the id is compared, so two items that both have a null id count as equal, whatever
     * their other fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ExemplaireModel other = (ExemplaireModel) obj;
        return Objects.equals(this.id, other.id);
    }

    public String getId() {
        return id;
    }

    public void setId(String Id) {
        this.id = Id;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String Designation) {
        this.designation = Designation;
    }

    public String getQuantiteActuel() {
        return quantiteActuel;
    }

    public void setQuantiteActuel(String Quantite) {
        this.quantiteActuel = Quantite;
    }

    public String getPrixGros() {
        return prixGros;
    }

    public void setPrixGros(String PrixGros) {
        this.prixGros = PrixGros;
    }

    public String getPrixDetail() {
        return prixDetail;
    }

    public void setPrixDetail(String PrixDetail) {
        this.prixDetail = PrixDetail;
    }

    public String getPourcentageParFacilite() {
        return pourcentageParFacilite;
    }

    public void setPourcentageParFacilite(String Pourcentage) {
        this.pourcentageParFacilite = Pourcentage;
    }

    public String getDateExpiration() {
        return dateExpiration;
    }

    public void setDateExpiration(String DateExpiration) {
        this.dateExpiration = DateExpiration;
    }

    public String getPrixAchat() {
        return prixAchat;
    }

    public void setPrixAchat(String PrixAchat) {
        this.prixAchat = PrixAchat;
    }

    /**
     * Returns the live list, so callers can add or remove images directly.
     */
    public javafx.collections.ObservableList<ModeleImage> getImages() {
        return Images;
    }

    /**
     * The list is cleared before copying. Passing the list returned by getImages itself therefore
     * empties it and leaves nothing to copy back.
     */
    public void setImages(javafx.collections.ObservableList<ModeleImage> Images) {
        this.Images.clear();
        this.Images.addAll(Images);
    }

    public javafx.collections.ObservableList<DepotModel> getDepots() {
        return Depots;
    }

    public void setDepots(javafx.collections.ObservableList<DepotModel> Depots) {
        this.Depots = Depots;
    }

    public javafx.collections.ObservableList<SousOptionModel> getSousOption() {
        return SousOption;
    }

    public void setSousOption(javafx.collections.ObservableList<SousOptionModel> SousOption) {
        this.SousOption = SousOption;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getCodeBarre() {
        return codeBarre;
    }

    public void setCodeBarre(String codeBarre) {
        this.codeBarre = codeBarre;
    }

    public String getPrototypeID() {
        return prototypeID;
    }

    public void setPrototypeID(String prototypeID) {
        this.prototypeID = prototypeID;
    }

    public MarqueModel getMarque() {
        return marque;
    }

    public void setMarque(MarqueModel marque) {
        this.marque = marque;
    }

    public DepotModel getDepotForAchat() {
        return depotForAchat;
    }

    public void setDepotForAchat(DepotModel depotAchat) {
        this.depotForAchat = depotAchat;
    }

    public String getQuantiteAcheter() {
        return quantiteAcheter;
    }

    public void setQuantiteAcheter(String quantiteAcheter) {
        this.quantiteAcheter = quantiteAcheter;
    }

    public String getQuantiteVendu() {
        return quantiteVendu;
    }

    public void setQuantiteVendu(String quantiteVendu) {
        this.quantiteVendu = quantiteVendu;
    }

    public double getTotalHT() {
        return TotalHT;
    }

    /**
     * Multiplies the parsed price by the parsed quantity, rounds with the pattern "#.##" to at
     * most two decimals, and swaps a locale comma for a dot so that parseDouble accepts the text.
     * For example, qt "3" and prix "1.111" give 3.333, formatted as "3.33" (or "3,33" under a
     * comma locale), which is stored as 3.33. Null text throws NullPointerException and
     * non-numeric text throws NumberFormatException.
     */
    public void setTotalHT(String qt, String prix) {
        System.out.println("qte :" + qt);
        System.out.println("prix :" + prix);
        double calcul = Double.parseDouble(prix) * Double.parseDouble(qt);
        DecimalFormat df = new DecimalFormat("#.##");
        String total = df.format(calcul);
        if (total.contains(",")) {
            total = total.replace(",", ".");
        }

        this.TotalHT = Double.parseDouble(total);
    }

    /**
     * Raises the price by the percentage, then multiplies by the quantity, without rounding. For
     * example, prix "100", pourcentage "10" and qt "2" give 110.0 × 2 = 220.0.
     */
    public void setTotalHTWithParFacilite(String qt, String prix, String pourcentageAugmentation) {
        double prixAvecAugmentation = Double.parseDouble(prix) + Double.parseDouble(prix) * (Double.parseDouble(pourcentageAugmentation) / 100);
        System.out.println("---------------------prixAvecAugmentation---------------------------");

        System.out.println(prixAvecAugmentation);
        this.TotalHT = prixAvecAugmentation * Double.parseDouble(qt);
    }

    public String getQuantiteAvendre() {
        return quantiteAvendre;
    }

    public void setQuantiteAvendre(String quantiteAvendre) {
        this.quantiteAvendre = quantiteAvendre;
    }

    public String getPrixVente() {
        return prixVente;
    }

    public void setPrixVente(String prixVente) {
        this.prixVente = prixVente;
    }

    /**
     * Stores the value as given, without the two-decimal rounding done by the string overload.
     */
    public void setTotalHT(double totalHT) {
        this.TotalHT = totalHT;
    }

    public boolean isHorsStock() {
        return isHorsStock;
    }

    public void setHorsStock(boolean isHorsStock) {
        this.isHorsStock = isHorsStock;
    }

    public double getReductionGros() {
        return reductionGros;
    }

    /**
     * Reads the stored prixGros, so that field must already hold a number. For example, prixGros
     * "200" and pourcentage "15" give 200 − 30 = 170.0.
     */
    public void setReductionGros(String pourcentage) {
        double prixGros = Double.parseDouble(this.prixGros);
        this.reductionGros = prixGros - (prixGros * (Double.parseDouble(pourcentage) / 100));
    }

    public double getReductionDetail() {
        return reductionDetail;
    }

    /**
     * Same calculation on prixDetail. For example, "50" with "20" percent gives 40.0.
     */
    public void setReductionDetail(String pourcentage) {
        double prixDetails = Double.parseDouble(this.prixDetail);
        this.reductionDetail = prixDetails - (prixDetails * (Double.parseDouble(pourcentage) / 100));
    }

    /**
     * Each item becomes one entry holding the source depot, destination depot, item id and
     * quantity. Both depots must be set on every item, or getId throws NullPointerException. The
     * entries are wrapped under "transfert".
     */
    public static JSONObject toJsonTransfer(ObservableList<ExemplaireModel> ListeProduits) throws JSONException {
        JSONArray jsonarray = new JSONArray();
        for (ExemplaireModel element : ListeProduits) {
            JSONObject params = new JSONObject();
            params.put("depot_source", element.getDepotForAchat().getId());
            params.put("depot_destinataire", element.getDepotDestinateur().getId());
            params.put("exemplaire", element.getId());
            params.put("quantite", element.getQuantiteTransf());
            if (element.getFacture().equals("Oui")) {
                params.put("facture", true);
            }
            if (element.getFacture().equals("Non")) {
                params.put("facture", false);
            }
            jsonarray.put(params);
        }
        JSONObject Myjson = new JSONObject();

        Myjson.put("transfert", jsonarray);

        System.out.println("json transfer : " + Myjson);
        return Myjson;
    }

    /**
     * Builds the create body. Images are sent as bare url strings, with no ids, and no "generate"
     * flag is added. As in the update body, null getters leave their keys out.
     */
    public static JSONObject toJson(ExemplaireModel data) throws JSONException {

        ArrayList<String> listDepotID = new ArrayList<>();
        for (DepotModel element : data.getDepots()) {
            listDepotID.add(element.getId());
        }
        ArrayList<String> listOptionsID = new ArrayList<>();
        for (SousOptionModel element : data.getSousOption()) {
            listOptionsID.add(element.getId());
            System.out.println("id sous option :" + element.getId());
        }

        JSONObject Myjson = new JSONObject();

        //declare to params of exemplaire 
        Myjson.put("produit_id", data.getPrototypeID());
        // Same rule as the update body: a true generate flag leaves the barcode out.
        if (!data.isGenerate()) {
            Myjson.put("codeBarre", data.getCodeBarre());
        }
        Myjson.put("prix_gros", data.getPrixGros());
        Myjson.put("prix_detail", data.getPrixDetail());
        Myjson.put("rang", data.getRang());
        Myjson.put("reference", data.getReference());
        Myjson.put("limite", data.getLimite());
        Myjson.put("pourcentage", data.getPourcentageParFacilite());
        Myjson.put("date_expiration", data.getDateExpiration());
        Myjson.put("publier", data.isPublier());
        Myjson.put("depots", listDepotID);

        if (!listOptionsID.isEmpty()) {
            Myjson.put("sous_options", listOptionsID);
        }

        //declare to params of image of an exemplaire 
        if (!data.getImages().isEmpty()) {
            JSONArray photos = new JSONArray();
            JSONObject params;
            for (int i = 0; i < data.getImages().size(); i++) {
                params = new JSONObject();
                photos.put(data.getImages().get(i).getUrl());
            }
            Myjson.put("images", photos);
        } else {
            System.out.println("images liste is empty ");
        }

        //declare to params of new liste prix
        if (!data.getListePrix().isEmpty()) {
            JSONArray Listeprix = new JSONArray();
            for (int i = 0; i < data.getListePrix().size(); i++) {
                if (data.getListePrix().get(i).getId() == null) {
                    Listeprix.put(ModelePrixExemplaire.toJson(data.getListePrix().get(i)));
                }
            }
            Myjson.put("prix_liste", Listeprix);
        }

        //declare to params of produit
        Myjson.put("designation", data.getDesignation());
        Myjson.put("description", data.getDescription());
        Myjson.put("type_vente", data.getTypeVente());
        Myjson.put("unite_vente", data.getUniteVente());
        Myjson.put("marque_id", data.getMarque() == null ? null : data.getMarque().getId());
        Myjson.put("sous_categorie_id", data.getIdCategorie());
        Myjson.put("image", data.getImage());

        System.out.println("Myjson exemplaire :" + Myjson);

        return Myjson;
    }

    /**
     * Reads an inventory row. Its quantity and count keys differ from fromJson's keys, and it
     * reads no depots, options, gallery, promotion or rang. currentDepot is attached as the
     * purchase depot, just as in fromJson.
     */
    public static ExemplaireModel fromJsonInventaire(JSONObject receivedData, DepotModel currentDepot) throws JSONException {

        ExemplaireModel exemplaireObjectTemporaire = new ExemplaireModel();

        if (receivedData.has("id")) {
            exemplaireObjectTemporaire.setId(receivedData.get("id").toString());
        }
        if (receivedData.has("produit_id")) {
            exemplaireObjectTemporaire.setPrototypeID(receivedData.get("produit_id").toString());
        }

        exemplaireObjectTemporaire.setDepotForAchat(currentDepot);

        if (receivedData.has("reference")) {
            exemplaireObjectTemporaire.setReference(receivedData.get("reference").toString());
        }

        if (receivedData.has("codeBarre")) {
            exemplaireObjectTemporaire.setCodeBarre(receivedData.get("codeBarre").toString());
        }

        if (receivedData.has("codeBarreAttribut")) {
            exemplaireObjectTemporaire.setCodeBarreValue(receivedData.get("codeBarreAttribut").toString());
        }

        if (receivedData.has("designation")) {
            exemplaireObjectTemporaire.setDesignation(receivedData.get("designation").toString());
        }

        if (receivedData.has("quantiteActuelle")) {
            exemplaireObjectTemporaire.setQuantiteActuel(receivedData.get("quantiteActuelle").toString());
        }
        if (receivedData.has("quantiteVendue")) {
            exemplaireObjectTemporaire.setQuantiteVendu(receivedData.get("quantiteVendue").toString());
        }
        // Inventory rows carry the bought quantity, so it is read here instead of being reset to
        // "0".
        if (receivedData.has("quantiteAchete")) {
            exemplaireObjectTemporaire.setQuantiteAcheter(receivedData.get("quantiteAchete").toString());
        }

        // The same "quantite_facture" value is also written into QuantiteTotaleFacture further
        // down.
        if (receivedData.has("quantite_facture")) {
            exemplaireObjectTemporaire.setQuantiteFacture(receivedData.get("quantite_facture").toString());
        }
        if (receivedData.has("quantite_non_facture")) {
            exemplaireObjectTemporaire.setQuantiteNonFacture(receivedData.get("quantite_non_facture").toString());
        }

        if (receivedData.has("prixDetail")) {
            exemplaireObjectTemporaire.setPrixDetail(receivedData.get("prixDetail").toString());
        }
        if (receivedData.has("prixGros")) {
            exemplaireObjectTemporaire.setPrixGros(receivedData.get("prixGros").toString());
        }

        if (receivedData.has("pourcentage_facilite")) {
            exemplaireObjectTemporaire.setPourcentageParFacilite(receivedData.get("pourcentage_facilite").toString());
        }

        if (receivedData.has("date_expiration")) {
            exemplaireObjectTemporaire.setDateExpiration(receivedData.get("date_expiration").toString());
        }

        if (receivedData.has("quantiteActuelleTotale")) {
            exemplaireObjectTemporaire.setQuantiteActuelleTotale(receivedData.get("quantiteActuelleTotale").toString());
        }
        // Both the camel-case and snake_case sale keys are accepted. When both are present, the
        // snake_case values read later overwrite these.
        if (receivedData.has("typeVente")) {
            exemplaireObjectTemporaire.setTypeVente(receivedData.get("typeVente").toString());
        }
        if (receivedData.has("uniteVente")) {
            exemplaireObjectTemporaire.setUniteVente(receivedData.get("uniteVente").toString());
        }

        if (receivedData.has("quantite_facture")) {
            exemplaireObjectTemporaire.setQuantiteTotaleFacture(receivedData.get("quantite_facture").toString());
        }
        if (receivedData.has("limite")) {
            exemplaireObjectTemporaire.setLimite(receivedData.get("limite").toString());
        }

        // The three counters stay as text. They are filled only by this parser.
        if (receivedData.has("commandesCount")) {
            exemplaireObjectTemporaire.setCountCommande(receivedData.get("commandesCount").toString());
        }
        if (receivedData.has("ventesCount")) {
            exemplaireObjectTemporaire.setCountVente(receivedData.get("ventesCount").toString());
        }
        if (receivedData.has("achatsCount")) {
            exemplaireObjectTemporaire.setCountAchat(receivedData.get("achatsCount").toString());
        }
        if (receivedData.has("createur")) {
            if (receivedData.get("createur").toString() != "null") {
                ModeleUserAdmin user = new ModeleUserAdmin();
                user.setId(receivedData.getJSONObject("createur").getString("id"));
                user.setName(receivedData.getJSONObject("createur").getString("name"));
                exemplaireObjectTemporaire.setCreateur(user);
            } else {
                exemplaireObjectTemporaire.setCreateur(null);
            }
        }
        if (receivedData.has("type_vente")) {
            exemplaireObjectTemporaire.setTypeVente(receivedData.get("type_vente").toString());
        }
        if (receivedData.has("unite_vente")) {
            exemplaireObjectTemporaire.setUniteVente(receivedData.get("unite_vente").toString());
        }
        if (receivedData.has("image")) {
            exemplaireObjectTemporaire.setImage(receivedData.get("image").toString());
        } else {
            exemplaireObjectTemporaire.setImage(imageArticle);
        }

        if (receivedData.has("marque") && receivedData.get("marque").toString() != "null") {
            exemplaireObjectTemporaire.setMarque(MarqueModel.fromJson(receivedData.getJSONObject("marque")));
        }

        if (receivedData.has("description") && receivedData.get("description").toString() != "null") {
            exemplaireObjectTemporaire.setDescription(receivedData.get("description").toString());
        }

        if (receivedData.has("sous_categorie") && receivedData.get("sous_categorie").toString() != "null" ) {
            exemplaireObjectTemporaire.setDesignationCategorie(receivedData.getJSONObject("sous_categorie").get("nom").toString());
            exemplaireObjectTemporaire.setIdCategorie(receivedData.getJSONObject("sous_categorie").get("id").toString());
        }
        // This read is not guarded by has(), so an inventory row without "designation" makes the
        // parse throw JSONException.
        exemplaireObjectTemporaire.setDesignation(receivedData.get("designation").toString());
        if (receivedData.has("etat")) {
            exemplaireObjectTemporaire.setEtatPublication(receivedData.get("etat").toString());
        }
        return exemplaireObjectTemporaire;
    }

    /**
     * Each item becomes one entry holding its own id, not prototypeID, under "produit_id",
     * together with its marketplace category. A null category leaves "categorie_id" out of that
     * entry.
     */
    public static JSONObject toJsonMarketplace(ObservableList<ExemplaireModel> data) throws JSONException {
        JSONObject Myjson = new JSONObject();
        JSONArray jsonarray = new JSONArray();
        for (ExemplaireModel element : data) {
            JSONObject params = new JSONObject();
            params.put("produit_id", element.getId());
            params.put("categorie_id", element.getIDCategorieMarketPlace());
            jsonarray.put(params);
        }
        Myjson.put("produits", jsonarray);
        System.out.println("Myjson publier " + Myjson);
        return Myjson;
    }

}
