/*
 * Chooses one of several candidate callable sub process starts and delegates the call to
 * SubProcessCallHelper. Arguments come either by name through chained withParam calls or by
 * position through call(Object...); positional values are rejected once named ones are set. Each
 * step replaces possibleStarts with a filtered list and fails as soon as none remain, and the
 * final call needs exactly one candidate left.
 */
package ch.veltavan.ivy.process.call.internal;

import ch.veltavan.ivy.process.call.SubProcessCallStart;
import ch.veltavan.ivy.process.call.SubProcessCallStartParamCaller;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.ProcessNavigationUtil;
import ch.veltavan.util.StringUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class SubProcessCallStartImpl implements SubProcessCallStart, SubProcessCallStartParamCaller
{

  /**
   * Narrowed in place by every filter step, so later steps see only what earlier ones left.
   */
  List<CallSubStart> possibleStarts;

  private Map<String, Object> params;

  private Object[] values;
  
  public SubProcessCallStartImpl(List<CallSubStart> possibleStarts)
  {
    this.possibleStarts = possibleStarts;
  }

  /**
   * Keeps only starts whose input count equals the number of values. Example: starts taking one
   * and two inputs, call(x) leaves the one-input start. If two starts each take one input,
   * checkToManyStarts fails and lists both signatures.
   */
  @Override
  public SubProcessCallResultImpl call(Object... paramValues)
  {
    if (params != null)
    {
      throw new IllegalStateException("Can not call with parameter values if already params per name are set");
    }
    values = paramValues;
    possibleStarts = filterStartByParamCount(possibleStarts, paramValues.length);
    if (possibleStarts.isEmpty())
    {
      throw new IllegalArgumentException("No CallSubStarts found for a parameter count of '"+paramValues.length+"'");
    }
    checkToManyStarts(possibleStarts);
    return call(possibleStarts.get(0));
  }

  /**
   * With nothing set yet, only zero-input starts remain. After withParam, no count filter is
   * applied, so the names alone must narrow to one start. Example: starts (a) and (a, b) with
   * withParam("a", 1).call() leave both and fail as ambiguous.
   */
  @Override
  public SubProcessCallResultImpl call()
  {
    if (params == null && values == null)
    {
      possibleStarts = filterStartByParamCount(possibleStarts, 0);
      if (possibleStarts.isEmpty())
      {
        throw new IllegalArgumentException("No CallSubStart found with no params");
      }
    }
    checkToManyStarts(possibleStarts);
    return call(possibleStarts.get(0));
  }

  private static List<CallSubStart> filterStartByParamCount(List<CallSubStart> starts, int paramCount)
  {
    return starts.stream()
            .filter(start -> start.getSignature().getInputParameters().size() == paramCount)
            .collect(Collectors.toList());
  }

  /**
   * Positional values take precedence. With no values and no params an empty map is passed, so
   * every input keeps its default.
   */
  protected SubProcessCallResultImpl call(CallSubStart start)
  {
    if (values != null)
    {
      return SubProcessCallHelper.call(start, values);
    }
    if (params == null)
    {
      params = Collections.emptyMap();
    }
    return SubProcessCallHelper.call(start, params);
  }

  /**
   * LinkedHashMap keeps insertion order; repeating a name overwrites its value, and filtering
   * again by that name changes nothing.
   */
  @Override
  public SubProcessCallStartImpl withParam(String name, Object value)
  {
    if (params == null)
    {
      params = new LinkedHashMap<>();
    }
    params.put(name, value);
    possibleStarts = filterStartByParamName(possibleStarts, name);
    if (possibleStarts.isEmpty())
    {
      throw new IllegalArgumentException("No CallSubStart found with param '"+name+"'");
    }
    return this;
  }

  private static List<CallSubStart> filterStartByParamName(List<CallSubStart> starts, String paramName)
  {
    return starts.stream()
            .filter(filterByParameterName(paramName))
            .collect(Collectors.toList());
  }

  private static Predicate<? super CallSubStart> filterByParameterName(String paramName)
  {
    return start -> matches(start.getSignature(), paramName);
  }

  /**
   * Exact, case-sensitive comparison against each input parameter name.
   */
  private static boolean matches(CallSignature signature, String paramName)
  {
    for (VariableDesc variable : signature.getInputParameters())
    {
      if (variable.getName().equals(paramName))
      {
        return true;
      }
    }
    return false;
  }

  private static void checkToManyStarts(List<CallSubStart> starts)
  {
    if (starts.size() > 1)
    {
      String signatures = StringUtil.join(starts, s -> s.getSignature().toString(), "; ");
      throw new IllegalArgumentException("Multiple CallSubStarts found with the given parameters: '" + signatures +"'");
    }
  }

  @Override
  public String toString()
  {
    // Lists the remaining candidates as "path::signature", separated by commas.
    return possibleStarts.stream().map(this::toString).collect(Collectors.joining(","));
  }

  private String toString(CallSubStart start)
  {
    IProcess process = ProcessNavigationUtil.getProcess(start.getParentProcess());
    return process.getPath()+"::"+start.getSignature();
  }
}
