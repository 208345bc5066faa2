/*
 * Reads the attributes declared for a page element through its property source. A shared instance
 * is re-pointed at a new element on each getInstance call. Both queries build a fresh
 * AttributePropertySource from the element's adapter, or from a plain XML property source when no
 * adapter exists. They then read attribute ids as strings, or the page descriptor matching one id.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.context;

import ch.veltavan.ivy.designer.webeditor.editors.properties.attributes.AttributePropertySource;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.properties.DesignerPropertyTool;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.ui.internal.properties.XMLPropertySource;
import org.w3c.dom.Element;

public final class PropertyPageDescriptorQuery {

  /**
   * A single shared instance; getInstance overwrites sourceElement, so a reference kept earlier
   * answers for whichever element was passed last.
   */
  private static PropertyPageDescriptorQuery instance;
  private Element sourceElement;

  public static PropertyPageDescriptorQuery getInstance(Element sourceElement) {
    if (instance == null) {
      instance = new PropertyPageDescriptorQuery();
    }
    instance.setSourceElement(sourceElement);
    return instance;
  }

  private void setSourceElement(Element object) {
    this.sourceElement = object;
  }

  /**
   * Ids become strings through String.valueOf; with no property source the result is an empty
   * list, never null.
   */
  public List<String> getAllAttributes() {
    ArrayList<String> attrs = new ArrayList<>();
    AttributePropertySource attributeSource = getAttributePropertySource();
    if (attributeSource != null) {
      for (IPropertyDescriptor definedAttribute : attributeSource.getPropertyDescriptors()) {
        attrs.add(String.valueOf(definedAttribute.getId()));
      }
      return attrs;
    }
    return attrs;
  }

  /**
   * The page descriptor of the attribute: the element's property descriptor of that id when it is
   * one (it tells the value type), else null.
   */
  public IPropertyPageDescriptor buildDescriptorFor(String attributeName) {
    AttributePropertySource attributeSource = getAttributePropertySource();
    if (attributeSource != null) {
      for (IPropertyDescriptor descriptor : attributeSource.getPropertyDescriptors()) {
        // A descriptor with the right id that is not a page descriptor does not end the loop; the
        // search continues with later descriptors.
        if (attributeName.equals(String.valueOf(descriptor.getId())) && descriptor instanceof IPropertyPageDescriptor pageDescriptor) {
          return pageDescriptor;
        }
      }
    }
    return null;
  }

  /**
   * Returns null only when DesignerPropertyTool finds no element node; otherwise the adapter is
   * used, or an XMLPropertySource when the adapter is missing.
   */
  private AttributePropertySource getAttributePropertySource() {
    IPropertySource propertySource = null;
    Element model = DesignerPropertyTool.getElementNode(sourceElement);
    if (model != null) {
      // The node must implement INodeNotifier, or this cast throws.
      propertySource = (IPropertySource) ((INodeNotifier) model).getAdapterFor(IPropertySource.class);
      if (propertySource == null) {
        propertySource = new XMLPropertySource((INodeNotifier) model);
      }
    }
    if (propertySource != null) {
      return new AttributePropertySource(model, propertySource);
    }
    return null;
  }

}
