package com.torvotia.radyo.models;

/**
 * A channel entry of the broadcast schedule, read by Gson; the field names are the JSON keys.
 * icon and img are paths on the media host.
 */
public class TimeLineChannel extends Model {
    private String name;
    private String title;
    private String progTime;
    private String progDur;
    private String icon;
    private String img;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getProgTime() {
        return progTime;
    }

    public String getProgDur() {
        return progDur;
    }

    public String getIcon() {
        return icon;
    }

    public String getImg() {
        return img;
    }
}
