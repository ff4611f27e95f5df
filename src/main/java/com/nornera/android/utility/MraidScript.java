/*
 * Detects a script tag that loads mraid.js in ad markup, ignoring case, and supplies the asset
 * folder URL. The backreference makes the closing quote match the opening one, and null content
 * gives false.
 */
package com.nornera.android.utility;

import java.util.regex.Pattern;

public class MraidScript
{
  private static final String MRAID_SCRIPT_REGEX =
      "<script\\s+[^>]*\\bsrc\\s*=\\s*([\"'])" + Pattern.quote("mraid.js") + "\\1[^>]*>\\s*</script>\\n*";

  private static final Pattern MRAID_SCRIPT_PATTERN =
      Pattern.compile(MRAID_SCRIPT_REGEX, Pattern.CASE_INSENSITIVE);

  public static boolean containsMraidScript(String content)
  {
    return content == null ? false :
      MRAID_SCRIPT_PATTERN.matcher(content).find();
  }

  public static String getAssetBaseUrl()
  {
    return "file:///android_asset/nornera/";
  }
}
