/*
 * A date or time form field whose value is picked in CalendarActivity. In edit mode the picker
 * icon launches that activity for result with request code 256 from the hosting context, which
 * must be an Activity. The chosen time returns to that Activity, not to this widget, and reaches
 * the field through setData. dateFormat, set by setDateFormat, decides whether hours and minutes
 * are offered, and getTime reads back the shown text.
 */
package cn.mr.venus.widget.formwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.CalendarActivity;
import cn.mr.venus.R;
import cn.mr.venus.utils.UIUtils;

public class TimerWidget extends LinearLayout implements FormWidgetInterface {

    /**
     * The hosting Activity's onActivityResult matches this code (256) to pick out the calendar
     * result.
     */
    public static final int REQUEST_CODE_CALENDAR = 256;

    private TextView tvTime;
    private ImageView ivPickTime;
    private String tagCom;
    private TextView tvDes;

    /**
     * 0 means date only, and any other value adds hour and minute pickers; it starts at 0.
     */
    private int dateFormat;

    private Context mContext;

    public TimerWidget(Context context) {
        this(context, null);
    }

    public TimerWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initLayout();
    }

    @Override
    public void initLayout() {
        View view = UIUtils.inflate(R.layout.layout_timer_widget);
        tvTime = view.findViewById(R.id.tv_time);
        ivPickTime = view.findViewById(R.id.iv_time);
        tvDes = view.findViewById(R.id.tv_des);
        addView(view);
    }

    @Override
    public void initListener() {
        ivPickTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(mContext, CalendarActivity.class);
                Bundle bundle = new Bundle();
                // A fixed "09:00" is sent under dateType whatever dateFormat is.
                bundle.putString("dateType", "09:00");
                if (dateFormat == 0) {
                    bundle.putBoolean("isShowHour", false);
                    bundle.putBoolean("isShowMinute", false);
                } else {
                    // 显示时，分
                    bundle.putBoolean("isShowHour", true);
                    bundle.putBoolean("isShowMinute", true);
                }

                // getTagCom is read at tap time, so a tag set after isEditState still goes out
                // with the request.
                bundle.putString("com", getTagCom());
                intent1.putExtras(bundle);
                ((Activity) mContext).startActivityForResult(intent1, REQUEST_CODE_CALENDAR);
            }
        });
    }

    @Override
    public void isEditState(boolean isEdit) {
        if (isEdit) {
            ivPickTime.setVisibility(View.VISIBLE);
            // Each call in edit mode replaces the icon's listener; read-only mode hides the icon
            // but keeps any listener.
            initListener();
        } else {
            ivPickTime.setVisibility(View.GONE);
        }
    }

    @Override
    public void setData(Object time) {
        tvTime.setText((String) time);
    }

    @Override
    public void setTxtDes(String txtDes) {
        tvDes.setText(txtDes);
    }

    public String getTime() {
        // The shown text, trimmed; "" before any setData.
        return tvTime.getText().toString().trim();
    }

    public String getTagCom() {
        return tagCom;
    }

    public void setTagCom(String tagCom) {
        this.tagCom = tagCom;
    }

    public void setDateFormat(int dateFormat) {
        this.dateFormat = dateFormat;
    }

    public int getDateFormat() {
        return dateFormat;
    }

}
