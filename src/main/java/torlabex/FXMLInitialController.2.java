package torlabex;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.AchatModel;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ModeleCaisse;
import torlabex.Routage.ExternalRoute;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;
import org.json.JSONObject;

public class FXMLInitialController implements Initializable {

    // ── Panneau droit (détail modèle / caisse) ────────────────────────────────
    @FXML
    private TableView<ExemplaireModel> tabPointage;
    public static TableView<ExemplaireModel> tabPointage2;

    @FXML
    private Label DesigModele;
    @FXML
    private Label Catego;

    public static Label DesigModele2;
    public static Label Catego2;

    @FXML
    private AnchorPane DetailDepot;
    private static AnchorPane DetailDepot2;

    @FXML
    private Label depot_name;
    private static Label depot_name2;

    @FXML
    private TableView<ExemplaireModel> tabPointage1;
    private static TableView<ExemplaireModel> tabPointage12;

    // ── Drawer et pane opacité ────────────────────────────────────────────────
    @FXML
    private AnchorPane drawerPane;
    @FXML
    private HBox opacityPane;

    public static AnchorPane drawerPane2;
    public static HBox opacityPane2;

    private Parent initialParent;

    @FXML
    private BorderPane mainBorderPan;

    @FXML
    private Label lblTitre;

    @FXML
    private AnchorPane GestionCaisse;
    private static AnchorPane GestionCaisse2;

    @FXML
    private TableView<ModeleCaisse> TableauCaisse;
    private static TableView<ModeleCaisse> TableauCaisse2;

    @FXML
    private Pagination pagination;
    private static Pagination pagination1;

    protected static DepotModel depot = null;

    @FXML
    private javafx.scene.control.TableColumn<AchatModel, String> num_lot;
    @FXML
    private javafx.scene.control.TableColumn<AchatModel, String> colPrix;
    @FXML
    private javafx.scene.control.TableColumn<AchatModel, String> colDateAchat;
    @FXML
    private javafx.scene.control.TableColumn<AchatModel, String> colQteReste;
    @FXML
    private javafx.scene.control.TableColumn<AchatModel, String> colDateExp;
    @FXML
    private javafx.scene.control.TableColumn<AchatModel, String> colDate_achat;

    @FXML
    private ToggleButton assistante;
    @FXML
    private AnchorPane cardAssistante;
    @FXML
    private Label lblUrgentBadge;

    public class TriangleCorner extends Canvas {

        public TriangleCorner(double width, double height) {
            super(width, height);
            GraphicsContext gc = this.getGraphicsContext2D();
            gc.setFill(Color.web("#181b5e"));
            double[] xPoints = {0, height, 0};
            double[] yPoints = {0, 0, width};
            gc.fillPolygon(xPoints, yPoints, 3);
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {
            assistante.setVisible(false);
        }

        TriangleCorner triangle = new TriangleCorner(40, 40);
        triangle.setTranslateX(0);
        triangle.setStyle("-fx-background-color: #ff3d00;");
        triangle.setTranslateY(0);
        cardAssistante.getChildren().add(triangle);

        pagination.setPageCount(1);
        pagination1 = pagination;
        FXMLInitialController.depot = null;

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        ChangerLangage();

        organizeLeftMenuSections();

        // Publie le rafraîchissement du badge "Clients urgents" puis le calcule une première fois.
        urgentBadgeRefresher = this::refreshUrgentBadge;
        refreshUrgentBadge();

        initYear();

        // === GESTION DES MENUS SELON LE TYPE D'ABONNEMENT ===
        MenuSelonTypeAbonnement();

        // === NE GARDER QUE CERTAINES SECTIONS ===
        cleanEmptyMenuSections();

        initChatAssistantMotion();

        FXMLInitialController.drawerPane2 = drawerPane;
        FXMLInitialController.opacityPane2 = opacityPane;
        FXMLInitialController.tabPointage2 = tabPointage;
        FXMLInitialController.DesigModele2 = DesigModele;
        FXMLInitialController.tabPointage12 = tabPointage1;
        FXMLInitialController.DetailDepot2 = DetailDepot;
        FXMLInitialController.depot_name2 = depot_name;
        FXMLInitialController.TableauCaisse2 = TableauCaisse;
        FXMLInitialController.GestionCaisse2 = GestionCaisse;
        FXMLInitialController.Catego2 = Catego;

        setCellTable();
        setCellTableCaisse();

        drawerPane.setVisible(false);
        DetailDepot.setVisible(false);
        GestionCaisse.setVisible(false);

        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Accueil/Dashboard.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Accueil");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("الرئيسية");
        }

        addButtonToTableCaisses();
        addButtonToTable();
        addButtonToTable2();
        FiltrageSideBarreCaisse();
        FiltrageExemplaireSideBarreModeleArticle();
        FiltrageExemplaireSideBarreDepot();
        setCellTableListeAchats();

    }

