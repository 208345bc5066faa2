package ch.veltavan.ivy.config;

import ch.veltavan.di.restricted.DiCore;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * <p>
 * This class provides the <code>WEB_APP_DIR</code> parent directory for the web application.
 * </p>
 *
 */
public class WebServerDirectoryHelper
{
  private static final String WEBAPPS_DIRECTORY_NAME = "webapps";

  /** System property that overrides the webapps directory */
  public static final String WEBAPPS_DIRECTORY_ROOT_PROPERTY = "IVY_WEBAPPS_ROOT";

  /**
   * Looked up once when the class is loaded, so the global injector must be ready before this
   * class is first used.
   */
  private static final IFileAccess fileAccess = DiCore.getGlobalInjector().getInstance(IFileAccess.class);
    
  /**
   * Get the parent directory of the web applications.
   * @return The directory that contains the web applications.
   */
  public static Path getWebAppsDir()
  {
	// Throws instead of returning null, also when the system property names a directory that does
	// not exist.
	Path webAppsDir = webApps();
	if (webAppsDir != null && Files.exists(webAppsDir))
	{
		return webAppsDir;
	}
	throw new IllegalStateException("Can not find webapps directory "+webAppsDir);
  }
  
  private static Path webApps()
  {
	// Lookup order: the IVY_WEBAPPS_ROOT system property, then "webapps" below the root, then a
	// development workspace.
	String webappsRoot = System.getProperty(WEBAPPS_DIRECTORY_ROOT_PROPERTY);
    if(webappsRoot != null)
    {
      return Path.of(webappsRoot);
    }
    
    Path path = fileAccess.root().resolve(WEBAPPS_DIRECTORY_NAME);
    if(Files.exists(path))
    {
      return path;
    }
    
    return findInDevWorkspace(Path.of("ch.veltavan.ivy.jsf.primefaces", "webapps"));
  }
  
  /**
   * Walks up from the parent of the root and returns the first ancestor named "workspace" that
   * contains relativePath, or null if none does.
   */
  private static Path findInDevWorkspace(Path relativePath)
  {
    Path serverRoot = fileAccess.root();
    Path parent = serverRoot.getParent();
    Path candidate;
    while(parent != null)
    {
      candidate = parent.resolve(relativePath);
      if(parent.endsWith("workspace") && Files.exists(candidate))
      {
        return candidate;
      }
      parent = parent.getParent();
    }
    return null;
  }
  
  
  public static Path getWebappsPath(String relativePath)
  {
	  // A set WEB_APP_DIR takes precedence and is used without an existence check.
	  if (WEB_APP_DIR != null)
	  {
		  return	WEB_APP_DIR.resolve(relativePath);  
	  }
	  // Null when no webapps directory is known, as callers such as CompileClasspath expect.
	  Path webAppsDir = webApps();
	  if (webAppsDir == null)
	  {
		  return null;
	  }
	  return webAppsDir.resolve(relativePath);
  }
  
  public static Path WEB_APP_DIR = null;
}
