/*
 * Stand-in for GoogleSignInClient of play-services-auth, because the real one needs Google Play
 * services on the device, which no machine here has. See GoogleSignIn.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Opens the account screen, asking for the options' scopes.
     */
    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.getScopes()) {
            scopes.add(scope.getScopeUri());
        }
        return new Intent(context, SignInHubActivity.class).putStringArrayListExtra(SignInHubActivity.EXTRA_SCOPES, scopes);
    }

    /**
     * Forgets the last signed-in account.
     */
    public Task<Void> signOut() {
        GoogleSignIn.store(context).edit().remove(GoogleSignIn.KEY_ACCOUNT).commit();
        return Tasks.forResult(null);
    }
}
