/*
 * Plays one audio attachment at a time through a single shared MediaPlayer, and reports start,
 * completion and error to one listener by path. play first tries the attachment's stored path,
 * then a cached ".aac" copy in the audio download folder, and only then downloads the file.
 * Download results come back as Handler messages, and the handler callback starts local playback
 * on the thread that created the handler. mCurrentUrl and mMediaPlayListener are shared by every
 * entry point and are overwritten on each new request. After release the player stays null until
 * init is called again.
 */
package cn.mr.venus.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.http.ThreadManager;
import cn.mr.venus.http.myRetrofit.MyHttpBuilder;
import cn.mr.venus.http.myRetrofit.interfaces.ReqError;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.taskdetails.dto.MobileAttachmentDto;

import com.orhanobut.logger.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import cn.mr.venus.http.ServerSetting;

/**
 * 描述:   音频播放工具类
 */
public class AudioPlayUtils
{
    /**
     * Created lazily by getInstance, which also calls init, so the first caller's thread decides
     * which Looper the handler uses.
     */
    private static AudioPlayUtils mChatPlayer;

    /**
     * Set to null by release, and every public method checks for that null before using it.
     */
    private MediaPlayer mPlayer = null;

    /**
     * The path passed to every listener callback. It starts as "", so a stop before any play
     * reports an empty path.
     */
    private String mCurrentUrl = "";

    /**
     * Only one listener is kept. A new play or playFromLocal call replaces it, and the old
     * listener gets no further callbacks except the onCompletion sent when play interrupts it.
     */
    private OnMediaPlayListener mMediaPlayListener = null;

    /**
     * Message codes posted to mHandler. downloadCallback treats any code other than
     * MSG_AUDIO_SUCCESS as a failure.
     */
    private static final int MSG_AUDIO_SUCCESS = 1000;

    private static final int MSG_AUDIO_ERROR = 1001;

    private static final String TAG = "AudioPlayUtils";

    /**
     * 防止生成多个实例化对象
     */
    private AudioPlayUtils()
    {
    }

    /**
     * Built in init with downloadCallback, on the Looper of the thread that calls init.
     */
    private Handler mHandler = null;

    /**
     * 采用单例模式 双if + synchronized
     * @return
     */
    public static AudioPlayUtils getInstance()
    {
        // Double-checked creation. The outer check skips the lock once the instance exists, and
        // the inner check stops two threads that both passed the outer check from creating two
        // players.
        if(mChatPlayer == null){
            synchronized (AudioPlayUtils.class)
            {
                if(mChatPlayer == null){
                    mChatPlayer = new AudioPlayUtils();
                    mChatPlayer.init();
                }
            }
        }

        return mChatPlayer;
    }

    /**
     * 初始化
     */
    public void init()
    {
        // Calling init again replaces the player and handler without releasing the old player.
        // This is the only way to get a player back after release.
        mPlayer = new MediaPlayer();
        mHandler = new Handler(downloadCallback);
    }

