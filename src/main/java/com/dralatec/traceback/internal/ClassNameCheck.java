package com.dralatec.traceback.internal;

/**
 * Tells whether the SDK's own class names are kept as written, that is, whether the app was built
 * without shrinking them.
 */
final class ClassNameCheck {

    static boolean namesKept() {
        return ClassNameCheck.class.getSimpleName().equals("ClassNameCheck");
    }
}
