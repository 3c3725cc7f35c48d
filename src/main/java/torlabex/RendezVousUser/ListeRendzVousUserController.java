/*
 * JavaFX controller that lists a user's appointments in a paged table, filtered by a search term,
 * by a date range or not at all, and can export the visible rows to an Excel workbook. Each
 * listing mode follows the same two steps: a synchronous request reads the "meta" block to size
 * the Pagination, then a page factory fetches each page's "data" array on a daemon background Task
 * and puts the result into the shared table. The static total and per_page counters, the table and
 * the overlay panes are shared by all three modes, so whichever mode ran last owns the pagination.
 * Row buttons, the search field and the date pickers all trigger a reload through these methods.
 */
package torlabex.RendezVousUser;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.RendezvousModele;
import torlabex.OptionProduit.AccueilController;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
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
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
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

public class ListeRendzVousUserController implements Initializable {

    @FXML
    private TextField Text_Recherche;
    @FXML
    private TableView<RendezvousModele> tabRendzVous;
    @FXML
    private TableColumn<RendezvousModele, String> col_desg;
    @FXML
    private TableColumn<RendezvousModele, String> col_details;
    @FXML
    private TableColumn<RendezvousModele, String> col_date;
    @FXML
    private TableColumn<RendezvousModele, String> col_traite;
    @FXML
    private TableColumn<RendezvousModele, String> col_user;
    /**
     * Cleared at the start of every listing method but filled by none of them; the table gets its
     * rows from each Task's own list.
     */
    private ObservableList<RendezvousModele> RecevedDataHttp = FXCollections.observableArrayList();
    @FXML
    private Pagination pagination;
    /**
     * Static, so these meta values are shared by every instance and overwritten by whichever
     * listing request ran last.
     */
    protected static int total = 0;
    protected static int per_page = 0;  
    /**
     * Dark overlay shown together with StackPaneProgress while a page is loading, and hidden again
     * when the page succeeds or fails.
     */
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;
     
    @FXML
    private JFXDatePicker date_debut;
    @FXML
    private JFXDatePicker date_fin;
      /**
       * Passed as the owner window of the save dialog in save().
       */
      private  Stage save;
    @FXML
    private JFXButton exporter;
    @FXML
    private JFXButton btn_add;
  

    @Override
    public void initialize(URL url, ResourceBundle rb) {
            // Only "fr" and "arb" relabel the view; any other language keeps the texts from the
            // FXML file.
            if(FXMLLoginController.user.getLangage().equals("fr"))VersionFR();
            if(FXMLLoginController.user.getLangage().equals("arb")) VersionArb();
        // Cell value factories must be set before rows arrive, otherwise the columns would render
        // empty.
        setCellTable();
        // All three calls share one try, so if the first listing request throws, the search and
        // date listeners are never installed; addButtonToTable still runs because it sits outside
        // the try.
        try {
              GetListeRendezVous(); 
              SearchMethode();
              VerfierChampsDate();
        } catch (Exception ex) {
            Logger.getLogger(torlabex.RendezVousProche.ListeRendzVousProcheController.class.getName()).log(Level.SEVERE, null, ex);
        }
        addButtonToTable();
        
    }
    private void setCellTable() {
        // Turns the boolean from isNotifier into a label: true gives "Notifier" and false gives
        // "Non notifier".
        col_traite.setCellValueFactory((TableColumn.CellDataFeatures<RendezvousModele, String> cellData) -> {
                boolean traite = cellData.getValue().isNotifier();
                String designation = (traite) ? "Notifier" : "Non notifier";
                return new SimpleStringProperty(designation);
        });
        
        // PropertyValueFactory finds the value by reflection from the property name, either a
        // titreProperty() method or a getTitre() getter on RendezvousModele.
        col_desg.setCellValueFactory(new PropertyValueFactory("titre"));

        col_date.setCellValueFactory(new PropertyValueFactory("date"));
        col_user.setCellValueFactory((TableColumn.CellDataFeatures<RendezvousModele, String> cellData) -> {
                // A record without a creator shows an empty string instead of failing on a null
                // name.
                ModeleUserAdmin createur = cellData.getValue().getCreateur();
               String nom = (createur!= null) ? createur.getName() : "";
               return new SimpleStringProperty(nom);
         });
        col_details.setCellValueFactory(new PropertyValueFactory("detail"));
        
    }

