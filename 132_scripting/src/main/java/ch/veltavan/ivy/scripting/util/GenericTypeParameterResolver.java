/*
 * Finds the first type argument behind a field reached from a data class, for example the element
 * type of a List field. resolve first walks a dotted path with resolveChainedField.
 * getGenericTypeOf then takes the field's generic Java type, from the getter's return type or from
 * the reflected field. findGenericParameterForType finally unwraps that type to one parameter.
 */
package ch.veltavan.ivy.scripting.util;

import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyJavaMethod;
import ch.veltavan.ivy.scripting.types.classmembers.impl.BeanPropertyField;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyJavaField;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

import org.apache.commons.lang3.StringUtils;

public class GenericTypeParameterResolver
{

  /**
   * @param ivyClass
   * @param fieldString
   * @return typed class parameter if a class uses generics
   */
  public static Type resolve(IIvyClass<?> ivyClass, String fieldString)
  {
    IIvyField finalField = resolveChainedField(ivyClass, fieldString);
    return resolve(finalField);
  }

  public static Type resolve(IIvyField finalField)
  {
    Type genericType = getGenericTypeOf(finalField);
    return findGenericParameterForType(genericType);
  }

  public static Type getGenericTypeOf(IIvyField finalField)
  {
    // A bean property is typed by its getter only when that getter is a Java method; other getters
    // and other field kinds give null.
    Type type = switch (finalField)
    {
      case BeanPropertyField propertyField ->
      {
        var getter = propertyField.getGetMethod();
        yield getter instanceof IIvyJavaMethod m ? m.getJavaMethod().getGenericReturnType() : null;
      }
      case IvyJavaField javaField -> javaField.getJavaField().getGenericType();
      default -> null;
    };
    return type;
  }

  public static Type findGenericParameterForType(Type type)
  {
    // Null or plain Object ends the recursion with no parameter.
    if (type == null || type == Object.class)
    {
      return null;
    }
    return switch(type)
    {
      case ParameterizedType pt ->
      {
        // Only the first type argument is inspected, so Map<K,V> gives K. A wildcard such as
        // List<?> falls back to the raw class, whose first type variable then resolves to its
        // bound, giving Object for List.
        Type typeArg = pt.getActualTypeArguments()[0];
        yield typeArg instanceof WildcardType
          ? findGenericParameterForType(pt.getRawType()) : typeArg;
      }
      case TypeVariable<?> tv ->
      {
        // An unresolved variable becomes its first declared bound; for T extends Number the result
        // is Number.
        Type[] bounds = tv.getBounds();
        yield (bounds != null && bounds.length > 0) ? bounds[0] : null;
      }
      case Class<?> cls ->
      {
        // A raw generic class resolves its first type variable. A non-generic class is retried on
        // its generic superclass, so a class extending ArrayList<String> gives String, while a
        // chain that ends at Object gives null.
        TypeVariable<?>[] params = cls.getTypeParameters();
        yield (params != null && params.length > 0)
                ? findGenericParameterForType(params[0])
                : findGenericParameterForType(cls.getGenericSuperclass());
      }
      default -> null;
    };
  }

  /**
   * Resolves a chained field expression like "data.deliveryAddress.country" using IIvyClass.getField().
   */
  public static IIvyField resolveChainedField(IIvyClass<?> rootClass, String dataClassField)
  {
    // The path must start with the literal prefix data. For data.deliveryAddress.country, the loop
    // looks up deliveryAddress on the root class, then country on that field's type.
    if (!dataClassField.startsWith("data."))
    {
      throw new IllegalArgumentException("Invalid dataClassField format: " + dataClassField);
    }
    String fieldPath = StringUtils.substringAfter(dataClassField, "data.");
    String[] parts = fieldPath.split("\\.");
    IIvyClass<?> currentClass = rootClass;
    IIvyField finalField = null;
    for (String part : parts)
    {
      finalField = currentClass.getField(part);
      if (finalField == null)
      {
        throw new IllegalArgumentException("Field not found: " + part + " in class " + currentClass.getName());
      }
      // The type of each field found becomes the class searched for the next part.
      currentClass = finalField.getType();
    }
    // Reached when the path splits into no parts. For example, data... leaves only dots, and split
    // turns that into an empty array.
    if (finalField == null)
    {
      throw new IllegalStateException("Could not resolve final field for: " + dataClassField);
    }
    return finalField;
  }
}
