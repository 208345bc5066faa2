/*
 * Fluent call builder for one CallSubStart. Arguments go either by position through
 * call(Object...) or by name through repeated withParam followed by call(). Once named params are
 * set, positional values are refused. The chosen form is handed to SubProcessCallHelper, which
 * runs the start and returns its result.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.call.StartDescriptor;
import ch.veltavan.ivy.process.call.SubProcessCallStartEvent;
import ch.veltavan.ivy.process.call.SubProcessCallStartParamCaller;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.ProcessNavigationUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class SubProcessCallStartEventImpl implements SubProcessCallStartEvent, SubProcessCallStartParamCaller
{
  private final CallSubStart start;
  /**
   * Filled by withParam in insertion order; null until the first withParam.
   */
  private Map<String, Object> params;
  // nullable values
  private Object[] values;

  public SubProcessCallStartEventImpl(CallSubStart start)
  {
    API.checkParameterNotNull(start, "start");
    this.start = start;
  }

  /**
   * Rejected once named params exist. The count must equal the number of input parameters in the
   * start's signature; for example, two inputs called with three values throws
   * IllegalArgumentException.
   */
  @Override
  public SubProcessCallResultImpl call(Object... paramValues)
  {
    if (params != null)
    {
      throw new IllegalStateException("Can not call with parameter values if already params per name are set");
    }
    this.values = paramValues;
    if (start.getSignature().getInputParameters().size() != paramValues.length)
    {
      throw new IllegalArgumentException("No CallSubStarts found for a parameter count of '" + paramValues.length + "'");
    }
    return call(start);
  }
  
  @Override
  public SubProcessCallResultImpl call()
  {
    if (params == null && values == null && !start.getSignature().getInputParameters().isEmpty())
    {
      throw new IllegalArgumentException("No CallSubStart found with no params");
    }
    return call(start);
  }
  
  protected SubProcessCallResultImpl call(CallSubStart callStart)
  {
    // Positional values take precedence. Without any params, an empty map is passed, so every
    // input keeps its default.
    if (values != null)
    {
      return SubProcessCallHelper.call(callStart, values);
    }
    if (params == null)
    {
      params = Collections.emptyMap();
    }
    return SubProcessCallHelper.call(callStart, params);
  }
  
  @Override
  public SubProcessCallStartEventImpl withParam(String name, Object value)
  {
    Set<String> paramNames = start.getSignature().getInputParameters().stream()
            .map(VariableDesc::getName)
            .collect(Collectors.toSet());
    if (!paramNames.contains(name))
    {
      throw new IllegalArgumentException("No CallSubStart found with param '" + name + "'");
    }
    if (params == null)
    {
      params = new LinkedHashMap<>();
    }
    params.put(name, value);
    return this;
  }

  @Override
  public StartDescriptor description()
  {
    return StartMethodAdapter.toStartMethod(start);
  }
  
  @Override
  public String toString()
  {
    return toString(start);
  }

  /**
   * Formats the process path and the start signature joined by "::".
   */
  private static String toString(CallSubStart start)
  {
    IProcess process = ProcessNavigationUtil.getProcess(start.getRootProcess());
    return process.getPath() + "::" + start.getSignature();
  }
}
