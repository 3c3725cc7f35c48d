/*
 * Builds a Kanban board of tasks: one column per task state fetched from the server, with the
 * waiting state first, and one card per task placed in the column whose ID equals the task's state
 * ID. initialize loads the task types, the combined employee and user list and the states, then
 * builds the columns, loads the cards and attaches the two combo box listeners, in that order
 * because cards are placed by column ID and the filters index into the loaded lists. Every reload,
 * filter, delete or edit window ends by emptying the columns' card boxes and refilling them from
 * NetworkApi.httpGet. Dragging a card onto another column posts the new state ID for that task and
 * reloads the board, with the card in transit held in a static field shared by the drag source and
 * drop handlers.
 */
package torlabex.Taches;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import torlabex.TorlaBex;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ConcerneModele;
import torlabex.Models.EmployeModele;
import torlabex.Models.ModeleTache;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.SimpleModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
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
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListeDesTachesController implements Initializable {
     @FXML
    private JFXButton btn_add;

    @FXML
    private JFXComboBox<String> concerne;

    @FXML
    private JFXComboBox<String> Type;
    
    @FXML
    private ScrollPane ScrollTache;
    @FXML
    private AnchorPane AnchorPaneTaches;
 
    @FXML
    private HBox Vtaches;
    
    /**
     * Task types in server order; the Type combo box items are built from this list in the same
     * order, so a selected index below its size maps straight back into it.
     */
    private ObservableList<SimpleModel> listeTypeTache = FXCollections.observableArrayList();
    /**
     * Static, so it is shared by every instance of this controller; GetEtatTache clears it before
     * refilling, and its order decides the column order apart from the waiting column.
     */
    private static ObservableList<SimpleModel> listeEtatTache = FXCollections.observableArrayList();
    private static ObservableList<ModeleTache> listeTaches = FXCollections.observableArrayList();

     /**
      * Receives the anchor pane's preferred width from initialize before setColumnsInterface
      * resizes the pane.
      */
     private static double TailleListeModele = 0;
      private ObservableList<EmployeModele> listeEmployes = FXCollections.observableArrayList();
    private ObservableList<ModeleUserAdmin> listeUsers = FXCollections.observableArrayList();
    /**
     * Employees first, then users, matching the order of the concerne combo box items, so the
     * combo's selected index is also the index into this list.
     */
    private ObservableList<ConcerneModele> listeConcerne = FXCollections.observableArrayList();
    /**
     * Shared between each card's drag handlers and every column's drop handler: set when a drag is
     * detected, cleared when the drop completes and again when the drag is done.
     */
    private static StackPane draggedCard; // Variable statique pour stocker la carte actuellement déplacée
    
    
     @Override
    public void initialize(URL url, ResourceBundle rb) {
         // Sets static flags on DetailsTacheController and AffectationController to true each time
         // this board is initialized.
         DetailsTacheController.reloadEmploye = true;
         DetailsTacheController.reloadUser = true;
         AffectationController.reload = true;
        // Only the prompt texts and the add button label change here; the "all" entry of each
        // combo box is chosen by language in GetTypeTache and ListeConcerne.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        try {
            // Columns fill the viewport height and scroll horizontally only; vertical scrolling
            // happens inside each column's own ScrollPane.
            ScrollTache.setFitToHeight(true);
            ScrollTache.setFitToWidth(false);
            ScrollTache.getStyleClass().add("scroll-pane");
            ScrollTache.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
            ScrollTache.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
            TailleListeModele = AnchorPaneTaches.getPrefWidth();
            // Order matters: states must be loaded before setColumnsInterface builds columns from
            // them, columns must exist before GetData places cards by column ID, and listeners
            // come last so they read filled lists.
            GetTypeTache();
            ListeConcerne();
            GetEtatTache();
            setColumnsInterface();
            GetData();
            Combobox();
        } catch (Exception ex) {
            // Any network or JSON failure stops the remaining steps; for example if GetEtatTache
            // throws, no columns are built and no combo box listeners are attached.
            System.out.println("err liste taches " + ex);
        }

    }

     private void GetTypeTache() throws Exception {
        listeTypeTache.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllTypeTacheNonPagine());
        // Reads the "data" array of the response; each element becomes one SimpleModel and one
        // combo box item.
        JSONArray element = objectTMP.getJSONArray("data");

        for (int i = 0; i < element.length(); i++) {
            listeTypeTache.add(SimpleModel.fromJson(element.getJSONObject(i)));
        }
        // Combo items are the designations in list order, so with three types the items become [A,
        // B, C] before the "all" entry is appended at index 3.
        Type.setItems(listeTypeTache.stream().map(e -> e.getDesignation()).collect(Collectors.toCollection(FXCollections::observableArrayList)));
         // The "all" entry always goes last so the indices 0..size-1 keep mapping into
         // listeTypeTache; if the language is neither "fr" nor "arb", no such entry is added.
         if (FXMLLoginController.user.getLangage().equals("fr")) {
        Type.getItems().add("Tous");
         }
          if (FXMLLoginController.user.getLangage().equals("arb")) {
        Type.getItems().add("الكل");
         }
    }
  // Cette méthode est appelée pour construire votre interface Kanban
