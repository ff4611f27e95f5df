// Stand-in for the PrineRel mediation SDK's configuration (prinerel.sdk.base.PrineRelConfiguration):
// holds the host context and the app id given to PrineRel.init.
package prinerel.sdk.base;

import android.content.Context;

public class PrineRelConfiguration {

    private final Context context;
    private final String appId;

    private PrineRelConfiguration(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {

        private final Context context;
        private final String appId;

        public Builder(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        public PrineRelConfiguration build() {
            return new PrineRelConfiguration(context, appId);
        }
    }
}
