// Stand-in for the product's REST server (not the real server): customer orders ("commandes-clients", with client_id,
// is_livraison, lines, TVA, stamp duty, discount, and for a delivery its city's fee) and their deliveries
// ("livraisons": commande_id, ville_id, address, date, state "en attente" / "en cours" / "livre"). An order moves no
// stock: it waits until a sale on order (VentesFaciliteCommandeDevis) sells it (vente_id). The lists (with delivery;
// without: all, waiting, sold), their journals by period and user, the deliveries by state with their order, a delivery's state changes. Its totals are computed at each read as the order editor computes them (discount taken
// off the TTC, delivery fee added), what was paid from the "versements" with its commande_id, or those of its sale.
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.message;
import static standin.ServeurStandIn.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

class Commandes {

    static final List<String> ETATS_LIVRAISON = List.of("en attente", "en cours", "livre");

    static void enregistrer() {
        ServeurStandIn.ressource("commandes-clients");
        donnees.calculer("commandes-clients", Commandes::calculer);
        // les commandes que la vente par commande peut encore vendre
        ServeurStandIn.route("GET", "commandes-clients/en-attente", requete ->
                ok(new JSONObject().put("data", donnees.vues("commandes-clients", donnees.liste("commandes-clients", c -> !c.has("vente_id"))))));
        ServeurStandIn.route("POST", "commandes-clients", requete -> {
            int numero = donnees.liste("commandes-clients").stream().mapToInt(c -> c.optInt("numero")).max().orElse(0) + 1;
            JSONObject commande = new JSONObject().put("numero", numero).put("reference", "CMD" + numero).put("code_barre", "CMD" + numero);
            copier(requete.corps(), commande);
            commande = donnees.creer("commandes-clients", commande, compte.createur());
            livrer(commande, requete.corps());
            JSONObject versement = requete.corps().optJSONObject("versement");
            if (versement != null && Donnees.nombre(versement.opt("montant")) > 0) {
                donnees.creer("versements", new JSONObject(versement.toString()).put("commande_id", commande.getString("id")), compte.createur());
            }
            return ok(new JSONObject().put("message", "Commande ajoutée avec succès").put("data", donnees.vue("commandes-clients", commande)));
        });
        ServeurStandIn.route("POST", "commandes-clients/([^/]+)", requete -> {
            JSONObject commande = donnees.trouver("commandes-clients", requete.chemin().group(1));
            if (commande == null) {
                return message(404, "Introuvable");
            }
            copier(requete.corps(), commande);
            livrer(commande, requete.corps());
            return ok(new JSONObject().put("message", "Commande modifiée avec succès").put("data", donnees.vue("commandes-clients", commande)));
        });
        ServeurStandIn.route("GET", "commandes-clients-livraison", requete -> ok(Ventes.page(vues(c -> c.optBoolean("is_livraison")),
                Ventes.recherche(requete), requete)));
        ServeurStandIn.route("GET", "commandes-clients-sans-livraison(?:/(en-attente|vendues))?", requete -> {
            String etat = requete.chemin().group(1);
            return ok(Ventes.page(vues(c -> !c.optBoolean("is_livraison") && (etat == null || etat.equals("vendues") == c.has("vente_id"))),
                    Ventes.recherche(requete), requete));
        });
        ServeurStandIn.route("GET", "journal-commandes-(livraison|nonlivraison)", requete -> ok(Ventes.page(vues(c -> c.optBoolean("is_livraison")
                == requete.chemin().group(1).equals("livraison")), Ventes.periode(requete), requete)));
        // les livraisons des commandes dans un état, avec leur commande ; ?search= : l'adresse, la ville ou le client
        ServeurStandIn.route("GET", "livraisons/(en-attente|en-cours|livrees)", requete -> {
            String etat = Map.of("en-attente", "en attente", "en-cours", "en cours", "livrees", "livre").get(requete.chemin().group(1));
            String terme = requete.param("search", "").toLowerCase();
            List<JSONObject> vues = new ArrayList<>();
            for (JSONObject livraison : donnees.liste("livraisons", l -> l.has("commande_id") && etat.equals(l.optString("etat")))) {
                JSONObject vue = vueLivraison(livraison).put("commandes", donnees.vue("commandes-clients", donnees.trouver("commandes-clients", livraison.getString("commande_id"))));
                if ((vue.optString("adresse") + " " + (vue.isNull("ville") ? "" : vue.getJSONObject("ville").optString("designation")) + " "
                        + (vue.getJSONObject("commandes").isNull("client") ? "" : vue.getJSONObject("commandes").getJSONObject("client").optString("nom"))).toLowerCase().contains(terme)) {
                    vues.add(vue);
                }
            }
            return ok(Ressources.page(vues, requete, 10));
        });
        ServeurStandIn.route("POST", "livraisons/([^/]+)/etat", requete -> {
            JSONObject livraison = donnees.trouver("livraisons", requete.chemin().group(1));
            if (livraison == null) {
                return message(404, "Introuvable");
            }
            if (!ETATS_LIVRAISON.contains(requete.corps().optString("etat"))) {
                throw new ServeurStandIn.Refus("État de livraison inconnu");
            }
            livraison.put("etat", requete.corps().getString("etat"));
            return message(200, "État de la livraison modifié avec succès");
        });
        // la commande livrée : une commande de client, ou de la marketplace
        ServeurStandIn.route("GET", "livraisons/([^/]+)/commande", requete -> {
            JSONObject livraison = donnees.trouver("livraisons", requete.chemin().group(1));
            String collection = livraison != null && livraison.has("commande_id") ? "commandes-clients" : "commandes-marketplace";
            JSONObject commande = livraison == null ? null : donnees.trouver(collection, livraison.optString(livraison.has("commande_id") ? "commande_id" : "commande_marketplace_id"));
            return commande == null ? message(404, "Introuvable") : ok(new JSONObject().put("data", donnees.vue(collection, commande)));
        });
        // une commande vendue ne se supprime qu'après sa vente
        ServeurStandIn.route("POST", "commandes-clients/([^/]+)/delete", requete -> {
            JSONObject commande = donnees.trouver("commandes-clients", requete.chemin().group(1));
            if (commande == null) {
                return message(404, "Introuvable");
            }
            if (commande.has("vente_id")) {
                throw new ServeurStandIn.Refus("Cette commande est vendue : supprimez d'abord sa vente");
            }
            for (String collection : new String[]{"versements", "livraisons"}) {
                donnees.liste(collection, r -> commande.getString("id").equals(r.optString("commande_id"))).forEach(r -> donnees.supprimer(collection, r.getString("id")));
            }
            donnees.supprimer("commandes-clients", commande.getString("id"));
            return message(200, "Commande supprimée avec succès");
        });
    }

