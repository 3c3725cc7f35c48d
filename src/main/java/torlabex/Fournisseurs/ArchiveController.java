/*
 * Shows one supplier's archive: a page of their purchases with totals, plus the payments of a
 * purchase the user clicks. After the view loads, initDataArchive must be called: it stores the
 * supplier, fills the identity labels and installs a page factory on the Pagination. Each page the
 * Pagination asks for is fetched on a background thread and loaded into the purchase table, which
 * is the node returned for every page. Clicking a purchase fetches its payments into the second
 * table. Buttons open dialogs to add a purchase or payment or to edit the supplier, or export the
 * purchase table to an .xlsx file.
 */
package torlabex.Fournisseurs;

import com.jfoenix.controls.JFXButton;

import torlabex.Achats.DetailsAchatController;
import torlabex.Caisse.DetailsVersementController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.AchatModel;
import torlabex.Models.ModeleFournisseur;
import torlabex.Models.VersementModel;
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
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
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
 *
 */
public class ArchiveController implements Initializable {

  
    @FXML
    private TableView<AchatModel> tab_achats;
    @FXML
    private TableColumn<AchatModel, Integer> nbrprod;
    @FXML
    private TableColumn<AchatModel, String> totale;
    @FXML
    private TableColumn<AchatModel, String> tva;
    @FXML
    private TableColumn<AchatModel, String> date_liv;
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
    private TableView<VersementModel> tab_versement;
    @FXML
    private TableColumn<VersementModel, String> type;
    @FXML
    private TableColumn<VersementModel, String> montant;
    @FXML
    private TableColumn<VersementModel, String> date_vers;
    
    /**
     * Set by initDataArchive and null before it, so the page loader, export and dialog handlers
     * all depend on that call having happened first.
     */
    private ModeleFournisseur Fournisseur = null;

    /**
     * Backs tab_achats and holds only the purchases of the page last loaded, since each load
     * replaces its whole content.
     */
    private ObservableList<AchatModel> ListeAchats = FXCollections.observableArrayList();
    /**
     * Payments of the purchase last clicked; emptied at the start of every click.
     */
    private ObservableList<VersementModel> listVersemnt = FXCollections.observableArrayList();

    @FXML
    private Pagination pagination;

    protected static int total = 0;

    private Stage save;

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
    private JFXButton btn_addvente;
    @FXML
    private JFXButton btn_addvers;
    
