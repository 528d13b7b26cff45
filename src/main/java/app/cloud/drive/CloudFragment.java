/*
 * Cloud tab that shows the Drive login state and passes taps to the hosting CloudBackupActivity.
 * The login row toggles sign-in or logout, the cloud row starts the backup-folder search, and the
 * local row shows DriveFilesFragment in R.id.fragment_container. The host is cast directly, so it
 * must be a CloudBackupActivity and an AppBaseActivity. showLoggedIn and showLoggedOut switch the
 * labels and add or remove the file list, and loggedIn records that the logged-in state has been
 * drawn.
 */
package app.cloud.drive;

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

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.autocallrecorder.activities.ShowFragmentActivity;
import com.app.autocallrecorder_pro.R;

import app.dialogs.AppBaseActivity;
import app.fragments.BaseFragment;

public class CloudFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so it is shared by all instances; while it is true, onClick ignores every tap.
     */
    public static boolean clickLocked=false;
    public RelativeLayout loginLayout;
    public RelativeLayout cloudViewLayout;
    public RelativeLayout localViewLayout;
    public ImageView avatarView;
    public TextView emailText;
    public TextView statusText;
    public TextView clickToLoginText;



    /**
     * Set only by showLoggedIn. onViewCreated fills in account details only while it is false.
     */
    public boolean loggedIn;

    public CloudFragment() {
    }

    /**
     * Stores the section number under "section_number"; this class does not read it back.
     */
    public static CloudFragment newInstance(int sectionNumber) {

        CloudFragment fragment = new CloudFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onClick(View v) {
        if (clickLocked){
            return;
        }

        switch (v.getId()) {



            case R.id.rl_login:
                CloudBackupActivity activity = (CloudBackupActivity) getActivity();
                if (activity != null) {
                    activity.onLoginClicked();
                }
                break;

            case R.id.rl_local_view_file:
                openLocalFiles();
                break;

            case R.id.rl_cloud_view_file:

                // Passes finishAfter false, so the host stays open whatever the restore attempt
                // does.
                if (getActivity() != null)
                    ((CloudBackupActivity) getActivity()).searchBackupFolder(false);
                break;


        }
    }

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
        avatarView = view.findViewById(R.id.iv_cloud_login);
        emailText = view.findViewById(R.id.tv_login_email);
        clickToLoginText = view.findViewById(R.id.tv_click_to_login);
        statusText = view.findViewById(R.id.tv_login_status);
        loginLayout.setOnClickListener(this);
        cloudViewLayout.setOnClickListener(this);
        localViewLayout.setOnClickListener(this);

        LinearLayout adView = view.findViewById(R.id.adsbanner);


        CloudBackupActivity activity = (CloudBackupActivity) getActivity();
        // instanceof is false for null, so this runs only for a non-null host of that type. Each
        // time the view is created there, the interactive sign-in check runs.
        if (activity instanceof ShowFragmentActivity) {
            activity.checkSignInState();
        }
        if (activity == null) {
            return;
        }
        // The check above is not awaited; this only reflects sign-in that the activity already
        // knows about.
        if (!loggedIn && activity.isSignedIn()) {
            showLoggedIn(activity.getUserEmail(), activity.getUserDisplayName());
            Bitmap bitmap = activity.getAvatar();
            if (bitmap != null) {
                avatarView.setImageBitmap(bitmap);
            }
        }

    }

    public void setAvatarBitmap(Bitmap bitmap) {
        avatarView.setImageBitmap(bitmap);
    }

    public void showLoggedIn(String email, String name) {

        loggedIn = true;
        // An empty display name falls back to the logout label.
        statusText.setText(TextUtils.isEmpty(name) ? getString(R.string.logout) : name);
        emailText.setText(email);
        emailText.setVisibility(View.VISIBLE);
        clickToLoginText.setVisibility(View.GONE);
        // Logging in also brings up the local file list.
        openLocalFiles();
    }

    public void showLoggedOut() {

        statusText.setText(getString(R.string.login));
        emailText.setText("");
        emailText.setVisibility(View.GONE);
        clickToLoginText.setVisibility(View.VISIBLE);
        // Restores the default icon in place of the account avatar.
        avatarView.setImageResource(R.drawable.ic_cloud_login);
        removeDriveFilesFragment();
    }

    /**
     * Whatever sits in the container is cast to DriveFilesFragment, so the container must hold
     * that type or nothing.
     */
    public final void removeDriveFilesFragment() {

        FragmentActivity activity = getActivity();

        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            DriveFilesFragment fragment = (DriveFilesFragment) fragmentManager.findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commit();
            }
        }
    }


    /**
     * Loads a fresh DriveFilesFragment into the container; nothing happens when the fragment is
     * detached.
     */
    public void openLocalFiles() {
        if (getActivity() != null)
            ((AppBaseActivity) getActivity()).loadFragment(new DriveFilesFragment(), false,R.id.fragment_container);
    }
}