    // les champs d'une commande envoyée (CommandeClientModel.toJson) ; sans aucune ligne, refusée
    private static void copier(JSONObject corps, JSONObject commande) {
        JSONArray exemplaires = corps.optJSONArray("exemplaires");
        if (exemplaires == null || exemplaires.isEmpty()) {
            throw new ServeurStandIn.Refus("Une commande doit avoir au moins un article");
        }
        boolean livraison = corps.optBoolean("is_livraison");
        JSONObject ville = livraison ? donnees.trouver("villes-livraison", corps.optString("ville_id")) : null;
        if (livraison && ville == null) {
            throw new ServeurStandIn.Refus("Une commande avec livraison doit avoir sa ville de livraison");
        }
        commande.put("exemplaires", exemplaires).put("client_id", corps.opt("client_id")).put("is_livraison", livraison)
                .put("details", corps.optString("details")).put("frais_livraison", ville == null ? 0 : Donnees.nombre(ville.opt("tarif")));
        for (String cle : new String[]{"tva", "timber", "remise"}) {
            commande.put(cle, Donnees.nombre(corps.opt(cle)));
        }
    }

    // la livraison de la commande : créée, modifiée ou retirée selon ce que la commande envoyée demande
    private static void livrer(JSONObject commande, JSONObject corps) {
        JSONObject livraison = livraison(commande.getString("id"));
        if (!commande.getBoolean("is_livraison")) {
            if (livraison != null) {
                donnees.supprimer("livraisons", livraison.getString("id"));
            }
            return;
        }
        JSONObject envoyee = corps.optJSONObject("livraison") == null ? new JSONObject() : corps.getJSONObject("livraison");
        JSONObject champs = new JSONObject().put("commande_id", commande.getString("id")).put("ville_id", corps.get("ville_id").toString())
                .put("adresse", envoyee.optString("adresse")).put("details", commande.getString("details"))
                .put("date_livraison", envoyee.optString("dateLivraison"));
        if (livraison == null) {
            donnees.creer("livraisons", champs.put("etat", "en attente"), compte.createur());
        } else {
            donnees.modifier("livraisons", livraison.getString("id"), champs);
        }
    }

