/*
 * Shows the preference screen inflated from settings_pref. AppUtils.applyScreenSettings runs right
 * after super.onCreate and before the preferences are added.
 */
package com.mirodor.classmate.teachercorrect.ui.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.common.AppUtils;

/**
 * 设置页面，保存在默认配置中，返回后各页面重新读取
 */
public class SettingsPrefActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyScreenSettings(this);
        addPreferencesFromResource(R.xml.settings_pref);
    }
}
