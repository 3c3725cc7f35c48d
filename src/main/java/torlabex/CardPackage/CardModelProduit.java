/*
 * Builds product-model cards as VBoxes that stack an image, the designation, a second label and a
 * row of action icons. Clicking the image opens the stock view for the card's id. The plus menu
 * opens either the simple-item form or the advanced-item form in a new WindowsComponent and passes
 * that id along. A second builder makes a card of the same shape and size, with its icons, labels
 * and background all transparent, so it takes up space while showing only its image. Card is a
 * field that each builder call replaces, and the handlers read it when they fire.
 */
package torlabex.CardPackage;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.ArticlesExemplaireAvancerPackage.DetailArticleAvanceeController;
import torlabex.ArticlesExemplaireSimplesPackage.DetailsExemplaireController;
import torlabex.ArticlesModelPackage.ListeProduitsController;
import torlabex.FXMLInitialController;
import torlabex.Models.ModeleArticleModel;
import torlabex.components.WindowsComponent;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class CardModelProduit {


    /**
     * Applied to the card at the end of CreateCardModelProduit, replacing the style set earlier in
     * that method. It gives a white rounded background, a 450 by 40 preferred size and the hand
     * cursor.
     */
    String STYLE_VBOX_MODELE_ARTICLE="-fx-alignment:CENTER; -fx-background-color: white; -fx-background-radius: 5 5 5 5;-fx-border-radius: 5 5 5 5;-fx-pref-height:40;-fx-pref-width :450;-fx-cursor:hand;";
    String STYLE_LABEL_DC="-fx-alignment:CENTER-LEFT;-fx-text-fill:#000000;-fx-font:bold 15px Arial;";
    String STYLE_LABEL_R="-fx-alignment:CENTER;-fx-text-fill:black;-fx-font:bold 15px Arial;";
    String STYLE_CATEGORIE="-fx-alignment:CENTER;-fx-text-fill:#bdbdbd;-fx-font:bold 15px Arial;";

    /**
     * Replaced by each builder call. The image and menu handlers read its id when they fire, so
     * they use the pane most recently built by this instance.
     */
    private VBox Card;

    private WindowsComponent currentWindow;

    public VBox CreateCardModelProduit(ModeleArticleModel ModeleProduit,double width_VBoxListeModele)
    {
        Card=new VBox();
        // The width passed in is divided by 600 to give the preferred width, so a value of 1200
        // yields 2.0.
        double percentWidth=width_VBoxListeModele/600;
        Card.setPadding(new Insets(10, 10, 10, 10));
        Card.setFillWidth(true);
        Card.setPrefWidth(percentWidth);
        // The card id is the product id. Every handler below reads it back from Card rather than
        // capturing the model.
        Card.setId(ModeleProduit.getIdProduits());
        Card.setOnMouseClicked((event)->{
            System.out.println("id vbox "+Card.getId());
        });
        Card.setStyle("-fx-alignement:CENTER;");
        ImageView ImageDeModeleProduit=new ImageView(ModeleProduit.getImage());
        ImageDeModeleProduit.setStyle("-fx-alignement:CENTER");
        ImageDeModeleProduit.setFitHeight(190);
        ImageDeModeleProduit.setFitWidth(150);
        ImageDeModeleProduit.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                try {
                   // Passes the card id to the main controller's stock view. Any exception thrown
                   // there is caught and discarded, so a failure shows nothing.
                   FXMLInitialController.displayStockExemplaire(Card.getId());
                }
                catch (Exception ex) {
                }


            }
        });

        HBox Hbox_designation_modelProduit= new HBox();
        HBox Hbox_categorie=new HBox();
        HBox Hbox_icons=new HBox();
        Hbox_designation_modelProduit.setStyle("-fx-alignement:CENTER;");
        Hbox_categorie.setStyle("-fx-alignement:CENTER;");
        Hbox_icons.setSpacing(25);

        FontAwesomeIconView add=new FontAwesomeIconView();
        add.setGlyphName("PLUS");
        add.setFill(Color.DARKGREEN);
        add.setSize("20");

        MenuItem i1= new MenuItem("Ajouter article simple");
        MenuItem i2= new MenuItem("Ajouter article avancée");
        // The MenuButton has a transparent background, so only the green plus glyph shows. Its two
        // items choose which kind of article to add.
        MenuButton add_btn=new MenuButton();
        add_btn.setStyle("-fx-background-color:transparent;");
        add_btn.setGraphic(add);
        add_btn.getItems().add(i1);
        add_btn.getItems().add(i2);

        i1.setOnAction(e->{
            try {
                // Each choice opens its own new window. The controller is given that window and
                // the card id before OpenWithParametrs shows the loaded root under the given
                // title.
                WindowsComponent windowsTMP=new WindowsComponent();
                FXMLLoader fxmlLoader=new FXMLLoader(getClass().getResource("/torlabex/ArticlesExemplaireSimplesPackage/DetailsExemplaire.fxml"));
                Parent root=fxmlLoader.load();
                DetailsExemplaireController controller=fxmlLoader.getController();
                controller.initWindow(windowsTMP,Card.getId());
                windowsTMP.OpenWithParametrs(root,"Ajouter exemplaire",true);
            } catch (IOException ex) {
                // If the FXML cannot be loaded, the stack trace is printed and no window opens.
                ex.printStackTrace();
            }
        });

        i2.setOnAction(e->{
            WindowsComponent windowsTMP=new WindowsComponent();
            FXMLLoader fxmlLoader=new FXMLLoader(getClass().getResource("/torlabex/ArticlesExemplaireAvancerPackage/DetailArticleAvancee.fxml"));
            // Here load sits inside the try, so an IOException is logged at SEVERE. The product id
            // is passed before initWindow, and the value returned by OpenWithParametrs is then
            // maximized.
            try {
                Parent root=fxmlLoader.load();
                DetailArticleAvanceeController controller=fxmlLoader.getController();
                controller.AffecteIdProdui(Card.getId());
                controller.initWindow(windowsTMP);
                windowsTMP.OpenWithParametrs(root,"Ajouter article avancée",true).setMaximized(true);
            } catch (IOException ex) {
                Logger.getLogger(CardModelProduit.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        FontAwesomeIconView modf=new FontAwesomeIconView();
        modf.setGlyphName("PENCIL");
        modf.setFill(Color.BLUE);
        modf.setSize("20");

        FontAwesomeIconView supp=new FontAwesomeIconView(); // suppremer
        supp.setGlyphName("TRASH");
        supp.setFill(Color.RED);
        supp.setSize("20");

        supp.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

            }
        });

        modf.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                ListeProduitsController staticListeProduitsController=  new ListeProduitsController();
            }
        });

        Hbox_icons.setStyle("-fx-alignment:top-right;");
        Hbox_icons.getChildren().addAll(add_btn,modf,supp);
        Hbox_icons.setAlignment(Pos.CENTER_RIGHT);
        Label DesignationModeleProduit=new Label(ModeleProduit.getDesignation());
        DesignationModeleProduit.setStyle(STYLE_LABEL_R);
        Hbox_designation_modelProduit.getChildren().addAll(DesignationModeleProduit);

        Hbox_designation_modelProduit.setAlignment(Pos.CENTER);
        Hbox_designation_modelProduit.setPadding(new Insets(30,0,5,0));

        // The second label shows the brand designation taken through getMarque(), in light grey. A
        // null brand would make this call throw a NullPointerException.
        Label CategorieModeleProduit=new Label(ModeleProduit.getMarque().getDesignation());
        CategorieModeleProduit.setStyle(STYLE_CATEGORIE);
        Hbox_categorie.getChildren().addAll(CategorieModeleProduit);
        Hbox_categorie.setAlignment(Pos.CENTER);
        Hbox_categorie.setPadding(new Insets(0, 0, 10, 0));

        Card.setStyle(STYLE_VBOX_MODELE_ARTICLE);

        // The order of the children sets the vertical layout: image, designation, second label,
        // then the icon row.
        Card.getChildren().addAll(ImageDeModeleProduit,Hbox_designation_modelProduit,Hbox_categorie,Hbox_icons);
        return Card;

    }


