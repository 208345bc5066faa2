package ch.veltavan.awt.swt;

import java.awt.image.BufferedImage;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/**
 * Converts AWT images to SWT images.
 */
public final class Awt2SwtImage
{
  private Awt2SwtImage()
  {
  }

  /**
   * Copies the pixels, with their transparency, of the AWT image into a new SWT image on the default
   * display. The caller disposes the SWT image.
   */
  public static Image convertToSWT(BufferedImage image)
  {
    return new Image(Display.getDefault(), convertToImageData(image));
  }

  private static ImageData convertToImageData(BufferedImage image)
  {
    int width = image.getWidth();
    int height = image.getHeight();
    PaletteData palette = new PaletteData(0xFF0000, 0x00FF00, 0x0000FF);
    ImageData data = new ImageData(width, height, 24, palette);
    for (int y = 0; y < height; y++)
    {
      for (int x = 0; x < width; x++)
      {
        int argb = image.getRGB(x, y);
        data.setPixel(x, y, argb & 0xFFFFFF);
        data.setAlpha(x, y, (argb >>> 24) & 0xFF);
      }
    }
    return data;
  }
}
