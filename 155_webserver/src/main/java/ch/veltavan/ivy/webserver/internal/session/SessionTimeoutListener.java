/*
 * Applies the Session.Timeout setting to each Tomcat context. At before_start it becomes the
 * context's session timeout. At configure_start, a different timeout on the context is reported as
 * deprecated web.xml use. A warning is added when the setting also differs from the default of 30.
 */
package ch.veltavan.ivy.webserver.internal.session;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.log.deprecation.DeprecationLogger;
import ch.veltavan.log.Logger;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;

/**
 * Listens on Tomcat Server Context Events to set the correct Timeout values
 */
public class SessionTimeoutListener implements LifecycleListener
{

  private static final Logger LOGGER = Logger.getLogger(SessionTimeoutListener.class);

  private static final int INT_DEFAULT_TIMEOUT = Integer.parseInt("30");

  @Override
  public void lifecycleEvent(LifecycleEvent event)
  {
    if ("before_start".equals(event.getType()))
    {
      final var context = (Context) event.getLifecycle();
      context.setSessionTimeout(configTimeout());
    }

    // A differing value at this point means the context configuration replaced the one set at
    // before_start; that value is left in place.
    if ("configure_start".equals(event.getType()))
    {
      final var context = (Context) event.getLifecycle();
      int timeout = context.getSessionTimeout();
      int configTimeout = configTimeout();

      if (timeout != configTimeout)
      {
        DeprecationLogger.deprecatedFeature("session-timeout", "web.xml")
                .message("You should consider to define the Session timeout via the ivy.yaml")
                .log();
      }

      // With the setting at 30, only the deprecation note is logged and no warning.
      if (configTimeout != INT_DEFAULT_TIMEOUT)
      {
        if (timeout != configTimeout)
        {
          LOGGER.warn("Session timeout is defined in the ivy.yaml and the web.xml. The web.xml will win.");
        }
      }
    }
  }

  private int configTimeout()
  {
    return IConfiguration.instance().getOrDefault("Session.Timeout", Integer.class);
  }

}
