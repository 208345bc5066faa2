/*
 * Builds the read-only property list for a process element in three groups: a Type group with the
 * model and pid entries, a group named after the element's public interface holding the getters
 * from EntityPropertiesProvider, and a Diagram group with name, description and, for node
 * elements, shape. Each descriptor's id is the element, its PID or a Method, and getPropertyValue
 * picks how to produce the value from the type of that id.
 */
package ch.veltavan.ivy.designer.process.ui.inscription.view.element;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.element.ProcessElement;
import ch.veltavan.ivy.process.model.value.PID;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

class ElementPropertySource extends UnmodifiablePropertySource
{
  static final String CATEGORY_DIAGRAM = "Diagram";
  static final String CATEGORY_TYPE = "Type";
  private BaseElement element;
  private Class<? extends BaseElement> interfaceType;

  @SuppressWarnings("unchecked")
  ElementPropertySource(BaseElement element)
  {
    this.element = element;

    // When the factory maps no public type for the element's underlying object, ProcessElement is
    // used, so getters are then resolved against that more general interface.
    Class<? extends BaseElement> publicType = ProcessElementFactory.getTypeFor(element.getLegacyAPI().getZObject());
    if (publicType != null)
    {
      interfaceType = publicType;
    }
    else
    {
      interfaceType = ProcessElement.class;
    }
  }

  @Override
  public IPropertyDescriptor[] getPropertyDescriptors()
  {
    List<IPropertyDescriptor> descriptors = new ArrayList<>();

    for (PropertyDescriptor property : getTypeDescriptors())
    {
      // Puts model and pid under the Type category, which the section's sorter ranks before
      // Diagram.
      property.setCategory(CATEGORY_TYPE);
      descriptors.add(property);
    }

    descriptors.addAll(new EntityPropertiesProvider(interfaceType).getProperties());
    descriptors.addAll(getDiagramProperties());

    return descriptors.toArray(new IPropertyDescriptor[descriptors.size()]);
  }

  private Collection<? extends IPropertyDescriptor> getDiagramProperties()
  {
    List<PropertyDescriptor> properties = new ArrayList<>();

    properties.add(describeMethod("getName"));
    properties.add(describeMethod("getDescription"));
    if (NodeElement.class.isAssignableFrom(interfaceType))
    {
      properties.add(describeMethod("getShape"));
    }

    for (PropertyDescriptor property : properties)
    {
      property.setCategory(CATEGORY_DIAGRAM);
    }
    return properties;
  }

  @SuppressWarnings("unchecked")
  private MethodPropertyDescriptor describeMethod(String name)
  {
    try
    {
      // getMethod also finds inherited public methods, so getName declared on a parent interface
      // still resolves; a missing method aborts building the whole list with a RuntimeException.
      Method method = interfaceType.getMethod(name);
      return new MethodPropertyDescriptor(method);
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Failed to resolve method '"+name+"' from "+interfaceType, ex);
    }
  }

  private List<TextPropertyDescriptor> getTypeDescriptors()
  {
    return Arrays.asList(new TextPropertyDescriptor(element, "model"),
            new TextPropertyDescriptor(element.getPid(), "pid"));
  }

  @SuppressWarnings("unchecked")
  @Override
  public Object getPropertyValue(Object id)
  {
    // The model entry's id is the element itself, and it is shown as the interface and
    // implementation simple names joined by an arrow.
    if (id instanceof BaseElement)
    {
      Class<? extends BaseElement> implType = (Class<? extends BaseElement>) element.getClass();
      return interfaceType.getSimpleName()+" -> "+implType.getSimpleName();
    }
    if (id instanceof PID)
    {
      return ((PID) id).getRawPid();
    }
    if (id instanceof Method)
    {
      return MethodPropertyDescriptor.getValue((Method) id, element);
    }
    return null;
  }
}
