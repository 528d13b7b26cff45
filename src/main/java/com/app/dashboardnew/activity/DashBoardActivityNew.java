/*
 * Runs the home screen, made of a three-page ViewPager (recordings, tools, settings) with custom
 * tab views and a navigation drawer. onCreate sets up the drawer, hands notification launches to
 * the call player, builds the pager and tabs, and then acts on an optional "click_value" shortcut
 * by switching pages and opening tool screens. A local receiver sets refreshPending when a backup
 * refresh arrives, and the page listener or the back handler later clears the flag and refreshes
 * the first tab. Back first closes the drawer, then returns to the first tab, then asks whether to
 * exit.
 */
package com.app.dashboardnew.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.app.autocallrecorder.activities.CallPlayerActivity;
import com.app.autocallrecorder_pro.R;
import com.app.engine.AboutUsActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import app.ui.base.BaseCallActivity;
import app.drive.CloudFragment;
import app.common.AppActions;
import app.recorder.common.AppInfo;
import app.settings.AppState;
import app.ui.adapters.TabPagerAdapter;
import app.recorder.features.tools.ToolType;
import app.ads.FullScreenAdLoader;
import app.utils.CallUtils;


public class DashBoardActivityNew extends BaseCallActivity implements NavigationView.OnNavigationItemSelectedListener {
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public Toolbar toolbar;
    /**
     * Set by eventReceiver and cleared by whichever code first brings the user back to tab 0, so
     * the deferred refresh runs once.
     */
    public boolean refreshPending = false;
    /**
     * The last selected page; onPageSelected compares against it to pick which tab to dim.
     */
    public int currentTabIndex = 0;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public TabPagerAdapter pagerAdapter;
    public String tabTitles[];
    /**
     * Read only in onDriveConnected, which skips it while it is null.
     */
    public CloudFragment cloudFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new_dash);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Home");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must come after the toolbar is set, because the drawer toggle attaches to it.
        setupNavigationDrawer();

        Intent intent = getIntent();
        boolean fromNotification = intent.getBooleanExtra("PARAM_FROM_NOTI", false);
        // Opens the call player when the launch came from a notification that carried a file path.
        setFromNotification(fromNotification);

        tabTitles = getResources().getStringArray(R.array.tabTitles_new);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabTitles);


        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tab_layout);
        // Keeps every page alive: with 3 pages the limit is 2, so no page is ever destroyed; a
        // single page still gets the minimum of 1.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() > 1 ? pagerAdapter.getCount() - 1 : 1);
        viewPager.setAdapter(pagerAdapter);
        // This creates one tab per adapter page, and setupTabs replaces their views, so it has to
        // run first.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {




                // Each page change tells local listeners to close any open contextual menu.
                Intent in = new Intent("custom-event-name");
                in.putExtra("RemoveContextualMenu", true);
                LocalBroadcastManager.getInstance(DashBoardActivityNew.this).sendBroadcast(in);

                // A pending backup refresh is applied only on reaching the first tab; other tabs
                // leave the flag set.
                if (refreshPending && position == 0) {
                    refreshPending = false;
                    Fragment tabFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
                    if (tabFragment instanceof AppState) {
                        ((AppState) tabFragment).onRefresh();
                    }
                }

                // Both branches make the same call, so restyling is skipped only when the position
                // is unchanged; moving from 0 to 2 calls applyTabStyles(2, 0).
                if (position > currentTabIndex) {
                    applyTabStyles(position, currentTabIndex);
                } else if (currentTabIndex > position) {
                    applyTabStyles(position, currentTabIndex);
                }
                currentTabIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Needs the tabs created by setupWithViewPager above.
        setupTabs();


        // Shortcut values pick the start page: call_blocker, audio_recorder, mobiletracker and
        // backup open tab 1, appsetting opens tab 2, and anything else stays on tab 0.
        String scheme = getIntent().getStringExtra("click_value");


        System.out.println("Hey DashBoardActivityNew.onCreate 1123 " + scheme);
        if (scheme != null) {
            System.out.println("Hey DashBoardActivityNew.onCreate 1123 " + scheme);
            // This switch is case-sensitive while handleShortcut ignores case, so "Backup" opens
            // the tool screen without changing the tab.
            switch (scheme) {
                case "call_blocker":
                    viewPager.setCurrentItem(1);

                    break;
                case "audio_recorder":
                    viewPager.setCurrentItem(1);

                    break;

                case "mobiletracker":
                    viewPager.setCurrentItem(1);

                    break;
                case "backup":
                    viewPager.setCurrentItem(1);

                    break;
                case "appsetting":
                    viewPager.setCurrentItem(2);

                    break;
            }
        }


        // The same value then goes to handleShortcut, which may launch another screen; the
        // receiver registered below is removed in onDestroy.
        if (null != scheme) {
            handleShortcut(scheme);
        }


        ///////// listen for event
        LocalBroadcastManager.getInstance(this).registerReceiver(
                eventReceiver, new IntentFilter("Saved_AUdio_Recording"));

    }

    public BroadcastReceiver eventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {


                // The extra shares its name with the action this receiver is registered for; when
                // true, the first tab is shown and reloaded straight away.
                Boolean listRefresh = intent.getBooleanExtra("Saved_AUdio_Recording", false);
                boolean backupRefresh = intent.getBooleanExtra("backupRefresh", false);
                System.out.println("12345 got the message for listRefresh"+listRefresh+"   "+backupRefresh);
                if (listRefresh) {
                    viewPager.setCurrentItem(0);
                    Fragment tabFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
                    // Only fragments that implement AppState can be reloaded; others are skipped.
                    if (tabFragment instanceof AppState) {
                        ((AppState) tabFragment).reloadSettings();
                    }
                }

                // A backup refresh is not applied here; it is deferred until the user returns to
                // the first tab.
                if (backupRefresh) {
                    if (backupRefresh) {
                        refreshPending = true;
                    }
                }
            } catch (Exception e) {

            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        System.out.println("sdjbcjdfhbvjdfh.." + viewPager.getCurrentItem());

        // Back checks the drawer first, then any tab other than the first, and only then offers to
        // exit.
        if (isDrawerOpen()) {
            closeDrawer();
        } else if (viewPager.getCurrentItem() > 0) {

            // setCurrentItem also triggers onPageSelected, which clears refreshPending too;
            // whichever sees the flag first refreshes, so it happens only once.
            viewPager.setCurrentItem(0);
            if (refreshPending) {
                refreshPending = false;
                Fragment tabFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
                if (tabFragment instanceof AppState) {
                    ((AppState) tabFragment).onRefresh();
                }
            }
        } else {
            showExitDialog2();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Both requests show the settings page at index 2.
     */
    @Override
    public void onSettingsRequest() {
        viewPager.setCurrentItem(2);
    }

    @Override
    public void onRecordCallsEnabled() {
        viewPager.setCurrentItem(2);
    }


    /**
     * Enlarges the selected tab to 101.6% and shrinks the previous one to 98.4%, swapping their
     * text colours and backgrounds; it needs the custom views from setupTabs, since getCustomView
     * returns null without them.
     */
    public final void applyTabStyles(int selected, int last) {

        View selectedTab = tabLayout.getTabAt(selected).getCustomView();
        View unSelectedTab = tabLayout.getTabAt(last).getCustomView();

        TextView selecetedText = selectedTab.findViewById(R.id.tab_textView);
        TextView unselectedText = unSelectedTab.findViewById(R.id.tab_textView);
        RelativeLayout selectedLayout = selectedTab.findViewById(R.id.rl);
        RelativeLayout unselectedLayout = unSelectedTab.findViewById(R.id.rl);

        selectedTab.setScaleX(1.016f);
        selectedTab.setScaleY(1.016f);
        unSelectedTab.setScaleX(.984f);
        unSelectedTab.setScaleY(.984f);

        selecetedText.setTextColor(getResources().getColor(R.color.colorPrimary));
        unselectedText.setTextColor(getResources().getColor(R.color.deep_white));
        selectedLayout.setBackground(getResources().getDrawable(R.drawable.tab_btn_s));
        unselectedLayout.setBackground(getResources().getDrawable(R.drawable.tab_btn));


    }

    /**
     * Styles only the current tab at startup; the others keep their layout defaults until the
     * first page change.
     */
    public final void styleSelectedTab() {

        View selectedTabV = tabLayout.getTabAt(viewPager.getCurrentItem()).getCustomView();
        RelativeLayout selectedLayout = selectedTabV.findViewById(R.id.rl);
        TextView selecetedText = selectedTabV.findViewById(R.id.tab_textView);

        selectedTabV.setScaleX(1.016f);
        selectedTabV.setScaleY(1.016f);

        selectedLayout.setBackground(getResources().getDrawable(R.drawable.tab_btn_s));
        selecetedText.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    public final void closeDrawer() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }


    /**
     * A null drawer counts as closed.
     */
    public final boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
    }


    /**
     * Each tool shortcut opens ShowFragmentToolsActivity with the ToolType name as "type" and
     * "fromMapper" set to true; the gcm_ values run app actions instead.
     */
    public final void handleShortcut(String scheme) {
        if (scheme.equalsIgnoreCase("backup")) {
            Intent in = new Intent(DashBoardActivityNew.this, ShowFragmentToolsActivity.class);
            in.putExtra("type", ToolType.BACKUP.name());
            in.putExtra("fromMapper", true);
            startActivity(in);
        } else if (scheme.equalsIgnoreCase("mobiletracker")) {


            Intent in = new Intent(DashBoardActivityNew.this, ShowFragmentToolsActivity.class);
            in.putExtra("type", ToolType.MOBILE_LOCATOR.name());
            in.putExtra("fromMapper", true);
            startActivity(in);
        } else if (scheme.equalsIgnoreCase("audio_recorder")) {

            Intent in = new Intent(DashBoardActivityNew.this, ShowFragmentToolsActivity.class);
            in.putExtra("type", ToolType.VOICERECORDING.name());
            in.putExtra("fromMapper", true);
            startActivity(in);
        } else if (scheme.equalsIgnoreCase("call_blocker")) {
            // The blocker screen opens only while blocking is off, and setFromNotification(true)
            // first opens the call player if the intent carries PARAM_FILE_PATH.
            if (!CallUtils.isCallBlockerEnabled()) {
                setFromNotification(true);

                Intent in = new Intent(DashBoardActivityNew.this, ShowFragmentToolsActivity.class);
                in.putExtra("type", ToolType.CALLBLOCKER.name());
                in.putExtra("fromMapper", true);
                startActivity(in);
            }
        } else if (scheme.equalsIgnoreCase("gcm_feedback")) {
            new AppActions().sendFeedback(this);
        } else if (scheme.equalsIgnoreCase("gcm_rateapp")) {
            AppActions.showRateDialog(this);
        } else if (scheme.equalsIgnoreCase("gcm_shareapp")) {
            new AppActions().shareApp(this);
        } else if (scheme.equalsIgnoreCase("gcm_removeads")) {
            // The upgrade runs once the pager has made the settings tab.
            viewPager.post(pagerAdapter.settingsFragment::onUpgradeNow);
        }
    }


    public final void setupNavigationDrawer() {
        navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Clearing first means the drawer shows only the items of this menu resource.
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.activity_main_drawer_new);
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        // The first menu item is hidden.
        navigationView.getMenu().getItem(0).setVisible(false);
        View headerView = navigationView.getHeaderView(0);
        TextView textView = headerView.findViewById(R.id.appVersion);
        // The text is "Version - 1." followed by the version name, so a version name of "2.3"
        // shows "Version - 1.2.3".
        textView.setText("Version - " + 1 + "." + AppInfo.getVersionName(this));
        // Makes the toolbar icon match the drawer's current state.
        toggle.syncState();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();
        // Each case closes the drawer before acting.
        switch (id) {

            case R.id.nav_feedback: {
                closeDrawer();
                new AppActions().sendFeedback(this);
                break;
            }
            case R.id.nav_more_apps: {
                closeDrawer();
                new AppActions().openDeveloperPage(this);
                break;
            }
            case R.id.nav_rate_us: {
                closeDrawer();
                AppActions.showRateDialog(this);
                break;
            }
            case R.id.nav_share: {
                closeDrawer();
                new AppActions().shareApp(this);
                break;
            }
            case R.id.nav_change_lang: {
                closeDrawer();
                onLanguageRequest();
                break;
            }
            case R.id.nav_faq: {
                closeDrawer();
                Intent intent = new Intent(DashBoardActivityNew.this, ShowFragmentToolsActivity.class);
                intent.putExtra("type", ToolType.FAQ.name());
                startActivity(intent);
                break;
            }
            case R.id.nav_about_us: {
                closeDrawer();
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            }
            case R.id.nav_upgrade_to_pro: {
                closeDrawer();
                // Called directly here, unlike the gcm_removeads shortcut, which posts the same
                // call to the pager.
                pagerAdapter.settingsFragment.onUpgradeNow();
                break;
            }

        }
        // Returning false means NavigationView does not mark the tapped item as selected.
        return false;
    }

    public final void setupTabs() {


        // Inflated with no parent and attached by setCustomView; the adapter must supply at least
        // three tabs, since getTabAt returns null past the last one.
        View tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView firstTabText = tabView.findViewById(R.id.tab_textView);
        firstTabText.setText(getResources().getString(R.string.recording));
        tabLayout.getTabAt(0).setCustomView(tabView);

        tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView secondTabText = tabView.findViewById(R.id.tab_textView);
        secondTabText.setText(getResources().getString(R.string.tools));
        tabLayout.getTabAt(1).setCustomView(tabView);

        tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView thirdTabText = tabView.findViewById(R.id.tab_textView);
        thirdTabText.setText(getResources().getString(R.string.settings));
        tabLayout.getTabAt(2).setCustomView(tabView);


        // Runs after all three custom views exist, because it reads the current tab's view.
        styleSelectedTab();

    }


    /**
     * The positive button closes the activity, and the negative one opens the developer page and
     * dismisses the dialog.
     */
    private void showExitDialog2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this)
                .setTitle(getApplicationContext().getResources().getString(R.string.app_name))
                .setMessage(getApplicationContext().getResources().getString(R.string.forAlert))
                .setPositiveButton(getApplicationContext().getResources().getString(R.string.forOption), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        finish();
                    }

                })
                .setNegativeButton(getApplicationContext().getResources().getString(R.string.forMoreOption), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AppActions().openDeveloperPage(DashBoardActivityNew.this);
                        dialog.dismiss();
                    }
                })


                .setIcon(R.drawable.icon_100)
                .setCancelable(false);
        // This later call overrides the setCancelable(false) in the chain, so the dialog can be
        // dismissed with back.
        builder.setCancelable(true);
        builder.show();
    }


    @Override
    public void onRestart() {
        super.onRestart();
        // Shows a full-screen ad each time the activity comes back after being stopped.
        FullScreenAdLoader.getInstance().showAd(DashBoardActivityNew.this);
    }

    @Override
    public void onDriveConnected() {
        String accountName = getUserEmail();
        String displayName = getUserDisplayName();
        // Sends the account name and display name on before the cloud fragment's own view is
        // updated.
        forwardEvent(accountName, displayName);
        System.out.println("Hey DashBoardActivityNew.onDriveClientReady");
        // The login view is updated only when a drive fragment has been set in cloudFragment.
        if (cloudFragment != null) {
            cloudFragment.showLoggedIn(accountName, displayName);
        }
    }

    @Override
    public void onDismissRequest() {

    }

    @Override
    public void onCancelRequest() {

    }

    @Override
    public void onProgressChanged(int progress) {

    }

    /**
     * A notification's recording (PARAM_FILE_PATH, with PARAM_FILE_TYPE) opens in the call player.
     */
    public void setFromNotification(boolean fromNotification) {
        // Called from onCreate with the PARAM_FROM_NOTI extra and from the call_blocker shortcut
        // with true.
        if (fromNotification && getIntent().getStringExtra("PARAM_FILE_PATH") != null) {
            CallPlayerActivity.openNotified(this, getIntent());
        }
    }
}
