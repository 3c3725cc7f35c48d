/*
 * JavaFX controller for an FXML view; the loader calls its initialize hook, which performs no
 * setup.
 */
package torlabex.PaiementEmploye;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class ListePaiementEmployeController implements Initializable {

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }    
    
}
