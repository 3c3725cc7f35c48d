/*
 * Controller for a depot list screen that loads depots page by page from an HTTP API and shows
 * them in a TableView driven by a Pagination control. Each page request runs in a background Task
 * and fills the shared RecevedDataHttp list, which is the table's item list. Pressing Enter in the
 * search field switches the pagination to a search page factory, and clearing the field puts back
 * the unfiltered one. A last column gives each row detail, edit and delete icons. The visible
 * table can also be exported to an .xlsx file.
 */
package torlabex.Depots;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.TorlaBex;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.TransfertModele;
import torlabex.OptionProduit.AccueilController;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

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
import javafx.scene.control.Alert.AlertType;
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
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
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
 * Works only once the FXML fields are injected; initialize installs the cell factories, the page
 * factory, the action column and the search handlers in that order.
 */
public class ListeDepotsController implements Initializable {

    @FXML
    private JFXButton btn_add;
    @FXML
    private AnchorPane panel;
    @FXML
    private TextField Text_Recherche;
    @FXML
    private TableView<DepotModel> tabDepots;
    @FXML
    private TableColumn<DepotModel, String> col_desg;
    @FXML
    private TableColumn<DepotModel, String> col_adresse;
    @FXML
    private TableColumn<DepotModel, String> col_willaya;
    @FXML
    private TableColumn<DepotModel, String> col_detail;
    @FXML
    private TableColumn<DepotModel, String> col_user;

    /**
     * Single list instance given to the table; pages replace its content with setAll, so the table
     * keeps the same list object.
     */
    private ObservableList<DepotModel> RecevedDataHttp = FXCollections.observableArrayList();
    private ObservableList<TransfertModele> ListeTransfert = FXCollections.observableArrayList();
    protected static Stage stage;
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;
    @FXML
    private Pagination pagination;

