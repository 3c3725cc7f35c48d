/*
 * Shows charge types as cards in a paginated JavaFX view, two cards per row, and loads each page
 * from the server on a background task. Each time the Pagination asks for a page, the installed
 * factory returns an empty scroll pane at once. A task then fetches that page, updates the page
 * count from the response's meta.last_page and, on the FX thread, turns the items into card rows.
 * Pressing Enter in the search field switches to a factory that adds the query to the request, and
 * clearing the field restores the unfiltered one. Results reach the row builders through the
 * shared list RecevedDataHttp and the static cursor indice, so rows can only be built after the
 * list has been replaced.
 */
package torlabex.TypeCharge;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleTypeCharge;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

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

public class ListeTypeChargesController implements Initializable {
    /**
     * Items of the page loaded most recently. Each successful task replaces its whole content with
     * setAll, and the row builders read cards from it by position.
     */
    private ObservableList<ModeleTypeCharge> RecevedDataHttp = FXCollections.observableArrayList();
    @FXML private AnchorPane panel;
    @FXML private TextField  Text_Recherche1  ;
    /**
     * Cursor into RecevedDataHttp while rows are built. LignesDesCategoriesCustom resets it to 0
     * and each card placed advances it by one. Being static, it is shared by every instance of
     * this controller.
     */
    private static int indice = 0;
    @FXML private Pagination pagination;
    protected static int total = 0;
    /**
     * Overlay and progress panes, shown while a request is running and hidden again on success or
     * failure.
     */
    @FXML private StackPane stackPaneBlack,StackPaneProgress;
    @FXML private VBox vBoxAttendre;
    /**
     * Pane shown in place of the cards when a page comes back with no items.
     */
    @FXML private AnchorPane ContenuVide;
    /**
     * Labels are set only for the language codes "fr" and "arb"; any other code keeps the FXML
     * defaults. Exceptions from installing the first page factory are swallowed, and the search
     * listeners are attached afterwards.
     */
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("fr")) {VersionFR();}
        if (FXMLLoginController.user.getLangage().equals("arb")) {VersionArb();} /* Languages */
        try {GetData();}catch (Exception e) {}
        SearchMethode();
    }
    /**
     * Installs the unfiltered page factory. Edit, add and delete call it again afterwards so that
     * the list is rebuilt from the server, which also drops any active search.
     */
    private void GetData() throws Exception { pagination.setPageFactory(this::CreatePage); }
    /**
     * Opens the detail form with initWindow, for a new entry, and reinstalls the unfiltered
     * factory once OpenWithParametrs returns.
     */
    @FXML private void Ajouter(ActionEvent ev) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/TypeCharge/DetailTypeCharge.fxml"));
        Parent root = fxmlLoader.load();
        DetailTypeChargeController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root,"Update Marque",false);
        GetData();
    }
    /**
     * Opens the same form as Ajouter but primes it with initForUpdate and the chosen item. The
     * edit button on each card calls it, and the list is reloaded once OpenWithParametrs returns.
     */
    @FXML public void Modifier(ModeleTypeCharge typeChargeTMP)throws Exception{
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/TypeCharge/DetailTypeCharge.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        DetailTypeChargeController controller = fxmlLoader.getController();
        controller.initForUpdate(typeChargeTMP,windowsTMP);
        windowsTMP.OpenWithParametrs(root,"Update Marque",false);
        System.out.println("avant getdata");
        GetData();
    }
    /**
     * Base row for two cards. The caller overrides the spacing of 10 with 15 and adds side
     * padding.
     */
    private HBox Ligne(){
        HBox ligne_categories = new HBox();
        ligne_categories.setSpacing(10);
        ligne_categories.setAlignment(Pos.CENTER);
        return ligne_categories;
    }
    /**
     * Switches the Pagination to the search factory, which reads the search text when it builds
     * each page.
     */
    private void GetDataSearch() throws Exception {
        pagination.setPageFactory(this::CreatePageSearch);
    }
    private void SearchMethode(){
        // Reacts only when the text becomes null or empty, by restoring the full list. Non-empty
        // text does nothing until Enter is pressed.
        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue==null || newValue.isEmpty()){
                try {GetData();} catch (Exception e) {}
            }
        });
        Text_Recherche1.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                // Enter on an empty field shows an alert in the user's language and returns before
                // any request is made. Otherwise the search factory is installed.
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche1.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement"); alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractère"+ "dans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تحذير");alert.setHeaderText("تحذير :   ");
                            alert.setContentText( "إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        alert.showAndWait();
                        return;
                    }
                    try {GetDataSearch();} catch (Exception e1) {}
                }
            }
        });
    }
    /**
     * Returns its ScrollPane at once, and the cards are added later by the task. The Pagination
     * index starts at 0 while the server pages start at 1, so index 0 requests page=1.
     */
    public Node CreatePage(int pageindex) {
        VBox pageContent = new VBox();
        pageContent.setSpacing(15);
        pageContent.setPadding(new Insets(15)); // Adds some padding inside the page
        ScrollPane scrollPane = new ScrollPane(pageContent);
        scrollPane.setFitToWidth(true);
        scrollPane.getStyleClass().add("scroll-pane");
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        Task<ObservableList<ModeleTypeCharge>> task = new Task<>() {
            @Override protected ObservableList<ModeleTypeCharge> call() throws Exception {
                // call() runs on the worker thread, so showing the overlay goes through
                // Platform.runLater.
                Platform.runLater(() -> {stackPaneBlack.setVisible(true);StackPaneProgress.setVisible(true);});
                int page = pageindex + 1;
                JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCategoireCharge() + "?page=" + page);
                // The page count follows the server's meta.last_page: a value of 4 gives four page
                // indicators. It is changed on the FX thread, and only when it differs from the
                // current count.
                if (objectTMP.has("meta")) {
                    int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                    Platform.runLater(() -> {
                        if (pagination.getPageCount() != totalPages) {
                            pagination.setPageCount(totalPages);
                            pagination.setMaxPageIndicatorCount(totalPages);
                        }
                    });
                }
                // A response without "data" makes getJSONArray throw. The task then fails,
                // onFailed hides the overlay and RecevedDataHttp keeps its earlier items.
                JSONArray element = objectTMP.getJSONArray("data");
                ObservableList<ModeleTypeCharge> result = FXCollections.observableArrayList();
                for (int i = 0; i < element.length(); i++) {
                    result.add(ModeleTypeCharge.fromJson(element.getJSONObject(i)));
                }
                return result;
            }
        };
        // Runs on the FX thread. It replaces the shared list first, because
        // LignesDesCategoriesCustom reads from it, then fills the VBox that belongs to this page.
        task.setOnSucceeded(event -> {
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
        // A failure only hides the overlay. No message is shown, and the page stays empty.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });
        // Each page request runs on its own new thread.
        new Thread(task).start();
        return scrollPane;
    }
    /**
     * Works like CreatePage, but adds the search text to the request. The text is captured when
     * the page is created, so later typing does not change a request already running.
     */
    public Node CreatePageSearch(int pageindex) {
        VBox pageContent = new VBox(); pageContent.setSpacing(15);
        pageContent.setPadding(new Insets(15));
        ScrollPane scrollPane = new ScrollPane(pageContent);
        scrollPane.setFitToWidth(true);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        final String recherche = Text_Recherche1.getText();

        Task<ObservableList<ModeleTypeCharge>> task = new Task<>() {
            @Override protected ObservableList<ModeleTypeCharge> call() throws Exception {
                Platform.runLater(() -> {stackPaneBlack.setVisible(true);StackPaneProgress.setVisible(true);});
                int page = pageindex + 1;
                // URLEncoder with UTF-8 turns a query such as "a b" into "a+b" before it is put
                // after search=.
                JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCategoireCharge() +  "?search="+URLEncoder.encode(recherche, "UTF-8") + "&page=" + page);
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
                ObservableList<ModeleTypeCharge> result = FXCollections.observableArrayList();
                for (int i = 0; i < element.length(); i++) {
                    result.add(ModeleTypeCharge.fromJson(element.getJSONObject(i)));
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
    @FXML private JFXButton btn_add ;@FXML
    public void VersionFR(){
        btn_add.setText("Ajouter");
        Text_Recherche1.setPromptText("tapez pour chercher  ");
        Text_Recherche1.setAlignment(Pos.TOP_LEFT);
    }
    @FXML
    public void VersionArb(){
        Text_Recherche1.setPromptText("انقر للبحث  " );
        Text_Recherche1.setAlignment(Pos.TOP_RIGHT);
        btn_add.setText("أضف");
    }
    /**
     * Clears the page and rebuilds it from RecevedDataHttp. The row count is ceil(size / 2.0): 5
     * items give 3 rows, and the last row holds one card.
     */
    private void LignesDesCategoriesCustom(VBox container) {
        container.getChildren().clear();
        indice = 0;
        int rows = (int) Math.ceil(RecevedDataHttp.size() / 2.0);
        for (int i = 0; i < rows; i++) {
            HBox row = Ligne();
            row.setPadding(new Insets(0, 5, 0, 5));
            row.setSpacing(15); // Space between the two columns in the row
            RemplirUneLignesDesCategoriesCustom(row);
            container.getChildren().add(row);
        }
    }
    /**
     * Places up to two cards, taking them from RecevedDataHttp at indice. The bounds check stops
     * the last row when the item count is odd.
     */
    private void RemplirUneLignesDesCategoriesCustom(HBox row) {
        for (int iteration = 0; iteration < 2; iteration++) {
            if (indice < RecevedDataHttp.size()) {
                CardCategorieCharge builder = new CardCategorieCharge();
                VBox card = builder.CreateCategorieCharge(RecevedDataHttp.get(indice));
                // Each card's width is half the row width minus 20. A row 1000 wide gives cards
                // 480 wide, which leaves room for the spacing of 15 and the padding of 5 on each
                // side.
                card.prefWidthProperty().bind(row.widthProperty().divide(2).subtract(20));
                row.getChildren().add(card);
                indice++;
            }
        }
    }
    /**
     * Inner (non-static) class, so its button handlers can call Modifier and GetData on the
     * enclosing controller.
     */
    public class CardCategorieCharge {
        public VBox CreateCategorieCharge(ModeleTypeCharge ele) {
            VBox card = new VBox(10);
            card.getStyleClass().add("category-card");
            // This preferred width is replaced by the binding that
            // RemplirUneLignesDesCategoriesCustom adds to each card.
            card.setPrefWidth(500);
            // --- TOP SECTION (Title + Actions) ---
            HBox header = new HBox();
            header.setAlignment(Pos.TOP_LEFT);

            // Icon + Name
            HBox titleBox = new HBox(10);
            titleBox.setAlignment(Pos.CENTER_LEFT);
            FontAwesomeIconView caretIcon = new FontAwesomeIconView();
            caretIcon.setGlyphName("CARET_DOWN");
            caretIcon.setFill(Color.LIGHTGRAY);

            Label designation = new Label(ele.getDesignation());
            designation.setStyle("-fx-font-size: 22px; -fx-font-weight: bold; -fx-text-fill: #1e293b;");
            titleBox.getChildren().addAll(caretIcon, designation);

            // The spacer takes all the free width in the header, which pushes the action buttons
            // to the right edge.
            Region spacer = new Region(); HBox.setHgrow(spacer, Priority.ALWAYS);
            // --- ACTIONS (Modifier + Supprimer) stacked in a VBox ---
            VBox actionsBox = new VBox(5);
            actionsBox.setAlignment(Pos.CENTER_RIGHT);

            // Modifier Button
            JFXButton btnEdit = new JFXButton("Modifier");
            btnEdit.getStyleClass().add("btn-modifier-small");

            // Add Pencil icon
            FontAwesomeIconView editIcon = new FontAwesomeIconView();
            editIcon.setGlyphName("PENCIL"); editIcon.setSize("12");
            editIcon.setFill(Color.valueOf("#148800")); // green color
            btnEdit.setGraphic(editIcon);

            btnEdit.setGraphicTextGap(10.0);
            btnEdit.setContentDisplay(ContentDisplay.RIGHT); // Alignement du label et l'icône
            // Any exception thrown while opening the edit form is ignored, so the click has no
            // visible effect.
            btnEdit.setOnAction(event -> {
                try { Modifier(ele); } catch (Exception ignored) {}
            });

            // Supprimer Button
            JFXButton btnDelete = new JFXButton("Supprimer");
            btnDelete.getStyleClass().add("btn-supprimer-small");
            // Add Trash icon
            FontAwesomeIconView deleteIcon = new FontAwesomeIconView();
            deleteIcon.setGlyphName("TRASH"); deleteIcon.setSize("12");
            deleteIcon.setFill(Color.valueOf("#C02626")); // red color
            btnDelete.setGraphic(deleteIcon);
            btnDelete.setGraphicTextGap(10.0);
            btnDelete.setContentDisplay(ContentDisplay.RIGHT); // Alignement du label et l'icône
            // Asks for confirmation first. The delete goes ahead only when the chosen button's
            // text equals "OK".
            btnDelete.setOnAction(event -> {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("Avertissement"); alert.setHeaderText("Suppression :   ");
                alert.setContentText("Voulez-vous vraiment supprimer cette etat ?");
                alert.showAndWait();

                if (alert.getResult().getText().equals("OK")){
                    try {
                        // Sends the delete for this item's id and shows the server's reply text as
                        // it is. After that the unfiltered list is reloaded. If anything throws,
                        // the error is printed to the console and no reload happens.
                        String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteCategoireCharge(ele.getId()));
                        Alert Message = new Alert(Alert.AlertType.INFORMATION);
                        Message.setTitle("Information"); Message.setHeaderText("Suppression :   ");
                        Message.setContentText(result);
                        Message.showAndWait();
                        GetData();
                    } catch (Exception ex) { System.out.println("err supp "+ex); }
                }

            });

            actionsBox.getChildren().addAll(btnEdit,btnDelete);
            header.getChildren().addAll(titleBox, spacer, actionsBox);

            // --- ASSEMBLE CARD ---
            card.getChildren().addAll(header);
            return card;
        }
    }

}
