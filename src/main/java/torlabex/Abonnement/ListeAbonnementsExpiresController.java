/*
 * Shows expired subscriptions from a remote API one page at a time, lets the user filter them by
 * text and date range, edit or delete a row, and export the loaded rows to an .xlsx file.
 * initialize sets up the columns and calls GetAbonnementExpire, which installs CreatePage as the
 * Pagination page factory. CreatePage reads the filters on the FX thread, fetches JSON on a
 * background Task, and fills the shared abonnementFacture list on success. The search field, the
 * date pickers and the row actions reload by calling GetAbonnementExpire again. Labels and dialogs
 * follow the logged-in user's language code, "fr" or "arb".
 */
package torlabex.Abonnement;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.TorlaBex;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.AbonnementModele;
import torlabex.Models.ModeleClient;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import io.github.palexdev.materialfx.controls.MFXDatePicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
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
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Controller bound to an FXML view. Its fields are injected by FXMLLoader before initialize runs.
 */
public class ListeAbonnementsExpiresController implements Initializable {

    @FXML
    private AnchorPane panel;
    @FXML
    private TextField Text_Recherche;
    @FXML
    private JFXButton exporter;
    @FXML
    private MFXDatePicker date_debut1;
    @FXML
    private MFXDatePicker date_fin1;
    @FXML
    private TableView<AbonnementModele> tabReservation;
    @FXML
    private TableColumn<AbonnementModele, String> col_num;
    @FXML
    private TableColumn<AbonnementModele, String> col_reference;
    @FXML
    private TableColumn<AbonnementModele, String> col_designation;
    @FXML
    private TableColumn<AbonnementModele, String> col_date_fin;
    @FXML
    private TableColumn<AbonnementModele, String> col_client;
    @FXML
    private TableColumn<AbonnementModele, String> col_date;
    @FXML
    private TableColumn<AbonnementModele, String> col_ht;
    @FXML
    private TableColumn<AbonnementModele, String> col_TTC;
    @FXML
    private TableColumn<AbonnementModele, String> col_Tverse;
    @FXML
    private TableColumn<AbonnementModele, String> col_restant;
    @FXML
    private Pagination pagination1;
    /**
     * Static, so every instance of this controller shares them.
     */
    protected static int total1 = 0;
    protected static int per_page1 = 0;
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    /**
     * One list instance reused for every page load; setAll replaces its contents so the table
     * keeps the same backing list.
     */
    private ObservableList<AbonnementModele> abonnementFacture = FXCollections.observableArrayList();

    /**
     * Owner window handed to the save dialog.
     */
    private Stage save;
    @FXML
    private VBox vBoxAttendre;
    
