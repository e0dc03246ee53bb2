/*
 * Holds one form field's text and its last check result, and reports each check to the observers
 * it gets from Widget. setText only stores the text; the error changes only when validate runs
 * check on the trimmed text, so call validate before reading getError.
 */
package com.helpshift.widget;

/**
 * A text field of a form and its error. Blank text is EMPTY when the field is required (else no
 * error); text without a letter or digit is ONLY_SPECIAL_CHARACTERS; text shorter than the
 * minimum length is LESS_THAN_MINIMUM_LENGTH.
 */
public class TextWidget extends Widget {
    public enum TextWidgetError {
        EMPTY,
        ONLY_SPECIAL_CHARACTERS,
        LESS_THAN_MINIMUM_LENGTH,
        INVALID_EMAIL
    }

    final boolean required;
    private final int minimumLength;
    /**
     * Starts empty and never becomes null, so text.trim() in validate cannot fail.
     */
    private volatile String text = "";
    private volatile TextWidgetError error;

    public TextWidget(boolean required, int minimumLength) {
        this.required = required;
        this.minimumLength = minimumLength;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public TextWidgetError getError() {
        return error;
    }

    /** Checks the text and tells the observers; true when it has no error. */
    public boolean validate() {
        // The check sees the trimmed text: with minimumLength 3, "  ab " becomes "ab" and gives
        // LESS_THAN_MINIMUM_LENGTH.
        error = check(text.trim());
        notifyChanged();
        return error == null;
    }

    TextWidgetError check(String text) {
        if (text.isEmpty()) {
            return required ? TextWidgetError.EMPTY : null;
        }
        // (?s) lets the dot cross line breaks, so one letter or digit of any script, on any line,
        // passes.
        if (!text.matches("(?s).*[\\p{L}\\p{N}].*")) {
            return TextWidgetError.ONLY_SPECIAL_CHARACTERS;
        }
        return text.length() < minimumLength ? TextWidgetError.LESS_THAN_MINIMUM_LENGTH : null;
    }
}
