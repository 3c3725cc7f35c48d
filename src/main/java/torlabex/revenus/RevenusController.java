/*
 * JavaFX controller for an income dashboard: it fetches revenue, expense, credit and capital
 * figures from the server and shows them in labels, formatted to at most two decimals. On load it
 * may relabel the view in Arabic, sets both date pickers to today, fetches once, then attaches
 * listeners so that later date changes fetch again. Net-minus-expense figures are computed here
 * and are not read from the response. State is shared through the static logged-in user in
 * FXMLLoginController and the two date pickers, whose values build the query string.
 */
package torlabex.revenus;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.Revenus;
import torlabex.Routage.ExternalRoute;

import io.github.palexdev.materialfx.controls.MFXDatePicker;

import java.net.URL;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

public class RevenusController implements Initializable {
    @FXML
    private Label fx_encaiss1;
    @FXML
    private Label Monay21;
    @FXML
    private Label fx_credit_client;
    @FXML
    private Label fx_virement1;
    @FXML
    private Label fx_virement11;
    @FXML
    private Label Monay31;
    @FXML
    private Label fx_credit_fournisseur;
    /**
     * Start of the period. Its value becomes the date_debut query parameter, and its listener,
     * added in RevenuParDate, shows it in the de label.
     */
    @FXML
    private MFXDatePicker date_debut1;

    /**
     * End of the period, sent as date_fin; its listener shows it in the a label.
     */
    @FXML
    private MFXDatePicker date_fin1;

    @FXML
    private Label fx_revenu_brut;

    @FXML
    private Label fx_revnu_net;

    @FXML
    private Label fx_revnu_brut24;

    @FXML
    private Label fx_revnu_brut7;

    @FXML
    private Label fx_revnu_brut30;

    @FXML
    private Label fx_revnu_brutPeriode;

    @FXML
    private Label de;

    @FXML
    private Label fx_revnu_brutPeriode11;

    @FXML
    private Label a;

    @FXML
    private Label brut1;

    @FXML
    private Label brut7;

    @FXML
    private Label brut30;

    @FXML
    private Label brutPeriode;

    @FXML
    private Label net1;

    @FXML
    private Label net7;

    @FXML
    private Label net30;

    @FXML
    private Label netPeriode;

    @FXML
    private Label fx_depense_total;

    @FXML
    private Label fx_depense_net;

    @FXML
    private Label depense_total1;

    @FXML
    private Label depense_total7;

    @FXML
    private Label depense_total30;

    @FXML
    private Label depense_totalPeriode;

    /**
     * The depnseNet labels are filled with net minus expenses, computed locally in both fetch
     * methods.
     */
    @FXML
    private Label depnseNet1;

    @FXML
    private Label depnseNet7;

    @FXML
    private Label depnseNet30;

    @FXML
    private Label depnseNetPeriode;

    @FXML
    private Label Monay311;

    @FXML
    private Label fx_capital;

    /**
     * Holds VCreditFournisseur, which initialize removes for "service" subscriptions so the
     * supplier-credit block is not shown.
     */
    @FXML
    private VBox HinfoCredit;

    @FXML
    private VBox VCreditFournisseur;


    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Relabels the view before any data is loaded; the language and subscription checks assume
        // the login has already set a user.
        if(FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        try {
            // The dates are set before RevenuParDate attaches the listeners, so these two calls
            // start no fetch; the only initial request is GetRevenus. Swapping the order would
            // send extra range requests.
            date_debut1.setValue(LocalDate.now());
            date_fin1.setValue(LocalDate.now());
            // Both pickers hold today here, so the first request asks for today to today.
            GetRevenus();
            RevenuParDate();
            if(FXMLLoginController.user.getTypeAbonnement().equals("service")){
                HinfoCredit.getChildren().remove(VCreditFournisseur);
            }
        } catch (Exception ex) {
            // Any network, JSON or parse failure above ends up here; Devise is outside the try, so
            // the currency labels are still set.
            Logger.getLogger(RevenusController.class.getName()).log(Level.SEVERE, null, ex);
        }

        Devise();
    }




