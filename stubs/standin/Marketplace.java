// Stand-in for the product's REST server (not the real server): the marketplace. The web shop, another client of the
// server, places its customers' orders on a public route (POST boutique/{store id}/commandes: client, delivery city and
// address, lines of published products at their retail price) kept in "commandes-marketplace" with their delivery in
// "livraisons" (commande_marketplace_id); validating one takes each line out of the depots chosen for it (Stock), a
// deleted one puts them back. Products and service types published to the marketplace ("publications": exemplaire_id or
// type_service_id, the marketplace category, state "att" until the marketplace's moderation sets it, its "motif");
// the marketplace's categories are the account's product categories and their sub-categories. A marketplace account
// request checks that the store's details are complete; the store's details are edited here.
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.message;
import static standin.ServeurStandIn.ok;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Marketplace {

    private static final Map<String, String> PUBLIE = Map.of("exemplaires", "exemplaire_id", "services", "type_service_id");

    static void enregistrer() {
        donnees.calculer("commandes-marketplace", Marketplace::calculer);
        ServeurStandIn.routePublique("POST", "boutique/([^/]+)/commandes", requete -> {
            if (!compte.utilisateur().get("id").toString().equals(requete.chemin().group(1))) {
                return message(404, "Boutique introuvable");
            }
            JSONObject corps = requete.corps();
            JSONArray lignes = new JSONArray();
            for (Object element : corps.optJSONArray("exemplaires") == null ? new JSONArray() : corps.getJSONArray("exemplaires")) {
                JSONObject ligne = (JSONObject) element;
                JSONObject exemplaire = donnees.trouver("exemplaires", ligne.optString("exemplaire_id"));
                JSONObject publication = publication("exemplaires", ligne.optString("exemplaire_id"));
                if (exemplaire == null || publication == null || List.of("refuser", "desactiver").contains(publication.optString("etat"))
                        || Donnees.nombre(ligne.opt("quantite")) <= 0) {
                    throw new ServeurStandIn.Refus("Un article de la commande n'est pas publié sur la marketplace");
                }
                lignes.put(new JSONObject().put("exemplaire_id", exemplaire.getString("id")).put("quantite", Donnees.nombre(ligne.opt("quantite")))
                        .put("prix", exemplaire.opt("prix_detail")));
            }
            if (lignes.isEmpty() || donnees.trouver("villes-livraison", corps.optString("ville_id")) == null || corps.optString("adresse").isEmpty()) {
                throw new ServeurStandIn.Refus("Une commande doit avoir au moins un article, une ville et une adresse de livraison");
            }
            int numero = donnees.liste("commandes-marketplace").size() + 1;
            JSONObject commande = donnees.creer("commandes-marketplace", new JSONObject().put("numero", numero).put("reference", "WEB" + numero)
                    .put("client", corps.optJSONObject("client") == null ? new JSONObject() : corps.getJSONObject("client")).put("exemplaires", lignes), null);
            donnees.creer("livraisons", new JSONObject().put("commande_marketplace_id", commande.getString("id")).put("ville_id", corps.get("ville_id").toString())
                    .put("adresse", corps.getString("adresse")).put("details", corps.optString("details")).put("date_livraison", corps.optString("date_livraison"))
                    .put("etat", "en attente"), null);
            return ok(new JSONObject().put("message", "Commande reçue").put("data", donnees.vue("commandes-marketplace", commande)));
        });
        ServeurStandIn.route("GET", "commandes-marketplace", requete -> ok(Ressources.page("commandes-marketplace", donnees.liste("commandes-marketplace"), requete)));
        // journal : les commandes d'une période (dates comprises)
        ServeurStandIn.route("GET", "journal-commandes-marketplace", requete -> {
            String debut = requete.param("start_date", ""), fin = requete.param("end_date", "");
            return ok(Ressources.page("commandes-marketplace", donnees.liste("commandes-marketplace", c -> (debut.isEmpty() || c.getString("created_at").substring(0, 10).compareTo(debut) >= 0)
                    && (fin.isEmpty() || c.getString("created_at").substring(0, 10).compareTo(fin) <= 0)), requete));
        });
        // valider : chaque ligne sort des dépôts choisis, pour toute sa quantité
        ServeurStandIn.route("POST", "commandes-marketplace/valider", requete -> {
            JSONObject corps = requete.corps();
            JSONObject commande = donnees.trouver("commandes-marketplace", corps.optString("commande_id"));
            if (commande == null) {
                return message(404, "Introuvable");
            }
            if (commande.optBoolean("validee")) {
                throw new ServeurStandIn.Refus("Cette commande est déjà validée");
            }
            JSONArray sorties = new JSONArray();
            try {
                for (Object element : commande.getJSONArray("exemplaires")) {
                    JSONObject ligne = (JSONObject) element;
                    double affecte = 0;
                    for (Object choix : depots(corps, ligne.getString("exemplaire_id"))) {
                        double quantite = Donnees.nombre(((JSONObject) choix).opt("quantite"));
                        Stock.sortir(ligne.getString("exemplaire_id"), ((JSONObject) choix).get("depot_id").toString(), null, quantite)
                                .forEach(sorties::put);
                        affecte += quantite;
                    }
                    if (Math.abs(affecte - ligne.getDouble("quantite")) > 1e-9) {
                        throw new ServeurStandIn.Refus("Chaque article doit être pris des dépôts pour toute sa quantité");
                    }
                }
            } catch (ServeurStandIn.Refus refus) {
                Stock.remettre(sorties);
                throw refus;
            }
            commande.put("validee", true).put("sorties", sorties);
            JSONObject livraison = livraison(commande);
            if (livraison != null && !corps.optString("date_livraison").isEmpty()) {
                livraison.put("date_livraison", corps.getString("date_livraison"));
            }
            return message(200, "Commande validée avec succès");
        });
        ServeurStandIn.route("GET", "commandes-marketplace/([^/]+)", requete -> {
            JSONObject commande = donnees.trouver("commandes-marketplace", requete.chemin().group(1));
            return commande == null ? message(404, "Introuvable") : ok(new JSONObject().put("data", donnees.vue("commandes-marketplace", commande)));
        });
        ServeurStandIn.route("POST", "commandes-marketplace/([^/]+)/delete", requete -> {
            JSONObject commande = donnees.trouver("commandes-marketplace", requete.chemin().group(1));
            if (commande == null) {
                return message(404, "Introuvable");
            }
            if (commande.has("sorties")) {
                Stock.remettre(commande.getJSONArray("sorties"));
            }
            JSONObject livraison = livraison(commande);
            if (livraison != null) {
                donnees.supprimer("livraisons", livraison.getString("id"));
            }
            donnees.supprimer("commandes-marketplace", commande.getString("id"));
            return message(200, "Commande supprimée avec succès");
        });

        // catégories : celles des produits du compte (sans parent), leurs sous-catégories, celles où un produit est publié
        ServeurStandIn.route("GET", "marketplace/categories", requete -> ok(categories(c -> c.optString("parent_id").isEmpty())));
        ServeurStandIn.route("GET", "marketplace/categories/([^/]+)", requete -> ok(categories(c -> requete.chemin().group(1).equals(c.optString("parent_id")))));
        ServeurStandIn.route("GET", "marketplace/categories-publiees", requete -> ok(categories(c -> !donnees.liste("publications",
                p -> p.has("exemplaire_id") && c.get("id").toString().equals(p.optString("categorie_id"))).isEmpty())));
        // publiés : ?categorie= une sous-catégorie de la marketplace, ?search= la désignation
        ServeurStandIn.route("GET", "marketplace/(exemplaires|services)", requete -> {
            String sorte = requete.chemin().group(1), categorie = requete.param("categorie", ""), terme = requete.param("search", "").toLowerCase();
            List<JSONObject> vues = new ArrayList<>();
            for (JSONObject publication : donnees.liste("publications", p -> p.has(PUBLIE.get(sorte)) && (categorie.isEmpty() || categorie.equals(p.optString("categorie_id"))))) {
                JSONObject publie = donnees.trouver(sorte.equals("exemplaires") ? "exemplaires" : "types-services", publication.getString(PUBLIE.get(sorte)));
                JSONObject vue = publie == null ? null : sorte.equals("exemplaires") ? Produits.vue(publie, null) : donnees.vue("types-services", publie);
                if (vue != null && vue.optString("designation").toLowerCase().contains(terme)) {
                    vues.add(vue.put("etat", publication.getString("etat")).put("categorie_marketplace", publication.opt("categorie_id")));
                }
            }
            return ok(Ressources.page(vues, requete, 10));
        });
        // publier : {produits: [{produit_id, categorie_id}]} ou {services: [id]} ; une nouvelle publication attend la modération
        ServeurStandIn.route("POST", "marketplace/(exemplaires|services)", requete -> {
            String sorte = requete.chemin().group(1);
            JSONArray liste = requete.corps().optJSONArray(sorte.equals("exemplaires") ? "produits" : "services");
            if (liste == null || liste.isEmpty()) {
                throw new ServeurStandIn.Refus("Choisissez ce qu'il faut publier");
            }
            for (Object element : liste) {
                String id = element instanceof JSONObject ? ((JSONObject) element).get("produit_id").toString() : element.toString();
                JSONObject publication = publication(sorte, id);
                JSONObject champs = new JSONObject().put(PUBLIE.get(sorte), id).put("etat", "att").put("motif", "");
                if (element instanceof JSONObject) {
                    champs.put("categorie_id", ((JSONObject) element).opt("categorie_id"));
                }
                if (publication == null) {
                    donnees.creer("publications", champs, compte.createur());
                } else {
                    donnees.modifier("publications", publication.getString("id"), champs);
                }
            }
            return message(200, "Publié avec succès, en attente de validation par la marketplace");
        });
        ServeurStandIn.route("GET", "marketplace/(exemplaires|services)/([^/]+)/motif", requete -> {
            JSONObject publication = publication(requete.chemin().group(1), requete.chemin().group(2));
            return publication == null ? message(404, "Introuvable") : ok(new JSONObject().put("data", new JSONObject().put("motif", publication.optString("motif"))));
        });
        // la demande de compte : acceptée quand la fiche du magasin est complète (texte rendu tel que l'écran l'affiche)
        ServeurStandIn.route("GET", "marketplace/demande-compte", requete -> {
            JSONObject magasin = compte.utilisateur();
            List<String> manque = new ArrayList<>();
            for (String cle : new String[]{"nom_magasin", "description", "adresse", "telephone", "image", "cover"}) {
                if (magasin.optString(cle, cle.equals("nom_magasin") ? magasin.optString("name") : "").isEmpty()) {
                    manque.add(cle);
                }
            }
            String reponse;
            if (!manque.isEmpty()) {
                reponse = "Complétez les informations du magasin avant votre demande : " + String.join(", ", manque);
            } else if (!donnees.liste("demandes-compte").isEmpty()) {
                reponse = "Votre demande de compte est déjà en cours de traitement";
            } else {
                donnees.creer("demandes-compte", new JSONObject().put("magasin", magasin.optString("nom_magasin")), compte.createur());
                reponse = "Votre demande de compte marketplace a été envoyée";
            }
            return ok(reponse.getBytes(StandardCharsets.UTF_8));
        });
    }

    // {data: [{id, designation}]} : les catégories de produits (Organisation) retenues
    private static JSONObject categories(java.util.function.Predicate<JSONObject> garder) {
        JSONArray categories = new JSONArray();
        donnees.liste("categories", garder).forEach(c -> categories.put(new JSONObject().put("id", c.get("id").toString()).put("designation", c.optString("nom"))));
        return new JSONObject().put("data", categories);
    }

    private static JSONObject publication(String sorte, String id) {
        return donnees.liste("publications", p -> id.equals(p.optString(PUBLIE.get(sorte)))).stream().findFirst().orElse(null);
    }

    private static JSONObject livraison(JSONObject commande) {
        return donnees.liste("livraisons", l -> commande.getString("id").equals(l.optString("commande_marketplace_id"))).stream().findFirst().orElse(null);
    }

    // les dépôts choisis pour cet article dans la validation envoyée (CommandeClientModel.toJsonCommandeWeb)
    private static JSONArray depots(JSONObject corps, String exemplaire) {
        for (Object ligne : corps.optJSONArray("exemplaires") == null ? new JSONArray() : corps.getJSONArray("exemplaires")) {
            if (exemplaire.equals(((JSONObject) ligne).get("exemplaire_id").toString())) {
                return ((JSONObject) ligne).optJSONArray("depots") == null ? new JSONArray() : ((JSONObject) ligne).getJSONArray("depots");
            }
        }
        return new JSONArray();
    }

    // une commande de la marketplace telle que le serveur la rend : ses lignes, son total (prix de détail), son état
    // (à valider, puis celui de sa livraison) et sa livraison
    private static void calculer(JSONObject vue) {
        double total = 0;
        JSONArray lignes = new JSONArray();
        for (Object element : vue.getJSONArray("exemplaires")) {
            JSONObject ligne = (JSONObject) element;
            JSONObject exemplaire = donnees.trouver("exemplaires", ligne.getString("exemplaire_id"));
            lignes.put(new JSONObject(ligne.toString()).put("exemplaire_details", exemplaire == null ? new JSONObject() : Produits.vue(exemplaire, null)));
            total += ligne.getDouble("quantite") * Donnees.nombre(ligne.opt("prix"));
        }
        JSONObject livraison = livraison(vue);
        vue.put("exemplaires", lignes).put("total", Ventes.montant(total)).put("restant", Ventes.montant(total))
                .put("etat", !vue.optBoolean("validee") ? "à valider" : livraison == null ? "validée" : livraison.getString("etat"))
                .put("livraison", livraison == null ? JSONObject.NULL : Commandes.vueLivraison(livraison));
    }
}
