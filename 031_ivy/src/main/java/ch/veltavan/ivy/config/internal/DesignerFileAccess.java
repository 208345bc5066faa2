/*
 * Derives the directories for a designer setup. The configuration folder is searched in several
 * places, and the root is taken as that folder's parent. The work directory is the Eclipse
 * workspace's work folder when the platform runs, otherwise WorkDirectory's default under
 * user.dir.
 */
package ch.veltavan.ivy.config.internal;

import ch.veltavan.eclipse.util.OsgiPlatformUtil;
import ch.veltavan.util.system.SystemUtil;

import jakarta.inject.Singleton;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;

@Singleton
public class DesignerFileAccess extends AbstractFileAccess
{
  public DesignerFileAccess()
  {
    // getFile runs twice with the same arguments because the super call must come first. Both
    // calls give the same result unless the file system changes in between.
    super(getFile(getUserDir(), CONFIGURATION_DIRECTORY).getParent(), getFile(getUserDir(), CONFIGURATION_DIRECTORY), toWorkDir());
  }

  private static Path getUserDir()
  {
    SystemUtil.fixMacJavaUserDir();
    return Path.of(System.getProperty("user.dir"));
  }

  /**
   * Search order is user.dir/configuration, then two relative designer-root locations resolved
   * against the process working directory, then the OSGi install area. The last is returned
   * without an existence check.
   */
  private static Path getFile(Path root, String directory)
  {
    var userDirFile = root.resolve(directory);
    if (Files.exists(userDirFile))
    {
      return userDirFile.toAbsolutePath();
    }
    var designerFile = Path.of("../ch.veltavan.ivy.designer.feature/designer-root/").resolve(directory);
    if (Files.exists(designerFile))
    {
      return designerFile.toAbsolutePath();
    }
    designerFile = Path.of("../../workspace/ch.veltavan.ivy.designer.feature/designer-root/").resolve(directory);
    if (Files.exists(designerFile))
    {
      return designerFile.toAbsolutePath();
    }
    return OsgiPlatformUtil.getOsgiInstallArea().toPath().resolve(directory);
  }

  private static Path toWorkDir()
  {
    if (Platform.isRunning())
    {
      return ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath().resolve("work");
    }
    return WorkDirectory.get();
  }
}
