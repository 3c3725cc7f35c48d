package torlabex;
import torlabex.Login.FXMLLoginController;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.VBox;

public class FXMLInitialController implements Initializable {

    @FXML
    ToggleButton fx_btn_Accueil;
    @FXML
    ToggleButton fx_Button_Configuration;
    @FXML
    ToggleButton fx_btn_Achat;
    @FXML
    ToggleButton fx_btn_depot;
    //Desactiver Button des configurations
    @FXML
    TitledPane fx_btn_organisation;
    //Desactiver Button Stock Article
    @FXML
    TitledPane fx_btn_stock;
    @FXML
    private ToggleButton fx_btn_client;
    @FXML
    private ToggleButton fx_btn_fournisseur;
    //Desactiver Button Commandes
    @FXML
    TitledPane fx_btn_commandes;
    //Desactiver Button Vente
    @FXML
    TitledPane fx_btn_vente;

    @FXML
    ToggleButton livraisons;
    @FXML
    ToggleButton Marquetplace;
    @FXML
    ToggleButton paiment;
    //Desactiver bouton Inventaire
    @FXML
    ToggleButton inventaire;
    @FXML
    ToggleButton fx_Button_Historique;
    //---------cmdes---------//
    @FXML
    ToggleButton fx_Button_Types_Vehicules1;
    @FXML
    ToggleButton fx_Button_Vehicules1;
    //---------Vente---------//
    @FXML
    ToggleButton fx_Button_Types_Vehicules2;
    @FXML
    ToggleButton fx_Button_Vehicules;
    @FXML
    ToggleButton fx_Button_Vehicules2;
    @FXML
    ToggleButton fx_Button_RetourVente;
    //---------Organisation---------//
    @FXML
    ToggleButton fx_Button_Types_Produits1;
    @FXML
    ToggleButton fx_Button_Ville;
    @FXML
    ToggleButton fx_Button_CategorieCharge;
    @FXML
    ToggleButton fx_Button_categoclient;
    @FXML
    private VBox vBoxMenu;
    @FXML
    private VBox VBoxGorganisation;
    @FXML
    private VBox VBoxVentes;
    @FXML
    private VBox VBoxCmd;
    @FXML
    private VBox VBoxStock;
    @FXML
    private ToggleButton fx_Button_Planning;
    @FXML
    private ToggleButton fx_Button_Promotions;
    @FXML
    private ToggleButton fx_Button_Types_Vehicules;
    @FXML
    private ToggleButton fx_Button_Devise;
    @FXML
    private ToggleButton btn_revenus;
    @FXML
    private ToggleButton btn_comptabilite;
    @FXML
    private ToggleButton btn_statistique;
    @FXML
    private TitledPane fx_btn_GestionDocs;
    @FXML
    private VBox VBoxDocsUser;
    @FXML
    private ToggleButton fx_Button_gestionDocs;
    @FXML
    private ToggleButton fx_Button_DocsUser;
    @FXML
    private TitledPane fx_btn_RendezVous;
    @FXML
    private TitledPane fx_btn_GestionEmploye;
    @FXML
    private VBox VBoxGestionEmploye;
    @FXML
    private ToggleButton fx_Button_Employes;
    @FXML
    private ToggleButton fx_Button_Pointage;
    @FXML
    private TitledPane fx_btn_GestionTaches;
    @FXML 
    private ToggleButton avis_clients;
    // Affiche ou retire les entrées du menu selon l'offre et les modules de l'utilisateur
    private void AccesMenuStock() {
        fx_btn_Accueil.setVisible(true);
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                || FXMLLoginController.user.getOffre().getDesignation().equals("E-COMMERCE")
                || FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")) {
            if (FXMLLoginController.user.getOffre().getDesignation().equals("E-COMMERCE")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("commandes achats")) {
                    VBoxCmd.getChildren().remove(fx_Button_Types_Vehicules1);
                }
            } else {
                if (!FXMLLoginController.user.getCommandes()) {
                    removeMenuNode(fx_btn_commandes);
                }
            }
        } else if (FXMLLoginController.user.getModulesOffre().containsValue("commandes achats")
                || FXMLLoginController.user.getModulesOffre().containsValue("commandes clients")
                || FXMLLoginController.user.getModulesOffre().containsValue("commandes marketPlace")) {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("commandes achats")) {
                VBoxCmd.getChildren().remove(fx_Button_Types_Vehicules1);
            }
            if (!FXMLLoginController.user.getModulesOffre().containsValue("commandes clients")) {
                VBoxCmd.getChildren().remove(fx_Button_Vehicules1);
            }
        } else {
            removeMenuNode(fx_btn_commandes);
        }
        if (!FXMLLoginController.user.getRevenus()
                && !FXMLLoginController.user.getModulesOffre().containsValue("revenus")) {
            vBoxMenu.getChildren().remove(btn_revenus);
        }
        if (FXMLLoginController.user.getAchat()) {
            fx_btn_Achat.setVisible(true);
        } else if (!FXMLLoginController.user.getModulesOffre().containsValue("achats non factures")
                && !FXMLLoginController.user.getModulesOffre().containsValue("achats factures")) {
            fx_btn_Achat.setVisible(false);
            vBoxMenu.getChildren().remove(fx_btn_Achat);
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                || FXMLLoginController.user.getModulesOffre().containsValue("multi depots")) {
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                if (!FXMLLoginController.user.getDepot()) {
                    vBoxMenu.getChildren().remove(fx_btn_depot);
                }
            }
        } else {
            vBoxMenu.getChildren().remove(fx_btn_depot);
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                || FXMLLoginController.user.getModulesOffre().containsValue("documents")
                || FXMLLoginController.user.getModulesOffre().containsValue("types documents")) {
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                if (!FXMLLoginController.user.isGestionDocs()) {
                    removeMenuNode(fx_btn_GestionDocs);
                }
            }
            if (!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("documents")) {
                    VBoxDocsUser.getChildren().remove(fx_Button_DocsUser);
                }
            }
            if (!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("types documents")) {
                    VBoxDocsUser.getChildren().remove(fx_Button_gestionDocs);
                }
            }
        } else {
            removeMenuNode(fx_btn_GestionDocs);
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                || FXMLLoginController.user.getModulesOffre().containsValue("employes")
                || FXMLLoginController.user.getModulesOffre().containsValue("fonctions employes")) {
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                if (!FXMLLoginController.user.isGestionEmploye()) {
                    removeMenuNode(fx_btn_GestionEmploye);
                }
            }
            if (!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("employes")) {
                    VBoxGestionEmploye.getChildren().remove(fx_Button_Employes);
                }
            }
            if (!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("fonctions employes")) {
                    VBoxGestionEmploye.getChildren().remove(fx_Button_Employes);
                }
            }
        } else {
            removeMenuNode(fx_btn_GestionEmploye);
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                || FXMLLoginController.user.getModulesOffre().containsValue("rendez-vous")) {
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                if (!FXMLLoginController.user.isGestionRendezVous()) {
                    removeMenuNode(fx_btn_RendezVous);
                }
            }
        } else {
            removeMenuNode(fx_btn_RendezVous);
        }
        if (FXMLLoginController.user.getOrganisation()) {
            fx_btn_organisation.setVisible(true);
            if (FXMLLoginController.user.getOffre().getDesignation().equals("LITE")
                    || FXMLLoginController.user.getOffre().getDesignation().equals("FREE")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("options produits")) {
                    VBoxGorganisation.getChildren().remove(fx_Button_Types_Produits1);
                }
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("LITE")
                    || FXMLLoginController.user.getOffre().getDesignation().equals("FREE")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("villes de livraison")) {
                    VBoxGorganisation.getChildren().remove(fx_Button_Ville);
                }
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("LITE")
                    || FXMLLoginController.user.getOffre().getDesignation().equals("FREE")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("types charges")) {
                    VBoxGorganisation.getChildren().remove(fx_Button_CategorieCharge);
                }
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("LITE")
                    || FXMLLoginController.user.getOffre().getDesignation().equals("FREE")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("categories clients")) {
                    VBoxGorganisation.getChildren().remove(fx_Button_categoclient);
                }
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("options produits")) {
                    VBoxGorganisation.getChildren().remove(fx_Button_Types_Produits1);
                }
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("villes de livraison")) {
                    VBoxGorganisation.getChildren().remove(fx_Button_Ville);
                }
            }
        } else {
            removeMenuNode(fx_btn_organisation);
        }
        if (FXMLLoginController.user.getStock()) {
            if (FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD")
                    || FXMLLoginController.user.getOffre().getDesignation().equals("LITE")) {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("promotions")) {
                    VBoxStock.getChildren().remove(fx_Button_Promotions);
                }
            }
        } else {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("stock articles")) {
                removeMenuNode(fx_btn_stock);
            }
        }
        if (FXMLLoginController.user.isClientAcces()) {
            fx_btn_client.setVisible(true);
        } else {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("gestion des clients")) {
                fx_btn_client.setVisible(false);
                vBoxMenu.getChildren().remove(fx_btn_client);
            }
        }
        if (FXMLLoginController.user.isFournisseurAcces()) {
            fx_btn_fournisseur.setVisible(true);
        } else {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("gestion des fournisseurs")) {
                fx_btn_fournisseur.setVisible(false);
                vBoxMenu.getChildren().remove(fx_btn_fournisseur);
            }
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD")
                || FXMLLoginController.user.getOffre().getDesignation().equals("LITE")
                || FXMLLoginController.user.getOffre().getDesignation().equals("FREE")) {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("commandes clients")) {
                removeMenuNode(fx_btn_commandes);
            }
        } else {
            if (!FXMLLoginController.user.getCommandes()) {
                removeMenuNode(fx_btn_commandes);
            }
        }
        if (FXMLLoginController.user.getVente()) {
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                    || FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")) {

            } else {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("ventes factures")) {
                    VBoxVentes.getChildren().remove(fx_Button_Types_Vehicules2);
                }
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {

            } else {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("ventes par facilites")) {
                    VBoxVentes.getChildren().remove(fx_Button_Vehicules);
                }
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                    || FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")) {

            } else {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("devis & proforma")) {
                    VBoxVentes.getChildren().remove(fx_Button_Devise);
                }
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                    || FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")
                    || FXMLLoginController.user.getOffre().getDesignation().equals("E-COMMERCE")) {

            } else {
                if (!FXMLLoginController.user.getModulesOffre().containsValue("ventes avec commandes")) {
                    VBoxVentes.getChildren().remove(fx_Button_Vehicules2);
                }
            }
        } else {
            if (FXMLLoginController.user.getModulesOffre().containsValue("ventes avec commandes")
                    || FXMLLoginController.user.getModulesOffre().containsValue("ventes non factures")
                    || FXMLLoginController.user.getModulesOffre().containsValue("devis & proforma")
                    || FXMLLoginController.user.getModulesOffre().containsValue("ventes factures")
                    || FXMLLoginController.user.getModulesOffre().containsValue("ventes par facilites")) {
                if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                        || FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")) {

                } else {
                    if (!FXMLLoginController.user.getModulesOffre().containsValue("retour des ventes")) {
                        VBoxVentes.getChildren().remove(fx_Button_RetourVente);
                    }
                }
                if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                        || FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")) {

                } else {
                    if (!FXMLLoginController.user.getModulesOffre().containsValue("ventes comptoir")) {
                        VBoxVentes.getChildren().remove(fx_Button_Types_Vehicules);
                    }
                }
                if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                        || FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")) {

                } else {
                    if (!FXMLLoginController.user.getModulesOffre().containsValue("ventes factures")) {
                        VBoxVentes.getChildren().remove(fx_Button_Types_Vehicules2);
                    }
                }
                if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {

                } else {
                    if (!FXMLLoginController.user.getModulesOffre().containsValue("ventes par facilites")) {
                        VBoxVentes.getChildren().remove(fx_Button_Vehicules);
                    }
                }
                if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                        || FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")) {

                } else {
                    if (!FXMLLoginController.user.getModulesOffre().containsValue("devis & proforma")) {
                        VBoxVentes.getChildren().remove(fx_Button_Devise);
                    }
                }
                if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                        || FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")
                        || FXMLLoginController.user.getOffre().getDesignation().equals("E-COMMERCE")) {

                } else {
                    if (!FXMLLoginController.user.getModulesOffre().containsValue("ventes avec commandes")) {
                        VBoxVentes.getChildren().remove(fx_Button_Vehicules2);
                    }
                }
            } else {
                removeMenuNode(fx_btn_vente);
            }
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD")
                || FXMLLoginController.user.getOffre().getDesignation().equals("LITE")
                || FXMLLoginController.user.getOffre().getDesignation().equals("FREE")) {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("livraisons")) {
                livraisons.setVisible(false);
                vBoxMenu.getChildren().remove(livraisons);
            }
        } else {
            if (!FXMLLoginController.user.getLivraisons()) {
                livraisons.setVisible(false);
                vBoxMenu.getChildren().remove(livraisons);
            }
        }
        if (FXMLLoginController.user.getPaiment()) {
            paiment.setVisible(true);
        } else {
            paiment.setVisible(false);
            vBoxMenu.getChildren().remove(paiment);
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
            if (!FXMLLoginController.user.getInventaire()) {
                inventaire.setVisible(false);
                vBoxMenu.getChildren().remove(inventaire);
            }
        } else {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("inventaire")) {
                inventaire.setVisible(false);
                vBoxMenu.getChildren().remove(inventaire);
            }
        }
        if (!FXMLLoginController.user.getHistoriueqEvenment()
                && !FXMLLoginController.user.getModulesOffre().containsValue("historique des evenements")) {
            fx_Button_Historique.setVisible(false);
            vBoxMenu.getChildren().remove(fx_Button_Historique);
        } else {
            fx_Button_Historique.setVisible(true);
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                || FXMLLoginController.user.getOffre().getDesignation().equals("E-COMMERCE")) {
            System.out.println("offre :" + FXMLLoginController.user.getOffre().getDesignation() + " isMarketplace :" + FXMLLoginController.user.isMarketplace());
            if (FXMLLoginController.user.isMarketplace()) {
            } else {
                Marquetplace.setVisible(false);
                vBoxMenu.getChildren().remove(Marquetplace);
            }
        } else if (FXMLLoginController.user.getModulesOffre().containsValue("marketPlace")) {

        } else {
            Marquetplace.setVisible(false);
            vBoxMenu.getChildren().remove(Marquetplace);
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
            if (!FXMLLoginController.user.getComptabilite()) {
                vBoxMenu.getChildren().remove(btn_comptabilite);
            }
        } else if (!FXMLLoginController.user.getModulesOffre().containsValue("comptabilite")) {
            vBoxMenu.getChildren().remove(btn_comptabilite);
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
            if (!FXMLLoginController.user.getStatistique()) {
                vBoxMenu.getChildren().remove(btn_statistique);
            }
        } else if (FXMLLoginController.user.getModulesOffre().containsValue("statistiques")) {
            vBoxMenu.getChildren().remove(btn_statistique);
        } else {
            vBoxMenu.getChildren().remove(btn_statistique);
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("FREE")) {
            fx_Button_Configuration.setVisible(false);
            vBoxMenu.getChildren().remove(fx_Button_Configuration);
        } else if (!FXMLLoginController.user.getConfiguration()) {
            fx_Button_Configuration.setVisible(false);
            vBoxMenu.getChildren().remove(fx_Button_Configuration);
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")) {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("options produits")) {
                VBoxGorganisation.getChildren().remove(fx_Button_Types_Produits1);
            }
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("DISTRIBUTEURS")) {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("promotions")) {
                VBoxStock.getChildren().remove(fx_Button_Promotions);
            }
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("LITE")) {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("promotions")) {
                VBoxStock.getChildren().remove(fx_Button_Promotions);
            }
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("FREE")) {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("promotions")) {
                VBoxStock.getChildren().remove(fx_Button_Promotions);
            }
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD")) {
            if (!FXMLLoginController.user.getModulesOffre().containsValue("promotions")) {
                VBoxStock.getChildren().remove(fx_Button_Promotions);
            }
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
            if (!FXMLLoginController.user.isPointage()) {
                vBoxMenu.getChildren().remove(fx_Button_Pointage);
            }
        } else if (FXMLLoginController.user.getModulesOffre().containsValue("pointage employes")) {
        } else {
            vBoxMenu.getChildren().remove(fx_Button_Pointage);
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
            if (!FXMLLoginController.user.isPlanning()) {
                vBoxMenu.getChildren().remove(fx_Button_Planning);
            }
        } else if (FXMLLoginController.user.getModulesOffre().containsValue("planning travail")) {
            vBoxMenu.getChildren().remove(fx_Button_Planning);
        } else {
            vBoxMenu.getChildren().remove(fx_Button_Planning);
        }
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                || FXMLLoginController.user.getModulesOffre().containsValue("taches")) {
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {
                if (!FXMLLoginController.user.isGestionTaches()) {
                    removeMenuNode(fx_btn_GestionTaches);
                }
            }
        } else {
            removeMenuNode(fx_btn_GestionTaches);
        }

        // Gestion de l'accès au bouton Avis Clients
        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                || FXMLLoginController.user.getModulesOffre().containsValue("avis clients")) {

            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")) {

                if (!FXMLLoginController.user.isGestionAvisClients()) {
                    vBoxMenu.getChildren().remove(avis_clients);
                }
            }

        } else {
            vBoxMenu.getChildren().remove(avis_clients);
        }

    }

}
