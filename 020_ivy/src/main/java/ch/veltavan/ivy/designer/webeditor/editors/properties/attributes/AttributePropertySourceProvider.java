/*
 * Wraps the property source of a designer element in an AttributePropertySource. It uses the
 * adapter already registered on the element's node, or builds a new XMLPropertySource when the
 * node has none.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.attributes;

import org.eclipse.jst.pagedesigner.properties.DesignerPropertyTool;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.ui.internal.properties.XMLPropertySource;
import org.w3c.dom.Element;

public class AttributePropertySourceProvider implements IPropertySourceProvider
{
  @Override
  public IPropertySource getPropertySource(Object object)
  {
    IPropertySource source = null;
    Element model = DesignerPropertyTool.getElementNode(object);
    if (model != null)
    {
      source = (IPropertySource) ((INodeNotifier) model).getAdapterFor(IPropertySource.class);
      if (source == null)
      {
        source = new XMLPropertySource((INodeNotifier) model);
      }
    }
    if (source != null)
    {
      return new AttributePropertySource(model, source);
    }
    // Reached only when no element was resolved from the object, so null is returned.
    return source;
  }
}
