/*
 * Robolectric tests that drive the login screen against a local server, which AppDriver starts
 * before each test and stops after it. Each test builds a LoginActivity and fills in the account
 * and password fields. It then clicks a button and waits for a toast, a view becoming visible or
 * the activity finishing. Finally it checks what was written to the DAO, the default
 * SharedPreferences and the AppSession singleton. These tests share that singleton and those
 * preferences, so a test that needs an empty session clears it itself first.
 */
package com.mirodor.classmate.teachercorrect;

import static com.mirodor.classmate.teachercorrect.AppDriver.clickItem;
import static com.mirodor.classmate.teachercorrect.AppDriver.next;
import static com.mirodor.classmate.teachercorrect.AppDriver.pass;
import static com.mirodor.classmate.teachercorrect.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.mirodor.classmate.teachercorrect.common.MyApplication;
import com.mirodor.classmate.teachercorrect.data.AssignmentDao;
import com.mirodor.classmate.teachercorrect.data.model.Account;
import com.mirodor.classmate.teachercorrect.ui.HomeActivity;
import com.mirodor.classmate.teachercorrect.ui.LoginActivity;
import com.mirodor.classmate.teachercorrect.ui.SplashActivity;
import com.mirodor.classmate.teachercorrect.ui.webview.WebViewActivity;

