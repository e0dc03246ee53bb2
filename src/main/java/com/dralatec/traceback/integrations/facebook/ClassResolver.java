/*
 * Tells whether the Facebook SDK's NativeAdListener class can be loaded at run time. create picks
 * one of two resolvers: LinkedClassResolver names the class directly, while ForNameClassResolver
 * loads it through Class.forName with a name built by its own decryptString. isAvailable calls the
 * chosen resolver's loadClass and returns false for any Throwable that loading raises. decodeText
 * builds the debug log texts.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAdListener;
import com.dralatec.traceback.LogUtils;

abstract class ClassResolver
{
	/**
	 * Must return the resolved class or throw; isAvailable ignores the returned value and only
	 * checks whether the call completes.
	 */
	abstract Class loadClass() throws ClassNotFoundException;
	
	final boolean isAvailable()
	{
	    int next = stateIndex + 89;
	    callCount = next % 128;
	    int parity = next % 2;
        try {
	        // Throwable is caught rather than only ClassNotFoundException, so a
	        // NoClassDefFoundError from the directly linked class also yields false instead of
	        // reaching the caller.
	        loadClass();
	        LogUtils.LogDebug(decodeText(127, null, null, "").intern(), decodeText(127, null, null, "").intern());
	    }
	    catch (Throwable e) {
	        LogUtils.LogDebug(decodeText(127, null, null, "").intern(), decodeText(127, null, null, "").intern());
	        return false;
        }
        int last = stateIndex + 109;
	    callCount = last % 128;
	    int lastParity = last % 2;
	    return true;
    }
	
	/**
	 * @param isSDK
	 *            True to reference the class directly, false to load it by name.
	 */
	static ClassResolver create(boolean isSDK)
	{
	    int next = stateIndex + 3;
	    callCount = next % 128;
	    if (next % 2 != 0) {
	        try {
	            int length = ((Object[]) null).length;
	        } catch (Throwable e) {
	            throw e;
	        }
	    }
	    if (!isSDK) {
	        return new ForNameClassResolver();
	    }
        ClassResolver resolver = new LinkedClassResolver();
        int after = callCount + 51;
	    stateIndex = after % 128;
	    int parity = after % 2;
        return resolver;
    }
	
	/**
	 * Picks one of three decodings by the static flags: useDirectDecode reads the bytes of
	 * encodedText, useReversedDecode reads the chars of text, and otherwise the codes array is
	 * used. In each, output position i reads the input from its end, maps it through alphabet and
	 * subtracts charOffset, so the input the chosen branch reads must not be null.
	 */
	private static String decodeText(int shift, int[] codes, String text, String encodedText) {
	    try {
	        byte[] bytes = null;
	        char[] chars = null;
	        int index = 0;
	        if (encodedText != null) {
	            int next = callCount + 79;
	            stateIndex = next % 128;
	            if (next % 2 == 0) {
	                bytes = encodedText.getBytes("");
	                try {
	                    int quotient = 34 / 0;
	                } catch (Throwable e) {
	                    throw e;
	                }
	            } else {
	                bytes = encodedText.getBytes("");
	            }
	            int after = stateIndex + 115;
	            callCount = after % 128;
	            int parity = after % 2;
	        }
	        if (text != null) {
	            int next = stateIndex + 115;
	            callCount = next % 128;
	            if (next % 2 != 0) {
	                chars = text.toCharArray();
	                try {
	                    int length = ((Object[]) null).length;
	                } catch (Throwable e) {
	                    throw e;
	                }
	            } else {
	                chars = text.toCharArray();
	            }
	        }
	        char[] table = alphabet;
	        int offset = charOffset;
	        if (useDirectDecode) {
	            int next = stateIndex + 25;
	            callCount = next % 128;
	            int parity = next % 2;
	            int length = bytes.length;
	            char[] result = new char[length];
	            for (; index < length; index++) {
	                // For a three-byte input, result[0] comes from bytes[2] and result[2] from
	                // bytes[0], and shift is added to each byte to index alphabet.
	                result[index] = (char) (table[bytes[length - 1 - index] + shift] - offset);
	            }
	            return new String(result);
	        }

	        if (useReversedDecode) {
	            int next = stateIndex + 87;
	            callCount = next % 128;
	            int parity = next % 2;
	            int length = chars.length;
	            char[] result = new char[length];
	            while (index < length) {
	                int step = callCount + 23;
	                stateIndex = step % 128;
	                if (step % 2 != 0) {
	                    result[index] = (char) (table[chars[length - 1 - index] - shift] - offset);
	                    index++;
	                    continue;
	                }
	                result[index] = (char) (table[chars[length % 1 * index] / shift] / offset);
	                index += 36;
	            }
	            return new String(result);
	        }

	        int length = codes.length;
	        char[] result = new char[length];
	        for (; index < length; index++) {
	            result[index] = (char) (table[codes[length - 1 - index] - shift] - offset);
	        }
	        return new String(result);
	    } catch (Throwable thrown) {
	        throw sneakyThrow(thrown);
	    }
    }

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	    // T is inferred as RuntimeException at the call site and the cast is erased, so the
	    // original Throwable propagates unchanged; the return type only lets callers write throw.
	    throw (T) thrown;
	}
	
	private static char[] alphabet = {};
	
	private static int charOffset = 53;
	
	private static boolean useDirectDecode = true;
	
	private static boolean useReversedDecode = true;

	private static int callCount, stateIndex = 1;
	
	static final class LinkedClassResolver extends ClassResolver
	{
		private LinkedClassResolver() {
		}

		@Override
		final Class loadClass()
		{
            // Referencing the class literal links it directly, so if the SDK is absent this fails
            // with an error that isAvailable catches.
            return NativeAdListener.class;
        }
    }
	
	static final class ForNameClassResolver extends ClassResolver
	{
		private static char[] cipherChars = {};
		
		private static int callCount2, stateIndex2 = 1;

		private static long cipherKey = -7144416408478635105L;
		
		private ForNameClassResolver() {
	    }
		
		@Override
		final Class loadClass() throws ClassNotFoundException
		{
		    int next = stateIndex2 + 35;
		    callCount2 = next % 128;
		    int parity = next % 2;
            // A ClassNotFoundException from Class.forName leaves loadClass, and isAvailable
            // reports it as false.
            Class fLoadClass = Class.forName(decryptString('\0', 0, 33).intern());
            int after = callCount2 + 19;
		    stateIndex2 = after % 128;
		    int afterParity = after % 2;
		    return fLoadClass;
        }

		/**
		 * The salt comes before the length here, unlike in the listener's decryptString, so the
		 * call above passes salt 0 and length 33.
		 */
		private static String decryptString(char decryptIndex, int decryptSalt, int length) {
		    char[] message = new char[length];
            int next = callCount2 + 29;
		    stateIndex2 = next % 128;
		    int position = 0;
		    while (position < length) {
                int step = callCount2 + 15;
		        stateIndex2 = step % 128;
                if (step % 2 == 0) {
		            message[position] = (char) (int) (cipherChars[decryptSalt << position] % (position % cipherKey) - decryptIndex);
		            position += 17;
		            continue;
		        }
		        // Each char is the cipher entry at decryptSalt + position, XORed with position
		        // times cipherKey and with decryptIndex, then narrowed to a char; at position 0
		        // the key term is zero.
		        message[position] = (char) (int) (cipherChars[decryptSalt + position] ^ position * cipherKey ^ decryptIndex);
		        position++;
		    }
		    return new String(message);
		}
    }
}
