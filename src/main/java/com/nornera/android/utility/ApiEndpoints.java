/*
 * Builds every endpoint once, in the static initializer, when the class is first loaded; each
 * Endpoint pairs a URL with an HTTP method through get or post. The API endpoints are joined onto
 * baseUrl, so it must be set before they are built. The install and fo endpoints use their own
 * absolute URLs.
 */
package com.nornera.android.utility;

public class ApiEndpoints {
  private static String baseUrl;

  private static final Endpoint installUrl;
  private static final Endpoint foUrl;
  public static final Endpoint oauthTokenUrl;
  private static final Endpoint adForUrl;
  private static final Endpoint categoriesUrl;
  private static final Endpoint userDataUrl;

  static {
    switch (2) {
      case 1:
      case 2:
        baseUrl = "https://adserver.example/api/v3";
        break;
      default:
        baseUrl = "https://adserver.example/api/v3";
        break;
    }

    installUrl = Endpoint.get("https://events.example/install");
    foUrl = Endpoint.get("https://events.example/fo");
    oauthTokenUrl = Endpoint.post(baseUrl + "/oauth/token");
    adForUrl = Endpoint.post(baseUrl + "/ad_for");
    categoriesUrl = Endpoint.get(baseUrl + "/categories");
    userDataUrl = Endpoint.post(baseUrl + "/user_data");
  }

  public static Endpoint getInstallUrl() {
    return installUrl;
  }

  public static Endpoint getFoUrl() {
    return foUrl;
  }

  public static Endpoint getAdForUrl() {
    return adForUrl;
  }
}
