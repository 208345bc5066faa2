// Stand-in for an outside JMX annotation library that no registry serves; written from the callers in this tree.
package com.axonivy.jmx;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;
import javax.management.openmbean.OpenDataException;

/**
 * Dynamic MBean built from the annotations ({@link MAttribute}, {@link MSizeAttribute}, {@link MOperation},
 * {@link MInclude}) of an object. Every access runs through the execution contexts of {@link MBeans}.
 */
final class AnnotatedMBean implements DynamicMBean
{
  private static final int MAX_INCLUDE_DEPTH = 10;

  private final Map<String, AttributeEntry> attributes = new LinkedHashMap<>();
  private final List<OperationEntry> operations = new ArrayList<>();
  private final MBeanInfo info;

  AnnotatedMBean(Object bean)
  {
    scan(bean.getClass(), bean, () -> bean, 0);
    MBean annotation = bean.getClass().getAnnotation(MBean.class);
    String description = annotation == null || annotation.description().isEmpty()
            ? bean.getClass().getName()
            : Members.evaluate(annotation.description(), bean);
    List<MBeanAttributeInfo> attributeInfos = new ArrayList<>();
    for (AttributeEntry entry : attributes.values())
    {
      attributeInfos.add(new MBeanAttributeInfo(entry.name, entry.mapping.className(), entry.description, true,
              entry.isWritable(), false));
    }
    List<MBeanOperationInfo> operationInfos = new ArrayList<>();
    for (OperationEntry entry : operations)
    {
      operationInfos.add(entry.info());
    }
    info = new MBeanInfo(bean.getClass().getName(), description,
            attributeInfos.toArray(MBeanAttributeInfo[]::new), null,
            operationInfos.toArray(MBeanOperationInfo[]::new), null);
  }

  private void scan(Class<?> type, Object instance, Supplier<Object> target, int depth)
  {
    for (AccessibleObject member : Members.of(type))
    {
      MAttribute attribute = member.getAnnotation(MAttribute.class);
      if (attribute != null && isReadable(member))
      {
        String name = attribute.name().isEmpty() ? Members.name(member) : evaluate(attribute.name(), instance);
        if (!attributes.containsKey(name))
        {
          attributes.put(name, new AttributeEntry(name, describe(attribute.description(), name, instance), target,
                  member, OpenTypes.mapping(member, attribute.type()), false,
                  attribute.isWritable() ? setter(type, member) : null, member.getAnnotation(MCache.class)));
        }
      }
      MSizeAttribute size = member.getAnnotation(MSizeAttribute.class);
      if (size != null && isReadable(member))
      {
        String name = size.name().isEmpty() ? Members.name(member) + "Size" : evaluate(size.name(), instance);
        if (!attributes.containsKey(name))
        {
          attributes.put(name, new AttributeEntry(name, describe(size.description(), name, instance), target,
                  member, new OpenTypes.Mapping(javax.management.openmbean.SimpleType.INTEGER, Integer.class, false),
                  true, null, member.getAnnotation(MCache.class)));
        }
      }
      MOperation operation = member.getAnnotation(MOperation.class);
      if (operation != null && member instanceof Method method)
      {
        String name = operation.name().isEmpty() ? method.getName() : evaluate(operation.name(), instance);
        if (operations.stream().noneMatch(op -> op.name.equals(name)
                && op.method.getParameterCount() == method.getParameterCount()))
        {
          operations.add(new OperationEntry(name, describe(operation.description(), name, instance),
                  operation.impact(), target, method));
        }
      }
      MInclude include = member.getAnnotation(MInclude.class);
      if (include != null && depth < MAX_INCLUDE_DEPTH && isReadable(member))
      {
        Object included = readQuietly(member, instance);
        Class<?> includedType = Members.isSet(include.type()) ? include.type()
                : included != null ? included.getClass() : Members.type(member);
        Supplier<Object> includedTarget = () -> {
          Object owner = target.get();
          return owner == null ? null : readQuietly(member, owner);
        };
        scan(includedType, included, includedTarget, depth + 1);
      }
    }
  }

  private static boolean isReadable(AccessibleObject member)
  {
    return member instanceof Field || ((Method) member).getParameterCount() == 0
            && ((Method) member).getReturnType() != void.class;
  }

  private static String evaluate(String text, Object instance)
  {
    return instance == null ? text : Members.evaluate(text, instance);
  }

