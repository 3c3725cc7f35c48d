/*
 * Builds the application's screen locations as string constants: each value joins the shared root
 * "/torlabex" to a folder and a file name ending in .fxml. The class holds no state and no
 * methods, and nothing runs beyond the one-time concatenations. Because each field is a static
 * final String made only from literals and the root constant, the values are compile-time
 * constants. Code that reads them gets the text copied in when it is compiled, so after changing a
 * path every class that uses it must be recompiled, not only this one.
 */
package torlabex.Routage;

/**
 * Holds only public constants. Nothing here checks that a named file exists, so a mistyped segment
 * compiles and only shows up when the string is used.
 */
public class InternalRoute {
    //la route principale
    public static final String project = "/torlabex";
    /**
     * Traced value: "/torlabex" + "/Login/FXMLLogin.fxml" gives "/torlabex/Login/FXMLLogin.fxml".
     * Login further down holds exactly the same string, so either name reaches the same file.
     */
    public static final String login  = project + "/Login/FXMLLogin.fxml";
    public static final String home = project + "/Accueil/Dashboard.fxml";
    public static final String chatIA = project + "/ChatIA/ChatIAPopup.fxml";
    public static final String whatsappInbox = project + "/WhatsappInbox/WhatsappInbox.fxml";
    public static final String clientsUrgents = project + "/ClientsUrgents/ClientsUrgents.fxml";
    public static final String configuration = project + "/Configurations/Configuration.fxml";
    public static final String webhook = project + "/Webhook/Webhook.fxml";
    /**
     * Both webhook screens sit in the same Webhook folder and are told apart only by file name.
     */
    public static final String facebookWebhook = project + "/Webhook/FacebookWebhook.fxml";
    /**
     * This and UpdateInfosMagasin point into the Configurations folder next to configuration, so
     * moving that folder means updating all three.
     */
    public static final String TypeDestockage = project + "/Configurations/DetailsTypeDestockage.fxml";
    public static final String historique = project + "/Historiques/Historique.fxml";
    public static final String UpdateInfosMagasin = project + "/Configurations/DetailsInfoMagasin.fxml";
    public static final String caisse = project + "/Caisse/Caisse.fxml";
    public static final String detailsVersement = project + "/Caisse/DetailsVersement.fxml";
    /**
     * The only entry in the Charges folder, even though it sits among the Caisse paths.
     */
    public static final String detailsCharge = project + "/Charges/DetailsCharge.fxml";
    public static final String detailsCaisse = project + "/Caisse/DetailsCaisse.fxml";
    public static final String listMarques = project + "/Marques/ListMarques.fxml";
    public static final String detailsMarque = project + "/Marques/DetailsMarque.fxml";
    public static final String listVilles = project + "/VillesLivraison/ListVilles.fxml";
    public static final String detailsVille = project + "/VillesLivraison/DetailsVille.fxml";

    /**
     * The product list and product detail screens share the ArticlesModelPackage folder, which
     * also holds detailsFiltrage.
     */
    public static final String listArticlesPrototype = project + "/ArticlesModelPackage/ListeProduits.fxml";
    public static final String detailsArticlesPrototype = project + "/ArticlesModelPackage/DetailProduit.fxml";
    /**
     * Its file name, DetailsExemplaire.fxml, is reused by AffichageDetailExemplaire under a
     * different folder, so only the folder segment tells the two apart.
     */
    public static final String detailsExemplaireSimple = project + "/ArticlesExemplaireSimplesPackage/DetailsExemplaire.fxml";
    public static final String listArticlesExpire = project + "/ArticleExpire/ListeArticleExpire.fxml";
    public static final String DestockeArticlesExpire = project + "/ArticleExpire/DestockageExemplaireExpire.fxml";
    public static final String listArticlesRepture = project + "/ArticleRepture/ListeArticleRepture.fxml";
    public static final String AffichageDetailExemplaire = project + "/DetailsExemplaire/DetailsExemplaire.fxml";
    /**
     * Filtrage.fxml also exists under /Service, which detailsFiltrageServiceFacture uses. Swapping
     * the folder would silently load the other filter screen.
     */
    public static final String detailsFiltrage = project + "/ArticlesModelPackage/Filtrage.fxml";

