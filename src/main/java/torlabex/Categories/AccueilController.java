/*
 * Shows product categories as cards, two per row, inside a JavaFX Pagination, and lets the user
 * add, edit, delete or add a sub-category through a shared detail dialog. Each page comes from a
 * page factory that returns a ScrollPane at once. A background Task then fills it: it fetches one
 * page of JSON from the server, updates the page count from meta.last_page and parses the data
 * array into ModeleCategorieProduit objects. Two factories exist, one for the full list and one
 * that adds the search text, and the view switches between them by swapping the factory. The
 * loaded page is held in RecevedDataHttp and walked by the static indice cursor while rows are
 * built, so both are refilled and reset for each page.
 */
package torlabex.Categories;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleCategorieProduit;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;

import javafx.application.Platform;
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

public class AccueilController implements Initializable {
    /**
     * Holds only the categories of the most recently loaded page; each successful load replaces
     * its content with setAll, and the card layout reads it by position.
     */
    private ObservableList<ModeleCategorieProduit> RecevedDataHttp = FXCollections.observableArrayList();
    @FXML
    private AnchorPane panel;
    @FXML
    private AnchorPane ContenuVide;
    @FXML
    private TextField Text_Recherche1;
    /**
     * Read cursor into RecevedDataHttp while rows are filled; being static, it is shared by every
     * instance, and LignesDesCategoriesCustom sets it back to 0 before each layout.
     */
    private static int indice = 0;
    @FXML
    private Pagination pagination;
    protected static int total = 0;
    /**
     * Dimming overlay shown with StackPaneProgress while a page request runs; the tasks turn both
     * on from the worker thread through Platform.runLater and off in their success and failure
     * handlers.
     */
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;
    @FXML
    private JFXButton btn_add;
    @FXML
    private AnchorPane cardAssistante;

