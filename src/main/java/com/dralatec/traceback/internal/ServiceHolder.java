/*
 * Creates one FieldFinder and one ReflectiveFieldFinder at construction and returns those same
 * instances from every getter call, so all callers share them.
 */
package com.dralatec.traceback.internal;

public final class ServiceHolder {
    private FieldFinder reflector;
    private ReflectiveFieldFinder scanner;

    public ServiceHolder() {
        this.reflector = new FieldFinder();
        this.scanner = new ReflectiveFieldFinder();
    }

    public final FieldFinder getReflector() {
        return this.reflector;
    }

    public final ReflectiveFieldFinder getScanner() {
        return this.scanner;
    }
}