    /**
     * Purchase screens. listFournisseursPourAchat resolves to /Achats/ListFournisseur.fxml, a
     * different file from listFournisseurs under /Fournisseurs.
     */
    public static final String listAchat = project + "/Achats/ListAchat.fxml";
    public static final String detailsAchat = project + "/Achats/DetailsAchat.fxml";
    public static final String formulaireDetailsAchat = project + "/Achats/FormulaireInfosArticle.fxml";
    public static final String listFournisseursPourAchat = project + "/Achats/ListFournisseur.fxml";
    /**
     * ExemplaireParDepot.fxml is repeated across many folders (Achats, the three Ventes kinds,
     * CommandesClients, CommandeAchat, Devis, Service, DevisPrestation, Prospection). Each
     * constant is tied to one folder, so picking the wrong constant loads a same-named file from
     * another module.
     */
    public static final String listExemplaireParDepotAchat = project + "/Achats/ExemplaireParDepot.fxml";

    /**
     * ListVente.fxml and DetailsVente.fxml appear under VentesFacture, VentesAuComptoir and
     * VenteParFacilite, so the middle folder is what selects the kind of sale.
     */
    public static final String listVentesFacture = project + "/Ventes/VentesFacture/ListVente.fxml";
    public static final String detailsVenteFacture = project + "/Ventes/VentesFacture/DetailsVente.fxml";
    public static final String listExemplaireParDepotFacture = project + "/Ventes/VentesFacture/ExemplaireParDepot.fxml";

    /**
     * Returned-sale screens live in a top-level VenteRetourne folder, not under /Ventes like the
     * other sale screens.
     */
    public static final String listVentesRetourne = project + "/VenteRetourne/ListeVentesRetourne.fxml";
    public static final String detailsRetourVente = project + "/VenteRetourne/DetailVenteRetour.fxml";
    public static final String AffichagedetailsRetourVente = project + "/VenteRetourne/AffichageDetailRetourVente.fxml";
    public static final String ListeVersementVenteRetourne = project + "/VenteRetourne/ListeVersement.fxml";
    public static final String detailsMontantRetourneParVersement = project + "/VenteRetourne/RetoureMontantParVersement.fxml";


    /**
     * Same string as listVentes further down, and detailsVenteComptoire matches detailsVente, so
     * both names in each pair open the same counter-sale file.
     */
    public static final String listVentesComptoire = project + "/Ventes/VentesAuComptoir/ListVente.fxml";
    public static final String detailsVenteComptoire = project + "/Ventes/VentesAuComptoir/DetailsVente.fxml";
    public static final String listExemplaireParDepotAuComptoir = project + "/Ventes/VentesAuComptoir/ExemplaireParDepot.fxml";
    /**
     * The formulaires folder is shared by the sale kinds rather than belonging to one of them, so
     * it has no sale-type subfolder.
     */
    public static final String formulaireExemplaireHorsStock = project + "/Ventes/formulaires/FormulaireProduitHorsStock.fxml";
    /**
     * Not the same file as listClients: this one resolves under /Ventes/formulaires, the other
     * under /Clients, although both are named ListClient.fxml.
     */
    public static final String listClientsPourVente = project + "/Ventes/formulaires/ListClient.fxml";

    public static final String listVentesCommandes = project + "/Ventes/VenteParCommande/ListVente.fxml";
    public static final String detailsVenteCommandes = project + "/Ventes/VenteParCommande/DetailsVenteParCommande.fxml";

