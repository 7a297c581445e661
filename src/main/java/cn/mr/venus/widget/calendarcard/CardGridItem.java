package cn.mr.venus.widget.calendarcard;

import java.util.Calendar;

/**
 * The day a calendar cell shows. Days of the neighbouring months are disabled and carry no date.
 */
public class CardGridItem {

    private Integer dayOfMonth;
    private boolean enabled;
    private Calendar date;

    public CardGridItem(Integer dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public Integer getDayOfMonth() {
        return dayOfMonth;
    }

    public CardGridItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public CardGridItem setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public Calendar getDate() {
        return date;
    }
}
