/*
 * Bridges Runnable's run and the domain's execute; each default calls the other, so a subclass
 * must override exactly one.
 */
package com.helpshift.common.domain;

/**
 * A unit of work for the Domain's executors. A subclass overrides either run() or execute(); each
 * name runs the one it overrides, so the executors (run) and wrapping tasks (execute) reach it.
 */
public abstract class DomainTask implements Runnable {
    @Override
    public void run() {
        execute();
    }

    public void execute() {
        run();
    }
}
