// Stand-in for the OneSignal push SDK: the content of a notification; only the sender's additional
// data, which may be null.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
