/*
 * Runs the window for returning goods from an existing sale: the sale's products fill a stock
 * table, and each click on a row moves one unit into a return basket. A per-row menu lets the user
 * edit or remove basket lines, and validation posts the return to the server. Every change updates
 * the refund field "montant" and the HT, TVA, TTC and balance labels, using the sale's discount,
 * TVA and timbre percentages. The totals are static fields shared by every instance. initialize()
 * must run before initWindow(), which supplies the sale that all price handlers read, so it must
 * come before any user action.
 */
package torlabex.VenteRetourne;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.MarqueModel;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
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
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

public class DetailVenteRetourController implements Initializable {
    @FXML
    private Label fx_totalHT;
    @FXML
    private Label fx_taxes;
    @FXML
    private Label fx_versement;
    @FXML
    private Label fx_totalTTC;
    @FXML
    private Label fx_reste;
    @FXML
    private Label titre1;
    @FXML
    private Label titre2;
    @FXML
    private HBox fxH32;
    @FXML
    private Label montant_ht;
    @FXML
    private HBox fxH33;
    @FXML
    private Label taxes_label;
    @FXML
    private HBox fxH3;
    @FXML
    private Label montant_total;
    @FXML
    private HBox fxH331;
    @FXML
    private Label reste_label;
    @FXML
    private Label versemnt_label;

    @FXML
    private TableView<ExemplaireModel> TableurPannier;

    @FXML
    private TableColumn<ExemplaireModel, String> col_depot_pannier;

    @FXML
    private TableColumn<ExemplaireModel, String> col_designation_pannier;

    @FXML
    private TableColumn<ExemplaireModel, String> col_marque_pannier;

    @FXML
    private TableColumn<ExemplaireModel, String> col_qantite_pannier;

    @FXML
    private TableColumn<ExemplaireModel, String> col_prix_pannier;

    @FXML
    private TableColumn<ExemplaireModel, String> col_total_pannier;


    @FXML
    private TableView<ExemplaireModel> TableauStockExemplaires;
    @FXML
    private TableColumn<ExemplaireModel, String> col_depot;
    @FXML
    private TableColumn<ExemplaireModel, String> col_designation;
    @FXML
    private TableColumn<ExemplaireModel, String> col_marque;
    @FXML
    private TableColumn<ExemplaireModel, String> col_quantite_actuel;
    @FXML
    private TableColumn<ExemplaireModel, String> col_datexpiration;
    @FXML
    private TableColumn<ExemplaireModel, String> col_prix;
    @FXML
    private TableColumn<ExemplaireModel, String> col_total;

    @FXML
    private JFXButton Add_button;

    private WindowsComponent currentWindow;

    /**
     * Holds null until initWindow() sets it. Every handler reads the discount, TVA and timbre
     * percentages from it, so a handler run earlier would hit a NullPointerException.
     */
    private VenteModel vente = null;
    /**
     * The basket holds the same ExemplaireModel objects that the stock table shows, so a quantity
     * change on one object appears in both tables after their refresh() calls.
     */
    ObservableList<ExemplaireModel> ObservableListExemplairesPannier;
    /**
     * These totals are static, so every instance of this controller shares them. initWindow()
     * seeds them, calculeApreModification() adjusts them step by step, and calculeTarif() rebuilds
     * TotalHT from the sale and the basket.
     */
    private static double TotalHT = 0.0;
    private static double TotalTTC = 0.0;
    private static double Tva = 0.0;
    private static double Timbre = 0.0;
    /**
     * Holds the overpayment surplus that calculeTarif() last added to the refund field. The next
     * call adds only the difference: if the surplus goes from 500 to 300, the field drops by 200.
     */
    private double surplusRetour = 0.0;

    @FXML
    private TextField montant;

    @FXML
    private Label fx_montant;

    @FXML
    private Button btn_listeVersement;

    @FXML
    private Label fx_remise;

    @FXML
    private Label remise;

    /**
     * Ajouter un exemplaire aux tableau de pannier a partir de stock
     **/

