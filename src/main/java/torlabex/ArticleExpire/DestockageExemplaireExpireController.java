/*
 * Lists the purchases of one expired item copy and lets the user tick which of them to destock,
 * then posts that selection to the server. initialize sets the labels for the user's language and
 * adds a checkbox column. initWindow must then be called with the window and the copy; it loads
 * the copy's details and its purchases into the table. Ticked rows are gathered in AchatDestocke,
 * and ValiderDestockage sends them with the copy's id, then closes the window.
 */
package torlabex.ArticleExpire;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.AchatModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

public class DestockageExemplaireExpireController implements Initializable {

    @FXML
    private Label fx_titre;
    @FXML
    private Label label_desg;
    @FXML
    private Label Designation;
    @FXML
    private Label label_ref;
    @FXML
    private Label Reference;
    @FXML
    private Label label_date;
    @FXML
    private HBox date1;
    @FXML
    private Label date_exp;
    @FXML
    private TableView<AchatModel> liste_achat;
    @FXML
    private TableColumn<AchatModel, String> id;
    @FXML
    private TableColumn<AchatModel, String> date;
    @FXML
    private TableColumn<AchatModel, String> quantite;
    
    /**
     * Set by initWindow and closed after the destocking post returns.
     */
    WindowsComponent currentWindow;
    /**
     * Filled by GetDetailsExemplaire. ValiderDestockage reads its id, so validation depends on the
     * details having loaded.
     */
    ExemplaireModel ExemplaireTMP = null;
    private ObservableList<AchatModel> RecevedDataHttp = FXCollections.observableArrayList();
    /**
     * Purchases currently ticked, kept without duplicates. This list, not the checkbox cells, is
     * what gets posted, because table cells are reused for other rows.
     */
    private ObservableList<AchatModel> AchatDestocke = FXCollections.observableArrayList();
    @FXML
    private JFXButton btn_valider;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }

        

        CellTableAchat();
        // The checkbox column is appended after the FXML columns, so it shows last.
        addButtonToTable();
    }

    public void initWindow(WindowsComponent currentWindow, ExemplaireModel data) {
        this.currentWindow = currentWindow;
        try {
            // A failure is only printed; whatever loaded before it stays shown.
            GetDetailsExemplaire(data.getId());
        } catch (Exception ex) {
            System.out.println("err DestockageExemplaireExpireController " + ex);

        }
    }

    private void CellTableAchat() {
        id.setCellValueFactory(new PropertyValueFactory<AchatModel, String>("IdAchat"));
        date.setCellValueFactory(new PropertyValueFactory<AchatModel, String>("CreateAt"));
        quantite.setCellValueFactory(new PropertyValueFactory<AchatModel, String>("QuantiteExpire"));
    }

    /**
     * One request returns both the copy, under "exemplaire", and its purchases, under "achats".
     * Each purchase is appended in response order, and the table is bound to the list afterwards.
     * A null designation, reference or expiry date is shown as empty text.
     */
    private void GetDetailsExemplaire(String id) throws Exception {
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllExemplaireExpireNonDestockeDetails(id));
        ExemplaireTMP = ExemplaireModel.fromJson(objectTMP.getJSONObject("exemplaire"),null);
        JSONArray ListAchat = objectTMP.getJSONArray("achats");
        for (int i = 0; i < ListAchat.length(); i++) {
            System.out.println("i = " + i);
            AchatModel achat = AchatModel.fromJsonListAchat(ListAchat.getJSONObject(i));
            RecevedDataHttp.add(achat);
        }
        System.out.println("la marque :" + ExemplaireTMP.getMarque());
        Designation.setText(ExemplaireTMP.getDesignation() != null ? ExemplaireTMP.getDesignation() : "");
        Reference.setText(ExemplaireTMP.getReference() != null ? ExemplaireTMP.getReference() : "");
        date_exp.setText(ExemplaireTMP.getDateExpiration() != null ? ExemplaireTMP.getDateExpiration() : "");
        liste_achat.setItems(RecevedDataHttp);
    }


    private void addButtonToTable() {
        // The header text follows the user's language, "fr" or "arb".
        TableColumn<AchatModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
             colBtn = new TableColumn("Déstockage");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("تفريغ");
        }

        Callback<TableColumn<AchatModel, Void>, TableCell<AchatModel, Void>> cellFactory = new Callback<TableColumn<AchatModel, Void>, TableCell<AchatModel, Void>>() {
            @Override
            public TableCell<AchatModel, Void> call(final TableColumn<AchatModel, Void> param) {
                final TableCell<AchatModel, Void> cell = new TableCell<AchatModel, Void>() {
                    private final JFXCheckBox Btn_Detail = new JFXCheckBox("");

                    {
                        // Checking the box marks the row's purchase for destocking
                        Btn_Detail.selectedProperty().addListener((observable, oldValue, newValue) -> {
                            // getIndex gives the row this cell currently shows, so the listener
                            // acts on that row's purchase.
                            AchatModel achat = getTableView().getItems().get(getIndex());
                            if (newValue) {
                                try {
                                    // The contains check keeps the list free of duplicates, so
                                    // ticking the same purchase again, or the setSelected call in
                                    // updateItem, never adds it twice.
                                    if (!AchatDestocke.contains(achat)) {
                                        AchatDestocke.add(achat);
                                    }
                                    System.out.println("size liste : " + AchatDestocke.size());
                                } catch (Exception ex) {
                                    System.out.println("err aff details exemplaire " + ex);
                                }
                            } else {
                                // Removing a purchase that is not in the list changes nothing, so
                                // an unticked state replayed from updateItem leaves the list as it
                                // was.
                                AchatDestocke.remove(achat);
                                System.out.println("size liste : " + AchatDestocke.size());
                            }


                        });
                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            AchatModel achat = getTableView().getItems().get(getIndex());
                            // Cells are reused for other rows, so each box is reset from
                            // AchatDestocke every time it is drawn. This fires the listener above,
                            // which leaves the list unchanged.
                            Btn_Detail.setSelected(AchatDestocke.contains(achat));
                            setGraphic(Btn_Detail);

                        }
                    }
                };
                return cell;
            }
        };
        colBtn.setCellFactory(cellFactory);
        liste_achat.getColumns().add(colBtn);
    }
    
    @FXML
    private void ValiderDestockage(ActionEvent ev) throws Exception{
        System.out.println("route destockge :"+ExternalRoute.getRoutePostDestockage());
        // Close runs only after httpPost returns. If the post throws, the window stays open and
        // the exception passes to the caller.
        NetworkApi.httpPost(AchatModel.Destockage(AchatDestocke, ExemplaireTMP.getId()), ExternalRoute.getRoutePostDestockage());
        currentWindow.Close();
    }

    @FXML
    public void VersionFR() {
        
        // Sets the labels and column headers in French; initialize calls it when the language is
        // "fr".
        btn_valider.setText("valider destockage");
        fx_titre.setText("Informations d'exemplaire");

        label_desg.setText("Désignation :");
        label_ref.setText("Référence :");
        label_date.setText("Date expiration :");
        id.setText("ID");
        date.setText("Date d'achat");
        quantite.setText("Quantite");

       
    }

    @FXML
    public void VersionArb() {
       
        // Sets the same labels and headers in Arabic, for the "arb" language.
        btn_valider.setText("تأكيد التفريغ");
        fx_titre.setText("معلومات حول المنتج");

        label_desg.setText("اسم المنتج :");
        label_ref.setText("المعرف الخاص بالمنتج");
        label_date.setText("تاريخ انتهاء الصلاحية");
        id.setText("المعرف");
        date.setText("تاريخ عملية الشراء");
        quantite.setText("الكمية");

       
    }

}
