/*
 * Screen for changing a task's visit time. Intent extras supply the task id and the required
 * finish time shown as text. When jump_flag is "OrgUserTreeActivity", they also supply a candidate
 * list. When the picker reports a time, the time gets seconds appended and is checked against now.
 * Then either every candidate gets a dispatch date and the whole candidate list is posted, or only
 * the task's dispatch date is posted. On success the screen sets RESULT_OK and finishes.
 */
package cn.mr.venus.taskdetails;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.dao.HomeCalendarTaskReadStatusDao;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.taskdetails.dto.MobileTaskCandidateDto;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.datepicker.CalendarAndTimeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ModServiceTimeActivity extends BaseVenusActivity {

    private CalendarAndTimeView calendarAndTimeView;
    private TextView tvRequiredFinishTime;
    private String requiredFinishTime;
    private String dispatchTime;
    private String jump_flag;
    private ArrayList<MobileTaskCandidateDto> modifyCandidateList;
    private MobileLoginUserDto userInfo;
    private String taskId;
    /**
     * Set true when the logged-in user's id appears among the candidates. It decides whether the
     * local read-status entry for the task survives.
     */
    private boolean isMyCandidate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_service_time);
        initView();
        initListener();
        // Runs after initListener, but the listener only fires on a user pick, so taskId and the
        // candidate list are filled by then.
        initData();
    }

    private void initView() {
        calendarAndTimeView = findViewById(R.id.CalendarAndTimeView);
        // The picker opens preset to 09:00.
        calendarAndTimeView.initTimePickView("09:00");
        tvRequiredFinishTime = findViewById(R.id.tv_required_finishTime);
        userInfo = UIUtils.getContext().getUserInfo();
    }

    private void initData() {
        initTitleBar("修改上门时间",true);
        jump_flag = getIntent().getStringExtra("jump_flag");
        if(!StringUtils.isEmpty(jump_flag)){
            if("OrgUserTreeActivity".equals(jump_flag)){
                // The list is loaded only under this flag. The listener's candidate branch uses
                // the same flag check, so it reads the list only when it was loaded.
                modifyCandidateList = (ArrayList<MobileTaskCandidateDto>) getIntent().getSerializableExtra("MSELECTED_MAP");
            }
        }
        requiredFinishTime = getIntent().getStringExtra("requiredFinishTime");
        taskId = getIntent().getStringExtra("taskID");
        tvRequiredFinishTime.setText(requiredFinishTime);

    }

    private void initListener() {
        calendarAndTimeView.setCalendarAndTimeListenr(new CalendarAndTimeView.CalendarAndTimeListener() {
            @Override
            public void getCalendarAndTime(String params) {
                // The field keeps the raw picker string, which is later returned to the caller.
                // The local variable below shadows it with the seconds-appended form used for
                // validation and for both requests.
                dispatchTime = params;
                String dispatchTime = StringUtils.getDispatchTimeWithSecond(ModServiceTimeActivity.this.dispatchTime);
                // A time earlier than now ends here with a toast, and no request is sent.
                if(!checkTime(dispatchTime))return;
                if(!StringUtils.isEmpty(jump_flag) && "OrgUserTreeActivity".equals(jump_flag)) {
                    //需要调用修改候选人接口
                    for (int i = 0; i < modifyCandidateList.size(); i++) {
                        String dispatchDate = modifyCandidateList.get(i).getDispatchDate();
                        // A candidate without a date receives the newly picked time. A candidate
                        // that already has a date keeps it, reformatted by getDispatchTime.
                        if(StringUtils.isEmpty(dispatchDate)){
                            modifyCandidateList.get(i).setDispatchDate(dispatchTime);
                        }else {
                            String dispatchDateTime = StringUtils.getDispatchTime(dispatchDate);
                            modifyCandidateList.get(i).setDispatchDate(dispatchDateTime);
                        }
                    }
                    for (MobileTaskCandidateDto dto :
                            modifyCandidateList) {
                        // Any match sets the flag.
                        if(userInfo.getUserId().equals(dto.getUserId())){
                            isMyCandidate = true;
                        }
                    }
                    modifyCandidateDispatchTime();
                }else {
                    modDispatchDate(dispatchTime);
                }
            }
        });
    }
    //修改候选人信息及上门时间
    private void modifyCandidateDispatchTime() {
        HashMap<String, Object> params = HttpUtil.initBaseRequest();
        params.put("taskId", taskId);
        params.put("candidates",modifyCandidateList);
        SendRequeUtil.getInstance().sendPostRequest("https://venus-api.example/task/mobile/core/taskMgmt/modifyTaskCandidates.do", params, new ReqSuccess() {
            @Override
            public void success(Object data) {
                ToastUtils.showStr("修改成功");
                Intent intent = new Intent();
                setResult(RESULT_OK,intent);
                if(!isMyCandidate){
                    // When the current user is not among the candidates, the task's local
                    // read-status record is deleted.
                    HomeCalendarTaskReadStatusDao.getInstance().deleteTask(taskId);
                }
                finish();
            }
        },this,true);

    }
    //修改上门时间
    private void modDispatchDate(final String dispatchTime) {
        HashMap<String, Object> params = HttpUtil.initBaseRequest();
        params.put("taskId", taskId);
        params.put("dispatchDate", dispatchTime);
        SendRequeUtil.getInstance().sendPostRequest("https://venus-api.example/task/mobile/core/taskMgmt/modifyDispatchDate.do", params, new ReqSuccess() {
            @Override
            public void success(Object data) {
                Intent intent = new Intent();
                // Hands back the raw picker string, not the seconds-appended value that was sent
                // to the server.
                intent.putExtra("time",ModServiceTimeActivity.this.dispatchTime);
                setResult(RESULT_OK,intent);
                ToastUtils.showStr("修改成功");
                finish();
            }
        },this,true);

    }
    /**
     * 校验时间
     */
    private boolean checkTime(String dispatchTime) {
        String currentTimes = StringUtils.dateFormat.format(new Date());
        // A result of 1 is treated as "now is later than the picked time". Any other result,
        // including equal times, passes.
        int result = StringUtils.compareDate(currentTimes, dispatchTime);
        if (result == 1) {
            ToastUtils.showStr("上门时间不能早于当前时间");
            return false;
        }
        return true;
    }
}
