/*
 * Creates SWT images for the selection rows and owns the ones made from image descriptors: each
 * descriptor's image is created once on the parent's display, cached, and disposed in dispose.
 * Decorator images come from DecoratorImage and are not cached here.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.search;

import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.icons.decorator.DecoratorImage;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Composite;

public class ImageProvider {
  private final IconFactory iconFactory;
  private final Map<ImageDescriptor, Image> cache = new HashMap<>();
  private final Composite parent;

  public ImageProvider(Composite parent) {
    this.parent = parent;
    iconFactory = IconFactory.get(parent);
  }

  public Image getImage(ImageDescriptor descriptor) {
    // Images are keyed by descriptor, so repeated calls return the same image object instead of
    // allocating new ones.
    return cache.computeIfAbsent(descriptor, desc -> descriptor.createImage(parent.getDisplay()));
  }

  public IconFactory getIconFactory() {
    return iconFactory;
  }

  /**
   * The small form of the decorator that the URI addresses, resolved against the project; the
   * default image when the URI is missing or resolves to nothing.
   */
  public Image getDecoratorImage(IProject project, URI decoratorUri, Image defaultImage) {
    if (decoratorUri == null) {
      return defaultImage;
    }
    // Builds the small form of the decorator, resolved with the project's name; a null icon falls
    // back to defaultImage.
    Image icon = DecoratorImage.uri(decoratorUri).small().absolute(project::getName).toDecorator().icon();
    return icon == null ? defaultImage : icon;
  }

  public Image getSeparatorImage() {
    return getImage(JavaPluginImages.DESC_OBJS_TYPE_SEPARATOR);
  }

  public void dispose() {
    // Cached images must not be used after this call.
    cache.values().forEach(Resource::dispose);
  }
}
