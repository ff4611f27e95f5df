/*
 * Binds one announcement to a row view. The constructor looks up the title, text, date and
 * circular image views once, and setData fills them from an AnnouncementItem. The image is fetched
 * asynchronously through the shared RequestManager's Volley ImageLoader, so setData can be called
 * again on the same view for each item.
 */
package app.model.view;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import app.Config;
import app.model.data.AnnouncementItem;
import app.org.RequestManager;
import app.org.Static;

import com.android.volley.toolbox.ImageLoader;
import com.lorvanix.penguen.R;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.Date;

public class AnnouncementView {

    final TextView title;
    final TextView text;
    final TextView date;
    final CircularImageView announcementImage;

    /**
     * Root view passed to the constructor, kept public so callers can reach the row it wraps.
     */
    public View CurrentView;

    public AnnouncementView(View currentView) {
        title = (TextView) currentView.findViewById(R.id.textView1);
        text = (TextView) currentView.findViewById(R.id.textView3);
        date = (TextView) currentView.findViewById(R.id.textView2);
        announcementImage = (CircularImageView) currentView.findViewById(R.id.announcementImage);

        CurrentView = currentView;
    }

    public void setData(AnnouncementItem item){
        title.setText(item.title);
        text.setText(item.text);

        String dateTime = Static.PRETTY_TIME.format(new Date(item.date));
        // If the formatted date text contains "sonra" in any letter case, the date field is shown
        // empty instead.
        if (dateTime.toLowerCase().contains("sonra"))
            dateTime = "";

        date.setText(dateTime);

        announcementImage.setBorderColor(ContextCompat.getColor(announcementImage.getContext(), R.color.white));

        ImageLoader imageLoader = RequestManager.getInstance(announcementImage.getContext()).getImageLoader();

        // item.image is appended to Config.imageDomain() to form the URL, and ic_default is shown
        // both while loading and if loading fails.
        imageLoader.get(Config.imageDomain() + item.image,
                ImageLoader.getImageListener(announcementImage, R.drawable.ic_default, R.drawable.ic_default));

    }
}
