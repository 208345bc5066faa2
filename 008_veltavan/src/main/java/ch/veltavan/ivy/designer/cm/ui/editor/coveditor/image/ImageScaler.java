package ch.veltavan.ivy.designer.cm.ui.editor.coveditor.image;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * Turns encoded image bytes into an SWT image that fits a 300 x 300 box while keeping the aspect
 * ratio.
 */
public class ImageScaler
{

  /**
   * Returns null for null data and on any exception. The caller owns the returned image and must
   * dispose it.
   */
  public static Image getImage(Device device, byte[] imageData)
  {
    if (imageData == null)
    {
      return null;
    }
    try (ByteArrayInputStream in = new ByteArrayInputStream(imageData))
    {
      ImageData data = new ImageData(in);
      Dimension max = calculatDimension(data, 300, 300);

      // resize disposes the unscaled image, so only the returned one needs disposing.
      return resize(new Image(device, data), max);
    }
    // could be that the icon is corrupt, so we do not care
    catch (Exception ex)
    {
      return null;
    }
  }

  private static Image resize(Image image, Dimension dimension)
  {
    Image scaledImage;
    try
    {
      scaledImage = new Image(image.getDevice(), dimension.width, dimension.height);
    }
    catch (RuntimeException ex)
    {
      image.dispose();
      throw ex;
    }
    GC gc = new GC(scaledImage);

    // for better quality
    gc.setAntialias(SWT.ON);
    gc.setInterpolation(SWT.HIGH);
    gc.drawImage(image, 0, 0,
            image.getBounds().width, image.getBounds().height,
            0, 0, dimension.width, dimension.height);
    gc.dispose();
    image.dispose(); // don't forget about me!
    return scaledImage;
  }

  private static Dimension calculatDimension(ImageData data, int max_width, int max_height)
  {
    Dimension image = new Dimension(data.width, data.height);
    Dimension bound = new Dimension(max_width, max_height);
    return scale(image, bound);
  }

  /**
   * Never enlarges. 600x150 becomes 300x75; 200x900 becomes 66x300 through integer division. A
   * very flat image such as 1000x2 gives a height of 0, which makes new Image throw, and getImage
   * turns that into null.
   */
  private static Dimension scale(Dimension image, Dimension bound)
  {
    int original_width = image.width;
    int original_height = image.height;
    int bound_width = bound.width;
    int bound_height = bound.height;
    int new_width = original_width;
    int new_height = original_height;

    // first check if we need to scale width
    if (original_width > bound_width)
    {
      // scale width to fit
      new_width = bound_width;
      // scale height to maintain aspect ratio
      new_height = (new_width * original_height) / original_width;
    }

    // then check if we need to scale even with the new height
    if (new_height > bound_height)
    {
      // scale height to fit instead
      new_height = bound_height;
      // scale width to maintain aspect ratio
      new_width = (new_height * original_width) / original_height;
    }

    return new Dimension(new_width, new_height);
  }
}
