// Stand-in for the product's REST server (not the real server): instalment sales, sales on order and quotes.
// Instalment sales are "ventes" of type vente-facilite: their lines leave the stock as the other sales' (Ventes), with
// each line's price raised by its "augmentation" percentage; the schedule is generated from a period and a number of
// instalments, the sale keeps its dates, and its instalments (the TTC shared out, paid in date order by the sale's
// "versements") are computed at each read. Sales on order are "ventes" of type vente-commande-livraison /
// vente-commande-sans-livraison made from a customer order (Commandes): its lines leave the stock, its payments follow
// the sale and come back to the order when the sale is deleted. Quotes ("devis") keep their lines and move no stock.
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.message;
import static standin.ServeurStandIn.ok;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

class VentesFaciliteCommandeDevis {

    static final String FACILITE = "vente-facilite", COMMANDE = "vente-commande";
    static final String EN_ATTENTE = "en attente de paiement", PAYEE = "payée";

    static void enregistrer() {
        // ventes par facilité
        ServeurStandIn.route("GET", "ventes-facilite", requete -> ok(Ventes.page(vues(FACILITE), Ventes.recherche(requete), requete)));
        ServeurStandIn.route("GET", "journal-ventes-facilite", requete -> ok(Ventes.page(vues(FACILITE), Ventes.periode(requete), requete)));
        // le programme : « nombre » échéances réparties du début à la fin (dates comprises)
        ServeurStandIn.route("POST", "ventes-facilite/programme", requete -> {
            JSONObject corps = requete.corps();
            int nombre = (int) Donnees.nombre(corps.opt("nombre"));
            if (nombre < 1 || corps.optString("debut").isEmpty() || corps.optString("fin").isEmpty()) {
                throw new ServeurStandIn.Refus("Le nombre de paiements doit être supérieur à 0, entre une date de début et une date de fin");
            }
            LocalDate debut = LocalDate.parse(corps.getString("debut")), fin = LocalDate.parse(corps.getString("fin"));
            if (fin.isBefore(debut)) {
                throw new ServeurStandIn.Refus("La date de début doit précéder la date de fin");
            }
            long jours = ChronoUnit.DAYS.between(debut, fin);
            JSONArray dates = new JSONArray();
            for (int i = 0; i < nombre; i++) {
                dates.put(debut.plusDays(nombre == 1 ? 0 : jours * i / (nombre - 1)).toString());
            }
            return ok(new JSONObject().put("data", dates));
        });
        // le paiement d'échéances : au plus ce qui reste de la vente
        ServeurStandIn.route("POST", "ventes-facilite/versements", requete -> {
            JSONObject corps = requete.corps();
            JSONObject vente = vente(corps.optString("vente_id"), FACILITE);
            double montant = Donnees.nombre(corps.opt("montant"));
            if (vente == null) {
                return message(404, "Introuvable");
            }
            if (montant <= 0 || montant > Donnees.nombre(donnees.vue("ventes", vente).get("restant")) + 1e-9) {
                throw new ServeurStandIn.Refus("Le montant versé doit être positif et ne pas dépasser le reste à payer");
            }
            donnees.creer("versements", new JSONObject().put("vente_id", vente.getString("id")).put("montant", montant)
                    .put("modalite_paiement", corps.opt("modalite_paiement")).put("nom_banque", corps.opt("nom_banque"))
                    .put("num_cheque", corps.opt("num_cheque")), compte.createur());
            return message(200, "Versement ajouté avec succès");
        });
        ServeurStandIn.route("POST", "ventes-facilite", requete -> {
            JSONObject corps = requete.corps();
            JSONObject vente = nouvelle(FACILITE).put("dates", dates(corps));
            Ventes.copier(corps, vente);
            vente = donnees.creer("ventes", vente, compte.createur());
            JSONObject versement = corps.optJSONObject("versement");
            if (versement != null && Donnees.nombre(versement.opt("montant")) > 0) {
                donnees.creer("versements", new JSONObject(versement.toString()).put("vente_id", vente.getString("id")), compte.createur());
            }
            return ok(new JSONObject().put("message", "Vente ajoutée avec succès").put("data", facilite(vente)));
        });
        ServeurStandIn.route("GET", "ventes-facilite/([^/]+)", requete -> {
            JSONObject vente = vente(requete.chemin().group(1), FACILITE);
            return vente == null ? message(404, "Introuvable") : ok(new JSONObject().put("data", facilite(vente)));
        });
        ServeurStandIn.route("POST", "ventes-facilite/([^/]+)", requete -> {
            JSONObject vente = vente(requete.chemin().group(1), FACILITE);
            if (vente == null) {
                return message(404, "Introuvable");
            }
            JSONArray dates = dates(requete.corps());
            Ventes.modifier(vente, requete.corps());
            vente.put("dates", dates);
            return ok(new JSONObject().put("message", "Vente modifiée avec succès").put("data", facilite(vente)));
        });
        ServeurStandIn.route("POST", "ventes-facilite/([^/]+)/delete", requete -> {
            JSONObject vente = vente(requete.chemin().group(1), FACILITE);
            if (vente == null) {
                return message(404, "Introuvable");
            }
            Ventes.supprimer(vente);
            return message(200, "Vente supprimée avec succès");
        });

        // ventes par commande
        ServeurStandIn.route("GET", "ventes-commande-(livraison|sans-livraison)", requete ->
                ok(Ventes.page(vues(COMMANDE + "-" + requete.chemin().group(1)), Ventes.recherche(requete), requete)));
        ServeurStandIn.route("GET", "journal-ventes-commande", requete -> ok(Ventes.page(vues(COMMANDE), Ventes.periode(requete), requete)));
        // vendre une commande (VenteModel.toJsonParCommande) ; une commande déjà vendue : sa vente suit ses lignes
        ServeurStandIn.route("POST", "ventes-commande", requete -> {
            JSONObject commande = donnees.trouver("commandes-clients", requete.corps().optString("commande_id"));
            if (commande == null) {
                return message(404, "Commande introuvable");
            }
            JSONObject vente = vente(commande.optString("vente_id"), COMMANDE);
            JSONObject corps = new JSONObject().put("exemplaires", commande.getJSONArray("exemplaires")).put("client_id", commande.opt("client_id"))
                    .put("tva", commande.opt("tva")).put("timber", commande.opt("timber")).put("remise", requete.corps().opt("remise"));
            if (vente != null) {
                Ventes.modifier(vente, corps);
                vente.put("frais_livraison", commande.opt("frais_livraison"));
                return ok(new JSONObject().put("message", "Vente modifiée avec succès").put("data", commandee(vente)));
            }
            vente = nouvelle(COMMANDE + (commande.optBoolean("is_livraison") ? "-livraison" : "-sans-livraison"))
                    .put("commande_id", commande.getString("id")).put("avecLivraison", commande.optBoolean("is_livraison"))
                    .put("frais_livraison", commande.opt("frais_livraison"));
            Ventes.copier(corps, vente);
            vente = donnees.creer("ventes", vente, compte.createur());
            commande.put("vente_id", vente.getString("id"));
            deplacer("commande_id", commande.getString("id"), "vente_id", vente.getString("id"));
            return ok(new JSONObject().put("message", "Vente ajoutée avec succès").put("data", commandee(vente)));
        });
        ServeurStandIn.route("GET", "ventes-commande/([^/]+)", requete -> {
            JSONObject vente = vente(requete.chemin().group(1), COMMANDE);
            return vente == null ? message(404, "Introuvable") : ok(new JSONObject().put("data", commandee(vente)));
        });
        // la vente supprimée : le stock revient, la commande attend de nouveau d'être vendue, avec ses versements
        ServeurStandIn.route("POST", "ventes-commande/([^/]+)/delete", requete -> {
            JSONObject vente = vente(requete.chemin().group(1), COMMANDE);
            if (vente == null) {
                return message(404, "Introuvable");
            }
            JSONObject commande = donnees.trouver("commandes-clients", vente.optString("commande_id"));
            if (commande != null) {
                commande.remove("vente_id");
                deplacer("vente_id", vente.getString("id"), "commande_id", commande.getString("id"));
            }
            Ventes.supprimer(vente);
            return message(200, "Vente supprimée avec succès");
        });

        // devis : lus comme les ventes (lignes, totaux), sans sortie de stock
        ServeurStandIn.ressource("devis");
        donnees.calculer("devis", Ventes::calculer);
        ServeurStandIn.route("GET", "devis/?", requete -> {
            List<JSONObject> vues = new ArrayList<>();
            donnees.liste("devis").forEach(devis -> vues.add(donnees.vue("devis", devis)));
            return ok(Ventes.page(vues, Ventes.recherche(requete), requete));
        });
        ServeurStandIn.route("POST", "devis", requete -> {
            int numero = donnees.liste("devis").stream().mapToInt(d -> d.optInt("numero")).max().orElse(0) + 1;
            JSONObject devis = donnees.creer("devis", lignes(requete.corps(), new JSONObject().put("numero", numero).put("code_barre", "DEV" + numero)), compte.createur());
            return ok(new JSONObject().put("message", "Devis ajouté avec succès").put("data", donnees.vue("devis", devis)));
        });
        ServeurStandIn.route("POST", "devis/([^/]+)", requete -> {
            JSONObject devis = donnees.trouver("devis", requete.chemin().group(1));
            return devis == null ? message(404, "Introuvable")
                    : ok(new JSONObject().put("message", "Devis modifié avec succès").put("data", donnees.vue("devis", lignes(requete.corps(), devis))));
        });
    }

