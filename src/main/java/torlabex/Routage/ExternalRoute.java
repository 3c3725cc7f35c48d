/*
 * Builds the paths of the REST routes as static methods that hold no state except the shared
 * prefix api. Most join api with a resource name and, where asked, ids as further segments.
 * Methods that take a route add a query string to it, and the prestation filters chain one
 * another, each later step opening with '&' because an earlier one already wrote '?'. Many getters
 * return the same string, such as the list and the creation of a resource, so the HTTP method
 * chosen by the caller decides the action. Only the search term and the barcode are URL-encoded,
 * and every other value goes in as given.
 */
package torlabex.Routage;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

// Routes du serveur REST, relatives : NetworkApi les préfixe par ConfigServeur.adresse.
// Convention des ressources (stubs/README.md) : GET api/v1/x liste paginée (?page=, ?search=),
// GET api/v1/x/all liste complète, GET api/v1/x/{id} détails, POST api/v1/x création,
// POST api/v1/x/{id} modification, POST api/v1/x/{id}/delete suppression.
public class ExternalRoute {

    /**
     * Starts and ends with a slash, so each method adds its path with no slash of its own: api +
     * "login" gives "/api/v1/login". Changing this value moves every /api/v1 route at once, but
     * not the four browser pages, which carry their own "/abonnement/" start.
     */
    private static final String api = "/api/v1/";

    public static String getRouteSearch(String route, String term) {
        // The route is expected without a query, since the term is joined with '?'. URLEncoder
        // form-encodes the term in UTF-8: "pneu avant" gives "?search=pneu+avant" and "a&b" gives
        // "?search=a%26b", so a term cannot open a second parameter.
        return route + "?search=" + URLEncoder.encode(term, StandardCharsets.UTF_8);
    }

    // session
    public static String getRouteLogin() {
        // Credential login at "/api/v1/login"; the session routes just below differ only by their
        // last segment: login-token, logout and logout-all.
        return api + "login";
    }

    public static String getRouteLoginWithToken() {
        return api + "login-token";
    }

    public static String getRouteLogout() {
        return api + "logout";
    }

    public static String getRouteLogoutAll() {
        return api + "logout-all";
    }

    /**
     * Neither this path nor the next one carries an id or a value, so the new setting has to
     * travel in the request itself.
     */
    public static String getRouteUpdateLangage() {
        return api + "update-langage";
    }

    public static String getRouteUpdateAnnee() {
        return api + "update-annee";
    }

    // pages du site de l'éditeur, ouvertes dans le navigateur
    public static String getRouteRenouvellementAbonnementStock(String id) {
        // Unlike the routes below, these four browser pages do not start with api but with
        // "/abonnement/", and they end with the id they are given: id "7" gives
        // "/abonnement/renouvellement/stock/7".
        return "/abonnement/renouvellement/stock/" + id;
    }

    public static String getRouteRenouvellementAbonnementService(String id) {
        return "/abonnement/renouvellement/service/" + id;
    }

    public static String getRouteAugmenterStockageStock(String id) {
        return "/abonnement/stockage/stock/" + id;
    }

    /**
     * Same shape as the stock variant above, under stockage and service: id "7" gives
     * "/abonnement/stockage/service/7".
     */
    public static String getRouteAugmenterStockageService(String id) {
        return "/abonnement/stockage/service/" + id;
    }

    // clients urgents
    public static String getRouteClientsUrgentsCount() {
        // A count below the urgent-clients resource; the list itself is "/api/v1/clients-urgents",
        // built by getRouteClientsUrgents further down.
        return api + "clients-urgents/count";
    }

    // caisses
    public static String getRouteAllCaisse() {
        return api + "caisses";
    }

    /**
     * The same string as the list above, "/api/v1/caisses": the caller's HTTP method is what makes
     * it a creation, and many All/Post pairs below share a path the same way.
     */
    public static String getRoutePostCaisse() {
        return api + "caisses";
    }

    public static String getRouteUpdateCaisse(String id) {
        // The id becomes a path segment: id "2" gives "/api/v1/caisses/2".
        return api + "caisses/" + id;
    }

    // dépôts
    public static String getRouteAllDepot() {
        return api + "depots";
    }

    public static String getRouteGetAllDepot() {
        // depots is the paginated list and depots/all the full one; both strings are fixed, so a
        // page number, when wanted, has to be added to the string by the caller.
        return api + "depots/all";
    }

    public static String getRoutePostDepot() {
        // Creation and the paginated list share "/api/v1/depots", and the update below gives
        // "/api/v1/depots/{id}" with the id as given.
        return api + "depots";
    }

    public static String getRouteUpdateDepot(String id) {
        return api + "depots/" + id;
    }

    public static String getRouteDetailsDepot(String id) {
        // The exemplaires of one depot, below its id: id "4" gives "/api/v1/depots/4/exemplaires".
        // getRouteDetailsDepotPositiveQuantite uses the segment exemplaires-disponibles instead.
        return api + "depots/" + id + "/exemplaires";
    }

    public static String getRouteDeleteDepot(String id) {
        // Deletion is a path of its own ending in "/delete": id "4" gives
        // "/api/v1/depots/4/delete", like the other deletions in this class.
        return api + "depots/" + id + "/delete";
    }

    public static String getRouteDetailsDepotPositiveQuantite(String id) {
        return api + "depots/" + id + "/exemplaires-disponibles";
    }

    public static String getRouteExemplaireParCodeBarre(String idDepot, String codeBarre) {
        // Only the barcode is encoded, with URLEncoder's form rules in UTF-8, so it stays one
        // segment: "AB 12/3" gives ".../code-barre/AB+12%2F3". The depot id goes in as given.
        return api + "depots/" + idDepot + "/code-barre/" + URLEncoder.encode(codeBarre, StandardCharsets.UTF_8);
    }

    // transferts entre dépôts
    public static String getRoutePostTransfert() {
        return api + "transferts";
    }

    /**
     * Creation and details of a transfer share the transferts resource; details add the id, giving
     * "/api/v1/transferts/9" for id "9".
     */
    public static String getRouteDetailTransfert(String id) {
        return api + "transferts/" + id;
    }

    // exemplaires (articles)
    public static String getRouteAllExemplaire() {
        return api + "exemplaires";
    }

    public static String getRouteDetailsExemplaire(String id) {
        // Details and update of an exemplaire build the same string, "/api/v1/exemplaires/{id}";
        // GET reads it and POST modifies it.
        return api + "exemplaires/" + id;
    }

    public static String getRoutePostExemplaire() {
        // Same "/api/v1/exemplaires" as the list above; POST turns it into a creation.
        return api + "exemplaires";
    }

    public static String getRouteUpdateExemplaire(String id) {
        return api + "exemplaires/" + id;
    }

    public static String getRouteDeleteExemplaire(String id) {
        return api + "exemplaires/" + id + "/delete";
    }

    public static String getRouteListeAchatsExemplaire(String id) {
        // The purchases of one exemplaire: id "12" gives "/api/v1/exemplaires/12/achats".
        return api + "exemplaires/" + id + "/achats";
    }

    // modèles de produits (les exemplaires d'un modèle en sont les variantes)
    public static String getRouteAllArticleModel() {
        return api + "articles-modeles";
    }

    public static String getRouteDetailsArticleModel(String id) {
        // Details and update of a model both build "/api/v1/articles-modeles/{id}", like the
        // exemplaire pair above.
        return api + "articles-modeles/" + id;
    }

    public static String getRoutePostArticleModel() {
        return api + "articles-modeles";
    }

    public static String getRouteUpdateArticleModel(String id) {
        return api + "articles-modeles/" + id;
    }

    public static String getRouteAllPrixExemplaire(String idExemplaire) {
        return api + "exemplaires/" + idExemplaire + "/prix";
    }

    public static String getRoutePostPrixExemplaire(String idExemplaire) {
        // Listing and adding prices share "/api/v1/exemplaires/{id}/prix", and the price itself
        // has no id in this path.
        return api + "exemplaires/" + idExemplaire + "/prix";
    }

    public static String getRouteUpdatePrixExemplaire(String idExemplaire) {
        // Only the exemplaire id is in the path, which ends in "/prix/update"; the route does not
        // name which price is changed.
        return api + "exemplaires/" + idExemplaire + "/prix/update";
    }

    public static String getRouteDeletePrixExemplaire(String idExemplaire, String idPrix) {
        // Needs both ids in order: idExemplaire "5" and idPrix "9" give
        // "/api/v1/exemplaires/5/prix/9/delete", and swapping them names a price of another
        // exemplaire.
        return api + "exemplaires/" + idExemplaire + "/prix/" + idPrix + "/delete";
    }

    // catégories de produits
    public static String getRouteAllCategorieNonpagine() {
        // Returns the same "/api/v1/categories/all" as getRouteGetAllCategorie just below, so
        // either name reaches the full list.
        return api + "categories/all";
    }

