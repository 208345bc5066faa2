/*
 * Serves icons as JFace ImageDescriptors from one shared instance, plugging into
 * AbstractIconFactory's lookup through the createIcon, createEclipseStandardIcon, createPluginIcon
 * and getIconCache overrides. The named getters pick a category, an image name and a size, and
 * most pass them to the inherited getIconInternal. A private getIcon serves sizes outside Size
 * through the same cache map. Because createIcon answers the missing-image descriptor rather than
 * null, a lookup for a missing file still yields a usable descriptor.
 */
package ch.veltavan.swt.icons;

import ch.veltavan.icons.AbstractIconFactory;
import ch.veltavan.icons.Category;
import ch.veltavan.icons.IconResource;
import ch.veltavan.icons.IconType;
import ch.veltavan.icons.Size;
import ch.veltavan.swt.SwtUtil;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Provides the icons as JFace image descriptors, which need no device and can be created before
 * the display (e.g. for actions). The images are found by {@link IconResource}; a missing image is
 * the descriptor of the missing image (a small red square).
 */
public final class IconDescriptorFactory extends AbstractIconFactory<ImageDescriptor>
{
  /** The singleton. */
  public static final IconDescriptorFactory SINGLETON = new IconDescriptorFactory();

  /**
   * A ConcurrentHashMap, because the single shared instance may be asked from several threads.
   * computeIfAbsent in getIcon relies on it to create each key's descriptor only once.
   */
  private final Map<String, ImageDescriptor> iconCache = new ConcurrentHashMap<>();

  /**
   * Private, so SINGLETON is the only instance.
   */
  private IconDescriptorFactory()
  {
    super();
  }

  @Override
  protected ImageDescriptor createIcon(Category category, String imagename, IconType type, int size)
  {
    // A null URL means IconResource has no file for this combination.
    URL url = IconResource.getURL(category, imagename, type, size);
    if (url == null)
    {
      // Returning the missing-image descriptor instead of null means callers and the cache always
      // hold a non-null value, even for a missing file.
      return ImageDescriptor.getMissingImageDescriptor();
    }
    // Creating a descriptor from a URL does not read the file; the image data is loaded only when
    // an image is made from it.
    return ImageDescriptor.createFromURL(url);
  }

  @Override
  protected ImageDescriptor createEclipseStandardIcon(String imagename)
  {
    // Standard Eclipse icons come from SwtUtil instead of IconResource.
    return SwtUtil.getEclipseStandardIconImageDescriptor(imagename);
  }

  @Override
  protected ImageDescriptor createPluginIcon(String imagename)
  {
    return SwtUtil.getPluginIconImage(imagename);
  }

  @Override
  protected Map<String, ImageDescriptor> getIconCache()
  {
    // Hands the base class the same map that getIcon fills, so both lookup paths share one cache.
    return iconCache;
  }

  /**
   * Icons in a size that {@link Size} does not name (e.g. the 8 pixel overlays); cached like the
   * others.
   */
  private ImageDescriptor getIcon(Category category, String imagename, int size)
  {
    // The key carries the pixel size after a double underscore. Example: "write" at 8 pixels ends
    // in "_write__8". The IconType is passed as null. Because createIcon never returns null, even
    // a missing image is cached here.
    return iconCache.computeIfAbsent(category.getKey() + "_" + imagename + "__" + size,
            key -> createIcon(category, imagename, null, size));
  }

  public ImageDescriptor getAdd(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "add", size);
  }

  public ImageDescriptor getArrowDownBlue(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "arrow_down_blue", size);
  }

  public ImageDescriptor getArrowUpBlue(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "arrow_up_blue", size);
  }

  public ImageDescriptor getAttribute16()
  {
    return getIconInternal(Category.SOFTWARE_DEV, "attribute", Size.SIZE_16);
  }

  public ImageDescriptor getAttributes16()
  {
    return getIconInternal(Category.SOFTWARE_DEV, "attributes", Size.SIZE_16);
  }

  public ImageDescriptor getBreakpoint16()
  {
    return getIconInternal(Category.SOFTWARE_DEV, "breakpoint", Size.SIZE_16);
  }

  /**
   * One of two getters here that take an IconType; it is passed before the size, in the order
   * getIconInternal expects.
   */
  public ImageDescriptor getCollapseAll(Size size, IconType type)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "collapse_all", type, size);
  }

  public ImageDescriptor getDelete(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "delete", size);
  }

  public ImageDescriptor getExpandAll(Size size, IconType type)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "expand_all", type, size);
  }

  public ImageDescriptor getGear(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "gear", size);
  }

  public ImageDescriptor getGearRun16()
  {
    return getIconInternal(Category.APPLICATION_BASICS, "gear_run", Size.SIZE_16);
  }

  public ImageDescriptor getGearStop(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "gear_stop", size);
  }

  /**
   * Fixed at 16 pixels, though the name carries no size suffix; getOverriding does the same.
   */
  public ImageDescriptor getOverridden()
  {
    return getIconInternal(Category.SOFTWARE_DEV, "overridden", Size.SIZE_16);
  }

  public ImageDescriptor getOverriding()
  {
    return getIconInternal(Category.SOFTWARE_DEV, "overriding", Size.SIZE_16);
  }

  public ImageDescriptor getProperties16()
  {
    return getIconInternal(Category.SOFTWARE_DEV, "properties", Size.SIZE_16);
  }

  public ImageDescriptor getProperty16()
  {
    return getIconInternal(Category.SOFTWARE_DEV, "property", Size.SIZE_16);
  }

  public ImageDescriptor getSearch(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "search", size);
  }

  public ImageDescriptor getSortByNamespace(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "sort_by_namespace", size);
  }

  public ImageDescriptor getSortByProject(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "sort_by_project", size);
  }

  public ImageDescriptor getUnknown(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "unknown", size);
  }

  /**
   * The only getter here that uses getIcon, fetching an 8-pixel image that Size has no constant
   * for.
   */
  public ImageDescriptor getWrite8()
  {
    return getIcon(Category.APPLICATION_BASICS, "write", 8);
  }
}
