/*
 * Supplies the tab pages of a pager by building three fragments once in the constructor and
 * returning the same instance for each position. The page count and titles come from the titles
 * array, while getItem maps only positions 0 to 2 and returns null for any other position.
 */
package app.ui.adapters;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.settings.AppState;
import app.settings.SettingsFragment;
import app.settings.SettingsFragment2;

public class TabPagerAdapter extends  FragmentPagerAdapter {
    public String [] titles;
    public AppState callFragment;
    public SettingsFragment2 toolsFragment;
    public SettingsFragment settingsFragment;
    public TabPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
        // All three fragments are created eagerly, before the pager asks for any page.
        callFragment = new AppState();
        toolsFragment = new SettingsFragment2();
        settingsFragment = new SettingsFragment();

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
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = callFragment;
                break;
            case 1:

                fragment = toolsFragment;
                break;
            case 2:

                fragment = settingsFragment;
                break;
        }

        return fragment;
    }

    /**
     * Calls getItem directly, so it returns the instance created in the constructor for that
     * position.
     */
    public Fragment getFragment(int position) {
        return getItem(position);
    }


}
