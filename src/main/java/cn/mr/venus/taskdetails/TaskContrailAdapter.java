/*
 * Binds each candidate in the track list to an ImageView showing a coloured bitmap labelled with
 * the end of the candidate's name. The colour is picked by position from
 * ImageUtils.getColorArray(), the same order the activity uses for markers and polylines. setmList
 * must be called before the adapter is shown; until then getItemCount returns 0.
 */
package cn.mr.venus.taskdetails;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.mr.venus.R;
import cn.mr.venus.taskdetails.dto.MobileTaskTrackDto;
import cn.mr.venus.utils.ImageUtils;
import cn.mr.venus.utils.StringUtils;

import java.util.List;

public class TaskContrailAdapter extends RecyclerView.Adapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<MobileTaskTrackDto> mList;
    /**
     * Indexed by adapter position, which equals the candidate's index in the list.
     */
    private int[] colorArray = ImageUtils.getColorArray();

    public TaskContrailAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Does not notify observers; the activity sets the list before attaching the adapter.
     */
    public void setmList(List<MobileTaskTrackDto> mList) {
        this.mList = mList;
    }

    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HolderView(mLayoutInflater.inflate(R.layout.item_task_contrail, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HolderView mHolderView = (HolderView) holder;
        MobileTaskTrackDto trackDto = mList.get(position);
        // Alpha is reset on every bind because holders are recycled.
        mHolderView.mTvCandidate.setAlpha(1.0f);
        String candiName = trackDto.getCandidateName();
        // Names longer than two characters keep only their last two, e.g. "ABCDE" becomes "DE";
        // shorter or empty names are drawn as they are, at 60 by 60.
        if (!StringUtils.isEmpty(candiName) && candiName.length() > 2) {
            candiName = candiName.substring(candiName.length() - 2, candiName.length());
            Bitmap bitmap = ImageUtils.getSingleColorBitmap(colorArray[position], candiName, 60, 60, 20);
            mHolderView.mTvCandidate.setImageBitmap(bitmap);
        } else {
            Bitmap bitmap = ImageUtils.getSingleColorBitmap(colorArray[position], candiName, 60, 60, 20);
            mHolderView.mTvCandidate.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    class HolderView extends RecyclerView.ViewHolder {
        private ImageView mTvCandidate;

        public HolderView(View view) {
            super(view);
            mTvCandidate = (ImageView) view.findViewById(R.id.iv_itc_candidate);
        }
    }
}
