/*
 * Shows counter sales in a paged table loaded from the server, and lets the user search, filter by
 * dates and user, export the visible rows to Excel, and act on each row through an icon column
 * (print, edit, pay, delete, return). CreatePage, CreatePageSearch and CreatePageFiltrage all work
 * the same way. A Pagination page factory starts a background Task that fetches one API page and
 * fixes the page count on the FX thread. On success the Task copies the rows into the static
 * RecevedDataHttp list that the table shows. Each print method fetches the sale details again and
 * rebuilds the shared static product list from stocked and out-of-stock lines. It then fills a
 * parameter map with shop, user, client and total values, and compiles and opens a JRXML report.
 * Editing, paying, returning and deleting reinstall the unfiltered page factory afterwards, and
 * the action column must stay last because the export skips the final column.
 */
package torlabex.Ventes.VentesAuComptoir;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Caisse.DetailsVersementController;
import torlabex.TorlaBex;
import torlabex.FXMLInitialController;
import torlabex.Filtrage.FiltrageGeneraleController;
import torlabex.Helpers.NetworkApi;
import torlabex.Impression.TypeImpressionController;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.Magasin;
import torlabex.Models.ModeleClient;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;
import torlabex.VenteRetourne.DetailVenteRetourController;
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
import javafx.scene.control.Alert.AlertType;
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
import javafx.stage.FileChooser.ExtensionFilter;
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

public class ListVenteController implements Initializable {

    protected static Stage AjouterStage;
    /**
     * Sales table. Its items are set to RecevedDataHttp after each successful page load, and
     * ExportDonnee reads its columns and rows directly, so what is exported is what is loaded at
     * that moment.
     */
    @FXML
    private TableView<VenteModel> tabCommandesClient;
    /**
     * Column titles come from VersionFR or VersionArb and cell values from initTableStock.
     * col_numclient gets a title only in the Arabic setup and otherwise keeps its FXML text.
     */
    @FXML
    private TableColumn<VenteModel, String> col_num;
    @FXML
    private TableColumn<VenteModel, String> col_client;
    @FXML
    private TableColumn<VenteModel, String> col_numclient;
    @FXML
    private TableColumn<VenteModel, String> col_date;

    @FXML
    private TableColumn<VenteModel, String> col_ttc;

    @FXML
    private TableColumn<VenteModel, String> col_user;

    /**
     * Public static list holding the rows of the page now shown. initialize creates it afresh and
     * each page task refills it with setAll, so the table keeps the same list object while its
     * contents change. Being static, it is shared by every instance of this controller.
     */
    public static ObservableList<VenteModel> RecevedDataHttp;
    @FXML
    private TextField Text_Recherche;
    /**
     * Static scratch list for the product lines of one sale. RetourVent and every print method
     * clear it, refill it from the server response and pass it to the sale through
     * setListProduits, so it holds the lines of the sale processed last.
     */
    static ObservableList<ExemplaireModel> ObservableListExemplairesPannier = FXCollections.observableArrayList();

    /**
     * stackPaneBlack and StackPaneProgress are made visible when a page load starts and hidden
     * again when its task succeeds or fails.
     */
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;
    /**
     * Pagination whose page factory is swapped between the unfiltered, search and filter builders.
     * Each builder returns the same table node and fills it later from a background task.
     */
    @FXML
    private Pagination pagination;

    /**
     * total and per_page are read only by the empty-search listener to recompute the page count.
     * per_page starts at 1, so a request that fails before assigning it still leaves a nonzero
     * divisor.
     */
    protected int total = 0;
    protected int per_page = 1;
    @FXML
    private JFXButton btn_add;
    /**
     * Owner window passed to showSaveDialog in save().
     */
    private Stage save;
    @FXML
    private JFXButton exporter;
    /**
     * Filter criteria written by GetDataFiltrage and copied by CreatePageFiltrage for each page.
     * They stay empty strings until a filter has been applied.
     */
    private String datedebut = "";
    private String datefin = "";
    private String IdUser = "";
    @FXML
    private Button filtrer;
    @FXML
    private Label label_filtrer;

    /**
     * Initializes the controller class.
     */
    @Override

    public void initialize(URL url, ResourceBundle rb) {
        // Raises the static reload flag of FiltrageGeneraleController each time this screen is
        // initialised.
        FiltrageGeneraleController.reload = true;
        // Only the language codes fr and arb get texts from code. Any other value leaves the texts
        // defined in the FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        try {
            // The list must exist before GetData, because the page task's success handler calls
            // setAll on it and then gives it to the table.
            RecevedDataHttp = FXCollections.observableArrayList();
            // Order matters here. Columns get their value factories first, then the action column
            // is appended last, and only then is the page factory installed, from which the first
            // page is requested.
            initTableStock();
            addButtonToTable();
            GetData();
            // The page is fetched on a background thread and stored by a handler that runs on the
            // FX thread, so at this point the list is normally still empty.
            System.out.println("size liste : " + RecevedDataHttp.size());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Search wiring is attached last, after the table and its page factory are set up.
        SearchMethode();

    }

