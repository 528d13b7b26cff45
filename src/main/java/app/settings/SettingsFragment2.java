/*
 * Inflates the tools layout and gives each of its four buttons a click listener. Each listener
 * calls openTool, which starts ShowFragmentToolsActivity with the tool's enum name under the
 * "type" extra.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;

import app.fragments.BaseFragment;
import app.recorder.features.tools.ToolType;

/**
 * The tools tab: call blocker, voice recorder, mobile locator and backup, each opened in
 * ShowFragmentToolsActivity by its ToolType name.
 */
public class SettingsFragment2 extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tools, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The buttons are looked up here because the inflated view exists only once onCreateView
        // has returned.
        view.findViewById(R.id.btn_tool_call_blocker).setOnClickListener(v -> openTool(ToolType.CALLBLOCKER));
        view.findViewById(R.id.btn_tool_voice_recorder).setOnClickListener(v -> openTool(ToolType.VOICERECORDING));
        view.findViewById(R.id.btn_tool_mobile_locator).setOnClickListener(v -> openTool(ToolType.MOBILE_LOCATOR));
        view.findViewById(R.id.btn_tool_backup).setOnClickListener(v -> openTool(ToolType.BACKUP));
    }

    public void openTool(ToolType type) {
        Intent intent = new Intent(getContext(), ShowFragmentToolsActivity.class);
        // The extra holds a String, for example "CALLBLOCKER" for ToolType.CALLBLOCKER, which
        // ToolType.valueOf can turn back into the constant.
        intent.putExtra("type", type.name());
        startActivity(intent);
    }
}
