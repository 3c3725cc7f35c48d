/*
 * Lets the user choose between two print documents and stores 1 or 2 in selectedType, which is
 * read through getSelectedType. initialize applies Arabic labels for "arb" users, and initWindow
 * supplies the window that the print button closes.
 */
package torlabex.Impression;

import com.jfoenix.controls.JFXTabPane;

import torlabex.Login.FXMLLoginController;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

public class TypeImpressionDevisController implements Initializable {

    @FXML
    private Label fx_titre;

	@FXML
    private JFXTabPane TabImpression;

    @FXML
    private RadioButton fact;

    @FXML
    private ToggleGroup menu1;
    @FXML
    private RadioButton Bon;

    
    @FXML
    private Button btn_add;

	/**
	 * Stays 0 until a radio action finds a selection.
	 */
	private int selectedType=0;
	
	WindowsComponent currentWindow;
	@Override
    public void initialize(URL url, ResourceBundle rb) {
		if(FXMLLoginController.user.getLangage().equals("arb"))
        VersionArb();
    }    

	 @FXML
     public void VersionArb()
     {
		fx_titre.setText("حدد نوع المستند الذي تريد طباعته");
		btn_add.setText("الطباعة");
     }
	    /**
	     * Needs initWindow first; otherwise currentWindow is null and closing throws.
	     */
	    @FXML
	    private void Impprimer() {
	    currentWindow.Close();
		}

		public int getSelectedType() {
			return selectedType;
		}
		   
		@FXML
	    void selectTypeCodeBarre() {
		// fact is checked first, so if both were selected the result would be 1; with neither
		// selected, the previous value is kept.
		if (fact.isSelected()) {
			selectedType = 1;
		} else if (Bon.isSelected()) {
			selectedType = 2;
		} 
	    }
		public void initWindow(WindowsComponent currentWindow) {
			this.currentWindow = currentWindow;
		}
}
