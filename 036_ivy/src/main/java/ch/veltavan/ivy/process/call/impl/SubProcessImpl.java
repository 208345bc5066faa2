/*
 * Selects the callable starts of one process model by search filters and hands them to
 * SubProcessCallStartImpls, which does the final narrowing and the call. Each selection method
 * runs a fresh type search for CallSubStart elements and ANDs its filters onto it. The filters
 * match by exact start name, by parameter types compared on simple class names, or by a parsed
 * signature string. When nothing matches, the method throws IllegalArgumentException. call and
 * withParam start from every start in the process.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.dialog.configuration.iface.MethodSignatureBuilder;
import ch.veltavan.ivy.process.call.SubProcess;
import ch.veltavan.ivy.process.call.SubProcessCallResult;
import ch.veltavan.ivy.process.call.SubProcessCallStartParamCaller;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.model.search.By.Filter;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SubProcessImpl implements SubProcess
{
  private final Process process;

  public SubProcessImpl(Process process)
  {
    this.process = process;
  }

  /**
   * The sub process of the given process of a project; its starts are those of the process model.
   */
  public SubProcessImpl(ch.veltavan.ivy.application.project.Project project, ch.veltavan.ivy.process.rdm.IProcess process)
  {
    this(process.getModel());
  }

  @Override
  public SubProcessCallResult call(Object... paramValues)
  {
    // All starts of the process are candidates; the returned object keeps only those whose input
    // count equals paramValues.length.
    return withAnyStart().call(paramValues);
  }

  @Override
  public SubProcessCallStartParamCaller withParam(String name, Object value)
  {
    return withAnyStart().withParam(name, value);
  }

  /**
   * Searches again on every use, with no filters, so each call gets its own candidate list.
   */
  SubProcessCallStartImpls withAnyStart()
  {
    List<CallSubStart> starts = findCallSubStarsBy(process);
    if (starts.isEmpty())
    {
      throw new IllegalArgumentException("No CallSubStart found in process '"+process.getFullQualifiedName()+"'");
    }
    return new SubProcessCallStartImpls(starts);
  }

  @Override
  public SubProcessCallStartImpls withStartName(String name)
  {
    List<CallSubStart> starts = findCallSubStarsBy(process, filterByName(name));
    if (starts.isEmpty())
    {
      throw new IllegalArgumentException("No CallSubStart found with name '"+name+"'");
    }
    return new SubProcessCallStartImpls(starts);
  }

  private Filter<CallSubStart> filterByName(final String name)
  {
    return element -> element.getSignature().getName().equals(name);
  }

  @Override
  public SubProcessCallStartImpls withStart(String name, Class<?>... paramTypes)
  {
    // A start must pass both filters. A name match with the wrong types is dropped, and so is a
    // type match with the wrong name.
    List<CallSubStart> starts = findCallSubStarsBy(process,
            filterByName(name),
            filterByParamTypes(paramTypes));
    if (starts.isEmpty())
    {
      String paramTypesString = Stream.of(paramTypes)
              .map(Class::getSimpleName)
              .collect(Collectors.joining(", "));
      throw new IllegalArgumentException("No CallSubStart found with name '"+name+"' and param types '"+paramTypesString+"'");
    }
    return new SubProcessCallStartImpls(starts);
  }

  private Filter<CallSubStart> filterByParamTypes(final Class<?>... paramTypes)
  {
    return element -> matches(element.getSignature(), paramTypes);
  }

  /**
   * Compares in order the simple name of each declared input type with
   * paramTypes[i].getSimpleName(). A signature (String, Integer) matches {String.class,
   * Integer.class} but not {Integer.class, String.class}, and package names play no part.
   */
  private static boolean matches(CallSignature signature, Class<?>... paramTypes)
  {
    List<VariableDesc> inputParameters = signature.getInputParameters();
    // Besides rejecting different arities, this check keeps paramTypes[i] in bounds in the loop.
    if (inputParameters.size() != paramTypes.length)
    {
      return false;
    }
    int size = inputParameters.size();
    for (int i = 0; i < size; i++)
    {
      String signatureSimpleTypeName = inputParameters.get(i).getType().getSimpleName();
      String paramSimpleTypeName = paramTypes[i].getSimpleName();
      if (!signatureSimpleTypeName.equals(paramSimpleTypeName))
      {
        return false;
      }
    }
    return true;
  }

  @Override
  public SubProcessCallStartImpls withStartSignature(String nameWithSimpleParamTypes)
  {
    // The string is split into a method name and a list of type names. These are then compared as
    // plain strings with the simple names of the declared input types.
    MethodSignatureBuilder methodSignature = MethodSignatureBuilder.parse(nameWithSimpleParamTypes);

    String methodName = methodSignature.getMethodName();
    List<String> inTypes = methodSignature.getInTypes();

    List<CallSubStart> starts = findCallSubStarsBy(process,
            filterByName(methodName),
            filterByInTypes(inTypes));
    if (starts.isEmpty())
    {
      throw new IllegalArgumentException("No CallSubStart found with signature '"+nameWithSimpleParamTypes+"'");
    }
    return new SubProcessCallStartImpls(starts);
  }

  private Filter<CallSubStart> filterByInTypes(final List<String> inTypes)
  {
    return element -> matches(element.getSignature(), inTypes);
  }

  private static boolean matches(CallSignature signature, List<String> inTypes)
  {
    List<VariableDesc> inputParameters = signature.getInputParameters();
    if (inputParameters.size() != inTypes.size())
    {
      return false;
    }
    int size = inputParameters.size();
    for (int i = 0; i < size; i++)
    {
      String signatureSimpleTypeName = inputParameters.get(i).getType().getSimpleName();
      String paramSimpleTypeName = inTypes.get(i);
      if (!signatureSimpleTypeName.equals(paramSimpleTypeName))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * SafeVarargs is needed because the varargs array has the generic type Filter<CallSubStart>.
   * With no filters the search returns every CallSubStart of the process.
   */
  @SafeVarargs
  private static List<CallSubStart> findCallSubStarsBy(Process process, final Filter<CallSubStart> ... filters)
  {
    By<CallSubStart> byCallSubStart = process.search().type(CallSubStart.class);
    for (Filter<CallSubStart> filter : filters)
    {
      byCallSubStart = byCallSubStart.and(filter);
    }
    return byCallSubStart.find();
  }

}
