/*
 * A plain mutable holder passed between Recorddao and the screens. Date and time are kept as text
 * and the rate as an int, matching the column types of the record table.
 */
package cn.brirovia.heart.db;

/**
 * One saved reading: a row of the record table.
 */
public class RecordBean {
    /**
     * Stays 0 until set, as on a bean built only to be saved.
     */
    private int id;
    private String date;
    private String time;
    private int heartrate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getHeartrate() {
        return heartrate;
    }

    public void setHeartrate(int heartrate) {
        this.heartrate = heartrate;
    }
}
