/*
 * Runs a task's detail screen: a two-page pager (outline at index 0, details at index 1), a bottom
 * composer and four task-state buttons. The composer sends text, voice, photo and video messages,
 * copies users in with @-mentions, and transfers the task. Composer actions store attachment
 * paths, a duration and a take flag in fields, then call TaskDetailService. The service reports
 * back as Messages to mHandler, which turns each reply into a local outline message or the next
 * step of a flow. Start, accept and sign-in post straight through SendRequeUtil, complete goes
 * through the service, and each also uploads the current GPS points with a bounded retry. On
 * success these broadcast a status-change action and refresh the fragments. The fragments call the
 * public methods back to set which buttons and composer parts show and to supply the gather date.
 */
package cn.mr.venus.taskdetails;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.InitApplication;
import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.dao.HomeCalendarTaskReadStatusDao;
import cn.mr.venus.dao.MessageTableDao;
import cn.mr.venus.dao.TaskSignInDao;
import cn.mr.venus.dao.TermTableDao;
import cn.mr.venus.dto.MobileAttachUploadReqDto;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.dto.MobileTerminologyDto;
import cn.mr.venus.dto.PointDto;
import cn.mr.venus.geo.GPSCache;
import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.http.RequestData;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.MyHttpBuilder;
import cn.mr.venus.http.myRetrofit.interfaces.ReqError;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.ordertaskpay.OrderConfigActivity;
import cn.mr.venus.ordertaskpay.dto.MobileToPayInfo;
import cn.mr.venus.taskdetails.dto.IAttachExtraInfoDto;
import cn.mr.venus.taskdetails.dto.MobileAttPackageDto;
import cn.mr.venus.taskdetails.dto.MobileAttachmentDto;
import cn.mr.venus.taskdetails.dto.MobileTaskDto;
import cn.mr.venus.taskdetails.dto.MobileTaskdealInfoDto;
import cn.mr.venus.taskdetails.dto.TaskCandidateRespDto;
import cn.mr.venus.taskdetails.dto.TaskValidateDto;
import cn.mr.venus.utils.AudioPlayUtils;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.PhotoUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.BaseFragment;
import cn.mr.venus.widget.TakepohotoAndVedioActivity;
import cn.mr.venus.widget.formwidget.orgUser.OrgUserTreeActivity;
import cn.mr.venus.widget.formwidget.orgUser.OrgUserWidget;
import cn.mr.venus.widget.photoandvedioalbum.PhotoAndVedioAlbumActivity;
import cn.mr.venus.widget.recordbutton.AudioRecorderButton;

import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the click listener for every composer and action view and takes the EasyPermissions
 * callbacks for the camera request. Several fields link a user action to the asynchronous reply
 * that completes it. attachPathList, vedioTime, isTake and targetFinishStatus must keep the values
 * set before a service call until the matching mHandler case reads them.
 */
