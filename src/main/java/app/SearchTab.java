/*
 * Shows one search tab's results as a list whose rows are tags, authors, caricature rows or
 * section titles. Search hands each tab its data through SetData, which rebuilds one reused
 * adapter according to tabType. onListGetView then draws each row by its type and wires taps to
 * open the tag feed, author profile or feed detail screen. tabType is set from the TAB_TYPE
 * argument when the fragment receives action 161, so SetData's layout depends on that action
 * having come first.
 */
package app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.model.data.FeedItem;
import app.model.view.HeaderView;
import app.model.view.SearchView;
import app.org.LayoutFragment;
import app.org.LayoutListener;
import app.org.ListBaseAdapter;
import app.org.ListBaseAdapterListener;

import com.lorvanix.penguen.R;

import java.util.ArrayList;

public class SearchTab extends LayoutFragment implements LayoutListener {

    /**
     * Raw list from the last SetData call. Its element types depend on tabType, such as rows of
     * FeedItem lists for caricatures or Strings for hashtags.
     */
    private ArrayList tabData;
    private int tabType;
    private ListBaseAdapter adapter;

    public SearchTab() {
        super();
    }


    /**
     * Row types passed to addItem and compared in onListGetView.
     */
    private final int TYPE_CARICATURE=0;
    private final int TYPE_TAG=1;
    private final int TYPE_AUTHOR=2;
    private final int TYPE_SECTION_TITLE=3;

    @Override
    public void onAction(int action, Object data) {
        // Without arguments the tab falls back to type 1, the mixed popular layout. Until this
        // action arrives tabType is 0, and SetData adds no rows.
        if (action == 161) {
            if (getArguments() != null)
                tabType = getArguments().getInt("TAB_TYPE");
            else
                tabType=1;

        }
    }

    public void SetData(ArrayList data) {
        tabData = data;

        // Both first branches empty the existing adapter, and a new one is created only on the
        // first call. It is reattached with its listener at the end of every call, so null data
        // leaves the tab empty.
        if(adapter!=null && getListView().getAdapter()!=null)
            adapter.removeAll();
        else if(adapter!=null)
            adapter.removeAll();
        else
            adapter = new ListBaseAdapter();



        if(data!=null) {

            if(tabType==4){
                for (Object obj : tabData) {
                    adapter.addItem(obj, TYPE_TAG);
                }
            }
            else if(tabType==3){
                for (Object obj : tabData) {
                    adapter.addItem(obj, TYPE_AUTHOR);
                }
            }
            else if(tabType==2) {
                for (Object obj : tabData) {
                    adapter.addItem(obj, TYPE_CARICATURE);
                }
            } else if(tabType==1) {
                // Mixed list: each non-empty group gets a title row followed by its items
                for (Object obj : tabData) {
                    // Null groups and empty groups fail this check and add nothing, so a title row
                    // never appears without items below it.
                    if(obj instanceof ArrayList && ((ArrayList)obj).size()>0){
                        Object item = ((ArrayList)obj).get(0);
                        if(item instanceof String) {
                            adapter.addItem(getString(R.string.hastags), TYPE_SECTION_TITLE);
                            for(Object element: ((ArrayList)obj)) {
                                adapter.addItem(element, TYPE_TAG);
                            }
                        } else if (item instanceof ArrayList) {
                            adapter.addItem(getString(R.string.caricatures), TYPE_SECTION_TITLE);
                            for(Object element: ((ArrayList)obj)) {
                                adapter.addItem(element, TYPE_CARICATURE);
                            }
                        } else if (item instanceof FeedItem.HeadItem.AuthorItem) {
                            adapter.addItem(getString(R.string.authors), TYPE_SECTION_TITLE);
                            for(Object element: ((ArrayList)obj)) {
                                adapter.addItem(element, TYPE_AUTHOR);
                            }
                        }
                    }
                }
            }
        }

        adapter.setListener(listAdapterListener);
        getListView().setAdapter(adapter);
    }


    private ListBaseAdapterListener listAdapterListener = new ListBaseAdapterListener() {
        @Override
        public View onListGetView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;

            int type = adapter.getItemViewType(position);
            if(type==TYPE_TAG) {
                final String item= (String) adapter.getItem(position);

                if(view == null) {
                    view = getLayoutInflater().inflate(R.layout.search_row_tag, null);
                    view.setTag(new SearchView.TagView(view));
                }
                ((SearchView.TagView) view.getTag()).setData(item, new LayoutListener() {
                    @Override
                    public void onAction(int action, Object data) {
                        System.out.println("FEED ACTION " + action + " " + data);
                        Intent intent = new Intent(getContext(), TagFeed.class);
                        intent.putExtra("TAG", (String)data);
                        startActivity(intent);
                    }
                });

            } else if(type==TYPE_AUTHOR) {
                final FeedItem.HeadItem.AuthorItem item= (FeedItem.HeadItem.AuthorItem) adapter.getItem(position);

                if(view == null) {
                    view = getLayoutInflater().inflate(R.layout.search_row_author, null);
                    view.setTag(new SearchView.AuthorView(view));
                }
                ((SearchView.AuthorView) view.getTag()).setData(item, new LayoutListener() {
                    @Override
                    public void onAction(int action, Object data) {
                        System.out.println("FEED ACTION " + action + " " + data);
                        Intent intent = new Intent(getContext(), ProfileAuthor.class);
                        // Passes the captured row item as the "AUTHOR" extra that ProfileAuthor
                        // reads on start.
                        intent.putExtra("AUTHOR", item);
                        startActivity(intent);
                    }
                });

            }
            else if(type==TYPE_CARICATURE) {

                final ArrayList<FeedItem> items= (ArrayList<FeedItem>) adapter.getItem(position);

                if(view == null) {
                    view = getLayoutInflater().inflate(R.layout.search_row_caricature, null);
                    view.setTag(new SearchView.CaricatureView(view, getLayoutInflater()));
                }
                ((SearchView.CaricatureView) view.getTag()).setData(items, new LayoutListener() {
                    @Override
                    public void onAction(int action, Object data) {
                        // data is the index of the tapped item within this row. Items with a
                        // non-empty advert URL open the detail screen by "GUID" only; others pass
                        // the whole FeedItem as "FEED".
                        FeedItem feedItem = items.get((Integer)data);
                        Intent intent = new Intent(getContext(), FeedDetail.class);
                        if( feedItem.advert != null && feedItem.advert.url !=null && feedItem.advert.url.length()>0)
                            intent.putExtra("GUID", feedItem.guid);
                        else
                            intent.putExtra("FEED", feedItem);

                        startActivity(intent);
                    }
                });

            }

            else if(type==TYPE_SECTION_TITLE) {
                // Title rows carry the localized section name added in SetData.
                final String item= (String) adapter.getItem(position);

                if(view == null) {
                    view = getLayoutInflater().inflate(R.layout.header_row, null);
                    view.setTag(new HeaderView(view));
                }
                ((HeaderView) view.getTag()).setData(item);
            }

            return view;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the data and adapter; a later SetData call would create a new adapter.
        tabData=null;

        adapter=null;
    }



}
