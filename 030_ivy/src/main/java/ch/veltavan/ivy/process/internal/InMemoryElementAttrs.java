package ch.veltavan.ivy.process.internal;

import ch.veltavan.ivy.process.internal.ElementAttributeStore.ValueChange;
import ch.veltavan.ivy.process.model.ElementAttrs;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Holds one element's attributes in a map and reports each real change, with its old and new
 * value, to the listener it was given.
 */
public class InMemoryElementAttrs implements ElementAttrs {

  private final Map<String, Object> attributes = new HashMap<>();
  private final PID pid;
  private final Consumer<ValueChange> listener;
  
  public InMemoryElementAttrs(PID pid, Consumer<ValueChange> listener) {
    this.pid = pid;
    this.listener = listener;
  }

  @Override
  public void put(String name, Object value) {
    Object previous = attributes.put(name, value);
    // Equal values raise no event, e.g. putting "a" over "a"; putting null for a missing name also
    // stays silent, since previous is null.
    if (!Objects.equals(value, previous)) {
      var change = new ValueChange(pid, name, value, previous);
      listener.accept(change);
    }
  }
  
  @Override
  public Optional<String> get(String name) {
    return getObj(name, String.class);
  }
  
  @Override
  public <T> Optional<T> getObj(String name, Class<T> type) {
    // Absent values and values of another type both give empty, so get returns empty for a stored
    // Integer.
    return Optional.ofNullable(attributes.get(name))
            .filter(type::isInstance)
            .map(type::cast);
  }
  
  @Override
  public Map<String, Object> asMap() {
    // Shallow copy: callers can change the returned map without touching this one.
    return new HashMap<>(attributes);
  }

  @Override
  public String toString() {
    return attributes.toString();
  }

}
