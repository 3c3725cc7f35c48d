/*
 * Shows the server's history records in a paged table, with text search and an Excel export of the
 * visible rows. initialize sets the column labels for the user's language, loads the first page
 * and the overall total, then installs a page factory on the Pagination control. Each page factory
 * call clears the shared row list and refills it from the history route for the selected page.
 * Searching swaps in a factory that adds the search text to each page request, and clearing the
 * field switches back. Exporting writes the table's current columns and rows to an .xlsx file
 * chosen by the user.
 */
package torlabex.Historiques;

import com.jfoenix.controls.JFXButton;

import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.HistoriqueModele;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Routage.ExternalRoute;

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
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class HistoriqueController implements Initializable {

    @FXML
    private AnchorPane panel;
    @FXML
    private TextField Text_Recherche1;
    @FXML
    private TableView<HistoriqueModele> tabHistorique;
    @FXML
    private TableColumn<HistoriqueModele, String> username;
    @FXML
    private TableColumn<HistoriqueModele, String> designation;
    @FXML
    private TableColumn<HistoriqueModele, String> Date;
    /**
     * Shared list holding only the rows of the page being shown; every loader clears it and
     * refills it, and it is set as the table's items.
     */
    public static ObservableList<HistoriqueModele> RecevedDataHttp;
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;
    @FXML
    private Pagination pagination;
    /**
     * Record count taken from the server's "meta.total" field, used to size the pagination; the
     * unfiltered load, the search and the field-clearing listener each overwrite it.
     */
    protected static int total = 0;
    private Stage save;
    @FXML
    private JFXButton exporter;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb
    ) {
        // Only "fr" and "arb" change the labels; any other language keeps the texts from the FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // The list must exist before GetData runs, since GetData clears it and adds to it.
        RecevedDataHttp = FXCollections.observableArrayList();
        setCellTable();
        try {
            GetData();
        } catch (Exception ex) {
            Logger.getLogger(HistoriqueController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Integer division plus one: a total of 30 gives 30/15+1 = 3 pages, and a total of 0 still
        // gives 1 page. A failed GetData leaves total at its previous value.
        int Pagecount = total / 15 + 1;
        System.out.println("Pagecount " + Pagecount);
        pagination.setPageFactory((pageIndex) -> CreatePage(pageIndex));
        pagination.setPageCount(Pagecount);
        SearchMethode();

    }

    private void setCellTable() {
        // The user column reads the nested user's name, showing an empty string when a record has
        // no user.
        username.setCellValueFactory((cellData) -> {
            ModeleUserAdmin user = cellData.getValue().getUser();
            String nom = (user != null) ? user.getName() : "";
            return new SimpleStringProperty(nom);
        });
        // PropertyValueFactory finds the value by reflection, through a designationProperty() or
        // getDesignation() accessor on the model, and likewise for DateCreation.
        designation.setCellValueFactory(new PropertyValueFactory("Designation"));
        Date.setCellValueFactory(new PropertyValueFactory("DateCreation"));
    }

    private void GetData() throws Exception {
        RecevedDataHttp.clear();
        // Fetches the unfiltered history with no page parameter; the JSON must hold a "data" array
        // and a "meta.total" number, or getJSONArray/getJSONObject throws and initialize logs it.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteHistorique());
        JSONArray element = objectTMP.getJSONArray("data");
        total = objectTMP.getJSONObject("meta").getInt("total");
        for (int i = 0; i
                < element.length(); i++) {
            RecevedDataHttp.add(HistoriqueModele.fromJson(element.getJSONObject(i)));
        }

        tabHistorique.setItems(RecevedDataHttp);

    }

    /**
     * Builds the node for one page: it refetches that page's rows into the shared list and returns
     * the same table, so every page shows one reused TableView.
     */
    private Node CreatePage(int pageindex) {

        RecevedDataHttp.clear();
        tabHistorique.getItems().clear();

        Task<ObservableList<HistoriqueModele>> task = new Task<ObservableList<HistoriqueModele>>() {
            @Override
            protected ObservableList<HistoriqueModele> call() throws InterruptedException, Exception {
                // Shows the dark overlay and progress panes for the duration of the request.
                stackPaneBlack.setVisible(true);
                StackPaneProgress.setVisible(true);
                // The page number sent to the server is the control's zero-based current index
                // plus one, so index 0 requests page=1.
                int page = pagination.getCurrentPageIndex() + 1;
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteHistorique() + "?" + "page=" + page);
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i
                            < element.length(); i++) {
                        RecevedDataHttp.add(HistoriqueModele.fromJson(element.getJSONObject(i)));
                    }
                    // Setting the items here as well as in the success handler means the table
                    // holds the new rows even before that handler runs.
                    tabHistorique.setItems(RecevedDataHttp);

                } catch (Exception ex) {
                    // Rethrowing makes the task fail, so the failure handler hides the overlays
                    // and prints the stack trace.
                    throw ex;
                }
                return RecevedDataHttp;

            }

        };

        task.setOnSucceeded(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            tabHistorique.setItems(task.getValue());

        });

        task.setOnFailed(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            task.getException().printStackTrace();
        });

        // run() executes the task on the calling thread
        Thread th = new Thread(task);
        th.setDaemon(
                true);
        th.run();

        // The returned node is the table itself, already filled by the synchronous run above.
        return tabHistorique;
    }

    /**
     * Runs a search through the search route, resets total to the filtered count and points the
     * pagination at CreatePageSearch so later page changes keep the filter.
     */
    private void GetDataSearch(String value) throws Exception {
        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteHistorique(), value));
        JSONArray element = objectTMP.getJSONArray("data");
        total = objectTMP.getJSONObject("meta").getInt("total");
        for (int i = 0; i < element.length(); i++) {
            RecevedDataHttp.add(HistoriqueModele.fromJson(element.getJSONObject(i)));
        }

        // Same sizing as the unfiltered view, e.g. 16 matches give 16/15+1 = 2 pages.
        int Pagecount = total / 15 + 1;
        System.out.println("Pagecount " + Pagecount);
        pagination.setPageFactory((pageIndex) -> CreatePageSearch(pageIndex));
        pagination.setPageCount(Pagecount);

    }

    private void SearchMethode() {
        // Reacts to every edit, but only an emptied field does anything: it reloads the unfiltered
        // data, recomputes total and restores the CreatePage factory.
        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null) {
                RecevedDataHttp.clear();

                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteHistorique());
                    JSONArray element = objectTMP.getJSONArray("data");
                    // If the request throws, the empty catch below keeps the previous total, so
                    // the page count is computed from stale data.
                    total = objectTMP.getJSONObject("meta").getInt("total");

                    for (int i = 0; i
                            < element.length(); i++) {
                        RecevedDataHttp.add(HistoriqueModele.fromJson(element.getJSONObject(i)));
                    }
                } catch (Exception ex) {
                }
                int Pagecount = total / 15 + 1;
                System.out.println("Pagecount " + Pagecount);
                pagination.setPageFactory((pageIndex) -> CreatePage(pageIndex));
                pagination.setPageCount(Pagecount);
            }
        });
        Text_Recherche1.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // A search starts only on Enter; typing alone never filters.
                if (event.getCode() == KeyCode.ENTER) {

                    // An empty field shows a warning instead of sending a search; its title and
                    // text are set only for "fr" and "arb".
                    if (Text_Recherche1.getText().isEmpty()) {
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
                    }

                    try {

                        // Errors from the search request are swallowed, leaving the table and
                        // pagination as they were.
                        GetDataSearch(Text_Recherche1.getText());

                    } catch (Exception ex) {

                    }

                }
            }
        });
    }

    /**
     * Same flow as CreatePage, but each page request carries the current search text, so the
     * filter follows the field as it is at the moment the page loads.
     */
    private Node CreatePageSearch(int pageindex) {

        RecevedDataHttp.clear();
        tabHistorique.getItems().clear();
        Task<ObservableList<HistoriqueModele>> task = new Task<ObservableList<HistoriqueModele>>() {
            @Override
            protected ObservableList<HistoriqueModele> call() throws InterruptedException, Exception {
                stackPaneBlack.setVisible(true);
                StackPaneProgress.setVisible(true);
                int page = pagination.getCurrentPageIndex() + 1;
                try {
                    // The text is URL-encoded as UTF-8 so spaces and symbols do not break the
                    // query string; for example "a b" becomes "a+b".
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteHistorique() + "?" + "search=" + URLEncoder.encode(Text_Recherche1.getText(), "UTF-8") + "&page="
                            + page);
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i
                            < element.length(); i++) {
                        RecevedDataHttp.add(HistoriqueModele.fromJson(element.getJSONObject(i)));
                    }
                    tabHistorique.setItems(RecevedDataHttp);

                } catch (Exception ex) {
                    throw ex;
                }
                return RecevedDataHttp;

            }

        };

        task.setOnSucceeded(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            tabHistorique.setItems(task.getValue());

        });

        task.setOnFailed(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(
                true);
        th.run();

        return tabHistorique;

    }

    @FXML
    public void VersionFR() {
        Text_Recherche1.setPromptText("tapez pour chercher ");
        // Left alignment suits the French left-to-right prompt; VersionArb uses right alignment
        // instead.
        Text_Recherche1.setAlignment(Pos.TOP_LEFT);
        username.setText("Nom d'utilisateur");
        designation.setText("Désignation");
        Date.setText("Date de création");
    }

    @FXML
    public void VersionArb() {
        Text_Recherche1.setPromptText("اكتب للبحث ");
        Text_Recherche1.setAlignment(Pos.TOP_RIGHT);
        username.setText("إسم المستخدم");
        designation.setText("الإسم");
        Date.setText("تاريخ الإنشاء");
        // Only the Arabic version relabels the export button; the French version keeps its FXML
        // text.
        exporter.setText("حفظ بصيغة ايكسل");
    }

    /**
     * Opens a save dialog owned by the save stage and returns the chosen file, or null when the
     * user cancels.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();
        try {
            // Starts in the last used folder; if setting it throws, for instance when the path is
            // null, the dialog starts at C:\ instead.
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));
        }

        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Excel Files", "*"));
        File f = fileChooser.showSaveDialog(save);

        if (f != null) {
            // Remembers the chosen folder so the next dialog opens there.
            FXMLInitialController.path = f.getParent();
        }

        return f;

    }

    /**
     * Exports only what the table currently holds, which is the rows of the page on screen, not
     * every record counted in total.
     */
    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {
        int index = 0;
        File f = save();
        // A cancelled dialog ends the export before any workbook is created.
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();

        XSSFSheet sheetAbon = wbAbon.createSheet("Historique");
        XSSFRow headrAbon = sheetAbon.createRow(0);

        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;

        for (int j = 0; j < tabHistorique.getColumns().size(); j++) {
            // Row 0 takes the column header texts, so the file's headers follow the active
            // language.
            headrAbon.createCell(j).setCellValue(tabHistorique.getColumns().get(j).getText());
        }
        for (int i = 0; i < tabHistorique.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tabHistorique.getColumns().size(); j++) {
                // Cells with no value are written as empty strings so each row keeps one cell per
                // column.
                if (tabHistorique.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabHistorique.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }

        // The yyyy-MM-dd date is joined to the chosen path, e.g. a chosen path ending in "rapport"
        // gives a file name starting "rapport_" and ending in the date and ".xlsx".
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // try-with-resources closes the stream even if the write fails; a failure is only printed
        // to standard error.
        try ( FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_Historique" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception ex) {
            System.err.println(ex);
        }
    }

}
