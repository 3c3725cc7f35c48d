/*
 * Shows a paged table of prospections loaded from the server and adds row actions to it. Three
 * page factories can be installed on the Pagination control: CreatePage, CreatePageSearch and
 * CreatePageFiltrage. For each page index the active one starts a daemon Task that calls the API
 * and parses the data array into ServiceModele rows. Back on the FX thread, the Task puts those
 * rows into listeProspection and the table, while meta.last_page resizes the pager. Row actions
 * open windows or confirmations, then reload the current page through CreatePageActuel when the
 * server acted or refreshProspection was raised. The print actions refetch the prospection
 * details, build Jasper parameters and open the report in a viewer.
 */
package torlabex.Prospection;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Clients.DetailsClientsController;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Impression.TypeImpressionPrestationController;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.Commentaire;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.Magasin;
import torlabex.Models.ModeleClient;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.ProduitClient;
import torlabex.Models.ServiceModele;
import torlabex.Models.SimpleModel;
import torlabex.Models.TypeServiceModele;
import torlabex.Routage.ExternalRoute;
import torlabex.Service.ChangerEtatPrestationController;
import torlabex.Service.FiltrageController;
import torlabex.Service.HistoriqueServiceController;
import torlabex.Service.TypeCodeBarreImprimerController;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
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
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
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

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

/* Contrôleur de l'écran "Liste Prospection".

   Ce fichier regroupe le chargement de la liste, la recherche, le filtrage,
   l'export et les actions rapides sur une prospection : impression, changement
   d'état, historique, commentaires et accès au client. */
public class ListeProspectionController implements Initializable {

    
    /**
     * Backing list shared by every loader. Each successful Task replaces its whole content with
     * setAll, so the table shows one page at a time and pages never pile up.
     */
    private ObservableList<ServiceModele>   listeProspection = FXCollections.observableArrayList();
    /**
     * Scratch list of report rows for the bon and facture prints. Both methods clear it before
     * refilling it, so lines from a previous print do not carry over into the next one.
     */
    private ObservableList<ExemplaireModel> ObservableListExemplairesPannier=FXCollections.observableArrayList();
    /**
     * Overlay and spinner shown while a page loads. Every loader makes them visible before
     * starting its Task and hides them in both the success and the failure handler, so a failed
     * request does not leave the screen covered.
     */
    @FXML
    private StackPane stackPaneBlack,StackPaneProgress;
    /**
     * Search box. Its text is read when a search page is created, and emptying it puts the
     * unfiltered page factory back.
     */
    @FXML
    private TextField Text_Recherche1;
    @FXML
    private TableView<ServiceModele> tabCommandesClient1;
    @FXML
    private TableColumn<ServiceModele,String> col_num1;
    @FXML
    private TableColumn<ServiceModele,String> col_client1;
    @FXML
    private TableColumn<ServiceModele,String> col_numclient1;   
    @FXML
    private TableColumn<ServiceModele,String> col_date1;
    @FXML
    private TableColumn<ServiceModele,String> col_details1;
    @FXML
    private TableColumn<ServiceModele,String> col_ttc1;
    @FXML
    private TableColumn<ServiceModele,String> col_ht;
    @FXML
    private TableColumn<ServiceModele,String> col_user1;
    @FXML
    private TableColumn<ServiceModele,String> col_NbrCommentaire1;
    /**
     * The pager's factory is swapped between the unfiltered, search and filter loaders. The
     * loaders themselves set the page count from the server's meta.last_page.
     */
    @FXML
    private Pagination pagination;  
    protected  static int total=0;
    protected  static int per_page=0;
    /**
     * One-based page number read only by CreatePageActuel. Callers set it to the pager's
     * zero-based index plus one just before a reload, so pager index 2 gives page 3. It is static,
     * so all instances of this controller share it.
     */
    protected  static int page=1;
    @FXML
    private JFXButton bnt_add1;
    @FXML
    private Button filtrer;
    @FXML
    private Label label_filtrer;
    private Stage save;
    @FXML
    private JFXButton exporter1;
    /**
     * Current filter values, empty strings until Filtrage stores new ones. CreatePageActuel sends
     * them on every reload, so once a filter is applied, reloads after a row action keep it.
     */
    String etat="",typeClient="",datedebut="",datefin="",IdUser="";
    /**
     * Nothing in this class sets it to a nonzero value. The action methods check it after their
     * window call returns, reload the current page when it is nonzero and reset it to 0. It is
     * also reset here on initialize, so a value left over from before does not trigger a reload.
     */
    public static int refreshProspection=0;
    
    
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        FiltrageController.reload=true;
        refreshProspection=0;
        // Arabic labels are applied before the columns are configured. Any language other than arb
        // keeps the texts from the FXML.
        if(FXMLLoginController.user.getLangage().equals("arb"))
            { 
              VersionArb();
            } 
       
        initTableService();
        
        
        // GetData installs the unfiltered page factory, from which the Pagination control requests
        // the first page, and SearchMethode then wires the search box. An exception from either is
        // only printed.
        try 
        {
           GetData();SearchMethode();
         } 
        catch (Exception ex) { System.out.println("err search methode service "+ex);}
        
