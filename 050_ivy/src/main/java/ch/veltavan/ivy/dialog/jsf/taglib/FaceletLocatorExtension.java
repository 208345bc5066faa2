/*
 * Loads the taglib locator factories contributed to the jsf.faces.locator extension point of the
 * ch.veltavan.ivy.dialog.jsf.ui plug-in and caches them in a static list. Each configuration
 * element yields one ContributedLocator, which holds an instantiated factory and the optional
 * class name of a locator it replaces. Elements whose class cannot be created are logged and
 * skipped, so the list can be shorter than the number of elements.
 */
package ch.veltavan.ivy.dialog.jsf.taglib;

import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.AbstractFaceletTaglibLocator;

/**
 * Reads Facelet locator extension point
 */
public class FaceletLocatorExtension
{
  private static final Logger LOGGER = Logger.getClassLogger(FaceletLocatorExtension.class);
  private static final String EXTENSION_ID = "jsf.faces.locator";
  /**
   * Filled on the first getContributions call and reused afterwards; contributions registered
   * later are never read.
   */
  private static List<ContributedLocator> CONTRIBUTIONS;

  private static List<ContributedLocator> readContributions()
  {
    IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
            .getExtensionPoint("ch.veltavan.ivy.dialog.jsf.ui", EXTENSION_ID);
    if (extensionPoint == null)
    {
      LOGGER.error("Failed to read extension point ch.veltavan.ivy.dialog.jsf.ui." + EXTENSION_ID);
      return Collections.emptyList();
    }
    List<ContributedLocator> contributions = new ArrayList<ContributedLocator>();
    for (IExtension ext : extensionPoint.getExtensions())
    {
      for (IConfigurationElement element : ext.getConfigurationElements())
      {
        try
        {
          ContributedLocator contribution = new ContributedLocator();
          contribution.factory = (TaglibLocatorFactory) element.createExecutableExtension("class");
          contribution.replacementFor = element.getAttribute("replaces");
          contributions.add(contribution);
        }
        catch (CoreException ex)
        {
          LOGGER.error("Failed to load locator extension '" + EXTENSION_ID + "'", ex);
        }
      }
    }
    return contributions;
  }

  public static List<ContributedLocator> getContributions()
  {
    // The empty list returned for a missing extension point is cached too, so the lookup is not
    // retried.
    if (CONTRIBUTIONS == null)
    {
      CONTRIBUTIONS = readContributions();
    }
    return CONTRIBUTIONS;
  }

  public interface TaglibLocatorFactory
  {
    AbstractFaceletTaglibLocator createLocator(IProject project);
  }

  public static class ContributedLocator
  {
    public TaglibLocatorFactory factory;
    /**
     * The fully qualified class name of a locator to remove, compared against getClass().getName()
     * of each collected locator.
     */
    public String replacementFor;
  }
}
