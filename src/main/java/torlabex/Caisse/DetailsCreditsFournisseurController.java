/*
 * Shows one supplier's details and its unpaid credit lines in a paged table, lets the user open a
 * payment window for each line, and exports the table to an Excel workbook. initialize sets the
 * language-dependent texts and combo choices and binds the columns; initWindow then stores the
 * supplier, fills the labels and starts the first fetch. GetDataCreditsFournisseurs reads the row
 * count for the selected credit kind and installs a page factory, and CreatePageCreditsFournisseur
 * fetches each page on a background thread into the shared table. The supplier must be set by
 * initWindow before any fetch, because every request URL is built from its id.
 */
package torlabex.Caisse;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.AchatModel;
import torlabex.Models.ModeleFournisseur;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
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

public class DetailsCreditsFournisseurController implements Initializable {

    /**
     * Null until initWindow runs; every request URL and the supplier attached to each loaded row
     * come from it.
     */
    private ModeleFournisseur Fournisseur = null;
    private WindowsComponent currentWindow;
    @FXML
    private Label fx_credit_non_paye;
    @FXML
    private JFXComboBox<String> type_credit_fournisseurs_fx;

    @FXML
    private JFXButton exporter2;
    @FXML
    private TableView<AchatModel> TableCreditsFournisseurs;
    @FXML
    private TableColumn<AchatModel, String> col_nom_fournisseur;
    @FXML
    private TableColumn<AchatModel, String> col_ttc_fournisseur;
    @FXML
    private TableColumn<AchatModel, String> col_versement_fournisseur;
    @FXML
    private TableColumn<AchatModel, String> col_rest_fournisseur;

    @FXML
    private TableColumn<AchatModel, String> col_created_at;

    @FXML
    private Pagination paginationFournisseur;

    /**
     * Row count taken from the server's meta.total on the last count request; it is static, so
     * every instance of this controller shares it.
     */
    protected static int totalFournisseur = 0;

