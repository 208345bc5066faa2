package ch.veltavan.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Properties that are listed and stored ({@link #store(java.io.OutputStream, String)}) in the order
 * of their keys, so equal properties always give equal text.
 */
public class SortedProperties extends Properties
{
  private static final long serialVersionUID = 1L;

  private static final Comparator<Object> KEY_ORDER = Comparator.comparing(String::valueOf);

  /**
   * @return the keys in their order
   */
  @Override
  public synchronized Enumeration<Object> keys()
  {
    Set<Object> keys = new TreeSet<>(KEY_ORDER);
    keys.addAll(super.keySet());
    return Collections.enumeration(keys);
  }

  /**
   * @return a snapshot of the entries in the order of their keys; it cannot be changed
   */
  @Override
  public Set<Map.Entry<Object, Object>> entrySet()
  {
    Set<Map.Entry<Object, Object>> sorted = new TreeSet<>(Map.Entry.comparingByKey(KEY_ORDER));
    synchronized (this)
    {
      sorted.addAll(super.entrySet());
    }
    return Collections.unmodifiableSet(new LinkedHashSet<>(sorted));
  }
}
