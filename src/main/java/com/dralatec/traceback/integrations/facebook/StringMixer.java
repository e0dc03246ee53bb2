package com.dralatec.traceback.integrations.facebook;

/**
 * Char mixing step over a four-char state and accumulator.
 */
public final class StringMixer {

    /**
     * Mix the state with the accumulator, according to the specified index.
     * @param state The current state.
     * @param accumulator The accumulator to mix with the state.
     * @param index The index for which we mix.
     */
    public static void mixChars(char[] state, char[] accumulator, int index) {
      char startState = (char)((state[index % 4] * 0x7FCE + accumulator[(index + 2) % 4]) % 0xFFFF);

      int mixtureIndex = (index + 3) % 4;
      accumulator[mixtureIndex] = (char)((state[mixtureIndex] * 0x7FCE + accumulator[(index + 2) % 4]) / 0xFFFF);
      state[mixtureIndex] = startState;
    }
}
