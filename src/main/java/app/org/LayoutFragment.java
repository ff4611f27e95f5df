/*
 * Hosts a pull-to-refresh list inside a frame and reports its events to a LayoutListener as
 * integer action codes. onCreateView sends action 161 with the fragment's class name once the
 * views are found, and a swipe sends 162 with no extra. Both are dropped if no listener is set
 * yet, so setOnLayoutListener must be called before the view is created. The owner gets the list
 * and the inflater back through the getters, and drives fade animations with willBeDisplayed and
 * willBeHidden.
 */
package app.org;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.observer.PenguenObserver;
import app.observer.PenguenSubscription;

import com.lorvanix.penguen.R;

public class LayoutFragment extends Fragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LayoutListener layoutListener;
    private LayoutInflater layoutInflater;
    private ListView listView;
    private FrameLayout frameLayout;

    public LayoutFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_list, container, false);

        layoutInflater = inflater;
        frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);

        listView = ((ListView)view.findViewById(R.id.listView1));

        swipeRefreshLayout = ((SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout));
        swipeRefreshLayout.setColorSchemeColors(Color.BLACK,Color.GRAY,Color.BLACK,Color.GRAY);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onAction(162,null);
                // The refresh spinner is turned off right after the action is sent, not when any
                // reload finishes.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        onAction(161,getClass().getName());

        return view;
    }

    /**
     * Returns the inflater saved in onCreateView, which is null before the view has been created.
     */
    public LayoutInflater getLayoutInflater() {
        return this.layoutInflater;
    }

    public ListView getListView() {
        return listView;
    }

    public void setOnLayoutListener(LayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    public void onAction(int action, Object extra) {
        if (layoutListener != null)
            layoutListener.onAction(action,extra);
    }

    public void willBeDisplayed() {
        if (frameLayout != null) {
            // Does nothing before onCreateView has set frameLayout. The fade animation comes from
            // the PrineRel SDK's resources.
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), prinerel.sdk.R.anim.fade_in);
            frameLayout.startAnimation(fadeIn);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Fragments that implement PenguenObserver are removed from every action on destroy.
        if (this instanceof PenguenObserver) {
            PenguenSubscription.getInstance().removeObserver((PenguenObserver) this);
        }
    }

    public void willBeHidden() {
        if (frameLayout!= null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), prinerel.sdk.R.anim.fade_out);
            frameLayout.startAnimation(fadeOut);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            // Failures to start the activity, such as no matching activity for the intent, are
            // printed instead of crashing.
            super.startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
