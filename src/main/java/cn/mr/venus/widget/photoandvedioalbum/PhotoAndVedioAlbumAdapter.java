/*
 * Shows a grid of local photos and videos and tracks which ones the user has picked, keeping one
 * selection entry per item in a list whose indices match the adapter positions. Each item is drawn
 * with a video or photo layout depending on its video flag. The click handlers in the two holders
 * change the selection entry and the check icon directly rather than rebinding, and after each tap
 * they recompute two flags that keep photos and videos from being picked together. Photos are
 * capped at maxNumber, videos at one, and both are rejected above a 10 * 1024 * 1024 size. Callers
 * read the outcome through getmCkeckedList.
 */
package cn.mr.venus.widget.photoandvedioalbum;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mr.venus.R;
import cn.mr.venus.widget.photoandvedioalbum.dto.PhotoAndVedioBaseDto;
import cn.mr.venus.widget.photoandvedioalbum.dto.PhotoAndVedioSelectDto;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class PhotoAndVedioAlbumAdapter extends RecyclerView.Adapter {
    /**
     * Items to show; entry i pairs with mCkeckedList entry i, so the list must keep the size it
     * had when the adapter was built.
     */
    private List<PhotoAndVedioBaseDto> mList;
    private Context mContext;
    /**
     * Selection state per item, built once in the constructor; each entry stores its own position
     * and video flag so the count methods need not look at mList.
     */
    private List<PhotoAndVedioSelectDto> mCkeckedList;
    private int maxNumber;
    /**
     * Set after every photo tap: true while at least one photo is checked, and while true, every
     * video tap is refused.
     */
    private boolean isCanSelectVedio = false;
    /**
     * Set after every video tap: true while a video is checked, and while true, every photo tap is
     * refused.
     */
    private boolean isCanSelectPhoto = false;

    public PhotoAndVedioAlbumAdapter(Context context, List<PhotoAndVedioBaseDto> list, int maxNumber) {
        this.mContext = context;
        this.mList = list;
        this.maxNumber = maxNumber;

        mCkeckedList = new ArrayList<>();
        // An empty list leaves the selection list empty, which matches a count of zero items.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                PhotoAndVedioSelectDto selectPhotoVedioDto = new PhotoAndVedioSelectDto();
                selectPhotoVedioDto.setPosition(i);
                selectPhotoVedioDto.setChecked(false);
                selectPhotoVedioDto.setVedio(list.get(i).isVideo());
                mCkeckedList.add(selectPhotoVedioDto);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type comes from getItemViewType, where 0 means video and any other value is
        // treated as photo.
        if (i == 0) {
            View vedioView = null;
            vedioView = LayoutInflater.from(mContext).inflate(R.layout.item_video, viewGroup, false);
            SelectVideoHolder selectVideoHolder = new SelectVideoHolder(vedioView);
            return selectVideoHolder;
        } else {
            View photoView = null;
            photoView = LayoutInflater.from(mContext).inflate(R.layout.item_photo, viewGroup, false);
            SelectPhotoHolder selectPhotoHolder = new SelectPhotoHolder(photoView);
            return selectPhotoHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Type and check state are read by position so that a recycled holder shows the icon for
        // its new item, not the one it showed before.
        int type = getItemViewType(i);
        PhotoAndVedioBaseDto selectPhotoVedioBaseDto = mList.get(i);
        boolean isChecked = mCkeckedList.get(i).isChecked();
        if (type == 0) {
            SelectVideoHolder selectVedioHolder = (SelectVideoHolder) viewHolder;
            if (isChecked) {
                selectVedioHolder.mIvIsVedioChecked.setImageResource(R.drawable.checked);
            } else {
                selectVedioHolder.mIvIsVedioChecked.setImageResource(R.drawable.unchecked);
            }
            Glide.with(mContext).load(selectPhotoVedioBaseDto.getPath()).into(selectVedioHolder.mIvShowVedio);
            // Only the video layout has a duration label.
            selectVedioHolder.mTvVedioTime.setText(selectPhotoVedioBaseDto.getVodeoTimesStr());
        } else if (type == 1) {
            SelectPhotoHolder selectPhotoHolder = (SelectPhotoHolder) viewHolder;
            Glide.with(mContext).load(selectPhotoVedioBaseDto.getPath()).into(selectPhotoHolder.mIvShowPhoto);
            if (isChecked) {
                selectPhotoHolder.mIvIsPhotoChecked.setImageResource(R.drawable.checked);
            } else {
                selectPhotoHolder.mIvIsPhotoChecked.setImageResource(R.drawable.unchecked);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Returns the live list rather than a copy, so later taps keep changing what the caller holds.
     */
    public List<PhotoAndVedioSelectDto> getmCkeckedList() {
        return mCkeckedList;
    }

    class SelectPhotoHolder extends RecyclerView.ViewHolder {
        ImageView mIvIsPhotoChecked;
        RelativeLayout mRlPhotoLayout;
        ImageView mIvShowPhoto;

        public SelectPhotoHolder(View itemView) {
            super(itemView);
            mIvIsPhotoChecked = itemView.findViewById(R.id.iv_ip_ischecked);
            mRlPhotoLayout = itemView.findViewById(R.id.rl_ip_photolayout);
            mIvShowPhoto = itemView.findViewById(R.id.iv_ip_showphoto);
            mRlPhotoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read the entry at the position the holder has now, because holders are
                    // reused for different items as the grid scrolls.
                    PhotoAndVedioSelectDto dto = mCkeckedList.get(getAdapterPosition());
                    boolean ischeck = dto.isChecked();
                    // A checked video blocks every photo, including unchecking one, so the icon is
                    // forced back to unchecked.
                    if (isCanSelectPhoto) {
                        mIvIsPhotoChecked.setImageResource(R.drawable.unchecked);
                        Toast.makeText(mContext, "照片和视频不能同时选择！", Toast.LENGTH_SHORT).show();
                        mCkeckedList.get(getAdapterPosition()).setChecked(false);
                    } else if (!isCanSelectPhoto && ischeck) {
                        mIvIsPhotoChecked.setImageResource(R.drawable.unchecked);
                        mCkeckedList.get(getAdapterPosition()).setChecked(false);
                    } else if (!isCanSelectPhoto && !ischeck && getSelectPhotoCount() >= maxNumber) {
                        mIvIsPhotoChecked.setImageResource(R.drawable.unchecked);
                        Toast.makeText(mContext, "您已选择" + maxNumber + "张图片", Toast.LENGTH_SHORT).show();
                        mCkeckedList.get(getAdapterPosition()).setChecked(false);
                    } else if (!isCanSelectPhoto && !ischeck && getSelectPhotoCount() < maxNumber && mList.get(getAdapterPosition()).getSize() > 10 * 1024 * 1024) {
                        mIvIsPhotoChecked.setImageResource(R.drawable.unchecked);
                        Toast.makeText(mContext, "您选择的照片大小超过10M，请重新选择", Toast.LENGTH_SHORT).show();
                        mCkeckedList.get(getAdapterPosition()).setChecked(false);
                    } else {
                        mIvIsPhotoChecked.setImageResource(R.drawable.checked);
                        mCkeckedList.get(getAdapterPosition()).setChecked(true);
                    }
                    // Recomputed from the whole list after the branch above, so unchecking the
                    // last photo frees videos for selection again.
                    if (getSelectPhotoCount() <= 0) {
                        isCanSelectVedio = false;
                    } else {
                        isCanSelectVedio = true;
                    }
                }
            });
        }
    }

    class SelectVideoHolder extends RecyclerView.ViewHolder {
        TextView mTvVedioTime;
        RelativeLayout mRlVedioLayout;
        ImageView mIvShowVedio;
        ImageView mIvIsVedioChecked;

        public SelectVideoHolder(View itemView) {
            super(itemView);
            mTvVedioTime = itemView.findViewById(R.id.tv_iv_vediotime);
            mRlVedioLayout = itemView.findViewById(R.id.rl_iv_vediolayout);
            mIvShowVedio = itemView.findViewById(R.id.iv_iv_showvedio);
            mIvIsVedioChecked = itemView.findViewById(R.id.iv_iv_ischecked);
            mRlVedioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoAndVedioSelectDto dto = mCkeckedList.get(getAdapterPosition());
                    boolean isCheck = dto.isChecked();
                    String path = mList.get(getAdapterPosition()).getPath();
                    // A checked photo blocks every video tap.
                    if (isCanSelectVedio) {
                        Toast.makeText(mContext, "照片和视频不能同时选择！", Toast.LENGTH_SHORT).show();
                        mIvIsVedioChecked.setImageResource(R.drawable.unchecked);
                        mCkeckedList.get(getAdapterPosition()).setChecked(false);
                    } else if (!isCanSelectVedio && isCheck) {
                        mIvIsVedioChecked.setImageResource(R.drawable.unchecked);
                        mCkeckedList.get(getAdapterPosition()).setChecked(false);
                    } else if (!isCanSelectVedio && !isCheck && getSelectVedioCount() >= 1) {
                        mIvIsVedioChecked.setImageResource(R.drawable.unchecked);
                        Toast.makeText(mContext, "最多只能选择一个视频！", Toast.LENGTH_SHORT).show();
                        mCkeckedList.get(getAdapterPosition()).setChecked(false);
                    } else if (!isCanSelectVedio && !isCheck && getSelectVedioCount() < 1 && mList.get(getAdapterPosition()).getSize() > 10 * 1024 * 1024) {
                        mIvIsVedioChecked.setImageResource(R.drawable.unchecked);
                        Toast.makeText(mContext, "视频大小超过10M，请重新选择！", Toast.LENGTH_SHORT).show();
                        mCkeckedList.get(getAdapterPosition()).setChecked(false);
                    } else {
                        mIvIsVedioChecked.setImageResource(R.drawable.checked);
                        mCkeckedList.get(getAdapterPosition()).setChecked(true);
                    }
                    // Once the single video is unchecked, photos can be picked again.
                    if (getSelectVedioCount() == 0) {
                        isCanSelectPhoto = false;
                    } else {
                        isCanSelectPhoto = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for video and 1 for photo; onCreateViewHolder and onBindViewHolder both branch
        // on these values.
        if (mList.get(position).isVideo()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Counts checked entries whose video flag is false by scanning the whole selection list, so
     * each call costs one pass over all items.
     */
    public int getSelectPhotoCount() {
        int count = 0;
        for (int i = 0; i < mCkeckedList.size(); i++) {
            boolean isCheck = mCkeckedList.get(i).isChecked();
            boolean isVedio = mCkeckedList.get(i).isVedio();
            if (isCheck && !isVedio) {
                count++;
            }
        }
        return count;
    }

    /**
     * Same scan as getSelectPhotoCount but counts checked videos; the click rules keep this at 0
     * or 1.
     */
    public int getSelectVedioCount() {
        int count = 0;
        for (int i = 0; i < mCkeckedList.size(); i++) {
            boolean isCheck = mCkeckedList.get(i).isChecked();
            boolean isVedio = mCkeckedList.get(i).isVedio();
            if (isCheck && isVedio) {
                count++;
            }
        }
        return count;
    }
}
