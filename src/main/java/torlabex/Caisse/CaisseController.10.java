package torlabex.Caisse;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.EmployeModele;
import torlabex.Models.Magasin;
import torlabex.Models.ModelePaiementEmploye;
import torlabex.Models.PrimesModele;
import torlabex.Routage.ExternalRoute;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class CaisseController implements Initializable {
	
	private ObservableList<PrimesModele> ListePrimes = FXCollections.observableArrayList();
	private ObservableList<PrimesModele> ListePrimeCotisable = FXCollections.observableArrayList();
	private ObservableList<PrimesModele> ListePrimeImposable = FXCollections.observableArrayList();
	private ObservableList<PrimesModele> ListePrime10_15 = FXCollections.observableArrayList();
	
	/*************employe*************/
	@FXML private Label EmployeTotal;
	@FXML private TableView<ModelePaiementEmploye> paiementEmploye;
	@FXML
	private JFXComboBox<String> employeSelect;
	private EmployeModele employe = null;
	private ObservableList<EmployeModele> RecevedDataHttp = FXCollections.observableArrayList();


	@FXML private Pagination pagination5;
	@FXML private JFXDatePicker date_debut5;
	@FXML private JFXDatePicker date_fin5;
	@FXML private StackPane stackPaneBlack;
	@FXML private StackPane StackPaneProgress;
	private Stage save ;
	private static boolean relaodEmploye = false;


	@FXML
	public void ExportDonnee4() throws FileNotFoundException, IOException {
		 
		 // HERE OUR CODE TO SAVE FILE 
		 
		 int index = 0;
		 File f =save();
	       XSSFWorkbook wbAbon =new XSSFWorkbook();
	       XSSFSheet sheetAbon =wbAbon.createSheet("Liste des paiements des employés");
	       XSSFRow headrAbon=sheetAbon.createRow(0);
	       sheetAbon.autoSizeColumn(0);
	       sheetAbon.autoSizeColumn(1);
	        sheetAbon.autoSizeColumn(2);
	        sheetAbon.autoSizeColumn(3);
	        sheetAbon.autoSizeColumn(4);
	         
	        // headre of table
	       index = 1;
	        
	        for(int j=0;j<paiementEmploye.getColumns().size()-1;j++) {
	        	 
	        	headrAbon.createCell(j).setCellValue((String)paiementEmploye.getColumns().get(j).getText());
	        }
	        
	        
	        //Liste des paiements emplyées
	        
	        for(int i=0;i<paiementEmploye.getItems().size();i++) {
	        	
	            headrAbon=sheetAbon.createRow((int)i+1);
	            for(int j=0;j<paiementEmploye.getColumns().size()-1;j++) {
	            	if (paiementEmploye.getColumns().get(j).getCellData(i)!=null) {
	            		headrAbon.createCell(j).setCellValue(paiementEmploye.getColumns().get(j).getCellData(i).toString());

	            	}else {
	            		headrAbon.createCell(j).setCellValue("");
	            	}

	            	 
	            	
	            }
	        	
	        }
	        
	        
	        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	       try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListEpaiementsEemployés" + fileSuffix+ ".xlsx")) {
	                wbAbon.write(fileoutMed);
	        }catch (Exception e) {
	            System.err.println(e);
	        }
}
	
	
	
	private void GetListeEmploye() throws  Exception {
		RecevedDataHttp.clear();
	
		JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllEmployeNonPagine());
		JSONArray element = objectTMP.getJSONArray("data");
	
		for (int i = 0; i < element.length(); i++) {
			RecevedDataHttp.add(EmployeModele.fromJson(element.getJSONObject(i)));

		}
	
		employeSelect.setItems(
				RecevedDataHttp.stream()
						.map(EmployeModele::getNom)
						.collect(Collectors.toCollection(FXCollections::observableArrayList)));
		employeSelect.getItems().add("Tous les employes");
		CaisseController.relaodEmploye = true;
		

	}
	
	private void ChangeEmploye() {
		employeSelect.valueProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

				if (newValue.equals("Tous les employes")) {
					try {
						GetDataPaiementEmploye();

					} catch (Exception ex) {
						System.out.println("err get paiement par id employe :" + ex);
					}
				} 
				else {
					try {
						employe = RecevedDataHttp.get(employeSelect.getSelectionModel().getSelectedIndex());
						FiltrageParEmploye();
					} catch (Exception ex) {
							System.out.println("err selected employe "+ex);
					}
				}

			}

		});
	}
	

	
	private void FiltrageParEmploye() throws Exception {
		pagination5.setPageFactory((pageindex) -> CreatePagePaiementEmployeFiltrage(pageindex));
	}
	
	private Node CreatePagePaiementEmployeFiltrage(int pageindex) {

		this.stackPaneBlack.setVisible(true);
		this.StackPaneProgress.setVisible(true);
		
		final int pageAPI = pageindex+1;
		
		String start = date_debut5.getValue()!= null?date_debut5.getValue().toString():null;
		String end = date_fin5.getValue()!= null?date_fin5.getValue().toString():null;
		String empId = String.valueOf(employe.getId());

		final Task<ObservableList<ModelePaiementEmploye>> task = new Task<ObservableList<ModelePaiementEmploye>>() {
		    @Override
		    protected ObservableList<ModelePaiementEmploye> call() throws Exception {

		    	ObservableList<ModelePaiementEmploye> tempList = FXCollections.observableArrayList();

		        try {
		        	String route = ExternalRoute.getRouteAllPaiementEmploye()+"?employe_id="+empId+"&page="+pageAPI;
					 if (start!=null && end!=null){
						 route=route+"&start_date="+start+"&end_date="+end;
					}
					JSONObject objectTMP = NetworkApi.httpGet(route);
					if(pageindex==0 && objectTMP.has("meta") && objectTMP.getJSONObject("meta").has("total_net_a_payer")){
						String totalNet = objectTMP.getJSONObject("meta").get("total_net_a_payer").toString();
						Platform.runLater(()->EmployeTotal.setText(totalNet));
					}
					if (pageindex > 0 && objectTMP.has("meta")) {
						int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
						Platform.runLater(() -> {
							if (pagination5.getPageCount() != totalPages) {
								pagination5.setPageCount(totalPages);
								pagination5.setMaxPageIndicatorCount(Math.min(totalPages, 10));
							}
						});
					}
					JSONArray elements = objectTMP.getJSONArray("data");

					for (int i = 0; i < elements.length(); i++) {
						tempList.add(ModelePaiementEmploye.fromJson(elements.getJSONObject(i)));
					}

		        }
				catch (Exception ex) {
					throw ex;
		        }
		        return tempList;
		    }
		};
		
		
		task.setOnSucceeded(event -> _lambda$CreatePagePaiementEmployeFiltrage$28(task, event));
		
		task.setOnFailed(event -> _lambda$CreatePagePaiementEmployeFiltrage$29(event));
		
		
		final Thread th = new Thread(task);
		th.setDaemon(true);
		th.start();
		return this.paiementEmploye;
	}


	@FXML
	public void imprimerFicheDePaie(ModelePaiementEmploye paiement) throws SQLException, JRException, IOException, Exception {

		this.ListePrimes.clear();
		this.ListePrimeCotisable.clear();
		this.ListePrimeImposable.clear();
		this.ListePrime10_15.clear();
		double sommePrimeCotisable = 0;
		double sommePrimeImposable = 0;
		double sommePrime10_15 = 0;


		double salairePost = Double.parseDouble(paiement.getSalaire_base_heure())
				* Double.parseDouble(paiement.getNbr_heures_presences());
		double salaire_de_base = Double.parseDouble(paiement.getSalaire_base_heure())
				* Double.parseDouble(paiement.getNbr_heures_presences());

		PrimesModele primeS = new PrimesModele();
		primeS.setMontantTaux(paiement.getSalaire_base_heure());
		primeS.setCode("100");
		primeS.setDesignation("SALAIRE DE BASE");
		primeS.setTaux(paiement.getNbr_heures_presences()+"/H");
		primeS.setGain(salaire_de_base + "");
		primeS.setRetenue("");
		primeS.setEmploye(paiement.getEmploye());
		ListePrimes.add(primeS);

		// PRIME COTISABLE
		for (int i = 0; i < paiement.getListePrimes().size(); i++) {
			PrimesModele prime = paiement.getListePrimes().get(i);
			if (prime.isPrimeCotisable()) {
				prime.setMontantTaux(prime.getMontant());
				System.out.println("prime.getType()) = " + prime.getType());
				if (prime.getType()=="null" ||prime.getType().equals("journaliere")) {
					System.out.println("paiement.getNbr_heures_presences() = " + paiement.getNbr_heures_presences());
					int taux = Integer.parseInt(paiement.getNbr_heures_presences()) / 7;
					prime.setTaux(taux + "/J");
					double total_prime = Double.parseDouble(prime.getMontant()) * (taux);
					prime.setGain(total_prime+"");

				} 
				if (prime.getType() != null && prime.getType().equals("mensuelle")) {
					prime.setTaux("1/M");
					prime.setGain(prime.getMontant()+"");
				} 
				if (prime.getType() != null && prime.getType().equals("pourcentage") && prime.getPourcentage()!=null ) {
					double total_prime = Double.parseDouble(prime.getPourcentage())*salairePost/100;
					prime.setGain(total_prime+"");
					prime.setTaux("%");
					
				} 
				prime.setRetenue("");
				prime.setEmploye(paiement.getEmploye());
				sommePrimeCotisable += Double.parseDouble(prime.getGain());
				ListePrimeCotisable.add(prime);

			}

		}

		ListePrimes.addAll(ListePrimeCotisable);
		PrimesModele primeRetenu = new PrimesModele();
		primeRetenu.setCode("201");
		primeRetenu.setDesignation("RETENU S.S");
		primeRetenu.setMontantTaux((sommePrimeCotisable+salairePost)+"");
		primeRetenu.setTaux(FXMLLoginController.user.getRetenu());
		sommePrimeCotisable = ((sommePrimeCotisable + salairePost ) * 9 / 100d);
		primeRetenu.setGain("");
		primeRetenu.setRetenue(sommePrimeCotisable + "");
		primeRetenu.setEmploye(paiement.getEmploye());
		ListePrimes.add(primeRetenu);

		// Imposable

		for (int i = 0; i < paiement.getListePrimes().size(); i++) {
			PrimesModele prime = paiement.getListePrimes().get(i);
			prime.setMontantTaux(prime.getMontant());
			System.out.println("prime.getType()) = " + prime.getType());
			if ( prime.getType()=="null" ||prime.getType().equals("journaliere")) {
				System.out.println("paiement.getNbr_heures_presences() = " + paiement.getNbr_heures_presences());
				int taux = Integer.parseInt(paiement.getNbr_heures_presences()) / 7;
				prime.setTaux(taux + "/J");
				double total_prime = Double.parseDouble(prime.getMontant()) * (taux);
				prime.setGain(total_prime+"");

			} 
			if (prime.getType() != null && prime.getType().equals("mensuelle")) {
				prime.setTaux("1/M");
				prime.setGain(prime.getMontant()+"");
			} 
			if (prime.getType() != null && prime.getType().equals("pourcentage") && prime.getPourcentage()!=null ) {
				double total_prime = Double.parseDouble(prime.getPourcentage())*salairePost/100;
				prime.setGain(total_prime+"");
				prime.setTaux("%");
			} 
			
			
			prime.setRetenue("");
			prime.setEmploye(paiement.getEmploye());
			if(prime.isPrimeImposable()!=false && prime.isPrimeCotisable()==false &&
					prime.getCategorieImposition().equals("bareme")) {
			ListePrimeImposable.add(prime);
			}
        if(prime.isPrimeImposable()!=false && prime.getCategorieImposition().equals("bareme")) {
			
        	sommePrimeImposable += Double.parseDouble(prime.getGain());
			}

		}
		ListePrimes.addAll(ListePrimeImposable);

		PrimesModele primeRevenu = new PrimesModele();
		primeRevenu.setCode("301");
		primeRevenu.setTaux(FXMLLoginController.user.getImpot_revenu_global());
		
		sommePrimeImposable += salairePost;
		primeRevenu.setMontantTaux(sommePrimeImposable+"");
		primeRevenu.setDesignation("IMPORTS SUR REVENUS GLOBAL");
		primeRevenu.setGain("");

		// CALSUL D'IMPOSITION
		double retenuImportImposable = 0;
		if (sommePrimeImposable < 30000) {
			retenuImportImposable = 0d;
		}
		if (sommePrimeImposable > 30000 && sommePrimeImposable < 35000) {

			retenuImportImposable = ((sommePrimeImposable - 30000) * 8) / 10;
		}
		if (sommePrimeImposable > 35000) {
			retenuImportImposable = ((sommePrimeImposable - 30000) * 3) / 10;

		}
		primeRevenu.setRetenue(retenuImportImposable+"");
		primeRevenu.setEmploye(paiement.getEmploye());
		ListePrimes.add(primeRevenu);

   //impossable 10 % 15 %
		
		
		
		for (int i = 0; i < paiement.getListePrimes().size(); i++) {

			PrimesModele prime = paiement.getListePrimes().get(i);
			prime.setMontantTaux(prime.getMontant());

			if (prime.getCategorieImposition().equals("10") || prime.getCategorieImposition().equals("15")) {
				System.out.println("prime.getType()) = " + prime.getType());
				if (prime.getType()=="null" || prime.getType().equals("journaliere")) {
					System.out.println("paiement.getNbr_heures_presences() = " + paiement.getNbr_heures_presences());
					int taux = Integer.parseInt(paiement.getNbr_heures_presences()) / 7;
					prime.setTaux(taux + "/J");
					double total_prime = Double.parseDouble(prime.getMontant()) * (taux);
					prime.setGain(total_prime+"");

				} 
				if (prime.getType() != null && prime.getType().equals("mensuelle")) {
					prime.setTaux("1/M");
					prime.setGain(prime.getMontant()+"");
				} 
				if (prime.getType() != null && prime.getType().equals("pourcentage") && prime.getPourcentage()!=null ) {
					double total_prime = Double.parseDouble(prime.getPourcentage())*salairePost/100;
					prime.setGain(total_prime+"");
					prime.setTaux("%");
				} 
				double retenu_prime = (Double.parseDouble(prime.getGain()) * (Double.parseDouble(prime.getCategorieImposition())/100));
				prime.setRetenue(retenu_prime+"");
				prime.setEmploye(paiement.getEmploye());
				ListePrime10_15.add(prime);

				sommePrime10_15 += Double.parseDouble(prime.getGain());
				
			}
		}
		ListePrimes.addAll(ListePrime10_15);
		//remplir hors charge 
		for (int i = 0; i < paiement.getListePrimes().size(); i++) {
			PrimesModele prime = paiement.getListePrimes().get(i);
			prime.setMontantTaux(prime.getMontant());
			if ((prime.getCategorieImposition().toString() == "null" && !prime.isPrimeCotisable() && !prime.isPrimeImposable())||(prime.getCategorieImposition().toString() !="null" && !prime.isPrimeCotisable() && !prime.isPrimeImposable())) {
				if (prime.getType()=="null" || prime.getType().equals("journaliere")) {
					int taux = Integer.parseInt(paiement.getNbr_heures_presences()) / 7;
					prime.setTaux(taux + "/J");
					double total_prime = Double.parseDouble(prime.getMontant()) * (taux);
					prime.setGain(total_prime+"");

				} 
				if (prime.getType() != null && prime.getType().equals("mensuelle")) {
					prime.setTaux("1/M");
					prime.setGain(prime.getMontant()+"");
				} 
				if (prime.getType() != null && prime.getType().equals("pourcentage") && prime.getPourcentage()!=null ) {
					double total_prime = Double.parseDouble(prime.getPourcentage())*salairePost/100;
					prime.setGain(total_prime+"");
					prime.setTaux("%");
				} 
				prime.setRetenue("");
				ListePrimes.add(prime);

			}
		}

		JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(ListePrimes);
		HashMap<String, Object> para = new HashMap<String, Object>();

		para.put("collection", itemJRB);
		para.put("salaire_de_post", paiement.getSalaire_poste_total());
		para.put("total_gains", paiement.getTotal_gains());
		para.put("total_retenues", paiement.getTotal_retenu());
		para.put("net_a_payer", paiement.getNet_a_payer());

		para.put("periode", paiement.getDate_debut() + " à " + paiement.getDate_fin());

		para.put("num_emp", paiement.getEmploye().getId());
		Magasin magasin = GetInfoMagasin();

		para.put("employeur", magasin.getNomMagasin());
		para.put("adresse_employeur", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
		para.put("activite", FXMLLoginController.user.getDomain() != "null" ? FXMLLoginController.user.getDomain() : "/");
		para.put("nom_employe", paiement.getEmploye().getNom());
		para.put("adresse_employe", paiement.getEmploye().getAdresse());
		para.put("fonction", paiement.getEmploye().getFonction().getDesignation());
		para.put("cat", "");
		para.put("sect", "");
		para.put("sit_fam", paiement.getEmploye().getSituation_familiale());
		para.put("nbr_enf", paiement.getEmploye().getNombre_enfant());

		para.put("date_naissance", paiement.getEmploye().getDate_naissance());
		para.put("mat", "");
		para.put("salaire_base", salaire_de_base+"");

		// ASSURANCE SOCIALE
		para.put("nss", paiement.getEmploye().getNss());
		para.put("date_entree", paiement.getEmploye().getDate_embauche());

		para.put("mode_paiement", paiement.getModalite());
		para.put("compte", paiement.getCheque());
		para.put("banque", paiement.getBanque());

		// WRITE REPOTR FICHE
		JasperDesign jasdi = JRXmlLoader.load("Fichier/FicheDePaie.jrxml");
		JasperReport js = JasperCompileManager.compileReport(jasdi);
		JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
		JasperViewer jaspV = new JasperViewer(jp, false);
		JasperViewer.viewReport(jp, false);

	}

}
