/*
 * A dialog that lets the user pick a new state for a prestation or a prospection and sends it to
 * the server. initialize localizes the labels, then GetData loads every state into RecevedDataHttp
 * and fills the combo with their designations in the same order. The caller must then call
 * initWindow to supply the window, the target record and its type, because Valider reads all
 * three. Valider maps the selected combo index back to a state id, posts it, sets the refresh
 * fields of three list controllers, and closes the window.
 */
package torlabex.Service;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ServiceModele;
import torlabex.Models.SimpleModel;
import torlabex.Prospection.ListeProspectionController;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangerEtatPrestationController implements Initializable {

    @FXML
    private HBox Hetat;
    @FXML
    private JFXComboBox<String> etat;
    @FXML
    private JFXButton valider;
    WindowsComponent currentWindow;
    /**
     * Target record, set by initWindow; its id is placed into the route.
     */
    private ServiceModele preService = null;
    @FXML
    private Label titre;
    /**
     * States as received from the server. Position i here is the same item as position i in the
     * combo, so a combo index can be used directly as a list index.
     */
    private ObservableList<SimpleModel> RecevedDataHttp = FXCollections.observableArrayList();
    /**
     * Either "prestation" or "prospection"; it decides which server route Valider posts to.
     */
    private String type=null;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }

        // Any failure while loading is swallowed, which leaves the combo without items.
        try {
            GetData();

        } catch (Exception ex) {
        }
    }

    @FXML
    void Valider() throws JSONException, Exception {
        // If type matches neither value, route stays null.
        String route = null;
        if (type.equals("prestation")) route = ExternalRoute.getRouteChangerEtatService(preService.getId());
        if (type.equals("prospection")) route = ExternalRoute.getRouteChangerEtatProspection(preService.getId());
        System.out.println("route : " + route);
        JSONObject Myjson = new JSONObject();
        // When nothing is selected the index is -1, so the method returns without posting.
        if (etat.getSelectionModel().getSelectedIndex() < 0) return;
        // Example: picking the third designation gives index 2, so the id of
        // RecevedDataHttp.get(2) is sent as etat_id.
        Myjson.put("etat_id", RecevedDataHttp.get(etat.getSelectionModel().getSelectedIndex()).getId());

        System.out.println("json changer etat prestation : " + Myjson);

        NetworkApi.httpPost(Myjson, route);
        // These lines run only if httpPost returns. An exception from it leaves the flags
        // unchanged and the window open.
        ListeProspectionController.refreshProspection = 2025;
        ListePrestationNonFactureController.refreshPrestationNonFacture = 2025;
        ListePrestationFactureController.refreshPrestation = 2025;
        currentWindow.Close();

    }

    public void initWindow(WindowsComponent windowTMP, ServiceModele preService, String type) {
        currentWindow = windowTMP;
        this.preService = preService;
        this.type=type;
        // Preselects the record's current state by designation. A record with no state gets no
        // preselection.
        if(preService.getEtat()!=null) etat.setValue(preService.getEtat().getDesignation());

    }

    @FXML
    public void VersionFR() {

        valider.setText("Valider");
        titre.setText("Changer l'etat");

    }

    @FXML
    public void VersionArb() {

        valider.setText("تأكيد");
        titre.setText("تغيير الحالة");

    }

    private void GetData() throws Exception {

        // The list is cleared before it is filled, so a second call does not duplicate entries.
        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllEtatPrestationNonPagine());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            RecevedDataHttp.add(SimpleModel.fromJson(element.getJSONObject(i)));
        }

        etat.setItems(RecevedDataHttp.stream().
                map(SimpleModel::getDesignation).
                collect(Collectors.toCollection(FXCollections::observableArrayList)));

    }

}
