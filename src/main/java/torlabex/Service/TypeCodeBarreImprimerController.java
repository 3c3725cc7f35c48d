/*
 * Lets the user pick one of four barcode label layouts for a service record and prints it through
 * JasperReports. After FXML injection, initialize relabels the controls in French or Arabic
 * according to the logged-in user's language. The caller must then call initWindow to supply the
 * service, its window and the record kind. Radio selections update selectedType. The print action
 * maps that number to a template file, fetches the record's barcode from the API, fills the report
 * from parameters only, shows it in a viewer and closes the window.
 */
package torlabex.Service;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXRadioButton;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ServiceModele;
import torlabex.components.WindowsComponent;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleGroup;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.view.JasperViewer;

import org.json.JSONObject;

public class TypeCodeBarreImprimerController implements Initializable {

    /**
     * Window that hosts this dialog; printCodeBarre closes it once printing returns.
     */
    WindowsComponent currentWindow;
    private ServiceModele service;

    @FXML
    private JFXRadioButton type1;
    @FXML
    private ToggleGroup toggleGroupCodeBarre;
    @FXML
    private Label fx_ref1;
    @FXML
    private Label fx_nomcClient1;
    @FXML
    private Label fx_desg1;
    @FXML
    private Label fx_telep1;
    @FXML
    private JFXRadioButton type2;
    @FXML
    private Label fx_nomClient2;
    @FXML
    private Label fx_desg2;
    @FXML
    private Label fx_telep2;
    @FXML
    private JFXRadioButton type3;
    @FXML
    private Label fx_ref2;
    @FXML
    private Label fx_nomClient3;
    @FXML
    private Label fx_desg3;
    @FXML
    private JFXRadioButton type4;
    @FXML
    private Label fx_ref3;
    @FXML
    private Label fx_desg4;
    @FXML
    private Label fx_telep3;
    @FXML
    private JFXButton btn_imprimer;

    // Variable to keep track of the selected type
    private int selectedType = 1;
    /**
     * Record kind, "prospection" or "prestation", set by initWindow; it picks the API route, and
     * if it is still null when printing, type.equals throws NullPointerException.
     */
    private String type = null;

    @Override
    public void initialize(URL url, ResourceBundle rb) {


        // These are two separate checks; for any other language code neither runs, and the
        // controls keep the texts from the FXML file.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();

        }
    }

    /**
     * Must be called after loading and before the print button is used, since printing reads
     * service, currentWindow and type.
     */
    public void initWindow(ServiceModele service, WindowsComponent windowsTMP, String type) {
        this.currentWindow = windowsTMP;
        this.service = service;
        this.type = type;
    }

    /**
     * Reads the toggles in order and keeps the number of the first selected one; if none is
     * selected, selectedType keeps its previous value, which starts at 1.
     */
    @FXML
    public void selectTypeCodeBarre(ActionEvent event) {
        if (type1.isSelected()) {
            selectedType = 1;
        } else if (type2.isSelected()) {
            selectedType = 2;
        } else if (type3.isSelected()) {
            selectedType = 3;
        } else if (type4.isSelected()) {
            selectedType = 4;
        }

    }

    @FXML
    private void printCodeBarre(ActionEvent event) throws SQLException, JRException, IOException, Exception {
        // Use the selectedType variable to pick the report template to print
        switch (selectedType) {
            // Each case passes its own template name to the same method, e.g. selectedType 3
            // prints ImpressionCodeBarreType3.jrxml.
            case 1:
                imprimerCodeBarreType1("ImpressionCodeBarreType1.jrxml");
                break;
            case 2:
                imprimerCodeBarreType1("ImpressionCodeBarreType2.jrxml");
                break;
            case 3:
                imprimerCodeBarreType1("ImpressionCodeBarreType3.jrxml");
                break;
            case 4:

                imprimerCodeBarreType1("ImpressionCodeBarreType4.jrxml");
                break;
            default:
                break;
        }
        // Runs after every case, including default; if printing throws, the exception propagates
        // and this line is never reached, so the window stays open.
        currentWindow.Close();
    }

    @FXML
    public void imprimerCodeBarreType1(String CodeBarreModele) throws SQLException, JRException, IOException, Exception {

        // The route is the record's REST path, e.g. id 42 of kind "prestation" gives
        // "/api/v1/prestations/42".
        String route = null;
        if (type.equals("prospection")) {
            route = "/api/v1/prospections/" + service.getId();
        }
        if (type.equals("prestation")) {
            route = "/api/v1/prestations/" + service.getId();
        }
        JSONObject objectTMP = NetworkApi.httpGet(route);
        // The response must wrap the record under "data"; getJSONObject and getString throw
        // JSONException when either key is missing.
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        HashMap<String, Object> para = new HashMap<>();

        // Parameters are matched by name to those the templates declare; the barcode text travels
        // under "logo" and the client's phone under "prix".
        para.put("dateExp", service.getReference());
        para.put("prix", service.getClient().getPhone());
        para.put("Ref", service.getReference());
        para.put("magasin", service.getClient().getNom());
        para.put("logo", codebarre);

        // The template path is relative to the working directory, and the template is loaded and
        // compiled again on every print.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/ModelesCodeBarrePrestation/" + CodeBarreModele);
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        // JREmptyDataSource supplies a single empty record, so the label is drawn once, using only
        // the parameters.
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        JasperViewer jv = new JasperViewer(jp, false);
        // The false flag keeps the application running when the viewer window is closed.
        JasperViewer.viewReport(jp, false);
    }

    /**
     * Sets the text of every radio button, label and the print button; VersionArb sets the same
     * controls, so a control added to the form needs a text in both.
     */
    @FXML
    public void VersionFR() {
        type1.setText("Code Barre (Désignation/Client/Référence/Téléphone)");
        type2.setText("Code Barre (Désignation/Client/Téléphone)");
        type3.setText("Code Barre (Désignation/Client/Référence)");
        type4.setText("Code Barre (Désignation/Référence/Téléphone)");

        fx_nomcClient1.setText("Nom client");
        fx_desg1.setText("Désignation (nom de produit)");
        fx_ref1.setText("Référence");
        fx_telep1.setText("Téléphone :");
        fx_nomClient2.setText("Nom client");
        fx_desg2.setText("Désignation (nom de produit)");
        fx_ref2.setText("Référence");
        fx_telep2.setText("Téléphone :");
        fx_nomClient3.setText("Nom client");
        fx_desg3.setText("Désignation (nom de produit)");
        fx_ref3.setText("Référence");
        fx_telep3.setText("Téléphone :");

        btn_imprimer.setText("Imprimer");
    }

    @FXML
    public void VersionArb() {
        type1.setText("الباركود (التسمية/العميل/المرجع/الهاتف)");
        type2.setText("الباركود (التسمية/العميل/الهاتف)");
        type3.setText("الباركود (التسمية/العميل/المرجع)");
        type4.setText("الباركود (التعيين/المرجع/الهاتف)");

        fx_nomcClient1.setText("إسم العميل");
        fx_desg1.setText("التسمية(اسم المنتج)");
        fx_ref1.setText("المرجع");
        fx_telep1.setText("الهاتف :");
        fx_nomClient2.setText("إسم العميل");
        fx_desg2.setText("التسمية(اسم المنتج)");
        fx_ref2.setText("المرجع");
        fx_telep2.setText("الهاتف :");

        fx_nomClient3.setText("إسم العميل");
        fx_desg3.setText("التسمية(اسم المنتج)");
        fx_ref3.setText("المرجع");
        fx_telep3.setText("الهاتف :");

        btn_imprimer.setText("طباعة");
    }
}
