/*
 * Exposes a PropertyBasedValueObject as a read-only property source. Each declared no-argument,
 * value-returning method of the object's class becomes one property, and reading that property
 * invokes the method on the object.
 */
package ch.veltavan.ivy.designer.process.ui.inscription.view.element.value;

import ch.veltavan.ivy.designer.process.ui.inscription.view.element.MethodPropertyDescriptor;
import ch.veltavan.ivy.designer.process.ui.inscription.view.element.UnmodifiablePropertySource;
import ch.veltavan.ivy.process.model.element.value.PropertyBasedValueObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class PropertyBaseValueObjectSource extends UnmodifiablePropertySource
{
  private PropertyBasedValueObject config;

  public PropertyBaseValueObjectSource(PropertyBasedValueObject config)
  {
    this.config = config;
  }

  @Override
  public IPropertyDescriptor[] getPropertyDescriptors()
  {
    List<IPropertyDescriptor> properties = new ArrayList<>();
    // getDeclaredMethods covers only methods declared by the concrete class, not inherited ones,
    // and returns them in no fixed order, so the order of the properties is not guaranteed.
    for (Method method : config.getClass().getDeclaredMethods())
    {
      // Only getter-like methods qualify, because a method with parameters or a void return cannot
      // be read as a value.
      if (ArrayUtils.isNotEmpty(method.getParameterTypes()) || method.getReturnType().equals(void.class)
              || method.getName().equals("hashCode")) // prevent issue where hashCode is added as property
      {
        continue;
      }
      properties.add(new MethodPropertyDescriptor(method));
    }
    return properties.toArray(new IPropertyDescriptor[properties.size()]);
  }

  @Override
  public Object getPropertyValue(Object id)
  {
    if (id instanceof Method)
    {
      return MethodPropertyDescriptor.getValue((Method) id, config);
    }
    return null;
  }

}
