/*
 * Describes one event bean firing as a trace span. The runtime creates it with the resolved
 * session, firing reason and parameters. name and attributes read the bean holder, application and
 * process model version from info, and result adds the started task's id. Session and parameters
 * are non-null here because the runtime substitutes the system user session and an empty map
 * before building it.
 */
package ch.veltavan.ivy.process.eventstart.internal;

import static ch.veltavan.ivy.trace.Attribute.attribute;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanHolder;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventResponse;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class StartEventBeanSpan implements SpanInstance<IProcessStartEventResponse>
{

  private final ProcessStartEventBeanInfo info;
  private final ISession session;
  private final String firingReason;
  private final Map<String, Object> requestParameters;

  StartEventBeanSpan(ProcessStartEventBeanInfo info, ISession session,
          String firingReason, Map<String, Object> requestParameters)
  {
    this.info = info;
    this.session = session;
    this.firingReason = firingReason;
    this.requestParameters = requestParameters;
  }

  @Override
  public String name()
  {
    // For example, a holder named Mail gives "Process Start Event Mail".
    return "Process Start Event " + info.getEventBeanHolder().getName();
  }

  @Override
  public List<Attribute> attributes()
  {
    IProcessStartEventBeanHolder eventBean = info.getEventBeanHolder();
    IProcessModelVersion pmv = info.getProcessModelVersion();
    IApplication application = pmv.getApplication();

    // Capacity 32 only presizes the list for the eleven fixed attributes plus the parameter
    // attributes; it is not a limit.
    var attributes = new ArrayList<Attribute>(32);
    attributes.addAll(List.of(
            attribute("ivy.event.bean.name", eventBean.getName()),
            attribute("ivy.event.bean.description", eventBean.getDescription()),
            attribute("ivy.event.bean.class", eventBean.getEventBean().getClass().getName()),
            attribute("ivy.event.bean.firing.reason", firingReason),
            attribute("ivy.request.path", info.getRequestPath()),
            attribute("ivy.application.id", application.getId()),
            attribute("ivy.application.name", application.getName()),
            attribute("ivy.pmv.id", info.getProcessModelVersion().getId()),
            attribute("ivy.pmv.version", info.getProcessModelVersion().getVersionName()),
            attribute("ivy.session.id", session.getIdentifier()),
            attribute("ivy.session.user", session.getSessionUserName())
            ));
    // Parameter attributes follow the fixed ones and are named from the prefix passed to
    // Attribute.attributes.
    attributes.addAll(Attribute.attributes("ivy.request.parameter.", requestParameters));
    return attributes;
  }

  @Override
  public SpanResult result(IProcessStartEventResponse result)
  {
    // Only the started task's id is added to the successful result.
    return SpanResult.ok(
            attribute("ivy.task.id", result.getStartedTask().getId())
            );
  }

  @Override
  public Kind kind()
  {
    return Kind.INTERNAL;
  }

}