    public static final String listVentesParFacilite = project + "/Ventes/VenteParFacilite/ListVente.fxml";
    public static final String detailsVenteParFacilite = project + "/Ventes/VenteParFacilite/DetailsVente.fxml";
    public static final String VersementVenteParFacilite = project + "/Ventes/VenteParFacilite/VersementVenteParFacilite.fxml";
    public static final String DetailsPaimentVenteParFacilite = project + "/Ventes/VenteParFacilite/DetailsPaiment.fxml";
    public static final String listExemplaireParDepotVenteFacilite = project + "/Ventes/VenteParFacilite/ExemplaireParDepot.fxml";

    /**
     * Archive.fxml is used both here and in the Clients folder, so again only the folder separates
     * the supplier archive from the client archive.
     */
    public static final String listFournisseurs = project + "/Fournisseurs/ListFournisseurs.fxml";
    public static final String detailsFournisseur = project + "/Fournisseurs/DetailsFournisseur.fxml";
    public static final String ArchiveFournisseur = project + "/Fournisseurs/Archive.fxml";

    public static final String listClients = project + "/Clients/ListClient.fxml";
    public static final String detailsClients = project + "/Clients/DetailsClient.fxml";
    public static final String ArchiveClients = project + "/Clients/Archive.fxml";

    /**
     * Resolves to /Clients/ListeVersements.fxml. The file name does not repeat the "ParVente" part
     * of the constant name.
     */
    public static final String ListeVersementClientParVente = project + "/Clients/ListeVersements.fxml";
    public static final String ListeAvisParClient = project + "/Clients/AvisParClient.fxml";

    /**
     * This folder segment is lowercase, unlike most others. Inside a JAR, resource names are
     * matched case-sensitively, so the case here must match the packaged folder exactly.
     */
    public static final String listPromotions = project + "/promotions/ListPromotions.fxml";
    public static final String detailsPromotions = project + "/promotions/DetailsPromotion.fxml";
    
    /**
     * These two duplicate the values of listVentesComptoire and detailsVenteComptoire, both
     * pointing into VentesAuComptoir.
     */
    public static final String listVentes = project + "/Ventes/VentesAuComptoir/ListVente.fxml";
    public static final String detailsVente = project + "/Ventes/VentesAuComptoir/DetailsVente.fxml";
    public static final String listCommandesClient = project + "/CommandesClients/ListCommandesClients.fxml";
    public static final String detailsCommandeClient = project + "/CommandesClients/DetailsCommande.fxml";
    public static final String listExemplaireParDepotCmdClient = project + "/CommandesClients/ExemplaireParDepot.fxml";
    /**
     * Kept in CommandesClients, separate from changerEtatCommandeMarketPlace, which resolves into
     * the MarketPlace folder.
     */
    public static final String ValiderCommandeMarketPlace = project + "/CommandesClients/ValiderCommandMarketPlace.fxml";
    public static final String ListeDepotParExemplaire = project + "/CommandesClients/ListeDepotsParExemplaire.fxml";

    public static final String listCommandesAchat = project + "/CommandeAchat/ListCommandesAchats.fxml";
    public static final String detailsCommandeAchat = project + "/CommandeAchat/DetailsCommandeAchat.fxml";
    public static final String listExemplaireParDepotCMDAchat = project + "/CommandeAchat/ExemplaireParDepot.fxml";

    /**
     * Resolves to /Categories/Accueil.fxml. listOption also ends in Accueil.fxml but under
     * /OptionProduit, so the two differ only by folder.
     */
    public static final String listCategories = project + "/Categories/Accueil.fxml";
    public static final String detailsCategorie = project + "/Categories/DetailCategorie.fxml";


    /**
     * Delivery screens: one main view plus three lists, all in the Livraisons folder.
     */
    public static final String livraisonMain = project + "/Livraisons/LivraisonsMain.fxml";
    public static final String listLivraisonEnAttente = project + "/Livraisons/AttenteLivraison.fxml";
    public static final String listLivraisonEncour = project + "/Livraisons/EnCoursLivraison.fxml";
    public static final String listLivraisonTerminer = project + "/Livraisons/LivraisonTerminer.fxml";


