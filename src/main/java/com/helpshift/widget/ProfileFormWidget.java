package com.helpshift.widget;

/**
 * The part of a form that asks for the user's name and email.
 */
public class ProfileFormWidget extends Widget {
}
