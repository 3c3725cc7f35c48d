/*
 * Drives the purchase list screen, which has two paged tables: purchases with invoice and
 * purchases without. Each table is filled page by page from the REST API on a background Task. The
 * screen also offers text search, date and user filtering through a separate filter window, Excel
 * export of the visible page, and several JasperReports printouts. A Pagination page factory
 * starts every load, so swapping the factory (plain, search or filter) changes which route later
 * pages come from. Row icons open the edit window, delete through the API and reload the current
 * page, or open a print-type picker that dispatches to a print method.
 */
package torlabex.Achats;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTabPane;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.TorlaBex;
import torlabex.FXMLInitialController;
import torlabex.Filtrage.FiltrageGeneraleController;
import torlabex.Helpers.NetworkApi;
import torlabex.Impression.TypeImpressionController;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.AchatModel;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.Magasin;
import torlabex.Models.ModeleFournisseur;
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
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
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

import static javafx.scene.control.Alert.AlertType.CONFIRMATION;
import static javafx.scene.control.Alert.AlertType.INFORMATION;
import static javafx.scene.control.Alert.AlertType.WARNING;

public class ListAchatController implements Initializable {

    /**
     * Search box of the invoice table. Its text is read on the FX thread when a search page is
     * built and is URL-encoded into the search query. Text_Recherche1 plays the same role for the
     * table without invoice.
     */
    @FXML
    private TextField Text_Recherche;
    @FXML
    private TextField Text_Recherche1;
    /**
     * Table for purchases with invoice. Every invoice-side loader puts its rows into
     * AchatAvecFacture and sets that list as the table's items. addButtonToTableAchatFacture later
     * appends an action column after the columns from the FXML.
     */
    @FXML
    private TableView<AchatModel> tabAchat;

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
     * Table for purchases without invoice, fed through AchatSansFacture by CreatePage1,
     * CreatePage1Search, CreatePage1ActuelAchatNonFacture and CreatePageFiltrageNonFacture. Its
     * action column is added last, and ExportDonneeNonFacture relies on that when it drops the
     * final column.
     */
    @FXML
    private TableView<AchatModel> tabAchat_sans_facture;

    @FXML
    private TableColumn<AchatModel, String> col_fournisseur_sans_facture;
    @FXML
    private TableColumn<AchatModel, String> col_totalHT_sans_facture;
    @FXML
    private TableColumn<AchatModel, String> col_ttc_sans_facture;
    @FXML
    private TableColumn<AchatModel, String> col_restant_sans_facture;
    @FXML
    private TableColumn<AchatModel, String> col_date_achat_sans_facture;
    @FXML
    private TableColumn<AchatModel,String> col_user1;

    /**
     * Backing lists kept for the life of the controller. Loaders replace their content with setAll
     * rather than creating new lists, so each table keeps observing the same list object.
     */
    private ObservableList<AchatModel> AchatAvecFacture = FXCollections.observableArrayList();
    private ObservableList<AchatModel> AchatSansFacture = FXCollections.observableArrayList();

    /**
     * Records which side was loaded last. CreatePage, CreatePageSearch and
     * CreatePageActuelAchatFacture set it to true; the three no-invoice page builders set it to
     * false; the filter page builders leave it alone. Ajouter and AjouterSansFacture read it to
     * decide which side to reload after the detail window.
     */
    private boolean inAchatFacture = true;
    /**
     * Scratch list for the product lines of a printout, shared by every print method. Each print
     * clears it, refills it from the purchase detail route and attaches it to the printed
     * AchatModel through setListeProduits.
     */
    ObservableList<ExemplaireModel> ObservableListExemplairesPannier = FXCollections.observableArrayList();

    /**
     * Overlay panes shown while a page loads. Each page builder makes both visible before starting
     * its Task, and both the success and the failure handler hide them again, so a failed request
     * does not leave the screen covered.
     */
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;

    @FXML
    private VBox vBoxAttendre;

    /**
     * Pagination indexes start at zero while the API page parameter starts at 1, so every builder
     * sends pageindex + 1; index 0 becomes ?page=1.
     */
    @FXML
    private Pagination pagination; // pour achat avec facture
    protected int total = 0;
    /**
     * One-based page number of the invoice table, captured from pagination just before
     * CreatePageActuelAchatFacture reloads it after an edit or delete; e.g. current index 2 gives
     * page 3.
     */
    protected int page = 1;

    @FXML
    private Pagination pagination1; // pour achat sans facture
    protected int total1 = 0;
    /**
     * One-based page number of the no-invoice table, captured from pagination1 before
     * CreatePage1ActuelAchatNonFacture reloads it; e.g. index 0 gives page 1.
     */
    protected int page2 = 1;

    /**
     * Tab 0 holds purchases without invoice and tab 1 purchases with invoice, as shown by the
     * labels set in VersionArb and by the index checks in getAchatSansFactureEvent and
     * getAchatFactureEvent. initialize may remove tab 1 depending on the user's offer.
     */
    @FXML
    private JFXTabPane JFXTabPaneAchat;

    @FXML
    private JFXButton btn_avec_fact;
    @FXML
    private JFXButton btn_sans_fact;
    @FXML
    private JFXButton btn_avec_fact1;
    @FXML
    private JFXButton btn_sans_fact1;
    
    @FXML
    private JFXButton exporter;

    @FXML
    private JFXButton exporter1;

    private Stage save;
    
    /**
     * Filter criteria stored by FiltrageFacture or FiltrageNonFacture and read inside the filter
     * Tasks when each request is built. They are not captured per page. The two sides share these
     * three fields, so a new filter call on either side overwrites them for both.
     */
    private String datedebut = "";
    private String datefin = "";
    private String IdUser = "";
    @FXML 
    private Button filtrer;

    @FXML 
    private Button filtrer1;

    @FXML 
    private Label label_filtrer1;

    @FXML
    private Label label_filtrer;

    /**
     * Sets up the screen once per load in a fixed order: Arabic labels, offer-based tab removal,
     * column bindings, action columns, first data load, then search listeners.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        FiltrageGeneraleController.reload = true;

        // VersionArb addresses tab 1 by index, so it has to run before the offer check below can
        // remove that tab.
        if(FXMLLoginController.user.getLangage().equals("arb")){
            VersionArb();
        }
        // for Personnalisation Offre
        if (!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS") && !FXMLLoginController.user.getModulesOffre().containsValue("achats factures")) { 
            // Removes the invoice tab and hides its add button only when all three conditions
            // fail: the offer designation is neither PROFESSIONAL nor DISTRIBUTEURS, and the offer
            // modules do not contain the value achats factures.
            JFXTabPaneAchat.getTabs().remove(1);
            btn_avec_fact.setVisible(false);
        }
        
        // Column value factories are set before the action columns are appended, which keeps each
        // action column last in its table; the export of the no-invoice table depends on that
        // position.
        try {
            initTableAchat();
            initTableAchatSansFacture();

            addButtonToTableAchatFacture(); 
            addButtonToTableAchatSansFacture();
            // Only the no-invoice side gets a page factory here, and only if tab 0 is selected.
            // The invoice side gets its factory later, when getAchatFactureEvent runs with tab 1
            // selected.
            getAchatSansFactureEvent(); 
            SearchMethode();
        } catch (Exception e) {
            // Any failure during setup is only written to standard output, and the remaining steps
            // of the block are skipped. For instance, the search listeners stay unregistered if an
            // earlier step throws.
            System.out.append("err initializ : " + e);
        }
        
    }

    /**
     * Binds the invoice table columns to AchatModel. The supplier and creator names go through
     * lambdas, so a purchase without a supplier or creator shows an empty cell instead of failing.
     * The other four columns use PropertyValueFactory by property name.
     */
    private void initTableAchat() {
        col_fournisseur.setCellValueFactory(cellData -> {
            ModeleFournisseur fournisseurModel = cellData.getValue().getFournisseur();
            String nom = (fournisseurModel != null) ? fournisseurModel.getNom() : "";
            return new SimpleStringProperty(nom);
        });

        // PropertyValueFactory looks for a TotalHTProperty() method, then a getTotalHT() getter,
        // on AchatModel. Renaming those members leaves the cells empty without any compile error.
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
     * Same bindings as initTableAchat for the table without invoice, including the empty-name
     * fallback when the supplier or creator is missing.
     */
    private void initTableAchatSansFacture() {

        col_fournisseur_sans_facture.setCellValueFactory(cellData -> {
            ModeleFournisseur fournisseurModel = cellData.getValue().getFournisseur();
            String nom = (fournisseurModel != null) ? fournisseurModel.getNom() : "";
            return new SimpleStringProperty(nom);
        });
        col_totalHT_sans_facture.setCellValueFactory(new PropertyValueFactory<>("TotalHT"));
        col_ttc_sans_facture.setCellValueFactory(new PropertyValueFactory<>("TotalTTC"));
        col_restant_sans_facture.setCellValueFactory(new PropertyValueFactory<>("restantTotal"));
        col_date_achat_sans_facture.setCellValueFactory(new PropertyValueFactory<>("createAt"));
        col_user1.setCellValueFactory(cellData -> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = (createur != null) ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });
    }

