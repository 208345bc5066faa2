/*
 * Supplies a two-level tree to a JFace viewer: an IWebserviceConfigs container whose children are
 * its web service configurations, which are leaves. The container is the root element, and
 * getParent maps each configuration back to whatever input the viewer last set through
 * inputChanged.
 */
package ch.veltavan.ivy.designer.webserviceui.internal.editor;

import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigs;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class WebServiceTreeContentProvider implements ITreeContentProvider
{

  /**
   * Set on every input change. Until then, getParent returns null even for configurations.
   */
  private Object rootElement;

  @Override
  public Object[] getChildren(Object parentElement)
  {
    if (parentElement instanceof IWebserviceConfigs)
    {
      IWebserviceConfigs iWebserviceConfigs = (IWebserviceConfigs) parentElement;
      return iWebserviceConfigs.getWebServiceConfigurations().toArray();
    }
    // Configurations and any other objects have no children.
    return new Object[0];
  }

  @Override
  public Object getParent(Object element)
  {
    if (element instanceof IWebServiceConfig)
    {
      // The same root is returned for every configuration, without checking that it actually
      // contains that configuration.
      return this.rootElement;
    }
    return null;
  }

  @Override
  public boolean hasChildren(Object element)
  {
    if (element instanceof IWebserviceConfigs)
    {
      return !((IWebserviceConfigs) element).getWebServiceConfigurations().isEmpty();
    }
    return false;
  }

  @Override
  public Object[] getElements(Object inputElement)
  {
    if (inputElement instanceof IWebserviceConfigs)
    {
      return getChildren(inputElement);
    }
    return new Object[0];
  }

  @Override
  public void dispose()
  {
  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
  {
    this.rootElement = newInput;
  }
}