    public static String getRouteGetAllCategorie() {
        return api + "categories/all";
    }

    public static String getRouteAllCategorie() {
        return api + "categories";
    }

    public static String getRouteAllCategoriePagine(int page) {
        // The page number is written as given, with no check: page 3 gives
        // "/api/v1/categories?page=3", and 0 or a negative value goes in unchanged.
        return api + "categories?page=" + page;
    }

    public static String getRouteDeleteCategorie(String id) {
        return api + "categories/" + id + "/delete";
    }

    public static String getRoutePostCategorie() {
        return api + "categories";
    }

    public static String getRouteUpdateCategorie(String id) {
        return api + "categories/" + id;
    }

    // marques
    public static String getRouteAllMarque() {
        return api + "marques";
    }

    public static String getRouteDeleteMarque(String id) {
        // Brand deletion: id "3" gives "/api/v1/marques/3/delete".
        return api + "marques/" + id + "/delete";
    }

    public static String getRouteAllMarqueModele() {
        // This method and getRouteGetAllMarque both return "/api/v1/marques/all".
        return api + "marques/all";
    }

    public static String getRouteGetAllMarque() {
        return api + "marques/all";
    }

    public static String getRoutePostMarque() {
        return api + "marques";
    }

    public static String getRouteUpdateMarque(String id) {
        return api + "marques/" + id;
    }

    // options de produits
    public static String getRouteAllOptions() {
        return api + "options";
    }

    public static String getRouteDetailsOptions(String id) {
        // Details and update of an option build the same "/api/v1/options/{id}".
        return api + "options/" + id;
    }

    public static String getRoutePostOptions() {
        return api + "options";
    }

    public static String getRouteUpdateOptions(String id) {
        return api + "options/" + id;
    }

    public static String getRouteDeleteOptions(String id) {
        return api + "options/" + id + "/delete";
    }

    // villes de livraison
    public static String getRouteAllVilleLivraison() {
        // Delivery cities follow the usual set: list and creation on "/api/v1/villes-livraison",
        // update on the id, and deletion with "/delete".
        return api + "villes-livraison";
    }

    public static String getRoutePostVilleLivraison() {
        return api + "villes-livraison";
    }

    public static String getRouteUpdateVilleLivraison(String id) {
        return api + "villes-livraison/" + id;
    }

    public static String getRouteDeleteVilleLivraison(String id) {
        return api + "villes-livraison/" + id + "/delete";
    }

    // types de charges
    public static String getRouteAllCategoireCharge() {
        // Base of the charge types. getRouteAllCategoireChargeNonPagine appends "/all" to this
        // very result, so changing it moves both.
        return api + "types-charges";
    }

    public static String getRoutePostCategoireCharge() {
        return api + "types-charges";
    }

    public static String getRouteRouteUpdateCategoireCharge(String id) {
        // Gives "/api/v1/types-charges/{id}", for example "/api/v1/types-charges/3" for id "3".
        return api + "types-charges/" + id;
    }

    public static String getRouteDeleteCategoireCharge(String id) {
        return api + "types-charges/" + id + "/delete";
    }

    // états des prestations
    public static String getRouteAllEtatPrestation() {
        // getRouteAllEtatPrestationNonPagine, further down, returns this path followed by "/all",
        // but it writes the string in full instead of calling this method.
        return api + "etats-prestation";
    }

    public static String getRoutePostEtatPrestation() {
        return api + "etats-prestation";
    }

    public static String getRouteUpdateEtatPrestation(String id) {
        // Update of a state: id "2" gives "/api/v1/etats-prestation/2".
        return api + "etats-prestation/" + id;
    }

    public static String getRouteDeleteEtatPrestation(String id) {
        return api + "etats-prestation/" + id + "/delete";
    }

    // catégories de clients
    public static String getRouteAllCategorieClient() {
        return api + "categories-clients";
    }

    public static String getRoutePostCategorieClient() {
        return api + "categories-clients";
    }

    public static String getRouteUpdateCategorieClient(String id) {
        return api + "categories-clients/" + id;
    }

    public static String getRouteDeleteCategorieClient(String id) {
        return api + "categories-clients/" + id + "/delete";
    }

    // clients : liste, formulaire, suppression, avis, documents, archive et crédits d'un client
    public static String getRouteAllClients() {
        // The paginated client list and the creation share "/api/v1/clients", and the type filter
        // below adds its query to the same path.
        return api + "clients";
    }

    public static String getRoutePostClients() {
        return api + "clients";
    }

    public static String getRouteUpdateClients(String id) {
        // Update and deletion of a client take its id as a segment: id "6" gives
        // "/api/v1/clients/6" and "/api/v1/clients/6/delete".
        return api + "clients/" + id;
    }

    public static String getRouteDeleteClients(String id) {
        return api + "clients/" + id + "/delete";
    }

    public static String getRouteFiltrageClientParType(String type) {
        // The type goes in as given after "?type=": "particulier" gives
        // "/api/v1/clients?type=particulier".
        return api + "clients?type=" + type;
    }

    public static String getRouteAllCategorieClientNonPagine() {
        return api + "categories-clients/all";
    }

    public static String getRouteAllTypeServiceNonPagine() {
        // The full service-type list, "/api/v1/types-services/all"; getRouteAllTypeService further
        // down gives the paginated "/api/v1/types-services".
        return api + "types-services/all";
    }

    public static String getRouteAvisParClient(String idClient) {
        return api + "clients/" + idClient + "/avis";
    }

    public static String getRouteAllDocumentsClient(String idClient) {
        // The client is a query parameter on the full list, not a path segment: idClient "6" gives
        // "/api/v1/documents-clients/all?client=6".
        return api + "documents-clients/all?client=" + idClient;
    }

    public static String getRoutePostDocumentClient() {
        return api + "documents-clients";
    }

    public static String getRouteArchiveClients(String idClient) {
        // The archive resource is singular and takes the id as a segment:
        // "/api/v1/archive-client/6".
        return api + "archive-client/" + idClient;
    }

    public static String getRouteVersementVenteComptoir(String idVente) {
        // There is one path per kind of sale, with the sale id at the end: idVente "10" gives
        // "/api/v1/versements-vente-comptoir/10", and the facilité and commande variants below
        // change only the segment.
        return api + "versements-vente-comptoir/" + idVente;
    }

    public static String getRouteVersementVenteFacilite(String idVente) {
        return api + "versements-vente-facilite/" + idVente;
    }

    public static String getRouteVersementVenteCommande(String idVente) {
        return api + "versements-vente-commande/" + idVente;
    }

    // fiche du magasin (en-tête des impressions) : appelée par le dialogue de versement qu'ouvre l'archive client
    // ressources humaines et tâches : fonctions, employés et leurs primes et documents, feuilles de pointage,
    // plannings, types et états de tâches, tâches
    public static String getRouteAllFonctionEmployePagine() {
        // Paginated list, with the next method adding "/all" for the full one. The same pair
        // exists for employes, types-documents, types-taches and etats-taches.
        return api + "fonctions-employes";
    }

    public static String getRouteAllFonctionEmployeNonPagine() {
        return api + "fonctions-employes/all";
    }

    public static String getRoutePostFonctionEmploye() {
        // Creation shares "/api/v1/fonctions-employes" with the paginated list.
        return api + "fonctions-employes";
    }

    public static String getRouteUpdateFonctionEmploye(String id) {
        return api + "fonctions-employes/" + id;
    }

    public static String getRouteDeleteFonctionEmploye(String id) {
        return api + "fonctions-employes/" + id + "/delete";
    }

    public static String getRouteAllEmployePagine() {
        return api + "employes";
    }

    public static String getRouteAllEmployeNonPagine() {
        return api + "employes/all";
    }

    public static String getRoutePostEmploye() {
        return api + "employes";
    }

    public static String getRouteUpdateEmploye(String id) {
        return api + "employes/" + id;
    }

    public static String getRouteDeleteEmploye(String id) {
        return api + "employes/" + id + "/delete";
    }

    public static String getRouteAllPrimesParEmploye(String idEmploye) {
        // Listing and adding the primes of an employee share "/api/v1/employes/{id}/primes".
        return api + "employes/" + idEmploye + "/primes";
    }

    public static String getRoutePostPrimeParEmploye(String idEmploye) {
        return api + "employes/" + idEmploye + "/primes";
    }

    public static String getRouteUpdatePrimeParEmploye(String idEmploye) {
        // As with the price update, only the employee id is in the path, which ends in
        // "/primes/update".
        return api + "employes/" + idEmploye + "/primes/update";
    }

    public static String getRouteDeletePrimeParEmploye(String idEmploye, String idPrime) {
        // Both ids, employee first: "1" and "4" give "/api/v1/employes/1/primes/4/delete".
        return api + "employes/" + idEmploye + "/primes/" + idPrime + "/delete";
    }

