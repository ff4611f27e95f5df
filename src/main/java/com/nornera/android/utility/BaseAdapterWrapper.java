/*
 * Adapts a BaseAdapter to AdapterWrapper by passing each call straight through to it.
 */
package com.nornera.android.utility;

import android.widget.BaseAdapter;

public class BaseAdapterWrapper implements AdapterWrapper {
  private BaseAdapter adapter;

  public BaseAdapterWrapper(BaseAdapter adapter) {
    this.adapter = adapter;
  }

  @Override public int getCount() {
    return adapter.getCount();
  }

  @Override public int getItemViewType(int position) {
    return adapter.getItemViewType(position);
  }

  /**
   * A BaseAdapter reports its view type count directly, so this and getViewTypeCount return the
   * same value.
   */
  @Override public int getDistinctViewTypeCount() {
    return adapter.getViewTypeCount();
  }

  @Override public int getViewTypeCount() {
    return adapter.getViewTypeCount();
  }

  @Override public Object getItem(int position) {
    return adapter.getItem(position);
  }

  @Override public long getItemId(int position) {
    return adapter.getItemId(position);
  }
}
