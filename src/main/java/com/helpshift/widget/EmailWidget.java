/*
 * Checks the field's text against Android's email pattern; blank text passes unless the field is
 * required.
 */
package com.helpshift.widget;

import android.util.Patterns;

/**
 * A form's email field: blank is EMPTY only when required, otherwise it must be an address.
 */
public class EmailWidget extends TextWidget {
    public EmailWidget(boolean required) {
        super(required, 0);
    }

    public boolean isRequired() {
        return required;
    }

    @Override
    TextWidgetError check(String text) {
        // For example, "" gives null (no error) when not required and EMPTY when required, while
        // "abc" gives INVALID_EMAIL.
        if (text.isEmpty()) {
            return required ? TextWidgetError.EMPTY : null;
        }
        return Patterns.EMAIL_ADDRESS.matcher(text).matches() ? null : TextWidgetError.INVALID_EMAIL;
    }
}
