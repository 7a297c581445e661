/*
 * Fills a list with AMap PoiItem entries, showing each item's title as a name line and its snippet
 * as the address. A HolderView stored in the row's tag lets recycled rows skip the view lookups.
 */
package cn.mr.venus.amap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mr.venus.R;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class NearPoiAdapter extends BaseAdapter {

	private List<PoiItem> mList;
	private Context mContext;

	public NearPoiAdapter(List<PoiItem> mList, Context mContext) {
		super();
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list rather than throwing.
		if (mList == null) {
			return 0;
		} else {
			return mList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			// findViewById runs only when a row is first inflated; recycled rows get their holder
			// back from the tag.
			convertView = ((LayoutInflater) mContext.getSystemService("layout_inflater")).inflate(R.layout.layout_near_poi_list, null);
			holderView.tvName = (TextView) convertView.findViewById(R.id.tv_poi_name);
			holderView.tvAddress = (TextView) convertView.findViewById(R.id.tv_poi_address);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// The position indexes mList directly, so changes to the list must be followed by
		// notifyDataSetChanged.
		PoiItem item = mList.get(position);
		// The title is prefixed with the label "名称：", and the snippet is shown as the address.
		holderView.tvName.setText("名称：" + item.getTitle());
		holderView.tvAddress.setText(item.getSnippet());
		return convertView;
	}

	public class HolderView {
		TextView tvName;
		TextView tvAddress;
	}
}
