/*
 * Equinox application whose start returns EXIT_OK at once and whose stop does nothing, so
 * launching it starts no server.
 */
package ch.veltavan.ivy.server;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Dummy Application that does nothing and exits immediately.
 */
public class ServerOsgiMavenApplication implements IApplication
{
  public ServerOsgiMavenApplication()
  {
  }

  @Override
  public Object start(IApplicationContext appContext) throws Exception
  {
    return EXIT_OK;
  }

  @Override
  public void stop()
  {
  }
}
