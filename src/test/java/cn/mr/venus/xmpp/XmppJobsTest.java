/*
 * Starts a prosody server on a free loopback port and the app through AppRunner, then checks
 * pushes, chat, log-out and network loss from end to end. Setup starts prosody with a temporary
 * data directory and points XMPPService at it through system properties. It then logs the user in,
 * runs the XMPPService the app started under Robolectric, and connects a second account as the
 * other side. online asks the server about the user's Smack resource to tell whether the app is
 * logged in. Teardown undoes setup and deletes the data directory.
 */
package cn.mr.venus.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mr.venus.AppRunner;
import cn.mr.venus.R;
import cn.mr.venus.dao.MessageTableDao;
import cn.mr.venus.dao.StorageTableDao;
import cn.mr.venus.main.message.MessageActivity;
import cn.mr.venus.main.message.NoticeDetailActivity;
import cn.mr.venus.taskdetails.TaskDetailActivity;
import cn.mr.venus.xmpp.core.Smackable;
import cn.mr.venus.xmpp.core.XMPPService;
import cn.mr.venus.xmpp.message.ChatListActivity;
import cn.mr.venus.xmpp.notification.XMPPNotification;

import com.bralevan.pgapp.plugin.WebPage;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * XMPP from the app's start against Debian's prosody, run here on loopback with the config and
 * certificate in src/test/resources/prosody. Another account stands in for the backend's pusher
 * and for the other chat user.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppJobsTest {

    /**
     * The server process; teardown destroys it and waits for it to end before its files are
     * deleted.
     */
    private Process prosody;
    /**
     * Temporary directory holding prosody's data and log, removed after each test.
     */
    private File data;
    private int port;
    private AppRunner app;
    private Activity home;
    /**
     * Controller for the XMPPService run here; a test that destroys the service itself sets this
     * to null so teardown skips it.
     */
    private ServiceController<XMPPService> service;
    /**
     * The second account's connection, used to send pushes and chats and to ask whether the user
     * is online.
     */
    private XMPPConnection other;
    /** The user's account as the app names it: user id # the id the host's telephony gives. */
    private String user;

    @Before
    public void startServerAndApp() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed straight away so prosody
        // can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        data = Files.createTempDirectory("prosody").toFile();
        // -F keeps prosody in the foreground, so the Process handle is the server itself; the
        // config comes from the test resources.
        ProcessBuilder builder = new ProcessBuilder("prosody", "-F", "--config",
                new File(getClass().getResource("/prosody/prosody.cfg.lua").toURI()).getPath());
        // The port and the data directory reach the config through environment variables.
        builder.environment().put("XMPP_PORT", String.valueOf(port));
        builder.environment().put("XMPP_DATA", data.getPath());
        // Both output streams go to prosody.log in the data directory.
        prosody = builder.redirectErrorStream(true).redirectOutput(new File(data, "prosody.log")).start();
        // Set before the app starts, so XMPPService connects to this loopback server.
        System.setProperty(XMPPService.HOST_PROPERTY, "127.0.0.1");
        System.setProperty(XMPPService.PORT_PROPERTY, String.valueOf(port));

        app = new AppRunner();
        // prosody needs a moment to start listening, so the app logs in only once a plain socket
        // can connect to the port.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        // Logging in from the start brings up the home screen, which starts XMPPService.
        home = app.logInFromTheStart("13800000001", "123456");
        Application context = RuntimeEnvironment.getApplication();
        // The JID the app logs in as: the user id, #, the device id reported by the host's
        // telephony, at the loopback domain.
        user = "U001#" + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId()
                + "@127.0.0.1";
        // The host runs the service the main screen started; a screen that binds to it gets its binder.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(XMPPService.class.getName(), started.getComponent().getClassName());
        // Builds the service from the very intent the app started and runs its onStartCommand
        // once.
        service = Robolectric.buildService(XMPPService.class, started).create().startCommand(0, 1);
        // From here on, any bind to XMPPService receives the binder this service returns for a
        // Smackable intent.
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, XMPPService.class),
                service.get().onBind(new Intent(Smackable.class.getName())));

        other = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", port));
        other.connect();
        // The other account is created on each run because the server's data directory starts
        // empty.
        new AccountManager(other).createAccount("U002#860000000000002", "password");
        other.login("U002#860000000000002", "password");
    }

    @After
    public void stopAppAndServer() throws Exception {
        // Teardown runs in this order: the other user and the service, then the app, the
        // properties and the server, and last the data files.
        other.disconnect();
        if (service != null) {
            service.destroy();
        }
        app.stop();
        System.clearProperty(XMPPService.HOST_PROPERTY);
        System.clearProperty(XMPPService.PORT_PROPERTY);
        prosody.destroy();
        prosody.waitFor();
        // Reverse order visits children before their directories, so each directory is empty by
        // the time it is deleted.
        for (Path path : (Iterable<Path>) Files.walk(data.toPath()).sorted(Comparator.reverseOrder())::iterator) {
            Files.delete(path);
        }
    }

    /** Whether the user's app is logged in on the server (it answers the server's routing to it). */
    private Callable<Boolean> online(final boolean online) {
        // A disco#info query to the user's Smack resource either gets an answer or throws
        // XMPPException. The callable turns whichever outcome matches the waited-for state into
        // true.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    ServiceDiscoveryManager.getInstanceFor(other).discoverInfo(user + "/Smack");
                    return online;
                } catch (XMPPException e) {
                    return !online;
                }
            }
        };
    }

    @Test
    public void theMainScreensServiceConnectsRegistersAndLogsTheUserIn() throws Exception {
        // Passes once the service has connected, registered and logged the user in.
        app.waitFor(online(true));
    }

    /**
     * The pusher sends the user a normal message with this JSON body; the app's system notification
     * for it. The app fills one builder for every notification, whose build() hands back the same
     * object each time: the one returned holds this push's fields until the next push.
     */
    private Notification push(String json) throws Exception {
        // Waits for login first, so the push has a logged-in user to reach.
        app.waitFor(online(true));
        // The device plays the app's alert sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.alert), new ShadowMediaPlayer.MediaInfo());
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Counted before sending, so the wait ends on this push's notification and not on an
        // earlier one.
        final int before = shadowOf(notifications).size();
        Message push = new Message(user);
        push.setBody(json);
        other.sendPacket(push);
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications).size() == before + 1;
            }
        });
        // The first notification is returned; as the Javadoc says, the shared object carries the
        // latest push's fields.
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void pushesAreNoticesCountedInTheMessageCentreEachOfWhoseNotificationsOpensItsTask() throws Exception {
        Notification notification = push("{title:'新任务',content:'水管漏水抢修',buzType:'task',buzId:'T003',"
                + "iwqTime:'2026-03-02 09:00:00',pageKey:'pushNotificationToTaskDetail',pageParameter:{taskId:'T003'}}");
        assertEquals("新任务", shadowOf(notification).getContentTitle().toString());
        // The PendingIntent is kept now, before the second push refills the shared notification
        // object.
        PendingIntent first = notification.contentIntent;
        push("{title:'新任务',content:'电梯年度检修',buzType:'task',buzId:'T002',"
                + "iwqTime:'2026-03-02 09:05:00',pageKey:'pushNotificationToTaskDetail',pageParameter:{taskId:'T002'}}");

        // The home's 消息 opens the message centre, which counts the notices.
        ((ViewGroup) home.findViewById(R.id.ll_fh_titlebar)).getChildAt(0).performClick();
        Activity centre = app.next();
        assertEquals(MessageActivity.class, centre.getClass());
        // Both pushes are counted as notices.
        assertEquals("2", ((TextView) centre.findViewById(R.id.tv_notice_count)).getText().toString());

        // The first push's notification opens its own task, whose notice is then read.
        first.send();
        assertEquals(TaskDetailActivity.class, app.next().getClass());
        app.waitFor(app.shows("水管漏水抢修"));
        // After T003 is opened, only the second push's notice, T002, is left in the task notices
        // the dao returns.
        List<XMPPNotification> left = MessageTableDao.getInstance().findMessageByBuzType(10, 0);
        assertEquals(1, left.size());
        assertEquals("T002", left.get(0).getBuzId());
    }

    @Test
    public void aPushNamingNoPageOpensTheNoticesDetail() throws Exception {
        // Without a pageKey, the notification's intent opens the notice's own detail, which shows
        // its title and content.
        push("{title:'系统维护',content:'今晚22点系统维护',buzType:'notice',iwqTime:'2026-03-02 10:00:00'}").contentIntent.send();
        assertEquals(NoticeDetailActivity.class, app.next().getClass());
        app.waitFor(app.shows("系统维护 | 今晚22点系统维护"));
    }

    @Test
    public void aPushWithTheUsersAlertTypeSetToNoneDoesNotVibrate() throws Exception {
        // The alert types: 0 none, 1 sound and vibration, 2 sound, 3 vibration.
        StorageTableDao.getInstance().insertBeforeDelete("news_alert_type", "0", "json");
        push("{title:'系统维护',content:'今晚22点系统维护',buzType:'notice',iwqTime:'2026-03-02 10:00:00'}");
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // No vibration pattern was ever set on the vibrator.
        assertNull(shadowOf(vibrator).getPattern());
    }

    @Test
    public void aChatOpensTheChatScreenAndTheReplyReachesTheOtherUser() throws Exception {
        app.waitFor(online(true));
        // The collector is created before the chat is sent, so no reply can arrive before it is
        // listening.
        PacketCollector replies = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        Message chat = new Message(user, Message.Type.chat);
        chat.setBody("今天下午能到吗？");
        other.sendPacket(chat);
        // An incoming chat opens the chat screen by itself.
        Activity chatScreen = app.next();
        assertEquals(ChatListActivity.class, chatScreen.getClass());
        app.waitFor(app.shows("今天下午能到吗？"));
        // The screen shown has the window's focus, and binds to the service then.
        chatScreen.onWindowFocusChanged(true);
        // Runs the main looper's queued work, so the bind to the service completes before typing.
        shadowOf(Looper.getMainLooper()).idle();

        app.type(R.id.acl_et_msgconcent, "三点到");
        app.click(R.id.acl_btn_send);
        // Waits up to 10 s; null means no chat reply arrived.
        Message reply = (Message) replies.nextResult(10000);
        assertNotNull("no reply reached the other user", reply);
        assertEquals("三点到", reply.getBody());
        app.waitFor(app.shows("三点到"));
    }

    @Test
    public void logOutStopsTheServiceAndTheUserGoesOffline() throws Exception {
        app.waitFor(online(true));
        new WebPage().exec("CachePlugin", "exitApp");
        Intent stopped;
        // Other services may stop first, so stop entries are skipped until XMPPService's.
        do {
            stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        } while (!XMPPService.class.getName().equals(stopped.getComponent().getClassName()));
        // The stop is only recorded, so the service run here is destroyed by hand; null keeps
        // teardown from destroying it again.
        service.destroy();
        service = null;
        app.waitFor(online(false));
    }

    @Test
    public void theConnectionGoesWithTheNetworkAndComesBackWithIt() throws Exception {
        app.waitFor(online(true));
        Application context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast makes the app drop its connection; a
        // connected Wi-Fi info and a second broadcast bring it back.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.waitFor(online(false));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.waitFor(online(true));
    }
}
