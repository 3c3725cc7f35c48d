/*
 * Builds and submits a purchase order from a JavaFX window, in French or Arabic depending on the
 * logged-in user's language. The supplier starts as the logged-in user's supplier. The depot list
 * is fetched over HTTP when the window loads. Articles reach the basket table in three ways: a
 * barcode typed in the search field, a pick from the depot stock window, or a list passed in from
 * outside. Each row's quantity can be edited or the row removed. On submit, every quantity is
 * checked and the order is sent as JSON to either the create route or the update route. One of the
 * init methods must first set the window so that it can be closed after the post.
 */
package torlabex.CommandeAchat;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextArea;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Achats.ListFournisseurController;
import torlabex.Fournisseurs.DetailsFournisseurController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.CommandeAchatModel;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.MarqueModel;
import torlabex.Models.ModeleFournisseur;
import torlabex.Routage.ExternalRoute;
import torlabex.components.CustomAlerts;
import torlabex.components.WindowsComponent;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FXML controller for the purchase-order window. The basket list, the selected supplier id and the
 * update flag are shared by the table actions, the barcode handler and the submit action.
 */
public class DetailsCommandeAchatController implements Initializable {
    
    
    @FXML
    private TableView<ExemplaireModel> TableurPannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_depot_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_designation_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_marque_pannier;
    @FXML
    private TableColumn<ExemplaireModel, Integer> col_qantite_pannier;
    @FXML
    private JFXComboBox<String> depotCombobox ;
    @FXML
    private ImageView code_barre_fx;
    @FXML
    private VBox card_code_barre;
    
    /**
     * Static, so this field is shared by every instance of the window, not held per window.
     */
    static ExemplaireModel CurrentObjetStock = null ;
    /**
     * Static and reassigned in initialize, so opening another order window replaces the list that
     * any earlier window still reads. Its order matches the combobox items, which lets a selected
     * index be used directly as a list index.
     */
    static ObservableList<DepotModel> listDepots ;
    static ObservableList<ExemplaireModel> listExemplaireStock ;
    
    //--- create observable liste
    ObservableList<ExemplaireModel> listExemplairesPannier = FXCollections.observableArrayList() ;
    
    @FXML
    private JFXTextArea details_fx;
    
    /**
     * Id of the order being edited. It is set only by initForUpdate and is used to build the
     * update route on submit.
     */
    String commandeAchatID="";
    /**
     * True once initForUpdate has run. Submit then posts to the update route and skips the
     * missing-supplier check.
     */
    private boolean isUpdated = false ;
    
    WindowsComponent currentWindow ;
    @FXML
    private TextField Text_Recherche;
    
    FilteredList<ExemplaireModel> filterdata ;
    @FXML
    private FontAwesomeIconView flash_icon;
    @FXML
    private VBox partieStock;
    @FXML
    private HBox Partie_Exemplaire;
    @FXML
    private Label label_fournisseur_fx;
    
