/*
 * Builds image descriptors for files in the /icons folder at the root of this class's classpath,
 * looked up through this class.
 */
package ch.veltavan.ivy.designer.rule.ui.util;

import org.eclipse.jface.resource.ImageDescriptor;

public final class ImageDescriptorFactory
{ 
  private ImageDescriptorFactory()
  {
  }

  public static ImageDescriptor createFromFile(String filename)
  {
    return ImageDescriptor.createFromFile(ImageDescriptorFactory.class, "/icons/"+filename);
  }
}
