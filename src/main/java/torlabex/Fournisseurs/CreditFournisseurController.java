/*
 * Opens the supplier payment form: the Versement handler loads AjouterVersement.fxml into a new
 * application-modal window, keeps it in a static field, and blocks until it closes.
 */
package torlabex.Fournisseurs;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class CreditFournisseurController implements Initializable {

    /**
     * Static, so every controller instance shares it; each Versement call replaces it with the new
     * window.
     */
    public static Stage Versemnt;
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }    

    @FXML
    public void Versement(ActionEvent ev) throws IOException{
        
        Parent newRoot = FXMLLoader.load(getClass().getResource("/torlabex/Fournisseurs/AjouterVersement.fxml"));
        Scene newScene = new Scene(newRoot);
        Versemnt = new Stage();
        Versemnt.setTitle("Ajouter un client");
        Versemnt.setScene(newScene);
        Versemnt.setResizable(true);
        Versemnt.setMaximized(false);
        // Must come before showing, since JavaFX rejects modality changes on a visible stage.
        Versemnt.initModality(Modality.APPLICATION_MODAL);
        // Blocks this handler until the user closes the window.
        Versemnt.showAndWait();
        
    }
}
