/*
 * Shows the Drive account and one row for each action of the "more" tab. Each of the five rows
 * gets its index as its view tag, and that index matches an ACTION_ constant, so one click handler
 * sends every tap to handleAction, which calls the matching method of the host's
 * ActivityCallbacks. Account details come from the host when the view is built, if the host is a
 * signed-in CloudBackupActivity, or later through the setters. They are kept in fields and drawn
 * by showAccount, so values set before the view exists appear once it does.
 */
package app.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.autocallrecorder_pro.R;

import app.cloud.drive.CloudBackupActivity;
import app.interfaces.ActivityCallbacks;

/**
 * The "more" tab: the Drive account (picture, name, e-mail; a tap signs in or out) and rows that
 * open the recordings, the settings, the mobile locator and the language dialog. The host screen
 * hands it the account's picture, details and sign-out, and runs its actions through
 * handleAction.
 */
public class ActivityDelegate extends BaseFragment implements View.OnClickListener {
    /**
     * Each value equals the position of its view id in the rows array of onViewCreated, so
     * reordering either side changes which action a row runs.
     */
    public static final int ACTION_ACCOUNT = 0;
    public static final int ACTION_RECORDINGS = 1;
    public static final int ACTION_SETTINGS = 2;
    public static final int ACTION_LOCATOR = 3;
    public static final int ACTION_LANGUAGE = 4;

    public ImageView avatarView;
    public TextView nameText, emailText;
    /**
     * What the host told before the view existed; shown once it does.
     */
    public Bitmap avatar;
    public String email, name;

    public ActivityDelegate() {
    }

    public static ActivityDelegate newInstance() {
        return new ActivityDelegate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = view.findViewById(R.id.iv_account);
        nameText = view.findViewById(R.id.tv_account_name);
        emailText = view.findViewById(R.id.tv_account_email);
        int[] rows = {R.id.rl_account, R.id.tv_more_recordings, R.id.tv_more_settings, R.id.tv_more_locator, R.id.tv_more_language};
        for (int i = 0; i < rows.length; i++) {
            View row = view.findViewById(rows[i]);
            row.setTag(i);
            row.setOnClickListener(this);
        }
        // Reads the host's account only when the host is a signed-in CloudBackupActivity;
        // otherwise the fields keep whatever the setters stored.
        if (getActivity() instanceof CloudBackupActivity && ((CloudBackupActivity) getActivity()).isSignedIn()) {
            CloudBackupActivity activity = (CloudBackupActivity) getActivity();
            email = activity.getUserEmail();
            name = activity.getUserDisplayName();
            avatar = activity.getAvatar();
        }
        showAccount();
    }

    @Override
    public void onClick(View v) {
        // The tag is the boxed row index set in onViewCreated.
        handleAction((Integer) v.getTag());
    }

    /**
     * Runs an ACTION_ code on the host screen; nothing while detached.
     */
    public void handleAction(int type) {
        // Also returns when the host does not implement ActivityCallbacks. A code outside 0 to 4
        // matches no case and does nothing.
        if (!(getActivity() instanceof ActivityCallbacks)) {
            return;
        }
        ActivityCallbacks callbacks = (ActivityCallbacks) getActivity();
        switch (type) {
            case ACTION_ACCOUNT:
                callbacks.onRefresh();
                break;
            case ACTION_RECORDINGS:
                callbacks.openRecordings();
                break;
            case ACTION_SETTINGS:
                callbacks.openSettings();
                break;
            case ACTION_LOCATOR:
                callbacks.openMobileLocator();
                break;
            case ACTION_LANGUAGE:
                callbacks.onLanguageRequested();
                break;
        }
    }

    public void setAvatar(Bitmap bitmap) {
        avatar = bitmap;
        showAccount();
    }

    /**
     * The signed-in account's e-mail and name.
     */
    public void setAccount(String email, String name) {
        this.email = email;
        this.name = name;
        showAccount();
    }

    /**
     * Clears the e-mail and name, then the picture, so showAccount ends on the login text and the
     * cloud-login icon.
     */
    public void onSignedOut() {
        setAccount(null, null);
        setAvatar(null);
    }

    public void setProfileBitmap(Bitmap bitmap) {
        setAvatar(bitmap);
    }

    public void onEvent(String email, String name) {
        setAccount(email, name);
    }

    public void onSignInCleared() {
        onSignedOut();
    }

    /**
     * Does nothing until onViewCreated has found the views. Signed in means a non-empty e-mail:
     * the name line shows the name, or the e-mail when the name is empty, so an account with no
     * name shows its e-mail on both lines. With no e-mail, the name line reads the login string
     * and the e-mail line is blank.
     */
    public final void showAccount() {
        if (nameText == null) {
            return;
        }
        boolean signedIn = !TextUtils.isEmpty(email);
        nameText.setText(signedIn ? (TextUtils.isEmpty(name) ? email : name) : getString(R.string.login));
        emailText.setText(signedIn ? email : "");
        if (avatar != null) {
            avatarView.setImageBitmap(avatar);
        } else {
            avatarView.setImageResource(R.drawable.ic_cloud_login);
        }
    }
}
