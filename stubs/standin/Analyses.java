// Stand-in for the product's REST server (not the real server): the analytics, every figure computed from the records
// the other screens stored — statistics (expenses by type, payments and cash in by month, top sales and services,
// sales and prestations per type and month), revenues (gross: the TTC of sales and prestations; net: less the purchase
// price of the lots they took; expenses: "charges" and "paiements-employes") over 24 h, 7 and 30 days and a period,
// what clients and suppliers still owe, the capital (stock at purchase price and cash registers), the accounting of a
// month (TVA on purchases and sales, the earlier months' TVA credit), the inventory (purchases, customer orders,
// deliveries, sales of each type, products, by period and user, and one product's purchases, sales and prestations),
// and the event history: every create, update and delete the stand-in serves ("historiques", with its user).
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.ok;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

class Analyses {

    private static final DateTimeFormatter MOIS = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.FRENCH);
    // les sortes de ventes de l'inventaire et des statistiques : le début de leur type
    private static final Map<String, String> SORTES = Map.of("facilite", "vente-facilite", "facture", Ventes.FACTURE,
            "non-facture", Ventes.COMPTOIR, "commande", "vente-commande");

    static void enregistrer() {
        // statistiques : les charges de la période par type
        ServeurStandIn.route("GET", "statistiques/charges", requete -> {
            Map<String, Double> parType = new LinkedHashMap<>();
            donnees.liste("charges", periode(requete, false)).forEach(c -> parType.merge(c.optString("categorie_id"), Donnees.nombre(c.opt("montant")), Double::sum));
            JSONArray lignes = new JSONArray();
            parType.forEach((type, montant) -> lignes.put(new JSONObject().put("montant_total", valeur(montant)).put("type",
                    donnees.trouver("types-charges", type) != null ? donnees.trouver("types-charges", type) : new JSONObject().put("designation", "Sans type"))));
            return ok(new JSONObject().put("versements", lignes));
        });
        // par mois : ce qui a été versé (achats, soldes des fournisseurs, charges) et encaissé (tous les autres versements)
        ServeurStandIn.route("GET", "statistiques/versements", requete -> {
            Map<YearMonth, Double> verses = new TreeMap<>(), encaisses = new TreeMap<>();
            for (JSONObject versement : donnees.liste("versements")) {
                boolean sortie = versement.has("achat_id") || versement.has("solde_id");
                (sortie ? verses : encaisses).merge(YearMonth.parse(jour(versement).substring(0, 7)), Donnees.nombre(versement.opt("montant")), Double::sum);
            }
            donnees.liste("charges").forEach(c -> verses.merge(YearMonth.parse(jour(c).substring(0, 7)), Donnees.nombre(c.opt("montant")), Double::sum));
            return ok(new JSONObject().put("data", new JSONObject().put("Versements", parMois(verses, "somme_montant"))
                    .put("Encaissements", parMois(encaisses, "somme_montant"))));
        });
        // les produits les plus vendus de la période (quantités des lignes de ventes)
        ServeurStandIn.route("GET", "statistiques/top-ventes", requete -> {
            Map<String, Double> quantites = quantites("ventes", periode(requete, false));
            JSONArray lignes = new JSONArray();
            quantites.entrySet().stream().sorted(Map.Entry.<String, Double>comparingByValue().reversed()).limit(10).forEach(e -> {
                JSONObject exemplaire = donnees.trouver("exemplaires", e.getKey());
                JSONObject vue = exemplaire == null ? new JSONObject() : Produits.vue(exemplaire, null);
                lignes.put(new JSONObject().put("reference", vue.optString("reference", vue.optString("designation", e.getKey())))
                        .put("quantite_vendue", valeur(e.getValue())));
            });
            return ok(new JSONObject().put("data", lignes));
        });
        // les types de service les plus demandés : le nombre de prestations de la période qui en ont une ligne
        ServeurStandIn.route("GET", "statistiques/top-services", requete -> {
            List<JSONObject> prestations = donnees.liste("prestations", periode(requete, false));
            List<JSONObject> types = new ArrayList<>();
            for (JSONObject type : donnees.liste("types-services")) {
                long nombre = prestations.stream().filter(p -> Prestations.aLeType(p, type.getString("id"))).count();
                if (nombre > 0) {
                    types.add(new JSONObject(type.toString()).put("nombre_prestations", nombre));
                }
            }
            types.sort(Comparator.comparingLong(t -> -t.getLong("nombre_prestations")));
            return ok(new JSONObject().put("data", new JSONArray(types)));
        });
        ServeurStandIn.route("GET", "statistiques/ventes-par-type", requete -> ok(new JSONObject().put("data", new JSONObject()
                .put("Vente_comptoir_facture", compter("ventes", Ventes.FACTURE, "nombre_ventes"))
                .put("Vente_comptoir_non_facture", compter("ventes", Ventes.COMPTOIR, "nombre_ventes"))
                .put("Vente_facilite", compter("ventes", SORTES.get("facilite"), "nombre_ventes"))
                .put("Vente_par_commande", compter("ventes", SORTES.get("commande"), "nombre_ventes")))));
        ServeurStandIn.route("GET", "statistiques/prestations-par-type", requete -> ok(new JSONObject().put("data", new JSONObject()
                .put("Prestations_facturees", compter("prestations", "prestation-facture", "nombre_prestations"))
                .put("Prestations_non_facturees", compter("prestations", "prestation-non-facture", "nombre_prestations")))));

        // revenus : aujourd'hui, 7 et 30 derniers jours, la période ; ce que doivent encore les clients et ce qui est dû
        // aux fournisseurs sur les opérations de la période
        ServeurStandIn.route("GET", "revenus", requete -> {
            LocalDate aujourdhui = LocalDate.now();
            JSONObject revenus = new JSONObject();
            Map<String, String[]> fenetres = new LinkedHashMap<>();
            fenetres.put("aujourdhui", new String[]{aujourdhui.toString(), aujourdhui.toString()});
            fenetres.put("7_jours", new String[]{aujourdhui.minusDays(6).toString(), aujourdhui.toString()});
            fenetres.put("30_jours", new String[]{aujourdhui.minusDays(29).toString(), aujourdhui.toString()});
            fenetres.put("periode", new String[]{requete.param("date_debut", ""), requete.param("date_fin", "")});
            for (Map.Entry<String, String[]> fenetre : fenetres.entrySet()) {
                Predicate<JSONObject> dans = r -> entre(jour(r), fenetre.getValue()[0], fenetre.getValue()[1]);
                double brut = 0, cout = 0, depense = 0;
                for (String collection : new String[]{"ventes", "prestations"}) {
                    for (JSONObject operation : donnees.liste(collection, dans)) {
                        brut += Donnees.nombre(donnees.vue(collection, operation).opt("totalTTC"));
                        cout += cout(operation);
                    }
                }
                for (JSONObject charge : donnees.liste("charges", dans)) {
                    depense += Donnees.nombre(charge.opt("montant"));
                }
                for (JSONObject paiement : donnees.liste("paiements-employes", dans)) {
                    depense += Donnees.nombre(paiement.opt("net_a_payer"));
                }
                revenus.put("revenu_brut_" + fenetre.getKey(), valeur(brut)).put("revenu_net_" + fenetre.getKey(), valeur(brut - cout))
                        .put("depense_" + fenetre.getKey(), valeur(depense));
            }
            Predicate<JSONObject> periode = periode(requete, false);
            return ok(revenus.put("credit_client", valeur(somme("ventes", periode, "restant") + somme("prestations", periode, "restant")))
                    .put("credit_fournisseur", valeur(somme("achats", periode, "restant"))));
        });
        // le capital : le stock au prix d'achat de ses lots et le montant des caisses
        ServeurStandIn.route("GET", "capital", requete -> {
            double capital = somme("caisses", r -> true, "total");
            for (JSONObject lot : donnees.liste("lots")) {
                capital += Donnees.nombre(lot.opt("quantite_restante")) * Donnees.nombre(lot.opt("prix_achat"));
            }
            return ok(new JSONObject().put("capital", valeur(capital)));
        });

        // comptabilité d'un mois (?mois=&annee=, vides : tout) : achats facturés HT et leur TVA, chiffre d'affaires (HT des
        // ventes et prestations facturées) et sa TVA, le précompte (crédit de TVA des mois précédents de l'année), la TVA à
        // payer, les totaux TTC sans facture, les ventes par client
        ServeurStandIn.route("GET", "comptabilite", requete -> {
            String annee = requete.param("annee", ""), mois = requete.param("mois", "");
            String prefixe = annee + (mois.isEmpty() ? "" : "-" + String.format("%02d", Integer.parseInt(mois)));
            double[] periode = tva(r -> jour(r).startsWith(prefixe));
            double precompte = mois.isEmpty() ? 0 : Math.max(0, -tva(r -> jour(r).startsWith(annee) && jour(r).compareTo(prefixe) < 0)[4]);
            double deduction = periode[1] + precompte;
            Map<String, double[]> parClient = new LinkedHashMap<>();
            for (JSONObject vente : donnees.liste("ventes", r -> jour(r).startsWith(prefixe))) {
                JSONObject vue = donnees.vue("ventes", vente);
                double[] client = parClient.computeIfAbsent(vue.optJSONObject("client") == null ? "/" : vue.getJSONObject("client").optString("nom"), c -> new double[3]);
                client[0] += Donnees.nombre(vue.opt("totalHT"));
                client[1] += Donnees.nombre(vue.opt("totalTTC"));
                client[2]++;
            }
            JSONArray clients = new JSONArray();
            parClient.forEach((nom, t) -> clients.put(new JSONObject().put("client", nom).put("total_ht", valeur(t[0])).put("total_ttc", valeur(t[1]))
                    .put("nombre_ventes", (int) t[2])));
            return ok(new JSONObject().put("total_achats_ht", valeur(periode[0])).put("tva_sur_achats", valeur(periode[1]))
                    .put("chiffre_affaire", valeur(periode[2])).put("tva_sur_ventes", valeur(periode[3])).put("precompte_anterieur", valeur(precompte))
                    .put("deduction", valeur(deduction)).put("tva_a_payer", valeur(Math.max(0, periode[3] - deduction)))
                    .put("total_achats_non_factures", valeur(periode[5])).put("total_ventes_non_factures", valeur(periode[6]))
                    .put("stats_par_client", clients));
        });

        // inventaire : les opérations de la période (?date_debut=&date_fin=) et de l'utilisateur (?user_id=), les plus
        // grosses d'abord ; meta : leurs totaux
        ServeurStandIn.route("GET", "inventaire/achats", requete -> ok(totaux(vues("achats", periode(requete, true)), requete)));
        ServeurStandIn.route("GET", "inventaire/ventes-(facilite|facture|non-facture|commande)", requete -> ok(totaux(vues("ventes",
                periode(requete, true).and(v -> v.optString("type").startsWith(SORTES.get(requete.chemin().group(1))))), requete)));
        ServeurStandIn.route("GET", "inventaire/commandes", requete -> ok(Ressources.page(vues("commandes-clients", periode(requete, true)), requete, 10)));
        ServeurStandIn.route("GET", "inventaire/livraisons", requete -> {
            List<JSONObject> livraisons = new ArrayList<>();
            for (JSONObject livraison : donnees.liste("livraisons", periode(requete, true).and(l -> l.has("commande_id")))) {
                JSONObject commande = donnees.trouver("commandes-clients", livraison.getString("commande_id"));
                livraisons.add(new JSONObject(livraison.toString()).put("ville", donnees.trouver("villes-livraison", livraison.optString("ville_id")))
                        .put("commandes", commande == null ? JSONObject.NULL : donnees.vue("commandes-clients", commande)));
            }
            return ok(Ressources.page(livraisons, requete, 10));
        });
        // les produits (?search= : leur nom, référence ou code), avec leur stock et leurs achats, ventes et commandes de
        // la période, les plus vendus d'abord
        ServeurStandIn.route("GET", "inventaire/exemplaires", requete -> {
            Predicate<JSONObject> periode = periode(requete, true);
            Map<String, Double> vendues = quantites("ventes", periode), achetees = quantites("achats", periode);
            List<JSONObject> produits = new ArrayList<>();
            for (JSONObject exemplaire : donnees.liste("exemplaires")) {
                String id = exemplaire.getString("id");
                produits.add(Produits.vue(exemplaire, null).put("quantiteActuelle", Stock.valeur(Stock.quantite(id, null, null)))
                        .put("quantiteVendue", valeur(vendues.getOrDefault(id, 0.0))).put("quantiteAchete", valeur(achetees.getOrDefault(id, 0.0)))
                        .put("ventesCount", avec("ventes", periode, id)).put("achatsCount", avec("achats", periode, id))
                        .put("commandesCount", avec("commandes-clients", periode, id)));
            }
            produits = Produits.rechercher(produits, requete.param("search", ""));
            produits.sort(Comparator.comparingDouble(p -> -p.getDouble("quantiteVendue")));
            return ok(Ressources.page(produits, requete, 10));
        });
        // un produit (?exemplaire_id=) : ses achats, ses ventes d'une sorte (?vente_type=), ses prestations de la période
        ServeurStandIn.route("GET", "inventaire/exemplaire/(achats|ventes|prestations)", requete -> {
            String collection = requete.chemin().group(1), exemplaire = requete.param("exemplaire_id", "");
            String sorte = SORTES.get(requete.param("vente_type", "").replace("vente par ", "").replace(' ', '-'));
            return ok(new JSONObject().put("data", new JSONArray(vues(collection, periode(requete, false).and(r -> avec(r, exemplaire))
                    .and(r -> !collection.equals("ventes") || sorte != null && r.optString("type").startsWith(sorte))))));
        });

        // l'historique : les événements, les plus récents d'abord, 15 par page ; ?search= : le texte ou l'utilisateur
        ServeurStandIn.route("GET", "historiques", requete -> {
            String terme = requete.param("search", "").toLowerCase();
            List<JSONObject> evenements = donnees.liste("historiques", h -> (h.getString("designation") + " " + h.getJSONObject("user").optString("name"))
                    .toLowerCase().contains(terme));
            java.util.Collections.reverse(evenements);
            return ok(Ressources.page(evenements, requete, 15));
        });
    }

    // une création, modification ou suppression servie (hors GET, réussie, par un utilisateur connecté) : notée avec lui
    static ServeurStandIn.Reponse noter(HttpExchange echange, ServeurStandIn.Reponse reponse) {
        String methode = echange.getRequestMethod(), chemin = echange.getRequestURI().getPath().replaceFirst("^/api/v1/", "");
        String autorisation = echange.getRequestHeaders().getFirst("Authorization");
        String token = autorisation != null && autorisation.startsWith("Bearer ") ? autorisation.substring(7) : null;
        if (methode.equals("GET") || reponse.statut() >= 300 || !compte.valide(token)) {
            return reponse;
        }
        String action = methode.equals("DELETE") || chemin.endsWith("/delete") || chemin.startsWith("delete-") ? "Suppression"
                : methode.equals("PUT") || chemin.startsWith("update-") || chemin.contains("/") ? "Modification" : "Ajout";
        JSONObject collaborateur = compte.collaborateur(token);
        JSONObject user = collaborateur == null ? compte.createur().put("email", compte.reglages().getString("email"))
                : new JSONObject().put("id", collaborateur.get("id")).put("name", collaborateur.opt("name")).put("email", collaborateur.opt("email"));
        donnees.creer("historiques", new JSONObject().put("designation", action + " : " + chemin.replaceFirst("/delete$", "")).put("user", user), user);
        return reponse;
    }

    // le jour d'un enregistrement : sa date de paiement, sinon celui de sa création
    private static String jour(JSONObject record) {
        return record.optString("date_paiement").isEmpty() ? record.getString("created_at").substring(0, 10) : record.getString("date_paiement");
    }

    // bornes comprises, vides : sans borne (une fin avant le début : rien)
    private static boolean entre(String jour, String debut, String fin) {
        return (debut.isEmpty() || jour.compareTo(debut) >= 0) && (fin.isEmpty() || jour.compareTo(fin) <= 0);
    }

    // ?date_debut=&date_fin= ; avec l'utilisateur : ?user_id= (le créateur)
    private static Predicate<JSONObject> periode(ServeurStandIn.Requete requete, boolean utilisateur) {
        String debut = requete.param("date_debut", ""), fin = requete.param("date_fin", ""), user = utilisateur ? requete.param("user_id", "") : "";
        return r -> entre(jour(r), debut, fin) && (user.isEmpty() || r.optJSONObject("createur") != null && user.equals(r.getJSONObject("createur").optString("id")));
    }

    private static List<JSONObject> vues(String collection, Predicate<JSONObject> garder) {
        List<JSONObject> vues = new ArrayList<>();
        donnees.liste(collection, garder).forEach(r -> vues.add(donnees.vue(collection, r)));
        return vues;
    }

    private static double somme(String collection, Predicate<JSONObject> garder, String champ) {
        return vues(collection, garder).stream().mapToDouble(v -> Donnees.nombre(v.opt(champ))).sum();
    }

    // le prix d'achat de ce qu'une vente ou une prestation a pris aux lots
    private static double cout(JSONObject operation) {
        double cout = 0;
        for (Object ligne : operation.optJSONArray("exemplaires") == null ? new JSONArray() : operation.getJSONArray("exemplaires")) {
            for (Object prise : ((JSONObject) ligne).optJSONArray("prises") == null ? new JSONArray() : ((JSONObject) ligne).getJSONArray("prises")) {
                JSONObject lot = donnees.trouver("lots", ((JSONObject) prise).get("lot_id").toString());
                cout += lot == null ? 0 : Donnees.nombre(((JSONObject) prise).opt("quantite")) * Donnees.nombre(lot.opt("prix_achat"));
            }
        }
        return cout;
    }

    // la quantité de chaque produit dans les lignes des opérations gardées
    private static Map<String, Double> quantites(String collection, Predicate<JSONObject> garder) {
        Map<String, Double> quantites = new LinkedHashMap<>();
        for (JSONObject operation : donnees.liste(collection, garder)) {
            for (Object ligne : operation.optJSONArray("exemplaires") == null ? new JSONArray() : operation.getJSONArray("exemplaires")) {
                quantites.merge(((JSONObject) ligne).get("exemplaire_id").toString(), Donnees.nombre(((JSONObject) ligne).opt("quantite")), Double::sum);
            }
        }
        return quantites;
    }

    private static boolean avec(JSONObject operation, String exemplaire) {
        JSONArray lignes = operation.optJSONArray("exemplaires") == null ? new JSONArray() : operation.getJSONArray("exemplaires");
        for (int i = 0; i < lignes.length(); i++) {
            if (lignes.getJSONObject(i).get("exemplaire_id").toString().equals(exemplaire)) {
                return true;
            }
        }
        return false;
    }

    private static int avec(String collection, Predicate<JSONObject> garder, String exemplaire) {
        return donnees.liste(collection, garder.and(r -> avec(r, exemplaire))).size();
    }

    // le nombre d'opérations de ce type (son début) par mois
    private static JSONArray compter(String collection, String type, String cle) {
        Map<YearMonth, Double> parMois = new TreeMap<>();
        donnees.liste(collection, r -> r.optString("type").startsWith(type)).forEach(r -> parMois.merge(YearMonth.parse(jour(r).substring(0, 7)), 1.0, Double::sum));
        return parMois(parMois, cle);
    }

    private static JSONArray parMois(Map<YearMonth, Double> parMois, String cle) {
        JSONArray lignes = new JSONArray();
        parMois.forEach((mois, valeur) -> lignes.put(new JSONObject().put("mois", mois.format(MOIS)).put(cle, valeur(valeur))));
        return lignes;
    }

    // achats facturés HT et TVA, ventes et prestations facturées HT et TVA, TVA des ventes moins celle des achats,
    // TTC des achats et des ventes sans facture
    private static double[] tva(Predicate<JSONObject> garder) {
        double[] t = new double[7];
        for (JSONObject achat : vues("achats", garder)) {
            boolean facture = achat.optBoolean("facture");
            t[facture ? 0 : 5] += Donnees.nombre(achat.opt(facture ? "totalHT" : "totalTTC"));
            t[1] += facture ? Donnees.nombre(achat.opt("montantTVA")) : 0;
        }
        for (String collection : new String[]{"ventes", "prestations"}) {
            for (JSONObject vente : vues(collection, garder)) {
                boolean facture = !vente.optString("type").contains("non-facture");
                t[facture ? 2 : 6] += Donnees.nombre(vente.opt(facture ? "totalHT" : "totalTTC"));
                t[3] += facture ? Donnees.nombre(vente.opt("montantTVA")) : 0;
            }
        }
        t[4] = t[3] - t[1];
        return t;
    }

    // meta d'une page d'achats ou de ventes : leurs sommes TTC, HT, restantes, sans et avec facture, payées
    private static JSONObject totaux(List<JSONObject> vues, ServeurStandIn.Requete requete) {
        vues.sort(Comparator.comparingDouble(v -> -Donnees.nombre(v.opt("totalTTC"))));
        double[] t = new double[6];
        for (JSONObject vue : vues) {
            double ttc = Donnees.nombre(vue.opt("totalTTC"));
            boolean facture = vue.has("facture") ? vue.getBoolean("facture") : !vue.optString("type").contains("non-facture");
            t[0] += ttc;
            t[1] += Donnees.nombre(vue.opt("totalHT"));
            t[2] += Donnees.nombre(vue.opt("restant"));
            t[facture ? 4 : 3] += ttc;
            t[5] += Donnees.nombre(vue.opt("totalVerse"));
        }
        JSONObject page = Ressources.page(vues, requete, 10);
        String[] cles = {"totalTTC_sum", "totalHT_sum", "restant_sum", "total_sans_facturation", "total_avec_facturation", "total_paye"};
        for (int i = 0; i < cles.length; i++) {
            page.getJSONObject("meta").put(cles[i], valeur(t[i]));
        }
        return page;
    }

    private static Object valeur(double montant) {
        return Stock.valeur(Math.round(montant * 100) / 100.0);
    }
}
