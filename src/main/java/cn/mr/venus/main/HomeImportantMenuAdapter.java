/*
 * A grid adapter for PermissionDto items in which each cell shows the item's name and number. It
 * also hides the mViewIm view in every cell whose position leaves remainder 2 when divided by 3,
 * and shows it in the rest. Cells are recycled through a ViewHolder cached in each view's tag.
 */
package cn.mr.venus.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.adapter.MyBaseAdapter;

import java.util.List;

/**
 * 描述：首页重要菜单GridAdapter
 */
public class HomeImportantMenuAdapter extends MyBaseAdapter<PermissionDto> {

    public HomeImportantMenuAdapter(Context context, List<PermissionDto> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(null == convertView) {
            holder = new ViewHolder();
            // The layout is inflated without a parent, and its root is expected to be a
            // RelativeLayout.
            convertView = (RelativeLayout)getLayoutInflater().inflate(R.layout.item_import_menu, null);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_iim_title);
            holder.mTvNumber = (TextView) convertView.findViewById(R.id.tv_iim_number);
            holder.mViewIm = convertView.findViewById(R.id.view_iim_im);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PermissionDto dto = getData().get(position);
        // Positions 2, 5, 8 and so on hide mViewIm, and all other positions show it. Both branches
        // set visibility because cells are recycled.
        if(position % 3 == 2) {
            holder.mViewIm.setVisibility(View.GONE);
        } else {
            holder.mViewIm.setVisibility(View.VISIBLE);
        }

        holder.mTvTitle.setText(dto.getName());
        // The number is passed straight to setText, so it must already be a displayable string.
        holder.mTvNumber.setText(dto.getNumber());
        return convertView;
    }

    class ViewHolder {
        public TextView mTvTitle;
        public TextView mTvNumber;
        public View mViewIm;

    }
}
