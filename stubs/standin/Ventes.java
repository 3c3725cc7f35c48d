// Stand-in for the product's REST server (not the real server): counter sales (not invoiced) and invoiced sales, in
// "ventes" (type vente-comptoir-non-facture / vente-comptoir-facture, client_id). Each line takes its quantity out of
// its depot (Stock, in the account's stock-exit order) and keeps the takings; a sale's totals (HT after the discount,
// TVA, stamp duty, TTC, in words), what was paid ("versements", vente_id) and what remains are computed at each read.
// The lists and their journals by period and user; returns put the quantities back and refund; a client's credit;
// the store's details (from the account) and the users that the filters offer.
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.message;
import static standin.ServeurStandIn.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

class Ventes {

    static final String COMPTOIR = "vente-comptoir-non-facture", FACTURE = "vente-comptoir-facture";
    // le timbre est plafonné
    static final double TIMBRE_MAX = 10000;

    static void enregistrer() {
        // les versements d'une vente (?vente_id=), remboursements compris (montants négatifs)
        ServeurStandIn.ressource("versements");
        donnees.calculer("ventes", Ventes::calculer);
        ServeurStandIn.route("GET", "ventes-comptoir-(non-facture|facture)", requete -> ok(page(ventes(requete.chemin().group(1)), recherche(requete), requete)));
        ServeurStandIn.route("GET", "journal-ventes-comptoir-(nonfacture|facture)", requete -> ok(page(ventes(requete.chemin().group(1).equals("facture")
                ? "facture" : "non-facture"), periode(requete), requete)));
        ServeurStandIn.route("POST", "ventes-comptoir", requete -> {
            JSONObject corps = requete.corps();
            JSONObject vente = new JSONObject().put("type", corps.optBoolean("facture", true) ? FACTURE : COMPTOIR)
                    .put("numero", numero());
            copier(corps, vente);
            vente.put("code_barre", "VTE" + vente.get("numero"));
            vente = donnees.creer("ventes", vente, compte.createur());
            JSONObject versement = corps.optJSONObject("versement");
            if (versement != null && Donnees.nombre(versement.opt("montant")) > 0) {
                donnees.creer("versements", new JSONObject(versement.toString()).put("vente_id", vente.getString("id")), compte.createur());
            }
            return ok(new JSONObject().put("message", "Vente ajoutée avec succès").put("data", donnees.vue("ventes", vente)));
        });
        ServeurStandIn.route("GET", "ventes-comptoir/([^/]+)", requete -> {
            JSONObject vente = vente(requete);
            return vente == null ? message(404, "Introuvable") : ok(new JSONObject().put("data", donnees.vue("ventes", vente)));
        });
        // modification : les quantités sorties reviennent, puis les nouvelles lignes sortent
        ServeurStandIn.route("POST", "ventes-comptoir/([^/]+)", requete -> {
            JSONObject vente = vente(requete);
            if (vente == null) {
                return message(404, "Introuvable");
            }
            modifier(vente, requete.corps());
            return ok(new JSONObject().put("message", "Vente modifiée avec succès").put("data", donnees.vue("ventes", vente)));
        });
        ServeurStandIn.route("POST", "ventes-comptoir/([^/]+)/delete", requete -> {
            JSONObject vente = vente(requete);
            if (vente == null) {
                return message(404, "Introuvable");
            }
            supprimer(vente);
            return message(200, "Vente supprimée avec succès");
        });
        // le crédit d'un client : ce qu'il doit encore (calculé par Clients)
        ServeurStandIn.route("GET", "clients/([^/]+)/credit", requete -> {
            JSONObject client = donnees.trouver("clients", requete.chemin().group(1));
            return client == null ? message(404, "Introuvable")
                    : ok(new JSONObject().put("data", new JSONObject().put("credit", donnees.vue("clients", client).get("credit_total"))));
        });
        ServeurStandIn.route("POST", "retours-ventes", requete -> retourner(requete.corps()));
        ServeurStandIn.route("GET", "retours-ventes", requete -> {
            String terme = requete.param("search", "").toLowerCase();
            List<JSONObject> retours = new ArrayList<>();
            for (JSONObject retour : donnees.liste("retours-ventes")) {
                JSONObject vente = donnees.vue("ventes", donnees.trouver("ventes", retour.getString("vente_id")));
                if ((vente.optString("numero") + " " + (vente.isNull("client") ? "" : vente.getJSONObject("client").optString("nom"))).toLowerCase().contains(terme)) {
                    // la vente retournée est datée de son retour
                    retours.add(new JSONObject(retour.toString()).put("vente", vente.put("created_at", retour.get("created_at"))));
                }
            }
            return ok(Ressources.page(retours, requete, 10));
        });
        // restituer au client une part de ce qu'il a versé
        ServeurStandIn.route("POST", "retours-ventes/remboursement", requete -> {
            JSONObject vente = donnees.trouver("ventes", requete.corps().optString("vente_id"));
            double montant = Donnees.nombre(requete.corps().opt("montant_retourne"));
            if (vente == null) {
                return message(404, "Introuvable");
            }
            if (montant <= 0 || montant > verse(vente.getString("id")) + 1e-9) {
                throw new ServeurStandIn.Refus("Le montant à restituer doit être positif et ne pas dépasser ce que le client a versé");
            }
            rembourser(vente.getString("id"), montant);
            return message(200, "Montant restitué avec succès");
        });
        // la fiche du magasin (en-tête des impressions) : celle du compte
        ServeurStandIn.route("GET", "infos-magasin", requete -> {
            JSONObject user = compte.utilisateur();
            JSONObject magasin = new JSONObject().put("id", user.get("id")).put("nom_magasin", user.optString("nom_magasin", user.getString("name")))
                    .put("email", compte.reglages().getString("email"));
            for (String cle : new String[]{"adresse", "description", "telephone", "siteweb", "image", "cover", "facebook", "instagram", "linkedin", "twitter"}) {
                magasin.put(cle, user.opt(cle) == null ? JSONObject.NULL : user.get(cle));
            }
            return ok(new JSONObject().put("data", magasin));
        });
        // les utilisateurs du compte (filtre des listes par utilisateur) : le compte et ses collaborateurs (?search=)
        ServeurStandIn.route("GET", "get-collaborateurs", requete -> {
            List<JSONObject> users = new ArrayList<>(List.of(compte.createur().put("email", compte.reglages().getString("email"))));
            donnees.vues("users", donnees.liste("users")).forEach(u -> users.add((JSONObject) u));
            return ok(new JSONObject().put("users", new JSONArray(Ressources.filtrer(users, requete))));
        });
    }

