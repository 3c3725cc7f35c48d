/*
 * Backs an attendance-sheet window with two tables: a server-paged list of all employees that can
 * be text-searched, and the attendance rows recorded on one sheet. The paged list is driven by the
 * Pagination control, whose page factory starts a background Task per page and fills the employee
 * table when the Task succeeds. Attendance is changed by posting to the sheet route, either for
 * the selected employee or for the employee matched by a scanned barcode, and each change is
 * followed by a full reload of the attendance table. The sheet must be handed in through
 * initWindow or initForUpdate before any attendance action runs.
 */
package torlabex.PointageEmploye;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.EmployeModele;
import torlabex.Models.PointageModel;
import torlabex.Models.SimpleModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsPointageController implements Initializable {

    /**
     * Sheet being edited; stays null until initWindow or initForUpdate runs, and its id and closed
     * state gate every attendance action below.
     */
    private PointageModel feuille = null;
    private WindowsComponent windowsTMP;

    @FXML
    private Label fx_titre;

    @FXML
    private Label labelDateNOW;

    @FXML
    private TextField Text_Recherche;
    /**
     * Attendance table: one row per recorded time entry of the sheet, filled by GetDataPointage.
     */
    @FXML
    private TableView<EmployeModele> Tableau1;
    @FXML
    private TableColumn<EmployeModele, String> col_nom1;
    @FXML
    private TableColumn<EmployeModele, String> col_telephone1;
    @FXML
    private TableColumn<EmployeModele, String> col_adresse1;
    @FXML
    private TableColumn<EmployeModele, String> col_fonction1;

    @FXML
    private TableColumn<EmployeModele, String> colEtat;
    @FXML
    private TableColumn<EmployeModele, String> colEtat1;
    @FXML
    private TableColumn<EmployeModele, String> colHeure;
    /**
     * Employee table: the current page of all employees or of the search results, filled
     * asynchronously by the page tasks.
     */
    @FXML
    private TableView<EmployeModele> Tableau;
    @FXML
    private TableColumn<EmployeModele, String> col_nom;
    @FXML
    private TableColumn<EmployeModele, String> col_telephone;
    @FXML
    private TableColumn<EmployeModele, String> col_adresse;
    @FXML
    private TableColumn<EmployeModele, String> col_fonction;

    @FXML
    private Pagination pagination;
    /**
     * Static, so every instance of this controller shares the last counts read; each GetData or
     * GetDataSearch call overwrites them from the response "meta" object.
     */
    protected static int total = 0;
    protected static int per_page = 0;

    private ObservableList<EmployeModele> RecevedDataHttp = FXCollections.observableArrayList();

    /**
     * Reused as the attendance table's items; GetDataPointage clears and refills it rather than
     * replacing it.
     */
    private ObservableList<EmployeModele> ListeEmployes = FXCollections.observableArrayList();

    @FXML
    private Label fx_employes_assites;

    @FXML
    private Label fx_tous_employes;

    @FXML
    private TextField Text_RechercheCodeBarre;

    @FXML
    private Button isCacher;

    @FXML
    private VBox Vemploye;
    @FXML
    private HBox Htabs;
    @FXML
    private VBox Vicons;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Arabic labels are applied before anything else so the headers are already translated
        // when data arrives.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            this.VersionArb();
        }
        // Column factories must be set before any rows arrive, otherwise the tables render empty
        // cells.
        setCellTable();
        try {

            // Listeners are registered before GetData, so a network failure in GetData, which the
            // empty catch swallows, still leaves search and barcode input working.
            SearchMethode();
            FiltrageParCodeBarre();
            GetData();

        } catch (Exception ex) {
        }

    }

    /**
     * Only stores the window and sheet; the attendance table stays empty until an action or
     * initForUpdate triggers GetDataPointage.
     */
    public void initWindow(WindowsComponent windowsTMP, PointageModel feuille) throws Exception {

        this.windowsTMP = windowsTMP;
        this.feuille = feuille;
    }

    /**
     * Same as initWindow, plus it shows the sheet's date and loads its attendance rows
     * immediately; the network call runs on the calling thread.
     */
    public void initForUpdate(WindowsComponent windowsTMP, PointageModel feuille) throws Exception {

        this.windowsTMP = windowsTMP;
        this.feuille = feuille;
        labelDateNOW.setText(feuille.getDate());
        GetDataPointage();
    }

    /**
     * String keys are resolved by PropertyValueFactory against EmployeModele's property or getter
     * names, so renaming a model accessor silently blanks the matching column.
     */
    private void setCellTable() {
        col_nom.setCellValueFactory(new PropertyValueFactory<>("nom"));
        col_telephone.setCellValueFactory(new PropertyValueFactory<>("telephone"));
        col_adresse.setCellValueFactory(new PropertyValueFactory<>("adresse"));
        col_fonction.setCellValueFactory((TableColumn.CellDataFeatures<EmployeModele, String> cellData)
                -> {
            SimpleModel fonction = cellData.getValue().getFonction();
            // Employees without a function show "/" instead of an empty cell.
            String nom = (fonction != null) ? fonction.getDesignation() : "/";
            return new SimpleStringProperty(nom);
        });
        // Despite the column names, colEtat shows the exit time and colEtat1 the hours worked,
        // both copied in by GetDataPointage.
        colEtat.setCellValueFactory(new PropertyValueFactory<>("heureSortie"));
        colEtat1.setCellValueFactory(new PropertyValueFactory<>("heures_travaillees"));
        colHeure.setCellValueFactory(new PropertyValueFactory<>("heureEntree"));
        col_nom1.setCellValueFactory(new PropertyValueFactory<>("nom"));
        col_telephone1.setCellValueFactory(new PropertyValueFactory<>("telephone"));
        col_adresse1.setCellValueFactory(new PropertyValueFactory<>("adresse"));
        col_fonction1.setCellValueFactory((TableColumn.CellDataFeatures<EmployeModele, String> cellData)
                -> {
            SimpleModel fonction = cellData.getValue().getFonction();
            String nom = (fonction != null) ? fonction.getDesignation() : "/";
            return new SimpleStringProperty(nom);
        });

    }

    /**
     * Swaps prompts and headers for Arabic text and right-aligns the search field; columns not
     * listed keep the text set in the FXML.
     */
    @FXML
    public void VersionArb() {

        Text_Recherche.setPromptText("اكتب للبحث  ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        col_nom.setText("الاسم");
        col_adresse.setText("العنوان");
        col_telephone.setText("رقم الهاتف");
        colEtat.setText("الحالة");
        colHeure.setText("الساعة");
        fx_titre.setText("ورقة حضور العمال");
        col_nom1.setText("الاسم");
        col_adresse1.setText("العنوان");
        col_telephone1.setText("رقم الهاتف");
        fx_employes_assites.setText("الموظفين الحاضرين:");
        fx_tous_employes.setText("جميع الموظفين:");

        Text_RechercheCodeBarre.setPromptText("البحث باستخدام الباركود");

    }

    /**
     * Loads the unfiltered employee list: one synchronous request only to read paging metadata,
     * then the page factory fetches each page's rows.
     */
    private void GetData() throws Exception {

        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi
                .httpGet(ExternalRoute.getRouteAllEmployePagine());
        total = objectTMP.getJSONObject("meta").getInt("total");
        per_page = objectTMP.getJSONObject("meta").getInt("per_page");

        // Rounds total/per_page up. Example: total 45, per_page 20 gives 45 % 20 = 5, so 2 + 1 = 3
        // pages; total 40 gives exactly 2. A total of 0 falls to the else branch and yields 1, so
        // an empty list still shows one page.
        int Pagecount = 1;
        if (total != 0 && total % per_page == 0) {
            Pagecount = total / per_page;
        } else {
            Pagecount = (total / per_page) + 1;
        }
        System.out.println("Pagecount " + Pagecount);
        pagination.setPageCount(Pagecount);
        // Installing a new factory makes Pagination request the current page again, which is how
        // clearing the search returns the table to the full list.
        pagination.setPageFactory((Integer pageIndex) -> {

            return CreatePage(pageIndex);
        });

    }

    /**
     * Page factory for the unfiltered list. It clears the table, fetches the page on a daemon
     * thread and returns an empty HBox at once; the page node is only a placeholder, and the rows
     * land in Tableau instead.
     */
    private Node CreatePage(int pageindex) {
        RecevedDataHttp.clear();

        Tableau.getItems().clear();
        Task<ObservableList<EmployeModele>> task
                = new Task<ObservableList<EmployeModele>>() {
                    @Override
                    protected ObservableList<EmployeModele> call() throws InterruptedException, Exception {

                        // Pagination is zero-based while the server's page parameter starts at 1,
                        // so index 0 requests page=1.
                        int page = (pageindex + 1);
                        ObservableList<EmployeModele> employes = FXCollections.observableArrayList();
                        System.out.println("page " + page);
                        try {
                            String route = ExternalRoute.getRouteAllEmployePagine() + "?page=" + page;
                            JSONObject objectTMP = NetworkApi.httpGet(route);
                            JSONArray element = objectTMP.getJSONArray("data");
                            for (int i = 0; i < element.length(); i++) {
                                employes.add(EmployeModele.fromJson(element.getJSONObject(i)));

                            }

                        } catch (Exception ex) {
                            System.out.println("err crate :" + ex);
                        }
                        return employes;
                    }

                };

        // The success handler runs on the JavaFX application thread, which is why the table can be
        // updated here and not inside call().
        task.setOnSucceeded((WorkerStateEvent event) -> {
            Tableau.setItems(task.getValue());
        });
        Thread th = new Thread(task);
        // Daemon threads do not keep the JVM alive when the window is closed mid-request.
        th.setDaemon(true);
        th.start();
        return new HBox();
    }

    private void SearchMethode() {

        // Clearing the search box reloads the unfiltered paged list; typing text alone does not
        // search.
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {

            if (newValue.isEmpty() || newValue == null) {
                try {
                    GetData();
                } catch (Exception ex) {
                    System.out.println("err search :" + ex);
                }

            }
        });
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                // Searching only happens on Enter; an empty field shows a notice instead, with
                // French or Arabic text chosen by the user's language, and an untitled alert for
                // any other language.
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche.getText().isEmpty()) {

                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher ,veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تنويه");
                            alert.setHeaderText("تنويه :   ");
                            alert.setContentText("إذا كنت تريد البحث ، يرجى إدخال سلسلة الأحرف في حقل البحث!");

                        }
                        alert.showAndWait();

                        return;
                    }

                    try {
                        GetDataSearch(Text_Recherche.getText());
                    } catch (Exception ex) {
                        System.out.println("err search :" + ex);
                    }

                }
            }
        });

    }

    /**
     * Page factory for search results. It uses the same placeholder and background-task pattern as
     * CreatePage but builds the query itself.
     */
    private Node CreatePageSearch(int pageindex) {
        RecevedDataHttp.clear();
        Tableau.getItems().clear();
        Task<ObservableList<EmployeModele>> task
                = new Task<ObservableList<EmployeModele>>() {
                    @Override
                    protected ObservableList<EmployeModele> call() throws InterruptedException, Exception {
                        // The page number comes from the control's current index rather than the
                        // factory argument, and the search text is read from the field when the
                        // page loads, so edits made after pressing Enter change what later pages
                        // fetch.
                        int page = (pagination.getCurrentPageIndex() + 1);
                        ObservableList<EmployeModele> employes = FXCollections.observableArrayList();
                        try {
                            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllEmployePagine()
                                    + "?search=" + URLEncoder.encode(Text_Recherche.getText(), "UTF-8") + "&page=" + page);
                            JSONArray element = objectTMP.getJSONArray("data");

                            for (int i = 0; i < element.length(); i++) {
                                employes.add(EmployeModele.fromJson(element.getJSONObject(i)));

                            }

                        } catch (Exception ex) {
                            System.out.println("err get employes :" + ex);
                        }
                        return employes;
                    }
                };

        task.setOnSucceeded((WorkerStateEvent event) -> {
            Tableau.setItems(task.getValue());
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return new HBox();
    }

    /**
     * Runs on Enter: reads paging metadata for the search through ExternalRoute.getRouteSearch,
     * then installs the search page factory.
     */
    private void GetDataSearch(String value) throws Exception {
        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllEmployePagine(), value));
        total = objectTMP.getJSONObject("meta").getInt("total");
        per_page = objectTMP.getJSONObject("meta").getInt("per_page");
        int Pagecount = 1;

        // Same round-up as GetData but without the zero guard: total 45 with per_page 20 gives 3
        // pages, while total 0 takes the first branch and gives 0.
        if (total % per_page == 0) {
            Pagecount = total / per_page;
        } else {
            Pagecount = (total / per_page) + 1;
        }
        System.out.println("Pagecount " + Pagecount);
        pagination.setPageCount(Pagecount);
        pagination.setPageFactory((Integer pageIndex) -> {
            return CreatePageSearch(pageIndex);
        });
    }

    //pointage et annuler pointage
    @FXML
    private void Pointer() throws Exception {

        // A sheet whose etat is true is treated as closed, and the user gets an alert instead of a
        // change.
        if (feuille.isEtat()) {
            Alert Message = new Alert(Alert.AlertType.INFORMATION);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                Message.setTitle("Alerte");
                Message.setHeaderText("Feuille de pointage :   ");
                Message.setContentText("Cette opération ne peut pas être effectuée car la feuille de pointage a été clôturée.");

            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                Message.setTitle("تنبيه");
                Message.setHeaderText("ورقةالحضور :   ");
                Message.setContentText("لا يمكن القيام بهذه العملية لان ورقة الحضور أغلقت");

            }

            Message.showAndWait();

        } else {
            // Uses the row selected in the employee table. The selection read, the post and the
            // reload share one try, so any failure among them is only printed.
            EmployeModele employe = Tableau.getSelectionModel().getSelectedItem();
            try {
                NetworkApi.httpPost(new JSONObject(), ExternalRoute.getRoutePostFeuillePointage(feuille.getId(), employe.getId()));
                GetDataPointage();
            } catch (Exception ex) {
                System.out.println("err pointer  :" + ex);
            }
        }

    }

    /**
     * Guarded by the same closed-sheet check as Pointer. It sends the same empty POST to the same
     * sheet route, but for the row selected in the attendance table, then reloads it.
     */
    @FXML
    private void AnnulerPointer() throws Exception {

        if (feuille.isEtat()) {
            Alert Message = new Alert(Alert.AlertType.INFORMATION);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                Message.setTitle("Alerte");
                Message.setHeaderText("Feuille de pointage :   ");
                Message.setContentText("Cette opération ne peut pas être effectuée car la feuille de pointage a été clôturée.");

            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                Message.setTitle("تنبيه");
                Message.setHeaderText("ورقةالحضور :   ");
                Message.setContentText("لا يمكن القيام بهذه العملية لان ورقة الحضور أغلقت");

            }

            Message.showAndWait();

        } else {
            EmployeModele employe = Tableau1.getSelectionModel().getSelectedItem();
            try {

                NetworkApi.httpPost(new JSONObject(), ExternalRoute.getRoutePostFeuillePointage(feuille.getId(), employe.getId()));
                GetDataPointage();
            } catch (Exception ex) {
                System.out.println("err annuler  :" + ex);
            }
        }

    }

    /**
     * Rebuilds the attendance table from the sheet's "data.employes" array, synchronously on the
     * calling thread.
     */
    private void GetDataPointage() throws Exception {

        ListeEmployes.clear();
        JSONObject objectTMP = NetworkApi.httpGet("/api/v1/pointages/" + feuille.getId()).getJSONObject("data");
        JSONArray element = objectTMP.getJSONArray("employes");

        for (int i = 0; i < element.length(); i++) {
            EmployeModele employe;
            JSONArray listePointage = element.getJSONObject(i).getJSONArray("pointages");

            // Emits one row per time entry, each a fresh model parsed from employe_details. An
            // employee with two entries appears twice, and one with no entries gets no row.
            for (int j = 0; j < listePointage.length(); j++) {
                employe = EmployeModele.fromJson(element.getJSONObject(i).getJSONObject("employe_details"));
                // get(...).toString() turns a JSON null into the text "null", which is then shown
                // in the time columns.
                employe.setHeureEntree(listePointage.getJSONObject(j).get("heure_entree").toString());
                employe.setHeureSortie(listePointage.getJSONObject(j).get("heure_sortie").toString());
                employe.setHeures_travaillees(listePointage.getJSONObject(j).get("heures_travaillees").toString());
                ListeEmployes.add(employe);
            }

        }

        // ListeEmployes was cleared before the request, so if the request or parsing fails partway
        // the table keeps whatever rows were added before the failure.
        Tableau1.setItems(ListeEmployes);

    }

    //Filtrage par code a barre 
    private void FiltrageParCodeBarre() {

        // Scanner input arrives as typed text ending with Enter, so the lookup runs on Enter with
        // a non-empty field.
        Text_RechercheCodeBarre.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_RechercheCodeBarre.getText() != null && !Text_RechercheCodeBarre.getText().isEmpty()) {

                        ObservableList<EmployeModele> sortedData = FXCollections.observableArrayList();
                        try {
                            sortedData.clear();
                            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllEmployePagine() + "?code_barre=" + URLEncoder.encode(Text_RechercheCodeBarre.getText(), "UTF-8"));
                            JSONArray element = objectTMP.getJSONArray("data");
                            for (int i = 0; i < element.length(); i++) {
                                EmployeModele employe = EmployeModele.fromJson(element.getJSONObject(i));
                                sortedData.add(employe);
                            }
                            try {
                                System.out.println("feuillePointage.getId() :" + feuille.getId());
                                // Only the first match is posted to the sheet. With no match,
                                // get(0) throws and the inner catch prints it, and the field is
                                // not cleared.
                                NetworkApi.httpPost(new JSONObject(), ExternalRoute.getRoutePostFeuillePointage(feuille.getId(), sortedData.get(0).getId()));
                                GetDataPointage();
                                // Clearing the field only after a successful post and reload
                                // leaves it ready for the next scan.
                                Text_RechercheCodeBarre.setText("");
                            } catch (Exception ex) {
                                System.out.println("exp " + ex);
                            }

                        } catch (Exception ex) {
                            System.out.println("err :" + ex);
                        }
                    }

                }
            }
        });

    }

    /**
     * Removes the icon and employee panels from the tab row and hides the button that triggered
     * it; this controller has no code that adds them back.
     */
    @FXML
    private void Cacher() {
        Htabs.getChildren().removeAll(Vicons, Vemploye);
        isCacher.setVisible(false);
    }

}
