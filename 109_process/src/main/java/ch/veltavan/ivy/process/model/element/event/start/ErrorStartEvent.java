package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.element.Requestable;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.ErrorCatcherEvent;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.value.PID;

/**
 * Starts an error handler.
 */
public interface ErrorStartEvent extends StartEvent, ScriptableOutput, Requestable, ErrorCatcherEvent, Tagable {

  /**
   * {@inheritDoc}
   * <p/>
   * Note: The request path is prefixed with "buffer" even though this BPM element does not contain a
   * buffer.
   */
  @Override
  default RequestPath getRequestPath() {
    // Same link name as SignalStartEvent, but addressed through the "buffer" child of this
    // element's pid rather than the element's own pid.
    PID bufferPid = getPid().createChild("buffer");
    return RequestPath.create()
            .forElement(bufferPid)
            .withLinkName("inject.ivp")
            .withProcessName(getRootProcess().getFullQualifiedName())
            .toElementRelativePath();
  }

}
