/*
 * JavaFX controller for a form that creates or edits a delivery city from a designation and a
 * delivery tariff. On load it sets labels and prompts from the logged-in user's language and
 * attaches listeners that turn each field's label red while that field is empty. initForUpdate
 * switches the form into edit mode by storing the city id and pre-filling both fields; otherwise
 * the form creates a new city. Submitting with the button or the Enter key checks both fields,
 * posts the city as JSON to either the update or the create route, then closes the window.
 */
package torlabex.VillesLivraison;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.VilleLivraisonModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.CustomAlerts;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

public class DetailsVilleController implements Initializable
{

    public static Stage AjouterStage ;

    // ********************** Infos Ville ***************//
    @FXML
    private JFXTextField designation_fx;
    @FXML
    private Label label_designation;


    @FXML
    private JFXTextField tarif_fx;
    @FXML
    private Label label_tarif;

    /**
     * False means create mode; only initForUpdate sets it to true.
     */
    private boolean isUpdated = false ;
    /**
     * Stays empty in create mode and is read only when building the update route.
     */
    String villeID = "" ;

    /**
     * Must be set through initWindow or initForUpdate before a successful submit, because the
     * submit closes it.
     */
    WindowsComponent currentWindow ;
    @FXML
    private Label titre;

    @FXML
    private JFXButton btn_add;


    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // A language other than "fr" or "arb" leaves the texts defined in the FXML unchanged.
        if(FXMLLoginController.user.getLangage().equals("fr"))
        {
            VersionFR();
        }
        if(FXMLLoginController.user.getLangage().equals("arb"))
        {
            VersionArb();
        }
        // Listeners are attached once here, so label colours follow every later edit, including
        // the pre-fill done by initForUpdate.
        VerfChamps();
    }

    public void initWindow( WindowsComponent currentWindow )
    {
        this.currentWindow = currentWindow ;
    }

    // ******** Methode Pour mise à jour ****************//
    public void initForUpdate( VilleLivraisonModel data , WindowsComponent windTMP)
    {
        // The window passed here replaces any window set earlier through initWindow.
        isUpdated   = true ;
        currentWindow = windTMP ;

        villeID = data.getId() ;
        designation_fx.setText(data.getDesignation());
        tarif_fx.setText(data.getTarifLivraison());

    }


    @FXML
    private void AjouterFournisseur() throws Exception
    {
        // When both fields are empty, one combined alert is shown instead of two separate ones; if
        // only the tariff is empty, only the tariff alert below appears.
        if (designation_fx.getText().isEmpty() && tarif_fx.getText().isEmpty() )
        {
            label_designation.setStyle("-fx-text-fill:red");
            label_tarif.setStyle("-fx-text-fill:red");

            // Error field
            if(FXMLLoginController.user.getLangage().equals("fr"))
            {CustomAlerts.EmptyField("Pour ajouter ville , vous devez remplir chacun des champs suivants\u00a0: Nom, tarif!");}
            if(FXMLLoginController.user.getLangage().equals("arb"))
            {CustomAlerts.EmptyField("لإضافة مدينة، يجب عليك إكمال الحقول التالية: الاسم، السعر!");}
        }//end EmptyAll textField
        else
            {
        //************** verifier les champs obligatoires ******************
        if (designation_fx.getText().isEmpty() ) {
            label_designation.setStyle("-fx-text-fill:red");
            if(FXMLLoginController.user.getLangage().equals("fr"))
            {CustomAlerts.EmptyField("Le nom est requis");}
            if(FXMLLoginController.user.getLangage().equals("arb"))
            {CustomAlerts.EmptyField("مطلوب اسم");}
        }

        if (tarif_fx.getText().isEmpty() ) {
                label_tarif.setStyle("-fx-text-fill:red");
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("Tarif est requis");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("التعريفة مطلوبة");
                }
        }

        // Stops before any network call when either field is empty; isEmpty only checks for zero
        // length, so text made of spaces passes.
        if (designation_fx.getText().isEmpty() || tarif_fx.getText().isEmpty()) {
            return;
        }

                // The tariff goes into the model as raw text, with no numeric check here.
                VilleLivraisonModel villeTMP = new VilleLivraisonModel(
                        designation_fx.getText(), tarif_fx.getText()
                );

                // ****** Mode mise à jour ******//
                if (isUpdated) {
                    // Same POST call as creation; only the route differs, and it is built from the
                    // stored villeID.
                    NetworkApi.httpPost(VilleLivraisonModel.toJson(villeTMP),ExternalRoute.getRouteUpdateVilleLivraison(villeID));
                } else // *** Mode Ajout
                {
                    NetworkApi.httpPost(VilleLivraisonModel.toJson(villeTMP),ExternalRoute.getRoutePostVilleLivraison());
                }
                // Reached only after the POST returns; if httpPost throws, the exception
                // propagates and the window stays open.
                currentWindow.Close(); // Fermer la fenetre actuelle


        }//end check Field
    }

    //********************* Methode de changement de la couleur des libellés des champs **************************
    private void VerfChamps()
    {
        // Each change recolours the label from the current text, so typing a first character
        // resets it to black and clearing the field turns it red again.
        designation_fx.textProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
            {
                if(designation_fx.getText().isEmpty())
                {
                    label_designation.setStyle("-fx-text-fill:red");
                }else
                {
                    label_designation.setStyle("-fx-text-fill:#000000;");
                }
            }
        });

        tarif_fx.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if(tarif_fx.getText().isEmpty())
                {
                    label_tarif.setStyle("-fx-text-fill:red");
                }else
                {
                   label_tarif.setStyle("-fx-text-fill:#000000;");
                }
            }
        });
    }

    //******************** Key = Enter *******************************
    @FXML
    private void KeysEvents(KeyEvent event) throws Exception
    {
        KeyCode keyCode = event.getCode();
        // Enter runs the same validation and submit path as the button, and other keys are
        // ignored.
        if(keyCode == KeyCode.ENTER)
        {
            this.AjouterFournisseur();
        }
    }

    //***************** FR **********************//
    @FXML
    public void VersionFR()
    {
        titre.setText("Ajouter une ville");
        btn_add.setText("Valider");
        designation_fx.setPromptText("Désignation");
        tarif_fx.setPromptText("Tarif de livraison");
        // French is laid out left-aligned, while VersionArb aligns the same fields to the right.
        designation_fx.setAlignment(Pos.TOP_LEFT);
        tarif_fx.setAlignment(Pos.TOP_LEFT);

    }


    //******************* ARB ********************************//
    @FXML
    public void VersionArb()
    {
        titre.setText("إضافة مدينة ");
        btn_add.setText("تأكيد");
        designation_fx.setPromptText("الإسم");
        tarif_fx.setPromptText("سعر التوصيل");
        // Right alignment matches the right-to-left Arabic prompts set just above.
        designation_fx.setAlignment(Pos.TOP_RIGHT);
        tarif_fx.setAlignment(Pos.TOP_RIGHT);
    }

}
