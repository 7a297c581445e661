/*
 * Covers the main screen's 联系人 tab: the A-Z contact list and its search, the organisation view
 * with its department trail and its search, a contact's detail screen, and adding a contact with a
 * department and a place. openContacts logs in, clicks the 联系人 tab and waits until the tab's first
 * page exists and its list holds four contacts, so every test starts from a filled list. Pages are
 * looked up through ContactsAndOrgFragment's child fragments each time they are used, because they
 * may not exist yet. HostGeocoder shadows address lookup; openContacts clears its answer, and only
 * the add test sets one.
 */
package cn.mr.venus.main.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cn.mr.venus.AppRunner;
import cn.mr.venus.HostGeocoder;
import cn.mr.venus.R;
import cn.mr.venus.widget.BottomTabView;
import cn.mr.venus.widget.formwidget.coordinateWidget.AddOrLookAddressActivity;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The 联系人 tab's jobs, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class ContactsJobsTest {

    private AppRunner app;
    /**
     * The main activity after login; the tab's fragments and the org switch are looked up in it.
     */
    private Activity main;

    @Before
    public void openContacts() throws Exception {
        // The answer is held statically by HostGeocoder, so it is cleared before the app starts to
        // keep one test's address out of the next.
        HostGeocoder.answer(null);
        app = new AppRunner();
        main = app.logInFromTheStart("13800000001", "123456");
        for (BottomTabView.TabItemView tab : AppRunner.all(main.getWindow().getDecorView(), BottomTabView.TabItemView.class)) {
            if (AppRunner.texts(tab).contains("联系人")) {
                tab.performClick();
            }
        }
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // page(0) is checked first, because contacts() reads from it and it is null until
                // the fragment has its child pages.
                return page(0) != null && contacts().size() == 4;
            }
        });
    }

    @After
    public void stopApp() {
        app.stop();
    }

    /** The view of one of the tab's two pages, 0 the A-Z list and 1 the organisation view, once it is there. */
    private View page(int index) {
        // Takes the first ContactsAndOrgFragment with more than index child fragments and returns
        // that child's view; while there is no such fragment, it returns null.
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContactsAndOrgFragment && fragment.getChildFragmentManager().getFragments().size() > index) {
                return fragment.getChildFragmentManager().getFragments().get(index).getView();
            }
        }
        return null;
    }

    /** The rows of the A-Z list. */
    private List<String> contacts() {
        return AppRunner.rows((ListView) page(0).findViewById(R.id.lv_contacts));
    }

    @Test
    public void contactsAreSortedByPinyinAndTheSearchNarrowsThem() throws Exception {
        // Sorted by pinyin, with a letter header only on the first row of each letter, so 赵磊, who
        // follows 张伟 under Z, has none.
        assertEquals(Arrays.asList("L | 李娜 | 李娜 | 维修部", "W | 王强 | 王强 | 维修部", "Z | 张伟 | 张伟 | 维修部",
                "赵磊 | 赵磊 | 调度中心"), contacts());
        EditText search = (EditText) page(0).findViewById(R.id.et_search);
        // Searching "zh" matches both names under Z.
        search.setText("zh");
        assertEquals(Arrays.asList("Z | 张伟 | 张伟 | 维修部", "赵磊 | 赵磊 | 调度中心"), contacts());
        // With no match the list is empty and rl_no_contact is shown; a later match hides it
        // again.
        search.setText("周");
        assertEquals(0, contacts().size());
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.rl_no_contact).getVisibility());
        search.setText("李");
        assertEquals(Arrays.asList("L | 李娜 | 李娜 | 维修部"), contacts());
        assertEquals(View.GONE, page(0).findViewById(R.id.rl_no_contact).getVisibility());
    }

    /** The rows of a recycler view of the organisation view. */
    private List<String> rows(int id) {
        RecyclerView list = (RecyclerView) page(1).findViewById(id);
        List<String> rows = new ArrayList<>();
        // Like the A-Z list, only laid-out children are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(AppRunner.texts(list.getChildAt(i)));
        }
        return rows;
    }

    private Callable<Boolean> orgRows(final String... expected) {
        return shown(R.id.rv_org, expected);
    }

    private Callable<Boolean> shown(final int id, final String... expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Holds only when the rows equal expected exactly and in order; with no expected
                // strings it waits for an empty list.
                return rows(id).equals(Arrays.asList(expected));
            }
        };
    }

    @Test
    public void theOrganisationViewGoesIntoADepartmentAndBackAndSearches() throws Exception {
        ((CheckBox) main.findViewById(R.id.cb_switch)).setChecked(true);
        // Checking cb_switch shows the organisation view, which starts at the company.
        app.waitFor(orgRows("示例运维服务公司"));
        // iv_next on the company row opens its departments, and on 维修部 it opens that department's
        // people.
        app.clickRow(page(1), "示例运维服务公司", R.id.iv_next);
        app.waitFor(orgRows("维修部", "调度中心"));
        app.clickRow(page(1).findViewById(R.id.rv_org), "维修部", R.id.iv_next);
        app.waitFor(orgRows("张伟 | 张伟", "李娜 | 李娜", "王强 | 王强"));
        // The trail in rv_selected lists each level entered, each with a trailing slash.
        assertEquals(Arrays.asList("示例运维服务公司/", "维修部/"), rows(R.id.rv_selected));
        // Tapping an item in the trail goes back to that level.
        app.clickRow(page(1).findViewById(R.id.rv_selected), "示例运维服务公司", R.id.btn_org_name);
        app.waitFor(orgRows("维修部", "调度中心"));
        // 组织架构/ goes back to the top, with no trail.
        page(1).findViewById(R.id.btn).performClick();
        app.waitFor(orgRows("示例运维服务公司"));
        // shown with no expected rows waits for an empty trail.
        app.waitFor(shown(R.id.rv_selected));
        app.clickRow(page(1), "示例运维服务公司", R.id.iv_next);
        app.waitFor(shown(R.id.rv_selected, "示例运维服务公司/"));

        ((EditText) page(1).findViewById(R.id.et_search)).setText("赵");
        assertEquals(Arrays.asList("赵磊 | 赵磊"), AppRunner.rows((ListView) page(1).findViewById(R.id.lv_contacts)));
    }

    @Test
    public void aContactsDetailShowsWhoTheyAreAndThePhoneCallsThem() throws Exception {
        ((ListView) page(0).findViewById(R.id.lv_contacts)).performItemClick(null, 0, 0);
        Activity detail = app.next();
        // Waits for the department line before comparing the whole detail.
        app.waitFor(app.shows("隶属于 | 维修部"));
        assertTrue(AppRunner.describe(detail), AppRunner.describe(detail).contains("李娜 | 示例运维服务公司 | 手机号 | 13800000002 | "
                + "邮箱 | lina@example.com | 隶属于 | 维修部 | 角色 | 维修工程师 | 接单能力 | 4个/天 | 常用地址 | 北京市海淀区学院路5号"));
        // The phone icon must start an ACTION_CALL intent to the contact's number.
        app.click(R.id.iv_call_phone);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getData().toString());
    }

    @Test
    public void anAddedContactJoinsTheListAndOneWithoutANameIsRefused() throws Exception {
        app.click(R.id.iv_add_contact);
        Activity add = app.next();
        // Submitting with an empty name must be refused with a toast before anything else is
        // filled in.
        app.click(R.id.btn_add_contact);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());

        app.type(R.id.et_contact_name, "孙强");
        app.type(R.id.et_contact_phone, "13800000005");
        app.type(R.id.et_contact_email, "sunqiang@example.com");
        // The department picker is a separate screen: 维修部 is checked there, confirmed and handed
        // back to the add screen as its result.
        app.click(R.id.tv_contact_department);
        app.next();
        app.clickRow("维修部", R.id.cbx);
        app.click(R.id.btn_get_org);
        app.returnResult(add);
        // The answer is set before the place screen opens, so the address looked up for the moved
        // camera is this one.
        HostGeocoder.answer("北京市海淀区知春路8号");
        app.click(R.id.iv_address);
        AddOrLookAddressActivity place = (AddOrLookAddressActivity) app.next();
        // Ending a camera move at this point makes the screen look up its address.
        place.onCameraChangeFinish(new CameraPosition(new LatLng(39.976, 116.339), 17, 0, 0));
        app.waitFor(app.shows("北京市海淀区知春路8号"));
        app.click(R.id.btn_aac_confirm);
        app.returnResult(add);
        app.click(R.id.btn_add_contact);
        // A successful save closes the add screen and shows 添加成功.
        app.waitForClose();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        app.returnTo(main);
        // The new contact must appear under S with its department.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return contacts().contains("S | 孙强 | 孙强 | 维修部");
            }
        });
    }
}
