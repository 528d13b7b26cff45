package app.interfaces;

/**
 * What the legacy screens' fragments ask of the screen that hosts them (app.dialogs.BaseActivity
 * and its subclasses): sign in or out, the language dialog, the tabs of the tab host, and the
 * actions of the "more" tab.
 */
public interface ActivityCallbacks {
    /**
     * Signs in, or offers to sign out when signed in.
     */
    void onRefresh();

    void onLanguageRequested();

    void openSettings();

    void openRecordings();

    void openMobileLocator();

    /**
     * Runs one of ActivityDelegate's ACTION_ codes.
     */
    void dispatchAction(int type);

    /**
     * The Drive account is signed in and its clients are ready.
     */
    void onSignedIn();
}
