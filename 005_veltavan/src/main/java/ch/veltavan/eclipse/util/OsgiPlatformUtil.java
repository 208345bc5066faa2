package ch.veltavan.eclipse.util;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Information about the OSGi platform the program runs in.
 */
public final class OsgiPlatformUtil
{
  private OsgiPlatformUtil()
  {
  }

  /**
   * @return the installation directory of the OSGi platform (system property osgi.install.area,
   *         usually a file URL), or null if it is not set
   */
  public static File getOsgiInstallArea()
  {
    String area = System.getProperty("osgi.install.area");
    if (area == null)
    {
      return null;
    }
    if (area.startsWith("file:"))
    {
      try
      {
        return new File(new URI(area.replace(" ", "%20")));
      }
      catch (URISyntaxException | IllegalArgumentException ex)
      {
        return new File(area.substring("file:".length()));
      }
    }
    return new File(area);
  }
}
