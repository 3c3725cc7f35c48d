/*
 * Controller for an inventory screen that swaps one of eight report sub-views into the centre of a
 * border pane and keeps it filtered by a date range and a chosen user. Each button handler loads a
 * sub-view's FXML, passes it the current dates and user id, and stores the controller its
 * initWindow returns. Listeners on both date pickers and the user combo then call Filtrage on the
 * controller named by Id_fentre_ouvert. A hidden side panel shows one article's purchases and
 * sales, fetched as JSON from the server for the same dates, and each table can be exported to an
 * Excel workbook. The static methods read static copies of the FXML controls, so initialize must
 * have run before OpenSideBarre is called.
 */
package torlabex.Inventaire;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;

import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.AchatModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ModeleClient;
import torlabex.Models.ModeleFournisseur;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FXML Controller class
 */
public class InventaireController implements Initializable {

    @FXML
    private BorderPane inve_home;
    @FXML
    private JFXDatePicker date_debut;
    /**
     * Static copy of date_debut for the static fetch methods; the picker created here is replaced
     * by the injected one in initialize.
     */
    private static JFXDatePicker date_debut1 = new JFXDatePicker();
    @FXML
    private JFXDatePicker date_fin;
    /**
     * Static copy of date_fin, replaced by the injected picker in initialize like date_debut1.
     */
    private static JFXDatePicker date_fin1 = new JFXDatePicker();
    @FXML
    private JFXButton achat;
    @FXML
    private JFXButton commandes;
    @FXML
    private JFXButton livraison;
    @FXML
    private JFXButton ventefacilite;
    @FXML
    private JFXButton ventefacture;
    @FXML
    private JFXButton ventenonfacture;
    @FXML
    private JFXButton ventecommande;
    @FXML
    private JFXButton exemplaire;
    private Parent fxml;
    /**
     * Key of the sub-view now in the centre; every listener compares it with fixed strings to pick
     * which stored controller to refilter, so a new sub-view needs the same key in its handler and
     * in all three listeners.
     */
    private static String Id_fentre_ouvert = "exemplaire";
    /**
     * Id of the selected user sent with every Filtrage call; the empty string stands for all
     * users.
     */
    private String IdUser = "";
    @FXML
    private JFXComboBox<String> User;
    /**
     * Users from the server, in the same order as the User combo items, so a combo index maps
     * straight to an entry here.
     */
    private ObservableList<ModeleUserAdmin> RecevedDataHttpUsers = FXCollections.observableArrayList();
    @FXML
    private Label titre;
    @FXML
    private Label fx_date_debut;
    @FXML
    private Label fx_date_fin;
    @FXML
    private Label fx_achat;
    @FXML
    private Label fx_cmds;
    @FXML
    private Label fx_livriason;
    @FXML
    private Label fx_vente_parfacilite;
    @FXML
    private Label fx_ventefacture;
    @FXML
    private Label fx_venteNonFacture;
    @FXML
    private Label fx_venteParcmd;
    @FXML
    private Label fx_exemplaire;
    @FXML
    private AnchorPane Detail;
    /**
     * Static copy of the detail side panel so OpenSideBarre can show it.
     */
    private static AnchorPane Detail1;
    @FXML
    private TableView<AchatModel> tabAchat;
    private static TableView<AchatModel> tabAchat1;
    @FXML
    private TableColumn<AchatModel, String> col_fournisseur;
    @FXML
    private TableColumn<AchatModel, String> col_totalHT;
    @FXML
    private TableColumn<AchatModel, String> col_ttc;
    @FXML
    private TableColumn<AchatModel, String> col_restant;
    @FXML
    private TableColumn<AchatModel, String> col_date_achat;
    @FXML
    private TableColumn<AchatModel, String> col_user;
    /**
     * Backing list for the purchase table of the detail panel; filled by GetAchatExemplaire and
     * cleared by OpenSideBarre.
     */
    private static ObservableList<AchatModel> ListeAchat = FXCollections.observableArrayList();
    @FXML
    private TableView<VenteModel> tabVentes;
    private static TableView<VenteModel> tabVentes1;
    @FXML
    private TableColumn<VenteModel, String> col_num;
    @FXML
    private TableColumn<VenteModel, String> col_client;
    @FXML
    private TableColumn<VenteModel, String> col_date;
    @FXML
    private TableColumn<VenteModel, String> col_ttc1;
    /**
     * Backing list for the sales table; both the sales and the services fetches clear and refill
     * this same list.
     */
    private static ObservableList<VenteModel> ListeVente = FXCollections.observableArrayList();
    @FXML
    private Pagination pagination;
    @FXML
    private ComboBox<String> TypeVente;
    private static ComboBox<String> TypeVente1;
    /**
     * Holds the last JSON response of the static fetch methods; it is reset to null before each
     * request.
     */
    private static JSONObject objectTMP = null;
    private static int total = 0;
    private static int total1 = 0;
    /**
     * Article whose details are in the side panel; set by OpenSideBarre and read by the fetches
     * and both exports.
     */
    private static ExemplaireModel Exemplaire = null;
    @FXML
    private Label fx_label_details;
    @FXML
    private Label fx_label_listAchat;
    @FXML
    private Label fx_label_vente;
    private Stage save;
    @FXML
    private JFXButton exporter11;
    @FXML
    private JFXButton exporter1;

