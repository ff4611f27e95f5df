package app.model.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvanix.penguen.R;

/**
 * Row holding a native ad view of the ad SDK.
 */
public class AmrAdView {

    final FrameLayout container;

    public AmrAdView(View view)
    {
        container = (FrameLayout) view.findViewById(R.id.ad_container_row);
    }

    public void setData(View adView)
    {
        if (adView.getParent() == container)
            return;
        container.removeAllViews();
        // A view can have only one parent, so the ad leaves the row that showed it before.
        if (adView.getParent() instanceof ViewGroup)
            ((ViewGroup) adView.getParent()).removeView(adView);
        container.addView(adView);
    }

}
