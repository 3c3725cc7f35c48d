// Stand-in for the product's REST server (not the real server): suppliers, purchases and purchase orders. A purchase
// is invoiced when its TVA rate is not zero (the editor of purchases without invoice sends TVA 0): its lines enter the
// invoiced stock, the others the non-invoiced one, each line a lot (Stock.entrer) with its price and expiry. Editing
// or deleting a purchase takes its lots back out, and is refused once some of them left the stock (sold…). Its
// payments are `versements` with its `achat_id`; a supplier's debt is his initial balance and his purchases, less the
// payments of both (`solde_id`: the supplier's id, for his initial balance).
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.message;
import static standin.ServeurStandIn.ok;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import com.ibm.icu.text.RuleBasedNumberFormat;

import org.json.JSONArray;
import org.json.JSONObject;

class Achats {

    static void enregistrer() {
        ServeurStandIn.ressource("fournisseurs");
        ServeurStandIn.ressource("commandes-achats");
        donnees.lier("achats", "fournisseur", "fournisseurs");
        donnees.lier("commandes-achats", "fournisseur", "fournisseurs");
        donnees.lier("commandes-achats", "depot", "depots");
        donnees.calculer("achats", Achats::calculer);
        donnees.calculer("commandes-achats", commande -> {
            if (commande.opt("fournisseur") == JSONObject.NULL) {
                commande.remove("fournisseur");
            }
            lignes(commande, ligne -> new JSONObject().put("quantite", ligne.get("quantite").toString()), commande.optString("depot_id"));
            codeBarre(commande);
        });

        // un fournisseur qui a des achats ou des commandes reste
        ServeurStandIn.route("POST", "fournisseurs/([^/]+)/delete", requete -> {
            String id = requete.chemin().group(1);
            if (!donnees.liste("achats", a -> id.equals(a.optString("fournisseur_id"))).isEmpty()
                    || !donnees.liste("commandes-achats", c -> id.equals(c.optString("fournisseur_id"))).isEmpty()) {
                return message(422, "Ce fournisseur a des achats ou des commandes : il ne peut pas être supprimé");
            }
            return donnees.supprimer("fournisseurs", id) ? message(200, "Supprimé avec succès") : message(404, "Introuvable");
        });

        // achats facturés ou non : ?search= le fournisseur, le numéro ou le code de l'achat
        ServeurStandIn.route("GET", "achats-(facture|non-facture)", requete -> ok(Ressources.page(rechercher(
                vues(a -> a.getBoolean("facture") == requete.chemin().group(1).equals("facture")), requete.param("search", "")), requete, 10)));
        // journaux : ceux d'une période (dates comprises, vides : sans borne) et d'un utilisateur (vide : tous)
        ServeurStandIn.route("GET", "journal-achats-(facture|nonfacture)", requete -> {
            String debut = requete.param("start_date", ""), fin = requete.param("end_date", ""), user = requete.param("user_id", "");
            return ok(Ressources.page(vues(a -> a.getBoolean("facture") == requete.chemin().group(1).equals("facture")
                    && (debut.isEmpty() || a.getString("created_at").substring(0, 10).compareTo(debut) >= 0)
                    && (fin.isEmpty() || a.getString("created_at").substring(0, 10).compareTo(fin) <= 0)
                    && (user.isEmpty() || user.equals(a.getJSONObject("createur").get("id").toString()))), requete, 10));
        });
        ServeurStandIn.route("POST", "achats", requete -> {
            JSONObject corps = requete.corps();
            int numero = 1 + donnees.liste("achats").stream().mapToInt(a -> a.getInt("numero")).max().orElse(0);
            JSONObject achat = donnees.creer("achats", champs(corps).put("numero", numero)
                    .put("code", String.format("AC%08d", numero)), compte.createur());
            entrer(achat);
            JSONObject versement = corps.optJSONObject("versement");
            if (versement != null && Donnees.nombre(versement.opt("montant")) > 0) {
                donnees.creer("versements", new JSONObject(versement.toString()).put("achat_id", achat.getString("id")), compte.createur());
            }
            return ok(new JSONObject().put("message", "Ajouté avec succès").put("data", donnees.vue("achats", achat)));
        });
        ServeurStandIn.route("GET", "achats/([^/]+)", requete -> {
            JSONObject achat = donnees.trouver("achats", requete.chemin().group(1));
            return achat == null ? message(404, "Introuvable") : ok(new JSONObject().put("data", donnees.vue("achats", achat)));
        });
        // modifié : ses lots ressortent, ceux des nouvelles lignes entrent (le versement reste celui enregistré)
        ServeurStandIn.route("POST", "achats/([^/]+)", requete -> {
            JSONObject achat = donnees.trouver("achats", requete.chemin().group(1));
            if (achat == null) {
                return message(404, "Introuvable");
            }
            sortir(achat);
            donnees.modifier("achats", achat.getString("id"), champs(requete.corps()));
            entrer(achat);
            return ok(new JSONObject().put("message", "Modifié avec succès").put("data", donnees.vue("achats", achat)));
        });
        ServeurStandIn.route("POST", "achats/([^/]+)/delete", requete -> {
            JSONObject achat = donnees.trouver("achats", requete.chemin().group(1));
            if (achat == null) {
                return message(404, "Introuvable");
            }
            sortir(achat);
            for (JSONObject versement : versements(achat.getString("id"))) {
                donnees.supprimer("versements", versement.getString("id"));
            }
            donnees.supprimer("achats", achat.getString("id"));
            return message(200, "Supprimé avec succès");
        });
        // un achat et ses versements
        ServeurStandIn.route("GET", "versements-achat/([^/]+)", requete -> {
            JSONObject achat = donnees.trouver("achats", requete.chemin().group(1));
            return achat == null ? message(404, "Introuvable") : ok(new JSONObject().put("data", donnees.vue("achats", achat)
                    .put("versement", donnees.vues("versements", versements(achat.getString("id"))))));
        });
        // archive : les achats du fournisseur ; meta : ses totaux, solde initial compris
        ServeurStandIn.route("GET", "archive-fournisseur/([^/]+)", requete -> {
            String id = requete.chemin().group(1);
            JSONObject fournisseur = donnees.trouver("fournisseurs", id);
            if (fournisseur == null) {
                return message(404, "Introuvable");
            }
            double[] dette = dette(fournisseur);
            JSONObject page = Ressources.page(vues(a -> id.equals(a.optString("fournisseur_id"))), requete, 10);
            page.getJSONObject("meta").put("totalTTC", Stock.valeur(dette[0])).put("totalVerse", Stock.valeur(dette[1]))
                    .put("totalRestant", Stock.valeur(dette[2]));
            return ok(page);
        });

        // commandes d'achat : numérotées, chacune avec son code (à taper ou scanner dans l'éditeur des achats)
        ServeurStandIn.route("POST", "commandes-achats", requete -> {
            int numero = 1 + donnees.liste("commandes-achats").stream().mapToInt(c -> c.getInt("numero")).max().orElse(0);
            JSONObject commande = donnees.creer("commandes-achats", requete.corps().put("numero", numero)
                    .put("code", String.format("CA%08d", numero)), compte.createur());
            return ok(new JSONObject().put("message", "Ajouté avec succès").put("data", donnees.vue("commandes-achats", commande)));
        });
        // une commande par son id ou par son code
        ServeurStandIn.route("GET", "commandes-achats/([^/]+)", requete -> {
            String cle = requete.chemin().group(1);
            List<JSONObject> trouvees = donnees.liste("commandes-achats", c -> c.getString("id").equals(cle) || c.getString("code").equalsIgnoreCase(cle));
            return trouvees.isEmpty() ? message(404, "Commande introuvable") : ok(new JSONObject().put("data", donnees.vue("commandes-achats", trouvees.get(0))));
        });
    }

