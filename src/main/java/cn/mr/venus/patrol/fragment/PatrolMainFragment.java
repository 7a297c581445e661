/*
 * Drives the screen for one patrol task. The task's JSON argument is parsed in onCreate, and the
 * buttons and child fragments are then set by task status: 1 is not started, 2 is in progress, and
 * anything else is ended. A five-minute timer requests statistics that fill the finished and
 * unfinished counts and the rate. The start and finish buttons call handlePatrol, and server
 * replies come back through mHandler. Finishing is a chain: statistics, then a prompt about
 * unvisited objects, then a location status check, then an optional confirmation, then the finish
 * request. The isSubmitOpt flag links each step of that chain to the next.
 */
package cn.mr.venus.patrol.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mr.venus.InitApplication;
import cn.mr.venus.R;
import cn.mr.venus.SystemConstant;
import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.patrol.PatrolBaseFragment;
import cn.mr.venus.patrol.PatrolHttpService;
import cn.mr.venus.patrol.PatrolLineActivity;
import cn.mr.venus.patrol.db.PatrolLocHelper;
import cn.mr.venus.patrol.dto.PatrolBatchInfoDto;
import cn.mr.venus.patrol.dto.PatrolTaskDto;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.widget.ExpandableLayout;

import java.util.Timer;
import java.util.TimerTask;

public class PatrolMainFragment extends PatrolBaseFragment implements View.OnClickListener {
    private Button mBtnStart;
    private Button mBtnStop;
    private Button mBtnFinish;
    private TextView mTvTargetUnfinished;
    private TextView mTvTargetFinished;
    private TextView mtvTargetRate;
    private ExpandableLayout mExpandableLayout;
    private LinearLayout mLayoutFooter;
    /**
     * Holds the Boolean from the start-task reply. It is reset to false only after the new task
     * data has been handed to a PatrolLineActivity host.
     */
    public Boolean  isStartOpt=false;
    /**
     * True while a submit flow is waiting for its statistics reply. It separates that reply from
     * the timer's silent polls and is cleared when the user cancels or the server returns an
     * unhandled code.
     */
    private boolean isSubmitOpt = false;
    /**
     * Assigned in onAttach, which runs before onCreateView, so showViewByPatrolStatus can use it
     * for the local patrol-location database.
     */
    InitApplication initApplication;
    /**
     * The timer and its task are created together in startStatisticsTimer and cleared together in
     * stopStatisticsTimer.
     */
    private Timer statisticsTimer;
    private TimerTask statisticsTimerTask;
    public PatrolMainFragment() {
        // Required empty public constructor
        super();
    }

    /**
     * Stores the task JSON under "interact_data", the same key onCreate reads back.
     */
    public static PatrolMainFragment newInstance(String interactData) {
        PatrolMainFragment fragment = new PatrolMainFragment();
        Bundle args = new Bundle();
        args.putString("interact_data", interactData);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.setInteractData(getArguments().getString("interact_data"));
        }