        // The action column is appended after the FXML columns, so it ends up last. ExportDonnee1
        // relies on this order when it skips the final column.
        addButtonToTable();
    }    
    
    //Set Préstation Interface in Arabic
    
    @FXML
    public void VersionArb(){
    
        // Replaces the visible French texts with Arabic ones. The action column header and the
        // alert texts are chosen separately, where they are built.
        bnt_add1.setText("أضف");
        label_filtrer.setText("البحث");
        Text_Recherche1.setPromptText("اكتب للبحث ");
        col_numclient1.setText("رقم الزبون");
        // Aligns the field to the right so Arabic text and its prompt start at the right edge.
        Text_Recherche1.setAlignment(Pos.TOP_RIGHT);
        col_NbrCommentaire1.setText("عدد التعليقات");
        col_num1.setText("رقم");
        col_client1.setText("الزبون");
        col_date1.setText("التاريخ");
        col_details1.setText("الحالة");
        col_ttc1.setText("المجموع باضافة الضريبة");
        col_ht.setText("المجموع بدون الضريبة");
        col_user1.setText("إسم المستخدم");
        exporter1.setText("حفظ بصيغة ايكسل");
    
    }
    
    
       // pagination the prestation clients

    @FXML
    private void GetData() throws Exception
    {
        // From now on every page change calls CreatePage with a zero-based index. Replacing the
        // factory also drops any active search or filter, which is how the search listener and
        // Ajouter go back to the full list.
        pagination.setPageFactory(pageIndex ->  CreatePage(pageIndex));
    }    
    
    // pagination the prestation clients for seaching
    
     private Node CreatePageSearch(int pageindex){
     // The page factory runs on the FX thread, so the overlay is shown directly before the
     // background request starts.
     stackPaneBlack.setVisible(true);
     StackPaneProgress.setVisible(true);
     // The term is captured now, so typing after the page was requested does not change this
     // request.
     String searchTerm=Text_Recherche1.getText();
     // The pager counts from 0 and the API from 1: index 0 requests page=1, and index 4 requests
     // page=5.
     int pageAPI=pageindex+1;
     Task<ObservableList<ServiceModele>> task = new Task<ObservableList<ServiceModele>>()
        {
            // Runs on the background thread, so it touches no control and only builds a detached
            // list.
            @Override protected ObservableList<ServiceModele> call() throws Exception 
            {
                ObservableList<ServiceModele> tempList=FXCollections.observableArrayList();
               try
               {
               JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllProspection()+"?search="+java.net.URLEncoder.encode(searchTerm, "UTF-8")+"&page="+pageAPI);
              
                        // The meta object is optional. Without it the page count stays as it was
                        // and only the rows are replaced.
                        if(objectTMP.has("meta"))
                             {int totalPages;
                              totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                           
                              // The page count is changed through Platform.runLater because this
                              // code runs off the FX thread. The inequality check skips the update
                              // when the count has not changed; for example, last_page 7 on a
                              // pager showing 10 pages sets both the count and the number of
                              // indicators to 7.
                              Platform.runLater(() -> {
                                      if(pagination.getPageCount()!=totalPages)
                                      {
                                         pagination.setPageCount(totalPages);
                                         pagination.setMaxPageIndicatorCount(totalPages);
                                      }
                                });
                             }
                           // getJSONArray throws when data is missing, which fails the Task and
                           // sends control to the failure handler.
                           JSONArray element=objectTMP.getJSONArray("data");
                       for (int i = 0; i < element.length(); i++) 
                       {        
                       tempList.add(ServiceModele.fromJson(element.getJSONObject(i)));
                       }
                      
                     return tempList;
                   }
               catch(Exception ex)
               {
                  // Rethrowing marks the Task as failed, so setOnFailed runs instead of
                  // setOnSucceeded.
                  throw ex;
               }
          }
        };
        // Runs on the FX thread after call returns; setAll swaps in the new page in one change.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            listeProspection.setAll(task.getValue());
            tabCommandesClient1.setItems(listeProspection);
        });
        // A failed search leaves the previous rows on screen and only prints the stack trace.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);

        // A daemon thread does not keep the application from exiting while a request is still
        // running.
        th.setDaemon(true);
        th.start();
        // The same table node is returned for every page index. Its rows are filled later by the
        // success handler, so the pager shows the table at once and the data arrives afterwards.
        return tabCommandesClient1;
    }
     
    

       // pagination of all the prestation clients
    
     private Node CreatePage(int pageindex){
      stackPaneBlack.setVisible(true);
      StackPaneProgress.setVisible(true);
      // Same shift as for search: index 0 requests page=1.
      int pageAPI=pageindex+1;
      Task<ObservableList<ServiceModele>> task = new Task<ObservableList<ServiceModele>>()
        {
            @Override protected ObservableList<ServiceModele> call() throws Exception 
            {
                ObservableList<ServiceModele> tempList=FXCollections.observableArrayList();
            try
                {
                // Unfiltered request: only the page number goes into the query.
                JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllProspection()+"?page="+pageAPI);
               
                        if(objectTMP.has("meta"))
                             {int totalPages;
                              totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                            
                             // Page count update on the FX thread, made only when the server's
                             // last_page differs from the current count.
                             Platform.runLater(() -> {
                                   if(pagination.getPageCount()!=totalPages)
                                    {
                                       pagination.setPageCount(totalPages);
                                       pagination.setMaxPageIndicatorCount(totalPages);
                                     }
                                 });
                            }
                      JSONArray element=objectTMP.getJSONArray("data");
                      for (int i = 0; i < element.length(); i++)
                      {        
                       tempList.add(ServiceModele.fromJson(element.getJSONObject(i)));
                      }
                       return tempList;
                     }
                      catch(Exception ex)
                       {
                        throw ex;
                        }
            }
        };
        // The rows are set before the overlay is hidden. The failure handler below only hides the
        // overlay and prints the error.
        task.setOnSucceeded(event -> {
            listeProspection.setAll(task.getValue());
            tabCommandesClient1.setItems(listeProspection);
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });
         task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);

        th.setDaemon(true);
        th.start();
        
       // Returns the shared table node, as the other page factories do.
       return tabCommandesClient1;
    }
     
      // Reload the current page with the current filter values
      
      private void CreatePageActuel(){
      // Reloads the page stored in the static page field rather than the pager's own index. It
      // leaves the page factory alone, so later page turns still use whichever factory was
      // installed.
      stackPaneBlack.setVisible(true);
      StackPaneProgress.setVisible(true);  
      // Field values are copied into locals so the background request uses the values as they were
      // when the reload started.
      int pageNum=page;
      String currentEtat=etat;
      String currentType=typeClient;
      String start=datedebut;
      String end=datefin;
      String user=IdUser;
      Task<ObservableList<ServiceModele>> task = new Task<ObservableList<ServiceModele>>()
        {
            @Override protected ObservableList<ServiceModele> call() throws Exception 
            {
                ObservableList<ServiceModele> tempList=FXCollections.observableArrayList();
            try
               {
                 // Every filter value is sent, even when empty. For example, page 3 with no filter
                 // gives ?page=3&etat=&type_client=&start_date=&end_date=&user_id=. The meta
                 // object is not read here, so the pager's page count stays as it was.
                 String url = ExternalRoute.getRouteAllProspection()+"?page="+pageNum+"&etat="+currentEtat
                          + "&type_client="+currentType + "&start_date="+start+"&end_date="+end
                          + "&user_id="+user;
               JSONObject objectTMP = NetworkApi.httpGet(url);
               
               JSONArray  element=objectTMP.getJSONArray("data");
                 for (int i = 0; i < element.length(); i++)
                 {        
                  tempList.add(ServiceModele.fromJson(element.getJSONObject(i)));
                 }
                    return tempList;
                 }
                catch(Exception ex)
                  {
                    throw ex;
                  }
            }
        };
        // Success replaces the rows of the current page in place.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            listeProspection.setAll(task.getValue());
            tabCommandesClient1.setItems(listeProspection);
        });
         // Failure hides the overlay without printing anything, so a failed reload passes
         // silently.
         task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
         });
        Thread th = new Thread(task);

        th.setDaemon(true);
        th.start();
        
    }
    
    /**
     * Wires the two search triggers: emptying the field returns to the unfiltered list, and
     * pressing Enter starts a search.
     */
    private void SearchMethode()throws Exception{
        // Fires on every edit but acts only when the field becomes empty. Other edits do nothing;
        // the search waits for Enter.
        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) -> {
           if(newValue==null||newValue.isEmpty())
           {
              try {
                   // An exception from reinstalling the factory is swallowed here.
                   GetData();
              } catch (Exception e) {}
           }
        });
     /*
    Définit le raccourci clavier Entrée pour lancer la recherche.
    Si aucun texte n'est saisi, un message invite l'utilisateur à renseigner une
    chaîne de caractères avant de rechercher.
    */   
  Text_Recherche1.setOnKeyPressed(new EventHandler<KeyEvent>() { 
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                  
                    // An empty field shows an information alert instead of searching. For a
                    // language other than fr or arb, the alert keeps its default texts.
                    if(Text_Recherche1.getText().isEmpty())
                    {   
                     Alert alert = new Alert(Alert.AlertType.INFORMATION);

                     if(FXMLLoginController.user.getLangage().equals("fr"))
                      {
                       alert.setTitle("Avertissement");
                       alert.setHeaderText("Alerte :   ");
                       alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractèredans le champ de recherche!");
                      }
                   if(FXMLLoginController.user.getLangage().equals("arb"))
                     {
                      alert.setTitle("تحذير");
                      alert.setHeaderText("تحذير :   ");
                      alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                      }
                       alert.showAndWait();
                       // Returns without touching the pager, so the current factory and page stay
                       // as they were.
                       return;
                    }
                    else try{
                            // A non-empty term switches the pager to search pages; exceptions are
                            // swallowed.
                            GetDataSearch();
                            }catch(Exception ex){}
                        
                }
           }
    });  
    }
    
    
     // pagination for searching
     
     @FXML
    private void GetDataSearch() throws Exception
    {
         // From now on page turns call CreatePageSearch, which reads the search box again at each
         // turn. So page 2 of a search uses whatever term is in the box at that moment.
         pagination.setPageFactory(pageIndex -> CreatePageSearch(pageIndex));
    }
    
    // Define Columns Tables
    
    private void initTableService() {
        // PropertyValueFactory resolves the name to a numProperty() method or a getNum() getter on
        // ServiceModele. A name with no match leaves the cell empty.
        col_num1.setCellValueFactory(new PropertyValueFactory<>("num"));
        // Client name; a row with no client shows an empty cell instead of failing.
        col_client1.setCellValueFactory((TableColumn.CellDataFeatures<ServiceModele,String> param) -> {
            ModeleClient  clientTMP=param.getValue().getClient();
            String nom=clientTMP!=null?clientTMP.getNom():"";
            return new SimpleStringProperty(nom);
        });
        
        // Despite the column name, this shows the client's phone, with empty text when the client
        // is missing.
        col_numclient1.setCellValueFactory((TableColumn.CellDataFeatures<ServiceModele,String> param) -> {
            ModeleClient  client=param.getValue().getClient();
            String num=client!=null?client.getPhone():"";
            return new SimpleStringProperty(num);
        });
        
        col_date1.setCellValueFactory(new PropertyValueFactory<>("createdAt"));
        // State designation, or / when the row has no state.
        col_details1.setCellValueFactory((TableColumn.CellDataFeatures<ServiceModele,String> param) -> {
            SimpleModel etat=param.getValue().getEtat();
            String nom=etat!=null?etat.getDesignation():"/";
            return new SimpleStringProperty(nom);
        });
        
        // Totals come straight from the totalTTC and totalHT properties, shown as the model
        // provides them.
        col_ttc1.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));
        col_ht.setCellValueFactory(new PropertyValueFactory<>("totalHT"));
        
        // Name of the user who created the row, empty when there is none.
        col_user1.setCellValueFactory((TableColumn.CellDataFeatures<ServiceModele,String> param) -> {
            ModeleUserAdmin   createur =param.getValue().getCreateur();
            String nom=createur!=null?createur.getName():"";
            return new SimpleStringProperty(nom);
        });
        
        // The capitalised name makes the factory look for NbrCommentaireProperty() or
        // getNbrCommentaire().
        col_NbrCommentaire1.setCellValueFactory(new PropertyValueFactory<>("NbrCommentaire"));
    }
    
    // Open the forme Ajouter Prestation
    
    @FXML
    private void Ajouter(ActionEvent ev) throws IOException, Exception
    {
        // Opens the add form. Once OpenWithParametrs returns, GetData reinstalls the unfiltered
        // factory, so an active search or filter is dropped.
        WindowsComponent windowsTMP=new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Prospection/DetailsProspection.fxml"));
        Parent root = fxmlLoader.load();
        DetailsProspectionController controller=fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root,"Ajouter service",true);
        GetData();
    }    
    
    // Export data in the excel file 
     
    @FXML
    public void ExportDonnee1() throws FileNotFoundException, IOException
    {
     // Writes only the rows the table currently holds, which is the loaded page, to a new .xlsx
     // workbook.
     int index = 0;
     File f=save();
     // If the chooser is cancelled, nothing is exported.
     if(f==null) return;
     XSSFWorkbook wbAbon = new XSSFWorkbook();
     XSSFSheet sheetAbon = wbAbon.createSheet("Liste Préstations");
     XSSFRow headrAbon =sheetAbon.createRow(0);
     sheetAbon.autoSizeColumn(0);
     sheetAbon.autoSizeColumn(1);
     sheetAbon.autoSizeColumn(2);
     sheetAbon.autoSizeColumn(3);
     sheetAbon.autoSizeColumn(4);
     index = 1;
    
    // The loop stops one short of the column count, so the action column appended last by
    // addButtonToTable is left out of the header and of every row.
    for(int j=0;j<tabCommandesClient1.getColumns().size()-1;j++)
      {
        headrAbon.createCell(j).setCellValue(tabCommandesClient1.getColumns().get(j).getText());
     }
    // Table item i goes to sheet row i+1, under the header in row 0. Each cell takes the column's
    // displayed value as text, or an empty string when that value is null.
    for(int i=0;i<tabCommandesClient1.getItems().size();i++)
     {
         headrAbon=sheetAbon.createRow(i+1);
         for(int j=0;j<tabCommandesClient1.getColumns().size()-1;j++)
         {
                if(tabCommandesClient1.getColumns().get(j).getCellData(i)!=null)
                   {headrAbon.createCell(j).setCellValue(tabCommandesClient1.getColumns().get(j).getCellData(i).toString());}
                else headrAbon.createCell(j).setCellValue("");
         }
     }     
      // The suffix is appended to the chosen path. Choosing liste gives
      // liste_DGStock_ListePrestations followed by the yyyy-MM-dd date and .xlsx, in the same
      // folder.
      String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
 // try-with-resources closes the stream. A write failure is only printed to standard error, and
 // the user gets no message.
 try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath()+"_DGStock_ListePrestations"+fileSuffix+".xlsx")) {
     wbAbon.write(fileoutMed);
 }catch (Exception e) {System.err.println(e);}
    
   }
    
    /**
     * Opens a save dialog in the last used folder and stores the chosen file's folder in the
     * shared FXMLInitialController.path for the next chooser. Returns null when the user cancels.
     */
    public  File save(){
        FileChooser fileChooser =new FileChooser();
        // If setting the stored folder throws, the chooser starts in C:\ instead.
        try {fileChooser.setInitialDirectory(new java.io.File(FXMLInitialController.path));}catch (Exception e) {fileChooser.setInitialDirectory(new java.io.File("C:\\"));} 
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Files", "*"));
        File f =fileChooser.showSaveDialog(save);
        if(f!=null) FXMLInitialController.path=f.getParent();
       return f;
    }
    
    // Open the window filtering
    @FXML
    private void Filtrer() throws Exception {
        // Opens the filter window and hands this controller to it as the last argument of
        // initWindow.
        WindowsComponent windowsTMP=new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/Filtrage.fxml"));
        Parent root = fxmlLoader.load();
        FiltrageController controller=fxmlLoader.getController();
        controller.initWindow(windowsTMP, null,null, this);
        windowsTMP.OpenWithParametrs(root,"Filtrage",false);
    }
    
   
   /**
    * Stores the five filter values in the fields read by CreatePageFiltrage for each page and by
    * CreatePageActuel after row actions, then switches the pager to filtered pages. The parameters
    * shadow the fields, hence the this. prefixes.
    */
   public void Filtrage(String etat,String typeclient,String datedebut,String datefin,String IdUser) throws Exception{
        this.etat=etat;
        this.typeClient=typeclient;
        this.datedebut=datedebut;
        this.datefin=datefin;
        this.IdUser=IdUser;
        pagination.setPageFactory(pageIndex ->  CreatePageFiltrage(pageIndex));
   }
   private Node CreatePageFiltrage(int pageindex)
    {
     stackPaneBlack.setVisible(true);
     StackPaneProgress.setVisible(true);   
     // Filter values are copied into locals so a filter applied later does not affect this page's
     // request.
     String etat=this.etat;
     String type=typeClient;
     String debut=datedebut;
     String fin=datefin;
     String userId=IdUser;
     // Zero-based pager index to one-based API page, so index 0 gives 1.
     int pageAPI=pageindex+1;
     Task<ObservableList<ServiceModele>> task = new Task<ObservableList<ServiceModele>>()
        {
            @Override protected ObservableList<ServiceModele> call() throws Exception 
            {
                ObservableList<ServiceModele> tempList=FXCollections.observableArrayList();
            try
                {
                 // The route builder receives the page as a string, together with the captured
                 // state, client type, dates and user id.
                 JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteFiltrageRouteAllProspectionParEtatCategorieClientDate(etat, type, String.valueOf(pageAPI), debut, fin, userId));
                     if(objectTMP.has("meta"))
                            {   int totalPages;
                               totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                                // Page count update on the FX thread, made only when the server's
                                // last_page differs from the current count.
                                Platform.runLater(() -> {
                                     if(pagination.getPageCount()!=totalPages)
                                     {
                                       pagination.setPageCount(totalPages);
                                       pagination.setMaxPageIndicatorCount(totalPages);
                                      }
                                  });
                              }
                       JSONArray  element=objectTMP.getJSONArray("data");
                       for (int i = 0; i < element.length(); i++) 
                       {tempList.add(ServiceModele.fromJsonDetails(element.getJSONObject(i)));}
                       return tempList;
                       }
                        catch(Exception ex)
                        {
                           throw ex; 
                        }
          }
        };
        task.setOnSucceeded(event -> {
              stackPaneBlack.setVisible(false);
              StackPaneProgress.setVisible(false);
              listeProspection.setAll(task.getValue());
              tabCommandesClient1.setItems(listeProspection);
        });
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        // Returns the shared table node; the success handler fills it later.
        return tabCommandesClient1;
    }
