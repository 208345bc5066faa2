package ch.veltavan.ivy.datawrapper.restricted.scripting.variable;

/**
 * Implementations register variables through the given factory, one method for each of the two
 * namespaces.
 */
public interface IIvyScriptVariableProvider
{
  /**
   * Declares the 'in.*' variables
   * @param factory
   */
  void declareInVariables(IVariableFactory factory);

  /**
   * Declares the 'ivy.*' variables
   * @param factory
   */
  void declareIvyMembers(IVariableFactory factory);
}
