/*
 * Backs a form for creating or editing an appointment (rendez-vous), labelled in French or Arabic
 * according to the logged-in user's language. After FXML loading calls initialize, the caller uses
 * one of the init methods to hand over the window, the list controller and the mode flags; the
 * update variants also fill the fields from an existing model. When Valider runs, it picks a
 * branch from the combination of isUpdate, isListeRendezVousProche and isUpdatePrestation. add()
 * copies the fields into the shared Rendezvous model, and each branch then either adds that model
 * to the list table only, or posts it as JSON to a server route and shows the reply.
 */
package torlabex.Service;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.RendezvousModele;
import torlabex.Models.ServiceModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

import org.json.JSONArray;
import org.json.JSONObject;

public class RendevousController implements Initializable {
    @FXML
    private Label fx_titre;
    @FXML
    private JFXTextField titre;
    @FXML
    private JFXDatePicker date_exp;
    @FXML
    private JFXComboBox<String> traite;
    @FXML
    private JFXComboBox<String> notifier;
    @FXML
    private TextArea detail;
    @FXML
    private JFXButton valider;
    /**
     * Window that hosts this form; Valider closes it at the end unless a branch returned early.
     */
    WindowsComponent currentWindow;
    /**
     * List controller whose AddToTable receives the created or edited model; the first, third and
     * fourth branches of Valider call it.
     */
    DetailRendevousController ListeRendezvous = null;
    /**
     * With isListeRendezVousProche and isUpdatePrestation, selects the branch Valider runs; only
     * initForUpdate and initForUpdateRendezVousProche set it and isListeRendezVousProche to true.
     */
    private boolean isUpdate = false;
    /**
     * Model shared by the init methods, add() and Valider: the add branches replace it with a new
     * instance, and the update branches edit the one passed in.
     */
    private RendezvousModele Rendezvous = null;
    private boolean isListeRendezVousProche = false;
    private boolean isUpdatePrestation = false;
    /**
     * Service whose id goes into the post route and the model's prestation id when adding under a
     * service; only initWindowForUpdate sets it, so the third branch of Valider needs that
     * initializer.
     */
    ServiceModele service=null;

