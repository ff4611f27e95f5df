/*
 * Binds one FeedItem onto the child views of a reused feed row. The constructor looks up every
 * child view once, and setData fills, shows or hides them on each bind. Every tap goes through one
 * click listener, which reads an Integer action code stored under tag_action_type on the tapped
 * view and passes that code with an extra value to the LayoutListener. Because the same row is
 * rebound for other items, setData resets visibility, listeners and container contents before
 * drawing the caricature or text variant. A multi-image strip pages through ImagePagerAdapter in
 * the feed and is stacked vertically on the detail page.
 */
package app.model.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.Config;
import app.model.data.FeedItem;
import app.org.AnalyticsHelper;
import app.org.LayoutListener;
import app.org.Preferences;
import app.org.RequestManager;
import app.org.Static;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.greenfrvr.hashtagview.HashtagView;
import com.lorvanix.penguen.R;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedView {

    /**
     * Indicator dots for the current strip pager, one per image. They are rebuilt on each strip
     * bind, and the page-change listener reads them to mark the selected page.
     */
    ImageView[] icons;
    final TextView headName;
    final TextView dateText;
    final TextView titleText;
    final HashtagView tagsView;
    final TextView text5;
    final TextView text6;
    final TextView likeCountTxt;
    final LinearLayout likeContainer;
    final LinearLayout shareContainer;
    final CircularImageView headImage;
    final NetworkImageView mainImage;
    final ImageView likeIcon;
    final ImageView shareIcon;
    final WebView webView;
    final View wvOverlay;
    final TextView readMore;
    final ViewPager viewPager;
    final LinearLayout viewPagerIndicatorContainer;
    final LinearLayout extraImagesContainer;
    final View sponsoredText;
    final TextView sponsoredCtaText;
    final View sponsoredDownArrow;
    final View sponsoredLayer;
    final WebView gifWebView;
    final TextView gifIcon;
    /**
     * Time in ms of the last multi-pointer touch that fired a click. Every pinch listener this
     * object installs shares it, so two-finger touches on any image of the row fire at most one
     * click per second between them.
     */
    private long lastClickCall;

    /**
     * Looks up each child by id from the row's root view. setData null-checks only likeContainer
     * and shareContainer and uses the other views directly.
     */
    public FeedView(View view)
    {
        headName = (TextView) view.findViewById(R.id.textView1);
        dateText = (TextView) view.findViewById(R.id.textView2);
        titleText = (TextView) view.findViewById(R.id.textView3);
        tagsView = (HashtagView) view.findViewById(R.id.textView4);
        text5 = (TextView) view.findViewById(R.id.textView5);
        text6 = (TextView) view.findViewById(R.id.textView6);
        likeCountTxt = (TextView) view.findViewById(R.id.likeCountTxt);
        likeContainer = (LinearLayout) view.findViewById(R.id.likeContainer);
        shareContainer = (LinearLayout) view.findViewById(R.id.shareContainer);
        headImage = (CircularImageView) view.findViewById(R.id.imageView1);
        mainImage = (NetworkImageView) view.findViewById(R.id.imageView2);
        likeIcon = (ImageView) view.findViewById(R.id.imageView3);
        shareIcon = (ImageView) view.findViewById(R.id.imageView4);
        webView = (WebView) view.findViewById(R.id.webView1);
        wvOverlay = view.findViewById(R.id.wvOverlay);
        readMore = (TextView) view.findViewById(R.id.readMore);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPagerIndicatorContainer = (LinearLayout) view.findViewById(R.id.view_page_indicator_container);
        extraImagesContainer = (LinearLayout) view.findViewById(R.id.extra_images_container);
        // UTF-8 is the same charset setData declares when it loads the HTML of text items.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        sponsoredText = view.findViewById(R.id.sponsoredText);
        sponsoredCtaText = (TextView) view.findViewById(R.id.sponsorCtaText);
        sponsoredDownArrow = view.findViewById(R.id.sponsoredDownArrow);
        sponsoredLayer = view.findViewById(R.id.sponsoredLayer);
        gifWebView = (WebView) view.findViewById(R.id.gifWebView);
        gifIcon = (TextView) view.findViewById(R.id.gifIcon);

    }

    /**
     * Fills the row for item. A true feedDetail means the detail page: it hides the title, stacks
     * strip images instead of paging them, plays gif caricatures in gifWebView and shows text
     * without the tap overlay and readMore.
     */
    public void setData(final FeedItem item, final LayoutListener listener, boolean  feedDetail)
    {
        // A tag tap sends action 161 with the tag's string form.
        HashtagView.TagsClickListener listenerTag = new HashtagView.TagsClickListener() {
            @Override
            public void onItemClicked(Object tag) {
                listener.onAction(161, String.valueOf(tag));
            }

        };
        View.OnClickListener listenerAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Views without an Integer action tag are ignored. The extra defaults to
                // item.guid. Code 164 sends the author id, 167 the section id, and 165 sends the
                // view's tag_image_position when that is an Integer, else the guid. For example,
                // tapping the third stacked strip image sends (165, 2).
                if(v.getTag(R.string.tag_action_type) instanceof Integer) {
                    Object extra = item.guid;
                    if ((int) v.getTag(R.string.tag_action_type) == 164)
                        extra = item.headItem.authorItem.id;
                    else if ((int) v.getTag(R.string.tag_action_type) == 167)
                        extra = item.headItem.sectionItem.id;
                    else if ((int) v.getTag(R.string.tag_action_type) == 165)
                    {
                        if(v.getTag(R.string.tag_image_position) instanceof Integer)
                            extra = v.getTag(R.string.tag_image_position);
                    }

                    listener.onAction((int) v.getTag(R.string.tag_action_type), extra);
                }
            }
        };


        // Only an advert with a non-empty url counts as sponsored. Each such bind records one
        // impression, and a tap on the sponsored layer sends 165 with no position tag, so its
        // extra is the guid.
        if(item.advert != null && item.advert.url != null && item.advert.url.length() > 0)
        {
            AnalyticsHelper.getInstance(headName.getContext()).TrackAdvertorialImpressionForItem(item);
            sponsoredCtaText.setVisibility(View.VISIBLE);
            sponsoredDownArrow.setVisibility(View.VISIBLE);
            sponsoredLayer.setVisibility(View.VISIBLE);
            sponsoredText.setVisibility(View.VISIBLE);
            sponsoredLayer.setTag(R.string.tag_action_type, 165);
            sponsoredLayer.setOnClickListener(listenerAction);

            sponsoredCtaText.setText(item.advert.buttonText);

        }
        else
        {
            sponsoredCtaText.setVisibility(View.GONE);
            sponsoredDownArrow.setVisibility(View.GONE);
            sponsoredLayer.setVisibility(View.GONE);
            sponsoredText.setVisibility(View.GONE);


        }

        // The head shows the author when headItem.type is "author" and the section otherwise. The
        // head name and head image send 164 or 167 to match.
        headName.setText(item.headItem.type.equals("author") ? item.headItem.authorItem.name : item.headItem.sectionItem.name);
        headName.setTag(R.string.tag_action_type, item.headItem.type.equals("author") ? 164 : 167);
        headName.setOnClickListener(listenerAction);
        // item.date is epoch milliseconds. A non-positive date hides dateText with INVISIBLE rather
        // than GONE, so the row layout keeps its space.
        if(item.date > 0)
        {
            String timeText = Static.PRETTY_TIME.format(new Date(item.date));
            // A formatted time containing "sonra" is replaced by empty text, while dateText still
            // stays visible.
            if(timeText.toLowerCase().contains("sonra")){
                timeText="";
            }
            dateText.setText(timeText);
            dateText.setVisibility(View.VISIBLE);
        }
        else
            dateText.setVisibility(View.INVISIBLE);
        titleText.setText(item.headItem.title);
        if(feedDetail) {
            titleText.setVisibility(View.GONE);
        }
        else {
            titleText.setVisibility(View.VISIBLE);}

        List<String> tags = new ArrayList<>();
        // tagsItem.value is read without a null check. Each entry becomes one tag, in array order.
        for(int i=0; i<item.tagsItem.value.length; i++)
        {
            tags.add(item.tagsItem.value[i]);
        }
        tagsView.setItemTextColorRes(R.color.blue);
        // Earlier tag listeners are removed first, since the row is rebound for other items.
        tagsView.removeListeners();
        tagsView.addOnTagClickListener(listenerTag);
        tagsView.setData(tags);
        // The like count goes through Static.FormatNumber before display.
        likeCountTxt.setText(Static.FormatNumber(item.likeCount));
        if(shareContainer != null) {
            shareContainer.setTag(R.string.tag_action_type, 163);
            shareContainer.setOnClickListener(listenerAction);
        }



        // The share icon shows only for caricature and text items.
        if(item.type.equals("caricature") || item.type.equals("text"))
            shareIcon.setVisibility(View.VISIBLE);
        else
            shareIcon.setVisibility(View.GONE);

        // A like stored in Preferences, or a pending one (waitingLikeAction == 1), shows the
        // selected icon and makes the container send 166. Otherwise the container sends 162 and
        // the plain icon shows.
        if(Preferences.getInstance(likeIcon.getContext()).HasLike(item.guid) || item.waitingLikeAction == 1)
        {
            if(likeContainer != null) {
                likeContainer.setTag(R.string.tag_action_type, 166);
                likeContainer.setOnClickListener(listenerAction);
            }
            likeIcon.setImageResource(R.drawable.like_selected);
        }
        else
        {
            if(likeContainer != null) {
                likeContainer.setTag(R.string.tag_action_type, 162);
                likeContainer.setOnClickListener(listenerAction);
            }
            likeIcon.setImageResource(R.drawable.like);
        }

        headImage.setBorderColor(ContextCompat.getColor(headImage.getContext(), R.color.grey));
        headImage.setTag(R.string.tag_action_type, item.headItem.type.equals("author") ? 164 : 167);

        headImage.setOnClickListener(listenerAction);
        ImageLoader imageLoader = RequestManager.getInstance(headImage.getContext()).getImageLoader();
        // The avatar loads through Volley's ImageLoader, with ic_default shown while loading and
        // on error.
        imageLoader.get(item.headItem.type.equals("author") ? item.headItem.authorItem.image : item.headItem.sectionItem.image, ImageLoader.getImageListener(headImage, R.drawable.ic_default, R.drawable.ic_default));

        // Each optional media view is hidden and the stacked extra images are removed, so only the
        // branch below for this item's type shows them again.
        viewPager.setVisibility(View.GONE);
        viewPagerIndicatorContainer.setVisibility(View.GONE);
        extraImagesContainer.setVisibility(View.GONE);
        gifIcon.setVisibility(View.GONE);
        gifWebView.setVisibility(View.GONE);
        extraImagesContainer.removeAllViews();
        if(item.type.equals("caricature"))
        {

            // A strip with more than one image pages horizontally only in the feed. The detail
            // page falls through to the else branch, which stacks the images.
            if(item.caricatureType.equals("strip") && item.feedImageContainers != null && item.feedImageContainers.length > 1 && !feedDetail)
            {
                viewPager.setVisibility(View.VISIBLE);
                viewPagerIndicatorContainer.setVisibility(View.VISIBLE);
                viewPagerIndicatorContainer.removeAllViews();
                // The pager's height comes from image 0, so every page is laid out within the
                // first image's height.
                viewPager.getLayoutParams().height =  Static.GetFeedHeight(Static.GetFeedItemImage(item, feedDetail, 0, "feed"));
                ImagePagerAdapter adapter = new ImagePagerAdapter(viewPager.getContext(), item, feedDetail);
                viewPager.setAdapter(adapter);
                icons = new ImageView[item.feedImageContainers.length];

                for(int i=0; i<item.feedImageContainers.length; i++)
                {
                    icons[i] = new ImageView(viewPager.getContext());
                    viewPagerIndicatorContainer.addView(icons[i]);
                    // Each dot is 20 dp tall. The height is set after addView, because
                    // LayoutParams exist only once the parent has assigned them.
                    icons[i].getLayoutParams().height = (int) (20 * Static.SCREEN_DENSITY);
                    icons[i].setImageResource(R.drawable.dot);
                }
                // Dot 0 starts selected, matching the tag_image_position of 0 set below.
                icons[0].setImageResource(R.drawable.dot_selected);
                // The row view is reused for other items, so the listener of an earlier bind goes.
                viewPager.clearOnPageChangeListeners();
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // A tap on the pager reports the page shown.
                        viewPager.setTag(R.string.tag_image_position, position);
                        // Exactly one dot, the one at position, gets the selected drawable.
                        for(int i=0; i<icons.length; i++)
                        {
                            if(i== position)
                                icons[i].setImageResource(R.drawable.dot_selected);
                            else
                                icons[i].setImageResource(R.drawable.dot);

                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                // A touch that barely moves horizontally counts as a tap on the pager
                viewPager.setOnTouchListener(new View.OnTouchListener() {
                    float oldX = 0;
                    float newX = 0;
                    // sens is in raw pixels and is not scaled by screen density.
                    float sens = 5;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // ACTION_DOWN records x. At ACTION_UP, a horizontal move under 5 px calls
                        // listenerAction with the pager, which sends 165 and the current page, and
                        // returns true to consume the event. A larger move, or any other action,
                        // returns false so the pager can swipe. For example, down at x=100 and up
                        // at x=103 counts as a tap, while up at x=110 is a swipe.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                oldX = event.getX();
                                break;
                            case MotionEvent.ACTION_UP:
                                newX = event.getX();
                                if (Math.abs(oldX - newX) < sens) {
                                    listenerAction.onClick(viewPager);
                                    return true;
                                } else {
                                    oldX = 0;
                                    newX = 0;
                                }
                        }
                        return false;
                    }
                });
                // These tags make pager taps send 165 with the page index, which starts at 0 and
                // is updated by onPageSelected.
                viewPager.setTag(R.string.tag_action_type, 165);
                viewPager.setTag(R.string.tag_image_position, 0);
                viewPager.setOnClickListener(listenerAction);
                // The pager already shows image 0, so mainImage is hidden.
                mainImage.setVisibility(View.GONE);
            }
            else
            {
                // Image 0 goes into mainImage. Its url is Config.imageDomain() + item.path + the
                // chosen image's name, and its height comes from Static.GetFeedHeight for that
                // image.
                if(item.feedImageContainers != null && item.feedImageContainers.length > 0)
                {
                    FeedItem.ImageValue value = Static.GetFeedItemImage(item, feedDetail, 0, "feed");
                    mainImage.setImageUrl(Config.imageDomain() + item.path + value.name, RequestManager.getInstance(headImage.getContext()).getImageLoader());
                    mainImage.getLayoutParams().height = Static.GetFeedHeight(value);
                    // The tap listener is set in every case except a gif on the detail page, where
                    // gifWebView replaces mainImage.
                    if(!item.caricatureType.equals("gif") || !feedDetail)
                    {
                        mainImage.setTag(R.string.tag_action_type, 165);
                        mainImage.setTag(R.string.tag_image_position, 0);
                        mainImage.setOnClickListener(listenerAction);
                    }

                    // The gif badge appears only in the feed. The detail page plays the gif
                    // itself.
                    if(item.caricatureType.equals("gif") && !feedDetail)
                    {
                        gifIcon.setVisibility(View.VISIBLE);

                    }
                }
                mainImage.setVisibility(View.VISIBLE);
                if(feedDetail)
                {
                    if(item.caricatureType.equals("gif"))
                    {
                        mainImage.setVisibility(View.GONE);
                        // The url uses the gif.imageFeed name of the first container. A wide
                        // viewport with overview mode zooms the WebView out to fit the content
                        // width.
                        String url = Config.imageDomain() + item.path + item.feedImageContainers[0].gif.imageFeed.name;
                        Log.i("GIF_URL", url);
                        gifWebView.setVisibility(View.VISIBLE);
                        gifWebView.getSettings().setLoadWithOverviewMode(true);
                        gifWebView.getSettings().setUseWideViewPort(true);
                        gifWebView.loadUrl(url);
                        // Clears the pinch listener a reused mainImage may still carry from an
                        // earlier detail bind.
                        mainImage.setOnTouchListener(null);
                    }
                    else
                    {
                        // On the detail page, a touch with two or more pointers fires mainImage's
                        // click, at most once per second through lastClickCall. For example,
                        // pinches at t=5000, 5800 and 6001 ms fire at 5000 and 6001 only. The
                        // listener returns false, so normal touch handling still runs.
                        mainImage.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {

                                if (((motionEvent.getPointerCount() > 1) && (lastClickCall + 1000 < System.currentTimeMillis()))) {
                                    lastClickCall = System.currentTimeMillis();
                                    mainImage.callOnClick();
                                }
                                return false;
                            }
                        });
                    }
                    // On the detail page a strip with more than one image shows images 1 onward
                    // below mainImage.
                    if(item.caricatureType.equals("strip") && item.feedImageContainers != null && item.feedImageContainers.length > 1)
                    {
                        // Starts at 1 because image 0 is already shown in mainImage. Each spacer and
                        // image is inserted at index 0. The container therefore ends up ordered
                        // last image first, each image followed by its spacer.
                        for(int i=1; i<item.feedImageContainers.length; i++)
                        {
                             View view = new View(mainImage.getContext());
                             extraImagesContainer.addView(view, 0);
                             // The spacer is 10 dp high and as wide as its parent. Both are set
                             // after addView because LayoutParams are assigned by the parent.
                             view.getLayoutParams().height = (int) (10 * Static.SCREEN_DENSITY);
                             view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                             // Each extra image taps as 165 with its own index i, so the listener
                             // learns which strip image was chosen.
                             final NetworkImageView imageView = new NetworkImageView(mainImage.getContext());
                             imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                             String url = Config.imageDomain() + item.path + Static.GetFeedItemImage(item, feedDetail, i, "feed").name;
                             imageView.setImageUrl(url, RequestManager.getInstance(mainImage.getContext()).getImageLoader());
                             imageView.setAdjustViewBounds(true);
                             imageView.setTag(R.string.tag_action_type, 165);
                             imageView.setTag(R.string.tag_image_position, i);
                            imageView.setOnClickListener(listenerAction);
                            extraImagesContainer.addView(imageView, 0);
                            // Each image's height is computed from that image and set after
                            // addView, like the spacer above.
                            imageView.getLayoutParams().height = Static.GetFeedHeight(Static.GetFeedItemImage(item, feedDetail, i, "feed"));
                            // This pinch-to-click listener shares lastClickCall with mainImage, so
                            // one throttle covers every image of the item.
                            imageView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {

                                    if (((motionEvent.getPointerCount() > 1) && (lastClickCall + 1000 < System.currentTimeMillis()))) {
                                        lastClickCall = System.currentTimeMillis();
                                        imageView.callOnClick();
                                    }
                                    return false;
                                }
                            });

                        }

                        extraImagesContainer.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // Outside the detail page, any touch listener left on mainImage by an earlier
                    // bind is cleared.
                    mainImage.setOnTouchListener(null);
                }
            }





            // Caricatures never use the text web view, its overlay or readMore.
            webView.setVisibility(View.GONE);
            wvOverlay.setVisibility(View.GONE);
            readMore.setVisibility(View.GONE);

        }
        else if(item.type.equals("text"))
        {

            // The HTML is passed base64-encoded, so loadData does not treat characters such as '#'
            // or '%' specially. getBytes() uses the platform default charset, which is UTF-8 on
            // Android and matches the declared charset.
            String base64 = Base64.encodeToString(item.text.getBytes(), Base64.DEFAULT);
            webView.loadData(base64, "text/html; charset=utf-8", "base64");
            if(feedDetail)
            {
                wvOverlay.setVisibility(View.GONE);
                readMore.setVisibility(View.GONE);
            }
            else
            {
                // In the feed, the web view and the overlay above it are both as tall as the
                // screen is wide in px. The overlay takes the taps and sends 165 with position 0,
                // while readMore hints that the text continues.
                webView.getLayoutParams().height = Static.SCREEN_WIDTH_IN_PX;
                wvOverlay.getLayoutParams().height = Static.SCREEN_WIDTH_IN_PX;
                wvOverlay.setTag(R.string.tag_action_type, 165);
                wvOverlay.setTag(R.string.tag_image_position, 0);
                wvOverlay.setOnClickListener(listenerAction);
                wvOverlay.setVisibility(View.VISIBLE);
                readMore.setVisibility(View.VISIBLE);
            }

            webView.setVisibility(View.VISIBLE);
            mainImage.setVisibility(View.GONE);

        }

    }

    /**
     * Supplies one NetworkImageView per image container of a strip. The page view itself is the
     * key object that instantiateItem returns, so isViewFromObject compares by identity.
     */
    private static class ImagePagerAdapter extends PagerAdapter
    {
        private FeedItem feedItem;
        private Context context;
        private boolean feedDetail;

        public ImagePagerAdapter(Context context, FeedItem item, boolean isDetailPage)
        {
            feedItem = item;
            this.context = context;
            feedDetail = isDetailPage;
        }

        @Override
        public int getCount() {
            // There is one page per image container, matching the number of indicator dots
            // FeedView creates.
            return feedItem.feedImageContainers.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets 3 px padding and loads image position with the same url scheme as
            // mainImage. Its height is set from that image after addView, once LayoutParams exist.
            NetworkImageView imageView = new NetworkImageView(context);
            int padding = 3;
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            String url = Config.imageDomain() + feedItem.path + Static.GetFeedItemImage(feedItem, feedDetail, position, "feed").name;
            imageView.setImageUrl(url, RequestManager.getInstance(context).getImageLoader());
            imageView.setAdjustViewBounds(true);
            container.addView(imageView, 0);
            imageView.getLayoutParams().height = Static.GetFeedHeight(Static.GetFeedItemImage(feedItem, feedDetail, position, "feed"));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned for this position.
            container.removeView((ImageView) object);
        }
    }
}
