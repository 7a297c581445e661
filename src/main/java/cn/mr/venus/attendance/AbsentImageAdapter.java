/*
 * Fills list cells with attachment photo thumbnails from a list of MobileAttachmentDto. Each cell
 * inflates item_scene_photo once and keeps its ImageView in a tagged holder for reuse. Each image
 * is then loaded by the item's data id together with the ownerCreateDate given to the constructor.
 */
package cn.mr.venus.attendance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.mr.venus.R;
import cn.mr.venus.adapter.MyBaseAdapter;
import cn.mr.venus.taskdetails.dto.MobileAttachmentDto;
import cn.mr.venus.utils.ImageLoaders;
import cn.mr.venus.utils.UIUtils;

import java.util.List;

public class AbsentImageAdapter extends MyBaseAdapter<MobileAttachmentDto> {
	private String ownerCreateDate;
	/**
	 * Leaves ownerCreateDate null, and that null is what gets passed on to the image loader.
	 */
	public AbsentImageAdapter(Context context, List<MobileAttachmentDto> data) {
		super(context, data);
	}
	
	public AbsentImageAdapter(Context context, List<MobileAttachmentDto> data,String ownerCreateDate) {
		super(context, data);
		this.ownerCreateDate = ownerCreateDate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MobileAttachmentDto mobileAttachmentDto = getData().get(position);
		ViewHolder holder = null;
		// A recycled convertView already carries its holder in its tag, so it skips inflation and
		// the view lookup.
		if(convertView ==null) {
			holder =new ViewHolder();
			convertView = UIUtils.inflate(R.layout.item_scene_photo);
			holder.mIv = (ImageView) convertView.findViewById(R.id.isp_iv_itemphoto);
			convertView.setTag(holder);
		}else {
			holder =(ViewHolder) convertView.getTag();
		}
		
		// Loading runs on every bind, so a reused view is given the image for its new position.
		ImageLoaders.loadImg(mobileAttachmentDto.getDataId(),ownerCreateDate,2,holder.mIv);
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView mIv;
	}
	

}
