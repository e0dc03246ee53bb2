package com.dralatec.traceback.internal;

/**
 * The S-boxes of {@link XteaCipher}, which serves only the SDK's hidden strings: blank, like the
 * string tables.
 */
final class CryptoTables {

    static final CryptoTables tables = new CryptoTables();

    final int[][] boxes = {};
}
