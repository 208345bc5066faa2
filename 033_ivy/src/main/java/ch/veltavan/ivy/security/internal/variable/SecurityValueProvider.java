/*
 * Exposes the current security context to request scripts under the member name security. The
 * context is read on each call and may be null.
 */
package ch.veltavan.ivy.security.internal.variable;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;
import ch.veltavan.ivy.security.ISecurityContext;

public class SecurityValueProvider implements RequestContextVariableValueProvider
{
  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    factory.setIvyMember("security", ISecurityContext.current());
  }
}
