package com.mirodor.classmate.teachercorrect.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * 通用工具：网络请求、防重复点击、尺寸换算、配置、作业目录、文件和位图
 */
public class AppUtils {

    private static final String LOG_TAG = "TEAASM-AppUtils";
    /** 未指定超时（<=0）时使用的超时，毫秒 */
    private static final int DEFAULT_TIMEOUT = 15000;
    /** 两次点击的最短间隔，毫秒 */
    private static final long FAST_CLICK_INTERVAL = 500;

    private static long lastClickTime = -FAST_CLICK_INTERVAL;
    private static Context lastClickApp;

    /**
     * 表单方式 POST（application/x-www-form-urlencoded，UTF-8）
     *
     * @return 返回的内容，任何失败时为 null
     */
    public static String postRequest(String url, Map<String, String> params, int connectTimeoutMs, int readTimeoutMs) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                    if (entry.getValue() != null) {
                        body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                }
            }
            byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeoutMs > 0 ? connectTimeoutMs : DEFAULT_TIMEOUT);
            conn.setReadTimeout(readTimeoutMs > 0 ? readTimeoutMs : DEFAULT_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(data);
            } finally {
                os.close();
            }
            return readResponse(conn);
        } catch (Exception e) {
            Log.w(LOG_TAG, "post failed: " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * multipart/form-data 方式上传参数和一个文件
     *
     * @return 返回的内容，任何失败时为 null
     */
    public static String uploadFile(String url, Map<String, String> params, File file) {
        HttpURLConnection conn = null;
        try {
            String boundary = "----TeacherCorrect" + Long.toHexString(System.currentTimeMillis())
                    + Long.toHexString(Double.doubleToLongBits(Math.random()));
            StringBuilder head = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    head.append("--").append(boundary).append("\r\n");
                    head.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n");
                    head.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
                    head.append(entry.getValue() == null ? "" : entry.getValue()).append("\r\n");
                }
            }
            head.append("--").append(boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"\r\n");
            head.append("Content-Type: application/octet-stream\r\n\r\n");
            byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
            byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(DEFAULT_TIMEOUT);
            conn.setReadTimeout(DEFAULT_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setFixedLengthStreamingMode(headBytes.length + file.length() + tailBytes.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(headBytes);
                InputStream is = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    is.close();
                }
                os.write(tailBytes);
            } finally {
                os.close();
            }
            return readResponse(conn);
        } catch (Exception e) {
            Log.w(LOG_TAG, "upload failed: " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 2xx 时返回内容（UTF-8），其他状态为 null
     */
    private static String readResponse(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            Log.w(LOG_TAG, "http status " + code);
            return null;
        }
        InputStream is = conn.getInputStream();
        try {
            return new String(readAll(is), StandardCharsets.UTF_8);
        } finally {
            is.close();
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        return bos.toByteArray();
    }

    /**
     * 防止重复点击：距上次有效点击不到 500 毫秒时返回 true
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        // 新的应用进程从没有点击记录开始
        Context app = MyApplication.getContext();
        if (app != lastClickApp) {
            lastClickApp = app;
            lastClickTime = -FAST_CLICK_INTERVAL;
        }
        long delta = now - lastClickTime;
        if (delta > 0 && delta < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static float pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * 按保存的语言设置（language：1 中文，2 英文）刷新页面资源，未设置时不变
     */
    public static void applyScreenSettings(Activity activity) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(activity.getApplicationContext());
        int language = preferences.getInt("language", 0);
        Locale locale;
        if (language == 1) {
            locale = Locale.CHINA;
        } else if (language == 2) {
            locale = Locale.ENGLISH;
        } else {
            return;
        }
        Resources resources = activity.getBaseContext().getResources();
        if (!locale.equals(resources.getConfiguration().locale)) {
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            resources.updateConfiguration(config, null);
        }
    }

    /**
     * 读取默认配置中的字符串，未设置时为 ""
     */
    public static String getPref(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void putPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 学生作业副本目录：&lt;dir&gt;/&lt;asmId&gt;_a.zip 与解压后的 &lt;dir&gt;/&lt;asmId&gt;/
     */
    public static String getAssignmentDir(String teacherId, String assignmentId, String stuId, String classId) {
        return makeDir("answer", teacherId, classId, assignmentId, stuId);
    }

    /**
     * 教师作业包目录：解压后为 &lt;dir&gt;/&lt;asmId&gt;/&lt;qid&gt;/&lt;qid&gt;.html
     */
    public static String getHomeworkDir(String teacherId, String assignmentId, String classId) {
        return makeDir("homework", teacherId, classId, assignmentId);
    }

    private static String makeDir(String... names) {
        Context context = MyApplication.getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        for (String name : names) {
            dir = new File(dir, name);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 读取 UTF-8 文本，文件不存在或读取失败时为 null
     */
    public static String readText(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream is = new FileInputStream(file);
            try {
                return new String(readAll(is), StandardCharsets.UTF_8);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, "read failed: " + path, e);
            return null;
        }
    }

    /**
     * 写入 UTF-8 文本（覆盖），先创建上级目录
     */
    public static void writeText(String text, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            OutputStream os = new FileOutputStream(file);
            try {
                os.write(text.getBytes(StandardCharsets.UTF_8));
            } finally {
                os.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("write failed: " + path, e);
        }
    }

    /**
     * 保存为 PNG，先创建上级目录
     */
    public static void saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            OutputStream os = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
            } finally {
                os.close();
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, "save bitmap failed: " + path, e);
        }
    }

    /**
     * 裁掉四周的背景色，返回新位图；全是背景色时返回整张的副本
     */
    public static Bitmap trimBitmap(Bitmap bitmap, int bgColor) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] row = new int[width];
        int left = width;
        int right = -1;
        int top = height;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                if (row[x] != bgColor) {
                    if (x < left) {
                        left = x;
                    }
                    if (x > right) {
                        right = x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    bottom = y;
                }
            }
        }
        Bitmap result;
        if (right < 0) {
            result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            result = Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
            if (result == bitmap) {
                result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        return result;
    }

    /**
     * 缩放到指定大小，返回可修改的新位图
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (result == bitmap || !result.isMutable()) {
            Bitmap copy = result.copy(Bitmap.Config.ARGB_8888, true);
            if (result != bitmap) {
                result.recycle();
            }
            result = copy;
        }
        return result;
    }
}
