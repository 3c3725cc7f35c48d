// Stand-in for the product's REST server (not the real server): products and depots. A product model
// (articles-modeles: name, brand, category, unit, picture) has its variants (exemplaires: prices, barcode, alert
// threshold, depots, options, gallery, alternative prices); each variant's stock per depot is read from its lots
// (Stock). Also the depots, the transfers between depots, the pictures the program uploads and the barcode
// pictures (drawn with ZXing), served back as links.
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.message;
import static standin.ServeurStandIn.ok;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.oned.Code128Writer;

import org.json.JSONArray;
import org.json.JSONObject;

public class Produits {

    private static final String[] CHAMPS_PRODUIT = {"designation", "description", "type_vente", "unite_vente", "marque_id", "sous_categorie_id"};
    private static final String[] CHAMPS_EXEMPLAIRE = {"reference", "rang", "limite", "prix_gros", "prix_detail", "pourcentage",
        "date_expiration", "publier", "depots", "sous_options"};

    static void enregistrer() {
        ServeurStandIn.ressource("depots");
        ServeurStandIn.ressource("articles-modeles");
        // les liens d'images et de codes-barres s'ouvrent sans token (une image se charge par son adresse)
        ServeurStandIn.routePublique("GET", "images/([^/]+)", requete -> {
            JSONObject image = donnees.trouver("images", requete.chemin().group(1));
            return image == null ? message(404, "Introuvable") : ok(Base64.getDecoder().decode(image.getString("contenu")));
        });
        ServeurStandIn.routePublique("GET", "codes-barres/([^/]+)\\.png", requete -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(MatrixToImageWriter.toBufferedImage(new Code128Writer().encode(requete.chemin().group(1),
                    BarcodeFormat.CODE_128, 300, 80)), "png", png);
            return ok(png.toByteArray());
        });

        // exemplaires : liste (recherche, filtres marque / catégorie / dépôt), détails, création, modification, suppression
        ServeurStandIn.route("GET", "exemplaires", requete -> {
            String marque = requete.param("marque_id", "");
            String categorie = requete.param("categorie_id", "");
            String depot = requete.param("depot_id", "");
            List<JSONObject> vues = new ArrayList<>();
            for (JSONObject exemplaire : donnees.liste("exemplaires")) {
                JSONObject produit = produit(exemplaire);
                if ((marque.isEmpty() || marque.equals(produit.optString("marque_id")))
                        && (categorie.isEmpty() || categorie.equals(produit.optString("sous_categorie_id")))
                        && (depot.isEmpty() || depots(exemplaire).contains(depot))) {
                    vues.add(vue(exemplaire, null));
                }
            }
            return ok(Ressources.page(rechercher(vues, requete.param("search", "")), requete, 10));
        });
        ServeurStandIn.route("GET", "exemplaires/([^/]+)", requete -> {
            JSONObject exemplaire = donnees.trouver("exemplaires", requete.chemin().group(1));
            return exemplaire == null ? message(404, "Introuvable") : ok(new JSONObject().put("data", vue(exemplaire, null)));
        });
        ServeurStandIn.route("POST", "exemplaires", requete -> {
            JSONObject corps = requete.corps();
            JSONObject produit = donnees.trouver("articles-modeles", corps.optString("produit_id"));
            if (produit == null) {
                produit = donnees.creer("articles-modeles", champsProduit(corps), compte.createur());
            }
            JSONObject exemplaire = new JSONObject().put("produit_id", produit.getString("id")).put("depots", new JSONArray())
                    .put("publier", false).put("galerie", galerie(new JSONArray(), corps.optJSONArray("images")));
            copier(corps, exemplaire, CHAMPS_EXEMPLAIRE);
            exemplaire.put("code_barre", corps.optString("codeBarre").isEmpty() ? nouveauCode() : corps.getString("codeBarre"));
            exemplaire = donnees.creer("exemplaires", exemplaire, compte.createur());
            ajouterPrix(exemplaire.getString("id"), corps.optJSONArray("prix_liste"));
            return new ServeurStandIn.Reponse(201, new JSONObject().put("message", "Ajouté avec succès").put("data", vue(exemplaire, null)));
        });
        ServeurStandIn.route("POST", "exemplaires/([^/]+)", requete -> {
            JSONObject corps = requete.corps();
            JSONObject exemplaire = donnees.trouver("exemplaires", requete.chemin().group(1));
            if (exemplaire == null) {
                return message(404, "Introuvable");
            }
            JSONObject produit = produit(exemplaire);
            copier(champsProduit(corps), produit, CHAMPS_PRODUIT);
            if (corps.has("image")) {
                produit.put("image", image(corps.get("image")));
            }
            copier(corps, exemplaire, CHAMPS_EXEMPLAIRE);
            if (corps.optBoolean("generate")) {
                exemplaire.put("code_barre", nouveauCode());
            } else if (!corps.optString("codeBarre").isEmpty()) {
                exemplaire.put("code_barre", corps.getString("codeBarre"));
            }
            if (corps.has("images")) {
                exemplaire.put("galerie", galerie(exemplaire.getJSONArray("galerie"), corps.getJSONArray("images")));
            }
            ajouterPrix(exemplaire.getString("id"), corps.optJSONArray("prix_liste"));
            return ok(new JSONObject().put("message", "Modifié avec succès").put("data", vue(exemplaire, null)));
        });
        ServeurStandIn.route("POST", "exemplaires/([^/]+)/delete", requete -> {
            JSONObject exemplaire = donnees.trouver("exemplaires", requete.chemin().group(1));
            if (exemplaire == null) {
                return message(404, "Introuvable");
            }
            donnees.liste("prix", p -> p.getString("exemplaire_id").equals(exemplaire.getString("id"))).forEach(p -> donnees.supprimer("prix", p.getString("id")));
            donnees.supprimer("exemplaires", exemplaire.getString("id"));
            // le modèle part avec sa dernière variante
            if (donnees.liste("exemplaires", e -> e.getString("produit_id").equals(exemplaire.getString("produit_id"))).isEmpty()) {
                donnees.supprimer("articles-modeles", exemplaire.getString("produit_id"));
            }
            return message(200, "Supprimé avec succès");
        });

