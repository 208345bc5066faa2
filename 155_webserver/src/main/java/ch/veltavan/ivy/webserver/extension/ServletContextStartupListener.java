package ch.veltavan.ivy.webserver.extension;

import javax.servlet.ServletContext;

/**
 * Will be called by any servlet context of the ivy webserver
 */
public interface ServletContextStartupListener
{

  /**
   * Implementations see every context, so they must filter on the context themselves, for example
   * with ServletContextLSPStartupHelper.
   */
  void onStartup(ServletContext context);

}
