package com.helpshift.widget;

/**
 * The progress bar of a step that runs.
 */
public class ProgressBarWidget extends Widget {
}
