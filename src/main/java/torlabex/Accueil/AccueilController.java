/*
 * Builds the home screen for the logged-in user held in FXMLLoginController.user: it picks French
 * or Arabic label text and layout, fills in the contract and storage values, and runs an endless
 * ad slideshow in pubImage. The slideshow is one SequentialTransition whose last step swaps the
 * image while it is invisible. Two button handlers ask for confirmation, pick a route from
 * ExternalRoute by the user's subscription type, and open it in the system browser.
 */
package torlabex.Accueil;

import torlabex.Login.FXMLLoginController;
import torlabex.Routage.ExternalRoute;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.SequentialTransition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

public class AccueilController implements Initializable {

    @FXML
    private ImageView img;
    /**
     * Ad images in display order; the slideshow steps through them by index and wraps back to
     * index 0, so adding an image here is enough to include it in the rotation.
     */
    List<Image> imagesFiles = new ArrayList<Image>();

    @FXML
    private ImageView pubImage;
    private GridPane borderImg;
    private SplitPane split;

    @FXML
    private Pane paneImg;
    @FXML
    private GridPane mygrid;
    @FXML
    private Label date_debut;
    @FXML
    private Label date_fin;
    @FXML
    private Label date_fin1;
    @FXML
    private Label date_fin11;
    @FXML
    private Label date_fin111;
    @FXML
    private Label label_licence;
    @FXML
    private Label label_date_debut;
    @FXML
    private Label label_date_fin;
    @FXML
    private Label label_date_fin1;
    @FXML
    private Label label_date_fin11;
    @FXML
    private Label label_date_fin111;

    @FXML
    private Label label_espace_pub;
    @FXML
    private VBox Vpub;
    @FXML
    private VBox vDate;
    @FXML
    private HBox VdateD;
    @FXML
    private HBox VdateF;
    @FXML
    private HBox VdateF1;

    @FXML
    private HBox VdateF11;
    @FXML
    private HBox VdateF111;

    /**
     * Slideshow cursor: nextndex is the index of the image to show at the next swap; image 0 is
     * shown first, so it starts at 1.
     */
    int lastIndex = 0;
    int nextndex = 1;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The language branch must run before the values are set, because it removes and re-adds
        // each label/value pair in its row; any code other than "fr" or "arb" leaves the FXML text
        // and order untouched.
        if (FXMLLoginController.user.getLangage().equals("fr"))
            VersionFR(); // fill the content of my FX in fr
        if (FXMLLoginController.user.getLangage().equals("arb"))
            VersionArb(); // Fill the content of my FXin arabic
        // FXMLLoginController.user must already be set when this view loads, since every line here
        // dereferences it.
        date_debut.setText(FXMLLoginController.user.getDebutContrat());
        date_fin.setText(FXMLLoginController.user.getFinContart());
        date_fin1.setText(FXMLLoginController.user.getStockageDisponible());
        date_fin11.setText(FXMLLoginController.user.getStockageConsommeGB());
        date_fin111.setText(FXMLLoginController.user.getStockageConsommeMB());

        //Adding images to the imagesFiles collection
        imagesFiles.add(new Image("/torlabex/ImagePackage/pub1.png"));
        imagesFiles.add(new Image("/torlabex/ImagePackage/pub2.png"));
        imagesFiles.add(new Image("/torlabex/ImagePackage/pub3.png"));
        imagesFiles.add(new Image("/torlabex/ImagePackage/pub4.png"));

