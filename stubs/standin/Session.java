// Stand-in for the product's REST server (not the real server): login, saved-token login, logout, system version.
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.message;
import static standin.ServeurStandIn.ok;

import org.json.JSONObject;

class Session {

    static void enregistrer() {
        ServeurStandIn.routePublique("POST", "login", requete -> {
            String token = compte.connecter(requete.corps().optString("email"), requete.corps().optString("password"));
            if (token == null) {
                return message(401, "Email ou mot de passe incorrect");
            }
            return ok(new JSONObject().put("user", compte.vueUtilisateur(donnees)).put("token", token));
        });
        ServeurStandIn.routePublique("POST", "login-token", requete -> {
            if (!compte.valide(requete.token()) || !compte.reglages().getString("email").equalsIgnoreCase(requete.corps().optString("email"))) {
                return message(401, "Unauthenticated.");
            }
            return ok(new JSONObject().put("user", compte.vueUtilisateur(donnees)));
        });
        ServeurStandIn.route("POST", "logout", requete -> {
            compte.revoquer(requete.token());
            return message(200, "deconnexion reussie");
        });
        ServeurStandIn.routePublique("GET", "version-systeme", requete
                -> ok(new JSONObject().put("data", new JSONObject().put("version", compte.reglages().getJSONObject("version_systeme").getString("version")))));
    }
}
