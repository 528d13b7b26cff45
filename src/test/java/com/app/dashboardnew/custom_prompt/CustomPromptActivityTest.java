package com.app.dashboardnew.custom_prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder_pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import app.prompt.CustomPromptLauncher;

@RunWith(RobolectricTestRunner.class)
public class CustomPromptActivityTest {

    private final List<String> events = new ArrayList<>();

    private CustomPromptActivity open() {
        Context app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getStringExtra("listenerEvent"));
            }
        }, new IntentFilter("custom-event-name"));
        CustomPromptLauncher.showCustomPrompt(app, "Delete this recording?", "", "Delete", "page_player_delele");
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(CustomPromptActivity.class, started).setup().get();
    }

    @Test
    public void saveBroadcastsTheEventAndCloses() {
        CustomPromptActivity activity = open();
        assertEquals("Delete this recording?", ((TextView) activity.findViewById(R.id.tv1)).getText().toString());
        TextView save = activity.findViewById(R.id.save);
        assertEquals("Delete", save.getText().toString());
        save.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("page_player_delele"), events);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void crossAndCancelCloseWithoutBroadcast() {
        for (int id : new int[]{R.id.cross_icon, R.id.cancel}) {
            Activity activity = open();
            activity.findViewById(id).performClick();
            assertTrue(activity.isFinishing());
        }
        assertTrue(events.isEmpty());
    }
}
