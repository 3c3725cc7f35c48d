package torlabex.Caisse;
import com.jfoenix.controls.JFXComboBox;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.AchatModel;
import torlabex.Models.ChargeModel;
import torlabex.Models.EmployeModele;
import torlabex.Models.ModeleClient;
import torlabex.Models.ModeleFournisseur;
import torlabex.Models.ModelePaiementEmploye;
import torlabex.Models.ModeleTypeCharge;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.VenteModel;
import torlabex.Models.VersementModel;
import torlabex.Routage.ExternalRoute;
import java.util.Collection;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;
import org.json.JSONObject;

/**
 * FXML Controller class
 */
public class CaisseController implements Initializable {

    @FXML
    private TableView<VersementModel> table_paiement; //les encaissement ou versement 
    
    @FXML
    private TableView<VenteModel> TableCreditsClients;

    @FXML
    private TableView<AchatModel> TableCreditsFournisseurs;
    
    @FXML
    private TableView<ChargeModel> TableauCharge;
       
    @FXML
    private JFXComboBox<String> type_encaissements_fx; //les types d'encaissements

    // ------------------------------------------------------------------------------------------//
    public ObservableList<VersementModel> RecevedDataPaiementHttp = FXCollections.observableArrayList();

    // ------------------------------------------------------------------------------------------//
    public static ObservableList<VenteModel> RecevedDataHttpCreditsClients; //les creances des clients

    // ------------------------------------------------------------------------------------------//
    public static ObservableList<AchatModel> RecevedDataHttpCreditsFournisseurs; //les dettes fournisseurs
    
    //------------------------------------------------------------------------------------------//
    private ObservableList<ChargeModel> RecevedDataHttpCharge = FXCollections.observableArrayList(); //les charges
    
    // ------------------------------------------------------------------------------------------//
    
    @FXML
    private TableView<ModelePaiementEmploye> paiementEmploye;
    private ObservableList<ModelePaiementEmploye> ObservableListPaiementEmploye = FXCollections.observableArrayList();
    
    // ------------------------------------------------------------------------------------------//
    @FXML
    private StackPane stackPaneBlack;

    @FXML
    private StackPane StackPaneProgress;
    
    private VersementModel GetDetailsVersement(VersementModel paiement) throws Exception {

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
                route = ExternalRoute.getRouteDetailsVersementAchat(paiement.getId());
                break;
            case "Charges":
                route = ExternalRoute.getRouteDetailsVersementCharge(paiement.getId());
                break;
            case "Commandes clients":
                route = ExternalRoute.getRouteDetailsVersementCommande(paiement.getId());
                break;
            case "Pr\u00e9stations":
                route = ExternalRoute.getRouteDetailsVersementPrestation(paiement.getId());
                break;
            case "Abonnements":
                route = ExternalRoute.getRouteDetailsVersementAbonnement(paiement.getId());
                break;
            case "R\u00e9servations":
                route = ExternalRoute.getRouteDetailsVersementReservation(paiement.getId());
                break;
            case "versement cr\u00e9dit initial client":
                route = ExternalRoute.getRouteDetailsVersementCreditInitial(paiement.getId());
                break;
            case "versement cr\u00e9dit initial fournisseur":
                route = ExternalRoute.getRouteDetailsVersementSoldIntial(paiement.getId());
                break;
            default:
                break;
        }
        JSONObject objectTMP = NetworkApi.httpGet(route);
        String numero = paiement.getNum();
        paiement = VersementModel.fromJson(objectTMP.getJSONObject("data"));
        paiement.setNum(numero);

