package ch.veltavan.util.collections;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe set implementation backed by a ConcurrentHashMap.
 * @deprecated since 13.2: use {@link ConcurrentHashMap#newKeySet()}
 */
@Deprecated(since="13.2", forRemoval=true)
@SuppressWarnings("deprecation")
public class ConcurrentHashSet<E>
extends AbstractSet<E>
implements Set<E>
{
  /** Internal map used to back the set */
  @Deprecated
  private final Map<E, Boolean> map = new ConcurrentHashMap<>();
  /** Keys of the map kept in a set view for fast access */
  private transient Set<E> keys = map.keySet();
  
  /**
   * Creates a new instance.
   */
  @Deprecated(since="13.2", forRemoval=true)
  public ConcurrentHashSet()
  {
  }

  /**
   * Adds an element to the Set.
   * @param e 
   * @return True if the element was not present before
   * @see java.util.Collection#add(Object)
   */
  @Override
  @Deprecated
  public boolean add(E e)
  {
    // put returns the previous value, which is null only when the key was absent.
    // ConcurrentHashMap rejects null keys, so add(null) throws NullPointerException.
    if (map.put(e, Boolean.TRUE) == null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Removes all elements of this Set.
   * @see java.util.Collection#clear()
   */
  @Override
  @Deprecated
  public void clear()
  {
    map.clear();
  }

  /**
   * Returns true if the set contains the element.
   * @param o element to be tested
   * @return True if the set contains the element
   * @see java.util.Collection#contains(java.lang.Object)
   */
  @Override
  @Deprecated
  public boolean contains(Object o)
  {
    // containsKey(null) also throws NullPointerException on a ConcurrentHashMap.
    return map.containsKey(o);
  }

  /**
   * Returns true if the set contains all the elements.
   * @param c Collection to check
   * @return True if the set contains all the elements of the given collection.
   * @see java.util.Collection#containsAll(java.util.Collection)
   */
  @Override
  @Deprecated
  public boolean containsAll(Collection<?> c)
  {
    // The key view is weakly consistent, so the result reflects no single moment if other threads
    // modify the set during the check.
    return keys.containsAll(c);
  }

  /**
   * Returns true if the set equals the object. For example the result of:
   * <code>conHashSet.equals(conHashSet1)</code> and
   * <code>conHashSet.hashCode() == conHashSet1.hashCode()</code>
   * 
   * @param o The object to compare
   * @return True if the set equals the object
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  @Deprecated
  public boolean equals(Object o)
  {
    // Equal when o is this instance or the key view equals o under the Set contract (same size and
    // all elements contained).
    if (o != this && !keys.equals(o))
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * Returns the HashCode of the keys of the underlying map.
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  @Deprecated
  public int hashCode()
  {
    // Must stay consistent with equals; both use the key view, so equal sets give equal hash
    // codes.
    return keys.hashCode();
  }

  /**
   * Returns true if the set is empty
   * @return True if the set is empty
   * @see java.util.Collection#isEmpty()
   */
  @Override
  @Deprecated
  public boolean isEmpty()
  {
    return map.isEmpty();
  }

  /**
   * Returns an Iterator over the keys of the underlying map
   * @return Iterator
   * @see java.util.Collection#iterator()
   */
  @Override
  @Deprecated
  public Iterator<E> iterator()
  {
    // Weakly consistent: never throws ConcurrentModificationException, and its remove deletes from
    // the backing map.
    return keys.iterator();
  }

  /**
   * Removes an element from the set.
   * @param o Element to be removed
   * @return True if the element was removed
   * @see java.util.Collection#remove(java.lang.Object)
   */
  @Override
  @Deprecated
  public boolean remove(Object o)
  {
    // The map returns the removed value, which is non-null only if the key was present.
    if (map.remove(o) != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Removes all elements of the given collection from this set.
   * @param c The collection with the elements to be removed.
   * @return True: This set changed
   * @see java.util.Collection#removeAll(java.util.Collection)
   */
  @Override
  @Deprecated
  public boolean removeAll(Collection<?> c)
  {
    // Changes through the key view write through to the backing map.
    return keys.removeAll(c);
  }

  /**
   * Removes all elements from the Set that aren't in the given collection.
   * The rest of the elements are retained in this set.
   * 
   * @param c Collection to check
   * @return True: Elements were deleted from this set.
   * @see java.util.Collection#retainAll(java.util.Collection)
   */
  @Override
  @Deprecated
  public boolean retainAll(Collection<?> c)
  {
    return keys.retainAll(c);
  }

  /**
   * Returns the amount of Elements in this set.
   * @return the amount of elements in the set
   * @see java.util.Collection#size()
   */
  @Override
  @Deprecated
  public int size()
  {
    // The count may already be outdated when read while other threads update the set.
    return map.size();
  }

  /**
   * Returns an Array with all the object of this set
   * @return the array with all the objects of the set
   * @see java.util.Collection#toArray()
   */
  @Override
  @Deprecated
  public Object[] toArray()
  {
    return keys.toArray();
  }

  /**
   * Returns an array of the objects of the set
   * @param a Array
   * @return Array with the object of the set
   * @see java.util.Collection#toArray(Object[])
   */
  @Override
  @Deprecated
  public <T> T[] toArray(T[] a)
  {
    return keys.toArray(a);
  }
  
  @Override
  @Deprecated
  public String toString()
  {
    return keys.toString();
  }
}
