/*
 * Shows one client's archive screen: a table of the client's past sales with summary totals, and a
 * paginated table of unpaid credits that can be paid one at a time or several at once. A caller
 * loads the FXML and then calls initDataArchive with the client. That call fills the identity
 * labels, fetches the archive list and installs the credit page factory, and every later fetch
 * relies on the client it stores. Changing the first combo box refetches the archive list from a
 * route picked by its label, while changing the second rebuilds the credit pages on a background
 * thread and hides the pay button for initial credit. Detail and payment dialogs open from icon
 * columns added in code, and the archive table can be exported to an xlsx file.
 */
package torlabex.Clients;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Caisse.DetailsVersementController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleClient;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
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
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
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

public class ArchiveController implements Initializable {

    @FXML
    private BorderPane inve_home;
    @FXML
    private Label nom;
    @FXML
    private Label adresse;
    @FXML
    private Label tel;
    @FXML
    private Label email;
    @FXML
    private Label cb;
    @FXML
    private Label nis;
    @FXML
    private Label nif;
    @FXML
    private Label rc;
    @FXML
    private Label ttc;
    @FXML
    private Label vt;
    @FXML
    private Label R;
    @FXML
    private TableView<VenteModel> tab_ventes;
    @FXML
    private TableColumn<VenteModel, String> nbrprod;
    @FXML
    private TableColumn<VenteModel, String> nbrrebut;
    @FXML
    private TableColumn<VenteModel, String> totale;
    @FXML
    private TableColumn<VenteModel, String> tva;
    @FXML
    private TableColumn<VenteModel, String> date_liv;

    /**
     * Backing list of tab_ventes; Getdata and the first combo's listener clear and refill this
     * same instance, and calcule reads it to recompute totals.
     */
    private ObservableList<VenteModel> ListeVentes = FXCollections.observableArrayList();
    /**
     * Set only by initDataArchive; every network route in this class is built from its id, so
     * fetches made before that call fail on a null client.
     */
    private ModeleClient Client = null;
    /**
     * Owner window passed to the save dialog; when it is null, the FileChooser opens the dialog
     * without an owner.
     */
    private Stage save;
    @FXML
    private JFXComboBox<String> type_credits_clients_fx;
    @FXML
    private Label titre;
    @FXML
    private Label fx_nom;
    @FXML
    private Label fx_adresse;
    @FXML
    private Label fx_telephone;
    @FXML
    private Label fx_email;
    @FXML
    private Label fx_cmopte;
    @FXML
    private Label fx_nis;
    @FXML
    private Label fx_nif;
    @FXML
    private Label fx_rc;
    @FXML
    private Label fx_ttc;
    @FXML
    private Label fx_vers;
    @FXML
    private Label fx_rest;
    @FXML
    private Label fx_credit_non_paye;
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
    @FXML
    private JFXComboBox<String> type_credits_clients_fx1;
    @FXML
    private JFXButton payer;

    private static int totalClient = 0;
    private static int per_page = 1;
    /**
     * Single list reused for the credit table; each finished page load replaces its contents with
     * setAll instead of swapping in a new list.
     */
    private ObservableList<VenteModel> RecevedDataHttpCreditsClients = FXCollections.observableArrayList();
    /**
     * Sales ticked for a multi-sale payment, kept unique by id; the list outlives page changes, so
     * ticks made on one page stay selected when another page is shown.
     */
    private ObservableList<VenteModel> VenteSelectionee = FXCollections.observableArrayList();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Column value factories are bound first, so any rows added later render straight away.
        SetCallTable();