    // ?search= : le numéro de la vente ou le nom de son client contient le terme
    static Predicate<JSONObject> recherche(ServeurStandIn.Requete requete) {
        String terme = requete.param("search", "").toLowerCase();
        return vue -> (vue.optString("numero") + " " + (vue.isNull("client") ? "" : vue.getJSONObject("client").optString("nom"))).toLowerCase().contains(terme);
    }

    // journal : une période (dates comprises, bornes vides : ouvertes) et un utilisateur (vide : tous)
    static Predicate<JSONObject> periode(ServeurStandIn.Requete requete) {
        String debut = requete.param("start_date", ""), fin = requete.param("end_date", ""), user = requete.param("user_id", "");
        return vue -> {
            String jour = vue.getString("created_at").substring(0, 10);
            return (debut.isEmpty() || jour.compareTo(debut) >= 0) && (fin.isEmpty() || jour.compareTo(fin) <= 0)
                    && (user.isEmpty() || user.equals(vue.getJSONObject("createur").get("id").toString()));
        };
    }

    // modification : les quantités sorties reviennent, puis les nouvelles lignes sortent (les anciennes ressortent sur un refus)
    static void modifier(JSONObject vente, JSONObject corps) {
        JSONArray anciennes = vente.getJSONArray("exemplaires");
        remettre(anciennes);
        try {
            copier(corps, vente);
        } catch (ServeurStandIn.Refus refus) {
            vente.put("exemplaires", sortir(anciennes));
            throw refus;
        }
    }

