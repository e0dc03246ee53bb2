/*
 * Collects the URLs of one ad creative into seven ordered lists, plus an optional creative type,
 * and turns them into a JSONObject. Every add path, single or list, keeps each list free of empty
 * and repeated strings; the list variants do this through appendUnique. toJSONObject leaves out
 * empty lists, and writes destination and final URLs as a first value plus a full array only when
 * there are several. The static initializer sets the key and the log tag when the class loads,
 * before any instance method can run.
 */
package com.dralatec.traceback.internal;

import android.text.TextUtils;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ICreativeInfo;
import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal implementation of {@link ICreativeInfo}.
 */
public class CreativeInfo implements ICreativeInfo {

    /**
     * Assigned by initKey in the static block and read only by decode, where its low 16 bits are
     * mixed into each character.
     */
    private static long xorKey;
    /**
     * Set once in the static initializer and used only as the tag when toJSONObject logs a
     * JSONException.
     */
    private static String TAG;

    /**
     * Stays null until setCreativeType gets a non-null value; because null arguments are ignored,
     * the type can be replaced but never cleared.
     */
    private Advertising.CreativeType creativeType;
    /**
     * Each list keeps insertion order and holds no empty or repeated strings; contains is a linear
     * scan, so adding n URLs one by one costs about n squared comparisons.
     */
    private List<String> sourceUrls = new ArrayList<>();
    private List<String> destUrls = new ArrayList<>();
    private List<String> finalUrls = new ArrayList<>();
    private List<String> imageUrls = new ArrayList<>();
    private List<String> endCardImageUrls = new ArrayList<>();
    private List<String> iconUrls = new ArrayList<>();
    private List<String> videoUrls = new ArrayList<>();

    @Override
    public void addSourceUrl(String url) {
        // TextUtils.isEmpty rejects both null and "", and contains keeps the first position of a
        // URL, so adding "a", "b", "a" leaves [a, b].
        if (sourceUrls != null && !TextUtils.isEmpty(url) && !sourceUrls.contains(url)) {
            sourceUrls.add(url);
        }
    }

    @Override
    public void addSourceUrlList(List<String> urlList) {
        // A null list is ignored; each element passes the same empty and duplicate checks as
        // addSourceUrl.
        appendUnique(urlList, sourceUrls);
    }

    @Override
    public void addDestUrl(String url) {
        if (destUrls != null && !TextUtils.isEmpty(url) && !destUrls.contains(url)) {
            destUrls.add(url);
        }
    }

    @Override
    public void addDestUrlList(List<String> urlList) {
        appendUnique(urlList, destUrls);
    }

    @Override
    public void addFinalUrl(String url) {
        if (finalUrls != null && !TextUtils.isEmpty(url) && !finalUrls.contains(url)) {
            finalUrls.add(url);
        }
    }

    @Override
    public void addFinalUrlList(List<String> urlList) {
        appendUnique(urlList, finalUrls);
    }

    @Override
    public void addImageUrl(String url) {
        if (imageUrls != null && !TextUtils.isEmpty(url) && !imageUrls.contains(url)) {
            imageUrls.add(url);
        }
    }

    @Override
    public void addImageUrlList(List<String> urlList) {
        appendUnique(urlList, imageUrls);
    }

    @Override
    public void addEndCardImageUrl(String url) {
        if (endCardImageUrls != null && !TextUtils.isEmpty(url) && !endCardImageUrls.contains(url)) {
            endCardImageUrls.add(url);
        }
    }

    @Override
    public void addEndCardImageUrlList(List<String> urlList) {
        appendUnique(urlList, endCardImageUrls);
    }

    @Override
    public void addIconUrl(String url) {
        if (iconUrls != null && !TextUtils.isEmpty(url) && !iconUrls.contains(url)) {
            iconUrls.add(url);
        }
    }

    @Override
    public void addIconUrlList(List<String> urlList) {
        appendUnique(urlList, iconUrls);
    }

