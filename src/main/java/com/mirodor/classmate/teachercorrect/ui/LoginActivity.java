/*
 * Signs a teacher in online or against accounts stored in AssignmentDao, then fills the class,
 * student, remark, subject, textbook, chapter and section lists taken from AppSession. Online
 * login starts LoginRunnable on a new thread. The static helpers login, fetchTeacherInfo,
 * restoreSelectedClass and the save*List methods take the activity as an argument and send
 * failures to messageHandler as what 2 (with an "info" text) or what 3. Offline login checks the
 * typed password against the stored account row and reloads every list from the database. The
 * screen switches between the login panel and a class-choice panel, and a stored selected class
 * goes straight to HomeActivity.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirodor.classmate.teachercorrect.AppSession;
import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.SysApplication;
import com.mirodor.classmate.teachercorrect.data.AssignmentDao;
import com.mirodor.classmate.teachercorrect.data.model.Account;
import com.mirodor.classmate.teachercorrect.data.model.Chapter;
import com.mirodor.classmate.teachercorrect.data.model.ClassInfo;
import com.mirodor.classmate.teachercorrect.data.model.ClassInfo2;
import com.mirodor.classmate.teachercorrect.data.model.LanguageItem;
import com.mirodor.classmate.teachercorrect.data.model.QuestionItem;
import com.mirodor.classmate.teachercorrect.data.model.Section;
import com.mirodor.classmate.teachercorrect.data.model.Textbook;
import com.mirodor.classmate.teachercorrect.common.AppUtils;
import com.mirodor.classmate.teachercorrect.common.MyApplication;
import com.mirodor.classmate.teachercorrect.ui.adapter.ClassListAdapter;
import com.mirodor.classmate.teachercorrect.ui.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 */
public class LoginActivity extends Activity {

    static final String logTag = "TEAASM-" + LoginActivity.class.getSimpleName();
    String account;
    String password;
    /**
     * Holds the id of the class flagged as selected in the local database, as found by
     * restoreSelectedClass; it is null when none is stored.
     */
    String selectedClassId;
    /**
     * Gets what 2 with an "info" string in its bundle for server-side or local account errors, and
     * what 3 when an HTTP request returns null.
     */
    Handler messageHandler = new LoginHandler(this);
    AppSession teacherSession;
    AssignmentDao dataAccess;
    private ClassListAdapter classAdapter;
    ProgressDialog progressDialog;
    /**
     * These lists are taken from AppSession in onCreate and afterwards only cleared and refilled,
     * never reassigned.
     */
    List<ClassInfo> classList;
    List<LanguageItem> remarkList;
    List<ClassInfo2> subjectList;
    List<Textbook> textbookList;
    List<QuestionItem> studentList;
    List<Chapter> chapterList;
    List<Section> sectionList;
    private LinearLayout loginLayout;
    private LinearLayout classLayout;
    private EditText accountInput;
    private EditText passwordInput;
    private Button languageButton;
    private Button loginButton;
    private Button offlineLoginButton;
    private TextView chooseClassText;
    TextView serverText;

    /**
     * 显示进度条，未初始化时先初始化
     */
    static void showProgressDialog(LoginActivity activity) {
        // Lazy creation covers a call before initProgressDialog has run; show is skipped when the
        // dialog is already up or the activity is finishing.
        if (activity.progressDialog == null) {
            activity.initProgressDialog();
        }
        if (!activity.progressDialog.isShowing() && !activity.isFinishing()) {
            activity.progressDialog.show();
        }
    }

    /**
     * 保存密码
     *
     * @param password
     */
    private void savePassword(String password) {
        // onCreate reads this key back to prefill the field and to decide on auto-login, and
        // ChooseHandler sets it to "" on a forced logout.
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("defaultPassword", password);
        editor.commit();
    }

