/*
 * When the bundle starts, this starts logging, picks a configuration directory, creates it if
 * needed and watches it with a ConfigurationDirectoryWatcher over the current configuration.
 * Stopping undoes these steps in reverse order.
 */
package ch.veltavan.ivy.configuration.internal.bundle;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.configuration.watcher.impl.ConfigurationDirectoryWatcher;
import ch.veltavan.ivy.logging.LoggingSetup;
import ch.veltavan.log.Logger;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class ConfigurationPlugin extends Plugin {

  private static final Logger LOGGER = Logger.getLogger(ConfigurationPlugin.class);

  public static boolean WATCHING_ENABLED = true;

  private ConfigurationDirectoryWatcher watcher;

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    LoggingSetup.INSTANCE.start();

    Path path = IFileAccess.instance().config();
    // When the configured directory is not writable, a configuration folder under the work
    // directory is used instead.
    if (!PathUtils.isWriteable(path)) {
      path = IFileAccess.instance().work().resolve("configuration");
    }
    if (!Files.exists(path)) {
      try {
        Files.createDirectories(path);
      } catch (Exception ex) {
        LOGGER.error("Could not create directory " + path + " - directory will not be watched.", ex);
        // Returning here leaves watcher null while logging stays started.
        return;
      }
    }

    watcher = new ConfigurationDirectoryWatcher(path, IConfiguration.instance());
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    // watcher is null when start returned early after failing to create the directory.
    if (watcher != null) {
      watcher.stop();
    }
    LoggingSetup.INSTANCE.stop();
    super.stop(context);
  }

}
