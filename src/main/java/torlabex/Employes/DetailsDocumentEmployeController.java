/*
 * Drives a dialog that creates or edits one document attached to an employee and posts it as JSON
 * to a server. A caller first calls initWindow for a new document or initForUpdate for an existing
 * one. Only initForUpdate sets isUpdate, which sends Valider down the update branch. selectFile
 * reads the chosen file into a Base64 data URI kept in encodage, and add or Modf copy it with the
 * form fields into a DocumentsModele before Valider builds the payload and closes the window.
 * initialize switches labels to Arabic when the logged-in user's language is "arb".
 */
package torlabex.Employes;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DocumentsModele;
import torlabex.Models.EmployeModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.Base64;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsDocumentEmployeController implements Initializable {

    /**
     * Set by either init method and closed at the end of Valider.
     */
    private WindowsComponent currentWindow;
    /**
     * Null until add builds a new model or initForUpdate supplies an existing one, so the update
     * path relies on initForUpdate having run first.
     */
    private DocumentsModele document = null;
    private EmployeModele employe = null;

    @FXML
    private Label titre;

    @FXML
    private JFXTextField Designation;

    @FXML
    private JFXDatePicker date_exp;

    @FXML
    private TextField fx_file_name;

    @FXML
    private JFXButton btn_add_file;

    @FXML
    private TextArea rq;

    @FXML
    private JFXButton valider;

    /**
     * Holds "data:<type>;base64,<content>" for the selected file, and stays null until a file with
     * a handled extension is read, which blocks creation in Valider.
     */
    private String encodage = null;

    boolean isUpdate = false;
    private FileChooser FileChooser;
    private File file;
    private Stage StageDialog;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // initialize runs after FXML injection, so the controls that VersionArb touches are
        // already set.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
    }

    public void initWindow(WindowsComponent windowTMP, EmployeModele employe) {
        currentWindow = windowTMP;
        this.employe = employe;
    }

    @FXML
    void Valider(ActionEvent event) throws Exception {
        // Modf first copies the form into the existing document. The payload is then one
        // "document" object carrying its id, and each optional key is left out when its value is
        // null.
        if (isUpdate) {
            Modf();
            JSONObject Myjson = new JSONObject();
            JSONObject obj = new JSONObject();

            Myjson.put("id", document.getId());
            if (document.getRemarque() != null) {
                Myjson.put("remarque", document.getRemarque());
            }

            Myjson.put("designation", document.getDesignation());
            if (document.getDateExpiration() != null) {
                Myjson.put("date_expiration", document.getDateExpiration());
            }
            if (document.getFichier() != null) {
                Myjson.put("fichier", document.getFichier());
            }
            obj.put("document", Myjson);
            System.out.println("Myjson doc : " + obj);
            NetworkApi.httpPost(obj, ExternalRoute.getRouteUpdateDocumentEmploye());
        } else {
            // Creation needs a designation, a shown file name and an encoded file. The warning
            // returns before add, so the window stays open for correction.
            if (this.Designation.getText().isEmpty() || this.fx_file_name.getText().isEmpty() || encodage == null) {
                Alert alert = new Alert(Alert.AlertType.WARNING);
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    alert.setTitle("خطأ");
                    alert.setHeaderText("يرجى إدخال الإسم واختيار الملف");
                } else {
                    alert.setTitle("Erreur");
                    alert.setHeaderText("Veuillez saisir la désignation et choisir un fichier");
                }
                alert.showAndWait();
                return;
            }
            // add replaces document with a fresh model. The body wraps it in a "documents" array
            // and posts it to the route built from the employee id, so initWindow must have set
            // employe.
            add();
            JSONObject Myjson = new JSONObject();
            JSONObject obj = new JSONObject();
            JSONArray liste = new JSONArray();

            if (document.getRemarque() != null) {
                Myjson.put("remarque", document.getRemarque());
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
            NetworkApi.httpPost(obj, ExternalRoute.getRoutePostDocumentEmploye(employe.getId()));
        }

        // Reached after either post; the early return on missing input skips it.
        currentWindow.Close();

    }

    @FXML
    void selectFile(ActionEvent event) {
        FileChooser.ExtensionFilter pdf = new FileChooser.ExtensionFilter("Text files (*.pdf)", "*.pdf");
        FileChooser.ExtensionFilter word = new FileChooser.ExtensionFilter("Text files (*.docx)", "*.docx");
        FileChooser.ExtensionFilter excel = new FileChooser.ExtensionFilter("Text files (*.xsl)", "*.xls");
        FileChooser.ExtensionFilter txt = new FileChooser.ExtensionFilter("Text files (*.txt)", "*.txt");

        FileChooser = new FileChooser();
        FileChooser.getExtensionFilters().addAll(pdf, word, excel, txt);
        FileChooser.setInitialDirectory(new File(System.getProperty("user.home")));

        file = FileChooser.showOpenDialog(StageDialog);

        if (file != null) {
            String fileName = file.getName();
            // The text after the last dot, lowercased: "Rapport.PDF" gives "pdf". A name with no
            // dot yields the whole name, because lastIndexOf returns -1 and substring starts at 0.
            String format = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();

            System.out.println("format de fichier :" + format);

            try {
                // Cleared first so an earlier file's content is not kept when the new file's
                // extension matches no branch below.
                encodage = null;
                fx_file_name.setText(file.getName());

                // The file content is sent as a data URI matching its extension
                if (format.equals("txt")) {
                    encodage = "data:@file/plain;base64," + encodeFileToBase64(file.getPath());

                }
                // For a pdf this yields "data:application/pdf;base64," followed by the encoded
                // bytes.
                if (format.equals("pdf")) {
                    encodage = "data:application/" + format + ";base64," + encodeFileToBase64(file.getPath());
                }
                if (format.equals("docx")) {

                    encodage = "data:application/vnd.openxmlformats-officedocument.wordprocessingml.document;base64," + encodeFileToBase64(file.getPath());
                }
                // Both "xls" and "xlsx" receive the same spreadsheetml media type.
                if (format.equals("xls") || format.equals("xlsx")) {
                    encodage = "data:application/vnd.openxmlformats-officedocument.spreadsheetml.sheet;base64," + encodeFileToBase64(file.getPath());
                }
            } catch (Exception ex) {
                System.out.println("------------------------------>" + ex);
                Alert alert = new Alert(Alert.AlertType.ERROR);

                // The alert text is set only for "fr" or "arb", and any other language shows the
                // alert with its default text.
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
     * Allocates an array of file.length() bytes, fills it with one read call and Base64-encodes
     * it. On an IOException it prints the stack trace and returns null.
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

    @FXML
    public void VersionArb() {
        valider.setText("تأكيد");
        Designation.setPromptText("الإسم");
        titre.setText("إضافة المستند");

        rq.setPromptText("الملاحظات");
        date_exp.setPromptText("تاريخ إنتهاء الصلاحية");
        fx_file_name.setPromptText("إسم المستند");
        

    }

    /**
     * Fills the form from an existing document and shows "/" for an empty designation or remark.
     * The file name field shows the designation plus ".pdf", so it is non-empty whenever the
     * designation is, which is what Modf checks.
     */
    public void initForUpdate(WindowsComponent windowTMP, DocumentsModele document) {

        this.currentWindow = windowTMP;

        System.out.println("fichier :" + document.getFichier());

        this.Designation.setText(document.getDesignation().isEmpty() ? "/" : document.getDesignation());

        this.rq.setText(document.getRemarque().isEmpty() ? "/" : document.getRemarque());
        this.fx_file_name.setText(document.getDesignation().isEmpty() ? "/" :document.getDesignation()+".pdf");

        isUpdate = true;
        // LocalDate.parse expects the ISO yyyy-MM-dd form that add and Modf store, and the "/"
        // placeholder and null are skipped.
        if (document.getDateExpiration() != null && !document.getDateExpiration().equals("/")) {
            this.date_exp.setValue(LocalDate.parse(document.getDateExpiration()));
        }

        // Stored last, and Modf later edits this same object in place.
        this.document = document;

    }

    private void add() {

        // A new model on every call. Valider has already checked the same three conditions, so the
        // guard below holds when add is reached from there.
        this.document = new DocumentsModele();

        if (!this.Designation.getText().isEmpty() && !this.fx_file_name.getText().isEmpty() && encodage != null) {

            if (!this.rq.getText().isEmpty()) {
                this.document.setRemarque(this.rq.getText());

            } else {
                // An empty remark is stored as "/", the same placeholder that initForUpdate treats
                // as a value to show.
                this.document.setRemarque("/");
            }
            if (!encodage.isEmpty()) {
                this.document.setFichier(encodage);
            }
            if (!this.Designation.getText().isEmpty()) {
                this.document.setDesignation(this.Designation.getText());

            } else {
                this.document.setDesignation("/");
            }

            if (date_exp.getValue() != null) {
                // LocalDate.toString gives the ISO yyyy-MM-dd form that initForUpdate parses back.
                this.document.setDateExpiration(date_exp.getValue().toString());
            }
        }

    }

    /**
     * Mirrors add on the existing document, but it does not require encodage and leaves the model
     * unchanged when the designation or file name is empty.
     */
    private void Modf() {

        if (!this.Designation.getText().isEmpty() && !this.fx_file_name.getText().isEmpty()) {

            if (!this.rq.getText().isEmpty()) {
                this.document.setRemarque(this.rq.getText());

            } else {
                this.document.setRemarque("/");
            }

            // Overwritten every time: without a file chosen in this dialog it becomes null, and
            // Valider then omits "fichier" from the update.
            this.document.setFichier(encodage);
            if (!this.Designation.getText().isEmpty()) {
                this.document.setDesignation(this.Designation.getText());

            } else {
                this.document.setDesignation("/");
            }

            // A cleared date picker leaves the document's previous expiration date in place.
            if (date_exp.getValue() != null) {
                this.document.setDateExpiration(date_exp.getValue().toString());
            }

        }

    }
   
    

}
