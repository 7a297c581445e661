package cn.mr.venus.taskdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.mr.venus.AppRunner;
import cn.mr.venus.HostGeocoder;
import cn.mr.venus.R;
import cn.mr.venus.ordertaskpay.OrderConfigActivity;
import cn.mr.venus.ordertaskpay.dto.MobileToPayInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** A task's detail and what is done on it, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class TaskDetailJobsTest {

    private AppRunner app;
    private Activity home;

    @Before
    public void logIn() throws Exception {
        HostGeocoder.answer(null);
        app = new AppRunner();
        app.launch();
        app.logIn("13800000001", "123456");
        home = app.next();
        app.waitFor(app.shows("待办任务"));
    }

    @After
    public void stopApp() {
        app.stop();
    }

    /** Opens the row of the home list (of that id) that shows the title, on the 我的任务 tab for those lists. */
    private Activity open(int listId, String title) throws Exception {
        if (listId != R.id.lv_grab_order) {
            app.click(R.id.rb_task);
        }
        app.waitFor(app.shows(title));
        List<String> rows = app.rows(listId);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(title)) {
                app.list(listId).performItemClick(null, i, 0);
                return app.next();
            }
        }
        throw new AssertionError(title + " is not in " + rows);
    }

    /** The action buttons the detail shows. */
    private List<String> buttons() {
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.btn_atd_accept, R.id.btn_atd_start, R.id.btn_atd_sign_in, R.id.btn_atd_complete}) {
            Button button = (Button) app.screen().findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                shown.add(button.getText().toString());
            }
        }
        return shown;
    }

    /** Waits until the detail shows just these action buttons. */
    private void waitForButtons(final String... expected) throws Exception {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return buttons().equals(Arrays.asList(expected));
            }
        });
    }

    private void showDetailsTab() {
        ((RadioButton) ((RadioGroup) app.screen().findViewById(R.id.rg_tab)).getChildAt(1)).performClick();
    }

    /** The operation records the 详情 tab lists (once 操作记录 is opened), each as its name and type, when there are so many. */
    private List<String> records(final int count) throws Exception {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView records = (ListView) app.screen().findViewById(R.id.mlv_ftd_operationrecord);
                return records.getAdapter() != null && AppRunner.rows(records).size() == count;
            }
        });
        List<String> records = new ArrayList<>();
        for (String row : AppRunner.rows((ListView) app.screen().findViewById(R.id.mlv_ftd_operationrecord))) {
            String[] texts = row.split(" \\| ");
            records.add(texts[0] + " " + texts[1]);
        }
        return records;
    }

    @Test
    public void aTaskShowsItsOutlineMessagesDetailsAndRecordsAndTheButtonsItsStateAllows() throws Exception {
        open(R.id.mlv_fh_dispatchtometasks, "电梯年度检修");
        app.waitFor(app.shows("电梯机房钥匙在物业前台"));
        String shown = AppRunner.describe(app.screen());
        assertTrue(shown, shown.contains("任务标题： | 电梯年度检修 | 任务描述： | 2号电梯年度检修 | 客户： | 蓝天商场"));
        assertTrue(shown, shown.contains("服务时间： | 张伟 | " + today() + " 14 | 李娜 | " + today() + " 15"));
        List<String> messages = app.rows(R.id.lv_task_message);
        assertEquals(2, messages.size());
        assertTrue(messages.toString(), messages.get(0).startsWith("李娜") && messages.get(1).startsWith("赵磊")
                && messages.get(1).endsWith("电梯机房钥匙在物业前台"));

        showDetailsTab();
        app.waitFor(app.shows("RW202600002"));
        shown = AppRunner.describe(app.screen());
        assertTrue(shown, shown.contains("发起人： | 赵磊"));
        assertTrue(shown, shown.contains("处理人： | 张伟,李娜 | 任务状态 | 进行中"));
        assertEquals(Arrays.asList("赵磊 派发", "张伟 接单并开始处理"), records(2));
        assertEquals(Arrays.asList("签到"), buttons());
    }

    @Test
    public void aGrabTaskIsTakenStartedSignedInAndFinishedAndItsPayOpens() throws Exception {
        Activity detail = open(R.id.lv_grab_order, "打印机维修");
        app.waitFor(app.shows("南座前台打印机卡纸"));
        assertEquals(Arrays.asList("接单"), buttons());
        HostGeocoder.answer("北京市海淀区华联写字楼南座前台");
        app.fix(39.9841, 116.3171);

        app.click(R.id.btn_atd_accept);
        waitForButtons("开始处理");
        app.click(R.id.btn_atd_start);
        waitForButtons("签到");
        app.click(R.id.btn_atd_sign_in);
        waitForButtons("完成");
        showDetailsTab();
        assertEquals(Arrays.asList("赵磊 派发", "张伟 接单", "张伟 开始处理", "张伟 签到"), records(4));

        app.click(R.id.btn_atd_complete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dtfs_targetfinish).performClick();
        Activity pay = app.next();
        assertEquals(OrderConfigActivity.class, pay.getClass());
        assertEquals(120.0, ((MobileToPayInfo) pay.getIntent().getSerializableExtra("payInfo")).getTotalBudgetPrice(), 0);
        assertTrue(detail.isFinishing());
    }

    private static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }
}
