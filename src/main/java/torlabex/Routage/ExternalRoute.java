package torlabex.Routage;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

// Routes du serveur REST, relatives : NetworkApi les préfixe par ConfigServeur.adresse.
// Convention des ressources (stubs/README.md) : GET api/v1/x liste paginée (?page=, ?search=),
// GET api/v1/x/all liste complète, GET api/v1/x/{id} détails, POST api/v1/x création,
// POST api/v1/x/{id} modification, POST api/v1/x/{id}/delete suppression.
public class ExternalRoute {

    private static final String api = "/api/v1/";

    public static String getRouteSearch(String route, String term) {
        return route + "?search=" + URLEncoder.encode(term, StandardCharsets.UTF_8);
    }

    // session
    public static String getRouteLogin() {
        return api + "login";
    }

    public static String getRouteLoginWithToken() {
        return api + "login-token";
    }

    public static String getRouteLogout() {
        return api + "logout";
    }
}
