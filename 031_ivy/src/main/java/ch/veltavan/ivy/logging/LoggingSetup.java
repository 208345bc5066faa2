/*
 * Loads the Log4j 2 configuration by combining a bundled default with a customization file, and
 * keeps Log4j status warnings for later display. start registers the shared status listener before
 * loading, so problems from the first load are captured; stop unregisters it. Each instance reload
 * clears earlier messages and records the load time.
 */
package ch.veltavan.ivy.logging;

import ch.veltavan.ivy.config.internal.WorkDirectory;
import ch.veltavan.ivy.configuration.internal.defaults.DefaultConfigurationFiles;
import ch.veltavan.ivy.configuration.restricted.WriteablePath;
import ch.veltavan.lib.logging.Log4jConfigurationFactory;
import ch.veltavan.util.threadcontext.log.IvyContextDataProvider;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.status.StatusData;
import org.apache.logging.log4j.status.StatusListener;
import org.apache.logging.log4j.status.StatusLogger;

@SuppressWarnings("restriction")
public class LoggingSetup {

  private static final Path RELATIVE = Path.of("configuration", "log4j2.xml");
  /**
   * Static and shared by every instance, so status messages and clear() affect all LoggingSetup
   * objects alike.
   */
  private static final Log4j2StatusListener listener = new Log4j2StatusListener();
  /**
   * Built from the process working directory; static initializers run in textual order, so the
   * context data provider is installed only after this instance is constructed.
   */
  public static final LoggingSetup INSTANCE = new LoggingSetup(Path.of(System.getProperty("user.dir")).resolve(RELATIVE));

  static {
    IvyContextDataProvider.install();
  }

  private final Path configFile;
  private volatile Instant lastLoadedAt;

  public LoggingSetup(Path configFile) {
    // The stored path is whatever WriteablePath.make returns, given the requested file and the
    // same relative path under the work directory.
    this.configFile = new WriteablePath(configFile, WorkDirectory.get().resolve(RELATIVE)).make();
  }

  public void start() {
    StatusLogger.getLogger().registerListener(listener);
    loadLoggingConfig();
  }

  public void stop() {
    StatusLogger.getLogger().removeListener(listener);
  }

  public void loadLoggingConfig() {
    listener.clear();
    loadLoggingConfig(configFile);
    // Stays null until the first load finishes, and is set only after reconfigure returns without
    // throwing.
    lastLoadedAt = Instant.now();
  }

  /**
   * Static variant that neither clears messages nor updates lastLoadedAt; the factory is installed
   * globally before reconfiguring, and NULL_SOURCE leaves the content up to the factory.
   */
  public static void loadLoggingConfig(Path customizationFile) {
    var defaultLoggingConfigUrl = DefaultConfigurationFiles.getDefaultLog4j2Xml();
    var configFactory = new Log4jConfigurationFactory(defaultLoggingConfigUrl, customizationFile);
    ConfigurationFactory.setConfigurationFactory(configFactory);
    LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
    ctx.reconfigure(configFactory.getConfiguration(ctx, ConfigurationSource.NULL_SOURCE));
  }

  public Path configFile() {
    return configFile;
  }

  public Instant lastLoadedAt() {
    return lastLoadedAt;
  }

  public List<String> statusMessages() {
    return List.copyOf(listener.messages);
  }

  private static class Log4j2StatusListener implements StatusListener {
    private static final int MAX_MESSAGES = 1000;
    private final List<String> messages = new CopyOnWriteArrayList<>();

    private void clear() {
      messages.clear();
    }

    @Override
    public void close() throws IOException {}

    @Override
    public void log(StatusData data) {
      // Stores at most 1000 messages until the next clear, but every event is still printed to
      // stderr.
      if (messages.size() < MAX_MESSAGES) {
        messages.add(data.getFormattedStatus());
      }
      System.err.println("Log4j configuration problem: " + data.getMessage().getFormattedMessage());
      Throwable throwable = data.getThrowable();
      if (throwable != null) {
        throwable.printStackTrace(System.err);
      }
    }

    @Override
    public Level getStatusLevel() {
      // Only status events at WARN or more severe reach this listener.
      return Level.WARN;
    }
  }
}
