/*
 * Drives a JavaFX form that creates, edits or displays a work schedule made of work start and end
 * times, break start and end times, the days worked and a table of employees. initialize sets
 * default times, switches labels to Arabic when the user's language is "arb", binds the table
 * columns, adds a delete-button column and registers the day checkbox listeners that keep the
 * selected-day list in sync. The caller then picks one of initWindow, initForUpdate or
 * initForDetails, which attach the hosting window and may load an existing schedule by id over
 * HTTP. Employees arrive one at a time from the ListeEmployes picker through AddEmployeToTable, or
 * all at once through AjouterTousEmployes. Valider checks the inputs, fills a PlanningModel, posts
 * it to the create or update route and closes the window.
 */
package torlabex.Planning;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTimePicker;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.EmployeModele;
import torlabex.Models.PlanningModel;
import torlabex.Models.SimpleModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.CustomAlerts;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.time.LocalTime;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsPlanningController implements Initializable {

    @FXML
    private Label titre;
    @FXML
    private Label fx_hdebut;
    @FXML
    private JFXTimePicker h_debut;
    @FXML
    private Label fx_hfin;
    @FXML
    private JFXTimePicker h_fin;
    @FXML
    private CheckBox samedi;
    @FXML
    private CheckBox dimanche;
    @FXML
    private CheckBox lundi;
    @FXML
    private CheckBox mardi;
    @FXML
    private CheckBox mercredi;
    @FXML
    private CheckBox jeudi;
    @FXML
    private CheckBox vendredi;
    @FXML
    private Label fx_employes;
    @FXML
    private Button btn_add;
    @FXML
    private Button btn_add1;
    @FXML
    private HBox Hjours;
    @FXML
    private VBox Vinfos;
    @FXML
    private HBox HbtnValider;
    /**
     * Window hosting this form, closed by Valider after a successful post; one of the init methods
     * must set it before Valider runs.
     */
    private  WindowsComponent windowsTMP;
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

    /**
     * Ids of the currently checked day boxes, in the order they were checked, sent as the
     * schedule's working days; only the listeners from ChoisirJour change it.
     */
    private ObservableList<String> jours = FXCollections.observableArrayList();
    /**
     * Set only by initForUpdate; makes Valider reuse the loaded planning, with its id, and post to
     * the update route instead of building a new model.
     */
    private boolean isUpdate = false;
    private PlanningModel planning = null;
    @FXML
    private Label fx_hdebut1;
    @FXML
    private JFXTimePicker h_debut_pause;
    @FXML
    private Label fx_hfin1;
    @FXML
    private JFXTimePicker h_fin_pause;
    
    /**
     * Static, so every instance of this controller shares it; it caches the full employee list for
     * AjouterTousEmployes.
     */
    private static ObservableList<EmployeModele> RecevedDataHttp = FXCollections.observableArrayList();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Emptying the shared cache here makes the employee list fetch again the first time
        // AjouterTousEmployes is used on each newly opened form.
        RecevedDataHttp.clear();
        // Defaults are 06:00 to 16:00 with a break from 12:00 to 13:00; initForUpdate and
        // initForDetails overwrite them with the stored values.
        h_debut.setValue(LocalTime.of(6, 0));
        h_fin.setValue(LocalTime.of(16, 0));
        h_debut_pause.setValue(LocalTime.of(12, 0));
        h_fin_pause.setValue(LocalTime.of(13, 0));
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        initTable();
        addButtonToTable();
        // The listeners are registered here, before any init method runs, so checking the stored
        // days while loading a schedule also fills jours.
        ChoisirJour();
    }

    private void initTable() {
        // PropertyValueFactory finds the matching getter on EmployeModele by reflection, for
        // example "nom" reads getNom.
        col_nom1.setCellValueFactory(new PropertyValueFactory<>("nom"));
        col_telephone1.setCellValueFactory(new PropertyValueFactory<>("telephone"));
        col_adresse1.setCellValueFactory(new PropertyValueFactory<>("adresse"));
        // Employees without a function are shown as "/"
        col_fonction1.setCellValueFactory(cellData -> {
            SimpleModel fonction = cellData.getValue().getFonction();
            String nom = (fonction != null) ? fonction.getDesignation() : "/";
            return new SimpleStringProperty(nom);
        });
    }

    /**
     * Replaces the form title, time labels and prompts, day names, button texts and column headers
     * with Arabic text; initialize calls it only when the user's language is "arb".
     */
    @FXML
    public void VersionArb() {
        titre.setText("إضافة جدول زمني");
        fx_hdebut.setText("وقت بداية العمل");
        fx_hfin.setText("وقت نهاية العمل ");
        fx_hfin1.setText("وقت نهاية الاستراحة ");
        fx_hdebut1.setText("وقت بداية الاستراحة");
        h_debut.setPromptText("وقت بداية العمل");
        h_fin.setPromptText("وقت نهاية العمل");
        h_debut_pause.setPromptText("وقت بداية الاستراحة");
        h_fin_pause.setPromptText("وقت نهاية الاستراحة ");
        samedi.setText("السبت");
        dimanche.setText("الأحد");
        lundi.setText("الإثنين");
        mardi.setText("الثلاثاء");
        mercredi.setText("الأربعاء");
        jeudi.setText("الخميس");
        vendredi.setText("الجمعة");
        btn_add.setText("تأكيد");
        btn_add1.setText("إضافة عامل");
        fx_employes.setText("قائمة الموظفين:");
        col_nom1.setText("الاسم");
        col_adresse1.setText("العنوان");
        col_telephone1.setText("رقم الهاتف");
        col_fonction1.setText("الوظيفة");

    }

    /**
     * Used to create a new schedule: it only stores the window, so isUpdate stays false and
     * Valider posts to the create route.
     */
    public void initWindow(WindowsComponent windowsTMP) throws Exception {
        this.windowsTMP = windowsTMP;
    }

    /**
     * Loads schedule idplanning with a GET on the all-planning route plus "/" and the id, reads
     * the "data" object and fills the form for editing. LocalTime.parse needs ISO text such as
     * "08:30" or "08:30:00"; any other format throws DateTimeParseException, which propagates to
     * the caller.
     */
    public void initForUpdate(WindowsComponent windowsTMP, String idplanning) throws Exception {
        this.windowsTMP = windowsTMP;
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllPlanning() + "/" + idplanning).getJSONObject("data");
        planning = PlanningModel.fromJson(objectTMP);
        h_debut.setValue(LocalTime.parse(planning.getHoraire_debut()));
        h_fin.setValue(LocalTime.parse(planning.getHoraire_fin()));
        h_debut_pause.setValue(LocalTime.parse(planning.getDebut_pause()));
        h_fin_pause.setValue(LocalTime.parse(planning.getFin_pause()));
        isUpdate = true;
        // Every child of Hjours is cast to CheckBox, and a box is checked when its id is one of
        // the stored day strings; each check fires the ChoisirJour listener, which adds that id to
        // jours.
        for (int i = 0; i < Hjours.getChildren().size(); i++) {
            CheckBox child = (CheckBox) Hjours.getChildren().get(i);
            if (planning.getJours_travail().contains(child.getId())) {
                child.setSelected(true);
            }
        }
        // The table now shows the employees of the loaded schedule, and Valider later writes the
        // table's items back into the model.
        Tableau1.setItems(planning.getEmployes());
    }

    /**
     * Loads a schedule the same way as initForUpdate but for viewing only: isUpdate stays false,
     * the validate button box is removed from the layout and the add-employee button is hidden.
     */
    public void initForDetails(WindowsComponent windowsTMP, String idplanning) throws Exception {
        this.windowsTMP = windowsTMP;
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllPlanning() + "/" + idplanning).getJSONObject("data");
        planning = PlanningModel.fromJson(objectTMP);
        h_debut.setValue(LocalTime.parse(planning.getHoraire_debut()));
        h_fin.setValue(LocalTime.parse(planning.getHoraire_fin()));
        h_debut_pause.setValue(LocalTime.parse(planning.getDebut_pause()));
        h_fin_pause.setValue(LocalTime.parse(planning.getFin_pause()));
        for (int i = 0; i < Hjours.getChildren().size(); i++) {
            CheckBox child = (CheckBox) Hjours.getChildren().get(i);
            if (planning.getJours_travail().contains(child.getId())) {
                child.setSelected(true);
            }
        }
        Tableau1.setItems(planning.getEmployes());
        Vinfos.getChildren().remove(HbtnValider);
        btn_add1.setVisible(false);
    }

    /**
     * Opens the employee picker in its own window and passes this controller, so the picker can
     * hand back a chosen employee through AddEmployeToTable. The local window variable shadows the
     * field, so the form's own window is kept.
     */
    @FXML
    private void AjouterEmploye() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Planning/ListeEmployes.fxml"));
        Parent root = fxmlLoader.load();
        ListeEmployesController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, this);
        windowsTMP.OpenWithParametrs(root, "Employe", false);
    }

    /**
     * A null employee is ignored. An employee whose id already appears in the table triggers an
     * information alert in French or Arabic and is not added; otherwise it is appended to the
     * table.
     */
    public void AddEmployeToTable(EmployeModele employe) throws Exception {
        if (employe != null) {
            if (ExistEmploye(employe)) {
                Alert alert = new Alert(AlertType.INFORMATION);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    alert.setTitle("Employe déja existe");
                    alert.setHeaderText("Info :   ");
                    alert.setContentText("Deja exisite !!!");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    alert.setTitle("العامل موجودة بالفعل");
                    alert.setHeaderText("معلومة :   ");
                    alert.setContentText("موجودة بالفعل !!!");
                }
                alert.showAndWait();
            } else {
                Tableau1.getItems().add(employe);
                Tableau1.refresh();
            }

        }
    }

    /**
     * Scans the table rows one by one and compares ids with equals, so two EmployeModele objects
     * with the same id count as the same employee.
     */
    private boolean ExistEmploye(EmployeModele employe) {
        for (int i = 0; i < Tableau1.getItems().size(); i++) {
            if (Tableau1.getItems().get(i).getId().equals(employe.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a column whose header is "Plus info" in French or "المزيد" in Arabic and whose cells
     * each hold a red trash button that removes that row's employee after confirmation.
     */
    private void addButtonToTable() {
        TableColumn<EmployeModele, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }
        Callback<TableColumn<EmployeModele, Void>, TableCell<EmployeModele, Void>> cellFactory = new Callback<TableColumn<EmployeModele, Void>, TableCell<EmployeModele, Void>>() {
            @Override
            public TableCell<EmployeModele, Void> call(final TableColumn<EmployeModele, Void> param) {
                final TableCell<EmployeModele, Void> cell = new TableCell<EmployeModele, Void>() {

                    JFXButton Btn_Delete = new JFXButton("");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    HBox ele = new HBox();

                    {
                        // This block runs once per cell; the same button and HBox are reused as
                        // the table recycles the cell for different rows.
                        Tooltip.install(Btn_Delete, label_Delete);
                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.WHITE);
                        delete.setSize("15");
                        Btn_Delete.setGraphic(delete);
                        Btn_Delete.setStyle("-fx-background-color:red;;-fx-boder-ridus:12;");
                        ele.getChildren().add(Btn_Delete);
                        ele.setSpacing(5);
                        Btn_Delete.setOnAction((ActionEvent e) -> {
                            // The row is resolved from getIndex when the button is clicked, so a
                            // recycled cell deletes the employee it currently shows.
                            EmployeModele element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer cette elemeny ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف هذا العنصر؟");
                            }
                            alert.showAndWait();
                            // The row is removed only when the pressed button's text is "OK";
                            // cancelling the dialog leaves the table unchanged.
                            if (alert.getResult().getText().equals("OK")) {
                                Tableau1.getItems().remove(element);
                                Tableau1.refresh();
                            }
                        });
                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows below the data show no button, so the trash button appears
                        // only next to a real employee.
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
        Tableau1.getColumns().add(colBtn);
    }

    /**
     * Gives each of the seven day boxes a listener that adds its id to jours when checked and
     * removes it when unchecked. An add happens only on a change from unchecked to checked, so an
     * id never appears twice and a single remove is enough.
     */
    private void ChoisirJour() {
        samedi.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                try {
                    jours.add(samedi.getId());
                } catch (Exception ex) {
                    System.out.println("err  " + ex);
                }
            } else {
                jours.remove(samedi.getId());
            }
        });
        dimanche.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                try {
                    jours.add(dimanche.getId());
                } catch (Exception ex) {
                    System.out.println("err  " + ex);
                }
            } else {
                jours.remove(dimanche.getId());
            }
        });
        lundi.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                try {
                    jours.add(lundi.getId());
                } catch (Exception ex) {
                    System.out.println("err  " + ex);
                }
            } else {
                jours.remove(lundi.getId());
            }
        });
        mardi.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                try {
                    jours.add(mardi.getId());
                } catch (Exception ex) {
                    System.out.println("err  " + ex);
                }
            } else {
                jours.remove(mardi.getId());
            }
        });
        mercredi.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                try {
                    jours.add(mercredi.getId());
                } catch (Exception ex) {
                    System.out.println("err  " + ex);
                }
            } else {
                jours.remove(mercredi.getId());
            }
        });
        jeudi.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                try {
                    jours.add(jeudi.getId());
                } catch (Exception ex) {
                    System.out.println("err  " + ex);
                }
            } else {
                jours.remove(jeudi.getId());
            }
        });
        vendredi.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                try {
                    jours.add(vendredi.getId());
                } catch (Exception ex) {
                    System.out.println("err  " + ex);
                }
            } else {
                jours.remove(vendredi.getId());
            }
        });
    }

    /**
     * Checks the form and saves it. When all six inputs are missing, one combined message is
     * shown; otherwise each missing input gets its own alert in turn. For example, with the times
     * set but no days and no employees, the "days required" and "employees required" alerts both
     * show and nothing is saved.
     */
    @FXML
    private void Valider() throws Exception {
        if (h_debut.getValue() == null && h_fin.getValue() == null&&h_debut_pause.getValue() == null && h_fin_pause.getValue() == null && jours.isEmpty() && Tableau1.getItems().isEmpty()) {
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                CustomAlerts.EmptyField("Pour ajouter un horaire de travail : l'heure de début et de fin, la liste des employés et les jours sont obligatoires.");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                CustomAlerts.EmptyField("لإضافة جدول العمل: وقت البدء والانتهاء وقائمة الموظفين والأيام إلزامية");
            }
        } else {
            if (h_debut.getValue() == null) {
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("L'heure de début est obligatoire");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("وقت البدء إلزامي");
                }
            }
            if (h_fin.getValue() == null) {
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("La fin du temps de travail est obligatoire");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("نهاية وقت العمل إلزامي");
                }
            }
              if (h_debut_pause.getValue() == null) {
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("Heure de début de la pause  est obligatoire");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("وقت بدء الاستراحة إلزامي");
                }
            }
              if (h_fin_pause.getValue() == null) {
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("La fin du temps de pause est obligatoire!!");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("نهاية وقت الاستراحة إلزامي");
                }
            }
            if (jours.isEmpty()) {
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("Liste des jours requis");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("قائمة الأيام مطلوبة");
                }
            }
            if (Tableau1.getItems().isEmpty()) {
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("Liste des employés requis");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("قائمة العمال مطلوبة");
                }
            } else if (h_debut.getValue() != null && h_fin.getValue() != null && h_debut_pause.getValue() != null && h_fin_pause.getValue() != null && !jours.isEmpty()) {
                // In update mode the loaded model is kept, so its id survives for the update
                // route.
                if (!isUpdate) {
                    planning = new PlanningModel();
                }
                // LocalTime.toString gives "HH:mm" when seconds are zero, so 06:00 is stored as
                // "06:00".
                planning.setHoraire_debut(h_debut.getValue().toString());
                planning.setHoraire_fin(h_fin.getValue().toString());
                planning.setDebut_pause(h_debut_pause.getValue().toString());
                planning.setFin_pause(h_fin_pause.getValue().toString());
                planning.setJours_travail(jours);
                planning.setEmployes(Tableau1.getItems());
                if (isUpdate) {
                    // The update route is built from the id of the schedule loaded in
                    // initForUpdate.
                    NetworkApi.httpPost(PlanningModel.toJson(planning), ExternalRoute.getRouteUpdatePlanning(planning.getId()));
                } else {
                    NetworkApi.httpPost(PlanningModel.toJson(planning), ExternalRoute.getRoutePostPlanning());
                }
                // The window closes only after the post returns; if httpPost throws, the exception
                // propagates and the form stays open.
                windowsTMP.Close();
            }

        }
    }

    /**
     * Fills the table with every employee from the unpaginated employee route. The GET runs only
     * while the shared cache is empty, so a second click on the same form reuses the cached list.
     */
    @FXML
    public void AjouterTousEmployes() throws Exception {
        if (RecevedDataHttp.isEmpty()) {
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllEmployeNonPagine());
            JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                RecevedDataHttp.add(EmployeModele.fromJson(element.getJSONObject(i)));
            }
        }
        // The table gets a new list copied from the cache, so employees added earlier are replaced
        // by the full list, and later adds or deletes in the table leave the cache unchanged.
        Tableau1.setItems(FXCollections.observableArrayList(RecevedDataHttp));

    }
    
    /**
     * Removes every employee from the list the table currently shows; in update mode that is the
     * list set from the loaded schedule.
     */
    public void ViderTableau(){
        Tableau1.getItems().clear();
    }
       
}
