// Stand-in for the product's REST server (not the real server): prestations, service jobs for a client, invoiced or
// not — the editor's create and update, the lists (invoiced, non-invoiced, expired: end date passed) with their filters
// (state, client category, period, user, search), state changes and their history, comments, documents, the client's
// products, appointments (kept in "rendez-vous" with prestation_id, which the upcoming-appointments screens list), the
// stock a prestation uses taken out of its depot (Stock) and put back when it is changed or deleted, and its totals
// computed from its lines, with what remains after its payments ("versements" with prestation_id).
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.message;
import static standin.ServeurStandIn.ok;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

class Prestations {

    // la création d'une prestation, que la conversion d'une prospection (CRM) reprend
    static ServeurStandIn.Action creation;

    // ce que l'éditeur envoie et que la prestation garde tel quel
    private static final String[] CHAMPS = {"client_id", "utilisateur_id", "type_destockage", "tva", "remise", "timber",
        "date_fin", "progression", "destocker"};
    // les éléments d'une prestation : clé du corps envoyé, collection où ils sont gardés
    private static final String[][] ELEMENTS = {{"commentaires", "commentaires-prestations"}, {"documents", "documents-prestations"},
        {"produit_client", "produits-clients"}, {"rendez-vous", "rendez-vous"}};

    static void enregistrer() {
        ServeurStandIn.ressource("prestations");
        donnees.lier("prestations", "client", "clients");
        donnees.lier("prestations", "etat", "etats-prestation");
        donnees.lier("prestations", "utilisateur", "users");
        donnees.calculer("prestations", Prestations::calculer);
        // un rendez-vous de prestation montre sa prestation (et son client)
        donnees.calculer("rendez-vous", rendezVous -> {
            JSONObject prestation = donnees.trouver("prestations", rendezVous.optString("prestation_id"));
            rendezVous.put("prestation", prestation == null ? JSONObject.NULL : donnees.vue("prestations", prestation));
        });

        ServeurStandIn.route("GET", "prestations/(facturees|non-facturees|expirees)", requete -> {
            String liste = requete.chemin().group(1);
            String aujourdhui = LocalDate.now().toString();
            Predicate<JSONObject> garder = liste.equals("expirees")
                    ? p -> !p.optString("date_fin").isEmpty() && p.getString("date_fin").compareTo(aujourdhui) < 0
                    : p -> p.optString("type").equals(liste.equals("facturees") ? "prestation-facture" : "prestation-non-facture");
            return ok(Ressources.page(filtrer(donnees.liste("prestations", garder), requete), requete, 10));
        });
        ServeurStandIn.route("GET", "types-services/([^/]+)/prestations", requete -> ok(Ressources.page(filtrer(donnees.liste("prestations",
                p -> aLeType(p, requete.chemin().group(1))), requete), requete, 10)));

        ServeurStandIn.route("POST", "prestations", creation = requete -> {
            JSONObject corps = requete.corps();
            String refus = refus(corps);
            if (refus != null) {
                return message(422, refus);
            }
            String type = corps.optString("type", "prestation-facture");
            JSONObject prestation = new JSONObject().put("type", type).put("historique_etats", new JSONArray())
                    .put("numero", String.valueOf(donnees.liste("prestations", p -> p.optString("type").equals(type)).size() + 1))
                    .put("code_barre", Produits.nouveauCode());
            copier(corps, prestation);
            lignes(corps, prestation);
            prestation = donnees.creer("prestations", prestation, compte.createur());
            changerEtat(prestation, corps.opt("etat_id"));
            elements(prestation.getString("id"), corps);
            return ok(new JSONObject().put("message", "Ajouté avec succès").put("data", donnees.vue("prestations", prestation)));
        });
        ServeurStandIn.route("POST", "prestations/([^/]+)", requete -> {
            JSONObject prestation = donnees.trouver("prestations", requete.chemin().group(1));
            if (prestation == null) {
                return message(404, "Introuvable");
            }
            JSONObject corps = requete.corps().put("type", prestation.getString("type"));
            String refus = refus(corps);
            if (refus != null) {
                return message(422, refus);
            }
            corps.put("destocker", prestation.optBoolean("destocker"));
            Stock.remettre(prises(prestation));
            try {
                lignes(corps, prestation);
            } catch (ServeurStandIn.Refus ex) {
                // le stock repris tel qu'il était
                lignes(new JSONObject(prestation.toString()), prestation);
                throw ex;
            }
            copier(corps, prestation);
            changerEtat(prestation, corps.opt("etat_id"));
            elements(prestation.getString("id"), corps);
            return ok(new JSONObject().put("message", "Modifié avec succès").put("data", donnees.vue("prestations", prestation)));
        });
        ServeurStandIn.route("POST", "prestations/([^/]+)/delete", requete -> {
            JSONObject prestation = donnees.trouver("prestations", requete.chemin().group(1));
            if (prestation == null) {
                return message(404, "Introuvable");
            }
            Stock.remettre(prises(prestation));
            for (String collection : new String[]{"commentaires-prestations", "documents-prestations", "produits-clients", "rendez-vous", "versements"}) {
                donnees.liste(collection, e -> prestation.getString("id").equals(e.optString("prestation_id")))
                        .forEach(e -> donnees.supprimer(collection, e.get("id").toString()));
            }
            donnees.supprimer("prestations", prestation.getString("id"));
            return message(200, "Supprimé avec succès");
        });

        // l'état d'une prestation (ou d'une prospection), gardé dans son historique
        ServeurStandIn.route("POST", "(prestations|prospections)/([^/]+)/etat", requete -> {
            JSONObject document = donnees.trouver(requete.chemin().group(1), requete.chemin().group(2));
            if (document == null || donnees.trouver("etats-prestation", requete.corps().optString("etat_id")) == null) {
                return message(404, "Introuvable");
            }
            changerEtat(document, requete.corps().get("etat_id"));
            return message(200, "Modifié avec succès");
        });

        // les éléments ajoutés à une prestation gardée, et leur modification
        ServeurStandIn.route("POST", "prestations/([^/]+)/(commentaires|documents|produits-client|rendez-vous)", requete -> {
            if (donnees.trouver("prestations", requete.chemin().group(1)) == null) {
                return message(404, "Introuvable");
            }
            elements(requete.chemin().group(1), requete.corps());
            return message(200, "Ajouté avec succès");
        });
        ServeurStandIn.route("POST", "prestations/[^/]+/commentaires/update", requete -> modifier("commentaires-prestations", requete.corps().optJSONObject("commentaire")));
        ServeurStandIn.route("POST", "prestations/[^/]+/produits-client/update", requete -> modifier("produits-clients", requete.corps().optJSONObject("produit_client")));
        ServeurStandIn.route("POST", "documents-prestations/update", requete -> modifier("documents-prestations", requete.corps().optJSONObject("document")));
        ServeurStandIn.route("POST", "prestations/[^/]+/commentaires/([^/]+)/delete", requete -> donnees.supprimer("commentaires-prestations", requete.chemin().group(1))
                ? message(200, "Supprimé avec succès") : message(404, "Introuvable"));
    }