  private static String describe(String description, String name, Object instance)
  {
    return description.isEmpty() ? name : evaluate(description, instance);
  }

  private static Object readQuietly(AccessibleObject member, Object owner)
  {
    try
    {
      return Members.read(member, owner);
    }
    catch (Exception ex)
    {
      return null;
    }
  }

  /** the setter of a writable attribute: the field itself or the set method of the property */
  private static AccessibleObject setter(Class<?> type, AccessibleObject member)
  {
    if (member instanceof Field field)
    {
      return Modifier.isFinal(field.getModifiers()) ? null : field;
    }
    String name = Members.name(member);
    String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    Class<?> valueType = Members.type(member);
    for (Class<?> cls = type; cls != null; cls = cls.getSuperclass())
    {
      for (Method method : cls.getDeclaredMethods())
      {
        if (method.getName().equals(setterName) && method.getParameterCount() == 1
                && OpenTypes.wrapper(method.getParameterTypes()[0]) == OpenTypes.wrapper(valueType))
        {
          return method;
        }
      }
    }
    for (Class<?> cls = type; cls != null; cls = cls.getSuperclass())
    {
      for (Method method : cls.getDeclaredMethods())
      {
        if (method.getName().equals(setterName) && method.getParameterCount() == 1)
        {
          return method;
        }
      }
    }
    return null;
  }

  @Override
  public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException,
          ReflectionException
  {
    AttributeEntry entry = attributes.get(attribute);
    if (entry == null)
    {
      throw new AttributeNotFoundException(attribute);
    }
    return call(entry::read);
  }

  @Override
  public void setAttribute(Attribute attribute) throws AttributeNotFoundException,
          InvalidAttributeValueException, MBeanException, ReflectionException
  {
    AttributeEntry entry = attributes.get(attribute.getName());
    if (entry == null)
    {
      throw new AttributeNotFoundException(attribute.getName());
    }
    if (!entry.isWritable())
    {
      throw new AttributeNotFoundException("Attribute " + attribute.getName() + " is read only");
    }
    call(() -> {
      entry.write(attribute.getValue());
      return null;
    });
  }

  @Override
  public AttributeList getAttributes(String[] names)
  {
    AttributeList list = new AttributeList();
    for (String name : names)
    {
      try
      {
        list.add(new Attribute(name, getAttribute(name)));
      }
      catch (Exception ex)
      {
        // as specified, attributes that cannot be read are left out
      }
    }
    return list;
  }

  @Override
  public AttributeList setAttributes(AttributeList list)
  {
    AttributeList result = new AttributeList();
    for (Attribute attribute : list.asList())
    {
      try
      {
        setAttribute(attribute);
        result.add(new Attribute(attribute.getName(), getAttribute(attribute.getName())));
      }
      catch (Exception ex)
      {
        // as specified, attributes that cannot be set are left out
      }
    }
    return result;
  }

  @Override
  public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException,
          ReflectionException
  {
    Object[] arguments = params == null ? new Object[0] : params;
    for (OperationEntry entry : operations)
    {
      if (entry.name.equals(actionName) && entry.method.getParameterCount() == arguments.length
              && entry.matches(signature))
      {
        return call(() -> entry.invoke(arguments));
      }
    }
    throw new ReflectionException(new NoSuchMethodException(actionName), "Unknown operation " + actionName);
  }

  @Override
  public MBeanInfo getMBeanInfo()
  {
    return info;
  }

  private static Object call(Callable<Object> callable) throws MBeanException
  {
    try
    {
      return MBeans.callInContexts(callable);
    }
    catch (RuntimeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new MBeanException(ex, ex.getMessage());
    }
  }

  private static final class AttributeEntry
  {
    private final String name;
    private final String description;
    private final Supplier<Object> target;
    private final AccessibleObject getter;
    private final OpenTypes.Mapping mapping;
    private final boolean size;
    private final AccessibleObject setter;
    private final long cacheMillis;
    private Object cachedValue;
    private long cachedAt;
    private boolean cached;

    private AttributeEntry(String name, String description, Supplier<Object> target, AccessibleObject getter,
            OpenTypes.Mapping mapping, boolean size, AccessibleObject setter, MCache cache)
    {
      this.name = name;
      this.description = description;
      this.target = target;
      this.getter = getter;
      this.mapping = mapping;
      this.size = size;
      this.setter = setter;
      this.cacheMillis = cache == null ? 0 : cache.unit().toMillis(cache.timeout());
    }

