/*
 * Implements the process-request and script-context-request interfaces with fixed empty answers.
 * Every object lookup returns null, the numeric queries return 0, newStart returns false, and
 * setParameter stores nothing. getRuntimeLog is the one method with a real result: it returns a
 * class logger whatever the category. Whatever is inherited from IvyScopeRequest is left
 * unchanged. Code that receives this adapter must cope with null case, task, session, parameters,
 * locales, script context, and parent or child requests.
 */
package ch.veltavan.ivy.request.restricted;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.request.IProcessElementRequest;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.di.scope.IvyScopeRequest;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.log.Logger;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class ProcessRequestAdapter extends IvyScopeRequest implements IProcessRequest, IIvyScriptContextRequest
{
  @Override
  public ICase getCase()
  {
    return null;
  }
  
  @Override
  public ITask getTask()
  {
    return null;
  }
  
  @Override
  public IWorkflowSession getWorkflowSession()
  {
    return null;
  }
  
  @Override
  public Application getApplication()
  {
    return null;
  }
  
  @Override
  public Locale getContentLocale()
  {
    return null;
  }
  
  @Override
  public Locale getFormattingLocale()
  {
    return null;
  }
  
  @Override
  public Project project()
  {
    return null;
  }
  
  @Override
  public ProjectModel projectModel()
  {
    return null;
  }
  
  /**
   * The category is ignored and the logger is keyed on the runtime class, so a subclass of this
   * adapter logs under its own class name.
   */
  @Override
  public Logger getRuntimeLog(RuntimeLogCategory category)
  {
    return Logger.getClassLogger(getClass());
  }

  @Override
  public ISession getSession()
  {
    return null;
  }

  @Override
  public IIvyScriptContext getContext(IResponse response)
  {
    return null;
  }

  @Override
  public IIvyScriptEngine getScriptEngine()
  {
    return null;
  }

  /**
   * Both parameter getters return null for any name, so XSS-aware and plain reads give the same
   * answer here.
   */
  @Override
  public String getFirstParameter(String paramName)
  {
    return null;
  }

  @Override
  public String getFirstParameterXssAware(String paramName)
  {
    return null;
  }

  @Override
  public Object getParameter(String paramName)
  {
    return null;
  }

  @Override
  public Iterator<String> getParameterNames()
  {
    return null;
  }

  @Override
  public Object[] getParameterValues(String paramName)
  {
    return null;
  }

  @Override
  public Map<String, Object> getParameters()
  {
    return null;
  }

  @Override
  public String getRequestPath()
  {
    return null;
  }

  @Override
  public String getRequestId()
  {
    return null;
  }

  /**
   * Values passed in are dropped, so getParameter, getParameters and getLocalParameter still
   * return null afterwards.
   */
  @Override
  public void setParameter(String name, Object value)
  {}

  /**
   * Call depth and identifier are both 0 for this adapter, whatever requests came before.
   */
  @Override
  public int getCallDepth()
  {
    return 0;
  }

  @Override
  public int getIdentifier()
  {
    return 0;
  }

  @Override
  public ISecurityContext getSecurityContext()
  {
    return null;
  }

  /**
   * Parent and root are both null, so walking up the request chain from this adapter stops at
   * once.
   */
  @Override
  public IRequest getParentRequest()
  {
    return null;
  }

  @Override
  public IRequest getRootRequest()
  {
    return null;
  }

  /**
   * No child request is built: project, path, parameters and task are ignored and null is
   * returned.
   */
  @Override
  public IProcessRequest createChildRequest(Project project, String requestPath, Map<String, Object> parameters, ITask task)
  {
    return null;
  }

  @Override
  public IProcessElementRequest createChildProcessElementRequest(Object processData)
  {
    return null;
  }

  @Override
  public Object getLocalParameter(String paramName)
  {
    return null;
  }

  @Override
  public IProcessRequest getParentProcessRequest()
  {
    return null;
  }

  @Override
  public boolean newStart()
  {
    return false;
  }

}
