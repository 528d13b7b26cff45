/*
 * Base activity that signs in to Google Drive and runs backup work against it: finding the backup
 * folder, letting the user pick a file, downloading one or many files into local recording
 * folders, and deleting Drive files. SignInCheckTask checks sign-in off the main thread, then
 * either reuses a cached account that holds both Drive scopes or launches the sign-in screen.
 * onActivityResult finishes that flow and also completes the file-picker task. onAccountSignedIn
 * must run before any Drive call, because it creates the two clients that every operation reads.
 * Subclasses react through onSignInError and onDriveReady.
 */
package app.cloud.drive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.app.autocallrecorder_pro.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import app.dialogs.AppBaseActivity;
import app.fragments.BaseFragment2;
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

public abstract class CloudBackupActivity extends AppBaseActivity {

    /**
     * The two request codes let onActivityResult tell a sign-in result from a file-picker result.
     */
    private static final int REQUEST_CODE_SIGN_IN = 0;
    private static final int REQUEST_CODE_OPEN_ITEM = 1;
    /**
     * Static, so it is shared by every instance. When onRestart finds it true, it clears it and
     * runs a silent sign-in check.
     */
    public static boolean signInPending;
    /**
     * Created by createProgressDialog; incrementProgress and dismissProgress use it directly, so
     * they need it to exist first.
     */
    public ProgressDialog progressDialog;
    /**
     * Null until onAccountSignedIn creates it for the signed-in account.
     */
    public DriveClient driveClient;
    /**
     * Cleared at each sign-in and filled by AvatarLoadTask only when a bitmap loads.
     */
    public Bitmap avatar;
    public DriveResourceClient driveResourceClient;
    /**
     * Replaced on every startFilePicker call and completed from onActivityResult for
     * REQUEST_CODE_OPEN_ITEM, or failed when the picker cannot be opened.
     */
    public TaskCompletionSource<DriveId> pendingFileId;
    /**
     * Set true in onAccountSignedIn, false in onSignInFailed and onSignedOut. checkSilentSignIn
     * does nothing while it is true.
     */
    public boolean signedIn = false;

    /**
     * The returned task resolves with the chosen file, or fails when the picker cannot be opened
     * or returns without RESULT_OK.
     */
    public Task<DriveId> openFileChooser(DriveId backupFolder) {
        return startFilePicker(new OpenFileActivityOptions.Builder()
                .setActivityStartFolder(backupFolder)
                .build());
    }


