package ch.veltavan.ivy.application.app.link;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.model.value.factory.IWebLinkFactory;
import ch.veltavan.ivy.security.context.DevWfUiUrlPath;
import ch.veltavan.util.net.UriBuilder;

import java.net.URI;

/**
 * Denotes locations within an application
 */
public interface AppLink
{
  /**
   * @param app
   * @return the link to the start page of the application. E.g. allows login or takes the user
   *    to 'starter' processes.
   */
  static WebLink home(Application app) {
    // Only a path is set on the builder, with no host or scheme added here.
    var uri = UriBuilder.create().path(app.contextPath()).toUri();
    return IWebLinkFactory.create(uri);
  }

  /**
   * @param app
   * @return the link to the development workflow of the application.
   *    Uses the default Web application to allow UI debugging of the application.
   */
  static WebLink devWorkflow(Application app) {
    // The path comes from the security context, not from the application's own context path.
    var uri = UriBuilder.create().path(DevWfUiUrlPath.toHomePath(app.securityContext())).toUri();
    return IWebLinkFactory.create(uri);
  }
}
