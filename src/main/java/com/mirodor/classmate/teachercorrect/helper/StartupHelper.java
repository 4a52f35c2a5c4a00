package com.mirodor.classmate.teachercorrect.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mirodor.classmate.teachercorrect.AppSession;
import com.mirodor.classmate.teachercorrect.common.MyApplication;
import com.mirodor.classmate.teachercorrect.data.AssignmentDao;
import com.mirodor.classmate.teachercorrect.data.model.Account;
import com.mirodor.classmate.teachercorrect.data.model.ClassInfo;
import com.mirodor.classmate.teachercorrect.ui.LoginActivity;

import java.util.List;

/**
 * 页面启动前检查登录会话：进程被回收重建后会话为空，
 * 离线登录时从本地数据恢复，否则回到登陆页面重新登录
 */
public class StartupHelper {

    private final Activity activity;

    public StartupHelper(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        AppSession session = AppSession.getInstance();
        if (session.getCurrentClass() != null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        AssignmentDao dao = MyApplication.getDao();
        // 在线登录的令牌无法恢复，交给登陆页面用保存的账号重新登录
        Account account = pref.getBoolean("is_online", true) ? null
                : dao.findAccount(pref.getString("defaultAccount", ""));
        if (account != null) {
            String userId = account.getUserId();
            List<ClassInfo> storedClasses = dao.loadClasses(userId);
            for (ClassInfo storedClass : storedClasses) {
                if (storedClass.isSelected()) {
                    session.setUserId(userId);
                    session.setUserName(account.getUserName());
                    session.setOffline(true);
                    session.setCurrentClass(storedClass);
                    session.getClassList().addAll(storedClasses);
                    session.getRemarkList().addAll(dao.loadRemarks(userId));
                    session.getSubjectList().addAll(dao.loadSubjects(userId));
                    session.getTextbookList().addAll(dao.loadTextbooks(userId));
                    session.getStudentList().addAll(dao.loadStudents(userId));
                    session.getChapterList().addAll(dao.loadChapters(userId));
                    session.getSectionList().addAll(dao.loadSections(userId));
                    return;
                }
            }
        }
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }
}