@SuppressWarnings("unchecked")
private void addButtonToTable() {
    // The column header follows the user's language; texts exist for fr and arb.
    TableColumn<ServiceModele, Void> colBtn =null;

    if(FXMLLoginController.user.getLangage().equals("fr")){ colBtn = new TableColumn("Plus info");}
    if(FXMLLoginController.user.getLangage().equals("arb")){ colBtn = new TableColumn("المزيد");}

    // Width bounds for a column that stacks two rows of icons.
    colBtn.setMinWidth(130);
    colBtn.setPrefWidth(150);

    // The table calls this factory for each cell it creates and reuses those cells across rows. So
    // each cell builds its icons once and looks up its row only when an icon is clicked.
    Callback<TableColumn<ServiceModele, Void>, TableCell<ServiceModele, Void>> cellFactory = new Callback<TableColumn<ServiceModele, Void>, TableCell<ServiceModele, Void>>() {
        @Override
        public TableCell<ServiceModele, Void> call(final TableColumn<ServiceModele, Void> param) {
            final TableCell<ServiceModele, Void> cell = new TableCell<ServiceModele, Void>() {

                // ele holds the first row of icons, ele2 the second, and ele3 stacks both. That
                // one VBox is the cell's graphic.
                HBox ele = new HBox();
                HBox ele2 = new HBox();
                VBox ele3 = new VBox();
                // Tooltip texts are in French whatever the user's language.
                Tooltip label_update = new Tooltip("Modifier");
                Tooltip label_Delete = new Tooltip("Supprimer");
                Tooltip label_impression = new Tooltip("Imprimer document");
                Tooltip label_DetailsClient = new Tooltip("Afficher détails client");
                Tooltip label_Etat=new Tooltip("Modifier l'état de préstation");
                Tooltip label_Versement=new Tooltip("Convertir en préstation");
                Tooltip label_historique=new Tooltip("Historique de l'état préstation");
                Tooltip label_commentaires=new Tooltip("Afficher la liste des commentaires");
                Tooltip label_whatsapp=new Tooltip("Discussion WhatsApp");
            {
                // Each icon is a FontAwesome glyph of size 20 with a hand cursor. The handlers
                // below decide what each does: the CHECK glyph in File opens the state change, and
                // the ARROW_UP glyph in mony converts the prospection.
                FontAwesomeIconView update = new FontAwesomeIconView();
                update.setGlyphName("PENCIL");
                update.setFill(Color.valueOf("#148800"));
                update.setCursor(Cursor.HAND);
                update.setSize("20");
                FontAwesomeIconView delete = new FontAwesomeIconView();
                delete.setGlyphName("TRASH");
                delete.setFill(Color.valueOf("#C02626"));
                delete.setCursor(Cursor.HAND);
                delete.setSize("20");
                FontAwesomeIconView File = new FontAwesomeIconView();
                File.setGlyphName("CHECK");
                File.setFill(Color.DARKTURQUOISE);
                File.setCursor(Cursor.HAND);
                File.setSize("20");
                FontAwesomeIconView File1 = new FontAwesomeIconView();
                File1.setGlyphName("PRINT");
                File1.setFill(Color.valueOf("#155DFC"));
                File1.setCursor(Cursor.HAND);
                File1.setSize("20");
                FontAwesomeIconView user = new FontAwesomeIconView();
                user.setGlyphName("USER");
                user.setFill(Color.ORANGERED);
                user.setCursor(Cursor.HAND);
                user.setSize("20");
                FontAwesomeIconView comment = new FontAwesomeIconView();
                comment.setGlyphName("COMMENT");
                comment.setFill(Color.DARKBLUE);
                comment.setCursor(Cursor.HAND);
                comment.setSize("20");
                FontAwesomeIconView whatsapp = new FontAwesomeIconView();
                whatsapp.setGlyphName("WHATSAPP");
                whatsapp.setFill(Color.valueOf("#16A34A"));
                whatsapp.setCursor(Cursor.HAND);
                whatsapp.setSize("20");
                FontAwesomeIconView mony = new FontAwesomeIconView();
                mony.setGlyphName("ARROW_UP");
                mony.setFill(Color.DARKMAGENTA);
                mony.setSize("20");
                mony.setCursor(Cursor.HAND);
                FontAwesomeIconView eye = new FontAwesomeIconView();
                eye.setGlyphName("EYE");
                eye.setFill(Color.DARKGOLDENROD);
                eye.setCursor(Cursor.HAND);
                eye.setSize("20");
                // Tooltip.install attaches hover text to nodes that are not Controls, such as
                // these icon views.
                Tooltip.install(update, label_update);
                Tooltip.install(delete, label_Delete);
                Tooltip.install(File1, label_impression);
                Tooltip.install(comment,label_commentaires);
                Tooltip.install(whatsapp, label_whatsapp);
                Tooltip.install(eye,label_historique);
                Tooltip.install(mony, label_Versement);
                Tooltip.install(File, label_Etat);
                Tooltip.install(user, label_DetailsClient); 
                
                // First row: print, edit, delete and, depending on the offer, the state change.
                ele.getChildren().add(File1);
                ele.getChildren().add(update);
                ele.getChildren().add(delete);
                
                //Les version free et Lite ne peuvent pas changer l'état des prestations
                 
                 if(!(FXMLLoginController.user.getOffre().getDesignation().equals("LITE")||FXMLLoginController.user.getOffre().getDesignation().equals("FREE")))
                   {  ele.getChildren().add(File);}

                // Second row: client details, conversion, history, WhatsApp and comments.
                ele2.getChildren().add(user);

                ele2.getChildren().add(mony);
                ele2.getChildren().add(eye);
                ele2.getChildren().add(whatsapp);
                ele2.getChildren().add(comment);
                ele.setSpacing(10);
                ele2.setSpacing(10);
                ele3.getChildren().addAll(ele,ele2);
                ele3.setSpacing(10);
                ele3.setAlignment(Pos.CENTER);

                // getIndex is read at click time, so the handler acts on the row the reused cell
                // shows now.
                delete.setOnMouseClicked((MouseEvent e) -> {
                    ServiceModele element = getTableView().getItems().get(getIndex());
                   Alert alert = new Alert(Alert.AlertType.CONFIRMATION);

       if(FXMLLoginController.user.getLangage().equals("fr"))
         {
           alert.setTitle("Avertissement");
           alert.setHeaderText("Suppression :   ");
           alert.setContentText("Voulez-vous vraiment supprimer la prospection ?");
         }
      if(FXMLLoginController.user.getLangage().equals("arb"))
          {
            alert.setTitle("تحذير");
            alert.setHeaderText("حذف :   ");
            alert.setContentText("هل أنت متأكد أنك تريد حذف الخدمة؟");
           }
         alert.showAndWait();

        // Only a result button whose text is OK goes on to the deletion.
        if (alert.getResult().getText().equals("OK")){
                        try {
                           // The text returned by the delete request becomes the content of the
                           // information message.
                           String result=NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteProspection(element.getId()));
                          
                              Alert Message = new Alert(Alert.AlertType.INFORMATION);
                           if(FXMLLoginController.user.getLangage().equals("fr"))
                             {
                               Message.setTitle("Information");
                               Message.setHeaderText("Suppression :   ");
                             }
                          if(FXMLLoginController.user.getLangage().equals("arb"))
                              {
                               Message.setTitle("معلومة");
                               Message.setHeaderText("حذف :   ");
                               }
                    
                              Message.setContentText(result);
                              
                              Message.showAndWait();
                              // Once the message is closed, the pager index plus one goes into
                              // page and that page is reloaded, so index 1 reloads page 2. The
                              // reload uses the stored filter fields, not the search term.
                              page=pagination.getCurrentPageIndex()+1;
                              CreatePageActuel();

                            } catch (Exception ex) {System.out.println("err supp "+ex);}
                     }
                });

                // Print icon: ImprimerParType asks for the document type and prints it for this
                // row.
                File1.setOnMouseClicked((MouseEvent event) -> {
                   ServiceModele element = getTableView().getItems().get(getIndex());
                    
                    try {
                            ImprimerParType(element);
                       
                    } catch (Exception ex) {ex.printStackTrace();}
                });

                // Edit icon: opens the prospection form in update mode for this row.
                update.setOnMouseClicked((MouseEvent event) -> {
                    ServiceModele element = getTableView().getItems().get(getIndex());
                    try {
                        ModifierService(element);
                    } catch (Exception ex) {ex.printStackTrace();}
                });
                // State icon: opens the state change window for this row.
                File.setOnMouseClicked((MouseEvent event) -> {
                    ServiceModele element = getTableView().getItems().get(getIndex());
                    try {
                        ChangerEtat(element);
                    } catch (Exception ex) {ex.printStackTrace();}
                });
                // Opens this row's client in the client edit form.
                user.setOnMouseClicked((MouseEvent event) -> {
                    ServiceModele element = getTableView().getItems().get(getIndex());
                    try {
                        DetailsClient(element.getClient());
                    } catch (Exception ex) {ex.printStackTrace();}
                });
                // Comment icon: shows the comments of this prospection.
                comment.setOnMouseClicked((MouseEvent event) -> {
                    ServiceModele element = getTableView().getItems().get(getIndex());
                    try {
                        AfficherCommentairesParPrestation(element);
                    } catch (Exception ex) {ex.printStackTrace();}
                });

                // Opens the WhatsApp discussion for this row's client.
                whatsapp.setOnMouseClicked((MouseEvent event) -> {
                    ServiceModele element = getTableView().getItems().get(getIndex());
                    try {
                        OpenWhatsappDiscussion(element);
                    } catch (Exception ex) {ex.printStackTrace();}
                });
               
                // Convert icon. After an OK confirmation the server converts the prospection, its
                // reply is shown, and the current page is reloaded the same way as after a
                // deletion.
                mony.setOnMouseClicked((MouseEvent event) -> {
                    ServiceModele element = getTableView().getItems().get(getIndex());
                    Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                    
      if(FXMLLoginController.user.getLangage().equals("fr"))
        {
          alert.setTitle("Information");
          alert.setHeaderText("Transformer  :   ");
          alert.setContentText("Êtes-vous sûr de vouloir convertir cela en service ? ?");
        }
      if(FXMLLoginController.user.getLangage().equals("arb"))
        {
         alert.setTitle("معلومة");
         alert.setHeaderText(" تحويل:   ");
         alert.setContentText("هل أنت متأكد أنك تريد تحويلها الى خدمة؟");
         
        }
        alert.showAndWait();

          if(alert.getResult().getText().equals("OK")){
              try {
                   // The conversion goes through the same httpPostDelete call as deletion, with
                   // the conversion route instead.
                   String result=NetworkApi.httpPostDelete(ExternalRoute.getRouteConvertirProspection(element.getId()));
                
                   Alert Message = new Alert(Alert.AlertType.INFORMATION);
                    
        if(FXMLLoginController.user.getLangage().equals("fr"))
         {
           Message.setTitle("Information");
           Message.setHeaderText("Transformer  :   ");
         }
        
        if(FXMLLoginController.user.getLangage().equals("arb"))
          {
            Message.setTitle("معلومة");
            Message.setHeaderText("تحويل :   ");
            }
        Message.setContentText(result);
              
        Message.showAndWait();
        page=pagination.getCurrentPageIndex()+1;
        CreatePageActuel();
              
              } catch (Exception ex) {System.out.println("err conv prospection ==> prestation "+ex);}
          }
            });

                // Errors from the history window are printed to standard output rather than shown
                // to the user.
                eye.setOnMouseClicked((MouseEvent event) -> {
                    ServiceModele element = getTableView().getItems().get(getIndex());
                  try {  HistoriqueService(element); } catch (Exception e) {System.out.println("err historique  :"+e);}
                });
            }  
   
      @Override
    public void updateItem(Void item, boolean empty) {
         // The cell type is Void, so the row always comes from getIndex and never from item. Only
         // non-empty rows get the icons; filler rows below the data show nothing.
         super.updateItem(item, empty);
            if (empty) { 
                 setGraphic(null);
            } 
            else { 
                 setGraphic(ele3);
            }
        }
};
return cell;
        }
    };
