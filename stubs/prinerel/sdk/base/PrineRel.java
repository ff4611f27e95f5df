// Stand-in for the PrineRel mediation SDK's entry class (prinerel.sdk.base.PrineRel): init stores
// the configuration, starts the counter upload service (PrineRelImpressionService) and looks up the
// country; it provides the SDK's executor and forwards the host's lifecycle to its ad views.
package prinerel.sdk.base;

import prinerel.sdk.PrineRelImpressionService;
import prinerel.sdk.PrineRelManager;
import prinerel.sdk.listener.PrineRelImpressionRequestListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PrineRel {

    private static final PrineRel INSTANCE = new PrineRel();

    private PrineRelConfiguration configuration;
    private ExecutorService executor;

    public static PrineRel getInstance() {
        return INSTANCE;
    }

    public boolean isInited() {
        return configuration != null;
    }

    public synchronized void init(PrineRelConfiguration configuration) {
        if (isInited())
            return;
        final Context ctx = configuration.getContext().getApplicationContext();
        PrineRelPreferences.newInstance(ctx);
        executor = Executors.newCachedThreadPool();
        this.configuration = configuration;
        PrineRelLog.log("PrineRel init " + configuration.getAppId());
        ctx.startService(new Intent(ctx, PrineRelImpressionService.class));
        new PrineRelRequestCountryGet(ctx, new PrineRelImpressionRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("Country"))
                    PrineRelPreferences.getInstance().setCountry(response.optString("Country"));
            }

            @Override
            public void onError(String errorMessage) {
                PrineRelLog.log("PrineRel country " + errorMessage);
            }
        }).go();
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
        PrineRelManager.getInstance().resume(activity);
    }

    public void onPause(Activity activity) {
        PrineRelManager.getInstance().pause(activity);
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        PrineRelManager.getInstance().destroy(activity);
    }

    /** Stops the upload service and the executor; init may run again afterwards. */
    public synchronized void stop() {
        if (!isInited())
            return;
        Context ctx = configuration.getContext().getApplicationContext();
        ctx.stopService(new Intent(ctx, PrineRelImpressionService.class));
        configuration = null;
        executor.shutdown();
    }
}
