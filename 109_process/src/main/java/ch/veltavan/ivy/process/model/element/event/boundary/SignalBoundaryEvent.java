package ch.veltavan.ivy.process.model.element.event.boundary;

import ch.veltavan.ivy.process.model.element.Requestable;
import ch.veltavan.ivy.process.model.element.event.SignalReceiverEvent;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;

/**
 * A Boundary Event that is listening on signals that are thrown with a Signal Throw Event<br>
 * per default it is an interrupting boundary event.
 */
public interface SignalBoundaryEvent extends BoundaryEvent, SignalReceiverEvent, Requestable {

  /**
   * Gets the default request start path for signal boundary events.
   */
  @Override
  default RequestPath getRequestPath() {
    // The path targets this element's PID under the fixed link name "inject.ivp" and the root
    // process's full qualified name, and stays relative to the element.
    return RequestPath.create().forElement(getPid())
        .withLinkName("inject.ivp")
        .withProcessName(getRootProcess().getFullQualifiedName())
        .toElementRelativePath();
  }
}
