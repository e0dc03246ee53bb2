package com.dralatec.traceback.internal;

public final class StringPool {
    public static final String[] strings;
    private static char[] keyChars;
    private static int guardIndex = 1;
    private static long xorKey;
    private static int guardValue;

    static {
        StringPool.initTables();
        strings = new String[]{
            StringPool.decodeString(0, '\u41ad', 8).intern(),
            StringPool.decodeString(8, '\u5481', 8).intern(),
            StringPool.decodeString(16, '\ub267', 5).intern(),
            StringPool.decodeString(21, '\u271b', 7).intern(),
            StringPool.decodeString(28, '\u88e0', 9).intern(),
            StringPool.decodeString(37, '\u0000', 8).intern(),
            StringPool.decodeString(45, '\u0000', 7).intern(),
            StringPool.decodeString(52, '\u03df', 8).intern(),
            StringPool.decodeString(60, '\u0000', 10).intern(),
            StringPool.decodeString(70, '\u0000', 10).intern(),
            StringPool.decodeString(80, '\u0000', 12).intern(),
            StringPool.decodeString(92, '\ub16f', 11).intern(),
            StringPool.decodeString(103, '\u0000', 8).intern(),
            StringPool.decodeString(111, '\u0000', 10).intern(),
            StringPool.decodeString(121, '\uc5a8', 6).intern(),
            StringPool.decodeString(127, '\uf1ab', 5).intern(),
            StringPool.decodeString(132, '\u0000', 4).intern(),
            StringPool.decodeString(136, '\u0000', 6).intern(),
            StringPool.decodeString(142, '\ua4b7', 6).intern(),
            StringPool.decodeString(148, '\u0000', 6).intern(),
            StringPool.decodeString(154, '\u0000', 11).intern(),
            StringPool.decodeString(165, '\u9754', 10).intern(),
            StringPool.decodeString(175, '\u1803', 4).intern(),
            StringPool.decodeString(179, '\u0000', 8).intern(),
            StringPool.decodeString(187, '\uceb1', 10).intern(),
            StringPool.decodeString(197, '\u9087', 6).intern(),
            StringPool.decodeString(203, '\u0000', 9).intern(),
            StringPool.decodeString(212, '\u4955', 10).intern(),
            StringPool.decodeString(222, '\u0000', 15).intern(),
            StringPool.decodeString(237, '\u22d1', 7).intern(),
            StringPool.decodeString(244, '\u0000', 6).intern(),
            StringPool.decodeString(250, '\u231c', 10).intern(),
            StringPool.decodeString(260, '\u0000', 8).intern(),
            StringPool.decodeString(268, '\uabaf', 5).intern(),
            StringPool.decodeString(273, '\u12ee', 7).intern(),
            StringPool.decodeString(280, '\u0000', 5).intern(),
            StringPool.decodeString(285, '\u0000', 5).intern(),
            StringPool.decodeString(290, '\u4eed', 9).intern(),
            StringPool.decodeString(299, '\u0000', 9).intern(),
            StringPool.decodeString(308, '\u0000', 6).intern(),
            StringPool.decodeString(314, '\u5970', 7).intern(),
            StringPool.decodeString(321, '\u0000', 6).intern(),
            StringPool.decodeString(327, '\u0000', 8).intern(),
            StringPool.decodeString(335, '\u1bde', 10).intern(),
            StringPool.decodeString(345, '\u0000', 6).intern(),
            StringPool.decodeString(351, '\u1387', 8).intern(),
            StringPool.decodeString(359, '\u822f', 8).intern(),
            StringPool.decodeString(367, '\u0000', 6).intern(),
            StringPool.decodeString(373, '\u0000', 5).intern(),
            StringPool.decodeString(378, '\u0000', 6).intern(),
            StringPool.decodeString(384, '\ucc6d', 8).intern(),
            StringPool.decodeString(392, '\u67e0', 7).intern(),
            StringPool.decodeString(399, '\u0000', 7).intern()
        };

        final int _guard = StringPool.guardIndex + 23;
        StringPool.guardValue = _guard % 0x80;
        final int _guardCheck = _guard % 2;
    }

    // Decodes one entry of the obfuscated string table.
    private static String decodeString(final int startIndex, final char key, final int decodedLength) {
        final char[] decoded = new char[decodedLength];
        int i = 0;
        final int _guard = StringPool.guardIndex + 7;
        StringPool.guardValue = _guard % 0x80;
        final int _guardCheck = _guard % 2;

        while (i < decodedLength) {
            final int position = i;
            decoded[position] = (char) (StringPool.keyChars[startIndex + i] ^ i * StringPool.xorKey ^ key);
            ++i;
        }

        final String result = new String(decoded);
        final int _guard2 = StringPool.guardIndex + 121;
        StringPool.guardValue = _guard2 % 0x80;
        final int _guardCheck2 = _guard2 % 2;
        return result;
    }

    static void initTables() {
        StringPool.keyChars = new char[]{};
        StringPool.xorKey = 2205053975859112491L;
    }
}
