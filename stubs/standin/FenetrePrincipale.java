// Stand-in for the product's REST server (not the real server): what the main window reads besides the session —
// the urgent-clients count of its badge, and the cash registers of its side panel.
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.ok;

import org.json.JSONObject;

class FenetrePrincipale {

    static void enregistrer() {
        // clients signalés urgents (par le serveur) et pas encore traités
        ServeurStandIn.route("GET", "clients-urgents/count", requete -> ok(new JSONObject()
                .put("non_traites", donnees.liste("clients-urgents", c -> !"traite".equals(c.optString("statut", "non_traite"))).size())
                .put("traites", donnees.liste("clients-urgents", c -> "traite".equals(c.optString("statut"))).size())));
        ServeurStandIn.ressource("caisses");
        // une nouvelle caisse reçoit son numéro ; son montant de départ est le total envoyé, rien n'y est encore encaissé
        ServeurStandIn.route("POST", "caisses", requete -> {
            JSONObject caisse = new JSONObject(requete.corps().toString())
                    .put("numero", String.valueOf(donnees.liste("caisses").size() + 1))
                    .put("total", requete.corps().optString("total", "0"))
                    .put("encaissement", "0").put("virement", "0");
            return ok(new JSONObject().put("message", "Ajouté avec succès").put("data", donnees.creer("caisses", caisse, compte.createur())));
        });
    }
}
