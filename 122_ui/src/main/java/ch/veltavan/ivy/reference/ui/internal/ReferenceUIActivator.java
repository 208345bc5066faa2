package ch.veltavan.ivy.reference.ui.internal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Plug-in of the reference views.
 */
public class ReferenceUIActivator extends AbstractUIPlugin
{
  public final static String PLUGIN_ID = "ch.veltavan.ivy.reference.ui";

  /**
   * @param path path of an image inside this plug-in, e.g. <code>icons/references.gif</code>
   * @return the image; null if the plug-in has no such image
   */
  public static ImageDescriptor getImageDescriptor(String path)
  {
    return ResourceLocator.imageDescriptorFromBundle(PLUGIN_ID, path).orElse(null);
  }
}
