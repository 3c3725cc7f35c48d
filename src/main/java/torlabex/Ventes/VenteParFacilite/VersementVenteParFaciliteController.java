/*
 * Shows a sale paid in installments and records a payment against it. The FXML loader runs
 * initialize, which sets the French or Arabic labels, the currency labels, the table columns, the
 * per-row action column and the payment methods. The caller must then call initWindow. It fetches
 * the installments into the static list RecevedDataHttp, which every instance of this controller
 * shares, and fills the totals and the paid sum. ValiderPaiment checks the bank and cheque fields
 * for the chosen method, posts a VersementModel and closes the window. Payer opens a detail dialog
 * for one pending installment.
 */
package torlabex.Ventes.VenteParFacilite;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.VenteModel;
import torlabex.Models.VersementModel;
import torlabex.Models.paiementParFaciliteModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersementVenteParFaciliteController implements Initializable {

    @FXML
    private HBox fxH321;
    @FXML
    private Label montant_ht;
    @FXML
    private HBox fxH331;
    @FXML
    private Label taxes_label;
    @FXML
    private HBox fxH32;
    @FXML
    private Label montant_total;
    @FXML
    private Label date_debut;
    @FXML
    private Label date_fin;
    @FXML
    private Label nombre_p;
    @FXML
    private JFXTextField banque_textField;
    @FXML
    private JFXTextField cheque_textField;
    @FXML
    private JFXComboBox<String> modalite_paiement_fx;
    @FXML
    private TableView<paiementParFaciliteModele> TablePaiement;
    @FXML
    private TableColumn<paiementParFaciliteModele, String> col_date_paiement;
    @FXML
    private TableColumn<paiementParFaciliteModele, String> col_montant;
    @FXML
    private TableColumn<paiementParFaciliteModele, String> col_etat;
    @FXML
    private TableColumn<paiementParFaciliteModele, String> col_montant_verse;

    /**
     * Static, so every instance shares it. GetTranches clears and refills it and sets it as the
     * table's items, so the table and this list are the same object.
     */
    static ObservableList<paiementParFaciliteModele> RecevedDataHttp = FXCollections.observableArrayList();
    /**
     * Null until initWindow sets it. ValiderPaiment closes it after posting.
     */
    private WindowsComponent currentWindow;
    /**
     * Static sale set by initWindow. ValiderPaiment reads its id, so it must run after initWindow.
     */
    private static VenteModel vente;

    @FXML
    private Label montant_verse;
    @FXML
    private JFXButton btnValider;
    @FXML
    private JFXButton btnValider1;
    @FXML
    private JFXButton btnValider11;
    @FXML
    private Label fx_totalHT;
    @FXML
    private Label fx_taxes;
    @FXML
    private Label fx_totalTTC;
    @FXML
    private Label fx_totalVersment;
    @FXML
    private Label titre;
    @FXML
    private Label fx_entre;
    @FXML
    private Label fx_et;
    @FXML
    private Label Monay1;
    @FXML
    private Label Monay2;
    @FXML
    private Label Monay3;
    @FXML
    private Label Monay4;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Only "fr" and "arb" are handled. Any other language code keeps the FXML texts and leaves
        // the payment method combo box empty.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        Devise();
        initTablePaiement();
        addButtonToTablePaiment();
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            // Both lists keep the same order (cash, cheque, bank), and ValiderPaiment maps the
            // Arabic entries back to the French keys.
            modalite_paiement_fx.getItems().addAll("Espece", "Cheque", "Banque");
            modalite_paiement_fx.setValue("Cheque");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            modalite_paiement_fx.getItems().addAll("نقدا", "شيك", "البنك");
            modalite_paiement_fx.setValue("شيك");
        }

    }

    /**
     * PropertyValueFactory finds the model getters by name, e.g. "datePaiement" reads
     * getDatePaiement(). col_montant shows the remaining amount, while col_montant_verse shows the
     * paid amount stored in montant.
     */
    private void initTablePaiement() {
        col_date_paiement.setCellValueFactory(new PropertyValueFactory<>("datePaiement"));
        col_montant.setCellValueFactory(new PropertyValueFactory<>("montantRestant"));
        col_etat.setCellValueFactory(new PropertyValueFactory<>("etat"));
        col_montant_verse.setCellValueFactory(new PropertyValueFactory<>("montant"));
    }

    public void initWindow(WindowsComponent currentWindow, VenteModel vente) {
        this.currentWindow = currentWindow;
        // GetTranches runs before the labels are filled, so the count and dates reflect the
        // fetched data. If it throws, the trace is printed and the list holds only the tranches
        // parsed before the failure, possibly none.
        try {
            GetTranches(vente.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned after the fetch, which uses the parameter directly rather than this static
        // field.
        VersementVenteParFaciliteController.vente = vente;
        montant_ht.setText(vente.getTotalHT());
        taxes_label.setText(vente.getTaxes());
        montant_total.setText(vente.getTotalTTC());
        nombre_p.setText(RecevedDataHttp.size() + "");
        // The first and last elements give the start and end dates, so the server's order is taken
        // as chronological. With 3 tranches, nombre_p shows "3", date_debut comes from index 0 and
        // date_fin from index 2.
        if (!RecevedDataHttp.isEmpty()) {
            date_debut.setText(RecevedDataHttp.get(0).getDatePaiement());
            date_fin.setText(RecevedDataHttp.get(RecevedDataHttp.size() - 1).getDatePaiement());
        }
        CalculeMontantVerse();

    }

    /**
     * Expects a response shaped {data:{tranches:[...]}}, where each entry has date_paiement, etat
     * and montant_restant, and optionally montant_paye. Every value is stored as its toString
     * text.
     */
    private void GetTranches(String IdVente) throws Exception {
        RecevedDataHttp.clear();
        JSONObject response = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesParFacilite(IdVente));
        JSONArray tranches = response.getJSONObject("data").getJSONArray("tranches");
        for (int i = 0; i < tranches.length(); i++) {
            paiementParFaciliteModele tranche = new paiementParFaciliteModele();
            tranche.setDatePaiement(tranches.getJSONObject(i).get("date_paiement").toString());
            tranche.setEtat(tranches.getJSONObject(i).get("etat").toString());
            tranche.setMontantRestant(tranches.getJSONObject(i).get("montant_restant").toString());
            // A missing montant_paye becomes "0.0", so Double.parseDouble in the sums always has a
            // number to read for these rows.
            if (tranches.getJSONObject(i).has("montant_paye")) {
                tranche.setMontant(tranches.getJSONObject(i).get("montant_paye").toString());
            } else {
                tranche.setMontant("0.0");
            }
            RecevedDataHttp.add(tranche);
        }
        TablePaiement.setItems(RecevedDataHttp);
    }

    /**
     * Builds an extra column in code, after the FXML columns, with a header that the language
     * methods do not change.
     */
    private void addButtonToTablePaiment() {
        TableColumn<paiementParFaciliteModele, Void> colBtn = new TableColumn("Plus info");

        Callback<TableColumn<paiementParFaciliteModele, Void>, TableCell<paiementParFaciliteModele, Void>> cellFactory = new Callback<TableColumn<paiementParFaciliteModele, Void>, TableCell<paiementParFaciliteModele, Void>>() {
            @Override
            public TableCell<paiementParFaciliteModele, Void> call(final TableColumn<paiementParFaciliteModele, Void> param) {
                // The TableView reuses cells, so each cell owns one MenuButton holding the single
                // "Payer" item, created once in the initializer block.
                final TableCell<paiementParFaciliteModele, Void> cell = new TableCell<paiementParFaciliteModele, Void>() {
                    private final MenuItem payItem
                            = new MenuItem("Payer");
                    private final MenuButton btn = new MenuButton();

                    {
                        FontAwesomeIconView more = new FontAwesomeIconView();
                        more.setGlyphName("ELLIPSIS_H");
                        more.setFill(Color.BLACK);
                        more.setSize("15");

                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.BLACK);
                        update.setSize("15");
                        payItem.setGraphic(update);
                        btn.getItems().add(payItem);
                        btn.setGraphic(more);
                        payItem.setOnAction((ActionEvent e) -> {
                            // The row is looked up with getIndex at click time, so it is whichever
                            // row the reused cell shows at that moment.
                            paiementParFaciliteModele element = getTableView().getItems().get(getIndex());
                            System.out.println("avant montant saise :" + element.getMontant());
                            try {
                                Payer(element);
                            } catch (Exception ex) {
                            }
                        });

                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows get no graphic. Filled rows show the menu only when etat
                        // equals the server text "en attente de paiement" exactly
                        // (case-sensitive).
                        if (empty) {
                            setGraphic(null);
                        } else {
                            // only unpaid tranches can be paid
                            if (getTableView().getItems().get(getIndex()).getEtat().equals("en attente de paiement")) {
                                setGraphic(btn);
                            } else {
                                setGraphic(null);
                            }

                        }
                    }
                };
                return cell;
            }
        };

        colBtn.setCellFactory(cellFactory);
        TablePaiement.getColumns().add(colBtn);
    }

    @FXML
    private void Payer(paiementParFaciliteModele paiment) throws Exception {
        // The controller exists only after load(), so getController must follow it. initWindow is
        // passed the row's model object before the window opens.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VenteParFacilite/DetailsPaiment.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windows = new WindowsComponent();
        DetailsPaimentController controller = fxmlLoader.getController();
        controller.initWindow(windows, paiment);
        windows.OpenWithParametrs(root, "paiment", false);
        // Recomputes the paid total from the table items and refreshes the rows after the dialog
        // window is opened.
        CalculeMontantVerse();
    }

    @FXML
    private void ModalityPaiement() {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            switch (modalite_paiement_fx.getValue()) {
                case "Espece":
                    cheque_textField.setVisible(false);
                    banque_textField.setVisible(false);
                    break;
                case "Cheque":
                    cheque_textField.setVisible(true);
                    banque_textField.setVisible(true);
                    break;
                case "Banque":
                    cheque_textField.setVisible(false);
                    banque_textField.setVisible(true);
                    break;
            }
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            switch (modalite_paiement_fx.getValue()) {
                case "نقدا":
                    cheque_textField.setVisible(false);
                    banque_textField.setVisible(false);
                    break;
                case "شيك":
                    cheque_textField.setVisible(true);
                    banque_textField.setVisible(true);
                    break;
                case "البنك":
                    cheque_textField.setVisible(false);
                    banque_textField.setVisible(true);
                    break;
            }
        }

    }

    @FXML
    private void ValiderPaiment(ActionEvent ev) throws Exception {
        // Sums montant only over installments still in the pending state. For example, pending
        // rows with "0.0" and "200" give 200.0, and paid rows are skipped.
        double MontantTotal = 0;
        for (int i = 0; i < TablePaiement.getItems().size(); i++) {
            if (TablePaiement.getItems().get(i).getEtat().equals("en attente de paiement")) {

                MontantTotal = MontantTotal + Double.parseDouble(TablePaiement.getItems().get(i).getMontant());
            }
        }
        // si le modalité de paiement est cheque valider num cheque et la banque
        if (modalite_paiement_fx.getValue().toLowerCase().equals("cheque") || modalite_paiement_fx.getValue().equals("شيك")) {
            if ((banque_textField.getText().isEmpty() || cheque_textField.getText().isEmpty())) {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   ");
                    alert.setContentText("Si le modalité de paiement : cheque, le numéro de cheque et la banque est obligatoire");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    alert.setTitle("تحذير");
                    alert.setHeaderText("تحذير :   ");
                    alert.setContentText("إذا كانت طريقة الدفع: الشيك ورقم الشيك والبنك إلزامي");
                }
                alert.showAndWait();
                return;
            }
        }
        // si le modalité de paiement est banque valider banque
        if (modalite_paiement_fx.getValue().toLowerCase().equals("banque") || modalite_paiement_fx.getValue().equals("البنك")) {
            if (banque_textField.getText().isEmpty()) {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   ");
                    alert.setContentText("Si le modalité de paiement : banque, le champ la banque est obligatoire");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    alert.setTitle("تحذير");
                    alert.setHeaderText("تحذير :   ");
                    alert.setContentText("إذا كانت طريقة الدفع: البنك، حقل البنك إلزامي");
                }
                alert.showAndWait();
                return;
            }
        }

        // Whatever the interface language, the method is stored in lowercase French: "espece",
        // "cheque" or "banque".
        VersementModel versement = new VersementModel();
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            versement.setModalite(modalite_paiement_fx.getValue().toLowerCase());

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            if (modalite_paiement_fx.getValue().equals("نقدا")) {
                versement.setModalite("Espece".toLowerCase());
            }
            if (modalite_paiement_fx.getValue().equals("شيك")) {
                versement.setModalite("Cheque".toLowerCase());
            }
            if (modalite_paiement_fx.getValue().equals("البنك")) {
                versement.setModalite("Banque".toLowerCase());
            }
        }
        // The double is turned into text by concatenation, so 200 becomes "200.0".
        versement.setMontant(MontantTotal + "");
        versement.setTypeVersement("facilite");
        versement.setOperationID(vente.getId());
        // Both texts are sent even when the fields are hidden, so values typed earlier under
        // another method go along.
        versement.setBanque(banque_textField.getText());
        versement.setCheque(cheque_textField.getText());
        // The window closes only after the post returns. If httpPost throws, the exception leaves
        // the method and the window stays open.
        NetworkApi.httpPost(VersementModel.toJsonVenteparFacilite(versement), ExternalRoute.getRouteAddVersementVente());
        currentWindow.Close();
    }

    /**
     * Unlike ValiderPaiment, this sums montant over every installment regardless of state. For
     * example, "500", "250.5" and "0.0" give 750.5. A non-numeric montant makes parseDouble throw
     * NumberFormatException.
     */
    private void CalculeMontantVerse() {
        double MontantTotal = 0;
        for (int i = 0; i < TablePaiement.getItems().size(); i++) {
            MontantTotal = MontantTotal + Double.parseDouble(TablePaiement.getItems().get(i).getMontant());
        }
        montant_verse.setText(MontantTotal + "");
        // refresh makes each cell run updateItem again, so the Payer menus follow each row's
        // current etat.
        TablePaiement.refresh();
    }

    @FXML
    public void VersionFR() {
        btnValider.setText("(F9) Valider  (sans impression)");
        btnValider1.setText("(F10) Valider  (Imprimer un bon)");
        btnValider11.setText("(F11) Valider  (Facture)");
        fx_totalHT.setText("Total HT:");
        fx_taxes.setText("Taxes");
        fx_totalTTC.setText("Total TTC");
        fx_totalVersment.setText("Total de Versement");
        titre.setText("Calendrier de paiement");
        banque_textField.setPromptText("Banque");
        cheque_textField.setPromptText("N° Chèque");
        col_date_paiement.setText("Date paiement");
        col_montant.setText("Montant restant");
        col_etat.setText("Etat de paiement");
        col_montant_verse.setText("Montant verse");
        fx_entre.setText("Entre :");
        fx_et.setText("et");

    }

    @FXML
    public void VersionArb() {
        btnValider.setText("(F9) تأكيد(بدون طباعة)");
        btnValider1.setText("(F10) تأكيد (طباعة قسيمة)");
        btnValider11.setText("(F11) تأكيد(الفاتورة)");
        fx_totalHT.setText("المبلغ الاجمالي الغير شامل لضريبة");
        fx_taxes.setText("مجموع الضريبة");
        fx_totalTTC.setText("مجموع الضريبة");
        fx_totalVersment.setText("المبلغ الإجمالي المدفوع");
        titre.setText("جدول الدفع");
        banque_textField.setPromptText("البنك");
        cheque_textField.setPromptText("رقم شيك");
        col_date_paiement.setText("تاريخ الدفع");
        col_montant.setText("المبلغ المتبقي");
        col_etat.setText("حالة الدفع");
        col_montant_verse.setText("المبلغ المدفوع");
        fx_entre.setText("من :");
        fx_et.setText("إلى");
    }

    /**
     * All four currency labels show the same designation of the logged-in user's currency, in the
     * French or Arabic form that matches the language.
     */
    private void Devise() {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay4.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay4.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
        }
    }
}
