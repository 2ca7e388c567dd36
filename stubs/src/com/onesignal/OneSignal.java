// Stand-in for the OneSignal push SDK: set-up, tags and the notification-opened handler. There is
// no push service; tags are kept in memory and a test delivers an opened notification with
// openNotification.
package com.onesignal;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignal {
    private static final Map<String, String> tags = new HashMap<>();
    private static NotificationOpenedHandler openedHandler;

    private OneSignal() {
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        /**
         * Registers the handler set on this builder. A builder without one leaves the handler of an
         * earlier init in place.
         */
        public void init() {
            if (handler != null) {
                synchronized (OneSignal.class) {
                    openedHandler = handler;
                }
            }
        }
    }

    /**
     * The context is ignored.
     */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * A null or empty value is stored as it is, whereas the real SDK treats it as deleting the
     * tag.
     */
    public static synchronized void sendTag(String key, String value) {
        tags.put(key, value);
    }

    /**
     * Each entry becomes a tag; values are stored as their string form, e.g. true as "true".
     */
    public static synchronized void sendTags(JSONObject keyValues) {
        Iterator<String> keys = keyValues.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            tags.put(key, String.valueOf(keyValues.opt(key)));
        }
    }

    /**
     * The string must be a JSON object; anything else sends nothing.
     */
    public static void sendTags(String json) {
        try {
            sendTags(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A copy of the tags sent so far, for tests to read.
     */
    public static synchronized Map<String, String> getTags() {
        return new HashMap<>(tags);
    }

    /**
     * Delivers an opened notification carrying the given additional data (may be null) to the
     * registered handler on the calling thread. Does nothing when no handler is registered.
     */
    public static void openNotification(JSONObject additionalData) {
        NotificationOpenedHandler handler;
        synchronized (OneSignal.class) {
            handler = openedHandler;
        }
        if (handler == null) return;

        OSNotificationPayload payload = new OSNotificationPayload();
        payload.additionalData = additionalData;
        OSNotification notification = new OSNotification();
        notification.payload = payload;
        OSNotificationAction action = new OSNotificationAction();
        action.type = OSNotificationAction.ActionType.Opened;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        result.action = action;
        handler.notificationOpened(result);
    }
}