    // les lignes et taxes d'un devis envoyé (DevisModele.toJson) ; sans aucune ligne, refusé
    private static JSONObject lignes(JSONObject corps, JSONObject devis) {
        JSONArray exemplaires = corps.optJSONArray("exemplaires") == null ? new JSONArray() : corps.getJSONArray("exemplaires");
        JSONArray horsStock = corps.optJSONArray("hors_stock") == null ? new JSONArray() : corps.getJSONArray("hors_stock");
        if (exemplaires.isEmpty() && horsStock.isEmpty()) {
            throw new ServeurStandIn.Refus("Un devis doit avoir au moins un article");
        }
        horsStock.forEach(ligne -> ((JSONObject) ligne).put("id", ((JSONObject) ligne).optString("id", donnees.nouvelId())));
        return devis.put("exemplaires", exemplaires).put("hors_stock", horsStock).put("client_id", corps.opt("client_id"))
                .put("tva", Donnees.nombre(corps.opt("tva"))).put("timber", Donnees.nombre(corps.opt("timber")));
    }

    private static JSONObject nouvelle(String type) {
        int numero = Ventes.numero();
        return new JSONObject().put("type", type).put("numero", numero).put("code_barre", "VTE" + numero);
    }

    // la vente de cet identifiant dont le type commence ainsi
    private static JSONObject vente(String id, String type) {
        JSONObject vente = donnees.trouver("ventes", id);
        return vente != null && vente.getString("type").startsWith(type) ? vente : null;
    }