    // suppression : le stock revient, les versements et retours de la vente partent avec elle
    static void supprimer(JSONObject vente) {
        remettre(vente.getJSONArray("exemplaires"));
        for (String collection : new String[]{"versements", "retours-ventes"}) {
            donnees.liste(collection, r -> vente.getString("id").equals(r.optString("vente_id"))).forEach(r -> donnees.supprimer(collection, r.getString("id")));
        }
        donnees.supprimer("ventes", vente.getString("id"));
    }

    private static JSONObject vente(ServeurStandIn.Requete requete) {
        JSONObject vente = donnees.trouver("ventes", requete.chemin().group(1));
        return vente != null && vente.getString("type").startsWith("vente-comptoir") ? vente : null;
    }

    // les ventes d'une sorte (non-facture, facture), telles que le serveur les rend
    private static List<JSONObject> ventes(String sorte) {
        List<JSONObject> vues = new ArrayList<>();
        for (JSONObject vente : donnees.liste("ventes", v -> v.getString("type").equals(sorte.equals("facture") ? FACTURE : COMPTOIR))) {
            vues.add(donnees.vue("ventes", vente));
        }
        return vues;
    }

    static JSONObject page(List<JSONObject> vues, Predicate<JSONObject> garder, ServeurStandIn.Requete requete) {
        vues.removeIf(garder.negate());
        return Ressources.page(vues, requete, 10);
    }

    static int numero() {
        int numero = 0;
        for (JSONObject vente : donnees.liste("ventes")) {
            numero = Math.max(numero, vente.optInt("numero"));
        }
        return numero + 1;
    }

    // les champs d'une vente envoyée (VenteModel.toJsonAuComptoir) ; sans aucune ligne, refusée ; chaque ligne sort du stock
    static void copier(JSONObject corps, JSONObject vente) {
        JSONArray exemplaires = corps.optJSONArray("exemplaires") == null ? new JSONArray() : corps.getJSONArray("exemplaires");
        JSONArray horsStock = corps.optJSONArray("hors_stock") == null ? new JSONArray() : corps.getJSONArray("hors_stock");
        if (exemplaires.isEmpty() && horsStock.isEmpty()) {
            throw new ServeurStandIn.Refus("Une vente doit avoir au moins un article");
        }
        for (int i = 0; i < horsStock.length(); i++) {
            JSONObject ligne = horsStock.getJSONObject(i);
            if (!ligne.has("id")) {
                ligne.put("id", donnees.nouvelId());
            }
        }
        vente.put("exemplaires", sortir(exemplaires)).put("hors_stock", horsStock).put("client_id", corps.opt("client_id"));
        for (String cle : new String[]{"tva", "timber", "remise"}) {
            vente.put(cle, Donnees.nombre(corps.opt(cle)));
        }
    }

    // chaque ligne sort sa quantité de son dépôt et garde ses prises ; un manque remet ce qui était déjà sorti
    static JSONArray sortir(JSONArray exemplaires) {
        JSONArray lignes = new JSONArray();
        try {
            for (int i = 0; i < exemplaires.length(); i++) {
                JSONObject ligne = new JSONObject(exemplaires.getJSONObject(i).toString());
                ligne.put("prises", Stock.sortir(ligne.get("exemplaire_id").toString(), ligne.get("depot_id").toString(), null, Donnees.nombre(ligne.opt("quantite"))));
                lignes.put(ligne);
            }
        } catch (ServeurStandIn.Refus refus) {
            remettre(lignes);
            throw refus;
        }
        return lignes;
    }

    static void remettre(JSONArray lignes) {
        for (int i = 0; i < lignes.length(); i++) {
            Stock.remettre(lignes.getJSONObject(i).getJSONArray("prises"));
        }
    }

