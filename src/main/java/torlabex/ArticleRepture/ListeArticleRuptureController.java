/*
 * Shows the server's list of out-of-stock article copies in a paginated table. From that table the
 * user can build a purchase order, open one copy's details, or export the rows to an Excel file.
 * `initialize` localizes the labels, binds the cell values and installs `CreatePage` as the page
 * factory. Each page request fetches one API page on a daemon thread and then replaces the
 * contents of the shared `ExemplaireDepot` list on the FX thread. A checkbox column fills
 * `ExemplaireSelectionee`, which `Genere_bon_commande` hands to the purchase-order window. Ticks
 * stay in that list when another page is loaded, because nothing here clears it.
 */
package torlabex.ArticleRepture;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.CommandeAchat.DetailsCommandeAchatController;
import torlabex.TorlaBex;
import torlabex.DetailsExemplaire.DetailsExemplaireController;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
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
import javafx.scene.control.Pagination;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ListeArticleRuptureController implements Initializable {

    /**
     * Backing list for the rows of the current page only. Each load replaces its contents with
     * `setAll`, so the table keeps the same list instance.
     */
    private ObservableList<ExemplaireModel> ExemplaireDepot = FXCollections.observableArrayList();
    /**
     * Rows ticked in the checkbox column. Cells add and remove entries here, and `updateItem`
     * reads it back to redraw each checkbox.
     */
    private ObservableList<ExemplaireModel> ExemplaireSelectionee = FXCollections.observableArrayList();

    @FXML
    private AnchorPane panel;
    @FXML
    private TableView<ExemplaireModel> ArticlesExpire;
    @FXML
    private TableColumn<ExemplaireModel, String> designation;
    @FXML
    private TableColumn<ExemplaireModel, String> QteActuel;
    @FXML
    private TableColumn<ExemplaireModel, String> dateExp;

    @FXML
    private TableColumn<ExemplaireModel, String>  col_user;
    @FXML
    private TableColumn<ExemplaireModel, String>  depot;

    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;
    @FXML
    private JFXButton btn_cmd_achat;

    @FXML
    private Pagination pagination;

    protected static int total = 0;
    
    /**
     * Owner window passed to the save dialog.
     */
    private Stage save;
    @FXML
    private JFXButton exporter;
    @FXML
    private JFXButton select;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Multiple selection lets `selectAll` in `Genere_bon_commandeSelectTous` pick every loaded
        // row rather than a single one.
        ArticlesExpire.getSelectionModel().setSelectionMode(
                SelectionMode.MULTIPLE);

        // With any language other than fr or arb, no branch runs and the column texts stay as the
        // FXML defines them.
        if(FXMLLoginController.user.getLangage().equals("fr")){
            VersionFR();
        }
        if(FXMLLoginController.user.getLangage().equals("arb")){
            VersionArb();
        }
        
        // The cell value factories are bound before any page arrives, so incoming rows render with
        // their values.
        setCellTable();
        // `GetData` only registers the page factory, so exceptions caught here are local. Network
        // errors happen later on the worker thread and end up in `setOnFailed`.
        try {
            this.GetData();
        } catch (Exception ex) {
            System.out.println("Exp repture :" + ex);
        }
     
                // Both extra columns are appended after the FXML columns, so they are the last two
                // columns. They are also the last two columns the export walks through.
                addButtonToTable();
           addButtonDetailsToTable();

         
    }
    
    private void setCellTable() {
        designation.setCellValueFactory((new PropertyValueFactory<ExemplaireModel, String>("designation")));
        // This column reads the value set from `depots.quantite_totale` in `CreatePage`.
        QteActuel.setCellValueFactory((new PropertyValueFactory<ExemplaireModel, String>("QuantiteActuelleTotale")));
        dateExp.setCellValueFactory((new PropertyValueFactory<ExemplaireModel, String>("dateExpiration")));
        // Despite the column's name, it shows the copy's reference.
        col_user.setCellValueFactory((new PropertyValueFactory<ExemplaireModel, String>("reference")));
        // Derives the depot name from `getDepotForAchat`. A missing depot shows an empty string
        // instead of failing inside the cell.
        depot.setCellValueFactory(cellData -> {
            DepotModel depotModel = cellData.getValue().getDepotForAchat();
            if(depotModel != null){
                System.out.println("depotModel.getDesignation() " + depotModel.getDesignation());

            }else{
                System.out.println("null ");

            }
            String nomdepot = depotModel != null ? depotModel.getDesignation() : "";

            return new SimpleStringProperty(nomdepot);
        });
    }

    /**
     * Pagination calls this factory with a zero-based index each time the current page changes.
     * Each call starts a new background fetch.
     */
    private void GetData() throws JSONException, Exception {
        pagination.setPageFactory((Integer pageIndex) -> {
            return CreatePage(pageIndex);
        });
    }

    /**
     * Clears the list and then loads the route without a page parameter, synchronously on the
     * calling thread. Unlike `CreatePage`, it leaves `QuantiteActuelleTotale` unset.
     */
    private void GetDataSearch(String value) throws JSONException, Exception {

        ExemplaireDepot.clear();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllExemplaireRepture());

        final JSONArray element = objectTMP.getJSONArray("data");
        for (int article = 0; article < element.length(); article++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(article), DepotModel.fromJson(element.getJSONObject(article).getJSONObject("depots")));
            exemplaire.setDepotForAchat(DepotModel.fromJson(element.getJSONObject(article).getJSONObject("depots")));

            System.out.println("depot achat "+exemplaire.getDepotForAchat().getDesignation());

            ExemplaireDepot.add(exemplaire);
        }
        ArticlesExpire.setItems(ExemplaireDepot);

    }

    /**
     * Returns the same table for every page right away. Its rows are filled in later, when the
     * background task succeeds.
     */
    private Node CreatePage(int pageindex) {

        // The dark overlay and the progress indicator stay up until either the success handler or
        // the failure handler hides them.
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        // Pagination counts from 0 but the API counts from 1, so page index 0 is requested as
        // `?page=1`.
        int pageAPI = pageindex + 1;

        Task<ObservableList<ExemplaireModel>> task = new Task<ObservableList<ExemplaireModel>>() {

            @Override
            protected ObservableList<ExemplaireModel> call() throws Exception {
                ObservableList<ExemplaireModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllExemplaireRepture() + "?page=" + pageAPI);
                        // `call()` runs off the FX thread, so the page count from `meta.last_page`
                        // is applied through `runLater`. Checking the current count first skips
                        // resetting the control when the total is unchanged.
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
                        JSONObject obj = element.getJSONObject(i);
                        // Every item needs a `depots` object. If one lacks it, `getJSONObject`
                        // throws, the whole task fails, and the table keeps its previous rows.
                        JSONObject depotObj = obj.getJSONObject("depots");

                        ExemplaireModel exemplaire = ExemplaireModel.fromJson(obj, DepotModel.fromJson(depotObj));
                        // `toString` turns the JSON value into table text; for example, the number
                        // 12 becomes "12". A missing key throws and fails the task.
                        exemplaire.setQuantiteActuelleTotale(
                                depotObj.get("quantite_totale").toString());
                        exemplaire.setDepotForAchat(DepotModel.fromJson(depotObj));
                        tempList.add(exemplaire);
                    }
                    return tempList;
                } catch (Exception ex) {
                    // Rethrowing moves the Task to the FAILED state, so the `setOnFailed` handler
                    // runs instead of the success handler.
                    throw ex;
                }
            }
        };

        // Task handlers run on the FX thread, which makes it permissible to touch the table and
        // the overlays here.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            ExemplaireDepot.setAll(task.getValue());
            ArticlesExpire.setItems(ExemplaireDepot);
            // The header background exists only once the table's skin has been built. If the
            // lookup returns null, a skin listener waits and passes the header height to
            // `bindRowHeight` when it appears.
            Node header =  ArticlesExpire.lookup(".column-header-background");
            if (header == null){ //If the binding hasn't been set up yet
                //Safely wait until it's been generated by waiting for the skin
                ArticlesExpire.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                    if(newSkin != null){
                        //A new skin is used. Get the header
                        Node newHeader = ArticlesExpire.lookup(".column-header-background");
                        if(newHeader != null){
                            TorlaBex.bindRowHeight( ArticlesExpire, ((Region)newHeader).heightProperty());
                        }
                    }
                });
            }else{
                TorlaBex.bindRowHeight( ArticlesExpire, ((Region)header).heightProperty());
            }
        });
        // On failure the overlay is hidden and the stack trace is printed. The rows from the
        // previous page stay in place.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        // A daemon thread does not keep the JVM alive if the application closes while a request is
        // still pending.
        th.setDaemon(true);
        th.start();
        return ArticlesExpire;
    }
   

    /**
     * Passes the checkbox ticks gathered across pages to the purchase-order window, not the
     * table's row selection.
     */
    @FXML
    private void Genere_bon_commande(ActionEvent event) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/CommandeAchat/DetailsCommandeAchat.fxml"));
        Parent root = fxmlLoader.load();
        DetailsCommandeAchatController controller = fxmlLoader.getController();
        controller.initForExemplaireRepture(ExemplaireSelectionee, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Update Achat", true);
    }
    
    @FXML
    private void Genere_bon_commandeSelectTous(ActionEvent event) throws Exception {
        // Selects only the rows of the currently loaded page, then hands those selected items to
        // the purchase-order window. The checkbox list is not involved in this path.
        ArticlesExpire.getSelectionModel().selectAll();
        
        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/CommandeAchat/DetailsCommandeAchat.fxml"));
        Parent root = fxmlLoader.load();
        DetailsCommandeAchatController controller = fxmlLoader.getController();
        controller.initForExemplaireRepture(ArticlesExpire.getSelectionModel().getSelectedItems(), windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Update Achat", true);
    }
    
    
    
    
    @FXML
    public void VersionFR(){
        // In French mode the export and select-all buttons keep their FXML text, since only the
        // Arabic method sets them.
        designation.setText("Désignation");
        QteActuel.setText("QtActuel");
        dateExp.setText("DateExpiration");
        col_user.setText("Référence");
        depot.setText("Depot");
        btn_cmd_achat.setText("Généré un commande d'achat");
        
        
    }
    
    @FXML
    public void VersionArb(){
        designation.setText("اسم المنتج");
        QteActuel.setText("الكمية الحالية");
        dateExp.setText("تاريخ انتهاء الصلاحية");
        col_user.setText("المرجع");
        depot.setText("المخزن");
        btn_cmd_achat.setText("أنشئ طلب الشراء");
        exporter.setText("حفظ بصيغة ايكسل");
        select.setText("تحديد الكل");
        
        
        
    }
    
        
       /**
        * Asks for a target file and remembers its parent folder in `FXMLInitialController.path`
        * for the next dialog. It returns null when the user cancels. If building the start folder
        * throws, for example because `path` is null and `new File` rejects it, the dialog opens at
        * `C:\`.
        */
       public File save(){
        FileChooser fileChooser = new FileChooser();
        
        try {
                fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
            } catch (Exception ex) {
                fileChooser.setInitialDirectory(new File("C:\\"));
            }
        
        // The pattern `*` accepts any name. The export adds its own suffix and extension
        // afterwards.
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter(
                        "Excel Files", "*"));

         
        File f = fileChooser.showSaveDialog(save);
        
         // the dialog returns null when cancelled
         if (f != null) {
             FXMLInitialController.path = f.getParent();
         }
         
         return f;
        
        
        }
    
      /**
       * Writes the current page's rows into a new workbook. Row 0 holds the column headers and
       * each table row becomes one sheet row below it. Returns early with no file written when the
       * dialog is cancelled.
       */
      @FXML
      public void ExportDonnee() throws FileNotFoundException, IOException {
        int index = 0;
        File f = save();
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste exemplaires en repture");
        XSSFRow headrAbon = sheetAbon.createRow(0);
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;
        // Headers come from the live column texts, so they follow the current language. They also
        // include the two columns added in code, for example the "Plus" header.
        for (int j = 0; j < ArticlesExpire.getColumns().size(); j++) {
            headrAbon.createCell(j).setCellValue(ArticlesExpire.getColumns().get(j).getText());
        }

        // Only the items of the loaded page are exported. Item i goes to sheet row i + 1, so item
        // 0 lands in row 1, just under the headers.
        for (int i = 0; i < ArticlesExpire.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);

            for (int j = 0; j < ArticlesExpire.getColumns().size(); j++) {

                // The checkbox and details columns have no value factory, so their cell data is
                // null and they are written as empty strings.
                if (ArticlesExpire.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(ArticlesExpire.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }

            }
        }
        
         // The chosen path gets `_DGStock_ListeExemplaires`, the date in yyyy-MM-dd form and
         // `.xlsx` appended to it. A chosen name "stock" therefore yields
         // "stock_DGStock_ListeExemplaires" followed by the date and the extension.
         String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The stream is closed by try-with-resources. Write errors are printed to stderr and not
        // passed to the caller.
        try ( FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListeExemplaires" + fileSuffix+".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }
    }
    
    
    /**
     * Adds the tick column whose checkboxes feed `ExemplaireSelectionee`. Its header text is the
     * same in every language.
     */
    private void addButtonToTable() {
        TableColumn<ExemplaireModel, Void> colBtn = new TableColumn("Plus");

        Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {
            @Override
            public TableCell<ExemplaireModel, Void> call(final TableColumn<ExemplaireModel, Void> param) {
                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {
                    // Each cell owns one checkbox, which is reused as the table recycles that cell
                    // for other rows.
                    JFXCheckBox Btn_Detail = new JFXCheckBox("");
                    {

                        // The `contains` check keeps each row in the list at most once. When
                        // `updateItem` sets the box to a row's existing state, this listener finds
                        // the list already matching, so nothing changes.
                        Btn_Detail.selectedProperty().addListener((observable, oldValue, newValue) -> {
                            ExemplaireModel exemplaire = getTableView().getItems().get(getIndex());
                            if (newValue) {
                                try {
                                    if (!ExemplaireSelectionee.contains(exemplaire)) {
                                        ExemplaireSelectionee.add(exemplaire);
                                    }
                                } catch (Exception ex) {
                                    System.out.println("err aff details exemplaire " + ex);
                                }
                            } else {
                                ExemplaireSelectionee.remove(exemplaire);
                            }
                        });
                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            ExemplaireModel exemplaire = getTableView().getItems().get(getIndex());
                            // Redraws the tick from the shared list, so recycled cells and
                            // revisited pages show each row's recorded state.
                            Btn_Detail.setSelected(ExemplaireSelectionee.contains(exemplaire));
                            setGraphic(Btn_Detail);
                        }
                    }
                };
                return cell;
            }
        };

        colBtn.setCellFactory(cellFactory);

        ArticlesExpire.getColumns().add(colBtn);

    }
    
    
    
    /**
     * Expects the user language to be fr or arb. Those are the only two cases in which the column
     * gets created before its cell factory is set.
     */
    private void addButtonDetailsToTable() {
        TableColumn<ExemplaireModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Détails");
        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("التفاصيل");
        }

        Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {
            @Override
            public TableCell<ExemplaireModel, Void> call(final TableColumn<ExemplaireModel, Void> param) {
                // The tooltip and the icon box are built once per cell. The box is then reused as
                // the graphic each time the cell shows a row.
                Tooltip label_Details = new Tooltip("Détails produit");
                HBox ele = new HBox();
                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {

                    {
                        FontAwesomeIconView Detail_icon = new FontAwesomeIconView();
                        Tooltip.install(Detail_icon, label_Details);
                        Detail_icon.setGlyphName("EYE");
                        Detail_icon.setFill(Color.CORNFLOWERBLUE);
                        Detail_icon.setCursor(Cursor.HAND);
                        Detail_icon.setSize("20");
                        ele.setAlignment(Pos.CENTER);
                        ele.getChildren().add(Detail_icon);
                        Detail_icon.setOnMouseClicked((MouseEvent e) -> {
                            // Opens the details window for the row at the cell's index when the
                            // icon is clicked. Loading errors are printed and no window opens.
                            ExemplaireModel exemplaire = getTableView().getItems().get(getIndex());

                            System.out.println("designation exemplaire " + exemplaire.getDesignation());
                            try {

                                WindowsComponent windowsTMP = new WindowsComponent();

                                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/DetailsExemplaire/DetailsExemplaire.fxml"));
                                Parent root = fxmlLoader.load();
                                DetailsExemplaireController controller = fxmlLoader.getController();
                                controller.InitDetailsExemplaire(exemplaire, windowsTMP);
                                windowsTMP.OpenWithParametrs(root, "Details Exemplaire ", true);

                            } catch (Exception ex) {
                                System.out.println("err aff details exemplaire " + ex);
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
        // A preferred width of 15 keeps the icon column narrow next to the data columns.
        colBtn.setPrefWidth(15);

        ArticlesExpire.getColumns().add(colBtn);

    }
}
