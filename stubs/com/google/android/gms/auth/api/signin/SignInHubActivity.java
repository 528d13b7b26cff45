/*
 * Stand-in for Google's account screen (play-services-auth's sign-in activity), because the real
 * one needs Google Play services, which no machine here has. It signs in the local test account
 * EMAIL / DISPLAY_NAME with the scopes asked for, remembers it as the last signed-in account and
 * answers the way Google's screen does: RESULT_OK with the account in "googleSignInAccount".
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class SignInHubActivity extends Activity {
    public static final String EMAIL = "local.user@example.com";
    public static final String DISPLAY_NAME = "Local User";
    static final String EXTRA_SCOPES = "scopes";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> scopes = getIntent().getStringArrayListExtra(EXTRA_SCOPES);
        try {
            String json = new JSONObject()
                    .put("id", EMAIL)
                    .put("email", EMAIL)
                    .put("displayName", DISPLAY_NAME)
                    .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                    .put("obfuscatedIdentifier", EMAIL)
                    .put("grantedScopes", new JSONArray(scopes == null ? new ArrayList<String>() : scopes))
                    .toString();
            GoogleSignInAccount account = GoogleSignInAccount.zaa(json);
            GoogleSignIn.store(this).edit().putString(GoogleSignIn.KEY_ACCOUNT, json).commit();
            setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account));
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
