/*
 * Builds a collapsed TitledPane for one product option, with the option name as its title and edit
 * and delete buttons in the header. Expanding the pane loads the option view's controller and
 * fills the pane with one row for each sub-option that controller returns. Collapsing it sets the
 * preferred height back to 50. Delete asks for confirmation, then posts a delete for the pane's id
 * and shows the server's reply. Card is a field that each call replaces, and the handlers read it
 * when they fire.
 */
package torlabex.CardPackage;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Models.OptionModel;
import torlabex.Models.SousOptionModel;
import torlabex.OptionProduit.AccueilController;
import torlabex.Routage.ExternalRoute;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

public class CardOption {
    String STYLE_LABEL_DC="-fx-alignment:CENTER-LEFT;-fx-text-fill:#000000;-fx-font:bold 15px Arial;";

    private TitledPane Card=null;


    public TitledPane CreateOptionCard(OptionModel option)
    {
        Card= new TitledPane();
        Card.setText(" "+option.getDesignation());
        Card.setTextAlignment(TextAlignment.CENTER);
        FontAwesomeIconView update=new FontAwesomeIconView();
        update.setGlyphName("PENCIL");
        update.setFill(Color.WHITE);
        update.setSize("13");
        FontAwesomeIconView  delete=new FontAwesomeIconView();
        delete.setGlyphName("TRASH");
        delete.setFill(Color.WHITE);
        delete.setSize("13");

        JFXButton Btn_modifier=new JFXButton("");
        JFXButton Btn_Supprimer=new JFXButton("");
        Tooltip label_update=new Tooltip("Modifier");
        Tooltip label_Delete=new Tooltip("Supprimer");

        Tooltip.install(Btn_modifier,label_update);
        Tooltip.install(Btn_Supprimer,label_Delete);
        Btn_modifier.setStyle("-fx-background-color:orange;-fx-boder-ridus:12;");
        // Loading the FXML creates its controller, which receives the option through Modifier.
        // Exceptions are caught and nothing is printed.
        Btn_modifier.setOnAction(e->{

                try {
                    FXMLLoader fxmlLoader =new FXMLLoader(getClass().getResource("/torlabex/OptionProduit/Accueil.fxml"));
                    Parent root= fxmlLoader.load();
                    AccueilController controller=fxmlLoader.getController();
                    controller.Modifier(option);

                } catch (Exception ex) {

                }

        });
        Btn_Supprimer.setStyle("-fx-background-color:red;-fx-boder-ridus:12;");
        // Runs on every change of the expanded state. This includes the setExpanded(false) call at
        // the end of this method: because a TitledPane starts expanded, that first change takes
        // the else branch.
        Card.expandedProperty().addListener((observable, oldValue, newValue)->{

            if(newValue)
            {
                System.out.println("Le TitledPane est maintenant ouvert");
                // A new VBox is built on each expand and replaces the previous content, so the
                // list shows what AfficherSousCategorie returns at that moment. An empty list
                // leaves an empty pane.
                VBox ListeSousCategorie=new VBox();
                ListeSousCategorie.setSpacing(5);
                try {
                    FXMLLoader fxmlLoader =new FXMLLoader(getClass().getResource("/torlabex/OptionProduit/Accueil.fxml"));
                    Parent root= fxmlLoader.load();
                    AccueilController controller=fxmlLoader.getController();
                    ObservableList<SousOptionModel> Liste=controller.AfficherSousCategorie(option);
                    for(int i=0;i<Liste.size();i++)
                    {
                        SousOptionModel element_SousCategorie=Liste.get(i);
                        HBox sous_categorie=new HBox();
                        Label desig_sous_option=new Label(Liste.get(i).getDesignation());
                        desig_sous_option.setPrefWidth(280);
                        // Each row's id is the sub-option id, in the same way the card itself
                        // carries the option id.
                        sous_categorie.setId(Liste.get(i).getId());
                        desig_sous_option.setStyle(STYLE_LABEL_DC);

                        sous_categorie.getChildren().add(desig_sous_option);

                        ListeSousCategorie.getChildren().add(sous_categorie);

                    }
                    Card.setContent(ListeSousCategorie);


                } catch (Exception ex) {
                    // On failure the content stays as it was before this expand, and the error is
                    // logged at SEVERE.
                    Logger.getLogger(CardCategorie.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
            else
            {
                // Only the preferred height changes on collapse. Content built by an earlier
                // expand is kept.
                Card.setPrefHeight(50);
                System.out.println("Le TitledPane est maintenant fermé");
            }
        });
        Btn_Supprimer.setGraphic(delete);

            Btn_Supprimer.setOnAction(e->{
                Alert alert=new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("Avertissement");
                alert.setHeaderText("Suppression :   ");
                alert.setContentText("Voulez-vous vraiment supprimer cet tyoe de charge ?");
                alert.showAndWait();

                // Any result other than OK skips the request.
                if(alert.getResult().getText().equals("OK"))
                {
                    try {

                        // The id comes from the Card field at click time, and it is set from
                        // option.getId() below. Failures are only printed to the console.
                        String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteOptions(Card.getId()));
                        Alert Message=new Alert(Alert.AlertType.INFORMATION);
                        Message.setTitle("Information");
                        Message.setHeaderText("Suppression :   ");
                        Message.setContentText(result);
                        Message.showAndWait();

                    } catch (Exception ex) {
                        System.out.println("err supp "+ex);
                    }
                }
            });

        Btn_modifier.setGraphic(update);
        HBox action =new HBox();
        action.setSpacing(5);
        action.getChildren().addAll(Btn_modifier,Btn_Supprimer);

        Card.setGraphic(action);
        Card.setId(option.getId());
        System.out.println("id card option "+option.getId());
        Card.setPrefSize(300,50);
        Card.getStylesheets().add(getClass().getResource("/torlabex/Categories/StyleTitledPane.css").toString());

        // Collapses the pane so it first shows only its header. Because the state changes from
        // expanded, this also runs the listener's collapse branch.
        Card.setExpanded(false);
        return Card;
    }


}
