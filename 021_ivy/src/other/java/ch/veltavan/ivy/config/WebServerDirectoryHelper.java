package ch.veltavan.ivy.config;

import ch.veltavan.di.restricted.DiCore;

import java.io.File;

/**
 * Gives access to the embedded tomcat directories
 *
 */
public class WebServerDirectoryHelper
{
  private static final String WEBAPPS_DIRECTORY_NAME = "webapps";
  /**
   * Resolved once when this class loads, so later changes to the global injector are not seen.
   */
  private static final IFileAccess fileAccess = DiCore.getGlobalInjector().getInstance(IFileAccess.class);
  
  /**
   * @return Absolute webapps directory
   * @throws IllegalStateException
   */
  public static File getWebAppsDir()
    throws IllegalStateException
  {
    File webAppsDir = fileAccess.getServerFile(WEBAPPS_DIRECTORY_NAME);
    // getServerFile() never returns null, so existence has to be checked here.
    if (!webAppsDir.exists())
    {
      throw new IllegalStateException("Cannot find tomcats webapps directory under " + webAppsDir.getAbsolutePath());
    }
    return webAppsDir;
  }

  /**
   * @return File the 'ivy/WEB-INF/lib' directory of the embedded webserver
   */
  public static File getIvyAppLibDir()
  {
    // Only the webapps directory is verified. The returned lib directory may not exist.
    File ivyWebAppDir = new File(getWebAppsDir(), "ivy");
    File WEBINFDir = new File(ivyWebAppDir, "WEB-INF");
    return new File(WEBINFDir, "lib");
  }

}
