/*
 * Keeps one element's attributes in a hash map and reports each effective change to a listener,
 * tagged with the element's PID. All writes go through put, so putAll reports each entry
 * separately, and reads return only values of the requested type.
 */
package ch.veltavan.ivy.process.store;

import ch.veltavan.ivy.process.model.value.PID;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

public class InMemoryElementAttrs implements ElementAttrs
{
  private final Map<String, Object> attributes = new HashMap<>();
  private final PID pid;
  private final Consumer<ElementAttributeStore.ValueChange> listener;

  public InMemoryElementAttrs(PID pid, Consumer<ElementAttributeStore.ValueChange> listener)
  {
    this.pid = pid;
    this.listener = listener;
  }

  @Override
  public void put(String name, Object value)
  {
    var previous = attributes.put(name, value);
    // Writing an equal value, or null where nothing was stored, sends no change event; an event
    // carries both the new and the previous value.
    if (!Objects.equals(value, previous))
    {
      ElementAttributeStore.ValueChange change = new ElementAttributeStore.ValueChange(pid, name, value, previous);
      listener.accept(change);
    }
  }

  @Override
  public void putAll(Map<String, Object> entries)
  {
    entries.entrySet().stream()
            .forEachOrdered(entry -> put(entry.getKey(), entry.getValue()));
  }

  @Override
  public Optional<String> get(String name)
  {
    return getObj(name, String.class);
  }

  @Override
  public <T> Optional<T> getObj(String name, Class<T> type)
  {
    // A missing key and a value of another type both give an empty Optional, so get only finds
    // String values.
    return Optional.ofNullable(attributes.get(name))
            .filter(type::isInstance)
            .map(type::cast);
  }

  @Override
  public Map<String, Object> asMap()
  {
    return new HashMap<>(attributes);
  }

  @Override
  public String toString()
  {
    return attributes.toString();
  }
}