    /**
     * Backing list the table is set to when a page finishes loading; it is cleared before each
     * count or page request.
     */
    private ObservableList<AchatModel> RecevedDataHttpCreditsFournisseurs = FXCollections.observableArrayList();
    private Stage save;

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

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // For 'arb' the fixed labels and column titles switch to Arabic; the combo items below
        // follow the same language check.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            // Items and the default choice are set only for 'fr' and 'arb'; the selected text
            // later decides which endpoint the count and page requests call.
            type_credit_fournisseurs_fx.getItems().addAll("Achats facturées", "Achats sans facture", "Solde initial");
            type_credit_fournisseurs_fx.setValue("Achats facturées");
        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            type_credit_fournisseurs_fx.getItems().addAll("عمليات الشراء بالفاتورة", "عمليات بدون فاتورة", "الرصيد الأولي");
            type_credit_fournisseurs_fx.setValue("عمليات الشراء بالفاتورة");
        }

        // Data columns are bound first and the action column is appended after them, which is why
        // the export skips the final column.
        initTableCreditsFournisseurs();
        addButtonToTableCreditsFournisseurs();
    }

    // Methode init Tab éléments
    private void initTableCreditsFournisseurs() {

        col_nom_fournisseur.setCellValueFactory(
                cellData -> {
                    // The name is read from the nested supplier model, and a row without one shows
                    // an empty string.
                    ModeleFournisseur fournisseurModel = cellData.getValue().getFournisseur();
                    String nom = (fournisseurModel != null) ? fournisseurModel.getNom() : "";
                    return new SimpleStringProperty(nom);
                });
        // PropertyValueFactory looks up getters by these names on AchatModel at run time, so a
        // renamed getter leaves its column empty rather than failing to compile.
        col_ttc_fournisseur.setCellValueFactory(new PropertyValueFactory<>("TotalTTC"));
        col_rest_fournisseur.setCellValueFactory(new PropertyValueFactory<>("restantTotal"));
        col_versement_fournisseur.setCellValueFactory(new PropertyValueFactory<>("totalVerse"));
        col_created_at.setCellValueFactory(new PropertyValueFactory<>("createAt"));

    }

    /**
     * Must be called after the FXML load, since it writes to injected labels; the three totals are
     * displayed as passed in, not computed here.
     */
    public void initWindow(WindowsComponent currentWindow, ModeleFournisseur Fournisseur, String total_ttc, String total_verse, String total_restant) throws Exception {
        this.currentWindow = currentWindow;
        this.Fournisseur = Fournisseur;
        nom.setText(Fournisseur.getNom());
        adresse.setText(Fournisseur.getAdresse());
        rc.setText(Fournisseur.getRc());
        nis.setText(Fournisseur.getNis());
        nif.setText(Fournisseur.getNif());
        email.setText(Fournisseur.getEmail());
        cb.setText(Fournisseur.getCompteBencaire());
        tel.setText(Fournisseur.getPhone());
        totalTTc.setText(total_ttc);
        verseTotal.setText(total_verse);
        restant.setText(total_restant);
        // Runs after this.Fournisseur is assigned, since the request URL is built from its id.
        GetDataCreditsFournisseurs();

    }

    @FXML
    void ExportDonnee2() {
        int index = 0;
        // The path chosen in the dialog is used as a prefix of the output name, not as the full
        // file name.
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
        // size() - 1 leaves out the last column, the button column added by
        // addButtonToTableCreditsFournisseurs, so row 0 holds only the data column titles.
        for (int j = 0; j < TableCreditsFournisseurs.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(TableCreditsFournisseurs.getColumns().get(j).getText());
        }

        // Data rows start at sheet row 1 and come from the table's current items, which hold only
        // the page on display.
        for (int i = 0; i < TableCreditsFournisseurs.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);

            for (int j = 0; j < TableCreditsFournisseurs.getColumns().size() - 1; j++) {
                // Null cell values become empty strings, so every data row has a cell under each
                // header.
                if (TableCreditsFournisseurs.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(TableCreditsFournisseurs.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // For a chosen path /home/u/credits the file becomes
        // /home/u/credits_DGStock_CreditFournisseur plus the yyyy-MM-dd date plus .xlsx; write
        // errors are printed and not rethrown.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_CreditFournisseur" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    @FXML
    void GetDataCreditsFournisseurs() throws Exception {
        RecevedDataHttpCreditsFournisseurs.clear();
        JSONObject objectTMP;
        // Each French label and its Arabic counterpart call the same endpoint, and any text
        // matched by no case falls to the invoiced-purchases endpoint in default.
        switch (type_credit_fournisseurs_fx.getValue()) {
            case "Achats facturés":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-fournisseur-achats-factures/" + Fournisseur.getId());
                break;
            case "Achats sans facture":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-fournisseur-achats-non-factures/" + Fournisseur.getId());
                break;
            case "Solde initial":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-fournisseur-initial/" + Fournisseur.getId());
                break;

            case "عمليات الشراء بالفاتورة":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-fournisseur-achats-factures/" + Fournisseur.getId());
                break;

            case "عمليات بدون فاتورة":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-fournisseur-achats-non-factures/" + Fournisseur.getId());
                break;

            case "الرصيد الأولي":
                objectTMP = NetworkApi.httpGet("/api/v1/credit-fournisseur-initial/" + Fournisseur.getId());
                break;

            default:
                objectTMP = NetworkApi.httpGet("/api/v1/credit-fournisseur-achats-factures/" + Fournisseur.getId());
        }
        TableCreditsFournisseurs.getItems().clear();
        // Only meta.total is read from this response; the rows themselves are loaded page by page
        // through the factory.
        totalFournisseur = objectTMP.getJSONObject("meta").getInt("total");
        // Integer division plus one with 15 rows per page: a total of 14 gives 1 page, 15 gives 2
        // and 31 gives 3.
        int Pagecount = (totalFournisseur / 15) + 1;
        System.out.println("Pagecount " + Pagecount);
        // The Pagination calls this factory for the page it shows, so each page change starts a
        // new background fetch.
        paginationFournisseur.setPageFactory((Integer pageIndex) -> CreatePageCreditsFournisseur(pageIndex));
        paginationFournisseur.setPageCount(Pagecount);

    }

    /**
     * Clears the table, fetches one page off the UI thread and returns the same TableView as the
     * page node; the table is filled later, when the task succeeds.
     */
    private Node CreatePageCreditsFournisseur(int pageindex) {
        RecevedDataHttpCreditsFournisseurs.clear();
        TableCreditsFournisseurs.getItems().clear();
        Task<ObservableList<AchatModel>> task = new Task<ObservableList<AchatModel>>() {
            @Override
            protected ObservableList<AchatModel> call() throws InterruptedException, Exception {

                // Pagination indices start at zero and the request adds one, so index 0 asks for
                // page=1.
                int page = paginationFournisseur.getCurrentPageIndex() + 1;

                ObservableList<AchatModel> pageData = FXCollections.observableArrayList();
                JSONObject objectTMP;
                // Same label-to-endpoint choice as in GetDataCreditsFournisseurs, with the page
                // number appended as a query parameter.
                switch (type_credit_fournisseurs_fx.getValue()) {
                    case "Achats facturés":
                        objectTMP = NetworkApi.httpGet("/api/v1/credit-fournisseur-achats-factures/" + Fournisseur.getId() + "?page=" + page);
                        break;
                    case "Achats sans facture":
                        objectTMP = NetworkApi.httpGet("/api/v1/credit-fournisseur-achats-non-factures/" + Fournisseur.getId() + "?page=" + page);
                        break;

                    case "عمليات الشراء بالفاتورة":
                        objectTMP = NetworkApi.httpGet("/api/v1/credit-fournisseur-achats-factures/" + Fournisseur.getId() + "?page=" + page);
                        break;

                    case "عمليات بدون فاتورة":
                        objectTMP = NetworkApi.httpGet("/api/v1/credit-fournisseur-achats-non-factures/" + Fournisseur.getId() + "?page=" + page);
                        break;

                    case "الرصيد الأولي":
                        objectTMP = NetworkApi.httpGet("/api/v1/credit-fournisseur-initial/" + Fournisseur.getId() + "?page=" + page);
                        break;

                    case "Solde initial":
                        objectTMP = NetworkApi.httpGet("/api/v1/credit-fournisseur-initial/" + Fournisseur.getId() + "?page=" + page);
                        break;

                    default:
                        objectTMP = NetworkApi.httpGet("/api/v1/credit-fournisseur-achats-factures/" + Fournisseur.getId() + "?page=" + page);
                }
                // A missing data array makes getJSONArray throw out of call, so the task fails,
                // the succeeded handler does not run, and the table stays empty.
                JSONArray element = objectTMP.getJSONArray("data");
                AchatModel achat = null;
                // Parsing errors are caught around the whole loop, so rows parsed before the
                // failing one are still returned and the rest of the page is dropped.
                try {
                    for (int i = 0; i < element.length(); i++) {
                        achat = AchatModel.fromJsonListAchat(element.getJSONObject(i));
                        // Each row gets this window's supplier attached, and the name column reads
                        // it from there.
                        achat.setFournisseur(Fournisseur);
                        pageData.add(achat);

                    }
                } catch (Exception ex) {
                    System.out.println("err get credit fournisseur" + ex);
                }
                return pageData;
            }
        };

        // Runs on the JavaFX thread after call returns, so the table is only touched there; setAll
        // replaces the shared list's contents.
        task.setOnSucceeded((WorkerStateEvent event) -> {
            RecevedDataHttpCreditsFournisseurs.setAll(task.getValue());
            TableCreditsFournisseurs.setItems(RecevedDataHttpCreditsFournisseurs);
        });

        Thread th = new Thread(task);
        // A daemon thread does not keep the application running if the window is closed during a
        // fetch.
        th.setDaemon(true);
        th.start();
        return TableCreditsFournisseurs;
    }

    @FXML
    public void VersionArb() {

        fx_credit_non_paye.setText("الاعتمادات غير المدفوعة");

        type_credit_fournisseurs_fx.setPromptText("المدفوعات");

        col_nom_fournisseur.setText("اسم المورد");
        col_ttc_fournisseur.setText("ضريبة القيمة المضافة الإجمالية");
        col_versement_fournisseur.setText("المبلغ الاجمالي المدفوع");
        col_rest_fournisseur.setText("المبلغ الاجمالي المتبقي");

        exporter2.setText("حفظ بصيغة ايكسل");

    }

    public File save() {
        FileChooser fileChooser = new FileChooser();
        // Starts in the directory held by FXMLInitialController.path, and the filter accepts any
        // file name.
        fileChooser.setInitialDirectory(new File(torlabex.FXMLInitialController.path));

        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Files", "*"));
        return fileChooser.showSaveDialog(save);
    }

    @FXML
    private void AjouterVersementFournisseur(AchatModel achatTMP) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));
        Parent root = fxmlLoader.load();
        DetailsVersementController controller = fxmlLoader.getController();
        // Both language labels are checked because the combo value is the displayed text, not a
        // code.
        if (type_credit_fournisseurs_fx.getValue().equals("Solde initial") || type_credit_fournisseurs_fx.getValue().equals("الرصيد الأولي")) {
            controller.initWindowSoldeInitial(windowsTMP, achatTMP.getVersementsTotal() + "", achatTMP.getRestantTotal(), "solde-initial", achatTMP.getIdAchat(), null, achatTMP);
        } else {

            controller.initWindow(windowsTMP, achatTMP.getTotalTTC(), achatTMP.getVersementsTotal() + "", achatTMP.getRestantTotal(), "achat", achatTMP.getIdAchat(), null, achatTMP);
        }
        windowsTMP.OpenWithParametrs(root, "Details versement", false);
        // Reloads the count and the page factory after the window is opened, so the table is
        // fetched again from the server.
        GetDataCreditsFournisseurs();
    }

    private void addButtonToTableCreditsFournisseurs() {
        TableColumn<AchatModel, Void> colBtn = null;

        // The column title follows the user's language, and the column is appended after the data
        // columns.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");

        }

        Callback<TableColumn<AchatModel, Void>, TableCell<AchatModel, Void>> cellFactory = new Callback<TableColumn<AchatModel, Void>, TableCell<AchatModel, Void>>() {
            @Override
            public TableCell<AchatModel, Void> call(final TableColumn<AchatModel, Void> param) {
                // Each cell owns one button inside an HBox, built once in the initializer and
                // reused when the cell is recycled.
                final TableCell<AchatModel, Void> cell = new TableCell<AchatModel, Void>() {
                    private final JFXButton Btn_Details = new JFXButton("");
                    HBox ele = new HBox();

                    {

                        FontAwesomeIconView eye = new FontAwesomeIconView();
                        eye.setGlyphName("MONEY");
                        eye.setFill(Color.WHITE);
                        eye.setSize("15");
                        Btn_Details.setGraphic(eye);

                        Btn_Details.setStyle("-fx-background-color: green;-fx-background-ridus:12;");
                        ele.getChildren().add(Btn_Details);
                        Btn_Details.setOnAction((ActionEvent event) -> {

                            // The row is resolved at click time from getIndex, so a recycled cell
                            // acts on the item it currently shows.
                            AchatModel element = getTableView().getItems().get(getIndex());

                            try {
                                // Errors from loading or opening the payment window are printed
                                // and do not reach the table.
                                AjouterVersementFournisseur(element);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows show no button, so the action can only fire on rows that hold
                        // an item.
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

}
