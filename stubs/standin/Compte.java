// Stand-in for the product's REST server (not the real server): the one account, its sessions and its offer.
// The offer is the product's billing: the stand-in answers the unpaid offer (FREE, no extra module);
// only a test's own Java call to setOffre sets a paid one, no route does.
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Compte {

    private final JSONObject reglages;
    private final Set<String> tokens = new HashSet<>();
    private String offre = "FREE";
    private List<String> modules = new ArrayList<>();

    public Compte(Path fichier) throws Exception {
        reglages = new JSONObject(new String(Files.readAllBytes(fichier), StandardCharsets.UTF_8));
    }

    public JSONObject reglages() {
        return reglages;
    }

    public synchronized String connecter(String email, String motDePasse) {
        if (!reglages.getString("email").equalsIgnoreCase(email) || !reglages.getString("password").equals(motDePasse)) {
            return null;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return token;
    }

    public synchronized boolean valide(String token) {
        return token != null && tokens.contains(token);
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

    // l'utilisateur tel que la connexion le rend (ModeleUserAdmin.fromJsonLogin)
    public synchronized JSONObject vueUtilisateur(Donnees donnees) {
        JSONObject user = new JSONObject(utilisateur().toString());
        user.put("email", reglages.getString("email"));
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
        if (!caisses.isEmpty()) {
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
