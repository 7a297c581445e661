/*
 * Shows a still preview of one video and plays it in a VideoView when the play image is tapped.
 * Launched with the "limitPreview" extra, it expects a single path string and hides the finish
 * button. Without that extra, it takes the first path of a string list plus an "attachment_time"
 * extra, and finishing returns both as the activity result. onCreate runs initView, initData and
 * initListener in that order, because the data and listeners use the views found first.
 */
package cn.mr.venus.widget.photoandvedioalbum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.utils.UIUtils;

import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VedioPreviewActivity extends BaseVenusActivity {
    public static final int VEDIO_PREVIEW = 0x9863;
    /**
     * One key for both the incoming path and the returned one-item path list.
     */
    public static final String VEDIO_PREVIEW_VALUE = "vedio_preview_value";
    private ImageView mIvVedioImage;
    private ImageView mIvPlayVedioImage;
    private VideoView mVvPlayVedio;
    private RelativeLayout mRlVedioImageLayout;
    private Button mBtnFinish;
    private String vedioTime;
    private String videoPath;
    private MediaController controller;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vedio_preview);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        initTitleBar("视频预览", true);
        mIvVedioImage = (ImageView) findViewById(R.id.iv_avp_vedioimage);
        mIvPlayVedioImage = (ImageView) findViewById(R.id.iv_avp_playvedioimage);
        // Keeps the play image above the preview image and the video view, so taps reach it.
        mIvPlayVedioImage.bringToFront();
        mVvPlayVedio = (VideoView) findViewById(R.id.vv_avp_playvedio);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVvPlayVedio.getLayoutParams();
        // Sets the player width to the screen width.
        params.width = UIUtils.getScreenWidth(this);
        mVvPlayVedio.setLayoutParams(params);
        mRlVedioImageLayout = (RelativeLayout) findViewById(R.id.rl_avp_vedioimagelayout);
        mBtnFinish = (Button) findViewById(R.id.btn_avp_finish);
    }

    private void initData() {
        Intent intent = getIntent();
        // 控制是否可以完成
        if (intent.getBooleanExtra("limitPreview", false)) {
            mBtnFinish.setVisibility(View.GONE);
            // In this mode the path is read as a single string, and vedioTime stays null.
            videoPath = intent.getStringExtra(VEDIO_PREVIEW_VALUE);
        } else {
            mBtnFinish.setVisibility(View.VISIBLE);
            vedioTime = intent.getStringExtra("attachment_time");
            // Uses only the first path of the list; the intent must carry a non-empty list here.
            videoPath = intent.getStringArrayListExtra(VEDIO_PREVIEW_VALUE).get(0);
        }
        // onCreate already runs on the UI thread, so this loads the thumbnail straight away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(VedioPreviewActivity.this).load(videoPath).centerCrop().into(mIvVedioImage);
            }
        });

        controller = new MediaController(VedioPreviewActivity.this);
        // The controller is attached but hidden, so playback shows no on-screen controls.
        controller.setVisibility(View.GONE);
        mVvPlayVedio.setMediaController(controller);
        // The path is set before any tap; start() in the play handler then plays this source.
        mVvPlayVedio.setVideoPath(videoPath);

    }

    private void initListener() {
        mIvPlayVedioImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the preview layer so the video shows through before playback starts.
                mRlVedioImageLayout.setVisibility(View.GONE);
                mVvPlayVedio.start();
            }
        });

        mBtnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path goes back as a one-item list, the same form as the list input.
                List<String> vedioList = new ArrayList<String>();
                vedioList.add(videoPath);
                Intent intent = new Intent();
                intent.putExtra(VEDIO_PREVIEW_VALUE, (Serializable) vedioList);
                intent.putExtra("attachment_time", vedioTime);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

}
