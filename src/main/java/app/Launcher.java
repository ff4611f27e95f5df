/*
 * Splash screen that restores saved user info, shows a first-launch splash once, and checks
 * connectivity. When offline, it shows a network message that closes the screen when tapped. When
 * online, it activates Facebook app-event logging, then after a delay refreshes config parameters
 * and routes on the version-control result: a normal start opens Main, a forced update shows a
 * tappable prompt to the update URL, and a failed refresh closes the screen.
 */
package app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.org.LayoutListener;
import app.org.NetworkUtil;
import app.org.Preferences;
import app.org.Static;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.lorvanix.penguen.R;

public class Launcher extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Static.setCustomResource(getResources());
        Preferences.getInstance(getApplicationContext()).RestoreUserInfo();

        setContentView(R.layout.layout_launcher);
        // The default of 0 means the key was never stored. Setting it to 1 makes later launches
        // use the general splash and the shorter delay.
        boolean isFirstTime = Preferences.getInstance(getApplicationContext()).getInt("KEY_FIRST_TIME", 0) == 0;
        if(isFirstTime){
            findViewById(R.id.backgroundColor).setBackgroundResource(R.color.first_splash_back);
            findViewById(R.id.generalImage).setVisibility(View.GONE);
            findViewById(R.id.firstTimeImage).setVisibility(View.VISIBLE);
            Preferences.getInstance(getApplicationContext()).set("KEY_FIRST_TIME", 1);
        }


        int connectionStatus = NetworkUtil.getConnectivityStatus(getApplicationContext());

        if(connectionStatus == NetworkUtil.TYPE_NOT_CONNECTED){
            findViewById(R.id.networkText).setVisibility(View.VISIBLE);
            findViewById(R.id.networkText).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }else{


            // The SDK is initialized only if it is not already.
            if(!FacebookSdk.isInitialized()){
                FacebookSdk.sdkInitialize(getApplicationContext());
            }
            AppEventsLogger.activateApp(getApplication());
            Static.APP_LAST_ACTIVE_TIME = System.currentTimeMillis();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Static.RefreshConfigParameters(Launcher.this, new LayoutListener() {
                        @Override
                        public void onAction(int actionId, Object object) {
                            // Only action 169 is handled; any other id is ignored.
                            if(actionId == 169){
                                if (object.equals("success")) {
                                    // "valid" and "update" both continue to Main. "force" stays on
                                    // the splash with the update prompt. Any other value leaves
                                    // the splash showing with nothing further happening.
                                    switch (Config.versionControl()) {
                                        case "valid":
                                        case "update":
                                            Intent intent = new Intent(Launcher.this, Main.class);
                                            // CLEAR_TOP removes activities above an existing Main
                                            // instead of stacking another one.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                            break;

                                        case "force":
                                           findViewById(R.id.updateText).setVisibility(View.VISIBLE);
                                           findViewById(R.id.updateText).setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.updateUrl())));
                                               }
                                           });
                                            break;
                                    }
                                } else {
                                    finish();
                                }
                            }
                        }
                    });
                }
            }, isFirstTime ? 5000 : 1000);
        }
    }
}
