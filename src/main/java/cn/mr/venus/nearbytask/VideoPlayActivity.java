/*
 * Plays a video attachment handed over in the intent, using a local copy when one exists and
 * downloading only when none does. initData checks the extras, tries the attachment's stored path,
 * then a file named after the attachment in the video download folder. Only when neither exists
 * does it call downloadVideo, which shows a progress ring and passes the finished file's path to
 * the player. Download requests are tagged with the activity so onDestroy can cancel them, and
 * onPause releases all players each time the screen leaves the foreground.
 */
package cn.mr.venus.nearbytask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.MyHttpBuilder;
import cn.mr.venus.http.myRetrofit.interfaces.Progress;
import cn.mr.venus.http.myRetrofit.interfaces.ReqError;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.taskdetails.dto.MobileAttachmentDto;
import cn.mr.venus.utils.FileUtil;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.RoundProgressBar;
import cn.mr.venus.widget.video.JCVideoPlayer;

import java.io.File;
import java.util.HashMap;

public class VideoPlayActivity extends BaseVenusActivity {
    private JCVideoPlayer jcVideoPlayer;
    private RoundProgressBar roundProgressBar;
    private MobileAttachmentDto attachmentDto;
    /**
     * Sent as a request parameter when downloading; a missing or empty value stops initData before
     * the player is set up.
     */
    private String ownerCreateDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        jcVideoPlayer = (JCVideoPlayer) findViewById(R.id.jcvideoplayer);
        roundProgressBar = (RoundProgressBar) findViewById(R.id.pb_progress);
        roundProgressBar.setVisibility(View.GONE);
        initData();
    }

    /**
     * 初始化视频信息
     */
    private void initData() {
        Intent intent = getIntent();
        attachmentDto = (MobileAttachmentDto) intent.getSerializableExtra("mobileAttachmentDto");
        ownerCreateDate = intent.getStringExtra("ownerCreateDate");
        // Both extras are required; without them a toast is shown and the player is never given a
        // source.
        if (attachmentDto == null || StringUtils.isEmpty(ownerCreateDate)) {
            ToastUtils.showStr("播放失败");
            return;
        }
        // The first choice is the path recorded on the attachment, and it must be an existing
        // regular file, not a directory.
        File file = new File(attachmentDto.getMobileStorePath());
        if (file.exists() && file.isFile()) {
            jcVideoPlayer.setUp(attachmentDto.getMobileStorePath(), "", "");
        } else {
             // Fallback cache name; for example, an attachment named clip is looked for as
             // clip.mp4 in the download directory.
             File downloadFile = new File(FileUtil.DIR_DOWNLOAD_VIDEO, attachmentDto.getFileName() + ".mp4");
            if (downloadFile.exists() && downloadFile.isFile()) {
                jcVideoPlayer.setUp(downloadFile.getAbsolutePath(), "", "");
            } else {
                // The start button is hidden while the ring shows progress, so playback cannot
                // begin before a file exists.
                jcVideoPlayer.ivStart.setVisibility(View.GONE);
                roundProgressBar.setVisibility(View.VISIBLE);
                //下载视频
                downloadVideo();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * 下载视频
     */
    private void downloadVideo() {
        if (attachmentDto != null) {
            MobileLoginUserDto userInfo = UIUtils.getContext().getUserInfo();
            HashMap<String, String> map = new HashMap<>();
            // These parameters identify the user and the attachment to the server; ownerCreateDate
            // is the intent extra checked in initData.
            map.put("userId", userInfo.getUserId());
            map.put("clientId", userInfo.getClientId());
            map.put("attId", attachmentDto.getDataId());
            map.put("ownerCreateDate", ownerCreateDate);
            // The file is written to the path from FileUtil.createVideoStorePath, and the tag ties
            // the request to HttpUtil.cancel(this) in onDestroy.
            new MyHttpBuilder("http://app-server.example/attachment/mobile/attQuery/loadFile.do")
                    .tag(this)
                    .params(map)
                    .path(FileUtil.createVideoStorePath(attachmentDto.getFileName()))
                    .progress(new Progress() {
                        @Override
                        public void progress(int progress) {
                            roundProgressBar.setProgress(progress);
                        }
                    })
                    .success(new ReqSuccess() {
                        @Override
                        public void success(final Object data) {
                            // View changes are posted to the UI thread; on success, data is
                            // treated as the local file path and the start button is shown again.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    roundProgressBar.setVisibility(View.GONE);
                                    jcVideoPlayer.ivStart.setVisibility(View.VISIBLE);
                                    jcVideoPlayer.setUp((String) data, "", "");
                                }
                            });

                        }
                    })
                    .error(new ReqError() {
                        @Override
                        public void error(final String msg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the ring is hidden and the server or client
                                    // message is shown as a toast.
                                    roundProgressBar.setVisibility(View.GONE);
                                    ToastUtils.showStr(msg);
                                }
                            });
                        }
                    })
                    .download();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request tagged with this activity, such as a download still in progress.
        HttpUtil.cancel(this);
    }
}
