package app.callbacks;

/**
 * What the home screen offers the screens and dialogs it hosts: a refresh of the account, the
 * language dialog, the settings tab, and the close, cancel and progress of a running task.
 */
public interface ActivityCallbacks {

    void onRefreshRequest();

    void onLanguageRequest();

    void onSettingsRequest();

    void onDismissRequest();

    void onCancelRequest();

    void onProgressChanged(int progress);
}
