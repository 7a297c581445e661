/*
 * Lets the user pick people for a task from an organisation/person tree and keeps the picks in the
 * shared OrgUserWidget.mSelectedMap, keyed by dataId. The starting selection comes from intent
 * extras, or from a JSON string in "context_value" sent by a web page. The tree, whole-search and
 * map-search fragments are stacked in fl_root. Every change to the map is pushed to each
 * BaseOrgUserTreeFragment, to the list of people already assigned and to the horizontal strip of
 * selected people. Typed search text goes to TaskDetailService, and the replies come back through
 * mHandler. Confirming either opens ModServiceTimeActivity (when the button reads "下一步") or
 * returns the selection as JSON with result code 200.
 */
package cn.mr.venus.widget.formwidget.orgUser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.dao.TermTableDao;
import cn.mr.venus.dto.MobileTerminologyDto;
import cn.mr.venus.dto.PointDto;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.taskdetails.ModServiceTimeActivity;
import cn.mr.venus.taskdetails.TaskDetailService;
import cn.mr.venus.taskdetails.dto.MobileTaskCandidateDto;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ImageUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HandlePersonClickListener so that UserTreeHandlePersonAdapter reports taps on
 * already-assigned rows through changeCheckBoxStatus.
 */
public class OrgUserTreeActivity extends BaseVenusActivity implements UserTreeHandlePersonAdapter.HandlePersonClickListener {
    private UserTreeHandlePersonAdapter handlePersonAdapter;
    private EditText mEtSearchPerson;
    private ListView mLvHandlePerson;
    private RecyclerView mRecyclerView;
    private Button btnOK;
    private SelectedOrgUserAdapter mAdapter;
    /**
     * Filled from the selected map in initData and given to mAdapter at first; later updates pass
     * fresh lists to mAdapter.refresh instead of changing this list.
     */
    private ArrayList<OrgUsrNodeDto> mData = new ArrayList<>();
    /**
     * People already assigned when the screen opens. initData replaces this list with the
     * "selectedCandidates" extra, which is null when the extra is absent. Their selected flags are
     * the reference for comparedNetWorkList and judgeCandidatesDelete.
     */
    private ArrayList<OrgUsrNodeDto> isExitHandlePerson = new ArrayList<>();
    /**
     * Latest search result. mHandler replaces the object on every reply, so callers must fetch it
     * again through the getter after updateSearchPerson.
     */
    private ArrayList<OrgUsrNodeDto> mListSearchPerson = new ArrayList<>();
    private String title_text;
    private String button_text;
    private String taskId;
    /**
     * Read from the intent only when the screen was not opened from the web; it is echoed back
     * unchanged in the result bundle.
     */
    private String com;
    private String treeType;
    private String requiredFinishTime;
    /**
     * Request code for ModServiceTimeActivity; onActivityResult only acts on a result carrying
     * this code.
     */
    public static final int GET_DOOR_TIME = 0x00005589;
    OrgUsrNodeDto orgUsrNodeDto;
    private TaskDetailService taskDetailService;
    /**
     * JSON text from the web entry. A non-empty value switches initData to parse it and skips
     * judgeCandidatesDelete on the "下一步" path.
     */
    private String webValue;
    private PointDto taskAddress;
    private String mOrgNameDescription;

    /**
     * Returns the live list, not a copy, so callers that change it change this screen's state.
     */
    public List<OrgUsrNodeDto> getIsExitHandlePerson() {
        return isExitHandlePerson;
    }

    public String getTreeType() {
        return treeType;
    }

    public String getmOrgNameDescription() {
        return mOrgNameDescription;
    }

    public void setmOrgNameDescription(String mOrgNameDescription) {
        this.mOrgNameDescription = mOrgNameDescription;
    }

    public OrgUsrNodeDto getOrgUsrNodeDto() {
        return orgUsrNodeDto;
    }

    public void setOrgUsrNodeDto(OrgUsrNodeDto orgUsrNodeDto) {
        this.orgUsrNodeDto = orgUsrNodeDto;
    }

    public ArrayList<OrgUsrNodeDto> getmListSearchPerson() {
        return mListSearchPerson;
    }

