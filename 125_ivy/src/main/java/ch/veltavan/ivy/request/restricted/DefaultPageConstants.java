package ch.veltavan.ivy.request.restricted;

import ch.veltavan.util.net.UriBuilder;

/**
 * All links and definitions of the default application
 *
 */
public interface DefaultPageConstants
{
  /** prefix for the URLs of the {@link AppPage}s */
  String URL_PREFIX = "go";

  /**
   * Pages of the default application.
   */
  public enum AppPage
  {
    HOME("home"), LOGIN("login"), LOGOUT("logout"),
    STARTS("starts"), TASKS("tasks"), TASK_DETAIL("task"), CASE_DETAIL("case"), 
    /**
     * The only page whose URL segment differs from its view name: the URL ends in
     * "user-notification-settings" while the view is "profile".
     */
    USER_NOTIFICATION_SETTINGS("user-notification-settings", "profile"),
    END("end");

    public final String path;
    public final String uri;
    public final String defaultXhtmlName;

    AppPage(String path)
    {
      // The path segment doubles as the XHTML name, e.g. HOME uses the view "home".
      this(path, path);
    }

    AppPage(String path, String defaultXhtmlName)
    {
      // path is relative, e.g. TASK_DETAIL gives "go/task"; uri adds a leading slash, giving
      // "/go/task".
      this.path = URL_PREFIX + "/" + path;
      uri = "/" + this.path;
      this.defaultXhtmlName = defaultXhtmlName;
    }
  }

  /**
   * own query params
   */
  interface QueryParam
  {
    String USERNAME = "username";
    String PASSWORD = "password";
    String ORIGINAL_URL = "originalUrl";
    String TASK_URL = "taskUrl";
  }

  /**
   * @param context the web application context (as /myapp)
   * @param page the page
   * @return a builder to build the appropriate URI
   */
  static UriBuilder page(String context, AppPage page)
  {
    // Example: page("/myapp", TASKS) builds /myapp/go/tasks.
    return UriBuilder.create().path(context).path(page.path);
  }

  /**
   * @param context the web application context (as /myapp)
   * @param originalUrl the url to return to after successful login or null
   * @return the login URL
   */
  static String login(String context, String originalUrl)
  {
    return loginBuilder(context, originalUrl).toUri().toASCIIString();
  }

  /**
   * @param context the web application context (as /myapp)
   * @param originalUrl the url to return to after successful login or null
   * @param username the user name to present
   * @return the login URL
   */
  static String login(String context, String originalUrl, String username)
  {
    return loginBuilder(context, originalUrl).queryParam(QueryParam.USERNAME, username).toUri()
            .toASCIIString();
  }

  private static UriBuilder loginBuilder(String context, String originalUrl)
  {
    return page(context, AppPage.LOGIN).queryParam(QueryParam.ORIGINAL_URL, originalUrl);
  }

  /**
   * @param page the AppPage
   * @return default XHTML name
   */
  static String toDefaultXhtmlFullName(AppPage page)
  {
    // Example: USER_NOTIFICATION_SETTINGS gives "profile.xhtml", TASKS gives "tasks.xhtml".
    return page.defaultXhtmlName + ".xhtml";
  }

}
