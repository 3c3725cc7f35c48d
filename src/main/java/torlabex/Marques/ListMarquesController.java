/*
 * Shows brands from a paginated HTTP API in a table, with a search box, per-row edit and delete
 * icons, an add button and an export of the shown rows to an .xlsx workbook. The Pagination
 * control drives loading: `GetData` and `GetDataSearch` only install a page factory, and each page
 * request calls `CreatePage` or `CreatePageSearch`. Those return the table at once and fill it
 * later from a background Task, on the JavaFX thread. All loads write into the static
 * `RecevedDataHttp` list, which `initialize` must create before the first page factory is
 * installed. The static `element` holds the row whose icon was last clicked, and after any add,
 * edit or delete the page factory is installed again to reload.
 */
package torlabex.Marques;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.TorlaBex;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.MarqueModel;
import torlabex.Models.ModeleUserAdmin;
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

public class ListMarquesController implements Initializable {
    
    private AnchorPane panel;
    @FXML
    private TextField Text_Recherche;
    @FXML
    private TableView<MarqueModel> tableView;
    @FXML
    private TableColumn<MarqueModel,String> col_id;
    @FXML
    private TableColumn<MarqueModel,String> col_tarif;
    @FXML
    private TableColumn<MarqueModel,String> col_marque;
    @FXML
    private TableColumn<MarqueModel,String> col_created_at;
    @FXML
    private TableColumn<MarqueModel,String> col_user;
    /**
     * Row whose edit or delete icon was clicked last; static, so it is shared by every instance of
     * this controller and overwritten on each click.
     */
    protected static MarqueModel element =null;
    protected static Stage stage = new Stage();
    /**
     * Backing list of the table; each page load replaces its whole contents with `setAll`, so it
     * only ever holds one page of brands.
     */
    public static ObservableList<MarqueModel> RecevedDataHttp;
    protected static Stage AjouterStage;
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;
    @FXML
    private Pagination pagination;
    protected  static int total = 0;
    @FXML
    private JFXButton bnt_add;
    private Stage save;
    @FXML
    private JFXButton exporter;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("fr"))
                VersionFR();
        if (FXMLLoginController.user.getLangage().equals("arb"))
                VersionArb();
        
        // Columns and the action column are set up before any data arrives. The shared list is
        // created before `GetData`, because the success handler of each page load writes into it.
        // Exceptions from `GetData` are ignored here.
        setCellTable();
        addButtonToTable();
        RecevedDataHttp = FXCollections.observableArrayList();
        try {
            GetData();
        } catch (Exception e) {
        }
        SearchMethode();
    }
         /**
          * `PropertyValueFactory` finds the matching property or getter on MarqueModel by name,
          * such as "designation". The user column is computed instead: the creator's name, or an
          * empty string when the brand has no creator.
          */
         private void setCellTable(){
        col_id.setCellValueFactory(new PropertyValueFactory<>("id"));
        col_marque.setCellValueFactory(new PropertyValueFactory<>("designation"));
       col_created_at.setCellValueFactory(new PropertyValueFactory<>("createdAt"));
        col_user.setCellValueFactory(cellData -> {
                                ModeleUserAdmin createur = cellData.getValue().getCreateur();
                                String nom = (createur != null) ? createur.getName() : "";
                                return new SimpleStringProperty(nom);
                            });
    }
    /**
     * Fetches nothing itself; it installs a page factory, and the Pagination calls `CreatePage`
     * with a zero-based index for each page it needs. Add, edit and delete call this again to
     * install a fresh factory and reload the list.
     */
    private void GetData() throws Exception {
        pagination.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));
    }
    @FXML
    private void Ajouter(ActionEvent ev) throws Exception{
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Marques/DetailsMarque.fxml"));
        Parent root = fxmlLoader.load();
        DetailsMarqueController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root,"Ajouter Marque", false);
        GetData();
        
    }
    @FXML
    private void Modifier(MarqueModel marqueTMP) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Marques/DetailsMarque.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        DetailsMarqueController controller = fxmlLoader.getController();
        controller.initForUpdate(marqueTMP, windowsTMP);
        windowsTMP.OpenWithParametrs(root,"Modifier Marque", false);
        GetData();
    }
    @FXML
    private void Supprimer(ActionEvent ev) throws IOException {
    }
    /**
     * Appends an icon column as the last table column; `ExportDonnee` relies on that position to
     * leave it out. Its header text depends on the language, "fr" or "arb".
     */
    private void addButtonToTable() {
        TableColumn<MarqueModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr"))
             colBtn = new TableColumn("Plus info");
        if (FXMLLoginController.user.getLangage().equals("arb"))
             colBtn = new TableColumn("المزيد");

        // The factory builds one cell per visible row, and JavaFX reuses cells as rows scroll, so
        // each handler reads `getIndex()` when clicked rather than at construction.
        Callback<TableColumn<MarqueModel, Void>, TableCell<MarqueModel, Void>> cellFactory = new Callback<TableColumn<MarqueModel, Void>, TableCell<MarqueModel, Void>>() {

            @Override
            public TableCell<MarqueModel, Void> call(final TableColumn<MarqueModel, Void> param) {
                final TableCell<MarqueModel, Void> cell = new TableCell<MarqueModel, Void>() {

                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    // Holds the two icons; built once per cell in the initializer block below and
                    // only shown or hidden by `updateItem`.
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
                        Tooltip.install(Update_icon, label_update);
                        Tooltip.install(supp, label_Delete);
                        ele.getChildren().add(Update_icon);
                        ele.getChildren().add(supp);
                        ele.setSpacing(15.0);
                        ele.setAlignment(Pos.CENTER);

                        supp.setOnMouseClicked(e -> {
                            // Records the clicked row in the shared `element` before asking for
                            // confirmation, so the delete request uses this row's id.
                            element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);

                            if (FXMLLoginController.user.getLangage().equals("fr")){
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer cet element ?");
                            }

                            if (FXMLLoginController.user.getLangage().equals("arb")){
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف هذا العنصر ؟");
                            }
                            alert.showAndWait();

                            // Deletes only when the pressed button's text is "OK"; any other
                            // choice leaves the brand in place and just refreshes the table.
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                    System.out.println("route supp marque :"+ExternalRoute.getRouteDeleteMarque(element.getId()));
                                    // Sends the delete request for the row's id and shows the
                                    // server's reply text unchanged in an information dialog. It
                                    // then reloads the list; any failure is only printed to the
                                    // console.
                                    String result=NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteMarque(element.getId()));
                                    Alert Message=new Alert(Alert.AlertType.INFORMATION);

                                    if (FXMLLoginController.user.getLangage().equals("fr")){
                                         Message.setTitle("Information");
                                         Message.setHeaderText("Suppression :   ");
                                    }
                                    if (FXMLLoginController.user.getLangage().equals("arb")){
                                         Message.setTitle("معلومة");
                                         Message.setHeaderText("حذف :   ");
                                    }
                                    Message.setContentText(result);
                                    Message.showAndWait();
                                    GetData();
                                } catch (Exception ex) {
                                    System.out.println("err supp "+ex);
                                }
                            }
                            // Runs after both outcomes so the visible cells are redrawn.
                            tableView.refresh();
                        });
                        Update_icon.setOnMouseClicked(e -> {
                            element = getTableView().getItems().get(getIndex());
                            try {
                                // Opens the edit form for the clicked row; errors are printed and
                                // the table is refreshed either way.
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
      * Installs a page factory that searches; `CreatePageSearch` reads the term from the text
      * field on each page request, so page changes keep using the field's current text.
      */
     private void GetDataSearch(String value) throws Exception {
        
        pagination.setPageFactory((Integer pageIndex) -> CreatePageSearch(pageIndex));
    }
    /**
     * Typing alone never searches. Emptying the field restores the unfiltered listing, and Enter
     * runs a search with the field's text.
     */
    private void SearchMethode() {
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null) {
                RecevedDataHttp.clear();
                try {
                    GetData();
                } catch (Exception e) {
                }
            }
        });

        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    // An empty field on Enter shows a French-only alert and sends no request.
                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        alert.setTitle("Avertissement");
                        alert.setHeaderText("Alerte :   ");
                        alert.setContentText("Si vous souaitez rechercher un client,veuillez entrer chaine de caractèredans le champ de recherche!");
                        alert.showAndWait();
                        return;
                    }

                    try {
                        GetDataSearch(Text_Recherche.getText());
                    } catch (Exception e1) {
                    }
                }
            }
        });
    }
    /**
     * Returns the same table node at once for every page index; its rows are replaced when the
     * background task finishes. The dark overlay and progress pane stay visible until the task
     * succeeds or fails.
     */
    private Node CreatePage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
       

        // The Pagination counts pages from 0 and the API from 1, so index 0 asks for `page=1` and
        // index 2 asks for `page=3`.
        int pageAPI=pageindex+1;
        Task<ObservableList<MarqueModel>> task = new Task<ObservableList<MarqueModel>>() {
            @Override
            protected ObservableList<MarqueModel> call() throws Exception {
                ObservableList<MarqueModel> tempList = FXCollections.observableArrayList();
                    try {
                        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllMarque()+"?"+"page="+pageAPI);
                        if (objectTMP.has("meta")) {
                            // `meta.last_page` sets the page count, for example 5 gives five pages
                            // and five indicators. The update goes through `runLater` because
                            // `call()` runs on the worker thread, and it is skipped when the count
                            // already matches. Without "meta" the count stays as it was.
                            final int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                            Platform.runLater(() -> {
                                if (pagination.getPageCount() != totalPages) {
                                    pagination.setPageCount(totalPages);
                                    pagination.setMaxPageIndicatorCount(totalPages);
                                }
                            });
                        }
                        // A response without a "data" array throws here, and the task fails.
                        JSONArray element = objectTMP.getJSONArray("data");
                        for (int i = 0;
                                i < element.length();
                                i++) {
                            tempList.add(MarqueModel.fromJson(element.getJSONObject(i)));
                        }
                        return tempList;
                    } catch (Exception ex) {
                        // Rethrowing makes the Task end as failed, so the failure handler hides
                        // the overlay.
                        throw ex;
                    }
                }
        };

        // Runs on the JavaFX thread; the new rows replace the shared list's contents, which the
        // table shows.
        task.setOnSucceeded((WorkerStateEvent t) -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            RecevedDataHttp.setAll(task.getValue());
            
            tableView.setItems(RecevedDataHttp);
            // Aligne la hauteur des lignes sur celle de l'en-tête.
            // Si l'en-tête n'existe pas encore, on attend que le skin soit chargé
            Node header = tableView.lookup(".column-header-background");
            // The header is found by CSS class only once the table's skin exists. Before that the
            // lookup gives null, and a listener binds the row height when a skin is set.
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
                // Si déjà chargé
                TorlaBex.bindRowHeight(tableView, ((Region) header).heightProperty());
            }
            
        });

        task.setOnFailed((WorkerStateEvent t) -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        
        // A daemon thread does not keep the JVM running after the application exits.
        th.setDaemon(true);
        th.start();
        return tableView;
    }
    /**
     * Works like `CreatePage` but adds the search term to the request; the response is handled the
     * same way.
     */
    private Node CreatePageSearch(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
       

        // The term is read on the JavaFX thread before the task starts, because the control must
        // not be read from the worker thread.
        String searchTerm=Text_Recherche.getText();
        int pageAPI=pageindex+1;
        Task<ObservableList<MarqueModel>> task = new Task<ObservableList<MarqueModel>>() {
            @Override
            protected ObservableList<MarqueModel> call() throws Exception {
                ObservableList<MarqueModel> tempList = FXCollections.observableArrayList();
                    try {
                        // The term is URL-encoded as UTF-8, so "a&b" at page index 0 gives
                        // `?search=a%26b&page=1` and cannot break the query string.
                        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllMarque()+"?search="+URLEncoder.encode(searchTerm, "UTF-8")+"&page="+pageAPI);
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
                        for (int i = 0;
                                i < element.length();
                                i++) {
                            tempList.add(MarqueModel.fromJson(element.getJSONObject(i)));
                        }
                        return tempList;
                    } catch (Exception ex) {
                        throw ex;
                    }
                }
        };

        task.setOnSucceeded((WorkerStateEvent t) -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            RecevedDataHttp.setAll(task.getValue());
            tableView.setItems(RecevedDataHttp);
            // Aligne la hauteur des lignes sur celle de l'en-tête.
            // Si l'en-tête n'existe pas encore, on attend que le skin soit chargé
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
                // Si déjà chargé
                TorlaBex.bindRowHeight(tableView, ((Region) header).heightProperty());
            }
        });

        task.setOnFailed((WorkerStateEvent t) -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        
        th.setDaemon(true);
        th.start();
        return tableView;
    }
     @FXML
    public void VersionFR() {
         bnt_add.setText("Ajouter");
         Text_Recherche.setPromptText("tapez pour chercher ");
         Text_Recherche.setAlignment(Pos.TOP_LEFT);
         col_id.setText("ID");
         col_marque.setText("Marque");
         col_created_at.setText("Date création");
         col_user.setText("Nom d'utilisateur");
    }

     @FXML
    public void VersionArb() {
        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        bnt_add.setText("أضف");
        col_id.setText("رقم التعريف");
        col_marque.setText("العلامة التجارية");
        col_created_at.setText("تاريخ الإنشاء");
        col_user.setText("إسم المستخدم");
        exporter.setText("حفظ بصيغة ايكسل");
     }
     
     /**
      * Opens a save dialog starting in the last directory kept in `FXMLInitialController.path`. If
      * building or setting that directory throws, for example when the path is null, it starts at
      * C:\ instead. A chosen file's parent becomes the new remembered directory. Returns null when
      * the dialog is cancelled.
      */
     public File save() { 
          
          FileChooser fileChooser = new FileChooser();
          try{
               fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
          }
          catch (Exception ex)
          {  fileChooser.setInitialDirectory(new File("C:\\"));
          }
         fileChooser.getExtensionFilters().addAll(
                  new FileChooser.ExtensionFilter("Excel Files", "*"));

          File f=fileChooser.showSaveDialog(save);
          // null si l'utilisateur annule la boîte de dialogue
          if (f != null)
              FXMLInitialController.path=f.getParent();
          return f;

    }
     @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {

        int index = 0;
        File f=save();
        if (f == null)
            return;
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste marques");
        XSSFRow headrAbon = sheetAbon.createRow((short) 0);
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
       
        // Row 0 holds the headers and data rows start at 1. With 3 items and 6 columns, rows 0 to
        // 3 are written with cells 0 to 4, and the action column is left out.
        index = 1;
        // la dernière colonne (boutons d'action) n'est pas exportée
        for (int j = 0; j < tableView.getColumns().size()-1; j++) {
            headrAbon.createCell(j).
                    setCellValue(tableView.getColumns().get(j).getText());
        }
       
        for (int i = 0; i < tableView.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tableView.getColumns().size()-1; j++) {
                // A null cell value is written as an empty string; any other value is written
                // through its `toString()`.
                if(tableView.getColumns().get(j).getCellData(i) != null)
                headrAbon.createCell(j).
                        setCellValue(tableView.getColumns().get(j).getCellData(i).toString());
                else
                 headrAbon.createCell(j).
                        setCellValue("");
            }
        }
         // The output name is the chosen path followed by "_DGStock_ListeMarques", the current
         // date as yyyy-MM-dd and ".xlsx", so the chosen name itself is only a prefix.
         String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

             // enregistrement du fichier
        try {
            // try-with-resources closes the stream after writing; write failures are printed to
            // stderr and no dialog is shown.
            try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath()+ "_DGStock_ListeMarques"+fileSuffix +".xlsx")){
               wbAbon.write(fileoutMed);
        
           
       }
        } catch (Exception e) {
            System.err.println(e);
           
        }

    }

}
