package torlabex.Caisse;
import com.jfoenix.controls.JFXTabPane;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;
import torlabex.CommandesClients.DetailsCommandeController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.AchatModel;
import torlabex.Models.CommandeClientModel;
import torlabex.Models.ModeleClient;
import torlabex.Models.ModeleFournisseur;
import torlabex.Models.ServiceModele;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;
import torlabex.Service.PrestationServiceController;
import torlabex.Ventes.VenteParCommande.DetailsVenteParCommandeController;
import torlabex.Ventes.VentesFacture.DetailsVenteController;
import torlabex.components.WindowsComponent;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.util.Callback;
import org.json.JSONArray;
import org.json.JSONObject;

public class CaisseController implements Initializable{

    // Recherche
    @FXML private TextField Text_Recherche2;

    // La table des credits fournisseurs
    @FXML private TableView<AchatModel> TableCreditsFournisseurs;
    @FXML private TableColumn<AchatModel, String> col_nom_fournisseur;
    @FXML private TableColumn<AchatModel, String> col_ttc_fournisseur;
    @FXML private TableColumn<AchatModel, String> col_versement_fournisseur;
    @FXML private TableColumn<AchatModel, String> col_rest_fournisseur;

    @FXML private StackPane stackPaneBlack;
    @FXML private StackPane StackPaneProgress;

    // Pagination
    @FXML private Pagination pagination;

    @FXML private Pagination paginationFournisseur;

    @FXML private JFXTabPane TabPane;

    /**
     * Détails du crédit
     * @param Client
     * @param vente
     */
    private void DetailsCreditsClient(ModeleClient Client, VenteModel vente) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsCreditsClient.fxml"));
        Parent root = (Parent) fxmlLoader.load();
        DetailsCreditsClientController controller = (DetailsCreditsClientController) fxmlLoader.getController();
        controller.initWindow(windowsTMP, Client, vente.getTotalTTC(), vente.getTotalVerse(), vente.getRestantTotal());
        
