/*
 * Drives the main window: it rebuilds the left menu from the logged-in user's language,
 * subscription type, offer and permissions, loads FXML views into the center of a BorderPane, and
 * shows overlays for a model's copies, a depot's copies, the cash registers and a copy's
 * purchases. Static methods open those overlays through static mirror fields that initialize
 * copies from the injected widgets, so initialize must run first. Backing lists, the clicked copy,
 * the current depot and the tour step are static and shared across instances. Data arrives as JSON
 * through NetworkApi, and search boxes filter either locally through FilteredList and SortedList
 * wrappers or with server-side queries.
 */
package torlabex;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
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
import torlabex.Login.FXMLLoginController;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.paint.Color;
import javafx.util.Callback;
import javafx.animation.Animation;
import javafx.animation.ParallelTransition;
import javafx.animation.PauseTransition;
import javafx.animation.RotateTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.TranslateTransition;
import javafx.scene.Scene;
import javafx.stage.Modality;
import torlabex.ArticlesModelPackage.ListeProduitsController;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;
import torlabex.ArticlesExemplaireSimplesPackage.DetailsExemplaireController;
import torlabex.components.WindowsComponent;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableCell;
import org.json.JSONException;
import torlabex.ArticlesExemplaireAvancerPackage.DetailArticleAvanceeController;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import torlabex.Caisse.DetailsCaisseController;
import torlabex.Helpers.DBConnectionSQLite;
import java.awt.Desktop;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.transformation.SortedList;
import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class FXMLInitialController implements Initializable {

    @FXML
    private MFXScrollPane ScrollMenu;

    /**
     * Backing list of the depot overlay table. Each depot page factory clears it and refills it
     * with one server page. It is static so that the static ExemplaireParDepot and its page
     * factory can reach it without an instance.
     */
    private static ObservableList<ExemplaireModel> ExemplaireDepot = FXCollections.observableArrayList();
    /**
     * Backing list of the model drawer table, refilled by displayStockExemplaire. The drawer's
     * search FilteredList wraps this same list, so reloading it also changes what an active search
     * shows.
     */
    private static ObservableList<ExemplaireModel> listExemplaires = FXCollections.observableArrayList();

    /**
     * Injected table of the model drawer. setCellTable binds its columns, and addButtonToTable2
     * appends the detail, edit and delete column.
     */
    @FXML
    private TableView<ExemplaireModel> tabPointage;
    /**
     * Static mirror of tabPointage, assigned in initialize. It stays null until a main window has
     * initialized, and displayStockExemplaire and the drawer's button handlers depend on that
     * having happened.
     */
    public static TableView<ExemplaireModel> tabPointage2;
    /**
     * Drawer columns. setCellTable binds them to ExemplaireModel properties, and VersionFR or
     * VersionArb sets their header text.
     */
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

    /**
     * Label at the top of the drawer that holds the model designation; displayStockExemplaire
     * writes to it through the static DesigModele2 mirror.
     */
    @FXML
    private Label DesigModele;
    @FXML
    private Label Catego;
    public static Label DesigModele2;
    public static Label Catego2;

    /**
     * JDBC handles that logOut and LogoutAll use to empty the local SQLite users table.
     */
    Connection conn;
    PreparedStatement pst = null;
    ResultSet rs = null;
    /**
     * Depot details overlay. ExemplaireParDepot shows it through DetailDepot2, and Exit2 hides
     * both references.
     */
    @FXML
    private AnchorPane DetailDepot;
    private static AnchorPane DetailDepot2;

    /**
     * Header of the depot overlay; ExemplaireParDepot fills it with the depot designation through
     * depot_name2.
     */
    @FXML
    private Label depot_name;

    private static Label depot_name2;

    /**
     * Table of the depot overlay. setCellTable binds its columns, and addButtonToTable appends the
     * detail, edit and delete column through the static mirror.
     */
    @FXML
    private TableView<ExemplaireModel> tabPointage1;
    /**
     * Each depot page factory returns this static mirror as the page node. The Pagination
     * therefore keeps showing one table, and only its items change from page to page.
     */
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

    /**
     * Copy most recently clicked in either action column. Each handler stores the row here before
     * it opens a dialog and reads it back afterwards, and list reloads reset it to null. Because
     * it is static, a click in one table replaces the choice made in the other.
     */
    private static ExemplaireModel exemplaire = null;

    private Label label;

    /**
     * Drawer overlay, with the HBox behind it declared next. While an overlay is open, opacityPane
     * is disabled so the menu and center underneath ignore input, and each Exit handler re-enables
     * it.
     */
    @FXML
    private AnchorPane drawerPane;
    @FXML
    private HBox opacityPane;
    /**
     * Static mirrors of drawerPane and opacityPane for the static overlay openers. initialize
     * assigns them.
     */
    public static AnchorPane drawerPane2;
    public static HBox opacityPane2;

    /**
     * Root of the last view loaded by a navigation handler. Every handler overwrites it, including
     * those that open their view in a separate window.
     */
    private Parent initialParent;

    /**
     * Main layout. Each navigation handler replaces its center with the view it loads.
     */
    @FXML
    private BorderPane mainBorderPan;

    @FXML
    private VBox panel;

    /**
     * Left menu entries. The access methods remove those the user may not use, VersionFR and
     * VersionArb set their captions, and organizeLeftMenuSections reorders them under section
     * labels.
     */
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

    /**
     * Title shown above the center view. Navigation handlers set it, most of them only for the
     * "fr" and "arb" languages.
     */
    @FXML
    private Label lblTitre;

    /**
     * vBoxMenu is the left menu column that organizeLeftMenuSections rebuilds. The other boxes
     * hold the contents of titled panes, and the access methods remove single entries from them
     * without touching the pane itself.
     */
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

    /**
     * Stock entries whose captions come from VersionFR and VersionArb. AccesMenuStock removes
     * fx_Button_Promotions from VBoxStock when the offer lacks the promotions module.
     */
    @FXML
    private ToggleButton fx_Button_Marques, fx_Button_Types_Produits, fx_Button_Promotions, fx_Button_Stock, fx_Button_Services;

    // VIEW PAIEMENT
    @FXML
    private ToggleButton Paiement;

    @FXML
    private ToggleButton fx_Button_Taches, fx_Button_Pointages, fx_Button_Types_Vehicules, fx_Button_Devise, fx_Button_Compte_Argent, fx_Button_Depenses, fx_Button_Paiement_Client, fx_Button_Paiement_Fournisseur, fx_Button_Missions, fx_Button_Parametres;

    @FXML
    private JFXButton fx_Button_Ajouter, fx_Button_Modifier, fx_Button_Supprimer, fx_Button_Export;
    /**
     * Accordion that holds titled panes in the FXML. detachMenuPane and removeMenuNode take panes
     * out of its list, so each pane can sit directly in vBoxMenu or leave the menu.
     */
    @FXML
    private Accordion ListeTitledPane;
    @FXML
    private Label fx_DesigModele;
    /**
     * Search boxes. Text_Recherche filters the drawer locally; Text_Recherche1 runs a server
     * search on the depot when ENTER is pressed.
     */
    @FXML
    private TextField Text_Recherche, Text_Recherche1;

    /**
     * filterdata wraps ExemplaireDepot, filterdata2 wraps listExemplaires and, on the next line,
     * filterdata3 wraps ListeCaisse. Each starts with an always-true predicate, and the search
     * listeners replace that predicate on every text change.
     */
    FilteredList<ExemplaireModel> filterdata, filterdata2;
    FilteredList<ModeleCaisse> filterdata3;

    /**
     * Stage of the last inventory window opened by Inventaire; each opening replaces it.
     */
    public Stage stage;


    /**
     * Static backing list of the cash register table. GestionCaisses and GetCaisse clear and
     * refill it, and filterdata3 wraps it.
     */
    private static ObservableList<ModeleCaisse> ListeCaisse = FXCollections.observableArrayList();
    @FXML
    private TextField Text_RechercheCaisse;
    /**
     * Cash register overlay, shown by GestionCaisses and hidden by Exit3, both of which go through
     * the static mirror.
     */
    @FXML
    private AnchorPane GestionCaisse;
    private static AnchorPane GestionCaisse2;
    /**
     * Cash register table. TableauCaisse2 lets the static GestionCaisses and GetCaisse set its
     * items, and addButtonToTableCaisses adds the menu column.
     */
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
    /**
     * fx_version shows the running version and is always placed at the end of the menu.
     * isVisibleMenuItem ignores it when deciding whether a section is empty.
     */
    @FXML
    private Label fx_version, fx_SideBarreModele, fx_exemp_depot;
    @FXML
    private MenuButton Lang;
    /**
     * Language menu items. ChangerLangage attaches their handlers, and the language-change
     * handlers both compare and send their captions, so the captions set in VersionFR and
     * VersionArb also serve as values.
     */
    @FXML
    private MenuItem arb, fr;
    /**
     * Year selector that initYear fills with 2000 to 2050. A change asks for confirmation and then
     * posts the year to the server.
     */
    @FXML
    private JFXComboBox<String> annee;
    /**
     * Stays visible only while the running version differs from the version stored for the user;
     * see initYear.
     */
    @FXML
    private Button btn_nvVersion;

    // BOUTON BOOT CHAT FLOTTANT
    @FXML
    private Button btn_chatIA;
    /**
     * Embedded chat panel. When it or chatFloatingContent is missing from the FXML, toggleChatIA
     * opens the chat in a separate window instead.
     */
    @FXML
    private AnchorPane chatFloatingPanel;
    @FXML
    private StackPane chatFloatingContent;
    @FXML
    private AnchorPane chatAssistantLauncher; // Identification de la carte du robot
    @FXML
    private AnchorPane chatAssistantHint; // Identification du texte d'accueil du robot
    /**
     * Set once the chat FXML has been loaded into chatFloatingContent. Later toggles only hide and
     * show that same loaded view, so its state survives between openings.
     */
    private boolean chatContentLoaded = false;

    /**
     * Pagination of the depot overlay. pagination1 is its static mirror, which lets the static
     * ExemplaireParDepot set the page factory and the page count.
     */
    @FXML
    private Pagination pagination;
    private static Pagination pagination1;

    /**
     * Total number of copies from the meta block of the last depot response. The page count is
     * derived from it at 14 copies per page.
     */
    protected static int totalDepot = 0;

    /**
     * Depot whose copies the overlay shows. The edit and delete handlers and the depot search
     * reload it, and initialize clears it so that a depot from an earlier instance is not reused.
     */
    protected static DepotModel depot = null;

    // dernier dossier choisi pour les exports ; au départ le dossier de l'utilisateur (C:\ n'existe que sous Windows)
    public static String path = System.getProperty("user.home");

    /**
     * Finance entries. The access methods remove each one from vBoxMenu when the user's permission
     * flag or the offer module is missing.
     */
    @FXML
    private ToggleButton btn_revenus, btn_comptabilite, btn_statistique;

    /**
     * Overlay listing the purchases of one copy, opened by LaodListeAchatsExemplaire and closed by
     * Exit4.
     */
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
    /**
     * Pagination of the purchases overlay; GetData sets its count and its page factory.
     */
    @FXML
    private Pagination paginationAchats;
    /**
     * Meta values from the last purchases response: the total number of purchases and the page
     * size. GetData uses both to derive the page count.
     */
    public static int total1 = 0;
    public static int per_page = 0;

    /**
     * Labels of the purchases overlay header. LaodListeAchatsExemplaire fills the value labels
     * from the chosen copy, and VersionArb sets the caption labels.
     */
    @FXML
    private Label label_desg, Designation, label_ref, Reference, label_quantite, Quantite, label_proc_remise,
            proc_remise, label_prix_gros, prix_gros, label_prix_details, prix_details, label_limit, limite, Marque;

    /**
     * Copy whose purchases the overlay lists. The page factory reads its id on each page request,
     * so it must be set before GetData runs.
     */
    private ExemplaireModel produitSelected = null;
    /**
     * Backing list of TableauAchats, cleared and refilled on each page request.
     */
    private ObservableList<AchatModel> AchatsExemplaires = FXCollections.observableArrayList();

    /**
     * Toggle that starts the guided tour. initialize hides it for the "service" subscription type.
     */
    @FXML
    private ToggleButton assistante;

    /**
     * Card of the guided tour. The Assistant methods fill its title, description and step counter.
     */
    @FXML
    private AnchorPane cardAssistante;
    @FXML
    private Label titreAssistante1, fx_size_desc, descriptionAssistante;
    @FXML
    private Button btn_suivant, btn_fermer;

    // GESTION DOCUMENTS CLIENTS
    @FXML
    private TitledPane fx_btn_GestionDocs;
    /**
     * Box inside the documents pane. For offers other than PROFESSIONAL, the entries whose module
     * is missing are removed from it.
     */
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
    /**
     * Badge on the urgent-clients entry. refreshUrgentBadge sets its text and shows it only when
     * the count is positive.
     */
    @FXML
    private javafx.scene.control.Label lblUrgentBadge;

    /**
     * Static hook pointing at refreshUrgentBadge of the window initialized last, so code outside
     * this class can trigger a recount. It is null until initialize runs.
     */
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
    /**
     * Box inside the employee management pane, from which the access methods remove single
     * entries.
     */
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

    /**
     * Second accordion that may list menu panes. removeMenuNode treats a request to remove it as a
     * request to remove fx_btn_organisation.
     */
    @FXML
    private Accordion AccordionOrganisation;

    // BOUTON POUR LES RESERVATIONS
    @FXML
    private TitledPane fx_btn_Reservation;
    /**
     * Box inside the reservations pane. The pane as a whole is kept or removed by
     * AccesMenuServiceOffres.
     */
    @FXML
    private VBox VBoxReservation;
    @FXML
    private ToggleButton fx_Button_Reserver;
    @FXML
    private ToggleButton fx_Button_listeReservation;

    // BOUTON POUR LES ABONNEMENTS
    @FXML
    private TitledPane fx_btn_Abonnement;
    /**
     * Box inside the subscriptions pane. Like reservations, the whole pane is kept or removed by
     * AccesMenuServiceOffres.
     */
    @FXML
    private VBox VBoxAbonnement;
    @FXML
    private ToggleButton fx_Button_Abonnement;
    @FXML
    private ToggleButton fx_Button_AbonnementsExpires;

    /**
     * Key stored in a section label's properties to mark it as a label. createMenuSectionLabel and
     * isMenuSectionLabel spell out the same literal instead of using this constant, so all three
     * must stay equal.
     */
    private static final String MENU_SECTION_MARKER = "menu-section-marker";
    /**
     * Current step of the guided tour. It is static, so it keeps its value across instances, and
     * Next and precedent move it.
     */
    public static int index = 0;

    /**
     * Step descriptions for each offer. The Assistant methods pick the text at the step index, and
     * Next ends the tour when the index equals the list size, so each list's length sets the
     * number of steps.
     */
    public final ArrayList<String> descriptionsPROFESSIONAL = new ArrayList<>();
    public final ArrayList<String> descriptionsLITE = new ArrayList<>();
    public final ArrayList<String> descriptionsSTANDARD = new ArrayList<>();
    public final ArrayList<String> descriptionsCOMMERCE = new ArrayList<>();

    /**
     * Shows the purchases overlay for one copy. It fills the header labels from the copy, asks
     * GetData for the page count, then shows the overlay and disables the background. getMarque()
     * must not be null, or a NullPointerException is thrown before anything loads. An exception
     * from GetData reaches the caller before the overlay becomes visible.
     */
    public void LaodListeAchatsExemplaire(ExemplaireModel produitSelected) throws Exception {
        // Stored before GetData runs, because both GetData and the page factory build their route
        // from this copy's id.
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
        // The background stays disabled until Exit4 re-enables it, so the overlay is the only part
        // of the window that takes input.
        opacityPane.setOpacity(1);
        opacityPane.setDisable(true);

        // ANIMATION
        FadeTransition fadeTransition = new FadeTransition(Duration.INDEFINITE, AnchorPaneAchats);
        fadeTransition.setFromValue(1.0);
        fadeTransition.setToValue(0);
        fadeTransition.play();
    }

    /**
     * Fetches the first purchases page only to read its meta block, then installs a page factory
     * that refetches whichever page the Pagination asks for. A failed request or a missing meta
     * key throws an exception that reaches LaodListeAchatsExemplaire.
     */
    private void GetData() throws Exception {

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteListeAchatsExemplaire(produitSelected.getId()));

        total1 = objectTMP.getJSONObject("meta").getInt("total");
        per_page = objectTMP.getJSONObject("meta").getInt("per_page");

        int Pagecount = 1;

        // Rounds up, with at least one page. With per_page 15: total 45 gives 45 % 15 == 0 and 3
        // pages; total 46 gives 46 / 15 + 1 = 4; total 0 skips to the else branch and gives 0 / 15
        // + 1 = 1. A per_page of 0 throws ArithmeticException on either branch.
        if ((total1 != 0) && (total1 % per_page == 0)) {
            Pagecount = total1 / per_page;
        } else {
            Pagecount = (total1 / per_page) + 1;
        }

        System.out.println("Pagecount " + Pagecount);
        // The lambda captures only this controller and reads produitSelected on each call, so
        // pages always follow the copy that was set last.
        paginationAchats.setPageFactory((pageNumber) -> CreatePageAchats(pageNumber));
        paginationAchats.setPageCount(Pagecount);
    }

    /**
     * Builds one purchases page: it clears the list, requests the server page, refills
     * TableauAchats and returns that same table as the page node. The page number is the control's
     * current index plus one, so index 0 requests ?page=1; the pageindex argument is only printed.
     * Any failure is swallowed and leaves the table empty.
     */
    private Node CreatePageAchats(int pageindex) {
        // Both are cleared because the table's item list is AchatsExemplaires itself only after
        // the first page has been loaded.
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

    /**
     * Closes the purchases overlay and re-enables the background. produitSelected keeps the last
     * copy until the overlay is opened again.
     */
    @FXML
    private void Exit4(MouseEvent ev) {
        AnchorPaneAchats.setVisible(false);
        opacityPane.setDisable(false);
    }

    /**
     * Canvas that fills a triangle in its top-left corner with a fixed dark color. The vertices
     * are (0,0), (height,0) and (0,width). With the 40 by 40 canvas that initialize creates, this
     * is a right triangle with two 40-pixel legs along the top and left edges.
     */
    public class TriangleCorner extends Canvas {

        public TriangleCorner(double width, double height) {
            super(width, height);
            GraphicsContext gc = this.getGraphicsContext2D();
            gc.setFill(Color.web("#181b5e"));
            double[] xPoints = {0, height, 0};
            double[] yPoints = {0, 0, width};
            gc.fillPolygon(xPoints, yPoints, 3);
        }
    }

    /**
     * Builds the window after FXML injection, and the order of steps matters. Captions are set
     * first. organizeLeftMenuSections builds the menu order before the access methods remove
     * entries, and cleanEmptyMenuSections runs last so it sees the final list. The static mirrors
     * are assigned before the column and filter setup, which uses them. FXMLLoginController.user
     * must already be set, because almost every step reads it.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Exact match: only the "service" subscription type hides the tour toggle.
        if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {
            assistante.setVisible(false);
        }

        // The corner triangle is added on top of the tour card's existing children.
        TriangleCorner triangle = new TriangleCorner(40, 40);
        triangle.setTranslateX(0);
        triangle.setStyle("-fx-background-color: #ff3d00;");
        triangle.setTranslateY(0);
        cardAssistante.getChildren().add(triangle);

        // pagination1 and depot are static, so they are reset here to this instance's control and
        // to no depot. Without this, values from an earlier main window would carry over into a
        // new one in the same JVM.
        pagination.setPageCount(1);
        pagination1 = pagination;
        FXMLInitialController.depot = null;

        // Any language other than "fr" or "arb" keeps the captions written in the FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // Only attaches handlers; nothing changes until the user picks a language or a year.
        ChangerLangage();

        // Runs before the access methods so that they remove entries from the final, ordered
        // vBoxMenu.
        organizeLeftMenuSections();

        // Publie le rafraîchissement du badge "Clients urgents" puis le calcule une première fois.
        urgentBadgeRefresher = this::refreshUrgentBadge;
        // Because urgentBadgeRefresher is static, any caller refreshes the badge of the window
        // that was initialized last.
        refreshUrgentBadge();

        // Fills the year list and decides whether the new-version button shows.
        initYear();

        // === GESTION DES MENUS SELON LE TYPE D'ABONNEMENT ===
        MenuSelonTypeAbonnement();

        // === NE GARDER QUE CERTAINES SECTIONS ===
        cleanEmptyMenuSections();

        // Starts endless idle animations on the chat launcher and its hint, for whichever of the
        // two the FXML provides.
        initChatAssistantMotion();

        // Static mirrors used by the static overlay methods. They point at this instance's
        // widgets, so once a later main window initializes, they refer to that window instead.
        FXMLInitialController.drawerPane2 = drawerPane;
        FXMLInitialController.opacityPane2 = opacityPane;
        FXMLInitialController.tabPointage2 = tabPointage;
        FXMLInitialController.DesigModele2 = DesigModele;
        FXMLInitialController.tabPointage12 = tabPointage1;
        FXMLInitialController.DetailDepot2 = DetailDepot;
        FXMLInitialController.depot_name2 = depot_name;
        FXMLInitialController.TableauCaisse2 = TableauCaisse;
        FXMLInitialController.GestionCaisse2 = GestionCaisse;
        FXMLInitialController.Catego2 = Catego;

        // Binds the column values before any data arrives.
        setCellTable();
        setCellTableCaisse();

        // Every overlay starts hidden; its opener makes it visible.
        drawerPane.setVisible(false);
        DetailDepot.setVisible(false);
        GestionCaisse.setVisible(false);

        // The dashboard is the first center view. If loading fails, the error is logged and the
        // center stays empty.
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Accueil/Dashboard.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Accueil");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("الرئيسية");
        }

        // These add columns to TableauCaisse, tabPointage12 and tabPointage2, so they must come
        // after the mirror assignments above. Calling them a second time would add a second action
        // column.
        addButtonToTableCaisses();
        addButtonToTable();
        addButtonToTable2();
        // Installs the text listeners. The filtered lists wrap the static backing lists, which
        // exist from their field initializers.
        FiltrageSideBarreCaisse();
        FiltrageExemplaireSideBarreModeleArticle();
        FiltrageExemplaireSideBarreDepot();
        setCellTableListeAchats();

    }

    /**
     * Binds the purchase columns by name to AchatModel properties through raw Callback casts.
     * PropertyValueFactory looks for a property method or getter with that name, and a cell stays
     * empty when none exists. colDateAchat is bound to quantiteAchete and colDate_achat to
     * createAt.
     */
    private void setCellTableListeAchats() {
        colPrix.setCellValueFactory((Callback) new PropertyValueFactory("prixAchat"));
        colQteReste.setCellValueFactory((Callback) new PropertyValueFactory("quantiteRestant"));
        colDateExp.setCellValueFactory((Callback) new PropertyValueFactory("dateExp"));
        colDate_achat.setCellValueFactory((Callback) new PropertyValueFactory("createAt"));
        colDateAchat.setCellValueFactory((Callback) new PropertyValueFactory("quantiteAchete"));
        num_lot.setCellValueFactory((Callback) new PropertyValueFactory("numero_lot"));
    }

    // ─── Navigation ───────────────────────────────────────────────────────────

    @FXML
    private void opent_Accueil(ActionEvent event) {
        // Navigation handlers share this shape. FXMLLoader.load builds a new view and controller
        // on every click, so no state carries over from an earlier visit. On IOException the error
        // is logged and the previous view stays in the center, yet the title still changes because
        // the title lines come after the catch.
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Accueil/Dashboard.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Only "fr" and "arb" set a title here; any other language leaves the title of the
        // previous view.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Accueil");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("الرئيسية");
        }
    }

    /**
     * Loads the quote list from the Devis folder, with the same title rule as opent_Accueil.
     */
    @FXML
    private void opent_Devis(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Devis/ListDevis.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Devis");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("صيغة البيع");
        }
    }

    /**
     * Loads the prospecting list. Both the "fr" and "arb" branches write the title, so either
     * language replaces the previous one.
     */
    @FXML
    private void opent_Prospection(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Prospection/ListeProspection.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Prospection");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("");
        }
    }

    /**
     * Affiche la boîte de réception WhatsApp au centre de la fenêtre principale.
     */
    @FXML
    private void opent_WhatsappInbox(ActionEvent event) {
        // The title is the same for every language, unlike most handlers.
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/WhatsappInbox/WhatsappInbox.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("WhatsApp");
    }

    /**
     * Affiche la vue « Clients urgents » puis rafraîchit le badge.
     */
    @FXML
    private void opent_ClientsUrgents(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/ClientsUrgents/ClientsUrgents.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Any language other than "arb" gets the French title, because this check uses else rather
        // than a second "fr" test.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("العملاء العاجلون");
        } else {
            lblTitre.setText("Clients urgents");
        }
        // Counts again after opening, so the badge is refetched each time this view is shown.
        refreshUrgentBadge();
    }

    // Récupère en arrière-plan le nombre de clients urgents non traités et met à jour la pastille.
    // En cas d'erreur, le compteur vaut 0 et la pastille est masquée.
    private void refreshUrgentBadge() {
        // The request runs on its own thread so the FX thread is not blocked. Each call starts a
        // new thread, and the one that finishes last sets the badge.
        Thread t = new Thread(() -> {
            int count = 0;
            try {
                // A reply without "non_traites" counts as 0.
                JSONObject r = NetworkApi.httpGet(ExternalRoute.getRouteClientsUrgentsCount());
                count = r.optInt("non_traites", 0);
            } catch (Exception e) {
                Logger.getLogger(FXMLInitialController.class.getName()).log(Level.WARNING, "refreshUrgentBadge failed", e);
            }
            final int finalCount = count;
            // Label changes must happen on the FX application thread, so the result is handed over
            // with runLater.
            Platform.runLater(() -> {
                // The badge label is optional in the FXML; when it is missing, the count is
                // dropped.
                if (lblUrgentBadge == null) {
                    return;
                }
                boolean visible = finalCount > 0;
                // Values above 99 are capped: 150 shows "99+" and 7 shows "7". At 0 the badge is
                // hidden and unmanaged, so it takes no space next to the menu entry.
                lblUrgentBadge.setText(finalCount > 99 ? "99+" : String.valueOf(finalCount));
                lblUrgentBadge.setVisible(visible);
                lblUrgentBadge.setManaged(visible);
            });
        });
        // A daemon thread does not keep the JVM alive if the window closes while the request is
        // still pending.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Loads the document types list from the TypeDocument folder.
     */
    @FXML
    private void opent_TypeDocsUser(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/TypeDocument/ListeTypeDocument.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Types de documents");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("أنواع المستندات");
        }
    }

    /**
     * Loads the user documents list; opent_ListeDocsUserExpire loads the expired ones from the
     * same folder.
     */
    @FXML
    private void opent_ListeDocsUser(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/DocumentsUser/ListeDocumentsUser.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Liste des documents utilisateur");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("قائمة مستندات المستخدم");
        }
    }

    /**
     * Loads the employee attendance view; the menu entry it belongs to is kept or removed by the
     * pointage rules in the access methods.
     */
    @FXML
    private void opent_Pointage(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/PointageEmploye/PointageEmploye.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Pointage des employés");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("تسجيل وقت عمل الموظفين");
        }
    }

    /**
     * Loads the work schedule view; outside PROFESSIONAL, AccesMenuServiceOffres keeps its entry
     * only when the "planning travail" module is present.
     */
    @FXML
    private void opent_Planning(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Planning/ListePlanning.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Horaire de travail");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("جدول العمل");
        }
    }

    /**
     * Loads the calendar of the user's appointments; opent_ListeRendezVousUserProche shows the
     * upcoming ones as a list.
     */
    @FXML
    private void opent_ListeRendezVousUser(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/RendezVousUser/CalnderRendezVous.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Liste des rendez vous d'utilisateur");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("قائمة مواعيد المستخدم");
        }
    }

    /**
     * Loads the employee functions list from the FonctionEmploye folder.
     */
    @FXML
    private void opent_ListeFonctionsEmployes(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/FonctionEmploye/ListeFonctionEmploye.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Fonctions des employés");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("وظائف الموظفين");
        }
    }

    /**
     * Loads the employee list from the Employes folder.
     */
    @FXML
    private void opent_ListeEmployes(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Employes/ListeEmployes.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Liste des employés");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("قائمة الموظفين");
        }
    }

    /**
     * Loads expired employee documents from the Employes folder; opent_ListeDocsUserExpire covers
     * user documents.
     */
    @FXML
    private void opent_ListeDocsEmployesExpire(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Employes/ListeDocumentsEmployeExpire.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Documents des employés expirés");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("وثائق الموظفين منتهية الصلاحية");
        }
    }

    /**
     * Loads ListeRendzVousProche from the RendezVousUser folder; opent_RendezVousProche loads a
     * file of the same name from another folder.
     */
    @FXML
    private void opent_ListeRendezVousUserProche(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/RendezVousUser/ListeRendzVousProche.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Liste des rendez vous proche d'utilisateur");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("قائمة مواعيد القريبة للمستخدم");
        }
    }

    /**
     * Loads expired user documents from the DocumentsUser folder.
     */
    @FXML
    private void opent_ListeDocsUserExpire(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/DocumentsUser/ListeDocumentsUserExpire.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("La liste des documents utilisateur expire");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("قائمة مستندات المستخدم تنتهي صلاحيتها");
        }
    }

    /**
     * Loads the complaints list. Outside PROFESSIONAL, its menu entry needs the "reclamations"
     * module.
     */
    @FXML
    private void opent_Reclamations(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Reclamations/ListeReclamations.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Réclamations");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("شكاوي");
        }
    }


    
    
    /**
     * The title is the same fixed text for every language, and it is set even when loading fails.
     */
    @FXML
    private void opent_Strategie() {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/StrategiePackage/Strategie.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Matière Première");
    }
    
    
    /**
     * Also called by the guided tour's client step, so the tour applies the same title rule.
     */
    @FXML
    private void opent_Client() {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Clients/ListClient.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Clients");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("الزبائن");
    }

    /**
     * Menu hook that only toggles the chat panel.
     */
    @FXML
    private void openChatIA() {
        toggleChatIA();
    }

    /**
     * Builds the idle animations for the chat launcher and its hint and starts them. Each block is
     * skipped when its node is missing from the FXML, and nothing here ever stops them.
     */
    private void initChatAssistantMotion() {
        if (chatAssistantLauncher != null) {
            // One jump cycle: up to (-3, -24) in 130 ms, down to (3, 0) in 160 ms, a small rebound
            // to (0, -8) in 90 ms and back to (0, 0) in 110 ms, then an 850 ms pause, 1340 ms in
            // all. Each stage starts where the previous one ended and the cycle ends at (0, 0), so
            // repetitions do not drift.
            TranslateTransition jumpUp = new TranslateTransition(Duration.millis(130), chatAssistantLauncher);
            jumpUp.setFromX(0);
            jumpUp.setFromY(0);
            jumpUp.setToX(-3);
            jumpUp.setToY(-24);

            TranslateTransition jumpDown = new TranslateTransition(Duration.millis(160), chatAssistantLauncher);
            jumpDown.setFromX(-3);
            jumpDown.setFromY(-24);
            jumpDown.setToX(3);
            jumpDown.setToY(0);

            TranslateTransition reboundUp = new TranslateTransition(Duration.millis(90), chatAssistantLauncher);
            reboundUp.setFromX(3);
            reboundUp.setFromY(0);
            reboundUp.setToX(0);
            reboundUp.setToY(-8);

            TranslateTransition reboundDown = new TranslateTransition(Duration.millis(110), chatAssistantLauncher);
            reboundDown.setFromX(0);
            reboundDown.setFromY(-8);
            reboundDown.setToX(0);
            reboundDown.setToY(0);

            PauseTransition attentionPause = new PauseTransition(Duration.millis(850));

            SequentialTransition jumpMotion = new SequentialTransition(
                jumpUp,
                jumpDown,
                reboundUp,
                reboundDown,
                attentionPause
            );
            jumpMotion.setCycleCount(Animation.INDEFINITE);

            // Breathing scales between 1.0 and 1.04 over 2100 ms each way, and the tilt swings
            // between -2 and 2 degrees over 1900 ms each way; auto-reverse makes each of them go
            // back and forth.
            ScaleTransition breathe = new ScaleTransition(Duration.millis(2100), chatAssistantLauncher);
            breathe.setFromX(1.0);
            breathe.setFromY(1.0);
            breathe.setToX(1.04);
            breathe.setToY(1.04);
            breathe.setAutoReverse(true);
            breathe.setCycleCount(Animation.INDEFINITE);

            RotateTransition tilt = new RotateTransition(Duration.millis(1900), chatAssistantLauncher);
            tilt.setFromAngle(-2);
            tilt.setToAngle(2);
            tilt.setAutoReverse(true);
            tilt.setCycleCount(Animation.INDEFINITE);

            // The three run together. Each child repeats indefinitely, so the parallel transition
            // never finishes.
            ParallelTransition idleMotion = new ParallelTransition(jumpMotion, breathe, tilt);
            idleMotion.play();
        }

        if (chatAssistantHint != null) {
            // The hint drifts up 5 pixels and back over 1900 ms per leg, while fading between
            // transparent and opaque over 1250 ms per leg. The different periods keep the two
            // motions out of step.
            TranslateTransition hintFloat = new TranslateTransition(Duration.millis(1900), chatAssistantHint);
            hintFloat.setFromY(0);
            hintFloat.setToY(-5);
            hintFloat.setAutoReverse(true);
            hintFloat.setCycleCount(Animation.INDEFINITE);
            hintFloat.play();

            FadeTransition hintBlink = new FadeTransition(Duration.millis(1250), chatAssistantHint);
            hintBlink.setFromValue(0.0);
            hintBlink.setToValue(1.0);
            hintBlink.setAutoReverse(true);
            hintBlink.setCycleCount(Animation.INDEFINITE);
            hintBlink.play();
        }
    }

    /**
     * Changes managed together with visible, so a hidden hint also gives up its layout space.
     */
    private void setChatAssistantHintVisible(boolean visible) {
        if (chatAssistantHint == null) {
            return;
        }
        chatAssistantHint.setManaged(visible);
        chatAssistantHint.setVisible(visible);
    }

    /**
     * Opens or closes the embedded chat. Without the embedded nodes it falls back to a separate
     * window. A visible panel is hidden and unmanaged and the hint returns. Otherwise the chat
     * view is loaded on first use, and the panel is shown at opacity 0 and faded in over 160 ms.
     */
    @FXML
    private void toggleChatIA() {
        if (chatFloatingPanel == null || chatFloatingContent == null) {
            openChatIAInStage();
            return;
        }

        if (chatFloatingPanel.isVisible()) {
            chatFloatingPanel.setVisible(false);
            chatFloatingPanel.setManaged(false);
            setChatAssistantHintVisible(true);
            return;
        }

        try {
            // A load failure throws before chatContentLoaded is set and before the panel is shown,
            // so the next click tries again.
            if (!chatContentLoaded) {
                Parent chatParent = FXMLLoader.load(getClass().getResource("/torlabex/ChatIA/ChatIAPopup.fxml"));
                chatFloatingContent.getChildren().setAll(chatParent);
                chatContentLoaded = true;
            }

            // Opacity starts at 0 so that the panel does not appear at full opacity before the
            // fade begins.
            chatFloatingPanel.setOpacity(0);
            chatFloatingPanel.setManaged(true);
            chatFloatingPanel.setVisible(true);
            setChatAssistantHintVisible(false);
            // The panel is brought forward first and the launcher second, so the launcher is drawn
            // above the panel.
            chatFloatingPanel.toFront();
            if (chatAssistantLauncher != null) {
                chatAssistantLauncher.toFront();
            }

            FadeTransition fadeTransition = new FadeTransition(Duration.millis(160), chatFloatingPanel);
            fadeTransition.setFromValue(0.0);
            fadeTransition.setToValue(1.0);
            fadeTransition.play();
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fallback chat window. It loads a fresh view each time, so it shares no conversation state
     * with earlier windows. APPLICATION_MODAL blocks input to the other windows while it is open,
     * but show() returns immediately.
     */
    private void openChatIAInStage() {
        try {
            Parent chatParent = FXMLLoader.load(getClass().getResource("/torlabex/ChatIA/ChatIAPopup.fxml"));
            Stage chatStage = new Stage();
            chatStage.setTitle("Chat IA");
            chatStage.setScene(new Scene(chatParent));
            chatStage.setResizable(true);
            // initModality has to be called before the stage is shown; JavaFX throws
            // IllegalStateException otherwise.
            chatStage.initModality(javafx.stage.Modality.APPLICATION_MODAL);
            chatStage.show();
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Opens the inventory in its own maximized, application-modal window and waits until that
     * window closes, because showAndWait returns only then. initialParent is replaced even though
     * the main center keeps its view.
     */
    @FXML
    private void Inventaire() {
         try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Inventaire/Inventaire.fxml"));
            stage = new Stage();
            Scene newScene= new Scene(initialParent);
            stage.setTitle("L'inventaire");
            stage.setScene(newScene);
            stage.setResizable(true);
            stage.setMaximized(true);
            stage.initModality(javafx.stage.Modality.APPLICATION_MODAL);
            stage.showAndWait();
             
         } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Loads the deliveries view. The tour does not open it, and its menu entry follows the
     * deliveries rules in AccesMenuStock.
     */
    @FXML
    private void Livraisons(ActionEvent event) {
        
        
         try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Livraisons/LivraisonsMain.fxml"));
             mainBorderPan.setCenter(initialParent);
         } catch (IOException ex) {
             Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
         }  
        if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Livraisons");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("التوصيل");
        
    }
   
    /**
     * Also called by the guided tour's marketplace step.
     */
    @FXML
    private void Opent_MarketPlace() {
        
        
         try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/MarketPlace/ListeExemplairesPublies.fxml"));
             mainBorderPan.setCenter(initialParent);
         } catch (IOException ex) {
             Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
         }  
        if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("MarketPlace");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("المتجر الإلكتروني");
        
    }
    
    /**
     * Loads the treasury view from the Caisse folder, whereas opent_Caisse and the payment
     * handlers load a different Caisse.fxml from CaissePackage. The tour's treasury step calls
     * this method.
     */
    @FXML
    private void Paiment() {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Caisse/Caisse.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Trésorie");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("الخزينة");
    }

    /**
     * Loads the delivery cities list. For offers that lack the "villes de livraison" module, its
     * entry is removed from the organisation pane.
     */
    @FXML
    private void opent_Ville(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/VillesLivraison/ListVilles.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }  
        if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Villes de livraison");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("مدن التوصيل");
    }

    /**
     * Loads the service (prestation) list. The two methods after it load the billed and unbilled
     * lists from the same folder.
     */
    @FXML
    private void opent_Service(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Service/ListePrestations.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Prestation");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("الخدمات");
    }

    @FXML
    private void opent_ServiceFacture(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Service/ListePrestationFacture.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Prestation Facture");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText(" الخدمات بالفاتورة");
    }

    @FXML
    private void opent_ServiceNonFacture(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Service/ListePrestationNonFacture.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Prestation non facture");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("الخدمات بدون فاتورة");
    }

    /**
     * Loads the expired prestations list from the Service folder.
     */
    @FXML
    private void opent_ServiceExpire(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Service/ListePrestationExpire.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Préstation Expiré");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText(" خدمات منتهية الصلاحية");
    }

    /**
     * Loads quotes for prestations from the DevisPrestation folder.
     */
    @FXML
    private void opent_DeviService(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/DevisPrestation/ListeDevisPrestation.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Devis de prestation");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("صيغة الخدمات");
    }

    /**
     * Loads ListeService.fxml from the Service folder, the same folder as the prestation lists
     * above.
     */
    @FXML
    private void opent_TypeService(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Service/ListeService.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Types des services");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("نوع الخدمات");
    }

    /**
     * Loads the charge types list. For offers that lack the "types charges" module, its entry is
     * removed.
     */
    @FXML
    private void opent_CategorieCharge(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/TypeCharge/ListeTypeCharges.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Types des charges");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("نوع النفقات");
    }

    /**
     * Loads the prestation states list. The "stock" subscription type removes its entry from the
     * organisation pane.
     */
    @FXML
    private void opent_EtatPrestation(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/EtatPrestation/ListeEtatPrestation.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Etat de prestation");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("حالة الخدمة");
    }
    /**
     * Loads the client categories list. Its entry needs the "categories clients" module outside
     * PROFESSIONAL and STANDARD.
     */
    @FXML
    private void opent_CategorieClient(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/CategorieClient/ListeCategorieClient.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Catégorie de client");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("فئات الزبائن");
    }

    /**
     * Unlike most handlers, the title is set inside the try, so a failed load keeps the previous
     * title as well as the previous view.
     */
    @FXML
    private void opent_marques() {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Marques/ListMarques.fxml"));
             mainBorderPan.setCenter(initialParent);
             if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Marques");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("العلامات التجارية");
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         
    }

    /**
     * The title is the same fixed text for every language.
     */
    @FXML
    private void opent_Parcours(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/ParcoursPackage/Parcours.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Matière Première");
    }

    @FXML
    private void opent_Fournisseur() {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Fournisseurs/ListFournisseurs.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Fournisseur");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("الموردين");
    }


    /**
     * The first step of every guided tour opens this view through its default branch.
     */
    @FXML
    private void opent_Categories_Produits() {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Categories/Accueil.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Catégorie");                                               
        if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("الفئات");                                              
        
    }
    /**
     * Loads the list of products running low.
     */
    @FXML
    private void opent_Produits_Repture() {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/ArticleRepture/ListeArticleRepture.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
             if(FXMLLoginController.user.getLangage().equals("fr"))   lblTitre.setText("Produits en repture"); 
             if(FXMLLoginController.user.getLangage().equals("arb"))  lblTitre.setText("المنتجات على وشك النفاذ");                                         
        
    }
    /**
     * Loads the list of expired products.
     */
    @FXML
    private void opent_Produits_Expirer(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/ArticleExpire/ListeArticleExpire.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
           if(FXMLLoginController.user.getLangage().equals("fr"))   lblTitre.setText("Produits expirés"); 
           if(FXMLLoginController.user.getLangage().equals("arb"))   lblTitre.setText("المنتجات منتهية الصلاحية");                                                       
        
    }
 
    /**
     * Loads product options. For offers that lack the "options produits" module, its entry is
     * removed.
     */
    @FXML
    private void opent_Types_Produits(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/OptionProduit/Accueil.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
             if(FXMLLoginController.user.getLangage().equals("fr"))   lblTitre.setText("Option et sous option de produit");                                               
             if(FXMLLoginController.user.getLangage().equals("arb"))   lblTitre.setText("خصائص ومميزات");                                              
        
    }


    /**
     * Loads promotions. Several offers lose this entry without the "promotions" module.
     */
    @FXML
    private void opent_Promotions(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/promotions/ListPromotions.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
          if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Promotions");                                               
          if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("عروض التخفيض");                                                                        
        
    }
    /**
     * Uses an FXMLLoader instance instead of the static load so that the child controller can be
     * fetched. initWindow runs after load, so the child's own initialize has already finished
     * before it receives this window.
     */
    @FXML
    private void opent_Produits() {
        try {
            final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/ArticlesModelPackage/ListeProduits.fxml"));
            initialParent = fxmlLoader.load();
            mainBorderPan.setCenter(initialParent);  
            // the product list keeps a reference to this main window
            final ListeProduitsController controller = fxmlLoader.getController();
            controller.initWindow(this);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
           if(FXMLLoginController.user.getLangage().equals("fr"))  lblTitre.setText("Modèles articles");                                              
           if(FXMLLoginController.user.getLangage().equals("arb"))  lblTitre.setText("نمادج المنتجات");                                               
        
    }
    /**
     * Loads the purchases list, which is step 3 of each guided tour.
     */
    @FXML
    private void opent_Achats() {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Achats/ListAchat.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
            if(FXMLLoginController.user.getLangage().equals("fr"))  lblTitre.setText("Achats");                                     
            if(FXMLLoginController.user.getLangage().equals("arb"))  lblTitre.setText("المشتريات");                                             
        
    }
   
    // <editor-fold defaultstate="collapsed" desc="        COMMANDES">          
       @FXML
    private void opent_CommandeAchats(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/CommandeAchat/ListCommandesAchats.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
           if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Commandes d'achats"); 
           if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("طلبات الشراء");                                                                      
        
    }
    /**
     * Loads client orders. STANDARD, LITE and FREE keep the orders pane only with the "commandes
     * clients" module.
     */
    @FXML
    private void opent_CommandeVentes(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/CommandesClients/ListCommandesClients.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
           if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Commandes clients"); 
           if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("طلبات البيع");                                               
        
    }
    // </editor-fold>

    @FXML
    private void opent_Ventes(ActionEvent event) {
        // The title is the same fixed text for every language.
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/VentesPackage/Vente.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Matière Première");                                                       
        
    }
    
    /**
     * Loads the charges home. For "arb" the title is the same text used for the charge types view.
     */
    @FXML
    private void opent_Charges(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/ChargesPackage/ChargesAccueil.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Charges");                                               
        if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("نوع النفقات");                                               
        
    }
    
    /**
     * Loads CreditFournisseur.fxml from FournisseursPackage, with a fixed title for every
     * language.
     */
    @FXML
    private void opent_Employer(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/FournisseursPackage/CreditFournisseur.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Crédit de fournisseur ");                                                    
        
    }
    /**
     * Loads PaiementsPackage/Paiement.fxml with a fixed title for every language.
     */
    @FXML
    private void opent_Paiement_Employer(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/PaiementsPackage/Paiement.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Trésorie");                                                        
        
    }
    
      /**
       * Loads task types from the TypeTaches folder. The tasks pane follows isGestionTaches() for
       * PROFESSIONAL and the "taches" module otherwise.
       */
      @FXML
    private void opent_TypeTaches(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/TypeTaches/ListeTypeTache.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
           if(FXMLLoginController.user.getLangage().equals("fr"))  lblTitre.setText("Liste des types de tâches");                              
           if(FXMLLoginController.user.getLangage().equals("arb"))  lblTitre.setText("قائمة أنواع المهام");                                               
        
    }
    
          /**
           * Loads the task list.
           */
          @FXML
    private void opent_Taches(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Taches/ListeDesTaches.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(FXMLLoginController.user.getLangage().equals("fr"))  lblTitre.setText("Liste des tâches");                                   
        if(FXMLLoginController.user.getLangage().equals("arb"))  lblTitre.setText("  المهام");      
        
    }
          /**
           * Loads client reviews. Outside PROFESSIONAL, the entry needs the "avis clients" module.
           */
          @FXML
    private void opent_AvisClient(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/AvisClient/ListeAvisClient.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Avis des clients"); 
        if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("آراء العملاء");                                   
        
    }
          /**
           * Loads the task states list.
           */
          @FXML
    private void opent_EtatTaches(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/EtatTache/ListeEtatsTache.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Liste d'état des tâches");               
        if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("قائمة حالة المهام"); 
        
    }
    
           /**
            * The title is the same fixed text for every language.
            */
           @FXML
    private void opent_Type_Vehicule(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/TypesVehiculesPackage/TypeVehicule.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Matière Première");                                              
        
    }
   
   
    /**
     * Loads billed sales. Offers other than PROFESSIONAL and DISTRIBUTEURS lose this entry without
     * the "ventes factures" module.
     */
    @FXML
    private void opent_Facture(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Ventes/VentesFacture/ListVente.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Ventes facturés"); 
        if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("البيع بالفاتورة");                                                       
        
    }
    /**
     * Loads instalment sales. Every offer other than PROFESSIONAL loses this entry without the
     * "ventes par facilites" module.
     */
    @FXML
    private void VenteParFacilite(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Ventes/VenteParFacilite/ListVente.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Ventes par facilité");                     
         if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("البيع بتقسيط");                                               
        
    }
 
            
    /**
     * Loads counter sales, which is step 4 of each guided tour.
     */
    @FXML
    private void opent_Comptoir() {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Ventes/VentesAuComptoir/ListVente.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Ventes au comptoir"); 
        if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("البيع على المنضدة");                                                    
        
    }
    
    /**
     * Loads returned sales. Without sales permission, this entry needs the "retour des ventes"
     * module unless the offer is PROFESSIONAL or DISTRIBUTEURS.
     */
    @FXML
    private void opent_VenteRetourne(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/VenteRetourne/ListeVentesRetourne.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Retours des ventes"); 
          if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("المبيعات المستردة");                                                       
        
    }
     /**
      * Loads sales made from orders.
      */
     @FXML
    private void VenteParCommande(ActionEvent event) {
      
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Ventes/VenteParCommande/ListVente.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
          if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Ventes par commandes"); 
         if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("البيع حسب الطلب");                                              
        
    }                  

    /**
     * opent_Paiement_Client and opent_Paiement_Fournisseur load this same file; they differ only
     * in the title they set.
     */
    @FXML
    private void opent_Caisse(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/CaissePackage/Caisse.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Trésorie");                     
        if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("الخزينة");                                                        
        
    }
 
    /**
     * The title is the same fixed text for every language.
     */
    @FXML
    private void opent_Depenses(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/DepensesPackage/Depenses.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Matière Première");                                                        
        
    }
    /**
     * Same view as opent_Caisse, with a fixed title.
     */
    @FXML
    private void opent_Paiement_Client(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/CaissePackage/Caisse.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Trésorie");                                                        
        
    }
  
    /**
     * Same view as opent_Caisse again, with a fixed title.
     */
    @FXML
    private void opent_Paiement_Fournisseur(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/CaissePackage/Caisse.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Matière Première");                                                        
        
    }

    /**
     * ******************Mission **********************
     */
    @FXML
    private void opent_Mission(ActionEvent event) {
        // The title is the same fixed text for every language.
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/MissionsPackage/MissionMAIN.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Matière Première");
    }

    /**
     * ******************Historique **********************
     */
    @FXML
    private void opent_Historiques() {
        // This handler is also a step of several tours.
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Historiques/Historique.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            // Load failures here are printed to standard output instead of the logger; the center
            // keeps the previous view.
            System.out.print("err historique " + ex);
        }

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Historiques");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("العمليات التي تم إجراؤها");
        }

    }

    /**
     * ******************Paramètres **********************
     */
    @FXML
    private void opent_Parametres(ActionEvent event) {
        // The title is the same fixed text for every language.
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/ParametresPackage/Parametre.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Matière Première");
    }

    /**
     * ******************Configuration **********************
     */
    @FXML
    private void opent_Configuration(ActionEvent event) {
        // Loads the configuration view. FREE never gets this entry, and other offers need
        // getConfiguration().
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Configurations/Configuration.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Configuration");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("الإعدادات");
        }
    }

    /**
     * ******************Webhook **********************
     */
    @FXML
    private void opent_Webhook(ActionEvent event) {
        // Loads the webhook settings, with the same title for every language.
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Webhook/Webhook.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Webhook");
    }

    /**
     * ******************Webhook Facebook **********************
     */
    @FXML
    private void opent_FacebookWebhook(ActionEvent event) {
        // Loads the second webhook view from the Webhook folder, with the same title for every
        // language.
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Webhook/FacebookWebhook.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Webhook Facebook");
    }

    /**
     * ******************Dépot **********************
     */
    @FXML
    private void opent_Depots(ActionEvent event) {
        // Loads the depots list. Depot rows elsewhere open the overlay through ExemplaireParDepot.
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Depots/ListeDepots.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Dépôts");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("المستودعات");
        }
    }

    /**
     * ****************** Document Expire **********************
     */
    @FXML
    private void opent_DocumentExpire(ActionEvent event) {
        // Loads expired documents from the DocumentExpire folder.
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/DocumentExpire/ListeDocumentExpire.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Documents Expiré");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("ملفات منتهية الصلاحية");
        }
    }

    /**
     * ****************** Rendez-vous Proche **********************
     */
    @FXML
    private void opent_RendezVousProche(ActionEvent event) {
        // Loads upcoming appointments from the RendezVousProche folder.
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/RendezVousProche/ListeRendzVousProche.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Rendez-vous proche");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("المواعيد القريبة");
        }
    }

    /**
     * Closes the model drawer. Both the field and the static mirror are updated: they are the same
     * nodes when this instance set the mirrors, and the mirror call also covers a window
     * initialized later.
     */
    @FXML
    private void Exit(MouseEvent ev) {
        drawerPane.setVisible(false);
        drawerPane2.setVisible(false);
        opacityPane.setDisable(false);
        opacityPane2.setDisable(false);
    }

    /**
     * Closes the depot overlay. depot stays set, so the depot search box still targets it.
     */
    @FXML
    private void Exit2(MouseEvent ev) {
        DetailDepot2.setVisible(false);
        DetailDepot.setVisible(false);
        opacityPane.setDisable(false);
        opacityPane2.setDisable(false);
    }

    /**
     * The drawer reads total quantities and the depot table reads per-copy quantities, both from
     * ExemplaireModel, so that one model carries both sets of values. The names must match
     * ExemplaireModel's properties or getters.
     */
    private void setCellTable() {
        nom.setCellValueFactory(new PropertyValueFactory<>("designation"));
        qte.setCellValueFactory(new PropertyValueFactory<>("QuantiteActuelleTotale"));
        qte22.setCellValueFactory(new PropertyValueFactory<>("QuantiteTotaleFacture"));
        qte33.setCellValueFactory(new PropertyValueFactory<>("QuantiteTotaleNonFacture"));
        dateexp.setCellValueFactory(new PropertyValueFactory<>("dateExpiration"));

        nom1.setCellValueFactory(new PropertyValueFactory<>("designation"));
        qte1.setCellValueFactory(new PropertyValueFactory<>("quantiteActuel"));
        qte2.setCellValueFactory(new PropertyValueFactory<>("QuantiteFacture"));
        qte3.setCellValueFactory(new PropertyValueFactory<>("QuantiteNonFacture"));
        dateexp1.setCellValueFactory(new PropertyValueFactory<>("dateExpiration"));
    }

    /**
     * The same four properties are searched by FiltrageSideBarreCaisseChanged.
     */
    private void setCellTableCaisse() {
        numero.setCellValueFactory(new PropertyValueFactory<>("numero"));
        total.setCellValueFactory(new PropertyValueFactory<>("total"));
        encaissement.setCellValueFactory(new PropertyValueFactory<>("encaissement"));
        virement.setCellValueFactory(new PropertyValueFactory<>("virement"));
    }

    /**
     * Opens the model drawer: it empties listExemplaires, loads the copies of one article model,
     * puts them in tabPointage2 and shows the drawer with the background disabled. It is static
     * and uses the mirrors, so a main window must be initialized first. The list is emptied before
     * the request, so a failed request leaves it empty without showing the drawer.
     */
    public static void displayStockExemplaire(String articleModele_ID) throws JSONException, Exception {

        listExemplaires.clear();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsArticleModel(articleModele_ID));
        JSONArray element = objectTMP.getJSONArray("data");
        // The heading is taken from the first element, so an empty data array throws JSONException
        // here, before any row is added.
        String designationModele = element.getJSONObject(0).get("designation").toString();

        System.out.println("------------------------------------------------------");
        System.out.println(element);
        System.out.println("------------------------------------------------------");

        for (int i = 0; i < element.length(); i++) {
            // Each copy is built with null as fromJson's second argument.
            listExemplaires.add(ExemplaireModel.fromJson(element.getJSONObject(i), null));
        }
        // Clears the clicked copy so that a choice from the previous list is not reused.
        exemplaire = null;
        // The raw list replaces any sorted, filtered view that the search listener installed, so
        // every copy shows until the search text changes again.
        tabPointage2.setItems(listExemplaires);

        DesigModele2.setText(designationModele);

        drawerPane2.setVisible(true);
        opacityPane2.setOpacity(1);
        opacityPane2.setDisable(true);

        FadeTransition fadeTransition = new FadeTransition(Duration.INDEFINITE, drawerPane2);
        fadeTransition.setFromValue(1);
        fadeTransition.setToValue(0.0);
        fadeTransition.play();

    }

    /**
     * Page factory used after the depot search is cleared. It loads one page of the current static
     * depot into ExemplaireDepot and returns the shared table. The page number is the current
     * index of this instance's pagination plus one, and pageindex is only printed. Any failure, a
     * null depot included, is swallowed and leaves the table empty.
     */
    private Node CreatePage(int pageindex) {
        ExemplaireDepot.clear();
        tabPointage12.getItems().clear();
        System.out.println("pageindex :" + pageindex);
        
        try {
            ExemplaireModel ExemplaireTMP;
            int page = pagination.getCurrentPageIndex() + 1;
            JSONObject objectTMP2 = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepot(FXMLInitialController.depot.getId()) + "?page=" + page);
            JSONArray element = objectTMP2.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                ExemplaireTMP = ExemplaireModel.fromJson(element.getJSONObject(i), null);
                ExemplaireDepot.add(ExemplaireTMP);
            }
            tabPointage12.setItems(ExemplaireDepot);

        } catch (Exception e) {
        }
      
       
        return tabPointage12;
    }

    /**
     * Opens the depot overlay for nvdepot. It remembers the depot in the static field, reads the
     * total from the first page's meta block, sets the page count and a page factory tied to this
     * depot, and shows the overlay. The edit and delete handlers call it again with the stored
     * depot to reload.
     */
    public static void ExemplaireParDepot(DepotModel nvdepot) throws JSONException, Exception {
        ExemplaireDepot.clear();
        exemplaire = null;
        depot = nvdepot;
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepot(nvdepot.getId()));

        totalDepot = objectTMP.getJSONObject("meta").getInt("total");
        // 14 copies per page, plus one: a total of 28 gives 3 pages, 27 gives 2, and 0 gives 1.
        int pagecount =  totalDepot / 14 + 1;
        System.out.println("Pagecount "+pagecount);
        // The factory is ExemplaireParDepotPage, which takes the page from its pageIndex argument.
        pagination1.setPageFactory(pageIndex -> ExemplaireParDepotPage(nvdepot, pageIndex));
        pagination1.setPageCount(pagecount);
        depot_name2.setText(depot.getDesignation());
        // The table is bound to the shared list, which the page factory refills.
        tabPointage12.setItems(ExemplaireDepot);

        DetailDepot2.setVisible(true);
        opacityPane2.setOpacity(1);
        opacityPane2.setDisable(true);

        FadeTransition fadeTransition = new FadeTransition(Duration.INDEFINITE, drawerPane2);
        fadeTransition.setFromValue(1);
        fadeTransition.setToValue(0.0);
        fadeTransition.play();

    }

    /**
     * Appends an action column to the depot table with detail, edit and delete buttons on each
     * row. Each cell gets its own buttons and HBox, and updateItem shows the box only on rows with
     * data, so the filler rows below stay blank. The method is static and needs tabPointage12 to
     * be set.
     */
    private static void addButtonToTable() {

        TableColumn<ExemplaireModel, Void> colBtn = new TableColumn("Plus info");

        Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {
            @Override
            public TableCell<ExemplaireModel, Void> call(final TableColumn<ExemplaireModel, Void> param) {

                JFXButton Btn_Detail = new JFXButton("");
                JFXButton Btn_Update = new JFXButton("");
                JFXButton Btn_Delete = new JFXButton("");
                HBox ele = new HBox();

                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {

                    {

                        FontAwesomeIconView Detail_icon = new FontAwesomeIconView();
                        Detail_icon.setGlyphName("EYE");
                        Detail_icon.setFill(Color.WHITE);
                        Detail_icon.setSize("15");
                        Btn_Detail.setStyle("-fx-background-color:#129efb;-fx-boder-ridus:12;");
                        Btn_Detail.setGraphic(Detail_icon);

                        FontAwesomeIconView Update_icon = new FontAwesomeIconView();
                        Update_icon.setGlyphName("PENCIL");
                        Update_icon.setFill(Color.WHITE);
                        Update_icon.setSize("15");

                        Btn_Update.setStyle("-fx-background-color:orange;-fx-boder-ridus:12;");
                        Btn_Update.setGraphic(Update_icon);

                        FontAwesomeIconView supp = new FontAwesomeIconView();
                        supp.setGlyphName("TRASH");
                        supp.setFill(Color.WHITE);
                        supp.setSize("15");

                        Btn_Delete.setStyle("-fx-background-color:red;-fx-boder-ridus:12;");
                        Btn_Delete.setGraphic(supp);

                        // The row is read from the table's current items at the cell's index when
                        // the button is clicked, not when the cell was built, because cells are
                        // reused across rows.
                        Btn_Delete.setOnAction((ActionEvent e) -> {
                            (FXMLInitialController.exemplaire) = getTableView().getItems().get(getIndex());

                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Suppression :   ");
                            alert.setContentText("Voulez-vous vraiment supprimer cet exemplaire ?");
                            alert.showAndWait();

                            // Only a result whose button text is "OK" triggers the delete.
                            // Otherwise the request is skipped, but the table is still refreshed.
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                   // The server's reply text is shown as it is in the information
                                   // dialog.
                                   String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteExemplaire((FXMLInitialController.exemplaire).getId()));
                                    Alert Message = new Alert(Alert.AlertType.INFORMATION);
                                    Message.setTitle("Information");
                                    Message.setHeaderText("Suppression :   ");
                                    Message.setContentText(result);
                                    Message.showAndWait();
                                    // Reloads the depot from the server so that the deleted copy
                                    // leaves the page and the total updates.
                                    FXMLInitialController.ExemplaireParDepot(FXMLInitialController.depot);
                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }
                            }
                            // Redraws the cells, whether or not anything was deleted.
                            FXMLInitialController.tabPointage12.refresh();
                        });

                        // The detail view uses the fully qualified torlabex.DetailsExemplaire
                        // controller, because the imported DetailsExemplaireController name refers
                        // to the class in ArticlesExemplaireSimplesPackage.
                        Btn_Detail.setOnAction((ActionEvent e) -> {
                            (FXMLInitialController.exemplaire) = getTableView().getItems().get(getIndex());
                            System.out.println("designation exemplaire " + (FXMLInitialController.exemplaire).getDesignation());
                            
                            try {
                                WindowsComponent windowsTMP = new WindowsComponent();
                                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/DetailsExemplaire/DetailsExemplaire.fxml"));
                                Parent root = fxmlLoader.load();
                                torlabex.DetailsExemplaire.DetailsExemplaireController controller = fxmlLoader.getController();
                                controller.InitDetailsExemplaire((FXMLInitialController.exemplaire), windowsTMP);
                                windowsTMP.OpenWithParametrs(root, "Details Exemplaire ",true);
                            } catch (Exception ex) {
                                System.out.println("err details exemplaire :" + ex);
                            }                          
                        });

                        // Edit opens the ArticlesExemplaireSimplesPackage editor maximized and
                        // then reloads the depot. An error at any point is printed and skips the
                        // reload.
                        Btn_Update.setOnAction((ActionEvent e) -> {
                            (FXMLInitialController.exemplaire) = getTableView().getItems().get(getIndex());
                            System.out.println("designation exemplaire " + (FXMLInitialController.exemplaire).getDesignation());

                            try {
                                DetailsExemplaireController controller;
                                WindowsComponent windowsTMP = new WindowsComponent();
                                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/ArticlesExemplaireSimplesPackage/DetailsExemplaire.fxml"));
                                Parent root = fxmlLoader.load();
                                controller = fxmlLoader.getController();

                                controller.initForUpdate((FXMLInitialController.exemplaire), windowsTMP);
                                windowsTMP.OpenWithParametrs(root, "Ajouter article avancée",true).setMaximized(true);
                                FXMLInitialController.ExemplaireParDepot(FXMLInitialController.depot);
                            } catch (Exception ex) {
                                System.out.println("err modf exemplaire " + ex);
                            }

                        });

                        ele.getChildren().addAll(Btn_Detail, Btn_Update, Btn_Delete);
                        ele.setSpacing(10);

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
        // The column's preferred width is 70 pixels.
        colBtn.setPrefWidth(70);

        tabPointage12.getColumns().add(colBtn);

    }
    
    
    /**
     * Adds the same three buttons to the drawer table. A delete here does not reload
     * listExemplaires, so the removed copy stays listed until displayStockExemplaire runs again;
     * refresh only redraws. Edit opens the advanced DetailArticleAvancee editor instead of the
     * simple one.
     */
    private static void addButtonToTable2() {
        TableColumn<ExemplaireModel, Void> colBtn = new TableColumn("Plus info");

        Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {
            @Override
            public TableCell<ExemplaireModel, Void> call(final TableColumn<ExemplaireModel, Void> param) {
                JFXButton Btn_Detail = new JFXButton("");
                JFXButton Btn_Update = new JFXButton("");
                JFXButton Btn_Delete = new JFXButton("");

                HBox ele = new HBox();
                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {

                    {
                        FontAwesomeIconView Detail_icon = new FontAwesomeIconView();
                        Detail_icon.setGlyphName("EYE");
                        Detail_icon.setFill(Color.WHITE);
                        Detail_icon.setSize("15");
                        Btn_Detail.setStyle("-fx-background-color:#129efb;-fx-boder-ridus:12;");
                        Btn_Detail.setGraphic(Detail_icon);

                        FontAwesomeIconView Update_icon = new FontAwesomeIconView();
                        Update_icon.setGlyphName("PENCIL");
                        Update_icon.setFill(Color.WHITE);
                        Update_icon.setSize("15");
                        Btn_Update.setStyle("-fx-background-color:orange;-fx-boder-ridus:12;");
                        Btn_Update.setGraphic(Update_icon);

                        FontAwesomeIconView supp = new FontAwesomeIconView();
                        supp.setGlyphName("TRASH");
                        supp.setFill(Color.WHITE);
                        supp.setSize("15");
                        Btn_Delete.setStyle("-fx-background-color:red;-fx-boder-ridus:12;");
                        Btn_Delete.setGraphic(supp);
                        
                        // Uses the static exemplaire directly; it is the same field that the depot
                        // table's handlers set.
                        Btn_Delete.setOnAction((ActionEvent event) -> {
                            exemplaire = getTableView().getItems().get(getIndex());
                                
                               Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer cet exemplaire ?");
                                alert.showAndWait();
                              
                                // As in the depot column, only an "OK" result sends the delete
                                // request.
                                if (alert.getResult().getText().equals("OK")) {
                                    try{ 
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteExemplaire(exemplaire.getId()));
                                    
                                    Alert Message= new Alert(Alert.AlertType.INFORMATION);
                                            Message.setTitle("Information");
                                            Message.setHeaderText("Suppression :   ");
                                            Message.setContentText(result);
                                            Message.showAndWait();
                                    }catch(Exception ex){
                                        System.out.println("err supp "+ex);
                                    }
                                }
                                tabPointage2.refresh();
                        });
                        
                        // Errors opening the detail view are ignored without any output.
                        Btn_Detail.setOnAction((ActionEvent event) -> {
                            exemplaire = getTableView().getItems().get(getIndex());
                            System.out.println("designation exemplaire " + exemplaire.getDesignation());
                            
                            try {
                                WindowsComponent windowsTMP = new WindowsComponent();
                                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/DetailsExemplaire/DetailsExemplaire.fxml"));
                                Parent root = fxmlLoader.load();
                                torlabex.DetailsExemplaire.DetailsExemplaireController controller = fxmlLoader.getController();
                                controller.InitDetailsExemplaire(FXMLInitialController.exemplaire, windowsTMP);
                                windowsTMP.OpenWithParametrs(root, "Details Exemplaire ",true);
                            } catch (Exception e) {
                            } 

                        });
                        
                        Btn_Update.setOnAction((ActionEvent event) -> {
                            exemplaire = getTableView().getItems().get(getIndex());
                            System.out.println("designation exemplaire " + exemplaire.getDesignation());

                            try {
                            WindowsComponent windowsTMP = new WindowsComponent();
                            // Loads the advanced editor, whose controller gets the copy through
                            // initForUpdate before the window opens.
                            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/ArticlesExemplaireAvancerPackage/DetailArticleAvancee.fxml"));
                            Parent root = fxmlLoader.load();
                            DetailArticleAvanceeController controller = fxmlLoader.getController();
                           
                            controller.initForUpdate(exemplaire, windowsTMP);

                            windowsTMP.OpenWithParametrs(root, "Ajouter article avancée",true).setMaximized(true);

                        } catch (Exception ex) {
                            System.out.println("err modf exemplaire "+ex);
                        }

                        });

                        ele.getChildren().addAll(Btn_Detail, Btn_Update,Btn_Delete);
                        ele.setSpacing(10);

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

        tabPointage2.getColumns().add(colBtn);

    }
    
    private void AccesMenu() {
        fx_btn_Accueil.setVisible(true);

        if (!FXMLLoginController.user.getComptabilite()) {
            vBoxMenu.getChildren().remove(btn_comptabilite);
        }
        if (!FXMLLoginController.user.getRevenus()) {
            vBoxMenu.getChildren().remove(btn_revenus);
        }
        if (!FXMLLoginController.user.getStatistique()) {
            vBoxMenu.getChildren().remove(btn_statistique);
        }

        if (FXMLLoginController.user.getConfiguration()) {
            fx_Button_Configuration.setVisible(true);
        } else {
            fx_Button_Configuration.setVisible(false);
            vBoxMenu.getChildren().remove(fx_Button_Configuration); 
        }
        
        if (FXMLLoginController.user.getAchat()) {
            fx_btn_Achat.setVisible(true);
        } else {
            fx_btn_Achat.setVisible(false);
            vBoxMenu.getChildren().remove(fx_btn_Achat);
        }

        if (FXMLLoginController.user.getDepot()) {
            fx_btn_depot.setVisible(true);
        } else {
            vBoxMenu.getChildren().remove(fx_btn_depot);
        }

        if (FXMLLoginController.user.getOrganisation()) {
            fx_btn_organisation.setVisible(true);
        } else {
            removeMenuNode(fx_btn_organisation);
        }

        if (FXMLLoginController.user.getStock()) {
            fx_btn_stock.setVisible(true);
        } else {
            removeMenuNode(fx_btn_stock);
        }

        if (FXMLLoginController.user.isClientAcces()) {
            fx_btn_client.setVisible(true);
        } else {
            fx_btn_client.setVisible(false);
            vBoxMenu.getChildren().remove(fx_btn_client);
        }

        if (FXMLLoginController.user.isFournisseurAcces()) {
            fx_btn_fournisseur.setVisible(true);
        } else {
            fx_btn_fournisseur.setVisible(false);
            vBoxMenu.getChildren().remove(fx_btn_fournisseur);
        }

        if (FXMLLoginController.user.getCommandes()) {
            fx_btn_commandes.setVisible(true);
        } else {
            removeMenuNode(fx_btn_commandes);
        }

        if (FXMLLoginController.user.getVente()) {
            fx_btn_vente.setVisible(true);
        } else {
            removeMenuNode(fx_btn_vente);
        }

        if (FXMLLoginController.user.getLivraisons()) {
            livraisons.setVisible(true);
        } else {
            livraisons.setVisible(false);
            vBoxMenu.getChildren().remove(livraisons);
        }

        if (FXMLLoginController.user.getPaiment()) {
            paiment.setVisible(true);
        } else {
            paiment.setVisible(false);
            vBoxMenu.getChildren().remove(paiment);
        }

        if (FXMLLoginController.user.getInventaire()) {
            inventaire.setVisible(true);
        } else {
            inventaire.setVisible(false);
            vBoxMenu.getChildren().remove(inventaire);
        }

        if (FXMLLoginController.user.getHistoriueqEvenment()) {
            fx_Button_Historique.setVisible(true);
        } else {
            fx_Button_Historique.setVisible(false);
            vBoxMenu.getChildren().remove(fx_Button_Historique);
        }

        if (FXMLLoginController.user.isMarketplace()) {
            Marquetplace.setVisible(true);
        } else {
            Marquetplace.setVisible(false);
            vBoxMenu.getChildren().remove(Marquetplace);
        }
    }

    /**
     * Rebuilds vBoxMenu in a fixed order: Accueil, then labelled sections for stock, commerce,
     * finance, service, human resources, internal management and settings, then the version label
     * and the tour toggle. Titled panes are first taken out of both accordions so the accordions
     * no longer list them once they sit in vBoxMenu. setAll replaces every child, so any earlier
     * child that is not named here leaves the menu.
     */
    private void organizeLeftMenuSections() {
        detachMenuPane(fx_btn_organisation);
        detachMenuPane(fx_btn_vente);
        detachMenuPane(fx_btn_commandes);
        detachMenuPane(fx_btn_stock);

        detachMenuPane(fx_btn_services);
        detachMenuPane(fx_btn_Reservation);
        detachMenuPane(fx_btn_Abonnement);

        detachMenuPane(fx_btn_RendezVous);
        detachMenuPane(fx_btn_GestionDocs);

        detachMenuPane(fx_btn_GestionEmploye);
        detachMenuPane(fx_btn_GestionTaches);

        ArrayList<Node> ordered = new ArrayList<>();
        // Keeps the items anchored at the top left after the rebuild.
        vBoxMenu.setAlignment(Pos.TOP_LEFT); 

        appendMenuNodes(ordered, fx_btn_Accueil);

        // The section label is added even when all its nodes are null; cleanEmptyMenuSections
        // later drops labels left without a visible item.
        appendMenuSection(ordered, "STOCK", "المخزون", 
                fx_btn_stock, fx_btn_depot, inventaire);

        appendMenuSection(ordered, "GESTION COMMERCIAL", "الإدارة التجارية",
                fx_btn_Achat, fx_btn_vente, fx_btn_client, fx_btn_fournisseur,
                fx_btn_commandes, livraisons, fx_Button_Prospection,
                fx_Button_WhatsappInbox, fx_Button_ClientsUrgents, Marquetplace,
                avis_clients, fx_Button_Reclamations);

        appendMenuSection(ordered, "GESTION FINANCE", "إدارة المالية",
                paiment, btn_comptabilite, btn_revenus, btn_statistique);

        appendMenuSection(ordered, "SERVICE", "الخدمات",
                fx_btn_services, fx_btn_Reservation, fx_btn_Abonnement);

        appendMenuSection(ordered, "GESTION RESSOURCES HUMAINS", "إدارة الموارد البشرية",
                fx_btn_GestionEmploye, fx_Button_Pointage, fx_Button_Planning,
                fx_btn_GestionTaches);

        appendMenuSection(ordered, "GESTION INTERNE", "الإدارة الداخلية",
                fx_btn_GestionDocs, fx_btn_RendezVous);

        appendMenuSection(ordered, "PARAMETRES", "الإعدادات", 
                fx_Button_Configuration, fx_Button_Webhook, fx_Button_FacebookWebhook,
                fx_btn_organisation, fx_Button_Historique);

        // These two are kept last. isVisibleMenuItem ignores them, so they never keep the last
        // section's label alive.
        appendMenuNodes(ordered, fx_version, assistante);

        vBoxMenu.getChildren().setAll(ordered);
    }

    /**
     * Removes a pane from whichever accordion lists it. Removing it from a list that does not
     * contain it changes nothing, so both accordions are tried. A null pane, meaning one missing
     * from the FXML, is ignored.
     */
    private void detachMenuPane(TitledPane pane) {
        if (pane == null) {
            return;
        } 
        if (ListeTitledPane != null) {
            ListeTitledPane.getPanes().remove(pane);
        } 
        if (AccordionOrganisation != null) {
            AccordionOrganisation.getPanes().remove(pane);
        }
    }

    /**
     * Adds the section label in the current language, indents the section's nodes by 16 pixels on
     * the left and appends them. The margin is a VBox constraint stored on the node, so it takes
     * effect once the node sits in vBoxMenu.
     */
    private void appendMenuSection(ArrayList<Node> target, String frTitle, String arTitle, Node... nodes) {
        target.add(createMenuSectionLabel(isArabicMenu() ? arTitle : frTitle));
        for (Node node : nodes) {
            if (node != null) {
                VBox.setMargin(node, new Insets(0, 0, 0, 16));
            }
        }
        appendMenuNodes(target, nodes);
    }

    /**
     * Appends the non-null nodes that are not yet in the list, so a node named in two sections
     * appears only in the first. A parent's children may not contain duplicates, and setAll would
     * reject a list that did.
     */
    private void appendMenuNodes(ArrayList<Node> target, Node... nodes) {
        for (Node node : nodes) {
            if (node != null && !target.contains(node)) {
                target.add(node);
            }
        }
    }

    /**
     * Builds a section heading flagged with the marker property so that cleanEmptyMenuSections can
     * recognize it. Unlimited max width lets it span the menu column, and the 4-pixel top margin
     * separates sections.
     */
    private Label createMenuSectionLabel(String text) {
        Label label = new Label(text);
        label.getProperties().put("menu-section-marker", Boolean.TRUE);
        label.getStyleClass().add("left-menu-section");
        label.setMaxWidth(Double.MAX_VALUE);
        label.setTextFill(Color.web("#cdcdcd"));
        label.setStyle("-fx-font-size: 12px; -fx-font-weight: bold; -fx-padding: 10 0 3 4;");
        VBox.setMargin(label, new Insets(4, 0, 0, 0));
        return label;
    }

    /**
     * Null-safe language test. A missing user or language counts as not Arabic, so the French
     * section titles are used.
     */
    private boolean isArabicMenu() {
        return FXMLLoginController.user != null && FXMLLoginController.user.getLangage() != null
                && FXMLLoginController.user.getLangage().equals("arb");
    }

    /**
     * Takes a menu node out of the layout wherever it sits. Titled panes are dropped from both
     * accordions. The node is removed from a VBox, HBox or AnchorPane parent, or from vBoxMenu
     * when its parent is none of these. It is also hidden and unmanaged, so it takes no space even
     * if a parent of another type keeps it. Null is ignored.
     */
    private void removeMenuNode(Node node) {
        if (node == null) {
            return;
        }
        // Passing the organisation accordion removes the organisation pane instead and leaves the
        // accordion in place.
        if (node == AccordionOrganisation) {
            removeMenuNode(fx_btn_organisation);
            return;
        }
        if (node instanceof TitledPane) {
            if (ListeTitledPane != null) {
                ListeTitledPane.getPanes().remove((TitledPane) node);
            }
            if (AccordionOrganisation != null) {
                AccordionOrganisation.getPanes().remove((TitledPane) node);
            }
        }
        
        Parent parent = node.getParent();
        if (parent instanceof VBox) {
            ((VBox) parent).getChildren().remove(node);
        } else if (parent instanceof HBox) {
            ((HBox) parent).getChildren().remove(node);
        } else if (parent instanceof AnchorPane) {
            ((AnchorPane) parent).getChildren().remove(node);
        } else if (vBoxMenu != null) {
            vBoxMenu.getChildren().remove(node);
        }
        // Being hidden and unmanaged also makes isVisibleMenuItem false, so a section that holds
        // only such nodes loses its label.
        node.setVisible(false);
        node.setManaged(false);
    }
    
    // Removes section labels that have no visible item before the next section label.
    private void cleanEmptyMenuSections() {
        if (vBoxMenu == null) {
            return;
        }
        ObservableList<Node> children = vBoxMenu.getChildren();
        // Walks backwards so that removing the label at i only shifts entries already visited.
        // Example: [Accueil, A, B, item, C] loses C because nothing follows it, keeps B because an
        // item follows, then loses A because the next entry is label B, leaving [Accueil, B,
        // item].
        for (int i = children.size() - 1; i >= 0; i--) {
            Node node = children.get(i);
            if (!isMenuSectionLabel(node)) {
                continue;
            }
            boolean hasVisibleItem = false;
            for (int j = i + 1; j < children.size(); j++) {
                Node next = children.get(j);
                if (isMenuSectionLabel(next)) {
                    break;
                }
                // Only items that are both visible and managed count. fx_version and assistante
                // are excluded, so a trailing section holding only those two goes away.
                if (isVisibleMenuItem(next)) {
                    hasVisibleItem = true;
                    break;
                }
            }
            if (!hasVisibleItem) {
                children.remove(i);
            }
        }
    }

    private boolean isMenuSectionLabel(Node node) {
        return node != null && Boolean.TRUE.equals(node.getProperties().get("menu-section-marker"));
    }

    private boolean isVisibleMenuItem(Node node) {
        return node != null
                && node.isManaged()
                && node.isVisible()
                && node != fx_version
                && node != assistante;
    }
    
    
    /**
     * Menu rules for the "service" subscription type. An entry stays when the user's permission
     * flag allows it, or, for revenue and prospection, when the offer's module list does;
     * otherwise it is removed. Modules are matched with containsValue, so module names are the
     * map's values. The method ends with AccesMenuServiceOffres, which can remove more entries.
     */
    private void AccesMenuTypeService() {
    	
    	   fx_btn_Accueil.setVisible(true); 
    	// The entry goes only when both the flag and the "revenus" module are missing.
    	if(!FXMLLoginController.user.getRevenus() && !FXMLLoginController.user.getModulesOffre().containsValue("revenus")) {
    		vBoxMenu.getChildren().remove(btn_revenus);
    	}
    	
    	
    	// Prospection stays when either the flag or the "prospections" module allows it;
    	// AccesMenuServiceOffres later applies its own offer-based test.
    	if(FXMLLoginController.user.isProspections() || FXMLLoginController.user.getModulesOffre().containsValue("prospections")) {
    		fx_Button_Prospection.setVisible(true); 
    	}else {
    		fx_Button_Prospection.setVisible(false);
    		vBoxMenu.getChildren().remove(fx_Button_Prospection);
    	}
    	
    	
    	  if(FXMLLoginController.user.getConfiguration()) {
	           fx_Button_Configuration.setVisible(true);
	  }else {
		  fx_Button_Configuration.setVisible(false);
		  vBoxMenu.getChildren().remove(fx_Button_Configuration);
	  }
    	  
    	  
    	  if(FXMLLoginController.user.getOrganisation()) {
	           fx_btn_organisation.setVisible(true);
	  }else {
		  removeMenuNode(fx_btn_organisation);
	  }
    	  
    	  
    	  if(FXMLLoginController.user.isClientAcces()) {
	           fx_btn_client.setVisible(true);;
	  }else {
		  fx_btn_client.setVisible(false);
		  vBoxMenu.getChildren().remove(fx_btn_client);
	  }
    	  
    	  
    	  if(FXMLLoginController.user.isFournisseurAcces()) {
	           fx_btn_fournisseur.setVisible(true);;
	  }else {
		  fx_btn_fournisseur.setVisible(false);
		  vBoxMenu.getChildren().remove(fx_btn_fournisseur);
	  }
    	  
    	  
    	  if(FXMLLoginController.user.getPaiment()) {
	           paiment.setVisible(true);;
	  }else {
		  paiment.setVisible(false);
		  vBoxMenu.getChildren().remove(paiment);
	  }
    	  
    	  
    	  if(FXMLLoginController.user.getHistoriueqEvenment()) {
	           fx_Button_Historique.setVisible(true);;
	  }else {
		  fx_Button_Historique.setVisible(false);
		  vBoxMenu.getChildren().remove(fx_Button_Historique);
	  }
    	
    	  if(FXMLLoginController.user.isMarketplace()) {
		           Marquetplace.setVisible(true);;
		  }else {
			  Marquetplace.setVisible(false);
			  vBoxMenu.getChildren().remove(Marquetplace);
	  }
    	
    	
    	     // isService decides the whole service pane; removeMenuNode also drops it from the
    	     // accordions.
    	     if(FXMLLoginController.user.isService()) {
	           fx_btn_services.setVisible(true);;
	  }else {
		  fx_btn_services.setVisible(false);
		  removeMenuNode(fx_btn_services);
	  }
    	     
    	   // Runs after the checks above and never adds back anything they removed.
    	   AccesMenuServiceOffres();
    }
    
    
    
    /**
     * Chooses the menu rules by exact subscription type. "service" removes the stock, purchase,
     * depot, order, sale, inventory, delivery and supplier entries and some organisation entries,
     * then applies AccesMenuTypeService. "stock" applies AccesMenuStock and then removes the
     * service-only entries. "stock_service" applies both the stock and the service-offer rules.
     * Any other type leaves the organized menu unchanged.
     */
    private void MenuSelonTypeAbonnement() {
    	
    	// service
    	if(FXMLLoginController.user.getTypeAbonnement().equals("service")) {
    		// achat
    		fx_btn_Achat.setVisible(false);	
    		vBoxMenu.getChildren().remove(fx_btn_Achat);
    		
    		// depot
    		fx_btn_depot.setVisible(false);
    		vBoxMenu.getChildren().remove(fx_btn_depot);
    		
    		
    		///// Gorganisation
    		// Categories Produits	
    		VBoxGorganisation.getChildren().remove(fx_Button_Categories_Produits1);
    		// These entries live in the organisation pane's box, so they are removed from
    		// VBoxGorganisation rather than from vBoxMenu.
    		fx_Button_Categories_Produits1.setVisible(false);
    		
    		// indicatifs 
    		VBoxGorganisation.getChildren().remove(fx_Button_Ville);
    		fx_Button_Ville.setVisible(false);
    		
    		
    		// Type Produits 
    		VBoxGorganisation.getChildren().remove(fx_Button_Types_Produits1);
    		fx_Button_Types_Produits1.setVisible(false);
    		
    		
    		// Universel Produits 
    		VBoxGorganisation.getChildren().remove(fx_Button_Types_Produits11);
    		fx_Button_Types_Produits11.setVisible(false);
    		
    		// commande
    		 fx_btn_commandes.setVisible(false);
    		 // Titled panes go through removeMenuNode, so both the accordions and the parent box
    		 // lose them.
    		 removeMenuNode(fx_btn_commandes);
    				
    		  // vente
    		fx_btn_vente.setVisible(false);
    		removeMenuNode(fx_btn_vente);
    		  // inventaires
    		
    		inventaire.setVisible(false);
    		vBoxMenu.getChildren().remove(inventaire);
    		
    	 // livraisons
    		
    		livraisons.setVisible(false);
    		vBoxMenu.getChildren().remove(livraisons);
    		
    	 
    	
    	     // Fournisseurs
    		
    		fx_btn_fournisseur.setVisible(false);
    		vBoxMenu.getChildren().remove(fx_btn_fournisseur);
    		
    	 
    	       // stocks 	
    	
    		removeMenuNode(fx_btn_stock);

    	
    	// The service rules run after the stock entries are gone, so they only decide among the
    	// remaining entries.
    	AccesMenuTypeService();
    	
    	}
    	
    	
    	// stock
    	
    	

    	if(FXMLLoginController.user.getTypeAbonnement().equals("stock")) {
    	
    	
    		// Offer and module rules come first; the removals after them apply to every "stock"
    		// user whatever the offer.
    		AccesMenuStock();
    		
    		     vBoxMenu.getChildren().remove(fx_Button_Prospection);
    		
    		     VBoxGorganisation.getChildren().removeAll(fx_Button_Service,fx_Button_etatPrestation);
    		
    		     // The service, reservation and subscription panes are removed outright for this
    		     // type.
    		     removeMenuNode(fx_btn_services);
    	    	    
    		     removeMenuNode(fx_btn_Reservation);
    		
    		     removeMenuNode(fx_btn_Abonnement);
    		     
    		     vBoxMenu.getChildren().remove(fx_Button_Reclamations);
    	         
    		    
    	
    	}
    	
    	  // stock service
    	
    	if(FXMLLoginController.user.getTypeAbonnement().equals("stock_service")) {
    		
    		// Stock rules followed by the service-offer rules; see AccesMenuStockService.
    		AccesMenuStockService();
    	
    	}
    	
    	
    	
    	
    	
    }
    
    /**
     * Opens the cash register overlay. It reloads ListeCaisse from the server, binds it to the
     * table through the static mirror and shows the overlay with the background disabled. It is
     * static, so a main window must be initialized first. The list is emptied before the request,
     * and a failure throws before the overlay shows.
     */
    public static void GestionCaisses() throws JSONException, Exception {
    	
    	
    	ListeCaisse.clear();
    	
    	JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCaisse());
		JSONArray element = objectTMP.getJSONArray("data");

		for (int i = 0; i < element.length(); i++) {
			ListeCaisse.add(ModeleCaisse.fromJson(element.getJSONObject(i)));
		}
		
		// The raw list replaces any sorted view from the search listener, so every register shows
		// until the search text changes.
		TableauCaisse2.setItems(ListeCaisse);
    	GestionCaisse2.setVisible(true);
    	opacityPane2.setOpacity(1);
    	opacityPane2.setDisable(true);
    
    	FadeTransition fadeTransition =new  FadeTransition(Duration.INDEFINITE, GestionCaisse2);
        fadeTransition.setFromValue(1.0);
        fadeTransition.setToValue(0.0);
        fadeTransition.play();
       
    }
    
    /**
     * Closes the register overlay through both the field and the mirror, and re-enables the
     * background.
     */
    @FXML
    private void Exit3(MouseEvent ev) {
    	
    	GestionCaisse2.setVisible(false);
    	GestionCaisse.setVisible(false);
    	opacityPane.setDisable(false);
    	opacityPane2.setDisable(false);

    }
    
    
    
    /**
     * Opens the register editor in creation mode through WindowsComponent, then reloads the list
     * after OpenWithParametrs returns. Load and request errors propagate to the FXML caller.
     */
    @FXML
    private void AjouterNvCaisse(ActionEvent ev) throws JSONException, Exception {
    	
    	WindowsComponent windowsTMP = new WindowsComponent();
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsCaisse.fxml"));
		Parent root = fxmlLoader.load();
		DetailsCaisseController controller = fxmlLoader.getController();
	    controller.initWindow(windowsTMP);
		  windowsTMP.OpenWithParametrs(root, "Details charge", false);
		  
		  
		  GetCaisse();
    }
    
    /**
     * Same editor in update mode with the chosen register. The row menu calls it rather than the
     * FXML.
     */
    @FXML
    private void ModifierNvCaisse(ModeleCaisse data) throws JSONException, Exception {
    	
    	WindowsComponent windowsTMP = new WindowsComponent();
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsCaisse.fxml"));
		Parent root = fxmlLoader.load();
		DetailsCaisseController controller = fxmlLoader.getController();
	    controller.initForUpdate(data,windowsTMP);
		  windowsTMP.OpenWithParametrs(root, "Details caisse", false);
		  
		  
		  GetCaisse();
    }
    
    
    
    /**
     * Reloads ListeCaisse and rebinds the table without changing overlay visibility; it is used
     * after the editor call returns.
     */
    private void GetCaisse() throws JSONException, Exception {
    	
    	ListeCaisse.clear();
    	
    	JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCaisse());
		JSONArray element = objectTMP.getJSONArray("data");

		for (int i = 0; i < element.length(); i++) {
			ListeCaisse.add(ModeleCaisse.fromJson(element.getJSONObject(i)));
		}
		
		
		TableauCaisse2.setItems(ListeCaisse);
    }
    
    
    	
      /**
       * Adds a column whose cells hold a menu button with an edit entry. Cells are created per row
       * by the factory and reused as the table scrolls.
       */
      private void addButtonToTableCaisses() {
         
    	TableColumn< ModeleCaisse, Void > colBtn = new TableColumn<>("Plus info");

      Callback<TableColumn<ModeleCaisse, Void>, TableCell<ModeleCaisse, Void>> cellFactory = new Callback<TableColumn<ModeleCaisse, Void>, TableCell<ModeleCaisse, Void>>() {
          @Override
          public TableCell<ModeleCaisse, Void> call(final TableColumn<ModeleCaisse, Void> param) {
      final TableCell<ModeleCaisse, Void> cell = new TableCell<ModeleCaisse, Void>() {

                  private final MenuItem i1= new MenuItem("Modifier caisse ");
                  private final MenuItem i2= new MenuItem("Supprimer caisse");
                  
                  private final MenuButton btn = new MenuButton();
                  
                  {
                	  
                	  // initialiser mon image 
                	  

              		FontAwesomeIconView more = new FontAwesomeIconView();
              		more.setGlyphName("ELLIPSIS_H");
              		more.setFill(Color.BLACK);
              		more.setSize("15");

              		FontAwesomeIconView update = new FontAwesomeIconView();
              		update.setGlyphName("PENCIL");
              		update.setFill(Color.BLACK);
              		update.setSize("15");
              		
              		i1.setGraphic(update);
              		
              		
              		FontAwesomeIconView delete = new FontAwesomeIconView();
              		delete.setGlyphName("TRASH");
              		delete.setFill(Color.BLACK);
              		delete.setSize("15");
              		
              		i2.setGraphic(delete);
              		

              		btn.getItems().add(i1);
                	  
                	  
                	  btn.setGraphic(more);
                	  
                	  // modifer 
                	  
                	  i1.setOnAction((e) -> {
                		  
                		  // The row is read at click time from the table's current items, which
                		  // may be the sorted, filtered view.
                		  ModeleCaisse element = getTableView().getItems().get(getIndex());
                		 
                		  try {
                			  
     					ModifierNvCaisse (element);
     				} catch (Exception e1) {
     					e1.printStackTrace();
     				}
                		  
                		  // Redraws the cells after the editor call, which has already reloaded
                		  // the list.
                		  TableauCaisse.refresh();
                	  });
                	  
                	  // supprimer 
                	  
                	  i2.setOnAction((e) -> {
                		  
                		  ModeleCaisse element = getTableView().getItems().get(getIndex());
                		 
                		  try {
                			 
                			  Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                				
                				if(FXMLLoginController.user.getLangage().equals("fr")) {
                					alert.setTitle("Avertissement");
                					alert.setHeaderText("Alerte :   ");
                					alert.setContentText("Etes-vous sûr de vouloir supprimer cet élément ??!");
                				}
                				
                				if(FXMLLoginController.user.getLangage().equals("arb")) {
                					alert.setTitle("تحذير");
                					alert.setHeaderText("تحذير :   ");
                					alert.setContentText("هل انت متاكد تريد حذف هذا العنصر !");
                				}
                				
                				alert.showAndWait();
                				if (alert.getResult().getText().equals("OK")) {
                					   try {
                						   
                						   String result = "";
                							Alert Message = new Alert(Alert.AlertType.INFORMATION);
                							
                							if(FXMLLoginController.user.getLangage().equals("fr")) {
                								
                								Message.setTitle("Information");
                								Message.setHeaderText("Suppression :   ");
                							}
                							
                							if(FXMLLoginController.user.getLangage().equals("arb")) {
                								Message.setTitle("معلومة");
                								Message.setHeaderText("حذف :   ");
                							
                							}
                							
                							
                							
                							Message.setContentText(result);
                							
                								Message.showAndWait();
                						GetCaisse();
                						   
                					   }catch (Exception ex) {
                						   
                						   System.out.println("err supp "+ ex);
                						   
                					   }
                						   
                						   
                						  
                				     }
				} catch (Exception e1) {
					e1.printStackTrace();
				}
                	  });
                  
                  }

                  // The menu button shows only on rows with data.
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

      colBtn.setCellFactory(cellFactory);

      TableauCaisse.getColumns().add(colBtn);

  }
      
      
      
      /**
       * Depot search: each text change goes to FiltrageExemplaireSideBarreDepotChanged, which
       * queries the server. filterdata is created over ExemplaireDepot with a predicate that
       * accepts everything.
       */
      private void FiltrageExemplaireSideBarreDepot() {
    	  
    	  filterdata = new FilteredList<>(ExemplaireDepot, b-> true);
    	  
    	  
    	  Text_Recherche1.textProperty().addListener((observable,oldValue,newValue)->
    	  	FiltrageExemplaireSideBarreDepotChanged(observable, oldValue, newValue));
          
      }
        
      
      /**
       * Drawer search: listExemplaires is filtered locally through filterdata2.
       */
      private void FiltrageExemplaireSideBarreModeleArticle() {
    	  
    	  filterdata2 = new FilteredList<>(listExemplaires, b-> true);
    	  
    	  
    	  Text_Recherche.textProperty().addListener((observable,oldValue,newValue)->
    	  	FiltrageExemplaireSideBarreModeleArticleChanged(observable, oldValue, newValue));
          
      }
      
      
      /**
       * Register search: ListeCaisse is filtered locally through filterdata3.
       */
      private void FiltrageSideBarreCaisse() {
    	  
    	  filterdata3 = new FilteredList<>(ListeCaisse, b-> true);
    	  
    	  Text_RechercheCaisse.textProperty().addListener((observable,oldValue,newValue)->
    	  	FiltrageSideBarreCaisseChanged(observable, oldValue, newValue));
    	  
      }
      
      
      /**
       * Opens TorlaBex.link_version in the system browser. Desktop.getDesktop throws
       * UnsupportedOperationException where no desktop is available, and a malformed link throws
       * URISyntaxException; both reach the FXML caller.
       */
      @FXML
      private void OpenBrowser(ActionEvent ev) throws URISyntaxException, IOException {
      	
      	Desktop desk = Desktop.getDesktop(); // Allow to grab the operating system desktop
		desk.browse(new URI(TorlaBex.link_version));
      }
      
      

      
      /**
       * Ends the session. It calls the logout route, and only when the reply's message is exactly
       * "deconnexion reussie" does it delete every row of the local SQLite users table, close the
       * main window, clear FXMLLoginController.user and open the login page. Any other reply
       * changes nothing, and exceptions are printed with the window left open. The language
       * handlers call it after saving a new language, because captions are applied only in
       * initialize.
       */
      @FXML
    	private void logOut()  throws Exception{
    		
    		try {
    			
    			JSONObject objectTMP = NetworkApi.Logout(ExternalRoute.getRouteLogout());
    			
    			if(objectTMP.has("message")) {
					
					if (objectTMP.get("message").toString().equals("deconnexion reussie")) {
						
						// on vide la table user
						
						conn = DBConnectionSQLite.EtablirConnection();
				        // WHERE 1 is true for every row in SQLite, so the whole table is emptied.
				        String sql = "delete from users where 1";
				        pst = conn.prepareStatement(sql);
				        pst.executeUpdate();
				        pst.close();
						
						// The window is found through a node of this scene, and the user is
						// cleared only after the window closes.
						Stage stage = (Stage) fx_btn_Accueil.getScene().getWindow();
						stage.close();
						
						// remise à zero user 
						FXMLLoginController.user = null;
						
						TorlaBex dg = new TorlaBex();
						dg.CallPageLogin();
					}
    			}
				
			} catch (Exception ex) {
				
				System.out.println("err logout with token "+ ex);
				
			}} 
      
      
      
        /**
         * Ouvrir le site d'aide de l'app 
         * */
        
        @FXML
        private void Help(ActionEvent ev) throws URISyntaxException, IOException {
        	
        	Desktop desk = Desktop.getDesktop(); // Allow to grab the operating system desktop
			// Fixed help address; browser and URI errors propagate to the FXML caller.
			desk.browse(new URI("https://www.editeur-logiciel.example/fr/service-experts"));

        }

    /**
     * Sets the menu, column and overlay captions for the "arb" language; initialize calls it when
     * the user's language is "arb". The service captions are set only when the condition below
     * holds, otherwise those entries keep their FXML text. Some captions are written twice, and
     * the later write is what shows.
     */
    @FXML
    public void VersionArb(){
        // The caption given to the fr item here is compared in changeLangageToFrench, so changing
        // this text changes that comparison.
        arb.setText("العربية");
        fr.setText("الفرنسية");
        System.out.println("debut VersionArb ");

        Lang.setText("اللغة");
        this.fx_btn_Accueil.setText("الرئيسية");
        this.fx_Button_Configuration.setText("الاعدادات");
        this.fx_Button_Webhook.setText("Webhook");

        this.fx_btn_Achat.setText("المشتريات ");
        this.fx_btn_depot.setText("المستودعات");
        this.fx_btn_organisation.setText("الأدوات");
        this.fx_btn_stock.setText("التخزين");
        this.fx_btn_client.setText("الزبائن");
        this.fx_btn_fournisseur.setText("الموردين");
        this.fx_btn_commandes.setText("الطلبات");
        this.fx_btn_vente.setText("المبيعات");
        this.livraisons.setText("التوصيل");
        this.Marquetplace.setText("المتجر الالكتروني");

        this.paiment.setText("الخزينة");
        this.inventaire.setText("المخزون");
        this.fx_Button_Historique.setText("سجلات الأحداث");
        
        this.fx_btn_Reservation.setText("الحجوزات");
        this.fx_btn_Abonnement.setText("الاشتراكات");
        this.fx_Button_Abonnement.setText("جميع الاشتراكات");
        this.fx_Button_AbonnementsExpires.setText("الاشتراكات منتهية الصلاحية");
        this.fx_Button_Reserver.setText("قم بالحجز");
        this.fx_Button_listeReservation.setText("قائمة الحجوزات");

        // && binds tighter than ||, so this reads as (type "stock_service" and isService()) or
        // type "service".
        if( FXMLLoginController.user.getTypeAbonnement().equals("stock_service") && FXMLLoginController.user.isService() || FXMLLoginController.user.getTypeAbonnement().equals("service")){
            this.fx_btn_services.setText("الخدمات");
            this.fx_Button_PrestationNonFacture.setText("الخدمات بدون فاتورة");
            this.fx_Button_PrestationFacture.setText("الخدمات بالفاتورة");
            this.fx_Button_Service.setText("نوع الخدمات ");
            this.fx_Button_devis_Prestation.setText("صيغة الخدمة");
            this.fx_Button_PrestationExpire.setText("الخدمات منتهية الصلاحية");
            this.fx_Button_Reclamations.setText("شكاوي");
        }

        this.fx_Button_Categories_Produits1.setText("الفئات");
        this.fx_Button_Types_Produits1.setText("خصائص ومميزات");
        this.fx_Button_Types_Produits11.setText("العلامات التجارية");
        this.fx_Button_Ville.setText("مدن التوصيل");

        this.fx_Button_CategorieCharge.setText("نوع النفقات");
        this.fx_Button_etatPrestation.setText("حالة الخدمة");
        this.fx_Button_categoclient.setText("فئات الزبائن");

        this.fx_Button_Stock.setText("التخزين");
        this.fx_Button_Categories_Produits.setText("المنتجات على وشك النفاذ");
        this.fx_Button_Marques.setText("المنتجات منتهية الصلاحية");
        this.fx_Button_Promotions.setText("عروض التخفيض");


        this.fx_Button_Types_Vehicules1.setText("طلبات الشراء");
        this.fx_Button_Vehicules1.setText("طلبات البيع");

        this.fx_Button_Types_Vehicules.setText("البيع");
        this.fx_Button_Types_Vehicules2.setText("البيع بالفاتورة");
        this.fx_Button_Vehicules.setText("البيع بتقسيط");
        this.fx_Button_Vehicules2.setText("البيع حسب الطلب");
        this.fx_Button_RetourVente.setText("المبيعات المستردة");

        this.fx_Button_Devise.setText("صيغة البيع");

        this.nom.setText("اسم المنتج");
        this.qte.setText("الكمية الاجمالية");
        this.qte22.setText("الكمية الاجمالية بالفاتورة");
        this.qte33.setText("الكمية الاجمالية من غير فاتورة");
        this.dateexp.setText("تاريخ انتهاء الصلاحية");

        this.nom1.setText("اسم المنتج");
        this.qte1.setText("الكمية الاجمالية");
        this.qte2.setText("الكمية الاجمالية بالفاتورة");
        this.qte3.setText("الكمية الاجمالية من غير فاتورة");
        this.dateexp1.setText("تاريخ انتهاء الصلاحية");

        this.fx_DesigModele.setText("اسم النموذج");
        // Shows the running version from TorlaBex.version_stock.
        this.fx_version.setText("النسخة: "+TorlaBex.version_stock);

        this.fx_SideBarreModele.setText("المنتجات ");
        this.fx_exemp_depot.setText("المنتجات داخل المخزن :");

        numero.setText("رقم الخزينة");
        total.setText("المجموع");
        encaissement.setText("الانفاق");
        virement.setText("القسط");


        //Comptabilite
        btn_comptabilite.setText("محاسبة");
        btn_revenus.setText("الدخل");
        btn_statistique.setText("إحصائيات");


        System.out.println("fin VersionArb ");

        // Captions of the purchases overlay header; VersionFR leaves these labels with their FXML
        // text.
        label_desg.setText("الإسم");
        label_quantite.setText("الكمية");
        label_prix_gros.setText("السعر بالجملة");
        label_limit.setText("الحد الأدنى لتخزين");
        label_ref.setText("المرجع");
        label_proc_remise.setText("نسبة الزيادة للبيع بالتقسيط");
        label_prix_details.setText("السعر بالتجزئة");

        assistante.setText("المساعدة");
        btn_suivant.setText("التالي");
        btn_fermer.setText("السابق");

        //CRM
        this.fx_Button_Prospection.setText("التنقيب");
        this.fx_Button_WhatsappInbox.setText("WhatsApp");
        this.fx_Button_ClientsUrgents.setText("العملاء العاجلون");

        //Choix gestion documents
        this.fx_btn_GestionDocs.setText("إدارة مستندات ");
        this.fx_Button_gestionDocs.setText("أنواع المستندات");
        this.fx_Button_DocsUser.setText("مستندات المستخدم");
        this.fx_Button_DocsUserExpire.setText("مستندات  منتهية الصلاحية");


        //Choix gestion rendez vous
        this.fx_btn_RendezVous.setText("إدارة المواعيد ");
        this.fx_Button_rendezVous.setText("المواعيد");
        this.fx_Button_RendezVousProche.setText("المواعيد القريبة");


        //Choix gestion Employe
        this.fx_btn_GestionEmploye.setText("إدارة الموظفين");
        this.fx_Button_FonctionEmploye.setText("وظائف الموظفين");
        this.fx_Button_Employes.setText("قائمة الموظفين");
        this.fx_Button_Pointage.setText("تسجيل وقت عمل الموظفين");
        this.fx_Button_Planning.setText("جدول العمل");


        //Choix gestion Tâches
        this.fx_btn_GestionTaches.setText("إدارة المهام");
        this.fx_Button_gestionTaches.setText("نوع المهام");
        this.fx_Button_GestionAffectation.setText("إسناد المهام");
        this.fx_Button_EtatTache.setText("حالة المهام");


        //Choix gestion avis clients
        this.avis_clients.setText("آراء العملاء");


        //Choix gestion abonnement
        this.fx_btn_Abonnement.setText("الاشتراكات");
        this.fx_Button_Abonnement.setText("الاشتراكات");
        this.fx_Button_AbonnementsExpires.setText("الاشتراكات منتهية الصلاحية");
    }

    /**
     * French captions. Fewer entries are set than in VersionArb, so the human resources,
     * documents, appointments, tasks, tour and purchases labels keep their FXML captions in French
     * mode.
     */
    @FXML
    public void VersionFR() {
        // These captions double as the values the language handlers send. In French mode,
        // changeLangageToArabic sends the arb item's text "arb" and changeLangageToFrench sends
        // the fr item's text "fr".
        arb.setText("arb");
        fr.setText("fr");
        Lang.setText("Langage");

        System.out.println("debut VersionFr");
        fx_btn_Accueil.setText("Accueil");
        fx_Button_Configuration.setText("Configuration");
        fx_Button_Webhook.setText("Webhook");
        fx_Button_WhatsappInbox.setText("WhatsApp");
        fx_Button_ClientsUrgents.setText("Clients urgents");
        fx_btn_Achat.setText("Achat ");
        fx_btn_depot.setText("Dépôts");
        fx_btn_organisation.setText("Organisation");
        fx_btn_stock.setText("Stock");
        fx_btn_fournisseur.setText("Fournisseurs");
        fx_btn_commandes.setText("Clients");
        fx_btn_commandes.setText("Commandes");
        fx_btn_vente.setText("Vente");
        livraisons.setText("Livraisons");
        Marquetplace.setText("MarketPlace");
        paiment.setText("Trésorerie");
        inventaire.setText("Inventaire");
        fx_Button_Historique.setText("Historiques des evenments");
        // Same precedence as in VersionArb: (type "stock_service" and isService()) or type
        // "service".
        if (FXMLLoginController.user.getTypeAbonnement().equals("stock_service") && FXMLLoginController.user.isService()
                ||FXMLLoginController.user.getTypeAbonnement().equals("service")) {
            fx_btn_services.setText("Préstation");
            fx_Button_Service.setText("Type service");
            fx_Button_devis_Prestation.setText("Devis de prestation");
        }

        fx_Button_Categories_Produits1.setText("Catégories des produits");
        fx_Button_Types_Produits1.setText("Options");
        fx_Button_Types_Produits11.setText("Marques");
        fx_Button_Ville.setText("Villes livraisons");
        fx_Button_CategorieCharge.setText("Types des charges");
        fx_Button_etatPrestation.setText("Etat prestation");
        fx_Button_categoclient.setText("Catégorie de client");

        fx_Button_Stock.setText("Stock");
        fx_Button_Categories_Produits.setText("Stock en répture");
        fx_Button_Marques.setText("Stock expiré");
        fx_Button_Promotions.setText("Promotions");

        fx_Button_Types_Vehicules1.setText("Commandes achats");
        fx_Button_Vehicules1.setText("Commandes clients");
        fx_Button_Types_Vehicules.setText("Vente au comptoire");
        fx_Button_Types_Vehicules2.setText("Vente facturé");
        fx_Button_Vehicules.setText("Vente par facilité");
        fx_Button_Vehicules2.setText("Vente par commande");
        fx_Button_RetourVente.setText("Vente retournée");
        fx_Button_Devise.setText("Devis");
        nom.setText("Désignation");
        qte.setText("Qt total ");
        qte22.setText("Qt facturé");
        qte33.setText("Qt non facturé");
        dateexp.setText("Date exp");
        nom1.setText("Désignation");
        qte1.setText("Qt total ");
        qte2.setText("Qt facturé");
        qte3.setText("Qt non facturé");
        dateexp1.setText("Date exp");

        fx_DesigModele.setText("Désignation");
        fx_version.setText("Version: " + TorlaBex.version_stock);
        fx_SideBarreModele.setText("Exemplaires");
        fx_exemp_depot.setText("Exemplaires dans depot :");
        numero.setText("Numéro");
        total.setText("Total");
        encaissement.setText("Encaissement");
        virement.setText("Virement");
        System.out.println("fin VersionFR ");

    }

    /**
     * Attaches handlers to the two language items and the year selector. The year listener runs on
     * every value change and ignores null. It asks for confirmation in the user's language and, on
     * OK, posts {"annee": value} and copies the year from the reply's data back to the user, the
     * selector and its prompt. Cancelling leaves the picked year shown in the selector while the
     * user's year stays unchanged.
     */
    private void ChangerLangage() {

        arb.setOnAction((ActionEvent event) -> {
            changeLangageToArabic(event);
        });
        fr.setOnAction((ActionEvent event) -> {
            changeLangageToFrench(event);
        });
        annee.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // The selector can be cleared to null, and that must not send a request.
                if (annee.getValue() != null) {
                    Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                        alert.setTitle("\u062a\u063a\u064a\u064a\u0631 \u0627\u0644\u0633\u0646\u0629");
                        alert.setHeaderText("\u0627\u0644\u0633\u0646\u0629:   ");
                        alert.setContentText("\u0647\u0644 \u0627\u0646\u062a \u0645\u062a\u0623\u0643\u062f \u0623\u0646\u0643 \u062a\u0631\u064a\u062f \u062a\u063a\u064a\u064a\u0631 \u0627\u0644\u0633\u0646\u0629?");
                    }
                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                        alert.setTitle("Modification de l'année");
                        alert.setHeaderText("L'année:   ");
                        alert.setContentText("Voulez-vous vraiment changer l'année");
                    }
                    alert.showAndWait();
                    if (alert.getResult().getText().equals("OK")) {
                        try {
                            //update
                            System.out.println("route delete exmpl :" + ExternalRoute.getRouteUpdateAnnee());
                            JSONObject Myjson = new JSONObject();

                            Myjson.put("annee",annee.getValue());
                            // getJSONObject("data") throws when the reply has no data object; the
                            // catch only prints the error.
                            JSONObject obj = NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRouteUpdateAnnee()).getJSONObject("data");
                            // Without "annee" in the reply nothing is copied, and the selector
                            // keeps the picked value.
                            if (obj.has("annee")) {
                                System.out.println("has");
                                FXMLLoginController.user.setAnnee(obj.get("annee").toString());
                                annee.setValue(FXMLLoginController.user.getAnnee());
                                annee.setPromptText(FXMLLoginController.user.getAnnee());
                            }

                        } catch (Exception ex) {
                            System.out.println("err update annee " + ex);
                        }

                    }
                }
            }

        });




    }

    /**
     * Same flow as logOut but on the logout-all route; the window is found through the year
     * selector's scene.
     */
    @FXML
    public void LogoutAll() {
        try {
            JSONObject objectTMP = NetworkApi.Logout(ExternalRoute.getRouteLogoutAll());
            System.out.println("objectTMP :" + objectTMP);

            if (objectTMP.has("message")) {
                if (objectTMP.get("message").toString().equals("deconnexion reussie")) {
                    conn = DBConnectionSQLite.EtablirConnection();
                    String sql = "delete from users where 1";
                    pst = conn.prepareStatement(sql);
                    pst.executeUpdate();
                    pst.close();
                    Stage stage = (Stage) annee.getScene().getWindow();
                    stage.close();
                    FXMLLoginController.user = null;
                    TorlaBex dg = new TorlaBex();
                    dg.CallPageLogin();
                }

            }
        } catch (Exception ex) {
            System.out.println("err logout with token " + ex);
        }
    }

    /**
     * The prompt shows the user's stored year. The items run from "2000" to "2050".
     */
    private void initYear() {
        annee.setPromptText(FXMLLoginController.user.getAnnee());
        
        // years 2000 to 2050
        for (int i = 0; i <= 50; i++) {
            // Below 10 the prefix "200" keeps four digits, so i = 7 gives "2007"; from 10 the
            // prefix "20" does, so i = 12 gives "2012" and i = 50 gives "2050".
            if (i < 10) {
                annee.getItems().add("200" + i);
            } else {
                annee.getItems().add("20" + i);
            }
        }
        // The new-version button hides when the running version equals the stored one; any
        // difference keeps it visible.
        if (TorlaBex.version_stock.equals(FXMLLoginController.user.getVersion())) {
            btn_nvVersion.setVisible(false);
        }
        
    }
    /**
     * Asks for confirmation in the user's language, then opens the storage upgrade page in the
     * system browser. The route is built from the user id and appended to a fixed base address.
     * Errors are printed.
     */
    @FXML
    private void AugmenterStockage() throws Exception {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            alert.setTitle("\u0632\u064a\u0627\u062f\u0629 \u0645\u0633\u0627\u062d\u0629 \u0627\u0644\u062a\u062e\u0632\u064a\u0646");
            alert.setHeaderText("\u0645\u0633\u0627\u062d\u0629 \u0627\u0644\u062a\u062e\u0632\u064a\u0646:   ");
            alert.setContentText("\u0647\u0644 \u0623\u0646\u062a \u0645\u062a\u0623\u0643\u062f \u0623\u0646\u0643 \u062a\u0631\u064a\u062f \u0632\u064a\u0627\u062f\u0629 \u0645\u0633\u0627\u062d\u0629 \u0627\u0644\u062a\u062e\u0632\u064a\u0646 \u0644\u062f\u064a\u0643?");

        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            alert.setTitle("Augmenter l'espace de stockage");
            alert.setHeaderText("L'espace de stockage:   ");
            alert.setContentText("Etes-vous sûr de vouloir augmenter votre espace de stockage  ?");
        }

        alert.showAndWait();

        if (alert.getResult().getText().equals("OK")) {
            String route = null;
            try {
                // The "service" subscription type uses the service route; every other type uses
                // the stock route.
                if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {
                    route = ExternalRoute.getRouteAugmenterStockageService(FXMLLoginController.user.getId());
                } else {
                    route = ExternalRoute.getRouteAugmenterStockageStock(FXMLLoginController.user.getId());
                }
                Desktop desk = Desktop.getDesktop();
                desk.browse(new URI("https://app.example" + route));

            } catch (Exception ex) {
                System.out.println("err augmenter stockage " + ex);
            }

        }
    }

    /**
     * Same flow as AugmenterStockage, with renewal routes chosen the same way by subscription
     * type.
     */
    @FXML
    private void RenouvellementAbonnement() throws Exception {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            alert.setTitle("\u062a\u062c\u062f\u064a\u062f \u0627\u0644\u0625\u0634\u062a\u0631\u0627\u0643");
            alert.setHeaderText("\u062a\u062c\u062f\u064a\u062f \u0627\u0644\u0625\u0634\u062a\u0631\u0627\u0643:   ");
            alert.setContentText("\u0647\u0644 \u0623\u0646\u062a \u0645\u062a\u0623\u0643\u062f \u0623\u0646\u0643 \u062a\u0631\u064a\u062f \u062a\u062c\u062f\u064a\u062f \u0625\u0634\u062a\u0631\u0627\u0643\u0643  ?");

        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            alert.setTitle("Renouvellement d'abonnement");
            alert.setHeaderText("Renouvellement d'abonnement:   ");
            alert.setContentText("Etes-vous sûr de vouloir renouveler votre abonnement ?");
        }

        alert.showAndWait();

        if (alert.getResult().getText().equals("OK")) {
            String route = null;
            try {

                if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {
                    route = ExternalRoute.getRouteRenouvellementAbonnementService(FXMLLoginController.user.getId());
                } else {
                    route = ExternalRoute.getRouteRenouvellementAbonnementStock(FXMLLoginController.user.getId());
                }
                Desktop desk = Desktop.getDesktop();
                desk.browse(new URI("https://app.example" + route));

            } catch (Exception ex) {
                System.out.println("err augmenter stockage " + ex);
            }

        }
    }

    /**
     * Load errors are swallowed without output, and the title is the same for every language.
     */
    @FXML
    private void opent_Comptabilite() {
        try {

            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/comptabilite/ListeComptabilite.fxml"));
            initialParent = fxmlLoader.load();
            mainBorderPan.setCenter(initialParent);

        } catch (IOException ex) {
        }
        lblTitre.setText("Comptabilité");
    }
    
        /**
         * Load errors of any type are caught and printed, and the title is the same for every
         * language.
         */
        @FXML
    private void opent_Revenus() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/revenus/Revenus.fxml"));
            initialParent = fxmlLoader.load();
            mainBorderPan.setCenter(initialParent);
        } catch (Exception ex) {
            System.out.println("err loas revenu :"+ex);
        }

        lblTitre.setText("Revenus");
    }

    /**
     * Opens statistics in a separate maximized, application-modal window and returns immediately.
     * The main center keeps its view, but the title changes anyway.
     */
    @FXML
    private void opent_Statistique() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/statistique/Statistique.fxml"));
            initialParent = fxmlLoader.load();
            Stage stage = new Stage();
            Scene s = new Scene(initialParent);
            stage.setScene(s);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setTitle("Statistiques");
            stage.setMaximized(true);
            stage.setResizable(true);
            stage.show();
        } catch (IOException ex) {
        }
        lblTitre.setText("Statistiques");
    }

    /**
     * Hides the tour card. index is kept, so the next call to Next continues from the current step
     * instead of starting over.
     */
    @FXML
    private void Fermer() {
        cardAssistante.setVisible(false);
    }

    /**
     * Shows the tour step at index for the user's offer, then increments index. When index equals
     * the offer's list size, the card is hidden instead, which ends the tour. Example with a
     * 10-entry STANDARD list: calls at index 0 to 9 show steps 1 to 10, and the eleventh call
     * hides the card and leaves index at 11.
     */
    @FXML
    private void Next() throws Exception {
        System.out.println("index = " + index);
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
            if (index == descriptionsPROFESSIONAL.size()) {
                cardAssistante.setVisible(false);
            } else {
                AssistantProfessional(index);
            }
        }
        // FREE and LITE share the LITE list. An offer that matches none of the four tests changes
        // nothing on screen, but index still grows.
        if (FXMLLoginController.user.getOffre().getDesignation().equals("FREE") || FXMLLoginController.user.getOffre().getDesignation().equals("LITE")) {
            if (index == descriptionsLITE.size()) {
                cardAssistante.setVisible(false);
            } else {
                AssistantLITE(index);
            }
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD")) {
            if (index == descriptionsSTANDARD.size()) {
                cardAssistante.setVisible(false);
            } else {
                AssistantSTANDARD(index);
            }
        }

        if (FXMLLoginController.user.getOffre().getDesignation().equals("E-COMMERCE")) {
            if (index == descriptionsCOMMERCE.size()) {
                cardAssistante.setVisible(false);
            } else {
                AssistantCOMMERCE(index);
            }
        }
        index++;

    }

    /**
     * Steps back one and shows that step; at index 0 nothing happens. Because Next increments
     * after showing, the first step back shows the current step again: after Next showed index 2,
     * index is 3, and precedent makes it 2 and shows index 2.
     */
    @FXML
    private void precedent() throws Exception {
        if (index >= 1) {
            index--;
            System.out.println("index = " + index);
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                AssistantProfessional(index);
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("FREE") || FXMLLoginController.user.getOffre().getDesignation().equals("LITE")) {
                AssistantLITE(index);
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD")) {
                AssistantSTANDARD(index);
            }

            if (FXMLLoginController.user.getOffre().getDesignation().equals("E-COMMERCE")) {
                AssistantCOMMERCE(index);
            }
        }

    }

    private void PrecedentPROFESSINAL(int index) {
        switch (index) {
            case 0:
                descriptionAssistante.setText(descriptionsPROFESSIONAL.get(0));
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("إنشاء الفئات");
                } else {
                    titreAssistante1.setText("Créez vos catégories");
                }
                cardAssistante.setVisible(true);
                fx_btn_organisation.setExpanded(true);
                opent_Categories_Produits();

                break;
            case 1:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" إضافة العلامات التجارية");
                } else {
                    titreAssistante1.setText(" Ajoutez vos marques");
                }
                opent_marques();
                break;
            case 2:

                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("إضافة المنتجات");
                } else {
                    titreAssistante1.setText("Ajoutez vos produits");
                }
                fx_btn_organisation.setExpanded(false);
                fx_btn_stock.setExpanded(true);
                opent_Produits();
                break;
            case 3:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("تزويد المخزون (إضافة عملية شراء)");
                } else {
                    titreAssistante1.setText("Alimenter le stock (ajouter un achat)");
                }
                fx_btn_stock.setExpanded(false);
                opent_Achats();
                break;
            case 4:

                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" بيع المنتجات");
                } else {
                    titreAssistante1.setText("Vendre vos produits");
                }
                fx_btn_vente.setExpanded(true);
                opent_Comptoir();
                break;
            case 5:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("الخزينة");
                } else {
                    titreAssistante1.setText("Trésorerie");
                }
                fx_btn_vente.setExpanded(false);
                Paiment();
                break;

            case 6:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("الإيرادات");
                } else {
                    titreAssistante1.setText("Revenus");
                }
                opent_Revenus();
                break;
            case 7:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("المحاسبة");
                } else {
                    titreAssistante1.setText("Comptabilité");
                }
                opent_Comptabilite();
                break;
            case 8:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("الإحصائيات");
                } else {
                    titreAssistante1.setText("Statistiques");
                }
                opent_Statistique();
                break;
            case 9:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("أرشيف العملاء");
                } else {
                    titreAssistante1.setText("Archive Clients");
                }
                opent_Client();
                break;
            case 10:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("أرشيف الموردين");
                } else {
                    titreAssistante1.setText("Archive Fournisseurs");
                }
                opent_Fournisseur();
                break;
            case 11:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("السوق الإلكتروني");
                } else {
                    titreAssistante1.setText("MarketPlace");
                }
                Opent_MarketPlace();
                break;
            case 12:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" السجلات");
                } else {
                    titreAssistante1.setText("Historiques");
                }
                opent_Historiques();
                break;
            case 13:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" الجرد");
                } else {
                    titreAssistante1.setText("Inventaire");
                }
                Inventaire();
                break;

            default:
                break;
        }
        descriptionAssistante.setText(descriptionsPROFESSIONAL.get(index));
        fx_size_desc.setText((index + 1) + " sur " + (descriptionsPROFESSIONAL.size() - 1));
    }
    // Affiche ou retire les entrées du menu selon l'offre et les modules de l'utilisateur
    private void AccesMenuStock() {
        // Rules for stock subscriptions. PROFESSIONAL mostly follows the user's permission flags,
        // and other offers mostly follow the offer's module list, matched by value with
        // containsValue. No check adds a node back to a box, so later checks cannot restore what
        // earlier ones removed.
        fx_btn_Accueil.setVisible(true);
        // Orders. E-COMMERCE keeps the pane and drops only the purchase-order entry when
        // "commandes achats" is missing. PROFESSIONAL and DISTRIBUTEURS drop the pane when
        // getCommandes() is false. Other offers keep the pane if any order module exists and drop
        // each entry whose module is missing. Example: a LITE offer with only "commandes clients"
        // keeps the pane but loses fx_Button_Types_Vehicules1.
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                || FXMLLoginController.user.getOffre().getDesignation().equals("E-COMMERCE")
                || FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")) {
            if (FXMLLoginController.user.getOffre().getDesignation().equals("E-COMMERCE")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("commandes achats")) {
                    VBoxCmd.getChildren().remove(fx_Button_Types_Vehicules1);
                }
            } else {
                if (!FXMLLoginController.user.getCommandes()) {
                    removeMenuNode(fx_btn_commandes);
                }
            }
        } else if (FXMLLoginController.user.getModulesOffre().containsValue("commandes achats")
                || FXMLLoginController.user.getModulesOffre().containsValue("commandes clients")
                || FXMLLoginController.user.getModulesOffre().containsValue("commandes marketPlace")) {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("commandes achats")) {
                VBoxCmd.getChildren().remove(fx_Button_Types_Vehicules1);
            }
            if (!FXMLLoginController.user.getModulesOffre().containsValue("commandes clients")) {
                VBoxCmd.getChildren().remove(fx_Button_Vehicules1);
            }
        } else {
            removeMenuNode(fx_btn_commandes);
        }
        // The revenue entry is removed only when both the flag and the module are missing.
        if (!FXMLLoginController.user.getRevenus()
                && !FXMLLoginController.user.getModulesOffre().containsValue("revenus")) {
            vBoxMenu.getChildren().remove(btn_revenus);
        }
        // Purchases stay if the flag is set or if either purchase module is present.
        if (FXMLLoginController.user.getAchat()) {
            fx_btn_Achat.setVisible(true);
        } else if (!FXMLLoginController.user.getModulesOffre().containsValue("achats non factures")
                && !FXMLLoginController.user.getModulesOffre().containsValue("achats factures")) {
            fx_btn_Achat.setVisible(false);
            vBoxMenu.getChildren().remove(fx_btn_Achat);
        }
        // Depots: PROFESSIONAL follows getDepot(). Other offers need "multi depots", and when they
        // have it the entry stays without a flag check.
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                || FXMLLoginController.user.getModulesOffre().containsValue("multi depots")) {
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                if (!FXMLLoginController.user.getDepot()) {
                    vBoxMenu.getChildren().remove(fx_btn_depot);
                }
            }
        } else {
            vBoxMenu.getChildren().remove(fx_btn_depot);
        }
        // Documents pane: PROFESSIONAL follows isGestionDocs(). Other offers keep the pane with
        // either module and remove the entry whose module is missing.
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                || FXMLLoginController.user.getModulesOffre().containsValue("documents")
                || FXMLLoginController.user.getModulesOffre().containsValue("types documents")) {
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                if (!FXMLLoginController.user.isGestionDocs()) {
                    removeMenuNode(fx_btn_GestionDocs);
                }
            }
            if (!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("documents")) {
                    VBoxDocsUser.getChildren().remove(fx_Button_DocsUser);
                }
            }
            if (!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("types documents")) {
                    VBoxDocsUser.getChildren().remove(fx_Button_gestionDocs);
                }
            }
        } else {
            removeMenuNode(fx_btn_GestionDocs);
        }
        // Employee pane: PROFESSIONAL follows isGestionEmploye(); other offers keep it with either
        // employee module.
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                || FXMLLoginController.user.getModulesOffre().containsValue("employes")
                || FXMLLoginController.user.getModulesOffre().containsValue("fonctions employes")) {
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                if (!FXMLLoginController.user.isGestionEmploye()) {
                    removeMenuNode(fx_btn_GestionEmploye);
                }
            }
            // Both checks remove fx_Button_Employes, so for offers other than PROFESSIONAL that
            // entry goes when either "employes" or "fonctions employes" is missing, while
            // fx_Button_FonctionEmploye stays.
            if (!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("employes")) {
                    VBoxGestionEmploye.getChildren().remove(fx_Button_Employes);
                }
            }
            if (!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("fonctions employes")) {
                    VBoxGestionEmploye.getChildren().remove(fx_Button_Employes);
                }
            }
        } else {
            removeMenuNode(fx_btn_GestionEmploye);
        }
        // Appointments: PROFESSIONAL follows isGestionRendezVous(); other offers keep the pane
        // only with "rendez-vous".
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                || FXMLLoginController.user.getModulesOffre().containsValue("rendez-vous")) {
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                if (!FXMLLoginController.user.isGestionRendezVous()) {
                    removeMenuNode(fx_btn_RendezVous);
                }
            }
        } else {
            removeMenuNode(fx_btn_RendezVous);
        }
        // With the organisation permission the pane stays, and LITE, FREE and STANDARD lose the
        // entries whose modules are missing. Without the permission the whole pane goes.
        if (FXMLLoginController.user.getOrganisation()) {
            fx_btn_organisation.setVisible(true);
            if (FXMLLoginController.user.getOffre().getDesignation().equals("LITE")
                    || FXMLLoginController.user.getOffre().getDesignation().equals("FREE")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("options produits")) {
                    VBoxGorganisation.getChildren().remove(fx_Button_Types_Produits1);
                }
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("LITE")
                    || FXMLLoginController.user.getOffre().getDesignation().equals("FREE")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("villes de livraison")) {
                    VBoxGorganisation.getChildren().remove(fx_Button_Ville);
                }
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("LITE")
                    || FXMLLoginController.user.getOffre().getDesignation().equals("FREE")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("types charges")) {
                    VBoxGorganisation.getChildren().remove(fx_Button_CategorieCharge);
                }
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("LITE")
                    || FXMLLoginController.user.getOffre().getDesignation().equals("FREE")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("categories clients")) {
                    VBoxGorganisation.getChildren().remove(fx_Button_categoclient);
                }
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("options produits")) {
                    VBoxGorganisation.getChildren().remove(fx_Button_Types_Produits1);
                }
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("villes de livraison")) {
                    VBoxGorganisation.getChildren().remove(fx_Button_Ville);
                }
            }
        } else {
            removeMenuNode(fx_btn_organisation);
        }
        // With the stock permission, STANDARD and LITE lose promotions when the module is missing.
        // Without the permission, the stock pane survives only with "stock articles".
        if (FXMLLoginController.user.getStock()) {
            if (FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD")
                    || FXMLLoginController.user.getOffre().getDesignation().equals("LITE")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("promotions")) {
                    VBoxStock.getChildren().remove(fx_Button_Promotions);
                }
            }
        } else {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("stock articles")) {
                removeMenuNode(fx_btn_stock);
            }
        }
        if (FXMLLoginController.user.isClientAcces()) {
            fx_btn_client.setVisible(true);
        } else {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("gestion des clients")) {
                fx_btn_client.setVisible(false);
                vBoxMenu.getChildren().remove(fx_btn_client);
            }
        }
        if (FXMLLoginController.user.isFournisseurAcces()) {
            fx_btn_fournisseur.setVisible(true);
        } else {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("gestion des fournisseurs")) {
                fx_btn_fournisseur.setVisible(false);
                vBoxMenu.getChildren().remove(fx_btn_fournisseur);
            }
        }
        // Orders are checked again: STANDARD, LITE and FREE need "commandes clients", and other
        // offers need getCommandes(). An earlier removal is not undone.
        if (FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD")
                || FXMLLoginController.user.getOffre().getDesignation().equals("LITE")
                || FXMLLoginController.user.getOffre().getDesignation().equals("FREE")) {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("commandes clients")) {
                removeMenuNode(fx_btn_commandes);
            }
        } else {
            if (!FXMLLoginController.user.getCommandes()) {
                removeMenuNode(fx_btn_commandes);
            }
        }
        // Sales with permission: PROFESSIONAL keeps every entry, and other offers lose each entry
        // whose module is missing, with DISTRIBUTEURS exempt except for instalment sales and
        // E-COMMERCE exempt only for sales from orders. The empty branches mean keep.
        if (FXMLLoginController.user.getVente()) {
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                    || FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")) {

            } else {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("ventes factures")) {
                    VBoxVentes.getChildren().remove(fx_Button_Types_Vehicules2);
                }
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {

            } else {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("ventes par facilites")) {
                    VBoxVentes.getChildren().remove(fx_Button_Vehicules);
                }
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                    || FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")) {

            } else {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("devis & proforma")) {
                    VBoxVentes.getChildren().remove(fx_Button_Devise);
                }
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                    || FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")
                    || FXMLLoginController.user.getOffre().getDesignation().equals("E-COMMERCE")) {

            } else {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("ventes avec commandes")) {
                    VBoxVentes.getChildren().remove(fx_Button_Vehicules2);
                }
            }
        } else {
            // Without the sales permission, the pane stays if any sales module exists, and the
            // same per-entry module tests apply, plus returns and counter sales. With no sales
            // module at all, the pane goes.
            if (FXMLLoginController.user.getModulesOffre().containsValue("ventes avec commandes")
                    || FXMLLoginController.user.getModulesOffre().containsValue("ventes non factures")
                    || FXMLLoginController.user.getModulesOffre().containsValue("devis & proforma")
                    || FXMLLoginController.user.getModulesOffre().containsValue("ventes factures")
                    || FXMLLoginController.user.getModulesOffre().containsValue("ventes par facilites")) {
                if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                        || FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")) {

                } else {
                    if (!FXMLLoginController.user.getModulesOffre().containsValue("retour des ventes")) {
                        VBoxVentes.getChildren().remove(fx_Button_RetourVente);
                    }
                }
                if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                        || FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")) {

                } else {
                    if (!FXMLLoginController.user.getModulesOffre().containsValue("ventes comptoir")) {
                        VBoxVentes.getChildren().remove(fx_Button_Types_Vehicules);
                    }
                }
                if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                        || FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")) {

                } else {
                    if (!FXMLLoginController.user.getModulesOffre().containsValue("ventes factures")) {
                        VBoxVentes.getChildren().remove(fx_Button_Types_Vehicules2);
                    }
                }
                if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {

                } else {
                    if (!FXMLLoginController.user.getModulesOffre().containsValue("ventes par facilites")) {
                        VBoxVentes.getChildren().remove(fx_Button_Vehicules);
                    }
                }
                if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                        || FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")) {

                } else {
                    if (!FXMLLoginController.user.getModulesOffre().containsValue("devis & proforma")) {
                        VBoxVentes.getChildren().remove(fx_Button_Devise);
                    }
                }
                if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                        || FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")
                        || FXMLLoginController.user.getOffre().getDesignation().equals("E-COMMERCE")) {

                } else {
                    if (!FXMLLoginController.user.getModulesOffre().containsValue("ventes avec commandes")) {
                        VBoxVentes.getChildren().remove(fx_Button_Vehicules2);
                    }
                }
            } else {
                removeMenuNode(fx_btn_vente);
            }
        }
        // Deliveries: STANDARD, LITE and FREE need the module; other offers need getLivraisons().
        if (FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD")
                || FXMLLoginController.user.getOffre().getDesignation().equals("LITE")
                || FXMLLoginController.user.getOffre().getDesignation().equals("FREE")) {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("livraisons")) {
                livraisons.setVisible(false);
                vBoxMenu.getChildren().remove(livraisons);
            }
        } else {
            if (!FXMLLoginController.user.getLivraisons()) {
                livraisons.setVisible(false);
                vBoxMenu.getChildren().remove(livraisons);
            }
        }
        // Treasury depends on the permission flag alone, whatever the offer.
        if (FXMLLoginController.user.getPaiment()) {
            paiment.setVisible(true);
        } else {
            paiment.setVisible(false);
            vBoxMenu.getChildren().remove(paiment);
        }
        // Inventory: PROFESSIONAL follows the flag; other offers need "inventaire".
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
            if (!FXMLLoginController.user.getInventaire()) {
                inventaire.setVisible(false);
                vBoxMenu.getChildren().remove(inventaire);
            }
        } else {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("inventaire")) {
                inventaire.setVisible(false);
                vBoxMenu.getChildren().remove(inventaire);
            }
        }
        // History stays if either the flag or the module allows it.
        if (!FXMLLoginController.user.getHistoriueqEvenment()
                && !FXMLLoginController.user.getModulesOffre().containsValue("historique des evenements")) {
            fx_Button_Historique.setVisible(false);
            vBoxMenu.getChildren().remove(fx_Button_Historique);
        } else {
            fx_Button_Historique.setVisible(true);
        }
        // Marketplace: PROFESSIONAL and E-COMMERCE follow isMarketplace(); other offers keep it
        // only with the "marketPlace" module.
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                || FXMLLoginController.user.getOffre().getDesignation().equals("E-COMMERCE")) {
            System.out.println("offre :" + FXMLLoginController.user.getOffre().getDesignation() + " isMarketplace :" + FXMLLoginController.user.isMarketplace());
            if (FXMLLoginController.user.isMarketplace()) {
            } else {
                Marquetplace.setVisible(false);
                vBoxMenu.getChildren().remove(Marquetplace);
            }
        } else if (FXMLLoginController.user.getModulesOffre().containsValue("marketPlace")) {

        } else {
            Marquetplace.setVisible(false);
            vBoxMenu.getChildren().remove(Marquetplace);
        }
        // Accounting: PROFESSIONAL follows the flag; other offers need "comptabilite".
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
            if (!FXMLLoginController.user.getComptabilite()) {
                vBoxMenu.getChildren().remove(btn_comptabilite);
            }
        } else if (!FXMLLoginController.user.getModulesOffre().containsValue("comptabilite")) {
            vBoxMenu.getChildren().remove(btn_comptabilite);
        }
        // For any offer other than PROFESSIONAL, both remaining branches remove btn_statistique,
        // so only a PROFESSIONAL user with getStatistique() keeps it here.
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
            if (!FXMLLoginController.user.getStatistique()) {
                vBoxMenu.getChildren().remove(btn_statistique);
            }
        } else if (FXMLLoginController.user.getModulesOffre().containsValue("statistiques")) {
            vBoxMenu.getChildren().remove(btn_statistique);
        } else {
            vBoxMenu.getChildren().remove(btn_statistique);
        }
        // FREE never gets configuration; other offers need the flag.
        if (FXMLLoginController.user.getOffre().getDesignation().equals("FREE")) {
            fx_Button_Configuration.setVisible(false);
            vBoxMenu.getChildren().remove(fx_Button_Configuration);
        } else if (!FXMLLoginController.user.getConfiguration()) {
            fx_Button_Configuration.setVisible(false);
            vBoxMenu.getChildren().remove(fx_Button_Configuration);
        }
        // DISTRIBUTEURS, LITE, FREE and STANDARD each lose options or promotions without the
        // matching module. Several of these repeat earlier checks, and removing a node that is
        // already gone changes nothing.
        if (FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")) {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("options produits")) {
                VBoxGorganisation.getChildren().remove(fx_Button_Types_Produits1);
            }
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")) {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("promotions")) {
                VBoxStock.getChildren().remove(fx_Button_Promotions);
            }
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("LITE")) {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("promotions")) {
                VBoxStock.getChildren().remove(fx_Button_Promotions);
            }
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("FREE")) {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("promotions")) {
                VBoxStock.getChildren().remove(fx_Button_Promotions);
            }
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD")) {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("promotions")) {
                VBoxStock.getChildren().remove(fx_Button_Promotions);
            }
        }
        // Attendance: PROFESSIONAL follows isPointage(); other offers keep the entry only with
        // "pointage employes".
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
            if (!FXMLLoginController.user.isPointage()) {
                vBoxMenu.getChildren().remove(fx_Button_Pointage);
            }
        } else if (FXMLLoginController.user.getModulesOffre().containsValue("pointage employes")) {
        } else {
            vBoxMenu.getChildren().remove(fx_Button_Pointage);
        }
        // For offers other than PROFESSIONAL, every branch removes fx_Button_Planning.
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
            if (!FXMLLoginController.user.isPlanning()) {
                vBoxMenu.getChildren().remove(fx_Button_Planning);
            }
        } else if (FXMLLoginController.user.getModulesOffre().containsValue("planning travail")) {
            vBoxMenu.getChildren().remove(fx_Button_Planning);
        } else {
            vBoxMenu.getChildren().remove(fx_Button_Planning);
        }
        // Tasks pane: PROFESSIONAL follows isGestionTaches(); other offers need "taches".
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                || FXMLLoginController.user.getModulesOffre().containsValue("taches")) {
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                if (!FXMLLoginController.user.isGestionTaches()) {
                    removeMenuNode(fx_btn_GestionTaches);
                }
            }
        } else {
            removeMenuNode(fx_btn_GestionTaches);
        }

        // Gestion de l'accès au bouton Avis Clients
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                || FXMLLoginController.user.getModulesOffre().containsValue("avis clients")) {

            // PROFESSIONAL follows isGestionAvisClients(); the else branch below removes the entry
            // for offers without "avis clients".
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {

                if (!FXMLLoginController.user.isGestionAvisClients()) {
                    vBoxMenu.getChildren().remove(avis_clients);
                }
            }

        } else {
            vBoxMenu.getChildren().remove(avis_clients);
        }

    }

    /**
     * Shows tour step id for the PROFESSIONAL offer. Each case sets the title in the user's
     * language, expands or collapses the relevant menu pane and opens the matching view. id 0 and
     * any id above 13 fall to the default branch, which opens categories and is the only branch
     * that makes the card visible. The description then comes from descriptionsPROFESSIONAL at id,
     * and the counter reads "(id + 1) sur (size - 1)": with 14 descriptions, id 0 shows "1 sur
     * 13".
     */
    private void AssistantProfessional(int id) {

        switch (id) {
            case 1:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" إضافة العلامات التجارية");
                } else {
                    titreAssistante1.setText(" Ajoutez vos marques");
                }

                opent_marques();
                break;
