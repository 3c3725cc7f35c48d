/*
 * Shows service types from a remote API as cards, nine per page (three rows of three) inside a
 * Pagination control, rebuilding the visible page each time the pagination asks its page factory
 * for it. GetData and GetDataSearch only fetch the total count and install the matching page
 * factory; Createpage and CreatepageSearch then fetch that page's records into RecevedDataHttp and
 * lay them out through LignesDesCategories and CardService. Typing Enter in the search field
 * switches to the search factory, and emptying the field switches back to the full list. Each card
 * can open an edit window, delete its record after confirmation, or, when clicked, be handed as an
 * ExemplaireModel to the DetailsProspectionController given to initWindow, which must be called
 * before any card is clicked.
 */
package torlabex.Prospection;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.TypeServiceModele;
import torlabex.Routage.ExternalRoute;
import torlabex.Service.DetailServiceController;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListeTypeServiceCardsController implements Initializable {

    /**
     * Records of the page being shown; every page factory call clears and refills it, and
     * RemplirUneLignesDesCategories reads it by index.
     */
    private ObservableList<TypeServiceModele> RecevedDataHttp = FXCollections.observableArrayList();
    @FXML
    private AnchorPane panel;
    @FXML
    private AnchorPane ContenuVide;
    @FXML
    private TextField Text_Recherche1;
    @FXML
    private VBox CategorieList;
    /**
     * Cursor into RecevedDataHttp for the next row: reset to 0 at the start of each page and
     * advanced by 3 per row; being static, it is shared by all instances.
     */
    private static int indice = 0;
    @FXML
    private Pagination pagination;
    /**
     * Record count from the last list or search response's meta.total, used only to derive the
     * page count.
     */
    protected static int total = 0;
    @FXML
    private JFXButton bnt_add;

    @FXML
    private AnchorPane AnchoListModele;
    /**
     * Base height of AnchoListModele taken in initialize; each page sets the pane's preferred
     * height relative to it.
     */
    private static double TailleListeModele = 0;
    @FXML
    private ScrollPane ScrollListe;

    /**
     * Target of selectService, set by initWindow.
     */
    private DetailsProspectionController controller = null;
    private WindowsComponent  currentWindow;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Read before any rows are added, so it is the pane's starting height.
        TailleListeModele = AnchoListModele.getHeight();

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // A failed fetch is only printed; the search handlers below are still installed.
        try {

            GetData();
        } catch (Exception ex) {
            System.out.println("err get data :" + ex);
        }
        SearchMethode();
    }

    //Method Fct
    private void GetData() throws Exception {
         RecevedDataHttp.clear();
        // This request has no page parameter and is used only for meta.total; the page factory
        // fetches each page's records itself.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllTypeService());
        total = objectTMP.getJSONObject("meta").getInt("total");
        int Pagecount = 1;
        // Rounds total / 9 up, with an empty list still giving one page: 18 gives 2, 19 gives 19 /
        // 9 = 2 plus 1 = 3, and 0 falls to the else branch and gives 1.
        if (total != 0 && total % 9 == 0) //divisible par 9
        {
            Pagecount = total / 9;
        } else {
            Pagecount = (total / 9) + 1;
        }
        System.out.println("Pagecount " + Pagecount);
        // The factory is installed before the count so that the pagination builds pages through
        // Createpage.
        pagination.setPageFactory((Integer pageIndex) -> Createpage(pageIndex));
        pagination.setPageCount(Pagecount);
    }

    @FXML
    private void Ajouter(ActionEvent ev) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/DetailService.fxml"));
        Parent root = fxmlLoader.load();
        DetailServiceController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Update Marque", false);
        // Rebuilds the page count and factory so the list is refetched after the window has been
        // opened.
        GetData();
    }

    @FXML
    public void Modifier(TypeServiceModele typeServiceTMP) throws Exception {
       
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/DetailService.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        DetailServiceController controller = fxmlLoader.getController();
        // Unlike Ajouter, the window is prepared with the record to edit.
        controller.initForUpdate(typeServiceTMP, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Update Marque", false);
        GetData();
    }

    /**
     * Builds one page: three rows of up to three cards, nine in all, matching the page size used
     * for the page count, and scrolls back to the top.
     */
    private void LignesDesCategories() {
        CategorieList.getChildren().clear();
        ScrollListe.setVvalue(0);
        indice = 0;
        for (int i = 1; i <= 3; i++) {
            System.out.println("i hbox = " + i);
            HBox h = Ligne();
            h.setPadding(new Insets(10, 0, 0, 10));
            RemplirUneLignesDesCategories(h);
            // The pane grows 180 per row from its base height, reaching base plus 540 after the
            // third row even when rows are empty.
            AnchoListModele.setPrefHeight(TailleListeModele + (i * 180));
            CategorieList.getChildren().add(h);
        }
    }

    private HBox Ligne() {
        HBox ligne_categories = new HBox();

        ligne_categories.setSpacing(10);
        ligne_categories.setAlignment(Pos.TOP_LEFT);
        return ligne_categories;
    }

    private void RemplirUneLignesDesCategories(HBox ligne) {
        // Covers indexes indice to indice + 2 and skips those past the list end; with 5 records
        // the second row gets indexes 3 and 4, and the third row stays empty.
        for (int iteration = indice; iteration < (indice + 3); iteration++) {
            if (iteration < RecevedDataHttp.size()) {

                CardService Categorie = new CardService();

                HBox ListeProduits = Categorie.CreateCategorieCard(RecevedDataHttp.get(iteration));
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
        }
        // Advances by a full row even when fewer than three cards were added, so the next row
        // starts at the right index.
        indice += 3;
    }

    private void GetDataSearch(String value) throws Exception {
        RecevedDataHttp.clear();
        // Like GetData, only meta.total is used here; CreatepageSearch builds its own query with
        // the search text and page number.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllTypeService(), value));

        JSONArray element = objectTMP.getJSONArray("data");
        total = objectTMP.getJSONObject("meta").getInt("total");
        int Pagecount = 1;
        // Unlike GetData there is no zero guard, so a total of 0 gives a page count of 0; 10 gives
        // 1 + 1 = 2.
        if (total % 9 == 0) //divisible par 9
        {
            Pagecount = total / 9;
        } else {
            Pagecount = (total / 9) + 1;
        }
        System.out.println("Pagecount " + Pagecount);
        pagination.setPageFactory((Integer pageIndex) -> CreatepageSearch(pageIndex));
        pagination.setPageCount(Pagecount);
    }

    private void SearchMethode() {
        // Emptying the field, by deleting or replacing its text, reloads the full list; non-empty
        // text does not search until Enter is pressed.
        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) -> {

            if (newValue == null || newValue.isEmpty()) {
                try {
                    GetData();
                } catch (Exception ex) {

                }
            }
        });
        Text_Recherche1.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    // Enter on an empty field shows a warning in the user's language and returns
                    // without any request; for a language other than fr or arb the alert keeps its
                    // default texts.
                    if (Text_Recherche1.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);

                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caract\u00e8redans le champ de recherche!");

                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");

                        }
                        alert.showAndWait();

                        return;

                    }
                    try {
                        // Search errors are dropped silently and the current page stays as it was.
                        GetDataSearch(Text_Recherche1.getText());

                    } catch (Exception ex) {
                    }

                }
            }

        });
    }

    public Node Createpage(int pageindex) {
         RecevedDataHttp.clear();
        // The requested page is the pagination's current index plus one, not the pageindex
        // argument, so index 0 is sent as page=1.
        int  page = pagination.getCurrentPageIndex() + 1;
        try {
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllTypeService() + "?page=" + page);
            JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                RecevedDataHttp.add(TypeServiceModele.fromJson(element.getJSONObject(i)));
            }

        } catch (Exception ex) {
            System.out.println("err create page :" + ex);
        }

        // With no records the empty-content pane is shown and CategorieList is returned without
        // being rebuilt.
        if (!RecevedDataHttp.isEmpty()) {
            ContenuVide.setVisible(false);

            LignesDesCategories();

        } else {
            ContenuVide.setVisible(true);
        }
        return CategorieList;
    }

    public Node CreatepageSearch(int pageindex) {
        RecevedDataHttp.clear();
        int page = pagination.getCurrentPageIndex() + 1;

        try {
              // The search text is URL-encoded as UTF-8 and appended to the list route together
              // with the 1-based page number, so each page of results is fetched separately.
              JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllTypeService() + "?search=" + URLEncoder.encode(Text_Recherche1.getText(), "UTF-8") + "&page=" + page);
            JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                RecevedDataHttp.add(TypeServiceModele.fromJson(element.getJSONObject(i)));
            }

        } catch (Exception ex) {
        }

        if (!RecevedDataHttp.isEmpty()) {
            ContenuVide.setVisible(false);

            LignesDesCategories();

        } else {
            ContenuVide.setVisible(true);
        }
        return CategorieList;
    }

    /*--------------------Fr------------------*/
    ///Labels
    @FXML
    public void VersionFR() {
        Text_Recherche1.setPromptText("tapez pour chercher ");
        // French layout aligns the search field to the left; VersionArb aligns it to the right.
        Text_Recherche1.setAlignment(Pos.TOP_LEFT);
        bnt_add.setText("Ajouter");
    }

    /*--------------------Arb------------------*/
    @FXML
    public void VersionArb() {
        bnt_add.setText("أضف");
        Text_Recherche1.setPromptText("اكتب للبحث ");
        Text_Recherche1.setAlignment(Pos.TOP_RIGHT);
    }

    @FXML
    void selectService(TypeServiceModele service) throws Exception {

        // A null service is ignored and the window stays open.
        if (service != null) {
            // Converts the service into a stock item: its id, designation and amount as sale
            // price, no depot or expiry date, flagged as a service sold by the piece with
            // promotion set to "Oui".
            ExemplaireModel exemplaireTMP = new ExemplaireModel();

            exemplaireTMP.setDesignation(service.getDesignation());
            exemplaireTMP.setDepotForAchat(null);
            exemplaireTMP.setId(service.getId());
            exemplaireTMP.setPrixVente(service.getMontant());
            exemplaireTMP.setDateExpiration(null);
            exemplaireTMP.setIsService(true);
            exemplaireTMP.setTypeVente("piece");//piece
            exemplaireTMP.setIsPromotion("Oui");

            // Uses the controller and window stored by initWindow, then closes this window.
            this.controller.selectExemplaireFromStock(exemplaireTMP);
            currentWindow.Close();
        }

    }

    /**
     * Non-static inner class, so card handlers can call the enclosing controller's Modifier,
     * GetData and selectService.
     */
    public class CardService {

        String STYLE_VBOX_MODELE_ARTICLE = "-fx-background-color: white; -fx-background-radius: 5 5 5 5;-fx-border-radius: 5 5 5 5;"
                + "-fx-pref-height:40;-fx-pref-width :450;"
                + "-fx-cursor:hand;";
        String STYLE_LABEL_DC = "-fx-alignment:CENTER-LEFT;"
                + "-fx-text-fill:#000000;-fx-font:bold 15px Arial;";
        String STYLE_LABEL_R = "-fx-alignment:CENTER;"
                + "-fx-text-fill:black;-fx-font:bold 18px Arial;";
        String STYLE_CATEGORIE = "-fx-alignment:CENTER;"
                + "-fx-text-fill:#bdbdbd;-fx-font:bold 15px Arial;";

        /**
         * Replaced on each CreateCategorieCard call; the delete handler reads its id when clicked,
         * which is correct because the controller makes a new CardService for every card.
         */
        private HBox Card;

        public HBox CreateCategorieCard(TypeServiceModele type) {
            Card = new HBox();

            Card.setPadding(new Insets(10, 10, 10, 10));
            // The record id is stored as the node id so the delete handler can build the delete
            // route from it.
            Card.setId(type.getId());
          

            VBox VImage = new VBox();

            ImageView ImageDeModeleProduit = new ImageView(type.getPhoto());
            ImageDeModeleProduit.setStyle("-fx-alignement:CENTER");

            ImageDeModeleProduit.setFitHeight(100);
            ImageDeModeleProduit.setFitWidth(100);

            VImage.getChildren().add(ImageDeModeleProduit);

            //Label Modele produit
            Label designation = new Label(type.getDesignation());
            designation.setWrapText(true);
            Label ref = new Label((type.getReference() != null) ? type.getReference(): "");
            ref.setWrapText(true);

            designation.setStyle(STYLE_LABEL_DC);

            Label prix = new Label(type.getMontant() + " DA");

            prix.setWrapText(true);
            prix.setStyle(STYLE_LABEL_DC);

            VBox Vlabel = new VBox();
            Vlabel.getChildren().addAll(designation, ref, prix);

            Card.getChildren().addAll(VImage, Vlabel);
            Card.setSpacing(50);

            // Btton
            FontAwesomeIconView update = new FontAwesomeIconView();
            update.setGlyphName("PENCIL");
            update.setFill(Color.WHITE);
            update.setSize("13");

            FontAwesomeIconView delete = new FontAwesomeIconView();
            delete.setGlyphName("TRASH");
            delete.setFill(Color.WHITE);
            delete.setSize("13");

            // Btn_Ajouter is the orange pencil button that edits via Modifier; Btn_Modifier is the
            // red trash button that deletes.
            JFXButton Btn_Ajouter = new JFXButton("");
            JFXButton Btn_Modifier = new JFXButton("");
            Btn_Ajouter.setStyle("-fx-background-color:orange;"
                    + "-fx-boder-ridus:12;");

            Tooltip label_update = new Tooltip("Modifier");
            Tooltip label_Delete = new Tooltip("Supprimer");

            Tooltip.install(Btn_Ajouter, label_update);
            Tooltip.install(Btn_Modifier, label_Delete);

            Btn_Ajouter.setOnAction(event -> {
                try {
                    Modifier(type);
                } catch (Exception ex) {
                }
            });
            Btn_Modifier.setStyle("-fx-background-color:red;"
                    + "-fx-boder-ridus:12;");
            Btn_Modifier.setOnAction(event -> {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("Avertissement");
                alert.setHeaderText("Suppression :   ");
                alert.setContentText("Voulez-vous vraiment supprimer ce type de service ?");
                alert.showAndWait();
                // Deletion proceeds only if the pressed button's text is "OK".
                if (alert.getResult().getText().equals("OK")) {
                    try {
                        // The server's response text is shown as it is in the information dialog.
                        String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteTypeService(Card.getId()));
                       
                            Alert Message = new Alert(Alert.AlertType.INFORMATION);
                            Message.setTitle("Information");
                            Message.setHeaderText("Suppression :   ");
                            Message.setContentText(result);
                            Message.showAndWait();
                        
                        // Reloads the list so the deleted card disappears; any failure, including
                        // in the reload, is only printed.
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
            action.getChildren().addAll(Btn_Ajouter,Btn_Modifier);
            Vlabel.setSpacing(10);
            Vlabel.getChildren().add(action);
            Vlabel.setAlignment(Pos.CENTER_LEFT);
            Vlabel.setFillWidth(true);
            
            // A click anywhere on the card selects its service for the prospection window.
            Card.setOnMouseClicked(mouseEvent -> {
                try {
                    selectService(type);
                } catch (Exception ex) {
                    Logger.getLogger(ListeTypeServiceCardsController.class.getName()).log(Level.SEVERE, null, ex);
                }

            });

            Card.setStyle(STYLE_VBOX_MODELE_ARTICLE);
            return Card;
        }

    }
    /**
     * Must run before a card is clicked, since selectService uses both stored values.
     */
    public void initWindow(WindowsComponent windowTMP, DetailsProspectionController controller) {
        currentWindow = windowTMP;
        this.controller = controller;
    }

}
