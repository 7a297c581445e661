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
import android.widget.TextView;

import cn.mr.venus.http.ServerSetting;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.BackendServer;

/**
 * Runs the app as a user would, on Robolectric: starts the backend stand-in, points the app at it,
 * launches the manifest's launcher activity and follows each screen the app opens.
 */
public class AppRunner {

    public final BackendServer server;
    private Activity screen;

    /** The user has allowed the permissions the app asks for. */
    public AppRunner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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

    public void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public void click(int id) {
        screen.findViewById(id).performClick();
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