//Produit
            case 2:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("إضافة المنتجات");
                } else {
                    titreAssistante1.setText("Ajoutez vos produits");
                }
                fx_btn_organisation.setExpanded(false);
                fx_btn_stock.setExpanded(true);
                opent_Produits();
                break;
            case 3:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("تزويد المخزون (إضافة عملية شراء)");

                } else {
                    titreAssistante1.setText("Alimenter le stock (ajouter un achat)");

                }
                fx_btn_stock.setExpanded(false);
                opent_Achats();
                break;
            case 4:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" بيع المنتجات");
                } else {
                    titreAssistante1.setText("Vendre vos produits");
                }
                fx_btn_vente.setExpanded(true);
                opent_Comptoir();
                break;
            case 5:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("الخزينة");
                } else {
                    titreAssistante1.setText("Trésorerie");
                }
                fx_btn_vente.setExpanded(false);
                Paiment();
                break;
            case 6:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("الإيرادات");
                } else {
                    titreAssistante1.setText("Revenus");
                }
                opent_Revenus();

                break;
            case 7:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("المحاسبة");
                } else {
                    titreAssistante1.setText("Comptabilité");
                }
                opent_Comptabilite();
                break;

            case 8:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("الإحصائيات");
                } else {
                    titreAssistante1.setText("Statistiques");
                }
                // The statistics step opens a separate modal window and returns immediately.
                opent_Statistique();
                break;
            case 9:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("أرشيف العملاء");
                } else {
                    titreAssistante1.setText("Archive Clients");
                }
                opent_Client();
                break;
            case 10:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("أرشيف الموردين");
                } else {
                    titreAssistante1.setText("Archive Fournisseurs");
                }
                opent_Fournisseur();
                break;
            case 11:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("السوق الإلكتروني");
                } else {
                    titreAssistante1.setText("MarketPlace");
                }
                Opent_MarketPlace();
                break;
            case 12:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" السجلات");
                } else {
                    titreAssistante1.setText("Historiques");
                }
                opent_Historiques();
                break;
            case 13:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" الجرد");
                } else {
                    titreAssistante1.setText("Inventaire");
                }
                // The inventory step blocks in showAndWait until that window closes, and only then
                // does the description update.
                Inventaire();
                break;
            default:
