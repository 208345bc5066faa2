/*
 * Converts a value to a destination type. A value that is already assignable is returned
 * unchanged, a registered adapter rule is used when the repository has one, and otherwise
 * same-named bean properties are copied into a new instance of the destination class. Property
 * values are converted recursively through convertValue, while collection and array properties go
 * to IvyBeanListConverter. One IdentityHashMap is shared across a conversion and maps each source
 * bean to its destination object, so shared or cyclic references convert to a single object and
 * the recursion ends.
 */
package ch.veltavan.ivy.scripting.util;

import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

final class IvyBeanConverter
{
  /**
   * Shared rule repository, consulted before any bean copying is tried.
   */
  private static final IvyAdapterRuleRepository IVY_ADAPTER_ROLE_REPOSITORY = IvyAdapterRuleRepository.getInstance();

  private IvyBeanConverter()
  {}

  static Object convertValue(MetaType<?> destMetaType, Object srcValue, IdentityHashMap<Object, Object> convertedObjects)
          throws IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchMethodException,
          IntrospectionException
  {
    if (srcValue == null)
    {
      return null;
    }
    Class<?> srcClass = srcValue.getClass();
    if (destMetaType.getJavaClass().isAssignableFrom(srcClass))
    {
      // Source value is already of the destination type
      return srcValue;
    }
    // The adapter lookup uses the runtime class of the value, not the declared type of the
    // property it came from.
    MetaType.MetaTypeJava<?> srcMetaType = MetaType.valueOf(srcClass);
    if (IVY_ADAPTER_ROLE_REPOSITORY.mappingExists(srcMetaType, destMetaType))
    {
      // Mapped by an adapter rule
      return IVY_ADAPTER_ROLE_REPOSITORY.mapTo(srcValue, destMetaType);
    }
    else
    {
      // Check bean properties
      Class<?> destClass = destMetaType.getJavaClass();
      // Only properties present by name on both classes are copied; if none match, the result is
      // null rather than an empty object.
      Map<PropertyDescriptor, PropertyDescriptor> commonPropertyDescriptors = getCommonPropertyDescriptors(srcClass, destClass);
      if (!commonPropertyDescriptors.isEmpty())
      {
        // createInstance gives null for interfaces, primitives and classes it cannot construct,
        // and the conversion then also yields null.
        Object destObject = createInstance(destClass);
        if (destObject != null)
        {
          return convertBean(srcValue, destObject, commonPropertyDescriptors, convertedObjects);
        }
      }
      return null;
    }
  }

  @SuppressWarnings("deprecation")
  private static Object convertBean(Object srcObject, Object destObject,
          Map<PropertyDescriptor, PropertyDescriptor> commonPropertyDescriptors, IdentityHashMap<Object, Object> convertedObjects)
          throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, SecurityException,
          NoSuchMethodException, IntrospectionException, InstantiationException
  {
    if (srcObject == null)
    {
      return null;
    }

    // First try to lookup a converted value
    Object alreadyConvertedValue = convertedObjects.get(srcObject);
    if (alreadyConvertedValue != null)
    {
      return alreadyConvertedValue;
    }
    else
    {
      convertedObjects.put(srcObject, destObject);
    }

    // Records whether any property received a non-null value; a bean where none did converts to
    // null, although its entry stays in convertedObjects.
    boolean hasPropertyConverted = false;
    for (Map.Entry<PropertyDescriptor, PropertyDescriptor> commonProperty : commonPropertyDescriptors.entrySet())
    {
      PropertyDescriptor srcPropertyDescriptor = commonProperty.getKey();
      PropertyDescriptor destPropertyDescriptor = commonProperty.getValue();
      // Properties that cannot be read from the source or written to the destination are skipped.
      if (srcPropertyDescriptor.getReadMethod() == null || destPropertyDescriptor.getWriteMethod() == null)
      {
        continue;
      }
      // The getter is called with a null argument array, which reflection treats as no arguments.
      Object srcPropertyValue = srcPropertyDescriptor.getReadMethod().invoke(srcObject, null);
      Object newPropertyValue = convertBeanProperty(srcPropertyValue, srcPropertyDescriptor, destPropertyDescriptor, convertedObjects);
      // Null results are not written, so the destination keeps whatever value its constructor set
      // for that property.
      if (newPropertyValue != null)
      {
        hasPropertyConverted = true;
        destPropertyDescriptor.getWriteMethod().invoke(destObject, newPropertyValue);
      }
    }
    if (hasPropertyConverted)
    {
      return destObject;
    }
    else
    {
      return null;
    }
  }

