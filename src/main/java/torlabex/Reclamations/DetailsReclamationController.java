/*
 * Drives the form for creating or editing a complaint. The caller loads the FXML, then calls
 * initWindow for a new entry or initForUpdate to prefill an existing one. initialize fills the
 * state combo box in French or Arabic and registers a listener that turns the chosen label into
 * the status code kept in traite. The client comes from a separate selection window.
 * ValiderReclamation checks the fields, copies them into the complaint, posts it as JSON to the
 * update or create route, then closes the window.
 */
package torlabex.Reclamations;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import torlabex.Clients.DetailsClientsController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleClient;
import torlabex.Models.Reclamations;
import torlabex.Routage.ExternalRoute;
import torlabex.Ventes.formulaires.ListClientController;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

public class DetailsReclamationController implements Initializable {
    
    
    ///////////////////////////////////////////////////////////////////////////////////**ui_components**////////////////////////////////////////////////////////////////////////
    @FXML
    private TextField titre;
    @FXML
    private Label fx_client;
    @FXML
    private Label label_client_fx;
    @FXML
    private JFXButton btn_addclient;
    @FXML
    private JFXComboBox<String> etat;
    @FXML
    private TextArea rapport;
    @FXML
    private Button btn_add;
    
     /**
      * Status code sent with the complaint: 0 waiting, 1 in progress, 2 processed, as set by the
      * combo box listener; it stays 0 if no state is ever picked.
      */
     private int traite=0;
         /**
          * Client attached to the complaint; null until one is selected or loaded by
          * initForUpdate, and validation refuses to save while it is null.
          */
         private ModeleClient client = null;
    ///////////////////////////////////////////////////////////////////////////////**objets**////////////////////////////////////////////////////////////////////////
    private Reclamations reclamation = null;
    /**
     * True once initForUpdate has run; it makes ValiderReclamation reuse the loaded complaint and
     * post to its update route instead of creating a new one.
     */
    boolean isUpdated = false;
    ///////////////////////////////////////////////////////////////////////////////**centrale_components**////////////////////////////////////////////////////////////////////////
    private WindowsComponent currentWindow;
    @FXML
    private Label fx_titre;