    /**
     * The advanced-item folder has its own ListeDepots.fxml, separate from the ones in /Depots and
     * /User.
     */
    public static final String detailsArticlesAvanceePrototype = project + "/ArticlesExemplaireAvancerPackage/DetailArticleAvancee.fxml";
    public static final String listSousoption = project + "/ArticlesExemplaireAvancerPackage/ListeOption.fxml";
    public static final String listDepotExemplaire = project + "/ArticlesExemplaireAvancerPackage/ListeDepots.fxml";

    public static final String detailsDepot = project + "/Depots/DetailDepot.fxml";
    /**
     * listDepot and ListDepot, declared further down, differ only in the case of the first letter
     * yet hold different strings: this one gives /torlabex/Depots/ListeDepots.fxml, the other
     * /torlabex/User/ListeDepots.fxml.
     */
    public static final String listDepot = project + "/Depots/ListeDepots.fxml";
    public static final String detailTransfert = project + "/Depots/TransfertInterDepots.fxml";



    public static final String detailsOption = project + "/OptionProduit/DetailOption.fxml";
    public static final String detailsSousOption = project + "/OptionProduit/DetailSousOption.fxml";
    public static final String listOption = project + "/OptionProduit/Accueil.fxml";

    /**
     * Equal in value to login declared at the top. Java treats the two names as distinct fields,
     * so callers may use either.
     */
    public static final String Login = project +"/Login/FXMLLogin.fxml";
    public static final String Register = project +"/Login/RegisterAdminFXML.fxml";
    public static final String detailUser = project +"/User/DetailsUser.fxml";
    public static final String ListUser = project +"/User/ListeUsers.fxml";
    public static final String ListDepot = project +"/User/ListeDepots.fxml";

    /**
     * Charge categories resolve into the TypeCharge folder, not the Charges folder used by
     * detailsCharge.
     */
    public static final String listCategoriesCharge = project +"/TypeCharge/ListeTypeCharges.fxml";
    public static final String detailsCategorieCharge = project +"/TypeCharge/DetailTypeCharge.fxml";

    /**
     * The Inventaire folder holds the Top* screens, but several file names drop the Top prefix:
     * TopCommandesClient, for example, resolves to /torlabex/Inventaire/Commandes.fxml.
     */
    public static final String Inventaire = project +"/Inventaire/Inventaire.fxml";
    public static final String TopAchats = project +"/Inventaire/TopAchats.fxml";
    public static final String TopCommandesClient = project +"/Inventaire/Commandes.fxml";
    public static final String TopLivraison = project +"/Inventaire/TopLivraison.fxml";
    public static final String TopVenteParFacilite = project +"/Inventaire/TopVentesFacilite.fxml";
    public static final String TopVenteFacture = project +"/Inventaire/VentesFacture.fxml";
    public static final String TopVenteNonFacture = project +"/Inventaire/VentesNonFacture.fxml";
    public static final String TopVenteParCommande = project +"/Inventaire/VenteParCommande.fxml";
    public static final String TopExemplaire = project +"/Inventaire/TopProduits.fxml";

    /**
     * MarketPlace screens. Their file names use a plural form (DetailsExemplairesPublies.fxml)
     * while the constant name does not.
     */
    public static final String detailsPublierExemplaire = project +"/MarketPlace/DetailsExemplairesPublies.fxml";
    public static final String listExemplairesPublies = project +"/MarketPlace/ListeExemplairesPublies.fxml";
    public static final String demandeCompteMarketPlace = project +"/MarketPlace/DemandeCompte.fxml";
    public static final String detailsPublierService = project +"/MarketPlace/DetailsServicesPublies.fxml";
    public static final String changerEtatCommandeMarketPlace = project +"/MarketPlace/ModifierEtatCommandeWeb.fxml";

    /**
     * Quote screens, with their own ExemplaireParDepot.fxml inside /Devis.
     */
    public static final String listDevis = project +"/Devis/ListDevis.fxml";
    public static final String detailsDevis = project +"/Devis/DetailsDevis.fxml";
    public static final String listExemplaireParDepotDevis = project +"/Devis/ExemplaireParDepot.fxml";