    /**
     * Opens DetailsAchat.fxml in a new WindowsComponent to create an invoiced purchase. Once
     * OpenWithParametrs returns, it reloads whichever side inAchatFacture points to.
     */
    @FXML
    private void Ajouter() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Achats/DetailsAchat.fxml"));
        Parent root = fxmlLoader.load();
        DetailsAchatController controller = fxmlLoader.getController();
        // The type string tells the detail controller which kind of purchase is being created.
        // AjouterSansFacture passes Achat sans facturation to the same FXML.
        controller.initWindow(windowsTMP,"Achat avec facturation");
        windowsTMP.OpenWithParametrs(root, "Update Achat", true);
        // The reload goes through the event methods, which install a page factory only when the
        // matching tab is selected. If the flag and the selected tab disagree, nothing is
        // reloaded.
        if (inAchatFacture)
            getAchatFactureEvent();
        else
            getAchatSansFactureEvent();
    }

    /**
     * Variant of Ajouter for a purchase without invoice; it differs only in the type string given
     * to initWindow.
     */
    @FXML
    private void AjouterSansFacture(ActionEvent event) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Achats/DetailsAchat.fxml"));
        Parent root = fxmlLoader.load();
        DetailsAchatController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP,"Achat sans facturation");
        windowsTMP.OpenWithParametrs(root, "Update Achat", true);
        if (inAchatFacture)
            getAchatFactureEvent();
        else
            getAchatSansFactureEvent();
    }

    /**
     * Opens the detail window in update mode for one purchase with the given type string. It then
     * reloads only the current page of the active side, so the table keeps its position instead of
     * jumping back to page 1.
     */
    @FXML
    private void Modifier(AchatModel marqueTMP, String type) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Achats/DetailsAchat.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        DetailsAchatController controller = fxmlLoader.getController();
        controller.initForUpdate(marqueTMP,windowsTMP,type);
        windowsTMP.OpenWithParametrs(root, "Update Achat", true);

        // Both page numbers are refreshed from their Pagination controls, although only one side
        // is reloaded below; the +1 turns the zero-based index into the API page number.
        page2 = pagination1.getCurrentPageIndex() + 1;
        page = pagination.getCurrentPageIndex() + 1;

        if (inAchatFacture)
            CreatePageActuelAchatFacture();
        else
            CreatePage1ActuelAchatNonFacture();
    }

    @FXML
    private void getAchatSansFactureEvent() {
        if (JFXTabPaneAchat.getTabs().get(0).isSelected())
            pagination1.setPageFactory(pageIndex -> CreatePage1(pageIndex));
    }

    /**
     * Invoice-side counterpart: installs CreatePage on pagination only when tab 1 is selected,
     * replacing any search or filter factory there.
     */
    @FXML
    private void getAchatFactureEvent() {
        if (JFXTabPaneAchat.getTabs().get(1).isSelected())
            pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
    }

    /**
     * Switches the invoice pagination to search mode, so each page shown afterwards is fetched
     * with the current content of Text_Recherche. Unlike its no-invoice counterpart, it is public.
     */
    public void getAchatFactureEventSearch() throws Exception {
        inAchatFacture = true;
        pagination.setPageFactory(pageIndex -> CreatePageSearch(pageIndex));

    }

    /**
     * Switches pagination1 to search mode for the no-invoice table; each page built afterwards
     * reads Text_Recherche1 again.
     */
    private void getAchatSansFactureEventSearch() throws Exception {
        inAchatFacture = false;
        pagination1.setPageFactory(pageIndex -> CreatePage1Search(pageIndex));

    }

    /**
     * Wires both search fields. Clearing a field restores the plain listing, Enter with text
     * switches to search, and Enter on an empty field only shows a notice.
     */
    private void SearchMethode() throws Exception {
        // Fires on every text change but acts only when the field becomes empty, so typing reloads
        // nothing; the search itself waits for Enter.
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Text_Recherche.getText().isEmpty()) {
                try {
                    getAchatFactureEvent();
                } catch (Exception ex) {
                    Logger.getLogger(ListAchatController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        // Enter is the only key this handler reacts to; every other key passes through without
        // effect.
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche.getText().isEmpty()) {
                        // Only the fr and arb branches set texts on this alert; any other language
                        // shows it with the Alert's default title and header.
                        Alert alert = new Alert(INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher un achat,"
                                    + "veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تنويه");
                            alert.setHeaderText("تنويه :   ");
                            alert.setContentText("إذا كنت تريد البحث عن عملية شراء، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        // showAndWait blocks the handler until the notice is closed, and the
                        // return then keeps an empty term away from the search route.
                        alert.showAndWait();
                        return;
                    }
                    try {
                        getAchatFactureEventSearch();
                    } catch (Exception ex) {
                        Logger.getLogger(ListAchatController.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            }
        });

        // Same reset for the no-invoice field, through getAchatSansFactureEvent, which acts only
        // while tab 0 is selected.
        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Text_Recherche1.getText().isEmpty()) {
                try {
                    getAchatSansFactureEvent();
                } catch (Exception e) {
                }
            }
        });
        // Enter handler of the no-invoice field, following the same steps as the invoice one but
        // calling getAchatSansFactureEventSearch.
        Text_Recherche1.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                if (Text_Recherche1.getText().isEmpty()) {
                    Alert alert = new Alert(INFORMATION);
                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                        alert.setTitle("Avertissement");
                        alert.setHeaderText("Alerte :   ");
                        alert.setContentText("Si vous souaitez rechercher un achat,"
                                + "veuillez entrer chaine de caractèredans le champ de recherche!");
                    }
                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                        alert.setTitle("تنويه");
                        alert.setHeaderText("تنويه :   ");
                        alert.setContentText("إذا كنت تريد البحث عن عملية شراء، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                    }
                    alert.showAndWait();
                    return;
                }
                try {
                    getAchatSansFactureEventSearch();

                } catch (Exception ex) {
                    Logger.getLogger(ListAchatController.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        });
    }

    /**
     * Fetches the store information synchronously on the calling thread and maps its data object
     * with Magasin.fromJson. Each print method calls it once per printout. A missing data key
     * raises a JSONException to the caller.
     */
    private Magasin GetInfoMagasin() throws Exception {
       
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data = objectTMP.getJSONObject("data");
        return Magasin.fromJson(data);
        
    }

    /**
     * Prints the A4 purchase invoice. It loads the purchase lines from the detail route and fills
     * the Jasper parameter map from the purchase, the store, the logged-in user and the supplier.
     * It then compiles ImpressionFactureAchat_1.jrxml and opens the result in a JasperViewer. A
     * null purchase only shows a warning. Network, JSON and Jasper errors propagate to the caller,
     * which in this file is Imprimer.
     */
    @FXML
    public void imprimerFactureAchat(AchatModel achat) throws SQLException, JRException, IOException,Exception {
        if (achat == null) {
            Alert alert = new Alert(WARNING);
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

           // Emptying the shared line list first keeps the lines of a previous printout out of
           // this one.
           ObservableListExemplairesPannier.clear(); // vider LIST
           

            // Synchronous request on the calling thread. data.exemplaires holds one object per
            // purchased line, with exemplaire_details, depot, quantite_achat and prix_achat.
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
            System.out.println("route details achat :" + ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));

            JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
           
            // JSONObject.getString throws when codeBarre is absent, which aborts the print before
            // any report is built.
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            // Each line becomes an ExemplaireModel built from its details and depot. Quantity and
            // price are stored as strings through toString, so JSON numbers and JSON strings both
            // work. setTotalHT derives the line total from them, and setTotalfact keeps that total
            // as text.
            for (int i = 0; i < element.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),
                        DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite_achat").toString());
                exemplaire.setPrixAchat(element.getJSONObject(i).get("prix_achat").toString());
                exemplaire.setTotalHT(
                        exemplaire.getQuantiteAcheter(),
                        exemplaire.getPrixAchat());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }
            // The filled list becomes the purchase's product list, and the bean data source below
            // reads its rows from there.
            achat.setListeProduits(ObservableListExemplairesPannier);
            
            for (int i = 0; i < achat.getListeProduits().size(); i++) {
                achat.getListeProduits().get(i).setTotalHT(
                        achat.getListeProduits().get(i).getQuantiteAcheter(),
                        achat.getListeProduits().get(i).getPrixAchat());
            }
            // The product list is wrapped as a bean data source and passed as the
            // CollectionBeanParam parameter, not as the fill data source.
            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(achat.getListeProduits());
            
            HashMap<String, Object> para = new HashMap<>();

            para.put("CollectionBeanParam", itemJRB);

            para.put("Date", achat.getCreateAt());
            para.put("NumDocument", achat.getNumBon() + "");
            para.put("Modele", "Facture d'achat");
            
            // Store details come from a second synchronous request; a null phone or email prints
            // as Indéfini.
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", magasin.getTelephone()!= null ? magasin.getTelephone() : "Indéfini");
            para.put("Tel2", magasin.getTelephone()!= null ? magasin.getTelephone() : "Indéfini");
            para.put("Email", magasin.getEmail()!= null ? magasin.getEmail() : "Indéfini");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("RC", (FXMLLoginController.user.getRc() != "null") ? FXMLLoginController.user.getRc() : "Indéfini");
            para.put("NIF", (FXMLLoginController.user.getNif() != "null") ? FXMLLoginController.user.getNif() : "Indéfini");
            para.put("NIS", (FXMLLoginController.user.getNis() != "null") ? FXMLLoginController.user.getNis() : "Indéfini");
            para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");
            para.put("Site", (magasin.getSiteWeb() != "null") ? magasin.getSiteWeb() : "/");
           

            // Amount in words followed by the currency's in-words label, concatenated with no
            // separator between them.
            para.put("tht", achat.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());

            // The supplier is dereferenced with no null check, so this printout needs a purchase
            // that has a supplier. The order-form prints further down fall back to / instead.
            para.put("Concerner", achat.getFournisseur().getNom());
            System.out.println("RC fournisseur" + achat.getFournisseur().getRc());
            para.put("RC_Concerner", (achat.getFournisseur().getRc().toString() != "null") ? achat.getFournisseur().getRc() : "Indéfini");
            para.put("NIF_Concerner", (achat.getFournisseur().getNif().toString() != "null") ? achat.getFournisseur().getNif() : "Indéfini");
            para.put("NIS_Concerner", (achat.getFournisseur().getNis().toString() != "null") ? achat.getFournisseur().getNis() : "Indéfini");
            para.put("Adresse_Concerner", achat.getFournisseur().getAdresse() != null ? achat.getFournisseur().getAdresse() : "Indéfini");
            para.put("Tel_Concerner", achat.getFournisseur().getPhone() != null ? achat.getFournisseur().getPhone(): "Indéfini");
            para.put("TotalTTC", achat.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", achat.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe", achat.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_timber", achat.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", achat.getTva());
            para.put("timber", achat.getTimber());
            
            para.put("restant", achat.getRestantTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            // Amount already paid, computed as TTC minus the remaining balance. With TotalTTC
            // 1190.00 and restantTotal 190.00 it gives 1000.0, printed as 1000.0 plus the currency
            // name. Both strings must parse as doubles, or a NumberFormatException ends the print.
            double versementTotal = (Double.parseDouble(achat.getTotalTTC()) - Double.parseDouble(achat.getRestantTotal()));
            para.put("vers_total", versementTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

            // The template path is relative to the working directory, and the JRXML is compiled
            // again on every print.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFactureAchat_1.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            // JREmptyDataSource supplies one empty record, so the report bands are filled once;
            // the lines reach the report only through the collection parameter.
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            JasperViewer jv = new JasperViewer(jp, false);
            // viewReport with false opens the viewer without exiting the application when the
            // viewer window is closed.
            JasperViewer.viewReport(jp, false);
        }
    }
    
    /**
     * Prints the purchase voucher (Bon d'achat) with ImpressionBonCommande.jrxml and expects a
     * non-null purchase that has a supplier. It leaves the legal and bank fields blank, prints the
     * attribute barcode after a Réf : prefix, and passes the lines under the collection key.
     */
    @FXML
    public void imprimerBonAchat(AchatModel achat) throws SQLException, JRException, IOException,Exception {

            ObservableListExemplairesPannier.clear(); // vider LIST

            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
            System.out.println("route details achat :" + ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));

            JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
           
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            // codeBarreAttribut must also be present, or getString throws before the report is
            // built.
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            
            for (int i = 0; i < element.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),
                        DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite_achat").toString());
                exemplaire.setPrixAchat(element.getJSONObject(i).get("prix_achat").toString());
                exemplaire.setTotalHT(
                        exemplaire.getQuantiteAcheter(),
                        exemplaire.getPrixAchat());
                
                ObservableListExemplairesPannier.add(exemplaire);
            }
            
            achat.setListeProduits(ObservableListExemplairesPannier);
            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(achat.getListeProduits());
            HashMap<String, Object> para = new HashMap<>();
                        
            Magasin magasin = GetInfoMagasin();
            
            // The lines go under the key collection here; Jasper matches parameters by name, so
            // this key has to equal the name declared in the template.
            para.put("collection", itemJRB);
            
            System.out.println("date de creation : "+achat.getCreateAt());
            
            para.put("Date", achat.getCreateAt());
            para.put("NumDocument", achat.getNumBon() + "");
            para.put("Modele", "Bon d'achat");
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre",(codebarre != null) ?  codebarre :"");
            para.put("attcodebarre", "Réf :" + attcodebarre);
            // Legal identifiers and bank fields are passed as empty strings, so they print blank
            // on this voucher.
            para.put("RC", "");
            para.put("NIF", "");
            para.put("NIS", "");
            para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");
            para.put("Tel",  magasin.getTelephone()!= null ? magasin.getTelephone() : "Indéfini");
            para.put("Tel2",  magasin.getTelephone()!= null ? magasin.getTelephone() : "Indéfini");
            para.put("Email",  magasin.getEmail()!= null ? magasin.getEmail() : "Indéfini");
            para.put("Site", (magasin.getSiteWeb() != "null") ? magasin.getSiteWeb() : "Indéfini");
            para.put("Ccp", "");
            para.put("Banque1", "");
            para.put("Banque2", "");
            // Supplier detail fields fall back to empty strings when null, but the supplier object
            // itself must exist.
            para.put("Concerner", achat.getFournisseur().getNom());
            para.put("RC_Concerner", (achat.getFournisseur().getRc() != null) ? achat.getFournisseur().getRc():"");
            para.put("NIF_Concerner",(achat.getFournisseur().getNif() != null) ? achat.getFournisseur().getNif() : "");
            para.put("Adresse_Concerner",( achat.getFournisseur().getAdresse() != null) ? achat.getFournisseur().getAdresse() : "");
            para.put("Tel_Concerner", (achat.getFournisseur().getPhone() != null) ? achat.getFournisseur().getPhone() : "");
                                    
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonCommande.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            JasperViewer jv = new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        
    }

    /**
     * Page factory of the plain invoice listing. It returns tabAchat at once as the page content
     * and fills it later from a background Task. While the request runs, the table still shows the
     * rows of the previous page.
     */
    private Node CreatePage(int pageindex) {

        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        inAchatFacture = true;
        // Copied into a final local so the Task's call method, running on another thread, can use
        // it; index 0 requests page 1.
        final int pageAPI = pageindex + 1;
        // 1. Créer la Tâche pour le Thread d'arrière-plan
        Task<ObservableList<AchatModel>> task = new Task<ObservableList<AchatModel>>() {
            @Override
            protected ObservableList<AchatModel> call() throws Exception {
                // Rows are gathered into a fresh list off the FX thread and handed to the
                // table-bound list only in onSucceeded, so the visible list is never changed from
                // the background thread.
                ObservableList<AchatModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(
                            ExternalRoute.getRouteAllAchatFacture()+
                            "?page=" + pageAPI);
                    System.out.println("create page facture");

                    // Gestion de la pagination si nécessaire à ce stade
                    if (objectTMP.has("meta")) {
                        // last_page in the meta block is the total number of pages; e.g. last_page
                        // 7 gives the control seven pages.
                        JSONObject meta = objectTMP.getJSONObject("meta");
                        int totalPages = meta.getInt("last_page");
                        // Pagination may only be changed on the FX thread, so the update is posted
                        // with Platform.runLater. The inequality check skips the update when the
                        // count is already right, leaving the control alone on repeated loads.
                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    // getJSONArray throws when data is missing, which makes the Task fail and runs
                    // onFailed.
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(AchatModel.fromJsonListAchat(element.getJSONObject(i)));
                    }

                    return tempList;

                } catch (Exception ex) {
                    // Rethrowing ends the Task in the FAILED state, so onFailed runs and
                    // task.getException returns this exception.
                    throw ex; // Lancera l'exception dans task.setOnFailed
                }
            }
        };

        // 2. Action à exécuter quand la tâche est un succès (Thread JavaFX)
        task.setOnSucceeded(event -> {
            // onSucceeded runs on the FX thread, so the overlays and the table can be changed
            // directly here.
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            // Mise à jour de la liste observable
            AchatAvecFacture.setAll(task.getValue());

            // Assigning the same list on each load makes sure the table is bound to
            // AchatAvecFacture from its first load on.
            tabAchat.setItems(AchatAvecFacture);

            // Lie la hauteur des lignes à celle de l'en-tête, dès que la Skin est disponible
            if (AchatAvecFacture.size() > 4) {
                // Row height is bound only when the page has more than four rows; e.g. a page of 5
                // rows binds it, while a page of 4 keeps the default height.
                Node header = tabAchat.lookup(".column-header-background");
                // lookup finds the header region only once the table has a skin. Before the table
                // is shown it returns null, so the binding waits for the skin to be set and looks
                // the header up again then.
                if (header == null) {
                    tabAchat.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                        if (newSkin != null) {
                            Node newHeader = tabAchat.lookup(".column-header-background");
                            if (newHeader != null) {
                                TorlaBex.bindRowHeight(tabAchat, ((Region) newHeader).heightProperty());
                            }
                        }
                    });
                } else {
                    TorlaBex.bindRowHeight(tabAchat, ((Region) header).heightProperty());
                }
            }
        });

        // 3. Action à exécuter si la tâche échoue (Thread JavaFX)
        task.setOnFailed(event -> {
            // Hides the overlays and prints the stack trace. The table keeps whatever rows it had,
            // and no message reaches the user.
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        // 4. Démarrer la Tâche
        Thread th = new Thread(task);
        th.setDaemon(true); // Empêche le thread de bloquer la fermeture de l'application
        // Each page load starts its own thread. Several quick page changes can therefore run at
        // once, and the last one to finish decides the rows shown.
        th.start();

        // The same table node is returned for every page index; the Pagination shows it again for
        // each page.
        return tabAchat;
    }

    /**
     * Reloads the page number held in the field page from the unfiltered invoice listing,
     * bypassing the page factory so the Pagination keeps its index and page count. Used after an
     * edit or delete. It always calls the plain route, even when a search or filter produced the
     * current rows.
     */
    private void CreatePageActuelAchatFacture() { // actualisation date pagination(TableView)
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        inAchatFacture = true;
        // Copied into a final local at the start, so a later change to page does not affect the
        // request already under way.
        final int pageTarget = page;

        // 1. Créer la Tâche pour le Thread d'arrière-plan
        Task<ObservableList<AchatModel>> task = new Task<ObservableList<AchatModel>>() {
            @Override
            protected ObservableList<AchatModel> call() throws Exception {
                ObservableList<AchatModel> tempList = FXCollections.observableArrayList();
                try {
                    // No meta handling in this reload: the page count stays as it was.
                    JSONObject objectTMP = NetworkApi.httpGet(
                            ExternalRoute.getRouteAllAchatFacture() +
                                    "?page=" + pageTarget);
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(AchatModel.fromJsonListAchat(element.getJSONObject(i)));
                    }

                    return tempList;

                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            AchatAvecFacture.setAll(task.getValue());

            tabAchat.setItems(AchatAvecFacture);

            if (AchatAvecFacture.size() > 4) {
                Node header = tabAchat.lookup(".column-header-background");
                if (header == null) {
                    tabAchat.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                        if (newSkin != null) {
                            Node newHeader = tabAchat.lookup(".column-header-background");
                            if (newHeader != null) {
                                TorlaBex.bindRowHeight(tabAchat, ((Region) newHeader).heightProperty());
                            }
                        }
                    });
                } else {
                    TorlaBex.bindRowHeight(tabAchat, ((Region) header).heightProperty());
                }
            }
        });

        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
    }

    /**
     * Page factory of the plain no-invoice listing. It follows CreatePage but uses
     * getRouteAllAchatSansFacture, pagination1 and AchatSansFacture, and it sets inAchatFacture to
     * false.
     */
    private Node CreatePage1(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        inAchatFacture = false;
        final int pageAPI = pageindex + 1;

        // 1. Créer la Tâche pour le Thread d'arrière-plan
        Task<ObservableList<AchatModel>> task = new Task<ObservableList<AchatModel>>() {
            @Override
            protected ObservableList<AchatModel> call() throws Exception {
                ObservableList<AchatModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(
                            ExternalRoute.getRouteAllAchatSansFacture() + 
                            "?page=" + pageAPI);

                    // Gestion de la pagination si nécessaire à ce stade
                    if (objectTMP.has("meta")) {
                        JSONObject meta = objectTMP.getJSONObject("meta");
                        int totalPages = meta.getInt("last_page");
                        // Same posted page-count update as in CreatePage, applied to pagination1.
                        Platform.runLater(() -> {
                            if (pagination1.getPageCount() != totalPages) {
                                pagination1.setPageCount(totalPages);
                                pagination1.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(AchatModel.fromJsonListAchat(element.getJSONObject(i)));
                    }

                    return tempList;

                } catch (Exception ex) {
                    throw ex; // Lancera l'exception dans task.setOnFailed
                }
            }
        };

        // 2. Action à exécuter quand la tâche est un succès (Thread JavaFX)
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            // Mise à jour de la liste observable
            AchatSansFacture.setAll(task.getValue());

            tabAchat_sans_facture.setItems(AchatSansFacture);

            // The row-height binding goes through updateTableHeaderBinding, which keeps the
            // more-than-four-rows rule of the invoice loaders.
            updateTableHeaderBinding(tabAchat_sans_facture);
        });

        // 3. Action à exécuter si la tâche échoue (Thread JavaFX)
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        // 4. Démarrer la Tâche
        Thread th = new Thread(task);
        th.setDaemon(true); // Empêche l'application de bloquer la fermeture
        th.start();

        return tabAchat_sans_facture;
    }

    /**
     * Reloads page number page2 of the unfiltered no-invoice listing after an edit or delete,
     * leaving pagination1's index and count untouched.
     */
    private void CreatePage1ActuelAchatNonFacture() { 
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        inAchatFacture = false;
        final int pageTarget = page2;

        // 1. Créer la Tâche pour le Thread d'arrière-plan
        Task<ObservableList<AchatModel>> task = new Task<ObservableList<AchatModel>>() {
            @Override
            protected ObservableList<AchatModel> call() throws Exception {
                ObservableList<AchatModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(
                            ExternalRoute.getRouteAllAchatSansFacture() + 
                            "?page=" + pageTarget);

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(AchatModel.fromJsonListAchat(element.getJSONObject(i)));
                    }

                    return tempList;

                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            
            AchatSansFacture.setAll(task.getValue());

            tabAchat_sans_facture.setItems(AchatSansFacture);

            updateTableHeaderBinding(tabAchat_sans_facture);
        });

        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        
    }

    private Node CreatePage1Search(int pageindex) {

        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        inAchatFacture = false;
        
        // The text is read here on the FX thread before the Task starts, because a TextField must
        // not be read from the background thread and later typing must not change a request
        // already built.
        final String searchTerm = Text_Recherche1.getText();
        final int pageAPI = pageindex + 1;

        // 1. Créer la Tâche pour le Thread d'arrière-plan
        Task<ObservableList<AchatModel>> task = new Task<ObservableList<AchatModel>>() {
            @Override
            protected ObservableList<AchatModel> call() throws Exception {
                ObservableList<AchatModel> tempList = FXCollections.observableArrayList();

                try {
                    // The encoded term comes first in the query, then the page; e.g. bon 12 on
                    // index 0 requests ?search=bon+12&page=1.
                    JSONObject objectTMP = NetworkApi.httpGet(
                            ExternalRoute.getRouteAllAchatSansFacture() + 
                            "?search=" + URLEncoder.encode(searchTerm, "UTF-8") +
                            "&page=" + pageAPI);

                    // Gestion de la pagination côté thread d'arrière-plan
                    if (objectTMP.has("meta")) {
                        JSONObject meta = objectTMP.getJSONObject("meta");
                        int totalPages = meta.getInt("last_page");

                        Platform.runLater(() -> {
                            if (pagination1.getPageCount() != totalPages) {
                                pagination1.setPageCount(totalPages);
                                pagination1.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(AchatModel.fromJsonListAchat(element.getJSONObject(i)));
                    }

                    return tempList;

                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            AchatSansFacture.setAll(task.getValue());

            tabAchat_sans_facture.setItems(AchatSansFacture);

            updateTableHeaderBinding(tabAchat_sans_facture);
        });

        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return tabAchat_sans_facture;
    }

    /**
     * Binds the table's row height to its column-header height through TorlaBex.bindRowHeight when
     * the table holds more than four rows. If the header node does not exist yet, it waits for the
     * skin. The no-invoice loaders use this helper, while the invoice loaders inline the same
     * steps.
     */
    private void updateTableHeaderBinding(TableView<AchatModel> table) {
        // Checks the table's current items, so it must run after setItems; with four rows or fewer
        // nothing is bound.
        if (table.getItems().size() > 4) {
            Node header = table.lookup(".column-header-background");
            if (header == null) {
                // When no header is found yet, this listener binds as soon as a non-null skin
                // appears and the header lookup succeeds.
                table.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                    if (newSkin != null) {
                        Node newHeader = table.lookup(".column-header-background");
                        if (newHeader != null) {
                            TorlaBex.bindRowHeight(table, ((Region) newHeader).heightProperty());
                        }
                    }
                });
            } else {
                TorlaBex.bindRowHeight(table, ((Region) header).heightProperty());
            }
        }
    }

    /**
     * Search page factory for the invoice table. It follows CreatePage, adding the URL-encoded
     * content of Text_Recherche as a search parameter before the page.
     */
    private Node CreatePageSearch(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        inAchatFacture = true;
        
        // Read on the FX thread before the Task starts. The UTF-8 encoding below turns spaces into
        // + and escapes & and =, so the term cannot split the query string.
        final String searchTerm = Text_Recherche.getText();
        final int pageAPI = pageindex + 1;

        // 1. Créer la Tâche d'arrière-plan
        Task<ObservableList<AchatModel>> task = new Task<ObservableList<AchatModel>>() {
            @Override
            protected ObservableList<AchatModel> call() throws Exception {
                ObservableList<AchatModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(
                            ExternalRoute.getRouteAllAchatFacture() + 
                            "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);

                    // Gestion de la pagination côté thread
                    if (objectTMP.has("meta")) {
                        JSONObject meta = objectTMP.getJSONObject("meta");
                        int totalPages = meta.getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(AchatModel.fromJsonListAchat(element.getJSONObject(i)));
                    }

                    return tempList;

                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            
            AchatAvecFacture.setAll(task.getValue());
            tabAchat.setItems(AchatAvecFacture);

            if (AchatAvecFacture.size() > 4) {
                Node header = tabAchat.lookup(".column-header-background");
                if (header == null) {
                    tabAchat.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                        if (newSkin != null) {
                            Node newHeader = tabAchat.lookup(".column-header-background");
                            if (newHeader != null) {
                                TorlaBex.bindRowHeight(tabAchat, ((Region) newHeader).heightProperty());
                            }
                        }
                    });
                } else {
                    TorlaBex.bindRowHeight(tabAchat, ((Region) header).heightProperty());
                }
            }
        });

        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        // 3. Démarrer la Tâche
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return tabAchat;
    }

    /**
     * Replaces the French labels with Arabic ones on the tabs, buttons, columns and search
     * prompts, and right-aligns both search fields. It addresses tabs by index, so it must run
     * while both tabs still exist.
     */
    @FXML
    private void VersionArb() {

        label_filtrer.setText("البحث");
        label_filtrer1.setText("البحث");

        // Index 1 is the invoice tab and index 0 the no-invoice tab; this order has to match the
        // tab checks in getAchatFactureEvent and getAchatSansFactureEvent.
        JFXTabPaneAchat.getTabs().get(1).setText("عملية الشراء بالفاتورة");
        JFXTabPaneAchat.getTabs().get(0).setText("عملية الشراء من غير فاتورة");

        btn_avec_fact.setText("الشراء بالفاتورة");
        btn_sans_fact.setText("الشراء بدون فاتورة");
        btn_avec_fact1.setText("الشراء بالفاتورة");
        btn_sans_fact1.setText("الشراء  بدون فاتورة");

        exporter.setText("حفظ بصيغة ايكسل");
        exporter1.setText("حفظ بصيغة ايكسل");

        col_fournisseur.setText("المورد");
        col_totalHT.setText("المجموع من غير ضريبة");
        col_ttc.setText("المجموع باضافة الضريبة");
        col_restant.setText("المبلغ المتبقي");
        col_date_achat.setText("تاريخ الشراء");
        col_user.setText("اسم المستخدم");

        col_fournisseur_sans_facture.setText("المورد");
        col_totalHT_sans_facture.setText("المجموع من غير ضريبة");
        col_ttc_sans_facture.setText("المجموع من غير ضريبة");
        col_restant_sans_facture.setText("المبلغ المتبقي");
        col_date_achat_sans_facture.setText("تاريخ الشراء");
        col_user1.setText("اسم المستخدم");

        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.CENTER_RIGHT);

        Text_Recherche1.setPromptText("اكتب للبحث ");
        Text_Recherche1.setAlignment(Pos.CENTER_RIGHT);
    }

    /**
     * Prints the reception voucher using the same data and parameters as imprimerFactureAchat,
     * with Bon de réception as the model name. It is rendered through the same
     * ImpressionFactureAchat_1.jrxml template.
     */
    @FXML
    public void imprimerBonReception(AchatModel achat) throws SQLException, JRException, IOException,Exception {
        if (achat == null) {
            Alert alert = new Alert(WARNING);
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

           ObservableListExemplairesPannier.clear(); // vider LIST
          
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
            System.out.println("route details achat :" + ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
           
            JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
           
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");

            for (int i = 0; i < element.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),
                        DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite_achat").toString());
                exemplaire.setPrixAchat(element.getJSONObject(i).get("prix_achat").toString());
                exemplaire.setTotalHT(
                        exemplaire.getQuantiteAcheter(),
                        exemplaire.getPrixAchat());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }
            achat.setListeProduits(ObservableListExemplairesPannier);
            //set total
            
            for (int i = 0; i < achat.getListeProduits().size(); i++) {
                achat.getListeProduits().get(i).setTotalHT(
                        achat.getListeProduits().get(i).getQuantiteAcheter(),
                        achat.getListeProduits().get(i).getPrixAchat());
            }
            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(achat.getListeProduits());
            HashMap<String, Object> para = new HashMap<>();

            para.put("CollectionBeanParam", itemJRB);

            System.out.println("date de creation : " + achat.getCreateAt());

            para.put("Date", achat.getCreateAt());
            para.put("NumDocument", achat.getNumBon() + "");
            // This Modele value is the only parameter that differs from the A4 invoice printout.
            para.put("Modele", "Bon de réception");
            
            Magasin magasin = GetInfoMagasin();

            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel",  magasin.getTelephone()!= null ? magasin.getTelephone() : "Indéfini");
            para.put("Tel2",  magasin.getTelephone()!= null ? magasin.getTelephone() : "Indéfini");
            para.put("Email",  magasin.getEmail()!= null ? magasin.getEmail() : "Indéfini");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("RC", (FXMLLoginController.user.getRc() != "null") ? FXMLLoginController.user.getRc() : "Indéfini");
            para.put("NIF", (FXMLLoginController.user.getNif() != "null") ? FXMLLoginController.user.getNif() : "Indéfini");
            para.put("NIS", (FXMLLoginController.user.getNis() != "null") ? FXMLLoginController.user.getNis() : "Indéfini");
            para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");
            para.put("Site", (magasin.getSiteWeb() != "null") ? magasin.getSiteWeb() : "/");

            para.put("tht", achat.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());

            para.put("Concerner", achat.getFournisseur().getNom());
            System.out.println("RC fournisseur" + achat.getFournisseur().getRc());
            para.put("RC_Concerner", (achat.getFournisseur().getRc().toString() != "null") ? achat.getFournisseur().getRc() : "Indéfini");
            para.put("NIF_Concerner", (achat.getFournisseur().getNif().toString() != "null") ? achat.getFournisseur().getNif() : "Indéfini");
            para.put("NIS_Concerner", (achat.getFournisseur().getNis().toString() != "null") ? achat.getFournisseur().getNis() : "Indéfini");
            para.put("Adresse_Concerner", achat.getFournisseur().getAdresse() != null ? achat.getFournisseur().getAdresse() : "Indéfini");
            para.put("Tel_Concerner", achat.getFournisseur().getPhone() != null ? achat.getFournisseur().getPhone() : "Indéfini");
            para.put("TotalTTC", achat.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", achat.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe", achat.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_timber", achat.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", achat.getTva());
            para.put("timber", achat.getTimber());

            para.put("restant", achat.getRestantTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            double versementTotal = (Double.parseDouble(achat.getTotalTTC()) - Double.parseDouble(achat.getRestantTotal()));
            para.put("vers_total", versementTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

            // Same template as imprimerFactureAchat, so the reception voucher differs from the
            // invoice only by the Modele text it receives.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFactureAchat_1.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            JasperViewer jv = new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }
    }

    /**
     * Opens a save dialog that starts in the last export directory and asks for a base file name.
     * The chosen directory is stored in FXMLInitialController.path for the next call. Returns null
     * on cancel, which both export methods treat as an abort.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();
        // If setting the initial directory from the shared path throws, the dialog starts at C:\
        // instead.
        try {
            fileChooser.setInitialDirectory(
                    new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(
                    new File("C:\\"));
        }
        // The single filter matches every file; the .xlsx extension is added later by the export
        // methods, not by the dialog.
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Files", "*"));
        File f = fileChooser.showSaveDialog(save);
        if (f != null) {
            // Only a confirmed choice updates the remembered directory; a cancel keeps the
            // previous one.
            FXMLInitialController.path = f.getParent();
        }
        return f;
    }


    /**
     * Writes the rows currently held by tabAchat, which are only the page on screen, to a new
     * .xlsx file. The file name is the chosen path plus a fixed suffix and the current date.
     */
    @FXML
    public void ExportDonneeFacture() throws FileNotFoundException, IOException {
        int index = 0;
        File f = save();
        // Cancelled dialog: no workbook or file is created.
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        
        XSSFSheet sheetAbon = wbAbon.createSheet("Achat Facture");
        // Fixed French headers are written first and then overwritten by the loop below with the
        // table's own column titles, which follow the user's language.
        XSSFRow headrAbon = sheetAbon.createRow(0);
        headrAbon.createCell(0).setCellValue("Fournisseur");
        headrAbon.createCell(1).setCellValue("TotalHT");
        headrAbon.createCell(2).setCellValue("TTC");
        headrAbon.createCell(3).setCellValue("Montant resté");
        headrAbon.createCell(4).setCellValue("Date d'achat");
        headrAbon.createCell(5).setCellValue("Nom d'utilisateur");
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        sheetAbon.autoSizeColumn(5);
        index = 1;
        // This loop covers every column, including the action column, so its header text also
        // appears in the file.
        for (int j = 0; j < tabAchat.getColumns().size(); j++) {
            headrAbon.createCell(j).setCellValue(tabAchat.getColumns().get(j).getText());
        }
        // Table row i becomes sheet row i + 1, leaving row 0 for the headers; each value is stored
        // as text through toString.
        for (int i = 0; i < tabAchat.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tabAchat.getColumns().size(); j++) {
                // getCellData returns null for cells with no value, such as those of the action
                // column, and these get an empty string.
                if (tabAchat.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabAchat.getColumns().get(j).getCellData(i).toString());

                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }

        }
        // Date suffix in yyyy-MM-dd form, appended directly to the chosen path with no separator.
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // E.g. a chosen name achats in some folder becomes achats_DGStock_AchatFacture, then the
        // date, then .xlsx, in that folder. A write failure is printed to standard error and the
        // method returns normally.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_AchatFacture" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Same export for the no-invoice table, with the sheet named Achat Non Facture.
     */
    @FXML
    public void ExportDonneeNonFacture() throws FileNotFoundException, IOException {
        int index = 0;
        File f = save();
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        
        XSSFSheet sheetAbon = wbAbon.createSheet("Achat Non Facture");
        XSSFRow headrAbon = sheetAbon.createRow(0);
        headrAbon.createCell(0).setCellValue("Fournisseur");
        headrAbon.createCell(1).setCellValue("TotalHT");
        headrAbon.createCell(2).setCellValue("TTC");
        headrAbon.createCell(3).setCellValue("Montant resté");
        headrAbon.createCell(4).setCellValue("Date d'achat");
        headrAbon.createCell(5).setCellValue("Nom d'utilisateur");
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        sheetAbon.autoSizeColumn(5);
        index = 1;
        // size() - 1 leaves out the last column, the action column added by
        // addButtonToTableAchatSansFacture. E.g. with six data columns plus the action column, j
        // runs from 0 to 5.
        for (int j = 0; j < tabAchat_sans_facture.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(tabAchat_sans_facture.getColumns().get(j).getText());
        }
        for (int i = 0; i < tabAchat_sans_facture.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);

            for (int j = 0; j < tabAchat_sans_facture.getColumns().size() - 1; j++) {

                if (tabAchat_sans_facture.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabAchat_sans_facture.getColumns().get(j).getCellData(i).toString());

                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }

        }
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // The file name gets the _DGStock_AchatNonFacture suffix plus the date, and errors go to
        // standard error as in the invoice export.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_AchatNonFacture" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }
    }


    /**
     * Opens the shared filter window for the no-invoice table, handing initWindowAchat this
     * controller and the type achat non facture. The public FiltrageNonFacture below takes the
     * chosen dates and user.
     */
    @FXML
    private void FiltrerAchatNonFacture() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Filtrage/FiltrageGenerale.fxml"));
        Parent root = fxmlLoader.load();
        FiltrageGeneraleController controller = fxmlLoader.getController();
        controller.initWindowAchat(windowsTMP,this,"achat non facture");
        windowsTMP.OpenWithParametrs(root, "Filtrage", false);
        
    }

    /**
     * Same filter window for the invoice table, with the type achat facture; FiltrageFacture takes
     * the chosen values.
     */
    @FXML
    private void FiltrerAchatFacture() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Filtrage/FiltrageGenerale.fxml"));
        Parent root = fxmlLoader.load();
        FiltrageGeneraleController controller = fxmlLoader.getController();
        controller.initWindowAchat(windowsTMP,this,"achat facture");
        windowsTMP.OpenWithParametrs(root, "Filtrage", false);
        
    }

    /**
     * Stores the filter criteria and switches pagination1 to the filter page factory, so each page
     * shown afterwards is requested through the filter route with these values.
     */
    public void FiltrageNonFacture(String datedebut, String datefin, String IdUser) throws Exception {
        this.datedebut = datedebut;
        this.datefin = datefin;
        this.IdUser = IdUser;
        // The plain or search factory is replaced until a search field is cleared or an event
        // method installs its own factory again.
        pagination1.setPageFactory(pageIndex -> CreatePageFiltrageNonFacture(pageIndex));
    
    }

    /**
     * Filter page factory for the no-invoice table. ExternalRoute.getRouteFiltrageDate builds the
     * request from the journal-achats-nonfacture path, the page as a string, the two dates and the
     * user id.
     */
    private Node CreatePageFiltrageNonFacture(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // Unlike the other no-invoice builders, this one leaves inAchatFacture unchanged.
        final int pageAPI = pageindex + 1;

        Task<ObservableList<AchatModel>> task = new Task<ObservableList<AchatModel>>() {
            @Override
            protected ObservableList<AchatModel> call() throws Exception {
                ObservableList<AchatModel> tempList = FXCollections.observableArrayList();
                try {
                    // datedebut, datefin and IdUser are read from the fields when the request is
                    // built, not captured when the factory was installed.
                    JSONObject objectTMP = NetworkApi.httpGet(
                            ExternalRoute.getRouteFiltrageDate(
                                    "/api/v1/journal-achats-nonfacture", 
                                    String.valueOf(pageAPI),
                                    datedebut,
                                    datefin,
                                    IdUser
                            )
                    );

                    // Gestion de la pagination (modification thread-safe de l'UI)
                    if (objectTMP.has("meta")) {
                        JSONObject meta = objectTMP.getJSONObject("meta");
                        int totalPages = meta.getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination1.getPageCount() != totalPages) {
                                pagination1.setPageCount(totalPages);
                                pagination1.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(AchatModel.fromJsonListAchat(element.getJSONObject(i)));
                    }

                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            // Mise à jour de la liste observable
            AchatSansFacture.setAll(task.getValue());
            tabAchat_sans_facture.setItems(AchatSansFacture);

            // The row-height binding is inlined here with the same more-than-four-rows rule as
            // updateTableHeaderBinding.
            if (AchatSansFacture.size() > 4) {
                Node header = tabAchat_sans_facture.lookup(".column-header-background");

                if (header == null) {
                    tabAchat_sans_facture.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                        if (newSkin != null) {
                            Node newHeader = tabAchat_sans_facture.lookup(".column-header-background");
                            if (newHeader != null) {
                                TorlaBex.bindRowHeight(tabAchat_sans_facture, ((Region) newHeader).heightProperty());
                            }
                        }
                    });
                } else {
                    TorlaBex.bindRowHeight(tabAchat_sans_facture, ((Region) header).heightProperty());
                }
            }
        });

        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return tabAchat_sans_facture;
    }

    /**
     * Stores the filter criteria and switches the invoice pagination to CreatePageFiltrageFacture.
     */
    public void FiltrageFacture(String datedebut, String datefin, String IdUser) throws Exception {
        this.datedebut = datedebut;
        this.datefin = datefin;
        this.IdUser = IdUser;
        pagination.setPageFactory(pageIndex -> CreatePageFiltrageFacture(pageIndex));
    }

    /**
     * Filter page factory for the invoice table, using the journal-achats-facture path. Otherwise
     * it works like CreatePageFiltrageNonFacture but updates pagination, AchatAvecFacture and
     * tabAchat.
     */
    private Node CreatePageFiltrageFacture(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        final int pageAPI = pageindex + 1;

        Task<ObservableList<AchatModel>> task = new Task<ObservableList<AchatModel>>() {
            @Override
            protected ObservableList<AchatModel> call() throws Exception {
                ObservableList<AchatModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(
                            ExternalRoute.getRouteFiltrageDate(
                                    "/api/v1/journal-achats-facture", 
                                    String.valueOf(pageAPI),
                                    datedebut,
                                    datefin,
                                    IdUser
                            ) 
                    );

                    if (objectTMP.has("meta")) {
                        JSONObject meta = objectTMP.getJSONObject("meta");
                        int totalPages = meta.getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(AchatModel.fromJsonListAchat(element.getJSONObject(i)));
                    }

                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            AchatAvecFacture.setAll(task.getValue());
            tabAchat.setItems(AchatAvecFacture);

            if (AchatAvecFacture.size() > 4) {
                Node header = tabAchat.lookup(".column-header-background");
                if (header == null) {
                    tabAchat.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                        if (newSkin != null) {
                            Node newHeader = tabAchat.lookup(".column-header-background");
                            if (newHeader != null) {
                                TorlaBex.bindRowHeight(tabAchat, ((Region) newHeader).heightProperty());
                            }
                        }
                    });
                } else {
                    TorlaBex.bindRowHeight(tabAchat, ((Region) header).heightProperty());
                }
            }
        });

        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return tabAchat;
    }

    /**
     * Appends an action column to tabAchat whose cells show print, edit and delete icons on each
     * filled row.
     */
    private void addButtonToTableAchatFacture() {
        // The header text depends on the language: Plus info for fr and an Arabic label for arb.
        TableColumn<AchatModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr"))
            colBtn = new TableColumn("Plus info");
        if (FXMLLoginController.user.getLangage().equals("arb"))
            colBtn = new TableColumn("المزيد");

        // The factory creates one cell per visible row slot. The table reuses cells when it
        // scrolls or its items change, so each handler looks up its row at click time.
        Callback<TableColumn<AchatModel, Void>, TableCell<AchatModel, Void>> cellFactory = new Callback<TableColumn<AchatModel, Void>, TableCell<AchatModel, Void>>() {
            @Override
            public TableCell<AchatModel, Void> call(final TableColumn<AchatModel, Void> param) {
                final TableCell<AchatModel, Void> cell = new TableCell<AchatModel, Void>() {

                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    Tooltip label_impression = new Tooltip("Imprimer document");

                    // Each cell owns one HBox, built once in the instance initializer below and
                    // reused for every row that cell displays.
                    private HBox ele = new HBox();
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

                        // Icons from left to right: print, edit, delete.
                        ele.getChildren().add(File);
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);

                        // Delete asks for confirmation, posts the delete to the API, shows the
                        // server's reply text, then reloads the current invoice page.
                        delete.setOnMouseClicked((MouseEvent event) -> {
                            // getIndex is read at click time, so the purchase is the one this cell
                            // currently shows.
                            AchatModel element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer l'achat ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف عملية الشراء؟");
                            }
                            alert.showAndWait();
                            // Proceeds only when the pressed button's text is OK; cancelling or
                            // closing the dialog skips the delete.
                            if (alert.getResult().getText().equals("OK")) {

                                try {
                                    // Runs synchronously on the FX thread. Any failure, including
                                    // a network error, is only printed, and the table is not
                                    // reloaded.
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteAchat(element.getIdAchat()));

                                    Alert Message = new Alert(INFORMATION);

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

                                    // Turns the current index into a one-based page before
                                    // CreatePageActuelAchatFacture reloads it; e.g. index 0
                                    // reloads page 1.
                                    page = pagination.getCurrentPageIndex() + 1;
                                    CreatePageActuelAchatFacture();
                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }
                            }

                        });
                        // Edit calls Modifier with Achat avec facturation, which opens the detail
                        // window in update mode and reloads the current page itself.
                        update.setOnMouseClicked((MouseEvent event) -> {
                            AchatModel element = getTableView().getItems().get(getIndex());
                            try {
                                Modifier(element, "Achat avec facturation");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Both tables are redrawn after the edit; refresh rebuilds cells from
                            // their current items without fetching anything.
                            tabAchat.refresh();
                            tabAchat_sans_facture.refresh();
                        });
                        // Print opens the print-type picker, and exceptions thrown by the chosen
                        // print method end up here and are printed.
                        File.setOnMouseClicked((MouseEvent event) -> {
                            AchatModel element = getTableView().getItems().get(getIndex());
                            try {
                                Imprimer(element);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        });
                    }

                    // Empty rows below the data get no graphic, so icons appear only next to real
                    // purchases.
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
        // Registers the factory and appends the column after all existing ones, so it ends up
        // last.
        colBtn.setCellFactory(cellFactory);
        tabAchat.getColumns().add(colBtn);
    }


    /**
     * Opens the print-type picker with the context achat and, once OpenWithParametrs returns,
     * dispatches on getSelectedType. 1 calls imprimerFactureAchatA5 and 2 imprimerFactureAchat.
     * 15, 16 and 17 call imprimerBonAchatA5, imprimerBonAchat and imprimerBonAchatSmall. 9 and 10
     * call imprimerBonReceptionA5 and imprimerBonReception. 3, 4 and 5 call imprimerBonCmdAchatA5,
     * imprimerBonCmdAchat and imprimerBonCmdAchatSmall. Any other value prints nothing.
     */
    @FXML
    private void Imprimer(AchatModel achat) throws Exception{
        
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Impression/TypeImpression.fxml"));
        Parent root = fxmlLoader.load();
        TypeImpressionController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, "achat");
        windowsTMP.OpenWithParametrs(root, "Imression", false);
        System.out.print("controller.getSelectedType() = "+controller.getSelectedType());
        // The checks are separate ifs on the same value; at most one matches, since the codes are
        // distinct.
        if (controller.getSelectedType() == 1) 
            imprimerFactureAchatA5(achat);
        if (controller.getSelectedType() == 2) 
            imprimerFactureAchat(achat);
        if (controller.getSelectedType() == 16) 
            imprimerBonAchat(achat);
        if (controller.getSelectedType() == 15) 
            imprimerBonAchatA5(achat);
        if(controller.getSelectedType()==17)
            imprimerBonAchatSmall(achat);
        if(controller.getSelectedType()==10)
            imprimerBonReception(achat);
        if(controller.getSelectedType()==9)
            imprimerBonReceptionA5(achat);
        if(controller.getSelectedType()==4)
            imprimerBonCmdAchat(achat);
        if(controller.getSelectedType()==3)
            imprimerBonCmdAchatA5(achat);
        if(controller.getSelectedType()==5)
            imprimerBonCmdAchatSmall(achat);


    }


    /**
     * A5 version of imprimerFactureAchat: same null check, data and parameters, rendered with
     * ImpressionFactureAchatA5.jrxml.
     */
    @FXML
    public void imprimerFactureAchatA5(AchatModel achat) throws SQLException, JRException, IOException,Exception {
        if (achat == null) {
            Alert alert = new Alert(WARNING);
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

           ObservableListExemplairesPannier.clear(); // vider LIST
           

            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
            System.out.println("route details achat :" + ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));

            JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
           
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            for (int i = 0; i < element.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),
                        DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite_achat").toString());
                exemplaire.setPrixAchat(element.getJSONObject(i).get("prix_achat").toString());
                exemplaire.setTotalHT(
                        exemplaire.getQuantiteAcheter(),
                        exemplaire.getPrixAchat());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }
            achat.setListeProduits(ObservableListExemplairesPannier);
            
            for (int i = 0; i < achat.getListeProduits().size(); i++) {
                achat.getListeProduits().get(i).setTotalHT(
                        achat.getListeProduits().get(i).getQuantiteAcheter(),
                        achat.getListeProduits().get(i).getPrixAchat());
            }
            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(achat.getListeProduits());
            
            HashMap<String, Object> para = new HashMap<>();

            para.put("CollectionBeanParam", itemJRB);

            para.put("Date", achat.getCreateAt());
            para.put("NumDocument", achat.getNumBon() + "");
            para.put("Modele", "Facture d'achat");
            
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", magasin.getTelephone()!= null ? magasin.getTelephone() : "Indéfini");
            para.put("Tel2", magasin.getTelephone()!= null ? magasin.getTelephone() : "Indéfini");
            para.put("Email", magasin.getEmail()!= null ? magasin.getEmail() : "Indéfini");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("RC",(FXMLLoginController.user.getRc() != "null") ? FXMLLoginController.user.getRc() : "Indéfini");
            para.put("NIF", (FXMLLoginController.user.getNif() != "null") ? FXMLLoginController.user.getNif() : "Indéfini");
            para.put("NIS",(FXMLLoginController.user.getNis() != "null") ? FXMLLoginController.user.getNis() : "Indéfini");
            para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");
            para.put("Site", (magasin.getSiteWeb() != "null") ? magasin.getSiteWeb() : "/");
           

            para.put("tht", achat.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());

            para.put("Concerner", achat.getFournisseur().getNom());
            System.out.println("RC fournisseur" + achat.getFournisseur().getRc());
            para.put("RC_Concerner", (achat.getFournisseur().getRc().toString() != "null") ? achat.getFournisseur().getRc() : "Indéfini");
            para.put("NIF_Concerner", (achat.getFournisseur().getNif().toString() != "null") ? achat.getFournisseur().getNif() : "Indéfini");
            para.put("NIS_Concerner", (achat.getFournisseur().getNis().toString() != "null") ? achat.getFournisseur().getNis() : "Indéfini");
            para.put("Adresse_Concerner", achat.getFournisseur().getAdresse() != null ? achat.getFournisseur().getAdresse() : "Indéfini");
            para.put("Tel_Concerner", achat.getFournisseur().getPhone() != null ? achat.getFournisseur().getPhone(): "Indéfini");
            para.put("TotalTTC", achat.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", achat.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe", achat.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_timber", achat.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", achat.getTva());
            para.put("timber", achat.getTimber());
            
            para.put("restant", achat.getRestantTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            double versementTotal = (Double.parseDouble(achat.getTotalTTC()) - Double.parseDouble(achat.getRestantTotal()));
            para.put("vers_total", versementTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFactureAchatA5.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            JasperViewer jv = new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }
    }

    /**
     * A5 version of imprimerBonAchat, rendered with ImpressionBonCommandeAchatA5.jrxml with
     * identical parameters; it also expects a non-null purchase with a supplier.
     */
    @FXML
    public void imprimerBonAchatA5(AchatModel achat) throws SQLException, JRException, IOException,Exception {

            ObservableListExemplairesPannier.clear(); // vider LIST

            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
            System.out.println("route details achat :" + ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));

            JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
           
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            
            for (int i = 0; i < element.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),
                        DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite_achat").toString());
                exemplaire.setPrixAchat(element.getJSONObject(i).get("prix_achat").toString());
                exemplaire.setTotalHT(
                        exemplaire.getQuantiteAcheter(),
                        exemplaire.getPrixAchat());
                
                ObservableListExemplairesPannier.add(exemplaire);
            }
            
            achat.setListeProduits(ObservableListExemplairesPannier);
            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(achat.getListeProduits());
            HashMap<String, Object> para = new HashMap<>();
                        
            Magasin magasin = GetInfoMagasin();
            
            para.put("collection", itemJRB);
            
            System.out.println("date de creation : "+achat.getCreateAt());
            
            para.put("Date", achat.getCreateAt());
            para.put("NumDocument", achat.getNumBon() + "");
            para.put("Modele", "Bon d'achat");
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre",(codebarre != null) ?  codebarre :"");
            para.put("attcodebarre", "Réf :" + attcodebarre);
            para.put("RC", "");
            para.put("NIF", "");
            para.put("NIS", "");
            para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");
            para.put("Tel",  magasin.getTelephone()!= null ? magasin.getTelephone() : "Indéfini");
            para.put("Tel2",  magasin.getTelephone()!= null ? magasin.getTelephone() : "Indéfini");
            para.put("Email",  magasin.getEmail()!= null ? magasin.getEmail() : "Indéfini");
            para.put("Site", (magasin.getSiteWeb() != "null") ? magasin.getSiteWeb() : "Indéfini");
            para.put("Ccp", "");
            para.put("Banque1", "");
            para.put("Banque2", "");
            para.put("Concerner", achat.getFournisseur().getNom());
            para.put("RC_Concerner", (achat.getFournisseur().getRc() != null) ? achat.getFournisseur().getRc():"");
            para.put("NIF_Concerner",(achat.getFournisseur().getNif() != null) ? achat.getFournisseur().getNif() : "");
            para.put("Adresse_Concerner",( achat.getFournisseur().getAdresse() != null) ? achat.getFournisseur().getAdresse() : "");
            para.put("Tel_Concerner", (achat.getFournisseur().getPhone() != null) ? achat.getFournisseur().getPhone() : "");
                                    
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonCommandeAchatA5.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            JasperViewer jv = new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        
    }

    /**
     * Small-format version of imprimerBonAchat, rendered with
     * ImpressionBonCommandeAchatSmall.jrxml with identical parameters.
     */
    @FXML
    public void imprimerBonAchatSmall(AchatModel achat) throws SQLException, JRException, IOException,Exception {

            ObservableListExemplairesPannier.clear(); // vider LIST

            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
            System.out.println("route details achat :" + ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));

            JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
           
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            
            for (int i = 0; i < element.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),
                        DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite_achat").toString());
                exemplaire.setPrixAchat(element.getJSONObject(i).get("prix_achat").toString());
                exemplaire.setTotalHT(
                        exemplaire.getQuantiteAcheter(),
                        exemplaire.getPrixAchat());
                
                ObservableListExemplairesPannier.add(exemplaire);
            }
            
            achat.setListeProduits(ObservableListExemplairesPannier);
            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(achat.getListeProduits());
            HashMap<String, Object> para = new HashMap<>();
                        
            Magasin magasin = GetInfoMagasin();
            
            para.put("collection", itemJRB);
            
            System.out.println("date de creation : "+achat.getCreateAt());
            
            para.put("Date", achat.getCreateAt());
            para.put("NumDocument", achat.getNumBon() + "");
            para.put("Modele", "Bon d'achat");
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre",(codebarre != null) ?  codebarre :"");
            para.put("attcodebarre", "Réf :" + attcodebarre);
            para.put("RC", "");
            para.put("NIF", "");
            para.put("NIS", "");
            para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");
            para.put("Tel",  magasin.getTelephone()!= null ? magasin.getTelephone() : "Indéfini");
            para.put("Tel2",  magasin.getTelephone()!= null ? magasin.getTelephone() : "Indéfini");
            para.put("Email",  magasin.getEmail()!= null ? magasin.getEmail() : "Indéfini");
            para.put("Site", (magasin.getSiteWeb() != "null") ? magasin.getSiteWeb() : "Indéfini");
            para.put("Ccp", "");
            para.put("Banque1", "");
            para.put("Banque2", "");
            para.put("Concerner", achat.getFournisseur().getNom());
            para.put("RC_Concerner", (achat.getFournisseur().getRc() != null) ? achat.getFournisseur().getRc():"");
            para.put("NIF_Concerner",(achat.getFournisseur().getNif() != null) ? achat.getFournisseur().getNif() : "");
            para.put("Adresse_Concerner",( achat.getFournisseur().getAdresse() != null) ? achat.getFournisseur().getAdresse() : "");
            para.put("Tel_Concerner", (achat.getFournisseur().getPhone() != null) ? achat.getFournisseur().getPhone() : "");
                                    
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonCommandeAchatSmall.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            JasperViewer jv = new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        
    }

    /**
     * A5 reception voucher: the parameters of imprimerBonReception rendered through
     * ImpressionFactureAchatA5.jrxml, the template also used by imprimerFactureAchatA5.
     */
    @FXML
    public void imprimerBonReceptionA5(AchatModel achat) throws SQLException, JRException, IOException,Exception {
        if (achat == null) {
            Alert alert = new Alert(WARNING);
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

           ObservableListExemplairesPannier.clear(); // vider LIST
          
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
            System.out.println("route details achat :" + ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
           
            JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
           
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");

            for (int i = 0; i < element.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),
                        DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite_achat").toString());
                exemplaire.setPrixAchat(element.getJSONObject(i).get("prix_achat").toString());
                exemplaire.setTotalHT(
                        exemplaire.getQuantiteAcheter(),
                        exemplaire.getPrixAchat());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }
            achat.setListeProduits(ObservableListExemplairesPannier);
            //set total
            
            for (int i = 0; i < achat.getListeProduits().size(); i++) {
                achat.getListeProduits().get(i).setTotalHT(
                        achat.getListeProduits().get(i).getQuantiteAcheter(),
                        achat.getListeProduits().get(i).getPrixAchat());
            }
            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(achat.getListeProduits());
            HashMap<String, Object> para = new HashMap<>();

            para.put("CollectionBeanParam", itemJRB);

            System.out.println("date de creation : " + achat.getCreateAt());

            para.put("Date", achat.getCreateAt());
            para.put("NumDocument", achat.getNumBon() + "");
            para.put("Modele", "Bon de réception");
            
            Magasin magasin = GetInfoMagasin();

            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel",  magasin.getTelephone()!= null ? magasin.getTelephone() : "Indéfini");
            para.put("Tel2",  magasin.getTelephone()!= null ? magasin.getTelephone() : "Indéfini");
            para.put("Email",  magasin.getEmail()!= null ? magasin.getEmail() : "Indéfini");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("RC", (FXMLLoginController.user.getRc() != "null") ? FXMLLoginController.user.getRc() : "Indéfini");
            para.put("NIF", (FXMLLoginController.user.getNif() != "null") ? FXMLLoginController.user.getNif() : "Indéfini");
            para.put("NIS", (FXMLLoginController.user.getNis() != "null") ? FXMLLoginController.user.getNis() : "Indéfini");
            para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");
            para.put("Site", (magasin.getSiteWeb() != "null") ? magasin.getSiteWeb() : "/");

            para.put("tht", achat.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());

            para.put("Concerner", achat.getFournisseur().getNom());
            System.out.println("RC fournisseur" + achat.getFournisseur().getRc());
            para.put("RC_Concerner", (achat.getFournisseur().getRc().toString() != "null") ? achat.getFournisseur().getRc() : "Indéfini");
            para.put("NIF_Concerner", (achat.getFournisseur().getNif().toString() != "null") ? achat.getFournisseur().getNif() : "Indéfini");
            para.put("NIS_Concerner", (achat.getFournisseur().getNis().toString() != "null") ? achat.getFournisseur().getNis() : "Indéfini");
            para.put("Adresse_Concerner", achat.getFournisseur().getAdresse() != null ? achat.getFournisseur().getAdresse() : "Indéfini");
            para.put("Tel_Concerner", achat.getFournisseur().getPhone() != null ? achat.getFournisseur().getPhone() : "Indéfini");
            para.put("TotalTTC", achat.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", achat.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe", achat.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_timber", achat.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", achat.getTva());
            para.put("timber", achat.getTimber());

            para.put("restant", achat.getRestantTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            double versementTotal = (Double.parseDouble(achat.getTotalTTC()) - Double.parseDouble(achat.getRestantTotal()));
            para.put("vers_total", versementTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFactureAchatA5.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            JasperViewer jv = new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }
    }

    /**
     * Action column for the no-invoice table, built like addButtonToTableAchatFacture. It differs
     * in three ways: named icon colours, an edit that passes Achat sans facturation without
     * refreshing the tables afterwards, and a delete that reloads page2 of the no-invoice side.
     */
    private void addButtonToTableAchatSansFacture() {
        TableColumn<AchatModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr"))
            colBtn = new TableColumn("Plus info");
        if (FXMLLoginController.user.getLangage().equals("arb"))
            colBtn = new TableColumn("المزيد");

        Callback<TableColumn<AchatModel, Void>, TableCell<AchatModel, Void>> cellFactory = new Callback<TableColumn<AchatModel, Void>, TableCell<AchatModel, Void>>() {
            @Override
            public TableCell<AchatModel, Void> call(final TableColumn<AchatModel, Void> param) {
                final TableCell<AchatModel, Void> cell = new TableCell<AchatModel, Void>() {

                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    Tooltip label_impression = new Tooltip("Imprimer document");

                    private HBox ele = new HBox();
                    {
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setSize("20");
                        update.setFill(Color.GREEN);
                        update.setCursor(Cursor.HAND);

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setSize("20");
                        delete.setFill(Color.DARKRED);
                        delete.setCursor(Cursor.HAND);

                        FontAwesomeIconView File = new FontAwesomeIconView();
                        File.setGlyphName("PRINT");
                        File.setSize("20");
                        File.setFill(Color.CORNFLOWERBLUE);
                        File.setCursor(Cursor.HAND);

                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        Tooltip.install(File, label_impression);

                        ele.getChildren().add(File);
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);

                        // Same confirm, delete and reply flow as in the invoice table; only the
                        // reload target differs.
                        delete.setOnMouseClicked((MouseEvent event) -> {
                            AchatModel element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer l'achat ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف عملية الشراء؟");
                            }
                            alert.showAndWait();
                            if (alert.getResult().getText().equals("OK")) {

                                try {
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteAchat(element.getIdAchat()));

                                    Alert Message = new Alert(INFORMATION);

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

                                    // Reloads the current no-invoice page; e.g. pagination1 at
                                    // index 3 reloads API page 4.
                                    page2 = pagination1.getCurrentPageIndex() + 1;
                                    CreatePage1ActuelAchatNonFacture();
                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }
                            }

                        });
                        update.setOnMouseClicked((MouseEvent event) -> {
                            AchatModel element = getTableView().getItems().get(getIndex());
                            try {
                                Modifier(element, "Achat sans facturation");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        });
                        File.setOnMouseClicked((MouseEvent event) -> {
                            AchatModel element = getTableView().getItems().get(getIndex());
                            try {
                                Imprimer(element);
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
        tabAchat_sans_facture.getColumns().add(colBtn);
    }

    /**
     * Prints the purchase order form with BonCmdAchat.jrxml. Null store or user values print as /.
     * A purchase without a supplier prints / in every supplier field instead of failing.
     */
    @FXML
    public void imprimerBonCmdAchat(AchatModel cmd_achat) throws SQLException, JRException, IOException, Exception{

        // Shared line list, cleared before refilling; each line also gets its totalfact text from
        // the computed total.
        ObservableListExemplairesPannier.clear();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsAchat(cmd_achat.getIdAchat()));

        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
   
            
        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),
                    DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite_achat").toString());
            exemplaire.setPrixAchat(element.getJSONObject(i).get("prix_achat").toString());
            exemplaire.setTotalHT(
                    exemplaire.getQuantiteAcheter(),
                    exemplaire.getPrixAchat());

            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
            
            ObservableListExemplairesPannier.add(exemplaire);
        }
        cmd_achat.setListeProduits(ObservableListExemplairesPannier);
        
        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(cmd_achat.getListeProduits());
        HashMap<String, Object> para = new HashMap<String, Object>();

        para.put("collection", itemJRB);

        para.put("Date", cmd_achat.getCreateAt());
        para.put("NumDocument", cmd_achat.getNumBon() + "");
        para.put("Modele", "Bon de commande");
        
        Magasin magasin = GetInfoMagasin();
        
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre != null ? codebarre : "");
        para.put("attcodebarre", "Réf :" + attcodebarre);

        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");

        // The three order-form prints are the only print methods here that handle a purchase
        // without a supplier.
        if (cmd_achat.getFournisseur() != null) {
            para.put("Concerner", cmd_achat.getFournisseur().getNom());
            para.put("Adresse_Concerner", cmd_achat.getFournisseur().getAdresse() != null ? cmd_achat.getFournisseur().getAdresse() : "/");
            para.put("Tel_Concerner", cmd_achat.getFournisseur().getPhone() != null ? cmd_achat.getFournisseur().getPhone() : "/");
            para.put("RC_Concerner", cmd_achat.getFournisseur().getRc() != null ? cmd_achat.getFournisseur().getRc() : "/");
            para.put("NIF_Concerner", cmd_achat.getFournisseur().getNif() != null ? cmd_achat.getFournisseur().getNif() : "/");
            para.put("NIS_Concerner", cmd_achat.getFournisseur().getNis() != null ? cmd_achat.getFournisseur().getNis() : "/");

        } else {
            para.put("Concerner","/");
            para.put("Adresse_Concerner","/");
            para.put("Tel_Concerner","/");
            para.put("RC_Concerner","/");
            para.put("NIF_Concerner","/");
            para.put("NIS_Concerner","/");
        }

        // Template for this size; the A5 and small variants differ only in this file name.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCmdAchat.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        JasperViewer jv = new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
            
    }

    /**
     * A5 order form: same parameters and supplier fallback as imprimerBonCmdAchat, rendered with
     * BonCmdAchatA5.jrxml.
     */
    @FXML
    public void imprimerBonCmdAchatA5(AchatModel cmd_achat) throws SQLException, JRException, IOException, Exception{

        ObservableListExemplairesPannier.clear();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsAchat(cmd_achat.getIdAchat()));

        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
   
            
        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),
                    DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite_achat").toString());
            exemplaire.setPrixAchat(element.getJSONObject(i).get("prix_achat").toString());
            exemplaire.setTotalHT(
                    exemplaire.getQuantiteAcheter(),
                    exemplaire.getPrixAchat());

            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
            
            ObservableListExemplairesPannier.add(exemplaire);
        }
        cmd_achat.setListeProduits(ObservableListExemplairesPannier);
        
        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(cmd_achat.getListeProduits());
        HashMap<String, Object> para = new HashMap<String, Object>();

        para.put("collection", itemJRB);

        para.put("Date", cmd_achat.getCreateAt());
        para.put("NumDocument", cmd_achat.getNumBon() + "");
        para.put("Modele", "Bon de commande");
        
        Magasin magasin = GetInfoMagasin();
        
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre != null ? codebarre : "");
        para.put("attcodebarre", "Réf :" + attcodebarre);

        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");

        if (cmd_achat.getFournisseur() != null) {
            para.put("Concerner", cmd_achat.getFournisseur().getNom());
            para.put("Adresse_Concerner", cmd_achat.getFournisseur().getAdresse() != null ? cmd_achat.getFournisseur().getAdresse() : "/");
            para.put("Tel_Concerner", cmd_achat.getFournisseur().getPhone() != null ? cmd_achat.getFournisseur().getPhone() : "/");
            para.put("RC_Concerner", cmd_achat.getFournisseur().getRc() != null ? cmd_achat.getFournisseur().getRc() : "/");
            para.put("NIF_Concerner", cmd_achat.getFournisseur().getNif() != null ? cmd_achat.getFournisseur().getNif() : "/");
            para.put("NIS_Concerner", cmd_achat.getFournisseur().getNis() != null ? cmd_achat.getFournisseur().getNis() : "/");

        } else {
            para.put("Concerner","/");
            para.put("Adresse_Concerner","/");
            para.put("Tel_Concerner","/");
            para.put("RC_Concerner","/");
            para.put("NIF_Concerner","/");
            para.put("NIS_Concerner","/");
        }

        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCmdAchatA5.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        JasperViewer jv = new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
            
    }

    /**
     * Small-format order form, rendered with BonCmdAchatSmall.jrxml; otherwise identical to
     * imprimerBonCmdAchat, including the / placeholders.
     */
    @FXML
    public void imprimerBonCmdAchatSmall(AchatModel cmd_achat) throws SQLException, JRException, IOException, Exception{

        ObservableListExemplairesPannier.clear();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsAchat(cmd_achat.getIdAchat()));

        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
   
            
        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),
                    DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite_achat").toString());
            exemplaire.setPrixAchat(element.getJSONObject(i).get("prix_achat").toString());
            exemplaire.setTotalHT(
                    exemplaire.getQuantiteAcheter(),
                    exemplaire.getPrixAchat());

            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
            
            ObservableListExemplairesPannier.add(exemplaire);
        }
        cmd_achat.setListeProduits(ObservableListExemplairesPannier);
        
        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(cmd_achat.getListeProduits());
        HashMap<String, Object> para = new HashMap<String, Object>();

        para.put("collection", itemJRB);

        para.put("Date", cmd_achat.getCreateAt());
        para.put("NumDocument", cmd_achat.getNumBon() + "");
        para.put("Modele", "Bon de commande");
        
        Magasin magasin = GetInfoMagasin();
        
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre != null ? codebarre : "");
        para.put("attcodebarre", "Réf :" + attcodebarre);

        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");

        if (cmd_achat.getFournisseur() != null) {
            para.put("Concerner", cmd_achat.getFournisseur().getNom());
            para.put("Adresse_Concerner", cmd_achat.getFournisseur().getAdresse() != null ? cmd_achat.getFournisseur().getAdresse() : "/");
            para.put("Tel_Concerner", cmd_achat.getFournisseur().getPhone() != null ? cmd_achat.getFournisseur().getPhone() : "/");
            para.put("RC_Concerner", cmd_achat.getFournisseur().getRc() != null ? cmd_achat.getFournisseur().getRc() : "/");
            para.put("NIF_Concerner", cmd_achat.getFournisseur().getNif() != null ? cmd_achat.getFournisseur().getNif() : "/");
            para.put("NIS_Concerner", cmd_achat.getFournisseur().getNis() != null ? cmd_achat.getFournisseur().getNis() : "/");

        } else {
            para.put("Concerner","/");
            para.put("Adresse_Concerner","/");
            para.put("Tel_Concerner","/");
            para.put("RC_Concerner","/");
            para.put("NIF_Concerner","/");
            para.put("NIS_Concerner","/");
        }

        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCmdAchatSmall.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        JasperViewer jv = new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
            
    }

}