    private void setCellTableListeAchats() {
        colPrix.setCellValueFactory((Callback) new PropertyValueFactory("prixAchat"));
        colQteReste.setCellValueFactory((Callback) new PropertyValueFactory("quantiteRestant"));
        colDateExp.setCellValueFactory((Callback) new PropertyValueFactory("dateExp"));
        colDate_achat.setCellValueFactory((Callback) new PropertyValueFactory("createAt"));
        colDateAchat.setCellValueFactory((Callback) new PropertyValueFactory("quantiteAchete"));
        num_lot.setCellValueFactory((Callback) new PropertyValueFactory("numero_lot"));
    }

    // ─── Navigation ───────────────────────────────────────────────────────────

    @FXML
    private void opent_Accueil(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Accueil/Dashboard.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Accueil");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("الرئيسية");
        }
    }

    @FXML
    private void opent_Devis(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Devis/ListDevis.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Devis");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("صيغة البيع");
        }
    }

    @FXML
    private void opent_Prospection(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Prospection/ListeProspection.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Prospection");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("");
        }
    }

    /**
     * Affiche la boîte de réception WhatsApp au centre de la fenêtre principale.
     */
    @FXML
    private void opent_WhatsappInbox(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/WhatsappInbox/WhatsappInbox.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("WhatsApp");
    }

    /**
     * Affiche la vue « Clients urgents » puis rafraîchit le badge.
     */
    @FXML
    private void opent_ClientsUrgents(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/ClientsUrgents/ClientsUrgents.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("العملاء العاجلون");
        } else {
            lblTitre.setText("Clients urgents");
        }
        refreshUrgentBadge();
    }

    // Rafraîchissement du badge "Clients urgents", publié par initialize()
    // pour que d'autres écrans puissent le déclencher.
    public static Runnable urgentBadgeRefresher;

    // Récupère en arrière-plan le nombre de clients urgents non traités et met à jour la pastille.
    // En cas d'erreur, le compteur vaut 0 et la pastille est masquée.
    private void refreshUrgentBadge() {
        Thread t = new Thread(() -> {
            int count = 0;
            try {
                JSONObject r = NetworkApi.httpGet(ExternalRoute.getRouteClientsUrgentsCount());
                count = r.optInt("non_traites", 0);
            } catch (Exception e) {
                Logger.getLogger(FXMLInitialController.class.getName()).log(Level.WARNING, "refreshUrgentBadge failed", e);
            }
            final int finalCount = count;
            Platform.runLater(() -> {
                if (lblUrgentBadge == null) {
                    return;
                }
                boolean visible = finalCount > 0;
                lblUrgentBadge.setText(finalCount > 99 ? "99+" : String.valueOf(finalCount));
                lblUrgentBadge.setVisible(visible);
                lblUrgentBadge.setManaged(visible);
            });
        });
        t.setDaemon(true);
        t.start();
    }

    @FXML
    private void opent_TypeDocsUser(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/TypeDocument/ListeTypeDocument.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Types de documents");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("أنواع المستندات");
        }
    }

    @FXML
    private void opent_ListeDocsUser(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/DocumentsUser/ListeDocumentsUser.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Liste des documents utilisateur");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("قائمة مستندات المستخدم");
        }
    }

    @FXML
    private void opent_Pointage(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/PointageEmploye/PointageEmploye.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Pointage des employés");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("تسجيل وقت عمل الموظفين");
        }
    }

    @FXML
    private void opent_Planning(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Planning/ListePlanning.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Horaire de travail");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("جدول العمل");
        }
    }

    @FXML
    private void opent_ListeRendezVousUser(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/RendezVousUser/CalnderRendezVous.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Liste des rendez vous d'utilisateur");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("قائمة مواعيد المستخدم");
        }
    }

    @FXML
    private void opent_ListeFonctionsEmployes(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/FonctionEmploye/ListeFonctionEmploye.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Fonctions des employés");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("وظائف الموظفين");
        }
    }

    @FXML
    private void opent_ListeEmployes(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Employes/ListeEmployes.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Liste des employés");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("قائمة الموظفين");
        }
    }

    @FXML
    private void opent_ListeDocsEmployesExpire(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Employes/ListeDocumentsEmployeExpire.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Documents des employés expirés");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("وثائق الموظفين منتهية الصلاحية");
        }
    }

    @FXML
    private void opent_ListeRendezVousUserProche(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/RendezVousUser/ListeRendzVousProche.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Liste des rendez vous proche d'utilisateur");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("قائمة مواعيد القريبة للمستخدم");
        }
    }

    @FXML
    private void opent_ListeDocsUserExpire(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/DocumentsUser/ListeDocumentsUserExpire.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("La liste des documents utilisateur expire");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("قائمة مستندات المستخدم تنتهي صلاحيتها");
        }
    }

    @FXML
    private void opent_Reclamations(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Reclamations/ListeReclamations.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Réclamations");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("شكاوي");
        }
    }
}