    /**
     * Last "meta.total" read by an unfiltered or search fetch, used to compute a page count before
     * the page task sets the real one.
     */
    protected static int total = 0;
    private Stage save;
    @FXML
    private JFXButton exporter;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        //version
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            // Arabic labels are applied before any column is built; French labels are the FXML
            // defaults, as VersionFR is not called here.
            VersionArb();
        }
        setCellTable();
        try {
            // Installing the page factory makes Pagination build page 0, which starts the first
            // network fetch.
            GetListeDepot();
        } catch (Exception ex) {
            Logger.getLogger(ListeDepotsController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The action column is added after the data columns so it is always the last column;
        // ExportDonnee relies on this to skip it.
        addButtonToTable();
        SearchMethode();

    }

    /**
     * Four columns read DepotModel properties by name through reflection; the user column is
     * computed from the creator object.
     */
    private void setCellTable() {
        col_desg.setCellValueFactory(new PropertyValueFactory<>("Designation"));
        col_adresse.setCellValueFactory(new PropertyValueFactory<>("Adresse"));
        col_willaya.setCellValueFactory(new PropertyValueFactory<>("ville"));
        col_detail.setCellValueFactory(new PropertyValueFactory<>("Detail"));
        col_user.setCellValueFactory((data)->{
            ModeleUserAdmin createur = data.getValue().getCreateur();
            // A depot with no creator shows an empty string instead of failing on a null creator.
            String nom = createur != null ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });
    }

    private void GetListeDepot() throws Exception {
        // Resetting the unfiltered page factory makes the table reload from the server, so it
        // serves both the first load and the refresh after a change.
        pagination.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));
    }

    @FXML
    private void AjouterDepot(ActionEvent ev) throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Depots/DetailDepot.fxml"));
        Parent root = fxmlLoader.load();
        DetailDepotController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        // "false" and "true" are passed as the last argument to OpenWithParametrs; the add window
        // and the transfer window use different values.
        windowsTMP.OpenWithParametrs(root, "Ajouter depot", false);
        // The unfiltered page factory is put back after the window call so a newly added depot can
        // appear.
        GetListeDepot();

    }

    @FXML
    private void Transfrer(ActionEvent ev) throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Depots/TransfertInterDepots.fxml"));
        Parent root = fxmlLoader.load();
        TransfertInterDepotsController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Ajouter depot", true);
    }

    @FXML
    private void Modifier(DepotModel depotTMP) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Depots/DetailDepot.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        DetailDepotController controller = fxmlLoader.getController();
        controller.initForUpdate(depotTMP, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Modifier depot", false);
        GetListeDepot();
    }

    private void addButtonToTable() {

        TableColumn<DepotModel, Void> colBtn = null;
        // Only "fr" and "arb" assign colBtn, so the user's language is expected to be one of these
        // two when the cell factory is set below.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        //version arb
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<DepotModel, Void>, TableCell<DepotModel, Void>> cellFactory = new Callback<TableColumn<DepotModel, Void>, TableCell<DepotModel, Void>>() {
            @Override
            public TableCell<DepotModel, Void> call(final TableColumn<DepotModel, Void> param) {

                // Each cell builds its own HBox of three icons once, then reuses it on every
                // updateItem call as the cell is recycled for other rows.
                final TableCell<DepotModel, Void> cell = new TableCell<DepotModel, Void>() {
                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    Tooltip label_details = new Tooltip("Afficher les détails");
                    HBox ele = new HBox();
                    {
                        FontAwesomeIconView Detail_icon = new FontAwesomeIconView();
                        Detail_icon.setGlyphName("EYE");
                        Detail_icon.setFill(Color.valueOf("#155DFC"));
                        Detail_icon.setCursor(Cursor.HAND);
                        Detail_icon.setSize("20");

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

                        Tooltip.install(Update_icon, label_update);
                        Tooltip.install(supp, label_Delete);
                        Tooltip.install(Detail_icon, label_details);
                        ele.getChildren().add(Detail_icon);
                        ele.getChildren().add(Update_icon);
                        ele.getChildren().add(supp);
                        ele.setSpacing(15);
                        ele.setAlignment(Pos.CENTER);
                        supp.setOnMouseClicked((MouseEvent event) -> {
                            try {
                                // The row is looked up from getIndex() at click time, so a
                                // recycled cell always acts on the depot it currently shows.
                                DepotModel element = getTableView().getItems().get(getIndex());

                                Alert alert = new Alert(AlertType.CONFIRMATION);
                                if (FXMLLoginController.user.getLangage().equals("fr")) {
                                    alert.setTitle("Avertissement");
                                    alert.setHeaderText("Suppression :   ");
                                    alert.setContentText("Voulez-vous vraiment supprimer ce depot ?");
                                }

                                if (FXMLLoginController.user.getLangage().equals("arb")) {
                                    alert.setTitle("تحذير");
                                    alert.setHeaderText("حذف :   ");
                                    alert.setContentText("هل أنت متأكد أنك تريد حذف هذا المستودع؟");
                                }

                                alert.showAndWait();
                                // The delete request is sent only when the pressed button's text
                                // is "OK"; closing or cancelling the dialog skips it.
                                if (alert.getResult().getText().equals("OK")) {
                                    try {
                                        // Deletes by depot id and shows the server's response text
                                        // as the message, whatever it contains.
                                        String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteDepot(element.getId()));
                                        Alert Message = new Alert(AlertType.INFORMATION);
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
                                        // After deletion the unfiltered factory is reinstalled
                                        // even if a search was active, so the table reloads the
                                        // full list.
                                        GetListeDepot();
                                    } catch (Exception ex) {
                                        // Failures of the request or of the reload are only
                                        // printed; the confirmation flow ends without an error
                                        // dialog.
                                        System.out.println("err supp " + ex);
                                    }
                                }
                                tabDepots.refresh();
                            } catch (Exception  ex) {
                                Logger.getLogger(AccueilController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        });
                        Update_icon.setOnMouseClicked((MouseEvent event) -> {
                            DepotModel element = getTableView().getItems().get(getIndex());
                            try {
                                Modifier(element);
                            } catch (Exception ex) {
                                Logger.getLogger(ListeDepotsController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        });
                        Detail_icon.setOnMouseClicked((MouseEvent event) -> {
                            DepotModel element = getTableView().getItems().get(getIndex());
                            try {
                                // The chosen depot is passed to
                                // FXMLInitialController.ExemplaireParDepot, which handles the
                                // detail view.
                                FXMLInitialController.ExemplaireParDepot(element);
                            } catch (Exception ex) {
                                System.out.println("err details depot :" + ex);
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

        // Throws if colBtn was not set above, that is for a language other than "fr" or "arb".
        colBtn.setCellFactory(cellFactory);

        tabDepots.getColumns().add(colBtn);

    }

    /**
     * Runs on the FX thread. It fetches the first page of search results at once to read
     * "meta.total" and fills the table list, then hands paging over to CreatePageSearch.
     */
    private void GetListeDepotSearch(String value) throws Exception {

        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllDepot(), value));

        JSONArray element = objectTMP.getJSONArray("data");
        total = objectTMP.getJSONObject("meta").getInt("total");
        for (int depot = 0; depot < element.length(); depot++) {
            RecevedDataHttp.add(DepotModel.fromJson(element.getJSONObject(depot)));
        }
        // Integer division plus one, for example a total of 31 gives 31 / 15 + 1 = 3 pages; the
        // page task can then replace it with "last_page".
        int Pagecount = total / 15 + 1;
        System.out.println("Pagecount " + Pagecount);
        // la fabrique de pages d'abord : changer le nombre de pages relance la fabrique en place (la liste entière)
        pagination.setPageFactory((Integer pageIndex) -> CreatePageSearch(pageIndex));
        pagination.setPageCount(Pagecount);

    }

    private void SearchMethode() {
        // Only an empty text restores the full list; typing other text does nothing until Enter is
        // pressed.
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null) {
                RecevedDataHttp.clear();
                try {
                    RecevedDataHttp.clear();
                    // Synchronous unfiltered fetch on the FX thread; any failure is swallowed,
                    // leaving the list empty and total at its previous value.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDepot());
                    JSONArray element = objectTMP.getJSONArray("data");
                    total = objectTMP.getJSONObject("meta").getInt("total");
                    for (int depot = 0; depot < element.length(); depot++) {
                        RecevedDataHttp.add(DepotModel.fromJson(element.getJSONObject(depot)));
                    }
                } catch (Exception e) {
                }
                // Here the divisor is 14, for example a total of 28 gives 28 / 14 + 1 = 3 pages,
                // before CreatePage applies "last_page" from the server.
                int Pagecount = total / 14 + 1;
                System.out.println("Pagecount " + Pagecount);
                // Restores the unfiltered page factory so later paging no longer uses the search
                // term.
                pagination.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));
                pagination.setPageCount(Pagecount);

            }
        });

        //search on Enter
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    // By the time Enter is pressed on an empty field, the text listener has
                    // already restored the full list, so only a notice is shown.
                    if (Text_Recherche.getText().isEmpty()) {
                        //pour l'avertissement
                        Alert alert = new Alert(AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher ,veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تنويه");
                            alert.setHeaderText("تنويه :   ");
                            alert.setContentText("إذا كنت تريد البحث ، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        alert.showAndWait();

                    } else {
                        try {
                            // The search text is sent as typed; CreatePageSearch later reads the
                            // field again for each page.
                            GetListeDepotSearch(Text_Recherche.getText());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Alert error = new Alert(Alert.AlertType.ERROR);
                            error.setContentText(String.valueOf(ex.getMessage()));
                            error.showAndWait();
                        }
                    }
                }
            }
        });

    }

    /**
     * Returns the same TableView for every page at once and fills it later. While the fetch runs,
     * the dark overlay and progress pane cover the screen.
     */
    private Node CreatePage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // Pagination indexes are 0-based and the API's "page" parameter is 1-based, so index 0
        // requests page=1.
        final int pageAPI = pageindex + 1;
        Task<ObservableList<DepotModel>> task = new Task<ObservableList<DepotModel>>() {
            @Override
            protected ObservableList<DepotModel> call() throws Exception {
                ObservableList<DepotModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDepot() + "?page=" + pageAPI);
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        // call() runs off the FX thread, so the Pagination control is only changed
                        // through runLater.
                        javafx.application.Platform.runLater(() -> {
                            // The count is set only when it differs, because changing it makes
                            // Pagination run the page factory again and would refetch in a loop.
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(DepotModel.fromJson(element.getJSONObject(i)));
                    }
                } catch (Exception ex) {
                    throw ex;
                }
                return tempList;
            }
        };
        // Runs on the FX thread: hides the overlays, replaces the list content with this page's
        // depots and rebinds the row height to the header.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            RecevedDataHttp.setAll(task.getValue());
            tabDepots.setItems(RecevedDataHttp);
            updateTableHeaderBinding(tabDepots);
        });
        // On failure the overlays are hidden and the table keeps whatever rows it showed before.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        // A daemon thread does not keep the JVM alive if the window closes while a request is
        // still pending.
        th.setDaemon(true);
        th.start();
        return tabDepots;
    }

    private Node CreatePageSearch(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // The term is read once when the page is created, so typing during the request does not
        // change which query this page runs.
        final String searchTerm = Text_Recherche.getText();
        final int pageAPI = pageindex + 1;
        Task<ObservableList<DepotModel>> task = new Task<ObservableList<DepotModel>>() {
            @Override
            protected ObservableList<DepotModel> call() throws Exception {
                ObservableList<DepotModel> tempList = FXCollections.observableArrayList();
                try {
                    // The term is URL-encoded as UTF-8, for example "a b&c" becomes "a+b%26c", so
                    // spaces and "&" cannot break the query string.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDepot() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        javafx.application.Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(DepotModel.fromJson(element.getJSONObject(i)));
                    }
                } catch (Exception ex) {
                    throw ex;
                }
                return tempList;
            }
        };
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            RecevedDataHttp.setAll(task.getValue());
            tabDepots.setItems(RecevedDataHttp);
            updateTableHeaderBinding(tabDepots);
        });
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return tabDepots;
    }

    private void updateTableHeaderBinding(TableView<DepotModel> table) {
        // The header background node only exists once the table's skin is built, so the lookup
        // returns null before the first layout.
        javafx.scene.Node header = table.lookup(".column-header-background");
        if (header == null) {
            // With no header yet, the binding waits for the skin to be set and repeats the lookup
            // at that point.
            table.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                if (newSkin != null) {
                    javafx.scene.Node newHeader = table.lookup(".column-header-background");
                    if (newHeader != null) {
                        // Row height is tied to the header height through TorlaBex.bindRowHeight,
                        // for both the immediate and the delayed case.
                        TorlaBex.bindRowHeight(table, ((javafx.scene.layout.Region) newHeader).heightProperty());
                    }
                }
            });
        } else {
            TorlaBex.bindRowHeight(table, ((javafx.scene.layout.Region) header).heightProperty());
        }
    }

    /**
     * Sets French labels on the button, the search field and the columns; alignment switches back
     * to left-to-right.
     */
    @FXML
    public void VersionFR() {
        btn_add.setText("Ajouter");
        Text_Recherche.setPromptText("tapez pour chercher ");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        col_desg.setText("Désignation");
        col_adresse.setText("Adresse");
        col_willaya.setText("Ville");
        col_detail.setText("Détail");
        col_user.setText("Nom d'utilisateur");

    }

    @FXML
    public void VersionArb() {
        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        btn_add.setText("أضف");
        col_desg.setText("إسم");
        col_adresse.setText("العنوان");
        col_willaya.setText("المدينة");
        col_detail.setText("تفاصيل");
        col_user.setText("إسم المستخدم");
        exporter.setText("حفظ بصيغة ايكسل");
    }

    //path export
    public File save() {
        FileChooser fileChooser = new FileChooser();
        try {
            // Starts in the folder remembered from the last export; if setting it throws, for
            // example on a null path, it falls back to C:\.
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));

        }
        // The "*" pattern lets any file name be chosen; the .xlsx extension is added later in
        // ExportDonnee.
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Files", "*"));
        File f = fileChooser.showSaveDialog(save);
        if (f != null) {
            // Only a confirmed choice updates the remembered folder.
            FXMLInitialController.path = f.getParent();
        }
        return f;
    }

    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {
        int index = 0;
        File f = save();
        if (f == null) {
            return;
        }

        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste dépots");
        XSSFRow headrAbon = sheetAbon.createRow(0);
        //auto size
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        //header
        index = 1;
        // size() - 1 leaves out the last column, which is the action column added by
        // addButtonToTable.
        for (int j = 0; j < tabDepots.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(tabDepots.getColumns().get(j).getText());
        }

        for (int i = 0; i < tabDepots.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tabDepots.getColumns().size() - 1; j++) {
                // getCellData goes through each column's value factory, so the user column exports
                // the creator's name, and missing values become empty cells.
                if (tabDepots.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabDepots.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");

                }

            }
        }

        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // A fixed suffix, the current date as yyyy-MM-dd and ".xlsx" are appended to the chosen
        // path, so the file saved is not exactly the name chosen in the dialog.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListeDepots" + fileSuffix + ".xlsx")) {
            (wbAbon).write(fileoutMed);

        } catch (Exception e) {
            // Write errors are only printed to stderr; no dialog tells the user the export failed.
            System.err.println(e);
        }
    }
}