        windowsTMP.OpenWithParametrs(root, "Details crédits", true);
        GetDataCreditsClients();
    }
    
    /**
     * Afficher les details de la vente facture
     */
    @FXML
    private void DetailsVenteFacture(VenteModel marqueTMP) throws Exception {
        
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VentesFacture/DetailsVente.fxml"));
        Parent root = (Parent) fxmlLoader.load();
       
        WindowsComponent windowsTMP = new WindowsComponent();
       
        DetailsVenteController controller = (DetailsVenteController) fxmlLoader.getController();
        controller.initForUpdate(marqueTMP, windowsTMP);
        
        windowsTMP.OpenWithParametrs(root, "Details Vente", true);
        GetDataCreditsClients();
             
    }
    
    /**
     * Afficher detail prestation service
     */
    @FXML
    private void DetailsPrestations(VenteModel marqueTMP) throws Exception {

        // Récupére le détail d'une prestation selon l'ID
        JSONObject objectTMP = NetworkApi.httpGet("/api/v1/prestations/"+marqueTMP.getId());

        JSONObject receivedData = objectTMP.getJSONObject("data");

        // Conversion des données en une ServiceModele
        ServiceModele service = ServiceModele.fromJsonDetails(receivedData);

        // Instancier une fenêtre de composante Windows
        WindowsComponent windowsTMP = new WindowsComponent();
            
        

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/PrestationService.fxml"));
        Parent root = (Parent) fxmlLoader.load();
        
       

        PrestationServiceController controller = (PrestationServiceController) fxmlLoader.getController();
        
        if(marqueTMP.getTva().equals("0")) {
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
    private void DetailsCmdClient(VenteModel marqueTMP) throws Exception {


        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(marqueTMP.getId())).getJSONObject("data");
        CommandeClientModel cmd = CommandeClientModel.fromJsonListCommande(objectTMP);
     
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/CommandesClients/DetailsCommande.fxml"));
        Parent root = (Parent) fxmlLoader.load();
        
        WindowsComponent windowsTMP = new WindowsComponent();
        
        
        DetailsCommandeController controller = (DetailsCommandeController) fxmlLoader.getController();
        controller.initForUpdate(cmd, windowsTMP);
        
        windowsTMP.OpenWithParametrs(root, "Modifier commande client", true);
        GetDataCreditsClients();

    }

    // Update vente
    @FXML
    private void DetailsVenteAuComptoire(VenteModel marqueTMP) throws Exception {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VentesAuComptoir/DetailsVente.fxml"));
        Parent root = (Parent) fxmlLoader.load();
        
        WindowsComponent windowsTMP = new WindowsComponent();
        
        
        torlabex.Ventes.VentesAuComptoir.DetailsVenteController controller = (torlabex.Ventes.VentesAuComptoir.DetailsVenteController) fxmlLoader.getController();
        controller.initForUpdate(marqueTMP, windowsTMP);
        
        windowsTMP.OpenWithParametrs(root, "Update vente", true);

        // Get data
        GetDataCreditsClients();
    }

    /**
     * affichage les details de la vente par Au facilité
     * @param marqueTMP 
     */
    @FXML
    private void DetailsVenteParFacilite(VenteModel marqueTMP) throws Exception{
                
            
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VenteParFacilite/DetailsVente.fxml"));
        Parent root = (Parent) fxmlLoader.load();
        
        WindowsComponent windowsTMP = new WindowsComponent();
        
        
        torlabex.Ventes.VenteParFacilite.DetailsVenteController controller = (torlabex.Ventes.VenteParFacilite.DetailsVenteController) fxmlLoader.getController();
        controller.initForUpdate(marqueTMP, windowsTMP);
        
        windowsTMP.OpenWithParametrs(root, "Update Achat", true);

        // Get data
        GetDataCreditsClients();

    }
    
    @FXML
    private void DetailsVenteParCommande(VenteModel marqueTMP) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VenteParCommande/DetailsVenteParCommande.fxml"));
        Parent root = (Parent) fxmlLoader.load();
        
        WindowsComponent windowsTMP = new WindowsComponent();
        
        DetailsVenteParCommandeController controller = (DetailsVenteParCommandeController) fxmlLoader.getController();
        controller.initForUpdate(marqueTMP, windowsTMP);
        
        windowsTMP.OpenWithParametrs(root, "Update Achat", true);

        GetDataCreditsClients();
    }
    
    // Crédits fournisseurs


    /**
     * Initialiser les colones de la tableview
     */
    private void initTableCreditsFournisseurs() {
        col_nom_fournisseur.setCellValueFactory(
                cellData -> _lambda$initTableCreditsFournisseurs$5(cellData));

        col_ttc_fournisseur.setCellValueFactory(new PropertyValueFactory<>("TotalTTC"));
        col_rest_fournisseur.setCellValueFactory(new PropertyValueFactory<>("restantTotal"));
        col_versement_fournisseur.setCellValueFactory(new PropertyValueFactory<>("totalVerse"));
    }
    
    /**
     * Ajouter le bouton des actions
     */
    private void addButtonToTableCreditsFournisseurs() {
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

        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsCreditsFournisseur.fxml"));
        Parent root = (Parent) fxmlLoader.load();
        DetailsCreditsFournisseurController controller = (DetailsCreditsFournisseurController) fxmlLoader.getController();
        controller.initWindow(windowsTMP, Fournisseur, achat.getTotalTTC(), achat.getTotalVerse(), achat.getRestantTotal());
        
        windowsTMP.OpenWithParametrs(root, "Details Fournisseur", true);
        GetDataCreditsFournisseurs();
    }

    /**
     * Obtenir les crédits fournisseurs
     */
    @FXML
    public void GetDataCreditsFournisseurs() throws Exception {

        if(TabPane.getTabs().get(2).isSelected()) {

            paginationFournisseur.setPageFactory((Integer pageIndex) -> CreatePageCreditsFournisseur(pageIndex));

        }
    }

    private Node CreatePageCreditsFournisseur(int pageindex) {

        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        int pageAPI = pageindex+1;

        Task<ObservableList<AchatModel>> task = new Task<ObservableList<AchatModel>>() {
        @Override
            protected ObservableList<AchatModel> call() throws Exception {
                ObservableList<AchatModel> tempList = FXCollections.observableArrayList();
                try {
                    // Récupérer les données depuis l'API
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteCreditsFournisseur() + "?page=" + pageAPI);

                    // Mettre à jour la pagination uniquement si nécessaire
                    if (pageindex > 0 && objectTMP.has("meta")) {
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
        task.setOnSucceeded(event -> _lambda$CreatePageCreditsFournisseur$6(task, event));

        // Gestion des erreurs
        task.setOnFailed(event -> _lambda$CreatePageCreditsFournisseur$7(task, event));

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return TableCreditsFournisseurs;
    }


    /**
     * Recherche dans les crédits fournisseurs
     */
    private Node CreatePageCreditsFournisseurSearch(int pageindex){
        

        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);


        String searchTerm = Text_Recherche2.getText();
        

        int pageAPI = pageindex+1;

        Task<ObservableList<AchatModel>> task = new Task<ObservableList<AchatModel>>() {
        @Override
            protected ObservableList<AchatModel> call() throws Exception {
            ObservableList<AchatModel> tempList = FXCollections.observableArrayList();
                try {
                    // Récupérer les données depuis l'API
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteCreditsFournisseur() + "?search=" + searchTerm +"&page=" +pageAPI);



                    // Mettre à jour la pagination uniquement si nécessaire
                    if (pageindex > 0 && objectTMP.has("meta")) {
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
        task.setOnSucceeded(event -> _lambda$CreatePageCreditsFournisseurSearch$8(task, event));

        // Gestion des erreurs
        task.setOnFailed(event -> _lambda$CreatePageCreditsFournisseurSearch$9(event));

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

        if(TabPane.getTabs().get(0).isSelected()) {

            pagination.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));

        }
    }

}