    @FXML
    private void GetRevenus() throws Exception {
       String route = null;

       route = ExternalRoute.getRouteGetRevenus();

       // Only a complete range is sent. With either date missing the route has no query, so the
       // server's default period applies.
       if((date_debut1.getValue() != null && date_fin1.getValue() != null)) {
            route = route + "?date_debut=" + date_debut1.getValue().toString() + "&date_fin=" + date_fin1.getValue().toString();
       }

        // Two requests are made. Capital is fetched only in this method, so a date-range refresh
        // through getRevenuParDate leaves it unchanged.
        JSONObject objectTMP = NetworkApi.httpGet(route);
       JSONObject objectCapital = NetworkApi.httpGet(ExternalRoute.getRouteCapital());
        // "#.##" keeps up to two decimals and drops trailing zeros, e.g. 1234.567 shows as
        // "1234.57" and 12.0 as "12". There is no grouping, and the decimal separator follows the
        // default locale.
        DecimalFormat df = new DecimalFormat("#.##");

        // credit_client must be present, or get throws; toString lets the value be either a JSON
        // number or a numeric string.
        fx_credit_client.setText(df.format(Double.parseDouble(objectTMP.get("credit_client").toString())));
        // credit_fournisseur is optional; when absent the label keeps its previous text.
        if(objectTMP.has("credit_fournisseur") ) {
            fx_credit_fournisseur.setText(df.format(Double.parseDouble(objectTMP.get("credit_fournisseur").toString())));
        }
        // Capital is shown as received, without the two-decimal formatting.
        fx_capital.setText(objectCapital.get("capital").toString());

        // The getters return strings that are parsed below; a non-numeric value throws
        // NumberFormatException and leaves the later labels unchanged.
        Revenus revenu = Revenus.fromJson(objectTMP);

        brut1.setText(df.format(Double.parseDouble(revenu.getRevenuBrutAujourdhui())));
        brut7.setText(df.format(Double.parseDouble(revenu.getRevenuBrut7Jours())));
        brut30.setText(df.format(Double.parseDouble(revenu.getRevenuBrut30Jours())));
        net1.setText(df.format(Double.parseDouble(revenu.getRevenuNetAujourdhui())));
        net7.setText(df.format(Double.parseDouble(revenu.getRevenuNet7Jours())));
        net30.setText(df.format(Double.parseDouble(revenu.getRevenuNet30Jours())));

        netPeriode.setText(df.format(Double.parseDouble(revenu.getRevenuNetPeriode())));
        brutPeriode.setText(df.format(Double.parseDouble(revenu.getRevenuBrutPeriode())));

        depense_total1.setText(df.format(Double.parseDouble(revenu.getRevenuDepenseAujourdhui())));
        depense_total7.setText(df.format(Double.parseDouble(revenu.getRevenuDepense7Jours())));
        depense_total30.setText(df.format(Double.parseDouble(revenu.getRevenuDepense30Jours())));
        depense_totalPeriode.setText(df.format(Double.parseDouble(revenu.getRevenuDepensePeriode())));

        // Net minus expenses per period, e.g. net 500.5 and expenses 120.25 give "380.25"; 100
        // minus 150 gives "-50".
        depnseNet1.setText(df.format(Double.parseDouble(revenu.getRevenuNetAujourdhui()) - Double.parseDouble(revenu.getRevenuDepenseAujourdhui())));
        depnseNet7.setText(df.format(Double.parseDouble(revenu.getRevenuNet7Jours()) - Double.parseDouble(revenu.getRevenuDepense7Jours())));
        depnseNet30.setText(df.format(Double.parseDouble(revenu.getRevenuNet30Jours()) - Double.parseDouble(revenu.getRevenuDepense30Jours())));
        depnseNetPeriode.setText(df.format(Double.parseDouble(revenu.getRevenuNetPeriode()) - Double.parseDouble(revenu.getRevenuDepensePeriode())));

        }

    /**
     * Called only from initialize when the user's language is "arb"; it replaces the section
     * titles with fixed Arabic text.
     */
    @FXML
    public void VersionArb(){

        fx_revnu_net.setText("إجمالي الصافي");
        fx_revenu_brut.setText("إجمالي الإيرادات");
        fx_revnu_brut24.setText("إجمالي الدخل آخر 24 ساعة");
        fx_revnu_brut7.setText("إجمالي الدخل لآخر 7 أيام");
        fx_revnu_brut30.setText("إجمالي الدخل لآخر 30 يومًا");
        fx_depense_total.setText("إجمالي النفقات");
        fx_depense_net.setText("الصافي - النفقات");
        fx_encaiss1.setText("ائتمان العميل");
        fx_virement1.setText("ائتمان المورد");
        fx_virement11.setText("رأس مال");
    }

