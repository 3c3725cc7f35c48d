/*
 * Builds a collapsible JavaFX TitledPane card for one product category, with an edit button, a
 * delete button and the category name in the pane's header graphic. The edit button loads the
 * Accueil FXML and passes the category to its controller's Modifier method. The delete button asks
 * for confirmation, posts a delete request to the route built from the card's id, and shows the
 * returned text. The delete and expand handlers read the Card field when they run, so each
 * instance is meant to build a single card.
 */
package torlabex.CardPackage;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Categories.AccueilController;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.ModeleCategorieProduit;
import torlabex.Routage.ExternalRoute;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

public class CardCategorie {

    String STYLE_LABEL_DC = "-fx-alignment:CENTER-LEFT;-fx-text-fill:#000000;-fx-font:bold 15px Arial;";

    /**
     * Handlers read this field at click time, so a second CreateCategorieCard call on the same
     * instance would point the first card's handlers at the newer pane and its id.
     */
    private TitledPane Card = null;

    public TitledPane CreateCategorieCard(ModeleCategorieProduit categorie) {
        Card = new TitledPane();

        Card.setTextAlignment(TextAlignment.CENTER);
        
        Label designation = new Label(categorie.getDesignation());
        designation.setWrapText(true);
        // A fixed preferred width of 200 makes a long name wrap onto several lines instead of
        // widening the header.
        designation.setPrefWidth(200);
        designation.setStyle(STYLE_LABEL_DC);
        
        FontAwesomeIconView update = new FontAwesomeIconView();
        update.setGlyphName("PENCIL");
        update.setFill(Color.WHITE);
        update.setSize("13");

        FontAwesomeIconView delete = new FontAwesomeIconView();
        delete.setGlyphName("TRASH");
        delete.setFill(Color.WHITE);
        delete.setSize("13");
        //Creer Les buttons
        JFXButton Btn_Ajouter;
        // Btn_Ajouter acts as the edit button (pencil, "Modifier") and Btn_Modifier as the delete
        // button (trash, "Supprimer"), as the tooltips and graphics set below show.
        JFXButton Btn_Modifier;
        Btn_Ajouter = new JFXButton("");
        Btn_Modifier = new JFXButton("");

        Tooltip label_update = new Tooltip("Modifier");
        Tooltip label_Delete = new Tooltip("Supprimer");

        Tooltip.install(Btn_Ajouter, label_update);
        Tooltip.install(Btn_Modifier, label_Delete);

        Btn_Ajouter.setStyle("-fx-background-color:orange;-fx-boder-ridus:12;");
        Btn_Ajouter.setOnAction((e) -> {
            try {
                // The FXML is loaded only to reach its controller; the loaded root is not attached
                // to a scene here, and any exception is dropped.
                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Categories/Accueil.fxml"));
                Parent root = fxmlLoader.load();
                AccueilController controller = fxmlLoader.getController();
                controller.Modifier(categorie);
            } catch (Exception es) {
            }

        });

        Btn_Modifier.setStyle("-fx-background-color:red;-fx-boder-ridus:12;");
        Btn_Modifier.setOnAction((e) -> {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("Avertissement");
            alert.setHeaderText("Suppression :   ");
            alert.setContentText("Voulez-vous vraiment supprimer cet catégorie ?");
            alert.showAndWait();
            // Deletion runs only when the pressed button's text is "OK"; any other choice leaves
            // the category untouched.
            if (alert.getResult().getText().equals("OK")) {
                try {
                    // Card.getId() is read at click time and holds the category id set further
                    // down, before the card is returned.
                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteCategorie(Card.getId()));
                    Alert Message = new Alert(Alert.AlertType.INFORMATION);
                    Message.setTitle("Information");
                    Message.setHeaderText("Suppression :   ");
                    Message.setContentText(result);
                    Message.showAndWait();
                } catch (Exception err) {
                    System.out.println("err supp " + err);
                }
            }
        });
        // The listener is registered before setExpanded(false) below, and a TitledPane starts
        // expanded, so that call runs the collapse branch once during construction and sets the
        // preferred height to 50.
        Card.expandedProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal) {
                System.out.println("Le TitledPane est maintenant ouvert");
                VBox ListeSousCategorie = new VBox();
                ListeSousCategorie.setSpacing(5);
                try {
                    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Categories/Accueil.fxml"));
                    Parent root = fxmlLoader.load();
                    AccueilController controller = fxmlLoader.getController();
                    // The empty VBox replaces the content only if the FXML loads; on failure the
                    // old content stays and the error is logged at SEVERE.
                    Card.setContent(ListeSousCategorie);

                } catch (Exception ex) {
                    Logger.getLogger(CardCategorie.class.getName()).log(Level.SEVERE, null, ex);
                }

            } else {
                Card.setPrefHeight(50);
                System.out.println("Le TitledPane est maintenant fermé");
            }
        });

        Btn_Modifier.setGraphic(delete);
        Btn_Ajouter.setGraphic(update);

        HBox action = new HBox();
        HBox ListeBtn = new HBox();
        ListeBtn.getChildren().addAll(Btn_Ajouter, Btn_Modifier,designation);
        ListeBtn.setAlignment(Pos.TOP_RIGHT);
        ListeBtn.setSpacing(5);
        action.setSpacing(5);
        Card.setGraphic(ListeBtn);
        Card.setId(categorie.getId());
        // If the stylesheet is missing from the classpath, getResource returns null and toString
        // throws, so no card is returned.
        Card.getStylesheets().add(getClass().getResource("/torlabex/Categories/StyleTitledPane.css").toString());
        Card.setExpanded(false);
        return Card;
    }

}
