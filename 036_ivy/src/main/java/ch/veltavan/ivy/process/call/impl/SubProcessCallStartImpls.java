/*
 * Narrows a list of candidate callable sub process starts down to exactly one and then invokes it
 * through SubProcessCallHelper. Callers use one of two exclusive modes. In the first, they pass
 * positional values to call(Object...), which keeps only starts with that many inputs. In the
 * second, they chain withParam, which records each named value and keeps only starts that declare
 * that name, and then they call call(). Every narrowing step replaces possibleStarts, so the
 * filtering state builds up on this one object.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.process.call.SubProcessCallStart;
import ch.veltavan.ivy.process.call.SubProcessCallStartParamCaller;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.ProcessNavigationUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class SubProcessCallStartImpls implements SubProcessCallStart, SubProcessCallStartParamCaller
{
  /**
   * Candidate starts; each filter replaces this list with a smaller one, and a call needs exactly
   * one entry left.
   */
  List<CallSubStart> possibleStarts;
  private Map<String, Object> params;
  private Object[] values;

  public SubProcessCallStartImpls(List<CallSubStart> possibleStarts)
  {
    this.possibleStarts = possibleStarts;
  }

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
    // Two starts with the same input count, for example both taking 2 parameters, cannot be told
    // apart here and cause an exception instead of a guess.
    checkToManyStarts(possibleStarts);
    return call(possibleStarts.get(0));
  }

  @Override
  public SubProcessCallResultImpl call()
  {
    // Only the case with nothing supplied filters to zero-input starts. After withParam the list
    // was already narrowed by name, but starts (a) and (a, b) both survive withParam("a"), so the
    // uniqueness check below then throws.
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
   * Positional values win over named ones. With neither set, an empty map is passed, which matches
   * the zero-input filtering done in call().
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

  @Override
  public SubProcessCallStartImpls withParam(String name, Object value)
  {
    if (params == null)
    {
      // LinkedHashMap keeps names in insertion order. Repeating a name overwrites its value, and
      // the filter for that name is simply applied again.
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



  private static List<CallSubStart> filterStartByParamName(List<CallSubStart> starts, final String paramName)
  {
    return starts.stream()
            .filter(filterByParameterName(paramName))
            .collect(Collectors.toList());
  }

  private static Predicate<? super CallSubStart> filterByParameterName(final String paramName)
  {
    return start -> matches(start.getSignature(), paramName);
  }

  /**
   * Names are compared exactly and case-sensitively against each declared input parameter.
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
      String signatures = starts.stream()
              .map(start -> start.getSignature().toString())
              .collect(Collectors.joining("; "));
      throw new IllegalArgumentException("Multiple CallSubStarts found with the given parameters: '"+signatures+"'");
    }
  }

  @Override
  public String toString()
  {
    // Lists each remaining candidate as "processPath::signature", separated by commas.
    return possibleStarts.stream()
            .map(this::toString)
            .collect(Collectors.joining(","));
  }

  private String toString(CallSubStart start)
  {
    IProcess process = ProcessNavigationUtil.getProcess(start.getRootProcess());
    return process.getPath()+"::"+start.getSignature();
  }

}
