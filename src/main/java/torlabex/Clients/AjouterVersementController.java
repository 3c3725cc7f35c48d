/*
 * JavaFX controller that does no setup when the FXML loader creates its view.
 */
package torlabex.Clients;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class AjouterVersementController implements Initializable {

    /**
     * The FXML loader calls this after injecting fields; the body is empty.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

}
