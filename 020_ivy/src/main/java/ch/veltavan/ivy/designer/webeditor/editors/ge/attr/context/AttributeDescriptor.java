/*
 * Describes one editable attribute of a DOM element: the element and attribute name, a hint text,
 * the smart button classes to attach and an optional editor class name. The value is read from the
 * element on each call, so it reflects later changes.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.context;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

public class AttributeDescriptor
{
  private Element fSourceElement;
  private String fAttributeName;
  private List<Class<?>> fSmartButtonClasses;
  private String fHint;
  private String fEditor;
  
  public AttributeDescriptor(Element element, String attribute, String hint, List<Class<?>> action, String editor)
  {
    fSourceElement = element;
    fAttributeName = attribute;
    fHint = hint;
    fSmartButtonClasses = action;
    fEditor = editor;
  }
  
  public Element getSourceElement()
  {
    return fSourceElement;
  }
  
  public String getAttributeName()
  {
    return fAttributeName;
  }
  
  public List<Class<?>> getSmartButtonClasses()
  {
    return fSmartButtonClasses;
  }
  
  public String getAttributeValue()
  {
    return fSourceElement.getAttribute(fAttributeName);
  }
  
  public String getHint()
  {
    return fHint;
  }
  
  public String getEditor()
  {
    return fEditor;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    // Equality uses only the element and the attribute name. The hint, editor and smart buttons
    // are ignored, so two descriptors for the same attribute of the same element are equal.
    if (obj instanceof AttributeDescriptor)
    {
      AttributeDescriptor target = (AttributeDescriptor) obj;
      if (
        Objects.equals(fSourceElement, target.fSourceElement)
        &&
        StringUtils.equals(fAttributeName, target.fAttributeName))
      {
        return true;
      }
      return false;
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    return fSourceElement.hashCode() & fAttributeName.hashCode();
  }
}
