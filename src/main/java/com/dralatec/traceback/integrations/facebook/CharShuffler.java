package com.dralatec.traceback.integrations.facebook;

/**
 * A utility class to shuffle an array of characters based on the bit set given - up to four
 * characters whose bit is set are moved to the front, the rest follow in their order.
 */
public final class CharShuffler {

    public static char[] shuffle(long shuffle, char[] arrToShuffle) {
        char[] temp = new char[arrToShuffle.length];

        final int shuffledSection = 4;
        int shuffledSectionCounter = 0;
        int mainSectionCounter = shuffledSection;
        int shuffledLocation;

        for (int i = 0; i < arrToShuffle.length; i++) {
            long isLocationShuffled = (shuffle >>> i) & 1;
            if (isLocationShuffled == 1 && shuffledSectionCounter < shuffledSection
                    || (mainSectionCounter >= temp.length)) {
                shuffledLocation = shuffledSectionCounter++;
            } else {
                shuffledLocation = mainSectionCounter++;
            }
            temp[shuffledLocation] = arrToShuffle[i];
        }

        return temp;
    }
}
