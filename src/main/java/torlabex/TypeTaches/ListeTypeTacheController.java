/*
 * Shows a paginated, searchable grid of task types loaded from a remote API, with two cards per
 * row and edit and delete buttons on each card. initialize sets the labels for the user's
 * language, installs a page factory on the Pagination and wires up the search field. When
 * Pagination needs a page, CreatePage or CreatePageSearch returns an empty ScrollPane at once and
 * fills it later from a background Task. That Task requests a 1-based page, updates the page count
 * from meta.last_page and stores the items in RecevedDataHttp. The layout methods then read
 * RecevedDataHttp through the shared static cursor indice. Adding, editing and deleting all reload
 * the list by installing the unfiltered page factory again.
 */
package torlabex.TypeTaches;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.SimpleModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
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
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListeTypeTacheController implements Initializable {

    @FXML
    private AnchorPane panel;
    @FXML
    private TextField Text_Recherche1;
    @FXML
    private JFXButton btn_add;
    @FXML
    private VBox CategorieList;
    @FXML
    private Pagination pagination;
    @FXML
    private AnchorPane ContenuVide;
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;
    /**
     * Items of the most recently loaded page; each successful load in CreatePage or
     * CreatePageSearch replaces its contents, and the card layout reads it by position.
     */
    private ObservableList<SimpleModel> RecevedDataHttp = FXCollections.observableArrayList();
    /**
     * Static cursor into RecevedDataHttp, shared by every instance of this controller; each layout
     * resets it to 0 and adds one for each card placed.
     */
    private static int indice = 0;
    protected static int total = 0;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Only "fr" and "arb" change the labels; any other language code keeps the texts from the
        // FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // GetData runs before SearchMethode, so the first page shown is the unfiltered list; if
        // GetData throws, the search handlers are not wired.
        try {
            GetData();
            SearchMethode();

        } catch (Exception e) {

        }

    }

    /**
     * Opens the details window in update mode for the card's item, then installs the unfiltered
     * page factory again so the list is fetched anew once the window call returns.
     */
    @FXML
    void Modifier(SimpleModel type) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/TypeTaches/DetailsTypeTache.fxml"));
        Parent root = fxmlLoader.load();
        DetailsTypeTacheController controller
                = fxmlLoader.<DetailsTypeTacheController>getController();
        controller.initForUpdate(type, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Détails type tache", false);
        GetData();

    }

    /**
     * Works like Modifier but calls initWindow instead of initForUpdate, so the details window
     * opens with no item preloaded.
     */
    @FXML
    void Ajouter(ActionEvent event) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/TypeTaches/DetailsTypeTache.fxml"));
        Parent root = fxmlLoader.load();
        DetailsTypeTacheController controller
                = fxmlLoader.<DetailsTypeTacheController>getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Détails type tache", false);
        GetData();
    }

    /**
     * Fetches nothing itself: it installs a factory that Pagination calls with a zero-based page
     * index, and all loading happens in CreatePage.
     */
    private void GetData() throws Exception {
        pagination.setPageFactory((Integer pageIndex) -> {
            return CreatePage(pageIndex);
        });

    }

    /**
     * Returns a new centred row; the layout code raises its spacing to 15 and adds side padding.
     */
    private HBox Ligne() {
        HBox ligne_categories = new HBox();
        ligne_categories.setSpacing(10);
        ligne_categories.setAlignment(Pos.CENTER);
        return ligne_categories;
    }

    /**
     * Same mechanism as GetData but with the search page builder; the search text is read each
     * time a page is built, not when the factory is installed.
     */
    private void GetDataSearch() throws Exception {
        pagination.setPageFactory((Integer pageIndex) -> {
            return CreatePageSearch(pageIndex);
        });

    }

    /**
     * Two triggers: clearing the field goes back to the full list, and pressing Enter starts a
     * search; typing on its own never searches.
     */
    private void SearchMethode() {
        Text_Recherche1.textProperty().addListener(
                (observable, oldValue, newValue) -> {
                    // Reacts only when the text becomes null or empty; non-empty edits are ignored
                    // here and wait for Enter.
                    if (newValue == null || newValue.isEmpty()) {
                        RecevedDataHttp.clear();
                        try {
                            GetData();
                        } catch (Exception e) {

                        }
                    }
                });

        Text_Recherche1.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent e) {
                // Enter on an empty field shows a notice instead of searching, because an empty
                // field is already handled by the text listener above.
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche1.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);

                        // Title and text are set only for "fr" and "arb"; for any other language
                        // the alert shows its default texts.
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractère"
                                    + "dans le champ de recherche!");
                        }

                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        // showAndWait blocks this key handler until the user closes the alert.
                        alert.showAndWait();

                    } else {

                        try {
                            GetDataSearch();
                        } catch (Exception ex) {

                        }

                    }
                }
            }
        });
    }

    /**
     * Sets the French prompt and button label and aligns the search text to the left.
     */
    @FXML
    public void VersionFR() {

        Text_Recherche1.setPromptText("tapez pour chercher ");
        Text_Recherche1.setAlignment(Pos.TOP_LEFT);
        btn_add.setText("Ajouter");
    }

    /**
     * Arabic counterpart of VersionFR; the search text is aligned to the right to match the Arabic
     * labels.
     */
    @FXML
    public void VersionArb() {
        Text_Recherche1.setPromptText("انقر للبحث  ");

        Text_Recherche1.setAlignment(Pos.TOP_RIGHT);
        btn_add.setText("أضف");
    }

    /**
     * Clears the container and resets indice so each build starts at the first item, then adds
     * ceil(n/2) rows. For n = 5 that is 3 rows: two rows with two cards each and a last row with
     * one.
     */
    private void LignesDesCategoriesCustom(VBox container) {
        container.getChildren().clear();
        indice = 0;

        // Dividing by 2.0 keeps the fraction; integer division 5/2 would give 2 rows and drop the
        // fifth item.
        int rows = (int) Math.ceil(RecevedDataHttp.size() / 2.0);

        for (int i = 0; i < rows; i++) {
            HBox row = Ligne();
            row.setPadding(new Insets(0, 5, 0, 5));
            row.setSpacing(15);

            RemplirUneLignesDesCategoriesCustom(row);
            container.getChildren().add(row);
        }
    }

    /**
     * Places up to two cards and advances the shared indice; the bounds check stops the last row
     * at one card when the count is odd.
     */
    private void RemplirUneLignesDesCategoriesCustom(HBox row) {

        for (int iteration = 0; iteration < 2; iteration++) {
            if (indice < RecevedDataHttp.size()) {
                Card builder = new Card();
                VBox card = builder.CreateCard(RecevedDataHttp.get(indice));
                // Each card is half the row width minus 20, so two cards plus the 15 spacing fit
                // inside the 5-pixel side padding. For a row 1000 wide each card is 480, and 480 +
                // 480 + 15 = 975, which is within 990.
                card.prefWidthProperty().bind((ObservableValue<? extends Number>) row.widthProperty().divide(2).subtract(20));

                row.getChildren().add(card);
                indice++;
            }
        }
    }

    /**
     * Returns the ScrollPane at once and fills it when the Task finishes; Pagination's zero-based
     * index becomes the API's 1-based page, so index 0 requests page=1.
     */
    public Node CreatePage(int pageindex) {
        VBox pageContent = new VBox();
        pageContent.setSpacing(15);
        pageContent.setPadding(new Insets(15));

        // Fit-to-width makes the VBox, and the rows inside it, follow the viewport width, which
        // the card width binding relies on.
        ScrollPane scrollPane = new ScrollPane(pageContent);
        scrollPane.setFitToWidth(true);
        scrollPane.getStyleClass().add("scroll-pane");
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        // Déclaration du Task
        Task<ObservableList<SimpleModel>> task = new Task<ObservableList<SimpleModel>>() {
            @Override
            protected ObservableList<SimpleModel> call() throws Exception {
                // call() runs on a background thread, so the loading overlay is shown through
                // Platform.runLater.
                Platform.runLater(() -> {
                    stackPaneBlack.setVisible(true);
                    StackPaneProgress.setVisible(true);
                });

                int page = pageindex + 1;
                JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllTypeTachePagine() + "?page=" + page);

                // The page count comes from meta.last_page; for last_page = 4 the control shows 4
                // pages and 4 indicators. The check skips the update when the count is unchanged.
                if (objectTMP.has("meta")) {
                    int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                    Platform.runLater(() -> {
                        if (pagination.getPageCount() != totalPages) {
                            pagination.setPageCount(totalPages);
                            pagination.setMaxPageIndicatorCount(totalPages);
                        }
                    });
                }

                // getJSONArray throws if "data" is missing, which fails the Task and runs the
                // onFailed handler instead.
                JSONArray element = objectTMP.getJSONArray("data");
                ObservableList<SimpleModel> result = FXCollections.observableArrayList();
                for (int i = 0; i < element.length(); i++) {
                    result.add(SimpleModel.fromJson(element.getJSONObject(i)));
                }

                return result;
            }
        };

        // Définir l'action à faire une fois que le Task est terminé avec succès
        task.setOnSucceeded(event -> {
            // Mettre à jour les composants de l'interface utilisateur
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            // onSucceeded runs on the FX thread, so it can replace the shared list and lay out the
            // cards into this page's own pageContent.
            RecevedDataHttp.setAll(task.getValue());
            if (!RecevedDataHttp.isEmpty()) {
                ContenuVide.setVisible(false);
                LignesDesCategoriesCustom(pageContent);
            } else {
                // An empty result shows the ContenuVide placeholder and leaves this page's content
                // empty.
                ContenuVide.setVisible(true);
            }
        });
        // On failure the overlay is hidden and the exception is printed; the page stays blank.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            System.out.println("err chargement " + task.getException());
        });

        // Each page request starts its own thread, so quick page changes can have several loads
        // running at once. All of them write into the same RecevedDataHttp.
        new Thread(task).start();
        return scrollPane;
    }

    /**
     * Same as CreatePage except that the request also carries the search text.
     */
    public Node CreatePageSearch(int pageindex) {

        VBox pageContent = new VBox();
        pageContent.setSpacing(15);
        pageContent.setPadding(new Insets(15));

        ScrollPane scrollPane = new ScrollPane(pageContent);
        scrollPane.setFitToWidth(true);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        // The text is read here on the FX thread, so the background Task never touches the control
        // and later edits do not change a request already running.
        final String recherche = Text_Recherche1.getText();

        // Déclaration du Task
        Task<ObservableList<SimpleModel>> task = new Task<ObservableList<SimpleModel>>() {
            @Override
            protected ObservableList<SimpleModel> call() throws Exception {
                Platform.runLater(() -> {
                    stackPaneBlack.setVisible(true);
                    StackPaneProgress.setVisible(true);
                });
                int page = pageindex + 1;
                JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllTypeTachePagine()
                        + "?search=" + URLEncoder.encode(recherche, "UTF-8") + "&page=" + page);
                if (objectTMP.has("meta")) {
                    int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                    Platform.runLater(() -> {
                        if (pagination.getPageCount() != totalPages) {
                            pagination.setPageCount(totalPages);
                            pagination.setMaxPageIndicatorCount(totalPages);
                        }
                    });
                }
                JSONArray element = objectTMP.getJSONArray("data");
                ObservableList<SimpleModel> result = FXCollections.observableArrayList();
                for (int i = 0; i < element.length(); i++) {
                    result.add(SimpleModel.fromJson(element.getJSONObject(i)));
                }
                return result;
            }
        };

        // Définir l'action à faire une fois que le Task est terminé avec succès
        task.setOnSucceeded(event -> {
            // Mettre à jour les composants de l'interface utilisateur
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            RecevedDataHttp.setAll(task.getValue());
            if (!RecevedDataHttp.isEmpty()) {
                ContenuVide.setVisible(false);
                LignesDesCategoriesCustom(pageContent);
            } else {
                ContenuVide.setVisible(true);
            }
        });
        // Hides the overlay but, unlike CreatePage, prints nothing.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });

        new Thread(task).start();
        return scrollPane;
    }

    /**
     * An inner, non-static class, so its button handlers can call the enclosing controller's
     * Modifier and GetData.
     */
    public class Card {

        /**
         * Builds one card whose header holds the caret and designation, a growing spacer, then a
         * column with the edit and delete buttons.
         */
        public VBox CreateCard(SimpleModel ele) {
            VBox card = new VBox(10); // Voir CSS .category-card
            card.getStyleClass().add("category-card");
            // This fixed width is replaced by the width binding that
            // RemplirUneLignesDesCategoriesCustom adds after the card is created.
            card.setPrefWidth(500);

            // --- Header : Icone + Titre + Actions ---
            HBox header = new HBox();
            header.setAlignment(Pos.TOP_LEFT);

            HBox titleBox = new HBox(10);
            titleBox.setAlignment(Pos.CENTER_LEFT);

            FontAwesomeIconView caretIcon = new FontAwesomeIconView();
            caretIcon.setGlyphName("CARET_DOWN");
            caretIcon.setFill(Color.LIGHTGRAY);

            Label designation = new Label(ele.getDesignation());
            designation.setStyle("-fx-font-size: 22px; -fx-font-weight: bold; -fx-text-fill: #1e293b;");

            titleBox.getChildren().addAll(caretIcon, designation);

            Region spacer = new Region();
            // The spacer takes all spare width and pushes the action buttons to the right edge.
            HBox.setHgrow(spacer, Priority.ALWAYS);

            // Actions Boutons
            VBox actionsBox = new VBox(5);
            actionsBox.setAlignment(Pos.CENTER_RIGHT);

            // Bouton Modifier
            JFXButton btnEdit = new JFXButton("Modifier");
            btnEdit.getStyleClass().add("btn-modifier-small");

            FontAwesomeIconView editIcon = new FontAwesomeIconView();
            editIcon.setGlyphName("PENCIL");
            editIcon.setSize("12");
            editIcon.setFill(Color.valueOf("#148800"));
            btnEdit.setGraphic(editIcon);
            btnEdit.setGraphicTextGap(10);
            btnEdit.setContentDisplay(ContentDisplay.RIGHT);

            btnEdit.setOnAction(event -> {

                try {
                    // The handler keeps the card's own model, so Modifier opens the item shown on
                    // this card.
                    Modifier(ele);
                } catch (Exception e) {
                }
            });

            // Bouton Supprimer
            JFXButton btnDelete = new JFXButton("Supprimer");
            btnDelete.getStyleClass().add("btn-supprimer-small");

            FontAwesomeIconView deleteIcon = new FontAwesomeIconView();
            deleteIcon.setGlyphName("TRASH");
            deleteIcon.setSize("12");
            deleteIcon.setFill(Color.valueOf("#C02626"));
            btnDelete.setGraphic(deleteIcon);
            btnDelete.setGraphicTextGap(10);
            btnDelete.setContentDisplay(ContentDisplay.RIGHT);

            btnDelete.setOnAction(event -> {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);

                alert.setTitle("Avertissement");
                alert.setHeaderText("Suppression :   ");
                alert.setContentText("Voulez-vous vraiment supprimer cette etat ?");
                alert.showAndWait();
                // The delete goes ahead only when the chosen button's text is "OK".
                if (alert.getResult().getText().equals("OK")) {
                    try {
                        // The request runs on the FX thread; the server's response string is shown
                        // as is, then the list is reloaded through GetData.
                        String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteTypeTache(ele.getId()));
                        Alert Message = new Alert(Alert.AlertType.INFORMATION);

                        Message.setTitle("Information");
                        Message.setHeaderText("Suppression :   ");
                        Message.setContentText(result);
                        Message.showAndWait();
                        GetData();
                    } catch (Exception ex) {
                        // An exception from the request, the alert or the reload is printed, and
                        // the reload is skipped.
                        System.out.println("err supp " + ex);
                    }
                }

            });

            actionsBox.getChildren().addAll(btnEdit, btnDelete);

            header.getChildren().addAll(titleBox, spacer, actionsBox);

            card.getChildren().addAll(header);
            return card;
        }
    }

}
