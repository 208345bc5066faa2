/*
 * Shared file-system layout for configuration access, built from three root directories:
 * configuration, logs and server root. Each root is made canonical once in the constructor, and
 * every lookup resolves names against it. Server, system and Elasticsearch paths all come from the
 * server root. The licence lookup combines getConfigurationFile with getConfigurationFiles.
 * Subclasses supply the three roots and may override lookups, and those overrides are reached
 * through the inherited calls too.
 */
package ch.veltavan.ivy.config.internal;

import ch.veltavan.ivy.config.IFileAccess;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;

public abstract class AbstractFileAccess implements IFileAccess
{
  private File configurationDirectory;
  private File logsDirectory;
  private File serverRootDirectory;

  protected static final String CONFIGURATION_DIRECTORY = "configuration";
  protected static final String LOGS_DIRECTORY = "logs";
  protected static final String ELASTICSEARCH_DIRECTORY = "elasticsearch";
  protected static final String SYSTEM_DIRECTORY = "system";

  protected AbstractFileAccess(File configurationDirectory,
          File logsDirectory,
          File serverRootDirectory)
  {
    // Canonical paths let getLicenceFile compare listed files against demo.lic with equals.
    this.configurationDirectory = toCanonicalFile(configurationDirectory);
    this.logsDirectory = toCanonicalFile(logsDirectory);
    this.serverRootDirectory = toCanonicalFile(serverRootDirectory);
  }

  @Override
  public File getConfigurationFile(String configurationFileName)
  {
    return new File(configurationDirectory, configurationFileName);
  }

  @Override
  public Collection<File> getConfigurationFiles(IOFileFilter fileFilter,
          IOFileFilter directoryFilter)
  {
    // A missing configuration directory gives an empty list instead of a listing call on a
    // non-existent folder.
    if (!configurationDirectory.exists())
    {
      return Collections.emptyList();
    }
    return FileUtils.listFiles(configurationDirectory, fileFilter,
            directoryFilter);
  }

  @Override
  public Collection<File> getLogFiles(IOFileFilter fileFilter)
  {
    // FalseFileFilter as the directory filter stops recursion, so only files directly inside the
    // logs directory are returned.
    return FileUtils.listFiles(logsDirectory, fileFilter,
            FalseFileFilter.INSTANCE);
  }

  @Override
  public File getServerFile(String relativeFilePath)
  {
    return new File(serverRootDirectory, relativeFilePath);
  }

  @Override
  public File getSystemFile(String relativeFilePath)
  {
    // Goes through getServerFile so a subclass override applies, e.g. server root /srv plus
    // "a.txt" gives /srv/system/a.txt.
    return new File(getServerFile(SYSTEM_DIRECTORY), relativeFilePath);
  }

  static boolean isConfigurationDirectoryAvailable()
  {
    // Relative to the process working directory, not to the stored configuration directory.
    return new File(CONFIGURATION_DIRECTORY).exists();
  }

  @Override
  public File getLicenceFile()
  {
    File demoLicenseFile = getConfigurationFile("demo.lic");

    // Only top-level .lic files are scanned, and the first one the listing yields that is not
    // demo.lic wins.
    for (File file : getConfigurationFiles(new SuffixFileFilter(".lic"),
            FalseFileFilter.INSTANCE))
    {
      if (!demoLicenseFile.equals(file))
      {
        return file;
      }
    }

    // if custumer lic does not exist use demo.lic as fallback
    return demoLicenseFile;
  }
  
  @Override
  public File getElasticsearchDirectory()
  {
    return getServerFile(ELASTICSEARCH_DIRECTORY);
  }

  protected File toCanonicalFile(File file)
  {
    try
    {
      return file.getCanonicalFile();
    }
    catch (IOException ex)
    {
      // If canonicalisation fails, the absolute path is kept so the field is never left relative.
      return file.getAbsoluteFile();
    }
  }
}
