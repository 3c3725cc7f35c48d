/*
 * Shows a paged table of client orders fetched from an HTTP inventory endpoint, filtered by a
 * start date, an end date and a user id, and exports the rows currently shown to an Excel
 * workbook. Loading is driven by the Pagination's page factory: for each requested page,
 * CreatePage starts a background Task that fetches that page, updates the total label and page
 * count on the FX thread, and on success replaces the table's rows. initWindow and Filtrage store
 * the filter values and reinstall the page factory, so pages only reflect a filter after one of
 * them runs; initialize installs it with empty filter strings.
 */
package torlabex.Inventaire;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;

import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.CommandeClientModel;
import torlabex.Models.ModeleClient;
import torlabex.Routage.ExternalRoute;

import java.io.File;
import java.io.FileOutputStream;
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
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommandesController implements Initializable {

    /**
     * Receives the "total" value from the response's meta object, or "0" when that key is absent.
     */
    @FXML private Label total_achats ;  
    @FXML private Pagination pagination;
    @FXML private TableView<CommandeClientModel>                     tabCommandesClient;
    @FXML private TableColumn<CommandeClientModel, String>  col_reference;
    @FXML private TableColumn<CommandeClientModel, String>  col_client;
    @FXML private TableColumn<CommandeClientModel, String>  col_date;
    @FXML private TableColumn<CommandeClientModel, String>  col_details;
    @FXML private TableColumn<CommandeClientModel, String>  col_ttc; 
 
    /**
     * Empty until initWindow or Filtrage stores a picker value, and passed as-is into the request
     * route.
     */
    String           date_debut = "";
    String           date_fin   = "";
    String           IdUser     = "";
    protected static int total = 0;
    protected static int per_page = 0;
    
    /**
     * One list reused for every page; setAll replaces its contents so the table stays bound to the
     * same instance.
     */
    private ObservableList<CommandeClientModel> RecevedDataHttp = FXCollections.observableArrayList();
    

    /**
     * Owner window for the save dialog; when it is null the dialog opens without an owner.
     */
    private Stage save;
    @FXML private StackPane stackPaneBlack;  
    @FXML private StackPane StackPaneProgress; 
    @FXML private VBox vBoxAttendre;
    @FXML private JFXButton btn_excel;
    @FXML private Label fx_total;
    
    @Override
    public void initialize(URL url, ResourceBundle rb)  {         
        // A language other than "fr" or "arb" keeps the texts set in the FXML.
        if(FXMLLoginController.user.getLangage().equals("fr"))
        VersionFR();
        if(FXMLLoginController.user.getLangage().equals("arb"))
        VersionArb();
        // Cell factories must be bound before GetData installs the page factory, since the first
        // page is built right away.
        initTableCommandeLivraison();
         try {
             GetData(); 
         } catch (Exception e) { 
         }  
    }    
 
   
    private void initTableCommandeLivraison() {
         
         // The client column is derived from the nested client object; a null client yields an
         // empty name instead of an exception.
         col_client.setCellValueFactory((TableColumn.CellDataFeatures<CommandeClientModel, String> cellData) -> {
            ModeleClient clientTMP = cellData.getValue().getClient();
            String  nom = clientTMP != null ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
        });
        // PropertyValueFactory resolves the named property by reflection, e.g. "reference" uses
        // referenceProperty() or getReference().
        col_reference.setCellValueFactory(new PropertyValueFactory<>("reference"));
        col_date.setCellValueFactory(new PropertyValueFactory<>("createdAt"));
        col_details.setCellValueFactory(new PropertyValueFactory<>("details"));
        col_ttc.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));
        
    }
    
    public void GetData() throws Exception{
        // Setting the factory makes Pagination call CreatePage for the current page now and again
        // on every page change.
        pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
    }
    
    @FXML
    private void exportAchat(ActionEvent event) {
        int                 index;
        // A cancelled dialog returns null, so no workbook is written.
        File f =             save();
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon= new XSSFWorkbook();
        XSSFSheet sheetAbon       = wbAbon.createSheet("Meilleur Achats " + date_debut + " et " + date_fin);
        XSSFRow headrAbon         = sheetAbon.createRow(0);
        headrAbon.createCell(0).setCellValue("N°Ref");
        headrAbon.createCell(1).setCellValue("Nom client");
        headrAbon.createCell(2).setCellValue("Date de commande");
        headrAbon.createCell(3).setCellValue("Détails");
        headrAbon.createCell(4).setCellValue("Montant TTC");

        // Sized while only the header row exists, so the widths fit the header text.
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);

        index= 1;
        // Exports only the rows loaded in the table, i.e. the current page, at sheet row i + 1
        // because row 0 holds the headers.
        for (int i = 0; i < tabCommandesClient.getItems().size(); i++) {
                headrAbon = sheetAbon.createRow(i + 1);
                for (int j = 0; j < tabCommandesClient.getColumns().size(); j++) {
                        // getCellData goes through each column's cell value factory, so the client
                        // column exports the name; null cells become empty strings to fill every
                        // column.
                        if(tabCommandesClient.getColumns().get(j).getCellData(i) != null) {
                            headrAbon.createCell(j).setCellValue(tabCommandesClient.getColumns().get(j).getCellData(i).toString());
                        }
                        else {   
                            headrAbon.createCell(j).setCellValue("");
                        }    
                }
            }
        String fileSuffix;
        fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());    
        // The suffix is appended to the chosen path, so "C:\out\rapport" becomes
        // "C:\out\rapport_DGStock_Meilleur_livraison_<yyyy-MM-dd>.xlsx"; write errors are only
        // printed.
        try ( FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_Meilleur_livraison_" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);   
        }catch (Exception e) { 
            System.err.println(e);
        }   
    }
    
      public File save(){
      FileChooser fileChooser = new FileChooser();
      try{
      // If building or setting the stored directory throws, the dialog starts at C:\ instead.
      fileChooser.setInitialDirectory(new File(FXMLInitialController.path)); }
      catch(Exception ex) {fileChooser.setInitialDirectory(new File("C:\\"));}
      //Set extension filter
      fileChooser.getExtensionFilters().addAll(
      new FileChooser.ExtensionFilter ("Excel Files", "*"));
      //Show save file dialog
      File f =  fileChooser.showSaveDialog(save);
      if (f != null) {
      // Remembers the chosen folder in the shared static path for the next dialog.
      FXMLInitialController.path = f.getParent();    
      }
      return f;
      }
      
      /**
       * Stores the pickers' dates as ISO strings and the user id, reloads the current page, and
       * returns this so the caller can chain.
       */
      public CommandesController initWindow(JFXDatePicker date_debut, JFXDatePicker date_fin,String IdUser) {
           this.date_debut  =     date_debut.getValue().toString();
           this.date_fin    =     date_fin.getValue().toString();
           this.IdUser      =     IdUser; 
           try {
              GetData();  } 
            catch (Exception e) {
           }
          return this;
    }
    
    @FXML
    public void VersionFR () {
        col_client.setText("Client");
        col_reference.setText("N°");
        col_date.setText("Date de commande");
        col_ttc.setText("Montant TTC"); 
        col_details.setText("Details");
        btn_excel.setText("Enregistrer en Excel");
    }
    @FXML
    public void VersionArb () {
        col_client.setText("الزبون");
        col_reference.setText("رقم الطلب");
        col_date.setText("تاريخ الطلب");
        col_ttc.setText("المبلغ الإجمالي"); 
        col_details.setText("تفاصيل");
        btn_excel.setText("حفظ");
        // Only the Arabic version relabels fx_total; the French one leaves its FXML text.
        fx_total.setText("المجموع :");
    }                

      /**
       * Same as initWindow, but exceptions propagate and nothing is returned; reinstalling the
       * factory reloads the current page with the new filter.
       */
      public void Filtrage(JFXDatePicker date_debut, JFXDatePicker date_fin,String IdUser) throws Exception {
           this.date_debut  =     date_debut.getValue().toString();
           this.date_fin    =     date_fin.getValue().toString();
           this.IdUser      =     IdUser;  
           pagination.setPageFactory(pageIndex -> CreatePage(pageIndex)); 
    }    

    private Node CreatePage(int pageindex)  {
        // The overlay stays visible until the task succeeds or fails.
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // Pagination indices start at 0 while the API pages start at 1, so index 0 requests page
        // 1.
        final int pageAPI = pageindex + 1;
        // call() runs off the FX thread and reads the filter fields at that moment, so a filter
        // change while a request is pending is not seen by it.
        Task<ObservableList<CommandeClientModel>> task = new Task<ObservableList<CommandeClientModel>>() {
            @Override
            protected ObservableList<CommandeClientModel> call() throws Exception {
                ObservableList<CommandeClientModel>     tempList = FXCollections.observableArrayList();
                try { 
                        JSONObject figureTMP    =   NetworkApi.httpGet(ExternalRoute.getInventaire(ExternalRoute.getRouteInventaireCommande(),
                                                                                            pageAPI,date_debut,date_fin,IdUser));
                        if(figureTMP.has("meta")){
                            JSONObject meta      =  figureTMP.getJSONObject("meta");
                            // Label and page count changes go through runLater because call() is
                            // not on the FX thread.
                            Platform.runLater(() ->{ 
                                total_achats.setText( meta.optString("total","0") );    
                                 });     
                            // A missing last_page gives one page; the count is only set when it
                            // differs from the current one.
                            int totalPages = meta.optInt("last_page",1);
                                Platform.runLater(() ->{ 
                                    if (pagination.getPageCount() != totalPages ) {
                                        pagination.setPageCount(totalPages);
                                    }
                                });   
                        }
                        // A missing "data" array throws, which fails the task and runs the
                        // onFailed handler.
                        JSONArray element =    figureTMP.getJSONArray("data");
                        for (int i = 0; i < element.length(); i++) {
                                CommandeClientModel modelTmp = CommandeClientModel.fromJsonListCommande(element.getJSONObject(i));
                                tempList.add(modelTmp);
                        } 
                        return tempList; 
               } catch (Exception ex) {  throw ex;}
            }
        };
        
        task.setOnSucceeded(event -> {
            // Runs on the FX thread, so the rows can be replaced directly.
            RecevedDataHttp.setAll(task.getValue());
            tabCommandesClient.setItems(RecevedDataHttp);   
            stackPaneBlack.setVisible(false);         
            StackPaneProgress.setVisible(false); 
        });
        
        // On failure the overlay is hidden and the table keeps its previous rows.
        task.setOnFailed(event -> { 
            stackPaneBlack.setVisible(false);         
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        // Daemon so a pending request does not keep the JVM alive after the window closes.
        th.setDaemon(true);
        th.start();
        // Returns the same table node for every page at once; its rows are filled in when the task
        // succeeds.
        return tabCommandesClient;
    }


  
}
