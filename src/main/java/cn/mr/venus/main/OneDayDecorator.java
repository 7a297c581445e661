/*
 * A calendar decorator that draws today's date in bold at 1.4 times the normal size.
 */
package cn.mr.venus.main;

import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Marks today on the calendar: its number in bold and larger.
 */
public class OneDayDecorator implements DayViewDecorator {

    /**
     * Fixed when the decorator is created: if the screen stays open past midnight, the earlier day
     * stays marked until a new decorator is made.
     */
    private final CalendarDay date = CalendarDay.today();

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return date.equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(android.graphics.Typeface.BOLD));
        view.addSpan(new RelativeSizeSpan(1.4f));
    }
}
