package ch.veltavan.util.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A vector whose {@link #elements()} enumerates a snapshot, so the vector may be changed while it
 * is enumerated (e.g. a listener that removes itself while it is notified).
 *
 * @param <E> type of the elements
 */
public class SafeVector<E> extends Vector<E>
{
  private static final long serialVersionUID = 1L;

  @Override
  public synchronized Enumeration<E> elements()
  {
    return Collections.enumeration(new ArrayList<>(this));
  }
}
