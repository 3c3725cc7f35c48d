/*
 * Lists quotation records from a paginated remote API in a table, one page per request. The table
 * has search, add, edit, delete, printing through JasperReports and export of the visible page to
 * an Excel workbook. initialize sets the labels for the user's language, wires the columns and
 * installs a page factory. Each time Pagination asks for a page, a background Task fetches JSON,
 * updates the page count on the FX thread and, on success, replaces the contents of the shared
 * list that backs the table. Printing fetches the full record again and rebuilds a shared line
 * list before each report. Both the dialogs and the reports read the logged-in user held in
 * FXMLLoginController.user, so a login must come before this view loads.
 */
package torlabex.DevisPrestation;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.TorlaBex;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Impression.TypeImpressionDevisController;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.Magasin;
import torlabex.Models.ModeleClient;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.ServiceModele;
import torlabex.Models.SimpleModel;
import torlabex.Models.TypeServiceModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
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
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListeDevisPrestationController implements Initializable {

    /**
     * Backing list for the table. Each finished page load calls setAll on this same instance, so
     * the table keeps one items list whose contents are swapped rather than a new list per page.
     */
    private ObservableList<ServiceModele> ServicesNonFacture = FXCollections.observableArrayList();
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;
    /**
     * Search box. Clearing it reloads the unfiltered list; pressing Enter switches the pagination
     * to the server-side search; each search page reads this field's text when it is created.
     */
    @FXML
    private TextField Text_Recherche1; // Value injected by FXMLLoader
    /**
     * The table whose columns are also read back by ExportDonnee1, so the column order in the FXML
     * becomes the column order of the exported sheet.
     */
    @FXML
    private TableView<ServiceModele> tabCommandesClient1; // Value injected by FXMLLoader
    @FXML
    private TableColumn<ServiceModele, String> col_reference1; // Value injected by FXMLLoader

    @FXML
    private TableColumn<ServiceModele, String> col_client1; // Value injected by FXMLLoader

    @FXML
    private TableColumn<ServiceModele, String> col_date1; // Value injected by FXMLLoader

    @FXML
    private TableColumn<ServiceModele, String> col_details1; // Value injected by FXMLLoader

    @FXML
    private TableColumn<ServiceModele, String> col_ttc1; // Value injected by FXMLLoader

    @FXML
    private TableColumn<ServiceModele, String> col_user1; // Value injected by FXMLLoader

    /**
     * Only VersionArb gives this column a header text; in French it keeps whatever text the FXML
     * declares.
     */
    @FXML
    private TableColumn<ServiceModele, String> col_num1; // Value injected by FXMLLoader

    /**
     * Its page factory is swapped between CreatePage and CreatePageSearch; both factories return
     * the same table node right away and fill it later from a background thread.
     */
    @FXML
    private Pagination pagination;
    /**
     * Static, so it is shared by every instance of this controller; only the listener that reacts
     * to an empty search box writes it, from meta.total, and it feeds the page-count formula
     * there.
     */
    protected static int total = 0;

    @FXML
    private JFXButton bnt_add1;

    /**
     * Line buffer for printing. Both print methods clear it first and then refill it with product
     * lines and service lines, so its contents belong to the last print only.
     */
    private ObservableList<ExemplaireModel> ObservableListExemplairesPannier = FXCollections.observableArrayList();
    /**
     * Passed as the owner window to showSaveDialog in save().
     */
    private Stage save;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Only the codes "fr" and "arb" are handled; any other language code leaves the texts
        // declared in the FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // Cell value factories must be in place before the first page arrives, or the rows would
        // render with empty cells.
        initTableService();
        try {
            // GetData only installs the page factory; Pagination then calls it for the current
            // index, and that call starts the first fetch.
            GetData();
            SearchMethode();
        } catch (Exception ex) {
            // A failure while wiring search is logged here, and the action column below is still
            // added.
            Logger.getLogger(ListeDevisPrestationController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The action column is appended after the FXML columns, so it is always last;
        // ExportDonnee1 depends on that to leave it out.
        addButtonToTable();
    }

    /**
     * Plain properties use PropertyValueFactory, which finds a getter by name, so renaming
     * reference, createdAt, totalTTC or num in ServiceModele empties those cells without a compile
     * error. Nested objects use lambdas that guard null: a missing client or creator shows "", a
     * missing state shows "/".
     */
    private void initTableService() {
        col_client1.setCellValueFactory(cellData -> {
            ModeleClient clientTMP = cellData.getValue().getClient();
            String nom = (clientTMP != null) ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
        });

        col_reference1.setCellValueFactory(new PropertyValueFactory<>("reference"));
        col_date1.setCellValueFactory(new PropertyValueFactory<>("createdAt"));

        col_details1.setCellValueFactory(cellData -> {
            SimpleModel etat = cellData.getValue().getEtat();
            String nom = (etat != null) ? etat.getDesignation() : "/";
            return new SimpleStringProperty(nom);
        });

        col_ttc1.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));

        col_user1.setCellValueFactory(cellData -> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = (createur != null) ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });

        col_num1.setCellValueFactory(new PropertyValueFactory<>("num"));

    }

    /**
     * Opens the detail form for a new quotation in a window from WindowsComponent, then calls
     * GetData once OpenWithParametrs returns.
     */
    @FXML
    private void Ajouter(ActionEvent ev) throws IOException, Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/DevisPrestation/DetailsDevisPrestation.fxml"));

        Parent root = fxmlLoader.load();
        DetailsDevisPrestationController controller
                = (DetailsDevisPrestationController) fxmlLoader.getController();
        // initWindow hands the window to the detail controller before it opens, so the form can
        // use it.
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Ajouter devis préstation", true);

        // GetData installs a new lambda each time, so the pageFactory property changes and
        // Pagination builds the current page again from the server.
        GetData();

    }

    /**
     * Builds the trailing action column. Its header text depends on the language, and each cell
     * holds print, edit and delete icons in one HBox built once per cell and reused as the cell is
     * recycled.
     */
    private void addButtonToTable() {
        TableColumn<ServiceModele, Void> colBtn = null;

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn<>("Plus info");

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn<>("المزيد");

        }
        Callback<TableColumn<ServiceModele, Void>, TableCell<ServiceModele, Void>> cellFactory = new Callback<TableColumn<ServiceModele, Void>, TableCell<ServiceModele, Void>>() {
            @Override
            public TableCell<ServiceModele, Void> call(final TableColumn<ServiceModele, Void> param) {
                // The icons and their click handlers are set up once in the initializer block.
                // Each handler resolves its row through getIndex() at click time, so a recycled
                // cell always acts on the row it currently shows.
                final TableCell<ServiceModele, Void> cell = new TableCell<ServiceModele, Void>() {

                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    Tooltip label_impression = new Tooltip("Imprimer");
                    HBox ele = new HBox();

                    {
                        // The three icons differ only in glyph name, fill color and tooltip; the
                        // order they are added to the HBox fixes the on-screen order: print, edit,
                        // delete.
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setSize("20");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setSize("20");
                        delete.setFill(Color.valueOf("#C02626"));
                        delete.setCursor(Cursor.HAND);

                        FontAwesomeIconView File = new FontAwesomeIconView();
                        File.setGlyphName("PRINT");
                        File.setSize("20");
                        File.setFill(Color.valueOf("#155DFC"));
                        File.setCursor(Cursor.HAND);

                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        Tooltip.install(File, label_impression);

                        ele.getChildren().add(File);

                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);

                        // Delete flow: ask for confirmation, call the delete route with the row
                        // id, show the server's reply text, then reload the page.
                        delete.setOnMouseClicked((MouseEvent event) -> {
                            Parent newRoot = null;
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                            // Dialog texts are chosen by language the same way as the labels; with
                            // any other code the alert keeps its default texts.
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer devis ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف الخدمة؟");
                            }

                            alert.showAndWait();
                            // The request goes out only when the chosen button's text equals "OK";
                            // any other choice leaves the record untouched.
                            if (alert.getResult().getText().equals("OK")) {

                                try {
                                    // The server's response body is shown verbatim as the message,
                                    // so whatever the API returns, success or an error text,
                                    // reaches the user.
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteDevisPrestation(element.getId()));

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
                                    // Reload only after a successful call; an exception is printed
                                    // to the console, and the table keeps its old rows.
                                    GetData();

                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);

                                }
                            }

                        }
                        );
                        // Edit flow: open the form filled from this row, then reload the page once
                        // ModifierService returns.
                        update.setOnMouseClicked((MouseEvent event) -> {
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                ModifierService(element);

                                GetData();
                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        });
                        // Print flow: ImprimerParType lets the user pick the document kind;
                        // failures only reach the console.
                        File.setOnMouseClicked((MouseEvent event) -> {
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                ImprimerParType(element);
                            } catch (Exception e) {
                                System.out.println("err impression bon" + e);

                            }

                        });

                    }

                    // Rows past the end of the data are empty, and they must show no icons;
                    // otherwise clicking them would look up an index that does not exist.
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
        tabCommandesClient1.getColumns().add(colBtn);

    }

    /**
     * Does no fetch itself; it only installs CreatePage as the page factory, and Pagination
     * triggers the actual load.
     */
    private void GetData() throws Exception {

        pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));

    }

    /**
     * Loads one page of search results. The UI pageindex is 0-based and the API page is 1-based,
     * so index 2 requests page=3. The table node is returned at once and filled when the task
     * succeeds; the overlay panes stay visible until then.
     */
    private Node CreatePageSearch(int pageindex) {

        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // The search term is read here on the FX thread, before the task starts, so the background
        // call never touches the TextField.
        String searchTerm = Text_Recherche1.getText();
        int pageAPI = pageindex + 1;
        Task<ObservableList<ServiceModele>> task = new Task<ObservableList<ServiceModele>>() {
            @Override
            protected ObservableList<ServiceModele> call() throws Exception {
                ObservableList<ServiceModele> tempList = FXCollections.observableArrayList();

                try {

                    // The term is URL-encoded as UTF-8, so a query like "a b" is sent as
                    // search=a+b and reserved characters cannot break the query string.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDevisPrestation() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);

                    if (pageindex >= 0) {
                        if (objectTMP.has("meta")) {
                            int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                            // The task runs off the FX thread, so the Pagination changes are
                            // posted with runLater. Comparing first skips a reset when the count
                            // has not changed, e.g. last_page 4 while the control already shows 4
                            // pages.
                            Platform.runLater(() -> {
                                if (pagination.getPageCount() != totalPages) {
                                    pagination.setPageCount(totalPages);
                                    // Showing as many indicators as pages puts every page button
                                    // on screen at once.
                                    pagination.setMaxPageIndicatorCount(totalPages);
                                }
                            });

                        }
                    }
                    // The "data" array is required; if it is missing, getJSONArray throws, the
                    // task fails and setOnFailed runs.
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ServiceModele.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;

                } catch (Exception ex) {
                    // Rethrowing marks the Task as failed instead of returning a partial list.
                    throw ex;
                }

            }
        };
        // onSucceeded runs on the FX thread, so the overlay can be hidden and the backing list
        // replaced here. The header binding is refreshed because the table may only now have a
        // skin.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            ServicesNonFacture.setAll(task.getValue());
            tabCommandesClient1.setItems(ServicesNonFacture);
            updateTableHeaderBinding(tabCommandesClient1);
        });

        // On failure the overlay is hidden and the stack trace printed; the table keeps the rows
        // of the previous page.
        task.setOnFailed(event -> {

            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        // A daemon thread, so a request still pending cannot keep the JVM alive after the window
        // closes.
        th.setDaemon(true);
        th.start();
        return tabCommandesClient1;
    }

    /**
     * Same flow as CreatePageSearch without the search parameter: index 0 requests page=1, the
     * page count follows meta.last_page when present, and the table node is returned before the
     * data arrives.
     */
    private Node CreatePage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        int pageAPI = pageindex + 1;
        Task<ObservableList<ServiceModele>> task = new Task<ObservableList<ServiceModele>>() {
            @Override
            protected ObservableList<ServiceModele> call() throws Exception {
                ObservableList<ServiceModele> tempList = FXCollections.observableArrayList();

                try {

                    // The unfiltered listing asks for nothing but the page number.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDevisPrestation() + "?page=" + pageAPI);
                        if (objectTMP.has("meta")) {
                            int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                            Platform.runLater(() -> {
                                if (pagination.getPageCount() != totalPages) {
                                    pagination.setPageCount(totalPages);
                                    pagination.setMaxPageIndicatorCount(totalPages);
                                }
                            });

                        }

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ServiceModele.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;

                } catch (Exception ex) {
                    throw ex;
                }

            }
        };
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            // setAll on the shared list replaces the rows in one change, so the table refreshes
            // once per page.
            ServicesNonFacture.setAll(task.getValue());
            tabCommandesClient1.setItems(ServicesNonFacture);
            updateTableHeaderBinding(tabCommandesClient1);
        });

        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return tabCommandesClient1;
    }

    /**
     * Passes the height of the column-header region to TorlaBex.bindRowHeight. lookup finds the
     * node only once the table's skin has built its header.
     */
    private void updateTableHeaderBinding(TableView<ServiceModele> table) {

        Node header = table.lookup(".column-header-background");
        if (header == null) {
            // Si lookup échoue, attendre que le skin soit attaché
            table.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                if (newSkin != null) {
                    Node newHeader = table.lookup(".column-header-background");
                    if (newHeader != null) {
                        // When the header appears only after the skin is attached, this listener
                        // makes the same call then.
                        TorlaBex.bindRowHeight(table, ((Region) newHeader).heightProperty());
                    }
                }
            });
        } else {
            TorlaBex.bindRowHeight(table, ((Region) header).heightProperty());
        }

    }

    /**
     * French labels and a left-aligned search box; also wired from FXML.
     */
    @FXML
    public void VersionFR() {
        Text_Recherche1.setPromptText("tapez pour chercher ");
        Text_Recherche1.setAlignment(Pos.TOP_LEFT);
        bnt_add1.setText("Ajouter");
        col_reference1.setText("N°");
        col_client1.setText("Client");
        col_date1.setText("Date");

        col_details1.setText("Etat");
        col_ttc1.setText("Montant TTC");
        col_user1.setText("Nom d'utilisateur");

    }

    /**
     * Arabic labels with a right-aligned search box; unlike VersionFR, it also sets the header of
     * the number column.
     */
    @FXML
    public void VersionArb() {
        bnt_add1.setText("أضف");
        Text_Recherche1.setPromptText("اكتب للبحث ");
        Text_Recherche1.setAlignment(Pos.TOP_RIGHT);
        col_reference1.setText("المرجع");
        col_num1.setText("رقم");
        col_client1.setText("الزبون");
        col_date1.setText("التاريخ");

        col_details1.setText("الحالة");
        col_ttc1.setText("المجموع باضافة الضريبة");

        col_user1.setText("إسم المستخدم");

    }

    /**
     * Two search triggers. Emptying the field reloads the unfiltered first page; Enter either
     * warns that the field is empty or switches the pagination to search results.
     */
    private void SearchMethode() throws Exception {
        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) -> {

            if (newValue.isEmpty() || newValue == null) {
                try {

                    // Both lists are cleared before the request, so on a failed call the table
                    // stays empty until the page factory below reloads it.
                    ServicesNonFacture.clear();
                    tabCommandesClient1.getItems().clear();
                    // This request runs directly inside the text listener, on the FX thread, with
                    // no page parameter.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDevisPrestation());

                    JSONArray element = objectTMP.getJSONArray("data");
                    // total is taken from meta.total; if the request or parsing throws, the empty
                    // catch keeps the previous total for the page count below.
                    total = objectTMP.getJSONObject("meta").getInt("total");

                    for (int i = 0; i < element.length(); i++) {
                        // get("avecLivraison") throws when the key is absent; the catch then ends
                        // the loop, so only the rows before that record are added.
                        System.out.println("aveclivraison :" + element.getJSONObject(i).get("avecLivraison").toString());
                        ServicesNonFacture.add(ServiceModele.fromJson(element.getJSONObject(i)));
                    }

                } catch (Exception e) {
                }
                // Integer division plus one, at 15 rows per page: total 40 gives 40/15 = 2, plus
                // 1, so 3 pages; total 0 gives 1 page.
                int Pagecount = total / 15 + 1;
                System.out.println("Pagecount " + Pagecount);
                // Setting the factory back to CreatePage leaves search mode and makes Pagination
                // fetch the current page again.
                pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
                pagination.setPageCount(Pagecount);
            }

        });
        Text_Recherche1.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                // Only Enter starts a search; other keys change the text, which the listener above
                // handles.
                if (e.getCode() == KeyCode.ENTER) {

                    // An empty field on Enter shows a warning and sends no request.
                    if (Text_Recherche1.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");

                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,"
                                    + "veuillez entrer chaine de caractère"
                                    + "dans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تحذير");

                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        alert.showAndWait();
                    } else {
                        try {
                            // Errors from switching to search mode are swallowed, so the previous
                            // page stays on screen.
                            GetDataServiceNonFactureSearch();
                        } catch (Exception ex) {
                        }
                    }

                }
            }
        });

    }

    /**
     * Installs CreatePageSearch as the factory. The search text is read each time a page is
     * created, so turning pages keeps using whatever the box holds at that moment.
     */
    @FXML
    private void GetDataServiceNonFactureSearch() throws Exception {
        pagination.setPageFactory(pageIndex -> CreatePageSearch(pageIndex));
    }

    /**
     * Loads the same form as Ajouter but calls initForUpdate with the row's record before opening,
     * so the form edits this record rather than creating one.
     */
    @FXML
    private void ModifierService(ServiceModele service) throws IOException, Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/DevisPrestation/DetailsDevisPrestation.fxml"));

        Parent root = fxmlLoader.load();
        DetailsDevisPrestationController controller
                = (DetailsDevisPrestationController) fxmlLoader.getController();
        controller.initForUpdate(service, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Ajouter service", true);

    }

    /**
     * Prints the quotation ("Devis") document. It fetches the full record by id, rebuilds the line
     * buffer from product lines then service lines, and gathers header data from the record, the
     * user and the store info. It then compiles the report from
     * Fichier/ImpressionBonA4DevisPrestations.jrxml on every call and opens it in JasperViewer.
     */
    @FXML
    public void imprimerBonPrestations(ServiceModele prestation) throws SQLException, JRException, IOException, Exception {

        // A null record shows an error dialog and prints nothing.
        if (prestation == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");

            alert.showAndWait();
        } else {
            ObservableListExemplairesPannier.clear();
            // The list row is not enough for printing; the full record is fetched again by id to
            // get its lines and barcode data.
            JSONObject objectTMP = NetworkApi.httpGet("/api/v1/devis-prestation/" + prestation.getId());

            JSONArray element = null;
            // Product lines are optional; without "exemplaires" only service lines are printed.
            if (objectTMP.getJSONObject("data").has("exemplaires")) {
                element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");

            }
            // codeBarre must be present, or get throws and the whole print aborts;
            // codeBarreAttribut must be a string for getString to succeed.
            String codeBarre = objectTMP.getJSONObject("data").get("codeBarre").toString();

            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            ExemplaireModel exemplaire = null;
            if (element != null) {
                for (int i = 0; i < element.length(); i++) {
                    // Each product line combines its nested item details and depot; the quantity
                    // and price on the line itself replace the item's own values.
                    exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));

                    exemplaire.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
                    exemplaire.setPrixVente(element.getJSONObject(i).get("prix").toString());
                    // totalHT is set through the two-argument overload from quantity and price,
                    // and then stored again as text in totalfact.
                    exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());

                    exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                    ObservableListExemplairesPannier.add(exemplaire);

                }
            }
            // Service lines come in two shapes. A wrapper holding type_details takes quantity and
            // price from the wrapper; a bare type object is used as is, with quantity fixed at
            // "1".
            if (objectTMP.getJSONObject("data").has("typesServices")) {

                JSONArray types = objectTMP.getJSONObject("data").getJSONArray("typesServices");
                TypeServiceModele s = null;
                for (int i = 0; i < types.length(); i++) {
                    s = null;
                    if (types.getJSONObject(i).has("type_details")) {
                        System.out.println("has details");
                        s = TypeServiceModele.fromJson(types.getJSONObject(i).getJSONObject("type_details"));
                        if (types.getJSONObject(i).has("quantite")) {
                            s.setQuantite(types.getJSONObject(i).get("quantite").toString());
                            System.out.println("quantite " + s.getQuantite());
                        }
                        if (types.getJSONObject(i).has("prix")) {
                            if (types.getJSONObject(i).get("prix").toString() != "null") {
                                s.setMontant(types.getJSONObject(i).get("prix").toString());
                            } else {
                                s.setMontant("0");
                            }
                        }

                    } else {
                        s = TypeServiceModele.fromJson(types.getJSONObject(i));
                        s.setQuantite("1");

                    }
                    //Type service view
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setDesignation(s.getDesignation());
                    exemplaireTMP.setDepotForAchat(null);

                    exemplaireTMP.setId(s.getId());
                    exemplaireTMP.setReference(s.getReference());

                    exemplaireTMP.setPrixVente(s.getMontant());
                    // montant must parse as a double; a null or non-numeric value throws here and
                    // ends the print.
                    exemplaireTMP.setTotalHT(Double.parseDouble(s.getMontant()));

                    exemplaireTMP.setDateExpiration(null);
                    exemplaireTMP.setQuantiteAvendre(s.getQuantite());
                    exemplaireTMP.setQuantiteVendu(s.getQuantite());
                    exemplaireTMP.setQuantiteActuel(s.getQuantite());

                    // Service lines are marked as services and sold by the piece, with isPromotion
                    // "Oui".
                    exemplaireTMP.setIsService(true);
                    exemplaireTMP.setTypeVente("piece");
                    exemplaireTMP.setIsPromotion("Oui");
                    // This two-argument call sets totalHT again from quantity sold and price,
                    // replacing the value set from montant alone a few lines above.
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteVendu(), exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");

                    ObservableListExemplairesPannier.add(exemplaireTMP);

                }
                //Fin service view        

            }

            prestation.setListeExemplaires(ObservableListExemplairesPannier);

            System.out.println("size service liste" + prestation.getListeExemplaires().size());

            // The lines go to the report as the CollectionBeanParam parameter, not as the main
            // data source.
            JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(prestation.getListeExemplaires());
            HashMap<String, Object> para = new HashMap<>();
            para.put("CollectionBeanParam", itemLivreurs);

            para.put("Date", prestation.getCreatedAt());

            para.put("NumDocument", prestation.getNum() + "");

            para.put("Modele", "Devis");

            // The logo, the company identifiers and the currency names all come from the logged-in
            // user.
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            System.out.println("code barre :" + codeBarre);
            try {
                para.put("codebarre", codeBarre);
            } catch (Exception ex) {
                para.put("codebarre", "");
                System.out.println("code barre :" + ex);

            }
            para.put("attcodebarre", "Réf :" + attcodebarre);

            // The total in words is followed directly, with no separator, by the currency name in
            // words.
            para.put("tht", prestation.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());

            // A second, synchronous GET for the store's name and contact details.
            Magasin magasin = GetInfoMagasin();

            para.put("Entreprise", magasin.getNomMagasin());
            // Tel and Tel2 both come from the same store phone; a null value prints as "/".
            para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
            para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
            para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", (magasin.getAdresse().toString() != "null") ? magasin.getAdresse() : "/");

            //client
            para.put("Concerner", prestation.getClient().getNom());
            // Both a Java null and the literal text "null" count as missing and print as "/".
            para.put("email_Concerner", (prestation.getClient().getEmail() != null && !"null".equals(prestation.getClient().getEmail().toString())) ? prestation.getClient().getEmail() : "/");
            para.put("RC_Concerner", (prestation.getClient().getRc() != null && !"null".equals(prestation.getClient().getRc().toString())) ? prestation.getClient().getRc() : "/");
            para.put("NIF_Concerner", (prestation.getClient().getNif() != null && !"null".equals(prestation.getClient().getNif().toString())) ? prestation.getClient().getNif() : "/");
            para.put("NIS_Concerner", (prestation.getClient().getNis() != null && !"null".equals(prestation.getClient().getNis().toString())) ? prestation.getClient().getNis() : "/");
            para.put("Adresse_Concerner", prestation.getClient().getAdresse() != null ? prestation.getClient().getAdresse() : "/");

            para.put("Tel_Concerner", prestation.getClient().getPhone() != null ? prestation.getClient().getPhone() : "/");
            // Amounts get the French currency name after a space; a null discount or stamp becomes
            // "0".
            para.put("TotalTTC", prestation.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", prestation.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", prestation.getTva());
            para.put("timber", prestation.getTimbre() != null ? prestation.getTimbre() : "0");
            para.put("remise", (prestation.getMontantRemise() != null ? prestation.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe", prestation.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

            para.put("articles_impositionClient", (prestation.getClient().getArticleImposition()) != null ? prestation.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", (FXMLLoginController.user.getArticleImposition()) != null ? FXMLLoginController.user.getArticleImposition() : "/");

            // The path is relative to the working directory, so the application must start from a
            // folder that contains Fichier.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonA4DevisPrestations.jrxml");

            JasperReport js = JasperCompileManager.compileReport(jasdi);

            // JREmptyDataSource() supplies one empty record, so the main report renders once and
            // takes all of its content from the parameters.
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            JasperViewer jv = new JasperViewer(jp, false);
            // The false argument keeps the application running when the viewer window is closed.
            JasperViewer.viewReport(jp, false);
        }

    }

    /**
     * Prints the same record as a "Facture proforma" through
     * ImpressionFactureDevisPrestations.jrxml. The line building matches imprimerBonPrestations;
     * this version also passes the stamp amount as somme_timber.
     */
    @FXML
    public void imprimerFacteurPrestations(ServiceModele prestation) throws SQLException, JRException, IOException, Exception {

        if (prestation == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");

            alert.showAndWait();
        } else {
            ObservableListExemplairesPannier.clear();
            // The same fetch by id as the quotation print; a record without "data" throws and ends
            // the print.
            JSONObject objectTMP = NetworkApi.httpGet("/api/v1/devis-prestation/" + prestation.getId());

            JSONArray element = null;
            if (objectTMP.getJSONObject("data").has("exemplaires")) {
                element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");

            }
            String codeBarre = objectTMP.getJSONObject("data").get("codeBarre").toString();

            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            ExemplaireModel exemplaire = null;
            if (element != null) {
                for (int i = 0; i < element.length(); i++) {
                    exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));

                    exemplaire.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
                    exemplaire.setPrixVente(element.getJSONObject(i).get("prix").toString());
                    exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());

                    exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                    ObservableListExemplairesPannier.add(exemplaire);

                }
            }
            System.out.println("dddddddddddddddddddd");
            if (objectTMP.getJSONObject("data").has("typesServices")) {

                JSONArray types = objectTMP.getJSONObject("data").getJSONArray("typesServices");
                TypeServiceModele s = null;
                for (int i = 0; i < types.length(); i++) {
                    s = null;
                    if (types.getJSONObject(i).has("type_details")) {
                        System.out.println("has details");
                        s = TypeServiceModele.fromJson(types.getJSONObject(i).getJSONObject("type_details"));
                        if (types.getJSONObject(i).has("quantite")) {
                            s.setQuantite(types.getJSONObject(i).get("quantite").toString());
                            System.out.println("quantite " + s.getQuantite());
                        }
                        if (types.getJSONObject(i).has("prix")) {
                            if (types.getJSONObject(i).get("prix").toString() != "null") {
                                s.setMontant(types.getJSONObject(i).get("prix").toString());
                            } else {
                                s.setMontant("0");
                            }
                        }

                    } else {
                        s = TypeServiceModele.fromJson(types.getJSONObject(i));
                        s.setQuantite("1");

                    }
                    //Type service view
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setDesignation(s.getDesignation());
                    exemplaireTMP.setDepotForAchat(null);

                    exemplaireTMP.setId(s.getId());
                    exemplaireTMP.setReference(s.getReference());

                    exemplaireTMP.setPrixVente(s.getMontant());
                    exemplaireTMP.setTotalHT(Double.parseDouble(s.getMontant()));

                    exemplaireTMP.setDateExpiration(null);
                    exemplaireTMP.setQuantiteAvendre(s.getQuantite());
                    exemplaireTMP.setQuantiteVendu(s.getQuantite());
                    exemplaireTMP.setQuantiteActuel(s.getQuantite());

                    exemplaireTMP.setIsService(true);
                    exemplaireTMP.setTypeVente("piece");
                    exemplaireTMP.setIsPromotion("Oui");
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteVendu(), exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");

                    ObservableListExemplairesPannier.add(exemplaireTMP);

                }
                //Fin service view        

            }

            prestation.setListeExemplaires(ObservableListExemplairesPannier);

            JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(prestation.getListeExemplaires());
            HashMap<String, Object> para = new HashMap<>();
            para.put("CollectionBeanParam", itemLivreurs);

            para.put("Date", prestation.getCreatedAt());

            para.put("NumDocument", prestation.getNum() + "");

            para.put("Modele", "Facture proforma");

            para.put("imagelogo", FXMLLoginController.user.getLogo());
            // If this put throws, the key is simply left out, whereas the quotation print puts an
            // empty string.
            try {
                para.put("codebarre", codeBarre);
            } catch (Exception ex) {
                System.out.println("code barre :" + ex);

            }
            para.put("attcodebarre", "Réf :" + attcodebarre);
            para.put("tht", prestation.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());

            Magasin magasin = GetInfoMagasin();

            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
            para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
            para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");

            //client
            para.put("Concerner", prestation.getClient().getNom());
            para.put("email_Concerner", (prestation.getClient().getEmail() != null && !"null".equals(prestation.getClient().getEmail().toString())) ? prestation.getClient().getEmail() : "/");
            para.put("RC_Concerner", (prestation.getClient().getRc() != null && !"null".equals(prestation.getClient().getRc().toString())) ? prestation.getClient().getRc() : "/");
            para.put("NIF_Concerner", (prestation.getClient().getNif() != null && !"null".equals(prestation.getClient().getNif().toString())) ? prestation.getClient().getNif() : "/");
            para.put("NIS_Concerner", (prestation.getClient().getNis() != null && !"null".equals(prestation.getClient().getNis().toString())) ? prestation.getClient().getNis() : "/");
            para.put("Adresse_Concerner", prestation.getClient().getAdresse() != null ? prestation.getClient().getAdresse() : "/");

            para.put("Tel_Concerner", prestation.getClient().getPhone() != null ? prestation.getClient().getPhone() : "/");

            para.put("TotalTTC", prestation.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", prestation.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe", prestation.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            // Only this document receives the stamp amount with its currency name.
            para.put("somme_timber", prestation.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", prestation.getTva());
            para.put("timber", prestation.getTimbre() != null ? prestation.getTimbre() : "0");
            para.put("remise", (prestation.getMontantRemise() != null ? prestation.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

            para.put("articles_impositionClient", (prestation.getClient().getArticleImposition()) != null ? prestation.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", (FXMLLoginController.user.getArticleImposition()) != null ? FXMLLoginController.user.getArticleImposition() : "/");
            // Compiled from source on every print, just like the quotation report; a missing file
            // throws a JRException to the caller.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFactureDevisPrestations.jrxml");

            JasperReport js = JasperCompileManager.compileReport(jasdi);

            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            JasperViewer jv = new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }

    }

    /**
     * Fetches the store profile and builds a Magasin from its "data" object; any network or JSON
     * error goes to the caller and aborts the print.
     */
    private Magasin GetInfoMagasin() throws Exception {
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data = objectTMP.getJSONObject("data");

        return Magasin.fromJson(data);

    }

    /**
     * Asks for a save target and returns null on cancel. It starts in the folder last used, kept
     * in FXMLInitialController.path, and stores the parent folder of each chosen file back there.
     */
    public File save() {

        FileChooser fileChooser = new FileChooser();

        try {

            // new File throws a NullPointerException when path is null, which sends the chooser to
            // the fallback folder.
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));
        }

        //Set extension filter
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Files", "*"));

        //Show Save File Dialog
        File f = fileChooser.showSaveDialog(save);
        // On cancel the stored folder is left as it was.
        if (f != null) {
            FXMLInitialController.path = f.getParent();
        }
        return f;
    }

    /**
     * Writes the rows the table currently holds, meaning the loaded page only, to one sheet. The
     * header row takes the column titles; every later row takes each cell's text, with "" for a
     * null value.
     */
    @FXML
    public void ExportDonnee1() throws FileNotFoundException, IOException {

        int index = 0;
        File f = save();
        // Nothing is written when the user cancels the dialog.
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();

        XSSFSheet sheetAbon = wbAbon.createSheet("Liste devis préstations");

        XSSFRow headrAbon = sheetAbon.createRow(0);

        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);

        index = 1;
        // The last column holds the action buttons and is not exported
        for (int j = 0; j < tabCommandesClient1.getColumns().size() - 1; j++) {
            // Header cells use the visible column titles, so the sheet's headers follow the
            // current language.
            headrAbon.createCell(j).setCellValue(tabCommandesClient1.getColumns().get(j).getText());

        }

        for (int i = 0; i < tabCommandesClient1.getItems().size(); i++) {

            // Data rows start at row 1, under the header: table item 0 goes to sheet row 1.
            headrAbon = sheetAbon.createRow(i + 1);

            for (int j = 0; j < tabCommandesClient1.getColumns().size() - 1; j++) {
                if (tabCommandesClient1.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabCommandesClient1.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }

            }
        }
        // The file name is the chosen path plus "_DGStock_ListeDevisPrestations", the date as
        // yyyy-MM-dd, then ".xlsx": choosing "liste" gives "liste_DGStock_ListeDevisPrestations",
        // the date and ".xlsx".
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_" + "DGStock_ListeDevisPrestations"
                + fileSuffix + ".xlsx");) {
            // try-with-resources closes the stream; a write error only reaches stderr, and the
            // user gets no dialog.
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }

    }

    /**
     * Opens the print-type chooser and reads getSelectedType() once OpenWithParametrs returns: 1
     * prints the proforma invoice, 2 prints the quotation, and any other value prints nothing.
     */
    @FXML
    private void ImprimerParType(ServiceModele prestation) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Impression/TypeImpressionDevis.fxml"));

        Parent root = fxmlLoader.load();
        TypeImpressionDevisController controller
                = (TypeImpressionDevisController) fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Impression", false);
        System.out.print("controller.getSelectedType() = " + controller.getSelectedType());
        if (controller.getSelectedType() == 1) {
            imprimerFacteurPrestations(prestation);
        }
        if (controller.getSelectedType() == 2) {
            imprimerBonPrestations(prestation);
        }

    }
}
