/*
 * Shows one employee's documents in a table and lets the user add, edit or delete them through a
 * details window and the server. initialize sets up the columns and appends an action column;
 * initWindow must then set the employee before the first load, since route() and the owner-name
 * fallback in GetData read it. Each change (the details window returning, a confirmed delete) ends
 * with GetData, which clears and rebuilds both the rows and the owner-name map from the server's
 * "data" array. Subclasses can override route() to fill the same table from another list.
 */
package torlabex.Employes;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DocumentsModele;
import torlabex.Models.EmployeModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

import org.json.JSONArray;
import org.json.JSONObject;

// documents d'un employé (ouvert depuis la liste des employés) : liste, ajout, modification, suppression
public class ListeDocumentsEmployeController implements Initializable {

    @FXML
    protected Label titre;
    @FXML
    protected JFXButton btn_add;
    @FXML
    protected TableView<DocumentsModele> Tableau;
    @FXML
    private TableColumn<DocumentsModele, String> col_designation;
    @FXML
    private TableColumn<DocumentsModele, String> col_date_expiration;
    @FXML
    private TableColumn<DocumentsModele, String> col_remarque;
    @FXML
    private TableColumn<DocumentsModele, String> col_employe;

    /**
     * Stays null until initWindow; route() and the owner-name fallback in GetData read it.
     */
    private EmployeModele employe = null;
    // l'employé de chaque document, tel que le serveur le rend
    private final Map<DocumentsModele, String> nomsEmployes = new HashMap<>();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        col_designation.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getDesignation()));
        // A document without an expiry date shows "/" instead of an empty cell.
        col_date_expiration.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getDateExpiration() != null ? cellData.getValue().getDateExpiration() : "/"));
        col_remarque.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getRemarque()));
        // The owner column reads the map that GetData fills, keyed by the row's DocumentsModele; a
        // row with no entry shows null.
        col_employe.setCellValueFactory(cellData -> new SimpleStringProperty(nomsEmployes.get(cellData.getValue())));
        // Column headers are relabelled here, while the action column added next picks its own
        // Arabic or French header when it is created.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        addButtonToTable();
    }

    /**
     * The employee's name is appended to the title text as set by FXML or VersionArb: a title
     * "Documents" and an employee named "N" give "Documents : N".
     */
    public void initWindow(WindowsComponent windowTMP, EmployeModele employe) throws Exception {
        this.employe = employe;
        titre.setText(titre.getText() + " : " + employe.getNom());
        GetData();
    }

    // la route de la liste affichée
    protected String route() {
        return ExternalRoute.getRouteAllDocumentsEmploye(employe.getId());
    }

    protected void GetData() throws Exception {
        // Clearing both the rows and the map first keeps a reload from showing duplicates or
        // keeping names of documents that are gone.
        Tableau.getItems().clear();
        nomsEmployes.clear();
        JSONArray element = NetworkApi.httpGet(route()).getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            DocumentsModele document = DocumentsModele.fromJson(element.getJSONObject(i));
            // When the server nests an "employe" object, its "nom" is shown; without one, the
            // document is taken to belong to the employee this window was opened for.
            JSONObject proprietaire = element.getJSONObject(i).optJSONObject("employe");
            nomsEmployes.put(document, proprietaire != null ? proprietaire.optString("nom") : employe.getNom());
            Tableau.getItems().add(document);
        }
    }

    @FXML
    private void Ajouter() throws Exception {
        // A null document makes Details open an empty form for this employee instead of an update
        // form.
        Details(null);
    }

    // le formulaire du document : un nouveau document de l'employé, ou celui-ci à modifier
    private void Details(DocumentsModele document) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Employes/DetailsDocumentEmploye.fxml"));
        Parent root = fxmlLoader.load();
        DetailsDocumentEmployeController controller = fxmlLoader.getController();
        if (document == null) {
            controller.initWindow(windowsTMP, employe);
        } else {
            controller.initForUpdate(windowsTMP, document);
        }
        // The list is reloaded once OpenWithParametrs returns, so a saved or changed document
        // appears in the table.
        windowsTMP.OpenWithParametrs(root, "Document", false);
        GetData();
    }

    private void Supprimer(DocumentsModele document) throws Exception {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        // Only "fr" and "arb" get custom texts; any other language keeps the dialog's default
        // title and texts.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            alert.setTitle("Avertissement");
            alert.setHeaderText("Suppression :   ");
            alert.setContentText("Voulez-vous vraiment supprimer ce document ?");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            alert.setTitle("تحذير");
            alert.setHeaderText("حذف :   ");
            alert.setContentText("هل أنت متأكد أنك تريد حذف هذا المستند؟");
        }
        alert.showAndWait();
        // The delete is sent only when the pressed button's text is "OK"; closing or cancelling
        // leaves the document untouched.
        if (alert.getResult().getText().equals("OK")) {
            // The server's message, or its raw body, is shown as is in the information dialog; the
            // list is reloaded afterwards either way.
            String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteDocumentEmploye(document.getId()));
            Alert Message = new Alert(Alert.AlertType.INFORMATION);
            Message.setTitle(FXMLLoginController.user.getLangage().equals("arb") ? "معلومة" : "Information");
            Message.setHeaderText(FXMLLoginController.user.getLangage().equals("arb") ? "حذف :   " : "Suppression :   ");
            Message.setContentText(result);
            Message.showAndWait();
            GetData();
        }
    }

    private void addButtonToTable() {
        // The action column is built in code rather than in FXML, with its header chosen by
        // language when it is created.
        TableColumn<DocumentsModele, Void> colBtn = new TableColumn<>(FXMLLoginController.user.getLangage().equals("arb") ? "المزيد" : "Plus info");
        colBtn.setCellFactory(param -> new TableCell<DocumentsModele, Void>() {
            // Each cell builds its icon box once, in the initializer below, and reuses it across
            // updateItem calls.
            private final HBox ele = new HBox(10);

            {
                FontAwesomeIconView update = icone("PENCIL", "#148800");
                FontAwesomeIconView delete = icone("TRASH", "#C02626");
                ele.getChildren().addAll(update, delete);
                ele.setAlignment(Pos.CENTER);
                update.setOnMouseClicked(event -> {
                    try {
                        // getIndex is read at click time, so the icon acts on whichever row the
                        // reused cell is showing at that moment.
                        Details(getTableView().getItems().get(getIndex()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
                delete.setOnMouseClicked(event -> {
                    try {
                        Supprimer(getTableView().getItems().get(getIndex()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            }

            @Override
            public void updateItem(Void item, boolean empty) {
                super.updateItem(item, empty);
                // Empty rows show no icons, so a click can only reach a row that holds a document.
                setGraphic(empty ? null : ele);
            }
        });
        Tableau.getColumns().add(colBtn);
    }

    /**
     * Builds a clickable size-20 FontAwesome icon from a glyph name and a colour string in a form
     * Color.valueOf accepts, such as "#148800".
     */
    private static FontAwesomeIconView icone(String glyphe, String couleur) {
        FontAwesomeIconView icone = new FontAwesomeIconView();
        icone.setGlyphName(glyphe);
        icone.setSize("20");
        icone.setFill(Color.valueOf(couleur));
        icone.setCursor(Cursor.HAND);
        return icone;
    }

    @FXML
    public void VersionArb() {
        // initWindow later appends the employee's name to this title.
        titre.setText("وثائق الموظف");
        btn_add.setText("أضف");
        col_designation.setText("الإسم");
        col_date_expiration.setText("تاريخ إنتهاء الصلاحية");
        col_remarque.setText("الملاحظات");
        col_employe.setText("الموظف");
    }
}
