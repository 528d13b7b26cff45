package com.app.dashboardnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.app.autocallrecorder_pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CallCompleteReplayActivityTest {

    @Test
    public void removeAdsOpensTheRateDialogAndReplayReturnsOk() {
        CallCompleteReplayActivity activity = Robolectric.buildActivity(CallCompleteReplayActivity.class).setup().get();
        activity.findViewById(R.id.iv_card_3).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar1) != null);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.iv_card_1).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