    private static List<JSONObject> vues(Predicate<JSONObject> garder) {
        List<JSONObject> vues = new ArrayList<>();
        donnees.liste("commandes-clients", garder).forEach(commande -> vues.add(donnees.vue("commandes-clients", commande)));
        return vues;
    }

    static JSONObject livraison(String commande) {
        return donnees.liste("livraisons", l -> commande.equals(l.optString("commande_id"))).stream().findFirst().orElse(null);
    }

    // une livraison telle que le serveur la rend : avec sa ville
    static JSONObject vueLivraison(JSONObject livraison) {
        JSONObject ville = donnees.trouver("villes-livraison", livraison.optString("ville_id"));
        return new JSONObject(livraison.toString()).put("ville", ville == null ? JSONObject.NULL : ville);
    }

    // une commande telle que le serveur la rend : ses lignes et son client comme ceux d'une vente, ses totaux, sa livraison
    static void calculer(JSONObject vue) {
        JSONObject lue = new JSONObject(vue.toString()).put("hors_stock", new JSONArray()).put("remise", 0);
        Ventes.calculer(lue);
        double ht = Donnees.nombre(lue.get("totalHT")), remise = ht * Donnees.nombre(vue.opt("remise")) / 100;
        double ttc = ht + Donnees.nombre(lue.get("montantTVA")) + Donnees.nombre(lue.get("montantTimber")) + Donnees.nombre(vue.opt("frais_livraison")) - remise;
        double verse = 0;
        for (JSONObject versement : donnees.liste("versements", v -> vue.getString("id").equals(v.optString("commande_id"))
                || vue.has("vente_id") && vue.getString("vente_id").equals(v.optString("vente_id")))) {
            verse += Donnees.nombre(versement.opt("montant"));
        }
        JSONObject livraison = livraison(vue.getString("id"));
        for (String cle : new String[]{"client", "exemplaires", "totalHT", "montantTVA", "montantTimber", "codeBarre", "codeBarreAttribut"}) {
            if (lue.has(cle)) {
                vue.put(cle, lue.get(cle));
            }
        }
        // vendue, ce qu'elle doit encore est dû par sa vente
        vue.put("montantRemise", Ventes.montant(remise)).put("totalTTC", Ventes.montant(ttc)).put("totalVerse", Ventes.montant(verse))
                .put("montantRestant", vue.has("vente_id") ? 0 : Ventes.montant(ttc - verse))
                .put("totalTTC_lettres", Achats.enLettres(Math.round(ttc * 100) / 100.0))
                .put("etat", vue.has("vente_id") ? "Vendu" : "En attente d'etre vendu")
                .put("livraison", livraison == null ? JSONObject.NULL : vueLivraison(livraison));
    }
}
