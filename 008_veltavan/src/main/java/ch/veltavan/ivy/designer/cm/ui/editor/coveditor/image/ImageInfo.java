/*
 * Reads the width, height, colour depth and byte size of encoded image data and renders them as a
 * multi-line tooltip text. toMeta decodes the bytes with ImageIO into a Meta. It falls back to an
 * all-zero Meta when the data is null, cannot be decoded or cannot be read. ImageInfo only keeps
 * that Meta in order to print it.
 */
package ch.veltavan.ivy.designer.cm.ui.editor.coveditor.image;

import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.MessageFormat;

import javax.imageio.ImageIO;

/**
 * Displays information about the current loaded image
 */
public class ImageInfo
{
  /**
   * Built from null, so it prints zero dimensions and a size of "0 B".
   */
  public static final ImageInfo EMPTY = new ImageInfo(null);
  private final Meta meta;

  public ImageInfo(byte[] imageData)
  {
    meta = toMeta(imageData);
  }

  @Override
  public String toString()
  {
    return meta.toString();
  }

  public static Meta toMeta(byte[] imageData)
  {
    if (imageData == null)
    {
      return Meta.ZERO;
    }
    try (ByteArrayInputStream in = new ByteArrayInputStream(imageData))
    {
      BufferedImage img = ImageIO.read(in);
      // ImageIO.read returns null when no registered reader recognises the bytes, and that case is
      // treated like missing data.
      if (img == null)
      {
        return Meta.ZERO;
      }
      int pixelSize = img.getColorModel().getPixelSize();
      int width = img.getWidth();
      int height = img.getHeight();
      // The size is the length of the encoded bytes, not width times height.
      long size = imageData.length;

      return new Meta(size, pixelSize, width, height);
    }
    catch (IOException ex)
    {
      return Meta.ZERO;
    }
  }

  public static class Meta
  {
    private static final Meta ZERO = new Meta(0L, 0, 0, 0);
    private final long size;
    private final int pixelSize;
    private final int width;
    private final int height;

    public Meta(long size, int pixelSize, int width,
            int height)
    {
      this.size = size;
      this.pixelSize = pixelSize;
      this.width = width;
      this.height = height;
    }

    @Override
    public String toString()
    {
      return MessageFormat.format("Dimension: {0} x {1}\nColor depth: {2}-bit\nSize: {3}",
              width, height, pixelSize, CmsHelper.sizeInString(size));
    }
  }
}
