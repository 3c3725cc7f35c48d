// Stand-in for the product's REST server (not the real server): the generic convention of stubs/README.md
// (paged list, all, details, create, update, delete) over the stored records of one collection.
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.message;
import static standin.ServeurStandIn.ok;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;

import org.json.JSONObject;

public class Ressources {

    private static final List<String> HORS_FILTRES = List.of("page", "per_page", "search");

    static ServeurStandIn.Reponse traiter(ServeurStandIn.Requete requete) {
        String collection = requete.chemin().group(1);
        String id = requete.chemin().group(2);
        boolean suppression = requete.chemin().group(3) != null;
        if (requete.methode().equals("GET") && id == null) {
            return ok(page(collection, filtrer(donnees.liste(collection), requete), requete));
        }
        if (requete.methode().equals("GET") && id.equals("all")) {
            return ok(new JSONObject().put("data", donnees.vues(collection, filtrer(donnees.liste(collection), requete))));
        }
        if (requete.methode().equals("GET")) {
            JSONObject record = donnees.trouver(collection, id);
            return record == null ? message(404, "Introuvable") : ok(new JSONObject().put("data", donnees.vue(collection, record)));
        }
        if (!requete.methode().equals("POST")) {
            return message(405, "Méthode non permise");
        }
        if (id == null) {
            JSONObject record = donnees.creer(collection, requete.corps(), compte.createur());
            return ok(new JSONObject().put("message", "Ajouté avec succès").put("data", donnees.vue(collection, record)));
        }
        if (suppression) {
            return donnees.supprimer(collection, id) ? message(200, "Supprimé avec succès") : message(404, "Introuvable");
        }
        JSONObject record = donnees.modifier(collection, id, requete.corps());
        return record == null ? message(404, "Introuvable")
                : ok(new JSONObject().put("message", "Modifié avec succès").put("data", donnees.vue(collection, record)));
    }

    // ?search= : un champ du record contient le terme ; tout autre paramètre x=v : le champ x (ou x_id) vaut v
    public static List<JSONObject> filtrer(List<JSONObject> records, ServeurStandIn.Requete requete) {
        String terme = requete.param("search", "").toLowerCase();
        records.removeIf(record -> !terme.isEmpty() && record.keySet().stream()
                .noneMatch(cle -> !(record.get(cle) instanceof JSONObject) && record.get(cle).toString().toLowerCase().contains(terme)));
        for (Map.Entry<String, String> filtre : requete.query().entrySet()) {
            if (!HORS_FILTRES.contains(filtre.getKey()) && !filtre.getValue().isEmpty()) {
                records.removeIf(record -> !filtre.getValue().equals(record.opt(filtre.getKey()) == null ? null : record.get(filtre.getKey()).toString())
                        && !filtre.getValue().equals(record.opt(filtre.getKey() + "_id") == null ? null : record.get(filtre.getKey() + "_id").toString()));
            }
        }
        return records;
    }

    // {data: [...], meta: {current_page, last_page, per_page, total}}
    public static JSONObject page(String collection, List<JSONObject> records, ServeurStandIn.Requete requete) {
        return page(records, requete, 10, morceau -> donnees.vues(collection, morceau));
    }

    // de même, pour des enregistrements déjà rendus tels que le serveur les montre
    public static JSONObject page(List<JSONObject> vues, ServeurStandIn.Requete requete, int parDefaut) {
        return page(vues, requete, parDefaut, JSONArray::new);
    }

    private static JSONObject page(List<JSONObject> records, ServeurStandIn.Requete requete, int parDefaut, Function<List<JSONObject>, JSONArray> vues) {
        int parPage = Integer.parseInt(requete.param("per_page", String.valueOf(parDefaut)));
        int total = records.size();
        int dernierePage = Math.max(1, (total + parPage - 1) / parPage);
        int page = Math.min(Math.max(1, Integer.parseInt(requete.param("page", "1"))), dernierePage);
        List<JSONObject> morceau = records.subList(Math.min(total, (page - 1) * parPage), Math.min(total, page * parPage));
        JSONObject meta = new JSONObject().put("current_page", page).put("last_page", dernierePage).put("per_page", parPage).put("total", total);
        return new JSONObject().put("data", vues.apply(morceau)).put("meta", meta);
    }
}
