package torlabex.Abonnement;

import torlabex.Models.ExemplaireModel;
import torlabex.Service.PanierPrestation;

// L'éditeur d'abonnement (/torlabex/Abonnement/DetailsAbonnement.fxml). Ici, ce que lui rend le choix de service des
// prestations (Service.ListeTypeServiceCardsController) : le panier de l'abonnement. Le reste de l'éditeur vient avec
// les abonnements.
public class DetailsAbonnementController {

    public final PanierPrestation panier = new PanierPrestation();

    public void selectExemplaireFromStock(ExemplaireModel exemplaire) {
        panier.ajouter(exemplaire);
    }
}
