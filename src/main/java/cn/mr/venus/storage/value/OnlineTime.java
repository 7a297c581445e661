/*
 * Plain holder for one day's online-time record: a day string, a count of seconds and an hms
 * string, each set and read on its own with no value derived from another.
 */
package cn.mr.venus.storage.value;

public class OnlineTime {

    private String dateDay;
    private long seconds;
    private String hms;

    public String getDateDay() {
        return dateDay;
    }

    public void setDateDay(String dateDay) {
        this.dateDay = dateDay;
    }

    public long getSeconds() {
        return seconds;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }

    public String getHms() {
        return hms;
    }

    public void setHms(String hms) {
        this.hms = hms;
    }
}