private void setColumnsInterface() {
    // Falls back to index 0 when no waiting state exists; with an empty state list the get below
    // throws, which initialize catches and prints.
    int indice=RecuprerEnAttente();
      VBox v = createColumn(listeEtatTache.get(indice)); // La colonne "en attente" est placée en premier
            v.setMaxWidth(Double.MAX_VALUE); // Permettre à chaque colonne de prendre autant d'espace que nécessaire
            HBox.setHgrow(v, Priority.ALWAYS); // Assurez-vous que la colonne ait la possibilité de croître horizontalement

          Vtaches.getChildren().add(v);
    
    for (int i = 0; i < listeEtatTache.size(); i++) {
        // Skips the waiting column already added so it appears exactly once, and keeps the server
        // order for the others.
        if (i!=indice) {
              
            v = createColumn(listeEtatTache.get(i));
            v.setMaxWidth(Double.MAX_VALUE); // Permettre à chaque colonne de prendre autant d'espace que nécessaire
            HBox.setHgrow(v, Priority.ALWAYS); // Assurez-vous que la colonne ait la possibilité de croître horizontalement
            Vtaches.getChildren().add(v);
        }
    }
    // Each column is counted as 270 pixels wide to decide whether the board needs to be wider than
    // the window.
    double total=(listeEtatTache.size())*270;
          
    System.out.println("total = "+total);
    System.out.println("Largeur = "+TorlaBex.Largeur);
    if (total > TorlaBex.Largeur) {
            System.out.println("true = "+TorlaBex.Largeur);
         // Integer division gives the number of whole columns that fit; for example with 5 states
         // (1350) and a width of 1000, 3 columns fit, 2*270 = 540 pixels are added and the three
         // panes get a preferred width of 1540, which the outer ScrollPane then scrolls.
         int nbr_column= TorlaBex.Largeur / 270 ;
         double largeur_zyada= ((listeEtatTache.size()-nbr_column)*270);
         System.out.println("Vtaches.getPrefWidth = "+Vtaches.getPrefWidth());
         AnchorPaneTaches.setPrefWidth(TorlaBex.Largeur+ largeur_zyada);
         Vtaches.setPrefWidth(TorlaBex.Largeur+ largeur_zyada);
         ScrollTache.setPrefWidth(TorlaBex.Largeur+ largeur_zyada);
         System.out.println("Vtaches.getPrefWidth = "+Vtaches.getPrefWidth());
        } else {
            // When every column fits, the panes take exactly the window width and HBox growth
            // spreads the columns across it.
            AnchorPaneTaches.setPrefWidth(TorlaBex.Largeur);
         Vtaches.setPrefWidth(TorlaBex.Largeur);
         ScrollTache.setPrefWidth(TorlaBex.Largeur);
        }
}

    
    /**
     * Builds one column whose ID is the state ID; child 0 is the title and child 1 a ScrollPane
     * whose content is the VBox of cards, a layout that GetData, Filtrage, FiltrageParConcernee,
     * CleareColonnes and the drop handler all reach through index 1.
     */
    private VBox createColumn(SimpleModel type) {
    VBox column = new VBox();
    column.setAlignment(Pos.TOP_CENTER);
    column.getStyleClass().add("kanban-column");
    column.setId(type.getId());
    // Column title from the task state
    Label titleLabel = new Label(type.getDesignation().toUpperCase());
    titleLabel.getStyleClass().add("column-title");

    // Create the cards pane
    VBox cardsPane = new VBox();
    cardsPane.getStyleClass().add("cards-pane");
    // Add a scroll pane for scrolling through the cards
    ScrollPane cardsScrollPane = new ScrollPane(cardsPane);
    cardsScrollPane.getStyleClass().add("scroll-pane");
    cardsScrollPane.setFitToWidth(true);
    cardsScrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER); // Disable horizontal scroll bar
    VBox.setVgrow(cardsScrollPane, Priority.ALWAYS);

    column.getChildren().addAll(titleLabel, cardsScrollPane);
    // Every column becomes a drop target, so a card can be dragged into any state.
    setupDropTarget(column);
    return column;
}
    
      private void GetEtatTache() throws Exception {
        listeEtatTache.clear();
        // Fetches all states unpaged; each one yields exactly one column later.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllEtatTacheNonPagine());
        JSONArray element = objectTMP.getJSONArray("data");

        for (int i = 0; i < element.length(); i++) {
            SimpleModel type= SimpleModel.fromJson(element.getJSONObject(i));
           // Renames the two raw designations for display, so the column title becomes "ENCOURS"
           // or "ENATTENTE"; RecuprerEnAttente therefore checks for both the raw and the renamed
           // waiting designation.
           if (type.getDesignation().equals("en_cours")) {
               System.out.println("existe en cours");
                type.setDesignation("Encours");
           }
            if (type.getDesignation().equals("en_attente")) {
               
                type.setDesignation("EnAttente");
           }
            listeEtatTache.add(type);
            
        }
        
    }
    
   /**
    * Reloads the whole board without any combo box filter: clears every column's cards, then
    * fetches all tasks and routes each card to the column with the same state ID.
    */
   private void GetData() throws Exception {
    CleareColonnes();
    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllTacheNonPagine());
    JSONArray element = objectTMP.getJSONArray("data");

    for (int i = 0; i < element.length(); i++) {
        // A task whose state ID matches no column is parsed and given a card but never shown.
        ModeleTache tache = ModeleTache.fromJson(element.getJSONObject(i));
        StackPane creationTache = createCardTache(tache);
        
        // Loop through each column in the Vtaches
        for (int j = 0; j < Vtaches.getChildren().size(); j++) {
            // Get the current column
            VBox v = (VBox) Vtaches.getChildren().get(j);
            
            // Check if the ID matches the column's ID
            
            if (v.getId().equals(tache.getEtat().getId())) {
                // Get the ScrollPane inside the column
                
                VBox column = (VBox) ((ScrollPane) v.getChildren().get(1)).getContent();
                
                // Add the task card to the column
                column.getChildren().add(creationTache);
            }
        }
        
    }
    
}
   
   
   
   
   
   
    /**
     * Builds one draggable card for a task: description, a priority icon that opens the priority
     * window, a bottom bar with the type and avatars of the assigned employee and user, and a
     * hidden "..." button that opens the edit, delete, state and assignment menu.
     */
    private StackPane createCardTache(ModeleTache tache) {
    // Create a VBox to hold the card content
    VBox cardContent = new VBox();
    cardContent.getStyleClass().add("task-card-content");

    // Add the task description label
    Label descriptionLabel = new Label(tache.getDescription());
    descriptionLabel.getStyleClass().add("card-description");
     // The tooltip and the menu item labels are fixed French strings whatever the user's language.
     Tooltip label_updatePriorite = new Tooltip("Changer la priorité");
    Label priorityIcon = new Label("☰");
    Tooltip.install(priorityIcon,label_updatePriorite);
    priorityIcon.getStyleClass().add("card-priority-icon");
    // Clicking the icon opens the priority window for this task and then reloads the board.
    priorityIcon.setOnMouseClicked((MouseEvent event) -> {
        try {
            ModifierPriorite(tache);
        }catch (Exception ex) {
            System.out.println("err modf priorite "+ex);
            }
    });
    // Colours the icon by priority designation; any other designation keeps the colour from the
    // card-priority-icon style class.
    if(tache.getPriorite().getDesignation().equals("moyenne")) {priorityIcon.setStyle("-fx-text-fill: #ffc107;");}
    if(tache.getPriorite().getDesignation().equals("elevee")) { priorityIcon.setStyle("-fx-text-fill: red;"); }
    if(tache.getPriorite().getDesignation().equals("basse")) {  priorityIcon.setStyle("-fx-text-fill: green;"); }
    // Create a HBox for the bottom bar
    HBox bottomBar = new HBox();
    bottomBar.getStyleClass().add("card-bottom-bar");

    // Create a circle icon and label for the task type
    Circle idIcon = new Circle(4); // Adjust radius as needed
    idIcon.getStyleClass().add("task-id-icon");
    Label idLabel = new Label(tache.getType().getDesignation());
    idLabel.getStyleClass().add("task-id");

    // Group the icon and label together
    HBox idContainer = new HBox(5, idIcon, idLabel);
    idContainer.setAlignment(Pos.CENTER_LEFT);

    // Create a region to push the avatar to the right
    Region spacer = new Region();
    HBox.setHgrow(spacer, Priority.ALWAYS);

  
    
    bottomBar.getChildren().addAll(idContainer, spacer);

      // Each avatar is added only when the task has that assignee, so a card can show zero, one or
      // two avatars.
      if(tache.getEmploye()!=null){
       StackPane concerne = createConcerne(tache.getEmploye().getNom());
       bottomBar.getChildren().add(concerne);
    }
       if(tache.getUtilisateur()!=null){
       StackPane avatar = createConcerne(tache.getUtilisateur().getName());
       bottomBar.getChildren().add(avatar); 
    }

    // Add content to the card content VBox
    cardContent.getChildren().addAll(descriptionLabel, priorityIcon, bottomBar);

    // Create the three-dots button
    Label threeDotsButton = new Label("...");
    threeDotsButton.getStyleClass().add("card-menu-button");
    // Hidden until the mouse enters the card, to keep cards uncluttered.
    threeDotsButton.setVisible(false); // Initially hidden
    StackPane.setAlignment(threeDotsButton, Pos.TOP_RIGHT);
    StackPane.setMargin(threeDotsButton, new Insets(5, 8, 0, 0)); // Adjust position as needed

    // Create the context menu
    ContextMenu cardMenu = new ContextMenu();
    MenuItem editItem = new MenuItem("Modifier la tâche");
    MenuItem deleteItem = new MenuItem("Supprimer la tâche");
    MenuItem etatItem = new MenuItem("Modifier l'état tâche");
    MenuItem affItem = new MenuItem("Affectation de tache");
    affItem.setOnAction(e-> {
        try {
            Affectation(tache); 
        } catch (Exception ex) {
            System.out.println("err modf tache "+ex);
        }
            });
    editItem.setOnAction(e-> {
        try {
            Modifier(tache); 
        } catch (Exception ex) {
            System.out.println("err modf tache "+ex);
        }
            });
     // Asks for confirmation, then calls the delete route for this task's ID, shows the server's
     // response text and reloads the board with GetData, which shows all tasks regardless of the
     // active filters.
     deleteItem.setOnAction(e-> {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
              if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Suppression :   "); 
                alert.setContentText("Voulez-vous vraiment supprimer cet element ?"); 
              }
              if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("حذف :   "); 
                alert.setContentText("هل أنت متأكد أنك تريد حذف هذا العنصر؟"); 
              }
               
            alert.showAndWait();
            // Only a result whose button text is "OK" deletes; cancelling skips the request and
            // the reload.
            if (alert.getResult().getText().equals("OK")) {
                try {
                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteTache(tache.getId()));
                     Alert Message = new Alert(Alert.AlertType.INFORMATION);
                     if (FXMLLoginController.user.getLangage().equals("fr")) {
                        Message.setTitle("Information");
                        Message.setHeaderText("Suppression :   "); 
                     }
                     if (FXMLLoginController.user.getLangage().equals("arb")) {
                       Message.setTitle("معلومة");
                       Message.setHeaderText("حذف :   "); 
                     }
                    Message.setContentText(result); 
                    Message.showAndWait();
                    GetData();
                } catch (Exception ex) {
                    System.out.println("err supp " + ex);
                }
            } 
       
        });
    etatItem.setOnAction(e-> {
        try {
            ModifierEtat(tache); 
        } catch (Exception ex) {
            System.out.println("err modf priorite "+ex);
        }
          });
    cardMenu.getItems().addAll(editItem, deleteItem,etatItem,affItem);

    // Show context menu on three-dots button click
    threeDotsButton.setOnMouseClicked((MouseEvent event) -> {
        if (event.getButton() == MouseButton.PRIMARY) {
            // Opens the menu at the click's screen position; consuming the event keeps the click
            // from also toggling the card's selection below.
            cardMenu.show(threeDotsButton, event.getScreenX(), event.getScreenY());
        }
        event.consume();
    });

    // Create the card
    StackPane cardPane = new StackPane();
    cardPane.getStyleClass().add("task-card");
    cardPane.getChildren().addAll(cardContent, threeDotsButton);

    // Handle mouse enter to show the three-dots button
    cardPane.setOnMouseEntered(event -> {
        threeDotsButton.setVisible(true);
    });

    // Handle mouse exit to hide the three-dots button
    cardPane.setOnMouseExited(event -> {
        // Keeps the button visible while its menu is open or the pointer is on it, so the menu can
        // be reached without the button vanishing.
        if (!cardMenu.isShowing() && !threeDotsButton.isHover()) {
            threeDotsButton.setVisible(false);
        }
    });

    // When the context menu is hidden, hide the three-dots button if the mouse is not over the card pane
    cardMenu.setOnHidden(event -> {
        // Covers the case where the pointer left the card while the menu was open: the button is
        // hidden once the menu closes.
        if (!cardPane.isHover()) {
            threeDotsButton.setVisible(false);
        }
    });

    // Handle card selection on click outside the three-dots button
    String selectedStyleClass = "task-card-selected";
    cardPane.setOnMouseClicked(event -> {
        // A primary click outside the "..." button toggles the selected style class; clicks on the
        // button only open the menu.
        if (event.getButton() == MouseButton.PRIMARY && !threeDotsButton.isHover()) {
            if (cardPane.getStyleClass().contains(selectedStyleClass)) {
                cardPane.getStyleClass().remove(selectedStyleClass);
            } else {
                cardPane.getStyleClass().add(selectedStyleClass);
            }
        }
    });
    
    // The card ID is the task ID; the drop handler reads it to build the state update route for
    // the dragged card.
    cardPane.setId(tache.getId());
   
    setupDragSource(cardPane);
    return cardPane;
}
/**
 * Builds a round avatar whose text is the first two characters of the name in upper case; for
 * "abc" it shows "AB", a one-character name shows one letter and an empty name shows nothing.
 */
