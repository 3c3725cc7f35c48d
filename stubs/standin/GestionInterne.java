// Stand-in for the product's REST server (not the real server): internal management — document types, the account's
// own documents (and those past their expiry date), the account's appointments (by month, by period, upcoming), and the
// upcoming prestations' appointments with their edit and delete (the prestations store them, in "rendez-vous").
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.message;
import static standin.ServeurStandIn.ok;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONObject;

class GestionInterne {

    // un rendez-vous est proche d'aujourd'hui à dans une semaine
    static final int JOURS_PROCHES = 7;

    static void enregistrer() {
        for (String collection : new String[]{"types-documents", "documents-user", "rendezvous-user", "rendez-vous"}) {
            ServeurStandIn.ressource(collection);
        }
        donnees.lier("documents-user", "type", "types-documents");
        ServeurStandIn.route("POST", "documents-user", requete -> creer("documents-user", requete, "designation", "type_id", "fichier"));
        ServeurStandIn.route("POST", "rendezvous-user", requete -> creer("rendezvous-user", requete, "designation", "date"));
        // documents expirés : leur date d'expiration est passée
        ServeurStandIn.route("GET", "documents-user/expires", requete -> ok(Ressources.page("documents-user", Ressources.filtrer(
                donnees.liste("documents-user", d -> !d.optString("date_expiration").isEmpty()
                && d.getString("date_expiration").compareTo(LocalDate.now().toString()) < 0), requete), requete)));
        ServeurStandIn.route("GET", "rendezvous-user", requete -> ok(rendezVous("rendezvous-user", r -> true, requete)));
        ServeurStandIn.route("GET", "rendezvous-user/proches", requete -> ok(rendezVous("rendezvous-user", GestionInterne::proche, requete)));
        ServeurStandIn.route("GET", "rendez-vous/proches", requete -> ok(rendezVous("rendez-vous", GestionInterne::proche, requete)));
        // les rendez-vous d'un mois, tous (le calendrier)
        ServeurStandIn.route("GET", "rendezvous-user/mois/(\\d+)/(\\d+)", requete -> {
            String mois = String.format("%04d-%02d-", Integer.parseInt(requete.chemin().group(2)), Integer.parseInt(requete.chemin().group(1)));
            return ok(new JSONObject().put("data", donnees.vues("rendezvous-user", donnees.liste("rendezvous-user", r -> r.optString("date").startsWith(mois)))));
        });
        // un rendez-vous de prestation modifié : {"rendez-vous": {id, …}}
        ServeurStandIn.route("POST", "rendez-vous/update", requete -> {
            JSONObject champs = requete.corps().optJSONObject("rendez-vous");
            JSONObject rendezVous = champs == null ? null : donnees.modifier("rendez-vous", champs.optString("id"), champs);
            return rendezVous == null ? message(404, "Introuvable") : ok(new JSONObject().put("message", "Modifié avec succès").put("data", rendezVous));
        });
    }

    private static ServeurStandIn.Reponse creer(String collection, ServeurStandIn.Requete requete, String... obligatoires) {
        for (String champ : obligatoires) {
            if (requete.corps().optString(champ).isEmpty()) {
                return message(422, "Le champ " + champ + " est obligatoire");
            }
        }
        JSONObject record = donnees.creer(collection, requete.corps(), compte.createur());
        return ok(new JSONObject().put("message", "Ajouté avec succès").put("data", donnees.vue(collection, record)));
    }

    private static boolean proche(JSONObject rendezVous) {
        String date = rendezVous.optString("date");
        return date.compareTo(LocalDate.now().toString()) >= 0 && date.compareTo(LocalDate.now().plusDays(JOURS_PROCHES).toString()) <= 0;
    }

    // liste paginée par date ; ?start_date=&end_date= : la date du rendez-vous entre les deux, comprises ;
    // les autres paramètres comme la convention (recherche, champ = valeur)
    private static JSONObject rendezVous(String collection, Predicate<JSONObject> garder, ServeurStandIn.Requete requete) {
        String debut = requete.param("start_date", "");
        String fin = requete.param("end_date", "9999");
        Map<String, String> query = new LinkedHashMap<>(requete.query());
        query.remove("start_date");
        query.remove("end_date");
        ServeurStandIn.Requete reste = new ServeurStandIn.Requete(requete.methode(), requete.chemin(), query, requete.corps(), requete.token());
        List<JSONObject> liste = Ressources.filtrer(donnees.liste(collection, r -> garder.test(r)
                && r.optString("date").compareTo(debut) >= 0 && r.optString("date").compareTo(fin) <= 0), reste);
        liste.sort(Comparator.comparing(r -> r.optString("date")));
        return Ressources.page(collection, liste, reste);
    }
}
