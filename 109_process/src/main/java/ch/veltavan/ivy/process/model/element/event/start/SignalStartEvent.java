package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.element.Requestable;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.SignalReceiverEvent;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;

/**
 * {@link StartEvent} which listens on a signal
 */
public interface SignalStartEvent extends StartEvent, ScriptableOutput, Requestable, SignalReceiverEvent, Tagable {

  /**
   * Should the case be attached to the current business case?
   * 
   * @return shouldAttachToBusinessCase
   */
  boolean shouldAttachToBusinessCase();

  /**
   * @param shouldAttachToBusinessCase
   */
  void setAttachToBusinessCase(boolean shouldAttachToBusinessCase);

  @Override
  default RequestPath getRequestPath() {
    // Element relative path with the fixed link "inject.ivp". Unlike ErrorStartEvent, it addresses
    // this element's own pid.
    return RequestPath.create()
            .forElement(getPid())
            .withLinkName("inject.ivp")
            .withProcessName(getRootProcess().getFullQualifiedName())
            .toElementRelativePath();
  }

}