    public static String getRouteAllDocumentsEmploye(String idEmploye) {
        // Listing and adding an employee's documents share "/api/v1/employes/{id}/documents",
        // while update and deletion go through documents-employes instead.
        return api + "employes/" + idEmploye + "/documents";
    }

    public static String getRoutePostDocumentEmploye(String idEmploye) {
        return api + "employes/" + idEmploye + "/documents";
    }

    public static String getRouteUpdateDocumentEmploye() {
        // No id in the path: "/api/v1/documents-employes/update" is the same for every document.
        return api + "documents-employes/update";
    }

    public static String getRouteDeleteDocumentEmploye(String id) {
        return api + "documents-employes/" + id + "/delete";
    }

    public static String getRouteAllDocumentsEmployeExpire() {
        // Returned by ListeDocumentsEmployeExpireController.route(), which lists the expired
        // documents of all employees, so no employee id is in the path.
        return api + "documents-employes/expires";
    }

    public static String getRouteGetInfosMagasin() {
        // Same string as getRouteUpdateInfosMagasin further down, "/api/v1/infos-magasin"; reading
        // and saving the shop sheet differ only by HTTP method.
        return api + "infos-magasin";
    }

    // section gestion interne : types de documents, documents de l'utilisateur (et expirés), rendez-vous de
    // l'utilisateur (par mois, par période, proches) ; rendez-vous des prestations (proches, modification, suppression)
    public static String getRouteAllTypeDocPagine() {
        return api + "types-documents";
    }

    public static String getRouteAllTypeDocNonPagine() {
        // Full list of document types, "/api/v1/types-documents/all", next to the paginated list
        // above.
        return api + "types-documents/all";
    }

    public static String getRoutePostTypeDoc() {
        return api + "types-documents";
    }

    public static String getRouteUpdateTypeDoc(String id) {
        return api + "types-documents/" + id;
    }

    public static String getRouteDeleteTypeDoc(String id) {
        return api + "types-documents/" + id + "/delete";
    }

    public static String getRouteAllDocUser() {
        // The account's documents, with the expired ones under "/expires" just below, as for the
        // employee documents above.
        return api + "documents-user";
    }

    public static String getRouteAllDocUserExpire() {
        return api + "documents-user/expires";
    }

    public static String getRoutePostDocUser() {
        return api + "documents-user";
    }

    public static String getRouteUpdateDocUser(String id) {
        return api + "documents-user/" + id;
    }

    public static String getRouteDeleteDocUser(String id) {
        return api + "documents-user/" + id + "/delete";
    }

    // une liste limitée à une période (dates comprises), comme les autres filtres par date : start_date, end_date
    public static String getFiltrageParDate(String route, int page, String debut, String fin) {
        // The route is expected without a query. Page 2 with dates d and f gives route +
        // "?page=2&start_date=d&end_date=f", and the dates go in as given.
        return route + "?page=" + page + "&start_date=" + debut + "&end_date=" + fin;
    }

    public static String getRouteAllRendzevousUser() {
        return api + "rendezvous-user";
    }

    public static String getRouteAllRendzevousUserParMois(int mois, int annee) {
        // Month and year become path segments, with the int printed without padding: mois 3 gives
        // "/api/v1/rendezvous-user/mois/3/" followed by the year.
        return api + "rendezvous-user/mois/" + mois + "/" + annee;
    }

    public static String getRouteAllRendzevousUserProche() {
        return api + "rendezvous-user/proches";
    }

    public static String getRoutePostRendzevousUser() {
        // Creation shares "/api/v1/rendezvous-user" with the list; update and deletion add the id,
        // and deletion then adds "/delete".
        return api + "rendezvous-user";
    }

    public static String getRouteUpdateRendzevousUser(String id) {
        return api + "rendezvous-user/" + id;
    }

    public static String getRouteDeleteRendzevousUser(String id) {
        return api + "rendezvous-user/" + id + "/delete";
    }

    public static String getRouteAllRendezvousProche() {
        // "rendez-vous" with a hyphen is a resource separate from "rendezvous-user" above and from
        // "rendez-vous-prospections" further down.
        return api + "rendez-vous/proches";
    }

    // le rendez-vous modifié part dans le corps : {"rendez-vous": {id, …}}
    public static String getRouteUpdateRendezvous() {
        return api + "rendez-vous/update";
    }

    public static String getRouteDeleteRendezvous(String id) {
        // Deletion takes the id in the path, while the update just above takes none: id "8" gives
        // "/api/v1/rendez-vous/8/delete".
        return api + "rendez-vous/" + id + "/delete";
    }

    public static String getRoutePostRendezVousPrestation(String id) {
        // Adding an appointment goes through its prestation: id "15" gives
        // "/api/v1/prestations/15/rendez-vous".
        return api + "prestations/" + id + "/rendez-vous";
    }

    // trésorerie : journal des versements d'une caisse par type (?start_date=&end_date=&page=), détails
    // d'un versement, documents qu'il règle, crédits clients et fournisseurs, charges (filtrées par caisse et type),
    // paiements des employés
    public static String getRouteCaisseGlobal(String idCaisse) {
        // Every journal of a caisse lies below "caisses/{id}/versements": idCaisse "2" gives
        // "/api/v1/caisses/2/versements" here, and "/api/v1/caisses/2/versements/achats" with
        // getRouteCaisseAchat.
        return api + "caisses/" + idCaisse + "/versements";
    }

    public static String getRouteCaisseVentesSansFacture(String idCaisse) {
        // Invoiced and non-invoiced counter sales are two segments, ventes-comptoir-facture and
        // ventes-comptoir-non-facture, under the same caisse versements path.
        return api + "caisses/" + idCaisse + "/versements/ventes-comptoir-non-facture";
    }

    public static String getRouteCaisseVentesFacture(String idCaisse) {
        return api + "caisses/" + idCaisse + "/versements/ventes-comptoir-facture";
    }

    public static String getRouteCaisseVentesParFacilite(String idCaisse) {
        return api + "caisses/" + idCaisse + "/versements/ventes-facilite";
    }

    public static String getRouteCaisseVentesParCommandes(String idCaisse) {
        return api + "caisses/" + idCaisse + "/versements/ventes-commande";
    }

    public static String getRouteCaisseCommandes(String idCaisse) {
        return api + "caisses/" + idCaisse + "/versements/commandes";
    }

    public static String getRouteCaisseAchat(String idCaisse) {
        return api + "caisses/" + idCaisse + "/versements/achats";
    }

    public static String getRouteCreditInitailCaisse(String idCaisse) {
        // This one uses the segment credits-initiaux and the supplier one just below uses
        // soldes-initiaux, both under the caisse versements.
        return api + "caisses/" + idCaisse + "/versements/credits-initiaux";
    }

    public static String getRouteCreditInitailFournisseur(String idCaisse) {
        return api + "caisses/" + idCaisse + "/versements/soldes-initiaux";
    }

    public static String getRouteCaissePrestation(String idCaisse) {
        // Prestations, abonnements and reservations each have their own segment under the caisse
        // versements: idCaisse "2" gives "/api/v1/caisses/2/versements/reservations" for the last.
        return api + "caisses/" + idCaisse + "/versements/prestations";
    }

    public static String getRouteCaisseAbonnements(String idCaisse) {
        return api + "caisses/" + idCaisse + "/versements/abonnements";
    }

    public static String getRouteCaisseReservation(String idCaisse) {
        return api + "caisses/" + idCaisse + "/versements/reservations";
    }

    public static String getRouteDetailsVersementVente(String id) {
        // Details of one payment use a singular resource name here, "versement-vente/", unlike the
        // plural "versements-vente-comptoir/" of the client section.
        return api + "versement-vente/" + id;
    }

    public static String getRouteDetailsVersementAchat(String id) {
        return api + "versement-achat/" + id;
    }

    public static String getRouteDetailsVersementCharge(String id) {
        // The details of a charge payment use the charge itself: "/api/v1/charges/{id}", the same
        // string as getRouteUpdatCharge in the treasury section.
        return api + "charges/" + id;
    }

    public static String getRouteDetailsVersementCommande(String id) {
        return api + "versement-commande/" + id;
    }

    public static String getRouteDetailsVersementPrestation(String id) {
        // The detail paths of this block differ only by their singular resource name:
        // versement-prestation, versement-abonnement, versement-reservation, then the initial
        // credit and initial balance ones.
        return api + "versement-prestation/" + id;
    }

    public static String getRouteDetailsVersementAbonnement(String id) {
        return api + "versement-abonnement/" + id;
    }

    public static String getRouteDetailsVersementReservation(String id) {
        return api + "versement-reservation/" + id;
    }

    public static String getRouteDetailsVersementCreditInitial(String id) {
        return api + "versement-credit-initial/" + id;
    }