    /**
     * The language comes from the logged-in user: "fr" and "arb" each relabel the prompt and the
     * add button, and any other value keeps the FXML texts. Installing the page factory triggers
     * the first page load, and the search listeners are attached after it.
     */
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("fr")) VersionFR();
        if (FXMLLoginController.user.getLangage().equals("arb")) VersionArb();
        try {
            GetData();
        } catch (Exception e) {
        }

        SearchMethode();
    }
    /**
     * Installs the full-list page factory; the Pagination calls it with a zero-based page index
     * whenever it needs a page, and setting a new factory makes it rebuild the current page.
     */
    private void GetData() throws Exception {
        pagination.setPageFactory((Integer pageIndex) -> Createpage(pageIndex));
    }

    @FXML
    private void Ajouter(ActionEvent ev) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Categories/DetailCategorie.fxml"));
        Parent root = fxmlLoader.load();
        DetailCategorieController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);


        windowsTMP.OpenWithParametrs(root, "Update Marque", false);

        GetData();
    }

    @FXML
    public void Modifier(ModeleCategorieProduit categorieTMP) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Categories/DetailCategorie.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        DetailCategorieController controller = fxmlLoader.getController();
        controller.initForUpdate(categorieTMP, windowsTMP);

        windowsTMP.OpenWithParametrs(root, "Update Marque", false);
        GetData();
    }

    @FXML
    public void AjouterSousCategorie(ModeleCategorieProduit catgorie) throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Categories/DetailCategorie.fxml"));
        Parent root = fxmlLoader.load();
        DetailCategorieController controller = fxmlLoader.getController();
        controller.initSousCategorie(windowsTMP, catgorie);
        windowsTMP.OpenWithParametrs(root, "Update Marque", false);
        GetData();
    }

    /**
     * Builds one centered row; the cards inside bind their width to it, and
     * setMaxWidth(Double.MAX_VALUE) lets the row, and with it the cards, stretch with the page.
     */
    private HBox Ligne() {
        HBox ligne_categories = new HBox();
        ligne_categories.setSpacing(15);
        ligne_categories.setAlignment(Pos.CENTER);
        ligne_categories.setMaxWidth(Double.MAX_VALUE);
        return ligne_categories;
    }

    private void RemplirUneLignesDesCategories(HBox ligne) {
        for (int iteration = 0; iteration < 2; iteration++) {
            if (indice < RecevedDataHttp.size()) {

                CardCategorie cardBuilder = new CardCategorie();
                VBox categoryCard = cardBuilder.CreateCategorieCard(RecevedDataHttp.get(indice));


                categoryCard.prefWidthProperty().bind(
                        ligne.widthProperty()
                                .divide(2)
                                .subtract(20)
                );

                ligne.getChildren().add(categoryCard);
                indice++;
            }
        }
    }

    /**
     * Switches the Pagination to the search factory. The query is read again from Text_Recherche1
     * on each page request, so later pages use whatever the field holds at that moment.
     */
    private void GetDataSearch(String value) throws Exception {

        pagination.setPageFactory((Integer pageIndex) -> CreatepageSearch(pageIndex));
    }
    /**
     * Attaches two listeners to the search field: the text listener handles clearing, and the key
     * handler handles submission.
     */
    private void SearchMethode() {
        // Clearing the search field reloads the full list
        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null || newValue.isEmpty()) {
                // The current page data is dropped before the full-list factory loads it again.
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

                // Only Enter submits. On an empty field it shows a warning in French or Arabic,
                // depending on the user's language, and returns without loading anything.
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche1.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);

                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,"
                                    + "veuillez entrer chaine de caractère"
                                    + "dans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        // showAndWait blocks this handler until the alert is closed; for a
                        // language other than fr or arb the alert appears with its default texts.
                        alert.showAndWait();
                        return;
                    } else {
                        try {
                            GetDataSearch(Text_Recherche1.getText());
                        } catch (Exception e1) {
                        }


                    }

                }
            }
        });
    }
    /**
     * Returns the ScrollPane immediately, still empty, and fills it when the task succeeds.
     */
    public Node Createpage(int pageindex) {
        VBox pageContent = new VBox();
        pageContent.setSpacing(15);
        pageContent.setPadding(new Insets(15));

        ScrollPane scrollPane = new ScrollPane(pageContent);
        scrollPane.setFitToWidth(true);
        scrollPane.getStyleClass().add("scroll-pane");
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        // Runs the HTTP request off the JavaFX thread. UI changes made inside call() go through
        // Platform.runLater, while the success and failure handlers already run on the JavaFX
        // thread.
        Task<ObservableList<ModeleCategorieProduit>> task = new Task<ObservableList<ModeleCategorieProduit>>() {
            @Override
            protected ObservableList<ModeleCategorieProduit> call() throws Exception {

                Platform.runLater(() -> {
                    stackPaneBlack.setVisible(true);
                    StackPaneProgress.setVisible(true);
                });

                // Server pages start at 1 and Pagination indices at 0, so a request for index 2
                // fetches server page 3.
                int page = pageindex + 1;
                JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCategoriePagine(page));

                // Only responses carrying meta change the page count. The count and indicator
                // count are set only when last_page differs: last_page 4 against a current count
                // of 1 sets both to 4.
                if (objectTMP.has("meta")) {
                    final int last_page = objectTMP.getJSONObject("meta").getInt("last_page");

                    Platform.runLater(() -> {
                        if (pagination.getPageCount() != last_page) {
                            pagination.setPageCount(last_page);
                            pagination.setMaxPageIndicatorCount(last_page);
                        }
                    });
                }

                // A response without a data array makes getJSONArray throw, which fails the task
                // and runs the setOnFailed handler.
                JSONArray element = objectTMP.getJSONArray("data");
                ObservableList<ModeleCategorieProduit> result = FXCollections.observableArrayList();

                for (int i = 0; i < element.length(); i++) {
                    result.add(ModeleCategorieProduit.fromJson(element.getJSONObject(i)));
                }

                return result;
            }
        };

        task.setOnSucceeded(event -> {

            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            // setAll replaces the previous page's items. An empty page shows the ContenuVide
            // placeholder instead of cards.
            RecevedDataHttp.setAll(task.getValue());
            if (!RecevedDataHttp.isEmpty()) {
                ContenuVide.setVisible(false);
                // Lay the cards out two per row
                LignesDesCategoriesCustom(pageContent);
            } else {
                ContenuVide.setVisible(true);
            }

        });

        // On failure only the overlay is hidden; the ScrollPane stays empty and RecevedDataHttp
        // keeps its previous content.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });

        new Thread(task).start();
        return scrollPane;
    }

    /**
     * Rebuilds the container from RecevedDataHttp. The row count is the size divided by two and
     * rounded up, so 5 categories give ceil(2.5) = 3 rows, the last holding one card. indice is
     * reset first because each row filler continues where the previous one stopped.
     */
    private void LignesDesCategoriesCustom(VBox container) {
        container.getChildren().clear();
        indice = 0;

        int rows = (int) Math.ceil(RecevedDataHttp.size() / 2.0);


        for (int i = 0; i < rows; i++) {
            HBox row = Ligne();
            // Adds 5 px of padding on the left and right on top of the 15 px spacing already set
            // by Ligne.
            row.setPadding(new Insets(0, 5, 0, 5));
            row.setSpacing(15);


            RemplirUneLignesDesCategoriesCustom(row);


            container.getChildren().add(row);
        }
    }


    /**
     * Adds up to two cards starting at indice and advances indice once per card; the bounds check
     * leaves the last row with a single card when the count is odd.
     */
    private void RemplirUneLignesDesCategoriesCustom(HBox row) {
        for (int iteration = 0; iteration < 2; iteration++) {
            if (indice < RecevedDataHttp.size()) {
                CardCategorie builder = new CardCategorie();
                VBox card = builder.CreateCategorieCard(RecevedDataHttp.get(indice));


                // Each card takes half the row width minus 20. A 1000 px row gives two 480 px
                // cards, which leaves room for the 15 px spacing and the 10 px of side padding.
                card.prefWidthProperty().bind(
                        row.widthProperty()
                                .divide(2)
                                .subtract(20)
                );

                row.getChildren().add(card);
                indice++;
            }
        }
    }

    /**
     * Same flow as Createpage, but the request goes to the category route with search and page
     * query parameters instead of the paginated route.
     */
    public Node CreatepageSearch(int pageindex) {
        VBox pageContent = new VBox();
        pageContent.setSpacing(15);
        pageContent.setPadding(new Insets(15));

        ScrollPane scrollPane = new ScrollPane(pageContent);
        scrollPane.setFitToWidth(true);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        Task<ObservableList<ModeleCategorieProduit>> task = new Task<ObservableList<ModeleCategorieProduit>>() {
            @Override
            protected ObservableList<ModeleCategorieProduit> call() throws Exception {
                Platform.runLater(() -> {
                    stackPaneBlack.setVisible(true);
                    StackPaneProgress.setVisible(true);
                });
                int page = pageindex + 1;
                // The text is URL-encoded as UTF-8, so spaces become + and Arabic letters become
                // percent escapes; index 0 sends page=1.
                JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCategorie() + "?search=" + URLEncoder.encode(Text_Recherche1.getText(), "UTF-8") + "&page=" + page);


                if (objectTMP.has("meta")) {
                    final int last_page = objectTMP.getJSONObject("meta").getInt("last_page");
                    Platform.runLater(() -> {
                        if (pagination.getPageCount() != last_page) {
                            pagination.setPageCount(last_page);
                            pagination.setMaxPageIndicatorCount(last_page);
                        }

                    });
                }


                JSONArray element = objectTMP.getJSONArray("data");
                ObservableList<ModeleCategorieProduit> result = FXCollections.observableArrayList();
                for (int i = 0; i < element.length(); ++i) {
                    result.add(ModeleCategorieProduit.fromJson(element.getJSONObject(i)));
                }
                return result;
            }
        };
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            RecevedDataHttp.setAll(task.getValue());
            if (!RecevedDataHttp.isEmpty()) {
                ContenuVide.setVisible(false);
                // Lay the cards out two per row
                LignesDesCategoriesCustom(pageContent);
            } else {
                ContenuVide.setVisible(true);
            }
        });
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });
        new Thread(task).start();
        return scrollPane;
    }
    @FXML
    public void VersionFR() {

        Text_Recherche1.setPromptText("tapez pour chercher ");

        Text_Recherche1.setAlignment(Pos.TOP_LEFT);

        btn_add.setText("Ajouter");
    }

    @FXML
    public void VersionArb() {

        Text_Recherche1.setPromptText("انقر للبحث  ");
        Text_Recherche1.setAlignment(Pos.TOP_RIGHT);

        btn_add.setText("أضف");
    }
    /**
     * Not static, so its button handlers can call the enclosing controller's Modifier,
     * AjouterSousCategorie and GetData.
     */
    public class CardCategorie {

        public VBox CreateCategorieCard(ModeleCategorieProduit categorie) {

            VBox card = new VBox(10);
            card.getStyleClass().add("category-card");
            // This 500 px base width is replaced by the width binding that the row filler sets
            // after the card is built.
            card.setPrefWidth(500);

            HBox header = new HBox();
            header.setAlignment(Pos.TOP_LEFT);

            HBox titleBox = new HBox(10);
            titleBox.setAlignment(Pos.CENTER_LEFT);

            FontAwesomeIconView caretIcon = new FontAwesomeIconView();
            caretIcon.setGlyphName("CARET_DOWN");
            caretIcon.setFill(Color.LIGHTGRAY);

            Label designation = new Label(categorie.getDesignation());
            designation.setStyle("-fx-font-size: 22px; -fx-font-weight: bold; -fx-text-fill: #1e293b;");

            titleBox.getChildren().addAll(caretIcon, designation);

            Region spacer = new Region();
            // The growing spacer pushes the action buttons to the right edge of the header.
            HBox.setHgrow(spacer, Priority.ALWAYS);


            VBox actionsBox = new VBox(5);
            actionsBox.setAlignment(Pos.CENTER_RIGHT);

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
                    Modifier(categorie);
                } catch (Exception e1) {
                }
            });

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
                alert.setContentText("Voulez-vous vraiment supprimer cet catégorie ?");
                alert.showAndWait();

                // The delete request is sent only when the text of the chosen button is "OK";
                // GetData then reloads the list through the full-list factory.
                if (alert.getResult().getText().equals("OK")) {
                    try {
                        NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteCategorie(categorie.getId()));

                        GetData();

                    } catch (Exception e1) {
                    }
                }

            });
            JFXButton btnSousCategorie = new JFXButton("Sous-catégorie");
            btnSousCategorie.setOnAction(event -> {
                try {
                    AjouterSousCategorie(categorie);
                } catch (Exception e1) {
                    System.out.println("err sous categorie " + e1);
                }
            });
            actionsBox.getChildren().addAll(btnEdit, btnDelete, btnSousCategorie);

            header.getChildren().addAll(titleBox, spacer, actionsBox);

            // Shows the value of getNombreProduits followed by " Products".
            Label productCount = new Label(categorie.getNombreProduits() + " Products");
            productCount.getStyleClass().add("product-badge");


            card.getChildren().addAll(header, productCount);

            return card;
        }
    }
}
