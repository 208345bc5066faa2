/*
 * Turns icon ids into BPMN icons and keeps each one in a cache after it is first built. Only ids
 * that start with the "@|" prefix are built on a cache miss. Extensible extensions are asked
 * first, then standard extensions, then the library factory as a fallback. The resolver is also
 * the icon factory handed to each extension. start fills the extension lists, so until it runs
 * only the library fallback is used; stop empties the lists and the cache.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.awtExt.bpmnIcons.BpmnIconFactory;
import ch.veltavan.awtExt.bpmnIcons.EventTypes;
import ch.veltavan.awtExt.bpmnIcons.ISimpleBpmnIcon;
import ch.veltavan.awtExt.icons.BpmnIcon;
import ch.veltavan.ivy.components.streamer.in.IIconResolver;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.process.element.IBpmnIconFactory;
import ch.veltavan.ivy.process.element.IExtensibleStandardProcessElementExtension;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.swing.Icon;

import org.eclipse.core.runtime.IProgressMonitor;

@Singleton
public class StandardIconResolver implements IIconResolver, IBpmnIconFactory
{
  public static final String STANDARD_MODULE_PREFIX = "@|";

  /**
   * Cache keyed by the full id, prefix included. Only prefixed ids are ever stored, so an
   * unprefixed id that is not cached yields null from getIcon.
   */
  private HashMap<String, BpmnIcon> iconMap = new HashMap<>();

  private IIvyExtensionPointManager extensionPointManager;
  private List<IStandardProcessElementExtension> standardExtensions = Collections.emptyList();
  private List<IExtensibleStandardProcessElementExtension> extensibleStandardExtensions = Collections.emptyList();

  @Inject
  public StandardIconResolver(IIvyExtensionPointManager _extensionPointManager)
  {
    extensionPointManager = _extensionPointManager;
  }

  @Override
  public BpmnIcon getIcon(String iconId)
  {
    BpmnIcon icon = iconMap.get(iconId);
    // A cache miss on an id without the prefix returns null and stores nothing.
    if (icon == null && iconId.startsWith(STANDARD_MODULE_PREFIX))
    {
      icon = createBpmnIcon(iconId);
      iconMap.put(iconId, icon);
    }
    return icon;
  }

  private BpmnIcon createBpmnIcon(String iconId)
  {
    // Strips the prefix, so "@|Foo" gives the name "Foo". The stored BpmnIcon still carries the
    // full id.
    String iconName = iconId.substring(STANDARD_MODULE_PREFIX.length());
    // The first extension that returns a non-null icon wins, and extensible extensions take
    // priority over standard ones. The cast assumes every icon an extension returns is an
    // ISimpleBpmnIcon.
    for (IExtensibleStandardProcessElementExtension extension : extensibleStandardExtensions)
    {
      // Extensions build their icon through this factory, which makes BPMN icons.
      ISimpleBpmnIcon icon = (ISimpleBpmnIcon) extension.createBpmnIcon(this, iconName);
      if (icon != null)
      {
        return new BpmnIcon(iconId, icon);
      }
    }

    for (IStandardProcessElementExtension extension : standardExtensions)
    {
      @SuppressWarnings("deprecation")
      ISimpleBpmnIcon standardIcon = (ISimpleBpmnIcon) extension.createBpmnIcon(this, iconName);
      if (standardIcon != null)
      {
        return new BpmnIcon(iconId, standardIcon);
      }
    }

    // No extension knew the name, so the library builds an icon from the bare name.
    return new BpmnIcon(iconId, BpmnIconFactory.createIcon(iconName));
  }

  public void start(IProgressMonitor monitor) throws Exception
  {
    try
    {
      standardExtensions = extensionPointManager.getExtensions(IStandardProcessElementExtension.class);
      extensibleStandardExtensions = extensionPointManager.getExtensions(IExtensibleStandardProcessElementExtension.class);
    }
    finally
    {
      // Runs in finally, so the monitor is finished even if an extension lookup throws.
      ch.veltavan.eclipse.util.MonitorUtil.ensureDone(monitor);
    }
  }

  public void stop(IProgressMonitor monitor)
  {
    try
    {
      standardExtensions = null;
      extensibleStandardExtensions = null;
      // Dropping cached icons means the next getIcon rebuilds them from whatever extensions are
      // loaded then.
      iconMap.clear();
    }
    finally
    {
      ch.veltavan.eclipse.util.MonitorUtil.ensureDone(monitor);
    }
  }

  /**
   * The factory methods simply delegate to the library, fixing the event type for start and
   * intermediate events.
   */
  @Override
  public ISimpleBpmnIcon createActivityBpmnIcon(Icon decoratorIcon, boolean wrapDecoratorIcon)
  {
    return BpmnIconFactory.createActivityIcon(decoratorIcon, wrapDecoratorIcon);
  }

  @Override
  public ISimpleBpmnIcon createIntermediateEventBpmnIcon(Icon decoratorIcon)
  {
    return BpmnIconFactory.createEventIcon(EventTypes.INTERMEDIATE_EVENT, decoratorIcon);
  }

  @Override
  public ISimpleBpmnIcon createStartEventBpmnIcon(Icon decoratorIcon)
  {
    return BpmnIconFactory.createEventIcon(EventTypes.START_EVENT, decoratorIcon);
  }
}
