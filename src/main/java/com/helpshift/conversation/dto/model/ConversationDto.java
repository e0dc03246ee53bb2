/*
 * Immutable record of one conversation's fields, with a nested builder for creating or altering
 * one. Values go into the builder either from a bare local id or by copying an existing record.
 * They are changed through chained setters, each returning the same builder, and come out as a
 * fresh record from build(). The record only stores what its constructor receives, so every field
 * keeps the value it was built with.
 */
package com.helpshift.conversation.dto.model;

import com.helpshift.conversation.dto.IssueState;

public class ConversationDto {
    public final long localId;
    public final String title;
    public final String body;
    public final String email;
    public final long timestamp;
    public final IssueState state;
    public final int type;
    public final String publishableKey;
    public final String userId;
    public final boolean resolved;
    public final String authToken;

    /**
     * Boxed so these two may hold null, which the constructor accepts as given; the primitive
     * fields above always carry a value.
     */
    public final Boolean flag;
    public final Long version;

    public ConversationDto(long localId, String title, String body, String email,
                    long timestamp, IssueState state, int type, String publishableKey,
                    String userId, boolean resolved, String authToken,
                    Boolean flag, Long version) {
        this.localId = localId;
        this.title = title;
        this.body = body;
        this.email = email;
        this.timestamp = timestamp;
        this.state = state;
        this.type = type;
        this.publishableKey = publishableKey;
        this.userId = userId;
        this.resolved = resolved;
        this.authToken = authToken;

        this.flag = flag;
        this.version = version;
    }

    /**
     * Holds the same fields as the record; each setter overwrites one field and returns this so
     * calls chain, and a later call to the same setter wins.
     */
    public static final class ConversationDtoBuilder {

        private String title;
        private String body;
        private String email;
        private long timestamp;
        private IssueState state;
        private int type;
        private String publishableKey;
        private String authToken;
        private boolean resolved;
        private String userId;
        private long localId;

        private Boolean flag;
        private Long version;

        /**
         * Every field but the id starts from Java defaults: timestamp and type 0, resolved false,
         * and the strings, state, flag and version null.
         */
        public ConversationDtoBuilder(long localId) {
            this.localId = localId;
        }

        public ConversationDtoBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public ConversationDtoBuilder setEmail(String email) {
            this.email = email;
            return this;
        }

        public ConversationDtoBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public ConversationDtoBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ConversationDtoBuilder setAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        public ConversationDtoBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public ConversationDtoBuilder setState(IssueState state) {
            this.state = state;
            return this;
        }

        public ConversationDtoBuilder setResolved(boolean resolved) {
            this.resolved = resolved;
            return this;
        }

        /**
         * Copies all thirteen fields, so build() right after this yields a record equal field by
         * field to the source; change only what differs before building.
         */
        public ConversationDtoBuilder(ConversationDto conversationDto) {
            this.localId = conversationDto.localId;
            this.title = conversationDto.title;
            this.body = conversationDto.body;
            this.email = conversationDto.email;
            this.timestamp = conversationDto.timestamp;
            this.state = conversationDto.state;
            this.type = conversationDto.type;
            this.publishableKey = conversationDto.publishableKey;
            this.authToken = conversationDto.authToken;
            this.resolved = conversationDto.resolved;
            this.userId = conversationDto.userId;

            this.flag = conversationDto.flag;
            this.version = conversationDto.version;
        }

        public ConversationDtoBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public ConversationDtoBuilder setPublishableKey(String publishableKey) {
            this.publishableKey = publishableKey;
            return this;
        }

        /**
         * Takes a primitive and autoboxes it, so this setter can store true or false but never put
         * null back; a null flag only survives if this is not called.
         */
        public ConversationDtoBuilder setFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        /**
         * Unlike setFlag, this accepts null, which clears a version copied from an existing
         * record.
         */
        public ConversationDtoBuilder setVersion(Long version) {
            this.version = version;
            return this;
        }

        /**
         * No checks are made on the collected values; each call returns a new record, so one
         * builder can produce several, each reflecting the setters called so far.
         */
        public ConversationDto build() {
            return new ConversationDto(this.localId, this.title, this.body, this.email
                    , this.timestamp, this.state, this.type, this.publishableKey, this.userId,
                    this.resolved, this.authToken, this.flag, this.version);
        }
    }
}
