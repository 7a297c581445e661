package cn.mr.venus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.http.ServerSetting;
import cn.mr.venus.service.TimerExecuteService;
import cn.mr.venus.widget.calendarcard.CalendarCard;
import cn.mr.venus.widget.calendarcard.CheckableLayout;
import cn.mr.venus.widget.pullrefreshview.PullPushListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
     * The intent that started each screen shown, as it was sent: the screen is built on a copy, as
     * building names the screen's class in the intent it is given, and a result is matched to its
     * request by the intent sent.
     */
    private final Map<Activity, Intent> startedBy = new HashMap<>();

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
        screen = Robolectric.buildActivity(type, new Intent(intent)).setup().get();
        startedBy.put(screen, intent);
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

    /** Starts the app, logs in on its login screen and returns the screen that follows. */
    public Activity logInFromTheStart(String user, String password) throws Exception {
        launch();
        logIn(user, password);
        return next();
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

    /** Once the screen shown closes, the screen under it receives its result. */
    public void returnResult(Activity under) throws Exception {
        waitForClose();
        Activity closed = screen;
        shadowOf(under).receiveResult(startedBy.get(closed), shadowOf(closed).getResultCode(),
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

    /** Whether the screen shown shows the text. */
    public Callable<Boolean> shows(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return describe(screen).contains(text);
            }
        };
    }

    /** Lets the app run a second, for a reply that changes nothing on the screen. */
    public void settle() throws Exception {
        final int[] steps = {0};
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ++steps[0] > 10;
            }
        });
    }

    /** The list of that id on the screen shown, inside its pull-to-refresh frame if it has one. */
    public ListView list(int id) {
        View view = screen.findViewById(id);
        return view instanceof PullPushListView ? ((PullPushListView) view).getRefreshableView() : (ListView) view;
    }

    public Callable<Boolean> listed(final int listId, final int rows) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(listId).getAdapter() != null && rows(list(listId)).size() == rows;
            }
        };
    }

    public List<String> rows(int listId) {
        return rows(list(listId));
    }

    /** The first text of each row, its title as the lists show it, once the list has so many rows. */
    public List<String> titles(int listId, int rows) throws Exception {
        waitFor(listed(listId, rows));
        List<String> titles = rows(listId);
        for (int i = 0; i < titles.size(); i++) {
            titles.set(i, titles.get(i).split(" \\| ")[0]);
        }
        return titles;
    }

    /** Taps the row of a recycler view on the screen that shows the text: the row, or its view of that id. */
    public void clickRow(String text, int id) throws Exception {
        clickRow(screen.getWindow().getDecorView(), text, id);
    }

    /** Taps the row that shows the text of a recycler view in that part of the screen. */
    public void clickRow(final View part, final String text, final int id) throws Exception {
        final View[] row = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (RecyclerView list : all(part, RecyclerView.class)) {
                    for (int i = 0; i < list.getChildCount(); i++) {
                        if (texts(list.getChildAt(i)).contains(text)) {
                            row[0] = list.getChildAt(i);
                        }
                    }
                }
                return row[0] != null;
            }
        });
        (id == 0 ? row[0] : row[0].findViewById(id)).performClick();
    }

    /** Taps the day so many days from today on the date picker's month card. */
    public void pickDayFromNow(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        ViewGroup pages = (ViewGroup) screen.findViewById(R.id.vp_catv_calendar);
        for (int i = 0; i < pages.getChildCount(); i++) {
            CalendarCard card = (CalendarCard) pages.getChildAt(i);
            if (card.getDateDisplay().get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
                for (CheckableLayout cell : all(card, CheckableLayout.class)) {
                    if (cell.isEnabled() && String.valueOf(day.get(Calendar.DAY_OF_MONTH))
                            .equals(((TextView) cell.getChildAt(0)).getText().toString())) {
                        cell.performClick();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no card shows " + day.getTime());
    }

    /**
     * The device gets a fix there: GPS is on, the timer's obtain_gps tick (as its alarm delivers
     * it) asks for it and the app keeps it as its location cache.
     */
    public void fix(final double latitude, final double longitude) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(TimerExecuteService.class, new Intent("obtain_gps").putExtra("obtain_gps", true))
                .create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(locations).simulateLocation(fix);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GeolocationCache cache = InitApplication.getContext().getGeolocationCache();
                return cache != null && cache.getLatitude() == latitude && cache.getLongitude() == longitude;
            }
        });
    }

    /**
     * A photo or video taken earlier: the media store lists it (its entry is returned) and its file
     * is where it says. The host's media store lists every item under each kind, so a test keeps
     * in it just the item the user is to pick.
     */
    public Uri galleryItem(Uri collection, String name, String mimeType) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        Uri item = resolver.insert(collection, values);
        File file;
        try (Cursor cursor = resolver.query(item, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return item;
    }

    /** What the backend stand-in answers another device asking it, as that user, for the path with these data. */
    public JsonObject ask(String path, String userId, JsonObject data) throws Exception {
        data.addProperty("userId", userId);
        data.addProperty("clientId", "C001");
        JsonObject request = new JsonObject();
        request.add("data", data);
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("reqJson=" + URLEncoder.encode(request.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** The text of the QR code the image shows, once it shows one. */
    public String qrText(final ImageView image) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
            }
        });
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
    }

    public static <T extends View> T first(View view, Class<T> type) {
        return all(view, type).get(0);
    }

    public static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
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
