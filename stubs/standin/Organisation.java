// Stand-in for the product's REST server (not the real server): the reference data of the Organisation menu —
// product categories and sub-categories, product options and sub-options, brands, delivery cities,
// expense types, service states, client categories.
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.message;
import static standin.ServeurStandIn.ok;

import org.json.JSONArray;
import org.json.JSONObject;

class Organisation {

    static void enregistrer() {
        for (String collection : new String[]{"categories", "marques", "options", "villes-livraison", "types-charges",
            "etats-prestation", "categories-clients"}) {
            ServeurStandIn.ressource(collection);
        }
        // nombre de produits (exemplaires) rangés dans la catégorie
        donnees.calculer("categories", categorie -> categorie.put("nombre_produits", donnees.liste("exemplaires", e -> categorie.get("id").toString()
                .equals(donnees.trouver("articles-modeles", e.getString("produit_id")).optString("sous_categorie_id"))).size()));
        // une option arrive avec ses sous-options {nom} : chacune reçoit son id et sa date
        ServeurStandIn.route("POST", "options", requete -> {
            JSONObject option = donnees.creer("options", sousOptions(requete.corps()), compte.createur());
            return ok(new JSONObject().put("message", "Ajouté avec succès").put("data", option));
        });
        ServeurStandIn.route("POST", "options/([^/]+)", requete -> {
            JSONObject option = donnees.modifier("options", requete.chemin().group(1), sousOptions(requete.corps()));
            return option == null ? message(404, "Introuvable")
                    : ok(new JSONObject().put("message", "Modifié avec succès").put("data", option));
        });
    }

    private static JSONObject sousOptions(JSONObject option) {
        JSONArray liste = option.optJSONArray("sous_options");
        JSONArray numerotees = new JSONArray();
        for (int i = 0; liste != null && i < liste.length(); i++) {
            JSONObject sousOption = new JSONObject(liste.getJSONObject(i).toString());
            if (!sousOption.has("id") || sousOption.isNull("id")) {
                sousOption.put("id", donnees.nouvelId());
            }
            sousOption.put("created_at", option.optString("created_at", java.time.LocalDate.now().toString()));
            numerotees.put(sousOption);
        }
        return new JSONObject(option.toString()).put("sous_options", numerotees);
    }
}
