/*
 * Edits one document record (designation, reference, expiry date and an attached file) in a dialog
 * and hands the result either to the owning DetailsProspectionController table or straight to the
 * server. An init method chosen by the caller sets the isUpdate and isUpdatePrestation flags, and
 * Valider uses that pair to pick one of four branches: local add, local edit, add plus POST to a
 * service's document route, or edit plus POST to the update route. selectFile must run before a
 * new document can be added, because it fills encodage with a base64 data URI of the chosen file.
 * Labels and alerts follow the logged-in user's language, "fr" or "arb".
 */
package torlabex.Prospection;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DocumentsModele;
import torlabex.Models.ServiceModele;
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
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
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
     * Window hosting this dialog; Valider closes it when it finishes.
     */
    WindowsComponent currentWindow;
    /**
     * Record being edited: set by the update initialisers and replaced by a fresh instance on
     * every add() call.
     */
    private DocumentsModele document = null;
    /**
     * Data URI of the most recently selected file, or null until a selection has been encoded.
     */
    private String encodage = null;
    private DetailsProspectionController preService = null;
    /**
     * Together with isUpdatePrestation this picks the branch in Valider; only initForUpdate and
     * initForUpdateListeDocumentExpire set it to true.
     */
    boolean isUpdate = false;
    private FileChooser FileChooser;
    private File file;
    private Stage StageDialog;
    private boolean isUpdatePrestation = false;
    /**
     * Its id builds the POST route and is stamped on new documents in Valider's third branch, so
     * it must be set through initWindowForUpdate before that branch runs.
     */
    ServiceModele service = null;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // A language other than "fr" or "arb" leaves the texts defined in the FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
    }

    /**
     * Fills the form from an existing record so the dialog edits it, locally when
     * isUpdatePrestation is false and on the server when it is true.
     */
    public void initForUpdate(WindowsComponent windowTMP, DetailsProspectionController preService, DocumentsModele document, boolean isUpdatePrestation) {
        this.currentWindow = windowTMP;
        System.out.println("fichier :" + document.getFichier());
        this.preService = preService;
        Designation.setText(!document.getDesignation().isEmpty() ? document.getDesignation() : "/");
        Reference.setText(!document.getReference().isEmpty() ? document.getReference() : "/");
        // The file field only shows the designation plus ".pdf", whatever the stored type, but its
        // being non-empty lets Modf pass its check without choosing a new file.
        fx_file_name.setText(!document.getDesignation().isEmpty() ? document.getDesignation() + ".pdf" : "/");
        this.isUpdate = true;
        this.isUpdatePrestation = isUpdatePrestation;
        // "/" marks a missing date, so the picker stays empty then; other values must be ISO
        // yyyy-MM-dd, the form written by LocalDate.toString when the record was saved here.
        if (document.getDateExpiration() != null && !document.getDateExpiration().equals("/")) {
            date_exp.setValue(LocalDate.parse(document.getDateExpiration()));
        }
        this.document = document;
    }

    /**
     * Same filling as initForUpdate but always in server-update mode and without a parent
     * controller, which the update-and-POST branch never uses.
     */
    public void initForUpdateListeDocumentExpire(WindowsComponent windowTMP, DocumentsModele document) {
        this.currentWindow = windowTMP;
        System.out.println("fichier :" + document.getFichier());
        Designation.setText(!document.getDesignation().isEmpty() ? document.getDesignation() : "/");
        Reference.setText(!document.getReference().isEmpty() ? document.getReference() : "/");
        fx_file_name.setText(!document.getDesignation().isEmpty() ? document.getDesignation() + ".pdf" : "/");
        this.isUpdate = true;
        this.isUpdatePrestation = true;
        if (document.getDateExpiration() != null && !document.getDateExpiration().equals("/")) {
            date_exp.setValue(LocalDate.parse(document.getDateExpiration()));
        }
        this.document = document;
    }

    @FXML
    void Valider() {
        // Local add: the record goes only to the parent table, with nothing sent to the server.
        if (!isUpdate && !isUpdatePrestation) {
            add();
        }
        if (isUpdate && !isUpdatePrestation) {
            Modf();
        }
        // The same three conditions are checked inside add(), so here the new document is always
        // filled before it is posted.
        if (!isUpdate && isUpdatePrestation && !Designation.getText().isEmpty() && !fx_file_name.getText().isEmpty() && encodage != null) {
            add();
            // Needs service to be non-null, which only initWindowForUpdate provides.
            document.setIdPrestation(service.getId());
            try {
                System.out.println("route add doc / prestations" + ExternalRoute.getRoutePostDocumentProspection(service.getId()));
                JSONObject Myjson = new JSONObject();
                JSONObject obj = new JSONObject();
                JSONArray liste = new JSONArray();

                // Optional keys are written only when set, while designation is always sent; the
                // body looks like {"documents":[{...}]}, a one-element list.
                if (document.getId() != null) {
                    Myjson.put("id", document.getId());
                }
                if (document.getReference() != null) {
                    Myjson.put("reference", document.getReference());
                }
                Myjson.put("designation", document.getDesignation());
                if (document.getDateExpiration() != null) {
                    Myjson.put("date_expiration", document.getDateExpiration());
                }
                if (document.getFichier() != null) {
                    Myjson.put("fichier", document.getFichier());
                }
                liste.put(Myjson);
                obj.put("documents", liste);

                System.out.println("Myjson document : " + obj);

                // The server's reply text is shown as is in the information alert.
                String result = NetworkApi.httpPost(obj, ExternalRoute.getRoutePostDocumentProspection(service.getId()));
                Alert Message = new Alert(Alert.AlertType.INFORMATION);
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
                new Alert(Alert.AlertType.ERROR, String.valueOf(ex.getMessage())).showAndWait();
            }
        }

        // Only the designation is required here; an empty reference, an unset date or no new file
        // leave the stored values unchanged, whereas Modf writes "/" for an empty reference.
        if (isUpdate && isUpdatePrestation) {
            if (!Designation.getText().isEmpty()) {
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
                try {
                    String result = NetworkApi.httpPost(DocumentsModele.toJson(document), ExternalRoute.getRouteUpdateDocumentProspection());

                    Alert Message = new Alert(Alert.AlertType.INFORMATION);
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

                } catch (Exception ex) {
                    System.out.println("err modf document " + ex);
                    new Alert(Alert.AlertType.ERROR, String.valueOf(ex.getMessage())).showAndWait();
                }
            }
        }

        // Runs after every branch, so the dialog also closes when a branch's checks fail and
        // nothing is saved.
        currentWindow.Close();
    }

    @FXML
    public void VersionFR() {
        valider.setText("Valider");
        Designation.setPromptText("Désignation");
        titre.setText("Document");
        Reference.setPromptText("Référence");
        date_exp.setPromptText("Date d'expiration");
        fx_file_name.setPromptText("Fichier sélectionné");
    }

    @FXML
    public void VersionArb() {
        valider.setText("تأكيد");
        Designation.setPromptText("الإسم");
        titre.setText("إضافة ملف");
        Reference.setPromptText("المرجع");
        date_exp.setPromptText("تاريخ إنتهاء الصلاحية");
        fx_file_name.setPromptText("إسم الملف");
    }

    /**
     * Sets up a new-document dialog: isUpdate stays false, so Valider does a local add or, with
     * isUpdatePrestation true, an add and POST.
     */
    public void initWindow(WindowsComponent windowTMP, DetailsProspectionController preService, boolean isUpdatePrestation) {
        this.currentWindow = windowTMP;
        this.preService = preService;
        this.isUpdatePrestation = isUpdatePrestation;
    }

    /**
     * Like initWindow but also stores the service whose id the add-and-POST branch needs; isUpdate
     * stays false here as well.
     */
    public void initWindowForUpdate(WindowsComponent windowTMP, DetailsProspectionController preService, boolean isUpdatePrestation, ServiceModele service) {
        this.currentWindow = windowTMP;
        this.preService = preService;
        this.isUpdatePrestation = isUpdatePrestation;
        this.service = service;
    }

    @FXML
    void selectFile() throws FileNotFoundException, IOException, Exception {

        String format;

        // The filters only restrict what the chooser lists; the chain of ifs below decides which
        // extensions get encoded.
        FileChooser.ExtensionFilter pdf = new FileChooser.ExtensionFilter("Text files (*.pdf)", "*.pdf");
        FileChooser.ExtensionFilter word = new FileChooser.ExtensionFilter("Text files (*.docx)", "*.docx");
        FileChooser.ExtensionFilter excel = new FileChooser.ExtensionFilter("Text files (*.xsl)", "*.xls");
        FileChooser.ExtensionFilter txt = new FileChooser.ExtensionFilter("Text files (*.txt)", "*.txt");
        FileChooser = new FileChooser();
        FileChooser.getExtensionFilters().addAll(pdf, word, excel, txt);

        // Reuses the folder of the previous selection; if building or setting it throws, for
        // example while the path is still null, the chooser starts at the drive root instead.
        try {

            FileChooser.setInitialDirectory(new File(FXMLInitialController.path));

        } catch (Exception ex) {
            FileChooser.setInitialDirectory(new File("C:\\"));

        }

        file = FileChooser.showOpenDialog(StageDialog);
        // Cancelling the dialog keeps the earlier file name and encodage.
        if (file == null) {
            return;
        }
        // Takes the text after the last dot in lower case: "Rapport.Final.PDF" gives "pdf". With
        // no dot, lastIndexOf returns -1, so the whole name is used, no branch below matches and
        // encodage stays null.
        format = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
        System.out.println("format de fichier :" + format);
        // Remembered in the shared static path so the next chooser opens in this folder.
        FXMLInitialController.path = file.getParent();
        if (file != null) {
            try {
                // Cleared first, so an unsupported extension or a failed encoding leaves no data
                // from an earlier file.
                encodage = null;
                fx_file_name.setText(file.getName());
                // Encode the file as a data URI matching its type
                if (format.equals("txt")) {
                    encodage = "data:@file/plain;base64," + encodeFileToBase64(file.getPath());
                }
                if (format.equals("pdf")) {
                    encodage = "data:application/" + format + ";base64," + encodeFileToBase64(file.getPath());

                }
                if (format.equals("docx")) {
                    encodage = "data:application/vnd.openxmlformats-officedocument.wordprocessingml.document;base64," + encodeFileToBase64(file.getPath());

                }
                // "xls" and "xlsx" both get the spreadsheetml MIME prefix.
                if (format.equals("xls") || format.equals("xlsx")) {
                    encodage = "data:application/vnd.openxmlformats-officedocument.spreadsheetml.sheet;base64," + encodeFileToBase64(file.getPath());

                }

            } catch (Exception ex) {
                // The error alert is shown only if an exception escapes the encoding steps; an
                // unmatched extension shows nothing.
                System.out.println("------------------------------>" + ex);
                Alert alert = new Alert(Alert.AlertType.ERROR);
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
     * Reads the whole file into an array sized by File.length and returns it as standard Base64;
     * on an IOException it prints the trace and returns null.
     */
    private static String encodeFileToBase64(String filePath) {
        File file = new File(filePath);
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            fileInputStream.read(bytes);
            return Base64.getEncoder().encodeToString(bytes);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a new record from the form and appends it to the parent table, but only when a
     * designation, a file name and an encoded file are all present; otherwise the fresh empty
     * instance stays in document.
     */
    private void add() {
        document = new DocumentsModele();

        if (!Designation.getText().isEmpty() && !fx_file_name.getText().isEmpty() && encodage != null) {
            // "/" stands for an empty value, the same marker the update initialisers turn back
            // into empty fields.
            if (!Reference.getText().isEmpty()) {
                document.setReference(Reference.getText());
            } else {
                document.setReference("/");
            }
            if (!encodage.isEmpty()) {
                document.setFichier(encodage);
            }
            if (!Designation.getText().isEmpty()) {
                document.setDesignation(Designation.getText());
            } else {
                document.setDesignation("/");
            }

            // LocalDate.toString gives ISO text, for example 2025-03-01, which initForUpdate can
            // parse again.
            if (date_exp.getValue() != null) {
                document.setDateExpiration(date_exp.getValue().toString());
            }
            preService.addDocumentToTable(document);
        }
    }

    /**
     * Writes the form into the existing record and asks the parent table to refresh. A new file is
     * optional: without one, the earlier fichier is kept.
     */
    private void Modf() {
        if (!Designation.getText().isEmpty() && !fx_file_name.getText().isEmpty()) {
            if (!Reference.getText().isEmpty()) {
                document.setReference(Reference.getText());
            } else {
                document.setReference("/");
            }

            if (encodage != null) {
                document.setFichier(encodage);
            }
            if (!Designation.getText().isEmpty()) {
                document.setDesignation(Designation.getText());
            } else {
                document.setDesignation("/");
            }

            if (date_exp.getValue() != null) {
                document.setDateExpiration(date_exp.getValue().toString());
            }
            preService.ModfDocumentToTable();

        }
    }

}
