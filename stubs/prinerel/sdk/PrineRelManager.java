// Stand-in for the PrineRel mediation SDK's view manager (prinerel.sdk.PrineRelManager): keeps the
// live ad views of each activity so that PrineRel's lifecycle calls reach them, and holds the
// listener base class the app builds with getInstance().new PrineRelViewListener().
package prinerel.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PrineRelManager {

    private static final PrineRelManager INSTANCE = new PrineRelManager();

    private final List<PrineRelView> views = new ArrayList<>();

    public static PrineRelManager getInstance() {
        return INSTANCE;
    }

    public abstract class PrineRelViewListener implements prinerel.sdk.listener.PrineRelViewListener {
    }

    synchronized void add(PrineRelView view) {
        views.add(view);
    }

    synchronized void remove(PrineRelView view) {
        views.remove(view);
    }

    private synchronized List<PrineRelView> of(Activity activity) {
        List<PrineRelView> list = new ArrayList<>();
        for (PrineRelView view : views)
            if (view.getActivity() == activity)
                list.add(view);
        return list;
    }

    public void pause(Activity activity) {
        for (PrineRelView view : of(activity))
            view.pause();
    }

    public void resume(Activity activity) {
        for (PrineRelView view : of(activity))
            view.resume();
    }

    public void destroy(Activity activity) {
        for (PrineRelView view : of(activity))
            view.destroy();
    }
}