    /**
     * The largest group, all in the Service folder. Several of its file names (Commentaire,
     * DetailDocument, ListeTypeServiceCards, Filtrage) are reused by other folders, so each
     * constant must stay paired with /Service.
     */
    public static final String listTypeService = project +"/Service/ListeService.fxml";
    public static final String detailsTypeService = project +"/Service/DetailService.fxml";
    public static final String PrestationService = project +"/Service/PrestationService.fxml";
    /**
     * Resolves to Commentaire.fxml, whereas in Prospection the detail screen is
     * DetailCommentaire.fxml and Commentaire.fxml is the list one.
     */
    public static final String detailCommantaire = project +"/Service/Commentaire.fxml";
    public static final String detailProduitClient = project +"/Service/DetailProduitClient.fxml";
    public static final String detailDocument = project +"/Service/DetailDocument.fxml";
    public static final String detailListeservice = project +"/Service/ListeTypeServiceCards.fxml";
    public static final String listExemplaireParDepotService = project +"/Service/ExemplaireParDepot.fxml";
    public static final String detailChangerEtat = project +"/Service/ChangerEtatPrestation.fxml";
    public static final String listService = project +"/Service/ListePrestations.fxml";
    public static final String listServiceFacture = project +"/Service/ListePrestationFacture.fxml";
    public static final String listServiceNonFacture = project +"/Service/ListePrestationNonFacture.fxml";
    public static final String detailsFiltrageServiceFacture = project +"/Service/Filtrage.fxml";
    public static final String historiqueService = project +"/Service/HistoriqueService.fxml";
    public static final String listServiceExpire = project +"/Service/ListePrestationExpire.fxml";

    /**
     * ListeRendzVousProche.fxml here is a different file from listRendzVousUserProche, which uses
     * the same file name under /RendezVousUser.
     */
    public static final String listRendezVousProche = project +"/RendezVousProche/ListeRendzVousProche.fxml";
    public static final String listDocumentExpire = project +"/DocumentExpire/ListeDocumentExpire.fxml";


    public static final String listEtatPrestation = project +"/EtatPrestation/ListeEtatPrestation.fxml";
    public static final String detailsEtatPrestation = project +"/EtatPrestation/DetailEtatPrestation.fxml";

    public static final String listCategorieClient = project +"/CategorieClient/ListeCategorieClient.fxml";
    public static final String detailsCategorieClient = project +"/CategorieClient/DetailCategorieClient.fxml";

    /**
     * Client documents resolve into the Clients folder rather than a separate documents folder.
     */
    public static final String listDocumentClient = project +"/Clients/ListeDocumentClient.fxml";

    /**
     * The DevisPrestation folder repeats the ListeTypeService and ExemplaireParDepot file names
     * used elsewhere.
     */
    public static final String listDevisPrestation = project +"/DevisPrestation/ListeDevisPrestation.fxml";
    public static final String detailsDevisPrestation = project +"/DevisPrestation/DetailsDevisPrestation.fxml";
    public static final String ListeserviceDevisPrestation = project +"/DevisPrestation/ListeTypeService.fxml";
    public static final String listExemplaireParDepotDevisPrestation = project +"/DevisPrestation/ExemplaireParDepot.fxml";


    public static final String detailsPrixExemplaire = project +"/PrixExemplaire/DetailsPrixExemplaire.fxml";
    public static final String listPrixParExemplaire = project +"/PrixExemplaire/ListePrixParExemplaire.fxml";
    public static final String detailsReclamation = project +"/Reclamations/DetailsReclamation.fxml";
    public static final String listReclamations = project +"/Reclamations/ListeReclamations.fxml";
    /**
     * These three folders are all-lowercase. As with promotions, the case must match the packaged
     * resource.
     */
    public static final String listComptabilite = project +"/comptabilite/ListeComptabilite.fxml";
    public static final String revenus = project +"/revenus/Revenus.fxml";
    public static final String statistique = project +"/statistique/Statistique.fxml";
    public static final String detailsFiltrageGenerale = project +"/Filtrage/FiltrageGenerale.fxml";

