/*
 * Locates the webapps directory and paths inside it. The lookup order is the WEB_APP_DIR override
 * (used only by getWebappsPath), then the IVY_WEBAPPS_ROOT system property, then root/webapps if
 * it exists, and finally a project folder inside an enclosing "workspace" directory. The file
 * access is fetched from the global injector once, when the class is initialised.
 */
package ch.veltavan.ivy.config;

import ch.veltavan.ivy.config.restricted.TstFileAccess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.Platform;

public class WebServerDirectoryHelper
{
  private static final String WEBAPPS_DIRECTORY_NAME = "webapps";
  public static final String WEBAPPS_DIRECTORY_ROOT_PROPERTY = "IVY_WEBAPPS_ROOT";
  /**
   * Resolved at class initialisation, so the global injector must already be set up, and a later
   * rebinding of IFileAccess is not seen here.
   */
  private static final IFileAccess fileAccess = IFileAccess.instance();
  /**
   * When set, getWebappsPath resolves against it and skips every other lookup; getWebAppsDir does
   * not consult it.
   */
  public static Path WEB_APP_DIR = null;
  
  /**
   * @return the webapps directory of the installation.
   * @throws IllegalStateException when the directory does not exist
   */
  public static Path getWebAppsDir()
  {
    Path webAppsDir = webApps();
    // webApps() returns null when the workspace fallback finds nothing, and a path taken from the
    // system property is not checked for existence, so both cases end in the exception.
    if (webAppsDir != null && Files.exists(webAppsDir))
    {
      return webAppsDir;
    }
    throw new IllegalStateException("Can not find webapps directory "+webAppsDir);
  }

  public static Optional<File> getIvyAppLibDir()
  {
    var file = getWebappsPath("ivy/WEB-INF/lib");
    // Empty only when no webapps location was found; the lib directory itself is not checked for
    // existence.
    if (file == null)
    {
      return Optional.empty();
    }
    return Optional.of(file.toFile());
  }

  public static Path getWebappsPath(String relativePath)
  {
    if (WEB_APP_DIR != null)
    {
      return WEB_APP_DIR.resolve(relativePath);
    }
    var webApps = webApps();
    if (webApps == null)
    {
      return null;
    }
    return webApps.resolve(relativePath);
  }

  private static Path webApps()
  {
    String webappsRoot = System.getProperty(WEBAPPS_DIRECTORY_ROOT_PROPERTY);
    // The property wins even if that directory does not exist.
    if (webappsRoot != null)
    {
      return Path.of(webappsRoot);
    }
    var path = fileAccess.root().resolve(WEBAPPS_DIRECTORY_NAME);
    if (Files.exists(path))
    {
      return path;
    }
    // fallback: look up the webapps in the development workspace
    return findInDevWorkspace(Path.of("ch.veltavan.ivy.jsf.primefaces", "webapps"));
  }
  
  public static Collection<Path> getAddidionalWebappsLibs()
  {
    if (runInDevOrTestMode())
    {
      var absolute = findInDevWorkspace(Path.of("ch.veltavan.ivy.jsf-webapp-config", "target", "classes"));
      if (absolute != null)
      {
        return List.of();
      }
    }
    return List.of();
  }

  private static boolean runInDevOrTestMode()
  {
    if (Platform.isRunning() && Platform.inDevelopmentMode())
    {
      return true;
    }
    // Test runs are detected by the injected implementation being TstFileAccess.
    return fileAccess instanceof TstFileAccess;
  }

  /**
   * Walks up from the parent of the server root and returns the first ancestor named "workspace"
   * that contains relativePath. For example, root /a/workspace/srv/root checks /a/workspace/srv,
   * then /a/workspace, giving /a/workspace/<relativePath> if it exists. Returns null when no
   * ancestor qualifies.
   */
  private static Path findInDevWorkspace(Path relativePath)
  {
    var serverRoot = fileAccess.root();
    for (var parent =serverRoot.getParent();
            parent != null;
            parent = parent.getParent())
    {
      var candidate = parent.resolve(relativePath);
      if (parent.endsWith("workspace") && Files.exists(candidate))
      {
        return candidate;
      }
    }
    return null;
  }
}