    public static String getRouteDetailsVersementSoldIntial(String id) {
        return api + "versement-solde-initial/" + id;
    }

    // section alertes de stock et promotions : produits en rupture (quantité d'un dépôt au plus égale au
    // seuil d'alerte), lots expirés non déstockés (détails par lot, déstockage) et déstockés, promotions, favoris
    public static String getRouteAllExemplaireRepture() {
        return api + "exemplaires-repture";
    }

    public static String getRouteAllExemplaireExpireNonDestocke() {
        return api + "exemplaires-expires";
    }

    public static String getRouteAllExemplaireExpireNonDestockeDetails(String idExemplaire) {
        // Detail of the expired lots of one exemplaire: id "12" gives
        // "/api/v1/exemplaires-expires/12".
        return api + "exemplaires-expires/" + idExemplaire;
    }

    public static String getRouteAllExemplaireExpireDestocke() {
        // Destocked lots are the fixed segment "destockes" at the level of the ids, so
        // "/api/v1/exemplaires-expires/destockes" has the same shape as a detail path.
        return api + "exemplaires-expires/destockes";
    }

    public static String getRoutePostDestockage() {
        // Creation of a destocking has no id, so what is destocked has to travel in the request.
        return api + "destockages";
    }

    public static String getRouteAllPromotions() {
        // Promotions follow the usual set: list and creation share "/api/v1/promotions", update
        // adds the id, and deletion then adds "/delete".
        return api + "promotions";
    }

    public static String getRoutePostPromotions() {
        return api + "promotions";
    }

    public static String getRouteUpdatePromotions(String id) {
        return api + "promotions/" + id;
    }

    public static String getRouteDeletePromotions(String id) {
        return api + "promotions/" + id + "/delete";
    }

    public static String getRouteAllProduitsFavoris() {
        // List and add share "/api/v1/favoris"; removal and check use the fixed "/delete" and
        // "/verifier", with no product id in the path.
        return api + "favoris";
    }

    public static String getRouteAddProduitsAuFavoris() {
        return api + "favoris";
    }

    public static String getRouteDeleteProduitsFavoris() {
        return api + "favoris/delete";
    }

    public static String getRouteVerfierProduitFavoris() {
        return api + "favoris/verifier";
    }

    // le bon de commande d'achat que le stock en rupture ouvre (CommandeAchat, Achats, Fournisseurs) : ses routes
    public static String getRoutePostCommandesAchat() {
        return api + "commandes-achats";
    }

    public static String getRouteUpdateCommandesAchat(String id) {
        // Update and details give the same "/api/v1/commandes-achats/{id}", as does
        // getRouteDetailsCommandesAchat further down.
        return api + "commandes-achats/" + id;
    }

    public static String getRouteDetailsCommandesAchatParId(String id) {
        return api + "commandes-achats/" + id;
    }

    // section ventes : ventes au comptoir (non facturées) et facturées, leurs filtres par date, le crédit
    // d'un client, les retours et leurs remboursements, la fiche du magasin et les collaborateurs des filtres
    public static String getRouteAllVentesComptoirSansFacture() {
        return api + "ventes-comptoir-non-facture";
    }

    public static String getRouteAllVentesComptoirFacture() {
        // Sales lists are split by invoice state into two paths, while creation, update, details
        // and deletion share "ventes-comptoir".
        return api + "ventes-comptoir-facture";
    }

    public static String getRoutePostVentesComptoirAvecBon() {
        // Counter sales are created on "/api/v1/ventes-comptoir", not on either list path above.
        return api + "ventes-comptoir";
    }

    public static String getRouteUpdateVentesComptoir(String id) {
        return api + "ventes-comptoir/" + id;
    }

    public static String getRouteDetailsVentesComptoir(String id) {
        // Same "/api/v1/ventes-comptoir/{id}" as the update just above.
        return api + "ventes-comptoir/" + id;
    }

    public static String getRouteDetailsVentesParFacilite(String id) {
        // Details of a facilité sale, of a commande sale and of a client order each use their own
        // resource, with the id as a segment.
        return api + "ventes-facilite/" + id;
    }

    public static String getRouteDetailsVentesCommandes(String id) {
        return api + "ventes-commande/" + id;
    }

    public static String getRouteDetailsCommandesClientParId(String id) {
        return api + "commandes-clients/" + id;
    }

    public static String getRouteDeleteVentesComptoir(String id) {
        return api + "ventes-comptoir/" + id + "/delete";
    }

    // route : un journal (/api/v1/journal-…), limité à une période et à un utilisateur (vide : tous)
    public static String getRouteFiltrageDate(String route, String page, String debut, String fin, String user) {
        // Page "2", dates d and f and an empty user give route +
        // "?page=2&start_date=d&end_date=f&user_id=", where the last parameter is present with
        // nothing after '='.
        return route + "?page=" + page + "&start_date=" + debut + "&end_date=" + fin + "&user_id=" + user;
    }

    public static String getRouteCreditsClientsGlobal(String idClient) {
        // A client's credit, below the client id: "/api/v1/clients/6/credit".
        return api + "clients/" + idClient + "/credit";
    }

    public static String getRouteRetourVentePost() {
        return api + "retours-ventes";
    }

    public static String getRouteAllVentesRerourne() {
        // Same string as the creation just above, "/api/v1/retours-ventes".
        return api + "retours-ventes";
    }

    public static String getRouteVersementVenteRetourne(String idVente) {
        // The sale is a query parameter on the payments list: idVente "10" gives
        // "/api/v1/versements?vente_id=10".
        return api + "versements?vente_id=" + idVente;
    }

    public static String getRouteRetoureMontantVersement() {
        // Refunds of returns use a fixed segment, with no return id in the path.
        return api + "retours-ventes/remboursement";
    }

    // section prestations : les listes (facturées, non facturées, expirées) et leurs filtres, l'éditeur,
    // l'état et son historique, les commentaires, documents et produits du client d'une prestation ; les types de
    // service que ses choix lisent ; les utilisateurs du filtre. Le détail d'une prestation : /api/v1/prestations/{id}
    public static String getRouteAllService() {
        return api + "prestations/facturees";
    }

    public static String getRouteAllServiceNonFacture() {
        // Base of the non-invoiced filters below, as getRouteAllService is for the invoiced ones.
        return api + "prestations/non-facturees";
    }

    // celles dont la date de fin est passée
    public static String getRouteAllServiceExpire() {
        return api + "prestations/expirees";
    }

    public static String getRouteFiltrageParEtat(String etat, String typeClient) {
        // Opens the query with '?' on the invoiced list: etat "3" and typeClient "1" give
        // "/api/v1/prestations/facturees?etat=3&type_client=1".
        return getRouteAllService() + "?etat=" + etat + "&type_client=" + typeClient;
    }

    public static String getRouteFiltrageParEtatNonFacture(String etat, String typeClient) {
        // Same shape as the invoiced filter, on "/api/v1/prestations/non-facturees".
        return getRouteAllServiceNonFacture() + "?etat=" + etat + "&type_client=" + typeClient;
    }

    public static String getRouteFiltragePrestationFactureParEtatCategorieClientDate(String etat, String typeClient, String page, String debut, String fin, String user) {
        // Appends to the state filter with '&' because that filter already opened the query. With
        // etat "3", type "1", page "2", dates d and f and an empty user, the result is
        // "/api/v1/prestations/facturees?etat=3&type_client=1&page=2&start_date=d&end_date=f&user_id=".
        // The non-invoiced version below chains the same way on non-facturees.
        return getRouteFiltrageParEtat(etat, typeClient) + "&page=" + page + "&start_date=" + debut + "&end_date=" + fin + "&user_id=" + user;
    }

    public static String getRouteFiltragePrestationNonFactureParEtatCategorieClientDate(String etat, String typeClient, String page, String debut, String fin, String user) {
        return getRouteFiltrageParEtatNonFacture(etat, typeClient) + "&page=" + page + "&start_date=" + debut + "&end_date=" + fin + "&user_id=" + user;
    }

    public static String getRoutePostService() {
        return api + "prestations";
    }

    public static String getRouteUpdateService(String id) {
        // Same "/api/v1/prestations/{id}" as the prestation detail; POST makes it an update.
        return api + "prestations/" + id;
    }

    public static String getRouteDeleteService(String id) {
        return api + "prestations/" + id + "/delete";
    }

    public static String getRouteChangerEtatService(String id) {
        // Prestations and prospections each have their own "/etat" path below their id: id "15"
        // gives "/api/v1/prestations/15/etat" here and "/api/v1/prospections/15/etat" in the next
        // method.
        return api + "prestations/" + id + "/etat";
    }

    public static String getRouteChangerEtatProspection(String id) {
        return api + "prospections/" + id + "/etat";
    }

    public static String getRouteAllEtatPrestationNonPagine() {
        // Full state list, "/api/v1/etats-prestation/all", written in full rather than built on
        // getRouteAllEtatPrestation.
        return api + "etats-prestation/all";
    }

