package app.fragments;

import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.dialogs.AppBaseActivity;

/**
 * Base of the tab and card fragments: toasts, and the loader and banners of the host screen.
 * While detached (a late callback) these do nothing.
 */
public class BaseFragment extends Fragment {

    public void showToast(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessage(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    public void showLoading() {
        if (getActivity() instanceof AppBaseActivity) {
            ((AppBaseActivity) getActivity()).showLoader();
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof AppBaseActivity) {
            ((AppBaseActivity) getActivity()).hideLoader();
        }
    }

    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    /**
     * A banner's place in the fragment, handled as the host screen handles its own.
     */
    public void setupAdsBanner(LinearLayout container) {
        if (getActivity() instanceof AppBaseActivity) {
            ((AppBaseActivity) getActivity()).showBanner(container);
        }
    }
}
