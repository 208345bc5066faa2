/*
 * Decides whether a servlet context should enable the feature this helper guards: only a context
 * with no application name, whose security context exists and is in designer or dev mode,
 * qualifies.
 */
package ch.veltavan.ivy.webserver.extension;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.webserver.IWebServer;

import javax.servlet.ServletContext;

public interface ServletContextLSPStartupHelper
{
  static boolean shouldEnable(ServletContext ctx)
  {
    String securityContextName = IWebServer.getIvySecurityContextName(ctx);
    String appName = IWebServer.getIvyAppName(ctx);

    ISecurityContext securityContext = ISecurityContextRepository.instance().get(securityContextName);

    //check if we should be running
    if (appName == null
            && securityContext != null
            && ISecurityContextInternal.isDesignerOrDevMode(securityContext)) {
      return true;
    }

    // Any other combination, such as an application context in designer mode or an unknown
    // security context name, yields false.
    return false;
  }

}
