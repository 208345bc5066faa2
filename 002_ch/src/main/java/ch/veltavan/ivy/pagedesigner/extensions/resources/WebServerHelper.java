/*
 * Supplies the local engine's web server port as text, used when building resource URLs.
 */
package ch.veltavan.ivy.pagedesigner.extensions.resources;

import ch.veltavan.ivy.request.EngineUriResolver;

@SuppressWarnings("restriction")
public final class WebServerHelper
{
  private static String port = null;

  private WebServerHelper()
  {
  }

  public static String getWebServerPort()
  {
    // Looked up once on the first call, then reused for every later call.
    if (port == null)
    {
      port = String.valueOf(EngineUriResolver.instance().local().getPort());
    }
    return port;
  }

}
