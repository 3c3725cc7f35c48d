/*
 * Shows a paged table of deliveries for a date range and user, loaded from a remote API, and can
 * export the rows on screen to an Excel workbook. Callers set the range and user through
 * initWindow or Filtrage, which install a page factory on the Pagination. Each page request runs
 * CreatePage, which fetches that page on a background Task and then, on the FX thread, updates the
 * total label, the page count and the static list the table shows. Column captions switch to
 * French or Arabic at initialize from the logged-in user's language, and the export reads each
 * cell through the table's columns.
 */
package torlabex.Inventaire;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;

import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.CommandeClientModel;
import torlabex.Models.LivraisonModel;
import torlabex.Models.VilleLivraisonModel;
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

public class TopLivraisonController implements Initializable{
    @FXML
    private Label total_achats;
    @FXML
    private Pagination pagination;
    @FXML
    private TableView<LivraisonModel> table_livraison_fx;
    @FXML
    private TableColumn<LivraisonModel, String> col_client;
    @FXML
    private TableColumn<LivraisonModel, String> col_ville;
    @FXML
    private TableColumn<LivraisonModel, String> col_date_livraison;
    @FXML
    private TableColumn<LivraisonModel, String> col_montant;
    @FXML
    private TableColumn<LivraisonModel, String> col_details;
    @FXML
    private Label fx_total;
     /**
      * Filled from the pickers' LocalDate.toString, so these hold ISO dates such as 2024-03-01 and
      * are sent as-is in each page request.
      */
     String date_debut = "";
     String date_fin = "";
     String IdUser="";
     protected static int total=0;
     protected static int per_page=0;
     /**
      * Static, so every instance of this controller shares one list; CreatePage replaces its
      * contents with setAll rather than swapping in a new list.
      */
     public static ObservableList<LivraisonModel> RecevedDataHttp = FXCollections.observableArrayList();
     @FXML
     private StackPane stackPaneBlack;

