package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.tenjin.android.TenjinSDK;

final class InstallRetryTask extends SafeRunnable {
    final TenjinAttributionFetcher tracker;
    final TenjinSDK sdk;
    final AdRecord target;
    final String tag;
    private int retriesLeft;

    InstallRetryTask(TenjinAttributionFetcher tracker, TenjinSDK sdk, AdRecord target, String tag) {
        this.retriesLeft = 2;
        this.tracker = tracker;
        this.sdk = sdk;
        this.target = target;
        this.tag = tag;
    }

    @Override
    public final void safeRun() throws Exception {
        if (!TenjinAttributionFetcher.isInstallPending(this.tracker, this.sdk)) {
            int step = cipherIndex + 39;
            cipherState = step % 128;
            int parity = step % 2;
            if (!TenjinAttributionFetcher.isInstalled(this.tracker, this.sdk)) {
                if (this.retriesLeft > 0) {
                    int retryStep = cipherState + 49;
                    cipherIndex = retryStep % 128;
                    int retryParity = retryStep % 2;
                    LogUtils.LogDebug(decrypt('\0', 0, "", "", "").intern(), decrypt('\u94da', -1776841217, "", "", "").intern());
                    this.retriesLeft -= 1;
                    TenjinAttributionFetcher.getHandler(this.tracker).postDelayed(this, RETRY_INTERVAL_MS);
                    return;
                }
                LogUtils.LogDebug(decrypt('\0', 0, "", "", "").intern(), decrypt('\0', 0, "", "", "").intern());
                TenjinAttributionFetcher.reportInstall(this.tracker, this.sdk, this.target, this.tag);
                return;
            }
        }
        LogUtils.LogDebug(decrypt('\0', 0, "", "", "").intern(), decrypt('\u5b65', 0, "", "", "").intern());
        new RetryRunnable(this).run();
    }

    private static long cipherKey = 1001632107007825290L;
    private static int cipherOffset = 0;
    private static char cipherSalt = '\u0000';
    private static int cipherIndex = 0;
    private static int cipherState = 1;

    // Decodes an obfuscated string constant.
    private static String decrypt(char seed, int shift, String k1, String k2, String s) {
        char[] msgC = s != null ? s.toCharArray() : null;
        char[] key2c = k2 != null ? k2.toCharArray() : null;
        char[] key1c = null;
        if (k1 != null) {
            int keyStep = cipherState + 45;
            cipherIndex = keyStep % 128;
            int keyParity = keyStep % 2;
            key1c = k1.toCharArray();
        }
        char[] key1 = key1c.clone();
        char[] key2 = key2c.clone();
        key1[0] = (char)(key1[0]^seed);

        key2[2] = (char)(key2[2]+shift);


        char[] outC = new char[msgC.length];
        int counter = cipherState + 7;
        cipherIndex = counter % 128;
        int parity = counter % 2;
         int index = 0;
        while (index < outC.length) {
            int step = cipherState + 21;
            cipherIndex = step % 128;
            if ((step % 2 != 0 ? '#' : 'W') != 'W') {
                CharPairMixer.mixChars(key1, key2, index);
                outC[index] = (char)(((msgC[index]&key1[index/2/2]&cipherKey)^cipherOffset)-cipherSalt);
                index += 55;
            } else {
                CharPairMixer.mixChars(key1, key2, index);
                outC[index] = (char)(msgC[index]^key1[(index+3)%4]^cipherKey^cipherOffset^cipherSalt);
                index++;
            }
        }
        return new String(outC);
    }

    private static long RETRY_INTERVAL_MS = 15000;

}