    public static String getRoutePostCommentairePrestation(String id) {
        // Adding a comment goes through the prestation: id "15" gives
        // "/api/v1/prestations/15/commentaires".
        return api + "prestations/" + id + "/commentaires";
    }

    // le commentaire modifié part dans le corps : {"commentaire": {id, titre, detail}}
    public static String getRouteUpdateCommentaire(String idPrestation) {
        return api + "prestations/" + idPrestation + "/commentaires/update";
    }

    public static String getRouteDeleteCommentaire(String idPrestation, String id) {
        // Prestation id first, then the comment id: "15" and "3" give
        // "/api/v1/prestations/15/commentaires/3/delete".
        return api + "prestations/" + idPrestation + "/commentaires/" + id + "/delete";
    }

    public static String getRoutePostDocumentPrestation(String id) {
        return api + "prestations/" + id + "/documents";
    }

    // le document modifié part dans le corps : {"document": {id, …}}
    public static String getRouteUpdateDocument() {
        // No prestation id here, unlike the add path above, and getRouteUpdateDocumentProspection
        // returns this very string.
        return api + "documents-prestations/update";
    }

    public static String getRoutePostProduitClientPrestation(String id) {
        // Client products of a prestation are added below its id, and the update path below adds
        // "/update" with no product id.
        return api + "prestations/" + id + "/produits-client";
    }

    // le produit modifié part dans le corps : {"produit_client": {id, designation, reference}}
    public static String getRouteUpdateProduitClient(String idPrestation) {
        return api + "prestations/" + idPrestation + "/produits-client/update";
    }

    public static String getRouteAllTypeService() {
        // The paginated service types and the creation share "/api/v1/types-services"; the full
        // list is getRouteAllTypeServiceNonPagine in the client section.
        return api + "types-services";
    }

    public static String getRoutePostTypeService() {
        return api + "types-services";
    }

    public static String getRouteUpdateTypeService(String id) {
        return api + "types-services/" + id;
    }

    public static String getRouteDeleteTypeService(String id) {
        return api + "types-services/" + id + "/delete";
    }

    public static String getRouteAllPrestationParType(String id) {
        // The prestations of one service type: id "4" gives
        // "/api/v1/types-services/4/prestations", and getRouteAllProspectionParType gives the
        // prospections at the same level.
        return api + "types-services/" + id + "/prestations";
    }

    public static String getRouteAllUsers() {
        return api + "get-collaborateurs";
    }

    // routes des écrans voisins (achats, commandes, devis, favoris, ventes par facilité et par commande) que les
    // classes communes (choix d'impression, filtre par date, favoris) appellent
    public static String getRouteAllAchatFacture() {
        return api + "achats-facture";
    }

    public static String getRouteAllAchatSansFacture() {
        return api + "achats-non-facture";
    }

    public static String getRoutePostAchat() {
        // This method and getRoutePostAchatAvecBon return the same "/api/v1/achats".
        return api + "achats";
    }

    public static String getRoutePostAchatAvecBon() {
        return api + "achats";
    }

    public static String getRouteUpdateAchat(String id) {
        // Update and details share "/api/v1/achats/{id}".
        return api + "achats/" + id;
    }

    public static String getRouteDetailsAchat(String id) {
        return api + "achats/" + id;
    }

    public static String getRouteCreditsClient() {
        // Client credits and supplier credits are two fixed lists with no id.
        return api + "credits-clients";
    }

    public static String getRouteCreditsFournisseur() {
        return api + "credits-fournisseurs";
    }

    public static String getRouteAllCharges(String idCaisse, String idTypeCharge) {
        // Both filters are query parameters written as given: caisse "2" and type "5" give
        // "/api/v1/charges?caisse_id=2&categorie_id=5".
        return api + "charges?caisse_id=" + idCaisse + "&categorie_id=" + idTypeCharge;
    }

    public static String getRouteDeleteCharge(String id) {
        return api + "charges/" + id + "/delete";
    }

    public static String getRouteAllCategoireChargeNonPagine() {
        // Built on getRouteAllCategoireCharge, so it gives "/api/v1/types-charges/all" and follows
        // any change to that base.
        return getRouteAllCategoireCharge() + "/all";
    }

    public static String getRouteAllPaiementEmploye() {
        // List and creation of employee payments share this path with getRoutePostPaiementEmploye
        // in the treasury section.
        return api + "paiements-employes";
    }

    public static String getRouteDeletePaiementEmploye(String id) {
        return api + "paiements-employes/" + id + "/delete";
    }

    public static String getRouteDeleteAchat(String id) {
        return api + "achats/" + id + "/delete";
    }

    public static String getRouteAllFournisseurs() {
        // List and creation of suppliers share "/api/v1/fournisseurs"; update adds the id, and
        // deletion and archive come in the purchases section.
        return api + "fournisseurs";
    }

    public static String getRoutePostFournisseurs() {
        return api + "fournisseurs";
    }

    public static String getRouteUpdateFournisseurs(String id) {
        return api + "fournisseurs/" + id;
    }

    public static String getRouteAllFeuillePointageEmployesNonCloture() {
        // Open and closed sheets are the fixed segments ouvertes and cloturees, and closing one
        // posts to its own "/cloture" path.
        return api + "feuilles-pointage/ouvertes";
    }

    public static String getRouteAllFeuillePointageEmployesCloture() {
        return api + "feuilles-pointage/cloturees";
    }

    public static String getRouteCreeFeuillePointage() {
        // Creation of a sheet takes no id; an employee's line on a sheet goes through
        // getRoutePostFeuillePointage.
        return api + "feuilles-pointage";
    }

    public static String getRouteClotureFeuillePointage(String id) {
        return api + "feuilles-pointage/" + id + "/cloture";
    }

    public static String getRouteSupprimerFeuillePointage(String id) {
        return api + "feuilles-pointage/" + id + "/delete";
    }

    public static String getRoutePostFeuillePointage(String idFeuille, String idEmploye) {
        // Feuille id first, then the employee: "3" and "8" give
        // "/api/v1/feuilles-pointage/3/employes/8".
        return api + "feuilles-pointage/" + idFeuille + "/employes/" + idEmploye;
    }

    public static String getRouteAllPlanning() {
        // Plannings follow the usual set: list and creation share "/api/v1/plannings", and update
        // and deletion add the id.
        return api + "plannings";
    }

    public static String getRoutePostPlanning() {
        return api + "plannings";
    }

    public static String getRouteUpdatePlanning(String id) {
        return api + "plannings/" + id;
    }

    public static String getRouteDeletePlanning(String id) {
        return api + "plannings/" + id + "/delete";
    }

    public static String getRouteAllTypeTachePagine() {
        return api + "types-taches";
    }

    public static String getRouteAllTypeTacheNonPagine() {
        return api + "types-taches/all";
    }

    public static String getRoutePostTypeTache() {
        return api + "types-taches";
    }

    public static String geRouteUpdateTypeTache(String id) {
        // Update of a task type: id "2" gives "/api/v1/types-taches/2".
        return api + "types-taches/" + id;
    }

    public static String getRouteDeleteTypeTache(String id) {
        return api + "types-taches/" + id + "/delete";
    }

    public static String getRouteAllEtatTachePagine() {
        return api + "etats-taches";
    }

    public static String getRouteAllEtatTacheNonPagine() {
        return api + "etats-taches/all";
    }

    public static String getRoutePostEtatTache() {
        // Creation shares "/api/v1/etats-taches" with the paginated list.
        return api + "etats-taches";
    }

    public static String getRouteUpdateEtatTache(String id) {
        return api + "etats-taches/" + id;
    }

    public static String getRouteDeleteEtatTache(String id) {
        return api + "etats-taches/" + id + "/delete";
    }

    public static String getRouteAllPrioritesTacheNonPagine() {
        // The path has no "/all" segment: "/api/v1/priorites-taches".
        return api + "priorites-taches";
    }

    public static String getRouteAllTacheNonPagine() {
        // The task list path is "/api/v1/taches/all", while creation posts to "/api/v1/taches".
        return api + "taches/all";
    }

    public static String getRoutePostTache() {
        return api + "taches";
    }

    public static String getRouteUpdateTache(String id) {
        return api + "taches/" + id;
    }

    public static String getRouteDeleteTache(String id) {
        return api + "taches/" + id + "/delete";
    }

    public static String getRouteModifieEtatTache(String id) {
        // State, priority and assignment each have their own path below the task id: id "6" gives
        // "/api/v1/taches/6/etat", "/priorite" and "/affectation".
        return api + "taches/" + id + "/etat";
    }

    public static String getRouteUpdatePrioriteTache(String id) {
        return api + "taches/" + id + "/priorite";
    }

    public static String getRouteAffectationTache(String id) {
        return api + "taches/" + id + "/affectation";
    }

