package torlabex.Service;

import torlabex.Models.RendezvousModele;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

// L'éditeur de prestation (/torlabex/Service/PrestationService.fxml). Ici, ce que lit et rend sa fenêtre des rendez-vous
// (DetailRendevousController, que la modification d'un rendez-vous de prestation charge avec Service/Rendevous.fxml) :
// les rendez-vous de la prestation éditée. Le reste de l'éditeur vient avec les prestations.
public class PrestationServiceController {

    public ObservableList<RendezvousModele> ListeRendezvous = FXCollections.observableArrayList();

    public void AddRendezvous(ObservableList<RendezvousModele> rendezvous) {
        ListeRendezvous.setAll(rendezvous);
    }
}
