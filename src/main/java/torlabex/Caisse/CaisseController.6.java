package torlabex.Caisse;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.Magasin;
import torlabex.Models.ModeleClient;
import torlabex.Models.VenteModel;
import torlabex.Models.VersementModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;
import java.io.IOException;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.HashMap;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class CaisseController implements Initializable {

    @FXML
    private TableView<VenteModel> TableCreditsClients;
    ObservableList<ExemplaireModel> ObservableListExemplairesPannier = FXCollections.observableArrayList();
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private Pagination paginationClient;
    @FXML
    private TextField Text_Recherche1;

    private Node CreatePageCreditsClient(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        int pageAPI = pageindex + 1;
        Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {
            @Override
            protected ObservableList<VenteModel> call() throws Exception {
                ObservableList<VenteModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteCreditsClient() + "?page=" + pageAPI);
                    if (pageindex > 0 && objectTMP.has("meta")) {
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
        task.setOnSucceeded(event -> _lambda$CreatePageCreditsClient$19(task, event));
        task.setOnFailed(event -> _lambda$CreatePageCreditsClient$20(task, event));
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return TableCreditsClients;
    }

    private Node CreatePageCreditsClientSearch(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        String searchTerm = Text_Recherche1.getText();
        int pageAPI = pageindex + 1;
        Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {
            @Override
            protected ObservableList<VenteModel> call() throws Exception {
                ObservableList<VenteModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteCreditsClient() + "?search=" + searchTerm + "&page=" + pageAPI);
                    if (pageindex > 0 && objectTMP.has("meta")) {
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
        task.setOnSucceeded(event -> _lambda$CreatePageCreditsClientSearch$21(task, event));
        task.setOnFailed(event -> _lambda$CreatePageCreditsClientSearch$22(event));
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return TableCreditsClients;
    }

    @FXML
    private void SupprimerVersement(VersementModel versement) throws Exception {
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
                System.out.println("err supp " + ex);
            }
        }
    }

    @FXML
    private void ModifierVersement(VersementModel versement) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(
                getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));
        Parent root = (Parent) fxmlLoader.load();
        DetailsVersementController controller = fxmlLoader.getController();
        controller.initForUpdate(versement, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Details versement", false);
        GetDataEncaissementsSpecifique();
    }

    @FXML
    public void imprimerRecuPaiment(VersementModel versment) throws SQLException, JRException, IOException, Exception {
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
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data = objectTMP.getJSONObject("data");
        Magasin magasin = Magasin.fromJson(data);
        return magasin;
    }

    @FXML
    public void imprimerBonVente(VenteModel element) throws SQLException, JRException, IOException, Exception {
        JSONObject objectTMP = null;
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
        objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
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
        para.put("RC", !"null".equals(FXMLLoginController.user.getRc()) ? FXMLLoginController.user.getRc() : "Indéfini");
        para.put("NIF", !"null".equals(FXMLLoginController.user.getNif()) ? FXMLLoginController.user.getNif() : "Indéfini");
        para.put("NIS", !"null".equals(FXMLLoginController.user.getNis()) ? FXMLLoginController.user.getNis() : "Indéfini");
        para.put("Adresse", !"null".equals(FXMLLoginController.user.getAdresse()) ? FXMLLoginController.user.getAdresse() : "Indéfini");
        para.put("Tel", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
        para.put("Tel2", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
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

}
