/*
 * Shows the payments recorded against one sale in a table and lets the user add another. JavaFX
 * calls initialize first, which binds the three columns to model properties and, for an
 * Arabic-language user, relabels the controls and reverses the header row. The opener must then
 * call initWindow with the window, the sale and its sale-type string, which triggers the first
 * fetch. Getdata picks a server route from that string, parses the returned payments into the
 * shared observable list and gives it to the table; the add-payment handler fetches again after
 * opening its dialog.
 */
package torlabex.Clients;

import com.jfoenix.controls.JFXButton;

import torlabex.Caisse.DetailsVersementController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.VenteModel;
import torlabex.Models.VersementModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListeVersementsController implements Initializable {

    @FXML
    private TableView<VersementModel> tab_versement;
    @FXML
    private TableColumn<VersementModel, String> type;
    @FXML
    private TableColumn<VersementModel, String> montant;
    @FXML
    private TableColumn<VersementModel, String> date_vers;
    /**
     * Cleared and refilled on every fetch rather than replaced, so the table keeps showing the
     * same list object.
     */
    private ObservableList<VersementModel> listVersemnt = FXCollections.observableArrayList();
    private VenteModel vente = null;
    private String typeVente = null;
 @FXML
    private JFXButton btn_addvers;
 @FXML
    private Label fx_label_listevers;
 @FXML
    private HBox Hversemnt;
    private WindowsComponent currentWindow;

    public ListeVersementsController() {
    }

    /**
     * Must run after FXML loading, since Getdata reads vente and typeVente; a null typeVente makes
     * the first equals call throw NullPointerException.
     */
    public void initWindow(WindowsComponent currentWindow, VenteModel vente, String typeVente) throws Exception {
        this.currentWindow = currentWindow;
          this.vente = vente;
        this.typeVente = typeVente;
        Getdata();

    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Relies on the static logged-in user set during login; any language other than "arb"
        // keeps the labels from the FXML.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        SetCallTable();
    }

    private void SetCallTable() {
        // PropertyValueFactory resolves each name by reflection, so "modalite" reads getModalite()
        // or modaliteProperty() on each VersementModel.
        type.setCellValueFactory(new PropertyValueFactory("modalite"));
        montant.setCellValueFactory(new PropertyValueFactory("montant"));
        date_vers.setCellValueFactory(new PropertyValueFactory("createdAt"));
    }
    
   @FXML 
    public void VersionArb(){
       btn_addvers.setText("دفعة جديدة");
         fx_label_listevers.setText("قائمة الدفوعات");
        type.setText("طريقة الدفع");
        montant.setText("المبلغ");
        date_vers.setText("تاريخ الدفع");
        // Removing both nodes and re-adding them with the button first reverses their order for
        // right-to-left reading.
        Hversemnt.getChildren().removeAll(fx_label_listevers,btn_addvers);
        Hversemnt.getChildren().addAll(btn_addvers,fx_label_listevers);
        Hversemnt.setAlignment(Pos.TOP_RIGHT);
        
    }
    @FXML
    private void AjouterNVVersment(ActionEvent ev) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(this.getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));
        Parent root = fxmlLoader.load();
        DetailsVersementController controller = fxmlLoader.getController();
        // The total already paid is turned into a String by concatenation; the other totals, type
        // and id are passed as the sale returns them, and the last argument is null.
        controller.initWindow(windowsTMP,  vente.getTotalTTC(), vente.getVersementsTotal()+ "", vente.getRestantTotal(), vente.getType(), vente.getId(),vente,null);
        windowsTMP.OpenWithParametrs(root, "Details versement", false);
        try {
            // Refetches so a payment just added appears; a failure is only logged, leaving the
            // cleared or partly filled list on screen.
            Getdata();
        } catch (Exception ex) {
            Logger.getLogger(ArchiveController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void Getdata() throws Exception {
        listVersemnt.clear();
         JSONObject objectTMP = null;
        // The invoiced and non-invoiced variant of each sale kind share one route; the three pairs
        // do not overlap, so at most one request is sent.
        if (typeVente.equals("vente-commande-facture") || typeVente.equals("vente-commande-non-facture")) {
              objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteVersementVenteCommande(vente.getId()));
        }

        if (typeVente.equals("vente-comptoir-non-facture") ||typeVente.equals("vente-comptoir-facture") ) {
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteVersementVenteComptoir(vente.getId()));
            
        }
        
        if (typeVente.equals("vente-facilite-facture") ||typeVente.equals("vente-facilite-non-facture") ) {
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteVersementVenteFacilite(vente.getId()));
            
        }
        
        
        

        System.out.println("json data archive fournisseur " + objectTMP);
        // Expects a body shaped like {"data":{"versement":[...]}}. A type string matching none of
        // the pairs leaves objectTMP null, so this line throws NullPointerException.
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("versement");
        for (int i = 0; i < element.length(); i++) {
                    listVersemnt.add(VersementModel.fromJson(element.getJSONObject(i)));
           
        }
        tab_versement.setItems(listVersemnt);
    }
}