     /**
      * An empty string means no supplier. initialize fills it from the logged-in user, and
      * selectFournisseur and initForUpdate overwrite it.
      */
     String fournisseurID = "";
    @FXML
    private Button add_fournisseur;
    @FXML
    private Label titre;
    @FXML
    private JFXButton btn_addfournisseur;
    @FXML
    private Label fx_fournisseur;
    @FXML
    private Label fx_code_barre;
    @FXML
    private Label fx_pannier;
    @FXML
    private HBox Hfournisseur;
    @FXML
    private JFXButton fx_selectprod;
    @FXML
    private JFXButton btnValider;
    @FXML
    private JFXButton btnValider1;
    
    
    /**
     * Labels are set first, so the action column and its menu items, which read the same language
     * setting, stay consistent with them. Any failure in the table setup or the depot fetch is
     * only printed; the barcode handler and the supplier label are set up anyway.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if( FXMLLoginController.user.getLangage().equals("fr"))
            VersionFR();
        if(FXMLLoginController.user.getLangage().equals("arb"))
            VersionArb();
        
        // The lists must exist before GetListeDepots fills listDepots; otherwise clear() would
        // fail on a null list.
        try {
            listDepots = FXCollections.observableArrayList() ;
            listExemplaireStock = FXCollections.observableArrayList();
            setCellTable1();
            addButtonToTable();
            GetListeDepots();
        }catch(Exception e){
            e.printStackTrace();
        }
        // Installed outside the try, so barcode search is wired even when the depot request
        // failed. In that case its own lookups into listDepots will fail and be caught.
        FiltrageExemplaireParCodeBarre() ;
        
        // The default supplier is the logged-in user's supplier, so a new order normally passes
        // the missing-supplier check in valider_operation.
        label_fournisseur_fx.setText(FXMLLoginController.user.getFournisseur().getNom());
        fournisseurID=FXMLLoginController.user.getFournisseur().getId();
        
        // The tooltip is installed when the pointer leaves the button, so it only shows from the
        // next hover on. Each exit installs a fresh Tooltip in place of the last.
        add_fournisseur.setOnMouseExited(event -> {
            Tooltip tooltip = new Tooltip("Ajouter une nouvelle fournisseur");
            Tooltip.install(add_fournisseur, tooltip);
        }); 
    }
    
    /**
     * Brand and depot are nested objects, so those two columns unwrap them by hand and show an
     * empty string when they are null. The other two columns read bean properties by name.
     */
    private void setCellTable1() {
        col_marque_pannier.setCellValueFactory(cellData -> {
            MarqueModel marqueModel =cellData.getValue().getMarque();
            String designation = marqueModel!=null?marqueModel.getDesignation():"";
            return new SimpleStringProperty(designation);
        });
        
        col_depot_pannier.setCellValueFactory(cellData -> {
            DepotModel depotModel = cellData.getValue().getDepotForAchat();
            String designation = depotModel!=null?depotModel.getDesignation():"";
            return new SimpleStringProperty(designation);
        });
        
        // PropertyValueFactory looks up getDesignation and getQuantiteAcheter by reflection, so
        // renaming those getters in ExemplaireModel would silently blank these columns.
        col_designation_pannier.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_qantite_pannier.setCellValueFactory(new PropertyValueFactory<>("quantiteAcheter"));
    }
    
    /**
     * Replaces listDepots with the depots returned under "data". The combobox is rebuilt from
     * their designations in the same order, so combobox index i always names listDepots.get(i).
     */
    private void GetListeDepots() throws Exception{
        listDepots.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDepot());
        JSONArray element = objectTMP.getJSONArray("data");
        for(int i=0 ; i<element.length() ; i++)
             listDepots.add(DepotModel.fromJson(element.getJSONObject(i)));
        
        // Only designations are shown. Callers map the selected index back to listDepots instead
        // of looking up by name, so two depots with the same name stay distinct.
        depotCombobox.setItems(listDepots.stream()
                .map(DepotModel::getDesignation)
                .collect(Collectors.toCollection(FXCollections::observableArrayList)));
        