    /**
     * The window hosting this view, kept from initDataArchive.
     */
    WindowsComponent currentWindow;
    @FXML
    private Label fx_liste_achats;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Reads the language of the statically stored logged-in user; any value other than "arb"
        // keeps the label texts defined in the view.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // Columns are bound here, before any rows arrive, so later setItems calls only need to
        // supply data.
        SetCallTable();
    }

    /**
     * Called by whoever opens the archive, after the FXML is loaded. It fills the labels straight
     * from the supplier model and then hands paging over to Getdata.
     */
    public void initDataArchive(WindowsComponent currentWindow, ModeleFournisseur data) {

        this.currentWindow = currentWindow;
        this.Fournisseur = data;
        nom.setText(data.getNom());
        adresse.setText(data.getAdresse());
        rc.setText(data.getRc());
        nis.setText(data.getNis());
        nif.setText(data.getNif());
        email.setText(data.getEmail());
        cb.setText(data.getCompteBencaire());
        tel.setText(data.getPhone());
        // Errors from installing the page factory are only logged, leaving the labels filled and
        // the tables empty.
        try {
            Getdata();
        } catch (Exception ex) {
            Logger.getLogger(ArchiveController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void SetCallTable() {
        // PropertyValueFactory looks up a property or getter by this name on AchatModel by
        // reflection; if none matches, the column's cells stay blank rather than failing.
        nbrprod.setCellValueFactory(new PropertyValueFactory<>("NumBon"));
        totale.setCellValueFactory(new PropertyValueFactory<>("TotalHT"));
        tva.setCellValueFactory(new PropertyValueFactory<>("Tva"));
        date_liv.setCellValueFactory(new PropertyValueFactory<>("createAt"));
        // These three bind the payment table to VersementModel; note "createdAt" here against
        // "createAt" for purchases, each of which has to match its own model.
        type.setCellValueFactory(new PropertyValueFactory<>("modalite"));
        montant.setCellValueFactory(new PropertyValueFactory<>("montant"));
        date_vers.setCellValueFactory(new PropertyValueFactory<>("createdAt"));
    }

    /**
     * Fetches nothing itself: it installs the factory the Pagination uses to request pages, and
     * the dialog handlers call it again after opening their windows so that pages are requested
     * anew.
     */
    private void Getdata() throws Exception {
        
        pagination.setPageFactory((Integer pageIndex) -> {
            return CreatePage(pageIndex);
        });
    }

    /**
     * Returns tab_achats at once, the same node for every page; its rows only change when the
     * background task succeeds, so until then it still shows the previous page. The page index is
     * zero-based while the API is one-based, e.g. index 0 requests page 1.
     */
    public Node CreatePage(int pageindex) {

        int pageAPI = pageindex + 1;

        Task<ObservableList<AchatModel>> task = new Task<ObservableList<AchatModel>>() {
            @Override
            protected ObservableList<AchatModel> call() throws Exception {

                ObservableList<AchatModel> tempList = FXCollections.observableArrayList();

                try {
                    // The paged URL wraps the supplier's archive route, so the supplier id and
                    // page number together pick the data.
                    String url = ExternalRoute.getRouteArchiveFournisseursPagine(ExternalRoute.getRouteArchiveFournisseurs(Fournisseur.getId()), pageAPI);

                    JSONObject objectTMP = NetworkApi.httpGet(url);

                    // Without "meta" the totals and page count stay as they were and only the rows
                    // are loaded.
                    if (objectTMP.has("meta")) {

                        JSONObject meta = objectTMP.getJSONObject("meta");

                        // call() runs off the FX thread, so label and pagination changes are
                        // handed to Platform.runLater.
                        Platform.runLater(() -> {
                            // Totals are taken only from the first page's response, so browsing to
                            // other pages leaves them as set by page 0.
                            if (pageindex == 0) {
                                ttc.setText(meta.optString("totalTTC", "0"));
                                R.setText(meta.optString("totalRestant", "0"));
                                vt.setText(meta.optString("totalVerse", "0"));
                            }

                            // A missing "last_page" counts as a single page.
                            int totalPages = meta.optInt("last_page", 1);

                                // Updated only when the count changes; e.g. last_page 25 gives 25
                                // pages with at most 10 page indicators, while last_page 4 gives 4
                                // and 4.
                                if (pagination.getPageCount() != totalPages) {
                                    pagination.setPageCount(totalPages);
                                    pagination.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                                }

                        });
                    }

                    // getJSONArray throws when "data" is absent; that fails the task, and since
                    // only an OnSucceeded handler is set, the table keeps its old rows.
                    JSONArray element = objectTMP.getJSONArray("data");

                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(AchatModel.fromJsonListAchat(element.getJSONObject(i)));
                    }
                } catch (Exception ex) {
                    // Rethrowing unchanged means any network or parsing error fails the task
                    // rather than returning a partial list.
                    throw ex;
                }

                return tempList;
            }
        };

        // Runs on the FX thread once call() returns, so the table's list can be replaced here.
        task.setOnSucceeded(event -> {

            ListeAchats.setAll(task.getValue());
            tab_achats.setItems(ListeAchats);

        });

        Thread th = new Thread(task);
        // A daemon thread does not keep the JVM running if the application exits during a fetch.
        th.setDaemon(true);
        th.start();

        return tab_achats;

    }

    /**
     * Opens the purchase detail view in archive mode for this supplier in a new window, then
     * reinstalls the page factory to reload the purchases.
     */
    @FXML
    private void AjouterNVAchat(ActionEvent ev) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Achats/DetailsAchat.fxml"));
        Parent root = fxmlLoader.load();

        DetailsAchatController controller = fxmlLoader.getController();

        controller.initForArchive(Fournisseur, windowsTMP);

        windowsTMP.OpenWithParametrs(root, "Ajouter achat par archive fournisseur", true);

        Getdata();

    }

    /**
     * Runs on a table click. The clear comes before the selection check, so a click with nothing
     * selected leaves the payment table empty. The request runs on the FX thread, and the response
     * must carry a "versement" array inside "data".
     */
    @FXML
    private void AfficherVersementParAChat(MouseEvent ev) throws Exception {

        listVersemnt.clear();

        AchatModel selectedAchat = tab_achats.getSelectionModel().getSelectedItem();
        if (selectedAchat == null) {
            return;
        }

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteVersementAchat(selectedAchat.getIdAchat()));

        System.out.println("json data archive fournisseur " + objectTMP);

        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("versement");

        for (int versemnt = 0; versemnt < element.length(); versemnt++) {
            listVersemnt.add(VersementModel.fromJson(element.getJSONObject(versemnt)));

        }
        tab_versement.setItems(listVersemnt);

    }

    private void calcule() {

        double totalttc = 0;
        double totalHT = 0;
        double restant = 0;

        for (int i = 0; i < ListeAchats.size(); i++) {

            totalttc = totalttc + Double.parseDouble(ListeAchats.get(i).getTotalTTC());
            totalHT = totalHT + Double.parseDouble(ListeAchats.get(i).getTotalHT());
            restant = restant + Double.parseDouble(ListeAchats.get(i).getRestantTotal());

        }
        ttc.setText(totalttc + "");
        R.setText(restant + "");

        double versemnt_total = totalttc - restant;
        vt.setText(versemnt_total + "");
    }

    /**
     * The view is loaded before the selection is checked; with no purchase selected the method
     * returns without opening a window. The dialog gets the selected purchase's TTC, paid and
     * remaining amounts, the "achat" kind, its id and the purchase itself.
     */
    @FXML
    private void AjouterNVVersment(ActionEvent ev) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));
        Parent root = fxmlLoader.load();

        AchatModel achatTMP = tab_achats.getSelectionModel().getSelectedItem();
        if (achatTMP == null) {
            return;
        }

        DetailsVersementController controller = fxmlLoader.getController();

        controller.initWindow(windowsTMP, achatTMP.getTotalTTC(), achatTMP.getVersementsTotal() + "", achatTMP.getRestantTotal(), "achat", achatTMP.getIdAchat(), null, achatTMP);

        windowsTMP.OpenWithParametrs(root, "Details versement", false);

        // Reload errors are only logged, so the payment window stays open either way.
        try {
            Getdata();
        } catch (Exception ex) {
            Logger.getLogger(ArchiveController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Starts in the directory held by the static FXMLInitialController.path; the "*" filter
     * accepts any name, and the dialog returns null when the user cancels.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialDirectory(new File(torlabex.FXMLInitialController.path));
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Excel Files", "*"));
        return fileChooser.showSaveDialog(save);
    }

    /**
     * Writes the rows of tab_achats, that is, only the page currently shown, into one sheet named
     * from the supplier's name and address.
     */
    public void ExportDonnee() throws FileNotFoundException, IOException {

        int index = 0;
        File f = save();
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet(Fournisseur.getNom() + " " + Fournisseur.getAdresse());
        XSSFRow headrAbon = sheetAbon.createRow(0);
        headrAbon.createCell(0).setCellValue("Quantité acheté ");
        headrAbon.createCell(1).setCellValue("Total");
        headrAbon.createCell(2).setCellValue("TVA");
        headrAbon.createCell(3).setCellValue("TVA");
        headrAbon.createCell(4).setCellValue("Date d'achat");

        // Column widths are computed here, when only the header row exists, so they follow the
        // header texts and not the data.
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);

        index = 1;

        // Overwrites the fixed header cells with the table's current column titles, so the
        // exported header follows the French or Arabic labels in use.
        for (int j = 0; j < tab_achats.getColumns().size(); j++) {
            headrAbon.createCell(j).setCellValue(tab_achats.getColumns().get(j).getText());
        }

        // Item i goes to sheet row i + 1, under the header; each value comes through the column's
        // cell value factory, and null values become empty cells.
        for (int i = 0; i < tab_achats.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);

            for (int j = 0; j < tab_achats.getColumns().size(); j++) {

                if (tab_achats.getColumns().get(j).getCellData(i) != null) {

                    headrAbon.createCell(j).setCellValue(tab_achats.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }

        }
        // The output name appends to the chosen path, e.g. choosing ".../rapport" writes
        // ".../rapport_DGFournisseur_" followed by the name, the address, today's date in
        // yyyy-MM-dd form and ".xlsx".
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGFournisseur_" + Fournisseur.getNom() + Fournisseur.getAdresse() + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);

        } catch (Exception e) {
            // A write error is printed to standard error and not passed to the caller, so the
            // export button gives no other sign of it.
            System.err.println(e);
        }
    }

    @FXML
    private void ExporterArchiva(ActionEvent ev) throws IOException {
        ExportDonnee();

    }

    /**
     * Sets the French texts of every label, button and column that VersionArb sets.
     */
    @FXML
    public void VersionFR() {

        titre.setText("Archive Fournisseur ");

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
        btn_addvente.setText("Nouvel achat");
        btn_addvers.setText("Nouveau ");

        nbrprod.setText("Numéro d'achat");
        totale.setText("Total");
        tva.setText("TVA");
        date_liv.setText("Date d'achat");
        type.setText("Modalite paiement");
        montant.setText("Montant");
        date_vers.setText("Date de versement");
        fx_liste_achats.setText("Liste des achats ");

    }

    @FXML
    public void VersionArb() {
        // Arabic counterparts of the texts set by VersionFR, applied from initialize when the
        // user's language is "arb".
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
        btn_addvente.setText("عمليةشراء جديدة");
        btn_addvers.setText("دفعة جديدة");
        fx_liste_achats.setText("قائمة الشراء ");

        nbrprod.setText("رقم البيع");
        totale.setText("المجموع من غير ضريبة");
        tva.setText("ضريبة القيمة المضافة");
        date_liv.setText("تاريخ عملية البيع");
        type.setText("طريقة الدفع");
        montant.setText("المبلغ");
        date_vers.setText("تاريخ الدفع");

    }

    /**
     * Opens the supplier detail view in update mode for the current supplier; the labels on this
     * screen are not filled again afterwards.
     */
    @FXML
    private void AjouterNvFournisseur(ActionEvent ev) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Fournisseurs/DetailsFournisseur.fxml"));
        Parent root = fxmlLoader.load();

        DetailsFournisseurController controller = fxmlLoader.getController();

        controller.initForUpdate(Fournisseur, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Ajouter client", false);

    }
}
