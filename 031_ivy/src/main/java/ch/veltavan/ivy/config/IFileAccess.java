package ch.veltavan.ivy.config;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.config.internal.FileAccessProvider;

import com.google.inject.ProvidedBy;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * An explicit binding, as in TstFileAccessModule, takes precedence over this provider.
 */
@ProvidedBy(FileAccessProvider.class)
public interface IFileAccess
{
  Path root();

  Path config();

  default Path getConfigFolder()
  {
    return config();
  }

  Path work();

  /**
   * @param configurationFileName e.g. ivy.yaml
   * @return the file in the configuration directory, without any check whether it exists
   */
  default File getConfigurationFile(String configurationFileName)
  {
    return config().resolve(configurationFileName).toFile();
  }

  /**
   * @return the files of the configuration directory that match the filters; empty if the
   *         directory does not exist
   */
  default Collection<File> getConfigurationFiles(IOFileFilter fileFilter, IOFileFilter directoryFilter)
  {
    File configurationDirectory = config().toFile();
    if (!configurationDirectory.exists())
    {
      return Collections.emptyList();
    }
    return FileUtils.listFiles(configurationDirectory, fileFilter, directoryFilter);
  }

  /**
   * @param relativeFilePath a path relative to the root directory
   * @return the file, without any check whether it exists
   */
  default File getServerFile(String relativeFilePath)
  {
    return root().resolve(relativeFilePath).toFile();
  }

  /**
   * @param relativeFilePath a path relative to the system directory of the root directory
   * @return the file, without any check whether it exists
   */
  default File getSystemFile(String relativeFilePath)
  {
    return new File(getServerFile("system"), relativeFilePath);
  }

  /**
   * @return the directory of the Elasticsearch server
   */
  default File getElasticsearchDirectory()
  {
    return getServerFile("elasticsearch");
  }

  public static IFileAccess instance()
  {
    // Resolved from the global injector on every call.
    return DiCore.getGlobalInjector().getInstance(IFileAccess.class);
  }
}
