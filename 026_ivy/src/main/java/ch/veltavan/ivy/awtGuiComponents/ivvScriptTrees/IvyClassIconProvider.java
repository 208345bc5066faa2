/*
 * Chooses an SWT icon for a script class. getIconSWT first asks the icon providers contributed
 * through an extension point, in the order the registry lists them, and returns the first non-null
 * image. Only if none answers does it fall back to built-in icons, picked by mode and by whether
 * the class has visible instance fields. The provider list and each built-in image are created
 * lazily on first use and kept in static fields, so all callers share the same objects.
 */
package ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.icons.IconDescriptorFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class IvyClassIconProvider
{
  /**
   * Selects the built-in fallback family: PROCESS_DATA uses attribute icons, while PANEL and
   * FUNCTION both use property icons.
   */
  public static enum Mode
  {
    PROCESS_DATA, PANEL, FUNCTION;
  }

  private static final Logger LOGGER = Logger.getPackageLogger(IvyClassIconProvider.class);
  /**
   * Null until the first lookup, then the cached provider list. An empty list is cached too, so a
   * missing registry is not checked again.
   */
  private static List<IIvyClassIconProvider> providers;
  /**
   * Each image is created once on first request and then reused. Every caller gets the same
   * instance, so disposing it would affect all later lookups.
   */
  private static Image complexAttrIconSWT;
  private static Image simpleAttrIconSWT;
  private static Image simplePropertyIconSWT;
  private static Image complexPropertyIconSWT;
  private static Image unknownIconSWT;

  public static Image getIconSWT(IIvyClass<?> ivyClass, Mode mode)
  {
    // Providers are consulted even when ivyClass is null.
    for (IIvyClassIconProvider provider : getIconProviders())
    {
      Image icon = provider.getIconSWT(ivyClass);
      if (icon != null) {
        return icon;
      }
    }
    if (ivyClass != null) {
      // A class with no non-static fields visible at EXPERT level gets the simple icon, and any
      // other class gets the complex one. For example, a class with two visible instance fields in
      // PROCESS_DATA mode gets the attributes icon.
      if (Mode.PROCESS_DATA.equals(mode)) {
        return ivyClass.getVisibleFields(VisibilityLevel.EXPERT, IIvyClass.MemberMode.ONLY_NON_STATIC).isEmpty() ? 
          getSimpleAttrIconSWT() : 
          getComplexAttrIconSWT();
      }
      return ivyClass.getVisibleFields(VisibilityLevel.EXPERT, IIvyClass.MemberMode.ONLY_NON_STATIC).isEmpty() ? 
        getSimplePropertyIconSWT() : 
        getComplexPropertyIconSWT();
    }

    // Reached only when no provider answered and ivyClass is null.
    return getUnknownIconSWT();
  }

  private static Image getSimpleAttrIconSWT() {
    if (simpleAttrIconSWT == null) {
      simpleAttrIconSWT = ((ImageDescriptor)IconDescriptorFactory.SINGLETON.getAttribute16()).createImage();
    }

    return simpleAttrIconSWT;
  }

  private static Image getSimplePropertyIconSWT() {
    if (simplePropertyIconSWT == null) {
      simplePropertyIconSWT = ((ImageDescriptor)IconDescriptorFactory.SINGLETON.getProperty16()).createImage();
    }

    return simplePropertyIconSWT;
  }

  private static Image getComplexPropertyIconSWT() {
    if (complexPropertyIconSWT == null) {
      complexPropertyIconSWT = ((ImageDescriptor)IconDescriptorFactory.SINGLETON.getProperties16()).createImage();
    }

    return complexPropertyIconSWT;
  }

  private static Image getComplexAttrIconSWT() {
    if (complexAttrIconSWT == null) {
      complexAttrIconSWT = ((ImageDescriptor)IconDescriptorFactory.SINGLETON.getAttributes16()).createImage();
    }

    return complexAttrIconSWT;
  }

  private static Image getUnknownIconSWT() {
    if (unknownIconSWT == null) {
      unknownIconSWT = ((ImageDescriptor)IconDescriptorFactory.SINGLETON.getUnknown(Size.SIZE_16)).createImage();
    }

    return unknownIconSWT;
  }
  /**
   * Builds the list on the first call only; later calls return the same list, so extensions added
   * afterwards are not seen.
   */
  private static List<IIvyClassIconProvider> getIconProviders() {
    if (providers == null) {
      providers = createIconProviders();
    }
    return providers;
  }

  private static List<IIvyClassIconProvider> createIconProviders()
  {
    // With no extension registry available the result is an empty list, so only built-in icons are
    // ever returned.
    if (Platform.getExtensionRegistry() == null) {
      return Collections.emptyList();
    }

    List<IIvyClassIconProvider> iconProviders = new ArrayList<>();

    IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("ch.veltavan.ivy.guiComponents.IIvyClassIconProvider");

    // Checked only when assertions are enabled; otherwise a missing extension point fails on the
    // next loop with a NullPointerException.
    assert (extensionPoint != null) : "Variable extensionPoint must not be null";

    for (IExtension extension : extensionPoint.getExtensions()) {
      for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {
        // Elements without a class attribute are skipped. An element whose instantiation throws
        // CoreException is logged and dropped, so one broken contribution does not stop the rest
        // from loading.
        if (configurationElement.getAttribute("class") != null) {
          try {
            IIvyClassIconProvider provider = (IIvyClassIconProvider)WorkbenchPlugin.createExtension(configurationElement, "class");

            iconProviders.add(provider);
          } catch (CoreException ex) {
            LOGGER.error("Cannot instanciate extension", ex);
          }
        }
      }
    }

    return iconProviders;
  }
}
