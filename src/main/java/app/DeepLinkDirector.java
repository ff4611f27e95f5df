/*
 * Handles an incoming link Uri and always ends by starting Launcher and finishing itself. A verify
 * link carrying both guid and code, or a contents link with a second path segment, is first stored
 * as a DeepLinkItem in Static.ACTIVE_DEEP_LINK. Any other shape, a missing Uri or an exception
 * while parsing falls back to a plain launch.
 */
package app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.model.data.DeepLinkItem;
import app.org.Static;

import java.util.StringTokenizer;

public class DeepLinkDirector extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        // Starts empty so the trim and length checks below still work when the path has only one
        // segment.
        String secondSegment = "";


        Uri data = intent.getData();

        if (data == null)
        {
            navigateToMainPage();
        }
        else
        {
            // A Uri without a path gives null here; StringTokenizer then throws a
            // NullPointerException, which the catch turns into a plain launch.
            String firstSegment = data.getPath();
            try
            {
                // Only the first two path segments matter: /contents/abc gives firstSegment
                // "contents" and secondSegment "abc".
                StringTokenizer tokens = new StringTokenizer(firstSegment, "/");
                if (tokens.hasMoreTokens())
                {
                    firstSegment = tokens.nextToken();
                    firstSegment = firstSegment.trim();

                    // The check uses contains rather than equals, so any first segment holding
                    // "verify" takes this branch. type is optional and may be passed on as null.
                    if (firstSegment.contains("verify"))
                    {
                        String guid = data.getQueryParameter("guid");
                        String code = data.getQueryParameter("code");
                        String type = data.getQueryParameter("type");

                        if (code != null && guid != null)
                        {
                            navigateToVerifyCode(guid, code, type);
                        }
                        else
                        {
                            navigateToMainPage();
                        }
                    }
                    else
                    {
                        // /contents/abc gives "abc" and opens feed detail; /contents or /contents/
                        // leaves the empty default, which goes to the main page.
                        if (tokens.hasMoreTokens())
                            secondSegment = tokens.nextToken();
                        secondSegment = secondSegment.trim();
                        if (firstSegment.contains("contents") && (secondSegment != null) && (secondSegment.length() > 0))
                        {
                            navigateToFeedDetail(secondSegment);
                        }
                        else
                        {
                            navigateToMainPage();
                        }
                    }
                }
                else
                {
                    navigateToMainPage();
                }

            }
            catch (Exception ex)
            {
                navigateToMainPage();
            }
        }


    }

    private void navigateToFeedDetail(String guid)
    {

        // The deep link is stored before Launcher is started, so the value is already set when
        // Launcher is created.
        Static.ACTIVE_DEEP_LINK = new DeepLinkItem();
        Static.ACTIVE_DEEP_LINK.EventType = "FEED_DETAIL";
        Static.ACTIVE_DEEP_LINK.Guid = guid;

        Intent intent = new Intent(DeepLinkDirector.this, Launcher.class);
        startActivity(intent);
        // finish removes this activity, so going back from Launcher does not return here.
        this.finish();
    }

    private void navigateToVerifyCode(String guid, String code, String type)
    {
        Static.ACTIVE_DEEP_LINK = new DeepLinkItem();
        Static.ACTIVE_DEEP_LINK.EventType = "VERIFY_CODE";
        Static.ACTIVE_DEEP_LINK.AccessCode = code;
        Static.ACTIVE_DEEP_LINK.Guid = guid;
        Static.ACTIVE_DEEP_LINK.Type = type;

        Intent intent = new Intent(DeepLinkDirector.this, Launcher.class);
        startActivity(intent);
        this.finish();
    }

    private void navigateToMainPage()
    {
        // Static.ACTIVE_DEEP_LINK is not touched here, so a value stored earlier stays as it was.
        Intent intent = new Intent(DeepLinkDirector.this, Launcher.class);
        startActivity(intent);
        this.finish();
    }
}
