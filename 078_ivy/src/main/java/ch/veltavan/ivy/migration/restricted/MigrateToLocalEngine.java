package ch.veltavan.ivy.migration.restricted;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.migration.EngineVersion;
import ch.veltavan.ivy.migration.MigrationEngine;
import ch.veltavan.ivy.migration.MigrationEngines;
import ch.veltavan.ivy.migration.internal.EnginePath;

import java.io.File;
import java.nio.file.Path;

public class MigrateToLocalEngine
{

  /**
   * prepares the engines to migrate an older engine into this local/current engine
   * @param oldEngineDir dir of the previous engine
   * @return engines to migrate from. the Target is derived from the local (should be newer) engine
   */
  public static MigrationEngines fromOrigin(Path oldEngineDir)
  {
    MigrationEngine origin = EnginePath.of(oldEngineDir);
    MigrationEngine target = currentEngine();
    return new MigrationEngines(origin, target);
  }

  /**
   * migration that works inplace on the local engine
   * @return engines to migrate into. Both, Origin and Target derived from the local (should be newer) engine.
   */
  public static MigrationEngines inplace()
  {
    // Origin and Target are separate instances that point at the same local location.
    return new MigrationEngines(currentEngine(), currentEngine());
  }

  private static EnginePath currentEngine()
  {
    return new EnginePath(localInstance(), new EngineVersion(localVersion()));
  }

  /**
   * The install directory of this Engine
   * @return root directory of the local engine, derived from the location of its configuration
   */
  private static Path localInstance()
  {
    File ivyYaml = IFileAccess.instance().getConfigurationFile("ivy.yaml");
    File configDir = ivyYaml.getParentFile();
    // A Debian-packaged engine keeps its config in /etc/axonivy-engine-x, with the install root at
    // /usr/lib/axonivy-engine-x.
    if (configDir.getAbsolutePath().startsWith("/etc/axonivy-engine-"))
    { // we are a debian based engine
      // return "/usr/lib/<package name>"
      var pkgName = configDir.toPath().getName(1);
      var debPkgRoot = Path.of("/usr/lib").resolve(pkgName);
      return debPkgRoot;
    } // we are running from a dir
    // Otherwise the config directory sits directly inside the install directory.
    return configDir.getParentFile().toPath();
  }

  /**
   *
   * @return version of the local engine
   */
  public static String localVersion()
  {
    return Advisor.instance().getVersion().getVersionString(2, 1);
  }

}
