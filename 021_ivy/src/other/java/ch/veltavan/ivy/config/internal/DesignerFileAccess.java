package ch.veltavan.ivy.config.internal;

import ch.veltavan.eclipse.util.OsgiPlatformUtil;

import java.io.File;

import javax.inject.Singleton;

@Singleton
public class DesignerFileAccess extends AbstractFileAccess
{
  public DesignerFileAccess()
  {
    // Each directory is searched independently. The server root is the parent of wherever the
    // configuration directory was found.
    super(getFile(CONFIGURATION_DIRECTORY), getFile(LOGS_DIRECTORY),
            getFile(CONFIGURATION_DIRECTORY).getParentFile());
  }

  /**
   * @param directory
   * @return file in the current ${user.dir}, in a neighbouring Designer directory or in the osgi install area
   */
  private static File getFile(String directory)
  {
    // Search order: working directory, ../Designer, ../../workspace/Designer, then the OSGi
    // install area. The relative candidates resolve against the working directory.
    File userDirFile = new File(System.getProperty("user.dir"), directory);
    if (userDirFile.exists())
    {
      return userDirFile.getAbsoluteFile();
    }

    // Designer directory next to the current working directory
    File designerFile = new File("../Designer/", directory);
    if (designerFile.exists())
    {
      return designerFile.getAbsoluteFile();
    }

    // Designer directory inside the workspace two levels up
    designerFile = new File("../../workspace/Designer/", directory);
    if (designerFile.exists())
    {
      return designerFile.getAbsoluteFile();
    }

    // This last fallback is returned without checking that it exists.
    return new File(OsgiPlatformUtil.getOsgiInstallArea(), directory);
  }
}
