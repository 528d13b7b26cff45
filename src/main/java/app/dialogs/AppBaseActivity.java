package app.dialogs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.autocallrecorder_pro.R;

import app.common.Logger;
import app.model.CallRecord;
import app.utils.CallUtils;

/**
 * Base of the app's screens: toasts and messages, a loader, fragments in a container, banner
 * places (no ad service here: they stay empty) and permission checks.
 */
public class AppBaseActivity extends AppCompatActivity {
    /**
     * Request code of the contact editor opened from a call row.
     */
    public static final int REQUEST_EDIT_CONTACT = 101;
    public ProgressDialog loader;

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showMessage(View view, String message) {
        CallUtils.showMessage(view, message);
    }

    public void showSnackbar(View view, String message) {
        showMessage(view, message);
    }

    /**
     * An indeterminate "please wait" dialog that the user cannot close; hideLoader closes it.
     */
    public void showLoader() {
        if (loader == null) {
            loader = new ProgressDialog(this);
            loader.setMessage(getString(R.string.please_wait));
            loader.setCancelable(false);
        }
        if (!loader.isShowing() && !isFinishing()) {
            loader.show();
        }
    }

    public void hideLoader() {
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
    }

    public void showProgress() {
        showLoader();
    }

    public void hideProgress() {
        hideLoader();
    }

    public void hideLoading() {
        hideLoader();
    }

    /**
     * Puts fragment in the container, in place of what was there; with addToBackStack, back
     * brings the previous one again.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, int containerId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    public void replaceFragment(Fragment fragment, int containerId) {
        replaceFragment(fragment, false, containerId);
    }

    public void loadFragment(Fragment fragment, boolean addToBackStack, int containerId) {
        replaceFragment(fragment, addToBackStack, containerId);
    }

    /**
     * A banner's place: no ad service is part of this project, so it is hidden and the request
     * logged.
     */
    public void showBanner(LinearLayout container) {
        Logger.log("Ads: banner: no ad service, none shown");
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public void loadBanner(LinearLayout container) {
        showBanner(container);
    }

    public void loadBannerAd(LinearLayout container) {
        showBanner(container);
    }

    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void askPermissions(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * The number of a call row was tapped: the contacts app opens to add it to a contact or edit
     * that contact; the result comes back to the row's fragment.
     */
    public void onNumberClicked(CallRecord record, Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, record.number);
        try {
            fragment.startActivityForResult(intent, REQUEST_EDIT_CONTACT);
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    public void openRecordDetails(CallRecord record, Fragment fragment) {
        onNumberClicked(record, fragment);
    }
}
