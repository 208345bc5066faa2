// Stand-in for an outside JMX annotation library that no registry serves; written from the callers in this tree.
package com.axonivy.jmx;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.ObjectName;
import javax.management.openmbean.ArrayType;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * Maps the java types of annotated members to JMX open types and converts their values: simple values stay,
 * {@link MComposite} objects become {@link CompositeData}, {@link MBean} objects their {@link ObjectName},
 * collections and arrays become arrays, everything else its string.
 */
final class OpenTypes
{
  private static final Map<Class<?>, CompositeType> COMPOSITE_TYPES = new ConcurrentHashMap<>();

  private OpenTypes()
  {
  }

  /** describes how the value of a member is exposed */
  record Mapping(OpenType<?> openType, Class<?> valueType, boolean many)
  {
    Object toOpen(Object value) throws OpenDataException
    {
      if (!many)
      {
        return convert(value, valueType, openType);
      }
      if (value == null)
      {
        return null;
      }
      List<Object> elements = new ArrayList<>();
      if (value instanceof Collection<?> collection)
      {
        elements.addAll(collection);
      }
      else if (value.getClass().isArray())
      {
        for (int pos = 0; pos < Array.getLength(value); pos++)
        {
          elements.add(Array.get(value, pos));
        }
      }
      else
      {
        elements.add(value);
      }
      OpenType<?> elementType = ((ArrayType<?>) openType).getElementOpenType();
      Object result = Array.newInstance(javaClass(elementType), elements.size());
      for (int pos = 0; pos < elements.size(); pos++)
      {
        Array.set(result, pos, convert(elements.get(pos), valueType, elementType));
      }
      return result;
    }

    String className()
    {
      return openType.getClassName();
    }
  }

  static Mapping mapping(AccessibleObject member, Class<?> declaredType)
  {
    Class<?> type = Members.type(member);
    boolean many = type.isArray() && type != byte[].class && type != char[].class
            || Collection.class.isAssignableFrom(type);
    Class<?> valueType;
    if (Members.isSet(declaredType))
    {
      valueType = declaredType;
    }
    else if (many)
    {
      Class<?> element = Members.elementType(member);
      valueType = element == null ? Object.class : element;
    }
    else
    {
      valueType = type;
    }
    OpenType<?> open = openType(valueType);
    if (many)
    {
      try
      {
        return new Mapping(open instanceof SimpleType<?> simple ? ArrayType.getArrayType(simple)
                : new ArrayType<>(1, open), valueType, true);
      }
      catch (OpenDataException ex)
      {
        throw new IllegalStateException(ex);
      }
    }
    return new Mapping(open, valueType, false);
  }

  static OpenType<?> openType(Class<?> type)
  {
    if (type == boolean.class || type == Boolean.class || type == AtomicBoolean.class)
    {
      return SimpleType.BOOLEAN;
    }
    if (type == int.class || type == Integer.class || type == AtomicInteger.class)
    {
      return SimpleType.INTEGER;
    }
    if (type == long.class || type == Long.class || type == AtomicLong.class)
    {
      return SimpleType.LONG;
    }
    if (type == short.class || type == Short.class)
    {
      return SimpleType.SHORT;
    }
    if (type == byte.class || type == Byte.class)
    {
      return SimpleType.BYTE;
    }
    if (type == char.class || type == Character.class)
    {
      return SimpleType.CHARACTER;
    }
    if (type == float.class || type == Float.class)
    {
      return SimpleType.FLOAT;
    }
    if (type == double.class || type == Double.class)
    {
      return SimpleType.DOUBLE;
    }
    if (type == BigDecimal.class)
    {
      return SimpleType.BIGDECIMAL;
    }
    if (type == BigInteger.class)
    {
      return SimpleType.BIGINTEGER;
    }
    if (Date.class.isAssignableFrom(type))
    {
      return SimpleType.DATE;
    }
    if (type == ObjectName.class || type.isAnnotationPresent(MBean.class))
    {
      return SimpleType.OBJECTNAME;
    }
    if (type.isAnnotationPresent(MComposite.class))
    {
      return compositeType(type);
    }
    if (type == void.class || type == Void.class)
    {
      return SimpleType.VOID;
    }
    return SimpleType.STRING;
  }

