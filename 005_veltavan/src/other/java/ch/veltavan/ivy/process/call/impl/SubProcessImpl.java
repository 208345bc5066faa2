/*
 * Finds the call sub start elements of one process and wraps the matches so they can be called.
 * Each lookup runs a model search limited to CallSubStart elements and narrows it with zero or
 * more filters on the signature name or the input parameter types. Each hit is bound to the held
 * project and process as a CallSubStartRuntimeTarget, and the list goes to
 * SubProcessCallStartImpls. An empty result always ends in an IllegalArgumentException that names
 * the criteria, so callers never receive an empty set of starts.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignatureBuilder;
import ch.veltavan.ivy.process.call.SubProcess;
import ch.veltavan.ivy.process.call.SubProcessCallResult;
import ch.veltavan.ivy.process.call.SubProcessCallStartParamCaller;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SubProcessImpl implements SubProcess {

  private final Project project;
  private final IProcess process;

  public SubProcessImpl(Project project, IProcess process) {
    this.project = project;
    this.process = process;
  }

  @Override
  public SubProcessCallResult call(Object... paramValues) {
    // Delegates to the unfiltered lookup, so SubProcessCallStartImpls decides which of all the
    // process's starts receives the values.
    return withAnyStart().call(paramValues);
  }

  @Override
  public SubProcessCallStartParamCaller withParam(String name, Object value) {
    return withAnyStart().withParam(name, value);
  }

  public SubProcessCallStartImpls withAnyStart() {
    // No filters are passed, so every CallSubStart of the process is returned, and the search runs
    // again on each call.
    List<CallSubStartRuntimeTarget> starts = findCallSubStarsBy(project, process);
    if (starts.isEmpty()) {
      throw new IllegalArgumentException(
              "No CallSubStart found in process '" + process.getModel().getFullQualifiedName() + "'");
    }
    return new SubProcessCallStartImpls(starts);
  }

  @Override
  public SubProcessCallStartImpls withStartName(String name) {
    List<CallSubStartRuntimeTarget> starts = findCallSubStarsBy(project, process, filterByName(name));
    if (starts.isEmpty()) {
      throw new IllegalArgumentException("No CallSubStart found with name '" + name + "'");
    }
    return new SubProcessCallStartImpls(starts);
  }

  private By.Filter<CallSubStart> filterByName(String name) {
    // The name comparison is exact and case sensitive, so a start named "Call" does not match
    // "call".
    return callstart -> callstart.getSignature().getName().equals(name);
  }

  @Override
  public SubProcessCallStartImpls withStart(String name, Class<?>... paramTypes) {
    List<CallSubStartRuntimeTarget> starts = findCallSubStarsBy(project, process, filterByName(name),
            filterByParamTypes(paramTypes));
    if (starts.isEmpty()) {
      // Only simple names appear in the message; for example, String.class and Integer.class give
      // 'String, Integer'.
      String paramTypesString = Stream.of(paramTypes).map(Class::getSimpleName).collect(Collectors.joining(", "));
      throw new IllegalArgumentException("No CallSubStart found with name '" + name + "' and param types '"
              + paramTypesString + "'");
    }
    return new SubProcessCallStartImpls(starts);
  }

  private By.Filter<CallSubStart> filterByParamTypes(Class<?>... paramTypes) {
    return callstart -> matches(callstart.getSignature(), paramTypes);
  }

  /**
   * Checks the parameter count first, then compares each position by simple type name only, so
   * classes from different packages with the same simple name count as equal. Example: inputs
   * (String a, Integer b) pass for String.class, Integer.class but fail at index 0 for
   * Integer.class, String.class.
   */
  private static boolean matches(CallSignature signature, Class<?>... paramTypes) {
    List<VariableDesc> inputParameters = signature.getInputParameters();
    if (inputParameters.size() != paramTypes.length) {
      return false;
    }
    int size = inputParameters.size();
    for (int i = 0; i < size; i++) {
      String signatureSimpleTypeName = inputParameters.get(i).getType().getSimpleName();
      String paramSimpleTypeName = paramTypes[i].getSimpleName();
      if (!signatureSimpleTypeName.equals(paramSimpleTypeName)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public SubProcessCallStartImpls withStartSignature(String nameWithSimpleParamTypes) {
    // The parsed method name goes to the usual name filter, and the parsed input type names go to
    // a string-based type filter.
    MethodSignatureBuilder methodSignature = MethodSignatureBuilder.parse(nameWithSimpleParamTypes);
    String methodName = methodSignature.getMethodName();
    List<String> inTypes = methodSignature.getInTypes();
    List<CallSubStartRuntimeTarget> starts = findCallSubStarsBy(project, process, filterByName(methodName),
            filterByInTypes(inTypes));
    if (starts.isEmpty()) {
      throw new IllegalArgumentException(
              "No CallSubStart found with signature '" + nameWithSimpleParamTypes + "'");
    }
    return new SubProcessCallStartImpls(starts);
  }

  private By.Filter<CallSubStart> filterByInTypes(List<String> inTypes) {
    return callstart -> matches(callstart.getSignature(), inTypes);
  }

  /**
   * Uses the same positional rule as the Class-based overload, but each expected name is a string
   * that must equal the signature's simple type name exactly.
   */
  private static boolean matches(CallSignature signature, List<String> inTypes) {
    List<VariableDesc> inputParameters = signature.getInputParameters();
    if (inputParameters.size() != inTypes.size()) {
      return false;
    }
    int size = inputParameters.size();
    for (int i = 0; i < size; i++) {
      String signatureSimpleTypeName = inputParameters.get(i).getType().getSimpleName();
      String paramSimpleTypeName = inTypes.get(i);
      if (!signatureSimpleTypeName.equals(paramSimpleTypeName)) {
        return false;
      }
    }
    return true;
  }

  @SafeVarargs
  private static List<CallSubStartRuntimeTarget> findCallSubStarsBy(Project project, IProcess process,
          By.Filter<CallSubStart>... filters) {
    // Filters are joined with and, so a start must pass all of them; with no filters the search
    // yields every CallSubStart of the model.
    By<CallSubStart> byCallSubStart = process.getModel().search().type(CallSubStart.class);
    for (By.Filter<CallSubStart> filter : filters) {
      byCallSubStart = byCallSubStart.and(filter);
    }

    // Every hit is bound to the same project and process, and toList returns an unmodifiable list.
    return byCallSubStart.find().stream()
            .map(s -> CallSubStartRuntimeTarget.of(project, process, s))
            .toList();
  }
}