    public static String getRouteAllCommandesAchat() {
        // List and creation of purchase orders share this path with getRoutePostCommandesAchat
        // above, and getRouteDetailsCommandesAchat gives the same string as
        // getRouteDetailsCommandesAchatParId.
        return api + "commandes-achats";
    }

    public static String getRouteDetailsCommandesAchat(String id) {
        return api + "commandes-achats/" + id;
    }

    public static String getRouteDeleteCommandesAchat(String id) {
        return api + "commandes-achats/" + id + "/delete";
    }

    public static String getRouteAllCommandesClientAvecLivraison() {
        // Client orders with delivery have one list, and those without delivery have the three
        // below.
        return api + "commandes-clients-livraison";
    }

    public static String getRouteAllCommandesClientSansLivraisonGlobal() {
        // Orders without delivery have a global list and two fixed sub-lists, en-attente and
        // vendues.
        return api + "commandes-clients-sans-livraison";
    }

    public static String getRouteAllCommandesClientSansLivraisonEnAttente() {
        return api + "commandes-clients-sans-livraison/en-attente";
    }

    public static String getRouteAllCommandesClientSansLivraisonVendu() {
        return api + "commandes-clients-sans-livraison/vendues";
    }

    public static String getRoutePostCommandesClientAvecBon() {
        // Client orders are created on "/api/v1/commandes-clients"; update and deletion add the
        // id, and details use getRouteDetailsCommandesClientParId.
        return api + "commandes-clients";
    }

    public static String getRouteUpdateCommandesClient(String id) {
        return api + "commandes-clients/" + id;
    }

    public static String getRouteDeleteCommandesClient(String id) {
        return api + "commandes-clients/" + id + "/delete";
    }

    public static String getRouteAllCommandesMarketPlace() {
        // The marketplace orders: the list, the detail by id, the validation, and deletion with
        // "/delete".
        return api + "commandes-marketplace";
    }

    public static String getRouteDetailsCommandesMarketPlace(String id) {
        return api + "commandes-marketplace/" + id;
    }

    public static String getRouteValiderCommandesMarketPlace() {
        // Validation of marketplace orders takes no id in the path.
        return api + "commandes-marketplace/valider";
    }

    public static String getRouteChangerEtatCommandeWeb(String idLivraison) {
        // Keyed by the delivery id, not an order id: "/api/v1/livraisons/{id}/etat".
        // getRouteChangeEtatLivraison returns the same string by calling this method.
        return api + "livraisons/" + idLivraison + "/etat";
    }

    public static String getRouteDeleteCommandeWeb(String id) {
        return api + "commandes-marketplace/" + id + "/delete";
    }

    public static String getRouteAllDevis() {
        // Ends with a slash, "/api/v1/devis/", unlike the creation path "/api/v1/devis" just
        // below.
        return api + "devis/";
    }

    public static String getRoutePostDevisAvecBon() {
        return api + "devis";
    }

    public static String getRouteUpdateDevis(String id) {
        return api + "devis/" + id;
    }

    public static String getRouteAllVentesParFacilite() {
        // List and creation of facilité sales share "/api/v1/ventes-facilite".
        return api + "ventes-facilite";
    }

    public static String getRoutePostVentesParFaciliteAvecBon() {
        return api + "ventes-facilite";
    }

    public static String getRouteUpdateVentesParFacilite(String id) {
        return api + "ventes-facilite/" + id;
    }

    public static String getRouteDeleteVentesParFacilite(String id) {
        return api + "ventes-facilite/" + id + "/delete";
    }

    public static String getRouteGenereProgrammeVentesParFacilite() {
        // Schedule generation and adding a payment both use fixed segments under ventes-facilite,
        // with no sale id in the path.
        return api + "ventes-facilite/programme";
    }

    public static String getRouteAddVersementVente() {
        return api + "ventes-facilite/versements";
    }

    public static String getRouteAllVentesCommandeAvecLivraison() {
        // Commande sales with and without delivery are two separate list paths, and creation is
        // getRoutePostVentesCommandes in the devis section.
        return api + "ventes-commande-livraison";
    }

    public static String getRouteAllVentesCommandeSansLivraison() {
        return api + "ventes-commande-sans-livraison";
    }

    public static String getRouteDeleteVentesCommandes(String id) {
        return api + "ventes-commande/" + id + "/delete";
    }

    // section achats, fournisseurs et commandes d'achat : la suppression d'un fournisseur, son archive (paginée)
    // et les versements d'un achat ; les autres routes de ces écrans sont dans le bloc ci-dessus
    public static String getRouteDeleteFournisseurs(String id) {
        return api + "fournisseurs/" + id + "/delete";
    }

    public static String getRouteArchiveFournisseurs(String id) {
        // A singular archive resource, like the client one: id "5" gives
        // "/api/v1/archive-fournisseur/5".
        return api + "archive-fournisseur/" + id;
    }

    public static String getRouteArchiveFournisseursPagine(String route, int page) {
        // Adds the page to a route without a query: route "/api/v1/archive-fournisseur/5" and page
        // 2 give "/api/v1/archive-fournisseur/5?page=2".
        return route + "?page=" + page;
    }

    public static String getRouteVersementAchat(String id) {
        // The payments of a purchase use the plural "versements-achat/" here, while the details of
        // a single payment use the singular "versement-achat/" in the treasury section.
        return api + "versements-achat/" + id;
    }

    // section types de service, devis de prestation, rendez-vous proches : les devis (liste paginée, ?search=, et
    // création par la même route), leur modification et suppression ; le détail d'un devis : /api/v1/devis-prestation/{id}
    public static String getRouteAllDevisPrestation() {
        return api + "devis-prestation";
    }

    public static String getRouteUpdateDevisPrestation(String id) {
        // Update keeps the id as a segment, "/api/v1/devis-prestation/{id}", the same string as
        // the detail path named above.
        return api + "devis-prestation/" + id;
    }

    public static String getRouteDeleteDevisPrestation(String id) {
        return api + "devis-prestation/" + id + "/delete";
    }

    // section paramètres : les collaborateurs du compte, le profil de l'entreprise, le mot de passe, l'ordre de
    // déstockage, la fiche du magasin, les pays, villes et devises ; le webhook Facebook Messenger et les réglages de l'agent
    public static String getRoutePostUser() {
        // Users are added, updated and deleted under "/api/v1/users", while their list is
        // "get-collaborateurs" in the prestation section.
        return api + "users";
    }

    public static String getRouteUpdateUser(String id) {
        return api + "users/" + id;
    }

    public static String getRouteDeleteUser(String id) {
        // A user is deleted through "/api/v1/users/{id}/delete".
        return api + "users/" + id + "/delete";
    }

    public static String getRouteUpdateProfil() {
        // The profile, password and destocking-order paths carry no id, so anything that
        // identifies or changes must go in the request.
        return api + "update-profil";
    }

    public static String getRouteUpdatePassword() {
        return api + "update-password";
    }

    public static String getRouteUpdateDestockage() {
        return api + "update-destockage";
    }

    // section devis et ventes des commandes : le détail et la suppression d'un devis (/api/v1/devis/{id}), la vente
    // d'une commande de client (VenteModel.toJsonParCommande) et les commandes qui attendent encore d'être vendues
    public static String getRouteDetailsDevis() {
        // Returns "/api/v1/devis/" with no id, the same string as getRouteAllDevis; the id of the
        // devis is not added here.
        return api + "devis/";
    }

    public static String getRouteDeleteDevis(String id) {
        return api + "devis/" + id + "/delete";
    }

    public static String getRoutePostVentesCommandes() {
        // Creation of a commande sale, "/api/v1/ventes-commande", while details and deletion add
        // the id below the same resource.
        return api + "ventes-commande";
    }

    public static String getRouteAllCommandesClientEnAttente() {
        return api + "commandes-clients/en-attente";
    }

    // section commandes, livraisons et marketplace : les livraisons par état, leur état et leur commande ; les
    // produits et services publiés sur la marketplace, ses catégories, le motif d'un refus, la demande de compte ; la
    // fiche du magasin modifiée. Les commandes des clients et de la marketplace : bloc des écrans voisins ci-dessus
    public static String getRouteAllLivraisonEnAttente() {
        // Deliveries are listed in three fixed states: en-attente, en-cours and livrees.
        return api + "livraisons/en-attente";
    }

    public static String getRouteAllLivraisonEnCours() {
        return api + "livraisons/en-cours";
    }

    public static String getRouteAllLivraisonTerminer() {
        return api + "livraisons/livrees";
    }

    public static String getRouteChangeEtatLivraison(String id) {
        // Calls getRouteChangerEtatCommandeWeb, so id "9" gives "/api/v1/livraisons/9/etat" and
        // both names stay in step.
        return getRouteChangerEtatCommandeWeb(id);
    }

