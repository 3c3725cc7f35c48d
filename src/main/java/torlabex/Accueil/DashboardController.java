/*
 * Fills a dashboard with the logged-in user's contract dates and storage use from
 * FXMLLoginController.user, and offers renewal and storage-increase actions. Each action shows a
 * confirmation dialog in Arabic or French and, on OK, opens a route from ExternalRoute in the
 * system browser, choosing the service or stock variant by subscription type.
 */
package torlabex.Accueil;

import torlabex.Login.FXMLLoginController;
import torlabex.Routage.ExternalRoute;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;

public class DashboardController implements Initializable {

    /**
     * Only lblDebut, lblFin and lblStorage receive values in this controller; the product and
     * stock labels keep whatever text the FXML gives them.
     */
    @FXML private Label lblDebut;
    @FXML private Label lblFin;
    @FXML private Label lblStorage;
    @FXML private Label lblTotalProducts;
    @FXML private Label lblLowStock;
    @FXML private Label lblOutOfStock;
    @FXML private Label lblTotalValue;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        lblDebut.setText(FXMLLoginController.user.getDebutContrat());
        lblFin.setText(FXMLLoginController.user.getFinContart());
        // Storage reads as consumed megabytes over available space, for example "120/500", with no
        // unit added.
        lblStorage.setText(FXMLLoginController.user.getStockageConsommeMB() + "/" + FXMLLoginController.user.getStockageDisponible());
    }

    /**
     * Logs the action, then asks for confirmation. Only OK leads on to the browser; the route
     * depends on whether the subscription type is exactly "service".
     */
    @FXML
    void handleRenew(ActionEvent event) {
        System.out.println("Action: Renouveller la licence");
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
                // Any failure while building the URI or opening the browser is printed and
                // swallowed, so the dashboard keeps running.
                desk.browse(new URI("https://vendor.example" + route));
            } catch (Exception ex) {
                System.out.println("err augmenter stockage " + ex);
            }
        }
    }

    @FXML
    void handleIncreaseStorage(ActionEvent event) {
        System.out.println("Action: Augmenter le stockage");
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

        if (alert.getResult().getText().equals("OK")) {
            String route = null;
            try {
                if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {
                    route = ExternalRoute.getRouteAugmenterStockageService(FXMLLoginController.user.getId());
                } else {
                    route = ExternalRoute.getRouteAugmenterStockageStock(FXMLLoginController.user.getId());
                }

                Desktop desk = Desktop.getDesktop();
                desk.browse(new URI("https://vendor.example" + route));
            } catch (Exception ex) {
                System.out.println("err augmenter stockage " + ex);
            }
        }
    }
    
    @FXML
    void handleLearnMore(ActionEvent event) {
        System.out.println("Action: En savoir plus sur les outils");
    }
}
