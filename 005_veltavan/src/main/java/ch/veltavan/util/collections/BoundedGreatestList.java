package ch.veltavan.util.collections;

import ch.veltavan.api.API;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * A thread-safe ordered list with a maximum size. First (head) is the greatest element, last (tail) is the smallest
 * element. If the list is full (size equals max size), the smallest element is removed when a new element is added
 * and the new element is inserted at the correct position (greater than the smallest element). Only if the maximum
 * size is 0, no elements are added to the list.<br>
 * The list must be reordered if the elements change their state, because the order is only maintained while adding new
 * elements.<br>
 *
 */
public class BoundedGreatestList<T>
{
  private final LinkedList<T> list = new LinkedList<>();
  private int maxSize;
  private final Comparator<T> comparator;

  /**
   * Creates a new list with a maximum size
   * @param maxSize
   * @param comparator
   */
  public BoundedGreatestList(int maxSize, Comparator<T> comparator)
  {
    API.checkParameterLowerBorder(maxSize, "maxSize", 0);
    API.checkParameterNotNull(comparator, "comparator");
    this.maxSize = maxSize;
    this.comparator = comparator;
  }
  
  /**
   * Set the new max size.<br>
   * If the new max size is decreased, the list is automatically resized by removing the smallest elements.
   * @param maxSize
   */
  public synchronized void setMaxSize(int maxSize)
  {
    API.checkParameterLowerBorder(maxSize, "maxSize", 0);
    this.maxSize = maxSize;
    shrinkToMaxSize();
  }
  
  /**
   * Get the maximum size of the list
   * @return
   */
  public synchronized int getMaxSize()
  {
    return maxSize;
  }
  
  /**
   * Get the size of the list
   * @return
   */
  public synchronized int getSize()
  {
    return list.size();
  }
  
  /**
   * Adds a new item.<br>
   * If the list is full, the smallest item is removed if the new item is greater. If the maximum size is 0,
   * the item is not added to the list.
   * @param item
   */
  public synchronized void add(T item)
  {
    API.checkParameterNotNull(item, "item");
    // A max size of 0 silently drops every item.
    if (maxSize > 0)
    {
      if (isFull())
      {
        // Uses >=, so an item equal to the smallest still replaces it.
        if (isGreaterThanSmallest(item))
        {
          removeSmallest();
          addAtCorrectPosition(item);
        }
      }
      else
      {
        addAtCorrectPosition(item);
      }
    }
  }
  
  private boolean isFull()
  {
    if (list.size() >= maxSize)
    {
      return true;
    }
    return false;
  }

  private boolean isGreaterThanSmallest(T item)
  {
    // Only reached when full and maxSize > 0, so the list is non-empty and getLast does not throw.
    T smallest = list.getLast();
    if (comparator.compare(item, smallest) >= 0)
    {
      return true;
    }
    return false;
  }
  
  private void removeSmallest()
  {
    list.removeLast();
  }
  
  private void addAtCorrectPosition(T item)
  {
    for (int pos = 0; pos<list.size(); pos++)
    {
      T element = list.get(pos);
      // Strict > places a new item after existing equal ones, so older equals stay nearer the
      // head. With descending ints, [5,3,2] plus 3 gives [5,3,3,2].
      if (comparator.compare(item, element) > 0)
      {
        list.add(pos, item);
        return;
      }
    }
    // Reached when the list is empty or no element is smaller than the item; it becomes the new
    // tail.
    list.add(item);
  }
  
  /**
   * Returns all elements of the list.
   * @return An unmodifiable list with all items.
   */
  public synchronized List<T> getAll()
  {
    // The copy is taken under the lock so callers can iterate without holding it.
    List<T> items = new ArrayList<>(list);
    return Collections.unmodifiableList(items);
  }
  
  /**
   * Removes all items.
   */
  public synchronized void clear()
  {
    list.clear();
  }
  
  private void shrinkToMaxSize()
  {
    // Trims from the tail, so the greatest elements survive a smaller max size.
    while (list.size() > maxSize )
    {
      list.removeLast();
    }
  }
}