     @FXML
     private StackPane StackPaneProgress;
      @FXML
      private VBox vBoxAttendre;
      private Stage save;
       @FXML
       private JFXButton btn_excel;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // With any language other than "fr" or "arb", the captions set in the FXML stay unchanged.
        if(FXMLLoginController.user.getLangage().equals("fr"))
        VersionFR();
        if(FXMLLoginController.user.getLangage().equals("arb"))
        VersionArb();
        // Runs after the captions are set; only the cell value factories are installed here, and
        // no data is loaded until initWindow or Filtrage is called.
        initTableStock();
    }

    private void initTableStock() {
        // The client name comes from the nested order; a delivery without an order shows an empty
        // string rather than null.
        col_client.setCellValueFactory(
                    cellData -> {
                      CommandeClientModel commandeTMP = cellData.getValue().getCommandeClient();
                      String nom = commandeTMP!=null ? commandeTMP.getClient().getNom() :"";
                      return new SimpleStringProperty(nom);
                    });

        col_ville.setCellValueFactory(
                    cellData -> {
                      VilleLivraisonModel villeTMP = cellData.getValue().getVille();
                      String designation = villeTMP!=null ? villeTMP.getDesignation() :"";
                      return new SimpleStringProperty(designation);
                    });
        // Shows the TTC total string that CreatePage copies from each item's "commandes" object.
        col_montant.setCellValueFactory(
                    cellData -> {
                      CommandeClientModel commandeTMP = cellData.getValue().getCommandeClient();
                      String totalTTC = commandeTMP!=null ? commandeTMP.getTotalTTC() :"";
                      
                      return new SimpleStringProperty(totalTTC);
                    });
        // PropertyValueFactory finds the dateLivraison and detail properties or getters of
        // LivraisonModel by reflection.
        col_date_livraison.setCellValueFactory(new PropertyValueFactory<>("dateLivraison"));
        col_details.setCellValueFactory(new PropertyValueFactory<>("detail"));

    }
    /**
     * Both pickers must hold a date, or getValue().toString() throws before any fetch; any
     * exception from GetData is dropped, and the controller is returned so the caller can chain
     * calls.
     */
    public TopLivraisonController initWindow(JFXDatePicker date_debut,JFXDatePicker date_fin,String IdUser)
        {
            this.date_debut = date_debut.getValue().toString();
            this.date_fin = date_fin.getValue().toString();
            this.IdUser=IdUser;
            try {
                    GetData();
            } catch (Exception e) {
            }

            return this;
      }
        public void GetData() throws Exception
        {
            // From here on, each page the control asks for runs CreatePage with its zero-based
            // index.
            pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
        }
        @FXML
        private void exportAchat(ActionEvent event)
        {
            int index=0;
            // A cancelled dialog returns null, and nothing is written.
            File f = save();
            if(f==null)
                return;

            XSSFWorkbook wbAbon = new XSSFWorkbook();
            XSSFSheet sheetAbon = wbAbon.createSheet("Meilleur Achats "+date_debut+" et "+date_fin);
            XSSFRow headrAbon=sheetAbon.createRow(0);

            headrAbon.createCell(0).setCellValue("Nom client");
            headrAbon.createCell(1).setCellValue("Ville");
            headrAbon.createCell(2).setCellValue("Date livraison");
            headrAbon.createCell(3).setCellValue("Montant TTC");
            headrAbon.createCell(4).setCellValue("Détails");

            // These run before any data row exists, so the widths fit the header text only.
            sheetAbon.autoSizeColumn(0);
            sheetAbon.autoSizeColumn(1);
            sheetAbon.autoSizeColumn(2);
            sheetAbon.autoSizeColumn(3);
            sheetAbon.autoSizeColumn(4);
            index=1;

            // the last table column is not exported
            for(int i=0;i<table_livraison_fx.getItems().size();i++)
            {
                // Sheet row 0 holds the headers, so table item 0 goes to row 1, item 1 to row 2,
                // and so on.
                headrAbon=sheetAbon.createRow(i+1);
                // getCellData(i) goes through each column's cell value factory, so the client
                // name, city and amount are written as the table computes them.
                for(int j=0;j<table_livraison_fx.getColumns().size()-1;j++)
                {
                    // Null cells become empty strings, so every exported row has the same number
                    // of cells.
                    if(table_livraison_fx.getColumns().get(j).getCellData(i)!=null)
                {
                    headrAbon.createCell(j).setCellValue(table_livraison_fx.getColumns().get(j).getCellData(i).toString());
                }
                else{
                    headrAbon.createCell(j).setCellValue("");
                }

                }
            }

            String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            try {
                

                // The suffix is appended to the full chosen path, so typing "report" in a folder
                // gives report_DGStock_Meilleur_livraison_<yyyy-MM-dd>.xlsx in that folder;
                // try-with-resources closes the stream.
                try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath()+"_DGStock_Meilleur_livraison_"+fileSuffix+".xlsx")) {
                wbAbon.write(fileoutMed);
            }
            catch(Exception ex)
            {
             // A write failure is only printed to stderr and the user gets no message.
             System.err.println(ex);   
            }
             
        }
        catch(Exception ex)
            {
                System.err.println(ex);
            }
     }
            public File save()
     {
         FileChooser fileChooser = new FileChooser();
            try{
        
            // FXMLInitialController.path is the last folder used; if it is null, new File(null)
            // throws and the dialog falls back to C:\.
            fileChooser.setInitialDirectory(
                    new File(FXMLInitialController.path)
            );
            }
            catch(Exception e)
            {
                    fileChooser.setInitialDirectory(
                    new File("C:\\")
            );
                
            }
         // The "*" pattern matches any file name, so this filter does not limit the extension.
         fileChooser.getExtensionFilters().addAll(
                 new FileChooser.ExtensionFilter("Excel Files", "*"));
          File f = fileChooser.showSaveDialog(save);
            // Remembers the chosen folder for the next dialog; a cancel keeps the previous one.
            if(f!=null)
            FXMLInitialController.path=f.getParent();
                  
            return f;
         
     }
      @FXML
      public void VersionFR()
    {

        col_client.setText("Client");
        col_ville.setText("Ville");
        col_date_livraison.setText("Date livraison");
        col_montant.setText("Montant TTC");
        col_details.setText("Details");
        btn_excel.setText("Enregistrer en Excel");
    }
     @FXML
      public void VersionArb()
    {

        col_client.setText("الزبون");
        col_ville.setText("المدينة");
        col_date_livraison.setText("تاريخ التوصيل");
        col_montant.setText("المبلغ");
        col_details.setText("تفاصيل");
        btn_excel.setText("حفظ");
        // Only the Arabic version also renames the total label.
        fx_total.setText("المجموع :");        
    }
        /**
         * Same as initWindow, except that errors propagate; installing the factory again makes the
         * control fetch pages with the new range and user.
         */
        public void Filtrage(JFXDatePicker date_debut, JFXDatePicker date_fin, String IdUser) throws Exception {
       this.date_debut=date_debut.getValue().toString();
        this.date_fin=date_fin.getValue().toString();
        this.IdUser=IdUser;
        
        pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
    }
        private Node CreatePage(int pageindex) {
        
        // These overlays cover the table during the fetch; both the success and failure handlers
        // hide them.
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
            // Pagination counts from 0 and the API from 1, so page index 0 requests API page 1.
            int pageAPI=pageindex+1;
        Task<ObservableList<LivraisonModel>> task = new Task<ObservableList<LivraisonModel>>() {
            @Override
            protected ObservableList<LivraisonModel> call() throws Exception {
                ObservableList<LivraisonModel> tempList = FXCollections.observableArrayList();
                
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getInventaire(ExternalRoute.getRouteInventaireLivraisone(),pageAPI,date_debut,date_fin,IdUser));
                      if (objectTMP.has("meta")) {
                                    JSONObject meta = objectTMP.getJSONObject("meta");
                                    // With no "total" key the label shows 0, and with no
                                    // "last_page" key the control gets a single page.
                                    int totalItems = meta.optInt("total", 0);  // 0 comme valeur par défaut
                                    int lastPage = meta.optInt("last_page", 1); 
                        final int finalLastPage = lastPage;
                        final int finalTotalItems = totalItems;
                      // The worker thread must not touch controls, so the label and page count are
                      // updated on the FX thread.
                      Platform.runLater(() -> {
                            total_achats.setText(String.valueOf(finalTotalItems));
                                // The page count is set only when it changes; the indicator shows
                                // at most ten buttons, so 25 pages give 10 buttons and 3 pages
                                // give 3.
                                if(pagination.getPageCount()!=finalLastPage)
                                {
                                    pagination.setPageCount(finalLastPage);
                                    pagination.setMaxPageIndicatorCount(Math.min(finalLastPage, 10));
                                }
                        });
                             }

                    // Récupération du JSONArray

                    JSONArray element = objectTMP.getJSONArray("data");
                    // A response without a "data" array makes getJSONArray throw, which fails the
                    // task.
                    for (int i = 0; i < element.length(); i++) {
                         JSONObject item = element.getJSONObject(i);
                        LivraisonModel livraison = LivraisonModel.fromJson(item);
                        // The TTC total is taken from the raw JSON with toString, so a number such
                        // as 120.5 becomes "120.5" and a string is kept as-is.
                        if (item.has("commandes") && !item.isNull("commandes"))
                        {
                            JSONObject cmd = item.getJSONObject("commandes");
                            if(cmd.has("totalTTC"))
                            livraison.getCommandeClient().setTotalTTC(cmd.get("totalTTC").toString());
                            
                        }
                        
                        tempList.add(livraison);
                    
                    }

                    return tempList;
                } catch (Exception ex) {
                  // Rethrowing lets the task fail, so the onFailed handler runs and hides the
                  // overlays.
                  throw ex;
                }
            }
        };
         // ---------- Quand la tâche réussit → on met à jour l’UI ----------
        task.setOnSucceeded(event -> {
            // Runs on the FX thread; the table is always given the same shared list, now holding
            // only the fetched page.
            RecevedDataHttp.setAll(task.getValue());
            table_livraison_fx.setItems(RecevedDataHttp);
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });

        // ---------- Gestion d’erreurs ----------
        task.setOnFailed(event -> {
          stackPaneBlack.setVisible(false);
          StackPaneProgress.setVisible(false);
        // The error is only printed; the table keeps the rows of the last page that loaded.
        task.getException().printStackTrace();
        });

        // ---------- Lancement du Task dans un thread séparé ----------
        Thread th = new Thread(task);
        // A daemon thread does not keep the application running if it closes while a request is
        // pending; the same table node is returned for every page, and its rows fill in when the
        // task succeeds.
        th.setDaemon(true);
        th.start();

        // ---------- Retourne la vue immédiatement (non-bloquant) ----------
        return table_livraison_fx;
    }
        
    
}
