/*
 * Binds the script member log to the user-category runtime logger of the current project request.
 * It needs a project request to be current when setVariables runs.
 */
package ch.veltavan.ivy.request.internal.variable;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.request.ProjectRequest;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;
import ch.veltavan.log.Logger;

public class LogValueProvider implements RequestContextVariableValueProvider
{
  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    Logger runtimeLog = ProjectRequest.current().getRuntimeLog(RuntimeLogCategory.USER);
    factory.setIvyMember("log", runtimeLog);
  }
}