        Log.i("PatrolMainFragment", "patrol main fragment data"+interactData);
        // If the JSON fails to parse, the exception is only printed. The null checks on patrolTask
        // in showViewByPatrolStatus, handlePatrol and queryPatrolTaskStatistics guard that case.
        try {
            patrolTask = GsonUtils.getGson().fromJson(interactData, PatrolTaskDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mHandler is a field initializer, so it already exists here. Every service reply is
        // delivered to it as a Message.
        patrolHttpService = new PatrolHttpService(getActivity(), mHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_patrol_main, container, false);
        mBtnStart = (Button) view.findViewById(R.id.btn_start);
        mBtnStop = (Button) view.findViewById(R.id.btn_stop);
        mBtnFinish = (Button) view.findViewById(R.id.btn_finish);
        mBtnStart.setOnClickListener(this);
        mBtnStop.setOnClickListener(this);
        mBtnFinish.setOnClickListener(this);
        // Stop and finish start hidden; showViewByPatrolStatus or the start reply may later reveal
        // finish.
        mBtnStop.setVisibility(View.GONE);
        mBtnFinish.setVisibility(View.GONE);
        mLayoutFooter = (LinearLayout) view.findViewById(R.id.ll_patrol_footer);
        mTvTargetUnfinished = (TextView) view.findViewById(R.id.tv_patrol_target_unfinished);
        mTvTargetFinished = (TextView) view.findViewById(R.id.tv_patrol_target_finished);
        mtvTargetRate = (TextView) view.findViewById(R.id.tv_patrol_target_finishrate);
        mExpandableLayout = (ExpandableLayout) view.findViewById(R.id.expand_layout);

        TextView labelNotPatrolTarget = (TextView) view.findViewById(R.id.label_not_patrol_target);
        // The two labels add the prefixes 未 (not yet) and 已 (already) to the shared patrol and
        // work-object terms.
        labelNotPatrolTarget.setText("未" + SystemConstant.TERM_PATROL + SystemConstant.TERM_WORKOBJ);
        TextView labelPatrolTarget = (TextView) view.findViewById(R.id.label_patrol_target);
        labelPatrolTarget.setText("已" + SystemConstant.TERM_PATROL + SystemConstant.TERM_WORKOBJ);

        // Must run after every view above is bound, because it changes their visibility.
        showViewByPatrolStatus();
        return view;
    }


    /**
     * Status 1 shows start and the map, status 2 shows the map and possibly finish, and any other
     * status shows only the collected-info fragment. A null task leaves the defaults set in
     * onCreateView.
     */
    private void showViewByPatrolStatus() {
        if (patrolTask != null) {
            if (1 == patrolTask.getStatus()) {    //未开始的：显示开始按钮及轨迹页
                mBtnStart.setVisibility(View.VISIBLE);
                setFragmentContainer();
            } else {
                mBtnStart.setVisibility(View.GONE);
                if (2 == patrolTask.getStatus())  //进行中：显示底部（完成）按钮
                {
                    try {
                        setFragmentContainer();
                        // Finish appears only for tasks whose template id equals "none"; other
                        // in-progress tasks keep it hidden.
                        if ("none".equals(patrolTask.getTemplateId()))
                            mBtnFinish.setVisibility(View.VISIBLE);
                        // Inserts the task id into the local start list only if it is absent, so
                        // reopening an in-progress task adds no duplicate row. Database errors are
                        // printed and ignored.
                        if (!initApplication.getPatrolLocDBHelper().queryPatrolStartList().contains(patrolTask.getId())) {
                            initApplication.getPatrolLocDBHelper().insertPatrol(patrolTask.getId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else                               //已结束的：采集信息展示
                {
                    // A finished task has no actions, so the footer and expand control are hidden
                    // and only the info fragment is shown.
                    mLayoutFooter.setVisibility(View.GONE);
                    mExpandableLayout.setExpandVisible(View.GONE);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    PatrolInfoFragment infoFragment = new PatrolInfoFragment();
                    infoFragment.setInteractData(interactData);
                    transaction.replace(R.id.fl_outter_info, infoFragment);
                    transaction.commit();
                }
            }
        }
    }

    /**
     * Puts the map fragment in fl_outter and a hidden info fragment in fl_outter_info using the
     * activity's fragment manager. The expand listener then shows or hides the info fragment.
     */
    private void setFragmentContainer() {
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        PatrolAmapFragment amapFragment = new PatrolAmapFragment();
        amapFragment.setInteractData(interactData);
        transaction.replace(R.id.fl_outter, amapFragment);
        final PatrolInfoFragment infoFragment = new PatrolInfoFragment();
        infoFragment.setInteractData(interactData);
        transaction.replace(R.id.fl_outter_info, infoFragment);
        // Hiding the info fragment in the same transaction keeps only the map visible until the
        // layout is first expanded.
        transaction.hide(infoFragment);
        transaction.commit();

        mExpandableLayout.setOnExpandListener(new ExpandableLayout.OnExpandListener() {
            @Override
            public void open() {
                fm.beginTransaction().show(infoFragment).commit();
            }

            @Override
            public void closed() {
                fm.beginTransaction().hide(infoFragment).commit();
            }
        });

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts polling once the count views exist; the first query runs about 100 ms later.
        startStatisticsTimer();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentInteractionListener; attaching to any other
        // host throws.
        if (context instanceof FragmentInteractionListener) {
            interactionListener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        initApplication = (InitApplication) getActivity().getApplication();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels polling so the timer thread stops calling the service after the fragment leaves
        // its activity.
        stopStatisticsTimer();
        interactionListener = null;
    }

    @Override
    public void onClick(View v) {
        // Start and finish share handlePatrol, which picks its action from the task status; stop
        // does nothing.
        if (v.getId() == R.id.btn_start) {
            handlePatrol();
        } else if (v.getId() == R.id.btn_stop) {

        } else if (v.getId() == R.id.btn_finish) {
            handlePatrol();
        }
    }

    /**
     * Maps two flags to button visibility: started-not-finished shows stop and finish,
     * started-and-finished shows start and finish, and anything else shows only start.
     */
    private void setPatrolOpert(boolean isStarted, boolean isFinished) {
        if (isStarted && !isFinished) {
            mBtnStart.setVisibility(View.GONE);
            mBtnStop.setVisibility(View.VISIBLE);
            mBtnFinish.setVisibility(View.VISIBLE);
        } else if (isStarted && isFinished) {
            mBtnStart.setVisibility(View.VISIBLE);
            mBtnStop.setVisibility(View.GONE);
            mBtnFinish.setVisibility(View.VISIBLE);
        } else {
            mBtnStart.setVisibility(View.VISIBLE);
            mBtnStop.setVisibility(View.GONE);
            mBtnFinish.setVisibility(View.GONE);
        }
    }

    /**
     * The reply arrives as QUERY_PATROL_TASK_STATISTICS; isSilent is passed to the service
     * unchanged.
     */
    public void queryPatrolTaskStatistics(boolean isSilent) {
        if (patrolTask != null) {
            patrolHttpService.queryPatrolTaskStatistics(patrolTask.getPatrolBatchId(), patrolTask.getId(), patrolTask.getStatus(), isSilent);
        }
    }

    /**
     * Each part is created only if null, so repeated calls schedule one timer. The period is 5 *
     * 60 * 1000 = 300000 ms, and run executes on the timer's own thread.
     */
    public void startStatisticsTimer() {
        if (statisticsTimerTask == null) {
            statisticsTimerTask = new TimerTask() {
                @Override
                public void run() {

                        queryPatrolTaskStatistics(true);


                }
            };
        }
        if (statisticsTimer == null) {
            statisticsTimer = new Timer("statistics");
            statisticsTimer.scheduleAtFixedRate(statisticsTimerTask, 100, 5 * 60 * 1000);
        }
    }

    /**
     * Both are nulled after cancelling because a cancelled java.util.Timer cannot take new tasks,
     * so a later start must build fresh ones.
     */
    public void stopStatisticsTimer() {
        if (statisticsTimerTask != null && statisticsTimer != null) {
            statisticsTimerTask.cancel();
            statisticsTimer.cancel();
            statisticsTimerTask = null;
            statisticsTimer = null;
        }
    }

    /**
     * Status 1 sends a start request with coordinates 0,0. Status 2 with finish visible begins the
     * submit flow. The status only becomes 2 when mHandler processes the start reply later, so one
     * click on start cannot also submit.
     */
    private void handlePatrol() {
        if (patrolTask == null) {
            return;
        }
        if (1 == patrolTask.getStatus()) {
            patrolHttpService.handlePatrolTask(patrolTask, 0.0d, 0.0d);
        }

        if(mBtnFinish.getVisibility() == View.VISIBLE) {
            if (2 == patrolTask.getStatus()) {
                isSubmitOpt = true;
                queryPatrolTaskStatistics(false);
            }
        }
   }

    private void submitPatrolStatisticsPrompt(PatrolBatchInfoDto batchInfoDto) {
        // For example, total 10 and finished 7 gives 3 and a confirmation dialog. A result of 0 or
        // less goes straight to the status check.
        int unpatrolCount = batchInfoDto.getTotalAmount() - batchInfoDto.getFinishedAmount();
        if (unpatrolCount > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("您还有" + unpatrolCount + "个" + SystemConstant.TERM_WORKOBJ + "未" + SystemConstant.TERM_PATROL + ", 是否提交?");
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining ends the submit flow, so the next statistics reply only refreshes
                    // the counts.
                    isSubmitOpt = false;
                }
            });
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkPatrolStatus();

                }
            });
            builder.create();
            builder.show();
        } else {
            checkPatrolStatus();
        }
    }

