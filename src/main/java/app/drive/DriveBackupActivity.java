/*
 * Base activity that signs in to a Google account, connects the Drive Android API clients and
 * moves recordings between Drive and local storage. Sign-in runs through SignInTask, which reuses
 * a cached account holding both Drive scopes or, when interactive, launches the sign-in Intent;
 * onActivityResult with code 0 then calls connectDriveClients, which fills driveClient and
 * driveResourceClient and sets signedIn. Folder picking stores a TaskCompletionSource in
 * pendingFileTask, which onActivityResult with code 1 completes. Downloads stream Drive contents
 * into files chosen by localFileFor, either one file after a Yes/No confirmation or sequentially
 * through downloadFiles with a horizontal progress dialog. Subclasses supply onDriveConnected and
 * onSignInAborted.
 */
package app.drive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder.activities.CallPlayerActivity;
import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.PlayerActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import app.utils.AccountHelper;
import app.model.ListItem;
import app.model.RecordingItem;
import app.settings.AppState;
import app.dialogs.AppBaseActivity;
import app.model.CallRecord;
import app.utils.CallUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DriveBackupActivity extends AppBaseActivity {

    /**
     * Set true only by connectDriveClients and reset by clearSignedIn or onSignInFailed;
     * findBackupFolder refuses to run and signInIfNeeded skips sign-in based on it.
     */
    public boolean signedIn = false;
    /**
     * Static, so it is shared across all instances of the activity; when set, the next onRestart
     * clears it and calls signInIfNeeded.
     */
    public static boolean pendingSignIn;
    public void clearSignedIn() {
        signedIn = false;
    }
    public ProgressDialog progressDialog;
    public Bitmap profileBitmap;
    /**
     * Holds the result promised by launchFilePicker; onActivityResult with request code 1
     * completes it, and each new launch replaces it, so only the latest pick can be delivered.
     */
    public TaskCompletionSource<DriveId> pendingFileTask;
    /**
     * Both clients stay null until connectDriveClients runs; getDriveClient and
     * getDriveResourceClient return them as they are.
     */
    public DriveClient driveClient;
    public DriveResourceClient driveResourceClient;
    /**
     * Builds picker options that open at the given folder and hands them to launchFilePicker; the
     * returned Task completes once the picked DriveId comes back through onActivityResult.
     */
    public Task<DriveId> pickFolder(DriveId startFolder) {
        OpenFileActivityOptions openOptions =
                new OpenFileActivityOptions.Builder()

                        .setActivityStartFolder(startFolder)
                        .build();

        return launchFilePicker(openOptions);
    }

    public final Task<DriveId> launchFilePicker(final OpenFileActivityOptions openOptions) {
        // A fresh source is made before the intent sender is requested, so the Task returned below
        // belongs to this launch.
        pendingFileTask = new TaskCompletionSource<>();
        getDriveClient()
                .newOpenFileActivityIntentSender(openOptions)
                .continueWith(task -> {
                    // Request code 1 routes the picker's result to the second case of
                    // onActivityResult; if getting the intent sender failed, task.getResult
                    // rethrows and pendingFileTask is left incomplete.
                    startIntentSenderForResult(task.getResult(), 1, null, 0, 0, 0);
                    return null;
                });

        // Returned before the picker starts; listeners on it fire when onActivityResult sets a
        // result or an exception.
        return pendingFileTask.getTask();
    }


    /**
     * Reads the whole file into memory in 1024-byte chunks; try-with-resources closes the stream
     * even when a read throws, and the IOException reaches the caller.
     */
    public byte[] readFileBytes(File file) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int bytesRead;

        try (InputStream inputStream = new FileInputStream(file)) {
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }

        return outputStream.toByteArray();
    }

    /**
     * Opens the Drive file read-only and copies its contents into destFile, overwriting it. The
     * callback gets onSuccess after the copy, or the exception message through onError.
     */
    public final void downloadToFile(DriveFile file, File destFile, final DownloadCallback callback) {
        OpenFileCallback openCallback = new OpenFileCallback() {
            @Override
            public void onContents(DriveContents driveContents) {
                // Both streams are closed before the catch block or the discard below runs,
                // whichever way the copy ends.
                try (InputStream input = driveContents.getInputStream();
                     OutputStream output = new FileOutputStream(destFile)) {

                    byte[] buffer = new byte[1024];
                    int len;

                    while ((len = input.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    // Contents are released on failure too; the error then goes through onError,
                    // so a copy failure is reported the same way as a Drive-side failure.
                    getDriveResourceClient().discardContents(driveContents);
                    onError(e);
                    return;
                }

                getDriveResourceClient().discardContents(driveContents);
                callback.onSuccess();
                // Raised only after callback.onSuccess returns, so code inside that callback still
                // sees the earlier value.
                AppState.refreshNeeded = true;
            }

            @Override
            public void onProgress(long bytesDownloaded, long bytesExpected) {
            }

            @Override
            public void onError(Exception e) {
                showToast(e.getMessage());
                callback.onError(e.getMessage());
            }
        };
        getDriveResourceClient().openFile(file, DriveFile.MODE_READ_ONLY, openCallback);
    }

    /**
     * Fetches the metadata first because localFileFor needs the title to choose the destination.
     * An existing local file is never overwritten, and every outcome finishes the activity when
     * finishActivity is set.
     */
    public final void downloadIfAbsent(DriveFile driveFile, boolean finishActivity) {
        getDriveResourceClient()
                .getMetadata(driveFile)
                .addOnSuccessListener(this, metadata -> {
                    File localFile = localFileFor(metadata);
                    if (!localFile.exists()) {
                        // Uses the DriveId taken from the metadata; downloadAndNotify then handles
                        // the loader, the toast and finishing.
                        downloadAndNotify(metadata.getDriveId().asDriveFile(), localFile, finishActivity);
                    } else {
                        showToast("File Already exists");
                        if (finishActivity)
                            finish();
                    }
                })
                .addOnFailureListener(this, e -> {
                    showToast("Unable to retrieve metadata");
                    if (finishActivity)
                        finish();
                });
    }

    /**
     * The dialog cannot be dismissed by back or by an outside touch, so the user must choose Yes
     * or No. On either path the activity is eventually finished when finishActivity is set. The
     * Context argument only builds the dialog, and finish acts on this activity.
     */
    public void confirmDownload(Context activity, DriveId driveId, final boolean finishActivity) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Do you want to download?");
        builder.setPositiveButton("Yes", (dialog, which) -> {
            dialog.cancel();
            downloadIfAbsent(driveId.asDriveFile(), finishActivity);
        });
        builder.setNegativeButton("No", (dialog, which) -> {
            dialog.cancel();
            if (finishActivity)
                finish();
        });
        final AlertDialog confirmDialog = builder.create();
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    /**
     * Lists the non-trashed folders directly under the Drive root and hands them to
     * BackupFolderListener, which looks for the backup folder by title. The loader shown here is
     * hidden by that listener or by the failure handler.
     */
    public void findBackupFolder(final boolean finishActivity) {
        if (!isSignedIn()) {
            showToast(getString(R.string.login_first));
            return;
        }
        showLoader();

        getDriveResourceClient()
                .getRootFolder()
                .continueWithTask(task -> {
                    Query query = new Query.Builder()
                            .addFilter(Filters.and(Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder"), Filters.eq(SearchableField.TRASHED, false)))
                            .build();
                    // task.getResult rethrows a failed root lookup, which fails the chained task
                    // and reaches the failure listener below.
                    return getDriveResourceClient().queryChildren(task.getResult(), query);
                }).addOnSuccessListener(this, new BackupFolderListener(this, finishActivity))

                .addOnFailureListener(this, e -> {
                    hideLoader();
                    e.printStackTrace();
                    showToast(e.getMessage());
                    if (finishActivity)
                        finish();
                });
    }

    /**
     * Yes signs out through signOutGoogle; No only closes the dialog.
     */
    public final void confirmLogout() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setIcon(R.drawable.icon_100);
        builder.setMessage("Want to logout from this account?");
        builder.setPositiveButton("Yes", (dialog, which) -> {
            dialog.cancel();
            signOutGoogle();
        });
        builder.setNegativeButton("No", (dialog, which) -> dialog.cancel());
        builder.create().show();
    }

    /**
     * onDriveConnected runs from connectDriveClients once both clients exist and signedIn is true;
     * onSignInAborted runs from onSignInFailed.
     */
    public abstract void onDriveConnected();
    public abstract void onSignInAborted();



    /**
     * Runs SignInTask in interactive mode on the thread-pool executor, so a missing or
     * under-scoped account leads to the sign-in screen; this activity is passed as the Context for
     * the account lookup.
     */
    public void startSignIn() {
        new SignInTask(new WeakReference<>(this), true)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Reached when the sign-in screen returns a non-OK result, no data, or an unsuccessful account
     * task.
     */
    public final void onSignInFailed() {
        signedIn = false;
        hideLoader();
        showToast("Sign-in failed.");
        onSignInAborted();
    }

    /**
     * Clears signedIn only when sign-out succeeds; on failure the flag and the Drive clients stay
     * as they were.
     */
    public final void signOutGoogle() {
        showLoader();
        getSignInClient(this).signOut()
                .addOnSuccessListener(this, o -> {
                    hideLoader();
                    clearSignedIn();
                }).addOnFailureListener(this, e -> {
            hideLoader();
            showToast("Error In Sigh Out");
        });
    }
    /**
     * Downloads one file behind the loader and raises refreshNeeded on success. When
     * finishActivity is set, it finishes the activity after success or error.
     */
    public void downloadAndNotify(DriveFile driveFile, File destFile, final boolean finishActivity) {
        showLoader();
        final ExecutorService exec = Executors.newSingleThreadExecutor();
        downloadToFile(driveFile, destFile, new DownloadCallback() {
            @Override
            public void onSuccess() {
                hideLoader();
                showToast("File successfully downloaded");
                exec.shutdown();
                AppState.refreshNeeded = true;
                if (finishActivity)
                    finish();
            }

            @Override
            public void onError(String error) {
                hideLoader();
                showToast(error);
                exec.shutdown();
                if (finishActivity)
                    finish();
            }
        });
    }

    /**
     * Result hook shared by downloads and deletions; onError receives a message string, not the
     * exception.
     */
    public interface DownloadCallback {
        void onSuccess();
        void onError(String error);
    }

    /**
     * Creates a fresh horizontal dialog at 0 of max and stores it in progressDialog for
     * incrementProgress and dismissProgress. Cancellation is blocked, so the dialog stays until
     * dismissProgress runs.
     */
    public ProgressDialog showProgress(int max, String msg) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setMessage(msg);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(max);
        progressDialog.show();
        return progressDialog;
    }
    /**
     * Deletes the Drive copy of a recording, using the metadata kept on the item. CallRecord and
     * RecordingItem expose it differently, and missing metadata is reported as an error. Any other
     * ListItem type is ignored without calling the callback.
     */
    public void deleteRecording(ListItem recording, DownloadCallback callback) {
        // Check if it's a CallRecord
        if (recording instanceof CallRecord) {
            CallRecord callRecord = (CallRecord) recording;

            Metadata metadata = callRecord.driveMetadata;
            if (metadata == null) {
                if (callback != null) callback.onError("Null CallRecordInfo ");
                return;
            }

            // Convert Metadata to DriveFile and delete
            DriveFile driveFile = metadata.getDriveId().asDriveFile();
            deleteFile(driveFile, callback);

        } else if (recording instanceof RecordingItem) {
            RecordingItem recordingItem = (RecordingItem) recording;
            Metadata metadata = recordingItem.getDriveMetadata();
            if (metadata == null) {
                if (callback != null) callback.onError("Null CallRecordInfo ");
                return;
            }

            // Convert Metadata to DriveFile and delete
            DriveFile driveFile = recordingItem.getDriveMetadata().getDriveId().asDriveFile();
            deleteFile(driveFile, callback);

        }
    }

    /**
     * The callback may be null. Both listeners are bound to this activity, so results are
     * delivered only while it is started.
     */
    public final void deleteFile(DriveFile driveFile, DownloadCallback callback) {
        getDriveResourceClient()
                .delete(driveFile)
                .addOnSuccessListener(this, aVoid -> {
                    if (callback != null) callback.onSuccess();
                })
                .addOnFailureListener(this, e -> {
                    if (callback != null) callback.onError(e.getMessage());
                });
    }
    /**
     * Does the same as the item path of deleteRecording, starting from bare metadata.
     */
    public void deleteMetadata(Metadata metadata, DownloadCallback callback) {
        if (metadata == null) {
            if (callback != null) callback.onError("Null Metadata ");
            return;
        }

        // Convert Metadata to DriveFile and delete
        DriveFile driveFile = metadata.getDriveId().asDriveFile();
        deleteFile(driveFile, callback);
    }


    /**
     * Assumes showProgress has already created progressDialog.
     */
    public void dismissProgress() {
        progressDialog.dismiss();
        progressDialog.cancel();
    }

    /**
     * Sizes the progress dialog to the list length, then downloadFiles works through the list and
     * removes entries as it goes. The list must be mutable and non-empty, since downloadFiles
     * reads index 0 at once, and it is emptied on full success.
     */
    public void downloadAll(List<Metadata> metadatas) {
        progressDialog = showProgress(metadatas.size(), "Downloading...");
        final ExecutorService exec = Executors.newSingleThreadExecutor();
        downloadFiles(metadatas, exec);
    }

    /**
     * Keeps the title from the first occurrence of filePrefix, or else altFilePrefix, and drops
     * anything before it. For example, "x" + filePrefix + "a" becomes filePrefix + "a" in the
     * download folder; an altFilePrefix name goes to the audio recordings folder. A title
     * containing neither prefix gets an empty name.
     */
    public File localFileFor(Metadata metadata) {
        String fileName = metadata.getTitle();
        if (fileName.contains(CallUtils.filePrefix)) {
            fileName = fileName.substring(fileName.indexOf(CallUtils.filePrefix));
        } else if (fileName.contains(CallUtils.altFilePrefix)) {
            fileName = fileName.substring(fileName.indexOf(CallUtils.altFilePrefix));
            return new File(CallUtils.getAudioRecordingsDir(this), fileName);
        }else {
            fileName = "";
        }
        return new File(CallUtils.getDownloadDirectory(this), fileName);
    }

    /**
     * Applies the same prefix rules as localFileFor to a Drive REST API file, using getName in
     * place of the title.
     */
    public File localFileForDriveFile(com.google.api.services.drive.model.File metadata) {
        String fileName = metadata.getName();
        if (fileName.contains(CallUtils.filePrefix)) {
            fileName = fileName.substring(fileName.indexOf(CallUtils.filePrefix));
        } else if (fileName.contains(CallUtils.altFilePrefix)) {
            fileName = fileName.substring(fileName.indexOf(CallUtils.altFilePrefix));
            return new File(CallUtils.getAudioRecordingsDir(this), fileName);
        }else {
            fileName = "";
        }
        return new File(CallUtils.getDownloadDirectory(this), fileName);
    }

    public DriveClient getDriveClient() {
        return driveClient;
    }

    public DriveResourceClient getDriveResourceClient() {
        return driveResourceClient;
    }

    public final GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    /**
     * Requests the same two Drive scopes that getScopeSet checks, plus email and profile, so
     * accounts granted through this client can pass SignInTask's scope test.
     */
    public final GoogleSignInClient getSignInClient(Context context) {
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(Scopes.DRIVE_FILE))
                .requestScopes(new Scope(Scopes.DRIVE_APPFOLDER))
                .requestEmail()
                .requestProfile()
                .build();
        return GoogleSignIn.getClient(context, googleSignInOptions);
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * SignInTask requires the cached account to hold every scope in this set, so it has to match
     * the scopes requested in getSignInClient.
     */
    public final Set<Scope> getScopeSet() {
        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(new Scope(Scopes.DRIVE_FILE));
        requiredScopes.add(new Scope(Scopes.DRIVE_APPFOLDER));
        return requiredScopes;
    }

    /**
     * Uses the cached account without a null check, so it needs a signed-in account;
     * getUserDisplayName and getProfilePhotoUrl do the same.
     */
    public String getUserEmail() {
        return getLastSignedInAccount(this).getEmail();
    }

    public String getUserDisplayName() {
        return getLastSignedInAccount(this).getDisplayName();
    }

    public Bitmap getProfileBitmap() {
        return profileBitmap;
    }

    /**
     * Returns null when the account has no photo, and loadProfileImage passes that value on to
     * ProfileBitmapTask.
     */
    public final String getProfilePhotoUrl() {
        Uri photoUri = getLastSignedInAccount(this).getPhotoUrl();
        if (photoUri != null)
            return photoUri.toString();
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes match the launches: 0 comes from SignInTask's sign-in Intent and 1
        // from launchFilePicker.
        switch (requestCode) {
            // Google sign-in result
            case 0:
                if (resultCode == RESULT_OK && data != null) {
                    Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                    if (signInTask.isSuccessful()) {
                        AccountHelper accountHelper = new AccountHelper(this);
                        accountHelper.setRemember(true);
                        // The account is remembered through AccountHelper before the Drive clients
                        // connect.
                        accountHelper.setAccount(signInTask.getResult().getAccount());
                        connectDriveClients(signInTask.getResult());
                    } else {
                        onSignInFailed();
                    }
                } else {
                    onSignInFailed();
                }
                break;
            // Drive file picker result
            case 1:
                // An OK result with no id extra still completes the task, with a null DriveId,
                // which BackupFolderCompleteListener treats as failure. A canceled pick fails the
                // task only if it is not already complete, because setException on a finished
                // source throws.
                if (resultCode == RESULT_OK && data != null) {
                    DriveId driveId = data.getParcelableExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID);
                    pendingFileTask.setResult(driveId);
                } else if (!pendingFileTask.getTask().isComplete())
                    pendingFileTask.setException(new RuntimeException("Unable to open file"));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the local backupRefresh broadcast before the default back handling runs.
        sendBackupRefreshBroadcast();
        super.onBackPressed();
    }
    @Override
    public void onRestart() {
        super.onRestart();
        // The static flag is cleared before signing in, so later restarts do not repeat the
        // attempt.
        if (pendingSignIn) {
            pendingSignIn = false;
            signInIfNeeded();
        }
    }


    /**
     * Silent check: the non-interactive SignInTask connects only with a cached account that holds
     * both scopes, and otherwise does nothing.
     */
    public void signInIfNeeded() {
        if (signedIn)
            return;

        final SignInTask task = new SignInTask(new WeakReference<>(this));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    public void incrementProgress() {
        progressDialog.incrementProgressBy(1);
    }

    /**
     * Order matters here. Both clients and signedIn are set before onDriveConnected, so subclass
     * code there can use Drive. The profile bitmap is then cleared and reloaded in the background.
     */
    public final void connectDriveClients(GoogleSignInAccount signInAccount) {
        driveClient = Drive.getDriveClient(getApplicationContext(), signInAccount);
        driveResourceClient = Drive.getDriveResourceClient(getApplicationContext(), signInAccount);
        signedIn = true;
        onDriveConnected();

        profileBitmap = null;
        loadProfileImage(getProfilePhotoUrl());
    }

    public boolean isSignedIn() {
        return signedIn;
    }
    public final void loadProfileImage(String url) {
        new ProfileBitmapTask(new WeakReference<>(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Downloads one file at a time by recursion. Each success removes the head, bumps the progress
     * bar and recurses on the rest. The last success or the first error calls finishDownload, so
     * files after a failure are not attempted. Example: three entries give three increments up to
     * 3/3, then the download_success message.
     */
    public final void downloadFiles(List<Metadata> metadatas, final ExecutorService executor) {
        Metadata metadata = metadatas.get(0);
        downloadToFile(metadata.getDriveId().asDriveFile(), localFileFor(metadata),
                new DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        metadatas.remove(0);
                        incrementProgress();
                        if (metadatas.size() == 0) {
                            finishDownload(executor);
                            showMessage(getString(R.string.download_success));
                        } else {
                            downloadFiles(metadatas, executor);

                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Stops the whole batch, leaving the failed entry and any remaining
                        // entries in the list.
                        finishDownload(executor);
                        showToast(error);
                    }
                });
    }

    public void setProfileBitmap(Bitmap profileBitmap) {
        this.profileBitmap = profileBitmap;
    }

    /**
     * Opens a recording's player: CallPlayerActivity for a call ("call_data"), PlayerActivity for
     * an audio recording ("key_file_path"); started from the fragment when one is given.
     */
    public void openRecord(ListItem record, Fragment fragment) {
        Intent intent;
        if (record instanceof CallRecord) {
            intent = new Intent(this, CallPlayerActivity.class).putExtra("call_data", record);
        } else {
            // Anything that is not a CallRecord must be a RecordingItem, since it is cast here.
            intent = new Intent(this, PlayerActivity.class).putExtra("key_file_path", ((RecordingItem) record).getPath());
        }
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Toggles the account: when signed in it asks to log out, otherwise it starts interactive
     * sign-in.
     */
    public void onAccountButtonClicked() {
        if (isSignedIn()) {
            confirmLogout();
        } else {
            startSignIn();
        }
    }

    /**
     * Ends a batch from downloadFiles: it flags a refresh, closes the progress dialog and shuts
     * down the executor created in downloadAll.
     */
    public final void finishDownload(ExecutorService executor) {
        AppState.refreshNeeded = true;
        dismissProgress();
        executor.shutdown();
    }

    /**
     * Receivers in this process listening for this action get backupRefresh set to true.
     */
    public final void sendBackupRefreshBroadcast() {
        Intent intent = new Intent("Saved_AUdio_Recording");
        intent.putExtra("backupRefresh", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Loads the photo off the main thread and stores it only when a bitmap came back and the
     * activity is still reachable through the weak reference. A failed load leaves profileBitmap
     * null, as set by connectDriveClients.
     */
    public static class ProfileBitmapTask extends AsyncTask<String, Void, Bitmap> {

        public final WeakReference<DriveBackupActivity> activityRef;

        public ProfileBitmapTask(WeakReference<DriveBackupActivity> weakReference) {
            this.activityRef = weakReference;
        }

        @Override
        public Bitmap doInBackground(String... urls) {
            final String profilePhotoUrl = urls[0];
            return CallUtils.loadBitmapFromUrl(profilePhotoUrl);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            DriveBackupActivity activity = activityRef.get();
            if (bitmap != null && activity != null)
                activity.setProfileBitmap(bitmap);
        }
    }

    /**
     * In the background, returns the cached account if it holds every scope in getScopeSet.
     * Otherwise it returns a sign-in Intent when interactive is set, or null. onPostExecute
     * connects with an account or starts the Intent with request code 0.
     */
    public static class SignInTask extends AsyncTask<Context, Void, Object> {
        public final WeakReference<DriveBackupActivity> activityRef;
        public final boolean interactive;

        public SignInTask(WeakReference<DriveBackupActivity> activityWeakReference) {
            this(activityWeakReference, false);
        }

        public SignInTask(WeakReference<DriveBackupActivity> activityWeakReference, boolean interactive) {
            this.activityRef = activityWeakReference;
            this.interactive = interactive;
        }

        @Override
        public Object doInBackground(Context... params) {
            // Assumes the activity is still reachable; this method and the other callbacks use the
            // reference without a null check.
            final DriveBackupActivity activity = activityRef.get();
            final GoogleSignInAccount signInAccount = activity.getLastSignedInAccount(params[0]);
            // containsAll requires both Drive scopes, so an account missing either one is treated
            // like no account.
            if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(activity.getScopeSet()))
                return signInAccount;

            if (interactive)
                return activity.getSignInClient(params[0]).getSignInIntent();

            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Only interactive runs show the loader.
            if (interactive)
                activityRef.get().showLoader();
        }

        @Override
        public void onPostExecute(Object object) {
            super.onPostExecute(object);
            if (object != null) {
                DriveBackupActivity activity = activityRef.get();
                if (object instanceof GoogleSignInAccount) {
                    activity.connectDriveClients((GoogleSignInAccount) object);
                } else {
                    // Request code 0 sends the sign-in result to the first case of
                    // onActivityResult.
                    activity.startActivityForResult((Intent) object, 0);
                }
            }
        }
    }

}
