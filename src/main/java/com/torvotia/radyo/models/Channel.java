/*
 * Describes one channel. Its Gson-mapped fields come from the data source, and it also carries
 * favorite, selection and ordering state that has no serialized name. The stream fields (stream
 * URL, url type, pattern, pattern URL, pattern2, referer and user agent) are what StreamResolver
 * reads to resolve a playable URL. The referer setter accepts either a plain value or a JSON
 * object, and from a JSON object it keeps only the Referer string. Equality compares ids only.
 */
package com.torvotia.radyo.models;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel extends Model {

    @SerializedName("A")
    private int id;

    @SerializedName("C")
    private int categoryId;

    @SerializedName("B")
    private String title;

    @SerializedName("E")
    private String imgUrl;

    /**
     * For direct channels this address is played as is; for the other url types it is downloaded
     * and parsed.
     */
    @SerializedName("F")
    private String streamUrl;

    @SerializedName("G")
    private String playerType;

    /**
     * Chooses how StreamResolver resolves the stream: direct, graphm3u8, jsonitem, pattern,
     * staticpattern or staticpattern2.
     */
    @SerializedName("H")
    private String urlType;

    /**
     * A regex whose group 1 holds the stream URL; when it is empty, graphm3u8 falls back to the
     * generic pattern list.
     */
    @SerializedName("I")
    private String pattern;

    /**
     * A prefix joined to matched URLs for staticpattern and graphm3u8, and for the second fetch of
     * staticpattern2 when pattern2 is set.
     */
    @SerializedName("J")
    private String patternUrl;

    /**
     * A regex applied to the second downloaded page for staticpattern2; its group 1 is the final
     * URL.
     */
    @SerializedName("K")
    private String pattern2;

    /**
     * Sent as the Referer header when non-empty; setReferer has already unwrapped any JSON form.
     */
    @SerializedName("L")
    private String referer;

    /**
     * Replaces the download's user agent when non-empty.
     */
    @SerializedName("M")
    private String userAgent;

    @SerializedName("N")
    private boolean isActive;

    @SerializedName("D")
    private int openAds;

    /**
     * Has no SerializedName, so Gson would use the field name as its key; starts as false.
     */
    private boolean isFavorite = false;


    private boolean isSelected= false;
    /**
     * Stays 0 unless set through the two-argument constructor or setOrder.
     */
    private int order;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Sets only id and order; every string field stays null, so has() and StreamResolver, which
     * call methods on those strings, need them set first.
     */
    public Channel(int id, int order) {
        this.id = id;
        this.order = order;
    }

    /**
     * Case-insensitive substring search on the title using the default locale; null text gives
     * false, an empty string matches any title, and the title must be non-null.
     */
    public boolean has(String text) {
        if (text != null && this.title.toLowerCase().contains(text.toLowerCase())) {
            return true;
        }
        return false;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public int getOpenAds() {
        return openAds;
    }

    public void setOpenAds(int openAds) {
        this.openAds = openAds;
    }
    /**
     * Also sets isActive; referer goes through setReferer, so it must be non-null and any JSON
     * form is unwrapped. Here streamUrl comes before imgUrl and pattern comes before playerType.
     */
    public Channel(int id, int openAds,int categoryId, String title, String streamUrl, String imgUrl, String pattern, String playerType, String urlType, String userAgent, String referer, boolean isActive,String patternUrl,String pattern2) {
        this.id = id;
        this.openAds = openAds;
        this.title = title;
        this.categoryId = categoryId;
        this.streamUrl = streamUrl;
        this.imgUrl = imgUrl;
        this.pattern = pattern;
        this.playerType = playerType;
        this.urlType = urlType;
        this.userAgent = userAgent;
        this.isActive = isActive;
        this.setReferer(referer);
        this.patternUrl=patternUrl;
        this.pattern2 = pattern2;
    }

    /**
     * Leaves isActive false, and its argument order differs from the other full constructor:
     * imgUrl comes before streamUrl, and pattern, pattern2 and patternUrl come last in that order.
     */
    public Channel(int id,int openAds,int categoryId, String title, String imgUrl, String streamUrl, String playerType, String urlType, String userAgent, String referer, String pattern,String pattern2,String patternUrl) {
        this.id = id;
        this.openAds = openAds;
        this.categoryId = categoryId;
        this.title = title;
        this.imgUrl = imgUrl;
        this.streamUrl = streamUrl;
        this.playerType = playerType;
        this.urlType = urlType;
        this.userAgent = userAgent;
        this.setReferer(referer);
        this.pattern = pattern;
        this.pattern2 = pattern2;
        this.patternUrl = patternUrl;
    }

    public String getPattern2() {
        return pattern2;
    }

    public void setPattern2(String pattern2) {
        this.pattern2 = pattern2;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getPlayerType() {
        return playerType;
    }

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        // An empty value is stored unchanged; non-empty text is parsed as JSON and only its
        // Referer value is kept, so {"Referer":"x"} stores x. Text that is not valid JSON, or that
        // lacks that key, is stored as given, and a null value throws.
        if (referer.isEmpty()) {
            this.referer = referer;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(referer);
                this.referer = jsonObject.getString("Referer");
            } catch (JSONException e) {
                this.referer = referer;
            }
        }
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getPatternUrl() {
        return patternUrl;
    }

    public void setPatternUrl(String patternUrl) {
        this.patternUrl = patternUrl;
    }

    @Override
    public boolean equals(Object obj) {
        // Only ids are compared; the cast means the argument must be a non-null Channel.
        Channel channel = (Channel) obj;
        return channel.getId() == this.getId();
    }

    @Override
    public String toString() {
        // Leaves out pattern2, isActive and the favorite, selection and order state.
        return "Channel{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", openAds='" + openAds + '\'' +
                ", categoryId=" + categoryId +
                ", imgUrl='" + imgUrl + '\'' +
                ", streamUrl='" + streamUrl + '\'' +
                ", playerType='" + playerType + '\'' +
                ", urlType='" + urlType + '\'' +
                ", userAgent='" + userAgent + '\'' +
                ", referer='" + referer + '\'' +
                ", pattern='" + pattern + '\'' +
                ", patternUrl='" + patternUrl + '\'' +
                '}';
    }
}
