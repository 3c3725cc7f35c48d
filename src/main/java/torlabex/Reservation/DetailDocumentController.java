/*
 * Runs a JavaFX dialog for entering or editing a document tied to a reservation: designation,
 * reference, expiry date and a picked file, which is read and base64-encoded into a data-URI
 * string. After FXML loading, one of the init methods must supply the window, the parent
 * DetailsReservationController and the mode flags. The pair isUpdate/isUpdateReservation then
 * picks one of four paths in Valider. New documents are built by add and handed to the parent's
 * table; in reservation mode they are also posted to the server through NetworkApi, while edits
 * outside that mode only change the shared DocumentsModele.
 */
package torlabex.Reservation;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DocumentsModele;
import torlabex.Models.ReservationModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.Base64;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailDocumentController implements Initializable {

    @FXML
    private Label titre;

    @FXML
    private JFXTextField Designation;

    @FXML
    private JFXTextField Reference;

    @FXML
    private JFXDatePicker date_exp;

    @FXML
    private TextField fx_file_name;

    @FXML
    private JFXButton btn_add_file;

    @FXML
    private JFXButton valider;

    /**
     * Closed at the end of Valider, so an init method must have set it before the button is
     * pressed.
     */
    WindowsComponent currentWindow;
    /**
     * In add mode, add replaces this with a fresh instance each time it runs; in edit mode it is
     * the caller's own object, changed in place.
     */
    private DocumentsModele document = null;
    /**
     * Data URI of the last file picked in selectFile, or null before any pick or when the
     * extension is not one of those handled; add refuses to build a document while it is null.
     */
    private String encodage = null;
    /**
     * Parent controller whose table receives new documents through addDocumentToTable.
     */
    private DetailsReservationController reservationDetails = null;
    /**
     * Set only by the two initForUpdate methods; together with isUpdateReservation it picks the
     * branch in Valider.
     */
    boolean isUpdate = false;
    private FileChooser FileChooser;
    private File file;
    private Stage StageDialog;
    /**
     * When true, Valider sends the document to the server; when false, changes stay on the model
     * for the parent to deal with.
     */
    private boolean isUpdateReservation = false;
    /**
     * Set only by initWindowForUpdate; its id builds the post route in the add-and-send branch of
     * Valider.
     */
    ReservationModel reservation = null;

    /**
     * Runs when the FXML loads, before any init method, and localises texts from the static
     * logged-in user; a language other than "fr" or "arb" leaves the FXML's own texts.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("fr"))
            VersionFR();

        if (FXMLLoginController.user.getLangage().equals("arb"))
            VersionArb();

    }

    /**
     * Fills the fields from an existing document and switches to edit mode; an empty designation
     * or reference shows as "/". The file field shows the designation plus ".pdf", not a real file
     * name, and encodage stays null until the user picks a new file.
     */
    public void initForUpdate(WindowsComponent windowTMP,
            DetailsReservationController preService, DocumentsModele document,
            boolean isUpdateReservation) {
        currentWindow = windowTMP;

        System.out.println("fichier :" + document.getFichier());

        this.reservationDetails = preService;

        this.Designation.setText(!document.getDesignation().isEmpty() ? document.getDesignation() : "/");
        this.Reference.setText(!document.getReference().isEmpty() ? document.getReference() : "/");

        this.fx_file_name.setText(!document.getDesignation().isEmpty() ? document.getDesignation() + ".pdf" : "/");

        this.isUpdate = true;
        this.isUpdateReservation = isUpdateReservation;

        // The stored date must be ISO yyyy-MM-dd, the form LocalDate.toString writes in Valider,
        // or parse throws.
        if (document.getDateExpiration() != null && !document.getDateExpiration().equals("/"))
            this.date_exp.setValue(LocalDate.parse(document.getDateExpiration()));

        this.document = document;
    }

    /**
     * Same filling as initForUpdate, but it forces server mode and leaves reservationDetails
     * unset, so Valider takes the server update branch.
     */
    public void initForUpdateListeDocumentExpire(WindowsComponent windowTMP,
            DocumentsModele document) {

        currentWindow = windowTMP;

        System.out.println("fichier :" + document.getFichier());

        this.Designation.setText(!document.getDesignation().isEmpty() ? document.getDesignation() : "/");
        this.Reference.setText(!document.getReference().isEmpty() ? document.getReference() : "/");

        this.fx_file_name.setText(!document.getDesignation().isEmpty() ? document.getDesignation() + ".pdf" : "/");

        this.isUpdate = true;
        this.isUpdateReservation = true;

        if (document.getDateExpiration() != null && !document.getDateExpiration().equals("/"))
            this.date_exp.setValue(LocalDate.parse(document.getDateExpiration()));

        this.document = document;
    }

    /**
     * Flags (isUpdate, isUpdateReservation) map to: (false,false) local add, (false,true) add then
     * post, (true,false) local edit, (true,true) post update. The window closes afterwards unless
     * a network call throws.
     */
    @FXML
    void Valider() {
        // ajout document
        if (!isUpdate && !isUpdateReservation) {
            // add only adds when designation, file name and encodage are all set; otherwise the
            // window still closes with nothing added.
            add();
        }

        // ajout context of document
        if (!isUpdate && isUpdateReservation && !Designation.getText().isEmpty() && !fx_file_name.getText().isEmpty() && encodage != null) {
            // add appends the new row to the parent table before the post, so the row is shown
            // locally even if the post then fails.
            add();
            document.setIdPrestation(reservation.getId());
            // ajout document via service
            try {

                System.out.println("route add doc / reservation"
                        + ExternalRoute.getRoutePostDocumentReservation(reservation.getId()));

                // Payload has the shape {"documents":[{...}]} holding one element; null fields are
                // left out, while designation is always sent.
                JSONObject Myjson = new JSONObject();
                JSONObject obj = new JSONObject();
                JSONArray liste = new JSONArray();
                if (document.getId() != null)
                    Myjson.put("id", document.getId());
                if (document.getReference() != null)
                    Myjson.put("reference", document.getReference());
                Myjson.put("designation", document.getDesignation());
                if (document.getDateExpiration() != null)
                    Myjson.put("date_expiration", document.getDateExpiration());
                if (document.getFichier() != null)
                    Myjson.put("fichier", document.getFichier());
                liste.put(Myjson);
                obj.put("documents", liste);

                System.out.println("Myjson document : " + obj);

                // The raw response string from NetworkApi.httpPost becomes the alert's content
                // text.
                String result = NetworkApi.httpPost(obj,
                        ExternalRoute.getRoutePostDocumentReservation(reservation.getId()));

                // messag success
                Alert Message;
                Message = new Alert(AlertType.INFORMATION);
                if (FXMLLoginController.user.getLangage().equals("fr")) {

                    Message.setTitle("Information");
                    Message.setHeaderText("L'ajoute d'un document :   ");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    Message.setTitle("ملف");
                    Message.setHeaderText("إضافة ملف:   ");
                }
                Message.setContentText(result);
                Message.showAndWait();

            } catch (Exception ex) {
                System.out.println("err modf commentaire " + ex);
                // Any exception shows an error alert and returns early, which skips Close so the
                // dialog stays open for another try.
                new Alert(AlertType.ERROR, FXMLLoginController.user.getLangage().equals("arb") ? "لم يتم حفظ الملف" : "Le document n'a pas été enregistré.").showAndWait();
                return;
            }
        }

        // un document pas encore envoyé : sa modification reste dans l'éditeur, qui l'enverra
        if (isUpdate && !isUpdateReservation && !Designation.getText().isEmpty()) {
            // Edits the caller's model in place, so the parent sees the change without adding it
            // again; the file is only replaced when a new one was picked, and an empty reference
            // or date keeps the old value.
            document.setDesignation(Designation.getText());
            if (encodage != null) {
                document.setFichier(encodage);
            }
            if (!Reference.getText().isEmpty()) {
                document.setReference(Reference.getText());
            }
            if (date_exp.getValue() != null) {
                document.setDateExpiration(date_exp.getValue().toString());
            }
        }
        // update docs
        if (isUpdate && isUpdateReservation && !Designation.getText().isEmpty()) {
            document.setDesignation(Designation.getText());
            document.setFichier(encodage);

            if (!Reference.getText().isEmpty())
                document.setReference(Reference.getText());

            if (date_exp.getValue() != null)
                document.setDateExpiration(date_exp.getValue().toString());

            try {
                // The update route carries no reservation id, unlike the add route, and the body
                // is the whole model as serialised by DocumentsModele.toJson.
                String result = NetworkApi.httpPost(DocumentsModele.toJson(document),
                        ExternalRoute.getRouteUpdateDocumentReservation());

                // messag success
                Alert Message;
                Message = new Alert(AlertType.INFORMATION);
                if (FXMLLoginController.user.getLangage().equals("fr")) {

                    Message.setTitle("Information");
                    Message.setHeaderText("Modifer document :   ");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    Message.setTitle("ملف");
                    Message.setHeaderText("تعديل الملف:   ");
                }
                Message.setContentText(result);
                Message.showAndWait();
            } catch (
                    Exception ex) {
                System.out.println("err modf document " + ex);
                new Alert(AlertType.ERROR, FXMLLoginController.user.getLangage().equals("arb") ? "لم يتم حفظ تعديل الملف" : "La modification du document n'a pas été enregistrée.").showAndWait();
                return;
            }

        }

        // Also reached when no branch matched, e.g. an empty designation in edit mode, so the
        // dialog closes without saving.
        currentWindow.Close();
    }

    @FXML
    public void VersionFR() {
        valider.setText("Valider");
        this.Designation.setPromptText("Désignation");
        this.titre.setText("Document");
        Reference.setPromptText("Référence");
        date_exp.setPromptText("Date d'expiration");
        fx_file_name.setPromptText("Fichier sélectionné");
    }

    @FXML
    public void VersionArb() {
        valider.setText("تأكيد");
        this.Designation.setPromptText("الإسم");
        this.titre.setText("إضافة ملف");
        Reference.setPromptText("المرجع");
        date_exp.setPromptText("تاريخ إنتهاء الصلاحية");
        fx_file_name.setPromptText("إسم الملف");
    }

    /**
     * Add mode: the finished document goes to the parent's table; unlike initWindowForUpdate, no
     * reservation is supplied for the server branch.
     */
    public void initWindow(WindowsComponent windowTMP,
            DetailsReservationController preService, boolean isUpdatePrestation) {
        currentWindow = windowTMP;
        this.reservationDetails = preService;
        this.isUpdateReservation = isUpdatePrestation;

    }

    /**
     * Add mode with a reservation, whose id the add-and-send branch of Valider uses to build the
     * post route.
     */
    public void initWindowForUpdate(WindowsComponent windowTMP,
            DetailsReservationController reservationDetails, boolean isUpdatePrestation, ReservationModel reservation) {
        currentWindow = windowTMP;
        this.reservationDetails = reservationDetails;
        this.isUpdateReservation = isUpdatePrestation;
        this.reservation = reservation;
    }

    @FXML
    void selectFile() throws FileNotFoundException, IOException, Exception {

        // These filters only limit which files the dialog lists; which files get encoded is
        // decided later from the file name's extension.
        ExtensionFilter pdf = new ExtensionFilter("Text files (*.pdf)", "*.pdf");
        ExtensionFilter word = new ExtensionFilter("Text files (*.docx)", "*.docx");
        ExtensionFilter excel = new ExtensionFilter("Text files (*.xsl)", "*.xls");
        ExtensionFilter txt = new ExtensionFilter("Text files (*.txt)", "*.txt");
        FileChooser = new FileChooser();

        FileChooser.getExtensionFilters().addAll(pdf, word, excel, txt);

        // File Chooser path

        try {
            // Reopens the last folder kept in the static FXMLInitialController.path; if setting it
            // throws, the chooser falls back to the C:\ root.
            FileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {

            FileChooser.setInitialDirectory(new File("C:\\"));
        }
        // Show open file dialog
        file = FileChooser.showOpenDialog(StageDialog);

        if (file != null) {

            // Takes the text after the last dot, lowercased: "Report.PDF" gives "pdf"; a name with
            // no dot gives the whole name, since lastIndexOf returns -1 and substring(0) follows.
            String format = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
            System.out.println("format de fichier :" + format);

            // chemin pour le downloder
            FXMLInitialController.path = file.getParent();

            try {

                // Cleared first, so a pick with an unhandled extension leaves encodage null rather
                // than keeping the previous file.
                encodage = null;
                fx_file_name.setText(file.getName());
                // encodage de fichie
                if (format.equals("txt"))
                    encodage = "data:@file/plain;base64," + encodeFileToBase64(file.getPath());
                // Each handled extension gets a data-URI prefix with its MIME type before the
                // base64 text, e.g. "data:application/pdf;base64,..."; xlsx is handled here
                // although no filter lists it.
                if (format.equals("pdf"))
                    encodage = "data:application/" + format + ";base64," + encodeFileToBase64(file.getPath());
                if (format.equals("docx"))
                    encodage = "data:application/vnd.openxmlformats-officedocument.wordprocessingml.document;base64,"
                            + encodeFileToBase64(file.getPath());
                if (format.equals("xls") || format.equals("xlsx"))
                    encodage = "data:application/vnd.openxmlformats-officedocument.spreadsheetml.sheet;base64,"
                            + encodeFileToBase64(file.getPath());
            } catch (Exception ex) {
                System.out.println("------------------------------>" + ex);
                Alert alert = new Alert(AlertType.ERROR);

                if (FXMLLoginController.user.getLangage().equals("fr")) {

                    alert.setTitle("Erreur");
                    alert.setHeaderText("Erreur :   Le fichier doit être au format pdf ");
                    alert.setContentText("le fichier est incompatible ,changer fichier SVP");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    alert.setTitle("خطأ");
                    alert.setHeaderText("خطأ :   يجب أن يكون الملف بصيغة pdf ");
                    alert.setContentText("الملف غير متوافق، يرجى تغيير الملف");
                }
                alert.showAndWait();
            }

        }
    }

    /**
     * Reads the file into an array sized by file.length and returns standard base64, where every 3
     * bytes become 4 characters, so a 3000-byte file gives 4000 characters; on IOException it
     * prints the trace and returns null.
     */
    private static String encodeFileToBase64(String filePath) {

        File file = new File(filePath);
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            fileInputStream.read(bytes);
            return Base64.getEncoder().encodeToString(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Always starts from a new empty model, then fills it only when designation, file name and
     * encodage are all present, with reference defaulting to "/".
     */
    private void add() {
        document = new DocumentsModele();
        if (!Designation.getText().isEmpty() && !fx_file_name.getText().isEmpty() && encodage != null) {

            if (!Reference.getText().isEmpty())
                document.setReference(Reference.getText());
            else
                document.setReference("/");

            if (!encodage.isEmpty())
                document.setFichier(encodage);

            if (!Designation.getText().isEmpty())
                document.setDesignation(Designation.getText());
            else
                document.setDesignation("/");
            if (date_exp.getValue() != null)
                document.setDateExpiration(date_exp.getValue().toString());

            // Needs reservationDetails to be set, which initWindow, initWindowForUpdate and
            // initForUpdate do.
            reservationDetails.addDocumentToTable(document);
        }
    }

}
