/*
 * Shows customer reviews in a paginated JavaFX table whose rows come, one page at a time, from a
 * remote API, filtered by the search text and by the note and satisfaction combo boxes. initialize
 * localises the labels, fills the combos, sets up the columns, installs the page factory and the
 * combo listeners, then appends an action column with edit and delete icons. Installing the page
 * factory again through GetData is how every reload happens: after adding or editing in the
 * DetailsAvisClient window, after a delete, and when a filter changes. ExportDonnee writes the
 * rows currently in the table to an .xlsx file with Apache POI.
 */
package torlabex.AvisClient;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.TorlaBex;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleAvisClient;
import torlabex.Models.ModeleClient;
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

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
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
import javafx.scene.input.MouseEvent;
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

public class ListeAvisClientController implements Initializable {
     @FXML
    private TextField Text_Recherche;
     @FXML
    private JFXButton bnt_add;
     @FXML
    private JFXButton exporter;
     @FXML
    private TableView<ModeleAvisClient> tableView;
    @FXML
    private TableColumn<ModeleAvisClient, String> col_client;
    @FXML
    private TableColumn<ModeleAvisClient, String> col_designation;
    @FXML
    private TableColumn<ModeleAvisClient, String> col_commentaire;
    @FXML
    private TableColumn<ModeleAvisClient, String> col_note;
    @FXML
    private TableColumn<ModeleAvisClient, String> col_satisfaction;  
    @FXML
    private TableColumn<ModeleAvisClient, String> col_nbr_avis;
    @FXML
    private TableColumn<ModeleAvisClient, String> col_date;

    @FXML
    private Pagination pagination;
    protected static int total = 0;
    protected static int per_page = 0;
     /**
      * The one list the table displays; each loaded page replaces its contents through setAll
      * rather than swapping in a new list.
      */
     ObservableList<ModeleAvisClient> RecevedDataHttp = FXCollections.observableArrayList();
     @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;
    @FXML
    private JFXComboBox<String> note; 
    @FXML
    private JFXComboBox<String> satisfaction; 
     private Stage save; 
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Arabic labels are applied before the combos and columns are filled, so only the static
        // texts are affected.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // "Tous" and "الكل" act as the no-filter choice: CreatePage leaves out the note parameter
        // for either one. Only the fr and arb languages get such an entry for note.
        note.getItems().addAll("1", "2", "3", "4", "5");
        if (FXMLLoginController.user.getLangage().equals("fr"))
            note.getItems().add("Tous");
        if (FXMLLoginController.user.getLangage().equals("arb"))
            note.getItems().add("الكل");
        // These satisfaction values go to the API unchanged, and "Tous" is the only one that adds
        // no filter.
        satisfaction.getItems().addAll("satisfait", "neutre", "insatisfait","Tous");
        initTable();
        // The first page factory is installed before the listeners are attached, so filling the
        // combos cannot set off a reload here.
        try {
            GetData();
            ChangeCombobox();
        } catch (Exception ex) {
            Logger.getLogger(ListeAvisClientController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The action column is added last so that it is the final column; ExportDonnee relies on
        // this by skipping the last column.
        addButtonToTable();
    }
    private void initTable() {
        col_note.setCellValueFactory(new PropertyValueFactory<>("note"));
        col_satisfaction.setCellValueFactory(new PropertyValueFactory<>("satisfaction"));
        // The review count belongs to the nested client, so it is read by hand; a review with no
        // client shows "/".
        col_nbr_avis.setCellValueFactory(cellData -> {
            ModeleClient client = cellData.getValue().getClient();
            String nom = (client != null) ? client.getNbr_avis() : "/";
            return new SimpleStringProperty(nom);
       });
        col_date.setCellValueFactory(new PropertyValueFactory<>("date"));
        col_commentaire.setCellValueFactory(new PropertyValueFactory<>("commentaire"));
        col_designation.setCellValueFactory(new PropertyValueFactory<>("designation"));
        // Same pattern for the client name: nested value, "/" when the client is null.
        col_client.setCellValueFactory(cellData -> {
        ModeleClient client = cellData.getValue().getClient();
        String nom = (client != null) ? client.getNom() : "/";
        return new SimpleStringProperty(nom);
       });
    }
    @FXML
    private void Modifier(ModeleAvisClient element) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/AvisClient/DetailsAvisClient.fxml"));
        Parent root = fxmlLoader.load();
        DetailsAvisClientController controller = fxmlLoader.getController();
        controller.initForUpdate(windowsTMP, element);
        windowsTMP.OpenWithParametrs(root, "Ajouter avis", true);
        GetData();
    }
    @FXML 
        void Ajouter(ActionEvent event) throws Exception  {
            WindowsComponent windowsTMP = new WindowsComponent();
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/AvisClient/DetailsAvisClient.fxml"));
            Parent root = fxmlLoader.load();
            DetailsAvisClientController controller = fxmlLoader.getController();
            controller.initWindow(windowsTMP);
            windowsTMP.OpenWithParametrs(root, "Ajouter avis", true);
            GetData();
        }
    