        return paiement;
    }
    
    // ------------------------------------------------------------------------------------------//

    // Table paiement Employé
    private void hideProgressPaiementEmployeFiltrage(WorkerStateEvent t) {
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);
    }

    private void loadPaiementEmployeFiltrage(Task task, WorkerStateEvent t) {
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
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        task.getException().printStackTrace();
    }
    // ------------------------------------------------------------------------------------------//
    // Table charges par date

     private void loadChargeParDate(Task task, WorkerStateEvent t) {
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        RecevedDataHttpCharge.setAll((Collection<ChargeModel>) task.getValue());

        TableauCharge.setItems(RecevedDataHttpCharge);
    }
    // ------------------------------------------------------------------------------------------//
    // Table Créance client

    private void hideProgressCreditsClientSearch(WorkerStateEvent t) {
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);
    }

    private void loadCreditsClientSearch(Task task, WorkerStateEvent t) {
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        RecevedDataHttpCreditsClients.setAll((Collection<VenteModel>) task.getValue());

        TableCreditsClients.setItems(RecevedDataHttpCreditsClients);
    }

    private void logCreditsClientFailure(Task task, WorkerStateEvent t) {
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        task.getException().printStackTrace();
    }

    private void loadCreditsClients(Task task, WorkerStateEvent t) {
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);
        RecevedDataHttpCreditsClients.setAll((Collection<VenteModel>) task.getValue());
        TableCreditsClients.setItems(RecevedDataHttpCreditsClients);
    }

    private void onClientSearchTextChanged(ObservableValue observable, String oldValue, String newValue) {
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
        if (newValue == null || newValue.isEmpty()) {
            try {
                GetDataCreditsFournisseursSearch("");

            } catch (Exception e) {
            }
        }
    }

    private void onChargeSearchTextChanged(ObservableValue observable, String oldValue, String newValue) {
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
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);
    }

    private void loadChargeSearch(Task task, WorkerStateEvent t) {
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        RecevedDataHttpCharge.setAll((Collection<ChargeModel>) task.getValue());
        
        TableauCharge.setItems(RecevedDataHttpCharge);
    }

    private void logChargeFailure(Task task, WorkerStateEvent t) {
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        task.getException().printStackTrace();
    }

    private void loadCharge(Task task, WorkerStateEvent t) {
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        RecevedDataHttpCharge.setAll((Collection<ChargeModel>) task.getValue());
        
        TableauCharge.setItems(RecevedDataHttpCharge);
    }

    private void logPageFailure(Task task, WorkerStateEvent t) {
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
        RecevedDataPaiementHttp.setAll((Collection<VersementModel>) task.getValue());
        table_paiement.setItems(RecevedDataPaiementHttp);
    }
    // ------------------------------------------------------------------------------------------//
    // Table dette fournisseur
    private void hideProgressCreditsFournisseurSearch(WorkerStateEvent t) {
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);
    }

    private void loadCreditsFournisseurSearch(Task task, WorkerStateEvent t) {
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        RecevedDataHttpCreditsFournisseurs.setAll((Collection<AchatModel>) task.getValue());
        
        TableCreditsFournisseurs.setItems(RecevedDataHttpCreditsFournisseurs);
    }

    private void logCreditsFournisseurFailure(Task task, WorkerStateEvent t) {
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        task.getException().printStackTrace();
    }

    private void loadCreditsFournisseurs(Task task, WorkerStateEvent t) {
        stackPaneBlack.setVisible(false);
        StackPaneProgress.setVisible(false);

        RecevedDataHttpCreditsFournisseurs.setAll((Collection<AchatModel>) task.getValue());
        
        TableCreditsFournisseurs.setItems(RecevedDataHttpCreditsFournisseurs);
    }

    private static ObservableValue fournisseurNomCellValue(TableColumn.CellDataFeatures cellData) {
        // récupération du nom du fournisseur de l'achat
        ModeleFournisseur fournisseurModel = ((AchatModel) cellData.getValue()).getFournisseur();
        String nom = fournisseurModel != null ? fournisseurModel.getNom() : "";
        return new SimpleStringProperty(nom);
    }

    private static ObservableValue chargeDateCellValue(TableColumn.CellDataFeatures cellData) {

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
        ModeleTypeCharge TypeCharge = ((ChargeModel) cellData.getValue()).getTypeCharge();
        String designation = TypeCharge != null ? TypeCharge.getDesignation() : "";
        return new SimpleStringProperty(designation);
    }

    private static ObservableValue clientNomCellValue(TableColumn.CellDataFeatures cellData) {
        // récupération du nom du client de la vente
        ModeleClient depotTMP = ((VenteModel) cellData.getValue()).getClient();
        String nom = depotTMP != null ? depotTMP.getNom() : "";
        return new SimpleStringProperty(nom);
    }

    /**
     *
     * @param cellData
     * @return la date de paiement ou / s'il n'y a pas de date de paiement
     */
    private static ObservableValue paiementDateCellValue(TableColumn.CellDataFeatures cellData) {

        String date = ((VersementModel) cellData.getValue()).getDatePaiment() != null ? ((VersementModel) cellData.getValue()).getDatePaiment() : "/";

        return new SimpleStringProperty(date);
    }
}