    /**
     * Fills both combo boxes with the labels of the user's language; add() later maps those same
     * strings back to booleans, so the two must stay in step. A language other than "fr" or "arb"
     * leaves the combos empty and the prompts unset.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
            traite.getItems().addAll("traite", "non traite");
            notifier.getItems().addAll("notifer", "non notifier");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
            traite.getItems().addAll("تمت معالجته", "لم يعالج بعد");
            notifier.getItems().addAll("إشعار", "دون إشعار");
        }

    }

    /**
     * Add mode: isUpdate and isListeRendezVousProche keep their false defaults, so Valider takes
     * the first branch, or the third when isUpdatePrestation is true.
     */
    public void initWindow(WindowsComponent windowTMP, DetailRendevousController ListeRendezvous, boolean isUpdatePrestation) {
        //تمرير الفورم و تحديد اذا كان الاضافة او التعديل
        currentWindow = windowTMP;
        this.ListeRendezvous = ListeRendezvous;
        this.isUpdatePrestation = isUpdatePrestation;
    }
    /**
     * Same as initWindow but also stores the service that the third branch of Valider uses for the
     * route and the prestation id.
     */
    public void initWindowForUpdate(WindowsComponent windowTMP, DetailRendevousController ListeRendezvous, boolean isUpdatePrestation,ServiceModele service) {
        //تمرير الفورم و تحديد اذا كان الاضافة او التعديل
        currentWindow = windowTMP;
        this.ListeRendezvous = ListeRendezvous;
        this.isUpdatePrestation = isUpdatePrestation;
        this.service = service;
    }
    /**
     * Edit mode: sets both isUpdate and isListeRendezVousProche, so Valider takes the second
     * branch when isUpdatePrestation is false, or the fourth when it is true and the model has a
     * prestation id. Then loads the model into the fields.
     */
    public void initForUpdate(WindowsComponent windowTMP, DetailRendevousController ListeRendezvous,RendezvousModele Rendezvous, boolean isUpdatePrestation) {
        //تمرير الفورم و تحديد اذا كان الاضافة او التعديل
        currentWindow = windowTMP;
        this.ListeRendezvous = ListeRendezvous;
        this.isUpdatePrestation = isUpdatePrestation;
        this.Rendezvous=Rendezvous;

        titre.setText(Rendezvous.getTitre());
        // A missing detail shows as "/" in the text area; since add() copies any non-empty text,
        // saving without clearing it stores "/".
        detail.setText((Rendezvous.getDetail() != null)? Rendezvous.getDetail() : "/");

        isUpdate = true;
        isListeRendezVousProche = true;
        // "/" is treated like null as a missing date, so parse runs only on a real value, which
        // LocalDate.parse expects in ISO yyyy-MM-dd form.
        if ((Rendezvous.getDate() != null)&& (!"/".equals(Rendezvous.getDate())))
            date_exp.setValue(LocalDate.parse(Rendezvous.getDate()));
        if (Rendezvous.getDetail() != null)
            Rendezvous.setDetail(Rendezvous.getDetail());
        // The combo is set to the string of the user's language that add() reads back as the same
        // boolean.
        if (Rendezvous.isEtat_traitemnt()) {
            if (FXMLLoginController.user.getLangage().equals("fr"))
                traite.setValue("traite");
            if (FXMLLoginController.user.getLangage().equals("arb"))
                traite.setValue("تمت معالجته");
        } else {
            if (FXMLLoginController.user.getLangage().equals("fr"))
                traite.setValue("non traite");
            if (FXMLLoginController.user.getLangage().equals("arb"))
                traite.setValue("لم يعالج بعد");
        }

        if (Rendezvous.isNotifier()) {
            if (FXMLLoginController.user.getLangage().equals("fr"))
                notifier.setValue("notifer");
            if (FXMLLoginController.user.getLangage().equals("arb"))
                notifier.setValue("إشعار");
        } else {
            if (FXMLLoginController.user.getLangage().equals("fr"))
                notifier.setValue("non notifer");
            if (FXMLLoginController.user.getLangage().equals("arb"))
                notifier.setValue("دون إشعار");
        }
    }

    /**
     * Runs the one branch whose flags match the init method that was used. For example, after
     * initForUpdateRendezVousProche, with isUpdate and isListeRendezVousProche true and
     * isUpdatePrestation false, only the second branch runs and then the window closes.
     */
    @FXML
    void Valider() {
        System.out.println("isUpdate = "+isUpdate);
        System.out.println("isListeRendezVousProche = "+isListeRendezVousProche);
        System.out.println("isUpdatePrestation = "+isUpdatePrestation);
        if ((isUpdate == false) && (isListeRendezVousProche == false) && (isUpdatePrestation == false)) {
            Rendezvous = new RendezvousModele();
            add();
            // add() only shows an alert on a missing title or date, so this return keeps the
            // window open and keeps the empty model out of the table.
            if (titre.getText().isEmpty() || date_exp.getValue() == null) return;
            ListeRendezvous.AddToTable(Rendezvous, false);

        }
        // Edit without a prestation: the model, edited in place by add(), is sent whole through
        // RendezvousModele.toJson to the update route, and the server's reply text is shown.
        if ((isUpdate == true) && (isListeRendezVousProche == true) && (isUpdatePrestation == false)) {
            add();
            try {
                System.out.println("route update rendez-vous depuisre RendezVousProche : " + ExternalRoute.getRouteUpdateRendezvous());
                String result = NetworkApi.httpPost(RendezvousModele.toJson(Rendezvous), ExternalRoute.getRouteUpdateRendezvous());
                Alert Message = new Alert(Alert.AlertType.INFORMATION);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    Message.setTitle("Information");
                    Message.setHeaderText("Modifer rendez-voud :   ");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    Message.setTitle("ملف");
                    Message.setHeaderText("تعديل موعد:   ");
                }
                Message.setContentText(result);
                Message.showAndWait();

            } catch (Exception ex) {
                System.out.println("err modf document " + ex);
                new Alert(Alert.AlertType.ERROR, String.valueOf(ex.getMessage())).showAndWait();
                return;
            }
        }
        // Add under a service: unlike the first branch, the new appointment is posted to the
        // server before it is added to the table.
        if ((isUpdate == false) && (isListeRendezVousProche == false) && (isUpdatePrestation == true)) {
            Rendezvous = new RendezvousModele();
            add();
            if (titre.getText().isEmpty() || date_exp.getValue() == null) return;
            Rendezvous.setIdPrestation(service.getId());
            try{
                // Body sent: an object whose "rendez-vous" key holds a one-element array with id,
                // date, designation, detail, is_notified and is_effectue, built by hand here
                // rather than through toJson.
                JSONObject Myjson = new JSONObject();
                JSONObject obj = new JSONObject();
                JSONArray liste = new JSONArray();
                Myjson.put("id", Rendezvous.getId());
                Myjson.put("date", Rendezvous.getDate());
                Myjson.put("designation", Rendezvous.getTitre());
                Myjson.put("detail", Rendezvous.getDetail());
                Myjson.put("is_notified",Rendezvous.isNotifier());
                Myjson.put("is_effectue",Rendezvous.isEtat_traitemnt());
                liste.put(Myjson);
                obj.put("rendez-vous", liste);
                System.out.println("route update rendez-vous : " + ExternalRoute.getRoutePostRendezVousPrestation(service.getId()));

                // The table is updated only after the post returns without throwing, so a failed
                // post leaves the list unchanged.
                String result = NetworkApi.httpPost(obj, ExternalRoute.getRoutePostRendezVousPrestation(service.getId()));
                ListeRendezvous.AddToTable(Rendezvous, false);
                Alert Message = new Alert(Alert.AlertType.INFORMATION);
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

            } catch (Exception ex) {
                new Alert(Alert.AlertType.ERROR, String.valueOf(ex.getMessage())).showAndWait();
                return;
            }
        }

