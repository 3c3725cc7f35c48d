/*
 * Backs a small form for adding a product that is not in stock, with text fields for designation,
 * quantity and unit price. On load, initialize picks French or Arabic labels from the logged-in
 * user's language. The valider handler checks the three fields, shows a red message under the
 * first one that fails, and on success copies the texts into the quantite, prix and designation
 * fields and closes the window. The caller must pass the window through initStage first, then read
 * the values through the getters once the window has closed.
 */
package torlabex.Ventes.formulaires;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import torlabex.Login.FXMLLoginController;
import torlabex.Validations.TextFieldValidation;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Label;

public class FormulaireProduitHorsStockController implements Initializable {

    /**
     * These hold the accepted form values. They are set only when all three checks pass, and
     * cleared to null only when all three fail; any other failure keeps their earlier values.
     */
    String quantite;
    String designation;
    String prix;
    @FXML
    private JFXTextField designation_fx;
    @FXML
    private Label isEmptyDesignation;
    @FXML
    private JFXTextField quantite_fx;
    @FXML
    private Label isEmptyQantite;
    @FXML
    private JFXTextField prix_fx;
    @FXML
    private Label isEmptyPrix;

    /**
     * Given by initStage and closed on a successful validation, so initStage must run before the
     * button is used.
     */
    private WindowsComponent currentStage;
    @FXML
    private JFXButton btn_add;
    @FXML
    private Label titre;

    /**
     * FXMLLoginController.user must already be set. A language other than "fr" or "arb" leaves the
     * texts from the FXML as they are.
     */
    public void initialize(URL url, ResourceBundle rb) {

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
    }

    public String getQuantite() {
        return quantite;
    }

    public void setQuantite(String quantite) {
        this.quantite = quantite;
    }

    public String getPrix() {
        return prix;
    }

    public void setPrix(String prix) {
        this.prix = prix;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void initStage(WindowsComponent windowTMP) {
        currentStage = windowTMP;
    }

    @FXML
    private void valider(ActionEvent event) {

        // Each flag holds the result of isTextFieldNotEmpty for its field, whatever the variable
        // name says; all three are read before any label changes.
        boolean isPrixEmpty = TextFieldValidation.isTextFieldNotEmpty(prix_fx);
        boolean isQantiteEmpty = TextFieldValidation.isTextFieldNotEmpty(quantite_fx);
        boolean isDesignationEmpty = TextFieldValidation.isTextFieldNotEmpty(designation_fx);

        // When all three results are false, all three messages are shown together and the stored
        // values are cleared. The price check below then returns.
        if (!isPrixEmpty && !isQantiteEmpty && !isDesignationEmpty) {

            isEmptyPrix.setText("le Prix unitaire est obligatoire");
            isEmptyPrix.setStyle("-fx-text-fill:red;");

            isEmptyQantite.setText("la quantité d'achat est obligatoire");
            isEmptyQantite.setStyle("-fx-text-fill:red;");

            isEmptyDesignation.setText("la designation"+
                                        "est obligatoire");
            isEmptyDesignation.setStyle("-fx-text-fill:red;");

            quantite = null;
            prix = null;
            designation = null;
        }
        // Each field whose check returned true has its message cleared, so earlier errors
        // disappear once that field is fixed.
        if (isPrixEmpty) {
            isEmptyPrix.setText("");
            isPrixEmpty = true;
        }
        if (isQantiteEmpty) {
            isEmptyQantite.setText("");
            isQantiteEmpty = true;
        }
        if (isDesignationEmpty) {
            isEmptyDesignation.setText("");
            isDesignationEmpty = true;
        }
        // The checks run in the order price, quantity, designation, and only the first failure
        // returns. For example, if price passes but quantity and designation fail, only the
        // quantity message is added.
        if (!isPrixEmpty) {
            isEmptyPrix.setText("le Prix unitaire est obligatoire");
            isEmptyPrix.setStyle("-fx-text-fill:red;");
            isPrixEmpty = false;
            return;
        }
        if (!isQantiteEmpty) {
            isEmptyQantite.setText("la quantité d'achat est obligatoire");
            isEmptyQantite.setStyle("-fx-text-fill:red;");

            isQantiteEmpty = false;
            return;
        }
        if (!isDesignationEmpty) {
            isEmptyDesignation.setText("la designation est obligatoire");
            isEmptyDesignation.setStyle("-fx-text-fill:red;");

            isDesignationEmpty = false;
            return;
        }
        // This is reached only when all three checks returned true, because every failure above
        // has already returned.
        if (isPrixEmpty && isQantiteEmpty) {

            quantite = quantite_fx.getText();
            prix = prix_fx.getText();
            designation = designation_fx.getText();

            currentStage.Close();
        }
    }

    @FXML
    public void VersionFR() {
        titre.setText("Ajouter produit hors stock");
        btn_add.setText("Valider");
        designation_fx.setPromptText("Désignation");
        quantite_fx.setPromptText("Quantité");
        prix_fx.setPromptText("Prix");
        designation_fx.setAlignment(Pos.TOP_LEFT);
        quantite_fx.setAlignment(Pos.TOP_LEFT);
        prix_fx.setAlignment(Pos.TOP_LEFT);

    }

    /**
     * Uses right alignment for the Arabic layout, where VersionFR uses left alignment.
     */
    @FXML
    public void VersionArb() {
        titre.setText("إضافة منتج خارج التخزين");
        btn_add.setText("تأكيد");
        designation_fx.setPromptText("التسمية");
        quantite_fx.setPromptText("الكمية");
        prix_fx.setPromptText("سعر وحدة");
        designation_fx.setAlignment(Pos.TOP_RIGHT);
        quantite_fx.setAlignment(Pos.TOP_RIGHT);
        prix_fx.setAlignment(Pos.TOP_RIGHT);

    }
}