        // Keeps the ad image's fit box the same size as its pane as the window resizes; intValue
        // truncates, so a width of 350.7 becomes 350.
        paneImg.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                pubImage.setFitWidth(newValue.intValue());
            }
        });
        paneImg.heightProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                pubImage.setFitHeight(newValue.intValue());

            }
        });
        // One cycle is 1000 ms fading in from opacity 0, 2000 ms held at 1, then 1500 ms fading
        // out to 0, which is 4500 ms per image.
        pubImage.setImage(imagesFiles.get(0));
        FadeTransition fadeOut = new FadeTransition(Duration.millis(1000), pubImage);
        fadeOut.setFromValue(0.0);
        fadeOut.setToValue(1.0);
         FadeTransition fadeOut1 = new FadeTransition(Duration.millis(2000), pubImage);
        fadeOut1.setFromValue(1.0);
        fadeOut1.setToValue(1.0);
        
        FadeTransition fadeOut2 = new FadeTransition(Duration.millis(1500), pubImage);
        fadeOut2.setFromValue(1.0);
        fadeOut2.setToValue(0.0);
        // once faded out, switch to the next ad image
        fadeOut2.setOnFinished((e) -> {

            // Traced with four images: swaps show 1, 2 and 3 while nextndex becomes 2, 3 and 4; at
            // 4 the size check fails, so image 0 is shown and nextndex resets to 1, giving 0, 1,
            // 2, 3, 0, ...
            if (nextndex == lastIndex) {
                nextndex = 0;
            }
            // The size guard also keeps get() in range if the list is shorter than the counter.
            if (imagesFiles.size() > nextndex) {

                pubImage.setImage(imagesFiles.get(nextndex));
                nextndex++;
            } else {
                pubImage.setImage(imagesFiles.get(0));
                nextndex = 1;
            }
        });
        SequentialTransition seqTransition = new SequentialTransition();
        seqTransition.getChildren().addAll(fadeOut,fadeOut1, fadeOut2);
        // INDEFINITE repeats the fade-in, hold and fade-out forever; because the swap happens at
        // opacity 0, each new image appears only through the next fade-in.
        seqTransition.setCycleCount(Animation.INDEFINITE);
        seqTransition.play();

    }

    /**
     * Arabic layout: it reverses every row so the value comes first and the label second, then
     * right-aligns the rows, which puts each label on the right for right-to-left reading.
     */
    @FXML
    private void VersionArb() {

        label_licence.setText("نسختك مفعلة حاليا: ");
        label_date_debut.setText("تاريخ بداية التفعيل: ");
        label_date_fin.setText("تاريخ نهاية التفعيل: ");
        label_espace_pub.setText("مساحة الاشهار");
        label_date_fin1.setText("مساحة التخزين المتاحة : ");
        label_date_fin11.setText("مساحة التخزين ب جيجابايت : ");
        label_date_fin111.setText("مساحة التخزين ب ميغابايت : ");

        Vpub.setAlignment(Pos.TOP_RIGHT);
        // Each pair is removed before it is re-added, because JavaFX rejects duplicate children in
        // one list. This also makes the method work whatever order the FXML used.
        VdateD.getChildren().removeAll(label_date_debut, date_debut);
        VdateF.getChildren().removeAll(label_date_fin, date_fin);
        VdateF.getChildren().addAll(date_fin, label_date_fin);
        VdateF1.getChildren().removeAll(label_date_fin1, date_fin1);
        VdateF1.getChildren().addAll(date_fin1, label_date_fin1);
        VdateF11.getChildren().removeAll(label_date_fin11, date_fin11);
        VdateF11.getChildren().addAll(date_fin11, label_date_fin11);
        VdateF111.getChildren().removeAll(label_date_fin111, date_fin111);
        VdateF111.getChildren().addAll(date_fin111, label_date_fin111);
        VdateD.getChildren().addAll(date_debut, label_date_debut);
        VdateD.setAlignment(Pos.TOP_RIGHT);
        VdateF.setAlignment(Pos.TOP_RIGHT);
        vDate.setAlignment(Pos.TOP_RIGHT);
        VdateF1.setAlignment(Pos.TOP_RIGHT);
        VdateF11.setAlignment(Pos.TOP_RIGHT);
        VdateF111.setAlignment(Pos.TOP_RIGHT);

    }

    /**
     * French layout: the same remove-then-add pattern restores label-before-value order in all
     * five rows and left-aligns them.
     */
    @FXML
    private void VersionFR() {

        label_licence.setText("Votre licence est active.");
        label_date_debut.setText("Date debut : ");
        label_date_fin.setText("Date fin : ");
        label_espace_pub.setText("Espace publicitaire :");
        label_date_fin1.setText("Stockage Disponible : ");
        label_date_fin11.setText("Stockage Consomme GB : ");
        label_date_fin111.setText("Stockage Consomme MB : ");

        VdateD.getChildren().removeAll(label_date_debut, date_debut);
        VdateF.getChildren().removeAll(label_date_fin, date_fin);
        VdateF.getChildren().addAll(label_date_fin, date_fin);
        VdateD.getChildren().addAll(label_date_debut, date_debut);
        Vpub.setAlignment(Pos.TOP_LEFT);
        vDate.setAlignment(Pos.TOP_LEFT);
        VdateD.setAlignment(Pos.TOP_LEFT);
        VdateF.setAlignment(Pos.TOP_LEFT);

        VdateF1.getChildren().removeAll(label_date_fin1, date_fin1);
        VdateF1.getChildren().addAll(label_date_fin1, date_fin1);

        VdateF11.getChildren().removeAll(label_date_fin11, date_fin11);
        VdateF11.getChildren().addAll(label_date_fin11, date_fin11);

        VdateF111.getChildren().removeAll(label_date_fin111, date_fin111);
        VdateF111.getChildren().addAll(label_date_fin111, date_fin111);
        VdateF1.setAlignment(Pos.TOP_LEFT);
        VdateF11.setAlignment(Pos.TOP_LEFT);
        VdateF111.setAlignment(Pos.TOP_LEFT);

    }

    /**
     * Confirmation first, then the browser. A user whose language is neither "arb" nor "fr" sees
     * the dialog with its default text.
     */
    @FXML
    private void AugmenterStockage() throws Exception {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            alert.setTitle("زيادة مساحة التخزين");
            alert.setHeaderText("مساحة التخزين:   ");
            alert.setContentText("هل أنت متأكد أنك تريد زيادة مساحة التخزين لديك?");
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            alert.setTitle("Augmenter l'espace de stockage");
            alert.setHeaderText("L'espace de stockage:   ");
            alert.setContentText("Etes-vous sûr de vouloir augmenter votre espace de stockage  ?");
        }
        alert.showAndWait();

        // Only a press on the button whose text is "OK" continues; any other choice returns
        // without opening anything.
        if (alert.getResult().getText().equals("OK")) {
            String route = null;
            try {
                // Only the exact type "service" takes the service route; every other value,
                // including an unknown one, takes the stock route. Both routes are built from the
                // user's id.
                if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {
                    route = ExternalRoute.getRouteAugmenterStockageService(FXMLLoginController.user.getId());
                } else {
                    route = ExternalRoute.getRouteAugmenterStockageStock(FXMLLoginController.user.getId());
                }

                // The route is appended to a fixed base address and opened in the default browser.
                // A malformed URI, a missing desktop or a browse failure is printed and dropped,
                // so the screen stays open.
                Desktop desk = Desktop.getDesktop();
                desk.browse(new URI("https://vendor.example" + route));
            } catch (Exception ex) {
                System.out.println("err augmenter stockage " + ex);
            }

        }
    }

    /**
     * Same confirm, route and browse flow as the storage action, but with the subscription renewal
     * routes.
     */
    @FXML
    private void RenouvellementAbonnement() throws Exception {

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            alert.setTitle("تجديد الإشتراك");
            alert.setHeaderText("تجديد الإشتراك:   ");
            alert.setContentText("هل أنت متأكد أنك تريد تجديد إشتراكك  ?");
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            alert.setTitle("Renouvellement d'abonnement");
            alert.setHeaderText("Renouvellement d'abonnement:   ");
            alert.setContentText("Etes-vous sûr de vouloir renouveler votre abonnement ?");
        }

        alert.showAndWait();

        if (alert.getResult().getText().equals("OK")) {
            String route = null;
            try {
                if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {
                    route = ExternalRoute.getRouteRenouvellementAbonnementService(FXMLLoginController.user.getId());
                } else {
                    route = ExternalRoute.getRouteRenouvellementAbonnementStock(FXMLLoginController.user.getId());
                }

                Desktop desk = Desktop.getDesktop();
                desk.browse(new URI("https://vendor.example" + route));
            } catch (Exception ex) {
                System.out.println("err augmenter stockage " + ex);
            }

        }
    }

}
