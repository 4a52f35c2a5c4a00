/*
 * Exercises the choose screen of an assignment. It covers the correct, rectify and check modes
 * with their rows and count buttons, refresh by button and by pull, and refresh failures. It also
 * covers downloading and uploading through their dialogs, auto-correct, statistics, offline login,
 * and the session state handed to the correct screen. setUp starts a fresh driver and server for
 * each test, and open logs in once and caches the home screen. Row contents are compared as
 * flattened visible text built by rows and words. Server-side state is changed behind the app's
 * back by uploadElsewhere or a second login. Local state is read through the DAO.
 */
package com.mirodor.classmate.teachercorrect;

import static com.mirodor.classmate.teachercorrect.AppDriver.clickItem;
import static com.mirodor.classmate.teachercorrect.AppDriver.pass;
import static com.mirodor.classmate.teachercorrect.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mirodor.classmate.teachercorrect.common.AppUtils;
import com.mirodor.classmate.teachercorrect.common.MyApplication;
import com.mirodor.classmate.teachercorrect.data.AssignmentDao;
import com.mirodor.classmate.teachercorrect.data.model.AnswerRecord;
import com.mirodor.classmate.teachercorrect.ui.ChooseActivity;
import com.mirodor.classmate.teachercorrect.ui.CorrectActivity;
import com.mirodor.classmate.teachercorrect.ui.HomeActivity;
import com.mirodor.classmate.teachercorrect.ui.LoginActivity;
import com.mirodor.classmate.teachercorrect.ui.webview.WebViewActivity;

