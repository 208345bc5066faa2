/*
 * Wraps a single process model and finds its CallSubStart elements, either all of them or only
 * those that match a start name, a name with Java parameter types, or a parsed signature string.
 * Every lookup goes through findCallSubStarsBy, which adds one filter per criterion to the process
 * search. The matching starts are passed as a list to a new SubProcessCallStartImpl, which the
 * caller then uses to set parameters or make the call. A lookup that finds no match throws
 * IllegalArgumentException at once instead of returning an empty caller.
 */
package ch.veltavan.ivy.process.call.internal;

import ch.veltavan.ivy.dialog.configuration.iface.MethodSignatureBuilder;
import ch.veltavan.ivy.process.call.SubProcess;
import ch.veltavan.ivy.process.call.SubProcessCallResult;
import ch.veltavan.ivy.process.call.SubProcessCallStartParamCaller;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.util.StringUtil;

import java.util.List;

public class SubProcessImpl implements SubProcess {

  /**
   * Process that every lookup searches; set once in the constructor and read by each with* method.
   */
  private Process process;

  public SubProcessImpl(Process process) {
    this.process = process;
  }

  /**
   * Delegates to a caller built from all starts of the process, so this throws
   * IllegalArgumentException when the process has no CallSubStart at all.
   */
  @Override
  public SubProcessCallResult call(Object... paramValues) {
    return withAnyStart().call(paramValues);
  }

  @Override
  public SubProcessCallStartParamCaller withParam(String name, Object value) {
    return withAnyStart().withParam(name, value);
  }

  /**
   * Collects every CallSubStart without filtering; with no starts the error message names the
   * process, because no start name was given.
   */
  SubProcessCallStartImpl withAnyStart() {
    List<CallSubStart> starts = findCallSubStarsBy(process);
    if (starts.isEmpty()) {
      throw new IllegalArgumentException("No CallSubStart found in process '"+process.getFullQualifiedName()+"'");
    }
    return new SubProcessCallStartImpl(starts);
  }

  /**
   * Filters on the start name only, so several starts that share a name but take different
   * parameters all end up in the returned caller.
   */
  @Override
  public SubProcessCallStartImpl withStartName(String name) {
    List<CallSubStart> starts = findCallSubStarsBy(process, filterByName(name));
    if (starts.isEmpty()) {
      throw new IllegalArgumentException("No CallSubStart found with name '"+name+"'");
    }
    return new SubProcessCallStartImpl(starts);
  }

  /**
   * Compares the signature name with equals, so a null name matches nothing and the caller then
   * gets the "not found" exception.
   */
  private By.Filter<CallSubStart> filterByName(String name) {
    return given -> given.getSignature().getName().equals(name);
  }

  /**
   * Both filters must hold; the error message lists the requested types by simple name, for
   * example String.class and Integer.class give the joined names String and Integer.
   */
  @Override
  public SubProcessCallStartImpl withStart(String name, Class<?>... paramTypes) {
    List<CallSubStart> starts = findCallSubStarsBy(process, filterByName(name), filterByParamTypes(paramTypes));
    if (starts.isEmpty()) {
      String paramTypesString = StringUtil.join(paramTypes, Class::getSimpleName);
      throw new IllegalArgumentException("No CallSubStart found with name '"+name+"' and param types '"
              +paramTypesString+"'");
    }
    return new SubProcessCallStartImpl(starts);
  }

  private By.Filter<CallSubStart> filterByParamTypes(Class<?> ... paramTypes) {
    return given -> matches(given.getSignature(), paramTypes);
  }

  /**
   * Matches by position and compares only simple type names, so the package is not checked; inputs
   * (String, Integer) against String.class, Integer.class pass both checks, while String.class
   * alone fails on the size check first.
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

  /**
   * The string is parsed into a method name and a list of in-types, and these are matched in the
   * same way as withStart, except that the types are already simple-name strings.
   */
  @Override
  public SubProcessCallStartImpl withStartSignature(String nameWithSimpleParamTypes) {
    MethodSignatureBuilder methodSignature = MethodSignatureBuilder.parse(nameWithSimpleParamTypes);
    String methodName = methodSignature.getMethodName();
    List<String> inTypes = methodSignature.getInTypes();
    List<CallSubStart> starts = findCallSubStarsBy(process, filterByName(methodName), filterByInTypes(inTypes));
    if (starts.isEmpty()) {
      throw new IllegalArgumentException("No CallSubStart found with signature '"+nameWithSimpleParamTypes+"'");
    }
    return new SubProcessCallStartImpl(starts);
  }

  private By.Filter<CallSubStart> filterByInTypes(List<String> inTypes) {
    return given -> matches(given.getSignature(), inTypes);
  }

  /**
   * Same positional check as the Class overload; each entry of inTypes must equal the simple name
   * of the declared type exactly, so "String" matches but "java.lang.String" does not.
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
  private static List<CallSubStart> findCallSubStarsBy(Process process, By.Filter<CallSubStart> ... filters) {
    By<CallSubStart> byCallSubStart = process.search().type(CallSubStart.class);
    for (By.Filter<CallSubStart> filter : filters) {
      byCallSubStart = byCallSubStart.and(filter);      
    }
    return byCallSubStart.find();
  }
  
}
