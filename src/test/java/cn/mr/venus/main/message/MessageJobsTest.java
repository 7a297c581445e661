/*
 * Drives the logged-in app's message centre and home badge; each test logs in through AppRunner
 * first and stops it afterwards. pushedNotice writes a notice straight into MessageTableDao and
 * then asks the application to recount. openMessageCentre reaches the centre by returning to home
 * and clicking the first icon of its titlebar. The tests read the badge and the centre's two
 * counts, open a notice and then an announcement, and check the DAO count and the counts that
 * remain. pullUp feeds the pull-to-refresh list a scripted upward drag so that it loads a further
 * page.
 */
package cn.mr.venus.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.mr.venus.AppRunner;
import cn.mr.venus.InitApplication;
import cn.mr.venus.R;
import cn.mr.venus.dao.MessageTableDao;
import cn.mr.venus.widget.pullrefreshview.PullPushListView;
import cn.mr.venus.xmpp.notification.XMPPNotification;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** The message centre and the home badge, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    private AppRunner app;
    private Activity home;

    @Before
    public void logIn() throws Exception {
        app = new AppRunner();
        // Every test starts from a fresh login; home is kept so the helpers can find its titlebar
        // and return to it.
        home = app.logInFromTheStart("13800000001", "123456");
        // Waiting for 待办任务 keeps the tests from touching home before its first load has drawn.
        app.waitFor(app.shows("待办任务"));
    }

    @After
    public void stopApp() {
        app.stop();
    }

    /** A push has been stored as a notice, as the XMPP receiver stores one, and the count told. */
    private void pushedNotice(String title, String content) {
        XMPPNotification notice = new XMPPNotification();
        notice.setTitle(title);
        notice.setContent(content);
        // The notice is stamped with the current moment as yyyy-MM-dd HH:mm:ss text.
        notice.setIwqTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        MessageTableDao.getInstance().insertMessage(notice);
        // The insert alone does not change the badge; updateNoticeNum is the call that lets the
        // app recount, so the badge can move.
        InitApplication.getContext().updateNoticeNum();
    }

    /** The home's 消息 icon, the first of the top menu, with its badge. */
    private ViewGroup messageIcon() {
        // Depends on layout order: child 0 of ll_fh_titlebar is the message icon, and the test
        // reads the icon's child 1 as the badge.
        return (ViewGroup) ((ViewGroup) home.findViewById(R.id.ll_fh_titlebar)).getChildAt(0);
    }

    private Activity openMessageCentre() throws Exception {
        // Returning to home first makes the click land there even when another screen is on top.
        app.returnTo(home);
        messageIcon().performClick();
        return app.next();
    }

    @Test
    public void theHomeBadgeAndTheMessageCentreCountUnreadNoticesAndAnnouncements() throws Exception {
        final TextView badge = (TextView) messageIcon().getChildAt(1);
        Callable<Boolean> counted = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE;
            }
        };
        // The badge only turns visible once a count arrives; settle then lets any pending text
        // update finish before the text is read.
        app.waitFor(counted);
        app.settle();
        // At login the badge shows 11, which are all announcements, as the centre shows later.
        assertEquals("11", badge.getText().toString());
        pushedNotice("工单提醒", "您有一个新的工单");
        app.waitFor(counted);
        app.settle();
        // One pushed notice raises the badge by one: 11 + 1 = 12.
        assertEquals("12", badge.getText().toString());

        Activity centre = openMessageCentre();
        // Seeing "11" means the announcement count has loaded; the centre then shows 1 notice and
        // 11 announcements, the 12 that the badge summed.
        app.waitFor(app.shows("11"));
        assertEquals("1", ((TextView) centre.findViewById(R.id.tv_notice_count)).getText().toString());
        assertEquals("11", ((TextView) centre.findViewById(R.id.tv_announcement_count)).getText().toString());
    }

    @Test
    public void aNoticeOpensAndIsGone() throws Exception {
        pushedNotice("工单提醒", "您有一个新的工单");
        openMessageCentre();
        app.click(R.id.rl_notice);
        app.next();
        // The notice list holds only the pushed notice, so item 0 is that notice.
        app.waitFor(app.listed(R.id.lv_notice, 1));
        app.list(R.id.lv_notice).performItemClick(null, 0, 0);
        Activity notice = app.next();
        // The expected text has the title and content next to each other, joined by " | "; on
        // failure the message is the whole description of the screen.
        assertTrue(AppRunner.describe(notice), AppRunner.describe(notice).contains("工单提醒 | 您有一个新的工单"));
        // Opening the notice takes it out of the table, so the stored count falls from 1 to 0.
        assertEquals(0, MessageTableDao.getInstance().queryMessageCount());
    }

    @Test
    public void announcementsComePageByPageAndOneOpenedIsRead() throws Exception {
        Activity centre = openMessageCentre();
        app.click(R.id.rl_announcement);
        Activity list = app.next();
        // The first page shows 10 announcements; the pull-up brings the other 2, for 12 in all.
        app.waitFor(app.listed(R.id.lv_notice, 10));
        pullUp((PullPushListView) list.findViewById(R.id.lv_notice));
        app.waitFor(app.listed(R.id.lv_notice, 12));

        app.list(R.id.lv_notice).performItemClick(null, 0, 0);
        Activity announcement = app.next();
        assertTrue(AppRunner.describe(announcement), AppRunner.describe(announcement).contains("元旦放假安排 | 1月1日放假一天"));
        announcement.finish();
        list.finish();
        app.returnTo(centre);
        // Calling onResume by hand makes the centre reload its counts as it would on coming back;
        // with one announcement read, 11 becomes 10.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(centre);
        app.waitFor(app.shows("10"));
    }

    /** The user scrolls to the end of the list and pulls it up. */
    private void pullUp(PullPushListView pull) throws Exception {
        ListView list = pull.getRefreshableView();
        // Selecting the last row first puts the list at its end, where a pull-up can begin.
        list.setSelection(list.getCount() - 1);
        app.settle();
        long now = SystemClock.uptimeMillis();
        // The drag starts 10 px above the view's bottom edge.
        float bottom = pull.getHeight() - 10;
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, bottom, 0));
        // Five moves of 100 px, 10 ms apart, carry the finger 500 px up; the UP lands at bottom -
        // 500 at 60 ms.
        for (int i = 1; i <= 5; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, 50, bottom - i * 100, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 50, bottom - 500, 0));
    }
}
