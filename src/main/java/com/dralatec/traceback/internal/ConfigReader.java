package com.dralatec.traceback.internal;

public final class ConfigReader extends ResponseHolder {

    
    public ConfigReader(RemoteConfig callback) {
        setCallback(callback);
    }
    
    public final boolean isLoggingEnabled() {
        int step = flowCounter + 117;
        flowSeed = step % 128;
        int parity = step % 2;
        boolean enabled = this.getData().optBoolean(decodeString("", 4, (byte) 20).intern(), true);
        int nextStep = flowCounter + 83;
        flowSeed = nextStep % 128;
        if (nextStep % 2 != 0) {
            return enabled;
        }
        try {
            int length = ((Object[]) null).length;
            return enabled;
        } catch (Throwable error) {
            throw error;
        }
    }

    public final boolean isDebugEnabled() {
        int step = flowSeed + 107;
        flowCounter = step % 128;
        int parity = step % 2;
        boolean enabled = this.getData().optBoolean(decodeString("", 4, (byte) 60).intern(), true);
        int nextStep = flowSeed + 109;
        flowCounter = nextStep % 128;
        if (nextStep % 2 != 0) {
            try {
                int trap = 39 / 0;
                return enabled;
            } catch (Throwable error) {
                throw error;
            }
        }
        return enabled;
    }

    private static int flowSeed = 1;
    private static int flowCounter;
    
    // width of the substitution grid
    private static char gridWidth = '\u0002';
    
    private static char[] alphabet = {};
    
    private final boolean loggingEnabled = true;
    
    private final boolean debugEnabled = true;
   
    // grid substitution over character pairs
    private static String decodeString(String source, int length, byte shift){
      int step = flowCounter + 51;
      flowSeed = step % 128;
      int parity = step % 2;
      char[] input = (char[]) (source != null ? source.toCharArray() : source);
      char[] table = alphabet;
      char width = gridWidth;
      char[] output = new char[length];
      if(length % 2 != 0){
        length--;
        output[length] = (char)(input[length] - shift);
      }
     
      if(length > 1){
        for(int index = 0; index < length; index += 2){
           char first = input[index];
           int nextIndex = index + 1;
           char second = input[nextIndex];
           if(first != second){
             int firstRow = IntMath.divide(first, width);
             int firstColumn = IntMath.remainder(first, width);
             
             int secondRow = IntMath.divide(second, width);
             int secondColumn = IntMath.remainder(second, width);
             
             if(firstColumn != secondColumn){
               if(firstRow != secondRow){
                 int firstPosition = IntMath.multiplyAdd(firstRow, secondColumn, width);
                 int secondPosition = IntMath.multiplyAdd(secondRow, firstColumn, width);
                 output[index] = table[firstPosition];
                 output[nextIndex] = table[secondPosition];
               }else{
                 int branchStep = flowCounter + 95;
                 flowSeed = branchStep % 128;
                 int branchParity = branchStep % 2;
                 int previousFirstColumn = IntMath.ringPrevious(firstColumn, width);
                 int previousSecondColumn = IntMath.ringPrevious(secondColumn, width);
                 int firstPosition = IntMath.multiplyAdd(firstRow, previousFirstColumn, width);
                 int secondPosition = IntMath.multiplyAdd(secondRow, previousSecondColumn, width);
                 output[index] = table[firstPosition];
                 output[nextIndex] = table[secondPosition];
               }
             }else{
               int branchStep = flowCounter + 23;
               flowSeed = branchStep % 128;
               int branchParity = branchStep % 2;
               int previousFirstRow = IntMath.ringPrevious(firstRow, width);
               int previousSecondRow = IntMath.ringPrevious(secondRow, width);
               int firstPosition = IntMath.multiplyAdd(previousFirstRow, firstColumn, width);
               int secondPosition = IntMath.multiplyAdd(previousSecondRow, secondColumn, width);
               output[index] = table[firstPosition];
               output[nextIndex] = table[secondPosition];
             }
           }else{
              output[index] = (char)(first - shift);
              output[nextIndex] = (char)(second - shift);
           }
        }
        
      }
      return new String(output);
    }
}