    // la dette d'un fournisseur : son solde initial et ses achats (TTC), leurs versements, le restant
    static double[] dette(JSONObject fournisseur) {
        String id = fournisseur.getString("id");
        double ttc = Donnees.nombre(fournisseur.opt("solde_initial")), verse = Clients.verse("solde_id", id);
        for (JSONObject achat : vues(a -> id.equals(a.optString("fournisseur_id")))) {
            ttc += achat.getDouble("totalTTC");
            verse += achat.getDouble("totalVerse");
        }
        return new double[]{montant(ttc), montant(verse), montant(ttc - verse)};
    }

    // ce que l'éditeur envoie ; facturé : un taux de TVA
    private static JSONObject champs(JSONObject corps) {
        JSONObject champs = new JSONObject().put("fournisseur_id", corps.opt("fournisseur_id")).put("tva", corps.opt("tva"))
                .put("timber", corps.opt("timber")).put("exemplaires", corps.optJSONArray("exemplaires") == null ? new JSONArray() : corps.getJSONArray("exemplaires"));
        return champs.put("facture", Donnees.nombre(corps.opt("tva")) != 0);
    }

    // chaque ligne entre en lot dans son dépôt, avec son prix, sa date d'expiration et son numéro de lot
    private static void entrer(JSONObject achat) {
        for (Object element : achat.getJSONArray("exemplaires")) {
            JSONObject ligne = (JSONObject) element;
            JSONObject lot = Stock.entrer(ligne.get("exemplaire_id").toString(), ligne.get("depot_id").toString(), achat.getBoolean("facture"),
                    Donnees.nombre(ligne.opt("quantite")), ligne.opt("prix_achat"), ligne.opt("date_expiration"), achat.getString("id"));
            if (!ligne.optString("num_lot").isEmpty()) {
                lot.put("numero_lot", ligne.getString("num_lot"));
            }
        }
    }