    private void RevenuParDate(){
        // On a start-date change: show the date, fetch the range when both dates are set, or
        // reload the default figures when both are cleared. With only one date set, nothing is
        // fetched. Errors here are printed to standard output, not logged.
        date_debut1.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {

                if (date_debut1.getValue() != null) {
                    de.setText(date_debut1.getValue().toString());
                }
                if (date_debut1.getValue() != null && date_fin1.getValue() != null) {
                    try {
                        getRevenuParDate();
                    } catch (Exception ex) {
                        System.out.println("err "+ ex);
                    }
                }
                // Both cleared means GetRevenus runs without a query string, which also refreshes
                // capital.
                if (date_debut1.getValue() == null && date_fin1.getValue() == null) {
                    try {
                        GetRevenus();
                    } catch (Exception ex) {
                        System.out.println("err "+ ex);
                    }
                }
            }
        });

        // Mirrors the start-date listener, except that it writes the end date into the a label.
        date_fin1.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {


                if (date_fin1.getValue() != null) {
                    a.setText(date_fin1.getValue().toString());
                }
                if (date_debut1.getValue() != null && date_fin1.getValue() != null) {
                    try {
                        getRevenuParDate();
                    } catch (Exception ex) {
                        System.out.println("err "+ ex);
                    }
                }
                if (date_debut1.getValue() == null && date_fin1.getValue() == null) {
                    try {
                        GetRevenus();
                    } catch (Exception ex) {
                        System.out.println("err "+ ex);
                    }
                }
            }
        });



    }

    /**
     * Needs both picker values to be non-null, or toString throws; the listeners check this before
     * calling. It fills the same labels as GetRevenus, but skips the capital request.
     */
    public void getRevenuParDate() throws Exception {

        String route = null;

        route = ExternalRoute.getRouteGetRevenus();
        // The route is always given both parameters, in ISO yyyy-MM-dd form from
        // LocalDate.toString.
        route = route + "?date_debut=" + date_debut1.getValue().toString() + "&date_fin=" + date_fin1.getValue().toString();

        JSONObject objectTMP = NetworkApi.httpGet(route);
        DecimalFormat df = new DecimalFormat("#.##");

        fx_credit_client.setText(df.format(Double.parseDouble(objectTMP.get("credit_client").toString())));
        // As in GetRevenus, a missing supplier credit leaves the label's previous value.
        if(objectTMP.has("credit_fournisseur") ) {
            fx_credit_fournisseur.setText(df.format(Double.parseDouble(objectTMP.get("credit_fournisseur").toString())));
        }

        Revenus revenu = Revenus.fromJson(objectTMP);

        brut1.setText(df.format(Double.parseDouble(revenu.getRevenuBrutAujourdhui())));
        brut7.setText(df.format(Double.parseDouble(revenu.getRevenuBrut7Jours())));
        brut30.setText(df.format(Double.parseDouble(revenu.getRevenuBrut30Jours())));
        net1.setText(df.format(Double.parseDouble(revenu.getRevenuNetAujourdhui())));
        net7.setText(df.format(Double.parseDouble(revenu.getRevenuNet7Jours())));
        net30.setText(df.format(Double.parseDouble(revenu.getRevenuNet30Jours())));

        netPeriode.setText(df.format(Double.parseDouble(revenu.getRevenuNetPeriode())));
        brutPeriode.setText(df.format(Double.parseDouble(revenu.getRevenuBrutPeriode())));

        depense_total1.setText(df.format(Double.parseDouble(revenu.getRevenuDepenseAujourdhui())));
        depense_total7.setText(df.format(Double.parseDouble(revenu.getRevenuDepense7Jours())));
        depense_total30.setText(df.format(Double.parseDouble(revenu.getRevenuDepense30Jours())));
        depense_totalPeriode.setText(df.format(Double.parseDouble(revenu.getRevenuDepensePeriode())));

        // Same local net-minus-expense figures as in GetRevenus.
        depnseNet1.setText(df.format(Double.parseDouble(revenu.getRevenuNetAujourdhui()) - Double.parseDouble(revenu.getRevenuDepenseAujourdhui())));
        depnseNet7.setText(df.format(Double.parseDouble(revenu.getRevenuNet7Jours()) - Double.parseDouble(revenu.getRevenuDepense7Jours())));
        depnseNet30.setText(df.format(Double.parseDouble(revenu.getRevenuNet30Jours()) - Double.parseDouble(revenu.getRevenuDepense30Jours())));
        depnseNetPeriode.setText(df.format(Double.parseDouble(revenu.getRevenuNetPeriode()) - Double.parseDouble(revenu.getRevenuDepensePeriode())));
    }


    /**
     * Sets the three currency labels to the user's currency name in French or Arabic. For any
     * other language the labels keep their FXML text.
     */
    private void Devise(){
        if(FXMLLoginController.user.getLangage().equals("fr")) {
            Monay21.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay31.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay311.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
        }
        if(FXMLLoginController.user.getLangage().equals("arb")) {
            Monay21.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay31.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay311.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
        }
    }
}
