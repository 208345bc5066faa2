/*
 * Holds the launch settings for the bundled Elasticsearch process: HTTP port, cluster name, data
 * directory, home directory, Java directory and launcher script. Only the data directory is fixed
 * at construction. The home directory, Java directory and executable are worked out again on every
 * call.
 */
package ch.veltavan.ivy.business.data.store.search.restricted.elasticsearch.server;

import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.server.restricted.EngineMode;

import java.io.File;
import java.util.UUID;

import org.apache.commons.lang3.SystemUtils;

public final class ElasticsearchProcessConfig
{
  public static final String DATA_PATH_KEY = "Elasticsearch.BundledServer.DataPath";
  private final int httpPort;
  private final String clusterName;
  private final IFileAccess fileAccess;
  private final File dataDir;

  ElasticsearchProcessConfig(IFileAccess fileAccess, int httpPort, String clusterName)
  {
    this(fileAccess, httpPort, clusterName, calculateElasticsearchDataDirectory());
  }

  ElasticsearchProcessConfig(IFileAccess fileAccess, int httpPort, String clusterName, File dataDirectory)
  {
    this.fileAccess = fileAccess;
    this.httpPort = httpPort;
    this.clusterName = clusterName;
    this.dataDir = dataDirectory;
  }

  String getClusterName()
  {
    return clusterName;
  }

  File getHomePath()
  {
    return fileAccess.getElasticsearchDirectory();
  }

  File getDataPath()
  {
    return dataDir;
  }

  /**
   * In the demo and embedded designer modes, each new config gets its own directory, such as
   * <tmpdir>/elasticsearch-data-<random UUID>, which ElasticsearchProcess deletes on stop. Every
   * other mode uses the configured DataPath setting.
   */
  private static File calculateElasticsearchDataDirectory()
  {
    if (EngineMode.isAnyOf(EngineMode.DEMO, EngineMode.DESIGNER_EMBEDDED))
    {
      var tmpDir = new File(System.getProperty("java.io.tmpdir"));
      return new File(tmpDir, "elasticsearch-data-" + UUID.randomUUID().toString());
    }
    var dataPath = IConfiguration.instance().getOrDefault(DATA_PATH_KEY);
    return new File(dataPath);
  }

  int getHttpPort()
  {
    return httpPort;
  }

  File getJavaDirectory()
  {
    return new File(System.getProperty("java.home"));
  }

  /**
   * With home /opt/es on Linux this gives /opt/es/bin/elasticsearch; on Windows the script is
   * elasticsearch.bat.
   */
  String getElasticsearchExecutable()
  {
    String executable = SystemUtils.IS_OS_WINDOWS ? "elasticsearch.bat" : "elasticsearch";
    return getHomePath().getAbsolutePath()+File.separator+"bin"+File.separator+executable;
  }

}
