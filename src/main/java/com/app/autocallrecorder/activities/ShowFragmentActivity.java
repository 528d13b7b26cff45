package com.app.autocallrecorder.activities;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.autocallrecorder_pro.R;
import com.google.android.material.tabs.TabLayout;

import app.adapter.TabsPagerAdapter;
import app.cloud.drive.CloudBackupActivity;
import app.cloud.drive.CloudFragment;
import app.enums.TabType;


/**
 * The legacy tab host (on the legacy Drive base, which its backup tab signs in through): recordings, settings, mobile locator and backup (TabsPagerAdapter), opened
 * on the tab that the "type" extra names. A recording that a notification names
 * (PARAM_FILE_PATH, PARAM_FILE_TYPE with PARAM_FROM_NOTI) opens in the call player.
 */
public class ShowFragmentActivity extends CloudBackupActivity {
    public ViewPager viewPager;
    public TabsPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_fragment);
        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new TabsPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        String type = getIntent().getStringExtra("type");
        if (type != null) {
            showTab(TabType.valueOf(type));
        }
        if (getIntent().getStringExtra("PARAM_FILE_PATH") != null && getIntent().getBooleanExtra("PARAM_FROM_NOTI", false)) {
            CallPlayerActivity.openNotified(this, getIntent());
        }
    }

    public final void showTab(TabType type) {
        viewPager.setCurrentItem(pagerAdapter.findTabIndex(type));
    }

    /**
     * The backup tab's fragment while its view exists, else null.
     */
    public final CloudFragment getCloudFragment() {
        Fragment fragment = pagerAdapter.getFragmentFor(TabType.BACKUP);
        return fragment instanceof CloudFragment && fragment.getView() != null ? (CloudFragment) fragment : null;
    }

    @Override
    public void onSignInError() {
        onSignedOut();
    }

    @Override
    public void onDriveReady() {
        if (getCloudFragment() != null) {
            getCloudFragment().showLoggedIn(getUserEmail(), getUserName());
        }
    }

    @Override
    public void onSignedOut() {
        super.onSignedOut();
        if (getCloudFragment() != null) {
            getCloudFragment().showLoggedOut();
        }
    }

    @Override
    public void setAvatar(Bitmap bitmap) {
        super.setAvatar(bitmap);
        if (getCloudFragment() != null) {
            getCloudFragment().setAvatarBitmap(bitmap);
        }
    }
}