        initTableCreditsNonPaye();
        // Arabic labels replace the texts only when the user's language is "arb"; in every other
        // case the texts from the FXML stay as they are.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // The subscription type decides which filters each combo offers; a "stock_service"
        // subscription gets every archive filter and every credit filter.
        if (FXMLLoginController.user.getTypeAbonnement().equals("stock_service")) {
            type_credits_clients_fx.getItems().addAll(
                    "Toutes les ventes", // All sales
                    "Ventes au comptoir", // POS sales
                    "Ventes facturés", // Invoiced sales
                    "Ventes par facilités", // Sales with payment plans
                    "Ventes par commande", // Sales by order
                    "Commandes clients", // Customer orders
                    "Devis", // Quotes
                    "Préstations facture", // Invoiced services
                    "Préstations non facture" // Non-invoiced services
            );
            // The default value is set before ChangerType adds its listeners, so it triggers no
            // fetch; Client is still null at this point, and the first archive list comes from
            // initDataArchive instead.
            type_credits_clients_fx.setValue("Toutes les ventes");

            type_credits_clients_fx1.getItems().addAll(
                    "Ventes au comptoir",
                    "Ventes facturés",
                    "Ventes par facilités",
                    "Ventes par commande",
                    "Commandes clients",
                    "Préstations facture",
                    "Préstations non facture",
                    "Crédit initial");
            type_credits_clients_fx1.setValue("Ventes au comptoir");
        }
        // A "stock" subscription offers only sale filters, with no service options in either
        // combo.
        if (FXMLLoginController.user.getTypeAbonnement().equals("stock")) {
            type_credits_clients_fx.getItems().addAll(
                    "Toutes les ventes", // All sales
                    "Ventes au comptoir", // POS sales
                    "Ventes facturés", // Invoiced sales
                    "Ventes par facilités", // Sales with payment plans
                    "Ventes par commande", // Sales by order
                    "Commandes clients", // Customer orders
                    "Devis" // Quotes
            );

            type_credits_clients_fx.setValue("Toutes les ventes");

            type_credits_clients_fx1.getItems().addAll(
                    "Ventes au comptoir", // POS sales
                    "Ventes facturés", // Invoiced sales
                    "Ventes par facilités", // Sales with payment plans
                    "Ventes par commande", // Sales by order
                    "Commandes clients", "Crédit initial");
            type_credits_clients_fx1.setValue("Ventes au comptoir");
        }
        // A "service" subscription offers only service filters plus initial credit, in both
        // combos.
        if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {
            type_credits_clients_fx.getItems().addAll("Préstations facture",
                    "Préstations non facture", "Crédit initial");
            type_credits_clients_fx.setValue("Préstations facture");

            type_credits_clients_fx1.getItems().addAll("Préstations facture",
                    "Préstations non facture", "Crédit initial");
            type_credits_clients_fx1.setValue("Préstations facture");
        }
        // ChangerType registers its listeners only after the default values have been set; any
        // exception from it is swallowed, and the icon columns below are still added.
        try {
            ChangerType();
        } catch (Exception ex) {

        }

