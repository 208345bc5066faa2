package ch.veltavan.ivy.configuration.internal.bundle;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.configuration.watcher.impl.ConfigurationDirectoryWatcher;
import ch.veltavan.ivy.logging.LoggingSetup;
import ch.veltavan.log.Logger;
import ch.veltavan.util.system.SystemUtil;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Starts the logging setup and watches the configuration directory
 */
public class ConfigurationPlugin extends Plugin
{
  private static final Logger LOGGER = Logger.getLogger(ConfigurationPlugin.class);
  static {
    // make sure the user.dir is correctly set
    SystemUtil.fixMacJavaUserDir();
  }
  public static boolean WATCHING_ENABLED = true;

  private ConfigurationDirectoryWatcher watcher;

  private static final String MAVEN_SUREFIRE_PLUGIN_TEST_RUNNER_COMMAND = "-testproperties";
  private static final String ECLIPSE_PLUGIN_TEST_RUNNER_COMMAND = "-testLoaderClass";

  /**
   * Outside OSGi no framework starts this bundle: its activator runs here, with a context that holds no bundle.
   */
  public static void startOutsideOsgi() throws Exception
  {
    new ConfigurationPlugin().start((BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
            new Class<?>[] {BundleContext.class}, (proxy, method, arguments) -> null));
  }

  @Override
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    LoggingSetup.INSTANCE.start();

    // Under either test-runner argument no directory is created and no watcher starts, so stop()
    // only shuts down logging.
    if (!isTest()) {
      Path path = IFileAccess.instance().config();
      if (!PathUtils.isWriteable(path)) {
        // fall back to the work folder if the config folder is not writeable
        path = IFileAccess.instance().work().resolve("configuration");
      }
      if (!Files.exists(path)) {
        try {
          Files.createDirectories(path);
        } catch (Exception ex) {
          LOGGER.error("Could not create directory "+path+" - directory will not be watched.", ex);
          // Logging stays started and watcher stays null; stop() allows for that.
          return;
        }
      }
      // the configuration of the running engine: a server start installs a new injector after this start
      watcher = new ConfigurationDirectoryWatcher(path, IConfiguration::instance);
    }
  }

  @Override
  public void stop(BundleContext context) throws Exception
  {
    // Null in tests or when the directory could not be created.
    if (watcher != null) {
      watcher.stop();
    }
    // Shutdown runs in reverse order of start(): watcher, then logging, then the bundle.
    LoggingSetup.INSTANCE.stop();
    super.stop(context);
  }

  /**
   * True when the platform command line contains either test-runner argument.
   */
  private boolean isTest() {
    List<String> commandLineArgs = Arrays.asList(Platform.getCommandLineArgs());
    if (commandLineArgs.contains(ECLIPSE_PLUGIN_TEST_RUNNER_COMMAND)
        ||
        commandLineArgs.contains(MAVEN_SUREFIRE_PLUGIN_TEST_RUNNER_COMMAND)) {
      return true;
    }
    return false;
  }
}
