/*
 * Shows one leave request for review and sends the reviewer's decision. In onCreate, initData
 * reads the AbsenceDto from the launching intent, then initView binds the widgets and setView
 * fills them from that DTO, so initData must run first. If the request has a photo package, its
 * attachment list is fetched and shown in a grid. Submitting wraps the absence id, the chosen
 * decision and the comment in an ApproverDto. The reply arrives on mHandler, which closes the
 * screen on success and otherwise shows the server message as a toast.
 */
package cn.mr.venus.attendance;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.AbsenceDto;
import cn.mr.venus.attendance.dto.ApproverDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.taskdetails.dto.MobileAttPackageDto;
import cn.mr.venus.taskdetails.dto.MobileAttachmentDto;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.widget.MyGridView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述：请假审批Activity
 */
public class AttendanceHandleLeaveActivity extends AttendanceBaseActivity {
    /**
     * Leave type names are indexed by absenceType minus 1: type 1 reads index 0 and type 8 reads
     * index 7, so absenceType must be between 1 and 8.
     */
    private static final String[] ASKTYPES = {"病假", "产假", "调休", "婚假", "年假", "丧假", "事假", "其他"};

    private EditText mEdtName; // 姓名
    private EditText mEdtStartTime; // 开始时间
    private EditText mEdtEndTime; // 结束时间
    private EditText mEdtInterval; // 请假时长
    private EditText edt_interval_day;//天
    private EditText edt_interval_hour;//时
    private EditText edt_ask_reason;//原因
    private EditText edt_ask_comment;//审批意见
    private LinearLayout ll_fonter;
    private TextView spin_ask_type;
    private TextView spin_handle;
    private Button mTxtSubmit;
    private Button mCancelBtn;
    private RadioButton radio_approv;
    private RadioButton radio_disapprov;
    private ResponseData<Boolean> result;
    /**
     * "1" means approve and "2" means reject; the value is set only in the radio group listener.
     */
    private String approverType;
    private AttendanceHttpService attenHttp;
    private ImageView mImageView;
    private RadioGroup rg;
    private MyGridView mGvScenePhoto;
    private AbsentImageAdapter imageAdapter;

    private AbsenceDto mAbsenceDto = null;

    /**
     * Handles only APPROVAL_ABSENCE replies; the cast relies on msg.obj carrying a ResponseData of
     * Boolean.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 审批请假返回
                case AttendanceHttpService.APPROVAL_ABSENCE:
                    result = (ResponseData<Boolean>) msg.obj;
                    if (result.isSuccess()) {
                        finish();
                    } else {
                        ToastUtils.showStr(result.getMessage());
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_leave);
        attenHttp = new AttendanceHttpService(this, mHandler);
        initData();
        initView();
        initListener();
    }

    private void initListener() {
        mTxtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAskHandle();
            }
        });
        // This listener is attached after setView has pre-checked a button, so that pre-check does
        // not set approverType; it stays null until the user changes the selection.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_approv) {
                    approverType = "1";
                } else if (checkedId == R.id.radio_disapprov) {
                    approverType = "2";
                }
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Relies on mAbsenceDto loaded in initData; the comment is sent as typed and may be empty.
     */
    protected void submitAskHandle() {
        ApproverDto a = new ApproverDto();
        a.setAbsenceId(mAbsenceDto.getId());
        a.setApproverType(approverType);
        a.setApproverComments(edt_ask_comment.getText().toString());
        attenHttp.approvalAbsence(a);
    }

