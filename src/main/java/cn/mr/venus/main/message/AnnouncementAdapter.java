/*
 * Binds each AnnouncementDto in the shared list to a recycled item_notice row, showing its gather
 * date, name and content and tinting the row by read status. The list activity changes the same
 * list passed to the constructor, then calls refreshData to toggle its empty label and redraw.
 */
package cn.mr.venus.main.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.adapter.MyBaseAdapter;
import cn.mr.venus.utils.UIUtils;

import java.util.List;

public class AnnouncementAdapter extends MyBaseAdapter<AnnouncementDto>{
	
	public AnnouncementAdapter(Context context, List<AnnouncementDto> data) {
		super(context, data);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AnnouncementDto dto = getData().get(position);
		// A row is inflated and its views cached in a ViewHolder tag only when convertView is
		// null; otherwise the cached holder is reused, so every field below must be set on each
		// call.
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = UIUtils.inflate(R.layout.item_notice);
			holder.tvTime = ((TextView)convertView.findViewById(R.id.tv_notice_time));
			holder.tvContent = ((TextView)convertView.findViewById(R.id.tv_notice_content));
			holder.tvTitle = ((TextView)convertView.findViewById(R.id.tv_notice_title));
			holder.rlRoot = convertView.findViewById(R.id.rl_root);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTime.setText(dto.getGatherDate());
		holder.tvTitle.setText(dto.getName());
		holder.tvContent.setText(dto.getContent());
		// Only status "1" gets the read colour; "0", any other value or null is shown as unread.
		if ("1".equals(dto.getStatus())) {
			holder.rlRoot.setBackgroundColor(UIUtils.getColor(R.color.color_read));
		}else {
			holder.rlRoot.setBackgroundColor(UIUtils.getColor(R.color.color_unread));
		}
		return convertView;
	}
	
	/**
	 * 刷新数据
	 * @param context 
	 */
	public void refreshData(TextView context) {
		// The passed TextView is the empty-state label: visible when the list is empty, gone
		// otherwise.
		if(getData().size() == 0) {
			context.setVisibility(View.VISIBLE);
		}else{
			context.setVisibility(View.GONE);
		}
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		TextView tvContent;
		TextView tvTime;
		TextView tvTitle;
		View rlRoot;
	}
}
