// Stand-in for the product's REST server (not the real server): the CRM — prospections (leads, kept like prestations:
// the same lines, totals, states and history, comments and documents with prospection_id, appointments in
// "rendez-vous-prospections"; converting one creates the prestation as the prestation editor does), WhatsApp, urgent
// clients, reviews, complaints and the assistant.
// WhatsApp (Meta) and the AI model are outside services that the product's server reaches; they are not rebuilt.
// The stand-in keeps the conversations and messages itself: the incoming ones arrive on the route Meta calls
// (POST /api/v1/whatsapp/webhook, public; a media's content comes base64 in its "data", where the server would
// download it from Meta by its id), what the program sends is stored as sent. The assistant's reply is a plain
// stand-in reply built from the message it answers, not a model's answer; and an incoming message that says
// "urgent" flags its sender as an urgent client, where the server asks the model.
package standin;

import static standin.ServeurStandIn.compte;
import static standin.ServeurStandIn.donnees;
import static standin.ServeurStandIn.message;
import static standin.ServeurStandIn.ok;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class CRM {

    // les éléments d'une prospection : clé du corps envoyé, collection où ils sont gardés (avec prospection_id)
    private static final String[][] ELEMENTS = {{"commentaires", "commentaires-prestations"}, {"documents", "documents-prestations"},
        {"rendez-vous", "rendez-vous-prospections"}};
    private static final List<String> RECLAMATIONS = List.of("non-traitees", "en-cours", "traitees");

    static void enregistrer() {
        prospections();
        whatsapp();
        // clients urgents (statut non_traite / traite), signalés par les messages reçus
        ServeurStandIn.ressource("clients-urgents");
        ServeurStandIn.route("POST", "clients-urgents/([^/]+)/(traiter|rouvrir)", requete -> {
            JSONObject urgent = donnees.modifier("clients-urgents", requete.chemin().group(1),
                    new JSONObject().put("statut", requete.chemin().group(2).equals("traiter") ? "traite" : "non_traite"));
            return urgent == null ? message(404, "Introuvable") : ok(new JSONObject().put("message", "Modifié avec succès").put("data", urgent));
        });
        // avis (client_id, note ; la satisfaction est calculée par Clients) : ?note=, ?satisfaction=, ?search=
        ServeurStandIn.ressource("avis-clients");
        ServeurStandIn.route("GET", "avis-clients", requete -> ok(Ressources.page(chercher("avis-clients", donnees.liste("avis-clients", a ->
                requete.param("note", a.optString("note")).equals(a.optString("note"))), requete, "designation", "commentaire"), requete, 10)));
        // réclamations : traite 0 (non traitée), 1 (en cours), 2 (traitée)
        ServeurStandIn.ressource("reclamations");
        donnees.lier("reclamations", "client", "clients");
        ServeurStandIn.route("GET", "reclamations/(non-traitees|en-cours|traitees)", requete -> ok(Ressources.page(chercher("reclamations", donnees.liste("reclamations",
                r -> r.optInt("traite") == RECLAMATIONS.indexOf(requete.chemin().group(1))), requete, "designation", "rapport"), requete, 10)));
        ServeurStandIn.route("POST", "chat-ia", CRM::assistant);
    }

    // les enregistrements tels que le serveur les rend, avec leur client (ses avis comptés) ; ?search= : le client ou ces
    // champs ; tout autre filtre porte sur l'enregistrement rendu (la satisfaction d'un avis)
    private static List<JSONObject> chercher(String collection, List<JSONObject> records, ServeurStandIn.Requete requete, String... champs) {
        String terme = requete.param("search", "").toLowerCase();
        List<JSONObject> vues = new ArrayList<>();
        for (JSONObject record : records) {
            JSONObject vue = donnees.vue(collection, record);
            JSONObject client = donnees.trouver("clients", record.optString("client_id"));
            vue.put("client", client == null ? JSONObject.NULL : donnees.vue("clients", client));
            StringBuilder texte = new StringBuilder(client == null ? "" : client.optString("nom"));
            for (String champ : champs) {
                texte.append(' ').append(record.optString(champ));
            }
            if (texte.toString().toLowerCase().contains(terme) && requete.param("satisfaction", vue.optString("satisfaction")).equals(vue.optString("satisfaction"))) {
                vues.add(vue);
            }
        }
        return vues;
    }

    // le client a une vente, une prestation ou une prospection (operation, null : l'une des trois) créée cette année (null :
    // n'importe quand)
    static boolean aOpere(String client, String operation, String annee) {
        if (operation == null && annee == null) {
            return true;
        }
        for (String collection : new String[]{"ventes", "prestations", "prospections"}) {
            if ((operation == null || collection.startsWith(operation)) && !donnees.liste(collection, d -> client.equals(d.optString("client_id"))
                    && (annee == null || d.getString("created_at").startsWith(annee))).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static void prospections() {
        ServeurStandIn.ressource("prospections");
        ServeurStandIn.ressource("rendez-vous-prospections");
        donnees.lier("prospections", "client", "clients");
        donnees.lier("prospections", "etat", "etats-prestation");
        donnees.lier("prospections", "utilisateur", "users");
        donnees.calculer("prospections", Prestations::calculer);
        // la liste et son filtre (état, catégorie du client, période, utilisateur, recherche), comme les prestations
        ServeurStandIn.route("GET", "prospections", requete -> ok(Ressources.page(Prestations.filtrer(donnees.liste("prospections"), requete), requete, 10)));
        ServeurStandIn.route("GET", "types-services/([^/]+)/prospections", requete -> ok(Ressources.page(Prestations.filtrer(donnees.liste("prospections",
                p -> Prestations.aLeType(p, requete.chemin().group(1))), requete), requete, 10)));
        // une prospection (nouvelle ou modifiée) : un client et un service ou un article ; son stock ne sort qu'une
        // fois devenue prestation
        ServeurStandIn.route("POST", "prospections(?:/([^/]+))?", requete -> {
            JSONObject corps = requete.corps();
            String id = requete.chemin().group(1), refus = Prestations.refus(corps);
            if (refus != null) {
                return message(422, refus);
            }
            JSONObject prospection = id != null ? donnees.trouver("prospections", id) : new JSONObject().put("historique_etats", new JSONArray())
                    .put("numero", String.valueOf(donnees.liste("prospections").size() + 1)).put("code_barre", Produits.nouveauCode());
            if (prospection == null) {
                return message(404, "Introuvable");
            }
            Prestations.copier(corps, prospection);
            prospection.put("exemplaires", liste(corps, "exemplaires")).put("types", liste(corps, "types"));
            if (id == null) {
                prospection = donnees.creer("prospections", prospection, compte.createur());
            }
            Prestations.changerEtat(prospection, corps.opt("etat_id"));
            elements(prospection.getString("id"), corps);
            return ok(new JSONObject().put("message", id == null ? "Ajouté avec succès" : "Modifié avec succès").put("data", donnees.vue("prospections", prospection)));
        });
        ServeurStandIn.route("POST", "prospections/([^/]+)/(commentaires|documents|rendez-vous)", requete -> {
            if (donnees.trouver("prospections", requete.chemin().group(1)) == null) {
                return message(404, "Introuvable");
            }
            elements(requete.chemin().group(1), requete.corps());
            return message(200, "Ajouté avec succès");
        });
        ServeurStandIn.route("GET", "prospections/([^/]+)/rendez-vous", requete -> ok(new JSONObject().put("data",
                new JSONArray(donnees.liste("rendez-vous-prospections", r -> requete.chemin().group(1).equals(r.optString("prospection_id")))))));
        ServeurStandIn.route("POST", "prospections/[^/]+/commentaires/update", requete -> Prestations.modifier("commentaires-prestations", requete.corps().optJSONObject("commentaire")));
        ServeurStandIn.route("POST", "prospections/[^/]+/commentaires/([^/]+)/delete", requete -> donnees.supprimer("commentaires-prestations", requete.chemin().group(1))
                ? message(200, "Supprimé avec succès") : message(404, "Introuvable"));
        ServeurStandIn.route("POST", "rendez-vous-prospections/update", requete -> Prestations.modifier("rendez-vous-prospections", requete.corps().optJSONObject("rendez-vous")));
        // la prospection devient une prestation, créée comme l'éditeur de prestation la crée (facturée si sa TVA n'est pas
        // nulle ; son stock sort si elle déstocke) ; ses commentaires, documents et rendez-vous passent à la prestation
        ServeurStandIn.route("POST", "prospections/([^/]+)/convertir", requete -> {
            String id = requete.chemin().group(1);
            JSONObject prospection = donnees.trouver("prospections", id);
            if (prospection == null) {
                return message(404, "Introuvable");
            }
            JSONObject corps = new JSONObject(prospection.toString()).put("type", Donnees.nombre(prospection.opt("tva")) > 0 ? "prestation-facture" : "prestation-non-facture");
            ServeurStandIn.Reponse reponse = Prestations.creation.traiter(new ServeurStandIn.Requete("POST", requete.chemin(), requete.query(), corps, requete.token()));
            if (reponse.statut() != 200) {
                return reponse;
            }
            JSONObject prestation = ((JSONObject) reponse.json()).getJSONObject("data");
            for (String[] element : ELEMENTS) {
                for (JSONObject garde : donnees.liste(element[1], e -> id.equals(e.optString("prospection_id")))) {
                    garde.remove("prospection_id");
                    garde.put("prestation_id", prestation.get("id").toString());
                    if (element[0].equals("rendez-vous")) {
                        donnees.supprimer(element[1], garde.get("id").toString());
                        donnees.creer("rendez-vous", garde, compte.createur());
                    }
                }
            }
            donnees.supprimer("prospections", id);
            return message(200, "Convertie en prestation n° " + prestation.get("numero"));
        });
    }

    private static JSONArray liste(JSONObject corps, String cle) {
        return corps.optJSONArray(cle) == null ? new JSONArray() : corps.getJSONArray(cle);
    }

    // commentaires, documents (leur fichier gardé) et rendez-vous envoyés avec la prospection ou ajoutés ensuite
    private static void elements(String prospection, JSONObject corps) {
        for (String[] element : ELEMENTS) {
            for (Object envoye : liste(corps, element[0])) {
                JSONObject champs = new JSONObject(envoye.toString()).put("prospection_id", prospection);
                champs.remove("id");
                if (champs.has("fichier")) {
                    champs.put("fichier", Produits.image(champs.get("fichier")));
                }
                donnees.creer(element[1], champs, compte.createur());
            }
        }
    }

    private static void whatsapp() {
        ServeurStandIn.ressource("whatsapp-listes");
        donnees.calculer("whatsapp-listes", liste -> liste.put("count", donnees.liste("whatsapp-conversations",
                c -> c.getJSONArray("list_ids").toList().contains(liste.get("id").toString())).size()));
        // une conversation rendue avec ses messages et ses listes
        donnees.calculer("whatsapp-conversations", conversation -> {
            conversation.put("messages", new JSONArray(donnees.liste("whatsapp-messages", m -> conversation.get("id").toString().equals(m.optString("conversation_id")))));
            JSONArray listes = new JSONArray();
            for (Object id : conversation.getJSONArray("list_ids")) {
                JSONObject liste = donnees.trouver("whatsapp-listes", id.toString());
                if (liste != null) {
                    listes.put(liste);
                }
            }
            conversation.put("lists", listes);
        });
        // le webhook de Meta : {entry: [{changes: [{value: {contacts: [{wa_id, profile: {name}}], messages: [{from, id,
        // timestamp, type, text: {body} | image|audio|video|document: {mime_type, caption, filename, data}}]}}]}]}
        ServeurStandIn.routePublique("POST", "whatsapp/webhook", requete -> {
            for (Object entree : liste(requete.corps(), "entry")) {
                for (Object changement : liste((JSONObject) entree, "changes")) {
                    JSONObject valeur = ((JSONObject) changement).getJSONObject("value");
                    JSONObject noms = new JSONObject();
                    for (Object contact : liste(valeur, "contacts")) {
                        noms.put(((JSONObject) contact).getString("wa_id"), ((JSONObject) contact).optJSONObject("profile", new JSONObject()).optString("name"));
                    }
                    for (Object recu : liste(valeur, "messages")) {
                        recevoir((JSONObject) recu, noms.optString(((JSONObject) recu).getString("from")));
                    }
                }
            }
            return message(200, "EVENT_RECEIVED");
        });
        ServeurStandIn.route("GET", "whatsapp/listes", requete -> ok(donnees.vues("whatsapp-listes", donnees.liste("whatsapp-listes"))));
        ServeurStandIn.route("POST", "whatsapp/listes", requete -> requete.corps().optString("name").isBlank() ? message(422, "Le nom de la liste est obligatoire")
                : ok(new JSONObject().put("message", "Ajouté avec succès").put("data", donnees.creer("whatsapp-listes", requete.corps(), compte.createur()))));
        // les plus récentes d'abord
        ServeurStandIn.route("GET", "whatsapp/conversations", requete -> {
            List<JSONObject> conversations = donnees.liste("whatsapp-conversations");
            conversations.sort((a, b) -> Long.compare(b.optLong("last_message_at"), a.optLong("last_message_at")));
            return ok(donnees.vues("whatsapp-conversations", conversations));
        });
        ServeurStandIn.route("GET", "whatsapp/conversations/telephone/([^/]+)", requete -> {
            JSONObject conversation = conversation(requete.chemin().group(1));
            return ok(conversation == null ? new JSONObject().put("found", false) : donnees.vue("whatsapp-conversations", conversation));
        });
        ServeurStandIn.route("GET", "whatsapp/conversations/([^/]+)", requete -> conversation(requete, c -> c));
        ServeurStandIn.route("POST", "whatsapp/conversations/([^/]+)/lue", requete -> conversation(requete, c -> c.put("is_read", true)));
        ServeurStandIn.route("POST", "whatsapp/conversations/([^/]+)/listes", requete -> conversation(requete, c -> c.put("list_ids", liste(requete.corps(), "list_ids"))));
        // ce que le programme envoie est gardé comme envoyé (statut "sent")
        ServeurStandIn.route("POST", "whatsapp/conversations/([^/]+)/messages", requete -> requete.corps().optString("message").isBlank()
                ? message(422, "Le message est vide") : conversation(requete, c -> ajouter(c, new JSONObject().put("direction", "outbound")
                .put("statut", "sent").put("type", "text").put("body", requete.corps().getString("message")))));
        ServeurStandIn.route("POST", "whatsapp/conversations/([^/]+)/media", requete -> {
            JSONObject parties = parties(requete.corps());
            JSONObject fichier = parties.optJSONObject("file");
            if (fichier == null) {
                return message(422, "Le fichier est obligatoire");
            }
            return conversation(requete, c -> ajouter(c, media(new JSONObject().put("direction", "outbound").put("statut", "sent")
                    .put("body", parties.optString("caption")), fichier.getString("type"), fichier.getString("nom"), fichier.getString("contenu"))));
        });
        ServeurStandIn.route("GET", "whatsapp/media/([^/]+)/.+", requete -> {
            JSONObject media = donnees.trouver("whatsapp-media", requete.chemin().group(1));
            return media == null ? message(404, "Introuvable") : ok(Base64.getDecoder().decode(media.getString("contenu")));
        });
    }

    private interface Changement {
        JSONObject appliquer(JSONObject conversation);
    }

    // la conversation de la route, changée, rendue avec ses messages
    private static ServeurStandIn.Reponse conversation(ServeurStandIn.Requete requete, Changement changement) {
        JSONObject conversation = donnees.trouver("whatsapp-conversations", requete.chemin().group(1));
        return conversation == null ? message(404, "Introuvable") : ok(donnees.vue("whatsapp-conversations", changement.appliquer(conversation)));
    }

    // la conversation de ce numéro : le même numéro, sans ses zéros de tête, à l'indicatif du pays près (0550… = 213550…)
    private static JSONObject conversation(String telephone) {
        for (JSONObject conversation : donnees.liste("whatsapp-conversations")) {
            if (memeNumero(conversation.getString("phone_number"), telephone)) {
                return conversation;
            }
        }
        return null;
    }

    private static boolean memeNumero(String un, String autre) {
        String a = un.replaceAll("[^0-9]", "").replaceFirst("^0+", ""), b = autre.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
        return a.length() >= 8 && b.length() >= 8 && (a.endsWith(b) || b.endsWith(a));
    }

    // un message reçu : dans la conversation de son numéro (nommée du client qui a ce numéro, sinon du profil WhatsApp),
    // non lue ; un message qui dit « urgent » signale le client
    private static void recevoir(JSONObject recu, String profil) {
        String telephone = recu.getString("from");
        JSONObject conversation = conversation(telephone);
        if (conversation == null) {
            String nom = profil;
            for (JSONObject client : donnees.liste("clients", c -> memeNumero(c.optString("telephone"), telephone))) {
                nom = client.getString("nom");
            }
            conversation = donnees.creer("whatsapp-conversations", new JSONObject().put("phone_number", telephone).put("client_name", nom)
                    .put("list_ids", new JSONArray()), null);
        }
        String type = recu.optString("type", "text");
        JSONObject message = new JSONObject().put("direction", "inbound").put("type", type).put("wamid", recu.optString("id"))
                .put("timestamp", recu.optLong("timestamp", System.currentTimeMillis() / 1000));
        JSONObject contenu = recu.optJSONObject(type, new JSONObject());
        message.put("body", contenu.optString("body", contenu.optString("caption")));
        if (contenu.has("data")) {
            String mime = contenu.optString("mime_type", "application/octet-stream");
            String extension = mime.replaceFirst(";.*", "").replaceFirst(".*/", "");
            media(message, mime, contenu.optString("filename", type + "-" + recu.optString("id") + "." + extension), contenu.getString("data"));
        }
        ajouter(conversation, message).put("is_read", false);
        if (message.getString("body").toLowerCase().contains("urgent")) {
            signaler(conversation, message.getString("body"));
        }
    }

    // le média d'un message : gardé (whatsapp-media), son chemin sous la clé de son type
    private static JSONObject media(JSONObject message, String mime, String nom, String contenu) {
        String id = donnees.creer("whatsapp-media", new JSONObject().put("nom", nom).put("type", mime).put("contenu", contenu), null).getString("id");
        String type = mime.startsWith("image/") ? "image" : mime.startsWith("audio/") ? "audio" : mime.startsWith("video/") ? "video" : "document";
        return message.put("type", type).put(type.equals("document") ? "file_path" : type + "_path", id + "/" + nom).put("file_name", nom);
    }

    private static JSONObject ajouter(JSONObject conversation, JSONObject message) {
        message.put("conversation_id", conversation.get("id").toString()).put("timestamp", message.optLong("timestamp", System.currentTimeMillis() / 1000));
        donnees.creer("whatsapp-messages", message, null);
        return conversation.put("last_message", message.getString("body").isEmpty() ? "[" + message.getString("type") + "]" : message.getString("body"))
                .put("last_message_at", message.getLong("timestamp"));
    }

    // le client urgent de ce numéro (un par numéro) : signalé une fois de plus, à traiter de nouveau
    private static void signaler(JSONObject conversation, String motif) {
        JSONObject urgent = null;
        for (JSONObject un : donnees.liste("clients-urgents", u -> memeNumero(u.optString("phone_number"), conversation.getString("phone_number")))) {
            urgent = un;
        }
        if (urgent == null) {
            urgent = donnees.creer("clients-urgents", new JSONObject().put("phone_number", conversation.getString("phone_number"))
                    .put("client_name", conversation.getString("client_name")).put("channel", "whatsapp").put("motifs", new JSONArray()), null);
        }
        urgent.put("statut", "non_traite").put("reason", motif).put("signals_count", urgent.getJSONArray("motifs").length() + 1);
        urgent.getJSONArray("motifs").put(new JSONObject().put("reason", motif).put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
    }

    // les parties d'un envoi multipart : un champ par son nom, un fichier par son nom de champ : {nom, type, contenu base64}
    private static JSONObject parties(JSONObject corps) {
        JSONObject parties = new JSONObject();
        String type = corps.optString("content_type");
        for (String partie : corps.optString("multipart").split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int debut = partie.indexOf("\r\n\r\n");
            if (debut < 0) {
                continue;
            }
            String entete = partie.substring(0, debut);
            byte[] contenu = partie.substring(debut + 4, partie.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher nom = Pattern.compile("; name=\"([^\"]*)\"").matcher(entete);
            Matcher fichier = Pattern.compile("filename=\"([^\"]*)\"").matcher(entete);
            Matcher mime = Pattern.compile("Content-Type: (\\S+)").matcher(entete);
            if (nom.find() && fichier.find()) {
                parties.put(nom.group(1), new JSONObject().put("nom", fichier.group(1)).put("type", mime.find() ? mime.group(1) : "application/octet-stream")
                        .put("contenu", Base64.getEncoder().encodeToString(contenu)));
            } else if (nom.find(0)) {
                parties.put(nom.group(1), new String(contenu, StandardCharsets.UTF_8));
            }
        }
        return parties;
    }

    // l'assistant : chaque message et sa réponse gardés dans la conversation (conversations-chat-ia) ; la réponse, faite
    // par ce serveur de remplacement, reprend le message et nomme ses pièces jointes
    private static ServeurStandIn.Reponse assistant(ServeurStandIn.Requete requete) {
        JSONObject corps = requete.corps();
        JSONObject conversation = donnees.trouver("conversations-chat-ia", corps.optString("conversation_id"));
        if (conversation == null) {
            conversation = donnees.creer("conversations-chat-ia", new JSONObject().put("messages", new JSONArray()), compte.createur());
        }
        List<String> pieces = new ArrayList<>();
        for (Object piece : liste(corps, "attachments")) {
            pieces.add(((JSONObject) piece).optString("name"));
        }
        String reponse = "Assistant (serveur de remplacement) : vous avez écrit « " + corps.optString("message") + " »"
                + (pieces.isEmpty() ? "." : ", avec " + String.join(", ", pieces) + ".");
        conversation.getJSONArray("messages").put(new JSONObject(corps.toString()).put("role", "user"))
                .put(new JSONObject().put("role", "assistant").put("message", reponse));
        return ok(new JSONObject().put("data", new JSONObject().put("conversation_id", conversation.get("id").toString()).put("message", reponse)
                .put("attachments", new JSONArray())));
    }
}
