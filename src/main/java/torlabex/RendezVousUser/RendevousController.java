/*
 * Edits a single appointment in a form whose labels and notify choices follow the logged-in user's
 * language, either "fr" or "arb". A caller first runs initWindow with a preset date for a new
 * appointment, or initForUpdate with an existing model, and either one stores the window to close
 * later. Valider then copies the form into the model through add, posts it as JSON to the create
 * or update route, shows the server's reply and closes the window. A failed request leaves the
 * window open.
 */
package torlabex.RendezVousUser;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.RendezvousModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

import org.json.JSONObject;

public class RendevousController implements Initializable {

    @FXML
    private Label fx_titre;

    @FXML
    private JFXTextField titre;

    @FXML
    private JFXDatePicker date_exp;

    @FXML
    private JFXComboBox<String> notifier;

    @FXML
    private TextArea detail;

    @FXML
    private JFXButton valider;

    /**
     * Window passed in by the init methods; Valider closes it after a successful post, so one of
     * them must run before Valider.
     */
    WindowsComponent currentWindow;
    /**
     * Chooses the update route in Valider; only initForUpdate sets it, and initWindowForUpdate
     * leaves it false.
     */
    private boolean isUpdate = false;
    /**
     * Model being edited; initForUpdate supplies it, while a new appointment gets a fresh one in
     * Valider before add fills it.
     */
    private RendezvousModele Rendezvous = null;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Only "fr" and "arb" are handled; for any other language the combobox stays empty and no
        // prompt texts are set here.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
            // comboboux notifier/not notifier
            notifier.getItems().addAll("notifer", "non notifier");

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
            // comboboux notifier/not notifier
            notifier.getItems().addAll("إشعار", "دون إشعار");

        }
    }

    /**
     * Prepares the form for a new appointment: the given date is preselected and the notify choice
     * defaults to the "notify" label of the current language.
     */
    public void initWindow(WindowsComponent windowTMP, LocalDate date) {
        currentWindow = windowTMP;
        date_exp.setValue(date);
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            notifier.setValue("notifer");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
            // comboboux notifier/not notifier
            notifier.setValue("إشعار");

        }
    }

    public void initWindowForUpdate(WindowsComponent windowTMP) {
        currentWindow = windowTMP;
    }

    /**
     * Fills the form from an existing appointment and switches Valider to the update route. The
     * stored date must be ISO yyyy-MM-dd for LocalDate.parse, and null or "/" leaves the picker
     * empty. A null detail is shown as "/", which add then writes back into the model if the field
     * is left as is.
     */
    public void initForUpdate(WindowsComponent windowTMP, RendezvousModele Rendezvous) {
        currentWindow = windowTMP;
        this.Rendezvous = Rendezvous;
        titre.setText(Rendezvous.getTitre());
        detail.setText(Rendezvous.getDetail() != null ? Rendezvous.getDetail() : "/");
        isUpdate = true;
        if (Rendezvous.getDate() != null && !Rendezvous.getDate().equals("/"))
            date_exp.setValue(LocalDate.parse(Rendezvous.getDate()));
        if (Rendezvous.getDetail() != null)
            Rendezvous.setDetail(Rendezvous.getDetail());

        // The combobox is set by matching its exact label text, so these strings must stay equal
        // to the items added in initialize and to those tested in add.
        if (Rendezvous.isNotifier()) {
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                notifier.setValue("notifer");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                notifier.setValue("إشعار");

            }
        } else {
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                notifier.setValue("non notifier");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {

                notifier.setValue("دون إشعار");

            }
        }
    }

    /**
     * Both branches run add before building the JSON, so the model carries the current form
     * values; the keys date, designation, detail and is_notified form the request body. With
     * org.json, a null detail makes put drop that key.
     */
    @FXML
    void Valider() {
        if (isUpdate) {
            add();
            try {
                JSONObject Myjson = new JSONObject();
                Myjson.put("date", Rendezvous.getDate());
                Myjson.put("designation", Rendezvous.getTitre());
                Myjson.put("detail", Rendezvous.getDetail());
                Myjson.put("is_notified", Rendezvous.isNotifier());

                System.out.append("rendez vous json : " + Myjson);
                // The update route is built from the model id, so the model passed to
                // initForUpdate must carry one.
                String result = NetworkApi.httpPost(Myjson, ExternalRoute.getRouteUpdateRendzevousUser(Rendezvous.getId()));

                // messag success
                Alert Message;
                Message = new Alert(AlertType.INFORMATION);
                if (FXMLLoginController.user.getLangage().equals("fr")) {

                    Message.setTitle("Information");
                    Message.setHeaderText("Modifier rendez-voud :   ");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    Message.setTitle("ملف");
                    Message.setHeaderText("إضافة موعد:   ");
                }
                // The server's response text is shown unchanged in the information alert.
                Message.setContentText(result);
                Message.showAndWait();

            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null"; the return
                // skips the close so the form stays available for another try.
                new Alert(AlertType.ERROR, String.valueOf(e.getMessage())).showAndWait();
                return;
            }

        }
        // add new rendez vous
        if (!isUpdate) {
            // New appointments start from an empty model that add then fills from the form.
            Rendezvous = new RendezvousModele();
            add();
            try {
                JSONObject Myjson = new JSONObject();
                Myjson.put("date", Rendezvous.getDate());
                Myjson.put("designation", Rendezvous.getTitre());
                Myjson.put("detail", Rendezvous.getDetail());
                Myjson.put("is_notified", Rendezvous.isNotifier());
                System.out.append("rendez vous json : " + Myjson);

                String result = NetworkApi.httpPost(Myjson, ExternalRoute.getRoutePostRendzevousUser());

                // messag success
                Alert Message;
                Message = new Alert(AlertType.INFORMATION);
                if (FXMLLoginController.user.getLangage().equals("fr")) {

                    Message.setTitle("Information");
                    Message.setHeaderText("Ajouter rendez-voud :   ");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    Message.setTitle("ملف");
                    Message.setHeaderText("إضافة موعد:   ");
                }
                Message.setContentText(result);
                Message.showAndWait();
            } catch (Exception e) {
                new Alert(AlertType.ERROR, String.valueOf(e.getMessage())).showAndWait();
                return;
            }

        }

        currentWindow.Close();
    }

    @FXML
    public void VersionFR() {
        fx_titre.setText("Rendez-vous");
        titre.setPromptText("Titre");
        valider.setText("Valider");
        date_exp.setPromptText("Date");
        notifier.setPromptText("Notifier/Non notifier");
        detail.setPromptText("Détail");
    }

    @FXML
    public void VersionArb() {

        fx_titre.setText("موعد");
        titre.setPromptText("العنوان");
        valider.setText("تأكيد");
        date_exp.setPromptText("تاريخ الموعد");
        notifier.setPromptText("إشعار/دون إشعار");
        detail.setPromptText("تفاصيل");
    }

    /**
     * Copies the form into the current model only when the title is non-empty and a date is
     * picked; otherwise it shows a warning and leaves the model unchanged. LocalDate.toString
     * gives the ISO form that initForUpdate parses back.
     */
    private void add() {
        if (!titre.getText().isEmpty() && date_exp.getValue() != null) {
            Rendezvous.setTitre(titre.getText());
            Rendezvous.setDate(date_exp.getValue().toString());
            // An empty detail field keeps whatever detail the model already had.
            if (!detail.getText().isEmpty())
                Rendezvous.setDetail(detail.getText());

            // Notify is true only for the two "notify" labels; "non notifier", its Arabic
            // counterpart or no selection all give false. For example, choosing "non notifier"
            // fails both equals checks and reaches setNotifier(false).
            if (notifier.getValue() != null && (notifier.getValue().equals("notifer")
                    || notifier.getValue().equals("إشعار"))) {
                Rendezvous.setNotifier(true);
            }
            else {
                Rendezvous.setNotifier(false);
            }
        } else {

            Alert alert = new Alert(AlertType.ERROR);

            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Ajouter rendez-voud :   ");
                alert.setContentText(
                        "Pour ajouter un rendez-vous le titre et la date sont obligatoires !");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("إضافة موعد :   ");
                alert.setContentText("لإضافة موعد العنوان والتاريخ إلزاميين");
            }

            alert.showAndWait();
        }
    }

}
