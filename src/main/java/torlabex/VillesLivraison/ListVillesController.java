/*
 * Shows delivery cities in a paged table loaded from a remote API, with search, add, edit, delete
 * and export to an Excel file. Installing a page factory on the pagination control switches it
 * between the full list (CreatePage) and search results (CreatePageSearch). Each page request runs
 * a background Task that fetches one page of JSON, updates the page count and then swaps the
 * table's items on the JavaFX thread. Row actions open the details dialog or call the delete
 * route, then reinstall the full-list factory to reload. Labels follow the logged-in user's
 * language, "fr" or "arb".
 */
package torlabex.VillesLivraison;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.TorlaBex;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.VilleLivraisonModel;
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

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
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

public class ListVillesController implements Initializable {

    private AnchorPane panel;

    @FXML
    private TextField Text_Recherche;
    @FXML
    private TableView<VilleLivraisonModel> tableView;

    @FXML
    private TableColumn<VilleLivraisonModel, String> col_id;

    @FXML
    private TableColumn<VilleLivraisonModel, String> col_tarif;

    @FXML
    private TableColumn<VilleLivraisonModel, String> col_ville;

    @FXML
    private TableColumn<VilleLivraisonModel, String> col_created_at;

    @FXML
    private TableColumn<VilleLivraisonModel, String> col_user;

    /**
     * Row last acted on through the edit or delete icons; it is static, so every instance of this
     * controller shares it.
     */
    protected static VilleLivraisonModel element = null;
    private static int nbr_col_btn = 0;

    protected static Stage stage;
    /**
     * Single backing list for the table; each finished page replaces its contents with setAll
     * instead of creating a new list.
     */
    private ObservableList<VilleLivraisonModel> RecevedDataHttp = FXCollections.observableArrayList();

    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;

    @FXML
    private VBox vBoxAttendre;

    @FXML
    private Pagination pagination;
    protected static int total = 0;
    @FXML
    private JFXButton btn_add;

    /**
     * Owner window passed to the save dialog in save().
     */
    private Stage save;

    @FXML
    private JFXButton exporter;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        setCellTable();
        addButtonToTable();
        try {
            GetData();
        } catch (Exception e) {
        }

