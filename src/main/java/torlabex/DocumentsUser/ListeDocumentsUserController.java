/*
 * Shows the account's documents in a paged table with search, edit and delete. The expire flag,
 * fixed by the constructor, makes the same code list only expired documents and changes how the
 * edit form is initialised. GetData installs a page factory, and CreatePage fetches one page on a
 * daemon thread and fills the shared table on the FX thread. The same TableView node is returned
 * for every page. Adding, editing or deleting a document reloads the list through GetData.
 */
package torlabex.DocumentsUser;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.TorlaBex;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DocumentsModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.json.JSONArray;
import org.json.JSONObject;

// Les documents du compte (ListeDocumentsUser.fxml) ; ListeDocumentsUserExpireController en fait la liste de ceux
// dont la date d'expiration est passée (ListeDocumentsUserExpire.fxml).
public class ListeDocumentsUserController implements Initializable {

    @FXML
    private TextField Text_Recherche;
    @FXML
    private TableView<DocumentsModele> tableView;
    @FXML
    private TableColumn<DocumentsModele, String> col_designation;
    @FXML
    private TableColumn<DocumentsModele, String> col_reference;
    @FXML
    private TableColumn<DocumentsModele, String> col_type;
    @FXML
    private TableColumn<DocumentsModele, String> col_date_exp;
    @FXML
    private Pagination pagination;
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;
    @FXML
    private JFXButton btn_add;

    /**
     * The table always shows this one list, and each page load replaces its contents.
     */
    private final ObservableList<DocumentsModele> RecevedDataHttp = FXCollections.observableArrayList();
    private final boolean expire;

    /**
     * The no-argument constructor is the one FXMLLoader uses, and it gives the list of all
     * documents.
     */
    public ListeDocumentsUserController() {
        this(false);
    }

