/*
 * Defines the engine's built-in page routes and builds login URLs from them. Each AppPage puts
 * URL_PREFIX in front of its segment to get a relative path and a root-absolute uri, and it keeps
 * the name of its default xhtml view. login() joins a servlet context, the login path and the
 * originalUrl query parameter, optionally adds a username, and returns the result as an ASCII URI
 * string.
 */
package ch.veltavan.ivy.request.restricted;

import ch.veltavan.util.net.UriBuilder;

public interface DefaultPageConstants
{
  public interface QueryParam
  {
    String USERNAME = "username";
    String PASSWORD = "password";
    String ORIGINAL_URL = "originalUrl";
    String TASK_URL = "taskUrl";
  }

  public enum AppPage
  {
    HOME("home"),
    LOGIN("login"),
    LOGOUT("logout"),
    STARTS("starts"),
    TASKS("tasks"),
    TASK_DETAIL("task"),
    CASE_DETAIL("case"),
    USER_NOTIFICATION_SETTINGS(SETTINGS, "profile"),
    END("end"),
    ;

    public final String path;
    public final String uri;
    public final String defaultXhtmlName;

    private AppPage(String path)
    {
      this(path, path);
    }

    /**
     * For LOGIN this gives path "go/login", uri "/go/login" and view "login";
     * USER_NOTIFICATION_SETTINGS gets path "go/user-notification-settings" but view name
     * "profile".
     */
    private AppPage(String path, String defaultXhtmlName)
    {
      this.path = URL_PREFIX + "/" + path;
      this.uri = "/" + this.path;
      this.defaultXhtmlName = defaultXhtmlName;
    }

  }

  String URL_PREFIX = "go";
  String SETTINGS = "user-notification-settings";

  static String login(String context, String originalUrl)
  {
    return loginBuilder(context, originalUrl).toUri().toASCIIString();
  }

  static String login(String context, String originalUrl, String username)
  {
    return loginBuilder(context, originalUrl).queryParam(QueryParam.USERNAME, username).toUri().toASCIIString();
  }

  private static UriBuilder loginBuilder(String context, String originalUrl)
  {
    return UriBuilder.create().path(context).path(AppPage.LOGIN.path).queryParam(QueryParam.ORIGINAL_URL, originalUrl);
  }

  static String toDefaultXhtmlFullName(AppPage page)
  {
    return page.defaultXhtmlName + ".xhtml";
  }

}
