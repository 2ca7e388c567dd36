// Stand-in for the OneSignal push SDK: what the opened handler receives, the notification and the
// action that opened it.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
