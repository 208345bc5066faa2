/*
 * Traces a request as a span. The span is named after the request's simple class name and carries
 * attributes for the request itself and, where the request type allows, its application and
 * session, process model version and task. Whether tracing applies is decided once in the
 * constructor; when it does not, open, error and close do nothing.
 */
package ch.veltavan.ivy.request.internal;

import static ch.veltavan.ivy.trace.Attribute.attribute;

import ch.veltavan.ivy.request.IProcessElementRequest;
import ch.veltavan.ivy.request.impl.ApplicationRequest;
import ch.veltavan.ivy.request.impl.ProcessModelVersionRequest;
import ch.veltavan.ivy.request.impl.Request;
import ch.veltavan.ivy.request.impl.TaskRequest;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.Tracer;

import java.util.ArrayList;
import java.util.List;

public final class RequestSpan implements SpanInstance<Void>
{
  private final Request request;

  /**
   * Fixed at construction. It is false when the tracer is not running, for process element
   * requests, and for the inline render request class matched by name, so a tracer started later
   * does not affect this instance.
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
    if (request instanceof IProcessElementRequest)
    {
      return false;
    }
    if ("ch.veltavan.ivy.renderer.internal.InlineRenderRequest".equals(request.getClass().getName()))
    {
      return false;
    }
    return true;
  }

  public void open()
  {
    if (!enabled)
    {
      return;
    }
    this.span = Span.open(() -> this);
  }

  @Override
  public String name()
  {
    return request.getClass().getSimpleName();
  }

  @Override
  public SpanInstance.Kind kind()
  {
    return SpanInstance.Kind.INTERNAL;
  }

  @Override
  public List<Attribute> attributes()
  {
    // Request attributes are always added; each other helper checks the request type on its own,
    // so the list holds only the groups that apply.
    var attributes = new ArrayList<Attribute>();
    addRequestAttributes(attributes);
    addApplicationAttributes(attributes);
    addPmvAttributes(attributes);
    addTaskAttributes(attributes);
    return attributes;
  }

  private void addRequestAttributes(List<Attribute> attributes)
  {
    attributes.add(attribute("ivy.request.id", request.getRequestId()));
    attributes.add(attribute("ivy.request.path", request.getRequestPath()));
    attributes.addAll(Attribute.attributes("ivy.request.parameter.", request.getParameters()));
  }

  private void addApplicationAttributes(List<Attribute> attributes)
  {
    if (request instanceof ApplicationRequest appReq)
    {
      var application = appReq.getApplication();
      attributes.add(attribute("ivy.application.id", application.getId()));
      attributes.add(attribute("ivy.application.name", application.getName()));

      var session = appReq.getSession();
      attributes.add(attribute("ivy.session.id", session.getIdentifier()));
      attributes.add(attribute("ivy.session.user", session.getSessionUserName()));
    }
  }

  private void addPmvAttributes(List<Attribute> attributes)
  {
    if (request instanceof ProcessModelVersionRequest pmvReq)
    {
      var pmv = pmvReq.getProcessModelVersion();
      attributes.add(attribute("ivy.pmv.id", pmv.getId()));
      attributes.add(attribute("ivy.pmv.version", pmv.getVersionName()));
    }
  }

  private void addTaskAttributes(List<Attribute> attributes)
  {
    if (request instanceof TaskRequest taskReq)
    {
      var task = taskReq.getTask();
      attributes.add(attribute("ivy.task.id", task.getId()));
      attributes.add(attribute("ivy.task.name", task.getName()));
    }
  }

  public void error(Exception ex)
  {
    if (!enabled)
    {
      return;
    }
    // Needs open() to have run first, because span is assigned only there; close() has the same
    // requirement.
    span.error(ex);
  }

  public void close()
  {
    if (!enabled)
    {
      return;
    }
    span.close();
  }
}
