/*
 * List adapter that shows each candidate's dispatch time and name. It reads the logged-in user
 * once at construction. The edit-date icon appears only on that user's own row, and only when the
 * row's personal task status is neither 4 nor 5.
 */
package cn.mr.venus.taskdetails;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.adapter.MyBaseAdapter;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.taskdetails.dto.TaskCandidateRespDto;
import cn.mr.venus.utils.UIUtils;

import java.util.List;

public class ServerTimeAdapter extends MyBaseAdapter<TaskCandidateRespDto> {
    private final MobileLoginUserDto userInfo;

    public ServerTimeAdapter(Context context, List<TaskCandidateRespDto> data) {
        super(context, data);
        userInfo = UIUtils.getContext().getUserInfo();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskCandidateRespDto dto = getData().get(position);
        // The holder is created only when a row is inflated; both new and recycled rows fetch it
        // from the tag below.
        if(convertView == null){
            ViewHolder viewHolder = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_server_time, null);
            viewHolder.tvServiceTime = convertView.findViewById(R.id.tv_server_time);
            viewHolder.tvserviceName = convertView.findViewById(R.id.tv_service_name);
            viewHolder.ivEditDate = convertView.findViewById(R.id.iv_edit_date);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // Reset on every bind, since a recycled row may still show the icon from the current
        // user's row.
        viewHolder.ivEditDate.setVisibility(View.GONE);
        viewHolder.tvServiceTime.setText(dto.getDispatchDateStr());
        viewHolder.tvserviceName.setText(dto.getUserName());
        // With no logged-in user, every row keeps the icon hidden.
        if(userInfo != null) {
            if (userInfo.getUserId().equals(dto.getUserId())) {
                // For example, the user's own row with status 4 or 5 stays hidden, while status 3
                // shows the icon.
                if(dto.getPersonalTaskStatus() == 4 || dto.getPersonalTaskStatus() == 5){
                    viewHolder.ivEditDate.setVisibility(View.GONE);
                }else {
                    viewHolder.ivEditDate.setVisibility(View.VISIBLE);
                }
            }
            
        }
            return convertView;
    }


    private class ViewHolder{
        TextView tvServiceTime;
        TextView tvserviceName;
        ImageView ivEditDate;
    }
}