    /**
     * Controllers returned by initWindow of each sub-view; a field stays null until its sub-view
     * has been opened, and listeners call Filtrage only on the one matching Id_fentre_ouvert.
     */
    private static TopAchatsController partieAchat = null;
    private static TopProduitsController partieProduit = null;
    private static CommandesController pattieCmd = null;
    private static TopVentesFaciliteController partieVenteFacilite = null;
    private static TopLivraisonController partieLivraison = null;
    private static VentesFactureController partieVenteFacture = null;
    private static VentesNonFactureController partieVenteNonFacture = null;
    private static VenteParCommandeController partieVenteParCmd = null;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // These fields are static and outlive a controller instance, so they are cleared here so
        // that no listener reaches a sub-view controller kept from an earlier load of this screen.
        partieAchat = null;
        partieProduit = null;
        pattieCmd = null;
        partieVenteFacilite = null;
        partieLivraison = null;
        partieVenteFacture = null;
        partieVenteNonFacture = null;
        partieVenteParCmd = null;
        // Publish the injected controls to the static copies before any static method can use
        // them.
        Detail1 = Detail;
        Exemplaire = null;
        date_debut1 = date_debut;
        date_fin1 = date_fin;
        objectTMP = null;
        TypeVente1 = TypeVente;
        tabAchat1 = tabAchat;
        tabVentes1 = tabVentes;

        
        // The last entry, "prestations", is fetched from a separate endpoint; the other four are
        // sent as the vente_type parameter.
        TypeVente.getItems().addAll("facilite", "facture", "non facture", "vente par commande", "prestations");

        // The value is set before ChangerTypeVente attaches its listener, so no fetch runs here;
        // TypeVente1 is the same combo, so the next line sets the same value again.
        TypeVente.setValue("non facture");
        TypeVente1.setValue("non facture");

        // Labels are translated only for "fr" and "arb"; any other language keeps the text from
        // the FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // Any failure while loading users is ignored, which leaves the user combo empty.
        initTableAchat();
        initTableVente();
        try {
            GetData();
        } catch (Exception ex) {
        }

        // Listeners are attached after the combo is filled, so filling it does not trigger
        // filtering.
        ChangedUser();
        // Fills the Calcule date strings that are parsed two lines below and used as fallbacks in
        // GetAchatExemplaire.
        Calcule.DateTimeActuel();
        VerfierChampsDate();
        ChangerTypeVente();
        // Date listeners are already attached, so these two calls fire them; the stored sub-view
        // controllers were reset to null above, so those calls throw and are ignored, and the
        // default sub-view below is then loaded with these dates already set.
        date_debut.setValue(LocalDate.parse(Calcule.date_debut));
        date_fin.setValue(LocalDate.parse(Calcule.date_actuel));

