/*
 * Runs the caisse screen: a tab pane whose tabs list a caisse's payment journal, client credits,
 * supplier credits, charges and employee pay, each in a paginated TableView fed by NetworkApi. A
 * page builder shows the overlay, fetches page pageindex+1 on a daemon Task, posts the page count
 * through Platform.runLater, then fills the table on the FX thread. The unfiltered Get* loaders
 * act only when their tab is selected, and initialize shifts tab indices by removing tabs. Static
 * IdCaisse, IdtypeCharge, lookup lists and load-once flags are shared with the listeners. Row
 * icons open FXML windows, delete via the API or print JasperReports documents, and five tables
 * export to .xlsx.
 */
package torlabex.Caisse;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTabPane;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Charges.DetailsChargeController;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.AchatModel;
import torlabex.Models.ChargeModel;
import torlabex.Models.EmployeModele;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ModeleCaisse;
import torlabex.Models.ModelePaiementEmploye;
import torlabex.Models.ModeleTypeCharge;
import torlabex.Models.PrimesModele;
import torlabex.Models.VenteModel;
import torlabex.Models.VersementModel;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.Tab;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.util.Callback;
import torlabex.CommandesClients.DetailsCommandeController;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.CommandeClientModel;
import torlabex.Models.ModeleClient;
import torlabex.Models.ModeleFournisseur;
import torlabex.Models.ServiceModele;
import torlabex.Routage.ExternalRoute;
import torlabex.Service.PrestationServiceController;
import torlabex.Ventes.VenteParCommande.DetailsVenteParCommandeController;
import torlabex.Ventes.VentesFacture.DetailsVenteController;
import torlabex.components.WindowsComponent;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import org.json.JSONArray;
import org.json.JSONObject;
import torlabex.Inventaire.Calcule;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import torlabex.Models.DepotModel;
import torlabex.Models.Magasin;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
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
import torlabex.FXMLInitialController;
import java.text.DecimalFormat;
import java.util.stream.Collectors;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import javafx.stage.FileChooser;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import torlabex.PaiementEmploye.PayerEmployeController;
import javafx.beans.property.SimpleStringProperty;
import torlabex.Models.ModeleUserAdmin;
import java.util.Collection;
import javafx.concurrent.WorkerStateEvent;

public class CaisseController implements Initializable{
     
    /**
     * Scratch lists for imprimerFicheDePaie: ListePrimes holds every row of the printed slip in
     * order, while the three others collect the cotisable, bareme-imposable and 10/15 per cent
     * primes before each group is appended to it. All four are cleared at the start of each print,
     * so a slip never carries rows from the previous one.
     */
    private ObservableList<PrimesModele> ListePrimes=FXCollections.observableArrayList();
    private ObservableList<PrimesModele> ListePrimeCotisable=FXCollections.observableArrayList();
    private ObservableList<PrimesModele> ListePrimeImposable=FXCollections.observableArrayList();
    private ObservableList<PrimesModele> ListePrime10_15=FXCollections.observableArrayList();
    @FXML
    private JFXButton btn_add;
    @FXML
    private Label fx_operation;
    @FXML
    private JFXButton btn_caisse;
    @FXML
    private Label fx_compte_actuel;
    @FXML
    private Label fx_encaiss;
    @FXML
    private Label fx_virement;
    @FXML
    private Label chargeTotal;
    @FXML
    private Label fx_chargeTotal;
    @FXML
    private Label EmployeTotal;
    @FXML
    private Label fx_EmployeTotal;
   
    @FXML
    private ToggleGroup operation;
    @FXML
    private TableView<VersementModel> table_paiement;
    @FXML
    private TableColumn<VersementModel, String> col_type;
    @FXML
    private TableColumn<VersementModel, String> col_montant;
    @FXML
    private TableColumn<VersementModel, String> col_modalite;
    @FXML
    private TableColumn<VersementModel, String> col_date;
  
    
    @FXML
    private Label total_compte_current_fx;
    @FXML
    private Label total_encaissements_fx;
    @FXML
    private Label total_virements_fx;
   
  
 
    @FXML
    private TextField Text_Recherche;
    @FXML
    private TextField Text_Recherche1;
    
    
    @FXML
    private TableView<VenteModel> TableCreditsClients;
    @FXML
    private TableColumn<VenteModel, String> col_nom_client;
    @FXML
    private TableColumn<VenteModel, String> col_ttc_client;
    @FXML
    private TableColumn<VenteModel, String> col_versement_client;
    @FXML
    private TableColumn<VenteModel, String> col_rest_client;
    
    @FXML
    private JFXButton exporter1;
    @FXML
    private TextField Text_Recherche2;
    @FXML
    private TableView<AchatModel> TableCreditsFournisseurs;
    @FXML
    private TableColumn<AchatModel, String> col_nom_fournisseur;
    @FXML
    private TableColumn<AchatModel, String> col_ttc_fournisseur;
    @FXML
    private TableColumn<AchatModel, String> col_versement_fournisseur;
    @FXML
    private TableColumn<AchatModel, String> col_rest_fournisseur;
    @FXML
    private TableView<ChargeModel> TableauCharge;
    @FXML
    private TableColumn<ChargeModel, String> col_type_charge;
    @FXML
    private TableColumn<ChargeModel, String> col_montant_charge;
    @FXML
    private TableColumn<ChargeModel, String> col_modalite_charge;
    @FXML
    private TableColumn<ChargeModel, String> col_user;
    @FXML
    private TableColumn<ChargeModel, String> col_dateCharge;
    @FXML
    private TableColumn<ChargeModel, String> col_Commentaire;
    @FXML
    private TextField Text_Recherche3;

    @FXML
    private JFXComboBox<String> type_encaissements_fx;
    
   
    /**
     * Backing list of the journal table. initialize replaces it with a fresh list and loadPaiement
     * refills it with setAll, so the table keeps the same instance while its rows change from page
     * to page.
     */
    public  ObservableList<VersementModel> RecevedDataPaiementHttp=FXCollections.observableArrayList();
    
    /**
     * Static backing lists of the two credits tables; they stay null until initialize assigns new
     * lists, and the load handlers call setAll on them, so any page load must come after
     * initialize. Being static, they hold the lists of the most recent screen instance.
     */
    public static ObservableList<VenteModel>RecevedDataHttpCreditsClients=null;
     public static ObservableList<AchatModel>RecevedDataHttpCreditsFournisseurs=null;
    
     /**
      * Shared by the three charge loaders (plain, search and by period): each success handler
      * replaces its contents and binds it to TableauCharge, so whichever task finishes last
      * decides what the table shows.
      */
     private ObservableList<ChargeModel> RecevedDataHttpCharge=FXCollections.observableArrayList();
    
    
    @FXML
    private JFXComboBox<String> caisse;
    
    
    /**
     * Caisses from the last GetCaisse call, in the same order as the items of the caisse combo
     * box; both ChangeCaisse listeners rely on that order to turn the selected index back into a
     * caisse.
     */
    private static ObservableList<ModeleCaisse> ListeCaisse=FXCollections.observableArrayList();
    
     /**
      * Id of the selected caisse, read by every journal and charge route builder and passed to the
      * new-charge window. It stays empty until GetCaisse picks the first caisse, and being static
      * it keeps the last selection across screen instances.
      */
     private static String IdCaisse="";
    
     /**
      * Line items rebuilt by each print method: it is cleared, filled from the details response
      * and handed to the sale or purchase model before the Jasper bean data source is built from
      * that model's list.
      */
     ObservableList<ExemplaireModel> ObservableListExemplairesPannier=FXCollections.observableArrayList();
     
    @FXML
    private JFXButton exporter5;
    @FXML
    private JFXButton btn_add1;
    @FXML
    private TableView<ModelePaiementEmploye> paiementEmploye;
    @FXML
    private TableColumn<ModelePaiementEmploye, String> col_nom_employe;
    @FXML
    private TableColumn<ModelePaiementEmploye, String> col_date_debut;
    @FXML
    private TableColumn<ModelePaiementEmploye, String> col_date_fin;
    @FXML
    private TableColumn<ModelePaiementEmploye, String> col_date_paiement;
    @FXML
    private TableColumn<ModelePaiementEmploye, String> col_paiement_net;
    @FXML
    private TableColumn<ModelePaiementEmploye, String> col_paiement_net_total;
    @FXML
    private JFXComboBox<String> employeSelect;
    
    /**
     * Employee picked in employeSelect, set by the ChangeEmploye listener;
     * CreatePagePaiementEmployeFiltrage reads its id, so an employee-filtered page needs a prior
     * selection.
     */
    private EmployeModele employe=null;
    
    /**
     * Employees from GetListeEmploye, in the order of employeSelect's items; the extra "Tous les
     * employes" entry is appended after them, so any selected index below the list size maps
     * straight to an employee.
     */
    private ObservableList<EmployeModele>RecevedDataHttp=FXCollections.observableArrayList();
    
    
    @FXML
    private Pagination pagination5;
    private static int totalPaiementEmploye;
    private static int per_pagePaiementEmploye;
    /**
     * Backing list of the employee pay table for the employee-filtered loads;
     * loadPaiementEmployeFiltrage refills it with setAll and binds it to the table.
     */
    private ObservableList<ModelePaiementEmploye> ObservableListPaiementEmploye=FXCollections.observableArrayList();
    @FXML
    private JFXDatePicker date_debut5;
    @FXML
    private JFXDatePicker date_fin5;
     @FXML
    private StackPane stackPaneBlack;

    @FXML
    private StackPane StackPaneProgress;

    @FXML
    private VBox vBoxAttendre;
    @FXML
    private Pagination pagination;
    
     protected static int total = 0;
    @FXML
    private Pagination paginationCharge;
    
     private static int totalCharge;
   private static int per_pageCharge;
    
     @FXML
    private Pagination paginationClient;
    protected static int totalClient = 0;
    protected int per_pageClient = 1;
    
    @FXML
    private Pagination paginationFournisseur;
    protected int totalFournisseur = 0;
    protected int per_pageFournisseur = 1;
   
    @FXML
    private JFXTabPane TabPane;
    @FXML
    private Tab TabFournisseur;
  private Stage save;
    @FXML
    private JFXButton exporter;
    @FXML
    private JFXButton exporter2;
    @FXML
    private JFXButton exporter3;
    @FXML
    private JFXDatePicker date_debut;
    @FXML
    private JFXDatePicker date_fin;
    @FXML
    private Label Monay1;
    @FXML
    private Label Monay2;
    @FXML
    private Label Monay3;
    @FXML
    private JFXComboBox<String> types_charges;
    /**
     * Id of the charge type chosen in types_charges; the empty string stands for all types and is
     * what ChangedTypeCharge sets for "Tous types". Every getRouteAllCharges call in this class
     * receives it together with IdCaisse.
     */
    private String IdtypeCharge="";
    /**
     * Charge types in the order of the types_charges items, with "Tous types" added after them by
     * RemplirTypesCharge, so indices of real types match between the two.
     */
    private static ObservableList<ModeleTypeCharge> listeTypeCharge=FXCollections.observableArrayList();
    /**
     * Load-once flags for the charge types, the employee list and the caisse list. initialize
     * resets all three to false, and the loaders set them to true once their list has been fetched
     * and put into its combo box.
     */
    private static boolean reloadTypeCharge=false;
    private static boolean relaodEmploye=false;
    private static boolean relaodCaisse=false;
    @FXML
    private JFXDatePicker date_debut2;
    @FXML
    private JFXDatePicker date_fin2;
    /**
     * Period of the journal, copied from date_debut2/date_fin2 by CreatePage on the FX thread and
     * read by its Task; an empty string is sent when a picker is empty, giving for instance
     * "?start_date=&end_date=&page=1".
     */
    private String debut_date="";
    private String fin_date="";

