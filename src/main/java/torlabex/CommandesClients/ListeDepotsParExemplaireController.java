/*
 * Lets the user assign an ordered item's full quantity to a single depot. initWindow loads the
 * depots that hold the item with their stock, and shows the ordered quantity and its unit.
 * Clicking a depot reserves the whole ordered quantity from it if its stock is enough, first
 * giving back any quantity reserved from the previously clicked depot. The validate button then
 * marks the item as assigned to that depot and closes the window.
 */
package torlabex.CommandesClients;

import com.jfoenix.controls.JFXButton;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListeDepotsParExemplaireController implements Initializable {

    @FXML
    private Label qte_cmd;

    @FXML
    private Label unite;
    @FXML
    private Label unite1;

    @FXML
    private TableView<DepotModel> DepotsDispo;

    @FXML
    private TableColumn<DepotModel,String> col_nom;

    @FXML
    private TableColumn<DepotModel,String> col_ville;
    
    @FXML
    private TableColumn<DepotModel,String> col_adresse;

    @FXML
    private TableColumn<DepotModel,String> col_qte;

    @FXML
    private JFXButton btnValider;


    /**
     * Depots holds the table rows. DepotsSelected receives the chosen depot only when the
     * assignment is confirmed.
     */
    private ObservableList<DepotModel> Depots = FXCollections.observableArrayList();
    private ObservableList<DepotModel> DepotsSelected = FXCollections.observableArrayList();


    ExemplaireModel exemplaire = null;
    WindowsComponent currentWindow;

    /**
     * Quantity currently taken off depot_select's shown stock. 0 means no reservation; any other
     * value equals the item's ordered quantity.
     */
    private double QteSelect = 0;
    @FXML
    private Label titre;
    @FXML
    private Label fx_qte_select;
    @FXML
    private HBox HDespoDispo;
    @FXML
    private Label fx_depot_dispo;
    @FXML
    private Label fx_qte_cmd;

    private DepotModel depot_select = null;

    /**
     * Resets the reservation and binds the columns; the data arrives later through initWindow.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if(FXMLLoginController.user.getLangage().equals("fr")){
            VersionFR();
        }
        if(FXMLLoginController.user.getLangage().equals("arb")){
            VersionArb();
        }
        QteSelect = 0;
        setCellTable();
    }

    /**
     * Each entry of the response's depots array carries depot_details and quantiteTotaleDepot. The
     * quantity is stored as a string on the depot model, and SelectDepot later parses it as a
     * double.
     */
    private void GetLesListesExemplaire(String id) throws Exception {
        Depots.clear();
        QteSelect = 0;
        System.out.println("details exm route : " + ExternalRoute.getRouteDetailsExemplaire(id));

        JSONObject objectTMP = NetworkApi
                .httpGet(ExternalRoute.getRouteDetailsExemplaire(id)).getJSONObject("data");

        JSONArray listDepos = objectTMP.getJSONArray("depots");

        for(int Produit = 0; Produit < listDepos.length() ; Produit++){
            DepotModel depot = DepotModel.fromJson(listDepos.getJSONObject(Produit).getJSONObject("depot_details"));
            depot.setQuantiteParExemplaire(listDepos.getJSONObject(Produit).get("quantiteTotaleDepot").toString());
            Depots.add(depot);
        }
    }

    /**
     * If loading the depots fails, the error is dropped and the table stays empty, but the
     * quantity and unit labels are still filled from the item.
     */
    public void initWindow(WindowsComponent currentWindow, ExemplaireModel exemplaire) {

        this.exemplaire = exemplaire;
        this.currentWindow = currentWindow;

        try {
            GetLesListesExemplaire(exemplaire.getId());
        } catch (Exception e) {

        }
        unite1.setText(exemplaire.getUniteVente());
        unite.setText(exemplaire.getUniteVente());
        qte_cmd.setText(exemplaire.getQuantiteAvendre());
       
        DepotsDispo.setItems(Depots);

    }

    private void setCellTable(){
        col_nom.setCellValueFactory(new PropertyValueFactory<>("Designation"));
        col_qte.setCellValueFactory(new PropertyValueFactory<>("QuantiteParExemplaire"));
        col_ville.setCellValueFactory(new PropertyValueFactory<>("ville"));
        col_adresse.setCellValueFactory(new PropertyValueFactory<>("adresse"));
    }

   @FXML
   private void SelectDepot(MouseEvent ev){
    
    // Before a new selection, the quantity reserved from the previous depot goes back into its
    // stock: a shown stock of 7.0 with 5 reserved returns to 12.0. Clicking the same depot again
    // restores it and then reserves again.
    if(depot_select != null && QteSelect > 0){
        depot_select.setQuantiteParExemplaire(Double.parseDouble(depot_select.getQuantiteParExemplaire())+QteSelect+"");
        QteSelect = 0;
        DepotsDispo.refresh();
    }
    depot_select = DepotsDispo.getSelectionModel().getSelectedItem();
    if(depot_select == null){
        return;
    }
    // The whole ordered quantity is taken from this one depot. An order of 5 against a stock of 12
    // leaves 7.0 shown and QteSelect at 5. A stock of 3 leaves the stock untouched, resets
    // QteSelect to 0 and shows a warning.
    QteSelect = Double.parseDouble(exemplaire.getQuantiteAvendre());
    double qteStock = Double.parseDouble(depot_select.getQuantiteParExemplaire());
    if(QteSelect <= qteStock){
        depot_select.setQuantiteSelect(QteSelect+"");
        depot_select.setQuantiteParExemplaire(qteStock-QteSelect+"");
        DepotsDispo.refresh();
    }else {
        QteSelect = 0;
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        if(FXMLLoginController.user.getLangage().equals("fr")){
            alert.setTitle("Avertissement");
            alert.setHeaderText("Alerte :   ");
            alert.setContentText("La quantité  est supérieure à la quantité de  stock!");
        }
        if(FXMLLoginController.user.getLangage().equals("arb")){
            alert.setTitle("تحذير");
            alert.setHeaderText("تحذير :   ");
            alert.setContentText("الكمية أكبر من كمية الموجودة في المخزن المختار!");
        }
        alert.showAndWait();
    } 
   }

    /**
     * Confirms only when the reserved quantity equals the ordered one. Both values come from
     * parsing the same string, so the exact comparison holds once a depot has covered the order.
     * The item is then marked Affecte with the single chosen depot and the window closes;
     * otherwise a warning appears and the window stays open.
     */
    @FXML
    private void AffecteQteExemplaire(ActionEvent ev){
       if(QteSelect == Double.parseDouble(exemplaire.getQuantiteAvendre())){
           exemplaire.setEtat("Affecte");
           DepotsSelected.clear();
           DepotsSelected.add(depot_select);
           exemplaire.setDepots(DepotsSelected);
           currentWindow.Close();
       }else {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        if(FXMLLoginController.user.getLangage().equals("fr")){
            alert.setTitle("Avertissement");
            alert.setHeaderText("Alerte :   ");
            alert.setContentText("La quantité de la commande n'est pas affecté!");
        }
        if(FXMLLoginController.user.getLangage().equals("arb")){
            alert.setTitle("تحذير");
            alert.setHeaderText("تحذير :   ");
            alert.setContentText("كمية الطلب لم تضاف!");
        }
        alert.showAndWait();
       }
    }

    /**
     * French texts, with the depot header box aligned to the left.
     */
    @FXML
    public void VersionFR(){
        HDespoDispo.setAlignment(Pos.TOP_LEFT);
        titre.setText("Affectation des quantités ");
        fx_qte_cmd.setText("Quantité de la commande :");
        fx_qte_select.setText("Quantité séléctionne :");
        fx_depot_dispo.setText("Depots disponible :");
        col_nom.setText("Nom depot");
        col_ville.setText("Ville");
        col_adresse.setText("Adresse ");
        col_qte.setText("Quantité en stock");
        btnValider.setText(" Valider  la commande ");
        fx_depot_dispo.setAlignment(Pos.TOP_LEFT);
    }

    /**
     * Arabic texts, with the depot header box aligned to the right.
     */
    @FXML
    public void VersionArb(){
        HDespoDispo.setAlignment(Pos.TOP_RIGHT);
        titre.setText("تعيين الكميات ");
        fx_qte_cmd.setText("كمية المطلوبة:");
        fx_qte_select.setText("كمية مختارة:");
        fx_depot_dispo.setText("المخازن المتاحة:"); 
        fx_depot_dispo.setAlignment(Pos.TOP_RIGHT);
        col_nom.setText("اسم المخزن");
        col_ville.setText("المدينة");
        col_adresse.setText("العنوان");
        col_qte.setText("الكمية داخل المخزن");
        btnValider.setText(" تلأكيد الطلب ");
    }

}
