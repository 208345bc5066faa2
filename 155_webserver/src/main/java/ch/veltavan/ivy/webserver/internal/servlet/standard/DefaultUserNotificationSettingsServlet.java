/*
 * Serves the user notification settings page through a shared AppDefaultPage that requires login.
 * Anonymous users are forwarded to the login page first. Applications also map it under
 * "/user-notification-settings", while security contexts use only the page URI.
 */
package ch.veltavan.ivy.webserver.internal.servlet.standard;

import ch.veltavan.ivy.request.restricted.DefaultPageConstants;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;
import ch.veltavan.ivy.workflow.StandardProcessType;

public class DefaultUserNotificationSettingsServlet extends AbstractServlet {

  private static final AppDefaultPage USER_NOTIFICATION_SETTINGS =
          new AppDefaultPage(DefaultPageConstants.AppPage.USER_NOTIFICATION_SETTINGS, StandardProcessType.DefaultUserNotificationSettingsPage, true);

  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception {
    USER_NOTIFICATION_SETTINGS.handleRequest(requestContext);
  }

  public static void configureApp(WebApplicationConfigurator cfg) {
    cfg.addServlet(DefaultUserNotificationSettingsServlet.class, DefaultPageConstants.AppPage.USER_NOTIFICATION_SETTINGS.uri, "/user-notification-settings")
            .withFilter(SessionFilter.class);
  }

  public static void configureSecurityContext(WebApplicationConfigurator cfg) {
    cfg.addServlet(DefaultUserNotificationSettingsServlet.class, DefaultPageConstants.AppPage.USER_NOTIFICATION_SETTINGS.uri)
            .withFilter(SessionFilter.class);
  }


}
