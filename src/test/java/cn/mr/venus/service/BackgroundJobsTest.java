/*
 * Checks the timer service's background work after a full login. tick() runs one
 * TimerExecuteService command per alarm action, storedFixes compares the queue in
 * GeoloctionTableDao with a count, and fixesOnServer reads today's track back from the server. The
 * tests stop the server and start a new one on the same port to check that a failed upload keeps
 * its fixes. Others lock the server to order a send tick against the time request, store an alert
 * type before a tick with no network, and broadcast a clock change to check that the app's server
 * time returns close to the host clock.
 */
package cn.mr.venus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Vibrator;

import cn.mr.venus.AppRunner;
import cn.mr.venus.R;
import cn.mr.venus.dao.GeoloctionTableDao;
import cn.mr.venus.dao.StorageTableDao;
import cn.mr.venus.utils.CommonUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;

/** The timer service's GPS ticks, the network-break alert and the server time, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private AppRunner app;
    private Activity home;

    @Before
    public void logIn() throws Exception {
        app = new AppRunner();
        home = app.logInFromTheStart("13800000001", "123456");
    }

    @After
    public void stopApp() {
        app.stop();
    }

    /** The timer's alarm delivers that tick. */
    private static void tick(String action) {
        // The intent carries the action both as its action and as a boolean extra of the same name
        // set to true.
        Robolectric.buildService(TimerExecuteService.class, new Intent(action).putExtra(action, true))
                .create().startCommand(0, 1);
    }

    private Callable<Boolean> storedFixes(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // queryUpload lists the fixes still waiting to be sent; the check needs an exact
                // count.
                return new GeoloctionTableDao().queryUpload().size() == count;
            }
        };
    }

    /** The user's fixes of today on the server, as today's track reads them. */
    private List<String> fixesOnServer() throws Exception {
        JsonObject day = app.ask("/gismonitor/mobile/trackQuery/findTodayTrackForAttend.do", "U001", new JsonObject());
        List<String> fixes = new ArrayList<>();
        // Takes the first track group and its first track, then turns each point into "lat,lng"
        // from the JSON values, e.g. "39.983,116.316".
        for (JsonElement point : day.getAsJsonObject("data").getAsJsonArray("track").get(0).getAsJsonObject()
                .getAsJsonArray("track").get(0).getAsJsonObject().getAsJsonArray("point")) {
            fixes.add(point.getAsJsonObject().get("latitude") + "," + point.getAsJsonObject().get("longitude"));
        }
        return fixes;
    }

    @Test
    public void fixesAreStoredThenUploadedAndAFailedUploadKeepsThemForTheNextTick() throws Exception {
        // Each obtain_gps tick stores the fix the app had until then: the second one stores the first fix.
        app.fix(39.983, 116.316);
        app.fix(39.985, 116.318);
        // Two fixes, one stored: the second fix is what stored the first.
        assertTrue(storedFixes(1).call());

        // The port is kept so a new server can listen where the app sends.
        int port = app.server.getPort();
        app.server.stop();
        tick("send_gps");
        app.settle();
        // With the server stopped, the send fails and the fix stays in the queue.
        assertTrue(storedFixes(1).call());

        // A new server on the same port; finally stops it even when an assertion fails.
        BackendServer back = new BackendServer(port).start();
        try {
            tick("send_gps");
            app.waitFor(storedFixes(0));
            // An empty queue means the upload went through, and the server holds just the first
            // fix.
            assertEquals(Arrays.asList("39.983,116.316"), fixesOnServer());
        } finally {
            back.stop();
        }
    }

    @Test
    public void aSendTickThatStartsTheTimerTakesTheServerTimeAsWellAsUploading() throws Exception {
        app.fix(39.983, 116.316);
        app.fix(39.985, 116.318);
        app.settle();
        // The offset kept while the device's clock was an hour behind.
        CommonUtil.diffTime(home, new Date(System.currentTimeMillis() + 3600000));
        // A slow network: the server answers once the tick has sent the fixes.
        synchronized (app.server) {
            // The tick runs while this thread holds the server's monitor, so the server cannot
            // answer until the block ends.
            tick("send_gps");
        }
        // Once the lock is released, the app's time must come back within a minute of the host, so
        // the hour-off offset has been replaced.
        app.waitFor(serverTimeKept());
    }

    /** The app's server time is the server's (both clocks are the host's here). */
    private Callable<Boolean> serverTimeKept() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Within 60000 ms counts as right; a stale offset of 3600000 ms, one hour, fails
                // the check.
                return Math.abs(CommonUtil.checkTime(home).getTime() - System.currentTimeMillis()) < 60000;
            }
        };
    }

    @Test
    public void withoutANetworkTheAlertRingsOrVibratesAsTheStoredSettingSays() throws Exception {
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
                // Every source is given a 3000 ms duration and no preparation delay, so a created
                // player can be started.
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        // A null active network makes the device look offline to the tick.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Vibrator vibrator = (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);

        // 2: ring only.
        StorageTableDao.getInstance().insertBeforeDelete("network_alerttype", "2", "string");
        tick("send_gps");
        // Type 2: one player is created and playing, nothing vibrates, and the alert dialog shows
        // the network-error label.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(home.getString(R.string.label_alert_network_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // 3: vibrate only.
        StorageTableDao.getInstance().insertBeforeDelete("network_alerttype", "3", "string");
        tick("send_gps");
        // After switching to 3, the player count stays at 1, so no new sound was made, while the
        // vibrator runs.
        assertEquals(1, players.size());
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void aClockChangeBringsTheServerTimeBack() throws Exception {
        // The offset kept while the device's clock was an hour behind; the user has set it right since.
        CommonUtil.diffTime(home, new Date(System.currentTimeMillis() + 3600000));
        // ACTION_TIME_CHANGED is the broadcast the system sends when the clock is set; after it,
        // the time must be back near the host's.
        home.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        app.waitFor(serverTimeKept());
    }
}
