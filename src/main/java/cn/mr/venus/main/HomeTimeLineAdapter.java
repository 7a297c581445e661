/*
 * Draws timeline rows of tasks: a read or unread background, an optional date tag, the title, the
 * address, and a colored status label. The status comes from the task's current candidate info
 * through CommonUtil. Its label text is looked up in the "任务_状态" dictionary, which DicTableDao
 * loads when the adapter is built and loads again during getView while the list is empty. A
 * status-1 task with no record in HomeCalendarTaskReadStatusDao is marked unread on the DTO
 * itself, so the change stays in the data list.
 */
package cn.mr.venus.main;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.adapter.MyBaseAdapter;
import cn.mr.venus.dao.DicTableDao;
import cn.mr.venus.dao.HomeCalendarTaskReadStatusDao;
import cn.mr.venus.dto.MobileDictRecordDto;
import cn.mr.venus.taskdetails.dto.MobileTaskListDto;
import cn.mr.venus.taskdetails.dto.TaskCandidateRespDto;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.widget.supertextview.SuperTextView;

import java.util.List;

/**
 * @description 时间轴的adapter
 */

public class HomeTimeLineAdapter extends MyBaseAdapter<MobileTaskListDto> {
    /**
     * The reference is final, but its contents are refilled in getView when the first query
     * returned nothing.
     */
    private final List<MobileDictRecordDto> mobileDictRecordDtos;

    public HomeTimeLineAdapter(Context context, List<MobileTaskListDto> data) {
        super(context, data);
        mobileDictRecordDtos = new DicTableDao().queryDic("任务_状态");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_home_time_line, null);
            viewHolder.mTvDateTag = (TextView) convertView.findViewById(R.id.tv_ihtl_datetag);
            viewHolder.mTvTopLine = (TextView) convertView.findViewById(R.id.tv_ihtl_topline);
            viewHolder.mTvTaskTitle = (TextView) convertView.findViewById(R.id.tv_ihtl_tasktitle);
            viewHolder.mTvTaskAddress = (TextView) convertView.findViewById(R.id.tv_ihtl_address);
            viewHolder.mStvTaskStatus = (SuperTextView) convertView.findViewById(R.id.stv_ihtl_taskstatus);
            viewHolder.mViewBgDataTag = convertView.findViewById(R.id.view_ihtl_bgdatatag);
            viewHolder.mLlBgTask = (LinearLayout) convertView.findViewById(R.id.ll_ihtl_bgtask);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MobileTaskListDto mobileTaskListDto = getData().get(position);
        // The status comes from the current candidate info of the task, not from the task itself;
        // without that info it stays 0, as in LaunchTaskListAdapter.
        TaskCandidateRespDto candidateInfo = CommonUtil.getCurrentCandidateInfo(mobileTaskListDto);
        int personalTaskStatus = candidateInfo == null ? 0 : candidateInfo.getPersonalTaskStatus();
        // This only ever sets readed to false; it never sets it back to true.
        if (personalTaskStatus == 1 && HomeCalendarTaskReadStatusDao.getInstance().queryTask(mobileTaskListDto.getDataId()) == null) {
            mobileTaskListDto.setReaded(false);
        }
        if (mobileTaskListDto.isReaded()) {
            viewHolder.mLlBgTask.setBackgroundResource(R.drawable.timeline_readed);
        } else {
            viewHolder.mLlBgTask.setBackgroundResource(R.drawable.timeline_unread);
        }
        // A row with a date tag shows the tag, keeps the top line's space with INVISIBLE, and
        // hides the tag background. Other rows do the opposite, and both branches run because
        // views are recycled.
        if (mobileTaskListDto.isShowDateTag()) {
            viewHolder.mTvDateTag.setVisibility(View.VISIBLE);
            viewHolder.mTvDateTag.setText(mobileTaskListDto.getDateTag());
            viewHolder.mTvTopLine.setVisibility(View.INVISIBLE);
            viewHolder.mViewBgDataTag.setVisibility(View.GONE);
        } else {
            viewHolder.mViewBgDataTag.setVisibility(View.VISIBLE);
            viewHolder.mTvDateTag.setVisibility(View.GONE);
            viewHolder.mTvTopLine.setVisibility(View.VISIBLE);
        }
        // Retries the dictionary query on every row while the list is empty, so a table that is
        // filled later is picked up.
        if (mobileDictRecordDtos.size() == 0) {
            mobileDictRecordDtos.clear();
            mobileDictRecordDtos.addAll(new DicTableDao().queryDic("任务_状态"));
        }
        viewHolder.mTvTaskTitle.setText(mobileTaskListDto.getName());
        if (mobileTaskListDto.getAddress() != null) {
            viewHolder.mTvTaskAddress.setText(mobileTaskListDto.getAddress().getAddress());
        } else {
            viewHolder.mTvTaskAddress.setText("无地址");
        }
        // Only statuses 1 to 5 get a color. Any other value clears the color left on the recycled
        // view.
        if (personalTaskStatus == 1) {
            viewHolder.mStvTaskStatus.setSolid(ContextCompat.getColor(getContext(), R.color.color_ffaa16));
        } else if (personalTaskStatus == 2) {
            viewHolder.mStvTaskStatus.setSolid(ContextCompat.getColor(getContext(), R.color.bg_contrail_f));
        } else if (personalTaskStatus == 3) {
            viewHolder.mStvTaskStatus.setSolid(ContextCompat.getColor(getContext(), R.color.bg_contrail_m));
        } else if (personalTaskStatus == 4) {
            viewHolder.mStvTaskStatus.setSolid(ContextCompat.getColor(getContext(), R.color.color_80c269));
        } else if (personalTaskStatus == 5) {
            viewHolder.mStvTaskStatus.setSolid(ContextCompat.getColor(getContext(), R.color.tab_unpress_color));
        } else {
            viewHolder.mStvTaskStatus.setSolid(Color.TRANSPARENT);
        }
        // The label text is resolved from the same status value that chose the color above.
        String status = CommonUtil.textDic(personalTaskStatus, mobileDictRecordDtos);
        viewHolder.mStvTaskStatus.setText(status);
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; it caches the seven child views of a
     * row.
     */
    static class ViewHolder {
        TextView mTvDateTag;
        TextView mTvTopLine;
        TextView mTvTaskTitle;
        TextView mTvTaskAddress;
        SuperTextView mStvTaskStatus;
        View mViewBgDataTag;
        LinearLayout mLlBgTask;
    }
}
