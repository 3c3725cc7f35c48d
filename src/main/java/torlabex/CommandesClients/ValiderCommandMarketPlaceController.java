/*
 * JavaFX controller for validating a marketplace client order. After FXML loading runs initialize,
 * the caller must call initWindow with the hosting window and the order. initWindow fetches the
 * order details from the server, then fills the labels, the client details and the table of
 * exemplaires. Each table row has a button that opens a depot selection window for that row's
 * exemplaire. Valider posts the order only when no row is still "Non affecte" and a delivery date
 * is chosen. It then closes the window.
 */
package torlabex.CommandesClients;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.CommandeClientModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.LivraisonModel;
import torlabex.Models.MarqueModel;
import torlabex.Models.ModeleClient;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

public class ValiderCommandMarketPlaceController implements Initializable {

    @FXML
    private HBox fxH3;
    @FXML
    private Label montant_ht;
    @FXML
    private HBox fxH331;
    @FXML
    private Label reste_label;
    @FXML
    private Label NomClient;
    
    @FXML
    private Label emailClient;
    @FXML
    private Label telephoneClient;
    @FXML
    private Label AdresseClient;

    @FXML
    private JFXDatePicker date_livraison_fx;

    @FXML
    private TableView<ExemplaireModel> TableurCmdMarketPlace;
    @FXML
    private TableColumn<ExemplaireModel, String> col_designation;
    @FXML
    private TableColumn<ExemplaireModel, String> col_marque;
    @FXML
    private TableColumn<ExemplaireModel, String> col_qantite;
    @FXML
    private TableColumn<ExemplaireModel, String> col_prix;
    @FXML
    private TableColumn<ExemplaireModel, String> col_etat;
    
    /**
     * Window hosting this view. It is set only by initWindow and is closed after a successful post
     * in Valider.
     */
    WindowsComponent currentWindow;

    /**
     * Stays null until initWindow runs. Valider and InitDetails dereference it, so both depend on
     * initWindow having been called first.
     */
    CommandeClientModel Commande = null;

    @FXML
    private JFXButton btnValider;
    
