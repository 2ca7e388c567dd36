package com.torvotia.radyo.models;

/**
 * One programme entry, read by Gson from the schedule JSON. The field names are the JSON keys:
 * schedule.php sends name, title, progTime ("HH:mm") and progDur (" 45 dk"), a channel's
 * programme list sends name and hour. time is filled in by StreamingFragment as "start - end".
 */
public class TimeLine extends Model {
    private String name;
    private String title;
    private String progTime;
    private String progDur;
    private String hour;
    private String time;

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

    public String getHour() {
        return hour;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