    // un retour : chaque article rendu revient dans les lots d'où il était sorti et quitte la vente ; le montant est remboursé
    private static ServeurStandIn.Reponse retourner(JSONObject corps) {
        JSONObject vente = donnees.trouver("ventes", corps.optString("vente_id"));
        JSONArray rendus = corps.optJSONArray("exemplaires_retour");
        if (vente == null) {
            return message(404, "Introuvable");
        }
        if (rendus == null || rendus.isEmpty()) {
            throw new ServeurStandIn.Refus("Un retour doit avoir au moins un article");
        }
        JSONArray retournes = new JSONArray();
        for (int i = 0; i < rendus.length(); i++) {
            String id = rendus.getJSONObject(i).get("exemplaire_id").toString();
            double quantite = Donnees.nombre(rendus.getJSONObject(i).opt("quantite_retour"));
            JSONObject ligne = ligne(vente.getJSONArray("exemplaires"), "exemplaire_id", id);
            boolean enStock = ligne != null;
            ligne = enStock ? ligne : ligne(vente.getJSONArray("hors_stock"), "id", id);
            if (ligne == null || quantite <= 0 || quantite > Donnees.nombre(ligne.opt("quantite")) + 1e-9) {
                throw new ServeurStandIn.Refus("Quantité retournée invalide");
            }
            if (enStock) {
                Stock.remettre(prises(ligne, quantite));
            }
            ligne.put("quantite", Stock.valeur(Donnees.nombre(ligne.opt("quantite")) - quantite));
            JSONObject exemplaire = enStock ? donnees.trouver("exemplaires", id) : null;
            retournes.put(new JSONObject().put("exemplaire_id", id).put("quantite_retournee", Stock.valeur(quantite))
                    .put("exemplaire_details", exemplaire == null ? new JSONObject().put("id", id).put("designation", ligne.get("designation"))
                            : Produits.vue(exemplaire, null)));
        }
        for (String cle : new String[]{"exemplaires", "hors_stock"}) {
            JSONArray restantes = new JSONArray();
            vente.getJSONArray(cle).forEach(l -> {
                if (Donnees.nombre(((JSONObject) l).opt("quantite")) > 0) {
                    restantes.put(l);
                }
            });
            vente.put(cle, restantes);
        }
        // le remboursement : le montant du formulaire, au plus ce que le client a versé au-delà du nouveau total
        double montant = Math.min(Donnees.nombre(corps.opt("montant")), Math.max(0, -Donnees.nombre(donnees.vue("ventes", vente).get("restant"))));
        JSONObject retour = donnees.creer("retours-ventes", new JSONObject().put("vente_id", vente.getString("id")).put("montant", Stock.valeur(montant))
                .put("type_vente", corps.opt("type_vente")).put("exemplaires_retournes", retournes), compte.createur());
        if (montant > 0) {
            rembourser(vente.getString("id"), montant);
        }
        return ok(new JSONObject().put("message", "Retour enregistré avec succès").put("data", retour));
    }

    private static JSONObject ligne(JSONArray lignes, String cle, String id) {
        for (int i = 0; i < lignes.length(); i++) {
            if (lignes.getJSONObject(i).get(cle).toString().equals(id)) {
                return lignes.getJSONObject(i);
            }
        }
        return null;
    }

    // la part des prises de la ligne qui revient (les dernières prises d'abord) ; la ligne garde le reste
    private static JSONArray prises(JSONObject ligne, double quantite) {
        JSONArray prises = ligne.getJSONArray("prises"), rendues = new JSONArray();
        double reste = quantite;
        for (int i = prises.length() - 1; i >= 0 && reste > 1e-9; i--) {
            JSONObject prise = prises.getJSONObject(i);
            double part = Math.min(reste, prise.getDouble("quantite"));
            rendues.put(new JSONObject().put("lot_id", prise.get("lot_id")).put("quantite", part));
            prise.put("quantite", prise.getDouble("quantite") - part);
            reste -= part;
        }
        return rendues;
    }

    private static void rembourser(String vente, double montant) {
        donnees.creer("versements", new JSONObject().put("vente_id", vente).put("montant", Stock.valeur(-montant))
                .put("modalite_paiement", "remboursement"), compte.createur());
    }

