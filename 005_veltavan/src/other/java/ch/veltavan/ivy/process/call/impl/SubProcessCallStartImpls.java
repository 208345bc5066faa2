/*
 * Chooses one call start from a list of candidates and calls it. withParam and call(Object...)
 * narrow possibleStarts in place, by declared parameter name and by value count, so narrowing
 * builds up across chained calls. The final call needs exactly one candidate left and throws when
 * none or several remain. Named and positional values share the params and values fields, and the
 * protected call passes the values when present and the name map otherwise.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.process.call.SubProcessCallStart;
import ch.veltavan.ivy.process.call.SubProcessCallStartParamCaller;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class SubProcessCallStartImpls implements SubProcessCallStart, SubProcessCallStartParamCaller {

  /**
   * Replaced by a filtered copy at each narrowing step; the constructor stores the given list
   * itself.
   */
  public List<CallSubStartRuntimeTarget> possibleStarts;
  private Map<String, Object> params;
  private Object[] values;

  public SubProcessCallStartImpls(List<CallSubStartRuntimeTarget> possibleStarts) {
    this.possibleStarts = possibleStarts;
  }

  @Override
  public SubProcessCallResultImpl call(Object... paramValues) {
    if (params != null) {
      throw new IllegalStateException("Can not call with parameter values if already params per name are set");
    }

    this.values = paramValues;
    // Only starts with exactly this many inputs stay: starts with 1, 2 and 2 inputs called with
    // two values leave two candidates, which checkToManyStarts then rejects.
    this.possibleStarts = filterStartByParamCount(this.possibleStarts, paramValues.length);
    if (this.possibleStarts.isEmpty()) {
      throw new IllegalArgumentException("No CallSubStarts found for a parameter count of '" + paramValues.length + "'");
    }

    checkToManyStarts(possibleStarts);
    return call(possibleStarts.get(0));
  }

  @Override
  public SubProcessCallResultImpl call() {
    // With no named or positional values only starts without inputs remain; once names were given
    // no count filter runs, so a start that also has other inputs still qualifies.
    if (params == null && values == null) {
      possibleStarts = filterStartByParamCount(possibleStarts, 0);
      if (this.possibleStarts.isEmpty()) {
        throw new IllegalArgumentException("No CallSubStart found with no params");
      }
    }

    checkToManyStarts(possibleStarts);
    return call(possibleStarts.get(0));
  }

  private static List<CallSubStartRuntimeTarget> filterStartByParamCount(List<CallSubStartRuntimeTarget> starts, int paramCount) {
    return starts.stream()
        .filter(start -> start.startElement().getSignature().getInputParameters().size() == paramCount)
        .collect(Collectors.toList());
  }

  protected SubProcessCallResultImpl call(CallSubStartRuntimeTarget start) {
    if (values != null) {
      return SubProcessCallHelper.call(start, values);
    }

    // No values and no names means a call without inputs, so an empty map is passed.
    params = params == null ? Map.of() : params;
    return SubProcessCallHelper.call(start, params);
  }

  @Override
  public SubProcessCallStartImpls withParam(String name, Object value) {
    if (params == null) {
      params = new LinkedHashMap<>();
    }
    params.put(name, value);
    // The name is stored in params before filtering, and each call keeps only starts that declare
    // this name, so chaining names a and b leaves starts declaring both.
    possibleStarts = filterStartByParamName(possibleStarts, name);

    if (possibleStarts.isEmpty()) {
      throw new IllegalArgumentException("No CallSubStart found with param '" + name + "'");
    }

    return this;
  }

  private static List<CallSubStartRuntimeTarget> filterStartByParamName(List<CallSubStartRuntimeTarget> starts, String paramName) {
    return starts.stream()
        .filter(filterByParameterName(paramName))
        .collect(Collectors.toList());
  }

  private static Predicate<? super CallSubStartRuntimeTarget> filterByParameterName(String paramName) {
    return start -> matches(start.startElement().getSignature(), paramName);
  }

  /**
   * Names are compared with equals, so the match is case sensitive.
   */
  private static boolean matches(CallSignature signature, String paramName) {
    for(VariableDesc variable : signature.getInputParameters()) {
      if (variable.getName().equals(paramName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * More than one candidate is an error; the message lists each remaining signature, separated by
   * "; ".
   */
  private static void checkToManyStarts(List<CallSubStartRuntimeTarget> starts) {
    if (starts.size() > 1) {
      String signatures = starts.stream()
          .map(start -> start.startElement().getSignature().toString())
          .collect(Collectors.joining("; "));
      throw new IllegalArgumentException("Multiple CallSubStarts found with the given parameters: '" + signatures + "'");
    }
  }

  @Override
  public String toString() {
    // Lists each remaining candidate as process path::signature, separated by commas.
    return possibleStarts.stream()
        .map(this::toString)
        .collect(Collectors.joining(","));
  }

  private String toString(CallSubStartRuntimeTarget start) {
    return start.process().getPath() + "::" + start.startElement().getSignature();
  }

}
