/*
 * Lets the user pick a document type and paper format to print, and turns the chosen radio button
 * into an integer code that is read through getSelectedType. After FXML loading, initialize
 * switches the labels to Arabic when the logged-in user's language is "arb". initWindow must be
 * called next to supply the hosting window and operation type, and it removes the tabs that do not
 * apply to that operation. Each radio action recomputes the code, and the print button only closes
 * the window.
 */
package torlabex.Impression;

import com.jfoenix.controls.JFXTabPane;

import torlabex.Achats.ListAchatController;
import torlabex.CommandeAchat.ListCommandesAchatsController;
import torlabex.CommandesClients.ListCommandesClientsController;
import torlabex.Login.FXMLLoginController;
import torlabex.Ventes.VentesAuComptoir.ListVenteController;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

public class TypeImpressionController implements Initializable {
	
	/**
	 * Operation name passed to initWindow; it decides which tabs are removed.
	 */
	private String typeOperation;
	 /**
	  * Window hosting this dialog, set by initWindow; Impprimer throws a NullPointerException if
	  * initWindow was never called.
	  */
	 WindowsComponent currentWindow ;
	 @FXML
    private JFXTabPane TabImpression;
	@FXML
    private Label fx_titre;

    @FXML
    private RadioButton FactA5;

    @FXML
    private ToggleGroup menu1;

    @FXML
    private RadioButton FactA4;

    @FXML
    private RadioButton BonCmdA5;

    @FXML
    private RadioButton BonCmdA4;

    @FXML
    private RadioButton BonCmdSmall;

    @FXML
    private RadioButton BonLivraisonA5;

    @FXML
    private RadioButton BonLivraisonA4;

    @FXML
    private RadioButton BonLivraisonSmall;

    @FXML
    private RadioButton BonReceptionA5;

    @FXML
    private RadioButton BonReceptionA4;

    @FXML
    private RadioButton BonVenteA5;

    @FXML
    private RadioButton BonVenteA4;

    @FXML
    private RadioButton BonVenteSmall;

    @FXML
    private RadioButton BonAchatA5;

    @FXML
    private RadioButton BonAchatA4;

    @FXML
    private RadioButton BonAchatSmall;
    @FXML
    private Button btn_add;

	/**
	 * Print code: 0 until a radio action runs with a selection, otherwise a value from 1 to 17 (11
	 * is never assigned).
	 */
	private int selectedType=0;
	private ListCommandesClientsController commande=null;
	private ListVenteController venteComptoire=null;
	private torlabex.Ventes.VentesFacture.ListVenteController venteFacture =null;
	private torlabex.Ventes.VenteParFacilite.ListVenteController venteParFacilite =null;
	private  torlabex.Ventes.VenteParCommande.ListVenteController venteParCommande =null;
	private ListAchatController Achat=null;
	private ListCommandesAchatsController cmdAchat=null;
	
	
	@Override
    public void initialize(URL url, ResourceBundle rb) {
		if(FXMLLoginController.user.getLangage().equals("arb"))
        VersionArb();
    }    

		public void initWindow(WindowsComponent currentWindow, String typeOperation) {
			this.currentWindow = currentWindow;
			this.typeOperation=typeOperation;
			
			// Reads tab 0 for console output, so the pane must hold at least one tab before any
			// removal.
			System.out.println("tab :"+TabImpression.getTabs().get(0).getText());
				  
			// Hide the tabs that do not apply to this operation type
			if (typeOperation.equals("achat")) {
				TabImpression.getTabs().remove(2);
				TabImpression.getTabs().remove(3);		
			}
				// After tab 0 is dropped, each remove(1) takes the next original tab, so original
				// tabs 0, 2, 3, 4 and 5 go and original tab 1 stays first. At least six tabs are
				// needed, or an IndexOutOfBoundsException is thrown.
				if (typeOperation.equals("commande achat")) {
					TabImpression.getTabs().remove(0);
					TabImpression.getTabs().remove(1);	
					TabImpression.getTabs().remove(1);	
					TabImpression.getTabs().remove(1);	
					TabImpression.getTabs().remove(1);	
					
				}
				
					// Removes original tabs 0, 3, 4 and 5, keeping originals 1 and 2 at the front.
					if (typeOperation.equals("commande client")) {
						TabImpression.getTabs().remove(0);
						TabImpression.getTabs().remove(2);	
						TabImpression.getTabs().remove(2);	
						TabImpression.getTabs().remove(2);	
						
					}
					
						// The three remove(1) calls drop originals 1 to 3, leaving originals 0, 4
						// and 5 at the front; the last remove(2) then drops original 5, so
						// originals 0 and 4 lead.
						if ((typeOperation.equals("vente par facilite"))||(typeOperation.equals("vente par commande"))) {
							TabImpression.getTabs().remove(1);	
							TabImpression.getTabs().remove(1);	
							TabImpression.getTabs().remove(1);	
							TabImpression.getTabs().remove(2);
							
							
						}		
						// remove(3) drops original tab 3, after which index 4 holds original tab
						// 5, so originals 0, 1, 2 and 4 stay at the front.
						if ((typeOperation.equals("vente facture"))||(typeOperation.equals("vente au comptoire"))) {
							TabImpression.getTabs().remove(3);	
							TabImpression.getTabs().remove(4);
							
							
						}	
		}
	    
	    @FXML
        public void VersionArb()
        {
    		fx_titre.setText("حدد نوع المستند الذي تريد طباعته");
    		btn_add.setText("الطباعة");
        }

		@FXML
		public void selectTypeCodeBarre(ActionEvent event) {

			// The first selected button in this order wins; for example, with only BonVenteA4
			// selected the chain falls through to 13. If none is selected, selectedType keeps its
			// previous value.
			if (FactA5.isSelected()) {
				selectedType = 1;
			} else if (FactA4.isSelected()) {
				selectedType = 2;
			} else if (BonCmdA5.isSelected()) {
				selectedType = 3;
			} else if (BonCmdA4.isSelected()) {
				selectedType = 4;
			} else if (BonCmdSmall.isSelected()) {
				selectedType = 5;
			} else if (BonLivraisonA5.isSelected()) {
				selectedType = 6;
			} else if (BonLivraisonA4.isSelected()) {
				selectedType = 7;
			} else if (BonLivraisonSmall.isSelected()) {
				selectedType = 8;
			} else if (BonReceptionA5.isSelected()) {
				selectedType = 9;
			} else if (BonReceptionA4.isSelected()) {
				selectedType = 10;
			} else if (BonVenteA5.isSelected()) {
				selectedType = 12;
			} else if (BonVenteA4.isSelected()) {
				selectedType = 13;
			} else if (BonVenteSmall.isSelected()) {
				selectedType = 14;
			} else if (BonAchatA5.isSelected()) {
				selectedType = 15;
			} else if (BonAchatA4.isSelected()) {
				selectedType = 16;
			} else if (BonAchatSmall.isSelected()) {
				selectedType = 17;
			}
		}
	    @FXML
	    private void Impprimer() {
	    // Only closes the window; the chosen code stays readable through getSelectedType.
	    currentWindow.Close();
		}

		public int getSelectedType() {
			return selectedType;
		}
		   
}
