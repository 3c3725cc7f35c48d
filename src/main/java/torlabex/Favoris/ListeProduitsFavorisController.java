/*
 * Shows the user's favourite products as a grid of cards and lets them pick, add or remove
 * favourites. GetData fetches the favourites from the server into RecevedDataHttp, and
 * LignesDesFavoris then builds three rows of three cards through RemplirUneLignesDesCategories and
 * CardFavoris. An initWindow method must be called before a card is clicked, because that call
 * stores the depot and the sale, order or quote controller that will receive the chosen product.
 * Clicking a card asks the server for the product's stock in that depot and passes the enriched
 * product on. Deleting or adding a favourite reloads the whole grid through GetData.
 */
package torlabex.Favoris;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.CommandesClients.DetailsCommandeController;
import torlabex.Devis.DetailsDevisController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Routage.ExternalRoute;
import torlabex.Ventes.VentesAuComptoir.DetailsVenteController;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListeProduitsFavorisController implements Initializable {

    @FXML
    private ScrollPane ScrollListe;
    @FXML
    private AnchorPane AnchoListModele;
    @FXML
    private VBox CategorieList;
    @FXML
    private AnchorPane ContenuVide;
    /**
     * Holds the favourites from the last GetData call, in server order; both the grid rows and the
     * nine-item limit in Ajouter read from it.
     */
    private ObservableList<ExemplaireModel> RecevedDataHttp = FXCollections.observableArrayList();
    private WindowsComponent currentWindow;
    /**
     * Index of the first product the next row will show; LignesDesFavoris resets it to 0, and each
     * filled row moves it forward by 3. Being static, it is shared by every instance of this
     * controller.
     */
    private static int indice = 0;
    /**
     * Height of AnchoListModele as read in initialize; each row adds 180 to this base.
     */
    private static double TailleListeModele = 0;
    private DepotModel depot = null;
    /**
     * Only the targets set by initWindow calls are non-null, and a card click passes the product
     * to every one of them that is set.
     */
    private DetailsVenteController au_comptoire = null;
    private torlabex.Ventes.VentesFacture.DetailsVenteController facture = null;
    private torlabex.Ventes.VenteParFacilite.DetailsVenteController facilite = null;
    private DetailsCommandeController commande = null;
    private DetailsDevisController devis = null;
    @FXML
    private JFXButton bnt_add;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The height is read before any row is added, so later resizing starts from the empty
        // layout.
        TailleListeModele = AnchoListModele.getHeight();

         if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // Any failure while loading is swallowed, and the view opens with whatever was built
        // before the failure.
        try {
            GetData();
        } catch (Exception e) {

        }


    }

    /**
     * Each initWindow variant stores the window and depot the same way and differs only in which
     * controller will receive picked products.
     */
    public void initWindowDevis(WindowsComponent windows, DepotModel depot, DetailsDevisController obj) {
        this.currentWindow = windows;
        this.depot = depot;
        this.devis = obj;

    }

    public void initWindowComptoire(WindowsComponent windows, DepotModel depot, DetailsVenteController obj) {
        this.currentWindow = windows;
        this.depot = depot;
        this.au_comptoire = obj;

    }

    public void initWindowFacilite(WindowsComponent windows, DepotModel depot, torlabex.Ventes.VenteParFacilite.DetailsVenteController obj) {
        this.currentWindow = windows;
        this.depot = depot;
        this.facilite = obj;

    }

    public void initWindowFacture(WindowsComponent windows, DepotModel depot, torlabex.Ventes.VentesFacture.DetailsVenteController obj) {
        this.currentWindow = windows;
        this.depot = depot;
        this.facture = obj;

    }

    public void initWindowCommande(WindowsComponent windows, DepotModel depot, DetailsCommandeController obj) {
        this.currentWindow = windows;
        this.depot = depot;
        this.commande = obj;

    }

    /**
     * Builds one card with an image, designation, reference, both prices and a delete button, and
     * wires its click and delete actions to the enclosing controller's state.
     */
    public class CardFavoris {

        String STYLE_VBOX_MODELE_ARTICLE = "-fx-background-color: white; -fx-background-radius: 5 5 5 5;"
                + "-fx-border-radius: 5 5 5 5;"
                + "-fx-pref-height:40;"
                + "-fx-pref-width :450;-fx-cursor:hand;";

        String STYLE_LABEL_DC = "-fx-alignment:CENTER-LEFT;"
                + "-fx-text-fill:#000000;"
                + "-fx-font:bold 12px Arial;";
        private HBox Card;

        public HBox CreateCardFavoris(ExemplaireModel produit) {

            Card = new HBox();
            Card.setPadding(new Insets(10, 10, 10, 10));
            // The card id is the exemplaire id, which GetData copied from the favourite entry's
            // "exemplaire_id".
            Card.setId(produit.getId());
            VBox VImage = new VBox();

            ImageView ImageDeModeleProduit = null;
            // The server sends the literal text "null" when there is no image, so that text
            // selects the bundled placeholder image.
            if (!"null".equals(produit.getImage())) {
                ImageDeModeleProduit = new ImageView(produit.getImage());
            } else {
                ImageDeModeleProduit = new ImageView(new Image("/torlabex/ImagePackage/image.png"));
            }
            ImageDeModeleProduit.setStyle("-fx-alignement:CENTER");
            ImageDeModeleProduit.setFitHeight(100);
            ImageDeModeleProduit.setFitWidth(100);
            VImage.getChildren().add(ImageDeModeleProduit);

            Label designation = new Label(produit.getDesignation());
            designation.setWrapText(true);
            // A null reference shows as an empty label instead of the text "null".
            Label ref = new Label((produit.getReference() != null) ? produit.getReference() : "");
            ref.setWrapText(true);

            designation.setStyle(STYLE_LABEL_DC);
            Label fx_prix_details = new Label("Prix(D):");
            HBox hprixDetaail = new HBox();
            hprixDetaail.setSpacing(3);
            Label prixDetails = new Label(produit.getPrixDetail() + " DA");
            prixDetails.setWrapText(true);
            prixDetails.setStyle(STYLE_LABEL_DC);
            Label prixGros = new Label(produit.getPrixGros() + " DA");
            prixGros.setWrapText(true);
            prixGros.setStyle(STYLE_LABEL_DC);
            Label fx_prix_gros = new Label("Prix(G):");

            HBox hprixgros = new HBox();
            hprixgros.setSpacing(3);
            hprixgros.getChildren().addAll(fx_prix_gros, prixGros);

            hprixDetaail.getChildren().addAll(fx_prix_details, prixDetails);
            VBox Vlabel = new VBox();
            Vlabel.getChildren().addAll(designation, ref, hprixgros, hprixDetaail);
            Card.getChildren().addAll(VImage, Vlabel);
            Card.setSpacing(15);

            FontAwesomeIconView update = new FontAwesomeIconView();
            update.setGlyphName("PLUS");
            update.setFill(Color.WHITE);
            update.setSize("13");
            FontAwesomeIconView delete = new FontAwesomeIconView();
            delete.setGlyphName("TRASH");
            delete.setFill(Color.WHITE);
            delete.setSize("13");
            JFXButton Btn_Ajouter = new JFXButton("");
            JFXButton Btn_Modifier = new JFXButton("");
            Btn_Ajouter.setStyle("-fx-background-color:green;-fx-boder-ridus:12;");
            // Clicking the card checks the stock in the depot and hands the product to the open sale/order/quote
            Card.setOnMouseClicked(event -> {
                // The server answers either with "message", which is shown as-is, or with stock
                // fields for the depot; a response with neither does nothing.
                try {
                    JSONObject Myjson = new JSONObject();
                    // The request uses the favourite-entry id, not the exemplaire id, together
                    // with the depot set by an initWindow call.
                    Myjson.put("favoris_id", produit.getFavorisID());
                    Myjson.put("depot_id", depot.getId());
                    System.out.print("route :" + ExternalRoute.getRouteVerfierProduitFavoris());
                    System.out.print("Myjson :" + Myjson);
                    JSONObject response = NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRouteVerfierProduitFavoris());
                    if (response.has("message")) {
                        Alert Message = new Alert(Alert.AlertType.INFORMATION);
                        Message.setTitle("Information");
                        Message.setHeaderText("Favoris :   ");
                        Message.setContentText(response.getString("message"));
                        Message.showAndWait();
                    } else if (response.has("quantite_actuelle")) {
                        // The product object is updated in place, so the same ExemplaireModel in
                        // RecevedDataHttp carries the stock, sale type, expiry date and depot
                        // handed on below.
                        produit.setDepotForAchat(depot);
                        produit.setQuantiteActuel(response.get("quantite_actuelle").toString());
                        produit.setTypeVente(response.get("type_vente").toString());
                        produit.setDateExpiration(response.get("date_expiration").toString());
                        // A missing instalment percentage is stored as "0" so receivers always get
                        // a value.
                        if (response.has("pourcentage_facilite")) {
                            produit.setPourcentageParFacilite(response.get("pourcentage_facilite").toString());
                        } else {
                            produit.setPourcentageParFacilite("0");
                        }
                        if (au_comptoire != null) {
                            au_comptoire.selectExemplaireFromStock(produit);
                        }
                        if (facture != null) {
                            facture.selectExemplaireFromStock(produit);
                        }
                        if (facilite != null) {
                            facilite.selectExemplaireFromStock(produit);
                        }
                        if (commande != null) {
                            commande.selectExemplaireFromStock(produit);
                        }
                        if (devis != null) {
                            devis.selectExemplaireFromStock(produit);
                        }
                    }

                } catch (Exception ex) {
                    // Any failure, including a null depot or a missing response key, ends up here
                    // and is only printed.
                    System.out.println("err favoris :" + ex);
                }

            });
            Btn_Modifier.setStyle("-fx-background-color:red;-fx-boder-ridus:12;");
            // The red trash button removes only this card's favourite after confirmation.
            Btn_Modifier.setOnAction(e -> {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("Avertissement");
                alert.setHeaderText("Suppression :   ");
                alert.setContentText("Souhaitez-vous vraiment supprimer ce produit de votre liste de favoris ?");
                alert.showAndWait();
                // Only a confirmation whose button text is "OK" deletes; Cancel or closing the
                // dialog leaves the favourite in place.
                if (alert.getResult().getText().equals("OK")) {
                    try {
                        JSONObject Myjson = new JSONObject();
                        ArrayList<String> liste = new ArrayList<>();
                        // The delete route takes a list of exemplaire ids; here it always has
                        // exactly one element.
                        liste.add(produit.getId());
                        Myjson.put("exemplaires", liste);
                        String response = NetworkApi.httpPost(Myjson, ExternalRoute.getRouteDeleteProduitsFavoris());
                        Alert Message = new Alert(Alert.AlertType.INFORMATION);
                        Message.setTitle("Information");
                        Message.setHeaderText("Suppression :   ");
                        Message.setContentText(response);
                        Message.showAndWait();
                        // Reloads from the server, so the grid and RecevedDataHttp reflect the
                        // deletion; the server's reply is shown before this reload.
                        GetData();
                    } catch (Exception ex) {
                        System.out.println("err supp " + ex);
                    }
                }

            });
            Btn_Modifier.setGraphic(delete);
            Btn_Ajouter.setGraphic(update);
            HBox action = new HBox();

            action.setSpacing(5);
            action.getChildren().addAll(Btn_Modifier);
            Vlabel.setSpacing(10);
            Vlabel.getChildren().add(action);
            Vlabel.setAlignment(Pos.CENTER_LEFT);
            Vlabel.setFillWidth(true);
            Card.setStyle(STYLE_VBOX_MODELE_ARTICLE);
            return Card;
        }
    }

    /**
     * Each entry of "data" is expected to have "exemplaire_details", "exemplaire_id" and "id"; a
     * missing key throws and stops the loop, and callers then keep whatever was added so far.
     */
    private void GetData() throws Exception {
        // Both the model list and the rows are cleared first, so an empty response also removes
        // the old cards.
        RecevedDataHttp.clear();
        CategorieList.getChildren().clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllProduitsFavoris());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            // The prices are then read directly from the details object, which replaces whatever
            // fromJson set for them.
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), null);
            exemplaire.setPrixGros(element.getJSONObject(i).getJSONObject("exemplaire_details").get("prix_gros").toString());
            exemplaire.setPrixDetail(element.getJSONObject(i).getJSONObject("exemplaire_details").get("prix_detail").toString());
            // The two ids are kept separately: the exemplaire id serves for deletion, and the
            // favourite id serves for the stock check.
            exemplaire.setId(element.getJSONObject(i).get("exemplaire_id").toString());
            exemplaire.setFavorisID(element.getJSONObject(i).get("id").toString());
            RecevedDataHttp.add(exemplaire);
        }
        // The empty-state pane and the grid are mutually exclusive; the grid is built only when at
        // least one favourite exists.
        if (!RecevedDataHttp.isEmpty()) {
            ContenuVide.setVisible(false);
            LignesDesFavoris();

        } else {
            ContenuVide.setVisible(true);
        }

    }

    @FXML
    private void Ajouter(ActionEvent ev) throws Exception {
        // The limit of 9 matches the three rows of three cards; with 9 favourites or more, only
        // the alert is shown.
        if (RecevedDataHttp.size() < 9) {
            WindowsComponent windowsTMP = new WindowsComponent();
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Favoris/DetailsProduitsFavoris.fxml"));
            Parent root = fxmlLoader.load();
            DetailsProduitsFavorisController controller
                    = fxmlLoader.<DetailsProduitsFavorisController>getController();
            // The details window receives the current count, for example 4 when four favourites
            // are already listed.
            controller.initWindow(windowsTMP, RecevedDataHttp.size());

            windowsTMP.OpenWithParametrs(root, "Ajouter produits favoris", true);

            // The list is reloaded once OpenWithParametrs returns, so any favourites added in that
            // window show up after it.
            GetData();
        } else {
            Alert Message = new Alert(Alert.AlertType.INFORMATION);
            Message.setTitle("Information");
            Message.setHeaderText("Favoris :   ");
            Message.setContentText("Vous n'avez droit qu'à 9 produits favoris, pas plus.");
            Message.showAndWait();

        }
    }

    /**
     * Always builds exactly three rows and grows the container to TailleListeModele + 540 after
     * the third row (180 added per row, as 180 * i with i from 1 to 3).
     */
    private void LignesDesFavoris() {
        CategorieList.getChildren().clear();
        ScrollListe.setVvalue(0);
        indice = 0;
        for (int i = 1; i <= 3; i++) {
            System.out.println("i hbox = " + i);
            HBox h = Ligne();
            h.setPadding(new Insets(10, 0, 0, 10));
            RemplirUneLignesDesCategories(h);
            AnchoListModele.setPrefHeight((TailleListeModele + ((180) * i)));
            CategorieList.getChildren().add(h);
        }
    }

    private HBox Ligne() {
        HBox ligne_categories = new HBox();
        ligne_categories.setSpacing(10);
        ligne_categories.setAlignment(Pos.TOP_LEFT);
        return ligne_categories;
    }

    /**
     * Fills the row with the three products starting at indice and then advances indice by 3.
     */
    private void RemplirUneLignesDesCategories(HBox ligne) {
        // With 4 favourites, row one shows indices 0 to 2, row two shows index 3 plus two hidden
        // cards, and row three has three hidden cards.
        for (int iteration = indice; iteration < indice + 3; iteration++) {
            if (iteration < RecevedDataHttp.size()) {
                CardFavoris Categorie = new CardFavoris();
                HBox ListeProduits = Categorie.CreateCardFavoris(RecevedDataHttp.get(iteration));
                DropShadow show = new DropShadow();
                show.setOffsetX(6);
                show.setOffsetY(6);
                show.setColor(Color.rgb(0, 0, 0, 0.3));
                show.setRadius(6);
                show.setBlurType(BlurType.GAUSSIAN);
                ListeProduits.setEffect(show);
                ligne.getChildren().add(ListeProduits);
                ligne.setPadding(new Insets(10, 10, 10, 10));
            }
            // Invisible filler card keeps the row width when it has fewer than 3 products
            if (iteration >= RecevedDataHttp.size()) {
                CardFavoris card = new CardFavoris();
                // The filler copies the last product only to get a card of the same size; it needs
                // at least one favourite, which GetData ensures before building rows.
                HBox ListeProduits = card.CreateCardFavoris(RecevedDataHttp.get(RecevedDataHttp.size() - 1));
                ligne.getChildren().add(ListeProduits);
                ListeProduits.setVisible(false);

            }
        }
        // The next row starts three products later, for example at 3 after the first row.
        indice = indice + 3;
    }

    /**
     * Switches the add button's caption to Arabic; initialize calls it when the logged-in user's
     * language is "arb".
     */
    @FXML
    public void VersionArb(){
                bnt_add.setText("إضافة منتج إلى قائمة المفضلات");

    }

}
