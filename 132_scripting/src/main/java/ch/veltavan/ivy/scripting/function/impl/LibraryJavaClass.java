/*
 * Turns a Java class into a function library by exposing each public static method as an
 * IvyJavaFunction, with types mapped through the class repository. Construction collects and sorts
 * the functions, then groups them by name for lookup. getFunction chooses among same-named
 * overloads in two passes. A trailing script-context parameter is left out of the script signature
 * and marked for injection at call time.
 */
package ch.veltavan.ivy.scripting.function.impl;

import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.function.IIvyFunctionLibrary;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.help.NullHelpText;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.StaticHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LibraryJavaClass implements IIvyFunctionLibrary 
{

  /**
   * Simple class name, without the package.
   */
  private final String name;
  private final List<IIvyFunction> functions;
  private final Map<String, IIvyFunction[]> functionMap;

  @SuppressWarnings("unchecked")
  public LibraryJavaClass(Class<?> javaClass, IIvyScriptClassRepository repository)
  {
    name = javaClass.getSimpleName();
    // getMethods yields public methods, inherited ones included; the filter keeps only the static
    // ones, because invocation passes no target object.
    functions = Arrays.stream(javaClass.getMethods())
            .filter(javaMethod -> (javaMethod.getModifiers() & java.lang.reflect.Modifier.STATIC) != 0)
            .map(javaMethod -> toFunction(javaMethod, repository))
            .sorted()
            .toList();

    // Groups the functions into arrays keyed by name, which getFunction looks up by functionName.
    functionMap = StaticHelper.makeMethodMap(functions, IIvyFunction.class);  
  }

  private static IIvyFunction toFunction(Method javaMethod, IIvyScriptClassRepository repository)
  {
    IIvyClass<?> returnType = repository.getIvyClassForType(javaMethod.getReturnType());
    Class[] javaParamTypes = javaMethod.getParameterTypes();
    int paramCount = javaParamTypes.length;
    // a trailing script context parameter is supplied at invocation, not by the caller
    if (paramCount > 0 && IIvyScriptContext.class.isAssignableFrom(javaParamTypes[paramCount - 1])) 
    {
      paramCount--;
    }
    List<IIvyClass<?>> ivyParamTypes = new ArrayList<>(paramCount);
    for (int i = 0; i < paramCount; ++i) 
    {
      ivyParamTypes.add(repository.getIvyClassForType(javaParamTypes[i]));
    }
    // usesContext is true exactly when the trailing context parameter was dropped.
    return new IvyJavaFunction(javaMethod, returnType, ivyParamTypes, paramCount < javaParamTypes.length);

  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public IIvyFunction getFunction(String functionName, List<IIvyClass<?>> argumentTypes)
  {
    IIvyFunction[] functionArray = functionMap.get(functionName);
    if (functionArray != null) 
    {
      // The pass with false covers every overload before any is tried with true, so a match under
      // false wins even over an earlier array entry that would match under true.
      for (IIvyFunction function : functionArray)
      { 
        if (function.acceptAttributeTypes(argumentTypes, false))
          return function;
      }
      for (IIvyFunction function : functionArray)
      { 
        if (function.acceptAttributeTypes(argumentTypes, true))
          return function;
      }
    }
    return null;
  }

  @Override
  public List<IIvyFunction> getFunctions()
  {
    return functions;
  }

  @Override
  public String getHelpText(IConfigurableHelpTextProvider callback)
  {
    return NullHelpText.getHelpText();
  }

}
