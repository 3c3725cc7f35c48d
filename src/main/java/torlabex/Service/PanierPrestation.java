package torlabex.Service;

import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.TypeServiceModele;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONObject;

// Le panier d'une prestation et des documents qui lui ressemblent (prospection, devis de prestation, réservation,
// abonnement) : les services (types de service) et les articles du stock choisis, leurs quantités, et les totaux.
public class PanierPrestation {

    public final ObservableList<ExemplaireModel> lignes = FXCollections.observableArrayList();

    // un service ou un article choisi : une ligne de plus, ou une unité de plus sur la ligne qui l'a déjà
    // (le même service, le même article du même dépôt)
    public void ajouter(ExemplaireModel choisi) {
        for (ExemplaireModel ligne : lignes) {
            if (ligne.isIsService() == choisi.isIsService() && ligne.getId().equals(choisi.getId())
                    && (ligne.isIsService() || ligne.getDepotForAchat().getId().equals(choisi.getDepotForAchat().getId()))) {
                quantite(ligne, texte(Double.parseDouble(ligne.getQuantiteAvendre()) + 1));
                return;
            }
        }
        quantite(choisi, "1");
        lignes.add(choisi);
    }

    public static void quantite(ExemplaireModel ligne, String quantite) {
        ligne.setQuantiteAvendre(quantite);
        ligne.setTotalHT(quantite, ligne.getPrixVente());
    }

    // {HT, remise, TVA, timbre, TTC} : la remise en % du HT, la TVA en % du HT remisé, le timbre en % du TTC
    // (10 000 au plus), comme le serveur les calcule
    public double[] totaux(String remise, String tva, String timbre) {
        double ht = 0;
        for (ExemplaireModel ligne : lignes) {
            ht += ligne.getTotalHT();
        }
        double montantRemise = ht * nombre(remise) / 100;
        double montantTva = (ht - montantRemise) * nombre(tva) / 100;
        double ttc = ht - montantRemise + montantTva;
        double montantTimbre = Math.min(ttc * nombre(timbre) / 100, 10000);
        return new double[]{ht, montantRemise, montantTva, montantTimbre, ttc + montantTimbre};
    }

    // 2, pas 2.0
    public static String texte(double nombre) {
        return nombre == Math.rint(nombre) ? String.valueOf((long) nombre) : String.valueOf(nombre);
    }

    public static double nombre(String texte) {
        try {
            return texte == null || texte.isBlank() ? 0 : Double.parseDouble(texte.replace(",", "."));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    // les lignes d'une prestation telle que le serveur la rend (/api/v1/prestations/{id}) : ses articles
    // (exemplaires : exemplaire_details, depot, quantite, prix) et ses services (typesServices : type_details, quantite, prix)
    public void lire(JSONObject prestation) throws Exception {
        lignes.clear();
        JSONArray articles = prestation.optJSONArray("exemplaires");
        for (int i = 0; articles != null && i < articles.length(); i++) {
            JSONObject ligne = articles.getJSONObject(i);
            ExemplaireModel article = ExemplaireModel.fromJson(ligne.getJSONObject("exemplaire_details"), DepotModel.fromJson(ligne.getJSONObject("depot")));
            article.setPrixVente(ligne.get("prix").toString());
            quantite(article, ligne.get("quantite").toString());
            lignes.add(article);
        }
        JSONArray services = prestation.optJSONArray("typesServices");
        for (int i = 0; services != null && i < services.length(); i++) {
            JSONObject ligne = services.getJSONObject(i);
            TypeServiceModele type = TypeServiceModele.fromJson(ligne.getJSONObject("type_details"));
            ExemplaireModel service = new ExemplaireModel();
            service.setId(type.getId());
            service.setDesignation(type.getDesignation());
            service.setReference(type.getReference());
            service.setIsService(true);
            service.setTypeVente("piece");
            service.setIsPromotion("Oui");
            service.setPrixVente(ligne.get("prix").toString());
            quantite(service, ligne.get("quantite").toString());
            lignes.add(service);
        }
    }
}
