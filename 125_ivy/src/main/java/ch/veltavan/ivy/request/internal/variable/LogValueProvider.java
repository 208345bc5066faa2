/*
 * Publishes the USER category runtime log of the current process model version request to scripts
 * as the ivy member "log".
 */
package ch.veltavan.ivy.request.internal.variable;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;
import ch.veltavan.log.Logger;

public class LogValueProvider implements RequestContextVariableValueProvider
{
  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    // This must run while a process model version request is current, because the result is
    // dereferenced on the next line with no check.
    IProcessModelVersionRequest request = IProcessModelVersionRequest.current();
    Logger runtimeLog = request.getRuntimeLog(RuntimeLogCategory.USER);
    // This sets an ivy member, not a plain script variable, under the name "log".
    factory.setIvyMember("log", runtimeLog);
  }
}