    /**
     * Uses the cached longitude and latitude, or 0,0 when no cache exists. The reply arrives as
     * CHECK_PATROL_TASK_STATUS.
     */
    private void checkPatrolStatus() {
        double x = 0.0d;
        double y = 0.0d;
        GeolocationCache geolocationCache = initApplication.getGeolocationCache();
        if (geolocationCache != null) {
            x = geolocationCache.getLongitude();
            y = geolocationCache.getLatitude();
        }
        patrolHttpService.checkPatrolTaskStatus(patrolTask.getId(), x, y);

    }

    /**
     * Shown for status codes 4 and 6. Cancel ends the submit flow and confirm sends the finish
     * request.
     */
    private void submitPatrolPrompt(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isSubmitOpt = false;
            }
        });
        builder.setPositiveButton("确认提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                 submitPatrol();
            }
        });
        builder.create();
        builder.show();
    }

    private void submitPatrol() {
        // The reply arrives as FINISH_PATROL_TASK.
        patrolHttpService.finishPatrolTask(patrolTask.getId());
    }

    /**
     * Forwards data to the host only while attached, since onDetach clears the listener.
     */
    public void onButtonPressed(String data) {
        if (interactionListener != null) {
            interactionListener.onFragmentInteraction(data);
        }
    }


    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, normally
     * the main thread. This lets the cases below update views and show dialogs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PatrolHttpService.HANDLE_PATROL_TASK: // 开始巡检结果
                    isStartOpt = (Boolean)msg.obj;
                    if (isStartOpt) {
                        try {
                            Toast.makeText(getActivity(), "开始记录您的当天" + SystemConstant.TERM_PATROL + "轨迹", Toast.LENGTH_SHORT).show();
                            // Records the task in the location database through the
                            // PatrolLocHelper singleton, as showViewByPatrolStatus does for tasks
                            // already in progress.
                            PatrolLocHelper.getInstance(getActivity()).insertPatrol(patrolTask.getId());
                            mBtnStart.setVisibility(View.GONE);
                            if ("none".equals(patrolTask.getTemplateId()))
                                mBtnFinish.setVisibility(View.VISIBLE);
                            else
                                mBtnFinish.setVisibility(View.GONE);

                            // Updates the local copy to in-progress and re-serializes it. Later
                            // clicks then follow the finish path, and the activity preloads with
                            // current data.
                            patrolTask.setStatus(2);
                            interactData = GsonUtils.getGson().toJson(patrolTask);
                            FragmentActivity activity = getActivity();
                            if (activity instanceof PatrolLineActivity) {
                                ((PatrolLineActivity) activity).preLoadWeb(interactData);
                                isStartOpt = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case PatrolHttpService.FINISH_PATROL_TASK: // 完成巡检结果
                    boolean isFinished = (Boolean) msg.obj;
                    if(isFinished) {
                        try {
                            // Removes the task's local location record before returning to the
                            // previous screen.
                            initApplication.getPatrolLocDBHelper().deletePatrol(patrolTask.getId());
                            if(getActivity() instanceof PatrolLineActivity)
                                ((PatrolLineActivity)getActivity()).backEvent();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case PatrolHttpService.QUERY_PATROL_TASK_STATISTICS: // 巡检统计结果
                    PatrolBatchInfoDto patrolBatchInfoDto = (PatrolBatchInfoDto) msg.obj;
                    if (patrolBatchInfoDto != null) {
                        // Only the reply to a submit request opens the prompt. The flag is cleared
                        // first so a timer poll arriving later just updates the counts.
                        if (isSubmitOpt) {
                            isSubmitOpt = false;
                            submitPatrolStatisticsPrompt(patrolBatchInfoDto);
                        }
                        int finished = patrolBatchInfoDto.getFinishedAmount();
                        mTvTargetFinished.setText(finished + "个");
                        // Uses the same total minus finished subtraction as
                        // submitPatrolStatisticsPrompt, so the shown count matches the dialog.
                        int unfinished = patrolBatchInfoDto.getTotalAmount() - patrolBatchInfoDto.getFinishedAmount();
                        mTvTargetUnfinished.setText(unfinished + "个");
                        String rate = patrolBatchInfoDto.getFinishedRate();
                        mtvTargetRate.setText(rate + "");
                    }
                    break;
                case PatrolHttpService.CHECK_PATROL_TASK_STATUS: // 提交前状态检查结果
                    ResponseData responseData = (ResponseData) msg.obj;
                    if (responseData != null) {
                        try {
                            // Code 5 submits at once, 4 and 6 ask for confirmation, and any other
                            // code shows the server message and ends the flow. A failed cast is
                            // caught and printed.
                            int code = (Integer) responseData.getData();
                            if (5 == code) {
                                submitPatrol();
                            } else if (4 == code) {
                                String msgCode4 = "您不在" + SystemConstant.TERM_PATROL + "地理范围内，是否继续处理该" + SystemConstant.TERM_PATROL + "？";
                                submitPatrolPrompt(msgCode4);
                            } else if (6 == code) {
                                String msgCode6 = "未获取到" + SystemConstant.TERM_PATROL + "地理坐标，是否继续处理该" + SystemConstant.TERM_PATROL + "？";
                                submitPatrolPrompt(msgCode6);
                            } else {

                                isSubmitOpt = false;
                                Toast.makeText(getActivity(), responseData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };
}
