/*
 * Robolectric tests that drive the home screen the way a user would and check what it shows. Each
 * test starts a fresh AppDriver, logs in to reach HomeActivity, and then acts through view ids:
 * clicks, picks in filter popups, synthetic drags and back-key presses. Most checks read the
 * assignment ids from the list through ids(). Helpers idle the main looper after each action so
 * posted UI work settles before any assertion, and waitFor covers loads that finish off the main
 * thread. The tests share MyApplication's server URL, its DAO and the default shared preferences,
 * so a test that changes the URL puts it back.
 */
package com.mirodor.classmate.teachercorrect;

import static com.mirodor.classmate.teachercorrect.AppDriver.clickItem;
import static com.mirodor.classmate.teachercorrect.AppDriver.loginToHome;
import static com.mirodor.classmate.teachercorrect.AppDriver.next;
import static com.mirodor.classmate.teachercorrect.AppDriver.pass;
import static com.mirodor.classmate.teachercorrect.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.mirodor.classmate.teachercorrect.common.AppUtils;
import com.mirodor.classmate.teachercorrect.common.MyApplication;
import com.mirodor.classmate.teachercorrect.data.AssignmentDao;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentEntry;
import com.mirodor.classmate.teachercorrect.data.model.ClassInfo;
import com.mirodor.classmate.teachercorrect.ui.ChooseActivity;
import com.mirodor.classmate.teachercorrect.ui.HomeActivity;
import com.mirodor.classmate.teachercorrect.ui.LoginActivity;
import com.mirodor.classmate.teachercorrect.ui.settings.SettingsPrefActivity;
import com.mirodor.classmate.teachercorrect.ui.webview.WebViewActivity;