colBtn.setCellFactory(cellFactory);
// Adding the column after the FXML columns makes it the last one.
tabCommandesClient1.getColumns().add(colBtn);
}

 // Ouvrir discussion whatsapp 
    private void OpenWhatsappDiscussion(ServiceModele prospection) throws Exception
    {
        // A missing prospection, client or phone, or a phone made only of spaces, stops here with
        // a warning. The discussion window opens only when there is a number.
        if(prospection == null || prospection.getClient() == null || prospection.getClient().getPhone() == null 
           || prospection.getClient().getPhone().trim().isEmpty())
        {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle("Discussion WhatsApp");
            alert.setHeaderText("Numero client absent");
            alert.setContentText("Ajoutez un numero au client pour consulter sa discussion WhatsApp.");
            alert.showAndWait();
            return;
        }

        WindowsComponent windowsTMP=new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Prospection/WhatsappDiscussion.fxml"));
        Parent root = fxmlLoader.load();
        WhatsappDiscussionController controller=fxmlLoader.getController();
        // The window receives the whole prospection, not just the phone number.
        controller.initWindow(prospection);
        windowsTMP.OpenWithParametrs(root,"Discussion WhatsApp",false);
    }

    
     // imprimer par type Préstation (facture, bon, code barre ou liste commentaire)
     
      @FXML
      private void ImprimerParType(ServiceModele prestation ) throws Exception
      {
        // Opens the type chooser and reads its choice once OpenWithParametrs returns, so the
        // choice has to be recorded by then.
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Impression/TypeImpressionPrestation.fxml"));
        Parent root = fxmlLoader.load();
        TypeImpressionPrestationController  controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root,"Impression",false);
        
        System.out.print("controller.getSelectedType() = "+controller.getSelectedType());
        
        // 1 prints the invoice, 2 prints the bon, 3 opens the barcode window and 4 prints the
        // comment list. Any other value prints nothing.
        if(controller.getSelectedType()==1)
                   {
                     imprimerFacteurPrestations(prestation);
                   }
        if(controller.getSelectedType()==2)
                   {
                    imprimerBonPrestations(prestation);
                   }
         if(controller.getSelectedType()==3)
                   {
                     Imprimer(prestation);
                   }
         if(controller.getSelectedType()==4)
                   {
                     imprimerListeCommentaire(prestation);
                   }
    
    }
   
   //get tous commentaires rapport a une préstation
      
      private void GetCommantaires(ServiceModele service)throws Exception
    {
        // Fetches the full prospection by id; the relative path is passed to NetworkApi as it
        // stands.
        JSONObject objectTMP = NetworkApi.httpGet("/api/v1/prospections/"+service.getId());
                   
         JSONObject receivedData= objectTMP.getJSONObject("data");
         
        // When the reply has no commentaires key, the comments already held are kept. Otherwise
        // they are cleared and replaced.
        if(receivedData.has("commentaires"))
         {
           service.getComentaires().clear();
           JSONArray ListeCommentaire = receivedData.getJSONArray("commentaires");
           ObservableList<Commentaire> comentaires = FXCollections.observableArrayList();
           for (int i = 0; i < ListeCommentaire.length(); i++) 
             {
                Commentaire c=Commentaire.fromJson(ListeCommentaire.getJSONObject(i));
                // Each comment is tagged with the id of the prospection it belongs to.
                c.setIdPrestation(service.getId());
                comentaires.add(c);
             }
         service.setComentaires(comentaires);
        }
    }
   
      //imprimer liste commentaire par préstation
    
    @FXML
    public void imprimerListeCommentaire(ServiceModele prestation) throws SQLException, JRException, IOException, Exception
    {
        // Comments are refetched first, so the report shows what the server holds rather than what
        // the row held.
        GetCommantaires(prestation);  
        // The comment beans go in as the CollectionBeanParam parameter. The report itself is
        // filled from an empty data source, so that parameter is the only way the rows reach it.
        JRBeanCollectionDataSource  itemCommantaires = new JRBeanCollectionDataSource(prestation.getComentaires()); 
        System.out.println("size comm :"+prestation.getComentaires().size());
        HashMap<String, Object> para = new HashMap<>();
        para.put("CollectionBeanParam", itemCommantaires);
        para.put("Date",LocalDate.now().toString());
        para.put("Modele","Liste commantaires");
        // Here Entreprise is the logged-in user's name, whereas the bon and the invoice end up
        // with the store name.
        para.put("Entreprise",FXMLLoginController.user.getName());
        para.put("imagelogo", FXMLLoginController.user.getLogo());
         ///// Client //////
        para.put("Concerner", prestation.getClient().getNom());
        para.put("email_Concerner" , prestation.getClient().getEmail().toString()!="null"? prestation.getClient().getEmail() : "/");
        para.put("RC_Concerner", prestation.getClient().getRc().toString()!="null"? prestation.getClient().getRc() : "/");
        para.put("NIF_Concerner", prestation.getClient().getNif().toString()!="null"? prestation.getClient().getNif() : "/");
        para.put("NIS_Concerner", prestation.getClient().getNis().toString()!="null"? prestation.getClient().getNis() : "/");
        // An absent address, phone or tax article prints as /.
        para.put("Adresse_Concerner", prestation.getClient().getAdresse() != null ? prestation.getClient().getAdresse() : "/");
        para.put("Tel_Concerner", prestation.getClient().getPhone() !=null ? prestation.getClient().getPhone() : "/");
        para.put("articles_impositionClient", prestation.getClient().getArticleImposition() != null? prestation.getClient().getArticleImposition() : "/"); 
        
        // The template path is relative to the working directory, and the template is compiled
        // again on every print.
        JasperDesign jasdi =JRXmlLoader.load("Fichier/ImpressionCommentaires.jrxml");
        
        JasperReport js =JasperCompileManager.compileReport(jasdi);
        
        // JREmptyDataSource supplies a single empty record, so all content comes from the
        // parameters.
        JasperPrint jp =JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        
        JasperViewer jViewer = new JasperViewer(jp,false);
        // Passing false keeps the application running when the viewer is closed.
        JasperViewer.viewReport(jp,false);
    }
   
    // Ouvrir la fenetre d'impression du code barre
    
    @FXML
    private void  Imprimer(ServiceModele service) throws Exception{
    // Opens the barcode print window for this row, passing prospection as the item kind.
    WindowsComponent windowsTMP = new WindowsComponent();
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/TypeCodeBarreImprimer.fxml"));
    Parent root = fxmlLoader.load();
    TypeCodeBarreImprimerController controller = fxmlLoader.getController();
    controller.initWindow(service,windowsTMP,"prospection");
    windowsTMP.OpenWithParametrs(root,"Update Achat",false);
    }
      
    //Afficher bon de préstation
    
     @FXML
    public void imprimerBonPrestations(ServiceModele prestation) throws SQLException, JRException, IOException, Exception
    {
        // A null prestation shows an error and prints nothing.
        if(prestation==null)
        {
            Alert alert = new Alert(Alert.AlertType.ERROR);
       alert.setTitle("Erreur");
        alert.setHeaderText("Erreur :   ");
        alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
        alert.showAndWait();
        
            return;
        }
        
        // The shared row buffer is emptied before it is rebuilt from fresh data.
        ObservableListExemplairesPannier.clear();
        
        // The lines, barcode and client products come from the detail endpoint, not from the table
        // row.
        JSONObject   objectTMP = NetworkApi.httpGet("/api/v1/prospections/"+prestation.getId());
                   
        JSONArray element=null;
                if(objectTMP.getJSONObject("data").has("exemplaires")) {
                   element=objectTMP.getJSONObject("data").getJSONArray("exemplaires");
                }
                // codeBarre is read with get and toString, so a number or a JSON null is accepted.
                // codeBarreAttribut is read with getString, which throws when the value is not a
                // string and stops the print.
                String codeBarre= objectTMP.getJSONObject("data").get("codeBarre").toString();
                String attcodebarre= objectTMP.getJSONObject("data").getString("codeBarreAttribut");
                
                if(element!=null)
                {
                // Product lines take their article and depot from the nested objects and their
                // quantity and price from the entry. Their total HT is then derived from those two
                // by setTotalHT.
                for (int i = 0; i < element.length(); i++) 
                 {        
               ExemplaireModel exemplaire  = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                     exemplaire.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
                     exemplaire.setPrixVente(element.getJSONObject(i).get("prix").toString());
                      exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(),exemplaire.getPrixVente());
                      exemplaire.setTotalfact(exemplaire.getTotalHT()+"");
                      ObservableListExemplairesPannier.add(exemplaire);
                 }
                }
                
              // Service lines become ExemplaireModel rows so that products and services share one
              // report list. With type_details, the nested type is used and the entry's quantite
              // and prix replace its values. Without it, the entry itself is the type and the
              // quantity is fixed at 1.
              if(objectTMP.getJSONObject("data").has("typesServices")) {
                    JSONArray types=objectTMP.getJSONObject("data").getJSONArray("typesServices");
                    for (int i = 0; i < types.length(); i++) {
                        TypeServiceModele s=null;
                        if(types.getJSONObject(i).has("type_details")){
                         System.out.println("has details");
                        s=TypeServiceModele.fromJson(types.getJSONObject(i).getJSONObject("type_details"));
                        if(types.getJSONObject(i).has("quantite"))
                                   {s.setQuantite(types.getJSONObject(i).get("quantite").toString());
                                    System.out.println("quantite "+s.getQuantite());
                                   }
                        if(types.getJSONObject(i).has("prix")){ 
                                    if(types.getJSONObject(i).get("prix").toString()!="null")
                                    s.setMontant(types.getJSONObject(i).get("prix").toString());
                                    else s.setMontant("0");
                                }
                        } else {s=TypeServiceModele.fromJson(types.getJSONObject(i));s.setQuantite("1");}
                         ExemplaireModel exemplaireTMP=new ExemplaireModel();
                         exemplaireTMP.setDesignation(s.getDesignation());
                         exemplaireTMP.setDepotForAchat(null);
                         exemplaireTMP.setId(s.getId());
                         exemplaireTMP.setReference(s.getReference());
                         exemplaireTMP.setPrixVente(s.getMontant());
                         // parseDouble throws on a null or non-numeric amount, which stops the
                         // whole print. The total set here is replaced a few lines below by the
                         // one derived from quantity and price.
                         exemplaireTMP.setTotalHT(Double.parseDouble(s.getMontant()));
                         exemplaireTMP.setDateExpiration(null);
                         exemplaireTMP.setQuantiteAvendre(s.getQuantite());
                         exemplaireTMP.setQuantiteVendu(s.getQuantite());
                         exemplaireTMP.setQuantiteActuel(s.getQuantite());
                         // Marks the row as a service sold by the piece.
                         exemplaireTMP.setIsService(true);
                         exemplaireTMP.setTypeVente("piece");
                         exemplaireTMP.setIsPromotion("Oui");
                    
                         exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteVendu(),exemplaireTMP.getPrixVente());
                         exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT()+"");
                         ObservableListExemplairesPannier.add(exemplaireTMP);
                    }
                  }  
        // Client products are replaced only when the reply contains produitClient; otherwise the
        // prestation keeps the list it had.
        if(objectTMP.getJSONObject("data").has("produitClient")) {
            JSONArray ListeProduitClient=objectTMP.getJSONObject("data").getJSONArray("produitClient");
            ObservableList<ProduitClient> produitclient=FXCollections.observableArrayList();
            for(int i=0;i<ListeProduitClient.length();i++){
                produitclient.add(ProduitClient.fromJson(ListeProduitClient.getJSONObject(i)));
            }
             prestation.setProduitClient(produitclient);    
         }    
        System.out.println("size produit client "+prestation.getProduitClient().size());   
        prestation.setListeExemplaires(ObservableListExemplairesPannier);
        System.out.println("size service liste"+prestation.getListeExemplaires().size());
        // Two bean sources, the lines and the client products, each passed to the report as a
        // parameter.
        JRBeanCollectionDataSource  itemLivreurs   = new JRBeanCollectionDataSource(prestation.getListeExemplaires());
        JRBeanCollectionDataSource  produitsclient   = new JRBeanCollectionDataSource(prestation.getProduitClient());
        HashMap<String, Object> para = new HashMap<>();
        para.put("CollectionBeanParam", itemLivreurs);
         para.put("ProduitsClient", produitsclient);
        para.put("Date",prestation.getCreatedAt());
        para.put("NumDocument",(prestation.getNum()+""));
        para.put("Modele","Bon de prestation");
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre",codeBarre);
        para.put("attcodebarre", "Réf :"+attcodebarre);
        // Total in words followed by the word form of the currency.
        para.put("tht", prestation.getTotal_lettre()+FXMLLoginController.user.getDevise().getEn_lettre());
       
        // Store details are fetched on every print and fill the company header, while RC, NIF and
        // NIS come from the logged-in user.
        Magasin magasin=GetInfoMagasin();
        para.put("Entreprise",magasin.getNomMagasin());
        para.put("Tel",magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        // Tel2 receives the same store phone as Tel.
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site",magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse",magasin.getAdresse()!="null"?magasin.getAdresse():"/");
        ///// Client //////
        para.put("Concerner", prestation.getClient().getNom());
        para.put("email_Concerner" , prestation.getClient().getEmail().toString()!="null"? prestation.getClient().getEmail() : "/");
        para.put("RC_Concerner", prestation.getClient().getRc().toString()!="null"? prestation.getClient().getRc() : "/");
        para.put("NIF_Concerner", prestation.getClient().getNif().toString()!="null"? prestation.getClient().getNif() : "/");
        para.put("NIS_Concerner", prestation.getClient().getNis().toString()!="null"? prestation.getClient().getNis() : "/");
        para.put("Adresse_Concerner", prestation.getClient().getAdresse() != null ? prestation.getClient().getAdresse() : "/");
        para.put("Tel_Concerner", prestation.getClient().getPhone() !=null ? prestation.getClient().getPhone() : "/");
        
        // Amounts get the currency's French designation appended.
        para.put("TotalTTC", prestation.getTotalTTC()+ " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TotalHT" , prestation.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TVA" , prestation.getTva());
        // A null stamp prints as 0, and a null discount as 0 followed by the currency.
        para.put("timber",prestation.getTimbre()!=null?prestation.getTimbre():"0");
        para.put("remise" ,(prestation.getMontantRemise()!=null?prestation.getMontantRemise():"0")+" " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("somme_taxe" , prestation.getTaxes()+" " + FXMLLoginController.user.getDevise().getDesignation_fr()); 
        // The bon template, loaded and compiled on each print like the other reports.
        JasperDesign jasdi =JRXmlLoader.load("Fichier/BonCommandePrestations.jrxml");
        JasperReport js =JasperCompileManager.compileReport(jasdi);
        JasperPrint jp =JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        JasperViewer jViewer = new JasperViewer(jp,false);
        JasperViewer.viewReport(jp,false);
       
    }
    
    //Afficher Facture préstation
    
    @FXML
    public void imprimerFacteurPrestations(ServiceModele prestation) throws SQLException, JRException, IOException, Exception
    {
        // A null prestation shows an error and prints nothing.
        if(prestation==null)
        {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
            return;
        }
        System.out.println("CmdClient.getMontantRemise() = "+prestation.getMontantRemise());
        // The shared buffer is emptied before the invoice lines are rebuilt.
        ObservableListExemplairesPannier.clear();
        // Same detail fetch as the bon: lines, barcode and reference come from the server.
        JSONObject objectTMP = NetworkApi.httpGet("/api/v1/prospections/"+prestation.getId());
                   
        JSONArray element=null;
                if(objectTMP.getJSONObject("data").has("exemplaires")) { 
                element=objectTMP.getJSONObject("data").getJSONArray("exemplaires");
                }
                String codeBarre= objectTMP.getJSONObject("data").get("codeBarre").toString();
                String attcodebarre= objectTMP.getJSONObject("data").getString("codeBarreAttribut");
                // Product lines are built the same way as for the bon: quantity and price from the
                // entry, total HT derived from them.
                if(element!=null)
                {
                    for (int i = 0; i < element.length(); i++) 
                {
                    ExemplaireModel exemplaire  = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                    exemplaire.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
                    exemplaire.setPrixVente(element.getJSONObject(i).get("prix").toString());
                    exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(),exemplaire.getPrixVente());
                    exemplaire.setTotalfact(exemplaire.getTotalHT()+"");
                    ObservableListExemplairesPannier.add(exemplaire);
                    
                 }
                  
                }
               System.out.println("dddddddddddddddddddd");
                
                // Service entries are converted the same way as for the bon, with a quantity of 1
                // when type_details is absent.
                if(objectTMP.getJSONObject("data").has("typesServices")) {
                    JSONArray types=objectTMP.getJSONObject("data").getJSONArray("typesServices");
                    for (int i = 0; i < types.length(); i++) {
                        TypeServiceModele s=null;
                        if(types.getJSONObject(i).has("type_details")){
                         System.out.println("has details");
                        s=TypeServiceModele.fromJson(types.getJSONObject(i).getJSONObject("type_details"));
                        if(types.getJSONObject(i).has("quantite"))
                                   {s.setQuantite(types.getJSONObject(i).get("quantite").toString());
                                    System.out.println("quantite "+s.getQuantite());
                                   }
                        if(types.getJSONObject(i).has("prix")){ 
                                    if(types.getJSONObject(i).get("prix").toString()!="null")
                                    s.setMontant(types.getJSONObject(i).get("prix").toString());
                                    else s.setMontant("0");
                                }
                        } else {s=TypeServiceModele.fromJson(types.getJSONObject(i));s.setQuantite("1");}
                         ExemplaireModel exemplaireTMP=new ExemplaireModel();
                         exemplaireTMP.setDesignation(s.getDesignation());
                         exemplaireTMP.setDepotForAchat(null);
                         exemplaireTMP.setId(s.getId());
                         exemplaireTMP.setReference(s.getReference());
                         exemplaireTMP.setPrixVente(s.getMontant());
                         exemplaireTMP.setTotalHT(Double.parseDouble(s.getMontant()));
                         exemplaireTMP.setDateExpiration(null);
                         exemplaireTMP.setQuantiteAvendre(s.getQuantite());
                         exemplaireTMP.setQuantiteVendu(s.getQuantite());
                         exemplaireTMP.setQuantiteActuel(s.getQuantite());
                         exemplaireTMP.setIsService(true);
                         exemplaireTMP.setTypeVente("piece");
                         exemplaireTMP.setIsPromotion("Oui");
                    
                         exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteVendu(),exemplaireTMP.getPrixVente());
                         exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT()+"");
                         ObservableListExemplairesPannier.add(exemplaireTMP);
                    }
                  }  
                 
                // The rebuilt list becomes the invoice's line list and the report's bean source.
                prestation.setListeExemplaires(ObservableListExemplairesPannier);

        JRBeanCollectionDataSource  itemLivreurs   = new JRBeanCollectionDataSource(prestation.getListeExemplaires());
       
        HashMap<String, Object> para = new HashMap<>();
       
        para.put("CollectionBeanParam", itemLivreurs);
       
        para.put("Date",prestation.getCreatedAt());
        para.put("NumDocument",(prestation.getNum()+""));
        para.put("Modele","Facture de vente");
        // This value is overwritten a few lines below by the store name, since a later put with
        // the same key replaces it.
        para.put("Entreprise",FXMLLoginController.user.getName());
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre",codeBarre);
        para.put("attcodebarre", "Réf :"+attcodebarre);
        para.put("tht", prestation.getTotal_lettre()+FXMLLoginController.user.getDevise().getEn_lettre());
        
      
        Magasin magasin=GetInfoMagasin();
        para.put("Entreprise",magasin.getNomMagasin());
        para.put("Tel",magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site",magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse",magasin.getAdresse()!="null"?magasin.getAdresse():"/");
        ///// Client //////
        para.put("Concerner", prestation.getClient().getNom());
        para.put("email_Concerner" , prestation.getClient().getEmail().toString()!="null"? prestation.getClient().getEmail() : "/");
        para.put("RC_Concerner", prestation.getClient().getRc().toString()!="null"? prestation.getClient().getRc() : "/");
        para.put("NIF_Concerner", prestation.getClient().getNif().toString()!="null"? prestation.getClient().getNif() : "/");
        para.put("NIS_Concerner", prestation.getClient().getNis().toString()!="null"? prestation.getClient().getNis() : "/");
        para.put("Adresse_Concerner", prestation.getClient().getAdresse() != null ? prestation.getClient().getAdresse() : "/");
        para.put("Tel_Concerner", prestation.getClient().getPhone() !=null ? prestation.getClient().getPhone() : "/");
      
        para.put("TotalTTC", prestation.getTotalTTC()+ " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TotalHT" , prestation.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("somme_taxe" , prestation.getTaxes()+" " + FXMLLoginController.user.getDevise().getDesignation_fr()); 
        // The stamp amount and the payment fields below appear only on the invoice, not on the
        // bon.
        para.put("somme_timber" , prestation.getMontantTimber()+" " + FXMLLoginController.user.getDevise().getDesignation_fr()); 
        para.put("TVA" , prestation.getTva());
        para.put("timber",prestation.getTimbre()!=null?prestation.getTimbre():"0");
        para.put("remise" ,(prestation.getMontantRemise()!=null?prestation.getMontantRemise():"0")+" " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("restant" ,prestation.getRestant()+ " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        // The amount already paid is TTC minus the remaining balance, so 10000 TTC with 2500
        // remaining gives 7500.0. If either value fails to parse as a number, the print stops.
        double versementTotal=Double.parseDouble(prestation.getTotalTTC())-Double.parseDouble(prestation.getRestant());
         para.put("vers_total" ,versementTotal+" " + FXMLLoginController.user.getDevise().getDesignation_fr());
         // The client's total credit is printed with the currency.
         para.put("credit_client" ,prestation.getClient().getCreditTotal()+" " + FXMLLoginController.user.getDevise().getDesignation_fr());
        
         // Tax article of the client and of the company, each / when absent.
         para.put("articles_impositionClient", prestation.getClient().getArticleImposition() != null ? prestation.getClient().getArticleImposition() : "/");//articles imposition
         para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");//articles imposition
        
        // Invoice template, compiled and shown in a viewer as for the other documents.
        JasperDesign jasdi =JRXmlLoader.load("Fichier/ImpressionFacturePrestations.jrxml");
        JasperReport js =JasperCompileManager.compileReport(jasdi);
       JasperPrint jp =JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        JasperViewer jViewer = new JasperViewer(jp,false);
        JasperViewer.viewReport(jp,false);
    }
    
    // get info Magasin
    
     private Magasin GetInfoMagasin() throws Exception
    {
      // Fetches the store profile and parses its data object; a reply without data throws.
      JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
            
      JSONObject data=objectTMP.getJSONObject("data");
             
      return Magasin.fromJson(data);
    }
    
     // Open Detaills Client in update form
     
     @FXML
    public void DetailsClient(ModeleClient clientTMP) throws Exception{
        
        // Opens the client in edit mode. If the flag was raised while the window was open, the
        // current page is reloaded and the flag is reset.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Clients/DetailsClient.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP=new WindowsComponent();
        DetailsClientsController controller=fxmlLoader.getController();
        controller.initForUpdate(clientTMP,windowsTMP);
        windowsTMP.OpenWithParametrs(root,"Modifier commande client",false);
        if (refreshProspection!=0)
        {
           // Pager index plus one becomes the page to reload.
           page = pagination.getCurrentPageIndex() + 1;
           CreatePageActuel();
           refreshProspection=0;
        }
    }
    
    // Open Historique Service
    
     @FXML
    private void HistoriqueService(ServiceModele service) throws IOException, Exception
    {
        // No reload follows this window, whatever happens in it.
        WindowsComponent windowsTMP=new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/HistoriqueService.fxml"));
        Parent root = fxmlLoader.load();
        HistoriqueServiceController controller=fxmlLoader.getController();
        controller.initWindow(windowsTMP, service,"prospection");
        windowsTMP.OpenWithParametrs(root,"Historique service",false);
    }
    
    // Modifier état Service
    
    @FXML
    private void ChangerEtat(ServiceModele service) throws IOException, Exception
    {
        WindowsComponent windowsTMP=new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/ChangerEtatPrestation.fxml"));
        Parent root = fxmlLoader.load();
        ChangerEtatPrestationController controller=fxmlLoader.getController();
        // The string argument passes prospection as the item kind.
        controller.initWindow(windowsTMP, service,"prospection");
        windowsTMP.OpenWithParametrs(root,"Changer etat",false);
         // A raised flag reloads the current page with the stored filters and then clears the
         // flag.
         if(refreshProspection!=0)
        {
            page = pagination.getCurrentPageIndex() + 1;
            CreatePageActuel();refreshProspection=0;
        }
    }
    
    //Afficher Liste des commentaires rapport a une préstation 
    
    @FXML
    private void AfficherCommentairesParPrestation(ServiceModele service) throws  IOException, Exception
    {
        WindowsComponent windowsTMP=new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Prospection/Commentaire.fxml"));
        Parent root = fxmlLoader.load();
        CommentaireController controller=fxmlLoader.getController();
        // The window is filled with this row's comments before it is opened.
        controller.AfficherCommentairePrestation(service, true, windowsTMP);
        windowsTMP.OpenWithParametrs(root,"Affihcer liste des commentaires",true);   
       
        // Adding or removing comments can change the comment count column, so a raised flag
        // reloads the current page.
        if(refreshProspection!=0)
         {
            page = pagination.getCurrentPageIndex() + 1;
            CreatePageActuel();
            refreshProspection=0;
         }
    }
   
    // methode to update service Préstation
    
     @FXML
    private void ModifierService(ServiceModele service) throws IOException, Exception
    {
        WindowsComponent windowsTMP=new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Prospection/DetailsProspection.fxml"));
        Parent root = fxmlLoader.load();
        DetailsProspectionController controller=fxmlLoader.getController();
        // Same form as Ajouter, opened in update mode for this row. Unlike Ajouter, it keeps the
        // active factory and reloads only when the flag was raised.
        controller.initForUpdate(service,windowsTMP);
        windowsTMP.OpenWithParametrs(root,"Ajouter service",true);
        if(refreshProspection!=0)
        {
           page = pagination.getCurrentPageIndex() + 1;
           CreatePageActuel();
           refreshProspection = 0;
        }
    }
    
   
   
}