        // Edit of an appointment tied to a prestation; it needs a non-null prestation id, so with
        // isUpdatePrestation true and no id, no branch runs and the window just closes.
        if ((isUpdate == true) && (isListeRendezVousProche == true) && (isUpdatePrestation == true) && (Rendezvous.getIdPrestation() != null)) {
            add();
            // The table row is updated with the flag true before the post, so it shows the edit
            // even if the post then fails.
            ListeRendezvous.AddToTable(Rendezvous, true);
            try {
                System.out.println("route update rendez-vous : " + ExternalRoute.getRouteUpdateRendezvous());
                String result = NetworkApi.httpPost(RendezvousModele.toJson(Rendezvous), ExternalRoute.getRouteUpdateRendezvous());
                Alert Message = new Alert(Alert.AlertType.INFORMATION);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    Message.setTitle("Information");
                    Message.setHeaderText("Modifer rendez-voud :   ");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    Message.setTitle("ملف");
                    Message.setHeaderText("تعديل موعد:   ");
                }
                Message.setContentText(result);
                Message.showAndWait();

            } catch (Exception ex) {
                System.out.println("err modf document " + ex);
                new Alert(Alert.AlertType.ERROR, String.valueOf(ex.getMessage())).showAndWait();
                return;
            }
        }
        // Reached after any branch that did not return, including when no branch matched the
        // flags.
        currentWindow.Close();


    }

    /**
     * Sets the French title, button text and field prompts; initialize calls it when the user
     * language is "fr".
     */
    @FXML
    public void VersionFR() {
        fx_titre.setText("Rendez-vous");
        titre.setPromptText("Titre");
        valider.setText("Valider");
        date_exp.setPromptText("Date");
        traite.setPromptText("Traité/Non traité");
        notifier.setPromptText("Notifier/Non notifier");
        detail.setPromptText("Détail");

    }

    /**
     * Arabic counterpart of VersionFR, called from initialize for language "arb".
     */
    @FXML
    public void VersionArb() {
        fx_titre.setText("موعد");
        titre.setPromptText("العنوان");
        valider.setText("تأكيد");
        date_exp.setPromptText("تاريخ الموعد");
        traite.setPromptText("تمت معالجته/ليس بعد");
        notifier.setPromptText("إشعار/دون إشعار");
        detail.setPromptText("تفاصيل");

    }
        /**
         * Edit mode without a list controller: isUpdatePrestation stays false, so Valider takes
         * the second branch, which posts the update and never touches ListeRendezvous.
         */
        public void initForUpdateRendezVousProche(WindowsComponent windowTMP,RendezvousModele Rendezvous){
                currentWindow=windowTMP;
                isListeRendezVousProche=true;
                this.Rendezvous=Rendezvous;
                titre.setText(Rendezvous.getTitre());
                detail.setText((Rendezvous.getDetail() != null)? Rendezvous.getDetail() : "/");
                isUpdate=true;
            if ((Rendezvous.getDate() != null)&& (!"/".equals(Rendezvous.getDate())))
                date_exp.setValue(LocalDate.parse(Rendezvous.getDate()));
            if(Rendezvous.getDetail()!=null)
                Rendezvous.setDetail(Rendezvous.getDetail());
            if(Rendezvous.isEtat_traitemnt()) {
                if (FXMLLoginController.user.getLangage().equals("fr"))
                    traite.setValue("traite");
                    if (FXMLLoginController.user.getLangage().equals("arb"))
                        traite.setValue("تمت معالجته");
                }
            else {
                if (FXMLLoginController.user.getLangage().equals("fr"))
                    traite.setValue("non traite");
                if (FXMLLoginController.user.getLangage().equals("arb"))
                    traite.setValue("لم يعالج بعد");
            }

            if(Rendezvous.isNotifier()){
                if (FXMLLoginController.user.getLangage().equals("fr"))
                    notifier.setValue("notifer");
                if (FXMLLoginController.user.getLangage().equals("arb"))
                    notifier.setValue("إشعار");
            }
            else{
                if (FXMLLoginController.user.getLangage().equals("fr"))
                    notifier.setValue("non notifer");
                if (FXMLLoginController.user.getLangage().equals("arb"))
                    notifier.setValue("دون إشعار");
            }

        }
        /**
         * Copies the form into Rendezvous only when the title is non-empty and a date is picked;
         * otherwise it shows a warning and leaves the model unchanged, which is why callers
         * re-check the same condition.
         */
        private void add(){
            if(!titre.getText().isEmpty()&& date_exp.getValue()!=null) {
                // إذا كانت حقل titre ليس فارغ , حينئذٍ نقوم بإضافة المحتوى الى النموذج
                Rendezvous.setTitre(titre.getText());
                // LocalDate.toString gives the ISO form that the init methods later parse back.
                Rendezvous.setDate(date_exp.getValue().toString());
                // An empty detail field leaves the model's previous detail as it was.
                if (!detail.getText().isEmpty()) {
                    // إذا كانت حقل detail ليس فارغ , حينئذٍ نقوم بإضافة المحتوى الى النموذج
                    Rendezvous.setDetail(detail.getText());
                }
                // يتم اختبار المحتوى الموجود في جافا لكل من حقول traite
                if ((traite.getValue() != null) && (traite.getValue().equals("traite") || traite.getValue().equals("تمت معالجته")))
                    Rendezvous.setEtat_traitemnt(true);
                else
                    Rendezvous.setEtat_traitemnt(false);
                // يتم اختبار المحتوى الموجود في جافا لكل من حقول notifier
                if ((notifier.getValue() != null) && (notifier.getValue().equals("notifer") || notifier.getValue().equals("إشعار"))) {
                    // A null or unrecognised combo value counts as false, so an untouched combo
                    // saves "not notified" and "not processed".
                    Rendezvous.setNotifier(true);
                } else {
                    Rendezvous.setNotifier(false);
                }

            }else{
                // في حالة حقل titre أو حقل date_exp فارغ يظهر رسالة خطأ
                Alert alert = new Alert(Alert.AlertType.ERROR);
                // The alert text follows the user language; for any other value the alert opens
                // with empty default text.
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    alert.setTitle("Avertissement");
                    alert.setHeaderText("Ajouter rendez-voud :   ");
                    alert.setContentText("Pour ajouter un rendez-vous le titre et la date sont obligatoires !");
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
