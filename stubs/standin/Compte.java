// Stand-in for the product's REST server (not the real server): the one account, its sessions and its offer.
// The offer is the product's billing: the stand-in answers the unpaid offer (FREE, no extra module);
// only a test's own Java call to setOffre sets a paid one, no route does.
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Compte {

    private final JSONObject reglages;
    // token -> qui l'a reçu : "" le compte lui-même, sinon l'id de son collaborateur (collection users)
    private final Map<String, String> tokens = new HashMap<>();
    private String offre = "FREE";
    private List<String> modules = new ArrayList<>();

    public Compte(Path fichier) throws Exception {
        reglages = new JSONObject(new String(Files.readAllBytes(fichier), StandardCharsets.UTF_8));
    }

    public JSONObject reglages() {
        return reglages;
    }

    // le compte, ou un de ses collaborateurs (ajoutés dans la configuration), par son email et son mot de passe
    public synchronized String connecter(String email, String motDePasse) {
        String qui = null;
        if (reglages.getString("email").equalsIgnoreCase(email) && reglages.getString("password").equals(motDePasse)) {
            qui = "";
        }
        for (JSONObject collaborateur : ServeurStandIn.donnees.liste("users")) {
            if (qui == null && collaborateur.optString("email").equalsIgnoreCase(email) && collaborateur.optString("password").equals(motDePasse)) {
                qui = collaborateur.getString("id");
            }
        }
        if (qui == null) {
            return null;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, qui);
        return token;
    }

    // le token d'un collaborateur supprimé ne vaut plus rien
    public synchronized boolean valide(String token) {
        return token != null && tokens.containsKey(token) && (tokens.get(token).isEmpty() || collaborateur(token) != null);
    }

    // le collaborateur à qui ce token appartient ; null pour le compte lui-même
    public synchronized JSONObject collaborateur(String token) {
        String qui = tokens.get(token);
        return qui == null || qui.isEmpty() ? null : ServeurStandIn.donnees.trouver("users", qui);
    }

    public synchronized String email(String token) {
        return collaborateur(token) == null ? reglages.getString("email") : collaborateur(token).getString("email");
    }

    public synchronized void revoquer(String token) {
        tokens.remove(token);
    }

    public synchronized void revoquerTout() {
        tokens.clear();
    }

    // appel Java réservé aux tests : offre payante et ses modules supplémentaires
    public synchronized void setOffre(String designation, String... modulesSupp) {
        offre = designation;
        modules = new ArrayList<>(Arrays.asList(modulesSupp));
    }

    public synchronized JSONObject utilisateur() {
        return reglages.getJSONObject("user");
    }

    // l'utilisateur tel que la connexion le rend (ModeleUserAdmin.fromJsonLogin) : le compte, ou le collaborateur
    // connecté avec ses propres nom, email, droits et caisse, et l'offre, la devise et les réglages du compte
    public synchronized JSONObject vueUtilisateur(Donnees donnees, String token) {
        JSONObject user = new JSONObject(utilisateur().toString());
        user.put("email", reglages.getString("email"));
        JSONObject collaborateur = collaborateur(token);
        if (collaborateur != null) {
            for (String cle : new String[]{"id", "name", "email", "telephone", "droits_acces"}) {
                user.put(cle, collaborateur.get(cle));
            }
            user.put("role", "0");
        }
        user.put("version_systeme", reglages.getJSONObject("version_systeme"));
        user.put("offre", new JSONObject().put("id", 1).put("designation", offre));
        if (!modules.isEmpty()) {
            JSONArray liste = new JSONArray();
            for (int i = 0; i < modules.size(); i++) {
                liste.put(new JSONObject().put("id", String.valueOf(i + 1)).put("designation", modules.get(i)));
            }
            user.put("modules_supp", liste);
        }
        List<JSONObject> passagers = donnees.liste("clients", c -> c.optBoolean("is_passager"));
        user.put("client_passage", passagers.isEmpty() ? JSONObject.NULL : donnees.vue("clients", passagers.get(0)));
        List<JSONObject> fournisseurs = donnees.liste("fournisseurs");
        user.put("fournisseur_passage", fournisseurs.isEmpty() ? JSONObject.NULL : fournisseurs.get(0));
        List<JSONObject> depots = donnees.liste("depots");
        user.put("depot_initial", depots.isEmpty() ? JSONObject.NULL : depots.get(0));
        List<JSONObject> caisses = donnees.liste("caisses");
        if (collaborateur != null && collaborateur.opt("caisse_id") != null) {
            user.put("caisse_id", collaborateur.get("caisse_id"));
        } else if (!caisses.isEmpty()) {
            user.put("caisse_id", caisses.get(0).get("id"));
        }
        double creditClient = 0;
        for (JSONObject client : donnees.liste("clients")) {
            creditClient += Donnees.nombre(client.opt("credit_initial"));
        }
        double creditFournisseur = 0;
        for (JSONObject fournisseur : fournisseurs) {
            creditFournisseur += Donnees.nombre(fournisseur.opt("solde_initial"));
        }
        user.put("credit_client", creditClient);
        user.put("credit_fournisseur", creditFournisseur);
        return user;
    }

    public JSONObject createur() {
        return new JSONObject().put("id", utilisateur().get("id").toString()).put("name", utilisateur().getString("name"));
    }
}