//categorie
                descriptionAssistante.setText(descriptionsPROFESSIONAL.get(0));
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("إنشاء الفئات");
                } else {
                    titreAssistante1.setText("Créez vos catégories");
                }
                cardAssistante.setVisible(true);
                fx_btn_organisation.setExpanded(true);
                opent_Categories_Produits();

        }
        // Replaces whatever description the case wrote, so the text always matches the list at id.
        descriptionAssistante.setText(descriptionsPROFESSIONAL.get(id));
        fx_size_desc.setText((id + 1) + " sur " + (descriptionsPROFESSIONAL.size() - 1));
    }

    /**
     * Tour for the FREE and LITE offers, with cases 0 to 7. Unlike the other tours, step 0 has its
     * own case. The default branch writes a STANDARD description first, and that text is replaced
     * at the end by the LITE text at id.
     */
    private void AssistantLITE(int id) {

        switch (id) {
//categorie
            case 0:
                descriptionAssistante.setText(descriptionsLITE.get(0));
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("إنشاء الفئات");
                } else {
                    titreAssistante1.setText("Créez vos catégories");
                }
                cardAssistante.setVisible(true);
                fx_btn_organisation.setExpanded(true);
                opent_Categories_Produits();
                break;
            case 1:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" إضافة العلامات التجارية");
                } else {
                    titreAssistante1.setText(" Ajoutez vos marques");
                }

                opent_marques();
                break;
