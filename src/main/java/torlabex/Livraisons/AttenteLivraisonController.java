/*
 * A JavaFX screen that lists deliveries awaiting dispatch, loaded one page at a time from a remote
 * API, lets the user search them, mark one as in progress, open its order details, and export the
 * shown rows to an Excel file. initialize sets the labels for the user's language, binds the
 * columns and installs a page factory on the Pagination. Each page request runs in a background
 * Task while overlay panes are shown, and its result replaces the contents of the shared
 * RecevedDataHttp list that backs the table. The search field swaps the Pagination between the
 * plain and the search page factory, and the row icons and export read the table's current items.
 */
package torlabex.Livraisons;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.CommandesClients.DetailsCommandeController;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.CommandeClientModel;
import torlabex.Models.LivraisonModel;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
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

public class AttenteLivraisonController implements Initializable {
    @FXML 
    private TextField Text_Recherche;
    @FXML  
    private TableView<LivraisonModel> table_livraison_fx;
    @FXML
    private TableColumn<LivraisonModel, String> col_ville;
    @FXML
    private TableColumn<LivraisonModel, String> col_date_livraison;
    @FXML
    private TableColumn<LivraisonModel, String> col_details;
    @FXML
    private TableColumn<LivraisonModel, String> col_user;
    /**
     * One list instance reused for every page; setAll replaces its contents, so the table keeps
     * the same list reference across reloads.
     */
    private ObservableList<LivraisonModel> RecevedDataHttp = FXCollections.observableArrayList();
    /**
     * Holds the row last clicked through the pencil or eye icon; being static, it is shared by
     * every instance of this controller.
     */
    protected static LivraisonModel elementModel = null;
    @FXML 
    private StackPane stackPaneBlack;
    @FXML 
    private  StackPane StackPaneProgress;
    @FXML 
    private VBox vBoxAttendre;
    @FXML
    private Pagination pagination;
    protected static int total = 0;
    /**
     * Passed as the owner window of the save dialog in save().
     */
    private Stage save;
    @FXML private JFXButton exporter;




