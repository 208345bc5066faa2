/*
 * Composes a JFace image descriptor from a base descriptor and an optional overlay descriptor. The
 * image takes the base's size. The base is drawn first, and the overlay is then drawn on top,
 * aligned to the chosen corner. Equality and hash use base, overlay and corner, so equal
 * decorations compare equal.
 */
package ch.veltavan.swt.icons;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Point;

/**
 * An icon with a small overlay (decorator) drawn over one of its corners.
 */
public class DecoratedIcon extends CompositeImageDescriptor
{
  /** The corner the overlay is drawn in. */
  public enum Location
  {
    UPPER_LEFT,
    UPPER_RIGHT,
    LOWER_LEFT,
    LOWER_RIGHT
  }

  private final ImageDescriptor base;
  private final ImageDescriptor overlay;
  private final Location location;

  public DecoratedIcon(ImageDescriptor base, ImageDescriptor overlay, Location location)
  {
    this.base = base;
    this.overlay = overlay;
    this.location = location;
  }

  @Override
  protected void drawCompositeImage(int width, int height)
  {
    CachedImageDataProvider baseData = createCachedImageDataProvider(base);
    // The base fills the image from the origin, since getSize makes the image exactly the base's
    // size.
    drawImage(baseData, 0, 0);
    // Without an overlay the result is just the base image.
    if (overlay == null)
    {
      return;
    }
    CachedImageDataProvider overlayData = createCachedImageDataProvider(overlay);
    // Right-hand corners align the overlay's right edge with the image's. Example: width 16 and
    // overlay width 8 give x = 8; lower corners get y the same way.
    int x = (location == Location.UPPER_LEFT || location == Location.LOWER_LEFT) ? 0 : width - overlayData.getWidth();
    int y = (location == Location.UPPER_LEFT || location == Location.UPPER_RIGHT) ? 0 : height - overlayData.getHeight();
    drawImage(overlayData, x, y);
  }

  @Override
  protected Point getSize()
  {
    // The composite's size comes from the base alone; the overlay does not enlarge it.
    CachedImageDataProvider baseData = createCachedImageDataProvider(base);
    return new Point(baseData.getWidth(), baseData.getHeight());
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof DecoratedIcon other))
    {
      return false;
    }
    // The overlay may be null, so it is compared with Objects.equals; the corner is an enum and
    // compared by identity.
    return base.equals(other.base) && java.util.Objects.equals(overlay, other.overlay) && location == other.location;
  }

  @Override
  public int hashCode()
  {
    // Hashes the same three fields that equals compares, so equal icons get equal hashes.
    return java.util.Objects.hash(base, overlay, location);
  }
}
