/*
 * Binds task rows into one shared list-item layout, choosing which fields to fill or hide from the
 * flag string set by the caller. For each row, getView reuses or inflates the item view with its
 * holder, loads the task-status dictionary and resolves the current candidate's personal status.
 * It then runs the branch matching flag; searchFlag is read only inside the home-search branch.
 * setFlag and setSearchFlag should be called before the list is shown, because a flag matching
 * none of the four branches leaves the inflated or recycled row text untouched.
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
import cn.mr.venus.taskdetails.dto.TaskCandidateRespDto;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.utils.StringUtils;

import java.util.List;

public class LaunchTaskListAdapter extends MyBaseAdapter<MobileTaskListDto> {
    /**
     * Picks the row layout in getView: home_search, launch_task, undo_task or completed_task; null
     * or any other value fills nothing.
     */
    private String flag;   //用来区别是哪个模块的list
    /**
     * Consulted only when flag is home_search; SEARCH_LAUNCH shows the task's own status, anything
     * else the personal status.
     */
    private String searchFlag; //用来区别是不是搜索的接口

    public void setSearchFlag(String searchFlag) {
        this.searchFlag = searchFlag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public LaunchTaskListAdapter(Context context, List<MobileTaskListDto> objs) {
        super(context, objs);
    }

    /**
     * Looking up the holder through the view tag avoids repeating the eleven findViewById calls
     * when the list hands back a recycled row.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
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
            // Storing the holder on the view is what lets the else branch below recover it with
            // getTag.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final MobileTaskListDto dto = getData().get(i);
        // The status dictionary is queried again for every row bound, and textDic is given a
        // status code together with this list.
        DicTableDao dicTableDao = new DicTableDao();
        final List<MobileDictRecordDto> taskStatus = dicTableDao.queryDic("任务_状态");
        TaskCandidateRespDto taskCandidateRespDto = CommonUtil.getCurrentCandidateInfo(dto);
        // Stays 0 when the dto has no current candidate, so home-search, undo and completed rows
        // then pass status code 0 to textDic.
        int personalTaskStatus = 0;
        if (taskCandidateRespDto != null) {
            personalTaskStatus = taskCandidateRespDto.getPersonalTaskStatus();
        }
        // In search mode the title bar, contact block and door time are hidden, and the start-time
        // and finish-time views are reused for the task name and the address.
        if ("home_search".equals(flag)) {
            vh.mLlTaskTile.setVisibility(View.GONE);
            vh.mLlContact.setVisibility(View.GONE);
            vh.mTvTaskDoorTime.setVisibility(View.GONE);
            vh.mTvTaskStartTime.setText(dto.getName());
            // A missing address object leaves only the label, so the row still shows the address
            // slot.
            if (dto.getAddress() == null) {
                vh.mTvTaskFinishTime.setText("地址：");
            } else {
                vh.mTvTaskFinishTime.setText("地址：" + dto.getAddress().getAddress());
            }
            if ("SEARCH_LAUNCH".equals(searchFlag)) {
                vh.mTvAnotherTaskStatus.setText(CommonUtil.textDic(dto.getTaskStatus(), taskStatus));
            } else {
                vh.mTvAnotherTaskStatus.setText(CommonUtil.textDic(personalTaskStatus, taskStatus));
            }
        } else if ("launch_task".equals(flag)) {
            // Launched tasks show their own task status in the title bar and have no door time.
            vh.mTvAnotherTaskStatus.setVisibility(View.INVISIBLE);
            vh.mTvTaskDoorTime.setVisibility(View.GONE);
            vh.mTvTaskTitle.setText(dto.getName());
            vh.mTvTaskStatus.setText(CommonUtil.textDic(dto.getTaskStatus(), taskStatus));
            vh.mTvTaskStartTime.setText("发起时间：" + dto.getGatherDate());
            vh.mTvTaskFinishTime.setText("完成时限：" + dto.getRequiredFinishTime());
            vh.mTvTaskContact.setText(dto.getContacts());
            vh.mTvTaskContactNumber.setText(dto.getContactNumber());
            // The listener is replaced on each bind so a recycled row dials the number of the task
            // it now shows; ACTION_CALL places the call directly rather than opening the dialer.
            vh.mIvTaskCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + dto.getContactNumber());
                    intent.setData(data);
                    getContext().startActivity(intent);
                }
            });
        } else if ("undo_task".equals(flag)) {
            // Undo rows show the current user's personal status and add the door time from the
            // candidate's dispatch date; with no candidate only the label is shown.
            vh.mTvAnotherTaskStatus.setVisibility(View.GONE);
            vh.mTvTaskTitle.setText(dto.getName());
            vh.mTvTaskStatus.setText(CommonUtil.textDic(personalTaskStatus, taskStatus));
            vh.mTvTaskStartTime.setText("发起时间：" + dto.getGatherDate());
            if (taskCandidateRespDto != null) {
                vh.mTvTaskDoorTime.setText("上门时间：" + StringUtils.toString(taskCandidateRespDto.getDispatchDateStr()));
            } else {
                vh.mTvTaskDoorTime.setText("上门时间：");
            }
            vh.mTvTaskFinishTime.setText("完成时限：" + dto.getRequiredFinishTime());
            vh.mTvTaskContact.setText(dto.getContacts());
            vh.mTvTaskContactNumber.setText(dto.getContactNumber());
            vh.mIvTaskCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + dto.getContactNumber());
                    intent.setData(data);
                    getContext().startActivity(intent);
                }
            });
        } else if ("completed_task".equals(flag)) {
            // Completed rows are filled exactly as undo rows are, including the personal status
            // and the door time.
            vh.mTvAnotherTaskStatus.setVisibility(View.GONE);
            vh.mTvTaskTitle.setText(dto.getName());
            vh.mTvTaskStatus.setText(CommonUtil.textDic(personalTaskStatus, taskStatus));
            vh.mTvTaskStartTime.setText("发起时间：" + dto.getGatherDate());
            if (taskCandidateRespDto != null) {
                vh.mTvTaskDoorTime.setText("上门时间：" + StringUtils.toString(taskCandidateRespDto.getDispatchDateStr()));
            } else {
                vh.mTvTaskDoorTime.setText("上门时间：");
            }
            vh.mTvTaskFinishTime.setText("完成时限：" + dto.getRequiredFinishTime());
            vh.mTvTaskContact.setText(dto.getContacts());
            vh.mTvTaskContactNumber.setText(dto.getContactNumber());
            vh.mIvTaskCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + dto.getContactNumber());
                    intent.setData(data);
                    getContext().startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the row's child views; the order-linked adapter declares the same set because both
     * inflate the same layout.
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
