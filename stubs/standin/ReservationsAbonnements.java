// Stand-in for the product's REST server (not the real server): reservations ("reservations": a client, a date, a number
// of days, a place, service lines "types" and product lines "exemplaires" taken out of their depot through Stock) and
// the subscriptions the account sells to its clients ("abonnements": a client, start and end dates, service lines), each
// invoiced or not (type reservation-facture / reservation-non-facture, abonnement-facture / abonnement-non-facture),
// numbered, with their documents and a first payment; read with their totals as a prestation is (Prestations.calculer),
// paid and remaining from their "versements" (reservation_id / abonnement_id); the lists by type, period and search, and
// the expired subscriptions (end date before today).
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.message;
import static standin.ServeurStandIn.ok;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

class ReservationsAbonnements {

    // une sorte : sa collection, la clé de ses versements et documents, le début de son type (et de son détail
    // /api/v1/{…}/{id}), la collection de ses documents, sa date (celle du filtre par période), les champs requis
    private static final String[][] SORTES = {
        {"reservations", "reservation_id", "reservation", "documents-reservations", "date_reservation", "date_reservation"},
        {"abonnements", "abonnement_id", "abonnement", "documents-abonnements", "date_debut", "date_debut", "date_fin"}};
    // ce que le corps envoyé porte et que le document ne garde pas tel quel
    private static final Set<String> LIGNES = Set.of("exemplaires", "types", "documents", "versement", "destocker", "type");

    static void enregistrer() {
        for (String[] sorte : SORTES) {
            ServeurStandIn.ressource(sorte[0]);
            donnees.lier(sorte[0], "client", "clients");
            donnees.calculer(sorte[0], vue -> calculer(sorte, vue));
        }

        // facturé(e)s, non facturé(e)s, ou expirés (date de fin avant aujourd'hui) ; ?start_date=&end_date= (sa date,
        // comprise) ; ?search= (numéro, désignation, référence, emplacement, client)
        ServeurStandIn.route("GET", "(reservations|abonnements)/(facturee?s|non-facturee?s|expires)", requete -> {
            String[] sorte = sorte(requete.chemin().group(1));
            String liste = requete.chemin().group(2), aujourdhui = LocalDate.now().toString();
            Predicate<JSONObject> garder = liste.equals("expires") ? a -> a.optString("date_fin").compareTo(aujourdhui) < 0
                    : r -> r.optString("type").equals(sorte[2] + (liste.startsWith("non") ? "-non-facture" : "-facture"));
            String debut = requete.param("start_date", ""), fin = requete.param("end_date", "9999"), terme = requete.param("search", "").toLowerCase();
            List<JSONObject> vues = new ArrayList<>();
            for (JSONObject document : donnees.liste(sorte[0], garder)) {
                JSONObject vue = donnees.vue(sorte[0], document);
                String jour = document.optString(sorte[4]);
                String texte = String.join(" ", vue.optString("numero"), vue.optString("designation"), vue.optString("reference"), vue.optString("emplacement"),
                        vue.optJSONObject("client") == null ? "" : vue.getJSONObject("client").optString("nom")).toLowerCase();
                if (jour.compareTo(debut) >= 0 && jour.compareTo(fin) <= 0 && texte.contains(terme)) {
                    vues.add(vue);
                }
            }
            return ok(Ressources.page(vues, requete, 10));
        });
        ServeurStandIn.route("GET", "(reservation|abonnement)/([^/]+)", requete -> {
            String[] sorte = sorte(requete.chemin().group(1) + "s");
            JSONObject document = donnees.trouver(sorte[0], requete.chemin().group(2));
            return document == null ? message(404, "Introuvable") : ok(new JSONObject().put("data", donnees.vue(sorte[0], document)));
        });

        ServeurStandIn.route("POST", "(reservations|abonnements)", requete -> {
            String[] sorte = sorte(requete.chemin().group(1));
            JSONObject corps = requete.corps();
            refuser(sorte, corps);
            String type = corps.optString("type").equals(sorte[2] + "-non-facture") ? sorte[2] + "-non-facture" : sorte[2] + "-facture";
            int numero = 0;
            for (JSONObject autre : donnees.liste(sorte[0])) {
                numero = Math.max(numero, autre.optInt("numero"));
            }
            JSONObject document = new JSONObject().put("type", type).put("numero", numero + 1);
            copier(corps, document);
            Prestations.lignes(corps.put("destocker", true), document);
            document = donnees.creer(sorte[0], document, compte.createur());
            elements(sorte, document.getString("id"), corps);
            return ok(new JSONObject().put("message", "Ajouté avec succès").put("data", donnees.vue(sorte[0], document)));
        });
        // modifié(e) : ses articles repris au stock puis sortis à nouveau ; son type reste le même
        ServeurStandIn.route("POST", "(reservations|abonnements)/([^/]+)", requete -> {
            String[] sorte = sorte(requete.chemin().group(1));
            JSONObject document = donnees.trouver(sorte[0], requete.chemin().group(2));
            if (document == null) {
                return message(404, "Introuvable");
            }
            JSONObject corps = requete.corps();
            refuser(sorte, corps);
            Stock.remettre(Prestations.prises(document));
            try {
                Prestations.lignes(corps.put("destocker", true), document);
            } catch (ServeurStandIn.Refus ex) {
                // le stock repris tel qu'il était
                Prestations.lignes(new JSONObject(document.toString()).put("destocker", true), document);
                throw ex;
            }
            copier(corps, document);
            elements(sorte, document.getString("id"), corps);
            return ok(new JSONObject().put("message", "Modifié avec succès").put("data", donnees.vue(sorte[0], document)));
        });
        // supprimé(e) : ses articles reviennent au stock, ses documents et versements partent avec lui
        ServeurStandIn.route("POST", "(reservations|abonnements)/([^/]+)/delete", requete -> {
            String[] sorte = sorte(requete.chemin().group(1));
            JSONObject document = donnees.trouver(sorte[0], requete.chemin().group(2));
            if (document == null) {
                return message(404, "Introuvable");
            }
            Stock.remettre(Prestations.prises(document));
            for (String collection : new String[]{sorte[3], "versements"}) {
                elements(collection, sorte[1], document.getString("id")).forEach(e -> donnees.supprimer(collection, e.getString("id")));
            }
            donnees.supprimer(sorte[0], document.getString("id"));
            return message(200, "Supprimé avec succès");
        });

        // les documents ajoutés à une réservation ou un abonnement gardé, et leur modification
        ServeurStandIn.route("POST", "(reservations|abonnements)/([^/]+)/documents", requete -> {
            String[] sorte = sorte(requete.chemin().group(1));
            if (donnees.trouver(sorte[0], requete.chemin().group(2)) == null) {
                return message(404, "Introuvable");
            }
            elements(sorte, requete.chemin().group(2), requete.corps());
            return message(200, "Ajouté avec succès");
        });
        ServeurStandIn.route("POST", "documents-(reservations|abonnements)/update",
                requete -> Prestations.modifier(sorte(requete.chemin().group(1))[3], requete.corps().optJSONObject("document")));
    }

