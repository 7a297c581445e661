/*
 * Shows one task's outline screen. It loads the task by id, fills the header views and the list of
 * candidates' service times, passes the task status to the parent TaskDetailActivity for its
 * operation buttons, then loads the task's deal-info messages into a paged list. For tasks with
 * finish type 2 whose last operation has type 5, a Timer checks the cached location against the
 * task address once a second and posts the result to the handler. That handler shows a toast and
 * stops the timer once the user is in range. sendMessage puts a new message at the top and uploads
 * its attachments one by one, each upload result message starting the next.
 */
package cn.mr.venus.taskdetails;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.dto.MobileAttachUploadReqDto;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.http.retrofit.DefaultProgressListener;
import cn.mr.venus.taskdetails.dto.MobileTaskDto;
import cn.mr.venus.taskdetails.dto.MobileTaskdealInfoDto;
import cn.mr.venus.taskdetails.dto.TaskCandidateRespDto;
import cn.mr.venus.utils.AmapUtil;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.utils.UploadFileUtils;
import cn.mr.venus.widget.BaseFragment;
import cn.mr.venus.widget.ProgressImageView;
import cn.mr.venus.widget.loadmoreview.PulmListView;

import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TaskOutlineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for ModServiceTimeActivity; onActivityResult matches it before applying the
     * returned time.
     */
    private static final int MOD_TIME_REQUEST_CODE = 0x1000;
    /**
     * Message code posted by the range-check TimerTask; onDestroy removes any still queued.
     */
    private static final int CHECK_RANGE_TIMER_TASK = 0x4562;

    private TextView tvTaskFinishDate;
    private TextView tvTaskAddress;
    private ImageView ivTaskLocation;
    private TextView tvCustomerName;
    private TextView tvClientName;
    private TextView tvClientPhone;
    private ImageView ivCallPhone;
    private TextView tvTaskTitle;
    private TextView tvTaskDes;
    private ImageView ivArrow;
    private TextView tvDispatch;
    private ListView serverTimeList;
    private PulmListView taskMessageList;
    private ScrollView mScrollView;

    private TaskMessageAdapter mTaskMessageAdapter;
    private ServerTimeAdapter serverTimeAdapter;

    private List<TaskCandidateRespDto> serverTimes;
    private List<MobileTaskdealInfoDto> taskMessages;
    private MobileTaskDto taskDto;
    private List<MobileAttachUploadReqDto> mobileAttachList;
    private ProgressImageView showimage;//单张图片的上传进度
    private ProgressImageView ivThumbnail;//视频的上传进度
    /**
     * Indexed by the same position that upload messages carry in arg1.
     */
    private ProgressImageView[] imageViews;//多张图片的上传进度

    /**
     * startPos begins at 1 and moves forward by pageSize only after the handler receives a
     * non-empty page, so 1 becomes 11, then 21.
     */
    private int pageSize = 10;
    private int startPos = 1;
    private String taskId;
    /**
     * Optional; sent as taskGatherDate only when non-empty.
     */
    private String gatherDate;
    private TaskDetailService taskDetailService;
    /**
     * Copied from the task's finish type in setTaskDetail; stays 0 until the task has loaded.
     */
    private int orderType;
    private TimerTask checkRangeTimerTask;
    /**
     * Holds at most one range-check timer; setTaskDetail cancels the previous one before
     * scheduling a new one.
     */
    private Timer mTimer;
    private MobileLoginUserDto userInfo;

    /**
     * Null until the task response or the handler's task-detail message has arrived.
     */
    public MobileTaskDto getTaskDto() {
        return taskDto;
    }

    public int getOrderType() {
        return orderType;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_outline;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // May be null. The item-click check tests for null, but the update and candidate helpers
        // call getUserId on it directly.
        userInfo = UIUtils.getContext().getUserInfo();
        tvTaskFinishDate = view.findViewById(R.id.tv_task_date);
        tvTaskAddress = view.findViewById(R.id.tv_task_address);
        ivTaskLocation = view.findViewById(R.id.iv_task_location);
        tvCustomerName = view.findViewById(R.id.tv_customer_name);
        tvClientName = view.findViewById(R.id.tv_client_name);
        tvClientPhone = view.findViewById(R.id.tv_client_phone);
        ivCallPhone = view.findViewById(R.id.iv_call_phone);
        tvTaskTitle = view.findViewById(R.id.tv_task_title);
        tvTaskDes = view.findViewById(R.id.tv_task_des);
        ivArrow = view.findViewById(R.id.iv_arrow);
        tvDispatch = view.findViewById(R.id.tv_dispatch_time);
        serverTimeList = view.findViewById(R.id.list_server_time);
        taskMessageList = view.findViewById(R.id.lv_task_message);
        mScrollView = view.findViewById(R.id.scrollView);
    }

    @Override
    public void initListener() {
        ivTaskLocation.setOnClickListener(this);
        ivCallPhone.setOnClickListener(this);
        serverTimeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the logged-in user's own candidate row opens the time editor, and only
                // while the task status is below 4. Rows exist only after setTaskDetail has filled
                // serverTimes, so taskDto is set by then.
                if (null != userInfo && userInfo.getUserId().equals(serverTimes.get(position).getUserId())
                        && taskDto.getTaskStatus() < 4) {
                    //如果是自己当前才能够进行修改
                    Intent intent = new Intent(mActivity, ModServiceTimeActivity.class);
                    intent.putExtra("taskID", taskId);
                    intent.putExtra("requiredFinishTime", taskDto.getRequiredFinishTime());
                    startActivityForResult(intent, MOD_TIME_REQUEST_CODE);
                }
            }
        });
        ivArrow.setOnClickListener(this);
        // Returning false lets the ScrollView still handle the touch. MOVE tells the activity to
        // slide its buttons and UP tells it to bring them back.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        //滚动停止
                        ((TaskDetailActivity)getActivity()).buttonSlide(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //滚动中
                        ((TaskDetailActivity)getActivity()).buttonSlide(true);
                        break;
                }
                return false;
            }
        });
    }


    @Override
    public void initData() {
        // The adapter is attached before any request is sent, so onFinishLoading always has an
        // adapter to fill.
        taskMessages = new ArrayList<>();
        mTaskMessageAdapter = new TaskMessageAdapter(mActivity, taskMessages, taskMessageList);
        taskMessageList.setAdapter(mTaskMessageAdapter);
        startPos = 1;
        taskDetailService = new TaskDetailService(mActivity, mHandle);
        taskId = ((TaskDetailActivity) mActivity).getTaskID();
        gatherDate = mActivity.getIntent().getStringExtra("gatherDate");
        // Parameters from a notification replace the task id and gather date taken from the
        // activity and its intent.
        Map<String, String> notificationParams = ((TaskDetailActivity) mActivity).getNotificationParams();
        if (notificationParams != null) {
            taskId = notificationParams.get("taskId");
            gatherDate = notificationParams.get("taskGatherDate");
        }
        // With no task id nothing is requested and the views stay empty.
        if (!StringUtils.isEmpty(taskId)) {
            findTaskById();
        }

        // setTaskDetail writes into serverTimes and serverTimeAdapter, so both must exist by the
        // time the task response is handled.
        serverTimes = new ArrayList<>();
        serverTimeAdapter = new ServerTimeAdapter(mActivity, serverTimes);
        serverTimeList.setAdapter(serverTimeAdapter);
    }

    @Override
    public void onClick(View v) {
        if (R.id.iv_call_phone == v.getId()) {//拨打电话
            callPhone();
        } else if (R.id.iv_task_location == v.getId()) {//任务定位
            // Taps before the task has loaded are ignored.
            if (null != taskDto) {
                Intent intent = new Intent(mActivity, TaskNavigationActivity.class);
                intent.putExtra("address", taskDto.getAddress());
                intent.putExtra("taskTitle",taskDto.getName());
                startActivity(intent);
            }
        } else if (R.id.iv_arrow == v.getId()) {
            // The list's visibility decides the direction: animateClose leaves it GONE, which the
            // next tap reads as closed.
            if (taskMessageList.getVisibility() == View.GONE) {
                animateOpen(taskMessageList);
            } else {
                animateClose(taskMessageList);
            }
        }
    }

    private void callPhone() {
        // The number is read back from the view, so it is whatever setTaskDetail put there.
        // ACTION_CALL dials directly instead of opening the dialer.
        String phoneNum = tvClientPhone.getText().toString().trim();
        if (!StringUtils.isEmpty(phoneNum)) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results return early, so super is only reached for RESULT_OK results.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case MOD_TIME_REQUEST_CODE:
                // Assumes the editor returned an Intent carrying the new time.
                String time = data.getStringExtra("time");
                Logger.d(time);
                updateServiceTime(time);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Changes only the local list: the first row whose user id matches the logged-in user gets the
     * new time, and the loop stops there.
     */
    private void updateServiceTime(String time) {
        //更新本人的服务时间并刷新列表
        String userId = userInfo.getUserId();
        for (int i = 0; i < serverTimes.size(); i++) {
            if (userId.equals(serverTimes.get(i).getUserId())) {
                serverTimes.get(i).setDispatchDateStr(time);
                serverTimeAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Set only by animateClose and reused by animateOpen as the height to grow back to.
     */
    private int mHiddenViewMeasuredHeight;

    /**
     * Each frame writes the animated int into the view's layout height and reapplies the params so
     * the view is laid out again. For example, 300 to 0 shrinks the view step by step.
     */
    private ValueAnimator createDropAnimator(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * 展开一个已经隐藏的View
     *
     * @param view 执行操作的view
     */
    public void animateOpen(View view) {
        // The view is made visible before it grows, so the expansion can be seen.
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = createDropAnimator(view, 0, mHiddenViewMeasuredHeight);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The arrow points up only once the expansion has finished.
                ivArrow.setImageResource(R.drawable.arrow_up);
            }
        });
    }

    /**
     * 隐藏一个已经显示的View
     *
     * @param view 执行操作的view
     */
    public void animateClose(final View view) {
        // The current height is saved so the next open grows back to the same size. At the end the
        // view is set to GONE.
        int origHeight = view.getHeight();
        mHiddenViewMeasuredHeight = origHeight;
        ValueAnimator animator = createDropAnimator(view, origHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                ivArrow.setImageResource(R.drawable.arrow_down);
            }
        });
        animator.start();
    }

    /**
     * Needs a non-null taskDto. It hands status, candidate state, submitter and finish type to the
     * activity first, then may start the range timer, then fills the views.
     */
    private void setTaskDetail() {
        ((TaskDetailActivity) getActivity()).setTaskOperationStatus(taskDto.getTaskStatus(), isTaskCandidate(),
                getTaskCandidate(), taskDto.getSubmitterId(), taskDto.getFinishType());
        ((TaskDetailActivity) getActivity()).showTaskOperationButtons(taskDto.getTaskStatus(), isTaskCandidate(),
                taskDto.getFinishType(), getTaskCandidate());
        //order type
        orderType = taskDto.getFinishType();
        // The location check runs only when the finish type is 2 and the last operation record has
        // type 5.
        if (taskDto.getFinishType() == 2) {
            if (taskDto.getTaskOperationRec() != null
                    && taskDto.getTaskOperationRec().getOperationType() == 5) {
                //启动定时器，每秒判断当前位置是否在任务范围内
                checkRangeTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            GeolocationCache cache = UIUtils.getContext().getGeolocationCache();
                            boolean inTheRange = AmapUtil.isInTheRange(cache.getLongitude(), cache.getLatitude(),
                                    StringUtils.toString(taskDto.getAddress().getLongitude())
                                    , StringUtils.toString(taskDto.getAddress().getLatitude()), CommonUtil.getRangeMax());
                            Message message = new Message();
                            message.what = CHECK_RANGE_TIMER_TASK;
                            message.obj = inTheRange;
                            mHandle.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message message = new Message();
                            message.what = CHECK_RANGE_TIMER_TASK;
                            message.obj = false;
                            mHandle.sendMessage(message);
                        }
                    }
                };
                // Cancelling first stops repeated calls to setTaskDetail from leaving several
                // timers running.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mTimer = new Timer();
                // First check runs at once, then every 1000 ms until the handler or onDestroy
                // cancels it.
                mTimer.schedule(checkRangeTimerTask, 0, 1000);
            }
        }
        tvTaskFinishDate.setText(taskDto.getRequiredFinishTime());
        if (null != taskDto.getAddress()) {
            tvTaskAddress.setText(taskDto.getAddress().getAddress());
        }
        tvClientName.setText(taskDto.getCustomerName());
        tvCustomerName.setText(taskDto.getCustomerName());
        // The client name field ends up showing the contact person, set after the customer name.
        tvClientName.setText(taskDto.getContacts());
        tvClientPhone.setText(taskDto.getContactNumber());
        tvTaskTitle.setText(taskDto.getName());
        tvTaskDes.setText(taskDto.getDescription());
        // With candidates, the service-time list is shown and the single dispatch text is hidden.
        // Without them, the dispatch text shows serviceDate, and is left as it is if that is
        // empty.
        if (taskDto.getCandidates() != null && taskDto.getCandidates().size() > 0) {
            serverTimeList.setVisibility(View.VISIBLE);
            tvDispatch.setVisibility(View.GONE);

            // Clearing and refilling keeps the same list instance the adapter holds.
            serverTimes.clear();
            serverTimes.addAll(taskDto.getCandidates());
            serverTimeAdapter.notifyDataSetChanged();
        } else {
            serverTimeList.setVisibility(View.GONE);
            tvDispatch.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(taskDto.getServiceDate())) {
                tvDispatch.setText(taskDto.getServiceDate());
            }
        }
    }

    /**
     * 加载任务消息，传给activity调用
     */
    public void sendMessage(MobileTaskdealInfoDto messageDto, List<MobileAttachUploadReqDto> reqDto) {
        // Index 0 keeps the newest message first. The scroll then moves to 100 dp below the
        // arrow's on-screen position.
        taskMessages.add(0, messageDto);
        mTaskMessageAdapter.notifyDataSetChanged();
        int[] location = new int[2];
        ivArrow.getLocationOnScreen(location);
        mScrollView.scrollTo(0, location[1] + UIUtils.dip2px(100));
        // Attachments are uploaded only when the list is non-empty; mobileAttachList then refers
        // to the given list, which the handler walks by index.
        if (null != reqDto && reqDto.size() > 0) {
            //如果上传的附件列表不为空加入到队列异步执行
            if (mobileAttachList == null) {
                mobileAttachList = new ArrayList<>();
            }
            mobileAttachList = reqDto;
            // The 1000 ms delay lets the list lay out the new row. Child 0 is taken to be that
            // row, and its holder type decides which progress view starts.
            ivArrow.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View c = taskMessageList.getChildAt(0);
                    if (c != null) {
                        if (c.getTag() instanceof TaskMessageAdapter.PicViewHoldr) {
                            TaskMessageAdapter.PicViewHoldr picViewHoldr = (TaskMessageAdapter.PicViewHoldr) c.getTag();
                            // One image uses the single preview, and imageViews is nulled so
                            // upload results don't touch an old array. Several images use the
                            // holder's array, indexed like reqDto.
                            if (reqDto.size() == 1) {
                                imageViews = null;
                                showimage = picViewHoldr.showimage;
                                showimage.startProgress();
                            } else {
                                for (int i = 0; i < reqDto.size(); i++) {
                                    imageViews = picViewHoldr.imgview;
                                    imageViews[i].startProgress();
                                }
                            }
                        } else if (c.getTag() instanceof TaskMessageAdapter.VideoViewHolder) {
                            TaskMessageAdapter.VideoViewHolder videoViewHolder = (TaskMessageAdapter.VideoViewHolder) c.getTag();
                            ivThumbnail = videoViewHolder.ivThumbnail;
                            ivThumbnail.startProgress();
                        }
                    }
                    // Only the first attachment is uploaded here; the handler starts each
                    // following one when the previous result arrives.
                    UploadFileUtils.getInstance().uploadFileByStream(mHandle, reqDto.get(0));
                }
            }, 1000);
        }
    }

    /**
     * The order inside the response callback matters: the gather date is passed to the activity
     * and the views are filled before deal infos load, because that request reads the task status
     * from taskDto.
     */
    public void findTaskById() {
        HashMap<String, Object> baseRequest = HttpUtil.initBaseRequest();
        if (!StringUtils.isEmpty(gatherDate)) {
            baseRequest.put("taskGatherDate", gatherDate);
        }
        baseRequest.put("taskId", taskId);

        // The trailing arguments pass this fragment, which onDestroy later uses with
        // HttpUtil.cancel, and a true flag.
        SendRequeUtil.getInstance().sendPostRequest("http://api.example/task/mobile/core/taskQuery/findTaskById.do",
                baseRequest, new ReqSuccess() {
            @Override
            public void success(Object response) {
                Type type = new TypeToken<ResponseData<MobileTaskDto>>() {
                }.getType();
                // The response string is parsed as a ResponseData wrapper and its data becomes the
                // current task.
                ResponseData<MobileTaskDto> taskDto1 = GsonUtils.getGson().fromJson((String) response, type);
                taskDto = taskDto1.getData();

                ((TaskDetailActivity) mActivity).setTaskGatherDate(taskDto.getSubmitDate());
                setTaskDetail();
                listTaskDealInfosByTaskId();
            }
        }, this, true);
    }
    private void listTaskDealInfosByTaskId() {
        HashMap<String, Object> baseRequest = HttpUtil.initBaseRequest();
        baseRequest.put("taskId", taskId);
        // For status 4 or 5 the task's submit date is sent as taskGatherDate.
        if (taskDto.getTaskStatus() == 4 || taskDto.getTaskStatus() == 5) {
            baseRequest.put("taskGatherDate", taskDto.getSubmitDate());
        }
        SendRequeUtil.getInstance().sendPostRequest(
                "http://api.example/task/mobile/taskdealinfo/taskDealInfoQuery/listByTaskId.do",
                baseRequest, new ReqSuccess() {
            @Override
            public void success(Object response) {
                Type type = new TypeToken<ResponseData<List<MobileTaskdealInfoDto>>>() {
                }.getType();
                ResponseData<List<MobileTaskdealInfoDto>> data = GsonUtils.getGson().fromJson((String) response, type);
                List<MobileTaskdealInfoDto> data2 = data.getData();
                // A null or empty result leaves the message list unchanged.
                if (data2 != null && data2.size() > 0) {
                    taskMessageList.onFinishLoading(true, data2, true, mTaskMessageAdapter);
                }
            }
        }, this, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpUtil.cancel(this);
        if (mTimer != null) {
            mTimer.cancel();
        }
        mHandle.removeMessages(CHECK_RANGE_TIMER_TASK);
    }

    /**
     * Returns an empty string until the task has loaded.
     */
    public String getTaskGatherDate() {
        if (taskDto != null) {
            return taskDto.getSubmitDate();
        }
        return "";
    }

    /**
     * Created on the fragment's thread with a callback that returns true, so every message is
     * consumed here. This is where timer results and upload results come back to the UI.
     */
    private Handler mHandle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4694://任务详情
                    // Task detail delivered through TaskDetailService; the message list then loads
                    // from startPos through the same service.
                    taskDto = (MobileTaskDto) msg.obj;
                    if (taskDto != null) {
                        setTaskDetail();
                        taskDetailService.listTaskDealInfosByTaskId(taskId, startPos);
                    }
                    break;
                case TaskDetailService.TASK_DETAIL_MESSAGE://任务消息列表
                    // Pages from the service are appended, and startPos moves on by pageSize only
                    // when a page is non-empty.
                    List<MobileTaskdealInfoDto> mTaskList = (List<MobileTaskdealInfoDto>) msg.obj;
                    if (mTaskList != null && mTaskList.size() > 0) {
                        taskMessageList.onFinishLoading(true, mTaskList, true, mTaskMessageAdapter);
                        startPos += pageSize;
                    }
                    break;
                case DefaultProgressListener.UPLOAD_FILE_ERROR_CODE://上传失败
                    // arg1 is the attachment's index in mobileAttachList; arg2 is the kind, 3 for
                    // video and 2 for picture.
                    int position = msg.arg1;
                    switch (msg.arg2) {
                        // A video is a single upload, so the failure marks its thumbnail and ends
                        // the queue.
                        case 3://视频
                            //提示上传失败
                            if (ivThumbnail != null) {
                                ivThumbnail.uploadError();
                                ivThumbnail = null;
                            }
                            mobileAttachList.clear();
                            break;
                        case 2://图片
                            if (showimage != null) {
                                showimage.uploadError();
                                showimage = null;
                            }

                            if (imageViews != null) {
                                imageViews[position].uploadError();
                            }
                            // A failed picture still moves the queue on. With 3 pictures, a
                            // failure at position 0 uploads index 1; position 2 is the last (2 < 2
                            // is false), so the list is cleared.
                            if (position < mobileAttachList.size() - 1) {
                                UploadFileUtils.getInstance().uploadFileByStream(
                                        mHandle, mobileAttachList.get(position + 1));
                            } else {
                                mobileAttachList.clear();
                            }
                            break;
                    }
                    break;
                case DefaultProgressListener.UPLOAD_FILE_SUCCESS_CODE://上传成功
                    int position2 = msg.arg1;
                    switch (msg.arg2) {
                        case 3://视频
                            // A finished video closes its progress view and ends the queue.
                            if (ivThumbnail != null) {
                                ivThumbnail.closeProgress();
                                ivThumbnail = null;
                            }
                            mobileAttachList.clear();
                            break;
                        case 2://图片
                            if (showimage != null) {
                                showimage.closeProgress();
                                showimage = null;
                            }
                            if (imageViews != null) {
                                imageViews[position2].closeProgress();
                            }

                            // Success walks the same chain as failure: the next index if one
                            // remains, otherwise the list is cleared.
                            if (position2 < mobileAttachList.size() - 1) {
                                UploadFileUtils.getInstance().uploadFileByStream(
                                        mHandle, mobileAttachList.get(position2 + 1));
                            } else {
                                mobileAttachList.clear();
                            }
                            break;
                    }
                    break;
                case CHECK_RANGE_TIMER_TASK:
                    // obj is the Boolean posted by the timer task. In range, the timer is
                    // cancelled and the toast shows once; out of range, polling continues.
                    boolean inRange = (boolean) msg.obj;
                    if (inRange) {
                        //在范围之内停掉定时器
                        mTimer.cancel();
                        ToastUtils.showLong(getActivity(), "亲，您已到达任务，可以签到哦......");
                    }
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * True when the logged-in user's id is among the candidates, or when the task has no
     * candidates at all.
     */
    private boolean isTaskCandidate() {
        List<TaskCandidateRespDto> candidates = taskDto.getCandidates();
        if (null != candidates && candidates.size() > 0) {
            String userId = userInfo.getUserId();
            for (TaskCandidateRespDto candidate : candidates) {
                if (userId.equals(candidate.getUserId())) {
                    return true;
                }
            }
            return false;
        }
        //没有候选人时视为候选人
        return true;
    }

    /**
     * Returns the logged-in user's candidate entry, or a new empty DTO when there is no match or
     * no list, so the result is never null.
     */
    private TaskCandidateRespDto getTaskCandidate() {
        List<TaskCandidateRespDto> candidates = taskDto.getCandidates();
        TaskCandidateRespDto dto = new TaskCandidateRespDto();
        if (null != candidates) {
            String userId = userInfo.getUserId();
            for (TaskCandidateRespDto candidate : candidates) {
                if (userId.equals(candidate.getUserId())) {
                    return candidate;
                }
            }
        }
        return dto;
    }

}
