/*
 * Holds the remote app configuration and moves it between JSON and the default SharedPreferences.
 * That configuration covers an update notice, the adsonopen flag and ad slot settings. fromJson
 * parses JSON with org.json and falls back to built-in defaults when a required key is missing or
 * mistyped. save writes the whole object as Gson JSON under "config", and copies each update field
 * under its own key. fromSP reads that "config" entry back with Gson. Gson matches JSON keys to
 * the Java field names, so renaming a field changes both the stored and the parsed format.
 */
package com.torvotia.radyo.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {

    /**
     * Values that save writes under the "userType" preference: SHAKAL (1) when isRahim is true,
     * USER (2) otherwise.
     */
    public static final int SHAKAL = 1;
    public static final int USER = 2;
    private static final String USER_TYPE = "userType";

    private boolean isRahim;
    private AdsBean ads;
    private boolean isUpdate;
    /**
     * Update notice fields; fromJson requires all five as strings, and the defaults set each to an
     * empty string.
     */
    private String update_msg, update_url, update_version, update_type, update_key;
    private boolean adsonopen;

    public Config(boolean isRahim, AdsBean ads, boolean isupdate, String update_msg, String update_url,
                  String update_version, String update_type, String update_key, boolean adsonopen) {
        this.isRahim = isRahim;
        this.ads = ads;
        this.isUpdate = isupdate;
        this.update_msg = update_msg;
        this.update_key = update_key;
        this.update_type = update_type;
        this.update_version = update_version;
        this.update_url = update_url;
        this.adsonopen = adsonopen;
    }

    /**
     * Stores the full object as Gson JSON under "config". It also writes the user type, the update
     * fields and adsonopen under separate keys, so they can be read without parsing JSON. commit()
     * writes synchronously and returns whether the write succeeded. For example, isRahim true
     * stores userType 1.
     */
    public boolean save(Context c) {
        Gson gson = new GsonBuilder().create();
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(c).edit();
        preferences.putString("config", gson.toJson(this));
        preferences.putInt(USER_TYPE, isRahim ? SHAKAL : USER);
        preferences.putBoolean("isUpdate", isUpdate);
        preferences.putString("update_msg", update_msg);
        preferences.putString("update_url", update_url);
        preferences.putString("update_version", update_version);
        preferences.putString("update_type", update_type);
        preferences.putString("update_key", update_key);
        preferences.putBoolean("adsonopen", adsonopen);
        return preferences.commit();
    }

    /**
     * The top-level keys, "ads", "app_id", "ads_banner" and "ads_inter" are all required. Any
     * JSONException discards the whole input and returns the parsed defaults instead, not a partly
     * filled Config.
     */
    public static Config fromJson(String json) {
        Config config;
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean isRahim = jsonObject.getBoolean("isRahim");
            boolean isUpdate = jsonObject.getBoolean("isUpdate");
            String update_msg = jsonObject.getString("update_msg");
            String update_url = jsonObject.getString("update_url");
            String update_version = jsonObject.getString("update_version");
            String update_type = jsonObject.getString("update_type");
            String update_key = jsonObject.getString("update_key");
            boolean adsonopen = jsonObject.getBoolean("adsonopen");
            JSONObject adsJSONObject = jsonObject.getJSONObject("ads");
            String app_id = adsJSONObject.getString("app_id");
            JSONObject bannerJSONObject = adsJSONObject.getJSONObject("ads_banner");
            JSONObject interJSONObject = adsJSONObject.getJSONObject("ads_inter");
            JSONObject radioInterJsonObject = null;
            JSONObject radioBannerJsonObject = null;
            // The radio slots are optional; an absent slot stays null here, and AdsBean's getters
            // later replace it with an empty bean.
            if (adsJSONObject.has("ads_radio_inter")) {
                radioInterJsonObject = adsJSONObject.getJSONObject("ads_radio_inter");
            }
            if (adsJSONObject.has("ads_radio_banner")) {
                radioBannerJsonObject = adsJSONObject.getJSONObject("ads_radio_banner");
            }

            AdsBean.AdsBannerBean bannerBean = new AdsBean.AdsBannerBean(bannerJSONObject.getBoolean("isActive"), bannerJSONObject.getString("unit_id"));
            AdsBean.AdsInterBean interBean = new AdsBean.AdsInterBean(interJSONObject.getBoolean("isActive"),
                    interJSONObject.getString("unit_id"), interJSONObject.getInt("view_item"),
                    interJSONObject.getInt("close_item"), interJSONObject.getLong("dur_close"));
            AdsBean.AdsBannerBean radioBannerBean = null;
            AdsBean.AdsInterBean radioInterBean = null;
            if (radioBannerJsonObject != null)
                radioBannerBean = new AdsBean.AdsBannerBean(radioBannerJsonObject.getBoolean("isActive"),
                        radioBannerJsonObject.getString("unit_id"));
            // For the radio interstitial only view_item is required; optInt and optLong give 0
            // when close_item or dur_close is absent. The main interstitial requires all three.
            if (radioInterJsonObject != null)
                radioInterBean = new AdsBean.AdsInterBean(radioInterJsonObject.getBoolean("isActive"),
                        radioInterJsonObject.getString("unit_id"), radioInterJsonObject.getInt("view_item"),
                        radioInterJsonObject.optInt("close_item"), radioInterJsonObject.optLong("dur_close"));

            AdsBean adsBean = new AdsBean(app_id, bannerBean, interBean, radioInterBean, radioBannerBean);

            config = new Config(isRahim, adsBean, isUpdate, update_msg, update_url, update_version, update_type, update_key, adsonopen);
        } catch (JSONException e) {
            // The JSON built by getDefaultValues on its normal path contains every key read above.
            return fromJson(getDefaultValues());
        }
        return config;
    }

    /**
     * Unlike fromJson, this uses Gson, so keys missing from the stored JSON leave their fields
     * false or null instead of causing a fallback. When nothing has been saved yet, it parses the
     * default JSON.
     */
    public static Config fromSP(Context c) {
        Gson gson = new GsonBuilder().create();
        String jsonString = PreferenceManager.getDefaultSharedPreferences(c)
                .getString("config", getDefaultValues());
        Config config = gson.fromJson(jsonString, Config.class);
        return config;
    }


    public boolean isRahim() {
        return isRahim;
    }

    public void setRahim(boolean rahim) {
        isRahim = rahim;
    }

    public AdsBean getAds() {
        return ads;
    }

    public void setAds(AdsBean ads) {
        this.ads = ads;
    }

    /**
     * Builds the fallback configuration as JSON text. It has no update notice, adsonopen false,
     * and all four ad slots active with fixed unit id strings. The main interstitial uses
     * view_item 2, close_item 1 and dur_close 5000; the radio interstitial uses 3, 3 and 5000.
     */
    private static String getDefaultValues() {
        JSONObject config = new JSONObject();
        try {
            config.put("isRahim", false);
            JSONObject ads = new JSONObject();
            config.put("isUpdate", false);
            config.put("update_msg", "");
            config.put("update_url", "");
            config.put("update_version", "");
            config.put("update_type", "");
            config.put("update_key", "");
            config.put("adsonopen", false);
            ads.put("app_id", "YOUR_ADMOB_APP_ID");

            JSONObject adsBanner = new JSONObject();
            adsBanner.put("isActive", true);
            adsBanner.put("unit_id", "YOUR_BANNER_AD_UNIT_ID");
            ads.put("ads_banner", adsBanner);

            JSONObject adsRadioBanner = new JSONObject();
            adsRadioBanner.put("isActive", true);
            adsRadioBanner.put("unit_id", "YOUR_BANNER_AD_UNIT_ID");
            ads.put("ads_radio_banner", adsRadioBanner);

            JSONObject adsInter = new JSONObject();
            adsInter.put("isActive", true);
            adsInter.put("unit_id", "YOUR_INTERSTITIAL_AD_UNIT_ID");
            adsInter.put("view_item", 2);
            adsInter.put("close_item", 1);
            adsInter.put("dur_close", 5000);
            ads.put("ads_inter", adsInter);

            JSONObject adsRadioInter = new JSONObject();
            adsRadioInter.put("isActive", true);
            adsRadioInter.put("unit_id", "YOUR_INTERSTITIAL_AD_UNIT_ID");
            adsRadioInter.put("view_item", 3);
            adsRadioInter.put("close_item", 3);
            adsRadioInter.put("dur_close", 5000);
            ads.put("ads_radio_inter", adsRadioInter);

            config.put("ads", ads);

            return config.toString();
        } catch (JSONException e) {
            // If building the JSON fails, returns hand-written text that holds only isRahim and
            // the main banner and interstitial settings.
            e.printStackTrace();
            return "{\n" +
                    "  \"isRahim\": false,\n" +
                    "  \"ads\": {\n" +
                    "    \"app_id\": \"YOUR_ADMOB_APP_ID\",\n" +
                    "    \"ads_banner\": {\n" +
                    "      \"isActive\": true,\n" +
                    "      \"unit_id\": \"YOUR_BANNER_AD_UNIT_ID\"\n" +
                    "    },\n" +
                    "    \"ads_inter\": {\n" +
                    "      \"isActive\": true,\n" +
                    "      \"unit_id\": \"YOUR_INTERSTITIAL_AD_UNIT_ID\",\n" +
                    "      \"view_item\": 2,\n" +
                    "      \"close_item\": 1,\n" +
                    "      \"dur_close\": 5000\n" +
                    "    }\n" +
                    "  }\n" +
                    "}";
        }
    }

    public boolean getIsUpdate() {
        return isUpdate;
    }

    public String getUpdate_msg() {
        return update_msg;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public String getUpdate_version() {
        return update_version;
    }

    public String getUpdate_type() {
        return update_type;
    }

    public String getUpdate_key() {
        return update_key;
    }


    public boolean isAdsonOpen() {
        return adsonopen;
    }

    /**
     * Prints only isRahim and the ads; the update fields and adsonopen are left out.
     */
    @Override
    public String toString() {
        return "Config{" +
                "isRahim=" + isRahim +
                ", ads=" + ads.toString() +
                '}';
    }

    /**
     * Ad settings: the app id, the main banner and interstitial, and the optional radio banner and
     * radio interstitial. The field names equal the JSON keys, so Gson can store and restore this
     * bean through Config.
     */
    public static class AdsBean {
        private String app_id;

        private AdsBannerBean ads_banner;

        private AdsInterBean ads_inter;

        private AdsInterBean ads_radio_inter;

        private AdsBannerBean ads_radio_banner;

        public AdsBean(String app_id, AdsBannerBean ads_banner, AdsInterBean ads_inter,
                       AdsInterBean ads_radio_inter, AdsBannerBean ads_radio_banner) {
            this.app_id = app_id;
            this.ads_banner = ads_banner;
            this.ads_inter = ads_inter;
            this.ads_radio_inter = ads_radio_inter;
            this.ads_radio_banner = ads_radio_banner;
        }

        public String getAppId() {
            return app_id;
        }

        public void setAppId(String app_id) {
            this.app_id = app_id;
        }

        public AdsBannerBean getAdsBanner() {
            return ads_banner;
        }

        public void setAdsBanner(AdsBannerBean adsBanner) {
            this.ads_banner = adsBanner;
        }

        public AdsInterBean getAdsInter() {
            return ads_inter;
        }

        public void setAdsInter(AdsInterBean adsInter) {
            this.ads_inter = adsInter;
        }

        /**
         * Never returns null. A missing radio banner yields a new bean with isActive false and a
         * null unit id, so callers see it as inactive. That bean is not stored, so each call makes
         * a fresh one and setters called on it are lost.
         */
        public AdsBannerBean getAdsRadioBanner() {
            return ads_radio_banner == null ? new AdsBannerBean() : ads_radio_banner;
        }

        /**
         * Like getAdsRadioBanner, returns a fresh unstored bean when no radio interstitial exists:
         * inactive, null unit id, and view_item, close_item and dur_close all 0.
         */
        public AdsInterBean getAdsRadioInter() {
            return ads_radio_inter == null ? new AdsInterBean() : ads_radio_inter;
        }

        @Override
        public String toString() {
            return "AdsBean{" +
                    "app_id='" + app_id + '\'' +
                    ", ads_banner=" + ads_banner +
                    ", ads_inter=" + ads_inter +
                    ", ads_radio_inter=" + ads_radio_inter +
                    ", ads_radio_banner=" + ads_radio_banner +
                    '}';
        }

        /**
         * Interstitial slot settings read from isActive, unit_id, view_item, close_item and
         * dur_close. getOuterCount and setOuterCount work on close_item, and getDuration and
         * setDuration work on dur_close.
         */
        public static class AdsInterBean {
            private boolean isActive;
            private String unit_id;
            private int view_item;
            private int close_item;
            private long dur_close;

            public AdsInterBean(boolean isActive, String unit_id, int view_item, int close_item, long dur_close) {
                this.isActive = isActive;
                this.unit_id = unit_id;
                this.view_item = view_item;
                this.close_item = close_item;
                this.dur_close = dur_close;
            }

            /**
             * Leaves close_item and dur_close at 0.
             */
            public AdsInterBean(boolean isActive, String unit_id, int view_item) {
                this.isActive = isActive;
                this.unit_id = unit_id;
                this.view_item = view_item;
            }

            /**
             * All fields stay false, null or 0; getAdsRadioInter returns this when no radio
             * interstitial is configured.
             */
            public AdsInterBean() {
            }

            public long getDuration() {
                return dur_close;
            }

            public void setDuration(long dur_close) {
                this.dur_close = dur_close;
            }

            public boolean isActive() {
                return isActive;
            }

            public void setActive(boolean active) {
                isActive = active;
            }

            public String getUnitId() {
                return unit_id;
            }

            public void setUnitId(String unit_id) {
                this.unit_id = unit_id;
            }

            public int getViewItem() {
                return view_item;
            }

            public void setViewItem(int view_item) {
                this.view_item = view_item;
            }

            /**
             * close_item is not included in the output.
             */
            @Override
            public String toString() {
                return "AdsInterBean{" +
                        "isActive=" + isActive +
                        ", unit_id='" + unit_id + '\'' +
                        ", view_item=" + view_item +
                        ", duration=" + dur_close +
                        '}';
            }

            public int getOuterCount() {
                return close_item;
            }

            public void setOuterCount(int counter) {
                close_item = counter;
            }
        }

        /**
         * Banner slot settings, read from the "isActive" and "unit_id" keys.
         */
        public static class AdsBannerBean {
            private boolean isActive;
            private String unit_id;

            public AdsBannerBean(boolean isActive, String unit_id) {
                this.isActive = isActive;
                this.unit_id = unit_id;
            }

            public AdsBannerBean() {
            }

            public boolean isActive() {
                return isActive;
            }

            public void setActive(boolean active) {
                isActive = active;
            }

            public String getUnitId() {
                return unit_id;
            }

            public void setUnitId(String unit_id) {
                this.unit_id = unit_id;
            }

            @Override
            public String toString() {
                return "AdsBannerBean{" +
                        "isActive=" + isActive +
                        ", unit_id='" + unit_id + '\'' +
                        '}';
            }
        }
    }
}
