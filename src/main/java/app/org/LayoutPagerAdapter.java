/*
 * Backs a view pager with fragments added in order. getItem and getCount read the pages list, and
 * getPageTitle reads titles at the same position. setPrimaryItem records whichever fragment the
 * pager last made primary, so getCurrent can return it.
 */
package app.org;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Each page is kept as one fragment instance in pages, and titles sit in a parallel list indexed by
 * the same position.
 */
public class LayoutPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<LayoutFragment> pages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    /**
     * Null until the pager first calls setPrimaryItem.
     */
    private LayoutFragment currentFragment;

    public LayoutPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public LayoutFragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (getCurrent() != object) {
            // The cast holds because every page this adapter hands out is a LayoutFragment.
            currentFragment = ((LayoutFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public void add(LayoutFragment item) {
        pages.add(item);
        // Notifying makes the pager read getCount again, so the new page appears.
        notifyDataSetChanged();
    }

    public void add(LayoutFragment item, String title) {
        pages.add(item);
        titles.add(title);
        notifyDataSetChanged();
    }

    public LayoutFragment getCurrent() {
        return currentFragment;
    }
}
