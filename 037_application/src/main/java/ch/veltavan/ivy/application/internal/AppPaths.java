/*
 * Computes filesystem locations for one application's configuration from the name and directory
 * captured when the instance is created. config() points to "applications/<name>" under the global
 * config directory, except in the designer on macOS where it returns tmp(). app() gives the
 * application's own "config" folder.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.server.restricted.EngineMode;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.lang3.SystemUtils;

public class AppPaths
{
  private final String appName;
  private final Path appDir;

  private AppPaths(IApplicationInternal app)
  {
    this.appName = app.getName();
    this.appDir = app.getDirectory();
  }

  public static AppPaths of(IApplicationInternal app)
  {
    return new AppPaths(app);
  }

  public Path config()
  {
    if (EngineMode.isEmbeddedInDesigner() && SystemUtils.IS_OS_MAC_OSX)
    {
      // designer on macOS keeps the configuration in the work directory
      return tmp();
    }
    return IFileAccess.instance().config().resolve("applications").resolve(appName);
  }

  public Path app()
  {
    Path configDir = appDir.resolve("config");
    try
    {
      // toRealPath needs the folder to exist and resolves symlinks; if it is missing, the
      // unresolved absolute path is returned, so callers always get an absolute path.
      return configDir.toRealPath();
    }
    catch(IOException ex)
    {
      // does not exist
      return configDir.toAbsolutePath();
    }
  }

  public Path tmp()
  {
    return IFileAccess.instance().work().resolve("configuration").resolve("applications").resolve(appName);
  }
}
