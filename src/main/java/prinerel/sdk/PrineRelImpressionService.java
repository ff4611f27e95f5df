/*
 * Runs as a sticky background service that, every 90 seconds, reads the ad network counters stored
 * in PrineRelPreferences, builds one JSON report from them and posts it with PrineRelRequestPost.
 * Each stored key is split on '*'. Keys of two parts give zone entries, and longer keys give
 * placement entries with an optional placement id and mediation network. A successful post may
 * update the stored country and clears the counters, while a failed post leaves them for the next
 * round.
 */
package prinerel.sdk;

import prinerel.sdk.base.PrineRelLog;
import prinerel.sdk.base.PrineRelPreferences;
import prinerel.sdk.base.PrineRelRequestPost;
import prinerel.sdk.listener.PrineRelImpressionRequestListener;
import prinerel.sdk.model.PrineRelNetworkItem;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;

import java.util.Iterator;

import org.json.JSONObject;

public class PrineRelImpressionService extends IntentService {

    public PrineRelImpressionService() {
        super("PrineRelImpressionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Called before any getInstance call below, as PrineRelRequestGet also does when
        // getInstance returns null.
        PrineRelPreferences.newInstance(getApplicationContext());
        // Nothing breaks out of this loop, so onHandleIntent does not return. Each pass holds this
        // service's monitor and ends in a timed wait.
        while (true) {
            synchronized (this) {
                try {
                    JSONObject json = PrineRelPreferences.getInstance().getAdNetworkData();
                    PrineRelLog.log("PrineRelImpressionService " + json.toString());
                    if (json != null && json.length() > 0) {
                        String placements = "";
                        String zones = "";
                        Iterator<String> iter = json.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            // The '*' is escaped because split takes a regex. For example "a*z1"
                            // gives two parts and a zone entry, while "a*z1*p7*net" gives four
                            // parts: zone z1, placement p7 and network net.
                            String[] keys = key.split("\\*");
                            if (keys.length == 2) {
                                String zoneId = keys[1];
                                JSONObject data = json.getJSONObject(key);
                                PrineRelNetworkItem item = new PrineRelNetworkItem();
                                item.setData(data);
                                // Each entry ends in a comma, which is trimmed below. For example,
                                // zone z1 with 3 impressions, 2 filled and 5 requests gives
                                // {"Impression":3,"Filled":2,"Request":5,"ZoneID":"z1"},
                                zones += String.format("{\"Impression\":%s,\"Filled\":%s,\"Request\":%s,\"ZoneID\":\"%s\"},", item.IMPRESSION, item.FILLED, item.REQUEST, zoneId);
                            } else {

                                String zoneId = keys[1];
                                // Parts past the second are optional, and a missing placement id
                                // or network becomes an empty string.
                                String placementId = keys.length > 2 ? keys[2] : "";
                                String medNetwork = keys.length > 3 ? keys[3] : "";
                                JSONObject data = json.getJSONObject(key);
                                PrineRelNetworkItem item = new PrineRelNetworkItem();
                                item.setData(data);
                                // A network of "" or the text "null" is sent as an empty string.
                                // The zone id taken above is not part of a placement entry.
                                placements += String.format("{\"Impression\":%s,\"Click\":%s,\"Request\":%s,\"Filled\":%s,\"PlacementID\":\"%s\",\"MedNetwork\":\"%s\"},", item.IMPRESSION, item.CLICK, item.REQUEST, item.FILLED, placementId, medNetwork.equals("") == false && medNetwork.equals("null") == false ? medNetwork : "");
                            }
                        }

                        // Drops the trailing comma of each list, and an empty list stays empty.
                        // For example, one zone and no placements give
                        // {"Placement":[],"Zone":[{...}]}.
                        String req = String.format("{\"Placement\":[%s],\"Zone\":[%s]}", placements.length() > 0 ? placements.substring(0, placements.length() - 1) : "", zones.length() > 0 ? zones.substring(0, zones.length() - 1) : "");
                        PrineRelLog.log("PrineRelImpressionService " + req);
                        // The post runs asynchronously, so this pass goes straight on to the wait.
                        // The counters are cleared only once the reply arrives.
                        new PrineRelRequestPost(new PrineRelImpressionRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                PrineRelLog.log("PrineRelImpressionService " + response.toString());
                                try {
                                    // PrineRelRequestGet puts the stored country into its zone
                                    // URL.
                                    if (response != null && response.has("Country")) {
                                        PrineRelPreferences.getInstance().setCountry(response.getString("Country"));
                                    }
                                    // Clearing only after the server has answered keeps the
                                    // counters from being lost when a post fails.
                                    PrineRelPreferences.getInstance().removeAdNetworkData();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // A failed post leaves the stored counters in place, so the next pass
                            // sends them again.
                            @Override
                            public void onError(String errorMessage) {

                            }
                        }).go(req);

                    } else {
                        PrineRelPreferences.getInstance().removeAdNetworkData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Releases the monitor while waiting 90 000 ms. Nothing in this class calls
                    // notify, so passes are spaced by this timeout.
                    wait(90 * 1000);
                } catch (Exception e) {
                    // An interrupted wait drops the counters before the next pass.
                    PrineRelPreferences.getInstance().removeAdNetworkData();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. The value returned
     * by IntentService's own onStartCommand is ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return Service.START_STICKY;
    }
}