    /**
     * A subclass passes true to reuse this controller for expired documents.
     */
    protected ListeDocumentsUserController(boolean expire) {
        this.expire = expire;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        setCellTable();
        // The action column is added after the value columns, so it ends up last in the table.
        addButtonToTable();
        // Entrée : recherche du texte tapé ; le champ vidé rend la liste entière
        Text_Recherche.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.ENTER) {
                GetData();
            }
        });
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            // Clearing the field reloads the list, and since the route always carries the field's
            // text, an empty text means no filter.
            if (newValue.isEmpty()) {
                GetData();
            }
        });
        GetData();
    }

    private void setCellTable() {
        col_designation.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_reference.setCellValueFactory(new PropertyValueFactory<>("reference"));
        col_date_exp.setCellValueFactory(new PropertyValueFactory<>("dateExpiration"));
        // A document without a type shows an empty cell instead of throwing.
        col_type.setCellValueFactory(cellData -> new SimpleStringProperty(
                cellData.getValue().getTypeDoc() != null ? cellData.getValue().getTypeDoc().getDesignation() : ""));
    }

    @FXML
    public void VersionFR() {
        Text_Recherche.setPromptText("tapez pour chercher ");
        btn_add.setText("Ajouter");
        col_designation.setText("Désignation");
        col_reference.setText("Référence");
        col_type.setText("Type de document");
        col_date_exp.setText("Date d'expiration");
    }

    @FXML
    public void VersionArb() {
        Text_Recherche.setPromptText("اكتب للبحث ");
        btn_add.setText("أضف");
        col_designation.setText("الإسم");
        col_reference.setText("المرجع");
        col_type.setText("نوع المستند");
        col_date_exp.setText("تاريخ إنتهاء الصلاحية");
    }

    @FXML
    private void Ajouter(ActionEvent event) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/DocumentsUser/DetailDocument.fxml"));
        Parent root = fxmlLoader.load();
        DetailDocumentController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Ajouter document", false);
        GetData();
    }

    private void Modifier(DocumentsModele document) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/DocumentsUser/DetailDocument.fxml"));
        Parent root = fxmlLoader.load();
        DetailDocumentController controller = fxmlLoader.getController();
        // Expired documents open the form with its variant for expired documents.
        if (expire) {
            controller.initForUpdateListeDocumentExpire(windowsTMP, document);
        } else {
            controller.initForUpdate(windowsTMP, document);
        }
        windowsTMP.OpenWithParametrs(root, "Modifier document", false);
        GetData();
    }

    private void Supprimer(DocumentsModele document) throws Exception {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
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
        // The document is deleted only when the pressed button's text is "OK"; any other answer
        // leaves it in place.
        if (alert.getResult().getText().equals("OK")) {
            // The server's reply text is shown as is in the information alert.
            String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteDocUser(document.getId()));
            Alert Message = new Alert(Alert.AlertType.INFORMATION);
            Message.setTitle("Information");
            Message.setHeaderText("Suppression :   ");
            Message.setContentText(result);
            Message.showAndWait();
            GetData();
        }
    }

    private void addButtonToTable() {
        // The header follows the user's language: "المزيد" for "arb" and "Plus info" for any other
        // language.
        TableColumn<DocumentsModele, Void> colBtn = new TableColumn<>(FXMLLoginController.user.getLangage().equals("arb") ? "المزيد" : "Plus info");
        colBtn.setCellFactory(param -> new TableCell<DocumentsModele, Void>() {
            // Each cell builds its icon box once and reuses it every time the cell shows a row.
            HBox ele = new HBox();

            {
                FontAwesomeIconView Update_icon = new FontAwesomeIconView();
                Update_icon.setGlyphName("PENCIL");
                Update_icon.setFill(Color.valueOf("#148800"));
                Update_icon.setCursor(Cursor.HAND);
                Update_icon.setSize("20");
                FontAwesomeIconView supp = new FontAwesomeIconView();
                supp.setGlyphName("TRASH");
                supp.setFill(Color.valueOf("#C02626"));
                supp.setCursor(Cursor.HAND);
                supp.setSize("20");
                Tooltip.install(Update_icon, new Tooltip("Modifier"));
                Tooltip.install(supp, new Tooltip("Supprimer"));
                ele.getChildren().addAll(Update_icon, supp);
                ele.setSpacing(15);
                ele.setAlignment(Pos.CENTER);
                Update_icon.setOnMouseClicked(e -> {
                    try {
                        // The cell's index selects the row's document at click time, so a reused
                        // cell acts on the row it currently shows.
                        Modifier(getTableView().getItems().get(getIndex()));
                    } catch (Exception ex) {
                        System.out.println("err modf " + ex);
                    }
                });
                supp.setOnMouseClicked(e -> {
                    try {
                        Supprimer(getTableView().getItems().get(getIndex()));
                    } catch (Exception ex) {
                        System.out.println("err supp " + ex);
                    }
                });
            }

            @Override
            public void updateItem(Void item, boolean empty) {
                super.updateItem(item, empty);
                // Empty rows show no icons, so nothing can be clicked past the last document.
                setGraphic(empty ? null : ele);
            }
        });
        tableView.getColumns().add(colBtn);
    }

    private void GetData() {
        // Installing a new factory makes the Pagination rebuild the current page, and that is how
        // a reload happens.
        pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
    }

    private Node CreatePage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // The search text is always sent: page index 0 with "a b" gives "?page=1&search=a+b", and
        // an empty field gives "search=".
        String route = (expire ? ExternalRoute.getRouteAllDocUserExpire() : ExternalRoute.getRouteAllDocUser())
                + "?page=" + (pageindex + 1) + "&search=" + URLEncoder.encode(Text_Recherche.getText(), StandardCharsets.UTF_8);
        Task<ObservableList<DocumentsModele>> task = new Task<ObservableList<DocumentsModele>>() {
            @Override
            protected ObservableList<DocumentsModele> call() throws Exception {
                ObservableList<DocumentsModele> tempList = FXCollections.observableArrayList();
                JSONObject objectTMP = NetworkApi.httpGet(route);
                // The reply must contain meta.last_page; without it the task fails and the table
                // keeps its previous rows.
                int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                // Pagination is changed on the FX thread, and only when the count differs.
                Platform.runLater(() -> {
                    if (pagination.getPageCount() != totalPages) {
                        pagination.setPageCount(totalPages);
                        pagination.setMaxPageIndicatorCount(totalPages);
                    }
                });
                JSONArray element = objectTMP.getJSONArray("data");
                for (int i = 0; i < element.length(); i++) {
                    tempList.add(DocumentsModele.fromJson(element.getJSONObject(i)));
                }
                return tempList;
            }
        };
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            // setAll replaces the rows of the shared list, so the table object stays the same from
            // page to page.
            RecevedDataHttp.setAll(task.getValue());
            tableView.setItems(RecevedDataHttp);
            // The header node exists only once the table has been laid out, so the row height
            // binding is skipped while the lookup returns null.
            Node header = tableView.lookup(".column-header-background");
            if (header != null) {
                TorlaBex.bindRowHeight(tableView, ((Region) header).heightProperty());
            }
        });
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            // A failure hides the overlay and prints the stack trace, and the previous rows stay
            // visible.
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        // As a daemon thread, an unfinished request does not keep the JVM running after the
        // application exits.
        th.setDaemon(true);
        th.start();
        // The table itself is returned for every page index, while its rows arrive later from the
        // task.
        return tableView;
    }
}
