/*
 * Base for mutable Ivy data objects, giving deep copy, cycle-tolerant equality, depth-limited
 * hashing and length-limited text. Subclasses such as List supply the abstract content hooks:
 * cloneContent, equalsContent, hashCode(int) and toString(StringBuilder, int). The final public
 * methods here seed the shared state those hooks pass along: an identity map of clones, a set of
 * compared pairs, a depth level or a length cap.
 */
package ch.veltavan.ivy.scripting.objects;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.scripting.objects.util.IdentityPair;
import ch.veltavan.ivy.scripting.objects.util.Mutable;
import ch.veltavan.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Level;

/**
 * Base class of mutable Ivy data objects. Provides deep cloning, cycle-safe equality,
 * hashing with limited depth and a length-limited string representation.
 */
@Mutable(true)
@PublicAPI
public abstract class NestedObject implements IIvyDataObject
{
  /**
   * Object.clone made accessible, so clone(E) can copy any Cloneable element. If the lookup fails
   * it stays null, and clone(E) then ends in CloneNotSupportedException through its generic catch.
   */
  private static final Method CLONE_METHOD;
  private static final Logger LOGGER = Logger.getPackageLogger(NestedObject.class);
  
  // check whether we can clone ourselves using reflection
  static
  {
    Method m;
    try
    {
      m = Object.class.getDeclaredMethod("clone");
      m.setAccessible(true);
    }
    catch (Exception ex)
    {
      m = null;
    }
    CLONE_METHOD = m;
  }
  
  /**
   * utility method to avoid annoying checked exceptions
   */
  @PublicAPI @SuppressWarnings("unchecked")
  public NestedObject clone()
  {
    try
    {
      return (NestedObject)super.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      return null;
    }
  }
  
  /**
  * @return The deep clone of this NestedObject.
  */
  @PublicAPI
  public NestedObject deepClone() 
  {
    return deepClone(new IdentityHashMap<NestedObject, NestedObject>());
  }
    
  NestedObject deepClone(IdentityHashMap<NestedObject, NestedObject> clonedObjects)
  {
    // The clone is registered before cloneContent runs, so a reference back to this object finds
    // the copy instead of recursing. For example, if list A contains itself, deepClone(A) maps A
    // to A2 first, and then the inner A resolves to A2.
    NestedObject clone = clonedObjects.get(this);
    if (clone == null)
    {
      clone = clone();
      clonedObjects.put(this, clone);
      clone.cloneContent(clonedObjects);
    }
    return clone;
  }

  abstract void cloneContent(IdentityHashMap<NestedObject, NestedObject> clonedObjects);
 
  @PublicAPI
  public final boolean equals(Object anObject)
  {
    // Only the exact runtime class matches, so a subclass instance never equals an instance of its
    // parent class.
    if (anObject == null || anObject.getClass() != getClass())
      return false;
    if (anObject == this)
      return true;
    Set<IdentityPair<Object, Object>> checked = new HashSet<IdentityPair<Object, Object>>();
    checked.add(new IdentityPair<Object, Object>(this, anObject));
    return equalsContent(anObject, checked);
  }

  final boolean equals(Object anObject, Set<IdentityPair<Object, Object>> checked)
  {
    if (anObject == null || anObject.getClass() != getClass())
      return false;
    if (anObject == this)
      return true;
    IdentityPair<Object, Object> pair = new IdentityPair<Object, Object>(this, anObject);
    // A pair already under comparison counts as equal, so cyclic structures terminate. A failed
    // pair is removed again below, so another path compares it afresh.
    if (checked.contains(pair))
      return true;
    checked.add(pair);
    if (equalsContent(anObject, checked))
      return true;
    checked.remove(pair);
    return false;
  }
  
  abstract boolean equalsContent(Object anObject, Set<IdentityPair<Object, Object>> checked);

  /**
   * Returns a hash code value for this nested Object.
   *
   * @return a hash code value for this NestedObject.
   */
  @PublicAPI
  public final int hashCode()
  {
    // With List each nesting uses two levels, since List.hashCode(int) decrements and
    // hashCode(Object, int) decrements again. From 5 the levels go 5, 3, 1, and at -1 only the
    // member type is hashed.
    return hashCode(5);
  }

  abstract int hashCode(int level);
  
  static int hashCode(Object object, int level)
  {
    // Any Collection hashes to the constant 37, so its contents never affect the hash.
    if (object instanceof Collection)
      return 37;
    else
      if (object instanceof NestedObject)
        return ((NestedObject)object).hashCode(level-1);
      else
        return object == null ? 0 : object.hashCode();
  }
  
  static boolean isMutableType(Class<?> clazz)
  {
    // Primitives, Number subclasses, String, Boolean, Character and the date/time types count as
    // immutable. Binary always counts as mutable.
    return (!clazz.isPrimitive()
        && !Number.class.isAssignableFrom(clazz)
        && clazz != String.class
        && clazz != Boolean.class
        && clazz != Date.class
        && clazz != DateTime.class
        && clazz != Time.class
        && clazz != Duration.class
        && clazz != Character.class) || clazz == Binary.class;
  }
  
  /**
   * Returns null for values that are neither NestedObject nor Cloneable, and for failed clones.
   * List.cloneContent then keeps the original element, so such values stay shared.
   */
  static <E> E deepClone(E object, IdentityHashMap<NestedObject, NestedObject> clonedObjects)
  {
    if (object instanceof NestedObject)
      return cast(((NestedObject)object).deepClone(clonedObjects));
    else
      if (object instanceof Cloneable)
        try
        {
          return clone(object);
        }
        catch (Exception e)
        {
          return null;
        }
      else
        return null;
  }

  static <E> E clone(E object) throws CloneNotSupportedException
  {
    try
    {
      return cast(CLONE_METHOD.invoke(object));
    }
    catch (InvocationTargetException ex)
    {
      LOGGER.log (Level.ERROR, "Cannot clone {0}", ex, new Object[]{object});
      // A CloneNotSupportedException from the target is rethrown as is. Any other failure falls
      // through to a new one.
      if (ex.getTargetException() instanceof CloneNotSupportedException)
        throw (CloneNotSupportedException) ex.getTargetException();
    }
    catch (Exception ex)
    {
      LOGGER.log (Level.ERROR, "Cannot clone {0}", ex, new Object[]{object});
    }
    throw new CloneNotSupportedException();
  }
  
  /**
   * Returns a string representation of this Object.
   * @return  a string representation of the data.
   */
  @PublicAPI
  public final String toString()
  {
    StringBuilder sb = new StringBuilder();
    // The 1000-character cap is checked only before each element is appended, so one long element
    // can exceed it.
    toString(sb, 1000);
    return sb.toString();
  }
  
  abstract void toString(StringBuilder stringBuilder, int maxLength);

  static void toString(Object object, StringBuilder stringBuilder, int maxLength)
  {
    if (object instanceof NestedObject)
      ((NestedObject)object).toString(stringBuilder, maxLength);
    else
      if (object instanceof Collection)
      {
        stringBuilder.append("[");
        Iterator<?> iterator = ((Collection<?>)object).iterator();
        while(iterator.hasNext())
        {
          if (stringBuilder.length()>=maxLength)
          {
            stringBuilder.append("...");
            break;
          }
          toString(iterator.next(), stringBuilder, maxLength);
          if (iterator.hasNext())
            stringBuilder.append(", ");
        }
      stringBuilder.append("]");
      }
      else
        stringBuilder.append(object);
  }
  
  @SuppressWarnings("unchecked")
  private static <E> E cast(Object castee)
  {
    return (E)castee;
  }
}
