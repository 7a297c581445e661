/*
 * Adapter that turns a list of FileContent entries into file_item rows and reuses each row's
 * looked-up views through a HolderView stored as the view tag. An entry with a size string is
 * drawn as a selectable file with a green or gray tick. An entry with a null size is drawn as a
 * folder with an arrow.
 */
package org.apache.cordova.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mr.aiwaiqin.R;

import java.util.List;

public class FileListAdapter extends BaseAdapter {
	private List<FileContent> fileList;
	private Context context;
	/**
	 * This is a field overwritten by each getView call, not state kept per row.
	 */
	HolderView holder = null;

	public FileListAdapter(Context ctx, List<FileContent> fileList) {
		this.context = ctx;
		// The caller's list is kept by reference, so its changes show after notifyDataSetChanged.
		this.fileList = fileList;
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is made on each call but is replaced by the tagged one when a row is
		// recycled.
		holder = new HolderView();
		if (convertView == null) {
			LayoutInflater mLayout = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mLayout.inflate(R.layout.file_item, null);
			holder.mIvIsSelect = (ImageView) convertView.findViewById(R.id.fi_iv_isselect);
			holder.mIvFileType = (ImageView) convertView.findViewById(R.id.fi_iv_showtype);
			holder.mTvFileName = (TextView) convertView.findViewById(R.id.fi_tv_filename);
			holder.mTvFileSize = (TextView) convertView.findViewById(R.id.fi_tv_filesize);
			holder.mIvArrowRight = (ImageView) convertView.findViewById(R.id.fi_iv_arrowright);
			
			convertView.setTag(holder);
		}else{
			holder = (HolderView) convertView.getTag();
		}
		FileContent mFileInfo = fileList.get(position);//得到该项数据  
		String fileName = mFileInfo.getFileName();
		String fileSize = mFileInfo.getFileSize();
		boolean isFlag = mFileInfo.isSelected();
		
		holder.mTvFileName.setText(mFileInfo.getFileName());
		// Every branch sets all visibilities and images, because a recycled row may still show the
		// other kind's state.
		if (null != fileSize) {
			holder.mTvFileSize.setVisibility(View.VISIBLE);
			holder.mTvFileSize.setText(mFileInfo.getFileSize());
			holder.mIvFileType.setImageResource(cn.mr.venus.R.drawable.text);
			holder.mIvArrowRight.setVisibility(View.INVISIBLE);
			
			holder.mIvIsSelect.setVisibility(View.VISIBLE);
			if (isFlag) {
				holder.mIvIsSelect.setBackgroundResource(cn.mr.venus.R.drawable.green_tick);
			} else {
				holder.mIvIsSelect.setBackgroundResource(cn.mr.venus.R.drawable.gray_tick);
			}
			
		} else {
			holder.mTvFileSize.setVisibility(View.INVISIBLE);
			
			holder.mIvFileType.setImageResource(cn.mr.venus.R.drawable.folder);
			holder.mIvArrowRight.setVisibility(View.VISIBLE);
			holder.mIvIsSelect.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches the five child views of one row.
	 */
	public class HolderView {
		ImageView mIvIsSelect;
		ImageView mIvFileType;
		TextView mTvFileName;
		TextView mTvFileSize;
		ImageView mIvArrowRight;
	}
}
