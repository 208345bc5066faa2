/*
 * Reads and writes the port and startup settings of a named plugin in the Eclipse default
 * preference scope. Changes stay in memory until save flushes them, and a failed flush is only
 * logged as a warning.
 */
package ch.veltavan.ivy.mail.impl;

import ch.veltavan.log.Logger;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class MailsnagPreferences {

  public static final String MAILSNAG_PLUGIN_ID = "com.foosbar.mailsnag";
  private static final Logger LOGGER = Logger.getLogger(MailsnagPreferences.class);

  private static interface PrefKeys {
    static final String PORT = "com.foos-bar.mailsnag.port";
    static final String STARTUP = "com.foos-bar.mailsnag.startup";
  }

  @SuppressWarnings("restriction")
  private final IEclipsePreferences store = DefaultScope.INSTANCE.getNode(MAILSNAG_PLUGIN_ID);

  public void setPort(int port) {
    store.putInt(PrefKeys.PORT, port);
  }

  public int getPort() {
    // Returns -1 when the node is missing or no port has been stored.
    var defaultPort = -1;
    if (store == null) {
      return defaultPort;
    }
    return store.getInt(PrefKeys.PORT, defaultPort);
  }

  public void runOnStartup(boolean run) {
    store.putBoolean(PrefKeys.STARTUP, run);
  }

  public void save() {
    try {
      store.flush();
    } catch (BackingStoreException ex) {
      LOGGER.warn("Failed to configure mailsnag.");
    }

  }

}
