/*
 * Activity screen for filing a leave request: the user picks a leave type, start and end times, a
 * reason, approvers and up to five photos, then submits. onCreate builds the views, asks the
 * server for a new absence id, fills default times and draws the photo grid before wiring
 * listeners. The calendar, camera and org-tree pickers report back through onActivityResult under
 * request codes 220, 230, TAKE_PHOTO_CODE and 500, updating shared fields such as startDate,
 * endDate, curDate_start, curDate_stop, mPhotoFileList and approver_list. Submitting sends an
 * AbsenceDto through AttendanceHttpService, whose reply reaches mHandler. On success mHandler
 * uploads the photos one at a time by index, each tagged with id_2, and closes the screen after
 * the last one.
 */
package cn.mr.venus.attendance;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mr.venus.CalendarActivity;
import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.AbsenceDto;
import cn.mr.venus.attendance.dto.MobileAttachDataDto;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.dao.StorageTableDao;
import cn.mr.venus.dto.MobileAttachUploadReqDto;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.http.retrofit.DefaultProgressListener;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UploadFileUtils;
import cn.mr.venus.widget.MyGridView;
import cn.mr.venus.widget.TakepohotoAndVedioActivity;
import cn.mr.venus.widget.formwidget.orgUser.OrgUserTreeActivity;
import cn.mr.venus.widget.spn.AbstractSpinerAdapter;
import cn.mr.venus.widget.spn.SpinerPopWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class AskForLeaveActivity extends AttendanceBaseActivity implements EasyPermissions.PermissionCallbacks {
    private EditText mEdtName;
    private EditText mEdtStartTime;
    private EditText mEdtEndTime;
    private EditText mEdtInterval;
    private Button mTxtSubmit;
    /**
     * Text shown on the approver button; initData sets the placeholder, and an approver pick
     * replaces it with the chosen names.
     */
    private String approver;
    //拍照资源
    private MyGridView mGvScenePhoto;
    private PhotoAdapter mPhotoAdapter;
    private TextView mTView;
    private ImageButton mBtnDropDown;

    private AttendanceHttpService attenHttp;
    /**
     * Absence id returned by the server in getAbsentId; it is stored asynchronously, so it stays
     * null until that reply arrives, and it is used both as the DTO id and as the owner flag of
     * every uploaded photo.
     */
    private String id_2;
    private MobileLoginUserDto userInfo;
    private List<OrgUsrNodeDto> approver_list = new ArrayList<OrgUsrNodeDto>();
    private List<String> askTypes = new ArrayList<String>();
    private RelativeLayout rel_spn;
    private SpinerPopWindow mSpinerPopWindow;
    private EditText edt_interval_day;
    private EditText edt_interval_hour;
    /**
     * One-based leave type, equal to the chosen spinner position plus one; submission is blocked
     * until isTypeSelected is set, so the default 1 is never sent unchosen.
     */
    private int ask_type = 1;
    private Date startDate = null;
    private Date endDate = null;
    private Date curDate = null;
    private String curDate_str;
    /**
     * Start and end times in the "yyyy-MM-dd HH:mm:ss" form of fm; these strings, not the Date
     * fields, go into the DTO.
     */
    private String curDate_start;
    private String curDate_stop;
    private SimpleDateFormat fm;
    private SimpleDateFormat formatter;
    private String initDateTime;
    private EditText edt_ask_reason;
    private ResponseData<Boolean> result;
    /**
     * Parallel lists with matching indexes: bitmaps for the grid and file paths for upload, both
     * appended together on each photo result.
     */
    private List<Bitmap> mPhotoList = new ArrayList<>();
    private List<String> mPhotoFileList = new ArrayList<>();
    private static final int TAKE_PHOTO_CODE = 0x123;
    private ProgressDialog mProgressDialog;
    private boolean isTypeSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_for_leave);
        // mHandler is a field initializer, so it already exists when the service is built here.
        attenHttp = new AttendanceHttpService(this, mHandler);
        // initView must run first because initData and getPhotoResource write into views it looks
        // up.
        initView();
        initData();
        getPhotoResource(mPhotoList);
        initListener();
    }

    private void initView() {
        initTitleBar("请假申请", true);
        mGvScenePhoto = (MyGridView) findViewById(R.id.fragci_gv_scenephoto);
        mEdtName = (EditText) findViewById(R.id.edt_name);
        mEdtStartTime = (EditText) findViewById(R.id.edt_start_date);
        mEdtEndTime = (EditText) findViewById(R.id.edt_end_date);
        mEdtInterval = (EditText) findViewById(R.id.edt_interval);
        mTxtSubmit = (Button) findViewById(R.id.txt_submit);
        edt_interval_day = (EditText) findViewById(R.id.edt_interval_day);
        edt_interval_hour = (EditText) findViewById(R.id.edt_interval_hour);
        edt_ask_reason = (EditText) findViewById(R.id.edt_ask_reason);
        btnApprover = (Button) findViewById(R.id.btn_harder);

        mTView = (TextView) findViewById(R.id.tv_value);
        mBtnDropDown = (ImageButton) findViewById(R.id.bt_dropdown);
        rel_spn = (RelativeLayout) findViewById(R.id.rel_spn);
        // Reads the stored logged-in user JSON; when userInfo ends up null the name field stays
        // blank and the applicant fields of the DTO are left unset.
        String userjson = StorageTableDao.getInstance().queryData("UserInfo");
        userInfo = GsonUtils.getGson().fromJson(userjson, MobileLoginUserDto.class);
        if (userInfo != null) {
            mEdtName.setText(userInfo.getName());
        }
        edt_interval_hour.setText("0");
        edt_interval_day.setText("0");
        mSpinerPopWindow = new SpinerPopWindow(this);
        // askTypes is still empty at this point; initData fills it from the ask_type string array
        // afterwards.
        mSpinerPopWindow.refreshData(askTypes, 0);

        // approver is still null here; initData sets the placeholder label right after.
        btnApprover.setText(approver);
    }

    private void initData() {
        getAbsentId();
        String[] change_res = this.getResources().getStringArray(R.array.ask_type);
        for (int i = 0; i < change_res.length; i++) {
            askTypes.add(change_res[i]);
        }
        formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        curDate = new Date(System.currentTimeMillis());//获取当前时间

        // The fields show the current time in the display format, while curDate_str keeps the same
        // moment in the server format.
        initDateTime = formatter.format(curDate);
        curDate_str = fm.format(curDate);
        mEdtStartTime.setText(initDateTime);
        mEdtEndTime.setText(initDateTime);

        startDate = curDate;
        endDate = curDate;
        curDate_start = curDate_str;
        curDate_stop = curDate_str;
        approver = "请选择审批人";
        btnApprover.setText(approver);
    }

    /**
     * Posts a request for a fresh absence id and stores the String data of the ResponseData reply
     * in id_2.
     */
    private void getAbsentId() {
        HashMap<String, Object> params = HttpUtil.initBaseRequest();
        SendRequeUtil.getInstance().sendPostRequest("http://attendance.example/mobileAbsenceMgmt/genAbsenceId.do", params, new ReqSuccess() {
            @Override
            public void success(Object data) {
                Logger.d(data);
                Type type = new TypeToken<ResponseData<String>>() {
                }.getType();
                ResponseData<String> results = (ResponseData<String>) GsonUtils.getGson().fromJson((String) data, type);
                id_2 = results.getData();

            }
        }, this, true);
    }


    private void initListener() {
        mEdtStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the calendar with hours and minutes shown and 09:00 passed as dateType;
                // the result returns under request code 220.
                Intent intent = new Intent(mContext, CalendarActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShowAfternoon", false);
                bundle.putBoolean("isShowHour", true);
                bundle.putBoolean("isShowMinute", true);
                bundle.putString("dateType", "09:00");
                intent.putExtras(bundle);
                startActivityForResult(intent, 220);
            }
        });
        mEdtEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same picker for the end time with 18:00 as dateType and request code 230.
                Intent intent = new Intent(mContext, CalendarActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShowAfternoon", false);
                bundle.putBoolean("isShowHour", true);
                bundle.putBoolean("isShowMinute", true);
                bundle.putString("dateType", "18:00");
                intent.putExtras(bundle);
                startActivityForResult(intent, 230);
            }
        });
        mTxtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Catches anything thrown while building the DTO, such as a NumberFormatException
                // if the day or hour field does not hold a number.
                try {
                    submitAbsence();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showStr("提交失败");
                }
            }
        });
        mGvScenePhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Taking photos needs both the camera and external storage write permissions.
                String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (EasyPermissions.hasPermissions(AskForLeaveActivity.this.mContext, perms)) {
                    // The grid's last cell is the camera icon added by getPhotoResource, so only a
                    // tap on it opens the camera, and only while fewer than five photos exist;
                    // taps on photo cells do nothing.
                    if (mPhotoList.size() < 5) {
                        if (position == parent.getCount() - 1) {
                            takePhoto();
                        }
                    } else {
                        Toast.makeText(AskForLeaveActivity.this, "您已经拍了5张照片了，不能再拍了，非常抱歉", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // When permissions are missing they are requested under RC_CAMERA, and
                    // onPermissionsGranted then opens the camera directly.
                    EasyPermissions.requestPermissions(AskForLeaveActivity.this, "拍照需要摄像头权限",
                            RC_CAMERA, perms);
                }
            }
        });

        btnApprover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the organisation user tree; the chosen approvers come back under request
                // code 500 with result code 200.
                Intent intent1 = new Intent(mContext, OrgUserTreeActivity.class);
                intent1.putExtra("treeType", "0");
                startActivityForResult(intent1, 500);

            }
        });
        rel_spn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpinWindow();
            }
        });
        mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                // Maps the position to a one-based type, e.g. position 0 gives ask_type 1, and
                // marks the type as chosen.
                if (pos >= 0 && pos <= askTypes.size()) {
                    String value = askTypes.get(pos);
                    ask_type = pos + 1;
                    isTypeSelected = true;
                    mTView.setText(value);
                }
            }
        });
    }

    private void takePhoto() {
        Intent intent = new Intent(this, TakepohotoAndVedioActivity.class);
        intent.putExtra("limitTakePhoto", true);
        startActivityForResult(intent, TAKE_PHOTO_CODE);
    }

    /**
     * Matches the popup width to the spinner row before dropping it below the value text.
     */
    private void showSpinWindow() {
        mSpinerPopWindow.setWidth(rel_spn.getWidth());
        mSpinerPopWindow.showAsDropDown(mTView);
    }

    /**
     * Splits the gap between two dates into whole days and leftover whole hours, dropping minutes.
     * Example: a gap of 27 h 30 min is 99,000,000 ms, so day = 99,000,000 / 86,400,000 = 1 and
     * hour = 27 − 24 = 3. When the end is not after the start, it warns and shows 0 and 0.
     */
    public void getDistanceTime(Date one, Date two) {
        if (one == null || two == null) {
            return;
        }
        long day = 0;
        long hour = 0;
        long time1 = one.getTime();
        long time2 = two.getTime();
        long diff;
        if (time1 < time2) {
            diff = time2 - time1;
        } else {
            Toast.makeText(getApplicationContext(), "结束时间小于或等于开始时间", Toast.LENGTH_LONG).show();
            diff = 0;
        }
        day = diff / (24 * 60 * 60 * 1000);
        hour = (diff / (60 * 60 * 1000) - day * 24);
        edt_interval_day.setText(day + "");
        edt_interval_hour.setText(hour + "");
    }

    /**
     * Rebuilds the grid from a fresh list: a copy of the given bitmaps followed by the camera
     * icon, so the icon is always the last cell; an empty or null list leaves only the icon.
     */
    public void getPhotoResource(List<Bitmap> photoMap) {
        List<Bitmap> photo = new ArrayList<>();
        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.camera);
        if (photoMap == null || photoMap.size() == 0) {
            photo.add(bitmap);
        } else {
            photo.clear();
            for (int i = 0; i < photoMap.size(); i++) {
                photo.add(photoMap.get(i));

            }
            photo.add(bitmap);
        }
        // A new adapter is created on every call rather than updating the old one.
        mPhotoAdapter = new PhotoAdapter(this, photo);
        mGvScenePhoto.setAdapter(mPhotoAdapter);
    }

    /**
     * Kept as a field because mHandler resubmits this same DTO when the last photo upload fails.
     */
    private AbsenceDto absenceDto;

    private void submitAbsence() throws Exception {
        absenceDto = new AbsenceDto();
        if (userInfo != null) {
            absenceDto.setApplicantId(userInfo.getUserId());
            absenceDto.setApplicatName(userInfo.getName());
        }
        // Checks run in order type, reason, approvers; the first one missing shows a toast and
        // stops the submission.
        if (!isTypeSelected) {
            Toast.makeText(AskForLeaveActivity.this, "请选择请假类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (edt_ask_reason.getText().toString() == null || edt_ask_reason.getText().toString().equals("")) {
            Toast.makeText(AskForLeaveActivity.this, "请填写请假事由", Toast.LENGTH_SHORT).show();
            return;
        }
        if (approver_list == null || approver_list.size() == 0) {
            Toast.makeText(AskForLeaveActivity.this, "请选择审批人", Toast.LENGTH_SHORT).show();
            return;
        }
        absenceDto.setId(id_2);
        absenceDto.setApprover(approver_list);
        absenceDto.setStartTime(curDate_start);
        absenceDto.setEndTime(curDate_stop);
        // parseDouble throws on a non-numeric field; the submit click handler catches that and
        // shows a failure toast.
        absenceDto.setHour(Double.parseDouble(edt_interval_hour.getText().toString().trim()));
        absenceDto.setDay(Double.parseDouble(edt_interval_day.getText().toString().trim()));
        absenceDto.setAbsenceType(ask_type);
        absenceDto.setDescription(edt_ask_reason.getText().toString());


        // Only a start strictly after the end is rejected; equal times pass and give 0 days and 0
        // hours.
        if (startDate.getTime() > endDate.getTime()) {
            Toast.makeText(getApplicationContext(), "结束时间小于或等于开始时间", Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog stays up until mHandler gets the reply, and through every photo upload that
        // follows.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("处理中。。。");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        attenHttp.absence(absenceDto);
    }

    private ArrayAdapter<String> adapter;
    private Button btnApprover;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 220:
                // -1 is Activity.RESULT_OK.
                if (resultCode == -1) {
                    String date = data.getStringExtra("dateTime");
                    mEdtStartTime.setText(date);
                    try {
                        // The picker's display string is reformatted and parsed with fm; if
                        // parsing fails, startDate keeps its old value while curDate_start still
                        // takes the new string.
                        startDate = fm.parse(StringUtils.getDispatchTimeWithSecond(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    curDate_start = StringUtils.getDispatchTimeWithSecond(date);
                    getDistanceTime(startDate, endDate);
                }
                break;

            case 230:
                if (resultCode == -1) {
                    String date = data.getStringExtra("dateTime");
                    mEdtEndTime.setText(date);
                    try {
                        endDate = fm.parse(StringUtils.getDispatchTimeWithSecond(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    curDate_stop = StringUtils.getDispatchTimeWithSecond(date);
                    getDistanceTime(startDate, endDate);
                }
                break;

            case TAKE_PHOTO_CODE:
                // The camera screen returns the file path of the new photo; its path and bitmap go
                // to the two parallel lists, then the grid is rebuilt with the camera icon last.
                if (resultCode == -1 && data != null) {
                    String photoPath = data.getStringExtra("takephoto_and_vedio_value");
                    Logger.d(photoPath);
                    mPhotoFileList.add(photoPath);
                    Bitmap bm = createPhoto(photoPath, 0);
                    mPhotoList.add(bm);
                    getPhotoResource(mPhotoList);
                }
                break;

            case 500:
                if (resultCode == 200) {
                    // The tree returns a JSON array of OrgUsrNodeDto; the non-null names are
                    // joined with no separator, e.g. approvers "A" and "B" give the label "AB".
                    String resStr = data.getExtras().getString("context_result");
                    if (!StringUtils.isEmpty(resStr)) {
                        try {
                            approver_list = new Gson().fromJson(resStr, new TypeToken<List<OrgUsrNodeDto>>() {
                            }.getType());
                            if (approver_list != null && approver_list.size() > 0) {
                                StringBuilder sb = new StringBuilder("");
                                for (OrgUsrNodeDto dto : approver_list) {
                                    if (dto != null && dto.getDataName() != null) {
                                        sb.append(dto.getDataName());
                                    }
                                }
                                approver = sb.toString();
                            } else {
                                // With no approvers returned, the current label stays unless it is
                                // empty.
                                if (TextUtils.isEmpty(approver)) {
                                    approver = "选择审批人";
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (TextUtils.isEmpty(approver)) {
                            approver = "选择审批人";
                        }
                    }
                }
                break;

            default:
                break;
        }
        // Runs after every request code, so the approver label is refreshed even after date or
        // photo results.
        btnApprover.setText(approver);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and still passes the key on to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private static final int RC_CAMERA = 17;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the outcome to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == RC_CAMERA) {
            takePhoto();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == RC_CAMERA) {
            ToastUtils.showStr("缺少拍照权限");
        }
    }

    private Handler mHandler = new Handler() {
        private ResponseData<Map<String, MobileAttachDataDto>> upLoadResult;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // result of submitting the leave application
                case AttendanceHttpService.ABSENCE:
                    try {
                        // A null message object means no usable reply, so a generic failure is
                        // shown.
                        if (msg.obj != null) {
                            result = (ResponseData<Boolean>) msg.obj;
                            if (result.isSuccess()) {
                                // With photos to send, the upload chain starts at index 0 and the
                                // dialog remains open; without photos the screen closes at once.
                                if (mPhotoFileList.size() > 0) {
                                    uploadFile(0);
                                } else {
                                    mProgressDialog.dismiss();
                                    finish();
                                }
                            } else {
                                mProgressDialog.dismiss();
                                ToastUtils.showStr(result.getMessage());
                            }
                        } else {
                            mProgressDialog.dismiss();
                            ToastUtils.showStr("提交失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // a photo was uploaded: continue with the next one or close
                case DefaultProgressListener.UPLOAD_FILE_SUCCESS_CODE:
                    // arg1 carries the index of the finished upload. With three photos, indexes 0
                    // and 1 start the next upload and index 2 closes the screen.
                    int index = msg.arg1;
                    msg.what = DefaultProgressListener.UPLOAD_FILE_SUCCESS_CODE;
                    Logger.d("index = " + index);
                    if (index < mPhotoFileList.size() - 1) {
                        index++;
                        uploadFile(index);
                    } else {
                        mProgressDialog.dismiss();
                        finish();
                    }
                    break;

                case DefaultProgressListener.UPLOAD_FILE_ERROR_CODE:
                    // A failed upload is skipped and the chain moves on, unless it was the last
                    // one.
                    index = msg.arg1;
                    if (index < mPhotoFileList.size() - 1) {
                        index++;
                        uploadFile(index);
                    } else {
                        // When the last upload fails, the photos are dropped and the same DTO is
                        // submitted again; that reply comes back as ABSENCE with an empty file
                        // list, so a success then closes the screen.
                        absenceDto.setPhotoId("");
                        mPhotoFileList.clear();
                        mPhotoList.clear();
                        getPhotoResource(mPhotoList);
                        attenHttp.absence(absenceDto);
                    }


                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Uploads the photo at the given index; userInfo must be non-null here. The index travels with
     * the request and comes back in arg1, which drives the next step in mHandler.
     */
    public void uploadFile(int index) {
        MobileAttachUploadReqDto reqDto = new MobileAttachUploadReqDto();
        reqDto.setUserId(userInfo.getUserId());
        reqDto.setClientId(userInfo.getClientId());
        reqDto.setMobileStorePath(mPhotoFileList.get(index));
        reqDto.setIndex(index);
        // Ties the photo to the absence record through the server-issued id.
        reqDto.setBuzOwnerUniqueFlag(id_2);
        reqDto.setFileType(2);
        UploadFileUtils.getInstance().uploadFile(mHandler, reqDto);
    }
}
