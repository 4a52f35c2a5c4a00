package com.mirodor.classmate.teachercorrect;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面，退出应用时逐个关闭
 */
public class SysApplication {

    private static SysApplication instance;
    private final List<Activity> activityList = new ArrayList<Activity>();

    private SysApplication() {
    }

    public static synchronized SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    /**
     * 登记页面，已关闭的页面顺便移除
     */
    public synchronized void addActivity(Activity activity) {
        for (int i = activityList.size() - 1; i >= 0; i--) {
            if (activityList.get(i).isFinishing() || activityList.get(i).isDestroyed()) {
                activityList.remove(i);
            }
        }
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 退出应用：关闭所有登记过的页面
     */
    public synchronized void exitApp() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