   @FXML
    public void   VersionFR()
     {
             Text_Recherche.setPromptText("tapez pour chercher ");
             Text_Recherche.setAlignment(Pos.TOP_LEFT);
             col_desg.setText("Titre");
             col_date.setText("Date");
             col_traite.setText("Notifier/Non notifier");
              col_user.setText("Nom d'utilisateur");
             
             
            
        
     }
     
     
     @FXML
    public void  VersionArb()
    {
             
             Text_Recherche.setPromptText("اكتب للبحث ");
             // Right alignment suits the right-to-left Arabic prompt text.
             Text_Recherche.setAlignment(Pos.TOP_RIGHT);  
             date_debut.setPromptText("من");
             date_fin.setPromptText("إلى");
             col_desg.setText("عنوان");
             col_date.setText("تاريخ الموعد");
             col_details.setText("التفاصيل");
             col_traite.setText("بدون إشعار/ إشعار");
             col_user.setText("إسم المستخدم");
             exporter.setText("حفظ بصيغة ايكسل");
             btn_add.setText("أضف");
     }
    /**
     * Rebuilds the unfiltered listing. The meta request sizes the pager, and the factory installed
     * last fetches each page lazily. Example: total 23 and per_page 10 give 23 % 10 = 3, so 23 /
     * 10 + 1 = 3 pages; total 20 gives exactly 2. A per_page of 0 makes the modulo throw
     * ArithmeticException, which reaches the caller.
     */
    private void GetListeRendezVous() throws Exception {
        RecevedDataHttp.clear() ;
        
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllRendzevousUser());
        total = objectTMP.getJSONObject("meta").getInt("total");
          per_page = objectTMP.getJSONObject("meta").getInt("per_page");
          int Pagecount=1;
          if(total % per_page==0  )
              Pagecount=total / per_page ;
          else
             Pagecount=total / per_page +1;
        System.out.println("Pagecount "+Pagecount);
         pagination.setPageCount(Pagecount);
         
         // Installing a new factory makes the Pagination request a page again, which triggers
         // CreatePage for the current index.
         pagination.setPageFactory ((Integer pageIndex) -> CreatePage(pageIndex));
        
        
    }
     /**
      * The page number is read from the pagination's current index plus one, because the server
      * counts pages from 1 and the Pagination counts from 0. The method returns the table at once,
      * while the Task fills it later, so the same table node serves as the content of every page.
      */
     private Node CreatePage(int pageindex) {
          RecevedDataHttp.clear() ;
          
tabRendzVous.getItems().clear();
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
          // Read here on the FX thread and captured by the Task, so the background thread does not
          // touch the control.
          int page = pagination.getCurrentPageIndex() +1;
Task<ObservableList<RendezvousModele>> task = new Task<ObservableList<RendezvousModele>>() {
    @Override protected ObservableList<RendezvousModele> call() throws InterruptedException ,Exception {
         ObservableList<RendezvousModele> donnees = FXCollections.observableArrayList();
         try {
         // Runs off the FX thread. A failure is rethrown so that the Task ends in the failed state
         // and onFailed runs.
         JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllRendzevousUser()+"?page="+page);
         
         JSONArray element= objectTMP.getJSONArray("data");
           for(int i=0;i<element.length();i++) donnees.add(RendezvousModele.fromJson(element.getJSONObject(i)));
        } catch (Exception ex) {
            throw ex;
        }
              
  return donnees;
    }
   
  
};              

// Task handlers run on the FX application thread, so the table and the overlays may be changed
// safely here.
task.setOnSucceeded(event -> {
    
    StackPaneProgress.setVisible(false);
                 stackPaneBlack.setVisible(false);
                 tabRendzVous.setItems(task.getValue());
});

task.setOnFailed(event -> {
    StackPaneProgress.setVisible(false);
    stackPaneBlack.setVisible(false);
    task.getException().printStackTrace();
});

