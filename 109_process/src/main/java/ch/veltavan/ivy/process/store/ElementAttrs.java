package ch.veltavan.ivy.process.store;

import java.util.Map;
import java.util.Optional;

/**
 * Access to the properties of one single element
 */
public interface ElementAttrs
{
  void put(String name, Object value);

  void putAll(Map<String, Object> entries);

  /**
   * Reads the attribute as text; getObj gives typed access.
   */
  Optional<String> get(String name);

  <T> Optional<T> getObj(String name, Class<T> type);

  Map<String, Object> asMap();
}
