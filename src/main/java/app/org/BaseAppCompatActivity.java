/*
 * Subclasses put their setup in initialize. onCreate calls it only after the Config check, and an
 * exception from it ends the activity. The lifecycle methods also record background timing in
 * Static and unregister observer activities from PenguenSubscription. The imported R is the
 * PrineRel SDK's resource class, so app resources are referenced through the app's fully qualified
 * R.
 */
package app.org;

import prinerel.sdk.PrineRelView;
import prinerel.sdk.R;
import prinerel.sdk.base.PrineRel;
import prinerel.sdk.listener.PrineRelViewListener;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import app.Config;
import app.Launcher;
import app.Main;
import app.observer.PenguenObserver;
import app.observer.PenguenSubscription;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

/**
 * Base activity. It sends the user to Launcher while Config is not initialized, forwards lifecycle
 * calls to PrineRel, and manages the bottom banner and the hide/show behavior of the tab menu.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
    /**
     * The current banner. It is replaced on a refresh once the 10-second window has passed and
     * destroyed with the activity.
     */
    private PrineRelView bottomBanner;
    /**
     * Time in ms of the last banner request, used to throttle refreshBottomBanner.
     */
    private long lastBannerCall;
    /**
     * Epoch ms before which hideTabMenu does nothing. Because the field is public, other code can
     * set it to keep the menu visible for a while.
     */
    public  long doNotHideMenuUntil;
    private boolean isBottomMenuHidden;
    /**
     * Start time of the last hide or show animation. Both methods ignore calls within 500 ms of
     * it.
     */
    private long bottomMenuAnimationStartedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an initialized Config the activity starts Launcher and finishes without calling
        // initialize.
        if (! Config.isInited()) {
            Intent intent = new Intent(this,Launcher.class);
            startActivity(intent);
            finish();
        } else {
            try {
                // Any exception thrown by a subclass's initialize is printed, and the activity is
                // finished instead of crashing.
                initialize(savedInstanceState);
            } catch (Exception ex) {
                ex.printStackTrace();
                finish();
            }
        }
    }

    @Override protected void onResume() {
        Static.AppTakenToBackgroundAt = 99;
        super.onResume();
        // PrineRel calls are skipped until the SDK reports it is initialized. Every lifecycle
        // method uses the same guard.
        if (PrineRel.getInstance().isInited()) {
            PrineRel.getInstance().onResume(this);
        }
    }

    @Override protected void onPause() {
        // Records when the activity left the foreground. onResume overwrites the value again.
        Static.AppTakenToBackgroundAt = System.currentTimeMillis();
        super.onPause();

        if (PrineRel.getInstance().isInited()) {
            PrineRel.getInstance().onPause(this);
        }
    }

    @Override protected void onStop() {
        super.onStop();
        if (PrineRel.getInstance().isInited()) {
            PrineRel.getInstance().onStop(this);
        }
    }

    @Override
    protected void onStart() {
        // The Config check is repeated here. super.onStart still runs, because Android requires it
        // even when the activity is finishing.
        if (! Config.isInited()) {
            Intent intent = new Intent(this,Launcher.class);
            startActivity(intent);
            finish();
        }

        super.onStart();
        if (PrineRel.getInstance().isInited()) {
            PrineRel.getInstance().onStart(this);
        }
        // Each start tries to refresh the banner. refreshBottomBanner itself limits real requests
        // to one per 10 seconds.
        refreshBottomBanner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // An activity that also implements PenguenObserver is removed from every action's list, so
        // notifications no longer reach it after destroy.
        if (this instanceof PenguenObserver) {
            PenguenSubscription.getInstance().removeObserver((PenguenObserver) this);
        }

        if (bottomBanner != null) {
            bottomBanner.destroy();
        }


        if (PrineRel.getInstance().isInited()) {
            PrineRel.getInstance().onDestroy(this);
        }
    }

    /**
     * Hook for subclasses, called from onCreate after super.onCreate. It is empty by default.
     */
    public void initialize(Bundle savedInstanceState) {

    }

    public void showLoading() {
        // Does nothing on layouts without a progressBar view. The id comes from the SDK's R class
        // imported above.
        if (findViewById(R.id.progressBar) != null) {
          findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (findViewById(R.id.progressBar) != null) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    /**
     * Adds four tabs in the order home, explore, notify, profile, and tab positions 0 to 3 follow
     * this order. Passing null installs a default listener that reopens Main.
     */
    public void addBottomMenu(AHBottomNavigation bottomNavigation,AHBottomNavigation.OnTabSelectedListener tabSelectedListener) {
        bottomNavigation.setColored(true);
        bottomNavigation.setAccentColor(Color.parseColor("#E69B3A"));

        // Create items
        AHBottomNavigationItem homeItem = new AHBottomNavigationItem(com.lorvanix.penguen.R.string.home, com.lorvanix.penguen.R.drawable.home, com.lorvanix.penguen.R.color.tab_menu_background);
        AHBottomNavigationItem exploreItem = new AHBottomNavigationItem(com.lorvanix.penguen.R.string.explore, com.lorvanix.penguen.R.drawable.explore, com.lorvanix.penguen.R.color.tab_menu_background);
        AHBottomNavigationItem notifyItem = new AHBottomNavigationItem(com.lorvanix.penguen.R.string.notify, com.lorvanix.penguen.R.drawable.notify, com.lorvanix.penguen.R.color.tab_menu_background);
        AHBottomNavigationItem profileItem = new AHBottomNavigationItem(com.lorvanix.penguen.R.string.profile, com.lorvanix.penguen.R.drawable.profile, com.lorvanix.penguen.R.color.tab_menu_background);

        // Add items
        bottomNavigation.addItem(homeItem);
        bottomNavigation.addItem(exploreItem);
        bottomNavigation.addItem(notifyItem);
        bottomNavigation.addItem(profileItem);

        bottomNavigation.setCurrentItem(Static.MainSelectedTab);

        if (tabSelectedListener == null) {
            tabSelectedListener = new AHBottomNavigation.OnTabSelectedListener() {
                @Override
                public boolean onTabSelected(int position, boolean wasSelected) {
                    // The default listener hands the chosen position to Main through
                    // Static.SetSelectedTabTo. It brings Main forward with CLEAR_TOP, which
                    // finishes the activities above an existing Main in the task.
                    Static.SetSelectedTabTo = position;
                    Intent intent = new Intent(BaseAppCompatActivity.this,Main.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    BaseAppCompatActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    return true;
                }
            };
        }

        bottomNavigation.setOnTabSelectedListener(tabSelectedListener);
    }

    public void refreshBottomBanner() {
        // Only layouts that contain ad_container get a banner.
        if (findViewById(com.lorvanix.penguen.R.id.ad_container) != null) {
            if (bottomBanner != null) {
                // Within 10 seconds of the last request the existing banner is kept. After that it
                // is destroyed and a new one is requested. Example: a call 4 s after the last
                // request returns early, while one at 12 s rebuilds the banner.
                if (System.currentTimeMillis()-lastBannerCall < (10*1000)) {
                    return;
                } else {
                    bottomBanner.destroy();
                }
            }
            lastBannerCall = System.currentTimeMillis();
            String zoneName = getString(com.lorvanix.penguen.R.string.amr_home_zone_bottom);
            PrineRelViewListener bannerListener = new PrineRelViewListener() {
                @Override
                public void onLoad(String adNetworkName, int position) {
                    // When the load reports "NO_NETWORK", the container is left as it was.
                    if (!adNetworkName.equals("NO_NETWORK")) {
                        LinearLayout adContainer = (LinearLayout) findViewById(com.lorvanix.penguen.R.id.ad_container);
                        adContainer.removeAllViews();
                        // A view that already has a parent cannot be added to another ViewGroup,
                        // so the banner's view is first detached by clearing its current parent.
                        if (bottomBanner.getView().getParent() != null) {
                            if (bottomBanner.getView().getParent() instanceof ViewGroup) {
                                ((ViewGroup) bottomBanner.getView().getParent()).removeAllViews();
                            }
                        }
                        adContainer.addView(bottomBanner.getView());
                    }
                }
            };

            // The listener reads the bottomBanner field when it fires, so it uses whichever banner
            // is current at that time.
            bottomBanner = new PrineRelView(this, zoneName, 50, bannerListener, null);
            bottomBanner.getView(0);
        }
    }

    public void hideTabMenu(final View bottomNavigationView,final View mainContainer) {
        // Calls within 500 ms of the previous hide or show start are ignored; for example, a hide
        // at 1000 ms blocks toggles until 1500 ms.
        if (System.currentTimeMillis()-bottomMenuAnimationStartedAt >=  500) {
            if  (! isBottomMenuHidden) {
                // Hiding is also skipped until doNotHideMenuUntil has passed, while showing has no
                // such check.
                if (doNotHideMenuUntil <= System.currentTimeMillis()) {
                    isBottomMenuHidden = true;
                    bottomMenuAnimationStartedAt = System.currentTimeMillis();
                    // Both views move by the navigation bar's height, so the content follows the
                    // menu.
                    bottomNavigationView.animate().translationY(-bottomNavigationView.getHeight()).setInterpolator(new AccelerateInterpolator(2));
                    mainContainer.animate().translationY(-bottomNavigationView.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
                }
            }
        }
    }

    public void showTabMenu(final View bottomNavigationView,final View mainContainer) {
        if (System.currentTimeMillis()-bottomMenuAnimationStartedAt >=  500) {
            if  (isBottomMenuHidden) {
                isBottomMenuHidden = false;
                bottomMenuAnimationStartedAt = System.currentTimeMillis();
                // Translation 0 returns both views to their laid-out positions.
                bottomNavigationView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
                mainContainer.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }
        }
    }
}
