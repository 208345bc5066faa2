/*
 * Public entry points that convert one bean, or a collection of beans, to another type. Each call
 * starts a new identity map of converted objects, so references shared within one source graph map
 * to one target. Null input gives null, and any conversion failure is rethrown as
 * IllegalArgumentException naming both types.
 */
package ch.veltavan.ivy.scripting.util;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.util.MetaType;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;

@PublicAPI
public final class IvyBeanUtil
{
  private IvyBeanUtil()
  {}

  @PublicAPI
  public static <E> E toType(Object sourceBean, Class<E> returnType) throws IllegalArgumentException
  {
    API.checkParameterNotNull(returnType, "returnType");
    if (sourceBean == null)
    {
      return null;
    }
    // Collections and arrays are rejected here; lists are meant to go through toTypedList instead.
    if (sourceBean instanceof Collection)
    {
      throw new IllegalArgumentException("Parameter sourceBean must not be a Collection");
    }
    if (sourceBean.getClass().isArray())
    {
      throw new IllegalArgumentException("Parameter sourceBean must not be an Array");
    }
    try
    {
      IdentityHashMap<Object, Object> convertedObjects = new IdentityHashMap<>();
      // convertValue may return null when no adapter rule applies and no bean property could be
      // copied.
      return (E) IvyBeanConverter.convertValue(MetaType.valueOf(returnType), sourceBean, convertedObjects);
    }
    catch (Exception ex)
    {
      String message = "Could not convert object of type '" + sourceBean.getClass().getName() + "' to type '" + returnType.getName() + "'.";
      throw new IllegalArgumentException(message, ex);
    }
  }

  @PublicAPI
  public static <E> List<E> toTypedList(Collection<?> sourceCollection, Class<E> listMemberType) throws IllegalArgumentException
  {
    API.checkParameterNotNull(listMemberType, "listMemberType");
    if (sourceCollection == null)
    {
      return null;
    }
    try
    {
      IdentityHashMap<Object, Object> convertedObjects = new IdentityHashMap<>();
      // The source member type is passed as Object and the result type as List, so the member type
      // of the result comes only from listMemberType.
      return (List<E>) IvyBeanListConverter.convertCollectionOrArray(sourceCollection, listMemberType, Object.class, List.class, convertedObjects);
    }
    catch (Exception ex)
    {
      String message = "Could not convert List<" + sourceCollection.getClass().getName() + "> to List<" + listMemberType.getName() + ">.";
      throw new IllegalArgumentException(message, ex);
    }
  }
}