    /**
     * The Impression folder holds one print-type screen per document kind: general, prestation,
     * quote and employee.
     */
    public static final String TypeImpression = project +"/Impression/TypeImpression.fxml";
    public static final String TypeImpressionPrestation = project +"/Impression/TypeImpressionPrestation.fxml";
    public static final String TypeImpressionDevis = project +"/Impression/TypeImpressionDevis.fxml";
    public static final String TypeImpressionEmploye = project +"/Impression/TypeImpressionEmploye.fxml";

    public static final String detailsFavoris = project +"/Favoris/DetailsProduitsFavoris.fxml";
    public static final String listeFavoris = project+"/Favoris/ListeProduitsFavoris.fxml";

    /**
     * Credit detail screens for clients and suppliers live in the Caisse folder alongside the cash
     * screens.
     */
    public static final String detailsCreditClient = project+"/Caisse/DetailsCreditsClient.fxml";
    public static final String detailsCreditFournisseur = project+"/Caisse/DetailsCreditsFournisseur.fxml";


    /**
     * The Prospection folder mirrors several Service files: ListeTypeServiceCards.fxml,
     * DetailDocument.fxml and Commentaire.fxml exist in both, so only the folder keeps them apart.
     */
    public static final String listProspection = project+"/Prospection/ListeProspection.fxml";

    public static final String detailsProspection = project+"/Prospection/DetailsProspection.fxml";
    /**
     * Resolves to /torlabex/Prospection/ExemplaireParDepot.fxml, the Prospection copy of the
     * per-depot item list.
     */
    public static final String listProduitsProdprction = project+"/Prospection/ExemplaireParDepot.fxml";
    public static final String detailListeserviceProspection = project+"/Prospection/ListeTypeServiceCards.fxml";
    public static final String detailDocumentProspection = project+"/Prospection/DetailDocument.fxml";
    public static final String detailCommantaireProspection = project+"/Prospection/DetailCommentaire.fxml";
    public static final String listeCommantaireProspection = project+"/Prospection/Commentaire.fxml";
    public static final String whatsappDiscussionProspection = project+"/Prospection/WhatsappDiscussion.fxml";

    /**
     * Document types have their own folder, separate from the client, user and employee document
     * screens.
     */
    public static final String listTypeDocument = project+"/TypeDocument/ListeTypeDocument.fxml";
    public static final String detailsTypeDocument = project+"/TypeDocument/DetailsTypeDocument.fxml";

    /**
     * Besides this one, DetailDocument.fxml is also used in Service, Prospection, Reservation and
     * Abonnement, so this constant targets only the /DocumentsUser copy.
     */
    public static final String listDocumentsUser = project+"/DocumentsUser/ListeDocumentsUser.fxml";
    public static final String detailsDocumentUser = project+"/DocumentsUser/DetailDocument.fxml";
    public static final String listDocumentsUserExpire = project+"/DocumentsUser/ListeDocumentsUserExpire.fxml";


    /**
     * Resolves to /torlabex/RendezVousUser/CalnderRendezVous.fxml. The file name is spelled that
     * way, and lookups need the exact spelling.
     */
    public static final String listRendzVousUser = project+"/RendezVousUser/CalnderRendezVous.fxml";
    public static final String listRendzVousUserProche = project+"/RendezVousUser/ListeRendzVousProche.fxml";
    public static final String detailsRendzVousUser = project+"/RendezVousUser/Rendevous.fxml";


    public static final String listFonctionsEmployes = project+"/FonctionEmploye/ListeFonctionEmploye.fxml";
    public static final String detailsFonctionEmploye = project+"/FonctionEmploye/DetailsFonctionEmploye.fxml";

