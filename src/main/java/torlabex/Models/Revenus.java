/*
 * Read-only holder of twelve amounts, filled only by fromJson from a response object. The amounts
 * are gross revenue, net revenue and expenses, each for today, the last 7 days, the last 30 days
 * and the chosen period. They are kept as the strings received, and there are no setters.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

// revenus brut / net / dépenses d'aujourd'hui, 7 jours, 30 jours et de la période choisie
public class Revenus {

    /**
     * Each of these three lines follows the same order: today, 7 days, 30 days, period.
     */
    private String revenuBrutAujourdhui, revenuBrut7Jours, revenuBrut30Jours, revenuBrutPeriode;
    private String revenuNetAujourdhui, revenuNet7Jours, revenuNet30Jours, revenuNetPeriode;
    private String revenuDepenseAujourdhui, revenuDepense7Jours, revenuDepense30Jours, revenuDepensePeriode;

    public static Revenus fromJson(JSONObject receivedData) throws JSONException {
        Revenus revenus = new Revenus();
        revenus.revenuBrutAujourdhui = montant(receivedData, "revenu_brut_aujourdhui");
        revenus.revenuBrut7Jours = montant(receivedData, "revenu_brut_7_jours");
        revenus.revenuBrut30Jours = montant(receivedData, "revenu_brut_30_jours");
        revenus.revenuBrutPeriode = montant(receivedData, "revenu_brut_periode");
        revenus.revenuNetAujourdhui = montant(receivedData, "revenu_net_aujourdhui");
        revenus.revenuNet7Jours = montant(receivedData, "revenu_net_7_jours");
        revenus.revenuNet30Jours = montant(receivedData, "revenu_net_30_jours");
        revenus.revenuNetPeriode = montant(receivedData, "revenu_net_periode");
        // The expense keys have no "revenu_" prefix, unlike the gross and net keys.
        revenus.revenuDepenseAujourdhui = montant(receivedData, "depense_aujourdhui");
        revenus.revenuDepense7Jours = montant(receivedData, "depense_7_jours");
        revenus.revenuDepense30Jours = montant(receivedData, "depense_30_jours");
        revenus.revenuDepensePeriode = montant(receivedData, "depense_periode");
        return revenus;
    }

    /**
     * Unlike ModeleTiers.texte, the fallback here is "0", so a missing or null amount shows as
     * zero. For example, {"revenu_net_7_jours": 1500.5} gives "1500.5", and an absent key gives
     * "0".
     */
    private static String montant(JSONObject receivedData, String cle) throws JSONException {
        return receivedData.has(cle) && !receivedData.isNull(cle) ? receivedData.get(cle).toString() : "0";
    }

    public String getRevenuBrutAujourdhui() {
        return revenuBrutAujourdhui;
    }

    public String getRevenuBrut7Jours() {
        return revenuBrut7Jours;
    }

    public String getRevenuBrut30Jours() {
        return revenuBrut30Jours;
    }

    public String getRevenuBrutPeriode() {
        return revenuBrutPeriode;
    }

    public String getRevenuNetAujourdhui() {
        return revenuNetAujourdhui;
    }

    public String getRevenuNet7Jours() {
        return revenuNet7Jours;
    }

    public String getRevenuNet30Jours() {
        return revenuNet30Jours;
    }

    public String getRevenuNetPeriode() {
        return revenuNetPeriode;
    }

    public String getRevenuDepenseAujourdhui() {
        return revenuDepenseAujourdhui;
    }

    public String getRevenuDepense7Jours() {
        return revenuDepense7Jours;
    }

    public String getRevenuDepense30Jours() {
        return revenuDepense30Jours;
    }

    public String getRevenuDepensePeriode() {
        return revenuDepensePeriode;
    }
}
