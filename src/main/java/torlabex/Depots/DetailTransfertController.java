/*
 * Drives a dialog that records how much of an ExemplaireModel to transfer, whether from its
 * invoiced or its non-invoiced quantity, and to which depot. initialize relabels the controls,
 * offers the two invoice types and loads the depots from the server into depotCombobox. The caller
 * then passes the window and the item through initWindow, or through initForUpdate to prefill an
 * earlier choice. Valider checks the inputs, writes the destination depot, the invoice flag and
 * the transferred quantity onto that same item object, and closes the window; it sends nothing to
 * the server.
 */
package torlabex.Depots;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Label;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailTransfertController implements Initializable
{
    /**
     * Closed by Valider on success. It is set by initWindow or initForUpdate, one of which must
     * run first.
     */
    WindowsComponent currentWindow ;
    /**
     * Item being transferred. Valider reads its available quantities and writes the result back
     * onto this same object.
     */
    private ExemplaireModel exemplaire = null;
    @FXML
    private Label fx_titre;
    @FXML
    private JFXTextField quantite;
    @FXML
    private JFXComboBox<String> type;
    @FXML
    private JFXButton btn_valider;
    @FXML
    private JFXComboBox<String> depotCombobox;
    /**
     * Full depot models in server order. depotCombobox shows only their designations, in the same
     * order, so a combo index is also an index into this list.
     */
    ObservableList<DepotModel> listDepots = FXCollections.observableArrayList();

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        if(FXMLLoginController.user.getLangage().equals("fr"))
        {
            VersionFR();
        }
        if(FXMLLoginController.user.getLangage().equals("arb"))
        {
            VersionArb();
        }
        // These two strings are the exact values that Valider and initForUpdate compare against.
        type.getItems().addAll(
                "Facture",
                "Non facture"
        );
        // A failure while loading depots is caught so the dialog still opens. setItems is then not
        // reached, and this call adds no depots to depotCombobox.
        try {
           GetListeDepots(); 
        } catch (Exception e) {
        }       
    }  

    public void initWindow(WindowsComponent currentWindow,ExemplaireModel exemplaire) 
    {
        this.currentWindow = currentWindow;
        this.exemplaire = exemplaire;
    } 
    /**
     * Prefills from an earlier transfer. Facture "Oui" maps to "Facture" and "Non" maps to "Non
     * facture"; any other value leaves type unset. The depot is chosen by designation, so it must
     * match one loaded in initialize for the selected index to point into listDepots.
     */
    public void initForUpdate(WindowsComponent currentWindow,ExemplaireModel exemplaire) 
    {
        this.currentWindow = currentWindow;
        this.exemplaire = exemplaire;
        quantite.setText(exemplaire.getQuantiteTransf());
     
       if(exemplaire.getFacture().equals("Oui"))
            type.setValue("Facture");
        if(exemplaire.getFacture().equals("Non"))
            type.setValue("Non facture");
        
        depotCombobox.setValue(exemplaire.getDepotDestinateur().getDesignation());
    } 

    @FXML
    private void Valider()
    {
        System.out.println("quantite.getText().isEmpty() :"+quantite.getText().isEmpty() +" quantite :" +quantite.getText());
        System.out.println("quantite.getText().isEmpty() :"+FXMLLoginController.user.getLangage());
        // Three checks run in this order: quantity, invoice type, depot. The first missing value
        // shows a blocking error alert and returns, leaving the window open. Alert texts are
        // filled only for "fr" and "arb".
        if(quantite.getText().isEmpty())
        { 
            Alert alert = new Alert(AlertType.ERROR);
            if(FXMLLoginController.user.getLangage().equals("fr"))
            {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("La quantité que vous souhaitez transfert doit être définie ");
            }   
            if(FXMLLoginController.user.getLangage().equals("arb"))
            {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("الكمية التي تريد تحويلها ضروري تعيينها!");
            }   
            alert.showAndWait();  
            return;
        }
        
        if (type.getValue() == null)
        {
            Alert alert = new Alert(AlertType.ERROR);
            if(FXMLLoginController.user.getLangage().equals("fr"))
            {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Vous devez préciser où vous souhaitez transférer la quantité de l'achat avec ou sans facture ");
            }
            if(FXMLLoginController.user.getLangage().equals("arb"))
            {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("يجب تحديد من اين تريد تحويل الكمية من عملية الشراء بالفاتورة او من دون فاتورة!");
            }           
            alert.showAndWait();  
            return;
        }
        
        if(depotCombobox.getValue() == null)
        {
            Alert alert = new Alert(AlertType.ERROR);
            if(FXMLLoginController.user.getLangage().equals("fr"))
            {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Vous devez préciser le dépôt vers lequel la quantité est transféré ");
            }
            if(FXMLLoginController.user.getLangage().equals("arb"))
            {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("يجب عليك تحديد المستودع الموجهة اليه الكمية!");
            }           
            alert.showAndWait();  
            return;
        }
        
        // The destination comes from the combo's selected index into listDepots. It is stored
        // before the quantity check, so it stays on the item even when the quantity is rejected
        // below.
        exemplaire.setDepotDestinateur(listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()));
            // The typed quantity is compared as a double against the available stock of the chosen
            // kind, and equal values pass. Example: quantite "5" with getQuantiteFacture "8"
            // passes and sets facture "Oui" and quantiteTransf "5"; "9" shows an alert and returns
            // without closing.
            if(type.getValue().equals("Facture"))
            { 
                if(Double.parseDouble(quantite.getText())<= Double.parseDouble(exemplaire.getQuantiteFacture()))
                {
                    exemplaire.setFacture("Oui");
                    exemplaire.setQuantiteTransf(quantite.getText());    
                } 
                else
                {
                    Alert alert = new Alert(AlertType.ERROR);
                    if(FXMLLoginController.user.getLangage().equals("fr"))
                    {
                        alert.setTitle("Avertissement");
                        alert.setHeaderText("Alerte :   ");
                        alert.setContentText("Vous devez préciser le dépôt vers lequel la quantité est transféré ");
                    }
                    if(FXMLLoginController.user.getLangage().equals("arb"))
                    {
                        alert.setTitle("تحذير");
                        alert.setHeaderText("تحذير :   ");
                        // The Arabic message ends with the available quantity.
                        alert.setContentText("الكمية غير مناسبة يوجد فقط!"+exemplaire.getQuantiteFacture());
                    }           
                    alert.showAndWait();  
                    return;
                    
                }
         }
         // Same check as the invoiced branch, but against getQuantiteNonFacture, and it marks the
         // item "Non".
         if(type.getValue().equals("Non facture"))
         {
            if(Double.parseDouble(quantite.getText())<= Double.parseDouble(exemplaire.getQuantiteNonFacture()))
            {
                exemplaire.setFacture("Non");
                exemplaire.setQuantiteTransf(quantite.getText());  
            }
            else
            {
                Alert alert = new Alert(AlertType.ERROR);
                if(FXMLLoginController.user.getLangage().equals("fr"))
                {
                    alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   ");
                    alert.setContentText("Vous devez préciser le dépôt vers lequel la quantité est transféré ");
                }
                if(FXMLLoginController.user.getLangage().equals("arb"))
                {
                    alert.setTitle("تحذير");
                    alert.setHeaderText("تحذير :   ");
                    alert.setContentText("الكمية غير مناسبة يوجد فقط!"+exemplaire.getQuantiteNonFacture());
                }           
                alert.showAndWait();  
                return;

            }
         } 
        // Reached when no check returned; the window closes and the updated values stay on the
        // item.
        currentWindow.Close();
    }
    
    /**
     * Replaces listDepots with the server's list: a GET on the all-depots route, then each element
     * of the "data" array converted with DepotModel.fromJson. The combo items are rebuilt from the
     * designations so that their indices line up with listDepots. An exception from the request or
     * the parsing propagates to initialize.
     */
    private void GetListeDepots() throws Exception
    {
        listDepots.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDepot());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++)
        {
            listDepots.add(DepotModel.fromJson(element.getJSONObject(i)));
        }
        depotCombobox.setItems(listDepots.stream().map(DepotModel::getDesignation).collect(Collectors.toCollection(FXCollections::observableArrayList)));
    }

    /**
     * Sets French texts on the title, the button and the prompts; VersionArb sets the Arabic
     * equivalents.
     */
    @FXML
    public void VersionFR()
    {
        fx_titre.setText("Informations");
        quantite.setPromptText("Quantité");
        btn_valider.setText("Valider");
        type.setPromptText("Facture/Non facture");
        depotCombobox.setPromptText("Depots");
    }
    @FXML
    public void VersionArb()
    {
        fx_titre.setText("معلومات التحويل"); 
        quantite.setPromptText("الكمية");
        btn_valider.setText("تأكيد");
        type.setPromptText("بالفاتورة/بدون فاتورة");
        depotCombobox.setPromptText("المستودع");
    }
}
