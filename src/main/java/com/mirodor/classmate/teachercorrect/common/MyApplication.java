package com.mirodor.classmate.teachercorrect.common;

import android.app.Application;
import android.content.Context;

import com.mirodor.classmate.teachercorrect.data.AssignmentDao;

/**
 * 应用对象：保存数据库访问对象、当前服务器配置和批改画布尺寸
 */
public class MyApplication extends Application {

    /** 未配置服务器时显示的默认服务器名称 */
    static final String DEFAULT_SERVER_NAME = "默认服务器";
    /** 默认服务器地址（scheme://host[:port]，末尾无斜杠） */
    static final String DEFAULT_SERVER_URL = "http://cloud.server.example";

    /** 批改画布的宽高（一页答题纸） */
    public static int canvasWidth = 1600;
    public static int canvasHeight = 2400;

    private static MyApplication instance;
    private static AssignmentDao dao;
    private static String serverName = DEFAULT_SERVER_NAME;
    private static String serverUrl = DEFAULT_SERVER_URL;

    @Override
    public void onCreate() {
        super.onCreate();
        // 新进程从默认配置开始，数据库对象绑定到本应用的上下文
        instance = this;
        dao = null;
        serverName = DEFAULT_SERVER_NAME;
        serverUrl = DEFAULT_SERVER_URL;
    }

    /**
     * 应用上下文
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * 数据库访问对象，第一次使用时创建
     */
    public static synchronized AssignmentDao getDao() {
        if (dao == null) {
            dao = new AssignmentDao(getContext());
        }
        return dao;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static String getServerName() {
        return serverName;
    }

    public static void setServerName(String name) {
        serverName = name;
    }
}