//Produit
            case 2:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("إضافة المنتجات");
                } else {
                    titreAssistante1.setText("Ajoutez vos produits");
                }
                fx_btn_organisation.setExpanded(false);
                fx_btn_stock.setExpanded(true);

                opent_Produits();
                break;
            case 3:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("تزويد المخزون (إضافة عملية شراء)");

                } else {
                    titreAssistante1.setText("Alimenter le stock (ajouter un achat)");
                }
                fx_btn_stock.setExpanded(false);
                opent_Achats();

                break;
            case 4:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" بيع المنتجات");
                } else {
                    titreAssistante1.setText("Vendre vos produits");
                }
                fx_btn_vente.setExpanded(true);
                opent_Comptoir();
                break;

            case 5:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("الخزينة");
                } else {
                    titreAssistante1.setText("Trésorerie");
                }
                fx_btn_vente.setExpanded(false);
                Paiment();
                break;
            case 6:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("الإيرادات");
                } else {
                    titreAssistante1.setText("Revenus");
                }
                opent_Revenus();

                break;
            case 7:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" السجلات");
                } else {
                    titreAssistante1.setText("Historiques");
                }
                opent_Historiques();

                break;

            default:
//categorie

                descriptionAssistante.setText(descriptionsSTANDARD.get(0));
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("إنشاء الفئات");
                } else {
                    titreAssistante1.setText("Créez vos catégories");
                }
                cardAssistante.setVisible(true);
                fx_btn_organisation.setExpanded(true);
                opent_Categories_Produits();

        }
        // Overwrites whatever the case wrote, so the description always matches the LITE list at
        // id.
        descriptionAssistante.setText(descriptionsLITE.get(id));
        fx_size_desc.setText((id + 1) + " sur " + (descriptionsLITE.size() - 1));
    }

    /**
     * Tour for the STANDARD offer. ids 1 to 9 open brands, products, purchases, counter sales,
     * treasury, revenue, clients, suppliers and history. id 0 falls to the default branch, which
     * opens categories and shows the card.
     */
    private void AssistantSTANDARD(int id) {

        switch (id) {
            case 1:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" إضافة العلامات التجارية");
                } else {
                    titreAssistante1.setText(" Ajoutez vos marques");
                }

                opent_marques();
                break;
