// Stand-in for the product's REST server (not the real server): the treasury — payments ("versements") recorded
// against their document (sale, purchase, customer order, prestation, a client's initial credit, a supplier's initial
// balance, subscription, reservation) and their cash register (caisse_id: the account's register when none is sent),
// each refused when it exceeds what remains; several sales or prestations paid at once; the journal of a register by
// kind and period; each register's balance and the day's cash in and out; what clients and suppliers owe; expenses
// ("charges", by register, type and period); employee payroll ("paiements-employes") and attendance over a period.
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.message;
import static standin.ServeurStandIn.ok;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

class Tresorerie {

    // une sorte de versement : la clé qui désigne l'opération payée, la collection de l'opération, le suffixe des
    // routes store-/update-/delete-versement-… et versement-…/{id}, celui du journal d'une caisse ; encaissée ou payée
    private static final String[][] SORTES = {
        {"vente_id", "ventes", "vente", "ventes", "entree"},
        {"achat_id", "achats", "achat", "achats", "sortie"},
        {"commande_id", "commandes-clients", "commande", "commandes", "entree"},
        {"prestation_id", "prestations", "prestation", "prestations", "entree"},
        {"credit_id", "clients", "credit-initial", "credits-initiaux", "entree"},
        {"solde_id", "fournisseurs", "solde-initial", "soldes-initiaux", "sortie"},
        {"abonnement_id", "abonnements", "abonnement", "abonnements", "entree"},
        {"reservation_id", "reservations", "reservation", "reservations", "entree"}};
    private static final String[] MODIFIABLES = {"montant", "modalite_paiement", "nom_banque", "num_cheque", "date_paiement", "commentaire"};

    static void enregistrer() {
        ServeurStandIn.ressource("charges");
        ServeurStandIn.ressource("paiements-employes");
        donnees.lier("charges", "categorie", "types-charges");
        // une charge lue dans le journal des versements : le programme ne la modifie pas d'ici
        donnees.calculer("charges", charge -> charge.put("versement_type", "frais_charges"));
        donnees.calculer("caisses", Tresorerie::calculerCaisse);
        donnees.calculer("paiements-employes", Tresorerie::paiement);

        // un versement : son opération existe, son montant est positif et ne dépasse pas ce qui reste
        ServeurStandIn.route("POST", "store-versement-([a-z-]+)", requete -> {
            String[] sorte = sorte(requete.chemin().group(1));
            JSONObject corps = requete.corps();
            JSONObject operation = sorte == null ? null : donnees.trouver(sorte[1], corps.optString(sorte[0]));
            if (operation == null) {
                return message(404, "Opération introuvable");
            }
            verifier(Donnees.nombre(corps.opt("montant")), etat(sorte, operation)[2]);
            JSONObject versement = new JSONObject().put(sorte[0], operation.get("id").toString());
            copier(corps, versement);
            if (versement.optString("date_paiement").isEmpty()) {
                versement.put("date_paiement", LocalDate.now().toString());
            }
            versement = donnees.creer("versements", versement.put("caisse_id", corps.optString("caisse_id", caisseDuCompte(requete.token()))), compte.createur());
            return ok(new JSONObject().put("message", "Versement ajouté avec succès").put("data", vue(versement, true)));
        });
        // modifié : le nouveau montant ne dépasse pas ce qui restait avant lui ; l'opération payée reste la même
        ServeurStandIn.route("POST", "update-versement-([a-z-]+)/+([^/]+)", requete -> {
            JSONObject versement = donnees.trouver("versements", requete.chemin().group(2));
            String[] sorte = versement == null ? null : sorte(versement);
            if (sorte == null) {
                return message(404, "Versement introuvable");
            }
            double ancien = Donnees.nombre(versement.opt("montant"));
            verifier(Donnees.nombre(requete.corps().opt("montant")), etat(sorte, donnees.trouver(sorte[1], versement.getString(sorte[0])))[2] + ancien);
            copier(requete.corps(), versement);
            return message(200, "Versement modifié avec succès");
        });
        ServeurStandIn.route("POST", "delete-versement-([a-z-]+)/+([^/]+)", requete -> donnees.supprimer("versements", requete.chemin().group(2))
                ? message(200, "Versement supprimé avec succès") : message(404, "Versement introuvable"));
        // plusieurs ventes (ou commandes, ou prestations) d'un client payées d'un seul montant, chacune jusqu'à son restant
        ServeurStandIn.route("POST", "versement-credit-(vente|prestations)", requete -> {
            JSONObject corps = requete.corps();
            boolean prestations = requete.chemin().group(1).equals("prestations");
            String[] sorte = sorte(prestations ? "prestation" : corps.optString("type").equals("commande_client") ? "commande" : "vente");
            JSONArray ids = corps.optJSONArray(prestations ? "prestations" : "ventes");
            List<JSONObject> operations = new ArrayList<>();
            double restant = 0, montant = Donnees.nombre(corps.opt("montant"));
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject operation = donnees.trouver(sorte[1], ids.get(i).toString());
                if (operation == null) {
                    return message(404, "Opération introuvable");
                }
                operations.add(operation);
                restant += etat(sorte, operation)[2];
            }
            verifier(montant, restant);
            for (JSONObject operation : operations) {
                double part = Math.min(montant, etat(sorte, operation)[2]);
                if (part > 0) {
                    JSONObject versement = new JSONObject().put(sorte[0], operation.get("id").toString()).put("caisse_id", caisseDuCompte(requete.token()));
                    copier(corps, versement);
                    donnees.creer("versements", versement.put("montant", Stock.valeur(part)).put("date_paiement",
                            corps.optString("date_paiement", LocalDate.now().toString())), compte.createur());
                    montant -= part;
                }
            }
            return message(200, "Versements ajoutés avec succès");
        });
        ServeurStandIn.route("GET", "versement-([a-z-]+)/([^/]+)", requete -> {
            JSONObject versement = donnees.trouver("versements", requete.chemin().group(2));
            return versement == null || sorte(versement) == null ? message(404, "Versement introuvable")
                    : ok(new JSONObject().put("data", vue(versement, true)));
        });