    @Override
    public void addVideoUrl(String url) {
        if (videoUrls != null && !TextUtils.isEmpty(url) && !videoUrls.contains(url)) {
            videoUrls.add(url);
        }
    }

    @Override
    public void addVideoUrlList(List<String> urlList) {
        appendUnique(urlList, videoUrls);
    }

    @Override
    public void setCreativeType(Advertising.CreativeType creativeType) {
        if (creativeType != null) {
            // A null argument leaves any earlier type in place.
            this.creativeType = creativeType;
        }
    }

    @Override
    public JSONObject toJSONObject() {
        // Builds a fresh object on each call and never changes the lists, so repeated calls give
        // equal output.
        JSONObject jsonObject = new JSONObject();
        try {
            if (creativeType != null) {
                jsonObject.put(JsonKeys.CREATIVE_TYPE, creativeType.getValue());
            }
            // An empty list adds no key at all rather than an empty array, so readers must treat a
            // missing key as no URLs.
            if (sourceUrls.size() > 0) {
                jsonObject.put(JsonKeys.SOURCE_URLS, new JSONArray(sourceUrls));
            }
            if (destUrls.size() > 0) {
                // The first destination URL is always written as a single value; for example, [x]
                // gives only DEST_URL=x, while [x, y] gives DEST_URL=x plus DEST_URLS=[x, y].
                jsonObject.put(JsonKeys.DEST_URL, destUrls.get(0));
                if (destUrls.size() > 1) {
                    jsonObject.put(JsonKeys.DEST_URLS, new JSONArray(destUrls));
                }
            }
            if (!finalUrls.isEmpty()) {
                // Same single-plus-array scheme as the destination URLs.
                jsonObject.put(JsonKeys.FINAL_URL, finalUrls.get(0));
                if (finalUrls.size() > 1) {
                    jsonObject.put(JsonKeys.FINAL_URLS, new JSONArray(finalUrls));
                }
            }
            if (!imageUrls.isEmpty()) {
                jsonObject.put(JsonKeys.IMAGE_URLS, new JSONArray(imageUrls));
            }
            if (!endCardImageUrls.isEmpty()) {
                jsonObject.put(JsonKeys.END_CARD_IMAGE_URLS, new JSONArray(endCardImageUrls));
            }
            if (!iconUrls.isEmpty()) {
                jsonObject.put(JsonKeys.ICON_URLS, new JSONArray(iconUrls));
            }
            if (!videoUrls.isEmpty()) {
                jsonObject.put(JsonKeys.VIDEO_URLS, new JSONArray(videoUrls));
            }
        } catch (JSONException e) {
            // The object is still returned after this, holding whatever keys were put before the
            // failure.
            LogUtils.LogError(TAG, decode("").intern(), e);
        }
        return jsonObject;
    }

    private static void appendUnique(List<String> freshValues, List<String> targetCollection) {
        if (freshValues == null) {
            return;
        }
        for (String value : freshValues) {
            boolean shouldSkip = TextUtils.isEmpty(value);
            // The target grows while the loop runs, so repeats inside freshValues are dropped too:
            // ["a", "a", ""] into an empty list gives ["a"].
            if (!shouldSkip && targetCollection != null && !targetCollection.contains(value)) {
                targetCollection.add(value);
            }
        }
    }

    static {
        // initKey must come first, because decode reads xorKey.
        initKey();
        TAG = decode("").intern();
    }

    private static void initKey() {
        xorKey = 3710952376330594828L;
    }

    // The first char seeds a per-position XOR with the key; the rest is the payload.
    private static String decode(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char seed = chars[0];
        char[] result = new char[chars.length - 1];
        for (int index = 1; index < chars.length; index++) {
            // Multiplication binds tighter than XOR, so index * seed is computed first; the result
            // is then XORed with the character and the long key, and the cast keeps the low 16
            // bits, so the same input character maps differently at each position.
            result[index - 1] = (char) (chars[index] ^ index * seed ^ xorKey);
        }
        return new String(result);
    }
}
