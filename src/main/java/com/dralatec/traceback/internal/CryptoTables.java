package com.dralatec.traceback.internal;

/**
 * The S-boxes of {@link XteaCipher}, which serves only the SDK's hidden strings: blank, like the
 * string tables.
 */
public final class CryptoTables {

    public static final CryptoTables tables = new CryptoTables();

    public final int[][] boxes = {};
}