  private static Object createInstance(Class<?> destClass) throws IllegalAccessException
  {
    // Instantiate "only" concrete classes for which a no-arg-constructor is present
    if ((destClass.isInterface()) || (destClass.isPrimitive()))
    {
      return null;
    }
    try
    {
      // getDeclaredConstructor finds a no-arg constructor of any visibility. Calling newInstance
      // on one that cannot be accessed throws IllegalAccessException, which is passed on. Abstract
      // classes, missing constructors and constructors that throw fall into the next catch and
      // give null.
      return destClass.getDeclaredConstructor().newInstance();
    }
    catch (IllegalAccessException ex)
    {
      throw ex;
    }
    catch (ReflectiveOperationException e)
    {
      return null;
    }
  }

  private static Map<PropertyDescriptor, PropertyDescriptor> getCommonPropertyDescriptors(Class<?> srcClass, Class<?> destClass)
          throws IntrospectionException
  {
    Map<PropertyDescriptor, PropertyDescriptor> propertyDescriptors = new HashMap<>();
    // Introspection stops at Object, so getClass is never treated as a property.
    BeanInfo destBeanInfo = Introspector.getBeanInfo(destClass, Object.class);
    BeanInfo srcBeanInfo = Introspector.getBeanInfo(srcClass, Object.class);
    PropertyDescriptor[] srcPropertyDescriptors = srcBeanInfo.getPropertyDescriptors();
    PropertyDescriptor[] destPropertyDescriptors = destBeanInfo.getPropertyDescriptors();
    // Keys are source descriptors and values are the destination descriptors with the same name. A
    // destination property with no namesake in the source is left out.
    for (PropertyDescriptor destPropertyDescriptor : destPropertyDescriptors)
    {
      PropertyDescriptor srcPropertyDescriptor = getPropertyDescriptor(srcPropertyDescriptors, destPropertyDescriptor);
      if (srcPropertyDescriptor != null)
      {
        propertyDescriptors.put(srcPropertyDescriptor, destPropertyDescriptor);
      }
    }
    return propertyDescriptors;
  }

  private static PropertyDescriptor getPropertyDescriptor(PropertyDescriptor[] srcPropertyDescriptors,
          PropertyDescriptor destPropertyDescriptor)
  {
    // The search compares names only; property types are not checked here and are handled later
    // during conversion.
    for (PropertyDescriptor srcPropertyDescriptor : srcPropertyDescriptors)
    {
      if (destPropertyDescriptor.getName().equals(srcPropertyDescriptor.getName()))
      {
        return srcPropertyDescriptor;
      }
    }
    return null;
  }

  private static Object convertBeanProperty(Object srcPropertyValue, PropertyDescriptor srcPropertyDescriptor, PropertyDescriptor destPropertyDescriptor,
          IdentityHashMap<Object, Object> convertedObjects)
          throws IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchMethodException, IntrospectionException
  {
    Object newPropertyValue = null;
    if (srcPropertyValue != null)
    {
      // Check property types
      Class<?> destPropertyClass = destPropertyDescriptor.getPropertyType();
      // Collection and array destinations need member types. A List<Address> property passes
      // Address, an Address[] passes Address, and a raw type passes Object.
      if (Collection.class.isAssignableFrom(destPropertyClass) || destPropertyClass.isArray())
      {
        Class<?> destListMemberType = getCollectionMemberType(destPropertyDescriptor);
        Class<?> srcListMemberType = getCollectionMemberType(srcPropertyDescriptor);
        newPropertyValue = IvyBeanListConverter.convertCollectionOrArray(srcPropertyValue, destListMemberType, srcListMemberType, destPropertyClass, convertedObjects);
      }
      else
      {
        // Other properties recurse into convertValue using the destination property's declared
        // class and sharing convertedObjects.
        MetaType.MetaTypeJava<?> destPropertyMetaType = MetaType.valueOf(destPropertyClass);
        newPropertyValue = convertValue(destPropertyMetaType, srcPropertyValue, convertedObjects);
      }
    }
    return newPropertyValue;
  }

  /**
   * The member type comes from the getter's generic return type. Only a concrete class argument is
   * used, so List<String> gives String. List<? extends X>, List<T> and a raw List give Object, and
   * an array gives its component type.
   */
  private static Class<?> getCollectionMemberType(PropertyDescriptor destPropertyDescriptor)
  {
    Class<?> destListMemberType = Object.class;
    Type returnType = destPropertyDescriptor.getReadMethod().getGenericReturnType();
    if (returnType instanceof ParameterizedType)
    {
      Type[] typeArguments = ((ParameterizedType) returnType).getActualTypeArguments();
      if (typeArguments[0] instanceof Class)
      {
        destListMemberType = (Class<?>) typeArguments[0];
      }
    }
    else if ((returnType instanceof Class) && ((Class<?>) returnType).isArray())
    {
      destListMemberType = ((Class<?>) returnType).getComponentType();
    }
    return destListMemberType;
  }
}