    public static String getRouteDetailsLivraison(String id) {
        // The order of a delivery, below the delivery id: "/api/v1/livraisons/9/commande".
        return api + "livraisons/" + id + "/commande";
    }

    public static String getRouteAllExemplairePublies() {
        // Listing and publishing exemplaires share "/api/v1/marketplace/exemplaires", and the
        // services use the same pair under marketplace/services.
        return api + "marketplace/exemplaires";
    }

    public static String getRoutePublierExemplaire() {
        return api + "marketplace/exemplaires";
    }

    public static String getRouteRaisonEtatPublication(String id) {
        // The reason for a publication state, below the published exemplaire id: id "12" gives
        // "/api/v1/marketplace/exemplaires/12/motif".
        return api + "marketplace/exemplaires/" + id + "/motif";
    }

    public static String getRouteCategorieMarketPlace() {
        // Marketplace categories: the list, one category by id, and the published ones under
        // "categories-publiees".
        return api + "marketplace/categories";
    }

    public static String getRouteDetailCategorieMarketPlace(String id) {
        return api + "marketplace/categories/" + id;
    }

    public static String getRouteCategorieMarketPlacePublie() {
        return api + "marketplace/categories-publiees";
    }

    public static String getRouteAllServicePublies() {
        return api + "marketplace/services";
    }

    public static String getRoutePublierService() {
        return api + "marketplace/services";
    }

    public static String getRouteRaisonEtatPublicationService(String id) {
        return api + "marketplace/services/" + id + "/motif";
    }

    public static String getRouteDemandeCompte() {
        // The account request, a fixed path with no id.
        return api + "marketplace/demande-compte";
    }

    public static String getRouteUpdateInfosMagasin() {
        return api + "infos-magasin";
    }

    public static String getRouteAllPays() {
        return api + "pays";
    }

    public static String getRouteAllVillePays(String idPays) {
        // The cities of one country: idPays "1" gives "/api/v1/pays/1/villes".
        return api + "pays/" + idPays + "/villes";
    }

    public static String getRouteAllDevise() {
        return api + "devises";
    }

    public static String getRouteFacebookSetupInfo() {
        // Messenger setup info, then the list of connections and one connection by id.
        return api + "facebook/setup-info";
    }

    public static String getRouteFacebookConnections() {
        return api + "facebook/connexions";
    }

    public static String getRouteFacebookConnection(String id) {
        // One connection below the list path: id "2" gives "/api/v1/facebook/connexions/2".
        return api + "facebook/connexions/" + id;
    }

    public static String getRouteWhatsappEtats() {
        // WhatsApp states and the agent guide, two fixed paths with no id.
        return api + "whatsapp/etats";
    }

    public static String getRouteWhatsappAgentGuide() {
        return api + "whatsapp/agent-guide";
    }

    // section trésorerie : charges (ajout, modification), paiements des employés (ajout, modification) et
    // leurs présences sur une période (?start_date=&end_date=) ; les autres routes de la trésorerie sont plus haut
    public static String getRoutePostCharge() {
        return api + "charges";
    }

    public static String getRouteUpdatCharge(String id) {
        // Same "/api/v1/charges/{id}" as getRouteDetailsVersementCharge, so only the HTTP method
        // tells reading from updating.
        return api + "charges/" + id;
    }

    public static String getRoutePostPaiementEmploye() {
        // Creation shares "/api/v1/paiements-employes" with the list, and update adds the id.
        return api + "paiements-employes";
    }

    public static String getRouteUpdatePaiementEmploye(String id) {
        return api + "paiements-employes/" + id;
    }

    public static String getRoutepresencesEmploye(String id) {
        // Attendance of one employee: id "8" gives "/api/v1/employes/8/presences", with no query
        // yet.
        return api + "employes/" + id + "/presences";
    }

    // section réservations et abonnements vendus aux clients : tout le calendrier des réservations, les listes
    // facturées et non facturées (?search=&page=&start_date=&end_date=), les abonnements expirés (date de fin passée),
    // l'éditeur (création, modification), la suppression, les documents. Le détail : /api/v1/reservation/{id},
    // /api/v1/abonnement/{id}
    public static String getRouteAllReservation() {
        // The whole calendar is under "/all", while the invoiced and non-invoiced lists use
        // facturees and non-facturees.
        return api + "reservations/all";
    }

    public static String getRouteReservationFacture() {
        // Invoiced and non-invoiced reservations, fixed strings with no query of their own.
        return api + "reservations/facturees";
    }

    public static String getRouteReservationNonFacture() {
        return api + "reservations/non-facturees";
    }

    public static String getRoutePostReservation() {
        return api + "reservations";
    }

    public static String getRouteUpdateReservation(String id) {
        return api + "reservations/" + id;
    }

    public static String getRouteDeleteReservation(String id) {
        return api + "reservations/" + id + "/delete";
    }

    public static String getRoutePostDocumentReservation(String id) {
        // Documents of a reservation are added below its id, and abonnements have the same path
        // under abonnements.
        return api + "reservations/" + id + "/documents";
    }

    // le document modifié part dans le corps : {"document": {id, …}}
    public static String getRouteUpdateDocumentReservation() {
        // No reservation id in the path; the abonnement version, "documents-abonnements/update",
        // has the same shape.
        return api + "documents-reservations/update";
    }

    public static String getRouteAbonnementFacture() {
        // Abonnement lists use the segments factures and non-factures, spelled differently from
        // the reservation segments above.
        return api + "abonnements/factures";
    }

    public static String getRouteAbonnementNonFacture() {
        return api + "abonnements/non-factures";
    }

    public static String getRouteAllAbonnementExpire() {
        return api + "abonnements/expires";
    }

    public static String getRoutePostAbonnement() {
        return api + "abonnements";
    }

    public static String getRouteUpdateAbonnement(String id) {
        // Update and deletion of an abonnement take its id: "/api/v1/abonnements/3" and
        // "/api/v1/abonnements/3/delete".
        return api + "abonnements/" + id;
    }

    public static String getRouteDeleteAbonnement(String id) {
        return api + "abonnements/" + id + "/delete";
    }

    public static String getRoutePostDocumentAbonnement(String id) {
        return api + "abonnements/" + id + "/documents";
    }

    public static String getRouteUpdateDocumentAbonnement() {
        return api + "documents-abonnements/update";
    }

    // section CRM : prospections (leurs commentaires, documents, rendez-vous, conversion en prestation),
    // WhatsApp (conversations, messages, pièces jointes, listes), clients urgents, avis des clients, réclamations,
    // assistant (chat IA). Le détail d'une prospection : /api/v1/prospections/{id}
    public static String getRouteAllProspection() {
        return api + "prospections";
    }

    public static String getRouteAllProspectionParType(String id) {
        // Prospections of one service type: id "4" gives "/api/v1/types-services/4/prospections".
        return api + "types-services/" + id + "/prospections";
    }

    public static String getRouteFiltrageRouteAllProspectionParEtatCategorieClientDate(String etat, String typeClient, String page, String debut, String fin, String user) {
        // Writes the whole query at once, starting with '?'. Etat "3", type "1", page "2", dates d
        // and f and an empty user give
        // "/api/v1/prospections?etat=3&type_client=1&page=2&start_date=d&end_date=f&user_id=".
        return getRouteAllProspection() + "?etat=" + etat + "&type_client=" + typeClient + "&page=" + page + "&start_date=" + debut + "&end_date=" + fin + "&user_id=" + user;
    }

    public static String getRoutePostProspection() {
        // Creation shares "/api/v1/prospections" with the list above.
        return api + "prospections";
    }

    public static String getRouteUpdateProspection(String id) {
        return api + "prospections/" + id;
    }

    public static String getRouteDeleteProspection(String id) {
        return api + "prospections/" + id + "/delete";
    }

    public static String getRouteConvertirProspection(String id) {
        // Conversion of a prospection has its own path below its id:
        // "/api/v1/prospections/15/convertir" for id "15".
        return api + "prospections/" + id + "/convertir";
    }

    public static String getRoutePostCommentaireParProspection(String id) {
        return api + "prospections/" + id + "/commentaires";
    }

    // le commentaire modifié part dans le corps : {"commentaire": {id, titre, detail}}
    public static String getRouteUpdateCommentaireParProspection(String id) {
        return api + "prospections/" + id + "/commentaires/update";
    }

    public static String getRouteDeleteCommentaireParProspection(String idProspection, String id) {
        // Prospection id first, then the comment id, as for the prestation comments.
        return api + "prospections/" + idProspection + "/commentaires/" + id + "/delete";
    }

    public static String getRoutePostDocumentProspection(String id) {
        // Documents are added below the prospection id, while their update uses the shared
        // prestation path of the next method.
        return api + "prospections/" + id + "/documents";
    }

    // les documents des prospections sont gardés avec ceux des prestations : {"document": {id, …}}
    public static String getRouteUpdateDocumentProspection() {
        return getRouteUpdateDocument();
    }