        try {
            // Opens the article sub-view by default; the key is also set inside Exemplaires.
            Id_fentre_ouvert = "exemplaire";
            Exemplaires();
        } catch (Exception ex) {
            System.err.println("err " + ex);
        }

    }

    /**
     * Shows the purchases sub-view; like every sub-view handler, it marks its own button orange
     * and every other button navy, and on a load failure it only logs, leaving the previous centre
     * but the new key.
     */
    @FXML
    private void Achats(ActionEvent ev) throws Exception {
        try {
            Id_fentre_ouvert = "achat";
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Inventaire/TopAchats.fxml"));
            Parent root = fxmlLoader.load();
            TopAchatsController controller = fxmlLoader.getController();
            partieAchat = controller.initWindow(date_debut, date_fin, IdUser);
            inve_home.setCenter(root);
            // Only the purchases button gets a white text fill, and every handler repeats it when
            // resetting that button.
            achat.setStyle("-fx-background-color:#ff3d00;-fx-text-fill:#ffffff");
            commandes.setStyle("-fx-background-color:  #181b5e");
            livraison.setStyle("-fx-background-color:  #181b5e");
            ventefacilite.setStyle("-fx-background-color:  #181b5e");
            ventefacture.setStyle("-fx-background-color:  #181b5e");
            ventenonfacture.setStyle("-fx-background-color:  #181b5e");
            ventecommande.setStyle("-fx-background-color:  #181b5e");
            exemplaire.setStyle("-fx-background-color:  #181b5e");
        } catch (IOException ex) {
            System.err.println("err " + ex);
        }

    }

    /**
     * Shows the orders sub-view and stores its controller in pattieCmd for the listeners.
     */
    @FXML
    private void Commandes(ActionEvent ev) {
        try {
            Id_fentre_ouvert = "commande";
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Inventaire/Commandes.fxml"));
            Parent root = fxmlLoader.load();
            CommandesController controller = fxmlLoader.getController();
            pattieCmd = controller.initWindow(date_debut, date_fin, IdUser);

            inve_home.setCenter(root);
            achat.setStyle("-fx-background-color: #181b5e;-fx-text-fill:#ffffff");
            commandes.setStyle("-fx-background-color: #ff3d00");
            livraison.setStyle("-fx-background-color:  #181b5e");
            ventefacilite.setStyle("-fx-background-color:  #181b5e");
            ventefacture.setStyle("-fx-background-color:  #181b5e");
            ventenonfacture.setStyle("-fx-background-color:  #181b5e");
            ventecommande.setStyle("-fx-background-color:  #181b5e");
            exemplaire.setStyle("-fx-background-color:  #181b5e");
        } catch (IOException ex) {
            System.err.println("err " + ex);
        }
    }

    /**
     * Shows the delivery sub-view with the current dates and user.
     */
    @FXML
    private void Livraison(ActionEvent ev) {
        try {
            Id_fentre_ouvert = "livraison";
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Inventaire/TopLivraison.fxml"));
            Parent root = fxmlLoader.load();
            TopLivraisonController controller = fxmlLoader.getController();
            partieLivraison = controller.initWindow(date_debut, date_fin, IdUser);
            inve_home.setCenter(root);
            achat.setStyle("-fx-background-color: #181b5e;-fx-text-fill:#ffffff");
            commandes.setStyle("-fx-background-color:  #181b5e");
            livraison.setStyle("-fx-background-color: #ff3d00");
            ventefacilite.setStyle("-fx-background-color:  #181b5e");
            ventefacture.setStyle("-fx-background-color:  #181b5e");
            ventenonfacture.setStyle("-fx-background-color:  #181b5e");
            ventecommande.setStyle("-fx-background-color:  #181b5e");
            exemplaire.setStyle("-fx-background-color:  #181b5e");
        } catch (IOException ex) {
            System.err.println("err " + ex);
        }
    }

    /**
     * Shows the facilite sales sub-view with the current dates and user.
     */
    @FXML
    private void VenteFacilite(ActionEvent ev) {
        try {
            Id_fentre_ouvert = "vente-facilite";
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Inventaire/TopVentesFacilite.fxml"));
            Parent root = fxmlLoader.load();
            TopVentesFaciliteController controller = fxmlLoader.getController();
            partieVenteFacilite = controller.initWindow(date_debut, date_fin, IdUser);
            inve_home.setCenter(root);
            achat.setStyle("-fx-background-color: #181b5e;-fx-text-fill:#ffffff");
            commandes.setStyle("-fx-background-color:  #181b5e");
            livraison.setStyle("-fx-background-color:  #181b5e");
            ventefacilite.setStyle("-fx-background-color: #ff3d00");
            ventefacture.setStyle("-fx-background-color:  #181b5e");
            ventenonfacture.setStyle("-fx-background-color:  #181b5e");
            ventecommande.setStyle("-fx-background-color:  #181b5e");
            exemplaire.setStyle("-fx-background-color:  #181b5e");

        } catch (IOException ex) {
            System.err.println("err " + ex);
        }
    }

    /**
     * Shows the invoiced sales sub-view with the current dates and user.
     */
    @FXML
    private void VenteFacture(ActionEvent ev) {
        try {
            Id_fentre_ouvert = "vente-facture";
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Inventaire/VentesFacture.fxml"));
            Parent root = fxmlLoader.load();
            VentesFactureController controller = fxmlLoader.getController();
            partieVenteFacture = controller.initWindow(date_debut, date_fin, IdUser);
            inve_home.setCenter(root);
            achat.setStyle("-fx-background-color: #181b5e;-fx-text-fill:#ffffff");
            commandes.setStyle("-fx-background-color:  #181b5e");
            livraison.setStyle("-fx-background-color:  #181b5e");
            ventefacilite.setStyle("-fx-background-color:  #181b5e");
            ventefacture.setStyle("-fx-background-color: #ff3d00");
            ventenonfacture.setStyle("-fx-background-color:  #181b5e");
            ventecommande.setStyle("-fx-background-color:  #181b5e");
            exemplaire.setStyle("-fx-background-color:  #181b5e");

        } catch (IOException ex) {
            System.err.println("err " + ex);
        }
    }

    /**
     * Shows the sales without invoice sub-view with the current dates and user.
     */
    @FXML
    private void VenteNonFacture(ActionEvent ev) {
        try {
            Id_fentre_ouvert = "vente-non-facture";
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Inventaire/VentesNonFacture.fxml"));
            Parent root = fxmlLoader.load();
            VentesNonFactureController controller = fxmlLoader.getController();
            partieVenteNonFacture = controller.initWindow(date_debut, date_fin, IdUser);
            inve_home.setCenter(root);
            achat.setStyle("-fx-background-color: #181b5e;-fx-text-fill:#ffffff");
            commandes.setStyle("-fx-background-color:  #181b5e");
            livraison.setStyle("-fx-background-color:  #181b5e");
            ventefacilite.setStyle("-fx-background-color:  #181b5e");
            ventefacture.setStyle("-fx-background-color:  #181b5e");
            ventenonfacture.setStyle("-fx-background-color: #ff3d00");
            ventecommande.setStyle("-fx-background-color:  #181b5e");
            exemplaire.setStyle("-fx-background-color:  #181b5e");

        } catch (IOException ex) {
            System.err.println("err " + ex);
        }

    }

    /**
     * Shows the sales by order sub-view with the current dates and user.
     */
    @FXML
    private void VenteCommande(ActionEvent ev) {
        try {
            Id_fentre_ouvert = "vente-commande";
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Inventaire/VenteParCommande.fxml"));
            Parent root = fxmlLoader.load();
            VenteParCommandeController controller = fxmlLoader.getController();
            partieVenteParCmd = controller.initWindow(date_debut, date_fin, IdUser);
            inve_home.setCenter(root);
            achat.setStyle("-fx-background-color: #181b5e;-fx-text-fill:#ffffff");
            commandes.setStyle("-fx-background-color:  #181b5e");
            livraison.setStyle("-fx-background-color:  #181b5e");
            ventefacilite.setStyle("-fx-background-color:  #181b5e");
            ventefacture.setStyle("-fx-background-color:  #181b5e");
            ventenonfacture.setStyle("-fx-background-color:  #181b5e");
            ventecommande.setStyle("-fx-background-color: #ff3d00");
            exemplaire.setStyle("-fx-background-color:  #181b5e");
        } catch (IOException ex) {
            System.err.println("err " + ex);
        }
    }

    /**
     * Shows the article sub-view; it takes no event so initialize can call it to show the default
     * view.
     */
    @FXML
    private void Exemplaires() {
        try {
            Id_fentre_ouvert = "exemplaire";
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Inventaire/TopProduits.fxml"));
            Parent root = fxmlLoader.load();
            TopProduitsController controller = fxmlLoader.getController();
            partieProduit = controller.initWindow(date_debut, date_fin, IdUser);
            inve_home.setCenter(root);
            achat.setStyle("-fx-background-color: #181b5e;-fx-text-fill:#ffffff");
            commandes.setStyle("-fx-background-color:  #181b5e");
            livraison.setStyle("-fx-background-color:  #181b5e");
            ventefacilite.setStyle("-fx-background-color:  #181b5e");
            ventefacture.setStyle("-fx-background-color:  #181b5e");
            ventenonfacture.setStyle("-fx-background-color:  #181b5e");
            ventecommande.setStyle("-fx-background-color:  #181b5e");
            exemplaire.setStyle("-fx-background-color: #ff3d00");

        } catch (IOException ex) {
            System.err.println("err " + ex);
        }
    }

    /**
     * Both pickers get the same dispatch: on any change, Filtrage is called on the controller of
     * the open sub-view with both dates and the user id, and any exception, including a sub-view
     * not yet opened, is ignored.
     */
    private void VerfierChampsDate() {

        // Each Filtrage call reads both pickers, so changing the start date also reapplies the
        // current end date.
        date_debut.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                // At most one branch runs, since Id_fentre_ouvert holds a single key.
                if (Id_fentre_ouvert.equals("achat")) {
                    try {
                        partieAchat.Filtrage(date_debut, date_fin, IdUser);
                    } catch (Exception ex) {
                    }
                }
                if (Id_fentre_ouvert.equals("commande")) {
                    try {
                        pattieCmd.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }
                if (Id_fentre_ouvert.equals("vente-facture")) {
                    try {
                        partieVenteFacture.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }
                if (Id_fentre_ouvert.equals("vente-non-facture")) {
                    try {
                        partieVenteNonFacture.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }

                if (Id_fentre_ouvert.equals("vente-facilite")) {
                    try {
                        partieVenteFacilite.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }
                if (Id_fentre_ouvert.equals("livraison")) {
                    try {
                        partieLivraison.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }
                if (Id_fentre_ouvert.equals("vente-commande")) {
                    try {
                        partieVenteParCmd.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }
                if (Id_fentre_ouvert.equals("exemplaire")) {
                    try {
                        partieProduit.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }

            }
        });
        // Same dispatch as the start date listener, with the branches in a different order.
        date_fin.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {

                if (Id_fentre_ouvert.equals("achat")) {
                    try {
                        partieAchat.Filtrage(date_debut, date_fin, IdUser);
                    } catch (Exception ex) {
                    }
                }
                if (Id_fentre_ouvert.equals("commande")) {
                    try {
                        pattieCmd.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }
                if (Id_fentre_ouvert.equals("livraison")) {
                    try {
                        partieLivraison.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }
                if (Id_fentre_ouvert.equals("vente-facilite")) {
                    try {
                        partieVenteFacilite.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }
                if (Id_fentre_ouvert.equals("vente-facture")) {
                    try {
                        partieVenteFacture.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }
                if (Id_fentre_ouvert.equals("vente-non-facture")) {
                    try {
                        partieVenteNonFacture.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }
                if (Id_fentre_ouvert.equals("vente-commande")) {
                    try {
                        partieVenteParCmd.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }
                if (Id_fentre_ouvert.equals("exemplaire")) {
                    try {
                        partieProduit.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }

            }
        });
    }

    /**
     * When the selected user changes, recompute IdUser and refilter the open sub-view with it,
     * using the same dispatch as the date listeners.
     */
    private void ChangedUser() {
        User.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                // The all-users entry is always the last item, so it is checked by text before any
                // index lookup.
                if (newValue.equals("Tous les utlisateur")) {
                    IdUser = "";
                } else {
                    // The index maps to RecevedDataHttpUsers because the combo items were built
                    // from that list in order; with three users, index 1 gives the second user's
                    // id, and index 3 is the all-users entry handled above.
                    IdUser = RecevedDataHttpUsers.get(User.getSelectionModel().getSelectedIndex()).getId();
                }
                System.out.println("changed IdUser :" + IdUser);

                // Only this branch logs a failure; the others ignore it.
                if (Id_fentre_ouvert.equals("achat")) {
                    try {
                        partieAchat.Filtrage(date_debut, date_fin, IdUser);
                    } catch (Exception ex) {
                        System.out.println("err get achat changer user:" + ex);
                    }
                }
                if (Id_fentre_ouvert.equals("commande")) {
                    try {
                        pattieCmd.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }
                if (Id_fentre_ouvert.equals("livraison")) {
                    try {
                        partieLivraison.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }
                if (Id_fentre_ouvert.equals("vente-facilite")) {
                    try {
                        partieVenteFacilite.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }
                if (Id_fentre_ouvert.equals("vente-facture")) {
                    try {
                        partieVenteFacture.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }
                if (Id_fentre_ouvert.equals("vente-non-facture")) {
                    try {
                        partieVenteNonFacture.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }
                if (Id_fentre_ouvert.equals("vente-commande")) {
                    try {
                        partieVenteParCmd.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }
                if (Id_fentre_ouvert.equals("exemplaire")) {
                    try {
                        partieProduit.Filtrage(date_debut, date_fin, IdUser);

                    } catch (Exception ex) {

                    }
                }

            }
        }
        );
    }

    private void GetData() throws Exception {
        RecevedDataHttpUsers.clear();
        // The local variable shadows the static objectTMP, so this response is not kept.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllUsers());
        JSONArray element = objectTMP.getJSONArray("users");
        for (int i = 0; i < element.length(); i++) {
            RecevedDataHttpUsers.add(ModeleUserAdmin.fromJson(element.getJSONObject(i)));
        }
        // Names are mapped in list order, which keeps combo indexes aligned with
        // RecevedDataHttpUsers.
        User.setItems(
                RecevedDataHttpUsers.stream()
                        .map(ModeleUserAdmin::getName)
                        .collect(Collectors.toCollection(FXCollections::observableArrayList)));

        // Appended after the users so their indexes 0 to n-1 stay unchanged.
        User.getItems().add("Tous les utlisateur");

    }

    /**
     * Sets the French texts; the export buttons and detail panel labels keep their FXML text.
     */
    @FXML
    public void VersionFR() {
        titre.setText("Inventaire");
        fx_date_debut.setText("Date début ");
        fx_date_fin.setText("Date fin");
        fx_achat.setText("Achats");
        fx_cmds.setText("Commandes");
        fx_livriason.setText("Livraison");
        fx_vente_parfacilite.setText("Vente par facilite");
        fx_ventefacture.setText("Vente facture");
        fx_venteNonFacture.setText("Vente non facture");
        fx_venteParcmd.setText("Vente par commande");
        fx_exemplaire.setText("Articles");
        User.setPromptText("Utilisateur");
    }

    /**
     * Sets the Arabic texts, including the export buttons and the detail panel labels.
     */
    @FXML
    public void VersionArb() {
        exporter11.setText("حفظ بصيغة ايكسل");
        exporter1.setText("حفظ بصيغة ايكسل");

        titre.setText("المخزون");
        fx_date_debut.setText("تاريخ البداية");
        fx_date_fin.setText("تاريخ النهاية");
        fx_achat.setText("عمليات الشراء");
        fx_cmds.setText("الطلبات");
        fx_livriason.setText("التوصيل");
        fx_vente_parfacilite.setText("البيع بالتجزئة");
        fx_ventefacture.setText("البيع بالفاتورة");
        fx_venteNonFacture.setText("البيع من دون فاتورة");
        fx_venteParcmd.setText("البيع بالطلب");
        fx_exemplaire.setText("المنتجات");
        User.setPromptText("المستخدمون");
        fx_label_details.setText("تفاصيل المنتج");
        fx_label_vente.setText("قائمة عمليات البيع");
        fx_label_listAchat.setText("قائمة عملية الشراء");

    }

    /**
     * Hides the detail panel; its tables keep their rows until the next OpenSideBarre.
     */
    @FXML
    private void Exit(MouseEvent ev) {

        Detail.setVisible(false);

    }

    /**
     * The client column reads a nested object, so it uses a lambda that shows an empty string when
     * the sale has no client.
     */
    private void initTableVente() {

        col_client.setCellValueFactory(cellData -> {
            ModeleClient clientTMP = cellData.getValue().getClient();
            String nom = (clientTMP != null) ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
        });
        // PropertyValueFactory looks up the named property on VenteModel by reflection, through a
        // matching property method or getter.
        col_num.setCellValueFactory(new PropertyValueFactory<>("numeroOrder"));
        col_date.setCellValueFactory(new PropertyValueFactory<>("createdAt"));
        col_ttc1.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));

    }

    /**
     * The supplier and creator columns read nested objects and show an empty string when either is
     * null; the other columns use named properties.
     */
    private void initTableAchat() {
        col_fournisseur.setCellValueFactory(cellData -> {
            ModeleFournisseur fournisseurModel = cellData.getValue().getFournisseur();
            String nom = (fournisseurModel != null) ? fournisseurModel.getNom() : "";
            return new SimpleStringProperty(nom);
        });
        // The property names must match AchatModel's getters or property methods, or the cells
        // stay empty.
        col_totalHT.setCellValueFactory(new PropertyValueFactory<>("TotalHT"));
        col_ttc.setCellValueFactory(new PropertyValueFactory<>("TotalTTC"));
        col_restant.setCellValueFactory(new PropertyValueFactory<>("restantTotal"));
        col_date_achat.setCellValueFactory(new PropertyValueFactory<>("createAt"));
        col_user.setCellValueFactory(cellData -> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = (createur != null) ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });
    }

    /**
     * Opens the detail panel for one article: it clears both tables, stores the article, fetches
     * its purchases and then its sales for the current dates, and shows the panel; a failed fetch
     * throws before the panel is shown.
     */
    public static void OpenSideBarre(ExemplaireModel Exemplaire1) throws Exception {
        // After the first opening the tables show these same lists, so clearing them also clears
        // the table items below.
        ListeAchat.clear();
        ListeVente.clear();
        tabAchat1.getItems().clear();
        tabVentes1.getItems().clear();
        // Must be set before the fetches, which read its id.
        Exemplaire = Exemplaire1;
        GetAchatExemplaire();
        GetVenteExemplaire();
        Detail1.setVisible(true);
    }

    /**
     * Fetches the article's purchases for the picked dates and appends them to ListeAchat; it does
     * not clear the list, so it relies on OpenSideBarre clearing it first.
     */
    private static void GetAchatExemplaire() throws Exception {

        objectTMP = null;
        // Resets the sales type; if it was another value, the type listener fetches the sales at
        // once, and the explicit fetch in OpenSideBarre then clears and loads them again, so rows
        // are not doubled.
        TypeVente1.setValue("non facture");
        // An empty picker falls back to the Calcule dates, formatted by LocalDate as
        // year-month-day.
        String datDebut = (date_debut1.getValue() != null) ? date_debut1.getValue().toString() : LocalDate.parse(Calcule.date_debut) + "";
        String dateFin = (date_fin1.getValue() != null) ? date_fin1.getValue().toString() : LocalDate.parse(Calcule.date_actuel) + "";

        // The URL is built from the purchases route, the article id and both dates.
        objectTMP = NetworkApi.httpGet(ExternalRoute.getInventaireExemplaireDetails(ExternalRoute.getRouteInventaireAchatExemplaire(), Exemplaire.getId(), datDebut, dateFin));
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            ListeAchat.add(AchatModel.fromJsonListAchat(element.getJSONObject(i)));
        }
        tabAchat1.setItems(ListeAchat);
    }

    /**
     * Fetches the article's sales of the selected type; unlike the purchase fetch it reads both
     * pickers directly, with no fallback for an empty one.
     */
    private static void GetVenteExemplaire() throws Exception {
        objectTMP = null;
        // Cleared here because both the type listener and OpenSideBarre call this method.
        ListeVente.clear();
        System.out.println("debut route vente:");
        // The selected type string is appended as the vente_type query parameter after the URL
        // built from the route, id and dates.
        objectTMP = NetworkApi.httpGet(ExternalRoute.getInventaireExemplaireDetails(ExternalRoute.getRouteInventaireVenteExemplaire(),
                Exemplaire.getId(), date_debut1.getValue().toString(), date_fin1.getValue().toString()) + "&vente_type=" + TypeVente1.getValue());
        System.out.println("apre route vente:");
        JSONArray element = objectTMP.getJSONArray("data");

        for (int i = 0; i < element.length(); i++) {
            ListeVente.add(VenteModel.fromJson(element.getJSONObject(i)));
        }
        tabVentes1.setItems(ListeVente);
    }

    /**
     * When the sales type changes, reload the sales table for the current article from the
     * endpoint that matches the type; failures, such as no article opened yet, are ignored.
     */
    private void ChangerTypeVente() {
        TypeVente.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                // An empty value triggers no fetch.
                if (!TypeVente.getValue().isEmpty()) {
                    // The four sale types share one endpoint and are told apart by vente_type.
                    if (!TypeVente.getValue().equals("prestations")) {

                        try {
                            GetVenteExemplaire();
                        } catch (Exception ex) {
                        }
                    }
                    // Services come from their own route and fill the same sales table.
                    if (TypeVente.getValue().equals("prestations")) {

                        try {
                            GetPrestationExemplaire();
                        } catch (Exception ex) {
                        }
                    }

                }
            }

        });

    }

    /**
     * Fetches the article's services for the picked dates into ListeVente, replacing its rows,
     * with no type parameter.
     */
    private static void GetPrestationExemplaire() throws Exception {

        objectTMP = null;

        ListeVente.clear();

        // Both pickers must hold a date here, since their values are converted to text directly.
        objectTMP = NetworkApi.httpGet(ExternalRoute.getInventaireExemplaireDetails(ExternalRoute.getRouteInventairePrestationsExemplaire(),
                Exemplaire.getId(), date_debut1.getValue().toString(), date_fin1.getValue().toString()));

        JSONArray element = objectTMP.getJSONArray("data");

        for (int i = 0; i < element.length(); i++) {
            ListeVente.add(VenteModel.fromJson(element.getJSONObject(i)));
        }
        tabVentes1.setItems(ListeVente);
    }

    /**
     * Asks for a save location and returns the chosen file, or null when the dialog is cancelled.
     */
    public File save() {

        FileChooser fileChooser = new FileChooser();
        try {
            // Starts in the last used folder; any exception here, such as a null stored path,
            // falls back to the fixed folder below.
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception e) {
            fileChooser.setInitialDirectory(new File("C:\\"));
        }
        // The pattern "*" lets the dialog show any file; the extension is added later by the
        // export.
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Excel Files", "*");
        fileChooser.getExtensionFilters().addAll(extFilter);
        File f = fileChooser.showSaveDialog(save);
        // null when the dialog is cancelled
        if (f != null) {
            // Stores the chosen folder so the next dialog opens there.
            FXMLInitialController.path = f.getParent();
        }
        return f;
    }

    /**
     * Writes the detail panel's purchase table to an .xlsx file next to the chosen path; nothing
     * happens if the dialog is cancelled.
     */
    @FXML
    private void exportAchat(ActionEvent event) {
        int index = 0;
        File f = save();
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        // The sheet name joins the article designation and both picker dates; both pickers must
        // hold a date here.
        XSSFSheet sheetAbon = wbAbon.createSheet("Achats d'exemplaire " + Exemplaire.getDesignation() + date_debut.getValue().toString() + " et " + date_fin.getValue().toString());
        XSSFRow headrAbon = sheetAbon.createRow(0);
        headrAbon.createCell(0).setCellValue("Nom fournisseur");
        headrAbon.createCell(1).setCellValue("TotalHT");
        headrAbon.createCell(2).setCellValue("TTC");
        headrAbon.createCell(3).setCellValue("Montant resté");
        headrAbon.createCell(4).setCellValue("Date d'achat");

        // Sizing runs before the data rows exist, so widths follow the header texts only.
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);

        // Sheet row index holds table item index - 1; with three purchases, rows 1 to 3 hold items
        // 0 to 2 under the header in row 0.
        for (index = 1; index < tabAchat.getItems().size() + 1; index++) {
            headrAbon = sheetAbon.createRow(index);
            // Covers every column but the table's last, in table order; the five headers above are
            // written for these columns.
            for (int i = 0; i < tabAchat.getColumns().size() - 1; i++) {
                if (tabAchat.getColumns().get(i).getCellData(index - 1) != null) {
                    headrAbon.createCell(i).setCellValue(tabAchat.getColumns().get(i).getCellData(index - 1).toString());
                } else {
                    headrAbon.createCell(i).setCellValue("");
                }
            }
        }
        // Today's date as yyyy-MM-dd, appended to the file name.
        String fileSuffix = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
        try {
            // The name is the chosen path plus a fixed purchases tag, the designation, the date
            // and ".xlsx"; write errors are only printed.
            try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_Achats_" + Exemplaire.getDesignation() + fileSuffix + ".xlsx")) {
                wbAbon.write(fileoutMed);
            }
        } catch (Exception e) {
            System.err.println(e);
        }

    }

    /**
     * Writes the detail panel's sales table to an .xlsx file built the same way as the purchase
     * export.
     */
    @FXML
    private void exportVente(ActionEvent event) {
        int index = 0;
        File f = save();
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        // Same sheet naming as the purchase export, with a sales prefix.
        XSSFSheet sheetAbon = wbAbon.createSheet("Vente d'exemplaire " + Exemplaire.getDesignation() + date_debut.getValue().toString() + " et " + date_fin.getValue().toString());
        XSSFRow headrAbon = sheetAbon.createRow(0);
        headrAbon.createCell(0).setCellValue("N°");
        headrAbon.createCell(1).setCellValue("Nom client");
        headrAbon.createCell(2).setCellValue("Date de vente");
        headrAbon.createCell(3).setCellValue("Montant TTC");

        // Only the first three columns are sized, from the header texts.
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);

        for (index = 1; index < tabVentes.getItems().size() + 1; index++) {
            headrAbon = sheetAbon.createRow(index);
            // Unlike the purchase export, every column of the sales table is written, under the
            // four headers above.
            for (int i = 0; i < tabVentes.getColumns().size(); i++) {
                if (tabVentes.getColumns().get(i).getCellData(index - 1) != null) {
                    headrAbon.createCell(i).setCellValue(tabVentes.getColumns().get(i).getCellData(index - 1).toString());
                } else {
                    headrAbon.createCell(i).setCellValue("");
                }
            }
        }
        String fileSuffix = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
        try {
            // Same file naming as the purchase export, with a sales tag.
            try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_Vente_" + Exemplaire.getDesignation() + fileSuffix + ".xlsx")) {
                wbAbon.write(fileoutMed);
            }
        } catch (Exception e) {
            System.err.println(e);
        }

    }

}
