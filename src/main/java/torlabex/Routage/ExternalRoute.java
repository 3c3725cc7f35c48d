package torlabex.Routage;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

// Routes du serveur REST, relatives : NetworkApi les préfixe par ConfigServeur.adresse.
// Convention des ressources (stubs/README.md) : GET api/v1/x liste paginée (?page=, ?search=),
// GET api/v1/x/all liste complète, GET api/v1/x/{id} détails, POST api/v1/x création,
// POST api/v1/x/{id} modification, POST api/v1/x/{id}/delete suppression.
public class ExternalRoute {

    private static final String api = "/api/v1/";

    public static String getRouteSearch(String route, String term) {
        return route + "?search=" + URLEncoder.encode(term, StandardCharsets.UTF_8);
    }

    // session
    public static String getRouteLogin() {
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

    public static String getRouteUpdateLangage() {
        return api + "update-langage";
    }

    public static String getRouteUpdateAnnee() {
        return api + "update-annee";
    }

    // pages du site de l'éditeur, ouvertes dans le navigateur
    public static String getRouteRenouvellementAbonnementStock(String id) {
        return "/abonnement/renouvellement/stock/" + id;
    }

    public static String getRouteRenouvellementAbonnementService(String id) {
        return "/abonnement/renouvellement/service/" + id;
    }

    public static String getRouteAugmenterStockageStock(String id) {
        return "/abonnement/stockage/stock/" + id;
    }

    public static String getRouteAugmenterStockageService(String id) {
        return "/abonnement/stockage/service/" + id;
    }

    // clients urgents
    public static String getRouteClientsUrgentsCount() {
        return api + "clients-urgents/count";
    }

    // caisses
    public static String getRouteAllCaisse() {
        return api + "caisses";
    }

    public static String getRoutePostCaisse() {
        return api + "caisses";
    }

    public static String getRouteUpdateCaisse(String id) {
        return api + "caisses/" + id;
    }

    // dépôts
    public static String getRouteAllDepot() {
        return api + "depots";
    }

    public static String getRouteGetAllDepot() {
        return api + "depots/all";
    }

    public static String getRoutePostDepot() {
        return api + "depots";
    }

    public static String getRouteUpdateDepot(String id) {
        return api + "depots/" + id;
    }

    public static String getRouteDetailsDepot(String id) {
        return api + "depots/" + id + "/exemplaires";
    }

    // exemplaires (articles)
    public static String getRouteAllExemplaire() {
        return api + "exemplaires";
    }

    public static String getRouteDetailsExemplaire(String id) {
        return api + "exemplaires/" + id;
    }

    public static String getRoutePostExemplaire() {
        return api + "exemplaires";
    }

    public static String getRouteUpdateExemplaire(String id) {
        return api + "exemplaires/" + id;
    }

    public static String getRouteDeleteExemplaire(String id) {
        return api + "exemplaires/" + id + "/delete";
    }

    public static String getRouteListeAchatsExemplaire(String id) {
        return api + "exemplaires/" + id + "/achats";
    }

    public static String getRouteDetailsArticleModel(String id) {
        return api + "articles-modeles/" + id;
    }

    public static String getRouteAllPrixExemplaire(String idExemplaire) {
        return api + "exemplaires/" + idExemplaire + "/prix";
    }

    public static String getRoutePostPrixExemplaire(String idExemplaire) {
        return api + "exemplaires/" + idExemplaire + "/prix";
    }

    public static String getRouteUpdatePrixExemplaire(String idExemplaire) {
        return api + "exemplaires/" + idExemplaire + "/prix/update";
    }

    public static String getRouteDeletePrixExemplaire(String idExemplaire, String idPrix) {
        return api + "exemplaires/" + idExemplaire + "/prix/" + idPrix + "/delete";
    }

    // catégories de produits
    public static String getRouteAllCategorieNonpagine() {
        return api + "categories/all";
    }

    public static String getRouteGetAllCategorie() {
        return api + "categories/all";
    }

    public static String getRouteAllCategorie() {
        return api + "categories";
    }

    public static String getRouteAllCategoriePagine(int page) {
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
        return api + "marques/" + id + "/delete";
    }

    public static String getRouteAllMarqueModele() {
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
        return api + "types-charges";
    }

    public static String getRoutePostCategoireCharge() {
        return api + "types-charges";
    }

    public static String getRouteRouteUpdateCategoireCharge(String id) {
        return api + "types-charges/" + id;
    }

    public static String getRouteDeleteCategoireCharge(String id) {
        return api + "types-charges/" + id + "/delete";
    }

    // états des prestations
    public static String getRouteAllEtatPrestation() {
        return api + "etats-prestation";
    }

    public static String getRoutePostEtatPrestation() {
        return api + "etats-prestation";
    }

    public static String getRouteUpdateEtatPrestation(String id) {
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

    // ressources humaines et tâches : fonctions, employés et leurs primes et documents, feuilles de pointage,
    // plannings, types et états de tâches, tâches (issue 20)
    public static String getRouteAllFonctionEmployePagine() {
        return api + "fonctions-employes";
    }

    public static String getRouteAllFonctionEmployeNonPagine() {
        return api + "fonctions-employes/all";
    }

    public static String getRoutePostFonctionEmploye() {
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
        return api + "employes/" + idEmploye + "/primes";
    }

    public static String getRoutePostPrimeParEmploye(String idEmploye) {
        return api + "employes/" + idEmploye + "/primes";
    }

    public static String getRouteUpdatePrimeParEmploye(String idEmploye) {
        return api + "employes/" + idEmploye + "/primes/update";
    }

    public static String getRouteDeletePrimeParEmploye(String idEmploye, String idPrime) {
        return api + "employes/" + idEmploye + "/primes/" + idPrime + "/delete";
    }

    public static String getRouteAllDocumentsEmploye(String idEmploye) {
        return api + "employes/" + idEmploye + "/documents";
    }

    public static String getRoutePostDocumentEmploye(String idEmploye) {
        return api + "employes/" + idEmploye + "/documents";
    }

    public static String getRouteUpdateDocumentEmploye() {
        return api + "documents-employes/update";
    }

    public static String getRouteDeleteDocumentEmploye(String id) {
        return api + "documents-employes/" + id + "/delete";
    }

    public static String getRouteAllDocumentsEmployeExpire() {
        return api + "documents-employes/expires";
    }

    public static String getRouteGetInfosMagasin() {
        return api + "infos-magasin";
    }

    public static String getRouteAllUsers() {
        return api + "users";
    }

    public static String getRouteAllFeuillePointageEmployesNonCloture() {
        return api + "feuilles-pointage/ouvertes";
    }

    public static String getRouteAllFeuillePointageEmployesCloture() {
        return api + "feuilles-pointage/cloturees";
    }

    public static String getRouteCreeFeuillePointage() {
        return api + "feuilles-pointage";
    }

    public static String getRouteClotureFeuillePointage(String id) {
        return api + "feuilles-pointage/" + id + "/cloture";
    }

    public static String getRouteSupprimerFeuillePointage(String id) {
        return api + "feuilles-pointage/" + id + "/delete";
    }

    public static String getRoutePostFeuillePointage(String idFeuille, String idEmploye) {
        return api + "feuilles-pointage/" + idFeuille + "/employes/" + idEmploye;
    }

    public static String getRouteAllPlanning() {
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
        return api + "etats-taches";
    }

    public static String getRouteUpdateEtatTache(String id) {
        return api + "etats-taches/" + id;
    }

    public static String getRouteDeleteEtatTache(String id) {
        return api + "etats-taches/" + id + "/delete";
    }

    public static String getRouteAllPrioritesTacheNonPagine() {
        return api + "priorites-taches";
    }

    public static String getRouteAllTacheNonPagine() {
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
        return api + "taches/" + id + "/etat";
    }

    public static String getRouteUpdatePrioriteTache(String id) {
        return api + "taches/" + id + "/priorite";
    }

    public static String getRouteAffectationTache(String id) {
        return api + "taches/" + id + "/affectation";
    }
}
