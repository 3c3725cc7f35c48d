// Stand-in for the product's REST server (not the real server): stock alerts and promotions. The products whose
// quantity in a depot is at or under their alert threshold (limite); the lots past their expiry date with quantity
// left, per product, and their destocking (the lot's remaining quantity taken out through Stock, kept in
// "destockages"); the promotions (a percentage over a period, on products; the one running today is shown on each
// product as dernierePromotion); the favourite products the sale editors pick from, with their stock in a depot.
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.message;
import static standin.ServeurStandIn.ok;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertesStock {

    static void enregistrer() {
        // rupture : une ligne par produit et dépôt dont la quantité est au plus son seuil d'alerte
        ServeurStandIn.route("GET", "exemplaires-repture", requete -> {
            List<JSONObject> lignes = new ArrayList<>();
            for (JSONObject exemplaire : donnees.liste("exemplaires")) {
                Object seuil = exemplaire.opt("limite");
                for (String depot : seuil == null || seuil.toString().isEmpty() || seuil == JSONObject.NULL ? List.<String>of() : Produits.depots(exemplaire)) {
                    double quantite = Stock.quantite(exemplaire.getString("id"), depot, null);
                    if (quantite <= Donnees.nombre(seuil)) {
                        lignes.add(Produits.vue(exemplaire, depot).put("depots",
                                new JSONObject(donnees.trouver("depots", depot).toString()).put("quantite_totale", Stock.valeur(quantite))));
                    }
                }
            }
            return ok(Ressources.page(lignes, requete, 10));
        });

        // produits expirés non déstockés : ceux qui ont un lot expiré avec une quantité restante
        ServeurStandIn.route("GET", "exemplaires-expires", requete -> {
            Map<String, JSONObject> vues = new LinkedHashMap<>();
            for (JSONObject lot : lotsExpires(null)) {
                JSONObject exemplaire = donnees.trouver("exemplaires", lot.getString("exemplaire_id"));
                if (exemplaire != null && !vues.containsKey(exemplaire.getString("id"))) {
                    vues.put(exemplaire.getString("id"), vueExpiree(exemplaire));
                }
            }
            return ok(Ressources.page(Produits.rechercher(new ArrayList<>(vues.values()), requete.param("search", "")), requete, 10));
        });
        // les lots déstockés, avec leur produit
        ServeurStandIn.route("GET", "exemplaires-expires/destockes", requete -> {
            List<JSONObject> lignes = new ArrayList<>();
            for (JSONObject destockage : donnees.liste("destockages")) {
                JSONObject exemplaire = donnees.trouver("exemplaires", destockage.getString("exemplaire_id"));
                if (exemplaire != null && !Produits.rechercher(new ArrayList<>(List.of(Produits.vue(exemplaire, null))), requete.param("search", "")).isEmpty()) {
                    lignes.add(new JSONObject(destockage.toString()).put("depot", donnees.trouver("depots", destockage.getString("depot_id")))
                            .put("exemplaire", Produits.vue(exemplaire, null).put("date_expiration", destockage.get("date_expiration"))));
                }
            }
            return ok(Ressources.page(lignes, requete, 10));
        });
        // un produit expiré et ses lots expirés non déstockés (les "achats" que l'écran de déstockage coche)
        ServeurStandIn.route("GET", "exemplaires-expires/([^/]+)", requete -> {
            JSONObject exemplaire = donnees.trouver("exemplaires", requete.chemin().group(1));
            if (exemplaire == null) {
                return message(404, "Introuvable");
            }
            JSONArray achats = new JSONArray();
            for (JSONObject lot : lotsExpires(exemplaire.getString("id"))) {
                achats.put(new JSONObject().put("id", lot.getString("id")).put("created_at", lot.get("date_achat"))
                        .put("quantite_expiree", Stock.valeur(lot.getDouble("quantite_restante"))).put("date_expiration", lot.get("date_expiration"))
                        .put("depot", donnees.trouver("depots", lot.getString("depot_id"))));
            }
            return ok(new JSONObject().put("exemplaire", vueExpiree(exemplaire)).put("achats", achats));
        });
        // déstockage {exemplaire_id, achats: [lots]} : chaque lot expiré choisi sort du stock de son dépôt
        ServeurStandIn.route("POST", "destockages", requete -> {
            String exemplaire = requete.corps().optString("exemplaire_id");
            JSONArray choisis = requete.corps().optJSONArray("achats");
            if (choisis == null || choisis.isEmpty()) {
                throw new ServeurStandIn.Refus("Choisissez les lots à déstocker");
            }
            List<String> expires = new ArrayList<>();
            lotsExpires(exemplaire).forEach(lot -> expires.add(lot.getString("id")));
            for (Object lot : choisis) {
                if (!expires.contains(lot.toString())) {
                    throw new ServeurStandIn.Refus("Ce lot n'est pas un lot expiré de ce produit");
                }
            }
            for (Object id : choisis) {
                JSONObject lot = donnees.trouver("lots", id.toString());
                donnees.creer("destockages", new JSONObject().put("exemplaire_id", exemplaire).put("lot_id", lot.getString("id"))
                        .put("depot_id", lot.getString("depot_id")).put("date_expiration", lot.get("date_expiration"))
                        .put("quantite", Stock.valeur(Stock.vider(lot.getString("id")))), compte.createur());
            }
            return message(200, "Déstockage effectué avec succès");
        });

        // promotions : {designation, pourcentage, date_debut, date_fin, produits: [{produit_id: exemplaire}]}, lues avec leurs produits
        ServeurStandIn.ressource("promotions");
        donnees.calculer("promotions", vue -> {
            JSONArray produits = new JSONArray();
            for (Object produit : vue.optJSONArray("produits") == null ? new JSONArray() : vue.getJSONArray("produits")) {
                JSONObject exemplaire = donnees.trouver("exemplaires", ((JSONObject) produit).optString("produit_id"));
                if (exemplaire != null) {
                    produits.put(Produits.vue(exemplaire, null));
                }
            }
            vue.put("produits", produits);
        });

        // favoris : les produits que les éditeurs de vente choisissent d'un clic
        ServeurStandIn.route("GET", "favoris", requete -> {
            JSONArray favoris = new JSONArray();
            for (JSONObject favori : donnees.liste("favoris")) {
                JSONObject exemplaire = donnees.trouver("exemplaires", favori.getString("exemplaire_id"));
                if (exemplaire != null) {
                    favoris.put(new JSONObject(favori.toString()).put("exemplaire_details", Produits.vue(exemplaire, null)
                            .put("prix_gros", Objects.requireNonNullElse(exemplaire.opt("prix_gros"), JSONObject.NULL))
                            .put("prix_detail", Objects.requireNonNullElse(exemplaire.opt("prix_detail"), JSONObject.NULL))));
                }
            }
            return ok(new JSONObject().put("data", favoris));
        });
        ServeurStandIn.route("POST", "favoris", requete -> {
            JSONArray exemplaires = requete.corps().optJSONArray("exemplaires");
            if (exemplaires == null || exemplaires.isEmpty()) {
                throw new ServeurStandIn.Refus("Choisissez les produits à ajouter aux favoris");
            }
            for (Object exemplaire : exemplaires) {
                if (donnees.trouver("exemplaires", exemplaire.toString()) != null && favoris(exemplaire.toString()).isEmpty()) {
                    donnees.creer("favoris", new JSONObject().put("exemplaire_id", exemplaire.toString()), compte.createur());
                }
            }
            return message(200, "Produits ajoutés aux favoris");
        });
        ServeurStandIn.route("POST", "favoris/delete", requete -> {
            for (Object exemplaire : requete.corps().optJSONArray("exemplaires") == null ? new JSONArray() : requete.corps().getJSONArray("exemplaires")) {
                favoris(exemplaire.toString()).forEach(favori -> donnees.supprimer("favoris", favori.getString("id")));
            }
            return message(200, "Produit retiré des favoris");
        });
        // le favori choisi dans un dépôt : sa quantité dans ce dépôt, ou un message s'il n'y en a pas
        ServeurStandIn.route("POST", "favoris/verifier", requete -> {
            JSONObject favori = donnees.trouver("favoris", requete.corps().optString("favoris_id"));
            JSONObject exemplaire = favori == null ? null : donnees.trouver("exemplaires", favori.getString("exemplaire_id"));
            if (exemplaire == null) {
                return message(404, "Introuvable");
            }
            JSONObject vue = Produits.vue(exemplaire, requete.corps().optString("depot_id"));
            if (Donnees.nombre(vue.get("quantiteTotaleDepot")) <= 0) {
                return message(200, "Ce produit n'est pas en stock dans ce dépôt");
            }
            return ok(new JSONObject().put("quantite_actuelle", vue.get("quantiteTotaleDepot"))
                    .put("type_vente", Objects.requireNonNullElse(vue.opt("type_vente"), JSONObject.NULL))
                    .put("date_expiration", Objects.requireNonNullElse(vue.opt("date_expiration"), JSONObject.NULL))
                    .put("pourcentage_facilite", vue.opt("pourcentage_facilite")));
        });
    }

    // la promotion en cours aujourd'hui sur cet exemplaire (la dernière créée), sans ses produits ; null s'il n'y en a pas
    static JSONObject promotion(String exemplaire) {
        String aujourdhui = LocalDate.now().toString();
        JSONObject derniere = null;
        for (JSONObject promotion : donnees.liste("promotions")) {
            if (promotion.optString("date_debut").compareTo(aujourdhui) <= 0 && aujourdhui.compareTo(promotion.optString("date_fin")) <= 0) {
                for (Object produit : promotion.optJSONArray("produits") == null ? new JSONArray() : promotion.getJSONArray("produits")) {
                    if (((JSONObject) produit).optString("produit_id").equals(exemplaire)) {
                        derniere = new JSONObject(promotion.toString());
                        derniere.remove("produits");
                    }
                }
            }
        }
        return derniere;
    }

    // lots expirés non déstockés (de l'exemplaire, ou de tous si null) : date d'expiration passée, quantité restante
    private static List<JSONObject> lotsExpires(String exemplaire) {
        String aujourdhui = LocalDate.now().toString();
        return donnees.liste("lots", lot -> (exemplaire == null || lot.getString("exemplaire_id").equals(exemplaire))
                && !lot.optString("date_expiration").isEmpty() && !lot.isNull("date_expiration")
                && lot.getString("date_expiration").compareTo(aujourdhui) < 0 && lot.getDouble("quantite_restante") > 0);
    }

    // le produit expiré, daté de son plus ancien lot expiré
    private static JSONObject vueExpiree(JSONObject exemplaire) {
        return Produits.vue(exemplaire, null).put("date_expiration",
                lotsExpires(exemplaire.getString("id")).stream().map(lot -> lot.getString("date_expiration")).min(String::compareTo).get());
    }

    private static List<JSONObject> favoris(String exemplaire) {
        return donnees.liste("favoris", favori -> favori.getString("exemplaire_id").equals(exemplaire));
    }
}
