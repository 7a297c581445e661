/*
 * Loads the top level of the organisation/user tree from the server and lists its children, each
 * tinted with a colour from a repeating palette. After initView finds the views, initData builds
 * the adapter over mData and sends the request. The reply's children are merged with the people
 * the host OrgUserTreeActivity already holds, and the merged list is shown. Tapping a row stores
 * that node in the activity and stacks an OrgUserChildNodeFragment on top. Every tick or untick
 * writes to the static OrgUserWidget.mSelectedMap, keyed by dataId, and then asks the activity to
 * refresh its selection views.
 */
package cn.mr.venus.widget.formwidget.orgUser;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ImageUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.widget.filepicker.DividerListItemDecoration;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrgUserParentNodeFragment extends BaseOrgUserTreeFragment {
    private RecyclerView mRecycleView;
    private ArrayList<OrgUsrNodeDto> mData;
    private OrgUserAdapter mOrgUserAdapter;
    private TextView mOrgName;
    private CheckBox mCheck;
    private String treeType;
    /**
     * Starts as an empty list, so updateOrgData and filterData have something to loop over before
     * the server reply arrives.
     */
    private List<OrgUsrNodeDto> children = new ArrayList<>();
    private ArrayList<OrgUsrNodeDto> mSortData;
    private boolean isFilter;

    @Override
    public int bindLayout() {
        return R.layout.fragment_org_user;
    }

    @Override
    public void initData() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        // The host must be an OrgUserTreeActivity; any other activity fails this cast.
        treeType = ((OrgUserTreeActivity) mActivity).getTreeType();
        mOrgUserAdapter = new OrgUserAdapter(mActivity, mData);
        mRecycleView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecycleView.addItemDecoration(new DividerListItemDecoration(mActivity, 1));
        mRecycleView.setAdapter(mOrgUserAdapter);

        // Sent only after the adapter is attached, so the success callback always has an adapter
        // to refresh.
        getOrgUserTree();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mRecycleView = (RecyclerView) view.findViewById(R.id.rv_org);
        mOrgName = (TextView) view.findViewById(R.id.tv_org_name);
        mCheck = (CheckBox) view.findViewById(R.id.check_box);
    }

    @Override
    protected void initListener() {

        // The item listener is attached only if initData has already built the adapter; otherwise
        // tapping and ticking rows do nothing.
        if (mOrgUserAdapter != null) {
            mOrgUserAdapter.setOnItemClickListener(new OrgUserAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // The position is looked up in mData, the list the adapter was built with.
                    OrgUsrNodeDto nodeDto = mData.get(position);
                    ((OrgUserTreeActivity) getActivity()).setOrgUsrNodeDto(nodeDto);
                    ((OrgUserTreeActivity) getActivity()).setmOrgNameDescription(mOrgName.getText().toString().trim() + "/");
                    OrgUserChildNodeFragment childNodeFragment = new OrgUserChildNodeFragment();
                    FragmentTransaction supportFragmentTransaction = getActivity().
                            getSupportFragmentManager().
                            beginTransaction();
                    // add() rather than replace() keeps this fragment alive beneath the child, and
                    // addToBackStack lets Back pop the child and show this list again.
                    supportFragmentTransaction.add(R.id.fl_root, childNodeFragment);
                    supportFragmentTransaction.addToBackStack(null);
                    supportFragmentTransaction.commit();
                }

                @Override
                public void onItemLongClick(View v, int position) {

                }

                @Override
                public void OnSelectStateChanged(boolean isSelected, OrgUsrNodeDto item) {
                    // Because the map is keyed by dataId, ticking the same node twice keeps a
                    // single entry, and unticking removes it whatever object was stored.
                    if (isSelected) {
                        OrgUserWidget.mSelectedMap.put(item.getDataId(), item);
                    } else {
                        OrgUserWidget.mSelectedMap.remove(item.getDataId());
                    }
                    ((OrgUserTreeActivity) getActivity()).updateSelectedOrgData();
                    ((OrgUserTreeActivity) getActivity()).updateExitPerson(item.getDataId(), isSelected);
                    ((OrgUserTreeActivity) getActivity()).showOrgSize();
                }
            });
        }

        mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Check-all marks only unselected items whose dataType is 2, but still reports
                // every item to updateExitPerson as selected; for example, in a list of two type-2
                // rows and one other row, only the two type-2 rows enter mSelectedMap.
                if (isChecked) {
                    List<OrgUsrNodeDto> dataSet = mOrgUserAdapter.getDataSet();
                    for (OrgUsrNodeDto dto : dataSet) {
                        if (!dto.getSelected() && dto.getDataType() == 2) {
                            dto.setSelected(true);
                            OrgUserWidget.mSelectedMap.put(dto.getDataId(), dto);
                        }
                        ((OrgUserTreeActivity) getActivity()).updateExitPerson(dto.getDataId(), true);
                    }
                    ((OrgUserTreeActivity) getActivity()).updateSelectedOrgData();
                    mOrgUserAdapter.notifyDataSetChanged();
                } else {
                    // Uncheck-all clears every selected item, whatever its dataType, and reports
                    // every item as unselected.
                    List<OrgUsrNodeDto> dataSet = mOrgUserAdapter.getDataSet();
                    for (OrgUsrNodeDto dto : dataSet) {
                        if (dto.getSelected()) {
                            dto.setSelected(false);
                            OrgUserWidget.mSelectedMap.remove(dto.getDataId());
                        }
                        ((OrgUserTreeActivity) getActivity()).updateExitPerson(dto.getDataId(), false);
                    }
                    ((OrgUserTreeActivity) getActivity()).updateSelectedOrgData();
                    mOrgUserAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    //获取组织机构树
    private void getOrgUserTree() {
        HashMap<String, Object> params = HttpUtil.initBaseRequest();
        params.put("treeType", treeType);
        // Posts the base request parameters plus treeType; this fragment is passed with the
        // request, and onDestroy passes the same fragment to HttpUtil.cancel.
        SendRequeUtil.getInstance().sendPostRequest("http://orgserver.example/humans/orgusr/mobile/orgUserQuery/getOrgUsrTree.do", params, new ReqSuccess() {
            @Override
            public void success(Object jsonResult) {
                Type type = new TypeToken<ResponseData<OrgUsrNodeDto>>() {
                }.getType();
                // The reply's data is the root node: its name becomes the header and its children
                // become the rows.
                OrgUsrNodeDto responseData = (OrgUsrNodeDto) ((ResponseData) GsonUtils.getGson().fromJson((String) jsonResult, type)).getData();
                // A reply without a tree keeps the empty list.
                if (responseData == null || responseData.getChildren() == null) {
                    return;
                }
                children = responseData.getChildren();
                int[] colorArray = ImageUtils.getColorArray();
                String[] colorStrArray = ImageUtils.getColorStrArray();
                // Colours repeat through the palettes by index; with a palette of five colours,
                // child 7 gets colour 7 % 5 = 2.
                for (int i = 0; i < children.size(); i++) {
                    OrgUsrNodeDto nodeDto = children.get(i);
                    nodeDto.setColor(colorArray[i % (colorArray.length)]);
                    nodeDto.setStrColor(colorStrArray[i % (colorStrArray.length)]);
                }
                mOrgName.setText(responseData.getDataName());
                List<OrgUsrNodeDto> isExitHandlePerson = ((OrgUserTreeActivity) getActivity()).getIsExitHandlePerson();
                // The activity returns the list to display after comparing it with the people it
                // already holds, so the rows follow the activity's selection.
                children = ((OrgUserTreeActivity) getActivity()).comparedNodeList(isExitHandlePerson, children);
                ((OrgUserTreeActivity) getActivity()).updateSelectedOrgData();
                if (children != null) {
                    mOrgUserAdapter.refresh(children);
                }
            }
        }, OrgUserParentNodeFragment.this, true);
    }

    /**
     * 过滤数据
     *
     * @param str
     */
    private void filterData(String str) {
        // An empty query shows every child; any other query keeps the children whose dataName
        // contains it, matched exactly as typed (case-sensitive), and isFilter records which of
        // the two modes is active.
        mSortData = new ArrayList<>();
        if (StringUtils.isEmpty(str)) {//若查询框为空
            isFilter = false;
            mSortData.clear();
            if (children != null) {
                mSortData.addAll(children);//所有数据
            }
        } else {
            isFilter = true;
            mSortData.clear();
            for (OrgUsrNodeDto user : children) {
                if (user.getDataName().contains(str)) {
                    mSortData.add(user);
                }
            }
        }
        mOrgUserAdapter.refresh(mSortData);
    }

    @Override
    public void updateOrgData(String dataId, boolean isChecked) {
        // Marks every child with a matching dataId, then shows the full children list again, so
        // any filter view is replaced.
        for (OrgUsrNodeDto orgUsrNodeDto : children) {
            if (dataId.equals(orgUsrNodeDto.getDataId())) {
                orgUsrNodeDto.setSelected(isChecked);
            }
        }
        mOrgUserAdapter.refresh(children);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tied to this fragment, so no reply is delivered after it is destroyed.
        HttpUtil.cancel(this);
    }
}