/** The login screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Created fresh in setUp. Two tests stop it partway through to cut the server off, and
     * tearDown then calls stop once more.
     */
    private AppDriver driver;
    /**
     * The application's default preferences. The login screen reads the saved account, password,
     * language and server keys from here, so tests seed or check them directly.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        driver = AppDriver.start();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Runs the activity's setup lifecycle and returns the instance. Every call builds a separate
     * activity, and the web-button test relies on holding two.
     */
    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Overwrites both fields on every call, so one activity can be reused for several attempts in
     * a row.
     */
    private static void type(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_al_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_al_password)).setText(password);
    }

    /** Clicks the button (past the click guard) and returns the toast it leads to. */
    private static String toastAfter(LoginActivity login, int button) {
        // Takes the count before clicking so the wait below ends only on a new toast. Without it,
        // a toast left over from an earlier attempt could satisfy the wait at once and its text
        // would be returned.
        int shown = ShadowToast.shownToastCount();
        // Moves time past the click guard so this click is not swallowed as a repeat of the
        // previous attempt.
        pass(600);
        login.findViewById(button).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean spinning() {
        // Treats the newest dialog, while it is still showing, as the loading indicator. It
        // returns false when no dialog has been shown at all.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private static Intent started() {
        // Pops the next queued start intent, so each call consumes one. It returns null when
        // nothing was started, which the connection-failure test asserts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T> String ids(List<T> items, Function<T, String> key) {
        // Joins the keys with bare commas in list order, so every expectation below also fixes the
        // order the DAO returns. An empty list yields "".
        return items.stream().map(key).collect(Collectors.joining(","));
    }

    private static void awaitClassPanel(LoginActivity login) {
        // The class chooser appears only after a successful online login that has not yet restored
        // a chosen class.
        waitFor(() -> login.findViewById(R.id.ln_al_class).getVisibility() == View.VISIBLE);
    }

    @Test
    public void savedAccountLogsInAtStart() {
        // A saved account and password let the splash screen log in without any typing.
        prefs.edit().putString("defaultAccount", "teacher1").putString("defaultPassword", "123456").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances time past the splash delay so the splash hands over to the login screen that
        // next() picks up.
        pass(2000);
        LoginActivity login = next(LoginActivity.class);
        awaitClassPanel(login);
        // teacher1 has two classes, the same 301 and 302 that the next test checks in the store.
        assertEquals(2, ((ListView) login.findViewById(R.id.lv_al_class)).getAdapter().getCount());
    }

    @Test
    public void onlineLoginStoresTeacherDataAndChosenClass() {
        LoginActivity login = open();
        type(login, "teacher1", "123456");
        login.findViewById(R.id.btn_al_login).performClick();
        awaitClassPanel(login);
        assertFalse(spinning());
        AssignmentDao dao = MyApplication.getDao();
        // Everything is stored under the user id 10001 from the server rather than the typed
        // account name. No class is marked selected until one is chosen.
        assertEquals("301 三年级一班 false,302 三年级二班 false",
                ids(dao.loadClasses("10001"), c -> c.getId() + " " + c.getName() + " " + c.isSelected()));
        assertEquals("40101/301,40102/301,40103/301,40104/301,40201/302,40202/302,40203/302",
                ids(dao.loadStudents("10001"), s -> s.getQuestionId() + "/" + s.getClassId()));
        assertEquals("1 zh-cn,2 zh-cn,3 zh-cn,4 en,5 en,6 en", ids(dao.loadRemarks("10001"), r -> r.getId() + " " + r.getLanguage()));
        assertEquals("11 数学,12 英语", ids(dao.loadSubjects("10001"), s -> s.getId() + " " + s.getName()));
        assertEquals("501/11,502/12", ids(dao.loadTextbooks("10001"), t -> t.getId() + "/" + t.getSubjectId()));
        assertEquals("601/501,602/501,603/502", ids(dao.loadChapters("10001"), c -> c.getId() + "/" + c.getTextbookId()));
        assertEquals("701/601,702/601,703/602,704/602,705/603,706/603",
                ids(dao.loadSections("10001"), s -> s.getId() + "/" + s.getChapterId()));
        assertEquals("王老师", dao.findAccount("teacher1").getUserName());

        // choosing a class stores it and opens home
        clickItem((ListView) login.findViewById(R.id.lv_al_class), 1);
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("302", AppSession.getInstance().getCurrentClass().getId());
        // Only the chosen class is flagged, so the order 301,302 gives "false,true".
        assertEquals("false,true", ids(dao.loadClasses("10001"), c -> String.valueOf(c.isSelected())));

        // the next login restores that class and goes straight home
        AppSession.getInstance().setCurrentClass(null);
        // The session's class and the saved password are cleared, so the class restored below can
        // come only from the selected flag in the store.
        prefs.edit().putString("defaultPassword", "").commit();
        LoginActivity again = open();
        type(again, "teacher1", "123456");
        pass(600);
        again.findViewById(R.id.btn_al_login).performClick();
        // With a selected class in the store, login skips the class panel and finishes directly,
        // so the test waits on finishing instead.
        waitFor(again::isFinishing);
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("302", AppSession.getInstance().getCurrentClass().getId());
        assertFalse(AppSession.getInstance().isOffline());
        // Logging in again keeps the earlier choice rather than resetting the flags.
        assertEquals("false,true", ids(dao.loadClasses("10001"), c -> String.valueOf(c.isSelected())));
    }

    @Test
    public void onlineLoginErrorsShowTheirMessages() {
        LoginActivity login = open();
        type(login, "teacher1", "");
        // The empty-field check fires before any request. The later attempts reuse the same
        // activity and rely on toastAfter passing the click guard.
        assertEquals("Account and password must not be empty", toastAfter(login, R.id.btn_al_login));
        type(login, "nobody", "123456");
        assertEquals("The account does not exist", toastAfter(login, R.id.btn_al_login));
        type(login, "teacher1", "654321");
        assertEquals("Wrong password", toastAfter(login, R.id.btn_al_login));
        // With the server gone, the next request cannot connect.
        driver.stop();
        type(login, "teacher1", "123456");
        assertEquals("Cannot connect to the server", toastAfter(login, R.id.btn_al_login));
        // After the failure the loading dialog is gone, nothing was started and the login form is
        // still visible for a retry.
        assertFalse(spinning());
        assertNull(started());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ln_al_login).getVisibility());
    }

    @Test
    public void offlineLoginFromStore() {
        AppDriver.loginToHome("teacher1", "123456", 0);
        driver.stop();
        prefs.edit().putString("defaultAccount", "teacher2").putString("defaultPassword", "").commit();
        Account other = new Account();
        other.setAccount("teacher2");
        other.setPassword("abc");
        other.setUserId("10002");
        // teacher2 has an account row but no classes, which produces the "No classes" case.
        MyApplication.getDao().insertAccount(other.toContentValues());
        // The session is emptied so a successful offline login has to reload the class, students
        // and sections from the store.
        AppSession.getInstance().setCurrentClass(null);
        AppSession.getInstance().getStudentList().clear();
        AppSession.getInstance().getSectionList().clear();

        LoginActivity login = open();
        assertEquals("teacher2", ((EditText) login.findViewById(R.id.et_al_account)).getText().toString());
        // The offline checks run in this order: unknown account, wrong password, then no stored
        // classes. A failure leaves the screen open.
        type(login, "nobody", "123456");
        assertEquals("This account is not stored here; log in online first", toastAfter(login, R.id.btn_al_offlineLogin));
        type(login, "teacher1", "654321");
        assertEquals("Wrong password", toastAfter(login, R.id.btn_al_offlineLogin));
        type(login, "teacher2", "abc");
        assertEquals("No classes are stored here", toastAfter(login, R.id.btn_al_offlineLogin));
        assertFalse(login.isFinishing());

        type(login, "teacher1", "123456");
        pass(600);
        // Offline success starts home during the click itself, so no wait is needed before reading
        // the started intent.
        login.findViewById(R.id.btn_al_offlineLogin).performClick();
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        AppSession session = AppSession.getInstance();
        assertTrue(session.isOffline());
        assertEquals("10001 王老师 301", session.getUserId() + " " + session.getUserName() + " " + session.getCurrentClass().getId());
        // The 7 students and 6 sections match the counts stored by the online login.
        assertEquals(7, session.getStudentList().size());
        assertEquals(6, session.getSectionList().size());
        // A successful offline login saves its account and password as the new defaults, replacing
        // teacher2 and the empty password.
        assertEquals("teacher1/123456", prefs.getString("defaultAccount", "") + "/" + prefs.getString("defaultPassword", ""));
    }

    private static String texts(LoginActivity login) {
        StringBuilder out = new StringBuilder();
        for (int id : new int[] {R.id.btn_al_language, R.id.et_al_account, R.id.et_al_password, R.id.btn_al_login,
                R.id.btn_al_offlineLogin, R.id.tv_al_chooseClass, R.id.btn_al_open_webveiw}) {
            TextView view = (TextView) login.findViewById(id);
            // Edit fields are compared by their hint and other views by their text, each followed
            // by '|', in the fixed order of the id array.
            out.append(view instanceof EditText ? view.getHint() : view.getText()).append('|');
        }
        return out.toString();
    }

    @Test
    public void languageButtonSwitchesTexts() {
        LoginActivity login = open();
        // English is the default, and the language button is labelled with the other language.
        String english = "中文|Account|Password|Log in|Offline login|Choose a class|Web|";
        assertEquals(english, texts(login));
        login.findViewById(R.id.btn_al_language).performClick();
        assertEquals("English|账号|密码|登录|离线登录|请选择班级|网页|", texts(login));
        // The stored language goes to 1 after the first switch and 2 after switching back. The 0
        // fallback only means the key is unset.
        assertEquals(1, prefs.getInt("language", 0));
        login.findViewById(R.id.btn_al_language).performClick();
        assertEquals(english, texts(login));
        assertEquals(2, prefs.getInt("language", 0));
    }

    @Test
    public void serverDialogLooksUpAndStoresServer() {
        // Seeds a stored server name with a URL nothing listens on. The screen shows that stored
        // name.
        prefs.edit().putString("server_name", "旧服务器").putString("server_url", "http://127.0.0.1:1").commit();
        LoginActivity login = open();
        TextView serverText = (TextView) login.findViewById(R.id.tv_al_server);
        assertEquals("旧服务器", serverText.getText().toString());
        login.findViewById(R.id.ll_al_server).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("演示学校");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The lookup runs asynchronously, so the test waits until the shown name changes.
        waitFor(() -> serverText.getText().toString().equals("演示学校"));
        // The lookup result replaces the application's server URL with the local server's address
        // and saves both the name and the URL.
        assertEquals(driver.server.baseUrl(), MyApplication.getServerUrl());
        assertEquals("演示学校 " + driver.server.baseUrl(), prefs.getString("server_name", "") + " " + prefs.getString("server_url", ""));
    }

    @Test
    public void webButtonOpensIndexAndBackKeyLeaves() {
        // A second, earlier login screen is kept to show that the back key closes more than the
        // current one.
        LoginActivity earlier = open();
        LoginActivity login = open();
        login.findViewById(R.id.btn_al_open_webveiw).performClick();
        Intent web = started();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web address is the server base URL followed by a fixed index path.
        assertEquals(driver.server.baseUrl() + "/cloudmate/index?indexmobile", web.getStringExtra("url"));
        // Pressing back on the current screen also finishes the earlier login screen.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        assertTrue(earlier.isFinishing());
    }
}
