/*
 * Gives the declared casemap script member its value for the request thread by binding it to
 * whatever ICaseMapService.current() returns when the factory collects request variables.
 */
package ch.veltavan.ivy.casemap.runtime.internal.ivyscriptcontext;

import ch.veltavan.ivy.casemap.runtime.ICaseMapService;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;

/**
 * The CaseMapRequestVariableProvider provides the ivy-Script-Variables used in the request thread.
 */
public class CaseMapRequestVariableProvider implements RequestContextVariableValueProvider {

  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException {
    // Reusing the declaring provider's constant keeps this value bound to the same name the
    // variable was declared under.
    factory.setIvyMember(CaseMapIvyScriptVariableProvider.CASEMAP_VAR, ICaseMapService.current());
  }
}
