/*
 * Alerts the user when the network drops. It reads the stored network_alerttype setting to choose
 * a ringtone, vibration, both, or nothing, and then shows a non-cancelable system-level dialog.
 * The player, vibrator, dialog and counters are static, so they are shared through the single
 * instance. Three paths can stop the alert, whichever comes first: the ringtone finishing its
 * fifth play, a background timer firing after 14 seconds when vibration is used, or the user
 * pressing the dialog button. noticeNetworkBreak is the entry point. The manual-close flag records
 * a button press and is exposed through isManualClose.
 */
package cn.mr.venus.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;

import cn.mr.venus.R;
import cn.mr.venus.dao.StorageTableDao;
import cn.mr.venus.utils.StringUtils;

// 网络断开提醒业务类
public class NetworkBreakNotify {
    /**
     * Created on the first getInstance call. Only the context passed then is stored, and contexts
     * passed on later calls are ignored.
     */
    private static NetworkBreakNotify instance;
    private static Context mContext;
    /**
     * Set to true by the dialog button. It changes again only through an explicit setManualClose
     * call.
     */
    private static boolean isManualClose;

    private static MediaPlayer mPlayer;
    private static Vibrator vibService;
    private static AlertDialog networkAlertDialog;
    /**
     * Ringtone plays left in the current cycle. alertWithRingtone resets it to 5, and the
     * completion listener lowers it.
     */
    private static int repeatCount = 5;

    private NetworkBreakNotify(Context context) {
        mContext = context;
    }

    public static NetworkBreakNotify getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkBreakNotify(context);
        }
        return instance;
    }

    public void noticeNetworkBreak() {
        // 读取存储用户设定的断开提醒类别（无提醒、铃声&震动、铃声、震动）
        String alertType = StorageTableDao.getInstance().queryData(
                "network_alerttype");
        // With no stored preference, the method returns early, so no sound, vibration or dialog is
        // produced.
        if (StringUtils.isEmpty(alertType)) {
            return;
        }
        // A stored value that is not numeric makes parseInt throw NumberFormatException here.
        int type = Integer.parseInt(alertType);

        AudioManager audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);

        switch (type) {
            // 无提醒
            case 0:
                // Returns before showNetworkAlertDialog, so type 0 shows no dialog either.
                return;

            // 铃声&震动
            case 1:
                // In silent or vibrate ringer mode, the ringtone is skipped and only vibration is
                // used.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                        || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    alertWithVibrator();
                } else {
                    alertWithRingtone();
                    alertWithVibrator();
                }
                break;

            // 铃声
            case 2:
                // Same ringer-mode check as case 1, so a ringtone-only preference still vibrates
                // when the device is silent or set to vibrate.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                        || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    alertWithVibrator();
                } else {
                    alertWithRingtone();
                }
                break;

            // 震动
            case 3:
                alertWithVibrator();
                break;
            // Unrecognised types are only logged, and execution still reaches the dialog below.
            default:
                Log.e("网络断开提醒", "读取的用户配置信息异常！");
                break;
        }

        showNetworkAlertDialog();
    }

    private void alertWithRingtone() {

        // Stops and releases any earlier player, so a repeated notice does not leave two players
        // running.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
        }
        mPlayer = MediaPlayer.create(mContext, R.raw.matrix);
        mPlayer.setLooping(false);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Example: repeatCount starts at 5, so completions seen at counts 5, 4, 3 and 2
                // restart playback. The completion at count 1 then releases the player, stops
                // vibration and dismisses the dialog, for five plays in total.
                if (repeatCount <= 1) {
                    mediaPlayer.release();
                    mPlayer = null;
                    if (vibService != null) {
                        vibService.cancel();
                    }

                    if (networkAlertDialog != null) {
                        networkAlertDialog.dismiss();
                        networkAlertDialog = null;
                    }
                } else {
                    repeatCount = repeatCount - 1;
                    mPlayer.start();
                }

            }
        });
        // repeatCount is reset here so that every new notice gets the full five plays.
        if (mPlayer != null) {
            // 循环5次
            repeatCount = 5;
            mPlayer.start();
        }
    }

    private void alertWithVibrator() {
        vibService = (Vibrator) mContext
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Durations in milliseconds alternate off and on: wait 1 s, vibrate 1 s, pause 1 s,
        // vibrate 1 s. Repeat index 1 loops from the second entry, so vibration continues until
        // cancel is called.
        long[] pattern = { 1000, 1000, 1000, 1000 };
        vibService.vibrate(pattern, 1);
        // Waits 14 seconds off the main thread, then posts the cleanup to the main looper, because
        // the player and dialog are handled there. This limits vibration, and any ringtone still
        // playing, to about 14 seconds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(14000);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mPlayer != null) {
                                mPlayer.stop();
                                mPlayer.release();
                                mPlayer = null;
                            }
                            if (vibService != null) {
                                vibService.cancel();
                            }

                            if (networkAlertDialog != null) {
                                networkAlertDialog.dismiss();
                                networkAlertDialog = null;
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void showNetworkAlertDialog() {

        // Dismisses any earlier dialog first, so only one network alert is on screen at a time.
        if (networkAlertDialog != null) {
            networkAlertDialog.dismiss();
        }
        networkAlertDialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.app_name))
                .setMessage(mContext.getString(R.string.label_alert_network_error))
                .setCancelable(false)
                .setPositiveButton(mContext.getString(R.string.label_alert_shutdown),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mPlayer != null) {
                                    mPlayer.stop();
                                    mPlayer.release();
                                    mPlayer = null;
                                }

                                if (vibService != null) {
                                    vibService.cancel();
                                }

                                // Marks that the user closed the alert, as opposed to the timer or
                                // the ringtone ending it.
                                setManualClose(true);

                                dialog.cancel();
                            }
                        }).create();

        // 该语句用以设定为系统级别对话框，如果未设定该语句，对话框将无法弹出
        networkAlertDialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        networkAlertDialog.show();
    }

    public boolean isManualClose() {
        return isManualClose;
    }

    public void setManualClose(boolean isManualClose) {
        NetworkBreakNotify.isManualClose = isManualClose;
    }

}
