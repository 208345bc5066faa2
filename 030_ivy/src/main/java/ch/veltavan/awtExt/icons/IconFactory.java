/*
 * Supplies Swing icons for AbstractIconFactory. Its getIconInternal builds a key, looks it up in
 * getIconCache, and on a miss calls createIcon here, which loads the image from the URL that
 * IconResource returns. Because createIcon never returns null, every result is cached, including
 * the blank placeholder for a missing resource, so that resource is not looked up again.
 */
package ch.veltavan.awtExt.icons;

import ch.veltavan.icons.AbstractIconFactory;
import ch.veltavan.icons.Category;
import ch.veltavan.icons.IconResource;
import ch.veltavan.icons.IconType;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Provides the icons as Swing icons. An icon whose image is not available is an empty (transparent)
 * image of the requested size.
 */
public final class IconFactory extends AbstractIconFactory<Icon>
{
  /** The singleton. */
  public static final IconFactory SINGLETON = new IconFactory();

  /**
   * The concurrent map lets callers on several threads share one cache.
   */
  private final Map<String, Icon> iconCache = new ConcurrentHashMap<>();

  private IconFactory()
  {
    super();
  }

  @Override
  protected Icon createIcon(Category category, String imagename, IconType type, int size)
  {
    URL url = IconResource.getURL(category, imagename, type, size);
    if (url == null)
    {
      // This is a transparent ARGB image of the requested size; for example, a size of 16 gives a
      // blank 16×16 icon.
      return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
    }
    return new ImageIcon(url);
  }

  @Override
  protected Icon createEclipseStandardIcon(String imagename)
  {
    // None of the getters in AbstractIconFactory calls this method.
    throw new UnsupportedOperationException("Eclipse standard icons are not available as Swing icons");
  }

  @Override
  protected Icon createPluginIcon(String imagename)
  {
    throw new UnsupportedOperationException("Plug-in icons are not available as Swing icons");
  }

  @Override
  protected Map<String, Icon> getIconCache()
  {
    return iconCache;
  }
}
