package com.dralatec.traceback.internal;

import android.content.pm.ApplicationInfo;

import com.dralatec.traceback.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class AppListCallback implements PackageHelper.ApplicationInfosCallback {
    private static char gridSize = '\u0005';
    private static char[] table = {};
    private AdRequester adRequester;
    private AdRequester.AdResponseListener listener;

    AppListCallback(AdRequester requester, AdRequester.AdResponseListener responseListener) {
        adRequester = requester;
        listener = responseListener;
    }

    @Override
    public final void onApplicationInfos(List<ApplicationInfo> list) {
        JSONObject applicationInfos = new JSONObject();
        try {
            applicationInfos.put(decode("", 4, (byte) 120).intern(), list.size());
        } catch (JSONException e) {
            LogUtils.LogError(decode("", 16, (byte) 121).intern(), decode("", 36, (byte) 105).intern(), e);
        }

        listener.onResult(applicationInfos);
    }

    // Decodes an obfuscated string pairwise over a square character grid.
    private static String decode(String s, int length, byte delta) {
        char[] chars = (s != null ? s.toCharArray() : null);
        char[] out = new char[length];

        if (length % 2 != 0) {
            length--;
            out[length] = (char) (chars[length] - delta);
        }

        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char first = chars[i];
                char second = chars[i + 1];
                if (first == second) {
                    out[i] = (char) (first - delta);
                    out[i + 1] = (char) (second - delta);
                } else {
                    int firstRow = IntMath.divide(first, gridSize);
                    int firstColumn = IntMath.remainder(first, gridSize);
                    int secondRow = IntMath.divide(second, gridSize);
                    int secondColumn = IntMath.remainder(second, gridSize);

                    if (firstColumn == secondColumn) {
                        int firstNew = IntMath.ringPrevious(firstRow, gridSize);
                        int secondNew = IntMath.ringPrevious(secondRow, gridSize);

                        out[i] = table[IntMath.multiplyAdd(firstNew, firstColumn, gridSize)];
                        out[i + 1] = table[IntMath.multiplyAdd(secondNew, secondColumn, gridSize)];
                    } else if (firstRow == secondRow) {
                        int firstNew = IntMath.ringPrevious(firstColumn, gridSize);
                        int secondNew = IntMath.ringPrevious(secondColumn, gridSize);

                        out[i] = table[IntMath.multiplyAdd(firstRow, firstNew, gridSize)];
                        out[i + 1] = table[IntMath.multiplyAdd(secondRow, secondNew, gridSize)];
                    } else {
                        out[i] = table[IntMath.multiplyAdd(firstRow, secondColumn, gridSize)];
                        out[i + 1] = table[IntMath.multiplyAdd(secondRow, firstColumn, gridSize)];
                    }
                }
            }
        }

        return new String(out);
    }
}
