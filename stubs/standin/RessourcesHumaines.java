// Stand-in for the product's REST server (not the real server): human resources and tasks — job functions, employees
// with their bonuses and documents, attendance sheets and each employee's attendance log, work schedules, task types,
// states, priorities and tasks; also the store's details and the account's collaborators that these screens read.
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.message;
import static standin.ServeurStandIn.ok;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class RessourcesHumaines {

    // les niveaux de priorité d'une tâche, d'id 1, 2, 3 (énumération du serveur)
    private static final String[] PRIORITES = {"basse", "moyenne", "elevee"};

    static void enregistrer() {
        for (String collection : new String[]{"fonctions-employes", "employes", "documents-employes", "feuilles-pointage",
            "plannings", "types-taches", "etats-taches", "taches"}) {
            ServeurStandIn.ressource(collection);
        }
        donnees.lier("employes", "fonction", "fonctions-employes");
        donnees.lier("documents-employes", "employe", "employes");
        donnees.lier("taches", "type", "types-taches");
        donnees.lier("taches", "etat", "etats-taches");
        donnees.lier("taches", "employe", "employes");
        donnees.lier("taches", "utilisateur", "users");
        // le code-barre de l'employé, imprimé (codeBarre) et écrit dessous (codeBarreAttribut)
        donnees.calculer("employes", e -> e.put("codeBarre", e.get("code_barre")).put("codeBarreAttribut", e.get("code_barre")));
        // un planning enregistre les ids de ses employés et les rend en entier
        donnees.calculer("plannings", p -> {
            JSONArray employes = new JSONArray();
            for (Object id : p.optJSONArray("employes") == null ? new JSONArray() : p.getJSONArray("employes")) {
                JSONObject employe = donnees.trouver("employes", id.toString());
                if (employe != null) {
                    employes.put(donnees.vue("employes", employe));
                }
            }
            p.put("employes", employes);
        });
        // une tâche sans référence reçoit celle de son numéro ; sa priorité est le niveau de priorite_id
        donnees.calculer("taches", t -> {
            if (!t.has("reference")) {
                t.put("reference", String.format("T%05d", Integer.parseInt(t.get("id").toString())));
            }
            t.put("date_debut", t.opt("date_debut") == null ? JSONObject.NULL : t.get("date_debut"));
            t.put("date_fin", t.opt("date_fin") == null ? JSONObject.NULL : t.get("date_fin"));
            t.put("priorite", priorite(t.optString("priorite_id")));
        });
        employes();
        documents();
        pointages();
        taches();
        ServeurStandIn.route("GET", "plannings", requete -> ok(new JSONObject().put("data", donnees.vues("plannings", donnees.liste("plannings")))));
        // les collaborateurs du compte (get-collaborateurs, avec le compte lui-même : Ventes)
        ServeurStandIn.route("GET", "users", requete -> ok(new JSONObject().put("users", donnees.vues("users", donnees.liste("users")))));
    }

    private static void employes() {
        // un nouvel employé : son code-barre est celui saisi, sinon le serveur en génère un ; ses primes sont enregistrées à
        // part ; sans email, il a "/" (EmployeModele.fromJson le lit comme vide)
        ServeurStandIn.route("POST", "employes", requete -> {
            JSONObject corps = new JSONObject(requete.corps().toString());
            corps.put("email", corps.optString("email", "/"));
            JSONArray primes = (JSONArray) corps.remove("primes");
            Object code = corps.remove("codeBarre");
            corps.remove("generate");
            JSONObject employe = donnees.creer("employes", corps, compte.createur());
            String id = employe.get("id").toString();
            donnees.modifier("employes", id, new JSONObject().put("code_barre", code == null || code.toString().isEmpty() ? codeGenere(id) : code));
            for (int i = 0; primes != null && i < primes.length(); i++) {
                donnees.creer("primes", prime(primes.getJSONObject(i), id), compte.createur());
            }
            return ok(new JSONObject().put("message", "Ajouté avec succès").put("data", donnees.vue("employes", employe)));
        });
        ServeurStandIn.route("POST", "employes/([^/]+)", requete -> {
            String id = requete.chemin().group(1);
            JSONObject corps = new JSONObject(requete.corps().toString());
            corps.remove("primes");
            if (corps.optBoolean("generate")) {
                corps.put("code_barre", codeGenere(id));
            }
            corps.remove("generate");
            JSONObject employe = donnees.modifier("employes", id, corps);
            return employe == null ? message(404, "Introuvable")
                    : ok(new JSONObject().put("message", "Modifié avec succès").put("data", donnees.vue("employes", employe)));
        });
        // un employé supprimé emporte ses primes et ses documents
        ServeurStandIn.route("POST", "employes/([^/]+)/delete", requete -> {
            String id = requete.chemin().group(1);
            for (String collection : new String[]{"primes", "documents-employes"}) {
                for (JSONObject record : donnees.liste(collection, r -> id.equals(r.optString("employe_id")))) {
                    donnees.supprimer(collection, record.get("id").toString());
                }
            }
            return donnees.supprimer("employes", id) ? message(200, "Supprimé avec succès") : message(404, "Introuvable");
        });
        // les primes d'un employé
        ServeurStandIn.route("GET", "employes/([^/]+)/primes", requete -> {
            String id = requete.chemin().group(1);
            JSONObject employe = donnees.trouver("employes", id);
            if (employe == null) {
                return message(404, "Introuvable");
            }
            return ok(new JSONObject().put("data", donnees.vue("employes", employe)
                    .put("primes", donnees.vues("primes", donnees.liste("primes", p -> id.equals(p.optString("employe_id")))))));
        });
        ServeurStandIn.route("POST", "employes/([^/]+)/primes", requete -> {
            String id = requete.chemin().group(1);
            JSONArray primes = requete.corps().optJSONArray("primes");
            if (donnees.trouver("employes", id) == null || primes == null) {
                return message(422, "Employé ou primes manquants");
            }
            for (int i = 0; i < primes.length(); i++) {
                donnees.creer("primes", prime(primes.getJSONObject(i), id), compte.createur());
            }
            return message(200, "Prime ajoutée avec succès");
        });
        ServeurStandIn.route("POST", "employes/([^/]+)/primes/update", requete -> {
            JSONObject prime = requete.corps().optJSONObject("primes");
            JSONObject stockee = prime == null ? null : donnees.trouver("primes", prime.optString("id"));
            if (stockee == null || !requete.chemin().group(1).equals(stockee.optString("employe_id"))) {
                return message(404, "Prime introuvable");
            }
            donnees.modifier("primes", stockee.get("id").toString(), prime(prime, requete.chemin().group(1)));
            return message(200, "Prime modifiée avec succès");
        });
        ServeurStandIn.route("POST", "employes/([^/]+)/primes/([^/]+)/delete", requete
                -> donnees.supprimer("primes", requete.chemin().group(2)) ? message(200, "Supprimé avec succès") : message(404, "Introuvable"));
    }

    // une prime telle que l'employé l'envoie (clés de PrimesModele à la création de l'employé, ou celles du formulaire)
    static JSONObject prime(JSONObject envoyee, String employeId) {
        JSONObject prime = new JSONObject(envoyee.toString());
        prime.remove("id");
        for (String[] cle : new String[][]{{"primeCotisable", "prime_cotisable"}, {"primeImposable", "prime_imposable"}, {"categorieImposition", "categorie_imposition"}}) {
            if (prime.has(cle[0])) {
                prime.put(cle[1], prime.remove(cle[0]));
            }
        }
        return prime.put("employe_id", employeId);
    }

    private static String codeGenere(String id) {
        return String.format("EMP%06d", Integer.parseInt(id));
    }

    private static void documents() {
        ServeurStandIn.route("GET", "employes/([^/]+)/documents", requete -> ok(new JSONObject().put("data",
                donnees.vues("documents-employes", donnees.liste("documents-employes", d -> requete.chemin().group(1).equals(d.optString("employe_id")))))));
        // chaque document arrive avec sa désignation et son fichier
        ServeurStandIn.route("POST", "employes/([^/]+)/documents", requete -> {
            String id = requete.chemin().group(1);
            JSONArray documents = requete.corps().optJSONArray("documents");
            if (donnees.trouver("employes", id) == null || documents == null) {
                return message(422, "Employé ou documents manquants");
            }
            for (int i = 0; i < documents.length(); i++) {
                if (!documents.getJSONObject(i).has("designation") || !documents.getJSONObject(i).has("fichier")) {
                    return message(422, "La désignation et le fichier du document sont requis");
                }
            }
            for (int i = 0; i < documents.length(); i++) {
                donnees.creer("documents-employes", documents.getJSONObject(i).put("employe_id", id), compte.createur());
            }
            return message(200, "Document ajouté avec succès");
        });
        ServeurStandIn.route("POST", "documents-employes/update", requete -> {
            JSONObject document = requete.corps().optJSONObject("document");
            return document == null || donnees.modifier("documents-employes", document.optString("id"), document) == null
                    ? message(404, "Document introuvable") : message(200, "Document modifié avec succès");
        });
        // les documents dont la date d'expiration est passée
        ServeurStandIn.route("GET", "documents-employes/expires", requete -> ok(new JSONObject().put("data", donnees.vues("documents-employes",
                donnees.liste("documents-employes", d -> !d.optString("date_expiration").isEmpty()
                && LocalDate.parse(d.getString("date_expiration")).isBefore(LocalDate.now()))))));
    }

    private static void pointages() {
        // une feuille de pointage par jour : son jour de la semaine est calculé de sa date
        ServeurStandIn.route("POST", "feuilles-pointage", requete -> {
            String date = requete.corps().optString("date");
            if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) {
                return message(422, "Date invalide : " + date);
            }
            JSONObject feuille = donnees.creer("feuilles-pointage", new JSONObject().put("date", date).put("jour", jour(date)).put("cloture", false), compte.createur());
            return ok(new JSONObject().put("message", "Ajouté avec succès").put("data", donnees.vue("feuilles-pointage", feuille)));
        });
        for (String[] liste : new String[][]{{"ouvertes", "false"}, {"cloturees", "true"}}) {
            ServeurStandIn.route("GET", "feuilles-pointage/" + liste[0], requete -> ok(Ressources.page("feuilles-pointage",
                    Ressources.filtrer(donnees.liste("feuilles-pointage", f -> liste[1].equals(f.get("cloture").toString())), requete), requete)));
        }
        ServeurStandIn.route("POST", "feuilles-pointage/([^/]+)/cloture", requete -> {
            JSONObject feuille = donnees.trouver("feuilles-pointage", requete.chemin().group(1));
            if (feuille == null || feuille.getBoolean("cloture")) {
                return message(422, "Feuille introuvable ou déjà clôturée");
            }
            donnees.modifier("feuilles-pointage", feuille.get("id").toString(), new JSONObject().put("cloture", true));
            return message(200, "Feuille de pointage clôturée");
        });
        // une feuille ouverte se supprime avec ses pointages
        ServeurStandIn.route("POST", "feuilles-pointage/([^/]+)/delete", requete -> {
            String id = requete.chemin().group(1);
            JSONObject feuille = donnees.trouver("feuilles-pointage", id);
            if (feuille == null || feuille.getBoolean("cloture")) {
                return message(422, "Feuille introuvable ou clôturée");
            }
            for (JSONObject pointage : donnees.liste("pointages", p -> id.equals(p.getString("feuille_id")))) {
                donnees.supprimer("pointages", pointage.get("id").toString());
            }
            donnees.supprimer("feuilles-pointage", id);
            return message(200, "Supprimé avec succès");
        });
        // pointer un employé : son entrée, ou la sortie de son entrée encore ouverte
        ServeurStandIn.route("POST", "feuilles-pointage/([^/]+)/employes/([^/]+)", requete -> {
            String feuilleId = requete.chemin().group(1);
            String employeId = requete.chemin().group(2);
            JSONObject feuille = donnees.trouver("feuilles-pointage", feuilleId);
            if (feuille == null || feuille.getBoolean("cloture") || donnees.trouver("employes", employeId) == null) {
                return message(422, "Feuille clôturée ou employé introuvable");
            }
            String maintenant = LocalTime.now().withSecond(0).withNano(0).toString();
            for (JSONObject pointage : donnees.liste("pointages", p -> feuilleId.equals(p.getString("feuille_id"))
                    && employeId.equals(p.getString("employe_id")) && p.getString("heure_sortie").equals("/"))) {
                donnees.modifier("pointages", pointage.get("id").toString(), new JSONObject().put("heure_sortie", maintenant)
                        .put("heures_travaillees", heures(minutes(maintenant) - minutes(pointage.getString("heure_entree")))));
                return message(200, "Sortie enregistrée");
            }
            donnees.creer("pointages", new JSONObject().put("feuille_id", feuilleId).put("employe_id", employeId).put("date", feuille.getString("date"))
                    .put("heure_entree", maintenant).put("heure_sortie", "/").put("heures_travaillees", "/"), null);
            return message(200, "Entrée enregistrée");
        });
        // la feuille et ses pointages, employé par employé
        ServeurStandIn.route("GET", "pointages/([^/]+)", requete -> {
            JSONObject feuille = donnees.trouver("feuilles-pointage", requete.chemin().group(1));
            if (feuille == null) {
                return message(404, "Introuvable");
            }
            Map<String, JSONArray> parEmploye = new LinkedHashMap<>();
            for (JSONObject pointage : donnees.liste("pointages", p -> feuille.get("id").toString().equals(p.getString("feuille_id")))) {
                parEmploye.computeIfAbsent(pointage.getString("employe_id"), e -> new JSONArray()).put(pointage);
            }
            JSONArray employes = new JSONArray();
            parEmploye.forEach((employeId, liste) -> {
                JSONObject employe = donnees.trouver("employes", employeId);
                if (employe != null) {
                    employes.put(new JSONObject().put("employe_details", donnees.vue("employes", employe)).put("pointages", liste));
                }
            });
            return ok(new JSONObject().put("data", donnees.vue("feuilles-pointage", feuille).put("employes", employes)));
        });
        // le journal d'un employé sur une période : ses pointages jour par jour, ses heures travaillées, planifiées
        // (ses plannings) et d'absence (heures planifiées jusqu'à aujourd'hui moins les heures travaillées)
        ServeurStandIn.route("GET", "journal-pointage/([^/]+)", requete -> {
            Map<String, JSONArray> parJour = new java.util.TreeMap<>();
            int[] minutes = presences(requete.chemin().group(1), requete, parJour);
            if (parJour.isEmpty()) {
                return ok(new JSONObject().put("message", "Aucun pointage sur cette période"));
            }
            JSONArray journal = new JSONArray();
            parJour.forEach((date, liste) -> journal.put(new JSONObject().put("date", date).put("jour", jour(date)).put("pointages", liste)));
            return ok(new JSONObject().put("data", new JSONObject().put("pointages_journal", journal).put("total_global", heures(minutes[0]))
                    .put("heures_planifiees", heures(minutes[1])).put("heures_absences", heures(Math.max(0, minutes[2] - minutes[0])))));
        });
    }

    // les pointages d'un employé sur la période de la requête (?start_date=&end_date=, aujourd'hui par défaut), jour
    // par jour ; rend ses minutes travaillées, planifiées (ses plannings) et planifiées jusqu'à aujourd'hui
    static int[] presences(String employeId, ServeurStandIn.Requete requete, Map<String, JSONArray> parJour) {
        LocalDate debut = LocalDate.parse(requete.param("start_date", LocalDate.now().toString()));
        LocalDate fin = LocalDate.parse(requete.param("end_date", LocalDate.now().toString()));
        int travaillees = 0;
        for (JSONObject pointage : donnees.liste("pointages", p -> employeId.equals(p.getString("employe_id"))
                && !LocalDate.parse(p.getString("date")).isBefore(debut) && !LocalDate.parse(p.getString("date")).isAfter(fin))) {
            parJour.computeIfAbsent(pointage.getString("date"), d -> new JSONArray()).put(pointage);
            travaillees += pointage.getString("heure_sortie").equals("/") ? 0
                    : minutes(pointage.getString("heure_sortie")) - minutes(pointage.getString("heure_entree"));
        }
        List<JSONObject> plannings = donnees.liste("plannings", p -> p.optJSONArray("employes") != null
                && p.getJSONArray("employes").toList().stream().anyMatch(id -> employeId.equals(id.toString())));
        int planifiees = 0;
        int planifieesPassees = 0;
        for (LocalDate jour = debut; !jour.isAfter(fin); jour = jour.plusDays(1)) {
            for (JSONObject planning : plannings) {
                if (planning.getJSONArray("jours_travail").toList().contains(jour(jour.toString()))) {
                    int duree = minutes(planning.getString("horaire_fin")) - minutes(planning.getString("horaire_debut"))
                            - (minutes(planning.optString("fin_pause", "00:00")) - minutes(planning.optString("debut_pause", "00:00")));
                    planifiees += duree;
                    planifieesPassees += jour.isAfter(LocalDate.now()) ? 0 : duree;
                }
            }
        }
        return new int[]{travaillees, planifiees, planifieesPassees};
    }

    // le jour de la semaine, en français (samedi … vendredi, comme les jours d'un planning)
    private static String jour(String date) {
        return LocalDate.parse(date).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.FRENCH);
    }

    private static int minutes(String heure) {
        return (int) Duration.between(LocalTime.MIN, LocalTime.parse(heure)).toMinutes();
    }

    private static String heures(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private static JSONObject priorite(String id) {
        int rang = id.matches("[1-3]") ? Integer.parseInt(id) : 0;
        return rang == 0 ? null : new JSONObject().put("id", String.valueOf(rang)).put("designation", PRIORITES[rang - 1]);
    }

    private static void taches() {
        ServeurStandIn.route("GET", "priorites-taches", requete -> {
            JSONArray priorites = new JSONArray();
            for (int i = 1; i <= PRIORITES.length; i++) {
                priorites.put(priorite(String.valueOf(i)));
            }
            return ok(new JSONObject().put("data", priorites));
        });
        // une tâche a un type, un état et une priorité ; elle concerne un employé ou un utilisateur, ou personne
        ServeurStandIn.route("POST", "taches", requete -> {
            if (!tacheValide(requete.corps())) {
                return message(422, "Le type, l'état et la priorité de la tâche sont requis");
            }
            JSONObject tache = donnees.creer("taches", requete.corps(), compte.createur());
            return ok(new JSONObject().put("message", "Ajouté avec succès").put("data", donnees.vue("taches", tache)));
        });
        ServeurStandIn.route("POST", "taches/([^/]+)", requete -> {
            JSONObject tache = donnees.trouver("taches", requete.chemin().group(1));
            if (tache == null || !tacheValide(requete.corps())) {
                return message(422, "Tâche introuvable, ou sans type, état ou priorité");
            }
            return modifierTache(tache, requete.corps(), "employe_id", "utilisateur_id");
        });
        ServeurStandIn.route("POST", "taches/([^/]+)/etat", requete -> {
            JSONObject tache = donnees.trouver("taches", requete.chemin().group(1));
            if (tache == null || donnees.trouver("etats-taches", requete.corps().optString("etat_id")) == null) {
                return message(422, "Tâche ou état introuvable");
            }
            return modifierTache(tache, requete.corps());
        });
        ServeurStandIn.route("POST", "taches/([^/]+)/priorite", requete -> {
            JSONObject tache = donnees.trouver("taches", requete.chemin().group(1));
            if (tache == null || priorite(requete.corps().optString("priorite_id")) == null) {
                return message(422, "Tâche ou priorité introuvable");
            }
            return modifierTache(tache, requete.corps());
        });
        ServeurStandIn.route("POST", "taches/([^/]+)/affectation", requete -> {
            JSONObject tache = donnees.trouver("taches", requete.chemin().group(1));
            if (tache == null || requete.corps().has("employe_id") && requete.corps().has("utilisateur_id")) {
                return message(422, "Tâche introuvable, ou affectée à la fois à un employé et à un utilisateur");
            }
            return modifierTache(tache, requete.corps(), "employe_id", "utilisateur_id");
        });
    }

    private static boolean tacheValide(JSONObject tache) {
        return donnees.trouver("types-taches", tache.optString("type_id")) != null && donnees.trouver("etats-taches", tache.optString("etat_id")) != null
                && priorite(tache.optString("priorite_id")) != null;
    }

    // modifie la tâche ; les champs d'affectation nommés et absents du corps sont effacés
    private static ServeurStandIn.Reponse modifierTache(JSONObject tache, JSONObject corps, String... remplaces) {
        String id = tache.get("id").toString();
        List<String> effaces = new ArrayList<>();
        for (String cle : remplaces) {
            if (!corps.has(cle)) {
                effaces.add(cle);
            }
        }
        JSONObject modifiee = donnees.modifier("taches", id, corps);
        effaces.forEach(modifiee::remove);
        return ok(new JSONObject().put("message", "Modifié avec succès").put("data", donnees.vue("taches", modifiee)));
    }
}
