/*
 * Drives a form for creating or editing a product option made of a designation and a list of
 * sub-option names. After FXML loading, initialize translates the labels and adds a live
 * empty-check on the designation field. The caller then calls initWindow for a new option, or
 * initForUpdate to load an existing option's sub-options from the server. Sub-option names arrive
 * from a separate dialog through the static designation_sous_option field and are removed by
 * selection. Submitting validates both parts, posts JSON to the create or update route, and closes
 * the window.
 */
package torlabex.OptionProduit;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.OptionModel;
import torlabex.Models.SousOptionModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.CustomAlerts;
import torlabex.components.WindowsComponent;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailOptionController implements Initializable {

    /**
     * Static, so every instance shares it. It is only cleared and filled in initForUpdate, as a
     * buffer for the sub-options fetched from the server.
     */
    private static ObservableList<SousOptionModel> Sousoption = FXCollections.observableArrayList();
    /**
     * Static hand-off slot written by InitDesignation_sous_option and read by AjouterSousoption;
     * null means there is no pending name to add.
     */
    private static String designation_sous_option;

    @FXML
    private Label titre;
    @FXML
    private Label fx_listesotion;
    @FXML
    private JFXButton btn_addoption;
    @FXML
    private JFXButton btn_supp;
    @FXML
    private JFXButton btn_add;
    @FXML
    private JFXTextField Designation;
    @FXML
    private Label isEmpty;
    @FXML
    private ListView<String> ListSousOption;

    /**
     * Chooses the update route over the create route on submit.
     */
    private boolean isUpdated = false;
    String OptionID = "";
    WindowsComponent currentWindow;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The language comes from the logged-in user; any value other than "fr" or "arb" keeps the
        // texts defined in the FXML.
        if(FXMLLoginController.user.getLangage().equals("fr"))
            VersionFR();
        if(FXMLLoginController.user.getLangage().equals("arb"))
            VersionArb();
        // Cleared so that a name left over from an earlier form is not added to this one.
        designation_sous_option = null;
        VerfChamps();
    }

    public void initWindow(WindowsComponent windTMP) {
        currentWindow = windTMP;
        // Runs after initialize, so this title replaces the translated one from VersionFR or
        // VersionArb.
        this.titre.setText("Ajouter option");
    }

    private void VerfChamps() {
        Designation.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Fires on every edit of the field; this message is always French, whatever the
                // user's language.
                if (Designation.getText().isEmpty()) {
                    isEmpty.setStyle("-fx-text-fill:red");
                    isEmpty.setText("Désignation d'option est oblégtoire");
                } else {
                    isEmpty.setText("");
                }
            }
        });

    }

    //              UPDATE
    public void initForUpdate(OptionModel data, WindowsComponent windTMP) {
        this.isUpdated = true;
        this.currentWindow = windTMP;
        this.OptionID = data.getId();
        this.titre.setText("Modifier option");
        this.Designation.setText(data.getDesignation());
        try {
            // The list is static, so it must be cleared or previously loaded sub-options would
            // pile up.
            Sousoption.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsOptions(OptionID));
            // Expects the response to have data.sous_options as an array. Any failure, whether
            // network or a missing key, is only printed, and the list view then shows whatever was
            // parsed before it.
            JSONArray element = objectTMP.getJSONObject("data").getJSONArray("sous_options");
            for (int sous_option = 0; sous_option < element.length(); sous_option++) {
                Sousoption.add(SousOptionModel.fromJson(element.getJSONObject(sous_option)));
            }
        } catch (Exception ex) {
            System.out.println("err get sous option " + ex);
        }
        // The view keeps designation strings only, so sub-option ids are dropped and a later save
        // sends names alone.
        ListSousOption.getItems().clear();
        for (int option = 0; option < Sousoption.size(); option++) {
            ListSousOption.getItems().add(Sousoption.get(option).getDesignation());
        }
    }

    //              METHODS LISTE ACTION
    @FXML
    private void SuppSousOption(ActionEvent ev) {
        String obj=null;
        obj=ListSousOption.getSelectionModel().getSelectedItem();
        // With nothing selected, an error alert is shown and the list stays unchanged.
        if(obj==null){
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if(FXMLLoginController.user.getLangage().equals("fr")){
                alert.setTitle("Erreur");
                alert.setHeaderText("Erreur :   ");
                alert.setContentText("Sélectionnez la sous-option que vous souhaitez supprimer!!");
            }
            if(FXMLLoginController.user.getLangage().equals("arb")){
                alert.setTitle("خطأ");
                alert.setHeaderText("خطأ :   ");
                alert.setContentText("حدد الخيار الفرعي الذي تريد إزالته!!");
            }
            alert.showAndWait();
            return;
                    
        }
        // Removing by value drops the first entry equal to the selected text, which matters when
        // two entries share a name.
        ListSousOption.getItems().remove(obj);
    }

    @FXML
    private void AjouterSousoption(ActionEvent ev) throws IOException {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/OptionProduit/DetailSousOption.fxml"));
        Parent root = fxmlLoader.load();
        DetailSousOptionController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        // The slot is checked right after this call returns, so a name is added only if it was set
        // by then.
        windowsTMP.OpenWithParametrs(root, "Update Marque", false);

        if (designation_sous_option != null) {
            ListSousOption.getItems().add(designation_sous_option);
            ListSousOption.refresh();
            // Reset so the same name is not appended again on the next click.
            designation_sous_option = null;
        }
    }

    public void InitDesignation_sous_option(String designation) {
        designation_sous_option = designation;
    }

    @FXML
    private void AjouterOption() throws Exception {
        // There are three rejection cases, checked in order. With both parts empty, an alert is
        // shown; with only the designation empty, the inline label is used; with only the list
        // empty, another alert is shown. For example, designation "Taille" with an empty list
        // reaches the third branch.
        if (Designation.getText().isEmpty() && ListSousOption.getItems().isEmpty()) {
            if(FXMLLoginController.user.getLangage().equals("fr"))
                CustomAlerts.EmptyField("Désignation d'option est oblégtoire et la liste de sous option ");
            if(FXMLLoginController.user.getLangage().equals("arb"))
               CustomAlerts.EmptyField("تسمية الخيار إلزامي وقائمة الخيارات الفرعية ");
            return;
        }

        if (Designation.getText().isEmpty() ){
            isEmpty.setStyle("-fx-text-fill:red");
            if(FXMLLoginController.user.getLangage().equals("fr"))
                isEmpty.setText("Désignation d'option est oblégtoire");
            if(FXMLLoginController.user.getLangage().equals("arb"))
               isEmpty.setText("تسمية الخيار إلزامي");
            return;
        }
        if (ListSousOption.getItems().isEmpty()) {
            if(FXMLLoginController.user.getLangage().equals("fr"))
                CustomAlerts.EmptyField("La liste de sous option  doit contenir au moins une sous-option");
            if(FXMLLoginController.user.getLangage().equals("arb"))
               CustomAlerts.EmptyField("يجب أن تحتوي قائمة الخيارات الفرعية على خيار فرعي واحد على الأقل");
            return;
        }
        OptionModel NewOption = new OptionModel();
        NewOption.setDesignation(Designation.getText());
        ObservableList<SousOptionModel> Soption = FXCollections.observableArrayList();
        // Each list string becomes a new SousOptionModel with only its designation set, in the
        // order the list shows.
        for (int i = 0; i < ListSousOption.getItems().size(); i++) {
            System.out.println("size liste sous option :" + ListSousOption.getItems().size());
            SousOptionModel sous_option = new SousOptionModel();
            sous_option.setDesignation(ListSousOption.getItems().get(i));

            Soption.add(sous_option);
        }
        NewOption.setSousOption(Soption);
        // Both paths use POST; the update route carries the OptionID loaded in initForUpdate.
        if (isUpdated) {
            NetworkApi.httpPost(OptionModel.toJson(NewOption), ExternalRoute.getRouteUpdateOptions(OptionID));
        } else {
            NetworkApi.httpPost(OptionModel.toJson(NewOption), ExternalRoute.getRoutePostOptions());
        }

        // Reached only if the post throws nothing; any exception propagates to the caller and
        // leaves the window open.
        currentWindow.Close();
    }

    @FXML
    private void KeysEvents(KeyEvent event) throws Exception {
        KeyCode keyCode = event.getCode();
        // Enter runs the same validation and submit as the confirm button.
        if (keyCode == KeyCode.ENTER) {
            AjouterOption();
        }
    }


    @FXML
    public void VersionFR(){
        // On the normal path, the title set here is later replaced by initWindow or initForUpdate.
        titre.setText("Ajouter option de produit");
        fx_listesotion.setText("Liste de sous option :");
        btn_addoption.setText("Sous option");
        btn_supp.setText("Supprimer");
        btn_add.setText("Valider");
        Designation.setPromptText("Désignation");
    }

    @FXML
    public void VersionArb(){
        titre.setText("إضافة خيار المنتج");
        fx_listesotion.setText("قائمة الخيارات الفرعية:");
        btn_addoption.setText("أضف خيار فرعي");
        btn_supp.setText("حذف");
        btn_add.setText("تأكيد");
        Designation.setPromptText("الإسم");
    }
}
