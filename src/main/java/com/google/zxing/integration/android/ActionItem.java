package com.google.zxing.integration.android;

/**
 * One entry of a QuickAction popup: its id and title.
 */
public class ActionItem {
    public final int actionId;
    public final String title;

    public ActionItem(int actionId, String title) {
        this.actionId = actionId;
        this.title = title;
    }
}
