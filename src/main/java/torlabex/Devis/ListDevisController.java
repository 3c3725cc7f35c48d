/*
 * Shows a paginated table of devis records fetched from a JSON HTTP API, with free-text search, an
 * action column for printing, editing and deleting each record, and export of the visible page to
 * an Excel file. Each page is loaded by a background Task started from the Pagination page
 * factory; the Task's handlers then hide the loading overlay and fill the shared static list the
 * table displays. Search and the unfiltered listing differ only in which page factory is
 * installed, so switching between them is done by reinstalling the factory. Printing fetches a
 * record's details and the shop's details, builds a JasperReports parameter map and opens the
 * report in a viewer, all on the calling thread.
 */
package torlabex.Devis;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.TorlaBex;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.DevisModele;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.Magasin;
import torlabex.Models.ModeleClient;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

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

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Controller bound to an FXML view; several fields are static, so their values are shared by every
 * instance of this controller rather than kept per window.
 */
public class ListDevisController  implements Initializable {
    /**
     * Holds the last window opened by Supprimer; being static, it is replaced on each call and is
     * the same object for all instances.
     */
    protected static Stage AjouterStage ;
    @FXML
    private TableView<DevisModele> tabCommandesClient;
    @FXML
    private TableColumn<DevisModele, String> col_num;
    @FXML
    private TableColumn<DevisModele, String> col_client;
    @FXML
    private TableColumn<DevisModele, String> col_numclient;
    @FXML
    private TableColumn<DevisModele, String> col_date;
    @FXML
    private TableColumn<DevisModele, String>  col_ttc;
    @FXML
    private TableColumn<DevisModele, String>col_user;
    /**
     * The one list the table displays: each successful page load replaces its contents with setAll
     * rather than handing the table a new list, so the table keeps the same list object across
     * pages and searches.
     */
    public static ObservableList<DevisModele> RecevedDataHttp = FXCollections.observableArrayList();
    /**
     * Line buffer shared by both print methods: each clears and refills it before building a
     * report, so it only holds the lines of the most recently printed record.
     */
    static ObservableList<ExemplaireModel> ObservableListExemplairesPannier = FXCollections.observableArrayList();
    @FXML
    private TextField Text_Recherche;
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre ;
    @FXML
    private Pagination pagination;
    protected  static  int total = 0;
    @FXML
    private JFXButton btn_add;
    private Stage save;
    @FXML
    private  JFXButton exporter;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Only the "fr" and "arb" codes change the labels; any other language code leaves the
        // texts set in the FXML file.
        if(FXMLLoginController.user.getLangage().equals("fr")){VersionFR();}
        if(FXMLLoginController.user.getLangage().equals("arb")) {VersionArb(); }
        // Order matters: the data columns are bound before the action column is appended, which
        // keeps the action column last, as ExportDonnee expects; GetData then installs the page
        // factory that triggers the first load.
        try {
            initTableStock();
            addButtonToTable();
            GetData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try block, so the search listeners are attached even when table setup
        // throws.
        SearchMethode();
    }
    private void initTableStock(){
        // Client and creator columns are derived from nested objects; a record without a client or
        // creator shows an empty cell instead of throwing.
        col_client.setCellValueFactory(cellData -> {
            ModeleClient clientTMP = cellData.getValue().getClient();
            String nom = clientTMP != null ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
        });
        col_numclient.setCellValueFactory(cellData -> {
            ModeleClient client = cellData.getValue().getClient();
            String num = (client != null) ? client.getPhone() : "";
            return new SimpleStringProperty(num);
        });
        // PropertyValueFactory finds the value by reflection from the given name, through a
        // matching property method or getter, so a name that matches neither yields empty cells
        // instead of a compile error.
        col_num.setCellValueFactory(new PropertyValueFactory("numeroOrder"));
        col_date.setCellValueFactory(new PropertyValueFactory("createdAt"));
        col_ttc.setCellValueFactory(new PropertyValueFactory("totalTTC"));
        col_user.setCellValueFactory(cellData -> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom  = (createur != null) ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });

    }
    /**
     * Installs the page factory for the unfiltered listing; Pagination calls it with a zero-based
     * index whenever a page has to be shown, and CreatePage returns the table at once while its
     * rows load in the background.
     */
    private void GetData() throws Exception {
        pagination.setPageFactory(pageIndex -> {
            return CreatePage(pageIndex);
        });
    }
    @FXML
    private void Ajouter(ActionEvent event) throws Exception{
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Devis/DetailsDevis.fxml"));
        Parent root = fxmlLoader.load();
        DetailsDevisController controller = fxmlLoader.<DetailsDevisController>getController();
        controller.initWindow(windowsTMP);
        windowsTMP .OpenWithParametrs(root,"Update Achat",true);
        GetData();
    }

    @FXML
    private void Modifier(DevisModele devisTMP) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Devis/DetailsDevis.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        DetailsDevisController controller = fxmlLoader.<DetailsDevisController>getController();
        controller.initForUpdate(devisTMP,windowsTMP);
        windowsTMP .OpenWithParametrs(root,"Update Achat",true);
        GetData();
    }
    @FXML
    private void Supprimer(ActionEvent ev) throws IOException {
        Parent newRoot = FXMLLoader.load(getClass().getResource("/torlabex/VentesPackage/SupprimerFXML.fxml"));
        Scene newScene = new Scene(newRoot);    
        AjouterStage = new Stage();
        AjouterStage.setTitle("Supprimer type de produit");
        AjouterStage.setScene(newScene);
        AjouterStage.initModality(Modality.APPLICATION_MODAL);
        AjouterStage.setResizable(false);
        AjouterStage.showAndWait();
    }
    /**
     * Same mechanism as GetData, but every page request goes through CreatePageSearch, which reads
     * the search field again each time, so paging keeps the filter.
     */
    private void GetDataSearch() throws Exception {
        pagination.setPageFactory(pageIndex -> {
            return CreatePageSearch(pageIndex);
        });


    }

    private void SearchMethode() {
        // Clearing the field returns the table to the unfiltered listing; typing non-empty text
        // does not search by itself, only Enter does.
        Text_Recherche.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (newValue.isEmpty() || newValue == null) {
                try {
                    GetData();
                } catch (Exception e) {
                }
            }

        });
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                // On Enter, an empty field only shows an information alert in the user's language;
                // any other text installs the search page factory.
                if (e.getCode() == KeyCode.ENTER) {


                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if(FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher ,veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                        if(FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تنويه");
                            alert.setHeaderText("تنويه :   ");
                            alert.setContentText("إذا كنت تريد البحث ، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        alert.showAndWait();
                    } else {
                        try {
                            GetDataSearch();
                        } catch (Exception e1) {
                        }

                    }
                }
            }
        });
    }
    @FXML
    public void imprimerFactureVente(DevisModele element ) throws SQLException, JRException, IOException, Exception{
        // Without a selected record only a warning is shown and no request is made.
        if(element == null ) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle("Avertissement");
            alert.setHeaderText("Alerte :   ");
            alert.setContentText("Veuillez Sélectionner un achat d'abord!");
            alert.showAndWait();
        }
        else {
            // Cleared first so lines from a previously printed record do not carry over into this
            // report.
            ObservableListExemplairesPannier.clear();
            // The detail route is the base route followed directly by the record id; the response
            // must contain data.exemplaires, while data.totalTTC_lettres and data.hors_stock are
            // optional.
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDevis() + element.getId());
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            // The total in words is only overwritten when the server sends it; otherwise the value
            // already on the record is used for the "tht" parameter.
            if(objectTMP.getJSONObject("data").has("totalTTC_lettres")){
                element.setTotal_lettre(objectTMP.getJSONObject("data").get("totalTTC_lettres").toString());
            }
            for (int i = 0; i < item.length(); i++) {
                // Each stock line is built from its exemplaire_details and depot objects, then the
                // line's own quantite and prix overwrite the quantity and sale price, and totalHT
                // is computed from those two; totalfact stores that total as text.
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(),exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT()+"");
                ObservableListExemplairesPannier.add(exemplaire);
            }
            // Off-stock lines have no catalog entry, so each is built field by field from the row
            // and flagged as off-stock; the single prix is copied into the sale, wholesale and
            // retail prices, and reference is set only when present.
            if(objectTMP.getJSONObject("data").has("hors_stock")){
                System.out.println("has exemp hors stock ");
                JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
                for (int i = 0; i < hors_stock.length(); i++) {
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setHorsStock(true);
                    exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                    if(hors_stock.getJSONObject(i).has("reference")){
                        exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                    }
                    exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                    exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                    exemplaireTMP.setQuantiteActuel("10000");
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(),exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT()+"");
                    ObservableListExemplairesPannier.add(exemplaireTMP);
                }
            }
            element.setListProduits(ObservableListExemplairesPannier);
            // The lines reach the template only through the CollectionBeanParam parameter, not
            // through the main data source.
            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListProduits());
            HashMap<String, Object> para = new HashMap<String, Object>();
            para.put("CollectionBeanParam",itemJRB);
            para.put("Date",element.getCreatedAt());
            para.put("NumDocument",element.getNumeroOrder()+"");
            para.put("Modele","Facture proforma");
            // The total in words and the currency's word form are joined with no separator, so any
            // space between them has to come from the stored values.
            para.put("tht",element.getTotal_lettre()+FXMLLoginController.user.getDevise().getEn_lettre());
            para.put("imagelogo",FXMLLoginController.user.getLogo());
            Magasin magasin =GetInfoMagasin();
            para.put("Entreprise",magasin.getNomMagasin());
            // Missing shop fields are replaced by "/"; Tel and Tel2 both receive the same shop
            // phone number.
            para.put("Tel",magasin.getTelephone()!= null ? magasin.getTelephone():"/");
            para.put("Tel2",magasin.getTelephone()!= null ? magasin.getTelephone():"/");
            para.put("Email",magasin.getEmail()!= null ? magasin.getEmail():"/");
            para.put("Site",magasin.getSiteWeb()!=null ? magasin.getSiteWeb(): "/");
            para.put("RC",FXMLLoginController.user.getRc()!= null ? FXMLLoginController.user.getRc():"/");
            para.put("NIF",FXMLLoginController.user.getNif()!= null ? FXMLLoginController.user.getNif():"/");
            para.put("NIS",FXMLLoginController.user.getNis()!= null ?FXMLLoginController.user.getNis():"/");
            para.put("Adresse",magasin.getAdresse()!="null" ? magasin.getAdresse(): "/");
            para.put("attcodebarre", "");
            // For a record with a client, name, RC, NIF and NIS fall back to "/" when null or when
            // they hold the literal text "null", email is passed unchanged, and address and phone
            // fall back only on null; without a client every client field is "/".
            if(element.getClient() !=null) {
                para.put("Concerner",element.getClient().getNom()!=null && !"null".equals(element.getClient().getNom().toString()) ? element.getClient().getNom() :"/");
                para.put("email_Concerner",element.getClient().getEmail());
                para.put("RC_Concerner",element.getClient().getRc()!=null && !"null".equals(element.getClient().getRc().toString()) ? element.getClient().getRc():"/");
                para.put("NIF_Concerner",element.getClient().getNif()!=null && !"null".equals(element.getClient().getNif().toString()) ? element.getClient().getNif():"/");
                para.put("NIS_Concerner",element.getClient().getNis()!=null && !"null".equals(element.getClient().getNis().toString()) ? element.getClient().getNis():"/");
                para.put("Adresse_Concerner",element.getClient().getAdresse() !=null ? element.getClient().getAdresse():"/");
                para.put("Tel_Concerner",element.getClient().getPhone()!= null ? element.getClient().getPhone():"/");
            } else {
                para.put("Concerner","/");
                para.put("email_Concerner","/");
                para.put("RC_Concerner","/");
                para.put("NIF_Concerner","/");
                para.put("NIS_Concerner","/");
                para.put("Adresse_Concerner","/");
                para.put("Tel_Concerner","/");
            }
            // Amounts are followed by a space and the currency's French designation; somme_taxe is
            // passed unchanged when taxes exist, and otherwise becomes "0 " plus the designation.
            para.put("TotalTTC",element.getTotalTTC()+" "+FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT",element.getTotalHT()+" "+FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe",element.getTaxes()!=null? element.getTaxes() : "0 "+FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_timber",element.getMontantTimber()+" "+FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA",element.getTva());
            // A missing stamp value is printed as "0".
            para.put("timber", element.getTimbre()!=null ? element.getTimbre():"0");
            para.put("articles_impositionClient", element.getClient()!=null && element.getClient().getArticleImposition()!=null ? element.getClient().getArticleImposition():"/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition()!=null ? FXMLLoginController.user.getArticleImposition():"/");
            JasperDesign jasdi = null;
            // The template path is relative, so it resolves against the process's working
            // directory; the template is loaded and compiled again on every print.
            jasdi = JRXmlLoader.load("Fichier/ImpressionFactureProfoma.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            // The no-argument JREmptyDataSource supplies a single empty record, so the main report
            // body is filled once and the lines come from the bean-collection parameter.
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            new JasperViewer(jp, false);
            // Passing false means closing the viewer window does not exit the application.
            JasperViewer.viewReport(jp, false);
        }
    }



    @FXML
    public void imprimerBonAchat(DevisModele element  ) throws  SQLException, JRException, IOException, Exception {
        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDevis() + element.getId());
        JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        for (int i = 0; i < item.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(),exemplaire.getPrixVente());
            ObservableListExemplairesPannier.add(exemplaire);
        }
        if(objectTMP.getJSONObject("data").has("hors_stock")){
            System.out.println("has exemp hors stock ");
            JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
            for (int i = 0; i < hors_stock.length(); i++) {
                ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setHorsStock(true);
                exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                if(hors_stock.getJSONObject(i).has("reference")){
                    exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                }
                exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                exemplaireTMP.setQuantiteActuel("10000");
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(),exemplaireTMP.getPrixVente());
                exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT()+"");
                ObservableListExemplairesPannier.add(exemplaireTMP);
            }
        }
        element.setListProduits(ObservableListExemplairesPannier);
        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListProduits());
        HashMap<String, Object> para = new HashMap<String, Object>();
        para.put("CollectionBeanParam",itemJRB);
        para.put("Date",element.getCreatedAt());
        para.put("Modele","Bon de vente");
        para.put("tht",element.getTotal_lettre()+FXMLLoginController.user.getDevise().getEn_lettre());
        Magasin magasin =GetInfoMagasin();
        para.put("Entreprise",magasin.getNomMagasin());
        para.put("Tel",magasin.getTelephone()!= null ? magasin.getTelephone():"/");
        para.put("Tel2",magasin.getTelephone()!= null ? magasin.getTelephone():"/");
        para.put("Email",magasin.getEmail()!= null ? magasin.getEmail():"/");
        para.put("Site",magasin.getSiteWeb()!=null ? magasin.getSiteWeb(): "/");
        para.put("RC",FXMLLoginController.user.getRc()!= null ? FXMLLoginController.user.getRc():"/");
        para.put("NIF",FXMLLoginController.user.getNif()!= null ? FXMLLoginController.user.getNif():"/");
        para.put("NIS",FXMLLoginController.user.getNis()!= null ?FXMLLoginController.user.getNis():"/");
        para.put("Adresse",magasin.getAdresse()!="null" ? magasin.getAdresse(): "/");
        para.put("Concerner",element.getClient().getNom());
        para.put("RC_Concerner",element.getClient().getRc()!= null ? element.getClient().getRc():" ");
        para.put("NIF_Concerner",element.getClient().getNif() != null ? element.getClient().getNif():"  ");
        para.put("Adresse_Concerner",element.getClient().getAdresse()  !=null? element.getClient().getAdresse():" ");
        para.put("Tel_Concerner",element.getClient().getPhone() !=null? element.getClient().getPhone():"  ");
        JasperDesign jasdi = null;
        jasdi = JRXmlLoader.load("Fichier/BonCommande.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }
    /**
     * Shows the overlay, then converts the zero-based Pagination index to the API's page number:
     * index 0 requests page=1, index 2 requests page=3.
     */
    private Node CreatePage(int pageindex){
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        int pageAPI = pageindex+1;
        Task<ObservableList<DevisModele>> task = new Task<ObservableList<DevisModele>>() {
            // Runs on a background thread, which is why the page-count update below is posted with
            // Platform.runLater instead of touching the control directly.
            @Override protected ObservableList<DevisModele> call() throws Exception {
                ObservableList<DevisModele>  tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP =NetworkApi.httpGet(ExternalRoute.getRouteAllDevis()+"?page="+pageAPI);
                    // meta.last_page sets how many page buttons are shown, e.g. last_page 7 gives
                    // 7 buttons; the count is only set when it differs from the current one.
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        // إجبار الـ Pagination على التحديث لإظهار الأزرار
                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");
                     for (int i = 0; i < element.length(); i++) {
                         tempList.add(DevisModele.fromJson(element.getJSONObject(i)));
                     }

                     return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };
        // Task handlers run on the JavaFX application thread, so the overlay and the shared list
        // can be updated here directly.
        task.setOnSucceeded((WorkerStateEvent event) -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            RecevedDataHttp.setAll(task.getValue());
            tabCommandesClient.setItems(RecevedDataHttp);
            // The CSS lookup only finds the header once the table's skin exists; if it is not
            // there yet, a skin listener waits for it, then passes the header's height property to
            // TorlaBex.bindRowHeight.
            Node header = tabCommandesClient.lookup(".column-header-background");
            if (header == null) {
                tabCommandesClient.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                    if (newSkin != null) {
                        Node newHeader = tabCommandesClient.lookup(".column-header-background");
                        if (newHeader != null) {
                            TorlaBex.bindRowHeight(tabCommandesClient, ((Region) newHeader).heightProperty());
                        }
                    }
                });
            } else {
                TorlaBex.bindRowHeight(tabCommandesClient, ((Region) header).heightProperty());
            }
        });


        // On failure the overlay is hidden and the stack trace printed; the table keeps the rows
        // of the previous load.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        // Daemon thread, so a request still in progress does not keep the JVM running after the
        // application closes.
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        // Every page returns the same table node; Pagination displays it at once and the rows
        // appear when the Task succeeds.
        return tabCommandesClient;

    }

    private Node CreatePageSearch(int pageindex){
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // The search text is read here on the JavaFX thread, before the Task starts, since
        // controls must not be read from the background thread.
        String searchTerm = Text_Recherche.getText();
        int pageAPI = pageindex+1;
        Task<ObservableList<DevisModele>> task = new Task<ObservableList<DevisModele>>() {
            @Override protected ObservableList<DevisModele> call() throws Exception {
                ObservableList<DevisModele>  tempList = FXCollections.observableArrayList();
                try {
                    // The term is URL-encoded as UTF-8: "a b&c" on index 1 becomes
                    // "?search=a+b%26c&page=2", so spaces and ampersands cannot break the query
                    // string.
                    JSONObject objectTMP =NetworkApi.httpGet(ExternalRoute.getRouteAllDevis()+"?search="+URLEncoder.encode(String.valueOf(searchTerm), "UTF-8")+"&page="+pageAPI);
                    if (objectTMP.has("meta")) {
                         int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        // إجبار الـ Pagination على التحديث لإظهار الأزرار
                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");
                     for (int i = 0; i < element.length(); i++) {
                         tempList.add(DevisModele.fromJson(element.getJSONObject(i)));
                     }

                     return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        task.setOnSucceeded((WorkerStateEvent event) -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            RecevedDataHttp.setAll(task.getValue());
            tabCommandesClient.setItems(RecevedDataHttp);
            Node header = tabCommandesClient.lookup(".column-header-background");
            if (header == null) {
                tabCommandesClient.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                    if (newSkin != null) {
                        Node newHeader = tabCommandesClient.lookup(".column-header-background");
                        if (newHeader != null) {
                            TorlaBex.bindRowHeight(tabCommandesClient, ((Region) newHeader).heightProperty());
                        }
                    }
                });
            } else {
                TorlaBex.bindRowHeight(tabCommandesClient, ((Region) header).heightProperty());
            }
        });

        // Unlike CreatePage, a failed search only hides the overlay and prints nothing.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return tabCommandesClient;

    }

      @FXML
    public void VersionFR()
    {
        btn_add.setText("Ajouter");
        col_num.setText("N°");
        col_user.setText("Nom d'utilisateur");
        col_client.setText("Client");
        col_date.setText("Date de commande");
        col_ttc.setText("Montant TTC");
        Text_Recherche.setPromptText("tapez pour chercher ");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
    }
    @FXML
    public void VersionArb(){
        Text_Recherche.setPromptText("اكتب للبحث ");
        btn_add.setText("أضف");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        col_num.setText("رقم");
        col_user.setText("إسم المستخدم");
        col_client.setText("الزبون");
        col_date.setText("التاريخ");
        col_numclient.setText("رقم الهاتف");
        col_ttc.setText("المبلغ الاجمالي شامل لضريبة");
        exporter.setText("حفظ بصيغة ايكسل");
    }
    /**
     * A synchronous GET on the caller's thread; from the print icons that is the JavaFX thread, so
     * the window waits for the response, and the shop data is fetched again on every print.
     */
    private Magasin GetInfoMagasin() throws Exception {
        JSONObject objectTMP =NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data = objectTMP.getJSONObject("data");
        return Magasin.fromJson(data);
    }

    /**
     * Starts in the directory held by FXMLInitialController.path; the "*" filter matches any file
     * name, and showSaveDialog returns null when the dialog is cancelled.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialDirectory(new File(torlabex.FXMLInitialController.path));
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Files", "*"));
        return fileChooser.showSaveDialog(save);
    }
     @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {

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

        // the last column holds the action buttons and is not exported
        for (int j = 0; j < tabCommandesClient.getColumns().size()-1;  j++) {
            headrAbon.createCell(j).setCellValue(tabCommandesClient.getColumns().get(j).getText());
        }

        for (int i = 0; i < tabCommandesClient.getItems().size(); i++) {
                headrAbon = sheetAbon.createRow(i+1);
                for (int j = 0; j < tabCommandesClient.getColumns().size()-1; j++) {
                    // Empty table cells become empty strings, so every exported row has the same
                    // number of cells.
                    if (tabCommandesClient.getColumns().get(j).getCellData(i) != null) {
                        headrAbon.createCell(j).setCellValue(tabCommandesClient.getColumns().get(j).getCellData(i).toString());
                    } else {
                        headrAbon.createCell(j).setCellValue("");
                    }
                }

        }
        // The file name is the chosen path plus "_DGStock_ListeDevis", today's date in yyyy-MM-dd
        // form and ".xlsx"; choosing "report.xlsx" therefore gives
        // "report.xlsx_DGStock_ListeDevis" followed by the date and ".xlsx".
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

            // try-with-resources closes the stream after writing; a failure to open or write the
            // file is only printed to standard error.
            try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListeDevis" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);
            }catch(Exception e) { System.err.println(e);}

    }

    /**
     * Builds the action column: each non-empty row shows print, edit and delete icons, and the
     * column is appended after the data columns.
     */
    private void addButtonToTable() {
        TableColumn<DevisModele, Void> colBtn = null;
          // The header text depends on the language; only "fr" and "arb" are handled here.
          if(FXMLLoginController.user.getLangage().equals("fr")){
           colBtn = new TableColumn<>("Plus info");
          }
          if(FXMLLoginController.user.getLangage().equals("arb")){
          colBtn = new TableColumn<>("المزيد");
          }
        Callback<TableColumn<DevisModele, Void>, TableCell<DevisModele, Void>> cellFactory = new Callback<TableColumn<DevisModele, Void>, TableCell<DevisModele, Void>>() {
            @Override
            public TableCell<DevisModele, Void> call(final TableColumn<DevisModele, Void> param) {
                // Each cell builds its icons and handlers once in the initializer; cells are
                // reused for other rows as the table scrolls, which is why the handlers look up
                // the row at click time.
                final TableCell<DevisModele, Void> cell = new TableCell<DevisModele, Void>() {
                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    Tooltip label_impression = new Tooltip("Imprimer document");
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
                        FontAwesomeIconView File = new FontAwesomeIconView();
                        File.setGlyphName("PRINT");
                        File.setSize("20");
                        File.setFill(Color.valueOf("#155DFC"));
                        File.setCursor(Cursor.HAND);

                        javafx.scene.control.Tooltip.install(update, label_update);
                        javafx.scene.control.Tooltip.install(delete, label_Delete);
                        javafx.scene.control.Tooltip.install(File, label_impression);

                        // Icons are laid out left to right as print, edit, delete, spaced 10
                        // pixels apart and centered.
                        ele.getChildren().add(File);
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);
                        
                        

                        delete.setOnMouseClicked((MouseEvent event) -> {
                            // getIndex is read when the click happens, so a reused cell acts on
                            // the row it currently shows.
                            DevisModele element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer vente ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("خطأ");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف البيع؟");
                            }
                            alert.showAndWait();
                            // The deletion only proceeds when the clicked button's text is "OK";
                            // any other choice, such as cancel, does nothing.
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                    // The server's response text is shown as the message body,
                                    // then GetData reinstalls the unfiltered factory so the
                                    // deleted record disappears from the list.
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteDevis(element.getId()));
                                    Alert Message = new Alert(Alert.AlertType.INFORMATION);
                                    if(FXMLLoginController.user.getLangage().equals("fr")) {
                                        Message.setTitle("معلومة");
                                        Message.setHeaderText("حذف :   ");
                                    }
                                    if(FXMLLoginController.user.getLangage().equals("arb")) {
                                        Message.setTitle("معلومة");
                                        Message.setHeaderText("حذف :   ");
                                    }
                                    Message.setContentText(result);
                                    Message.showAndWait();
                                    GetData();
                                } catch (Exception ex) {
                                    System.out.println("err supp "+ex);
                                }
                            }
                        });
                        update.setOnMouseClicked((MouseEvent event) -> {
                            DevisModele element = getTableView().getItems().get(getIndex());
                            try {
                                Modifier(element);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Refreshes the table after the edit window so changed values are
                            // redrawn.
                            tabCommandesClient.refresh();
                        });
                        File.setOnMouseClicked((MouseEvent event) -> {
                            DevisModele element = getTableView().getItems().get(getIndex());
                            try {
                                // Printing uses the proforma template; imprimerBonAchat is not
                                // reached from this column.
                                imprimerFactureVente(element);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        
                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty filler rows below the data show no icons, so no click can reach an
                        // index outside the item list.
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
        // Added last, after the data columns bound in initTableStock, which ExportDonnee relies on
        // when it skips the final column.
        tabCommandesClient.getColumns().add(colBtn);
    }

    
}
