package torlabex;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import torlabex.Caisse.CaisseController;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.AchatModel;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ModeleCaisse;
import torlabex.Routage.ExternalRoute;

import io.github.palexdev.materialfx.controls.MFXNotificationCenter;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import javafx.animation.FadeTransition;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.json.JSONArray;
import org.json.JSONObject;

public class FXMLInitialController implements Initializable {

    @FXML
    private MFXScrollPane ScrollMenu;

    private static ObservableList<ExemplaireModel> ExemplaireDepot = FXCollections.observableArrayList();
    private static ObservableList<ExemplaireModel> listExemplaires = FXCollections.observableArrayList();

    @FXML
    private TableView<ExemplaireModel> tabPointage;
    public static TableView<ExemplaireModel> tabPointage2;
    @FXML
    private TableColumn<ExemplaireModel, String> nom;
    @FXML
    private TableColumn<ExemplaireModel, String> qte;
    @FXML
    private TableColumn<ExemplaireModel, String> qte22;
    @FXML
    private TableColumn<ExemplaireModel, String> qte33;
    @FXML
    private TableColumn<ExemplaireModel, String> dateexp;

    @FXML
    private Label DesigModele;
    @FXML
    private Label Catego;
    public static Label DesigModele2;
    public static Label Catego2;

    Connection conn;
    PreparedStatement pst = null;
    ResultSet rs = null;
    @FXML
    private AnchorPane DetailDepot;
    private static AnchorPane DetailDepot2;

    @FXML
    private Label depot_name;

    private static Label depot_name2;

    @FXML
    private TableView<ExemplaireModel> tabPointage1;
    private static TableView<ExemplaireModel> tabPointage12;
    @FXML
    private TableColumn<ExemplaireModel, String> nom1;
    @FXML
    private TableColumn<ExemplaireModel, String> qte1;
    @FXML
    private TableColumn<ExemplaireModel, String> qte2;
    @FXML
    private TableColumn<ExemplaireModel, String> qte3;
    @FXML
    private TableColumn<ExemplaireModel, String> dateexp1;

    private static ExemplaireModel exemplaire = null;

    private Label label;

    @FXML
    private AnchorPane drawerPane;
    @FXML
    private HBox opacityPane;
    public static AnchorPane drawerPane2;
    public static HBox opacityPane2;

    private Parent initialParent;

    @FXML
    private BorderPane mainBorderPan;

    @FXML
    private VBox panel;

    @FXML
    ToggleButton fx_btn_Accueil;
    @FXML
    ToggleButton fx_Button_Configuration;
    @FXML
    ToggleButton fx_Button_Webhook;
    @FXML
    ToggleButton fx_Button_FacebookWebhook;
    @FXML
    ToggleButton fx_btn_Achat;
    @FXML
    ToggleButton fx_btn_depot;
    @FXML
    TitledPane fx_btn_organisation;
    @FXML
    TitledPane fx_btn_services;
    @FXML
    TitledPane fx_btn_stock;
    @FXML
    private ToggleButton fx_btn_client;
    @FXML
    private ToggleButton fx_btn_fournisseur;
    @FXML
    TitledPane fx_btn_commandes;
    @FXML
    TitledPane fx_btn_vente;
    @FXML
    ToggleButton livraisons;
    @FXML
    ToggleButton Marquetplace;
    @FXML
    ToggleButton paiment;
    @FXML
    ToggleButton inventaire;
    @FXML
    ToggleButton fx_Button_Historique;
    @FXML
    ToggleButton fx_Button_Types_Vehicules1;
    @FXML
    ToggleButton fx_Button_Vehicules1;
    @FXML
    ToggleButton fx_Button_Types_Vehicules2;
    @FXML
    ToggleButton fx_Button_Vehicules;
    @FXML
    ToggleButton fx_Button_Vehicules2;
    @FXML
    ToggleButton fx_Button_RetourVente;
    @FXML
    ToggleButton fx_Button_Service;
    @FXML
    ToggleButton fx_Button_PrestationNonFacture;
    @FXML
    ToggleButton fx_Button_PrestationFacture;
    @FXML
    ToggleButton fx_Button_Reclamations;
    @FXML
    ToggleButton fx_Button_devis_Prestation;
    @FXML
    ToggleButton fx_Button_PrestationExpire;
    @FXML
    ToggleButton fx_Button_Categories_Produits1;
    @FXML
    ToggleButton fx_Button_Types_Produits1;
    @FXML
    ToggleButton fx_Button_Types_Produits11;
    @FXML
    ToggleButton fx_Button_Ville;
    @FXML
    ToggleButton fx_Button_CategorieCharge;
    @FXML
    ToggleButton fx_Button_etatPrestation;
    @FXML
    ToggleButton fx_Button_categoclient;

