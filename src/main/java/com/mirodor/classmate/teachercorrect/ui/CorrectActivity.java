/*
 * Runs the grading screen for one homework. It shows the question page in a WebView and the
 * student's recorded answer as text, with a handwriting bitmap on a PaintView that the teacher
 * draws over. It also has a score keypad, a remark popup and a need-correct checkbox. onCreate
 * seeds studentId, questionId and their indexes from AppSession, builds the views, then calls
 * loadQuestion and loadAnswer. Prev and next save the score, remark and flags through the DAO,
 * start a background write of the drawing, move the position and post handler messages for the
 * reload. correctMode picks which lists are walked and whether anything is written.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirodor.classmate.teachercorrect.AppSession;
import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.SysApplication;
import com.mirodor.classmate.teachercorrect.common.AppUtils;
import com.mirodor.classmate.teachercorrect.common.MyApplication;
import com.mirodor.classmate.teachercorrect.data.AssignmentDao;
import com.mirodor.classmate.teachercorrect.data.model.AnswerRecord;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentEntry;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentInfo;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentItem;
import com.mirodor.classmate.teachercorrect.data.model.LanguageItem;
import com.mirodor.classmate.teachercorrect.data.model.QuestionItem;
import com.mirodor.classmate.teachercorrect.data.model.StuAssignment;
import com.mirodor.classmate.teachercorrect.ui.adapter.RemarkChoiceAdapter;
import com.mirodor.classmate.teachercorrect.ui.answer.handwrite.PaintView;
import com.mirodor.classmate.teachercorrect.ui.answer.handwrite.PenType;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * viewMode 0 walks one student's questions with prev and next. Any other value walks the students
 * for one question. Both directions share the save-then-move sequence in doBtnAction and the same
 * header labels, with the roles of the first two labels swapped.
 */
public class CorrectActivity extends Activity
{
    private static final String logTag = "TEAASM-" + CorrectActivity.class.getSimpleName();
    
    /**
     * Holds AssignmentEntry objects in display order. An entry's position plus one is the question
     * number shown. questionIndex, which indexes this list, is also what saveAnswerImage passes to
     * getAnswerImagePath.
     */
    List questionList;
    /**
     * Holds QuestionItem objects whose getQuestionId value is used as the student id throughout.
     * studentIndex points into this full list, not into the filtered correctList.
     */
    private List studentList;
    /**
     * Both ids use the string "0" as the no-selection marker. refreshInfoViews, saveCurrentScore
     * and the prev/next handlers test for it before touching records.
     */
    String studentId;
    String questionId;
    
    /**
     * Set once in onCreate from the screen height, head height and drag bar height. Half of it is
     * the middle stop used by stepDragDown and stepDragUp.
     */
    int dragMaxY;
    int headHeight;
    
    private CheckBox needCorrectBox;
    /**
     * Holds "0" or "1" and is written as is into the record's need-correct field on save.
     * loadAnswer maps any stored value other than "0" to "1".
     */
    String needCorrectFlag;
    LinearLayout needCorrectLayout;
    private TextView scoreView;
    private TextView allScoreView;
    private TableLayout scoreTable;
    /**
     * Empty when no question is loaded. doScoreBtnAction then treats the maximum as 0, so every
     * digit above zero is rejected.
     */
    private String maxScore;
    private RelativeLayout remarkSpinnerLayout;
    PopupWindow remarkPopup;
    /**
     * Filled in onCreate, where its first entry is a placeholder with id "0". A remarkText of "0"
     * is shown blank and is never written to the record.
     */
    List remarkList;
    TextView remarkView;
    String remarkText;
    CheckBox editModeBox;
    private ImageView expandUpView;
    private ImageView expandDownView;
    private TextView stuAnswerView;
    private TextView stuAnswerDaziView;
    private TextView correctAnswerView;
    LinearLayout bottomBar;
    LinearLayout cover1Layout;
    LinearLayout cover2Layout;
    FrameLayout correctLayout;
    private WebView questionWeb;
    
    /**
     * Compared against "0", "1" and "2". Mode "1" walks rectifyList instead of questionList. Mode
     * "2" makes the save paths return before any write. Mode "0" insists on a score before moving
     * on.
     */
    String correctMode;
    /**
     * AnswerRecord list that defines the question order in mode "1". Positions in it are found by
     * matching getQuestionId against questionId.
     */
    private List rectifyList;
    
    /**
     * Set by loadQuestion to mark whether a question page was loaded for the current ids.
     */
    boolean hasQuestion;
    RelativeLayout dragLayout;
    
    AppSession session;
    AssignmentDao dataStore;
    String classId;
    
    ProgressDialog progressDialog;
    
    /**
     * applyCorrectMode forces this to 0 in mode "1".
     */
    int viewMode;
    
    /**
     * Index into studentList for the student view. It moves by one per click and is rolled back
     * when the neighbour fails isStudentInScope.
     */
    private int studentIndex;
    
    /**
     * Index into questionList. In mode "1" it is looked up again with findQuestionIndex after each
     * move instead of being stepped.
     */
    int questionIndex;
    
    /**
     * While true, prev and next return at once without saving.
     */
    boolean busy;
    
    /**
     * One-based position shown as the left half of the "n/total" label. It steps with each move,
     * is clamped to at least 1 when stepping back, and jumps to the total at the last item.
     */
    private int answeredCount;
    
    /**
     * Subset of studentList that passes isStudentInScope, built once in onCreate. Only its size is
     * used, as the total in the student view.
     */
    private List correctList;
    private AssignmentInfo homework;
    String homeworkId;
    private TextView info1View;
    private TextView info2View;
    private TextView info3View;
    TextView correctInfoView;
    
    private LinearLayout paintLayout;
    
    ScrollView paintScroll;
    
    HorizontalScrollView paintHScroll;
    
    /**
     * Created in code in onCreate, not inflated. It holds the stored answer image as its
     * background and the teacher's strokes on top.
     */
    PaintView paintView;
    private int penMode;
    
    /**
     * Receives the numbered messages posted around each save and reload. 18 is posted before a
     * save, 19 after loading or on an early exit, and 6 or 7 after a question or student change.
     */
    private Handler handler = new CorrectHandler(this);
    
    /**
     * Keeps only the students that pass isStudentInScope, in studentList order, and each check
     * makes two DAO lookups. It reads homeworkId and correctMode, so onCreate calls it only after
     * both are set.
     */
    private List buildStudentList()
    {
        List list = new ArrayList();
        Iterator it = studentList.iterator();
        while (it.hasNext())
        {
            QuestionItem student = (QuestionItem) it.next();
            if (isStudentInScope(student.getQuestionId()))
            {
                list.add(student);
            }
        }
        
        return list;
        
    }
    
    /**
     * Linear search by id that returns the first match's name. It returns an empty string when no
     * student matches, so the labels go blank rather than failing.
     */
    private String getStudentName(String s)
    {
        Iterator iterator = studentList.iterator();
        QuestionItem student;
        do
        {
            if (!iterator.hasNext())
            {
                return "";
            }
            student = (QuestionItem) iterator.next();
        }
        while (!student.getQuestionId().equals(s));
        return student.getName();
    }
    
