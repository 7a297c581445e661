/*
 * Drives the home screen: it reads cached permission JSON to build a floating sector menu, a grid
 * of important menus with counts and a row of top icons, then loads several task lists from the
 * server into field lists. Adapters are created in initView over those same list objects, so every
 * success callback clears and refills the list in place and then notifies the adapter. initData
 * sends the first requests and registers a broadcast receiver, and initListener wires the list,
 * calendar, date, refresh and sort events. A message badge adds the local message count to the
 * server's unread announcements. A QR scan flow resolves a scanned short link, reads its query
 * parameters, asks the user to confirm, and only then posts a registration request.
 */
package cn.mr.venus.main;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mr.venus.MyMaterialCalendarView;
import cn.mr.venus.R;
import cn.mr.venus.ScanResultActivity;
import cn.mr.venus.cacheservice.CacheType;
import cn.mr.venus.cacheservice.JsonCacheService;
import cn.mr.venus.dao.MessageTableDao;
import cn.mr.venus.dto.ImageResDto;
import cn.mr.venus.dto.MobilePermCategoryDto;
import cn.mr.venus.dto.MobilePermissionDto;
import cn.mr.venus.dto.MobilePermsDto;
import cn.mr.venus.dto.MobileUnAcceptedTaskListDto;
import cn.mr.venus.dto.PointDto;
import cn.mr.venus.geo.GeoJsonPoint;
import cn.mr.venus.geo.GeoPoint;
import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.http.MobilePaginationDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.MyHttpBuilder;
import cn.mr.venus.http.myRetrofit.interfaces.ReqError;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.main.message.AnnouncementDto;
import cn.mr.venus.main.message.MessageObserver;
import cn.mr.venus.taskdetails.TaskDetailActivity;
import cn.mr.venus.taskdetails.dto.MobileTaskListDto;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ImageUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.BaseFragment;
import cn.mr.venus.widget.MyGridView;
import cn.mr.venus.widget.MyListView;
import cn.mr.venus.widget.pulltorefresh.PullToRefreshBase;
import cn.mr.venus.widget.pulltorefresh.PullToRefreshScrollView;
import cn.mr.venus.widget.selectmenu.ButtonData;
import cn.mr.venus.widget.selectmenu.ButtonEventListener;
import cn.mr.venus.widget.selectmenu.SectorMenuButton;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pub.devrel.easypermissions.EasyPermissions;

public class HomeFragment extends BaseFragment implements MessageObserver, EasyPermissions.PermissionCallbacks {

    /**
     * Shared instance handed out by getInstance; onDestroy clears it only while it still points at
     * the fragment being destroyed, so a newer instance is never dropped by an older one.
     */
    private static HomeFragment instance=null;

    protected SectorMenuButton sectorMenuButton;
    /**
     * Suspended-menu permission entries parsed from the cached JSON in initSpenderMeun.
     */
    protected List<MobilePermissionDto> supenderPermissions;
    /**
     * Children of the first suspended-menu entry with code "A21"; it stays null when no entry
     * matches, and then no sector buttons are set.
     */
    private List<MobilePermissionDto> addmenuChildrenPermis;
    /**
     * Lookup from CommonUtil that maps a permission's page URL to an activity Class and a
     * permission's icon key to an ImageResDto; the two kinds of value are cast at each use.
     */
    private Map<String, Object> permissionInfo;
    /**
     * Permission JSON read from the cache in initSpenderMeun and parsed again in
     * setMenuPermission, so initSpenderMeun must have run before setMenuPermission reads it.
     */
    private String permissionStr;

    /**
     * Request code given to EasyPermissions for the camera and Wi-Fi request; onPermissionsGranted
     * and onPermissionsDenied only act on this code.
     */
    public static final int RC_CAMERA_AND_WIFI = 19;
    /**
     * Request code for the scanner activity; onActivityResult only handles results that carry this
     * code.
     */
    public static final int REQUEST_CODE = 2000;
    /**
     * Filled just before the permission request; onPermissionsGranted compares the number of
     * granted permissions with its length.
     */
    private String[] cameraPerms;
    /**
     * Backing list of ccTasksAdapter; listCcToMeTasks refills it in place, because replacing the
     * object would leave the adapter on the old list.
     */
    private List<MobileCcTaskListDto> ccTaskList = new ArrayList<MobileCcTaskListDto>();  //传阅任务
    /**
     * Backing list of appointmentTasksAdapter, refilled in place by listUnDispatchTasks.
     */
    private List<MobileTaskListDto> noAppointmentTaskList= new ArrayList<MobileTaskListDto>(); //无预约时间任务
    /**
     * Grid entries for the important menus; setMenuPermission rebuilds it, and the count methods
     * write numbers into its items by code.
     */
    private List<PermissionDto> importantMenus= new ArrayList<PermissionDto>(); //重要菜单
    /**
     * Top-bar entries; the views for them are added only once, through imageViewArray.
     */
    private List<PermissionDto> topMenus= new ArrayList<PermissionDto>(); //顶部菜单
    private TextView mTvPromptMyTask;
    private TextView mTvPromptNoAppointmenttask;
    private  MyListView mMlvMyTask;
    private  MyListView mMlvNoAppointmenttask;
    private Button mBtnSearchUnDoTask;
    private MyGridView mMGvImportantMenu;
    /**
     * Tasks for the selected calendar day, shown by homeTimeLineAdapter; listDispatchToMeTasks
     * clears it and refreshCalenderTask refills it.
     */
    private List< MobileTaskListDto> mDispatchToMeTasksList=new ArrayList<>(); //派发任务
    private HomeImportantMenuAdapter importantMenuAdapter;
    private MyMaterialCalendarView mMcvCalendar;
    private  HomeTasksAdapter<MobileCcTaskListDto> ccTasksAdapter;
    private  HomeTasksAdapter<MobileTaskListDto> appointmentTasksAdapter;
    private RadioButton rbGrab;
    private RadioButton rbTask;
    private RadioGroup rg;
    private TextView mTvCurrentDate;
    private ImageView mIvEditDate;
    private Button mBtnCurrentDate;
    private MyListView mMlvDispatchToMeTasks;
    private ImageView mIvDispatchToMeTasks;
    /**
     * Day whose dispatched tasks are listed. It is set in initData and then by the calendar, the
     * today button and the date dialog, and reused by pull-to-refresh and by the read-status
     * broadcast.
     */
    private Date currentDate;
    private HomeTimeLineAdapter homeTimeLineAdapter;
    private DateSelectedDialog dateSelectedDialog;

