/*
 * Test helper that runs the app end to end under Robolectric. start() launches a StubServer and
 * routes the app to it. The static helpers click through login, class choice and assignment
 * download, and screen() flattens what is visible into text. The main looper moves only when a
 * helper idles it, so every wait goes through waitFor, which alternates idling with short sleeps
 * while the app's own threads run. stop() shuts the server and clears the proxy properties.
 */
package com.mirodor.classmate.teachercorrect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cloudmate.stub.StubServer;

import com.mirodor.classmate.teachercorrect.ui.ChooseActivity;
import com.mirodor.classmate.teachercorrect.ui.HomeActivity;
import com.mirodor.classmate.teachercorrect.ui.LoginActivity;

/**
 * Drives the app under Robolectric against the stand-in server: starts the server, points the app's
 * settings (and the JVM's HTTP proxy, for the fixed lookup host) at it, runs the main looper while
 * the app's worker threads talk to it, and follows the activities the app starts.
 */
public final class AppDriver {
    public final StubServer server;

    private AppDriver(StubServer server) {
        this.server = server;
    }

    /** Starts the stand-in server on a free port and points the app at it. */
    public static AppDriver start() {
        // port() and baseUrl() below report the port the server actually bound.
        StubServer server = StubServer.start(0);
        // the framework's clock (the calendar's date) starts at today, as on a device
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // and the SD card is there, as on a device
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These are JVM-wide system properties, so plain HTTP connections anywhere in the test
        // process go through the server until stop() clears them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // commit writes synchronously, so the server name and URL are stored before any screen
        // reads the preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_name", "默认服务器").putString("server_url", server.baseUrl()).commit();
        return new AppDriver(server);
    }

    public void stop() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper until the condition holds (the app's threads run meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 20 seconds; the condition is checked after each idle and before the
        // deadline, so one met on the last pass still returns.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs everything posted to the main looper, which is where handler messages from
            // worker threads get processed.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's clock move on (delayed posts, click guards). */
    public static void pass(long millis) {
        // Moves the looper's clock forward and runs the tasks that fall due, without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The next activity the app started, created and shown. */
    public static <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be taken only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the app starts an activity of this type, then shows it. */
    public static <T extends Activity> T awaitNext(Class<T> type) {
        // A one-element array lets the lambda hand the found intent out, since a lambda cannot
        // assign a local variable.
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), found[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Logs in online from a new login screen; picks the class at this position when the list shows. */
    public static HomeActivity loginToHome(String account, String password, int classPosition) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_al_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_al_password)).setText(password);
        login.findViewById(R.id.btn_al_login).performClick();
        View classPanel = login.findViewById(R.id.ln_al_class);
        // The wait ends when the class panel shows or an activity has already started;
        // peekNextStartedActivity leaves that intent queued for next().
        waitFor(() -> classPanel.getVisibility() == View.VISIBLE
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        if (classPanel.getVisibility() == View.VISIBLE) {
            clickItem((ListView) login.findViewById(R.id.lv_al_class), classPosition);
        }
        HomeActivity home = next(HomeActivity.class);
        ListView list = (ListView) home.findViewById(R.id.lv_ah_assignment);
        // The count includes header views, so assignments have arrived only when it exceeds the
        // header count.
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        return home;
    }

    /** Downloads the assignment's question file from its row on the home screen when needed, then opens it. */
    public static ChooseActivity openAssignment(HomeActivity home, String assignmentId) {
        ListView list = (ListView) home.findViewById(R.id.lv_ah_assignment);
        // Rows are found by the assignment-id tag that AssignmentAdapter.getView sets.
        waitFor(() -> list.findViewWithTag(assignmentId) != null);
        View row = list.findViewWithTag(assignmentId);
        // Download is clicked only when its button shows, so this also works for assignments
        // downloaded earlier.
        if (row.findViewById(R.id.ib_vila_download).getVisibility() == View.VISIBLE) {
            row.findViewById(R.id.ib_vila_download).performClick();
        }
        // The row is looked up again on every check, because rows may be rebound while progress
        // arrives.
        waitFor(() -> list.findViewWithTag(assignmentId).findViewById(R.id.btn_vila_open).getVisibility() == View.VISIBLE);
        list.findViewWithTag(assignmentId).findViewById(R.id.btn_vila_open).performClick();
        return next(ChooseActivity.class);
    }

    public static void clickItem(AdapterView<?> list, int position) {
        // A fresh row is built with no recycled view and never attached; it is only handed to the
        // item click listener with the adapter's id.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** The texts a user sees on the screen, in order. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        // trim removes surrounding whitespace, so the text ends with a bare "|" from the last
        // separator.
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view hides its whole subtree, so none of its children are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field is reported by its hint instead, as a user would see it.
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                out.append(text).append(" | ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Adapter views are read through their adapter, so every item is listed, even rows
            // scrolled off, each followed by a newline and indent.
            if (group instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) group;
                if (list.getAdapter() != null) {
                    for (int i = 0; i < list.getAdapter().getCount(); i++) {
                        collect(list.getAdapter().getView(i, null, list), out);
                        out.append("\n  ");
                    }
                }
                // Returning here skips the list's real children, which would repeat rows already
                // collected.
                return;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
