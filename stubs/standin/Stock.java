// Stand-in for the product's REST server (not the real server): the stock, kept as lots. Each entry of a product
// into a depot (a purchase line, a transfer, a return) is a lot with its quantity left, purchase price and expiry;
// each exit takes from the lots of that depot in the account's stock-exit order ("ancien": oldest lots first,
// "recent": newest first). What other stand-in classes call when a document moves stock.
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Stock {

    // un lot entre dans le dépôt ; facture : stock facturé ou non
    public static JSONObject entrer(String exemplaire, String depot, boolean facture, double quantite, Object prixAchat,
            Object dateExpiration, String achat) {
        JSONObject lot = new JSONObject().put("exemplaire_id", exemplaire).put("depot_id", depot).put("facture", facture)
                .put("quantite", quantite).put("quantite_restante", quantite)
                .put("prix_achat", prixAchat == null ? JSONObject.NULL : prixAchat)
                .put("date_expiration", dateExpiration == null ? JSONObject.NULL : dateExpiration)
                .put("achat_id", achat == null ? JSONObject.NULL : achat)
                .put("numero_lot", String.valueOf(donnees.liste("lots", l -> l.getString("exemplaire_id").equals(exemplaire)).size() + 1))
                .put("date_achat", LocalDate.now().toString());
        return donnees.creer("lots", lot, null);
    }

    // sort la quantité du dépôt, lot après lot dans l'ordre de déstockage ; facture null : tout le stock du dépôt.
    // Rend les prises [{lot_id, quantite}] (pour les remettre) ; refuse si le dépôt n'en a pas assez.
    public static JSONArray sortir(String exemplaire, String depot, Boolean facture, double quantite) {
        if (quantite > quantite(exemplaire, depot, facture) + 1e-9) {
            throw new ServeurStandIn.Refus("Quantité insuffisante dans le dépôt");
        }
        List<JSONObject> lots = lots(exemplaire, depot, facture);
        if ("recent".equals(compte.utilisateur().optString("ordre_destockage", "ancien"))) {
            Collections.reverse(lots);
        }
        JSONArray prises = new JSONArray();
        double reste = quantite;
        for (JSONObject lot : lots) {
            double prise = Math.min(reste, lot.getDouble("quantite_restante"));
            if (prise > 0) {
                lot.put("quantite_restante", lot.getDouble("quantite_restante") - prise);
                prises.put(new JSONObject().put("lot_id", lot.getString("id")).put("quantite", prise));
                reste -= prise;
            }
        }
        return prises;
    }

    // remet dans leurs lots des quantités sorties (retour)
    public static void remettre(JSONArray prises) {
        for (int i = 0; i < prises.length(); i++) {
            JSONObject lot = donnees.trouver("lots", prises.getJSONObject(i).getString("lot_id"));
            lot.put("quantite_restante", lot.getDouble("quantite_restante") + prises.getJSONObject(i).getDouble("quantite"));
        }
    }

    // sort d'un lot toute sa quantité restante (un lot expiré que l'on déstocke) ; rend la quantité sortie
    public static double vider(String lotId) {
        JSONObject lot = donnees.trouver("lots", lotId);
        double quantite = lot.getDouble("quantite_restante");
        lot.put("quantite_restante", 0);
        return quantite;
    }

    // déplace une quantité d'un dépôt à l'autre : les lots pris gardent leur prix et leur date dans le dépôt d'arrivée
    public static void transferer(String exemplaire, String source, String destination, Boolean facture, double quantite) {
        JSONArray prises = sortir(exemplaire, source, facture, quantite);
        for (int i = 0; i < prises.length(); i++) {
            JSONObject lot = donnees.trouver("lots", prises.getJSONObject(i).getString("lot_id"));
            entrer(exemplaire, destination, lot.getBoolean("facture"), prises.getJSONObject(i).getDouble("quantite"),
                    lot.opt("prix_achat"), lot.opt("date_expiration"), lot.optString("achat_id", null));
        }
    }

    // lots de l'exemplaire dans le dépôt (tous dépôts si null), du plus ancien au plus récent
    public static List<JSONObject> lots(String exemplaire, String depot, Boolean facture) {
        return donnees.liste("lots", l -> l.getString("exemplaire_id").equals(exemplaire)
                && (depot == null || l.getString("depot_id").equals(depot))
                && (facture == null || l.getBoolean("facture") == facture));
    }

    // un nombre tel que le serveur l'écrit : entier quand il l'est (5, pas 5.0)
    public static Object valeur(double nombre) {
        return nombre == Math.rint(nombre) ? (Object) (long) nombre : (Object) nombre;
    }

    public static double quantite(String exemplaire, String depot, Boolean facture) {
        double total = 0;
        for (JSONObject lot : lots(exemplaire, depot, facture)) {
            total += lot.getDouble("quantite_restante");
        }
        return total;
    }
}
