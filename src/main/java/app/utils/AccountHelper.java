package app.utils;

import android.accounts.Account;
import android.content.Context;

/**
 * Keeps the Google account chosen at sign-in in the default preferences, for the Drive REST
 * client. The account is given back only while it is to be remembered.
 */
public class AccountHelper {
    public static final String PREF_ACCOUNT_NAME = "PREF_DRIVE_ACCOUNT_NAME";
    public static final String PREF_ACCOUNT_TYPE = "PREF_DRIVE_ACCOUNT_TYPE";
    public static final String PREF_REMEMBER = "PREF_DRIVE_ACCOUNT_REMEMBER";
    public final Context context;

    public AccountHelper(Context context) {
        this.context = context;
    }

    public void setRemember(boolean remember) {
        PrefsHelper.putBoolean(context, PREF_REMEMBER, remember);
    }

    public void setAccount(Account account) {
        PrefsHelper.putString(context, PREF_ACCOUNT_NAME, account == null ? null : account.name);
        PrefsHelper.putString(context, PREF_ACCOUNT_TYPE, account == null ? null : account.type);
    }

    public Account getAccount() {
        String name = PrefsHelper.getString(context, PREF_ACCOUNT_NAME, null);
        if (name == null || !PrefsHelper.getBoolean(context, PREF_REMEMBER, false)) {
            return null;
        }
        return new Account(name, PrefsHelper.getString(context, PREF_ACCOUNT_TYPE, "com.google"));
    }
}