    // MENU ORGANISATION
    @FXML
    private ToggleGroup leftMenu;
    private MFXNotificationCenter notificationDG;

    @FXML
    private Label lblTitre;

    @FXML
    private VBox vBoxMenu, VBoxGorganisation, VBoxPrestation, VBoxVentes, VBoxCmd, VBoxStock, VBoxRelation;

    @FXML
    private ToggleButton fx_Button_Devis;

    @FXML
    private ToggleGroup leftMenu11;

    @FXML
    private ToggleButton fx_Button_Strategie;

    @FXML
    private ToggleGroup leftMenu112;

    @FXML
    private ToggleButton fx_Button_Planning;

    @FXML
    private ToggleGroup leftMenu1121;

    @FXML
    private ToggleButton fx_Button_Client;

    @FXML
    private ToggleGroup leftMenu1;

    @FXML
    private ToggleButton fx_Button_Categorie_Client;

    @FXML
    private ToggleGroup leftMenu12;

    @FXML
    private ToggleButton fx_Button_Parcours;

    @FXML
    private ToggleGroup leftMenu121;

    @FXML
    private ToggleButton fx_Button_Fournisseur;

    @FXML
    private ToggleGroup leftMenu1211;

    @FXML
    private ToggleButton fx_Button_Categories_Produits;

    @FXML
    private ToggleGroup leftMenu111;

    @FXML
    private ToggleButton fx_Button_Marques, fx_Button_Types_Produits, fx_Button_Promotions, fx_Button_Stock, fx_Button_Services;

    // VIEW PAIEMENT
    @FXML
    private ToggleButton Paiement;

    @FXML
    private ToggleButton fx_Button_Taches, fx_Button_Pointages, fx_Button_Types_Vehicules, fx_Button_Devise, fx_Button_Compte_Argent, fx_Button_Depenses, fx_Button_Paiement_Client, fx_Button_Paiement_Fournisseur, fx_Button_Missions, fx_Button_Parametres;

    @FXML
    private JFXButton fx_Button_Ajouter, fx_Button_Modifier, fx_Button_Supprimer, fx_Button_Export;
    @FXML
    private Accordion ListeTitledPane;
    @FXML
    private Label fx_DesigModele;
    @FXML
    private TextField Text_Recherche, Text_Recherche1;

    FilteredList<ExemplaireModel> filterdata, filterdata2;
    FilteredList<ModeleCaisse> filterdata3;

    public Stage stage;

    private CaisseController CaisseAccueil = null;

    private static ObservableList<ModeleCaisse> ListeCaisse = FXCollections.observableArrayList();
    @FXML
    private TextField Text_RechercheCaisse;
    @FXML
    private AnchorPane GestionCaisse;
    private static AnchorPane GestionCaisse2;
    @FXML
    private TableView<ModeleCaisse> TableauCaisse;
    private static TableView<ModeleCaisse> TableauCaisse2;
    @FXML
    private TableColumn<ModeleCaisse, String> numero;
    @FXML
    private TableColumn<ModeleCaisse, String> total;
    @FXML
    private TableColumn<ModeleCaisse, String> encaissement;
    @FXML
    private TableColumn<ModeleCaisse, String> virement;
    @FXML
    private Label fx_version, fx_SideBarreModele, fx_exemp_depot;
    @FXML
    private MenuButton Lang;
    @FXML
    private MenuItem arb, fr;
    @FXML
    private JFXComboBox<String> annee;
    @FXML
    private Button btn_nvVersion;

