/*
 * Resolves script functions by name and argument types across a list of libraries, optionally
 * chained to an outer repository. Every lookup consults the outer repository first, so its
 * functions shadow same-named ones here. It then tries each library in the order added and returns
 * the first match, or null when none matches.
 */
package ch.veltavan.ivy.scripting.function.impl;

import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.function.IIvyFunctionLibrary;
import ch.veltavan.ivy.scripting.function.IIvyScriptFunctionRepository;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IvyFunctionRepository implements IIvyScriptFunctionRepository 
{

  /**
   * Searched in insertion order, so an earlier library wins when several accept the same name and
   * argument types.
   */
  private final ArrayList<IIvyFunctionLibrary> libraries = new ArrayList<>();
  private final IvyFunctionRepository outerRepository;

  public IvyFunctionRepository()
  {
    this(null);
  }

  public IvyFunctionRepository(IvyFunctionRepository outerRepository)
  {
    this.outerRepository = outerRepository;
  }
  
  public void addLibrary(IIvyFunctionLibrary library)
  {
    libraries.add(library);
  }

  /**
   * Wraps a Java class so that its public static methods become script functions, with types
   * resolved through the given class repository.
   */
  public void addLibrary(Class<?> staticLibrary, IIvyScriptClassRepository repository)
  {
    LibraryJavaClass lib = new LibraryJavaClass(staticLibrary, repository);
    libraries.add(lib);
  }

  @Override
  public IIvyFunction getFunction(String functionName, List<IIvyClass<?>> argumentTypes)
  {
    // functions of the outer repository take precedence
    if (outerRepository != null) 
    {
      IIvyFunction function = outerRepository.getFunction(functionName, argumentTypes);
      if (function != null)
        return function;
    }
    for (IIvyFunctionLibrary lib : libraries) 
    {
      IIvyFunction function = lib.getFunction(functionName, argumentTypes);
      if (function != null)
        return function;
    }
    return null;
  }
  
  @Override
  public Set<IIvyFunction> getFunctions()
  {
    // A set, so functions that are equal across levels or libraries appear once, and no order is
    // kept.
    Set<IIvyFunction> functions = new HashSet<IIvyFunction>();
    if (outerRepository != null)
    {
      functions.addAll(outerRepository.getFunctions());
    }
    for (IIvyFunctionLibrary lib : libraries) 
    {
      functions.addAll(lib.getFunctions());
    }
    return functions;
  }
  
  @Override
  public List<IIvyFunctionLibrary> getLibraries()
  {
    // The outer chain returns a freshly built list, so appending to it is local to this call, and
    // the outermost libraries come first.
    if (outerRepository != null)
    {
      List<IIvyFunctionLibrary> libs = outerRepository.getLibraries();
      libs.addAll(libraries);
      return libs;
    }
    return new ArrayList<>(libraries);
  }

}
