/*
 * Reuses the invoiced-sale editor for counter sales: avecFacture returns false, and the two
 * item-picking actions open counter-specific windows. Each action loads an FXML view, gives its
 * controller the depot selected in depotCombobox and this editor, then shows it in a new
 * WindowsComponent.
 */
package torlabex.Ventes.VentesAuComptoir;

import torlabex.Favoris.ListeProduitsFavorisController;
import torlabex.components.WindowsComponent;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

// L'éditeur des ventes au comptoir : celui des ventes facturées (mêmes champs, calculs et routes), la vente enregistrée
// sans facture, avec le choix d'articles du comptoir et ses favoris.
public class DetailsVenteController extends torlabex.Ventes.VentesFacture.DetailsVenteController {

    @Override
    protected boolean avecFacture() {
        return false;
    }

    @FXML
    @Override
    protected void SelectExemplaire() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VentesAuComptoir/ExemplaireParDepot.fxml"));
        // load() must run before getController(), which returns null until the FXML is loaded.
        Parent root = fxmlLoader.load();
        ExemplaireParDepotController controller = fxmlLoader.getController();
        // With no depot selected, getSelectedIndex() returns -1 and listDepots.get(-1) throws
        // before any window opens.
        controller.initWindow(windowsTMP, listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()), this);
        windowsTMP.OpenWithParametrs(root, "Ajouter client", false);
    }

    @FXML
    @Override
    protected void AjouterParFavoris() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Favoris/ListeProduitsFavoris.fxml"));
        Parent root = fxmlLoader.load();
        ListeProduitsFavorisController controller = fxmlLoader.getController();
        // This uses the same depot lookup as SelectExemplaire, so it fails the same way when no
        // depot is selected.
        controller.initWindowComptoire(windowsTMP, listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()), this);
        windowsTMP.OpenWithParametrs(root, "Ajouter exemplaire par favoris", false);
    }
}
