package torlabex;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ModeleCaisse;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;

public class FXMLInitialController implements Initializable {

    @FXML
    private TableColumn<ExemplaireModel, String> nom;

    @FXML
    private TableColumn<ExemplaireModel, String> qte;

    @FXML
    private TableColumn <ExemplaireModel,String> qte22;
    @FXML
    private TableColumn <ExemplaireModel, String> qte33;

    @FXML
    private TableColumn<ExemplaireModel, String > dateexp;
    @FXML
    private TableColumn <ExemplaireModel, String> nom1;

    @FXML
    private TableColumn <ExemplaireModel,String> qte1;

    @FXML
    private TableColumn<ExemplaireModel, String> qte2;
    @FXML
    private TableColumn<ExemplaireModel,String > qte3;
    @FXML
    private TableColumn<ExemplaireModel, String> dateexp1;

    @FXML
    ToggleButton fx_btn_Accueil;
    @FXML
    ToggleButton fx_Button_Configuration;
    @FXML
    ToggleButton fx_Button_Webhook;

    @FXML
    ToggleButton fx_btn_Achat;
    @FXML
    ToggleButton fx_btn_depot;
    @FXML
    TitledPane fx_btn_organisation;

    @FXML
    TitledPane fx_btn_services;

    @FXML
    TitledPane fx_btn_stock;

    @FXML
    private ToggleButton fx_btn_client;
    @FXML
    private ToggleButton fx_btn_fournisseur;

    @FXML
    TitledPane fx_btn_commandes;

    @FXML
    TitledPane fx_btn_vente;
    @FXML
    ToggleButton livraisons;

    @FXML
    ToggleButton Marquetplace;
    @FXML
    ToggleButton paiment;
    @FXML
    ToggleButton inventaire;
    @FXML
    ToggleButton fx_Button_Historique;

    @FXML
    ToggleButton fx_Button_Types_Vehicules1;
    @FXML
    ToggleButton fx_Button_Vehicules1;

    @FXML
    ToggleButton fx_Button_Types_Vehicules2;

    @FXML
    ToggleButton fx_Button_Vehicules;

    @FXML
    ToggleButton fx_Button_Vehicules2;

    @FXML
    ToggleButton fx_Button_RetourVente;

    @FXML
    ToggleButton fx_Button_Service;

    @FXML
    ToggleButton fx_Button_PrestationNonFacture;

    @FXML
    ToggleButton fx_Button_PrestationFacture;

    @FXML
    ToggleButton fx_Button_Reclamations;

    @FXML
    ToggleButton fx_Button_devis_Prestation;

    @FXML
    ToggleButton fx_Button_PrestationExpire;

    @FXML
    ToggleButton fx_Button_Categories_Produits1;
    @FXML
    ToggleButton fx_Button_Types_Produits1;

    @FXML
    ToggleButton fx_Button_Types_Produits11;

    @FXML
    ToggleButton fx_Button_Ville;
    @FXML
    ToggleButton fx_Button_CategorieCharge;
    @FXML
    ToggleButton fx_Button_etatPrestation;
    @FXML
    ToggleButton fx_Button_categoclient;

    @FXML
    private ToggleButton fx_Button_Planning;
    @FXML
    private ToggleButton fx_Button_Categories_Produits;
    @FXML
    private ToggleButton fx_Button_Marques;

    @FXML
    private ToggleButton fx_Button_Promotions;

    @FXML
    private ToggleButton fx_Button_Stock;

    @FXML
    private ToggleButton fx_Button_Types_Vehicules;
    @FXML
    private ToggleButton fx_Button_Devise;

    @FXML
    private Label fx_DesigModele;

    @FXML
    private TableColumn <ModeleCaisse,String> numero ;

    @FXML
    private TableColumn <ModeleCaisse,String> total ;

    @FXML
    private TableColumn <ModeleCaisse,String> encaissement ;

    @FXML
    private TableColumn <ModeleCaisse,String> virement ;

    @FXML
    private Label fx_version;

    @FXML
    private Label fx_SideBarreModele;

    @FXML
    private Label fx_exemp_depot;

    @FXML
    private MenuButton Lang;

