/*
 * Drives the teacher's screen for one assignment, where students and questions are picked for
 * correcting in one of three watch modes ("0", "1" or "2", chosen through the radio group). The
 * server's per-student assignment list is parsed into local AssignmentItem rows. Each student's
 * zip is downloaded and unpacked, and its json.ini is restored into local StuAssignment and
 * AnswerRecord rows. Objective answers can be auto-scored, and finished work is written back to
 * json.ini, zipped and uploaded. Nearly every list, count and button depends on the shared
 * watchMode and on the students list that the adapters also hold. Network and scoring work runs on
 * new threads and reports back by posting what codes to handler, which rebuilds the views.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mirodor.classmate.teachercorrect.AppSession;
import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.SysApplication;
import com.mirodor.classmate.teachercorrect.data.AssignmentDao;
import com.mirodor.classmate.teachercorrect.data.model.AnswerRecord;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentEntry;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentInfo;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentItem;
import com.mirodor.classmate.teachercorrect.data.model.QuestionItem;
import com.mirodor.classmate.teachercorrect.data.model.StuAssignment;
import com.mirodor.classmate.teachercorrect.common.AppUtils;
import com.mirodor.classmate.teachercorrect.common.MyApplication;
import com.mirodor.classmate.teachercorrect.common.ZipUtils;
import com.mirodor.classmate.teachercorrect.ui.adapter.QuestionChoiceAdapter;
import com.mirodor.classmate.teachercorrect.ui.adapter.StudentCheckAdapter;
import com.mirodor.classmate.teachercorrect.ui.adapter.StudentChoiceAdapter;
import com.mirodor.classmate.teachercorrect.ui.webview.WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.ZipException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each student is identified everywhere by the getQuestionId value of its QuestionItem, and each
 * assignment row is looked up by assignment, teacher, class and that id.
 */
public class ChooseActivity extends Activity {
    
    /**
     * Tag for Log.d output; the prefix plus the simple class name gives "TEAASM-ChooseActivity".
     */
    static final String LOG_TAG = "TEAASM-" + ChooseActivity.class.getSimpleName();
    
    /**
     * The errorCode value in a server JSON reply that counts as success, checked by
     * fetchStuAssignmentList and submitAssignment.
     */
    private static final int ERROR_CODE_SUCCESS = 0;
    /**
     * What codes posted to handler: WHAT_INIT_VIEW after local data has changed, WHAT_ERROR_INFO
     * on a request or parse failure, and WHAT_DOWNLOAD_PROGRESS with a bundle holding
     * "mainProgress" (percent) and "info" (student name). Codes 11, 14, 20 and 21 are posted as
     * bare numbers.
     */
    static final int WHAT_INIT_VIEW = 1;
    static final int WHAT_ERROR_INFO = 2;
    static final int WHAT_DOWNLOAD_PROGRESS = 5;
    
    /**
     * Group states stored on each student item by getStudentDisplayList and getNewcomeList. Their
     * numeric order is also the order in which the groups are concatenated for display.
     */
    private static final int NEWCOME_STATE_IN_PROCESS = 0;
    private static final int NEWCOME_STATE_AFTER_PROCESS = 1;
    private static final int NEWCOME_STATE_UNLOADED = 2;
    private static final int NEWCOME_STATE_UNPROCESS = 3;
    private static final int NEWCOME_STATE_ABORT = 4;
    private static final int NEWCOME_STATE_EMPTY = 5;
    
    private Button autoCorrectBtn;
    private Button seeStatBtn;
    /**
     * Read from the "assignmentId" intent extra in onCreate and used as the key of almost every
     * DAO lookup and server request here.
     */
    String assignmentId;
    AssignmentInfo assignmentInfo;
    /**
     * Captured from the session's current class in onCreate. Several methods read the session's
     * class again instead, so both must name the same class while this screen is open.
     */
    String classId;
    /**
     * Starts empty in onCreate and is handed to every adapter as the same list object, so it has
     * to be refilled in place for the adapters to see changes.
     */
    List<QuestionItem> students;
    /**
     * The session's student list filtered to classId. The three display-list builders walk it to
     * assign group states.
     */
    List classStudents;
    /**
     * Assignment entries (AssignmentEntry) loaded in onCreate. getAssignmentEntries and
     * getQuestionDisplayList change state and text on these same objects.
     */
    List questions;
    /**
     * "0" means nothing selected; resetSelection and the getFirst... helpers use the same
     * sentinel.
     */
    String currentQuestionId;
    String currentStuId;
    /**
     * One of "0", "1" or "2". It is changed only through the switchTo... methods and is read by
     * the filters, counts and button layout.
     */
    String watchMode;
    /**
     * Cached list sizes set by updateNewcomeCount and updateUnloadCount. doBtnAction opens the
     * matching dialog only when its count is above zero.
     */
    int newcomeCount = 0;
    int unloadCount = 0;
    /**
     * Outstanding download and submit jobs. finishDownloadIfDone and finishSubmitIfDone act only
     * once the matching count is zero or below.
     */
    int pendingDownloadCount;
    int pendingSubmitCount;
    AssignmentDao dataStore;
    AppSession session;
    List<AnswerRecord> selectedList;
    /**
     * Mirror the items shown in the download and upload dialogs; doBtnAction clears and refills
     * them each time a dialog opens.
     */
    List newcomeSelected;
    List<AssignmentItem> unloadSelected;
    
    /**
     * Created in onCreate and again by showProgress if null; it is one shared dialog for
     * downloads, submits and auto-correct.
     */
    ProgressDialog progressDialog;
    Dialog unloadDialog;
    Dialog newcomeDialog;
    StudentCheckAdapter newcomeAdapter;
    StudentCheckAdapter unloadAdapter;
    Button chooseAllUnloadBtn;
    Button newcomeChooseAllBtn;
    
    /**
     * Wraps studentGrid. It is shown while stuListState is 0, and questionGrid is shown while it
     * is 1.
     */
    PullToRefreshGridView pullRefreshGrid;
    private GridView studentGrid;
    StudentChoiceAdapter studentAdapter;
    GridView questionGrid;
    QuestionChoiceAdapter questionAdapter;
    
    private RadioGroup watchModeGroup;
    private RadioButton correctRadio;
    private RadioButton rectifyRadio;
    private RadioButton checkRadio;
    Button changeListBtn;
    private TextView asmInfoView;
    Button newcomeBtn;
    Button unloadBtn;
    TextView progressInfoView;
    
    /**
     * A snapshot copy of questions taken in onCreate, so later changes to questions do not alter
     * it.
     */
    private List allQuestions;
    String downloadingInfo;
    String autoCorrectingInfo;
    String submittingInfo;
    boolean isLoading;
    int stuListState; // 0 = pull-to-refresh grid shown, 1 = question list grid shown
    /**
     * -1 means no grid item selected, matching resetSelection.
     */
    int selectedStudentIndex;
    int selectedQuestionIndex;
    private List assignList;
    /**
     * Set by prepareDownload and prepareSync and cleared by the finish... methods; submitFailed
     * decides whether finishSubmitIfDone shows the success toast.
     */
    boolean isDownloading;
    boolean isSubmitting;
    boolean submitFailed;

    /**
     * Reloaded from the "is_auto_judge_rectify" preference on every onResume, defaulting to true;
     * autoJudgeAnswer only acts while it is set.
     */
    private boolean autoJudgeRectify;

    
    /**
     * Created as the activity is constructed, so it is bound to the main thread's looper and
     * messages from worker threads are handled there.
     */
    Handler handler = new ChooseHandler(this);

    /**
     * Recomputes the stored status of currentStuId's assignment from its answer records, so the
     * grid reflects partial or complete correction. Mode "2" never changes it.
     */
    void refreshStuAssignmentStatus() {
        if (watchMode.endsWith("2"))
            return;
        StuAssignment stuAssignment = dataStore.getStuAssignment(assignmentId, currentStuId, classId);
        if (stuAssignment == null)
            return;
        // Only statuses 5, 6 and 7 are recomputed; any other status, such as 8 after a successful
        // submit, is left as it is.
        int oldStatus = Integer.parseInt(stuAssignment.getStatusId());
        if (oldStatus != 5 && oldStatus != 6 && oldStatus != 7)
            return;
        // Mode "1" reads the rectify record map and mode "0" the ordinary record map, so each mode
        // judges completeness from its own records. Example: flags "1", "0", "1" give 6, and all
        // "1" give 7.
        Map records = watchMode.endsWith("1") ? dataStore.getRectifyRecordMap(assignmentId, currentStuId)
                : dataStore.getStuRecordMap(assignmentId, currentStuId);
        // 6 while any answer is still uncorrected, otherwise 7
        int newStatus = 7;
        Iterator iterator = records.entrySet().iterator();
        while (iterator.hasNext()) {
            AnswerRecord ar = (AnswerRecord) ((Map.Entry) iterator.next()).getValue();
            if (ar.getCorrectFlag().equals("0")) {
                newStatus = 6;
                break;
            }
        }
        // The row is written only on a real change, so an unchanged status costs no update.
        if (oldStatus != newStatus) {
            stuAssignment.setStatusId(String.valueOf(newStatus));
            dataStore.updateStuAssignment(stuAssignment.toContentValues(), stuAssignment.getAssignmentId(),
                    stuAssignment.getUserId(), stuAssignment.getClassId());
        }
    }

    /**
     * Returns the id of the first entry in questions, or "0" (the no-selection sentinel) when
     * there are none.
     */
    String getFirstEntryId() {
        return questions.size() > 0 ? ((AssignmentEntry) questions.get(0)).getId() : "0";
    }

    /**
     * Walks students in display order and returns the id of the first one that passes
     * isDownloadable under the current watchMode, or "0" if none does.
     */
    String getFirstDownloadableStuId() {
        if (students.size() > 0) {
            Iterator<QuestionItem> iterator = students.iterator();
            while (iterator.hasNext()) {
                QuestionItem student = iterator.next();
                if (isDownloadable(student.getQuestionId()))
                    return student.getQuestionId();
            }
        }
        return "0";
    }

    /**
     * Does nothing when mode "0" is already active; otherwise it recolors the radios, relays out
     * the buttons and posts what 11 so the handler can rebuild for the new mode.
     */
    void switchToCorrectMode() {
        if (!watchMode.equals("0")) {
            watchMode = "0";
            updateModeColors();
            updateButtonVisibility();
            Message msg = new Message();
            msg.what = 11;
            handler.sendMessage(msg);
        }
    }

    /**
     * Besides the mode change, this forces the student grid back into view, because
     * updateButtonVisibility hides changeListBtn in mode "1" and the question grid could not be
     * left otherwise.
     */
    void switchToRectifyMode() {
        if (!watchMode.equals("1")) {
            watchMode = "1";
            updateModeColors();
            pullRefreshGrid.setVisibility(View.VISIBLE);
            questionGrid.setVisibility(View.GONE);
            stuListState = 0;
            changeListBtn.setText(getResources().getText(R.string.change_to_ques_list));
            updateButtonVisibility();
            Message msg = new Message();
            msg.what = 11;
            handler.sendMessage(msg);
        }
    }

