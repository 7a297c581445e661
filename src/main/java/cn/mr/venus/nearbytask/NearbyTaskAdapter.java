/*
 * Feeds a RecyclerView with nearby tasks, one row per task showing its name, address, distance and
 * a marker numbered from one. The task list comes through setmList and is read on every count and
 * bind. onCreateViewHolder inflates a row into a HolderView, and onBindViewHolder fills that row
 * from the task at its position.
 */
package cn.mr.venus.nearbytask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.mr.venus.R;
import cn.mr.venus.dto.MobileNativeTaskDto;
import cn.mr.venus.utils.ImageUtils;
import cn.mr.venus.utils.StringUtils;

import java.util.List;

/**
 * 说 明： 附近任务适配器
 */
public class NearbyTaskAdapter extends RecyclerView.Adapter {

    private List<MobileNativeTaskDto> mList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    /**
     * Only stores the reference and sends no change notification to the RecyclerView.
     */
    public void setmList(List<MobileNativeTaskDto> mList) {
        this.mList = mList;
    }


    public NearbyTaskAdapter(Context mContext) {
        this.mContext = mContext;
        this.mLayoutInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        HolderView holder = new HolderView(mLayoutInflater.inflate(R.layout.item_nearby_task_list, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HolderView view = (HolderView) holder;
        final MobileNativeTaskDto obj = mList.get(position);
        view.mTvTaskName.setText(obj.getName());
        // Requires every task to have a non-null address object, or binding throws.
        view.mTvTaskAddress.setText("地址：" +obj.getAddress().getAddress());
        view.mTvTaskDistance.setText(obj.getDistance());
        // Numbered marker icon for the list position
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.task_uncheck);
        // Draws the one-based index in white at size 10 on the decoded bubble, so position 0 shows
        // "1" and position 4 shows "5". The bubble is decoded again on every bind.
        Bitmap finalbm = ImageUtils.drawTextToBubbleCenter(mContext,bm, StringUtils.toString(Integer.valueOf(position+1)),10,Color.WHITE);
        view.mPosition.setImageBitmap(finalbm);
    }

    @Override
    public int getItemCount() {
        // A list that was never set gives zero rows instead of throwing.
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }
}