    /**
     * Employee screens, including their own document lists, which are separate from the
     * DocumentsUser folder.
     */
    public static final String listEmployes = project+"/Employes/ListeEmployes.fxml";
    public static final String detailsEmploye = project+"/Employes/DetailsEmploye.fxml";
    public static final String journalPointagesEmploye = project+"/Employes/JournalPointage.fxml";
    public static final String listDocumentsEmployes = project+"/Employes/ListeDocumentsEmploye.fxml";
    public static final String detailsDocumentEmploye = project+"/Employes/DetailsDocumentEmploye.fxml";
    public static final String listDocumentsEmployExpire = project+"/Employes/ListeDocumentsEmployeExpire.fxml";


    public static final String listPointageEmployes = project+"/PointageEmploye/PointageEmploye.fxml";
    public static final String detailsPointageEmploye = project+"/PointageEmploye/DetailsPointage.fxml";

    public static final String detailsPrimeEmploye = project+"/Primes/DetailsPrime.fxml";

    /**
     * listEmployesPlanning opens /Planning/ListeEmployes.fxml, not the /Employes list, even though
     * both names mention employees.
     */
    public static final String listPlanningEmployes = project+"/Planning/ListePlanning.fxml";
    public static final String detailsPlanningEmploye = project+"/Planning/DetailsPlanning.fxml";
    public static final String listEmployesPlanning = project+"/Planning/ListeEmployes.fxml";

    /**
     * Payment screens. The per-employee bonus list lives here, while the bonus detail screen is in
     * /Primes.
     */
    public static final String detailsPaiementEmploye = project+"/PaiementEmploye/PayerEmploye.fxml";
    public static final String listePrimesParEmploye = project+"/PaiementEmploye/ListePrimesParEmploye.fxml";

    /**
     * Task types, task states and tasks each use their own folder. Priority, state change and
     * assignment all sit under /Taches.
     */
    public static final String detailsTypeTache = project+"/TypeTaches/DetailsTypeTache.fxml";
    public static final String listeTypeTache = project+"/TypeTaches/ListeTypeTache.fxml";
    public static final String detailsEtatTache = project+"/EtatTache/DetailsEtatTache.fxml";
    public static final String listeEtatTache = project+"/EtatTache/ListeEtatsTache.fxml";
    public static final String detailsTache = project+"/Taches/DetailsTache.fxml";
    public static final String listeTaches = project+"/Taches/ListeDesTaches.fxml";
    public static final String detailsPrioriteTaches = project+"/Taches/ModifierPriorite.fxml";
    public static final String modifierEtatTaches = project+"/Taches/ModifierEtat.fxml";
    public static final String detailsAffectation = project+"/Taches/Affectation.fxml";

    /**
     * Separate from ListeAvisParClient, which resolves to /Clients/AvisParClient.fxml.
     */
    public static final String detailsAvisClient = project+"/AvisClient/DetailsAvisClient.fxml";
    public static final String listesAvisClient = project+"/AvisClient/ListeAvisClient.fxml";

    /**
     * The Reservation and Abonnement groups each carry their own DetailDocument.fxml.
     */
    public static final String detailsReservation = project+"/Reservation/DetailsReservation.fxml";
    public static final String listesReservation = project+"/Reservation/ListeReservation.fxml";
    public static final String interfaceReserver = project+"/Reservation/InterfaceReserver.fxml";
    public static final String detailDocumentReservation = project+"/Reservation/DetailDocument.fxml";

    public static final String detailsAbonnement = project+"/Abonnement/DetailsAbonnement.fxml";
    public static final String listesAbonnement = project+"/Abonnement/ListeAbonnement.fxml";
    public static final String listesAbonnementsExpires = project+"/Abonnement/ListeAbonnementsExpires.fxml";
    public static final String detailDocumentAbonnement = project+"/Abonnement/DetailDocument.fxml";


    /**
     * A matched pair: prospections and prestations grouped by service type, one in /Prospection
     * and one in /Service.
     */
    public static final String listeProspectionsParTypeService = project+"/Prospection/ProspectionsParTypeService.fxml";
    public static final String listePrestationsParTypeService = project+"/Service/PrestationsParTypeService.fxml";

}
