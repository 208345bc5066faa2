/*
 * Supplies the tree text and icon for REST clients in the editor tree. A client is labelled with
 * its name and shown with its own icon when it has one, resolved as an image file in the project.
 * Otherwise it gets the default 16-pixel REST icon, and any other element gets the environment
 * icon and empty text.
 */
package ch.veltavan.ivy.rest.client.ui.internal.editor;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.decorator.ImageFileResolver;
import ch.veltavan.ivy.designer.decorator.ResourceFileDecorator;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.swt.icons.IconFactory;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

class RestClientTreeLabelProvider implements ILabelProvider {
  private final Project project;

  RestClientTreeLabelProvider(Project project) {
    this.project = project;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isLabelProperty(Object element, String property) {
    // Returning true makes the viewer update the label on every property change, whichever
    // property changed.
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public void addListener(ILabelProviderListener listener) {
  }

  /** {@inheritDoc} */
  @Override
  public void removeListener(ILabelProviderListener listener) {
  }

  /** {@inheritDoc} */
  @Override
  public Image getImage(Object element) {
    if (element instanceof IRestClientConfig) {
      IRestClientConfig restClient = (IRestClientConfig) element;
      URI iconUri = restClient.getIcon();
      if (iconUri != null) {
        // A set icon URI is resolved to an image file in the given project and wrapped by
        // ResourceFileDecorator to get the image.
        IFile image = ImageFileResolver.resolveImage(project, iconUri);
        return new ResourceFileDecorator(image).icon();
      }
      // Used when the client has no icon URI, for example after the icon was reset to null.
      return (Image) IconFactory.get().getIvyWebServiceRest(Size.SIZE_16);
    }
    return (Image) IconFactory.get().getEnvironment(Size.SIZE_16);
  }

  /** {@inheritDoc} */
  @Override
  public String getText(Object element) {
    if (element instanceof IRestClientConfig) {
      return ((IRestClientConfig) element).getName();
    }
    // Elements that are not REST client configs get empty text.
    return "";
  }

  /** {@inheritDoc} */
  @Override
  public void dispose() {
    // do nothing
  }

}
