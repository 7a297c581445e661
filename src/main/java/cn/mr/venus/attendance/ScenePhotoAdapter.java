/*
 * Adapter over a list of bitmaps: each row shows one bitmap, and tapping it puts that bitmap into
 * the preview ImageView passed to the constructor and makes that view visible. Rows reuse inflated
 * views through a ViewHolder stored as the view tag.
 */
package cn.mr.venus.attendance;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.mr.venus.R;

import java.util.List;

public class ScenePhotoAdapter extends BaseAdapter {

    //大图预览
    private ImageView imageView;
    private Context context;
    /**
     * The adapter keeps the caller's list reference and reads it on every count and bind.
     */
    private List<Bitmap> mList;
    
    /**
     * @param imageView 点击后显示大图的图片控件
     */
    public ScenePhotoAdapter(Context context,List<Bitmap> mList, ImageView imageView ) {
        super();
        this.context = context;
        this.mList = mList;
        this.imageView = imageView;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift when entries are added or removed.
        return position;
    }

    public class ViewHolder {
        private ImageView mIv;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder baseHolder = null;
        final Bitmap phototBitmap = mList.get(position);
        if (null == convertView) {
            baseHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_scene_photo, null);
            baseHolder.mIv=(ImageView) convertView.findViewById(R.id.isp_iv_itemphoto);
            convertView.setTag(baseHolder);
        } else {
            baseHolder = (ViewHolder) convertView.getTag();
        } 
        // The listener is replaced on every bind, even for a recycled view, so it captures the
        // bitmap of the current position.
        baseHolder.mIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示图片
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(phototBitmap);
            }
        });
        baseHolder.mIv.setImageBitmap(phototBitmap);
        return convertView;
    }
}
