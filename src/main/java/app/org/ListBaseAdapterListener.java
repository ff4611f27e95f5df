/*
 * Builds the row view for a given index on behalf of ListBaseAdapter.
 */
package app.org;

import android.view.View;
import android.view.ViewGroup;

public interface ListBaseAdapterListener {
    View onListGetView(int index, View view, ViewGroup parentView);
}
