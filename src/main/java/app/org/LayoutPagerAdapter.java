package app.org;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Each page is kept as one fragment instance in list, and titles sit in a parallel list indexed by
 * the same position.
 */
public class LayoutPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<LayoutFragment> list = new ArrayList<>();
    private final List<String> title = new ArrayList<>();
    private LayoutFragment fragment;

    public LayoutPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public LayoutFragment getItem(int position) {
        // Returns the stored instance rather than building one, so a page is the object passed to
        // add.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Caches the shown fragment only when it changes; getCurrent returns null until the pager
        // first calls this.
        if (getCurrent() != object) {
            fragment = ((LayoutFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Works only when every page was added with add(item, title), since titles are indexed by
        // page position.
        return title.get(position);
    }

    public void add(LayoutFragment item) {
        list.add(item);
        notifyDataSetChanged();
    }

    public void add(LayoutFragment item, String title) {
        list.add(item);
        this.title.add(title);
        notifyDataSetChanged();
    }

    public LayoutFragment getCurrent() {
        return fragment;
    }
}
