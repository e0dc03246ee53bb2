package com.helpshift;

/**
 * The provider of all the SDK's APIs (support and campaigns), handed to b_2 before install.
 */
public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }
}
