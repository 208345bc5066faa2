package ch.veltavan.ivy.config;

import ch.veltavan.ivy.config.internal.FileAccessProvider;

import com.google.inject.ProvidedBy;

import java.io.File;
import java.util.Collection;

import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * Provides access to all configuration files.
 * <pre>
 * Dynamically inject me like this:
 * @Inject IFileAccess fileAccess;
 * 
 * 
 * You may get instance manually of you are in a static context for example:
 * IFileAccess fileAccess = DiCore.getGlobalInjector().getInstance(IFileAccess.class);
 * </pre>
 */
@ProvidedBy(FileAccessProvider.class)
public interface IFileAccess
{
  /**
   * Provides access to configuration files.
   * 
   * <p>examples:
   * <ul>
   * <li>configurationFileName = ivy.yaml</li>
   * <li>configurationFileName = variables/strings_default.properties</li>
   * </ul>
   * @param configurationFileName
   * @return file the file itself - without any special check for any thing
   */
  File getConfigurationFile(String configurationFileName);

  /**
   * @param filter
   * @param directoryFilter
   * @return collection of files that match the filter rules
   */
  Collection<File> getConfigurationFiles(IOFileFilter filter, IOFileFilter directoryFilter);

  /**
   * @param logFileFilter
   * @return filtered log files
   */
  Collection<File> getLogFiles(IOFileFilter logFileFilter);

  /**
   * @param relativeFilePath .
   * @return file for the provided relative file path in server folder. Never <code>null</code>, even if file not exists.
   */
  File getServerFile(String relativeFilePath);

  /**
   * @param relativeFilePath .
   * @return file for the provided relative file path in system folder. Never <code>null</code>, even if file not exists.
   */
  File getSystemFile(String relativeFilePath);

  /**
   * finds any *.lic file other than demo.lic, falls back to demo.lic
   * 
   * @return the license file
   */
  File getLicenceFile();
    
  /**
   * @return The directory of the Elasticsearch server.
   */
  File getElasticsearchDirectory();
}
