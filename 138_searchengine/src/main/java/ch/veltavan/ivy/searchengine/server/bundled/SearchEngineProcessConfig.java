/*
 * Holds the settings used to launch the bundled OpenSearch process: HTTP port, cluster name, and
 * the home, data and log directories. The short constructor lets the HOME_PATH_KEY setting
 * override the given home and picks the data directory from the engine mode or from configuration.
 * Both constructors read the log directory from configuration. It also derives the start script
 * path and the JVM directory passed to the process.
 */
package ch.veltavan.ivy.searchengine.server.bundled;

import ch.veltavan.io.TemporaryDirectory;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.server.restricted.EngineMode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import org.apache.commons.lang3.SystemUtils;

public final class SearchEngineProcessConfig {
  public static final String DATA_PATH_KEY = "SearchEngine.BundledServer.DataPath";
  public static final String HOME_PATH_KEY = "SearchEngine.BundledServer.HomePath";
  public static final String LOG_PATH_KEY = "SearchEngine.BundledServer.LogPath";

  private final int httpPort;
  private final String clusterName;
  private final Path home;
  private final Path dataDir;
  private final Path logDir;

  /**
   * @param homePath path to dir from which 'bin/opensearch(.bat)' can be started
   */
  public SearchEngineProcessConfig(Path homePath, int httpPort, String clusterName) {
    // In demo or embedded designer mode, each construction creates a new temporary data directory
    // that is cleaned and deleted on exit.
    this(homeDir(homePath), httpPort, clusterName, dataDir());
  }

  public SearchEngineProcessConfig(Path home, int httpPort, String clusterName, Path dataDirectory) {
    this.home = home;
    this.httpPort = httpPort;
    this.clusterName = clusterName;
    this.dataDir = dataDirectory;
    // The log directory always comes from configuration, even when a data directory is passed
    // explicitly.
    this.logDir = logDir();
  }

  String getClusterName() {
    return clusterName;
  }

  Path getHomePath() {
    return home;
  }

  Path getDataPath() {
    return dataDir;
  }

  Path getLogPath() {
    return logDir;
  }

  /**
   * Gives path for data directory of the bundled search engine server.
   *
   * In demo and designer mode we want a temporary directory.
   */
  private static Path dataDir() {
    if (EngineMode.isAnyOf(EngineMode.DEMO, EngineMode.DESIGNER_EMBEDDED)) {
      try {
        return TemporaryDirectory.create()
          .prefix("ivy-opensearch-data-").cleanAndDeleteOnExit().toPath();
      } catch (IOException ex) {
        throw new UncheckedIOException(ex);
      }
    }
    String dataPath = IConfiguration.instance().getOrDefault(DATA_PATH_KEY);
    return Path.of(dataPath);
  }

  /**
   * Gives path for log directory of the bundled search engine server.
   */
  private static Path logDir() {
    String logPath = IConfiguration.instance().getOrDefault(LOG_PATH_KEY);
    return Path.of(logPath);
  }

  private static Path homeDir(Path homePath) {
    String home = IConfiguration.instance().get(HOME_PATH_KEY).orElse(null);
    // A missing or empty setting falls back to the caller's homePath.
    if (home != null && !home.isEmpty()) {
      return Path.of(home);
    }
    return homePath;
  }

  int getHttpPort() {
    return httpPort;
  }

  File getJavaDirectory() {
    return new File(System.getProperty("java.home"));
  }

  String getSearchEngineExecutable() {
    // Example: home /opt/os on Linux gives /opt/os/bin/opensearch; on Windows it gives
    // ...\bin\opensearch.bat.
    String executable = SystemUtils.IS_OS_WINDOWS ? "opensearch.bat" : "opensearch";
    return getHomePath().toAbsolutePath().toString() +
            File.separator+
            "bin" + File.separator +
            executable;
  }
}