    /**
     * Rebuilds the three header labels plus the remark, score and max score from fields alone, so
     * it must run after any field change to keep the screen in step. In viewMode 0, info1 is the
     * student and info2 the question; otherwise they swap. Example: viewMode 0, mode "0",
     * answeredCount 2 and five questions give info3 "2/5".
     */
    final void refreshInfoViews()
    {
        String info1 = "";
        String info2 = "";
        String info3;
        if (viewMode == 0)
        {
            // With no student selected, the question label is skipped entirely, even if a question
            // id is set.
            if (studentId.equals("0"))
            {
                info1 += getResources().getString(R.string.no_student) + " ";
            } else
            {
                info1 += getStudentName(studentId);
                if (questionId.equals("0"))
                {
                    info2 += getResources().getString(R.string.no_question);
                } else
                {
                    // Locale.equals compares language, country and variant, so only a zh_CN
                    // configuration gets the Chinese label. Any other locale gets "NO." followed
                    // by the number.
                    if (Locale.CHINA.equals(getResources().getConfiguration().locale))
                    {
                        info2 += "第" + getQuestionNumber(questionId) + "题";
                    } else
                    {
                        info2 += "NO." + getQuestionNumber(questionId);
                    }
                }
            }
            
            int i;
            // The total counts rectifyList entries in mode "1", since navigation there walks only
            // those questions.
            if (correctMode.equals("1"))
            {
                i = rectifyList.size();
            } else
            {
                i = questionList.size();
            }
            info3 = answeredCount + "/" + i;
        } else
        {
            if (studentId.equals("0"))
            {
                info2 += getResources().getString(R.string.no_student) + " ";
            } else
            {
                info2 += getStudentName(studentId);
                if (questionId.equals("0"))
                {
                    info1 += getResources().getString(R.string.no_question);
                } else
                {
                    if (Locale.CHINA.equals(getResources().getConfiguration().locale))
                    {
                        info1 += "第" + getQuestionNumber(questionId) + "题";
                    } else
                    {
                        info1 += "NO." + getQuestionNumber(questionId);
                    }
                }
            }
            
            // In the student view the total is the number of in-scope students. For example, 3
            // in-scope students out of 10 listed, with answeredCount 2, give "2/3".
            int i = correctList.size();
            info3 = answeredCount + "/" + i;
        }
        this.info1View.setText(info1);
        this.info2View.setText(info2);
        this.info3View.setText(info3);
        // The placeholder remark id "0" is displayed as an empty field.
        if (remarkText.equals("0"))
        {
            remarkView.setText("");
        } else
        {
            remarkView.setText(remarkText);
        }
        // score is shown as typed, so a partial entry such as "3." appears as is.
        scoreView.setText(score);
        if (maxScore.equals(""))
        {
            allScoreView.setText("");
        } else
        {
            allScoreView.setText(maxScore);
        }
        
    }
    
    /**
     * Takes a y position for the drag bar and sizes the WebView to end there by subtracting the
     * WebView's own top. The cast requires LinearLayout params on the WebView; other params would
     * throw ClassCastException.
     */
    private void setQuestionHeight(int i)
    {
        android.widget.LinearLayout.LayoutParams layoutparams = (android.widget.LinearLayout.LayoutParams) questionWeb
                .getLayoutParams();
        layoutparams.height = i - questionWeb.getTop();
        questionWeb.setLayoutParams(layoutparams);
    }
    
