/*
 * Parses text-answer data and checks answers. The input type picks one of three checks, and the
 * default reply falls back to the skip label when the data gives none.
 */
package com.helpshift.conversation.activeconversation.message.input;

import android.util.Patterns;

import org.json.JSONObject;

/**
 * A question answered with text: "input_type" (TEXT, NUMBER or EMAIL), "placeholder" and
 * "default_reply" (what a skip sends).
 */
public class TextInput extends Input {
    public static final int TEXT = 0;
    public static final int NUMBER = 1;
    public static final int EMAIL = 2;

    public final int inputType;
    public final String placeholder;
    public final String defaultReply;

    public TextInput(String data) {
        this(read(data));
    }

    private TextInput(JSONObject json) {
        super(json);
        // An unknown number such as 5 is kept as it is, and validate treats it like TEXT.
        inputType = json.optInt("input_type", TEXT);
        placeholder = json.optString("placeholder");
        defaultReply = json.optString("default_reply", skipLabel);
    }

    /** The answer is not blank, and a number or an email address when the type asks for one. */
    public boolean validate(String text) {
        // Null counts as empty, and spaces around the text are ignored.
        String answer = text == null ? "" : text.trim();
        if (inputType == NUMBER) {
            // Allows an optional minus, digits, and one decimal part with a point or a comma:
            // "-3,5" passes, while "1e3" and "+2" fail.
            return answer.matches("-?\\d+([.,]\\d+)?");
        }
        if (inputType == EMAIL) {
            return Patterns.EMAIL_ADDRESS.matcher(answer).matches();
        }
        return !answer.isEmpty();
    }
}
