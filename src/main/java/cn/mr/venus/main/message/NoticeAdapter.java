/*
 * Binds locally stored XMPPNotification records to recycled item_notice rows, showing time, title
 * and content and colouring each row by its read flag. NoticeListActivity edits the same list
 * passed to the constructor, then calls refreshData or notifyDataSetChanged to redraw.
 */
package cn.mr.venus.main.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.adapter.MyBaseAdapter;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.xmpp.notification.XMPPNotification;

import java.util.List;

public class NoticeAdapter extends MyBaseAdapter<XMPPNotification>{
	
	public NoticeAdapter(Context context, List<XMPPNotification> data) {
		super(context, data);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		XMPPNotification notification = getData().get(position);
		ViewHolder holder = null;
		// A row is inflated and its views cached in a ViewHolder tag only when convertView is
		// null; recycled rows reuse that holder, so all fields are rebound on every call.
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
		holder.tvTime.setText(notification.getIwqTime());
		holder.tvTitle.setText(notification.getTitle());
		holder.tvContent.setText(notification.getContent());
		//已读
		if (1 ==notification.getIsRead()) {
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
		// The passed TextView is the empty-state label: shown for an empty list, hidden otherwise.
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
