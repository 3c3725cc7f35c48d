/*
 * Backs a form for creating or editing an allowance (prime) record, with French or Arabic labels
 * and choices picked from the logged-in user's language. The caller first calls one of the three
 * init methods, which store the host window, the prime or employee, and the two mode flags. The
 * combo-box listeners turn each displayed choice into a fixed internal value held in the *Selected
 * fields. When the form is confirmed, add() copies the fields into the PrimesModele, and in the
 * employee modes the record is sent to the server as JSON. The window is then closed.
 */
package torlabex.Primes;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.EmployeModele;
import torlabex.Models.PrimesModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsPrimeController implements Initializable {

    @FXML
    private Label titre;
    @FXML
    private JFXTextField code;
    @FXML
    private JFXTextField Designation;
    @FXML
    private JFXTextField montant;
    @FXML
    private JFXButton valider;

    /**
     * Host window; Valider closes it when it finishes, unless a network call fails.
     */
    private WindowsComponent currentWindow;
    /**
     * Model being edited or built. It is null until initForUpdate supplies one or Valider creates
     * a fresh one, so add() must never run before either happens.
     */
    private PrimesModele prime = null;
    private EmployeModele employe = null;
    /**
     * Set only by initForUpdate. It means the prime already exists, so Valider reuses it instead
     * of creating a new model.
     */
    private boolean isUpdate = false;
    /**
     * When true, Valider sends the prime to the server for the employee. When false, the prime is
     * only filled in locally for the caller to collect with GetNewPrime.
     */
    private boolean isUpdateEmploye = false;
    @FXML
    private JFXComboBox<String> type;
    /**
     * Language-independent type code ("journaliere", "mensuelle" or "pourcentage"). It is written
     * only by the type listener and stays null until a type is chosen.
     */
    private String typeSelected = null;
    @FXML
    private VBox Vinfos;
    @FXML
    private HBox hMontant;
    @FXML
    private HBox hPourcentage;
    @FXML
    private JFXTextField pourcentage;
    @FXML
    private JFXComboBox<String> prime_cotisable;
    @FXML
    private JFXComboBox<String> prime_imposable;
    @FXML
    private JFXComboBox<String> categorie_imposition;
    @FXML
    private JFXComboBox<String> etat;

    @FXML
    private Label fx_code;
    @FXML
    private Label fx_Designation;
    @FXML
    private Label fx_type;
    @FXML
    private Label fx_montant;
    @FXML
    private Label fx_pourcentage;
    @FXML
    private Label fx_prime_cotisable;
    @FXML
    private Label fx_prime_imposable;
    @FXML
    private Label fx_categorie_imposition;
    @FXML
    private Label fx_etat;
    /**
     * These four fields hold the internal forms of the matching combo choices and are written only
     * by their listeners. The two booleans stay false if the user never picks an option.
     */
    private String etatSelected = null;
    private boolean primeCotisableSelected = false;
    private boolean primeImposableSelected = false;
    private String categorieImpositionSelected = null;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Labels are switched to Arabic before the combos are filled. Only "fr" and "arb" add any
        // items, so any other language code leaves every combo empty.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            // The order of items matches the internal codes that the listeners in ChangeTypePrime
            // map them to; the Arabic lists below follow the same order.
            type.getItems().addAll("Par jour", "Mensuel", "Pourcentage");
            etat.getItems().addAll("fixe", "variante");
            categorie_imposition.getItems().addAll("bareme", "10", "15");
            prime_cotisable.getItems().addAll("Oui", "Non");
            prime_imposable.getItems().addAll("Oui", "Non");

        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            type.getItems().addAll("يوميا", "شهريا", "نسبة مئوية");
            etat.getItems().addAll("ثابت", "متغير");
            categorie_imposition.getItems().addAll("حجم", "10", "15");
            prime_cotisable.getItems().addAll("نعم", "لا");
            prime_imposable.getItems().addAll("نعم", "لا");

        }
        // Listeners are registered here, during FXML loading, so they already exist when
        // initForUpdate calls setValue. Each setValue there therefore updates the *Selected fields
        // and the montant/pourcentage layout as if the user had chosen it.
        ChangeTypePrime();

    }

    /**
     * Used for a new prime. When the flag is true, Valider's employee branch needs
     * initWindowForUpdate instead, because it takes the employee from the employe field.
     */
    public void initWindow(WindowsComponent windowTMP, boolean isUpdateExemplaire) {
        currentWindow = windowTMP;
        isUpdateEmploye = isUpdateExemplaire;
    }

    /**
     * Supplies the employee that a newly created prime is attached to and posted for.
     */
    public void initWindowForUpdate(WindowsComponent windowTMP, boolean isUpdateEmploye, EmployeModele employe) {
        currentWindow = windowTMP;
        this.employe = employe;
        this.isUpdateEmploye = isUpdateEmploye;
    }

    /**
     * Loads an existing prime into the form and switches it to update mode. The prime must have a
     * non-null designation and code, and it needs an employee when isUpdateEmploye is true,
     * because Valider reads prime.getEmploye().getId().
     */
    public void initForUpdate(WindowsComponent windowTMP, PrimesModele prime, boolean isUpdateEmploye) {
        currentWindow = windowTMP;
        this.prime = prime;

        // Empty values are shown as "/". A field left at "/" is non-empty, so add() later copies
        // the slash back into the model.
        Designation.setText(!prime.getDesignation().isEmpty() ? prime.getDesignation() : "/");
        montant.setText(prime.getMontant() != null && !prime.getMontant().isEmpty() ? prime.getMontant(): "/");
        code.setText(!prime.getCode().isEmpty() ? prime.getCode() : "/");
        
        System.out.print("Type ="+prime.getType());
        
        // Each stored type code is translated to the combo label for the current language. Through
        // the type listener, this also sets typeSelected and shows either the montant row or the
        // pourcentage row.
        if(prime.getType()!=null)
        {
            if (prime.getType().equals("journaliere")) {
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                type.setValue("Par jour");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                type.setValue("يوميا");
            }
        }
         if (prime.getType().equals("mensuelle")) {
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                type.setValue("Mensuel");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                type.setValue("شهريا");
            }
        }
          if (prime.getType().equals("pourcentage")) {
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                type.setValue("Pourcentage");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                type.setValue("نسبة مئوية");
            }
        }
        }
        
        

        // Setting "Oui"/"Non" (or their Arabic forms) fires the cotisable listener, which restores
        // primeCotisableSelected from the model.
        if (prime.isPrimeCotisable()) {
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                prime_cotisable.setValue("Oui");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                prime_cotisable.setValue("نعم");
            }
        } else {
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                prime_cotisable.setValue("Non");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                prime_cotisable.setValue("لا");
            }
        }

        if (prime.isPrimeImposable()) {
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                prime_imposable.setValue("Oui");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                prime_imposable.setValue("نعم");
            }
        } else {
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                prime_imposable.setValue("Non");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                prime_imposable.setValue("لا");
            }
        }

       // In French the stored etat is shown as is, because the combo items match the codes "fixe"
       // and "variante". In Arabic only those two codes are translated.
       if(prime.getEtat()!=null)
       {
       
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            etat.setValue(prime.getEtat());
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            if (prime.getEtat().equals("fixe")) {
                etat.setValue("ثابت");
            }
            if (prime.getEtat().equals("variante")) {
                etat.setValue("متغير");
            }
        }
       }
        // In Arabic only "bareme" has a translated item. Other categories such as "10" are not set
        // in Arabic mode, so categorieImpositionSelected stays null for them.
        if (prime.getCategorieImposition() != null) {
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                categorie_imposition.setValue(prime.getCategorieImposition());
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                if (prime.getCategorieImposition().equals("bareme")) {
                    categorie_imposition.setValue("حجم");
                }
            }
        }

        // The flag is set last, after every field has been filled.
        isUpdate = true;
        this.isUpdateEmploye = isUpdateEmploye;

    }

    @FXML
    void Valider(ActionEvent event) {

        // Neither flag changes inside this method, so exactly one of the four mode branches runs.
        // New local prime: build it and let the caller read it through GetNewPrime.
        if (!isUpdate && !isUpdateEmploye) {

            prime = new PrimesModele();
            add();

        }
        // Existing local prime: add() writes the edits into the object passed to initForUpdate,
        // with no server call.
        if (isUpdate && !isUpdateEmploye) {

            add();

        }

        // New prime for an employee: build it, attach the employee, then post it as a one-element
        // "primes" array.
        if (!isUpdate && isUpdateEmploye) {

            prime = new PrimesModele();
            add();

            // The employee is attached after add(). This uses the employe field, so
            // initWindowForUpdate must have been called.
            prime.setEmploye(employe);
            try {

                JSONObject Myjson = new JSONObject();
                JSONObject obj = new JSONObject();
                JSONArray liste = new JSONArray();

                // The body uses the *Selected fields directly rather than the model's getters. For
                // example, with etat "ثابت" chosen, "etat" is sent as "fixe". Unselected choices
                // are sent as null or false.
                Myjson.put("code", prime.getCode());
                Myjson.put("designation", prime.getDesignation());
                // montant and pourcentage are included only if add() stored them, and add() stores
                // them only for non-empty text fields.
                if (prime.getMontant() != null) {
                    Myjson.put("montant", prime.getMontant());
                }
                Myjson.put("type", typeSelected);
                Myjson.put("prime_cotisable", primeCotisableSelected);
                Myjson.put("etat", etatSelected);
                Myjson.put("categorie_imposition", categorieImpositionSelected);
                Myjson.put("prime_imposable", primeImposableSelected);
                if (prime.getPourcentage() != null) {
                    Myjson.put("pourcentage", prime.getPourcentage());
                   
                }
                liste.put(Myjson);
                obj.put("primes", liste);

                System.out.print("json " + obj);
                // The server's reply text is shown as it is in an information alert. Any exception
                // skips the alert, shows an error alert, and returns before the window is closed.
                String result = NetworkApi.httpPost(obj, ExternalRoute.getRoutePostPrimeParEmploye(prime.getEmploye().getId()));

                Alert Message = new Alert(Alert.AlertType.INFORMATION);
                                  if (FXMLLoginController.user.getLangage().equals("fr")) {
                  Message.setTitle("Information");
            Message.setHeaderText("Ajouter prix :   ");
        }

                                  if (FXMLLoginController.user.getLangage().equals("arb")) {
                  Message.setTitle(" سعر المنتج");
            Message.setHeaderText("إضافة  سعر جديد :   ");
        }
               
               
                Message.setContentText(result);;
                Message.showAndWait();

            } catch (Exception ex) {
                System.out.println("err add exemplaire f update exemplaire " + ex);
                Alert erreur = new Alert(Alert.AlertType.ERROR);
                erreur.setContentText(String.valueOf(ex.getMessage()));
                erreur.showAndWait();
                // Returning here keeps the form open, so the user can retry after an error.
                return;
            }

        }

        // Existing prime for an employee: the update carries the prime id, and "primes" holds a
        // single object rather than an array as in the create branch.
        if (isUpdate && isUpdateEmploye) {

            add();

            try {

                JSONObject Myjson = new JSONObject();
                JSONObject obj = new JSONObject();

                Myjson.put("id", prime.getId());
                Myjson.put("code", prime.getCode());
                Myjson.put("designation", prime.getDesignation());
                if (prime.getMontant() != null) {
                    Myjson.put("montant", prime.getMontant());

                }
                 if (prime.getPourcentage() != null) {
                    Myjson.put("pourcentage", prime.getPourcentage());

                }
                Myjson.put("type", typeSelected);
                Myjson.put("prime_cotisable", primeCotisableSelected);
                Myjson.put("etat", etatSelected);
                Myjson.put("categorie_imposition", categorieImpositionSelected);
                Myjson.put("prime_imposable", primeImposableSelected);

                obj.put("primes", Myjson);

                System.out.print("json " + obj);
                // The employee id comes from the prime itself, not from the employe field, so the
                // prime loaded by initForUpdate must carry its employee.
                String result = NetworkApi.httpPost(obj, ExternalRoute.getRouteUpdatePrimeParEmploye(prime.getEmploye().getId()));

                Alert Message = new Alert(Alert.AlertType.INFORMATION);
                
                                              if (FXMLLoginController.user.getLangage().equals("fr")) {
                  Message.setTitle("Information");
            Message.setHeaderText("Modifer prix :   ");
        }

                                  if (FXMLLoginController.user.getLangage().equals("arb")) {
                  Message.setTitle("سعر المنتج");
            Message.setHeaderText("تعديل سعر المنتج :   ");
        }
                Message.setContentText(result);;
                Message.showAndWait();

            } catch (Exception ex) {
                System.out.println("err modf prix exemplaire " + ex);
                Alert erreur = new Alert(Alert.AlertType.ERROR);
                erreur.setContentText(String.valueOf(ex.getMessage()));
                erreur.showAndWait();
                return;
            }

        }

        // This is reached by every local branch and by employee branches whose post did not throw.
        currentWindow.Close();

    }

    /**
     * This returns the prime built by Valider after overwriting its id with a fixed string. It
     * relies on Valider having created the prime first; otherwise prime may be null.
     */
    public PrimesModele GetNewPrime() {

        prime.setId("1111111111111111111111");

        return prime;
    }

    /**
     * Copies form values into prime. The whole copy happens only when Designation is non-empty.
     * For an empty Designation the model is left untouched, even though the employee branches
     * still post whatever it holds.
     */
    private void add() {

        if (!Designation.getText().isEmpty()) {

            // Empty text fields and unset choices keep the model's previous values. In update
            // mode, clearing a field therefore does not erase the stored value.
            if (!montant.getText().isEmpty()) {
                prime.setMontant(montant.getText());
            }

            if (!Designation.getText().isEmpty()) {
                prime.setDesignation(Designation.getText());
            }
            
            if (!code.getText().isEmpty()) {
                prime.setCode(code.getText());
            }
            
            if(typeSelected!=null)
            {
                prime.setType(typeSelected);
            }
            if(!pourcentage.getText().isEmpty())
            {
                prime.setPourcentage(pourcentage.getText());
            }
            if(etatSelected!=null)
            {
                prime.setEtat(etatSelected);
            }
            if(categorieImpositionSelected!=null)
            {
                prime.setCategorieImposition(categorieImpositionSelected);
            }
            // The two booleans are always copied, defaulting to false when their combos were never
            // set.
            prime.setPrimeCotisable(primeCotisableSelected);
            prime.setPrimeImposable(primeImposableSelected);

        }

    }

    /**
     * This only relabels controls. The Arabic combo items themselves are added in initialize.
     */
    @FXML
    public void VersionArb() {

        titre.setText("مكافأة الموظف");
        valider.setText("التأكيد");

        prime_cotisable.setPromptText("قسط المساهمة");

        fx_code.setText("رمز");
        fx_Designation.setText("التسمية");
        fx_montant.setText("المبلغ");
        fx_type.setText("نوع مكافأة");
        fx_pourcentage.setText("نسبة مئوية");
        fx_categorie_imposition.setText("فئة ضريبية");
        fx_prime_imposable.setText("المكافئة خاضعة للضريبة");
        fx_etat.setText("حالة");
        fx_prime_cotisable.setText("قسط المساهمة");

    }

    /**
     * Registers value listeners that turn each displayed choice, in either language, into the
     * internal value used by add() and the JSON bodies.
     */
    private void ChangeTypePrime() {
//___________________________________________________________________ Type
        type.valueProperty().addListener(new ChangeListener<String>() {
            // Picking a type swaps which input row sits in Vinfos: montant for daily or monthly,
            // pourcentage for percentage. The contains check stops the row from being added twice
            // when switching between daily and monthly.
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                if (DetailsPrimeController.this.type.getValue().equals("Par jour") || DetailsPrimeController.this.type.getValue().equals("يوميا")) {
                    
                    typeSelected = "journaliere";
                    Vinfos.getChildren().remove(hPourcentage);
                    if (!Vinfos.getChildren().contains(hMontant)) {
                        Vinfos.getChildren().add(hMontant);
                    }
                    

                }
                if (DetailsPrimeController.this.type.getValue().equals("Mensuel") || DetailsPrimeController.this.type.getValue().equals("شهريا")) {
                    
                    typeSelected = "mensuelle";
                     Vinfos.getChildren().remove(hPourcentage);
                    if (!Vinfos.getChildren().contains(hMontant)) {
                        Vinfos.getChildren().add(hMontant);
                    }
                }
                if (DetailsPrimeController.this.type.getValue().equals("Pourcentage") || DetailsPrimeController.this.type.getValue().equals("نسبة مئوية")) {
                    
                   typeSelected = "pourcentage";
                    Vinfos.getChildren().remove(hMontant);
                    if (!Vinfos.getChildren().contains(hPourcentage)) {
                        Vinfos.getChildren().add(hPourcentage);
                    }
                }
            }
        });

