/*
 * Shows the details of one patrol task and lets the user start it. onCreate parses the JSON
 * interact data into patrolTask; onCreateView hides or shows the action bar and buttons by patrol
 * type and status; onViewCreated creates a PatrolHttpService bound to mHandler and asks it for the
 * task's plan. Replies come back as Messages: a plan reply adds label rows through setInfoView and
 * addInfoItem, and a successful start sets the task status to 2, serializes it again and passes it
 * to PatrolEachActivity.preLoadWeb. patrolTask, interactData and patrolHttpService are fields
 * inherited from the base class.
 */
package cn.mr.venus.patrol.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.InitApplication;
import cn.mr.venus.R;
import cn.mr.venus.SystemConstant;
import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.patrol.PatrolBaseFragment;
import cn.mr.venus.patrol.PatrolEachActivity;
import cn.mr.venus.patrol.PatrolHttpService;
import cn.mr.venus.patrol.PatrolTargetActivity;
import cn.mr.venus.patrol.dto.PatrolPlanDto;
import cn.mr.venus.patrol.dto.PatrolTaskDto;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.widget.FormEditText;

public class PatrolInfoFragment extends PatrolBaseFragment implements View.OnClickListener {
    private LinearLayout mLayoutPatrolInfo;
    private Button mBtnStart, mBtnFinish;
    /**
     * Holds the last start result; set back to false once a PatrolEachActivity host has received
     * the updated data.
     */
    public Boolean isStartOpt = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * replies are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case PatrolHttpService.QUERY_PATROL_PLAN_INFO:
                    // A null plan is ignored; an exception part-way through setInfoView is printed
                    // and leaves the rows added so far.
                    PatrolPlanDto planDto = (PatrolPlanDto) msg.obj;

