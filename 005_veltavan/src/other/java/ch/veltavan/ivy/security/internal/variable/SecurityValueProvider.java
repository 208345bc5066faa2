/*
 * Binds the script member "security" to ISecurityContext.current() each time request variables are
 * set, so scripts see the security context active at that call.
 */
package ch.veltavan.ivy.security.internal.variable;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;
import ch.veltavan.ivy.security.ISecurityContext;

/**
 * Provides the current security context at runtime for script evaluation
 */
public class SecurityValueProvider implements RequestContextVariableValueProvider {

  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException {
    factory.setIvyMember("security", ISecurityContext.current());
  }

}