        // Action columns are appended after the FXML columns, so they appear last in each table.
        addButtonToTable();
        addButtonToTableNonPaye();
        addCheckBoxToTableClient();
    }

    /**
     * PropertyValueFactory resolves each name through the model's getter or property method, e.g.
     * "numeroOrder" is read through getNumeroOrder; the nbrrebut column shows totalHT and the
     * totale column shows totalTTC.
     */
    private void SetCallTable() {
        nbrprod.setCellValueFactory(new PropertyValueFactory<VenteModel, String>("numeroOrder"));
        totale.setCellValueFactory(new PropertyValueFactory<VenteModel, String>("totalTTC"));
        nbrrebut.setCellValueFactory(new PropertyValueFactory<VenteModel, String>("totalHT"));
        tva.setCellValueFactory(new PropertyValueFactory<VenteModel, String>("Tva"));
        date_liv.setCellValueFactory(new PropertyValueFactory<VenteModel, String>("CreatedAt"));

    }

    /**
     * Loads the unfiltered archive for Client, takes the three totals from the server's "meta"
     * object and builds one VenteModel per entry of "data".
     */
    private void Getdata() throws Exception {

        // Clearing first keeps a reload from appending duplicate rows to the list already shown.
        ListeVentes.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteArchiveClients(Client.getId()));
        System.out.println("json data archive client " + objectTMP);
        // The totals come from the server response, not from the rows; calcule is the local
        // alternative that sums the rows instead.
        ttc.setText(objectTMP.getJSONObject("meta").get("totalTTC").toString());
        R.setText(objectTMP.getJSONObject("meta").get("totalRestant").toString());
        vt.setText(objectTMP.getJSONObject("meta").get("totalVerse").toString());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int achat = 0; achat < element.length(); achat++) {
            ListeVentes.add(VenteModel.fromJson(element.getJSONObject(achat)));

        }
        // The same ListeVentes instance is set each time, so the table simply keeps watching the
        // refilled list.
        tab_ventes.setItems(ListeVentes);

    }

    /**
     * Sums TTC and the remaining amount over the loaded rows and derives the paid total as their
     * difference; for example, rows with TTC 1000 and 500 and remaining 300 and 0 show TTC 1500.0,
     * remaining 300.0 and paid 1200.0. Any row whose string is not numeric throws
     * NumberFormatException.
     */
    private void calcule() {
        double totalttc = 0;
        double totalHT = 0;
        double restant = 0;
        for (int i = 0; i < ListeVentes.size(); i++) {
            totalttc = totalttc + Double.parseDouble(ListeVentes.get(i).getTotalTTC());
            totalHT = totalHT + Double.parseDouble(ListeVentes.get(i).getTotalHT());
            restant = restant + Double.parseDouble(ListeVentes.get(i).getRestantTotal());
        }
        ttc.setText(totalttc + "");
        R.setText(restant + "");
        double versemnt_total = totalttc - restant;
        vt.setText(versemnt_total + "");

    }

    /**
     * Entry point called by the opener after loading the FXML; it stores the client first, because
     * Getdata and GetDataCreditsClients both read Client.getId().
     */
    public void initDataArchive(ModeleClient data) {
        Client = data;
        nom.setText(data.getNom());
        adresse.setText(data.getAdresse());
        rc.setText(data.getRc());
        nis.setText(data.getNis());
        nif.setText(data.getNif());
        email.setText(data.getEmail());
        cb.setText(data.getCompteBencaire());
        tel.setText(data.getPhone());
        // Both loads share one try, so a failure in the archive fetch also skips installing the
        // credit page factory, and the error is only printed.
        try {
            Getdata();
            GetDataCreditsClients();

        } catch (Exception ex) {
            System.out.println("err initdataArchive : " + ex);

        }

    }

    /**
     * Pays a single sale selected in the archive table; the FXML is loaded before the selection is
     * checked, and with nothing selected the method returns without opening the window.
     */
    @FXML
    private void AjouterNVVersment(ActionEvent ev) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));

        Parent root = fxmlLoader.load();

        VenteModel venteTMP = tab_ventes.getSelectionModel().getSelectedItem();
        if (venteTMP == null) {
            return;
        }
        DetailsVersementController controller = fxmlLoader.getController();
        // The paid total is turned into a String by concatenation, so a null value becomes the
        // text "null".
        controller.initWindow(windowsTMP, venteTMP.getTotalTTC(), venteTMP.getVersementsTotal() + "",
                venteTMP.getRestantTotal(), venteTMP.getType(), venteTMP.getId(), venteTMP, null);
        windowsTMP.OpenWithParametrs(root, "Details versement", false);
        // Getdata reloads the unfiltered archive and its totals, whatever filter the first combo
        // currently shows.
        try {

            Getdata();

        } catch (Exception ex) {
            Logger.getLogger(ArchiveController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Opens the list of payments recorded for one sale; it is called by the eye icon in the
     * archive table, with the row's sale and its type.
     */
    @FXML
    private void AfficherVersementParAChat(VenteModel vente) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Clients/ListeVersements.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        ListeVersementsController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, vente, vente.getType());
        windowsTMP.OpenWithParametrs(root, "Liste versements", true);

    }

    /**
     * Asks for a base file path; ExportDonnee appends its own suffix and ".xlsx" to whatever name
     * is typed here.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();

        // Set extension filters
        fileChooser.setInitialDirectory(new File(torlabex.FXMLInitialController.path));
        // The single filter matches every file, so existing files of any kind are listed in the
        // dialog.
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Excel Files", "*"));
        return fileChooser.showSaveDialog(save);
    }

    /**
     * Builds a one-sheet workbook from what tab_ventes currently shows, so the export follows the
     * active filter, then writes it next to the chosen path.
     */
    public void ExportDonnee() throws FileNotFoundException, IOException {

        int index = 0;
        File f = save();

        XSSFWorkbook wbAbon = new XSSFWorkbook();
        // The sheet is named after the client, so the client's name must be a valid Excel sheet
        // name.
        XSSFSheet sheetAbon = wbAbon.createSheet(Client.getNom());
        XSSFRow headrAbon = sheetAbon.createRow(0);
        headrAbon.createCell(0).setCellValue("Nombre de produits ");
        headrAbon.createCell(1).setCellValue("Total TTC");
        headrAbon.createCell(2).setCellValue("Total HT");
        headrAbon.createCell(3).setCellValue("TVA");
        headrAbon.createCell(4).setCellValue("Date de vente");

        // Auto-sizing happens while only the header row exists, so column widths follow the header
        // texts, not the data.
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);

        index = 1;

        // This loop rewrites row 0 with the table's current column titles, overwriting the five
        // fixed labels above and adding one more cell for each icon column added in code.
        for (int j = 0; j < tab_ventes.getColumns().size(); j++) {
            headrAbon.createCell(j).setCellValue(tab_ventes.getColumns().get(j).getText());
        }
        // Data row i + 1 mirrors table row i, so a table with three sales yields rows 1 to 3 below
        // the header.
        for (int i = 0; i < tab_ventes.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tab_ventes.getColumns().size(); j++) {

                // Icon columns have Void cells whose data is always null, so their cells are
                // written as empty strings; cells of other columns that hold null are also written
                // as empty strings.
                if (tab_ventes.getColumns().get(j).getCellData(i) != null) {

                    headrAbon.createCell(j).setCellValue(tab_ventes.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }

            }

        }

        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The output name is the chosen path followed by "_DGClient_", the client's name and
        // address run together, the current date as yyyy-MM-dd, and ".xlsx"; for example, base
        // ".../rapport" with name "A" and address "B" gives ".../rapport_DGClient_AB" plus the
        // date and ".xlsx". A failure while writing is only printed.
        try (FileOutputStream fileoutMed = new FileOutputStream(
                f.getPath() + "_DGClient_" + Client.getNom() + Client.getAdresse() + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }

    }

    @FXML
    private void ExporterArchiva(ActionEvent ev) throws IOException {

        ExportDonnee();
    }

    /**
     * Registers the filter listeners; it must run after the default combo values are set, or those
     * defaults would trigger fetches while Client is still null.
     */
    private void ChangerType() throws Exception {
        // Each change of the archive filter refetches the list from the route that belongs to the
        // chosen label; the totals labels are not updated here.
        type_credits_clients_fx.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    JSONObject objectTMP;
                    ListeVentes.clear();
                    // The switch reads the combo's current value rather than newValue; labels with
                    // no case of their own, such as "Crédit initial", fall to the default, the
                    // same unfiltered route used by "Toutes les ventes".
                    switch (type_credits_clients_fx.getValue()) {
                        case "Toutes les ventes":
                            objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteArchiveClients(Client.getId()));
                            break;

                        case "Ventes au comptoir":
                            objectTMP = NetworkApi
                                    .httpGet("/api/v1/archive-client-comptoir-non-facture/" + Client.getId());
                            break;

                        case "Ventes facturés":
                            objectTMP = NetworkApi.httpGet("/api/v1/archive-client-comptoir/" + Client.getId());
                            break;

                        case "Ventes par facilités":
                            objectTMP = NetworkApi.httpGet("/api/v1/archive-client-facilite/" + Client.getId());
                            break;

                        case "Ventes par commande":
                            objectTMP = NetworkApi.httpGet("/api/v1/archive-client-vente-commande/" + Client.getId());
                            break;
                        case "Commandes clients":
                            objectTMP = NetworkApi.httpGet("/api/v1/archive-client-commande/" + Client.getId());
                            break;

                        case "Devis":
                            objectTMP = NetworkApi.httpGet("/api/v1/archive-client-devis/" + Client.getId());
                            break;
                        case "Préstations facture":
                            objectTMP = NetworkApi.httpGet("/api/v1/archive-client-prestation/" + Client.getId());
                            break;

                        case "Préstations non facture":
                            objectTMP = NetworkApi
                                    .httpGet("/api/v1/archive-client-prestation-non-facture/" + Client.getId());
                            break;

                        default:
                            objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteArchiveClients(Client.getId()));
                            break;
                    }
                    // The list is cleared again after the request has returned; any error,
                    // including a missing "data" array, is swallowed, which leaves the table
                    // empty.
                    ListeVentes.clear();
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        ListeVentes.add(VenteModel.fromJson(element.getJSONObject(i)));

                    }
                    tab_ventes.setItems(ListeVentes);

                } catch (Exception ex) {
                }

            }
        });

        // Reinstalls the page factory so the credit table is rebuilt for the newly chosen credit
        // type.
        type_credits_clients_fx1.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    GetDataCreditsClients();
                } catch (Exception ex) {
                    System.out.println("err chager type credit non paye : " + ex);
                }
            }
        });
        // A second listener on the same property handles only visibility: initial credit, by its
        // French or Arabic label, hides the pay button, and every other choice shows it.
        type_credits_clients_fx1.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // A null value here would throw, so the combo is expected to always hold one of
                // its items.
                if (type_credits_clients_fx1.getValue().equals("الائتمان الأولي")
                        || type_credits_clients_fx1.getValue().equals("Crédit initial")) {
                    payer.setVisible(false);
                } else {
                    payer.setVisible(true);
                }

            }
        });

    }

    /**
     * Restores the French texts for the header labels and the archive table's columns; the credit
     * table's column titles are not changed here.
     */
    @FXML
    public void VersionFR() {
        titre.setText("Archive Client ");
        fx_nom.setText("Nom :");
        fx_adresse.setText("Adresse :");
        fx_telephone.setText("Télephone : ");
        fx_email.setText("Email :");
        fx_cmopte.setText("Compte bancaire :");
        fx_nis.setText("Nis : ");
        fx_nif.setText("Nif :");
        fx_rc.setText("RC :");
        fx_ttc.setText("Totale TTC ");
        fx_vers.setText("Versement total ");
        fx_rest.setText("Reste (Crédits)");
        nbrprod.setText("Numéro de vente");
        nbrrebut.setText("Total HT");
        totale.setText("Total TTC");
        tva.setText("TVA");
        date_liv.setText("Date de vente");

    }

    /**
     * Arabic counterpart of VersionFR, run from initialize when the user's language is "arb".
     */
    @FXML
    public void VersionArb() {
        titre.setText("أرشيف العملاء");
        fx_nom.setText("اللقب");
        fx_adresse.setText("العنوان");
        fx_telephone.setText("رقم الهاتف ");
        fx_email.setText("البريد الالكتروني");
        fx_cmopte.setText("حساب بنكي");
        fx_nis.setText("رقم التعريف الإحصائي ");
        fx_nif.setText("رقم التعريف الجبائي");
        fx_rc.setText("السجل التجاري");
        fx_ttc.setText("المجموع باضافة الضريبة ");
        fx_vers.setText("المبلغ الإجمالي ");
        fx_rest.setText("المبلغ المتبقي");
        nbrprod.setText("رقم البيع");
        nbrrebut.setText("المجموع من غير ضريبة");
        totale.setText("المجموع باضافة الضريبة");
        tva.setText("ضريبة القيمة المضافة");
        date_liv.setText("تاريخ عملية البيع");

    }

    /**
     * Opens the client edit window filled with the stored Client.
     */
    @FXML
    public void DetailsClient() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Clients/DetailsClient.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        DetailsClientsController controller = fxmlLoader.getController();
        controller.initForUpdate(Client, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Modifier commande client", false);
    }

    /**
     * Adds an action column whose header follows the user's language, "fr" or "arb"; for any other
     * language colBtn stays null.
     */
    private void addButtonToTable() {
        TableColumn<VenteModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus");

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>> cellFactory = new Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>>() {
            @Override
            public TableCell<VenteModel, Void> call(final TableColumn<VenteModel, Void> param) {
                // Each cell builds its icon and click handler once, and the cell is then reused
                // for whichever row it currently shows.
                final TableCell<VenteModel, Void> cell = new TableCell<VenteModel, Void>() {
                    HBox ele = new HBox();
                    {
                        FontAwesomeIconView Detail_icon = new FontAwesomeIconView();
                        Detail_icon.setGlyphName("EYE");
                        Detail_icon.setFill(Color.valueOf("#1E62EB"));
                        Detail_icon.setCursor(javafx.scene.Cursor.HAND);
                        Detail_icon.setSize("20");

                        ele.setAlignment(Pos.CENTER);
                        ele.getChildren().add(Detail_icon);

                        Detail_icon.setOnMouseClicked((MouseEvent event) -> {
                            // getIndex is read at click time, so the handler acts on the row the
                            // reused cell is showing at that moment.
                            VenteModel element = getTableView().getItems().get(getIndex());

                            try {
                                AfficherVersementParAChat(element);
                            } catch (Exception ex) {
                                System.out.println("err " + ex);
                            }
                        });

                    }

                    // The icon is shown only on rows that hold a sale, so clicks never land on
                    // empty rows past the end of the table.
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

        tab_ventes.getColumns().add(colBtn);

    }

    /**
     * Binds the credit table's columns; these names must match the model's property names exactly,
     * e.g. "totalVerse" and "createdAt" here.
     */
    private void initTableCreditsNonPaye() {
        nbrprod1.setCellValueFactory(new PropertyValueFactory<VenteModel, String>("numeroOrder"));
        col_versement_client.setCellValueFactory(new PropertyValueFactory<VenteModel, String>("totalVerse"));
        col_rest_client.setCellValueFactory(new PropertyValueFactory<VenteModel, String>("restantTotal"));
        col_created_at_client.setCellValueFactory(new PropertyValueFactory<VenteModel, String>("createdAt"));
        col_ttc_client.setCellValueFactory(new PropertyValueFactory<VenteModel, String>("totalTTC"));

    }

    /**
     * Does no fetch by itself; installing a new page factory makes the Pagination build its
     * current page again through CreatePageCreditsNonPaye, which does the loading.
     */
    @FXML
    private void GetDataCreditsClients() throws Exception {
        paginationClient.setPageFactory((Integer pageIndex) -> {
            return CreatePageCreditsNonPaye(pageIndex);
        });
    }

    /**
     * Builds one page of the credit table: it reads the filter and client on the FX thread,
     * fetches the page on a daemon thread, and returns the shared table at once, empty or stale
     * until the task finishes.
     */
    private Node CreatePageCreditsNonPaye(int pageindex) {
        // The filter and client id are captured here, before the background thread starts, so the
        // task never touches controls off the FX thread; a null filter becomes "", which falls to
        // the default route.
        String selectedType = type_credits_clients_fx1.getValue() != null ? type_credits_clients_fx1.getValue() : "";
        String clientId = Client.getId();
        // Pagination counts pages from 0 while the API counts from 1, so index 0 requests page=1.
        int pageAPI = pageindex + 1;

        // Create a task for loading the data
        Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {
            // Runs on the background thread and only fills a local list; the table is changed
            // later in setOnSucceeded, on the FX thread.
            @Override
            protected ObservableList<VenteModel> call() throws Exception {
                ObservableList<VenteModel> tempList = FXCollections.observableArrayList();

                // Determine the API endpoint based on the type
                String url = "";
                switch (selectedType) {
                    case "Ventes au comptoir":
                        url = "/api/v1/credit-client-ventes-non-factures/" + clientId;
                        break;
                    case "Ventes facturés":
                        url = "/api/v1/credit-client-ventes-factures/" + clientId;
                        break;
                    case "Ventes par facilités":
                        url = "/api/v1/credit-client-ventes-facilites/" + clientId;
                        break;
                    case "Ventes par commande":
                        url = "/api/v1/credit-client-ventes-commandes/" + clientId;
                        break;
                    case "Commandes clients":
                        url = "/api/v1/credit-client-commandes/" + clientId;
                        break;
                    case "Préstations facture":
                        url = "/api/v1/credit-client-prestations-facturees/" + clientId;
                        break;
                    case "Préstations non facture":
                        url = "/api/v1/credit-client-prestations-non-facturees/" + clientId;
                        break;
                    // The French and Arabic labels for initial credit share one endpoint and also
                    // switch parsing to fromJsonCreditInitial below.
                    case "Crédit initial":
                    case "الائتمان الأولي":
                        url = "/api/v1/credit-client-initial/" + clientId;
                        break;
                    default:
                        url = "/api/v1/credit-client-ventes-non-factures/" + clientId;
                        break;
                }

                try {
                    JSONObject objectTMP = NetworkApi.httpGet(url + "?page=" + pageAPI);
                    // A response without "meta" leaves the page count as it was; the rows are
                    // still read from "data".
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        // Pagination must be changed on the FX thread, hence runLater; for
                        // example, 25 server pages give a page count of 25 and 10 page indicators.
                        Platform.runLater(() -> {
                            if (paginationClient.getPageCount() != totalPages) {
                                // Only update if page count changed
                                paginationClient.setPageCount(totalPages);
                                paginationClient.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");

                    for (int i = 0; i < element.length(); i++) {

                        // Rows of the initial-credit type have their own JSON shape, so they go
                        // through fromJsonCreditInitial; every other type uses fromJson.
                        if (!selectedType.equals("Crédit initial") && !selectedType.equals("الائتمان الأولي")) {
                            tempList.add(VenteModel.fromJson(element.getJSONObject(i)));
                        } else {
                            tempList.add(VenteModel.fromJsonCreditInitial(element.getJSONObject(i)));

                        }

                    }

                } catch (Exception ex) {
                    throw ex; // Rethrow to be caught by onFailed
                }

                return tempList;
            }
        };

        // Update the UI once the task succeeds
        task.setOnSucceeded(event -> {
            // Runs on the FX thread; setAll swaps the rows of the shared list in one change, and
            // the checkboxes then sync from VenteSelectionee in updateItem.
            RecevedDataHttpCreditsClients.setAll(task.getValue());
            TableCreditsClients.setItems(RecevedDataHttpCreditsClients);
        });

        // Handle task failure
        task.setOnFailed(event -> {
            // A failed load only prints its stack trace, and the table keeps the rows from the
            // previous page.
            task.getException().printStackTrace();
        });

        // Run the task in a background thread
        Thread th = new Thread(task);
        // As a daemon thread, a pending load does not keep the JVM alive after the window closes.
        th.setDaemon(true);
        th.start();

        // The same table node is returned for every page index, so Pagination always displays this
        // one table and only its rows change.
        return TableCreditsClients;
    }

    /**
     * Adds the money icon column to the credit table; like the other action columns, its header is
     * set only for "fr" or "arb".
     */
    private void addButtonToTableNonPaye() {
        TableColumn<VenteModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus");

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }
        Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>> cellFactory = new Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>>() {
            @Override
            public TableCell<VenteModel, Void> call(final TableColumn<VenteModel, Void> param) {
                final TableCell<VenteModel, Void> cell = new TableCell<VenteModel, Void>() {
                    HBox ele = new HBox();
                    {

                        FontAwesomeIconView mony = new FontAwesomeIconView();
                        mony.setGlyphName("MONEY");
                        mony.setFill(Color.valueOf("#148800"));
                        mony.setCursor(javafx.scene.Cursor.HAND);
                        mony.setSize("20");

                        ele.setAlignment(Pos.CENTER);
                        ele.getChildren().add(mony);

                        // Clicking pays the sale in the row the cell shows at that moment, through
                        // the overload that takes a VenteModel.
                        mony.setOnMouseClicked((MouseEvent event) -> {
                            VenteModel element = getTableView().getItems().get(getIndex());

                            try {
                                AjouterNVVersment(element);
                            } catch (Exception ex) {
                                System.out.println("err " + ex);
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

        TableCreditsClients.getColumns().add(colBtn);

    }

    /**
     * Opens the payment window for one credit row and then reinstalls the page factory, which
     * reloads the current page of credits.
     */
    @FXML
    private void AjouterNVVersment(VenteModel vente) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));

        Parent root = fxmlLoader.load();

        DetailsVersementController controller = fxmlLoader.getController();
        // The paid total is turned into a String by concatenation, so a null value becomes the
        // text "null".
        controller.initWindow(windowsTMP, vente.getTotalTTC(), vente.getVersementsTotal() + "", vente.getRestantTotal(),
                vente.getType(), vente.getId(), vente, null);
        windowsTMP.OpenWithParametrs(root, "Details versement", false);
        GetDataCreditsClients();

    }

    /**
     * Adds the checkbox column used to pick several sales for a single payment; ticks are stored
     * in VenteSelectionee by sale id, not on the cell.
     */
    private void addCheckBoxToTableClient() {
        TableColumn<VenteModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Versement plusieurs ventes");

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("دفع مبيعات متعددة");
        }
        Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>> cellFactory = new Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>>() {
            @Override
            public TableCell<VenteModel, Void> call(final TableColumn<VenteModel, Void> param) {
                final TableCell<VenteModel, Void> cell = new TableCell<VenteModel, Void>() {
                    JFXCheckBox Btn_Detail = new JFXCheckBox("");
                    {
                        // The listener fires both on user clicks and on setSelected from
                        // updateItem; adding and removing by id are idempotent, so syncing a cell
                        // does not change the selection.
                        Btn_Detail.selectedProperty().addListener((observable, oldValue, newValue) -> {

                            VenteModel vente = getTableView().getItems().get(getIndex());
                            if (newValue == true) {
                                System.out.println("newValue " + newValue);
                                try {
                                    // noneMatch on the id keeps duplicates out when the same sale
                                    // is ticked again after a page reload.
                                    if (VenteSelectionee.stream().noneMatch(elemntTMP -> elemntTMP.getId().equals(vente.getId()))) {
                                        VenteSelectionee.add(vente);
                                    }
                                } catch (Exception ex) {
                                    System.out.println("err aff details vente " + ex);
                                }
                            } else {
                                // Unticking removes every entry with this sale's id, so a sale
                                // counts once at most however it was added.
                                VenteSelectionee.removeIf(elemntTMP -> elemntTMP.getId().equals(vente.getId()));

                            }

                        });

                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            VenteModel vente = getTableView().getItems().get(getIndex());
                            // Cells are reused across rows and pages, so the tick state is
                            // recomputed from VenteSelectionee for the row now shown instead of
                            // being left from the previous row.
                            Btn_Detail.setSelected(VenteSelectionee.stream().anyMatch(elemntTMP -> elemntTMP.getId().equals(vente.getId())));
                            setGraphic(Btn_Detail);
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
     * Pays every ticked sale in one window; with nothing ticked it shows a notice in the user's
     * language and returns before loading the FXML.
     */
    @FXML
    private void PayerPlusieursVentes() throws Exception {

        if (VenteSelectionee.isEmpty()) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText(
                        "Si vous souhaitez payer plusieurs ventes, veuillez sélectionner Ventes via case à cocher!");

            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تنويه");
                alert.setHeaderText("تنويه :   ");
                alert.setContentText(
                        "إذا كنت ترغب في الدفع مقابل مبيعات متعددة، يرجى تحديد المبيعات عبر مربع الاختيار");

            }

            // showAndWait blocks until the user dismisses the notice, then the method returns.
            alert.showAndWait();
            return;
        }
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));

        Parent root = fxmlLoader.load();

        DetailsVersementController controller = fxmlLoader.getController();
        // The controller receives the live selection list itself, not a copy made here.
        controller.initWindowManyVente(windowsTMP, VenteSelectionee);
        windowsTMP.OpenWithParametrs(root, "Many versements", false);
        // The selection is cleared right after the window is opened, then the current credit page
        // is reloaded so the paid sales show their new balances.
        VenteSelectionee.clear();
        GetDataCreditsClients();

    }

}
