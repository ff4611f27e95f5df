/*
 * Shows one Feed fragment under a black action bar whose title comes from the launching intent's
 * extras, with the bottom navigation added below. The whole extras bundle is passed unchanged as
 * the fragment's arguments, so the keys that pick the title also configure the feed. The later
 * lifecycle hooks act on shared app state: request 165 calls Static.SetAsShared, stopping sets
 * Static.SHARE_FEED_ITEM sharable again, and destroying posts "ShowInterstitial" to
 * PenguenSubscription's observers.
 */
package app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import app.model.data.FeedItem;
import app.observer.PenguenSubscription;
import app.org.BaseAppCompatActivity;
import app.org.Static;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.lorvanix.penguen.R;

/**
 * Hosts one Feed for a tag, a section, an author, an editorial or a sort order. The intent extras
 * (TAG, SECTION, AUTHOR, SORTBY, EDITORIAL, EDITORIAL_NAME) become the Feed's arguments.
 */
public class TagFeed extends BaseAppCompatActivity {

    @Override
    public void initialize(Bundle savedInstanceState) {
        final ActionBar abar = this.getSupportActionBar();
        abar.setDisplayShowCustomEnabled(true);
        abar.setCustomView(R.layout.layout_actionbar);
        // The custom header layout switches from its image to its text view, which is filled from
        // getHeader two lines below.
        abar.getCustomView().findViewById(R.id.header_image).setVisibility(View.GONE);
        abar.getCustomView().findViewById(R.id.header_text).setVisibility(View.VISIBLE);
        abar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        ((TextView) abar.getCustomView().findViewById(R.id.header_text)).setText(getHeader(getIntent()));

        setContentView(R.layout.layout_tag_feed);
        // Only on first creation: after a recreation the fragment manager restores the Feed it
        // already holds, and adding another would put a second Feed into fragment_container.
        if (savedInstanceState == null) {
            Feed feed = new Feed();
            feed.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, feed).commit();
        }

        AHBottomNavigation navigation = (AHBottomNavigation) findViewById(R.id.bottomNavigation);
        addBottomMenu(navigation, null);
    }

    /**
     * The first extra present wins, in the order TAG, EDITORIAL_NAME, SECTION, AUTHOR; an intent
     * with both SECTION and TAG shows the TAG string. With none of them, as for a plain sort
     * order, the top contents header is used.
     */
    private String getHeader(Intent intent) {
        if (intent.hasExtra("TAG"))
            return intent.getStringExtra("TAG");
        if (intent.hasExtra("EDITORIAL_NAME"))
            return intent.getStringExtra("EDITORIAL_NAME");
        if (intent.hasExtra("SECTION"))
            return intent.<FeedItem.HeadItem.SectionItem>getParcelableExtra("SECTION").name;
        if (intent.hasExtra("AUTHOR"))
            return intent.<FeedItem.HeadItem.AuthorItem>getParcelableExtra("AUTHOR").name;
        return getString(R.string.top_contents_header);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 165 leads to Static.SetAsShared, whatever the result code; other results
        // stop at the super call.
        if (requestCode == 165) {
            Static.SetAsShared(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs each time the screen leaves view, and only when a shared item is pending.
        if (Static.SHARE_FEED_ITEM != null) Static.SHARE_FEED_ITEM.isSharable = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including one caused by a configuration change.
        PenguenSubscription.getInstance().notifyObservers("ShowInterstitial");
    }
}
