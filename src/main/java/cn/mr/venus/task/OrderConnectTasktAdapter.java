/*
 * Binds order-linked tasks into the same item layout the launch-task adapter uses, filling title,
 * task status, times and contact, and wiring the call icon. The status dictionary is loaded once
 * in the constructor and reused for every row. The owning activity refills the list and then calls
 * freshView, which toggles the empty view by list size and redraws.
 */
package cn.mr.venus.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.adapter.MyBaseAdapter;
import cn.mr.venus.dao.DicTableDao;
import cn.mr.venus.dto.MobileDictRecordDto;
import cn.mr.venus.taskdetails.dto.MobileTaskListDto;
import cn.mr.venus.utils.CommonUtil;

import java.util.List;

public class OrderConnectTasktAdapter extends MyBaseAdapter<MobileTaskListDto> {
    /**
     * Task-status dictionary entries, passed with each task's status code to textDic.
     */
    private List<MobileDictRecordDto> mobileDictRecordDtos;

    public OrderConnectTasktAdapter(Context context, List<MobileTaskListDto> objs) {
        super(context, objs);
        DicTableDao dicTableDao = new DicTableDao();
        // Queried once at construction and reused by every getView call.
        mobileDictRecordDtos = dicTableDao.queryDic("任务_状态");
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
        // The task is read before the view is prepared; it is final so the call listener can
        // capture it.
        final MobileTaskListDto mobileTaskListDto = getData().get(i);
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_launch_task_list, null);
            vh.mLlTaskTile = (LinearLayout) convertView.findViewById(R.id.ll_iltl_tasktile);
            vh.mTvTaskTitle = (TextView) convertView.findViewById(R.id.tv_iltl_tasktitle);
            vh.mTvTaskStatus = (TextView) convertView.findViewById(R.id.tv_iltl_taskstatus);
            vh.mTvTaskStartTime = (TextView) convertView.findViewById(R.id.tv_iltl_taskstarttime);
            vh.mTvTaskDoorTime = (TextView) convertView.findViewById(R.id.tv_iltl_taskdoortime);
            vh.mTvTaskFinishTime = (TextView) convertView.findViewById(R.id.tv_iltl_taskfinishtime);
            vh.mTvAnotherTaskStatus = (TextView) convertView.findViewById(R.id.tv_iltl_anothertaskstatus);
            vh.mLlContact = (LinearLayout) convertView.findViewById(R.id.ll_iltl_contact);
            vh.mTvTaskContact = (TextView) convertView.findViewById(R.id.tv_iltl_taskcontact);
            vh.mTvTaskContactNumber = (TextView) convertView.findViewById(R.id.tv_iltl_taskcontactnumber);
            vh.mIvTaskCall = (ImageView) convertView.findViewById(R.id.iv_iltl_taskcall);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.mTvTaskTitle.setText(mobileTaskListDto.getName());
        vh.mTvTaskStatus.setText(CommonUtil.textDic(mobileTaskListDto.getTaskStatus(), mobileDictRecordDtos));
        vh.mTvTaskStartTime.setText("发起时间：" + mobileTaskListDto.getGatherDate());
        vh.mTvTaskFinishTime.setText("完成时限：" + mobileTaskListDto.getRequiredFinishTime());
        vh.mTvTaskContact.setText(mobileTaskListDto.getContacts());
        vh.mTvTaskContactNumber.setText(mobileTaskListDto.getContactNumber());
        // Replaced on each bind so a recycled row calls the contact of the task it now shows.
        vh.mIvTaskCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + mobileTaskListDto.getContactNumber());
                intent.setData(data);
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Must run after the backing list has changed: an empty list shows emptyView, any other size
     * hides it, and then the list redraws.
     */
    public void freshView(View emptyView) {
        if (getData().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the eleven child views, found once per inflated row and kept on its tag.
     */
    class ViewHolder {
        LinearLayout mLlTaskTile;
        TextView mTvTaskTitle;
        TextView mTvTaskStatus;
        TextView mTvTaskStartTime;
        TextView mTvTaskDoorTime;
        TextView mTvTaskFinishTime;
        TextView mTvAnotherTaskStatus;
        LinearLayout mLlContact;
        TextView mTvTaskContact;
        TextView mTvTaskContactNumber;
        ImageView mIvTaskCall;
    }
}
