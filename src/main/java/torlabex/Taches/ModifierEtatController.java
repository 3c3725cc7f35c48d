/*
 * Changes a task's state. initialize loads the available states into the combo box, and a listener
 * maps each chosen name back to its model by index. initWindow must come afterwards: it stores the
 * window and task and preselects the task's current state. Valider posts the chosen state's id,
 * shows the server's reply, then closes the window.
 */
package torlabex.Taches;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleTache;
import torlabex.Models.SimpleModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifierEtatController implements Initializable {

    @FXML
    private JFXComboBox<String> etat;
    @FXML
    private JFXButton btn_add;

    /**
     * Kept in the same order as the combo items, so a combo index is also an index into this list.
     */
    private ObservableList<SimpleModel> listeEtatTache = FXCollections.observableArrayList();
    private SimpleModel etatSelected = null;
    private WindowsComponent currentWindow;
    private ModeleTache tache = null;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // If the fetch throws, the message is shown in an error alert and the listener is never
        // attached. No state can then be resolved, so Valider does nothing.
        try {
            GetEtatTache();
            ChangerEtat();
        } catch (Exception ex) {
            System.out.println("err etat " + ex);
            Alert Message = new Alert(Alert.AlertType.ERROR);
            Message.setContentText(String.valueOf(ex.getMessage()));
            Message.show();
        }

    }

    public void initWindow(WindowsComponent currentWindow, ModeleTache tache) {
        this.currentWindow = currentWindow;
        this.tache = tache;
        // Setting the value fires the listener, so etatSelected already holds the current state
        // whenever the name matches a loaded item.
        etat.setValue(tache.getEtat().getDesignation());

    }

    private void GetEtatTache() throws Exception {
        listeEtatTache.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllEtatTacheNonPagine());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            listeEtatTache.add(SimpleModel.fromJson(element.getJSONObject(i)));
        }
        etat.setItems(listeEtatTache.stream().map(SimpleModel::getDesignation)
                .collect(Collectors.toCollection(FXCollections::observableArrayList)));
    }

    private void ChangerEtat() throws Exception {

        etat.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    // A null value leaves the previous selection in place instead of clearing it.
                    if (etat.getValue() != null) {
                        etatSelected = listeEtatTache.get(etat.getSelectionModel().getSelectedIndex());
                    }
                } catch (Exception ex) {
                    System.out.println("err categorie " + ex);
                }
            }

        });
    }

    @FXML
    private void Valider() throws Exception {
        // Both checks are needed because a value can be present while no model was resolved. In
        // that case nothing is sent and the window stays open.
        if (etat.getValue() != null && etatSelected != null) {
            JSONObject Myjson = new JSONObject();
            Myjson.put("etat_id", etatSelected.getId());

            String result = NetworkApi.httpPost(Myjson, ExternalRoute.getRouteModifieEtatTache(this.tache.getId()));
            Alert Message = new Alert(Alert.AlertType.INFORMATION);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                Message.setTitle("Information");
                Message.setHeaderText("État :   ");
            }

            if (FXMLLoginController.user.getLangage().equals("arb")) {
                Message.setTitle("معلومة");
                Message.setHeaderText("الحالة :   ");
            }
            // The server's raw reply becomes the alert body. The window closes only after the
            // blocking alert is dismissed.
            Message.setContentText(result);
            Message.showAndWait();
            currentWindow.Close();
        }
    }
}
