/*
 * Shows the attendance operations panel: it inflates its layout, wires seven clickable views to
 * one click handler, and each click opens AttendanceOperActivity with a "fragment_flag" extra
 * naming the chosen screen plus the address stored through setAddress. initData fills the planned
 * start and end time labels, so it must run after onCreateView has looked them up.
 */
package cn.mr.venus.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mr.venus.R;

public class AttendanceOperFragment extends AttendanceBaseFragment implements View.OnClickListener {
    //签到签退
    private TextView mTvCheckIn;
    private TextView mTvCheckOut;
    //考勤管理
    private Button mBtnMy;
    private Button mBtnException;
    private Button mBtnLeave;
    private Button mBtnApproval;
    //今日考勤
    private ImageView mIvTodayAttend;

    /**
     * Sent to AttendanceOperActivity as the "address" extra on every click; it stays null until
     * setAddress is called.
     */
    private String address;
    /**
     * Set in onAttach and used both as the Intent context and to start the activity.
     */
    private Context mContext;

    private TextView mStartTime;
    private TextView mEndTime;

    public AttendanceOperFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View operView = inflater.inflate(R.layout.layout_attendance_oper, container, false);
        mStartTime = (TextView) operView.findViewById(R.id.start_time);
        mEndTime = (TextView) operView.findViewById(R.id.end_time);

        initViewCompoent(operView);
        return operView;
    }

    /**
     * Keeps the text between the last space and the last colon, so a value shaped "yyyy-MM-dd
     * 09:30:00" gives " 09:30" (indices 10 to 16, leading space kept); a value lacking a space or
     * colon makes substring throw, and a call before onCreateView finds the labels null.
     */
    public void initData(String startTime, String endTime) {
        mStartTime.setText(startTime.substring(startTime.lastIndexOf(" "),
                startTime.lastIndexOf(":")));
        mEndTime.setText(endTime.substring(endTime.lastIndexOf(" "),
                endTime.lastIndexOf(":")));
    }

    @Override
    public void onClick(View v) {
        // The address extra is added before the switch, so every destination receives it; a click
        // from an id outside the switch still starts the activity, only without a fragment_flag.
        Intent mIntent = new Intent(mContext, AttendanceOperActivity.class);
        mIntent.putExtra("address", getAddress());
        switch (v.getId()) {
            case R.id.tv_attendance_checkin:
                mIntent.putExtra("fragment_flag", "check_in");
                break;
            case R.id.tv_attendance_checkout:
                mIntent.putExtra("fragment_flag", "check_out");
                break;
            case R.id.btn_attendance_my:
                mIntent.putExtra("fragment_flag", "my");
                break;
            case R.id.btn_attendance_exception:
                mIntent.putExtra("fragment_flag", "excep");
                break;
            case R.id.btn_attendance_leave:
                mIntent.putExtra("fragment_flag", "leave");
                break;
            case R.id.btn_attendance_approval:
                mIntent.putExtra("fragment_flag", "approval");
                break;
            case R.id.iv_today_attendance:
                mIntent.putExtra("fragment_flag", "today_attend");
                break;
        }
        mContext.startActivity(mIntent);
    }

    /**
     * Looks up each control and registers this fragment as its listener; these ids must match the
     * cases in onClick for a flag to be set.
     */
    private void initViewCompoent(View operView) {
        //签到签退
        mTvCheckIn = (TextView) operView.findViewById(R.id.tv_attendance_checkin);
        mTvCheckOut = (TextView) operView.findViewById(R.id.tv_attendance_checkout);
        //考勤管理
        mBtnMy = (Button) operView.findViewById(R.id.btn_attendance_my);
        mBtnException = (Button) operView.findViewById(R.id.btn_attendance_exception);
        mBtnLeave = (Button) operView.findViewById(R.id.btn_attendance_leave);
        mBtnApproval = (Button) operView.findViewById(R.id.btn_attendance_approval);
        //今日考勤
        mIvTodayAttend = (ImageView) operView.findViewById(R.id.iv_today_attendance);
        //设置监听
        mTvCheckIn.setOnClickListener(this);
        mTvCheckOut.setOnClickListener(this);
        mBtnMy.setOnClickListener(this);
        mBtnException.setOnClickListener(this);
        mBtnLeave.setOnClickListener(this);
        mBtnApproval.setOnClickListener(this);
        mIvTodayAttend.setOnClickListener(this);
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }

}
