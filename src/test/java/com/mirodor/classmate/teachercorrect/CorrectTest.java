/*
 * Exercises the correct screen after reaching it the way a teacher does. The path is login, the
 * assignment's choose screen in a chosen mode, a download of every new submission, and then a tap
 * on a student or a question. open does the slow path once per test and keeps the choose screen,
 * so later calls in the same test only tap. asm, fixed by that first call, decides which records
 * and statuses record and status read. Tests cover the header, the score keypad, remarks, pen
 * marks, walking questions or students with saving, the rectify and check modes, the divider and
 * the back key.
 */
package com.mirodor.classmate.teachercorrect;

import static com.mirodor.classmate.teachercorrect.AppDriver.clickItem;
import static com.mirodor.classmate.teachercorrect.AppDriver.pass;
import static com.mirodor.classmate.teachercorrect.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mirodor.classmate.teachercorrect.common.AppUtils;
import com.mirodor.classmate.teachercorrect.common.MyApplication;
import com.mirodor.classmate.teachercorrect.data.model.AnswerRecord;
import com.mirodor.classmate.teachercorrect.ui.ChooseActivity;
import com.mirodor.classmate.teachercorrect.ui.CorrectActivity;
import com.mirodor.classmate.teachercorrect.ui.answer.handwrite.PaintView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The correct screen, reached as the app does: login, open the assignment, download its
 * new submissions on the choose screen, tap a student or a question.
 */
@RunWith(RobolectricTestRunner.class)
public class CorrectTest {
    private AppDriver driver;
    private ChooseActivity choose;
    /**
     * Set once by the first open of a test; record and status read this assignment.
     */
    private String asm;

    @Before
    public void setUp() {
        driver = AppDriver.start();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * On the first call logs in, opens the assignment, picks the mode and downloads the new submissions;
     * then taps the student (or, byQuestion, the question) at this position.
     */
    private CorrectActivity open(String asmId, int mode, boolean byQuestion, int index) {
        // The label must end in 1 to 9, which means the counts have loaded and something can be
        // downloaded. The mode button changes the count, so the wait repeats before the download.
        // The dialog ticks every student by default, so the wait for 0 marks the download as
        // finished.
        if (choose == null) {
            asm = asmId;
            choose = AppDriver.openAssignment(AppDriver.loginToHome("teacher1", "123456", 0), asmId);
            Button newcome = (Button) choose.findViewById(R.id.btn_ach_newcome);
            waitFor(() -> newcome.getText().toString().matches(".*[1-9]"));
            choose.findViewById(mode).performClick();
            waitFor(() -> newcome.getText().toString().matches(".*[1-9]"));
            newcome.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_vddc_ok).performClick();
            waitFor(() -> newcome.getText().toString().endsWith("0"));
        }
        // Time passes before the tap, as with the guarded buttons.
        pass(600);
        if (byQuestion) {
            // The switch toggles, so each byQuestion call flips between the student grid and the
            // question grid.
            choose.findViewById(R.id.rb_ach_change_stu_ques).performClick();
        }
        GridView grid = byQuestion ? (GridView) choose.findViewById(R.id.gw_ach_ques_list)
                : ((PullToRefreshGridView) choose.findViewById(R.id.ach_pull_to_refresh_listview)).getRefreshableView();
        clickItem(grid, index);
        return AppDriver.awaitNext(CorrectActivity.class);
    }