  private static CompositeType compositeType(Class<?> type)
  {
    CompositeType known = COMPOSITE_TYPES.get(type);
    if (known != null)
    {
      return known;
    }
    List<Item> items = items(type);
    MComposite composite = type.getAnnotation(MComposite.class);
    String name = composite.value().isEmpty() ? type.getName() : composite.value();
    String description = composite.description().isEmpty() ? name : composite.description();
    String[] names = new String[items.size()];
    String[] descriptions = new String[items.size()];
    OpenType<?>[] types = new OpenType<?>[items.size()];
    for (int pos = 0; pos < items.size(); pos++)
    {
      names[pos] = items.get(pos).name();
      descriptions[pos] = items.get(pos).description();
      types[pos] = items.get(pos).mapping().openType();
    }
    try
    {
      CompositeType compositeType = new CompositeType(name, description, names, descriptions, types);
      COMPOSITE_TYPES.put(type, compositeType);
      return compositeType;
    }
    catch (OpenDataException ex)
    {
      throw new IllegalStateException("Cannot describe composite " + type.getName(), ex);
    }
  }

  private record Item(String name, String description, AccessibleObject member, Mapping mapping)
  {
  }

  private static List<Item> items(Class<?> type)
  {
    List<Item> items = new ArrayList<>();
    List<String> names = new ArrayList<>();
    for (AccessibleObject member : Members.of(type))
    {
      MItem item = member.getAnnotation(MItem.class);
      if (item == null)
      {
        continue;
      }
      String name = item.name().isEmpty() ? Members.name(member) : item.name();
      if (names.contains(name))
      {
        continue;
      }
      names.add(name);
      String description = item.description().isEmpty() ? name : item.description();
      items.add(new Item(name, description, member, mapping(member, item.type())));
    }
    return items;
  }

  private static Object convert(Object value, Class<?> valueType, OpenType<?> openType) throws OpenDataException
  {
    if (value == null)
    {
      return null;
    }
    if (openType instanceof CompositeType compositeType)
    {
      Map<String, Object> values = new java.util.HashMap<>();
      for (Item item : items(valueType.isInstance(value) ? valueType : value.getClass()))
      {
        try
        {
          values.put(item.name(), item.mapping().toOpen(Members.read(item.member(), value)));
        }
        catch (OpenDataException ex)
        {
          throw ex;
        }
        catch (Exception ex)
        {
          values.put(item.name(), null);
        }
      }
      for (String key : compositeType.keySet())
      {
        values.putIfAbsent(key, null);
      }
      values.keySet().retainAll(compositeType.keySet());
      return new CompositeDataSupport(compositeType, values);
    }
    if (openType == SimpleType.OBJECTNAME)
    {
      return value instanceof ObjectName name ? name : MBeans.nameOf(value);
    }
    if (value instanceof AtomicInteger atomic)
    {
      return atomic.get();
    }
    if (value instanceof AtomicLong atomic)
    {
      return atomic.get();
    }
    if (value instanceof AtomicBoolean atomic)
    {
      return atomic.get();
    }
    if (openType == SimpleType.STRING && !(value instanceof String))
    {
      return String.valueOf(value);
    }
    if (openType == SimpleType.DATE && value instanceof Date date && value.getClass() != Date.class)
    {
      return new Date(date.getTime());
    }
    return value;
  }

  /** converts a value given by a JMX client to the java type of a member */
  static Object fromOpen(Object value, Class<?> type)
  {
    if (value == null || type.isInstance(value))
    {
      return value;
    }
    if (type.isPrimitive() && value.getClass() == wrapper(type))
    {
      return value;
    }
    String text = String.valueOf(value);
    Class<?> target = type.isPrimitive() ? wrapper(type) : type;
    if (target == Integer.class)
    {
      return Integer.valueOf(text.trim());
    }
    if (target == Long.class)
    {
      return Long.valueOf(text.trim());
    }
    if (target == Boolean.class)
    {
      return Boolean.valueOf(text.trim());
    }
    if (target == Double.class)
    {
      return Double.valueOf(text.trim());
    }
    if (target == Float.class)
    {
      return Float.valueOf(text.trim());
    }
    if (target == Short.class)
    {
      return Short.valueOf(text.trim());
    }
    if (target == Byte.class)
    {
      return Byte.valueOf(text.trim());
    }
    if (target == String.class)
    {
      return text;
    }
    if (target.isEnum())
    {
      for (Object constant : target.getEnumConstants())
      {
        if (((Enum<?>) constant).name().equals(text))
        {
          return constant;
        }
      }
    }
    throw new IllegalArgumentException("Cannot convert '" + text + "' to " + type.getName());
  }

  static Class<?> wrapper(Class<?> type)
  {
    if (type == int.class) return Integer.class;
    if (type == long.class) return Long.class;
    if (type == boolean.class) return Boolean.class;
    if (type == double.class) return Double.class;
    if (type == float.class) return Float.class;
    if (type == short.class) return Short.class;
    if (type == byte.class) return Byte.class;
    if (type == char.class) return Character.class;
    return type;
  }

  private static Class<?> javaClass(OpenType<?> type)
  {
    try
    {
      return Class.forName(type.getClassName());
    }
    catch (ClassNotFoundException ex)
    {
      return Object.class;
    }
  }
}
