package cn.mr.venus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.mr.venus.http.ServerSetting;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;

/**
 * Runs the app as a user would, on Robolectric: starts the backend stand-in, points the app at it,
 * launches the manifest's launcher activity and follows each screen the app opens.
 */
public class AppRunner {

    public final BackendServer server;
    private Activity screen;

    /**
     * Robolectric keeps the app's classes from one test to the next, so the singletons an earlier
     * test's run left behind (database helpers, DAOs, HTTP clients) are dropped and the
     * application starts again, as in a new process.
     */
    private static final String[] SINGLETONS = {
            "cn.mr.venus.cacheservice.AuthenService", "cn.mr.venus.cacheservice.CacheService",
            "cn.mr.venus.storage.StorageDBHelper", "cn.mr.venus.geo.GeolocationDBHelper",
            "cn.mr.venus.attach.AttachmentDBHelper", "cn.mr.venus.patrol.db.PatrolLocHelper",
            "cn.mr.venus.dao.StorageTableDao", "cn.mr.venus.dao.MessageTableDao", "cn.mr.venus.dao.TaskSignInDao",
            "cn.mr.venus.http.myRetrofit.HttpUtil", "cn.mr.venus.http.myRetrofit.provide.OkhttpProvidede",
            "cn.mr.venus.geo.GeolocationAmapObtain", "cn.mr.venus.xmpp.core.XMPPManager"};

    /** The user has allowed the permissions the app asks for. */
    public AppRunner() throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        server = new BackendServer(0).start();
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:" + server.getPort());
    }

    public void stop() {
        System.clearProperty(ServerSetting.PROPERTY);
        server.stop();
    }

    /** Starts the launcher activity and follows the app to the screen it settles on. */
    public Activity launch() throws Exception {
        InitApplication app = InitApplication.getContext();
        show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return next();
    }

    public Activity show(Intent intent) throws Exception {
        String name = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName();
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        screen = Robolectric.buildActivity(type, intent).setup().get();
        return screen;
    }

    /** Lets the app run (its timers and its requests) until it opens another screen, and shows that. */
    public Activity next() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return show(started[0]);
    }

    /** Lets the app run until it opens a screen that is already open (singleTask), which gets the new intent. */
    public Activity nextTo(Activity open) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        if (!started[0].getComponent().getClassName().equals(open.getClass().getName())) {
            throw new AssertionError("the app opened " + started[0].getComponent().getClassName());
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(open, started[0]);
        screen = open;
        return open;
    }

    /** Runs the main looper, 100 ms of app time a step, until the condition holds (20 s at most). */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there; it shows " + describe(screen));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Fills in the login screen and taps 登录. */
    public void logIn(String user, String password) {
        type(R.id.email, user);
        type(R.id.password, password);
        click(R.id.btn_login);
    }

    public void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public void click(int id) {
        screen.findViewById(id).performClick();
    }

    /** The user is back on a screen that was open under the one that closed. */
    public void returnTo(Activity activity) {
        screen = activity;
    }

    /** The screen shown has closed with its result, which the screen under it receives. */
    public void returnResult(Activity under) {
        Activity closed = screen;
        shadowOf(under).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(),
                shadowOf(closed).getResultIntent());
        screen = under;
    }

    /** Waits until the screen shown closes. */
    public void waitForClose() throws Exception {
        final Activity closing = screen;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return closing.isFinishing();
            }
        });
    }

    public Activity screen() {
        return screen;
    }

    /** The screen's class and the texts (and hints of empty fields) it shows, in layout order. */
    public static String describe(Activity activity) {
        StringBuilder texts = new StringBuilder(activity == null ? "nothing" : activity.getClass().getName());
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    /** What each row of a list shows, scrolled into view or not. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    /** The texts a view shows, in layout order. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.length() == 0 ? "" : texts.substring(3);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.append(" | ").append(shown);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
