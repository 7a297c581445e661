/*
 * Binds a list of OrgUsrNodeDto items to rows that show a checkbox, a dispatch time and a name.
 * Checkbox clicks are passed by position to the registered HandlePersonClickListener, and the
 * adapter never changes the item's selection itself. The string given to setType decides whether
 * the time column is shown.
 */
package cn.mr.venus.widget.formwidget.orgUser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.adapter.MyBaseAdapter;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;

import java.util.ArrayList;
import java.util.List;

public class UserTreeHandlePersonAdapter extends MyBaseAdapter<OrgUsrNodeDto>{

	private UserTreeHandlePersonAdapter.HandlePersonClickListener handlePersonClickListener;
	private ArrayList<OrgUsrNodeDto> mList;
	public void setHandlePersonClickListener(HandlePersonClickListener handlePersonClickListener) {
		this.handlePersonClickListener = handlePersonClickListener;
	}
	/**
	 * Receives the adapter position of the row whose checkbox was tapped; the implementer updates
	 * the data and refreshes the list.
	 */
	public interface HandlePersonClickListener {
		void changeCheckBoxStatus(int position);
	}
	private String type;
	public void setType(String type) {
		this.type = type;
	}
	public UserTreeHandlePersonAdapter(Context context, List<OrgUsrNodeDto> datas) {
		super(context, datas);
	}

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.item_usertree_isexitperson, null);
			vh.mCbIsSelected = (CheckBox) convertView.findViewById(R.id.cb_iui_isselected);
			vh.mTvDoorTime = (TextView) convertView.findViewById(R.id.tv_iui_doortime);
			vh.mTvHandlePerson = (TextView) convertView.findViewById(R.id.tv_iui_handleperson);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		OrgUsrNodeDto isExistPerson = getData().get(position);
		// A type of exactly "1" hides the time column; any other value, including null, shows it.
		if("1".equals(type)){
			vh.mTvDoorTime.setVisibility(View.GONE);
		}else{
			vh.mTvDoorTime.setVisibility(View.VISIBLE);
		}
		// A null selected flag is written back to the item as false, so setChecked never unboxes
		// null.
		if (isExistPerson.getSelected()==null) {
			isExistPerson.setSelected(false);
		}

		vh.mCbIsSelected.setChecked(isExistPerson.getSelected());
		vh.mTvDoorTime.setText(isExistPerson.getDispatchDateStr());
		vh.mTvHandlePerson.setText(isExistPerson.getDataName());

		// A fresh listener is attached on every bind, so a recycled row reports its current
		// position; a listener must be registered before any row can be clicked.
		vh.mCbIsSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handlePersonClickListener.changeCheckBoxStatus(position);
			}
		});
		return convertView;
	}
	class ViewHolder {
		CheckBox mCbIsSelected;
		TextView mTvDoorTime, mTvHandlePerson;
	}
}