        // les lots de l'exemplaire, des achats (et transferts) qui l'ont fait entrer
        ServeurStandIn.route("GET", "exemplaires/([^/]+)/achats", requete -> {
            List<JSONObject> lots = new ArrayList<>();
            for (JSONObject lot : Stock.lots(requete.chemin().group(1), null, null)) {
                JSONObject achat = lot.isNull("achat_id") ? null : donnees.trouver("achats", lot.getString("achat_id"));
                lots.add(new JSONObject().put("id_achat", lot.opt("achat_id")).put("reference", achat == null ? "" : achat.optString("numero"))
                        .put("numero_lot", lot.get("numero_lot")).put("date_expiration", lot.get("date_expiration"))
                        .put("prix_achat", lot.get("prix_achat")).put("quantite", Stock.valeur(lot.getDouble("quantite")))
                        .put("quantite_restante", Stock.valeur(lot.getDouble("quantite_restante"))).put("date_achat", lot.get("date_achat")));
            }
            return ok(Ressources.page(lots, requete, 10));
        });

        // prix de vente supplémentaires d'un exemplaire
        ServeurStandIn.route("GET", "exemplaires/([^/]+)/prix", requete -> ok(new JSONObject().put("data",
                new JSONObject().put("prix_liste", listePrix(requete.chemin().group(1))))));
        ServeurStandIn.route("POST", "exemplaires/([^/]+)/prix", requete -> {
            ajouterPrix(requete.chemin().group(1), requete.corps().optJSONArray("prix_liste"));
            return message(200, "Ajouté avec succès");
        });
        ServeurStandIn.route("POST", "exemplaires/([^/]+)/prix/update", requete -> {
            JSONObject prix = requete.corps().getJSONObject("prix_liste");
            return donnees.modifier("prix", prix.get("id").toString(), new JSONObject().put("designation", prix.get("designation"))
                    .put("prix", prix.get("prix"))) == null ? message(404, "Introuvable") : message(200, "Modifié avec succès");
        });
        ServeurStandIn.route("POST", "exemplaires/([^/]+)/prix/([^/]+)/delete", requete -> donnees.supprimer("prix", requete.chemin().group(2))
                ? message(200, "Supprimé avec succès") : message(404, "Introuvable"));

