/*
 * Lists the documents of one client in a table and adds a new document to that client. initWindow
 * stores the client id and loads the list synchronously from the server. selectFile reads a chosen
 * file and keeps it as a base64 data URI. Valider checks the form, posts the document with the
 * client id, clears the form and reloads the table.
 */
package torlabex.Clients;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DocumentsModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.CustomAlerts;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.FileChooser;

import org.json.JSONArray;
import org.json.JSONObject;

// documents d'un client (ouvert par la liste des clients) : la liste, et l'ajout d'un document avec son fichier
public class ListeDocumentClientController implements Initializable {

    @FXML
    private Label titre;
    @FXML
    private JFXTextField Designation;
    @FXML
    private JFXTextField Reference;
    @FXML
    private DatePicker date_exp;
    @FXML
    private TextField fx_file_name;
    @FXML
    private JFXButton btn_add_file;
    @FXML
    private JFXButton valider;
    @FXML
    private TableView<DocumentsModele> tableView;
    @FXML
    private TableColumn<DocumentsModele, String> col_designation;
    @FXML
    private TableColumn<DocumentsModele, String> col_reference;
    @FXML
    private TableColumn<DocumentsModele, String> col_date_exp;

    /**
     * The table is bound to this list once in initialize, so GetData only has to clear and refill
     * it.
     */
    private final ObservableList<DocumentsModele> documents = FXCollections.observableArrayList();
    /**
     * This must be set by initWindow before GetData runs, because both the list route and the
     * posted document use it.
     */
    private String clientId;
    // le fichier choisi, en data URI comme les autres dialogues de documents l'envoient
    private String encodage = null;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // PropertyValueFactory reads the matching getters of DocumentsModele, for example
        // getDateExpiration for the expiry column.
        col_designation.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_reference.setCellValueFactory(new PropertyValueFactory<>("reference"));
        col_date_exp.setCellValueFactory(new PropertyValueFactory<>("dateExpiration"));
        tableView.setItems(documents);
    }

    public void initWindow(WindowsComponent currentWindow, String clientId) throws Exception {
        this.clientId = clientId;
        GetData();
    }

    /**
     * This runs on the calling FX thread. The list is emptied first so a reload never shows
     * duplicates, and a network error leaves it empty and propagates.
     */
    private void GetData() throws Exception {
        documents.clear();
        JSONArray element = NetworkApi.httpGet(ExternalRoute.getRouteAllDocumentsClient(clientId)).getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            documents.add(DocumentsModele.fromJson(element.getJSONObject(i)));
        }
    }

    @FXML
    void selectFile() throws Exception {
        FileChooser chooser = new FileChooser();
        chooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Documents", "*.pdf", "*.docx", "*.xls", "*.xlsx", "*.txt"));
        // A null or unusable remembered path throws here, so the chooser falls back to the user's
        // home folder.
        try {
            chooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            chooser.setInitialDirectory(new File(System.getProperty("user.home")));
        }
        File file = chooser.showOpenDialog(valider.getScene().getWindow());
        if (file != null) {
            // The folder of the chosen file is stored in the shared static path, so the next file
            // chooser opens there.
            FXMLInitialController.path = file.getParent();
            // probeContentType can return null, and then the generic type is used, which gives
            // "data:application/octet-stream;base64,…". A PDF usually gives
            // "data:application/pdf;base64,…".
            String type = Files.probeContentType(file.toPath());
            encodage = "data:" + (type == null ? "application/octet-stream" : type) + ";base64,"
                    + Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
            fx_file_name.setText(file.getName());
        }
    }

    @FXML
    void Valider() throws Exception {
        // A designation and a chosen file are both required; the reference and the expiry date are
        // optional.
        if (Designation.getText().isEmpty() || encodage == null) {
            CustomAlerts.EmptyField(FXMLLoginController.user.getLangage().equals("arb")
                    ? "لإضافة مستند، يجب إدخال الإسم واختيار الملف!"
                    : "Pour ajouter un document, vous devez remplir la désignation et choisir le fichier !");
            return;
        }
        DocumentsModele document = new DocumentsModele();
        document.setDesignation(Designation.getText());
        // An empty reference is sent as "/" instead of an empty string.
        document.setReference(Reference.getText().isEmpty() ? "/" : Reference.getText());
        if (date_exp.getValue() != null) {
            document.setDateExpiration(date_exp.getValue().toString());
        }
        document.setFichier(encodage);
        // The client id is added to the JSON built by toJsonDocUser, so the same document model
        // serves this route.
        JSONObject json = DocumentsModele.toJsonDocUser(document).put("client_id", clientId);
        NetworkApi.httpPostToGet(json, ExternalRoute.getRoutePostDocumentClient());
        Designation.setText("");
        Reference.setText("");
        date_exp.setValue(null);
        fx_file_name.setText("");
        // The encoded file is cleared along with the fields, so a second document needs a new file
        // choice before it can be saved.
        encodage = null;
        GetData();
    }

    @FXML
    public void VersionArb() {
        titre.setText("ملفات الزبون");
        Designation.setPromptText("الإسم");
        Reference.setPromptText("المرجع");
        date_exp.setPromptText("تاريخ إنتهاء الصلاحية");
        fx_file_name.setPromptText("إسم الملف");
        btn_add_file.setText("اختيار الملف");
        valider.setText("تأكيد");
        col_designation.setText("الإسم");
        col_reference.setText("المرجع");
        col_date_exp.setText("تاريخ إنتهاء الصلاحية");
    }
}