        // Preselects the first depot. Submit, barcode search and SelectExemplaire all read the
        // selected index and would get -1 without a selection.
        depotCombobox.getSelectionModel().select(0);
    }
    
     //---colonne des actions du pannier (modifier / supprimer)
    private void addButtonToTable() {
        // The header text depends on the language. The cells carry no value (Void) and only host
        // the row's action menu.
        TableColumn<ExemplaireModel, Void> colBtn = null;
        if(FXMLLoginController.user.getLangage().equals("fr"))
            colBtn = new TableColumn<>("Plus info");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            colBtn = new TableColumn<>("المزيد");
        
        // Each cell owns one MenuButton with an edit item and a delete item. The row it acts on is
        // found at click time through getIndex, so a recycled cell always acts on its current row.
        Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {
            @Override
            public TableCell<ExemplaireModel, Void> call(final TableColumn<ExemplaireModel, Void> param) {
                // The instance initializer builds the menu once per cell, not on every updateItem
                // call.
                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {
                    
                    private MenuItem item1 = null;
                    private MenuItem item2 = null;
                    private final MenuButton btn = new MenuButton();
                    {
                        if( FXMLLoginController.user.getLangage().equals("fr")){
                            item1 = new MenuItem("Modifier");
                            item2 = new MenuItem("Supprimer");
                        }
                        if(FXMLLoginController.user.getLangage().equals("arb")){
                            item1 = new MenuItem("تغيير");
                            item2 = new MenuItem("حذف");
                        }
                        
                        FontAwesomeIconView more = new FontAwesomeIconView();
                        more.setGlyphName("ELLIPSIS_H");
                        more.setFill(javafx.scene.paint.Color.BLACK);
                        more.setSize("15");
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(javafx.scene.paint.Color.BLACK);
                        update.setSize("15");
                        item1.setGraphic(update);
                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(javafx.scene.paint.Color.BLACK);
                        delete.setSize("15");
                        item2.setGraphic(delete);
                        
                        btn.getItems().add(item1);
                        btn.getItems().add(item2);
                        btn.setGraphic(more);
                        
                        // Edit asks for a new quantity. Any IOException is printed and the table
                        // is refreshed either way.
                        item1.setOnAction((ActionEvent e) -> {
                            ExemplaireModel element =  getTableView().getItems().get(getIndex());
                            try {
                                Modifier(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            TableurPannier.refresh();
                        });
                        
                        // Removes from the basket list itself, not from the table's item list.
                        // This works because the table is given listExemplairesPannier in every
                        // place that sets its items.
                        item2.setOnAction((ActionEvent e) -> {
                            ExemplaireModel element = getTableView().getItems().get(getIndex());
                            // With a depot set, only rows whose id and depot id both match are
                            // removed. For example, article 7 in depot A is removed while article
                            // 7 in depot B stays. Without a depot, every row with that id goes.
                            if(element.getDepotForAchat() != null){
                                listExemplairesPannier.removeIf(elemntTMP -> elemntTMP.getId().equals(element.getId()) && elemntTMP.getDepotForAchat().getId().equals(element.getDepotForAchat().getId()));
                            }
                            else {
                                listExemplairesPannier.removeIf(elemntTMP -> elemntTMP.getId().equals(element.getId()));
                            }
                            TableurPannier.refresh();
                        });
                    }
                    
                    // Empty rows get no graphic, so the menu only appears on rows that hold an
                    // article.
                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            setGraphic(btn);
                        }
                    }
                };
                return cell;
            }
        };
        
        colBtn.setCellFactory(cellFactory);
        TableurPannier.getColumns().add(colBtn);
    }
    
    /**
     * The entered text is stored as the quantity without any check here. VerQuantiteAchter rejects
     * bad values only at submit time.
     */
    private void Modifier(ExemplaireModel exemplaireTMP) throws IOException{
        TextInputDialog dialog = new TextInputDialog();
        if(FXMLLoginController.user.getLangage().equals("fr")){
            dialog.setTitle("Input Dialog");
            dialog.setHeaderText("S'il vous plait entrer une quantité:");
            dialog.setContentText("Quantité:");
        }
        if(FXMLLoginController.user.getLangage().equals("arb")){
            dialog.setTitle("واجهة الإدخال");
            dialog.setHeaderText("الرجاء إدخال الكمية:");
            dialog.setContentText("الكمية:");
        }
        
        // If the dialog is cancelled, the optional is empty and the quantity is left unchanged.
        dialog.showAndWait().ifPresent(quantite -> {
            exemplaireTMP.setQuantiteAcheter(quantite);
            TableurPannier.refresh();
        });
    
    }
    
    /**
     * Public entry point for adding one article from outside. It applies the same duplicate check
     * and quantity prompt as the barcode path.
     */
    public void selectExemplaireFromStock(ExemplaireModel exemplaireTMP) throws IOException{
        // contains relies on ExemplaireModel's equals. If that is identity, the same article
        // fetched again as a new object would not count as a duplicate.
        if(TableurPannier.getItems().contains(exemplaireTMP)){
            if(FXMLLoginController.user.getLangage().equals("fr"))
                CustomAlerts.EmptyField("Vous avez déja sélectionner cet article");
            if(FXMLLoginController.user.getLangage().equals("arb"))
                CustomAlerts.EmptyField("لقد قمت بالفعل بتحديد هذا العنصر");
        }
        else{
            TextInputDialog dialog = new TextInputDialog();
            if(FXMLLoginController.user.getLangage().equals("fr")){
                dialog.setTitle("Input Dialog");
                dialog.setHeaderText("S'il vous plait entrer une quantité:");
                dialog.setContentText("Quantité:");
            }
            if(FXMLLoginController.user.getLangage().equals("arb")){
                dialog.setTitle("واجهة الإدخال");
                dialog.setHeaderText("الرجاء إدخال الكمية:");
                dialog.setContentText("الكمية:");
            }
            // The article is added only when a quantity is confirmed. The table is pointed at the
            // basket list again so that it shows it even if it was never set before.
            dialog.showAndWait().ifPresent(quantite -> {
                exemplaireTMP.setQuantiteAcheter(quantite);
                listExemplairesPannier.add(exemplaireTMP);
                TableurPannier.setItems(listExemplairesPannier);
            });
        }
    }
    
     /**
      * Runs the quantity check first. Then it requires a supplier unless editing, builds the order
      * from the details text, the selected depot and the basket, posts it, and closes the window.
      */
     @FXML
    private void valider_operation(ActionEvent event) throws Exception {
        // Quantity errors are reported before the supplier check, so the user fixes quantities
        // first.
        if(VerQuantiteAchter()){
            // An existing order may be resubmitted without a supplier. A new order needs a
            // non-empty supplier id.
            if(fournisseurID.isEmpty() && !isUpdated){
                Alert alert = new Alert(Alert.AlertType.ERROR);
                if( FXMLLoginController.user.getLangage().equals("fr")){
                    alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   " );
                    alert.setContentText("Vous devez choisir le fournisseur ou renseigner la liste des produit en stock d'achat!");
                }
                if( FXMLLoginController.user.getLangage().equals("arb")){
                    alert.setTitle("تحذير");
                    alert.setHeaderText("تحذير :   " );
                    alert.setContentText("يجب عليك اختيار المورد أو إدخال قائمة المنتجات المتوفرة للشراء!");
                }
                alert.showAndWait();
            }
            else{
                // The index from the combobox is valid in listDepots because both were filled in
                // the same order by GetListeDepots.
                DepotModel depotTMP = listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex());
                CommandeAchatModel commandeTMP= new CommandeAchatModel(details_fx.getText() ,depotTMP,listExemplairesPannier);
                // The supplier is attached only when one is chosen. The model is rebuilt from the
                // id and the label text rather than from a fetched supplier object.
                if(!fournisseurID.isEmpty()){
                    ModeleFournisseur fournisseurTMP=new ModeleFournisseur();
                    fournisseurTMP.setId(fournisseurID);
                    fournisseurTMP.setNom(label_fournisseur_fx.getText());
                    commandeTMP.setFournisseur(fournisseurTMP);
                }
                // isUpdated picks the route: the update route with the stored order id when
                // editing, otherwise the create route.
                JSONObject Myjson = commandeTMP.toJson(commandeTMP);
                if(isUpdated)
                    NetworkApi.httpPost(Myjson, ExternalRoute.getRouteUpdateCommandesAchat(commandeAchatID));
                else
                    NetworkApi.httpPost(Myjson, ExternalRoute.getRoutePostCommandesAchat());
                // Needs currentWindow to be set by initWindow, initForUpdate or
                // initForExemplaireRepture before submit; otherwise this call fails on null.
                currentWindow.Close();
            }
        }
    }
    
    /**
     * Gives the controller the window it must close after a successful submit.
     */
    public void initWindow(WindowsComponent currentWindow){
        this.currentWindow = currentWindow ;
    }
    /**
     * Fills the window from an existing order. It sets edit mode, details, barcode image,
     * supplier, and a basket rebuilt from the server's copy of the order.
     */
    public void initForUpdate(CommandeAchatModel data,WindowsComponent windTMP) throws Exception{
        String codebarre = null;
        // The first request only fetches the barcode. Any failure is swallowed, so a missing or
        // unreadable codeBarre leaves the image empty instead of stopping the load.
        try{
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesAchatParId(data.getId()));
            objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        }
        catch(Exception e){ }
        
        // From here on, submit sends to the update route for this order's id.
        isUpdated = true;
        this.currentWindow = windTMP;
        this.commandeAchatID = data.getId();
        this.details_fx.setText(data.getDetails());
        if(codebarre != null){
            System.out.println("code barre"+codebarre);
            this.code_barre_fx.setImage(new Image(codebarre));
        }
        if(data.getFournisseur()!=null){
            fournisseurID=data.getFournisseur().getId();
            label_fournisseur_fx.setText(data.getFournisseur().getNom());
        }
        else{
            label_fournisseur_fx.setText("aucun");
            fournisseurID="";
        }
        // The basket is cleared before reloading, so calling this twice does not duplicate rows.
        listExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesAchatParId(data.getId()));
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        for(int i=0 ; i<element.length() ; i++){
            // Each article is built from its "exemplaire_details" and given the order's single
            // depot, so every row of an edited order shows the same depot.
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),DepotModel.fromJson(objectTMP.getJSONObject("data").getJSONObject("depot")));
            // toString turns a numeric quantity into text. For example, 3 becomes "3", the string
            // form the quantity setter and VerQuantiteAchter expect.
            exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite").toString());
            listExemplairesPannier.add(exemplaire);
        }
        TableurPannier.setItems(listExemplairesPannier);
    }
    
    //--- pour le text_recherche
    private void FiltrageExemplaireParCodeBarre(){
        // Enter triggers a lookup of the typed barcode in the selected depot. The field is cleared
        // after every Enter, whether or not anything was found.
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if(e.getCode()== KeyCode.ENTER){
                    // A blank field still reaches the clear below but sends no request.
                    if(Text_Recherche.getText()!= null && !Text_Recherche.getText().isEmpty()){
                        ObservableList<ExemplaireModel> sortedData=FXCollections.observableArrayList();
                        try{
                            // The chosen depot is passed to the request and also stamped on each
                            // result as its purchase depot. The delete action later matches on
                            // that depot.
                            String depotID = listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()).getId();
                            sortedData.clear();
                            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteExemplaireParCodeBarre(depotID ,Text_Recherche.getText()));
                            JSONArray element = objectTMP.getJSONArray("data");
                            for(int i=0 ; i<element.length() ; i++){
                                ExemplaireModel exemplaire=ExemplaireModel.fromJson(element.getJSONObject(i),null);
                                exemplaire.setDepotForAchat(listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()));
                                sortedData.add(exemplaire);
                            }
                        }catch(Exception ex){
                            System.out.println("err :"+ex);
                        }
                        // Only an exact single match is added. Zero matches, several matches, or a
                        // failed request (which leaves the list empty) add nothing and show no
                        // message.
                        if (!sortedData.isEmpty() && sortedData.size() == 1) {
                            ExemplaireModel exemplaireTMP = sortedData.get(0);
                            // Same duplicate rule as selectExemplaireFromStock. A match already in
                            // the basket raises an alert instead of a quantity prompt.
                            if(TableurPannier.getItems().contains(exemplaireTMP)){
                                if(FXMLLoginController.user.getLangage().equals("fr"))
                                    CustomAlerts.EmptyField("Vous avez déja sélectionner cet article");
                                if(FXMLLoginController.user.getLangage().equals("arb"))
                                    CustomAlerts.EmptyField("لقد قمت بالفعل بتحديد هذا العنصر");
                            }
                            else{
                                TextInputDialog dialog = new TextInputDialog();
                                if(FXMLLoginController.user.getLangage().equals("fr")){
                                    dialog.setTitle("Input Dialog");
                                    dialog.setHeaderText("S'il vous plait entrer une quantité:");
                                    dialog.setContentText("Quantité:");
                                }
                                if(FXMLLoginController.user.getLangage().equals("arb")){
                                    dialog.setTitle("واجهة الإدخال");
                                    dialog.setHeaderText("الرجاء إدخال الكمية:");
                                    dialog.setContentText("الكمية:");
                                }
                                dialog.showAndWait().ifPresent(quantite -> {
                                    exemplaireTMP.setQuantiteAcheter(quantite);
                                    listExemplairesPannier.add(exemplaireTMP);
                                    TableurPannier.setItems(listExemplairesPannier);
                                });
                            }
                        }
                    }
                    // Clearing here lets a scanner send the next code straight into an empty
                    // field.
                    Text_Recherche.clear();
                }
            }
        });
    }
    
    /**
     * Starts the window with a given list of articles already in the basket. It removes the
     * stock-search part and the flash icon, so articles can only be edited or deleted, not added.
     */
    public void initForExemplaireRepture(ObservableList<ExemplaireModel> ExemplairesRepture , WindowsComponent currentWindow){
        this.currentWindow = currentWindow ;
        // removeAll only removes nodes that are children of Partie_Exemplaire; any other listed
        // node is ignored.
        Partie_Exemplaire.getChildren().removeAll(partieStock,flash_icon);
        listExemplairesPannier.addAll(ExemplairesRepture);
        TableurPannier.setItems(listExemplairesPannier);
    }
    
    /**
     * Returns false and shows one alert at the first row whose quantity is not a positive number.
     * An empty basket passes, since the loop never runs.
     */
    private  boolean VerQuantiteAchter(){
        for(int i = 0; i < TableurPannier.getItems().size(); i++){
            double quantite;
            try {
                // For example, "2.5" parses to 2.5 and passes, while "abc" and a null quantity
                // both fall back to 0 and fail.
                quantite = Double.parseDouble(TableurPannier.getItems().get(i).getQuantiteAcheter());
            } catch (NumberFormatException | NullPointerException e) {
                quantite = 0;
            }
            // Written as !(q > 0) so that "NaN", which parses without error but compares false, is
            // rejected along with zero and negative values.
            if(!(quantite > 0)){
                Alert alert = new Alert(Alert.AlertType.ERROR);
                if( FXMLLoginController.user.getLangage().equals("fr")){
                    alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   " );
                    alert.setContentText("La quantité à acheter de chaque article doit être supérieure à 0");
                }
                if( FXMLLoginController.user.getLangage().equals("arb")){
                    alert.setTitle("تحذير");
                    alert.setHeaderText("تحذير :   " );
                    alert.setContentText("يجب أن تكون الكمية المراد شراؤها لكل عنصر أكبر من 0");
                }
                alert.showAndWait();
                return false ;
            }
        }
        return true ;
    }
    
    /**
     * Opens the depot stock picker for the selected depot and hands it this controller, so picks
     * can be sent back into this basket.
     */
    @FXML
    private void SelectExemplaire(ActionEvent ev) throws Exception{
        WindowsComponent windowsTMP = new WindowsComponent();
        //--- chargement de la fenetre ExemplaireParDepot
        FXMLLoader fxmlLoader = new FXMLLoader(this.getClass().getResource("/torlabex/CommandeAchat/ExemplaireParDepot.fxml"));
        Parent root = fxmlLoader.load();
        ExemplaireParDepotController controller = fxmlLoader.getController(); 
        // The depot is looked up by the combobox index, which matches listDepots order.
        controller.initWindow(windowsTMP,listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()),this);
        windowsTMP.OpenWithParametrs(root,"Ajouter client", false);
    }
    
     /**
      * Opens the supplier list, then reads the chosen supplier from its controller. The id and
      * label are updated together so that submit sends a matching pair.
      */
     @FXML
    private void selectFournisseur() throws Exception{
        WindowsComponent windowsTMP = new WindowsComponent();
        //--- chargement de la fenetre ListFournisseur
        FXMLLoader fxmlLoader = new FXMLLoader(this.getClass().getResource("/torlabex/Achats/ListFournisseur.fxml"));
        Parent root = fxmlLoader.load();
        ListFournisseurController controller = fxmlLoader.getController(); 
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root,"Selectionné un fournisseur", false);
        // The result is read right after the window call. The returned supplier's id and name
        // replace the current ones.
        ModeleFournisseur fournisseurTMP = controller.selectFournisseur();
        fournisseurID=fournisseurTMP.getId();
        label_fournisseur_fx.setText(fournisseurTMP.getNom());
    }
    
    /**
     * Opens the supplier creation window. Nothing from it is read back, so the current supplier is
     * not changed here.
     */
    @FXML
    private void AjouterNvFournisseur(ActionEvent ev) throws Exception{
        WindowsComponent windowsTMP = new WindowsComponent();
        //--- chargement de la fenetre DetailsFournisseur
        FXMLLoader fxmlLoader = new FXMLLoader(this.getClass().getResource("/torlabex/Fournisseurs/DetailsFournisseur.fxml"));
        Parent root = fxmlLoader.load();
        DetailsFournisseurController controller = fxmlLoader.getController(); 
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root,"Ajouter client", false);
    }
    
    /**
     * Applies French texts and a left-to-right order to the supplier row.
     */
    @FXML
    public  void VersionFR(){
         titre.setText("Commande d'achat");
         btn_addfournisseur.setText("(F4) +fournisseur");
         fx_fournisseur.setText("                           Fournisseur:");
         fx_code_barre.setText("Code barre de la commande");
         fx_pannier.setText("Pannier des produits sélectionnés");
         fx_selectprod.setText("Sélectionner par recherche (F5)");
         
         // Children are removed before being re-added, because JavaFX rejects adding a node that
         // is already a child. That would happen if the FXML already holds them.
         Hfournisseur.setAlignment(Pos.TOP_LEFT);
         Hfournisseur.getChildren().removeAll(btn_addfournisseur,fx_fournisseur,label_fournisseur_fx,add_fournisseur);
         Hfournisseur.getChildren().addAll(btn_addfournisseur,fx_fournisseur,label_fournisseur_fx,add_fournisseur);
         
        col_depot_pannier.setText("Depot");
        col_designation_pannier.setText("Désignation Matiere");
        col_marque_pannier.setText("Marque");
        col_qantite_pannier.setText("Quantité");
        btnValider.setText("Valider la commande");
        btnValider1.setText("Annuler la commande");
        Text_Recherche.setPromptText("tapez pour chercher un produit ");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        
        
        details_fx.setPromptText("Détails de la commande");
         
    }
    
    /**
     * Applies Arabic texts and right alignment. The supplier row is reversed so that it reads
     * right to left.
     */
    @FXML
    public  void VersionArb(){
         titre.setText("طلب شراء");
         btn_addfournisseur.setText("(F4) +المورد");
         fx_fournisseur.setText("المورد:                                              ");
         fx_fournisseur.setAlignment(Pos.TOP_RIGHT);
         
         fx_code_barre.setText("الباركود الخاص بالطلب");
         fx_pannier.setText("سلة المنتجات المختارة");
         fx_selectprod.setText("التحديد حسب البحث (F5)");
         
         // Same remove-then-add as VersionFR, but in reverse order: the add button first and the
         // F4 button last.
         Hfournisseur.setAlignment(Pos.TOP_RIGHT);
         Hfournisseur.getChildren().removeAll(btn_addfournisseur,fx_fournisseur,label_fournisseur_fx,add_fournisseur);
         Hfournisseur.getChildren().addAll(add_fournisseur,label_fournisseur_fx,fx_fournisseur,btn_addfournisseur);
         
        col_depot_pannier.setText("مخزن");
        col_designation_pannier.setText("الاسم ");
        col_marque_pannier.setText("العلامة التجارية");
        col_qantite_pannier.setText("الكمية الموجودة");
        btnValider.setText("تأكيد الطلب");
        btnValider1.setText("الغاء الطلب");
        Text_Recherche.setPromptText("اكتب للبحث عن منتج");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        
        
        details_fx.setPromptText("تفاصيل الطلب");
    }
    
}
