package com.mirodor.classmate.teachercorrect;

import static com.mirodor.classmate.teachercorrect.AppDriver.next;
import static com.mirodor.classmate.teachercorrect.AppDriver.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.mirodor.classmate.teachercorrect.ui.LoginActivity;
import com.mirodor.classmate.teachercorrect.ui.SplashActivity;
import com.mirodor.classmate.teachercorrect.ui.settings.SettingsPrefActivity;

/** The start and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensLoginForm() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pass(2000);
        assertTrue(splash.isFinishing());
        LoginActivity login = next(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ln_al_login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ln_al_class).getVisibility());
        assertEquals("Account", ((EditText) login.findViewById(R.id.et_al_account)).getHint().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.et_al_password)).getText().toString());
        assertTrue(AppDriver.screen(login).contains("默认服务器 | Web | 中文 | Account | Password | Log in | Offline login"));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsStoreBothPreferences() {
        SettingsPrefActivity settings = Robolectric.buildActivity(SettingsPrefActivity.class).setup().get();
        pass(100);
        ListView list = settings.getListView();
        CheckBoxPreference judge = (CheckBoxPreference) settings.findPreference("is_auto_judge_rectify");
        CheckBoxPreference pen = (CheckBoxPreference) settings.findPreference("is_only_pen_input");
        assertTrue(judge.isChecked());
        assertFalse(pen.isChecked());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item == judge || item == pen) {
                AppDriver.clickItem(list, i);
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertFalse(prefs.getBoolean("is_auto_judge_rectify", true));
        assertTrue(prefs.getBoolean("is_only_pen_input", false));
    }
}