//*********************Création Cart Model Produit vide****************************************************
    public VBox CreateCardModelProduitVide(ModeleArticleModel p,double width)
    {
        // Builds a placeholder with the same padding, width rule (width/600) and image size as a
        // real card. It differs in its 20-pixel spacing, its lack of click handlers, and its
        // transparent glyphs, text and background.
        Card=new VBox();
        Card.setPadding(new Insets(10, 10, 10, 10));
        Card.setSpacing(20);
        Card.setFillWidth(true);
        double percentWidth=width/600;
        Card.setPrefWidth(percentWidth);
        Card.setId(p.getIdProduits());
        Card.setStyle("-fx-alignement:CENTER;");
        System.out.println("dist "+p.getImage());
        ImageView ImageDeModeleProduit=new ImageView(p.getImage());
        ImageDeModeleProduit.setStyle("-fx-alignement:CENTER");
        ImageDeModeleProduit.setFitHeight(190);
        ImageDeModeleProduit.setFitWidth(150);


        HBox Hbox_designation_modelProduit= new HBox();
        HBox Hbox_categorie=new HBox();
        HBox Hbox_icons=new HBox();
        Hbox_designation_modelProduit.setStyle("-fx-alignement:CENTER;");
        Hbox_categorie.setStyle("-fx-alignement:CENTER;");
        Hbox_icons.setSpacing(25);

        FontAwesomeIconView add=new FontAwesomeIconView();
        add.setGlyphName("PLUS");
        add.setFill(Color.TRANSPARENT);
        add.setSize("20");

        FontAwesomeIconView modf=new FontAwesomeIconView();
        modf.setGlyphName("PENCIL");
        modf.setFill(Color.TRANSPARENT);
        modf.setSize("20");

        FontAwesomeIconView supp=new FontAwesomeIconView(); // suppremer
        supp.setGlyphName("TRASH");
        supp.setFill(Color.TRANSPARENT);
        supp.setSize("20");


        Hbox_icons.setStyle("-fx-alignment:top-right;");
        // Only the pencil and trash glyphs go into this row. Both are transparent, so the row
        // keeps its height without showing any icons.
        Hbox_icons.getChildren().addAll(modf,supp);



        Label DesignationModeleProduit=new Label(p.getDesignation());
        DesignationModeleProduit.setStyle("-fx-alignment:CENTER-LEFT;-fx-text-fill:transparent;-fx-font:bold 15px Arial;");
        Hbox_designation_modelProduit.getChildren().addAll(DesignationModeleProduit);



        // Here the second label uses getDesignationCategorie rather than the brand. Its text is
        // transparent, so the content only affects the card's size.
        Label CategorieModeleProduit=new Label(p.getDesignationCategorie());
        CategorieModeleProduit.setStyle("-fx-alignment:CENTER-LEFT;-fx-text-fill:transparent;-fx-font:bold 15px Arial;");
        Hbox_categorie.getChildren().addAll(CategorieModeleProduit);
        // Uses the same dimensions and cursor as STYLE_VBOX_MODELE_ARTICLE, but with a transparent
        // background.
        Card.setStyle("-fx-alignment:CENTER; -fx-background-color: transparent; -fx-background-radius: 5 5 5 5;-fx-border-radius: 5 5 5 5;-fx-pref-height:40;-fx-pref-width :450;-fx-cursor:hand;");
        Card.getChildren().addAll(ImageDeModeleProduit,Hbox_designation_modelProduit,Hbox_categorie,Hbox_icons);
        return Card;
    }

    public void initWindow(WindowsComponent currentWindow){
        this.currentWindow = currentWindow;
    }

}