    // la prestation a une ligne de ce type de service
    static boolean aLeType(JSONObject prestation, String type) {
        return prestation.optJSONArray("types") != null && prestation.getJSONArray("types").toList().stream()
                .anyMatch(t -> type.equals(String.valueOf(((Map<?, ?>) t).get("type_id"))));
    }

    // une prestation sans client, ou sans service ni article, est refusée
    static String refus(JSONObject corps) {
        if (donnees.trouver("clients", corps.optString("client_id")) == null) {
            return "Le client est obligatoire";
        }
        boolean vide = (corps.optJSONArray("exemplaires") == null || corps.getJSONArray("exemplaires").isEmpty())
                && (corps.optJSONArray("types") == null || corps.getJSONArray("types").isEmpty());
        return vide ? "La prestation n'a ni service ni article" : null;
    }

    static void copier(JSONObject corps, JSONObject prestation) {
        for (String champ : CHAMPS) {
            if (corps.has(champ)) {
                prestation.put(champ, corps.get(champ));
            }
        }
    }

    // les lignes envoyées (services, articles) ; les articles d'une prestation qui déstocke sortent de leur dépôt, et
    // chaque ligne garde ses prises pour les remettre
    static void lignes(JSONObject corps, JSONObject prestation) {
        JSONArray articles = corps.optJSONArray("exemplaires") == null ? new JSONArray() : corps.getJSONArray("exemplaires");
        JSONArray prises = new JSONArray();
        JSONArray gardes = new JSONArray();
        try {
            for (int i = 0; i < articles.length(); i++) {
                JSONObject ligne = new JSONObject(articles.getJSONObject(i).toString());
                ligne.remove("prises");
                if (corps.optBoolean("destocker")) {
                    ligne.put("prises", Stock.sortir(ligne.get("exemplaire_id").toString(), ligne.get("depot_id").toString(), null,
                            Donnees.nombre(ligne.get("quantite"))));
                    prises.putAll(ligne.getJSONArray("prises"));
                }
                gardes.put(ligne);
            }
        } catch (ServeurStandIn.Refus ex) {
            Stock.remettre(prises);
            throw ex;
        }
        prestation.put("exemplaires", gardes).put("types", corps.optJSONArray("types") == null ? new JSONArray() : corps.getJSONArray("types"));
    }

