/*
 * Declares the repository member for IvyScript by passing IvyScriptProcessVariables.REPO to the
 * factory. No input variables are declared, because declareInVariables is empty.
 */
package ch.veltavan.ivy.business.data.store.internal;

import ch.veltavan.ivy.datawrapper.restricted.scripting.variable.IIvyScriptVariableProvider;
import ch.veltavan.ivy.datawrapper.restricted.scripting.variable.IVariableFactory;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

@SuppressWarnings("restriction")
public class BusinessDataIvyScriptVariableProvider implements IIvyScriptVariableProvider
{

  @Override
  public void declareInVariables(IVariableFactory factory)
  {
  }

  @Override
  public void declareIvyMembers(IVariableFactory factory)
  {
    factory.declare(IvyScriptProcessVariables.REPO);
  }
}
