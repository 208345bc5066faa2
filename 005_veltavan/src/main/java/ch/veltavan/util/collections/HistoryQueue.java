package ch.veltavan.util.collections;

import ch.veltavan.api.API;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * A thread-safe fifo queue with a maximum size.
 * First (head) is the newest element, last (tail) is the oldest element.
 * It is possible to increase or decrease the maximum size after creating the queue.
 * The oldest elements are automatically removed if the size is decreased.
 * If the maximum size is 0, no elements are added.
 */
public class HistoryQueue<T>
{
  private final ConcurrentLinkedDeque<T> queue = new ConcurrentLinkedDeque<T>();
  private int maxSize;

  /**
   * Creates a new queue with a maximum size
   * @param _maxSize
   */
  public HistoryQueue(int _maxSize)
  {
    // A value of 0 or less makes add a no-op.
    maxSize = _maxSize;
  }
  
  /**
   * Set the new max size.
   * If the new max size is decreased, the queue is automatically resized by
   * removing the oldest elements.
   * @param _maxSize
   */
  public void setMaxSize(int _maxSize)
  {
    API.checkParameterLowerBorder(_maxSize, "maxSize", 0);
    maxSize = _maxSize;
    checkSize();
  }
  
  /**
   * Get the maximum size
   * @return
   */
  public int getMaxSize()
  {
    return maxSize;
  }
  
  /**
   * Get the current size
   * @return
   */
  public int getSize()
  {
    return queue.size();
  }
  
  /**
   * Adds a new item as newest element.
   * @param item
   */
  public void add(T item)
  {
    if (maxSize > 0)
    {
      // New items enter at the head and checkSize trims the tail. With max size 3, adding a, b, c,
      // d leaves d, c, b.
      queue.addFirst(item);
      checkSize();
    }
  }
  
  /**
   * Returns all elements of the queue (history).
   * @return An unmodifiable list with all items.
   */
  public List<T> getAll()
  {
    List<T> items = new ArrayList<T>(queue);
    return Collections.unmodifiableList(items);
  }
  
  /**
   * Removes all items.
   */
  public void clear()
  {
    queue.clear();
  }
  
  private synchronized void checkSize()
  {
    // Loops rather than removing once because a smaller max size may require dropping several
    // items.
    while (queue.size() > maxSize )
    {
      queue.removeLast();
    }
  }
}
