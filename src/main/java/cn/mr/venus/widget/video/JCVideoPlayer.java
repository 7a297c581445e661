package cn.mr.venus.widget.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Video player: setUp names the video (a path or URL) and its title; the start button (ivStart)
 * plays it with the usual controls. Only one player plays at a time, and releaseAllVideos stops
 * it, e.g. when its screen leaves the foreground.
 */
public class JCVideoPlayer extends FrameLayout {

    private static JCVideoPlayer sPlaying;

    public ImageView ivStart;
    private final VideoView mVideoView;
    private final TextView mTvTitle;
    private String mUrl;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
        mVideoView = new VideoView(context);
        mVideoView.setMediaController(new MediaController(context));
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mTvTitle = new TextView(context);
        mTvTitle.setTextColor(0xFFFFFFFF);
        addView(mTvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        ivStart = new ImageView(context);
        ivStart.setImageResource(android.R.drawable.ic_media_play);
        ivStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        addView(ivStart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ivStart.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * @param url   path or address of the video
     * @param thumb not shown by this player
     * @param title shown at the top
     */
    public void setUp(String url, String thumb, String title) {
        this.mUrl = url;
        mTvTitle.setText(title);
    }

    private void start() {
        if (mUrl == null) {
            return;
        }
        if (sPlaying != null && sPlaying != this) {
            sPlaying.stop();
        }
        sPlaying = this;
        ivStart.setVisibility(GONE);
        mVideoView.setVideoPath(mUrl);
        mVideoView.start();
    }

    private void stop() {
        mVideoView.stopPlayback();
        ivStart.setVisibility(VISIBLE);
    }

    public static void releaseAllVideos() {
        if (sPlaying != null) {
            sPlaying.stop();
            sPlaying = null;
        }
    }
}
