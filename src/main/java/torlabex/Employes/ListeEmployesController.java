/*
 * Shows a paged, searchable list of employees fetched from a remote API, with French or Arabic
 * labels chosen from the logged-in user's language. Each page is loaded on a background task by
 * CreatePage and written into the one shared TableView, and GetData serves as the refresh call by
 * re-installing the page factory so the Pagination asks CreatePage for its page again. The search
 * field, the function combo box and Filtrage all feed the same query string (search, page,
 * optional fonction id). The last table column holds per-row action icons that open edit,
 * document, attendance-log and print windows or delete the employee, and the visible page can be
 * exported to an .xlsx file.
 */
package torlabex.Employes;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.TorlaBex;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Impression.TypeImpressionEmployeController;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.EmployeModele;
import torlabex.Models.Magasin;
import torlabex.Models.SimpleModel;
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
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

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
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListeEmployesController implements Initializable {

    @FXML
    private TextField Text_Recherche;
    @FXML
    private JFXButton btn_add;

    @FXML
    private JFXButton exporter;

    @FXML
    private JFXComboBox<String> Type;

    @FXML
    private TableView<EmployeModele> Tableau;
    @FXML
    private TableColumn<EmployeModele, String> col_nom;
    @FXML
    private TableColumn<EmployeModele, String> col_telephone;
    @FXML
    private TableColumn<EmployeModele, String> col_email;
    @FXML
    private TableColumn<EmployeModele, String> col_adresse;
    @FXML
    private TableColumn<EmployeModele, String> col_fonction;
    @FXML
    private Pagination pagination;

    /**
     * Shared by every instance because they are static; only Filtrage writes them, from the meta
     * block of the filtered response.
     */
    protected static int total = 0;
    protected static int per_page = 0;

    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;

    /**
     * Backing list handed to the table; each finished page load replaces its whole contents with
     * setAll rather than creating a new list.
     */
    private ObservableList<EmployeModele> RecevedDataHttp = FXCollections.observableArrayList();
    /**
     * Kept index-aligned with the Type combo items: item i of the combo is the designation of
     * element i here, and the trailing "all" item has no matching element.
     */
    private ObservableList<SimpleModel> listeFonctions = FXCollections.observableArrayList();

    private Stage save;
    @FXML
    private TextField num_CodeBarre;

    /**
     * Order matters: the cell factories are set before any data arrives, and the filter listener
     * is only attached after the combo is filled so that filling it does not fire a reload. If any
     * call inside the try throws, the remaining calls in it are skipped silently, but the action
     * column is still added because addButtonToTable sits outside the try.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        setCellTable();
        try {
            GetData();
            SearchMethode();
            GetListeFonctionEmploye();
            ChangeFonction();
        } catch (Exception e) {
        }
        addButtonToTable();
    }

    /**
     * PropertyValueFactory looks up the named properties on EmployeModele by reflection; the
     * function column is derived instead, showing the function's designation, or "/" when the
     * employee has no function.
     */
    private void setCellTable() {
        col_nom.setCellValueFactory(new PropertyValueFactory<>("nom"));
        col_telephone.setCellValueFactory(new PropertyValueFactory<>("telephone"));
        col_adresse.setCellValueFactory(new PropertyValueFactory<>("adresse"));
        col_email.setCellValueFactory(new PropertyValueFactory<>("email"));
        col_fonction.setCellValueFactory(cellData -> {
            SimpleModel fonction = cellData.getValue().getFonction();
            String nom = (fonction != null) ? fonction.getDesignation() : "/";
            return new SimpleStringProperty(nom);
        });
    }

    @FXML
    public void VersionArb() {
        Text_Recherche.setPromptText("اكتب للبحث  ");
        num_CodeBarre.setPromptText("مرجع العامل");
        btn_add.setText("أضف");

        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        col_nom.setText("الاسم");
        col_adresse.setText("العنوان");
        col_telephone.setText("رقم الهاتف");
        col_email.setText("البريد الالكتروني");
        Type.setPromptText("الوظيفة");
        exporter.setText("حفظ بصيغة ايكسل");
    }

    /**
     * Does no loading itself; installing the factory makes the Pagination build its page through
     * CreatePage, which is why every refresh path in this class calls it.
     */
    private void GetData() throws Exception {
        pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
    }

    /**
     * Returns the same TableView node for every page index at once and fills it later, when the
     * task succeeds, so the overlay stays visible until then. The search text and combo selection
     * are read here on the FX thread and captured as locals for the background thread.
     */
    private Node CreatePage(int pageIndex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // Pagination indices start at 0 while the API pages start at 1, so index 0 requests
        // page=1.
        int pageAPI = pageIndex + 1;
        String searchTerm = Text_Recherche.getText();
        String selectedType = Type.getValue();
        int selectedFuncIndex = Type.getSelectionModel().getSelectedIndex();
        Task<ObservableList<EmployeModele>> task = new Task<ObservableList<EmployeModele>>() {
            @Override
            protected ObservableList<EmployeModele> call() throws Exception {
                ObservableList<EmployeModele> tempList = FXCollections.observableArrayList();
                String route = ExternalRoute.getRouteAllEmployePagine() + "?search="
                        + URLEncoder.encode(searchTerm == null ? "" : searchTerm, "UTF-8") + "&page=" + pageAPI;
                // The "all" entries in both languages mean no function filter. Any other item is
                // turned into an id by position: with functions [A, B], the combo holds [A, B,
                // Tous], and picking B (index 1) sends listeFonctions.get(1).getId().
                if (selectedType != null && !selectedType.equals("Tous") && !selectedType.equals("الكل")) {
                    route += "&fonction=" + listeFonctions.get(selectedFuncIndex).getId();
                }
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(route);
                    if (objectTMP.has("meta")) {
                        // The page count comes from meta.last_page, so a response with last_page 4
                        // gives four pages and four indicators; a response without meta leaves the
                        // count as it was.
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        // Pagination may only be changed on the FX thread, so the update is posted
                        // there from the worker; comparing first means a response repeating the
                        // current count leaves the control untouched.
                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(EmployeModele.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;

                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        // Runs on the FX thread once the worker returns, so the table and overlay can be touched
        // directly.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            RecevedDataHttp.setAll(task.getValue());
            Tableau.setItems(RecevedDataHttp);
            // The header may not exist until the table skin is created
            Node header = Tableau.lookup(".column-header-background");
            if (header == null) {
                Tableau.skinProperty().addListener((observable, oldSkin, newSkin) -> {
                    if (newSkin != null) {
                        Node newHeader = Tableau.lookup(".column-header-background");
                        if (newHeader != null)
                            TorlaBex.bindRowHeight(Tableau, ((Region) newHeader).heightProperty());
                    }
                });
            } else {
                TorlaBex.bindRowHeight(Tableau, ((Region) header).heightProperty());
            }
        });
        // On failure the overlay is hidden and the table keeps the rows of the previous successful
        // load.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        // Daemon so that a request still in flight does not keep the JVM running after the window
        // is closed.
        th.setDaemon(true);
        th.start();
        return Tableau;
    }

    /**
     * Searching happens only on Enter or when the field is cleared, not on every keystroke; both
     * paths reload through GetData, whose page query re-reads the field.
     */
    private void SearchMethode() {
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null) {
                try {
                    GetData();
                } catch (Exception ex) {
                    System.out.println("err search :" + ex);
                }
            }
        });
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    // Enter on an empty field shows a notice instead of loading; its texts are
                    // only filled for "fr" and "arb", so other languages get the default dialog
                    // text.
                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText(
                                    "Si vous souaitez rechercher ,veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تنويه");
                            alert.setHeaderText("تنويه :   ");
                            alert.setContentText(
                                    "إذا كنت تريد البحث ، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        alert.showAndWait();
                    } else {
                        try {
                            GetData();
                        } catch (Exception ex) {
                            System.out.println("err search :" + ex);
                        }
                    }
                }
            }
        });
    }

    /**
     * The action column is appended after the FXML columns, so it is always the last one;
     * ExportDonnee depends on that by skipping the last column.
     */
    private void addButtonToTable() {
        TableColumn<EmployeModele, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn<>("Plus info");
        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn<>("المزيد");
        }

        Callback<TableColumn<EmployeModele, Void>, TableCell<EmployeModele, Void>> cellFactory = new Callback<TableColumn<EmployeModele, Void>, TableCell<EmployeModele, Void>>() {
            @Override
            public TableCell<EmployeModele, Void> call(final TableColumn<EmployeModele, Void> param) {
                // Each cell builds its own HBox of five icons once and reuses it for whatever row
                // the cell is later given; handlers look up the employee at click time through
                // getIndex so they follow that reuse.
                final TableCell<EmployeModele, Void> cell = new TableCell<EmployeModele, Void>() {
                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    Tooltip label_Details = new Tooltip("Documents d'employe");
                    Tooltip label_impression = new Tooltip("Imprimer Carte/Budge d'employé");
                    Tooltip label_Pointage = new Tooltip("Journal des pointages");

                    final HBox ele = new HBox();
                    {
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setSize("20");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);

                        FontAwesomeIconView eye = new FontAwesomeIconView();
                        eye.setGlyphName("EYE");
                        eye.setSize("20");
                        eye.setFill(Color.BLUE);
                        eye.setCursor(Cursor.HAND);

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setSize("20");
                        delete.setFill(Color.valueOf("#C02626"));
                        delete.setCursor(Cursor.HAND);

                        FontAwesomeIconView File = new FontAwesomeIconView();
                        File.setGlyphName("FILE");
                        File.setSize("20");
                        File.setFill(Color.CORNFLOWERBLUE);
                        File.setCursor(Cursor.HAND);

                        FontAwesomeIconView print = new FontAwesomeIconView();
                        print.setGlyphName("PRINT");
                        print.setSize("20");
                        print.setFill(Color.valueOf("#155DFC"));
                        print.setCursor(Cursor.HAND);
                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        Tooltip.install(File, label_Details);
                        Tooltip.install(print, label_impression);
                        Tooltip.install(eye, label_Pointage);
                        ele.getChildren().add(print);
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        ele.getChildren().add(eye);
                        ele.getChildren().add(File);

                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);
                        eye.setOnMouseClicked(event -> {
                            EmployeModele element = getTableView().getItems().get(getIndex());
                            try {
                                JournalPointage(element);
                            } catch (Exception e) {
                            }
                        });

                        print.setOnMouseClicked(event -> {
                            EmployeModele element = getTableView().getItems().get(getIndex());
                            try {
                                ImprimerParType(element);
                            } catch (Exception e) {
                                System.out.println("err impression partype " + e);
                            }
                        });

                        update.setOnMouseClicked(event -> {
                            EmployeModele element = getTableView().getItems().get(getIndex());
                            try {
                                Modifier(element);
                            } catch (Exception e) {
                            }
                        });

                        File.setOnMouseClicked(event -> {
                            EmployeModele element = getTableView().getItems().get(getIndex());
                            try {
                                ListeDocument(element);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        // Deletion happens only when the pressed button's text equals "OK"; the
                        // server's reply string is shown as is, then the list is reloaded.
                        delete.setOnMouseClicked(event -> {
                            EmployeModele element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer cette elemeny ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText(
                                        "هل أنت متأكد أنك تريد حذف هذا العنصر؟");
                            }
                            alert.showAndWait();
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                    String result = NetworkApi
                                            .httpPostDelete(ExternalRoute.getRouteDeleteEmploye(element.getId()));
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
                                    GetData();
                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }
                            }
                        });
                    }

                    // Empty rows get no graphic, so the icons appear only on rows that hold an
                    // employee.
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
        Tableau.getColumns().add(colBtn);
    }

    /**
     * A blocking HTTP call made on the FX thread during initialize. The combo items are the
     * designations in the same order as listeFonctions, with the language's "all" entry appended
     * last, which keeps the index mapping used by CreatePage and ChangeFonction valid.
     */
    private void GetListeFonctionEmploye() throws Exception {
        listeFonctions.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllFonctionEmployeNonPagine());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            listeFonctions.add(SimpleModel.fromJson(element.getJSONObject(i)));
        }

        Type.setItems(listeFonctions.stream()
                .map(SimpleModel::getDesignation)
                .collect(Collectors.toCollection(FXCollections::observableArrayList)));
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            Type.getItems().add("Tous");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            Type.getItems().add("الكل");
        }
    }

    /**
     * Choosing "all" reloads without a function; any other choice runs Filtrage with the id found
     * at the same index in listeFonctions. Errors are printed and otherwise ignored.
     */
    private void ChangeFonction() {
        Type.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    System.out.println("Type.getValue() :" + Type.getValue());
                    if (Type.getValue().equals("Tous") || Type.getValue().equals("الكل")) {
                        GetData();
                    } else {
                        Filtrage(listeFonctions.get(Type.getSelectionModel().getSelectedIndex()).getId());
                    }
                } catch (Exception ex) {
                    System.out.println("err categorie " + ex);
                }
            }
        });
    }

    /**
     * Fetches the first filtered result synchronously only to size the pagination, then
     * re-installs the page factory so CreatePage loads the page with the same fonction filter,
     * which it re-reads from the combo.
     */
    private void Filtrage(String etat) throws Exception {
        // Emptying the backing list blanks the table at once while the new count is fetched.
        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(
                ExternalRoute.getRouteAllEmployePagine() + "?search="
                        + URLEncoder.encode(Text_Recherche.getText() == null ? "" : Text_Recherche.getText(), "UTF-8")
                        + "&fonction=" + etat);
        total = objectTMP.getJSONObject("meta")
                .getInt("total");
        per_page = objectTMP.getJSONObject("meta")
                .getInt("per_page");
        // Ceiling division of total by per_page: total 45 with per_page 20 leaves remainder 5,
        // giving 2 + 1 = 3 pages; total 40 divides exactly, giving 2 pages.
        int Pagecount = 1;
        if (total % per_page == 0) {
            Pagecount = total / per_page;
        } else {
            Pagecount = (total / per_page) + 1;
        }
        System.out.println("Pagecount " + Pagecount);
        pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
        pagination.setPageCount(Pagecount);
    }

    /**
     * Opens in the directory remembered in FXMLInitialController.path, falling back to C:\ if
     * setting it throws. The "*" pattern lets any file be picked. A confirmed choice stores its
     * parent folder for the next dialog, and a cancelled dialog returns null.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();
        try {
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));
        }

        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Excel Files", "*"));
        File f = fileChooser.showSaveDialog(save);
        if (f != null) {
            FXMLInitialController.path = f.getParent();
        }
        return f;
    }

    /**
     * Exports only the rows currently in the table, which is the page on screen. Cell text comes
     * from each column's getCellData, so the function column writes the designation or "/", and
     * null values become empty strings.
     */
    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {
        int index = 0;

        //// déclarer le repertoir du fichier
        File f = save();
        if (f == null) {
            return;
        }
        // récepérer les données d'excel list

        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste clients");
        XSSFRow headrAbon = sheetAbon.createRow(0);
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;
        // Stops one column short so the action-icon column, always last, is left out of the header
        // and the rows.
        for (int j = 0; j < Tableau.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(Tableau.getColumns().get(j).getText());
        }
        for (int i = 0; i < Tableau.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < Tableau.getColumns().size() - 1; j++) {
                if ((Tableau.getColumns().get(j).getCellData(i)) != null) {
                    headrAbon.createCell(j).setCellValue((Tableau.getColumns().get(j).getCellData(i)).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }
        // selon la date

        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // The name is built from the chosen path plus a fixed suffix and the current date in
        // yyyy-MM-dd form, followed by .xlsx; errors while writing are printed to standard error
        // and not rethrown.
        try (FileOutputStream fileoutMed = new FileOutputStream(
                f.getPath() + "_DGStock_ListeEmployes" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Opens the details form in creation mode and reloads the list once the window call returns.
     */
    @FXML
    private void Ajouter() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Employes/DetailsEmploye.fxml"));
        Parent root = fxmlLoader.load();
        DetailsEmployeController controller = fxmlLoader.<DetailsEmployeController>getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrsNonResizable(root, "Ajouter employe", false);
        GetData();
    }

    /**
     * Same form as Ajouter but prefilled with the row's employee through initForUpdate; the list
     * is reloaded after the window call returns.
     */
    @FXML
    private void Modifier(EmployeModele element) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Employes/DetailsEmploye.fxml"));
        Parent root = fxmlLoader.load();
        DetailsEmployeController controller = fxmlLoader.<DetailsEmployeController>getController();
        controller.initForUpdate(windowsTMP, element);
        windowsTMP.OpenWithParametrsNonResizable(root, "Ajouter employe", false);
        GetData();
    }

    /**
     * Opens the attendance log window for the given employee.
     */
    @FXML
    private void JournalPointage(EmployeModele element) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Employes/JournalPointage.fxml"));
        Parent root = fxmlLoader.load();
        JournalPointageController controller = fxmlLoader.<JournalPointageController>getController();
        controller.initWindow(windowsTMP, element);
        windowsTMP.OpenWithParametrs(root, "Journal des pointages employe", false);
    }

    /**
     * Opens the employee's document list in a window whose last open flag is true, unlike the
     * other windows here.
     */
    private void ListeDocument(EmployeModele employe) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Employes/ListeDocumentsEmploye.fxml"));
        Parent root = fxmlLoader.load();
        ListeDocumentsEmployeController controller = fxmlLoader.<ListeDocumentsEmployeController>getController();
        controller.initWindow(windowsTMP, employe);
        windowsTMP.OpenWithParametrs(root, "Liste documents", true);
    }

    /**
     * Shows the selected employee's barcode attribute in the read-only field; clicking with
     * nothing selected only makes the field editable again.
     */
    @FXML
    private void SelectCodeBarre(javafx.scene.input.MouseEvent ev) {
        EmployeModele employe = Tableau.getSelectionModel().getSelectedItem();
        if (employe != null) {
            num_CodeBarre.setEditable(true);
            num_CodeBarre.setText(employe.getCodeBarreAttribute());
            num_CodeBarre.setEditable(false);
        } else {
            num_CodeBarre.setEditable(true);
        }
    }

    /**
     * Fills the card report with the employee's fields: photo is added only when present, service
     * falls back to "", and the company name is fetched from the server on each call. The template
     * is loaded from a path relative to the working directory and compiled on every call;
     * JREmptyDataSource supplies a single empty record, so all content comes from the parameters.
     */
    @FXML
    public void imprimerCarteEmploye(EmployeModele employe) throws SQLException, JRException, IOException, Exception {
        HashMap<String, Object> para = new HashMap<>();
        para.put("date", employe.getDate_naissance());
        para.put("telephone", employe.getTelephone());
        para.put("NomEmploye", employe.getNom());
        if (employe.getPhoto() != null) {
            para.put("photo", employe.getPhoto());
        }
        para.put("service", employe.getFonction() != null ? employe.getFonction().getDesignation() : "");
        para.put("codebarre", employe.getCodeBarre());
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("attcodebarre", employe.getCodeBarreAttribute() != null ? employe.getCodeBarreAttribute() : "");

        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());

        JasperDesign jasdi = JRXmlLoader.load("Fichier/EmployeCarte.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    /**
     * Builds the same parameters as imprimerCarteEmploye and differs only in the template,
     * Fichier/badge.jrxml.
     */
    @FXML
    public void imprimerBadgeEmploye(EmployeModele employe) throws SQLException, JRException, IOException, Exception {
        HashMap<String, Object> para = new HashMap<>();
        para.put("date", employe.getDate_naissance());
        para.put("telephone", employe.getTelephone());
        para.put("NomEmploye", employe.getNom());
        if (employe.getPhoto() != null) {
            para.put("photo", employe.getPhoto());
        }
        para.put("service", employe.getFonction() != null ? employe.getFonction().getDesignation() : "");
        para.put("codebarre", employe.getCodeBarre());
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("attcodebarre", employe.getCodeBarreAttribute() != null ? employe.getCodeBarreAttribute() : "");

        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());

        JasperDesign jasdi = JRXmlLoader.load("Fichier/badge.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    /**
     * Blocking GET of the store information; the name used on the card and the badge comes from
     * the data object of the response.
     */
    private Magasin GetInfoMagasin() throws Exception {
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data = objectTMP.getJSONObject("data");
        return Magasin.fromJson(data);
    }

    /**
     * Opens the print-type chooser, then reads its selection after the window call returns: 1
     * prints the card, 2 prints the badge, and any other value prints nothing.
     */
    @FXML
    private void ImprimerParType(EmployeModele element) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Impression/TypeImpressionEmploye.fxml"));
        Parent root = fxmlLoader.load();
        TypeImpressionEmployeController controller = fxmlLoader.<TypeImpressionEmployeController>getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Impression", false);
        System.out.print("controller.getSelectedType() = " + controller.getSelectedType());
        if (controller.getSelectedType() == 1) {
            imprimerCarteEmploye(element);
        }
        if (controller.getSelectedType() == 2) {
            imprimerBadgeEmploye(element);
        }
    }
}