private StackPane createConcerne(String Nom) {
    // Create a circle for the avatar
    Circle circle = new Circle(12); // Adjust radius as needed
    circle.getStyleClass().add("avatar-circle");
    
    // chars() walks UTF-16 code units, so each list element is one code unit as a string.
    List<String> lettres = Nom.chars()
            .mapToObj(c -> String.valueOf((char) c))
            .collect(Collectors.toList());

    // Create a text element for the avatar initials
    Text text = new Text(lettres.stream().limit(2).collect(Collectors.joining()).toUpperCase());
    text.getStyleClass().add("avatar-text");
    
    // Group the circle and text together
    StackPane avatarPane = new StackPane(circle, text);
    avatarPane.setAlignment(Pos.CENTER);
    
    return avatarPane;
}

private void Combobox() {
    // Re-queries the server whenever the type changes: the "all" entry falls back to the assignee
    // filter or to GetData, any other entry filters by type and also by assignee if one is chosen.
    Type.valueProperty().addListener(new ChangeListener<String>() {
    @Override
    public void changed(ObservableValue<? extends String> ov, String t, String t1) {
        try {
            System.out.println("Type.getValue() :"+Type.getValue());
            if (Type.getValue().equals("Tous") || Type.getValue().equals("الكل")) {
                if (concerne.getValue() == null || concerne.getValue().equals("Tous") || concerne.getValue().equals("الكل")) {
                     GetData();
                }
                else
                {
                // The selected index maps into listeConcerne because the "all" entry is appended
                // after every real assignee.
                FiltrageParConcernee(listeConcerne.get(concerne.getSelectionModel().getSelectedIndex()));
                }
               
            }
            else {
                // Picking the second type (index 1) sends listeTypeTache.get(1).getId() as
                // type_id.
                Filtrage(listeTypeTache.get(Type.getSelectionModel().getSelectedIndex()).getId());
            }  
        } catch (Exception ex) {
            System.out.println("err categorie " + ex);
        }
    }

});
    // Mirror of the type listener: the "all" entry falls back to the type filter or to GetData,
    // any other entry filters by assignee and also by type if one is chosen.
    concerne.valueProperty().addListener(new ChangeListener<String>() {
    @Override
    public void changed(ObservableValue<? extends String> ov, String t, String t1) {
        try {
            System.out.println("concerne.getValue() :"+concerne.getValue());
            if (concerne.getValue().equals("Tous") || concerne.getValue().equals("الكل")) {
                 if (Type.getValue() == null || Type.getValue().equals("Tous") || Type.getValue().equals("الكل")) {
                     GetData();
                 }
                 else {
                    Filtrage(listeTypeTache.get(Type.getSelectionModel().getSelectedIndex()).getId());
                }
            }
            else {
               
                FiltrageParConcernee(listeConcerne.get(concerne.getSelectionModel().getSelectedIndex()));
            }  
        } catch (Exception ex) {
            System.out.println("err filtrage par concernee " + ex);
        }
    }

});
}

 /**
  * Shows only the tasks of one type, further restricted to the selected assignee when the concerne
  * box holds a real entry.
  */
 private void Filtrage(String type_id) throws Exception {
    CleareColonnes();
     // Builds a query such as ?type_id=3, extended to ?type_id=3&employe_id=7 or
     // ?type_id=3&utilisateur_id=7 depending on the assignee's kind.
     String route = ExternalRoute.getRouteAllTacheNonPagine()+"?type_id="+type_id;
     if (concerne.getValue() != null) {  
         if ( !concerne.getValue().equals("Tous") && !concerne.getValue().equals("الكل") ) {  
             ConcerneModele c = listeConcerne.get(concerne.getSelectionModel().getSelectedIndex());
             // The kinds "Employe" and "User" are the values set in GetEmployes and GetUsers.
             if (c.getType().equals("Employe")) {
            route += "&employe_id="+c.getId(); 
             } 
             else if (c.getType().equals("User")) {
            route += "&utilisateur_id="+c.getId(); 
             }
        }
    }
    JSONObject objectTMP = NetworkApi.httpGet(route);
    JSONArray element = objectTMP.getJSONArray("data");
    

    for (int i = 0; i < element.length(); i++) {
        ModeleTache tache = ModeleTache.fromJson(element.getJSONObject(i));
        StackPane creationTache = createCardTache(tache);
        
        // Loop through each column in the Vtaches
        for (int j = 0; j < Vtaches.getChildren().size(); j++) {
            // Get the current column
            VBox v = (VBox) Vtaches.getChildren().get(j);
            
            // Check if the ID matches the column's ID
            
            if (v.getId().equals(tache.getEtat().getId())) {
                // Get the ScrollPane inside the column
                
                VBox column = (VBox) ((ScrollPane) v.getChildren().get(1)).getContent();
                
                // Add the task card to the column
                column.getChildren().add(creationTache);
            }
        }
        
    }
}

