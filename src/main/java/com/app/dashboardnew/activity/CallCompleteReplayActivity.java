/*
 * Shows a short end-of-call screen with two visible cards and a banner. The replay card logs an
 * analytics event, sets RESULT_OK and closes, so the launching screen can react to the result. The
 * second card logs its own event and opens the rate dialog; the third card is hidden. Leaving by
 * up or back returns without a result.
 */
package com.app.dashboardnew.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.app.autocallrecorder_pro.R;

import app.dialogs.AppBaseActivity;
import app.common.Analytics;
import app.common.AppActions;

public class CallCompleteReplayActivity extends AppBaseActivity implements View.OnClickListener {

    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while this page is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_replay_recording);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.playback_recording));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        setupCards();
    }

    public final void setupCards() {
        RelativeLayout replayCard = findViewById(R.id.iv_card_1);
        RelativeLayout removeAdsCard = findViewById(R.id.iv_card_3);
        RelativeLayout callCard = findViewById(R.id.iv_card_6);
        // The third card is hidden, so only the replay and second card can be tapped.
        callCard.setVisibility(View.GONE);


        // Clicks go to these method references, not to onClick below.
        replayCard.setOnClickListener(this::onReplayClick);
        removeAdsCard.setOnClickListener(this::onRemoveAdsClick);
        showBanner((LinearLayout) findViewById(R.id.adsbanner));
    }


    private void onReplayClick(View v) {
        // The caller sees OK only for replay, because leaving by up or back keeps the default
        // RESULT_CANCELED.
        setResult(RESULT_OK);
        Context context = v.getContext();
        // Both cards log under the "Recording_Fragments" category, each with its own event name.
        Analytics.logEvent(context, "Recording_Fragments", "AN_Call_Player_Complete_Replay");
        finish();
    }

    private void onRemoveAdsClick(View v) {
        Context context = v.getContext();
        Analytics.logEvent(context, "Recording_Fragments", "AN_Call_Player_Complete_RemoveADs");
        // This card opens the rate dialog rather than changing any setting itself.
        AppActions.showRateDialog(this);
    }


    /**
     * Left empty because the cards get their own listeners in setupCards.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling first and then finishes.
        super.onBackPressed();

        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
