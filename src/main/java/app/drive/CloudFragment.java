/*
 * Shows the Drive account panel with three rows: a login row, a row that asks the host activity
 * for the Drive backup folder, and a row that puts a DriveBackupFragment into the activity's
 * fragment_container. One click handler takes every tap and passes it on to the host
 * DriveBackupActivity, except while the shared clickLocked flag is set. When the view is created,
 * an account that is already signed in is shown at once. After that, showLoggedIn and
 * showLoggedOut switch the labels and add or remove the file list, and loggedIn records which of
 * the two ran last.
 */
package app.drive;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;

import app.dialogs.AppBaseActivity;
import app.fragments.BaseFragment;

public class CloudFragment extends BaseFragment implements View.OnClickListener {
    public LinearLayout adsBanner;
    /**
     * Static, so one lock covers every instance; while it is true, onClick drops all taps.
     */
    public static boolean clickLocked;
    public RelativeLayout loginLayout;
    public RelativeLayout cloudViewLayout;
    public RelativeLayout localViewLayout;
    public ImageView loginIcon;
    public TextView statusText;
    public TextView emailText;
    /**
     * True between showLoggedIn and showLoggedOut on this instance, and false for a new fragment.
     */
    public boolean loggedIn;

    public static CloudFragment newInstance(int sectionNumber) {
        CloudFragment fragment = new CloudFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // The three ids below match the rows that onViewCreated registers; any other view id does
        // nothing.
        if (!(clickLocked)) {
            switch (view.getId()) {
                case (R.id.rl_cloud_view_file):
                    if(getActivity() != null)
                        ((DriveBackupActivity) getActivity()).findBackupFolder(false);
                    break;
                case (R.id.rl_local_view_file):
                    openLocalFiles();
                    break;
                case (R.id.rl_login):
                    // Taps on the login row are ignored once the fragment is detached, because
                    // getActivity then returns null.
                    DriveBackupActivity mActivity = (DriveBackupActivity) getActivity();
                    if (mActivity != null) {
                        mActivity.onAccountButtonClicked();
                    }
                    break;
            }
        }
    }

    public TextView clickToLoginText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cloud, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginLayout = view.findViewById(R.id.rl_login);
        cloudViewLayout = view.findViewById(R.id.rl_cloud_view_file);
        localViewLayout = view.findViewById(R.id.rl_local_view_file);
        loginIcon = view.findViewById(R.id.iv_cloud_login);
        emailText = view.findViewById(R.id.tv_login_email);
        clickToLoginText = view.findViewById(R.id.tv_click_to_login);
        statusText = view.findViewById(R.id.tv_login_status);
        loginLayout.setOnClickListener(this);
        cloudViewLayout.setOnClickListener(this);
        localViewLayout.setOnClickListener(this);
        // Null when detached; the instanceof test below is false for null, and the sign-in block
        // checks for null itself.
        DriveBackupActivity mActivity = (DriveBackupActivity) getActivity();
        adsBanner = view.findViewById(R.id.adsbanner);
        setupAdsBanner(adsBanner);

        // Only a host that is also a ShowFragmentToolsActivity starts sign-in when the view is
        // created.
        if (mActivity instanceof ShowFragmentToolsActivity) {
            mActivity.startSignIn();
        }
        // Skipped from showLoggedIn until showLoggedOut on this instance, so recreating the view
        // does not replace the file list again.
        if (mActivity != null && !loggedIn && mActivity.isSignedIn()) {
            showLoggedIn(mActivity.getUserEmail(), mActivity.getUserDisplayName());
            // The profile image is applied only when the activity has one; otherwise the icon
            // keeps its current drawable.
            Bitmap mIcon = mActivity.getProfileBitmap();
            if (mIcon != null) {
                loginIcon.setImageBitmap(mIcon);
            }
        }
    }

    public void setLoginIcon(Bitmap bitmap) {
        loginIcon.setImageBitmap(bitmap);
    }

    /**
     * Uses the display name as the status label, or the logout string when the name is null or
     * empty; a null name, for example, shows the logout string above the email. Also replaces
     * whatever sits in fragment_container with the file list.
     */
    public void showLoggedIn(String email, String username) {
        loggedIn = true;
        String label = TextUtils.isEmpty(username) ? getString(R.string.logout) : username;
        statusText.setText(label);
        emailText.setText(email);
        emailText.setVisibility(View.VISIBLE);
        clickToLoginText.setVisibility(View.GONE);
        openLocalFiles();
    }

    /**
     * Undoes showLoggedIn: puts back the signed-out labels and default icon and removes the file
     * list.
     */
    public void showLoggedOut() {
        loggedIn = false;
        String label = getString(R.string.login);
        statusText.setText(label);
        emailText.setText("");
        emailText.setVisibility(View.GONE);
        clickToLoginText.setVisibility(View.VISIBLE);
        loginIcon.setImageResource(R.drawable.ic_cloud_login_new);
        removeContainerFragment();
    }

    /**
     * Removes the DriveBackupFragment in fragment_container with a plain commit; does nothing when
     * detached or when the container is empty.
     */
    public final void removeContainerFragment() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            DriveBackupFragment existing = (DriveBackupFragment) fm.findFragmentById(R.id.fragment_container);
            if (existing != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(existing);
                ft.commit();
            }
        }
    }

    /**
     * Each call puts a fresh DriveBackupFragment in fragment_container, and that fragment loads
     * the Drive listing when its view is created.
     */
    public void openLocalFiles() {
        if (getActivity() != null) {
            ((AppBaseActivity) getActivity()).replaceFragment(new DriveBackupFragment(), false, R.id.fragment_container);
        }
    }
}