    ///////////////////////////////////////////////////////////////////////////////**utils**////////////////////////////////////////////////////////////////////////
    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
    }

    /**
     * Prefills the form from an existing complaint and must run after initialize, since setting
     * the combo value fires the listener registered there, which is how traite takes the stored
     * code; e.g. a stored code of 1 selects "En cours de traitement" and the listener sets traite
     * back to 1.
     */
    public void initForUpdate(WindowsComponent currentWindow, Reclamations reclamation) {
        this.currentWindow = currentWindow;

        this.reclamation = reclamation;
        // A code outside 0 to 2 leaves the combo value unchanged, so traite keeps its previous
        // value.
        if (reclamation.getTraite() == 2) {
            etat.setValue("Traitée");
        } else if (reclamation.getTraite() == 1) {

            etat.setValue("En cours de traitement");
        } else if (reclamation.getTraite() == 0) {
            etat.setValue("En attente de traitement");
        }

         

        isUpdated = true;
        titre.setText(reclamation.getDesignation());
          rapport.setText(reclamation.getRapport());
        client = reclamation.getClient();
        
        // The complaint must carry a client here; its name is shown in the selection label.
        label_client_fx.setText(client.getNom());
    }


    /**
     * Opens the client creation form in its own window; it does not set the client of this
     * complaint, which still has to be picked through selectClient.
     */
    @FXML
    void addClient(ActionEvent event) throws Exception {
        
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Clients/DetailsClient.fxml"));
        Parent root = fxmlLoader.load();

        DetailsClientsController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Ajouter client", false);
    }

    /**
     * Opens the client list window, then reads the chosen client from its controller as soon as
     * OpenWithParametrs returns and shows that client's name.
     */
    @FXML
    void selectClient(ActionEvent event) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/formulaires/ListClient.fxml"));
        Parent root = fxmlLoader.load();
        ListClientController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "lect client", false);
        this.client = controller.selectClient();
        label_client_fx.setText(client.getNom());
    }

    /**
     * Runs when the FXML is loaded. The user's language decides both the fixed labels and which
     * set of state strings the combo box offers; any language other than "arb" gets the French
     * set.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
          if(FXMLLoginController.user.getLangage().equals("arb"))
           this.VersionArb();
          if(FXMLLoginController.user.getLangage().equals("arb")){
              etat.getItems().addAll("في إنتظار المعالجة","معالجة","قيد معالجة");

          } 
          else{
            etat.getItems().addAll("Traitée","En attente de traitement","En cours de traitement");

          }
       
      
        this.Changer();
    }
    
      /**
       * Maps each French label and its Arabic counterpart to the same code, so the saved status
       * does not depend on the interface language.
       */
      private void Changer(){
         // Met à jour le code de traitement (0, 1, 2) selon l'état choisi
    
    etat.valueProperty().addListener(new ChangeListener<String>() {
            @Override public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
                if(etat.getValue().equals("Traitée")|| etat.getValue().equals("معالجة"))
                    traite=2;
                else
                    if(etat.getValue().equals("En attente de traitement") || etat.getValue().equals("في إنتظار المعالجة"))
                        traite=0;
                    else
                        if(etat.getValue().equals("En cours de traitement")  || etat.getValue().equals("قيد معالجة"))
                    traite=1;
                        
                        
                      
                
            }    
    });
}
    
    
    
    
    

   
    
    
  
   
    
    
    
    
    
    
    
    
    
    

    /**
     * Validation runs in order and stops at the first failure with an error alert. The combined
     * message appears only when title, client and report are all empty; otherwise the single
     * checks below name the first missing field. Alert texts are set only for "fr" and "arb", so
     * another language shows the alert's default texts.
     */
    @FXML
    private void ValiderReclamation() throws Exception {
        if (titre.getText().isEmpty()&& client==null && rapport.getText().isEmpty()) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Vous devez remplir tous les champs");
            }
           
             if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("يجي عليك تعيين جميع  الحقول لإضافة شكوى!");
            }
            alert.showAndWait();
            return;
            
        }
        
         if (titre.getText().isEmpty()) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Titre est obligatoire");
            }
             if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("موضوع الشكوى إلزامي!");
            }
            alert.showAndWait();
            return;
            
        }
        
         if (client==null) {
           Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Client est obligatoire");
            }

              if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("العميل  إلزامي!");
            }
            
            alert.showAndWait();
            return;
            
        }
         if (rapport.getText().isEmpty()) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Rapport est obligatoire");
            }
             if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("تقرير الشكوى إلزامي!");
            }
            alert.showAndWait();
            return;
            
        }
         
           

        // Reached only when all three fields are filled, so this test always holds here.
        if (!titre.getText().isEmpty() &&  client!= null && !rapport.getText().isEmpty()) { 
          
            
            // In update mode the loaded complaint is changed in place, which keeps its id for the
            // update route.
            if(!isUpdated) reclamation = new Reclamations();
       
          
            reclamation.setDesignation(titre.getText());
            reclamation.setRapport(rapport.getText());
            reclamation.setClient(client);
          
            reclamation.setTraite(traite);
          
             // Both routes are sent with httpPost; only the URL differs, and the update URL
             // carries the complaint id.
             if(isUpdated) NetworkApi.httpPost(Reclamations.toJson(reclamation), ExternalRoute.getRouteUpdateReclamation(reclamation.getId())); 
                    else
                     NetworkApi.httpPost(Reclamations.toJson(reclamation), ExternalRoute.getRoutePostReclamation());
                      
            // The window closes only after the post call returns; an exception from it propagates
            // out of this method and leaves the form open.
            currentWindow.Close();
        }
          
          
    }
    
     
    /**
     * Replaces the button, title, prompt and client label texts with Arabic ones; it is called
     * from initialize before the combo items are filled.
     */
    private  void VersionArb(){
        btn_add.setText("تأكيد");
        fx_titre.setText("تفاصيل الشكوى");
        btn_addclient.setText("إختيار الزبون");
        rapport.setPromptText("تقرير");
       
        etat.setPromptText("معالجة /غير معالجة");
       fx_client.setText("الزبون :");
        
        
   
    }

    
}
