/*
 * Keeps one attribute holder per PID, created on first read, and passes the changes reported by
 * holders it creates to one replaceable listener.
 */
package ch.veltavan.ivy.process.store;

import ch.veltavan.ivy.process.model.value.PID;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Stores/Overrides, writes/updates any attributes that are associated to any {@link PID}!
 */
public class ElementAttributeStore
{
  private final Map<PID, ElementAttrs> store = new ConcurrentHashMap<>();
  /**
   * Starts as a no-op, so change() works before track() is called.
   */
  private Consumer<ValueChange> listener = (e) -> {};

  public ElementAttrs read(PID pid)
  {
    // Repeated reads of a PID return the same holder, which reports updates through this::change
    // to whatever listener is current.
    return store.computeIfAbsent(pid, p -> new InMemoryElementAttrs(p, this::change));
  }

  public void track(Consumer<ValueChange> changeListener)
  {
    // Replaces the listener rather than adding one.
    listener = changeListener;
  }

  private void change(ValueChange event)
  {
    listener.accept(event);
  }

  public void clear()
  {
    store.clear();
  }

  public void copy(ElementAttributeStore existing)
  {
    store.clear();
    // The other store's holders are shared, not duplicated, and still report to their creating
    // store.
    store.putAll(existing.store);
  }

  @Override
  public String toString()
  {
    return store.toString();
  }

  public static class ValueChange
  {
    public final PID pid;
    public final String attribute;
    public final Object newValue;
    public final Object oldValue;

    public ValueChange(PID pid, String attribute, Object newValue, Object oldValue)
    {
      super();
      this.pid = pid;
      this.attribute = attribute;
      this.newValue = newValue;
      this.oldValue = oldValue;
    }

    @Override
    public String toString()
    {
      return "pid=" + pid + " [" + attribute + "=" + newValue + "]";
    }
  }

}
