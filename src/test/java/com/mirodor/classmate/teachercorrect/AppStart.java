/*
 * Drives the app once from its launcher screen to a correct screen and prints each screen's text
 * along the way. The path goes from splash to login, the class list, home, assignment 8001's
 * choose screen, the download of its new submissions, and finally one student's correct screen.
 * Screens load in the background, so each step waits for a visible sign that the previous step has
 * finished before it acts. The driver's server is started before the first screen and stopped in
 * the finally block, so it never outlives the run, even when a step fails.
 */
package com.mirodor.classmate.teachercorrect;

import static com.mirodor.classmate.teachercorrect.AppDriver.awaitNext;
import static com.mirodor.classmate.teachercorrect.AppDriver.clickItem;
import static com.mirodor.classmate.teachercorrect.AppDriver.next;
import static com.mirodor.classmate.teachercorrect.AppDriver.pass;
import static com.mirodor.classmate.teachercorrect.AppDriver.screen;
import static com.mirodor.classmate.teachercorrect.AppDriver.waitFor;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mirodor.classmate.teachercorrect.data.model.QuestionItem;

import com.mirodor.classmate.teachercorrect.ui.ChooseActivity;
import com.mirodor.classmate.teachercorrect.ui.CorrectActivity;
import com.mirodor.classmate.teachercorrect.ui.HomeActivity;
import com.mirodor.classmate.teachercorrect.ui.LoginActivity;
import com.mirodor.classmate.teachercorrect.ui.SplashActivity;

/**
 * The start (README): runs the app from its launcher activity against the stand-in server and prints
 * what each screen shows. Not part of the test suite (run with -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static void show(String title, Activity activity) {
        // Prints a heading made of the caller's title and the activity's simple class name, then
        // the text dump that screen builds for the activity, then a blank line.
        System.out.println("=== " + title + " (" + activity.getClass().getSimpleName() + ")\n" + screen(activity) + "\n");
    }

    @Test
    public void run() {
        AppDriver driver = AppDriver.start();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show("Splash", splash);
            // Lets 2000 ms of app time pass so the splash screen moves on to login; next then
            // takes the activity that was started.
            pass(2000);
            LoginActivity login = next(LoginActivity.class);
            show("Login", login);

            ((EditText) login.findViewById(R.id.et_al_account)).setText("teacher1");
            ((EditText) login.findViewById(R.id.et_al_password)).setText("123456");
            login.findViewById(R.id.btn_al_login).performClick();
            // The class list only becomes visible once the login request has come back, so the row
            // click below must wait for it.
            waitFor(() -> login.findViewById(R.id.ln_al_class).getVisibility() == View.VISIBLE);
            show("Login: class list", login);
            clickItem((ListView) login.findViewById(R.id.lv_al_class), 0);

            HomeActivity home = next(HomeActivity.class);
            ListView assignments = (ListView) home.findViewById(R.id.lv_ah_assignment);
            // The list carries header views, so only a count above the header count shows that
            // assignment rows have arrived.
            waitFor(() -> assignments.getAdapter().getCount() > assignments.getHeaderViewsCount());
            show("Home", home);

            ChooseActivity choose = AppDriver.openAssignment(home, "8001");
            TextView newcome = (TextView) choose.findViewById(R.id.btn_ach_newcome);
            // The count button's label ends in a digit only once the counts have loaded.
            waitFor(() -> newcome.getText().toString().matches(".*\\d"));
            show("Choose", choose);

            // Time passes before the click, as the tests do before their guarded buttons.
            pass(600);
            newcome.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_vddc_ok).performClick();
            // Every listed student is ticked when the dialog opens, so a finished download leaves
            // the count at 0.
            waitFor(() -> newcome.getText().toString().endsWith("0"));
            show("Choose: new submissions downloaded", choose);

            AdapterView<?> students = ((PullToRefreshGridView) choose.findViewById(R.id.ach_pull_to_refresh_listview)).getRefreshableView();
            // Clicks every row whose name matches; the list holds that name once, so exactly one
            // correct screen is started for awaitNext to pick up.
            for (int i = 0; i < students.getAdapter().getCount(); i++) {
                if (((QuestionItem) students.getAdapter().getItem(i)).getName().equals("张小明")) {
                    clickItem(students, i);
                }
            }
            CorrectActivity correct = awaitNext(CorrectActivity.class);
            show("Correct", correct);
        } finally {
            driver.stop();
        }
    }
}
