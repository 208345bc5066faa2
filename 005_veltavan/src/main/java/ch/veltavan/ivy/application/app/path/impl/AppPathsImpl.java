/*
 * Resolves the file system directories of one application. Install, data, config, files and tmp
 * are computed on first access through Lazy and reused afterwards, while sessions is resolved
 * again on each call from the current session. Install and files depend on the engine mode: in
 * demo mode install sits under the demo directory and files under a timestamped folder below tmp.
 * Most paths end in the application name, and install also nests the security system name and the
 * version.
 */
package ch.veltavan.ivy.application.app.path.impl;

import ch.veltavan.ivy.application.app.impl.ApplicationImpl;
import ch.veltavan.ivy.application.app.path.AppPaths;
import ch.veltavan.ivy.application.app.path.ApplicationConstants;
import ch.veltavan.ivy.application.app.path.DefaultDemoAppDirectory;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.security.session.SessionFiles;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.util.concurrent.Lazy;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class AppPathsImpl  implements AppPaths
{
  private final ApplicationImpl app;

  /**
   * Each Lazy runs its resolve method once; later changes to configuration or to the application's
   * security context do not change a path already read.
   */
  private final Lazy<Path> install = Lazy.of(this::resolveInstall);
  private final Lazy<Path> data = Lazy.of(this::resolveData);
  private final Lazy<Path> config = Lazy.of(this::resolveConfig);
  private final Lazy<Path> files = Lazy.of(this::resolveFiles);
  private final Lazy<Path> tmp = Lazy.of(this::resolveTmp);

  public AppPathsImpl(ApplicationImpl app)
  {
    this.app = app;
  }

  @Override
  public Path install() {
    return install.get();
  }

  @Override
  public Path data() {
    return data.get();
  }

  @Override
  public Path sessions() {
    // Not cached, since the result depends on whichever session is current.
    return resolveSessions();
  }

  @Override
  public Path config() {
    return config.get();
  }

  @Override
  public Path tmp() {
    return tmp.get();
  }

  @Override
  public Path files() {
    return files.get();
  }

  /**
   * Example: root /apps, security system "default", app "hr", version 3 give
   * /apps/default/hr/versions/3.
   */
  private Path resolveInstall() {
    return resolveInstallRoot()
        .resolve(app.securityContext().getName())
        .resolve(app.name())
        .resolve("versions")
        .resolve(String.valueOf(app.version()))
        .toAbsolutePath();
  }

  private Path resolveInstallRoot() {
    if (EngineMode.is(EngineMode.DEMO)) {
      return DefaultDemoAppDirectory.get();
    }
    // Outside demo mode the root comes from the engine setting Data.AppDirectory.
    var appRootDir = IConfiguration.instance().getOrDefault(ApplicationConstants.APP_DIRECTORY);
    return Path.of(appRootDir);
  }

  private Path resolveData() {
    return ((ISecurityContextInternal)app.securityContext())
        .dataDir().resolve("apps").resolve(app.name());
  }

  private Path resolveConfig() {
    return IFileAccess.instance().config().resolve("applications").resolve(app.name());
  }

  private Path resolveFiles() {
    // The fixed folder "application" is appended to whichever root resolveFilesRoot picks.
    return resolveFilesRoot()
        .toAbsolutePath()
        .resolve("application");
  }

  /**
   * Precedence: demo mode uses tmp/files-<timestamp>; then the app's own Data.FilesDirectory, used
   * as is; then the engine's Data.FilesDirectory plus app name and "files" (e.g. /srv/files gives
   * /srv/files/hr/files); else the security system data directory under apps/<name>/files.
   */
  private Path resolveFilesRoot() {
    var prefix = "files";
    if (EngineMode.isAnyOf(EngineMode.DEMO)) {
      // Millisecond timestamp; since files is cached, it is fixed at the first call.
      var suffix = new SimpleDateFormat("yyyyMMdd-HHmmssSSS").format(new Date());
      return app.paths().tmp().resolve(prefix+"-"+suffix);
    }

    var optAppDataFilesDir = app.config().get()
        .getOrDefault(ApplicationConstants.FILES_DIRECTORY);
    if (StringUtils.isNotEmpty(optAppDataFilesDir)) {
      return Path.of(optAppDataFilesDir);
    }

    var optEngineDataFilesDir = IConfiguration.instance()
        .getOrDefault(ApplicationConstants.FILES_DIRECTORY);
    if (StringUtils.isNotEmpty(optEngineDataFilesDir)) {
      return Path.of(optEngineDataFilesDir).resolve(app.name()).resolve(prefix);
    }

    return ((ISecurityContextInternal) app.securityContext())
        .dataDir().resolve("apps").resolve(app.name()).resolve(prefix);
  }

  private Path resolveSessions() {
    return SessionFiles.pathOf(ISession.current());
  }

  private Path resolveTmp() {
    // Lives under the work directory's configuration/applications, one folder per application
    // name.
    return IFileAccess.instance().work()
        .resolve("configuration")
        .resolve("applications")
        .resolve(app.name());
  }

}
