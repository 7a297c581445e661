/*
 * Lists the people found by the host activity's search and lets the user tick or untick them.
 * updateSearchPerson pulls the list from OrgUserTreeActivity and builds the adapter, which calls
 * back into changeCheckBoxStatus when a row is tapped. Each toggle updates the shared
 * OrgUserWidget.mSelectedMap and tells the activity to refresh. updateOrgData keeps these rows in
 * step with ticks made elsewhere.
 */
package cn.mr.venus.widget.formwidget.orgUser;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;

import java.util.ArrayList;

public class OrgUserWholeSearchFragment extends BaseOrgUserTreeFragment implements UserTreeHandlePersonAdapter.HandlePersonClickListener {
    private ListView mLvSearchPerson;
    private ArrayList<OrgUsrNodeDto> mListPerson = new ArrayList<>();
    private UserTreeHandlePersonAdapter handlePersonAdapter;

    @Override
    public int bindLayout() {
        return R.layout.layout_listview;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mLvSearchPerson = (ListView) view.findViewById(R.id.lv_ll_listview);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void changeCheckBoxStatus(int position) {
        // Flips the row's selection and adds it to the shared map by dataId, or removes it; the
        // activity is then told the new state.
        if (mListPerson.get(position).getSelected()) {
            mListPerson.get(position).setSelected(false);
            OrgUserWidget.mSelectedMap.remove(mListPerson.get(position).getDataId());
        } else {
            mListPerson.get(position).setSelected(true);
            OrgUserWidget.mSelectedMap.put(mListPerson.get(position).getDataId(), mListPerson.get(position));
        }
        handlePersonAdapter.notifyDataSetChanged();
        ((OrgUserTreeActivity) getActivity()).updateSelectedOrgData();
        ((OrgUserTreeActivity) getActivity()).updateExitPerson(mListPerson.get(position).getDataId(), mListPerson.get(position).getSelected());
        ((OrgUserTreeActivity) getActivity()).showOrgSize();
    }

    //    更新数据
    public void updateSearchPerson() {
        // Replaces the list with the activity's current search results; if they are null, the
        // previous list and adapter stay in place.
        mListPerson = ((OrgUserTreeActivity) getActivity()).getmListSearchPerson();
        if (mListPerson != null) {
            handlePersonAdapter = new UserTreeHandlePersonAdapter(getActivity(), mListPerson);
            // Uses adapter type "1" for this screen.
            handlePersonAdapter.setType("1");
            handlePersonAdapter.setHandlePersonClickListener(this);
            mLvSearchPerson.setAdapter(handlePersonAdapter);
        }
    }

    @Override
    public void updateOrgData(String dataId, boolean isChecked) {
        super.updateOrgData(dataId, isChecked);
        // Marks every search row whose dataId matches; the adapter refresh is skipped if
        // updateSearchPerson has not yet created it.
        for (int i = 0; i < mListPerson.size(); i++) {
            if (dataId.equals(mListPerson.get(i).getDataId())) {
                mListPerson.get(i).setSelected(isChecked);
            }
        }
        if (handlePersonAdapter != null) {
            handlePersonAdapter.notifyDataSetChanged();
        }
    }


}
