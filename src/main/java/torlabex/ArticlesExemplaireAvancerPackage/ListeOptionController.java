/*
 * Lets the user pick a sub-option. A combo box lists the options fetched from the options route,
 * and choosing one loads that option's sous_options into a table. Clicking a row sends the
 * sub-option either to the advanced form given to initWindow or, when none was given, to the
 * controller of a freshly loaded DetailsExemplaire view, then closes the window. The option list
 * and the table data live in static lists, so every instance of this controller shares them, and
 * the combo box entries line up by index with listOptions. A button opens the option editor and
 * reloads the options afterwards.
 */
package torlabex.ArticlesExemplaireAvancerPackage;

import com.jfoenix.controls.JFXComboBox;

import torlabex.ArticlesExemplaireSimplesPackage.DetailsExemplaireController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.OptionModel;
import torlabex.Models.SimpleModel;
import torlabex.Models.SousOptionModel;
import torlabex.OptionProduit.DetailOptionController;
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
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListeOptionController implements Initializable {

    @FXML
    private TextField Text_Recherche;
    @FXML
    private TableView<SousOptionModel> tabOption;
    @FXML
    private TableColumn<SousOptionModel, String> col_desg1;

    /**
     * Static and shared across instances; GetListOptions clears and refills it for each chosen
     * option.
     */
    public static ObservableList<SousOptionModel> RecevedDataHttp = FXCollections.observableArrayList();
    /**
     * Static selection, cleared in initialize and again after each pick, so a previous choice does
     * not carry into the next opening.
     */
    protected static SousOptionModel option = null;
    WindowsComponent currentWindow;
    // le formulaire avancé qui a ouvert la liste (null : le formulaire standard)
    DetailArticleAvanceeController formulaireAvance;
    @FXML
    private Label fx_title;
    @FXML
    private Label label_option;
    @FXML
    private Label fx_desg;
    @FXML
    private JFXComboBox<String> Comboboxoption;
    /**
     * Options in server order; the combo box holds only their designations in the same order,
     * which is how ChangeOption maps a selected index back to an option id.
     */
    public static ObservableList<OptionModel> listOptions = FXCollections.observableArrayList();

    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
    }

    /**
     * Use this overload when an advanced form opens the list; the one-argument version leaves
     * formulaireAvance null, so picks go to DetailsExemplaire.
     */
    public void initWindow(WindowsComponent currentWindow, DetailArticleAvanceeController formulaireAvance) {
        this.currentWindow = currentWindow;
        this.formulaireAvance = formulaireAvance;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        option = null;
        //  remplir les colone
        setCellTable();
        try {
            GetOption();
        } catch (Exception ex) {
            Logger.getLogger(ListeOptionController.class.getName()).log(Level.SEVERE, null, ex);
        }
        ChangeOption();
    }

    private void setCellTable() {
        col_desg1.setCellValueFactory(new PropertyValueFactory("Designation"));
    }

    /**
     * Fetches one option's details and keeps only data.sous_options; if that array is missing,
     * getJSONArray throws after the list was cleared, so the table ends up empty.
     */
    private void GetListOptions(String Id) throws Exception {
        // clear 
        RecevedDataHttp.clear();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsOptions(Id));

        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("sous_options");
        for (int i = 0; i < element.length(); i++) {
            RecevedDataHttp.add(SousOptionModel.fromJson(element.getJSONObject(i)));
        }

        tabOption.setItems(RecevedDataHttp);
    }

    @FXML
    private void SelectOption(MouseEvent ev) throws Exception {
        if (tabOption.getSelectionModel().getSelectedItem() != null) {
            option = tabOption.getSelectionModel().getSelectedItem();
            // A non-null formulaireAvance means the two-argument initWindow was used.
            if (formulaireAvance != null) {
                formulaireAvance.AffecteSousOption(option);
            } else {
                //  load petit fenetre 
                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/ArticlesExemplaireSimplesPackage/DetailsExemplaire.fxml"));
                Parent root = fxmlLoader.load();
                DetailsExemplaireController controller = fxmlLoader.getController();
                controller.AffecteSousOption(option);
            }
            // option is reset before closing, so the static field holds a value only while this
            // handler runs; currentWindow must have been set by initWindow, or Close throws a
            // NullPointerException.
            option = null;
            currentWindow.Close();
        }
    }

    private void GetOption() throws Exception {
        // clear 
        listOptions.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllOptions());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            listOptions.add(OptionModel.fromJson(element.getJSONObject(i)));
        }
        // Each OptionModel is reduced to its designation; duplicate names stay as separate
        // entries, so positions still match listOptions.
        Comboboxoption.setItems(listOptions.stream().map(SimpleModel::getDesignation).collect(Collectors.toCollection(FXCollections::observableArrayList)));
    }

    private void ChangeOption() {

        Comboboxoption.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {

                    // The selected index picks the option from listOptions; if the selection is
                    // cleared the index is -1, get throws, and the exception is logged.
                    GetListOptions(listOptions.get(Comboboxoption.getSelectionModel().getSelectedIndex()).getId());
                } catch (Exception ex) {
                    Logger.getLogger(ListeOptionController.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        });
    }

    @FXML
    void AjouterNVOption(ActionEvent event) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        // open the option detail window, then reload the options
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/OptionProduit/DetailOption.fxml"));
        Parent root = fxmlLoader.load();
        DetailOptionController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Update Marque", false);
        try {
            GetOption();
        } catch (Exception ex) {
            Logger.getLogger(ListeOptionController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    public void VersionFR() {
        // Texts used when the language is "fr"; VersionArb sets the same four controls for "arb".
        fx_title.setText("Liste des  sous options");
        label_option.setText("Option :");
        Comboboxoption.setPromptText("Option");
        fx_desg.setText("Désignation");

    }

    @FXML
    public void VersionArb() {
        fx_title.setText("قائمة الفئات");
        label_option.setText("الفئات:");
        Comboboxoption.setPromptText("الفئات");
        fx_desg.setText("الاسم");
    }

}
