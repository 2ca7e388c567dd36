/*
 * Keeps notification category switches and pushes each change to OneSignal as tags. Every flag
 * starts true. Each single-category setter sends one tag with the string "true" or "false".
 * setAllNotifications sends all six flags at once as this object's Gson JSON. sendTags sends a
 * given list of preference keys with their prefix removed.
 */
package com.torvotia.radyo.models;

import com.torvotia.radyo.vendor.radio.RadioLog;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationConfig extends Model {
    private boolean news = true;
    private boolean film = true;
    private boolean updates = true;
    private boolean show = true;
    private boolean turkish_leagues = true;
    private boolean other_leagues = true;

    /**
     * The tag keys come from the field names through toJson, so renaming a field changes the tag
     * that is sent.
     */
    public void setAllNotifications(boolean val) {
        news = val;
        film = val;
        show = val;
        updates = val;
        turkish_leagues = val;
        other_leagues = val;
        OneSignal.sendTags(toJson());
    }

    public void setNews(boolean news) {
        this.news = news;
        sendTag("news", news);
    }

    public void sendTag(String key, boolean value) {
        OneSignal.sendTag(key, value ? "true" : "false");
    }

    public void setFilms(boolean film) {
        this.film = film;
        sendTag("film", film);
    }

    public void setUpdates(boolean updates) {
        this.updates = updates;
        sendTag("updates", updates);
    }

    /**
     * Removes the "pref_notification_" prefix, so "pref_notification_news" becomes the tag "news".
     * Sends every tag with the same value and leaves this object's fields unchanged.
     */
    public void sendTags(String[] tags, boolean isActive) {
        JSONObject object = new JSONObject();
        for (String tag : tags) {
            try {
                object.put(tag.replace("pref_notification_", ""), isActive);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RadioLog.logError("NotificationConfig", "Sending json object: " + object);
        OneSignal.sendTags(object);
    }
}
