/*
 * Reservation editor built on the shared basket editor. The base class keeps the client, basket,
 * taxes, documents and the sending step; this class adds the date, the number of days, the
 * location and the invoiced checkbox. A new reservation starts from initWindow with a date, and an
 * existing one is loaded by initForUpdate from the server copy. When validating, the base calls
 * json, sorte and route from here, so the type sent is "reservation-facture" or
 * "reservation-non-facture".
 */
package torlabex.Reservation;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import torlabex.Models.DocumentsModele;
import torlabex.Models.ReservationModel;
import torlabex.Routage.ExternalRoute;
import torlabex.Service.DetailsPanierController;
import torlabex.Service.ExemplaireParDepotController;
import torlabex.Service.ListeTypeServiceCardsController;
import torlabex.components.WindowsComponent;

import java.time.LocalDate;

import javafx.fxml.FXML;

import org.json.JSONObject;

// L'éditeur de réservation (/torlabex/Reservation/DetailsReservation.fxml), jumeau de celui d'un abonnement
// (Service.DetailsPanierController) : sa date (le jour choisi dans le calendrier), son nombre de jours, son emplacement,
// facturée ou non, les services (Service.ListeTypeServiceCardsController) et les articles d'un dépôt
// (Service.ExemplaireParDepotController) de son panier, ses documents (DetailDocumentController). Ouvert par le
// calendrier des réservations (initWindow, initForUpdate) et leur liste (initForUpdate).
public class DetailsReservationController extends DetailsPanierController {

    @FXML
    private JFXDatePicker date_reservation;
    @FXML
    private JFXTextField nbr_jours;
    @FXML
    private JFXTextField emplacement;
    @FXML
    private JFXCheckBox facture_check;
    @FXML
    private JFXButton btn_articles;

    // la réservation modifiée (null : une nouvelle)
    private ReservationModel reservation = null;

    // une nouvelle réservation, ce jour-là ; facturée tant que la case l'est
    public void initWindow(WindowsComponent currentWindow, LocalDate date) {
        // Must be set before validation, because the base Valider closes this window after a
        // successful send.
        this.currentWindow = currentWindow;
        date_reservation.setValue(date);
        Facturee();
    }

    public void initForUpdate(ReservationModel reservation, WindowsComponent currentWindow, String type) throws Exception {
        // The base lire fetches the stored reservation by its id and sets id, window, invoiced
        // flag, client, basket and documents before the reservation's own fields are filled here;
        // LocalDate.parse below expects an ISO yyyy-MM-dd date and throws otherwise.
        ReservationModel gardee = ReservationModel.fromJson(lire(reservation.getId(), currentWindow));
        this.reservation = gardee;
        fx_titre.setText("Réservation N° " + gardee.getNumero());
        // facture was set from the stored type inside lire; the box mirrors it and is then locked,
        // so an existing reservation keeps its invoiced kind.
        facture_check.setSelected(facture);
        facture_check.setDisable(true);
        date_reservation.setValue(LocalDate.parse(gardee.getDate()));
        nbr_jours.setText(gardee.getNbrJours());
        emplacement.setText(gardee.getEmplacement());
    }

    @FXML
    private void Facturee() {
        // Runs at opening and on each toggle: type() sets the TVA to 19 or 0, resets the stamp to
        // 0 and recomputes the totals, so toggling overwrites any TVA the user typed.
        type(facture_check.isSelected() ? "facture" : "non facture");
    }

    @FXML
    private void ChoisirService() throws Exception {
        ouvrir("/torlabex/Service/ListeTypeServiceCards.fxml", "Services", (ListeTypeServiceCardsController c, WindowsComponent w) -> c.initWindow(w, null, this, null));
    }

    @FXML
    private void ChoisirArticle() throws Exception {
        ouvrir("/torlabex/Service/ExemplaireParDepot.fxml", "Stock", (ExemplaireParDepotController c, WindowsComponent w) -> c.initWindow(w, null, this));
    }

    @Override
    protected void document(DocumentsModele document) throws Exception {
        // There are three cases. A chosen row opens in edit mode, flagged as already on the server
        // when it has a prestation id. On a new reservation, an added document is kept locally and
        // sent with it. On a saved reservation, an added document goes to that reservation
        // straight away.
        ouvrir("/torlabex/Reservation/DetailDocument.fxml", "Document", (DetailDocumentController c, WindowsComponent w) -> {
            if (document != null) {
                c.initForUpdate(w, this, document, document.getIdPrestation() != null);
            } else if (reservation == null) {
                c.initWindow(w, this, false);
            } else {
                c.initWindowForUpdate(w, this, true, reservation);
            }
        });
    }

    @Override
    protected String sorte() {
        return "reservation";
    }

    @Override
    protected JSONObject json() {
        // Built afresh from the form at each send; a cleared date is sent as null. Only documents
        // not yet on the server are included. A versement is included only when its field is
        // enabled and positive, which happens only for a new reservation.
        ReservationModel envoyee = new ReservationModel();
        envoyee.setClient(client);
        envoyee.setDesignation(designation.getText());
        envoyee.setReference(reference.getText());
        envoyee.setDate(date_reservation.getValue() != null ? date_reservation.getValue().toString() : null);
        envoyee.setNbrJours(nbr_jours.getText());
        envoyee.setEmplacement(emplacement.getText());
        envoyee.setTva(tva_textField.getText());
        envoyee.setTimbre(timbre_textField.getText());
        envoyee.setRemise(remise_textField.getText());
        envoyee.setListeExemplaires(panier.lignes);
        envoyee.setDocuments(nouveauxDocuments());
        envoyee.setVersement(versement());
        return ReservationModel.toJson(envoyee);
    }

    @Override
    protected String route(String id) {
        // id stays null until lire sets it, so a reservation loaded for editing is updated and a
        // new one is posted.
        return id == null ? ExternalRoute.getRoutePostReservation() : ExternalRoute.getRouteUpdateReservation(id);
    }

    @Override
    public void VersionArb() {
        // The shared labels come first, then the two controls that only this form has.
        super.VersionArb();
        btn_articles.setText("المنتجات المخزنة");
        facture_check.setText("بالفاتورة");
    }
}
