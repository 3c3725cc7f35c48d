/*
 * Holds one chat message for a conversation, with its attachments, and converts it to and from
 * JSON. The attachments are converted one by one by TypeDocConversationChatIA's own toJson and
 * fromJson. The Java field massage is stored under the JSON key "message" in both directions.
 */
package torlabex.Models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationChatIA {
    private String conversation_id ;
    private String massage ;
    /**
     * Starts as an empty list, so getAttachments returns null only after setAttachments(null).
     */
    ArrayList<TypeDocConversationChatIA> attachments = new ArrayList<>();

    public String getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getMassage() {
        return massage;
    }

    public void setMassage(String massage) {
        this.massage = massage;
    }

    public ArrayList<TypeDocConversationChatIA> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<TypeDocConversationChatIA> attachments) {
        this.attachments = attachments;
    }

    public static JSONObject toJson(ConversationChatIA item) throws JSONException {
        JSONObject myJson = new JSONObject();

        // Putting a null value removes the key in org.json, so an unset conversation id leaves
        // "conversation_id" out of the payload.
        myJson.put("conversation_id", item.getConversation_id());
        myJson.put("message", item.getMassage());

        JSONArray attachmentsArray = new JSONArray();
        if(item.getAttachments() != null){
            for (TypeDocConversationChatIA doc : item.getAttachments()) {
                JSONObject attachmentObject = TypeDocConversationChatIA.toJson(doc);
                attachmentsArray.put(attachmentObject);
            }

        }
        // The key is written every time. It holds an empty array when the list is empty or null.
        myJson.put("attachments", attachmentsArray);

        return myJson;
    }

    public static ConversationChatIA fromJson(JSONObject json) throws JSONException {
        ConversationChatIA conversation = new ConversationChatIA();

        // Absent keys leave the field at its default: null for the strings and an empty list for
        // attachments.
        if (json.has("conversation_id")) {
            conversation.setConversation_id(json.get("conversation_id").toString());
        }
        if (json.has("message")) {
            conversation.setMassage(json.get("message").toString());
        }
        if (json.has("attachments")) {
            // getJSONArray and getJSONObject throw JSONException when "attachments" is not an
            // array or when one of its entries is not an object.
            JSONArray arr = json.getJSONArray("attachments");
            ArrayList<TypeDocConversationChatIA> list = new ArrayList<>();

            for(int i = 0; i < arr.length(); i++){
                list.add(TypeDocConversationChatIA.fromJson(arr.getJSONObject(i)));
            }
            // Replaces the list wholesale with a new one, so no earlier attachments are kept.
            conversation.setAttachments(list);
        }

        return conversation;
    }



}
