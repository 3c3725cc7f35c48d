/*
 * Calls the REST server. Each public method builds its request through requete, sends it
 * synchronously on the shared client, then either parses the body as JSON or a String through
 * corps, returns a readable message through message, or returns the bare status code. Calls
 * through corps, and httpGetBytes, throw an IOException carrying the body for status 400 or above;
 * httpPost, httpPostDelete, the status-returning calls, LoginWithToken and Logout do not check the
 * status. The token is read from FXMLLoginController.user at each call, so calls made after login
 * carry it.
 */
package torlabex.Helpers;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import torlabex.Login.FXMLLoginController;
import torlabex.Routage.ExternalRoute;

// Appels du serveur REST : chaque route relative (ExternalRoute) est préfixée par ConfigServeur.adresse,
// le token de l'utilisateur connecté part dans l'en-tête Authorization.
public class NetworkApi {

    /**
     * One client is shared by all calls: 10 seconds to connect, plus a 60-second limit that
     * requete sets on each request.
     */
    private static final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private static HttpRequest.Builder requete(String route, boolean avecToken) {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(ConfigServeur.adresse + encoder(route)))
                .timeout(Duration.ofSeconds(60))
                .header("Accept", "application/json");
        // With no logged-in user or no token, the request is sent without Authorization rather
        // than failing.
        if (avecToken && FXMLLoginController.user != null && FXMLLoginController.user.getToken() != null) {
            builder.header("Authorization", "Bearer " + FXMLLoginController.user.getToken());
        }
        return builder;
    }

    // les écrans collent parfois le texte recherché tel quel dans la route : ses caractères interdits dans une URL sont encodés
    private static String encoder(String route) {
        StringBuilder resultat = new StringBuilder();
        // Works on UTF-8 bytes so each non-ASCII character is percent-encoded byte by byte: "é"
        // becomes "%C3%A9" and a space becomes "%20".
        for (byte octet : route.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (octet & 0xff);
            // Other printable ASCII passes through, including "%", "/", "?" and "&", so an already
            // encoded route or a query string is left as it is.
            if (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
                resultat.append(c);
            } else {
                resultat.append(String.format("%%%02X", octet & 0xff));
            }
        }
        return resultat.toString();
    }

    private static HttpRequest.BodyPublisher json(JSONObject body) {
        // A null body is sent as "{}".
        return HttpRequest.BodyPublishers.ofString(body == null ? "{}" : body.toString(), StandardCharsets.UTF_8);
    }

    private static HttpResponse<String> envoyer(HttpRequest request) throws Exception {
        return client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    // une réponse en erreur devient une exception dont le message est le corps JSON du serveur
    private static String corps(HttpResponse<String> response) throws IOException {
        // Any status of 400 or above becomes an IOException whose message is the body, which
        // callers such as the login screen parse as JSON.
        if (response.statusCode() >= 400) {
            throw new IOException(response.body());
        }
        return response.body();
    }

    // message lisible du serveur, affiché tel quel par les écrans
    private static String message(HttpResponse<String> response) {
        // A JSON object with a "message" key yields that value, so {"message":"Supprimé"} gives
        // "Supprimé"; any other body, JSON or not, is returned whole.
        String body = response.body();
        try {
            JSONObject object = new JSONObject(body);
            if (object.has("message")) {
                return object.get("message").toString();
            }
        } catch (Exception ex) {
            // réponse non JSON : le texte brut est le message
        }
        return body;
    }

    public static JSONObject httpGet(String route) throws Exception {
        return new JSONObject(corps(envoyer(requete(route, true).GET().build())));
    }

    public static JSONObject httpGetSansToken(String route) throws Exception {
        return new JSONObject(corps(envoyer(requete(route, false).GET().build())));
    }

    public static JSONArray httpGetArray(String route) throws Exception {
        return new JSONArray(corps(envoyer(requete(route, true).GET().build())));
    }

    public static String httpGetString(String route) throws Exception {
        return corps(envoyer(requete(route, true).GET().build()));
    }

    /**
     * Unlike the other GETs the body stays as bytes; only an error body is decoded as UTF-8 into
     * the exception.
     */
    public static byte[] httpGetBytes(String route) throws Exception {
        HttpResponse<byte[]> response = client.send(requete(route, true).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
        if (response.statusCode() >= 400) {
            throw new IOException(new String(response.body(), StandardCharsets.UTF_8));
        }
        return response.body();
    }

    public static String httpPost(JSONObject body, String route) throws Exception {
        return message(envoyer(requete(route, true).header("Content-Type", "application/json").POST(json(body)).build()));
    }

    public static int httpPostAvecResponse(JSONObject body, String route) throws Exception {
        // Only the status code is returned; the body is discarded.
        return envoyer(requete(route, true).header("Content-Type", "application/json").POST(json(body)).build()).statusCode();
    }

    public static JSONObject httpPostToGet(JSONObject body, String route) throws Exception {
        return new JSONObject(corps(envoyer(requete(route, true).header("Content-Type", "application/json").POST(json(body)).build())));
    }

    public static JSONObject httpPutToGet(JSONObject body, String route) throws Exception {
        return new JSONObject(corps(envoyer(requete(route, true).header("Content-Type", "application/json").PUT(json(body)).build())));
    }

    public static JSONObject httpPostMultipartToGet(File file, String fieldName, Map<String, String> fields, String route) throws Exception {
        // A random boundary keeps the delimiter from appearing by chance in the file content.
        String limite = "----torlabex" + UUID.randomUUID();
        StringBuilder texte = new StringBuilder();
        if (fields != null) {
            // Each text field becomes its own part ahead of the file part; names and values are
            // written as given, without escaping.
            for (Map.Entry<String, String> field : fields.entrySet()) {
                texte.append("--").append(limite).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(field.getKey()).append("\"\r\n\r\n")
                        .append(field.getValue()).append("\r\n");
            }
        }
        texte.append("--").append(limite).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"").append(file.getName()).append("\"\r\n")
                .append("Content-Type: ").append(Files.probeContentType(file.toPath()) == null ? "application/octet-stream" : Files.probeContentType(file.toPath())).append("\r\n\r\n");
        byte[] debut = texte.toString().getBytes(StandardCharsets.UTF_8);
        byte[] contenu = Files.readAllBytes(file.toPath());
        byte[] fin = ("\r\n--" + limite + "--\r\n").getBytes(StandardCharsets.UTF_8);
        // The body is assembled as bytes so the file content reaches the server unchanged, without
        // a pass through String encoding.
        byte[] corps = new byte[debut.length + contenu.length + fin.length];
        System.arraycopy(debut, 0, corps, 0, debut.length);
        System.arraycopy(contenu, 0, corps, debut.length, contenu.length);
        System.arraycopy(fin, 0, corps, debut.length + contenu.length, fin.length);
        return new JSONObject(corps(envoyer(requete(route, true)
                .header("Content-Type", "multipart/form-data; boundary=" + limite)
                .POST(HttpRequest.BodyPublishers.ofByteArray(corps)).build())));
    }

    public static String httpPostDelete(String route) throws Exception {
        // Deletes go out as a POST with an empty body; the server's message is returned whatever
        // the status.
        return message(envoyer(requete(route, true).POST(HttpRequest.BodyPublishers.noBody()).build()));
    }

    public static int httpDelete(String route) throws Exception {
        // Uses the DELETE verb and returns only the status code.
        return envoyer(requete(route, true).DELETE().build()).statusCode();
    }

    // session enregistrée : le serveur renvoie l'utilisateur si le token est encore valide, {"message":"Unauthenticated."} sinon
    public static JSONObject LoginWithToken(String email, String token) throws Exception {
        JSONObject body = new JSONObject();
        body.put("email", email);
        // The saved token is set by hand and avecToken is false, since no user is logged in yet
        // when a saved session is checked.
        HttpRequest request = requete(ExternalRoute.getRouteLoginWithToken(), false)
                .header("Authorization", "Bearer " + token)
                .header("Content-Type", "application/json").POST(json(body)).build();
        // The body is parsed whatever the status, so an expired token gives back the
        // {"message":...} object instead of an exception; a non-JSON body makes the JSONObject
        // constructor throw.
        return new JSONObject(envoyer(request).body());
    }

    public static JSONObject Logout(String route) throws Exception {
        // As with LoginWithToken, the answer is parsed without checking the status.
        return new JSONObject(envoyer(requete(route, true).POST(HttpRequest.BodyPublishers.noBody()).build()).body());
    }
}