    static double verse(String vente) {
        double total = 0;
        for (JSONObject versement : donnees.liste("versements", v -> vente.equals(v.optString("vente_id")))) {
            total += Donnees.nombre(versement.opt("montant"));
        }
        return total;
    }

    // une vente lue pour le crédit d'un client (Clients) ne relit pas ce client
    private static boolean pourUnClient;

    // une vente telle que le serveur la rend : son client (et son crédit), ses lignes avec leur produit et leur dépôt,
    // ses totaux, versé et restant
    static void calculer(JSONObject vue) {
        // une vente par facilité ou par commande lue sous les types du programme, facturée ou non comme au comptoir
        if (vue.has("type")) {
            vue.put("type", vue.getString("type").replaceFirst("^(vente-facilite|vente-commande).*",
                    "$1-" + (vue.optBoolean("facture", true) ? "facture" : "non-facture")));
        }
        JSONObject client = donnees.trouver("clients", vue.optString("client_id"));
        if (client != null && !pourUnClient) {
            pourUnClient = true;
            try {
                vue.put("client", donnees.vue("clients", client));
            } finally {
                pourUnClient = false;
            }
        }
        // une vente sans lignes (pas envoyée par les éditeurs de vente) garde les totaux qu'elle porte
        if (!vue.has("exemplaires")) {
            return;
        }
        double ht = 0, retourne = 0;
        JSONArray lignes = new JSONArray();
        for (Object element : vue.getJSONArray("exemplaires")) {
            JSONObject ligne = (JSONObject) element;
            JSONObject exemplaire = donnees.trouver("exemplaires", ligne.get("exemplaire_id").toString());
            String depot = ligne.get("depot_id").toString();
            lignes.put(new JSONObject().put("exemplaire_details", exemplaire == null ? new JSONObject() : Produits.vue(exemplaire, depot))
                    .put("depot", donnees.trouver("depots", depot) == null ? new JSONObject().put("id", depot) : donnees.trouver("depots", depot))
                    .put("quantite", ligne.get("quantite")).put("prix", ligne.get("prix")));
            // une vente par facilité augmente le prix de la ligne de son pourcentage
            ht += Donnees.nombre(ligne.opt("quantite")) * Donnees.nombre(ligne.opt("prix")) * (1 + Donnees.nombre(ligne.opt("augmentation")) / 100);
        }
        for (Object ligne : vue.getJSONArray("hors_stock")) {
            ht += Donnees.nombre(((JSONObject) ligne).opt("quantite")) * Donnees.nombre(((JSONObject) ligne).opt("prix"));
        }
        for (JSONObject retour : donnees.liste("retours-ventes", r -> r.getString("vente_id").equals(vue.getString("id")))) {
            retourne += Donnees.nombre(retour.opt("montant"));
        }
        double remise = ht * Donnees.nombre(vue.opt("remise")) / 100;
        ht -= remise;
        double tva = ht * Donnees.nombre(vue.opt("tva")) / 100;
        double timbre = Math.min((ht + tva) * Donnees.nombre(vue.opt("timber")) / 100, TIMBRE_MAX);
        // les frais de livraison d'une vente par commande livrée
        double ttc = ht + tva + timbre + Donnees.nombre(vue.opt("frais_livraison")), verse = verse(vue.getString("id"));
        vue.put("exemplaires", lignes).put("totalHT", montant(ht)).put("montantRemise", montant(remise)).put("montantTVA", montant(tva))
                .put("montantTimber", montant(timbre)).put("totalTTC", montant(ttc)).put("totalVerse", montant(verse))
                .put("restant", montant(ttc - verse)).put("montantTotalRetourne", montant(retourne))
                .put("totalTTC_lettres", Achats.enLettres(Math.round(ttc * 100) / 100.0))
                .put("codeBarreAttribut", vue.getString("code_barre"))
                .put("codeBarre", ServeurStandIn.adresse() + "/api/v1/codes-barres/" + vue.getString("code_barre") + ".png");
    }

    static Object montant(double valeur) {
        return Stock.valeur(Math.round(valeur * 100) / 100.0);
    }
}
