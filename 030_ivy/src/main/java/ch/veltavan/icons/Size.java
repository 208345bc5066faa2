package ch.veltavan.icons;

/**
 * The sizes icons are provided in, in pixels (width and height).
 */
public enum Size
{
  SIZE_16(16),
  SIZE_24(24),
  SIZE_48(48);

  private final int pixels;

  private Size(int pixels)
  {
    this.pixels = pixels;
  }

  /**
   * @return the width and height in pixels, e.g. 16 for SIZE_16
   */
  public int getSize()
  {
    return pixels;
  }

  public int toNumber() { return pixels; }
}
