/*
 * Stand-in for GoogleAccountCredential of google-api-client-android, because the real one gets
 * its OAuth tokens from Google Play services (GoogleAuthUtil), which no machine here has. It
 * signs each Drive REST request with a bearer token naming the selected account, which the local
 * Drive server (com.google.android.gms.drive.LocalDriveServer) accepts; with no account the
 * request goes out unsigned and is refused.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {
    private Account selectedAccount;

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        this.selectedAccount = account;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) {
        if (selectedAccount != null) {
            request.getHeaders().setAuthorization("Bearer local-" + selectedAccount.name);
        }
    }
}
