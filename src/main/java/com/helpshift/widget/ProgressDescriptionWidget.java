package com.helpshift.widget;

/**
 * The text that says what a running step does.
 */
public class ProgressDescriptionWidget extends Widget {
}
