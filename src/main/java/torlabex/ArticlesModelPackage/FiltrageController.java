/*
 * Lets the user pick a depot, a category and a brand to filter a product list, then passes the
 * chosen ids to a ListeProduitsController and closes its window. The three option lists are
 * fetched from the server into static lists that every instance shares, and are fetched again only
 * when the static reload flag is set. initialize fills each combo box with the designations in
 * list order, adds a trailing catch-all entry, and attaches value listeners that turn the current
 * selections into ids. An empty id means no filter on that field. initWindow must run before
 * Filtrer, because Filtrer uses the window and list controller it stores.
 */
package torlabex.ArticlesModelPackage;

import com.jfoenix.controls.JFXComboBox;

import torlabex.Helpers.NetworkApi;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.MarqueModel;
import torlabex.Models.ModeleCategorieProduit;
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

public class FiltrageController implements Initializable {

    @FXML
    private JFXComboBox<String> depot;

    @FXML
    private JFXComboBox<String> categorie;

    @FXML
    private JFXComboBox<String> marque;
    /**
     * These lists are static, so loaded data outlives this controller and is reused by the next
     * filter window until reload is set again.
     */
    private static ObservableList<ModeleCategorieProduit> Categorie = FXCollections.observableArrayList();
    private static ObservableList<MarqueModel> Marque = FXCollections.observableArrayList();
    private static ObservableList<DepotModel> Depots = FXCollections.observableArrayList();
    private static ObservableList<ExemplaireModel> Exemplaire = FXCollections.observableArrayList();
    /**
     * Each id stays as an empty string while its box has no selection or holds the catch-all
     * entry, which the caller receives as no filter on that field.
     */
    String marque_id = "";

    String catregorie_id = "";
    String depot_id = "";
    WindowsComponent currentWindow;

    private ListeProduitsController ListeProduits = null;
    /**
     * When set from outside, the next initialize fetches all three lists again; GetInfoFiltrage
     * clears it afterwards.
     */
    public static boolean reload = false;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        System.out.println("reload :" + reload);
        // If any fetch throws, the rest of this block is skipped, so the boxes stay unfilled, no
        // listeners are attached, and the message is shown in an error alert.
        try {
            if (reload) {
                this.GetInfoFiltrage();
            }
            categorie.setItems(Categorie.stream().map(SimpleModel::getDesignation).collect(Collectors.toCollection(FXCollections::observableArrayList)));
            categorie.getItems().add("Tous les categories");

            // Each list's designations keep its order, so with three brands the box holds four
            // items: indexes 0 to 2 read Marque.get(i) and index 3 is the catch-all.
            marque.setItems(Marque.stream().map(SimpleModel::getDesignation).collect(Collectors.toCollection(FXCollections::observableArrayList)));
            marque.getItems().add("Tous les marques");

            depot.setItems(Depots.stream().map(DepotModel::getDesignation).collect(Collectors.toCollection(FXCollections::observableArrayList)));
            depot.getItems().add("Tous les depots");
            this.ChangedComboboxFiltrage();

        } catch (Exception ex) {
            new Alert(Alert.AlertType.ERROR, String.valueOf(ex.getMessage())).showAndWait();
        }
    }

    private void GetInfoFiltrage() throws Exception {

        this.GetListeCategorie();
        this.GetListeMarque();
        this.GetListeDepot();
        // The flag is reset only after all three fetches return. If one throws, reload stays true
        // and the next window retries.
        reload = false;
    }

    private void GetListeCategorie() throws Exception {
        // The list is cleared before the request, so a failed request leaves it empty rather than
        // stale; the brand and depot loaders follow the same pattern.
        this.Categorie.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetAllCategorie());
        // The response must hold a "data" array. Each element is parsed by fromJson and appended
        // in server order, which is the order the combo box shows.
        JSONArray element = objectTMP.getJSONArray("data");

        for (int categorie = 0; categorie < element.length(); categorie++) {
            this.Categorie.add(ModeleCategorieProduit.fromJson(element.getJSONObject(categorie)));
        }
    }

    private void GetListeMarque() throws Exception {
        this.Marque.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetAllMarque());
        JSONArray element = objectTMP.getJSONArray("data");

        for (int i = 0; i < element.length(); i++) {
            this.Marque.add(MarqueModel.fromJson(element.getJSONObject(i)));
        }
    }

    private void GetListeDepot() throws Exception {
        this.Depots.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetAllDepot());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int depot = 0; depot < element.length(); depot++) {
            this.Depots.add(DepotModel.fromJson(element.getJSONObject(depot)));

        }
    }

    // The "Tous les ..." entry is appended last, so a selected index maps directly onto the model lists.
    private void ChangedComboboxFiltrage() {
        depot.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // All three listeners recompute all three ids, so whichever box changes, every id
                // matches the current choice in its own box.
                marque_id = marque.getValue() != null && marque.getValue() != "Tous les marques" ? Marque.get(marque.getSelectionModel().getSelectedIndex()).getId() : "";
                catregorie_id = categorie.getValue() != null && categorie.getValue() != "Tous les categories" ? Categorie.get(categorie.getSelectionModel().getSelectedIndex()).getId() : "";
                depot_id = depot.getValue() != null && depot.getValue() != "Tous les depots" ? Depots.get(depot.getSelectionModel().getSelectedIndex()).getId() : "";
            }
        });
        marque.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                marque_id = marque.getValue() != null && marque.getValue() != "Tous les marques" ? Marque.get(marque.getSelectionModel().getSelectedIndex()).getId() : "";
                catregorie_id = categorie.getValue() != null && categorie.getValue() != "Tous les categories" ? Categorie.get(categorie.getSelectionModel().getSelectedIndex()).getId() : "";
                depot_id = depot.getValue() != null && depot.getValue() != "Tous les depots" ? Depots.get(depot.getSelectionModel().getSelectedIndex()).getId() : "";
            }
        });
        categorie.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                marque_id = marque.getValue() != null && marque.getValue() != "Tous les marques" ? Marque.get(marque.getSelectionModel().getSelectedIndex()).getId() : "";
                catregorie_id = categorie.getValue() != null && categorie.getValue() != "Tous les categories" ? Categorie.get(categorie.getSelectionModel().getSelectedIndex()).getId() : "";
                depot_id = depot.getValue() != null && depot.getValue() != "Tous les depots" ? Depots.get(depot.getSelectionModel().getSelectedIndex()).getId() : "";
            }
        });
    }

    /**
     * The opener must call this after loading the view, because Filtrer reports to ListeProduits
     * and closes currentWindow.
     */
    public void initWindow(WindowsComponent currentWindow, ListeProduitsController ListeProduits) {
        this.currentWindow = currentWindow;
        this.ListeProduits = ListeProduits;
    }

    @FXML
    public void VersionFR() {
        // Only the prompt texts change; the catch-all entries added in initialize stay in French.
        depot.setPromptText("Dépot d'article");
        categorie.setPromptText("Catégorie d'article");
        marque.setPromptText("Marque d'article");
    }

    @FXML
    public void VersionArb() {
        depot.setPromptText("مستودع المنتج");
        categorie.setPromptText("فئة المنتج");
        marque.setPromptText("العلامة التجارية الخاصة بالمنتج");
    }

    @FXML
    private void Filtrer() {
        // The ids go in the order brand, category, depot. The window then closes, so each opening
        // sends at most one filter request.
        ListeProduits.InformationsFiltrage(marque_id, catregorie_id, depot_id);
        currentWindow.Close();
    }

}
