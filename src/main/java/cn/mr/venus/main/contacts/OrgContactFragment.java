/*
 * Shows the organisation's contacts as a tree that can be walked level by level, with a breadcrumb
 * of the organisations clicked and a name search. initData builds the three lists and their
 * adapters, then starts two requests: one for the top organisation node, and one for a flat list
 * of all users that only the search uses. initListener registers handlers on adapters that
 * initData creates, so initData must have run before it. Clicking an organisation pushes it onto
 * selectOrgList and replaces mData with its children. Typing text hides the tree and shows matches
 * from sourceDataList, and clearing the text brings the tree back.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.http.MobilePaginationDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ImageUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.BaseFragment;
import cn.mr.venus.widget.filepicker.DividerListItemDecoration;

import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrgContactFragment extends BaseFragment {

    private EditText etSearchContact;
    private RecyclerView mRecycleView;
    /**
     * Rows of the tree RecyclerView. Every load clears and refills this same list in place and
     * then notifies mOrgUserAdapter, so the list object is never replaced.
     */
    private ArrayList<OrgUsrNodeDto> mData;
    private OrgContactAdapter mOrgUserAdapter;
    private RecyclerView mSelectPosRecycleView;
    private SelectOrgPostionAdapter selectOrgPostionAdapter;
    /**
     * Breadcrumb path of the organisation nodes clicked, in click order. Entry 0 is the first node
     * pushed, which after a fresh load is the top node.
     */
    private ArrayList<OrgUsrNodeDto> selectOrgList;
    private View llRoot;
    private ListView sortListView;
    private int[] colorArray;
    /**
     * Flat list of all users from findAllContactsFromServe. filterData searches only this list,
     * not the tree.
     */
    private List<OrgUsrNodeDto> sourceDataList;
    private OrgContactSearchSortAdapter adapter;
    private boolean isFilter;
    /**
     * The latest search result, rebuilt by each filterData call. The search list's click handler
     * reads rows by position from it, so it must be the same list the adapter was given.
     */
    private List<OrgUsrNodeDto> mSortList;

    @Override
    public int bindLayout() {
        return R.layout.fragment_contacts_org;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        etSearchContact = (EditText) view.findViewById(R.id.et_search);
        mRecycleView = (RecyclerView) view.findViewById(R.id.rv_org);
        mSelectPosRecycleView = (RecyclerView) view.findViewById(R.id.rv_selected);
        sortListView = (ListView) view.findViewById(R.id.lv_contacts);
        llRoot = view.findViewById(R.id.ll_root);
        sortListView.setVisibility(View.GONE);
        llRoot.setVisibility(View.VISIBLE);

        // The reset button reloads the top node as the only row and empties the breadcrumb.
        view.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findTopUserAndOrgData(true);
                selectOrgList.clear();
                selectOrgPostionAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initListener() {
        // Clicking a breadcrumb entry at position > 0 fetches that entry's children by its dataId
        // and trims every later entry, so it becomes the last one. For example, with [A, B, C] a
        // click on 1 loads B's children and leaves [A, B]. Position 0 instead reloads the top
        // node's children and keeps only entry 0.
        selectOrgPostionAdapter.setOnItemClickListener(new SelectOrgPostionAdapter.OnItemClickListener() {
            @Override
            public void onClickItem(int position) {
                int size = selectOrgList.size();
                if (position > 0) {
                    findNextUserAndOrgData(selectOrgList.get(position).getDataId());
                    selectOrgList.subList(position + 1, size).clear();
                } else {
                    findTopUserAndOrgData(false);
                    if (selectOrgList.size() > 1)
                        selectOrgList.subList(position + 1, size).clear();
                }
                selectOrgPostionAdapter.notifyDataSetChanged();
            }
        });

        mOrgUserAdapter.setOnItemClickListener(new OrgContactAdapter.OnItemClickListener() {
            @Override
            public void onContactItemClick(View view, int position) {
                OrgUsrNodeDto dto = mData.get(position);
                Intent intent = new Intent(mActivity, ContactsDetailActivity.class);
                intent.putExtra("dataId", dto.getDataId());
                intent.putExtra("logo", dto.getLogo());
                intent.putExtra("clientId", dto.getClientId());
                intent.putExtra("color", dto.getColor());
                startActivity(intent);
            }

            // Clicking an organisation row pushes it onto the breadcrumb. If the node already
            // carries children, as nodes in the top response can, they are shown at once;
            // otherwise they are fetched by its dataId.
            @Override
            public void onOrgItemClick(View view, int position) {
                OrgUsrNodeDto dto = mData.get(position);
                String dataId = dto.getDataId();
                List<OrgUsrNodeDto> children = dto.getChildren();
                selectOrgList.add(dto);
                selectOrgPostionAdapter.notifyDataSetChanged();
                if (children != null && children.size() > 0) {
                    for (int j = 0; j < children.size(); j++) {
                        // Colours cycle through colorArray by index. With 5 colours, child 7 gets
                        // colour 7 % 5 = 2.
                        children.get(j).setColor(colorArray[j % colorArray.length]);
                    }
                    mData.clear();
                    mData.addAll(children);
                    mOrgUserAdapter.notifyDataSetChanged();
                } else {
                    findNextUserAndOrgData(dataId);
                }
            }
        });

        etSearchContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Empty text swaps back to the tree. Any other text shows the search list and filters
            // it, so filterData's empty-text branch is not reached from here.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    sortListView.setVisibility(View.GONE);
                    llRoot.setVisibility(View.VISIBLE);
                } else {
                    sortListView.setVisibility(View.VISIBLE);
                    llRoot.setVisibility(View.GONE);
                    String keywords = s.toString();
                    filterData(keywords);
                }
            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match mSortList because filterData handed that exact list to the
                // search adapter.
                OrgUsrNodeDto dto = mSortList.get(position);
                Intent intent = new Intent(mActivity, ContactsDetailActivity.class);
                intent.putExtra("dataId", dto.getDataId());
                intent.putExtra("logo", dto.getLogo());
                intent.putExtra("clientId", dto.getClientId());
                intent.putExtra("color", dto.getColor());
                startActivity(intent);
            }
        });

    }

    @Override
    public void initData() {
        colorArray = ImageUtils.getColorArray();
        mData = new ArrayList<>();
        mOrgUserAdapter = new OrgContactAdapter(mActivity, mData);
        mRecycleView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecycleView.addItemDecoration(new DividerListItemDecoration(mActivity, LinearLayout.VERTICAL));
        mRecycleView.setAdapter(mOrgUserAdapter);

        selectOrgList = new ArrayList<>();
        selectOrgPostionAdapter = new SelectOrgPostionAdapter(mActivity, selectOrgList);
        mSelectPosRecycleView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayout.HORIZONTAL, false));
        mSelectPosRecycleView.setAdapter(selectOrgPostionAdapter);

        sourceDataList = new ArrayList<>();
        adapter = new OrgContactSearchSortAdapter(mActivity, sourceDataList);
        sortListView.setAdapter(adapter);

        // Passing true makes the first screen show only the top node as a single row. The full
        // user list for search is loaded in parallel.
        findTopUserAndOrgData(true);
        findAllContactsFromServe();
    }


    /**
     * Posts to the tree endpoint with an empty orgId, and the response's data is one node whose
     * children are the first level. When isShowTopOrg is true, mData becomes just that node,
     * coloured red. When it is false, mData becomes its children with cycled colours, which is how
     * breadcrumb position 0 returns to the first level.
     */
    private void findTopUserAndOrgData(final boolean isShowTopOrg) {
        HashMap<String, Object> map = HttpUtil.initBaseRequest();
        MobilePaginationDto mobilePaginationDto = new MobilePaginationDto();
        mobilePaginationDto.setStartPos("1");
        mobilePaginationDto.setPageSize("100");
        mobilePaginationDto.setNeedsPaginate(false);
        map.put("pagination", mobilePaginationDto);
        map.put("orgId", "");
        SendRequeUtil.getInstance().sendPostRequest("http://api.example/humans/orgusr/mobile/orgUserQuery/getAllUserAndOrgByClient.do", map, new ReqSuccess() {
            @Override
            public void success(Object response) {
                String jsonString = (String) response;
                // The anonymous TypeToken subclass keeps the generic type, so Gson can build
                // ResponseData<OrgUsrNodeDto> rather than raw maps.
                Type listType = new TypeToken<ResponseData<OrgUsrNodeDto>>() { }.getType();
                ResponseData<OrgUsrNodeDto> data = GsonUtils.getGson().fromJson(jsonString, listType);
                OrgUsrNodeDto item = data.getData();
                item.setColor(UIUtils.getColor(R.color.red));
                mData.clear();
                if (isShowTopOrg){
                    mData.add(item);
                } else {
                    List<OrgUsrNodeDto> children = item.getChildren();
                    for (int i = 0; i < children.size(); i++) {
                        children.get(i).setColor(colorArray[i % colorArray.length]);
                    }
                    mData.addAll(item.getChildren());
                }
                mOrgUserAdapter.notifyDataSetChanged();
            }
        }, OrgContactFragment.this, true);
    }


    /**
     * Same endpoint as findTopUserAndOrgData, but with a real orgId. The response node's children
     * replace mData entirely and are coloured by index. Afterwards the breadcrumb scrolls to its
     * last entry so the current level stays visible.
     */
    private void findNextUserAndOrgData(String orgId) {
        HashMap<String, Object> map = HttpUtil.initBaseRequest();
        MobilePaginationDto mobilePaginationDto = new MobilePaginationDto();
        mobilePaginationDto.setStartPos("1");
        mobilePaginationDto.setPageSize("100");
        mobilePaginationDto.setNeedsPaginate(false);
        map.put("pagination", mobilePaginationDto);
        map.put("orgId", orgId);
        SendRequeUtil.getInstance().sendPostRequest("http://api.example/humans/orgusr/mobile/orgUserQuery/getAllUserAndOrgByClient.do", map, new ReqSuccess() {
            @Override
            public void success(Object response) {
                String jsonString = (String) response;
                Logger.json(jsonString);
                Type listType = new TypeToken<ResponseData<OrgUsrNodeDto>>() { }.getType();
                ResponseData<OrgUsrNodeDto> data = GsonUtils.getGson().fromJson(jsonString, listType);
                OrgUsrNodeDto item = data.getData();
                mData.clear();
                List<OrgUsrNodeDto> children = item.getChildren();
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).setColor(colorArray[i % colorArray.length]);
                }
                mData.addAll(item.getChildren());
                mOrgUserAdapter.notifyDataSetChanged();
                if (selectOrgList != null)
                    mSelectPosRecycleView.scrollToPosition(selectOrgList.size() - 1);
            }
        }, OrgContactFragment.this, true);

    }


    /**
     * Keeps the users from sourceDataList whose getDataName contains filterStr as a case-sensitive
     * substring. For example, "an" matches "Dan" but not "Anna". The new list is handed to the
     * adapter, and a toast is shown when nothing matches.
     */
    private void filterData(String filterStr) {
        mSortList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            isFilter = false;
            mSortList.clear();
        } else {
            isFilter = true;
            mSortList.clear();
            for (OrgUsrNodeDto sortModel : sourceDataList) {
                String name = sortModel.getDataName();
                if (name.contains(filterStr)) {
                    mSortList.add(sortModel);
                }
            }
        }
        adapter.updateListView(mSortList);
        if (mSortList.size() == 0) {
            ToastUtils.showStr("暂无此人");
        }
    }

    /**
     * 联网获取当前联系人
     */
    public void findAllContactsFromServe() {
        // Posts without an orgId to the user-search endpoint, whose data is a JSON list of users.
        // Each user gets a colour by index from a freshly fetched colour array, not the field. The
        // list then refills sourceDataList in place, the list the search adapter was built on.
        HashMap<String, Object> map = HttpUtil.initBaseRequest();
        MobilePaginationDto mobilePaginationDto = new MobilePaginationDto();
        mobilePaginationDto.setStartPos("1");
        mobilePaginationDto.setPageSize("100");
        mobilePaginationDto.setNeedsPaginate(false);
        map.put("pagination", mobilePaginationDto);
        SendRequeUtil.getInstance().sendPostRequest("http://api.example/humans/orgusr/mobile/orgUserQuery/findAllUserByName.do", map, new ReqSuccess() {
            @Override
            public void success(Object response) {
                String jsonString = (String) response;
                Type listTypeForUnreadInfo = new TypeToken<ResponseData<List<OrgUsrNodeDto>>>() { }.getType();
                ResponseData<List<OrgUsrNodeDto>> dataForUnreadInfo = GsonUtils.getGson().fromJson(jsonString, listTypeForUnreadInfo);
                List<OrgUsrNodeDto> infos = dataForUnreadInfo.getData();
                int[] colorArray = ImageUtils.getColorArray();
                for (int i = 0; i < infos.size(); i++) {
                    infos.get(i).setColor(colorArray[i % colorArray.length]);
                }
                sourceDataList.clear();
                sourceDataList.addAll(infos);
                adapter.notifyDataSetChanged();
            }
        }, OrgContactFragment.this, true);
    }
}