    @Override
    public void initialize(URL url, ResourceBundle rb) {
    //  Langues-------------------------------
    if(FXMLLoginController.user.getLangage().equals("fr")){
            VersionFR();
        }
        if(FXMLLoginController.user.getLangage().equals("arb")){
            VersionArb();
        }
        // Columns get their factories before any page is loaded, and GetData makes the Pagination
        // request the current page; an exception at any step is printed and the steps after it are
        // skipped.
        try {
             initTableStock();
            GetData();
           addButtonToTable();
            SearchMethode(); 
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTableStock(){
        // colonnes du tableau des livraisons------------------
        col_ville.setCellValueFactory((TableColumn.CellDataFeatures<LivraisonModel, String> cellData)->{
            VilleLivraisonModel villeTMP = cellData.getValue().getVille();
            String designation = (villeTMP != null) ? villeTMP.getDesignation() : "";
            return new SimpleStringProperty(designation);
        });
        // PropertyValueFactory finds the dateLivraison and detail properties of LivraisonModel by
        // name through reflection, so a renamed model property leaves these cells empty without an
        // error.
        col_date_livraison.setCellValueFactory(new PropertyValueFactory<>("dateLivraison"));
        col_details.setCellValueFactory(new PropertyValueFactory<>("detail"));
        col_user.setCellValueFactory((TableColumn.CellDataFeatures<LivraisonModel, String> cellData) ->{
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            // A delivery with no creator shows "/" in the user column.
            String nom = (createur != null) ? createur.getName() : "/";
            return new SimpleStringProperty(nom);
        });
    }
    private void GetData()throws Exception{
        // Installing a factory makes the Pagination call it for the current page index and again
        // on every page change; calling this again also replaces the search factory set by
        // GetDataSearch.
        pagination.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));
    }
    private void addButtonToTable() {
        // boutons details et marquer comme en cours--------------------------------
        TableColumn<LivraisonModel, Void> colBtn = null;
        // The header text follows the user's language, in the same way as the other columns.
        if(FXMLLoginController.user.getLangage().equals("fr")){
            colBtn = new TableColumn("Plus info");
        }
        if(FXMLLoginController.user.getLangage().equals("arb")){
            colBtn = new TableColumn("المزيد");
        }

        // Each cell builds its icon box once, in its initializer, and updateItem only shows or
        // hides it, so the same nodes are reused as the table recycles cells.
        Callback<TableColumn<LivraisonModel, Void>, TableCell<LivraisonModel, Void>> cellFactory = new Callback<TableColumn<LivraisonModel, Void>, TableCell<LivraisonModel, Void>>() {
            @Override
            public TableCell<LivraisonModel, Void> call(final TableColumn<LivraisonModel, Void> param) {
                final TableCell<LivraisonModel, Void> cell = new TableCell<LivraisonModel, Void>() {
                    Tooltip label_update = new Tooltip("Marquer comme Encours");
                    Tooltip label_Details = new Tooltip("Détails de la commande");
                    HBox ele = new HBox();
                    {
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);
                        update.setSize("20");
                        FontAwesomeIconView Detail_icon = new FontAwesomeIconView();
                        Detail_icon.setGlyphName("EYE");
                        Detail_icon.setFill(Color.valueOf("#155DFC"));
                        Detail_icon.setCursor(Cursor.HAND);
                        Detail_icon.setSize("20");

                        ele.setAlignment(Pos.CENTER);
                        Tooltip.install(update, label_update);
                        Tooltip.install(Detail_icon, label_Details);
                        ele.getChildren().add(Detail_icon);
                        ele.getChildren().add(update);
                        ele.setSpacing(10);
                        update.setOnMouseClicked((MouseEvent event) -> {
                          try {
                            // The row is read through getIndex at click time, not when the cell is
                            // built, because a recycled cell shows different rows over time.
                            elementModel = getTableView().getItems().get(getIndex());
                            JSONObject Myjson = new JSONObject();
                            // The request body looks like {"etat":"en
                            // cours","type_destockage":<designation of the logged-in user's
                            // destockage>}.
                            Myjson.put("etat","en cours");
                            Myjson.put("type_destockage",FXMLLoginController.user.getDestockage().getDesignation());
                            System.out.println("------------------------------------------------------------------------------------------");
                            System.out.println(Myjson);
                            System.out.println(elementModel.getId());
                            // The text returned by the POST is shown as is in the alert body.
                            String result = NetworkApi.httpPost(Myjson,ExternalRoute.getRouteChangeEtatLivraison(elementModel.getId()));
                            Alert alert = new Alert(Alert.AlertType.INFORMATION);
                            if(FXMLLoginController.user.getLangage().equals("fr")){
                                alert.setTitle("Information");
                                alert.setHeaderText("Alerte :   ");
                            }
                            if(FXMLLoginController.user.getLangage().equals("arb")){
                                alert.setTitle("معلومة");
                                alert.setHeaderText("تحذير :   ");
                            }
                            alert.setContentText(result);
                            alert.showAndWait();
                            // Reinstalling the plain page factory reloads the current page from
                            // the server, so the row now in progress is fetched again in its new
                            // state; an active search is dropped.
                            GetData();
                            table_livraison_fx.refresh();
                          } catch (Exception ex) {
                              Logger.getLogger(AttenteLivraisonController.class.getName()).log(Level.SEVERE, null, ex);
                          }
                        });
                        Detail_icon.setOnMouseClicked(event->{
                            // The clicked row is stored in the shared elementModel and then opened
                            // in the details window.
                            elementModel = this.getTableView().getItems().get(this.getIndex());
                            try {
                                DetailsCommandeClient(elementModel);
                            } catch (Exception ex) { 
                                // Errors while loading or opening the details are printed to the
                                // console only.
                                System.out.println("err details cmd : "+ex);
                            }
                        });
                    }
                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);

                        // Empty filler rows at the bottom of the table show no icons.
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
        // The action column is appended after the FXML columns, so it is the last one;
        // ExportDonnee depends on this when it skips the last column.
        table_livraison_fx.getColumns().add(colBtn);
    }
    private Node CreatePage(int pageindex) {
        // The overlays are shown on the FX thread before the task starts, and both the success and
        // the failure handler hide them again.
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // The Pagination counts pages from 0 and the API from 1: index 0 requests ?page=1, index 2
        // requests ?page=3.
        int pageAPI = pageindex + 1;
        final Task<ObservableList<LivraisonModel>> task = new Task<ObservableList<LivraisonModel>>() {
            @Override
            protected ObservableList<LivraisonModel> call() throws Exception {
                ObservableList<LivraisonModel> tempList = FXCollections.observableArrayList();

                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllLivraisonEnAttente()+"?page=" + pageAPI);
                    // The page count comes from meta.last_page and is applied through runLater
                    // because call() runs off the FX thread. The indicator count is capped at 10:
                    // 25 pages show 10 indicators, 4 pages show 4.
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                            }
                        });  
                    }
                    // The response must have a "data" array; without it getJSONArray throws and
                    // the task fails.
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(LivraisonModel.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;

                } catch (Exception ex) {
                    // Rethrowing puts the task in the FAILED state, so onFailed runs instead of
                    // onSucceeded.
                    throw ex;  
                }
            }
        };

        // This handler runs on the FX thread, so the table list can be changed here.
        task.setOnSucceeded((WorkerStateEvent event) -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            RecevedDataHttp.setAll(task.getValue());
            table_livraison_fx.setItems(RecevedDataHttp);
        });

        task.setOnFailed((WorkerStateEvent event) -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            // The stack trace is printed and the table keeps the rows it showed before.
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        // A daemon thread does not keep the JVM running if the window is closed while a request is
        // still in progress.
        th.setDaemon(true);
        th.start();

        // The same table node is returned at once for every page; its rows are filled in later,
        // when the task succeeds.
        return table_livraison_fx; 
    }

    private Node CreatePageSearch(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // The search term is read on the FX thread before the task starts, so typing during the
        // request does not change the query.
        String searchTerm = Text_Recherche.getText();
        int pageAPI = pageindex + 1;
        final Task<ObservableList<LivraisonModel>> task = new Task<ObservableList<LivraisonModel>>() {
            @Override
            protected ObservableList<LivraisonModel> call() throws Exception {
                ObservableList<LivraisonModel> tempList = FXCollections.observableArrayList();
                try {
                    // The term is URL-encoded as UTF-8, so "rue 5" becomes "rue+5", giving
                    // ...?search=rue+5&page=1 for the first page.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllLivraisonEnAttente()+"?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(LivraisonModel.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex;  
                }
            }
        };
        task.setOnSucceeded((WorkerStateEvent event) -> {
           stackPaneBlack.setVisible(false);
           StackPaneProgress.setVisible(false);
           RecevedDataHttp.setAll(task.getValue());
           table_livraison_fx.setItems(RecevedDataHttp);
        });
        // On failure the overlays are hidden, but no error is printed or shown, and the previous
        // rows stay.
        task.setOnFailed((WorkerStateEvent event) -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return table_livraison_fx; 
    }
    private void GetDataSearch() throws Exception {
         // From here on every page change goes through CreatePageSearch, with the term in the
         // field at that moment, until GetData installs the plain factory again.
         pagination.setPageFactory((Integer pageIndex) -> CreatePageSearch(pageIndex));
    }
    private void SearchMethode() {
        // Clearing the field restores the unfiltered list; other edits do nothing until Enter is
        // pressed.
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null) {
                try {GetData();} catch (Exception e) {}
            }
        });
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    // Enter on an empty field warns the user and does not search.
                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);  
                        if(FXMLLoginController.user.getLangage().equals("fr")){
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   "); 
                            alert.setContentText("Si vous souaitez rechercher,"
                                            + "veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                        if(FXMLLoginController.user.getLangage().equals("arb")){
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        alert.showAndWait();
                        return;
                    }
                    try { GetDataSearch(); }
                    catch (Exception ex) {}
                }
            }
        });
    }

    // pour les langues------------------
    @FXML
    public void VersionFR(){
        // The column and search field labels are set here; the export button keeps the text from
        // the FXML.
        col_ville.setText("Ville");
        col_date_livraison.setText("Date livraison");
        col_details.setText("Details");
        col_user.setText("Nom d'utilisateur");
        Text_Recherche.setPromptText("tapez pour chercher ");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
    }
    @FXML
    public void VersionArb(){
        Text_Recherche.setPromptText("اكتب للبحث ");
        // Right alignment suits Arabic text entry.
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        col_ville.setText("المدينة");
        col_date_livraison.setText("تاريخ التوصيل");
        col_details.setText("التفاصيل");
        col_user.setText("اسم المستخدم");
        // Only the Arabic version relabels the export button.
        exporter.setText("حفظ بصيغة ايكسل");
    }
    //-----------------------------------------
    public File save(){
      FileChooser fileChooser = new FileChooser();
      // The dialog opens in the directory shared through FXMLInitialController.path; if setting it
      // throws, C:\ is used instead.
      try{fileChooser.setInitialDirectory(new File(FXMLInitialController.path));}
      catch(Exception ex){ fileChooser.setInitialDirectory(new File("C:\\")); }
      // The "*" pattern accepts any file name; the .xlsx extension is added later by ExportDonnee.
      fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Files", "*"));
      File f = fileChooser.showSaveDialog(save);
      if (f != null) {
          // The chosen folder is stored back, so the next save dialog opens in it; on cancel the
          // path is left unchanged.
          FXMLInitialController.path = f.getParent();
      }
      return f;
    }
    //cette fonction exporte le contenu du tableau dans un fichier excel
    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException
    {
        // Writes the rows currently in the table to a new workbook. Row 0 holds the column headers
        // and data row i goes to sheet row i+1.
        int index = 0;
        File f = save();
        // Cancelling the dialog exports nothing.
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste de vente en attente de livraison");
        XSSFRow headrAbon = sheetAbon.createRow(0);
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;
        // The last column is skipped: with four data columns plus the icon column, size()-1 is 4,
        // so j runs from 0 to 3.
        for(int j=0; j<table_livraison_fx.getColumns().size()-1; j++)
        {
            headrAbon.createCell(j).setCellValue(table_livraison_fx.getColumns().get(j).getText());
        }
        // Only the items of the page currently loaded are exported, not every page on the server.
        for(int i=0; i<table_livraison_fx.getItems().size(); i++)
        {
            headrAbon = sheetAbon.createRow(i + 1);
            for(int j=0; j<table_livraison_fx.getColumns().size()-1; j++)
            {
                // getCellData goes through each column's value factory, so the city and user
                // columns export names, not model objects; null values become empty cells.
                if(table_livraison_fx.getColumns().get(j).getCellData(i) != null)
                    headrAbon.createCell(j).setCellValue(table_livraison_fx.getColumns().get(j).getCellData(i).toString());
                else
                    headrAbon.createCell(j).setCellValue("");
            }
        }
        // The saved name is the chosen path followed by "_DGStock_ListeVenteAttente", the current
        // date as yyyy-MM-dd and ".xlsx".
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath()+"_DGStock_ListeVenteAttente" + fileSuffix + ".xlsx")) {
        wbAbon.write(fileoutMed);
        }
        catch (Exception e) {System.err.println(e);}
    }

    @FXML
    private void DetailsCommandeClient(LivraisonModel livraison)throws Exception {
        // Fetches the delivery's details and takes the order from the response's "data" object;
        // optJSONObject gives null rather than throwing if that key is absent.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsLivraison(livraison.getId()));
        objectTMP = objectTMP.optJSONObject("data");
        CommandeClientModel commande = CommandeClientModel.fromJsonListCommande(objectTMP);
        // The clicked delivery is attached to the order before the details form receives it.
        commande.setLivraison(livraison);
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/CommandesClients/DetailsCommande.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        DetailsCommandeController controller = fxmlLoader.getController();
        // The controller is given the order and its window before the window is opened.
        controller.initForUpdate(commande, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Modifier commande client", true);
    }
}
