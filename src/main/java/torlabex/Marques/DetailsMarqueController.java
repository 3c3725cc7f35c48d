/*
 * Backs a JavaFX dialog that creates or renames a brand designation. `initialize` sets the labels
 * from the logged-in user's language and adds a listener that colours the label red while the
 * field is empty. `Ajouter` runs from the button or the Enter key. It checks the field, builds a
 * `MarqueModel` and posts it as JSON to the update route if `initForUpdate` ran, or to the create
 * route otherwise, then closes the window. `initWindow` or `initForUpdate` must be called first so
 * `currentWindow` is set.
 */
package torlabex.Marques;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.MarqueModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.CustomAlerts;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

public class DetailsMarqueController implements Initializable {

	public static Stage AjouterStage;
	
	@FXML
	private JFXTextField designation_fx;	

	@FXML
	private Label label_designation;
	
	/**
	 * Selects the update route in `Ajouter`; only `initForUpdate` sets it to true.
	 */
	private boolean isUpdated=false;
	
	/**
	 * Stays empty unless `initForUpdate` supplies an id; it is read only on the update route.
	 */
	String marqueID="";
	
	WindowsComponent currentWindow;


	@FXML
	private Label titre;

	@FXML
	private JFXButton btn_add;
	
	/**
	 * Initializes the controller class.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {

		// The language code must match "fr" or "arb" exactly; any other value keeps the texts
		// loaded from FXML.
		if (FXMLLoginController.user.getLangage().equals("fr"))
			VersionFR();

		if (FXMLLoginController.user.getLangage().equals("arb"))
			VersionArb();
		
		VerfChamps();
				
	}	
	

	public void initWindow(WindowsComponent currentWindow){

        this.currentWindow= currentWindow;
	}
	
	/**
	 * The injected field must exist, so call this after FXML loading; `setText` fires the
	 * listener, which turns the label black for a non-empty designation.
	 */
	public void initForUpdate(MarqueModel data, WindowsComponent windTMP) {
		isUpdated=true;
		this.currentWindow= windTMP;

		this.marqueID= data.getId();
		designation_fx.setText(data.getDesignation());
	}

	
	@FXML
	private void Ajouter() throws Exception {
		
		// Only a zero-length text counts as empty; a single space passes and is posted.
		if (designation_fx.getText().isEmpty()) {
			label_designation.setStyle("-fx-text-fill:red");
			if (FXMLLoginController.user.getLangage().equals("fr")) 
				CustomAlerts.EmptyField("Pour ajouter une marque, vous devez remplir chacun le champ suivant \u00a0: désignation !");
		
			if(FXMLLoginController.user.getLangage().equals("arb")) 
				CustomAlerts.EmptyField("لإضافة علامة تجارية، يجب عليكم ملء الحقل التالي: التعيين!");
				
					
		} else {
			if (designation_fx.getText().isEmpty()) {
				label_designation.setStyle("-fx-text-fill:red");
				if (FXMLLoginController.user.getLangage().equals("fr")) 
					CustomAlerts.EmptyField("La désignation est requis");
				
				if(FXMLLoginController.user.getLangage().equals("arb")) 
					CustomAlerts.EmptyField("التسمية مطلوبة");
					
			}

			// The id argument is left empty because the update id travels in the route instead.
			MarqueModel marqueTMP= new MarqueModel(this.designation_fx.getText(), "");

			if(isUpdated) {
				NetworkApi.httpPost(MarqueModel.toJson(marqueTMP),ExternalRoute.getRouteUpdateMarque(marqueID)); 
							
			}else{
				NetworkApi.httpPost(MarqueModel.toJson(marqueTMP), ExternalRoute.getRoutePostMarque());
				                
			}
								
			// This runs only if `httpPost` returns; an exception propagates and leaves the window
			// open.
			currentWindow.Close();
		}

	}
	
	private void VerfChamps() {
		
		// The style is recomputed on every edit, so clearing the field turns the label red again
		// and typing restores black.
		designation_fx.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (designation_fx.getText().isEmpty()) {
					label_designation.setStyle("-fx-text-fill:red");
				} else {
					label_designation.setStyle("-fx-text-fill:#000000;");
				}

			}
		});
	}
	
	@FXML
	private void KeysEvents(KeyEvent event) throws Exception {
		KeyCode keyCode = event.getCode();
		// L'utilisateur saisir la valeur et appuyer sur entrer
		if (keyCode == KeyCode.ENTER) {
			Ajouter();
		}
	}
	
	@FXML
	public void VersionFR() {
		titre.setText("Ajouter une marque");
		btn_add.setText("Valider");
		designation_fx.setPromptText("Designation");
	}
	
	@FXML
	public void VersionArb() {
		titre.setText("أضف علامة تجارية");
		btn_add.setText("تأكيد");
		designation_fx.setPromptText("الإسم");
	}
	
	

}
