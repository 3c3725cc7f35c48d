// Stand-in for the product's REST server (not the real server): service quotes ("devis-prestation": a client, service
// lines "types" and product lines "exemplaires", TVA, stamp duty, discount, state), numbered, read with their lines
// and totals as a prestation is (Prestations.calculer), listed and searched by number, client or state; they take
// nothing from the stock. Also the service types' pictures, kept as links as the products' are.
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.message;
import static standin.ServeurStandIn.ok;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class DevisPrestations {

    static void enregistrer() {
        ServeurStandIn.ressource("devis-prestation");
        donnees.lier("devis-prestation", "client", "clients");
        donnees.lier("devis-prestation", "etat", "etats-prestation");
        donnees.calculer("devis-prestation", Prestations::calculer);

        // ?search= : le numéro, le client ou l'état ; 15 par page, comme la liste des devis compte ses pages
        ServeurStandIn.route("GET", "devis-prestation", requete -> {
            String terme = requete.param("search", "").toLowerCase();
            List<JSONObject> vues = new ArrayList<>();
            for (JSONObject devis : donnees.liste("devis-prestation")) {
                JSONObject vue = donnees.vue("devis-prestation", devis);
                String texte = vue.optString("numero") + " " + (vue.optJSONObject("client") == null ? "" : vue.getJSONObject("client").optString("nom"))
                        + " " + (vue.optJSONObject("etat") == null ? "" : vue.getJSONObject("etat").optString("designation"));
                if (texte.toLowerCase().contains(terme)) {
                    vues.add(vue);
                }
            }
            return ok(Ressources.page(vues, requete, 15));
        });
        ServeurStandIn.route("POST", "devis-prestation", requete -> {
            String refus = refus(requete.corps());
            if (refus != null) {
                return message(422, refus);
            }
            int numero = 0;
            for (JSONObject devis : donnees.liste("devis-prestation")) {
                numero = Math.max(numero, devis.optInt("numero"));
            }
            JSONObject devis = donnees.creer("devis-prestation", requete.corps().put("numero", numero + 1).put("code_barre", Produits.nouveauCode()), compte.createur());
            return ok(new JSONObject().put("message", "Ajouté avec succès").put("data", donnees.vue("devis-prestation", devis)));
        });
        ServeurStandIn.route("POST", "devis-prestation/([^/]+)", requete -> {
            String refus = refus(requete.corps());
            if (refus != null) {
                return message(422, refus);
            }
            JSONObject devis = donnees.modifier("devis-prestation", requete.chemin().group(1), requete.corps());
            return devis == null ? message(404, "Introuvable")
                    : ok(new JSONObject().put("message", "Modifié avec succès").put("data", donnees.vue("devis-prestation", devis)));
        });

        // un type de service : sa photo envoyée en data:…;base64 est gardée et rendue par son lien
        ServeurStandIn.route("POST", "types-services(?:/([^/]+))?", requete -> {
            JSONObject corps = requete.corps();
            if (corps.has("photo")) {
                corps.put("photo", Produits.image(corps.get("photo")));
            }
            String id = requete.chemin().group(1);
            JSONObject type = id == null ? donnees.creer("types-services", corps, compte.createur()) : donnees.modifier("types-services", id, corps);
            return type == null ? message(404, "Introuvable")
                    : ok(new JSONObject().put("message", id == null ? "Ajouté avec succès" : "Modifié avec succès").put("data", type));
        });
    }

    // un devis sans client, ou sans service ni article, est refusé ; les lignes absentes du corps sont vides
    private static String refus(JSONObject corps) {
        for (String lignes : new String[]{"types", "exemplaires"}) {
            corps.put(lignes, corps.optJSONArray(lignes) == null ? new JSONArray() : corps.getJSONArray(lignes));
        }
        if (donnees.trouver("clients", corps.optString("client_id")) == null) {
            return "Le client est obligatoire";
        }
        return corps.getJSONArray("types").isEmpty() && corps.getJSONArray("exemplaires").isEmpty() ? "Le devis n'a ni service ni article" : null;
    }
}
