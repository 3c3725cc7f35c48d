/*
 * Controller for a paged list of service types loaded from an HTTP API and shown as cards, two per
 * row. initialize sets the labels for the user's language, hands the Pagination a page factory and
 * wires the search field. For each page the factory shows a busy overlay, fetches that page in a
 * background Task with the current search text, resyncs the page count from the reply and fills
 * the page on success. Each card's buttons open add, edit or prestations windows or delete the
 * item, then call GetData again. RecevedDataHttp is shared: each successful page load overwrites
 * it and the card builder reads it.
 */
package torlabex.Service;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.TypeServiceModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListeServiceController implements Initializable {

    @FXML
    private AnchorPane panel;
    @FXML
    private AnchorPane ContenuVide;
    @FXML
    private TextField Text_Recherche1;
    @FXML
    private Pagination pagination;
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private JFXButton bnt_add;
     /**
      * Holds only the most recently loaded page; setAll in the success handler replaces it, and
      * RemplirLeContent builds cards from it.
      */
     private ObservableList<TypeServiceModele> RecevedDataHttp = FXCollections.observableArrayList();
    protected static int total = 0;

    private final int itemsPerPage = 9;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Only "fr" and "arb" change the texts; for any other language the texts set in the FXML
        // stay as they are.
        if (FXMLLoginController.user.getLangage().equals("fr")) {

            VersionFR();
        } else if (FXMLLoginController.user.getLangage().equals("arb")) {
            
            VersionArb();
        }
      

        try {
            GetData();
        } catch (Exception ex) {
            Logger.getLogger(ListeServiceController.class.getName()).log(Level.SEVERE, null, ex);
        }
        SearchMethode();
    }

    private void GetData() throws Exception {
        // Each call hands the Pagination a new lambda, so the factory property changes; add, edit,
        // delete, search and clearing the search all reload the list this way.
        pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
    }

    

    /**
     * Called by the Pagination on the JavaFX thread; returns an empty ScrollPane at once, and the
     * background task fills it later.
     */
    public Node CreatePage(int pageindex) {
        
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        VBox pageBox = new VBox(15);
        pageBox.setPadding(new Insets(15));
        
        ScrollPane scrollPane = new ScrollPane(pageBox);
        scrollPane.setFitToWidth(true);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        VBox.setVgrow(scrollPane, Priority.ALWAYS);

        // The search text is read here on the JavaFX thread, because call() runs on another thread
        // and only sees this captured copy.
        String searchTerm = Text_Recherche1.getText();
        // Pagination indexes pages from 0 but the API counts from 1, so index 0 requests page=1.
        int pageAPI = pageindex + 1;

        Task<ObservableList<TypeServiceModele>> task = new Task<ObservableList<TypeServiceModele>>() {
            @Override
            protected ObservableList<TypeServiceModele> call() throws Exception {

                ObservableList<TypeServiceModele> tempList = FXCollections.observableArrayList();
                // With a search term the URL becomes route?page=2&search=..., where the term is
                // UTF-8 encoded, so "a b" is sent as a+b.
                String url = ExternalRoute.getRouteAllTypeService() + "?page=" + pageAPI;

                if (searchTerm != null && !searchTerm.isEmpty()) {
                    url += "&search=" + URLEncoder.encode(searchTerm, "UTF-8");
                }

                JSONObject objectTMP = NetworkApi.httpGet(url);
    
                // Update pagination from API meta if available
                if (objectTMP.has("meta")) {
                    // This runs off the JavaFX thread, so the page count is changed through
                    // Platform.runLater; it is only set when it differs, so a reload of the same
                    // total leaves the control alone.
                    int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                    Platform.runLater(() -> {
                        if (pagination.getPageCount() != totalPages) {
                            pagination.setPageCount(totalPages);
                            // Show at most 10 page indicators
                            pagination.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                        }
                    });
                }

                // A reply without "data" makes getJSONArray throw, so the task fails and the
                // failure handler takes over.
                JSONArray element = objectTMP.getJSONArray("data");
                for (int i = 0; i < element.length(); i++) {
                    tempList.add(TypeServiceModele.fromJson(element.getJSONObject(i)));
                }
                return tempList;
            }
        };

        // Runs on the JavaFX thread; it hides the overlay, then shows either the cards or the
        // empty-state pane, based on whether the fetched list is empty.
        task.setOnSucceeded(e -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            RecevedDataHttp.setAll(task.getValue());

        if (!RecevedDataHttp.isEmpty()) {
          ContenuVide.setVisible(false);  
          RemplirLeContent(pageBox);
        } else {
            ContenuVide.setVisible(true);
            
            
            // An empty result clears the page box so no cards from an earlier load stay on screen.
            pageBox.getChildren().clear();
        }

        });

        // On failure the overlay is hidden and the stack trace printed; the page stays empty and
        // the empty-state pane is not changed.
        task.setOnFailed(e -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        // Daemon thread, so an unfinished request does not keep the JVM running after the window
        // closes.
        th.setDaemon(true);
        th.start();
        return scrollPane;
    }

        /**
         * Lays out RecevedDataHttp two cards per row; localIndice moves through the list across
         * rows, so with 5 items the loop makes rows of 2, 2 and 1.
         */
        private void RemplirLeContent(VBox container)
    {
        container.getChildren().clear();
        int localIndice = 0;
        
        // i * 2 < size gives one row per pair, rounding up: size 5 runs i = 0, 1, 2.
        for (int i = 0; i * 2 < RecevedDataHttp.size(); i++) {
            HBox row = new HBox(15);
            row.setAlignment(Pos.CENTER_LEFT);
            row.setPadding(new Insets(10));
            
            for (int j = 0; j < 2; j++) {
                // This check stops the last row after one card when the item count is odd.
                if (localIndice < RecevedDataHttp.size()) {
                    CardService cardCreator = new CardService();
                    // The panel's current width is passed so each card can size itself to about
                    // half the row.
                    HBox card = cardCreator.CreateCategorieCard(RecevedDataHttp.get(localIndice), panel.getWidth());
                    
                    // Gaussian shadow, black at 20% opacity, radius 10, offset 4 px right and
                    // down.
                    DropShadow shadow = new DropShadow(BlurType.GAUSSIAN, Color.rgb(0, 0, 0, 0.2), 10, 0, 4, 4);
                    card.setEffect(shadow);
                    HBox.setHgrow(card, Priority.ALWAYS);
                    row.getChildren().add(card);
                    localIndice++;
                }
            }
            if (!row.getChildren().isEmpty()) {
                container.getChildren().add(row);
            }
        }
    }

    private void SearchMethode() {
        // Clearing the field reloads the unfiltered list at once; other edits do not fetch until
        // Enter is pressed.
        Text_Recherche1.textProperty().addListener((obs, old, newValue) -> {
            if (newValue == null || newValue.isEmpty()) {
                try {
                    GetData();
                } catch (Exception e) {
                }
            }
        });

        // Enter reloads with whatever text the field holds now, since CreatePage reads it when the
        // page is built.
        Text_Recherche1.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.ENTER) {
                try {
                    GetData();
                } catch (Exception e1) {
                }
            }
        });
    }


    @FXML
        private void Ajouter(ActionEvent ev) throws Exception {           
            WindowsComponent windowsTMP = new WindowsComponent();

            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/DetailService.fxml"));
            Parent root = fxmlLoader.load();    
            DetailServiceController controller = fxmlLoader.getController();
            controller.initWindow(windowsTMP);
            
            windowsTMP.OpenWithParametrs(root,"Ajouter Service", false);
            GetData();
        }

    
    /**
     * Same as Ajouter, but initForUpdate passes the chosen model into the form; called from a
     * card's edit button.
     */
    public void Modifier(TypeServiceModele typeServiceTMP) throws Exception
    {
        WindowsComponent windowsTMP = new WindowsComponent();

            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/DetailService.fxml"));
            Parent root = fxmlLoader.load();    
            DetailServiceController controller = fxmlLoader.getController();
            controller.initForUpdate(typeServiceTMP,windowsTMP);
            
            windowsTMP.OpenWithParametrs(root,"Modifier Service", false);
            GetData();
    }

   @FXML 
    public void VersionFR()
    {      
      
        Text_Recherche1.setPromptText("tapez pour chercher...");
        Text_Recherche1.setAlignment(Pos.TOP_LEFT);
        bnt_add.setText("Ajouter");

    }

   
    @FXML
    public void VersionArb() {
    
        bnt_add.setText("أضف");

        Text_Recherche1.setPromptText("اكتب للبحث...");
        Text_Recherche1.setAlignment(Pos.TOP_RIGHT);

    }

    /**
     * Inner (non-static) class, so its button handlers can call the enclosing controller's
     * Modifier and GetData.
     */
    public class CardService {
        
        /**
         * Builds one card: image on the left, name, amount and reference in the middle taking the
         * spare width, and buttons on the right.
         */
        public HBox CreateCategorieCard(TypeServiceModele service, double containerWidth)
        {
            HBox card = new HBox(15);
            card.getStyleClass().add("service-card");
            card.setAlignment(Pos.CENTER_LEFT);
            card.setMinWidth(450);
            // Preferred width is half the container minus 30, so a 1000 px panel gives 470; the
            // minimum of 450 governs when the panel is narrow.
            card.setPrefWidth(containerWidth / 2 - 30);
    
       
            StackPane imageHolder = new StackPane();
            imageHolder.setPrefSize(80, 80);
            imageHolder.setStyle("-fx-background-color: #f8fafc; -fx-background-radius: 8;");
            
            ImageView imageView = new ImageView(service.getPhoto());
            imageView.setFitHeight(60);
            imageView.setFitWidth(60);
            imageHolder.getChildren().add(imageView);

          
            VBox infoBox = new VBox(5);
            infoBox.setAlignment(Pos.CENTER_LEFT);

            HBox namePriceBox = new HBox(10);
            namePriceBox.setAlignment(Pos.CENTER_LEFT);

            Label nameLabel = new Label(service.getDesignation());
            nameLabel.setStyle("-fx-font-family: 'Poppins'; -fx-font-weight: bold; -fx-font-size: 18px;");

            // Price Badge
            Label priceLabel = new Label(service.getMontant() + " DA");
            priceLabel.getStyleClass().add("price-badge");

            namePriceBox.getChildren().addAll(nameLabel, priceLabel);

            // A null reference shows the placeholder text instead of an empty label.
            Label refLabel = new Label(service.getReference() != null ? service.getReference() : "No Reference");
            refLabel.setStyle("-fx-text-fill: #94a3b8; -fx-font-size: 12px;");

            infoBox.getChildren().addAll(namePriceBox, refLabel);
            HBox.setHgrow(infoBox, Priority.ALWAYS);

            // --- ACTIONS (Right Side) ---
            VBox actionBox = new VBox(8);
            actionBox.setAlignment(Pos.CENTER_RIGHT);

            // Modifier Button
            JFXButton btnEdit = new JFXButton("Modifier");
            btnEdit.getStyleClass().add("btn-modifier-small");
            FontAwesomeIconView editIcon = new FontAwesomeIconView(FontAwesomeIcon.PENCIL);
            editIcon.setSize("12");
            editIcon.setFill(Color.valueOf("#148800"));
            btnEdit.setGraphic(editIcon);
            btnEdit.setGraphicTextGap(8);
            btnEdit.setContentDisplay(ContentDisplay.RIGHT); // Icone à droite
            btnEdit.setPrefWidth(100);

            // Edit opens the detail form for this card's model; errors are logged, not shown to
            // the user.
            btnEdit.setOnAction(e -> {
                try {
                    Modifier(service);
                } catch (Exception ex) {
                    Logger.getLogger(ListeServiceController.class.getName()).log(Level.SEVERE, null, ex);
                }
            });

            // Supprimer Button
            JFXButton btnDelete = new JFXButton("Supprimer");
            btnDelete.getStyleClass().add("btn-supprimer-small");
            FontAwesomeIconView deleteIcon = new FontAwesomeIconView(FontAwesomeIcon.TRASH);
            deleteIcon.setSize("12");
            deleteIcon.setFill(Color.valueOf("#C02626"));
            btnDelete.setGraphic(deleteIcon);
            btnDelete.setGraphicTextGap(8);
            btnDelete.setContentDisplay(ContentDisplay.RIGHT);
            btnDelete.setPrefWidth(100);

            btnDelete.setOnAction(e -> {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("Avertissement");
                alert.setHeaderText("Suppression :   ");
                alert.setContentText("Voulez-vous vraiment supprimer ce type de service ?");
                alert.showAndWait();

                // Deletion goes ahead only when the text of the chosen button is "OK"; any other
                // choice leaves the item in place.
                if (alert.getResult().getText().equals("OK")) {
                    try {
                        // The server's reply string is shown as-is in an information dialog, then
                        // GetData reloads the list; any exception is printed to stdout and the
                        // list is not reloaded.
                        String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteTypeService(service.getId()));
                        Alert Message = new Alert(Alert.AlertType.INFORMATION);
                        Message.setTitle("Information");
                        Message.setHeaderText("Suppression :   ");
                        Message.setContentText(result);
                        Message.showAndWait();
                        GetData();
                    } catch (Exception ex) {
                        System.out.println("err supp " + ex);
                    }
                }
            });

            // les prestations de ce type (comme le bouton de CardPackage.CardService)
            JFXButton btnPrestations = new JFXButton("Prestations");
            btnPrestations.setPrefWidth(100);
            // Opens the prestations window for this service type, passing the model to its
            // controller through initWindow.
            btnPrestations.setOnAction(e -> {
                try {
                    WindowsComponent windowsTMP = new WindowsComponent();
                    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/PrestationsParTypeService.fxml"));
                    Parent root = fxmlLoader.load();
                    ((PrestationsParTypeServiceController) fxmlLoader.getController()).initWindow(windowsTMP, service);
                    windowsTMP.OpenWithParametrs(root, "Liste préstations", true);
                } catch (Exception ex) {
                    Logger.getLogger(ListeServiceController.class.getName()).log(Level.SEVERE, null, ex);
                }
            });

            // The order here sets the order of the buttons from top to bottom.
            actionBox.getChildren().addAll(btnEdit, btnDelete, btnPrestations);

            card.getChildren().addAll(imageHolder, infoBox, actionBox);
            return card;
        } 
}
}