    /**
     * Same pattern as the other switches; in mode "2" updateButtonVisibility swaps auto-correct
     * and upload for the statistics button.
     */
    void switchToCheckMode() {
        if (!watchMode.equals("2")) {
            watchMode = "2";
            updateModeColors();
            updateButtonVisibility();
            Message msg = new Message();
            msg.what = 11;
            handler.sendMessage(msg);
        }
    }

    /**
     * Scores a fill-in answer by position-wise character matches. The fraction of matching
     * positions is multiplied by ratio, the full score as a string; an empty ratio gives 0.
     * Example: "ABCD" against "ABXD" with ratio "4" matches 3 of 4 positions, giving 0.75 * 4 =
     * 3.0.
     */
    private static double computeSimilarityScore(String standardAnswer, String studentAnswer, String ratio) {
        double result = 0.0D;
        double curRatio = 0D;
        Double answerScore = Double.valueOf(0.0D);
        String sub;

        int standardAnswerLength = standardAnswer.length();
        if (!ratio.equals(""))
            curRatio = Double.parseDouble(ratio);
        
        int count = 0;
        for (int i = 0; i < standardAnswer.length(); ++i) {
            // Positions past the end of the student's answer count as mismatches, and extra
            // student characters are never looked at; "ABCD" against "AB" gives 2/4.
            if (i > studentAnswer.length() - 1)
                continue;
            sub = standardAnswer.substring(i, i + 1);
            if (studentAnswer.substring(i, i + 1).equals(sub))
               count++;
        }
        
        // The denominator is always the standard answer's length, so the result lies between 0 and
        // the ratio.
        result=count/(standardAnswerLength*1.0);
        answerScore = Double.valueOf(curRatio * result);

        return answerScore;
    }

    /**
     * Counts how many of the given items have a correct-flag "1" record for this question.
     */
    private int countCorrectAnswers(String questionId, List students,
            HashMap<String, AnswerRecord> map) {
        int result = 0;
        
        Iterator<QuestionItem> iterator = students.iterator();
        QuestionItem student;
        AnswerRecord ar;
        while(iterator.hasNext()){
            student = iterator.next();
            // Records are keyed by studentId + assignmentId + questionId joined as plain strings. A
            // missing key counts as not correct.
            ar = map.get(student.getQuestionId() + assignmentId + questionId);
            if(ar != null && ar.getCorrectFlag().equals("1")) {
                result ++;
            }
        }
        
        return result;
    }

    /**
     * Linear search of students by id; an id not in the list gives an empty string rather than
     * null.
     */
    String getStudentName(String studentId) {
        String result = "";
        
        QuestionItem student;
        String id;
        Iterator<QuestionItem> iterator= students.iterator();
        while(iterator.hasNext()) {
            student = iterator.next();
            id = student.getQuestionId();
            if(id.equals(studentId)) {
                result = student.getName();
                break;
            }
        }
        
        return result;
    }

    /**
     * Shows only the assignment name from assignmentInfo in the header.
     */
    final void updateAsmInfo() {
        String info = assignmentInfo.getAssignmentName();
        asmInfoView.setText(info);
    }

    /**
     * When the rectify preference is on, a record whose awarded score equals its full score
     * (within 0.00001) is marked needCorrect "0", and any other is marked "1". With the preference
     * off, needCorrect is left untouched. Example: score "5" with studentScore "5.0" gives "0",
     * and "3.0" gives "1"; empty strings count as 0, so both empty gives "0".
     */
    private void autoJudgeAnswer(AnswerRecord ar) {
        double fullScore = 0;
        double awardedScore= 0;
        
        if (autoJudgeRectify ) {
            awardedScore = ar.getStudentScore().equals("")?0D:Double.parseDouble(ar.getStudentScore());
            fullScore = ar.getScore().equals("")?0D:Double.parseDouble(ar.getScore());
            if (Math.abs(fullScore-awardedScore)<0.00001)
                ar.setNeedCorrect("0");
            else
                ar.setNeedCorrect("1");
        }
    }

    /**
     * Writes the local StuAssignment and its answer records back to <assignment
     * dir>/<assignmentId>/json.ini. That is the folder submitAssignment zips and the file
     * restoreAssignment reads after unzipping, so the keys here must stay in step with both
     * readers. Nothing is written when no local StuAssignment exists.
     */
    void saveAssignmentJson(AssignmentItem assignItem) throws JSONException {
        StuAssignment stuAssignment = dataStore.getStuAssignment(assignItem.getAssignmentId(),
                assignItem.getStuId(), assignItem.getClassId());
        if (stuAssignment == null)
            return;

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("beginSendbackTime", stuAssignment.getBeginSendbackTime());
        jsonObj.put("beginAnswerTime", stuAssignment.getBeginAnswerTime());
        jsonObj.put("textbookId", stuAssignment.getTextbookId());
        jsonObj.put("endSendbackTime", stuAssignment.getEndSendbackTime());
        jsonObj.put("fromUserId", stuAssignment.getFromUserId());
        jsonObj.put("assignmentName", stuAssignment.getAssignmentName());
        jsonObj.put("creatorId", stuAssignment.getCreatorId());
        jsonObj.put("classId", stuAssignment.getClassId());
        jsonObj.put("chapterId", stuAssignment.getChapterId());
        jsonObj.put("score", stuAssignment.getScore());
        jsonObj.put("endAnswerTime", stuAssignment.getEndAnswerTime());
        jsonObj.put("beginSubmitTime", stuAssignment.getBeginSubmitTime());
        jsonObj.put("assignTime", stuAssignment.getAssignTime());
        jsonObj.put("remindTime", stuAssignment.getRemindTime());
        jsonObj.put("schemaId", stuAssignment.getSchemaId());
        jsonObj.put("limitTime", stuAssignment.getLimitTime());
        jsonObj.put("statusId", stuAssignment.getStatusId());
        jsonObj.put("endSubmitTime", stuAssignment.getEndSubmitTime());
        jsonObj.put("sectionId", stuAssignment.getSectionId());
        jsonObj.put("subjectId", stuAssignment.getSubjectId());
        jsonObj.put("assignmentId", stuAssignment.getAssignmentId());
        jsonObj.put("assignmentType", stuAssignment.getAssignmentType());
        jsonObj.put("createTime", stuAssignment.getCreateTime());
        jsonObj.put("startTime", stuAssignment.getStartTime());
        jsonObj.put("finishTime", stuAssignment.getFinishTime());
        jsonObj.put("userId", stuAssignment.getUserId());

        List records = dataStore.getAnswerRecords(stuAssignment.getAssignmentId(), stuAssignment.getUserId());
        // With no records the answerList key is left out entirely; parseAnswerRecords then reads
        // no records.
        if (records != null && records.size() != 0) {
            JSONArray aList = new JSONArray();
            Iterator<AnswerRecord> it = records.iterator();
            while (it.hasNext()) {
                AnswerRecord ar = it.next();
                JSONObject record = new JSONObject();
                record.put("description", ar.getDescription());
                record.put("objAnswer", ar.getObjAnswer());
                record.put("needCorrect", ar.getNeedCorrect());
                record.put("questionType", ar.getQuestionType());
                record.put("questionNum", ar.getQuestionNum());
                record.put("studentSubjFile", ar.getStudentSubjFile());
                record.put("subScore", ar.getSubScore());
                record.put("studentObjAnswer", ar.getStudentObjAnswer());
                record.put("answerTime", ar.getAnswerTime());
                record.put("questionName", ar.getQuestionName());
                record.put("userId", ar.getUserId());
                record.put("remark", ar.getRemark());
                record.put("studentScore", ar.getStudentScore());
                record.put("questionId", ar.getQuestionId());
                // The record's correct flag is stored under the key "correctStatus", and
                // parseAnswerRecords reads that same key back into setCorrectFlag.
                record.put("correctStatus", ar.getCorrectFlag());
                record.put("assignmentId", ar.getAssignmentId());
                record.put("score", ar.getScore());
                record.put("optionsNum", ar.getOptionsNum());
                aList.put(record);
            }
            jsonObj.put("answerList", aList);
        }

        // Same directory expression that downloadAssignment unzips into and submitAssignment zips
        // from.
        String path = AppUtils.getAssignmentDir(assignItem.getTeacherId(),
                assignItem.getAssignmentId(), assignItem.getStuId(), assignItem.getClassId())
                + File.separator
                + assignItem.getAssignmentId() + File.separator + "json.ini";
        AppUtils.writeText(jsonObj.toString(), path);
    }