  @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The flags are static, so they are cleared here; without this a screen opened a second
        // time would skip loading caisses, employees and charge types into its fresh, empty combo
        // boxes.
        reloadTypeCharge=false;
        relaodEmploye=false;
        relaodCaisse=false;
        DetailsChargeController.reload=true;
       // Labels are switched per language before anything else; a language other than "fr" or
       // "arb" keeps the texts written in the FXML.
       if (FXMLLoginController.user.getLangage().equals("fr")){ VersionFR(); }
       if (FXMLLoginController.user.getLangage().equals("arb")){ VersionArb(); }
        // hide the tabs that the subscription offer and its modules do not include
        if (!FXMLLoginController.user.getOffre().getDesignation().equals("LITE") && !FXMLLoginController.user.getOffre().getDesignation().equals("FREE")){
            // Here the offer is neither LITE nor FREE: tab index 4 goes unless the offer is
            // PROFESSIONAL or includes the "paiements employes" module, so PROFESSIONAL keeps
            // every tab.
            if (!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.getModulesOffre().containsValue("paiements employes")) {
               TabPane.getTabs().remove(4);
            }
           
        }
        else if (!FXMLLoginController.user.getModulesOffre().containsValue("charges & depenses")) { 
           // LITE or FREE without "charges & depenses": index 4 is removed before index 3, because
           // removing 3 first would shift the later tab down to index 3 and leave index 4 pointing
           // elsewhere. Index 3 then also goes when the employee module is missing.
           TabPane.getTabs().remove(4); 
            if (!FXMLLoginController.user.getModulesOffre().containsValue("paiements employes")) {
               TabPane.getTabs().remove(3);
            }
           
        }
        else if (!FXMLLoginController.user.getModulesOffre().containsValue("paiements employes")) { 
           // LITE or FREE with the charges module but without the employee module: only index 4 is
           // removed.
           TabPane.getTabs().remove(4); 
           
        }
        // Fills the three currency labels from the user's devise in the chosen language.
        Devise();
        try {
            
            try {
                // The subscription type chooses the journal filter entries. For "service" only
                // four entries are added and tab index 2 is removed, which is why the charge and
                // employee loaders test indices 2 and 3 in this mode instead of 3 and 4.
                if(FXMLLoginController.user.getTypeAbonnement().equals("service")){
                    if (FXMLLoginController.user.getLangage().equals("fr")){
                    type_encaissements_fx.getItems().addAll(
                    "Préstations","Charges", "Abonnements", "Réservations");
                    type_encaissements_fx.setValue("Préstations");
                    }
                    if (FXMLLoginController.user.getLangage().equals("arb")){
                    type_encaissements_fx.getItems().addAll(
                    "الخدمات","النفقات", "الحجوزات", "الاشتراكات");
                    type_encaissements_fx.setValue("الخدمات");
                    }
                    TabPane.getTabs().remove(2);
                    
                }
                else if(FXMLLoginController.user.getTypeAbonnement().equals("stock_service")){
                    if (FXMLLoginController.user.getLangage().equals("fr")){
                    type_encaissements_fx.getItems().addAll(
                    "Ventes au comptoir",
                    "Ventes facturés",
                    "Ventes par facilités",
                    "Ventes par commande",
                    "Commandes clients","Achats","Charges" ,"versement crédit initial client","Préstations","versement crédit initial fournisseur","Abonnements", "Réservations");
                    type_encaissements_fx.setValue("Ventes au comptoir");
                    }
                    if (FXMLLoginController.user.getLangage().equals("arb")){
                    type_encaissements_fx.getItems().addAll(
                     "البيع على المنضدة",
                    "المبيعات بالفاتورة",
                    "المبيعات بالتقسيط",
                    "المبيعات حسب الطلب",
                    "طلبات الزبائن","عمليات الشراء","النفقات" ,"سداد الائتمان الأولي للعميل","الخدمات","سداد الائتمان الأولي للمورد","الحجوزات", "الاشتراكات");
                    type_encaissements_fx.setValue("البيع على المنضدة");
                    
                    }
                }
                else {
                    // Any other subscription type gets the eight stock entries only, without
                    // prestations, subscriptions, reservations or supplier initial credit.
                    if (FXMLLoginController.user.getLangage().equals("fr")){
                    type_encaissements_fx.getItems().addAll(
                    "Ventes au comptoir",
                    "Ventes facturés",
                    "Ventes par facilités",
                    "Ventes par commande",
                    "Commandes clients","Achats","Charges" ,"versement crédit initial client");
                    type_encaissements_fx.setValue("Ventes au comptoir");
                    }
                    if (FXMLLoginController.user.getLangage().equals("arb")){
                    type_encaissements_fx.getItems().addAll(
                     "البيع على المنضدة",
                    "المبيعات بالفاتورة",
                    "المبيعات بالتقسيط",
                    "المبيعات حسب الطلب",
                    "طلبات الزبائن","عمليات الشراء","النفقات" ,"سداد الائتمان الأولي للعميل");
                    type_encaissements_fx.setValue("البيع على المنضدة");
                    
                    }
                    
                }
        
        // Fresh backing lists are created before the tables are wired, so the static credit lists
        // are non-null when their first page arrives.
        RecevedDataPaiementHttp=FXCollections.observableArrayList();
        
        RecevedDataHttpCreditsClients=FXCollections.observableArrayList();
        RecevedDataHttpCreditsFournisseurs=FXCollections.observableArrayList();

            // Columns are bound before the action columns are appended; each action column
            // therefore ends up last in its table, which is the column the Excel exports leave out
            // by stopping at getColumns().size() - 1.
            initTablePaiement();
            initTableCreditsClients();
            addButtonToTableCreditsClients();
           
            
            initTableCharge();
            addButtonToTableCharge();
            initTableCreditsFournisseurs();
            addButtonToTableCreditsFournisseurs();
            
            initTablePaiementEmploye();
            addButtonToTablePaiement();
            addButtonToTablePaiment();
            
        } catch (Exception e) {
            // A failure while filling the combo or building columns is printed and setup goes on
            // with the listener registrations below.
            System.out.println("exp GetDataPaiementsGlobal :" + e);
            e.printStackTrace();
        }

            // Listeners are registered once per screen; they call the loaders whenever a search
            // field, the caisse, the charge type or the employee changes. An exception from one
            // registration skips the registrations after it.
            SearchMethodeClient();
             SearchMethodeCharge();
             SearchMethodeFournisseur();
            
            ChangeCaisse();
            ChangedTypeCharge();
            ChangeEmploye();
            
        } catch (Exception ex) {
           System.out.println("err ChangedTypeCharge"+ex);
        }
        // Date listeners are attached outside both try blocks, so they are set up even when a step
        // above fails.
        VerfierChampsDate();
            
    }    

    

    @FXML
    private void GetEncaissements() throws Exception{
        // Entry point for the journal tab. On the first visit GetCaisse fills the caisse combo and
        // sets IdCaisse; setting the combo value there also fires the ChangeCaisse listener, which
        // reloads the journal, and the direct call below installs the page factory for the
        // selected caisse again.
        if (relaodCaisse == false) {
            GetCaisse();
        }
        GetDataEncaissementsSpecifique();
        
    }
    
   
     private void initTablePaiement() {
      
        
        // Three journal columns read VersementModel properties by name through
        // PropertyValueFactory; the date column goes through paiementDateCellValue, which shows
        // "/" when the payment has no date.
        col_type.setCellValueFactory(new PropertyValueFactory<>("typeVersement"));
        col_montant.setCellValueFactory(new PropertyValueFactory<>("montant"));
        col_modalite.setCellValueFactory(new PropertyValueFactory<>("modalite"));
        col_date.setCellValueFactory(cellData -> paiementDateCellValue(cellData));
        
        
    }
    
    private void initTableCreditsClients() {
       
    // The client name comes from the nested client through clientNomCellValue, which gives an
    // empty string when a row has no client; the amounts are read by property name.
    col_nom_client.setCellValueFactory(cellData -> clientNomCellValue(cellData));
      col_versement_client.setCellValueFactory(new PropertyValueFactory<>("totalVerse"));
    col_rest_client.setCellValueFactory(new PropertyValueFactory<>("restantTotal"));
    col_ttc_client.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));
    
       
    } 
    private void initTableCharge() {
       
    // Type, creator and date are nested or optional values resolved by static helpers that fall
    // back to "" or "/" rather than leaving a null in the cell; amount, modalite and comment are
    // read by property name.
    col_type_charge.setCellValueFactory(cellData -> typeChargeDesignationCellValue(cellData));
    col_montant_charge.setCellValueFactory(new PropertyValueFactory<>("montant"));
    col_modalite_charge.setCellValueFactory(new PropertyValueFactory<>("modalite"));
    col_user.setCellValueFactory(cellData -> createurNomCellValue(cellData));
    col_dateCharge.setCellValueFactory(cellData -> chargeDateCellValue(cellData));
    col_Commentaire.setCellValueFactory(new PropertyValueFactory<>("commentaire"));
    
       
    } 
    @FXML
    public void GetDataCreditsClients()throws Exception {
        // Tab index 1 is the client credits tab in every offer, since initialize only removes
        // indices 2 to 4. Installing a new page factory makes the Pagination build the page it
        // shows again, which is how this method reloads.
        if (TabPane.getTabs().get(1).isSelected()) {
             paginationClient.setPageFactory(pageIndex ->CreatePageCreditsClient(pageIndex));
            
        }
        
    }
    
    
    private void addButtonToTableCreditsClients() {
        // Appends an action column whose filled cells each carry one eye icon; clicking it opens
        // the credit details of that row's client.
        TableColumn<VenteModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")){
            colBtn=new TableColumn("Plus"); 
        }
       if (FXMLLoginController.user.getLangage().equals("arb")){
           colBtn=new TableColumn("المزيد"); 
        }
        
        Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>> cellFactory = new Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>>() {
            @Override
            public TableCell<VenteModel, Void> call(final TableColumn<VenteModel, Void> param) {
                final TableCell<VenteModel, Void> cell = new TableCell<VenteModel, Void>() {
                   
                    // The tooltip text is French whatever the user's language.
                    private Tooltip label_details=new Tooltip("Afficher les détails du crédit");
                  
                    private final HBox ele = new HBox();

                    {
                   
                        FontAwesomeIconView eye=new FontAwesomeIconView();
                        eye.setGlyphName("EYE");
                        eye.setSize("20");
                        eye.setFill(Color.valueOf("#155DFC"));
                        eye.setCursor(Cursor.HAND);
                        Tooltip.install(eye, label_details);
                        ele.setAlignment(Pos.CENTER);
                        ele.getChildren().add(eye);

                        // getIndex is read when the click happens, so a cell reused by the
                        // virtualized table for another row opens that row, not the one it was
                        // first built for.
                        eye.setOnMouseClicked((MouseEvent event) -> {
                            VenteModel element = getTableView().getItems().get(getIndex());
                            try {
                                DetailsCreditsClient(element.getClient(),element);
                                
                               
                            } catch (Exception e) {
                                e.printStackTrace();
                                
                            }

                        });

                       
                    }

                    

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty filler rows get no graphic, so the icon, and the getIndex lookup
                        // behind its click, exists only on rows backed by an item.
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

        TableCreditsClients.getColumns().add(colBtn);

    }

    /**
     * Détails du crédit
     * @param Client
     * @param vente
     */
    private void DetailsCreditsClient(ModeleClient Client, VenteModel vente) throws Exception {

        // Opens the client credit window for one row and, when OpenWithParametrs returns, reloads
        // the credits tab so amounts changed in the window show up.
        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsCreditsClient.fxml"));
        Parent root = fxmlLoader.load();
        DetailsCreditsClientController controller = fxmlLoader.getController();
        // The window gets the row's client and the totals already shown in the table (TTC, paid
        // and remaining) rather than fetching them again.
        controller.initWindow(windowsTMP, Client, vente.getTotalTTC(), vente.getTotalVerse(), vente.getRestantTotal());
        
        windowsTMP.OpenWithParametrs(root, "Details crédits", true);
        GetDataCreditsClients();
    }
    
    /**
     * Afficher les details de la vente facture
     */
    @FXML
    private void DetailsVenteFacture(VenteModel venteTMP) throws Exception {
        
        // Opens the invoiced sale details for editing with the given sale, then reloads the client
        // credits.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VentesFacture/DetailsVente.fxml"));
        Parent root = fxmlLoader.load();
       
        WindowsComponent windowsTMP = new WindowsComponent();
       
        DetailsVenteController controller = fxmlLoader.getController();
        controller.initForUpdate(venteTMP, windowsTMP);
        
        windowsTMP.OpenWithParametrs(root, "Details Vente", true);
        GetDataCreditsClients();
             
    }
    
    /**
     * Afficher detail prestation service
     */
    @FXML
    private void DetailsPrestations(VenteModel venteTMP) throws Exception {

        // Récupére le détail d'une prestation selon l'ID
        JSONObject objectTMP = NetworkApi.httpGet("/api/v1/prestations/"+venteTMP.getId());

        // The prestation is fetched by the sale's id and its "data" object turned into a
        // ServiceModele; a response without "data" makes getJSONObject throw before any window
        // opens.
        JSONObject receivedData = objectTMP.getJSONObject("data");

        // Conversion des données en une ServiceModele
        ServiceModele service = ServiceModele.fromJsonDetails(receivedData);

        // Instancier une fenêtre de composante Windows
        WindowsComponent windowsTMP = new WindowsComponent();
            
        

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/PrestationService.fxml"));
        Parent root = fxmlLoader.load();
        
       

        PrestationServiceController controller = fxmlLoader.getController();
        
        // A tva of exactly "0" opens the prestation as not invoiced; any other value, such as
        // "19", opens it as invoiced.
        if(venteTMP.getTva().equals("0")) {
            controller.initForUpdate(service, windowsTMP,"non facture");
        } else {
            controller.initForUpdate(service, windowsTMP,"facture");
        }
        
        windowsTMP.OpenWithParametrs(root, "Ajouter service", true);

        GetDataCreditsClients();
    }

    /**
     * affiche les details de la commande
     * @param marqueTMP 
     */
    @FXML
    private void DetailsCmdClient(VenteModel venteTMP) throws Exception {


        // The client order is fetched by the sale's id from the order details route and parsed
        // before its window is built.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(venteTMP.getId())).getJSONObject("data");
        CommandeClientModel cmd = CommandeClientModel.fromJsonListCommande(objectTMP);
     
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/CommandesClients/DetailsCommande.fxml"));
        Parent root = fxmlLoader.load();
        
        WindowsComponent windowsTMP = new WindowsComponent();
        
        
        DetailsCommandeController controller = fxmlLoader.getController();
        controller.initForUpdate(cmd, windowsTMP);
        
        windowsTMP.OpenWithParametrs(root, "Modifier commande client", true);
        GetDataCreditsClients();

    }

    // Update vente
    @FXML
    private void DetailsVenteAuComptoire(VenteModel venteTMP) throws Exception {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VentesAuComptoir/DetailsVente.fxml"));
        Parent root = fxmlLoader.load();
        
        WindowsComponent windowsTMP = new WindowsComponent();
        
        
        // The class is fully qualified because the imported DetailsVenteController belongs to the
        // VentesFacture package, while this one, with the same simple name, lives in
        // VentesAuComptoir.
        torlabex.Ventes.VentesAuComptoir.DetailsVenteController controller = (torlabex.Ventes.VentesAuComptoir.DetailsVenteController) fxmlLoader.getController();
        controller.initForUpdate(venteTMP, windowsTMP);
        
        windowsTMP.OpenWithParametrs(root, "Update vente", true);

        // Get data
        GetDataCreditsClients();
    }

    /**
     * affichage les details de la vente par Au facilité
     * @param marqueTMP 
     */
    @FXML
    private void DetailsVenteParFacilite(VenteModel venteTMP) throws Exception{
                
            
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VenteParFacilite/DetailsVente.fxml"));
        Parent root = fxmlLoader.load();
        
        WindowsComponent windowsTMP = new WindowsComponent();
        
        
        // Fully qualified for the same reason: this DetailsVenteController is the one from the
        // VenteParFacilite package.
        torlabex.Ventes.VenteParFacilite.DetailsVenteController controller = (torlabex.Ventes.VenteParFacilite.DetailsVenteController) fxmlLoader.getController();
        controller.initForUpdate(venteTMP, windowsTMP);
        
        windowsTMP.OpenWithParametrs(root, "Update Achat", true);

        // Get data
        GetDataCreditsClients();

    }
    
    @FXML
    private void DetailsVenteParCommande(VenteModel venteTMP) throws Exception {
        // Opens the order-based sale details for editing, then reloads the client credits.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VenteParCommande/DetailsVenteParCommande.fxml"));
        Parent root = fxmlLoader.load();
        
        WindowsComponent windowsTMP = new WindowsComponent();
        
        DetailsVenteParCommandeController controller = fxmlLoader.getController();
        controller.initForUpdate(venteTMP, windowsTMP);
        
        windowsTMP.OpenWithParametrs(root, "Update Achat", true);

        GetDataCreditsClients();
    }
    
    // Crédits fournisseurs


    /**
     * Initialiser les colones de la tableview
     */
    private void initTableCreditsFournisseurs() {
        // The supplier name comes from the AchatModel's nested supplier through
        // fournisseurNomCellValue; TTC, remaining and paid amounts are read by property name.
        col_nom_fournisseur.setCellValueFactory(
                cellData -> fournisseurNomCellValue(cellData));

        col_ttc_fournisseur.setCellValueFactory(new PropertyValueFactory<>("TotalTTC"));
        col_rest_fournisseur.setCellValueFactory(new PropertyValueFactory<>("restantTotal"));
        col_versement_fournisseur.setCellValueFactory(new PropertyValueFactory<>("totalVerse"));
    }
    
    /**
     * Ajouter le bouton des actions
     */
    private void addButtonToTableCreditsFournisseurs() {
        // Adds the supplier credits action column, built like the client one: one eye icon per
        // filled row, opening DetailsCreditsFournisseur for the row's supplier and totals.
        TableColumn<AchatModel, Void> colBtn = null;
       
        
        if(FXMLLoginController.user.getLangage().equals("fr")){        
            colBtn = new TableColumn("Plus info");
        } 

        if(FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn= new TableColumn("المزيد");
        }

        Callback<TableColumn<AchatModel, Void>, TableCell<AchatModel, Void>> cellFactory = new Callback<TableColumn<AchatModel, Void>, TableCell<AchatModel, Void>>() {
            @Override
            public TableCell<AchatModel, Void> call(final TableColumn<AchatModel, Void> param) {
                final TableCell<AchatModel, Void> cell = new TableCell<AchatModel, Void>() {

                    private Tooltip label_details = new Tooltip("Afficher les détails du crédit");
                    private HBox ele = new HBox();
                    {

                        /**
                         * Afficher plus d'infos
                         */
                        FontAwesomeIconView eye = new FontAwesomeIconView();
                            eye.setGlyphName("EYE");
                            eye.setSize("20");
                            eye.setFill(Color.valueOf("#155DFC"));
                            eye.setCursor(Cursor.HAND);
                            
                            // Details
                            Tooltip.install(eye, label_details);
                            
                            ele.setAlignment(Pos.CENTER);
                            ele.getChildren().add(eye);
                            eye.setOnMouseClicked((MouseEvent event) -> {
                                // The row is looked up from the cell's current index at click
                                // time, so recycled cells open the right purchase.
                                AchatModel element = getTableView().getItems().get(getIndex());
                                try {
                                    DetailsCreditsFournisseur(element.getFournisseur(),element);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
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
            TableCreditsFournisseurs.getColumns().add(colBtn);        
    }
    
    /**
     * Détails du crédit fournisseur
     * @param Fournisseur
     * @param achat
     */
    private void DetailsCreditsFournisseur(ModeleFournisseur Fournisseur, AchatModel achat) throws Exception {

        // Opens the supplier credit window with the row's supplier and totals, then reloads the
        // supplier credits page.
        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsCreditsFournisseur.fxml"));
        Parent root = fxmlLoader.load();
        DetailsCreditsFournisseurController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, Fournisseur, achat.getTotalTTC(), achat.getTotalVerse(), achat.getRestantTotal());
        
        windowsTMP.OpenWithParametrs(root, "Details Fournisseur", true);
        GetDataCreditsFournisseurs();
    }

    /**
     * Obtenir les crédits fournisseurs
     */
    @FXML
    public void GetDataCreditsFournisseurs() throws Exception {

        // Reloads only when tab index 2 is selected; the Pagination then builds its current page
        // through CreatePageCreditsFournisseur.
        if(TabPane.getTabs().get(2).isSelected()) {

            paginationFournisseur.setPageFactory((Integer pageIndex) -> CreatePageCreditsFournisseur(pageIndex));

        }
    }

    private Node CreatePageCreditsFournisseur(int pageindex) {

        // The overlay shown here is hidden by whichever handler ends the task, success or failure.
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        // Pagination indices start at 0 and the API pages at 1, so page index 0 requests page=1
        // and index 4 requests page=5.
        int pageAPI = pageindex+1;

        Task<ObservableList<AchatModel>> task = new Task<ObservableList<AchatModel>>() {
        @Override
            protected ObservableList<AchatModel> call() throws Exception {
                ObservableList<AchatModel> tempList = FXCollections.observableArrayList();
                try {
                    // Récupérer les données depuis l'API
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteCreditsFournisseur() + "?page=" + pageAPI);

                    // Mettre à jour la pagination uniquement si nécessaire
                    if (objectTMP.has("meta")) {
                        // last_page becomes the page count; the update is posted with
                        // Platform.runLater because this code runs on the task's thread, and it is
                        // skipped when the count already matches.
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (paginationFournisseur.getPageCount() != totalPages) {
                                paginationFournisseur.setPageCount(totalPages);
                                paginationFournisseur.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    // Charger les données dans une liste temporaire
                    JSONArray element = objectTMP.getJSONArray("data");
                    // Each data row is one supplier's credit: the purchase model is parsed from
                    // it, and the same object also yields the supplier's id, name, address and
                    // email.
                    for (int i = 0; i < element.length(); i++) {
                        JSONObject obj = element.getJSONObject(i);
                        AchatModel achat = AchatModel.fromJsonListAchat(obj);

                        // totalRestant, when the row has it, replaces the remaining amount parsed
                        // by fromJsonListAchat.
                        if (obj.has("totalRestant")) {
                            achat.setRestantTotal(obj.get("totalRestant").toString());
                        }

                        // Créer un fournisseur
                        ModeleFournisseur fournisseur = new ModeleFournisseur();
                        // JSONObject.get throws when a key is missing, so a row without id, nom,
                        // adresse or email fails the whole task and none of this page's rows are
                        // shown.
                        fournisseur.setId(obj.get("id").toString());
                        fournisseur.setNom(obj.get("nom").toString());
                        fournisseur.setAdresse(obj.get("adresse").toString());
                        fournisseur.setEmail(obj.get("email").toString());

                        achat.setFournisseur(fournisseur);
                        tempList.add(achat);
                    }
                } catch (Exception ex) {
                    // Rethrowing marks the Task as failed, which runs its onFailed handler on the
                    // FX thread.
                    throw ex;
                }
                return tempList;
            }
        };

        // Gestion de la tâche terminée
        task.setOnSucceeded(event -> loadCreditsFournisseurs(task, event));

        // Gestion des erreurs
        task.setOnFailed(event -> logCreditsFournisseurFailure(task, event));

        // A daemon thread does not keep the JVM alive if the application exits while the request
        // is running.
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        // The page node is the shared table, returned at once with its old rows;
        // loadCreditsFournisseurs swaps the new rows in when the task succeeds.
        return TableCreditsFournisseurs;
    }


    /**
     * Recherche dans les crédits fournisseurs
     */
    private Node CreatePageCreditsFournisseurSearch(int pageindex){
        

        // Same flow as CreatePageCreditsFournisseur with a search parameter; on failure only the
        // overlay is hidden and nothing is logged.
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);


        // The search text is read here on the FX thread, before the task starts, and URL-encoded
        // inside it; for example "Ali & fils" is sent as "Ali+%26+fils", so the ampersand does not
        // split the query.
        String searchTerm = Text_Recherche2.getText();
        

        int pageAPI = pageindex+1;

        Task<ObservableList<AchatModel>> task = new Task<ObservableList<AchatModel>>() {
        @Override
            protected ObservableList<AchatModel> call() throws Exception {
            ObservableList<AchatModel> tempList = FXCollections.observableArrayList();
                try {
                    // Récupérer les données depuis l'API
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteCreditsFournisseur() + "?search=" + (searchTerm != null ? URLEncoder.encode(searchTerm, StandardCharsets.UTF_8.name()) : null) +"&page=" +pageAPI);



                    // Mettre à jour la pagination uniquement si nécessaire
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (paginationFournisseur.getPageCount() != totalPages) {
                                paginationFournisseur.setPageCount(totalPages);
                                paginationFournisseur.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    // Charger les données dans une liste temporaire
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        JSONObject obj = element.getJSONObject(i);
                        AchatModel achat = AchatModel.fromJsonListAchat(obj);

                        if (obj.has("totalRestant")) {
                            achat.setRestantTotal(obj.get("totalRestant").toString());
                        }

                        // Créer un fournisseur
                        ModeleFournisseur fournisseur = new ModeleFournisseur();
                        fournisseur.setId(obj.get("id").toString());
                        fournisseur.setNom(obj.get("nom").toString());
                        fournisseur.setAdresse(obj.get("adresse").toString());
                        fournisseur.setEmail(obj.get("email").toString());

                        achat.setFournisseur(fournisseur);
                        tempList.add(achat);
                    }
                } catch (Exception ex) {
                    throw ex;
                }
                return tempList;
            }
        };

        // Gestion de la tâche terminée
        task.setOnSucceeded(event -> loadCreditsFournisseurSearch(task, event));

        // Gestion des erreurs
        task.setOnFailed(event -> hideProgressCreditsFournisseurSearch(event));

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return TableCreditsFournisseurs;
    }

    /**
     * Get data
     */
    @FXML
    private void GetDataEncaissementsSpecifique() throws Exception {

        // Reloads the journal only while tab index 0 is selected; CreatePage then builds the shown
        // page.
        if(TabPane.getTabs().get(0).isSelected()) {

            pagination.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));

        }
    }
    

 
    private Node CreatePage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
     

        // la période choisie (date_debut2, date_fin2) est celle que les routes du journal envoient
        debut_date = date_debut2.getValue() != null ? date_debut2.getValue().toString() : "";
        fin_date = date_fin2.getValue() != null ? date_fin2.getValue().toString() : "";
        // Converted to the API's 1-based page number.
        final int pageAPI = pageindex + 1;
        // The combo value is captured on the FX thread before the task starts; a null value
        // becomes "" and falls to the default branch of the switch below.
        final String selectedType = type_encaissements_fx.getValue() != null
                ? type_encaissements_fx.getValue()
                : "";

        Task<ObservableList<VersementModel>> task = new Task<ObservableList<VersementModel>>() {
            @Override
            protected ObservableList<VersementModel> call() throws Exception {
                ObservableList<VersementModel> tempList = FXCollections.observableArrayList();
                JSONObject objectTMP = null;
                String url = "";
                // Each case accepts the French and the Arabic label of one entry and picks that
                // journal's route for IdCaisse. For example "Achats" with page index 1 and no
                // period gives the purchase route followed by "?start_date=&end_date=&page=2".
                switch (selectedType) {
                    case "Ventes au comptoir":
                    case "البيع على المنضدة":
                        url = ExternalRoute.getRouteCaisseVentesSansFacture(IdCaisse)
                                + "?start_date=" + debut_date + "&end_date=" + fin_date + "&page=" + pageAPI;
                        break;
                    case "Ventes facturés":
                    case "المبيعات بالفاتورة":
                        url = ExternalRoute.getRouteCaisseVentesFacture(IdCaisse)
                                + "?start_date=" + debut_date + "&end_date=" + fin_date + "&page=" + pageAPI;
                        break;
                    case "Ventes par facilités":
                    case "المبيعات بالتقسيط":
                        url = ExternalRoute.getRouteCaisseVentesParFacilite(IdCaisse)
                                + "?start_date=" + debut_date + "&end_date=" + fin_date + "&page=" + pageAPI;
                        break;
                    case "Ventes par commande":
                    case "المبيعات حسب الطلب":
                        url = ExternalRoute.getRouteCaisseVentesParCommandes(IdCaisse)
                                + "?start_date=" + debut_date + "&end_date=" + fin_date + "&page=" + pageAPI;
                        break;
                    case "Commandes clients":
                    case "طلبات الزبائن":
                        url = ExternalRoute.getRouteCaisseCommandes(IdCaisse)
                                + "?start_date=" + debut_date + "&end_date=" + fin_date + "&page=" + pageAPI;
                        break;
                    case "Achats":
                    case "عمليات الشراء":
                        url = ExternalRoute.getRouteCaisseAchat(IdCaisse)
                                + "?start_date=" + debut_date + "&end_date=" + fin_date + "&page=" + pageAPI;
                        break;
                    case "Charges":
                    case "النفقات":
                        // The charge route is joined with "&" rather than "?", as in every other
                        // use of getRouteAllCharges here, and the selected charge type
                        // (IdtypeCharge) filters this journal too.
                        url = ExternalRoute.getRouteAllCharges(IdCaisse, IdtypeCharge)
                                + "&start_date=" + debut_date + "&end_date=" + fin_date + "&page=" + pageAPI;
                        break;
                    case "versement crédit initial client":
                    case "سداد الائتمان الأولي للعميل":
                        url = ExternalRoute.getRouteCreditInitailCaisse(IdCaisse)
                                + "?start_date=" + debut_date + "&end_date=" + fin_date + "&page=" + pageAPI;
                        break;
                    case "versement crédit initial fournisseur":
                    case "سداد الائتمان الأولي للمورد":
                        url = ExternalRoute.getRouteCreditInitailFournisseur(IdCaisse)
                                + "?start_date=" + debut_date + "&end_date=" + fin_date + "&page=" + pageAPI;
                        break;
                    case "Préstations":
                    case "الخدمات":
                        url = ExternalRoute.getRouteCaissePrestation(IdCaisse)
                                + "?start_date=" + debut_date + "&end_date=" + fin_date + "&page=" + pageAPI;
                        break;
                    case "Abonnements":
                    case "الاشتراكات":
                        // Subscriptions and reservations send no page number, so whichever page
                        // the Pagination shows, the request carries only the period.
                        url = ExternalRoute.getRouteCaisseAbonnements(IdCaisse)
                                + "?start_date=" + debut_date + "&end_date=" + fin_date;
                        break;
                    case "Réservations":
                    case "الحجوزات":
                        url = ExternalRoute.getRouteCaisseReservation(IdCaisse)
                                + "?start_date=" + debut_date + "&end_date=" + fin_date;
                        break;
                    // Any other label, including "", uses the caisse's global route.
                    default:
                        url = ExternalRoute.getRouteCaisseGlobal(IdCaisse)
                                + "?start_date=" + debut_date + "&end_date=" + fin_date + "&page=" + pageAPI;
                }

                try {
                    objectTMP = NetworkApi.httpGet(url);
                    // A response without "meta" leaves the page count as it was.
                    if (objectTMP.has("meta")) {
                        JSONObject meta = objectTMP.getJSONObject("meta");
                        int totalPages = meta.getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                // At most 10 page buttons are shown: with last_page 37 the page
                                // count becomes 37 and the indicator count 10.
                                pagination.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        // Each entry is parsed by VersementModel.fromJson; a parse error fails the
                        // task and logPageFailure prints it.
                        tempList.add(VersementModel.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        // Both handlers run on the FX thread and each hides the overlay shown at the start of this
        // method.
        task.setOnSucceeded(event -> loadPaiement(task, event));
        task.setOnFailed(event -> logPageFailure(task, event));
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return table_paiement;

    }

    @FXML
    private void AjouterVersementClient(VenteModel venteTMP) throws Exception {
        
            // Opens the payment window for one sale with its TTC, total paid (turned into text
            // with + ""), remaining amount, type, id and the sale itself, then reloads the client
            // credits.
            WindowsComponent windowsTMP = new WindowsComponent();
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));
            Parent root = fxmlLoader.load();
            DetailsVersementController controller = fxmlLoader.getController();
            controller.initWindow(
                    windowsTMP,
                    venteTMP.getTotalTTC(),
                    venteTMP.getVersementsTotal() + "",
                    venteTMP.getRestantTotal(),
                    venteTMP.getType(),
                    venteTMP.getId(),
                    venteTMP,
                    null
            );
            windowsTMP.OpenWithParametrs(root, "Details versement", false);
            GetDataCreditsClients();

    }

    @FXML
    private void AjouterVersementFournisseur(AchatModel achatTMP) throws Exception {
        
            // Opens the payment window without passing a purchase, then reloads the supplier
            // credits page.
            WindowsComponent windowsTMP = new WindowsComponent();
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));
            Parent root = fxmlLoader.load();
            DetailsVersementController controller = fxmlLoader.getController();
           
            windowsTMP.OpenWithParametrs(root, "Details versement", false);
            GetDataCreditsFournisseurs();

    }

    @FXML
    private void getSpecifiqueVersement() {

    }

 

    @FXML
    private void afficheToutOperation(ActionEvent event) {
      
    }

    @FXML
    private void afficheVersement(ActionEvent event) {
     
    }

    @FXML
    private void afficheEncaissement(ActionEvent event) {
      
    }

    @FXML
    private void searche(KeyEvent event) {
     
    }

    @FXML
    private void ajouterVersement(ActionEvent event) {
      
    }

    @FXML
    private void clavier(MouseEvent event) {
      
    }

    @FXML
    public void CreditsFournisseurs() throws Exception {
        // Handler that reloads the supplier credits; the tab check inside
        // GetDataCreditsFournisseurs still applies.
        GetDataCreditsFournisseurs();
      
    }


    @FXML
    private void FenetreVerser(ActionEvent event) {
    }

    @FXML
    public void CreditsClient() throws Exception {
        // Handler that reloads the client credits; the tab check inside GetDataCreditsClients
        // still applies.
        GetDataCreditsClients();
    }


    @FXML
    private void AjouterCharge(ActionEvent ev) throws Exception {
           // Opens a new-charge window tied to the current IdCaisse, so the charge belongs to the
           // caisse selected in the journal tab, then reloads the charges page.
           WindowsComponent windowsTMP = new WindowsComponent();
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Charges/DetailsCharge.fxml"));
            Parent root = fxmlLoader.load();
            DetailsChargeController controller = fxmlLoader.getController();
            controller.initWindow(windowsTMP,IdCaisse);
            windowsTMP.OpenWithParametrs(root, "Details charge", false);
            GetDataCharge();
    }

    @FXML
    private void ModifierCharge(ChargeModel data) throws Exception {
           // Opens the charge window prefilled with the row's charge for editing, then reloads the
           // charges.
           WindowsComponent windowsTMP = new WindowsComponent();
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Charges/DetailsCharge.fxml"));
            Parent root = fxmlLoader.load();
            DetailsChargeController controller = fxmlLoader.getController();
            controller.initForUpdate(data,windowsTMP);
            windowsTMP.OpenWithParametrs(root, "Details charge", false);
            GetDataCharge();
    }

    @FXML
    private void LoadPatiecharge() throws Exception {

        // Charge types are fetched only on the first visit after initialize; later visits reuse
        // types_charges as already filled.
        if (!reloadTypeCharge) {
            RemplirTypesCharge();
        }

        // The charges tab is at index 2 for a service subscription, where initialize removed tab
        // 2, and at index 3 otherwise.
        if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {

            if (TabPane.getTabs().get(2).isSelected()) {

                // Calcule.Date3Mois sets its static date_debut and date_actuel, which are parsed
                // into the pickers. Setting them fires the VerfierChampsDate listeners: if both
                // pickers were empty, the first call sees one date and does nothing, the second
                // sees both and loads the charges by period.
                Calcule.Date3Mois();
                date_debut.setValue(LocalDate.parse(Calcule.date_debut));
                date_fin.setValue(LocalDate.parse(Calcule.date_actuel));

            }

        } else {
            if (TabPane.getTabs().get(3).isSelected()) {

                Calcule.Date3Mois();
                date_debut.setValue(LocalDate.parse(Calcule.date_debut));
                date_fin.setValue(LocalDate.parse(Calcule.date_actuel));

            }
        }

    }

    @FXML
    public void GetDataCharge() throws Exception {
        // Same tab-index rule as LoadPatiecharge: index 2 for service, 3 otherwise. The page
        // builder reads the pickers itself, so a period already set still applies.
        if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {

            if (TabPane.getTabs().get(2).isSelected()) {
                paginationCharge.setPageFactory(pageIndex -> CreatePageCharge(pageIndex));

            }

        } else {
            if (TabPane.getTabs().get(3).isSelected()) {
                paginationCharge.setPageFactory(pageIndex -> CreatePageCharge(pageIndex));

            }
        }
    }
    private void GetDataChargeSearch() throws Exception {
        // Search reloads ignore the selected tab and the date pickers.
        paginationCharge.setPageFactory(pageIndex -> CreatePageChargeSearch(pageIndex));
    }
    private Node CreatePageCharge(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
     

        final int pageAPI = pageindex + 1;

        // A period is sent only when both pickers hold a date; with one date only, the request
        // carries no dates at all.
        final String start = date_debut.getValue() != null ? date_debut.getValue().toString() : null;
        final String end = date_fin.getValue() != null ? date_fin.getValue().toString() : null;

        Task<ObservableList<ChargeModel>> task = new Task<ObservableList<ChargeModel>>() {
            @Override
            protected ObservableList<ChargeModel> call() throws Exception {
                ObservableList<ChargeModel> tempList = FXCollections.observableArrayList();
              
                try {
                    // Caisse and type filters come from getRouteAllCharges(IdCaisse,
                    // IdtypeCharge); the page number is appended last, after the optional period.
                    String route = ExternalRoute.getRouteAllCharges(IdCaisse, IdtypeCharge) + "&page=" + pageAPI;
                    if (start != null && end != null) {
                        route = ExternalRoute.getRouteAllCharges(IdCaisse, IdtypeCharge)
                                + "&start_date=" + start + "&end_date=" + end + "&page=" + pageAPI;
                    }
                    JSONObject objectTMP = NetworkApi.httpGet(route);

                    if (objectTMP.has("meta")) {
                        JSONObject meta = objectTMP.getJSONObject("meta");
                        int totalPages = meta.getInt("last_page");
                        Platform.runLater(() -> {
                            if (paginationCharge.getPageCount() != totalPages) {
                                paginationCharge.setPageCount(totalPages);
                                paginationCharge.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ChargeModel.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        task.setOnSucceeded(event -> loadCharge(task, event));
        task.setOnFailed(event -> logChargeFailure(task, event));
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        // As with the other pages, the shared TableauCharge is returned at once and loadCharge
        // fills it later.
        return TableauCharge;

    }
     private Node CreatePageChargeSearch(int pageindex) {
        // Search variant of CreatePageCharge: it sends the text of Text_Recherche3 with the caisse
        // and type filters but no period, and a failed task only hides the overlay.
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
     
        final String searchTerm = Text_Recherche3.getText();
        final int pageAPI = pageindex + 1;

        Task<ObservableList<ChargeModel>> task = new Task<ObservableList<ChargeModel>>() {
            @Override
            protected ObservableList<ChargeModel> call() throws Exception {
                ObservableList<ChargeModel> tempList = FXCollections.observableArrayList();
              
                try {
                    // the search term is encoded so that spaces or '&' cannot alter the query
                    String encodedTerm = searchTerm != null
                            ? URLEncoder.encode(searchTerm, StandardCharsets.UTF_8.name())
                            : null;
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCharges(IdCaisse, IdtypeCharge)+"&search="+encodedTerm+"&page="+pageAPI);

                    if (objectTMP.has("meta")) {
                        JSONObject meta = objectTMP.getJSONObject("meta");
                        int totalPages = meta.getInt("last_page");
                        Platform.runLater(() -> {
                            if (paginationCharge.getPageCount() != totalPages) {
                                paginationCharge.setPageCount(totalPages);
                                paginationCharge.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ChargeModel.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        task.setOnSucceeded(event -> loadChargeSearch(task, event));
        task.setOnFailed(event -> hideProgressChargeSearch(event));
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return TableauCharge;

    }
     private void SearchMethodeCharge() {

        // Clearing the field runs onChargeSearchTextChanged, which reloads through the search page
        // builder with the now empty term.
        Text_Recherche3.textProperty().addListener((observable, oldValue, newValue) ->
                onChargeSearchTextChanged(observable, oldValue, newValue));

        Text_Recherche3.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    // isEmpty is tested, so a field holding only spaces is still searched; an
                    // empty field on Enter shows a notice in the user's language instead.
                    if (Text_Recherche3.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,"
                                    + "veuillez entrer chaine de caractère"
                                    + "dans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف"
                                    + " في حقل البحث!");
                        }
                        alert.showAndWait();
                    } else {
                        // Errors while installing the search factory are dropped here; failures of
                        // the request itself are handled by the task's handlers.
                        try {
                            // تطبيق البحث
                            GetDataChargeSearch();
                        } catch (Exception exception) {
                        }
                    }
                }
            }
        });

    }
         public void GetDataCreditsFournisseursSearch(String value) throws Exception {
        // The search text is read from Text_Recherche2 each time a page is built, so moving
        // between pages keeps the current search.
        paginationFournisseur.setPageFactory(pageIndex -> CreatePageCreditsFournisseurSearch(pageIndex));
    }

    private void SearchMethodeFournisseur(){
        // Clearing the field reloads through the search builder with an empty term; Enter on an
        // empty field shows a warning, otherwise it starts the search.
        Text_Recherche2.textProperty().addListener((observable, oldValue, newValue) ->
                onFournisseurSearchTextChanged(observable, oldValue, newValue));

        Text_Recherche2.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche2.getText().isEmpty()) {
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
                        // return skips the search, so Enter on an empty field only shows the
                        // alert.
                        return;
                    }

                    try {
                        GetDataCreditsFournisseursSearch(Text_Recherche2.getText());
                    } catch (Exception ex) {

                    }

                }
            }
        });
    }

    private void GetDataCreditsClientsSearch() throws Exception {
        // Installs the client search page builder; unlike GetDataCreditsClients it does not check
        // which tab is selected.
        paginationClient.setPageFactory((pageIndex) -> CreatePageCreditsClientSearch(pageIndex));
    }

    private void SearchMethodeClient(){
        // Clearing the field reloads the unfiltered client credits through GetDataCreditsClients;
        // Enter searches when the field has text.
        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) ->
                onClientSearchTextChanged(observable, oldValue, newValue));

        Text_Recherche1.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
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
                        GetDataCreditsClientsSearch();
                    } catch (Exception ex) {

                    }

                }
            }
        });
    }
  
    @FXML
    public void imprimerBonPaiment(VenteModel vente) throws SQLException, JRException, IOException, Exception {

        // Builds the payment receipt from parameters only: the date joined with the user's
        // address, the TTC and the client's name.
        HashMap<String, Object> para = new HashMap<>();
        para.put("Date" , LocalDate.now().toString()+","+FXMLLoginController.user.getAdresse());
        para.put("Modele" ,"Reçu de paiement");
        para.put("Entreprise", FXMLLoginController.user.getName());

        para.put("ttc" , vente.getTotalTTC());
        para.put("Concerner", vente.getClient().getNom() );

        // The .jrxml is loaded from the relative path Fichier/, so it is resolved against the
        // working directory, and it is compiled again on every print.
        JasperDesign jasdi
                = JRXmlLoader.load("Fichier/Recupaiment_1.jrxml");
		JasperReport js = JasperCompileManager.compileReport(jasdi);
		// JREmptyDataSource gives the report a single empty record, so every value reaches it
		// through the parameter map.
		JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    @FXML
    public void imprimerBonPaimentAchat(AchatModel achat) throws SQLException, JRException, IOException, Exception {

        // Clears the shared line list before refilling it from the purchase details.
        ObservableListExemplairesPannier.clear();

        // Lines and barcode fields come from the purchase details route, looked up by the purchase
        // id.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
        System.out.println("route details achat :"+ ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));     
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        // getString on codeBarre and codeBarreAttribut throws when the response lacks them, so the
        // print stops before any report is built.
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");

        for (int i = 0; i < element.length(); i++) {
            // Each line is built from its exemplaire_details and depot objects, then given the
            // purchased quantity and price; setTotalHT takes both to derive the line total.
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite_achat").toString());
            exemplaire.setPrixAchat(element.getJSONObject(i).get("prix_achat").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAcheter(),exemplaire.getPrixAchat());
            ObservableListExemplairesPannier.add(exemplaire);
            
        }
        achat.setListeProduits(ObservableListExemplairesPannier);
        JRBeanCollectionDataSource itemJRB=new JRBeanCollectionDataSource(achat.getListeProduits() );

        HashMap<String, Object> para = new HashMap<>();
        // The lines reach the report as a bean data source in the "collection" parameter, since
        // the main data source is empty.
        para.put("collection", itemJRB );
        para.put("Date" , LocalDate.now().toString());
        para.put("NumDocument", achat.getNumBon()+"");
        para.put("Modele" , "Bon de commande" );
        para.put("Entreprise", FXMLLoginController.user.getName());   
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre != null ? codebarre : "");
        para.put("attcodebarre", "Réf :"+attcodebarre);

        para.put("RC", "");
        para.put("NIF", "");
        para.put("NIS", "");
        // A text value "null" marks an unset field and is replaced with "Indéfini"; the telephone
        // fields are tested against a real null instead.
        para.put("Adresse", !"null".equals(FXMLLoginController.user.getAdresse()) ? FXMLLoginController.user.getAdresse() : "Indéfini");
        para.put("Tel", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
        para.put("Tel2", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
        para.put("Email", FXMLLoginController.user.getEmail());
        para.put("Site", !"null".equals(FXMLLoginController.user.getSitWeb()) ? FXMLLoginController.user.getSitWeb() : "Indéfini");
                
        para.put("Ccp", "");
        para.put("Banque1", ""); 
        para.put("Banque2", "");  
          
        para.put("Concerner", achat.getFournisseur().getNom()); 
        para.put("RC_Concerner", achat.getFournisseur().getRc() != null ? achat.getFournisseur().getRc() : "");
        para.put("NIF_Concerner", achat.getFournisseur().getNif() != null ? achat.getFournisseur().getNif() : "");
        para.put("Adresse_Concerner", achat.getFournisseur().getAdresse() != null ? achat.getFournisseur().getAdresse() : "");
        para.put("Tel_Concerner", achat.getFournisseur().getPhone() != null ? achat.getFournisseur().getPhone() : "");

        JasperDesign jasdi
                = JRXmlLoader.load("Fichier/ImpressionBonCommande.jrxml");
		JasperReport js = JasperCompileManager.compileReport(jasdi);
		JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    @FXML
    public void imprimerBonAchat(AchatModel achat) throws SQLException, JRException, IOException, Exception {

        // Same as imprimerBonPaimentAchat, except that the company block (name, address, phones,
        // email, site) comes from the Magasin returned by GetInfoMagasin.
        ObservableListExemplairesPannier.clear();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
        System.out.println("route details achat :"+ ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));     
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");


        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite_achat").toString());
            exemplaire.setPrixAchat(element.getJSONObject(i).get("prix_achat").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAcheter(),exemplaire.getPrixAchat());
            ObservableListExemplairesPannier.add(exemplaire);
            
        }
        achat.setListeProduits(ObservableListExemplairesPannier);
        JRBeanCollectionDataSource itemJRB=new JRBeanCollectionDataSource(achat.getListeProduits() );

        HashMap<String, Object> para = new HashMap<>();
        para.put("collection", itemJRB );
        para.put("Date" , LocalDate.now().toString());
        para.put("NumDocument", achat.getNumBon()+"");
        // GetInfoMagasin makes its own request on each print.
        Magasin magasin = this.GetInfoMagasin();

        para.put("Modele" , "Bon de commande" );
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre != null ? codebarre : "");
        para.put("attcodebarre", "Réf :"+attcodebarre);


        para.put("RC", "");
        para.put("NIF", "");
        para.put("NIS", "");
        para.put("Adresse", !"null".equals(magasin.getAdresse()) ? magasin.getAdresse() : "/");
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "Indéfini");
        para.put("Site", !"null".equals(magasin.getSiteWeb()) ? magasin.getSiteWeb() : "Indéfini");
                
        para.put("Ccp", "");
        para.put("Banque1", ""); 
        para.put("Banque2", "");  
          
        para.put("Concerner", achat.getFournisseur().getNom()); 
        para.put("RC_Concerner", achat.getFournisseur().getRc() != null ? achat.getFournisseur().getRc() : "");
        para.put("NIF_Concerner", achat.getFournisseur().getNif() != null ? achat.getFournisseur().getNif() : "");
        para.put("Adresse_Concerner", achat.getFournisseur().getAdresse() != null ? achat.getFournisseur().getAdresse() : "");
        para.put("Tel_Concerner", achat.getFournisseur().getPhone() != null ? achat.getFournisseur().getPhone() : "");

        JasperDesign jasdi
                = JRXmlLoader.load("Fichier/ImpressionBonCommande.jrxml");
		JasperReport js = JasperCompileManager.compileReport(jasdi);
		JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    @FXML
    public void imprimerFactureVente(VenteModel vente) throws SQLException, JRException, IOException, Exception {

        JSONObject objectTMP = null;
        // The sale type picks the details route: comptoir, facilité and commande sales, invoiced
        // or not, and client orders. Any other type leaves objectTMP null, so the access to "data"
        // below throws and no invoice is shown.
        switch (vente.getType()) {
            case "vente-comptoir-non-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(vente.getId()));
                break;
            case "vente-comptoir-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(vente.getId()));
                break;
            case "vente-facilite-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesParFacilite(vente.getId()));
                break;
            case "vente-facilite-non-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesParFacilite(vente.getId()));
                break;
            case "vente-commande-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesCommandes(vente.getId()));
                break;
            case "vente-commande-non-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesCommandes(vente.getId()));
                break;
            case "commande-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(vente.getId()));
                break;
            case "commande-non-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(vente.getId()));
                break;
            default:
                break;
        }

        ObservableListExemplairesPannier.clear();

        JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");

        for (int i = 0; i < item.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            // totalfact copies the line total as text for the report.
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");

            ObservableListExemplairesPannier.add(exemplaire);
        }

        vente.setListProduits(ObservableListExemplairesPannier);
        System.out.println("type de vente " + vente.getType());
        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(vente.getListProduits());
        HashMap<String, Object> para = new HashMap<>();
        // Company name and contact come from the Magasin, while RC, NIF, NIS and the tax article
        // come from the logged-in user.
        Magasin magasin = this.GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");

        para.put("CollectionBeanParam", itemJRB);
        para.put("Date", LocalDate.now().toString());
        para.put("NumDocument", vente.getNumeroOrder() + "");
        para.put("tht", vente.getTotal_lettre());
        para.put("modalite", vente.getVersement() != null ? vente.getVersement().getModalite() : "indéfini");
        para.put("Modele", "Facture de vente");
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre);
        para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("Concerner", vente.getClient().getNom());
        para.put("email_Concerner", vente.getClient().getEmail().toString() != "null" ? vente.getClient().getEmail() : "/");
        para.put("RC_Concerner", vente.getClient().getRc().toString() != "null" ? vente.getClient().getRc() : "/");
        para.put("NIF_Concerner", vente.getClient().getNif().toString() != "null" ? vente.getClient().getNif() : "/");
        para.put("NIS_Concerner", vente.getClient().getNis().toString() != "null" ? vente.getClient().getNis() : "Indéfini");
        para.put("Adresse_Concerner", vente.getClient().getAdresse() != null ? vente.getClient().getAdresse() : " ");
        para.put("Tel_Concerner", vente.getClient().getPhone() != null ? vente.getClient().getPhone() : " ");

        // Money values go to the report as text: the amount, a space and the currency's
        // designation_fr.
        para.put("TotalTTC", vente.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TotalHT", vente.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("somme_taxe", vente.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("somme_timber", vente.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TVA", vente.getTva());
        para.put("timber", vente.getTimbre() != null ? vente.getTimbre() : "0");

        para.put("remise", (vente.getRemise() != null ? vente.getRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("restant", vente.getRestantTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        // The amount paid is derived rather than read: TTC 12000 and remaining 4500 give 7500.0,
        // printed with the currency name; a non-numeric amount makes parseDouble throw.
        double versementTotal = Double.parseDouble(vente.getTotalTTC()) - Double.parseDouble(vente.getRestantTotal());
        para.put("vers_total", versementTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("credit_client", vente.getClient().getCreditTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

        para.put("articles_impositionClient", vente.getClient().getArticleImposition() != null ? vente.getClient().getArticleImposition() : "/");
        para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

        JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFactureVente.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

        new JasperViewer(jp, false); //true -- close the main app

        JasperViewer.viewReport(jp, false);//false --don't close the main app
    }

    private void GetCaisse() throws Exception {
        // Refills the static caisse list; the combo items are then built from it in the same
        // order.
        ListeCaisse.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCaisse());

        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            ListeCaisse.add(ModeleCaisse.fromJson(element.getJSONObject(i)));
        }

        caisse.setItems(ListeCaisse.stream().map(ModeleCaisse::getNumero).collect(Collectors.toCollection(FXCollections::observableArrayList)));;
        // The first caisse becomes current; an empty "data" array makes get(0) throw, leaving
        // IdCaisse and the totals unchanged.
        IdCaisse = ListeCaisse.get(0).getIdCaisse();

        // This value change runs both ChangeCaisse listeners registered in initialize: the totals
        // are set again and the journal reloads.
        caisse.setValue(ListeCaisse.get(0).getNumero());
        // #.## keeps up to two decimals and drops trailing zeros: "1500.00" shows as 1500 and
        // "10.456" as 10.46.
        DecimalFormat df = new DecimalFormat("#.##");
        total_compte_current_fx.setText(df.format(Double.parseDouble(ListeCaisse.get(0).getTotal())));
        total_encaissements_fx.setText(df.format(Double.parseDouble(ListeCaisse.get(0).getEncaissement())));
        total_virements_fx.setText(df.format(Double.parseDouble(ListeCaisse.get(0).getVirement())));
        // Marks the caisse list as loaded so GetEncaissements does not fetch it again for this
        // screen.
        relaodCaisse = true;
    }

    @FXML
    private void DetecterCaisse() throws Exception {
       
    }

    private void ChangeCaisse() throws Exception {

        // First listener: maps the selected index to a caisse in ListeCaisse and shows its total,
        // encaissements and virements.
        caisse.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // The combo's selected index matches the ListeCaisse position because both were
                // built by GetCaisse in the same order.
                IdCaisse = ListeCaisse.get(caisse.getSelectionModel().getSelectedIndex()).getIdCaisse();
                ModeleCaisse CaisseActuel = null;
                // The loop keeps the last caisse whose id matches, so with duplicate ids the later
                // one's totals are shown.
                for (int i = 0; i < ListeCaisse.size(); i++) {
                    if (ListeCaisse.get(i).getIdCaisse().equals(IdCaisse)) {
                        CaisseActuel = ListeCaisse.get(i);
                    }
                }
                DecimalFormat df = new DecimalFormat("#.##");
                total_compte_current_fx.setText(df.format(Double.parseDouble(CaisseActuel.getTotal())));
                total_encaissements_fx.setText(df.format(Double.parseDouble(CaisseActuel.getEncaissement())));
                total_virements_fx.setText(df.format(Double.parseDouble(CaisseActuel.getVirement())));
            }
        });

        // Second listener on the same property: sets IdCaisse again and reloads the journal; an
        // error during the reload is dropped.
        caisse.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                IdCaisse = ListeCaisse.get(caisse.getSelectionModel().getSelectedIndex()).getIdCaisse();

                try {
                    GetDataEncaissementsSpecifique();

                } catch (Exception ex) {

                }
            }
        });
    }

    @FXML
    private void GestionCaisses(ActionEvent ev) throws Exception {
        // Delegates to the static caisse management entry point in FXMLInitialController.
        FXMLInitialController.GestionCaisses();
    }

    @FXML
    public void imprimerFactureAchat(AchatModel achat) throws SQLException, JRException, IOException, Exception {
        // A null purchase only shows a warning in the user's language; nothing is fetched or
        // printed.
        if (achat == null) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Veuillez Sélectionner un achat d'abord!");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تنويه");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("الرجاء تحديد عملية شراء أولا!");
            }
            alert.showAndWait();
        } else {

            // Same detail fetch and line building as the other purchase prints, plus totalfact for
            // each line.
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
            System.out.println("route details achat :" + ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
            JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");

            for (int i = 0; i < element.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite_achat").toString());
                exemplaire.setPrixAchat(element.getJSONObject(i).get("prix_achat").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAcheter(), exemplaire.getPrixAchat());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");

                ObservableListExemplairesPannier.add(exemplaire);
            }
            achat.setListeProduits(ObservableListExemplairesPannier);

            for (int i = 0; i < achat.getListeProduits().size(); i++) {
                achat.getListeProduits().get(i).setTotalHT(achat.getListeProduits().get(i).getQuantiteAcheter(), achat.getListeProduits().get(i).getPrixAchat());
            }
            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(achat.getListeProduits());
            HashMap<String, Object> para = new HashMap<>();
            para.put("CollectionBeanParam", itemJRB);
            para.put("Date", LocalDate.now().toString());
            para.put("NumDocument", achat.getNumBon() + "");
            para.put("Modele", "Facture d'achat");
            Magasin magasin = this.GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
            para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
            para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "Indéfini");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("RC", FXMLLoginController.user.getRc() != "null" ? FXMLLoginController.user.getRc() : "Indéfini");
            para.put("NIF", FXMLLoginController.user.getNif() != "null" ? FXMLLoginController.user.getNif() : "Indéfini");
            para.put("NIS", FXMLLoginController.user.getNis() != "null" ? FXMLLoginController.user.getNis() : "Indéfini");
            para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
            para.put("Site", magasin.getSiteWeb() != "null" ? magasin.getSiteWeb() : "/");
            // The amount in words is followed directly by the currency's en_lettre text, with no
            // separator added here.
            para.put("tht", achat.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());

            //LES INFORMATIONS DU FOURNISSEUR CONCERNER
            para.put("Concerner", achat.getFournisseur().getNom());
            System.out.println("RC fournisseur" + achat.getFournisseur().getRc());
            para.put("RC_Concerner", achat.getFournisseur().getRc().toString() != "null" ? achat.getFournisseur().getRc() : "Indéfini");
            para.put("NIF_Concerner", achat.getFournisseur().getNif().toString() != "null" ? achat.getFournisseur().getNif() : "Indéfini");
            para.put("NIS_Concerner", achat.getFournisseur().getNis().toString() != "null" ? achat.getFournisseur().getNis() : "Indéfini");
            para.put("Adresse_Concerner", achat.getFournisseur().getAdresse() != null ? achat.getFournisseur().getAdresse() : "Indéfini");
            para.put("Tel_Concerner", achat.getFournisseur().getPhone() != null ? achat.getFournisseur().getPhone() : "Indéfini");

            para.put("TotalTTC", achat.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", achat.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe", achat.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_timber", achat.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", achat.getTva());
            para.put("timber", achat.getTimber());
            para.put("restant", achat.getRestantTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            // Amount paid is TTC minus remaining: 8000 and 2500 give 5500.0, printed with the
            // currency name.
            double versementTotal = Double.parseDouble(achat.getTotalTTC()) - Double.parseDouble(achat.getRestantTotal());
            para.put("vers_total", versementTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
           
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFactureAchat_1.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

            new JasperViewer(jp, false); //true -- close the main app

            JasperViewer.viewReport(jp, false);//false --don't close the main app

        }

    }

    private Node CreatePageCreditsClient(int pageindex) {
        // Same flow as the supplier credits page, for clients: page index + 1 is requested,
        // last_page sets the page count, and each row yields a VenteModel plus a ModeleClient
        // built from the row's id, nom, adresse and email.
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        int pageAPI = pageindex + 1;
        Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {
            @Override
            protected ObservableList<VenteModel> call() throws Exception {
                ObservableList<VenteModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteCreditsClient() + "?page=" + pageAPI);
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (paginationClient.getPageCount() != totalPages) {
                                paginationClient.setPageCount(totalPages);
                                paginationClient.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        JSONObject obj = element.getJSONObject(i);
                        VenteModel vente = VenteModel.fromJson(obj);
                        // totalRestant overrides the remaining amount parsed by
                        // VenteModel.fromJson when the row has it.
                        if (obj.has("totalRestant")) {
                            vente.setRestantTotal(obj.get("totalRestant").toString());
                        }
                        ModeleClient client = new ModeleClient();
                        client.setId(obj.get("id").toString());
                        client.setNom(obj.get("nom").toString());
                        client.setAdresse(obj.get("adresse").toString());
                        client.setEmail(obj.get("email").toString());
                        vente.setClient(client);
                        tempList.add(vente);
                    }
                } catch (Exception ex) {
                    throw ex;
                }
                return tempList;
            }
        };
        task.setOnSucceeded(event -> loadCreditsClients(task, event));
        task.setOnFailed(event -> logCreditsClientFailure(task, event));
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return TableCreditsClients;
    }

    private Node CreatePageCreditsClientSearch(int pageindex) {
        // Client search page: the text of Text_Recherche1 is URL-encoded into the search
        // parameter, and a failed task only hides the overlay.
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        String searchTerm = Text_Recherche1.getText();
        int pageAPI = pageindex + 1;
        Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {
            @Override
            protected ObservableList<VenteModel> call() throws Exception {
                ObservableList<VenteModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteCreditsClient() + "?search=" + (searchTerm != null ? URLEncoder.encode(searchTerm, StandardCharsets.UTF_8.name()) : null) + "&page=" + pageAPI);
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (paginationClient.getPageCount() != totalPages) {
                                paginationClient.setPageCount(totalPages);
                                paginationClient.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        JSONObject obj = element.getJSONObject(i);
                        VenteModel vente = VenteModel.fromJson(obj);
                        if (obj.has("totalRestant")) {
                            vente.setRestantTotal(obj.get("totalRestant").toString());
                        }
                        ModeleClient client = new ModeleClient();
                        client.setId(obj.get("id").toString());
                        client.setNom(obj.get("nom").toString());
                        client.setAdresse(obj.get("adresse").toString());
                        client.setEmail(obj.get("email").toString());
                        vente.setClient(client);
                        tempList.add(vente);
                    }
                } catch (Exception ex) {
                    throw ex;
                }
                return tempList;
            }
        };
        task.setOnSucceeded(event -> loadCreditsClientSearch(task, event));
        task.setOnFailed(event -> hideProgressCreditsClientSearch(event));
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return TableCreditsClients;
    }

    @FXML
    private void SupprimerVersement(VersementModel versement) throws Exception {
        // Asks for confirmation in the user's language; only a result whose button text is "OK"
        // goes on to the deletion.
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            alert.setTitle("Avertissement");
            alert.setHeaderText("Suppression :   ");
            alert.setContentText("Voulez-vous vraiment supprimer cet élément?");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            alert.setTitle("تحذير");
            alert.setHeaderText("حذف :   ");
            alert.setContentText("هل تريد حقا حذف هذا العنصر?");
        }
        alert.showAndWait();
        if (alert.getResult().getText().equals("OK")) {
            String routeTMP = null;
            // The payment type picks the delete route: purchases, orders, prestations, initial
            // credit, subscriptions and reservations each have one, and every other type, sales
            // included, uses the sale route. The payment id is appended after a "/".
            switch (versement.getTypeVersement()) {
                case "achat-non-facture":
                    routeTMP = "/api/v1/delete-versement-achat";
                    break;
                case "achat-facture":
                    routeTMP = "/api/v1/delete-versement-achat";
                    break;
                case "commande-facture":
                    routeTMP = "/api/v1/delete-versement-commande";
                    break;
                case "commande-non-facture":
                    routeTMP = "/api/v1/delete-versement-commande";
                    break;
                case "prestation":
                    routeTMP = "/api/v1/delete-versement-prestation";
                    break;
                case "credit-initial":
                    routeTMP = "/api/v1/delete-versement-credit-initial";
                    break;
                case "abonnement-facture":
                    routeTMP = "/api/v1/delete-versement-abonnement/";
                    break;
                case "abonnement-non-facture":
                    routeTMP = "/api/v1/delete-versement-abonnement/";
                    break;
                case "reservation-facture":
                    routeTMP = "/api/v1/delete-versement-reservation/";
                    break;
                case "reservation-non-facture":
                    routeTMP = "/api/v1/delete-versement-reservation/";
                    break;
                default:
                    //operation sur vente
                    routeTMP = "/api/v1/delete-versement-vente";
                    break;
            }
            try {
                // The server's reply text is shown as is in an information alert, and the journal
                // is reloaded afterwards.
                String result = NetworkApi.httpPostDelete(routeTMP + "/" + versement.getId());
                //show result 
                Alert Message = new Alert(Alert.AlertType.INFORMATION);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    Message.setTitle("Information");
                    Message.setHeaderText("Suppression :   ");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    Message.setTitle("معلومة");
                    Message.setHeaderText("حذف :   ");
                }
                Message.setContentText(result);
                Message.showAndWait();
                //refrech
                GetDataEncaissementsSpecifique();
            } catch (Exception ex) {
                // A failed delete is only printed; no alert is shown and the journal is not
                // reloaded.
                System.out.println("err supp " + ex);
            }
        }
    }

    @FXML
    private void ModifierVersement(VersementModel versement) throws Exception {
        // Opens the payment window in update mode with the given payment, then reloads the
        // journal.
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(
                getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));
        Parent root = fxmlLoader.load();
        DetailsVersementController controller = fxmlLoader.getController();
        controller.initForUpdate(versement, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Details versement", false);
        GetDataEncaissementsSpecifique();
    }

    @FXML
    public void imprimerRecuPaiment(VersementModel versment) throws SQLException, JRException, IOException, Exception {
        // Receipt for one payment, filled from the payment and the Magasin; amounts carry the
        // currency name and the total in words ends with the currency's en_lettre text.
        HashMap<String, Object> para = new HashMap<>();
        Magasin magasin = GetInfoMagasin();
        para.put("Date", LocalDate.now().toString() + "," + FXMLLoginController.user.getAdresse());
        para.put("Modele", "Reçu de paiement");
        para.put("ttc", versment.getMontant() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("NumDocument", versment.getNum());
        para.put("vers_total", versment.getTotalVerse() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("restant", versment.getRestant() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        System.out.println("total en lettre" + versment.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        para.put("tht", versment.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        // For a payment of type "achat" the client is printed under Entreprise and the Magasin
        // under Concerner; for any other type the two are swapped. When the payment has no client,
        // that parameter is not set.
        if (versment.getTypeVersement().equals("achat")) {
            if (versment.getClient() != null) {
                para.put("Entreprise", versment.getClient().getNom() + "\n" + versment.getClient().getAdresse() + " , " + versment.getClient().getPhone());
            }
            para.put("Concerner", magasin.getNomMagasin() + "\n" + FXMLLoginController.user.getAdresse() + " , " + magasin.getTelephone());
        } else {
            if (versment.getClient() != null) {
                para.put("Concerner", versment.getClient().getNom() + "\n" + versment.getClient().getAdresse() + " , " + versment.getClient().getPhone());
            }
            para.put("Entreprise", magasin.getNomMagasin() + "\n" + FXMLLoginController.user.getAdresse() + " , " + magasin.getTelephone());
        }
        JasperDesign jasdi = JRXmlLoader.load("Fichier/Recu_1.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    private Magasin GetInfoMagasin() throws Exception {
        // Fetches the Magasin details; the "data" object is required and is turned into a Magasin
        // by fromJson.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data = objectTMP.getJSONObject("data");
        return Magasin.fromJson(data);
    }

    @FXML
    public void imprimerBonVente(VenteModel element) throws SQLException, JRException, IOException, Exception {
        JSONObject objectTMP = null;
        // Same route choice as imprimerFactureVente, but an unknown type falls back to the
        // comptoir details route instead of leaving objectTMP null.
        switch (element.getType()) {
            case "vente-comptoir-non-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
                break;
            case "vente-comptoir-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
                break;
            case "vente-facilite-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesParFacilite(element.getId()));
                break;
            case "vente-facilite-non-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesParFacilite(element.getId()));
                break;
            case "vente-commande-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesCommandes(element.getId()));
                break;
            case "vente-commande-non-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesCommandes(element.getId()));
                break;
            case "commande-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(element.getId()));
                break;
            case "commande-non-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(element.getId()));
                break;
        }
        ObservableListExemplairesPannier.clear();
        if (objectTMP == null) {
            objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
        }
        JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
        for (int i = 0; i < item.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(
                    item.getJSONObject(i).getJSONObject("exemplaire_details"),
                    DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
            ObservableListExemplairesPannier.add(exemplaire);
        }
        element.setListProduits(ObservableListExemplairesPannier);
        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListProduits());
        HashMap<String, Object> para = new HashMap<>();
        para.put("CollectionBeanParam", itemJRB);
        para.put("Date", LocalDate.now().toString());
        para.put("NumDocument", element.getNumeroOrder() + "");
        para.put("Modele", "Bon de commande");
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre);
        para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        para.put("attcodebarre", "Réf :" + attcodebarre);
        // RC, NIF, NIS and the address replace the text "null" with "Indéfini".
        para.put("RC", !"null".equals(FXMLLoginController.user.getRc()) ? FXMLLoginController.user.getRc() : "Indéfini");
        para.put("NIF", !"null".equals(FXMLLoginController.user.getNif()) ? FXMLLoginController.user.getNif() : "Indéfini");
        para.put("NIS", !"null".equals(FXMLLoginController.user.getNis()) ? FXMLLoginController.user.getNis() : "Indéfini");
        para.put("Adresse", !"null".equals(FXMLLoginController.user.getAdresse()) ? FXMLLoginController.user.getAdresse() : "Indéfini");
        para.put("Tel", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
        para.put("Tel2", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
        // Tel and Tel2 were already put from the user above; the puts below replace them, since
        // HashMap keeps the last value for a key.
        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "Indéfini");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
        para.put("Concerner", element.getClient().getNom());
        para.put("email_Concerner", element.getClient().getEmail());
        para.put("RC_Concerner", !"null".equals(element.getClient().getRc().toString()) ? element.getClient().getRc() : " ");
        para.put("NIF_Concerner", !"null".equals(element.getClient().getNif().toString()) ? element.getClient().getNif() : " ");
        para.put("NIS_Concerner", !"null".equals(element.getClient().getNis().toString()) ? element.getClient().getNis() : "Indéfini");
        para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
        para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");
        para.put("TotalTTC", element.getTotalTTC() + " DA");
        para.put("TotalHT", element.getTotalHT() + " DA");
        para.put("TVA", element.getTva());
        para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("timber", element.getTimbre() != null ? element.getTimbre() : "0");
        para.put("remise", (element.getRemise() != null ? element.getRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
        para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");
        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCommande.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    @FXML
    public void VersionFR() {
        // Sets the French texts of labels, prompts, the journal, credit and charge columns and the
        // add button.
        fx_encaiss.setText("Encaissement");
        fx_virement.setText("Virements");
        fx_operation.setText("Les opération effectués :");
        caisse.setPromptText("Caisse");
        type_encaissements_fx.setPromptText("Versements");
        btn_caisse.setText("Gestion des caisses");
        
        col_type.setText("Type");
        col_montant.setText("Montant verse");
        col_modalite.setText("Modalité");
        col_date.setText("Date");
        Text_Recherche1.setPromptText("tapez pour chercher ");
        col_nom_client.setText("Nom Client");
        col_ttc_client.setText("Total TTC");
        col_versement_client.setText("Versement Total");
        col_rest_client.setText("Reste Total");
        Text_Recherche2.setPromptText("tapez pour chercher ");
        col_nom_fournisseur.setText("Nom fournisseur");
        col_ttc_fournisseur.setText("Total TTC");
        col_versement_fournisseur.setText("Versement Total");
        col_rest_fournisseur.setText("Reste Total");
        Text_Recherche3.setPromptText("tapez pour chercher ");
        btn_add.setText("Ajouter paiment");
        col_type_charge.setText("Type charge");
        col_montant_charge.setText("Montant");
        col_modalite_charge.setText("Modalite de charge");
        col_user.setText("Nom d'utilisateur");
        
    }

    @FXML
    public void VersionArb() {
        // Sets the Arabic texts, including the date pickers, export buttons and the employee pay
        // columns and controls.
        date_debut.setPromptText("من");
        date_fin.setPromptText("إلى");
        fx_compte_actuel.setText("الحساب الحالي");
        fx_encaiss.setText("اجمالي المدخول");
        fx_virement.setText("التحويلات");
        fx_operation.setText("العمليات  :");
        caisse.setPromptText("الخزينة");
        type_encaissements_fx.setPromptText("المدفوعات");
        btn_caisse.setText("إدارة النقود");
        col_type.setText( "نوع العملية");
        col_montant.setText("المبلغ المدفوع");
        col_modalite.setText("الطريقةالدفع");
        col_date.setText("التاريخ");
        Text_Recherche1.setPromptText("انقر للبحث");
        col_nom_client.setText("اسم الزبون");
        col_ttc_client.setText("ضريبة القيمة المضافة الإجمالية");
        col_versement_client.setText("المبلغ الاجمالي المدفوع");
        col_rest_client.setText("المبلغ الاجمالي المتبقي");
        Text_Recherche2.setPromptText("انقر للبحث ");
        col_nom_fournisseur.setText("اسم المورد");
        col_ttc_fournisseur.setText("ضريبة القيمة المضافة الإجمالية");
        col_versement_fournisseur.setText("المبلغ الاجمالي المدفوع");
        col_rest_fournisseur.setText("المبلغ الاجمالي المتبقي");
        Text_Recherche3.setPromptText("انقر للبحث  ");
        btn_add.setText("إضافة الدفع");
        col_type_charge.setText("نوع التحميل");
        col_montant_charge.setText("المبلغ");
        col_modalite_charge.setText("طريقة الدفع");
        col_user.setText("اسم المستخدم");
        col_dateCharge.setText("تاريخ الدفع");
        exporter.setText("حفظ بصيغة ايكسل");
        exporter2.setText("حفظ بصيغة ايكسل");
        exporter3.setText("حفظ بصيغة ايكسل");
        exporter1.setText("حفظ بصيغة ايكسل");
        fx_chargeTotal.setText("المجموع:");
        fx_EmployeTotal.setText("المجموع حسب الموظف:");
        exporter5.setText("حفظ بصيغة ايكسل");
        col_nom_employe.setText("إسم العامل");
        col_date_debut.setText("تاريخ البداية "); 
        col_date_fin.setText("تاريخ النهاية"); 
        col_date_paiement.setText("تاريخ الدفع"); 
        col_paiement_net.setText("صافي الدفع"); 
        col_paiement_net_total.setText("إجمالي الأرباح"); 
        employeSelect.setPromptText("العامل");
        date_debut5.setPromptText("من");
        date_fin5.setPromptText("إلى");
        btn_add1.setText("ادفع الراتب");
    }
    
    public File save() {
        // Opens a save dialog starting in FXMLInitialController.path; the "*" pattern accepts any
        // name. showSaveDialog returns null when the user cancels.
        FileChooser fileChooser = new FileChooser();
               
     
         fileChooser.setInitialDirectory(
                 new File(torlabex.FXMLInitialController.path));
                
         //Set extension filter
         fileChooser.getExtensionFilters().addAll(
              new FileChooser.ExtensionFilter("Excel Files", "*"));
        
           //Show save file dialog
         return fileChooser.showSaveDialog(save);
    }
    
     
    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {
         // Exports the rows currently loaded in the journal table, which is one API page, to a new
         // workbook sheet.
         int index = 0;
         File f = save();
         
          XSSFWorkbook wbAbon = new XSSFWorkbook();
            XSSFSheet sheetAbon = wbAbon.createSheet("Paiement");
            XSSFRow headrAbon = sheetAbon.createRow(0);
            sheetAbon.autoSizeColumn(0);
            sheetAbon.autoSizeColumn(1);
            sheetAbon.autoSizeColumn(2);
            sheetAbon.autoSizeColumn(3);
            sheetAbon.autoSizeColumn(4);
           
            index = 1;
                // Row 0 holds the column titles; the last column, the action icons, is left out by
                // stopping at size() - 1.
                for (int j = 0; j < table_paiement.getColumns().size() - 1; j++) {
                    headrAbon.createCell(j).setCellValue(table_paiement.getColumns().get(j).getText());
                }
                // Data row i goes to sheet row i + 1. getCellData runs the column's cell value
                // factory, so the file holds what the table shows, for example "/" for a missing
                // date.
                for (int i = 0; i < table_paiement.getItems().size(); i++) {
                    headrAbon = sheetAbon.createRow(i + index);
                    for (int j = 0; j < table_paiement.getColumns().size() - 1; j++) {
                        if (table_paiement.getColumns().get(j).getCellData(i) != null) {
                            headrAbon.createCell(j).setCellValue(table_paiement.getColumns().get(j).getCellData(i).toString());
                        } else {
                            headrAbon.createCell(j).setCellValue("");
                        }
                    }
                }
            // The file name is the chosen path plus a fixed suffix, the current day as yyyy-MM-dd
            // and .xlsx; the extension is added here, not by the dialog.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String fileSuffix = formatter.format(new Date());  
            // try-with-resources closes the stream; a write error is only printed.
            try ( FileOutputStream fileoutMed = new FileOutputStream(f.getPath()+"_DGStock_ListeEncaissement"+ fileSuffix + ".xlsx")) {
                wbAbon.write(fileoutMed);
            }   catch (Exception ex) {
                    System.err.println(ex);  
                }
        
    }
    
     
     
    @FXML
    public void ExportDonnee1() throws FileNotFoundException, IOException  {
        // Same export for the client credits table, with its own sheet and file suffix.
        int index = 0;
         File f = save();
         
          XSSFWorkbook wbAbon = new XSSFWorkbook();
            XSSFSheet sheetAbon = wbAbon.createSheet("Liste Devis");
            XSSFRow headrAbon = sheetAbon.createRow(0);
            sheetAbon.autoSizeColumn(0);
            sheetAbon.autoSizeColumn(1);
            sheetAbon.autoSizeColumn(2);
            sheetAbon.autoSizeColumn(3);
            sheetAbon.autoSizeColumn(4);
           
            index = 1;
                for (int j = 0; j < TableCreditsClients.getColumns().size() - 1; j++) {
                    headrAbon.createCell(j).setCellValue(TableCreditsClients.getColumns().get(j).getText());
                }
                for (int i = 0; i < TableCreditsClients.getItems().size(); i++) {
                    headrAbon = sheetAbon.createRow(i + index);
                    for (int j = 0; j < TableCreditsClients.getColumns().size() - 1; j++) {
                        if (TableCreditsClients.getColumns().get(j).getCellData(i) != null) {
                            headrAbon.createCell(j).setCellValue(TableCreditsClients.getColumns().get(j).getCellData(i).toString());
                        } else {
                            headrAbon.createCell(j).setCellValue("");
                        }
                    }
                }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String fileSuffix = formatter.format(new Date());  
            try ( FileOutputStream fileoutMed = new FileOutputStream(f.getPath()+"_DGStock_CreditClient"+ fileSuffix + ".xlsx")) {
                wbAbon.write(fileoutMed);
            }   catch (Exception ex) {
                    System.err.println(ex);  
                }
    }
    
    @FXML
    public void ExportDonnee2() throws FileNotFoundException, IOException  {
        // Same export for the supplier credits table, with its own file suffix.
        int index = 0;
         File f = save();
         
          XSSFWorkbook wbAbon = new XSSFWorkbook();
            XSSFSheet sheetAbon = wbAbon.createSheet("Liste Devis");
            XSSFRow headrAbon = sheetAbon.createRow(0);
            sheetAbon.autoSizeColumn(0);
            sheetAbon.autoSizeColumn(1);
            sheetAbon.autoSizeColumn(2);
            sheetAbon.autoSizeColumn(3);
            sheetAbon.autoSizeColumn(4);
           
            index = 1;
                for (int j = 0; j < TableCreditsFournisseurs.getColumns().size() - 1; j++) {
                    headrAbon.createCell(j).setCellValue(TableCreditsFournisseurs.getColumns().get(j).getText());
                }
                for (int i = 0; i < TableCreditsFournisseurs.getItems().size(); i++) {
                    headrAbon = sheetAbon.createRow(i + index);
                    for (int j = 0; j < TableCreditsFournisseurs.getColumns().size() - 1; j++) {
                        if (TableCreditsFournisseurs.getColumns().get(j).getCellData(i) != null) {
                            headrAbon.createCell(j).setCellValue(TableCreditsFournisseurs.getColumns().get(j).getCellData(i).toString());
                        } else {
                            headrAbon.createCell(j).setCellValue("");
                        }
                    }
                }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String fileSuffix = formatter.format(new Date());  
            try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath()+"_DGStock_CreditFournisseur"+ fileSuffix + ".xlsx")) {
                wbAbon.write(fileoutMed);
            }   catch (Exception ex) {
                    System.err.println(ex);  
                }
    }

    @FXML
    public void ExportDonnee3() throws FileNotFoundException, IOException {
        // Same export for the charges table, one page of charges as loaded.
        int index = 0;
        File f = save();

        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste Devis");
        XSSFRow headrAbon = sheetAbon.createRow(0);

        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;
        for (int j = 0; j < TableauCharge.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(TableauCharge.getColumns().get(j).getText());
        }

        for (int i = 0; i < TableauCharge.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < TableauCharge.getColumns().size() - 1; j++) {
                if (TableauCharge.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(TableauCharge.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dateCourante = new Date();
        String dateString = dateFormat.format(dateCourante);
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListeDevis" + dateString + ".xlsx");) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }

    }

    private void VerfierChampsDate() {

        // date_debut and date_fin filter the charges: when both hold a date the charges load by
        // period, when both are empty the unfiltered loader runs, and with only one date nothing
        // reloads.
        date_debut.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                if (date_debut.getValue() != null && date_fin.getValue() != null) {
                    try {
                        getChargeParDate();
                    } catch (Exception ex) {
                        System.out.println("err get chage par date " + ex);
                    }
                }
                // Both tests run in turn, but at most one can match, since one needs both pickers
                // set and the other both empty.
                if (date_debut.getValue() == null && date_fin.getValue() == null) {
                    try {
                        GetDataCharge();
                    } catch (Exception ex) {
                        System.out.println("err get chage par date dates vide" + ex);
                    }
                }
            }
        });
        date_fin.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {

                if (date_debut.getValue() != null && date_fin.getValue() != null) {
                    try {
                        getChargeParDate();
                    } catch (Exception ex) {
                    }
                }
                if (date_debut.getValue() == null && date_fin.getValue() == null) {
                    try {
                        GetDataCharge();
                    } catch (Exception ex) {
                    }
                }
            }
        });
        // The journal pickers reload through GetDataEncaissementsSpecifique in both cases, because
        // CreatePage reads the pickers itself and sends empty dates when they are unset.
        date_debut2.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {

                if (date_debut2.getValue() != null && date_fin2.getValue() != null) {
                    try {
                        GetDataEncaissementsSpecifique();
                    } catch (Exception ex) {
                        System.out.println("err date " + ex);
                    }
                }
                if (date_debut2.getValue() == null && date_fin2.getValue() == null) {
                    try {
                        GetDataEncaissementsSpecifique();
                    } catch (Exception ex) {
                        System.out.println("err date " + ex);
                    }
                }
            }
        });
        date_fin2.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {

                if (date_debut2.getValue() != null && date_fin2.getValue() != null) {
                    try {
                        GetDataEncaissementsSpecifique();
                    } catch (Exception ex) {
                        System.out.println("err date " + ex);
                    }
                }
                if (date_debut2.getValue() == null && date_fin2.getValue() == null) {
                    try {
                        GetDataEncaissementsSpecifique();
                    } catch (Exception ex) {
                        System.out.println("err date " + ex);
                    }
                }
            }
        });
        // Pay pickers: with an employee other than "Tous les employes" selected the filtered
        // loader runs, else the plain one; again only both-set or both-empty reloads.
        date_debut5.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {

                if (date_debut5.getValue() != null && date_fin5.getValue() != null) {
                    try {
                        if (employeSelect.getValue() != null && !employeSelect.getValue().equals("Tous les employes")) {
                            FiltrageParEmploye();
                        } else {
                            GetDataPaiementEmploye();
                        }
                    } catch (Exception ex) {
                        System.out.println("err date paiement employe " + ex);
                    }
                }
                if (date_debut5.getValue() == null && date_fin5.getValue() == null) {
                    try {
                        if (employeSelect.getValue() != null && !employeSelect.getValue().equals("Tous les employes")) {
                            FiltrageParEmploye();
                        } else {
                            GetDataPaiementEmploye();
                        }
                    } catch (Exception ex) {
                        System.out.println("err date paiement employe " + ex);
                    }
                }
            }
        });
        date_fin5.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {

                if (date_debut5.getValue() != null && date_fin5.getValue() != null) {
                    try {
                        if (employeSelect.getValue() != null && !employeSelect.getValue().equals("Tous les employes")) {
                            FiltrageParEmploye();
                        } else {
                            GetDataPaiementEmploye();
                        }
                    } catch (Exception ex) {
                        System.out.println("err date paiement employe " + ex);
                    }
                }
                if (date_debut5.getValue() == null && date_fin5.getValue() == null) {
                    try {
                        if (employeSelect.getValue() != null && !employeSelect.getValue().equals("Tous les employes")) {
                            FiltrageParEmploye();
                        } else {
                            GetDataPaiementEmploye();
                        }
                    } catch (Exception ex) {
                        System.out.println("err date paiement employe " + ex);
                    }
                }
            }
        });

    }

    public void getChargeParDate() throws Exception {

        // Installs the by-period page builder; it does not check the selected tab.
        paginationCharge.setPageFactory(pageIndex -> CreatePageParDate(pageIndex));

    }

    private Node CreatePageParDate(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        int pageAPI = pageindex + 1;
        // Empty pickers would give empty date parameters here; the listeners call this only when
        // both are set.
        String start = date_debut.getValue() != null ? date_debut.getValue().toString() : "";
        String end = date_fin.getValue() != null ? date_fin.getValue().toString() : "";

        Task<ObservableList<ChargeModel>> task = new Task<ObservableList<ChargeModel>>() {
            @Override
            protected ObservableList<ChargeModel> call() throws Exception {
                ObservableList<ChargeModel> tempList = FXCollections.observableArrayList();
                try {

                    // Caisse and charge type filters first, then the period and the 1-based page.
                    String route = ExternalRoute.getRouteAllCharges(IdCaisse, IdtypeCharge) + "&start_date=" + start + "&end_date=" + end + "&page=" + pageAPI;
                    JSONObject objectTMP = NetworkApi.httpGet(route);

                    // Pagination info
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (paginationCharge.getPageCount() != totalPages) {
                                paginationCharge.setPageCount(totalPages);
                                // Page indicators are capped at 10 here, while the plain and
                                // search charge pages show one indicator per page.
                                paginationCharge.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                            }
                        });
                    }

                    // Parse page data
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ChargeModel.fromJson(element.getJSONObject(i)));
                    }

                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }

            }
        };

        task.setOnSucceeded(event -> loadChargeParDate(task, event));

        task.setOnFailed(event -> logParDateFailure(task, event));

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return TableauCharge;

    }

    private void Devise() {
        // Each of the three currency labels shows the French or Arabic designation of the user's
        // devise.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
        }
    }

    private void RemplirTypesCharge() throws Exception {
        
        // Reloads the static type list from the non-paginated route and rebuilds the combo items
        // from it in the same order.
        listeTypeCharge.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCategoireChargeNonPagine());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            listeTypeCharge.add(ModeleTypeCharge.fromJson(element.getJSONObject(i)));
        }
        types_charges.setItems(
            listeTypeCharge
                .stream()
                .map(ModeleTypeCharge::getDesignation)
                .collect(Collectors.toCollection(FXCollections::observableArrayList))
    );
    // "Tous types" is appended after the real types, so its index equals listeTypeCharge.size()
    // and ChangedTypeCharge must recognise it by text before indexing the list.
    types_charges.getItems().add("Tous types");

    // Marks the types as loaded for this screen.
    reloadTypeCharge = true;
        

    }

    private void ChangedTypeCharge() throws Exception {
        types_charges.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                // "Tous types" clears IdtypeCharge so the routes carry an empty type; any other
                // choice maps its index to listeTypeCharge and stores that type's id. Either way
                // the charges reload, subject to the tab check in GetDataCharge.
                if (newValue.equals("Tous types")) {
                    IdtypeCharge = "";
                    try {
                        GetDataCharge();
                    } catch (Exception ex) {
                        System.out.println("err get charge par id categorie :" + ex);
                    }
                } else {
                    IdtypeCharge = listeTypeCharge.get(types_charges.getSelectionModel().getSelectedIndex()).getId();
                    try {
                        GetDataCharge();
                    } catch (Exception ex) {
                        System.out.println("err get charge par id categorie :" + ex);
                    }
                }

            }
        });
    }

    private void addButtonToTablePaiment() {
        // Adds the journal action column with print, edit and delete icons in that order.
        TableColumn<VersementModel, Void> colBtn = null;

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<VersementModel, Void>, TableCell<VersementModel, Void>> cellFactory = new Callback<TableColumn<VersementModel, Void>, TableCell<VersementModel, Void>>() {
            @Override
            public TableCell<VersementModel, Void> call(final TableColumn<VersementModel, Void> param) {
                final TableCell<VersementModel, Void> cell = new TableCell<VersementModel, Void>() {

                    // Tooltip texts are fixed French strings.
                    private final Tooltip label_update = new Tooltip("Modifier");
                    private final Tooltip label_Delete = new Tooltip("Supprimer");
                    private final Tooltip label_impression = new Tooltip("Imprimer le reçu");

                    private final HBox ele = new HBox();
                    {

                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setSize("20");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setSize("20");
                        delete.setFill(Color.valueOf("#C02626"));
                        delete.setCursor(Cursor.HAND);

                        FontAwesomeIconView File = new FontAwesomeIconView();
                        File.setGlyphName("PRINT");
                        File.setSize("20");
                        File.setFill(Color.valueOf("#155DFC"));
                        File.setCursor(Cursor.HAND);

                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        Tooltip.install(File, label_impression);

                        ele.getChildren().add(File);
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);

                        File.setOnMouseClicked((MouseEvent event) -> {
                            VersementModel element = getTableView().getItems().get(getIndex());
                            try {
                                // The receipt needs the full payment, so the details are fetched
                                // first with GetDetailsVersement, which keeps the list row's
                                // number.
                                imprimerRecuPaiment(GetDetailsVersement(element));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        update.setOnMouseClicked((MouseEvent event) -> {
                            VersementModel element = getTableView().getItems().get(getIndex());
                            try {
                                // The type tests below use the freshly fetched payment, not the
                                // table row.
                                element = GetDetailsVersement(element);

                                // Charge fees and credit sales are not edited from here
                                if (!element.getTypeVersement().equals("frais_charges") && !element.getTypeVersement().equals("vente-facilite-facture") && !element.getTypeVersement().equals("vente-facilite-non-facture")) {
                                    ModifierVersement(element);
                                }
                                // frais_charges payments show a notice in the user's language
                                // instead; for the two facilité sale types neither branch runs and
                                // the click has no effect.
                                if (element.getTypeVersement().equals("frais_charges")) {
                                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                                        alert.setTitle("Avertissement");
                                        alert.setHeaderText("Alerte :   ");
                                        alert.setContentText("Pour modifier le montant des charges, vous devez vous rendre dans la section charges");
                                    }
                                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                                        alert.setTitle("تحذير");
                                        alert.setHeaderText("تحذير :   ");
                                        alert.setContentText("لتغيير مبلغ النفقات عليك توجه الى جهة النفقات");
                                    }
                                    alert.showAndWait();
                                    return;

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        delete.setOnMouseClicked((MouseEvent event) -> {
                            VersementModel element = getTableView().getItems().get(getIndex());
                            try {
                                // SupprimerVersement asks for confirmation itself and reloads the
                                // journal after deleting.
                                SupprimerVersement(element);
                            } catch (Exception e) {
                                e.printStackTrace();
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

        table_paiement.getColumns().add(colBtn);

    }

    private void addButtonToTableCharge() {

        // Adds edit and delete icons to each charge row.
        TableColumn<ChargeModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {

            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<ChargeModel, Void>, TableCell<ChargeModel, Void>> cellFactory = new Callback<TableColumn<ChargeModel, Void>, TableCell<ChargeModel, Void>>() {
            @Override
            public TableCell<ChargeModel, Void> call(final TableColumn<ChargeModel, Void> param) {
                final TableCell<ChargeModel, Void> cell = new TableCell<ChargeModel, Void>() {
                    Tooltip label_update = new Tooltip("Modifier charge");
                    Tooltip label_Delete = new Tooltip("Supprimer charge");
                    HBox ele = new HBox();


                    {
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setSize("20");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);
                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setSize("20");
                        delete.setFill(Color.valueOf("#C02626"));

                        delete.setCursor(Cursor.HAND);
                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        ele.setSpacing(10.0);
                        ele.setAlignment(Pos.CENTER);
                        update.setOnMouseClicked((MouseEvent event) -> {
                            ChargeModel element = getTableView().getItems()
                                    .get(getIndex());
                            try {
                                ModifierCharge(element);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            TableCreditsClients.refresh();

                        });
                        delete.setOnMouseClicked((MouseEvent event) -> {
                            ChargeModel element = getTableView().getItems()
                                    .get(getIndex());
                            try {
                                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                                if (FXMLLoginController.user.getLangage().equals("fr")) {

                                    alert.setTitle("Avertissement");
                                    alert.setHeaderText("Alerte :   ");
                                    alert.setContentText("Etes-vous s\u00fbr de vouloir supprimer cet \u00e9l\u00e9ment ?\u00a0?!");

                                }
                                if (FXMLLoginController.user.getLangage().equals("arb")) {

                                    alert.setTitle("تحذير");
                                    alert.setHeaderText("تحذير :   ");
                                    alert.setContentText("هل أنت متأكد أنك تريد حذف هذا العنصر؟");

                                }

                                alert.showAndWait();
                                // Only an OK answer deletes; the server reply is shown and the
                                // charges reload through GetDataCharge.
                                if (alert.getResult().getText().equals("OK")) {
                                    try {
                                        String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteCharge(element.getId()));

                                        Alert infoAlert = new Alert(Alert.AlertType.INFORMATION);
                                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                                            infoAlert.setTitle("Information");
                                            infoAlert.setHeaderText("Suppression :   ");
                                        }
                                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                                            infoAlert.setTitle("معلومة");
                                            infoAlert.setHeaderText("حذف :   ");

                                        }
                                        infoAlert.setContentText(result);

                                        infoAlert.showAndWait();


                                        GetDataCharge();
                                    } catch (Exception ex) {
                                        System.out.println("err supp "+ex);

                                    }


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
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
        TableauCharge.getColumns().add(colBtn);

    }

    private void initTablePaiementEmploye() {

        // Shows nom and prenom of the employee separated by a space, or an empty string when the
        // payment has none.
        col_nom_employe.setCellValueFactory(cellData -> {
            if (cellData.getValue().getEmploye() == null) {
                return new SimpleStringProperty("");
            } else {
                return new SimpleStringProperty(cellData.getValue().getEmploye().getNom()+" "+cellData.getValue().getEmploye().getPrenom());
            }
        });
        // The remaining columns read ModelePaiementEmploye properties by name, such as date_debut
        // and net_a_payer.
        col_date_debut.setCellValueFactory(new PropertyValueFactory<>("date_debut"));
        col_date_fin.setCellValueFactory(new PropertyValueFactory<>("date_fin"));
        col_date_paiement.setCellValueFactory(new PropertyValueFactory<>("datePaiement"));
        col_paiement_net.setCellValueFactory(new PropertyValueFactory<>("net_a_payer"));
        col_paiement_net_total.setCellValueFactory(new PropertyValueFactory<>("total_gains"));

    }


    @FXML
    public void GetDataPaiementEmploye() throws Exception {

        // Employees are fetched once per screen, so the filter combo is filled before the first
        // page loads.
        if (!relaodEmploye) {

            GetListeEmploye();

        }
        // The employee tab is index 3 for a service subscription and 4 otherwise, matching the tab
        // removals in initialize.
        if (FXMLLoginController.user.getTypeAbonnement().equals("service")){
            if (TabPane.getTabs().get(3).isSelected()) {

                pagination5
                        .setPageFactory(this::CreatePagePaiementEmploye);
            }
        }
        else {
            if (TabPane.getTabs().get(4).isSelected()) {

                pagination5
                        .setPageFactory(this::CreatePagePaiementEmploye);
            }
        }


    }

    private Node CreatePagePaiementEmploye(int pageindex) {

        // Unfiltered pay page: dates are sent only when both pickers are set, and the first page
        // also refreshes the total net to pay.
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        int pageAPI = pageindex + 1;

        String start = date_debut5.getValue() != null?date_debut5.getValue().toString():null;
        String end = date_fin5.getValue() != null?date_fin5.getValue().toString():null;
        Task<ObservableList<ModelePaiementEmploye>> task = new Task<ObservableList<ModelePaiementEmploye>>() {
            @Override
            protected ObservableList<ModelePaiementEmploye> call() throws Exception {


                ObservableList<ModelePaiementEmploye> tempList = FXCollections.observableArrayList();

                try {
                    String route = ExternalRoute.getRouteAllPaiementEmploye() + "?page=" + pageAPI;
                    if (start != null && end != null) {
                        route = ExternalRoute.getRouteAllPaiementEmploye() + "?start_date=" + start + "&end_date=" + end + "&page=" + pageAPI;
                    }
                    JSONObject objectTMP = NetworkApi.httpGet(route);
                    // Only page index 0 updates EmployeTotal, from meta.total_net_a_payer; later
                    // pages leave the label as it is.
                    if (pageindex == 0 && objectTMP.has("meta") && objectTMP.getJSONObject("meta").has("total_net_a_payer")) {
                        String totalNet = objectTMP.getJSONObject("meta").get("total_net_a_payer").toString();
                        Platform.runLater(() -> {
                            EmployeTotal.setText(totalNet);
                        });
                    }
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        Platform.runLater(() -> {
                            if (pagination5.getPageCount() != totalPages) {
                                pagination5.setPageCount(totalPages);
                                // Indicators are capped at 10, e.g. 25 pages show 10 buttons.
                                pagination5.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                            }
                        });
                    }
                    JSONArray elements = objectTMP.getJSONArray("data");

                    for (int i = 0; i < elements.length(); i++) {


                        tempList.add(ModelePaiementEmploye.fromJson(elements.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {


                    throw ex;
                }
            }
        };
        // Success binds the task's list straight to the table instead of going through a shared
        // backing list.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            paiementEmploye.setItems(task.getValue());
        });

        // Failure hides the overlay, prints the message and warns the user in their language.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            Throwable error = task.getException();
            System.out.println("Error " + error.getMessage());
            Alert alert = new Alert(Alert.AlertType.WARNING);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Information");
                alert.setHeaderText("Alert:  ");
                alert.setContentText("Les informations ne se chargent pas correctement.");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("معلومة");
                alert.setHeaderText("تنبيه :  ");
                alert.setContentText("المعلومات لا تحمل بشكل صحيح.");
            }
            alert.showAndWait();
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();


        return paiementEmploye;
    }

    @FXML
    private void PayerEmploye() throws Exception {

        // Opens the pay window for a new payment, then reloads the employee pay page.
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/PaiementEmploye/PayerEmploye.fxml"));
        Parent root = fxmlLoader.load();

        PayerEmployeController controller = fxmlLoader.getController();

        controller.initWindow(windowsTMP);

        windowsTMP.OpenWithParametrs(root, "Details paiement employe", true);
        GetDataPaiementEmploye();
    }

    @FXML
    private void ModifierPaiementEmploye(ModelePaiementEmploye paiement) throws Exception {
        // Opens the same window in update mode with the chosen payment, then reloads the employee
        // pay page.
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/PaiementEmploye/PayerEmploye.fxml"));
        Parent root = fxmlLoader.load();

        PayerEmployeController controller = fxmlLoader.getController();
        controller.initForUpdate(windowsTMP,paiement);

        windowsTMP.OpenWithParametrs(root, "Details paiement employe", true);
        GetDataPaiementEmploye();
    }

    private void addButtonToTablePaiement() {

        // Adds print, edit and delete icons to each employee pay row; print builds the pay slip
        // with imprimerFicheDePaie.
        TableColumn<ModelePaiementEmploye, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {

            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<ModelePaiementEmploye, Void>, TableCell<ModelePaiementEmploye, Void>> cellFactory = new Callback<TableColumn<ModelePaiementEmploye, Void>, TableCell<ModelePaiementEmploye, Void>>() {
            @Override
            public TableCell<ModelePaiementEmploye, Void> call(final TableColumn<ModelePaiementEmploye, Void> param) {
                final TableCell<ModelePaiementEmploye, Void> cell = new TableCell<ModelePaiementEmploye, Void>() {
                    Tooltip label_update = new Tooltip("Modifier salaire");
                    Tooltip label_Delete = new Tooltip("Supprimer salaire");
                    Tooltip label_impression = new Tooltip("Imprimer fiche de paie");
                    HBox ele = new HBox();


                    {
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setSize("20");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);
                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setSize("20");
                        delete.setFill(Color.valueOf("#C02626"));

                        delete.setCursor(Cursor.HAND);
                        FontAwesomeIconView print = new FontAwesomeIconView();
                        print.setGlyphName("PRINT");
                        print.setSize("20");
                        print.setFill(Color.valueOf("#155DFC"));

                        print.setCursor(Cursor.HAND);
                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        Tooltip.install(print, label_impression);
                        ele.getChildren().add(print);
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        ele.setSpacing(10.0);
                        ele.setAlignment(Pos.CENTER);
                        update.setOnMouseClicked((MouseEvent event) -> {
                            ModelePaiementEmploye element = getTableView().getItems()
                                    .get(getIndex());
                            try {
                                ModifierPaiementEmploye(element);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        print.setOnMouseClicked((MouseEvent event) -> {
                            ModelePaiementEmploye element = getTableView().getItems()
                                    .get(getIndex());

                            try {
                                imprimerFicheDePaie(element);

                            } catch (Exception e) {
                                // A failing pay slip is only printed to the console.
                                System.out.println("Exception :" + e);
                            }

                        });
                        delete.setOnMouseClicked((MouseEvent event) -> {
                            ModelePaiementEmploye element = getTableView().getItems()
                                    .get(getIndex());
                            try {
                                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                                if (FXMLLoginController.user.getLangage().equals("fr")) {

                                    alert.setTitle("Avertissement");
                                    alert.setHeaderText("Alerte :   ");
                                    alert.setContentText("Etes-vous s\u00fbr de vouloir supprimer cet \u00e9l\u00e9ment ?\u00a0?!");

                                }
                                if (FXMLLoginController.user.getLangage().equals("arb")) {

                                    alert.setTitle("تحذير");
                                    alert.setHeaderText("تحذير :   ");
                                    alert.setContentText("هل أنت متأكد أنك تريد حذف هذا العنصر؟");

                                }

                                alert.showAndWait();
                                // After an OK answer the payment is deleted, the reply shown and
                                // the unfiltered pay list reloaded, even when an employee filter
                                // was active.
                                if (alert.getResult().getText().equals("OK")) {
                                    try {
                                        String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeletePaiementEmploye(element.getId()));

                                        Alert infoAlert = new Alert(Alert.AlertType.INFORMATION);
                                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                                            infoAlert.setTitle("Information");
                                            infoAlert.setHeaderText("Suppression :   ");
                                        }
                                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                                            infoAlert.setTitle("معلومة");
                                            infoAlert.setHeaderText("حذف :   ");

                                        }
                                        infoAlert.setContentText(result);

                                        infoAlert.showAndWait();


                                        GetDataPaiementEmploye();
                                    } catch (Exception ex) {
                                        System.out.println("err supp "+ex);

                                    }


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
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
        paiementEmploye.getColumns().add(colBtn);

    }


	@FXML
	public void ExportDonnee4() throws FileNotFoundException, IOException {
		 
		 // HERE OUR CODE TO SAVE FILE 
		 
		 int index = 0;
		 // Exports the loaded employee pay rows; the last, action column is excluded as in the
		 // other exports.
		 File f =save();
	       XSSFWorkbook wbAbon =new XSSFWorkbook();
	       XSSFSheet sheetAbon =wbAbon.createSheet("Liste des paiements des employés");
	       XSSFRow headrAbon=sheetAbon.createRow(0);
	       sheetAbon.autoSizeColumn(0);
	       sheetAbon.autoSizeColumn(1);
	        sheetAbon.autoSizeColumn(2);
	        sheetAbon.autoSizeColumn(3);
	        sheetAbon.autoSizeColumn(4);
	         
	        // headre of table
	       index = 1;
	        
	        for(int j=0;j<paiementEmploye.getColumns().size()-1;j++) {
	        	 
	        	headrAbon.createCell(j).setCellValue(paiementEmploye.getColumns().get(j).getText());
	        }
	        
	        
	        //Liste des paiements emplyées
	        
	        for(int i=0;i<paiementEmploye.getItems().size();i++) {
	        	
	            headrAbon=sheetAbon.createRow(i+1);
	            for(int j=0;j<paiementEmploye.getColumns().size()-1;j++) {
	            	if (paiementEmploye.getColumns().get(j).getCellData(i)!=null) {
	            		headrAbon.createCell(j).setCellValue(paiementEmploye.getColumns().get(j).getCellData(i).toString());

	            	}else {
	            		headrAbon.createCell(j).setCellValue("");
	            	}

	            	 
	            	
	            }
	        	
	        }
	        
	        
	        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	       try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListEpaiementsEemployés" + fileSuffix+ ".xlsx")) {
	                wbAbon.write(fileoutMed);
	        }catch (Exception e) {
	            System.err.println(e);
	        }
}
	
	
	
	private void GetListeEmploye() throws  Exception {
		// Refills the employee list from the non-paginated route and rebuilds employeSelect from
		// the names in the same order.
		RecevedDataHttp.clear();
	
		JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllEmployeNonPagine());
		JSONArray element = objectTMP.getJSONArray("data");
	
		for (int i = 0; i < element.length(); i++) {
			RecevedDataHttp.add(EmployeModele.fromJson(element.getJSONObject(i)));

		}
	
		employeSelect.setItems(
				RecevedDataHttp.stream()
						.map(EmployeModele::getNom)
						.collect(Collectors.toCollection(FXCollections::observableArrayList)));
		// "Tous les employes" goes last, after the names, and is recognised by text in
		// ChangeEmploye and in the date listeners.
		employeSelect.getItems().add("Tous les employes");
		CaisseController.relaodEmploye = true;
		

	}
	
	private void ChangeEmploye() {
		employeSelect.valueProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

				// "Tous les employes" reloads every payment; another entry maps its index to
				// RecevedDataHttp, stores that employee and loads only their payments.
				if (newValue.equals("Tous les employes")) {
					try {
						GetDataPaiementEmploye();

					} catch (Exception ex) {
						System.out.println("err get paiement par id employe :" + ex);
					}
				} 
				else {
					try {
						employe = RecevedDataHttp.get(employeSelect.getSelectionModel().getSelectedIndex());
						FiltrageParEmploye();
					} catch (Exception ex) {
							System.out.println("err selected employe "+ex);
					}
				}

			}

		});
	}
	

	
	private void FiltrageParEmploye() throws Exception {
		// Installs the employee-filtered page builder; there is no tab check.
		pagination5.setPageFactory((pageindex) -> CreatePagePaiementEmployeFiltrage(pageindex));
	}
	
	private Node CreatePagePaiementEmployeFiltrage(int pageindex) {

		this.stackPaneBlack.setVisible(true);
		this.StackPaneProgress.setVisible(true);
		
		final int pageAPI = pageindex+1;
		
		String start = date_debut5.getValue()!= null?date_debut5.getValue().toString():null;
		String end = date_fin5.getValue()!= null?date_fin5.getValue().toString():null;
		// The id is read on the FX thread before the task starts; employe must be set, else this
		// line throws before any request.
		String empId = String.valueOf(employe.getId());

		final Task<ObservableList<ModelePaiementEmploye>> task = new Task<ObservableList<ModelePaiementEmploye>>() {
		    @Override
		    protected ObservableList<ModelePaiementEmploye> call() throws Exception {

		    	ObservableList<ModelePaiementEmploye> tempList = FXCollections.observableArrayList();

		        try {
		        	// employe_id comes first and the period, when both dates are set, is appended
		        	// after the page.
		        	String route = ExternalRoute.getRouteAllPaiementEmploye()+"?employe_id="+empId+"&page="+pageAPI;
					 if (start!=null && end!=null){
						 route=route+"&start_date="+start+"&end_date="+end;
					}
					JSONObject objectTMP = NetworkApi.httpGet(route);
					// As in the unfiltered page, only the first page updates EmployeTotal.
					if(pageindex==0 && objectTMP.has("meta") && objectTMP.getJSONObject("meta").has("total_net_a_payer")){
						String totalNet = objectTMP.getJSONObject("meta").get("total_net_a_payer").toString();
						Platform.runLater(()->EmployeTotal.setText(totalNet));
					}
					if (objectTMP.has("meta")) {
						int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
						Platform.runLater(() -> {
							if (pagination5.getPageCount() != totalPages) {
								pagination5.setPageCount(totalPages);
								pagination5.setMaxPageIndicatorCount(Math.min(totalPages, 10));
							}
						});
					}
					JSONArray elements = objectTMP.getJSONArray("data");

					for (int i = 0; i < elements.length(); i++) {
						tempList.add(ModelePaiementEmploye.fromJson(elements.getJSONObject(i)));
					}

		        }
				catch (Exception ex) {
					throw ex;
		        }
		        return tempList;
		    }
		};
		
		
		// Success refills ObservableListPaiementEmploye; failure only hides the overlay.
		task.setOnSucceeded(event -> loadPaiementEmployeFiltrage(task, event));
		
		task.setOnFailed(event -> hideProgressPaiementEmployeFiltrage(event));
		
		
		final Thread th = new Thread(task);
		th.setDaemon(true);
		th.start();
		return this.paiementEmploye;
	}


	@FXML
	public void imprimerFicheDePaie(ModelePaiementEmploye paiement) throws SQLException, JRException, IOException, Exception {

		// Builds the slip rows in order: the base salary row (code 100), cotisable primes, the
		// code 201 deduction, bareme-imposable primes, the code 301 row, 10 and 15 per cent
		// primes, then primes neither cotisable nor imposable.
		this.ListePrimes.clear();
		this.ListePrimeCotisable.clear();
		this.ListePrimeImposable.clear();
		this.ListePrime10_15.clear();
		// Running sums for the three groups; sommePrimeCotisable is later overwritten with the
		// code 201 deduction itself.
		double sommePrimeCotisable = 0;
		double sommePrimeImposable = 0;
		double sommePrime10_15 = 0;


		// Base salary is hourly rate times hours present: 150 × 160 = 24000. salairePost holds the
		// same product and is the base for percentage primes and for both deductions.
		double salairePost = Double.parseDouble(paiement.getSalaire_base_heure())
				* Double.parseDouble(paiement.getNbr_heures_presences());
		double salaire_de_base = Double.parseDouble(paiement.getSalaire_base_heure())
				* Double.parseDouble(paiement.getNbr_heures_presences());

		// First slip row: code 100, the hours with "/H" as rate and the base amount as gain.
		PrimesModele primeS = new PrimesModele();
		primeS.setMontantTaux(paiement.getSalaire_base_heure());
		primeS.setCode("100");
		primeS.setDesignation("SALAIRE DE BASE");
		primeS.setTaux(paiement.getNbr_heures_presences()+"/H");
		primeS.setGain(salaire_de_base + "");
		primeS.setRetenue("");
		primeS.setEmploye(paiement.getEmploye());
		ListePrimes.add(primeS);

		// PRIME COTISABLE
		for (int i = 0; i < paiement.getListePrimes().size(); i++) {
			// The primes are the payment's own objects, changed in place; later passes recompute
			// the same gain and rate on them, and a later setRetenue shows in every row holding
			// that object.
			PrimesModele prime = paiement.getListePrimes().get(i);
			if (prime.isPrimeCotisable()) {
				prime.setMontantTaux(prime.getMontant());
				System.out.println("prime.getType()) = " + prime.getType());
				if (prime.getType()=="null" ||prime.getType().equals("journaliere")) {
					System.out.println("paiement.getNbr_heures_presences() = " + paiement.getNbr_heures_presences());
					// Daily primes multiply the amount by hours divided by 7 in integer
					// arithmetic: 160 hours give 22, so a 200 prime gains 4400. Integer.parseInt
					// needs whole hours; "160.5" throws.
					int taux = Integer.parseInt(paiement.getNbr_heures_presences()) / 7;
					prime.setTaux(taux + "/J");
					double total_prime = Double.parseDouble(prime.getMontant()) * (taux);
					prime.setGain(total_prime+"");

				} 
				// Monthly primes count once: rate "1/M" and gain equal to the amount.
				if (prime.getType() != null && prime.getType().equals("mensuelle")) {
					prime.setTaux("1/M");
					prime.setGain(prime.getMontant()+"");
				} 
				// Percentage primes apply pourcentage to salairePost: 5 per cent of 24000 gives
				// 1200.
				if (prime.getType() != null && prime.getType().equals("pourcentage") && prime.getPourcentage()!=null ) {
					double total_prime = Double.parseDouble(prime.getPourcentage())*salairePost/100;
					prime.setGain(total_prime+"");
					prime.setTaux("%");
					
				} 
				prime.setRetenue("");
				prime.setEmploye(paiement.getEmploye());
				// The cotisable sum feeds the base of the code 201 row below.
				sommePrimeCotisable += Double.parseDouble(prime.getGain());
				ListePrimeCotisable.add(prime);

			}

		}

		ListePrimes.addAll(ListePrimeCotisable);
		// The code 201 row's base is base salary plus cotisable primes and its deduction is 9 per
		// cent of that: 24000 + 1200 = 25200 gives 2268. The rate text comes from the user's
		// getRetenu.
		PrimesModele primeRetenu = new PrimesModele();
		primeRetenu.setCode("201");
		primeRetenu.setDesignation("RETENU S.S");
		primeRetenu.setMontantTaux((sommePrimeCotisable+salairePost)+"");
		primeRetenu.setTaux(FXMLLoginController.user.getRetenu());
		sommePrimeCotisable = ((sommePrimeCotisable + salairePost ) * 9 / 100d);
		primeRetenu.setGain("");
		primeRetenu.setRetenue(sommePrimeCotisable + "");
		primeRetenu.setEmploye(paiement.getEmploye());
		ListePrimes.add(primeRetenu);

		// Imposable

		for (int i = 0; i < paiement.getListePrimes().size(); i++) {
			// Second pass over every prime, cotisable or not, recomputing gain and rate the same
			// way as above.
			PrimesModele prime = paiement.getListePrimes().get(i);
			prime.setMontantTaux(prime.getMontant());
			System.out.println("prime.getType()) = " + prime.getType());
			if ( prime.getType()=="null" ||prime.getType().equals("journaliere")) {
				System.out.println("paiement.getNbr_heures_presences() = " + paiement.getNbr_heures_presences());
				int taux = Integer.parseInt(paiement.getNbr_heures_presences()) / 7;
				prime.setTaux(taux + "/J");
				double total_prime = Double.parseDouble(prime.getMontant()) * (taux);
				prime.setGain(total_prime+"");

			} 
			if (prime.getType() != null && prime.getType().equals("mensuelle")) {
				prime.setTaux("1/M");
				prime.setGain(prime.getMontant()+"");
			} 
			if (prime.getType() != null && prime.getType().equals("pourcentage") && prime.getPourcentage()!=null ) {
				double total_prime = Double.parseDouble(prime.getPourcentage())*salairePost/100;
				prime.setGain(total_prime+"");
				prime.setTaux("%");
			} 
			
			
			prime.setRetenue("");
			prime.setEmploye(paiement.getEmploye());
			// Only bareme-imposable primes that are not cotisable get their own row here, since
			// cotisable ones are already listed, but the sum below takes every bareme-imposable
			// prime, cotisable or not.
			if(prime.isPrimeImposable()!=false && prime.isPrimeCotisable()==false &&
					prime.getCategorieImposition().equals("bareme")) {
			ListePrimeImposable.add(prime);
			}
        if(prime.isPrimeImposable()!=false && prime.getCategorieImposition().equals("bareme")) {
			
        	sommePrimeImposable += Double.parseDouble(prime.getGain());
			}

		}
		ListePrimes.addAll(ListePrimeImposable);

		PrimesModele primeRevenu = new PrimesModele();
		primeRevenu.setCode("301");
		primeRevenu.setTaux(FXMLLoginController.user.getImpot_revenu_global());
		
		// The code 301 base adds the base salary to the imposable primes: 24000 + 1200 = 25200.
		sommePrimeImposable += salairePost;
		primeRevenu.setMontantTaux(sommePrimeImposable+"");
		primeRevenu.setDesignation("IMPORTS SUR REVENUS GLOBAL");
		primeRevenu.setGain("");

		// CALSUL D'IMPOSITION
		double retenuImportImposable = 0;
		// Under 30000 nothing is withheld; above 30000 and under 35000, 8/10 of the excess (32000
		// gives 1600); from 35000 on, 3/10 of the excess (40000 gives 3000). Exactly 30000 matches
		// no branch and keeps 0.
		if (sommePrimeImposable < 30000) {
			retenuImportImposable = 0d;
		}
		if (sommePrimeImposable > 30000 && sommePrimeImposable < 35000) {

			retenuImportImposable = ((sommePrimeImposable - 30000) * 8) / 10;
		}
		if (sommePrimeImposable >= 35000) {
			retenuImportImposable = ((sommePrimeImposable - 30000) * 3) / 10;

		}
		primeRevenu.setRetenue(retenuImportImposable+"");
		primeRevenu.setEmploye(paiement.getEmploye());
		ListePrimes.add(primeRevenu);

   //impossable 10 % 15 %
		
		
		
		for (int i = 0; i < paiement.getListePrimes().size(); i++) {

			// Third pass: primes in category "10" or "15" get a deduction of that share of their
			// gain; a 2000 gain in category "15" withholds 300.
			PrimesModele prime = paiement.getListePrimes().get(i);
			prime.setMontantTaux(prime.getMontant());

			if (prime.getCategorieImposition().equals("10") || prime.getCategorieImposition().equals("15")) {
				System.out.println("prime.getType()) = " + prime.getType());
				if (prime.getType()=="null" || prime.getType().equals("journaliere")) {
					System.out.println("paiement.getNbr_heures_presences() = " + paiement.getNbr_heures_presences());
					int taux = Integer.parseInt(paiement.getNbr_heures_presences()) / 7;
					prime.setTaux(taux + "/J");
					double total_prime = Double.parseDouble(prime.getMontant()) * (taux);
					prime.setGain(total_prime+"");

				} 
				if (prime.getType() != null && prime.getType().equals("mensuelle")) {
					prime.setTaux("1/M");
					prime.setGain(prime.getMontant()+"");
				} 
				if (prime.getType() != null && prime.getType().equals("pourcentage") && prime.getPourcentage()!=null ) {
					double total_prime = Double.parseDouble(prime.getPourcentage())*salairePost/100;
					prime.setGain(total_prime+"");
					prime.setTaux("%");
				} 
				// The category text itself is the percentage, so "10" or "15" is parsed and
				// divided by 100.
				double retenu_prime = (Double.parseDouble(prime.getGain()) * (Double.parseDouble(prime.getCategorieImposition())/100));
				prime.setRetenue(retenu_prime+"");
				prime.setEmploye(paiement.getEmploye());
				ListePrime10_15.add(prime);

				sommePrime10_15 += Double.parseDouble(prime.getGain());
				
			}
		}
		ListePrimes.addAll(ListePrime10_15);
		//remplir hors charge 
		for (int i = 0; i < paiement.getListePrimes().size(); i++) {
			// Last pass: the two halves of the condition differ only in the category test, so
			// every prime neither cotisable nor imposable is added straight to the slip, with its
			// gain recomputed and no deduction.
			PrimesModele prime = paiement.getListePrimes().get(i);
			prime.setMontantTaux(prime.getMontant());
			if ((prime.getCategorieImposition().toString() == "null" && !prime.isPrimeCotisable() && !prime.isPrimeImposable())||(prime.getCategorieImposition().toString() !="null" && !prime.isPrimeCotisable() && !prime.isPrimeImposable())) {
				if (prime.getType()=="null" || prime.getType().equals("journaliere")) {
					int taux = Integer.parseInt(paiement.getNbr_heures_presences()) / 7;
					prime.setTaux(taux + "/J");
					double total_prime = Double.parseDouble(prime.getMontant()) * (taux);
					prime.setGain(total_prime+"");

				} 
				if (prime.getType() != null && prime.getType().equals("mensuelle")) {
					prime.setTaux("1/M");
					prime.setGain(prime.getMontant()+"");
				} 
				if (prime.getType() != null && prime.getType().equals("pourcentage") && prime.getPourcentage()!=null ) {
					double total_prime = Double.parseDouble(prime.getPourcentage())*salairePost/100;
					prime.setGain(total_prime+"");
					prime.setTaux("%");
				} 
				prime.setRetenue("");
				ListePrimes.add(prime);

			}
		}

		// The rows reach the report as the "collection" parameter; the printed totals (post
		// salary, gains, deductions, net) come from the stored payment, not from the sums computed
		// above.
		JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(ListePrimes);
		HashMap<String, Object> para = new HashMap<String, Object>();

		para.put("collection", itemJRB);
		para.put("salaire_de_post", paiement.getSalaire_poste_total());
		para.put("total_gains", paiement.getTotal_gains());
		para.put("total_retenues", paiement.getTotal_retenu());
		para.put("net_a_payer", paiement.getNet_a_payer());

		// The period reads as the start date, " à ", then the end date.
		para.put("periode", paiement.getDate_debut() + " à " + paiement.getDate_fin());

		para.put("num_emp", paiement.getEmploye().getId());
		Magasin magasin = GetInfoMagasin();

		para.put("employeur", magasin.getNomMagasin());
		para.put("adresse_employeur", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
		para.put("activite", FXMLLoginController.user.getDomain() != "null" ? FXMLLoginController.user.getDomain() : "/");
		para.put("nom_employe", paiement.getEmploye().getNom());
		para.put("adresse_employe", paiement.getEmploye().getAdresse());
		para.put("fonction", paiement.getEmploye().getFonction() != null ? paiement.getEmploye().getFonction().getDesignation() : "");
		para.put("cat", "");
		para.put("sect", "");
		para.put("sit_fam", paiement.getEmploye().getSituation_familiale());
		para.put("nbr_enf", paiement.getEmploye().getNombre_enfant());

		para.put("date_naissance", paiement.getEmploye().getDate_naissance());
		para.put("mat", "");
		para.put("salaire_base", salaire_de_base+"");

		// ASSURANCE SOCIALE
		para.put("nss", paiement.getEmploye().getNss());
		para.put("date_entree", paiement.getEmploye().getDate_embauche());

		para.put("mode_paiement", paiement.getModalite());
		para.put("compte", paiement.getCheque());
		para.put("banque", paiement.getBanque());

		// WRITE REPOTR FICHE
		JasperDesign jasdi = JRXmlLoader.load("Fichier/FicheDePaie.jrxml");
		JasperReport js = JasperCompileManager.compileReport(jasdi);
		JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
		JasperViewer jaspV = new JasperViewer(jp, false);
		JasperViewer.viewReport(jp, false);

	}
    
    private VersementModel GetDetailsVersement(VersementModel paiement) throws Exception {

        // Fetches the full payment for the journal type chosen in type_encaissements_fx; the sale
        // route is the starting value, so the French sale labels, the Arabic sale labels and any
        // unlisted label all end on it.
        String route = ExternalRoute.getRouteDetailsVersementVente(paiement.getId());
        switch (type_encaissements_fx.getValue())
        {
            case "Ventes au comptoir":
                route = ExternalRoute.getRouteDetailsVersementVente(paiement.getId());
                break;
            case "Ventes factur\u00e9s":
                route = ExternalRoute.getRouteDetailsVersementVente(paiement.getId());
                break;
            case "Ventes par facilit\u00e9s":
                route = ExternalRoute.getRouteDetailsVersementVente(paiement.getId());
                break;
            case "Ventes par commande":
                route = ExternalRoute.getRouteDetailsVersementVente(paiement.getId());
                break;
            case "Achats":
            case "عمليات الشراء":
                route = ExternalRoute.getRouteDetailsVersementAchat(paiement.getId());
                break;
            case "Charges":
            case "النفقات":
                route = ExternalRoute.getRouteDetailsVersementCharge(paiement.getId());
                break;
            case "Commandes clients":
            case "طلبات الزبائن":
                route = ExternalRoute.getRouteDetailsVersementCommande(paiement.getId());
                break;
            case "Pr\u00e9stations":
            case "الخدمات":
                route = ExternalRoute.getRouteDetailsVersementPrestation(paiement.getId());
                break;
            case "Abonnements":
            case "الاشتراكات":
                route = ExternalRoute.getRouteDetailsVersementAbonnement(paiement.getId());
                break;
            case "R\u00e9servations":
            case "الحجوزات":
                route = ExternalRoute.getRouteDetailsVersementReservation(paiement.getId());
                break;
            case "versement cr\u00e9dit initial client":
            case "سداد الائتمان الأولي للعميل":
                route = ExternalRoute.getRouteDetailsVersementCreditInitial(paiement.getId());
                break;
            case "versement cr\u00e9dit initial fournisseur":
            case "سداد الائتمان الأولي للمورد":
                route = ExternalRoute.getRouteDetailsVersementSoldIntial(paiement.getId());
                break;
            default:
                break;
        }
        JSONObject objectTMP = NetworkApi.httpGet(route);
        // The details response replaces the object, so the number from the list row is saved first
        // and set back on the result.
        String numero = paiement.getNum();
        paiement = VersementModel.fromJson(objectTMP.getJSONObject("data"));
        paiement.setNum(numero);

        return paiement;
    }
    
    // ------------------------------------------------------------------------------------------//

    // Table paiement Employé
    private void hideProgressPaiementEmployeFiltrage(WorkerStateEvent t) {
        // Failure handler of the employee-filtered page: hides the overlay without reporting
        // anything.
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);
    }

    private void loadPaiementEmployeFiltrage(Task task, WorkerStateEvent t) {
        // Success handler of the employee-filtered page: setAll keeps the list instance bound to
        // the table.
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        ObservableListPaiementEmploye.setAll((Collection<ModelePaiementEmploye>) task.getValue());
        paiementEmploye.setItems(ObservableListPaiementEmploye);

    }

    private void logPaiementEmployeFailure(Task task, WorkerStateEvent t) {
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        task.getException().printStackTrace();
    }

    private void loadPaiementEmploye(Task task, WorkerStateEvent t) {
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        ObservableListPaiementEmploye.setAll((Collection<ModelePaiementEmploye>) task.getValue());
        paiementEmploye.setItems(ObservableListPaiementEmploye);

    }

    private static ObservableValue employeNomCellValue(TableColumn.CellDataFeatures cellData) {
        EmployeModele employe = ((ModelePaiementEmploye) cellData.getValue()).getEmploye();
        String nom = employe != null ? employe.getNom() : "";
        return new SimpleStringProperty(nom);
    }

    private void logParDateFailure(Task task, WorkerStateEvent t) {
        // Failure handler of the charges-by-period page: hides the overlay and prints the stack
        // trace.
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        task.getException().printStackTrace();
    }
    // ------------------------------------------------------------------------------------------//
    // Table charges par date

     private void loadChargeParDate(Task task, WorkerStateEvent t) {
        // Success handler of the charges-by-period page; it shares RecevedDataHttpCharge with the
        // other charge loaders.
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        RecevedDataHttpCharge.setAll((Collection<ChargeModel>) task.getValue());

        TableauCharge.setItems(RecevedDataHttpCharge);
    }
    // ------------------------------------------------------------------------------------------//
    // Table Créance client

    private void hideProgressCreditsClientSearch(WorkerStateEvent t) {
        // A failed client search only hides the overlay.
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);
    }

    private void loadCreditsClientSearch(Task task, WorkerStateEvent t) {
        // Puts a client search page into the static credits list bound to TableCreditsClients.
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        RecevedDataHttpCreditsClients.setAll((Collection<VenteModel>) task.getValue());

        TableCreditsClients.setItems(RecevedDataHttpCreditsClients);
    }

    private void logCreditsClientFailure(Task task, WorkerStateEvent t) {
        // Failure of an unfiltered client credits page: overlay hidden, stack trace printed.
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        task.getException().printStackTrace();
    }

    private void loadCreditsClients(Task task, WorkerStateEvent t) {
        // Success of an unfiltered client credits page; it uses the same list as the search, so
        // either result replaces the other.
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);
        RecevedDataHttpCreditsClients.setAll((Collection<VenteModel>) task.getValue());
        TableCreditsClients.setItems(RecevedDataHttpCreditsClients);
    }

    private void onClientSearchTextChanged(ObservableValue observable, String oldValue, String newValue) {
        // An emptied client search field reloads the unfiltered credits; typed text waits for
        // Enter.
        if (newValue == null || newValue.isEmpty()) {
            try {
                GetDataCreditsClients();
            } catch (Exception e) {
            }
        }
    }
    // ------------------------------------------------------------------------------------------//
    // Table Dette fournisseur

    private void onFournisseurSearchTextChanged(ObservableValue observable, String oldValue, String newValue) {
        // An emptied supplier search field reloads through the search builder, which then sends an
        // empty search term.
        if (newValue == null || newValue.isEmpty()) {
            try {
                GetDataCreditsFournisseursSearch("");

            } catch (Exception e) {
            }
        }
    }

    private void onChargeSearchTextChanged(ObservableValue observable, String oldValue, String newValue) {
        // An emptied charge search field reloads through the charge search builder with an empty
        // term and no period.
        if (newValue == null || newValue.isEmpty()) {
            try {
                GetDataChargeSearch();

            } catch (Exception e) {
            }
        }
    }
    // ------------------------------------------------------------------------------------------//
    // Table charges

    private void hideProgressChargeSearch(WorkerStateEvent t) {
        // A failed charge search only hides the overlay.
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);
    }

    private void loadChargeSearch(Task task, WorkerStateEvent t) {
        // Success of a charge search: replaces the shared charge list and binds it to
        // TableauCharge.
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        RecevedDataHttpCharge.setAll((Collection<ChargeModel>) task.getValue());
        
        TableauCharge.setItems(RecevedDataHttpCharge);
    }

    private void logChargeFailure(Task task, WorkerStateEvent t) {
        // Failure of a plain charge page: overlay hidden, stack trace printed.
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        task.getException().printStackTrace();
    }

    private void loadCharge(Task task, WorkerStateEvent t) {
        // Success of a plain charge page, into the same shared list as the search and by-period
        // loads.
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        RecevedDataHttpCharge.setAll((Collection<ChargeModel>) task.getValue());
        
        TableauCharge.setItems(RecevedDataHttpCharge);
    }

    private void logPageFailure(Task task, WorkerStateEvent t) {
        // Failure of a journal page: overlay hidden, stack trace printed.
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);
        task.getException().printStackTrace();
    }

    /**
     * charger les données paiement reçues par la tâche dans la table des paiements
     */
    private void loadPaiement(Task task, WorkerStateEvent t) {
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);
        // setAll keeps the instance bound to table_paiement, so setItems below leaves the same
        // list in place on later pages.
        RecevedDataPaiementHttp.setAll((Collection<VersementModel>) task.getValue());
        table_paiement.setItems(RecevedDataPaiementHttp);
    }
    // ------------------------------------------------------------------------------------------//
    // Table dette fournisseur
    private void hideProgressCreditsFournisseurSearch(WorkerStateEvent t) {
        // A failed supplier search only hides the overlay.
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);
    }

    private void loadCreditsFournisseurSearch(Task task, WorkerStateEvent t) {
        // Success of a supplier search: fills the static supplier credits list and binds it to the
        // table.
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        RecevedDataHttpCreditsFournisseurs.setAll((Collection<AchatModel>) task.getValue());
        
        TableCreditsFournisseurs.setItems(RecevedDataHttpCreditsFournisseurs);
    }

    private void logCreditsFournisseurFailure(Task task, WorkerStateEvent t) {
        // Failure of a plain supplier credits page: overlay hidden, stack trace printed.
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        task.getException().printStackTrace();
    }

    private void loadCreditsFournisseurs(Task task, WorkerStateEvent t) {
        // Success of a plain supplier credits page, into the same list the search uses.
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        RecevedDataHttpCreditsFournisseurs.setAll((Collection<AchatModel>) task.getValue());
        
        TableCreditsFournisseurs.setItems(RecevedDataHttpCreditsFournisseurs);
    }

    /**
     * Cell value for the supplier name column: the nested supplier's name, or "" when the purchase
     * has none.
     */
    private static ObservableValue fournisseurNomCellValue(TableColumn.CellDataFeatures cellData) {
        // récupération du nom du fournisseur de l'achat
        ModeleFournisseur fournisseurModel = ((AchatModel) cellData.getValue()).getFournisseur();
        String nom = fournisseurModel != null ? fournisseurModel.getNom() : "";
        return new SimpleStringProperty(nom);
    }

    private static ObservableValue chargeDateCellValue(TableColumn.CellDataFeatures cellData) {

        // Cell value for the charge date column: the payment date, or "/" when the charge has
        // none.
        String date = ((ChargeModel) cellData.getValue()).getDatePaiment() != null ? ((ChargeModel) cellData.getValue()).getDatePaiment() : "/";

        return new SimpleStringProperty(date);
    }

    private static ObservableValue createurNomCellValue(TableColumn.CellDataFeatures cellData) {
        // récupération du nom du créateur de la charge
        ModeleUserAdmin createur = ((ChargeModel) cellData.getValue()).getCreateur();
        String nom = createur != null ? createur.getName() : "";
        return new SimpleStringProperty(nom);
    }

    private static ObservableValue typeChargeDesignationCellValue(TableColumn.CellDataFeatures cellData) {
        // Cell value for the charge type column: the type's designation, or "" when no type is
        // attached.
        ModeleTypeCharge TypeCharge = ((ChargeModel) cellData.getValue()).getTypeCharge();
        String designation = TypeCharge != null ? TypeCharge.getDesignation() : "";
        return new SimpleStringProperty(designation);
    }

    private static ObservableValue clientNomCellValue(TableColumn.CellDataFeatures cellData) {
        // récupération du nom du client de la vente
        ModeleClient clientTMP = ((VenteModel) cellData.getValue()).getClient();
        String nom = clientTMP != null ? clientTMP.getNom() : "";
        return new SimpleStringProperty(nom);
    }

    /**
     *
     * @param cellData
     * @return la date de paiement ou / s'il n'y a pas de date de paiement
     */
    private static ObservableValue paiementDateCellValue(TableColumn.CellDataFeatures cellData) {

        // Reads the payment date twice, once to test and once to return it, falling back to "/".
        String date = ((VersementModel) cellData.getValue()).getDatePaiment() != null ? ((VersementModel) cellData.getValue()).getDatePaiment() : "/";

        return new SimpleStringProperty(date);
    }
    
}