/**
 * Empties the card VBox inside every column but keeps the columns themselves, so the next load can
 * place cards by column ID again.
 */
private void CleareColonnes() {
    for (int j = 0; j < Vtaches.getChildren().size(); j++) {     
            VBox v = (VBox) Vtaches.getChildren().get(j);
            VBox column = (VBox) ((ScrollPane) v.getChildren().get(1)).getContent();
            // Passing the list to its own removeAll removes every card from the column.
            column.getChildren().removeAll(column.getChildren());
    }
        
}
    
    
    @FXML
   void Ajouter(ActionEvent event)  throws Exception { 
   WindowsComponent windowsTMP = new WindowsComponent();
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Taches/DetailsTache.fxml"));
    Parent root = fxmlLoader.load();
    DetailsTacheController controller = fxmlLoader.getController();
    controller.initWindow(windowsTMP);
   windowsTMP.OpenWithParametrsNonResizable(root, "Détails tache", false);
   GetData();
        }
    
    @FXML 
    void Modifier(ModeleTache tache)  throws Exception { 
    WindowsComponent windowsTMP = new WindowsComponent();
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Taches/DetailsTache.fxml"));
    Parent root = fxmlLoader.load();
    DetailsTacheController controller = fxmlLoader.getController();
    // Passes the task to the same details form so it opens prefilled for editing instead of for
    // creation.
    controller.initForUpdate(tache,windowsTMP);
   windowsTMP.OpenWithParametrsNonResizable(root, "Détails tache", false);
   GetData();
        }
     @FXML 
    private void ModifierPriorite(ModeleTache tache) throws Exception { 
    WindowsComponent windowsTMP = new WindowsComponent();
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Taches/ModifierPriorite.fxml"));
    Parent root = fxmlLoader.load();
    ModifierPrioriteController controller = fxmlLoader.getController();
    controller.initWindow(windowsTMP,tache);
    windowsTMP.OpenWithParametrsNonResizable(root, "Priorité tache", false);
    GetData();
    }
    
    @FXML 
    private void ModifierEtat(ModeleTache tache) throws Exception {
    WindowsComponent windowsTMP = new WindowsComponent();
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Taches/ModifierEtat.fxml"));
    Parent root = fxmlLoader.load();
    ModifierEtatController controller = fxmlLoader.getController();
    controller.initWindow(windowsTMP,tache);
    windowsTMP.OpenWithParametrsNonResizable(root, "Etat de tache", false);
    GetData();
    }
     @FXML 
    private void Affectation(ModeleTache tache) throws Exception
    {
    WindowsComponent windowsTMP = new WindowsComponent();
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Taches/Affectation.fxml"));
    Parent root = fxmlLoader.load();
    AffectationController controller = fxmlLoader.getController();
    controller.initWindow(windowsTMP,tache);
    windowsTMP.OpenWithParametrsNonResizable(root, "Affectation de tache", false);
    GetData();
    }
   
     
     @FXML
    public void VersionArb()
    {
    Type.setPromptText("نوع المهمة");
    btn_add.setText("أضف");
    concerne.setPromptText("المعني به");
    }
    
    /**
     * Loads users and appends each one to listeConcerne as kind "User"; the index i matches
     * listeUsers because that list is cleared first.
     */
    private void GetUsers() throws Exception {
        listeUsers.clear();
        String route = null;
         // Role "1" loads every user; any other role loads from the collaborators path instead.
         if (FXMLLoginController.user.getRole().equals("1")) {
              route = ExternalRoute.getRouteAllUsers();
         } else {
             route = "/api/v1/get-collaborateurs";
         }
        JSONObject objectTMP = NetworkApi.httpGet(route);
        // This response lists its entries under "users", unlike the other lists which read "data".
        JSONArray element = objectTMP.getJSONArray("users");
        for (int i = 0; i < element.length(); i++) {
            listeUsers.add(ModeleUserAdmin.fromJson(element.getJSONObject(i)));
             ConcerneModele  concerne = new ConcerneModele();
             concerne.setId(listeUsers.get(i).getId());
             concerne.setNom(listeUsers.get(i).getName());
             concerne.setType("User");
             listeConcerne.add(concerne);
        }}
    
     /**
      * Loads employees and appends each one to listeConcerne as kind "Employe"; the index i
      * matches listeEmployes because that list is cleared first.
      */
     private void GetEmployes() throws Exception {
        listeEmployes.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllEmployeNonPagine());
        JSONArray element = objectTMP.getJSONArray("data");

        for (int i = 0; i < element.length(); i++) {
            listeEmployes.add(EmployeModele.fromJson(element.getJSONObject(i)));
            ConcerneModele  concerne = new ConcerneModele();
             concerne.setId(listeEmployes.get(i).getId());
             concerne.setNom(listeEmployes.get(i).getNom());
             concerne.setType("Employe");
             listeConcerne.add(concerne);
        }
    }
    
     /**
      * Builds listeConcerne with employees first and users second, then mirrors its names in the
      * concerne combo box; with 2 employees and 3 users, indices 0-1 are employees, 2-4 users and
      * the "all" entry sits at index 5.
      */
     private void ListeConcerne() throws Exception {
        listeConcerne.clear();
        GetEmployes();
        GetUsers();
        concerne.setItems(listeConcerne.stream().map(e -> e.getNom()).collect(Collectors.toCollection(FXCollections::observableArrayList)));
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            concerne.getItems().add("Tous");
         }
          if (FXMLLoginController.user.getLangage().equals("arb")) {
        concerne.getItems().add("الكل");
         }
     
     }
    
     /**
      * Shows only the tasks of one assignee, further restricted to the selected type when the Type
      * box holds a real entry.
      */
     private void FiltrageParConcernee(ConcerneModele c) throws Exception {
         CleareColonnes();
         // The first query parameter always comes from the assignee's kind, so the type filter
         // below is appended with "&", as in ?employe_id=7&type_id=3.
         String route = null;
        if (c.getType().equals("Employe")) {
            route = ExternalRoute.getRouteAllTacheNonPagine()+"?employe_id="+c.getId();
        }
        else if (c.getType().equals("User")) {
            route = ExternalRoute.getRouteAllTacheNonPagine()+"?utilisateur_id="+c.getId();
        }
        if (Type.getValue() != null) {  
             if ( !Type.getValue().equals("Tous") && !Type.getValue().equals("الكل") ) {  
                route += "&type_id="+listeTypeTache.get(Type.getSelectionModel().getSelectedIndex()).getId(); 
            }
        }
         // Cards are placed with the same state ID matching as GetData.
         JSONObject objectTMP = NetworkApi.httpGet(route);
        JSONArray element = objectTMP.getJSONArray("data");
         for (int i = 0; i < element.length(); i++) {
        ModeleTache tache = ModeleTache.fromJson(element.getJSONObject(i));
        StackPane creationTache = createCardTache(tache);
        
        // Loop through each column in the Vtaches
        for (int j = 0; j < Vtaches.getChildren().size(); j++) {
            // Get the current column
            VBox v = (VBox) Vtaches.getChildren().get(j);
            
            // Check if the ID matches the column's ID
            
            if (v.getId().equals(tache.getEtat().getId())) {
                // Get the ScrollPane inside the column
                
                VBox column = (VBox) ((ScrollPane) v.getChildren().get(1)).getContent();
                
                // Add the task card to the column
                column.getChildren().add(creationTache);
            }
        }
        
    }
    }
     
     /**
      * Returns the index of the waiting state, accepting both the raw and the renamed designation,
      * or 0 when no state matches.
      */
     private int RecuprerEnAttente()
    {
         for (int i = 0; i < listeEtatTache.size(); i++) {
            if (listeEtatTache.get(i).getDesignation().equals("en_attente") || listeEtatTache.get(i).getDesignation().equals("EnAttente") ) {
                return i;
            }  
        }
        return 0;
    }
  
  
  
  
  
  
  
  
  
  
  
  
  
