/*
 * Lets a provider add its input variables to a list supplied by the caller.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.scripting.util.Variable;

import java.util.List;

public interface IParameterVariablesProvider
{
  void addInVariables(List<Variable> variables);
}