    /**
     * Initializes the controller class.
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Arabic labels replace the FXML texts before anything else runs, so the later
        // header-based export also uses them.
        if(FXMLLoginController.user.getLangage().equals("arb"))
            VersionArb();
        // Cell value factories must exist before the first page arrives, or cells would have no
        // way to read a row.
        initTable();
        // An exception from any of the three setup calls is swallowed, so the action column is
        // still added afterwards.
        try {
            GetAbonnementExpire();
            SearchMethode();
            VerfierChampsDate();
        } catch (Exception e) {
        }
        // The action column is added last; ExportDonnee relies on it being the final column so
        // that it can skip it.
        addButtonToTable();
    }

    private void initTable() {
        // The client name comes from the nested client object, and a row without a client shows an
        // empty string.
        col_client.setCellValueFactory((cellData) -> {
            ModeleClient clientTMP = cellData.getValue().getClient();
            String nom = clientTMP != null ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
        });
        // PropertyValueFactory finds a property or getter on AbonnementModele by name through
        // reflection; for example "reference" resolves to referenceProperty() or getReference().
        col_reference.setCellValueFactory(new PropertyValueFactory("reference"));
        col_date.setCellValueFactory(new PropertyValueFactory("date_debut"));
        col_designation.setCellValueFactory(new PropertyValueFactory("designation"));
        col_num.setCellValueFactory(new PropertyValueFactory("numero"));
        col_date_fin.setCellValueFactory(new PropertyValueFactory("date_fin"));
        col_ht.setCellValueFactory(new PropertyValueFactory("totalHT"));
        col_TTC.setCellValueFactory(new PropertyValueFactory("totalTTC"));
        col_Tverse.setCellValueFactory(new PropertyValueFactory("totalVerse"));
        // The getter lookup capitalises the first letter, so "Restant" resolves to getRestant()
        // like a lower-case name would.
        col_restant.setCellValueFactory(new PropertyValueFactory("Restant"));
    }

    /**
     * Builds a Void-typed column with no data value of its own, whose cells only show edit and
     * delete icons; the header text depends on the language.
     */
    private void addButtonToTable() {
        TableColumn<AbonnementModele, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }
        // The TableView calls this factory for each cell it creates. Each cell builds its icons
        // once in the initializer and reuses them whenever the cell is recycled for another row.
        Callback<TableColumn<AbonnementModele, Void>, TableCell<AbonnementModele, Void>> cellFactory = new Callback<TableColumn<AbonnementModele, Void>, TableCell<AbonnementModele, Void>>() {
            @Override
            public TableCell<AbonnementModele, Void> call(final TableColumn<AbonnementModele, Void> param) {
                final TableCell<AbonnementModele, Void> cell = new TableCell<AbonnementModele, Void>() {

                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    HBox ele = new HBox();

                    {
                        //modifier
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);
                        update.setSize("20");
                        //delete
                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.valueOf("#C02626"));
                        delete.setCursor(Cursor.HAND);
                        delete.setSize("20");
                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);

                        ele.setAlignment(Pos.CENTER);
                        //actions
                        delete.setOnMouseClicked(event -> {
                            // The row is resolved from getIndex() at click time, not when the cell
                            // was built, because recycled cells move between rows.
                            AbonnementModele element = getTableView().getItems().get(getIndex());
                            try {
                                // SupprimerAbonnement may end without deleting (cancelled or
                                // failed), yet the page is reloaded either way.
                                SupprimerAbonnement(element);
                                GetAbonnementExpire();
                            } catch (Exception ex) {
                                System.out.println("err supp " + ex);
                            }
                        });

                        update.setOnMouseClicked(event -> {
                            AbonnementModele element = getTableView().getItems().get(getIndex());
                            try {
                                // Opens the details window for this row, then reinstalls the page
                                // factory so the current page is fetched again.
                                Modifier(element);
                                GetAbonnementExpire();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        });
                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            setGraphic(ele);
                        }
                    }
                };
                return cell;
            }
        };

        colBtn.setCellFactory(cellFactory);
        tabReservation.getColumns().add(colBtn);
    }
    
    /**
     * Opens a save dialog starting in the folder remembered in the static
     * FXMLInitialController.path. If building that File fails, for example because the path is
     * null, the dialog starts at C:\ instead.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();
        try {
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));
        }

        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Files", "*"));
        File f = fileChooser.showSaveDialog(save);
        if (f != null) {
            // Remembers the chosen folder so the next save dialog opens there; a cancelled dialog
            // leaves the remembered path unchanged.
            FXMLInitialController.path = f.getParent();
        }
        return f;
    }

    //exporter les données
    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {
        int index = 0;
        File f = save();
        // dialog cancelled
        if (f == null) {
            return;
        }
        // The workbook is built in memory: row 0 holds the column titles, and row i+1 holds table
        // row i.
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste Abonnements Expirés");
        XSSFRow headrAbon = sheetAbon.createRow(0);
        
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;

        // the last column holds the action buttons and is not exported
        for (int j = 0; j < tabReservation.getColumns().size() - 1; j++) {
            // Titles are the columns' current texts, so an Arabic session exports Arabic headers.
            headrAbon.createCell(j).setCellValue(tabReservation.getColumns().get(j).getText());
        }
        
        // Only the items currently in the table are exported, meaning the page last loaded rather
        // than every page on the server.
        for (int i = 0; i < tabReservation.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tabReservation.getColumns().size() - 1; j++) {
                // getCellData(i) goes through each column's value factory, so the client column
                // exports the client name, and a null value becomes an empty cell.
                if (tabReservation.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabReservation.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The written name is the chosen path plus a fixed suffix, today's date as yyyy-MM-dd and
        // ".xlsx". For example, choosing "rapport" writes a file whose name starts with "rapport_"
        // and ends with the date and the extension, not the plain name picked in the dialog.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath()+"_DGStock_ListeAbonnementsExpirés" + fileSuffix + ".xlsx")) {
            
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            // A write failure is only printed to stderr; the user sees no dialog.
            System.err.println(e);
        }
    }
    
    // pagination
    @FXML
    private void GetAbonnementExpire() throws Exception {
        // Setting a new factory makes the Pagination rebuild the shown page through CreatePage.
        // This is the single reload path used by the search, the date filters and the row actions.
        pagination1.setPageFactory(pageIndex -> CreatePage(pageIndex));
    }

    /**
     * Returns the table node straight away, for every page; the rows arrive later when the
     * background task succeeds. The dark overlay and the progress pane stay visible until then.
     */
    private Node CreatePage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // Pagination indexes pages from 0 while the API counts from 1, so index 0 requests page=1.
        int pageAPI = pageindex + 1;
        
        // Filter values are captured here on the FX thread because the task's call() runs on a
        // background thread and must not read controls.
        String searchTerm = Text_Recherche.getText();
        // LocalDate.toString gives ISO yyyy-MM-dd, which is the form sent as start_date and
        // end_date.
        String start = date_debut1.getValue() != null ? date_debut1.getValue().toString() : null;
        String end = date_fin1.getValue() != null ? date_fin1.getValue().toString() : null;
        Task<ObservableList<AbonnementModele>> task = new Task<>() {
            @Override
            protected ObservableList<AbonnementModele> call() throws Exception {
                ObservableList<AbonnementModele> tempList = FXCollections.observableArrayList();
                try {

                    // The search text is URL-encoded, so "a b" is sent as "a+b". The date range is
                    // appended only when both ends are set, so a single date filters nothing.
                    String route = ExternalRoute.getRouteAllAbonnementExpire() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI;
                    if (start != null && end != null) {
                        route += "&start_date=" + start + "&end_date=" + end;
                    }
                    
                    JSONObject objectTMP = NetworkApi.httpGet(route);
                    // meta.last_page becomes both the page count and the indicator count; for
                    // example, last_page 5 gives five page buttons. The update goes through
                    // runLater because Pagination is an FX control, and it is skipped when the
                    // count is unchanged.
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination1.getPageCount() != totalPages) {
                                pagination1.setPageCount(totalPages);
                                pagination1.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
 
                    // A response without a "data" array throws here, which fails the task.
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(AbonnementModele.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };
        // Runs on the FX thread. It hides the overlay, swaps in the new rows and re-binds the row
        // height to the header.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            abonnementFacture.setAll(task.getValue());
            tabReservation.setItems(abonnementFacture);
            updateTableHeaderBinding(tabReservation);
        });
        // On failure the overlay is hidden and the stack trace printed; the table keeps its
        // previous rows.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        // Daemon, so a pending request never keeps the JVM running after the window closes.
        th.setDaemon(true);
        th.start();

        return tabReservation;
    }
    
    /**
     * The header region exists only once the table skin is created. If the lookup finds nothing,
     * the binding waits for the skin property to change, then looks again.
     */
    private void updateTableHeaderBinding(TableView<AbonnementModele> table) {
        Node header = table.lookup(".column-header-background");
        if (header == null) {
            // Attendre que le skin soit chargé
            table.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                if (newSkin != null) {
                    Node newHeader = table.lookup(".column-header-background");
                    if (newHeader != null) {
                        // Row height is tied to the header's height through
                        // TorlaBex.bindRowHeight.
                        TorlaBex.bindRowHeight(table, ((Region) newHeader).heightProperty());
                    }
                }
            });
        } else {
            TorlaBex.bindRowHeight(table, ((Region) header).heightProperty());
        }
    }
    
    /**
     * Reloads in two cases: when the field is cleared, and when Enter is pressed with text
     * present. Typing alone does not fetch.
     */
    private void SearchMethode() throws Exception {

        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            // Clearing the field restores the unfiltered list without needing Enter.
            if (newValue.isEmpty() || newValue == null) {
                try {
                    this.GetAbonnementExpire();
                } catch (Exception ex) {
                    
                    System.out.println("err search methode facture field vide" + ex);
                }
            }
        });
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche.getText().isEmpty()) {
                        // The alert text is filled only for "fr" and "arb"; other language codes
                        // show the alert with default texts.
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        alert.showAndWait();
                    } else {
                        try {
                            GetAbonnementExpire();
                        } catch (Exception ex) {
                            System.out.println("err search methode facture field non vide" + ex);
                        }
                    }

                }
            }
        });
    }

    /**
     * Replaces the FXML labels with Arabic ones and right-aligns the search prompt; the column
     * texts set here are also what ExportDonnee writes as headers.
     */
    @FXML
    public void VersionArb() {
        //bouton exporter, rechercher
        exporter.setText("حفظ بصيغة ايكسل");
        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        //colonne
        col_reference.setText("المرجع");
        col_client.setText("الزبون");
        col_date.setText("التاريخ");
        col_num.setText("رقم");

        date_debut1.setPromptText("من");
        date_fin1.setPromptText("إلى");

        col_designation.setText("التسمية");
        col_date_fin.setText("تاريخ الانتهاء");
        col_ht.setText("المجموع بدون الضريبة");
        col_TTC.setText("المجموع باضافة الضريبة");
        col_Tverse.setText("مجموع الدفع");
        col_restant.setText("الباقي");
    }

    /**
     * Each picker reloads only when both dates are set or both are empty, matching CreatePage,
     * which sends the range only with both ends. For example, setting only a start date does
     * nothing; then setting the end date reloads with the full range.
     */
    private void VerfierChampsDate() {
        //verifier champ date de debut
        date_debut1.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                if (date_debut1.getValue() != null && date_fin1.getValue() != null) {
                    try {
                        GetAbonnementExpire();
                    } catch (Exception e) {
                    }
                }
                if (date_debut1.getValue() == null && date_fin1.getValue() == null) {
                    try {
                        GetAbonnementExpire();
                    } catch (Exception e) {
                    }
                }
            }
        });
        //verifier champ date de fin
        date_fin1.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                if (date_debut1.getValue() != null && date_fin1.getValue() != null) {
                    try {
                        GetAbonnementExpire();
                    } catch (Exception e) {
                    }
                }
                if (date_debut1.getValue() == null && date_fin1.getValue() == null) {
                    try {
                        GetAbonnementExpire();
                    } catch (Exception e) {
                    }
                }
            }
        });

    }
    // gestion des actions
    //supprimer abonnement

    private void SupprimerAbonnement(AbonnementModele element) throws Exception {
        // Asks for confirmation in the user's language; the delete request is sent only when the
        // chosen button's text is "OK".
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            alert.setTitle("Avertissement");
            alert.setHeaderText("Suppression :   ");
            alert.setContentText("Voulez-vous vraiment supprimer cet abonnement?");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            alert.setTitle("تحذير");
            alert.setHeaderText("حذف :   ");
            alert.setContentText("هل تريد حقًا حذف هذا الاشتراك؟");
        }
        alert.showAndWait();
        if (alert.getResult().getText().equals("OK")) {
            try {
                // The server's response string is shown unchanged as the message body.
                String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteAbonnement(element.getId()));

                Alert Message = new Alert(Alert.AlertType.INFORMATION);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    Message.setTitle("Information");
                    Message.setHeaderText("Suppression :   ");

                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    Message.setTitle("معلومة");
                    Message.setHeaderText("حذف :   ");
                }
                Message.setContentText(result);
                Message.showAndWait();

            } catch (Exception ex) {
                // Request errors are only printed; the caller still reloads the page afterwards.
                System.out.println("err supp " + ex);
            }
        }
    }

    //modifier
    @FXML
    private void Modifier(AbonnementModele abonnement) throws Exception {
        // Loads DetailsAbonnement.fxml. The controller exists only after load(), so initForUpdate
        // has to follow it and receives the row, this window wrapper and the row's type.
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Abonnement/DetailsAbonnement.fxml"));
        Parent root = fxmlLoader.load();
        //envoi d'initial
        DetailsAbonnementController controller = fxmlLoader.getController();
        controller.initForUpdate(abonnement, windowsTMP, abonnement.getType());

        // The window is opened with a fixed French title whatever the user's language.
        windowsTMP.OpenWithParametrs(root, "Ajouter reservation", true);
    }
}
