/*
 * Reads and writes the port and startup flag of the Mailsnag plugin in its Eclipse default-scope
 * preference node. matches uses the stored port to tell whether a configuration targets that local
 * server; put calls change the node and save flushes them.
 */
package ch.veltavan.ivy.email;

import ch.veltavan.log.Logger;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class MailsnagPreferences
{
  public static final String MAILSNAG_PLUGIN_ID = "com.foosbar.mailsnag";
  private static final Logger LOGGER = Logger.getLogger(MailsnagPreferences.class);
  
  private interface PrefKeys
  {
    String PORT = "com.foos-bar.mailsnag.port";
    String STARTUP = "com.foos-bar.mailsnag.startup";
  }
  
  /**
   * True only for a non-null config whose host passes isLocalhost and whose port equals the
   * Mailsnag port; each call builds a new instance to read that port.
   */
  public static boolean matches(EmailSetupConfiguration config)
  {
    if(config == null)
    {
      return false;
    }
    if(!config.isLocalhost())
    {
      return false;
    }
    if(config.getSmtpPort() != new MailsnagPreferences().getPort())
    {
      return false;
    }
    return true;
  }

  private final IEclipsePreferences store;

  public MailsnagPreferences()
  {
    store = DefaultScope.INSTANCE.getNode(MAILSNAG_PLUGIN_ID);
  }

  public void setPort(int port)
  {
    store.putInt(PrefKeys.PORT, port);
  }

  /**
   * Returns -1 when no node is available or no port is stored.
   */
  public int getPort()
  {
    int defaultPort = -1;
    if(store == null)
    {
      return defaultPort;
    }
    return store.getInt(PrefKeys.PORT, defaultPort);
  }

  public void runOnStartup(boolean run)
  {
    store.putBoolean(PrefKeys.STARTUP, run);
  }

  /**
   * A failed flush is only logged as a warning; the caller gets no exception.
   */
  public void save()
  {
    try
    {
      store.flush();
    }
    catch(BackingStoreException ex)
    {
      LOGGER.warn("Failed to configure mailsnag.");
    }
  }
}