    /**
     * 播放音频，首先从本地路径获取，
     * 其次从下载目录获取，都没有则从网上下载。
     * @param dto 获取源
     * @param ownerCreateDate 附件所属创建日期
     * @param mMediaPlayListener 播放监听
     */
    public void play(MobileAttachmentDto dto, String ownerCreateDate, OnMediaPlayListener mMediaPlayListener)
    {
        //对播放器进行判空
        if (null == mPlayer)
        {
            return;
        }

        //播放多次音频同一页面
        //如果播放音频正在播放，停止播放
        //已经有实例音频播放了，停止音频播放
        if (isPlaying())
        {
            // The interrupted clip is reported as completed. If the same path is requested again,
            // play returns here, so a second tap on a playing item only stops it. This toggle only
            // happens when a listener was set.
            mPlayer.stop();

            if(null != this.mMediaPlayListener){
                this.mMediaPlayListener.onCompletion(mCurrentUrl);

                //相同的路径不再播放
                if(mCurrentUrl.equals(dto.getMobileStorePath()))
                {
                    return ;
                }
            }
        }

        //初始化接口
        this.mMediaPlayListener = mMediaPlayListener;
        // Recorded before the file lookup. Callbacks therefore always report the attachment's
        // store path, even when the cached copy or a downloaded file is what actually plays.
        mCurrentUrl = dto.getMobileStorePath();

        //对播放结束、播放错误进行监听
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                if (null != AudioPlayUtils.this.mMediaPlayListener)
                {
                    AudioPlayUtils.this.mMediaPlayListener.onCompletion(mCurrentUrl);
                }
            }
        });

        // Returning false means MediaPlayer then also calls the completion listener, so the caller
        // gets onError followed by onCompletion.
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                if (null != AudioPlayUtils.this.mMediaPlayListener)
                {
                    AudioPlayUtils.this.mMediaPlayListener.onError(mCurrentUrl);
                }
                return false;
            }
        });

        // Listeners are already replaced at this point, so a missing SD card still leaves the new
        // listener and path set.
        if (!FileUtil.isCanUseSDCard())
        {
            ToastUtils.showStr("没有SD卡");
            return;
        }

        //首先验证音频路径是否有效
        File file = new File(dto.getMobileStorePath());
        // Lookup order is the stored path first, then the cache. For example, with fileName "memo"
        // the cache file is DIR_DOWNLOAD_AUDIO/memo.aac.
        if (file.exists() && file.isFile())
        {
            playFromLocal(file);
        } else
        {
            //保存内部存储音频地址
            File path = new File(FileUtil.DIR_DOWNLOAD_AUDIO, dto.getFileName() + ".aac");
            //该路径还没被创建
            if (!path.exists() || !path.isFile())
            {
                //从服务器上下载下来
                playFromNetWork(dto, ownerCreateDate);
            } else
            {
                playFromLocal(path);
            }
        }

    }

    /**
     * 判断是否正在播放
     *
     * @return
     */
    public boolean isPlaying()
    {
        // Returns false after release instead of throwing.
        if (null == mPlayer)
        {
            return false;
        }
        return mPlayer.isPlaying();
    }

    /**
     * 停止播放
     */
    public void stop()
    {
        if (null != mPlayer)
        {
            // Stopping does not clear the listener or path. A later play with the same path
            // therefore starts again instead of toggling, because isPlaying is false.
            mPlayer.stop();

            if (null != mMediaPlayListener)
            {
                mMediaPlayListener.onCompletion(mCurrentUrl);
            }
        }
    }

    /**
     * 释放资源
     */
    public void release()
    {
        if (null != mPlayer)
        {
            mPlayer.release();
            // After this line, play and both playFromLocal overloads return immediately until init
            // runs again.
            mPlayer = null;
            //避免更新UI
            mHandler.removeMessages(MSG_AUDIO_SUCCESS);

            // Notifying here lets the UI reset a playing indicator when the screen releases the
            // player.
            if (null != mMediaPlayListener)
            {
                mMediaPlayListener.onCompletion(mCurrentUrl);
            }
        }
    }

    /**
     *
     * 从网络获取音频数据，然后保存到本地，再播放本地文件。
     *
     * @param dto
     * @param ownerCreateDate
     */
    private void playFromNetWork(MobileAttachmentDto dto, String ownerCreateDate)
    {
        // A null dto is ignored silently, and no listener callback fires.
        if (null != dto)
        {
            // The user, client and attachment ids plus the owner's create date identify the file
            // on the server.
            MobileLoginUserDto user = UIUtils.getContext().getUserInfo();

            HashMap<String, String> params = new HashMap<>();
            params.put("userId", user.getUserId());
            params.put("clientId", user.getClientId());
            params.put("attId", dto.getDataId());
            params.put("ownerCreateDate", ownerCreateDate);

            MyHttpBuilder httpBuilder = new MyHttpBuilder("http://server.example/attachment/mobile/attQuery/loadFile.do")
                               .tag(this)
                               .params(params)
                               .path(FileUtil.createAudioStorePath(dto.getFileName()))
                               .success(new ReqSuccess()
                               {
                                   @Override
                                   public void success(Object response)
                                   {
                                       Logger.d(response.toString());

                                       // The response is cast to String and taken as the saved
                                       // file's path. It then reaches playFromLocal through the
                                       // handler's thread.
                                       Message message = mHandler.obtainMessage();
                                       message.what = MSG_AUDIO_SUCCESS;
                                       message.obj = new File((String)response);
                                       mHandler.sendMessage(message);
                                   }
                               }).error(new ReqError()
                               {
                                   @Override
                                   public void error(String error)
                                   {
                                       //把消息发送给Handler主线程。
                                       Message message = mHandler.obtainMessage();
                                       // The error text is attached, but downloadCallback only
                                       // shows a generic failure toast.
                                       message.what = MSG_AUDIO_ERROR;
                                       message.obj = error;
                                       mHandler.sendMessage(message);
                                   }
                               });
            //开始下载文件
            httpBuilder.download();
        }
    }

    /**
     * 下载
     * @param source
     * @param localFile
     */
    private void playFromNetwork(final String source, final File localFile) {
        // Copies the stream in 1024-byte chunks on a pool thread. Afterwards it always posts
        // MSG_AUDIO_SUCCESS with localFile, whether the copy succeeded or threw.
        ThreadManager.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(ServerSetting.resolve(source));
                    URLConnection conn = url.openConnection();
                    conn.connect();

                    InputStream is = new BufferedInputStream(url.openStream());
                    OutputStream os = new FileOutputStream(localFile);

                    byte bs[] = new byte[1024];

                    int len = 0;

                    while ((len = is.read(bs)) != -1) {
                        os.write(bs, 0, len);
                    }

                    os.flush();
                    os.close();
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A stream failure is only printed, so the handler still tries to play whatever
                // localFile contains.
                Message message = mHandler.obtainMessage();
                message.what = MSG_AUDIO_SUCCESS;
                message.obj = localFile;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     *
     * 使用本地播放的地址
     * @param file
     */
    private void playFromLocal(File file)
    {
        if (null == mPlayer)
        {
            return;
        }
        try
        {
            Uri uri = Uri.fromFile(file);
            // reset returns the player to the idle state, which is required before setDataSource
            // when it was stopped, prepared or playing.
            mPlayer.reset();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(UIUtils.getContext(), uri);
            // prepare is synchronous, so this call blocks the calling thread (the handler's thread
            // for downloads) until the file is ready.
            mPlayer.prepare();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // start runs even if one of the exceptions above was caught. In that case MediaPlayer's
        // own state handling decides the outcome, and onStart is still sent.
        mPlayer.start();

        if(null != mMediaPlayListener)
        {
            mMediaPlayListener.onStart(mCurrentUrl);
        }
    }


    /**
     * 播放本地音频路径
     * @param url
     * @param mMediaPlayListener
     */
    public void playFromLocal(String url, OnMediaPlayListener mMediaPlayListener)
    {
        // Unlike play, this overload neither stops nor notifies the previous listener. reset
        // silently ends any clip that is already playing.
        if (null == mPlayer)
        {
            return;
        }

        //设置接口和指定播放地址
        mCurrentUrl = url;
        this.mMediaPlayListener = mMediaPlayListener;

        //对播放结束、播放错误进行监听
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                if (null != AudioPlayUtils.this.mMediaPlayListener)
                {
                    AudioPlayUtils.this.mMediaPlayListener.onCompletion(mCurrentUrl);
                }
            }
        });

        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                if (null != AudioPlayUtils.this.mMediaPlayListener)
                {
                    AudioPlayUtils.this.mMediaPlayListener.onError(mCurrentUrl);
                }
                return false;
            }
        });

        try
        {
            mPlayer.reset();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The string form hands the path or URL straight to MediaPlayer, with no SD card or
            // file existence check.
            mPlayer.setDataSource(url);
            mPlayer.prepare();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        mPlayer.start();

        if(null != this.mMediaPlayListener)
        {
            this.mMediaPlayListener.onStart(mCurrentUrl);
        }
    }

    /**
     * 文件下载完毕回调到此方法。
     */
    private Handler.Callback downloadCallback = new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            // Only a File payload is played. A success message carrying anything else is ignored
            // without a toast.
            if (msg.what == MSG_AUDIO_SUCCESS)
            {
                if (msg.obj instanceof File)
                {
                    File path = (File) msg.obj;
                    playFromLocal(path);
                }
            }
            else
            {
                ToastUtils.showStr("播放失败");
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // by default.
            return false;
        }
    };

    /**
     * Each callback receives mCurrentUrl. onStart follows start, and onCompletion is called on
     * natural end, on stop, on release and when play interrupts a clip.
     */
    public interface OnMediaPlayListener
    {
        void onStart(String path);

        void onCompletion(String path);

        void onError(String path);
    }

}
