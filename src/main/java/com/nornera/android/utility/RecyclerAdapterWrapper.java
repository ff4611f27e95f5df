/*
 * Adapts a RecyclerView.Adapter to AdapterWrapper. View type queries are answered by scanning the
 * view type of every item, since this adapter has no view type count of its own.
 */
package com.nornera.android.utility;

import android.support.v7.widget.RecyclerView;

import com.nornera.android.R;

import java.util.HashSet;
import java.util.Set;

public class RecyclerAdapterWrapper implements AdapterWrapper {
  private RecyclerView.Adapter adapter;

  public RecyclerAdapterWrapper(RecyclerView.Adapter adapter) {
    this.adapter = adapter;
  }

  @Override public int getCount() {
    return adapter.getItemCount();
  }

  @Override public int getItemViewType(int position) {
    return adapter.getItemViewType(position);
  }

  @Override public int getDistinctViewTypeCount() {
    return getDistinctViewTypes().size();
  }

  /**
   * The result is an unused view type id rather than a count, and each call scans all items. E.g.
   * if items use R.id.ilm_native_ad and the id one above it, the loop stops at the id plus two.
   */
  @Override public int getViewTypeCount() {
    int viewType = R.id.ilm_native_ad;

    Set<Integer> distinctViewTypes = getDistinctViewTypes();

    // First value starting at the native ad id that no item uses as view type
    while (distinctViewTypes.contains(viewType)) {
      viewType++;
    }

    return viewType;
  }

  @Override public Object getItem(int position) {
    return null;
  }

  @Override public long getItemId(int position) {
    return adapter.getItemId(position);
  }

  private Set<Integer> getDistinctViewTypes() {
    Set<Integer> distinctViewTypes = new HashSet<>();

    int itemCount = adapter.getItemCount();

    for (int i = 0; i < itemCount; i++) {
      distinctViewTypes.add(adapter.getItemViewType(i));
    }

    return distinctViewTypes;
  }
}
