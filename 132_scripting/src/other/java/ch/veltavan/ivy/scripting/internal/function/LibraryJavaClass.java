package ch.veltavan.ivy.scripting.internal.function;

import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.function.IIvyFunctionLibrary;
import ch.veltavan.ivy.scripting.function.impl.IvyJavaFunction;
import ch.veltavan.ivy.scripting.internal.util.StaticHelper;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.restricted.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.restricted.help.NullHelpText;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Represents a class containing static methods. All these methods are made available in Ivy as functions.
 */
public class LibraryJavaClass implements IIvyFunctionLibrary
{

  // immutable members
  private String name = "Java";
  /**
   * The list is sorted and unmodifiable, and getFunctions returns it directly.
   */
  private List<IIvyFunction> functions;
  /**
   * Maps a function name to all of its overloads, which getFunction then filters by argument
   * types.
   */
  private Map<String, IIvyFunction[]> functionMap;
  private Class<?> javaClass;

  /**
   * Create a library which represents the given class.
   * @param _javaClass The class to make available as a library. Its simple name is the name of the library.
   * @param repository The repository used to map the Java types to Ivy classes.
   */
  public LibraryJavaClass(Class<?> _javaClass, IIvyScriptClassRepository repository)
  {
    javaClass = _javaClass;
    // The constructor always replaces the default name "Java" with the class's simple name.
    name = javaClass.getSimpleName();
    // get all static methods
    Method[] javaMethods = javaClass.getMethods();
    // getMethods yields only public methods, inherited ones included. Instance methods are skipped
    // below.
    List<IIvyFunction> ivyFunctions = new ArrayList<IIvyFunction>(javaMethods.length);
    for (Method javaMethod : javaMethods)
    {
      // for every static method create a function
      if ((javaMethod.getModifiers() & Modifier.STATIC) != 0)
      {
        // create function
        // map return type
        IIvyClass<?> returnType = repository.getIvyClassForType(javaMethod.getReturnType());
        // map parameter types
        Class<?>[] javaParamTypes = javaMethod.getParameterTypes();
        // check if last parameter is script context
        int paramCount = javaParamTypes.length;
        // A trailing IIvyScriptContext parameter is supplied at call time, not by the script, so
        // it is left out of the script signature. For example, f(Number, IIvyScriptContext) is
        // offered as f(Number). Only the last parameter is checked.
        if (paramCount > 0 && IIvyScriptContext.class.isAssignableFrom(javaParamTypes[paramCount - 1]))
        {
          paramCount = paramCount - 1;
        }
        List<IIvyClass<?>> ivyParamTypes = new ArrayList<IIvyClass<?>>(paramCount);
        for (int paramIndex = 0; paramIndex < paramCount; ++paramIndex)
        {
          ivyParamTypes.add(repository.getIvyClassForType(javaParamTypes[paramIndex]));
        }
        // build function object
        IvyJavaFunction function = new IvyJavaFunction(javaMethod, returnType, ivyParamTypes,
                paramCount < javaParamTypes.length);
        // Functions whose visibility level is NOT_AVAILABLE or lower in ordinal order are neither
        // listed nor callable.
        if (function.getVisibilityLevel().ordinal() > VisibilityLevel.NOT_AVAILABLE.ordinal())
        {
          ivyFunctions.add(function);
        }
      }
    }

    // sort result since as it might contain several methods with the same
    // name and various signatures
    Collections.sort(ivyFunctions);
    // This must stay unmodifiable because getFunctions hands the list out without copying it.
    functions = Collections.unmodifiableList(ivyFunctions);

    // create map for functions with same name. These functions are searched by their parameter types
    functionMap = StaticHelper.makeMethodMap(functions, IIvyFunction.class);
  }

  @Override
  public String getName()
  {
    return name;
  }

  /**
   * Returns null when the name is unknown or no overload accepts the argument types.
   */
  @Override
  public IIvyFunction getFunction(String functionName, List<IIvyClass<?>> argumentTypes)
  {
    // resolve function name -> first resolve method name
    IIvyFunction[] functionArray = functionMap.get(functionName);
    if (functionArray != null)
    {
      // search for matching argument types in resolved functions
      for (IIvyFunction function : functionArray)
      {
        // only search for methods with INDEPENDENT variables
        if (function.acceptAttributeTypes(argumentTypes, false))
        {
          return function;
        }
      }

      // if there is no such function search for independent-function and dependent-function
      for (IIvyFunction function : functionArray)
      {
        if (function.acceptAttributeTypes(argumentTypes, true))
        {
          return function;
        }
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
  public List<IIvyFunction> getFunctions(VisibilityLevel visibilityLevel)
  {
    // A null level is treated as NOVICE. Functions whose level ordinal is at least the requested
    // one are kept.
    if (visibilityLevel == null)
    {
      visibilityLevel = VisibilityLevel.NOVICE;
    }
    List<IIvyFunction> filteredFunctions = new ArrayList<IIvyFunction>();
    for (IIvyFunction f : functions)
    {
      if (f.getVisibilityLevel().ordinal() >= visibilityLevel.ordinal())
      {
        filteredFunctions.add(f);
      }
    }
    return filteredFunctions;
  }

  @Override
  public String getHelpText(IConfigurableHelpTextProvider callback)
  {
    // there is currently no help for such libraries
    return NullHelpText.getHelpText();
  }

}