    /**
     * Creates the dialog lazily if needed. A dialog that is already showing keeps its old message,
     * and nothing is shown once the activity is finishing, which avoids showing a window for a
     * closing activity.
     */
    void showProgress(String message) {
        if (progressDialog == null)
            createProgressDialog();
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * Downloads one student's zip, unpacks it next to itself and restores its json.ini into the
     * local database; the result is true only if every step succeeded. The locally stored state of
     * that student, read before downloading, picks the flag passed to restoreAssignment, which
     * then decides how parseAnswerRecords adjusts the records.
     */
    boolean downloadAssignment(AssignmentItem assignItem) {
        boolean result = false;
        // Flag values as used below: 0 keeps records as stored, 1 clears remark and studentScore,
        // 2 forces needCorrect to "0", and 3 is passed on without a special rule in
        // parseAnswerRecords.
        int state = 2;
        String stuId = assignItem.getStuId();
        String assignmentId2 = assignmentId;
        String teacherId = AppSession.getInstance().getUserId();
        String classId2 = AppSession.getInstance().getCurrentClass().getId();
        // The state comes from the row already stored for this student under the session's teacher
        // and class, not from assignItem's own status.
        AssignmentItem item = MyApplication.getDao().getAssignmentItem(assignmentId2, teacherId, classId2, stuId);
        if (item != null) {
            // Statuses 0 and 1, a missing row and any unmatched status all end in state 0.
            if (Integer.parseInt(item.getStatusId()) == 0
                    || Integer.parseInt(item.getStatusId()) == 1)
                state = 0;
            else if (Integer.parseInt(item.getStatusId()) == 4) {
                // Status 4: cycleCount 0 gives flag 1; any other count keeps the initial 2.
                if (Integer.parseInt(item.getCycleCount()) == 0)
                    state = 1;
            } else if (Integer.parseInt(item.getStatusId()) == 5) {
                // Status 5: a local StuAssignment already at 5, 6 or 7 gives 0. Otherwise
                // cycleCount 0 gives 1 and a nonzero count keeps 2. Example: status 5, no local
                // row, cycleCount "2" gives flag 2.
                StuAssignment stuAssignment = MyApplication.getDao().getStuAssignment(
                        assignmentId2, stuId, classId2);
                if (stuAssignment == null) {
                    if (Integer.parseInt(item.getCycleCount()) == 0) 
                        state = 1;
                }
                else if (Integer.parseInt(stuAssignment.getStatusId()) == 5
                        || Integer.parseInt(stuAssignment.getStatusId()) == 6
                        || Integer.parseInt(stuAssignment.getStatusId()) == 7)
                    state = 0;
                else {
                    if (Integer.parseInt(item.getCycleCount()) == 0)
                        state = 1;
                }
            } else if (Integer.parseInt(item.getStatusId()) == 8
                    || Integer.parseInt(item.getStatusId()) == 9
                    || Integer.parseInt(item.getStatusId()) == 10) {
                // Statuses 8, 9 and 10 give 0 only if the local StuAssignment is also at 8, 9 or
                // 10, and 3 otherwise, including when there is no local row.
                StuAssignment stuAssignment = MyApplication.getDao().getStuAssignment(
                        assignmentId2, stuId, classId2);
                if (stuAssignment == null)
                    state = 3;
                else if (Integer.parseInt(stuAssignment.getStatusId()) == 8
                        || Integer.parseInt(stuAssignment.getStatusId()) == 9
                        || Integer.parseInt(stuAssignment.getStatusId()) == 10)
                    state = 0;
                else
                    state = 3;
            } else
                state = 0;
        } else
            state = 0;
        // From here on assignmentId is the local copy from assignItem, which shadows the field of
        // the same name.
        String assignmentId = assignItem.getAssignmentId();
        String stuId3 = assignItem.getStuId();
        String url = assignItem.getFileUrl();
        // The zip is saved as <dir>/<assignmentId>_a.zip, the same name submitAssignment later
        // overwrites when it zips the folder.
        String path = AppUtils.getAssignmentDir(assignItem.getTeacherId(),
                assignmentId, stuId3, classId)
                + File.separator
                + assignmentId + "_a.zip";
        try {
            // A failed download leaves result false and skips unzipping and restoring.
            if (downloadFile(assignItem, url, path)) {
                // For items at status "4" the server is told the download happened. The returned
                // errorCode is read but not compared; only an exception posts WHAT_ERROR_INFO, and
                // the unzip goes ahead in every case.
                if (assignItem.getStatusId().equals("4")) {
                    String requestUrl = MyApplication.getServerUrl()
                            + "/cloudmate/mobile/TeacherAssignment.action?confirmDownloadStuAsm=";
                    Map params = new HashMap();
                    params.put("tokenId", AppSession.getInstance()
                            .getTokenId());
                    params.put("classId", AppSession.getInstance()
                            .getCurrentClass().getId());
                    params.put("stuId", assignItem.getStuId());
                    params.put("assignmentId", assignItem.getAssignmentId());
                    try {
                        String json = AppUtils.postRequest(requestUrl, params, 10000, 10000);
                        new JSONObject(json).getInt("errorCode");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = WHAT_ERROR_INFO;
                        handler.sendMessage(msg);
                    }
                }
                String str = AppUtils.getAssignmentDir(assignItem.getTeacherId(),
                        assignmentId, stuId3, classId)
                        + File.separator
                        + assignmentId;
                File zipFile = new File(path);
                // Unpacks into <dir>/<assignmentId>, the folder that holds json.ini.
                ZipUtils.unzip(zipFile, str);
                File targetFile = new File(str);
                // Both the zip and the target folder must exist afterwards; otherwise the restore
                // is skipped and false is returned.
                if ((!zipFile.exists()) || (!targetFile.exists()))
                    result = false;
                else {
                    boolean resFlag = true;
                    resFlag = restoreAssignment(
                            assignItem,
                            AppUtils.getAssignmentDir(
                                    assignItem.getTeacherId(), assignmentId,
                                    stuId3, classId)
                                    + File.separator
                                    + assignmentId, state);
                    result = resFlag;
                }
            }
        } catch (ZipException e2) {
            result = false;
            e2.printStackTrace();
        } catch (IOException e2) {
            result = false;
            e2.printStackTrace();
        } 
        return result;
    }
    
    /**
     * Rebuilds the local StuAssignment and answer records from <path>/json.ini and replaces any
     * existing rows for the same assignment, user and class. A missing or empty file returns false
     * without touching the database. Keys absent from the JSON leave the matching field unset, and
     * flag is passed through to parseAnswerRecords.
     */
    private static boolean restoreAssignment(AssignmentItem assignmentItem,
            String path, int flag) {
        boolean result = false;
        String str = AppUtils.readText(path + File.separator + "json.ini");
        if(str == null || str.equals("")) {
            return result;
        }
        
        try {
            StuAssignment stuAssignment = new StuAssignment();
            JSONObject jsonObj = new JSONObject(str);
            if (jsonObj.has("beginSendbackTime"))
                stuAssignment.setBeginSendbackTime(jsonObj
                        .getString("beginSendbackTime"));
            if (jsonObj.has("beginAnswerTime"))
                stuAssignment
                        .setBeginAnswerTime(jsonObj.getString("beginAnswerTime"));
            if (jsonObj.has("textbookId"))
                stuAssignment.setTextbookId(jsonObj.getString("textbookId"));
            if (jsonObj.has("endSendbackTime"))
                stuAssignment
                        .setEndSendbackTime(jsonObj.getString("endSendbackTime"));
            if (jsonObj.has("fromUserId"))
                stuAssignment.setFromUserId(jsonObj.getString("fromUserId"));
            if (jsonObj.has("assignmentName"))
                stuAssignment.setAssignmentName(jsonObj.getString("assignmentName"));
            if (jsonObj.has("creatorId"))
                stuAssignment.setCreatorId(jsonObj.getString("creatorId"));
            // Any classId in the file is not used; the row always takes assignmentItem's class, so
            // it is stored under the class this screen works on.
            jsonObj.has("classId");
            stuAssignment.setClassId(assignmentItem.getClassId());
            if (jsonObj.has("chapterId"))
                stuAssignment.setChapterId(jsonObj.getString("chapterId"));
            if (jsonObj.has("score"))
                stuAssignment.setScore(jsonObj.getString("score"));
            if (jsonObj.has("endAnswerTime"))
                stuAssignment
                        .setEndAnswerTime(jsonObj.getString("endAnswerTime"));
            if (jsonObj.has("beginSubmitTime"))
                stuAssignment
                        .setBeginSubmitTime(jsonObj.getString("beginSubmitTime"));
            if (jsonObj.has("assignTime"))
                stuAssignment.setAssignTime(jsonObj.getString("assignTime"));
            if (jsonObj.has("remindTime"))
                stuAssignment.setRemindTime(jsonObj.getString("remindTime"));
            if (jsonObj.has("schemaId"))
                stuAssignment.setSchemaId(jsonObj.getString("schemaId"));
            if (jsonObj.has("limitTime"))
                stuAssignment.setLimitTime(jsonObj.getString("limitTime"));
            if (jsonObj.has("statusId"))
                stuAssignment.setStatusId(jsonObj.getString("statusId"));
            if (jsonObj.has("endSubmitTime"))
                stuAssignment
                        .setEndSubmitTime(jsonObj.getString("endSubmitTime"));
            if (jsonObj.has("sectionId"))
                stuAssignment.setSectionId(jsonObj.getString("sectionId"));
            if (jsonObj.has("subjectId"))
                stuAssignment.setSubjectId(jsonObj.getString("subjectId"));
            // A missing assignmentId, or "0", falls back to assignmentItem's id; userId below
            // follows the same rule with the student id.
            if (jsonObj.has("assignmentId")) {
                stuAssignment.setAssignmentId(jsonObj.getString("assignmentId"));
                if (jsonObj.getString("assignmentId").equals("0"))
                    stuAssignment.setAssignmentId(assignmentItem.getAssignmentId());
            } else
                stuAssignment.setAssignmentId(assignmentItem.getAssignmentId());
            if (jsonObj.has("assignmentType"))
                stuAssignment.setAssignmentType(jsonObj
                        .getString("assignmentType"));
            if (jsonObj.has("createTime"))
                stuAssignment.setCreateTime(jsonObj.getString("createTime"));
            if (jsonObj.has("startTime"))
                stuAssignment.setStartTime(jsonObj.getString("startTime"));
            if (jsonObj.has("finishTime"))
                stuAssignment.setFinishTime(jsonObj.getString("finishTime"));
            if (jsonObj.has("userId")) {
                stuAssignment.setUserId(jsonObj.getString("userId"));
                if (jsonObj.getString("userId").equals("0"))
                    stuAssignment.setUserId(assignmentItem.getStuId());
            } else
                stuAssignment.setUserId(assignmentItem.getStuId());
            // The status in the file is always overridden. Item status "4" or "5" becomes "5", the
            // first status refreshStuAssignmentStatus recomputes, and any other item status is
            // copied as is. Example: item "9" stores "9" whatever json.ini held.
            if (assignmentItem.getStatusId().equals("4")
                    || assignmentItem.getStatusId().equals("5"))
                stuAssignment.setStatusId("5");
            else
                stuAssignment.setStatusId(assignmentItem.getStatusId());

            AssignmentDao ds = MyApplication.getDao();
            // The old row is cleared before saving, so at most one StuAssignment per assignment,
            // user and class results from repeated downloads.
            ds.clearStuAssignment(stuAssignment.getAssignmentId(),
                    stuAssignment.getUserId(), stuAssignment.getClassId());
            ds.saveStuAssignment(stuAssignment);
            
            // A json.ini without an answerList array gives no records, so the old ones are cleared.
            List records = parseAnswerRecords(assignmentItem, str, flag);
            ds.clearAnswerRecords(stuAssignment.getAssignmentId(),
                    stuAssignment.getUserId());
            ds.saveAnswerRecords(records);
            result = true;
        } catch (JSONException e) {
            result = false;
            e.printStackTrace();
        } 
        return result;
    }

    /**
     * Streams url into the file at path with a POST request, creating parent folders first, and
     * posts a progress message for every chunk read. Returns false if external storage is not
     * mounted or on any exception.
     */
    private boolean downloadFile(AssignmentItem assignItem, String url,
            String path) {
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        InputStream is = null;

        boolean result = true;

        // "mounted" is the value of Environment.MEDIA_MOUNTED, so any other storage state stops
        // the download before a connection is made.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            Log.d(LOG_TAG, "sdcard is not ready");
            result = false;
            return result;
        }

        File destFile = new File(path);
        File folderFile = destFile.getParentFile();
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }

        try {
            URL u = new URL(url);
            // Read and connect timeouts are 30 seconds each, and caching is turned off.
            conn = (HttpURLConnection) u.openConnection();
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.connect();
            int fileLength = conn.getContentLength();
            Log.d(LOG_TAG, "fileLength:" + fileLength);
            is = conn.getInputStream();
            fos = new FileOutputStream(destFile);

            byte[] buffer = new byte[4096];
            int sublength = 0;
            int totalLength = 0;
            int percent;
            String studentName;
            Message msg;
            Bundle bundle;
            while ((sublength = is.read(buffer, 0, buffer.length)) != -1) {
                fos.write(buffer, 0, sublength);
                totalLength += sublength;
                // Percent is computed from the Content-Length reported by the server. Example:
                // 4096 of 10000 bytes gives 40.96, truncated to 40.
                percent = (int) (totalLength / (fileLength * 1.0) * 100);
                // Uses the student id to look up a name in students; an id that is not found
                // sends an empty info string.
                studentName = getStudentName(assignItem.getStuId());
                msg = new Message();
                msg.what = WHAT_DOWNLOAD_PROGRESS;
                bundle = new Bundle();
                bundle.putInt("mainProgress", percent);
                bundle.putString("info", studentName);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
            // Success is judged only by the file existing after the copy.
            fos.flush();
            File tmpFile = new File(path);
            if (tmpFile.exists())
                result = true;
            else
                result = false;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            // Streams and the connection are released in the finally block, whether the copy
            // succeeded or threw.
            if (is != null)
                try {
                    is.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            if (conn != null)
                conn.disconnect();
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
        }

        return result;
    }

    /**
     * Auto-scores objective answers for every student that passes isDownloadable in mode "0",
     * saves the records, and marks a student's assignment as status 7 once none of its records is
     * still flagged "0". Calls in any other mode return at once. It posts what 20 before the work
     * and 21 after it, then WHAT_INIT_VIEW so the view is rebuilt.
     */
    void autoCorrectAnswers() {
        if (!watchMode.equals("0"))
            return;
        handler.sendEmptyMessage(20);

        // The candidates are collected first, because isDownloadable depends on stored statuses
        // that this loop then changes.
        List list = new ArrayList();
        Iterator<QuestionItem> it = students.iterator();
        while (it.hasNext()) {
            QuestionItem student = it.next();
            if (isDownloadable(student.getQuestionId()))
                list.add(student);
        }

        Iterator<QuestionItem> stuIt = list.iterator();
        while (stuIt.hasNext()) {
            QuestionItem student = stuIt.next();
            List records = dataStore.getAnswerRecords(assignmentId, student.getQuestionId());
            Iterator<AnswerRecord> recordIt = records.iterator();
            while (recordIt.hasNext()) {
                AnswerRecord ar = recordIt.next();
                // Types "1" and "2" are scored all or nothing by exact string match. Example:
                // score "5" gives "5.0" when objAnswer equals the student's answer, and "0.0"
                // otherwise.
                if (ar.getQuestionType().equals("1") || ar.getQuestionType().equals("2")) {
                    // choice questions score full or nothing
                    String objAnswer = ar.getObjAnswer();
                    String stuAnswer = ar.getStudentObjAnswer();
                    String score = ar.getScore();
                    double fullScore = score.equals("") ? 0D : Double.parseDouble(score);
                    // The score is stored as a string built from a double, so whole numbers carry
                    // ".0".
                    ar.setStudentScore("" + (objAnswer.equals(stuAnswer) ? fullScore : 0D));
                    autoJudgeAnswer(ar);
                    ar.setCorrectFlag("1");
                } else if (ar.getQuestionType().equals("3")) {
                    ar.setStudentScore("" + computeSimilarityScore(ar.getObjAnswer(),
                            ar.getStudentObjAnswer(), ar.getScore()));
                    autoJudgeAnswer(ar);
                    ar.setCorrectFlag("1");
                }
            }
            // Records are replaced as a whole list for the student, so every record, changed or
            // not, is written back.
            dataStore.clearAnswerRecords(assignmentId, student.getQuestionId());
            dataStore.saveAnswerRecords(records);

            boolean allCorrected = true;
            recordIt = records.iterator();
            while (recordIt.hasNext()) {
                if (recordIt.next().getCorrectFlag().equals("0")) {
                    allCorrected = false;
                    break;
                }
            }
            // Status 7 is written whatever the previous status was, once every record carries a
            // flag other than "0".
            if (allCorrected) {
                StuAssignment stuAssignment = dataStore.getStuAssignment(assignmentId,
                        student.getQuestionId(), classId);
                stuAssignment.setStatusId("7");
                dataStore.updateStuAssignment(stuAssignment.toContentValues(), stuAssignment.getAssignmentId(),
                        stuAssignment.getUserId(), stuAssignment.getClassId());
            }
        }

        handler.sendEmptyMessage(21);
        Message msg = new Message();
        msg.what = WHAT_INIT_VIEW;
        handler.sendMessage(msg);
    }

    /**
     * Posts the assignment and class with the session token to the server's list action (10-second
     * timeouts) and parses the reply on success. errorCode 10005 posts what 14, any other code
     * posts WHAT_ERROR_INFO, and so does any network or JSON exception.
     */
    void fetchStuAssignmentList() {
        String url = MyApplication.getServerUrl()
                + "/cloudmate/mobile/TeacherAssignment.action?getStuAsmList=";
        Map params = new HashMap();
        params.put("tokenId", AppSession.getInstance().getTokenId());
        params.put("assignmentId", assignmentId);
        params.put("classId", AppSession.getInstance().getCurrentClass().getId());
        try {
            String json = AppUtils.postRequest(url, params, 10000, 10000);
            Log.d(LOG_TAG, "get asm list responseMsg:" + json);
            int errorCode = new JSONObject(json).getInt("errorCode");
            if (errorCode == ERROR_CODE_SUCCESS) {
                parseAssignList(json);
            } else if (errorCode == 10005) {
                Message msg = new Message();
                msg.what = 14;
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = WHAT_ERROR_INFO;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = WHAT_ERROR_INFO;
            handler.sendMessage(msg);
        }
    }

    /**
     * Turns json.ini's answerList into AnswerRecord objects, filling ids from assignItem when they
     * are missing or "0". The flag i changes the result: 2 forces needCorrect to "0", and 1 blanks
     * remark and studentScore.
     */
    private static List parseAnswerRecords(AssignmentItem assignItem, String s, int i)
            throws JSONException {
        List result = new ArrayList();
        // A json.ini written with no answer records has no answerList and gives no records.
        JSONArray aList = new JSONObject(s).optJSONArray("answerList");
        for (int j = 0; aList != null && j < aList.length(); ++j) {
            AnswerRecord a = new AnswerRecord();
            JSONObject record = aList.getJSONObject(j);
            if (record.has("description"))
                a.setDescription(record.getString("description"));
            if (record.has("objAnswer"))
                a.setObjAnswer(record.getString("objAnswer"));
            if (record.has("needCorrect"))
                a.setNeedCorrect(record.getString("needCorrect"));
            // originalNeedCorrect keeps the needCorrect value from the file even when flag 2
            // overrides needCorrect below; getNeedCorrectRecords and getNewcomeList filter on this
            // original value.
            if (record.has("needCorrect"))
                a.setOriginalNeedCorrect(record.getString("needCorrect"));
            if (i == 2)
                a.setNeedCorrect("0");
            if (record.has("questionType"))
                a.setQuestionType(record.getString("questionType"));
            if (record.has("questionNum"))
                a.setQuestionNum(record.getString("questionNum"));
            if (record.has("studentSubjFile"))
                a.setStudentSubjFile(record.getString("studentSubjFile"));
            if (record.has("subScore"))
                a.setSubScore(record.getString("subScore"));
            if (record.has("studentObjAnswer"))
                a.setStudentObjAnswer(record.getString("studentObjAnswer"));
            if (record.has("answerTime"))
                a.setAnswerTime(record.getString("answerTime"));
            if (record.has("questionName"))
                a.setQuestionName(record.getString("questionName"));
            if (record.has("userId")) {
                a.setUserId(record.getString("userId"));
                if (record.getString("userId").equals("0"))
                    a.setUserId(assignItem.getStuId());
            } else
                a.setUserId(assignItem.getStuId());
            if (record.has("remark"))
                a.setRemark(record.getString("remark"));
            // With flag 1, which downloadAssignment uses for cycleCount 0, earlier remarks and
            // scores are discarded so correcting starts from blank.
            if (i == 1)
                a.setRemark("");
            if (record.has("studentScore"))
                a.setStudentScore(record.getString("studentScore"));
            if (i == 1)
                a.setStudentScore("");
            if (record.has("questionId"))
                a.setQuestionId(record.getString("questionId"));
            if (record.has("correctStatus"))
                a.setCorrectFlag(record.getString("correctStatus"));
            if (record.has("assignmentId")) {
                a.setAssignmentId(record.getString("assignmentId"));
                if (record.getString("assignmentId").equals("0"))
                    a.setAssignmentId(assignItem.getAssignmentId());
            } else
                a.setAssignmentId(assignItem.getAssignmentId());
            if (record.has("score"))
                a.setScore(record.getString("score"));
            if (record.has("optionsNum"))
                a.setOptionsNum(record.getString("optionsNum"));
            result.add(a);
        }

        return result;
    }

    /**
     * Marks every entry with state 11 once any student is downloadable; otherwise entry states are
     * left as the last caller set them. The entries are the same objects as in questions.
     */
    final List getAssignmentEntries() {
        List result = new ArrayList();
        result.addAll(questions);

        // The entries' states are set only when at least one student is downloadable; with none,
        // whatever state the last list build stored is kept.
        if(getDownloadableStudents().size() != 0) {
            AssignmentEntry entry;
            Iterator it = result.iterator();
            while(it.hasNext()) {
                entry = (AssignmentEntry)it.next();
                entry.setState(11);
            }
        }
        
        return result;
    }

    /**
     * Modes "1" and "2" delegate to getNewcomeList and getSortedStudents. Any other mode value
     * returns null, so callers must keep watchMode to "0", "1" or "2".
     */
    List getStudentDisplayList() {
        if (!watchMode.equals("0"))
            return watchMode.equals("1") ? getNewcomeList() : watchMode.equals("2") ? getSortedStudents() : null;

        List result = new ArrayList();

        QuestionItem student;
        AssignmentItem assignItem;
        StuAssignment assignment;
        String stuId;
        String classId2;
        int state;
        // The lists hold the groups in display order: in process, after process, unloaded,
        // unprocess, abort, empty. Order inside a group follows classStudents.
        List list0 = new ArrayList();
        List list1 = new ArrayList();
        List list2 = new ArrayList();
        List list3 = new ArrayList();
        List list4 = new ArrayList();
        List list5 = new ArrayList();
        HashMap records = null;
        boolean hasSetRecords = false;
        Iterator iterator = classStudents.iterator();
        while (iterator.hasNext()) {
            student = (QuestionItem) iterator.next();
            stuId = student.getQuestionId();

            state = NEWCOME_STATE_EMPTY;

            // In mode "0" a student's group comes from the stored AssignmentItem status, the local
            // StuAssignment status and cycleCount. Any nonzero cycleCount puts a student with
            // status 4 or 5 into the unprocess group.
            classId2 = AppSession.getInstance().getCurrentClass().getId();
            assignItem = MyApplication.getDao().getAssignmentItem(assignmentId,
                    AppSession.getInstance().getUserId(), classId2, stuId);
            // A missing item, status 0 or 1, and any status not matched below all stay in the
            // empty group.
            if (assignItem == null)
                state = NEWCOME_STATE_EMPTY;
            else if ((Integer.parseInt(assignItem.getStatusId()) == 0)
                    || (Integer.parseInt(assignItem.getStatusId()) == 1))
                state = NEWCOME_STATE_EMPTY;
            else if (Integer.parseInt(assignItem.getStatusId()) == 4) {
                if (Integer.parseInt(assignItem.getCycleCount()) == 0)
                    state = NEWCOME_STATE_IN_PROCESS;
                else
                    state = NEWCOME_STATE_UNPROCESS;
            } else if (Integer.parseInt(assignItem.getStatusId()) == 5) {
                assignment = MyApplication.getDao().getStuAssignment(assignmentId, stuId, classId2);
                if (assignment == null) {
                    if (Integer.parseInt(assignItem.getCycleCount()) == 0)
                        state = NEWCOME_STATE_IN_PROCESS;
                    else
                        state = NEWCOME_STATE_UNPROCESS;
                } else if (Integer.parseInt(assignment.getStatusId()) == 5
                        || Integer.parseInt(assignment.getStatusId()) == 6) {
                    if (Integer.parseInt(assignItem.getCycleCount()) == 0)
                        state = NEWCOME_STATE_UNLOADED;
                    else
                        state = NEWCOME_STATE_UNPROCESS;
                } else if (Integer.parseInt(assignment.getStatusId()) == 7) {
                    if (Integer.parseInt(assignItem.getCycleCount()) == 0)
                        state = NEWCOME_STATE_AFTER_PROCESS;
                    else
                        state = NEWCOME_STATE_UNPROCESS;
                } else if (Integer.parseInt(assignItem.getCycleCount()) == 0)
                    state = NEWCOME_STATE_IN_PROCESS;
                else
                    state = NEWCOME_STATE_UNPROCESS;
            } else if (Integer.parseInt(assignItem.getStatusId()) == 8
                    || Integer.parseInt(assignItem.getStatusId()) == 9) {
                if (Integer.parseInt(assignItem.getCycleCount()) == 0)
                    state = NEWCOME_STATE_UNPROCESS;
                else
                    state = NEWCOME_STATE_UNPROCESS;
            } else if (Integer.parseInt(assignItem.getStatusId()) == 10) {
                state = NEWCOME_STATE_ABORT;
            }

            // The state is written onto the shared student object, so the adapters read it from
            // the same list.
            student.setState(state);

            student.setDisplayText("");
            if (state == NEWCOME_STATE_IN_PROCESS)
                list0.add(student);
            else if (state == NEWCOME_STATE_AFTER_PROCESS)
                list1.add(student);
            else if (state == NEWCOME_STATE_UNLOADED) {
                list2.add(student);
                // The record map for the whole assignment is loaded at most once per call, and
                // only when some student is in the unloaded group.
                if (!hasSetRecords) {
                    records = dataStore.getRecordMap(assignmentId);
                    hasSetRecords = true;
                }
                if (records != null) {
                    int correctSum = 0;
                    int questionSum = 0;
                    AnswerRecord ar;
                    Entry<String, AnswerRecord> entry;
                    Set<Entry<String, AnswerRecord>> set = records.entrySet();
                    Iterator<Entry<String, AnswerRecord>> recordIt = set.iterator();
                    while (recordIt.hasNext()) {
                        entry = recordIt.next();
                        ar = entry.getValue();
                        // Every record of the student counts towards the total here, unlike
                        // getNewcomeList, which counts only records originally needing correction.
                        // Example: 3 records with 2 flagged "1" shows "(2/3)".
                        if (ar.getUserId().equals(student.getQuestionId())) {
                            questionSum++;
                            if (ar.getCorrectFlag().equals("1")) {
                                correctSum++;
                            }
                        }
                    }
                    student.setDisplayText("(" + correctSum + "/" + questionSum + ")");
                }
            } else if (state == NEWCOME_STATE_UNPROCESS)
                list3.add(student);
            else if (state == NEWCOME_STATE_ABORT)
                list4.add(student);
            else
                list5.add(student);
        }

        result.addAll(list0);
        result.addAll(list1);
        result.addAll(list2);
        result.addAll(list3);
        result.addAll(list4);
        result.addAll(list5);

        return result;
    }

    /**
     * Zips the student's assignment folder (which holds the json.ini written by
     * saveAssignmentJson) to <dir>/<assignmentId>_a.zip and uploads it with the session token. It
     * returns true only when the server answers errorCode 0, and only then is the local status set
     * to 8. A null response gives false after a log line.
     */
    boolean submitAssignment(AssignmentItem assignItem) throws IOException, JSONException {
        String srcDir = AppUtils.getAssignmentDir(assignItem.getTeacherId(),
                assignItem.getAssignmentId(), assignItem.getStuId(), assignItem.getClassId())
                + File.separator + assignItem.getAssignmentId();
        String zipPath = AppUtils.getAssignmentDir(assignItem.getTeacherId(),
                assignItem.getAssignmentId(), assignItem.getStuId(), assignItem.getClassId())
                + File.separator + assignItem.getAssignmentId() + "_a.zip";
        ZipUtils.zip(srcDir, zipPath);
        File zipFile = new File(zipPath);
        String url = MyApplication.getServerUrl()
                + "/cloudmate/mobile/TeacherAssignment.action?submitStuAsm=";
        Map params = new HashMap();
        params.put("tokenId", AppSession.getInstance().getTokenId());
        params.put("assignmentId", assignItem.getAssignmentId());
        params.put("classId", assignItem.getClassId());
        params.put("stuId", assignItem.getStuId());
        params.put("useUploadFile", "1");
        String json = AppUtils.uploadFile(url, params, zipFile);
        if (json == null) {
            Log.d(LOG_TAG, "responseMsg is null");
        } else if (new JSONObject(json).getInt("errorCode") == ERROR_CODE_SUCCESS) {
            StuAssignment stuAssignment = dataStore.getStuAssignment(assignItem.getAssignmentId(),
                    assignItem.getStuId(), assignItem.getClassId());
            stuAssignment.setStatusId("8");
            dataStore.updateStuAssignment(stuAssignment.toContentValues(), stuAssignment.getAssignmentId(),
                    stuAssignment.getUserId(), stuAssignment.getClassId());
            return true;
        }
        return false;
    }

    /**
     * Tells whether a student's work is held locally and belongs to the current mode. Both the
     * AssignmentItem and the StuAssignment row must exist, and statuses 0, 1 and 4 never qualify.
     */
    final boolean isDownloadable(String studentId) {
        boolean result = false;
        
        String assignmentId2 = assignmentInfo.getAssignmentId();
        String classId2 = AppSession.getInstance().getCurrentClass().getId();
        String teacherId = AppSession.getInstance().getUserId();
        AssignmentItem item = 
                MyApplication.getDao().getAssignmentItem(assignmentId2, teacherId, classId2, studentId);
        StuAssignment sp = MyApplication.getDao().getStuAssignment(assignmentId2, studentId, classId2);
        if (item == null || sp == null || item.getStatusId().equals("0")
                || item.getStatusId().equals("1") || item.getStatusId().equals("4"))
            return result;
        if (item.getStatusId().equals("5")) {
            // For item status 5 the local status must be 5, 6 or 7. Mode "0" then needs cycleCount
            // 0, mode "1" needs a nonzero cycleCount, and mode "2" accepts either. Example:
            // cycleCount "1" qualifies in mode "1" only.
            if ((sp.getStatusId().equals("5") || sp.getStatusId().equals("6") || sp.getStatusId()
                    .equals("7"))) {
                if (watchMode.equals("0")) {
                    if (Integer.parseInt(item.getCycleCount())==0)
                        result = true;
                }else
                if (watchMode.equals("1")) {
                    if (Integer.parseInt(item.getCycleCount())!=0)
                        result = true;
                }else {
                    result = true;
                }
            }
        } else if (item.getStatusId().equals("8") || item.getStatusId().equals("9") 
                || item.getStatusId().equals("10")) {
            // Item statuses 8, 9 and 10 qualify only in mode "2", and only when the local status
            // is also 8, 9 or 10.
            if (watchMode.equals("0") || watchMode.equals("1"))
                result = false;
            else if (sp.getStatusId().equals("8") || sp.getStatusId().equals("9") || sp.getStatusId().equals("10"))
                result = true;
        }
        
        return result;
    }

    /**
     * Returns the students, in display order, that pass isDownloadable for the current mode; each
     * check runs two DAO lookups per student.
     */
    final List getDownloadableStudents() {
        List result = new ArrayList();
        
        QuestionItem student;
        String studentId;
        boolean b;
        Iterator<QuestionItem> it = students.iterator();
        while(it.hasNext()) {
            student = it.next();
            studentId = student.getQuestionId();
            b = isDownloadable(studentId);
            if(b) {
                result.add(student);
            }
        }
        
        return result;
    }

    /**
     * Every listed field is required; a missing one throws JSONException, nothing is saved and
     * WHAT_ERROR_INFO is posted. assignList is cleared first, so after such a failure it may hold
     * only part of the response.
     */
    final void parseAssignList(String jsonStr) {

        try {
            String classId2 = session.getCurrentClass().getId();
            JSONArray aList = new JSONObject(jsonStr).getJSONArray("assignList");
            assignList.clear();
            for (int i = 0; i < aList.length(); ++i) {
                JSONObject item = aList.getJSONObject(i);
                // Assignment, class, teacher and name come from this screen's state rather than
                // the reply, so every saved item belongs to the assignment being viewed.
                AssignmentItem a = new AssignmentItem();
                a.setClassId(classId2);
                a.setTeacherId(AppSession.getInstance().getUserId());
                a.setAssignmentId(assignmentId);
                a.setAssignmentName(assignmentInfo.getAssignmentName());
                a.setBeginSubmitTime(item.getString("beginSubmitTime"));
                a.setStatusId(item.getString("statusId"));
                a.setBeginSendbackTime(item.getString("beginSendbackTime"));
                a.setCycleCount(item.getString("cycleCount"));
                a.setEndSendbackTime(item.getString("endSendbackTime"));
                a.setAssignTime(item.getString("assignTime"));
                a.setEndAnswerTime(item.getString("endAnswerTime"));
                a.setStuId(item.getString("stuId"));
                a.setEndSubmitTime(item.getString("endSubmitTime"));
                a.setFileUrl(item.getString("fileUrl"));
                a.setBeginAnswerTime(item.getString("beginAnswerTime"));
                assignList.add(a);
            }
            // The stored items for this assignment, teacher and class are replaced as a whole, so
            // students missing from the reply lose their stored item.
            dataStore.clearAssignmentItems(assignmentId, session.getUserId(), classId2);
            dataStore.saveAssignmentItems(assignList);
            
            Message msg = new Message();
            msg.what = WHAT_INIT_VIEW;
            handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(WHAT_ERROR_INFO);
        } 
    }

    /**
     * Mode "1" counterpart of the mode "0" grouping: cycleCount 0 (first-round work) mostly lands
     * in the empty group, and nonzero cycleCounts are spread over the active groups. Example: item
     * 5, local 7 and cycleCount "2" give after process, while the same with cycleCount "0" gives
     * empty.
     */
    final List getNewcomeList() {
        List result = new ArrayList();
        
        QuestionItem student;
        AssignmentItem assignItem;
        StuAssignment assignment;
        String stuId;
        int state = NEWCOME_STATE_ABORT;
        List list0 = new ArrayList();
        List list1 = new ArrayList();
        List list2 = new ArrayList();
        List list3 = new ArrayList();
        List list4 = new ArrayList();
        List list5 = new ArrayList();
        HashMap records = null;
        boolean hasSetRecords = false;
        Iterator iterator = classStudents
                .iterator();
        while (iterator.hasNext()) {
            student = (QuestionItem) iterator.next();
            stuId = student.getQuestionId();

            state = NEWCOME_STATE_EMPTY;

            assignItem = MyApplication.getDao().getAssignmentItem(assignmentId,
                    AppSession.getInstance().getUserId(),
                    AppSession.getInstance().getCurrentClass().getId(), stuId);
            if (assignItem == null)
                state = NEWCOME_STATE_EMPTY;
            else if ((Integer.parseInt(assignItem.getStatusId()) == 0)
                    || (Integer.parseInt(assignItem.getStatusId()) == 1))
                state = NEWCOME_STATE_EMPTY;
            else if (Integer.parseInt(assignItem.getStatusId()) == 4) {
                if (Integer.parseInt(assignItem.getCycleCount()) == 0)
                    state = NEWCOME_STATE_EMPTY;
                else
                    state = NEWCOME_STATE_IN_PROCESS;
            } else if (Integer.parseInt(assignItem.getStatusId()) == 5) {
                assignment = MyApplication.getDao().getStuAssignment(assignmentId, stuId,
                        AppSession.getInstance().getCurrentClass().getId());
                if (assignment == null) {
                    if (Integer.parseInt(assignItem.getCycleCount()) == 0)
                        state = NEWCOME_STATE_EMPTY;
                    else
                        state = NEWCOME_STATE_IN_PROCESS;
                }
                else if (Integer.parseInt(assignment.getStatusId()) == 5) {
                    if (Integer.parseInt(assignItem.getCycleCount()) == 0)
                        state = NEWCOME_STATE_EMPTY;
                    else
                        state = NEWCOME_STATE_UNLOADED;
                } else if (Integer.parseInt(assignment.getStatusId()) == 6) {
                    if (Integer.parseInt(assignItem.getCycleCount()) == 0)
                        state = NEWCOME_STATE_EMPTY;
                    else
                        state = NEWCOME_STATE_UNLOADED;
                } else if (Integer.parseInt(assignment.getStatusId()) == 7) {
                    if (Integer.parseInt(assignItem.getCycleCount()) == 0)
                        state = NEWCOME_STATE_EMPTY;
                    else
                        state = NEWCOME_STATE_AFTER_PROCESS;
                } else if (Integer.parseInt(assignItem.getCycleCount()) == 0)
                    state = NEWCOME_STATE_EMPTY;
                else
                    state = NEWCOME_STATE_IN_PROCESS;
            } else if (Integer.parseInt(assignItem.getStatusId()) == 8) {
                // Status 8 always gives unprocess, while status 9 gives empty for cycleCount 0 and
                // unprocess otherwise.
                if (Integer.parseInt(assignItem.getCycleCount()) > 0)
                    state = NEWCOME_STATE_UNPROCESS;
                else
                    state = NEWCOME_STATE_UNPROCESS;
            } else if (Integer.parseInt(assignItem.getStatusId()) == 9) {
                if (Integer.parseInt(assignItem.getCycleCount()) == 0)
                    state = NEWCOME_STATE_EMPTY;
                else
                    state = NEWCOME_STATE_UNPROCESS;
            } else if (Integer.parseInt(assignItem.getStatusId()) == 10) {
                state = NEWCOME_STATE_ABORT;
            }

            student.setState(state);

            student.setDisplayText("");
            if (state == NEWCOME_STATE_IN_PROCESS)
                list0.add(student);
            else if (state == NEWCOME_STATE_AFTER_PROCESS)
                list1.add(student);
            else if (state == NEWCOME_STATE_UNLOADED) {
                list2.add(student);
                if(!hasSetRecords){
                    records =  dataStore.getRecordMap(assignmentId);
                    hasSetRecords = true;
                }
                if(records != null){
                    int correctSum = 0;
                    int questionSum = 0;          
                    AnswerRecord ar;
                    Entry<String, AnswerRecord> entry;
                    Set<Entry<String, AnswerRecord>> set = records.entrySet();
                    Iterator<Entry<String, AnswerRecord>> stuIt = set.iterator();
                    while(stuIt.hasNext()) {
                        entry = stuIt.next();
                        ar = entry.getValue();
                        // Only records whose original needCorrect was "1" count, so the display
                        // shows progress on the answers that need re-correcting. Example: 4 such
                        // records with 1 flagged "1" shows "(1/4)".
                        if(ar.getUserId().equals(student.getQuestionId()) && ar.getOriginalNeedCorrect().equals("1")) {
                                questionSum++;
                                if(ar.getCorrectFlag().equals("1")) {
                                    correctSum++;
                            }
                        }
                    }
                    student.setDisplayText("(" + correctSum + "/" + questionSum + ")");   
                }
            } else if (state == NEWCOME_STATE_UNPROCESS)
                list3.add(student);
            else if (state == NEWCOME_STATE_ABORT)
                list4.add(student);
             else
                list5.add(student);
        }

        result.addAll(list0);
        result.addAll(list1);
        result.addAll(list2);
        result.addAll(list3);
        result.addAll(list4);
        result.addAll(list5);

        return result;
    }

    /**
     * Loads the student's answer records for this assignment and keeps those whose needCorrect in
     * the downloaded file was "1", whatever needCorrect has since been set to.
     */
    List getNeedCorrectRecords(String stuId) {
        List result = new ArrayList();
        Iterator<AnswerRecord> it = dataStore.getAnswerRecords(assignmentId, stuId).iterator();
        while (it.hasNext()) {
            AnswerRecord ar = it.next();
            if (ar.getOriginalNeedCorrect().equals("1"))
                result.add(ar);
        }
        return result;
    }

    /**
     * Mode "2" ordering. State 7 marks a local status matching the item (5/6/7 for item 5, or
     * 8/9/10 for items 8 to 10), state 6 marks an item at status 4 or later without such a match,
     * and state 5 marks no item or status 0 or 1. Groups are listed 7, then 6, then 5, each
     * keeping classStudents order.
     */
    final List getSortedStudents() {
        List definedList = new ArrayList();
        List sortList = new ArrayList();
        List sortList2 = new ArrayList();
        List temp1 = new ArrayList();
        
        QuestionItem student;
        StuAssignment assignment;
        AssignmentItem assignItem;
        String stuId;
        int state = 5;
        Iterator iterator = classStudents
                .iterator();
        while (iterator.hasNext()) {
            student = (QuestionItem) iterator.next();
            stuId = student.getQuestionId();

            state = 5;

            assignItem = MyApplication.getDao().getAssignmentItem(assignmentId,
                    AppSession.getInstance().getUserId(),
                    AppSession.getInstance().getCurrentClass().getId(), stuId);
            if (assignItem == null)
                state = 5;
            else if ((Integer.parseInt(assignItem.getStatusId()) == 0)
                    || (Integer.parseInt(assignItem.getStatusId()) == 1))
                state = 5;
            else if (Integer.parseInt(assignItem.getStatusId()) == 4) {
                state = 6;
            } else if (Integer.parseInt(assignItem.getStatusId()) == 5) {
                assignment = MyApplication.getDao().getStuAssignment(assignmentId, stuId,
                        AppSession.getInstance().getCurrentClass().getId());
                if (assignment == null)
                    state = 6;
                else if (Integer.parseInt(assignment.getStatusId()) == 5
                        || Integer.parseInt(assignment.getStatusId()) == 6
                        || Integer.parseInt(assignment.getStatusId()) == 7)
                    state = 7;
                else
                    state = 6;
                
            } else if (Integer.parseInt(assignItem.getStatusId()) == 8
                    || Integer.parseInt(assignItem.getStatusId()) == 9
                    || Integer.parseInt(assignItem.getStatusId()) == 10) {
                assignment = MyApplication.getDao().getStuAssignment(assignmentId, stuId,
                        AppSession.getInstance().getCurrentClass().getId());
                if (assignment == null)
                    state = 6;
                else if (Integer.parseInt(assignment.getStatusId()) == 8
                        || Integer.parseInt(assignment.getStatusId()) == 9
                        || Integer.parseInt(assignment.getStatusId()) == 10)
                    state = 7;
                else
                    state = 6;
            }

            student.setState(state);

            if (state == 7)
                sortList.add(student);
            else if (state == 6)
                sortList2.add(student);
            else
                temp1.add(student);
        }

        definedList.addAll(sortList);
        definedList.addAll(sortList2);
        definedList.addAll(temp1);

        return definedList;
    }

    /**
     * Mode "1" returns questions itself, not a copy; mode "2" goes through getAssignmentEntries.
     */
    List getQuestionDisplayList() {
        if (!watchMode.equals("0"))
            return watchMode.equals("1") ? questions : watchMode.equals("2") ? getAssignmentEntries() : null;

        List result = new ArrayList();
        // The copy shares the AssignmentEntry objects, so setState and setDisplayText below also
        // change the entries in questions.
        result.addAll(questions);
        // The questions are scored against the students downloadable in the current mode, and the
        // record map is loaded once for all entries.
        List downloadable = getDownloadableStudents();
        int size = downloadable.size();
        HashMap records = dataStore.getRecordMap(assignmentId);
        Iterator it = result.iterator();
        while (it.hasNext()) {
            AssignmentEntry entry = (AssignmentEntry) it.next();
            int correctCount = countCorrectAnswers(entry.getId(), downloadable, records);
            // With no downloadable students every entry gets state 8 and no text. A count equal to
            // the number of downloadable students gives state 10 with the complete label, and
            // anything else gives state 9 with "(correct/total)". Example: 4 students with 2
            // correct shows "(2/4)".
            if (size == 0) {
                entry.setState(8);
                entry.setDisplayText("");
            } else if (size == correctCount) {
                entry.setState(10);
                entry.setDisplayText(getString(R.string.show_state_ques_complete));
            } else {
                entry.setState(9);
                entry.setDisplayText("(" + correctCount + "/" + size + ")");
            }
        }
        return result;
    }

    /**
     * Position of the entry with this id in questions, or -1 if absent.
     */
    int indexOfEntry(String entryId) {
        for (int i = 0; i < questions.size(); i++) {
            if (((AssignmentEntry) questions.get(i)).getId().equals(entryId))
                return i;
        }
        return -1;
    }

    /**
     * Mode "0" shows the list switch, download, upload and auto-correct buttons. Mode "1" keeps
     * only download and upload. Mode "2" shows the list switch, download and statistics. Any other
     * value leaves visibility unchanged.
     */
    final void updateButtonVisibility() {
        if (watchMode.equals("0")) {
            changeListBtn.setVisibility(View.VISIBLE);
            newcomeBtn.setVisibility(View.VISIBLE);
            unloadBtn.setVisibility(View.VISIBLE);
            autoCorrectBtn.setVisibility(View.VISIBLE);
            seeStatBtn.setVisibility(View.GONE);
        } else if (watchMode.equals("1")) {
            changeListBtn.setVisibility(View.GONE);
            newcomeBtn.setVisibility(View.VISIBLE);
            unloadBtn.setVisibility(View.VISIBLE);
            autoCorrectBtn.setVisibility(View.GONE);
            seeStatBtn.setVisibility(View.GONE);
        } else if (watchMode.equals("2")) {
            changeListBtn.setVisibility(View.VISIBLE);
            newcomeBtn.setVisibility(View.VISIBLE);
            unloadBtn.setVisibility(View.GONE);
            autoCorrectBtn.setVisibility(View.GONE);
            seeStatBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Position of the student with this id in students, or -1 if absent.
     */
    int indexOfStudent(String studentId) {
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).getQuestionId().equals(studentId))
                return i;
        }
        return -1;
    }

    /**
     * The active mode's radio text is white and the other two use the brown color resource; an
     * unknown mode changes nothing.
     */
    final void updateModeColors() {
        if (watchMode.equals("0")) {
            correctRadio.setTextColor(Color.WHITE);
            rectifyRadio.setTextColor(getResources().getColor(
                    R.color.ac_watch_mode_btn_brown));
            checkRadio.setTextColor(getResources().getColor(
                    R.color.ac_watch_mode_btn_brown));
        } else if (watchMode.equals("1")) {
            correctRadio.setTextColor(getResources().getColor(
                    R.color.ac_watch_mode_btn_brown));
            rectifyRadio.setTextColor(Color.WHITE);
            checkRadio.setTextColor(getResources().getColor(
                    R.color.ac_watch_mode_btn_brown));
        } else if (watchMode.equals("2")) {
            correctRadio.setTextColor(getResources().getColor(
                    R.color.ac_watch_mode_btn_brown));
            rectifyRadio.setTextColor(getResources().getColor(
                    R.color.ac_watch_mode_btn_brown));
            checkRadio.setTextColor(Color.WHITE);
        }
    }

    /**
     * Drops a call that AppUtils.isFastDoubleClick reports as too soon after the last one, then
     * syncs.
     */
    final void refreshIfOnline() {
        if (AppUtils.isFastDoubleClick())
            return;

        syncAssignments();
    }

    /**
     * Recounts download candidates for the current mode and writes the count after a
     * mode-dependent label ("can download" in mode "2", "new come" otherwise).
     */
    void updateNewcomeCount() {
        List list = new ArrayList();
        list = getDownloadCandidates();
        newcomeCount = list.size();
        if (newcomeBtn != null) {
            if (watchMode.equals("2"))
                newcomeBtn.setText(getResources().getString(R.string.can_download) + newcomeCount);
            else
                newcomeBtn.setText(getResources().getString(R.string.new_come) + newcomeCount);
        }
    }

    /**
     * Offline, the view is just rebuilt from local data. Online, every call starts a new thread;
     * refreshIfOnline adds the isFastDoubleClick guard, but onResume calls this directly.
     */
    final void syncAssignments() {
        if(AppSession.getInstance().isOffline()){
            Message msg = new Message();
            msg.what = WHAT_INIT_VIEW;
            handler.sendMessage(msg);
        } else{
            ChooseRefreshRunnable refresh = new ChooseRefreshRunnable(this);
            Thread downloadlistThread = new Thread(refresh);
            downloadlistThread.start();
        }
    }

    /**
     * Recounts the upload list for the current mode and shows the count on unloadBtn, if the
     * button exists.
     */
    void updateUnloadCount() {
        List list = new ArrayList();
        list = getUnloadList();
        unloadCount = list.size();
        if (unloadBtn != null) {
            unloadBtn.setText(getResources().getString(R.string.wait_for_upload) + unloadCount);
        }
    }

    /**
     * Returns the AssignmentItems of students whose local status is 7 (fully corrected) and whose
     * cycleCount fits the mode: 0 for mode "0", above 0 for mode "1". Mode "2" never adds any,
     * matching the hidden upload button there.
     */
    final List getUnloadList() {
        List result = new ArrayList();
        String userId = session.getUserId();
        QuestionItem student;
        boolean b = false;
        
        Iterator<QuestionItem> it = students.iterator();
        while(it.hasNext()) {
            student = it.next();
            String assignmentId2 = assignmentId;
            String classId2 = AppSession.getInstance().getCurrentClass().getId();
            String stuId = student.getQuestionId();
            StuAssignment assignment = dataStore.getStuAssignment(assignmentId2, stuId, classId2);
            b = false;
            if (assignment != null && Integer.parseInt(assignment.getStatusId()) == 7)
                b = true;
            if (b) {
                String id = student.getQuestionId();
                AssignmentItem assignment2 =
                        dataStore.getAssignmentItem(assignmentId, userId, classId, id);
                if (assignment2 != null) {
                    int cycleCount = 0;
                    // An empty cycleCount counts as 0 here instead of being parsed.
                    if (assignment2.getCycleCount().equals(""))
                        cycleCount = 0;
                    else
                        cycleCount = Integer.parseInt(assignment2.getCycleCount());

                    if (watchMode.equals("1")) {
                        if (cycleCount>0)
                            result.add(assignment2);
                    } else if (watchMode.equals("0")) {
                        if (cycleCount==0)
                            result.add(assignment2);
                    } 
                }
            }
        }

        return result;
    }

    /**
     * Returns AssignmentItems that the current mode could still fetch, the opposite of
     * isDownloadable for most statuses. Status 0 or 1 never qualifies. Items 8 to 10 qualify only
     * in mode "2".
     */
    final List getDownloadCandidates() {
        List list = new ArrayList();
        String userId = session.getUserId();
        QuestionItem student;
        boolean result = false;
        String assignmentId2;
        String sessionUserId;
        String classId2;
        String stuId;
        AssignmentItem assignItem;
        StuAssignment assignment;
        Iterator<QuestionItem> it = students.iterator();
        while(it.hasNext()) {
            student = it.next();
            result = false;
            assignmentId2 = assignmentId;
            sessionUserId = AppSession.getInstance().getUserId();
            classId2 = AppSession.getInstance()
                    .getCurrentClass().getId();
            stuId = student.getQuestionId();

            assignItem = MyApplication.getDao().getAssignmentItem(assignmentId2,
                    sessionUserId, classId2, stuId);
            if (assignItem != null) {
                if ((Integer.parseInt(assignItem.getStatusId()) == 0)
                        || (Integer.parseInt(assignItem.getStatusId()) == 1))
                    result = false;
                else if (Integer.parseInt(assignItem.getStatusId()) == 4) {
                    // Status 4 is never held locally. Mode "0" needs cycleCount 0, mode "1" a
                    // nonzero one, and mode "2" accepts any.
                    if (watchMode.equals("0")) {
                        if (Integer.parseInt(assignItem.getCycleCount()) == 0)
                            result = true;
                    } else {
                        if(watchMode.equals("1")){
                            if ((Integer.parseInt(assignItem.getCycleCount()) != 0))
                                result = true;
                        }else
                            result = true;
                    }
                } else if (Integer.parseInt(assignItem.getStatusId()) == 5) {
                    assignment = MyApplication.getDao().getStuAssignment(assignmentId2, stuId, classId2);
                    if (assignment == null) {
                        if (watchMode.equals("0")) {
                            if (Integer.parseInt(assignItem.getCycleCount()) == 0)
                                result = true;
                        }else
                        {
                            if(watchMode.equals("1")){
                                if (Integer.parseInt(assignItem.getCycleCount()) != 0)
                                    result = true;
                            }else
                                result= true;
                        }
                    }
                    else if (Integer.parseInt(assignment.getStatusId()) == 5
                            || Integer.parseInt(assignment.getStatusId()) == 6
                            || Integer.parseInt(assignment.getStatusId()) == 7)
                        result = false;
                    else {
                        if (watchMode.equals("0")) {
                            if (Integer.parseInt(assignItem.getCycleCount()) == 0)
                                result = true;
                        }else
                        {
                            if( watchMode.equals("1")){
                                if (Integer.parseInt(assignItem.getCycleCount()) != 0)
                                    result = true;
                            }else
                                result = true;
                        }
                    }
                } else if (Integer.parseInt(assignItem.getStatusId()) == 8
                        || Integer.parseInt(assignItem.getStatusId()) == 9
                        || Integer.parseInt(assignItem.getStatusId()) == 10) {
                    // In mode "2" items 8 to 10 are offered unless the local status already
                    // matches 8, 9 or 10. Example: item 9 with no local row is offered.
                    if((!watchMode.equals("0")) && (!watchMode.equals("1"))){
                        assignment = MyApplication.getDao().getStuAssignment(assignmentId2, stuId, classId2);
                        if(assignment == null){
                            result = true;
                        } else{
                            if(Integer.parseInt(assignment.getStatusId()) == 8 || Integer.parseInt(assignment.getStatusId()) == 9 ||
                                    Integer.parseInt(assignment.getStatusId()) == 10){
                                result = false;
                            } else{
                                result = true;
                            }
                        }
                    } else
                        result = false;
                }
            }
            // The item is looked up again with the classId field and added only if found, so the
            // list holds DAO rows rather than the student objects.
            if (result) {
                AssignmentItem j = dataStore.getAssignmentItem(assignmentId,
                        userId, classId, student
                                .getQuestionId());
                if (j != null)
                    list.add(j);
            }
        }

        return list;
    }

    /**
     * Spinner style and not cancelable, so the dialog stays up until dismissProgress is called.
     */
    final void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
        progressDialog.setIndeterminate(false); //设置ProgressDialog 的进度条是否不使用明确的进度范围

        progressDialog.setCancelable(false); //设置设置ProgressDialog 是否可以按退回按键取消
    }

