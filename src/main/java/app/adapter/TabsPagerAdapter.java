/*
 * Supplies a fixed four-tab pager in the order recording, settings, locator and backup, mapping
 * each position to a TabType through the tabs array. getItem creates each fragment through its
 * class's newInstance with the position. Every fragment the pager instantiates is stored in
 * fragmentCache, keyed by TabType, so callers can reach the live fragment by index or by type.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.app.autocallrecorder_pro.R;

import app.cloud.drive.CloudFragment;
import app.fragments.BaseFragment;
import app.fragments.BaseFragment2;
import app.fragments.LocatorFragment;
import app.settings.SettingsFragment;

import app.enums.TabType;

import java.util.HashMap;
import java.util.Map;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    public final Resources resources;

    /**
     * Holds one fragment per tab. A later instance for the same tab replaces the earlier entry,
     * and a tab not yet instantiated maps to null.
     */
    public Map<TabType, Fragment> fragmentCache = new HashMap<>();

    /**
     * Initialized before the constructor body runs, so getCount and the lookups work from
     * construction on.
     */
    public final TabType[] tabs = createTabs();

    public TabsPagerAdapter(Context context, FragmentManager fm)
    {
        super(fm);

        this.resources = context.getResources();
    }

    public final TabType[] createTabs()
    {
        return new TabType[]{TabType.RECORDING, TabType.SETTING, TabType.MOBILE_LOCATOR,
                TabType.BACKUP};

    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        switch (tabs[position])
        {
            case RECORDING:
                return resources.getString(R.string.recording);
            case SETTING:
                return resources.getString(R.string.settings);
            case MOBILE_LOCATOR:
                return resources.getString(R.string.location);
            case BACKUP:
                return resources.getString(R.string.backup);
        }

        // Reached only for a TabType not handled above.
        return null;
    }

    @Override
    public Fragment getItem(int position) {

        TabType tabType = tabs[position];

        BaseFragment f = null;

        switch (tabType)
        {
            case RECORDING:
                // Each fragment receives its own tab position.
                f = BaseFragment2.newInstance(position);
                break;
            case SETTING:
                f = SettingsFragment.newInstance(position);
                break;
            case MOBILE_LOCATOR:
                f = LocatorFragment.newInstance(position);
                break;
            case BACKUP:
                f = CloudFragment.newInstance(position);
                break;
        }

        if(f != null)
        {
            fragmentCache.put(tabType, f);
        }

        return f;
    }

    /**
     * Also caches the fragments that the fragment manager restores without calling getItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        fragmentCache.put(tabs[position], f);
        return f;
    }

    /**
     * Returns null until the pager has instantiated the fragment at that index.
     */
    public Fragment getFragmentAt(int index)
    {
        return fragmentCache.get(tabs[index]);
    }

    public Fragment getFragmentFor(TabType tabType)
    {
        return fragmentCache.get(tabType);
    }

    public int findTabIndex(TabType tabType)
    {
        for(int i=0; i< tabs.length; i++)
        {
            if(tabType == tabs[i])
            {
                return i;
            }
        }

        // -1 means the type is not among the tabs.
        return -1;
    }
}
