/*
 * Drives the dashboard through its tabs, drawer, back handling, language picker, start-up prompts
 * and recordings list. Each test builds the activity with Robolectric and acts on views, menus or
 * the latest dialog. It then checks the next started intent, stored preferences or view state. The
 * Contacts provider answers every query with one named contact and no photo, so recording rows can
 * show a name. click presses a button on the latest platform dialog, idles the looper so the next
 * prompt can appear, and returns the button's label.
 */
package com.app.dashboardnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder_pro.R;
import com.app.engine.AboutUsActivity;
import com.app.engine.SplashActivity;
import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.TestContacts;
import app.settings.AppState;
import app.utils.CallUtils;
import app.utils.ImageLoader;
import app.utils.PrefsHelper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityNewTest {

    /** The phone's contacts: every number is Ann's, who has no photo. */
    public static class Contacts extends TestContacts {
        /**
         * Ignores the URI, selection and order: every lookup yields the same single row in the
         * caller's projection.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The two values assume a two-column projection, name first and photo second.
            cursor.addRow(new Object[]{"Ann", null});
            return cursor;
        }
    }

    @Test
    public void tabsShortcutDrawerItemsBackAndExit() {
        // The click_value "backup" is expected to select the second tab and start the tools screen
        // in BACKUP mode.
        DashBoardActivityNew home = Robolectric.buildActivity(DashBoardActivityNew.class,
                new Intent().putExtra("click_value", "backup")).setup().get();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        // Each tab's label sits in its custom view; the third tab is expected to read Settings.
        assertEquals("Settings", ((TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.tab_textView)).getText().toString());
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        Intent tool = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowFragmentToolsActivity.class.getName(), tool.getComponent().getClassName());
        assertEquals("BACKUP", tool.getStringExtra("type"));

        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Each drawer action is fired by id and checked through the activity it starts or the
        // dialog it shows.
        drawer.performIdentifierAction(R.id.nav_feedback, 0);
        assertEquals(Intent.ACTION_SEND, shadowOf(home).getNextStartedActivity().getAction());
        drawer.performIdentifierAction(R.id.nav_more_apps, 0);
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().contains("developer"));
        drawer.performIdentifierAction(R.id.nav_share, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        drawer.performIdentifierAction(R.id.nav_faq, 0);
        assertEquals("FAQ", shadowOf(home).getNextStartedActivity().getStringExtra("type"));
        drawer.performIdentifierAction(R.id.nav_about_us, 0);
        assertEquals(AboutUsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        drawer.performIdentifierAction(R.id.nav_rate_us, 0);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar1) != null);
        // The upgrade cannot complete under the test, so once the looper idles the dashboard is
        // expected to show its failure toast.
        drawer.performIdentifierAction(R.id.nav_upgrade_to_pro, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("The upgrade was not completed.", ShadowToast.getTextOfLatestToast());
        // A second dashboard opened with the share push value must start the chooser at once.
        DashBoardActivityNew pushed = Robolectric.buildActivity(DashBoardActivityNew.class,
                new Intent().putExtra("click_value", "gcm_shareapp")).setup().get();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(pushed).getNextStartedActivity().getAction());

        // Back: first to the recordings tab, then the exit question.
        home.onBackPressed();
        // The first back press from tab 1 only returns to tab 0.
        assertEquals(0, pager.getCurrentItem());
        home.onBackPressed();
        // The second back press shows the AndroidX exit dialog; the activity stays open until its
        // positive button is pressed.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(home.isFinishing());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
    }

    @Test
    public void pickedLanguageIsStoredAppliedAndTheHomeReloadsInIt() {
        DashBoardActivityNew home = Robolectric.buildActivity(DashBoardActivityNew.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_change_lang, 0);
        // The language picker is a platform AlertDialog, unlike the exit dialog, so a different
        // cast is needed.
        ListView languages = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, languages.getAdapter().getCount());
        assertEquals("Español", languages.getAdapter().getItem(1));
        shadowOf(languages).performItemClick(1);
        // The picked index is stored under the key as spelled, and the dashboard restarts itself.
        assertEquals(1, PrefsHelper.getInt(home, "PREF_LANGUAGE_POSTION", 0));
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(DashBoardActivityNew.class.getName(), restart.getComponent().getClassName());
        // Building the restarted dashboard applies the stored locale, so the tab, drawer and
        // switch labels are expected in Spanish.
        DashBoardActivityNew again = Robolectric.buildActivity(DashBoardActivityNew.class, restart).setup().get();
        assertEquals("es", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Grabaciones", ((TextView) ((TabLayout) again.findViewById(R.id.tab_layout)).getTabAt(0).getCustomView().findViewById(R.id.tab_textView)).getText().toString());
        assertEquals("Idioma", ((NavigationView) again.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_change_lang).getTitle().toString());
        assertEquals("Grabar llamadas", ((TextView) again.findViewById(R.id.sw_callrecord)).getText().toString());

        // The next launch applies the stored choice again.
        CallUtils.setLocale(home, 0);
        // After the locale is reset to index 0, launching the splash screen must apply the stored
        // Spanish choice to the application resources again.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("es", home.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void startUpPromptsRecordCallsThenRateThenPassword() {
        Context app = RuntimeEnvironment.getApplication();
        // With recording off, a rate count of 6 and a password count of 9, all three prompts are
        // expected at start-up, in this order.
        PrefsHelper.putBoolean(app, "PREF_RECORD_CALLS", false);
        PrefsHelper.putInt(app, "PREF_RATE_US_COUNT", 6);
        PrefsHelper.putInt(app, "PREF_PASSWORD_COUNT", 9);
        DashBoardActivityNew home = Robolectric.buildActivity(DashBoardActivityNew.class).setup().get();
        // Accepting the first prompt turns recording on and moves the pager to the settings tab.
        click(android.app.AlertDialog.BUTTON_POSITIVE);
        assertTrue(PrefsHelper.getBoolean(app, "PREF_RECORD_CALLS", false));
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        // Remind me later on the rating prompt resets its counter to 0.
        assertEquals(home.getString(R.string.remind_me_later), click(android.app.AlertDialog.BUTTON_NEUTRAL));
        assertEquals(0, PrefsHelper.getInt(app, "PREF_RATE_US_COUNT", -1));
        // Accepting the password prompt opens the change-password screen.
        click(android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordingsTabRowShowsTheLetterOfANamedContactNoNewMarkAndEditOnlyWithAContactsApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PrefsHelper.putString(app, CallUtils.PREF_RECORDING_PATH, app.getFilesDir().getPath());
        // The file name carries the incoming marker and the number that the row is expected to
        // resolve to a contact.
        new File(CallUtils.getRecordingsDir(app), "CallRec_20240101_101010_incomming_5551234.amr").createNewFile();
        // Registers the Contacts class for the contacts authority, so name lookups reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Runs async tasks inline so the list loads during the idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DashBoardActivityNew home = Robolectric.buildActivity(DashBoardActivityNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AppState) home.pagerAdapter.getFragment(0)).getView().findViewById(R.id.list_recordings);
        // The first getView queues the contact lookup on the ImageLoader worker; the test then
        // waits on an empty task on that worker before building the row again.
        list.getAdapter().getView(0, null, list);
        ImageLoader.getInstance(app).worker.submit(() -> { }).get();

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.appname)).getText().toString());
        // With no photo, the icon is a TextDrawable showing the first letter of the contact's
        // name.
        assertEquals("A", ((TextDrawable) ((ImageView) row.findViewById(R.id.appicon)).getDrawable()).text);
        assertEquals(View.GONE, row.findViewById(R.id.tv_new).getVisibility());
        // The edit icon stays hidden while no app handles ACTION_INSERT_OR_EDIT for a contact
        // item.
        assertEquals(View.GONE, row.findViewById(R.id.iv_edit).getVisibility());

        ResolveInfo contactsApp = new ResolveInfo();
        contactsApp.activityInfo = new ActivityInfo();
        contactsApp.activityInfo.packageName = "com.android.contacts";
        contactsApp.activityInfo.name = "com.android.contacts.Editor";
        // Once a handler is registered for that intent, the next bind must show the edit icon.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_INSERT_OR_EDIT)
                .setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE), contactsApp);
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_edit).getVisibility());
    }

    private static String click(int button) {
        Button b = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button);
        b.performClick();
        ShadowLooper.idleMainLooper();
        return b.getText().toString();
    }
}
