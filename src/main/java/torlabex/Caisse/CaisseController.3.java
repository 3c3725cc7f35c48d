package torlabex.Caisse;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTabPane;

import torlabex.Charges.DetailsChargeController;
import torlabex.Helpers.NetworkApi;
import torlabex.Inventaire.Calcule;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.AchatModel;
import torlabex.Models.ChargeModel;
import torlabex.Models.VenteModel;
import torlabex.Models.VersementModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import org.json.JSONArray;
import org.json.JSONObject;

public class CaisseController implements Initializable {

    @FXML
    private TableView<VersementModel> table_paiement;

    @FXML
    private TableView<ChargeModel> TableauCharge;

    @FXML
    private TextField Text_Recherche3;

    @FXML
    private JFXComboBox<String> type_encaissements_fx;

    private static String IdCaisse = "";
    
    @FXML
    private StackPane stackPaneBlack;

    @FXML
    private StackPane StackPaneProgress;

    
    @FXML
    private Pagination pagination;

    @FXML
    private Pagination paginationCharge;

    @FXML
    private Pagination paginationFournisseur;
  


    @FXML
    private JFXTabPane TabPane;


    @FXML
    private JFXDatePicker date_debut;

    @FXML
    private JFXDatePicker date_fin;
   
    private String IdtypeCharge = "";

    private static boolean reloadTypeCharge = false;

    private String debut_date = "";
    private String fin_date = "";
    

 
    private Node CreatePage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
     

        final int pageAPI = pageindex + 1;
        final String selectedType = type_encaissements_fx.getValue() != null
                ? type_encaissements_fx.getValue()
                : "";

        Task<ObservableList<VersementModel>> task = new Task<ObservableList<VersementModel>>() {
            @Override
            protected ObservableList<VersementModel> call() throws Exception {
                ObservableList<VersementModel> tempList = FXCollections.observableArrayList();
                JSONObject objectTMP = null;
                String url = "";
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
                        url = ExternalRoute.getRouteCaisseAbonnements(IdCaisse)
                                + "?start_date=" + debut_date + "&end_date=" + fin_date;
                        break;
                    case "Réservations":
                    case "الحجوزات":
                        url = ExternalRoute.getRouteCaisseReservation(IdCaisse)
                                + "?start_date=" + debut_date + "&end_date=" + fin_date;
                        break;
                    default:
                        url = ExternalRoute.getRouteCaisseGlobal(IdCaisse)
                                + "?start_date=" + debut_date + "&end_date=" + fin_date + "&page=" + pageAPI;
                }

                try {
                    objectTMP = NetworkApi.httpGet(url);
                    if (pageindex > 0 && objectTMP.has("meta")) {
                        JSONObject meta = objectTMP.getJSONObject("meta");
                        int totalPages = meta.getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(VersementModel.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        task.setOnSucceeded(event -> _lambda$CreatePage$10(task, event));
        task.setOnFailed(event -> _lambda$CreatePage$11(task, event));
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return table_paiement;

    }

    @FXML
    private void AjouterVersementClient(VenteModel venteTMP) throws Exception {
        
            WindowsComponent windowsTMP = new WindowsComponent();
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));
            Parent root = fxmlLoader.load();
            DetailsVersementController controller = (DetailsVersementController) fxmlLoader.getController();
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
        
            WindowsComponent windowsTMP = new WindowsComponent();
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));
            Parent root = fxmlLoader.load();
            DetailsVersementController controller = (DetailsVersementController) fxmlLoader.getController();
           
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
        GetDataCreditsFournisseurs();
      
    }


    @FXML
    private void FenetreVerser(ActionEvent event) {
    }

    @FXML
    public void CreditsClient() throws Exception {
        GetDataCreditsClients();
    }


    @FXML
    private void AjouterCharge(ActionEvent ev) throws Exception {
           WindowsComponent windowsTMP = new WindowsComponent();
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Charges/DetailsCharge.fxml"));
            Parent root = fxmlLoader.load();
            DetailsChargeController controller = (DetailsChargeController) fxmlLoader.getController();
            controller.initWindow(windowsTMP,IdCaisse);
            windowsTMP.OpenWithParametrs(root, "Details charge", false);
            GetDataCharge();
    }

    @FXML
    private void ModifierCharge(ChargeModel data) throws Exception {
           WindowsComponent windowsTMP = new WindowsComponent();
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Charges/DetailsCharge.fxml"));
            Parent root = fxmlLoader.load();
            DetailsChargeController controller = (DetailsChargeController) fxmlLoader.getController();
            controller.initForUpdate(data,windowsTMP);
            windowsTMP.OpenWithParametrs(root, "Details charge", false);
            GetDataCharge();
    }

    @FXML
    private void LoadPatiecharge() throws Exception {

        if (!reloadTypeCharge) {
            RemplirTypesCharge();
        }

        if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {

            if (TabPane.getTabs().get(2).isSelected()) {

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
        paginationCharge.setPageFactory(pageIndex -> CreatePageChargeSearch(pageIndex));
    }
    private Node CreatePageCharge(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
     

        final int pageAPI = pageindex + 1;

        final String start = date_debut.getValue() != null ? date_debut.getValue().toString() : null;
        final String end = date_fin.getValue() != null ? date_fin.getValue().toString() : null;

        Task<ObservableList<ChargeModel>> task = new Task<ObservableList<ChargeModel>>() {
            @Override
            protected ObservableList<ChargeModel> call() throws Exception {
                ObservableList<ChargeModel> tempList = FXCollections.observableArrayList();
              
                try {
                    String route = ExternalRoute.getRouteAllCharges(IdCaisse, IdtypeCharge) + "&page=" + pageAPI;
                    if (start != null && end != null) {
                        route = ExternalRoute.getRouteAllCharges(IdCaisse, IdtypeCharge)
                                + "&start_date=" + start + "&end_date=" + end + "&page=" + pageAPI;
                    }
                    JSONObject objectTMP = NetworkApi.httpGet(route);

                    if (pageindex > 0 && objectTMP.has("meta")) {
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

        task.setOnSucceeded(event -> _lambda$CreatePageCharge$12(task, event));
        task.setOnFailed(event -> _lambda$CreatePageCharge$13(task, event));
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return TableauCharge;

    }
     private Node CreatePageChargeSearch(int pageindex) {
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

                    if (pageindex > 0 && objectTMP.has("meta")) {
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

        task.setOnSucceeded(event -> _lambda$CreatePageChargeSearch$14(task, event));
        task.setOnFailed(event -> _lambda$CreatePageChargeSearch$15(event));
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return TableauCharge;

    }
     private void SearchMethodeCharge() {

        Text_Recherche3.textProperty().addListener((observable, oldValue, newValue) ->
                _lambda$SearchMethodeCharge$16(observable, oldValue, newValue));

        Text_Recherche3.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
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
        paginationFournisseur.setPageFactory(pageIndex -> CreatePageCreditsFournisseurSearch(pageIndex));
    }
}
