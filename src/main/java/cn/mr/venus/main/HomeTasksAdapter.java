/*
 * Draws the home list rows from a raw list that may mix MobileCcTaskListDto and MobileTaskListDto
 * items, and reuses row views through ViewHolder. A cc row shows a circle colored by position with
 * the last two characters of the latest cc user's name, a title naming who @-mentioned the user
 * and how many people did, and the task name and cc date with both icons hidden. A task row shows
 * a fixed icon, the task name, the address or "无地址", and the required finish time, with both icons
 * shown. An item of any other type leaves the recycled view as it was.
 */
package cn.mr.venus.main;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.adapter.MyBaseAdapter;
import cn.mr.venus.taskdetails.dto.MobileTaskListDto;
import cn.mr.venus.utils.ImageUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.supertextview.SuperTextView;

import java.util.List;

public class HomeTasksAdapter<T> extends MyBaseAdapter {

    public HomeTasksAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_home_tasks, null);
            viewHolder.mStvTaskIcon = (SuperTextView) convertView.findViewById(R.id.stv_iht_taskicon);
            viewHolder.mTvTaskTitle = (TextView) convertView.findViewById(R.id.tv_iht_tasktitle);
            viewHolder.mIvAddressIcon = (ImageView) convertView.findViewById(R.id.iv_iht_addressicon);
            viewHolder.mTvAddress = (TextView) convertView.findViewById(R.id.tv_iht_address);
            viewHolder.mIvAppointmentIcon = (ImageView) convertView.findViewById(R.id.iv_iht_appointmenticon);
            viewHolder.mTvAppointmentTime = (TextView) convertView.findViewById(R.id.tv_iht_appointmenttime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The list is raw, so each row picks its layout by the item's runtime type.
        Object data = getData().get(position);
        if (data instanceof MobileCcTaskListDto) {
            MobileCcTaskListDto mobileCcTaskListDto = (MobileCcTaskListDto) data;
            int[] colorArray = ImageUtils.getColorArray();
            // Colors cycle by position. For example, with a five-color array, position 7 uses
            // index 2.
            int colorInt = colorArray[position % colorArray.length];
            viewHolder.mStvTaskIcon.setSolid(UIUtils.getColor(colorInt));
            //能取到需要显示的名字
            String latestCcUserName = mobileCcTaskListDto.getLatestCcUserName();
            // Names longer than two characters keep only the last two: "ABCD" shows "CD".
            if (latestCcUserName.length() > 2) {
                CharSequence subSequence = latestCcUserName.subSequence(latestCcUserName.length() - 2, latestCcUserName.length());
                viewHolder.mStvTaskIcon.setText(subSequence);
            } else {
                viewHolder.mStvTaskIcon.setText(latestCcUserName);
            }
            // Above one person, the title reads "name等N个人@mentioned me" with the tail in gray. For
            // example, an amount of 3 gives "X等3个人@我".
            if (mobileCcTaskListDto.getCcUserAmount() > 1) {
                String strSpan = mobileCcTaskListDto.getLatestCcUserName() + "<font color = 'gray'>等" + StringUtils.toString(mobileCcTaskListDto.getCcUserAmount()) + "个人@我</font>";
                viewHolder.mTvTaskTitle.setText(Html.fromHtml(strSpan));
            } else {
                String strSpan = mobileCcTaskListDto.getLatestCcUserName() + "<font color = 'gray'>@我</font>";
                viewHolder.mTvTaskTitle.setText(Html.fromHtml(strSpan));
            }
            // The icons are hidden here and shown again in the task branch, because recycled views
            // move between both kinds of row.
            viewHolder.mIvAddressIcon.setVisibility(View.GONE);
            viewHolder.mTvAddress.setText(mobileCcTaskListDto.getName());
            viewHolder.mIvAppointmentIcon.setVisibility(View.GONE);
            viewHolder.mTvAppointmentTime.setText(mobileCcTaskListDto.getLatestCcDate());
        } else if (data instanceof MobileTaskListDto) {
            MobileTaskListDto mobileTaskListDto = (MobileTaskListDto) data;
            viewHolder.mStvTaskIcon.setDrawable(UIUtils.getDrawable(R.drawable.unscheduled_task));
            viewHolder.mStvTaskIcon.setStateDrawableMode(5);
            viewHolder.mStvTaskIcon.setShowState(true);
            viewHolder.mTvTaskTitle.setText(mobileTaskListDto.getName());
            viewHolder.mIvAddressIcon.setVisibility(View.VISIBLE);
            viewHolder.mTvAddress.setText(mobileTaskListDto.getAddress() == null ? "无地址" : mobileTaskListDto.getAddress().getAddress());
            viewHolder.mIvAppointmentIcon.setVisibility(View.VISIBLE);
            viewHolder.mTvAppointmentTime.setText(mobileTaskListDto.getRequiredFinishTime());
        }
        return convertView;
    }

    /**
     * Caches the six child views so that findViewById runs only once per inflated row.
     */
    class ViewHolder {
        SuperTextView mStvTaskIcon;
        TextView mTvTaskTitle;
        ImageView mIvAddressIcon;
        TextView mTvAddress;
        ImageView mIvAppointmentIcon;
        TextView mTvAppointmentTime;
    }
}
