/*
 * Fetches the "explore" endpoint through RequestManager and turns the reply into a list. The
 * parser fills up to five ExploreItem slots, one per known JSON array. setDataExplore then lays
 * them out as rows of seven view types in a new ListBaseAdapter. Action 161 fetches only while the
 * list has no adapter, so showing the fragment again does not fetch again. Action 162 always
 * fetches.
 */
package app;

import android.view.View;
import android.view.ViewGroup;

import app.model.data.ExploreItem;
import app.model.data.FeedItem;
import app.model.view.ExploreView;
import app.model.view.HeaderView;
import app.org.LayoutFragment;
import app.org.LayoutListener;
import app.org.ListBaseAdapter;
import app.org.ListBaseAdapterListener;
import app.org.RequestListener;
import app.org.RequestManager;

import com.lorvanix.penguen.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class Explore extends LayoutFragment implements LayoutListener
{
	/**
	 * Set to this by the constructor through the overridden setOnLayoutListener.
	 */
	private LayoutListener layoutListener;

	public Explore()
	{		
		setOnLayoutListener(this);
	}
	
	@Override
	public void setOnLayoutListener(LayoutListener listener)
	{
		layoutListener = listener;
	}
		
	@Override
	public void onAction(int actionType, Object data)
	{
		if(layoutListener == null)
			layoutListener.onAction(actionType, data);
		
		if(actionType == 161)
		{
			if(getListView().getAdapter() == null)
				requestExplore();
		}
		else if(actionType == 162)
		{
			requestExplore();
		}	
	}
	
	/**
	 * Replaced by each response, so it holds only the most recent parse.
	 */
	private ExploreItem[] exploreItems;
	
	private void requestExplore()
	{	
		// The application context is passed to RequestManager.getInstance, so the request does not
		// keep this fragment's context. Anything thrown while parsing or building rows is caught
		// and printed, and the list keeps its previous adapter.
		RequestManager.getInstance(getContext().getApplicationContext()).get("explore", new RequestListener()
		{
			@Override
			public void onResponse(JSONObject result)
			{
				try
				{
					// Slot layout: 0 holds topContents7days, 1 authors, 2 editorials, 3
					// topContents and 4 sections. A key missing from the reply leaves its slot
					// null, and setDataExplore then skips those rows.
					exploreItems = new ExploreItem[5];
					System.out.println("-------------------------- topContents7days");

					if (result.has("topContents7days"))
					{
						JSONArray items = result.getJSONArray("topContents7days");
						ExploreItem exploreItem = new ExploreItem(items, 4);
						exploreItems[0] = exploreItem;

					}

					System.out.println("-------------------------- authors");

					if (result.has("authors"))
					{
						JSONArray items = result.getJSONArray("authors");
						ExploreItem exploreItem = new ExploreItem(items, 1);
						exploreItems[1] = exploreItem;

					}

					System.out.println("-------------------------- editorials");

					if (result.has("editorials"))
					{
						JSONArray items = result.getJSONArray("editorials");
						ExploreItem exploreItem = new ExploreItem(items, 3);
						exploreItems[2] = exploreItem;

					}

					System.out.println("-------------------------- topContents");

					if (result.has("topContents"))
					{
						JSONArray items = result.getJSONArray("topContents");
						ExploreItem exploreItem = new ExploreItem(items, 2);
						exploreItems[3] = exploreItem;
					}

					System.out.println("-------------------------- sections");

					if (result.has("sections"))
					{
						JSONArray items = result.getJSONArray("sections");
						ExploreItem exploreItem = new ExploreItem(items, 0);
						exploreItems[4] = exploreItem;
					}

					setDataExplore(exploreItems);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

			}
		});
	}


	private void setDataExplore(ExploreItem[] exploreItems)
	{
		// A new adapter is built for each response, so nothing from the previous list is carried
		// over.
		final ListBaseAdapter adapter = new ListBaseAdapter();
		
		ListBaseAdapterListener listener = new ListBaseAdapterListener()
		{			

			@SuppressWarnings("null")
			@Override
			public View onListGetView(int position, View view, ViewGroup parent)
			{
				int type = adapter.getItemViewType(position);
				Object item = adapter.getItem(position);

				// Views are inflated and given a holder only when none is recycled; the second
				// switch then binds the current row. Type 4 needs no binding, and type 5 only sets
				// the sections header text.
				if (view == null)
				{
					switch (type)
					{
						case 0:
							view = getLayoutInflater().inflate(R.layout.layout_item_explore_sections, null);
							ExploreView.SectionsView sectionsView = new ExploreView.SectionsView(view);
							view.setTag(sectionsView);
							break;
						case 1:
							view = getLayoutInflater().inflate(R.layout.layout_item_explore, null);
							ExploreView.AuthorsView authorsView = new ExploreView.AuthorsView(view);
							view.setTag(authorsView);
							break;
						case 2:
							view = getLayoutInflater().inflate(R.layout.layout_item_explore, null);
							ExploreView.TopContentsView topContentsView = new ExploreView.TopContentsView(view, false);
							view.setTag(topContentsView);
							break;
						case 3:
							view = getLayoutInflater().inflate(R.layout.layout_item_explore, null);
							ExploreView.EditorialView editorialView = new ExploreView.EditorialView(view);
							view.setTag(editorialView);
							break;
						case 4:

							view = getLayoutInflater().inflate(R.layout.row_empty, null);
							break;

						case 5:
							view = getLayoutInflater().inflate(R.layout.header_row, null);
							HeaderView header = new HeaderView(view);
							view.setTag(header);
							break;

						case 6:
							view = getLayoutInflater().inflate(R.layout.layout_item_explore, null);
							ExploreView.TopContentsView topContentView = new ExploreView.TopContentsView(view, true);
							view.setTag(topContentView);
							break;
					}
				}
				switch (type)
				{
					case 0:
						ExploreView.SectionsView sectionsView = (ExploreView.SectionsView) view.getTag();
						FeedItem.HeadItem.SectionItem sectionsItem = (FeedItem.HeadItem.SectionItem)item;
						sectionsView.setData(sectionsItem);
						break;
					case 1:
						ExploreView.AuthorsView authorsView = (ExploreView.AuthorsView) view.getTag();
						ExploreItem authorsItem = (ExploreItem) item;
						authorsView.setData(authorsItem);
						break;
					case 2:
						ExploreView.TopContentsView topContentsView = (ExploreView.TopContentsView) view.getTag();
						ExploreItem topContentsItem = (ExploreItem) item;
						// Type 2 and type 6 share TopContentsView but pass different header
						// strings and a different third flag.
						topContentsView.setData(topContentsItem, R.string.top_contents_header,null,true,true);
						break;
					case 3:
						ExploreView.EditorialView editorialView = (ExploreView.EditorialView) view.getTag();
						ExploreItem.EditorialItem editorialItem = (ExploreItem.EditorialItem) item;
						editorialView.setData(editorialItem);
						break;
					case 5:
						HeaderView header = (HeaderView) view.getTag();
						header.setData(getString(R.string.sections_header));
						break;
					case 6:
						ExploreView.TopContentsView topContentView = (ExploreView.TopContentsView) view.getTag();
						ExploreItem topContentsItems = (ExploreItem) item;
						topContentView.setData(topContentsItems,R.string.top_contents_7_days_header,null,false,true);
						break;
				}

				return view;

			}
		};

		// Row order: one type 6 row for slot 0, one type 1 for slot 1, a type 3 row per editorial,
		// one type 2 for slot 3, then a type 5 header followed by a type 0 row per section. With
		// every slot present, 2 editorials and 3 sections, that is 1 + 1 + 2 + 1 + 1 + 3 = 9 rows
		// plus the closing row.
		if(exploreItems[0] != null)
			adapter.addItem(exploreItems[0], 6);
		if(exploreItems[1] != null)
			adapter.addItem(exploreItems[1], 1);
		if(exploreItems[2] != null)
		{
			for(ExploreItem.EditorialItem item : exploreItems[2].editorials)
				adapter.addItem(item, 3);
		}
		if(exploreItems[3] != null)
			adapter.addItem(exploreItems[3], 2);
		if(exploreItems[4] != null)
		{
			adapter.addItem(null,5);
			for(FeedItem.HeadItem.SectionItem item : exploreItems[4].sections)
				adapter.addItem(item, 0);
		}
		// The trailing empty row is always added, so an all-null reply still yields a one-row
		// list.
		adapter.addItem(null, 4);

		
		adapter.setListener(listener);
		
		getListView().setAdapter(adapter);
	}
}
