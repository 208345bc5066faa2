package ch.veltavan.ulc.client.base;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The images of the chart widgets (the paging buttons back and next), loaded once from the class
 * path.
 */
public final class ResourcesBam
{
  private static final Map<String, Object> RESOURCES = new HashMap<>();

  static
  {
    RESOURCES.put("images.chart.back", loadImage("/resources/back.png"));
    RESOURCES.put("images.chart.next", loadImage("/resources/next.png"));
  }

  private ResourcesBam()
  {
  }

  /**
   * @return the resource of the key, <code>null</code> if there is none
   */
  public static Object getResources(String key)
  {
    return RESOURCES.get(key);
  }

  private static BufferedImage loadImage(String path)
  {
    try (InputStream in = ResourcesBam.class.getResourceAsStream(path))
    {
      return in == null ? null : ImageIO.read(in);
    }
    catch (IOException ex)
    {
      return null;
    }
  }
}
