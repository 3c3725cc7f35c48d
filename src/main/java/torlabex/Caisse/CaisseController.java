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

public class CaisseController implements Initializable{
     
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
    
   
    public  ObservableList<VersementModel> RecevedDataPaiementHttp=FXCollections.observableArrayList();
    
    public static ObservableList<VenteModel>RecevedDataHttpCreditsClients=null;
     public static ObservableList<AchatModel>RecevedDataHttpCreditsFournisseurs=null;
    
     private ObservableList<ChargeModel> RecevedDataHttpCharge=FXCollections.observableArrayList();
    
    
    @FXML
    private JFXComboBox<String> caisse;
    
    
    private static ObservableList<ModeleCaisse> ListeCaisse=FXCollections.observableArrayList();
    
     private static String IdCaisse="";
    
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
    
    private EmployeModele employe=null;
    
    private ObservableList<EmployeModele>RecevedDataHttp=FXCollections.observableArrayList();
    
    
    @FXML
    private Pagination pagination5;
    private static int totalPaiementEmploye;
    private static int per_pagePaiementEmploye;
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
    private String IdtypeCharge="";
    private static ObservableList<ModeleTypeCharge> listeTypeCharge=FXCollections.observableArrayList();
    private static boolean reloadTypeCharge=false;
    private static boolean relaodEmploye=false;
    private static boolean relaodCaisse=false;
    @FXML
    private JFXDatePicker date_debut2;
    @FXML
    private JFXDatePicker date_fin2;
    private String debut_date="";
    private String fin_date="";

  @Override
    public void initialize(URL url, ResourceBundle rb) {
        reloadTypeCharge=false;
        relaodEmploye=false;
        relaodCaisse=false;
        DetailsChargeController.reload=true;
       if (FXMLLoginController.user.getLangage().equals("fr")){ VersionFR(); }
       if (FXMLLoginController.user.getLangage().equals("arb")){ VersionArb(); }
        // hide the tabs that the subscription offer and its modules do not include
        if (!FXMLLoginController.user.getOffre().getDesignation().equals("LITE") && !FXMLLoginController.user.getOffre().getDesignation().equals("FREE")){
            if (!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.getModulesOffre().containsValue("paiements employes")) {
               TabPane.getTabs().remove(4);
            }
           
        }
        else if (!FXMLLoginController.user.getModulesOffre().containsValue("charges & depenses")) { 
           TabPane.getTabs().remove(4); 
            if (!FXMLLoginController.user.getModulesOffre().containsValue("paiements employes")) {
               TabPane.getTabs().remove(3);
            }
           
        }
        else if (!FXMLLoginController.user.getModulesOffre().containsValue("paiements employes")) { 
           TabPane.getTabs().remove(4); 
           
        }
        Devise();
        try {
            
            try {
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
        
        RecevedDataPaiementHttp=FXCollections.observableArrayList();
        
        RecevedDataHttpCreditsClients=FXCollections.observableArrayList();
        RecevedDataHttpCreditsFournisseurs=FXCollections.observableArrayList();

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
            System.out.println("exp GetDataPaiementsGlobal :" + e);
            e.printStackTrace();
        }

            SearchMethodeClient();
             SearchMethodeCharge();
             SearchMethodeFournisseur();
            
            ChangeCaisse();
            ChangedTypeCharge();
            ChangeEmploye();
            
        } catch (Exception ex) {
           System.out.println("err ChangedTypeCharge"+ex);
        }
        VerfierChampsDate();
            
    }    

    

    @FXML
    private void GetEncaissements() throws Exception{
        if (relaodCaisse == false) {
            GetCaisse();
        }
        GetDataEncaissementsSpecifique();
        
    }
    
   
     private void initTablePaiement() {
      
        
        col_type.setCellValueFactory(new PropertyValueFactory<>("typeVersement"));
        col_montant.setCellValueFactory(new PropertyValueFactory<>("montant"));
        col_modalite.setCellValueFactory(new PropertyValueFactory<>("modalite"));
        col_date.setCellValueFactory(cellData -> _lambda$initTablePaiement$0(cellData));
        
        
    }
    
    private void initTableCreditsClients() {
       
    col_nom_client.setCellValueFactory(cellData -> _lambda$initTableCreditsClients$1(cellData));
      col_versement_client.setCellValueFactory(new PropertyValueFactory<>("totalVerse"));
    col_rest_client.setCellValueFactory(new PropertyValueFactory<>("restantTotal"));
    col_ttc_client.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));
    
       
    } 
    private void initTableCharge() {
       
    col_type_charge.setCellValueFactory(cellData -> _lambda$initTableCharge$2(cellData));
    col_montant_charge.setCellValueFactory(new PropertyValueFactory<>("montant"));
    col_modalite_charge.setCellValueFactory(new PropertyValueFactory<>("modalite"));
    col_user.setCellValueFactory(cellData -> _lambda$initTableCharge$3(cellData));
    col_dateCharge.setCellValueFactory(cellData -> _lambda$initTableCharge$4(cellData));
    col_Commentaire.setCellValueFactory(new PropertyValueFactory<>("commentaire"));
    
       
    } 
    @FXML
    public void GetDataCreditsClients()throws Exception {
        if (TabPane.getTabs().get(1).isSelected()) {
             paginationClient.setPageFactory(pageIndex ->CreatePageCreditsClient(pageIndex));
            
        }
        
    }
    
    
    private void addButtonToTableCreditsClients() {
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
    
}
