/*
 * Process request for a page inside an HTML dialog process: it keeps the page type and resolves
 * process data from its task. getProcessData relies on getTaskProcessData, which combines the
 * request's task with the PID request parameter to find the process data.
 */
package ch.veltavan.ivy.htmldialog.request.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.htmldialog.request.IProcessPageRequest;
import ch.veltavan.ivy.htmldialog.request.PageRequestType;
import ch.veltavan.ivy.request.IProcessElementRequest;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.request.htmldialog.impl.HttpProcessRequest;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ProcessDataUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

public class HttpProcessPageRequest extends HttpProcessRequest
    implements IProcessPageRequest, IProcessElementRequest
{
  private final PageRequestType pageRequestType;

  public HttpProcessPageRequest(HttpServletRequest httpRequest, PageRequestType pageRequestType, Project project,
             String requestPath, Map<String, Object> parameters, ITask task,
             ISession session)
  {
    super(httpRequest, project, requestPath, parameters, task, session, null, false);
    this.pageRequestType = pageRequestType;
  }

  @SuppressWarnings("deprecation")
  @Override
  public Object getProcessData()
  {
    IProcessData processData = getTaskProcessData();
    // When no process data is found for the task and PID, the result is null rather than an
    // exception.
    if (processData == null)
    {
      return null;
    }
    // Returns only the value of the script's in variable, not the whole process data object.
    return processData.getValue(IvyScriptProcessVariables.IN.getVariableName());
  }

  public IProcessData getTaskProcessData()
  {
     ITask task = getTask();
     // The PID is read through the XSS-aware accessor, taking the first value if the parameter
     // occurs more than once.
     String pid = getFirstParameterXssAware(ReservedRequestParameter.PID.getParameter());
     return ProcessDataUtil.getProcessData(task, pid);
  }

@Override
public PageRequestType getPageRequestType()
{
	return pageRequestType;
}

}