    /**
     * Returns both selections to the "0" and -1 sentinels used elsewhere for "nothing selected".
     */
    void resetSelection() {
        currentStuId = "0";
        currentQuestionId = "0";
        selectedStudentIndex = -1;
        selectedQuestionIndex = -1;
    }

    /**
     * Safe to call at any time: a missing or hidden dialog is ignored.
     */
    final void dismissProgress() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Marks a download as running, so uploads are refused until finishDownloadIfDone.
     */
    static void prepareDownload(ChooseActivity activity) {
        activity.isDownloading = true;
    }

    /**
     * Marks an upload as running, so downloads are refused until finishSubmitIfDone.
     */
    void prepareSync() {
        isSubmitting = true;
        submitFailed = false;
    }

    /**
     * When no downloads remain, the progress text is hidden, the downloading flag is cleared, the
     * spinner is closed and WHAT_INIT_VIEW is posted to rebuild the lists. With downloads still
     * pending nothing happens.
     */
    void finishDownloadIfDone() {
        if (pendingDownloadCount <= 0) {
            if (progressInfoView != null)
                progressInfoView.setVisibility(View.GONE);
            isDownloading = false;
            dismissProgress();
            Message msg = new Message();
            msg.what = WHAT_INIT_VIEW;
            handler.sendMessage(msg);
        }
    }

