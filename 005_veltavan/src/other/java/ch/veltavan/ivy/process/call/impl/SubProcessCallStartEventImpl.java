/*
 * Calls one fixed call start, either with positional values through call(Object...) or with named
 * values collected by withParam and then sent by call(). The two styles share the params and
 * values fields: once a named parameter is set a positional call is refused, and the private call
 * helper prefers values over params.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.call.StartDescriptor;
import ch.veltavan.ivy.process.call.SubProcessCallStartEvent;
import ch.veltavan.ivy.process.call.SubProcessCallStartParamCaller;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class SubProcessCallStartEventImpl implements SubProcessCallStartEvent, SubProcessCallStartParamCaller {

  private final CallSubStartRuntimeTarget start;
  /**
   * Filled by withParam in insertion order; null until the first named parameter is set.
   */
  private Map<String, Object> params;
  private Object[] values;

  public SubProcessCallStartEventImpl(CallSubStartRuntimeTarget start) {
    API.checkParameterNotNull(start, "start");
    this.start = start;
  }

  @Override
  public SubProcessCallResultImpl call(Object... paramValues) {
    if (params != null) {
      throw new IllegalStateException("Can not call with parameter values if already params per name are set");
    }

    this.values = paramValues;
    // The value count must match the start's input count exactly, so for example two values for a
    // three-input start throw.
    if (start.startElement().getSignature().getInputParameters().size() != paramValues.length) {
      throw new IllegalArgumentException("No CallSubStarts found for a parameter count of '" + paramValues.length + "'");
    }

    return call(start, values, params);
  }

  @Override
  public SubProcessCallResultImpl call() {
    // A bare call() is accepted only when named or positional values were supplied earlier or the
    // start declares no inputs; inputs not named keep their initial tuple values.
    if (params == null && values == null && !start.startElement().getSignature().getInputParameters().isEmpty()) {
      throw new IllegalArgumentException("No CallSubStart found with no params");
    }

    return call(start, values, params);
  }

  private static SubProcessCallResultImpl call(CallSubStartRuntimeTarget start, Object[] values, Map<String, Object> params) {
    if (values != null) {
      return SubProcessCallHelper.call(start, values);
    }

    // Neither values nor names means a start without inputs, so an empty map is passed.
    params = params == null ? Map.of() : params;
    return SubProcessCallHelper.call(start, params);
  }

  @Override
  public SubProcessCallStartEventImpl withParam(String name, Object value) {
    // Names are checked against the start's declared input names, so an unknown name fails here
    // instead of being ignored by the helper's map lookup.
    Set<String> paramNames = start.startElement().getSignature().getInputParameters().stream()
        .map(VariableDesc::getName)
        .collect(Collectors.toSet());
    if (!paramNames.contains(name)) {
      throw new IllegalArgumentException("No CallSubStart found with param '" + name + "'");
    }

    if (params == null) {
      params = new LinkedHashMap<>();
    }
    params.put(name, value);

    return this;
  }

  @Override
  public StartDescriptor description() {
    return StartMethodAdapter.toStartMethod(start.startElement());
  }

  @Override
  public String toString() {
    return toString(start);
  }

  private static String toString(CallSubStartRuntimeTarget start) {
    return start.process().getPath() + "::" + start.startElement().getSignature();
  }
}
