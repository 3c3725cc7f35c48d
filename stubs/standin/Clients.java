// Stand-in for the product's REST server (not the real server): clients — the list with the filters of the client
// screens, the form, delete; a client's reviews, documents, archive per kind of sale, and credits. Archive and credits
// are computed from what the sales, orders, quotes, prestations and treasury store, each record with its
// client_id: `ventes` (type vente-comptoir-…, vente-facilite-…, vente-commande-…), `commandes-clients`, `devis`,
// `prestations` (type prestation-facture / prestation-non-facture), and the payments `versements` (vente_id,
// commande_id, prestation_id, or credit_id = the client's id for his initial credit).
package standin;

import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.message;
import static standin.ServeurStandIn.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Clients {

    // suffixe des routes archive-client-… et credit-client-… (« - » : pas de crédit), collection, début du type
    private static final String[][] OPERATIONS = {
        {"comptoir-non-facture", "ventes-non-factures", "ventes", "vente-comptoir-non-facture"},
        {"comptoir", "ventes-factures", "ventes", "vente-comptoir-facture"},
        {"facilite", "ventes-facilites", "ventes", "vente-facilite"},
        {"vente-commande", "ventes-commandes", "ventes", "vente-commande"},
        {"commande", "commandes", "commandes-clients", ""},
        {"devis", "-", "devis", ""},
        {"prestation", "prestations-facturees", "prestations", "prestation-facture"},
        {"prestation-non-facture", "prestations-non-facturees", "prestations", "prestation-non-facture"}};
    // le champ d'un versement qui désigne l'opération payée
    private static final Map<String, String> CLE_VERSEMENT = Map.of("ventes", "vente_id", "commandes-clients", "commande_id",
            "prestations", "prestation_id");

    static void enregistrer() {
        ServeurStandIn.ressource("clients");
        ServeurStandIn.ressource("documents-clients");
        // types de service (enregistrés par les prestations) : le choix de client des ventes filtre par eux
        ServeurStandIn.ressource("types-services");
        donnees.lier("clients", "categorie", "categories-clients");
        donnees.lier("avis-clients", "client", "clients");
        donnees.calculer("clients", client -> client.put("nbr_avis", avis(client.get("id").toString()).size())
                .put("credit_total", creditTotal(client)));
        // satisfaction déduite de la note (1 à 5)
        donnees.calculer("avis-clients", avis -> {
            double note = Donnees.nombre(avis.opt("note"));
            avis.put("satisfaction", note >= 4 ? "satisfait" : note >= 3 ? "neutre" : "insatisfait");
        });
        // ?type= : la catégorie ; ?service= : a eu une prestation de ce type ; ?nbr_avis= : nombre exact d'avis
        ServeurStandIn.route("GET", "clients", requete -> {
            Map<String, String> query = new LinkedHashMap<>(requete.query());
            String categorie = query.remove("type"), service = query.remove("service"), nombreAvis = query.remove("nbr_avis");
            // le choix de client des avis : ?categorie= (vente, prestation, prospection) et ?annee= (CRM)
            String operation = query.remove("categorie"), annee = query.remove("annee");
            ServeurStandIn.Requete reste = new ServeurStandIn.Requete(requete.methode(), requete.chemin(), query, requete.corps(), requete.token());
            List<JSONObject> clients = Ressources.filtrer(donnees.liste("clients"), reste);
            clients.removeIf(c -> categorie != null && !categorie.equals(c.optString("categorie_id"))
                    || nombreAvis != null && !nombreAvis.equals(String.valueOf(avis(c.get("id").toString()).size()))
                    || service != null && !aEuLeService(c.get("id").toString(), service)
                    || !CRM.aOpere(c.get("id").toString(), operation, annee));
            return ok(Ressources.page("clients", clients, reste));
        });
        ServeurStandIn.route("GET", "clients/([^/]+)/avis", requete -> {
            List<JSONObject> avis = new ArrayList<>();
            for (JSONObject un : avis(requete.chemin().group(1))) {
                avis.add(donnees.vue("avis-clients", un));
            }
            return ok(Ressources.page("avis-clients", Ressources.filtrer(avis, requete), requete));
        });
        // historique : toutes les ventes du client, ou celles d'une sorte ; meta : totaux TTC, versé, restant
        ServeurStandIn.route("GET", "archive-client(?:-([a-z-]+))?/([^/]+)", requete -> {
            String sorte = requete.chemin().group(1), client = requete.chemin().group(2);
            String[] operation = sorte == null ? new String[]{"", "", "ventes", ""} : operation(sorte, 0);
            if (operation == null) {
                return message(404, "Route introuvable");
            }
            List<JSONObject> lignes = operations(operation, client);
            double ttc = 0, verse = 0, restant = 0;
            for (JSONObject ligne : lignes) {
                ttc += Donnees.nombre(ligne.opt("totalTTC"));
                verse += Donnees.nombre(ligne.opt("totalVerse"));
                restant += restant(ligne);
            }
            return ok(new JSONObject().put("data", new JSONArray(lignes))
                    .put("meta", new JSONObject().put("totalTTC", ttc).put("totalVerse", verse).put("totalRestant", restant)));
        });
        // crédits : les opérations d'une sorte qui restent à payer, ou le crédit initial du client
        ServeurStandIn.route("GET", "credit-client-([a-z-]+)/([^/]+)", requete -> {
            String sorte = requete.chemin().group(1), client = requete.chemin().group(2);
            // « prestations » : les facturées et les autres ensemble (crédits de la trésorerie)
            String[] operation = sorte.equals("prestations") ? new String[]{"", "", "prestations", "prestation"} : operation(sorte, 1);
            if (operation == null && !sorte.equals("initial")) {
                return message(404, "Route introuvable");
            }
            List<JSONObject> credits = operation == null ? creditInitial(client) : credits(operation, client);
            return ok(Ressources.page(credits, requete, 10));
        });
        // une vente et ses versements (liste des versements ouverte depuis l'archive)
        ServeurStandIn.route("GET", "versements-vente-(?:comptoir|facilite|commande)/([^/]+)", requete -> {
            JSONObject vente = donnees.trouver("ventes", requete.chemin().group(1));
            if (vente == null) {
                return message(404, "Introuvable");
            }
            List<JSONObject> versements = donnees.liste("versements", v -> vente.get("id").toString().equals(v.optString("vente_id")));
            return ok(new JSONObject().put("data", ligne("ventes", vente).put("versement", donnees.vues("versements", versements))));
        });
    }

    private static List<JSONObject> avis(String client) {
        return donnees.liste("avis-clients", a -> client.equals(a.optString("client_id")));
    }

    private static boolean aEuLeService(String client, String typeService) {
        return !donnees.liste("prestations", p -> client.equals(p.optString("client_id")) && Prestations.aLeType(p, typeService)).isEmpty();
    }

    private static String[] operation(String suffixe, int colonne) {
        for (String[] operation : OPERATIONS) {
            if (operation[colonne].equals(suffixe)) {
                return operation;
            }
        }
        return null;
    }

    // les opérations du client (collection, début du type), telles que leur collection les rend, complétées du versé et du restant
    private static List<JSONObject> operations(String[] operation, String client) {
        List<JSONObject> lignes = new ArrayList<>();
        for (JSONObject record : donnees.liste(operation[2], r -> client.equals(r.optString("client_id"))
                && r.optString("type").startsWith(operation[3]))) {
            lignes.add(ligne(operation[2], record));
        }
        return lignes;
    }

    private static JSONObject ligne(String collection, JSONObject record) {
        JSONObject ligne = donnees.vue(collection, record);
        if (!ligne.has("totalVerse")) {
            ligne.put("totalVerse", verse(CLE_VERSEMENT.get(collection), record.get("id").toString()));
        }
        if (!ligne.has("restant") && !ligne.has("montantRestant")) {
            ligne.put("restant", Donnees.nombre(ligne.opt("totalTTC")) - Donnees.nombre(ligne.get("totalVerse")));
        }
        return ligne;
    }

    private static double restant(JSONObject ligne) {
        return Donnees.nombre(ligne.has("restant") ? ligne.opt("restant") : ligne.opt("montantRestant"));
    }

    static double verse(String cle, String id) {
        double total = 0;
        for (JSONObject versement : donnees.liste("versements", v -> cle != null && id.equals(v.optString(cle)))) {
            total += Donnees.nombre(versement.opt("montant"));
        }
        return total;
    }

    private static List<JSONObject> credits(String[] operation, String client) {
        List<JSONObject> credits = operations(operation, client);
        credits.removeIf(ligne -> restant(ligne) <= 0);
        return credits;
    }

    // le crédit initial du client (saisi sur sa fiche), moins ses versements ; rien quand il est soldé
    private static List<JSONObject> creditInitial(String id) {
        List<JSONObject> credit = new ArrayList<>();
        JSONObject client = donnees.trouver("clients", id);
        double montant = client == null ? 0 : Donnees.nombre(client.opt("credit_initial"));
        double verse = verse("credit_id", id);
        if (montant - verse > 0) {
            credit.add(new JSONObject().put("id", id).put("montant", montant).put("totalVerse", verse)
                    .put("restant", montant - verse).put("created_at", client.get("created_at")));
        }
        return credit;
    }

    private static double creditTotal(JSONObject client) {
        return credit(client.get("id").toString())[2];
    }

    // ce que le client doit : ses opérations non soldées et son crédit initial — TTC, versé, restant
    static double[] credit(String id) {
        double[] total = new double[3];
        List<JSONObject> credits = creditInitial(id);
        for (String[] operation : OPERATIONS) {
            if (!operation[1].equals("-")) {
                credits.addAll(credits(operation, id));
            }
        }
        for (JSONObject ligne : credits) {
            total[0] += Donnees.nombre(ligne.has("totalTTC") ? ligne.opt("totalTTC") : ligne.opt("montant"));
            total[1] += Donnees.nombre(ligne.opt("totalVerse"));
            total[2] += restant(ligne);
        }
        return total;
    }
}
