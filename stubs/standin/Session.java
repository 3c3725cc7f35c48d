// Stand-in for the product's REST server (not the real server): login, saved-token login, logout (one session or all),
// the account's language and working year, system version.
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
            return ok(new JSONObject().put("user", compte.vueUtilisateur(donnees, token)).put("token", token));
        });
        ServeurStandIn.routePublique("POST", "login-token", requete -> {
            if (!compte.valide(requete.token()) || !compte.email(requete.token()).equalsIgnoreCase(requete.corps().optString("email"))) {
                return message(401, "Unauthenticated.");
            }
            return ok(new JSONObject().put("user", compte.vueUtilisateur(donnees, requete.token())));
        });
        ServeurStandIn.route("POST", "logout", requete -> {
            compte.revoquer(requete.token());
            return message(200, "deconnexion reussie");
        });
        ServeurStandIn.route("POST", "logout-all", requete -> {
            compte.revoquerTout();
            return message(200, "deconnexion reussie");
        });
        // langue et année de travail du compte, gardées pour les connexions suivantes
        ServeurStandIn.route("POST", "update-langage", requete -> {
            String langage = requete.corps().optString("langage");
            if (!langage.equals("fr") && !langage.equals("arb")) {
                return message(422, "Langue inconnue : " + langage);
            }
            compte.utilisateur().put("langage", langage);
            return ok(new JSONObject().put("langage", langage).put("message", "Langue modifiée"));
        });
        ServeurStandIn.route("POST", "update-annee", requete -> {
            String annee = requete.corps().optString("annee");
            if (!annee.matches("\\d{4}")) {
                return message(422, "Année invalide : " + annee);
            }
            compte.utilisateur().put("annee", annee);
            return ok(new JSONObject().put("data", new JSONObject().put("annee", annee)));
        });
        ServeurStandIn.routePublique("GET", "version-systeme", requete
                -> ok(new JSONObject().put("data", new JSONObject().put("version", compte.reglages().getJSONObject("version_systeme").getString("version")))));
    }
}
