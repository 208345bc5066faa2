/*
 * Trace span for one firing of a process start event bean, opened by the runtime around each
 * execution. It is an internal span named after the event bean. Its attributes describe the bean,
 * firing reason, request path, application, process model version and session, plus the request
 * parameters, and on success it reports the id of the started task.
 */
package ch.veltavan.ivy.process.eventstart.impl;

import ch.veltavan.ivy.process.eventstart.IProcessStartEventResponse;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class StartEventBeanSpan implements SpanInstance<IProcessStartEventResponse> {

  private final ProcessStartEventBeanInfo info;
  private final ISession session;
  private final String firingReason;
  private final Map<String, Object> requestParameters;

  StartEventBeanSpan(ProcessStartEventBeanInfo info, ISession session, String firingReason,
          Map<String, Object> requestParameters) {
    this.info = info;
    // Never null here, because the runtime substitutes the system user before opening the span.
    this.session = session;
    this.firingReason = firingReason;
    this.requestParameters = requestParameters;
  }

  public Kind kind() {
    return Kind.INTERNAL;
  }

  public String name() {
    return "Process Start Event " + info.getEventBeanHolder().getName();
  }

  public List<Attribute> attributes() {
    var eventBean = info.getEventBeanHolder();
    var pmv = info.getProcessModelVersion();
    var application = pmv.getApplication();
    // Initial capacity for the eleven fixed attributes below plus the request parameter
    // attributes.
    var attributes = new ArrayList<Attribute>(32);
    attributes.addAll(List.of(
       Attribute.attribute("ivy.event.bean.name", eventBean.getName()),
       Attribute.attribute("ivy.event.bean.description", eventBean.getDescription()),
       Attribute.attribute("ivy.event.bean.class", eventBean.getEventBean().getClass().getName()),
       Attribute.attribute("ivy.event.bean.firing.reason", firingReason),
       Attribute.attribute("ivy.request.path", info.getRequestPath()),
       Attribute.attribute("ivy.application.id", application.getId()),
       Attribute.attribute("ivy.application.name", application.getName()),
       Attribute.attribute("ivy.pmv.id", info.getProcessModelVersion().getId()),
       Attribute.attribute("ivy.pmv.version", info.getProcessModelVersion().getVersionName()),
       Attribute.attribute("ivy.session.id", session.getIdentifier()),
       Attribute.attribute("ivy.session.user", session.getSessionUserName())
    ));
    // Request parameters are appended under the ivy.request.parameter. prefix after the fixed
    // attributes.
    attributes.addAll(Attribute.attributes("ivy.request.parameter.", requestParameters));
    return attributes;
  }

  @Override
  public SpanResult result(IProcessStartEventResponse result) {
    // Only the started task's id is added to a successful result; failures are reported by the
    // runtime through span.error.
    return SpanResult.ok(Attribute.attribute("ivy.task.id", result.getStartedTask().getId()));
  }

}