    private LinearLayout mLlTitleBar;
    /**
     * Layout parameters shared by every top-bar FrameLayout; initData sets its right margin to 5
     * dp before any icon is added.
     */
    LinearLayout.LayoutParams mParams;
    /**
     * Request path for the unfinished-task count, taken from the permission with code "A16A03";
     * the count methods add it to the host, so it stays empty until setMenuPermission finds that
     * code.
     */
    private String URLUnFinishedTasks="";
    /**
     * Request path for the gather-task count, taken from the permission with code "A16A05".
     */
    private String URLGatherTasks="";
    /**
     * Request path for the finished-task count, taken from the permission with code "A16A04".
     */
    private String URLFinishedTasks="";
    private BroadcastReceiver receiver;
    /**
     * Badge total rebuilt by setMessageCount from the local message count plus unread
     * announcements.
     */
    private int messageCount=0;
    /**
     * Badge view created only when a top icon has code "A16A01"; while it is null, badge updates
     * are skipped.
     */
    private TextView messageTextView;
    /**
     * Top-bar views keyed by permission id, so calling setMenuPermission again does not add a
     * second icon with the same id.
     */
    private Map<String,View> imageViewArray;
    private PullToRefreshScrollView mSvRefresh;
    private CheckBox chSortTime;
    private MyListView lvOrderTask;
    private View taskRoot;
    private View grabTaskRoot;
    private GrabTasksAdapter grabTaskAdapter;
    private ProgressDialog progressDialog;
    /**
     * Registration body built by register and posted by next after the user confirms.
     */
    private HashMap<String, Object> parmas;
    private View noGrabTaskHint;
    /**
     * Floating-menu targets in the same order as the sector buttons; button index i maps to item i
     * - 1, because button 0 is the main add button.
     */
    private List<PermissionDto> permissionDtos;
    /**
     * Same list object that grabTaskAdapter shows; both sort methods reorder it in place, and
     * getUnacceptedTasks refills it in place.
     */
    private List<MobileUnAcceptedTaskListDto> unAcceptedTaskListDtos;

    /**
     * Returns the shared fragment, creating it under a class-level lock on the first call; the
     * second null check stops two threads that both passed the first check from creating two
     * instances.
     */
    public static HomeFragment getInstance() {
        if (instance == null) {
            synchronized (HomeFragment.class) {
                if (instance == null) {
                    instance = new HomeFragment();
                }
            }
        }
        return instance;
    }
    @Override
    public int bindLayout() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Runs the base setup first, then looks up every view, creates the adapters over the field
        // lists and builds the floating menu; the grab-task panel starts visible and the task
        // panel hidden.
        super.initView(view, savedInstanceState);
        // This dialog is reused by listDispatchToMeTasks and next; register only creates one with
        // its own title when this one is missing.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("正在加载...");

        mTvPromptMyTask = ((TextView)view.findViewById(R.id.tv_fh_promptmytask));
        mMlvMyTask = ((MyListView)view.findViewById(R.id.mlv_fh_mytask));

        mTvPromptNoAppointmenttask = ((TextView)view.findViewById(R.id.tv_fh_promptnoappointmenttask));
        mMlvNoAppointmenttask = ((MyListView)view.findViewById(R.id.mlv_fh_noappointmenttask));
        mBtnSearchUnDoTask = ((Button)view.findViewById(R.id.btn_fh_searchundotask));

        mMGvImportantMenu = ((MyGridView)view.findViewById(R.id.mgv_fh_importantmenu));

        mMcvCalendar = (MyMaterialCalendarView)view.findViewById(R.id.mcv_fh_calendar);
        rbGrab = (RadioButton)view.findViewById(R.id.rb_grab);
        rbTask = (RadioButton)view.findViewById(R.id.rb_task);
        rg = (RadioGroup)view.findViewById(R.id.rg);
        mTvCurrentDate = (TextView)view.findViewById(R.id.tv_fh_currentdate);
        mIvEditDate = (ImageView)view.findViewById(R.id.iv_fh_editdate);
        mBtnCurrentDate = (Button) view.findViewById(R.id.btn_fh_currentdate);
        mMlvDispatchToMeTasks = (MyListView)view.findViewById(R.id.mlv_fh_dispatchtometasks);
        mIvDispatchToMeTasks = (ImageView)view.findViewById(R.id.iv_fh_dispatchtometasks);
        dateSelectedDialog = new DateSelectedDialog(getActivity());
        mLlTitleBar = ((LinearLayout) view.findViewById(R.id.ll_fh_titlebar));
        mMcvCalendar.setTopbarVisible(false);
        // currentDate is first given a value in initData, so the label is set again whenever a
        // date is chosen.
        mTvCurrentDate.setText(StringUtils.getCurrentDate(currentDate));

        mSvRefresh = (PullToRefreshScrollView) view.findViewById(R.id.sv_fh_refresh);
        //悬浮按钮
        sectorMenuButton= (SectorMenuButton) view.findViewById(R.id.suspended_add);
        chSortTime = ((CheckBox) view.findViewById(R.id.cb_sort_time));

        lvOrderTask = ((MyListView) view.findViewById(R.id.lv_grab_order));

        taskRoot = view.findViewById(R.id.task_root);
        grabTaskRoot = view.findViewById(R.id.grab_task_root);
        noGrabTaskHint = view.findViewById(R.id.tv_no_grab_task);

        taskRoot.setVisibility(View.GONE);
        grabTaskRoot.setVisibility(View.VISIBLE);

        // Only a pull down from the top starts a refresh.
        mSvRefresh.setMode( PullToRefreshBase.Mode.PULL_FROM_START);

        // 我的任务
        ccTasksAdapter = new HomeTasksAdapter<MobileCcTaskListDto>(getActivity(), ccTaskList);
        mMlvMyTask.setAdapter(ccTasksAdapter);

        // 无预约时间任务
        appointmentTasksAdapter = new HomeTasksAdapter<MobileTaskListDto>(getActivity(), noAppointmentTaskList);
        mMlvNoAppointmenttask.setAdapter(appointmentTasksAdapter);

