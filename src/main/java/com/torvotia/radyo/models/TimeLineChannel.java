package com.torvotia.radyo.models;

/**
 * A channel entry of the broadcast schedule, read by Gson; the field names are the JSON keys. It
 * carries the entry's fields of TimeLine, and icon and img, paths on the media host.
 */
public class TimeLineChannel extends TimeLine {
    private String icon;
    private String img;

    public String getIcon() {
        return icon;
    }

    public String getImg() {
        return img;
    }
}
