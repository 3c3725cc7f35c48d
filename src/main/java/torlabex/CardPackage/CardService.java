/*
 * Builds a clickable JavaFX card for one service type (TypeServiceModele): a 100×100 image on the
 * left, then designation, reference and amount labels above a row of four icon buttons. The first
 * button loads the ListeService view and hands the type to its controller's Modifier. The second
 * asks for confirmation and posts a delete request for the card's id. The last two open separate
 * windows that list prospections or prestations for that type, through ListeProspection and
 * ListePrestation. Each CardService instance keeps the card it built last in the Card field, and
 * the delete handler reads that field when clicked.
 */
package torlabex.CardPackage;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Models.TypeServiceModele;
import torlabex.Prospection.ProspectionsParTypeServiceController;
import torlabex.Routage.ExternalRoute;
import torlabex.Service.ListeServiceController;
import torlabex.Service.PrestationsParTypeServiceController;
import torlabex.components.WindowsComponent;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class CardService {

    /**
     * Style for the card's outer HBox, applied at the end of CreateCategorieCard: a white rounded
     * background, a preferred 450×40 size and a hand cursor.
     */
    String STYLE_VBOX_MODELE_ARTICLE = "-fx-background-color: white; "
            + "-fx-background-radius: 5 5 5 5;"
            + "-fx-border-radius: 5 5 5 5;"
            + "-fx-pref-height:40;"
            + "-fx-pref-width :450;"
            + "-fx-cursor:hand;";
    String STYLE_LABEL_DC = "-fx-alignment:CENTER-LEFT;-fx-text-fill:#000000;-fx-font:bold 15px Arial;";
    String STYLE_LABEL_R = "-fx-alignment:CENTER;-fx-text-fill:black;-fx-font:bold 18px Arial;";
    String STYLE_CATEGORIE = "-fx-alignment:CENTER;-fx-text-fill:#bdbdbd;-fx-font:bold 15px Arial;";
    /**
     * Reassigned on every CreateCategorieCard call. The delete handler reads this field's id when
     * clicked rather than capturing it, so it uses whichever card this instance built last.
     */
    private HBox Card ;
    
    /**
     * Builds and returns a new card for the given type. The card's node id is set to the type's
     * id, which the delete action sends to the delete route. categorie must be non-null, since its
     * getters are called directly.
     */
    public HBox CreateCategorieCard(TypeServiceModele categorie){
        Card = new HBox();
        Card.setPadding(new Insets(10,10,10,10));
        Card.setId(categorie.getId());
        
        VBox VImage = new VBox();
        //Affichage des articles avec leur images
        ImageView ImageDeModeleProduit = new ImageView(
            categorie.getPhoto()
        );
        ImageDeModeleProduit.setStyle("-fx-alignement:CENTER");
        ImageDeModeleProduit.setFitHeight(100);
        ImageDeModeleProduit.setFitWidth(100);
        VImage.getChildren().add(ImageDeModeleProduit);
        
        Label designation = new Label(categorie.getDesignation());
        designation.setWrapText(true);
        // A null reference becomes an empty label, so the text column still holds three labels
        // before the button row.
        Label ref =new Label(categorie.getReference() != null ? categorie.getReference() : "");
        ref.setWrapText(true);
        designation.setStyle(STYLE_LABEL_DC);
        // The amount is shown by string concatenation with a " DA" suffix; for example, 1500
        // becomes "1500 DA".
        Label prix = new Label(categorie.getMontant()+" DA");
        prix.setWrapText(true);
        prix.setStyle(STYLE_LABEL_DC);
        VBox Vlabel = new VBox();
        Vlabel.getChildren().addAll(designation,ref,prix);
        Card.getChildren().addAll(VImage,Vlabel);
        Card.setSpacing(50);
        FontAwesomeIconView update = new FontAwesomeIconView();
        update.setGlyphName("PENCIL");
        update.setFill(Color.WHITE);
        update.setSize("13");
        FontAwesomeIconView delete = new FontAwesomeIconView();
        delete.setGlyphName("TRASH");
        delete.setFill(Color.WHITE);
        delete.setSize("13");
        JFXButton Btn_Ajouter = new JFXButton("");
        JFXButton Btn_Modifier = new JFXButton("");
        JFXButton Btn_Prospection = new JFXButton("");
        JFXButton Btn_Prestation = new JFXButton("");
        Btn_Ajouter.setStyle("-fx-background-color:orange;-fx-boder-ridus:12;");
        Btn_Prospection.setStyle("-fx-background-color:#ff3d00;-fx-boder-ridus:12;");
        Btn_Prestation.setStyle("-fx-background-color:#008080;-fx-boder-ridus:12;");
       Tooltip label_update = new Tooltip("Modifier");
        Tooltip label_Delete = new Tooltip("Supprimer");
        Tooltip label_Prospection = new Tooltip("Liste prospections");
        Tooltip label_Prestation = new Tooltip("Liste préstations");
        Tooltip.install(Btn_Ajouter, label_update);
        Tooltip.install(Btn_Modifier, label_Delete);
        Tooltip.install(Btn_Prospection, label_Prospection);
        Tooltip.install(Btn_Prestation, label_Prestation);

        // Edit action: loads the ListeService FXML and passes the type to its controller's
        // Modifier. The loaded root is not placed in any window here, and any exception is
        // swallowed.
        Btn_Ajouter.setOnAction((e)->{

            try{
                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/ListeService.fxml"));
                Parent root = fxmlLoader.load();
                ListeServiceController controller = fxmlLoader.getController();
                controller.Modifier(categorie);
            }
            
            catch(Exception err){}
            
        });      

        Btn_Prospection.setOnAction((e)->{
            try{
                ListeProspection(categorie);
            }
            
            catch(Exception err){}
            
        });

        Btn_Prestation.setOnAction((e)->{
            try{
                ListePrestation(categorie);
            }
            
            catch(Exception err){}
            
        });

        Btn_Modifier.setStyle("-fx-background-color:red;-fx-boder-ridus:12;");
        // Delete action: only after an OK answer does it call the delete route with the card id,
        // then it shows the server's response text in an information dialog. Failures are printed
        // to standard output.
        Btn_Modifier.setOnAction((e)->{

            //Afficher une alert pour confirmer la suppression
            Alert alert = new Alert(AlertType.CONFIRMATION);
            alert.setTitle("Avertissement");
            alert.setHeaderText("Suppression :   ");
            alert.setContentText("Voulez-vous vraiment supprimer ce type de service ?");
            alert.showAndWait();
            // Compares the text of the chosen button with "OK"; any other button text skips the
            // request.
            if ((alert.getResult().getText()).equals("OK")) {
                try{
                           
                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteTypeService(Card.getId()));
                    
                    Alert Message = new Alert(AlertType.INFORMATION);
                    Message.setTitle("Information");
                    Message.setHeaderText("Suppression :   ");
                    Message.setContentText(result);
                    Message.showAndWait();
                    
                }
                catch(Exception ex){
                    System.out.println("err supp "+ex);
                } 
                    
            } 
            
        });      
        Btn_Modifier.setGraphic(delete);
        Btn_Ajouter.setGraphic(update);
        // The button row is appended to Vlabel last, so it sits below designation, reference and
        // amount.
        HBox action = new HBox();
        
        FontAwesomeIconView prosIncon = new FontAwesomeIconView();
        prosIncon.setGlyphName("INBOX");
        prosIncon.setFill(Color.WHITE);
        prosIncon.setSize("13");
        Btn_Prospection.setGraphic(prosIncon);
        
        FontAwesomeIconView prosPres = new FontAwesomeIconView();
        prosPres.setGlyphName("INBOX");
        prosPres.setFill(Color.WHITE);
        prosPres.setSize("13");
        Btn_Prestation.setGraphic(prosPres);
        action.setSpacing(5);
        action.getChildren().addAll(Btn_Ajouter,Btn_Modifier,Btn_Prospection,Btn_Prestation);
        Vlabel.setSpacing(10);
        Vlabel.getChildren().add(action); 
        Vlabel.setAlignment(Pos.CENTER_LEFT); 
        Vlabel.setFillWidth(true);
        Card.setStyle(STYLE_VBOX_MODELE_ARTICLE);

        
        return Card;
    } 
    
    @FXML
    private void ListeProspection(TypeServiceModele type)throws IOException,Exception   {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Prospection/ProspectionsParTypeService.fxml"));
        Parent root = fxmlLoader.load();
        ProspectionsParTypeServiceController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP,type);
        windowsTMP.OpenWithParametrs(root,"Liste prospection",true);

    }

    @FXML
    private void ListePrestation(TypeServiceModele type)throws IOException,Exception   {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/PrestationsParTypeService.fxml"));
        Parent root = fxmlLoader.load();
        PrestationsParTypeServiceController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP,type);
        windowsTMP.OpenWithParametrs(root,"Liste \u062d\u0642\u00e9\u0633\u0641\u0636\u0641\u0647\u062e\u0649",true);

    }
}
