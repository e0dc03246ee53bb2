package com.helpshift.widget;

/**
 * The conversation screen's header.
 */
public class HeaderWidget extends Widget {
}