/** Home screen: the assignment list, filters, class switch, download/open, menu and back key. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Created fresh for every test and stopped after it, so no test sees another test's server,
     * store or activities.
     */
    private AppDriver driver;

    @Before
    public void setUp() {
        driver = AppDriver.start();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The assignment ids the list shows, in order. */
    private static String ids(HomeActivity home) {
        // Walks the adapter rather than the child views, so rows that are scrolled off or not yet
        // laid out still count.
        ListView list = (ListView) home.findViewById(R.id.lv_ah_assignment);
        List<String> ids = new ArrayList<>();
        // Starts after the header rows because the adapter's positions include them. With one
        // header and two assignments the count is 3, so positions 1 and 2 are read.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            ids.add(((com.mirodor.classmate.teachercorrect.data.model.AssignmentInfo) list.getAdapter().getItem(i))
                    .getAssignmentId());
        }
        // The result joins ids with commas, so an empty list gives "" and two rows give
        // "8001,8002". This makes whole-list comparisons a single string check.
        return String.join(",", ids);
    }

    private static void awaitIds(HomeActivity home, String expected) {
        // Polls until the list matches exactly, because the first load, a reload or an offline
        // read may still be running when the test reaches this line.
        waitFor(() -> ids(home).equals(expected));
    }

    /** Opens a filter's popup, picks the row with this label; returns the labels the popup offered. */
    private static List<String> pick(HomeActivity home, int button, String label) {
        home.findViewById(button).performClick();
        // The popup is not a dialog, so it is fetched as the application's latest popup window
        // right after the click that opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView lv = (ListView) popup.getContentView().findViewById(R.id.lv_vpl_itemList);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each label is read from a freshly built row view, so the returned list is exactly
            // what the popup would show, in order. The caller's label must be one of them.
            labels.add(((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString());
        }
        clickItem(lv, labels.indexOf(label));
        // Idling runs the work that the item click posts, including closing the popup, before the
        // checks that follow.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        return labels;
    }

    /** Picks a day on the calendar popup, as a tap on the month view reports it. */
    private static void pickDate(HomeActivity home, int daysFromToday) {
        home.findViewById(R.id.btn_ah_calendar).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        CalendarView cv = (CalendarView) popup.getContentView().findViewById(R.id.cv_vpdp_datePick);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        // Reaches the listener through the view's delegate by reflection, so the date change
        // arrives as a real tap on the month view would deliver it.
        CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(cv, "mDelegate"), "mOnDateChangeListener");
        // Calendar months are zero-based, like the month argument the listener expects, so the
        // three fields pass through unchanged.
        listener.onSelectedDayChange(cv, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
    }

    /** Pulls the list down from its top by a finger's drag of this many dp. */
    private static void pull(HomeActivity home, int dp) {
        View list = home.findViewById(R.id.lv_ah_assignment);
        // Converts dp to pixels with the screen density. At density 1.0, 120 dp is a 120 px drag:
        // down at y 5, move at 65, up at 125.
        float px = dp * home.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        // A move halfway through lets the list track the drag before the finger lifts. The total
        // drag is what decides whether a refresh starts.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 5 + px / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 5 + px, 0));
    }

    private static void switchClass(HomeActivity home, int position) {
        home.findViewById(R.id.btn_ah_classChoice).performClick();
        // The class chooser is a dialog, so it is taken as the latest one shown. Position is a row
        // index in its class list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        clickItem((ListView) dialog.findViewById(R.id.lv_vdcc_class), position);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static void back(HomeActivity home) {
        // Both halves of a key press are sent. Idling afterwards lets any dialog the press posts
        // show before the caller checks it.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listPullToRefreshAndStaleToken() throws InterruptedException {
        HomeActivity home = loginToHome("teacher1", "123456", 0);
        // class 301's assignments from the stand-in, newest first
        awaitIds(home, "8001,8002");
        View header = home.findViewById(R.id.ln_vlrh_refreshing);
        // 30 dp is below the refresh threshold and 120 dp is above it. The header must stay hidden
        // after the first pull and appear at once after the second.
        pull(home, 30);
        assertEquals("a short pull does not refresh", View.GONE, header.getVisibility());
        pull(home, 120);
        assertEquals(View.VISIBLE, header.getVisibility());
        waitFor(() -> header.getVisibility() == View.GONE);
        assertEquals("8001,8002", ids(home));

        // while the screen reads the list, a refresh waits to refill it
        List<?> shown = ReflectionHelpers.getField(home, "assignmentList");
        // Holding the lock on the screen's own list while pulling shows that a refresh which fills
        // it must wait for the lock. Two seconds later the first element is still the same object.
        synchronized (shown) {
            Object first = shown.get(0);
            pull(home, 120);
            Thread.sleep(2000);
            assertSame(first, shown.get(0));
        }
        // Once the lock is released, the delayed refill finishes and the header hides with the
        // same ids.
        waitFor(() -> header.getVisibility() == View.GONE);
        assertEquals("8001,8002", ids(home));

        // no connection: the message, and the refreshing header goes away
        String url = MyApplication.getServerUrl();
        // An address expected to refuse connections makes the next refresh fail. That failure
        // should show connect_error and still hide the header.
        MyApplication.setServerUrl("http://127.0.0.1:1");
        pull(home, 120);
        waitFor(() -> header.getVisibility() == View.GONE);
        assertEquals(home.getString(R.string.connect_error), ShadowToast.getTextOfLatestToast());
        // Restored at once, so the following steps and later tests reach the working server.
        MyApplication.setServerUrl(url);

        // the same account logs in elsewhere: the next refresh goes back to login with the message
        Map<String, String> form = new HashMap<>();
        form.put("account", "teacher1");
        form.put("pwd", "123456");
        // Logs the same account in again directly through the login endpoint, and errorCode 0
        // confirms that login was accepted. This makes the session the home screen holds stale for
        // its next refresh.
        assertTrue(AppUtils.postRequest(url + "/cloudmate/mobile/TeacherLogin.action?login=", form, -1, -1)
                .contains("\"errorCode\":0"));
        pull(home, 120);
        // Waits for the screen to finish rather than for a toast, because the stale-session
        // response closes home before login opens.
        waitFor(home::isFinishing);
        assertEquals(home.getString(R.string.account_login_in_other_places), ShadowToast.getTextOfLatestToast());
        next(LoginActivity.class);
        // The stored password is cleared to an empty string, not removed, so the login screen does
        // not fill it in again.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(home).getString("defaultPassword", null));
    }

    @Test
    public void filtersFollowEachOtherAndNarrowTheList() {
        HomeActivity home = loginToHome("teacher1", "123456", 0);
        awaitIds(home, "8001,8002");
        String allTb = home.getString(R.string.all_textbook);
        String allCh = home.getString(R.string.all_chapter2);
        String allSe = home.getString(R.string.all_section);

        // Each pick both checks the labels offered and narrows the list. Choosing one subject
        // leaves only its assignment.
        assertEquals(Arrays.asList(home.getString(R.string.all_subject), "数学", "英语"), pick(home, R.id.ln_ah_subject, "数学"));
        assertEquals("8001", ids(home));
        assertEquals(Arrays.asList(allTb, "数学三年级上册"), pick(home, R.id.ln_ah_textbook, "数学三年级上册"));
        assertEquals("8001", ids(home));
        assertEquals(Arrays.asList(allCh, "第一单元 时分秒", "第二单元 万以内的加法和减法"),
                pick(home, R.id.ln_ah_chapter, "第二单元 万以内的加法和减法"));
        // A chapter with no matching assignment empties the list while its section list still
        // fills, which shows each level is built from the level above.
        assertEquals("", ids(home));
        assertEquals(Arrays.asList(allSe, "两位数加两位数", "几百几十加减几百几十"), pick(home, R.id.ln_ah_section, allSe));
        pick(home, R.id.ln_ah_chapter, "第一单元 时分秒");
        assertEquals("8001", ids(home));
        assertEquals(Arrays.asList(allSe, "秒的认识", "时间的计算"), pick(home, R.id.ln_ah_section, "时间的计算"));
        assertEquals("", ids(home));
        pick(home, R.id.ln_ah_section, "秒的认识");
        assertEquals("8001", ids(home));
        // a new textbook resets the chapter and section and their lists
        pick(home, R.id.ln_ah_textbook, "数学三年级上册");
        // The section label falls back to the all-sections text even though no section was picked
        // after the textbook change.
        assertEquals(allSe, ((TextView) home.findViewById(R.id.tv_ah_section)).getText().toString());
        assertEquals(Arrays.asList(allSe), pick(home, R.id.ln_ah_section, allSe));
        pick(home, R.id.ln_ah_chapter, "第一单元 时分秒");
        // a new subject resets textbook, chapter and section
        pick(home, R.id.ln_ah_subject, "英语");
        assertEquals("8002", ids(home));
        // Both labels are compared in one string, so a failure shows the two together.
        assertEquals(allTb + "|" + allCh, ((TextView) home.findViewById(R.id.tv_ah_textbook)).getText() + "|"
                + ((TextView) home.findViewById(R.id.tv_ah_chapter)).getText());
        assertEquals(Arrays.asList(allCh), pick(home, R.id.ln_ah_chapter, allCh));
        assertEquals(Arrays.asList(allTb, "英语三年级上册"), pick(home, R.id.ln_ah_textbook, allTb));
        pick(home, R.id.ln_ah_subject, home.getString(R.string.all_subject));
        assertEquals("8001,8002", ids(home));

        // status (both of class 301 are unfinished)
        pick(home, R.id.ln_ah_status, home.getString(R.string.status_finished));
        assertEquals("", ids(home));
        pick(home, R.id.ln_ah_status, home.getString(R.string.status_unfinished));
        assertEquals("8001,8002", ids(home));
        assertEquals(home.getString(R.string.status_unfinished), ((TextView) home.findViewById(R.id.tv_ah_status)).getText());

        // date: the three months up to the end of the picked day (8001 is 1 day old, 8002 3 days)
        pickDate(home, -2);
        // The window runs for three months up to the end of the picked day. Two days back, 8001
        // (one day old) is after the window's end and 8002 (three days old) is inside it.
        assertEquals("8002", ids(home));
        // Eighty-seven days ahead, the window's start falls between the two: 8002 is now too old
        // and 8001 is inside.
        pickDate(home, 87);
        assertEquals("8001", ids(home));
    }

    @Test
    public void switchingClassReloadsHeaderAndList() {
        HomeActivity home = loginToHome("teacher1", "123456", 0);
        awaitIds(home, "8001,8002");
        TextView classButton = (TextView) home.findViewById(R.id.btn_ah_classChoice);
        assertEquals("三年级一班", classButton.getText().toString());
        switchClass(home, 1);
        assertEquals("三年级二班", classButton.getText().toString());
        awaitIds(home, "8003");
        // Every stored class for this teacher id is checked. Only 302 may be marked selected, and
        // the class id is the assertion message, so a failure names the class.
        for (ClassInfo c : MyApplication.getDao().loadClasses("10001")) {
            assertEquals(c.getId(), c.getId().equals("302"), c.isSelected());
        }
        // the status filter on class 302: 8003 is finished
        pick(home, R.id.ln_ah_status, home.getString(R.string.status_unfinished));
        assertEquals("", ids(home));
        pick(home, R.id.ln_ah_status, home.getString(R.string.status_finished));
        assertEquals("8003", ids(home));
        // the current class again: nothing changes
        switchClass(home, 1);
        assertEquals("8003", ids(home));
    }

    @Test
    public void downloadStoresAssignmentThenOpensChoose() {
        HomeActivity home = loginToHome("teacher1", "123456", 0);
        ListView list = (ListView) home.findViewById(R.id.lv_ah_assignment);
        // Rows are found by tag because the adapter tags each row view with its assignment id.
        waitFor(() -> list.findViewWithTag("8001") != null);
        View row = list.findViewWithTag("8001");
        assertEquals(View.GONE, row.findViewById(R.id.btn_vila_open).getVisibility());
        row.findViewById(R.id.ib_vila_download).performClick();
        // Runs just one posted task, so the in-progress state (spinner shown, download button
        // hidden) can be seen before the download completes.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, row.findViewById(R.id.cp_vila_download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ib_vila_download).getVisibility());
        // The row is looked up again on each poll, so a row view rebuilt by the adapter is still
        // found.
        waitFor(() -> list.findViewWithTag("8001").findViewById(R.id.btn_vila_open).getVisibility() == View.VISIBLE);
        View done = list.findViewWithTag("8001");
        assertEquals(View.GONE, done.findViewById(R.id.cp_vila_download).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.ib_vila_download).getVisibility());
        // Reads the progress view's private field, since the spinner is hidden once done. 100
        // means it reached the end.
        assertEquals(100, (int) ReflectionHelpers.getField(done.findViewById(R.id.cp_vila_download), "progress"));

        AssignmentDao dao = MyApplication.getDao();
        assertEquals("时分秒练习", dao.getAssignmentInfo("8001", "10001", "301").getAssignmentName());
        StringBuilder questions = new StringBuilder();
        for (AssignmentEntry e : dao.getAssignmentEntries("8001", "10001")) {
            questions.append(e.getId()).append('/').append(e.getNumber()).append('/').append(e.getType()).append('/')
                    .append(e.getScore()).append(' ');
        }
        // Each entry is written as id/number/type/score followed by a space, so the expected
        // string ends with one. It lists all four questions in number order.
        assertEquals("91001/1/1/5 91002/2/2/5 91003/3/3/10 91004/4/4/20 ", questions.toString());
        // A question's page is stored under the assignment's homework directory, in a folder named
        // after the assignment and then one named after the question.
        String page = AppUtils.getHomeworkDir("10001", "8001", "301") + "/8001/91004/91004.html";
        assertTrue(AppUtils.readText(page).contains("路上用了多少分钟"));
        // 8002 was not downloaded
        assertEquals(null, dao.getAssignmentInfo("8002", "10001", "301"));

        done.findViewById(R.id.btn_vila_open).performClick();
        ChooseActivity choose = next(ChooseActivity.class);
        assertEquals("8001", choose.getIntent().getStringExtra("assignmentId"));

        // a failed download: the message, and the download button again
        driver.server.stop();
        View other = list.findViewWithTag("8002");
        other.findViewById(R.id.ib_vila_download).performClick();
        waitFor(() -> other.findViewById(R.id.ib_vila_download).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, other.findViewById(R.id.cp_vila_download).getVisibility());
        assertEquals(null, dao.getAssignmentInfo("8002", "10001", "301"));
    }

    @Test
    public void offlineListFromStoreAndClassSwitch() {
        // Logs in online first, only to download 8001 into the local store. The offline login
        // below reads that store alone.
        HomeActivity online = loginToHome("teacher1", "123456", 0);
        ListView list = (ListView) online.findViewById(R.id.lv_ah_assignment);
        waitFor(() -> list.findViewWithTag("8001") != null);
        list.findViewWithTag("8001").findViewById(R.id.ib_vila_download).performClick();
        waitFor(() -> MyApplication.getDao().getAssignmentInfo("8001", "10001", "301") != null);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_al_account)).setText("teacher1");
        ((EditText) login.findViewById(R.id.et_al_password)).setText("123456");
        pass(600);
        login.findViewById(R.id.btn_al_offlineLogin).performClick();
        HomeActivity home = next(HomeActivity.class);
        // only the downloaded assignment is in the store, ready to open
        awaitIds(home, "8001");
        ListView offline = (ListView) home.findViewById(R.id.lv_ah_assignment);
        waitFor(() -> offline.findViewWithTag("8001") != null);
        assertEquals(View.VISIBLE, offline.findViewWithTag("8001").findViewById(R.id.btn_vila_open).getVisibility());
        TextView classButton = (TextView) home.findViewById(R.id.btn_ah_classChoice);
        switchClass(home, 1);
        assertEquals("三年级二班", classButton.getText().toString());
        // Class 302 has nothing stored, so an offline switch gives an empty list, and switching
        // back restores 8001.
        awaitIds(home, "");
        switchClass(home, 0);
        assertEquals("三年级一班", classButton.getText().toString());
        awaitIds(home, "8001");
    }

    @Test
    public void createAssignmentMenuAndBackKey() {
        HomeActivity home = loginToHome("teacher1", "123456", 0);
        home.findViewById(R.id.btn_ah_create_ssignment).performClick();
        WebViewActivity web = next(WebViewActivity.class);
        // The create page is loaded with the server URL and the current session token, so the
        // expected URL is built the same way.
        assertEquals(MyApplication.getServerUrl() + "/cloudmate/teachercreateassignmentaction?tokenId="
                + AppSession.getInstance().getTokenId(),
                shadowOf((WebView) web.findViewById(R.id.wv_aw_page)).getLastLoadedUrl());

        // left menu: settings, the other app (not installed), logout
        pass(600);
        home.findViewById(R.id.iv_ah_xmft_switch).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        pass(600);
        menu.findViewById(R.id.ln_ah_settings).performClick();
        next(SettingsPrefActivity.class);
        // With activity checks on, starting an activity that nothing resolves fails. The menu
        // reports that failure with the function_error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu.findViewById(R.id.btn_lm_xmft100).performClick();
        assertEquals(home.getString(R.string.function_error), ShadowToast.getTextOfLatestToast());

        // back asks first: cancel stays
        back(home);
        // The back key does not close the screen directly. It opens a confirmation with the
        // exit_info message.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(home.getString(R.string.exit_info), shadowOf(ask).getMessage());
        assertFalse(home.isFinishing());
        // The negative button only dismisses the dialog, and the screen stays open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());

        pass(600);
        // Logout finishes home, opens login and clears the stored password to an empty string, as
        // the forced logout does.
        menu.findViewById(R.id.ln_ah_logout).performClick();
        assertTrue(home.isFinishing());
        next(LoginActivity.class);
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(home).getString("defaultPassword", null));

        // back on a new home screen, confirmed: it closes
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A new home screen built without a login is enough to show that a confirmed back closes
        // it.
        back(again);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler run before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
    }
}
