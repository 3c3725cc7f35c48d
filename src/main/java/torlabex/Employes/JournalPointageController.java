/*
 * Shows one employee's clocking journal for a chosen date range in a JavaFX view, with three hour
 * totals and a table of clockings fetched from a web API. initialize sets the table columns,
 * switches labels to Arabic when the logged-in user's language is "arb", and adds listeners to
 * both date pickers. initWindow must then be called to give the employee and a default range.
 * Every load goes through GetPointageEmploye, which does nothing until the employee and both dates
 * are set.
 */
package torlabex.Employes;

import com.jfoenix.controls.JFXDatePicker;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.EmployeModele;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class JournalPointageController implements Initializable {

    /**
     * Stays null until initWindow runs, so date changes made before that load nothing.
     */
    private EmployeModele employe = null;
    private WindowsComponent currentWindow;

    @FXML
    private Label fx_title1;

    @FXML
    private JFXDatePicker date_debut;

    @FXML
    private JFXDatePicker date_fin;

    @FXML
    private Label fx_hTotales;

    @FXML
    private Label hTotales;

    @FXML
    private Label fx_hPlanif;

    @FXML
    private Label hPlanif;

    @FXML
    private Label fx_hAbsc;

    @FXML
    private Label hAbsc;

    /**
     * Each row is an EmployeModele used only as a holder for one clocking: its date, day, entry
     * and exit times and hours worked.
     */
    @FXML
    private TableView<EmployeModele> Tableau1;

    @FXML
    private TableColumn<EmployeModele, String> col_date;

    @FXML
    private TableColumn<EmployeModele, String> col_jours;

    @FXML
    private TableColumn<EmployeModele, String> colHeureEntre;

    @FXML
    private TableColumn<EmployeModele, String> col_heureSortie;

    @FXML
    private TableColumn<EmployeModele, String> col_heureTravail;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Reads the user held by the login controller, so a user must have logged in before this
        // view is loaded.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();

        }
        setCellTablePointage();
        VerfierChampsDate();
    }

    private void setCellTablePointage() {
        // PropertyValueFactory finds the value through a getter or property method named after
        // this string on EmployeModele, so renaming that accessor leaves the column's cells empty
        // without any error.
        col_date.setCellValueFactory(new PropertyValueFactory<>("datePointage"));
        col_jours.setCellValueFactory(new PropertyValueFactory<>("jourPointage"));
        colHeureEntre.setCellValueFactory(new PropertyValueFactory<>("heureEntree"));
        col_heureSortie.setCellValueFactory(new PropertyValueFactory<>("heureSortie"));
        col_heureTravail.setCellValueFactory(new PropertyValueFactory<>("heures_travaillees"));
    }

    /**
     * Must run after initialize. It fills the date pickers, and setting them fires the listeners
     * added in VerfierChampsDate.
     */
    public void initWindow(WindowsComponent windowTMP, EmployeModele employe) throws Exception {
        this.currentWindow = windowTMP;
        this.employe = employe;

        // Default range: from the 1st to the 28th of the current month
        String date_actuel = LocalDate.now().toString();
        // LocalDate.toString gives ISO yyyy-MM-dd text. Splitting it on "-" keeps the year and
        // month and fixes the day to 01 or 28. Day 28 exists in every month, so LocalDate.parse
        // below always accepts it.
        String date_d = date_actuel.split("-")[0] + "-" + date_actuel.split("-")[1] + "-01";
        String date_f = date_actuel.split("-")[0] + "-" + date_actuel.split("-")[1] + "-28";

        System.out.println("date_d = " + date_d);
        System.out.println("date_f = " + date_f);

        this.date_debut.setValue(LocalDate.parse(date_d));
        this.date_fin.setValue(LocalDate.parse(date_f));
        GetPointageEmploye();
    }

    @FXML
    public void VersionArb() {
        fx_title1.setText("سجل أوقات العمل");

        fx_hTotales.setText("إجمالي ساعات العمل");
        fx_hPlanif.setText("ساعات العمل المقررة");
        fx_hAbsc.setText("ساعات الغياب");

        col_date.setText("تاريخ");
        col_jours.setText("اليوم");
        colHeureEntre.setText("وقت الدخول");
        col_heureSortie.setText("وقت الخروج ");
        col_heureTravail.setText("ساعات العمل");

        date_debut.setPromptText("من");
        date_fin.setPromptText("إلى");

    }

    private void VerfierChampsDate() {

        // Reloads only when both pickers hold a date, so clearing one picker leaves the current
        // table and totals as they are.
        date_debut.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {

                if (date_debut.getValue() != null && date_fin.getValue() != null) {
                    try {
                        GetPointageEmploye();
                    } catch (Exception ex) {
                        // Failed loads are only printed to the console here. The end-date listener
                        // below drops them.
                        System.out.println("err get par date " + ex);
                    }
                }
            }
        });

        date_fin.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {

                if (date_debut.getValue() != null && date_fin.getValue() != null) {
                    try {
                        GetPointageEmploye();
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }

    private void GetPointageEmploye() throws Exception {

        if (this.employe != null && date_debut.getValue() != null && date_fin.getValue() != null) {
            // The table is cleared before the request so rows from the previous range never mix
            // with the new ones.
            Tableau1.getItems().clear();
            // Both dates go into the query in ISO form, for example
            // start_date=YYYY-MM-01&end_date=YYYY-MM-28 for the default range.
            JSONObject objectTMP = NetworkApi.httpGet("/api/v1/journal-pointage/" + employe.getId() + "?start_date=" + date_debut.getValue().toString() + "&end_date=" + date_fin.getValue().toString());
            // A response carrying "message" is not read. The table stays empty and the three hour
            // labels keep their previous text.
            if (!objectTMP.has("message")) {
                objectTMP = objectTMP.getJSONObject("data");

                this.hTotales.setText(objectTMP.getString("total_global"));
                this.hPlanif.setText(objectTMP.getString("heures_planifiees"));
                this.hAbsc.setText(objectTMP.getString("heures_absences"));

                // every day of the period, one row per clocking with its own date and day
                JSONArray jours = objectTMP.getJSONArray("pointages_journal");
                // The outer loop walks the days and the inner loop walks that day's clockings.
                // Each clocking becomes a row that repeats its day's date and name. For example,
                // days holding 2 and 0 clockings give 2 rows, both dated the first day.
                for (int d = 0; d < jours.length(); d++) {
                JSONArray element = jours.getJSONObject(d).getJSONArray("pointages");
                for (int j = 0; j < element.length(); j++) {

                    EmployeModele nvemploye = new EmployeModele();
                    nvemploye.setDatePointage(jours.getJSONObject(d).getString("date"));
                    nvemploye.setJourPointage(jours.getJSONObject(d).getString("jour"));

                    // get(...).toString() turns numbers or JSON null into text, so a missing exit
                    // time shows as "null" instead of failing.
                    nvemploye.setHeureEntree(element.getJSONObject(j).get("heure_entree").toString());

                    nvemploye.setHeureSortie(element.getJSONObject(j).get("heure_sortie").toString());

                    nvemploye.setHeures_travaillees(element.getJSONObject(j).get("heures_travaillees").toString());

                    Tableau1.getItems().add(nvemploye);

                }
                }
            }
        }

    }

}
