package app.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.recorder.features.tools.ToolType;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragment2Test {

    @Test
    public void eachToolOpensFromTheToolsTab() {
        View tab = SettingsFragmentTest.open(new SettingsFragment2());
        int[] buttons = {R.id.btn_tool_call_blocker, R.id.btn_tool_voice_recorder, R.id.btn_tool_mobile_locator,
                R.id.btn_tool_backup};
        ToolType[] tools = {ToolType.CALLBLOCKER, ToolType.VOICERECORDING, ToolType.MOBILE_LOCATOR, ToolType.BACKUP};
        for (int i = 0; i < buttons.length; i++) {
            tab.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ShowFragmentToolsActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(tools[i].name(), started.getStringExtra("type"));
        }
    }
}
