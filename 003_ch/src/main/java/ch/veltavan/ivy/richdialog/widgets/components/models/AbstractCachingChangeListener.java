/*
 * Base for listeners that queue events on a stack and later deliver them through fireEvent.
 * fireEvents swaps in a fresh stack before delivering, so events queued during delivery wait for
 * the next call.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.util.collections.ArrayStack;

import java.io.Serializable;

public abstract class AbstractCachingChangeListener<E, I> implements Serializable
{
  private ArrayStack<I> cachedEvents = new ArrayStack<I>();

  void fireEvents()
  {
    final ArrayStack<I> oldEvents = cachedEvents;
    cachedEvents = new ArrayStack<I>();
    for (I event : oldEvents)
    {
      fireEvent(event);
    }
  }

  ArrayStack<I> getCachedEvents()
  {
    return cachedEvents;
  }

  abstract void fireEvent(I event);

  public abstract void changed(E event);
}