/** The choose screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChooseTest {
    private AppDriver driver;
    /**
     * Set by the first open of a test and reused by later opens, for example to open a second
     * assignment; statisticsAndOffline replaces it after its offline login.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        driver = AppDriver.start();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Logs in as teacher1 and picks class row 0 only on the first call. It then opens the
     * assignment and waits until the new-count label ends in a digit, which is the sign that the
     * counts have loaded.
     */
    private ChooseActivity open(String assignmentId) {
        if (home == null) {
            home = AppDriver.loginToHome("teacher1", "123456", 0);
        }
        ChooseActivity c = AppDriver.openAssignment(home, assignmentId);
        waitFor(() -> text(c, R.id.btn_ach_newcome).matches(".*\\d"));
        return c;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A count button's label without spaces ("New:2"). */
    private static String label(Activity a, int id) {
        return text(a, id).replace(": ", ":");
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The waitFor that follows holds at once, so the only work done after the click is whatever
     * waitFor runs before its first check.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private static AdapterView<?> students(ChooseActivity c) {
        return ((PullToRefreshGridView) c.findViewById(R.id.ach_pull_to_refresh_listview)).getRefreshableView();
    }

    private static AdapterView<?> questions(ChooseActivity c) {
        return (AdapterView<?>) c.findViewById(R.id.gw_ach_ques_list);
    }

    /** Each row's visible texts ("[x]" before a ticked one), rows ended by ';'. */
    private static String rows(AdapterView<?> list) {
        // getView is called with no view to recycle, so each row is built fresh from the adapter's
        // current data. trim drops the trailing space left by the row's last text; for example,
        // name 张小明 and status New become "张小明 New;".
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(words(list.getAdapter().getView(i, null, list)).trim()).append(';');
        }
        return out.toString();
    }

    /**
     * Walks a view tree depth first. An invisible view returns "", and its children are skipped
     * with it. A TextView ends the walk: a ticked Checkable adds "[x]", and a non-empty text adds
     * itself plus a space. So a ticked empty box before the name 张小明 gives "[x]张小明 ". Any other
     * leaf view adds nothing.
     */
    private static String words(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            return (v instanceof Checkable && ((Checkable) v).isChecked() ? "[x]" : "") + (t.isEmpty() ? "" : t + " ");
        }
        String s = "";
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup ends
        // the loop before any cast is made.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += words(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /**
     * Builds a downward drag at x 100: a press at y 10, moves to 60, 80 and 300, then a release at
     * 300. All events share one down time and are spaced 50 ms apart, which is enough travel for
     * the pull-to-refresh grid to start refreshing.
     */
    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 60, 80, 300, 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Opens the new-submissions dialog, downloads every listed student and waits until done. */
    private static void downloadAll(ChooseActivity c) {
        // Relies on the dialog ticking every listed student by default, as downloadNewSubmissions
        // shows; the wait ends when the new count reads 0.
        click(c, R.id.btn_ach_newcome);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_vddc_ok).performClick();
        waitFor(() -> label(c, R.id.btn_ach_newcome).endsWith(":0"));
    }

    /** What the correct screen stores when the teacher scores an answer by hand. */
    private static void scoreByHand(String stuId, String questionId, String score) {
        // Writes straight to the database, bypassing the screen. The answer record of assignment
        // 8001 gets this score and correct flag "1". Note that the DAO's argument order is
        // question, assignment, student.
        AssignmentDao dao = MyApplication.getDao();
        AnswerRecord r = dao.getAnswerRecord(questionId, "8001", stuId);
        r.setStudentScore(score);
        r.setCorrectFlag("1");
        dao.updateAnswerRecord(questionId, "8001", stuId, r.toContentValues());
    }

    private static AnswerRecord record(String stuId, String questionId) {
        return MyApplication.getDao().getAnswerRecord(questionId, "8001", stuId);
    }

    /**
     * Always reads the row for class 301, the only class these tests log into.
     */
    private static String localStatus(String asm, String stuId) {
        return MyApplication.getDao().getStuAssignment(asm, stuId, "301").getStatusId();
    }

    /** Another device of the teacher sends a student's corrected copy back (moves the stand-in to 8). */
    private void uploadElsewhere(String stuId) throws Exception {
        // Sends a zip holding one json.ini entry with an empty JSON object, plus the current
        // session token, to the submit action. The tests then expect the server to report status 8
        // for that student. The URL is built from the server's own base URL, so it reaches the
        // server even while a test points the app elsewhere.
        File zip = File.createTempFile("copy", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("json.ini"));
            out.write("{}".getBytes("UTF-8"));
        }
        Map<String, String> p = new HashMap<String, String>();
        p.put("tokenId", AppSession.getInstance().getTokenId());
        p.put("assignmentId", "8001");
        p.put("classId", "301");
        p.put("stuId", stuId);
        AppUtils.uploadFile(driver.server.baseUrl() + "/cloudmate/mobile/TeacherAssignment.action?submitStuAsm=", p, zip);
    }

    /**
     * Robolectric removes the intent it returns from its queue, so each call sees a newer start or
     * null when nothing was started.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * In correct mode two students are New, one was sent back, and 陈小丽 shows no status. Rectify
     * mode moves the sent-back student first and counts no new ones. Check mode offers all three
     * submitted copies. After another device uploads a student's copy, either kind of refresh
     * turns that student into Sent back and lowers the new count.
     */
    @Test
    public void listsModesListSwitchAndRefresh() throws Exception {
        ChooseActivity c = open("8001");
        assertEquals("时分秒练习", text(c, R.id.tv_ach_asm_info1));
        assertEquals("张小明 New;李小红 New;赵小刚 Sent back;陈小丽;", rows(students(c)));
        assertEquals("New:2", label(c, R.id.btn_ach_newcome));
        assertEquals("To upload:0", label(c, R.id.btn_ach_unload));
        assertTrue(shown(c, R.id.btn_ach_autocorrect) && shown(c, R.id.rb_ach_change_stu_ques));
        assertFalse(shown(c, R.id.btn_ach_see_tj));

        // The question switch toggles, so the second click below returns to the student grid.
        click(c, R.id.rb_ach_change_stu_ques);
        assertFalse(shown(c, R.id.ach_pull_to_refresh_listview));
        assertTrue(shown(c, R.id.gw_ach_ques_list));
        assertEquals("By student", text(c, R.id.rb_ach_change_stu_ques));
        assertEquals("1.单选题;2.多选题;3.多单选题;4.主观题;", rows(questions(c)));
        click(c, R.id.rb_ach_change_stu_ques);
        assertTrue(shown(c, R.id.ach_pull_to_refresh_listview));

        // rectify: only students on a later round count; the question list and auto-correct are hidden
        click(c, R.id.rb_ach_rectify);
        assertEquals("赵小刚 Sent back;张小明;李小红;陈小丽;", rows(students(c)));
        assertEquals("New:0", label(c, R.id.btn_ach_newcome));
        assertFalse(shown(c, R.id.rb_ach_change_stu_ques) || shown(c, R.id.btn_ach_autocorrect));
        assertTrue(shown(c, R.id.btn_ach_unload));

        // check: every submitted copy can be downloaded for viewing; statistics instead of upload
        click(c, R.id.rb_ach_check);
        assertEquals("张小明 Can download;李小红 Can download;赵小刚 Can download;陈小丽;", rows(students(c)));
        assertEquals("Can download:3", label(c, R.id.btn_ach_newcome));
        assertTrue(shown(c, R.id.btn_ach_see_tj) && shown(c, R.id.rb_ach_change_stu_ques));
        assertFalse(shown(c, R.id.btn_ach_unload) || shown(c, R.id.btn_ach_autocorrect));

        click(c, R.id.rb_ach_correct);
        assertEquals("New:2", label(c, R.id.btn_ach_newcome));

        // refresh by the button picks up what the server now says
        uploadElsewhere("40102");
        // Time passes before the refresh button, as before the other guarded buttons.
        pass(600);
        click(c, R.id.btn_ach_refresh);
        waitFor(() -> rows(students(c)).equals("张小明 New;李小红 Sent back;赵小刚 Sent back;陈小丽;"));
        assertEquals("New:1", label(c, R.id.btn_ach_newcome));

        // refresh by a pull; the refreshing state ends when the list is back
        PullToRefreshGridView grid = (PullToRefreshGridView) c.findViewById(R.id.ach_pull_to_refresh_listview);
        uploadElsewhere("40101");
        pull(grid);
        // The spinner is checked right after the pull, before the refreshed list returns; the
        // assertion at the end shows it stopping once the rows are back.
        assertTrue(grid.isRefreshing());
        waitFor(() -> rows(students(c)).startsWith("张小明 Sent back;李小红 Sent back;"));
        assertEquals("New:0", label(c, R.id.btn_ach_newcome));
        assertFalse(grid.isRefreshing());
    }

    // a failed refresh ends its spinner and a later pull works; a stale token goes back to login
    @Test
    public void refreshErrors() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the first pull fails with the
        // connect-error toast and must still stop the spinner. The real URL is put back before the
        // pull that succeeds.
        ChooseActivity c = open("8001");
        PullToRefreshGridView grid = (PullToRefreshGridView) c.findViewById(R.id.ach_pull_to_refresh_listview);
        String url = MyApplication.getServerUrl();
        MyApplication.setServerUrl("http://127.0.0.1:1");
        pull(grid);
        waitFor(() -> c.getString(R.string.connect_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(grid.isRefreshing());

        MyApplication.setServerUrl(url);
        uploadElsewhere("40102");
        pull(grid);
        waitFor(() -> rows(students(c)).contains("李小红 Sent back"));

        // the same account logs in on another device
        Map<String, String> p = new HashMap<String, String>();
        p.put("account", "teacher1");
        p.put("pwd", "123456");
        // A fresh login for the same account from outside the app; the next pull is expected to
        // meet a session that is no longer valid.
        AppUtils.postRequest(url + "/cloudmate/mobile/TeacherLogin.action?login=", p, -1, -1);
        pull(grid);
        waitFor(c::isFinishing);
        assertEquals(c.getString(R.string.account_login_in_other_places), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // The default "x" tells a missing key apart from the empty string the app stores when it
        // sends the user back to login.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(c).getString("defaultPassword", "x"));
    }

    /**
     * The dialog lists only the New students, all ticked, so its toggle reads "Select none".
     * Confirming with nothing ticked only closes the dialog, and the server status stays 4.
     * Reopening ticks everyone again. After one student is downloaded, the server and local status
     * both become 5, the student left out has no local row, and the grid moves the still-new
     * student first.
     */
    @Test
    public void downloadNewSubmissions() {
        ChooseActivity c = open("8001");
        click(c, R.id.btn_ach_newcome);
        Dialog d = ShadowDialog.getLatestDialog();
        AdapterView<?> list = (AdapterView<?>) d.findViewById(R.id.lv_vddc_class);
        TextView all = (TextView) d.findViewById(R.id.btn_vddc_choose_all);
        assertTrue(d.isShowing());
        assertEquals("[x]张小明;[x]李小红;", rows(list));
        assertEquals("Select none", all.getText().toString());
        all.performClick();
        assertEquals("张小明;李小红;", rows(list));
        // nothing ticked: the dialog just closes
        d.findViewById(R.id.btn_vddc_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals("4", driver.server.submissionStatus("8001", "40101"));

        // The same dialog object comes back, so list and all still point at its views.
        click(c, R.id.btn_ach_newcome);
        assertEquals("[x]张小明;[x]李小红;", rows(list));
        all.performClick();
        all.performClick();
        assertEquals("Select none", all.getText().toString());
        assertEquals("[x]张小明;[x]李小红;", rows(list));
        clickItem(list, 1);
        assertEquals("[x]张小明;李小红;", rows(list));
        d.findViewById(R.id.btn_vddc_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals("Starting download", text(c, R.id.tv_ach_progressInfo));
        waitFor(() -> !progress.isShowing());
        // The progress line keeps its last message, naming the downloaded student at 100%, even
        // after it is hidden.
        assertTrue(text(c, R.id.tv_ach_progressInfo).matches("Download ?张小明.*:100%"));
        assertFalse(shown(c, R.id.tv_ach_progressInfo));

        assertEquals("5", driver.server.submissionStatus("8001", "40101"));
        assertEquals("5", localStatus("8001", "40101"));
        assertNull(MyApplication.getDao().getStuAssignment("8001", "40102", "301"));
        List<AnswerRecord> records = MyApplication.getDao().getAnswerRecords("8001", "40101");
        assertEquals(4, records.size());
        // The fourth record belongs to the written question, whose typed answer is stored as the
        // student's objective answer.
        assertEquals("9:15-8:30=45分钟", records.get(3).getStudentObjAnswer());
        waitFor(() -> rows(students(c)).equals("李小红 New;张小明 (0/4);赵小刚 Sent back;陈小丽;"));
        assertEquals("New:1", label(c, R.id.btn_ach_newcome));
    }

    /**
     * Before auto-correct, 张小明's written answer is scored by hand, so that student then has all
     * four answers scored: local status 7, shown as To send back, and counted in To upload 1.
     * 李小红's written answer stays unscored, so that student keeps status 5 and (3/4), and the
     * written question shows (1/2).
     */
    @Test
    public void autoCorrectScoresObjectiveAnswers() {
        ChooseActivity c = open("8001");
        downloadAll(c);
        scoreByHand("40101", "91004", "18");
        pass(600);
        click(c, R.id.btn_ach_autocorrect);
        waitFor(() -> label(c, R.id.btn_ach_unload).equals("To upload:1"));

        // types 1 and 2: all or nothing on an exact match; type 3: the share of matching positions
        assertEquals("5.0", record("40101", "91001").getStudentScore());
        assertEquals("5.0", record("40101", "91002").getStudentScore());
        assertEquals("5.0", record("40101", "91003").getStudentScore());
        assertEquals("0.0", record("40102", "91001").getStudentScore());
        assertEquals("0.0", record("40102", "91002").getStudentScore());
        assertEquals("10.0", record("40102", "91003").getStudentScore());
        // A wrong objective answer scored 0 is marked corrected but also flagged as needing
        // correction; the full-score type 3 answer is not flagged.
        assertEquals("1", record("40102", "91001").getCorrectFlag());
        assertEquals("1", record("40102", "91001").getNeedCorrect());
        assertEquals("0", record("40102", "91003").getNeedCorrect());
        // the written answer keeps the teacher's score, or stays to be corrected
        assertEquals("18", record("40101", "91004").getStudentScore());
        assertEquals("0", record("40102", "91004").getCorrectFlag());

        assertEquals("7", localStatus("8001", "40101"));
        assertEquals("5", localStatus("8001", "40102"));
        assertEquals("张小明 To send back;李小红 (3/4);赵小刚 Sent back;陈小丽;", rows(students(c)));
        assertEquals("1.单选题 Done;2.多选题 Done;3.多单选题 Done;4.主观题 (1/2);", rows(questions(c)));
    }

    /**
     * Only students whose scoring is finished appear in the upload dialog, ticked. After upload,
     * both sides report status 8, the count drops to 0, and the server holds a zip whose json.ini
     * carries the hand-given score and the student id. The second half uploads to a port where
     * nothing listens.
     */
    @Test
    public void uploadFinishedStudents() throws Exception {
        ChooseActivity c = open("8001");
        downloadAll(c);
        scoreByHand("40101", "91004", "18");
        pass(600);
        click(c, R.id.btn_ach_autocorrect);
        waitFor(() -> label(c, R.id.btn_ach_unload).equals("To upload:1"));

        click(c, R.id.btn_ach_unload);
        Dialog d = ShadowDialog.getLatestDialog();
        AdapterView<?> list = (AdapterView<?>) d.findViewById(R.id.lv_vduc_class);
        assertEquals("[x]张小明;", rows(list));
        d.findViewById(R.id.btn_vduc_choose_all).performClick();
        assertEquals("张小明;", rows(list));
        clickItem(list, 0);
        assertEquals("[x]张小明;", rows(list));
        pass(600);
        d.findViewById(R.id.btn_vduc_ok).performClick();
        assertFalse(d.isShowing());
        waitFor(() -> rows(students(c)).contains("张小明 Sent back;"));
        assertEquals("8", driver.server.submissionStatus("8001", "40101"));
        assertEquals("8", localStatus("8001", "40101"));
        assertEquals("To upload:0", label(c, R.id.btn_ach_unload));
        assertTrue(ShadowToast.showedToast("Upload finished"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(driver.server.uploadedZip("8001", "40101")));
        // Skips zip entries until json.ini is the current one; the Scanner below then reads from
        // that entry.
        while (!zip.getNextEntry().getName().equals("json.ini")) {
        }
        // The \A delimiter matches only at the start of input, so next returns the whole rest of
        // the entry as one token.
        String ini = new Scanner(zip, "UTF-8").useDelimiter("\\A").next();
        assertTrue(ini.contains("\"studentScore\":\"18\"") && ini.contains("\"userId\":\"40101\""));

        // a failed upload ends with its message (no success), the dialogs closed, the student still to upload
        scoreByHand("40102", "91004", "15");
        pass(600);
        click(c, R.id.btn_ach_autocorrect);
        waitFor(() -> label(c, R.id.btn_ach_unload).equals("To upload:1"));
        // Toasts are cleared so that showedToast below sees only the ones from the failed upload.
        ShadowToast.reset();
        MyApplication.setServerUrl("http://127.0.0.1:1");
        click(c, R.id.btn_ach_unload);
        // The upload dialog object is reused, so the earlier reference d still reaches its OK
        // button.
        d.findViewById(R.id.btn_vduc_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowToast.showedToast("Upload failed"));
        assertFalse(d.isShowing() || progress.isShowing());
        assertFalse(ShadowToast.showedToast("Upload finished"));
        assertEquals("7", localStatus("8001", "40102"));
        assertEquals("5", driver.server.submissionStatus("8001", "40102"));
    }

    /**
     * In check mode the statistics button starts the web screen with a URL built from the
     * assignment, teacher 10001, class, language and session token, and that screen loads exactly
     * this URL. The offline half then shows the stored rows, while download and upload are refused
     * with toasts, no dialog is shown, and the server status stays 4.
     */
    @Test
    public void statisticsAndOffline() {
        ChooseActivity c = open("8001");
        click(c, R.id.rb_ach_check);
        pass(600);
        click(c, R.id.btn_ach_see_tj);
        Intent intent = started();
        String url = driver.server.baseUrl() + "/cloudmate/teacherassignmentstatisticsaction?assignmentStatistics"
                + "&asmId=8001&teaId=10001&clsId=301&lang=en&tokenId=" + AppSession.getInstance().getTokenId();
        assertEquals(url, intent.getStringExtra("url"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv_aw_page)).getLastLoadedUrl());

        // log out, then log in offline: the screen shows the stored lists, download and upload are refused
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString("defaultPassword", "").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_al_account)).setText("teacher1");
        ((EditText) login.findViewById(R.id.et_al_password)).setText("123456");
        pass(600);
        login.findViewById(R.id.btn_al_offlineLogin).performClick();
        // The offline login lands on a new home screen, so home is replaced and open reuses that
        // one instead of logging in again.
        home = AppDriver.next(HomeActivity.class);
        ChooseActivity off = open("8001");
        assertEquals("张小明 New;李小红 New;赵小刚 Sent back;陈小丽;", rows(students(off)));
        click(off, R.id.btn_ach_newcome);
        assertEquals("Offline: cannot download", ShadowToast.getTextOfLatestToast());
        click(off, R.id.btn_ach_unload);
        assertEquals("Offline: cannot upload", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("4", driver.server.submissionStatus("8001", "40101"));
    }

    /**
     * Tapping a student or a question fills the shared session before the correct screen starts.
     * The session holds the student and question, the view mode (0 by student, 1 by question),
     * their indexes, and the correct mode ("0" here, "1" for rectify). It also holds the question
     * list and the assignment.
     */
    @Test
    public void openCorrectScreen() {
        ChooseActivity c = open("8001");
        downloadAll(c);
        AppSession s = AppSession.getInstance();
        // 赵小刚 was sent back earlier and has nothing downloaded, so no activity is started.
        clickItem(students(c), 2); // 赵小刚: nothing downloaded to correct
        waitFor(() -> true);
        assertNull(started());

        clickItem(students(c), 1);
        waitFor(() -> true);
        assertEquals(CorrectActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("40102", s.getStudentId());
        assertEquals("91001", s.getQuestionId());
        assertEquals(0, s.getViewMode());
        assertEquals(1, s.getStudentIndex());
        assertEquals(0, s.getQuestionIndex());
        assertEquals("0", s.getCorrectMode());
        assertEquals("40102", s.getCorrectStudents().get(1).getQuestionId());
        assertEquals(4, s.getQuestionList().size());
        assertEquals("8001", s.getHomework().getAssignmentId());

        click(c, R.id.rb_ach_change_stu_ques);
        clickItem(questions(c), 2);
        waitFor(() -> true);
        assertEquals(CorrectActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("40101", s.getStudentId());
        assertEquals("91003", s.getQuestionId());
        assertEquals(1, s.getViewMode());
        assertEquals(0, s.getStudentIndex());
        assertEquals(2, s.getQuestionIndex());

        // a rectify round: the first answer that needs rectifying
        ChooseActivity r = open("8002");
        click(r, R.id.rb_ach_rectify);
        assertEquals("New:1", label(r, R.id.btn_ach_newcome));
        downloadAll(r);
        waitFor(() -> rows(students(r)).startsWith("张小明 (0/1);"));
        clickItem(students(r), 0);
        waitFor(() -> true);
        assertEquals(CorrectActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("40101", s.getStudentId());
        assertEquals("92003", s.getQuestionId());
        // The index counts all questions, so the only answer to rectify, 92003, sits at position
        // 2.
        assertEquals(2, s.getQuestionIndex());
        assertEquals("1", s.getCorrectMode());
        assertEquals(1, s.getRectifyList().size());
        assertEquals("92003", s.getRectifyList().get(0).getQuestionId());
    }
}
