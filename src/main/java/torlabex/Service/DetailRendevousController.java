/*
 * Shows the rendez-vous of a service prestation in a table and lets the user add, edit and delete
 * them before handing the list back to the calling PrestationServiceController. The FXML loader
 * calls initialize, which sets the labels for the user's language and builds the cells. The opener
 * must then call initWindow or initWindowForUpdate to copy the parent's ListeRendezvous into the
 * table. Adding and editing open Rendevous.fxml in a child window, and that window reports back
 * through AddToTable. Valider pushes the whole table list to the parent and closes the window.
 */
package torlabex.Service;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.RendezvousModele;
import torlabex.Models.ServiceModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.paint.Color;
import javafx.util.Callback;

public class DetailRendevousController implements Initializable  {

   
    @FXML
    private Label fx_titre;
    @FXML
    private JFXButton btn_add;
    @FXML
    private TableView<RendezvousModele> RendevousTab;
    @FXML
    private TableColumn<RendezvousModele, String> col_titre;
    @FXML
    private TableColumn<RendezvousModele, String> col_date;
    @FXML
    private TableColumn<RendezvousModele, String> col_detail;
    @FXML
    private TableColumn<RendezvousModele, String> col_traite;
    @FXML
    private TableColumn<RendezvousModele, String> col_notf;
    @FXML
    private JFXButton valider;
    
    /**
     * Parent controller: its ListeRendezvous seeds the table, and it receives the final list in
     * Valider, so Valider needs one of the init methods to have run first.
     */
    private PrestationServiceController preService=null;

    /**
     * Window that hosts this view; set by the init methods and closed by Valider.
     */
    WindowsComponent currentWindow ;
    /**
     * Forwarded to the child Rendevous window so it can pick its own create or update path.
     */
    private boolean isUpdatePrestation = false;
/**
 * Set only by initWindowForUpdate; AjouterRendezvous forwards it to the child window in update
 * mode.
 */
ServiceModele service=null;
    

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The two language checks are independent; any other language code keeps the texts defined
        // in the FXML.
        if (FXMLLoginController.user.getLangage().equals("fr"))
           {
                VersionFR();
            }
            if (FXMLLoginController.user.getLangage().equals("arb"))
            {
                VersionArb();
            }