    public static String getRouteAllRendezvousParProspection(String id) {
        // Listing and adding the appointments of a prospection share
        // "/api/v1/prospections/{id}/rendez-vous", while update and deletion go through
        // rendez-vous-prospections.
        return api + "prospections/" + id + "/rendez-vous";
    }

    public static String getRoutePostRendezvousParProspection(String id) {
        return api + "prospections/" + id + "/rendez-vous";
    }

    // le rendez-vous modifié part dans le corps : {"rendez-vous": {id, …}}
    public static String getRouteUpdateRendezvousParProspection() {
        return api + "rendez-vous-prospections/update";
    }

    public static String getRouteDeleteRendezvousParProspection(String id) {
        // Deletion takes only the appointment id: "/api/v1/rendez-vous-prospections/8/delete" for
        // id "8".
        return api + "rendez-vous-prospections/" + id + "/delete";
    }

    // WhatsApp : les listes (tags) et les conversations rendues telles quelles (tableaux, objets), une conversation
    // avec ses messages
    public static String getRouteWhatsappLists() {
        return api + "whatsapp/listes";
    }

    public static String getRouteWhatsappConversations() {
        return api + "whatsapp/conversations";
    }

    public static String getRouteWhatsappConversation(String id) {
        return api + "whatsapp/conversations/" + id;
    }

    public static String getRouteWhatsappConversationRead(String id) {
        // Marking a conversation as read uses "/lue" below its id, for example
        // "/api/v1/whatsapp/conversations/4/lue".
        return api + "whatsapp/conversations/" + id + "/lue";
    }

    public static String getRouteWhatsappConversationMessages(String id) {
        // Messages of a conversation, below its id: "/api/v1/whatsapp/conversations/4/messages".
        return api + "whatsapp/conversations/" + id + "/messages";
    }

    // une pièce jointe envoyée (multipart : file, caption)
    public static String getRouteWhatsappConversationMedia(String id) {
        return api + "whatsapp/conversations/" + id + "/media";
    }

    public static String getRouteWhatsappConversationLists(String id) {
        return api + "whatsapp/conversations/" + id + "/listes";
    }

    public static String getRouteWhatsappConversationByPhone(String phone) {
        // The phone number becomes the last segment as given, with no encoding.
        return api + "whatsapp/conversations/telephone/" + phone;
    }

    // le contenu d'un média d'un message (son chemin : audio_path, image_path, file_path…)
    public static String getRouteWhatsappMedia(String path) {
        // The path is appended as given, so its slashes become further segments: "audio/x.ogg"
        // gives "/api/v1/whatsapp/media/audio/x.ogg".
        return api + "whatsapp/media/" + path;
    }

    public static String getRouteClientsUrgents() {
        return api + "clients-urgents";
    }

    public static String getRouteClientUrgentTraiter(String id) {
        // Treating and reopening an urgent client each add a fixed segment after the id:
        // "/traiter" and "/rouvrir".
        return api + "clients-urgents/" + id + "/traiter";
    }

    public static String getRouteClientUrgentRouvrir(String id) {
        return api + "clients-urgents/" + id + "/rouvrir";
    }

    public static String getRouteAllAvisClient() {
        // Client reviews follow the usual set on "avis-clients", and the reviews of a single
        // client are under the client with getRouteAvisParClient.
        return api + "avis-clients";
    }

    public static String getRoutePostAvisClient() {
        return api + "avis-clients";
    }

    public static String getRouteUpdateAvisClient(String id) {
        return api + "avis-clients/" + id;
    }

    public static String getRouteDeleteAvisClient(String id) {
        return api + "avis-clients/" + id + "/delete";
    }

    public static String getRouteAllReclamationsNonTraitees() {
        // Complaints are listed in three fixed states, non-traitees, en-cours and traitees, while
        // creation, update and deletion share "/api/v1/reclamations".
        return api + "reclamations/non-traitees";
    }

    public static String getRouteAllReclamationsEnCours() {
        return api + "reclamations/en-cours";
    }

    public static String getRouteAllReclamationsTraitees() {
        return api + "reclamations/traitees";
    }

    public static String getRoutePostReclamation() {
        return api + "reclamations";
    }

    public static String getRouteUpdateReclamation(String id) {
        return api + "reclamations/" + id;
    }

    public static String getRouteDeleteReclamation(String id) {
        return api + "reclamations/" + id + "/delete";
    }

    // l'assistant : un message (et ses pièces jointes) d'une conversation, sa réponse
    public static String getRouteChatIA() {
        // ChatIAPopupController.envoyer posts the conversation JSON here and reads the "data"
        // object of the reply.
        return api + "chat-ia";
    }

    // section analyses : statistiques (une période : ?date_debut=&date_fin=, vides : tout), revenus (même
    // période) et capital, comptabilité d'un mois (?mois=&annee=, vides : tout), inventaire (?page=, période, ?user_id=)
    // et ses détails par produit (?exemplaire_id=), historique des événements
    public static String getRouteSommeCharge(String debut, String fin) {
        // The analyses use date_debut and date_fin, not the start_date and end_date of the lists:
        // d and f give "/api/v1/statistiques/charges?date_debut=d&date_fin=f".
        return api + "statistiques/charges?date_debut=" + debut + "&date_fin=" + fin;
    }

    public static String getRouteVersement() {
        // No period in this path, unlike the charge, top-sale and top-service routes around it.
        return api + "statistiques/versements";
    }

    public static String getRouteTopVentes(String debut, String fin) {
        // Top sales and top services take the same two dates, written as given.
        return api + "statistiques/top-ventes?date_debut=" + debut + "&date_fin=" + fin;
    }

    public static String getRouteTopService(String debut, String fin) {
        return api + "statistiques/top-services?date_debut=" + debut + "&date_fin=" + fin;
    }

    public static String getRouteVenteParTypeMois() {
        // Monthly breakdowns by type, fixed paths with no period.
        return api + "statistiques/ventes-par-type";
    }

    public static String getRoutePrestationParTypeMois() {
        return api + "statistiques/prestations-par-type";
    }

    public static String getRouteGetRevenus() {
        // Revenues and capital, fixed paths with no query.
        return api + "revenus";
    }

    public static String getRouteCapital() {
        return api + "capital";
    }

    public static String getRouteGetComptabilite(String mois, String annee) {
        // Month and year are strings written as given: "3" and an empty year give
        // "/api/v1/comptabilite?mois=3&annee=".
        return api + "comptabilite?mois=" + mois + "&annee=" + annee;
    }

    public static String getInventaire(String route, int page, String debut, String fin, String user) {
        // Page 1, dates d and f and user "2" give route +
        // "?page=1&date_debut=d&date_fin=f&user_id=2", where the route is one of the inventaire
        // paths below.
        return route + "?page=" + page + "&date_debut=" + debut + "&date_fin=" + fin + "&user_id=" + user;
    }

    public static String getInventaireExemplaireDetails(String route, String exemplaire, String debut, String fin) {
        // Details of one product: exemplaire "12" gives route +
        // "?exemplaire_id=12&date_debut=d&date_fin=f", where the route is one of the three
        // inventaire/exemplaire paths.
        return route + "?exemplaire_id=" + exemplaire + "&date_debut=" + debut + "&date_fin=" + fin;
    }

    public static String getRouteInventaireAchat() {
        // Inventory lists per kind of movement, all fixed paths under "/api/v1/inventaire/" with
        // no query of their own.
        return api + "inventaire/achats";
    }

    public static String getRouteInventaireCommande() {
        return api + "inventaire/commandes";
    }

    public static String getRouteInventaireLivraisone() {
        return api + "inventaire/livraisons";
    }

    public static String getRouteInventaireVenteFaclite() {
        return api + "inventaire/ventes-facilite";
    }

    public static String getRouteInventaireVenteFacture() {
        return api + "inventaire/ventes-facture";
    }

    public static String getRouteInventaireVenteNonFacture() {
        return api + "inventaire/ventes-non-facture";
    }

    public static String getRouteInventaireVenteCommande() {
        return api + "inventaire/ventes-commande";
    }

    public static String getRouteInventaireExemplaire() {
        return api + "inventaire/exemplaires";
    }

    public static String getRouteInventaireAchatExemplaire() {
        // The per-product paths sit under the singular "inventaire/exemplaire/", beside the plural
        // "inventaire/exemplaires" list.
        return api + "inventaire/exemplaire/achats";
    }

    public static String getRouteInventaireVenteExemplaire() {
        return api + "inventaire/exemplaire/ventes";
    }

    public static String getRouteInventairePrestationsExemplaire() {
        return api + "inventaire/exemplaire/prestations";
    }

    public static String getRouteHistorique() {
        // The event history, "/api/v1/historiques", with no filter in the path.
        return api + "historiques";
    }
}
