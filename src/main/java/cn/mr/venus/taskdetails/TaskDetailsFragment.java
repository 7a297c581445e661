/*
 * Shows one task's details and its operation history, and opens the sign-in tracking, handler
 * editing and phone-call screens from it. initData reads the task id and gather date from the host
 * TaskDetailActivity, where notification parameters override the intent values. It calls
 * findTaskById only once the 任务_状态 dictionary is found locally. The POST response fills the header
 * fields, the form template and the edit icon's visibility, then asks TaskDetailService for
 * operation records. Those records come back through mHandler and fill the collapsible list.
 * taskInfo stays null until that response arrives, so the click handlers that need it return early
 * before then.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.dao.DicTableDao;
import cn.mr.venus.dao.TermTableDao;
import cn.mr.venus.dto.MobileDictRecordDto;
import cn.mr.venus.dto.MobileTerminologyDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.taskdetails.dto.FormDataDto;
import cn.mr.venus.taskdetails.dto.MobileTaskDto;
import cn.mr.venus.taskdetails.dto.MobileTaskOperationRecordDto;
import cn.mr.venus.taskdetails.dto.TaskCandidateRespDto;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ImageUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.BaseFragment;
import cn.mr.venus.widget.MyListView;
import cn.mr.venus.widget.ShowFormTemplate;
import cn.mr.venus.widget.formwidget.orgUser.OrgUserTreeActivity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskDetailsFragment extends BaseFragment {

    private LinearLayout mLlOperation;
    private ImageView mIvArrow;
    private ImageView ivCall;
    private MyListView mMLvOperationRecord;
    private TextView mTvSerialNumber;
    private TextView mTvOriginator;
    private TextView mTvStartTime;
    private TextView mTvHandlePerson;
    private TextView mTvTaskStatus;
    private Button mBtnTaskContrail;
    private OperationRecordAdapter adapterOperationRecord;

    private TaskDetailService taskDetailService;
    private String taskId;
    private String gatherDate;
    private List<MobileTaskOperationRecordDto> listOperationRecord;
    private ScrollView mSvScrollView;
    private TextView mTvRushOrder;
    private ImageView mIvEditHandlePerson;

    /**
     * Request code for the handler-editing screen; onActivityResult reacts only to this code, and
     * only with RESULT_OK.
     */
    private static final int REFRESH_TASK_DETAILS = 34081;
    private MobileTaskDto taskInfo;
    /**
     * Status from the launching intent (0 when absent); only values 4 and 5 make findTaskById send
     * the gather date with the operation record query.
     */
    private int taskStatus;
    /**
     * Status dictionary used to turn the numeric task status into text; the task is requested only
     * while this list is non-empty.
     */
    private List<MobileDictRecordDto> listFinishStatusDic;
    /**
     * Labels for operation record types, loaded in findTaskById's success path and handed to each
     * new record adapter.
     */
    private List<MobileDictRecordDto> listOperationStatusDic;
    private TextView mTvTermTaskStatus;
    /**
     * Extra keys read by TaskContrailActivity: the task id, the task address, and a JSON map of
     * candidate id to a signed-in flag.
     */
    public static final String TASK_ID = "task_id";
    public static final String TASK_IS_SIGNIN = "task_is_signin";
    public static final String TASK_POINT = "task_point";
    /**
     * Receives TaskDetailService results, plus a message with what code 8450 that retries the task
     * request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case TaskDetailService.LIST_TASK_OPERATION_RECORDS_BY_TASK_ID:
                // Replaces the stored record list, which the contrail click reads later.
                listOperationRecord = (List<MobileTaskOperationRecordDto>) msg.obj;
                try {
                    setOperationValue(listOperationRecord);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Queries the status dictionary again and requests the task if entries now exist, so a
            // task skipped in initData for lack of a dictionary still loads.
            case 8450:
                Map<String, String> mapDict = (Map<String, String>) msg.obj;
                try {
                    listFinishStatusDic = new DicTableDao().queryDic("任务_状态");
                    if (listFinishStatusDic != null && listFinishStatusDic.size() > 0) {
                        findTaskById();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
        }
    };
    private ShowFormTemplate mFormTemplate;
    /**
     * Makes setFormTemplateData fill the form from the first loaded task only; later reloads leave
     * the form unchanged.
     */
    private boolean isLoadForm = false;

    @Override
    public int bindLayout() {
        return R.layout.fragment_task_details;
    }

    @Override
    protected void initListener() {
        // Toggles the record list between GONE and VISIBLE and flips the arrow to match; an
        // INVISIBLE list is left as it is.
        mLlOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMLvOperationRecord.getVisibility() == View.GONE) {
                    mMLvOperationRecord.setVisibility(View.VISIBLE);
                    mIvArrow.setImageResource(R.drawable.arrow_up);
                } else if (mMLvOperationRecord.getVisibility() == View.VISIBLE) {
                    mMLvOperationRecord.setVisibility(View.GONE);
                    mIvArrow.setImageResource(R.drawable.arrow_down);
                }
            }
        });

        mBtnTaskContrail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskInfo == null) {
                    return;
                }
                //进入签到追踪界面
                Intent intent = new Intent(getActivity(), TaskContrailActivity.class);
                intent.putExtra(TASK_ID, taskId);
                intent.putExtra(TASK_POINT, taskInfo.getAddress());
                // Every current candidate starts as false, and an operation record of type 6 whose
                // gatherer is still a candidate sets that user to true. Example: candidates A and
                // B with one type-6 record by A gives {A:true, B:false}. Records by users who are
                // no longer candidates never add keys.
                final Map<String, Boolean> map = new HashMap<String, Boolean>();
                for (TaskCandidateRespDto item : taskInfo.getCandidates()) {
                    map.put(item.getUserId(), false);
                }
                // With no records loaded yet, every candidate is sent as false.
                if (listOperationRecord != null && listOperationRecord.size() > 0) {
                    for (MobileTaskOperationRecordDto itemOperation : listOperationRecord) {
                        if (itemOperation.getOperationType() == 6) {
                            if (isTaskCandidate(taskInfo.getCandidates(), itemOperation.getGathererId())) {
                                map.remove(itemOperation.getGathererId());
                                map.put(itemOperation.getGathererId(), true);
                            }
                        }
                    }
                }
                // The map travels as a JSON string extra under TASK_IS_SIGNIN.
                intent.putExtra(TASK_IS_SIGNIN, GsonUtils.getGson().toJson(map));
                startActivity(intent);
            }
        });

        // Tells the host activity to slide its buttons while the finger moves and to slide them
        // back on release; returning false lets the ScrollView still scroll.
        mSvScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    ((TaskDetailActivity) getActivity()).buttonSlide(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    ((TaskDetailActivity) getActivity()).buttonSlide(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                default:
                    break;
                }
                return false;
            }
        });

        ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callPhone();
            }
        });

        mIvEditHandlePerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskInfo == null) {
                    return;
                }
                // Colors are picked by candidate index modulo array length, so they repeat. With 5
                // colors, the sixth candidate (index 5) reuses the first color.
                int[] colorArray = ImageUtils.getColorArray();
                String[] strColorArray = ImageUtils.getColorStrArray();
                //跳转到人员组织树
                Intent intent = new Intent(getActivity(), OrgUserTreeActivity.class);
                // The candidate list is cast to ArrayList. Its entries are sent as preselected
                // nodes of data type 2, so the tree opens with the current handlers ticked.
                ArrayList<TaskCandidateRespDto> candidates= (ArrayList) taskInfo.getCandidates();
                ArrayList<OrgUsrNodeDto> arrayList = new ArrayList<OrgUsrNodeDto>();
                for (int i = 0; i < candidates.size(); i++) {
                    OrgUsrNodeDto item = new OrgUsrNodeDto();
                    item.setDataId(candidates.get(i).getUserId());
                    item.setDataName(candidates.get(i).getUserName());
                    item.setSelected(true);
                    item.setColor(colorArray[i % colorArray.length]);
                    item.setStrColor(strColorArray[i % strColorArray.length]);
                    item.setFromFront(true);
                    item.setOrgName(candidates.get(i).getOrgName());
                    item.setDispatchDateStr(candidates.get(i).getDispatchDateStr());
                    // Candidates whose personal status is 2 or more are marked non-deletable;
                    // below 2 the node keeps its default deletability.
                    if (candidates.get(i).getPersonalTaskStatus() >= 2) {
                        item.setCanDelete(false);
                    }
                    item.setPersonalTaskStatus(candidates.get(i).getPersonalTaskStatus());
                    item.setDataType(2);
                    arrayList.add(item);
                }
                intent.putExtra("selectedCandidates", arrayList);
                intent.putExtra("treeType", "0");
                intent.putExtra("button_text", "下一步");
                intent.putExtra("title_text", "修改处理人");
                intent.putExtra("task_address", taskInfo.getAddress());
                intent.putExtra("taskId", taskId);
                intent.putExtra("requiredFinishTime", taskInfo.getRequiredFinishTime());
                // The result returns to onActivityResult under REFRESH_TASK_DETAILS.
                startActivityForResult(intent, REFRESH_TASK_DETAILS);

            }
        });
    }

    @Override
    public void initData() {
        // The service posts its results to mHandler, which fills the record list.
        taskDetailService = new TaskDetailService(getActivity(), mHandler);
        taskId = ((TaskDetailActivity) mActivity).getTaskID();
        gatherDate = mActivity.getIntent().getStringExtra("gatherDate");
        taskStatus = mActivity.getIntent().getIntExtra("taskStatus", 0);
        // When opened from a notification, its task id and gather date replace the values from the
        // activity and intent.
        Map<String, String> notificationParams = ((TaskDetailActivity) mActivity).getNotificationParams();
        if (notificationParams != null) {
            taskId = notificationParams.get("taskId");
            gatherDate = notificationParams.get("taskGatherDate");
        }
        // Without a status dictionary the task is not requested here; the 8450 message in mHandler
        // retries later.
        listFinishStatusDic = new DicTableDao().queryDic("任务_状态");
        if (listFinishStatusDic != null && listFinishStatusDic.size() > 0) {
            findTaskById();
        }
    }

    @Override
    public void initView(View inflate, Bundle savedInstanceState) {
        super.initView(inflate, savedInstanceState);
        mLlOperation = (LinearLayout) inflate.findViewById(R.id.ll_ftd_operation);
        mIvArrow = (ImageView) inflate.findViewById(R.id.iv_ftd_arrow);
        mMLvOperationRecord = (MyListView) inflate.findViewById(R.id.mlv_ftd_operationrecord);
        ivCall = (ImageView) inflate.findViewById(R.id.iv_call_phone);
        mTvSerialNumber = (TextView) inflate.findViewById(R.id.tv_ftd_serialnumber);
        mTvOriginator = (TextView) inflate.findViewById(R.id.tv_ftd_originator);
        mTvStartTime = (TextView) inflate.findViewById(R.id.tv_ftd_starttime);
        mTvHandlePerson = (TextView) inflate.findViewById(R.id.tv_ftd_handleperson);
        mTvTermTaskStatus = (TextView) inflate.findViewById(R.id.tv_ftd_termtaskstatus);
        // The status label uses the term's self-defined name when set, otherwise its default name,
        // and falls back to 任务 when no term is stored.
        MobileTerminologyDto termTask = new TermTableDao().queryTerm("任务");
        String termName = "任务";
        if(termTask != null){
            if (!StringUtils.isEmpty(termTask.getSelfDefineName()))
                termName = termTask.getSelfDefineName();
            else
                termName = termTask.getDefaultName();
        }
        mTvTermTaskStatus.setText(termName +"状态");
        mTvTaskStatus = (TextView) inflate.findViewById(R.id.tv_ftd_taskstatus);
        mBtnTaskContrail = (Button) inflate.findViewById(R.id.btn_ftd_taskcontrail);
        mSvScrollView = (ScrollView) inflate.findViewById(R.id.sv_ftd_scrollview);
        mTvRushOrder = (TextView) inflate.findViewById(R.id.tv_ftd_rushorder);
        mIvEditHandlePerson = (ImageView) inflate.findViewById(R.id.iv_ftd_edithandleperson);
        mFormTemplate = (ShowFormTemplate) inflate.findViewById(R.id.form_template);
    }

    /**
     * Builds a fresh adapter on every call; the status labels stay null unless findTaskById
     * succeeded before the records arrived.
     */
    public void setOperationValue(List<MobileTaskOperationRecordDto> list) {
        adapterOperationRecord = new OperationRecordAdapter(getActivity(), list);
        adapterOperationRecord.setListDic(listOperationStatusDic);
        mMLvOperationRecord.setAdapter(adapterOperationRecord);
    }

    /**
     * Copies the task's form field values and custom field definitions into the form view, once
     * per fragment.
     */
    private void setFormTemplateData() {
        if (taskInfo != null && !isLoadForm) {
            isLoadForm = true;
            FormDataDto taskFormInfo = taskInfo.getTaskFormInfo();
            Map<String, Object> formFieldInst = taskFormInfo.getFormInstDto().getFormFieldInst();
            mFormTemplate.setFormFieldInst(formFieldInst);
            mFormTemplate.setCustFormField(taskFormInfo.getFormDto().getCustFormField());
        }
    }

    /**
     * 人员是否在被指派人员列表中
     * @param candidates 被指派人员列表
     * @param currentUserId 待判断人员Id
     */
    private boolean isTaskCandidate(List<TaskCandidateRespDto> candidates, String currentUserId) {

        // Linear search over the candidates by user id; currentUserId must be non-null.
        for (TaskCandidateRespDto item : candidates) {
            if (currentUserId.equals(item.getUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当前登录人员是否是提交人员
     * @param submitterId 提交人员Id
     */
    private boolean isSubmitter(String submitterId) {

        // Compares the logged-in user's id from the app context with submitterId; true only on an
        // exact string match.
        if (UIUtils.getContext().getUserInfo().getUserId().equals(submitterId)) {
            return true;
        }
        return false;
    }

    // 拨打手机
    private void callPhone() {
        // Does nothing while no task is loaded or the submitter phone is empty; ACTION_CALL places
        // the call directly and needs the CALL_PHONE permission.
        if (taskInfo != null && !StringUtils.isEmpty(taskInfo.getSubmitterPhone())) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + taskInfo.getSubmitterPhone())));
        }
    }

    public void findTaskById() {
        // Adds the task id, plus the gather date when non-empty, to the base request map. The
        // success callback parses the JSON into ResponseData<MobileTaskDto> and fills the screen.
        HashMap<String, Object> map = HttpUtil.initBaseRequest();
        if (!StringUtils.isEmpty(gatherDate)) {
            map.put("taskGatherDate", gatherDate);
        }
        map.put("taskId", taskId);
        SendRequeUtil.getInstance().sendPostRequest("http://fieldwork.example/task/mobile/core/taskQuery/findTaskById.do", map, new ReqSuccess() {
            @Override
            public void success(Object result) {
                Type type = new TypeToken<ResponseData<MobileTaskDto>>() {
                }.getType();
                ResponseData<MobileTaskDto> o = GsonUtils.getGson().fromJson((String) result, type);
                taskInfo = o.getData();
                // Any exception in filling the views, including one from a null task, is caught
                // and only printed, leaving the remaining views as they were.
                try {
                    mTvSerialNumber.setText(taskInfo.getSerialNumber());
                    mTvOriginator.setText(taskInfo.getSubmitterName());
                    mTvStartTime.setText(taskInfo.getSubmitDate());

                    //是否是加急任务
                    if (taskInfo.getFinishType() == 1) {
                        mTvRushOrder.setText("是");
                    } else if (taskInfo.getFinishType() == 2) {
                        mTvRushOrder.setText("否");
                    }

                    // Joins candidate names with commas; for example, candidates A, B and C give
                    // "A,B,C", and no candidates give an empty string.
                    String personName = "";
                    if (taskInfo.getCandidates() != null && taskInfo.getCandidates().size() > 0) {
                        personName = taskInfo.getCandidates().get(0).getUserName();

                        if (taskInfo.getCandidates().size() > 1) {
                            for (int i = 1; i < taskInfo.getCandidates().size(); i++) {
                                personName += "," + taskInfo.getCandidates().get(i).getUserName();
                            }
                        }
                    }

                    mTvHandlePerson.setText(personName);
                    mTvTaskStatus.setText(CommonUtil.textDic(Integer.valueOf(taskInfo.getTaskStatus()), listFinishStatusDic));
                    // Loaded before the record request below, so the adapter that
                    // setOperationValue builds receives labels.
                    listOperationStatusDic = new DicTableDao().queryDic("任务操作记录_类型");

                    setFormTemplateData();

                    // Only the submitter sees the edit icon, and only while the task has not
                    // progressed. For finishType 1, any status above 1 hides it; for finishType 2,
                    // status 4 or more hides it. Example: submitter, finishType 2, status 3 gives
                    // visible, and status 4 gives hidden.
                    int finishType = taskInfo.getFinishType();
                    if (isSubmitter(taskInfo.getSubmitterId())) {
                        if (finishType == 1 && taskInfo.getTaskStatus() > 1) {
                            mIvEditHandlePerson.setVisibility(View.GONE);
                        } else if (finishType == 2 && taskInfo.getTaskStatus() >= 4) {
                            mIvEditHandlePerson.setVisibility(View.GONE);
                        } else {
                            mIvEditHandlePerson.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mIvEditHandlePerson.setVisibility(View.GONE);
                    }
                    // Sends the gather date with the record query only when the intent's
                    // taskStatus is 4 or 5; otherwise it sends an empty string.
                    String gatherDate1 = "";
                    if (taskStatus == 4 || taskStatus == 5) {
                        gatherDate1 = gatherDate;
                    }
                    taskDetailService.listTaskOperationRecordsByTaskId(taskId, gatherDate1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case REFRESH_TASK_DETAILS:
            ((TaskDetailActivity) getActivity()).sendTaskStatusBroadcast();
            ((TaskDetailActivity) getActivity()).refreshTask();
            String gatherDate = this.gatherDate;
            taskDetailService.listTaskOperationRecordsByTaskId(taskId, gatherDate);
            break;

        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
