/*
 * Hosts the main screen: a bottom navigation bar swaps the home, FAQ and "more" fragments into
 * dashboard_container and shows a banner ad under every tab but home. The launch intent picks the
 * first tab through its "type" extra and sets fromNotification from "PARAM_FROM_NOTI".
 * fromNotification decides whether file extras are forwarded when a ShowFragmentActivity screen is
 * opened. onPause and onResume clear that flag once the user has left and come back, so only the
 * first screen opened after launch gets those extras. Sign-in callbacks update the account and are
 * passed on to cloudFragment when it is set.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.app.autocallrecorder_pro.R;
import app.cloud.drive.CloudFragment;
import app.common.Analytics;
import app.dialogs.BaseActivity;
import app.fragments.ActivityDelegate;
import com.app.recorder.fragments.FaqFragment;
import com.app.recorder.fragments.HomeFragment;
import app.enums.TabType;
import app.utils.ResourceManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class DashBoardActivity extends BaseActivity {


    /**
     * paused is set in onPause and read in onResume. fromNotification is read by openShowFragment.
     */
    public boolean paused, fromNotification;
    public CloudFragment cloudFragment;
    public BottomNavigationView navigationView;
    public LinearLayout adContainer;

    /**
     * Both references are cleared before every switch, so callbacks cannot reach a fragment from
     * the previous tab. Returning true, even for an id that matches no case, lets the bar mark the
     * item as selected.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navigationListener = item -> {
        presenter = null;
        cloudFragment = null;
        switch (item.getItemId()) {
            case  R.id.navigation_faqs:
                Analytics.logEvent(this, "Click_On_Faq_Home", "FAQBUTTON", "AN_Click_on_Faq_frag");
                replaceFragment(FaqFragment.newInstance(0), R.id.dashboard_container);
                // Empties the container before loadBannerAd fills it, so each visit starts from
                // whatever that call adds and nothing is left over from an earlier visit.
                adContainer.removeAllViews();
                loadBannerAd(adContainer);
                adContainer.setVisibility(View.VISIBLE);

                break;
            case R.id.navigation_home:
                Analytics.logEvent(this, "Recording_Fragments", "HomeFragment", "AN_Home_fragment");
                HomeFragment fragment = HomeFragment.newInstance();
                replaceFragment(fragment, R.id.dashboard_container);
                // The home tab only hides the ad container and leaves its child views in place.
                adContainer.setVisibility(View.GONE);
                break;
            case R.id.navigation_more_app:
                Analytics.logEvent(this, "More_Fragments", "MoreFragment", "AN_More_fragment");
                // Keeping this fragment in presenter lets dispatchAction send actions to the
                // "more" tab.
                presenter = ActivityDelegate.newInstance();
                replaceFragment(presenter, R.id.dashboard_container);
                adContainer.removeAllViews();
                loadBannerAd(adContainer);
                adContainer.setVisibility(View.VISIBLE);
                break;
        }
        return true;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);

        adContainer = findViewById(R.id.adsbottom);
        navigationView = findViewById(R.id.navigation);
        // The listener is registered before the home item is selected, so the selection runs the
        // listener and loads HomeFragment.
        navigationView.setOnNavigationItemSelectedListener(navigationListener);
        navigationView.setSelectedItemId(R.id.navigation_home);
        initSignIn();
        final String type = getIntent().getStringExtra("type");
        // The notification flag is set from the extra first, and handleOpenTarget may then force
        // it to true for "backup".
        setFromNotification(getIntent().getBooleanExtra("PARAM_FROM_NOTI", false));
        paused = false;
        if (type != null) {
            handleOpenTarget(type);
        }
    }


    /**
     * Matching ignores case, so "Backup" also opens the FAQ tab. Any other value leaves the home
     * tab that onCreate selected.
     */
    public final void handleOpenTarget(String type) {
        if (type.equalsIgnoreCase("backup")) {
            setFromNotification(true);
            navigationView.setSelectedItemId(R.id.navigation_faqs);
        } else if (type.equalsIgnoreCase("more")) {
            navigationView.setSelectedItemId(R.id.navigation_more_app);
        }
    }

    /**
     * For example, openRecordings sends type "RECORDING". The file path, file type and
     * notification flag from this activity's own intent are copied only while fromNotification is
     * true.
     */
    public final void openShowFragment(TabType type) {
        final String filePath = getIntent().getStringExtra("PARAM_FILE_PATH");
        final String fileType = getIntent().getStringExtra("PARAM_FILE_TYPE");
        final Intent intent = new Intent(DashBoardActivity.this, ShowFragmentActivity.class);
        intent.putExtra("type", type.name());
        if (fromNotification) {
            intent.putExtra("PARAM_FILE_TYPE", fileType);
            intent.putExtra("PARAM_FILE_PATH", filePath);
            intent.putExtra("PARAM_FROM_NOTI", fromNotification);
        }
        startActivity(intent);
    }


    public void setFromNotification(boolean value) {
        fromNotification = value;
    }

    @Override
    public void openSettings() {
        openShowFragment(TabType.SETTING);
    }

    @Override
    public void openRecordings() {
        openShowFragment(TabType.RECORDING);
    }

    @Override
    public void openMobileLocator() {
        openShowFragment(TabType.MOBILE_LOCATOR);
    }

    @Override
    public void dispatchAction(int type) {
        // Forwards to the fragment that the "more" tab stored in presenter.
        presenter.handleAction(type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // Back from any other tab returns to home. Only a back press on the home tab leaves the
        // activity.
        if (navigationView.getSelectedItemId() == R.id.navigation_home) {
            super.onBackPressed();
        } else {
            navigationView.setSelectedItemId(R.id.navigation_home);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume after onCreate sees paused as false and keeps fromNotification. After
        // any pause, the next resume clears it, so returning later opens screens without the
        // notification extras.
        if (paused) {
            fromNotification = false;
            paused = false;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Resources are refreshed every time the activity comes back from being stopped.
        ResourceManager.getInstance().refresh(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void setAvatar(Bitmap newImage) {
        super.setAvatar(newImage);
        // This is null-checked because every tab switch clears cloudFragment.
        if (cloudFragment != null)
            cloudFragment.setAvatarBitmap(newImage);
    }

    @Override
    public void onSignedIn() {
        // The account is updated with the email and name before the cloud fragment is told. This
        // override does not call the superclass method, unlike onSignedOut.
        String email = getUserEmail();
        String name = getUserName();
        updateAccount(email, name);
        if (cloudFragment != null) {
            cloudFragment.showLoggedIn(email, name);
        }
    }

    @Override
    public void onSignedOut() {
        super.onSignedOut();
        if (cloudFragment != null) {
            cloudFragment.showLoggedOut();
        }
    }

    @Override
    public void enableCallRecording() {
        // Enabling call recording goes to the settings screen.
        openSettings();
    }

}