    private static String[] sorte(String collection) {
        return collection.equals(SORTES[0][0]) ? SORTES[0] : SORTES[1];
    }

    // sans client, sans service ni article, ou sans sa date (ses dates) : refusé(e)
    private static void refuser(String[] sorte, JSONObject corps) {
        if (donnees.trouver("clients", corps.optString("client_id")) == null) {
            throw new ServeurStandIn.Refus("Le client est obligatoire");
        }
        if ((corps.optJSONArray("exemplaires") == null || corps.getJSONArray("exemplaires").isEmpty())
                && (corps.optJSONArray("types") == null || corps.getJSONArray("types").isEmpty())) {
            throw new ServeurStandIn.Refus("Le panier est vide");
        }
        for (int i = 5; i < sorte.length; i++) {
            if (corps.optString(sorte[i]).isEmpty()) {
                throw new ServeurStandIn.Refus(sorte[i].equals("date_fin") ? "La date de fin est obligatoire" : "La date est obligatoire");
            }
        }
        if (sorte.length > 6 && corps.getString("date_fin").compareTo(corps.getString("date_debut")) < 0) {
            throw new ServeurStandIn.Refus("La date de fin précède la date de début");
        }
    }

    private static void copier(JSONObject corps, JSONObject document) {
        for (String cle : corps.keySet()) {
            if (!LIGNES.contains(cle)) {
                document.put(cle, corps.get(cle));
            }
        }
    }

    // les documents et le premier versement envoyés avec lui
    private static void elements(String[] sorte, String id, JSONObject corps) {
        JSONArray liste = corps.optJSONArray("documents");
        for (int i = 0; liste != null && i < liste.length(); i++) {
            JSONObject champs = new JSONObject(liste.getJSONObject(i).toString()).put(sorte[1], id);
            champs.remove("id");
            if (champs.has("fichier")) {
                champs.put("fichier", Produits.image(champs.get("fichier")));
            }
            donnees.creer(sorte[3], champs, compte.createur());
        }
        JSONObject versement = corps.optJSONObject("versement");
        if (versement != null && Donnees.nombre(versement.opt("montant")) > 0) {
            donnees.creer("versements", new JSONObject(versement.toString()).put(sorte[1], id)
                    .put("date_paiement", LocalDate.now().toString()), compte.createur());
        }
    }

    private static List<JSONObject> elements(String collection, String cle, String id) {
        return donnees.liste(collection, e -> id.equals(e.optString(cle)));
    }

    // ses lignes détaillées et ses totaux comme ceux d'une prestation, sa référence, ses documents, le versé et le restant
    private static void calculer(String[] sorte, JSONObject vue) {
        String reference = vue.optString("reference"), id = vue.getString("id");
        Prestations.calculer(vue);
        double ttc = Donnees.nombre(vue.get("totalTTC")), restant = Math.round((ttc - Clients.verse(sorte[1], id)) * 100) / 100.0;
        vue.put("reference", reference).put("documents", donnees.vues(sorte[3], elements(sorte[3], sorte[1], id)))
                .put("totalVerse", Stock.valeur(Math.round((ttc - restant) * 100) / 100.0))
                .put("restant", Stock.valeur(restant)).put("montantRestant", Stock.valeur(restant));
    }
}