        // le journal d'une caisse : ses versements (tous, ou d'une sorte ; ventes par type) sur une période
        ServeurStandIn.route("GET", "caisses/([^/]+)/versements(?:/([a-z-]+))?", requete -> {
            String caisse = requete.chemin().group(1), journal = requete.chemin().group(2);
            Predicate<JSONObject> periode = periode(requete);
            List<JSONObject> vues = new ArrayList<>();
            for (JSONObject versement : donnees.liste("versements")) {
                String[] sorte = sorte(versement);
                JSONObject operation = sorte == null ? null : donnees.trouver(sorte[1], versement.getString(sorte[0]));
                if (operation != null && caisse.equals(caisse(versement)) && periode.test(versement) && (journal == null
                        || journal.equals(sorte[3]) || sorte[3].equals("ventes") && operation.getString("type").startsWith(journal.replaceFirst("^ventes", "vente")))) {
                    vues.add(vue(versement, false));
                }
            }
            return ok(Ressources.page(vues, requete, 10));
        });
        // la caisse modifiée : le total saisi est son montant actuel
        ServeurStandIn.route("POST", "caisses/([^/]+)", requete -> {
            JSONObject caisse = donnees.trouver("caisses", requete.chemin().group(1));
            if (caisse == null) {
                return message(404, "Introuvable");
            }
            double[] mouvements = mouvements(caisse.get("id").toString(), v -> true);
            caisse.put("total", Stock.valeur(Donnees.nombre(requete.corps().opt("total")) - mouvements[0] + mouvements[1]));
            return ok(new JSONObject().put("message", "Modifié avec succès").put("data", donnees.vue("caisses", caisse)));
        });