    public final Task<DriveId> startFilePicker(OpenFileActivityOptions openOptions) {
        // Each call replaces the source, and onActivityResult completes whichever source is
        // current at that time.
        pendingFileId = new TaskCompletionSource<>();

        // Building the intent sender is asynchronous, and the continuation launches it. If the
        // sender could not be built, task.getResult() throws inside the continuation, so either
        // failure reaches the failure listener below.
        getDriveClient()
                .newOpenFileActivityIntentSender(openOptions)
                .continueWith(new Continuation<IntentSender, Void>() {
                    @Override
                    public Void then(Task<IntentSender> task) throws Exception {
                        startIntentSenderForResult(
                                task.getResult(), REQUEST_CODE_OPEN_ITEM, null, 0, 0, 0);
                        return null;
                    }
                })
                .addOnFailureListener(this, e -> pendingFileId.trySetException(e));
        // This task completes when onActivityResult receives the picker result, or fails when the
        // picker cannot be opened.
        return pendingFileId.getTask();
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. A 2500-byte file takes reads of 1024,
     * 1024 and 452 bytes before read returns -1. The stream is closed by try-with-resources, also
     * when an IOException propagates to the caller.
     */
    public byte[] readFileBytes(File file) throws IOException {

        try (InputStream in = new FileInputStream(file)) {
            int n;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // read bytes from the input stream and store them in buffer
            byte[] buffer = new byte[1024];
            // Read from the input stream and append the bytes to baos.
            while ((n = in.read(buffer)) != -1) {
                baos.write(buffer, 0, n);
            }
            return baos.toByteArray();
        }


    }

    /**
     * Opens the Drive file read-only and copies its contents into fileToCreate once they arrive.
     * FileOutputStream truncates, so an existing local file is overwritten. The result reaches
     * downloadCallback through onSuccess or through onError, which also receives errors from Drive
     * itself.
     */
    public final void downloadToFile(final DriveFile file, final File fileToCreate, final DownloadCallback downloadCallback) {

        OpenFileCallback openFileCallback =
                new OpenFileCallback() {
                    @Override
                    public void onProgress(long bytesDownloaded, long bytesExpected) {
                    }

                    @Override
                    public void onContents(DriveContents contents) {
                        try (InputStream in = contents.getInputStream();
                             OutputStream output = new FileOutputStream(fileToCreate)) {
                            byte[] buffer = new byte[1024];
                            int len = 0;

                            while ((len = in.read(buffer)) != -1) {
                                output.write(buffer, 0, len);
                            }

                            output.flush();
                        } catch (IOException e) {
                            // IO failures go through the same path as Drive errors, so the caller
                            // is always told. The streams are closed and the contents released.
                            getDriveResourceClient().discardContents(contents);
                            onError(e);
                            return;
                        }

                        // Releases the contents on the success path as well, before the caller is
                        // told.
                        getDriveResourceClient().discardContents(contents);

                        downloadCallback.onSuccess();
                        // Flags the file list for refresh here as well, independently of what the
                        // callback does.
                        BaseFragment2.needsRefresh = true;
                    }

                    @Override
                    public void onError(Exception e) {
                        // Shows the error and forwards its message, which is the only detail the
                        // caller's onError gets.
                        showToast(e.getMessage());
                        downloadCallback.onError(e.getMessage());
                    }

                };

        getDriveResourceClient().openFile(file, DriveFile.MODE_READ_ONLY, openFileCallback);
    }

    /**
     * Fetches metadata so that getLocalFile can derive the local path, downloads only when that
     * path does not exist yet, and otherwise reports that the file already exists. Every branch
     * that ends here closes the activity when finishAfter is set; once a download starts,
     * downloadAndSave takes over that step.
     */
    public final void downloadFileIfMissing(final DriveFile file, final boolean finishAfter) {

        Task<Metadata> getMetadataTask = getDriveResourceClient()
                .getMetadata(file);

        getMetadataTask.addOnSuccessListener(this,
                new OnSuccessListener<Metadata>() {
                    @Override
                    public void onSuccess(Metadata metadata) {

                        File fileToDownload = getLocalFile(metadata);

                        if (!fileToDownload.exists()) {
                            downloadAndSave(metadata.getDriveId().asDriveFile(), fileToDownload, finishAfter);
                            return;
                        }

                        showToast("File Already exists");
                        if (finishAfter) {
                            finish();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed metadata lookup is reported to the user and ends the flow
                        // without a download.
                        showToast("Unable to retrieve metadata");
                        if (finishAfter) {
                            finish();
                        }
                    }
                });
    }

    /**
     * Asks for confirmation before downloading the picked file. Yes goes on to
     * downloadFileIfMissing; No only closes the activity when finishAfter is set.
     */
    public void showDownloadPrompt(final Context context, final DriveId driveId, final boolean finishAfter) {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // set dialog message
        alertDialogBuilder.setMessage("Do you want to download?");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, close
                        dialog.cancel();
                        downloadFileIfMissing(driveId.asDriveFile(), finishAfter);
                    }
                });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (finishAfter) {
                    finish();
                }
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // The dialog cannot be dismissed by back or by an outside touch, so one of the two buttons
        // always decides and finishAfter is always applied.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // show it
        alertDialog.show();


    }

    /**
     * Entry point of the restore flow: root folder, then a query of its children, then
     * BackupFolderListener. Without sign-in it only shows a toast and returns, even when
     * finishAfter is true.
     */
    public void searchBackupFolder(final boolean finishAfter) {

        if (!isSignedIn()) {

            showToast(getString(R.string.login_first));
            return;
        }

        showProgress();
        // Limits results to non-trashed folders. The title check happens later in
        // BackupFolderListener.
        final Query query = new Query.Builder()
                .addFilter(Filters.and(Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder"),
                        Filters.eq(SearchableField.TRASHED, Boolean.FALSE)))
                .build();

        // continueWithTask chains the query after the root folder lookup. If that lookup fails,
        // task.getResult() throws and the chained task fails, so the failure listener still hides
        // the progress.
        getDriveResourceClient().getRootFolder()
                .continueWithTask(new Continuation<DriveFolder, Task<MetadataBuffer>>() {
                    @Override
                    public Task<MetadataBuffer> then(Task<DriveFolder> task)
                            throws Exception {

                        DriveFolder parentFolder = task.getResult();
                        return getDriveResourceClient().queryChildren(parentFolder, query);
                    }
                })
                .addOnSuccessListener(this, new BackupFolderListener(this, finishAfter))
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        hideProgress();
                        e.printStackTrace();
                        showToast(e.getMessage());
                        if (finishAfter) {
                            finish();
                        }
                    }
                });

    }

    /**
     * Confirmation dialog; Yes runs signOut and No only closes the dialog.
     */
    public final void showLogoutDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setIcon(R.drawable.icon_100);
        builder.setMessage("Want to logout from this account?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                signOut();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Runs SignInCheckTask with showSignInUi true. When no cached account holds both required
     * scopes, the sign-in screen is launched. checkSilentSignIn does nothing in that case.
     */
    public void checkSignInState() {

        new SignInCheckTask(new WeakReference<CloudBackupActivity>(this), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

    }

    /**
     * Shared handler for a cancelled or failed sign-in. It clears the flag and the progress before
     * it hands over to the subclass hook.
     */
    public final void onSignInFailed() {
        signedIn = false;
        hideProgress();
        showToast("Sign-in failed.");
        onSignInError();
    }

    /**
     * Signs out through a client built with the same options as sign-in. On success only signedIn
     * changes; driveClient and driveResourceClient keep their values.
     */
    public final void signOut() {
        showProgress();
        buildSignInClient(this)
                .signOut()
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        hideProgress();
                        onSignedOut();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        hideProgress();
                        showToast("Error In Sigh Out");
                    }
                });
    }

    /**
     * Wraps downloadToFile with a progress spinner and result toasts. Both outcomes close the
     * activity when finishAfter is set.
     */
    public void downloadAndSave(DriveFile file, final File toSave, final boolean finishAfter) {

        showProgress();

        final ExecutorService executor = Executors.newSingleThreadExecutor();

        downloadToFile(file, toSave, new DownloadCallback() {
            @Override
            public void onSuccess() {
                hideProgress();
                showToast("File successfully downloaded");
                executor.shutdown();
                BaseFragment2.needsRefresh = true;
                if (finishAfter)
                    finish();
            }

            @Override
            public void onError(String message) {
                hideProgress();
                showToast(message);
                executor.shutdown();
                if (finishAfter)
                    finish();
            }
        });

    }

    /**
     * Horizontal bar from 0 to count that the user cannot cancel. It is stored in progressDialog
     * so that incrementProgress and dismissProgress can reach it. With count 5, each finished
     * download adds 1 until the bar reads 5 of 5.
     */
    public ProgressDialog createProgressDialog(int count, String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(count);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Deletes the Drive file behind a record's driveMetadata. A record without metadata is
     * reported through the callback, and callback may be null here and in deleteDriveFile.
     */
    public void deleteRecord(final CallRecord item, final DownloadCallback callback) {

        final Metadata info = item.driveMetadata;

        if (info == null) {
            if (callback != null)
                callback.onError("Null CallRecordInfo ");
            return;
        }
        deleteDriveFile(info.getDriveId().asDriveFile(), callback);

    }

    /**
     * Reports success or the exception's message. A null callback means the result is simply
     * dropped.
     */
    public final void deleteDriveFile(final DriveFile file, final DownloadCallback callback) {
        getDriveResourceClient()
                .delete(file)
                .addOnSuccessListener(this,
                        new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void v) {
                                if (callback != null)
                                    callback.onSuccess();
                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null)
                            callback.onError(e.getMessage());
                    }
                });
    }

    /**
     * Same as deleteRecord, but takes the metadata directly.
     */
    public void deleteMetadata(final Metadata item, final DownloadCallback callback) {

        if (item == null) {
            if (callback != null)
                callback.onError("Null Metadata ");
            return;
        }
        deleteDriveFile(item.getDriveId().asDriveFile(), callback);

    }

    public void dismissProgress() {
        progressDialog.dismiss();
        progressDialog.cancel();
    }

    /**
     * Sizes the bar to the list and downloads the entries one at a time. The list is consumed as
     * downloads succeed, so it must be non-empty and modifiable.
     */
    public void downloadAllWithProgress(final List<Metadata> records) {

        progressDialog = createProgressDialog(records.size(), "Downloading...");
        downloadFiles(records, Executors.newSingleThreadExecutor());
    }

    /**
     * Downloads records.get(0), then continues from the success callback: it removes that entry,
     * advances the bar and recurses until the list is empty. With three entries the bar reads 1, 2
     * and 3, and then finishDownloads runs and the success message is shown.
     */
    public final void downloadFiles(final List<Metadata> records, final ExecutorService ex) {

        final Metadata item = records.get(0);

        // getLocalFile picks the destination from the Drive title.
        downloadToFile(item.getDriveId().asDriveFile(), getLocalFile(item), new DownloadCallback() {
            @Override
            public void onSuccess() {
                records.remove(0);
                incrementProgress();
                if (records.size() == 0) {
                    finishDownloads(ex);
                    showMessage(getString(R.string.download_success));
                } else {
                    downloadFiles(records, ex);
                }
            }

            @Override
            public void onError(String message) {
                // The first error stops the chain. The dialog is dismissed, and the remaining
                // entries stay in records without being attempted.
                finishDownloads(ex);
                showToast(message);
            }
        });

    }

    /**
     * The local name is the title from the first occurrence of fileNamePrefix onward. "abc" +
     * prefix + "1.amr" becomes prefix + "1.amr". As in DriveBackupActivity.localFileFor, a title
     * with altFilePrefix instead goes to the audio recordings folder, and one with neither gets an
     * empty name.
     */
    public File getLocalFile(Metadata item) {

        String name = item.getTitle();
        if (name.contains(CallUtils.fileNamePrefix)) {
            name = name.substring(name.indexOf(CallUtils.fileNamePrefix));
        } else if (name.contains(CallUtils.altFilePrefix)) {
            return new File(CallUtils.getAudioRecordingsDir(this), name.substring(name.indexOf(CallUtils.altFilePrefix)));
        } else {
            name = "";
        }
        return new File(CallUtils.getRecordingsDir(this), name);
    }

    /**
     * Null until onAccountSignedIn; the same holds for getDriveResourceClient.
     */
    public DriveClient getDriveClient() {
        return driveClient;
    }

    public DriveResourceClient getDriveResourceClient() {
        return driveResourceClient;
    }

    public final GoogleSignInAccount getLastSignedInAccount(Context activity) {
        return GoogleSignIn.getLastSignedInAccount(activity);
    }

    /**
     * Requests both Drive scopes together with email and profile. SignInCheckTask compares granted
     * scopes against buildRequiredScopes, so the two scope lists must stay the same.
     */
    public final GoogleSignInClient buildSignInClient(Context activity) {
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .requestEmail()
                        .requestProfile()
                        .build();

        return GoogleSignIn.getClient(activity, signInOptions);
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public final Set<Scope> buildRequiredScopes() {
        Set<Scope> set = new HashSet<>(2);
        set.add(Drive.SCOPE_FILE);
        set.add(Drive.SCOPE_APPFOLDER);
        return set;
    }

    /**
     * These profile getters dereference the cached account directly, so call them only while an
     * account is signed in.
     */
    public String getUserEmail() {

        return getLastSignedInAccount(this).getEmail();
    }

    public String getUserDisplayName() {
        return getLastSignedInAccount(this).getDisplayName();
    }

    public String getUserName() {
        return getUserDisplayName();
    }

    /**
     * At start: signs in silently when an account is cached.
     */
    public void initSignIn() {
        checkSilentSignIn();
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    /**
     * Returns null when the account has no photo, and loadAvatar then receives null.
     */
    public final String getUserPhotoUrl() {

        Uri uri = getLastSignedInAccount(this).getPhotoUrl();
        if (uri == null) {
            return null;
        }

        return uri.toString();
    }

    /**
     * Does nothing when already signed in. Otherwise it runs SignInCheckTask without UI, which
     * adopts a cached account that has both scopes and does nothing when there is none.
     */
    public void checkSilentSignIn() {

        if (signedIn) {
            return;
        }

        new SignInCheckTask(new WeakReference<CloudBackupActivity>(this))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                if (resultCode != RESULT_OK) {
                    // Sign-in may fail or be cancelled by the user.
                    onSignInFailed();
                    return;
                }

                Task<GoogleSignInAccount> getAccountTask
                        = GoogleSignIn.getSignedInAccountFromIntent(data);
                // The task is checked right away; only a completed, successful task leads to
                // onAccountSignedIn.
                if (getAccountTask.isSuccessful()) {
                    onAccountSignedIn(getAccountTask.getResult());
                } else {
                    onSignInFailed();
                }
                break;
            case REQUEST_CODE_OPEN_ITEM:
                if (resultCode == RESULT_OK) {
                    // The picked DriveId resolves the task that openFileChooser returned.
                    DriveId driveId = data.getParcelableExtra(
                            OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID);
                    pendingFileId.setResult(driveId);
                } else {
                    // If unsuccessful, fail the pending task.
                    if (!(pendingFileId.getTask().isComplete()))
                        pendingFileId.setException(new RuntimeException("Unable to open file"));
                }
                break;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (signInPending) {
            signInPending = false;
            checkSilentSignIn();
        }
    }

    public void incrementProgress() {
        progressDialog.incrementProgressBy(1);
    }

    public abstract void onSignInError();

    public abstract void onDriveReady();

    /**
     * The order matters: the clients exist and signedIn is true before onDriveReady runs, so the
     * subclass can use Drive right away. The avatar loads asynchronously afterwards, so getAvatar
     * is still null during onDriveReady.
     */
    public final void onAccountSignedIn(GoogleSignInAccount signInAccount) {


        driveClient = Drive.getDriveClient(getApplicationContext(), signInAccount);
        driveResourceClient =
                Drive.getDriveResourceClient(getApplicationContext(), signInAccount);
        signedIn = true;
        // Clears the previous account's picture until the new one loads.
        avatar = null;
        onDriveReady();
        loadAvatar(getUserPhotoUrl());

    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public final void loadAvatar(String url) {
        new AvatarLoadTask(new WeakReference<CloudBackupActivity>(this))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    /**
     * Offers logout when signed in, and otherwise starts the interactive sign-in check.
     */
    public void onLoginClicked() {
        if (isSignedIn()) {
            showLogoutDialog();
        } else {
            checkSignInState();
        }
    }

    /**
     * Shared end of a batch download: flags the file list for refresh, closes the bar and shuts
     * the executor down.
     */
    public final void finishDownloads(ExecutorService ex) {

        BaseFragment2.needsRefresh = true;
        dismissProgress();
        ex.shutdown();
    }

    public void onSignedOut() {
        signedIn = false;
    }

    /**
     * Result channel for downloads and deletes; onError receives only an exception message or a
     * fixed text.
     */
    public interface DownloadCallback {

        void onSuccess();

        void onError(String message);
    }

    /**
     * Loads the avatar bitmap off the main thread. It holds the activity weakly, so the task does
     * not keep it alive, and it stores the bitmap only if a bitmap loaded and the activity still
     * exists.
     */
    public static class AvatarLoadTask extends AsyncTask<String, Void, Bitmap> {

        public final WeakReference<CloudBackupActivity> activityRef;


        public AvatarLoadTask(WeakReference<CloudBackupActivity> activity) {
            this.activityRef = activity;
        }

        @Override
        public Bitmap doInBackground(String... strings) {

            return CallUtils.loadBitmap(strings[0]);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {

            CloudBackupActivity activity = activityRef.get();
            if (bitmap != null && activity != null) {
                activity.setAvatar(bitmap);
            }
        }
    }

    /**
     * Result is a GoogleSignInAccount to adopt, a sign-in Intent to launch, or null when nothing
     * should happen; onPostExecute dispatches on its type.
     */
    public static class SignInCheckTask extends AsyncTask<Context, Void, Object> {

        public final WeakReference<CloudBackupActivity> activityRef;
        public final boolean showSignInUi;

        public SignInCheckTask(WeakReference<CloudBackupActivity> activity) {
            this(activity, false);
        }

        public SignInCheckTask(WeakReference<CloudBackupActivity> activity, boolean showUi) {
            this.activityRef = activity;
            this.showSignInUi = showUi;

        }

        @Override
        public Object doInBackground(Context... context) {

            CloudBackupActivity activity = activityRef.get();

            GoogleSignInAccount activeAccount = activity.getLastSignedInAccount(context[0]);
            // An account that lacks either required scope counts as not signed in.
            if (activeAccount != null && activeAccount.getGrantedScopes().containsAll(activity.buildRequiredScopes())) {
                return activeAccount;
            }
            // Only the interactive check falls through to the sign-in screen; the silent check
            // ends with null.
            if (showSignInUi) {
                return activity.buildSignInClient(context[0]).getSignInIntent();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (result != null) {
                CloudBackupActivity activity = activityRef.get();
                if (result instanceof GoogleSignInAccount) {

                    activity.onAccountSignedIn((GoogleSignInAccount) result);

                } else {
                    // The outcome returns through onActivityResult under REQUEST_CODE_SIGN_IN.
                    activity.startActivityForResult((Intent) result, REQUEST_CODE_SIGN_IN);
                }
            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The spinner is shown only for the interactive check.
            if (showSignInUi) {
                activityRef.get().showProgress();
            }
        }
    }

}
