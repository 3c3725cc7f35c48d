/*
 * Holds one user's profile, company and tax details, access-right flags and links to related
 * models, and converts that data to and from the server's JSON. fromJsonLogin reads a login
 * response (a nested "user" object plus a top-level "token"), and fromJson reads a flatter user
 * record, recursing into its collaborators. toJson sends the rights with collaborator, depot and
 * module ids only. UpdateUser builds a profile update that skips "/" values, and UpdatePasswor
 * sends the password alone. Several String getters turn null or empty into "aucun" and store it,
 * so reading a field can change it.
 */
package torlabex.Models;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModeleUserAdmin {

    /**
     * Set by fromJsonLogin with only the caisse_id filled in, and by fromJson with a whole
     * ModeleCaisse parsed from "caisse"; toJson reads its id and cannot run while it is null.
     */
    private ModeleCaisse caisse;
    /**
     * Built by fromJsonLogin as a new TypeDestockage whose designation is the raw string under
     * user.ordre_destockage.
     */
    private TypeDestockage Destockage;
    private String Adresse;
    private String SitWeb;

    private String rc;
    private String Nis;

    /**
     * Taken from user.version_systeme.version when that key exists; otherwise it stays null.
     */
    private String Version;

    /**
     * Filled from user.client_passage through ModeleClient.fromJson in fromJsonLogin; fromJson
     * never sets it.
     */
    private ModeleClient Client;

    /**
     * Filled from user.fournisseur_passage through ModeleFournisseur.fromJson in fromJsonLogin;
     * fromJson never sets it.
     */
    private ModeleFournisseur Fournisseur;

    /**
     * Holds the raw "logo" string from login; UpdateUser sends it back only when it contains the
     * text base64.
     */
    private String Logo;
    private Magasin magasin;
    /**
     * Read from user.version_systeme.type_abonnement; when that key is absent the login parser
     * prints a message and leaves this null.
     */
    private String TypeAbonnement;
    /**
     * Starts as "fr" and keeps that value when the login response has no "langage" key.
     */
    private String langage = "fr";
    /**
     * Both are stored as the raw JSON text from login; nothing in this class converts them to
     * numbers.
     */
    private String stockageDisponible, LienBoutique;
    private DeviseModele devise;
    private String Annee;

    /**
     * Read as optional rights from droits_acces by both parsers, so a missing key leaves them
     * false; toJson writes them back under the same names.
     */
    private boolean documents_expires, rdv_proches;
    /**
     * The "/" default matters because UpdateUser leaves out any value equal to "/", so an article
     * never set is not sent.
     */
    private String ArticleImposition = "/";
    /**
     * Parsed from user.depot_initial through DepotModel.fromJson during login; it is separate from
     * the Depots list used by toJson.
     */
    private DepotModel DefaultDepot;
    /**
     * Each is parsed with SimpleModel.fromJson during login; UpdateUser sends ville only as its id
     * under ville_id.
     */
    private SimpleModel pays, ville;
    private boolean comptabilite, revenus, statistique;

    /**
     * Set only when the login response has an "offre" that is not JSON null; otherwise getOffre
     * returns null.
     */
    private SimpleModel offre;
    private boolean reclamations, gestionDocs, gestionRendezVous;

    /**
     * Maps module id to designation and starts empty, so toJson can call keySet even when no
     * "modules_supp" list was received. Because it is package-private, classes in the same package
     * can reach it directly.
     */
    HashMap<String, String> modulesOffre = new HashMap<>();

    private boolean prospections;
    private boolean gestionEmploye;
    private boolean pointage;
    private boolean planning;
    /**
     * retenu and impot_revenu_global keep the raw text from login and are left out of UpdateUser
     * when null or equal to "/".
     */
    private String retenu;
    private String impot_revenu_global;
    private boolean gestionTaches, gestionAvisClients, reservation, abonnements;

    public boolean isAbonnements() {
        return abonnements;
    }

    public void setAbonnements(boolean abonnements) {
        this.abonnements = abonnements;
    }

    public boolean isReservation() {
        return reservation;
    }

    public void setReservation(boolean reservation) {
        this.reservation = reservation;
    }

    public boolean isGestionAvisClients() {
        return gestionAvisClients;
    }

    public void setGestionAvisClients(boolean gestionAvisClients) {
        this.gestionAvisClients = gestionAvisClients;
    }

    public boolean isGestionTaches() {
        return gestionTaches;
    }

    public void setGestionTaches(boolean gestionTaches) {
        this.gestionTaches = gestionTaches;
    }

    public String getRetenu() {
        return retenu;
    }

    public void setRetenu(String retenu) {
        this.retenu = retenu;
    }

    public String getImpot_revenu_global() {
        return impot_revenu_global;
    }

    public void setImpot_revenu_global(String impot_revenu_global) {
        this.impot_revenu_global = impot_revenu_global;
    }

    public boolean isPlanning() {
        return planning;
    }

    public void setPlanning(boolean planning) {
        this.planning = planning;
    }

    public boolean isPointage() {
        return pointage;
    }

    public void setPointage(boolean pointage) {
        this.pointage = pointage;
    }

    public boolean isGestionEmploye() {
        return gestionEmploye;
    }

    public void setGestionEmploye(boolean gestionEmploye) {
        this.gestionEmploye = gestionEmploye;
    }

    public boolean isProspections() {
        return prospections;
    }

    public void setProspections(boolean prospections) {
        this.prospections = prospections;
    }

    /**
     * Returns the stored map itself, so a caller that edits it changes the module ids that toJson
     * sends later.
     */
    public HashMap<String, String> getModulesOffre() {
        return modulesOffre;
    }

    /**
     * Stores the given reference without copying it; both parsers pass a freshly built map here.
     */
    public void setModulesOffre(HashMap<String, String> modulesOffre) {
        this.modulesOffre = modulesOffre;
    }

    public boolean isGestionDocs() {
        return gestionDocs;
    }

    public void setGestionDocs(boolean gestionDocs) {
        this.gestionDocs = gestionDocs;
    }

    public boolean isGestionRendezVous() {
        return gestionRendezVous;
    }

    public void setGestionRendezVous(boolean gestionRendezVous) {
        this.gestionRendezVous = gestionRendezVous;
    }

    public boolean isReclamations() {
        return reclamations;
    }

    public void setReclamations(boolean reclamations) {
        this.reclamations = reclamations;
    }

    public SimpleModel getOffre() {
        return offre;
    }

    public void setOffre(SimpleModel offre) {
        this.offre = offre;
    }

    /**
     * Backed by the "statistiques" key in droits_acces for both parsing and toJson.
     */
    public boolean getStatistique() {
        return statistique;
    }

    public void setStatistique(boolean statistique) {
        this.statistique = statistique;
    }

    /**
     * Backed by the "revenus" key in droits_acces; a missing key leaves it false.
     */
    public boolean getRevenus() {
        return revenus;
    }

    public void setRevenus(boolean revenus) {
        this.revenus = revenus;
    }

    /**
     * Backed by the "comptabilite" key in droits_acces; a missing key leaves it false.
     */
    public boolean getComptabilite() {
        return comptabilite;
    }

    public void setComptabilite(boolean comptabilite) {
        this.comptabilite = comptabilite;
    }

    public DepotModel getDefaultDepot() {
        return DefaultDepot;
    }

    public void setDefaultDepot(DepotModel DefaultDepot) {
        this.DefaultDepot = DefaultDepot;
    }

    public String getArticleImposition() {
        return ArticleImposition;
    }

    public void setArticleImposition(String ArticleImposition) {
        this.ArticleImposition = ArticleImposition;
    }

    public boolean getDocuments_expires() {
        return documents_expires;
    }

    public void setDocuments_expires(boolean documents_expires) {
        this.documents_expires = documents_expires;
    }

    public boolean getRdv_proches() {
        return rdv_proches;
    }

    public void setRdv_proches(boolean rdv_proches) {
        this.rdv_proches = rdv_proches;
    }

    public String getAnnee() {
        return Annee;
    }

    public void setAnnee(String Annee) {
        this.Annee = Annee;
    }

    public DeviseModele getDevise() {
        return devise;
    }

    public void setDevise(DeviseModele devise) {
        this.devise = devise;
    }

    public SimpleModel getPays() {
        return pays;
    }

    public void setPays(SimpleModel pays) {
        this.pays = pays;
    }

    public SimpleModel getVille() {
        return ville;
    }

    public void setVille(SimpleModel ville) {
        this.ville = ville;
    }

    public String getLienBoutique() {
        return LienBoutique;
    }

    public void setLienBoutique(String LienBoutique) {
        this.LienBoutique = LienBoutique;
    }

    public String getStockageDisponible() {
        return stockageDisponible;
    }

    public void setStockageDisponible(String stockageDisponible) {
        this.stockageDisponible = stockageDisponible;
    }

    /**
     * Reads stockageConsommeMB, which is declared near the end of the class and filled from the
     * login key of the same name.
     */
    public String getStockageConsommeMB() {
        return stockageConsommeMB;
    }

    public void setStockageConsommeMB(String stockageConsommeMB) {
        this.stockageConsommeMB = stockageConsommeMB;
    }

    /**
     * Reads stockageConsommeGB, declared near the end of the class; like the MB value, it stays a
     * raw string.
     */
    public String getStockageConsommeGB() {
        return stockageConsommeGB;
    }

    public void setStockageConsommeGB(String stockageConsommeGB) {
        this.stockageConsommeGB = stockageConsommeGB;
    }

    public String getLangage() {
        return langage;
    }

    public void setLangage(String langage) {
        this.langage = langage;
    }

    public String getTypeAbonnement() {
        return TypeAbonnement;
    }

    public void setTypeAbonnement(String TypeAbonnement) {
        this.TypeAbonnement = TypeAbonnement;
    }

    public Magasin getMagasin() {
        return magasin;
    }

    public void setMagasin(Magasin magasin) {
        this.magasin = magasin;
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String Logo) {
        this.Logo = Logo;
    }

    public ModeleClient getClient() {
        return Client;
    }

    public void setClient(ModeleClient Client) {
        this.Client = Client;
    }

    public ModeleFournisseur getFournisseur() {
        return Fournisseur;
    }

    public void setFournisseur(ModeleFournisseur Fournisseur) {
        this.Fournisseur = Fournisseur;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String Version) {
        this.Version = Version;
    }

    public String getAdresse() {
        return Adresse;
    }

    public void setAdresse(String Adresse) {
        this.Adresse = Adresse;
    }

    public String getSitWeb() {
        return SitWeb;
    }

    public void setSitWeb(String SitWeb) {
        this.SitWeb = SitWeb;
    }

    public String getRc() {
        return rc;
    }

    public void setRc(String rc) {
        this.rc = rc;
    }

    public String getNis() {
        return Nis;
    }

    public void setNis(String Nis) {
        this.Nis = Nis;
    }

    /**
     * Reads Nif, declared at the end of the class and filled from user.nif during login.
     */
    public String getNif() {
        return Nif;
    }

    public void setNif(String Nif) {
        this.Nif = Nif;
    }

    /**
     * Returns the same res field that getres reads; the int starts at 0 and no parser in this
     * class sets it.
     */
    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public TypeDestockage getDestockage() {
        return Destockage;
    }

    public void setDestockage(TypeDestockage Destockage) {
        this.Destockage = Destockage;
    }

    public ModeleCaisse getCaisse() {
        return caisse;
    }

    public void setCaisse(ModeleCaisse caisse) {
        this.caisse = caisse;
    }

    /**
     * Filled by fromJson from "collaborateurs" as full user objects; toJson sends back only their
     * ids.
     */
    private ObservableList<ModeleUserAdmin> superviseur = FXCollections.observableArrayList();
    /**
     * Filled by fromJson from "depots_user" as DepotModel objects; toJson sends back only their
     * ids under the same key.
     */
    private ObservableList<DepotModel> Depots = FXCollections.observableArrayList();

    /**
     * Returns the live ObservableList, so anything that observes it sees changes made through this
     * reference.
     */
    public ObservableList<DepotModel> getDepots() {
        return Depots;
    }

    public void setDepots(ObservableList<DepotModel> Depots) {
        this.Depots = Depots;
    }

    /**
     * Returns the live list that toJson walks to build the "collaborateurs" id array.
     */
    public ObservableList<ModeleUserAdmin> getSuperviseur() {
        return superviseur;
    }

    public void setSuperviseur(ObservableList<ModeleUserAdmin> superviseur) {
        this.superviseur = superviseur;
    }

    /**
     * Assigns id and name straight to the fields, skipping the "aucun" substitution in setId and
     * setName; getId and getName still apply it when they are read.
     */
    public ModeleUserAdmin(String Name, String id) {
        this.id = id;
        this.name = Name;
    }

    /**
     * Both parsers set this to true whatever the JSON holds, and toJson does not send it.
     */
    public boolean getAccueil() {
        return Accueil;
    }

    public void setAccueil(boolean Accueil) {
        this.Accueil = Accueil;
    }

    public boolean getAchat() {
        return Achat;
    }

    public void setAchat(boolean Achat) {
        this.Achat = Achat;
    }

    /**
     * This is the boolean "depots" right from droits_acces, not the Depots list returned by
     * getDepots.
     */
    public boolean getDepot() {
        return depot;
    }

    public void setDepot(boolean depot) {
        this.depot = depot;
    }

    public boolean getOrganisation() {
        return organisation;
    }

    public void setOrganisation(boolean organisation) {
        this.organisation = organisation;
    }

    public boolean getStock() {
        return stock;
    }

    public void setStock(boolean stock) {
        this.stock = stock;
    }

    public boolean getRelation() {
        return relation;
    }

    public void setRelation(boolean relation) {
        this.relation = relation;
    }

    public boolean getCommandes() {
        return commandes;
    }

    public void setCommandes(boolean commandes) {
        this.commandes = commandes;
    }

    public boolean getVente() {
        return vente;
    }

    public void setVente(boolean vente) {
        this.vente = vente;
    }

    public boolean getLivraisons() {
        return livraisons;
    }

    public void setLivraisons(boolean livraisons) {
        this.livraisons = livraisons;
    }

    /**
     * Backed by the "tresorerie" key: both parsers read it from there and toJson writes it under
     * that name.
     */
    public boolean getPaiment() {
        return paiment;
    }

    public void setPaiment(boolean paiment) {
        this.paiment = paiment;
    }

    public boolean getInventaire() {
        return inventaire;
    }

    public void setInventaire(boolean inventaire) {
        this.inventaire = inventaire;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * Returns the raw field without any default; toJson calls isEmpty on it, so it must not be
     * null there.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    /**
     * Defaults to false, and no parser in this class sets it; toJson sends it under the key
     * "relations".
     */
    boolean relation = false;
    boolean commandes;
    boolean vente;
    boolean livraisons;
    boolean paiment;
    boolean inventaire;
    /**
     * Filled from the "historique" right and sent back under that same key by toJson.
     */
    boolean historiueqEvenment;
    boolean configuration;
    boolean marketplace;
    boolean service;

    /**
     * Both start as the string "0" and are replaced by the raw login values of credit_client and
     * credit_fournisseur when those keys are present.
     */
    private String creditClient = "0", creditFournisseur = "0";
    /**
     * Filled from the optional "client" and "fournisseur" rights; toJson sends them under those
     * keys.
     */
    private boolean clientAcces, fournisseurAcces;

    public boolean isClientAcces() {
        return clientAcces;
    }

    public void setClientAcces(boolean clientAcces) {
        this.clientAcces = clientAcces;
    }

    public boolean isFournisseurAcces() {
        return fournisseurAcces;
    }

    public void setFournisseurAcces(boolean fournisseurAcces) {
        this.fournisseurAcces = fournisseurAcces;
    }

    public String getCreditClient() {
        return creditClient;
    }

    public void setCreditClient(String creditClient) {
        this.creditClient = creditClient;
    }

    public String getCreditFournisseur() {
        return creditFournisseur;
    }

    public void setCreditFournisseur(String creditFournisseur) {
        this.creditFournisseur = creditFournisseur;
    }

    public boolean isService() {
        return service;
    }

    public void setService(boolean service) {
        this.service = service;
    }

    /**
     * Holds the raw date_debut_contrat string from login, with no parsing or format check.
     */
    public String getDebutContrat() {
        return DebutContrat;
    }

    public void setDebutContrat(String DebutContrat) {
        this.DebutContrat = DebutContrat;
    }

    /**
     * Holds the raw date_fin_contrat string from login, unparsed.
     */
    public String getFinContart() {
        return FinContart;
    }

    public void setFinContart(String FinContart) {
        this.FinContart = FinContart;
    }

    public boolean isMarketplace() {
        return marketplace;
    }

    public void setMarketplace(boolean marketplace) {
        this.marketplace = marketplace;
    }

    /**
     * Used by every parser here; afterwards the collections are empty, the fields with
     * initializers hold their defaults, and all other fields are null or false.
     */
    public ModeleUserAdmin() {
    }

    /**
     * Same field as getRes; both accessor pairs read and write res.
     */
    public int getres() {
        return res;
    }

    public void setres(int res) {
        this.res = res;
    }

    public boolean getHistoriueqEvenment() {
        return historiueqEvenment;
    }

    public void setHistoriueqEvenment(boolean historiueqEvenment) {
        this.historiueqEvenment = historiueqEvenment;
    }

    public boolean getConfiguration() {
        return configuration;
    }

    public void setConfiguration(boolean configuration) {
        this.configuration = configuration;
    }

    /**
     * Replaces a null or empty value with "aucun" and stores it, so after the first call the field
     * itself holds "aucun".
     */
    public String getDateExpiration() {
        if (this.dateExpiration == null || this.dateExpiration.isEmpty()) {
            this.dateExpiration = "aucun";
        }
        return dateExpiration;
    }

    /**
     * Same pattern as getDateExpiration; because of it this getter never returns null or an empty
     * string.
     */
    public String getName() {
        if (this.name == null || this.name.isEmpty()) {
            this.name = "aucun";
        }
        return name;
    }

    /**
     * toJson calls this for each collaborator, so a collaborator without an id is sent as "aucun".
     */
    public String getId() {
        if (this.id == null || this.id.isEmpty()) {
            this.id = "aucun";
        }
        return id;
    }

    /**
     * Role comes from user.role at login; an empty role is read back as "aucun".
     */
    public String getRole() {
        if (this.role == null || this.role.isEmpty()) {
            this.role = "aucun";
        }
        return role;
    }

    /**
     * Because this never returns null, the null check in UpdateUser never skips the email; an
     * unset email is sent as "aucun".
     */
    public String getEmail() {
        if (this.email == null || this.email.isEmpty()) {
            this.email = "aucun";
        }
        return email;
    }

    /**
     * Unlike the other defaulted fields, setToken stores null or empty as it is, so the "aucun"
     * substitution happens only here on the first read.
     */
    public String getToken() {
        if (this.token == null || this.token.isEmpty()) {
            this.token = "aucun";
        }
        return token;
    }

    /**
     * Domain is filled from user.activite during login, so this returns that value, or "aucun"
     * when it was empty.
     */
    public String getDomain() {
        if (this.domain == null || this.domain.isEmpty()) {
            this.domain = "aucun";
        }
        return domain;
    }

    /**
     * The setters below apply the same rule as the getters, e.g. setId("") stores "aucun" and
     * getId then returns "aucun".
     */
    public void setId(String id) {
        if (id == null || id.isEmpty()) {
            id = "aucun";
        }
        this.id = id;
    }

    public void setName(String name) {
        if (name == null || name.isEmpty()) {
            name = "aucun";
        }
        this.name = name;
    }

    public void setRole(String role) {
        if (role == null || role.isEmpty()) {
            role = "aucun";
        }
        this.role = role;
    }

    /**
     * Stores the value without substitution; getToken applies the "aucun" default later.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setEmail(String email) {
        if (email == null || email.isEmpty()) {
            email = "aucun";
        }
        this.email = email;
    }

    public void setDomain(String domain) {
        if (domain == null || domain.isEmpty()) {
            domain = "aucun";
        }
        this.domain = domain;
    }

    /**
     * Nothing in the shown parsers calls this, so the field keeps its value until set here or read
     * through getDateExpiration.
     */
    public void setDateExpiration(String dateExpiration) {
        if (dateExpiration == null || dateExpiration.isEmpty()) {
            dateExpiration = "aucun";
        }
        this.dateExpiration = dateExpiration;
    }

    /**
     * These fields have package-private access, so other classes in the same package can read them
     * without the getters and their "aucun" substitution.
     */
    String id, telephone, name, role, token, email, domain, dateExpiration, password;
    /**
     * Access flags read from droits_acces, except Accueil, which both parsers set to true.
     */
    boolean Accueil, Achat, depot, organisation, stock;
    private String DebutContrat, FinContart;
    /**
     * Defaults to 0; both accessor pairs work on it.
     */
    int res;
    private String stockageConsommeMB, stockageConsommeGB;
    private String Nif;

    // copie du JSON sans le mot de passe, pour l'affichage console
    private static JSONObject sansMotDePasse(JSONObject json) throws JSONException {
        // Parsing the serialized text builds a separate object, so removing "password" here leaves
        // the JSON that the caller returns unchanged.
        JSONObject copie = new JSONObject(json.toString());
        copie.remove("password");
        return copie;
    }

    /**
     * Reads a login response: almost everything comes from the nested "user" object, and the token
     * comes from the top level. Required keys are read with get or getBoolean, which throw
     * JSONException when a key is missing. Optional keys are guarded by has, so a missing one
     * keeps the field default. Missing "user", "version_systeme" or "droits_acces" objects make
     * optJSONObject return null, and the next call on it throws NullPointerException.
     */
    public static ModeleUserAdmin fromJsonLogin(JSONObject receivedData) throws JSONException {
        ModeleUserAdmin User = new ModeleUserAdmin();
        // id, name, email and role must be present in "user"; their setters turn empty strings
        // into "aucun".
        User.setId(receivedData.optJSONObject("user").get("id").toString());

        User.setName(receivedData.optJSONObject("user").get("name").toString());

        User.setEmail(receivedData.optJSONObject("user").get("email").toString());

        User.setRole(receivedData.optJSONObject("user").get("role").toString());
        // Builds a fresh id-to-designation map, e.g.
        // [{"id":"3","designation":"A"},{"id":"3","designation":"B"}] gives {"3":"B"} because a
        // later duplicate id replaces the earlier one. Each element must carry both keys.
        if (receivedData.optJSONObject("user").has("modules_supp")) {
            HashMap<String, String> listemodules = new HashMap<>();
            for (int i = 0; i < receivedData.optJSONObject("user").getJSONArray("modules_supp").length(); i++) {
                // Prints once per module element, not once per list.
                System.out.println("existe modules_supp");
                listemodules.put(receivedData.optJSONObject("user").getJSONArray("modules_supp").getJSONObject(i).getString("id"), receivedData.optJSONObject("user").getJSONArray("modules_supp").getJSONObject(i).getString("designation"));
            }
            User.setModulesOffre(listemodules);
        }
        // version_systeme must be present because has is called on it directly; inside it,
        // type_abonnement is optional.
        if (receivedData.optJSONObject("user").optJSONObject("version_systeme").has("type_abonnement")) {
            System.out.println(" type abonnement " + receivedData.optJSONObject("user").optJSONObject("version_systeme").get("type_abonnement").toString());
            User.setTypeAbonnement(receivedData.optJSONObject("user").optJSONObject("version_systeme").get("type_abonnement").toString());
        } else {
            System.out.println(" has not");
        }

        // Only the id is known at login, so this builds a ModeleCaisse and sets only its caisse
        // id.
        if (receivedData.optJSONObject("user").has("caisse_id")) {
            ModeleCaisse caisse = new ModeleCaisse();
            caisse.setIdCaisse(receivedData.optJSONObject("user").get("caisse_id").toString());
            User.setCaisse(caisse);
        }
        // telephone, adresse, siteweb, nif, nis, rc, activite and article_imposition must all be
        // keys of "user", because get throws JSONException for a missing key.
        User.setTelephone(receivedData.optJSONObject("user").get("telephone").toString() == "null" ? "/" : receivedData.optJSONObject("user").get("telephone").toString());
        User.setAdresse(receivedData.optJSONObject("user").get("adresse").toString() == "null" ? "/" : receivedData.optJSONObject("user").get("adresse").toString());
        User.setSitWeb(receivedData.optJSONObject("user").get("siteweb").toString() == "null" ? "/" : receivedData.optJSONObject("user").get("siteweb").toString());
        User.setNif(receivedData.optJSONObject("user").get("nif").toString() == "null" ? "/" : receivedData.optJSONObject("user").get("nif").toString());
        User.setNis(receivedData.optJSONObject("user").get("nis").toString() == "null" ? "/" : receivedData.optJSONObject("user").get("nis").toString());
        User.setRc(receivedData.optJSONObject("user").get("rc").toString() == "null" ? "/" : receivedData.optJSONObject("user").get("rc").toString());
        // The "activite" value is stored in domain, and setDomain turns an empty value into
        // "aucun".
        User.setDomain(receivedData.optJSONObject("user").get("activite").toString() == "null" ? "/" : receivedData.optJSONObject("user").get("activite").toString());
        User.setArticleImposition(receivedData.optJSONObject("user").get("article_imposition").toString() == "null" ? "/" : receivedData.optJSONObject("user").get("article_imposition").toString());
        // retenu and impot_revenu_global are optional; when they are absent the fields stay null,
        // and UpdateUser then leaves them out.
        if (receivedData.optJSONObject("user").has("retenu")) {
            User.setRetenu(receivedData.optJSONObject("user").get("retenu").toString());
        }
        if (receivedData.optJSONObject("user").has("impot_revenu_global")) {
            User.setImpot_revenu_global(receivedData.optJSONObject("user").get("impot_revenu_global").toString());
        }

        if (receivedData.optJSONObject("user").has("logo")) {
            User.setLogo(receivedData.optJSONObject("user").get("logo").toString());
        }
        // This runs after the earlier adresse assignment and overwrites it with the raw text, so
        // this value is the one kept.
        if (receivedData.optJSONObject("user").has("adresse")) {
            User.setAdresse(receivedData.optJSONObject("user").get("adresse").toString());
        }
        // When the key is absent, the "fr" initializer stays in place.
        if (receivedData.optJSONObject("user").has("langage")) {
            User.setLangage(receivedData.optJSONObject("user").get("langage").toString());
        }

        if (receivedData.optJSONObject("user").optJSONObject("version_systeme").has("version")) {
            User.setVersion(receivedData.optJSONObject("user").optJSONObject("version_systeme").get("version").toString());
        }
        if (receivedData.optJSONObject("user").has("annee")) {
            User.setAnnee(receivedData.optJSONObject("user").get("annee").toString());
        }
        // The passage client is parsed through ModeleClient.fromJson from the object under
        // client_passage.
        if (receivedData.optJSONObject("user").has("client_passage")) {
            if (receivedData.optJSONObject("user").get("client_passage").toString() != "null") {
                System.out.println("passage ");
                User.setClient(ModeleClient.fromJson(receivedData.optJSONObject("user").optJSONObject("client_passage")));
            }
        }

        if (receivedData.optJSONObject("user").has("fournisseur_passage")) {
            if (receivedData.optJSONObject("user").get("fournisseur_passage").toString() != "null") {
                System.out.println("passage ");
                User.setFournisseur(ModeleFournisseur.fromJson(receivedData.optJSONObject("user").optJSONObject("fournisseur_passage")));
            }
        }
        // The initial depot becomes DefaultDepot and does not join the Depots list.
        if (receivedData.optJSONObject("user").has("depot_initial")) {
            if (receivedData.optJSONObject("user").get("depot_initial").toString() != "null") {
                System.out.println("depot ");
                User.setDefaultDepot(DepotModel.fromJson(receivedData.optJSONObject("user").optJSONObject("depot_initial")));
            }
        }
        // The token sits beside "user" at the top level of the response, not inside it.
        if (receivedData.has("token")) {
            User.setToken(receivedData.get("token").toString());
        }
        // Contract dates are optional and copied as raw strings.
        if (receivedData.optJSONObject("user").has("date_debut_contrat")) {
            User.setDebutContrat(receivedData.optJSONObject("user").get("date_debut_contrat").toString());
        }
        if (receivedData.optJSONObject("user").has("date_fin_contrat")) {
            User.setFinContart(receivedData.optJSONObject("user").get("date_fin_contrat").toString());
        }
        // Accueil does not depend on the response; it is set on every parsed login.
        User.setAccueil(true);

        // ordre_destockage is required; its text becomes the designation of a new TypeDestockage.
        TypeDestockage type = new TypeDestockage();
        type.setDesignation(receivedData.optJSONObject("user").get("ordre_destockage").toString());
        User.setDestockage(type);

        // These eleven rights are required: getBoolean throws JSONException when a key is missing
        // or its value is neither a boolean nor the text "true" or "false" in any case.
        User.setConfiguration(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("config"));
        User.setAchat(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("achats"));
        User.setInventaire(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("inventaire"));
        User.setCommandes(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("commandes"));
        User.setHistoriueqEvenment(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("historique"));
        User.setDepot(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("depots"));
        User.setVente(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("ventes"));
        User.setLivraisons(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("livraisons"));
        User.setOrganisation(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("organisation"));
        User.setStock(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("stock"));
        // The "tresorerie" right is stored in the paiment field.
        User.setPaiment(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("tresorerie"));
        // From here on each right is optional and read only when the key exists, so an absent
        // right leaves its field false.
        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("marketplace")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("marketplace").toString() != "null") {
                User.setMarketplace(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("marketplace"));
            }
        }
        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("reclamations")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("reclamations").toString() != "null") {
                User.setReclamations(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("reclamations"));
            }
        }
        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("prospections")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("prospections").toString() != "null") {
                User.setProspections(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("prospections"));
            }
        }
        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("gestion_document")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("gestion_document").toString() != "null") {
                User.setGestionDocs(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("gestion_document"));
            }
        }
        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("gestion_rdvs")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("gestion_rdvs").toString() != "null") {
                User.setGestionRendezVous(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("gestion_rdvs"));
            }
        }
        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("gestion_employe")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("gestion_employe").toString() != "null") {
                User.setGestionEmploye(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("gestion_employe"));
            }
        }

        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("gestion_taches")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("gestion_taches").toString() != "null") {
                User.setGestionTaches(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("gestion_taches"));
            }
        }

        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("gestion_avis")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("gestion_avis").toString() != "null") {
                User.setGestionAvisClients(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("gestion_avis"));
            }
        }
        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("reservations")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("reservations").toString() != "null") {
                User.setReservation(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("reservations"));
            }
        }
        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("abonnements")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("abonnements").toString() != "null") {
                User.setAbonnements(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("abonnements"));
            }
        }
        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("pointage")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("pointage").toString() != "null") {
                User.setPointage(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("pointage"));
            }
        }
        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("planning")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("planning").toString() != "null") {
                User.setPlanning(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("planning"));
            }
        }

        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("comptabilite")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("comptabilite").toString() != "null") {
                User.setComptabilite(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("comptabilite"));
            }
        }
        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("statistiques")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("statistiques").toString() != "null") {
                User.setStatistique(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("statistiques"));
            }
        }

        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("revenus")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("revenus").toString() != "null") {
                User.setRevenus(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("revenus"));
            }
        }
        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("service")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("service").toString() != "null") {
                User.setService(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("service"));
            }
        }
        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("documents_expires")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("documents_expires").toString() != "null") {
                User.setDocuments_expires(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("documents_expires"));
            }
        }
        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("rdv_proches")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("rdv_proches").toString() != "null") {
                User.setRdv_proches(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("rdv_proches"));
            }
        }

        // The "client" and "fournisseur" rights go to clientAcces and fournisseurAcces, not to the
        // Client and Fournisseur objects.
        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("client")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("client").toString() != "null") {
                User.setClientAcces(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("client"));
            }
        }
        if (receivedData.optJSONObject("user").optJSONObject("droits_acces").has("fournisseur")) {
            if (receivedData.optJSONObject("user").optJSONObject("droits_acces").get("fournisseur").toString() != "null") {
                User.setFournisseurAcces(receivedData.optJSONObject("user").optJSONObject("droits_acces").getBoolean("fournisseur"));
            }
        }

        // Storage figures and the shop link are copied as raw text when present.
        if (receivedData.optJSONObject("user").has("stockageDisponible")) {
            User.setStockageDisponible(receivedData.optJSONObject("user").get("stockageDisponible").toString());
        }
        if (receivedData.optJSONObject("user").has("stockageConsommeGB")) {
            User.setStockageConsommeGB(receivedData.optJSONObject("user").get("stockageConsommeGB").toString());
        }
        if (receivedData.optJSONObject("user").has("stockageConsommeMB")) {
            User.setStockageConsommeMB(receivedData.optJSONObject("user").get("stockageConsommeMB").toString());
        }
        if (receivedData.optJSONObject("user").has("lien_boutique")) {
            User.setLienBoutique(receivedData.optJSONObject("user").get("lien_boutique").toString());
        }
        // When pays, devise or ville is present, it must be a JSON object, because getJSONObject
        // throws JSONException for any other value, including JSON null.
        if (receivedData.optJSONObject("user").has("pays")) {
            User.setPays(SimpleModel.fromJson(receivedData.optJSONObject("user").getJSONObject("pays")));
        }
        if (receivedData.optJSONObject("user").has("devise")) {
            User.setDevise(DeviseModele.fromJson(receivedData.optJSONObject("user").getJSONObject("devise")));
        }
        if (receivedData.optJSONObject("user").has("ville")) {
            User.setVille(SimpleModel.fromJson(receivedData.optJSONObject("user").getJSONObject("ville")));
        }
        // Credits are optional strings; when they are absent, the "0" initializers remain.
        if (receivedData.optJSONObject("user").has("credit_client")) {
            User.setCreditClient(receivedData.optJSONObject("user").get("credit_client").toString());
        }
        if (receivedData.optJSONObject("user").has("credit_fournisseur")) {
            User.setCreditFournisseur(receivedData.optJSONObject("user").get("credit_fournisseur").toString());
        }
        // Unlike pays or ville, offre is first checked with isNull, so an explicit JSON null
        // leaves offre unset instead of throwing.
        if (receivedData.optJSONObject("user").has("offre")) {
            if (!receivedData.optJSONObject("user").isNull("offre")) {
                User.setOffre(SimpleModel.fromJson(receivedData.optJSONObject("user").getJSONObject("offre")));
            }

        }
        return User;
    }

    /**
     * Builds the payload of the user's rights, with collaborators, depots and modules reduced to
     * ids. It needs caisse set and password non-null, or it throws NullPointerException. Right
     * keys match the names the parsers read, so a value read from droits_acces goes back under the
     * same key; "relations" is the exception, since no parser reads it.
     */
    public static JSONObject toJson(ModeleUserAdmin data) throws JSONException {
        JSONObject Myjson = new JSONObject();

        Myjson.put("name", data.getName());
        Myjson.put("caisse_id", data.getCaisse().getIdCaisse());
        Myjson.put("telephone", data.getTelephone());

        Myjson.put("email", data.getEmail());
        // An empty password leaves the key out, while any other value is included.
        if (!data.getPassword().isEmpty()) {
            Myjson.put("password", data.getPassword());
        }

        Myjson.put("config", data.getConfiguration());
        Myjson.put("relations", data.getRelation());
        Myjson.put("inventaire", data.getInventaire());

        Myjson.put("achats", data.getAchat());
        Myjson.put("commandes", data.getCommandes());
        Myjson.put("historique", data.getHistoriueqEvenment());

        Myjson.put("depots", data.getDepot());
        Myjson.put("ventes", data.getVente());
        Myjson.put("livraisons", data.getLivraisons());

        Myjson.put("organisation", data.getOrganisation());
        Myjson.put("tresorerie", data.getPaiment());
        Myjson.put("stock", data.getStock());
        Myjson.put("service", data.isService());

        Myjson.put("documents_expires", data.getDocuments_expires());
        Myjson.put("rdv_proches", data.getRdv_proches());

        Myjson.put("marketplace", data.isMarketplace());
        Myjson.put("reclamations", data.isReclamations());
        Myjson.put("prospections", data.isProspections());
        Myjson.put("gestion_document", data.isGestionDocs());
        Myjson.put("gestion_employe", data.isGestionEmploye());
        Myjson.put("gestion_rdvs", data.isGestionRendezVous());

        Myjson.put("pointage", data.isPointage());
        Myjson.put("planning", data.isPlanning());
        Myjson.put("gestion_taches", data.isGestionTaches());
        Myjson.put("gestion_avis", data.isGestionAvisClients());
        Myjson.put("reservations", data.isReservation());
        Myjson.put("abonnements", data.isAbonnements());
        Myjson.put("client", data.isClientAcces());
        Myjson.put("fournisseur", data.isFournisseurAcces());

        // Collaborators become an array of ids, e.g. two collaborators with ids "4" and "9" give
        // ["4","9"]; one with no id is sent as "aucun" because of getId.
        JSONArray ListeSuperviseur = new JSONArray();
        for (ModeleUserAdmin user : data.getSuperviseur()) {
            ListeSuperviseur.put(user.getId());
        }
        // Depot ids go into a Java list, which JSONObject.put turns into a JSON array under
        // "depots_user".
        ArrayList<String> listDepotID = new ArrayList<>();
        for (DepotModel element : data.getDepots()) {
            listDepotID.add(element.getId());
        }
        Myjson.put("collaborateurs", ListeSuperviseur);
        Myjson.put("depots_user", listDepotID);

        Myjson.put("comptabilite", data.getComptabilite());
        Myjson.put("statistiques", data.getStatistique());
        Myjson.put("revenus", data.getRevenus());
        // Only the module ids are sent; the designations read at login stay in the local map.
        Myjson.put("modules_supp", data.getModulesOffre().keySet());
        // Logs a copy with the password removed; the returned object still holds it.
        System.out.println("Myjson ad user " + sansMotDePasse(Myjson));
        return Myjson;
    }

    /**
     * Reads a user record in which every top-level key is optional, so an empty object gives a
     * user with Accueil true, all other flags false and empty collections. It recurses for
     * collaborators, so nested collaborator lists are parsed to whatever depth the JSON has.
     */
    public static ModeleUserAdmin fromJson(JSONObject receivedData) throws JSONException {
        ModeleUserAdmin User = new ModeleUserAdmin();

        // Unlike the login parser, id, name and email are read only when present; otherwise the
        // fields stay null until a getter turns them into "aucun".
        if (receivedData.has("id")) {
            User.setId(receivedData.get("id").toString());
        }
        // Same id-to-designation build as in fromJsonLogin, with later duplicate ids replacing
        // earlier ones.
        if (receivedData.has("modules_supp")) {
            HashMap<String, String> listemodules = new HashMap<>();
            for (int i = 0; i < receivedData.getJSONArray("modules_supp").length(); i++) {
                System.out.println("existe modules_supp");
                listemodules.put(receivedData.getJSONArray("modules_supp").getJSONObject(i).getString("id"), receivedData.getJSONArray("modules_supp").getJSONObject(i).getString("designation"));
            }
            User.setModulesOffre(listemodules);
        }
        if (receivedData.has("name")) {
            User.setName(receivedData.get("name").toString());
        }
        if (receivedData.has("email")) {
            User.setEmail(receivedData.get("email").toString());
        }
        // Here the caisse is a full object parsed by ModeleCaisse.fromJson, not just an id.
        if (receivedData.has("caisse")) {

            User.setCaisse(ModeleCaisse.fromJson(receivedData.optJSONObject("caisse")));
        }

        User.setAccueil(true);
        // droits_acces itself is optional, but once it is present, config and the ten rights read
        // below without a has check must all exist, or getBoolean throws JSONException.
        if (receivedData.has("droits_acces")) {
            User.setConfiguration(receivedData.optJSONObject("droits_acces").getBoolean("config"));
            if (receivedData.optJSONObject("droits_acces").has("service")) {
                if (receivedData.optJSONObject("droits_acces").get("service").toString() != "null") {
                    User.setService(receivedData.optJSONObject("droits_acces").getBoolean("service"));
                }
            }
            if (receivedData.optJSONObject("droits_acces").has("documents_expires")) {
                if (receivedData.optJSONObject("droits_acces").get("documents_expires").toString() != "null") {
                    User.setDocuments_expires(receivedData.optJSONObject("droits_acces").getBoolean("documents_expires"));
                }
            }
            if (receivedData.optJSONObject("droits_acces").has("rdv_proches")) {
                if (receivedData.optJSONObject("droits_acces").get("rdv_proches").toString() != "null") {
                    User.setRdv_proches(receivedData.optJSONObject("droits_acces").getBoolean("rdv_proches"));
                }
            }
            if (receivedData.optJSONObject("droits_acces").has("reclamations")) {
                if (receivedData.optJSONObject("droits_acces").get("reclamations").toString() != "null") {
                    User.setReclamations(receivedData.optJSONObject("droits_acces").getBoolean("reclamations"));
                }
            }
            if (receivedData.optJSONObject("droits_acces").has("prospections")) {
                if (receivedData.optJSONObject("droits_acces").get("prospections").toString() != "null") {
                    User.setProspections(receivedData.optJSONObject("droits_acces").getBoolean("prospections"));
                }
            }
            if (receivedData.optJSONObject("droits_acces").has("gestion_document")) {
                if (receivedData.optJSONObject("droits_acces").get("gestion_document").toString() != "null") {
                    User.setGestionDocs(receivedData.optJSONObject("droits_acces").getBoolean("gestion_document"));
                }
            }
            if (receivedData.optJSONObject("droits_acces").has("gestion_rdvs")) {
                if (receivedData.optJSONObject("droits_acces").get("gestion_rdvs").toString() != "null") {
                    User.setGestionRendezVous(receivedData.optJSONObject("droits_acces").getBoolean("gestion_rdvs"));
                }
            }
            if (receivedData.optJSONObject("droits_acces").has("gestion_employe")) {
                if (receivedData.optJSONObject("droits_acces").get("gestion_employe").toString() != "null") {
                    User.setGestionEmploye(receivedData.optJSONObject("droits_acces").getBoolean("gestion_employe"));
                }
            }
            if (receivedData.optJSONObject("droits_acces").has("pointage")) {
                if (receivedData.optJSONObject("droits_acces").get("pointage").toString() != "null") {
                    User.setPointage(receivedData.optJSONObject("droits_acces").getBoolean("pointage"));
                }
            }
            if (receivedData.optJSONObject("droits_acces").has("planning")) {
                if (receivedData.optJSONObject("droits_acces").get("planning").toString() != "null") {
                    User.setPlanning(receivedData.optJSONObject("droits_acces").getBoolean("planning"));
                }
            }
            if (receivedData.optJSONObject("droits_acces").has("gestion_taches")) {
                if (receivedData.optJSONObject("droits_acces").get("gestion_taches").toString() != "null") {
                    User.setGestionTaches(receivedData.optJSONObject("droits_acces").getBoolean("gestion_taches"));
                }
            }

            if (receivedData.optJSONObject("droits_acces").has("gestion_avis")) {
                if (receivedData.optJSONObject("droits_acces").get("gestion_avis").toString() != "null") {
                    User.setGestionAvisClients(receivedData.optJSONObject("droits_acces").getBoolean("gestion_avis"));
                }
            }
            if (receivedData.optJSONObject("droits_acces").has("reservations")) {
                if (receivedData.optJSONObject("droits_acces").get("reservations").toString() != "null") {
                    User.setReservation(receivedData.optJSONObject("droits_acces").getBoolean("reservations"));
                }
            }
            if (receivedData.optJSONObject("droits_acces").has("abonnements")) {
                if (receivedData.optJSONObject("droits_acces").get("abonnements").toString() != "null") {
                    User.setAbonnements(receivedData.optJSONObject("droits_acces").getBoolean("abonnements"));
                }
            }
            // These required rights are read after the optional ones; a throw here stops the whole
            // parse, and the partly built user is not returned.
            User.setAchat(receivedData.optJSONObject("droits_acces").getBoolean("achats"));
            User.setInventaire(receivedData.optJSONObject("droits_acces").getBoolean("inventaire"));
            User.setCommandes(receivedData.optJSONObject("droits_acces").getBoolean("commandes"));
            User.setHistoriueqEvenment(receivedData.optJSONObject("droits_acces").getBoolean("historique"));
            User.setDepot(receivedData.optJSONObject("droits_acces").getBoolean("depots"));
            User.setVente(receivedData.optJSONObject("droits_acces").getBoolean("ventes"));
            User.setLivraisons(receivedData.optJSONObject("droits_acces").getBoolean("livraisons"));
            User.setOrganisation(receivedData.optJSONObject("droits_acces").getBoolean("organisation"));
            User.setStock(receivedData.optJSONObject("droits_acces").getBoolean("stock"));
            if (receivedData.optJSONObject("droits_acces").has("marketplace")) {

                if (receivedData.optJSONObject("droits_acces").get("marketplace").toString() != "null") {
                    User.setMarketplace(receivedData.optJSONObject("droits_acces").getBoolean("marketplace"));
                }
            }

            if (receivedData.optJSONObject("droits_acces").has("client")) {
                if (receivedData.optJSONObject("droits_acces").get("client").toString() != "null") {
                    User.setClientAcces(receivedData.optJSONObject("droits_acces").getBoolean("client"));
                }
            }
            if (receivedData.optJSONObject("droits_acces").has("fournisseur")) {
                if (receivedData.optJSONObject("droits_acces").get("fournisseur").toString() != "null") {
                    User.setFournisseurAcces(receivedData.optJSONObject("droits_acces").getBoolean("fournisseur"));
                }
            }
            if (receivedData.optJSONObject("droits_acces").has("comptabilite")) {
                if (receivedData.optJSONObject("droits_acces").get("comptabilite").toString() != "null") {
                    User.setComptabilite(receivedData.optJSONObject("droits_acces").getBoolean("comptabilite"));
                }
            }
            if (receivedData.optJSONObject("droits_acces").has("statistiques")) {
                if (receivedData.optJSONObject("droits_acces").get("statistiques").toString() != "null") {
                    User.setStatistique(receivedData.optJSONObject("droits_acces").getBoolean("statistiques"));
                }
            }
            if (receivedData.optJSONObject("droits_acces").has("revenus")) {
                if (receivedData.optJSONObject("droits_acces").get("revenus").toString() != "null") {
                    User.setRevenus(receivedData.optJSONObject("droits_acces").getBoolean("revenus"));
                }
            }
            // tresorerie, stored in paiment, is the last required right in this block.
            User.setPaiment(receivedData.optJSONObject("droits_acces").getBoolean("tresorerie"));
        }

        // Each collaborator is parsed by calling fromJson again, so it gets the same defaults and
        // required-key rules as the outer user.
        if (receivedData.has("collaborateurs")) {
            if (receivedData.get("collaborateurs").toString() != "null") {
                ObservableList<ModeleUserAdmin> listesuperviseur = FXCollections.observableArrayList();
                // Each element must be a JSON object; getJSONObject throws JSONException for a
                // bare id.
                for (int i = 0; i < receivedData.getJSONArray("collaborateurs").length(); i++) {
                    listesuperviseur.add(fromJson(receivedData.getJSONArray("collaborateurs").getJSONObject(i)));
                }

                User.setSuperviseur(listesuperviseur);
            }
        }
        // Depots arrive as full objects here, while toJson sends them back as ids.
        if (receivedData.has("depots_user")) {
            if (receivedData.get("depots_user").toString() != "null") {
                ObservableList<DepotModel> Depots = FXCollections.observableArrayList();
                for (int i = 0; i < receivedData.getJSONArray("depots_user").length(); i++) {
                    Depots.add(DepotModel.fromJson(receivedData.getJSONArray("depots_user").getJSONObject(i)));
                }
                User.setDepots(Depots);
            }
        }

        return User;
    }

    /**
     * Builds a profile update that includes a field only when it is set and not the "/"
     * placeholder. For example, rc "A-17" is sent and rc "/" is left out. Shop details come from
     * the Magasin object when one is attached.
     */
    public static JSONObject UpdateUser(ModeleUserAdmin data) throws JSONException {
        JSONObject Myjson = new JSONObject();

        if (data.getArticleImposition() != null) {
            if (!data.getArticleImposition().equals("/")) {
                Myjson.put("article_imposition", data.getArticleImposition());
            }
        }
        if (data.getRetenu() != null) {
            if (!data.getRetenu().equals("/")) {
                Myjson.put("retenu", data.getRetenu());
            }
        }
        if (data.getImpot_revenu_global() != null) {
            if (!data.getImpot_revenu_global().equals("/")) {
                Myjson.put("impot_revenu_global", data.getImpot_revenu_global());
            }
        }
        // getName never returns null, so this check always passes; an unset name is sent as
        // "aucun".
        if (data.getName() != null) {
            if (!data.getName().equals("/")) {
                Myjson.put("name", data.getName());
            }
        }
        if (data.getNis() != null) {
            if (!data.getNis().equals("/")) {
                Myjson.put("nis", data.getNis());
            }
        }
        if (data.getNif() != null) {
            if (!data.getNif().equals("/")) {
                Myjson.put("nif", data.getNif());
            }
        }
        if (data.getRc() != null) {
            if (!data.getRc().equals("/")) {
                Myjson.put("rc", data.getRc());
            }
        }
        if (data.getTelephone() != null) {
            if (!data.getTelephone().equals("/")) {
                Myjson.put("telephone", data.getTelephone());
            }
        }
        // As with name, getEmail never returns null, so an unset email is sent as "aucun".
        if (data.getEmail() != null) {
            if (!data.getEmail().equals("/")) {
                Myjson.put("email", data.getEmail());
            }
        }
        // The password is sent whenever it is not null, with no "/" check, so an empty string is
        // also sent.
        if (data.getPassword() != null) {
            Myjson.put("password", data.getPassword());
        }
        // Only a logo whose text contains base64 is sent; for example, a logo value from the login
        // response that lacks it is left out.
        if (data.getLogo() != null) {
            if (data.getLogo().contains("base64")) {
                Myjson.put("logo", data.getLogo());
            }
        }
        // Every shop field goes through the same null and "/" checks and is mapped to its own key,
        // e.g. getLienlinkdin to "linkedin".
        if (data.getMagasin() != null) {
            if (data.getMagasin().getNomMagasin() != null) {
                if (!data.getMagasin().getNomMagasin().equals("/")) {
                    Myjson.put("nom_magasin", data.getMagasin().getNomMagasin());
                }
            }
            if (data.getMagasin().getSiteWeb() != null) {
                if (!data.getMagasin().getSiteWeb().equals("/")) {
                    Myjson.put("siteweb", data.getMagasin().getSiteWeb());
                }

            }
            if (data.getMagasin().getAdresse() != null) {
                if (!data.getMagasin().getAdresse().equals("/")) {
                    Myjson.put("adresse", data.getMagasin().getAdresse());
                }

            }
            if (data.getMagasin().getDescription() != null) {
                if (!data.getMagasin().getDescription().equals("/")) {
                    Myjson.put("description", data.getMagasin().getDescription());
                }
            }
            if (data.getMagasin().getLienFacebook() != null) {
                if (!data.getMagasin().getLienFacebook().equals("/")) {
                    Myjson.put("facebook", data.getMagasin().getLienFacebook());
                }

            }
            if (data.getMagasin().getLieninstgram() != null) {
                if (!data.getMagasin().getLieninstgram().equals("/")) {
                    Myjson.put("instagram", data.getMagasin().getLieninstgram());
                }

            }
            if (data.getMagasin().getLientwitter() != null) {
                if (!data.getMagasin().getLientwitter().equals("/")) {
                    Myjson.put("twitter", data.getMagasin().getLientwitter());
                }
            }
            if (data.getMagasin().getLienlinkdin() != null) {
                if (!data.getMagasin().getLienlinkdin().equals("/")) {
                    Myjson.put("linkedin", data.getMagasin().getLienlinkdin());
                }
            }
        }
        // Related objects are sent as ids only, and only when set.
        if (data.getVille() != null) {
            Myjson.put("ville_id", data.getVille().getId());
        }
        if (data.getDevise() != null) {
            Myjson.put("devise_id", data.getDevise().getId());
        }
        // This first log is written before the images are added, so it shows the update without
        // image or cover.
        System.out.println("Json update profil : " + sansMotDePasse(Myjson));
        // With a Magasin attached, image and cover are put without checks; JSONObject.put with a
        // null value removes the key, so a missing photo simply leaves that key out.
        if (data.getMagasin() != null) {
            Myjson.put("image", data.getMagasin().getPhotoProfil());
            Myjson.put("cover", data.getMagasin().getPhotocover());
        }
        // The second log includes image and cover, with the password still removed from the
        // printed copy.
        System.out.println("json update profil : " + sansMotDePasse(Myjson));
        return Myjson;
    }

    /**
     * Sends only the password; a null password leaves the object empty, since put with null
     * removes the key.
     */
    public static JSONObject UpdatePasswor(ModeleUserAdmin data) throws JSONException {
        JSONObject Myjson = new JSONObject();
        Myjson.put("password", data.getPassword());
        return Myjson;
    }

}
