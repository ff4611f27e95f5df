/*
 * Feeds a list view from two parallel lists, one of row objects and one of their view types.
 * addItem, removeItem and removeAll keep both lists the same length, and each notifies observers.
 * Row views are built by the listener, and getView returns null when none is set.
 */
package app.org;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Vector;

public class ListBaseAdapter extends BaseAdapter {
    private final ArrayList<Object> DATA = new ArrayList<>();
    private final Vector<Integer> TYPE = new Vector<>();
    private ListBaseAdapterListener listener = null;
    private LayoutListener layoutListener = null;

    public ListBaseAdapter() {
    }

    public ListBaseAdapter(ListBaseAdapterListener listener) {
        setListener(listener);
    }

    public void setListener(ListBaseAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return DATA.size();
    }

    @Override
    public int getViewTypeCount() {
        // The count is the largest type plus one, and at least 7: a ListView reads it only when the
        // adapter is set, so it must cover rows added later, up to the largest type the app's lists
        // use (6, in Explore).
        int count = 6;
        // Example: rows of types 2 and 9 raise count to 9 and give 10; with no rows, or only types
        // up to 6, the result is 7.
        for (int i = 0; i < TYPE.size(); i++) {
            if (TYPE.elementAt(i) > count) {
                count = TYPE.elementAt(i);
            }
        }
        return count + 1;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // BaseAdapter throws IllegalStateException for an observer that was never registered; here
        // it is logged instead of propagating, and null observers are skipped.
        try {
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    @Override
    public Object getItem(int i) {
        return DATA.get(i);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the type list get -1, the platform's ignore type, so their views are
        // not recycled.
        return position >= 0 && TYPE.size() > position ? TYPE.elementAt(position) : -1;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return listener != null ? listener.onListGetView(i, view, viewGroup) : null;
    }

    public void addItem(Object item, int type) {
        if (item == null)
            item = new String("empty");
        DATA.add(item);
        TYPE.addElement(type);
        notifyDataSetChanged();
    }

    public void removeItem(int index) {
        DATA.remove(index);
        // The int argument selects Vector's remove-by-index overload, so the same position is
        // dropped from both lists.
        TYPE.remove(index);
        notifyDataSetChanged();
    }

    public void removeAll() {
        DATA.clear();
        TYPE.clear();
        notifyDataSetChanged();
    }
}
