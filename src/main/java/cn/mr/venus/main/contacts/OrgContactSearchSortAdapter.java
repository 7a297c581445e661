/*
 * Binds search results to list rows, each showing the full name and a round badge filled with the
 * node's colour and holding a short form of the name. Row views are reused through a ViewHolder
 * stored as the view's tag, so lookups happen only when a row is first inflated. updateListView
 * replaces the backing list and refreshes the list.
 */
package cn.mr.venus.main.contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.adapter.MyBaseAdapter;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.supertextview.SuperTextView;

import java.util.List;

public class OrgContactSearchSortAdapter extends MyBaseAdapter<OrgUsrNodeDto> {

    public OrgContactSearchSortAdapter(Context context, List<OrgUsrNodeDto> models) {
        super(context, models);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        OrgUsrNodeDto sortUsrDto = getData().get(position);
        ViewHolder holder = null;
        if (view == null) {
            view = UIUtils.inflate(R.layout.item_search_org_contacts);
            holder = new ViewHolder();
            holder.superTextView = (SuperTextView) view.findViewById(R.id.super_textview);
            holder.tvContactName = (TextView) view.findViewById(R.id.tv_contact_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String dataName = sortUsrDto.getDataName();
        holder.tvContactName.setText(dataName);
        holder.superTextView.setSolid(UIUtils.getColor(sortUsrDto.getColor()));
        // Names longer than two characters show their last two in the badge, for example "Maria"
        // becomes "ia". Names of one or two characters show in full. An empty name leaves the
        // badge text unchanged.
        if (!StringUtils.isEmpty(dataName)) {
            if (dataName.length() > 2) {
                holder.superTextView.setText(dataName.subSequence(dataName.length() - 2, dataName.length()));
            } else {
                holder.superTextView.setText(dataName);
            }
        }

        return view;
    }

    class ViewHolder {
        SuperTextView superTextView;
        TextView tvContactName;
    }

    /**
     * Swaps in the given list as the adapter's data and redraws. filterData passes a new list on
     * each call.
     */
    public void updateListView(List<OrgUsrNodeDto> list) {
        setData(list);
        notifyDataSetChanged();
    }
}
