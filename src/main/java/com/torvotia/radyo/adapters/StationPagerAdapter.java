/*
 * Serves a given list of BaseFragment pages with titles to a ViewPager and fans data changes out
 * to them: loading state, messages, station lists and favorite changes. The favorites page is
 * addressed by index 3. updateStations skips any FavoritesFragment, so that page's list comes only
 * from updateFavorites or its own reload.
 */
package com.torvotia.radyo.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.torvotia.radyo.fragments.BaseFragment;
import com.torvotia.radyo.fragments2.FavoritesFragment;
import com.torvotia.radyo.models.Station;

import java.util.ArrayList;
import java.util.List;

public class StationPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;

    private List<String> titles;

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public StationPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    /**
     * Returns null when no list was given; an index outside the list throws.
     */
    public BaseFragment getFragment(int position) {
        if (fragments == null) {
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        if (fragments != null) {
            return fragments.size();
        }
        return 0;
    }

    public void showMessage(String message) {
        if (fragments != null) {
            for (BaseFragment fragment : fragments) {
                fragment.showMessage(message);
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no titles list, or a position past its end, the tab gets a null title instead of an
        // exception.
        if (titles != null && position < titles.size()) {
            return titles.get(position);
        } else {
            return null;
        }
    }

    public void reload() {
        if (fragments != null) {
            for (BaseFragment fragment : fragments) {
                fragment.showLoading();
            }
        }
    }

    public void updateStations(ArrayList<Station> stations) {
        if (fragments != null) {
            for (BaseFragment fragment : fragments) {
                // Favorites pages keep their own list here.
                if (fragment instanceof FavoritesFragment) {
                    //we do not set the favorite stations
                } else {
                    fragment.showStations(stations);
                }

            }
        }
    }

    public void updateFavorites(ArrayList<Station> stations) {
        if (fragments != null) {
            // Index 3 is taken as the favorites page, so the list needs at least four entries or
            // this throws.
            fragments.get(3).showStations(stations);
        }
    }

    public void updateStation(Station station, boolean isFavorite) {
        // Every page gets the change, so each tab showing the station can update its favorite
        // mark. Any exception, including one from a null list, is printed and ends the loop at
        // that page.
        try {
            for (int i = 0; i < fragments.size(); i++) {
                BaseFragment baseFragment = fragments.get(i);
                baseFragment.updateStationFavorite(station, isFavorite);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the fragment: it stays in the list, so page indexes hold and instantiateItem
        // attaches it again.
        super.destroyItem(container, position, object);
    }

    public void refreshFavorites() {
        // Makes the page at index 3 load its own data, unlike updateFavorites, which hands it a
        // ready list.
        if (fragments != null && fragments.get(3) != null) {
            fragments.get(3).reload();
        }
    }
}