    @FXML
    private MenuItem arb;

    @FXML
    private MenuItem fr;

    @FXML
    private ToggleButton btn_revenus;

    @FXML
    private ToggleButton btn_comptabilite;

    @FXML
    private ToggleButton btn_statistique;

    @FXML
    private Label label_desg;
    @FXML
    private Label label_ref;
    @FXML
    private Label label_quantite;
    @FXML
    private Label label_proc_remise;
    @FXML
    private Label label_prix_gros;
    @FXML
    private Label label_prix_details;
    @FXML
    private Label label_limit;

    @FXML
    private ToggleButton assistante;
    @FXML
    private Button btn_suivant;
    @FXML
    private Button btn_fermer;

    @FXML
    private TitledPane fx_btn_GestionDocs;
    @FXML
    private ToggleButton fx_Button_gestionDocs;
    @FXML
    private ToggleButton fx_Button_DocsUser;
    @FXML
    private ToggleButton fx_Button_DocsUserExpire;

    @FXML
    public void VersionArb(){
        arb.setText("العربية");
        fr.setText("الفرنسية");
        System.out.println("debut VersionArb ");

        Lang.setText("اللغة");
        this.fx_btn_Accueil.setText("الرئيسية");
        this.fx_Button_Configuration.setText("الاعدادات");
        this.fx_Button_Webhook.setText("Webhook");

        this.fx_btn_Achat.setText("المشتريات ");
        this.fx_btn_depot.setText("المستودعات");
        this.fx_btn_organisation.setText("الأدوات");
        this.fx_btn_stock.setText("التخزين");
        this.fx_btn_client.setText("الزبائن");
        this.fx_btn_fournisseur.setText("الموردين");
        this.fx_btn_commandes.setText("الطلبات");
        this.fx_btn_vente.setText("المبيعات");
        this.livraisons.setText("التوصيل");
        this.Marquetplace.setText("المتجر الالكتروني");

        this.paiment.setText("الخزينة");
        this.inventaire.setText("المخزون");
        this.fx_Button_Historique.setText("سجلات الأحداث");
        
        this.fx_btn_Reservation.setText("الحجوزات");
        this.fx_btn_Abonnement.setText("الاشتراكات");
        this.fx_Button_Abonnement.setText("جميع الاشتراكات");
        this.fx_Button_AbonnementsExpires.setText("الاشتراكات منتهية الصلاحية");
        this.fx_Button_Reserver.setText("قم بالحجز");
        this.fx_Button_listeReservation.setText("قائمة الحجوزات");

        if( FXMLLoginController.user.getTypeAbonnement().equals("stock_service") && FXMLLoginController.user.isService() || FXMLLoginController.user.getTypeAbonnement().equals("service")){
            this.fx_btn_services.setText("الخدمات");
            this.fx_Button_PrestationNonFacture.setText("الخدمات بدون فاتورة");
            this.fx_Button_PrestationFacture.setText("الخدمات بالفاتورة");
            this.fx_Button_Service.setText("نوع الخدمات ");
            this.fx_Button_devis_Prestation.setText("صيغة الخدمة");
            this.fx_Button_PrestationExpire.setText("الخدمات منتهية الصلاحية");
            this.fx_Button_Reclamations.setText("شكاوي");
        }

        this.fx_Button_Categories_Produits1.setText("الفئات");
        this.fx_Button_Types_Produits1.setText("خصائص ومميزات");
        this.fx_Button_Types_Produits11.setText("العلامات التجارية");
        this.fx_Button_Ville.setText("مدن التوصيل");

        this.fx_Button_CategorieCharge.setText("نوع النفقات");
        this.fx_Button_etatPrestation.setText("حالة الخدمة");
        this.fx_Button_categoclient.setText("فئات الزبائن");

        this.fx_Button_Stock.setText("التخزين");
        this.fx_Button_Categories_Produits.setText("المنتجات على وشك النفاذ");
        this.fx_Button_Marques.setText("المنتجات منتهية الصلاحية");
        this.fx_Button_Promotions.setText("عروض التخفيض");


        this.fx_Button_Types_Vehicules1.setText("طلبات الشراء");
        this.fx_Button_Vehicules1.setText("طلبات البيع");

        this.fx_Button_Types_Vehicules.setText("البيع");
        this.fx_Button_Types_Vehicules2.setText("البيع بالفاتورة");
        this.fx_Button_Vehicules.setText("البيع بتقسيط");
        this.fx_Button_Vehicules2.setText("البيع حسب الطلب");
        this.fx_Button_RetourVente.setText("المبيعات المستردة");

        this.fx_Button_Devise.setText("صيغة البيع");

        this.nom.setText("اسم المنتج");
        this.qte.setText("الكمية الاجمالية");
        this.qte22.setText("الكمية الاجمالية بالفاتورة");
        this.qte33.setText("الكمية الاجمالية من غير فاتورة");
        this.dateexp.setText("تاريخ انتهاء الصلاحية");

        this.nom1.setText("اسم المنتج");
        this.qte1.setText("الكمية الاجمالية");
        this.qte2.setText("الكمية الاجمالية بالفاتورة");
        this.qte3.setText("الكمية الاجمالية من غير فاتورة");
        this.dateexp1.setText("تاريخ انتهاء الصلاحية");

        this.fx_DesigModele.setText("اسم النموذج");
        this.fx_version.setText("النسخة: "+TorlaBex.version_stock);

        this.fx_SideBarreModele.setText("المنتجات ");
        this.fx_exemp_depot.setText("المنتجات داخل المخزن :");

        numero.setText("رقم الخزينة");
        total.setText("المجموع");
        encaissement.setText("الانفاق");
        virement.setText("القسط");


        //Comptabilite
        btn_comptabilite.setText("محاسبة");
        btn_revenus.setText("الدخل");
        btn_statistique.setText("إحصائيات");


        System.out.println("fin VersionArb ");

        label_desg.setText("الإسم");
        label_quantite.setText("الكمية");
        label_prix_gros.setText("السعر بالجملة");
        label_limit.setText("الحد الأدنى لتخزين");
        label_ref.setText("المرجع");
        label_proc_remise.setText("نسبة الزيادة للبيع بالتقسيط");
        label_prix_details.setText("السعر بالتجزئة");

        assistante.setText("المساعدة");
        btn_suivant.setText("التالي");
        btn_fermer.setText("السابق");

        //CRM
        this.fx_Button_Prospection.setText("التنقيب");
        this.fx_Button_WhatsappInbox.setText("WhatsApp");
        this.fx_Button_ClientsUrgents.setText("العملاء العاجلون");

        //Choix gestion documents
        this.fx_btn_GestionDocs.setText("إدارة مستندات ");
        this.fx_Button_gestionDocs.setText("أنواع المستندات");
        this.fx_Button_DocsUser.setText("مستندات المستخدم");
        this.fx_Button_DocsUserExpire.setText("مستندات  منتهية الصلاحية");


        //Choix gestion rendez vous
        this.fx_btn_RendezVous.setText("إدارة المواعيد ");
        this.fx_Button_rendezVous.setText("المواعيد");
        this.fx_Button_RendezVousProche.setText("المواعيد القريبة");


        //Choix gestion Employe
        this.fx_btn_GestionEmploye.setText("إدارة الموظفين");
        this.fx_Button_FonctionEmploye.setText("وظائف الموظفين");
        this.fx_Button_Employes.setText("قائمة الموظفين");
        this.fx_Button_Pointage.setText("تسجيل وقت عمل الموظفين");
        this.fx_Button_Planning.setText("جدول العمل");


        //Choix gestion Tâches
        this.fx_btn_GestionTaches.setText("إدارة المهام");
        this.fx_Button_gestionTaches.setText("نوع المهام");
        this.fx_Button_GestionAffectation.setText("إسناد المهام");
        this.fx_Button_EtatTache.setText("حالة المهام");


        //Choix gestion avis clients
        this.avis_clients.setText("آراء العملاء");


        //Choix gestion abonnement
        this.fx_btn_Abonnement.setText("الاشتراكات");
        this.fx_Button_Abonnement.setText("الاشتراكات");
        this.fx_Button_AbonnementsExpires.setText("الاشتراكات منتهية الصلاحية");
    }
}
