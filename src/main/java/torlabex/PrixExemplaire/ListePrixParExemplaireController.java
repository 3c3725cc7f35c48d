/*
 * JavaFX controller that lists the prices fetched from the server for one exemplaire and lets the
 * user pick one as its sale price. initialize only binds the two columns. initWindow must be
 * called afterwards to store the window and exemplaire and fill the table. A click on a row then
 * writes that row's amount into the exemplaire and closes the window.
 */
package torlabex.PrixExemplaire;

import torlabex.Helpers.NetworkApi;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ModelePrixExemplaire;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListePrixParExemplaireController implements Initializable {

    @FXML
    private  TableView<ModelePrixExemplaire> TablePrix;
    @FXML
    private  TableColumn<ModelePrixExemplaire, String> designation;
    @FXML
    private  TableColumn<ModelePrixExemplaire, String> montant;

    /**
     * One list is reused for the table, so initWindow clears it before loading and rows from an
     * earlier load never pile up.
     */
    private ObservableList<ModelePrixExemplaire> ListePrix = FXCollections.observableArrayList();
    private WindowsComponent currentWindow;
    ExemplaireModel exemplaire = null;
    ModelePrixExemplaire element = null;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        setCallTablePrix();
    }

    private void setCallTablePrix() {
        designation.setCellValueFactory(new PropertyValueFactory<>("Designation"));
        montant.setCellValueFactory(new PropertyValueFactory<>("montant"));
    }

    /**
     * set exemplaire
     *
     * @param currentWindow
     * @param exemplaire
     * @throws JSONException
     * @throws Exception
     */
    public void initWindow(WindowsComponent currentWindow, ExemplaireModel exemplaire) throws JSONException, Exception {
        this.currentWindow = currentWindow;
        this.exemplaire = exemplaire;
        if (this.exemplaire != null) {
            ListePrix.clear();
            // The response must hold a "data" object with a "prix_liste" array; if either is
            // missing, org.json throws JSONException, which initWindow passes on to its caller.
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllPrixExemplaire(exemplaire.getId())).getJSONObject("data");
            JSONArray element = objectTMP.getJSONArray("prix_liste");
            for (int i = 0; i < element.length(); i++) {
                ModelePrixExemplaire prix = ModelePrixExemplaire.fromJson(element.getJSONObject(i));
                // Each price is tagged with the exemplaire id it was loaded for.
                prix.setIdExemplaire(exemplaire.getId());
                ListePrix.add(prix);
            }

            TablePrix.setItems(ListePrix);

        }
    }

    @FXML
    private void SelectPrix(MouseEvent ev) {
        // A click on an empty area leaves no selection, so nothing changes and the window stays
        // open.
        element = TablePrix.getSelectionModel().getSelectedItem();
        if (element != null) {
            // The caller's own exemplaire object gets the new price, so the caller can read it
            // after the window closes.
            exemplaire.setPrixVente(element.getMontant());
            currentWindow.Close();
        }
    }
}