    /**
     * Skips null and already recycled bitmaps, so calling it twice on the same bitmap is harmless.
     */
    static void recycleBitmap(Bitmap bitmap)
    {
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }
    }
    
    /**
     * Static forwarder that lets other classes set the private question height on a given
     * activity.
     */
    static void applyQuestionHeight(CorrectActivity activity, int height)
    {
        activity.setQuestionHeight(height);
    }
    
    /**
     * Linear search that returns a one-based number; for example, an id at index 2 gives 3.
     */
    private int getQuestionNumber(String s)
    {
        int i = 0;
        for (; i < questionList.size() && !((AssignmentEntry) questionList.get(i)).getId().equals(s); i++)
        {
        }
        // an id that is not in the list counts as the first question
        if (i >= questionList.size())
        {
            i = 0;
        }
        return i + 1;
    }
    
    /**
     * Layout is <student answer dir>/<homeworkId>/<questionId>_a.kdl. It reads the current
     * studentId, so saveAnswerImage takes it on the calling thread before navigation moves to
     * another student. loadAnswer builds the same path.
     */
    static String getAnswerImagePath(CorrectActivity activity, int index)
    {
        return AppUtils.getAssignmentDir(activity.session.getUserId(), activity.homeworkId,
                activity.studentId, activity.classId)
                + File.separator + activity.homeworkId + File.separator
                + ((AssignmentEntry) activity.questionList.get(index)).getId() + "_a.kdl";
    }
    
    /**
     * Exports the bitmap on the calling thread. It then hands the bitmap and the path computed at
     * this moment to BitmapSaveTask on a new thread, so the path still names the student who was
     * current at call time. It does nothing unless the PaintView reports an ended stroke.
     */
    private synchronized void saveAnswerImage(int i)
    {
        if (paintView.isStrokeEnded())
        {
            Bitmap bitmap = paintView.exportBitmap();
            (new Thread(new BitmapSaveTask(this, bitmap, getAnswerImagePath(this, i)))).start();
        }
        
    }
    
    final void loadQuestion()
    {
        if ((questionId == "0") || (studentId == "0"))
        {
            // In this branch the page is cleared and maxScore is blanked, so the keypad treats the
            // maximum as 0.
            hasQuestion = false;
            maxScore = "";
            questionWeb.clearView();
        } else
        {
            hasQuestion = true;
            AssignmentEntry queRec = dataStore.getQuestion(questionId, homeworkId,
                    session.getUserId());
            // maxScore comes from the question record, not from the answer record.
            maxScore = queRec.getScore();
            String questionPath = "file:///"
                    + AppUtils.getHomeworkDir(session.getUserId(), homeworkId,
                            classId)
                    + File.separator + homeworkId + File.separator
                    + queRec.getId() + File.separator + queRec.getId() + ".html";
            questionWeb.loadUrl(questionPath);
        }
    }
    
    /**
     * Decides whether a student id counts in this session. The AssignmentItem and StuAssignment
     * must both exist, and the item status must not be "0", "1" or "4". Item status "5" needs
     * student status "5", "6" or "7"; then mode "0" needs a cycle count of 0, mode "1" a nonzero
     * count, and other modes accept. Item status "8", "9" or "10" passes only outside modes "0"
     * and "1", with the student status also in that set. Example: item "5", student "6", mode "1",
     * cycle count "2" passes.
     */
    private boolean isStudentInScope(String s)
    {
        boolean isStudentInScope = false;
        String homeId = homeworkId;
        // The class and user come from the session singleton on each call, not from the classId
        // field.
        String clsId = AppSession.getInstance().getCurrentClass().getId();
        String eduUserId = AppSession.getInstance().getUserId();
        AssignmentItem item = MyApplication.getDao()
                .getAssignmentItem(homeId, eduUserId, clsId, s);
        StuAssignment status = MyApplication.getDao().getStuAssignment(homeId,
                s, clsId);
        if (item != null && status != null)
        {
            if (!item.getStatusId().equals("0") && !item.getStatusId().equals("1")
                    && !item.getStatusId().equals("4"))
            {
                if (item.getStatusId().equals("5"))
                {
                    if (status.getStatusId().equals("5") || status.getStatusId().equals("6")
                            || status.getStatusId().equals("7"))
                    {
                        if (this.correctMode.equals("0"))
                        {
                            // Integer.parseInt throws NumberFormatException for a cycle count that
                            // is not a plain integer, and this method does not catch it.
                            if (Integer.parseInt(item.getCycleCount()) == 0)
                            {
                                isStudentInScope = true;
                            }
                        } else
                            if (this.correctMode.equals("1"))
                            {
                                if (Integer.parseInt(item.getCycleCount()) != 0)
                                {
                                    isStudentInScope = true;
                                }
                            } else
                            {
                                isStudentInScope = true;
                            }
                    }
                } else
                    if ((item.getStatusId().equals("8") || item.getStatusId().equals("9")
                            || item.getStatusId().equals("10"))
                            && !this.correctMode.equals("0")
                            && !this.correctMode.equals("1"))
                    {
                        if (status.getStatusId().equals("8")
                                || status.getStatusId().equals("9")
                                || status.getStatusId().equals("10"))
                        {
                            isStudentInScope = true;
                        }
                    }
            } else
            {
                isStudentInScope = false;
            }
        } else
        {
            isStudentInScope = false;
        }
        
        return isStudentInScope;
    }
    
    /**
     * Scans the whole list without breaking, so with duplicate question ids the last position
     * wins. It returns -1 when the id is absent, and then prev and next in mode "1" do nothing.
     */
    private int findRectifyIndex(String s)
    {
        int index = -1;
        for (int i = 0; i < rectifyList.size(); i++)
        {
            if (((AnswerRecord) rectifyList.get(i)).getQuestionId().equals(s))
            {
                index = i;
            }
        }
        
        return index;
    }
    
    /**
     * Recomputes a student's assignment status after a save. It applies only when the current
     * status is 5, 6 or 7. The status becomes 6 if any answer record still has correct flag "0",
     * otherwise 7, and the row is written only when that value differs. Example: status 7 with one
     * unflagged record becomes 6, and an empty map yields 7.
     */
    private void refreshStuAssignmentStatus()
    {
        // Uses endsWith, not equals, so any mode string ending in "2" skips the recompute.
        if (correctMode.endsWith("2"))
        {
            return;
        }
        
        StuAssignment stuAssign = dataStore.getStuAssignment(
                homeworkId, studentId, classId);
        if (stuAssign == null)
        {
            return;
        }
        
        Map answerList;
        int s = Integer.parseInt(stuAssign.getStatusId());
        if ((s == 5) || (s == 6) || (s == 7))
        {
            // Mode strings ending in "1" check the rectify records; all others check the original
            // answer records.
            if (correctMode.endsWith("1"))
            {
                answerList = dataStore
                        .getRectifyRecordMap(homeworkId, studentId);
            } else
            {
                answerList = dataStore
                        .getStuRecordMap(homeworkId, studentId);
            }
            
            Iterator iterator = answerList.entrySet().iterator();
            // Starts at 7 and drops to 6 at the first record still flagged "0".
            int status = 7;
            while (iterator.hasNext())
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                AnswerRecord ansRecord = (AnswerRecord) entry.getValue();
                if (ansRecord.getCorrectFlag().equals("0"))
                {
                    status = 6;
                    break;
                }
            }
            
            // Writing only on change avoids an update when the stored status is already right.
            if (s != status)
            {
                stuAssign.setStatusId(String.valueOf(status));
                dataStore.updateStuAssignment(
                        stuAssign.toContentValues(), stuAssign.getAssignmentId(), stuAssign.getUserId(),
                        stuAssign.getClassId());
            }
        }
    }
    
    /**
     * Creates the dialog lazily and skips show while the activity is finishing, so no dialog is
     * opened for a closing activity.
     */
    static void showProgressDialog(CorrectActivity activity)
    {
        if (activity.progressDialog == null)
        {
            activity.createProgressDialog();
        }
        if (!activity.progressDialog.isShowing() && !activity.isFinishing())
        {
            activity.progressDialog.show();
        }
    }
    
    /**
     * Same last-match scan as findRectifyIndex, over questionList ids; returns -1 when absent.
     */
    private int findQuestionIndex(String s)
    {
        int index = -1;
        for (int i = 0; i < questionList.size(); i++)
        {
            if (((AssignmentEntry) questionList.get(i)).getId().equals(s))
            {
                index = i;
            }
        }
        
        return index;
    }
    
    /**
     * Fills the answer area for the current student and question, then resets the paint scrolls to
     * the top-left corner. Question types "1", "2" and "3" show the student answer and the key
     * side by side. Other types show only stored text, in stuAnswerDaziView, which is hidden when
     * that text is empty. Every path posts message 19 at least once.
     */
    final void loadAnswer()
    {
        if ((studentId == "0") || (questionId == "0"))
        {
            stuAnswerView.setText("");
            stuAnswerDaziView.setText("");
            stuAnswerDaziView.setVisibility(View.GONE);
            correctAnswerView.setText("");
            paintView.clearCanvas();
            paintView.setBackgroundBitmap(null);
        } else
        {
            AnswerRecord record = dataStore
                    .getAnswerRecord(questionId, homeworkId, studentId);
            if (record != null)
            {
                if (record.getQuestionType().equals("1") || record.getQuestionType().equals("2")
                        || record.getQuestionType().equals("3"))
                {
                    stuAnswerView.setText(record.getStudentObjAnswer());
                    correctAnswerView.setText(record.getObjAnswer());
                    stuAnswerDaziView.setText("");
                    stuAnswerDaziView.setVisibility(View.GONE);
                } else
                {
                    stuAnswerView.setText("");
                    correctAnswerView.setText("");
                    if (!record.getStudentObjAnswer().equals(""))
                    {
                        stuAnswerDaziView.setText(record.getStudentObjAnswer());
                        stuAnswerDaziView.setVisibility(View.VISIBLE);
                    } else
                    {
                        stuAnswerDaziView.setText("");
                        stuAnswerDaziView.setVisibility(View.GONE);
                    }
                }
                
                // Score, remark and flag are taken from the record here, after resetScoreState
                // cleared them during navigation; refreshInfoViews then shows them.
                remarkText = record.getRemark();
                score = record.getStudentScore();
                // Any stored value other than "0" checks the box, and needCorrectFlag is
                // normalised to "1".
                if (record.getNeedCorrect().equals("0"))
                {
                    needCorrectFlag = "0";
                    needCorrectBox.setChecked(false);
                } else
                {
                    needCorrectFlag = "1";
                    needCorrectBox.setChecked(true);
                }
                refreshInfoViews();
                
                // Same path layout as getAnswerImagePath, rebuilt from the record's question id.
                String paintImagePath = AppUtils.getAssignmentDir(
                        session.getUserId(), this.homeworkId,
                        studentId, classId)
                        + File.separator
                        + homeworkId + File.separator + record.getQuestionId()
                        + "_a.kdl";
                
                boolean answerImgExist = (new File(paintImagePath)).exists();
                if (answerImgExist)
                {
                    Bitmap answerBitmap = BitmapFactory
                            .decodeFile(paintImagePath);
                    // BitmapFactory.decodeFile returns null when the file cannot be decoded. The
                    // code then waits two seconds on the calling thread and decodes once more,
                    // using whatever the second try returns, possibly null, as the background.
                    if (answerBitmap != null)
                    {
                        paintView.clearCanvas();
                        paintView.setBackgroundBitmap(answerBitmap);
                    } else
                    {
                        paintView.clearCanvas();
                        paintView.setBackgroundBitmap(null);
                        try
                        {
                            Thread.sleep(2000);
                            answerBitmap = BitmapFactory
                                    .decodeFile(paintImagePath);
                            paintView.clearCanvas();
                            paintView.setBackgroundBitmap(answerBitmap);
                        } catch (InterruptedException e)
                        {
                            this.handler
                                    .sendEmptyMessage(19);
                            e.printStackTrace();
                        }
                    }
                } else
                {
                    paintView.clearCanvas();
                    paintView.setBackgroundBitmap(null);
                }
            } else
            {
                // Without a record, the panel is cleared and a toast reports that the answer is
                // not downloaded. Score and remark keep their current values, which after a move
                // are the empty ones set by resetScoreState.
                stuAnswerView.setText("");
                stuAnswerDaziView.setText("");
                stuAnswerDaziView.setVisibility(View.GONE);
                correctAnswerView.setText("");
                paintView.clearCanvas();
                paintView.setBackgroundBitmap(null);
                paintScroll.setScrollY(0);
                paintHScroll.setScrollX(0);
                this.handler.sendEmptyMessage(19);
                Toast.makeText(CorrectActivity.this, getString(R.string.answer_not_download), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        
        // Both scroll views go back to the origin so each answer opens at its top-left corner.
        paintScroll.setScrollY(0);
        paintHScroll.setScrollX(0);
        this.handler.sendEmptyMessage(19);
    }
    
    /**
     * Returns the first entry with a matching id, or null when none matches. The mode "1" callers
     * call getId on the result directly.
     */
    private AssignmentEntry findQuestionRecord(String s)
    {
        AssignmentEntry queEntry = null;
        Iterator iterator = questionList.iterator();
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            
            AssignmentEntry queRecord = (AssignmentEntry) iterator.next();
            if (!queRecord.getId().equals(s))
            {
                continue;
            }
            
            queEntry = queRecord;
            break;
        }
        while (true);
        
        return queEntry;
    }
    
    /**
     * Clears the per-answer editing state before a move, so the next answer starts blank until
     * loadAnswer fills it. maxScore is left for loadQuestion to replace.
     */
    private void resetScoreState()
    {
        needCorrectFlag = "0";
        remarkText = "";
        score = "";
    }
    
    /**
     * Configures the right-hand panel for the current mode. A mode other than "0", "1" or "2"
     * changes nothing.
     */
    static void applyCorrectMode(CorrectActivity activity)
    {
        if (activity.correctMode.equals("0"))
        {
            activity.correctInfoView.setText(activity.getResources().getText(R.string.correctInfo));
            activity.paintView.setLockScroll(false);
            activity.editModeBox.setChecked(true);
            activity.bottomBar.setVisibility(View.VISIBLE);
            activity.cover1Layout.setVisibility(View.GONE);
            activity.cover2Layout.setVisibility(View.GONE);
        } else
            if (activity.correctMode.equals("1"))
            {
                activity.correctInfoView.setText(activity.getResources().getText(R.string.rectifyInfo));
                // Mode "1" forces the question view, which matches the rectifyList totals that
                // refreshInfoViews uses in this mode.
                activity.viewMode = 0;
                activity.paintView.setLockScroll(false);
                activity.editModeBox.setChecked(true);
                activity.bottomBar.setVisibility(View.VISIBLE);
                activity.cover1Layout.setVisibility(View.VISIBLE);
                activity.cover2Layout.setVisibility(View.GONE);
                // Sizes cover1 to fill the panel below the need-correct row. getHeight and
                // getBottom return 0 before layout, so the size is right only once the views have
                // been measured.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) activity.cover1Layout
                        .getLayoutParams();
                layoutParams.height = activity.correctLayout.getHeight() - activity.needCorrectLayout.getBottom();
                activity.cover1Layout.setLayoutParams(layoutParams);
            } else
                if (activity.correctMode.equals("2"))
                {
                    activity.correctInfoView.setText(activity.getResources().getText(R.string.checkInfo));
                    // Mode "2" locks scrolling inside the PaintView, unchecks edit mode, hides the
                    // bottom bar and shows cover2.
                    activity.paintView.setLockScroll(true);
                    activity.editModeBox.setChecked(false);
                    activity.bottomBar.setVisibility(View.GONE);
                    activity.cover1Layout.setVisibility(View.GONE);
                    activity.cover2Layout.setVisibility(View.VISIBLE);
                }
    }
    
    String score;
    private RemarkChoiceAdapter remarkAdapter;
    
    private boolean autoJudge;
    
    /**
     * Handles the score keypad. Each press edits score as text and refreshes scoreView. When
     * autoJudge is on, it then sets the need-correct flag: an empty score or a score equal to the
     * maximum gives "0", and anything else gives "1". Example: max "5" and score "3.0" give "1".
     */
    public void doScoreBtnAction(View v)
    {
        String oldScore = score;
        int i = v.getId();
        double maxPoint;
        // An empty maxScore counts as 0, so only 0 can be typed until a question is loaded.
        if (maxScore.equals(""))
        {
            maxPoint = 0;
        } else
        {
            maxPoint = Double.parseDouble(maxScore);
        }
        switch (i)
        {
            case R.id.good:
                // Full marks copies the maxScore text unchanged, for example "10".
                score = maxScore;
                break;
            case R.id.middle:
                // Takes 60 percent of the maximum, rounded to one decimal: max 7 gives 4.2 and max
                // 5 gives 3.0. The pattern's trailing space ends up in the formatted text, and
                // Double.parseDouble strips surrounding whitespace, so the result parses to "4.2"
                // or "3.0".
                double dScirect = (0.6 * maxPoint);
                String stringtrim = new DecimalFormat("0.0 ").format(dScirect);
                score = String.valueOf(Double.parseDouble(stringtrim));
                break;
            case R.id.poor:
                score = "0";
                break;
            case R.id.dot:
                // Adds at most one decimal point, with a 0 in front when the score is empty: ""
                // becomes "0." and "3" becomes "3.".
                if (score.indexOf(".") < 0)
                {
                    score += score.equals("") ? "0." : ".";
                }
                break;
            case R.id.clear:
                score = "";
                break;
            default:
                // Digit keys: the candidate text is checked against the maximum first. Examples
                // with max 10: "1" then 5 gives 15, which is rejected with a toast, and the score
                // stays "1". "0" then 7 replaces the lone zero to give "7". "2.5" then 3 is
                // refused because a digit already follows the point.
                String temp_score = oldScore + ((Button) v).getText();
                
                if (!temp_score.equals("")
                        && Double.parseDouble(temp_score) > maxPoint)
                {
                    Toast.makeText(this,
                            getString(R.string.over_question_max_score),
                            Toast.LENGTH_SHORT).show();
                } else if (score.indexOf(".") < 0 && !score.equals("")
                        && Double.parseDouble(score) == 0)
                {
                    score = "";
                    score += ((Button) v).getText();
                } else if (score.indexOf(".") >= 0
                        && score.split("\\.").length > 1)
                {
                    Toast.makeText(this,
                            getString(R.string.accurate_to_01),
                            Toast.LENGTH_SHORT).show();
                    // This return skips the scoreView update and the auto-judge step, so the
                    // previous flag stays unchanged.
                    return;
                } else
                {
                    score += ((Button) v).getText();
                }
                
        }
        scoreView.setText(score);
        if (autoJudge)
        {
            if (score.equals(""))
            {
                needCorrectFlag = "0";
                needCorrectBox.setChecked(false);
            } else
            {
                Double stuScoreNum = 0.0;
                Double maxNum = 0.0;
                
                if (!score.equals(""))
                {
                    stuScoreNum = Double.parseDouble(score);
                }
                if (!this.maxScore.equals(""))
                {
                    maxNum = Double.parseDouble(maxScore);
                }
                
                // Compares with a 0.00001 tolerance, so values parsed from different texts, such
                // as "5" and "5.0", count as equal.
                if (Math.abs(maxNum - stuScoreNum) < 0.00001)
                {
                    needCorrectFlag = "0";
                    needCorrectBox.setChecked(false);
                } else
                {
                    needCorrectFlag = "1";
                    needCorrectBox.setChecked(true);
                }
            }
        }
    }
    
    /**
     * Writes the current score state into the answer record. It returns false only in mode "0"
     * with an empty score, and the prev/next handlers stop the move on false. The drawing is saved
     * before that check, so it is written even when the score write is refused. Mode "1" updates
     * flags and remark but never the score.
     */
    private boolean saveCurrentScore()
    {
        boolean result = true;
        if (correctMode.equals("2"))
        {
            return result;
        }
        
        if (studentId.equals("0") || questionId.equals("0"))
        {
            return result;
        }
        
        // saveAnswerImage repeats this stroke check itself.
        if (paintView.isStrokeEnded())
        {
            saveAnswerImage(this.questionIndex);
        }
        
        AnswerRecord record = dataStore.getAnswerRecord(
                questionId, homeworkId, studentId);
        if (record == null)
            return result;
        
        record.setNeedCorrect(needCorrectFlag);
        // Every saved answer is marked corrected, whatever the score.
        record.setCorrectFlag("1");
        // A remark of "" or the placeholder "0" leaves any remark already in the record untouched,
        // so picking none does not erase an older remark.
        if (!remarkText.equals("") && !remarkText.equals("0"))
        {
            record.setRemark(remarkText);
        }
        
        if (correctMode.equals("0"))
        {
            if (score.equals(""))
                return false;
            record.setStudentScore(score);
        }
        dataStore.updateAnswerRecord(record.getQuestionId(), record.getAssignmentId(), record.getUserId(),
                record.toContentValues());
        return result;
    }
    
    /**
     * Ends the screen after the last item. Mode "0" finishes only when a score is entered. Mode
     * "1" always toasts and finishes, with an empty toast text when viewMode is not 0. Mode "2"
     * finishes without a toast, and other modes stay.
     */
    private void finishIfDone()
    {
        if (correctMode.equals("0"))
        {
            if (!score.equals(""))
            {
                String info = "";
                if (Locale.CHINA.equals(getResources().getConfiguration().locale))
                {
                    if (this.viewMode == 0)
                    {
                        info = getStudentName(studentId) + "的作业批改完成。";
                    } else
                    {
                        info = "第" + getQuestionNumber(questionId) + "题批改完成。";
                    }
                } else
                {
                    if (this.viewMode == 0)
                    {
                        info = getStudentName(studentId) + "'s assignment is corrected.";
                    } else
                    {
                        info = "Assignment No." + getQuestionNumber(questionId) + " is corrected.";
                    }
                }
                Toast.makeText(CorrectActivity.this, info, Toast.LENGTH_SHORT).show();
                this.finish();
            }
        } else
            if (correctMode.equals("1"))
            {
                String info = "";
                if (Locale.CHINA.equals(getResources().getConfiguration().locale))
                {
                    if (this.viewMode == 0)
                    {
                        info = getStudentName(studentId) + "的作业批改完成。";
                    }
                } else
                {
                    if (this.viewMode == 0)
                    {
                        info = getStudentName(studentId) + "'s assignment is corrected.";
                    }
                }
                Toast.makeText(CorrectActivity.this, info, Toast.LENGTH_SHORT).show();
                this.finish();
            } else
                if (correctMode.equals("2"))
                {
                    this.finish();
                }
    }
    
    /**
     * Builds a non-cancelable spinner, so the back key cannot dismiss it. Each call replaces the
     * previous dialog reference.
     */
    final void createProgressDialog()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        String progressInfo = getString(R.string.in_processing_info);
        progressDialog.setMessage(progressInfo);
        progressDialog.setCancelable(false);
    }
    
    /**
     * Does nothing when no dialog exists or it is not showing.
     */
    final void dismissProgressDialog()
    {
        if ((progressDialog != null) && (progressDialog.isShowing()))
        {
            progressDialog.dismiss();
        }
    }
    
    // moves the drag bar one step down: to the middle, then to the lowest position
    static void stepDragDown(CorrectActivity activity)
    {
        // Example with dragMaxY 1000, drag bar height 40 and headHeight 80: the middle is 500 and
        // the lowest stop 880. A top of 300 moves to 500, a top of 500 moves to 880, and a top of
        // 880 or more stays put.
        RelativeLayout layout = activity.dragLayout;
        int top = layout.getTop();
        int target = activity.dragMaxY / 2;
        int lowest = activity.dragMaxY - layout.getHeight() - activity.headHeight;
        if (top >= target)
        {
            if (top >= lowest)
            {
                return;
            }
            target = lowest;
        }
        activity.setQuestionHeight(target);
    }
    
    // moves the drag bar one step up: to the middle, then to the top
    static void stepDragUp(CorrectActivity activity)
    {
        // Example with dragMaxY 1000: a top of 700 moves to 500, a top of 500 moves to 0, and a
        // top of 0 or less stays put.
        int top = activity.dragLayout.getTop();
        int target = activity.dragMaxY / 2;
        if (top <= target)
        {
            if (top <= 0)
            {
                return;
            }
            target = 0;
        }
        activity.setQuestionHeight(target);
    }
    
    /**
     * Static save that does what saveCurrentScore does. Then, when no answer record for the
     * student still has correct flag "0", it sets the student's assignment status to "7". It
     * returns false only in mode "0" with an empty score; every other path, including mode "2" and
     * a missing record, returns true.
     */
    static boolean saveScoreAndStatus(CorrectActivity activity)
    {
        if (!activity.correctMode.equals("2"))
        {
            if (activity.studentId.equals("0") || activity.questionId.equals("0"))
            {
                return true;
            }
            if (activity.paintView.isStrokeEnded())
            {
                activity.saveAnswerImage(activity.questionIndex);
            }
            AnswerRecord record = activity.dataStore.getAnswerRecord(activity.questionId,
                    activity.homeworkId, activity.studentId);
            if (record != null)
            {
                record.setNeedCorrect(activity.needCorrectFlag);
                record.setCorrectFlag("1");
                if (!activity.remarkText.equals("") && !activity.remarkText.equals("0"))
                {
                    record.setRemark(activity.remarkText);
                }
                if (activity.correctMode.equals("0"))
                {
                    if (activity.score.equals(""))
                    {
                        return false;
                    }
                    record.setStudentScore(activity.score);
                }
                activity.dataStore.updateAnswerRecord(record.getQuestionId(), record.getAssignmentId(),
                        record.getUserId(), record.toContentValues());
                
                // The record just written carries flag "1", so only the student's other records
                // can hold this back.
                boolean allCorrected = true;
                Iterator iterator = activity.dataStore.getAnswerRecords(activity.homeworkId, activity.studentId)
                        .iterator();
                while (iterator.hasNext())
                {
                    if (((AnswerRecord) iterator.next()).getCorrectFlag().equals("0"))
                    {
                        allCorrected = false;
                        break;
                    }
                }
                if (allCorrected)
                {
                    // Unlike refreshStuAssignmentStatus, this sets "7" whatever the current status
                    // is, and it reads getAnswerRecords rather than the rectify map.
                    StuAssignment stuAssign = activity.dataStore.getStuAssignment(activity.homeworkId,
                            activity.studentId, activity.classId);
                    stuAssign.setStatusId("7");
                    activity.dataStore.updateStuAssignment(stuAssign.toContentValues(), stuAssign.getAssignmentId(), stuAssign.getUserId(),
                            stuAssign.getClassId());
                }
            }
        }
        return true;
    }
    
    /**
     * Routes each toolbar click by view id. Prev and next share one sequence: post 18 and save; on
     * failure post 19 and stop; otherwise adjust the counters, reset the score state, set the new
     * id and post 6 for a question change or 7 for a student change. At either end the save still
     * runs, its result is ignored, and 19 is posted.
     */
    public void doBtnAction(View v)
    {
        int i;
        int nextSi;
        int nextQi;
        int preSi;
        int preQi;
        switch (v.getId())
        {
            case R.id.ll_ac_back:
                // Modes "0" and "1" run CorrectReloadRunnable (the save) before leaving. The hardware
                // back key goes through onKeyDown instead.
                if (correctMode.equals("0") || correctMode.equals("1"))
                {
                    new CorrectReloadRunnable(this).run();
                }
                onBackPressed();
                break;
            case R.id.btn_ac_undo:
                // Undo and redo show a toast when the PaintView reports nothing left to undo or
                // redo.
                if (paintView != null && paintView.canUndo())
                {
                    paintView.undo();
                } else
                {
                    Toast.makeText(CorrectActivity.this,
                            getString(R.string.undo_limite),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_ac_redo:
                if (paintView != null && paintView.canRedo())
                {
                    paintView.redo();
                } else
                {
                    Toast.makeText(CorrectActivity.this,
                            getString(R.string.redo_limite),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_ac_clear:
                if (paintView != null)
                {
                    paintView.clearCanvas();
                }
                break;
            case R.id.btn_ac_pre:
                // Returns before any save when AppUtils reports a fast repeat tap or busy is set.
                if (AppUtils.isFastDoubleClick() || busy)
                {
                    return;
                }
                Log.v("--pre:", "执行pre!");
                
                if (this.viewMode == 0)
                {
                    if (!studentId.equals("0"))
                    {
                        // Mode "0" refuses to leave an answer without a score and only shows a
                        // toast.
                        if (correctMode.equals("0") && score.equals(""))
                        {
                            Toast.makeText(
                                    CorrectActivity.this,
                                    getString(R.string.no_score),
                                    Toast.LENGTH_SHORT).show();
                        } else
                        {
                            if (correctMode.equals("1"))
                            {
                                // In mode "1" the position comes from rectifyList. An id not in
                                // that list gives -1, and the click then does nothing.
                                preQi = findRectifyIndex(questionId);
                                if (preQi != -1)
                                {
                                    if (preQi > 0)
                                    {
                                        handler.sendEmptyMessage(18);
                                        if (!saveCurrentScore())
                                        {
                                            handler.sendEmptyMessage(19);
                                            return;
                                        }
                                        // Stepping back from 1 would give 0, so the counter is
                                        // held at 1.
                                        answeredCount--;
                                        if (answeredCount <= 0)
                                        {
                                            answeredCount = 1;
                                        }
                                        resetScoreState();
                                        // The previous question id is read from the earlier
                                        // rectify entry. questionIndex is then looked up again, so
                                        // later image saves use the right question.
                                        questionId = findQuestionRecord(
                                                ((AnswerRecord) rectifyList
                                                        .get(preQi - 1))
                                                        .getQuestionId()).getId();
                                        
                                        questionIndex = findQuestionIndex(questionId);
                                        
                                        refreshInfoViews();
                                        Message mg = new Message();
                                        mg.what = 6;
                                        handler.sendMessage(mg);
                                    } else
                                    {
                                        // At the first entry the current answer is still saved,
                                        // but the screen stays put and the counter resets to 1.
                                        handler.sendEmptyMessage(18);
                                        answeredCount = 1;
                                        saveCurrentScore();
                                        refreshInfoViews();
                                        this.handler.sendEmptyMessage(19);
                                        Toast.makeText(
                                                CorrectActivity.this,
                                                getString(R.string.reach_headmost_question),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else
                            {
                                if (questionIndex > 0)
                                {
                                    handler.sendEmptyMessage(18);
                                    if (!saveCurrentScore())
                                    {
                                        handler.sendEmptyMessage(19);
                                        return;
                                    }
                                    questionIndex--;
                                    answeredCount--;
                                    if (answeredCount <= 0)
                                    {
                                        answeredCount = 1;
                                    }
                                    resetScoreState();
                                    // correctMode is not "1" in this branch, so the new entry is
                                    // the questionList item at the decremented index.
                                    AssignmentEntry preQuestion = correctMode.equals("1")
                                            ? findQuestionRecord(((AnswerRecord) rectifyList
                                                    .get(questionIndex)).getQuestionId())
                                            : (AssignmentEntry) questionList
                                                    .get(questionIndex);
                                    questionId = preQuestion.getId();
                                    
                                    refreshInfoViews();
                                    Message mg = new Message();
                                    mg.what = 6;
                                    handler.sendMessage(mg);
                                } else
                                {
                                    handler.sendEmptyMessage(18);
                                    answeredCount = 1;
                                    saveCurrentScore();
                                    refreshInfoViews();
                                    this.handler.sendEmptyMessage(19);
                                    Toast.makeText(
                                            CorrectActivity.this,
                                            getString(R.string.reach_headmost_question),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } else
                {
                    
                    // The student view does not test studentId for "0" here; saveCurrentScore
                    // makes that check itself.
                    if (correctMode.equals("0") && score.equals(""))
                    {
                        Toast.makeText(
                                CorrectActivity.this,
                                getString(R.string.no_score),
                                Toast.LENGTH_SHORT).show();
                    } else
                    {
                        if (studentIndex > 0)
                        {
                            handler.sendEmptyMessage(18);
                            if (!saveCurrentScore())
                            {
                                handler.sendEmptyMessage(19);
                                return;
                            }
                            // The status of the student being left is recomputed before
                            // studentIndex moves.
                            refreshStuAssignmentStatus();
                            studentIndex--;
                            preSi = studentIndex;
                            QuestionItem student = (QuestionItem) studentList
                                    .get(preSi);
                            // Only the adjacent student is checked, so one out-of-scope neighbour
                            // stops the walk in this direction.
                            if (isStudentInScope(student.getQuestionId()))
                            {
                                answeredCount--;
                                if (answeredCount <= 0)
                                {
                                    answeredCount = 1;
                                }
                                resetScoreState();
                                studentId = student.getQuestionId();
                                refreshInfoViews();
                                Message mg = new Message();
                                mg.what = 7;
                                handler.sendMessage(mg);
                            } else
                            {
                                // The neighbour is out of scope. The index is put back,
                                // and the screen stays on the current student.
                                studentIndex++;
                                
                                refreshInfoViews();
                                this.handler.sendEmptyMessage(19);
                                Toast.makeText(
                                        CorrectActivity.this,
                                        getString(R.string.reach_headmost_student),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else
                        {
                            // At the first student the answer is still saved and the status
                            // recomputed, but the position stays.
                            handler.sendEmptyMessage(18);
                            answeredCount = 1;
                            saveCurrentScore();
                            refreshStuAssignmentStatus();
                            refreshInfoViews();
                            this.handler.sendEmptyMessage(19);
                            Toast.makeText(
                                    CorrectActivity.this,
                                    getString(R.string.reach_headmost_student),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.btn_ac_next:
                if (AppUtils.isFastDoubleClick() || busy)
                {
                    return;
                }
                Log.v("--next:", "执行next!");
                
                if (this.viewMode == 0)
                {
                    if (!studentId.equals("0"))
                    {
                        if (correctMode.equals("0") && score.equals(""))
                        {
                            Toast.makeText(
                                    CorrectActivity.this,
                                    getString(R.string.no_score),
                                    Toast.LENGTH_SHORT).show();
                        } else
                        {
                            if (correctMode.equals("1"))
                            {
                                // Next in mode "1" moves to the following rectify entry. At the
                                // last entry the counter jumps to the total and finishIfDone runs.
                                i = rectifyList.size();
                                nextQi = findRectifyIndex(questionId);
                                if (nextQi != -1)
                                {
                                    if (nextQi < i - 1)
                                    {
                                        handler.sendEmptyMessage(18);
                                        if (!saveCurrentScore())
                                        {
                                            handler.sendEmptyMessage(19);
                                            return;
                                        }
                                        answeredCount++;
                                        resetScoreState();
                                        questionId = findQuestionRecord(
                                                ((AnswerRecord) rectifyList
                                                        .get(nextQi + 1))
                                                        .getQuestionId()).getId();
                                        questionIndex = findQuestionIndex(questionId);
                                        
                                        refreshInfoViews();
                                        Message mg = new Message();
                                        mg.what = 6;
                                        handler.sendMessage(mg);
                                    } else
                                    {
                                        handler.sendEmptyMessage(18);
                                        // Setting the counter to the total makes the label read
                                        // "n/n" before the screen finishes.
                                        answeredCount = i;
                                        saveCurrentScore();
                                        refreshStuAssignmentStatus();
                                        refreshInfoViews();
                                        this.handler.sendEmptyMessage(19);
                                        finishIfDone();
                                    }
                                }
                            } else
                            {
                                i = questionList.size();
                                // At the last question, finishIfDone runs only in modes "0" and
                                // "2". Mode "1" cannot reach here, and any other mode stays on
                                // screen.
                                if (questionIndex < i - 1)
                                {
                                    handler.sendEmptyMessage(18);
                                    if (!saveCurrentScore())
                                    {
                                        handler.sendEmptyMessage(19);
                                        return;
                                    }
                                    questionIndex++;
                                    answeredCount++;
                                    resetScoreState();
                                    questionId = ((AssignmentEntry) questionList
                                            .get(questionIndex)).getId();
                                    
                                    refreshInfoViews();
                                    Message mg = new Message();
                                    mg.what = 6;
                                    handler.sendMessage(mg);
                                } else
                                {
                                    handler.sendEmptyMessage(18);
                                    answeredCount = i;
                                    saveCurrentScore();
                                    refreshStuAssignmentStatus();
                                    refreshInfoViews();
                                    this.handler.sendEmptyMessage(19);
                                    if (correctMode.equals("0"))
                                    {
                                        finishIfDone();
                                    } else
                                        if (correctMode.equals("2"))
                                        {
                                            finishIfDone();
                                        }
                                }
                            }
                        }
                    }
                } else
                {
                    if (correctMode.equals("0") && score.equals(""))
                    {
                        Toast.makeText(
                                CorrectActivity.this,
                                getString(R.string.no_score),
                                Toast.LENGTH_SHORT).show();
                    } else
                    {
                        // The bound uses the full studentList, while the displayed total uses
                        // correctList.
                        i = studentList.size();
                        if (studentIndex < i - 1)
                        {
                            handler.sendEmptyMessage(18);
                            if (!saveCurrentScore())
                            {
                                handler.sendEmptyMessage(19);
                                return;
                            }
                            refreshStuAssignmentStatus();
                            // Index and counter advance before the scope check, and both are
                            // rolled back if the neighbour is out of scope.
                            studentIndex++;
                            answeredCount++;
                            nextSi = studentIndex;

                            QuestionItem student = (QuestionItem) studentList
                                    .get(nextSi);
                            if (isStudentInScope(student.getQuestionId()))
                            {
                                resetScoreState();
                                studentId = student.getQuestionId();
                                refreshInfoViews();
                                Message mg = new Message();
                                mg.what = 7;
                                handler.sendMessage(mg);
                            } else
                            {
                                studentIndex--;
                                answeredCount--;
                                if (answeredCount <= 0)
                                {
                                    answeredCount = 1;
                                }
                                
                                refreshInfoViews();
                                this.handler.sendEmptyMessage(19);
                                // Unlike prev, an out-of-scope next student ends the screen
                                // through finishIfDone.
                                finishIfDone();
                            }
                        } else
                        {
                            handler.sendEmptyMessage(18);
                            answeredCount = i;
                            saveCurrentScore();
                            refreshStuAssignmentStatus();
                            refreshInfoViews();
                            this.handler.sendEmptyMessage(19);
                            finishIfDone();
                        }
                    }
                }
                break;
            case R.id.ac_remark_spinner_rl:
                // The popup takes the spinner's current width and opens under the tapped view.
                remarkPopup.setWidth(remarkSpinnerLayout.getWidth());
                remarkPopup.showAsDropDown(v);
                break;
            default:
                break;
        }
    }
    
    /**
     * Order matters here. Session values and correctMode come first because buildStudentList, the
     * remark filter and refreshInfoViews read them. Views are bound before refreshInfoViews and
     * loadAnswer touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Registers this activity with SysApplication's activity list.
        SysApplication.getInstance().addActivity(CorrectActivity.this);
        
        setContentView(R.layout.activity_correct);
        
        session = AppSession.getInstance();
        correctMode = session.getCorrectMode();
        dataStore = MyApplication.getDao();
        homework = session.getHomework();
        if (homework != null)
        {
            homeworkId = homework.getAssignmentId();
        } else
        {
            // With no homework in the session, homeworkId falls back to the "0" marker.
            homeworkId = "0";
        }
        classId = session.getCurrentClass().getId();
        studentList = session.getCorrectStudents();
        questionList = session.getQuestionList();
        
        remarkList = new ArrayList();
        List allRemark = dataStore.loadRemarks(session.getUserId());
        List reList = new ArrayList();
        // The remark list starts with a placeholder of id "0", shown as "None" or "无". An "en"
        // locale keeps remarks whose language is not "zh-cn"; every other locale keeps only
        // "zh-cn" remarks.
        if (getResources().getConfiguration().locale.getLanguage().equals("en"))
        {
            LanguageItem remark = new LanguageItem();
            remark.setId("0");
            remark.setContent("None");
            reList.add(remark);
            for (int i = 0; i < allRemark.size(); i++)
            {
                remark = (LanguageItem) allRemark.get(i);
                if (!remark.getLanguage().equals("zh-cn"))
                {
                    reList.add(remark);
                }
            }
        }
        else
        {
            LanguageItem remark = new LanguageItem();
            remark.setId("0");
            remark.setContent("无");
            reList.add(remark);
            for (int i = 0; i < allRemark.size(); i++)
            {
                remark = (LanguageItem) allRemark.get(i);
                if (remark.getLanguage().equals("zh-cn"))
                {
                    reList.add(remark);
                }
            }
        }
        remarkList = reList;
        
        studentId = session.getStudentId();
        questionId = session.getQuestionId();
        needCorrectFlag = "0";
        this.score = "";
        this.maxScore = "";
        viewMode = session.getViewMode();
        studentIndex = session.getStudentIndex();
        questionIndex = session.getQuestionIndex();
        remarkText = "";
        rectifyList = session.getRectifyList();
        hasQuestion = false;
        // The position counter starts at 1, whatever starting index the session gives.
        answeredCount = 1;
        correctList = buildStudentList();
        
        info1View = (TextView) findViewById(R.id.tv_ac_info1);
        info2View = (TextView) findViewById(R.id.tv_ac_info2);
        info3View = (TextView) findViewById(R.id.tv_ac_info3);
        correctInfoView = (TextView) findViewById(R.id.tv_ac_correctInfo);
        stuAnswerView = (TextView) findViewById(R.id.tv_ac_stu_answer);
        stuAnswerDaziView = (TextView) findViewById(R.id.tv_ac_stu_answer_dazi);
        stuAnswerDaziView.setMovementMethod(ScrollingMovementMethod
                .getInstance());
        correctAnswerView = (TextView) findViewById(R.id.tv_ac_correct_answer);
        remarkView = (TextView) findViewById(R.id.et_ac_remark);
        remarkSpinnerLayout = (RelativeLayout) findViewById(R.id.ac_remark_spinner_rl);
        
        needCorrectBox = (CheckBox) findViewById(R.id.cb_ac_needcorrect);
        editModeBox = (CheckBox) findViewById(R.id.rb_ac_change_edit_mode);
        scoreView = (TextView) findViewById(R.id.et_ac_score);
        scoreTable = (TableLayout) findViewById(R.id.tl_ac_score);
        allScoreView = (TextView) findViewById(R.id.tv_ac_all_score);
        
        needCorrectLayout = (LinearLayout) findViewById(R.id.ln_ac_needcorrect);
        cover1Layout = (LinearLayout) findViewById(R.id.ln_ac_cover1);
        cover2Layout = (LinearLayout) findViewById(R.id.ln_ac_cover2);
        correctLayout = (FrameLayout) findViewById(R.id.fl_correct_right);
        bottomBar = (LinearLayout) findViewById(R.id.ln_ac_bottomBar);
        expandUpView = (ImageView) findViewById(R.id.iv_ac_expand_up);
        expandDownView = (ImageView) findViewById(R.id.iv_ac_expand_down);
        
        paintLayout = (LinearLayout) this.findViewById(R.id.paintLayout);
        // The PaintView gets the fixed canvas size from MyApplication, the default pen size, a red
        // pen and the pen tool.
        paintView = new PaintView(this);
        paintView.setLayoutParams(new LinearLayout.LayoutParams(
                MyApplication.canvasWidth, MyApplication.canvasHeight));
        paintView.setDefaultPenSize();
        paintView.useRedPen();
        paintView.setToolMode(PenType.PEN);
        // penMode is fixed at 2 here, so the unlocked-scroll branch always runs.
        penMode = 2;
        if (penMode == 1)
        {
            paintView.setLockScroll(true);
        } else
        {
            paintView.setLockScroll(false);
        }
        paintLayout.addView(paintView);
        
        questionWeb = (WebView) findViewById(R.id.wv_ac_question);
        paintScroll = (ScrollView) findViewById(R.id.sv_ac_paint);
        paintHScroll = (HorizontalScrollView) findViewById(R.id.hsv_ac_paint);
        
        WebSettings setting = questionWeb.getSettings();
        setting.setBuiltInZoomControls(true);
        setting.setUseWideViewPort(true);
        HandwriteTouchListener touchRank = new HandwriteTouchListener(this);
        paintView.setParentLock(touchRank);
        
        
        View popupView = LayoutInflater.from(CorrectActivity.this).inflate(R.layout.view_popup_list, null);
        ListView remarkListView = (ListView) popupView.findViewById(R.id.lv_vpl_itemList);
        remarkAdapter = new RemarkChoiceAdapter(CorrectActivity.this, remarkList);
        remarkListView.setAdapter(remarkAdapter);
        remarkListView.setOnItemClickListener(new CorrectItemSelectListener(CorrectActivity.this));
        // The popup is focusable and starts 120 dp wide. The remark spinner click later resizes it
        // to the spinner's width.
        remarkPopup = new PopupWindow(popupView, AppUtils.dpToPx(this, 120.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        remarkPopup.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.bg_white_edging2));
        
        needCorrectBox.setOnCheckedChangeListener(new ScoreCheckedListener(
                CorrectActivity.this));
        editModeBox.setOnCheckedChangeListener(new LockCheckedListener(
                CorrectActivity.this));
        
        createProgressDialog();
        refreshInfoViews();
        
        dragLayout = (RelativeLayout) findViewById(R.id.ll_ac_drag);
        dragLayout.setOnTouchListener(new CorrectTouchDragListener(
                CorrectActivity.this));
        expandUpView.setOnTouchListener(new DragHandleTouchListener(
                CorrectActivity.this));
        expandDownView.setOnTouchListener(new DragHandleTouchListener(
                CorrectActivity.this));
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int headHeight = (int) this.getResources().getDimension(
                R.dimen.correct_head_height);
        
        // The layout pass has not run yet in onCreate, so dragLayout.getHeight() and
        // questionWeb.getTop() return 0. dragMaxY is then the screen height minus the head height,
        // and the question height starts at half of that.
        dragMaxY = screenHeight - headHeight - dragLayout.getHeight();
        this.headHeight = headHeight;
        int questionH = (dragMaxY / 2) - dragLayout.getHeight() / 2;
        setQuestionHeight(questionH);
        
        // A global layout listener fires after measurement, when real view sizes are known.
        needCorrectLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new CorrectLayoutListener(CorrectActivity.this));
        
        // Pairs with the message 19 that loadAnswer posts on every path.
        this.handler.sendEmptyMessage(18);
        loadQuestion();
        loadAnswer();
    }
    
    
    @Override
    protected void onDestroy()
    {
        // Dismissing before super.onDestroy keeps a showing dialog from staying attached to a
        // window that is going away. The PaintView bitmaps are released afterwards.
        dismissProgressDialog();
        if (paintView != null)
        {
            paintView.recycleBitmaps();
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_BACK:
                // run() executes CorrectRefreshRunnable on the UI thread, before the default back
                // handling that finishes the activity.
                if (correctMode.equals("0") || correctMode.equals("1"))
                {
                    new CorrectRefreshRunnable(this).run();
                }
                break;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Preferences are read on every resume, so changes made in settings take effect when the
        // user returns.
        AppUtils.applyScreenSettings(this);
        
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Defaults: auto-judge on and pen-only input off. When auto-judge is on, each keypad press
        // updates the need-correct flag.
        autoJudge = prefs
                .getBoolean(
                        "is_auto_judge_rectify",
                        true);
        if (prefs.getBoolean(
                "is_only_pen_input",
                false))
        {
            paintView.setTouchFilterEnabled(true);
        } else
        {
            paintView.setTouchFilterEnabled(false);
            
        }
    }
}
