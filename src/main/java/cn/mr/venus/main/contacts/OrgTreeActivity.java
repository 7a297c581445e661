/*
 * Lets the user pick one organization from a tree loaded level by level from the server, and
 * returns it to the caller as the activity result. On start it loads the root node, shows the
 * root's children in the main list and puts the root alone in a horizontal breadcrumb list.
 * Opening a row appends that row to the breadcrumb and replaces the main list with its children.
 * Tapping an earlier breadcrumb entry trims the trail and reloads that level. A separate flat list
 * of all organizations is fetched once and is used only by the search box. The last row ticked on
 * is kept and sent back when the confirm button is pressed.
 */
package cn.mr.venus.main.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.OrgDto;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.widget.filepicker.DividerListItemDecoration;

import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrgTreeActivity extends BaseVenusActivity {
    private EditText etSearchOrgTree;
    private RecyclerView mRecycleView, mSelectPosRecycleView;
    /**
     * mData only seeds the tree adapter; mSortList holds the latest search matches.
     */
    private ArrayList<OrgUsrNodeDto> mData, mSortList;
    /**
     * Children of the level currently browsed; they are shown again when the search box is
     * cleared.
     */
    private List<OrgUsrNodeDto> dtoList;
    /**
     * sourceDataList is the flat search list, holding only id and name per node; selectOrgList is
     * the breadcrumb trail from the root to the level being viewed, and the breadcrumb adapter
     * displays this same list.
     */
    private ArrayList<OrgUsrNodeDto> sourceDataList, selectOrgList;
    private OrgTreeAdapter mOrgTreeAdapter;
    private SelectOrgPostionAdapter selectOrgPostionAdapter;
    private boolean isFilter;
    private Button btnGetOrg;
    /**
     * Last organization whose tick was turned on; it stays null until a row is ticked, and
     * unticking does not clear it.
     */
    private OrgUsrNodeDto selectedOrgDot;
    private TextView tvSelected;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_tree);
        // Order matters: initView finds the views that initData configures, and initData creates
        // both adapters that initListener attaches listeners to.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        etSearchOrgTree = (EditText) findViewById(R.id.et_search);
        mRecycleView = (RecyclerView) findViewById(R.id.rv_org);
        mSelectPosRecycleView = (RecyclerView) findViewById(R.id.rv_selected);
        btnGetOrg = (Button) findViewById(R.id.btn_get_org);
        tvSelected = (TextView) findViewById(R.id.tv_select);
    }

    private void initListener() {
        selectOrgPostionAdapter.setOnItemClickListener(new SelectOrgPostionAdapter.OnItemClickListener() {
            @Override
            public void onClickItem(int position) {
                //截取list
                int size = selectOrgList.size();
                // Tapping entry N keeps entries 0..N and reloads N's children; e.g. with trail
                // [root, A, B, C], tapping 1 leaves [root, A] and requests A's children. Index 0
                // is the root, whose level comes from getOrgTree, and that call also resets the
                // trail to just the root.
                if (position > 0) {
                    selectOrgList.subList(position + 1, size).clear();
                    OrgUsrNodeDto orgUsrNodeDto = selectOrgList.get(position);
                    listOrgUsrNodeByParent(orgUsrNodeDto);
                } else {
                    if (selectOrgList.size() > 1) {
                        selectOrgList.subList(position + 1, size).clear();
                    }
                    getOrgTree();
                }
                selectOrgPostionAdapter.notifyDataSetChanged();
            }
        });
        etSearchOrgTree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text restores the current level; any other text searches the flat list of
                // all organizations, not only the visible level.
                if (s.toString().length() == 0) {
                    //清空过滤器, 刷展示器
                    mOrgTreeAdapter.refresh(dtoList);
                } else {
                    //设置了过滤条件s.toString()
                    filterData(s.toString());
                }
            }
        });
        mOrgTreeAdapter.setOnItemClickListener(new OrgTreeAdapter.OnItemClickListener() {
            @Override
            public void onOrgItemOpenClick(OrgUsrNodeDto organizationDto, int position) {
                //展开子组织
                selectOrgList.add(organizationDto);
                // The node is added to the breadcrumb before its children are requested, and it
                // becomes the last entry, which is disabled.
                selectOrgPostionAdapter.notifyDataSetChanged();
                listOrgUsrNodeByParent(organizationDto);
            }

            @Override
            public void onSelectStateClick(boolean selected, OrgUsrNodeDto organizationDto) {
                // Only a tick turning on changes the choice; unticking leaves selectedOrgDot and
                // the label as they were.
                if (selected) {
                    selectedOrgDot = organizationDto;
                    tvSelected.setText(organizationDto.getDataName());
                }

            }
        });
        btnGetOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // selectedOrgDot is still null here if nothing was ever ticked.
                intent.putExtra("selectedOrgDot", selectedOrgDot);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public void initData() {
        initTitleBar("隶属于", true);
        sourceDataList = new ArrayList<>();
        mData = new ArrayList<>();

        mOrgTreeAdapter = new OrgTreeAdapter(mContext, mData);
        mRecycleView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecycleView.addItemDecoration(new DividerListItemDecoration(mContext, 1));
        mRecycleView.setAdapter(mOrgTreeAdapter);

        selectOrgList = new ArrayList<>();
        selectOrgPostionAdapter = new SelectOrgPostionAdapter(mContext, selectOrgList);
        mSelectPosRecycleView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mSelectPosRecycleView.setAdapter(selectOrgPostionAdapter);

        // These two requests are independent: one loads the root for browsing, the other loads the
        // flat list for search. Search finds nothing until the second one has filled
        // sourceDataList.
        getOrgTree();
        findAllOrgTree();
    }

    /**
     * 获取所有层级的组织
     */
    private void findAllOrgTree() {
        HashMap<String, Object> validateMap = HttpUtil.initBaseRequest();
        validateMap.put("name", "");
        SendRequeUtil.getInstance().sendPostRequest("https://venus-api.example/organization/mobile/mobileOrganizationQuery/findDtoByName.do", validateMap, new ReqSuccess() {
            @Override
            public void success(Object response) {
                Logger.json((String) response);
                Type type = new TypeToken<ResponseData<List<OrgDto>>>() {
                }.getType();
                ResponseData<List<OrgDto>> responseData = GsonUtils.getGson().fromJson((String) response, type);
                List<OrgDto> dataList = responseData.getData();
                // The list is cleared before refilling, so a repeated response does not duplicate
                // entries; only id and name are copied into each node.
                sourceDataList.clear();
                OrgUsrNodeDto organizationDto;
                for (OrgDto dto : dataList) {
                    organizationDto = new OrgUsrNodeDto();
                    organizationDto.setDataId(dto.getId());
                    organizationDto.setDataName(dto.getName());
                    sourceDataList.add(organizationDto);
                }

            }
        }, this, true);
    }

    /**
     * 获取组织树
     */
    private void getOrgTree() {
        HashMap<String, Object> validateMap = HttpUtil.initBaseRequest();
        validateMap.put("treeType", "1");
        SendRequeUtil.getInstance().sendPostRequest("https://venus-api.example/humans/orgusr/mobile/orgUserQuery/getOrgUsrTree.do", validateMap, new ReqSuccess() {
            @Override
            public void success(Object response) {
                Type type = new TypeToken<ResponseData<OrgUsrNodeDto>>() {
                }.getType();
                ResponseData<OrgUsrNodeDto> responseData = GsonUtils.getGson().fromJson((String) response, type);
                OrgUsrNodeDto orgUsrNodeDto = responseData.getData();

                // The root replaces the whole breadcrumb, so after a tap on entry 0 the trail
                // holds only the root.
                selectOrgList.clear();
                selectOrgList.add(orgUsrNodeDto);
                selectOrgPostionAdapter.notifyDataSetChanged();

                // dtoList records the level on screen so that clearing the search can restore it.
                dtoList = orgUsrNodeDto.getChildren();
                mOrgTreeAdapter.refresh(dtoList);
            }
        }, this, true);
    }

    /**
     * 获取子组织
     */
    private void listOrgUsrNodeByParent(OrgUsrNodeDto orgUsrNodeDto) {
        HashMap<String, Object> validateMap = HttpUtil.initBaseRequest();
        validateMap.put("treeType", "1");
        // The whole parent node object goes into the request map, not just its id.
        validateMap.put("parentNode", orgUsrNodeDto);
        SendRequeUtil.getInstance().sendPostRequest("https://venus-api.example/humans/orgusr/mobile/orgUserQuery/listOrgUsrNodeByParent.do", validateMap, new ReqSuccess()
        {
            @Override
            public void success(Object response) {
                Type type = new TypeToken<ResponseData<List<OrgUsrNodeDto>>>() {
                }.getType();
                ResponseData<List<OrgUsrNodeDto>> responseData = GsonUtils.getGson().fromJson((String) response, type);
                // The fetched children replace the main list; the caller has already updated the
                // breadcrumb.
                dtoList = responseData.getData();
                mOrgTreeAdapter.refresh(dtoList);
            }
        }, this, true);
    }

    /**
     * 模糊筛选组织数据
     */
    private void filterData(String filterStr) {
        mSortList = new ArrayList<OrgUsrNodeDto>();
        // The text watcher never calls this with empty text, but if it did, an empty filter would
        // produce an empty list here.
        if (TextUtils.isEmpty(filterStr)) {
            isFilter = false;
            mSortList.clear();
        } else {
            isFilter = true;
            mSortList.clear();
            for (OrgUsrNodeDto sortModel : sourceDataList) {
                String name = sortModel.getDataName();
                // Plain case-sensitive substring match; e.g. the filter "Sales" matches "East
                // Sales Dept" but not "sales team".
                if (name.contains(filterStr)) {
                    mSortList.add(sortModel);
                }
            }
        }
        mOrgTreeAdapter.refresh(mSortList);
        // The toast shows for any empty result, including the empty-filter branch.
        if (mSortList.size() == 0)
            ToastUtils.showStr("暂无此组织");
    }
}
