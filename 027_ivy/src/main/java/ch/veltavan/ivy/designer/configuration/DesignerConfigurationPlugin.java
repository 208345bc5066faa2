/*
 * Declares the plugin's id and a holder of image descriptors that are loaded from this bundle's
 * icons folder.
 */
package ch.veltavan.ivy.designer.configuration;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DesignerConfigurationPlugin extends AbstractUIPlugin
{
  public static final String PLUGIN_ID = "ch.veltavan.ivy.designer.configuration";

  /**
   * The descriptors are looked up once, when this nested class is first initialized.
   */
  public static class Icons {
    public static final ImageDescriptor REFRESH = load("icons/refresh.gif");
    public static final ImageDescriptor ZOOM = load("icons/zoom_in.gif");
    public static final ImageDescriptor LAYOUT = load("icons/aligncenter.gif");
    public static final ImageDescriptor LIBRARY = load("icons/library.png");
    public static final ImageDescriptor GRAPH = load("icons/projectGraph.png");
    public static final ImageDescriptor SHOW_WITH_EDITOR = load("icons/showWithLibraryEditor.png");

    private static ImageDescriptor load(String imageName)
    {
      // orElse(null) makes an image that cannot be found a null constant instead of an error.
      return ResourceLocator.imageDescriptorFromBundle(PLUGIN_ID, imageName).orElse(null);
    }
  }
}