/**
 * Makes a card draggable: on drag detection it starts a MOVE gesture with a snapshot of the card
 * as the drag image, puts the marker string "card" on the dragboard, records the card in
 * draggedCard and dims it; when the drag is done it restores full opacity and clears draggedCard.
 */
private void setupDragSource(StackPane card) {
    card.setOnDragDetected(event -> {
        
        Image snapshot = card.snapshot(null, null);
        Dragboard db = card.startDragAndDrop(TransferMode.MOVE);
        db.setDragView(snapshot, -event.getX(), -event.getY());
        ClipboardContent content = new ClipboardContent();
        // The drop targets accept a drag only when the dragboard holds a string, so this marker is
        // what makes a column accept the card.
        content.putString("card");
        db.setContent(content);
        draggedCard = card; // Enregistrer la carte actuellement déplacée
        card.setOpacity(0.3); // Indication visuelle
        event.consume();
    });
    card.setOnDragDetected(event -> {
        // Capture an image of the card
        Image snapshot = card.snapshot(null, null);
        
        // Start a drag gesture
        Dragboard db = card.startDragAndDrop(TransferMode.MOVE);
        
        // Set the drag image to the snapshot of the card
        db.setDragView(snapshot, 0, 0);
        
        // Put the card content in the dragboard
        ClipboardContent content = new ClipboardContent();
        content.putString("card");
        db.setContent(content);
        draggedCard = card; // Enregistrer la carte actuellement déplacée
        // Optionally, change the card's appearance while dragging
        card.setOpacity(0.3);
        
        // Consume the event to prevent further processing
        event.consume();
    });
    
    // Runs after the drop handler, whether or not the drop succeeded, so opacity is restored even
    // when the card is released outside any column.
    card.setOnDragDone(event -> {
        // Reset the opacity after dragging
        card.setOpacity(1.0);
        
        // The drop target already moved the card
        if (event.getTransferMode() == TransferMode.MOVE) {
        }
        draggedCard = null; 
        // Consume the event
        event.consume();
    });
}

