/*
 * Labels web service configurations in a tree with their name and an icon. A configuration that
 * declares an icon URI gets that image, resolved as a file relative to the given project and then
 * decorated. Configurations without an icon, and every other element, get the standard 16-pixel
 * web service icon. Listener registration is ignored and every property counts as affecting the
 * label.
 */
package ch.veltavan.ivy.designer.webserviceui.internal.editor;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.decorator.ImageFileResolver;
import ch.veltavan.ivy.designer.decorator.ResourceFileDecorator;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceInfo;
import ch.veltavan.swt.icons.IconFactory;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class WebServiceTreeTableLabelProvider implements ILabelProvider
{

  /**
   * Used only to resolve relative icon URIs into workspace files.
   */
  private final Project project;

  public WebServiceTreeTableLabelProvider(Project project)
  {
    this.project = project;
  }

  @Override
  public Image getImage(Object element)
  {
    if (element instanceof IWebServiceConfig)
    {
      IWebServiceInfo info = ((IWebServiceConfig)element).getWebServiceInfo();
      URI iconUri = info.getIcon();
      if (iconUri != null)
      {
        IFile image = ImageFileResolver.resolveImage(this.project, iconUri);
        // A new decorator is built on every call. No image is cached here.
        return new ResourceFileDecorator(image).icon();
      }
      else
      {
        return (Image) IconFactory.get().getIvyWebService(Size.SIZE_16);
      }
    }
    return (Image) IconFactory.get().getIvyWebService(Size.SIZE_16);
  }

  @Override
  public String getText(Object element)
  {
    if (element instanceof IWebServiceConfig)
    {
      IWebServiceConfig iWebServiceConfig = (IWebServiceConfig) element;
      return iWebServiceConfig.getName();
    }
    // Elements that are not configurations get empty text but still the default icon.
    return "";
  }

  @Override
  public void addListener(ILabelProviderListener listener)
  {
  }

  @Override
  public void dispose()
  {
  }

  @Override
  public boolean isLabelProperty(Object element, String property)
  {
    // Any property change on an element makes the viewer refresh its label.
    return true;
  }

  @Override
  public void removeListener(ILabelProviderListener listener)
  {
  }

}