    private static List<JSONObject> vues(String type) {
        List<JSONObject> vues = new ArrayList<>();
        Predicate<JSONObject> garder = v -> v.getString("type").startsWith(type);
        donnees.liste("ventes", garder).forEach(vente -> vues.add(type.equals(FACILITE) ? facilite(vente) : donnees.vue("ventes", vente)));
        return vues;
    }

    // les dates du programme envoyé ; une vente par facilité sans échéance est refusée
    private static JSONArray dates(JSONObject corps) {
        JSONArray dates = corps.optJSONArray("dates");
        if (dates == null || dates.isEmpty()) {
            throw new ServeurStandIn.Refus("Une vente par facilité doit avoir au moins une échéance");
        }
        return dates;
    }

    // la vente et ses échéances : le TTC partagé entre les dates, payées dans l'ordre par ce qui a été versé
    static JSONObject facilite(JSONObject vente) {
        JSONObject vue = donnees.vue("ventes", vente);
        JSONArray dates = vente.getJSONArray("dates"), tranches = new JSONArray();
        double ttc = Donnees.nombre(vue.get("totalTTC")), reste = Donnees.nombre(vue.get("totalVerse")), partage = 0;
        for (int i = 0; i < dates.length(); i++) {
            double montant = i == dates.length() - 1 ? ttc - partage : Math.round(ttc / dates.length() * 100) / 100.0;
            double paye = Math.max(0, Math.min(reste, montant));
            partage += montant;
            reste -= paye;
            JSONObject tranche = new JSONObject().put("date_paiement", dates.get(i)).put("montant", Ventes.montant(montant))
                    .put("montant_restant", Ventes.montant(montant - paye)).put("etat", montant - paye < 0.005 ? PAYEE : EN_ATTENTE);
            // le versé d'une échéance réglée (celui d'une échéance en attente reste à saisir)
            if (montant - paye < 0.005) {
                tranche.put("montant_paye", Ventes.montant(paye));
            }
            tranches.put(tranche);
        }
        return vue.put("tranches", tranches);
    }

    // la vente et la commande dont elle est issue
    private static JSONObject commandee(JSONObject vente) {
        JSONObject commande = donnees.trouver("commandes-clients", vente.optString("commande_id"));
        return donnees.vue("ventes", vente).put("commande", commande == null ? JSONObject.NULL : donnees.vue("commandes-clients", commande));
    }

    // les versements d'une opération passent à une autre (commande vendue, vente supprimée)
    private static void deplacer(String cle, String id, String nouvelleCle, String nouvelId) {
        for (JSONObject versement : donnees.liste("versements", v -> id.equals(v.optString(cle)))) {
            versement.remove(cle);
            versement.put(nouvelleCle, nouvelId);
        }
    }
}
