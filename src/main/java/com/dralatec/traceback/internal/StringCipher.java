package com.dralatec.traceback.internal;

/**
 * 按密钥的各个位重排字符数组。
 */
public final class StringCipher {

    public static char[] shuffleChars(long shuffleKey, char[] buffer) {
        // x 为前 4 个位置的写入下标，y 为其余位置的写入下标。
        int x = 0;
        int y = 4;
        char[] shuffledBuffer = new char[buffer.length];

        // 依次处理输入数组中的每个字符。
        for (int i = 0; i < buffer.length; ++i) {
            // 密钥当前位为 1 且前 4 个位置未满时写入前部，后部已满时也写入前部，否则写入后部。
            byte curBit = (byte) ((shuffleKey >>> i) & 1);
            if (curBit == 1 && x < 4 || y >= shuffledBuffer.length) {
                shuffledBuffer[x] = buffer[i];
                ++x;
            } else {
                shuffledBuffer[y] = buffer[i];
                ++y;
            }
        }

        // 返回重排后的数组（长度与输入数组相同）。
        return shuffledBuffer;
    }
}