// A daemon thread does not keep the JVM alive if the window closes while a request is still
// pending.
Thread th = new Thread(task);
th.setDaemon(true);
th.start();


    return tabRendzVous;
}
 private void SearchMethode() {

        // Clearing the search field restores the full, unfiltered listing; a non-empty change does
        // nothing until Enter is pressed.
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null) {
                try {
                    GetListeRendezVous();
                } catch (Exception ex) {
                    Logger.getLogger(torlabex.RendezVousProche.ListeRendzVousProcheController.class.getName()).log(Level.SEVERE, null, ex);
                }

            }

        });

        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {

                    // Pressing Enter on an empty field shows a hint instead of searching; the
                    // dialog text is set only for "fr" and "arb".
                    if (Text_Recherche.getText().isEmpty()) {

                        // Creating the alert
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        //version en francais 
                        if(FXMLLoginController.user.getLangage().equals("fr")){
                        alert.setTitle("Avertissement");
                        alert.setHeaderText("Alerte :   ");
                        alert.setContentText("Si vous souaitez rechercher ,veuillez entrer chaine de caractèredans le champ de recherche!");}
                        //version Arabe
                        if(FXMLLoginController.user.getLangage().equals("arb")){
                        alert.setTitle("تنويه");
                        alert.setHeaderText("تنويه :   ");
                        alert.setContentText("إذا كنت تريد البحث ، يرجى إدخال سلسلة الأحرف في حقل البحث!");}
                        alert.showAndWait();
                    } else {
                        try {
                            // Any failure of the search request is dropped here, so the table
                            // keeps whatever it showed before.
                            GetListeRendezvousSearch(Text_Recherche.getText());
                        } catch (Exception e1) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Same flow as CreatePage, with the search term added to the page query.
     */
    private Node CreatePageSearch(int pageindex) {
        
        RecevedDataHttp.clear() ;

        tabRendzVous.getItems().clear();

        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        int page = pagination.getCurrentPageIndex() + 1;
        // The term is read when each page is built, not taken from the value passed to
        // GetListeRendezvousSearch, so editing the field changes what later pages return.
        String recherche = Text_Recherche.getText();

        Task<ObservableList<RendezvousModele>> task = new Task<ObservableList<RendezvousModele>>() {
            @Override
            protected ObservableList<RendezvousModele> call() throws InterruptedException, Exception {

                ObservableList<RendezvousModele> donnees = FXCollections.observableArrayList();

                try {

                    // URL-encoding the term as UTF-8 keeps spaces, "&" and Arabic letters from
                    // breaking the query string.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllRendzevousUser()+"?search=" + URLEncoder.encode(recherche, "UTF-8") + "&page=" + page);

                    JSONArray element = objectTMP.getJSONArray("data");

                    for (int i = 0; i < element.length(); i++) {

                        donnees.add(RendezvousModele.fromJson(element.getJSONObject(i)));

                    }

                } catch (Exception ex) {

                    throw ex;
                }

                return donnees;
            }

        };

        task.setOnSucceeded(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            tabRendzVous.setItems(task.getValue());
        });

        task.setOnFailed(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return tabRendzVous;

    }

    /**
     * The meta request uses the route built by ExternalRoute.getRouteSearch, while the page
     * factory builds its own "?search=…&page=…" URL. The page count uses the same rounded-up
     * division as GetListeRendezVous.
     */
    private void GetListeRendezvousSearch(String value) throws Exception {
        RecevedDataHttp.clear() ;
        
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllRendzevousUser(), value));

        total = objectTMP.getJSONObject("meta").getInt("total");
        per_page = objectTMP.getJSONObject("meta").getInt("per_page");

        int Pagecount = 1;

        if (total % per_page == 0) {
            Pagecount = total / per_page;

        } else {
            Pagecount = total / per_page + 1;
        }
         System.out.println("Pagecount "+Pagecount);
        pagination.setPageCount(Pagecount);

        pagination.setPageFactory((Integer pageIndex) -> CreatePageSearch(pageIndex));

    }
        /**
         * Appends an action column as the last table column; ExportDonnee relies on this when it
         * skips the final column. The header text is set only for "fr" and "arb".
         */
        private void addButtonToTable() {   
            TableColumn<RendezvousModele, Void> colBtn =null;           
                  if(FXMLLoginController.user.getLangage().equals("fr")){                
                     colBtn = new TableColumn("Plus info");
                    }
                 if(FXMLLoginController.user.getLangage().equals("arb")){
                    colBtn = new TableColumn("المزيد");
                                              
                    }
         
        Callback<TableColumn<RendezvousModele, Void>, TableCell<RendezvousModele, Void>> cellFactory = new Callback<TableColumn<RendezvousModele, Void>, TableCell<RendezvousModele, Void>>() {
            @Override
            public TableCell<RendezvousModele, Void> call(final TableColumn<RendezvousModele, Void> param) {
                // The block below runs once per cell, not per row. TableView reuses cells as rows
                // scroll, so the handlers look up the record through getIndex() at click time
                // instead of holding on to one record.
                final TableCell<RendezvousModele, Void> cell = new TableCell<RendezvousModele, Void>() {
                    JFXButton Btn_Update = new JFXButton("");
                    JFXButton Btn_Delete = new JFXButton("");
                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");

                    

                    HBox ele = new HBox();

                    {
                        
                        
                         Tooltip.install(Btn_Update, label_update);
                         Tooltip.install(Btn_Delete, label_Delete);
                        
                        FontAwesomeIconView update = new FontAwesomeIconView();                   //icon view
                        update.setGlyphName("PENCIL");                                             //set image
                        update.setFill(Color.WHITE);                                              //color
                        update.setSize("15");                                                     //size 
                        Btn_Update.setGraphic(update);                                            //ajouter l'image au button
                        Btn_Update.setStyle("-fx-background-color:blue;;-fx-boder-ridus:12;"); //style css
                        
                        FontAwesomeIconView delete = new FontAwesomeIconView();                   //icon view
                        delete.setGlyphName("TRASH");                                              //set image
                        delete.setFill(Color.WHITE);                                              //color
                        delete.setSize("15");                                                     //size
                        Btn_Delete.setGraphic(delete);                                            //ajouter l'image au button
                        Btn_Delete.setStyle("-fx-background-color:red;;-fx-boder-ridus:12;"); //style css

                        
                        FontAwesomeIconView eye = new FontAwesomeIconView();             //icon view
                        eye.setGlyphName("EYE");                                             //set image
                        eye.setFill(Color.WHITE);                                              //color
                        eye.setSize("15");                                                     //size 
                        
                        

                        // Only the edit and delete buttons go into the row box; the eye icon above
                        // is built but never placed.
                        ele.getChildren().add(Btn_Update);
                        ele.getChildren().add(Btn_Delete);
                        ele.setSpacing(5);
                       

                        Btn_Delete.setOnAction((ActionEvent event) -> {

                            try {

                                // Reads the record before the dialog opens; an empty or
                                // out-of-range row makes get throw, and the outer catch logs it.
                                RendezvousModele element = getTableView().getItems().get(getIndex());

                        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                    //version en francais     
                    if(FXMLLoginController.user.getLangage().equals("fr")){                
                        alert.setTitle("Avertissement");
                        alert.setHeaderText("Suppression :   ");
                        alert.setContentText("Voulez-vous vraiment supprimer cette rendez-vous ?");
                    }
                 //version Arabe
                  if(FXMLLoginController.user.getLangage().equals("arb")){
                        alert.setTitle("تحذير");
                        alert.setHeaderText("حذف :   ");
                        alert.setContentText("هل أنت متأكد أنك تريد حذف هذا الموعد؟");                       
                    }  
                                
                                 alert.showAndWait();     

                                // Deletion goes ahead only when the text of the pressed button is
                                // exactly "OK".
                                if (alert.getResult().getText().equals("OK")) {
                                    try {

                                        // The server's reply string is shown to the user as-is in
                                        // the information dialog.
                                        String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteRendzevousUser(element.getId()));                  
                                            // afichage du resultat 
                                             // Creating the alert
                                        Alert Message = new Alert(Alert.AlertType.INFORMATION);
                                               //version en francais 
                                    if(FXMLLoginController.user.getLangage().equals("fr")){
                                        Message.setTitle("Information");
                                        Message.setHeaderText("Suppression :   ");
                                              }
                                    //version Arabe
                                    if(FXMLLoginController.user.getLangage().equals("arb")){
                                        Message.setTitle("معلومة");
                                        Message.setHeaderText("حذف :   ");
                                              }
                                   
                                        Message.setContentText(result);
                                        Message.showAndWait();
                                        // actualisation de la list et de pagination 
                                        GetListeRendezVous();
                                    } catch (Exception ex) {

                                        System.out.println("err supp " + ex);

                                    }

                                }

                            } catch (Exception ex) {
                                Logger.getLogger(AccueilController.class.getName()).log(Level.SEVERE, null, ex);
                            }

                        });

                        Btn_Update.setOnAction((ActionEvent event) -> {
                            RendezvousModele ele = getTableView().getItems().get(getIndex());
                            try {                   
                                    // ModifierRendezvous reloads the list itself, so the list is
                                    // reloaded twice after an edit.
                                    ModifierRendezvous(ele);
                                    GetListeRendezVous();
                                
                            } catch (Exception ex) {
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

        // Throws NullPointerException when the language is neither "fr" nor "arb", because colBtn
        // is then still null.
        colBtn.setCellFactory(cellFactory);
        tabRendzVous.getColumns().add(colBtn);

    }
        @FXML
        private void AjouterRendezvous() throws Exception {
       WindowsComponent windowsTMP = new WindowsComponent();
       FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/RendezVousUser/Rendevous.fxml"));
       Parent root = fxmlLoader.load();
       RendevousController controller = fxmlLoader.getController();
       windowsTMP.OpenWithParametrs(root, "Ajouter rendez-vous", false);
       GetListeRendezVous();
                
    }
        
        @FXML
    private void ModifierRendezvous(RendezvousModele r) throws  Exception {
         WindowsComponent windowsTMP = new WindowsComponent();
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/RendezVousUser/Rendevous.fxml"));     
    Parent root = fxmlLoader.load();
    RendevousController controller = fxmlLoader.getController();
    controller.initForUpdate(windowsTMP,r);
     windowsTMP.OpenWithParametrs(root, "Modifier rendez-vous", false);
     GetListeRendezVous();
                
    }
     /**
      * Both pickers share the same rule: the date filter applies once both dates are set, and the
      * full listing comes back once both are cleared. With only one date set nothing happens and
      * the table keeps its current rows.
      */
     private void VerfierChampsDate()
    {
             //lorsque la date de début change
         date_debut.valueProperty().addListener(new ChangeListener<LocalDate>() {
         @Override
         public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
             if(date_debut.getValue()!=null && date_fin.getValue() !=null)
             try {
                 getRendezvousParDate();
             } catch (Exception e) {
             }
             if(date_debut.getValue()==null && date_fin.getValue() ==null)
                 {
                     try {
                         GetListeRendezVous();
                     } catch (Exception ex) {
                         Logger.getLogger(torlabex.RendezVousProche.ListeRendzVousProcheController.class.getName()).log(Level.SEVERE, null, ex);
                     }
                 }
         }
     });
         //lorsque la date de fin change
       date_fin.valueProperty().addListener(new ChangeListener<LocalDate>() {

        @Override
        public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
             if(date_debut.getValue()!=null && date_fin.getValue() !=null)
             try {
                 getRendezvousParDate();
             } catch (Exception e) {
             }
              if(date_debut.getValue()==null && date_fin.getValue() ==null)
                 {
                     try {
                         GetListeRendezVous();
                     } catch (Exception ex) {
                         Logger.getLogger(torlabex.RendezVousProche.ListeRendzVousProcheController.class.getName()).log(Level.SEVERE, null, ex);
                     }
                 }
         
        
       }
    }); 
    
       
        }
     /**
      * Needs both pickers to be non-null; the listeners only call it in that case.
      * LocalDate.toString gives ISO yyyy-MM-dd text, and the meta request always asks for page 1.
      */
     public void getRendezvousParDate() throws Exception{
           RecevedDataHttp.clear() ;
           
           JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getFiltrageParDate(ExternalRoute.getRouteAllRendzevousUser(), 1,date_debut.getValue().toString(),date_fin.getValue().toString()));
           
           total = objectTMP.getJSONObject("meta").getInt("total");
          per_page = objectTMP.getJSONObject("meta").getInt("per_page");
          int Pagecount=1;
          if(total % per_page==0  )
              Pagecount=total / per_page ;
          else
             Pagecount=total / per_page +1;
        System.out.println("Pagecount "+Pagecount);
         pagination.setPageCount(Pagecount);
         
         pagination.setPageFactory ((Integer pageIndex) -> CreatePageParDate(pageIndex));
    
          }
       /**
        * Same flow as CreatePage, with the date range added to each page request.
        */
       private Node CreatePageParDate(int pageindex) {
           RecevedDataHttp.clear() ;
           tabRendzVous.getItems().clear();
           stackPaneBlack.setVisible(true);
           StackPaneProgress.setVisible(true);
           int page = pagination.getCurrentPageIndex()+1;
           // The dates are captured on the FX thread when the page is built, so later picker edits
           // do not affect a Task that is already running.
           LocalDate debut = date_debut.getValue();
           LocalDate fin = date_fin.getValue();
           Task<ObservableList<RendezvousModele>> task = new Task<ObservableList<RendezvousModele>>() 
           {
               @Override 
               protected ObservableList<RendezvousModele> call() throws InterruptedException, Exception
               {
                   ObservableList<RendezvousModele> donnees = FXCollections.observableArrayList();
         try {
         JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getFiltrageParDate(ExternalRoute.getRouteAllRendzevousUser(),page
                                                                                    ,debut.toString(),fin.toString()));
         
         JSONArray element= objectTMP.getJSONArray("data");
           for(int i=0;i<element.length();i++) donnees.add(RendezvousModele.fromJson(element.getJSONObject(i)));
        } catch (Exception ex) {
            throw ex;
        }            
                   return donnees;
                   
               }
           };    
            task.setOnSucceeded(event -> {
    
                                        StackPaneProgress.setVisible(false);
                                        stackPaneBlack.setVisible(false);
                                      tabRendzVous.setItems(task.getValue());
                                      });

            task.setOnFailed(event -> {
                StackPaneProgress.setVisible(false);
                stackPaneBlack.setVisible(false);
                task.getException().printStackTrace();
            });

              Thread th = new Thread(task);
              th.setDaemon(true);
              th.start();


                 return tabRendzVous;
       }
       /**
        * Asks for a target file, starting in the folder remembered in FXMLInitialController.path.
        * If building or setting that directory throws, for example on a null path, the dialog
        * starts at C:\ instead. A chosen file's folder is stored back for the next export, and a
        * cancel returns null.
        */
       public File save(){        
            FileChooser fileChooser = new FileChooser();
             try{
              fileChooser.setInitialDirectory(new File(FXMLInitialController.path)); 
             }catch(Exception ex){
                  fileChooser.setInitialDirectory(new File("C:\\"));  
             }
             
             // The "*" pattern makes the filter show every file, not only Excel files.
             fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Files","*"));  
             File f =fileChooser.showSaveDialog(save);
             // null when the dialog is cancelled
             if (f != null) FXMLInitialController.path=f.getParent();
               return f ;
            }
        /**
         * Writes one sheet with a header row and one row per item currently in the table, which is
         * only the page on screen, not the whole result set. The loop bound of size()-1 leaves out
         * the last column, the action column added by addButtonToTable.
         */
        @FXML
         public void ExportDonnee() throws FileNotFoundException, IOException  {
        int  index=0;
        File f = save();
        if (f == null) return;
        //exporter les donnee sous excel
        XSSFWorkbook wbAbon= new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste Rendez vous Proche");
        XSSFRow headrAbon=sheetAbon.createRow(0);
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index=1;
        for (int j = 0; j < tabRendzVous.getColumns().size()-1; j++) {
            headrAbon.createCell(j).setCellValue(tabRendzVous.getColumns().get(j).getText());
        }
      
       for (int i = 0; i < tabRendzVous.getItems().size(); i++) {
              headrAbon=sheetAbon.createRow(i+1);
            for (int j = 0; j < tabRendzVous.getColumns().size()-1; j++) {
                // Null cell values become empty strings, so every data row has a cell for each
                // exported column.
                if (tabRendzVous.getColumns().get(j).getCellData(i) != null)
                    headrAbon.createCell(j).setCellValue(tabRendzVous.getColumns().get(j).getCellData(i).toString());
                else  headrAbon.createCell(j).setCellValue("");

            }
          
        }
       // The exported file name is the chosen path followed by "_DGStock_ListeRendezvous", today's
       // date in yyyy-MM-dd form and ".xlsx". For example, choosing "rdv" gives
       // "rdv_DGStock_ListeRendezvous" plus the date and ".xlsx".
       String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
  
        // try-with-resources closes the stream even if the write fails; a write error is printed
        // to stderr and the user is not told.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListeRendezvous"+fileSuffix+".xlsx")){
            wbAbon.write(fileoutMed);
        }catch (Exception e){
             System.err.println (e);
        }              
    }
         
    
}
