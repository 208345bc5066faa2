/*
 * Configures Log4j 2 from a default configuration plus a customization file and keeps the status
 * warnings Log4j reports while doing so. start registers the status listener before the first load
 * so problems in that load are captured. Each load clears old messages, reconfigures the current
 * logger context and records when it finished; statusMessages and lastLoadedAt expose that
 * outcome.
 */
package ch.veltavan.ivy.logging;

import ch.veltavan.ivy.config.internal.WorkDirectory;
import ch.veltavan.ivy.configuration.internal.defaults.DefaultConfigurationFiles;
import ch.veltavan.ivy.configuration.restricted.WriteablePath;
import ch.veltavan.lib.logging.Log4jConfigurationFactory;
import ch.veltavan.util.threadcontext.log.IvyContextDataProvider;

import java.io.IOException;
import java.net.URL;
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

public class LoggingSetup
{
  private static final Path RELATIVE = Path.of("configuration", "log4j2.xml");
  /**
   * Shared instance whose file is configuration/log4j2.xml under the process working directory.
   */
  public static final LoggingSetup INSTANCE = new LoggingSetup(
          Path.of(System.getProperty("user.dir")).resolve(RELATIVE));

  static
  {
    // Runs at class initialization, so the provider is in place before start can trigger any load.
    IvyContextDataProvider.install();
  }

  private final Path configFile;
  private final Log4j2StatusListener listener = new Log4j2StatusListener();
  private volatile Instant lastLoadedAt;

  public LoggingSetup(Path configFile)
  {
    // WriteablePath gets the given path and the same relative path under the work directory;
    // whatever make returns is the file every load uses.
    this.configFile = new WriteablePath(configFile, WorkDirectory.get().resolve(RELATIVE)).make();
  }

  public void start()
  {
    StatusLogger.getLogger().registerListener(listener);
    loadLoggingConfig();
  }

  public void stop()
  {
    StatusLogger.getLogger().removeListener(listener);
  }

  public void loadLoggingConfig()
  {
    // Cleared first so statusMessages reports only problems of this load.
    listener.clear();
    loadLoggingConfig(configFile);
    // Stays null until the first load completes; volatile so other threads see the latest time.
    lastLoadedAt = Instant.now();
  }

  public static void loadLoggingConfig(Path customizationFile)
  {
    URL defaultLoggingConfigUrl = DefaultConfigurationFiles.getDefaultLog4j2Xml();
    Log4jConfigurationFactory configFactory = new Log4jConfigurationFactory(defaultLoggingConfigUrl, customizationFile);
    // The factory is installed globally, then its configuration is applied to the existing logger
    // context in place.
    ConfigurationFactory.setConfigurationFactory(configFactory);
    LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
    ctx.reconfigure(configFactory.getConfiguration(ctx, ConfigurationSource.NULL_SOURCE));
  }

  public Path configFile()
  {
    return configFile;
  }

  public Instant lastLoadedAt()
  {
    return lastLoadedAt;
  }

  public List<String> statusMessages()
  {
    return List.copyOf(listener.messages);
  }

  private static class Log4j2StatusListener implements StatusListener
  {
    private static final int MAX_MESSAGES = 1000;
    private final List<String> messages = new CopyOnWriteArrayList<>();

    private void clear()
    {
      messages.clear();
    }

    @Override
    public void close() throws IOException
    {
      // NOP
    }

    @Override
    public void log(StatusData data)
    {
      // Keeps at most 1000 messages but still prints every one to stderr.
      if (messages.size() < MAX_MESSAGES)
      {
        messages.add(data.getFormattedStatus());
      }
      System.err.println("Log4j configuration problem: " + data.getMessage());
      Throwable t = data.getThrowable();
      if (t != null)
      {
        t.printStackTrace(System.err);
      }
    }

    @Override
    public Level getStatusLevel()
    {
      // Limits delivered status events to WARN and more severe.
      return Level.WARN;
    }
  }
}
