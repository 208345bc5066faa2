/*
 * Wraps a sub-process result Tuple and reads its fields by name, by position, or all at once into
 * a map. A missing name becomes an IllegalArgumentException that lists the available fields.
 */
package ch.veltavan.ivy.bpm.engine.client.sub.impl;

import ch.veltavan.ivy.bpm.engine.client.sub.SubProcessCallResult;
import ch.veltavan.ivy.scripting.objects.Tuple;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class SubProcessCallResultImpl implements SubProcessCallResult {

  /**
   * Shared instance whose wrapped tuple is null.
   */
  public static final SubProcessCallResultImpl NO_RESULT_AVAILABLE = new SubProcessCallResultImpl(null);

  private final Tuple result;

  public SubProcessCallResultImpl(Object result) {
    // The cast throws ClassCastException for a value that is not a Tuple; null passes through.
    this.result = (Tuple) result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T param(String name) {
    try {
      return (T) result.get(name);
    } catch (NoSuchFieldException ex) {
      String memberNames = Arrays.stream(result.getMemberNames()).collect(Collectors.joining(", "));
      throw new IllegalArgumentException("Field '" + name + "' not found on result. Available fields are " + memberNames,
              ex);
    }
  }

  @Override
  public <T> T param(String name, Class<T> type) {
    return param(name);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T firstParam() {
    // Position 0 is the tuple's first field.
    return (T) result.get(0);
  }

  @Override
  public <T> T firstParam(Class<T> type) {
    return firstParam();
  }

  @Override
  public Map<String, Object> asMap() {
    Map<String, Object> map = new HashMap<>();
    // Each value is read through param by its member name, so missing fields are reported the same
    // way.
    for (String memberName : result.getMemberNames()) {
      map.put(memberName, param(memberName));
    }
    return map;
  }
}
