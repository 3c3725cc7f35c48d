// Stand-in for the product's REST server (not the real server): the settings. The account's collaborators ("users":
// identity, password, cash register, rights droits_acces, followed collaborators, depots; they log in through Compte);
// the company profile, the shop details, the password and the stock-exit order, kept on the account; the countries,
// cities and currencies of the profile (the JDK's and ICU's own lists); the Facebook Messenger connections and their
// agent settings ("facebook-connexions"), the setup info answered from this server's own address, the agent's states
// and guide. Meta and the AI agent are outside services: nothing is sent to them.
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.message;
import static standin.ServeurStandIn.ok;

import com.ibm.icu.text.TimeZoneNames;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class Parametres {

    private static final List<String> MAGASIN = List.of("nom_magasin", "telephone", "siteweb", "adresse", "description",
            "facebook", "instagram", "twitter", "linkedin");
    private static final List<String> PROFIL = List.of("name", "nif", "nis", "rc", "article_imposition", "retenu", "impot_revenu_global");
    private static final List<String> DOSSIERS = List.of("prospection", "commande", "prestation");

    static void enregistrer() {
        donnees.lier("users", "caisse", "caisses");
        donnees.calculer("users", Parametres::vueUtilisateur);
        ServeurStandIn.route("POST", "users", requete -> ok(new JSONObject().put("message", "Utilisateur ajouté avec succès")
                .put("data", donnees.vue("users", utilisateur(requete.corps(), null)))));
        ServeurStandIn.route("POST", "users/([^/]+)", requete -> {
            JSONObject user = donnees.trouver("users", requete.chemin().group(1));
            return user == null ? message(404, "Introuvable") : ok(new JSONObject().put("message", "Utilisateur modifié avec succès")
                    .put("data", donnees.vue("users", utilisateur(requete.corps(), user))));
        });
        ServeurStandIn.route("POST", "users/([^/]+)/delete", requete -> donnees.supprimer("users", requete.chemin().group(1))
                ? message(200, "Utilisateur supprimé avec succès") : message(404, "Introuvable"));

        // le profil (ModeleUserAdmin.UpdateUser) : l'entreprise et le magasin sur le compte ; nom, téléphone, email et mot de
        // passe sur celui qui est connecté ; rend l'utilisateur tel que la connexion le rend
        ServeurStandIn.route("POST", "update-profil", requete -> {
            JSONObject corps = requete.corps(), user = compte.utilisateur(), collaborateur = compte.collaborateur(requete.token());
            magasin(corps, collaborateur == null);
            for (String cle : PROFIL) {
                if (corps.has(cle)) {
                    (collaborateur != null && cle.equals("name") ? collaborateur : user).put(cle, corps.get(cle));
                }
            }
            if (corps.has("logo")) {
                user.put("logo", Produits.image(corps.get("logo")));
            }
            String ville = corps.optString("ville_id"), region = ville.isEmpty() ? "" : region(ville);
            if (corps.has("devise_id") && !devises().containsKey(corps.getString("devise_id"))) {
                throw new ServeurStandIn.Refus("Devise inconnue : " + corps.get("devise_id"));
            }
            if (!ville.isEmpty()) {
                user.put("ville", new JSONObject().put("id", ville).put("designation", nomVille(ville))).put("pays", pays(region));
            }
            if (corps.has("devise_id")) {
                user.put("devise", devises().get(corps.getString("devise_id")));
            }
            if (corps.has("password")) {
                (collaborateur != null ? collaborateur : compte.reglages()).put("password", corps.get("password"));
            }
            return ok(new JSONObject().put("user", compte.vueUtilisateur(donnees, requete.token())).put("message", "Profil modifié"));
        });
        // le mot de passe de celui qui est connecté : au moins 8 caractères, autre que l'actuel
        ServeurStandIn.route("POST", "update-password", requete -> {
            JSONObject collaborateur = compte.collaborateur(requete.token());
            JSONObject porteur = collaborateur != null ? collaborateur : compte.reglages();
            String nouveau = requete.corps().optString("password");
            if (nouveau.length() < 8) {
                throw new ServeurStandIn.Refus("Le mot de passe doit avoir au moins 8 caractères");
            }
            if (nouveau.equals(porteur.getString("password"))) {
                throw new ServeurStandIn.Refus("Le nouveau mot de passe doit être différent de l'ancien");
            }
            porteur.put("password", nouveau);
            return message(200, "Mot de passe modifié");
        });
        // l'ordre dans lequel Stock.sortir prend les lots
        ServeurStandIn.route("POST", "update-destockage", requete -> {
            String ordre = requete.corps().optString("ordre_destockage");
            if (!ordre.equals("ancien") && !ordre.equals("recent")) {
                throw new ServeurStandIn.Refus("Ordre de déstockage inconnu : " + ordre);
            }
            compte.utilisateur().put("ordre_destockage", ordre);
            return message(200, "Ordre de déstockage modifié");
        });
        // la fiche du magasin (Magasin.toJson), lue par infos-magasin (Ventes)
        ServeurStandIn.route("POST", "infos-magasin", requete -> {
            magasin(requete.corps(), compte.collaborateur(requete.token()) == null);
            return message(200, "Informations du magasin modifiées");
        });

        ServeurStandIn.routePublique("GET", "pays", requete -> {
            JSONArray liste = new JSONArray();
            for (String code : Locale.getISOCountries()) {
                liste.put(pays(code));
            }
            return ok(new JSONObject().put("data", liste));
        });
        // les villes d'un pays : celles qui nomment ses fuseaux horaires (ICU)
        ServeurStandIn.routePublique("GET", "pays/([^/]+)/villes", requete -> {
            JSONArray liste = new JSONArray();
            for (String ville : TimeZone.getAvailableIDs(TimeZone.SystemTimeZoneType.CANONICAL_LOCATION, requete.chemin().group(1), null)) {
                liste.put(new JSONObject().put("id", ville).put("designation", nomVille(ville)));
            }
            return ok(new JSONObject().put("data", liste));
        });
        ServeurStandIn.routePublique("GET", "devises", requete -> ok(new JSONObject().put("data", new JSONArray(devises().values()))));

        facebook();
    }

    // un collaborateur envoyé (ModeleUserAdmin.toJson) : ses droits sont les cases du compte ; l'email n'est qu'à un seul
    private static JSONObject utilisateur(JSONObject corps, JSONObject actuel) {
        String email = corps.optString("email").trim(), motDePasse = corps.optString("password");
        if (corps.optString("name").trim().isEmpty() || email.isEmpty()) {
            throw new ServeurStandIn.Refus("Le nom et l'email sont requis");
        }
        if ((actuel == null || !motDePasse.isEmpty()) && motDePasse.length() < 8) {
            throw new ServeurStandIn.Refus("Le mot de passe doit avoir au moins 8 caractères");
        }
        if (compte.reglages().getString("email").equalsIgnoreCase(email) || !donnees.liste("users", u -> u.getString("email").equalsIgnoreCase(email)
                && (actuel == null || !u.getString("id").equals(actuel.getString("id")))).isEmpty()) {
            throw new ServeurStandIn.Refus("Cet email est déjà utilisé");
        }
        JSONObject droits = new JSONObject();
        for (String cle : compte.utilisateur().getJSONObject("droits_acces").keySet()) {
            droits.put(cle, corps.optBoolean(cle));
        }
        JSONObject champs = new JSONObject().put("name", corps.getString("name").trim()).put("email", email)
                .put("caisse_id", corps.opt("caisse_id")).put("droits_acces", droits)
                .put("collaborateurs", corps.optJSONArray("collaborateurs") == null ? new JSONArray() : corps.getJSONArray("collaborateurs"))
                .put("depots_user", corps.optJSONArray("depots_user") == null ? new JSONArray() : corps.getJSONArray("depots_user"));
        // le mot de passe et le téléphone laissés vides à la modification restent ceux enregistrés
        for (String cle : new String[]{"password", "telephone"}) {
            if (actuel == null || !corps.optString(cle).isEmpty()) {
                champs.put(cle, corps.optString(cle));
            }
        }
        return actuel == null ? donnees.creer("users", champs, compte.createur()) : donnees.modifier("users", actuel.getString("id"), champs);
    }

    // un collaborateur tel que le serveur le montre : sans mot de passe, ses collaborateurs et dépôts lus
    private static void vueUtilisateur(JSONObject vue) {
        vue.remove("password");
        if (vue.isNull("caisse")) {
            vue.remove("caisse");
        }
        for (String[] lien : new String[][]{{"collaborateurs", "users"}, {"depots_user", "depots"}}) {
            JSONArray lus = new JSONArray();
            for (Object id : vue.optJSONArray(lien[0]) == null ? new JSONArray() : vue.getJSONArray(lien[0])) {
                JSONObject record = donnees.trouver(lien[1], id.toString());
                if (record != null) {
                    lus.put(lien[1].equals("users") ? new JSONObject().put("id", record.get("id")).put("name", record.get("name"))
                            .put("email", record.get("email")) : record);
                }
            }
            vue.put(lien[0], lus);
        }
    }

    // la fiche du magasin ; son email est celui du compte, que seul le compte change
    private static void magasin(JSONObject corps, boolean proprietaire) {
        JSONObject user = compte.utilisateur();
        for (String cle : MAGASIN) {
            if (corps.has(cle)) {
                user.put(cle, corps.get(cle));
            }
        }
        for (String cle : new String[]{"image", "cover"}) {
            if (corps.has(cle) && !corps.isNull(cle)) {
                user.put(cle, Produits.image(corps.get(cle)));
            }
        }
        if (corps.has("email") && proprietaire) {
            compte.reglages().put("email", corps.getString("email"));
        }
    }

    private static JSONObject pays(String code) {
        return new JSONObject().put("id", code).put("designation", new Locale("", code).getDisplayCountry(Locale.FRENCH));
    }

    // le pays d'une ville (son fuseau horaire) ; refuse une ville inconnue
    private static String region(String ville) {
        try {
            return TimeZone.getRegion(ville);
        } catch (IllegalArgumentException ex) {
            throw new ServeurStandIn.Refus("Ville inconnue : " + ville);
        }
    }

    private static String nomVille(String fuseau) {
        return TimeZoneNames.getInstance(ULocale.FRENCH).getExemplarLocationName(fuseau);
    }

    // les devises en usage (JDK), par code ; le symbole en français et en arabe du premier pays qui l'emploie
    private static TreeMap<String, JSONObject> devises() {
        TreeMap<String, JSONObject> devises = new TreeMap<>();
        for (String pays : Locale.getISOCountries()) {
            Currency devise = Currency.getInstance(new Locale("", pays));
            if (devise != null && !devises.containsKey(devise.getCurrencyCode())) {
                devises.put(devise.getCurrencyCode(), new JSONObject().put("id", devise.getCurrencyCode())
                        .put("designation_fr", devise.getSymbol(new Locale("fr", pays))).put("designation_ar", devise.getSymbol(new Locale("ar", pays)))
                        .put("en_lettres", devise.getDisplayName(Locale.FRENCH)));
            }
        }
        return devises;
    }

    private static void facebook() {
        // l'adresse que Meta appelle et le jeton de vérification du compte (tiré une fois, gardé)
        ServeurStandIn.route("GET", "facebook/setup-info", requete -> ok(new JSONObject()
                .put("callback_url", ServeurStandIn.adresse() + "/api/v1/facebook/webhook").put("verify_token", jetonDeVerification())));
        ServeurStandIn.route("GET", "facebook/connexions", requete -> {
            JSONArray liste = new JSONArray();
            donnees.liste("facebook-connexions").forEach(c -> liste.put(connexion(c)));
            return ok(liste);
        });
        ServeurStandIn.route("POST", "facebook/connexions", requete -> {
            JSONObject corps = requete.corps();
            String page = corps.optString("page_id").trim();
            if (page.isEmpty() || corps.optString("page_access_token").trim().isEmpty()) {
                throw new ServeurStandIn.Refus("Le Page ID et le Page Access Token sont requis");
            }
            if (!donnees.liste("facebook-connexions", c -> c.getString("page_id").equals(page)).isEmpty()) {
                throw new ServeurStandIn.Refus("Cette page est déjà connectée");
            }
            JSONObject connexion = new JSONObject().put("page_id", page).put("is_active", true).put("document_type", "prospection")
                    .put("initial_etat", "auto").put("agent_settings", new JSONObject());
            return ok(connexion(donnees.creer("facebook-connexions", reglages(connexion, corps), compte.createur())));
        });
        ServeurStandIn.route("PUT", "facebook/connexions/([^/]+)", requete -> {
            JSONObject connexion = donnees.trouver("facebook-connexions", requete.chemin().group(1));
            return connexion == null ? message(404, "Introuvable") : ok(connexion(reglages(connexion, requete.corps())));
        });
        ServeurStandIn.route("DELETE", "facebook/connexions/([^/]+)", requete -> donnees.supprimer("facebook-connexions", requete.chemin().group(1))
                ? message(200, "Page supprimée") : message(404, "Introuvable"));
        // les états où l'agent range une nouvelle conversation : ceux des prestations et prospections du compte
        ServeurStandIn.route("GET", "whatsapp/etats", requete -> ok(new JSONObject().put("data", donnees.vues("etats-prestation", donnees.liste("etats-prestation")))));
        // le guide de l'agent, écrit d'après la configuration du compte
        ServeurStandIn.route("GET", "whatsapp/agent-guide", requete -> {
            StringBuilder guide = new StringBuilder("# Guide de l'agent\n\n1. Dans Meta, collez la Callback URL " + ServeurStandIn.adresse()
                    + "/api/v1/facebook/webhook et le Verify token " + jetonDeVerification() + ", puis abonnez le champ messages.\n\n## Pages connectées\n\n");
            List<String> livrables = new ArrayList<>();
            for (JSONObject connexion : donnees.liste("facebook-connexions")) {
                guide.append("- ").append(connexion.getString("page_id")).append(connexion.getBoolean("is_active") ? " (active)" : " (désactivée)")
                        .append(" : nouvelles conversations en ").append(connexion.getString("document_type")).append("\n");
                for (Object livrable : connexion.getJSONObject("agent_settings").optJSONArray("assets") == null ? new JSONArray()
                        : connexion.getJSONObject("agent_settings").getJSONArray("assets")) {
                    livrables.add("- [ENVOYER:" + ((JSONObject) livrable).getString("key") + "] " + ((JSONObject) livrable).optString("label"));
                }
            }
            guide.append("\n## Livrables\n\n").append(livrables.isEmpty() ? "Aucun livrable : ajoutez-en dans l'onglet Livrables." : String.join("\n", livrables));
            return ok(new JSONObject().put("content", guide.toString()));
        });
    }

    private static String jetonDeVerification() {
        if (donnees.liste("facebook-reglages").isEmpty()) {
            donnees.creer("facebook-reglages", new JSONObject().put("verify_token", UUID.randomUUID().toString().replace("-", "")), null);
        }
        return donnees.liste("facebook-reglages").get(0).getString("verify_token");
    }

    // les réglages envoyés : token (seulement s'il change), prompt, activation, classement, état initial, livrables
    private static JSONObject reglages(JSONObject connexion, JSONObject corps) {
        if (corps.has("document_type") && !DOSSIERS.contains(corps.getString("document_type"))) {
            throw new ServeurStandIn.Refus("Choisissez prospection, commande ou prestation");
        }
        if (corps.has("initial_etat") && !corps.getString("initial_etat").equals("auto") && donnees.trouver("etats-prestation", corps.getString("initial_etat")) == null) {
            throw new ServeurStandIn.Refus("État initial inconnu");
        }
        for (String cle : new String[]{"page_access_token", "agent_instructions_md", "use_full_prompt", "is_active", "document_type", "initial_etat", "agent_settings"}) {
            if (corps.has(cle)) {
                connexion.put(cle, corps.get(cle));
            }
        }
        return connexion;
    }

    // une connexion telle que le serveur la montre : sans son token (has_token dit qu'il est gardé)
    private static JSONObject connexion(JSONObject record) {
        JSONObject vue = new JSONObject(record.toString()).put("page_name", "").put("has_token", !record.optString("page_access_token").isEmpty());
        vue.remove("page_access_token");
        return vue;
    }
}