    /**
     * Joins the texts with "|"; for example, the info fields of question 4 for 张小明 give
     * "NO.4|张小明".
     */
    private static String texts(Activity a, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(out.length() > 0 ? "|" : "").append(((TextView) a.findViewById(id)).getText());
        }
        return out.toString();
    }

    /** A tap on a button (past the double-tap guard), then the screen's work. */
    private static void tap(Activity a, int id) {
        pass(600);
        a.findViewById(id).performClick();
        // The short pass after the click lets the screen's work settle before the caller checks
        // the result.
        pass(100);
    }

    private static PaintView paint(Activity a) {
        // The canvas is the first child of the paint layout.
        return (PaintView) ((ViewGroup) a.findViewById(R.id.paintLayout)).getChildAt(0);
    }

    /** A stroke on the canvas with this tool (finger or stylus); whether the canvas took it. */
    private static boolean stroke(View v, int tool) {
        // Sends press, move and release at (20,40), (50,60) and (80,80), with event times 0, 1 and
        // 2 and one pointer of the given tool type. The &= makes the result false if any of the
        // three events is refused.
        boolean taken = true;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
            p.toolType = tool;
            MotionEvent.PointerCoords xy = new MotionEvent.PointerCoords();
            xy.x = 20 + 30 * i;
            xy.y = 40 + 20 * i;
            taken &= v.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 1, new MotionEvent.PointerProperties[] {p},
                    new MotionEvent.PointerCoords[] {xy}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        return taken;
    }

    private AnswerRecord record(String qid, String stuId) {
        return MyApplication.getDao().getAnswerRecord(qid, asm, stuId);
    }

    private String status(String stuId) {
        return MyApplication.getDao().getStuAssignment(asm, stuId, "301").getStatusId();
    }

    /**
     * String.valueOf turns a missing toast into "null", which checkModeChangesNothing uses to
     * assert that none was shown.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Pauses and resumes the activity through Instrumentation so its resume work runs again; the
     * tests use this to apply changed settings or reload the choose screen's lists.
     */
    private static void resume(Activity a) {
        new Instrumentation().callActivityOnPause(a);
        new Instrumentation().callActivityOnResume(a);
        pass(100);
    }

    private static void pref(String key, boolean value) {
        // commit writes the setting at once, so the next resume already sees it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
    }

    /** Question page, the typed answer and the saved marked-up image, the header. */
    @Test
    public void showsQuestionPageAnswerAndHeader() {
        // Opened by question, row 3 is question 4, whose first student is 张小明 out of 2. The last
        // header field is the full score, 20. The question page is a file under the homework
        // directory and is loaded as a file URL. For this written question only the typed-answer
        // view holds text; the objective answer fields stay empty.
        CorrectActivity c = open("8001", R.id.rb_ach_correct, true, 3);
        assertEquals("NO.4|张小明|1/2|Correct mode|20",
                texts(c, R.id.tv_ac_info1, R.id.tv_ac_info2, R.id.tv_ac_info3, R.id.tv_ac_correctInfo, R.id.tv_ac_all_score));
        String page = AppUtils.getHomeworkDir("10001", "8001", "301") + "/8001/91004/91004.html";
        assertEquals("file:///" + page, shadowOf((WebView) c.findViewById(R.id.wv_ac_question)).getLastLoadedUrl());
        assertTrue(new File(page).isFile());
        assertEquals(View.VISIBLE, c.findViewById(R.id.tv_ac_stu_answer_dazi).getVisibility());
        assertEquals("9:15-8:30=45分钟||", texts(c, R.id.tv_ac_stu_answer_dazi, R.id.tv_ac_stu_answer, R.id.tv_ac_correct_answer));
        // the student's saved image is the canvas background
        assertTrue(drawn(c).contains(AppUtils.getAssignmentDir("10001", "8001", "40101", "301") + "/8001/91004_a.kdl"));
    }

    /** What the canvas draws (Robolectric's record of the drawing: the bitmaps by their files). */
    private static String drawn(Activity a) {
        // The bitmap is only a drawing target; Robolectric's shadow records what was drawn on it,
        // including which image files, and getDescription returns that record.
        Bitmap shot = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        paint(a).draw(new Canvas(shot));
        return shadowOf(shot).getDescription();
    }

    /** A keypad key; then the score shown and the need-correct box. */
    private static void press(Activity a, int id, String score, boolean need) {
        a.findViewById(id).performClick();
        assertEquals(score, texts(a, R.id.et_ac_score));
        assertEquals(need, ((CheckBox) a.findViewById(R.id.cb_ac_needcorrect)).isChecked());
    }

    /** The score keypad (full score 5) and the need-correct box following the score (auto-judge). */
    @Test
    public void scoreKeypadRules() {
        // Full score 5. Good sets 5 and clears the box, while middle (3.0) and poor (0) tick it.
        // Digit 5 after 4 would give 45, which is over 5, so it is refused with a toast. A second
        // decimal digit is refused too, and a second dot is ignored. Clear empties the score and
        // clears the box. A dot on an empty score gives "0.". With auto-judge off, good leaves the
        // box ticked from before.
        CorrectActivity c = open("8001", R.id.rb_ach_correct, false, 0);
        press(c, R.id.good, "5", false);
        press(c, R.id.middle, "3.0", true);
        press(c, R.id.poor, "0", true);
        press(c, R.id.btn_ac_num4, "4", true);
        press(c, R.id.btn_ac_num5, "4", true);
        assertEquals(c.getString(R.string.over_question_max_score), toast());
        press(c, R.id.dot, "4.", true);
        press(c, R.id.btn_ac_num5, "4.5", true);
        press(c, R.id.btn_ac_num1, "4.5", true);
        assertEquals(c.getString(R.string.accurate_to_01), toast());
        press(c, R.id.dot, "4.5", true);
        press(c, R.id.clear, "", false);
        press(c, R.id.dot, "0.", true);
        // auto-judge off in the settings: the box stays as it is
        pref("is_auto_judge_rectify", false);
        resume(c);
        press(c, R.id.good, "5", true);
    }

    private static String remarks(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(i > 0 ? "|" : "").append(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.tv_virc_name)).getText());
        }
        return out.toString();
    }

    /** The remark list in the screen's language; the choice is shown and saved (back key). */
    @Test
    public void remarkChoiceInScreenLanguage() {
        CorrectActivity c = open("8001", R.id.rb_ach_correct, false, 0);
        c.findViewById(R.id.ac_remark_spinner_rl).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_vpl_itemList);
        // The first entry is the no-remark choice; the tap on row 1 copies that entry's text into
        // the remark field.
        assertEquals("None|Well done!|Please write neatly.|Correct it and hand it in again.", remarks(list));
        clickItem(list, 1);
        assertEquals("Well done!", texts(c, R.id.et_ac_remark));
        c.findViewById(R.id.good).performClick();
        // The score is set first so that the back key saves the record, remark included.
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Well done!", record("91001", "40101").getRemark());
        // in Chinese (the setting applied as the choose screen comes back); the saved remark shows again
        PreferenceManager.getDefaultSharedPreferences(c).edit().putInt("language", 1).commit();
        resume(choose);
        // choose is kept, so this call only taps the first student again; the remark field shows
        // the remark saved on the earlier visit.
        c = open("8001", R.id.rb_ach_correct, false, 0);
        c.findViewById(R.id.ac_remark_spinner_rl).performClick();
        list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_vpl_itemList);
        assertEquals("无|很好，继续保持！|书写要工整。|请订正后再交。", remarks(list));
        assertEquals("Well done!|第1题", texts(c, R.id.et_ac_remark, R.id.tv_ac_info2));
    }

    /** Pen marks, undo, redo, clear, the edit-lock box; pen-only input from the settings. */
    @Test
    public void penMarksUndoRedoClearLock() {
        // The setting is written before open so that the screen reads it when it starts: finger
        // strokes are refused and leave nothing to undo.
        pref("is_only_pen_input", true);
        CorrectActivity c = open("8001", R.id.rb_ach_correct, false, 0);
        PaintView p = paint(c);
        assertFalse(stroke(p, MotionEvent.TOOL_TYPE_FINGER));
        assertFalse(p.canUndo());
        assertTrue(stroke(p, MotionEvent.TOOL_TYPE_STYLUS));
        assertTrue(p.canUndo());
        tap(c, R.id.btn_ac_undo);
        assertFalse(p.canUndo());
        assertTrue(p.canRedo());
        tap(c, R.id.btn_ac_undo);
        // With only one stroke in the history, a second undo is refused with the limit toast; the
        // same holds for redo below.
        assertEquals(c.getString(R.string.undo_limite), toast());
        tap(c, R.id.btn_ac_redo);
        assertTrue(p.canUndo());
        tap(c, R.id.btn_ac_redo);
        assertEquals(c.getString(R.string.redo_limite), toast());
        tap(c, R.id.btn_ac_clear);
        assertFalse(p.canUndo());
        // the box unticked: the canvas only scrolls
        tap(c, R.id.rb_ac_change_edit_mode);
        stroke(p, MotionEvent.TOOL_TYPE_STYLUS);
        assertFalse(p.canUndo());
        tap(c, R.id.rb_ac_change_edit_mode);
        stroke(p, MotionEvent.TOOL_TYPE_STYLUS);
        assertTrue(p.canUndo());
        // a two-finger gesture (pinch) leaves no mark
        tap(c, R.id.btn_ac_clear);
        // The second finger is pointer index 1, shifted into the action's index bits; for example,
        // ACTION_POINTER_DOWN is 5, so with a shift of 8 the value is 5 | 256 = 261. Only the
        // first and last events carry one pointer. The second pointer is drawn 100 px to the right
        // of the first.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_UP};
        for (int i = 0; i < 5; i++) {
            int n = i == 0 || i == 4 ? 1 : 2;
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
            MotionEvent.PointerCoords[] xy = new MotionEvent.PointerCoords[n];
            for (int k = 0; k < n; k++) {
                props[k] = new MotionEvent.PointerProperties();
                props[k].id = k;
                props[k].toolType = MotionEvent.TOOL_TYPE_STYLUS;
                xy[k] = new MotionEvent.PointerCoords();
                xy[k].x = 20 + 30 * i + 100 * k;
                xy[k].y = 40 + 20 * i;
            }
            p.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], n, props, xy, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertFalse(p.canUndo());
    }

    /** Previous and next through a student's questions, saving score, flags and the marked image. */
    @Test
    public void walksStudentQuestionsSaving() {
        // Starts on 张小明's question 1, where both answers read B. Next is refused until a score is
        // given. Leaving a question saves its score, flags and marked image, and coming back shows
        // them again. Previous is refused on the first question. Next on the last scored question
        // finishes the screen with a message and saves the score of question 4.
        CorrectActivity c = open("8001", R.id.rb_ach_correct, false, 0);
        assertEquals("张小明|NO.1|1/4|B|B", texts(c, R.id.tv_ac_info1, R.id.tv_ac_info2, R.id.tv_ac_info3,
                R.id.tv_ac_stu_answer, R.id.tv_ac_correct_answer));
        tap(c, R.id.btn_ac_next);
        assertEquals(c.getString(R.string.no_score), toast());
        c.findViewById(R.id.good).performClick();
        // No pen-only setting here, so the finger stroke is accepted and later saved as the marked
        // image.
        stroke(paint(c), MotionEvent.TOOL_TYPE_FINGER);
        tap(c, R.id.btn_ac_next);
        assertEquals("NO.2|2/4|", texts(c, R.id.tv_ac_info2, R.id.tv_ac_info3, R.id.et_ac_score));
        AnswerRecord q1 = record("91001", "40101");
        assertEquals("5|1|0", q1.getStudentScore() + "|" + q1.getCorrectFlag() + "|" + q1.getNeedCorrect());
        File image = new File(AppUtils.getAssignmentDir("10001", "8001", "40101", "301") + "/8001/91001_a.kdl");
        // The image is written after the page change, so the test waits until the file holds the
        // IEND chunk that ends a PNG file.
        waitFor(() -> String.valueOf(AppUtils.readText(image.getPath())).contains("IEND"));
        c.findViewById(R.id.poor).performClick();
        tap(c, R.id.btn_ac_pre);
        assertEquals("NO.1|1/4|5", texts(c, R.id.tv_ac_info2, R.id.tv_ac_info3, R.id.et_ac_score));
        assertTrue(drawn(c).contains(image.getPath()));
        // Question 2 was scored poor before going back, and leaving it saved 0 with the
        // need-correct flag.
        assertEquals("0|1", record("91002", "40101").getStudentScore() + "|" + record("91002", "40101").getNeedCorrect());
        tap(c, R.id.btn_ac_pre);
        assertEquals(c.getString(R.string.reach_headmost_question), toast());
        tap(c, R.id.btn_ac_next);
        tap(c, R.id.btn_ac_next);
        c.findViewById(R.id.good).performClick();
        tap(c, R.id.btn_ac_next);
        assertEquals("NO.4|4/4", texts(c, R.id.tv_ac_info2, R.id.tv_ac_info3));
        c.findViewById(R.id.good).performClick();
        tap(c, R.id.btn_ac_pre);
        // back on an objective question the typed answer of question 4 is gone
        assertEquals(View.GONE, c.findViewById(R.id.tv_ac_stu_answer_dazi).getVisibility());
        tap(c, R.id.btn_ac_next);
        tap(c, R.id.btn_ac_next);
        assertEquals("张小明's assignment is corrected.", toast());
        assertTrue(c.isFinishing());
        assertEquals("20", record("91004", "40101").getStudentScore());
    }

    /** Previous and next through a question's students, with the end message. */
    @Test
    public void walksQuestionStudents() {
        // Question 4 walked by student. Middle gives 12.0 of 20, just as it gave 3.0 of 5 on
        // question 1 (three fifths of the full score). Unticking the box by hand after scoring is
        // what gets saved, and 张小明's status becomes 6. Going back shows the saved 12.0, and
        // previous on the first student is refused. Next on the last student finishes with the
        // question's message and saves 李小红's 20.
        CorrectActivity c = open("8001", R.id.rb_ach_correct, true, 3);
        c.findViewById(R.id.middle).performClick();
        // the need-correct box ticked by the score, unticked by hand: saved so
        tap(c, R.id.cb_ac_needcorrect);
        tap(c, R.id.btn_ac_next);
        assertEquals("NO.4|李小红|2/2|45分钟", texts(c, R.id.tv_ac_info1, R.id.tv_ac_info2, R.id.tv_ac_info3,
                R.id.tv_ac_stu_answer_dazi));
        assertEquals("12.0|0", record("91004", "40101").getStudentScore() + "|" + record("91004", "40101").getNeedCorrect());
        assertEquals("6", status("40101"));
        c.findViewById(R.id.good).performClick();
        tap(c, R.id.btn_ac_pre);
        assertEquals("张小明|1/2|12.0", texts(c, R.id.tv_ac_info2, R.id.tv_ac_info3, R.id.et_ac_score));
        tap(c, R.id.btn_ac_pre);
        assertEquals(c.getString(R.string.reach_headmost_student), toast());
        tap(c, R.id.btn_ac_next);
        assertEquals("李小红|20", texts(c, R.id.tv_ac_info2, R.id.et_ac_score));
        tap(c, R.id.btn_ac_next);
        assertEquals("Assignment No.4 is corrected.", toast());
        assertTrue(c.isFinishing());
        assertEquals("20", record("91004", "40102").getStudentScore());
    }

    /** Rectify mode walks only the answers to rectify (8002: 张小明's round 1), saving their flags. */
    @Test
    public void rectifyWalksOnlyAnswersToRectify() {
        // Assignment 8002 in rectify mode, where 张小明 has one answer to rectify: question 3, shown
        // as 1/1, with the first cover visible. Next on it finishes the screen. It marks that
        // answer as corrected without a score, leaves question 92001's flag at 0, and sets the
        // status to 7.
        CorrectActivity c = open("8002", R.id.rb_ach_rectify, false, 0);
        assertEquals("张小明|NO.3|1/1|Rectify mode", texts(c, R.id.tv_ac_info1, R.id.tv_ac_info2, R.id.tv_ac_info3,
                R.id.tv_ac_correctInfo));
        assertEquals(View.VISIBLE, c.findViewById(R.id.ln_ac_cover1).getVisibility());
        tap(c, R.id.btn_ac_pre);
        assertEquals(c.getString(R.string.reach_headmost_question), toast());
        tap(c, R.id.btn_ac_next);
        assertEquals("张小明's assignment is corrected.", toast());
        assertTrue(c.isFinishing());
        AnswerRecord r = record("92003", "40101");
        assertEquals("1|", r.getCorrectFlag() + "|" + r.getStudentScore());
        assertEquals("0", record("92001", "40101").getCorrectFlag());
        assertEquals("7", status("40101"));
    }

    /** Check mode shows the saved work and changes nothing. */
    @Test
    public void checkModeChangesNothing() {
        // In check mode the header shows View mode and the total of 5. The second cover is
        // visible, the bottom bar is gone and the edit box starts unticked, so neither the score
        // key nor a stroke takes effect. Four nexts pass all the questions and finish without a
        // toast. The record keeps an empty score and flag 0, the status stays 5, and no marked
        // image is written.
        CorrectActivity c = open("8001", R.id.rb_ach_check, false, 0);
        assertEquals("View mode|5", texts(c, R.id.tv_ac_correctInfo, R.id.tv_ac_all_score));
        assertEquals(View.VISIBLE, c.findViewById(R.id.ln_ac_cover2).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.ln_ac_bottomBar).getVisibility());
        assertFalse(((CheckBox) c.findViewById(R.id.rb_ac_change_edit_mode)).isChecked());
        c.findViewById(R.id.good).performClick();
        stroke(paint(c), MotionEvent.TOOL_TYPE_FINGER);
        assertFalse(paint(c).canUndo());
        for (int i = 0; i < 4; i++) {
            tap(c, R.id.btn_ac_next);
        }
        assertTrue(c.isFinishing());
        assertEquals("null", toast());
        AnswerRecord r = record("91001", "40101");
        assertEquals("|0|5", r.getStudentScore() + "|" + r.getCorrectFlag() + "|" + status("40101"));
        assertFalse(new File(AppUtils.getAssignmentDir("10001", "8001", "40101", "301") + "/8001/91001_a.kdl").exists());
    }

    /** A touch at this screen height; then the layout (Robolectric's WebView keeps new layout params without asking for it). */
    private static void touch(View v, int action, float y) {
        // Every touch is at x 10; only y matters for the divider.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        v.getRootView().findViewById(R.id.wv_ac_question).requestLayout();
        pass(50);
    }

    /** The divider between question and answer moves by drag and by the up and down buttons. */
    @Test
    public void dividerMovesByDragAndButtons() {
        // A drag puts the bar's centre under the finger, measured below the header. For example,
        // with a 40 px bar and an 80 px header, y 200 gives a top of 200 - 20 - 80 = 100. Then
        // three taps on the down button and three on the up button are recorded in tops.
        CorrectActivity c = open("8001", R.id.rb_ach_correct, false, 0);
        View bar = c.findViewById(R.id.ll_ac_drag);
        int head = c.getResources().getDimensionPixelSize(R.dimen.correct_head_height);
        touch(bar, MotionEvent.ACTION_MOVE, 200);
        assertEquals(200 - bar.getHeight() / 2 - head, bar.getTop());
        int[] tops = new int[6];
        for (int i = 0; i < 6; i++) {
            View button = c.findViewById(i < 3 ? R.id.iv_ac_expand_down : R.id.iv_ac_expand_up);
            touch(button, MotionEvent.ACTION_DOWN, 100);
            touch(button, MotionEvent.ACTION_UP, 100);
            tops[i] = bar.getTop();
        }
        // down: to the middle, to the lowest stop, no further; up: to the middle, to the top, no further
        assertTrue(tops[0] > 200 - bar.getHeight() / 2 - head && tops[1] > tops[0]);
        assertEquals(tops[1], tops[2]);
        assertEquals(tops[0], tops[3]);
        assertEquals(0, tops[4]);
        assertEquals(0, tops[5]);
        // a drag on a button moves the bar with the finger
        View down = c.findViewById(R.id.iv_ac_expand_down);
        // Press, move to 250, release on the down button: the bar follows the finger instead of
        // stepping.
        touch(down, MotionEvent.ACTION_DOWN, 100);
        touch(down, MotionEvent.ACTION_MOVE, 250);
        touch(down, MotionEvent.ACTION_UP, 250);
        assertEquals(250 - bar.getHeight() / 2 - head, bar.getTop());
    }

    /** Back saves the answer and the student's status; the choose screen shows them. */
    @Test
    public void backSavesAndChooseShowsResult() {
        // Scoring question 1 and pressing back saves score 5 but leaves the status at 5. After
        // resuming, the choose screen shows (1/4). Reopening, then three rounds of next and good,
        // scores the other questions. The second back saves question 4's 20 and sets the status to
        // 7, so the choose screen counts one student to upload and shows To send back.
        CorrectActivity c = open("8001", R.id.rb_ach_correct, false, 0);
        c.findViewById(R.id.good).performClick();
        tap(c, R.id.ll_ac_back);
        assertTrue(c.isFinishing());
        assertEquals("5|5", record("91001", "40101").getStudentScore() + "|" + status("40101"));
        resume(choose);
        // The screen dump separates texts with " | ", unlike rows in ChooseTest.
        waitFor(() -> AppDriver.screen(choose).contains("张小明 | (1/4)"));
        c = open("8001", R.id.rb_ach_correct, false, 0);
        for (int i = 0; i < 3; i++) {
            tap(c, R.id.btn_ac_next);
            c.findViewById(R.id.good).performClick();
        }
        tap(c, R.id.ll_ac_back);
        assertEquals("20|7", record("91004", "40101").getStudentScore() + "|" + status("40101"));
        resume(choose);
        waitFor(() -> AppDriver.screen(choose).contains("To upload: 1 |"));
        assertTrue(AppDriver.screen(choose).contains("张小明 | To send back"));
    }
}