    static JSONArray prises(JSONObject prestation) {
        JSONArray prises = new JSONArray();
        for (Object ligne : prestation.optJSONArray("exemplaires") == null ? new JSONArray() : prestation.getJSONArray("exemplaires")) {
            if (((JSONObject) ligne).has("prises")) {
                prises.putAll(((JSONObject) ligne).getJSONArray("prises"));
            }
        }
        return prises;
    }

    static void changerEtat(JSONObject document, Object etat) {
        if (etat == null || etat == JSONObject.NULL || etat.toString().equals(document.optString("etat_id"))) {
            return;
        }
        document.put("etat_id", etat.toString());
        JSONArray historique = document.optJSONArray("historique_etats") == null ? new JSONArray() : document.getJSONArray("historique_etats");
        document.put("historique_etats", historique.put(new JSONObject().put("etat_id", etat.toString())
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("createur", compte.createur())));
    }

    // commentaires, documents, produits du client, rendez-vous et premier versement envoyés avec la prestation
    private static void elements(String prestation, JSONObject corps) {
        for (String[] element : ELEMENTS) {
            JSONArray liste = corps.optJSONArray(element[0]);
            for (int i = 0; liste != null && i < liste.length(); i++) {
                JSONObject champs = new JSONObject(liste.getJSONObject(i).toString()).put("prestation_id", prestation);
                champs.remove("id");
                if (champs.has("fichier")) {
                    champs.put("fichier", Produits.image(champs.get("fichier")));
                }
                donnees.creer(element[1], champs, compte.createur());
            }
        }
        JSONObject versement = corps.optJSONObject("versement");
        if (versement != null && Donnees.nombre(versement.opt("montant")) > 0) {
            donnees.creer("versements", new JSONObject(versement.toString()).put("prestation_id", prestation), compte.createur());
        }
    }

    static ServeurStandIn.Reponse modifier(String collection, JSONObject champs) {
        if (champs == null || donnees.trouver(collection, champs.optString("id")) == null) {
            return message(404, "Introuvable");
        }
        JSONObject modifies = new JSONObject(champs.toString());
        if (modifies.has("fichier")) {
            modifies.put("fichier", Produits.image(modifies.get("fichier")));
        }
        donnees.modifier(collection, champs.getString("id"), modifies);
        return message(200, "Modifié avec succès");
    }

    // ?etat= ; ?type_client= (catégorie du client) ; ?start_date=&end_date= (jour de création, compris) ; ?user_id=
    // (créateur ou utilisateur chargé) ; ?search= (numéro, client, téléphone, état)
    static List<JSONObject> filtrer(List<JSONObject> prestations, ServeurStandIn.Requete requete) {
        String etat = requete.param("etat", ""), categorie = requete.param("type_client", ""), utilisateur = requete.param("user_id", "");
        String debut = requete.param("start_date", ""), fin = requete.param("end_date", "9999"), terme = requete.param("search", "").toLowerCase();
        List<JSONObject> vues = new ArrayList<>();
        for (JSONObject prestation : prestations) {
            JSONObject vue = donnees.vue("prestations", prestation);
            JSONObject client = vue.optJSONObject("client") == null ? new JSONObject() : vue.getJSONObject("client");
            String jour = prestation.getString("created_at").substring(0, 10);
            String texte = (vue.optString("numero") + " " + client.optString("nom") + " " + client.optString("telephone") + " "
                    + (vue.optJSONObject("etat") == null ? "" : vue.getJSONObject("etat").optString("designation"))).toLowerCase();
            if ((etat.isEmpty() || etat.equals(prestation.optString("etat_id")))
                    && (categorie.isEmpty() || categorie.equals(client.optString("categorie_id")))
                    && (utilisateur.isEmpty() || utilisateur.equals(prestation.getJSONObject("createur").optString("id"))
                    || utilisateur.equals(prestation.optString("utilisateur_id")))
                    && jour.compareTo(debut) >= 0 && jour.compareTo(fin) <= 0 && texte.contains(terme)) {
                vues.add(vue);
            }
        }
        return vues;
    }