    /**
     * Reports success (when no upload failed) and starts a fresh sync once every pending submit is
     * counted down.
     */
    void finishSubmitIfDone() {
        if (pendingSubmitCount <= 0) {
            dismissProgress();
            isSubmitting = false;
            if (!submitFailed)
                Toast.makeText(this, getString(R.string.submit_succeed), Toast.LENGTH_SHORT).show();
            refreshIfOnline();
        }
    }

    /**
     * Dispatches a click on the id of the clicked view; ids without a case are ignored.
     */
    public void doBtnAction(View v) {
        int buttonId = v.getId();
        switch (buttonId) {
        case R.id.ll_ach_back: {
            onBackPressed();
            break;
        }

        case R.id.btn_ach_unload: {
            if (AppSession.getInstance().isOffline()){
                Toast.makeText(this, getString(R.string.offline_can_not_upload), Toast.LENGTH_SHORT).show();
                break;
            }
            // unloadCount is the cached value from updateUnloadCount, so the dialog opens only if
            // the last recount found something. The list itself is fetched again here.
            if (unloadCount > 0) {
                List list1=new ArrayList();
                list1 = getUnloadList();
                unloadAdapter.setData(list1, students);
                unloadSelected.clear();
                unloadSelected.addAll(unloadAdapter.getItems());
                // Every item starts selected, so the choose-all button is switched to its "no
                // choose all" text.
                unloadAdapter.selectAll();
                if(chooseAllUnloadBtn != null) {
                    chooseAllUnloadBtn.setText(getResources().getText(R.string.no_choose_all));
                }
                unloadDialog.show();
            }
            break;
        }
        case R.id.btn_ach_newcome: {
            if (AppSession.getInstance().isOffline()){
                Toast.makeText(this, getString(R.string.offline_can_not_download), Toast.LENGTH_SHORT).show();
                break;
            }
            // Same flow as the upload dialog, using the cached newcomeCount and a fresh
            // getDownloadCandidates list.
            if (newcomeCount > 0) {
                List list1=new ArrayList();
                list1=getDownloadCandidates();
                newcomeAdapter.setData(list1, students);
                newcomeSelected.clear();
                newcomeSelected.addAll(newcomeAdapter.getItems());
                newcomeAdapter.selectAll();
                if (newcomeChooseAllBtn != null) {
                    newcomeChooseAllBtn.setText(getResources().getText(R.string.no_choose_all));
                }
                newcomeDialog.show();
            }
            break;
        }

        // Auto-correct runs on a new thread each time, guarded only by AppUtils.isFastDoubleClick().
        case R.id.btn_ach_autocorrect: {
            if (!AppUtils.isFastDoubleClick()) {
                ChooseLoadRunnable loadQuestionRunable = new ChooseLoadRunnable(this);
                Thread loadQuestionThread = new Thread(loadQuestionRunable);
                loadQuestionThread.start();
            }
            break;
        }

        case R.id.btn_ach_see_tj: {
            if(!AppUtils.isFastDoubleClick()) {
                // The statistics page gets assignment, teacher, class, language and session token
                // as query parameters and opens in WebViewActivity.
                String asmId = assignmentId;
                String clsId = classId;
                String teaId = session.getUserId();
                String tokenId = session.getTokenId();
                // Any English locale (en, en_US, ...) gives "en"; every other locale sends "zh".
                String lang = getResources().getConfiguration().locale.getLanguage().equals("en") ? "en":"zh";
                String url = MyApplication.getServerUrl()
                        + "/cloudmate/teacherassignmentstatisticsaction?assignmentStatistics&asmId=" + asmId
                        + "&teaId=" + teaId + "&clsId=" + clsId + "&lang=" + lang + "&tokenId=" + tokenId;
                Intent intent = new Intent();
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
            break;
        }

        case R.id.btn_ach_refresh: {
            refreshIfOnline();
            break;
        }

        case R.id.rb_ach_change_stu_ques: {
            // In mode "1" only the button text is reset and the student grid stays in view; the
            // other modes toggle between the two grids through stuListState.
            if (watchMode.equals("1")) {
                changeListBtn.setText(getResources().getText(R.string.change_to_ques_list));
            }
            else if (stuListState == 0) {
                stuListState = 1;
                pullRefreshGrid.setVisibility(View.GONE);
                questionGrid.setVisibility(View.VISIBLE);
                changeListBtn.setText(getResources().getText(R.string.change_to_stu_list));
            } else {
                stuListState = 0;
                pullRefreshGrid.setVisibility(View.VISIBLE);
                questionGrid.setVisibility(View.GONE);
                changeListBtn.setText(getResources().getText(R.string.change_to_ques_list));
            }

            break;
        }
        }
    }

    // ##################Life_Cycler of Activity##################
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_choose);