    /**
     * @param isLogin 是否是登陆界面
     */
    private void showLoginPanel(boolean isLogin) {
        if (isLogin) {//为真，说明现在是登陆界面，将输入账号的界面显示出来，切换语言的按钮显示出来
            classLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            languageButton.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.GONE);
            languageButton.setVisibility(View.GONE);
            classLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 尝试登录
     */
    private void attemptLogin() {
        // 防止重复点击
        if (AppUtils.isFastDoubleClick()) {
            return;
        }

        // 获取输入参数
        account = accountInput.getText().toString();
        password = passwordInput.getText().toString();

        // An empty account or password stops here with a toast, before any thread starts.
        if (account == null || account.equals("") || password == null || password.equals("")) {
            Toast.makeText(LoginActivity.this,
                    getString(R.string.account_or_password_is_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // Each click that passes the guards starts a new thread running LoginRunnable; the
        // fast-double-click check above limits rapid duplicates.
        new Thread(new LoginRunnable(this)).start();
    }

    /**
     * Every key is read with getString or getJSONArray, so a missing key or a wrong type throws
     * JSONException out to the caller.
     */
    final void parseTeacherInfo(String json) throws JSONException {
        JSONObject jsonObj = new JSONObject(json);
        String tempSchoolId = jsonObj.getString("schoolId");
        String tempSchoolName = jsonObj.getString("schoolName");
        teacherSession.setSchoolId(tempSchoolId);
        teacherSession.setSchoolName(tempSchoolName);

        // Each group is cleared just before it is refilled, so an exception in a later group
        // leaves the earlier groups already replaced and the later ones unchanged.
        classList.clear();
        studentList.clear();
        JSONArray jsonArrClr = jsonObj.getJSONArray("classList");
        for (int i = 0; i < jsonArrClr.length(); i++) {
            JSONObject jsonObjCl = jsonArrClr.getJSONObject(i);
            ClassInfo classInfo = new ClassInfo();
            // Each class copies the teacher's userId and the school id and name from the top of
            // the response.
            classInfo.setTeacherId(teacherSession.getUserId());
            classInfo.setSchoolId(tempSchoolId);
            classInfo.setSchoolName(tempSchoolName);
            classInfo.setId(jsonObjCl.getString("classId"));
            classInfo.setName(jsonObjCl.getString("className"));
            // Students are kept twice: nested under their ClassInfo and flattened into studentList
            // so the flat list can be saved in one call.
            List<QuestionItem> tempStuItems = new ArrayList<QuestionItem>();
            JSONArray jsonArrStu = jsonObjCl.getJSONArray("studentList");
            tempStuItems.clear();
            for (int j = 0; j < jsonArrStu.length(); j++) {
                JSONObject jsonObjStu = jsonArrStu.getJSONObject(j);
                QuestionItem stuInfo = new QuestionItem();
                stuInfo.setUserId(teacherSession.getUserId());
                stuInfo.setClassId(jsonObjCl.getString("classId"));
                stuInfo.setClassName(jsonObjCl.getString("className"));
                // The student's id goes into setQuestionId, and the class id and name are repeated
                // on every student record.
                stuInfo.setQuestionId(jsonObjStu.getString("studentId"));
                stuInfo.setName(jsonObjStu.getString("studentName"));
                stuInfo.setGender(jsonObjStu.getString("gender"));
                tempStuItems.add(stuInfo);
            }
            classInfo.setStudents(tempStuItems);
            studentList.addAll(tempStuItems);
            classList.add(classInfo);
        }

        remarkList.clear();
        JSONArray jsonArrRmk = jsonObj.getJSONArray("remarkList");
        for (int i = 0; i < jsonArrRmk.length(); i++) {
            JSONObject jsonObjRmk = jsonArrRmk.getJSONObject(i);
            LanguageItem remarkItem = new LanguageItem();
            remarkItem.setUserId(teacherSession.getUserId());
            remarkItem.setId(jsonObjRmk.getString("remarkId"));
            remarkItem.setContent(jsonObjRmk.getString("remarkText"));
            remarkItem.setLanguage(jsonObjRmk.getString("remarkLang"));
            remarkList.add(remarkItem);
        }

        subjectList.clear();
        JSONArray jsonArrSubj = jsonObj.getJSONArray("subjectList");
        for (int i = 0; i < jsonArrSubj.length(); i++) {
            JSONObject jsonObjSubj = jsonArrSubj.getJSONObject(i);
            ClassInfo2 subjectInfo = new ClassInfo2();
            subjectInfo.setUserId(teacherSession.getUserId());
            subjectInfo.setId(jsonObjSubj.getString("subjectId"));
            subjectInfo.setName(jsonObjSubj.getString("subjectName"));
            subjectList.add(subjectInfo);
        }

        // These three lists are cleared together because all of them come from the nested
        // textbookList; each chapter and section is also kept under its parent.
        textbookList.clear();
        chapterList.clear();
        sectionList.clear();
        JSONArray jsonArrTexb = jsonObj.getJSONArray("textbookList");
        for (int i = 0; i < jsonArrTexb.length(); i++) {
            JSONObject jsonObjTexb = jsonArrTexb.getJSONObject(i);
            Textbook textbookItem = new Textbook();
            textbookItem.setUserId(teacherSession.getUserId());
            textbookItem.setSchoolId(tempSchoolId);
            textbookItem.setSchoolName(tempSchoolName);
            textbookItem.setId(jsonObjTexb.getString("textbookId"));
            textbookItem.setName(jsonObjTexb.getString("textbookName"));
            textbookItem.setSubjectId(jsonObjTexb.getString("subjectId"));

            List<Chapter> textChapters = new ArrayList<Chapter>();
            JSONArray jsonArrChap = jsonObjTexb.getJSONArray("chapterList");
            textChapters.clear();
            for (int j = 0; j < jsonArrChap.length(); j++) {
                JSONObject jsonObjChap = jsonArrChap.getJSONObject(j);
                Chapter item = new Chapter();
                item.setUserId(teacherSession.getUserId());
                // Chapters and sections repeat their parent's id and name, so each flat list is
                // complete on its own when it is saved.
                item.setTextbookId(jsonObjTexb.getString("textbookId"));
                item.setTextbookName(jsonObjTexb.getString("textbookName"));
                item.setId(jsonObjChap.getString("chapterId"));
                item.setName(jsonObjChap.getString("chapterName"));

                List<Section> chapterSections = new ArrayList<Section>();
                JSONArray jsonArrSect = jsonObjChap.getJSONArray("sectionList");
                chapterSections.clear();
                for (int k = 0; k < jsonArrSect.length(); k++) {
                    JSONObject jsonObjSect = jsonArrSect.getJSONObject(k);
                    Section section = new Section();
                    section.setUserId(teacherSession.getUserId());
                    section.setChapterId(jsonObjChap.getString("chapterId"));
                    section.setChapterName(jsonObjChap.getString("chapterName"));
                    section.setId(jsonObjSect.getString("sectionId"));
                    section.setName(jsonObjSect.getString("sectionName"));
                    chapterSections.add(section);
                }
                item.setSections(chapterSections);
                textChapters.add(item);
                sectionList.addAll(chapterSections);
            }
            textbookItem.setChapters(textChapters);
            textbookList.add(textbookItem);
            chapterList.addAll(textChapters);
        }
        Log.v("--00--", "获取信息成功");
    }

    final void initProgressDialog() {
        // The spinner cannot be cancelled by the user. Its message is read from resources once, so
        // doBtnAction sets it again after a language switch.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getString(R.string.logining_info));
        progressDialog.setCancelable(false);
    }

    /**
     * 切换到选择班级界面
     */
    static void showClassPanel(LoginActivity activity) {
        // This is the static route into the private showLoginPanel, used to switch to the class
        // list.
        activity.showLoginPanel(false);
    }

    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 在线登陆，成功后保存账号信息
     */
    static boolean login(LoginActivity activity) throws JSONException {
        // Returns true only when errorCode is 0. In that case it fills the session and stores the
        // account in preferences and the database.
        String loginUrl = MyApplication.getServerUrl() + "/cloudmate/mobile/TeacherLogin.action?login=";
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", activity.account);
        params.put("pwd", activity.password);
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, and then both type and androidId are left out of the request.
        if (androidId != null) {
            params.put("type", "3");
            params.put("androidId", androidId);
        }
        // Both timeouts passed to postRequest are 10000.
        String result = AppUtils.postRequest(loginUrl, params, 10000, 10000);
        boolean success;
        // A null result counts as a connection failure and is reported with what 3.
        if (result == null) {
            activity.messageHandler.sendEmptyMessage(3);
            success = false;
        } else {
            // A response that is not JSON, or that has no int errorCode, throws JSONException out
            // of login.
            JSONObject jsonObj = new JSONObject(result);
            int errorCode = jsonObj.getInt("errorCode");
            if (errorCode == 0) {
                String tokenId = jsonObj.getString("tokenId");
                String userId = jsonObj.getString("userId");
                String userName = jsonObj.getString("userName");
                // The session gets tokenId here, and fetchTeacherInfo later reads it from
                // AppSession, so login has to succeed first.
                AppSession session = AppSession.getInstance();
                session.setUserId(userId);
                session.setUserName(userName);
                session.setTokenId(tokenId);

                // 记住输入的账号和密码
                String loginAccount = activity.account;
                // The account and the password are written in two separate commits, the password
                // through savePassword.
                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(activity.getApplicationContext()).edit();
                editor.putString("defaultAccount", loginAccount);
                editor.commit();
                activity.savePassword(activity.password);

                Account accountInfo = new Account();
                accountInfo.setUserId(userId);
                accountInfo.setAccount(activity.account);
                accountInfo.setPassword(activity.password);
                accountInfo.setUserName(userName);
                // 本地已有该账号则更新，否则新增
                if (activity.dataAccess.findAccount(accountInfo.getAccount()) != null) {
                    activity.dataAccess.updateAccount(accountInfo.toContentValues(), activity.account);
                } else {
                    activity.dataAccess.insertAccount(accountInfo.toContentValues());
                }
                Log.d(logTag, "login success");
                Log.d(logTag, userId + "|" + userName);
                success = true;
            } else {
                String errorInfo = activity.getResources().getString(R.string.login_error);
                // Each error code picks its own message: 10003 gives account_not_exit, 10004 gives
                // password_not_match, and any other non-zero code keeps login_error.
                if (errorCode == 10003) {
                    errorInfo = activity.getResources().getString(R.string.account_not_exit);
                } else if (errorCode == 10004) {
                    errorInfo = activity.getResources().getString(R.string.password_not_match);
                }
                Message msg = new Message();
                msg.what = 2;
                Bundle infoData = new Bundle();
                infoData.putString("info", errorInfo);
                msg.setData(infoData);
                activity.messageHandler.sendMessage(msg);
                success = false;
            }
        }
        return success;
    }

    /**
     * 获取教师的班级、评语、科目、教材等信息
     */
    static boolean fetchTeacherInfo(LoginActivity activity) throws JSONException {
        // Sends the session tokenId and, when errorCode is 0, hands the whole response to
        // parseTeacherInfo. A null result sends what 3, a non-zero code sends what 2 with
        // login_error, and both return false.
        boolean success = false;
        String infoUrl = MyApplication.getServerUrl() + "/cloudmate/mobile/TeacherInfo.action?getTeacherInfoV2=";
        Map<String, String> params = new HashMap<String, String>();
        params.put("tokenId", AppSession.getInstance().getTokenId());
        String result = AppUtils.postRequest(infoUrl, params, 10000, 10000);
        if (result == null) {
            activity.messageHandler.sendEmptyMessage(3);
        } else {
            Log.d(logTag, result);
            if (new JSONObject(result).getInt("errorCode") == 0) {
                activity.parseTeacherInfo(result);
                success = true;
            } else {
                String errorInfo = activity.getResources().getString(R.string.login_error);
                Message msg = new Message();
                msg.what = 2;
                Bundle infoData = new Bundle();
                infoData.putString("info", errorInfo);
                msg.setData(infoData);
                activity.messageHandler.sendMessage(msg);
            }
        }
        return success;
    }

    /**
     * 恢复本地记录的已选班级
     */
    static void restoreSelectedClass(LoginActivity activity) {
        // Reset first so that a teacher with no stored selection does not keep an id left over
        // from an earlier call.
        activity.selectedClassId = null;
        // The first stored class with the selected flag wins. Its id is then looked up in the
        // parsed classList, and that instance is flagged and made the session's current class.
        for (ClassInfo storedClass : activity.dataAccess.loadClasses(activity.teacherSession.getUserId())) {
            if (storedClass.isSelected()) {
                activity.selectedClassId = storedClass.getId();
                break;
            }
        }
        // If the stored id is not in classList, nothing is flagged and the session's current class
        // is not changed.
        if (activity.selectedClassId != null) {
            for (ClassInfo aClassList : activity.classList) {
                if (aClassList.getId().equals(activity.selectedClassId)) {
                    aClassList.setSelected(true);
                    activity.teacherSession.setCurrentClass(aClassList);
                    return;
                }
            }
        }
    }

    /**
     * Each save deletes the teacher's rows by userId and then writes the in-memory list.
     * restoreSelectedClass reads the stored selected flag from these class rows, so it has to run
     * before they are replaced.
     */
    static void saveClassList(LoginActivity activity) {
        activity.dataAccess.deleteClasses(activity.teacherSession.getUserId());
        activity.dataAccess.saveClasses(activity.classList);
    }

    static void saveRemarkList(LoginActivity activity) {
        activity.dataAccess.deleteRemarks(activity.teacherSession.getUserId());
        activity.dataAccess.saveRemarks(activity.remarkList);
    }

    static void saveSubjectList(LoginActivity activity) {
        activity.dataAccess.deleteSubjects(activity.teacherSession.getUserId());
        activity.dataAccess.saveSubjects(activity.subjectList);
    }

    static void saveTextbookList(LoginActivity activity) {
        activity.dataAccess.deleteTextbooks(activity.teacherSession.getUserId());
        activity.dataAccess.saveTextbooks(activity.textbookList);
    }

    static void saveStudentList(LoginActivity activity) {
        activity.dataAccess.deleteStudents(activity.teacherSession.getUserId());
        activity.dataAccess.saveStudents(activity.studentList);
    }

    static void saveChapterList(LoginActivity activity) {
        activity.dataAccess.deleteChapters(activity.teacherSession.getUserId());
        activity.dataAccess.saveChapters(activity.chapterList);
    }

    static void saveSectionList(LoginActivity activity) {
        activity.dataAccess.deleteSections(activity.teacherSession.getUserId());
        activity.dataAccess.saveSections(activity.sectionList);
    }

    /**
     * Handles the clicks of the language, online login, offline login, web view and
     * server-settings controls by view id.
     */
    public void doBtnAction(View view) {
        switch (view.getId()) {
            case R.id.btn_al_language:
                // 切换中英文
                Configuration config = this.getResources().getConfiguration();
                SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = preferences.edit();
                // Switches between English and Locale.CHINA, so any locale that is not English
                // becomes English. The choice is stored as language 1 for Chinese and 2 for
                // English.
                if (config.locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                    config.locale = Locale.CHINA;
                    editor.putInt("language", 1);
                } else {
                    config.locale = Locale.ENGLISH;
                    editor.putInt("language", 2);
                }
                editor.commit();
                // Existing views keep their old text after the configuration changes, so each
                // visible label and hint is set again from resources below.
                this.getBaseContext().getResources().updateConfiguration(config, null);

                // 更新显示
                languageButton.setText(getString(R.string.language_change));
                loginButton.setText(getString(R.string.online_login));
                offlineLoginButton.setText(getString(R.string.offline_login));
                ((Button) findViewById(R.id.btn_al_open_webveiw)).setText(getString(R.string.al_open_web));
                accountInput.setHint(getString(R.string.account));
                passwordInput.setHint(getString(R.string.password));
                chooseClassText.setText(getString(R.string.class_choice));
                // progressDialog is created in onCreate, so it is non-null here.
                progressDialog.setMessage(this.getString(R.string.logining_info));
                break;
            case R.id.btn_al_login:
                // 在线登陆
                attemptLogin();
                break;
            case R.id.btn_al_offlineLogin:
                // 离线登陆
                // 防止重复点击
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }

                // 获取输入参数
                account = accountInput.getText().toString();
                password = passwordInput.getText().toString();
                if (account == null || account.equals("") || password == null || password.equals("")) {
                    Toast.makeText(LoginActivity.this,
                            getString(R.string.account_or_password_is_null), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // An unknown account is reported through messageHandler as what 2, while a
                    // wrong password is shown directly as a toast.
                    Account storeAccount = MyApplication.getDao().findAccount(account);
                    if (storeAccount == null) {
                        Bundle infoData = new Bundle();
                        infoData.putString("info", getString(R.string.account_not_exists));
                        Message msgFive = new Message();
                        msgFive.setData(infoData);
                        msgFive.what = 2;
                        messageHandler.sendMessage(msgFive);
                        return;
                    }

                    String storePassword = storeAccount.getPassword();
                    // The comparison is exact and case-sensitive, against the password saved in
                    // the account row.
                    if (!storePassword.equals(password)) {
                        Toast.makeText(LoginActivity.this,
                                getString(R.string.password_error), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // classList is cleared and refilled in place so that offline data never
                        // mixes with an earlier online parse.
                        classList.clear();
                        this.teacherSession.setUserId(storeAccount.getUserId());
                        this.teacherSession.setUserName(storeAccount.getUserName());
                        classList.addAll(dataAccess.loadClasses(teacherSession.getUserId()));
                        // With no stored classes the user gets only a toast and stays on the login
                        // panel; the other lists and the offline flags are left untouched.
                        if (classList == null || classList.size() == 0) {
                            Toast.makeText(LoginActivity.this,
                                    getString(R.string.local_class_list_null), Toast.LENGTH_SHORT).show();
                        } else {
                            // Every other list is reloaded by the same userId, so all the offline
                            // data belongs to the signed-in account.
                            this.remarkList.clear();
                            this.subjectList.clear();
                            this.textbookList.clear();
                            this.studentList.clear();
                            this.chapterList.clear();
                            this.sectionList.clear();
                            this.remarkList.addAll(dataAccess.loadRemarks(teacherSession.getUserId()));
                            this.subjectList.addAll(dataAccess.loadSubjects(teacherSession.getUserId()));
                            this.textbookList.addAll(dataAccess.loadTextbooks(teacherSession.getUserId()));
                            this.studentList.addAll(dataAccess.loadStudents(teacherSession.getUserId()));
                            this.chapterList.addAll(dataAccess.loadChapters(teacherSession.getUserId()));
                            this.sectionList.addAll(dataAccess.loadSections(teacherSession.getUserId()));

                            // 记住输入的密码
                            savePassword(password);

                            // Offline mode is recorded both in the session and as is_online false
                            // in preferences, and the typed account becomes the default for the
                            // next launch.
                            teacherSession.setOffline(true);
                            SharedPreferences pref = PreferenceManager
                                    .getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putBoolean("is_online", false);
                            edit.putString("defaultAccount", account);
                            edit.commit();
                            // 跳转到主页
                            Log.d(logTag, "start HomeActivity");
                            // The first class stored as selected becomes the current class and
                            // opens HomeActivity. When no class is selected, the class-choice
                            // panel is shown and LoginServerItemClickListener handles the pick.
                            for (ClassInfo aClassList : classList) {
                                if (aClassList.isSelected()) {
                                    teacherSession.setCurrentClass(aClassList);
                                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                    return;
                                }
                            }
                            showLoginPanel(false);
                        }
                    }
                }
                break;
            case R.id.btn_al_open_webveiw:
                // Opens the server's mobile index page in WebViewActivity, passing the full URL as
                // the "url" extra.
                String webviewUrl = MyApplication.getServerUrl() + "/cloudmate/index?indexmobile";
                Log.d("--99", "webview url:" + webviewUrl);
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", webviewUrl);
                startActivity(intent);
                break;
            case R.id.ll_al_server:
                // 编辑服务器配置
                final EditText inputServer = new EditText(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.server_title_info))
                        .setCancelable(false)
                        .setView(inputServer)
                        .setPositiveButton(getString(R.string.confirm), new ServerNameDialogListener(this, inputServer))
                        .setNegativeButton(getString(R.string.cancel), new EmptyDialogListener(this)).create().show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets SysApplication.exitApp, called on the back key, include this
        // activity.
        SysApplication.getInstance().addActivity(this);
        AppUtils.applyScreenSettings(this);

        // 初始化应用单例
        dataAccess = MyApplication.getDao();
        teacherSession = AppSession.getInstance();
        // This must happen before any login path, because parseTeacherInfo and offline login write
        // into these lists.
        classList = teacherSession.getClassList();
        remarkList = teacherSession.getRemarkList();
        subjectList = teacherSession.getSubjectList();
        textbookList = teacherSession.getTextbookList();
        studentList = teacherSession.getStudentList();
        chapterList = teacherSession.getChapterList();
        sectionList = teacherSession.getSectionList();

        // 从配置中获取服务器名称
        String cfgServerName = AppUtils.getPref(this, "server_name");
        String cfgServerUrl = AppUtils.getPref(this, "server_url");
        // Saved server settings replace the application defaults only when both name and URL are
        // non-empty, so a half-saved pair is ignored.
        if (!TextUtils.isEmpty(cfgServerName) && !TextUtils.isEmpty(cfgServerUrl)) {
            MyApplication.setServerName(cfgServerName);
            MyApplication.setServerUrl(cfgServerUrl);
        }

        setContentView(R.layout.activity_login);
        loginLayout = (LinearLayout) findViewById(R.id.ln_al_login);
        accountInput = (EditText) findViewById(R.id.et_al_account);
        passwordInput = (EditText) findViewById(R.id.et_al_password);
        languageButton = (Button) findViewById(R.id.btn_al_language);
        loginButton = (Button) findViewById(R.id.btn_al_login);
        offlineLoginButton = (Button) findViewById(R.id.btn_al_offlineLogin);
        chooseClassText = (TextView) findViewById(R.id.tv_al_chooseClass);
        serverText = (TextView) findViewById(R.id.tv_al_server);
        // The label shows the server name after any saved override has been applied above.
        serverText.setText(MyApplication.getServerName());

        // 自动加载账号密码
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultAccount = pref.getString("defaultAccount", "");
        String defaultPassword = pref.getString("defaultPassword", "");
        // The saved values only prefill the fields; the auto-login check at the end uses the same
        // values.
        if (defaultAccount != null && !defaultAccount.equals("")) {
            accountInput.setText(defaultAccount);
        }
        if (defaultPassword != null && !defaultPassword.equals("")) {
            passwordInput.setText(defaultPassword);
        }

        // classLayout has to be found before showLoginPanel(true) below, because that call changes
        // its visibility.
        classLayout = (LinearLayout) findViewById(R.id.ln_al_class);
        ListView classListView = (ListView) findViewById(R.id.lv_al_class);
        classAdapter = new ClassListAdapter(this);
        classListView.setAdapter(classAdapter);
        classListView.setOnItemClickListener(new LoginServerItemClickListener(this));
        showLoginPanel(true);
        // 初始化进度条
        initProgressDialog();

        // 已保存账号密码时自动登录
        if (defaultAccount != null && !defaultAccount.equals("")
                && defaultPassword != null && !defaultPassword.equals("")) {
            attemptLogin();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that no showing dialog is left
        // attached to the destroyed window.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits the app through SysApplication and still passes the event on to the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            SysApplication.getInstance().exitApp();
        }
        return super.onKeyDown(keyCode, event);
    }
}
