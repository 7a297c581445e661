/*
 * Shows today's attendance: the planned on and off times come from the locally stored "attendCfg"
 * JSON, while leave and sign records come from AttendanceHttpService in a fixed chain. onResume
 * sends the absence query and shows a progress dialog; the handler stores the absence result and
 * only then requests the attendance query, whose result triggers initData. initData checks both
 * responses, shows the first leave period and the sign-in and sign-out details, then dismisses the
 * dialog. The check-in and check-out buttons open AttendanceOperActivity and stay visible until a
 * matching record hides them.
 */
package cn.mr.venus.attendance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mr.venus.InitApplication;
import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.AttendCfgDto;
import cn.mr.venus.attendance.dto.CurrentAnsenceDto;
import cn.mr.venus.attendance.dto.SignDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.storage.StorageDBHelper;
import cn.mr.venus.storage.StorageValue;

import java.text.SimpleDateFormat;
import java.util.List;

public class AttendanceTodayFragment extends AttendanceBaseFragment {

    private Context mContext;
    private InitApplication mApplication;
    private ProgressDialog dialog;
    private LinearLayout mCheckInLayout;
    private LinearLayout mCheckOutLayout;
    private LinearLayout mLaterReasonLayout;
    private LinearLayout mEarlyReasonLayout;
    private Button mCheckInBtn;
    private Button mCheckoutBtn;
    private LinearLayout mMoreLayout;
    private View mBottomLine;
    private TextView mPlanSignInTv;
    private TextView mPlanSignOutTv;
    private TextView mCheckInLaterTv;
    private TextView mCheckInTimeTv;
    private TextView mCheckInStateTv;
    private TextView mCheckOutEarlyTv;
    private TextView mCheckOutTimeTv;
    private TextView mCheckOutStateTv;
    private TextView mMoreTitlt;
    private TextView mMoreContent;
    /**
     * Created in onCreateView with mHandler, so every query result arrives on that handler as a
     * Message.
     */
    private AttendanceHttpService attenHttp;
    /**
     * Both responses are only ever assigned in mHandler, so initData may read an absence response
     * kept from an earlier resume.
     */
    private ResponseData<SignDto> attendanceResponse;
    private ResponseData<List<CurrentAnsenceDto>> absenceResponse;
    private TextView mLaterReasonTv;
    private TextView mEarlyReasonTv;