        // The cell value factories are bound once, and then the action column is appended after
        // the FXML columns, so it shows last.
        setCellTable();
        addButtonToTableProduitClient();

        
    }

    
    public void  initWindow(WindowsComponent windowTMP,PrestationServiceController preService,boolean isUpdatePrestation) {
        currentWindow = windowTMP;
        this.preService =preService;
        this.isUpdatePrestation = isUpdatePrestation;
        // addAll puts the parent's elements into the table's own items list, so edits to an
        // element show in both lists, but a removal here reaches the parent only through Valider.
        if (preService != null && !preService.ListeRendezvous.isEmpty()) {
            RendevousTab.getItems().addAll(preService.ListeRendezvous);
        }
    }
    /**
     * Same as initWindow, but it also keeps the service so that AjouterRendezvous can pass it to
     * the child window.
     */
    public void initWindowForUpdate(WindowsComponent windowTMP,PrestationServiceController preService,boolean isUpdatePrestation,ServiceModele service) {
        currentWindow = windowTMP;
        this.preService =preService;
        this.isUpdatePrestation = isUpdatePrestation;
        this.service=service;
        if (preService != null && !preService.ListeRendezvous.isEmpty()) {
            RendevousTab.getItems().addAll(preService.ListeRendezvous);
        }
    }
    
    @FXML
    public void VersionFR()
    {
        fx_titre.setText("Liste des rendez-vous");
        btn_add.setText("Ajouter");
        valider.setText("Valider");
        col_titre.setText("Titre");
        col_date.setText("Date");
        col_detail.setText("Détail");
        col_traite.setText("Traité/Non traité");
        col_notf.setText("Notifier");
        
    }
    @FXML
    public void VersionArb()
    {
        fx_titre.setText("قائمة المواعيد");
        btn_add.setText("اضف");
        valider.setText("تأكيد");
        col_titre.setText("عنوان");
        col_date.setText("تاريخ الموعد");
        col_detail.setText("تفاصيل");
        col_traite.setText("تمت معالجته/ليس بعد");
        col_notf.setText("إشعار");      
    }
    
    /**
     * Callback for the child window: a new element is appended, while an update only refreshes so
     * the table re-reads the values of an element it already lists.
     */
    @FXML
    public void  AddToTable(RendezvousModele rendezvous,boolean update) {
        if (!update) {
            RendevousTab.getItems().add(rendezvous);           
        }
        RendevousTab.refresh();
    }
    
    /**
     * Opens the rendez-vous form in a new window and passes this controller so the form can call
     * AddToTable; in update mode the current service goes with it.
     */
    @FXML
    private void  AjouterRendezvous(ActionEvent ev) throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/Rendevous.fxml"));
        Parent root = fxmlLoader.load();
        RendevousController controller = fxmlLoader.getController();
        if(isUpdatePrestation){
            controller.initWindowForUpdate(windowsTMP,this,isUpdatePrestation,service);
        } else {
             controller.initWindow(windowsTMP,this,isUpdatePrestation);
        }
        windowsTMP.OpenWithParametrs(root, "Ajouter rendez-vous", false);
    }
    
    /**
     * Reuses the same form, initialised with the clicked row element r so the child edits that
     * object directly.
     */
    @FXML
    private void  ModifierRendezvous(RendezvousModele r) throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/Rendevous.fxml"));
        Parent root = fxmlLoader.load();
        RendevousController controller = fxmlLoader.getController();
            controller.initForUpdate(windowsTMP,this,r,isUpdatePrestation);

        windowsTMP.OpenWithParametrs(root, "Modifier rendez-vous", false);
    }
    
    private void setCellTable() {
        // Turns the boolean into display text, e.g. isEtat_traitemnt() true gives "Traité" and
        // false gives "Non traité".
        col_traite.setCellValueFactory(cellData->{
            boolean traite = cellData.getValue().isEtat_traitemnt();
            String designation = traite ? "Traité" :"Non traité";
            return new SimpleStringProperty(designation);
        });
       
        col_notf.setCellValueFactory(cellData->{
            boolean notf = cellData.getValue().isNotifier();
            String designation = notf ? "Notifier" :"Non notifier";
            return new SimpleStringProperty(designation);
        });
        
        // PropertyValueFactory finds titreProperty() or getTitre() on RendezvousModele by
        // reflection; if the name does not match, the cells stay blank and no error is raised.
        col_titre.setCellValueFactory(new PropertyValueFactory<>("titre"));
        col_date.setCellValueFactory(new PropertyValueFactory<>("date"));
        col_detail.setCellValueFactory(new PropertyValueFactory<>("detail"));
    }

    
    /**
     * Sends every row currently in the table to the parent, including rows added, edited or
     * removed only locally, and then closes this window.
     */
    @FXML
    private void Valider() {
        preService.AddRendezvous(RendevousTab.getItems());
        currentWindow.Close();
    }
   
    /**
     * Adds an unbound column whose cells each hold a menu button with an edit item and a delete
     * item.
     */
    private void addButtonToTableProduitClient() {
        TableColumn<RendezvousModele, Void> colBtn = null;
        
            if (FXMLLoginController.user.getLangage().equals("fr"))
            {
                 colBtn = new TableColumn("Plus info");
            }
            if (FXMLLoginController.user.getLangage().equals("arb"))
            {
                colBtn = new TableColumn("المزيد");
            }
        
       

        // TableView calls this factory to build cells and reuses each cell across rows, so the
        // handlers read getIndex() when clicked instead of capturing a row.
        Callback<TableColumn<RendezvousModele, Void>, TableCell<RendezvousModele, Void>> cellFactory = new Callback<TableColumn<RendezvousModele, Void>, TableCell<RendezvousModele, Void>>() {
            @Override      
            public TableCell<RendezvousModele, Void> call(final TableColumn<RendezvousModele, Void> param) {
                final TableCell<RendezvousModele, Void> cell = new TableCell<RendezvousModele, Void>() {
                    // Per-cell menu items, created in the initializer below with labels for the
                    // user's language.
                    private MenuItem item1 = null;

                    private MenuItem item2 = null;

                    private final MenuButton btn = new MenuButton();

                    {
                        if (FXMLLoginController.user.getLangage().equals("fr"))
                       {
                             item1 = new MenuItem("Modifier");
                             item2 = new MenuItem("Supprimer");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb"))
                        {
                            item1 = new MenuItem("تغيير");
                             item2 = new MenuItem("حذف");
                        }
                       

                        /**
                         * More button Graphic
                         *
                         */
                        FontAwesomeIconView more = new FontAwesomeIconView();
                            more.setGlyphName("ELLIPSIS_H");
                                more.setFill(Color.BLACK);
                                more.setSize("15");

                        /**
                         * modify button Graphic*
                         */
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.BLACK);
                        update.setSize("15");
                        item1.setGraphic(update);

                        /**
                         * delete button Graphic*
                         */
                        FontAwesomeIconView delete = new FontAwesomeIconView();
                            delete.setGlyphName("TRASH");
                                delete.setFill(Color.BLACK);
                                delete.setSize("15");
                        item2.setGraphic(delete);

                        btn.getItems().add(item1);
                        btn.getItems().add(item2);
                        btn.setGraphic(more);

                        item1.setOnAction((ActionEvent event) -> {
                            // getIndex() at click time gives the row this reused cell currently
                            // displays.
                            RendezvousModele element = getTableView().getItems().get(getIndex());
                            try {
                                ModifierRendezvous(element);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                        });
                        item2.setOnAction((ActionEvent event) -> {

                            RendezvousModele element = getTableView().getItems().get(getIndex());                                
                            Alert alert = new  Alert(Alert.AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr"))
                            {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer cette rendez-vous ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb"))
                            {
                               alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   "); 
                                alert.setContentText("هل أنت متأكد أنك تريد حذف هذا الموعد؟");
                            }
                            
                            
                            // showAndWait blocks until the dialog closes; only a result button
                            // whose text is exactly "OK" goes on to delete, and any other choice
                            // leaves the row.
                            alert.showAndWait();
                            if(alert.getResult().getText().equals("OK")){ 

                            // rendez-vous already saved on the server: delete it remotely first
                            if(element.getIdPrestation()!=null){
                                     try {
                                         
                                         // The delete route is built from the element's id, and
                                         // the server's reply text is shown unchanged; the row is
                                         // removed locally only if the request returns without an
                                         // exception, otherwise it stays and the error is only
                                         // printed.
                                         String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteRendezvous(element.getId()));
                                         Alert Message = new Alert(Alert.AlertType.INFORMATION);
                                        if (FXMLLoginController.user.getLangage().equals("fr"))
                                        {
                                            Message.setTitle("Information");
                                            Message.setHeaderText("Suppression :   ");
                                         }
                                         if (FXMLLoginController.user.getLangage().equals("arb"))
                                         {
                                           Message.setTitle("معلومة");
                                              Message.setHeaderText("حذف :   "); 
                                          }
                                            
                                            Message.setContentText(result);
                                            Message.showAndWait();
                                            RendevousTab.getItems().remove(element);
                                            RendevousTab.refresh();
                                     } catch (Exception e) {
                                         System.out.println("err supp "+e);

                                     }  
                                 }else{
                                     // With no idPrestation the rendez-vous exists only in this
                                     // list, so removing it from the table is enough; the parent
                                     // sees the removal on Valider.
                                     RendevousTab.getItems().remove(element);
                                     RendevousTab.refresh();
                                 }

                            }
                            

                        });
                    }

                    // Empty rows past the data get no graphic, so the menu appears only on rows
                    // that hold a rendez-vous.
                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            setGraphic(btn);
                        }
                    }
                };
                return cell;
            }
        };
        // Every cell of the new column comes from the factory above.
        colBtn.setCellFactory(cellFactory);
        RendevousTab.getColumns().add(colBtn);
    }

}
