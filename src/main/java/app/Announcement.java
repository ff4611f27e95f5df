/*
 * Shows a list of announcements fetched through Static. Action 161 registers this fragment for
 * "AnnouncementsResponse" and starts the fetch. update then moves the response onto a Handler and
 * calls setData, which rebuilds the adapter rows. listAdapterListener inflates one view per row
 * type. Action 176 with data 1 saves the id of the first cached announcement under
 * KEY_LAST_ANNOUNCEMENT and notifies "AnnouncementReset".
 */
package app;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import app.model.data.AnnouncementItem;
import app.model.view.AnnouncementView;
import app.observer.PenguenObserver;
import app.observer.PenguenSubscription;
import app.org.LayoutFragment;
import app.org.LayoutListener;
import app.org.ListBaseAdapter;
import app.org.ListBaseAdapterListener;
import app.org.Preferences;
import app.org.Static;

import com.lorvanix.penguen.R;

public class Announcement extends LayoutFragment implements PenguenObserver, LayoutListener
{
    /**
     * Item-type tags stored with each adapter row by setData; onListGetView branches on them to
     * choose the layout.
     */
    private final int TYPE_ANNOUNCEMENT = 1;
    private final int TYPE_EMPTY_ROW = 2;
    private final int TYPE_NO_CONTENT = 3;
    private final int TYPE_SEPARATOR_ROW = 4;

    /**
     * Stays null until the first response reaches setData, and is reused after that; onListGetView
     * reads it when called, not when the listener is made.
     */
    private ListBaseAdapter adapter;

    public Announcement()
    {
    }

    @Override
    public void onAction(int actionType, Object data)
    {
        if (actionType == 161)
        {
            // The observer is registered before the fetch starts, so a response notified during or
            // after the fetch reaches update.
            PenguenSubscription.getInstance().addObserver("AnnouncementsResponse", this);
            Static.GetAnnouncements(getContext());
        }
        else if (actionType == 176 && ((Integer) data) == 1)
        {
            // With a null or empty Static.ANNOUNCEMENTS nothing is saved, but AnnouncementReset is
            // still notified.
            if (Static.ANNOUNCEMENTS != null && Static.ANNOUNCEMENTS.length > 0)
            {
                Preferences.getInstance(getContext()).set("KEY_LAST_ANNOUNCEMENT", Static.ANNOUNCEMENTS[0].id);
            }
            PenguenSubscription.getInstance().notifyObservers("AnnouncementReset");
        }
    }

    private void setData(AnnouncementItem[] data)
    {
        // A new adapter is made only the first time. An existing one is emptied, so each response
        // replaces the rows of the one before.
        if (adapter != null)
            adapter.removeAll();
        else
            adapter = new ListBaseAdapter();

        // For three items the rows are ANNOUNCEMENT, SEPARATOR, ANNOUNCEMENT, SEPARATOR,
        // ANNOUNCEMENT, EMPTY_ROW, six in all; for null there is one NO_CONTENT row. update turns
        // an empty response into null, so that case also shows NO_CONTENT.
        if (data != null)
        {
            int counter = 0;
            for (AnnouncementItem item : data)
            {
                // counter > 0 puts a separator between neighbouring items but never before the
                // first one.
                if (counter > 0)
                    adapter.addItem(null, TYPE_SEPARATOR_ROW);
                adapter.addItem(item, TYPE_ANNOUNCEMENT);
                counter++;
            }
            adapter.addItem(null, TYPE_EMPTY_ROW);
        }
        else
        {
            adapter.addItem(null, TYPE_NO_CONTENT);
        }

        adapter.setListener(listAdapterListener);

        getListView().setAdapter(adapter);
    }

    private ListBaseAdapterListener listAdapterListener = new ListBaseAdapterListener()
    {
        @Override
        public View onListGetView(int position, View view, ViewGroup parent)
        {
            int itemType = adapter.getItemViewType(position);

            if (itemType == TYPE_ANNOUNCEMENT)
            {
                AnnouncementItem item = (AnnouncementItem) adapter.getItem(position);
                // The holder is created only when a view is inflated and is kept in its tag, so a
                // recycled view is rebound without another findViewById pass.
                if (view == null)
                {
                    view = getLayoutInflater().inflate(R.layout.announcement_row, null);
                    AnnouncementView viewHolder = new AnnouncementView(view);
                    view.setTag(viewHolder);
                }
                AnnouncementView holder = (AnnouncementView) view.getTag();
                holder.setData(item);

                holder.CurrentView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                });
            }
            else if (itemType == TYPE_NO_CONTENT)
            {
                view = getLayoutInflater().inflate(R.layout.announcement_no_content, null);
                // Fills the screen less 100 dp: a 1920 px screen at density 3.0 gives 1920 - 300 =
                // 1620 px.
                view.findViewById(R.id.content).getLayoutParams().height = Static.SCREEN_HEIGHT_IN_PX - (int) (100 * Static.SCREEN_DENSITY);
            }
            else if (itemType == TYPE_EMPTY_ROW)
            {
                view = getLayoutInflater().inflate(R.layout.row_empty, null);

            }
            else if (itemType == TYPE_SEPARATOR_ROW)
            {
                view = getLayoutInflater().inflate(R.layout.row_empty, null);
                // Density is cast to int before the multiply, so at density 2.75 the separator is
                // 2 * 5 = 10 px.
                view.findViewById(R.id.forHeight).getLayoutParams().height = ((int) Static.SCREEN_DENSITY) * 5;
            }


            return view;
        }
    };


    @Override
    public void update(String action, final Object... data)
    {
        Static.log("NOTIFY_ACTION", action);
        // The no-argument Handler binds to the Looper of the calling thread, so setData runs on a
        // later pass of that thread's loop rather than inside notifyObservers.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (action.equals("AnnouncementsResponse"))
                {
                    AnnouncementItem[] announcements = null;
                    if (data != null && data.length > 0)
                    {
                        // The varargs array is itself the announcement array, so the cast works
                        // only when the notifier passed an AnnouncementItem[].
                        announcements = (AnnouncementItem[]) data;
                    }
                    setData(announcements);
                }
            }
        });
    }
}