        // watchMode must be set before the adapters are built, because they receive it as a
        // constructor argument.
        watchMode = "0";
        session = AppSession.getInstance();
        dataStore = MyApplication.getDao();
        assignmentId = getIntent().getStringExtra("assignmentId");
        classId = session.getCurrentClass().getId();
        assignmentInfo = dataStore.getAssignmentInfo(assignmentId, session.getUserId(), classId);


        // Only students of the current class are kept, so the display lists never show another
        // class.
        List list = new ArrayList();
        QuestionItem item;
        // Only students of the current class are kept for the per-student lists.
        Iterator<QuestionItem> iterator = session.getStudentList()
                .iterator();
        while (iterator.hasNext()) {
            item = (QuestionItem) iterator.next();
            if (item.getClassId().equals(classId))
                list.add(item);
        }
        classStudents = list;
        // students starts empty, and this same list object is handed to every adapter, so it must
        // be changed in place rather than replaced.
        students = new ArrayList();
        questions = dataStore.getAssignmentEntries(assignmentId, session.getUserId());
        allQuestions = new ArrayList();
        allQuestions.addAll(questions);
        currentStuId="0";
        currentQuestionId="0";
        pendingDownloadCount=0;
        pendingSubmitCount=0;

        stuListState = 0;
        selectedStudentIndex = -1;
        selectedQuestionIndex = -1;
        assignList = new ArrayList();
        newcomeSelected = new ArrayList();
        unloadSelected = new ArrayList();
        selectedList = new ArrayList();
        isLoading=false;
        submittingInfo=getResources().getString(R.string.submitting_info);
        autoCorrectingInfo=getResources().getString(R.string.autocorrectting_info);
        downloadingInfo=getResources().getString(R.string.downloadling_info);
        isDownloading=false;
        isSubmitting=false;

