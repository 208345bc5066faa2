package ch.veltavan.ulc.vwidget.chart.client.utils;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads the images of the charts of the widget library.
 */
public final class ImageUtils
{
  private ImageUtils()
  {
  }

  /**
   * @param path the path of the image on the class path, e.g. /resources/back.png
   * @return the image, <code>null</code> if there is none at that path
   */
  public static Image getImageFromFile(String path)
  {
    URL url = ImageUtils.class.getResource(path);
    return url == null ? null : new ImageIcon(url).getImage();
  }
}
