/*
 * Builds ULCIcon objects for the generic AbstractIconFactory from resource URLs, and keeps a map
 * of icons as an ApplicationContext attribute. The class is used only through SINGLETON, because
 * the constructor is private. The icon map lives in the context rather than in this object, so
 * each application context sees its own map.
 */
package ch.veltavan.ivy.richdialog.icons;

import ch.veltavan.icons.AbstractIconFactory;
import ch.veltavan.icons.Category;
import ch.veltavan.icons.IconResource;
import ch.veltavan.icons.IconType;

import com.solvozo.base.application.ApplicationContext;
import com.solvozo.base.application.util.ULCIcon;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;

/**
 * Provides icons
 */
public class IconFactory extends AbstractIconFactory<ULCIcon>
{
  /** The singleton. */
  public static final IconFactory SINGLETON = new IconFactory();

	/**
	 * Context attribute key for the icon map: the fully qualified class name plus ".ICON_FACTORY".
	 */
	private static final String ICON_CACHE = IconFactory.class.getName() + ".ICON_FACTORY";

	/**
	 * Private constructor for singleton.
	 */
	private IconFactory()
	{
	  super();
	}

	@Override
	protected ULCIcon createIcon(Category category, String imagename, IconType type, int size)
	{
    // IconResource turns category, image name, type and size into a URL, and the icon is created
    // from that URL.
    return new ULCIcon(IconResource.getURL(category, imagename, type, size));
	}

	@Override
	protected ULCIcon createEclipseStandardIcon(String imagename)
	{
	  throw new NotImplementedException("The method createEclipseStandardIcon is not implemented");
	}

	@Override
	protected ULCIcon createPluginIcon(String imagename)
	{
    throw new NotImplementedException("The method createPluginIcon is not implemented");
  }

  protected Map<String, ULCIcon> getIconCache()
  {
    // The map is created lazily when it is first requested in a context. Later calls find the
    // attribute set and skip this step.
    if (ApplicationContext.getAttribute(ICON_CACHE) == null)
    {
      ApplicationContext.setAttribute(ICON_CACHE, new HashMap<String, ULCIcon>(), true);
    }
    // Reads the attribute again, so the caller always gets the map that the context currently
    // holds.
    return (Map<String, ULCIcon>)ApplicationContext.getAttribute(ICON_CACHE);
  }
}