    /**
     * Backing list for the table. GetListeExemplaire fills it, and initWindow binds it to the
     * table only after loading succeeds.
     */
    ObservableList<ExemplaireModel> ObservableListExemplaireCommande = FXCollections.observableArrayList();
    @FXML
    private Label fx_totalTTC;
    @FXML
    private Label fx_restant;
    @FXML
    private Label fx_infos_client;
    @FXML
    private Label fx_Nomclient;
    @FXML
    private Label fx_exalilClient;
    @FXML
    private Label fx_TeleClient;
    @FXML
    private Label fx_AdresseClient;
    @FXML
    private Label fx_labelPannier;



    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The two language checks are independent. A value other than "fr" or "arb" keeps the
        // texts defined in the FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // Order matters: the value factories are set first, then the button column is appended
        // after the FXML columns, then the row factory is installed for colouring.
        initTableStock();
        addButtonToTable();
        VerfValidation();
    }

    /**
     * Called after FXML loading. It stores the window and order, loads the details, then shows the
     * totals, the table and the client information.
     */
    public void initWindow(WindowsComponent currentWindow, CommandeClientModel Commande) {
        this.currentWindow = currentWindow;
        this.Commande = Commande;
        try {
            
            GetListeExemplaire(Commande);
        } catch (Exception e) {
            btnValider.setDisable(true);
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Erreur");
                alert.setHeaderText("Erreur :   ");
                alert.setContentText("Impossible de charger les détails de la commande !");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("خطأ");
                alert.setHeaderText("خطأ :   ");
                alert.setContentText("تعذر تحميل تفاصيل الطلب!");
            }
            alert.showAndWait();
            return;
        }
        // The total comes from the order passed in. The remainder was overwritten by
        // GetListeExemplaire with the server's "restant" value.
        montant_ht.setText(Commande.getTotalTTC());
        reste_label.setText(Commande.getRestant());
        TableurCmdMarketPlace.setItems(ObservableListExemplaireCommande);
        // Must run after GetListeExemplaire, which sets the client and livraison that InitDetails
        // reads.
        InitDetails();
    }

  
    private void initTableStock() {
        // A row without a marque shows an empty string instead of failing on a null model.
        col_marque.setCellValueFactory(cellData -> {
            MarqueModel marqueModel = cellData.getValue().getMarque();
            String designation = marqueModel != null ? marqueModel.getDesignation() : "";
            return new SimpleStringProperty(designation);
        });

        // PropertyValueFactory resolves each name to a getter on ExemplaireModel. For example,
        // "quantiteAvendre" reads getQuantiteAvendre, which holds the quantity set from the server
        // response.
        col_designation.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_qantite.setCellValueFactory(new PropertyValueFactory<>("quantiteAvendre"));
        col_prix.setCellValueFactory(new PropertyValueFactory<>("prixVente"));
        col_etat.setCellValueFactory(new PropertyValueFactory<>("Etat"));
    }
    
     private void addButtonToTable() {

        // The header text is fixed in French; neither VersionFR nor VersionArb changes it.
        TableColumn<ExemplaireModel, Void> colBtn = new TableColumn<>("Ajouter quantité");

        Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {
            @Override
            public TableCell<ExemplaireModel, Void> call(final TableColumn<ExemplaireModel, Void> param) {

                // opens the depot selection window for the row's exemplaire
                JFXButton Btn_Detail = new JFXButton((""));
                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {
                    {
                        FontAwesomeIconView Detail_icon = new FontAwesomeIconView();
                        Detail_icon.setGlyphName("CHECK");
                        Detail_icon.setFill(Color.WHITE);
                        Detail_icon.setSize("15");
                        Btn_Detail.setStyle("-fx-background-color:#129efb;-fx-boder-ridus:12;");

                        Btn_Detail.setGraphic(Detail_icon);
                        Btn_Detail.setOnAction(event -> {
                            // The row is looked up at click time through getIndex, because cells
                            // are reused for different rows while scrolling.
                            ExemplaireModel exemplaire = getTableView().getItems().get(getIndex());
                            System.out.println("designation exemplaire "+exemplaire.getDesignation());
                            try {
                                WindowsComponent windowsTMP = new WindowsComponent();
                                FXMLLoader fxmlLoader = new FXMLLoader(this.getClass().getResource("/torlabex/CommandesClients/ListeDepotsParExemplaire.fxml"));
                                Parent root = fxmlLoader.load();

                                ListeDepotsParExemplaireController controller = fxmlLoader.getController();
                                // The same exemplaire instance held in the table list is passed to
                                // the depot window.
                                controller.initWindow(windowsTMP, exemplaire);
                                windowsTMP.OpenWithParametrs(root, "Valider commande", false);
                                // Forces the cells and the row factory to re-read each exemplaire.
                                // This way Etat text and the green row colour reflect its current
                                // state.
                                TableurCmdMarketPlace.refresh();
                                
                            } catch (Exception ex) {
                                System.out.println("err aff details exemplaire " + ex);

                            }
                        });
                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows below the data show no button.
                        if (empty) {
                            setGraphic(null);
                        } else {
                            setGraphic(Btn_Detail);
                        }
                    }
                };
                return cell;
            }
        };
        colBtn.setCellFactory(cellFactory);
        TableurCmdMarketPlace.getColumns().add(colBtn);
    }

    /**
     * Loads the web order details (delivery, remaining amount, client and exemplaires).
     * @param cmd
     * @throws Exception 
     */
    private void GetListeExemplaire(CommandeClientModel cmd) throws Exception {

        // Cleared first so that repeated loads do not duplicate rows.
        ObservableListExemplaireCommande.clear();
        try {
            System.out.println("details exm route : "+ExternalRoute.getRouteDetailsExemplaire(cmd.getId()));
            // The response must contain a "data" object. getJSONObject throws if it is absent, and
            // the exception reaches initWindow's error alert.
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesMarketPlace(cmd.getId())).getJSONObject("data");
            
            // Delivery data is optional. When it is absent, the order keeps whatever livraison it
            // already had.
            if(objectTMP.has("livraison")){
                cmd.setLivraison(LivraisonModel.fromJson(objectTMP.optJSONObject("livraison")));
            }
            
            // "restant" is required: get throws if it is missing. toString turns a numeric value
            // such as 150.5 into the text "150.5" for the label.
            cmd.setRestant(objectTMP.get("restant").toString());
            
            ModeleClient client = ModeleClient.fromJson(objectTMP.getJSONObject("client"));
            cmd.setClient(client);

            JSONArray listExemplaire = objectTMP.getJSONArray("exemplaires");
            for (int i = 0; i < listExemplaire.length(); i++) {
                // Each entry holds "exemplaire_details" plus the ordered "quantite" and "prix".
                // These overwrite the exemplaire's quantity and sale price as strings.
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(listExemplaire.getJSONObject(i).getJSONObject("exemplaire_details"),null);
                exemplaire.setQuantiteAvendre(listExemplaire.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(listExemplaire.getJSONObject(i).get("prix").toString());
                // Every loaded row starts as "Non affecte", which blocks Valider until each row's
                // state changes.
                exemplaire.setEtat("Non affecte");
                ObservableListExemplaireCommande.add(exemplaire);
            }
        } catch (Exception ex) {
                System.out.println("err get exemplaire valider cmd web "+ex);
                // Rethrown after logging so that initWindow can disable validation and alert the
                // user.
                throw ex;
        }
    }
    
    /**
     * Returns false as soon as any row's Etat equals "Non affecte" exactly; the comparison is
     * case-sensitive. An empty table returns true. A row whose Etat is null would throw here.
     */
    private boolean VerfQteExemplaire(){
        for(int i=0;i<TableurCmdMarketPlace.getItems().size();i++){
            ExemplaireModel exm = TableurCmdMarketPlace.getItems().get(i);
            if(exm.getEtat().equals("Non affecte")){
                return false;
            }
        }
        return true;
    }
    
    /**
     * The assignment check runs before the date check, so with both unmet only the quantity alert
     * appears. If the post throws, the exception propagates and the window stays open.
     */
    @FXML
    private void Valider() throws Exception {
        
        // verification qte
        if(VerfQteExemplaire()){
                if(date_livraison_fx.getValue() != null){
                    // LocalDate.toString gives the ISO year-month-day form sent in the order JSON.
                    Commande.setDateLivraison(date_livraison_fx.getValue().toString());
                    // The table's item list is the same ObservableList filled during loading,
                    // carrying any changes made to its exemplaires.
                    Commande.setListeExemplaires(TableurCmdMarketPlace.getItems());
                    
                    JSONObject Myjson = Commande.toJsonCommandeWeb(Commande);
                    NetworkApi.httpPost(Myjson, ExternalRoute.getRouteValiderCommandesMarketPlace());
                    currentWindow.Close();
                }else{
                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                        alert.setTitle("Avertissement");
                        alert.setHeaderText("Alerte :   ");
                        alert.setContentText("La date de livraison est oblegatoir !");
                    }
                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                        alert.setTitle("تحذير");
                        alert.setHeaderText("تحذير :   ");
                        alert.setContentText("تاريخ التسليم إلزامي!");
                    }
                    alert.showAndWait();
                }
            }else{
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   ");
                    alert.setContentText("La quantité doit être ajoutée pour tous les produits!");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    alert.setTitle("تحذير");
                    alert.setHeaderText("تحذير :   ");
                    alert.setContentText("يجب إضافة الكمية لكل المنتجات !");
                }
                alert.showAndWait();
            }
      
    }

    /**
     * The address shown comes from the order's livraison, not from the client record.
     */
    public void InitDetails() {
        NomClient.setText(Commande.getClient().getNom());
        emailClient.setText(Commande.getClient().getEmail());
        telephoneClient.setText(Commande.getClient().getPhone());
        AdresseClient.setText(Commande.getLivraison().getAdresse());
    }
    
    
    /**
     * Sets French texts on labels, column headers, the date prompt and the button; the added
     * button column header is not covered.
     */
    @FXML public void VersionFR() {
        
          fx_totalTTC.setText("Total TTC");
          fx_restant.setText("Reste");
          fx_infos_client.setText("Information de client");
          fx_Nomclient.setText("Nom de client  :");
          fx_exalilClient.setText("Email de client  :");
          fx_TeleClient.setText("Telephone de client  :");
          fx_AdresseClient.setText("Adresse de client  :");
          fx_labelPannier.setText("les exemplaires de la commande ");
          col_designation.setText("Désignation ");
          col_marque.setText("Marque");
          col_qantite.setText("Quantité");
          col_prix.setText("Prix");
          col_etat.setText("Etat");
          date_livraison_fx.setPromptText("Date de livraison");
          btnValider.setText(" Valider  la commande ");

    }

    /**
     * Arabic counterpart of VersionFR, covering the same controls.
     */
    @FXML public void VersionArb() {
          
          fx_totalTTC.setText("المبلغ الاجمالي شامل لضريبة");
          fx_restant.setText("المبلغ المتبقي");
          fx_infos_client.setText("معلومات زبون");
          fx_Nomclient.setText("اسم الزبون  :");
          fx_exalilClient.setText("بريد الالكتروني لزبون  :");
          fx_TeleClient.setText("هاتف زبون  :");
          fx_AdresseClient.setText("عنوان زبون :");
          fx_labelPannier.setText("منتجات الطلب");
          col_designation.setText("اسم ");
          col_marque.setText("العلامة التجارية");
          col_qantite.setText("الكمية");
          col_prix.setText("سعر");
          col_etat.setText("الحالة");
          date_livraison_fx.setPromptText("تاريخ التوصيل");
          btnValider.setText("تأكيد الطلب ");
        

    }
    
    // rows whose exemplaire is already assigned are shown in green
    private void VerfValidation(){
        // Only an Etat exactly equal to "Affecte" turns a row green. Any other value, including
        // "Non affecte", leaves the default style.
        TableurCmdMarketPlace.setRowFactory(tv -> new TableRow<ExemplaireModel>() {
                     @Override
                     protected void updateItem(ExemplaireModel produit, boolean empty) {
                     super.updateItem(produit, empty);   
                     if (produit != null && !empty) {

                         if (produit.getEtat().equals("Affecte")) {
                             setStyle("-fx-background-color: green;");
                         } else {
                             // The style is reset explicitly because rows are reused. Otherwise a
                             // row that once held an assigned exemplaire would stay green for
                             // other items or when empty.
                             setStyle(""); 
                         }
                     } else {
                         setStyle(""); 
                     }
                     }
        });
    }
}
