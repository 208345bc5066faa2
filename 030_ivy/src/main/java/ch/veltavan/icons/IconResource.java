package ch.veltavan.icons;

import java.io.InputStream;
import java.net.URL;

/**
 * Locates the image files of the icons. They are class path resources beside this class, named
 * <code>{category key}_{image name}_{size}.png</code> or, for a type other than the standard one,
 * <code>{category key}_{image name}_{type}_{size}.png</code>.
 */
public final class IconResource
{
  private IconResource()
  {
  }

  /**
   * @return the URL of the image file, or <code>null</code> if there is no such icon
   */
  public static URL getURL(Category category, String imageName, IconType type, int size)
  {
    return IconResource.class.getResource(getFileName(category, imageName, type, size));
  }

  /**
   * @return a stream on the image file, or <code>null</code> if there is no such icon
   */
  public static InputStream getInputStream(Category category, String imageName, IconType type, int size)
  {
    return IconResource.class.getResourceAsStream(getFileName(category, imageName, type, size));
  }

  static String getFileName(Category category, String imageName, IconType type, int size)
  {
    StringBuilder fileName = new StringBuilder();
    fileName.append(category.getKey()).append('_').append(imageName).append('_');
    if (type != null)
    {
      fileName.append(type.getStringRepresentation()).append('_');
    }
    fileName.append(size).append(".png");
    return fileName.toString();
  }
}
