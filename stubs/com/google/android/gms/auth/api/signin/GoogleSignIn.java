/*
 * Stand-in for GoogleSignIn of play-services-auth, because the real one needs Google Play
 * services on the device, which no machine here has. Its sign-in intent opens SignInHubActivity
 * (the account screen), which answers with an account; that account stays the last signed-in one
 * until GoogleSignInClient.signOut. GoogleSignInAccount and GoogleSignInOptions are the real
 * classes of play-services-base.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;

public final class GoogleSignIn {
    static final String EXTRA_ACCOUNT = "googleSignInAccount";
    static final String KEY_ACCOUNT = "account";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /**
     * The remembered account, or null when no one is signed in.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        try {
            // The account's own JSON form, which play-services-auth also stores.
            return GoogleSignInAccount.zaa(store(context).getString(KEY_ACCOUNT, null));
        } catch (JSONException e) {
            return null;
        }
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(account);
    }

    static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("google_signin_standin", Context.MODE_PRIVATE);
    }
}
