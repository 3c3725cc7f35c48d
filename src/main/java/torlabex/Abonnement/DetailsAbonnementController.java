/*
 * Edits a subscription sold to a client by filling the hooks of DetailsPanierController, which
 * owns the shared form fields, the cart and the save flow. This subclass adds a start date and an
 * end date and supplies the JSON body, the entity kind and the server route. A new subscription is
 * prepared with initWindow. An existing one is prepared with initForUpdate, which reloads the full
 * record from the server before filling the title and the dates. The dialogs for services and
 * documents are opened through the inherited ouvrir, and this editor is passed back to them.
 */
package torlabex.Abonnement;

import com.jfoenix.controls.JFXDatePicker;

import torlabex.Models.AbonnementModele;
import torlabex.Models.DocumentsModele;
import torlabex.Routage.ExternalRoute;
import torlabex.Service.DetailsPanierController;
import torlabex.Service.ListeTypeServiceCardsController;
import torlabex.components.WindowsComponent;

import java.time.LocalDate;

import javafx.fxml.FXML;

import org.json.JSONObject;

// L'éditeur d'un abonnement vendu à un client (/torlabex/Abonnement/DetailsAbonnement.fxml), jumeau de celui d'une
// réservation (Service.DetailsPanierController) : ses dates de début et de fin (passée, il est expiré), les services
// de son panier (Service.ListeTypeServiceCardsController), ses documents (DetailDocumentController). Ouvert par la liste
// des abonnements (initWindow facturé ou non, initForUpdate) et par celle des abonnements expirés (initForUpdate).
public class DetailsAbonnementController extends DetailsPanierController {

    @FXML
    private JFXDatePicker date_debut;
    @FXML
    private JFXDatePicker date_fin;

    // l'abonnement modifié (null : un nouveau)
    private AbonnementModele abonnement = null;

    // un nouvel abonnement : type "facture" ou "non facture"
    public void initWindow(WindowsComponent currentWindow, String type) {
        this.currentWindow = currentWindow;
        // Any type containing "non" gets the non-invoiced title, so "non facture" shows
        // "Abonnement non facturé" and "facture" shows "Abonnement facturé".
        fx_titre.setText(type.contains("non") ? "Abonnement non facturé" : "Abonnement facturé");
        type(type);
    }

    public void initForUpdate(AbonnementModele abonnement, WindowsComponent currentWindow, String type) throws Exception {
        // The row from the list is used only for its id; the stored subscription is fetched again
        // through lire and kept, so later saves and document dialogs work on the server's copy.
        AbonnementModele garde = AbonnementModele.fromJson(lire(abonnement.getId(), currentWindow));
        this.abonnement = garde;
        fx_titre.setText("Abonnement N° " + garde.getNumero());
        // LocalDate.parse expects ISO dates such as "2024-01-31"; a null or differently formatted
        // date throws, and the exception leaves initForUpdate.
        date_debut.setValue(LocalDate.parse(garde.getDate_debut()));
        date_fin.setValue(LocalDate.parse(garde.getDate_fin()));
    }

    @FXML
    private void ChoisirService() throws Exception {
        ouvrir("/torlabex/Service/ListeTypeServiceCards.fxml", "Services", (ListeTypeServiceCardsController c, WindowsComponent w) -> c.initWindow(w, null, null, this));
    }

    @Override
    protected void document(DocumentsModele document) throws Exception {
        ouvrir("/torlabex/Abonnement/DetailDocument.fxml", "Document", (DetailDocumentController c, WindowsComponent w) -> {
            // An existing document opens in edit mode, and its flag is true when the document
            // carries a prestation id. With no document, a new subscription gets an empty form,
            // while an existing one gets the form tied to this subscription.
            if (document != null) {
                c.initForUpdate(w, this, document, document.getIdPrestation() != null);
            } else if (abonnement == null) {
                c.initWindow(w, this, false);
            } else {
                c.initWindowForUpdate(w, this, true, abonnement);
            }
        });
    }

    @Override
    protected String sorte() {
        return "abonnement";
    }

    @Override
    protected JSONObject json() {
        AbonnementModele envoye = new AbonnementModele();
        envoye.setClient(client);
        envoye.setDesignation(designation.getText());
        envoye.setReference(reference.getText());
        // An unset picker sends null instead of a date string, and the same holds for the end date
        // below.
        envoye.setDate_debut(date_debut.getValue() != null ? date_debut.getValue().toString() : null);
        envoye.setDate_fin(date_fin.getValue() != null ? date_fin.getValue().toString() : null);
        envoye.setTva(tva_textField.getText());
        envoye.setTimbre(timbre_textField.getText());
        envoye.setRemise(remise_textField.getText());
        envoye.setListeExemplaires(panier.lignes);
        envoye.setDocuments(nouveauxDocuments());
        envoye.setVersement(versement());
        return AbonnementModele.toJson(envoye);
    }

    @Override
    protected String route(String id) {
        // A null id means the subscription has never been saved, so it is posted to the create
        // route; otherwise the update route for that id is used.
        return id == null ? ExternalRoute.getRoutePostAbonnement() : ExternalRoute.getRouteUpdateAbonnement(id);
    }
}
