/*
 * Resolves the types that EL reads, not values. getType answers only for a readable bean property
 * whose getter's generic return type is an array or a collection with one type argument. It
 * returns the element class and marks the property as resolved. In every other case it returns
 * null without marking the property, so the next resolver in the chain decides. getValue never
 * resolves anything, and the resolver reports every property as read-only.
 */
package ch.veltavan.ivy.dialog.form.validation.component;

import java.beans.FeatureDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELResolver;

/**
 * Gives, as the type of a bean property that holds a collection or an array, the type of its
 * elements: List&lt;Person&gt; gives Person. Other properties are left to the next resolver.
 */
public class FormElGenericTypeResolver extends ELResolver {

  @Override
  public Object getValue(ELContext context, Object base, Object property) {
    return null;
  }

  @Override
  public Class<?> getType(ELContext context, Object base, Object property) {
    if (base == null || property == null) {
      return null;
    }
    try {
      // Only properties that have a getter count. The first descriptor whose name equals the
      // property's string form is used.
      var descriptor = Arrays.stream(Introspector.getBeanInfo(base.getClass()).getPropertyDescriptors())
              .filter(d -> d.getName().equals(property.toString()) && d.getReadMethod() != null)
              .findFirst();
      if (descriptor.isEmpty()) {
        return null;
      }
      // The generic return type is used because the erased return type would lose the type
      // argument, e.g. Person in List<Person>.
      var elementType = elementType(descriptor.get().getReadMethod().getGenericReturnType());
      if (elementType != null) {
        // The property is marked as resolved only when an element type was found. Otherwise later
        // resolvers still get their turn.
        context.setPropertyResolved(true);
      }
      return elementType;
    } catch (IntrospectionException ex) {
      // A bean that cannot be introspected is handled like an unknown property.
      return null;
    }
  }

  /**
   * Some examples: Person[] gives Person, List<Person> gives Person, and List<List<String>> gives
   * List. A type argument that is neither a class nor a parameterized type, such as a wildcard or
   * a type variable, gives null.
   */
  private static Class<?> elementType(Type type) {
    if (type instanceof Class<?> cl && cl.isArray()) {
      return cl.getComponentType();
    }
    if (type instanceof ParameterizedType pt && pt.getRawType() instanceof Class<?> raw
            && Collection.class.isAssignableFrom(raw) && pt.getActualTypeArguments().length == 1) {
      var arg = pt.getActualTypeArguments()[0];
      if (arg instanceof Class<?> cl) {
        return cl;
      }
      if (arg instanceof ParameterizedType argType && argType.getRawType() instanceof Class<?> cl) {
        return cl;
      }
    }
    return null;
  }

  @Override
  public void setValue(ELContext context, Object base, Object property, Object value) {
  }

  @Override
  public boolean isReadOnly(ELContext context, Object base, Object property) {
    return true;
  }

  @Override
  public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
    return null;
  }

  @Override
  public Class<?> getCommonPropertyType(ELContext context, Object base) {
    return null;
  }
}
