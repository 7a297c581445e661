/*
 * Draws the menu rows of PermissionDto items: the name, the number, and a color swatch. A
 * separator view is shown only at even positions, and row views are reused through ViewHolder.
 */
package cn.mr.venus.main;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.adapter.MyBaseAdapter;

import java.util.List;

/**
 * @description 首页上面的MenuListView的adapter
 */

public class HomeUnimportantMenuAdapter extends MyBaseAdapter<PermissionDto> {
    public HomeUnimportantMenuAdapter(Context context, List<PermissionDto> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The cast requires the root of item_unimport_menu to be a RelativeLayout; any other
            // root throws ClassCastException.
            convertView = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_unimport_menu, null);
            viewHolder.mTvPermissionName = (TextView) convertView.findViewById(R.id.tv_ium_permissionname);
            viewHolder.mTvNumber = (TextView) convertView.findViewById(R.id.tv_ium_number);
            viewHolder.mTvColor = (TextView) convertView.findViewById(R.id.tv_ium_color);
            viewHolder.mViewUnIm = convertView.findViewById(R.id.view_ium_unim);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PermissionDto data = getData().get(position);
        // Positions 0, 2 and 4 show the view, and 1 and 3 hide it. Both branches set visibility so
        // that a recycled row does not keep the old state.
        if (position % 2 == 0) {//偶数位置显示该视图
            viewHolder.mViewUnIm.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mViewUnIm.setVisibility(View.GONE);
        }
        viewHolder.mTvPermissionName.setText(data.getName());
        viewHolder.mTvNumber.setText(data.getNumber());
        // getColor() is used as a color resource id and resolved through ContextCompat, not as an
        // ARGB value.
        viewHolder.mTvColor.setBackgroundColor(ContextCompat.getColor(getContext(), data.getColor()));
        return convertView;
    }

    class ViewHolder {
        TextView mTvPermissionName;
        TextView mTvNumber;
        TextView mTvColor;
        View mViewUnIm;
    }
}
