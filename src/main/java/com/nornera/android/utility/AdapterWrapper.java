/*
 * Read-only view over a list adapter: item counts, ids, items and view types.
 */
package com.nornera.android.utility;

public interface AdapterWrapper {
  int getCount();

  int getItemViewType(int position);

  int getDistinctViewTypeCount();

  long getItemId(int position);

  int getViewTypeCount();

  Object getItem(int position);
}