    @FXML
    void selectExemplaireFromStock(MouseEvent event) {
        // A click on an empty part of the table selects nothing, and the method simply returns.
        ExemplaireModel exemplaireTMP = TableauStockExemplaires.getSelectionModel().getSelectedItem();
        if (exemplaireTMP == null) {
            return;
        }
        // Quantities and prices are stored as strings and parsed at each use, so a non-numeric
        // value throws NumberFormatException.
        double QuantiteVendu = Double.parseDouble(exemplaireTMP.getQuantiteAvendre());
        // One unit can be returned only while at least one is still counted as sold; otherwise the
        // error alert below is shown.
        if (QuantiteVendu >= 1) {


            // Each click moves exactly one unit from the sold quantity to the returned quantity.
            double currentQuantiteRetourne = Double.parseDouble(exemplaireTMP.getQuantiteRetourne()) + 1; //ajouter 1 au quantite retourné
            double currentQuantiteAvendre = Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) - 1; //enlever 1 au quantite a vendu

            // The row leaves the stock table once nothing sold remains, but the object stays in
            // the basket. The delete handler puts it back.
            if (currentQuantiteAvendre == 0) {
                //enlever de stock quand la quantité est vide
                TableauStockExemplaires.getItems().remove(exemplaireTMP);
            }

            exemplaireTMP.setQuantiteAvendre(currentQuantiteAvendre + "");
            exemplaireTMP.setQuantiteRetourne(currentQuantiteRetourne + "");
            exemplaireTMP.setPrixVente(exemplaireTMP.getPrixVente());
            // Refreshes the basket line total from the new returned quantity and the unit price.
            exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteRetourne(), exemplaireTMP.getPrixVente());
            // The stock row total is the remaining sold quantity times the unit price, for example
            // 3 left at 200 gives "600.0".
            double nrwtotal = currentQuantiteAvendre * Double.parseDouble(exemplaireTMP.getPrixVente());
            exemplaireTMP.setTotalfact(nrwtotal + "");
            System.out.println("setTotalHT :" + exemplaireTMP.getTotalHT());
            // For an item already in the basket, only the refund field grows here, and both tables
            // are refreshed to show the new quantities.
            if (TableurPannier.getItems().contains(exemplaireTMP)) {
                // la remise de la vente est un pourcentage : l'article rendu est compté remisé
                double ht = Double.parseDouble(exemplaireTMP.getPrixVente()) * (1 - Double.parseDouble(vente.getRemise()) / 100.0);
                // Example: price 1000 with a 10% discount and 19% TVA gives ht 900, tva 171 and
                // prix 1071, which is added to the refund.
                double tva = ht * Double.parseDouble(vente.getTva()) / 100.0;
                double prix = ht + tva;
                // The refund field must hold numeric text at this point, or parsing throws.
                double montantRetourne = Double.parseDouble(montant.getText()) + prix;
                montant.setText(montantRetourne + "");

                TableurPannier.refresh();
                TableauStockExemplaires.refresh();
            } else {
                //ajouter l'exmplaire qui sera vendu au tableau du pannier.
                System.out.print("remise :" + remise);
                // la remise de la vente est un pourcentage : l'article rendu est compté remisé
                double ht = Double.parseDouble(exemplaireTMP.getPrixVente()) * (1 - Double.parseDouble(vente.getRemise()) / 100.0);
                double tva = ht * Double.parseDouble(vente.getTva()) / 100.0;
                double prix = ht + tva;
                // The timbre is a percentage of the taxed price and is capped at 10000. For
                // example, 1% of 1071 adds 10.71.
                double timbre = prix * Double.parseDouble(vente.getTimbre()) / 100.0;
                if (timbre > 10000.0) {
                    timbre = 10000.0;
                }
                prix = prix + timbre;
                double montantRetourne = Double.parseDouble(montant.getText()) + prix;
                montant.setText(montantRetourne + "");


                // This is the item's first returned unit, so it joins the basket list and the list
                // is set on the basket table.
                ObservableListExemplairesPannier.add(exemplaireTMP);
                TableurPannier.setItems(ObservableListExemplairesPannier);

                TableauStockExemplaires.refresh();

            }
            // Totals are recomputed from the whole basket after each click. This can also add an
            // overpayment surplus to the refund field.
            calculeTarif();
        } else {
            // The title and text are filled only for "fr" and "arb". Any other language shows the
            // alert with its default texts.
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("La quantite qui vous saisi est superieur a la quantite vendé !!");
            }

            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("الكمية التي أدخلتها أكبر من الكمية المباعة!!");
            }
            alert.showAndWait();
        }

    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The logged-in user's language selects which set of label texts is applied, so
        // FXMLLoginController.user must already be set.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }

        VerfMontant();
        // The basket list must exist before initWindow() clears it and before the first click adds
        // to it.
        ObservableListExemplairesPannier = FXCollections.observableArrayList();
        initTableStock();
        setCellTable1();
        // The menu column is added after the columns declared in the FXML, so it appears last.
        addButtonToTable();
    }

    /**
     * Add a menu button (modify / delete) to each row of the basket table
     **/
    private void addButtonToTable() {
        TableColumn<ExemplaireModel, Void> colBtn = new TableColumn("Plus info");

        Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {
            @Override
            public TableCell<ExemplaireModel, Void> call(final TableColumn<ExemplaireModel, Void> param) {
                // Each cell builds its own menu button and items once, in the initializer block
                // below, and reuses them for whichever row it currently shows.
                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {

                    private final MenuItem item1 = new MenuItem("Modifier");
                    private final MenuItem item2 = new MenuItem("Supprimer");
                    private final MenuButton btn = new MenuButton();

                    {

                        FontAwesomeIconView more = new FontAwesomeIconView();
                        more.setGlyphName("ELLIPSIS_H");
                        more.setFill(javafx.scene.paint.Paint.valueOf("black"));
                        more.setSize("15");

                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(javafx.scene.paint.Paint.valueOf("black"));
                        update.setSize("15");
                        item1.setGraphic(update);

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(javafx.scene.paint.Paint.valueOf("black"));
                        delete.setSize("15");
                        item2.setGraphic(delete);

                        btn.getItems().add(item1);
                        btn.getItems().add(item2);


                        btn.setGraphic(more);

                        item1.setOnAction((ActionEvent e) -> {
                            // The row index is read at click time because cells are reused across
                            // rows as the table scrolls.
                            ExemplaireModel element = getTableView().getItems().get(getIndex());

                            try {
                                // Any exception from the edit dialog, including a non-numeric
                                // quantity, is only printed here and never shown to the user.
                                Modifier(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                        });

                        item2.setOnAction((ActionEvent e) -> {
                            ExemplaireModel element = getTableView().getItems().get(getIndex());

                            // Recomputes the line total from the current returned quantity before
                            // its share is taken back out.
                            element.setTotalHT(element.getQuantiteRetourne(), element.getPrixVente());

                            double montantRetourne = Double.parseDouble(montant.getText());
                            // Takes the line's HT, its TVA and its capped timbre out of the refund
                            // field, never going below zero. For example, a field of 500 minus a
                            // line costing 1071 gives "0".
                            double tvaElement = element.getTotalHT() * Double.parseDouble(vente.getTva()) / 100.0;
                            double prixElement = element.getTotalHT() + tvaElement;
                            double timbreElement = prixElement * Double.parseDouble(vente.getTimbre()) / 100.0;
                            if (timbreElement > 10000.0) {
                                timbreElement = 10000.0;
                            }
                            montantRetourne = montantRetourne - (prixElement + timbreElement);
                            if (montantRetourne > 0) {
                                montant.setText(montantRetourne + "");
                            } else {
                                montant.setText("0");
                            }

                            // Keeps the sold quantity from before the restore: if it was 0, the
                            // row had left the stock table and must be added back.
                            double currentQuantiteAvendre = Double.parseDouble(element.getQuantiteAvendre());

                            double oldtotal = Double.parseDouble(element.getQuantiteRetourne()) * Double.parseDouble(element.getPrixVente());
                            // Passing 0 as the new total gives TotalHT back the discounted value
                            // of every unit returned on this line.
                            calculeApreModification(0.0, oldtotal);

                            // All returned units go back to the sold quantity, so the item returns
                            // to its state before any return.
                            double QuantiteVendu = Double.parseDouble(element.getQuantiteAvendre()) + Double.parseDouble(element.getQuantiteRetourne());
                            element.setQuantiteAvendre(QuantiteVendu + "");
                            element.setQuantiteRetourne("0.0");
                            //enlever de liste
                            ObservableListExemplairesPannier.removeIf(elemntTMP -> elemntTMP.getId().equals(element.getId()));

                            if (currentQuantiteAvendre == 0) {
                                TableauStockExemplaires.getItems().add(element);
                            }


                            TableurPannier.refresh();
                            TableauStockExemplaires.refresh();

                            //recalcule toatal , taxes ,tva,
                            calculeTarif();
                        });

                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows show no menu, so the handlers only ever see an existing row.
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
     * Initialiser les cellules du tableau
     **/
    private void setCellTable1() {

        // A line without a brand shows "/" instead of a blank cell.
        col_marque_pannier.setCellValueFactory(cellData -> {
            MarqueModel marqueModel = cellData.getValue().getMarque();
            String designation = marqueModel != null ? marqueModel.getDesignation() : "/";
            return new SimpleStringProperty(designation);
        });

        col_depot_pannier.setCellValueFactory(cellData -> {
            DepotModel depotModel = cellData.getValue().getDepotForAchat();
            String designation = depotModel != null ? depotModel.getDesignation() : "/";
            return new SimpleStringProperty(designation);
        });
        // PropertyValueFactory finds the getter by property name through reflection, so "TotalHT"
        // resolves to getTotalHT().
        col_designation_pannier.setCellValueFactory(new PropertyValueFactory("designation"));
        col_qantite_pannier.setCellValueFactory(new PropertyValueFactory("quantiteRetourne"));
        col_prix_pannier.setCellValueFactory(new PropertyValueFactory("prixVente"));
        col_total_pannier.setCellValueFactory(new PropertyValueFactory("TotalHT"));
    }

    /**
     * modifier produit from pannier
     **/
    private void Modifier(ExemplaireModel exemplaireTMP) throws IOException {

        // The dialog texts are fixed in French whatever the user's language.
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle("Input Dialog");
        dialog.setHeaderText("S'il vous plait entrer une quantité:");
        dialog.setContentText("Quantité:");
        // This runs only if the user confirms the dialog. Parsing empty or non-numeric text throws
        // inside this lambda, and the exception reaches the catch in the menu item's handler.
        dialog.showAndWait().ifPresent(quantite -> {
            // The available quantity is what is still sold plus what is already returned. For
            // example, 3 sold and 2 returned allow a new returned quantity from 0 to 5.
            double currentQuantiteAvendre = Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) + Double.parseDouble(exemplaireTMP.getQuantiteRetourne());
            double currentQuantiteRetourne = Double.parseDouble(quantite);
            if (currentQuantiteAvendre >= currentQuantiteRetourne) {

                double oldtotal = Double.parseDouble(exemplaireTMP.getQuantiteRetourne()) * Double.parseDouble(exemplaireTMP.getPrixVente());
                // The old and new line totals are undiscounted; calculeApreModification() applies
                // the discount to both.
                double newtotal = Double.parseDouble(quantite) * Double.parseDouble(exemplaireTMP.getPrixVente());
                double Qte_reste = Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) - Double.parseDouble(exemplaireTMP.getQuantiteRetourne());
                // The refund field first loses the old returned quantity times the unit price,
                // before the new line price is added back below.
                double montantRetourne = Double.parseDouble(montant.getText()) - (Double.parseDouble(exemplaireTMP.getQuantiteRetourne()) * Double.parseDouble(exemplaireTMP.getPrixVente()));
                exemplaireTMP.setQuantiteRetourne(quantite);
                System.out.println("Qte_reste  :" + Qte_reste);
                double reste = (Qte_reste * Double.parseDouble(exemplaireTMP.getPrixVente())) - vente.getVersementsTotal();
                System.out.println("tessss reste  :" + reste);
                // Swaps the old line's discounted HT for the new one in the shared TotalHT.
                calculeApreModification(newtotal, oldtotal);
                // The sold quantity becomes available minus the new returned quantity, for example
                // 5 - 4 = 1.
                double QuantiteRest = currentQuantiteAvendre - currentQuantiteRetourne;
                exemplaireTMP.setQuantiteAvendre(QuantiteRest + "");
                // The row leaves the stock table when the sold quantity reaches zero.
                if (Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) == 0) {
                    TableauStockExemplaires.getItems().remove(exemplaireTMP);
                }

                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteRetourne(), exemplaireTMP.getPrixVente());

                exemplaireTMP.setQuantiteRetourne(quantite + "");
                double remise = Double.parseDouble(vente.getRemise());

                // Example: a new line total of 2000 with 10% discount, 19% TVA and 1% timbre gives
                // 1800, then 2142, then 2163.42, which is added to the refund.
                double ht = exemplaireTMP.getTotalHT() * (1 - remise / 100.0);
                double tva = ht * Double.parseDouble(vente.getTva()) / 100.0;
                double prix = ht + tva;
                double timbre = prix * Double.parseDouble(vente.getTimbre()) / 100.0;
                if (timbre > 10000.0) {
                    timbre = 10000.0;
                }
                prix = prix + timbre;
                montantRetourne = montantRetourne + prix;
                montant.setText(montantRetourne + "");

                TableurPannier.refresh();
                TableauStockExemplaires.refresh();
            } else {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   ");
                    alert.setContentText("La quantite qui vous saisi est superieur a la quantite vendé !!");
                }

                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    alert.setTitle("تحذير");
                    alert.setHeaderText("تحذير :   ");
                    alert.setContentText("الكمية التي أدخلتها أكبر من الكمية المباعة!!");
                }
                alert.showAndWait();
            }
        });

    }

    /**
     * calcule le toatal , taxes ,tva,
     **/
    public void calculeTarif() {
        // US symbols with '.' as the separator keep the label text parseable by Double.parseDouble
        // in the listeners set up in VerfMontant().
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("#0.00", symbols);
        String formattedNumber = "";
        // Starts from the sale's HT and subtracts each basket line's discounted HT. For example,
        // 5000 minus a 1000 line at 10% discount gives 4100.
        double localTotalHT = Double.parseDouble(vente.getTotalHT());
        System.out.println("TotalHT :" + TotalHT);
        for (ExemplaireModel exemplaireModel : ObservableListExemplairesPannier) {
            localTotalHT = localTotalHT - exemplaireModel.getTotalHT() * (1 - Double.parseDouble(vente.getRemise()) / 100.0);
            System.out.println("TotalHT apre :" + TotalHT);
        }
        TotalHT = localTotalHT;
        // TVA and timbre are percentages of the sale. The timbre is taken on the TTC and capped at
        // 10000 before being added.
        Tva = TotalHT * (Double.parseDouble(vente.getTva()) / 100.0);
        TotalTTC = TotalHT + Tva;
        Timbre = TotalTTC * (Double.parseDouble(vente.getTimbre()) / 100.0);
        if (Timbre > 10000.0) {
            Timbre = 10000.0;
        }
        TotalTTC = TotalTTC + Timbre;
        // A negative balance means the customer has paid more than the reduced total.
        double reste = TotalTTC - vente.getVersementsTotal();

        // Example: a TTC of 4000 against 4500 paid gives a balance of -500 and a surplus of 500.
        // With a previous surplus of 0, the refund field grows by 500.
        double surplus = reste < 0 ? -reste : 0.0;
        if (surplus != surplusRetour) {
            double montantRetour = surplus - surplusRetour + Double.parseDouble(montant.getText());
            montant.setText(montantRetour + "");
        }
        surplusRetour = surplus;

        // The label listeners clamp negative values to "0.0", so a negative balance is never
        // displayed.
        taxes_label.setText(decimalFormat.format(Tva));
        reste_label.setText(decimalFormat.format(reste));
        montant_total.setText(decimalFormat.format(TotalTTC));
        montant_ht.setText(decimalFormat.format(TotalHT));


    }

    /**
     * calcule le toatal , taxes ,tva apres modification
     **/
    public void calculeApreModification(double newtotal, double oldtotal) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("#0.00", symbols);
        String formattedNumber = "";
        // la remise est un pourcentage, déjà dans le HT de la vente : les articles rendus en retirent leur part remisée
        double remise = Double.parseDouble(vente.getRemise());
        // Adds back the old line and subtracts the new one, both discounted. For example, 4100 +
        // 900 - 1800 = 3200 with a 10% discount, old 1000 and new 2000. This relies on TotalHT
        // being current.
        TotalHT = TotalHT + oldtotal * (1 - remise / 100.0);
        System.out.println("oldtotal :" + TotalHT);
        TotalHT = TotalHT - newtotal * (1 - remise / 100.0);
        System.out.println("oldtotal :" + TotalHT);
        Tva = TotalHT * (Double.parseDouble(vente.getTva()) / 100.0);
        TotalTTC = TotalHT + Tva;
        Timbre = TotalTTC * (Double.parseDouble(vente.getTimbre()) / 100.0);
        if (Timbre > 10000.0) {
            Timbre = 10000.0;
        }
        TotalTTC = TotalTTC + Timbre;
        // Unlike calculeTarif(), this leaves the refund field and surplusRetour untouched.
        double reste = TotalTTC - vente.getVersementsTotal();


        taxes_label.setText(decimalFormat.format(Tva));
        reste_label.setText(decimalFormat.format(reste));
        montant_total.setText(decimalFormat.format(TotalTTC));
        montant_ht.setText(decimalFormat.format(TotalHT));

    }


    /**
     * Initialiser les cellules du tableau de stock
     **/
    private void initTableStock() {

        col_marque.setCellValueFactory(cellData -> {
            MarqueModel marqueModel = cellData.getValue().getMarque();
            String designation = marqueModel != null ? marqueModel.getDesignation() : "";
            return new SimpleStringProperty(designation);
        });

        col_depot.setCellValueFactory(cellData -> {
            DepotModel depotModel = cellData.getValue().getDepotForAchat();
            String designation = depotModel != null ? depotModel.getDesignation() : "";
            return new SimpleStringProperty(designation);
        });
        col_designation.setCellValueFactory(new PropertyValueFactory("designation"));
        col_quantite_actuel.setCellValueFactory(new PropertyValueFactory("quantiteAvendre"));
        col_datexpiration.setCellValueFactory(new PropertyValueFactory("dateExpiration"));
        col_prix.setCellValueFactory(new PropertyValueFactory("prixVente"));
        col_total.setCellValueFactory(new PropertyValueFactory("totalfact"));


    }

    /**
     * Initialiser window ,vente
     **/
    public void initWindow(WindowsComponent currentWindow, VenteModel data, String type_vente) {
        // Must be called after the FXML has loaded, because it clears the basket list that
        // initialize() created.
        this.currentWindow = currentWindow;
        this.vente = data;
        System.out.println("vente.getVersementsTotal() : " + vente.getVersementsTotal());
        this.vente.setType(type_vente);
        ObservableListExemplairesPannier.clear();
        // The stock table uses the sale's own product list, so quantity changes made in this
        // window alter the sale's products.
        TableauStockExemplaires.setItems(data.getListProduits());
        // These labels show the sale's raw strings until the first recalculation formats them.
        montant_ht.setText(data.getTotalHT());
        montant_total.setText(data.getTotalTTC());
        versemnt_label.setText(data.getVersementsTotal() + "");
        this.remise.setText(vente.getRemise());
        // The starting balance is the sale's TTC minus everything already paid.
        double reste = Double.parseDouble(data.getTotalTTC()) - data.getVersementsTotal();
        reste_label.setText(reste + "");
        taxes_label.setText(data.getTaxes());
        // Seeds the shared static totals that calculeApreModification() then adjusts step by step.
        TotalHT = Double.parseDouble(data.getTotalHT());
        TotalTTC = Double.parseDouble(data.getTotalTTC());
        Tva = Double.parseDouble(data.getTva());
        Timbre = Double.parseDouble(data.getTimbre());
    }

    /**
     * creation et envoi du nouveau la retour de vente a serveur
     **/
    @FXML
    private void ValiderRetourVente(ActionEvent ev) throws Exception {
        // Nothing is sent, and no message is shown, when the basket is empty or the refund field
        // is blank.
        if (!ObservableListExemplairesPannier.isEmpty()) {
            if (!montant.getText().isEmpty()) {

                // The refund is sent exactly as typed, and the basket becomes the sale's product
                // list for the JSON body.
                vente.setMontantRetourne(montant.getText());
                vente.setListProduits(ObservableListExemplairesPannier);
                NetworkApi.httpPost(VenteModel.toJsonRetourVente(vente), ExternalRoute.getRouteRetourVentePost());
                // If the POST throws, this line is skipped and the window stays open.
                currentWindow.Close();
            }
        }

    }

    /**
     * Tranluite current window to french langage
     **/
    @FXML
    public void VersionFR() {
        // Labels not set here keep the text from the FXML.
        fx_taxes.setText("Taxes");
        fx_versement.setText("Total versement ");
        fx_totalTTC.setText("Total TTC");
        fx_reste.setText("Reste");
        titre1.setText("Les produits sélectionnés");
        titre2.setText("Les produits de vente ");
        Add_button.setText("Valider");
        col_depot_pannier.setText("Depot");
        col_designation_pannier.setText("Désignation ");
        col_marque_pannier.setText("Marque");
        col_qantite_pannier.setText("Quantité");
        col_prix_pannier.setText("Prix (U)");
        col_total_pannier.setText("Total");
        col_depot.setText("Depot");
        col_designation.setText("Désignation ");
        col_marque.setText("Marque");
        col_quantite_actuel.setText("quantité vendu");
        col_datexpiration.setText("Date Expiration");
        col_prix.setText("Prix (U)");
        col_total.setText("Total");

    }

    /**
     * Tranluite current window to arb langage
     **/
    @FXML
    public void VersionArb() {
        fx_totalHT.setText("المبلغ الاجمالي الغير شامل لضريبة");
        fx_taxes.setText("مجموع الضريبة");
        fx_versement.setText("إجمالي الدفع ");
        fx_totalTTC.setText("المبلغ الاجمالي شامل لضريبة");
        fx_reste.setText("الميلغ المتبقي");
        fx_remise.setText("الميلغ الذي تم خصمه");
        titre1.setText("سلةالمنتجات المسترجعة");
        titre2.setText("المنتجات الخاصة بعملية البيع");
        Add_button.setText("تأكيد");
        col_depot_pannier.setText("المستودع");
        col_designation_pannier.setText("التسمية ");
        col_marque_pannier.setText("العلامة التجارية");
        col_qantite_pannier.setText("الكمية");
        col_prix_pannier.setText("سعر الوحدة");
        col_total_pannier.setText("المجموع");
        col_depot.setText("المستودع");
        col_designation.setText("التسمية ");
        col_marque.setText("العلامة التجارية");
        col_quantite_actuel.setText("الكمية المباعة");
        col_datexpiration.setText("تاريخ انتهاء الصلاحية");
        col_prix.setText("سعر الوحدة");
        col_total.setText("المجموع");
        fx_montant.setText("المبلغ المسترد");
        btn_listeVersement.setText("قائمة الدفعات");
    }

    /**
     * Verifier montant
     **/
    private void VerfMontant() {
        // Warns when the typed refund exceeds the sale's TTC. The value is kept, and non-numeric
        // input is ignored.
        this.montant.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                                String oldValue, String newValue) {

                double montantSaisi;
                try {
                    montantSaisi = Double.parseDouble(newValue);
                } catch (NumberFormatException e) {
                    return;
                }
                if (montantSaisi > Double.parseDouble(vente.getTotalTTC())) {
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                        alert.setTitle("Avertissement");
                        alert.setHeaderText("Alerte :   ");
                        alert.setContentText("Le montant que vous souhaitez restituer au client est supérieur au total de la vente !!");
                    }

                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                        alert.setTitle("تحذير");
                        alert.setHeaderText("تحذير :   ");
                        alert.setContentText("المبلغ الذي تريد إرجاعه للزبون أكبر من مجمع عملية البيع!!");
                    }
                    alert.showAndWait();


                }


            }
        });


        // Clamps a negative total to "0.0". Setting the text fires this listener again, but "0.0"
        // is not negative, so it stops there.
        this.montant_total.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                                String oldValue, String newValue) {

                if (Double.parseDouble(montant_total.getText()) < 0.0) {
                    montant_total.setText("0.0");
                }


            }
        });


        // Same clamp for the balance label. It also hides the negative balance that calculeTarif()
        // turns into a refund surplus.
        this.reste_label.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                                String oldValue, String newValue) {

                if (Double.parseDouble(reste_label.getText()) < 0.0) {
                    reste_label.setText("0.0");
                }


            }
        });


    }

    /**
     * ouvrir la liste des versements de l'operation de vente
     **/

    @FXML
    private void ListeVersement() throws Exception {

        // Opens the payment list for the same sale in a new window.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/VenteRetourne/ListeVersement.fxml"));

        Parent root = fxmlLoader.load();

        WindowsComponent windowsTMP = new WindowsComponent();
        ListeVersementController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, vente);
        windowsTMP.OpenWithParametrs(root, "Détails vente retouenée", true);


    }


}
