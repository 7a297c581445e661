/*
 * Decorates every day of a MaterialCalendarView with black text and one shared selection drawable.
 * The drawable comes from a bitmap with the given text drawn at its bottom, passed through
 * ImageUtils.addSelectorFromDrawable.
 */
package cn.mr.venus.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import cn.mr.venus.R;
import cn.mr.venus.utils.ImageUtils;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class MySelectorDecorator implements DayViewDecorator {
    private final Drawable drawable;

    public MySelectorDecorator(Activity context, String age) {
        Bitmap bitmap = ImageUtils.getBottomTextBitmap(R.color.color_BFDDFF, age, 30, 30, 6, context);
        Drawable backDrawable = new BitmapDrawable(bitmap);
        // Built once in the constructor and handed to every decorated day by decorate.
        drawable = ImageUtils.addSelectorFromDrawable(context, backDrawable);

    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Returning true applies this style to every day shown in the calendar.
        return true;

    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(Color.BLACK));
        view.setSelectionDrawable(drawable);
    }
}
