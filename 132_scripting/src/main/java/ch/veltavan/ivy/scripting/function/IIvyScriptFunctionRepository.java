package ch.veltavan.ivy.scripting.function;

import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.List;
import java.util.Set;

/**
 * Contains all available Ivy Functions which can be called in ivyScript.
 *
 */
public interface IIvyScriptFunctionRepository
{
  /**
   * Returns @link IIvyFunction instances which are memorized in the repository.
   */
  Set<IIvyFunction> getFunctions();

  /**
   * Returns a @link IIvyFunction instance which is uniquely identified by combining its name and parameter types
   *
   * @param functionName
   * @param parameterTypes
   */
  IIvyFunction getFunction(String functionName, List<IIvyClass<?>> parameterTypes);

  /**
   * Returns @link IIvyFunctionLibrary instances which are imported to the script
   */
  List<IIvyFunctionLibrary> getLibraries();

}