    /**
     * Binds each column to a VenteModel value. Client name, client phone and creator name are read
     * through nested objects. When the sale has no client or creator they fall back to an empty
     * string, so a missing relation shows a blank cell instead of throwing.
     */
    private void initTableStock() {
        // A sale without a client gets an empty name here and an empty phone in the next column,
        // rather than a NullPointerException while rendering.
        col_client.setCellValueFactory(cellData -> {
            ModeleClient clientTMP = cellData.getValue().getClient();
            String nom = clientTMP != null ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
        });

        col_numclient.setCellValueFactory(cellData -> {
            ModeleClient client = cellData.getValue().getClient();
            String num = client != null ? client.getPhone() : "";
            return new SimpleStringProperty(num);
        });

        //تاريخ البيع
        col_date.setCellValueFactory(new PropertyValueFactory<>("createdAt"));
        //N°Vente
        col_num.setCellValueFactory(new PropertyValueFactory<>("numeroOrder"));
        //Total TTC
        col_ttc.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));

        //Nom d'utilisateur
        col_user.setCellValueFactory(cellData -> {
            // A sale without a creator shows an empty user cell.
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = createur != null ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });

    }

    /**
     * Installs the unfiltered page builder, and Pagination calls CreatePage with a zero-based
     * index whenever it needs a page. Calling this again after a dialog or a delete puts the list
     * back on the unfiltered source and drops any search or date filter in effect.
     */
    private void GetData() throws Exception {
        pagination.setPageFactory((Integer index) -> CreatePage(index));
    }

    /**
     * Opens DetailsVente for a new sale through WindowsComponent. It uses initWindow, where
     * Modifier uses initForUpdate with an existing sale. When OpenWithParametrs returns, the
     * unfiltered page factory is reinstalled.
     */
    @FXML
    private void Ajouter(ActionEvent event) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VentesAuComptoir/DetailsVente.fxml"));
        Parent root = fxmlLoader.load();
        DetailsVenteController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Update Achat", true);
        //init data
        GetData();
    }

    /**
     * Lets the user pick a document type in TypeImpression, then reads getSelectedType after
     * OpenWithParametrs returns and calls one printer. The codes are: 1 imprimerFactureVenteA5, 2
     * imprimerFactureVente, 3 imprimerBonCommandeA5, 4 imprimerBonCommande, 5
     * imprimerBonCommandeSmall, 6 imprimerBonLivraisonA5, 7 imprimerBonLivraison, 8
     * imprimerBonLivraisonSmall, 12 imprimerBonVenteA5, 13 imprimerBonVenteA4, 14
     * imprimerBonVente. Any other value prints nothing.
     */
    @FXML
    private void Imprimer(VenteModel vente) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Impression/TypeImpression.fxml"));
        Parent root = fxmlLoader.load();
        TypeImpressionController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, "vente au comptoire");
        windowsTMP.OpenWithParametrs(root, "Imression", false);
        System.out.print("controller.getSelectedType() = " + controller.getSelectedType());

        // The checks are separate ifs on one value and every code is distinct, so at most one
        // printer runs. The codes are not in numeric order, so check the whole chain before adding
        // a type.
        if (controller.getSelectedType() == 1) {
            imprimerFactureVenteA5(vente);
            //  Facture_vente a5 
        }

        if (controller.getSelectedType() == 2) {
            imprimerFactureVente(vente);
        }
        if (controller.getSelectedType() == 8) {
            imprimerBonLivraisonSmall(vente);
        }
        if (controller.getSelectedType() == 7) {
            imprimerBonLivraison(vente);
        }
        if (controller.getSelectedType() == 6) {
            imprimerBonLivraisonA5(vente);
            //  bon livraison a5 
        }

        if (controller.getSelectedType() == 4) {
            imprimerBonCommande(vente);
        }
        if (controller.getSelectedType() == 3) {
            imprimerBonCommandeA5(vente);
            //  bon Commande a5 
        }

        if (controller.getSelectedType() == 5) {
            imprimerBonCommandeSmall(vente);
        }

        if (controller.getSelectedType() == 13) {
            imprimerBonVenteA4(vente);
        }

        if (controller.getSelectedType() == 14) {
            imprimerBonVente(vente);
        }

        if (controller.getSelectedType() == 12) {
            imprimerBonVenteA5(vente);
        }
    }

    /**
     * Opens DetailsVente prefilled through initForUpdate with the chosen row's sale and its
     * window. When OpenWithParametrs returns, the unfiltered page factory is reinstalled so the
     * list is fetched again.
     */
    @FXML
    private void Modifier(VenteModel venteTMP) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VentesAuComptoir/DetailsVente.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        DetailsVenteController controller = fxmlLoader.getController();
        controller.initForUpdate(venteTMP, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Update Achat", true);
        GetData();
    }

    /**
     * Installs the search page builder. CreatePageSearch reads the search field itself each time a
     * page is built, so every page uses the field's content at the moment that page is requested.
     */
    private void GetDataSearch(String value) throws Exception {
        pagination.setPageFactory((Integer index) -> CreatePageSearch(index));
    }

    /**
     * Wires two search triggers. Emptying the field restores the unfiltered list, and pressing
     * Enter with text installs the search page builder. Typing alone never starts a search.
     */
    private void SearchMethode() {

        // The listener runs on every text change, including changes made from code, but acts only
        // when the new text is empty. It then fetches the first unfiltered page on the FX thread
        // just to read meta.total and meta.per_page. A failed request is swallowed and the
        // previous values are kept.
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null) {
                try {
                    RecevedDataHttp.clear();
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllVentesComptoirSansFacture());
                    objectTMP.getJSONArray("data");
                    total = objectTMP.getJSONObject("meta").getInt("total");
                    per_page = objectTMP.getJSONObject("meta").getInt("per_page");
                } catch (Exception e) {
                }
                // Example: total 47 and per_page 15 give 47 / 15 = 3 by integer division, plus 1,
                // so 4 pages. CreatePage later sets meta.last_page as the count whenever the two
                // differ.
                int Pagecount = ((total / per_page) + 1);
                System.out.println("Pagecount " + Pagecount);
                // Puts the unfiltered builder back in place of the search builder installed by
                // Enter.
                pagination.setPageFactory((Integer index) -> CreatePage(index));
                pagination.setPageCount(Pagecount);
            }
        });
        // Only the Enter key is handled, and every other key passes through unchanged.
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent e) {

                if (e.getCode() == KeyCode.ENTER) {

                    // An empty field at Enter gets a localized notice instead of a search. With a
                    // language other than fr or arb, the alert shows with its default texts.
                    // showAndWait blocks until the user closes it.
                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        alert.showAndWait();
                    } else {
                        // Exceptions from installing the search builder are ignored here. Failures
                        // of the page load itself are handled inside the builder's task.
                        try {
                            GetDataSearch(Text_Recherche.getText());

                        } catch (Exception ex) {

                        }
                    }
                }
            }
        });
    }

    /**
     * Prepares a return for one sale. It fetches the sale's details, rebuilds the shared product
     * list from stocked and out-of-stock lines the same way the print methods do, attaches it to
     * the sale, and opens DetailVenteRetour with the mode text comptoir. The FXML is loaded before
     * the network request.
     */
    @FXML
    private void RetourVent(VenteModel data) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/VenteRetourne/DetailVenteRetour.fxml"));
        Parent root = fxmlLoader.load();
        // Cleared first because the list is static and still holds the lines of whichever sale was
        // processed last.
        ObservableListExemplairesPannier.clear();
        // Blocking GET on the calling thread, which is the FX thread when started from the icon
        // column. data.exemplaires holds the stocked lines, and a response without it throws
        // JSONException before any window opens.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(data.getId()));
        JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");

        // Each stocked line joins exemplaire_details with its depot into an ExemplaireModel, then
        // overrides quantity and price with the line's own quantite and prix. ExemplaireModel
        // derives totalHT from those two strings, and the result is copied as text into totalfact.
        for (int i = 0; i < item.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
            ObservableListExemplairesPannier.add(exemplaire);
        }

        // Out-of-stock lines are optional. When hors_stock is present, each entry becomes a new
        // ExemplaireModel flagged with setHorsStock(true), and its one prix value is copied into
        // prixVente, prixGros and prixDetail.
        if (objectTMP.getJSONObject("data").has("hors_stock")) {
            System.out.println("has exemp hors stock ");
            JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
            for (int i = 0; i < hors_stock.length(); i++) {
                ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setHorsStock(true);
                // reference is set only when the key exists, so an entry without one keeps
                // ExemplaireModel's default for that field.
                if (hors_stock.getJSONObject(i).has("reference")) {
                    exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                }
                // id, designation, prix and quantite are read with get, which throws JSONException
                // if a key is missing. Only reference is optional.
                exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                exemplaireTMP.setQuantiteActuel("10000");
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");

                ObservableListExemplairesPannier.add(exemplaireTMP);
            }
        }
        // The sale carries the rebuilt list into DetailVenteRetourController, which receives the
        // window, the sale and the comptoir mode.
        data.setListProduits(ObservableListExemplairesPannier);

        DetailVenteRetourController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, data, "comptoir");
        windowsTMP.OpenWithParametrs(root, "Update Achat", true);
        //init data
        GetData();
    }

    /**
     * Prints an invoice for one sale on the standard layout (type 2). A null sale only raises a
     * warning. Otherwise the details are fetched again and the product list rebuilt. The report
     * then gets shop data, the user's legal identifiers, client data, totals with the currency
     * name appended, payment mode, stamp, paid and remaining amounts, and client credit.
     */
    @FXML

    public void imprimerFactureVente(VenteModel element) throws SQLException, JRException, IOException, Exception {
        if (element == null) {
            Alert alert = new Alert(AlertType.WARNING);
            alert.setTitle("Avertissement");
            alert.setHeaderText("Alerte :   ");
            alert.setContentText("Veuillez Sélectionner vente d'abord!");
            alert.showAndWait();
        } else {
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            // codeBarre and codeBarreAttribut must be present as strings in the response.
            // getString throws JSONException otherwise, and nothing is printed.
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");

            // Stocked lines are added first and out-of-stock lines after them, which is the order
            // in which the collection reaches the report.
            for (int i = 0; i < item.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }

            if (objectTMP.getJSONObject("data").has("hors_stock")) {
                System.out.println("has exemp hors stock ");
                JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
                for (int i = 0; i < hors_stock.length(); i++) {
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setHorsStock(true);
                    if (hors_stock.getJSONObject(i).has("reference")) {
                        exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                    }
                    exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                    exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                    exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                    exemplaireTMP.setQuantiteActuel("10000");
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");

                    ObservableListExemplairesPannier.add(exemplaireTMP);
                }
            }
            // The report's item rows come from this list through the CollectionBeanParam
            // parameter, not from the main data source passed to fillReport.
            element.setListProduits(ObservableListExemplairesPannier);

            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListProduits());
            HashMap<String, Object> para = new HashMap<String, Object>();
            para.put("CollectionBeanParam", itemJRB);
            // Keys must match the parameter names declared in the JRXML. A key the report does not
            // declare is ignored, and a declared parameter left out gets the report's default.
            para.put("Date", element.getCreatedAt());
            para.put("NumDocument", element.getNumeroOrder() + "");
            // tht joins the total in words with the currency's en_lettre text with no separator,
            // so any spacing has to come from those strings.
            para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
            // The payment mode comes from the sale's versement when one exists, and is otherwise
            // the fixed text indéfini.
            para.put("modalite",
                    element.getVersement() != null ? element.getVersement().getModalite() : "indéfini"
            );
            para.put("Modele", "Facture de vente");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("attcodebarre", "Réf :" + attcodebarre);
            // GetInfoMagasin makes a second blocking request, so each print costs two round trips
            // to the server.
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            // Tel and Tel2 both take the shop phone, and missing shop phone, email and site print
            // as a slash.
            para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
            para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
            // RC, NIF and NIS come from the logged-in user, not from the shop record.
            para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
            // Client fields need a non-null client, because getNom and the other getters are
            // called on it directly.
            para.put("Concerner", element.getClient().getNom());
            // toString is called on the client's RC, NIF and NIS values below, so those getters
            // must not return Java null.
            para.put("email_Concerner", element.getClient().getEmail());
            para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : " ");
            para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : " ");
            para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
            // The client's address and phone are replaced by a single space when null.
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");
            para.put("Concerner", element.getClient().getNom());

            // Money values are passed as text: the sale's string, a space, and the currency's
            // French designation. A TTC of 1500.00 becomes 1500.00 followed by a space and that
            // designation.
            para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            // The stamp amount is TTC times the timbre rate divided by 100, so TTC 2000 with rate
            // 1 gives 2000 * 1 / 100 = 20.0. Both strings must parse as numbers, otherwise
            // NumberFormatException or NullPointerException stops the print before any report
            // opens.
            double Timbre = ((Double.parseDouble(element.getTotalTTC())) * (Double.parseDouble(element.getTimbre()))) / 100;
            para.put("somme_timber", Timbre + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", element.getTva());
            // timber carries the rate itself, while somme_timber above carries the computed
            // amount.
            para.put("timber", element.getTimbre() != null ? element.getTimbre() : "0");
            para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("restant", element.getRestantTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            // The amount already paid is TTC minus the remaining amount, so TTC 2000 and restant
            // 500 give 1500.0, printed in Double's default format.
            double versementTotal = Double.parseDouble(element.getTotalTTC()) - Double.parseDouble(element.getRestantTotal());
            para.put("vers_total", versementTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            // Client credit is read from the client record as it came with the listed sale.
            para.put("credit_client", element.getClient().getCreditTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

            // The JRXML path is relative to the process working directory, and the file is
            // compiled again on every print. A missing Fichier folder or file makes the load throw
            // JRException.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFactureVente.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            // JREmptyDataSource supplies one empty record, so the main report body is filled once
            // and the item lines appear through the collection parameter.
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            new JasperViewer(jp, false);
            // Passing false keeps the application running when the viewer window is closed.
            JasperViewer.viewReport(jp, false);
        }

    }

    /**
     * Prints a sale slip on the BonCommandeVenteAuComptoire layout (type 14). Unlike the invoices
     * it has no null guard, and it passes no payment mode, stamp, paid, remaining or credit
     * figures. element must not be null, because getId is read at once.
     */
    @FXML

    public void imprimerBonVente(VenteModel element) throws SQLException, JRException, IOException, Exception {
        // Rebuilds the lines exactly as imprimerFactureVente does. Keep all the rebuild loops in
        // this class matching if the response format changes.
        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
        JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");

        for (int i = 0; i < item.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
            ObservableListExemplairesPannier.add(exemplaire);
        }

        // In this loop id is set before reference, but each setter writes its own field, so the
        // order has no effect on the result.
        if (objectTMP.getJSONObject("data").has("hors_stock")) {
            System.out.println("has exemp hors stock ");
            JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
            for (int i = 0; i < hors_stock.length(); i++) {
                ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setHorsStock(true);
                exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                if (hors_stock.getJSONObject(i).has("reference")) {
                    exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                }
                exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                exemplaireTMP.setQuantiteActuel("10000");
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");

                ObservableListExemplairesPannier.add(exemplaireTMP);
            }
        }
        // The rebuilt list reaches the report through the sale, by way of getListProduits on the
        // next line.
        element.setListProduits(ObservableListExemplairesPannier);

        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListProduits());
        HashMap<String, Object> para = new HashMap<String, Object>();
        para.put("CollectionBeanParam", itemJRB);
        para.put("Date", element.getCreatedAt());
        para.put("NumDocument", element.getNumeroOrder() + "");
        // The total in words is followed directly by the currency's en_lettre text.
        para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        para.put("Modele", "Bon de vente");
        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        // The shop address and the user-level identifiers are filled the same way as in the
        // invoice.
        para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
        para.put("Concerner", element.getClient().getNom());
        para.put("codebarre", codebarre);
        para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        // toString is called on the client's email, RC, NIF and NIS, so none of those getters may
        // return Java null here.
        para.put("email_Concerner", element.getClient().getEmail().toString() != "null" ? element.getClient().getEmail() : "/");
        para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : "/");
        para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : "/");
        para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
        // Address and phone fall back to a single space, as in the invoice.
        para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
        para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");
        para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TVA", element.getTva());
        // A null discount is printed as 0 followed by the currency designation.
        para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

        para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
        para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

        // Same layout family as imprimerBonVenteA4 and imprimerBonVenteA5, which load the A4 and
        // A5 variants of this file.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCommandeVenteAuComptoire.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    /**
     * Page builder for the unfiltered list. It shows the loading panes, starts a daemon thread
     * that fetches API page pageindex + 1, and returns the table at once. The API counts from 1,
     * so index 0 requests ?page=1. The table is filled later on the FX thread when the task
     * succeeds.
     */
    private Node CreatePage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        int pageAPI = pageindex + 1;

        Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {
            @Override
            protected ObservableList<VenteModel> call() throws Exception {
                ObservableList<VenteModel> tempList = FXCollections.observableArrayList();
                try {
                    // Runs off the FX thread. Only the network call and JSON parsing happen here,
                    // and every UI change goes through Platform.runLater or the task handlers.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllVentesComptoirSansFacture() + "?page=" + pageAPI);

                    if (objectTMP.has("meta")) {
                        // meta.last_page becomes both the page count and the number of visible
                        // indicators. It is applied only when it differs from the current count. A
                        // response without meta leaves the count unchanged.
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    // A response without a data array throws here, which fails the task.
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(VenteModel.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    // Rethrown so the task ends in the failed state and its onFailed handler runs.
                    throw ex;
                }
            }
        };

        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            // setAll keeps the same list object, so the table that already shows RecevedDataHttp
            // is updated in place.
            RecevedDataHttp.setAll(task.getValue());
            tabCommandesClient.setItems(RecevedDataHttp);
            // Row heights are tied again to the column header height after each load, through
            // updateTableHeaderBinding.
            updateTableHeaderBinding(tabCommandesClient);
        });

        // On failure the loading panes are hidden and the stack trace printed, and the table keeps
        // the rows of the previous load.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        // A daemon thread, so a pending request does not keep the JVM alive after the application
        // exits.
        th.setDaemon(true);
        th.start();
        // Every page index returns this same table node, and Pagination only displays it while its
        // items change.
        return tabCommandesClient;
    }

    /**
     * Search variant of CreatePage. It sends the text of the search field as search together with
     * the one-based page. The term is read when the page is built and captured as a local, so the
     * background thread never touches the text field.
     */
    private Node CreatePageSearch(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // Read here, on the FX thread where Pagination calls its factory. The task then uses only
        // this captured string.
        String searchTerm = Text_Recherche.getText();
        int pageAPI = pageindex + 1;

        Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {
            @Override
            protected ObservableList<VenteModel> call() throws Exception {
                ObservableList<VenteModel> tempList = FXCollections.observableArrayList();
                try {
                    // The term is URL-encoded as UTF-8 before being appended: bon 12 becomes
                    // bon+12, and é becomes %C3%A9.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllVentesComptoirSansFacture() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);
                    // The page count is updated from meta.last_page the same way as in CreatePage,
                    // so a search with fewer results shrinks the indicator.
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(VenteModel.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        // The results replace the contents of the shared list in place, just as an unfiltered load
        // does.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            RecevedDataHttp.setAll(task.getValue());
            tabCommandesClient.setItems(RecevedDataHttp);
            updateTableHeaderBinding(tabCommandesClient);
        });

        // A failed search hides the loading panes without printing the exception.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return tabCommandesClient;
    }

    /**
     * Hands the height property of the table's column header region to TorlaBex.bindRowHeight.
     * lookup finds nothing until the table has a skin, so in that case the binding is made from a
     * skin listener once a skin is set.
     */
    private void updateTableHeaderBinding(TableView<VenteModel> table) {
        Node header = table.lookup(".column-header-background");
        if (header == null) {
            // Fallback: wait for skin if header not yet available
            table.skinProperty().addListener((observable, oldSkin, newSkin) -> {
                if (newSkin != null) {
                    Node newHeader = table.lookup(".column-header-background");
                    // If the header is still missing when the new skin arrives, no binding is
                    // made.
                    if (newHeader != null) {
                        TorlaBex.bindRowHeight(table, ((Region) newHeader).heightProperty());
                    }
                }
            });
        } else {
            TorlaBex.bindRowHeight(table, ((Region) header).heightProperty());
        }
    }

    /**
     * French texts for the search field, the add button and five column titles. The filter label,
     * export button and phone column keep their FXML texts.
     */
    @FXML
    public void VersionFR() {

        Text_Recherche.setPromptText("tapez pour chercher d'un vente");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);

        btn_add.setText("Ajouter");

        col_num.setText("N°Vente");
        col_user.setText("Nom d'utilisateur");
        col_client.setText("Client");
        col_date.setText("Date de vente");
        col_ttc.setText("Montant TTC");
    }

    /**
     * Arabic texts, including the filter label, export button and phone column that VersionFR
     * leaves alone. The search field is aligned top right.
     */
    @FXML
    public void VersionArb() {
        label_filtrer.setText("البحث");
        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);

        btn_add.setText("أضف");
        exporter.setText("حفظ بصيغة ايكسل");

        col_num.setText("رقم ");
        col_user.setText("اسم المستخدم");
        col_client.setText("الزبون");
        col_date.setText("ناريخ البيع");
        col_ttc.setText("المبلغ الاجمالي شامل لضريبة");
        col_numclient.setText("رقم الهاتف");
    }

    /**
     * Blocking GET of the shop record, parsed from its data object. Every print method calls it
     * for the shop parameters, and it throws if the response has no data object.
     */
    private Magasin GetInfoMagasin() throws Exception {
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data = objectTMP.getJSONObject("data");
        return Magasin.fromJson(data);
    }

    /**
     * Prints the delivery note (type 7). Lines also get quantiteVendu from quantite. The shop
     * phone and email are put first and then replaced by the logged-in user's phone and email,
     * because a later put on the same HashMap key wins. Site, Ccp, Banque1 and Banque2 are single
     * spaces. No totals, taxes or stamp are passed.
     */
    @FXML

    public void imprimerBonLivraison(VenteModel element) throws SQLException, JRException, IOException, Exception {
        if (element == null) {
            Alert alert = new Alert(AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
        } else {
            // The same rebuild as in the invoice, except that each stocked line also records the
            // sold quantity.
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            for (int i = 0; i < item.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
                // quantiteVendu and quantiteAvendre take the same value, so the layout can show
                // either one.
                exemplaire.setQuantiteVendu(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");

                ObservableListExemplairesPannier.add(exemplaire);
            }
            // Out-of-stock entries do not get quantiteVendu, only quantiteAvendre.
            if (objectTMP.getJSONObject("data").has("hors_stock")) {
                System.out.println("has exemp hors stock ");
                JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
                for (int i = 0; i < hors_stock.length(); i++) {
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setHorsStock(true);
                    exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                    if (hors_stock.getJSONObject(i).has("reference")) {
                        exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                    }
                    exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                    exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                    exemplaireTMP.setQuantiteActuel("10000");
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                    
                    ObservableListExemplairesPannier.add(exemplaireTMP);
                }
            }
            // The rebuilt list reaches the report through getListProduits on the next line.
            element.setListProduits(ObservableListExemplairesPannier);

            JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(element.getListProduits());
            HashMap<String, Object> para = new HashMap<String, Object>();
            para.put("CollectionBeanParam", itemLivreurs);
            para.put("Date", element.getCreatedAt());
            // NumDocument falls back to Indéfini when the order number is null.
            para.put("NumDocument", element.getNumeroOrder() != null ? element.getNumeroOrder() : "Indéfini");
            para.put("Modele", "Bon de Livraison");
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
            para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
            para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
            // The address comes from the shop record, while RC, NIF and NIS above come from the
            // logged-in user.
            para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("attcodebarre", "Réf :" + attcodebarre);
            // These puts replace the shop's Tel, Tel2, Email and Site set a few lines above. The
            // report receives only the last value put on each key, here the user's phone and
            // email, with Indéfini when null.
            para.put("Tel", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
            para.put("Tel2", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
            para.put("Email", FXMLLoginController.user.getEmail() != null ? FXMLLoginController.user.getEmail() : "Indéfini");
            para.put("Site", " ");
            para.put("Ccp", " ");
            para.put("Banque1", " ");
            para.put("Banque2", " ");
            // Client data is limited to name, address, phone and imposition article, and the
            // address and phone fall back to Indéfini.
            para.put("Concerner", element.getClient().getNom());
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : "Indéfini");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : "Indéfini");
            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");
            // The JRXML is loaded from a path relative to the working directory and compiled on
            // every call.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonLivraison.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }
    }

    /**
     * Shows a save dialog that starts in the last used folder, and stores the chosen folder in
     * FXMLInitialController.path for the next export. Returns null when the dialog is cancelled.
     */
    public File save() {

        FileChooser fileChooser = new FileChooser();

        try {
            // If building or setting the initial folder throws, for example new File on a null
            // path, the C: drive root is used instead.
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));
        }
        // The pattern * accepts any name. The .xlsx extension is added in ExportDonnee, not here.
        fileChooser.getExtensionFilters().addAll(new ExtensionFilter("Excel Files", "*"));
        File f = fileChooser.showSaveDialog(save);
        // the dialog returns null when it is cancelled
        if (f != null) {
            FXMLInitialController.path = f.getParent();
        }
        return f;
    }

    /**
     * Writes the rows now in the table, which is only the loaded page, to a new .xlsx workbook
     * with one sheet. Nothing is written if the save dialog is cancelled.
     */
    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {

        int index = 0;

        File f = save();
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Vente par commande");
        // Row 0 first gets fixed French titles. The loop below then overwrites the same cells with
        // the table's current column titles, so the header follows the screen language.
        XSSFRow headrAbon = sheetAbon.createRow(0);
        headrAbon.createCell(0).setCellValue("N°Vente");
        headrAbon.createCell(1).setCellValue("Client");
        headrAbon.createCell(2).setCellValue("Montant TTC");
        headrAbon.createCell(3).setCellValue("Date de vente");
        headrAbon.createCell(4).setCellValue("Nom d'utilisateur");
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;
        // size() - 1 skips the last column, the action column appended by addButtonToTable. This
        // holds only while that column stays last.
        for (int j = 0; j < tabCommandesClient.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(tabCommandesClient.getColumns().get(j).getText());
        }
        // Data row i + 1 takes column j's value for table row i through getCellData. A null cell
        // is written as an empty string, and every value, amounts included, is stored as text.
        for (int i = 0; i < tabCommandesClient.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tabCommandesClient.getColumns().size() - 1; j++) {
                if (tabCommandesClient.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabCommandesClient.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }

        }

        // The file name is the chosen path, a fixed suffix, the current date as yyyy-MM-dd and
        // .xlsx. Choosing ventes in a folder writes ventes followed by the suffix, the date and
        // .xlsx in that folder.
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // try-with-resources closes the stream. A write failure is only printed to standard error
        // and the user sees no message.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_Vente" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Opens the payment window for one sale. It passes the TTC total, the total already paid as
     * text, the remaining amount, the type, the id, the sale itself and null as the last argument.
     * The unfiltered page factory is reinstalled when OpenWithParametrs returns.
     */
    @FXML
    private void AjouterVersementClient(VenteModel venteTMP) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));
        Parent root = fxmlLoader.load();
        DetailsVersementController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, venteTMP.getTotalTTC(), venteTMP.getVersementsTotal() + "", venteTMP.getRestantTotal(), venteTMP.getType(), venteTMP.getId(), venteTMP, null);
        windowsTMP.OpenWithParametrs(root, "Details versement", false);
        //init data
        GetData();
    }

    /**
     * Prints the order form (type 4) from ImpressionBonCommande_1.jrxml. Besides client and shop
     * data it passes TTC, HT, taxes, TVA, the stamp rate and amount, and the discount. It passes
     * no paid, remaining or client credit figures, and a null sale only raises an error alert.
     */
    @FXML

    public void imprimerBonCommande(VenteModel element) throws SQLException, JRException, IOException, Exception {
        if (element == null) {
            Alert alert = new Alert(AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
        } else {
            // Lines are rebuilt as in the invoice, without quantiteVendu.
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            for (int i = 0; i < item.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");

                ObservableListExemplairesPannier.add(exemplaire);
            }
            if (objectTMP.getJSONObject("data").has("hors_stock")) {
                System.out.println("has exemp hors stock ");
                JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
                for (int i = 0; i < hors_stock.length(); i++) {
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setHorsStock(true);
                    exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                    if (hors_stock.getJSONObject(i).has("reference")) {
                        exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                    }
                    exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                    exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                    exemplaireTMP.setQuantiteActuel("10000");
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");

                    ObservableListExemplairesPannier.add(exemplaireTMP);
                }
            }
            element.setListProduits(ObservableListExemplairesPannier);

            JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(element.getListProduits());
            HashMap<String, Object> para = new HashMap<String, Object>();
            para.put("CollectionBeanParam", itemLivreurs);
            para.put("Date", element.getCreatedAt());
            // A null order number becomes the text null here through string concatenation, unlike
            // the delivery printers.
            para.put("NumDocument", element.getNumeroOrder() + "");
            para.put("Modele", "Bon de commande");
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
            para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
            para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            // The total in words is passed as tht, joined directly with the currency's en_lettre
            // text.
            para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
            para.put("attcodebarre", "Réf :" + attcodebarre);
            para.put("Concerner", element.getClient().getNom());
            para.put("email_Concerner", element.getClient().getEmail());
            para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : " ");
            para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : " ");
            para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");
            para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", element.getTva());
            para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("timber", element.getTimbre() != null ? element.getTimbre() : "0");
            // Same stamp arithmetic as the invoices: TTC 800 with rate 2 gives 800 * 2 / 100 =
            // 16.0. Both values must be numeric text.
            double Timbre = ((Double.parseDouble(element.getTotalTTC())) * (Double.parseDouble(element.getTimbre()))) / 100;
            para.put("somme_timber", Timbre + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

            // The file name ends in _1. The A5 and small variants load ImpressionBonCommandeA5 and
            // ImpressionBonCommandeSmall instead.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonCommande_1.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }
    }

    /**
     * Sale slip on the A4 layout (type 13). Compared with imprimerBonVente it adds remaining, paid
     * and client credit figures. Like it, it has no null guard, so element must not be null.
     */
    @FXML

    public void imprimerBonVenteA4(VenteModel element) throws SQLException, JRException, IOException, Exception {

        // The shared list is cleared before the request, so a failed request leaves it empty.
        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
        JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
        for (int i = 0; i < item.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");

            ObservableListExemplairesPannier.add(exemplaire);
        }
        if (objectTMP.getJSONObject("data").has("hors_stock")) {
            System.out.println("has exemp hors stock ");
            JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
            for (int i = 0; i < hors_stock.length(); i++) {
                ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setHorsStock(true);
                exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                if (hors_stock.getJSONObject(i).has("reference")) {
                    exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                }
                exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                exemplaireTMP.setQuantiteActuel("10000");
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");

                ObservableListExemplairesPannier.add(exemplaireTMP);
            }
        }
        element.setListProduits(ObservableListExemplairesPannier);

        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListProduits());
        HashMap<String, Object> para = new HashMap<String, Object>();
        para.put("CollectionBeanParam", itemJRB);
        para.put("Date", element.getCreatedAt());
        para.put("NumDocument", element.getNumeroOrder() + "");
        para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        para.put("Modele", "Bon de vente");
        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        // The shop address and the user-level RC, NIF and NIS follow the same pattern as the other
        // printers.
        para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
        para.put("Concerner", element.getClient().getNom());
        para.put("codebarre", codebarre);
        para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        // toString is called on the client's email, RC, NIF and NIS, so those getters must return
        // non-null values.
        para.put("email_Concerner", element.getClient().getEmail().toString() != "null" ? element.getClient().getEmail() : "/");
        para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : "/");
        para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : "/");
        para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
        para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
        para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");
        para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TVA", element.getTva());
        para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("restant", element.getRestantTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        // Paid amount is TTC minus restant, so TTC 1200 and restant 200 give 1000.0. Both must be
        // numeric text.
        double versementTotal = Double.parseDouble(element.getTotalTTC()) - Double.parseDouble(element.getRestantTotal());
        para.put("vers_total", versementTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("credit_client", element.getClient().getCreditTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

        para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
        para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

        // Only the A4 layout file distinguishes this from imprimerBonVente, apart from the extra
        // payment parameters above.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCommandeVenteAuComptoireA4.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    /**
     * Appends an action column, titled by language, whose cells each hold five icons: print, edit,
     * payment, delete and return. The column carries no value. When an icon is clicked, the cell
     * finds its sale through getIndex on the table's items, so the lookup follows whatever row the
     * cell shows at that moment.
     */
    private void addButtonToTable() {
        TableColumn<VenteModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            // The French title is padded with spaces, which widens the column header.
            colBtn = new TableColumn("       Plus info      ");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }
        // The factory runs once for each cell the table creates, so every cell gets its own
        // tooltips, HBox and icons. A JavaFX Node can have only one parent, so one HBox could not
        // be shared across cells.
        Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>> cellFactory = new Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>>() {
            @Override
            public TableCell<VenteModel, Void> call(TableColumn<VenteModel, Void> param) {
                Tooltip label_update = new Tooltip("Modifier");
                Tooltip label_Delete = new Tooltip("Supprimer");
                Tooltip label_impression = new Tooltip("Imprimer document");
                Tooltip label_Versement = new Tooltip("Nouveau paiement");
                Tooltip label_Detail = new Tooltip("Remboursement");

                HBox ele = new HBox();
                final TableCell<VenteModel, Void> cell = new TableCell<VenteModel, Void>() {
                    {
                        // Each icon gets a hand cursor and size 20, and its colour is set per
                        // action.
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);
                        update.setSize("20");
                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.valueOf("#C02626"));
                        delete.setCursor(Cursor.HAND);
                        delete.setSize("20");

                        FontAwesomeIconView retour = new FontAwesomeIconView();
                        retour.setGlyphName("ARROW_LEFT");
                        retour.setSize("20");
                        retour.setFill(Color.ORANGERED);
                        retour.setCursor(Cursor.HAND);

                        FontAwesomeIconView File = new FontAwesomeIconView();

                        File.setGlyphName("PRINT");
                        File.setFill(Color.valueOf("#155DFC"));
                        File.setCursor(Cursor.HAND);
                        File.setSize("20");
                        FontAwesomeIconView mony = new FontAwesomeIconView();

                        mony.setGlyphName("MONEY");
                        mony.setFill(Color.RED);
                        mony.setCursor(Cursor.HAND);
                        mony.setSize("20");
                        // Tooltips are attached per icon, and the return icon uses label_Detail.
                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        Tooltip.install(File, label_impression);
                        Tooltip.install(mony, label_Versement);

                        Tooltip.install(retour, label_Detail);

                        // Icons are added in display order: print, edit, payment, delete, return.
                        ele.getChildren().add(File);

                        ele.getChildren().add(update);
                        ele.getChildren().add(mony);
                        ele.getChildren().add(delete);

                        ele.getChildren().add(retour);
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);

                        // Delete asks for confirmation, then sends the delete request only when
                        // the pressed button's text is OK. The server's reply string is shown as
                        // is, and afterwards the unfiltered list is reloaded.
                        delete.setOnMouseClicked((MouseEvent e) -> {
                            // getIndex gives the row this cell renders now. Reading it at click
                            // time matters because cells are reused for other rows while
                            // scrolling.
                            VenteModel element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer vente ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف البيع؟");
                            }

                            alert.showAndWait();
                            // showAndWait has returned once the dialog closed, so getResult holds
                            // the button the user pressed.
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                    // Blocking request on the FX thread, and its returned text
                                    // becomes the content of the information alert below.
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteVentesComptoir(element.getId()));
                                    Alert Message = new Alert(AlertType.INFORMATION);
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
                                    GetData();
                                } catch (Exception ex) {
                                    // A failed delete is only printed. The reload does not run,
                                    // because GetData sits inside the try after the request.
                                    System.out.println("err supp " + ex);
                                }
                            }
                        });

                        // Edit, payment and print failures show up only as stack traces.
                        update.setOnMouseClicked((MouseEvent e) -> {
                            VenteModel element = getTableView().getItems().get(getIndex());
                            try {
                                Modifier(element);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        });

                        mony.setOnMouseClicked((MouseEvent e) -> {
                            VenteModel element = getTableView().getItems().get(getIndex());
                            try {
                                AjouterVersementClient(element);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        });

                        // Errors from the return flow are ignored, and the table is refreshed
                        // anyway so its cells are redrawn from the current items.
                        retour.setOnMouseClicked((MouseEvent e) -> {
                            VenteModel element = getTableView().getItems().get(getIndex());
                            try {
                                RetourVent(element);

                            } catch (Exception ex) {

                            }

                            tabCommandesClient.refresh();
                        });

                        File.setOnMouseClicked((MouseEvent e) -> {
                            VenteModel element = getTableView().getItems().get(getIndex());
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

        // Appended after the columns declared in the FXML.
        colBtn.setCellFactory(cellFactory);
        tabCommandesClient.getColumns().add(colBtn);

    }

    /**
     * Opens the general filter window and gives it this controller and the label Vente au
     * comptoire. GetDataFiltrage is the public method that installs filtered pages on this
     * controller.
     */
    @FXML
    private void Filtrer() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Filtrage/FiltrageGenerale.fxml"));
        Parent root = fxmlLoader.load();
        FiltrageGeneraleController controller = fxmlLoader.getController();
        controller.initWindowVenteComptoire(windowsTMP, this, "Vente au comptoire");
        windowsTMP.OpenWithParametrs(root, "Filtrage", false);

    }

    /**
     * Stores the start date, end date and user id, then installs the filtered page builder in
     * place of any search or unfiltered builder. The values stay in fields until the next call, so
     * moving between pages keeps the same filter.
     */
    public void GetDataFiltrage(String datedebut, String datefin, String IdUser) throws Exception {
        this.datedebut = datedebut;
        this.datefin = datefin;
        this.IdUser = IdUser;
        // The factory lambda itself reads no criteria. CreatePageFiltrage copies the fields each
        // time a page is requested.
        pagination.setPageFactory((Integer index) -> CreatePageFiltrage(index));
    }

    private Node CreatePageFiltrage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        int pageAPI = pageindex + 1;
        // Copied into locals on the FX thread, so the background task uses the criteria in force
        // when the page was requested, even if GetDataFiltrage runs again in the meantime.
        String start = datedebut;
        String end = datefin;

        String userId = IdUser;

        Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {
            @Override
            protected ObservableList<VenteModel> call() throws Exception {
                ObservableList<VenteModel> tempList = FXCollections.observableArrayList();
                try {
                    // getRouteFiltrageDate builds the URL from the journal path, the one-based
                    // page as text, the two dates and the user id. Index 0 sends page 1.
                    JSONObject objectTMP = NetworkApi.httpGet(
                            ExternalRoute.getRouteFiltrageDate(
                                    "/api/v1/journal-ventes-comptoir-nonfacture",
                                    String.valueOf(pageAPI),
                                    start,
                                    end,
                                    userId
                            )
                    );
                    // The page count follows meta.last_page of the filtered result, as in the
                    // other builders.
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(VenteModel.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        // A successful filtered load replaces the shared list's contents, just as the other
        // builders do.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            RecevedDataHttp.setAll(task.getValue());
            tabCommandesClient.setItems(RecevedDataHttp);
            updateTableHeaderBinding(tabCommandesClient);
        });

        // Unlike the search builder, a failed filtered load prints its exception.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return tabCommandesClient;
    }

    /**
     * Sale slip on the A5 layout (type 12). The parameters match imprimerBonVenteA4 and only the
     * JRXML file differs. element must not be null.
     */
    @FXML

    public void imprimerBonVenteA5(VenteModel element) throws SQLException, JRException, IOException, Exception {

        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
        JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
        for (int i = 0; i < item.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");

            ObservableListExemplairesPannier.add(exemplaire);
        }
        if (objectTMP.getJSONObject("data").has("hors_stock")) {
            System.out.println("has exemp hors stock ");
            JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
            for (int i = 0; i < hors_stock.length(); i++) {
                ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setHorsStock(true);
                exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                if (hors_stock.getJSONObject(i).has("reference")) {
                    exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                }
                exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                exemplaireTMP.setQuantiteActuel("10000");
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");

                ObservableListExemplairesPannier.add(exemplaireTMP);
            }
        }
        element.setListProduits(ObservableListExemplairesPannier);

        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListProduits());
        HashMap<String, Object> para = new HashMap<String, Object>();
        para.put("CollectionBeanParam", itemJRB);
        para.put("Date", element.getCreatedAt());
        para.put("NumDocument", element.getNumeroOrder() + "");
        para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        para.put("Modele", "Bon de vente");
        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
        para.put("Concerner", element.getClient().getNom());
        para.put("codebarre", codebarre);
        para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("email_Concerner", element.getClient().getEmail().toString() != "null" ? element.getClient().getEmail() : "/");
        para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : "/");
        para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : "/");
        para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
        para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
        para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");
        para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TVA", element.getTva());
        para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("restant", element.getRestantTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        // Paid amount: TTC 600 minus restant 150 gives 450.0.
        double versementTotal = Double.parseDouble(element.getTotalTTC()) - Double.parseDouble(element.getRestantTotal());
        para.put("vers_total", versementTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("credit_client", element.getClient().getCreditTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

        para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
        para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

        // The A5 variant of the sale slip layout is loaded from the working directory and compiled
        // on each call.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCommandeVenteAuComptoireA5.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    /**
     * Invoice on the A5 layout (type 1). The null guard and parameter map match
     * imprimerFactureVente, and only the JRXML file differs.
     */
    @FXML

    public void imprimerFactureVenteA5(VenteModel element) throws SQLException, JRException, IOException, Exception {
        if (element == null) {
            Alert alert = new Alert(AlertType.WARNING);
            alert.setTitle("Avertissement");
            alert.setHeaderText("Alerte :   ");
            alert.setContentText("Veuillez Sélectionner vente d'abord!");
            alert.showAndWait();
        } else {
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");

            for (int i = 0; i < item.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }

            if (objectTMP.getJSONObject("data").has("hors_stock")) {
                System.out.println("has exemp hors stock ");
                JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
                for (int i = 0; i < hors_stock.length(); i++) {

                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setHorsStock(true);
                    if (hors_stock.getJSONObject(i).has("reference")) {
                        exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                    }
                    exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                    exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                    exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                    exemplaireTMP.setQuantiteActuel("10000");
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");

                    ObservableListExemplairesPannier.add(exemplaireTMP);
                }
            }
            // The sale carries the rebuilt list, and the report reads it through
            // CollectionBeanParam.
            element.setListProduits(ObservableListExemplairesPannier);

            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListProduits());
            HashMap<String, Object> para = new HashMap<String, Object>();
            para.put("CollectionBeanParam", itemJRB);
            para.put("Date", element.getCreatedAt());
            para.put("NumDocument", element.getNumeroOrder() + "");
            para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
            // The payment mode is indéfini when the sale has no versement.
            para.put("modalite",
                    element.getVersement() != null ? element.getVersement().getModalite() : "indéfini"
            );
            para.put("Modele", "Facture de vente");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("attcodebarre", "Réf :" + attcodebarre);
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
            para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
            para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
            para.put("Concerner", element.getClient().getNom());
            para.put("email_Concerner", element.getClient().getEmail());
            para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : " ");
            para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : " ");
            para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");
            para.put("Concerner", element.getClient().getNom());

            para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            // Example: TTC 350 and rate 1 give a stamp amount of 3.5. Both values must parse as
            // numbers.
            double Timbre = ((Double.parseDouble(element.getTotalTTC())) * (Double.parseDouble(element.getTimbre()))) / 100;
            para.put("somme_timber", Timbre + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", element.getTva());
            para.put("timber", element.getTimbre() != null ? element.getTimbre() : "0");
            para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("restant", element.getRestantTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            // Paid amount: TTC 350 minus restant 100 gives 250.0.
            double versementTotal = Double.parseDouble(element.getTotalTTC()) - Double.parseDouble(element.getRestantTotal());
            para.put("vers_total", versementTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("credit_client", element.getClient().getCreditTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

            // Only this file name distinguishes the A5 invoice from the standard one.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFactureVenteA5.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }

    }

    /**
     * Delivery note on the A5 layout (type 6). It is built like imprimerBonLivraison, including
     * the user's phone and email replacing the shop's, and only the JRXML file differs.
     */
    @FXML

    public void imprimerBonLivraisonA5(VenteModel element) throws SQLException, JRException, IOException, Exception {
        if (element == null) {
            Alert alert = new Alert(AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
        } else {
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            for (int i = 0; i < item.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
                // As in the other delivery printers, stocked lines record the quantity as both
                // quantiteVendu and quantiteAvendre.
                exemplaire.setQuantiteVendu(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");

                ObservableListExemplairesPannier.add(exemplaire);
            }
            if (objectTMP.getJSONObject("data").has("hors_stock")) {
                System.out.println("has exemp hors stock ");
                JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
                for (int i = 0; i < hors_stock.length(); i++) {
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setHorsStock(true);
                    exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                    if (hors_stock.getJSONObject(i).has("reference")) {
                        exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                    }
                    exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                    exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                    exemplaireTMP.setQuantiteActuel("10000");
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                    
                    ObservableListExemplairesPannier.add(exemplaireTMP);
                }
            }
            element.setListProduits(ObservableListExemplairesPannier);

            JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(element.getListProduits());
            HashMap<String, Object> para = new HashMap<String, Object>();
            para.put("CollectionBeanParam", itemLivreurs);
            para.put("Date", element.getCreatedAt());
            para.put("NumDocument", element.getNumeroOrder() != null ? element.getNumeroOrder() : "Indéfini");
            para.put("Modele", "Bon de Livraison");
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
            para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
            para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("attcodebarre", "Réf :" + attcodebarre);
            // These later puts win over the shop values set just above, so the note shows the
            // logged-in user's phone and email.
            para.put("Tel", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
            para.put("Tel2", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
            para.put("Email", FXMLLoginController.user.getEmail() != null ? FXMLLoginController.user.getEmail() : "Indéfini");
            para.put("Site", " ");
            para.put("Ccp", " ");
            para.put("Banque1", " ");
            para.put("Banque2", " ");
            para.put("Concerner", element.getClient().getNom());
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : "Indéfini");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : "Indéfini");
            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

            // Loads the A5 delivery layout, relative to the working directory.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonLivraisonA5.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }
    }

    /**
     * Delivery note on the small layout (type 8). The data is the same as for the other two
     * delivery printers, and a null sale only raises an error alert.
     */
    @FXML

    public void imprimerBonLivraisonSmall(VenteModel element) throws SQLException, JRException, IOException, Exception {
        if (element == null) {
            Alert alert = new Alert(AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
        } else {
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            for (int i = 0; i < item.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteVendu(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");

                ObservableListExemplairesPannier.add(exemplaire);
            }
            if (objectTMP.getJSONObject("data").has("hors_stock")) {
                System.out.println("has exemp hors stock ");
                JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
                for (int i = 0; i < hors_stock.length(); i++) {
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setHorsStock(true);
                    exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                    if (hors_stock.getJSONObject(i).has("reference")) {
                        exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                    }
                    exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                    exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                    exemplaireTMP.setQuantiteActuel("10000");
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                    
                    ObservableListExemplairesPannier.add(exemplaireTMP);
                }
            }
            element.setListProduits(ObservableListExemplairesPannier);

            JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(element.getListProduits());
            HashMap<String, Object> para = new HashMap<String, Object>();
            para.put("CollectionBeanParam", itemLivreurs);
            para.put("Date", element.getCreatedAt());
            para.put("NumDocument", element.getNumeroOrder() != null ? element.getNumeroOrder() : "Indéfini");
            para.put("Modele", "Bon de Livraison");
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
            para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
            para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("attcodebarre", "Réf :" + attcodebarre);
            // The user's phone and email replace the shop's here as well, and Site, Ccp and the
            // bank fields are single spaces.
            para.put("Tel", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
            para.put("Tel2", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
            para.put("Email", FXMLLoginController.user.getEmail() != null ? FXMLLoginController.user.getEmail() : "Indéfini");
            para.put("Site", " ");
            para.put("Ccp", " ");
            para.put("Banque1", " ");
            para.put("Banque2", " ");
            para.put("Concerner", element.getClient().getNom());
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : "Indéfini");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : "Indéfini");
            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

            // Only this small layout file sets it apart from the other delivery printers.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonLivraisonSmall.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }
    }

    /**
     * Order form on the A5 layout (type 3). The parameters match imprimerBonCommande, including
     * the stamp amount computed from TTC and the timbre rate.
     */
    @FXML

    public void imprimerBonCommandeA5(VenteModel element) throws SQLException, JRException, IOException, Exception {
        if (element == null) {
            Alert alert = new Alert(AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
        } else {
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            for (int i = 0; i < item.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");

                ObservableListExemplairesPannier.add(exemplaire);
            }
            if (objectTMP.getJSONObject("data").has("hors_stock")) {
                System.out.println("has exemp hors stock ");
                JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
                for (int i = 0; i < hors_stock.length(); i++) {
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setHorsStock(true);
                    exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                    if (hors_stock.getJSONObject(i).has("reference")) {
                        exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                    }
                    exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                    exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                    exemplaireTMP.setQuantiteActuel("10000");
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");

                    ObservableListExemplairesPannier.add(exemplaireTMP);
                }
            }
            element.setListProduits(ObservableListExemplairesPannier);

            JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(element.getListProduits());
            HashMap<String, Object> para = new HashMap<String, Object>();
            para.put("CollectionBeanParam", itemLivreurs);
            para.put("Date", element.getCreatedAt());
            para.put("NumDocument", element.getNumeroOrder() + "");
            para.put("Modele", "Bon de commande");
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
            para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
            para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
            para.put("attcodebarre", "Réf :" + attcodebarre);
            para.put("Concerner", element.getClient().getNom());
            para.put("email_Concerner", element.getClient().getEmail());
            para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : " ");
            para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : " ");
            para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");
            para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", element.getTva());
            para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("timber", element.getTimbre() != null ? element.getTimbre() : "0");
            // Stamp example: TTC 1000 with rate 1 gives 10.0. Both values must be numeric text.
            double Timbre = ((Double.parseDouble(element.getTotalTTC())) * (Double.parseDouble(element.getTimbre()))) / 100;
            para.put("somme_timber", Timbre + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

            // Loads the A5 order layout, relative to the working directory.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonCommandeA5.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }
    }

    /**
     * Order form on the small layout (type 5). Its null guard, line rebuild and parameters match
     * imprimerBonCommande, and only the JRXML file differs.
     */
    @FXML

    public void imprimerBonCommandeSmall(VenteModel element) throws SQLException, JRException, IOException, Exception {
        if (element == null) {
            Alert alert = new Alert(AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
        } else {
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            for (int i = 0; i < item.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");

                ObservableListExemplairesPannier.add(exemplaire);
            }
            if (objectTMP.getJSONObject("data").has("hors_stock")) {
                System.out.println("has exemp hors stock ");
                JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
                for (int i = 0; i < hors_stock.length(); i++) {
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setHorsStock(true);
                    exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                    if (hors_stock.getJSONObject(i).has("reference")) {
                        exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                    }
                    exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                    exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                    exemplaireTMP.setQuantiteActuel("10000");
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");

                    ObservableListExemplairesPannier.add(exemplaireTMP);
                }
            }
            element.setListProduits(ObservableListExemplairesPannier);

            JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(element.getListProduits());
            HashMap<String, Object> para = new HashMap<String, Object>();
            para.put("CollectionBeanParam", itemLivreurs);
            para.put("Date", element.getCreatedAt());
            para.put("NumDocument", element.getNumeroOrder() + "");
            para.put("Modele", "Bon de commande");
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
            para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
            para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
            para.put("attcodebarre", "Réf :" + attcodebarre);
            para.put("Concerner", element.getClient().getNom());
            para.put("email_Concerner", element.getClient().getEmail());
            para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : " ");
            para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : " ");
            para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");
            para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", element.getTva());
            para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("timber", element.getTimbre() != null ? element.getTimbre() : "0");
            // Same stamp formula as the other order forms: TTC 500 with rate 2 gives 10.0.
            double Timbre = ((Double.parseDouble(element.getTotalTTC())) * (Double.parseDouble(element.getTimbre()))) / 100;
            para.put("somme_timber", Timbre + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

            // Loads the small order layout and opens it in a viewer whose closing leaves the
            // application running.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonCommandeSmall.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }
    }
}
