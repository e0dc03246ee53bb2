/*
 * Accepts a field whose current value is a String, or a non-empty List whose first element is a
 * String.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.util.List;

final class StringFieldChecker implements ObjectFieldChecker {
    private ReflectiveFieldFinder scanner;

    StringFieldChecker(ReflectiveFieldFinder scanner) {
        this.scanner = scanner;
    }

    @Override
    public final boolean check(ObjectField objectField) {
        // Only the first element is tested, so a list such as ["a", 5] passes while [5, "a"]
        // fails, and a null value or an empty list always fails.
        return objectField.getField().getType() != null && objectField.getValue() != null &&
                (objectField.getValue() instanceof String ||
                        (objectField.getValue() instanceof List &&
                                ((List) objectField.getValue()).size() > 0 &&
                                ((List) objectField.getValue()).get(0) instanceof String));
    }
}