        SearchMethode();
    }

    private void setCellTable() {
        // PropertyValueFactory finds the value through a property or getter with the given name by
        // reflection, so these strings must match the accessors of VilleLivraisonModel.
        col_id.setCellValueFactory(new PropertyValueFactory<>("id"));
        col_ville.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_tarif.setCellValueFactory(new PropertyValueFactory<>("tarifLivraison"));
        col_created_at.setCellValueFactory(new PropertyValueFactory<>("createdAt"));

        // The user column shows the creator's name and falls back to an empty string when the row
        // has no creator, so the cell is never bound to null.
        col_user.setCellValueFactory(cellData -> {

            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = (createur != null) ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });

    }

    /**
     * Replacing the page factory is what makes the pagination ask for a page again through
     * CreatePage; it is also how the table goes back from search results to the full list.
     */
    private void GetData() throws Exception {
        pagination.setPageFactory(new Callback<Integer, Node>() {
            @Override
            public Node call(Integer pageIndex) {
                return CreatePage(pageIndex);
            }
        });

    }

    @FXML
    private void Ajouter(ActionEvent ev) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/VillesLivraison/DetailsVille.fxml"));
        Parent root = fxmlLoader.load();
        DetailsVilleController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        // After the dialog call returns, GetData reinstalls the full-list factory so that a newly
        // added city can appear.
        windowsTMP.OpenWithParametrs(root, "Update Marque", false);
        GetData();
    }

    @FXML
    private void Modifier(VilleLivraisonModel villeTMP) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/VillesLivraison/DetailsVille.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        DetailsVilleController controller = fxmlLoader.getController();
        // Unlike Ajouter, the controller is given the selected row so that the dialog edits it
        // rather than creating a new one.
        controller.initForUpdate(villeTMP, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Update Ville", false);
        GetData();

    }

    @FXML
    private void Supprimer(ActionEvent ev) throws IOException {
    }

    /**
     * The column title depends on the language; the column holds no data (Void) and only draws
     * per-row edit and delete icons.
     */
    private void addButtonToTable() {
        TableColumn<VilleLivraisonModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<VilleLivraisonModel, Void>, TableCell<VilleLivraisonModel, Void>> cellFactory = new Callback<TableColumn<VilleLivraisonModel, Void>, TableCell<VilleLivraisonModel, Void>>() {
            @Override
            public TableCell<VilleLivraisonModel, Void> call(final TableColumn<VilleLivraisonModel, Void> param) {
                // Each cell builds its own icon box once, in the instance initializer below, and
                // then reuses it for whatever row the cell is showing.
                final TableCell<VilleLivraisonModel, Void> cell = new TableCell<VilleLivraisonModel, Void>() {
                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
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
// install tooltips
                        Tooltip.install(Update_icon, label_update);
                        Tooltip.install(supp, label_Delete);
                        ele.getChildren().add(Update_icon);
                        ele.getChildren().add(supp);
                        ele.setSpacing(15);
                        ele.setAlignment(Pos.CENTER);

                        // Delete flow: remember the row, ask for confirmation, call the delete
                        // route with the row's id, show the server's reply text and reload the
                        // list.
                        supp.setOnMouseClicked((MouseEvent e) -> {
                            Parent newRoot = null;
                            // getIndex is the cell's current row index into the table items, so
                            // the row is looked up when the click happens rather than when the
                            // cell was built.
                            element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer cette ville ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف هذه المدينة؟");
                            }

                            alert.showAndWait();
                            // The deletion goes ahead only when the text of the pressed button is
                            // "OK"; any other choice just refreshes the table.
                            if (alert.getResult().getText().equals("OK")) {
                                try {

                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteVilleLivraison(element.getId()));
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
                                    // Reinstalling the full-list factory refetches the page, so
                                    // the deleted row disappears once the server confirms.
                                    GetData();

                                } catch (Exception ex) {
                                    // Network or parsing errors are only printed, and the table
                                    // keeps its current rows.
                                    System.out.println("err supp " + ex);
                                }

                            }
                            tableView.refresh();
                        });

                        Update_icon.setOnMouseClicked((MouseEvent e) -> {
                            element = getTableView().getItems().get(getIndex());
                            try {
                                // Modifier opens the details dialog for this row and reloads the
                                // list afterwards.
                                Modifier(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            tableView.refresh();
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
        tableView.getColumns().add(colBtn);

    }

    @FXML
    private void SelectClient(MouseEvent ev) {
    }

    /**
     * Same mechanism as GetData, but each page request goes through CreatePageSearch and reads the
     * search field's text at that moment.
     */
    private void GetDataSearch() throws Exception {
        pagination.setPageFactory(new Callback<Integer, Node>() {
            @Override
            public Node call(Integer pageIndex) {
                return CreatePageSearch(pageIndex);
            }
        });

    }

    private void SearchMethode() {
        // Clearing the search field, whether by typing or by setting the text to null, returns the
        // table to the unfiltered list.
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null || newValue.isEmpty()) {
                try {
                    GetData();
                } catch (Exception e) {
                }
            }
        });

        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                // Only Enter starts a search; with an empty field the user is warned and no
                // request is made.
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractère"
                                    + "dans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }

                        alert.showAndWait();
                        return;
                    } else {
                        try {
                            GetDataSearch();
                        } catch (Exception e1) {
                        }
                    }

                }
            }
        });
    }

    private Node CreatePage(int pageIndex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // Pagination indexes are zero-based while the API's page parameter starts at 1, so index 0
        // requests page=1.
        final int pageAPI = pageIndex + 1;

        Task<ObservableList<VilleLivraisonModel>> task = new Task<ObservableList<VilleLivraisonModel>>() {
            @Override
            protected ObservableList<VilleLivraisonModel> call() throws Exception {
                ObservableList<VilleLivraisonModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi
                            .httpGet(ExternalRoute.getRouteAllVilleLivraison() + "?page=" + pageAPI);
                    if (objectTMP.has("meta")) {
                        final int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        // This runs on the worker thread, so the pagination change is posted to
                        // the JavaFX thread; it is set only when last_page differs from the
                        // current count, for example 4 pages giving indexes 0 to 3.
                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                    // The rows are read from the "data" array; a response without it makes
                    // getJSONArray throw, which fails the task.
                    JSONArray element = objectTMP.getJSONArray("data");

                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(VilleLivraisonModel.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }

            }
        };

// Handle task completion (runs on JavaFX thread)
        task.setOnSucceeded((WorkerStateEvent event) -> {
            // Both overlay panes are hidden on success and on failure, so the loading indicator
            // never stays up after a request ends.
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            RecevedDataHttp.setAll(task.getValue());
            tableView.setItems(RecevedDataHttp);
            // The header node exists only once the table has a skin; if lookup finds nothing yet,
            // binding the row height waits for the skin property to be set.
            Node header = tableView.lookup(".column-header-background");
            if (header == null) {
                tableView.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                    if (newSkin != null) {
                        Node newHeader = tableView.lookup(".column-header-background");
                        if (newHeader != null) {
                            TorlaBex.bindRowHeight(tableView, ((Region) newHeader).heightProperty());
                        }
                    }
                });
            } else {
                TorlaBex.bindRowHeight(tableView, ((Region) header).heightProperty());
            }
        });

