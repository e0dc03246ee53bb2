/*
 * Accumulator a connector fills with a creative's URLs: source, destination, final, image,
 * end-card image, icon and video. URLs can be added one at a time or as lists. The connector also
 * sets the creative type, then calls toJSONObject to produce the JSON to report.
 */
package com.dralatec.traceback;

import org.json.JSONObject;

import java.util.List;

/**
 * The URLs and the kind of an ad's creative, as a connector collects them.
 */
public interface ICreativeInfo {

    void addSourceUrl(String url);

    void addSourceUrlList(List<String> urlList);

    void addDestUrl(String url);

    void addDestUrlList(List<String> urlList);

    void addFinalUrl(String url);

    void addFinalUrlList(List<String> urlList);

    void addImageUrl(String url);

    void addImageUrlList(List<String> urlList);

    void addEndCardImageUrl(String url);

    void addEndCardImageUrlList(List<String> urlList);

    void addIconUrl(String url);

    void addIconUrlList(List<String> urlList);

    void addVideoUrl(String url);

    void addVideoUrlList(List<String> urlList);

    void setCreativeType(Advertising.CreativeType creativeType);

    JSONObject toJSONObject();
}
