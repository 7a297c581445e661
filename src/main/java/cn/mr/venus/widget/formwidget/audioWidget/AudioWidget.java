/*
 * Shows a list of recorded audio attachments, lets the user record a new one and play or delete
 * any listed recording. The constructor inflates the layout and wires the RecyclerView to an
 * adapter over mData. Recording is only enabled after isEditState(true), which creates the
 * AudioDialog and its callbacks. A finished recording goes through setData, which rebuilds mData
 * and refreshes the adapter. All rows share one AnimationDrawable, which plays on the tapped row
 * while AudioPlayUtils plays the file.
 */
package cn.mr.venus.widget.formwidget.audioWidget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.AttachmentDto;
import cn.mr.venus.utils.AudioPlayUtils;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.formwidget.FormWidgetInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *
 * 音频录制控件
 *
 * </p>
 */
public class AudioWidget extends LinearLayout implements FormWidgetInterface {

    private Context mContext;
    private ImageView ivPickAudio, ivPlayAudio;
    private TextView tvDes;
    private AudioDialog mAudioDialog;
    private RecyclerView mRecyclerView;
    private AudioAdapter audioAdapter;
    /**
     * Backing list for audioAdapter; rows read it by position, so every change must be followed by
     * an adapter notify call.
     */
    private List<AttachmentDto> mData;

    /**
     * Passed to CommonUtil.formatDuring to choose the duration text format; rows use
     * TIME_OTHER_FORMAT.
     */
    public static final int TIME_COLON_FORMAT = 0X01;
    public static final int TIME_OTHER_FORMAT = 0X02;

    /**
     * Created on first playback and reused by every row, so starting playback on one row takes the
     * animation away from the previous one.
     */
    private AnimationDrawable animationDrawable;

    public AudioWidget(Context context) {
        this(context,null);
    }

    public AudioWidget(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AudioWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initLayout();
    }


    @Override
    public void initLayout() {
        // Inflated separately and then added as this layout's only child, so the finds below
        // search the inflated view.
        View view = UIUtils.inflate(R.layout.layout_audio);
        ivPickAudio = (ImageView) view.findViewById(R.id.iv_Pick_audio);
        ivPlayAudio = (ImageView) view.findViewById(R.id.iv_play_voice);
        tvDes = (TextView) view.findViewById(R.id.tv_des);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_record);
        addView(view);

        mData = new ArrayList<>();
        audioAdapter = new AudioAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(audioAdapter);
    }


    @Override
    public void initListener() {
        // A new dialog is built on every call, so calling isEditState(true) again replaces the
        // dialog and both listeners.
        mAudioDialog = new AudioDialog(mContext);
        ivPickAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAudioDialog.show();
            }
        });

        mAudioDialog.setFinishRecorderCallBack(new AudioDialog.AudioRecorderCallBack() {
            @Override
            public void recordFinish(float audioTime,String audioPath) {
                AttachmentDto attachmentDto = new AttachmentDto();
                // Stores the duration in thousandths of audioTime, truncated by the cast: 3.5
                // becomes 3500 and 2.0004 becomes 2000.
                attachmentDto.setSize((long)(audioTime * 1000f));
                attachmentDto.setStorePath(audioPath);
                // setData clears mData first, so a new recording replaces whatever was listed
                // rather than being appended.
                setData(attachmentDto);
            }
        });
    }

    @Override
    public void isEditState(boolean bool) {
        // Read-only state hides the record button and never creates the dialog, so the record
        // click does nothing.
        if(!bool){
            ivPickAudio.setVisibility(GONE);
        }else{
            ivPickAudio.setVisibility(VISIBLE);
            initListener();
        }
    }

    @Override
    public void setData(Object obj) {
        mData.clear();
        // Accepts either a List of AttachmentDto or a single AttachmentDto; anything else fails on
        // the cast after mData has already been cleared.
        if(obj instanceof List){
            mData.addAll((List<AttachmentDto>)obj);
        }else{
            mData.add((AttachmentDto) obj);
        }

        audioAdapter.notifyDataSetChanged();
    }

    @Override
    public void setTxtDes(String txtDes) {
        tvDes.setText(txtDes);
    }


    class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(UIUtils.inflate(R.layout.item_audio));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            AttachmentDto attachmentDto = mData.get(position);
            //直接返回毫秒级的时长
            holder.tvTime.setText(CommonUtil.formatDuring(String.valueOf(attachmentDto.getSize()),TIME_OTHER_FORMAT));

            holder.ivDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time rather than the bound position, so earlier
                    // removals that shifted rows are taken into account.
                    int position = holder.getLayoutPosition();
                    mData.remove(position);
                    notifyItemRemoved(position);
                    // After the removal, refreshes the last row when more than one row remains and
                    // row 0 otherwise; with 3 rows, deleting one leaves 2, so row 1 is refreshed.
                    if (mData.size() - 1 > 0 && mData.get(mData.size() - 1) != null) {
                        notifyItemChanged(mData.size() - 1);
                    } else {
                        notifyItemChanged(0);
                    }
                }
            });

            holder.mAudioRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    // Plays the clicked row's file from its local store path, and the listener
                    // switches that row's icon between the animation and the still icon.
                    AudioPlayUtils.getInstance().playFromLocal(mData.get(layoutPosition).getStorePath(), new AudioPlayUtils.OnMediaPlayListener() {
                        @Override
                        public void onStart(String path) {
                            startAnimation(holder.ivPlayFrame);
                        }

                        @Override
                        public void onCompletion(String path) {
                            // Stops the shared animation and puts the still icon back, ending the
                            // loop started in onStart.
                            animationDrawable.stop();
                            holder.ivPlayFrame.setImageResource(R.drawable.icon_voice);
                        }

                        @Override
                        public void onError(String path) {
                            ToastUtils.showStr("播放出错，请重试");
                            animationDrawable.stop();
                            holder.ivPlayFrame.setImageResource(R.drawable.icon_voice);
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tvTime;
            ImageView ivDelete,ivPlayFrame;
            View mAudioRoot;

            public MyViewHolder(View itemView) {
                super(itemView);
                mAudioRoot = itemView.findViewById(R.id.ll_audio_root);
                tvTime = (TextView) itemView.findViewById(R.id.tv_audio_duration);
                ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
                ivPlayFrame = (ImageView) itemView.findViewById(R.id.iv_play_voice);
            }
        }
    }



    /**
     * Prepares the shared animation and attaches it to the given row's image, stopping it first if
     * another row was playing.
     */
    private void startAnimation(ImageView imageView) {

        if (animationDrawable == null) {
            animationDrawable = new AnimationDrawable();
        }

        if (animationDrawable.isRunning()){
            animationDrawable.stop();
        }

        imageView.clearAnimation();

        // Frames are added only once; without this check every playback would append three more
        // frames to the shared drawable.
        if (animationDrawable.getNumberOfFrames() == 0) {
            // Three frames of 250 ms each, giving a 750 ms cycle.
            animationDrawable.addFrame(UIUtils.getDrawable(R.drawable.icon_voice01), 250);
            animationDrawable.addFrame(UIUtils.getDrawable(R.drawable.icon_voice02), 250);
            animationDrawable.addFrame(UIUtils.getDrawable(R.drawable.icon_voice03), 250);
        }
        // false 循环播放 等于true 只播放一次
        animationDrawable.setOneShot(false);
        imageView.setImageDrawable(animationDrawable);
        animationDrawable.start();
    }
}