                    if (planDto != null) {
                        try {
                            setInfoView(planDto);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case PatrolHttpService.HANDLE_PATROL_TASK:
                    isStartOpt = (Boolean)msg.obj;

                    if (isStartOpt) {
                        mBtnStart.setVisibility(View.GONE);
                        mBtnFinish.setVisibility(View.GONE);
                        // Status changes locally only, e.g. task JSON with "status":1 is sent on
                        // as "status":2, so the handle page receives the started state.
                        patrolTask.setStatus(2);
                        interactData = GsonUtils.getGson().toJson(patrolTask);

                        FragmentActivity activity = getActivity();

                        // With any other host activity the data is not forwarded and isStartOpt
                        // stays true.
                        if (activity instanceof PatrolEachActivity) {
                            ((PatrolEachActivity) activity).preLoadWeb(interactData);
                            isStartOpt = false;
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    public PatrolInfoFragment() {
    }

    public static PatrolInfoFragment newInstance(String interactData) {
        PatrolInfoFragment fragment = new PatrolInfoFragment();
        Bundle args = new Bundle();
        args.putString("interact_data", interactData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            setInteractData(getArguments().getString("interact_data"));
        }

        try {
            // If parsing fails, patrolTask stays null: the type-based setup below is skipped and
            // queryPatrolPlanInfo sends nothing.
            patrolTask = GsonUtils.getGson().fromJson(interactData, PatrolTaskDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patrol_info, container, false);

        mLayoutPatrolInfo = (LinearLayout) view.findViewById(R.id.ll_patrol_info);

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_patrol_opt);
        mBtnStart = (Button) view.findViewById(R.id.btn_start);
        mBtnFinish = (Button) view.findViewById(R.id.btn_finish);
        // Each branch in this file keeps the finish button GONE; the start button's visibility
        // depends on the task.
        mBtnFinish.setVisibility(View.GONE);
        mBtnStart.setOnClickListener(this);

        if (patrolTask != null) {

            // Type 1 shows the action bar with the start button only at status 1; type 2 gets a
            // white background and no bar; any other type shows the bar with the layout's default
            // start-button visibility.
            if (1 == patrolTask.getPatrolType()) {
                linearLayout.setVisibility(View.VISIBLE);

                if (1 == patrolTask.getStatus()) {
                    mBtnStart.setVisibility(View.VISIBLE);
                    mBtnFinish.setVisibility(View.GONE);
                } else {
                    mBtnStart.setVisibility(View.GONE);
                    mBtnFinish.setVisibility(View.GONE);
                }

            } else if (2 == patrolTask.getPatrolType()) {
                mLayoutPatrolInfo.setBackgroundResource(R.color.white);
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here so replies can only arrive once mLayoutPatrolInfo exists, since setInfoView
        // adds rows to it.
        patrolHttpService = new PatrolHttpService(getActivity(), mHandler);
        queryPatrolPlanInfo();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionListener) {
            interactionListener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_start:
                handlePatrol();
                break;
            default:
                break;
        }
    }

    private void setInfoView(PatrolPlanDto planDto) {
        // Rows are appended in call order, so each plan reply adds a fresh set after any rows
        // already present.
        addInfoItem(SystemConstant.TERM_PATROL + "单流水号", patrolTask.getCode());
        addInfoItem("制定人", planDto.getCreator());
        addInfoItem(SystemConstant.TERM_PATROL + "流水号", planDto.getCode());
        addInfoItem("计划描述", planDto.getDescription());
        addInfoItem("开始日期", planDto.getStartTime());
        addInfoItem("结束日期", planDto.getEndTime());
        // Frequency text is joined directly, e.g. 3 and description D give "3D/次".
        addInfoItem("频率", planDto.getPatrolFrequence() + planDto.getFrequenceTypeDesc() + "/次");

        // Only type 1 gets a clickable target row; a null target DTO throws here and the row is
        // skipped.
        if (patrolTask != null && 1 == patrolTask.getPatrolType()) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder();

            try {
                spannableString.append(patrolTask.getPatrolTaskTargetDto().getTaskTargetName());

                Drawable nextDrawable = getResources().getDrawable(R.drawable.ic_patrol_target);
                // setCompoundDrawables does not size the drawable, so its bounds are set to its
                // minimum size first.
                nextDrawable.setBounds(0, 0, nextDrawable.getMinimumWidth(), nextDrawable.getMinimumHeight());

                FormEditText formTextView = addInfoItem(SystemConstant.TERM_WORKOBJ, spannableString.toString());
                TextView textView = formTextView.getTvContent();
                textView.setCompoundDrawables(null, null, nextDrawable, null);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), PatrolTargetActivity.class);
                        intent.putExtra("patrol_task", patrolTask);
                        // REORDER_TO_FRONT brings an existing PatrolTargetActivity forward instead
                        // of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        getActivity().startActivity(intent);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private FormEditText addInfoItem(String title, String content) {
        FormEditText formEditText = new FormEditText(getActivity());
        formEditText.setFormTvItem(title, content);
        formEditText.setSize(14.2f);
        mLayoutPatrolInfo.addView(formEditText);

        return formEditText;
    }

    public void queryPatrolPlanInfo() {
        if (patrolTask != null) {
            patrolHttpService.queryPatrolPlanInfo(patrolTask.getPatrolPlanId());
        }
    }

    private void handlePatrol() {

        // The start request carries 0.0, 0.0 coordinates; its outcome arrives as
        // HANDLE_PATROL_TASK in mHandler.
        if (1 == patrolTask.getStatus()) {
            patrolHttpService.handlePatrolTask(patrolTask, 0.0, 0.0);
        }

        if(mBtnFinish.getVisibility() == View.VISIBLE){
            if (2 == patrolTask.getStatus()) {

                double latitude = 0;
                double longitude = 0;

                InitApplication initApp = (InitApplication) getActivity().getApplication();
                GeolocationCache cache = initApp.getGeolocationCache();

                // Without a cached location both coordinates stay 0; note the call below passes
                // longitude before latitude.
                if(cache != null) {
                    latitude = cache.getLatitude();
                    longitude = cache.getLongitude();
                }

                patrolHttpService.checkPatrolTaskStatus(patrolTask.getId(), longitude, latitude);
            }
        }
    }

    private void submitPatrol() {
       // Asks the service to finish the task identified by its id.
       patrolHttpService.finishPatrolTask(patrolTask.getId());
    }
}
