/*
 * Drives a salary-payment form. It loads the company header and the employee list from the server.
 * When an employee and a date range are chosen, it fetches that employee's bonuses and worked
 * hours, computes gross pay, deductions and net pay, and posts the result as a new or updated
 * payment. Combo, date-picker and text-field listeners trigger one another: changing the employee
 * or the dates refetches hours, and changing hours, hourly rate or estimated days rescales bonus
 * totals and reruns Calcule. initialize must run first to bind columns and install listeners; then
 * either initWindow (new payment, current month) or initForUpdate (existing payment) prepares the
 * form. Visible texts and modality choices switch between French and Arabic according to the
 * logged-in user's language.
 */
package torlabex.PaiementEmploye;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.EmployeModele;
import torlabex.Models.Magasin;
import torlabex.Models.ModelePaiementEmploye;
import torlabex.Models.PrimesModele;
import torlabex.Primes.DetailsPrimeController;
import torlabex.Routage.ExternalRoute;
import torlabex.components.CustomAlerts;
import torlabex.components.WindowsComponent;

import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayerEmployeController implements Initializable {

    /**
     * Set to true only by initForUpdate. When true, Payer reuses the loaded paiement and posts to
     * the update route, GetInfoTravailEmploye skips the server message alert, and the
     * presence-hours listener always recomputes the estimated days.
     */
    private boolean isUpdate = false;
    @FXML
    private VBox VGlob;
    private WindowsComponent currentWindow;

    /**
     * Current employee. It is null until a combo selection or initForUpdate sets it, and while it
     * is null GetInfoTravailEmploye does nothing and OpenSideBarrePointage only warns.
     */
    private EmployeModele employe = null;
    @FXML
    private Label titre;
    @FXML
    private Label fx_entrepriseInfo;
    @FXML
    private HBox hlabelenreprise;
    @FXML
    private Label fx_nomEntreprise;
    @FXML
    private Label nomEntreprise;
    @FXML
    private Label fx_adresseEntreprise;
    @FXML
    private Label adresseEntreprise;
    @FXML
    private Label fx_AI;
    @FXML
    private Label ai;
    @FXML
    private Label fx_telephoneEntreprise;
    @FXML
    private Label tel1;
    @FXML
    private Label fx_emailEntreprise;
    @FXML
    private Label emailEntreprise;
    @FXML
    private Label fx_cmopteEntreprise;
    @FXML
    private Label cbEntreprise;
    @FXML
    private Label fx_nis;
    @FXML
    private Label nis;
    @FXML
    private Label fx_nif;
    @FXML
    private Label nif1;
    @FXML
    private Label fx_rc;
    @FXML
    private Label rc;
    @FXML
    private JFXComboBox<String> employeSelect;
    @FXML
    private JFXButton btn_addPrime;
    @FXML
    private HBox hlabeloperation;
    @FXML
    private Label fx_infos_employe;
    @FXML
    private Label fx_nom;
    @FXML
    private Label nom;
    @FXML
    private Label fx_adresse;
    @FXML
    private Label adresse;
    @FXML
    private Label fx_date_naissance;
    @FXML
    private Label date_naissance;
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
    private Label fx_date_embauche;
    @FXML
    private Label date_embauche;
    @FXML
    private Label fx_fonction;
    @FXML
    private Label nif;
    @FXML
    private Label fx_salaire_h;
    @FXML
    private Label salaire_h;
    @FXML
    private Label fx_situation;
    @FXML
    private Label situation;
    @FXML
    private Label fx_nbr_enfant;
    @FXML
    private Label nbr_enfant;
    @FXML
    private Label fx_nss;
    @FXML
    private Label nss;
    @FXML
    private JFXDatePicker date_debut;
    @FXML
    private JFXDatePicker date_fin;
    @FXML
    private Label fx_nomEntreprise1;
    @FXML
    private JFXTextField nbr_presence;
    @FXML
    private Label fx_hAbsence;

    @FXML
    private JFXTextField heureAbsence;
    @FXML
    private Label fx_hAbsence1;
    @FXML
    private JFXTextField heureAbsence1;
    @FXML
    private HBox fxH32;
    @FXML
    private Label fx_salaire_post;
    @FXML
    private Label salaire_post;
    @FXML
    private Label Monay1;
    @FXML
    private HBox fxH33;
    @FXML
    private Label fx_total_gains;
    @FXML
    private Label total_gains;
    @FXML
    private Label Monay2;
    @FXML
    private HBox fxH3;
    @FXML
    private Label fx_totalrevenu;
    @FXML
    private Label total_retenu;
    @FXML
    private Label Monay3;
    @FXML
    private HBox fxH331;
    @FXML
    private Label fx_net_a_payer;
    @FXML
    private JFXButton btn_add;
    @FXML
    private Label net_a_payer;
    @FXML
    private Label Monay4;
    @FXML
    private HBox Hmodalite;
    @FXML
    private Label fx_label_modalite;
    @FXML
    private JFXComboBox<String> modalite_paiement_fx;
    @FXML
    private JFXTextField banque_textField;
    @FXML
    private JFXTextField cheque_textField;
    @FXML
    private TableView<PrimesModele> TablePrimes;
    @FXML
    private TableColumn<PrimesModele, String> code;
    @FXML
    private TableColumn<PrimesModele, String> designation;
    @FXML
    private JFXDatePicker date;
    @FXML
    private Label fx_hPresenceEstime;
    @FXML
    private Label nbr_presenceEstime;
    @FXML
    private Label fx_hAbsenceestime;
    @FXML
    private Label heureAbsenceEstime;
    @FXML
    private TableColumn<PrimesModele, String> montant;
    @FXML
    private TableColumn<PrimesModele, String> total;
    @FXML
    private TableColumn<PrimesModele, String> type;
    @FXML
    private TableColumn<PrimesModele, String> pourcentage;

    /**
     * Bonuses fetched by GetListePrimes. Once this list is set as TablePrimes' items, clearing or
     * adding through TablePrimes.getItems() changes this same list.
     */
    private ObservableList<PrimesModele> ListePrimes = FXCollections.observableArrayList();
    /**
     * Employees in the order the server returned them. employeSelect holds their names in that
     * same order, so a combo index maps directly back to an entry here.
     */
    private ObservableList<EmployeModele> RecevedDataHttp = FXCollections.observableArrayList();
    /**
     * Payment being edited. It stays null for a new form until Payer creates one, and
     * initForUpdate sets it to the payment being reloaded.
     */
    private ModelePaiementEmploye paiement = null;
    @FXML
    private Button btn_pointage;
    @FXML
    private AnchorPane PointageSideBarre;
    @FXML
    private Label fx_title1;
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
    @FXML
    private Label fx_nbr_joursTravailEstime;
    @FXML
    private JFXTextField nbr_joursTravailEstime;

    @FXML
    private Label fx_date;

    /**
     * Rebuilt by every Calcule call. After its loop, the first holds the 9 percent contribution
     * amount, the second the taxable base including the post salary, and the third the flat 10 or
     * 15 percent bonus deductions.
     */
    private double sommePrimeCotisable;
    private double sommePrimeImposable;
    private double sommePrime10_15;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();

        }
        setCellTable();
        setCellTablePointage();
        addButtonToTablePrimes();
        Devise();
        // If GetListeEmploye throws, ModifierHpresAbsn is skipped as well, so the text-field
        // listeners are not attached. ChangeEmploye and VerfierChampsDate sit outside the try and
        // are installed either way.
        try {
            GetListeEmploye();
            ModifierHpresAbsn();
        } catch (Exception ex) {
            System.out.println("err get liste employe");
        }

        ChangeEmploye();
        VerfierChampsDate();
        // The French and Arabic lists hold the same three modalities in the same order. Payer and
        // initForUpdate translate between these entries and the lowercase French codes stored on
        // the payment, and the default is the cheque entry in both languages.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            modalite_paiement_fx.getItems().addAll("Espece", "Cheque", "Banque");
            modalite_paiement_fx.setValue("Cheque");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            modalite_paiement_fx.getItems().addAll("نقدا", "شيك", "البنك");
            modalite_paiement_fx.setValue("شيك");
        }

    }

    /**
     * Binds the time-sheet columns to the EmployeModele properties that OpenSideBarrePointage
     * fills, with one row per clock-in/clock-out pair.
     */
    private void setCellTablePointage() {
        col_date.setCellValueFactory(new PropertyValueFactory("datePointage"));
        col_jours.setCellValueFactory(new PropertyValueFactory("jourPointage"));
        colHeureEntre.setCellValueFactory(new PropertyValueFactory("heureEntree"));
        col_heureSortie.setCellValueFactory(new PropertyValueFactory("heureSortie"));
        col_heureTravail.setCellValueFactory(new PropertyValueFactory("heures_travaillees"));
    }

    /**
     * Columns built with PropertyValueFactory read the getter of the named property by reflection.
     * The three lambda columns build a SimpleStringProperty themselves so that "/" can be shown in
     * place of a missing value.
     */
    private void setCellTable() {
        code.setCellValueFactory(new PropertyValueFactory("code"));
        designation.setCellValueFactory(new PropertyValueFactory("designation"));
        type.setCellValueFactory(cellData -> {

            String p = cellData.getValue().getType() != "null" ? cellData.getValue().getType() : "/";
            return new SimpleStringProperty(p);
        });
        total.setCellValueFactory(new PropertyValueFactory("total"));
        pourcentage.setCellValueFactory(cellData -> {

            String p = cellData.getValue().getPourcentage();
            String nom = p != null ? p : "/";
            return new SimpleStringProperty(nom);
        });
        montant.setCellValueFactory(cellData -> {
            String p = cellData.getValue().getMontant();
            String nom = p != null ? p : "/";
            return new SimpleStringProperty(nom);
        });

    }

    /**
     * Fills the company header from two sources. Name, address, phone, email and website come from
     * the store record fetched by GetInfoMagasin, while the tax and registry identifiers come from
     * the logged-in user. The null checks show "/" in place of a missing value, and any network or
     * parsing failure propagates to initWindow or initForUpdate.
     */
    private void AffichierInfoEntreprise() throws Exception {
        Magasin magasin = GetInfoMagasin();
        nomEntreprise.setText(magasin.getNomMagasin());
        adresseEntreprise.setText((magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");
        ai.setText((FXMLLoginController.user.getArticleImposition() != null) ? FXMLLoginController.user.getArticleImposition() : "/");
        tel1.setText(magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        emailEntreprise.setText(magasin.getEmail() != null ? magasin.getEmail() : "/");
        cbEntreprise.setText(magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
        nis.setText((FXMLLoginController.user.getNis() != null) ? FXMLLoginController.user.getNis() : "/");
        nif1.setText((FXMLLoginController.user.getNif() != null) ? FXMLLoginController.user.getNif() : "/");
        rc.setText((FXMLLoginController.user.getRc() != null) ? FXMLLoginController.user.getRc() : "/");
    }

    /**
     * Prepares a new payment. It stores the window, loads the header, sets the period to the whole
     * current calendar month and sets the payment date to today; in a 30-day month, for example,
     * the period runs from day 1 to day 30. Setting the pickers fires the date listeners, but
     * GetInfoTravailEmploye returns at once while no employee is chosen.
     */
    public void initWindow(WindowsComponent windowTMP) throws Exception {
        currentWindow = windowTMP;
        AffichierInfoEntreprise();
        LocalDate aujourdhui = LocalDate.now();
        LocalDate premierJourDuMois = aujourdhui.with(TemporalAdjusters.firstDayOfMonth());
        date_debut.setValue(premierJourDuMois);

        LocalDate dernierJourDuMois = aujourdhui.with(TemporalAdjusters.lastDayOfMonth());
        date_fin.setValue(dernierJourDuMois);
        date.setValue(LocalDate.now());

    }

    /**
     * Reloads a saved payment; the order of steps matters. Setting employeSelect fires
     * ChangeEmploye, which reloads the employee and replaces the table with the server's bonuses,
     * so the table is cleared and refilled with the payment's own bonuses afterwards. Setting the
     * dates refetches hours with the message alert suppressed. The saved hours and rate are
     * written last so they override fetched values. LocalDate.parse expects ISO text such as
     * yyyy-MM-dd and throws on anything else.
     */
    public void initForUpdate(WindowsComponent windowTMP, ModelePaiementEmploye paiement) throws Exception {
        this.isUpdate = true;
        currentWindow = windowTMP;
        this.paiement = paiement;
        AffichierInfoEntreprise();
        employe = this.paiement.getEmploye();

        // The listener fired here replaces employe with the RecevedDataHttp entry at the combo's
        // selected index.
        employeSelect.setValue(employe.getNom());
        date_debut.setValue(LocalDate.parse(paiement.getDate_debut()));
        date_fin.setValue(LocalDate.parse(paiement.getDate_fin()));
        TablePrimes.getItems().clear();
        for (int i = 0; i < this.paiement.getListePrimes().size(); i++) {
            PrimesModele prime = this.paiement.getListePrimes().get(i);
            // Saved bonuses start with a total equal to their amount, as in GetListePrimes;
            // RecalculePrimes later rescales the daily and percentage ones.
            prime.setTotal(prime.getMontant());
            prime.setEmploye(employe);
            TablePrimes.getItems().add(prime);
        }
        // Each of these writes fires its text listener, so Calcule reruns with the saved values.
        nbr_presence.setText(this.paiement.getNbr_heures_presences());
        heureAbsence.setText(this.paiement.getNbr_heures_absences());
        heureAbsence1.setText(this.paiement.getSalaire_base_heure());
        banque_textField.setText(paiement.getBanque());
        cheque_textField.setText(paiement.getCheque());
        System.out.println("modlaite :" + paiement.getModalite());

        // "/" marks a payment stored without a date; in that case the picker keeps its current
        // value.
        if (this.paiement.getDatePaiement() != null && !this.paiement.getDatePaiement().equals("/")) {
            date.setValue(LocalDate.parse(this.paiement.getDatePaiement()));
        }
        // Stored modality codes are the lowercase French words that Payer writes, and each
        // code/language pair selects the matching combo entry. The French branches also set the
        // visibility of the cheque and bank fields; the Arabic branches leave it unchanged.
        if ((this.paiement.getModalite().equals("espece")) && (FXMLLoginController.user.getLangage().equals("fr"))) {
            modalite_paiement_fx.setValue("Espece");
        }
        if ((this.paiement.getModalite().equals("cheque")) && (FXMLLoginController.user.getLangage().equals("fr"))) {
            modalite_paiement_fx.setValue("Cheque");
            cheque_textField.setVisible(true);
            banque_textField.setVisible(true);

        }
        if ((this.paiement.getModalite().equals("banque")) && (FXMLLoginController.user.getLangage().equals("fr"))) {
            modalite_paiement_fx.setValue("Banque");
            cheque_textField.setVisible(false);
            banque_textField.setVisible(true);

        }
        if ((this.paiement.getModalite().equals("espece")) && (FXMLLoginController.user.getLangage().equals("arb"))) {
            modalite_paiement_fx.setValue("نقدا");
        }
        if ((this.paiement.getModalite().equals("cheque")) && (FXMLLoginController.user.getLangage().equals("arb"))) {
            modalite_paiement_fx.setValue("شيك");
        }
        if ((this.paiement.getModalite().equals("banque")) && (FXMLLoginController.user.getLangage().equals("arb"))) {
            modalite_paiement_fx.setValue("البنك");
        }
    }

    /**
     * Expects the response to wrap the store record in a "data" object; org.json's getJSONObject
     * throws a JSONException when that key is absent.
     */
    private Magasin GetInfoMagasin() throws Exception {
        String route = ExternalRoute.getRouteGetInfosMagasin();
        JSONObject objectTMP = NetworkApi.httpGet(route);
        JSONObject data = objectTMP.getJSONObject("data");
        return Magasin.fromJson(data);
    }

    @FXML
    void ModalityPaiement(ActionEvent event) {
        if (FXMLLoginController.user.getLangage().equals("fr")) {

            switch (modalite_paiement_fx.getValue()) {
                case "Espece": {
                    cheque_textField.setVisible(false);
                    banque_textField.setVisible(false);
                    break;
                }
                case "Cheque": {
                    cheque_textField.setVisible(true);
                    banque_textField.setVisible(true);
                    break;
                }
                case "Banque":
                    cheque_textField.setVisible(false);
                    banque_textField.setVisible(true);
                    break;
            }
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {

            switch (modalite_paiement_fx.getValue()) {
                case "نقدا": {
                    cheque_textField.setVisible(false);
                    banque_textField.setVisible(false);
                    break;
                }
                case "شيك": {
                    cheque_textField.setVisible(true);
                    banque_textField.setVisible(true);
                    break;
                }
                case "البنك":
                    cheque_textField.setVisible(false);
                    banque_textField.setVisible(true);
                    break;
            }
        }

    }

    /**
     * Replaces the table contents with the employee's bonuses, read from data.primes in the
     * response. Each bonus starts with a total equal to its amount and is linked to the current
     * employee, so employe must be set before this is called.
     */
    private void GetListePrimes() throws Exception {
        ListePrimes.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllPrimesParEmploye(employe.getId())).getJSONObject("data");

        JSONArray element = objectTMP.getJSONArray("primes");
        for (int i = 0; i < element.length(); i++) {
            PrimesModele prime = PrimesModele.fromJson(element.getJSONObject(i));
            prime.setTotal(prime.getMontant());
            prime.setEmploye(employe);
            ListePrimes.add(prime);
        }
        TablePrimes.setItems(ListePrimes);
    }

    /**
     * Reads the "data" array of all employees, without paging, and rebuilds both the model list
     * and the combo's name list.
     */
    private void GetListeEmploye() throws Exception {
        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllEmployeNonPagine());

        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            RecevedDataHttp.add(EmployeModele.fromJson(element.getJSONObject(i)));
        }

        // Names are mapped in list order, which keeps combo index i aligned with RecevedDataHttp
        // entry i.
        employeSelect.setItems(RecevedDataHttp.stream()
                .map(EmployeModele::getNom)
                .collect(Collectors.toCollection(FXCollections::observableArrayList))
        );
    }

    /**
     * Looks the employee up by the combo's selected index, not by name. The two try blocks are
     * separate so a failed bonus load still lets the hours refresh run. When the combo is set to
     * null, as ViderInfors does, the index is -1 and the exception from the list lookup is caught
     * and printed.
     */
    private void ChangeEmploye() {
        employeSelect.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    employe = RecevedDataHttp.get((employeSelect.getSelectionModel().getSelectedIndex()));
                    GetInfosEmploye();
                    GetListePrimes();
                } catch (Exception ex) {
                    System.out.println("err selected employe " + ex);
                }
                if ((date_debut.getValue() != null) && (date_fin.getValue() != null)) {
                    try {
                        GetInfoTravailEmploye();
                    } catch (Exception ex) {
                        System.out.println("err get chage par date " + ex);
                    }
                }

            }
        });
    }

    /**
     * Copies the employee's fields into the labels. The label named nif shows the function
     * designation, or stays empty when there is none. Writing heureAbsence1 fires its listener and
     * therefore Calcule.
     */
    private void GetInfosEmploye() {
        nom.setText(employe.getNom());
        adresse.setText(employe.getAdresse());
        date_naissance.setText(employe.getDate_naissance());
        tel.setText(employe.getTelephone());
        email.setText(employe.getEmail());
        cb.setText(employe.getCompte_bancaire1());
        date_embauche.setText(employe.getDate_embauche());
        nif.setText(employe.getFonction() != null ? employe.getFonction().getDesignation() : "");
        salaire_h.setText(employe.getMontant_travail_heure());
        situation.setText(employe.getSituation_familiale());
        nbr_enfant.setText(employe.getNombre_enfant());
        nss.setText(employe.getNss());
        heureAbsence1.setText(employe.getMontant_travail_heure() != "/" ? employe.getMontant_travail_heure() : "0");
    }

    /**
     * Each picker change refetches the worked hours only once both ends of the period are set. The
     * start-date listener prints errors; the end-date listener discards them.
     */
    private void VerfierChampsDate() {
        date_debut.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                if ((date_debut.getValue() != null) && (date_fin.getValue() != null)) {
                    try {

                        GetInfoTravailEmploye();
                    } catch (Exception ex) {
                        System.out.println("err get chage par date " + ex);
                    }
                }
            }
        });
        date_fin.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                if ((date_debut.getValue() != null) && (date_fin.getValue() != null)) {
                    try {

                        GetInfoTravailEmploye();
                    } catch (Exception ex) {
                    }
                }
            }
        });

    }

    /**
     * Fetches worked hours for the employee over the period, sending start_date and end_date as
     * ISO text from LocalDate.toString. A response with a "message" key carries no figures: for a
     * new payment the message is shown and the method returns without Calcule, while during an
     * update the alert is skipped and Calcule runs on the values already in the form. Otherwise
     * the figures fill the presence, absence and estimated-days fields, whose listeners fire
     * before the final Calcule.
     */
    private void GetInfoTravailEmploye() throws Exception {
        if ((employe != null) && (date_debut.getValue() != null) && (date_fin.getValue() != null)) {
            String route = ExternalRoute.getRoutepresencesEmploye(employe.getId());
            route = route + "?start_date=" + date_debut.getValue().toString() + "&end_date=" + date_fin.getValue().toString();
            JSONObject objectTMP = NetworkApi.httpGet(route);
            System.out.println("json h travais" + objectTMP);

            if (objectTMP.has("message") && isUpdate == false) {
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText(objectTMP.get("message").toString());
                alert.showAndWait();
                return;
            } else if (!objectTMP.has("message")) {
                nbr_presence.setText(objectTMP.get("heures_travaillees").toString());
                heureAbsence.setText(objectTMP.get("heures_absences").toString());
                nbr_joursTravailEstime.setText(objectTMP.get("presences").toString());
                // These two keys are optional, and the labels keep their previous text when a key
                // is absent. heureAbsenceEstime is filled from heures_travaillees.
                if (objectTMP.has("heures_travail_planifiees")) {
                    nbr_presenceEstime.setText(objectTMP.get("heures_travail_planifiees").toString());
                }
                if (objectTMP.has("heures_travaillees")) {
                    heureAbsenceEstime.setText(objectTMP.get("heures_travaillees").toString());
                }
            }

            Calcule();
        }

    }

    @FXML
    private void Calcule() {
        // The sums are fields that persist between calls, so they are reset here; without this,
        // each recalculation would add onto the previous one.
        this.sommePrimeCotisable = 0;
        this.sommePrimeImposable = 0;
        this.sommePrime10_15 = 0;

        if ((!nbr_presence.getText().isEmpty()) && (!heureAbsence1.getText().isEmpty())) {
            double salairePost = 0;
            // A "/" hourly rate leaves the post salary at 0 instead of being parsed.
            if (heureAbsence1.getText().equals("/") == false) {
                salairePost = Double.parseDouble(heureAbsence1.getText()) * Double.parseDouble(nbr_presence.getText());
            }
            double total_primes = 0;
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            // Each bonus adds its computed total to gains. Depending on its flags and category, it
            // also adds to the contributory sum, to the taxable sum for the "bareme" category, or
            // to the flat-rate deductions.
            for (int i = 0; i < TablePrimes.getItems().size(); i++) {
                if (TablePrimes.getItems().get(i).getTotal() != null) {
                    total_primes = total_primes + Double.parseDouble(TablePrimes.getItems().get(i).getTotal());
                }
                if (TablePrimes.getItems().get(i).isPrimeCotisable()) {
                    sommePrimeCotisable = sommePrimeCotisable + Double.parseDouble(TablePrimes.getItems().get(i).getTotal());
                }
                if (TablePrimes.getItems().get(i).isPrimeImposable() && TablePrimes.getItems().get(i).getCategorieImposition().equals("bareme")) {
                    sommePrimeImposable = sommePrimeImposable + Double.parseDouble(TablePrimes.getItems().get(i).getTotal());
                }

                // Categories "10" and "15" deduct that percentage of the bonus directly; for
                // example, a 5000 bonus in category "15" adds 5000 × 15 / 100 = 750.
                if ((TablePrimes.getItems().get(i).getCategorieImposition().equals("10")) || (TablePrimes.getItems().get(i).getCategorieImposition().equals("15"))) {

                    sommePrime10_15 = sommePrime10_15 + (Double.parseDouble(TablePrimes.getItems().get(i).getTotal()) * Double.parseDouble(TablePrimes.getItems().get(i).getCategorieImposition())) / 100;
                }
            }

            // The post salary is added to both bases after the loop. The contributory sum then
            // becomes the 9 percent deduction itself; for example, a 1000 contributory bonus plus
            // 32000 gives 33000 × 9 / 100 = 2970.
            sommePrimeImposable = sommePrimeImposable + salairePost;
            sommePrimeCotisable = ((sommePrimeCotisable + salairePost) * 9) / 100;

            System.out.println("sommePrimeCotisable = " + sommePrimeCotisable);
            System.out.println("/****************************************************************************/\n");

            System.out.println("sommePrimeImposable = " + sommePrimeImposable);
            System.out.println("/****************************************************************************/\n");
            System.out.println("sommePrime10_15 = " + sommePrime10_15);
            System.out.println("/****************************************************************************/\n");
            double retenuImportImposable = 0;

            // Bracket rule: below 30000 there is no tax; strictly between 30000 and 35000 the tax
            // is 8/10 of the excess; from 35000 up it is 3/10 of the excess, so 40000 gives 10000
            // × 3 / 10 = 3000. A base of exactly 30000 matches no branch and keeps 0.
            if (sommePrimeImposable < 30000) {
                retenuImportImposable = 0;
            }
            if ((sommePrimeImposable > 30000) && (sommePrimeImposable < 35000)) {
                retenuImportImposable = ((sommePrimeImposable - 30000) * 8) / 10;
            }
            if (sommePrimeImposable >= 35000) {

                retenuImportImposable = ((sommePrimeImposable - 30000) * 3) / 10;
            }
            System.out.println("retenuImportImposable = " + retenuImportImposable);

            // Gains are the post salary plus all bonus totals. Deductions add the bracket tax, the
            // flat-rate bonus deductions and the 9 percent contribution.
            double t_gains = salairePost + total_primes;
            double t_retenu = retenuImportImposable + sommePrime10_15 + sommePrimeCotisable;

            double net_payer = t_gains - t_retenu;
            // Show a dot as decimal separator whatever the locale
            if (decimalFormat.format(salairePost).contains(",")) {
                String[] SalairePost = decimalFormat.format(salairePost).split(",");
                salaire_post.setText(SalairePost[0] + "." + SalairePost[1]);
            } else {
                salaire_post.setText(decimalFormat.format(salairePost));
            }
            if (decimalFormat.format(t_gains).contains(",")) {
                String[] m = decimalFormat.format(t_gains).split(",");
                total_gains.setText(m[0] + "." + m[1]);
            } else {
                total_gains.setText(decimalFormat.format(t_gains));
            }
            if (decimalFormat.format(t_retenu).contains(",")) {
                String[] m = decimalFormat.format(t_retenu).split(",");
                total_retenu.setText(m[0] + "." + m[1]);
            } else {
                total_retenu.setText(decimalFormat.format(t_retenu));
            }
            if (decimalFormat.format(net_payer).contains(",")) {
                String[] m = decimalFormat.format(net_payer).split(",");
                net_a_payer.setText(m[0] + "." + m[1]);
            } else {
                net_a_payer.setText(decimalFormat.format(net_payer));
            }
        } else {
            // With either input empty, every total is reset to 0 rather than left over from the
            // previous calculation.
            salaire_post.setText("0");
            total_gains.setText("0");
            total_retenu.setText("0");
            net_a_payer.setText("0");
        }
    }

    /**
     * Writes the user's currency name, in French or Arabic, beside each of the four amount labels.
     */
    private void Devise() {

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay4.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay4.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
        }

    }

    @FXML
    private void Payer() throws Exception {
        if ((!nbr_presence.getText().isEmpty()) && (!heureAbsence.getText().isEmpty()) && (!heureAbsence1.getText().isEmpty())) {

            if (isUpdate == false) {
                paiement = new ModelePaiementEmploye();
            }
            paiement.setEmploye(employe);
            paiement.setDate_debut(date_debut.getValue().toString());
            paiement.setDate_fin(date_fin.getValue().toString());
            // When the user has no value, the deduction rate falls back to "9" and the global
            // income tax to "0".
            paiement.setRetenu(FXMLLoginController.user.getRetenu() != null ? FXMLLoginController.user.getRetenu() : "9");
            paiement.setImpot_revenu_global(FXMLLoginController.user.getImpot_revenu_global() != null ? FXMLLoginController.user.getImpot_revenu_global() : "0");
            paiement.setNbr_heures_absences(heureAbsence.getText());
            paiement.setSalaire_base_heure(heureAbsence1.getText());
            paiement.setNet_a_payer(net_a_payer.getText());
            paiement.setListePrimes(TablePrimes.getItems());
            if (date.getValue() != null) {
                paiement.setDatePaiement(date.getValue().toString());
            }
            paiement.setSalaire_poste_total(salaire_post.getText());
            paiement.setTotal_gains(total_gains.getText());
            paiement.setTotal_retenu(total_retenu.getText());
            // French entries are stored lowercased as "espece", "cheque" or "banque", and the
            // Arabic branch maps each entry to the same codes, which initForUpdate matches when
            // reloading. The bank and cheque texts are saved whatever the modality.
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                paiement.setModalite(modalite_paiement_fx.getValue().toLowerCase());
                paiement.setBanque(banque_textField.getText());
                paiement.setCheque(cheque_textField.getText());
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                if (modalite_paiement_fx.getValue().equals("نقدا")) {
                    paiement.setModalite(("Espece").toLowerCase());
                    paiement.setBanque(banque_textField.getText());
                    paiement.setCheque(cheque_textField.getText());
                }
                if (modalite_paiement_fx.getValue().equals("شيك")) {
                    paiement.setModalite(("Cheque").toLowerCase());
                    paiement.setBanque(banque_textField.getText());
                    paiement.setCheque(cheque_textField.getText());
                }
                if (modalite_paiement_fx.getValue().equals("البنك")) {
                    paiement.setModalite(("Banque").toLowerCase());
                    paiement.setBanque(banque_textField.getText());
                    paiement.setCheque(cheque_textField.getText());
                }
            }

            paiement.setNbr_heures_presences(nbr_presence.getText());

            String response = "/";
            if (isUpdate == false) {

                response = NetworkApi.httpPost(ModelePaiementEmploye.toJson(paiement), ExternalRoute.getRoutePostPaiementEmploye());
            } else {
                System.out.println("route updat epaiement " + ExternalRoute.getRouteUpdatePaiementEmploye(paiement.getId()));
                response = NetworkApi.httpPost(ModelePaiementEmploye.toJson(paiement), ExternalRoute.getRouteUpdatePaiementEmploye(paiement.getId()));
            }
            System.out.println("response : " + response);
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Information");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText(response);
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("دفعة جديدة");
                alert.setHeaderText("إضافة دفعة :   ");
                alert.setContentText(response);
            }

            alert.showAndWait();
            // Clearing resets the employee combo, which fires ChangeEmploye with no selection.
            ViderInfors();

        } else {
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                CustomAlerts.EmptyField("L'employé doit être sélectionné.");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                CustomAlerts.EmptyField("يجب اختيار الموظف");
            }

        }

    }

    /**
     * Appends a delete column to the bonus table, headed in the user's language. Each cell builds
     * its button once in its instance initializer and shows it only on non-empty rows, because the
     * table reuses cells as rows change.
     */
    private void addButtonToTablePrimes() {
        TableColumn<PrimesModele, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");

        }

        Callback<TableColumn<PrimesModele, Void>, TableCell<PrimesModele, Void>> cellFactory = new Callback<TableColumn<PrimesModele, Void>, TableCell<PrimesModele, Void>>() {
            @Override
            public TableCell<PrimesModele, Void> call(final TableColumn<PrimesModele, Void> param) {
                final TableCell<PrimesModele, Void> cell = new TableCell<PrimesModele, Void>() {
                    JFXButton Btn_Delete = new JFXButton("");

                    Tooltip label_Delete = new Tooltip("Supprimer");

                    HBox ele = new HBox();

                    {

                        Tooltip.install(Btn_Delete, label_Delete);

                        FontAwesomeIconView delete = new FontAwesomeIconView();

                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.WHITE);
                        delete.setSize("15");

                        Btn_Delete.setGraphic(delete);
                        Btn_Delete.setStyle("-fx-background-color:red;" + ";-fx-boder-ridus:12;");

                        ele.getChildren().add(Btn_Delete);
                        ele.setSpacing(5);

                        Btn_Delete.setOnAction((ActionEvent event) -> {

                            // The row's bonus is looked up at click time through getIndex, so a
                            // reused cell always acts on the bonus it currently shows.
                            PrimesModele element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer cet prime ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف  العنصر؟");
                            }
                            alert.showAndWait();
                            // Only the OK button removes the bonus; the totals are then recomputed
                            // without it.
                            if (alert.getResult().getText().equals("OK")) {
                                TablePrimes.getItems().remove(element);
                                TablePrimes.refresh();
                                Calcule();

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

                    ;
                };
                return cell;
            }
        };

        colBtn.setCellFactory(cellFactory);
        TablePrimes.getColumns().add(colBtn);

    }

    /**
     * Resets the form after a payment. The emptied text fields fire their listeners, which skip
     * Calcule on empty text, so the totals are set to 0 directly here. The period, payment date,
     * modality, bank and cheque texts and estimated days are left unchanged.
     */
    private void ViderInfors() {
        nbr_presenceEstime.setText("");
        heureAbsenceEstime.setText("");

        employeSelect.setValue(null);

        nom.setText("");
        adresse.setText("");
        date_naissance.setText("");
        tel.setText("");
        email.setText("");

        cb.setText("");

        date_embauche.setText("");
        nif.setText("");
        salaire_h.setText("");
        situation.setText("");
        nbr_enfant.setText("");
        nss.setText("");
        heureAbsence.setText("");
        heureAbsence1.setText("");
        nbr_presence.setText("");
        salaire_post.setText("0");
        total_gains.setText("0");
        total_retenu.setText("0");
        net_a_payer.setText("0");

        TablePrimes.getItems().clear();

    }

    @FXML
    private void AjouterPrime(ActionEvent ev) throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Primes/DetailsPrime.fxml"));

        Parent root = fxmlLoader.load();
        DetailsPrimeController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, false);
        windowsTMP.OpenWithParametrs(root, "Ajouter prime", false);

        if (controller.GetNewPrime() != null) {
            TablePrimes.getItems().add(controller.GetNewPrime());
        }
        RecalculePrimes();
        Calcule();

    }

    @FXML
    private void SelectPrimeExsite(ActionEvent ev) throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/PaiementEmploye/ListePrimesParEmploye.fxml"));

        Parent root = fxmlLoader.load();
        ListePrimesParEmployeController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, this.employe, this);
        windowsTMP.OpenWithParametrs(root, "Ajouter prime", false);

    }

    @FXML
    public void VersionArb() {
        fx_label_modalite.setText("طريقة الدفع");
        Hmodalite.setAlignment(Pos.TOP_RIGHT);
        date.setPromptText("تاريخ الدفع");
        fx_date.setText("تاريخ الدفع");

        titre.setText("دفع الراتب");
        fx_entrepriseInfo.setText("معلومات الشركة:");
        fx_label_modalite.setText("قائمة المكافآت");
        code.setText("رمز");
        designation.setText("التسمية");
        montant.setText("المبلغ");
        total.setText("المجموع");

        fx_nomEntreprise.setText("الإسم");
        fx_adresseEntreprise.setText("العنوان");
        fx_AI.setText("المادة الضريبية");
        fx_telephoneEntreprise.setText("الهاتف");
        fx_emailEntreprise.setText("البريد الإلكتروني");
        fx_cmopteEntreprise.setText("موقع الويب");
        fx_nis.setText(" رقم التعريف الاحصائي NIS:");
        fx_nif.setText("رقم التعريف الضريبي NIF:");
        fx_rc.setText("سجل تجاري");

        employeSelect.setPromptText("العامل");
        fx_infos_employe.setText("معلومات الموظف:");
        fx_nom.setText("الإسم");
        fx_adresse.setText("العنوان");
        fx_date_naissance.setText("تاريخ الميلاد:");
        date_debut.setPromptText("من");
        date_fin.setPromptText("إلى");
        fx_telephone.setText("الهاتف");
        fx_email.setText("البريد الإلكتروني");
        fx_cmopte.setText("الحساب البنكي:");
        fx_date_embauche.setText("تاريخ التوظيف:");
        fx_fonction.setText("وظيفة :");
        fx_salaire_h.setText("الأجر بالساعة:");
        fx_situation.setText("الوضع العائلي :");
        fx_nbr_enfant.setText("عدد الاطفال:");
        fx_nss.setText("رقم الضمان الاجتماعي:");

        fx_nomEntreprise1.setText("عدد ساعات الحضور:");
        fx_hAbsence.setText("مدة الغياب:");
        fx_hAbsence1.setText("الراتب الأساسي بالساعة:");
        nbr_presence.setPromptText("عدد ساعات الحضور :");
        heureAbsence.setPromptText("مدة الغياب :");
        heureAbsence1.setPromptText("الراتب الأساسي بالساعة:");
        fx_salaire_post.setText("راتب الوظيفة:");
        fx_total_gains.setText("إجمالي المكاسب:");
        fx_totalrevenu.setText("إجمالي الإقتطاع :");

        fx_net_a_payer.setText("صافي الدفع:");
        btn_add.setText("دفع راتب الموظف");

        fx_hPresenceEstime.setText("ساعات العمل المخطط لها:");
        fx_hAbsenceestime.setText("ساعات العمل المقدرة:");
        btn_pointage.setText("سجل أوقات العمل");

        fx_title1.setText("سجل أوقات العمل");
        fx_hTotales.setText("إجمالي ساعات العمل");
        fx_hPlanif.setText("ساعات العمل المقررة");
        fx_hAbsc.setText("ساعات الغياب");
        col_date.setText("تاريخ");
        col_jours.setText("اليوم");
        colHeureEntre.setText("وقت الدخول");
        col_heureSortie.setText("وقت الخروج ");
        col_heureTravail.setText("ساعات العمل");
        fx_nbr_joursTravailEstime.setText("أيام العمل المقدرة:");
        nbr_joursTravailEstime.setPromptText("أيام العمل المقدرة");
        type.setText("النوع");
        pourcentage.setText("النسبة المئوية");

    }

    @FXML
    void Exit(MouseEvent event) {
        PointageSideBarre.setVisible(false);
        VGlob.setDisable(false);
    }

    @FXML
    private void OpenSideBarrePointage() throws JSONException, Exception {
        if ((employe != null) && (date_debut.getValue() != null) && (date_fin.getValue() != null)) {
            // The table is cleared first so rows from an earlier opening do not accumulate.
            Tableau1.getItems().clear();
            JSONObject objectTMP = NetworkApi.httpGet("/api/v1/journal-pointage/" + employe.getId() + "?start_date=" + date_debut.getValue().toString() + "&end_date=" + date_fin.getValue().toString());

            if (objectTMP.has("message") == false) {
                JSONArray journal = objectTMP.getJSONObject("data").getJSONArray("pointages_journal");
                hTotales.setText(objectTMP.getJSONObject("data").getString("total_global"));
                hPlanif.setText(objectTMP.getJSONObject("data").getString("heures_planifiees"));
                hAbsc.setText(objectTMP.getJSONObject("data").getString("heures_absences"));

                for (int d = 0; d < journal.length(); d++) {
                JSONArray element = journal.getJSONObject(d).getJSONArray("pointages");

                for (int j = 0; j < element.length(); j++) {

                    EmployeModele nvemploye = new EmployeModele();
                    nvemploye.setDatePointage(journal.getJSONObject(d).getString("date"));
                    nvemploye.setJourPointage(journal.getJSONObject(d).getString("jour"));
                    nvemploye.setHeureEntree(element.getJSONObject(j).get("heure_entree").toString());
                    nvemploye.setHeureSortie(element.getJSONObject(j).get("heure_sortie").toString());
                    nvemploye.setHeures_travaillees(element.getJSONObject(j).get("heures_travaillees").toString());
                    Tableau1.getItems().add(nvemploye);
                }
                }
            }

            PointageSideBarre.setVisible(true);
            VGlob.setDisable(true);

        } else {
            if (employe == null) {
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("L'employé doit être sélectionné.");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("يجب اختيار الموظف");
                }
            }
            if ((date_debut.getValue() == null) || (date_fin.getValue() == null)) {
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("La date de début et la date de fin doivent être fournies..");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("يجب تقديم تاريخ البدء وتاريخ الانتهاء");
                }

            }

        }
    }

    /**
     * Tests for a duplicate by bonus id alone, across the rows currently in the table.
     */
    private boolean ExistePrime(PrimesModele prime) {
        for (int i = 0; i < TablePrimes.getItems().size(); i++) {
            if (TablePrimes.getItems().get(i).getId().equals(prime.getId())) {
                return true;//prime existe dans listePrimes
            }
        }
        return false;
    }

    /**
     * Adds a bonus picked from a list unless one with the same id is already in the table, then
     * rescales and recomputes the totals. A duplicate only shows an information alert.
     */
    public void PrimeParListe(PrimesModele prime) {
        //verfier si la prime existe déjà
        if (!ExistePrime(prime)) {
            TablePrimes.getItems().add(prime);
            RecalculePrimes();
            Calcule();
        } else {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Prime déja existe");
                alert.setHeaderText("Info :   ");
                alert.setContentText("Deja exisite !!!");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("العنصر موجودة بالفعل");
                alert.setHeaderText("معلومة :   ");
                alert.setContentText("موجودة بالفعل !!!");
            }
            alert.showAndWait();
        }
    }

    /**
     * Attaches text listeners that keep the totals current while the user types, and each listener
     * ignores empty text. Presence hours also set the estimated days at 7 hours per day, so 140
     * hours gives "20.0", but only when that field is empty or in update mode. Writing the days
     * fires their own listener, which rescales daily bonuses and recalculates again.
     */
    private void ModifierHpresAbsn() throws Exception {
        nbr_presence.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                if (!nbr_presence.getText().isEmpty()) {
                    if (nbr_joursTravailEstime.getText().isEmpty() || isUpdate) {
                        double taux = Double.parseDouble(nbr_presence.getText()) / 7;
                        nbr_joursTravailEstime.setText(taux + "");
                    }
                    System.out.print("nbr_presence = " + nbr_presence.getText() + "\n");
                    Calcule();

                }
            }
        });
        ;
        // Absence hours are not used in Calcule's arithmetic; this listener only triggers a
        // recalculation.
        heureAbsence.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!heureAbsence.getText().isEmpty()) {
                    System.out.print("heureAbsence = " + heureAbsence.getText() + "\n");
                    Calcule();
                    System.out.print("apre = " + heureAbsence.getText() + "\n");
                }
            }
        });
        // heureAbsence1 holds the hourly base rate, as Payer's setSalaire_base_heure call shows,
        // so a change here changes the post salary.
        heureAbsence1.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                if (!heureAbsence1.getText().isEmpty()) {
                    System.out.print("salaire par heure = " + heureAbsence1.getText() + "\n");
                    Calcule();
                }
            }
        });

        // The estimated days feed only the daily bonuses, so the bonus totals are rescaled before
        // the pay is recalculated.
        nbr_joursTravailEstime.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                if (!nbr_joursTravailEstime.getText().isEmpty()) {
                    System.out.print("Nbr jours travail = " + nbr_joursTravailEstime.getText() + "\n");

                    RecalculePrimes();
                    Calcule();

                }
            }
        });

    }

    /**
     * Sets each bonus total from its type. "journaliere" multiplies the amount by the estimated
     * days, for example 300 × 20 = 6000. "mensuelle" keeps the amount. "pourcentage" with a
     * percentage takes that share of rate times hours, for example 10 percent of 200 × 160 = 32000
     * gives 3200. Any other or null type keeps the amount, or 0 when the amount is null. The daily
     * and percentage cases need numbers in the fields they parse.
     */
    private void RecalculePrimes() {
        for (int i = 0; i < TablePrimes.getItems().size(); i++) {
            PrimesModele prime = TablePrimes.getItems().get(i);

            double total_prime = Double.parseDouble((TablePrimes.getItems().get(i).getMontant() != null) ? TablePrimes.getItems().get(i).getMontant() : "0");

            if ((TablePrimes.getItems().get(i).getType() != null) && TablePrimes.getItems().get(i).getType().equals("journaliere")) {
                total_prime = Double.parseDouble(TablePrimes.getItems().get(i).getMontant()) * Double.parseDouble(nbr_joursTravailEstime.getText());
            }

            if ((TablePrimes.getItems().get(i).getType() != null) && TablePrimes.getItems().get(i).getType().equals("mensuelle")) {
                total_prime = Double.parseDouble(TablePrimes.getItems().get(i).getMontant());
            }
            if ((TablePrimes.getItems().get(i).getType() != null) && TablePrimes.getItems().get(i).getType().equals("pourcentage") && (TablePrimes.getItems().get(i).getPourcentage() != null)) {

                double salairePost = Double.parseDouble(heureAbsence1.getText()) * Double.parseDouble(nbr_presence.getText());
                total_prime = ((Double.parseDouble(TablePrimes.getItems().get(i).getPourcentage())) * salairePost) / 100;
            }

            // The total is stored as text such as "6000.0", which Calcule parses back into a
            // number.
            prime.setTotal((total_prime + ""));
        }
        // The refresh redraws the rows so the total column shows the new values.
        TablePrimes.refresh();

    }

}
