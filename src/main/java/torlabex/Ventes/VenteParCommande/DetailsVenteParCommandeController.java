package torlabex.Ventes.VenteParCommande;

import torlabex.CommandesClients.DetailsCommandeController;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.CommandeClientModel;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

// Une vente par commande s'ouvre dans l'éditeur des commandes des clients, sur la commande dont elle est issue
// (le détail de la vente la donne sous « commande »). Les ventes par commande (issue 12) la complètent.
public class DetailsVenteParCommandeController extends DetailsCommandeController {

    public void initForUpdate(VenteModel vente, WindowsComponent windTMP) throws Exception {
        initForUpdate(commande(vente), windTMP);
    }

    public void initDetails(VenteModel vente, WindowsComponent windTMP) throws Exception {
        initDetails(commande(vente), windTMP);
    }

    private CommandeClientModel commande(VenteModel vente) throws Exception {
        return CommandeClientModel.fromJsonListCommande(NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesCommandes(vente.getId()))
                .getJSONObject("data").getJSONObject("commande"));
    }
}
