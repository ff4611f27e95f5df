/*
 * Binds search result rows: a tappable tag, an author with an avatar, and a horizontal strip of
 * caricature tiles sized to fill the screen width. Each binder finds its child views once in its
 * constructor and fills them in setData, so one instance can be rebound to new data. Taps go to
 * the given LayoutListener as a fixed integer action code, with the tag string, the author item or
 * the tile position as the extra. The code is stored on the clicked view under
 * R.string.tag_action_type and read back in the click handler.
 */
package app.model.view;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.Config;
import app.model.data.FeedItem;
import app.org.LayoutListener;
import app.org.RequestManager;
import app.org.Static;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorvanix.penguen.R;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

public class SearchView {

    public static class TagView {
        final TextView tagText;
        public TagView(View root) {
            tagText = (TextView) root.findViewById(R.id.textView1);

        }

        public void setData(final String tag,final LayoutListener listener) {
            View.OnClickListener listenerAction = new View.OnClickListener() {
                public void onClick(View v) {
                    // Only views carrying an Integer under this key report a tap. The tag is set
                    // below before the listener is attached.
                    if (v.getTag(R.string.tag_action_type) instanceof Integer) {
                        listener.onAction((Integer)v.getTag(R.string.tag_action_type),tag);
                    }
                }
            };
            // Action code 163 marks a tag tap, and the tag string captured by setData is the
            // extra.
            tagText.setTag(R.string.tag_action_type,163);
            tagText.setOnClickListener(listenerAction);
            tagText.setText(tag);
        }
    }

    public static class AuthorView {
        final TextView nameText;
        final CircularImageView authorImage;
        public AuthorView(View root) {
            nameText = (TextView) root.findViewById(R.id.textView1);
            authorImage = (CircularImageView) root.findViewById(R.id.imageView1);
        }

        public void setData(final FeedItem.HeadItem.AuthorItem item, final LayoutListener listener) {
            View.OnClickListener listenerAction = new View.OnClickListener() {
                public void onClick(View v) {
                    if (v.getTag(R.string.tag_action_type) instanceof Integer) {
                        listener.onAction((Integer)v.getTag(R.string.tag_action_type),item);
                    }
                }
            };

            authorImage.setBorderColor(ContextCompat.getColor(authorImage.getContext(), R.color.grey));
            // Only the avatar is clickable, not the name. Action code 164 passes the whole author
            // item.
            authorImage.setTag(R.string.tag_action_type,164);

            authorImage.setOnClickListener(listenerAction);

            ImageLoader imageLoader = RequestManager.getInstance(authorImage.getContext()).getImageLoader();
            // Volley loads the avatar asynchronously and shows ic_default both while loading and
            // on error.
            imageLoader.get(item.image, ImageLoader.getImageListener(authorImage, R.drawable.ic_default, R.drawable.ic_default));
            nameText.setText(item.name);
        }
    }

    public static class CaricatureView {
        final LinearLayout imageContainer;
        final LayoutInflater inflater;
        public CaricatureView(View root,LayoutInflater inflater) {
            imageContainer = (LinearLayout) root.findViewById(R.id.imageContainer);
            this.inflater = inflater;
        }

