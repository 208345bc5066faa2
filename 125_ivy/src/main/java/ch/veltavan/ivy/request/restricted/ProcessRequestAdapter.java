/*
 * A process request whose methods all return null, 0 or false, except for the runtime log. Its
 * only state comes from IvyScopeRequest. A subclass can override just the accessors it needs and
 * keep these defaults for the rest. Callers must handle null from every object-returning accessor,
 * including the collection-like ones.
 */
package ch.veltavan.ivy.request.restricted;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.project.model.Project;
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

/**
 * Process request whose accessors return empty defaults.
 *
 */
public class ProcessRequestAdapter extends IvyScopeRequest implements IProcessRequest, IIvyScriptContextRequest
{

  /**
   * Neither a case nor a task is attached, so workflow lookups through this request yield null.
   */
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
  public IApplication getApplication()
  {
    return null;
  }

  /**
   * Both locale accessors return null rather than a default locale. A formatting caller must
   * choose its own fallback.
   */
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
  public IProcessModel getProcessModel()
  {
    return null;
  }

  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return null;
  }

  @Override
  public Project project()
  {
    return null;
  }

  /**
   * This is the one accessor that returns a usable object. getClass() resolves to the runtime
   * type, so a subclass gets a logger named after itself, and the category argument is ignored.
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

  /**
   * No script context or engine is available, so IIvyScriptContextRequest callers get null for
   * both.
   */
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

  /**
   * This returns null, not an empty iterator, so callers must null-check before iterating over
   * parameter names.
   */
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
   * Parameters are not stored, and later getParameter calls still return null.
   */
  @Override
  public void setParameter(String name, Object value)
  {
  }

  /**
   * A call depth of 0 and an identifier of 0 are fixed; no nesting is tracked.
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
   * Parent and root are both null, so a walk up the request chain stops at this request.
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
   * Child creation yields null, so no child request is ever created from this adapter.
   */
  @Override
  public IProcessRequest createChildRequest(IProcessModelVersion processModelVersion, String requestPath,
          Map<String, Object> parameters, ITask task)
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

  /**
   * newStart always reports false.
   */
  @Override
  public boolean newStart()
  {
    return false;
  }

}
