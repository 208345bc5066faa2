/*
 * Makes the current business data repository available to IvyScript by binding it to the REPO
 * process variable whenever the variables of a request context are set up.
 */
package ch.veltavan.ivy.business.data.store.internal;

import ch.veltavan.ivy.business.data.store.BusinessDataRepository;
import ch.veltavan.ivy.request.restricted.variable.IRequestContextVariableValueProvider;
import ch.veltavan.ivy.request.restricted.variable.RequestContextFactory;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

public class BusinessDataRequestVariableProvider implements IRequestContextVariableValueProvider
{

  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    factory.setIvyMember(IvyScriptProcessVariables.REPO, BusinessDataRepository.current());
  }

}
