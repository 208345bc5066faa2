/*
 * Adapts a DOM tag element for the Eclipse properties view. The element itself is the editable
 * value. Descriptors and the reading, setting and resetting of property values all go to the
 * wrapped property source.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.attributes;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.w3c.dom.Element;

/**
 * The attributes of a tag element of the page, as given by the property source of its node.
 */
public class AttributePropertySource implements IPropertySource
{
  private final Element element;
  private final IPropertySource source;

  public AttributePropertySource(Element element, IPropertySource source)
  {
    this.element = element;
    this.source = source;
  }

  @Override
  public Object getEditableValue()
  {
    // Callers asking for the editable value get the DOM element, not the delegate source.
    return element;
  }

  @Override
  public IPropertyDescriptor[] getPropertyDescriptors()
  {
    // Whatever attributes the wrapped source describes are the rows shown; nothing is added or
    // filtered here.
    return source.getPropertyDescriptors();
  }

  @Override
  public Object getPropertyValue(Object id)
  {
    return source.getPropertyValue(id);
  }

  @Override
  public boolean isPropertySet(Object id)
  {
    return source.isPropertySet(id);
  }

  @Override
  public void resetPropertyValue(Object id)
  {
    source.resetPropertyValue(id);
  }

  @Override
  public void setPropertyValue(Object id, Object value)
  {
    source.setPropertyValue(id, value);
  }
}
