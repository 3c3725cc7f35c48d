/*
 * JavaFX controller holding a pane, a search field and a three-column table injected from FXML;
 * initialize sets no items or cell value factories.
 */
package torlabex.Parametres;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

public class ParametreController implements Initializable {

    @FXML private AnchorPane panel;
    /**
     * The FXML loader injects each field by matching its name to an fx:id, so renaming one,
     * including the capitalised Text_Recherche, leaves it null.
     */
    @FXML private TextField Text_Recherche;
    @FXML private TableView<?> tabPointage;
    @FXML private TableColumn<?, ?> colNoFP;
    @FXML private TableColumn<?, ?> colAbsence;
    @FXML private TableColumn<?, ?> colDate;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
    }    
    
}
