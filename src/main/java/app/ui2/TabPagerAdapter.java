/*
 * Backs a ViewPager with fragments and tab titles read by position from two parallel lists, so
 * page i is pages[i] titled titles[i]; both lists are held by reference, not copied.
 */
package app.ui2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages a fixed list of fragments, each with its own title.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> pages;
    private final ArrayList<String> titles;

    public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> pages, ArrayList<String> titles) {
        // Only the page on screen is resumed; the other pages the adapter keeps stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
