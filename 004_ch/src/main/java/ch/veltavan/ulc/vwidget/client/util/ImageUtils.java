package ch.veltavan.ulc.vwidget.client.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Conversions and scaling of images.
 */
public final class ImageUtils
{
  private ImageUtils()
  {
  }

  /**
   * @return the image of an ImageIcon, else an image the icon is painted into; <code>null</code>
   *         for a null icon
   */
  public static Image iconToImage(Icon icon)
  {
    if (icon == null)
    {
      return null;
    }
    if (icon instanceof ImageIcon)
    {
      return ((ImageIcon) icon).getImage();
    }
    BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
            BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    try
    {
      icon.paintIcon(null, g, 0, 0);
    }
    finally
    {
      g.dispose();
    }
    return image;
  }

  /**
   * @return the image itself if it is a BufferedImage, else a copy of it as one (ARGB)
   */
  public static BufferedImage createBufferedImage(Image image)
  {
    if (image instanceof BufferedImage)
    {
      return (BufferedImage) image;
    }
    // make sure the image is loaded, so that its size is known
    image = new ImageIcon(image).getImage();
    BufferedImage buffered = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)),
            BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = buffered.createGraphics();
    try
    {
      g.drawImage(image, 0, 0, null);
    }
    finally
    {
      g.dispose();
    }
    return buffered;
  }

  /**
   * Scales the image to the target size.
   *
   * @param hint a value of RenderingHints.KEY_INTERPOLATION, e.g.
   *          RenderingHints.VALUE_INTERPOLATION_BILINEAR
   * @param higherQuality if true and the image shrinks, it is scaled down in steps of halves,
   *          which gives a better result than one step for large reductions
   * @return the scaled image; <code>null</code> if the target size is not positive
   */
  public static BufferedImage getScaledInstance(BufferedImage image, int targetWidth, int targetHeight, Object hint,
          boolean higherQuality)
  {
    if (targetWidth <= 0 || targetHeight <= 0)
    {
      return null;
    }
    int type = (image.getTransparency() == Transparency.OPAQUE) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
    BufferedImage result = image;
    int width = targetWidth;
    int height = targetHeight;
    if (higherQuality && image.getWidth() > targetWidth && image.getHeight() > targetHeight)
    {
      width = image.getWidth();
      height = image.getHeight();
    }
    do
    {
      if (higherQuality && width > targetWidth)
      {
        width = Math.max(width / 2, targetWidth);
      }
      else
      {
        width = targetWidth;
      }
      if (higherQuality && height > targetHeight)
      {
        height = Math.max(height / 2, targetHeight);
      }
      else
      {
        height = targetHeight;
      }
      BufferedImage step = new BufferedImage(width, height, type);
      Graphics2D g = step.createGraphics();
      try
      {
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
        g.drawImage(result, 0, 0, width, height, null);
      }
      finally
      {
        g.dispose();
      }
      result = step;
    }
    while (width != targetWidth || height != targetHeight);
    return result;
  }
}
