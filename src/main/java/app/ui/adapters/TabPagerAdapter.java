package app.ui.adapters;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.settings.AppState;
import app.settings.SettingsFragment;
import app.settings.SettingsFragment2;

/**
 * All three fragments are created once in the constructor, and the same instances are returned on
 * every request.
 */
public class TabPagerAdapter extends  FragmentPagerAdapter {
    public String [] titles;
    public AppState callFragment;
    public SettingsFragment2 settingsFragment;
    public SettingsFragment aboutFragment;
    public TabPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
        callFragment = new AppState();
        settingsFragment = new SettingsFragment2();
        aboutFragment = new SettingsFragment();

    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;

        // Only indexes 0 to 2 have a fragment. Any other index yields null, so titles longer than
        // three entries leave later indexes without a fragment.
        switch (i) {
            case 0:
                fragment = callFragment;
                break;
            case 1:

                fragment = settingsFragment;
                break;
            case 2:

                fragment = aboutFragment;
                break;
        }

        return fragment;
    }

    public Fragment getFragment(int i) {
        return getItem(i);
    }


}
