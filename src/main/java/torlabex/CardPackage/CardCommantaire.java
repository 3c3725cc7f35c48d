/*
 * Builds a white, rounded VBox card for one comment. From top to bottom it holds an action row
 * with edit and delete buttons at the right, then the comment title centred, then the wrapped
 * detail text. Edit loads the Commentaire FXML and passes the comment to its controller's Modifier
 * method. Delete asks for confirmation, then passes the comment to that controller's Supprimer
 * method, so the deletion is handed to the controller rather than posted from here. Both handlers
 * capture the Commentaire object itself rather than reading the card's id.
 */
package torlabex.CardPackage;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Models.Commentaire;
import torlabex.Service.CommentaireController;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

public class CardCommantaire {

    /**
     * The card gets a minimum height of 120 and a preferred width of 460. That leaves room for the
     * 400-pixel wrapped detail plus 10 pixels of padding on each side.
     */
    String STYLE_VBOX_MODELE_ARTICLE = "-fx-background-color: white; -fx-background-radius: 10;"
            + "-fx-border-color:#E2E8F0;-fx-border-radius: 10;-fx-min-height:120;-fx-pref-width:460;"
            + "-fx-cursor:hand;";
    String STYLE_LABEL_DC = "-fx-alignment:CENTER-LEFT;-fx-text-fill:#0F172A;-fx-font:bold 17px Arial;";
    String STYLE_DETAIL_DC = "-fx-fill:#334155;-fx-font:15px Arial;";
    /**
     * Reassigned on every call; because the handlers capture the comment directly, reusing one
     * instance for several cards does not change which comment they act on.
     */
    private VBox Card;

    public VBox CreateCommentaireCard(Commentaire commentaire) {

        //Composantes du Card
        Card = new VBox();
        Card.setPadding(new Insets(10, 10, 10, 10));
        // This id identifies the card in the scene graph only; neither button handler reads it.
        Card.setId(commentaire.getId());
        //-------------------------------------Designation;-------------------------
        Label designation = new Label(commentaire.getTitre());
        designation.setAlignment(Pos.CENTER);
        designation.setWrapText(true);
        designation.setStyle(STYLE_LABEL_DC);
        //------------------------------------Detail du commentaire ------------
        Text detail = new Text(commentaire.getDetail());
        // Wrapping at 400 pixels keeps the detail inside the 410-pixel maximum width of its row,
        // set below.
        detail.setWrappingWidth(400);
        detail.setLineSpacing(3);
        detail.setStyle(STYLE_DETAIL_DC);

        Card.setSpacing(12);
        //icones Modifier et Supprimer
       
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
        JFXButton Btn_Modifier;
        // Btn_Ajouter serves as the edit button (pencil) and Btn_Modifier as the delete button
        // (trash), as the graphics assigned below show.
        Btn_Ajouter = new JFXButton("");
        Btn_Modifier = new JFXButton("");

        Btn_Ajouter.setStyle("-fx-background-color:orange;-fx-boder-ridus:12;");
        Btn_Ajouter.setOnAction((e) -> {
            try {
                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/Commentaire.fxml"));
                Parent root = fxmlLoader.load();
                CommentaireController controller = fxmlLoader.getController();
                // The loaded root is never shown, and any exception here is dropped without a
                // message.
                controller.Modifier(commentaire);
            } catch (Exception es) {
            }

        });

        Btn_Modifier.setStyle("-fx-background-color:red;-fx-boder-ridus:12;");
        Btn_Modifier.setOnAction((e) -> {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("Avertissement");
            alert.setHeaderText("Suppression :   ");
            alert.setContentText("Voulez-vous vraiment supprimer ce commentaire ?");
            alert.showAndWait();
            // Only the "OK" button proceeds; the controller then comes from a freshly loaded FXML
            // whose root is not attached to a scene here.
            if (alert.getResult().getText().equals("OK")) {
                try {
                    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/Commentaire.fxml"));
                    Parent root = fxmlLoader.load();
                    CommentaireController controller = fxmlLoader.getController();
                    controller.Supprimer(commentaire);
                } catch (Exception err) {
                    System.out.println("err supp " + err);
                }
            }
        });

        Btn_Modifier.setGraphic(delete);
        Btn_Ajouter.setGraphic(update);

        HBox action = new HBox();
        action.setSpacing(5);
        action.getChildren().addAll(Btn_Ajouter, Btn_Modifier);
        action.setAlignment(Pos.TOP_RIGHT);

        HBox Hdesg = new HBox();
        Hdesg.setAlignment(Pos.CENTER);
        Hdesg.getChildren().add(designation);

        HBox Hdetail = new HBox();
        Hdetail.setAlignment(Pos.CENTER_LEFT);
        // The maximum width of 410 is 10 pixels more than the detail's wrapping width, so the
        // wrapped text fits without being clipped.
        Hdetail.setMaxWidth(410);
        Hdetail.getChildren().add(detail);

        // The order of children sets the layout from top to bottom: buttons, title, detail, 12
        // pixels apart from the spacing set earlier.
        Card.getChildren().addAll(action, Hdesg, Hdetail);
        Card.setStyle(STYLE_VBOX_MODELE_ARTICLE);

        return Card;
    }

}
