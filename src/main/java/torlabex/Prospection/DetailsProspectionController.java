package torlabex.Prospection;

import torlabex.Helpers.NetworkApi;
import torlabex.Models.Commentaire;
import torlabex.Models.DocumentsModele;
import torlabex.Models.ServiceModele;
import torlabex.Routage.ExternalRoute;
import torlabex.Service.PrestationServiceController;
import torlabex.components.WindowsComponent;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

import org.json.JSONObject;

// L'éditeur de prospection (/torlabex/Prospection/DetailsProspection.fxml) : une affaire en vue pour un client, faite
// comme une prestation (l'éditeur de prestation qu'il étend : client, services, articles, totaux, état, commentaires,
// documents, rendez-vous) mais gardée parmi les prospections, et dont les fenêtres sont celles du paquet Prospection.
// Ouvert par la liste des prospections et par celles d'un type de service.
public class DetailsProspectionController extends PrestationServiceController {

    @FXML
    private Label fx_titre;
    @FXML
    private TableView<Commentaire> TabCommentaires;
    @FXML
    private TableView<DocumentsModele> TabDocuments;

    // la prospection modifiée (null : une nouvelle)
    private ServiceModele prospection = null;

    public void initWindow(WindowsComponent currentWindow) {
        initWindow(currentWindow, "facture");
        fx_titre.setText("Prospection");
    }

    public void initForUpdate(ServiceModele service, WindowsComponent currentWindow) throws Exception {
        prospection = service;
        initForUpdate(service, currentWindow, "facture");
        fx_titre.setText("Prospection");
    }

    @Override
    protected JSONObject lire(ServiceModele service) throws Exception {
        return NetworkApi.httpGet("/api/v1/prospections/" + service.getId()).getJSONObject("data");
    }

    @Override
    protected JSONObject enregistrer(JSONObject json, ServiceModele gardee) throws Exception {
        ListeProspectionController.refreshProspection = 2025;
        return NetworkApi.httpPostToGet(json, gardee == null ? ExternalRoute.getRoutePostProspection() : ExternalRoute.getRouteUpdateProspection(gardee.getId()));
    }

    @FXML
    @Override
    protected void ChoisirService() throws Exception {
        ouvrir("/torlabex/Prospection/ListeTypeServiceCards.fxml", "Services", (ListeTypeServiceCardsController c, WindowsComponent w) -> c.initWindow(w, this));
    }

    @FXML
    @Override
    protected void ChoisirServiceListe() throws Exception {
        ouvrir("/torlabex/Prospection/ListeTypeService.fxml", "Services", (ListeTypeServiceController c, WindowsComponent w) -> c.initWindow(w, this));
    }

    @FXML
    @Override
    protected void ChoisirArticle() throws Exception {
        ouvrir("/torlabex/Prospection/ExemplaireParDepot.fxml", "Stock", (ExemplaireParDepotController c, WindowsComponent w) -> c.initWindow(w, this));
    }

    // commentaires, rendez-vous et documents : gardés avec une nouvelle prospection, envoyés tout de suite au serveur
    // pour une prospection gardée
    @FXML
    @Override
    protected void Commentaires() throws Exception {
        ouvrir("/torlabex/Prospection/Commentaire.fxml", "Commentaires", (CommentaireController c, WindowsComponent w) -> {
            if (prospection == null) {
                c.initWindow(w, this, false);
            } else {
                c.initWindowForUpdate(w, this, true, prospection);
            }
        });
        TabCommentaires.refresh();
    }

    @FXML
    @Override
    protected void Rendezvous() throws Exception {
        // ceux d'une prospection gardée : la fenêtre les lit du serveur
        if (prospection != null) {
            ListeRendezvous.clear();
        }
        ouvrir("/torlabex/Prospection/DetailRendevous.fxml", "Rendez-vous", (DetailRendevousController c, WindowsComponent w) -> c.initWindow(w, this, prospection != null, prospection));
    }

    @FXML
    @Override
    protected void AjouterDocument() throws Exception {
        ouvrir("/torlabex/Prospection/DetailDocument.fxml", "Document", (DetailDocumentController c, WindowsComponent w) -> {
            if (prospection == null) {
                c.initWindow(w, this, false);
            } else {
                c.initWindowForUpdate(w, this, true, prospection);
            }
        });
    }

    @Override
    protected void ModifierCommentaire(Commentaire c) throws Exception {
        ouvrir("/torlabex/Prospection/DetailCommentaire.fxml", "Commentaire", (DetailCommentaireController d, WindowsComponent w) -> d.initForUpdate(w, this, c, c.getIdPrestation() != null));
        TabCommentaires.refresh();
    }

    @Override
    protected void ModifierDocument(DocumentsModele document) throws Exception {
        ouvrir("/torlabex/Prospection/DetailDocument.fxml", "Document", (DetailDocumentController d, WindowsComponent w) -> d.initForUpdate(w, this, document, document.getIdPrestation() != null));
        TabDocuments.refresh();
    }

    // un commentaire ajouté par ses fenêtres (une seule fois)
    public void addCommentaireToTbale(Commentaire c) {
        if (c != null && !commentaire.contains(c)) {
            commentaire.add(c);
        }
    }

    public void ModifierCommentaireToTbale() {
        addCommentaireToTbale(FXCollections.observableArrayList(commentaire));
    }

    public void ModfDocumentToTable() {
        TabDocuments.refresh();
    }
}