// Handle task failure
        task.setOnFailed((event) -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

// Run the task in a new thread
        Thread th = new Thread(task);
        // As a daemon thread, a pending request does not keep the application running after the
        // window closes.
        th.setDaemon(true);
        th.start();

        // The same table node is returned for every page; its rows are filled in later when the
        // task succeeds.
        return tableView;
    }

    private Node CreatePageSearch(int pageIndex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // The search term is captured when the page is created, so later typing does not change a
        // request already built.
        final String searchTerm = Text_Recherche.getText();
        final int pageAPI = pageIndex + 1;

        Task<ObservableList<VilleLivraisonModel>> task = new Task<ObservableList<VilleLivraisonModel>>() {
            @Override
            protected ObservableList<VilleLivraisonModel> call() throws Exception {
                ObservableList<VilleLivraisonModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi
                            .httpGet(ExternalRoute.getRouteAllVilleLivraison() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);
                    if (objectTMP.has("meta")) {
                        final int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");

                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(VilleLivraisonModel.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }

            }
        };

// Handle task completion (runs on JavaFX thread)
        task.setOnSucceeded((WorkerStateEvent event) -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            // Search results replace the shared list in the same way as the full list, so the edit
            // and delete icons work the same on them.
            RecevedDataHttp.setAll(task.getValue());
            tableView.setItems(RecevedDataHttp);
            Node header = tableView.lookup(".column-header-background");
            if (header == null) {
                tableView.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                    if (newSkin != null) {
                        Node newHeader = tableView.lookup(".column-header-background");
                        if (newHeader != null) {
                            TorlaBex.bindRowHeight(tableView, ((Region) newHeader).heightProperty());
                        }
                    }
                });
            } else {
                TorlaBex.bindRowHeight(tableView, ((Region) header).heightProperty());
            }
        });

// Handle task failure
        task.setOnFailed((event) -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

// Run the task in a new thread
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return tableView;
    }

    @FXML
    public void VersionFR() {
        // Left alignment here matches left-to-right text, while VersionArb uses right alignment
        // for Arabic.
        Text_Recherche.setPromptText("tapez pour chercher d'un vente");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        btn_add.setText("Ajouter");
        col_user.setText("Nom d'utilisateur");
        col_id.setText("ID");
        col_ville.setText("\u064dVille");

        col_tarif.setText("Tarif");

        col_created_at.setText("Date création");

    }

    @FXML
    public void VersionArb() {
        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        btn_add.setText("أضف");
        col_user.setText("اسم المستخدم ");
        col_id.setText("المعرف ");
        col_ville.setText("المدينة");
        col_tarif.setText("سعر");

        col_created_at.setText("تاريخ الإنشاء");

        exporter.setText("حفظ بصيغة ايكسل");

    }

    /**
     * Opens a save dialog, starting in the last folder used, and returns the chosen file or null
     * if the user cancels.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();
        try {
            // If building the start folder fails, for example because the stored path is null and
            // new File throws, the dialog starts at the C: drive root.
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));
        }
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Excel Files", "*"));

        File f = fileChooser.showSaveDialog(save);
        if (f != null) {
            // The chosen file's folder is stored back in the shared path so that the next save
            // dialog opens there.
            FXMLInitialController.path = f.getParent();
        }
        return f;
    }

    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {
        int index = 0;
        File f = save();
        // dialog cancelled
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste villes de livraison");
        XSSFRow headrAbon = sheetAbon.createRow(0);
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;
        // The last column is skipped because addButtonToTable appended the icon column at the end;
        // with five data columns plus the icon column, size() is 6 and j runs from 0 to 4.
        for (int j = 0; j < tableView.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(tableView.getColumns().get(j).getText());
        }
        // Data row i of the table becomes sheet row i+1, because row 0 holds the headers.
        for (int i = 0; i < tableView.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tableView.getColumns().size() - 1; j++) {
                // getCellData goes through each column's cell value factory, so the user column
                // exports the creator's name; null values are written as empty strings.
                if (tableView.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tableView.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }

            }
        }

        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The file name is the chosen path plus a fixed suffix, the current date in yyyy-MM-dd
        // form and ".xlsx"; try-with-resources closes the stream even when writing fails, and the
        // error is only printed.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListeVilleLivraison" + fileSuffix + ".xlsx");) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }

    }

}