//______________________________________________ PrimeCotisable
        prime_cotisable.valueProperty().addListener(new ChangeListener<String>() {
            // A null value, as when the selection is cleared, leaves the previous boolean
            // unchanged. Any value other than "Oui" or "نعم" counts as false.
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

             
                try {
                    if (prime_cotisable.getValue() != null) {

                        if (prime_cotisable.getValue().equals("Oui") || prime_cotisable.getValue().equals("نعم")) {
                            primeCotisableSelected = true;
                        } else {
                            primeCotisableSelected = false;
                        }
                    }
                } catch (Exception ex) {
                    System.out.println("err prime_cotisable " + ex);
                }

            }

        });
        
        //______________________________________________ PrimeImposable
        prime_imposable.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

               
                
                try {
                    if (prime_imposable.getValue() != null) {

                        if (prime_imposable.getValue().equals("Oui") || prime_imposable.getValue().equals("نعم")) {
                            primeImposableSelected = true;
                        } else {
                            primeImposableSelected = false;
                        }
                    }
                } catch (Exception ex) {
                    System.out.println("err prime_imposable " + ex);
                }

            }

        });
        
        //______________________________________________ etat
        etat.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

               
                
                try {
                    if (etat.getValue() != null) {

                        // Any non-null choice that is not fixed maps to "variante".
                        if (etat.getValue().equals("fixe") || etat.getValue().equals("ثابت")) {
                            etatSelected = "fixe";
                        } else {
                            etatSelected = "variante";
                        }
                    }
                } catch (Exception ex) {
                    System.out.println("err etat " + ex);
                }

            }

        });
        
        //______________________________________________ categorie_imposition
        categorie_imposition.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

               
                
                try {
                    if (categorie_imposition.getValue() != null) {

                        // Only the Arabic label needs translating to "bareme". "10", "15" and the
                        // French "bareme" are passed through unchanged as the internal value.
                        if (categorie_imposition.getValue().equals("حجم")) {
                            categorieImpositionSelected = "bareme";
                        } else {
                            categorieImpositionSelected = categorie_imposition.getValue();
                        }
                    }
                } catch (Exception ex) {
                    System.out.println("err categorie_imposition " + ex);
                }

            }

        });
    }
}
