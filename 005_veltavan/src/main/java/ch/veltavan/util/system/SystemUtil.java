package ch.veltavan.util.system;

import ch.veltavan.eclipse.util.OsgiPlatformUtil;

import java.io.File;

import org.apache.commons.lang3.SystemUtils;

/**
 * Helpers for the system the program runs on.
 */
public final class SystemUtil
{
  private SystemUtil()
  {
  }

  /**
   * On macOS, a program started from the Finder gets the root "/" as working directory (system
   * property user.dir). This sets it to the installation directory of the OSGi platform, if there
   * is one. Nothing happens on other systems or with another working directory.
   */
  public static void fixMacJavaUserDir()
  {
    if (!SystemUtils.IS_OS_MAC || !"/".equals(System.getProperty("user.dir")))
    {
      return;
    }
    File installArea = OsgiPlatformUtil.getOsgiInstallArea();
    if (installArea != null && installArea.isDirectory())
    {
      System.setProperty("user.dir", installArea.getAbsolutePath());
    }
  }
}
