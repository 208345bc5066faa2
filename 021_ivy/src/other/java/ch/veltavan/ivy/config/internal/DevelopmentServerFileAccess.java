/*
 * File access for a server run from a development tree, rooted at a given server directory, by
 * default the working directory. Configuration comes from config/shared under that root. The first
 * time the webapps folder is requested, a fixed set of error and unavailable pages is copied in
 * from a sibling Designer directory whenever the server copy is missing or older. The flag
 * webAppsDirInitialized holds that one-time state for the instance.
 */
package ch.veltavan.ivy.config.internal;

import ch.veltavan.io.FileUtil;
import ch.veltavan.util.IvyRuntimeException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.inject.Singleton;

import org.apache.commons.io.filefilter.IOFileFilter;

@Singleton
public class DevelopmentServerFileAccess extends AbstractFileAccess
{
  private static final String SHARED_DIRECTORY = "shared";
  private static final String CONFIG_DIRECTORY = "config";
  private static final String CONFIG_SHARED_DIRECTORY = CONFIG_DIRECTORY + '/' + SHARED_DIRECTORY;
  private static final String WEBAPPS_DIRECTORY_NAME = "webapps";
  /**
   * Set only after every copy succeeded, so a failed copy is retried on the next webapps request.
   */
  private boolean webAppsDirInitialized = false;

  public DevelopmentServerFileAccess()
  {
    this(new File(System.getProperty("user.dir")));
  }
  
  public DevelopmentServerFileAccess(File serverDir)
  {
    super(new File(serverDir, CONFIG_SHARED_DIRECTORY),
          new File(serverDir, LOGS_DIRECTORY),
          serverDir);
  }

  @Override
  public File getServerFile(String relativeFilePath)
  {
    // Only the exact name "webapps" triggers the sync; the deeper paths used while syncing do not,
    // so there is no recursion.
    if (WEBAPPS_DIRECTORY_NAME.equals(relativeFilePath))
    {
      initializeWebAppsDirectory();
    }
    return super.getServerFile(relativeFilePath);
  }
  
  private void initializeWebAppsDirectory()
  {
    if (webAppsDirInitialized)
    {
      return;
    }
    synchDesignerToServerFile(WEBAPPS_DIRECTORY_NAME + "/ivy/ivy-error-page.xhtml");
    synchDesignerToServerFile(WEBAPPS_DIRECTORY_NAME + "/ivy/ivy-engine-unavailable.xhtml");
    synchDesignerToServerFile(WEBAPPS_DIRECTORY_NAME + "/ivy/ivy-engine-unavailable.xhtml");
    synchDesignerToServerFile(WEBAPPS_DIRECTORY_NAME + "/ivy/error/ivy-bpm-error.xhtml");
    synchDesignerToServerFile(WEBAPPS_DIRECTORY_NAME + "/ivy/error/ivy-details-common.xhtml");
    synchDesignerToServerFile(WEBAPPS_DIRECTORY_NAME + "/ivy/error/ivy-request-error.xhtml");
    webAppsDirInitialized = true;
  }

  private void synchDesignerToServerFile(String path)
  {
    File serverFile = getServerFile(path);
    File designerFile = getDesignerFile(serverFile, path);
    // A missing designer file reports lastModified 0, so an existing server copy is then left
    // alone.
    if (!serverFile.exists() || serverFile.lastModified() < designerFile.lastModified())
    {
      try
      {
        FileUtil.copy(designerFile, serverFile);
      }
      catch (IOException ex)
      {
        throw new IvyRuntimeException("Cannot synch designer file " + path + " to server", ex);
      }
    }
  }
  
  private File getDesignerFile(File serverFile, String path)
  {
    // make relative to ivy server root directory
    Path serverRootPath = serverFile.toPath();
    Path relativePath = Paths.get(path);
    for (int up = 0; up < relativePath.getNameCount(); ++up)
    {
      serverRootPath = serverRootPath.getParent();            
    }    
    
    serverRootPath = serverRootPath.getParent();

    Path designerRootPath = serverRootPath.resolve("Designer");
    return designerRootPath.resolve(relativePath).toFile();
  }

  @SuppressWarnings("PMD.LinguisticNaming")
  @Override
  public Collection<File> getConfigurationFiles(IOFileFilter fileFilter,
          IOFileFilter directoryFilter)
  {
    // A LinkedHashSet drops duplicate files while keeping the listing order.
    Set<File> files = new LinkedHashSet<>();
    files.addAll(super.getConfigurationFiles(fileFilter, directoryFilter));

    return files;
  }

}
