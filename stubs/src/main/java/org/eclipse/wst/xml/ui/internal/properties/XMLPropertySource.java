// Stand-in for the Eclipse XML tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.xml.ui.internal.properties;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/** The attributes of an element as properties: one text property per attribute. */
public class XMLPropertySource implements IPropertySource
{
  private final Element element;

  public XMLPropertySource(INodeNotifier target)
  {
    this.element = (Element) target;
  }

  @Override
  public Object getEditableValue()
  {
    return element;
  }

  /**
   * Only attributes the element already has become descriptors here, each a plain text property;
   * the WST class also offers attributes that the element's content model declares, with combo
   * editors for enumerated values.
   */
  @Override
  public IPropertyDescriptor[] getPropertyDescriptors()
  {
    NamedNodeMap attributes = element.getAttributes();
    IPropertyDescriptor[] descriptors = new IPropertyDescriptor[attributes.getLength()];
    for (int i = 0; i < descriptors.length; i++)
    {
      String name = attributes.item(i).getNodeName();
      descriptors[i] = new TextPropertyDescriptor(name, name);
    }
    return descriptors;
  }

  @Override
  public Object getPropertyValue(Object id)
  {
    String name = String.valueOf(id);
    return element.hasAttribute(name) ? element.getAttribute(name) : null;
  }

  @Override
  public boolean isPropertySet(Object id)
  {
    return element.hasAttribute(String.valueOf(id));
  }

  @Override
  public void resetPropertyValue(Object id)
  {
    element.removeAttribute(String.valueOf(id));
  }

  @Override
  public void setPropertyValue(Object id, Object value)
  {
    if (value == null || value.toString().isEmpty())
    {
      element.removeAttribute(String.valueOf(id));
    }
    else
    {
      element.setAttribute(String.valueOf(id), value.toString());
    }
  }
}
