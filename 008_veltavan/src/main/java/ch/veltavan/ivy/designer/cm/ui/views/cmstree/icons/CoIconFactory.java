/*
 * Resolves Swing ImageIcon objects for a content-management tree view. createIcon asks
 * IconResource for a URL first; if it finds none, it builds a PNG file name from the category key,
 * image name, optional type string and size, and looks that name up under /resources/icons/ on
 * this class's classpath. Each named getter passes a fixed category and image name with the
 * caller's Size to the inherited getIconInternal. createPluginIcon loads an image from an OSGi
 * bundle given as "pluginId/path". getIconCache exposes one HashMap per instance.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.icons;

import ch.veltavan.icons.AbstractIconFactory;
import ch.veltavan.icons.Category;
import ch.veltavan.icons.IconResource;
import ch.veltavan.icons.IconType;
import ch.veltavan.icons.Size;

import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * The IconFactory provides methods to get the image for an icon. Already created icons are kept in a cache
 * ({@link #getIconCache()}).
 */
public final class CoIconFactory extends AbstractIconFactory<ImageIcon>
{
  /**
   * Shared instance, so every caller that uses it reads and writes the same iconCache.
   */
  public static final CoIconFactory SINGLETON = new CoIconFactory();

  /**
   * A plain HashMap keyed by String; this class never fills it, so the key format is set by the
   * code that does.
   */
  private final Map<String, ImageIcon> iconCache = new HashMap<String, ImageIcon>();

  /* (non-Javadoc)
   * @see ch.veltavan.icons.AbstractIconFactory#createIcon(ch.veltavan.icons.Category, java.lang.String, ch.veltavan.icons.IconType, int)
   */
  @Override
  public ImageIcon createIcon(Category category, String imagename, IconType type, int size)
  {
    // The central icon resources come first, and the local resource folder is only a fallback when
    // this returns null.
    URL url = IconResource.getURL(category, imagename, type, size);

    if (url == null)
    {
      // if icon was not found then try to find the icon in the local resources

      MessageFormat fileNameFormat = null;
      final String resourceIconPath = "/resources/icons/";
      String filename = "";

      // A null type selects the short name, e.g. category key "k", image "film", size 16 gives
      // "k_film_16.png". MessageFormat formats the int size by locale, so sizes of 1000 or more
      // would gain grouping separators.
      if (type == null)
      {
        // standard type -> short format
        fileNameFormat = new MessageFormat("{0}_{1}_{2}.png"); //$NON-NLS-N$
        filename = fileNameFormat.format(new Object[] { category.getKey(), imagename, size });
      }
      else
      {
        // other types -> full format
        fileNameFormat = new MessageFormat("{0}_{1}_{2}_{3}.png"); //$NON-NLS-N$
        filename = fileNameFormat.format(new Object[] { category.getKey(), imagename, type.getStringRepresentation(), size });
      }

      // The leading slash makes the path absolute on the classpath, not relative to this class's
      // package.
      url = CoIconFactory.class.getResource(resourceIconPath + filename);

      if (url == null)
      {
        throw new IllegalArgumentException("Can't find icon for category key: '" + category.getKey() + "', image name: '" +
            imagename + "', size: '" + size + "'");
      }
    }

    // A new ImageIcon is built on every call.
    return new ImageIcon(url);
  }

  public ImageIcon getLayout(Size size)
  {
    return (ImageIcon) getIconInternal(Category.APPLICATION_BASICS, "window_split_hor", size);
  }

  public ImageIcon getVideo(Size size)
  {
    return (ImageIcon) getIconInternal(Category.OBJECTS_PEOPLE, "film", size);
  }

  public ImageIcon getHtmlPage(Size size)
  {
    // Asks for the same icon as getWindowEarth.
    return (ImageIcon) getIconInternal(Category.APPLICATION_BASICS, "window_earth", size);
  }

  public ImageIcon getXml(Size size)
  {
    return (ImageIcon) getIconInternal(Category.SOFTWARE_DEV, "text_code", size);
  }

  public ImageIcon getDoc(Size size)
  {
    return (ImageIcon) getIconInternal(Category.BUSINESS_DATA, "word", size);
  }

  public ImageIcon getXls(Size size)
  {
    return (ImageIcon) getIconInternal(Category.BUSINESS_DATA, "excel", size);
  }

  public ImageIcon getPpt(Size size)
  {
    return (ImageIcon) getIconInternal(Category.BUSINESS_DATA, "powerpoint", size);
  }

  public ImageIcon getSwf(Size size)
  {
    return (ImageIcon) getIconInternal(Category.BUSINESS_DATA, "flash", size);
  }

  public ImageIcon getPdf(Size size)
  {
    return (ImageIcon) getIconInternal(Category.BUSINESS_DATA, "pdf", size);
  }

  public ImageIcon getZip(Size size)
  {
    return (ImageIcon) getIconInternal(Category.BUSINESS_DATA, "zip", size);
  }

  public ImageIcon getPlainText(Size size)
  {
    return (ImageIcon) getIconInternal(Category.BUSINESS_DATA, "txt", size);
  }

  public ImageIcon getRtf(Size size)
  {
    return (ImageIcon) getIconInternal(Category.BUSINESS_DATA, "rtf", size);
  }

  public ImageIcon getDocumentCheck(Size size)
  {
    return (ImageIcon) getIconInternal(Category.APPLICATION_BASICS, "document_check", size);
  }

  public ImageIcon getClear(Size size)
  {
    return (ImageIcon) getIconInternal(Category.APPLICATION_BASICS, "clear", size);
  }

  public ImageIcon getWindow(Size size)
  {
    return (ImageIcon) getIconInternal(Category.APPLICATION_BASICS, "window", size);
  }

  public ImageIcon getWindowEarth(Size size)
  {
    return (ImageIcon) getIconInternal(Category.APPLICATION_BASICS, "window_earth", size);
  }

  @Override
  public ImageIcon createEclipseStandardIcon(String imagename)
  {
    // Always throws, so callers must not route Eclipse standard icons through this factory.
    throw new UnsupportedOperationException("The method createEclipseStandardIcon is not implemented");
  }

  @Override
  public ImageIcon createPluginIcon(String imagePath)
  {
    // The text before the first slash is the bundle id and the rest is the path inside it, e.g.
    // "org.foo/icons/a.png" gives bundle "org.foo" and path "icons/a.png".
    if (imagePath == null || imagePath.length() < 3 || imagePath.indexOf('/') < 0)
    {
      throw new IllegalArgumentException("imagePath must be of the following form: [pluginId/imagePath].");
    }

    String pluginId = imagePath.substring(0, imagePath.indexOf('/'));
    String relativeImagePath = imagePath.substring(imagePath.indexOf('/') + 1);

    // Platform.getBundle returns null when no installed bundle has this symbolic name.
    Bundle bundle = Platform.getBundle(pluginId);

    if (bundle == null)
    {
      throw new IllegalArgumentException("Could not load bundle " + pluginId + " of image " + imagePath);
    }

    // getEntry searches only the bundle's own entries, not its class path, and returns null when
    // the path does not exist.
    URL url = bundle.getEntry(relativeImagePath);

    if (url == null)
    {
      throw new IllegalArgumentException("Could not find image " + imagePath + " in bundle " + pluginId);
    }

    return new ImageIcon(url);
  }

  protected Map<String, ImageIcon> getIconCache()
  {
    // Returns the live map itself, so changes made by callers affect this instance's cache.
    return iconCache;
  }
}