    private void initView() {
        initTitleBar("审批请假", true);
        mEdtName = (EditText) findViewById(R.id.edt_name);
        mEdtStartTime = (EditText) findViewById(R.id.edt_start_date);
        mEdtEndTime = (EditText) findViewById(R.id.edt_end_date);
        mEdtInterval = (EditText) findViewById(R.id.edt_interval);
        mTxtSubmit = (Button) findViewById(R.id.txt_submit);
        edt_interval_day = (EditText) findViewById(R.id.edt_interval_day);
        edt_interval_hour = (EditText) findViewById(R.id.edt_interval_hour);
        edt_ask_reason = (EditText) findViewById(R.id.edt_ask_reason);
        edt_ask_comment = (EditText) findViewById(R.id.edt_ask_comment);
        ll_fonter = (LinearLayout) findViewById(R.id.ll_fonter);
        mCancelBtn = (Button) findViewById(R.id.txt_quit);
        mImageView = (ImageView) findViewById(R.id.scene_photo);
        rg = (RadioGroup) findViewById(R.id.radio_ask_result);
        radio_approv = (RadioButton) findViewById(R.id.radio_approv);
        radio_disapprov = (RadioButton) findViewById(R.id.radio_disapprov);

        spin_ask_type = (TextView) findViewById(R.id.edt_ask_type);
        spin_handle = (TextView) findViewById(R.id.sp_harder);
        mGvScenePhoto = (MyGridView) findViewById(R.id.fragci_gv_scenephoto);

        spin_ask_type.setVisibility(View.VISIBLE);
        spin_handle.setVisibility(View.VISIBLE);

        // These zeros are overwritten when setView runs below with the DTO's hour and day values.
        edt_interval_hour.setText("0");
        edt_interval_day.setText("0");

        setView();
    }

    private void initData() {
        // The extra key is defined in AttendanceLeaveFragment. The result is dereferenced at once,
        // so the launcher must put an AbsenceDto under that key.
        mAbsenceDto = (AbsenceDto) getIntent().getSerializableExtra(AttendanceLeaveFragment.INTENT_ABSENCEDTO);
        //请假附件
        if(!StringUtils.isEmpty(mAbsenceDto.getPhotoId())){
            getListFiles(mAbsenceDto.getPhotoId(),mAbsenceDto.getGatherTime());
        }
    }
    /**
     * Posts the package id, the owner creation date and store type 2. On success the JSON reply is
     * parsed into a MobileAttPackageDto; a null reply or null data leaves the grid empty.
     * createTime is final so the callback can pass it on to the image adapter.
     */
    public void getListFiles(String photoId,final String createTime){
        HashMap<String, Object> params = HttpUtil.initBaseRequest();
        params.put("attPacketId", photoId);
        params.put("ownerCreateDate", createTime);
        params.put("fileStoreType", 2);
        SendRequeUtil.getInstance().sendPostRequest("http://attendance.example/attachment/mobile/attQuery/listFiles.do",params,new ReqSuccess(){
            @Override
            public void success(Object success) {
                Type doType = new TypeToken<ResponseData<MobileAttPackageDto>>() {}.getType();
                ResponseData<MobileAttPackageDto> responseData
                        = GsonUtils.getGson().fromJson((String)success,doType);
                if (responseData == null || responseData.getData() == null) {
                    return;
                }
                List<MobileAttachmentDto> attDtos = responseData.getData().getAttDtos();
                imageAdapter = new AbsentImageAdapter(mContext,attDtos,createTime);
                mGvScenePhoto.setAdapter(imageAdapter);
            }
        },this,true);
    }
    private void setView() {
        // States 2 and 1 mark a decided request: the submit footer is hidden, the radio group is
        // disabled and the stored comment is shown. State 2 then checks reject and state 1 checks
        // approve; any other state leaves the form editable with nothing checked.
        if (2 == (mAbsenceDto.getApproverState()) || 1 == (mAbsenceDto.getApproverState())) {
            ll_fonter.setVisibility(View.GONE);
            rg.setEnabled(false);
            edt_ask_comment.setText(mAbsenceDto.getApproverComments());
        }
        if (2 == (mAbsenceDto.getApproverState())) {
            radio_disapprov.setChecked(true);
        } else if (1 == (mAbsenceDto.getApproverState())) {
            radio_approv.setChecked(true);
        }
        mEdtName.setText(mAbsenceDto.getApplicatName());
        mEdtStartTime.setText(mAbsenceDto.getStartTime());
        mEdtEndTime.setText(mAbsenceDto.getEndTime());
        // The numbers are shown by string concatenation, so a day value of 1.0 appears as "1.0".
        edt_interval_hour.setText(mAbsenceDto.getHour() + "");
        edt_interval_day.setText(mAbsenceDto.getDay() + "");
        spin_ask_type.setText(ASKTYPES[mAbsenceDto.getAbsenceType() - 1]);
        edt_ask_reason.setText(mAbsenceDto.getDescription() != null ? mAbsenceDto.getDescription() : "");
    }
}
