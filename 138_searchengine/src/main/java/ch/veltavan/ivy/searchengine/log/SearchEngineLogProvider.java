/*
 * Lists the bundled OpenSearch server's log files for the log framework, or none when an external
 * server is configured. The default path supplier casts the server instance to BundledServer, so
 * the external-server check must run before the supplier is asked for the path.
 */
package ch.veltavan.ivy.searchengine.log;

import ch.veltavan.ivy.log.provider.LogFile;
import ch.veltavan.ivy.log.provider.LogFileCollector;
import ch.veltavan.ivy.log.provider.LogProvider;
import ch.veltavan.ivy.searchengine.server.ISearchEngineServer;
import ch.veltavan.ivy.searchengine.server.ServerConfig;
import ch.veltavan.ivy.searchengine.server.bundled.BundledServer;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;

public class SearchEngineLogProvider implements LogProvider
{
  public static final String MAIN_LOG_NAME = "opensearch.log";

  private final Supplier<Path> logPath;

  public SearchEngineLogProvider()
  {
    this(SearchEngineLogProvider::logPath);
  }

  /**
   * A supplier defers resolving the path until logs() has passed the external check.
   */
  public SearchEngineLogProvider(Supplier<Path> logPath)
  {
    this.logPath = logPath;
  }

  @Override
  public List<LogFile> logs()
  {
    if (ServerConfig.instance().isExternalServer())
    {
      return List.of();
    }
    return LogFileCollector.get(logPath.get(), 2, MAIN_LOG_NAME).stream().toList();
  }

  private static Path logPath()
  {
    return ((BundledServer) ISearchEngineServer.instance()).getLogPath();
  }
}
