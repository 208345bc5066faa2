/*
 * Page request bound to a workflow task, built on an HTTP process request. It carries the CMS or
 * web-content type fixed at construction. Process data is resolved on each call: the task and the
 * PID request parameter are handed to ProcessDataUtil, and the input variable is read from the
 * result.
 */
package ch.veltavan.ivy.htmldialog.request.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.htmldialog.request.IProcessPageRequest;
import ch.veltavan.ivy.htmldialog.request.PageRequestType;
import ch.veltavan.ivy.request.IProcessElementRequest;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ProcessDataUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class HttpProcessPageRequest extends HttpProcessRequest implements IProcessPageRequest, IProcessElementRequest
{
  private final PageRequestType pageRequestType;

  /**
   * Creates a new http process page request from which we can extract the HTTP arguments
   */
  public HttpProcessPageRequest(HttpServletRequest httpRequest, PageRequestType pageRequestType,
          IProcessModelVersion pmv, String requestPath,
          Map<String, Object> parameters, ITask task, 
          ISession session)
  {
    super(httpRequest, pmv, requestPath, parameters, task, session, null, false);
    this.pageRequestType = pageRequestType;
  }

  /**
   * Retrieve the data of the active process while the request is made
   * @return the data of the active process
   */
  public Object getProcessData()
  {
    IProcessData taskProcessData = getTaskProcessData();
    // When no process data is found for this task and PID, the method returns null rather than
    // failing.
    if (taskProcessData == null)
    {
      return null;
    }
    // Reads the value stored under the name of the IvyScript input variable.
    return taskProcessData.getValue(IvyScriptProcessVariables.IN.getVariableName());
  }
  
  @Override
  public IProcessData getTaskProcessData() 
  {
     ITask task = getTask(); 
     // PID is read through the XSS-aware accessor and may be absent; it is passed on as read.
     String pid = getFirstParameterXssAware(ReservedRequestParameter.PID.getParameter());
     return ProcessDataUtil.getProcessData(task, pid);
  }
  
  @Override
  public PageRequestType getPageRequestType()
  {
    return this.pageRequestType;
  }
}