        // Created before the adapter so that getUnacceptedTasks and both sort methods work on the
        // list object the adapter shows.
        unAcceptedTaskListDtos = new ArrayList<>();
        grabTaskAdapter = new GrabTasksAdapter(mActivity, unAcceptedTaskListDtos);
        lvOrderTask.setAdapter(grabTaskAdapter);
        // Needs sectorMenuButton, which is looked up above.
        initSpenderMeun();
    }

    /**
     * 设置悬浮按钮菜单
     */
    private void initSpenderMeun() {
        JsonCacheService jsonCacheService = new JsonCacheService();
        // Reads the permission JSON that is cached under the Permission cache type.
        permissionStr = jsonCacheService.queryCacheData(CacheType.Permission.name());
        if (StringUtils.isEmpty(permissionStr)) {
            ToastUtils.showStr("权限获取失败");
        }
        // Parses the cached string as MobilePermsDto and keeps its permission category object,
        // which holds the suspended-menu entries.
        MobilePermCategoryDto info = GsonUtils.getGson().fromJson(permissionStr, MobilePermsDto.class).getPermissions();
        supenderPermissions = info.getSuspendedMenu();
        permissionInfo = CommonUtil.getPermissionInfo();
        // Walks the entries until the first one with the suspended-menu category and code "A21",
        // which shows the button and supplies the children. Each non-matching entry before it
        // hides the button, so with entries [X, A21] the button ends visible, and with [X, Y] it
        // ends hidden.
        for (MobilePermissionDto mobilePermissionDto : supenderPermissions) {
            if (mobilePermissionDto.getPermCategory() == PermissionEnum.SuspendedMenu.getPermCategory() && "A21".equals(mobilePermissionDto.getCode())) {
                addmenuChildrenPermis = mobilePermissionDto.getChildren();
                sectorMenuButton.setVisibility(View.VISIBLE);
                break;
            } else {
                sectorMenuButton.setVisibility(View.GONE);
            }
        }
        // Button order is the main add icon at index 0, then one task icon per child, then the
        // scan icon. Two children give [add, task, task, scan], that is indices 0 to 3.
        List<ButtonData> buttonDatas = new ArrayList<>();
        permissionDtos = new ArrayList<>();
        if (addmenuChildrenPermis != null && addmenuChildrenPermis.size() > 0) {

            for (MobilePermissionDto mobilePermissionDto : addmenuChildrenPermis) {
                PermissionDto permissionDto;
                // Looks up the activity class by the child's page URL and the icon resources by
                // its icon key in the same map.
                Class pageClass = (Class) permissionInfo.get(mobilePermissionDto.getPageUrl());
                ImageResDto imageResDto = (ImageResDto) permissionInfo.get(mobilePermissionDto.getIcon());
                // The selected image id from ImageResDto is passed for both image arguments of the
                // PermissionDto.
                int unSelectedImgId = imageResDto.getSelectedImgId();
                permissionDto = new PermissionDto(pageClass, null, mobilePermissionDto.getCode(), mobilePermissionDto.getName(), unSelectedImgId, unSelectedImgId, "-1", -1);
                permissionDtos.add(permissionDto);
            }
            // Main button of the sector menu, at index 0.
            ButtonData buttonData2 = ButtonData.buildIconButton(mActivity, R.mipmap.home_add, 0);
            buttonDatas.add(buttonData2);
            for (int i = 0; i < permissionDtos.size(); i++) {
                PermissionDto permissionDto = permissionDtos.get(i);
                ButtonData buttonData = ButtonData.buildIconButton(mActivity, R.mipmap.new_task, 0);
                buttonDatas.add(buttonData);
            }
            // Scan button, always last, at index permissionDtos.size() + 1.
            ButtonData buttonData1 = ButtonData.buildIconButton(mActivity, R.mipmap.scan_red, 0);
            buttonDatas.add(buttonData1);
            sectorMenuButton.setButtonDatas(buttonDatas);
        }
        sectorMenuButton.setButtonEventListener(new ButtonEventListener() {
            @Override
            public void onButtonClicked(int index) {

                // Indices 1 to size open the child page at index - 1. With two children, index 2
                // opens permissionDtos[1] and index 3 starts the scan; index 0 does nothing here.
                if (index >= 1 && index <= permissionDtos.size()) {
                    PermissionDto permissionDto = permissionDtos.get(index - 1);
                    Class cl = permissionDto.getCl();
                    Intent intent = new Intent(mActivity, cl);
                    startActivity(intent);
                }
                if (index == permissionDtos.size() + 1) {
                    // The scanner needs the camera and Wi-Fi-change permissions. When either is
                    // missing the request is made and the method returns, and onPermissionsGranted
                    // starts the scanner once both are granted.
                    cameraPerms = new String[]{Manifest.permission.CAMERA, Manifest.permission.CHANGE_WIFI_STATE};
                        if (!EasyPermissions.hasPermissions(mActivity, cameraPerms)) {
                        EasyPermissions.requestPermissions(mActivity, "拍照需要摄像头权限", RC_CAMERA_AND_WIFI,
                                cameraPerms);
                        return;
                    } else {
                        Intent intent = new Intent(mActivity, CaptureActivity.class);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                }
            }

            @Override
            public void onExpand() {

            }

            @Override
            public void onCollapse() {

            }
        });
    }

    @Override
    public void initData() {
        // Cache of top-bar views used by addImageViewNoRepeat; it is created before
        // setMenuPermission adds icons.
        imageViewArray = new HashMap<String,View>();
        mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Converts 5 dp to pixels to get the gap between top-bar icons.
        mParams.rightMargin = ImageUtils.dp2px(getActivity(),5);
        // Today's date starts as the selected day, and the calendar is set to it.
        currentDate = Calendar.getInstance().getTime();
        mMcvCalendar.setSelectedDate(currentDate);
        // The timeline adapter is bound to mDispatchToMeTasksList here, before
        // listDispatchToMeTasks fills that list.
        homeTimeLineAdapter = new HomeTimeLineAdapter(getActivity(),mDispatchToMeTasksList);
        mMlvDispatchToMeTasks.setAdapter(homeTimeLineAdapter);
        // These requests run asynchronously and their callbacks may arrive in any order; each one
        // writes only its own list or counts.
        this.listCcToMeTasks();
        this.listUnDispatchTasks();
        // Builds the menus and sends the three count requests for the codes it finds.
        this.setMenuPermission();
        this.listDispatchToMeTasks(currentDate);
        getUnacceptedTasks();
        // Listens for four task and message actions; onDestroy unregisters the receiver from the
        // same activity.
        receiver = new  MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_task_status_change");
        filter.addAction("action_task_read_status_change");
        filter.addAction("action_receive_message");
        filter.addAction("action_lauch_task_success");
        getActivity().registerReceiver(receiver, filter);
        // Registers the fragment for notice callbacks, which arrive in updateNoticeNum; onDestroy
        // removes it.
        UIUtils.getContext().addNoticeObserver(this);
    }

    /**
     * 获取菜单显示数字用的
     */
    private void getPermissionNumber() {
        // Refreshes the three grid counts with the paths that setMenuPermission stored; a path
        // still empty at this point sends the request to the bare host.
        this.countUnFinishedTasks();
        this.countGatherTasks();
        this.countFinishedTasks();
    }

    private void getTaskListInfo() {
        // Reloads the four lists; the counts are refreshed separately by getPermissionNumber.
        this.listCcToMeTasks();
        this.listUnDispatchTasks();
        this.listDispatchToMeTasks(currentDate);
        getUnacceptedTasks();
    }
    @Override
    protected void initListener() {
        mMlvMyTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes ccTaskList directly because the adapter shows that same
                // list.
                MobileCcTaskListDto mobileCcTaskListDto = ccTaskList.get(position);
                Intent intent = new  Intent(getActivity(), TaskDetailActivity.class);
                intent.putExtra("task_id",mobileCcTaskListDto.getDataId());
                // Cc tasks carry no gather date, so an empty string is passed instead.
                intent.putExtra("gatherDate","");
                startActivity(intent);
            }
        });
        mMlvNoAppointmenttask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the task details with the task's id, gather date and status.
                MobileTaskListDto mobileTaskListDto = noAppointmentTaskList.get(position);
                Intent intent = new  Intent(getActivity(), TaskDetailActivity.class);
                intent.putExtra("task_id",mobileTaskListDto.getDataId());
                intent.putExtra("gatherDate",mobileTaskListDto.getGatherDate());
                intent.putExtra("taskStatus",mobileTaskListDto.getTaskStatus());
                startActivity(intent);
            }
        });
        mMlvDispatchToMeTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobileTaskListDto mobileTaskListDto = mDispatchToMeTasksList.get(position);
                Intent intent = new  Intent(getActivity(), TaskDetailActivity.class);
                intent.putExtra("task_id",mobileTaskListDto.getDataId());
                intent.putExtra("gatherDate",mobileTaskListDto.getGatherDate());
                intent.putExtra("taskStatus",mobileTaskListDto.getTaskStatus());
                startActivity(intent);
            }
        });
        mBtnSearchUnDoTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new  Intent(getActivity(), HomeTaskSearchActivity.class);
                startActivity(intent);
            }
        });
        mMGvImportantMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only entries whose page URL resolved to a class open a page; the counts are
                // requested before leaving so they are up to date on return.
                PermissionDto permissionDto = importantMenus.get(position);
                if (permissionDto.getCl() != null) {
                    getPermissionNumber();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), permissionDto.getCl());
                    startActivity(intent);
                }
            }
        });
        mBtnCurrentDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps the calendar back to today, selects today and reloads that day's tasks.
                currentDate = Calendar.getInstance().getTime();
                mMcvCalendar.setCurrentDate(currentDate);
                mMcvCalendar.setSelectedDate(currentDate);
                mTvCurrentDate.setText(StringUtils.getCurrentDate(currentDate));
                listDispatchToMeTasks(currentDate);
            }
        });

        mMcvCalendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // Tapping a calendar day makes it the current day and reloads its tasks.
                currentDate = date.getDate();
                mTvCurrentDate.setText(StringUtils.getCurrentDate(date.getDate()));
                listDispatchToMeTasks(date.getDate());
            }
        });
        dateSelectedDialog.setDateSelectedListener(new DateSelectedDialog.DateSelectedListener() {
            @Override
            public void dateSelected(String selectedDate) {

                try {
                    // The dialog returns a date string without a time part. If it can't be parsed,
                    // the exception is thrown before currentDate is assigned, so the current day
                    // and the calendar stay as they were.
                    currentDate = StringUtils.dateFormat_notime.parse(selectedDate);
                    mMcvCalendar.setCurrentDate(currentDate);
                    mMcvCalendar.setSelectedDate(currentDate);
                    mTvCurrentDate.setText(StringUtils.getCurrentDate(currentDate));
                    listDispatchToMeTasks(currentDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        mIvEditDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    dateSelectedDialog.show();
            }
        });
        mSvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull reloads the counts, all the lists and the badge; the spinner is closed
                // after a fixed delay set in refreshAllTaskInfo.
                refreshAllTaskInfo();
                setMessageCount();
            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Shows exactly one of the two panels: the grab-task panel for rb_grab and the
                // task panel for any other checked id.
                if (checkedId == R.id.rb_grab) {
                    taskRoot.setVisibility(View.GONE);
                    grabTaskRoot.setVisibility(View.VISIBLE);
                } else {
                    grabTaskRoot.setVisibility(View.GONE);
                    taskRoot.setVisibility(View.VISIBLE);
                }
            }
        });

        chSortTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                // Checked sorts by gather time, newest first, and unchecked sorts by distance; the
                // box label names the other ordering. Both sorts work in place on the list the
                // adapter shows, and refreshData then redraws it.
                if (checked) {
                    chSortTime.setText("按距离排序");
                    ListSortByTaskGatherTime(unAcceptedTaskListDtos);
                } else {
                    chSortTime.setText("按时间排序");
                    ListSortByDistance(unAcceptedTaskListDtos);
                }

                grabTaskAdapter.refreshData(noGrabTaskHint);
            }
        });

        lvOrderTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Grab-order tasks send taskId and the task's gather date to the detail screen.
                MobileUnAcceptedTaskListDto taskData = unAcceptedTaskListDtos.get(position);
                Intent intent2 = new Intent(mActivity, TaskDetailActivity.class);
                intent2.putExtra("task_id", taskData.getTaskId());
                intent2.putExtra("gatherDate", taskData.getTaskGatherDate());
                startActivity(intent2);
            }
        });
    }

    /**
     * 同步更新所有界面
     */
    private void refreshAllTaskInfo() {
        // Sends the count and list requests, then closes the pull-to-refresh spinner after 2000 ms
        // whether or not the replies have arrived.
        getPermissionNumber();
        getTaskListInfo();
        mTvCurrentDate.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSvRefresh.onRefreshComplete();
            }
        }, 2000);
    }

    /**
     * 初始化首页菜单的权限
     */
    private void setMenuPermission() {
        // Clears the grid entries before rebuilding them. topMenus is not cleared, but
        // addImageViewNoRepeat keeps the views unique by id.
        importantMenus.clear();
        Type type = new TypeToken<MobilePermsDto>() {
        }.getType();
        Logger.json(permissionStr);
        // Parses the same cached permission string that initSpenderMeun read.
        MobilePermsDto permDto = GsonUtils.getGson().fromJson(permissionStr, type);
        MobilePermCategoryDto permissions = permDto.getPermissions();
        //重要菜单
        List<MobilePermissionDto> homeImpMenu = permissions.getHomeImpMenu();
        //首页顶部的菜单
        List<MobilePermissionDto> homeTopMenu = permissions.getHomeTopMenu();
        //所有的权限资源
        Map<String, Object> allPermissionInfo = CommonUtil.getPermissionInfo();
        for (int i = 0; i < homeImpMenu.size(); i++) {
            MobilePermissionDto mobilePermissionDto = homeImpMenu.get(i);
            // Only entries with the HomeImpMenu category become grid items, each starting with the
            // number "0". The three coded entries store their request paths and request counts at
            // once; these may reply before the adapter below exists, so setNumberToList stores the
            // number in the item and skips the notify.
            if (PermissionEnum.HomeImpMenu.getPermCategory() == mobilePermissionDto.getPermCategory()) {
                PermissionDto dto = new PermissionDto((Class) allPermissionInfo.get(mobilePermissionDto.getPageUrl()), null, mobilePermissionDto.getCode(), mobilePermissionDto.getName(), -1, -1, "0", -1);
                importantMenus.add(dto);
                if ("A16A03".equals(mobilePermissionDto.getCode())){
                    URLUnFinishedTasks = mobilePermissionDto.getDataUrl();
                    countUnFinishedTasks();
                } else if ("A16A05".equals(mobilePermissionDto.getCode())){
                    URLGatherTasks = mobilePermissionDto.getDataUrl();
                    countGatherTasks();
                } else if ("A16A04".equals(mobilePermissionDto.getCode())){
                    URLFinishedTasks = mobilePermissionDto.getDataUrl();
                    countFinishedTasks();
                }
            }
        }
        // The title bar is shown only when top menus exist. Entries without an icon are skipped,
        // and each kept entry uses its icon's unselected image id for both image slots.
        if (homeTopMenu.size() > 0) {
            mLlTitleBar.setVisibility(View.VISIBLE);
            //只加载一次
            for (int j = 0; j < homeTopMenu.size(); j++) {
                MobilePermissionDto mobilePermissionDto = homeTopMenu.get(j);
                if (PermissionEnum.HomeTopMenu.getPermCategory() == mobilePermissionDto.getPermCategory() && mobilePermissionDto.getIcon() != null) {
                    PermissionDto dto = new PermissionDto((Class) allPermissionInfo.get(mobilePermissionDto.getPageUrl()), null, mobilePermissionDto.getCode(), mobilePermissionDto.getName(), ((ImageResDto) allPermissionInfo.get(mobilePermissionDto.getIcon())).getUnSelectedImgId(), ((ImageResDto) allPermissionInfo.get(mobilePermissionDto.getIcon())).getUnSelectedImgId(), "0", -1);
                    topMenus.add(dto);
                    addImageViewNoRepeat(dto,mLlTitleBar);
                }
            }
        }
        // A new adapter is attached on each call so the grid shows the rebuilt importantMenus.
        importantMenuAdapter = new HomeImportantMenuAdapter(getActivity(), importantMenus);
        mMGvImportantMenu.setAdapter(importantMenuAdapter);
    }

    /**
     * 显示指定日期的任务
     * @param date 指定日期
     */
    private void listDispatchToMeTasks(Date date) {
        // Takes the day's start and end strings from CommonUtil.getStartEndTime. If that throws
        // ParseException, no request is sent and the progress dialog is never shown.
        try {
            String[] startEndTimes =  CommonUtil.getStartEndTime(date);
            String gatherDateStart = startEndTimes[0];
            String gatherDateEnd = startEndTimes[1];
            HashMap<String, Object> params = HttpUtil.initBaseRequest();
            params.put("serviceDateStart",gatherDateStart);
            params.put("serviceDateEnd",gatherDateEnd);
            // The dialog is closed one second after success, or at once on error.
            progressDialog.show();
            SendRequeUtil.getInstance().sendPostRequestIncludeError("http://api.example/task/mobile/core/taskQuery/listDispatchToMeTasks.do", params, new ReqSuccess() {
                @Override
                public void success(Object response) {
                    Type type = new TypeToken<ResponseData<List<MobileTaskListDto>>>() {
                    }.getType();
                    String responseJson = (String) response;
                    ResponseData<List<MobileTaskListDto>> rspData = null;
                    rspData = GsonUtils.getGson().fromJson(responseJson, type);
                    List<MobileTaskListDto> dispatchToMeTasksList = rspData.getData();
                    // Clears the list and the calendar decorators before adding new ones, so the
                    // results of an earlier day don't stay on screen.
                    mDispatchToMeTasksList.clear();
                    mMcvCalendar.removeDecorators();
                    if (dispatchToMeTasksList != null && dispatchToMeTasksList.size() > 0) {
                        Date date = Calendar.getInstance().getTime();
                        // Labels the day with the task count followed by "单", so three tasks give
                        // "3单", and passes the list to refreshCalenderTask to set hour tags.
                        mMcvCalendar.addDecorators(new MySelectorDecorator(getActivity(),
                                        StringUtils.toString(dispatchToMeTasksList.size())+"单"),
                                new OneDayDecorator());
                        mMlvDispatchToMeTasks.setVisibility(View.VISIBLE);
                        mIvDispatchToMeTasks.setVisibility(View.GONE);
                        refreshCalenderTask(dispatchToMeTasksList);
                    } else {
                        // With no tasks, the decorator label is empty and the placeholder image
                        // replaces the list.
                        mMcvCalendar.addDecorators(new MySelectorDecorator(getActivity(),
                                        ""),
                                new OneDayDecorator());
                        mMlvDispatchToMeTasks.setVisibility(View.GONE);
                        mIvDispatchToMeTasks.setVisibility(View.VISIBLE);
                        homeTimeLineAdapter.notifyDataSetChanged();
                    }
                    mTvPromptMyTask.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 1000);
                }
            }, new ReqError() {
                @Override
                public void error(String errorMsg) {
                    progressDialog.dismiss();
                }
            }, HomeFragment.this, false);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     *  listUnDispatchTasks 获取无预约时间任务
     */
    private void listUnDispatchTasks() {
        HashMap<String, Object> param = HttpUtil.initBaseRequest();
        // Has no error callback, so after a failed request the list keeps its previous contents.
        SendRequeUtil.getInstance().sendPostRequest("http://api.example/task/mobile/core/taskQuery/listUnDispatchTasks.do", param, new ReqSuccess() {
            @Override
            public void success(Object response) {
                Type type = new TypeToken<ResponseData<List<MobileTaskListDto>>>() {}.getType();
                String responseJson = (String) response;
                ResponseData<List<MobileTaskListDto>> rspData = GsonUtils.getGson().fromJson(responseJson, type);
                noAppointmentTaskList.clear();
                // Null data leaves the list empty, so the empty prompt is shown.
                if (rspData.getData() != null) {
                    noAppointmentTaskList.addAll(rspData.getData());
                }
                try {
                    if (noAppointmentTaskList != null && noAppointmentTaskList.size() > 0) {
                        mMlvNoAppointmenttask.setVisibility(View.VISIBLE);
                        mTvPromptNoAppointmenttask.setVisibility(View.GONE);

                        appointmentTasksAdapter.notifyDataSetChanged();
                    } else {
                        mMlvNoAppointmenttask.setVisibility(View.GONE);
                        mTvPromptNoAppointmenttask.setVisibility(View.VISIBLE);
                        appointmentTasksAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, HomeFragment.this, false);
    }

    /**
     * 采集任务统计
     */
    private void countGatherTasks() {
        HashMap<String, Object> params = HttpUtil.initBaseRequest();
        try {
            // CommonUtil.getCurrentMonSun returns the range start at [0] and the end at [1]; here
            // it is called once for each value.
            String currentMonFirstDay = (CommonUtil.getCurrentMonSun())[0];
            String currentMonSunDay = (CommonUtil.getCurrentMonSun())[1];
            params.put("gatherDateStart", currentMonFirstDay);
            params.put("gatherDateEnd", currentMonSunDay);
            // Counts only tasks with status "1" whose gather date falls in that range; the reply's
            // Long is written to the grid item with code "A16A05".
            params.put("taskStatus","1");
            SendRequeUtil.getInstance().sendPostRequest("http://api.example" + URLGatherTasks, params, new ReqSuccess() {
                @Override
                public void success(Object response) {
                    Type type = new TypeToken<ResponseData<Long>>() {
                    }.getType();
                    ResponseData<Long> raw = GsonUtils.getGson().fromJson((String) response, type);
                    Long data = raw.getData();
                    String gatherTasksCountNumber = StringUtils.toString(data);
                    try {
                        setNumberToList(importantMenus, gatherTasksCountNumber, "A16A05");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, HomeFragment.this, false);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * 已完成任务统计
     */
    private void countFinishedTasks() {
        HashMap<String, Object> params = HttpUtil.initBaseRequest();
        try {
            String currentMonFirstDay = (CommonUtil.getCurrentMonSun())[0];
            String currentMonSunDay = (CommonUtil.getCurrentMonSun())[1];
            // Counts tasks finished in the same range; the reply is written to the grid item with
            // code "A16A04".
            params.put("finishDateStart", currentMonFirstDay);
            params.put("finishDateEnd", currentMonSunDay);
            SendRequeUtil.getInstance().sendPostRequest("http://api.example" + URLFinishedTasks, params, new ReqSuccess() {
                @Override
                public void success(Object response) {
                    Type type = new TypeToken<ResponseData<Long>>() {
                    }.getType();
                    ResponseData<Long> raw = GsonUtils.getGson().fromJson((String) response, type);
                    Long data = raw.getData();
                    String finishTasksCountNumber = StringUtils.toString(data);
                    try {
                        setNumberToList(importantMenus, finishTasksCountNumber, "A16A04");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, HomeFragment.this, false);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * 未完成任务统计
     */
    private void countUnFinishedTasks() {
        HashMap<String, Object> params = HttpUtil.initBaseRequest();
        // Counts tasks whose personal status is 1, 2 or 3, with no date range; the reply is
        // written to the grid item with code "A16A03".
        params.put("personalTaskStatus","1,2,3");
        SendRequeUtil.getInstance().sendPostRequest("http://api.example" + URLUnFinishedTasks, params, new ReqSuccess() {
            @Override
            public void success(Object response) {
                Type type = new TypeToken<ResponseData<Long>>() {
                }.getType();
                ResponseData<Long> raw = GsonUtils.getGson().fromJson((String) response, type);
                Long data = raw.getData();
                String unFinishTasksCountNumber = StringUtils.toString(data);
                try {
                    setNumberToList(importantMenus, unFinishTasksCountNumber, "A16A03");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, HomeFragment.this, false);
    }


    /**
     * listCcToMeTasks
     * 获取传阅任务的列表
     *
     */
    private void listCcToMeTasks() {
        HashMap<String, Object> param = HttpUtil.initBaseRequest();
        // Loads the tasks copied to the user into ccTaskList, with no paging parameters.
        SendRequeUtil.getInstance().sendPostRequest("http://api.example/task/mobile/core/taskQuery/listCcToMeTasks.do", param, new ReqSuccess() {
            @Override
            public void success(Object response) {
                Type type = new TypeToken<ResponseData<List<MobileCcTaskListDto>>>() {}.getType();
                String responseJson = (String) response;
                ResponseData<List<MobileCcTaskListDto>> rspData = GsonUtils.getGson().fromJson(responseJson, type);
                ccTaskList.clear();
                // Null data leaves the list empty, so the prompt text is shown in place of the
                // list.
                if (rspData.getData() != null) {
                    ccTaskList.addAll(rspData.getData());
                }
                //  ccTaskList 我的任务
                try {
                   if (ccTaskList!=null && ccTaskList.size()>0){
                       /*****   给我的任务添加数据 ***/
                       ccTasksAdapter.notifyDataSetChanged();
                       mMlvMyTask.setVisibility(View.VISIBLE);
                       mTvPromptMyTask.setVisibility(View.GONE);
                   } else {
                       mMlvMyTask.setVisibility(View.GONE);
                       mTvPromptMyTask.setVisibility(View.VISIBLE);
                       ccTasksAdapter.notifyDataSetChanged();
                   }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, HomeFragment.this, false);
    }

    /**
     * 给功能按钮添加数量信息
     *
     * @param list       获取到的功能权限列表
     * @param menuNumber 显示的数量
     * @param menuId     菜单编码
     */
    private void setNumberToList(List<PermissionDto> list, String menuNumber, String menuId) {
        // Sets the number on every item whose id equals menuId, not only the first one; no match
        // leaves the list unchanged.
        for (int i = 0; i < list.size(); i++) {
            if (menuId.equals(list.get(i).getId())) {
                list.get(i).setNumber(menuNumber);
            }
        }
        // The adapter can still be null while setMenuPermission is running, because its count
        // requests may reply before the adapter is attached.
        if (importantMenuAdapter != null) {
            importantMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 顶部小图标的布局
     *
     * @param permissionDto 获取到的顶部图标
     * @param linearLayout  线性布局
     */
    private View addImageViewItem(PermissionDto permissionDto, LinearLayout linearLayout) {
        // Each top icon is a FrameLayout holding a 30 × 30 dp image built from the selected image
        // id, and the frame is added to linearLayout.
        FrameLayout frameLayout = new FrameLayout(mActivity);
        frameLayout.setLayoutParams(mParams);
        ImageView imageView = new ImageView(mActivity);
        int width = 30;
        int height = 30;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(UIUtils.dip2px(width), UIUtils.dip2px(height));
        imageView.setImageResource(permissionDto.getSelectedImg());
        imageView.setLayoutParams(frameParams);
        frameLayout.addView(imageView);
        // Only the icon with code "A16A01" gets a 16 dp badge in its top-right corner; keeping it
        // in messageTextView lets setMessageCount update it later.
        if ("A16A01".equals(permissionDto.getId())) {
            messageTextView = new TextView(mActivity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UIUtils.dip2px(16), UIUtils.dip2px(16));
            params.gravity = Gravity.RIGHT;
            messageTextView.setLayoutParams(params);
            messageTextView.setTextSize(12);
            messageTextView.setTextColor(UIUtils.getColor(R.color.white));
            messageTextView.setBackgroundResource(R.drawable.home_message_count_shape);
            messageTextView.setGravity(Gravity.CENTER);
            frameLayout.addView(messageTextView);
        }

        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Icons without a page class do nothing on click. For "A16A02" the page is started
                // before the counts are refreshed, and for every other icon the counts come first;
                // both branches send the same requests.
                if (permissionDto.getCl() != null) {
                    if ("A16A02".equals(permissionDto.getId())) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), permissionDto.getCl());
                        startActivity(intent);
                        getPermissionNumber();
                    } else {
                        getPermissionNumber();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), permissionDto.getCl());
                        startActivity(intent);
                    }
                }
            }
        });
        linearLayout.addView(frameLayout);
        return frameLayout;
    }

    /**
     * 设置顶部小图标 避免重复加载的方法
     *
     * @param permissionDto 获取到的顶部图标
     * @param linearLayout  线性布局
     */
    private void addImageViewNoRepeat(PermissionDto permissionDto,LinearLayout linearLayout) {
        // Returns without adding anything when a view with the same permission id already exists.
        View view =  imageViewArray.get(permissionDto.getId());
        if (view == null) {
            view = addImageViewItem(permissionDto,linearLayout);
            imageViewArray.put(permissionDto.getId(), view);
        }
    }
    /**
     * Returns the hour of the date followed by ":00", so a task at 14:45 gets the hour 14 and
     * ":00"; a null date gives an empty tag. getHours reads the hour in the device's default time
     * zone.
     */
    private String getDateTag(Date date) {
        if (date == null) {
            return "";
        }
        int hour = date.getHours();
        return StringUtils.toString(hour) +":00";
    }

    //刷新日程任务列表并设置整点时间标签
    private void refreshCalenderTask(List<MobileTaskListDto> dispatchToMeTasksList) {
        // Appends the day's tasks and marks the first task of each run of equal hour tags, so
        // hours 9, 9, 10 show tags on the first and third task. Runs follow the server order, so
        // an hour that comes back later is tagged again. Leading tasks with no date match the
        // empty starting tag and show no tag.
        String preTimeTag = "";
        mDispatchToMeTasksList.addAll(dispatchToMeTasksList);
        for (int i = 0; i < mDispatchToMeTasksList.size(); i++) {
            MobileTaskListDto dto = mDispatchToMeTasksList.get(i);
            String newTimeTag = getDateTag(dto.getSortDate());
            if (!newTimeTag.equals(preTimeTag)) {
                dto.setShowDateTag(true);
                dto.setDateTag(newTimeTag);
                preTimeTag = newTimeTag;
            } else {
                dto.setShowDateTag(false);
            }
        }
        homeTimeLineAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateNoticeNum(int i) {
        //更新消息
        setMessageCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        // Must unregister from the same activity that registerReceiver used in initData.
        getActivity().unregisterReceiver(receiver);
        UIUtils.getContext().removeNoticeObserver(this);
    }


    /**
     * A task status change reloads all four lists and then the grab orders again, a read-status
     * change reloads only the selected day, a new message recounts the badge, and a launched task
     * reloads the grab orders.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_task_status_change".equals(action)){
                getTaskListInfo();
                getUnacceptedTasks();
            } else if("action_task_read_status_change".equals(action)){
                listDispatchToMeTasks(currentDate);
            } else if ("action_receive_message".equals(action)){
                setMessageCount();
            } else if ("action_lauch_task_success".equals(action)) {
                getUnacceptedTasks();
            }
        }
    }

    private void setMessageCount(){
        // Hides the badge and restarts from the local message count before the announcement
        // request; if that request fails, no success callback runs and the badge stays hidden.
        messageCount = 0;
        if (messageTextView != null) {
            messageTextView.setVisibility(View.GONE);
        }
        messageCount = messageCount + MessageTableDao.getInstance().queryMessageCount();
        // Snapshot of the local count taken for the reply below to start from.
        final int notices = messageCount;
        HashMap<String,Object> params = HttpUtil.initBaseRequest();
        MobilePaginationDto mobilePaginationDto = new  MobilePaginationDto();
        // Asks for all announcements without paging, with a page size of 1000.
        mobilePaginationDto.setNeedsPaginate(false);
        mobilePaginationDto.setStartPos("1");
        mobilePaginationDto.setPageSize("1000");
        params.put("pagination", mobilePaginationDto);
        SendRequeUtil.getInstance().sendPostRequest("http://api.example/mobileAnnounceMgmt/queryAnnouncements.do", params, new ReqSuccess() {
            @Override
            public void success(Object response) {

                Type type = new TypeToken<ResponseData<List<AnnouncementDto>>>() {
                }.getType();
                ResponseData<List<AnnouncementDto>> raw = GsonUtils.getGson().fromJson((String) response, type);
                List<AnnouncementDto> dtos = raw.getData();
                // Counted afresh for each reply, so two asks in flight don't add up.
                messageCount = notices;
                if (dtos != null && dtos.size() > 0) {
                    for (AnnouncementDto dto : dtos) {
                        // Only announcements with status "0" are counted. Three local messages and
                        // two such announcements give 5.
                        if ("0".equals(dto.getStatus())) {
                            messageCount ++;
                        }
                    }
                }
                if (null != messageTextView) {
                    if (messageCount > 0) {
                        messageTextView.setVisibility(View.VISIBLE);
                        // The badge shows at most 99, so a total of 150 is shown as 99.
                        messageTextView.setText(String.valueOf(messageCount <= 99 ? messageCount : 99));
                    } else {
                        messageTextView.setVisibility(View.GONE);
                    }
                }
                if (dtos != null) {
                    // Empties the parsed reply list after counting; nothing else keeps it.
                    dtos.clear();
                }
            }
        }, HomeFragment.this, false);
    }

    /**
     * 根据按时间排序
     */
    private void ListSortByTaskGatherTime(List<MobileUnAcceptedTaskListDto> orderTaskDtos) {

        Collections.sort(orderTaskDtos, new Comparator<MobileUnAcceptedTaskListDto>() {
            @Override
            public int compare(MobileUnAcceptedTaskListDto dataDto1, MobileUnAcceptedTaskListDto dataDto2) {
                // Parses both gather dates with StringUtils.dateFormat and compares their times in
                // reverse, so the newest task comes first.
                SimpleDateFormat dateFormat = StringUtils.dateFormat;
                Date d1 = null;
                Date d2 = null;
                try {
                    d1 = dateFormat.parse(dataDto1.getTaskGatherDate());
                    d2 = dateFormat.parse(dataDto2.getTaskGatherDate());
                    if (d1.getTime() > d2.getTime()) {
                        return -1;
                    } else if (d1.getTime() < d2.getTime()) {
                        return 1;
                    } else {
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        });
    }

    /**
     * 根据距离排序
     */
    private void ListSortByDistance(List<MobileUnAcceptedTaskListDto> orderTaskDtos) {
        // 设置起点
        GeolocationCache geolocationCache = UIUtils.getContext().getGeolocationCache();
        // Without a cached location the method returns before computing distances, so the list
        // keeps its current order.
        if (geolocationCache == null || geolocationCache.getLatitude() == null) {
            return;
        }
        LatLng start  = new LatLng(geolocationCache.getLatitude(), geolocationCache.getLongitude());
        for (MobileUnAcceptedTaskListDto taskData : orderTaskDtos) {
            PointDto point = taskData.getAddress();
            LatLng end  = new LatLng(point.getLatitude(), point.getLongitude());
            // Stores the straight-line distance between the device and each task's address in the
            // task, so the comparator can compare stored values.
            float distance = AMapUtils.calculateLineDistance(start, end);
            taskData.setDistance(distance);
        }
        Collections.sort(orderTaskDtos, new Comparator<MobileUnAcceptedTaskListDto>() {
            @Override
            public int compare(MobileUnAcceptedTaskListDto dataDto1, MobileUnAcceptedTaskListDto dataDto2) {
                try {
                    // Ascending order puts the nearest task first; equal distances keep their
                    // order, since Collections.sort is stable.
                    if (dataDto1.getDistance() > dataDto2.getDistance()) {
                        return 1;
                    } else if (dataDto1.getDistance() < dataDto2.getDistance()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        });
    }

    /**
     * 获取未接单任务
     */
    private void getUnacceptedTasks() {
        HashMap<String, Object> params = HttpUtil.initBaseRequest();
        // The server sorts by gather date, newest first, and the list is then re-sorted by
        // distance; when no location is cached, the server order stays.
        params.put("sortname", "gatherDate");
        params.put("sortorder", "desc");
        SendRequeUtil.getInstance().sendPostRequest("http://api.example/task/mobile/core/taskQuery/listUnAcceptedTasks.do", params, new ReqSuccess() {
            @Override
            public void success(Object response) {
                Type type = new TypeToken<ResponseData<List<MobileUnAcceptedTaskListDto>>>() {
                }.getType();
                ResponseData<List<MobileUnAcceptedTaskListDto>> raw = GsonUtils.getGson().fromJson((String) response, type);
                // Cleared and refilled in place because grabTaskAdapter shows this same list.
                unAcceptedTaskListDtos.clear();
                if (raw.getData() != null) {
                    unAcceptedTaskListDtos.addAll(raw.getData());
                }

                // 默认按距离来排序
                ListSortByDistance(unAcceptedTaskListDtos);
                // Passes the empty-hint view so the adapter can decide whether to show it along
                // with the list.
                grabTaskAdapter.refreshData(noGrabTaskHint);
            }
        }, HomeFragment.this, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        setMessageCount();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only scanner results that carry extras are handled. Result type 1 carries the decoded
        // text and type 2 means decoding failed.
        if (requestCode == REQUEST_CODE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt("result_type") == 1) {
                String resultString = bundle.getString("result_string");
                Logger.d("扫描结果:" + resultString);
                if (StringUtils.isEmpty(resultString)) {
                    return;
                }
                // If the text has no "u" parameter, it is treated as a short link. Splitting on
                // "//" and taking part 1 turns text "a//b//c" into "b", and text with no "//" is
                // rejected.
                String u = StringUtils.getParamsValueByKey(resultString, "u");
                if (StringUtils.isEmpty(u)) {
                    String[] parts = resultString.split("//");
                    if (parts.length < 2) {
                        ToastUtils.showStr("解析二维码失败");
                        return;
                    }
                    String shortUrl = parts[1];
                    getLongUrl(shortUrl);
                } else {
                    // Checks for a "u=" pair whose value runs up to the next '&', '|' or '?'; on a
                    // match the whole scanned text, not only the value, is passed to
                    // ScanResultActivity.
                    Pattern pattern = Pattern.compile("(^|&|/?)u=([^&|?]*)(&|/?|$)");
                    Matcher matcher = pattern.matcher(resultString);
                    if (matcher.find()) {
                        Logger.d("第一个:" + matcher.group(0));
                        // 是商品二维码就走 商品详情页面
                        Intent intent = new Intent(mActivity, ScanResultActivity.class);
                        intent.putExtra("shortUrl", resultString);
                        startActivity(intent);
                    } else {
                        ToastUtils.showStr("无效的商品链接");
                    }
                }
            } else if (bundle.getInt("result_type") == 2) {
                ToastUtils.showStr("解析二维码失败");
            }
        }
    }

    private void getLongUrl(String shortUrl) {
        Logger.d("shortUrl = " + shortUrl);
        Map<String, String> params = new HashMap();
        params.put("shortUrl", shortUrl);
        // Posts the short link and passes the long URL from the reply to register; failures are
        // ignored, so no feedback is shown.
        new MyHttpBuilder("http://api.example/tools/shorturl/getLongUrl.do").params(params).tag(this).success(new ReqSuccess() {
            @Override
            public void success(Object response) {
                String responseJson = (String) response;
                Type type = new TypeToken<ResponseData<String>>() {
                }.getType();
                ResponseData<String> raw = GsonUtils.getGson().fromJson(responseJson, type);
                String longUrl = raw.getData();
                register(longUrl);
            }
        }).error(new ReqError() {
            @Override
            public void error(String msg) {

            }
        }).post(true);
    }

    private void register(String longUrl) {


        // In normal use the dialog already exists from initView, so the title and the
        // touch-outside setting here apply only when it was missing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setTitle("正在提交");
            progressDialog.setMessage("请稍等...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Every field is read from the long URL's query parameters by key, and the "type"
        // parameter becomes the point type.
        String username = StringUtils.getParamsValueByKey(longUrl, "name");
        String password = StringUtils.getParamsValueByKey(longUrl, "password");
        String mobile = StringUtils.getParamsValueByKey(longUrl, "mobile");
        String clientName = StringUtils.getParamsValueByKey(longUrl, "clientName");
        String addressStr = StringUtils.getParamsValueByKey(longUrl, "address");
        String createrLastTime = StringUtils.getParamsValueByKey(longUrl, "type");
        String longitude = StringUtils.getParamsValueByKey(longUrl, "longitude");
        String latitude = StringUtils.getParamsValueByKey(longUrl, "latitude");
        String areaCode = StringUtils.getParamsValueByKey(longUrl, "areaCode");
        String gymCardId = StringUtils.getParamsValueByKey(longUrl, "gymCardId");
        String openId = StringUtils.getParamsValueByKey(longUrl, "openId");
        String identification = StringUtils.getParamsValueByKey(longUrl, "identification");



        GeoPoint addressObj = new GeoPoint();
        addressObj.setAddress(addressStr);

        GeoJsonPoint baidu = new GeoJsonPoint();
        baidu.setType(String.valueOf(createrLastTime));
        try {
            // Coordinates are stored as [longitude, latitude]. A value that isn't a number shows
            // the parse-failure toast and stops before any request body is built.
            baidu.setCoordinates(new double[]{Double.valueOf(longitude), Double.valueOf(latitude)});
        } catch (NumberFormatException e) {
            ToastUtils.showStr("解析二维码失败");
            return;
        }
        addressObj.setBaidu(baidu);

        List<String> productCategoryIds = new ArrayList<>();
        // Each registration sends a single product category id "1" and hasGym set to true.
        productCategoryIds.add("1");

        parmas = new HashMap<String, Object>();
        parmas.put("username",username);
        parmas.put("mobile",mobile);
        parmas.put("password",password);
        parmas.put("clientName",clientName);
        parmas.put("address",addressObj);
        parmas.put("areaCode",areaCode);
        parmas.put("gymCardId",gymCardId);
        parmas.put("hasGym", true);
        parmas.put("openId",openId);
        parmas.put("productCategoryIds",productCategoryIds);
        parmas.put("identification",identification);
        // Nothing is sent yet; the dialog asks the user to confirm, and only its positive button
        // calls next to post parmas.
        fetchUserInfo(username,mobile,clientName);

    }

    public void next() {
        // Posts the body that register stored, and dismisses the progress dialog on both success
        // and error; only success shows a toast.
        progressDialog.show();
        SendRequeUtil.getInstance().sendPostRequestIncludeError("https://api.example/humans/mobile/client/clientMgmt/registerClient.do", parmas, new ReqSuccess() {
            @Override
            public void success(Object response) {
                progressDialog.dismiss();
                ToastUtils.showToastCenter("绑定场馆成功");
            }
        }, new ReqError() {
            @Override
            public void error(String errorMsg) {
                progressDialog.dismiss();
            }
        }, HomeFragment.this, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The scanner starts only when the callback lists as many granted permissions as were
        // requested, here both camera and Wi-Fi change.
        if (requestCode == RC_CAMERA_AND_WIFI && perms.size() == cameraPerms.length) {
            Intent intent = new Intent(mActivity, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial for this request code shows the dialog that explains the missing permission.
        if (requestCode == RC_CAMERA_AND_WIFI) {
            showPermissionDialog(mActivity);
        }
    }

    /**
     * The dialog can't be dismissed by back or an outside tap. Cancel shows a missing-camera
     * toast, and the settings button opens this app's details page in the system settings.
     */
    protected void showPermissionDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ToastUtils.showStr("缺少相机权限");
            }
        });
        builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + UIUtils.getContext().getPackageName()));
                startActivity(intent);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    public void fetchUserInfo(String username, String mobile, String clientName) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.notifyTitle);
        // The question puts the username and mobile number in front of the client name.
        builder.setMessage(username +"("+mobile +")" + "申请认领" +  clientName + "，是否同意"+" ? ");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; parmas is kept until the next scan replaces it.
                dialog.dismiss();
            }
        });


        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                next();

            }


        });
        builder.setCancelable(false);
        builder.create().show();
    }
}
