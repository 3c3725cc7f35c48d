/*
 * Lists the bonuses of one employee in a table and passes a clicked bonus back to the payment
 * screen. JavaFX calls initialize when the view loads; it may switch the labels to Arabic and
 * binds the columns. The caller must then call initWindow, which stores the window, employee and
 * payment controller and, for a non-null employee, loads the bonuses from the server. SelectPrime
 * depends on the payment controller that initWindow supplied.
 */
package torlabex.PaiementEmploye;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.EmployeModele;
import torlabex.Models.PrimesModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListePrimesParEmployeController implements Initializable {
    
    private PayerEmployeController payeEmploye = null;
    private WindowsComponent currentWindow;
    private EmployeModele employe = null;
    
    @FXML private Label fx_title1;
    
    @FXML private TableView<PrimesModele> TablePrimes;
    @FXML private TableColumn<PrimesModele, String> code;
    @FXML private TableColumn<PrimesModele, String> designation;
    @FXML private TableColumn<PrimesModele, String> montant;
    @FXML private TableColumn<PrimesModele, String> type;
    @FXML private TableColumn<PrimesModele, String> pourcentage;
    
    
    /**
     * The same list is reused as the table's items and is cleared before each load, so repeated
     * loads replace rows instead of appending.
     */
    private ObservableList<PrimesModele> ListePrimes = FXCollections.observableArrayList();
    

    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        // This requires a logged-in user to be set before the view loads; only the value "arb"
        // changes the labels.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb(); 
        }
        
        setCellTable();
    }
    
    public void initWindow(WindowsComponent windowTMP , EmployeModele employe, PayerEmployeController payeEmploye) throws Exception{
        this.currentWindow = windowTMP;
        this.payeEmploye = payeEmploye;
        this.employe = employe;
        // With a null employee, no request is made and the table stays empty.
        if(employe != null){
            GetListePrimes();
        }
    }
    
    
    private void setCellTable() {
        
        code.setCellValueFactory(new PropertyValueFactory("code"));
        designation.setCellValueFactory(new PropertyValueFactory("designation"));
        type.setCellValueFactory(new PropertyValueFactory("type"));
        // A null percentage shows as "/"; for example, a fixed-amount bonus with no percentage
        // shows "/" here and its amount in the next column.
        pourcentage.setCellValueFactory(cellData -> {
            String p = cellData.getValue().getPourcentage();
            String nom = (p != null) ? p : "/";
            return new SimpleStringProperty(nom);
        });
        montant.setCellValueFactory(cellData -> {
            String p = cellData.getValue().getMontant();
            String nom = (p != null) ? p : "/";
            return new SimpleStringProperty(nom);
        });
    }
    
    @FXML
    public void VersionArb() {
        
        fx_title1.setText("قائمة المكافآت");
        code.setText("رمز");
        designation.setText("التسمية");
        montant.setText("المبلغ");
        type.setText("النوع");
        pourcentage.setText("النسبة المئوية");
        
    };
    
    private void GetListePrimes() throws Exception{
        
        ListePrimes.clear();
        
        // The response must have the shape {"data":{"primes":[...]}}. Network or JSON errors
        // propagate out of initWindow.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllPrimesParEmploye(employe.getId())).getJSONObject("data");
        JSONArray element = objectTMP.getJSONArray("primes");
        
        for(int i = 0; i < element.length(); i++){
            PrimesModele prime = PrimesModele.fromJson(element.getJSONObject(i));
            // Each bonus is linked to the employee it was fetched for before being added.
            prime.setEmploye(employe);
            ListePrimes.add(prime);
        }
        
        TablePrimes.setItems(ListePrimes);

    }
    
    @FXML
    private void SelectPrime(MouseEvent ev) {
        // Clicking the table with no row selected gives null, so nothing is sent.
        if(TablePrimes.getSelectionModel().getSelectedItem() != null){
            PrimesModele prime = TablePrimes.getSelectionModel().getSelectedItem();
            payeEmploye.PrimeParListe(prime);
        }
    }
}
