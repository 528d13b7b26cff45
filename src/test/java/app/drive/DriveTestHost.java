package app.drive;

import static app.TestSteps.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.OpenFileActivityOptions;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * What Google's screens do for the Drive tests: the account screen and the picker.
 */
public class DriveTestHost {

    // Plays Google's account screen for the sign-in that the activity started.
    public static void answerSignIn(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent signIn = shadow.getNextStartedActivityForResult().intent;
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).create().get();
        shadow.receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }

    // Plays Google's picker: its answer when the file at that path of the Drive is picked.
    public static Intent picked(String path) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(path);
        parcel.setDataPosition(0);
        return new Intent().putExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID, DriveId.CREATOR.createFromParcel(parcel));
    }
}
