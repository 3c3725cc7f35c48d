/*
 * JavaFX controller for a paged employee picker that feeds a DetailsPlanningController. On
 * initialize it sets up the columns, requests the listing once to read the total and page size,
 * and sizes the Pagination from them. It then installs a page factory that loads each page on a
 * daemon thread and fills the shared table when the load succeeds. Pressing Enter in the search
 * field swaps in a search-based factory, and clearing the field restores the plain listing. Row
 * selection and the "all employees" check box forward to the planning controller, which is only
 * set by initWindow, so initWindow must run before the user acts.
 */
package torlabex.Planning;

import com.jfoenix.controls.JFXCheckBox;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.EmployeModele;
import torlabex.Models.SimpleModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListeEmployesController implements Initializable {

    @FXML
    private TextField Text_Recherche;
    private WindowsComponent windowsTMP;
    private DetailsPlanningController planning;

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
     * Static, so every instance shares them; each GetData or GetDataSearch call overwrites both
     * with the latest meta values.
     */
    protected static int total = 0;
    protected static int per_page = 0;

    private ObservableList<EmployeModele> RecevedDataHttp = FXCollections.observableArrayList();
    @FXML
    private JFXCheckBox allEmploye;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Labels are switched to Arabic before the table is set up, only when the user's language
        // code is "arb".
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        initTable();
        // Any exception from the first fetch or the listener setup is swallowed here; if GetData
        // throws, SearchMethode and SelectedCheckBox are skipped, leaving search and the check box
        // inactive.
        try {
            GetData();
            SearchMethode();
            SelectedCheckBox();
        } catch (Exception ex) {
        }
    }

    /**
     * Stores the host window and the planning controller; planning is used by Selected and the
     * check box listener.
     */
    public void initWindow(WindowsComponent windowsTMP, DetailsPlanningController planning) throws Exception {
        this.windowsTMP = windowsTMP;
        this.planning = planning;
    }

    private void initTable() {
        col_nom.setCellValueFactory(new PropertyValueFactory<EmployeModele, String>("nom"));
        col_telephone.setCellValueFactory(new PropertyValueFactory<EmployeModele, String>("telephone"));
        col_adresse.setCellValueFactory(new PropertyValueFactory<EmployeModele, String>("adresse"));
        // The function column reads the nested SimpleModel's designation, showing "/" when the
        // employee has no function.
        col_fonction.setCellValueFactory(cellData -> {
            SimpleModel fonction = cellData.getValue().getFonction();
            String nom = fonction != null ? fonction.getDesignation() : "/";
            return new SimpleStringProperty(nom);
        });
    }

    private void GetData() throws Exception {
        RecevedDataHttp.clear();
        // The first page's meta block gives total and per_page; no rows are taken from this
        // response, since the page factory loads them.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllEmployePagine());
        total = objectTMP.getJSONObject("meta").getInt("total");
        per_page = objectTMP.getJSONObject("meta").getInt("per_page");
        int Pagecount = 1;
        // Page count is total divided by per_page, rounded up: total 45, per_page 10 gives 45 % 10
        // = 5, so 4 + 1 = 5 pages; total 40 gives exactly 4; total 0 falls to the else branch and
        // gives 0 + 1 = 1 page.
        if (total != 0 && total % per_page == 0) {
            Pagecount = total / per_page;
        } else {
            Pagecount = total / per_page + 1;
        }
        System.out.println("Pagecount " + Pagecount);
        //Pagination
        pagination.setPageCount(Pagecount);
        // Setting the factory makes Pagination call CreatePage for the current index now and again
        // on each page change.
        pagination.setPageFactory(pageIndex -> {
            return CreatePage(pageIndex);
        });
    }

    /**
     * Returns the same TableView for every page; the table is emptied first so the previous page's
     * rows vanish while the new page loads in the background.
     */
    private Node CreatePage(int pageindex) {
        RecevedDataHttp.clear();
        Tableau.getItems().clear();
        Task<ObservableList<EmployeModele>> task = new Task<ObservableList<EmployeModele>>() {
            @Override
            protected ObservableList<EmployeModele> call() throws InterruptedException, Exception {
                // Pagination indices start at 0 and the API's pages start at 1, so index 0
                // requests page=1.
                int page = pageindex +1;
                System.out.println("page "+page);
                ObservableList<EmployeModele> employes = FXCollections.observableArrayList();
                try {
                    String route = ExternalRoute.getRouteAllEmployePagine() +"?page="+ page;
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
        //displays the results obtained right after 
        task.setOnSucceeded(event -> {
            Tableau.setItems(task.getValue());
        });
        Thread th = new Thread(task);
        // Daemon threads let the application exit without waiting for pending page loads.
        th.setDaemon(true);
        th.start();
        return Tableau;
    }

    /*---****--Search Methode**-------************------*/
    private void SearchMethode() {
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            // Only the change to empty text reloads; this resets the page count and puts back the
            // unfiltered CreatePage factory.
            if (newValue == null || newValue.isEmpty()) {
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

                // Enter with an empty field shows a notice instead of searching; texts are set
                // only for "fr" and "arb", so other languages get the alert's default text.
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher ,veuillez entrer chaine de caractère"
                                    + "dans le champ de recherche!");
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
     * Unlike CreatePage, the page number comes from the Pagination's current index and the query
     * from the field's text, both read at run time on the background thread rather than from the
     * pageindex argument.
     */
    private Node CreatePageSearch(int pageindex) {
        RecevedDataHttp.clear();
        Tableau.getItems().clear();
        Task<ObservableList<EmployeModele>> task = new Task<ObservableList<EmployeModele>>() {
            @Override
            protected ObservableList<EmployeModele> call() throws InterruptedException, Exception {
                int page = pagination.getCurrentPageIndex() + 1; //(current pageIndex in pagination) + 1 = page in api 
                ObservableList<EmployeModele> employes = FXCollections.observableArrayList();

                try {
                    // The search text is URL-encoded as UTF-8 so spaces and Arabic characters
                    // survive in the query string.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllEmployePagine() + "?search=" + URLEncoder.encode(Text_Recherche.getText(), "UTF-8") + "&page=" + page);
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
        //displays the results obtained right after 
        task.setOnSucceeded(event -> {
            Tableau.setItems(task.getValue());
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return Tableau;
    }
    
    /**
     * The first search request is built by ExternalRoute.getRouteSearch, while later pages append
     * search and page parameters directly; the page-count arithmetic matches GetData.
     */
    private void GetDataSearch(String value) throws Exception {
        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllEmployePagine() , value));
        total = objectTMP.getJSONObject("meta").getInt("total");
        per_page = objectTMP.getJSONObject("meta").getInt("per_page");
        int Pagecount = 1;
        if (total != 0 && total % per_page == 0) {
            Pagecount = total / per_page;
        } else {
            Pagecount = total / per_page + 1;
        }
        System.out.println("Pagecount " + Pagecount);
        //Pagination
        pagination.setPageCount(Pagecount);
        pagination.setPageFactory(pageIndex -> {
            return CreatePageSearch(pageIndex);
        });

    }

    //******ADD EMPLOYE IN TABLE IN DetailsPlanningController*****************
    @FXML
    private void Selected() throws Exception {
        // Nothing happens when no row is selected; otherwise the employee is handed to the
        // planning controller's table.
        EmployeModele employe = Tableau.getSelectionModel().getSelectedItem();
        if (employe != null) {
            planning.AddEmployeToTable(employe);
        }
    }

    private void SelectedCheckBox() throws Exception {
        // Checking the box adds all employees to the planning controller and unchecking it empties
        // that table; failures while adding are logged at SEVERE rather than thrown.
        allEmploye.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(allEmploye.isSelected()){
                 try {
                planning.AjouterTousEmployes();
            } catch (Exception ex) {
                Logger.getLogger(ListeEmployesController.class.getName()).log(Level.SEVERE, null, ex);
            }
            }
            else{
                planning.ViderTableau();
            }
        });
    }
    
    @FXML
    public void VersionArb() {
        // Right alignment suits the right-to-left Arabic prompt and input.
        Text_Recherche.setPromptText("اكتب للبحث  ");
        allEmploye.setText("جميع الموظفين");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        col_nom.setText("الاسم");
        col_adresse.setText("العنوان");
        col_telephone.setText("رقم الهاتف");
        col_fonction.setText("الوظيفة");
    }

}
