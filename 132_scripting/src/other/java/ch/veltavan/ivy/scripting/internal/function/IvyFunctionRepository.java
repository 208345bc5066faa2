/*
 * Resolves a script function by name and argument types across a list of function libraries,
 * optionally chained to an enclosing repository. Every lookup asks the outer repository first, so
 * its functions shadow same-signature functions registered here. After that it tries the local
 * libraries in the order they were added, and the first library that returns a match wins. The
 * listing methods merge the outer repository's contents with the local ones in the same
 * outer-first order.
 */
package ch.veltavan.ivy.scripting.internal.function;

import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.function.IIvyFunctionLibrary;
import ch.veltavan.ivy.scripting.function.IIvyScriptFunctionRepository;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class IvyFunctionRepository implements IIvyScriptFunctionRepository
{
  private final ArrayList<IIvyFunctionLibrary> libraries = new ArrayList<IIvyFunctionLibrary>();
  /**
   * Enclosing repository, or null at the top of a chain; each method consults it before the local
   * libraries.
   */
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

  public void addLibrary(Class<?> staticLibrary, IIvyScriptClassRepository repository)
  {
    LibraryJavaClass lib = new LibraryJavaClass(staticLibrary, repository);
    // The wrapper exposes the public static methods of the given class as functions, with Java
    // types mapped through the given class repository.
    libraries.add(lib);
  }

  @Override
  public IIvyFunction getFunction(String functionName, List<IIvyClass<?>> argumentTypes)
  {
    // search function in outer class libraries
    if (outerRepository != null)
    {
      // A hit in the outer chain returns immediately, so the local libraries are never asked for
      // that signature.
      IIvyFunction function = outerRepository.getFunction(functionName, argumentTypes);
      if (function != null)
      {
        return function;
      }
    }
    // search functions in class libraries
    for (IIvyFunctionLibrary lib : libraries)
    {
      IIvyFunction function = lib.getFunction(functionName, argumentTypes);
      if (function != null)
      {
        return function;
      }
    }
    return null;
  }

  @Override
  public Set<IIvyFunction> getFunctions()
  {
    // The HashSet removes a function reachable through more than one library, and it does not keep
    // the libraries' order.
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
    if (outerRepository != null)
    {
      // The recursion ends in a fresh ArrayList copy, so appending here changes no repository's
      // field; the result lists the outermost libraries first.
      List<IIvyFunctionLibrary> libs = outerRepository.getLibraries();
      libs.addAll(libraries);
      return libs;
    }
    return new ArrayList<IIvyFunctionLibrary>(libraries);
  }

  @Override
  public List<IIvyFunctionLibrary> getLibraries(VisibilityLevel visibilityLevel)
  {
    List<IIvyFunctionLibrary> currentLibraries = getLibraries();
    for (Iterator<IIvyFunctionLibrary> iter = currentLibraries.iterator(); iter.hasNext();)
    {
      IIvyFunctionLibrary lib = iter.next();
      // A library with no function at or above the requested level is dropped from the merged
      // copy; this can leave an empty list.
      if (lib.getFunctions(visibilityLevel).size() <= 0)
      {
        iter.remove();
      }
    }
    return currentLibraries;
  }

}
