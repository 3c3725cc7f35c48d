/*
 * Shows the state-change history of a prospection or prestation in a three-column JavaFX table.
 * When the FXML loads, initialize binds the columns; initWindow must then be called with the
 * window, the record and its kind. That call fetches the record from the REST API and fills the
 * table from its "historique_etats" array.
 */
package torlabex.Service;

import torlabex.Helpers.NetworkApi;
import torlabex.Models.HistoriqueService;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.ServiceModele;
import torlabex.Models.SimpleModel;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoriqueServiceController  implements Initializable {
   @FXML
    private TableView<HistoriqueService> HistoriqueTable;
    @FXML
    private TableColumn<HistoriqueService, String> etat;

    @FXML
    private TableColumn<HistoriqueService, String> date;

    @FXML
    private TableColumn<HistoriqueService, String> user;
   WindowsComponent currentWindow;
   ServiceModele service=null;
  private ObservableList<HistoriqueService> RecevedDataHttp = FXCollections.observableArrayList();
  private String type =null;
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        SetTable();
    }
 private void SetTable()
    {
   // Entries without a user show an empty name, so cells never receive null.
   user.setCellValueFactory(cellData -> {
        ModeleUserAdmin createur = cellData.getValue().getUser();
        String nom = "";
        
        if (createur != null) {
            nom = createur.getName();
        }
        
        return new SimpleStringProperty(nom);
    });
        // PropertyValueFactory finds the value by reflection on HistoriqueService, through
        // dateProperty() or getDate().
        date.setCellValueFactory(new PropertyValueFactory<>("date"));
        // Shows the state's designation, or an empty string when the entry has no state.
        etat.setCellValueFactory(cellData -> {
        SimpleModel etat = cellData.getValue().getEtat();
        String nom = "";
        
        if (etat != null) {
            nom = etat.getDesignation();
        }
        
        return new SimpleStringProperty(nom);
    });
    }
      /**
       * Call this only after FXML injection, since GetEvent writes straight into HistoriqueTable.
       */
      public void initWindow(WindowsComponent windowTMP,ServiceModele service,String type ) throws Exception
    {
        this.currentWindow=windowTMP;
        this.service=service;
        this.type=type;
        GetEvent();
      
        
    }

    private void GetEvent() throws Exception {
       String route=null;
       // The type picks the endpoint: "prospection" with id 7 gives "/api/v1/prospections/7".
       if(type.equals("prospection"))
       {
           route="/api/v1/prospections/"+service.getId();
       }
       if(type.equals("prestation"))
       {
           route="/api/v1/prestations/"+service.getId();
           
       }
        // The response must contain a "data" object holding "historique_etats"; org.json throws
        // JSONException if either key is missing.
        JSONObject objectTMP = NetworkApi.httpGet(route).getJSONObject("data");
           JSONArray element=objectTMP.getJSONArray("historique_etats");
        // Rows are added in array order, so the table shows the API's order.
        for (int i=0;i<element.length();i++) {
           RecevedDataHttp.add(HistoriqueService.fromJson(element.getJSONObject(i)));
        }
          HistoriqueTable.setItems(RecevedDataHttp);
    }
    
}
