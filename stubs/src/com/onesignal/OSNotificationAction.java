// Stand-in for the OneSignal push SDK: how a notification was opened, by a tap (Opened) or by one
// of its buttons (ActionTaken).
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType {
        Opened, ActionTaken
    }

    public ActionType type;
}