public class TaskDetailActivity extends BaseVenusActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Extra keys with the same text as the literals read back from the album and camera results in
     * onActivityResult.
     */
    public static final String ATTACHMENT_TYPE = "attachment_type";
    public static final String ATTACHMENT_TIME = "attachment_time";
    /**
     * Request code that links the camera-plus-microphone permission request to
     * onPermissionsGranted and onPermissionsDenied.
     */
    private static final int RC_CAMERA_AND_AUDIO = 0x2002;
    private static int CONTENT_MAX_NUM = 3000;// 限制输入的最大字数
    /**
     * Users chosen in the @ picker, keyed by their data id, in the order they were picked. The map
     * is static, so it outlives this activity instance and is shared by every instance. It is
     * cleared only when the copy-to request succeeds, so picks carry over after a failed or
     * skipped send.
     */
    private static Map<String, OrgUsrNodeDto> atMap = new LinkedHashMap<>();
    /**
     * Duration string attached to the next outgoing attachment. The recorder sets it to seconds
     * multiplied by 1000, the album sets it from its extra, and the camera sets it from a long
     * extra that defaults to 0. Both attachment builders read it when the service replies.
     */
    String vedioTime;
    /**
     * Starts as the "task_id" extra; getNotificationParams replaces it with the notification's
     * "taskId" when that parameter map is present.
     */
    public String taskID;

    private RadioGroup rbTab;
    private ViewPager mViewPager;
    /**
     * Fixed order that many casts below depend on: index 0 is TaskOutlineFragment and index 1 is
     * TaskDetailsFragment.
     */
    private List<BaseFragment> fragments;
    private ImageView mIvRecord, mIvEexpand;
    private TextView mTvSend;
    private EditText mEtContent, mEtHandlerPerson;
    private LinearLayout mLlDispatch, mLlTakePhoto, mLlWholeSendLayout, mLlSendLayout, mLlAlbum;
    private AudioRecorderButton mArbtnTouchSpeak;
    /**
     * Local paths of the attachment being sent. Each send path clears the list and refills it
     * before calling the service, and the handler reads it when the reply comes back.
     */
    private List<String> attachPathList;
    private TaskDetailService taskDetailService;
    /**
     * isTake is copied into each upload request. It is 1 for recorder and camera video, 0 for
     * album video, and left unchanged for images. DISPATCH_DES_MAX_NUM caps the transfer
     * instruction at 128 characters.
     */
    private int isTake, DISPATCH_DES_MAX_NUM = 128;
    private View mViewPhotoBackground;
    private RelativeLayout mRlTaskDetails;
    private Button mBtnStart, mBtnSignIn, mBtnComplete, mBtnAccept;
    private TaskFinishSelectDialog taskFinishSelectDialog;
    private String messageContent;
    private String taskGatherDate; // 任务采集时间
    /**
     * Set by the finish-select dialog just before finishTaskValidate runs, and passed to
     * finishTask from the FINISH_TASK_VALIDATE handler case.
     */
    private int targetFinishStatus; // 目标完成标识符：0、未设置，1、已完成，2、未完成
    private BroadcastReceiver receiver;
    /**
     * Reassigned on every take-photo click. onPermissionsGranted compares the number of granted
     * permissions with this array's length, so it must be set before the request is made.
     */
    private String[] cameraPerms;
    /**
     * Upper bound on @-mentioned users. It starts at 5 and is replaced in initData by the
     * configured amount.
     */
    private int TASKMOULE_MAX_CC_AMOUNT = 5;
    /**
     * Transfer targets parsed from the picker result (request 420); the transfer dialog's confirm
     * button joins their ids.
     */
    private List<OrgUsrNodeDto> approverList = new ArrayList<>();
    /**
     * Each counter belongs to one upload method, so failures of one kind do not use up another's
     * retry budget. A counter returns to 0 only on a successful upload.
     */
    private int grabOrderStartCount = 0, parallelStartCount = 0, acceptCount = 0, signUpCount = 0, finishCount = 0;//gps上传失败重试次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        // Order matters: initListener attaches to views and the dialog created in initView, and
        // initData needs mViewPager to exist before setting its adapter.
        initView();
        initListener();
        initData();
        isShowFlowChatGuide();
    }

    private void initData() {
        // Replaces the default copy-to limit before any send or @ pick can check it.
        TASKMOULE_MAX_CC_AMOUNT = CommonUtil.getTaskmouleMmaxCcAmount();
        TermTableDao dao = new TermTableDao();
        // Title falls back in steps: the custom name if non-empty, otherwise the default name, and
        // the literal "任务" when the terminology row is missing.
        MobileTerminologyDto task = dao.queryTerm("任务");
        String title = "任务";
        if (task != null) {
            if (!StringUtils.isEmpty(task.getSelfDefineName())) {
                title = task.getSelfDefineName();
            } else {
                title = task.getDefaultName();
            }
        }
        initTitleBar(title, true);

        // Listens for auto sign-in while the screen is alive; onDestroy unregisters it.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_task_auto_signin");
        filter.addAction("action_finish_org");
        registerReceiver(receiver, filter);

        taskID = getIntent().getStringExtra("task_id");
        // Runs after taskID is read from "task_id", so the notification's "taskId" wins when both
        // are present.
        getNotificationParams();
        // Marks the task as read under the final taskID and broadcasts the change so other screens
        // can update their unread marks.
        HomeCalendarTaskReadStatusDao.getInstance().insertTask(taskID, true);
        Intent intent = new Intent();
        intent.setAction("action_task_read_status_change");
        sendBroadcast(intent);

        // Service replies arrive on mHandler, so every CREATE_/FINISH_/TRANSFER_ constant used
        // there must match what the service sends.
        taskDetailService = new TaskDetailService(this, mHandler);
        fragments = new ArrayList<>();
        fragments.add(new TaskOutlineFragment());// 大纲
        fragments.add(new TaskDetailsFragment());// 详情
        // The adapter serves the fragments list directly, so its size sets the page count (2).
        mViewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));

        attachPathList = new ArrayList<>();
    }

    private void initView() {
        rbTab = (RadioGroup) findViewById(R.id.rg_tab);
        mViewPager = (ViewPager) findViewById(R.id.vp);
        mLlWholeSendLayout = (LinearLayout) findViewById(R.id.ll_atd_bottom);
        mLlSendLayout = (LinearLayout) findViewById(R.id.ll_lsd_sendlayout);
        mTvSend = (TextView) findViewById(R.id.tv_lsd_send);
        mEtContent = (EditText) findViewById(R.id.et_lsd_content);
        mIvEexpand = (ImageView) findViewById(R.id.iv_lsd_expand);
        mIvRecord = (ImageView) findViewById(R.id.iv_lsd_record);
        mLlAlbum = (LinearLayout) findViewById(R.id.ll_lsd_album);
        mLlTakePhoto = (LinearLayout) findViewById(R.id.ll_lsd_takephoto);
        mLlDispatch = (LinearLayout) findViewById(R.id.ll_lsd_dispatch);
        mArbtnTouchSpeak = (AudioRecorderButton) findViewById(R.id.arbtn_lsd_touchspeak);
        taskFinishSelectDialog = new TaskFinishSelectDialog(this);

        //附件拍照图片
        mViewPhotoBackground = findViewById(R.id.view_photo_background);
        mRlTaskDetails = (RelativeLayout) findViewById(R.id.rl_taskdetails);
        mBtnStart = (Button) findViewById(R.id.btn_atd_start);
        mBtnSignIn = (Button) findViewById(R.id.btn_atd_sign_in);
        mBtnComplete = (Button) findViewById(R.id.btn_atd_complete);
        mBtnAccept = (Button) findViewById(R.id.btn_atd_accept);
    }

    private void initListener() {
        // Any checked id other than rb_outline selects page 1, so the group is assumed to hold
        // exactly these two tabs.
        rbTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_outline) {
                    mViewPager.setCurrentItem(0);
                } else {
                    mViewPager.setCurrentItem(1);
                }
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) rbTab.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 目标完成弹框监听
        taskFinishSelectDialog.setOnTargetFinishStatusListener(new TaskFinishSelectDialog.TargetFinishStatus() {
            @Override
            public void targetUnFinish() {
                // Records the choice before validation, because the finish call made later from
                // mHandler reads this field.
                targetFinishStatus = 2; // 未完成
                finishTaskValidate();
            }

            @Override
            public void targetFinish() {
                targetFinishStatus = 1; // 已完成
                finishTaskValidate();
            }
        });

        mEtContent.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int beforeNum, nowNum, selectionStart, selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit closes the attachment panel and shows the expand icon; afterTextChanged
                // then picks send or expand from the final text.
                mLlSendLayout.setVisibility(View.GONE);
                mIvEexpand.setVisibility(View.VISIBLE);
                mIvEexpand.setImageResource(R.drawable.expand);
                mTvSend.setVisibility(View.GONE);
                // End offset of the replaced span. Typing at position 5 gives start 5 and count 0,
                // so beforeNum is 5.
                beforeNum = start + count;
                Logger.d("beforeNum = " + beforeNum);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // End offset of the inserted span. For the same keystroke start is 5 and count is
                // 1, so nowNum is 6.
                nowNum = start + count;
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box shows the expand icon; a non-empty box shows the send label
                // instead.
                if (s.toString().isEmpty()) {
                    mLlSendLayout.setVisibility(View.GONE);
                    mIvEexpand.setVisibility(View.VISIBLE);
                    mIvEexpand.setImageResource(R.drawable.expand);
                    mTvSend.setVisibility(View.GONE);
                } else {
                    mLlSendLayout.setVisibility(View.GONE);
                    mIvEexpand.setVisibility(View.GONE);
                    mTvSend.setVisibility(View.VISIBLE);
                }
                // Opens the picker only when the text ends in "@" and grew: typing "@" gives 6 >
                // 5. A deletion that leaves "@" last gives a before end of 6 and an after end of
                // 5, so it does not open the picker.
                if (s.toString().endsWith("@") && nowNum > beforeNum) {
                    Intent intent = new Intent(TaskDetailActivity.this, OrgUserTreeActivity.class);
                    intent.putExtra("type", "parent");
                    intent.putExtra("treeType", "0");
                    intent.putExtra("aite",true);
                    startActivityForResult(intent, 200);
                    // Empties the shared selection map, so the result handled under request 200
                    // lists only users picked in this round.
                    OrgUserWidget.mSelectedMap.clear();
                }

                selectionStart = mEtContent.getSelectionStart();
                selectionEnd = mEtContent.getSelectionEnd();
                // Past 3000 characters the character just before the cursor is removed. With 3001
                // characters and the cursor at 3001, offsets 3000 to 3001 are deleted, and the
                // cursor is put back at the saved end.
                if (temp.length() > CONTENT_MAX_NUM) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    mEtContent.setText(s);
                    mEtContent.setSelection(tempSelection);
                }
            }
        });
        mEtContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field restores focus, because the expand action may have made it
                // unfocusable, and closes the attachment panel.
                mEtContent.setFocusable(true);
                mEtContent.setFocusableInTouchMode(true);
                mEtContent.requestFocus();
                mLlSendLayout.setVisibility(View.GONE);
                mIvEexpand.setImageResource(R.drawable.expand);
            }
        });

        // 录音完后回调
        mArbtnTouchSpeak.setFinishRecorderCallBack(new AudioRecorderButton.AudioFinishRecorderCallBack() {
            @Override
            public void onFinish(float seconds, String filePath) {
                // An empty path means nothing was recorded, so nothing is sent.
                if (!StringUtils.isEmpty(filePath)) {
                    isTake = 1;
                    // The recorder reports seconds, so the stored duration is in milliseconds.
                    vedioTime = StringUtils.toString(seconds * 1000);
                    attachPathList.clear();
                    attachPathList.add(filePath);
                    // Content type 4 marks a voice record; the reply arrives as
                    // CREATE_TASK_DEAL_INFO_RECORD and uses the path just stored.
                    taskDetailService.createTaskDealInfo_Record(taskID, 4, taskGatherDate);
                }
            }
        });

        mTvSend.setOnClickListener(this);
        mIvRecord.setOnClickListener(this);
        mIvEexpand.setOnClickListener(this);
        mLlAlbum.setOnClickListener(this);
        mLlTakePhoto.setOnClickListener(this);
        mLlDispatch.setOnClickListener(this);
        mBtnStart.setOnClickListener(this);
        mBtnSignIn.setOnClickListener(this);
        mBtnComplete.setOnClickListener(this);
        mBtnAccept.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_lsd_send:
                // Snapshot of the text. The text request below uses it, and the box is cleared
                // only when CREATE_TASK_DEAL_INFO_CONTENT succeeds.
                messageContent = mEtContent.getText().toString();
                //艾特功能
                List<String> atlist = StringUtils.getSubUtil(mEtContent.getText().toString(), "@(.*?) ");
                // Counts mentions in the text, not matched users, so going over the limit blocks
                // the whole send, including the plain text.
                if (atlist.size() > TASKMOULE_MAX_CC_AMOUNT) {
                    ToastUtils.showStr("最多@" + TASKMOULE_MAX_CC_AMOUNT + "个人");
                    return;
                }
                if (atlist.size() > 0) {
                    String targetUserIds;
                    //@的名字和选中的名字做对比
                    List<OrgUsrNodeDto> atlists = new ArrayList<>();
                    // A piece counts only if its trimmed text equals the trimmed name of a user in
                    // atMap; the first such user is taken. Text typed by hand after "@" with no
                    // pick is ignored.
                    for (String at : atlist) {
                        Iterator<Map.Entry<String, OrgUsrNodeDto>> iterator = atMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, OrgUsrNodeDto> entry = iterator.next();
                            OrgUsrNodeDto atdto = entry.getValue();
                            if (at.trim().equals(atdto.getDataName().trim())) {
                                atlists.add(atdto);
                                break;
                            }
                        }
                    }
                    if (atlists.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (OrgUsrNodeDto atuser : atlists) {
                            sb.append(atuser.getDataId() + ",");
                        }
                        // Drops the trailing comma: ids "u1" and "u2" become "u1,u2".
                        targetUserIds = sb.substring(0, sb.length() - 1);
                        HashMap<String, Object> maps = HttpUtil.initBaseRequest();
                        maps.put("taskId", taskID);
                        maps.put("targetUserIds", targetUserIds);
                        // The copy-to request takes its gather date from the outline fragment,
                        // while the text message below uses the taskGatherDate field.
                        maps.put("taskGatherDate", ((TaskOutlineFragment) fragments.get(0)).getTaskGatherDate());
                        SendRequeUtil.getInstance().
                                sendPostRequest("http://app-server.example/task/mobile/taskdealinfo/taskDealInfoMobileMgmt/createTaskCcRecord.do",
                                        maps, new ReqSuccess() {
                                            @Override
                                            public void success(Object result) {
                                                Type type = new TypeToken<ResponseData<String>>() {
                                                }.getType();
                                                ResponseData<String> data = GsonUtils.getGson().fromJson((String) result, type);
                                                ToastUtils.showStr(data.getMessage());
                                                // atMap is emptied only here, after a successful
                                                // reply.
                                                atMap.clear();
                                            }
                                        }, this, true);
                    }

                }
                // The text message is sent whether or not a copy-to request was made; the two
                // requests run independently.
                if (!StringUtils.isEmpty(messageContent)) {
                    taskDetailService.createTaskDealInfo_Content(taskID, messageContent, 1, taskGatherDate);
                }
                break;
            case R.id.iv_lsd_record:
                mLlSendLayout.setVisibility(View.GONE);
                mIvEexpand.setImageResource(R.drawable.expand);
                // Toggles between hold-to-talk and the keyboard and flips the icon to match.
                if (mArbtnTouchSpeak.getVisibility() == View.GONE) {
                    mArbtnTouchSpeak.setVisibility(View.VISIBLE);
                    mEtContent.setVisibility(View.GONE);
                    mIvRecord.setImageResource(R.drawable.keyboard);
                    // 隐藏键盘
                    CommonUtil.hindKeyboard(mEtContent);
                } else if (mArbtnTouchSpeak.getVisibility() == View.VISIBLE) {
                    mArbtnTouchSpeak.setVisibility(View.GONE);
                    mEtContent.setVisibility(View.VISIBLE);
                    mIvRecord.setImageResource(R.drawable.voice);
                    // 展开键盘
                    CommonUtil.hintOrOpenBoard();
                }
                break;
            case R.id.iv_lsd_expand:
                mArbtnTouchSpeak.setVisibility(View.GONE);
                mEtContent.setVisibility(View.VISIBLE);
                mIvRecord.setImageResource(R.drawable.voice);
                // The panel and keyboard exclude each other: opening the panel makes the text
                // field unfocusable and hides the keyboard, and closing it restores focus and
                // opens the keyboard.
                if (mLlSendLayout.getVisibility() == View.GONE) {
                    mLlSendLayout.setVisibility(View.VISIBLE);
                    mIvEexpand.setImageResource(R.drawable.close);
                    mEtContent.clearFocus();
                    mEtContent.setFocusable(false);
                    // 隐藏键盘
                    CommonUtil.hindKeyboard(mEtContent);
                } else if (mLlSendLayout.getVisibility() == View.VISIBLE) {
                    mLlSendLayout.setVisibility(View.GONE);
                    mIvEexpand.setImageResource(R.drawable.expand);
                    mEtContent.setFocusable(true);
                    mEtContent.setFocusableInTouchMode(true);
                    mEtContent.requestFocus();
                    // 弹出键盘
                    CommonUtil.hintOrOpenBoard();
                }
                break;
            case R.id.ll_lsd_album:
                Intent intent1 = new Intent(TaskDetailActivity.this, PhotoAndVedioAlbumActivity.class);
                startActivityForResult(intent1, PhotoAndVedioAlbumActivity.PHOTO_AND_VEDIO_ALBUM);
                break;
            case R.id.ll_lsd_takephoto:
                // Both camera and microphone are needed because the capture screen records video
                // too.
                cameraPerms = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
                if (EasyPermissions.hasPermissions(this, cameraPerms)) {
                    // The placeholder background hides the detail layout while the capture screen
                    // is open; the camera result restores it.
                    setTakePhotoEffect(true);
                    Intent intent2 = new Intent(TaskDetailActivity.this, TakepohotoAndVedioActivity.class);
                    startActivityForResult(intent2, TakepohotoAndVedioActivity.TAKEPHOTO_AND_VEDIO);
                } else {
                    // When permissions are missing, the capture screen is opened from
                    // onPermissionsGranted after the user answers.
                    EasyPermissions.requestPermissions(this, "拍照需要摄像头权限", RC_CAMERA_AND_AUDIO, cameraPerms);
                }
                break;
            case R.id.ll_lsd_dispatch:
                setDispathDialog();
                break;
            case R.id.btn_atd_start:
                //抢单任务和并行任务接单之后点击开始处理删除红点
                HomeCalendarTaskReadStatusDao.getInstance().deleteTask(taskID);
                int orderType = ((TaskOutlineFragment) fragments.get(0)).getOrderType();
                // Order type 1 starts an already accepted grab order; type 2 accepts and starts in
                // one call. Other values only remove the mark.
                if (orderType == 1) { // 1 抢单
                    //抢单任务开始处理时上传个人位置信息
                    uploadgpsGraborderStart();
                    startHandleTask();
                } else if (orderType == 2) {// 2 并行任务
                    //并行任务开始处理时上传个人位置信息
                    upLoadGPSParallelStart();
                    acceptAndStartTask();
                }
                break;
            case R.id.btn_atd_sign_in:
                ((TaskOutlineFragment) fragments.get(0)).getTaskDto();
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Sign-in needs the GPS provider turned on; otherwise a dialog offers the location
                // settings.
                boolean enabled = lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
                if (enabled) {
                    GeolocationCache gc = UIUtils.getContext().getGeolocationCache();
                    // A cached latitude and longitude are also needed; without them the user gets
                    // a toast and nothing is sent.
                    if (gc != null && gc.getLatitude() != null && gc.getLongitude() != null) {
                        //签到时上传个人位置信息
                        upLoadGPSsignUp();

                        // The sign-in point carries only coordinates. The finish flow also sets an
                        // address and type 2.
                        PointDto point = new PointDto();
                        //设置经度
                        point.setLongitude(gc.getLongitude());
                        //设置纬度
                        point.setLatitude(gc.getLatitude());
                        signTask(point);
                    } else {
                        ToastUtils.showLong(TaskDetailActivity.this, "地址获取异常......");
                        return;
                    }
                } else {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setMessage("为了更好的获取当前位置，请打开GPS定位功能");

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 转到手机设置界面，用户设置GPS
                            Intent intent = new Intent();
                            // Tries the location settings screen first and falls back to the
                            // general settings screen if no activity handles it; a second failure
                            // is ignored.
                            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                TaskDetailActivity.this.startActivity(intent); // 设置完成后返回到原来的界面
                            } catch (ActivityNotFoundException ex) {
                                intent.setAction("android.settings.SETTINGS");
                                try {
                                    TaskDetailActivity.this.startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                        }
                    });

                    android.support.v7.app.AlertDialog ad = builder.create();
                    ad.show();
                }

                break;
            case R.id.btn_atd_complete:
                // 确定是否完成目标
                taskFinishSelectDialog.show();
                break;
            case R.id.btn_atd_accept:

                //抢单接单是上传个人GPS信息
                upLoadGPSAccept();
                acceptTask();
                break;
        }
    }

    /**
     * 抢单任务开始上传GPS定位信息
     */
    private void uploadgpsGraborderStart() {
        // Skips everything when there is no current GPS list. The list goes out as coordinateType
        // 2, real-time coordinates, wrapped in RequestData as the reqJson parameter. On error the
        // method calls itself while the counter is at most 3, so one tap makes at most four
        // attempts. The counter then stays above 3 until a later upload succeeds.
        List<GPSCache> list = UIUtils.getContext().getCurrentGps();
        if (list != null) {
            HashMap<String, Object> params = HttpUtil.initBaseRequest();
            params.put("coordinateType", 2);//上传周期性gps
            params.put("coords", list);
            params.put("isRealTime", true);
            RequestData<HashMap<String, Object>> requestData = new RequestData<>();
            requestData.setData(params);
            MyHttpBuilder b = new MyHttpBuilder("http://app-server.example/location/mobile/coordinate/coordMaintain/uploadCoords.do");
            b.params("reqJson", GsonUtils.getGson().toJson(requestData));
            // The activity tag lets HttpUtil.cancel in onDestroy drop a pending upload.
            b.tag(this);
            b.success(new ReqSuccess() {
                @Override
                public void success(Object result) {
                    grabOrderStartCount = 0;
                }
            });
            b.error(new ReqError() {
                @Override
                public void error(String result) {
                    grabOrderStartCount ++;
                    if (grabOrderStartCount <= 3) {
                        uploadgpsGraborderStart();
                    }
                }
            });
            b.postIncludeError();
        }
    }

    /**
     * Same upload and retry as the grab-order version, with its own counter parallelStartCount; it
     * runs when a parallel task is started.
     */
    private void upLoadGPSParallelStart() {
        List<GPSCache> list = UIUtils.getContext().getCurrentGps();
        if (list != null) {
            HashMap<String, Object> params = HttpUtil.initBaseRequest();
            params.put("coordinateType", 2);//上传周期性gps
            params.put("coords", list);
            params.put("isRealTime", true);
            RequestData<HashMap<String, Object>> requestData = new RequestData<>();
            requestData.setData(params);
            MyHttpBuilder b = new MyHttpBuilder("http://app-server.example/location/mobile/coordinate/coordMaintain/uploadCoords.do");
            b.params("reqJson", GsonUtils.getGson().toJson(requestData));
            b.tag(this);
            b.success(new ReqSuccess() {
                @Override
                public void success(Object result) {
                    parallelStartCount = 0;
                }
            });
            b.error(new ReqError() {
                @Override
                public void error(String result) {
                    parallelStartCount ++;
                    if (parallelStartCount <= 3) {
                        upLoadGPSParallelStart();
                    }
                }
            });
            b.postIncludeError();
        }
    }

    /**
     * Same upload and retry, counted in acceptCount; it runs when accept is tapped.
     */
    private void upLoadGPSAccept() {
        List<GPSCache> list = UIUtils.getContext().getCurrentGps();
        if (list != null) {
            HashMap<String, Object> params = HttpUtil.initBaseRequest();
            params.put("coordinateType", 2);//上传周期性gps
            params.put("coords", list);
            params.put("isRealTime", true);
            RequestData<HashMap<String, Object>> requestData = new RequestData<>();
            requestData.setData(params);
            MyHttpBuilder b = new MyHttpBuilder("http://app-server.example/location/mobile/coordinate/coordMaintain/uploadCoords.do");
            b.params("reqJson", GsonUtils.getGson().toJson(requestData));
            b.tag(this);
            b.success(new ReqSuccess() {
                @Override
                public void success(Object result) {
                    acceptCount = 0;
                }
            });
            b.error(new ReqError() {
                @Override
                public void error(String result) {
                    acceptCount ++;
                    if (acceptCount <= 3) {
                        upLoadGPSAccept();
                    }
                }
            });
            b.postIncludeError();
        }
    }

    /**
     * Same upload and retry, counted in signUpCount; it runs only after the GPS and cache checks
     * of the sign-in button pass.
     */
    private void upLoadGPSsignUp() {
        List<GPSCache> list = UIUtils.getContext().getCurrentGps();
        if (list != null) {
            HashMap<String, Object> params = HttpUtil.initBaseRequest();
            params.put("coordinateType", 2);//上传周期性gps
            params.put("coords", list);
            params.put("isRealTime", true);
            RequestData<HashMap<String, Object>> requestData = new RequestData<>();
            requestData.setData(params);
            MyHttpBuilder b = new MyHttpBuilder("http://app-server.example/location/mobile/coordinate/coordMaintain/uploadCoords.do");
            b.params("reqJson", GsonUtils.getGson().toJson(requestData));
            b.tag(this);
            b.success(new ReqSuccess() {
                @Override
                public void success(Object result) {
                    signUpCount = 0;
                }
            });
            b.error(new ReqError() {
                @Override
                public void error(String result) {
                    signUpCount ++;
                    if (signUpCount <= 3) {
                        upLoadGPSsignUp();
                    }
                }
            });
            b.postIncludeError();
        }
    }

    //完成工单
    private void upLoadGPSFinish() {
        // Same upload and retry, counted in finishCount; it runs just before finishTask in both
        // branches of FINISH_TASK_VALIDATE.
        List<GPSCache> list = UIUtils.getContext().getCurrentGps();
        if (list != null) {
            HashMap<String, Object> params = HttpUtil.initBaseRequest();
            params.put("coordinateType", 2);//上传周期性gps
            params.put("coords", list);
            params.put("isRealTime", true);
            RequestData<HashMap<String, Object>> requestData = new RequestData<>();
            requestData.setData(params);
            MyHttpBuilder b = new MyHttpBuilder("http://app-server.example/location/mobile/coordinate/coordMaintain/uploadCoords.do");
            b.params("reqJson", GsonUtils.getGson().toJson(requestData));
            b.tag(this);
            b.success(new ReqSuccess() {
                @Override
                public void success(Object result) {
                    finishCount = 0;
                }
            });
            b.error(new ReqError() {
                @Override
                public void error(String result) {
                    finishCount ++;
                    if (finishCount <= 3) {
                        upLoadGPSFinish();
                    }
                }
            });
            b.postIncludeError();
        }
    }


    /**
     * 设置转派dialog
     */
    private void setDispathDialog() {
        // Builds the transfer dialog. Tapping the handler field opens the user picker under
        // request 420; onActivityResult fills approverList and writes the joined names back into
        // this field.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("转派");
        final View dispathView = UIUtils.inflate(R.layout.dialog_dispath);
        builder.setView(dispathView);
        // Kept in a field rather than locally because onActivityResult writes the picked names
        // into it after the picker returns.
        mEtHandlerPerson = (EditText) dispathView.findViewById(R.id.et_dd_handlerperson);
        final EditText mEtDispathInstruction = (EditText) dispathView.findViewById(R.id.et_dd_dispathinstruction);
        mEtHandlerPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrgUserTreeActivity.class);
                intent.putExtra("treeType", "0");
                startActivityForResult(intent, 420);
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both the display text and the parsed list must be non-empty. The toast appears,
                // but the dialog still closes, because the positive button dismisses it.
                if (StringUtils.isEmpty(mEtHandlerPerson.getText().toString()) || approverList.size() <= 0) {
                    ToastUtils.showLong(TaskDetailActivity.this, "请选择转派人员......");
                    return;
                }
                // Joins all picked ids with commas: "a", "b", "c" becomes "a,b,c". TRANSFER_TASK
                // then broadcasts and closes the screen on success.
                StringBuilder idSb = new StringBuilder("");
                idSb.append(approverList.get(0).getDataId());
                for (int i = 1; i < approverList.size(); i++) {
                    idSb.append("," + approverList.get(i).getDataId());
                }
                String goDispatchUserIds = idSb.toString();
                taskDetailService.transferTask(taskID, goDispatchUserIds, mEtDispathInstruction.getText().toString());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create();
        // show() creates and shows its own dialog; the dialog from create() on the line above is
        // not shown.
        builder.show();

        mEtDispathInstruction.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart, selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = mEtDispathInstruction.getSelectionStart();
                selectionEnd = mEtDispathInstruction.getSelectionEnd();
                // Same trimming as the main box, capped at 128: a 129th character deletes the
                // character before the cursor.
                if (temp.length() > DISPATCH_DES_MAX_NUM) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    mEtDispathInstruction.setText(s);
                    mEtDispathInstruction.setSelection(tempSelection);
                }
            }
        });
    }

    //提交完成任务前的验证
    private void finishTaskValidate() {
        // Stops with a toast when a location cache exists but lacks an address or a coordinate.
        // With no cache at all it goes on and sends a point with only its type set.
        GeolocationCache gc = gInitApplication.getGeolocationCache();
        if (gc != null) {
            if (StringUtils.isEmpty(gc.getAddress()) || gc.getLatitude() == null || gc.getLongitude() == null) {
                ToastUtils.showLong(this, "无法获取到地址，不能提交任务!");
                return;
            }
        }

        PointDto pointDto = new PointDto();
        if (gc != null) {
            pointDto.setAddress(gc.getAddress());
            pointDto.setLongitude(gc.getLongitude());
            pointDto.setLatitude(gc.getLatitude());
        }
        // Type 2 is set on every finish point, in this method and in both finish branches of
        // mHandler.
        pointDto.setType(2);
        // The verdict comes back as FINISH_TASK_VALIDATE, which decides between finishing at once
        // and asking the user first.
        taskDetailService.finishTaskValidate(taskID, pointDto);
    }

    public String getTaskID() {
        return taskID;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK comes from the album and capture screens. The org-user pickers report result
        // code 200 and are handled in the else branch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PhotoAndVedioAlbumActivity.PHOTO_AND_VEDIO_ALBUM: // 相册
                    String attachmentTypeAlbum = data.getStringExtra("attachment_type");
                    ArrayList<String> photoAndVedioAlbumValue = data.getStringArrayListExtra("photo_and_vedio_album_value");
                    // The album's duration extra is read before the type check, so it also
                    // overwrites vedioTime for images.
                    vedioTime = data.getStringExtra("attachment_time");
                    if ("Image".equals(attachmentTypeAlbum)) {
                        // The list is replaced, so only the album's current selection is sent.
                        // Images keep whatever isTake held before; album video forces it to 0.
                        attachPathList.clear();
                        attachPathList.addAll(photoAndVedioAlbumValue);

                        taskDetailService.createTaskDealInfo_Image(taskID, 2, taskGatherDate);
                        Logger.d("创建图片消息了");
                    } else if ("Vedio".equals(attachmentTypeAlbum)) {
                        isTake = 0;
                        attachPathList.clear();
                        attachPathList.addAll(photoAndVedioAlbumValue);
                        taskDetailService.createTaskDealInfo_Vedio(taskID, 3, taskGatherDate);
                        Logger.d("创建视频消息了");
                    }
                    break;
                case TakepohotoAndVedioActivity.TAKEPHOTO_AND_VEDIO: // 拍照/录像
                    // Restores the detail layout hidden when the capture screen was opened.
                    setTakePhotoEffect(false);
                    if (data != null) {
                        String attachmentTypeTakephoto = data.getStringExtra("attachment_type");
                        String takePhotoAndVedioValue = data.getStringExtra("takephoto_and_vedio_value");
                        // A missing duration becomes 0, so photos carry "0" as their duration.
                        long time = data.getLongExtra("attachment_time", 0);
                        vedioTime = StringUtils.toString(time);
                        if ("Image".equals(attachmentTypeTakephoto)) {
                            attachPathList.clear();
                            attachPathList.add(takePhotoAndVedioValue);

                            taskDetailService.createTaskDealInfo_Image(taskID, 2, taskGatherDate);
                        } else if ("Vedio".equals(attachmentTypeTakephoto)) {
                            isTake = 1;
                            attachPathList.clear();
                            attachPathList.add(takePhotoAndVedioValue);

                            taskDetailService.createTaskDealInfo_Vedio(taskID, 3, taskGatherDate);
                        }
                    }
                    break;
            }
        } else if (resultCode == 200) { //艾特功能回调
            // @ picker result. Adds each selected user to atMap until it reaches
            // TASKMOULE_MAX_CC_AMOUNT, then shows a toast and skips the rest.
            if (requestCode == 200) {
                StringBuilder sb = new StringBuilder();
                Iterator<Map.Entry<String, OrgUsrNodeDto>> it = OrgUserWidget.mSelectedMap.entrySet().iterator();
                while (it.hasNext()) {
                    if (atMap.size() >= TASKMOULE_MAX_CC_AMOUNT) {
                        ToastUtils.showStr("最多@" + TASKMOULE_MAX_CC_AMOUNT + "个人");
                        break;
                    }
                    Map.Entry<String, OrgUsrNodeDto> entry = it.next();
                    OrgUsrNodeDto dto = entry.getValue();
                    // Keyed by data id, so picking the same user twice keeps one entry but still
                    // appends the name again.
                    atMap.put(dto.getDataId(), dto);
                    // Each name gets " @", and the last "@" is removed below. Picks "Li" and
                    // "Wang" become "Li @Wang ", which follows the "@" already typed and gives
                    // "@Li @Wang ", the form the send regex expects.
                    sb.append(dto.getDataName() + " @");
                }
                String name = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
                mEtContent.setText(mEtContent.getText().toString() + name);
                // Puts the cursor at the end so typing continues after the inserted names.
                mEtContent.setSelection(mEtContent.getText().toString().length());
            }

            // Transfer picker result. approverList is reset even when the JSON is empty, so a
            // picker that returns nothing clears an earlier choice.
            if (requestCode == 420) {
                approverList.clear();
                String approverJsonStr = data.getExtras().getString("context_result");
                if (!StringUtils.isEmpty(approverJsonStr)) {
                    try {
                        Type listType = new TypeToken<List<OrgUsrNodeDto>>() {
                        }.getType();
                        // A parse failure is caught below, which leaves approverList empty and the
                        // handler field unchanged.
                        List<OrgUsrNodeDto> tempList = GsonUtils.getGson().fromJson(approverJsonStr, listType);
                        approverList.addAll(tempList);
                        if (approverList.size() > 0) {
                            StringBuilder fullNameDto = new StringBuilder("");
                            StringBuilder idList = new StringBuilder("");
                            // Builds the name line and an id line together; only the name line is
                            // shown in the dialog field.
                            fullNameDto.append(approverList.get(0).getDataName());
                            idList.append(approverList.get(0).getDataId());
                            for (int i = 1; i < approverList.size(); i++) {
                                fullNameDto.append("," + approverList.get(i).getDataName());
                                idList.append("," + approverList.get(i).getDataId());
                            }
                            String wholeName = fullNameDto.toString();
                            // The field exists only after the transfer dialog has been opened.
                            if (mEtHandlerPerson != null) {
                                mEtHandlerPerson.setText(wholeName);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取消息相关联的附件
     */
    private List<MobileAttachmentDto> getMobileAttachmentList(int attachmentType, String dataId, String clientId, List<String> list) {
        // Creates one attachment record per non-empty path, stamped with the message's id and
        // client id. Every record gets the same vedioTime duration, so in a multi-image send all
        // images share one duration value.
        List<MobileAttachmentDto> mAttList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (!StringUtils.isEmpty(list.get(i))) {
                MobileAttachmentDto dto = new MobileAttachmentDto();
                dto.setDataId(dataId);
                dto.setClientId(clientId);
                dto.setType(attachmentType);
                dto.setStorePath(list.get(i));
                dto.setMobileStorePath(list.get(i));
                IAttachExtraInfoDto extrainfo = new IAttachExtraInfoDto();
                extrainfo.setDuration(vedioTime);
                dto.setExtraInfo(extrainfo);
                mAttList.add(dto);
            }
        }
        return mAttList;
    }

    /**
     * 获取附件上传的信息
     */
    private List<MobileAttachUploadReqDto> getMobileAttachUploadList(int fileType, String buzOwnerId, List<String> list) {
        // Creates one upload request per non-empty path, with the current user, the message id as
        // business owner, a file name taken from the path, and the current coordinates when a
        // cache exists. isTake and vedioTime are read at the time of the reply, not at the time of
        // the send.
        List<MobileAttachUploadReqDto> mList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (!StringUtils.isEmpty(list.get(i))) {
                MobileAttachUploadReqDto dto = new MobileAttachUploadReqDto();
                MobileLoginUserDto user = InitApplication.getContext().getUserInfo();
                dto.setUserId(user.getUserId());
                dto.setClientId(user.getClientId());
                dto.setBuzOwnerUniqueFlag(buzOwnerId);
                dto.setName(PhotoUtils.getPicFileName(list.get(i)));
                dto.setMobileStorePath(list.get(i));
                dto.setFileType(fileType);

                GeolocationCache data = UIUtils.getContext().getGeolocationCache();
                if (data != null) {
                    dto.setLatitude(StringUtils.toString(data.getLatitude()));
                    dto.setLongitude(StringUtils.toString(data.getLongitude()));
                }

                // The index is the path's position in the full list, gaps included: for paths
                // ["a", "", "b"] the requests get indices 0 and 2.
                dto.setIndex(i);
                dto.setIsTake(isTake);
                dto.setDuration(vedioTime);
                mList.add(dto);
            }
        }
        return mList;
    }

    /**
     * 发送本地消息，切换到大纲页并交给大纲页显示
     */
    public void sendLocalMessage(MobileTaskdealInfoDto taskDetailsInfoDto, List<MobileAttachUploadReqDto> list) {
        // Stamps the user's mobile number and switches to the outline page before passing the
        // message on. This makes the new message visible whichever tab was open; list is null for
        // plain text.
        taskDetailsInfoDto.setMobile(UIUtils.getContext().getUserInfo().getMobile());
        TaskOutlineFragment outline = (TaskOutlineFragment) fragments.get(0);
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
        }
        outline.sendMessage(taskDetailsInfoDto, list);
    }

    //监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the attachment panel open, back closes it and restores focus instead of leaving the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mLlSendLayout.getVisibility() == View.VISIBLE) {
                mLlSendLayout.setVisibility(View.GONE);
                mIvEexpand.setImageResource(R.drawable.expand);
                mEtContent.setFocusable(true);
                mEtContent.setFocusableInTouchMode(true);
                mEtContent.requestFocus();
                mIvRecord.setClickable(true);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * true shows only the placeholder background; false restores the detail layout.
     */
    public void setTakePhotoEffect(Boolean fromTakePhoto) {
        if (fromTakePhoto) {
            mViewPhotoBackground.setVisibility(View.VISIBLE);
            mRlTaskDetails.setVisibility(View.GONE);
        } else {
            mViewPhotoBackground.setVisibility(View.GONE);
            mRlTaskDetails.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from initData, stops any audio still playing, and cancels
        // requests tagged with this activity.
        super.onDestroy();
        unregisterReceiver(receiver);
        if (AudioPlayUtils.getInstance().isPlaying()) {
            AudioPlayUtils.getInstance().stop();
        }
        HttpUtil.cancel(this);
    }

    @Override
    protected void onStop() {
        // Audio playback also stops when the screen is no longer visible.
        super.onStop();
        if (AudioPlayUtils.getInstance().isPlaying()) {
            AudioPlayUtils.getInstance().stop();
        }

    }

    /**
     * 设置任务操作是否能够执行
     */
    public void setTaskOperationStatus(int status, boolean participant, TaskCandidateRespDto dto, String caoror, int orderType) {
        // Sets the composer bar and dispatch entry from the task status, whether the user is a
        // participant, the latest operation type and caoror. Statuses 4 and 5 hide the bar. When
        // participant is true dto must be non-null, because its operation type is read.
        String id = UIUtils.getContext().getUserInfo().getUserId();
        if (status == 4 || status == 5) {
            mLlWholeSendLayout.setVisibility(View.INVISIBLE);
        } else {
            if (status == 4 || status == 5) {
                mLlWholeSendLayout.setVisibility(View.INVISIBLE);
            } else if (!participant
                    //抢单之后判断是否是本人在操作
                    || (participant && dto.getLatestOperationType() == 1 && id.equals(caoror))
                    //抢单未接单所有立场人在操做，否则只有（接单人）立场人在操作
                    || (status != 1 && orderType == 1 && participant && id.equals(caoror))) {
                // Reached by a non-participant, a participant who is caoror with latest operation
                // type 1, or caoror on a grab order whose status is not 1. The bar shows and
                // dispatch is hidden.
                mLlWholeSendLayout.setVisibility(View.VISIBLE);
                mLlDispatch.setVisibility(View.INVISIBLE);
            } else {
                if (status == 4 || status == 5) {
                    mLlWholeSendLayout.setVisibility(View.INVISIBLE);
                    //抢单多人身份组在抢单之前不显示发送栏；抢单之后，接单人不是本人在操作发送栏不显示
                } else if (participant && !id.equals(caoror) && (dto.getLatestOperationType() == 1
                        || (status != 1 && orderType == 1 && dto.getLatestOperationType() == 1))) {
                    // A participant who is not caoror, when the latest operation type is 1, gets
                    // no composer bar.
                    mLlWholeSendLayout.setVisibility(View.INVISIBLE);
                } else {
                    //抢单未接单的时候接单转派不显示， 接单人是本人接单转派显示
                    if (orderType == 1 && status == 1 && !id.equals(caoror)) {
                        // On a grab order at status 1, dispatch is hidden from anyone but caoror.
                        // In every other case dispatch keeps its previous visibility while the bar
                        // shows.
                        mLlDispatch.setVisibility(View.INVISIBLE);
                    }
                    mLlWholeSendLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    //显示任务及操作流程图
    private void isShowFlowChatGuide() {
        // The guide shows until "我知道了" is pressed, because only that button saves the flag.
        // Dismissing it any other way shows it again on the next visit.
        SharedPreferences sp = getSharedPreferences("sharepreferences_is_show_flowchat_guide", MODE_PRIVATE);
        boolean isFirst = sp.getBoolean("is_show_flowchat_guide", false);
        if (!isFirst) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            final View flowChatView = UIUtils.inflate(R.layout.dialog_flowchat);
            builder.setView(flowChatView);
            builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences sp = getSharedPreferences("sharepreferences_is_show_flowchat_guide", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("is_show_flowchat_guide", true);
                    editor.commit();
                }
            });
            builder.create();
            builder.show();
        }
    }

    /**
     * 操作按钮是否显示
     */
    public void showTaskOperationButtons(int status, boolean candidate, int orderType, TaskCandidateRespDto dto) {
        // A non-candidate, or personal status 4 or 5, hides all four buttons. Otherwise order type
        // and latest operation type choose one button. If no branch matches, the buttons keep
        // their earlier visibility. dto must be non-null, because the check at the end always
        // reads it.
        if (!candidate || dto.getPersonalTaskStatus() == 4 || dto.getPersonalTaskStatus() == 5) {
            buttonIsShow(View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            //并行任务：未开始显示开始，开始后显示签到，签到后显示完成
            if (orderType == 2 && (dto.getLatestOperationType() == 0 || dto.getLatestOperationType() == 2 || dto.getLatestOperationType() == 3)) {
                // Parallel task with operation type 0, 2 or 3 shows start. Type 5 or 8 shows
                // sign-in. Type 6 shows complete.
                buttonIsShow(View.VISIBLE, View.GONE, View.GONE, View.GONE);
            } else if (orderType == 2 && (dto.getLatestOperationType() == 5 || dto.getLatestOperationType() == 8)) {
                buttonIsShow(View.GONE, View.VISIBLE, View.GONE, View.GONE);
            } else if (orderType == 2 && dto.getLatestOperationType() == 6) {
                buttonIsShow(View.GONE, View.GONE, View.VISIBLE, View.GONE);
                //抢单任务：未接单显示接单，接单后显示开始，开始后显示签到，签到后显示完成
            } else if (orderType == 1 && status != 1 && !candidate && (dto.getLatestOperationType() == 0 || dto.getLatestOperationType() == 2 || dto.getLatestOperationType() == 3)) {
                buttonIsShow(View.GONE, View.GONE, View.GONE, View.GONE);
            } else if (orderType == 1 && (dto.getLatestOperationType() == 0 || dto.getLatestOperationType() == 2 || dto.getLatestOperationType() == 3)) {
                // Grab order with operation type 0, 2 or 3 shows only accept. Type 7 shows start,
                // 5 shows sign-in and 6 shows complete.
                buttonIsShow(View.GONE, View.GONE, View.GONE, View.VISIBLE);
            } else if (orderType == 1 && dto.getLatestOperationType() == 7) {
                buttonIsShow(View.VISIBLE, View.GONE, View.GONE, View.GONE);
            } else if (orderType == 1 && dto.getLatestOperationType() == 5) {
                buttonIsShow(View.GONE, View.VISIBLE, View.GONE, View.GONE);
            } else if (orderType == 1 && dto.getLatestOperationType() == 6) {
                buttonIsShow(View.GONE, View.GONE, View.VISIBLE, View.GONE);
            }
        }
        //抢单任务处理中且没有操作记录时显示开始
        if (orderType == 1 && dto.getPersonalTaskStatus() == 2 && dto.getLatestOperationType() == 0) {
            // Applied after every branch above. A grab order in personal status 2 with operation
            // type 0 shows start, even when the first check hid all buttons.
            buttonIsShow(View.VISIBLE, View.GONE, View.GONE, View.GONE);
        }
    }


    /**
     * Takes the four View visibility constants in the fixed order start, sign-in, complete,
     * accept.
     */
    private void buttonIsShow(int startShow, int signInShow, int completeShow, int acceptShow) {
        mBtnStart.setVisibility(startShow);
        mBtnSignIn.setVisibility(signInShow);
        mBtnComplete.setVisibility(completeShow);
        mBtnAccept.setVisibility(acceptShow);
    }

    /**
     * 并行任务接单并开始处理
     */
    private void acceptAndStartTask() {
        // Accepts and starts a parallel task in one request. On success it broadcasts, saves a
        // sign-in row for the task, reloads the operation records, shows only sign-in and
        // refreshes the details page. On failure it shows the server message.
        HashMap<String, Object> maps = HttpUtil.initBaseRequest();
        maps.put("taskId", taskID);
        SendRequeUtil.getInstance().sendPostRequest("http://app-server.example/task/mobile/core/taskMgmt/acceptAndStartHandleTask.do", maps, new ReqSuccess() {
            @Override
            public void success(Object result) {
                Type type = new TypeToken<ResponseData<String>>() {
                }.getType();
                ResponseData<String> data = GsonUtils.getGson().fromJson((String) result, type);
                try {
                    if (data.isSuccess()) {
                        //发广播
                        sendTaskStatusBroadcast();

                        MobileTaskDto taskDto = ((TaskOutlineFragment) fragments.get(0)).getTaskDto();
                        // A task with no address is saved with empty coordinates; otherwise its
                        // longitude and latitude are saved as strings with the submit date.
                        if (taskDto.getAddress() == null) {
                            TaskSignInDao.getInstance().
                                    insertTaskSignIn(taskDto.getDataId(), "", "", taskDto.getSubmitDate());
                        } else {
                            TaskSignInDao.getInstance().
                                    insertTaskSignIn(taskDto.getDataId(),
                                            StringUtils.toString(taskDto.getAddress().getLongitude()),
                                            StringUtils.toString(taskDto.getAddress().getLatitude()),
                                            taskDto.getSubmitDate());
                        }

                        taskDetailService.listTaskOperationRecordsByTaskId(taskID, "");
                        // Sign-in is shown right away; the reloaded operation records arrive later
                        // through mHandler.
                        buttonIsShow(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                        ToastUtils.showLong(TaskDetailActivity.this, "亲，开始记录您的轨迹哦~~~");

                        //开始任务后刷新子任务
                        ((TaskDetailsFragment) fragments.get(1)).findTaskById();
                    } else {
                        ToastUtils.showLong(TaskDetailActivity.this, data.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, true);
    }

    /**
     * 签到
     */
    private void signTask(PointDto pointDto) {
        // Sends the point built from the location cache. On success it broadcasts, deletes the
        // sign-in row saved at start, reloads the records and shows only complete.
        HashMap<String, Object> maps = HttpUtil.initBaseRequest();
        maps.put("taskId", taskID);
        maps.put("signAddress", pointDto);
        SendRequeUtil.getInstance().sendPostRequest("http://app-server.example/task/mobile/core/taskMgmt/signTask.do", maps, new ReqSuccess() {

            @Override
            public void success(Object result) {
                Type type = new TypeToken<ResponseData<String>>() {
                }.getType();
                ResponseData<String> data = GsonUtils.getGson().fromJson((String) result, type);
                try {
                    if (data.isSuccess()) {
                        //发广播
                        sendTaskStatusBroadcast();

                        //删除签到表中的任务
                        TaskSignInDao.getInstance().
                                deleteTaskSignIn(taskID);
                        // Records come back as LIST_TASK_OPERATION_RECORDS_BY_TASK_ID and go to
                        // the details page.
                        taskDetailService.listTaskOperationRecordsByTaskId(taskID, "");
                        buttonIsShow(View.GONE, View.GONE, View.VISIBLE, View.GONE);
                        ToastUtils.showLong(TaskDetailActivity.this, "亲，您已签到成功，可以去处理任务。");
                    } else {
                        ToastUtils.showLong(TaskDetailActivity.this, data.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, true);
    }

    /**
     * 开始处理抢单
     */
    private void startHandleTask() {
        // Starts an accepted grab order, with the same success steps as acceptAndStartTask:
        // broadcast, sign-in row, records, sign-in button, details refresh.
        HashMap<String, Object> maps = HttpUtil.initBaseRequest();
        maps.put("taskId", taskID);
        SendRequeUtil.getInstance().sendPostRequest("http://app-server.example/task/mobile/core/taskMgmt/startHandleTask.do", maps, new ReqSuccess() {

            @Override
            public void success(Object result) {
                Type type = new TypeToken<ResponseData<String>>() {
                }.getType();
                ResponseData<String> data = GsonUtils.getGson().fromJson((String) result, type);
                try {
                    if (data.isSuccess()) {
                        //发广播
                        sendTaskStatusBroadcast();

                        MobileTaskDto taskDto = ((TaskOutlineFragment) fragments.get(0)).getTaskDto();
                        if (taskDto.getAddress() == null) {
                            TaskSignInDao.getInstance().
                                    insertTaskSignIn(taskDto.getDataId(), "", "", taskDto.getSubmitDate());
                        } else {
                            TaskSignInDao.getInstance().
                                    insertTaskSignIn(taskDto.getDataId(),
                                            StringUtils.toString(taskDto.getAddress().getLongitude()),
                                            StringUtils.toString(taskDto.getAddress().getLatitude()),
                                            taskDto.getSubmitDate());
                        }
                        taskDetailService.listTaskOperationRecordsByTaskId(taskID, "");
                        buttonIsShow(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                        ToastUtils.showLong(TaskDetailActivity.this, "亲，开始记录您的轨迹哦~~~");

                        //开始任务后刷新子任务
                        ((TaskDetailsFragment) fragments.get(1)).findTaskById();
                    } else {
                        ToastUtils.showLong(TaskDetailActivity.this, data.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, true);
    }

    /**
     * 接单
     */
    private void acceptTask() {
        // Accepts a grab order. On success it broadcasts, reloads records, shows only start and
        // refreshes the details page; the toast shows the server message in both outcomes.
        HashMap<String, Object> maps = HttpUtil.initBaseRequest();
        maps.put("taskId", taskID);
        SendRequeUtil.getInstance().sendPostRequest("http://app-server.example/task/mobile/core/taskMgmt/acceptTask.do", maps, new ReqSuccess() {

            @Override
            public void success(Object result) {
                Type type = new TypeToken<ResponseData<String>>() {
                }.getType();
                ResponseData<String> data = GsonUtils.getGson().fromJson((String) result, type);
                try {
                    if (data.isSuccess()) {
                        //发广播
                        sendTaskStatusBroadcast();

                        taskDetailService.listTaskOperationRecordsByTaskId(taskID, "");
                        buttonIsShow(View.VISIBLE, View.GONE, View.GONE, View.GONE);
                        ToastUtils.showLong(TaskDetailActivity.this, data.getMessage());
                        //接单后刷新子任务
                        ((TaskDetailsFragment) fragments.get(1)).findTaskById();
                    } else {
                        ToastUtils.showLong(TaskDetailActivity.this, data.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, true);
    }

    /**
     * Handles only "action_task_auto_signin": it reloads records and shows complete, as a manual
     * sign-in does. The other registered action arrives here but changes nothing.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_task_auto_signin".equals(intent.getAction())) {
                taskDetailService.listTaskOperationRecordsByTaskId(taskID, "");
                buttonIsShow(View.GONE, View.GONE, View.VISIBLE, View.GONE);
            }
        }
    }

    /**
     * FragmentPagerAdapter keeps the fragment instances, so the casts through fragments.get(0) and
     * get(1) refer to the pages on screen.
     */
    private class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * 正常/禁用按钮的透明度
     */
    public void buttonSlide(boolean boo) {
        // true dims all four buttons to half opacity; false restores them to full opacity.
        if (boo) {
            mBtnStart.setAlpha(0.5f);
            mBtnSignIn.setAlpha(0.5f);
            mBtnComplete.setAlpha(0.5f);
            mBtnAccept.setAlpha(0.5f);
        } else {
            mBtnStart.setAlpha(1f);
            mBtnSignIn.setAlpha(1f);
            mBtnComplete.setAlpha(1f);
            mBtnAccept.setAlpha(1f);
        }
    }

    /**
     * 刷新任务大纲和详情
     */
    public void refreshTask() {
        ((TaskOutlineFragment) fragments.get(0)).findTaskById();
        // 更新任务
        ((TaskDetailsFragment) fragments.get(1)).findTaskById();
    }

    /**
     * Called from outside to set the gather date used by text, voice, image and video messages and
     * passed to the payment screen.
     */
    public void setTaskGatherDate(String taskGatherDate) {
        this.taskGatherDate = taskGatherDate;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Opens the capture screen only when both requested permissions were granted in this
        // result.
        if (requestCode == RC_CAMERA_AND_AUDIO && perms.size() == cameraPerms.length) {
            setTakePhotoEffect(true);
            Intent intent2 = new Intent(TaskDetailActivity.this, TakepohotoAndVedioActivity.class);
            startActivityForResult(intent2, TakepohotoAndVedioActivity.TAKEPHOTO_AND_VEDIO);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == RC_CAMERA_AND_AUDIO) {
            // A refusal of either permission opens the shared permission dialog.
            showPermissionDialog(mContext);
        }
    }

    /**
     * 发送任务状态改变的广播
     */
    public void sendTaskStatusBroadcast() {
        // Sent after each successful start, accept, sign-in, finish and transfer.
        Intent i = new Intent();
        i.setAction("action_task_status_change");
        sendBroadcast(i);
    }

    /**
     * 判断是否需要财务费用配置（缴费）
     */

    private void checkIsNeedToPay() {
        // Runs after a successful finish. The task's submit date is sent as the gather date. The
        // payment screen opens only when payment is needed, and this screen closes either way.
        final MobileTaskDto taskDto = ((TaskOutlineFragment) fragments.get(0)).getTaskDto();
        HashMap<String, Object> maps = HttpUtil.initBaseRequest();
        maps.put("taskId", taskID);
        maps.put("taskGatherDate", taskDto.getSubmitDate());
        SendRequeUtil.getInstance().sendPostRequest("http://app-server.example/task/mobile/core/taskMgmt/fetchToPayInfo.do", maps, new ReqSuccess() {

            @Override
            public void success(Object result) {
                Type type = new TypeToken<ResponseData<MobileToPayInfo>>() {
                }.getType();
                ResponseData<MobileToPayInfo> data = GsonUtils.getGson().fromJson((String) result, type);
                MobileToPayInfo payInfo = data.getData();
                if (payInfo.isNeedPay()) {
                    Intent intent = new Intent(TaskDetailActivity.this.mContext, OrderConfigActivity.class);
                    intent.putExtra("payInfo", payInfo);
                    intent.putExtra("taskId", taskID);
                    intent.putExtra("taskGatherDate", taskGatherDate);
                    intent.putExtra("taskTitle", taskDto.getName());
                    TaskDetailActivity.this.startActivity(intent);
                }
                // Finishing here also ends the screen when no payment is needed, so a completed
                // task does not stay on the detail view.
                TaskDetailActivity.this.finish();
            }
        }, this, true);
    }

    /**
     * Receives every TaskDetailService reply on the main thread. msg.obj holds a List for the
     * operation records and a ResponseData for every other case.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ResponseData data;
            switch (msg.what) {
                // 操作记录
                case TaskDetailService.LIST_TASK_OPERATION_RECORDS_BY_TASK_ID:
                    // The record list is handed to the details page; an exception there is caught
                    // and logged.
                    List list = (List) msg.obj;
                    try {
                        ((TaskDetailsFragment) fragments.get(1)).setOperationValue(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                //创建文字消息
                case TaskDetailService.CREATE_TASK_DEAL_INFO_CONTENT:
                    data = (ResponseData) msg.obj;
                    try {
                        if (data.isSuccess()) {
                            // On success the server's message object is shown locally without
                            // attachments, and the composer returns to its empty state.
                            sendLocalMessage((MobileTaskdealInfoDto) data.getData(), null);
                            mEtContent.setText("");
                            mLlSendLayout.setVisibility(View.GONE);
                            mIvEexpand.setVisibility(View.VISIBLE);
                            mIvEexpand.setImageResource(R.drawable.expand);
                            mTvSend.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 任务合法性认证
                case TaskDetailService.FINISH_TASK_VALIDATE:
                    data = (ResponseData) msg.obj;
                    try {
                        if (data.isSuccess()) {
                            final TaskValidateDto validateDto = (TaskValidateDto) data.getData();
                            // The task is finished at once only when outOfRange is 1 and the task
                            // is not overtime. Any other verdict shows the server's message with a
                            // confirm button that runs the same finish steps.
                            if (validateDto.getOutOfRange() == 1 && !validateDto.getOverTime()) {
                                // The location is checked again because it may have changed since
                                // validation was requested; a cache without address or coordinates
                                // stops the finish.
                                GeolocationCache gc = gInitApplication.getGeolocationCache();
                                if (gc != null) {
                                    if (StringUtils.isEmpty(gc.getAddress()) || gc.getLatitude() == null || gc.getLongitude() == null) {
                                        ToastUtils.showLong(TaskDetailActivity.this, "无法获取到地址，不能提交任务!");
                                        return;
                                    }
                                }
                                //目标完成上传轨迹
                                upLoadGPSFinish();

                                // Built as in finishTaskValidate; with no cache the point carries
                                // only type 2. The finish result arrives as FINISH_TASK.
                                PointDto pointDto = new PointDto();
                                if (gc != null) {
                                    pointDto.setAddress(gc.getAddress());
                                    pointDto.setLongitude(gc.getLongitude());
                                    pointDto.setLatitude(gc.getLatitude());
                                }
                                pointDto.setType(2);
                                taskDetailService.finishTask(taskID, targetFinishStatus,
                                        pointDto, validateDto.getOutOfRange(), validateDto.getOverTime());
                                return;
                            }
                            // Cancel does nothing, so the task stays open and complete can be
                            // tapped again.
                            AlertDialog.Builder builder = new AlertDialog.Builder(TaskDetailActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage(validateDto.getMessage());
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reads the cache when confirm is pressed rather than when the
                                    // dialog opened.
                                    GeolocationCache gc = gInitApplication.getGeolocationCache();
                                    if (gc != null) {
                                        if (StringUtils.isEmpty(gc.getAddress()) || gc.getLatitude() == null || gc.getLongitude() == null) {
                                            ToastUtils.showLong(TaskDetailActivity.this, "无法获取到地址，不能提交任务!");
                                            return;
                                        }
                                    }
                                    //目标完成上传轨迹
                                    upLoadGPSFinish();

                                    PointDto pointDto = new PointDto();
                                    if (gc != null) {
                                        pointDto.setAddress(gc.getAddress());
                                        pointDto.setLongitude(gc.getLongitude());
                                        pointDto.setLatitude(gc.getLatitude());
                                    }
                                    pointDto.setType(2);
                                    taskDetailService.finishTask(taskID, targetFinishStatus,
                                            pointDto, validateDto.getOutOfRange(), validateDto.getOverTime());
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.create();
                            builder.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 完成任务
                case TaskDetailService.FINISH_TASK:
                    // On success it broadcasts the status change, then checks payment, and that
                    // step closes the screen.
                    data = (ResponseData) msg.obj;
                    try {
                        if (data.isSuccess()) {
                            sendTaskStatusBroadcast();
                            checkIsNeedToPay();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 任务转派
                case TaskDetailService.TRANSFER_TASK:
                    // A successful transfer closes the screen, since the task no longer belongs to
                    // this user.
                    data = (ResponseData) msg.obj;
                    try {
                        if (data.isSuccess()) {
                            sendTaskStatusBroadcast();
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 创建附件消息
                case TaskDetailService.CREATE_TASK_DEAL_INFO_IMAGE:
                    // The reply carries the new message. The attachment records and upload
                    // requests are built from the fields set before the request. Unlike the record
                    // and video cases, this case has no try/catch.
                    data = (ResponseData) msg.obj;
                    if (data.isSuccess()) {
                        MobileTaskdealInfoDto detailsInfoDto = (MobileTaskdealInfoDto) data.getData();

                        // The message's content type becomes the attachment type, and the same
                        // value becomes the upload request's file type.
                        List<MobileAttachmentDto> values = getMobileAttachmentList(detailsInfoDto.getContentType(), detailsInfoDto.getDataId(), detailsInfoDto.getClientId(), attachPathList);
                        MobileAttPackageDto aptDto = new MobileAttPackageDto();
                        aptDto.setAttDtos(values);
                        detailsInfoDto.setAttPackageInfo(aptDto);

                        List<MobileAttachUploadReqDto> uploadList = getMobileAttachUploadList(detailsInfoDto.getContentType(), detailsInfoDto.getDataId(), attachPathList);

                        sendLocalMessage(detailsInfoDto, uploadList);
                    }
                    break;
                // 创建附件消息
                case TaskDetailService.CREATE_TASK_DEAL_INFO_RECORD:
                    data = (ResponseData) msg.obj;
                    try {
                        if (data.isSuccess()) {
                            MobileTaskdealInfoDto detailsInfoDto = (MobileTaskdealInfoDto) data.getData();

                            // Same build as the image case; attachPathList holds the single
                            // recorder file stored in the recorder callback.
                            List<MobileAttachmentDto> values = getMobileAttachmentList(detailsInfoDto.getContentType(), detailsInfoDto.getDataId(), detailsInfoDto.getClientId(), attachPathList);
                            MobileAttPackageDto aptDto = new MobileAttPackageDto();
                            aptDto.setAttDtos(values);
                            detailsInfoDto.setAttPackageInfo(aptDto);

                            List<MobileAttachUploadReqDto> uploadList = getMobileAttachUploadList(detailsInfoDto.getContentType(), detailsInfoDto.getDataId(), attachPathList);

                            sendLocalMessage(detailsInfoDto, uploadList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 创建附件消息
                case TaskDetailService.CREATE_TASK_DEAL_INFO_VEDIO:
                    data = (ResponseData) msg.obj;
                    try {
                        if (data.isSuccess()) {
                            MobileTaskdealInfoDto detailsInfoDto = (MobileTaskdealInfoDto) data.getData();

                            // Same build for video; isTake is 1 for camera video and 0 for album
                            // video.
                            List<MobileAttachmentDto> values = getMobileAttachmentList(detailsInfoDto.getContentType(), detailsInfoDto.getDataId(), detailsInfoDto.getClientId(), attachPathList);
                            MobileAttPackageDto aptDto = new MobileAttPackageDto();
                            aptDto.setAttDtos(values);
                            detailsInfoDto.setAttPackageInfo(aptDto);

                            List<MobileAttachUploadReqDto> uploadList = getMobileAttachUploadList(detailsInfoDto.getContentType(), detailsInfoDto.getDataId(), attachPathList);

                            sendLocalMessage(detailsInfoDto, uploadList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    public Map<String, String> getNotificationParams() {
        // Reads the map from a notification launch. When present it replaces taskID and
        // taskGatherDate and deletes the stored messages for that task. A failure is logged, and
        // the map is still returned.
        Map<String, String> map = (Map<String, String>) getIntent().getSerializableExtra("pageParameter");
        if (map != null) {
            try {
                // A map without "taskId" sets taskID to null, which the read-status and request
                // calls then receive.
                taskID = map.get("taskId");
                taskGatherDate = map.get("taskGatherDate");
                //删除查看过的消息
                MessageTableDao.getInstance().deleteMessageByBuzId(taskID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

}
