/*
 * Reads and writes a port and a startup flag in the default-scope preference node for
 * MAILSNAG_PLUGIN_ID. The setters change only the in-memory node until save() flushes it. A failed
 * flush is logged as a warning and not thrown, so callers never see the error.
 */
package ch.veltavan.ivy.mail;

import ch.veltavan.log.Logger;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class MailsnagPreferences {
  public static final String MAILSNAG_PLUGIN_ID = "com.foosbar.mailsnag";

  private static final Logger LOGGER = Logger.getLogger(MailsnagPreferences.class);
  private final IEclipsePreferences store = DefaultScope.INSTANCE.getNode(MAILSNAG_PLUGIN_ID);

  public void setPort(int port) {
    store.putInt(PrefKeys.PORT, port);
  }

  public int getPort() {
    int defaultPort = -1;
    if (store == null) {
      return defaultPort;
    }
    // Returns -1 when no port has been stored in the node.
    return store.getInt(PrefKeys.PORT, defaultPort);
  }

  public void runOnStartup(boolean run) {
    store.putBoolean(PrefKeys.STARTUP, run);
  }

  @SuppressWarnings("deprecation")
  public void save() {
    try {
      store.flush();
    } catch (BackingStoreException ex) {
      LOGGER.warn("Failed to configure mailsnag.");
    }
  }

  private interface PrefKeys {
    String PORT = "com.foos-bar.mailsnag.port";
    String STARTUP = "com.foos-bar.mailsnag.startup";
  }

}