    // BOUTON BOOT CHAT FLOTTANT
    @FXML
    private Button btn_chatIA;
    @FXML
    private AnchorPane chatFloatingPanel;
    @FXML
    private StackPane chatFloatingContent;
    @FXML
    private AnchorPane chatAssistantLauncher; // Identification de la carte du robot
    @FXML
    private AnchorPane chatAssistantHint; // Identification du texte d'accueil du robot
    private boolean chatContentLoaded = false;

    @FXML
    private Pagination pagination;
    private static Pagination pagination1;

    protected static int totalDepot = 0;

    protected static DepotModel depot = null;

    public static String path = "C:\\";

    @FXML
    private ToggleButton btn_revenus, btn_comptabilite, btn_statistique;

    @FXML
    private AnchorPane AnchorPaneAchats;
    @FXML
    private Label fx_liste_achats;
    @FXML
    private TableView<AchatModel> TableauAchats;
    @FXML
    private TableColumn<AchatModel, String> num_lot;
    @FXML
    private TableColumn<AchatModel, String> colPrix;
    @FXML
    private TableColumn<AchatModel, String> colDateAchat;
    @FXML
    private TableColumn<AchatModel, String> colQteReste;
    @FXML
    private TableColumn<AchatModel, String> colDateExp;
    @FXML
    private TableColumn<AchatModel, String> colDate_achat;
    @FXML
    private Pagination paginationAchats;
    public static int total1 = 0;
    public static int per_page = 0;

    @FXML
    private Label label_desg, Designation, label_ref, Reference, label_quantite, Quantite, label_proc_remise,
            proc_remise, label_prix_gros, prix_gros, label_prix_details, prix_details, label_limit, limite, Marque;

    private ExemplaireModel produitSelected = null;
    private ObservableList<AchatModel> AchatsExemplaires = FXCollections.observableArrayList();

    @FXML
    private ToggleButton assistante;

    @FXML
    private AnchorPane cardAssistante;
    @FXML
    private Label titreAssistante1, fx_size_desc, descriptionAssistante;
    @FXML
    private Button btn_suivant, btn_fermer;

    // GESTION DOCUMENTS CLIENTS
    @FXML
    private TitledPane fx_btn_GestionDocs;
    @FXML
    private VBox VBoxDocsUser;
    @FXML
    private ToggleButton fx_Button_gestionDocs;
    @FXML
    private ToggleButton fx_Button_DocsUser;
    @FXML
    private ToggleButton fx_Button_DocsUserExpire;

    // NAVIGATION POUR PROSPECTION
    @FXML
    private ToggleButton fx_btn_GestionRendzVous;
    @FXML
    private ToggleButton fx_Button_Prospection;
    @FXML
    private ToggleButton fx_Button_WhatsappInbox;
    @FXML
    private ToggleButton fx_Button_ClientsUrgents;
    @FXML
    private javafx.scene.control.Label lblUrgentBadge;

    public static Runnable urgentBadgeRefresher;

    // GESTION ORDRE DU JOUR
    @FXML
    private TitledPane fx_btn_RendezVous;
    @FXML
    private VBox VBoxRendzeVousUser;
    @FXML
    private ToggleButton fx_Button_rendezVous;
    @FXML
    private ToggleButton fx_Button_RendezVousProche;

    // GESTION DES EMPLOYES
    @FXML
    private TitledPane fx_btn_GestionEmploye;
    @FXML
    private VBox VBoxGestionEmploye;
    @FXML
    private ToggleButton fx_Button_FonctionEmploye;
    @FXML
    private ToggleButton fx_Button_Employes;
    @FXML
    private ToggleButton fx_Button_Pointage;
    // NAVIGATION POUR GESTION DE TACHES
    @FXML
    private TitledPane fx_btn_GestionTaches;
    @FXML
    private VBox VBoxTaches;
    @FXML
    private ToggleButton fx_Button_gestionTaches;
    @FXML
    private ToggleButton fx_Button_GestionAffectation;
    @FXML
    private ToggleButton fx_Button_EtatTache;
    