        // modèles de produits : la liste, et les exemplaires d'un modèle
        ServeurStandIn.route("GET", "articles-modeles", requete -> {
            JSONArray modeles = new JSONArray();
            for (JSONObject produit : donnees.liste("articles-modeles")) {
                modeles.put(vueProduit(produit, new JSONObject().put("id", produit.getString("id"))));
            }
            return ok(new JSONObject().put("data", modeles));
        });
        ServeurStandIn.route("GET", "articles-modeles/([^/]+)", requete -> {
            JSONArray exemplaires = new JSONArray();
            for (JSONObject exemplaire : donnees.liste("exemplaires", e -> e.getString("produit_id").equals(requete.chemin().group(1)))) {
                exemplaires.put(vue(exemplaire, null));
            }
            return ok(new JSONObject().put("data", exemplaires));
        });

        // le stock d'un dépôt : ses exemplaires (14 par page, recherche), ceux qu'il a en stock, ceux d'un code-barre
        ServeurStandIn.route("GET", "depots/([^/]+)/exemplaires", requete -> ok(Ressources.page(
                rechercher(stockDepot(requete.chemin().group(1), false), requete.param("search", "")), requete, 14)));
        ServeurStandIn.route("GET", "depots/([^/]+)/exemplaires-disponibles", requete -> {
            List<JSONObject> vues = stockDepot(requete.chemin().group(1), true);
            return ok(Ressources.page(vues, requete, Math.max(1, vues.size())));
        });
        ServeurStandIn.route("GET", "depots/([^/]+)/code-barre/([^/]+)", requete -> {
            JSONArray trouves = new JSONArray();
            for (JSONObject vue : stockDepot(requete.chemin().group(1), false)) {
                if (vue.getString("codeBarreAttribut").equals(requete.chemin().group(2))) {
                    trouves.put(vue);
                }
            }
            return ok(new JSONObject().put("data", trouves));
        });

