/*
 * Turns a list of XMPPMessage into chat rows for a ListView. For each position, getView inflates a
 * new row with one of two layouts chosen by the message's direction. buildMsgView leaves that
 * row's holder in the mHolder field, and getView then fills it with the body, time and sender
 * name. The list is held by reference, so changes made by the owner show up after
 * notifyDataSetChanged.
 */
package cn.mr.venus.xmpp.message;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mr.venus.R;

import java.util.List;

/**
 * 立即答疑聊天记录适配器
 * 
 * @title ChatListAdapter.java
 * @Project Venus
 * @Package cn.mr.venus.xmpp.message
 */
public class ChatListAdapter extends BaseAdapter {
	private Context mContext;
	private List<XMPPMessage> list;
	private LayoutInflater inflater;
	/**
	 * Holder of the most recently built row. buildMsgView writes it and getView reads it right
	 * afterwards, so these two calls must stay in that order.
	 */
	private HolderView mHolder = null;
	/**
	 * Keeps the latest holder for each direction value, keyed by direction.
	 */
	private SparseArray<HolderView> sparseHolder;

	public ChatListAdapter(Context context, List<XMPPMessage> list) {
		this.mContext = context;
		this.list = list;
		this.inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sparseHolder = new SparseArray<HolderView>();
	}

	@Override
	public int getCount() {
		if (list == null || list.size() == 0) {
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types are declared, but getItemViewType reports 0 for every position.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		XMPPMessage bean = list.get(position);
		// The incoming convertView is replaced and never reused, so every call inflates a fresh
		// row.
		convertView = buildMsgView(bean);
		if (null != bean && null != mHolder) {
			mHolder.mTvChatContent.setText(toString(bean.getBody()));
			mHolder.mTvShowTime.setText(toString(bean.getDateFrom()));
			mHolder.mTvName.setText(toString(bean.getUname()));
		}
		return convertView;
	}

	/**
	 * 转字符串
	 */
	private String toString(Object text) {
		// Null becomes "" so the TextView stays blank; String.valueOf would otherwise give "null".
		if (null == text) {
			return "";
		}
		return String.valueOf(text);
	}

	/**
	 * 判断显示自已还是他人
	 */
	private View buildMsgView(XMPPMessage node) {
		View view;
		mHolder = new HolderView();
		// Direction 0 selects item_mychat_text and any other value selects item_otherchat. Each
		// layout has its own view ids, so the holder fields are looked up separately in each
		// branch.
		if (node.getDirection() == 0) {
			view = inflater.inflate(R.layout.item_mychat_text, null);

			mHolder.mTvName = (TextView) view
					.findViewById(R.id.tv_imct_myname);

			mHolder.mTvShowTime = (TextView) view
					.findViewById(R.id.tv_imct_showtime);
			mHolder.mTvChatContent = (TextView) view
					.findViewById(R.id.tv_imct_mychat);
			mHolder.mIvHeadImage = (ImageView) view
					.findViewById(R.id.iv_imct_headimage);
			view.setTag(R.layout.item_mychat_text, mHolder);
		} else {

			view = inflater.inflate(R.layout.item_otherchat, null);
			mHolder.mTvName = (TextView) view
					.findViewById(R.id.tv_ioc_othername);
			mHolder.mTvShowTime = (TextView) view
					.findViewById(R.id.tv_ioc_showtime);
			mHolder.mTvChatContent = (TextView) view
					.findViewById(R.id.tv_ioc_otherchat);
			mHolder.mIvHeadImage = (ImageView) view
					.findViewById(R.id.iv_ioc_headimage);
			view.setTag(R.layout.item_otherchat, mHolder);
		}
		sparseHolder.put(node.getDirection(), mHolder);
		return view;
	}

	public class HolderView {
		private TextView mTvName;
		private TextView mTvChatContent;
		private TextView mTvShowTime;
		private ImageView mIvHeadImage;
	}
}
