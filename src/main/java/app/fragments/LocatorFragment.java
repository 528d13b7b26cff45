/*
 * A tap on the button first checks the fine-location permission. Without it, the fragment requests
 * fine and coarse location and runs the tap again once the first result is granted. With it, the
 * fragment asks each enabled provider for its last known position, keeps the one with the latest
 * time, and shows it as latitude and longitude, or a not-known text when no provider has a
 * position.
 */
package app.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.autocallrecorder_pro.R;

import java.util.Locale;

/**
 * Mobile locator: where this phone is, from the newest position the device's location providers
 * know. Without the location permission it asks for it.
 */
public class LocatorFragment extends BaseFragment implements View.OnClickListener {
    public TextView locationText;

    public LocatorFragment() {
    }

    public static LocatorFragment newInstance(int section) {
        return new LocatorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_locator, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        locationText = view.findViewById(R.id.tv_location_result);
        view.findViewById(R.id.btn_locate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        Location location = findLastLocation();
        // Five decimals with a dot as separator whatever the device language, so 12.3 and -4.5
        // show as "12.30000, -4.50000".
        locationText.setText(location == null ? getString(R.string.location_unknown)
                : String.format(Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, which is fine location, the permission onClick tests.
        // getView is null once the view is gone.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && getView() != null) {
            onClick(getView());
        }
    }

    @SuppressWarnings("MissingPermission")
    public final Location findLastLocation() {
        LocationManager manager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // getProviders(true) lists enabled providers only. On equal times the provider seen first
        // is kept, since a position must be strictly later to replace it.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