    // la prestation telle que le serveur la rend : ses lignes détaillées, ses éléments, son historique d'états, son
    // code-barre, ses totaux (remise en % du HT, TVA en % du HT remisé, timbre en % du TTC, 10 000 au plus), le versé et
    // le restant
    static void calculer(JSONObject vue) {
        String id = vue.get("id").toString();
        double ht = 0;
        JSONArray exemplaires = new JSONArray();
        for (Object element : vue.optJSONArray("exemplaires") == null ? new JSONArray() : vue.getJSONArray("exemplaires")) {
            JSONObject ligne = new JSONObject(element.toString());
            JSONObject exemplaire = donnees.trouver("exemplaires", ligne.get("exemplaire_id").toString());
            JSONObject depot = donnees.trouver("depots", ligne.get("depot_id").toString());
            ligne.remove("prises");
            ligne.put("exemplaire_details", exemplaire == null ? new JSONObject().put("id", ligne.get("exemplaire_id"))
                    : Produits.vue(exemplaire, ligne.get("depot_id").toString()));
            ligne.put("depot", depot == null ? new JSONObject().put("id", ligne.get("depot_id")) : depot);
            exemplaires.put(ligne);
            ht += Donnees.nombre(ligne.opt("quantite")) * Donnees.nombre(ligne.opt("prix"));
        }
        JSONArray services = new JSONArray();
        for (Object element : vue.optJSONArray("types") == null ? new JSONArray() : vue.getJSONArray("types")) {
            JSONObject ligne = (JSONObject) element;
            JSONObject type = donnees.trouver("types-services", ligne.get("type_id").toString());
            JSONObject details = type == null ? new JSONObject().put("id", ligne.get("type_id")) : type;
            services.put(new JSONObject(details.toString()).put("quantite", ligne.get("quantite")).put("prix", ligne.get("prix")).put("type_details", details));
            ht += Donnees.nombre(ligne.opt("quantite")) * Donnees.nombre(ligne.opt("prix"));
        }
        vue.put("exemplaires", exemplaires).put("typesServices", services);
        vue.put("commentaires", donnees.vues("commentaires-prestations", elements("commentaires-prestations", id)))
                .put("nbr_commentaires", elements("commentaires-prestations", id).size())
                .put("documents", donnees.vues("documents-prestations", elements("documents-prestations", id)))
                .put("produitClient", donnees.vues("produits-clients", elements("produits-clients", id)))
                .put("rendez_vous", new JSONArray(elements("rendez-vous", id)));
        JSONArray historique = new JSONArray();
        for (Object element : vue.optJSONArray("historique_etats") == null ? new JSONArray() : vue.getJSONArray("historique_etats")) {
            JSONObject changement = new JSONObject(element.toString());
            JSONObject etat = donnees.trouver("etats-prestation", changement.getString("etat_id"));
            historique.put(changement.put("etat", etat == null ? new JSONObject().put("id", changement.get("etat_id")).put("designation", "/") : etat));
        }
        vue.put("historique_etats", historique);
        // le client avec sa catégorie
        JSONObject client = vue.optJSONObject("client");
        if (client != null) {
            JSONObject categorie = donnees.trouver("categories-clients", client.optString("categorie_id"));
            client.put("categorie", categorie == null ? JSONObject.NULL : new JSONObject(categorie.toString()));
        }
        String code = vue.optString("code_barre");
        vue.put("reference", code).put("codeBarreAttribut", code).put("codeBarre", ServeurStandIn.adresse() + "/api/v1/codes-barres/" + URLEncoder.encode(code, StandardCharsets.UTF_8) + ".png");

        double remise = ht * Donnees.nombre(vue.opt("remise")) / 100;
        double tva = (ht - remise) * Donnees.nombre(vue.opt("tva")) / 100;
        double timbre = Math.min((ht - remise + tva) * Donnees.nombre(vue.opt("timber")) / 100, Ventes.TIMBRE_MAX);
        double ttc = arrondi(ht - remise + tva + timbre);
        double verse = 0;
        for (JSONObject versement : elements("versements", id)) {
            verse += Donnees.nombre(versement.opt("montant"));
        }
        vue.put("totalHT", Stock.valeur(arrondi(ht))).put("montantRemise", Stock.valeur(arrondi(remise))).put("montantTVA", Stock.valeur(arrondi(tva)))
                .put("montantTimber", Stock.valeur(arrondi(timbre))).put("totalTTC", Stock.valeur(ttc))
                .put("totalTTC_lettres", Achats.enLettres(arrondi(ttc)))
                .put("totalVerse", Stock.valeur(arrondi(verse))).put("restant", Stock.valeur(arrondi(ttc - verse)))
                .put("montantRestant", Stock.valeur(arrondi(ttc - verse)));
    }

    // (ceux d'une prospection, CRM, sont gardés avec prospection_id)
    private static List<JSONObject> elements(String collection, String prestation) {
        return donnees.liste(collection, e -> prestation.equals(e.optString("prestation_id")) || prestation.equals(e.optString("prospection_id")));
    }

    private static double arrondi(double montant) {
        return Math.round(montant * 100) / 100.0;
    }
}