        changeListBtn = (Button) findViewById(R.id.rb_ach_change_stu_ques);
        watchModeGroup = (RadioGroup) findViewById(R.id.rg_ach_watch_mode);
        correctRadio = (RadioButton) findViewById(R.id.rb_ach_correct);
        rectifyRadio = (RadioButton) findViewById(R.id.rb_ach_rectify);
        checkRadio = (RadioButton) findViewById(R.id.rb_ach_check);
        newcomeBtn = (Button) findViewById(R.id.btn_ach_newcome);
        unloadBtn = (Button) findViewById(R.id.btn_ach_unload);
        progressInfoView = (TextView) findViewById(R.id.tv_ach_progressInfo);
        asmInfoView = (TextView) findViewById(R.id.tv_ach_asm_info1);
        autoCorrectBtn = (Button) findViewById(R.id.btn_ach_autocorrect);
        seeStatBtn = (Button) findViewById(R.id.btn_ach_see_tj);

        watchModeGroup.setOnCheckedChangeListener(new ModeCheckedListener(this));

        pullRefreshGrid = (PullToRefreshGridView) findViewById(R.id.ach_pull_to_refresh_listview);
        pullRefreshGrid.setOnRefreshListener(new ChooseRefreshListener(this));
        studentGrid = pullRefreshGrid.getRefreshableView();
        // The student grid is fixed at seven columns.
        studentGrid.setNumColumns(7);
        // The student adapter, the question adapter and both dialog adapters all receive the same
        // students list, so they see whatever later rebuilds put into it in place.
        studentAdapter = new StudentChoiceAdapter(this, students, assignmentInfo,
                watchMode);
        studentGrid.setAdapter(studentAdapter);
        studentGrid
                .setOnItemClickListener(new ChooseItemClickListener(this));

        questionGrid = (GridView) findViewById(R.id.gw_ach_ques_list);
        questionAdapter = new QuestionChoiceAdapter(this, questions, students,
                assignmentInfo, watchMode);
        questionGrid.setAdapter(questionAdapter);
        questionGrid.setOnItemClickListener(new ChooseItemClickListener2(this));

        createProgressDialog();

        // The download dialog: multiple-choice list, OK, cancel and choose-all buttons, each wired
        // to its own listener class.
        LayoutInflater li = LayoutInflater.from(this);
        View layout1 = li.inflate(R.layout.view_dialog_download_choice, null);
        ListView classListView = (ListView) layout1.findViewById(R.id.lv_vddc_class);
        Button okBtn = (Button) layout1.findViewById(R.id.btn_vddc_ok);
        Button cancelBtn = (Button) layout1.findViewById(R.id.btn_vddc_cancel);
        newcomeChooseAllBtn = (Button) layout1.findViewById(R.id.btn_vddc_choose_all);
        List<QuestionItem> newcomeList = new ArrayList<QuestionItem>();
        newcomeAdapter = new StudentCheckAdapter(this, newcomeList, students);
        classListView.setAdapter(newcomeAdapter);
        classListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        classListView.setOnItemClickListener(new ChooseStuCheckListener(this));
        okBtn.setOnClickListener(new ChooseConfirmClickListener(this));
        cancelBtn.setOnClickListener(new ChooseDismissClickListener(this));
        newcomeChooseAllBtn.setOnClickListener(new ChooseAllClickListener(this));

        newcomeDialog = new Dialog(this, R.style.dialog);
        newcomeDialog.setContentView(layout1);
        android.view.WindowManager.LayoutParams params = newcomeDialog.getWindow().getAttributes();
        // Width is 400 dp converted to pixels and height comes from the home_dialog_height
        // dimension; both are written into the window's attribute object.
        params.width = AppUtils.dpToPx(this, 400.0F);
        params.height = (int) getResources().getDimension(R.dimen.home_dialog_height);

        li = LayoutInflater.from(this);
        // The upload dialog mirrors the download dialog with its own adapter and listeners.
        View layout2 = li.inflate(R.layout.view_dialog_upload_choice, null);
        ListView paperListView = (ListView) layout2.findViewById(R.id.lv_vduc_class);
        Button okBtn2 = (Button) layout2.findViewById(R.id.btn_vduc_ok);
        Button cancelBtn2 = (Button) layout2.findViewById(R.id.btn_vduc_cancel);
        chooseAllUnloadBtn = (Button) layout2.findViewById(R.id.btn_vduc_choose_all);
        List<QuestionItem> unloadList = new ArrayList<QuestionItem>();
        unloadAdapter = new StudentCheckAdapter(this, unloadList, students);
        paperListView.setAdapter(unloadAdapter);
        paperListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        paperListView.setOnItemClickListener(new ChoosePaperCheckListener(this));
        okBtn2.setOnClickListener(new ConfirmChooseListener(this));
        cancelBtn2.setOnClickListener(new CancelClickListener(this));
        chooseAllUnloadBtn.setOnClickListener(new SelectAllClickListener(this));

        unloadDialog = new Dialog(this, R.style.dialog);
        unloadDialog.setContentView(layout2);
        android.view.WindowManager.LayoutParams params2 = unloadDialog.getWindow().getAttributes();
        params2.width = AppUtils.dpToPx(this, 400.0F);
        params2.height = (int) getResources().getDimension(R.dimen.home_dialog_height);

        // Only the header and radio colors are set here; the lists are first filled after
        // syncAssignments runs in onResume.
        updateAsmInfo();
        updateModeColors();
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before destruction so it is not left attached to the
        // closing activity's window.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key code read is not used, and every key goes to the default handling.
        event.getKeyCode();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.applyScreenSettings(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The auto-judge preference is reloaded before syncing, so a changed setting applies to
        // the next auto-correct run.
        autoJudgeRectify=sp.getBoolean("is_auto_judge_rectify", true);
        // Every resume re-syncs: offline it only rebuilds the view, and online it starts a new
        // refresh thread.
        syncAssignments();
    }
}
