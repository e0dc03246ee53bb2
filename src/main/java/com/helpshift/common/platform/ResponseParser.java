/*
 * Turns JSON bodies into Conversation, Message and HistoryResponse objects with org.json. Each
 * public method wraps the private builders, which share the text helper for optional strings.
 * JSONException and IllegalArgumentException, such as an unknown message type name, become a
 * NON_RETRIABLE RootAPIException with status 0.
 */
package com.helpshift.common.platform;

import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.MessageType;
import com.helpshift.conversation.activeconversation.message.UserMessage;
import com.helpshift.conversation.activeconversation.message.UserMessageState;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.dto.HistoryResponse;
import com.helpshift.conversation.dto.IssueState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the backend's JSON answers. An unreadable answer fails for good (NON_RETRIABLE).
 */
public class ResponseParser {
    /** {"issues": [conversation…], "cursor": the next page's cursor, absent on the last page} */
    public HistoryResponse parseHistoryResponse(String body) {
        try {
            JSONObject history = new JSONObject(body);
            // issues is required: if it is missing the whole parse fails, while an empty array
            // gives an empty list.
            JSONArray issues = history.getJSONArray("issues");
            List<Conversation> conversations = new ArrayList<>();
            for (int i = 0; i < issues.length(); i++) {
                conversations.add(conversation(issues.getJSONObject(i)));
            }
            // isNull is true for an absent key as well as for JSON null, so both give a null
            // cursor.
            return new HistoryResponse(history.isNull("cursor") ? null : history.getString("cursor"), conversations);
        } catch (JSONException | IllegalArgumentException e) {
            throw unreadable(e);
        }
    }

    /**
     * {"id": issue id or absent, "preissue_id", "type": "issue" or "preissue", "state": number,
     * "created_at", "updated_at", "pending_auto_accept", "messages": [message…]}
     */
    public Conversation parseConversation(String body) {
        try {
            return conversation(new JSONObject(body));
        } catch (JSONException | IllegalArgumentException e) {
            throw unreadable(e);
        }
    }

    /** {"id", "type": a MessageType, "body", "author", "created_at", "attachment", "redacted", "input"} */
    public Message parseMessage(String body) {
        try {
            return message(new JSONObject(body));
        } catch (JSONException | IllegalArgumentException e) {
            throw unreadable(e);
        }
    }

    private static Conversation conversation(JSONObject json) throws JSONException {
        Conversation conversation = new Conversation();
        // id may be absent, as for a preissue, while type, state and created_at are required and
        // throw when missing.
        conversation.serverId = text(json, "id");
        conversation.preissueId = text(json, "preissue_id");
        conversation.issueType = json.getString("type");
        conversation.issueState = IssueState.fromValue(json.getInt("state"));
        conversation.createdAt = json.getString("created_at");
        conversation.updatedAt = text(json, "updated_at");
        // optBoolean gives false when the key is absent.
        conversation.pendingAutoAccept = json.optBoolean("pending_auto_accept");
        JSONArray messages = json.optJSONArray("messages");
        // A missing messages array adds no messages, and one unreadable message fails the whole
        // conversation.
        for (int i = 0; messages != null && i < messages.length(); i++) {
            conversation.messages.add(message(messages.getJSONObject(i)));
        }
        return conversation;
    }

    private static Message message(JSONObject json) throws JSONException {
        // An unknown type name makes valueOf throw IllegalArgumentException, which the public
        // methods catch.
        Message message = Message.of(MessageType.valueOf(json.getString("type")));
        message.serverId = json.getString("id");
        message.body = text(json, "body");
        message.author = text(json, "author");
        message.createdAt = json.getString("created_at");
        message.attachment = text(json, "attachment");
        message.redacted = json.optBoolean("redacted");
        if (!json.isNull("input")) {
            // input must be a JSON object; it is kept as its serialized text, which
            // ConversationDAO stores in the input column.
            message.setInputData(json.getJSONObject("input").toString());
        }
        if (message instanceof UserMessage) {
            ((UserMessage) message).state = UserMessageState.SENT;
        }
        return message;
    }

    private static String text(JSONObject json, String key) {
        // Returns null for an absent key or JSON null; otherwise optString, which also turns a
        // number such as 42 into "42".
        return json.isNull(key) ? null : json.optString(key);
    }

    private static RootAPIException unreadable(Exception e) {
        return new RootAPIException(e, NetworkException.NON_RETRIABLE, 0);
    }
}