/**
 * Turns a column into a drop target: it accepts MOVE drags carrying a string, highlights itself
 * while a card hovers over it, and on drop saves the new state on the server and reloads the
 * board.
 */
private void setupDropTarget(VBox column) {
    column.setOnDragOver(event -> {
        // Accepting MOVE here is what allows the drop; without it the dropped handler is never
        // called for this column.
        if (event.getGestureSource() != column && event.getDragboard().hasString()) {
            event.acceptTransferModes(TransferMode.MOVE);
        }
        event.consume();
    });
    
    column.setOnDragEntered(event -> {
        if (event.getGestureSource() != column && event.getDragboard().hasString()) {
            column.setStyle("-fx-background-color: #cceeff; -fx-background-radius: 5;");
        }
    });
    
    column.setOnDragExited(event -> {
        // Restores a fixed grey background on exit, replacing the highlight set on entry.
        column.setStyle("-fx-background-color: #e9e9e9; -fx-background-radius: 5;");
    });
    
    column.setOnDragDropped(event -> {
        boolean success = false;
        if (draggedCard != null) {
           
            try
            {
            if (draggedCard != null) {  
                org.json.JSONObject Myjson = new org.json.JSONObject();
                // The column ID is the state ID, so the request body carries the state the card
                // was dropped on, and the route is built from the card ID, which is the task ID.
                Myjson.put("etat_id", column.getId());
                 System.out.println("Myjson :" + Myjson );
                 System.out.println("route :" + ExternalRoute.getRouteModifieEtatTache((draggedCard.getId())) );
                NetworkApi.httpPost(Myjson,ExternalRoute.getRouteModifieEtatTache((draggedCard.getId())));
                }
            } catch(Exception e)
            {
               
            }
            // Remove the card from its original parent column
            Pane oldParent = (Pane) draggedCard.getParent();
            oldParent.getChildren().remove(draggedCard);
            
            // Add the card to the new column
            VBox columnContent = (VBox) ((ScrollPane) column.getChildren().get(1)).getContent();
            columnContent.getChildren().add(draggedCard);
            // reload the cards, so that each one holds its task as the server now has it (its new state)
            try {
                // Reloading rebuilds every card from the server, so each card again carries its
                // task as now stored, including the new state; the reload ignores the active combo
                // box filters.
                GetData();
            } catch (Exception e) {
                System.out.println("err rechargement taches " + e);
            }
            
            success = true;
        }
        // Reports the outcome to the drag source; success is true whenever a dragged card was
        // recorded, even if the state update request failed.
        event.setDropCompleted(success);
        event.consume();
        // Cleared here as well as in the drag-done handler, so a later drop without a fresh drag
        // start finds no card to move.
        draggedCard = null; // Réinitialiser la carte actuellement déplacée
    });
}

}