        // ce que doivent les clients et ce qui est dû aux fournisseurs : une ligne par tiers qui a un restant
        ServeurStandIn.route("GET", "credits-(clients|fournisseurs)", requete -> {
            boolean clients = requete.chemin().group(1).equals("clients");
            String terme = requete.param("search", "").toLowerCase();
            List<JSONObject> lignes = new ArrayList<>();
            for (JSONObject tiers : donnees.liste(clients ? "clients" : "fournisseurs", t -> t.optString("nom").toLowerCase().contains(terme))) {
                double[] credit = clients ? Clients.credit(tiers.getString("id")) : Achats.dette(tiers);
                if (credit[2] > 1e-9) {
                    JSONObject ligne = new JSONObject().put("totalTTC", Stock.valeur(arrondi(credit[0])))
                            .put("totalVerse", Stock.valeur(arrondi(credit[1]))).put("totalRestant", Stock.valeur(arrondi(credit[2])));
                    for (String cle : new String[]{"id", "nom", "adresse", "email", "telephone"}) {
                        ligne.put(cle, tiers.optString(cle));
                    }
                    lignes.add(ligne);
                }
            }
            return ok(Ressources.page(lignes, requete, 10));
        });
        // les achats d'un fournisseur (facturés ou non) qui restent à payer, ou son solde initial
        ServeurStandIn.route("GET", "credit-fournisseur-(achats-factures|achats-non-factures|initial)/([^/]+)", requete -> {
            String sorte = requete.chemin().group(1), id = requete.chemin().group(2);
            JSONObject fournisseur = donnees.trouver("fournisseurs", id);
            if (fournisseur == null) {
                return message(404, "Introuvable");
            }
            List<JSONObject> lignes = Achats.vues(a -> id.equals(a.optString("fournisseur_id")) && a.getBoolean("facture") == sorte.equals("achats-factures"));
            if (sorte.equals("initial")) {
                double[] solde = etat(SORTES[5], fournisseur);
                lignes = new ArrayList<>(List.of(new JSONObject().put("id", id).put("totalTTC", Stock.valeur(solde[0]))
                        .put("totalVerse", Stock.valeur(solde[1])).put("restant", Stock.valeur(solde[2])).put("created_at", fournisseur.get("created_at"))));
            }
            lignes.removeIf(ligne -> Donnees.nombre(ligne.opt("restant")) <= 1e-9);
            return ok(Ressources.page(lignes, requete, 15));
        });

