/*
 * Drives the window that lists one client's unpaid credits. initWindow fills the client labels and
 * calls GetDataCreditsClients, which reads the pagination totals from the endpoint chosen by the
 * combo box. The Pagination then asks CreatePageCreditsNonPaye for each page, and each page is
 * fetched on a background task into the one shared TableView. The combo box items depend on the
 * user's subscription type and language, and fetches turn the selected label, French or Arabic,
 * into a REST path ending in the client id. Row buttons open a payment or details window and then
 * reload, while a checkbox column collects rows into VenteSelectionee, and the static allPage
 * cache holds every page's rows when select-all is ticked. initWindow must run after FXML loading
 * and before any type change, because every fetch reads Client.
 */
package torlabex.Caisse;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.CommandesClients.DetailsCommandeController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.CommandeClientModel;
import torlabex.Models.ModeleClient;
import torlabex.Models.ServiceModele;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;
import torlabex.Service.PrestationServiceController;
import torlabex.Ventes.VenteParCommande.DetailsVenteParCommandeController;
import torlabex.Ventes.VentesAuComptoir.DetailsVenteController;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsCreditsClientController implements Initializable {

    @FXML
    private Label fx_credit_non_paye;
    @FXML
    private JFXComboBox<String> type_credits_clients_fx;
    @FXML
    private JFXButton exporter1;
    @FXML
    private JFXButton payer;
    @FXML
    private TableView<VenteModel> TableCreditsClients;
    @FXML
    private TableColumn<VenteModel, String> nbrprod1;
    @FXML
    private TableColumn<VenteModel, String> col_ttc_client;
    @FXML
    private TableColumn<VenteModel, String> col_versement_client;
    @FXML
    private TableColumn<VenteModel, String> col_rest_client;
    @FXML
    private TableColumn<VenteModel, String> col_created_at_client;
    @FXML
    private Pagination paginationClient;
    private Stage save;
    /**
     * Total row count from the last meta block; static, so every instance of this controller
     * shares it.
     */
    private static int totalClient = 0;
    /**
     * Page size reported by the server and used as the divisor for the page count, so a
     * meta.per_page of zero would make GetDataCreditsClients throw ArithmeticException.
     */
    private static int per_page = 1;

    private ObservableList<VenteModel> RecevedDataHttpCreditsClients = FXCollections.observableArrayList();
    /**
     * Sales ticked for a multi-sale payment. The row checkboxes and the select-all box fill it,
     * every reload in GetDataCreditsClients empties it, and PayerPlusieursVentes hands it to
     * DetailsVersementController.
     */
    private ObservableList<VenteModel> VenteSelectionee = FXCollections.observableArrayList();
    /**
     * Rows of every page for the current credit type. SelectAllPage loads them only when
     * select-all is ticked and the list is empty. It is cleared in initialize and on each type
     * change, so the next select-all reloads for the new type.
     */
    private static ObservableList<VenteModel> allPage = FXCollections.observableArrayList();
    /**
     * Set by initWindow; every fetch builds its path from Client.getId(), so it has to be set
     * before any fetch runs.
     */
    private ModeleClient Client = null;
    private WindowsComponent currentWindow;
    @FXML
    private Label fx_nom;
    @FXML
    private Label nom;
    @FXML
    private Label fx_adresse;
    @FXML
    private Label adresse;
    @FXML
    private Label fx_telephone;
    @FXML
    private Label tel;
    @FXML
    private Label fx_email;
    @FXML
    private Label email;
    @FXML
    private Label fx_cmopte;
    @FXML
    private Label cb;
    @FXML
    private Label fx_nis;
    @FXML
    private Label nis;
    @FXML
    private Label fx_nif;
    @FXML
    private Label nif;
    @FXML
    private Label fx_rc;
    @FXML
    private Label rc;
    @FXML
    private Label fx_total_ttc;
    @FXML
    private Label totalTTc;
    @FXML
    private Label fx_verse;
    @FXML
    private Label verseTotal;
    @FXML
    private Label fx_reste;
    @FXML
    private Label restant;
    /**
     * Header checkbox of the selection column; its state is also copied to each page's rows as the
     * page loads.
     */
    private JFXCheckBox selectAllCheckBox = new JFXCheckBox();

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Binds the five FXML columns to VenteModel properties by name.
        initTableCreditsNonPaye();
        // allPage is static, so rows cached by an earlier window of this kind are dropped here.
        allPage.clear();
        // Arabic captions are applied first; the combo items below are picked by the same language
        // test.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        
        //// initialiser le typeVentes ComboBox
        if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                type_credits_clients_fx.getItems().addAll("Crédit initial", "Préstations");
                type_credits_clients_fx.setValue("Préstations");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                type_credits_clients_fx.getItems().addAll("الائتمان الأولي", "الخدمات");
                type_credits_clients_fx.setValue("الخدمات");
            }
        }
        // Stock subscriptions get six sale and order types, and stock_service gets the same six
        // plus services. An unknown subscription or language leaves the combo box empty with a
        // null value, and the switch in GetDataCreditsClients would then throw
        // NullPointerException.
        if (FXMLLoginController.user.getTypeAbonnement().equals("stock")) {
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                type_credits_clients_fx.getItems().addAll(
                        "Ventes au comptoir", "Ventes facturés", "Ventes par facilités", "Ventes par commande", "Commandes clients", "Crédit initial");
                type_credits_clients_fx.setValue("Ventes au comptoir");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                type_credits_clients_fx.getItems().addAll(
                        "البيع على المنضدة", "المبيعات بالفاتورة", "المبيعات بالتقسيط", "المبيعات حسب الطلب", "طلبات الزبائن", "الائتمان الأولي");
                type_credits_clients_fx.setValue("البيع على المنضدة");
            }

        }
        if (FXMLLoginController.user.getTypeAbonnement().equals("stock_service")) {

            if (FXMLLoginController.user.getLangage().equals("fr")) {
                type_credits_clients_fx.getItems().addAll(
                        "Ventes au comptoir", "Ventes facturés", "Ventes par facilités", "Ventes par commande", "Commandes clients", "Crédit initial", "Préstations");
                type_credits_clients_fx.setValue("Ventes au comptoir");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                type_credits_clients_fx.getItems().addAll(
                        "البيع على المنضدة", "المبيعات بالفاتورة", "المبيعات بالتقسيط", "المبيعات حسب الطلب", "طلبات الزبائن", "الائتمان الأولي", "الخدمات");
                type_credits_clients_fx.setValue("البيع على المنضدة");
            }
        }
        // The values above are set before ChangerType attaches its listeners, so they trigger no
        // fetch; the first load comes from initWindow once Client is known. For the same reason
        // the payer button is only adjusted on later changes, and since no default value is the
        // initial-credit label, it stays visible.
        try {
            ChangerType();
        } catch (Exception e) {
        }

        // The button column is added before the checkbox column, so the checkbox column ends up
        // last, and that last column is the one ExportDonnee1 leaves out.
        addButtonToTableNonPaye();
        addCheckBoxToTableClient();
    }
    //fonction pour changer entre les differentes types de Vente de comptoir

    private void ChangerType() throws Exception {

        // First listener: a new credit type empties the all-pages cache and reloads the page count
        // for that type; a fetch error is only printed.
        type_credits_clients_fx.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String t, String t1) { //type_credits_clients_fx selectionner

                try {
                    // clear selectPage
                    allPage.clear();
                    //GetDataInitial
                    GetDataCreditsClients();
                } catch (Exception ex) {
                    System.out.println("err chager type credit non paye : " + ex);
                }
            }
        });

        // Second listener: for initial credits in either language the multi-payment button is
        // hidden, and for every other type it is shown.
        type_credits_clients_fx.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String t, String t1) { //type_credits_clients_fx selectionner

                // get selected value
                if ((type_credits_clients_fx.getValue()).equals("الائتمان الأولي") || type_credits_clients_fx.getValue().equals("Crédit initial")) {
                    payer.setVisible(false);
                } else {
                    payer.setVisible(true);
                }
            }
        });
    }

    //fonction d'initilisation de la fenetre avec les informations du client
    public void initWindow(WindowsComponent currentWindow, ModeleClient Client, String total_ttc, String total_verse, String total_restant) throws Exception {
        // Stores the window and the client, fills the client labels, shows the three totals as the
        // caller passed them, and loads the page count for the current combo value.
        this.currentWindow = currentWindow;
        this.Client = Client;
        nom.setText(Client.getNom());
        adresse.setText(Client.getAdresse());
        rc.setText(Client.getRc());
        nis.setText(Client.getNis());
        nif.setText(Client.getNif());
        email.setText(Client.getEmail());
        cb.setText(Client.getCompteBencaire());
        tel.setText(Client.getPhone());
        totalTTc.setText(total_ttc);
        verseTotal.setText(total_verse);
        restant.setText(total_restant);
        System.out.println("type_credits_clients_fx value : " + type_credits_clients_fx.getValue());
        GetDataCreditsClients();
    }

    /**
     * Writes the rows currently in the table, which are only those of the displayed page, to an
     * .xlsx sheet. Row 0 holds the column titles, row i+1 holds the cell values of item i, and
     * null cells are written as empty strings.
     */
    @FXML
    void ExportDonnee1(ActionEvent event) {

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

        //// hedear
        index = 1;
        // size() - 1 skips the last column, the selection checkbox column. The Plus button column
        // has no value factory, so its cells come out as empty strings.
        for (int j = 0; j < TableCreditsClients.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(TableCreditsClients.getColumns().get(j).getText());
        }

        //// ligne
        for (int i = 0; i < TableCreditsClients.getItems().size(); i++) {
            // Data rows start at 1 because row 0 holds the titles; the header variable is reused
            // for each new row.
            headrAbon = sheetAbon.createRow(i + 1);

            for (int j = 0; j < TableCreditsClients.getColumns().size() - 1; j++) {

                if (TableCreditsClients.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(TableCreditsClients.getColumns().get(j).getCellData(i).toString());

                } else {
                    headrAbon.createCell(j).setCellValue("");
                }

            }
        }
        // The date suffix gives one file name per day, and FileOutputStream overwrites an existing
        // file, so exporting twice on the same day with the same chosen name replaces the earlier
        // file.
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // The chosen path is used as a prefix: choosing credits gives credits_DGStock_ListeDevis
        // followed by the yyyy-MM-dd date and .xlsx. If the dialog was cancelled, f is null, and
        // the NullPointerException raised while opening the stream is caught below, so no file is
        // written.
        try ( FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListeDevis" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);

        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Opens a save dialog in the application's configured folder and returns the chosen file, or
     * null when the user cancels. The filter accepts any name because ExportDonnee1 adds the
     * extension itself.
     */
    public File save() {
        //// ouvrir la fenetre d'ouverture de fichier
        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialDirectory(new File(torlabex.FXMLInitialController.path));
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Files", "*"));
        return fileChooser.showSaveDialog(save);
    }

    /**
     * Opens the payment window for all ticked sales at once. When nothing is ticked it shows a
     * notice in the user's language and returns without opening it. The list is reloaded once
     * OpenWithParametrs returns.
     */
    @FXML
    private void PayerPlusieursVentes() throws Exception {

        if (VenteSelectionee.isEmpty()) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);

            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Si vous souhaitez payer plusieurs ventes, veuillez sélectionner Ventes via case à cocher!");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {

                alert.setTitle("تنويه");
                alert.setHeaderText("تنويه :   ");
                alert.setContentText("إذا كنت ترغب في الدفع مقابل مبيعات متعددة، يرجى تحديد المبيعات عبر مربع الاختيار");
            }
            alert.showAndWait();
            return;
        }
        WindowsComponent windowsTMP = new WindowsComponent();
        // Same DetailsVersement view as the single payment, but set up through initWindowManyVente
        // with the whole selection list.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));
        Parent root = fxmlLoader.load();
        DetailsVersementController controller = fxmlLoader.getController();
        controller.initWindowManyVente(windowsTMP, VenteSelectionee);
        windowsTMP.OpenWithParametrs(root, "Many versements", false);
        // Reloading also clears VenteSelectionee, so the ticked set does not carry over to the
        // refreshed list.
        GetDataCreditsClients();
    }

    /**
     * *********************************************************************************************
     * //Parite Client
     * *********************************************************************************************
     */
    private void initTableCreditsNonPaye() {

        // PropertyValueFactory looks up each name as a property or getter on VenteModel; a name it
        // cannot find leaves that column blank rather than raising an error.
        nbrprod1.setCellValueFactory(new PropertyValueFactory<>("numeroOrder"));
        col_versement_client.setCellValueFactory(new PropertyValueFactory<>("totalVerse"));
        col_rest_client.setCellValueFactory(new PropertyValueFactory<>("restantTotal"));
        col_created_at_client.setCellValueFactory(new PropertyValueFactory<>("createdAt"));
        col_ttc_client.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));
    }

    //fonction traduction arabique
    @FXML
    public void VersionArb() {

        // Only captions defined in FXML are translated here; the Plus and selection columns get
        // their Arabic titles when they are created.
        fx_credit_non_paye.setText("الاعتمادات غير المدفوعة");
        type_credits_clients_fx.setPromptText("المدفوعات");
        col_ttc_client.setText("ضريبة القيمة المضافة الإجمالية");
        col_versement_client.setText("المبلغ الاجمالي المدفوع");
        col_rest_client.setText("المبلغ الاجمالي المتبقي");
        exporter1.setText("حفظ بصيغة ايكسل");
        payer.setText("الدفع مقابل مبيعات متعددة");
    }

    /**
     * Runs on the caller's thread. It fetches the first page of the selected credit type only to
     * read meta.total and meta.per_page, works out the page count, and installs the page factory;
     * CreatePageCreditsNonPaye loads the rows themselves.
     */
    @FXML
    private void GetDataCreditsClients() throws Exception {

        JSONObject objectTMP = null;
        // Fallback chosen by subscription type; each labelled case in the switch below replaces
        // it, so it is kept only for a value the switch does not list.
        if (FXMLLoginController.user.getTypeAbonnement().equals("stock") || FXMLLoginController.user.getTypeAbonnement().equals("stock_service")) {
            objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-non-factures/" + Client.getId());

        }
        if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {
            objectTMP = NetworkApi.httpGet("/api/v1/credit-client-prestations/" + Client.getId());
        }
        // A reload drops the current selection and empties the visible table before the new counts
        // arrive.
        VenteSelectionee.clear();
        RecevedDataHttpCreditsClients.clear();
        TableCreditsClients.getItems().clear();

        // Each French label and its Arabic counterpart map to the same endpoint; no page parameter
        // is sent, so the server's first page is returned.
        switch (type_credits_clients_fx.getValue()) {

            case "Ventes au comptoir":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-non-factures/" + Client.getId());
                break;
            case "Ventes facturés":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-factures/" + Client.getId());
                break;
            case "Ventes par facilités":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-facilites/" + Client.getId());
                break;
            case "Ventes par commande":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-commandes/" + Client.getId());
                break;
            case "Commandes clients":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-commandes/" + Client.getId());
                break;
            case "Préstations":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-prestations/" + Client.getId());
                break;
            case "Crédit initial":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-initial/" + Client.getId());
                break;

            case "البيع على المنضدة":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-non-factures/" + Client.getId());
                break;
            case "المبيعات بالفاتورة":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-factures/" + Client.getId());
                break;
            case "المبيعات بالتقسيط":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-facilites/" + Client.getId());
                break;
            case "المبيعات حسب الطلب":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-commandes/" + Client.getId());
                break;
            case "طلبات الزبائن":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-commandes/" + Client.getId());
                break;
            case "الائتمان الأولي":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-initial/" + Client.getId());
                break;
            case "الخدمات":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-prestations/" + Client.getId());
                break;
            default:
                if (FXMLLoginController.user.getTypeAbonnement().equals("stock") || FXMLLoginController.user.getTypeAbonnement().equals("stock_service")) {
                    objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-non-factures/" + Client.getId());
                }
                if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {
                    objectTMP = NetworkApi.httpGet("/api/v1/credit-client-prestations/" + Client.getId());
                }
                break;
        }
        RecevedDataHttpCreditsClients.clear();

        // Only the meta block of this first response is used; its data rows are ignored here.
        totalClient = objectTMP.getJSONObject("meta").getInt("total");
        per_page = objectTMP.getJSONObject("meta").getInt("per_page");
        int Pagecount = 1;
        // Example: total 25 with per_page 10 gives 25 % 10 = 5, so 25 / 10 + 1 = 3 pages. Total 20
        // gives exactly 2. Total 0 takes the else branch and yields 1 page.
        if ((totalClient != 0) && (totalClient % per_page) == 0) {
            Pagecount = totalClient / per_page;
        } else {
            Pagecount = (totalClient / per_page) + 1;
        }

        // The Pagination calls this factory with a zero-based index for each page it shows.
        paginationClient.setPageFactory((Integer pageIndex) -> CreatePageCreditsNonPaye(pageIndex));
        paginationClient.setPageCount(Pagecount);
    }

    /**
     * Returns the same TableView for every index and fills it asynchronously. The table is emptied
     * at once, and a Task on a daemon thread fetches the page and swaps the rows in when it
     * succeeds.
     */
    private Node CreatePageCreditsNonPaye(int pageindex) {
        RecevedDataHttpCreditsClients.clear();
        TableCreditsClients.getItems().clear();

        final Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {

            @Override
            protected ObservableList<VenteModel> call() throws InterruptedException, Exception {

                // Pagination indexes are zero-based while the API pages start at 1, so index 0
                // requests ?page=1.
                int page = pageindex + 1;
                ObservableList<VenteModel> pageData = FXCollections.observableArrayList();
                // récupérer la page; en cas d'échec la tâche échoue
                while (true) {
                    // The body returns pageData or rethrows on its first pass, so each page is
                    // requested once. A failure ends the task as failed, and the table stays as
                    // cleared above.
                    try {
                        JSONObject objectTMP = null;
                        // As in GetDataCreditsClients, every labelled case of the switch below
                        // replaces this fallback.
                        if (FXMLLoginController.user.getTypeAbonnement().equals("stock") || FXMLLoginController.user.getTypeAbonnement().equals("stock_service")) {
                            objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-non-factures/" + Client.getId() + "?page=" + page);

                        }
                        if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {
                            objectTMP = NetworkApi.httpGet("/api/v1/credit-client-prestations/" + Client.getId());
                        }

                        pageData.clear();

                        // The Arabic counter-sale label is not listed in this switch and reaches
                        // default, which for stock and stock_service requests the same
                        // non-factures page.
                        switch (type_credits_clients_fx.getValue()) {

                            case "Ventes au comptoir":
                                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-non-factures/" + Client.getId() + "?page=" + page);
                                break;
                            case "Ventes facturés":
                                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-factures/" + Client.getId() + "?page=" + page);
                                break;
                            case "Ventes par facilités":
                                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-facilites/" + Client.getId() + "?page=" + page);
                                break;
                            case "Ventes par commande":
                                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-commandes/" + Client.getId() + "?page=" + page);
                                break;
                            case "Commandes clients":
                                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-commandes/" + Client.getId() + "?page=" + page);
                                break;
                            case "Préstations":
                                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-prestations/" + Client.getId() + "?page=" + page);
                                break;
                            case "Crédit initial":
                                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-initial/" + Client.getId() + "?page=" + page);
                                break;

                            case "المبيعات بالفاتورة":
                                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-factures/" + Client.getId() + "?page=" + page);
                                break;
                            case "المبيعات بالتقسيط":
                                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-facilites/" + Client.getId() + "?page=" + page);
                                break;
                            case "المبيعات حسب الطلب":
                                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-commandes/" + Client.getId() + "?page=" + page);
                                break;
                            case "طلبات الزبائن":
                                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-commandes/" + Client.getId() + "?page=" + page);
                                break;
                            case "الائتمان الأولي":
                                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-initial/" + Client.getId() + "?page=" + page);
                                break;
                            case "الخدمات":
                                objectTMP = NetworkApi.httpGet("/api/v1/credit-client-prestations/" + Client.getId() + "?page=" + page);
                                break;
                            default:
                                if (FXMLLoginController.user.getTypeAbonnement().equals("stock") || FXMLLoginController.user.getTypeAbonnement().equals("stock_service")) {
                                    objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-non-factures/" + Client.getId() + "?page=" + page);
                                }
                                if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {
                                    objectTMP = NetworkApi.httpGet("/api/v1/credit-client-prestations/" + Client.getId());
                                }
                                break;
                        }

                        System.out.println("objectTMP : " + objectTMP);
                        // A response without a data array throws here, which fails the task.
                        JSONArray element = objectTMP.getJSONArray("data");
                        for (int i = 0; i < element.length(); i++) {

                            // Initial-credit rows have their own JSON layout and go through
                            // fromJsonCreditInitial, while every other type uses fromJson; each
                            // row gets the window's client attached.
                            if (!(type_credits_clients_fx.getValue()).equals("Crédit initial") && !(type_credits_clients_fx.getValue()).equals("الائتمان الأولي")) {

                                VenteModel vente = VenteModel.fromJson(element.getJSONObject(i));
                                vente.setClient(Client);

                                pageData.add(vente);

                            } else {
                                VenteModel vente = VenteModel.fromJsonCreditInitial(element.getJSONObject(i));
                                vente.setClient(Client);
                                pageData.add(vente);
                            }
                        }

                    } catch (Exception ex) {
                        System.out.println("err get credit client :" + ex);
                        throw ex;
                    }

                    return pageData;
                }
            }
        };

        // Runs on the FX thread. The fetched list replaces the table items, then the header
        // checkbox state is copied to each new row, so a ticked select-all stays ticked across
        // page changes.
        task.setOnSucceeded(event -> {
            TableCreditsClients.setItems(task.getValue());

            // appliquer l'état de la case à cocher principale aux lignes affichées
            boolean isSelected = selectAllCheckBox.isSelected();
            for (VenteModel vente : TableCreditsClients.getItems()) {
                // Through the bidirectional binding in the selection column, this also ticks or
                // unticks the row checkboxes being shown.
                vente.setSelected(isSelected); // Mettez à jour la propriété dans le modèle
            }
        });

        // A daemon thread, so a pending fetch does not keep the JVM running on exit.
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        // The Pagination shows this same table as every page, so the swap in setOnSucceeded is
        // what changes the visible rows.
        return TableCreditsClients;
    }

    /**
     * Appends an action column with a payment button and a details button per row. The user
     * language must be fr or arb; otherwise colBtn stays null and setCellFactory throws
     * NullPointerException.
     */
    private void addButtonToTableNonPaye() {
        TableColumn<VenteModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn<>("Plus");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn<>("المزيد");
        }

        Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>> cellFactory = new Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>>() {
            @Override
            public TableCell<VenteModel, Void> call(final TableColumn<VenteModel, Void> param) {
                final TableCell<VenteModel, Void> cell = new TableCell<VenteModel, Void>() {

                    // The buttons and their box are built once per cell and reused as the table
                    // recycles the cell for other rows.
                    private final JFXButton Btn_Versement = new JFXButton("");
                    private final JFXButton Btn_Details = new JFXButton("");
                    HBox ele = new HBox();

                    {
                        FontAwesomeIconView eye = new FontAwesomeIconView();
                        eye.setGlyphName("MONEY");
                        eye.setFill(Color.WHITE);
                        eye.setSize("15");
                        Btn_Versement.setGraphic(eye);
                        Btn_Versement.setStyle(
                                "-fx-background-color: green;-fx-background-ridus:12;"
                        );

                        FontAwesomeIconView d = new FontAwesomeIconView();
                        d.setGlyphName("EYE");
                        d.setFill(Color.WHITE);
                        d.setSize("15");
                        Btn_Details.setGraphic(d);
                        Btn_Details.setStyle(
                                "-fx-background-color:#0fa4ae;-fx-background-ridus:12;"
                        );

                        ele.getChildren().add(Btn_Versement); // nouv versement
                        ele.getChildren().add(Btn_Details); // details vente

                        ele.setSpacing(5);
                        ele.setAlignment(Pos.CENTER);

                        Btn_Versement.setOnAction((ActionEvent e) -> {

                            // The row is found at click time from getIndex, so the button acts on
                            // whichever sale the cell shows at that moment.
                            VenteModel element = getTableView().getItems().get(getIndex());
                            try {
                                AjouterNVVersment(element); // nouv versement
                            } catch (Exception ex) {
                                System.out.println("err " + ex);
                            }
                        });

                        /////// details vente
                        Btn_Details.setOnAction((ActionEvent e) -> {
                            VenteModel element = getTableView().getItems().get(getIndex());
                            try {
                                DetailsVente(element); // detail vente
                            } catch (Exception ex) {
                                System.out.println("err " + ex);
                            }
                        });

                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows below the data show no buttons.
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

        TableCreditsClients.getColumns().add(colBtn);

    }

    /**
     * Opens the payment window for one sale, passing its totals, type and id along with the model
     * itself, then reloads the list so the balances are fetched from the server again.
     */
    @FXML
    private void AjouterNVVersment(VenteModel vente) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));
        Parent root = fxmlLoader.load();
        DetailsVersementController controller = fxmlLoader.getController();
        // add nouv veersment
        controller.initWindow(windowsTMP, vente.getTotalTTC(), (vente.getVersementsTotal() + ""), vente.getRestantTotal(), vente.getType(), vente.getId(), vente, null);

        windowsTMP.OpenWithParametrs(root, "Details versement", false);
        GetDataCreditsClients();
    }

    /**
     * Appends the selection column. Its header holds a label and the shared select-all checkbox,
     * and each row cell holds a checkbox kept in step with the row's selected property. For a
     * language other than fr or arb the header label is null, and the HBox constructor then throws
     * NullPointerException.
     */
    private void addCheckBoxToTableClient() {
        TableColumn<VenteModel, Void> colBtn = new TableColumn<>();

        // Définir l'en-tête de colonne avec une case à cocher
        Label headerLabel = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            headerLabel = new Label("Versement plusieurs ventes");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            headerLabel = new Label("دفع مبيعات متعددة");
        }
        HBox headerBox = new HBox(5, headerLabel, selectAllCheckBox);
        headerBox.setAlignment(Pos.CENTER_LEFT);

        colBtn.setGraphic(headerBox);

        // Ajoutez un événement pour la case à cocher principale
        selectAllCheckBox.setOnAction(event -> {
            // Select-all covers every page, not just the one shown. Ticking loads all pages into
            // allPage when the cache is empty, then replaces VenteSelectionee with it; unticking
            // empties the selection. Nothing happens when the visible table has no rows, because
            // the work sits inside the row loop.
            boolean isSelected = selectAllCheckBox.isSelected();
            for (VenteModel vente : TableCreditsClients.getItems()) {
                // Setting the row flag first fires the row checkbox listeners, which add or remove
                // single rows. The clear that follows discards those adds, so the selection ends
                // up equal to allPage.
                vente.setSelected(isSelected); // Mettez à jour la propriété dans le modèle
                if (isSelected) {
                    if (allPage.isEmpty()) {
                        try {
                            // Runs on the FX thread and makes one request per page. If one fails,
                            // the error is printed and whatever allPage already holds is still
                            // copied below.
                            SelectAllPage();
                        } catch (Exception ex) {
                            System.out.println("err selectAllPage " + ex);
                        }
                    }
                    VenteSelectionee.clear();
                    // Ajouter tous les elements
                    VenteSelectionee.addAll(allPage);
                } else {
                    // Supprimer tous les elements
                    VenteSelectionee.clear();
                }
            }
        });

        Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>> cellFactory = new Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>>() {
            @Override
            public TableCell<VenteModel, Void> call(final TableColumn<VenteModel, Void> param) {
                final TableCell<VenteModel, Void> cell = new TableCell<VenteModel, Void>() {

                    private final JFXCheckBox btnDetail = new JFXCheckBox();
                    private VenteModel venteLiee = null;

                    {
                        // Ticking adds the row's sale to VenteSelectionee. Unticking removes every
                        // entry with the same id, so removal matches by id rather than by object.
                        btnDetail.selectedProperty().addListener((observable, oldValue, newValue) -> {

                            if (getTableRow() != null && getTableRow().getItem() != null) {

                                VenteModel vente = getTableRow().getItem();
                                if (newValue) {
                                    VenteSelectionee.add(vente);

                                } else {
                                    VenteSelectionee.removeIf(elemntTMP -> elemntTMP.getId().equals(vente.getId()));
                                }
                            }
                        });
                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // A recycled cell must drop its binding to the sale it showed before;
                        // otherwise one checkbox would drive the selected flags of two sales.
                        if (venteLiee != null) {
                            btnDetail.selectedProperty().unbindBidirectional(venteLiee.selectedProperty());
                            venteLiee = null;
                        }

                        if (empty) {
                            setGraphic(null);

                        } else {

                            // The sale is looked up by index because the column's item type is
                            // Void.
                            VenteModel vente = getTableView().getItems().get(getIndex());
                            // bindBidirectional first copies the sale's selected value into the
                            // checkbox, which can fire the listener above for the new row.
                            btnDetail.selectedProperty().bindBidirectional(vente.selectedProperty());
                            venteLiee = vente;
                            setGraphic(btnDetail);
                            setAlignment(Pos.CENTER);
                        }
                    }
                };
                return cell;
            }
        };
        colBtn.setCellFactory(cellFactory);
        TableCreditsClients.getColumns().add(colBtn);
    }

    /**
     * Opens the details or edit window that matches the current credit type, for the French and
     * Arabic labels alike. Customer orders and services are first fetched in full by id, and
     * initial credits open nothing.
     */
    private void DetailsVente(VenteModel vente) throws Exception {
        FXMLLoader fxmlLoader = null;
        Parent root = null;
        WindowsComponent windowsTMP = null;
        switch (type_credits_clients_fx.getValue()) {
            case "Ventes au comptoir":
                fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VentesAuComptoir/DetailsVente.fxml"));
                root = fxmlLoader.load();
                windowsTMP = new WindowsComponent();
                DetailsVenteController controller = fxmlLoader.getController();
                controller.initForUpdate(vente, windowsTMP);
                windowsTMP.OpenWithParametrs(root, "Update Achat", true);
                break;
            case "Ventes facturés":
                fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VentesFacture/DetailsVente.fxml"));
                root = fxmlLoader.load();
                windowsTMP = new WindowsComponent();
                torlabex.Ventes.VentesFacture.DetailsVenteController controller1 = fxmlLoader.getController();
                controller1.initForUpdate(vente, windowsTMP);
                windowsTMP.OpenWithParametrs(root, "Update Achat", true);
                break;
            case "Ventes par facilités":
                fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VenteParFacilite/DetailsVente.fxml"));
                root = fxmlLoader.load();
                windowsTMP = new WindowsComponent();
                torlabex.Ventes.VenteParFacilite.DetailsVenteController controller2 = fxmlLoader.getController();
                controller2.initForUpdate(vente, windowsTMP);
                windowsTMP.OpenWithParametrs(root, "Update Achat", true);
                break;
            case "Ventes par commande":
                fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VenteParCommande/DetailsVenteParCommande.fxml"));
                root = fxmlLoader.load();
                windowsTMP = new WindowsComponent();
                DetailsVenteParCommandeController controller3 = fxmlLoader.getController();
                controller3.initForUpdate(vente, windowsTMP);
                windowsTMP.OpenWithParametrs(root, "Update Achat", true);
                break;
            case "Commandes clients":
                // The order is fetched again by the sale's id because the details window takes a
                // CommandeClientModel built from the server data, not the list row.
                CommandeClientModel cmd = CommandeClientModel.fromJsonListCommande(NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(vente.getId())).getJSONObject("data"));

                fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/CommandesClients/DetailsCommande.fxml"));
                root = fxmlLoader.load();
                windowsTMP = new WindowsComponent();
                DetailsCommandeController controller4 = fxmlLoader.getController();
                controller4.initDetails(cmd, windowsTMP);
                windowsTMP.OpenWithParametrs(root, "Modifier commande client", true);
                break;
            case "Préstations":
                // The service record is fetched by id from the prestations endpoint and passed on
                // together with the row's type.
                ServiceModele service = ServiceModele.fromJson(NetworkApi.httpGet("/api/v1/prestations/" + vente.getId()).getJSONObject("data"));
                windowsTMP = new WindowsComponent();
                fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/PrestationService.fxml"));
                root = fxmlLoader.load();
                PrestationServiceController controller5 = fxmlLoader.getController();
                controller5.initForUpdate(service, windowsTMP, vente.getType());
                windowsTMP.OpenWithParametrs(root, "Modifier service", true);
                break;
            // Initial credits have no details window, so both labels end in a no-op.
            case "Crédit initial":
            case "الائتمان الأولي":
                break;

            case "البيع على المنضدة":
                fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VentesAuComptoir/DetailsVente.fxml"));
                root = fxmlLoader.load();
                windowsTMP = new WindowsComponent();
                DetailsVenteController controller6 = fxmlLoader.getController();
                controller6.initForUpdate(vente, windowsTMP);
                windowsTMP.OpenWithParametrs(root, "Update Achat", true);
                break;
            case "المبيعات بالفاتورة":
                fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VentesFacture/DetailsVente.fxml"));
                root = fxmlLoader.load();
                windowsTMP = new WindowsComponent();
                torlabex.Ventes.VentesFacture.DetailsVenteController controller7 = fxmlLoader.getController();
                controller7.initForUpdate(vente, windowsTMP);
                windowsTMP.OpenWithParametrs(root, "Update Achat", true);
                break;
            case "المبيعات بالتقسيط":
                fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VenteParFacilite/DetailsVente.fxml"));
                root = fxmlLoader.load();
                windowsTMP = new WindowsComponent();
                torlabex.Ventes.VenteParFacilite.DetailsVenteController controller8 = fxmlLoader.getController();
                controller8.initForUpdate(vente, windowsTMP);
                windowsTMP.OpenWithParametrs(root, "Update Achat", true);
                break;
            case "المبيعات حسب الطلب":
                fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VenteParCommande/DetailsVenteParCommande.fxml"));
                root = fxmlLoader.load();
                windowsTMP = new WindowsComponent();
                DetailsVenteParCommandeController controller9 = fxmlLoader.getController();
                controller9.initForUpdate(vente, windowsTMP);
                windowsTMP.OpenWithParametrs(root, "Update Achat", true);
                break;
            case "طلبات الزبائن":
                CommandeClientModel cmd1 = CommandeClientModel.fromJsonListCommande(NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(vente.getId())).getJSONObject("data"));

                fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/CommandesClients/DetailsCommande.fxml"));
                root = fxmlLoader.load();
                windowsTMP = new WindowsComponent();
                DetailsCommandeController controller10 = fxmlLoader.getController();
                controller10.initDetails(cmd1, windowsTMP);
                windowsTMP.OpenWithParametrs(root, "Modifier commande client", true);
                break;
            case "الخدمات":
                ServiceModele service1 = ServiceModele.fromJson(NetworkApi.httpGet("/api/v1/prestations/" + vente.getId()).getJSONObject("data"));
                windowsTMP = new WindowsComponent();
                fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/PrestationService.fxml"));
                root = fxmlLoader.load();
                PrestationServiceController controller11 = fxmlLoader.getController();
                controller11.initForUpdate(service1, windowsTMP, vente.getType());
                windowsTMP.OpenWithParametrs(root, "Modifier service", true);
                break;
            default:
                if (!FXMLLoginController.user.getTypeAbonnement().equals("stock") && FXMLLoginController.user.getTypeAbonnement().equals("stock_service")) {

                }
                if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {

                }
                break;
        }
    }

    /**
     * Rebuilds allPage with every page of the current credit type. It requests pages 1 up to the
     * Pagination's page count synchronously on the calling thread, so it relies on
     * GetDataCreditsClients having set that count for the same type.
     */
    private void SelectAllPage() throws Exception {
        allPage.clear();
        JSONObject objectTMP = null;
        System.out.println("type_credits_clients_fx.getValue() =  " + type_credits_clients_fx.getValue());
        for (int page = 1; page <= paginationClient.getPageCount(); page++) {
            // Same label-to-endpoint mapping as CreatePageCreditsNonPaye, with the Arabic
            // counter-sale label likewise going through default.
            switch (type_credits_clients_fx.getValue()) {
                case "Ventes au comptoir":
                    objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-non-factures/" + Client.getId() + "?page=" + page);
                    break;
                case "Ventes facturés":
                    objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-factures/" + Client.getId() + "?page=" + page);
                    break;
                case "Ventes par facilités":
                    objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-facilites/" + Client.getId() + "?page=" + page);
                    break;
                case "Ventes par commande":
                    objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-commandes/" + Client.getId() + "?page=" + page);
                    break;
                case "Commandes clients":
                    objectTMP = NetworkApi.httpGet("/api/v1/credit-client-commandes/" + Client.getId() + "?page=" + page);
                    break;
                case "Préstations":
                    objectTMP = NetworkApi.httpGet("/api/v1/credit-client-prestations/" + Client.getId() + "?page=" + page);
                    break;
                case "Crédit initial":
                    objectTMP = NetworkApi.httpGet("/api/v1/credit-client-initial/" + Client.getId() + "?page=" + page);
                    break;
                case "المبيعات بالفاتورة":
                    objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-factures/" + Client.getId() + "?page=" + page);
                    break;
                case "المبيعات بالتقسيط":
                    objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-facilites/" + Client.getId() + "?page=" + page);
                    break;
                case "المبيعات حسب الطلب":
                    objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-commandes/" + Client.getId() + "?page=" + page);
                    break;
                case "طلبات الزبائن":
                    objectTMP = NetworkApi.httpGet("/api/v1/credit-client-commandes/" + Client.getId() + "?page=" + page);
                    break;
                case "الائتمان الأولي":
                    objectTMP = NetworkApi.httpGet("/api/v1/credit-client-initial/" + Client.getId() + "?page=" + page);
                    break;
                case "الخدمات":
                    objectTMP = NetworkApi.httpGet("/api/v1/credit-client-prestations/" + Client.getId() + "?page=" + page);
                    break;
                default:
                    if (FXMLLoginController.user.getTypeAbonnement().equals("stock") || FXMLLoginController.user.getTypeAbonnement().equals("stock_service")) {
                        objectTMP = NetworkApi.httpGet("/api/v1/credit-client-ventes-non-factures/" + Client.getId() + "?page=" + page);

                    }
                    if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {
                        objectTMP = NetworkApi.httpGet("/api/v1/credit-client-prestations/" + Client.getId());
                    }
                    break;
            }
            System.out.println("objectTMP : " + objectTMP);
            JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                // The parser is chosen as in CreatePageCreditsNonPaye. Example: with 3 pages
                // holding 10, 10 and 5 rows, allPage ends with 25 entries in page order.
                if (!(type_credits_clients_fx.getValue()).equals("Crédit initial") && !(type_credits_clients_fx.getValue()).equals("الائتمان الأولي")) {
                    allPage.add(VenteModel.fromJson(element.getJSONObject(i)));
                } else {
                    allPage.add(VenteModel.fromJsonCreditInitial(element.getJSONObject(i)));
                }
            }
        }
        System.out.println("nombre allpage :" + allPage.size());
    }

}
