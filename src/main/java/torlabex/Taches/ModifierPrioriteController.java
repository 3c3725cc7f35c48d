/*
 * Changes a task's priority. initialize relabels the controls for Arabic when needed, loads the
 * priorities into the combo box, and attaches a listener that maps each chosen name back to its
 * model by index. initWindow must be called afterwards with the window and task; it preselects the
 * current priority. Valider posts the chosen priority's id, shows the server's reply, then closes
 * the window.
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
import java.util.logging.Level;
import java.util.logging.Logger;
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

public class ModifierPrioriteController implements Initializable {

    private ModeleTache tache = null;
    WindowsComponent currentWindow;

    /**
     * Kept in the same order as the combo items, so the selected index picks the matching model.
     */
    private ObservableList<SimpleModel> listePriorite = FXCollections.observableArrayList();
    @FXML
    private JFXComboBox<String> priorite;
    private SimpleModel prioriteSelected;
    @FXML
    private JFXButton btn_add;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Only the button and prompt are relabeled here. The alert texts in Valider are chosen
        // separately by language code.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // If loading throws, the error is logged and shown and the listener is skipped. No
        // priority can then be resolved, so Valider sends nothing.
        try {
            GetPriorite();
            ChangerPriorite();
        } catch (Exception ex) {
            Logger.getLogger(ModifierPrioriteController.class.getName()).log(Level.SEVERE, null, ex);
            Alert Message = new Alert(Alert.AlertType.ERROR);
            Message.setContentText(String.valueOf(ex.getMessage()));
            Message.show();
        }
    }

    public void initWindow(WindowsComponent currentWindow, ModeleTache tache) {
        this.currentWindow = currentWindow;
        this.tache = tache;
        // Setting the value fires the listener, which resolves prioriteSelected when the
        // designation matches a loaded item.
        priorite.setValue(tache.getPriorite().getDesignation());
    }

    private void GetPriorite() throws Exception {
        listePriorite.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllPrioritesTacheNonPagine());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            listePriorite.add(SimpleModel.fromJson(element.getJSONObject(i)));
        }
        priorite.setItems(listePriorite.stream().map(SimpleModel::getDesignation)
                .collect(Collectors.toCollection(FXCollections::observableArrayList)));
    }

    private void ChangerPriorite() throws Exception {

        priorite.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    // A null value keeps the earlier selection rather than clearing it.
                    if (priorite.getValue() != null) {

                        prioriteSelected = listePriorite.get(priorite.getSelectionModel().getSelectedIndex());
                    }

                } catch (Exception ex) {
                    System.out.println("err categorie " + ex);
                }
            }

        });

    }

    @FXML
    private void Valider() throws Exception {
        // Requires both a displayed value and a resolved model; otherwise the click does nothing
        // and the window stays open.
        if (priorite.getValue() != null && prioriteSelected != null) {
            JSONObject Myjson = new JSONObject();
            Myjson.put("priorite_id", prioriteSelected.getId());

            String result = NetworkApi.httpPost(Myjson, ExternalRoute.getRouteUpdatePrioriteTache(this.tache.getId()));
            Alert Message = new Alert(Alert.AlertType.INFORMATION);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                Message.setTitle("Information");
                Message.setHeaderText("Priorité :   ");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                Message.setTitle("معلومة");
                Message.setHeaderText("أولوية :   ");
            }
            Message.setContentText(result);
            // showAndWait blocks until the user dismisses the reply, and only then is the window
            // closed.
            Message.showAndWait();
            currentWindow.Close();
        }
    }

    @FXML
    public void VersionArb() {
        btn_add.setText("تأكيد");
        priorite.setPromptText("الأولوية");
    }
}
