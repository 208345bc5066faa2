package ch.veltavan.ivy.scripting.function;

import ch.veltavan.ivy.scripting.help.IHelpTextProvider;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.List;

/**
 * A collection of "IvyFunctions".
 *
 */
public interface IIvyFunctionLibrary extends IHelpTextProvider
{

  /**
   * @return name of the function library
   */
  String getName();

  /**
   * Returns a "IvyFunction" with given name and given parameter types
   *
   * @param name
   * @param parameterTypes
   */
  IIvyFunction getFunction(String name, List<IIvyClass<?>> parameterTypes);

  /**
   * Returns a List of all "IvyFunctions"
   */
  List<IIvyFunction> getFunctions();

}
