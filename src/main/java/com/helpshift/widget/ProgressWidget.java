package com.helpshift.widget;

/**
 * The progress of a form's work (shown while it runs).
 */
public class ProgressWidget extends Widget {
}
