/*
 * Declares an action with a single execute call.
 */
package com.helpshift.common.domain;

/**
 * An action a task runs on the domain's behalf.
 */
public interface DomainAction {
    void execute();
}
