/*
 * Opens each tool from the tools tab and checks which fragment the tool host ends up showing. The
 * host is created from the intent the tab's button started, so the button's extras alone pick the
 * tool. The call blocker is the exception: its host finishes at once and starts the block list
 * screen, and the FAQ tool is reached only by building the intent directly.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;
import com.app.dashboardnew.callblocker.callblocking.BlockListView;
import com.app.recorder.fragments.FaqFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.drive.CloudFragment;
import app.fragments.LocatorFragment;
import app.recorder.features.tools.ToolType;
import app.recorder.features.tools.VoiceRecorderFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragment2Test {

    /**
     * Builds and fully sets up a tool host so its fragment is in place for currentTool().
     */
    private static ShowFragmentToolsActivity host(Intent intent) {
        return Robolectric.buildActivity(ShowFragmentToolsActivity.class, intent).setup().get();
    }

    @Test
    public void eachToolOpensFromTheToolsTab() {
        View tab = SettingsFragmentTest.open().toolsFragment.getView();
        // Matched by index with the tools array: button i must open tool i.
        int[] buttons = {R.id.btn_tool_voice_recorder, R.id.btn_tool_mobile_locator, R.id.btn_tool_backup};
        Class<?>[] tools = {VoiceRecorderFragment.class, LocatorFragment.class, CloudFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            tab.findViewById(buttons[i]).performClick();
            // The tab starts activities through the application, so the started intent is read
            // from the application's shadow.
            ShowFragmentToolsActivity shown = host(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(tools[i], shown.currentTool().getClass());
        }

        tab.findViewById(R.id.btn_tool_call_blocker).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ToolType.CALLBLOCKER.name(), started.getStringExtra("type"));
        ShowFragmentToolsActivity blocker = host(started);
        // The call-blocker host finishes during setup, handing off to the block list activity.
        assertTrue(blocker.isFinishing());
        assertEquals(BlockListView.class.getName(),
                shadowOf(blocker).getNextStartedActivity().getComponent().getClassName());

        Intent faq = new Intent(RuntimeEnvironment.getApplication(), ShowFragmentToolsActivity.class)
                .putExtra("type", ToolType.FAQ.name());
        assertEquals(FaqFragment.class, host(faq).currentTool().getClass());
    }
}
