/*
 * Spinner adapter that pairs names with drawable resource ids, each row showing one name beside
 * its image. Rows are recycled through a HolderView kept in the view tag.
 */
package cn.mr.venus.amap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mr.venus.R;

public class SpinnerImageAdapter extends BaseAdapter {
	/**
	 * Parallel to arrayName: the count comes from this array, so arrayName must be at least as
	 * long or getView throws.
	 */
	private int[] arrayImage;
	private String[] arrayName;
	private Context mContext;

	public SpinnerImageAdapter(String[] arrayName, int[] arrayImage, Context mContext) {
		this.arrayName = arrayName;
		this.arrayImage = arrayImage;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return arrayImage.length;
	}

	@Override
	public Object getItem(int position) {
		// The selected item is the name at that position, not the image.
		return arrayName[position];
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
			// Views are looked up only on first inflation; recycled rows reuse the holder from the
			// tag.
			convertView = ((LayoutInflater) mContext.getSystemService("layout_inflater")).inflate(R.layout.layout_spinnerimage, null);
			holderView.mTvName = (TextView) convertView.findViewById(R.id.tv_lsi_name);
			holderView.mIvImage = (ImageView) convertView.findViewById(R.id.iv_lsi_image);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.mTvName.setText(arrayName[position]);
		// The drawable is set as the view's background, not as its image source.
		holderView.mIvImage.setBackgroundResource(arrayImage[position]);
		return convertView;
	}

	private class HolderView {
		private TextView mTvName;
		private ImageView mIvImage;
	}

}
