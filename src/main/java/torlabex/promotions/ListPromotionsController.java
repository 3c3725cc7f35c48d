/*
 * Shows promotions fetched from an HTTP API in a paged JavaFX table, with search, add, edit,
 * delete and Excel export. initialize sets the labels for the user's language, configures the
 * columns, appends an action column and installs the page factory. Pagination then calls
 * CreatePage for each zero-based page index, which loads that page on a background Task and puts
 * the rows into the shared static RecevedDataHttp list shown by the table. Typing, Enter in the
 * search field, and closing the add, edit or delete dialogs go back through GetData, which
 * rebuilds the page factory so the current search text is read again.
 */
package torlabex.promotions;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.TorlaBex;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.PromotionModele;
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
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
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
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

import static torlabex.Login.FXMLLoginController.user;

public class ListPromotionsController implements Initializable {

    /**
     * Modal stage opened by Supprimer, kept in a static field rather than a local so the window
     * stays reachable after the method returns.
     */
    protected static Stage AjouterStage;
    @FXML
    private TextField Text_Recherche;
    @FXML
    private TableView<PromotionModele> tablePromotion;
    @FXML
    private TableColumn<PromotionModele, String> designation_col;
    @FXML
    private TableColumn<PromotionModele, String> pourcentage_col;
    @FXML
    private TableColumn<PromotionModele, String> nombre_produit_col;
    @FXML
    private TableColumn<PromotionModele, String> deta_debut_col;
    @FXML
    private TableColumn<PromotionModele, String> date_fin_col;
    @FXML
    private TableColumn<PromotionModele, String> col_user;

    @FXML
    private TableColumn<PromotionModele, String> date_creation_col;

    /**
     * Static list backing the table; initialize replaces it, CreatePage overwrites it with setAll
     * and the search listener clears and refills it.
     */
    static public ObservableList<PromotionModele> RecevedDataHttp;

    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;
    @FXML
    private Pagination pagination;
    /**
     * Server's total count of promotions; only the search-clearing listener assigns it, from
     * meta.total.
     */
    protected static int total = 0;
    @FXML
    private JFXButton btn_add;
    private Stage save;
    @FXML
    private JFXButton exporter;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Only "fr" and "arb" are handled; any other language leaves the labels as defined in the
        // FXML.
        if (user.getLangage().equals("fr")) {

            VersionFR();

        }

        if (user.getLangage().equals("arb")) {
            VersionArb();

        }
        // The list must exist before GetData, because CreatePage's success handler calls setAll on
        // it and would fail on null.
        try {
            RecevedDataHttp = FXCollections.observableArrayList();
            initTableStock();
            addButtonToTable();
            GetData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registered outside the try so the search listeners are installed even if table setup
        // throws.
        SearchMethode();

    }