        // les charges d'une caisse (?caisse_id=), d'un type (?categorie_id=), d'une période (date de paiement), ?search=
        ServeurStandIn.route("GET", "charges", requete -> ok(Ressources.page("charges", filtrer("charges", requete), requete)));
        // les paiements des employés (?employe_id=, période de la date de paiement) ; meta : leur net à payer total
        ServeurStandIn.route("GET", "paiements-employes", requete -> {
            List<JSONObject> paiements = filtrer("paiements-employes", requete);
            double net = 0;
            for (JSONObject paiement : paiements) {
                net += Donnees.nombre(paiement.opt("net_a_payer"));
            }
            JSONObject page = Ressources.page("paiements-employes", paiements, requete);
            page.getJSONObject("meta").put("total_net_a_payer", Stock.valeur(arrondi(net)));
            return ok(page);
        });
        ServeurStandIn.route("POST", "paiements-employes", requete -> {
            if (donnees.trouver("employes", requete.corps().optString("employe_id")) == null) {
                return message(422, "L'employé doit être sélectionné");
            }
            donnees.creer("paiements-employes", requete.corps(), compte.createur());
            return message(200, "Paiement enregistré avec succès");
        });
        // les présences d'un employé sur une période (ses pointages) : heures travaillées, d'absence (planifiées jusqu'à
        // aujourd'hui et pas travaillées), planifiées, et ses jours de présence
        ServeurStandIn.route("GET", "employes/([^/]+)/presences", requete -> {
            Map<String, JSONArray> parJour = new LinkedHashMap<>();
            int[] minutes = RessourcesHumaines.presences(requete.chemin().group(1), requete, parJour);
            return ok(parJour.isEmpty() ? new JSONObject().put("message", "Aucun pointage sur cette période")
                    : new JSONObject().put("heures_travaillees", minutes[0] / 60).put("heures_absences", Math.max(0, minutes[2] - minutes[0]) / 60)
                            .put("heures_travail_planifiees", minutes[1] / 60).put("presences", parJour.size()));
        });
    }

    private static String[] sorte(String suffixe) {
        for (String[] sorte : SORTES) {
            if (sorte[2].equals(suffixe.equals("facilite") ? "vente" : suffixe)) {
                return sorte;
            }
        }
        return null;
    }

    private static String[] sorte(JSONObject versement) {
        for (String[] sorte : SORTES) {
            if (!versement.optString(sorte[0]).isEmpty()) {
                return sorte;
            }
        }
        return null;
    }

    private static void verifier(double montant, double restant) {
        if (montant <= 0) {
            throw new ServeurStandIn.Refus("Le montant versé est requis");
        }
        if (montant > restant + 1e-9) {
            throw new ServeurStandIn.Refus("Le montant versé dépasse le restant (" + Stock.valeur(arrondi(restant)) + ")");
        }
    }

    private static void copier(JSONObject corps, JSONObject versement) {
        for (String cle : MODIFIABLES) {
            if (corps.has(cle)) {
                versement.put(cle, cle.equals("montant") ? Stock.valeur(Donnees.nombre(corps.get(cle))) : corps.get(cle));
            }
        }
    }

    // TTC, versé et restant de l'opération ; un crédit initial ou un solde initial : son montant
    private static double[] etat(String[] sorte, JSONObject operation) {
        String id = operation.get("id").toString();
        double ttc = Donnees.nombre(sorte[1].equals("clients") ? operation.opt("credit_initial") : sorte[1].equals("fournisseurs")
                ? operation.opt("solde_initial") : donnees.vue(sorte[1], operation).opt("totalTTC"));
        double verse = Clients.verse(sorte[0], id);
        return new double[]{arrondi(ttc), arrondi(verse), arrondi(ttc - verse)};
    }

    // le versement tel que le serveur le rend : sa sorte (au détail, celle de sa modification), son numéro (celui de
    // l'opération), son montant en lettres, le client ou le fournisseur, le TTC, versé et restant de l'opération
    private static JSONObject vue(JSONObject versement, boolean detail) {
        String[] sorte = sorte(versement);
        JSONObject operation = donnees.trouver(sorte[1], versement.getString(sorte[0]));
        JSONObject vue = new JSONObject(versement.toString());
        String type = switch (sorte[2]) {
            case "vente" -> operation.getString("type");
            case "achat" -> operation.optBoolean("facture") ? "achat-facture" : "achat-non-facture";
            case "commande", "abonnement", "reservation" -> operation.optString("type").startsWith(sorte[2] + "-") ? operation.getString("type")
                    : sorte[2] + (sorte[2].equals("commande") ? "-facture" : "-non-facture");
            default -> sorte[2];
        };
        vue.put("versement_type", detail && !sorte[2].equals("commande") ? type.replaceFirst("^(abonnement|reservation)-.*", "$1") : type);
        vue.put("numero", operation.optString("numero", versement.get("id").toString()));
        vue.put("montant_lettres", Achats.enLettres(arrondi(Donnees.nombre(versement.opt("montant")))));
        String tiers = sorte[1].equals("clients") || sorte[1].equals("fournisseurs") ? operation.get("id").toString()
                : operation.optString(sorte[2].equals("achat") ? "fournisseur_id" : "client_id");
        String collection = sorte[4].equals("sortie") ? "fournisseurs" : "clients";
        if (donnees.trouver(collection, tiers) != null) {
            vue.put(sorte[4].equals("sortie") ? "fournisseur" : "client", donnees.trouver(collection, tiers));
        }
        double[] etat = etat(sorte, operation);
        return vue.put("totalTTC", Stock.valeur(etat[0])).put("totalVerse", Stock.valeur(etat[1])).put("restant", Stock.valeur(etat[2]));
    }

    // la caisse d'un versement : celle envoyée, sinon celle du compte (sa première caisse)
    private static String caisse(JSONObject versement) {
        return versement.optString("caisse_id", caisseDuCompte(null));
    }

    // la caisse de celui qui encaisse : celle d'un collaborateur, sinon la première du compte
    private static String caisseDuCompte(String token) {
        JSONObject collaborateur = token == null ? null : compte.collaborateur(token);
        if (collaborateur != null && !collaborateur.optString("caisse_id").isEmpty()) {
            return collaborateur.getString("caisse_id");
        }
        List<JSONObject> caisses = donnees.liste("caisses");
        return caisses.isEmpty() ? "" : caisses.get(0).get("id").toString();
    }

    private static String jour(JSONObject record) {
        return record.optString("date_paiement").isEmpty() ? record.getString("created_at").substring(0, 10) : record.getString("date_paiement");
    }

    // ?start_date=&end_date= : le jour du paiement, bornes comprises, vides : sans borne
    private static Predicate<JSONObject> periode(ServeurStandIn.Requete requete) {
        String debut = requete.param("start_date", ""), fin = requete.param("end_date", "");
        return r -> (debut.isEmpty() || jour(r).compareTo(debut) >= 0) && (fin.isEmpty() || jour(r).compareTo(fin) <= 0);
    }

    // les enregistrements de la période, puis les filtres génériques (?caisse_id=, ?categorie_id=, ?employe_id=, ?search=)
    private static List<JSONObject> filtrer(String collection, ServeurStandIn.Requete requete) {
        Map<String, String> query = new LinkedHashMap<>(requete.query());
        query.remove("start_date");
        query.remove("end_date");
        return Ressources.filtrer(donnees.liste(collection, periode(requete)),
                new ServeurStandIn.Requete(requete.methode(), requete.chemin(), query, requete.corps(), requete.token()));
    }

    // ce qui est entré dans la caisse (encaissements) et ce qui en est sorti (achats et soldes payés, charges)
    private static double[] mouvements(String caisse, Predicate<JSONObject> garder) {
        double[] mouvements = new double[2];
        for (JSONObject versement : donnees.liste("versements", v -> sorte(v) != null && caisse.equals(caisse(v)) && garder.test(v))) {
            mouvements[sorte(versement)[4].equals("entree") ? 0 : 1] += Donnees.nombre(versement.opt("montant"));
        }
        for (JSONObject charge : donnees.liste("charges", c -> caisse.equals(c.optString("caisse_id")) && garder.test(c))) {
            mouvements[1] += Donnees.nombre(charge.opt("montant"));
        }
        return mouvements;
    }

    // une caisse : son montant actuel (celui de départ, plus les entrées, moins les sorties), encaissé et versé ce jour
    private static void calculerCaisse(JSONObject vue) {
        double[] tout = mouvements(vue.get("id").toString(), r -> true);
        double[] jour = mouvements(vue.get("id").toString(), r -> jour(r).equals(LocalDate.now().toString()));
        vue.put("total", Stock.valeur(arrondi(Donnees.nombre(vue.opt("total")) + tout[0] - tout[1])))
                .put("encaissement", Stock.valeur(arrondi(jour[0]))).put("virement", Stock.valeur(arrondi(jour[1])));
    }

    // un paiement d'employé : l'employé (avec sa fonction), ses primes choisies et celles ajoutées au paiement
    private static void paiement(JSONObject vue) {
        JSONObject employe = donnees.trouver("employes", vue.optString("employe_id"));
        vue.put("employe", employe == null ? JSONObject.NULL : donnees.vue("employes", employe));
        JSONArray primes = new JSONArray(), supplementaires = new JSONArray();
        for (Object id : vue.optJSONArray("primes") == null ? new JSONArray() : vue.getJSONArray("primes")) {
            JSONObject prime = donnees.trouver("primes", id.toString());
            if (prime != null) {
                primes.put(prime);
            }
        }
        for (Object prime : vue.optJSONArray("primes_supp") == null ? new JSONArray() : vue.getJSONArray("primes_supp")) {
            supplementaires.put(RessourcesHumaines.prime((JSONObject) prime, vue.optString("employe_id")).put("id", "1111111111111111111111"));
        }
        vue.put("primes", primes).put("primes_supp", supplementaires);
    }

    private static double arrondi(double montant) {
        return Math.round(montant * 100) / 100.0;
    }
}
