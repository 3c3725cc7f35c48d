/*
 * Builds a collapsed JavaFX TitledPane card for one client category, given as a SimpleModel whose
 * designation becomes the pane's title text and whose id becomes the pane's id. The header graphic
 * holds only two buttons. Edit loads the ListeCategorieClient FXML and passes the model to its
 * controller's Modifier method. Delete asks for confirmation, posts a delete request for the
 * card's id and shows the reply.
 */
package torlabex.CardPackage;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.CategorieClient.ListeCategorieClientController;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.SimpleModel;
import torlabex.Routage.ExternalRoute;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

public class CardCategorieClient {

    String STYLE_LABEL_DC = "-fx-alignment:CENTER-LEFT;-fx-text-fill:#000000;-fx-font:bold 15px Arial;";

    /**
     * Read by the delete handler when it runs, so each instance should build only one card; a
     * later call would redirect earlier cards to the newer id.
     */
    private TitledPane Card = null;

    public TitledPane CreateCategorieClientCard(SimpleModel etat) {
        Card = new TitledPane();
        // The title is the designation prefixed with one space, and the buttons go in the graphic
        // rather than in the text.
        Card.setText(" " + etat.getDesignation());
        Card.setTextAlignment(TextAlignment.CENTER);
        FontAwesomeIconView update = new FontAwesomeIconView();
        update.setGlyphName("PENCIL");
        update.setFill(Color.WHITE);
        update.setSize("13");

        FontAwesomeIconView delete = new FontAwesomeIconView();
        delete.setGlyphName("TRASH");
        delete.setFill(Color.WHITE);
        delete.setSize("13");
        //Creer Les buttons
        JFXButton Btn_modifier;
        JFXButton Btn_Supprimer;
        Btn_modifier = new JFXButton("");
        Btn_Supprimer = new JFXButton("");
        Tooltip label_update = new Tooltip("Modifier");
        Tooltip label_Delete = new Tooltip("Supprimer");

        Tooltip.install(Btn_modifier, label_update);
        Tooltip.install(Btn_Supprimer, label_Delete);

        Btn_Supprimer.setOnAction((e) -> {

            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("Avertissement");
            alert.setHeaderText("Suppression :   ");
            alert.setContentText("Voulez-vous vraiment supprimer ce catégorie ?");
            alert.showAndWait();
            // Deletion happens only if the pressed button reads "OK"; cancelling or closing the
            // dialog does nothing.
            if (alert.getResult().getText().equals("OK")) {
                try {
                    // Card.getId() holds etat.getId(), which is set below before the card is
                    // returned, so the request targets this category.
                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteCategorieClient(Card.getId()));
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

        Btn_modifier.setStyle("-fx-background-color:orange;-fx-boder-ridus:12;");
        Btn_modifier.setOnAction((e) -> {
            try {
                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/CategorieClient/ListeCategorieClient.fxml"));
                Parent root = fxmlLoader.load();
                ListeCategorieClientController controller = fxmlLoader.getController();
                // The controller comes from a freshly loaded FXML whose root is not attached to a
                // scene here.
                controller.Modifier(etat);
            } catch (Exception err) {
                System.out.println("err trype charge " + err);
            }

        });
        Btn_Supprimer.setStyle("-fx-background-color:red;-fx-boder-ridus:12;");
        Btn_Supprimer.setGraphic(delete);
        Btn_modifier.setGraphic(update);

        HBox action = new HBox();
        action.setSpacing(5);
        action.getChildren().addAll(Btn_modifier, Btn_Supprimer);
        Card.setGraphic(action);
        Card.setId(etat.getId());
        System.out.println("id card option " + etat.getId());
        // Sets a preferred size of 300 wide by 50 high; no content is ever set on this pane, so
        // expanding it reveals nothing.
        Card.setPrefSize(300, 50);
        // A stylesheet missing from the classpath makes getResource return null and toString
        // throw, so no card would be returned.
        Card.getStylesheets().add(getClass().getResource("/torlabex/Categories/StyleTitledPane.css").toString());
        Card.setExpanded(false);
        return Card;
    }

}
