package torlabex.Reservation;

import torlabex.Models.ExemplaireModel;
import torlabex.Service.PanierPrestation;

// L'éditeur de réservation (/torlabex/Reservation/DetailsReservation.fxml). Ici, ce que lui rendent les choix de
// service et d'article des prestations (Service.ListeTypeServiceCardsController, Service.ExemplaireParDepotController) :
// le panier de la réservation. Le reste de l'éditeur vient avec les réservations.
public class DetailsReservationController {

    public final PanierPrestation panier = new PanierPrestation();

    public void selectExemplaireFromStock(ExemplaireModel exemplaire) {
        panier.ajouter(exemplaire);
    }
}
