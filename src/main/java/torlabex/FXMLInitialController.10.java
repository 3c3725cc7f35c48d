package torlabex;
import torlabex.Login.FXMLLoginController;
import java.util.ArrayList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.AnchorPane;

/*
 * Assistant card: moving forward and back through its steps, and setting the
 * title and description for each step according to the user's offer and language.
 */
public class FXMLInitialController implements Initializable {

    @FXML
    private Label fx_size_desc;

    @FXML
    private AnchorPane cardAssistante;

    @FXML
    private Label titreAssistante1;

    @FXML
    private Label descriptionAssistante;

    public static int index = 0;
    public final ArrayList<String> descriptionsPROFESSIONAL = new ArrayList<>();
    public final ArrayList<String> descriptionsLITE = new ArrayList<>();
    public final ArrayList<String> descriptionsSTANDARD = new ArrayList<>();
    public final ArrayList<String> descriptionsCOMMERCE = new ArrayList<>();

    @FXML
    TitledPane fx_btn_organisation;
    @FXML
    TitledPane fx_btn_stock;

    @FXML
    TitledPane fx_btn_vente;

    @FXML
    private void Fermer() {
        cardAssistante.setVisible(false);
    }

    @FXML
    private void Next() throws Exception {
        System.out.println("index = " + index);
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
            if (index == descriptionsPROFESSIONAL.size()) {
                cardAssistante.setVisible(false);
            } else {
                AssistantProfessional(index);
            }
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("FREE") || FXMLLoginController.user.getOffre().getDesignation().equals("LITE")) {
            if (index == descriptionsLITE.size()) {
                cardAssistante.setVisible(false);
            } else {
                AssistantLITE(index);
            }
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD")) {
            if (index == descriptionsSTANDARD.size()) {
                cardAssistante.setVisible(false);
            } else {
                AssistantSTANDARD(index);
            }
        }

        if (FXMLLoginController.user.getOffre().getDesignation().equals("E-COMMERCE")) {
            if (index == descriptionsCOMMERCE.size()) {
                cardAssistante.setVisible(false);
            } else {
                AssistantCOMMERCE(index);
            }
        }
        index++;

    }

    @FXML
    private void precedent() throws Exception {
        if (index >= 1) {
            index--;
            System.out.println("index = " + index);
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                AssistantProfessional(index);
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("FREE") || FXMLLoginController.user.getOffre().getDesignation().equals("LITE")) {
                AssistantLITE(index);
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD")) {
                AssistantSTANDARD(index);
            }

            if (FXMLLoginController.user.getOffre().getDesignation().equals("E-COMMERCE")) {
                AssistantCOMMERCE(index);
            }
        }

    }

    private void PrecedentPROFESSINAL(int index) {
        switch (index) {
            case 0:
                descriptionAssistante.setText(descriptionsPROFESSIONAL.get(0));
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("إنشاء الفئات");
                } else {
                    titreAssistante1.setText("Créez vos catégories");
                }
                cardAssistante.setVisible(true);
                fx_btn_organisation.setExpanded(true);
                opent_Categories_Produits();

                break;
            case 1:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" إضافة العلامات التجارية");
                } else {
                    titreAssistante1.setText(" Ajoutez vos marques");
                }
                opent_marques();
                break;
            case 2:

                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("إضافة المنتجات");
                } else {
                    titreAssistante1.setText("Ajoutez vos produits");
                }
                fx_btn_organisation.setExpanded(false);
                fx_btn_stock.setExpanded(true);
                opent_Produits();
                break;
            case 3:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("تزويد المخزون (إضافة عملية شراء)");
                } else {
                    titreAssistante1.setText("Alimenter le stock (ajouter un achat)");
                }
                fx_btn_stock.setExpanded(false);
                opent_Achats();
                break;
            case 4:

                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" بيع المنتجات");
                } else {
                    titreAssistante1.setText("Vendre vos produits");
                }
                fx_btn_vente.setExpanded(true);
                opent_Comptoir();
                break;
            case 5:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("الخزينة");
                } else {
                    titreAssistante1.setText("Trésorerie");
                }
                fx_btn_vente.setExpanded(false);
                Paiment();
                break;

            case 6:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("الإيرادات");
                } else {
                    titreAssistante1.setText("Revenus");
                }
                opent_Revenus();
                break;
            case 7:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("المحاسبة");
                } else {
                    titreAssistante1.setText("Comptabilité");
                }
                opent_Comptabilite();
                break;
            case 8:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("الإحصائيات");
                } else {
                    titreAssistante1.setText("Statistiques");
                }
                opent_Statistique();
                break;
            case 9:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("أرشيف العملاء");
                } else {
                    titreAssistante1.setText("Archive Clients");
                }
                opent_Client();
                break;
            case 10:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("أرشيف الموردين");
                } else {
                    titreAssistante1.setText("Archive Fournisseurs");
                }
                opent_Fournisseur();
                break;
            case 11:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText("السوق الإلكتروني");
                } else {
                    titreAssistante1.setText("MarketPlace");
                }
                Opent_MarketPlace();
                break;
            case 12:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" السجلات");
                } else {
                    titreAssistante1.setText("Historiques");
                }
                opent_Historiques();
                break;
            case 13:
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    titreAssistante1.setText(" الجرد");
                } else {
                    titreAssistante1.setText("Inventaire");
                }
                Inventaire();
                break;

            default:
                break;
        }
        descriptionAssistante.setText(descriptionsPROFESSIONAL.get(index));
        fx_size_desc.setText((index + 1) + " sur " + (descriptionsPROFESSIONAL.size() - 1));
    }

}
