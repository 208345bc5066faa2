package ch.veltavan.ivy.scripting.util;

import ch.veltavan.ivy.scripting.objects.util.MetaType;

import java.beans.IntrospectionException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Converts a collection or an array into a collection or an array of another member type, one
 * member at a time with {@link IvyBeanConverter}.
 */
final class IvyBeanListConverter
{
  private IvyBeanListConverter()
  {}

  /**
   * Returns null for null input and for a destination class that cannot be instantiated. Members
   * whose source member type already fits the destination member type are taken over as they are;
   * all others are converted, and members that cannot be converted become null. convertedObjects
   * maps each source object to its destination by identity, so a source collection that appears
   * twice in the graph is converted once.
   */
  static Object convertCollectionOrArray(Object srcCollectionOrArray, Class<?> destMemberType, Class<?> srcMemberType,
          Class<?> destCollectionClass, IdentityHashMap<Object, Object> convertedObjects)
          throws IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchMethodException,
          IntrospectionException
  {
    if (srcCollectionOrArray == null)
    {
      return null;
    }
    Object alreadyConverted = convertedObjects.get(srcCollectionOrArray);
    if (alreadyConverted != null)
    {
      return alreadyConverted;
    }

    List<Object> srcMembers = getMembers(srcCollectionOrArray);
    boolean takeOverMembers = destMemberType.isAssignableFrom(srcMemberType);
    MetaType<?> destMemberMetaType = MetaType.valueOf(destMemberType);
    List<Object> destMembers = new ArrayList<>(srcMembers.size());
    for (Object srcMember : srcMembers)
    {
      if (takeOverMembers)
      {
        destMembers.add(srcMember);
      }
      else
      {
        destMembers.add(IvyBeanConverter.convertValue(destMemberMetaType, srcMember, convertedObjects));
      }
    }

    Object destCollectionOrArray;
    if (destCollectionClass.isArray())
    {
      Class<?> componentType = destCollectionClass.getComponentType();
      destCollectionOrArray = Array.newInstance(componentType, destMembers.size());
      for (int pos = 0; pos < destMembers.size(); pos++)
      {
        Object destMember = destMembers.get(pos);
        // A primitive array keeps its default value where the member is null.
        if (destMember != null || !componentType.isPrimitive())
        {
          Array.set(destCollectionOrArray, pos, destMember);
        }
      }
    }
    else
    {
      Collection<Object> destCollection = createCollection(destCollectionClass, destMemberMetaType);
      if (destCollection == null)
      {
        return null;
      }
      destCollection.addAll(destMembers);
      destCollectionOrArray = destCollection;
    }
    convertedObjects.put(srcCollectionOrArray, destCollectionOrArray);
    return destCollectionOrArray;
  }

  private static List<Object> getMembers(Object srcCollectionOrArray)
  {
    List<Object> members = new ArrayList<>();
    if (srcCollectionOrArray.getClass().isArray())
    {
      int length = Array.getLength(srcCollectionOrArray);
      for (int pos = 0; pos < length; pos++)
      {
        members.add(Array.get(srcCollectionOrArray, pos));
      }
    }
    else if (srcCollectionOrArray instanceof Collection)
    {
      members.addAll((Collection<?>) srcCollectionOrArray);
    }
    else
    {
      throw new IllegalArgumentException("Not a collection or an array: " + srcCollectionOrArray.getClass().getName());
    }
    return members;
  }

  /**
   * An ivy script list gets the destination member type. An interface or abstract class gets the
   * plain Java collection that implements it: a list, a sorted set or a set in insertion order.
   * Any other class needs a public no-arg constructor, else null is returned.
   */
  @SuppressWarnings("unchecked")
  private static Collection<Object> createCollection(Class<?> destCollectionClass, MetaType<?> destMemberMetaType)
          throws IllegalAccessException, InvocationTargetException, InstantiationException
  {
    if (destCollectionClass == ch.veltavan.ivy.scripting.objects.List.class)
    {
      return (Collection<Object>) ch.veltavan.ivy.scripting.objects.List.create(destMemberMetaType);
    }
    if (destCollectionClass.isInterface() || Modifier.isAbstract(destCollectionClass.getModifiers()))
    {
      if (destCollectionClass.isAssignableFrom(ArrayList.class))
      {
        return new ArrayList<>();
      }
      if (destCollectionClass.isAssignableFrom(TreeSet.class) && SortedSet.class.isAssignableFrom(destCollectionClass))
      {
        return new TreeSet<>();
      }
      if (destCollectionClass.isAssignableFrom(LinkedHashSet.class) && Set.class.isAssignableFrom(destCollectionClass))
      {
        return new LinkedHashSet<>();
      }
      return null;
    }
    try
    {
      return (Collection<Object>) destCollectionClass.getDeclaredConstructor().newInstance();
    }
    catch (NoSuchMethodException ex)
    {
      return null;
    }
  }
}