        /**
         * Rebuilds the strip from scratch on every call. An empty list just leaves the container
         * cleared.
         */
        public void setData(ArrayList<FeedItem> feedItems,final LayoutListener listener) {
            View.OnClickListener listenerAction = new View.OnClickListener() {
                public void onClick(View v) {
                    if (v.getTag(R.string.tag_action_type) instanceof Integer) {
                        // The extra is the tile's index in feedItems, not the item itself.
                        listener.onAction((Integer)v.getTag(R.string.tag_action_type), v.getTag(R.string.tag_image_position));
                    }
                }
            };

            // Widths are relative to the first item so that all items share one row height
            double firstItemRatio = 0;
            double totalRatio = 0;
            double caricatureWidth = 0;
            double caricatureHeight = 0;
            for (FeedItem feedItem : feedItems) {
                FeedItem.ImageValue imgValue = Static.GetFeedItemImage(feedItem,false,0,"search");
                if (imgValue == null) {
                    // A tile without an image is drawn square, so its width relative to the first
                    // tile is 1/firstItemRatio. If it is the first tile, the reference ratio
                    // becomes 1.
                    if (firstItemRatio == 0) {
                        firstItemRatio = 1;
                        totalRatio = 1;
                    } else {
                        totalRatio += (1/firstItemRatio);
                    }

                } else {
                    if (firstItemRatio == 0) {
                        // The first image's width/height ratio is the reference, and every later
                        // tile adds its own ratio divided by it. Example: an 800x400 first image
                        // (ratio 2), then a 400x400 image, then a text tile give totalRatio 1 +
                        // 0.5 + 0.5 = 2.
                        firstItemRatio = (imgValue.width*1.0)/(imgValue.height*1.0);
                        totalRatio = 1;
                    } else {
                        double currentRatio = (imgValue.width*1.0)/(imgValue.height*1.0);
                        totalRatio += (currentRatio/firstItemRatio);
                    }
                }
            }
            // Continuing the example on a 1080 px screen: caricatureWidth = 1080/2 = 540 and
            // caricatureHeight = 540/2 = 270. The tiles become 540, 270 and 270 px wide and
            // together fill the row.
            caricatureWidth = (Static.SCREEN_WIDTH_IN_PX*1.0)/totalRatio;
            caricatureHeight = (caricatureWidth)/firstItemRatio;

            int currPos = 0;
            // Old tiles are removed first, so repeated setData calls do not stack rows.
            imageContainer.removeAllViews();
            for (FeedItem feedItem : feedItems) {
                // This must be the same image lookup as in the first pass, so each tile matches
                // the share it was given in totalRatio.
                FeedItem.ImageValue imgValue = Static.GetFeedItemImage(feedItem,false,0,"search");
                if (imgValue == null) {
                    LinearLayout layout = (LinearLayout) this.inflater.inflate(R.layout.text_caricature, null);
                    // The layout is inflated without a parent, so it has no LayoutParams until
                    // addView gives it the container's defaults. The height and width changes
                    // below rely on this order.
                    imageContainer.addView(layout);
                    ((TextView)layout.findViewById(R.id.textView2)).setText(feedItem.headItem.authorItem.name);
                    ((TextView)layout.findViewById(R.id.textView3)).setText(feedItem.headItem.title);
                    ((TextView)layout.findViewById(R.id.textView4)).setText(feedItem.itemTextPreview);
                    layout.setTag(R.string.tag_action_type,165);
                    layout.setTag(R.string.tag_image_position,currPos);
                    layout.setOnClickListener(listenerAction);
                    layout.getLayoutParams().height = (int) caricatureHeight;
                    // Width is set equal to height, which makes the text tile square as assumed in
                    // the ratio pass.
                    layout.getLayoutParams().width = (int) caricatureHeight;
                } else {
                    RelativeLayout layout = (RelativeLayout) this.inflater.inflate(R.layout.row_search_caricature, null);

                    // caricatureType must be non-null here. Only "gif" shows the overlay icon.
                    if (feedItem.caricatureType.equals("gif")) {
                        layout.findViewById(R.id.gifIcon).setVisibility(View.VISIBLE);
                    }

                    NetworkImageView caricatureImage = (NetworkImageView)layout.findViewById(R.id.imageView1);
                    imageContainer.addView(layout);
                    caricatureImage.setAdjustViewBounds(true);
                    // The URL is the configured image domain, then the item's path, then the image
                    // name.
                    caricatureImage.setImageUrl(Config.imageDomain()+feedItem.path+imgValue.name, RequestManager.getInstance(caricatureImage.getContext()).getImageLoader());
                    caricatureImage.getLayoutParams().height = (int) caricatureHeight;
                    // Width is this image's own ratio times the shared height; for example, a
                    // 400x400 image at height 270 gets 270 px.
                    caricatureImage.getLayoutParams().width = (int) ((imgValue.width * 1.0 / imgValue.height * 1.0) * caricatureHeight);
                    // Here only the image view takes clicks, not the surrounding RelativeLayout.
                    caricatureImage.setTag(R.string.tag_action_type,165);
                    caricatureImage.setTag(R.string.tag_image_position,currPos);
                    caricatureImage.setOnClickListener(listenerAction);
                }
                // currPos counts every tile, text or image, so it always matches the item's index
                // in feedItems.
                currPos++;
            }
        }
    }

}