    private void initTableStock() {
        // configuration table
        nombre_produit_col.setCellValueFactory((TableColumn.CellDataFeatures<PromotionModele, String> cellData) -> {
            int nombreExemplaires = cellData.getValue().getListProduits().size();

            return new SimpleStringProperty(nombreExemplaires + "");
        });
        // PropertyValueFactory finds each value by property name on PromotionModele through its
        // getter or property method; a name that does not match leaves the cell empty.
        designation_col.setCellValueFactory(new PropertyValueFactory("designation"));
        pourcentage_col.setCellValueFactory(new PropertyValueFactory("pourcentage"));
        deta_debut_col.setCellValueFactory(new PropertyValueFactory("dateDebut"));
        date_fin_col.setCellValueFactory(new PropertyValueFactory("dateFin"));
        date_creation_col.setCellValueFactory(new PropertyValueFactory("createdAt"));
        // A promotion without a creator shows an empty string instead of failing on null.
        col_user.setCellValueFactory((TableColumn.CellDataFeatures<PromotionModele, String> cellData) -> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom;

            nom = (createur != null) ? createur.getName() : "";

            return new SimpleStringProperty(nom);

        });

    }

    private void GetData() throws Exception {

        // The index Pagination passes is zero-based; CreatePage turns it into the API's one-based
        // page number.
        pagination.setPageFactory((Integer pageIndex) -> {
            return CreatePage(pageIndex);
        });

    }

    /**
     * Appends a last column holding edit and delete icons. ExportDonnee relies on it being the
     * last column so it can leave it out.
     */
    private void addButtonToTable() {
        TableColumn<PromotionModele, Void> colBtn = null;
        if (user.getLangage().equals("fr")) {

            // The column is created only for "fr" or "arb". For any other language colBtn stays
            // null when setCellFactory is reached.
            colBtn = new TableColumn("Plus info");
        }
        if (user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }
        Callback<TableColumn<PromotionModele, Void>, TableCell<PromotionModele, Void>> cellFactory = new Callback<TableColumn<PromotionModele, Void>, TableCell<PromotionModele, Void>>() {
            @Override
            public TableCell<PromotionModele, Void> call(final TableColumn<PromotionModele, Void> param) {
                // Each cell builds its HBox and both icons once, in the initializer, and reuses
                // them. updateItem only decides whether to show them.
                final TableCell<PromotionModele, Void> cell = new TableCell<PromotionModele, Void>() {

                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    HBox ele = new HBox();

                    {

                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.GREEN);
                        update.setCursor(Cursor.HAND);
                        update.setSize("20");
                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.DARKRED);
                        delete.setCursor(Cursor.HAND);
                        delete.setSize("20");

                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);

                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        ele.setSpacing(15);
                        ele.setAlignment(Pos.CENTER);

                        delete.setOnMouseClicked((MouseEvent event) -> {
                            Parent newRoot = null;
                            // getIndex is the row's position in the items currently set on the
                            // table, which is the current page's list, so it maps to the right
                            // promotion on that page.
                            PromotionModele element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                            if (user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer cet element ?");
                            }
                            if (user.getLangage().equals("arb")) {

                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف هذا العنصر ؟");

                            }

                            alert.showAndWait();

                            // The delete request is sent only when the pressed button's text is
                            // "OK"; Cancel skips it.
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                    System.out.println("route supp marque :" + ExternalRoute.getRouteDeletePromotions(element.getId()));
                                    // The server's reply string is shown as-is as the content of
                                    // the information alert.
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeletePromotions(element.getId()));
                                    Alert Message = new Alert(Alert.AlertType.INFORMATION);
                                    if (user.getLangage().equals("fr")) {
                                        Message.setTitle("Information");
                                        Message.setHeaderText("Suppression :   ");
                                    }
                                    if (user.getLangage().equals("arb")) {

                                        Message.setTitle("معلومة");
                                        Message.setHeaderText("حذف :   ");
                                    }

                                    Message.setContentText(result);
                                    Message.showAndWait();
                                    // Reloads the current page so the deleted promotion
                                    // disappears. Failures here and in the request are only
                                    // printed.
                                    GetData();
                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }

                            }
                        });

                        update.setOnMouseClicked((MouseEvent event) -> {

                            PromotionModele element = getTableView().getItems().get(getIndex());
                            try {
                                // Exceptions from opening the edit window are printed, and the
                                // table is refreshed afterwards anyway.
                                Modifier(element);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            tablePromotion.refresh();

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

        tablePromotion.getColumns().add(colBtn);

    }

    /**
     * Opens the details form with initWindow, the path for a new promotion, then reloads the
     * current page once OpenWithParametrs returns.
     */
    @FXML
    private void Ajouter(ActionEvent event) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/promotions/DetailsPromotion.fxml"));
        Parent root = fxmlLoader.load();
        DetailsPromotionController controller = fxmlLoader.<DetailsPromotionController>getController();
        controller.initWindow(windowsTMP);

        windowsTMP.OpenWithParametrs(root, "Update Achat", true);

        GetData();

    }

    @FXML
    private void Modifier(PromotionModele promotionTMP) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/promotions/DetailsPromotion.fxml"));
        Parent root = fxmlLoader.load();

        WindowsComponent windowsTMP = new WindowsComponent();
        DetailsPromotionController controller = fxmlLoader.<DetailsPromotionController>getController();

        controller.initForUpdate(promotionTMP, windowsTMP);

        windowsTMP.OpenWithParametrs(root, "Update Achat", true);
        GetData();

    }

    @FXML
    private void Supprimer(ActionEvent ev) throws IOException {

        Parent newRoot = FXMLLoader.load(getClass().getResource("/torlabex/PromotionsPackage/SupprimerFXML.fxml"));
        Scene newScene = new Scene(newRoot);
        AjouterStage = new Stage();
        AjouterStage.setTitle("Supprimer type de produit");
        AjouterStage.setScene(newScene);
        AjouterStage.initModality(Modality.APPLICATION_MODAL);
        AjouterStage.setResizable(false);
        AjouterStage.showAndWait();

    }

    private void SearchMethode() {

        // Clearing the field reloads the list from the promotions route without search or page
        // parameters and stores meta.total. Non-empty text does nothing here; a search runs only
        // on Enter.
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null) {
                // The list is cleared first, so if the request or parsing throws, the exception is
                // swallowed and the table stays empty.
                RecevedDataHttp.clear();

                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllPromotions());
                    JSONArray element = objectTMP.getJSONArray("data");
                    total = objectTMP.getJSONObject("meta").getInt("total");

                    for (int i = 0; i < element.length(); i++) {
                        RecevedDataHttp.add(PromotionModele.fromJson(element.getJSONObject(i)));

                    }

                } catch (Exception e) {

                }

                tablePromotion.setItems(RecevedDataHttp);

            }
        });

        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                // Enter with an empty field only shows a hint. With text, GetData reloads the page
                // factory, and CreatePage reads the new search term from the field.
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                        if (user.getLangage().equals("arb")) {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");

                        }
                        alert.showAndWait();

                    } else {
                        try {
                            GetData();
                        } catch (Exception ex) {

                        }
                    }
                }
            }
        });

    }

    /**
     * Shows the overlay, fetches one page off the FX thread and returns the same TableView for
     * every page index. The rows are swapped in later, when the task succeeds.
     */
    private Node CreatePage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // The search text and page number are read on the FX thread before the task starts, so the
        // background thread never touches the TextField.
        String searchTerm = Text_Recherche.getText();
        // Converts to the API's one-based pages, for example Pagination index 2 requests page=3.
        int pageAPI = pageindex + 1;

        Task<ObservableList<PromotionModele>> task = new Task<ObservableList<PromotionModele>>() {
            @Override
            protected ObservableList<PromotionModele> call() throws Exception {
                ObservableList<PromotionModele> tempList = FXCollections.observableArrayList();
                try {
                    // URLEncoder encodes the term in form style, so a search for "summer sale" on
                    // index 0 appends "?search=summer+sale&page=1".
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllPromotions() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);
                    if (objectTMP.has("meta")) {
                        // The page count comes from meta.last_page. A response without "meta"
                        // leaves the page count unchanged.
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        // Pagination is a live control, so it is changed on the FX thread. The
                        // check skips the update when the count already matches.
                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    JSONArray element = objectTMP.getJSONArray("data");

                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(PromotionModele.fromJson(element.getJSONObject(i)));
                    }

                    return tempList;
                } catch (Exception ex) {
                    // Rethrowing makes the task end in the failed state, so setOnFailed hides the
                    // overlay.
                    throw ex; // ensure setOnFailed gets triggered
                }

            }
        };

        task.setOnSucceeded(event -> {
            // Runs on the FX thread. setAll replaces the rows in place, so the table keeps showing
            // the same list instance.
            RecevedDataHttp.setAll(task.getValue());
            tablePromotion.setItems(RecevedDataHttp);
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            // bind row height to the header height, waiting for the skin if the header is not built yet
            Node header = tablePromotion.lookup(".column-header-background");
            if (header == null) {
                tablePromotion.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                    if (newSkin != null) {
                        Node newHeader = tablePromotion.lookup(".column-header-background");
                        if (newHeader != null) {
                            TorlaBex.bindRowHeight(tablePromotion, ((Region) newHeader).heightProperty());
                        }
                    }
                });
            }
            else {
                TorlaBex.bindRowHeight(tablePromotion, ((Region) header).heightProperty());
            }
        });
        // On failure the overlay is hidden and the table keeps the rows from the previous
        // successful load.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        // A daemon thread does not keep the JVM running if the application exits while a request
        // is in progress.
        th.setDaemon(true);
        th.start();

        return tablePromotion;
    }


    @FXML
    public void VersionFR() {
        // French labels; the export button keeps the text from its FXML here, while VersionArb
        // sets it.
        Text_Recherche.setPromptText("tapez pour chercher ...");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        btn_add.setText("Ajouter");
        col_user.setText("Nom d'utilisateur");
        designation_col.setText("Désignation");
        pourcentage_col.setText("Pourcentage");
        deta_debut_col.setText("Date debut");
        date_fin_col.setText("Date Fin");
        date_creation_col.setText("Date Création");
        nombre_produit_col.setText("Nombre Article");

    }

    @FXML
    public void VersionArb() {
        // Arabic labels; the search text is aligned right to suit right-to-left input.
        Text_Recherche.setPromptText("اكتب للبحث ");

        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        btn_add.setText("أضف");
        exporter.setText("حفظ بصيغة ايكسل");
        col_user.setText("اسم المستخدم ");
        designation_col.setText("التسمية");
        pourcentage_col.setText("النسبة(%)");
        deta_debut_col.setText("ناريخ البداية");
        date_fin_col.setText("تاريخ الإنتهاء");
        date_creation_col.setText("تاريخ الإنشاء");
        nombre_produit_col.setText("عدد المنتجات");

    }

    /**
     * Asks for a save location starting in the shared FXMLInitialController.path folder. It
     * remembers the chosen file's parent folder there for the next call and returns null when the
     * dialog is cancelled.
     */
    public File save() {

        FileChooser fileChooser = new FileChooser();

        try {
            // If building or setting the initial directory throws, for example because the stored
            // path is null, it falls back to the C:\ root.
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));
        }

        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Files", "*"));

        File f = fileChooser.showSaveDialog(save);
        if (f != null) {
            FXMLInitialController.path = f.getParent();
        }
        return f;

    }

    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {
        int index = 0;
        File f = save();
        // A cancelled save dialog ends the export before any workbook is created.
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste des promotions");
        XSSFRow headrAbon = sheetAbon.createRow(0);

        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;

        // Row 0 holds the column titles. The bound stops at size() - 1 to leave out the action
        // column that addButtonToTable appends last.
        for (int j = 0; j < tablePromotion.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(tablePromotion.getColumns().get(j).getText());
        }

        for (int i = 0; i < tablePromotion.getItems().size(); i++) {
            // Data rows start at 1 because row 0 is the header, so table item i goes to sheet row
            // i + 1.
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tablePromotion.getColumns().size() - 1; j++) {

                if (tablePromotion.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tablePromotion.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }
        // Date suffix in yyyy-MM-dd form, taken from the clock when the export runs.
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // The name the user chose is used as a prefix, so a chosen path "promo" becomes
        // "promo_DGStock_ListePromotion" followed by the date and ".xlsx". A write failure is only
        // printed to stderr.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListePromotion" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);

        } catch (Exception e) {
            System.err.println(e);
        }
    }

}