    // les lots de l'achat ressortent (où qu'un transfert les ait menés) ; refusé si une partie en est déjà sortie
    private static void sortir(JSONObject achat) {
        List<JSONObject> lots = donnees.liste("lots", l -> achat.getString("id").equals(l.optString("achat_id")));
        double reste = 0, achete = 0;
        for (JSONObject lot : lots) {
            reste += lot.getDouble("quantite_restante");
        }
        for (Object ligne : achat.getJSONArray("exemplaires")) {
            achete += Donnees.nombre(((JSONObject) ligne).opt("quantite"));
        }
        if (reste < achete - 1e-9) {
            throw new ServeurStandIn.Refus("Des produits de cet achat sont déjà sortis du stock : il ne peut plus être modifié ni supprimé");
        }
        for (JSONObject lot : lots) {
            donnees.supprimer("lots", lot.getString("id"));
        }
    }

    private static List<JSONObject> versements(String achat) {
        return donnees.liste("versements", v -> achat.equals(v.optString("achat_id")));
    }

    static List<JSONObject> vues(Predicate<JSONObject> filtre) {
        List<JSONObject> vues = new ArrayList<>();
        for (JSONObject achat : donnees.liste("achats", filtre)) {
            vues.add(donnees.vue("achats", achat));
        }
        return vues;
    }

    private static List<JSONObject> rechercher(List<JSONObject> vues, String terme) {
        vues.removeIf(vue -> !(vue.get("numero") + " " + vue.getString("code") + " " + (vue.optJSONObject("fournisseur") == null ? ""
                : vue.getJSONObject("fournisseur").optString("nom"))).toLowerCase().contains(terme.toLowerCase()));
        return vues;
    }

    // l'achat tel que le serveur le rend : ses lignes détaillées, ses totaux (comme l'éditeur les calcule), le versé et le reste
    private static void calculer(JSONObject achat) {
        double ht = 0;
        for (Object element : achat.getJSONArray("exemplaires")) {
            JSONObject ligne = (JSONObject) element;
            ht += Donnees.nombre(ligne.opt("quantite")) * Donnees.nombre(ligne.opt("prix_achat"));
        }
        double taxes = ht * Donnees.nombre(achat.opt("tva")) / 100;
        double timbre = Math.min((ht + taxes) * Donnees.nombre(achat.opt("timber")) / 100, Ventes.TIMBRE_MAX);
        double ttc = montant(ht + taxes + timbre), verse = 0;
        for (JSONObject versement : versements(achat.getString("id"))) {
            verse += Donnees.nombre(versement.opt("montant"));
        }
        lignes(achat, ligne -> {
            JSONObject vue = new JSONObject().put("quantite_achat", ligne.get("quantite").toString())
                    .put("prix_achat", ligne.get("prix_achat").toString()).put("depot", donnees.trouver("depots", ligne.get("depot_id").toString()));
            for (String cle : new String[]{"num_lot", "date_expiration"}) {
                if (!ligne.optString(cle).isEmpty()) {
                    vue.put(cle, ligne.get(cle));
                }
            }
            return vue;
        }, null);
        codeBarre(achat);
        achat.put("totalHT", Stock.valeur(montant(ht))).put("montantTVA", Stock.valeur(montant(taxes)))
                .put("montantTimber", Stock.valeur(montant(timbre))).put("totalTTC", Stock.valeur(ttc))
                .put("totalVerse", Stock.valeur(montant(verse))).put("restant", Stock.valeur(montant(ttc - verse)))
                .put("totalTTC_lettres", enLettres(ttc));
    }

    // les lignes d'un document, chacune avec le produit tel que le serveur le montre (dans son dépôt, ou celui du document)
    private static void lignes(JSONObject document, java.util.function.Function<JSONObject, JSONObject> vueLigne, String depot) {
        JSONArray lignes = new JSONArray();
        for (Object element : document.optJSONArray("exemplaires") == null ? new JSONArray() : document.getJSONArray("exemplaires")) {
            JSONObject ligne = (JSONObject) element;
            JSONObject exemplaire = donnees.trouver("exemplaires", ligne.get("exemplaire_id").toString());
            lignes.put(vueLigne.apply(ligne).put("exemplaire_id", ligne.get("exemplaire_id")).put("exemplaire_details", exemplaire == null ? new JSONObject()
                    : Produits.vue(exemplaire, depot != null ? depot : ligne.optString("depot_id", null))));
        }
        document.put("exemplaires", lignes);
    }

    private static void codeBarre(JSONObject document) {
        document.put("codeBarreAttribut", document.getString("code")).put("codeBarre", ServeurStandIn.adresse() + "/api/v1/codes-barres/"
                + URLEncoder.encode(document.getString("code"), StandardCharsets.UTF_8) + ".png");
    }

    // un montant en toutes lettres, ses centimes après la virgule ; la devise suit (le programme l'ajoute)
    static String enLettres(double montant) {
        RuleBasedNumberFormat lettres = new RuleBasedNumberFormat(Locale.FRENCH, RuleBasedNumberFormat.SPELLOUT);
        long entier = (long) montant, centimes = Math.round((montant - entier) * 100);
        return lettres.format(entier) + (centimes == 0 ? "" : " virgule " + (centimes < 10 ? "zéro " : "") + lettres.format(centimes));
    }

    // un montant au centime
    private static double montant(double valeur) {
        return Math.round(valeur * 100) / 100.0;
    }
}
