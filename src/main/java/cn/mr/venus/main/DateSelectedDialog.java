/*
 * A centered dialog as wide as the screen that wraps a CalendarAndTimeView. The picker is set up
 * with its hour, minute and afternoon parts switched off and its confirm button shown. When the
 * picker reports a time string, the dialog passes it to the optional listener and then closes
 * itself.
 */
package cn.mr.venus.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.mr.venus.R;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.datepicker.CalendarAndTimeView;

public class DateSelectedDialog extends Dialog {

    /**
     * Set only by the one-argument constructor, and cast to Activity in onCreate to read the
     * screen width.
     */
    private Context context;
    private CalendarAndTimeView mCatvSelectTime;
    private DateSelectedListener dateSelectedListener;

    public void setDateSelectedListener(DateSelectedListener dateSelectedListener) {
        this.dateSelectedListener = dateSelectedListener;
    }

    public DateSelectedDialog(Context context) {
        this(context, R.style.navigation_select_dialog);
        this.context = context;
    }

    public DateSelectedDialog(Context context, int theme) {
        super(context, theme);
        View view = UIUtils.inflate(R.layout.dialog_date_selected);
        mCatvSelectTime = (CalendarAndTimeView) view.findViewById(R.id.catv_dds_selecttime);
        // The picker is seeded with the string "18:00" before the display flags below turn the
        // hour and minute parts off.
        mCatvSelectTime.initTimePickView("18:00");
        mCatvSelectTime.setShowAfternoon(false);
        mCatvSelectTime.setShowBtnSure(true);
        mCatvSelectTime.setShowHour(false);
        mCatvSelectTime.setShowMinute(false);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initListener();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
    }

    private void initListener() {
        mCatvSelectTime.setCalendarAndTimeListenr(new CalendarAndTimeView.CalendarAndTimeListener() {
            @Override
            public void getCalendarAndTime(String timeStr) {
                // The listener is optional, so a confirmation with no listener set only closes the
                // dialog.
                if (null != dateSelectedListener) {
                    dateSelectedListener.dateSelected(timeStr);
                }
                // The dialog is dismissed whether or not a listener received the value.
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = UIUtils.getScreenWidth((Activity) context);
        getWindow().setAttributes(attributes);
    }

    /**
     * Receives the string exactly as CalendarAndTimeView produced it. The dialog neither parses
     * nor reformats it.
     */
    public interface DateSelectedListener {
        void dateSelected(String data);
    }
}
