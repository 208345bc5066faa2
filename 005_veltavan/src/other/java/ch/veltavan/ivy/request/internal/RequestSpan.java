/*
 * Traces one request as a span. Whether tracing applies is decided once, at construction. open()
 * must come before error() and close(), since span stays null until then. The attribute set
 * depends on which request types the request is: request data always, then application and
 * session, project, and task data only when the matching type applies.
 */
package ch.veltavan.ivy.request.internal;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.request.IProcessElementRequest;
import ch.veltavan.ivy.request.impl.ApplicationRequest;
import ch.veltavan.ivy.request.impl.ProjectRequestImpl;
import ch.veltavan.ivy.request.impl.Request;
import ch.veltavan.ivy.request.impl.TaskRequest;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.Tracer;
import ch.veltavan.ivy.workflow.ITask;

import java.util.ArrayList;
import java.util.List;

/**
 * Use to trace single {@link Request}s. 
 */
public final class RequestSpan implements SpanInstance<Void>
{
  private final Request request;
  /**
   * Fixed at construction, so starting or stopping the tracer later does not change this instance.
   */
  private final boolean enabled;
  private Span<Void> span;
  
  public RequestSpan(Request request)
  {
    this.request = request;
    this.enabled = computeEnabled(request);
  }

  private static boolean computeEnabled(Request request)
  {
    if (!Tracer.instance().isRunning())
    {
      return false;
    }
    // Process element requests are never traced here.
    if (request instanceof IProcessElementRequest)
    {
      return false;
    }
    // The match is by class name string, so renaming or moving that class silently turns tracing
    // back on for it.
    if ("ch.veltavan.ivy.renderer.internal.InlineRenderRequest".equals(request.getClass().getName()))
    {
      return false;
    }
    return true;
  }
  
  /**
   * Opens a new span representing a request.
   * The request span should be closed when the request has been finished.
   */
  public void open()
  {
    if (!enabled)
    {
      return;
    }
    // The span reads this object's name, kind and attributes through the supplier.
    this.span = Span.open().instance(() -> this);
  }

  @Override
  public String name()
  {
    // For example, a RestRequest gets a span named RestRequest.
    return request.getClass().getSimpleName();
  }
  
  @Override
  public Kind kind()
  {
    return SpanInstance.Kind.INTERNAL;
  }

  @Override
  public List<Attribute> attributes()
  {
    var attributes = new ArrayList<Attribute>();
    addRequestAttributes(attributes);
    addApplicationAttributes(attributes);
    addProjectAttributes(attributes);
    addTaskAttributes(attributes);
    return attributes;
  }

  private void addRequestAttributes(List<Attribute> attributes)
  {
    attributes.add(Attribute.attribute("ivy.request.id", request.getRequestId()));
    attributes.add(Attribute.attribute("ivy.request.path", request.getRequestPath()));
    // Each parameter becomes one attribute whose key starts with the ivy.request.parameter.
    // prefix.
    attributes.addAll(Attribute.attributes("ivy.request.parameter.", request.getParameters()));
  }
  
  private void addApplicationAttributes(List<Attribute> attributes)
  {
    if (request instanceof ApplicationRequest appReq)
    {
      Application app = appReq.getApplication();
      attributes.add(Attribute.attribute("ivy.application.id", app.id()));
      attributes.add(Attribute.attribute("ivy.application.name", app.name()));
      attributes.add(Attribute.attribute("ivy.application.version", app.version()));
      
      // Session id and user are only recorded for application requests.
      ISession session = appReq.getSession();
      attributes.add(Attribute.attribute("ivy.session.id", session.getIdentifier()));  
      attributes.add(Attribute.attribute("ivy.session.user", session.getSessionUserName()));  
    }
  }
  
  private void addProjectAttributes(List<Attribute> attributes)
  {
    if (request instanceof ProjectRequestImpl projectReq)
    {
      Project project = projectReq.project();
      attributes.add(Attribute.attribute("ivy.project.id", project.id()));
      attributes.add(Attribute.attribute("ivy.project.name", project.name()));
    }
  }
  
  private void addTaskAttributes(List<Attribute> attributes)
  {
    if (request instanceof TaskRequest taskReq)
    {
      ITask task = taskReq.getTask();
      attributes.add(Attribute.attribute("ivy.task.id", task.getId()));
      attributes.add(Attribute.attribute("ivy.task.name", task.getName()));
    }
  }
  
  public void error(Exception ex)
  {
    if (!enabled)
    {
      return;
    }
    // When enabled, this needs open() to have run first; otherwise span is still null.
    span.error(ex);
  }

  /**
   * Closes this span.
   */
  public void close()
  {
    if (!enabled)
    {
      return;
    }
    span.close();
  }
}