    public AttendanceTodayFragment() {

    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mApplication = (InitApplication) activity.getApplication();
        this.mContext = activity;

    }
    /**
     * A side is filled only when its state is neither 0 nor 5 and its time is non-null; then its
     * button is hidden and its record layout shown. States 2 and 4 additionally reveal the late or
     * early label and its reason, with a null description shown as empty text.
     */
    private void initCheckInOutView(SignDto dto){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        if(dto.getSignInState()!=0&&dto.getSignInState()!=5&&dto.getSignInTime()!=null){
            //设置签到对象显示
            mCheckInBtn.setVisibility(View.GONE);
            mCheckInLayout.setVisibility(View.VISIBLE);
            //设置状态
            if(dto.getSignInState()==2||dto.getSignInState()==4){
                mCheckInLaterTv.setVisibility(View.VISIBLE);
                mLaterReasonLayout.setVisibility(View.VISIBLE);
                mLaterReasonTv.setText(dto.getSignInDescription()!=null?dto.getSignInDescription():"");
            }
            String signInTime = dto.getSignInTime();
            // Same cut as the other time fields: "yyyy-MM-dd 08:55:12" yields " 08:55", the text
            // between the last space and the last colon.
            setTvContent(mCheckInTimeTv,signInTime!=null?signInTime.substring(signInTime.lastIndexOf(" "),signInTime.lastIndexOf(":")):"");
            setTvContent(mCheckInStateTv,"已签到");

        }
        // Mirrors the sign-in branch with the sign-out state, time and description.
        if(dto.getSignOutState()!=0&&dto.getSignOutState()!=5&&dto.getSignOutTime()!=null){
            //设置签退对象显示
            mCheckoutBtn.setVisibility(View.GONE);
            mCheckOutLayout.setVisibility(View.VISIBLE);
            //设置状态
            if(dto.getSignOutState()==2||dto.getSignOutState()==4){
                mCheckOutEarlyTv.setVisibility(View.VISIBLE);
                mEarlyReasonLayout.setVisibility(View.VISIBLE);
                mEarlyReasonTv.setText(dto.getSignOutDescription()!=null?dto.getSignOutDescription():"");
            }
            String signOutTime = dto.getSignOutTime();
            setTvContent(mCheckOutTimeTv,signOutTime!=null?signOutTime.substring(signOutTime.lastIndexOf(" "),signOutTime.lastIndexOf(":")):"");
            setTvContent(mCheckOutStateTv,"已签退");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View todayAttendView = inflater.inflate(R.layout.fragmen_today_attendance_manage, container, false);
        // The service must exist before onResume calls it; onCreateView runs earlier in the
        // lifecycle, so this order holds.
        attenHttp = new AttendanceHttpService(mContext, mHandler);
        initView(todayAttendView);
        initListener();
        // The stored plan is read once per view creation and is not refreshed on resume.
        initAttendancePlan();
        return todayAttendView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the chain: the absence result arrives first, and the handler sends the attendance
        // query only after it.
        attenHttp.findCurrentAbsence();
        // A dialog still showing from an earlier resume is dismissed before the field is replaced,
        // so only one spinner stays on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(mContext);
        dialog.setMessage("加载中...");
        dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initView(View todayAttendView) {
        mCheckInLayout = (LinearLayout) todayAttendView.findViewById(R.id.check_in_layout);
        mCheckOutLayout = (LinearLayout) todayAttendView.findViewById(R.id.check_out_layout);
        mLaterReasonLayout = (LinearLayout) todayAttendView.findViewById(R.id.later_reason_layout);
        mEarlyReasonLayout = (LinearLayout) todayAttendView.findViewById(R.id.early_reason_layout);
        mCheckInLaterTv = (TextView) todayAttendView.findViewById(R.id.tv_checkin_later);
        mCheckInTimeTv = (TextView) todayAttendView.findViewById(R.id.tv_checkin_time);
        mCheckInStateTv = (TextView) todayAttendView.findViewById(R.id.tv_checkin_state);
        mLaterReasonTv = (TextView) todayAttendView.findViewById(R.id.tv_later_reason_content);

        mCheckOutEarlyTv = (TextView) todayAttendView.findViewById(R.id.tv_checkout_early);
        mCheckOutTimeTv = (TextView) todayAttendView.findViewById(R.id.tv_checkout_time);
        mCheckOutStateTv = (TextView) todayAttendView.findViewById(R.id.tv_checkout_state);
        mEarlyReasonTv = (TextView) todayAttendView.findViewById(R.id.tv_early_reason_content);

        mCheckInBtn = (Button) todayAttendView.findViewById(R.id.btn_check_in);
        mCheckoutBtn = (Button) todayAttendView.findViewById(R.id.btn_check_out);
        mMoreLayout = (LinearLayout) todayAttendView.findViewById(R.id.more_layout);
        mBottomLine = todayAttendView.findViewById(R.id.more_layout_view);
        mMoreContent = (TextView) todayAttendView.findViewById(R.id.more_content);
        mMoreTitlt = (TextView) todayAttendView.findViewById(R.id.more_title);
        mPlanSignInTv = (TextView) todayAttendView.findViewById(R.id.plan_signIn_time);
        mPlanSignOutTv = (TextView) todayAttendView.findViewById(R.id.plan_signOut_time);
    }


    /**
     * Returns quietly when the stored value is null or parses to null; any exception, such as a
     * null StorageValue, malformed JSON or a time without space or colon, is caught and printed,
     * leaving the labels with their layout text.
     */
    private void initAttendancePlan(){
        StorageDBHelper storageDBHelper = mApplication.getStorageDBHelper();
        StorageValue value = storageDBHelper.query("attendCfg");
        try{
            if(value.getValue()==null){
                return ;
            }
            AttendCfgDto cfg = storageDBHelper.getGson().fromJson(value.getValue(),AttendCfgDto.class);
            if(cfg==null){
                return;
            }
            String onTime = cfg.getOnTime();
            String offTime = cfg.getOffTime();
            onTime = (onTime!=null?onTime.substring(onTime.lastIndexOf(" "),onTime.lastIndexOf(":")):null);
            offTime = (offTime!=null?offTime.substring(offTime.lastIndexOf(" "),offTime.lastIndexOf(":")):null);
            // A null time shows only the label prefix.
            mPlanSignInTv.setText("上班时间 "+(onTime==null?"":onTime));
            mPlanSignOutTv.setText("下班时间 "+(offTime==null?"":offTime));
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * The Handler is bound to the Looper of the thread that constructs the fragment, and all view
     * updates from query results run through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 当前考勤查询完成
                case AttendanceHttpService.QUERY_CURRENT_ATTENDANCE:
                    // The cast relies on the service posting a ResponseData of SignDto under this
                    // code.
                    attendanceResponse = (ResponseData<SignDto>) msg.obj;
                    initData();
                    break;
                // 当前请假查询完成，继续查询考勤
                case AttendanceHttpService.QUERY_CURRENT_ABSENCE:
                    absenceResponse = (ResponseData<List<CurrentAnsenceDto>>) msg.obj;
                    // The attendance query is sent even when the absence response failed; initData
                    // then reports the failure.
                    attenHttp.findCurrentAttendance();
                    break;
            }
        }
    };

    /**
     * Every early exit dismisses the dialog so the spinner does not stay up; when both responses
     * failed, only the attendance message is toasted because it is checked first.
     */
    private void initData() {
        if (attendanceResponse == null) {
            dialog.dismiss();
            return;
        }
        if (absenceResponse == null) {
            dialog.dismiss();
            return;
        }
        if (!attendanceResponse.isSuccess()) {
            dialog.dismiss();
            Toast.makeText(mContext, attendanceResponse.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!absenceResponse.isSuccess()) {
            dialog.dismiss();
            Toast.makeText(mContext, absenceResponse.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the first leave entry is shown, formatted as its start time, "~", then its end
        // time.
        if (absenceResponse.getData() != null && absenceResponse.getData().size() > 0) {
            mMoreLayout.setVisibility(View.VISIBLE);
            mBottomLine.setVisibility(View.VISIBLE);
            setTvContent(mMoreContent,absenceResponse.getData().get(0).getStartTime() + "~" + absenceResponse.getData().get(0).getEndTime());
            setTvContent(mMoreTitlt,"请假");
        }
        if (attendanceResponse.getData() != null) {
            initCheckInOutView(attendanceResponse.getData());
        }
        dialog.dismiss();
    }
    /**
     * Sets the text and forces the view visible, so targets hidden in the layout appear once
     * filled.
     */
    private void setTvContent(TextView tv,String content){
        tv.setText(content);
        tv.setVisibility(View.VISIBLE);
    }


    /**
     * Both buttons open AttendanceOperActivity with the flags "check_in" and "check_out", and
     * these intents carry no address extra.
     */
    private void initListener() {
        mCheckInBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), AttendanceOperActivity.class);
                it.putExtra("fragment_flag", "check_in");
                startActivity(it);
            }
        });

        mCheckoutBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), AttendanceOperActivity.class);
                it.putExtra("fragment_flag", "check_out");
                startActivity(it);
            }
        });

    }



}
