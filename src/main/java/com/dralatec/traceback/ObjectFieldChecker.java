/*
 * Predicate the getObjectField search calls on each candidate field; a true result accepts that
 * field.
 */
package com.dralatec.traceback;

/**
 * Says whether a field found by reflection is the one searched for.
 */
public interface ObjectFieldChecker {

    boolean check(ObjectField field);
}