    @FXML
    private ToggleButton avis_clients;

    @FXML
    private Accordion AccordionOrganisation;

    // BOUTON POUR LES RESERVATIONS
    @FXML
    private TitledPane fx_btn_Reservation;
    @FXML
    private VBox VBoxReservation;
    @FXML
    private ToggleButton fx_Button_Reserver;
    @FXML
    private ToggleButton fx_Button_listeReservation;

    // BOUTON POUR LES ABONNEMENTS
    @FXML
    private TitledPane fx_btn_Abonnement;
    @FXML
    private VBox VBoxAbonnement;
    @FXML
    private ToggleButton fx_Button_Abonnement;
    @FXML
    private ToggleButton fx_Button_AbonnementsExpires;

    private static final String MENU_SECTION_MARKER = "menu-section-marker";
    public static int index = 0;

    public final ArrayList<String> descriptionsPROFESSIONAL = new ArrayList<>();
    public final ArrayList<String> descriptionsLITE = new ArrayList<>();
    public final ArrayList<String> descriptionsSTANDARD = new ArrayList<>();
    public final ArrayList<String> descriptionsCOMMERCE = new ArrayList<>();

    public void LaodListeAchatsExemplaire(ExemplaireModel produitSelected) throws Exception {
        this.produitSelected = produitSelected;
        Designation.setText(produitSelected.getDesignation());
        Reference.setText(produitSelected.getReference());
        Quantite.setText(produitSelected.getQuantiteActuelleTotale());
        proc_remise.setText(produitSelected.getPourcentageParFacilite());
        prix_gros.setText(produitSelected.getPrixGros());
        prix_details.setText(produitSelected.getPrixDetail());
        limite.setText(produitSelected.getLimite());
        Marque.setText(produitSelected.getMarque().getDesignation());

        GetData();
        AnchorPaneAchats.setVisible(true);
        opacityPane.setOpacity(1);
        opacityPane.setDisable(true);

        // ANIMATION
        FadeTransition fadeTransition = new FadeTransition(Duration.INDEFINITE, AnchorPaneAchats);
        fadeTransition.setFromValue(1.0);
        fadeTransition.setToValue(0);
        fadeTransition.play();
    }

    private void GetData() throws Exception {

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteListeAchatsExemplaire(produitSelected.getId()));

        total1 = objectTMP.getJSONObject("meta").getInt("total");
        per_page = objectTMP.getJSONObject("meta").getInt("per_page");

        int Pagecount = 1;

        if ((total1 != 0) && (total1 % per_page == 0)) {
            Pagecount = total1 / per_page;
        } else {
            Pagecount = (total1 / per_page) + 1;
        }

        System.out.println("Pagecount " + Pagecount);
        paginationAchats.setPageCount(Pagecount);
        paginationAchats.setPageFactory((pageNumber) -> CreatePageAchats(pageNumber));
    }

    private Node CreatePageAchats(int pageindex) {
        AchatsExemplaires.clear();
        TableauAchats.getItems().clear();
        System.out.println("pageindex :" + pageindex);
        JSONObject objectTMP;
        try {
            int page = paginationAchats.getCurrentPageIndex() + 1;
            objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteListeAchatsExemplaire(produitSelected.getId()) + "?page=" + page);
            JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); ++i) {
                AchatModel achat = AchatModel.fromJson(element.getJSONObject(i));
                AchatsExemplaires.add(achat);
            }
            TableauAchats.setItems(AchatsExemplaires);
        } catch (Exception e) {
        }
        return TableauAchats;
    }

    @FXML
    private void Exit4(MouseEvent ev) {
        AnchorPaneAchats.setVisible(false);
        opacityPane.setDisable(false);
    }
}