//Produit
            case 2:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("إضافة المنتجات");
                } else {
                    titreAssistante1.setText("Ajoutez vos produits");
                }
                fx_btn_organisation.setExpanded(false);
                fx_btn_stock.setExpanded(true);

                opent_Produits();
                break;
            case 3:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("تزويد المخزون (إضافة عملية شراء)");

                } else {
                    titreAssistante1.setText("Alimenter le stock (ajouter un achat)");
                }
                fx_btn_stock.setExpanded(false);
                opent_Achats();

                break;
            case 4:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" بيع المنتجات");
                } else {
                    titreAssistante1.setText("Vendre vos produits");
                }
                fx_btn_vente.setExpanded(true);
                opent_Comptoir();
                break;

            case 5:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("الخزينة");
                } else {
                    titreAssistante1.setText("Trésorerie");
                }
                fx_btn_vente.setExpanded(false);
                Paiment();
                break;
            case 6:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("الإيرادات");
                } else {
                    titreAssistante1.setText("Revenus");
                }
                opent_Revenus();

                break;
            case 7:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("أرشيف العملاء");
                } else {
                    titreAssistante1.setText("Archive Clients");
                }
                opent_Client();
                break;
            case 8:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("أرشيف الموردين");
                } else {
                    titreAssistante1.setText("Archive Fournisseurs");
                }
                opent_Fournisseur();
                break;
            case 9:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" السجلات");
                } else {
                    titreAssistante1.setText("Historiques");
                }
                opent_Historiques();
                break;
            default:
//categorie

                descriptionAssistante.setText(descriptionsSTANDARD.get(0));
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("إنشاء الفئات");
                } else {
                    titreAssistante1.setText("Créez vos catégories");
                }
                cardAssistante.setVisible(true);
                fx_btn_organisation.setExpanded(true);
                opent_Categories_Produits();

        }
        descriptionAssistante.setText(descriptionsSTANDARD.get(id));
        fx_size_desc.setText((id + 1) + " sur " + (descriptionsSTANDARD.size() - 1));
    }

    /**
     * Tour for the E-COMMERCE offer. ids 1 to 11 add statistics and marketplace steps to the
     * STANDARD sequence, and id 0 goes to the default branch.
     */
    private void AssistantCOMMERCE(int id) {

        switch (id) {
            case 1:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" إضافة العلامات التجارية");
                } else {
                    titreAssistante1.setText(" Ajoutez vos marques");
                }

                opent_marques();
                break;
//Produit
            case 2:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("إضافة المنتجات");
                } else {
                    titreAssistante1.setText("Ajoutez vos produits");
                }
                fx_btn_organisation.setExpanded(false);
                fx_btn_stock.setExpanded(true);

                opent_Produits();
                break;
            case 3:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("تزويد المخزون (إضافة عملية شراء)");

                } else {
                    titreAssistante1.setText("Alimenter le stock (ajouter un achat)");
                }
                fx_btn_stock.setExpanded(false);
                opent_Achats();

                break;
            case 4:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" بيع المنتجات");
                } else {
                    titreAssistante1.setText("Vendre vos produits");
                }
                fx_btn_vente.setExpanded(true);
                opent_Comptoir();
                break;

            case 5:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("الخزينة");
                } else {
                    titreAssistante1.setText("Trésorerie");
                }
                fx_btn_vente.setExpanded(false);
                Paiment();
                break;
            case 6:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("الإيرادات");
                } else {
                    titreAssistante1.setText("Revenus");
                }
                opent_Revenus();

                break;
            case 7:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("الإحصائيات");
                } else {
                    titreAssistante1.setText("Statistiques");
                }
                opent_Statistique();
                break;
            case 8:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("أرشيف العملاء");
                } else {
                    titreAssistante1.setText("Archive Clients");
                }
                opent_Client();
                break;
            case 9:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("أرشيف الموردين");
                } else {
                    titreAssistante1.setText("Archive Fournisseurs");
                }
                opent_Fournisseur();
                break;
            case 10:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("السوق الإلكتروني");
                } else {
                    titreAssistante1.setText("MarketPlace");
                }
                Opent_MarketPlace();
                break;
            case 11:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" السجلات");
                } else {
                    titreAssistante1.setText("Historiques");
                }
                opent_Historiques();
                break;
            default:
//categorie

                descriptionAssistante.setText(descriptionsCOMMERCE.get(0));
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("إنشاء الفئات");
                } else {
                    titreAssistante1.setText("Créez vos catégories");
                }
                cardAssistante.setVisible(true);
                fx_btn_organisation.setExpanded(true);
                opent_Categories_Produits();
                break;
        }
        // Same counter rule as the other tours: with 12 descriptions, id 0 shows "1 sur 11".
        descriptionAssistante.setText(descriptionsCOMMERCE.get(id));
        fx_size_desc.setText((id + 1) + " sur " + (descriptionsCOMMERCE.size() - 1));
    }
    
    // Hides the menu entries that the user's offer or permissions do not include
    private void AccesMenuServiceOffres()
    {
        // Reservations: offers other than PROFESSIONAL need the "reservation" module, and
        // PROFESSIONAL needs isReservation(). Subscriptions follow the same pattern next.
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.getModulesOffre().containsValue("reservation"))
            removeMenuNode(fx_btn_Reservation);
        else if(FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
        {
            if(!FXMLLoginController.user.isReservation())
                removeMenuNode(fx_btn_Reservation);
        }
        
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.getModulesOffre().containsValue("abonnement"))
            removeMenuNode(fx_btn_Abonnement);
        else if(FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
        {
            if(!FXMLLoginController.user.isAbonnements())
                removeMenuNode(fx_btn_Abonnement);
        }
        
        // Prospection: STANDARD and PROFESSIONAL follow isProspections(); other offers need the
        // "prospections" module.
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD") && !FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
        {
            System.out.println("Offre = "+FXMLLoginController.user.getOffre().getDesignation()+" prospection = "+FXMLLoginController.user.isProspections());
            if(!FXMLLoginController.user.getModulesOffre().containsValue("prospections"))
            {
                fx_Button_Prospection.setVisible(false);
                vBoxMenu.getChildren().remove(fx_Button_Prospection);
            }
        }
        else
        {
            if(!FXMLLoginController.user.isProspections())
            {
                fx_Button_Prospection.setVisible(false);
                vBoxMenu.getChildren().remove(fx_Button_Prospection);
            }
        }
        
        // Offers other than STANDARD and PROFESSIONAL lose the organisation entries and the
        // marketplace whose modules are missing.
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD") && !FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
        {
            if(!FXMLLoginController.user.getModulesOffre().containsValue("categories clients"))
                VBoxGorganisation.getChildren().remove(fx_Button_categoclient);
            
            if(!FXMLLoginController.user.getModulesOffre().containsValue("types charges"))
                VBoxGorganisation.getChildren().remove(fx_Button_CategorieCharge);
            
            if(!FXMLLoginController.user.getModulesOffre().containsValue("types prestations"))
                VBoxGorganisation.getChildren().remove(fx_Button_etatPrestation);
            
            if(!FXMLLoginController.user.getModulesOffre().containsValue("marketPlace"))
                vBoxMenu.getChildren().remove(Marquetplace);
        }
        
        // Complaints, accounting and statistics depend on modules outside PROFESSIONAL and on
        // flags within it. Accounting and statistics are checked again below with the same result.
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
        {
            if(!FXMLLoginController.user.getModulesOffre().containsValue("reclamations"))
                vBoxMenu.getChildren().remove(fx_Button_Reclamations);
            
            if(!FXMLLoginController.user.getModulesOffre().containsValue("comptabilite"))
                vBoxMenu.getChildren().remove(btn_comptabilite);
            
            if(!FXMLLoginController.user.getModulesOffre().containsValue("statistiques"))
                vBoxMenu.getChildren().remove(btn_statistique);
        }
        else
        {
            if(!FXMLLoginController.user.isReclamations())
                vBoxMenu.getChildren().remove(fx_Button_Reclamations);
            
            if(!FXMLLoginController.user.getComptabilite())
                vBoxMenu.getChildren().remove(btn_comptabilite);
            
            if(!FXMLLoginController.user.getStatistique())
                vBoxMenu.getChildren().remove(btn_statistique);
        }
        
        // LITE keeps appointments only when it has the module and the user also has
        // isGestionRendezVous().
        if(FXMLLoginController.user.getOffre().getDesignation().equals("LITE"))
        {
            if(!FXMLLoginController.user.getModulesOffre().containsValue("rendez-vous"))
                removeMenuNode(fx_btn_RendezVous);
            else if(!FXMLLoginController.user.isGestionRendezVous())
                removeMenuNode(fx_btn_RendezVous);
        }
        
        // Documents pane, with the same rules as in AccesMenuStock.
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.getModulesOffre().containsValue("documents") && !FXMLLoginController.user.getModulesOffre().containsValue("types documents"))
            removeMenuNode(fx_btn_GestionDocs);
        else
        {
            if(FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.isGestionDocs())
                removeMenuNode(fx_btn_GestionDocs);
            
            if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
            {
                if(!FXMLLoginController.user.getModulesOffre().containsValue("documents"))
                    VBoxDocsUser.getChildren().remove(fx_Button_DocsUser);
                
                if(!FXMLLoginController.user.getModulesOffre().containsValue("types documents"))
                    VBoxDocsUser.getChildren().remove(fx_Button_gestionDocs);
            }
        }
        
        // Employee pane, with the same rules as in AccesMenuStock.
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.getModulesOffre().containsValue("employes") && !FXMLLoginController.user.getModulesOffre().containsValue("fonctions employes"))
            removeMenuNode(fx_btn_GestionEmploye);
        else
        {
            if(FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.isGestionEmploye())
                removeMenuNode(fx_btn_GestionEmploye);
            
            if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
            {
                if(!FXMLLoginController.user.getModulesOffre().containsValue("employes"))
                    VBoxGestionEmploye.getChildren().remove(fx_Button_Employes);
                // As in AccesMenuStock, both module checks target fx_Button_Employes.
                if(!FXMLLoginController.user.getModulesOffre().containsValue("fonctions employes"))
                    VBoxGestionEmploye.getChildren().remove(fx_Button_Employes);
            }
        }
        
        // Attendance and schedule: modules outside PROFESSIONAL, flags within.
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
        {
            if(!FXMLLoginController.user.getModulesOffre().containsValue("pointage employes"))
                vBoxMenu.getChildren().remove(fx_Button_Pointage);
        }
        else
        {
            if(!FXMLLoginController.user.isPointage())
                vBoxMenu.getChildren().remove(fx_Button_Pointage);
        }
        
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
        {
            if(!FXMLLoginController.user.getModulesOffre().containsValue("planning travail"))
                vBoxMenu.getChildren().remove(fx_Button_Planning);
        }
        else
        {
            if(!FXMLLoginController.user.isPlanning())
                vBoxMenu.getChildren().remove(fx_Button_Planning);
        }
        
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
        {
            if(!FXMLLoginController.user.getModulesOffre().containsValue("comptabilite"))
                vBoxMenu.getChildren().remove(btn_comptabilite);
        }
        else
        {
            if(!FXMLLoginController.user.getComptabilite())
                vBoxMenu.getChildren().remove(btn_comptabilite);
        }
        
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
        {
            if(!FXMLLoginController.user.getModulesOffre().containsValue("statistiques"))
                vBoxMenu.getChildren().remove(btn_statistique);
        }
        else
        {
            if(!FXMLLoginController.user.getStatistique())
                vBoxMenu.getChildren().remove(btn_statistique);
        }
        
        // Tasks pane: the "taches" module outside PROFESSIONAL, isGestionTaches() within.
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.getModulesOffre().containsValue("taches"))
            removeMenuNode(fx_btn_GestionTaches);
        else if(FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.isGestionTaches())
            removeMenuNode(fx_btn_GestionTaches);
        
        // Client reviews: the "avis clients" module outside PROFESSIONAL, isGestionAvisClients()
        // within.
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.getModulesOffre().containsValue("avis clients"))
            vBoxMenu.getChildren().remove(avis_clients);
        else if(FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.isGestionAvisClients())
            vBoxMenu.getChildren().remove(avis_clients);
    }
    
    /**
     * Stock rules, then service-offer rules. Neither adds anything back, so an entry removed by
     * either one stays removed.
     */
    private void AccesMenuStockService()
    {
        AccesMenuStock();
        AccesMenuServiceOffres();
    }
    
    /**
     * Loads the booking form from the Reservation folder.
     */
    @FXML
    private void opent_Reserver(ActionEvent event) {
        
        try{
        initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Reservation/InterfaceReserver.fxml"));
        mainBorderPan.setCenter(initialParent);
        
        }catch(IOException ex)
        {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);

        }
        
         if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Réserver");
            }
          if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("للحجز");
            }
    }

    /**
     * Loads all subscriptions; the expired ones come from a separate file in the same folder.
     */
    @FXML
    private void opent_Abonnement(ActionEvent event) {
        try{
        initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Abonnement/ListeAbonnement.fxml"));
        mainBorderPan.setCenter(initialParent);
        
        }catch(IOException ex)
        {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);

        }
        
          if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Abonnements");
            }
          if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("الاشتراكات ");
            }
    }

    @FXML
    private void opent_AbonnementsExpires(ActionEvent event) {
        try{
        initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Abonnement/ListeAbonnementsExpires.fxml"));
        mainBorderPan.setCenter(initialParent);
        
        }catch(IOException ex)
        {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);

        }
        
         if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Abonnements expirés");
            }
          if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("الاشتراكات منتهية الصلاحية ");
            }
    }

    /**
     * Loads the same ListeReservation.fxml as opent_Reservation; the two differ only in their
     * titles.
     */
    @FXML
    private void opent_ListeReservation(ActionEvent event) {
        try{
        initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Reservation/ListeReservation.fxml"));
        mainBorderPan.setCenter(initialParent);
        
        }catch(IOException ex)
        {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);

        }
         if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Réservations Effectuées");
            }
          if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("الحجوزات التي تم إجراؤها");
            }
    }

    @FXML
    private void opent_Reservation(ActionEvent event) {
        
        try{
        initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Reservation/ListeReservation.fxml"));
        mainBorderPan.setCenter(initialParent);
        
        }catch(IOException ex)
        {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);

        }
         if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Liste de réservation");
            }
          if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("قائمة الحجز");
            }
    }

    /**
     * Asks for confirmation in the current language and, on OK, posts the new language. If the
     * reply contains "langage", it is stored on the user and logOut runs, so the new captions take
     * effect at the next login. In "arb" mode, the fr item's text must still be the caption
     * VersionArb gave it; in "fr" mode, its text "fr" is sent. When neither case applies, an empty
     * object is posted. Errors are printed.
     */
    private void changeLangageToFrench(ActionEvent e) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            alert.setTitle("تغيير اللغة");
            alert.setHeaderText("اللغة:   ");
            alert.setContentText("هل انت متأكد أنك تريد تغيير لغة البرنامج?");
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            alert.setTitle("Modification de langage");
            alert.setHeaderText("Langage:   ");
            alert.setContentText("Voulez-vous vraiment changer langage de logiciel ?");
        }

        alert.showAndWait();
        if (alert.getResult().getText().equals("OK")) {
            try {

                System.out.println("route delete exmpl :" + ExternalRoute.getRouteUpdateLangage());
                JSONObject Myjson = new JSONObject();
                if (FXMLLoginController.user.getLangage().equals("arb") && fr.getText().equals("الفرنسية")
                        ) {
                    Myjson.put("langage", "fr");
                }
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    Myjson.put("langage", fr.getText());
                }

                JSONObject result = NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRouteUpdateLangage());
                if (result.has("langage")) {
                    FXMLLoginController.user.setLangage(result.get("langage").toString());
                    System.out.println(" langage " + result.get("langage").toString());

                    // The language change becomes visible only through a new login, because
                    // captions are set once in initialize.
                    logOut();

                }

            } catch (Exception ex) {
                System.out.println("err update langage " + ex);
            }

        }
        
    }

    /**
     * Mirror of changeLangageToFrench for the arb item. In "fr" mode it sends the item's caption
     * "arb"; in "arb" mode it sends "arb" when the caption still matches the text VersionArb set.
     */
    private void changeLangageToArabic(ActionEvent e) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            alert.setTitle("تغيير اللغة");
            alert.setHeaderText("اللغة:   ");
            alert.setContentText("هل انت متأكد أنك تريد تغيير لغة البرنامج?");
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            alert.setTitle("Modification de langage");
            alert.setHeaderText("Langage:   ");
            alert.setContentText("Voulez-vous vraiment changer langage de logiciel ?");
        }

        alert.showAndWait();
        if (alert.getResult().getText().equals("OK")) {
            try {

                System.out.println("route delete exmpl :" + ExternalRoute.getRouteUpdateLangage());
                JSONObject Myjson = new JSONObject();
                if (FXMLLoginController.user.getLangage().equals("arb") && arb.getText().equals("العربية")) {
                    Myjson.put("langage", "arb");
                }
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    Myjson.put("langage", arb.getText());
                }

                JSONObject result = NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRouteUpdateLangage());
                if (result.has("langage")) {
                    FXMLLoginController.user.setLangage(result.get("langage").toString());
                    System.out.println(" langage " + result.get("langage").toString());

                    logOut();

                }

            } catch (Exception ex) {
                System.out.println("err update langage " + ex);
            }

        }
    }

    // Search text listener for the cash register table
    private void FiltrageSideBarreCaisseChanged(ObservableValue observable, String oldValue, String newValue){
         // Case-insensitive substring match on number, total, encaissement and virement; empty or
         // null text accepts every register. Example: "12" accepts a register whose number
         // contains "12" or whose total is "1200". A null field throws NullPointerException when
         // it is tested.
         filterdata3.setPredicate(Exemplaire -> {
                 // If filter text is empty, display all entries.
                if (newValue == null || newValue.isEmpty()) {
                    return true;
                }

                String lowerCaseFilter = newValue.toLowerCase();

                if (Exemplaire.getNumero().toLowerCase().indexOf(lowerCaseFilter) > -1) {
                    return true; // Filter matches Numero
                } else if (Exemplaire.getTotal().toLowerCase().indexOf(lowerCaseFilter) > -1) {
                    return true; // Filter matches Total
                } 
                 else if ( Exemplaire.getEncaissement().toLowerCase().indexOf(lowerCaseFilter) > -1){
                  return true ;                    
                 }
                 else if (Exemplaire.getVirement().toLowerCase().indexOf(lowerCaseFilter) > -1 ){
                     return true ;
                 }
                
                 else {
                    return false;// Does not match.
                }
            });
            // A new SortedList is built on each keystroke and bound to the table's comparator, so
            // header sorting still applies to the filtered rows.
            SortedList<ModeleCaisse> sortedData = new SortedList<>(filterdata3);
            sortedData.comparatorProperty().bind(TableauCaisse.comparatorProperty());
            TableauCaisse.setItems(sortedData);
    }
    
    
   // Search text listener for the article model table
   private void FiltrageExemplaireSideBarreModeleArticleChanged (ObservableValue observable, String oldValue, String newValue){
               

            // Matches reference, designation or brand designation, ignoring case. getMarque() must
            // not be null for any row that reaches the brand test.
            filterdata2.setPredicate(Exemplaire -> {
                // If filter text is empty, display all entries.
                if (newValue == null || newValue.isEmpty()) {
                    return true;
                }

                String lowerCaseFilter = newValue.toLowerCase();

                if (Exemplaire.getReference().toLowerCase().indexOf(lowerCaseFilter) > -1) {
                    return true; // Filter matches Reference
                } else if (Exemplaire.getDesignation().toLowerCase().indexOf(lowerCaseFilter) > -1) {
                    return true; // Filter matches Designation
                } else if (Exemplaire.getMarque().getDesignation().toLowerCase().indexOf(lowerCaseFilter) > -1) {
                    return true; // Filter matches brand designation
                } else if (Exemplaire.getReference().toLowerCase().indexOf(lowerCaseFilter) > -1) {
                    return true; // Filter matches Reference
                } else {
                    return false; // Does not match.
                }
            });
            // Same SortedList rebinding as the register search. It replaces the raw list that
            // displayStockExemplaire set.
            SortedList<ExemplaireModel> sortedData = new SortedList<>(filterdata2);
            sortedData.comparatorProperty().bind(tabPointage2.comparatorProperty());
            tabPointage2.setItems(sortedData);
   } 

   // Search text listener for the depot table: reloads all pages when cleared, searches on ENTER
   private void FiltrageExemplaireSideBarreDepotChanged (ObservableValue observable, String oldValue, String newValue){
            // Clearing the box reloads the unfiltered depot: the page count comes from the total
            // at 14 per page, and CreatePage becomes the factory. A failure, such as a null depot,
            // is swallowed and leaves the pagination as it was.
            if(newValue == null || newValue.isEmpty()){
                 try {
                     JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepot(depot.getId()));
                     totalDepot = objectTMP.getJSONObject("meta").getInt("total");
                     int Pagecount = (totalDepot/14)+1 ;
                     System.out.println("Pagecount "+Pagecount);           
                     pagination1.setPageCount(Pagecount); 
                     pagination1.setPageFactory((Integer pageIndex) -> {
                         return CreatePage(pageIndex);
                     
                     });

                                    
                 } catch (Exception ex) {           

                 } 
            }
            
            // Installed again on every text change. setOnKeyPressed replaces the previous handler,
            // so only one ENTER handler exists at a time.
            Text_Recherche1.setOnKeyPressed(new EventHandler<KeyEvent>(){
		@Override
		public void handle(KeyEvent e) {
			if(e.getCode() == KeyCode.ENTER)  {
                              // ENTER on an empty box only shows a notice in the user's language.
                              if (Text_Recherche1.getText().isEmpty()) {
                              Alert alert = new Alert(Alert.AlertType.INFORMATION);  
                              if(FXMLLoginController.user.getLangage().equals("fr")) {
                              alert.setTitle("Avertissement");
                              alert.setHeaderText("Alerte :   "); 
                              alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caract\u00e8redans le champ de recherche!");                               
                              }
                              if(FXMLLoginController.user.getLangage().equals("arb")) {
                              alert.setTitle("\u062a\u0646\u0648\u064a\u0647");
                              alert.setHeaderText("\u062a\u0646\u0648\u064a\u0647 :   "); 
                              alert.setContentText("\u0625\u0630\u0627 \u0643\u0646\u062a \u062a\u0631\u064a\u062f \u0627\u0644\u0628\u062d\u062b\u060c \u064a\u0631\u062c\u0649 \u0625\u062f\u062e\u0627\u0644 \u0633\u0644\u0633\u0644\u0629 \u0627\u0644\u0623\u062d\u0631\u0641 \u0641\u064a \u062d\u0642\u0644 \u0627\u0644\u0628\u062d\u062b!"); 
                              }                    
                              alert.showAndWait();                       
                              }else {
                                  try {
                                       // Clears the list and the clicked copy before the search,
                                       // so rows from the previous query cannot be acted on.
                                       ExemplaireDepot.clear();
                                       exemplaire=null;
                                       // The search text is URL-encoded as UTF-8, so "vis 10" is
                                       // sent as "vis+10".
                                       JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepot(depot.getId()) + "?search=" + URLEncoder.encode(Text_Recherche1.getText(), "UTF-8"));
                                       totalDepot = objectTMP.getJSONObject("meta").getInt("total");
                                       // Same count rule as before: 30 matches give 30 / 14 + 1 =
                                       // 3 pages.
                                       int Pagecount = (totalDepot/14)+1 ;
                                       System.out.println("Pagecount "+Pagecount);           
                                       pagination1.setPageCount(Pagecount); 
                                       // The factory reads the box again on each page request, so
                                       // editing the text without pressing ENTER changes what
                                       // later pages query.
                                       pagination1.setPageFactory((Integer pageIndex) -> {
                                           ExemplaireDepot.clear();
                                           tabPointage12.getItems().clear();
                                           System.out.println("pageindex :"+pageIndex);
                                           try {                                                 
                                                // Uses the control's current index plus one, so
                                                // index 0 requests the first matching page.
                                                int page =(pagination1.getCurrentPageIndex()+ 1);
                                                JSONObject objectTMP1 = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepot(depot.getId()) + "?search=" + URLEncoder.encode(Text_Recherche1.getText(), "UTF-8") +"&page="+page);
                                                JSONArray element1 = objectTMP1.getJSONArray("data");
                                                for(int i = 0 ; i <element1.length();i++){
                                                    ExemplaireModel ExemplaireTMP = ExemplaireModel.fromJson(element1.getJSONObject(i), null);
                                                    ExemplaireDepot.add(ExemplaireTMP); 
                                                }                                          
                                                tabPointage12.setItems(ExemplaireDepot);
                                           
                                            } catch (Exception ex) {
                                            }                                      
                                          
                                            return tabPointage12;
                                     });                                                          

                                  } catch (Exception ex) {
 }
                              }
			}
		}
	});
   
   } 
   
      // Page factory for the depot pagination: loads the given page of the depot's copies
      private static Node ExemplaireParDepotPage(DepotModel nvdepot ,Integer pageIndex){    
        ExemplaireDepot.clear();
        tabPointage12.getItems().clear();      
        System.out.println("pageindex :"+pageIndex);
         try {
            System.out.println("pagination1.getCurrentPageIndex() :"+pagination1.getCurrentPageIndex());
            // Unlike the other factories, this one takes the page from pageIndex itself, so index
            // 0 requests ?page=1.
            int page =pageIndex+ 1;
            JSONObject objectTMP1 = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepot(nvdepot.getId()) + "?page="+page);
            JSONArray element1 = objectTMP1.getJSONArray("data");
            for(int i = 0 ; i <element1.length();i++){
            // Passes nvdepot as fromJson's second argument, whereas CreatePage and the search
            // factory pass null.
            ExemplaireModel ExemplaireTMP = ExemplaireModel.fromJson(element1.getJSONObject(i),nvdepot);
            ExemplaireDepot.add(ExemplaireTMP); 
                            }                                          
                tabPointage12.setItems(ExemplaireDepot);
           
            } catch (Exception ex) {
                // Failures are printed, and the table stays empty for that page.
                System.out.print("err ExemplaireParDepot :"+ex);
            }
         return tabPointage12;
     }
}