    boolean isWritable()
    {
      return setter != null;
    }

    Object read() throws Exception
    {
      if (cacheMillis > 0)
      {
        synchronized (this)
        {
          long now = System.currentTimeMillis();
          if (!cached || now - cachedAt >= cacheMillis)
          {
            cachedValue = readNow();
            cachedAt = now;
            cached = true;
          }
          return cachedValue;
        }
      }
      return readNow();
    }

    private Object readNow() throws Exception
    {
      Object owner = target.get();
      if (owner == null && !isStatic(getter))
      {
        return null;
      }
      Object value = Members.read(getter, owner);
      if (size)
      {
        return sizeOf(value);
      }
      try
      {
        return mapping.toOpen(value);
      }
      catch (OpenDataException ex)
      {
        return String.valueOf(value);
      }
    }

    void write(Object value) throws Exception
    {
      Object owner = target.get();
      if (owner == null)
      {
        throw new IllegalStateException("No object to set attribute " + name + " on");
      }
      setter.setAccessible(true);
      if (setter instanceof Field field)
      {
        field.set(owner, OpenTypes.fromOpen(value, field.getType()));
      }
      else
      {
        Method method = (Method) setter;
        try
        {
          method.invoke(owner, OpenTypes.fromOpen(value, method.getParameterTypes()[0]));
        }
        catch (InvocationTargetException ex)
        {
          throw Members.unwrap(ex);
        }
      }
      synchronized (this)
      {
        cached = false;
      }
    }

    private static Integer sizeOf(Object value)
    {
      if (value == null)
      {
        return 0;
      }
      if (value instanceof Collection<?> collection)
      {
        return collection.size();
      }
      if (value instanceof Map<?, ?> map)
      {
        return map.size();
      }
      if (value.getClass().isArray())
      {
        return Array.getLength(value);
      }
      if (value instanceof Number number)
      {
        return number.intValue();
      }
      return 1;
    }

    private static boolean isStatic(AccessibleObject member)
    {
      return Modifier.isStatic(((java.lang.reflect.Member) member).getModifiers());
    }
  }

  private static final class OperationEntry
  {
    private final String name;
    private final String description;
    private final MOperation.Impact impact;
    private final Supplier<Object> target;
    private final Method method;
    private final OpenTypes.Mapping result;

    private OperationEntry(String name, String description, MOperation.Impact impact, Supplier<Object> target,
            Method method)
    {
      this.name = name;
      this.description = description;
      this.impact = impact;
      this.target = target;
      this.method = method;
      this.result = OpenTypes.mapping(method, Object.class);
    }

    MBeanOperationInfo info()
    {
      Class<?>[] types = method.getParameterTypes();
      MBeanParameterInfo[] parameters = new MBeanParameterInfo[types.length];
      for (int pos = 0; pos < types.length; pos++)
      {
        String parameterName = method.getParameters()[pos].isNamePresent()
                ? method.getParameters()[pos].getName()
                : "p" + (pos + 1);
        parameters[pos] = new MBeanParameterInfo(parameterName, parameterType(types[pos]), parameterName);
      }
      return new MBeanOperationInfo(name, description, parameters, result.className(), impact.toJmx());
    }

    private static String parameterType(Class<?> type)
    {
      return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
              || type == Boolean.class ? type.getName() : String.class.getName();
    }

    boolean matches(String[] signature)
    {
      if (signature == null || signature.length != method.getParameterCount())
      {
        return true;
      }
      Class<?>[] types = method.getParameterTypes();
      for (int pos = 0; pos < types.length; pos++)
      {
        if (!signature[pos].equals(parameterType(types[pos])) && !signature[pos].equals(types[pos].getName()))
        {
          return false;
        }
      }
      return true;
    }

    Object invoke(Object[] arguments) throws Exception
    {
      Object owner = target.get();
      if (owner == null && !Modifier.isStatic(method.getModifiers()))
      {
        throw new IllegalStateException("No object to invoke operation " + name + " on");
      }
      Class<?>[] types = method.getParameterTypes();
      Object[] converted = new Object[arguments.length];
      for (int pos = 0; pos < arguments.length; pos++)
      {
        converted[pos] = OpenTypes.fromOpen(arguments[pos], types[pos]);
      }
      method.setAccessible(true);
      try
      {
        return result.toOpen(method.invoke(owner, converted));
      }
      catch (InvocationTargetException ex)
      {
        throw Members.unwrap(ex);
      }
    }
  }
}
