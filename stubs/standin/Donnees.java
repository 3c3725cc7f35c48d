// Stand-in for the product's REST server (not the real server): the records it has been sent, kept in memory.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

public class Donnees {

    private final Map<String, List<JSONObject>> collections = new HashMap<>();
    private final Map<String, Map<String, String>> liens = new HashMap<>();
    private final Map<String, Consumer<JSONObject>> calculs = new HashMap<>();
    private int prochainId = 1;

    public synchronized List<JSONObject> liste(String collection) {
        return new ArrayList<>(collections.computeIfAbsent(collection, c -> new ArrayList<>()));
    }

    public synchronized List<JSONObject> liste(String collection, Predicate<JSONObject> filtre) {
        List<JSONObject> resultat = new ArrayList<>();
        for (JSONObject record : liste(collection)) {
            if (filtre.test(record)) {
                resultat.add(record);
            }
        }
        return resultat;
    }

    public synchronized JSONObject trouver(String collection, String id) {
        for (JSONObject record : collections.computeIfAbsent(collection, c -> new ArrayList<>())) {
            if (record.get("id").toString().equals(id)) {
                return record;
            }
        }
        return null;
    }

    public synchronized String nouvelId() {
        return String.valueOf(prochainId++);
    }

    public synchronized JSONObject creer(String collection, JSONObject champs, JSONObject createur) {
        JSONObject record = new JSONObject(champs.toString());
        record.put("id", nouvelId());
        record.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        if (createur != null) {
            record.put("createur", createur);
        }
        collections.computeIfAbsent(collection, c -> new ArrayList<>()).add(record);
        return record;
    }

    public synchronized JSONObject modifier(String collection, String id, JSONObject champs) {
        JSONObject record = trouver(collection, id);
        if (record != null) {
            for (String cle : champs.keySet()) {
                if (!cle.equals("id") && !cle.equals("createur") && !cle.equals("created_at")) {
                    record.put(cle, champs.get(cle));
                }
            }
        }
        return record;
    }

    public synchronized boolean supprimer(String collection, String id) {
        return collections.computeIfAbsent(collection, c -> new ArrayList<>()).removeIf(r -> r.get("id").toString().equals(id));
    }

    // un champ "x_id" d'un enregistrement de la collection renvoie vers un enregistrement de la collection cible,
    // rendu sous la clé "x"
    public synchronized void lier(String collection, String champ, String cible) {
        liens.computeIfAbsent(collection, c -> new LinkedHashMap<>()).put(champ, cible);
    }

    // champs que le serveur calcule à chaque lecture d'un enregistrement de la collection
    public synchronized void calculer(String collection, Consumer<JSONObject> calcul) {
        calculs.put(collection, calcul);
    }

    // l'enregistrement tel que le serveur le rend : avec ses liens résolus (un niveau)
    public synchronized JSONObject vue(String collection, JSONObject record) {
        JSONObject vue = new JSONObject(record.toString());
        for (Map.Entry<String, String> lien : liens.getOrDefault(collection, Map.of()).entrySet()) {
            Object id = record.opt(lien.getKey() + "_id");
            JSONObject cible = id == null || id == JSONObject.NULL ? null : trouver(lien.getValue(), id.toString());
            vue.put(lien.getKey(), cible == null ? JSONObject.NULL : new JSONObject(cible.toString()));
        }
        if (calculs.containsKey(collection)) {
            calculs.get(collection).accept(vue);
        }
        return vue;
    }

    public synchronized JSONArray vues(String collection, List<JSONObject> records) {
        JSONArray tableau = new JSONArray();
        for (JSONObject record : records) {
            tableau.put(vue(collection, record));
        }
        return tableau;
    }

    public static double nombre(Object valeur) {
        try {
            return valeur == null || valeur == JSONObject.NULL ? 0 : Double.parseDouble(valeur.toString());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
