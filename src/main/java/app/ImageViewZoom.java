/*
 * Shows one image of a feed item in a zoomable view, with close, share and like controls. The FEED
 * and IMAGE_POS extras are read before setContentView, because setContentView triggers
 * onContentChanged, which builds the image URL from them and loads it. If Config is not
 * initialized, the activity opens Launcher and finishes instead. The like icon comes from stored
 * preferences plus the item's pending action, and it is redrawn when a like result arrives.
 */
package app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import app.model.data.FeedItem;
import app.org.LayoutListener;
import app.org.Preferences;
import app.org.RequestManager;
import app.org.Static;

import com.android.volley.toolbox.ImageLoader;
import com.lorvanix.penguen.R;

/**
 * Shows a feed image in a zoomable {@link android.widget.ImageView}.
 */
public class ImageViewZoom extends Activity implements LayoutListener {
    ImageViewTouch mImage;
    FeedItem feed;
    int imagePos;
    ImageView likeImage;
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 165) {
            Static.SetAsShared(this);
        }
    }


    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feed = getIntent().getParcelableExtra("FEED");
        imagePos = getIntent().getIntExtra("IMAGE_POS", 0);
        // requestWindowFeature has to be called before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When Config is not initialized, the layout is never set, so onContentChanged and the
        // image load do not run.
        if(!Config.isInited()){
            Intent intent = new Intent(this, Launcher.class);
            startActivity(intent);
            finish();
        }
        else{
            setContentView(R.layout.layout_image_view_zoom);
            findViewById(R.id.close_img_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(R.id.shareContainer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   Static.ShareFeedUrl(ImageViewZoom.this, feed);
                }
            });
            likeImage = (ImageView) findViewById(R.id.imageView3);
            findViewById(R.id.likeContainer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setLikeStatus returns the current liked state, which is passed as the
                    // dislike flag. A liked item therefore sends a dislike request, and an unliked
                    // item sends a like.
                    Static.LikeDislikeFeed(ImageViewZoom.this, feed, setLikeStatus(), ImageViewZoom.this);
                }
            });
            setLikeStatus();
        }
    }

    private boolean setLikeStatus() {
        // Liked if a like is stored for the guid or a like action is pending. For example, no
        // stored like with waitingLikeAction 1 still shows the selected icon.
        boolean status = Preferences.getInstance(this).HasLike(feed.guid) || feed.waitingLikeAction == 1;
        likeImage.setImageResource(status ? R.drawable.like_selected : R.drawable.like);
        return status;
    }

    /**
     * @see android.app.Activity#onContentChanged()
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mImage = (ImageViewTouch) findViewById(R.id.image);
        try {
            ImageLoader imageLoader = RequestManager.getInstance(this).getImageLoader();
            // The URL joins the image domain, the feed path and the name of the "zoom" image at
            // imagePos. The loading drawable shows until the image arrives, and ic_default shows
            // on error.
            imageLoader.get(Config.imageDomain() + feed.path + Static.GetFeedItemImage(feed, true, imagePos, "zoom").name,
                    ImageLoader.getImageListener(mImage, R.drawable.loading, R.drawable.ic_default));

             // In landscape the width comes from Static.SCREEN_HEIGHT_IN_PX; in portrait it comes
             // from SCREEN_WIDTH_IN_PX.
             int width = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    Static.SCREEN_HEIGHT_IN_PX : Static.SCREEN_WIDTH_IN_PX;
            mImage.getLayoutParams().width = width;

            mImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

            mImage.setSingleTapListener(
                    new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                        @Override
                        public void onSingleTapConfirmed() {
                            Log.d("image-test", "onSingleTapConfirmed");
                        }
                    });


            mImage.setDoubleTapListener(
                    new ImageViewTouch.OnImageViewTouchDoubleTapListener() {
                        @Override
                        public void onDoubleTap() {
                            Log.d("image-test", "onDoubleTap");
                        }
                    });


            mImage.setOnDrawableChangedListener(
                    new ImageViewTouchBase.OnDrawableChangeListener() {
                        @Override
                        public void onDrawableChanged(Drawable drawable) {
                            Log.i("image-test", "onBitmapChanged: " + drawable);
                        }
                    });

        } catch (Exception e) {
            // Any failure while building or loading the image closes the screen.
            e.printStackTrace();
            finish();
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onAction(int actionId, Object object) {
        // A result of 166 with "OK" redraws the like icon from the current state.
        if (actionId == 166 && object.equals("OK")) setLikeStatus();

    }

    @Override
    protected void onResume() {
        // A fixed 99L is stored while the screen is in front; onPause replaces it with the current
        // time.
        Static.AppTakenToBackgroundAt = 99L;
        super.onResume();
    }
    @Override
    protected void onPause() {
        Static.AppTakenToBackgroundAt = System.currentTimeMillis();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Static.SHARE_FEED_ITEM != null) Static.SHARE_FEED_ITEM.isSharable = true;
    }

}
