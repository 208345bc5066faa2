package ch.veltavan.icons;

import java.util.Map;

/**
 * Base of the icon factories of the different UI technologies (Swing, SWT, rich dialogs, ...). It
 * names the icons the applications use, and caches each icon once created. Subclasses create the
 * icon objects of their technology from the image resources.
 *
 * @param <I> the icon type of the UI technology
 */
public abstract class AbstractIconFactory<I>
{
  protected AbstractIconFactory()
  {
  }

  /**
   * Creates the icon of the given category, image name, type (<code>null</code> for the standard
   * icon) and size.
   */
  protected abstract I createIcon(Category category, String imagename, IconType type, int size);

  /**
   * Creates an icon of the Eclipse platform, named by its key.
   */
  protected abstract I createEclipseStandardIcon(String imagename);

  /**
   * Creates an icon from a plug-in, named as <code>pluginId/imagePath</code>.
   */
  protected abstract I createPluginIcon(String imagename);

  /**
   * @return the cache of the icons this factory has created, by key
   */
  protected abstract Map<String, I> getIconCache();

  protected I getIconInternal(Category category, String imagename, Size size)
  {
    return getIconInternal(category, imagename, null, size);
  }

  /**
   * Returns the cached icon, or creates and caches it. An icon that could not be created
   * (<code>null</code>) is not cached, so the next call tries again.
   */
  protected I getIconInternal(Category category, String imagename, IconType type, Size size)
  {
    String key = category.getKey() + "_" + imagename + "_" + (type == null ? "" : type.getStringRepresentation())
            + "_" + size.getSize();
    Map<String, I> cache = getIconCache();
    I icon = cache.get(key);
    if (icon == null)
    {
      icon = createIcon(category, imagename, type, size.getSize());
      if (icon != null)
      {
        cache.put(key, icon);
      }
    }
    return icon;
  }

  public I getError(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "error", size);
  }

  public I getAbout(Size size)
  {
    return getIconInternal(Category.APPLICATION_BASICS, "about", size);
  }

  public I getIvyProcess16()
  {
    return getIconInternal(Category.IVY_GENERAL, "process", Size.SIZE_16);
  }

  public I getIvyProcessNew16()
  {
    return getIconInternal(Category.IVY_GENERAL, "process_new", Size.SIZE_16);
  }

  public I getIvyWebServiceProcess16()
  {
    return getIconInternal(Category.IVY_GENERAL, "webservice_process", Size.SIZE_16);
  }

  public I getIvyCallableProcess16()
  {
    return getIconInternal(Category.IVY_GENERAL, "callable_process", Size.SIZE_16);
  }

  public I getIvyUserDialog16()
  {
    return getIconInternal(Category.IVY_GENERAL, "userdialog", Size.SIZE_16);
  }

  public I getIvyRichDialog16()
  {
    return getIconInternal(Category.IVY_GENERAL, "richdialog", Size.SIZE_16);
  }
}
