/*
 * Calendar view that claims every touch for itself, so taps never reach the day cells inside it.
 */
package cn.mr.venus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

/**
 * 自定义Calendar view，拦截所有触摸事件
 */

public class MyMaterialCalendarView extends MaterialCalendarView {

    public MyMaterialCalendarView(Context context) {
        super(context);
    }

    public MyMaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true sends each gesture to this view's own onTouchEvent instead of its children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
