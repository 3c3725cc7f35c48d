// Stand-in for the product's REST server (not the real server): a small working replacement, JDK HTTP server
// and org.json, that stores in memory what the program sends and computes every answer from those records.
// Conventions (how an ExternalRoute path maps to stored records): stubs/README.md.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServeurStandIn {

    public static Compte compte;
    public static Donnees donnees;
    private static HttpServer serveur;
    private static final AtomicInteger enCours = new AtomicInteger();
    private static volatile long derniere;
    private static final List<Route> routes = new ArrayList<>();
    private static final Set<String> ressources = new HashSet<>();

    public record Requete(String methode, Matcher chemin, Map<String, String> query, JSONObject corps, String token) {
        public String param(String nom, String defaut) {
            String valeur = query.get(nom);
            return valeur == null || valeur.isEmpty() ? defaut : valeur;
        }
    }

    // json : un JSONObject, ou les octets d'une image (PNG)
    public record Reponse(int statut, Object json) {
    }

    // une demande que le serveur refuse (quantité insuffisante…) : 422 avec ce message
    public static class Refus extends RuntimeException {
        public Refus(String message) {
            super(message);
        }
    }

    public interface Action {
        Reponse traiter(Requete requete) throws Exception;
    }

    private record Route(String methode, Pattern chemin, boolean publique, Action action) {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        Path fichier = Paths.get(args.length > 1 ? args[1] : "stubs/compte.json");
        demarrer(port, fichier);
        System.out.println("Serveur de remplacement TorlaBex sur http://localhost:" + serveur.getAddress().getPort() + " (compte " + compte.reglages().getString("email") + ")");
    }

    // port 0 : un port libre ; rend le port choisi
    public static synchronized int demarrer(int port, Path fichierCompte) throws Exception {
        compte = new Compte(fichierCompte);
        donnees = new Donnees();
        routes.clear();
        ressources.clear();
        Session.enregistrer();
        FenetrePrincipale.enregistrer();
        Organisation.enregistrer();
        Produits.enregistrer();
        Clients.enregistrer();
        GestionInterne.enregistrer();
        AlertesStock.enregistrer();
        RessourcesHumaines.enregistrer();
        Ventes.enregistrer();
        Achats.enregistrer();
        Prestations.enregistrer();
        DevisPrestations.enregistrer();
        Parametres.enregistrer();
        Tresorerie.enregistrer();
        ReservationsAbonnements.enregistrer();
        CRM.enregistrer();
        VentesFaciliteCommandeDevis.enregistrer();
        Commandes.enregistrer();
        Marketplace.enregistrer();
        Analyses.enregistrer();
        JSONObject enregistrements = compte.reglages().optJSONObject("enregistrements");
        if (enregistrements != null) {
            for (String collection : enregistrements.keySet()) {
                JSONArray liste = enregistrements.getJSONArray(collection);
                for (int i = 0; i < liste.length(); i++) {
                    donnees.creer(collection, liste.getJSONObject(i), compte.createur());
                }
            }
        }
        serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        serveur.createContext("/", echange -> {
            enCours.incrementAndGet();
            try {
                repondre(echange);
            } finally {
                derniere = System.currentTimeMillis();
                enCours.decrementAndGet();
            }
        });
        serveur.start();
        return serveur.getAddress().getPort();
    }

    // l'adresse où le serveur répond (pour les liens qu'il rend : images, codes-barres)
    public static String adresse() {
        return "http://localhost:" + serveur.getAddress().getPort();
    }

    // attend que plus aucune requête ne soit en cours ni n'arrive depuis 250 ms (au plus 10 s) : ce que le programme
    // recharge encore (une liste après la fermeture d'une fenêtre) finit contre ce serveur
    public static void attendreLeCalme() throws InterruptedException {
        long debut = System.currentTimeMillis();
        while ((enCours.get() > 0 || System.currentTimeMillis() - Math.max(derniere, debut) < 250) && System.currentTimeMillis() - debut < 10000) {
            Thread.sleep(20);
        }
    }

    public static synchronized void arreter() {
        if (serveur != null) {
            serveur.stop(0);
            serveur = null;
        }
    }

    public static void route(String methode, String chemin, Action action) {
        routes.add(new Route(methode, Pattern.compile(chemin), false, action));
    }

    public static void routePublique(String methode, String chemin, Action action) {
        routes.add(new Route(methode, Pattern.compile(chemin), true, action));
    }

    // collection servie par la convention générique (liste paginée, all, détails, création, modification, suppression)
    public static void ressource(String collection) {
        ressources.add(collection);
    }

    public static Reponse ok(Object json) {
        return new Reponse(200, json);
    }

    public static Reponse message(int statut, String texte) {
        return new Reponse(statut, new JSONObject().put("message", texte));
    }

    private static void repondre(HttpExchange echange) throws IOException {
        Reponse reponse;
        try {
            reponse = Analyses.noter(echange, traiter(echange));
        } catch (Refus refus) {
            reponse = message(422, refus.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            reponse = message(500, "Erreur du serveur : " + ex.getMessage());
        }
        boolean octets = reponse.json() instanceof byte[];
        byte[] corps = octets ? (byte[]) reponse.json() : reponse.json().toString().getBytes(StandardCharsets.UTF_8);
        echange.getResponseHeaders().set("Content-Type", octets ? "image/png" : "application/json; charset=utf-8");
        echange.sendResponseHeaders(reponse.statut(), corps.length);
        try (OutputStream sortie = echange.getResponseBody()) {
            sortie.write(corps);
        }
    }

    private static Reponse traiter(HttpExchange echange) throws Exception {
        String chemin = echange.getRequestURI().getPath();
        if (!chemin.startsWith("/api/v1/")) {
            return message(404, "Route introuvable");
        }
        chemin = chemin.substring("/api/v1/".length());
        Map<String, String> query = new LinkedHashMap<>();
        String brut = echange.getRequestURI().getRawQuery();
        if (brut != null) {
            for (String paire : brut.split("&")) {
                int egal = paire.indexOf('=');
                if (egal > 0) {
                    query.put(URLDecoder.decode(paire.substring(0, egal), StandardCharsets.UTF_8),
                            URLDecoder.decode(paire.substring(egal + 1), StandardCharsets.UTF_8));
                }
            }
        }
        byte[] octets = echange.getRequestBody().readAllBytes();
        String texte = new String(octets, StandardCharsets.UTF_8).trim();
        JSONObject corps = texte.startsWith("{") ? new JSONObject(texte) : new JSONObject();
        // un envoi multipart (fichier) : son corps brut, octet pour caractère, et son en-tête (CRM.parties le lit)
        String typeCorps = String.valueOf(echange.getRequestHeaders().getFirst("Content-Type"));
        if (typeCorps.startsWith("multipart/")) {
            corps.put("multipart", new String(octets, StandardCharsets.ISO_8859_1)).put("content_type", typeCorps);
        }
        String autorisation = echange.getRequestHeaders().getFirst("Authorization");
        String token = autorisation != null && autorisation.startsWith("Bearer ") ? autorisation.substring(7) : null;
        String methode = echange.getRequestMethod();

        for (Route route : routes) {
            Matcher matcher = route.chemin().matcher(chemin);
            if (route.methode().equals(methode) && matcher.matches()) {
                if (!route.publique() && !compte.valide(token)) {
                    return message(401, "Unauthenticated.");
                }
                return route.action().traiter(new Requete(methode, matcher, query, corps, token));
            }
        }
        Matcher generique = Pattern.compile("([a-z0-9-]+)(?:/([^/]+))?(?:/(delete))?").matcher(chemin);
        if (!generique.matches() || !ressources.contains(generique.group(1))) {
            return message(404, "Route introuvable");
        }
        if (!compte.valide(token)) {
            return message(401, "Unauthenticated.");
        }
        return Ressources.traiter(new Requete(methode, generique, query, corps, token));
    }
}