        // transferts entre dépôts : chaque ligne déplace sa quantité (stock facturé ou non)
        ServeurStandIn.route("POST", "transferts", requete -> {
            JSONArray lignes = requete.corps().getJSONArray("transfert");
            for (int i = 0; i < lignes.length(); i++) {
                JSONObject ligne = lignes.getJSONObject(i);
                double disponible = Stock.quantite(ligne.get("exemplaire").toString(), ligne.get("depot_source").toString(), ligne.optBoolean("facture"));
                if (Double.parseDouble(ligne.get("quantite").toString()) > disponible) {
                    throw new ServeurStandIn.Refus("Quantité insuffisante dans le dépôt source");
                }
            }
            for (int i = 0; i < lignes.length(); i++) {
                JSONObject ligne = lignes.getJSONObject(i);
                Stock.transferer(ligne.get("exemplaire").toString(), ligne.get("depot_source").toString(),
                        ligne.get("depot_destinataire").toString(), ligne.optBoolean("facture"), Double.parseDouble(ligne.get("quantite").toString()));
            }
            donnees.creer("transferts", requete.corps(), compte.createur());
            return message(200, "Transfert effectué avec succès");
        });
        ServeurStandIn.route("GET", "transferts/([^/]+)", requete -> {
            JSONObject transfert = donnees.trouver("transferts", requete.chemin().group(1));
            if (transfert == null) {
                return message(404, "Introuvable");
            }
            JSONArray lignes = new JSONArray();
            for (Object element : transfert.getJSONArray("transfert")) {
                JSONObject ligne = (JSONObject) element;
                JSONObject exemplaire = donnees.trouver("exemplaires", ligne.get("exemplaire").toString());
                lignes.put(new JSONObject().put("exemplaire", exemplaire == null ? new JSONObject() : vue(exemplaire, null))
                        .put("depot_source", donnees.trouver("depots", ligne.get("depot_source").toString()))
                        .put("depot_destinataire", donnees.trouver("depots", ligne.get("depot_destinataire").toString()))
                        .put("quantite", ligne.get("quantite")).put("type", ligne.optBoolean("facture") ? "facture" : "non_facture"));
            }
            return ok(new JSONObject().put("data", new JSONObject(transfert.toString()).put("transferts", lignes)));
        });
    }

    // l'exemplaire tel que le serveur le rend ; depot : avec ses quantités dans ce dépôt
    public static JSONObject vue(JSONObject exemplaire, String depot) {
        String id = exemplaire.getString("id");
        JSONObject vue = vueProduit(produit(exemplaire), new JSONObject());
        for (String cle : new String[]{"id", "produit_id", "reference", "rang", "limite", "date_expiration", "publier", "created_at", "createur"}) {
            vue.put(cle, exemplaire.opt(cle));
        }
        // sans date d'expiration : « / », comme les éditeurs de vente le lisent
        vue.put("date_expiration", exemplaire.opt("date_expiration") == null ? "/" : exemplaire.get("date_expiration"));
        vue.put("prixGros", exemplaire.opt("prix_gros")).put("prixDetail", exemplaire.opt("prix_detail"))
                .put("pourcentage_facilite", Stock.valeur(Donnees.nombre(exemplaire.opt("pourcentage"))))
                .put("codeBarreAttribut", exemplaire.getString("code_barre"))
                .put("codeBarre", ServeurStandIn.adresse() + "/api/v1/codes-barres/"
                        + URLEncoder.encode(exemplaire.getString("code_barre"), StandardCharsets.UTF_8) + ".png")
                .put("galerie", exemplaire.optJSONArray("galerie"));
        JSONArray sousOptions = new JSONArray();
        for (Object sousOption : exemplaire.optJSONArray("sous_options") == null ? new JSONArray() : exemplaire.getJSONArray("sous_options")) {
            for (JSONObject option : donnees.liste("options")) {
                for (Object candidate : option.optJSONArray("sous_options") == null ? new JSONArray() : option.getJSONArray("sous_options")) {
                    if (((JSONObject) candidate).get("id").toString().equals(sousOption.toString())) {
                        sousOptions.put(candidate);
                    }
                }
            }
        }
        vue.put("sousOptions", sousOptions);
        JSONArray depots = new JSONArray();
        for (String depotId : depots(exemplaire)) {
            depots.put(quantites(new JSONObject().put("depot_id", depotId).put("depot_details", donnees.trouver("depots", depotId)), id, depotId));
        }
        vue.put("depots", depots);
        vue.put("quantiteActuelleTotale", Stock.valeur(Stock.quantite(id, null, null)))
                .put("quantite_facture", Stock.valeur(Stock.quantite(id, null, true)))
                .put("quantite_non_facture", Stock.valeur(Stock.quantite(id, null, false)))
                .put("dernierePromotion", AlertesStock.promotion(id));
        return depot == null ? vue : quantites(vue, id, depot);
    }

    private static JSONObject quantites(JSONObject objet, String exemplaire, String depot) {
        return objet.put("quantiteTotaleDepot", Stock.valeur(Stock.quantite(exemplaire, depot, null)))
                .put("quantiteFactureDepot", Stock.valeur(Stock.quantite(exemplaire, depot, true)))
                .put("quantiteNonFactureDepot", Stock.valeur(Stock.quantite(exemplaire, depot, false)));
    }

    // champs du modèle de produit (nom, marque, catégorie…) dans la vue ; null : absents
    private static JSONObject vueProduit(JSONObject produit, JSONObject vue) {
        for (String cle : new String[]{"designation", "description", "type_vente", "unite_vente", "image", "etat"}) {
            if (produit.opt(cle) != null && !produit.isNull(cle)) {
                vue.put(cle, produit.get(cle));
            }
        }
        JSONObject marque = donnees.trouver("marques", produit.optString("marque_id"));
        if (marque != null) {
            vue.put("marque", marque);
        }
        JSONObject categorie = donnees.trouver("categories", produit.optString("sous_categorie_id"));
        if (categorie != null) {
            vue.put("sous_categorie", new JSONObject().put("id", categorie.getString("id")).put("nom", categorie.getString("nom")));
        }
        return vue;
    }

    private static JSONObject produit(JSONObject exemplaire) {
        JSONObject produit = donnees.trouver("articles-modeles", exemplaire.getString("produit_id"));
        return produit == null ? new JSONObject() : produit;
    }

    // les dépôts de l'exemplaire : ceux que le formulaire a choisis, et ceux où il a du stock
    public static Set<String> depots(JSONObject exemplaire) {
        Set<String> depots = new LinkedHashSet<>();
        for (Object depot : exemplaire.optJSONArray("depots") == null ? new JSONArray() : exemplaire.getJSONArray("depots")) {
            if (donnees.trouver("depots", depot.toString()) != null) {
                depots.add(depot.toString());
            }
        }
        for (JSONObject lot : Stock.lots(exemplaire.getString("id"), null, null)) {
            if (donnees.trouver("depots", lot.getString("depot_id")) != null) {
                depots.add(lot.getString("depot_id"));
            }
        }
        return depots;
    }

    private static List<JSONObject> stockDepot(String depot, boolean disponibles) {
        List<JSONObject> vues = new ArrayList<>();
        for (JSONObject exemplaire : donnees.liste("exemplaires")) {
            if (depots(exemplaire).contains(depot) && (!disponibles || Stock.quantite(exemplaire.getString("id"), depot, null) > 0)) {
                vues.add(vue(exemplaire, depot));
            }
        }
        return vues;
    }

    // ?search= : le nom, la référence ou le code-barre contient le terme
    static List<JSONObject> rechercher(List<JSONObject> vues, String terme) {
        vues.removeIf(vue -> !(vue.optString("designation") + " " + vue.optString("reference") + " " + vue.optString("codeBarreAttribut"))
                .toLowerCase().contains(terme.toLowerCase()));
        return vues;
    }

    private static JSONObject champsProduit(JSONObject corps) {
        JSONObject produit = new JSONObject();
        copier(corps, produit, CHAMPS_PRODUIT);
        if (corps.has("image")) {
            produit.put("image", image(corps.get("image")));
        }
        return produit;
    }

    private static void copier(JSONObject source, JSONObject cible, String[] cles) {
        for (String cle : cles) {
            if (source.has(cle)) {
                cible.put(cle, source.get(cle));
            }
        }
    }

    // un code-barre EAN-13 neuf (préfixe 2 : usage interne)
    static String nouveauCode() {
        String code = String.format("2%011d", Long.parseLong(donnees.nouvelId()));
        int somme = 0;
        for (int i = 0; i < 12; i++) {
            somme += (code.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        }
        return code + (10 - somme % 10) % 10;
    }

    // une image envoyée en data:…;base64 est gardée et rendue par son lien ; un lien reste tel quel
    public static Object image(Object valeur) {
        String texte = valeur == null ? "" : valeur.toString();
        if (!texte.startsWith("data:")) {
            return texte.isEmpty() || texte.equals("null") ? JSONObject.NULL : texte;
        }
        JSONObject image = donnees.creer("images", new JSONObject().put("contenu", texte.substring(texte.indexOf(',') + 1)), null);
        return ServeurStandIn.adresse() + "/api/v1/images/" + image.getString("id");
    }

    // la galerie : les images gardées, une image envoyée avec son id y prend sa nouvelle image, les nouvelles s'ajoutent ;
    // [url, …] à la création, [{id, url}, …] (les seules images changées ou ajoutées) à la modification
    private static JSONArray galerie(JSONArray actuelle, JSONArray envoyees) {
        for (int i = 0; envoyees != null && i < envoyees.length(); i++) {
            Object envoyee = envoyees.get(i);
            Object id = envoyee instanceof JSONObject ? ((JSONObject) envoyee).opt("id") : null;
            Object url = envoyee instanceof JSONObject ? ((JSONObject) envoyee).opt("url") : envoyee;
            if (url == null || url == JSONObject.NULL) {
                continue;
            }
            JSONObject gardee = null;
            for (int j = 0; id != null && id != JSONObject.NULL && j < actuelle.length(); j++) {
                if (actuelle.getJSONObject(j).get("id").toString().equals(id.toString())) {
                    gardee = actuelle.getJSONObject(j);
                }
            }
            if (gardee == null) {
                actuelle.put(gardee = new JSONObject().put("id", donnees.nouvelId()));
            }
            gardee.put("image", image(url));
        }
        return actuelle;
    }

    private static void ajouterPrix(String exemplaire, JSONArray prix) {
        for (int i = 0; prix != null && i < prix.length(); i++) {
            JSONObject nouveau = prix.getJSONObject(i);
            donnees.creer("prix", new JSONObject().put("exemplaire_id", exemplaire).put("designation", nouveau.get("designation"))
                    .put("prix", nouveau.get("prix")), null);
        }
    }

    private static JSONArray listePrix(String exemplaire) {
        JSONArray liste = new JSONArray();
        for (JSONObject prix : donnees.liste("prix", p -> p.getString("exemplaire_id").equals(exemplaire))) {
            liste.put(new JSONObject().put("id", prix.getString("id")).put("designation", prix.get("designation"))
                    .put("prix", prix.get("prix")).put("id_exemplaire", exemplaire));
        }
        return liste;
    }
}