     @FXML
    public void VersionArb() {
      Text_Recherche.setPromptText("اكتب للبحث ");
      Text_Recherche.setAlignment(Pos.TOP_RIGHT);
      col_client.setText("العميل");
      col_designation.setText("التسمة ");
      col_commentaire.setText("تعليق");
      col_note.setText("تقييم");
      col_satisfaction.setText("مدى رضى العميل");
      exporter.setText("حفظ بصيغة ايكسل");
      bnt_add.setText("أضف");
    }
     
    /**
     * Replacing the page factory makes the Pagination call it again for its current page index, so
     * this serves as the reload. The page index is not reset when filters change.
     */
    private void GetData() throws Exception {
        pagination.setPageFactory((Integer pageIndex) -> CreatePage (pageIndex)); 
    }
    /**
     * Builds one page: shows the loading overlay, fetches rows on a background thread and returns
     * the shared tableView at once. The table is filled when the task succeeds.
     */
    private Node CreatePage (int pageindex ) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // Pagination indexes start at 0 and the API pages start at 1: index 0 is sent as page=1.
        int pageAPI = pageindex+1;
        // The filter values are read here on the FX thread, because the task body runs on another
        // thread and must not touch the controls.
        String searchTerm = Text_Recherche.getText();
        String selectedNote = note.getValue(); 
        String selectedSatisfaction = satisfaction.getValue(); 
        Task<ObservableList<ModeleAvisClient>> task = new Task<ObservableList<ModeleAvisClient>>() {
            @Override
            protected ObservableList<ModeleAvisClient> call() throws Exception {
                ObservableList<ModeleAvisClient> tempList = FXCollections.observableArrayList();
                // Example: search "abc", note "3" and satisfaction "Tous" give
                // "…?search=abc&note=3&page=1". The search text is URL-encoded, and the combo
                // values are appended as they are.
                String url = ExternalRoute.getRouteAllAvisClient() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8");
                if (selectedNote != null && !selectedNote.equals("Tous") && !selectedNote.equals("الكل")) {
                    url += "&note=" + selectedNote;
                }
                if (selectedSatisfaction != null && !selectedSatisfaction.equals("Tous")) {
                    url += "&satisfaction=" + selectedSatisfaction;
                }
                url += "&page=" + pageAPI;
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(url);
                        if (objectTMP.has("meta")) {
                            // last_page from the response meta sets how many pages the control
                            // offers. The update is sent to the FX thread and happens only when
                            // the count differs.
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
                        tempList.add(ModeleAvisClient.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    // Rethrowing sends any network or JSON error to the onFailed handler.
                    throw ex;
                }
            }
        };
        // Runs on the FX thread, so the controls can be updated directly.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            RecevedDataHttp.setAll(task.getValue());
            tableView.setItems(RecevedDataHttp);
            // The header node exists only once the table skin has been created. If the lookup
            // finds nothing yet, the binding waits for the skin to be set.
            Node header = tableView.lookup(".column-header-background");
            if (header == null) {
                tableView.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                    if (newSkin != null) {
                        Node newHeader = tableView.lookup(".column-header-background");
                        if (newHeader != null) {
                            // Passes the header's height property to TorlaBex.bindRowHeight
                            // together with the table.
                            TorlaBex.bindRowHeight(tableView, ((Region) newHeader).heightProperty());
                        }
                    }
                });
            } else {
                TorlaBex.bindRowHeight(tableView, ((Region) header).heightProperty());
            }
        });
        // On failure the overlay is hidden and the table keeps the rows it had before.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        // As a daemon thread, a pending request does not keep the JVM running after the window is
        // closed.
        th.setDaemon(true);
        th.start();
        return tableView;
    } 
     /**
      * Any change of either combo reinstalls the page factory, so the current page index is
      * fetched again with the new filter.
      */
     private void ChangeCombobox() {
        note.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    System.out.println("note.getValue() :" + note.getValue());
                    GetData();
                } catch (Exception ex) {
                    System.out.println("err note " + ex);
                }
            }
        });
        satisfaction.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    System.out.println("satisfaction.getValue() :" + satisfaction.getValue());
                    GetData();
                } catch (Exception ex) {
                    System.out.println("err satisfaction " + ex);
                }
            }
        });
    }
    private void addButtonToTable() {
        TableColumn<ModeleAvisClient, Void> colBtn=null;
        // The header text depends on the language: "Plus info" for fr and "المزيد" for arb.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
              colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }
        // Each cell builds its own pair of icons once, in the instance initializer below, and
        // reuses the same HBox whenever the cell is given a new row.
        Callback<TableColumn<ModeleAvisClient, Void>, TableCell<ModeleAvisClient, Void>> cellFactory = new Callback<TableColumn<ModeleAvisClient, Void>, TableCell<ModeleAvisClient, Void>>() {
            @Override
            public TableCell<ModeleAvisClient, Void> call(final TableColumn<ModeleAvisClient, Void> param) {
                final TableCell<ModeleAvisClient, Void> cell = new TableCell<ModeleAvisClient, Void>() {
                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    HBox ele = new HBox();
                    {
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.GREEN);
                        update.setCursor(javafx.scene.Cursor.HAND);
                        update.setSize("20");
                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.DARKRED);
                        delete.setCursor(javafx.scene.Cursor.HAND);
                        delete.setSize("20");
                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        ele.setSpacing(20);
                        ele.setAlignment(Pos.CENTER);
                        delete.setOnMouseClicked((MouseEvent event) -> {
                            // getIndex is the cell's row in the table's items, which hold only the
                            // current page, so the element is looked up in that list.
                            ModeleAvisClient element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer cet element ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف هذا العنصر ؟");
                            }
                            alert.showAndWait();
                            // The delete request is sent only when the confirmation dialog returns
                            // the OK button.
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteAvisClient(element.getId()));
                                    Alert Message = new Alert(Alert.AlertType.INFORMATION);
                                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                                        Message.setTitle("Information");
                                        Message.setHeaderText("Suppression :   ");
                                    }
                                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                                        Message.setTitle("معلومة");
                                        Message.setHeaderText("حذف :   ");
                                    }
                                    // The server's reply text is shown as it is, then the current
                                    // page is reloaded.
                                    Message.setContentText(result);
                                    Message.showAndWait();
                                    GetData();
                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }
                            }
                        });
                        update.setOnMouseClicked((MouseEvent event) -> {
                            ModeleAvisClient element = getTableView().getItems().get(getIndex());
                            try {
                                // Modifier reloads the page itself; refresh redraws the visible
                                // cells.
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
                        // Empty rows carry no icons, so only rows holding a review can be clicked.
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

    /**
     * Asks for a destination file, starting in the last folder used. If setting that folder
     * throws, the dialog starts at C:\ instead. Returns null when the user cancels.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();

        try {
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));
        }

        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Excel Files", "*");
        fileChooser.getExtensionFilters().addAll(extFilter);
        File f = fileChooser.showSaveDialog(save);
        if (f != null) {
            // The chosen folder is kept in the shared FXMLInitialController.path, so the next save
            // dialog opens there.
            FXMLInitialController.path =f.getParent();
        }
        return f;

    }
     @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {
        int index = 0;
        File f = save();
        // A cancelled dialog ends the export before any workbook is created.
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste avis clients");
      
        XSSFRow headrAbon = sheetAbon.createRow(index);
        sheetAbon.autoSizeColumn((short) (0));
        sheetAbon.autoSizeColumn((short) (1));
        sheetAbon.autoSizeColumn((short) (2));
        sheetAbon.autoSizeColumn((short) (3));
        sheetAbon.autoSizeColumn((short) (4));
        index = 1;
        //// create header row
        for (int j = 0; j < tableView.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(tableView.getColumns().get(j).getText());
        }
       //// create data rows
        for (int i = 0; i < tableView.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tableView.getColumns().size() - 1; j++) {
                // getCellData applies each column's value factory, so the client name and review
                // count come out as the table shows them. A null value becomes an empty cell.
                if (tableView.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tableView.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }
            String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The file name is the chosen path, a fixed suffix, today's date as yyyy-MM-dd and
        // ".xlsx". For example, choosing "avis" produces "avis_DGStock_ListeAvisClients" followed
        // by the date and ".xlsx". Write errors are printed and not rethrown.
        try ( FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListeAvisClients"+fileSuffix+".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }
    }
   
    
}