    /**
     * Taken from the "task_address" extra and null when that extra is absent.
     */
    public PointDto getTaskAddress() {
        return taskAddress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView binds btnOK before initData sets its text, and initListener
        // needs the mAdapter that initData creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_user);
        // Registers with OrgUserWidget so that finishAllAcitivity can close this screen together
        // with the others; onDestroy removes it again.
        OrgUserWidget.addActivity(this);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mLvHandlePerson = findViewById(R.id.lv_aou_handlepersons);  //人员树中处置人列表
        mRecyclerView = findViewById(R.id.rv_selected); //已选择的处置人
        btnOK = findViewById(R.id.btn_ok);  //确定按钮
        mEtSearchPerson = findViewById(R.id.et_aou_searchperson);   //搜索人员编辑框
        // Runs before initData clears the shared map, and initData then overwrites the button
        // text, so this first label does not last.
        showOrgSize();
    }

    private void initData() {
        // The service is given mHandler, so search replies arrive as messages on that handler.
        taskDetailService = new TaskDetailService(this, mHandler);
        // Null when the extra is missing; the web branch and later null checks deal with that
        // case.
        isExitHandlePerson = (ArrayList<OrgUsrNodeDto>) getIntent().getSerializableExtra("selectedCandidates");
        button_text = getIntent().getStringExtra("button_text");
        title_text = getIntent().getStringExtra("title_text");
        taskId = getIntent().getStringExtra("taskId");
        requiredFinishTime = getIntent().getStringExtra("requiredFinishTime");
        taskAddress = (PointDto) getIntent().getSerializableExtra("task_address");
        webValue = getIntent().getStringExtra("context_value");
        //直接由H5跳转进入
        if (!StringUtils.isEmpty(webValue)) {
            // Values from the web JSON override the intent extras. getString throws on a missing
            // key, so parsing stops at the first absent key: fields set before it stay set and no
            // candidates are added.
            try {
                JSONObject js = new JSONObject(webValue);
                taskId = js.getString("taskId");
                treeType = js.getString("treeType");
                // Makes sure a list exists before web candidates are appended to it.
                if (isExitHandlePerson == null) {
                    isExitHandlePerson = new ArrayList<>();
                }
                button_text = js.getString("button_text");
                title_text = js.getString("title_text");
                requiredFinishTime = js.getString("requiredFinishTime");
                JSONArray dataArray = js.getJSONArray("selectedCandidates");
                int[] colorArray = ImageUtils.getColorArray();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject js2 = dataArray.getJSONObject(i);
                    OrgUsrNodeDto candidate = new OrgUsrNodeDto();
                    candidate.setDataId(js2.getString("dataId"));
                    candidate.setDataName(js2.getString("dataName"));
                    // Web candidates arrive already selected and flagged fromFront, so the loop
                    // below puts them into the map.
                    candidate.setSelected(true);
                    candidate.setFromFront(true);
                    candidate.setDispatchDateStr(js2.getString("dispatchDateStr"));
                    // Colours cycle by index: with 5 colours, candidate i=7 gets colorArray[7 %
                    // 5], which is index 2.
                    candidate.setColor(colorArray[i%colorArray.length]);
                    isExitHandlePerson.add(candidate);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A label of "下一步" makes the confirm button take the next-step path, and showOrgSize then
        // never changes the text.
        if (!StringUtils.isEmpty(button_text)) {
            btnOK.setText(button_text);
        } else {
            btnOK.setText("确认");
        }
        //保存已选的处置人
        OrgUserWidget.mSelectedMap.clear();
        // The shared map was just cleared, so only selected pre-existing people are copied in; for
        // a repeated dataId the later entry wins.
        if (isExitHandlePerson != null && isExitHandlePerson.size() > 0) {

            for (int i = 0; i < isExitHandlePerson.size(); i++) {
                OrgUsrNodeDto dto = isExitHandlePerson.get(i);
                if (dto.getSelected()) {
                    OrgUserWidget.mSelectedMap.put(dto.getDataId(), dto);
                }
            }
            // The list of assigned people is shown only when there is at least one.
            mLvHandlePerson.setVisibility(View.VISIBLE);
            handlePersonAdapter = new UserTreeHandlePersonAdapter(this, isExitHandlePerson);
            handlePersonAdapter.setHandlePersonClickListener(this);
            mLvHandlePerson.setAdapter(handlePersonAdapter);
        } else {
            mLvHandlePerson.setVisibility(View.GONE);
        }
        // In web mode treeType comes from the JSON and com stays null.
        if (StringUtils.isEmpty(webValue)) {
            treeType = getIntent().getStringExtra("treeType");
            com = getIntent().getStringExtra("com");
        }

        // The user-defined term is preferred over the default name; "组织" is used when no term row
        // exists.
        MobileTerminologyDto mobileTerminologyDto = new TermTableDao().queryTerm("组织");
        String typeName = "组织";
        if (mobileTerminologyDto != null) {
            typeName = StringUtils.isEmpty(mobileTerminologyDto.getSelfDefineName()) ? mobileTerminologyDto.getDefaultName() : mobileTerminologyDto.getSelfDefineName();
        }
        // The title is title_text when present, otherwise the term plus "人员树". Both branches
        // install the same map-search menu.
        if (!StringUtils.isEmpty(title_text)) {
            initTitleBar(title_text, true);
            setMenu(R.menu.menu_org_user_map_search, new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Opening map search hides the search box, the assigned list and the menu item
                    // (onBackPressed shows the item again). It adds the map fragment on top in
                    // fl_root rather than replacing what is there.
                    int i = item.getItemId();
                    if (i == R.id.menu_org_user_map_search) {
                        //搜索地图
                        mEtSearchPerson.setVisibility(View.GONE);
                        mLvHandlePerson.setVisibility(View.GONE);
                        OrgUserTreeActivity.this.mToolbar.getMenu().findItem(R.id.menu_org_user_map_search).setVisible(false);
                        OrgUserMapSearchFragment childFragment = new OrgUserMapSearchFragment();
                        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
                        fr.add(R.id.fl_root, childFragment);
                        fr.commit();
                    }
                    return false;
                }
            });
        } else {
            initTitleBar(typeName + "人员树", true);
            setMenu(R.menu.menu_org_user_map_search, new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int i = item.getItemId();
                    if (i == R.id.menu_org_user_map_search) {
                        //搜索地图
                        OrgUserTreeActivity.this.mToolbar.getMenu().findItem(R.id.menu_org_user_map_search).setVisible(false);
                        mEtSearchPerson.setVisibility(View.GONE);
                        mLvHandlePerson.setVisibility(View.GONE);
                        OrgUserMapSearchFragment childFragment = new OrgUserMapSearchFragment();
                        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
                        fr.add(R.id.fl_root, childFragment);
                        fr.commit();
                    }
                    return false;
                }
            });
        }
        // Selected people are shown in a horizontal strip.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        //添加上次操作过的处置人
        mData.clear();
        // The strip's order is the iteration order of the shared map.
        for (Map.Entry<String, OrgUsrNodeDto> entry : OrgUserWidget.mSelectedMap.entrySet()) {
            OrgUsrNodeDto orgUser = entry.getValue();
            mData.add(orgUser);
        }
        mAdapter = new SelectedOrgUserAdapter(this, mData);
        mRecyclerView.setAdapter(mAdapter);

        //加载人员树
        OrgUserParentNodeFragment parentFragment = new OrgUserParentNodeFragment();
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        fr.add(R.id.fl_root, parentFragment, "parent");
        fr.commit();
    }


    private void initListener() {
        //确定
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // More than five selections blocks confirmation; exactly five is allowed.
                if(OrgUserWidget.mSelectedMap.size()>5){
                    ToastUtils.showStr("最多选择五个");
                    return;
                }
                if ("下一步".equals(btnOK.getText().toString())) {
                    // Only in native mode are removed non-deletable assignees checked; a failed
                    // check keeps the screen open.
                    if (StringUtils.isEmpty(webValue)) {
                        if (!judgeCandidatesDelete()) {
                            return;
                        }
                    }
                    Intent intent = new Intent(OrgUserTreeActivity.this, ModServiceTimeActivity.class);
                    intent.putExtra("jump_flag", "OrgUserTreeActivity");
                    intent.putExtra("taskID", taskId);
                    intent.putExtra("requiredFinishTime", requiredFinishTime);
                    // Each selected node becomes a candidate whose userId is the node's dataId and
                    // whose dispatch date is the node's date string.
                    ArrayList<MobileTaskCandidateDto> selectedCandidates = new ArrayList<>();
                    for (Map.Entry<String, OrgUsrNodeDto> entry : OrgUserWidget.mSelectedMap.entrySet()) {
                        OrgUsrNodeDto orgUser = entry.getValue();
                        MobileTaskCandidateDto candidateDto = new MobileTaskCandidateDto();
                        candidateDto.setUserId(orgUser.getDataId());
                        candidateDto.setDispatchDate(orgUser.getDispatchDateStr());
                        selectedCandidates.add(candidateDto);
                    }
                    intent.putExtra("MSELECTED_MAP", selectedCandidates);
                    startActivityForResult(intent, GET_DOOR_TIME);
                } else {
                    // Otherwise the whole map is serialised to JSON and returned together with com
                    // under result code 200, not RESULT_OK. After that every registered screen is
                    // closed.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    List<OrgUsrNodeDto> contextValue = new ArrayList<>();
                    for (Map.Entry<String, OrgUsrNodeDto> entry : OrgUserWidget.mSelectedMap.entrySet()) {
                        contextValue.add(entry.getValue());
                    }
                    bundle.putString("context_result", GsonUtils.getGson().toJson(contextValue));
                    bundle.putString("com", com);
                    intent.putExtras(bundle);
                    OrgUserTreeActivity.this.setResult(200, intent);
                    OrgUserWidget.finishAllAcitivity();
                }
            }
        });

        //删除已选处置人
        mAdapter.setOnDelectListener(new SelectedOrgUserAdapter.OnDelectListener() {
            @Override
            public void onDelectItem(String dataId) {
                // Clears the flag in the assigned list first, then in every tree fragment, then
                // updates the count label.
                updateExitPerson(dataId, false);
                // Every tree fragment in the manager (tree, search and map views) drops the
                // deleted person; other fragments, such as an image loader's, are skipped.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) instanceof BaseOrgUserTreeFragment) {
                        ((BaseOrgUserTreeFragment) fragments.get(i)).updateOrgData(dataId, false);
                    }
                }
                showOrgSize();
            }
        });

        //搜索框
        mEtSearchPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the top fragment stops repeated taps from stacking more search
                // fragments.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_root);
                if (!(fragment instanceof OrgUserWholeSearchFragment)) {
                    mLvHandlePerson.setVisibility(View.GONE);
                    // Focus is switched on here and switched off again in onBackPressed.
                    mEtSearchPerson.setFocusable(true);
                    mEtSearchPerson.setFocusableInTouchMode(true);
                    mEtSearchPerson.requestFocus();
                    OrgUserWholeSearchFragment searchFragment = new OrgUserWholeSearchFragment();
                    FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
                    fr.add(R.id.fl_root, searchFragment, "search");
                    fr.commit();
                }
            }
        });

        //监听搜索框
        mEtSearchPerson.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyWord = s.toString();
                // Empty text clears the results locally, without a request, and redraws the search
                // fragment. Any other text sends one server search per change.
                if (StringUtils.isEmpty(keyWord)) {
                    mListSearchPerson.clear();
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("search");
                    if (fragment instanceof BaseOrgUserTreeFragment) {
                        ((OrgUserWholeSearchFragment) fragment).updateSearchPerson();
                    }
                    updateSelectedOrgData();
                } else {
                    filterData(StringUtils.toString(keyWord));
                }
            }
        });
    }

    //处置人选择事件
    @Override
    public void changeCheckBoxStatus(int position) {
        // Toggles one assigned person: a selected person becomes unselected and is removed from
        // the map, otherwise it is selected and put in under its dataId. position must be a valid
        // index into isExitHandlePerson.
        if (isExitHandlePerson.get(position).getSelected()) {
            isExitHandlePerson.get(position).setSelected(false);
            OrgUserWidget.mSelectedMap.remove(isExitHandlePerson.get(position).getDataId());
        } else {
            isExitHandlePerson.get(position).setSelected(true);
            OrgUserWidget.mSelectedMap.put(isExitHandlePerson.get(position).getDataId(), isExitHandlePerson.get(position));
        }

        handlePersonAdapter.notifyDataSetChanged();

        //更新加载的Fragment
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof BaseOrgUserTreeFragment) {
                ((BaseOrgUserTreeFragment) fragments.get(i)).updateOrgData(isExitHandlePerson.get(position).getDataId(), isExitHandlePerson.get(position).getSelected());
            }
        }
        updateSelectedOrgData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters before HttpUtil.cancel is given this activity.
        OrgUserWidget.removeActivity(this);
        HttpUtil.cancel(this);
    }

    //更新 确定文字
    public void showOrgSize() {
        // With 3 people selected the label becomes "确定3"; this also replaces a custom button_text,
        // but never "下一步".
        if (!"下一步".equals(btnOK.getText().toString())) {
            btnOK.setText("确定" + (OrgUserWidget.mSelectedMap.size()));
        }
    }

    //更新已选的用户
    public void updateSelectedOrgData() {
        //更新已选数据
        ArrayList<OrgUsrNodeDto> list = new ArrayList<>();
        // Rebuilds the strip from the map so it mirrors the current selection.
        for (Map.Entry<String, OrgUsrNodeDto> entry : OrgUserWidget.mSelectedMap.entrySet()) {
            list.add(entry.getValue());
        }
        mAdapter.refresh(list);
        showOrgSize();
    }


    /**
     * Nodes that match an existing person by dataId take that person's selection, colours,
     * canDelete, task status, type, dispatch date and fromFront. Their code, level, org name,
     * children, state, expandable flag and name are cleared. There is no break, so the last
     * matching person wins. Unmatched nodes are left unchanged.
     */
    public ArrayList<OrgUsrNodeDto> comparedNodeList(List<OrgUsrNodeDto> exitPersons, List<OrgUsrNodeDto> nodes) {
        if (exitPersons != null && exitPersons.size() > 0) {
            for (int i = 0; i < nodes.size(); i++) {
                for (int j = 0; j < exitPersons.size(); j++) {
                    if (nodes.get(i).getDataId().equals(exitPersons.get(j).getDataId())) {
                        nodes.get(i).setSelected(exitPersons.get(j).getSelected());
                        nodes.get(i).setColor(exitPersons.get(j).getColor());
                        nodes.get(i).setCanDelete(exitPersons.get(j).getCanDelete());
                        nodes.get(i).setPersonalTaskStatus(exitPersons.get(j).getPersonalTaskStatus());
                        nodes.get(i).setStrColor(exitPersons.get(j).getStrColor());
                        nodes.get(i).setDataCode(null);
                        nodes.get(i).setDataType(exitPersons.get(j).getDataType());
                        nodes.get(i).setDataLevel(null);
                        nodes.get(i).setOrgName(null);
                        nodes.get(i).setChildren(null);
                        nodes.get(i).setState(null);
                        nodes.get(i).setExpandable(null);
                        nodes.get(i).setName(null);
                        nodes.get(i).setDispatchDateStr(exitPersons.get(j).getDispatchDateStr());
                        nodes.get(i).setFromFront(exitPersons.get(j).getFromFront());
                    }
                }
            }
        }
        // Returns the same list it changed, so the caller must pass an ArrayList or the cast
        // throws.
        return (ArrayList<OrgUsrNodeDto>) nodes;
    }

    /**
     * Works like comparedNodeList but keeps the existing person's orgName and stops at the first
     * match. Nodes with no existing person get defaults: unselected, deletable, not fromFront, and
     * colours chosen by the node index.
     */
    public ArrayList<OrgUsrNodeDto> comparedNetWorkList(List<OrgUsrNodeDto> exitPersons, List<OrgUsrNodeDto> nodes) {

        int[] colorArray =ImageUtils.getColorArray();
        String[] strColorArray=ImageUtils.getColorStrArray();
        if (exitPersons != null && exitPersons.size() > 0) {
            for (int i = 0; i < nodes.size(); i++) {
                for (int j = 0; j < exitPersons.size(); j++) {
                    if (nodes.get(i).getDataId().equals(exitPersons.get(j).getDataId())) {
                        nodes.get(i).setSelected(exitPersons.get(j).getSelected());
                        nodes.get(i).setColor(exitPersons.get(j).getColor());
                        nodes.get(i).setCanDelete(exitPersons.get(j).getCanDelete());
                        nodes.get(i).setPersonalTaskStatus(exitPersons.get(j).getPersonalTaskStatus());
                        nodes.get(i).setStrColor(exitPersons.get(j).getStrColor());
                        nodes.get(i).setDataCode(null);
                        nodes.get(i).setDataType(exitPersons.get(j).getDataType());
                        nodes.get(i).setDataLevel(null);
                        nodes.get(i).setOrgName(exitPersons.get(j).getOrgName());
                        nodes.get(i).setChildren(null);
                        nodes.get(i).setState(null);
                        nodes.get(i).setExpandable(null);
                        nodes.get(i).setName(null);
                        nodes.get(i).setDispatchDateStr(exitPersons.get(j).getDispatchDateStr());
                        nodes.get(i).setFromFront(exitPersons.get(j).getFromFront());
                        break;
                    }else{
                        nodes.get(i).setSelected(false);
                        nodes.get(i).setColor(colorArray[i%colorArray.length]);
                        nodes.get(i).setCanDelete(true);
                        nodes.get(i).setStrColor(strColorArray[i%strColorArray.length]);
                        nodes.get(i).setFromFront(false);
                    }
                }
            }
        }else{
            // With no existing persons, every node gets the defaults; node i=9 with 4 colours gets
            // colour index 1.
            for (int i = 0; i < nodes.size(); i++) {
                nodes.get(i).setSelected(false);
                nodes.get(i).setColor(colorArray[i%colorArray.length]);
                nodes.get(i).setCanDelete(true);
                nodes.get(i).setStrColor(strColorArray[i%strColorArray.length]);
                nodes.get(i).setFromFront(false);
            }
        }
        return (ArrayList<OrgUsrNodeDto>) nodes;
    }


    /**
     * Sets the flag on every entry with this dataId, duplicates included; it does nothing when the
     * list is null.
     */
    public void updateExitPerson(String dataId, boolean value) {
        if (isExitHandlePerson != null) {
            for (int i = 0; i < isExitHandlePerson.size(); i++) {
                if (isExitHandlePerson.get(i).getDataId().equals(dataId)) {
                    isExitHandlePerson.get(i).setSelected(value);
                }
            }
            // The adapter exists only when initData found assigned people, hence the null check.
            if (handlePersonAdapter != null) {
                handlePersonAdapter.notifyDataSetChanged();
            }
        }
    }

    //搜索框过滤
    private void filterData(String trim) {
        // Each call sends one request; its reply arrives in mHandler.
        taskDetailService.searchOrgUsrTree(trim);
    }

    /**
     * The no-argument Handler uses the Looper of the thread that creates it, here the one building
     * the activity, so replies are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // SEARCH_ORG_USR_TREE is the message code on which search results arrive from
            // TaskDetailService. Other codes are ignored.
            if (msg.what == TaskDetailService.SEARCH_ORG_USR_TREE) {
                try {
                    // Any failure, including a payload of the wrong type, is logged instead of
                    // crashing the screen.
                    List<OrgUsrNodeDto> listNodeResult = (List<OrgUsrNodeDto>) msg.obj;
                    if (listNodeResult != null && listNodeResult.size() >= 1) {
                        // Search results are marked against the assigned people in place before
                        // being stored.
                        mListSearchPerson = comparedNetWorkList(isExitHandlePerson, listNodeResult);
                    } else {
                        // An empty or failed search leaves an empty list.
                        mListSearchPerson = new ArrayList<>();
                    }
                    // The search fragment is found by its tag and redrawn, then the strip and
                    // count are refreshed.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("search");
                    if (fragment instanceof BaseOrgUserTreeFragment) {
                        ((OrgUserWholeSearchFragment) fragment).updateSearchPerson();
                    }
                    updateSelectedOrgData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for GET_DOOR_TIME ends the flow: RESULT_OK with an empty intent is
        // passed on and all screens close. Other results leave this screen open.
        if (resultCode == RESULT_OK) {
            if (requestCode == GET_DOOR_TIME) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                OrgUserWidget.finishAllAcitivity();
            }
        }
    }

    /**
     * A non-deletable assignee must still be in the map. If one is missing, a status below 4 gives
     * the "started" message and 4 or higher gives the "completed" message, and the first such
     * person stops the check. For example, status 2 and removed means blocked.
     */
    private boolean judgeCandidatesDelete() {
        for (int i = 0; i < isExitHandlePerson.size(); i++) {
            boolean canDelete = isExitHandlePerson.get(i).getCanDelete();
            int personalTaskStatus = isExitHandlePerson.get(i).getPersonalTaskStatus();
            if (!canDelete) {
                OrgUsrNodeDto dto = OrgUserWidget.mSelectedMap.get(isExitHandlePerson.get(i).getDataId());
                if (dto == null && personalTaskStatus < 4) {
                    ToastUtils.showLong(this, isExitHandlePerson.get(i).getDataName() + "已经开始该任务，不可以删除！");
                    return false;
                } else if (dto == null && personalTaskStatus >= 4) {
                    ToastUtils.showLong(this, isExitHandlePerson.get(i).getDataName() + "已经完成该任务，不可以删除！");
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back behaviour depends on the fragment on top of fl_root. Search and map search restore
        // the search box and add a fresh parent tree on top. A child node falls back to default
        // handling, and the parent tree closes the screen.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_root);
        if (fragment instanceof OrgUserWholeSearchFragment) {
            mEtSearchPerson.setVisibility(View.VISIBLE);
            mEtSearchPerson.setText("");
            mEtSearchPerson.clearFocus();
            mEtSearchPerson.setFocusable(false);
            if (isExitHandlePerson != null && isExitHandlePerson.size() > 0) {
                mLvHandlePerson.setVisibility(View.VISIBLE);
            }
            OrgUserParentNodeFragment parentFragment = new OrgUserParentNodeFragment();
            FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
            fr.add(R.id.fl_root, parentFragment, "parent");
            fr.commit();
        } else if (fragment instanceof OrgUserMapSearchFragment) {
            // Shows the map-search menu item again, since opening the map hid it.
            OrgUserTreeActivity.this.mToolbar.getMenu().findItem(R.id.menu_org_user_map_search).setVisible(true);
            if (!StringUtils.isEmpty(title_text)) {
                OrgUserMapSearchFragment mapSearchFragment = (OrgUserMapSearchFragment)fragment;
                mapSearchFragment.clearFocus();
                mEtSearchPerson.setVisibility(View.VISIBLE);
                mEtSearchPerson.setText("");
                mEtSearchPerson.clearFocus();
                mEtSearchPerson.setFocusable(false);
                if (isExitHandlePerson != null && isExitHandlePerson.size() > 0) {
                    mLvHandlePerson.setVisibility(View.VISIBLE);
                }
                OrgUserParentNodeFragment parentFragment = new OrgUserParentNodeFragment();
                FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
                fr.add(R.id.fl_root, parentFragment, "parent");
                fr.commit();
            } else {
                OrgUserMapSearchFragment mapSearchFragment = (OrgUserMapSearchFragment)fragment;
                mapSearchFragment.clearFocus();
                mEtSearchPerson.setVisibility(View.VISIBLE);
                mEtSearchPerson.setText("");
                mEtSearchPerson.clearFocus();
                mEtSearchPerson.setFocusable(false);
                mLvHandlePerson.setVisibility(View.GONE);
                OrgUserParentNodeFragment parentFragment = new OrgUserParentNodeFragment();
                FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
                fr.add(R.id.fl_root, parentFragment, "parent");
                fr.commit();
            }

        } else if (fragment instanceof OrgUserChildNodeFragment) {
            super.onBackPressed();
        } else if (fragment instanceof OrgUserParentNodeFragment) {
            finish();
        }
    }

    @Override
    protected void initTitleBar(final String title, boolean showBack) {
        // Views are looked up by id and null-checked. The navigation icon calls onBackPressed, so
        // the toolbar's back arrow follows the same fragment-based back handling.
        mToolbar = findViewById(R.id.toolbar);
        mTitle = findViewById(R.id.toolbar_title);
        if (mTitle != null) {
            mTitle.setText(title);
        }
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     onBackPressed();
                }
            });
        }
    }
}
