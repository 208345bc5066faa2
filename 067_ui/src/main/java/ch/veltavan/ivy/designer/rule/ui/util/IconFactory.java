/*
 * Loads and caches SWT images for one device. The static get method keeps one factory per Device.
 * createIcon builds a key from category, name, type and size, returns the cached image if present,
 * and otherwise reads a PNG from /icons/ on the class path and caches it. Eclipse standard icons
 * and plugin icons are created from descriptors on each call, without this cache. The named
 * getters at the end request 16-size general-category icons through the inherited getIconInternal.
 */
package ch.veltavan.ivy.designer.rule.ui.util;

import ch.veltavan.icons.AbstractIconFactory;
import ch.veltavan.icons.Category;
import ch.veltavan.icons.IconType;
import ch.veltavan.icons.Size;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.SwtUtil;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;

public final class IconFactory extends AbstractIconFactory<Image>
{
  private static final Logger LOGGER = Logger.getClassLogger(IconFactory.class);

  private static final MessageFormat ICON_FILENAME_FORMAT_FULL = new MessageFormat("{0}_{1}_{2}_{3}.png");

  private static final MessageFormat ICON_FILENAME_FORMAT = new MessageFormat("{0}_{1}_{2}.png");

  /**
   * Keyed by device because an SWT image belongs to the device it was created on.
   */
  private static final Map<Device, IconFactory> FACTORIES = new HashMap<>();

  private Device fDevice;

  private Map<String, Image> fIconCache = new HashMap<>();

  public static IconFactory get(Device device)
  {
    IconFactory factory = FACTORIES.get(device);
    // The first request for a device creates its factory and registers it, so later requests for
    // that device get the same instance.
    if (factory == null)
    {
      factory = new IconFactory(device);
      FACTORIES.put(device, factory);
    }
    return factory;
  }

  private IconFactory(Device device)
  {
    fDevice = device;
  }

  @Override
  protected Image createEclipseStandardIcon(String imageKey)
  {
    ImageDescriptor imageDescriptor = SwtUtil.getEclipseStandardIconImageDescriptor(imageKey);
    return imageDescriptor.createImage();
  }

  @Override
  protected Image createIcon(Category category, String imageName, IconType type, int size)
  {
    // A null type contributes nothing to the key, so typed and untyped icons of the same name and
    // size get different keys.
    String typeKey = (type == null) ? "" : type.getStringRepresentation();
    // The parts are joined without separators: with category key k, name rule_file, no type and
    // size 16, the key is k followed by rule_file16.
    String key = category.getKey() + imageName + typeKey + size;
    Image image = fIconCache.get(key);
    if (image != null)
    {
      return image;
    }
    // getResourceAsStream returns null for a missing file, and creating an Image from null throws.
    // That is caught below, so the method returns null, nothing is cached, and the load is tried
    // again on the next request.
    try (InputStream stream = getInputStream(category, imageName, type, size))
    {
      image = new Image(fDevice, stream);
      fIconCache.put(key, image);
    }
    catch (Exception ex)
    {
      LOGGER.error("Cannot load image {0}_{1}_{2}", ex, category, imageName, size);
    }
    return image;
  }

  private InputStream getInputStream(Category category, String imageName, IconType type, int size)
  {
    return this.getClass().getResourceAsStream(getFilename(category, imageName, type, size));
  }

  private String getFilename(Category category, String imageName, IconType type, int size)
  {
    StringBuilder resourcePath = new StringBuilder();
    resourcePath.append("/icons/");
    // Without a type the file name has three parts, for example k_rule_file_16.png under /icons/;
    // with a type the type string sits between name and size.
    if (type == null)
    {
      resourcePath.append(ICON_FILENAME_FORMAT.format(new Object[] { category.getKey(), imageName, size }));
    }
    else
    {
      resourcePath.append(
              ICON_FILENAME_FORMAT_FULL.format(new Object[] { category.getKey(), imageName, type.getStringRepresentation(), size }));
    }
    return resourcePath.toString();
  }

  @Override
  protected Image createPluginIcon(String imagePath)
  {
    ImageDescriptor imageDescriptor = SwtUtil.getPluginIconImage(imagePath);
    return imageDescriptor.createImage();
  }

  /**
   * Returns the live map, so callers see and can change the cached images.
   */
  protected Map<String, Image> getIconCache()
  {
    return fIconCache;
  }

  public Image getRulesFolderRoot16()
  {
    return getIconInternal(Category.IVY_GENERAL, "rules_folder_root", null, Size.SIZE_16);
  }

  public Image getRuleFile16()
  {
    return getIconInternal(Category.IVY_GENERAL, "rule_file", null, Size.SIZE_16);
  }
  public Image getRuleNamespace16()
  {
    return getIconInternal(Category.IVY_GENERAL, "rule_namespace", null, Size.SIZE_16);
  }
  public Image getRuleDRL16()
  {
    return getIconInternal(Category.IVY_GENERAL, "rule_drl", null, Size.SIZE_16);
  }
  public Image getRuleDTable16()
  {
    return getIconInternal(Category.IVY_GENERAL, "rule_dtable", null, Size.SIZE_16);
  }
}
