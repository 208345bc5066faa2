/*
 * Signal start node that keeps three values in the node config: its signal code under
 * "signalCode", an attach-to-business-case flag under "attachToBusinessCase" and output mapping
 * code under "output". Each accessor is a direct read or write of one key, and nothing is
 * defaulted or validated here.
 */
package ch.veltavan.ivy.process.model.simpl.event.start;

import ch.veltavan.ivy.process.model.element.event.start.SignalStartEvent;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.model.value.SignalCode;

public class SignalStartEventS extends NodeS implements SignalStartEvent {

  public SignalStartEventS(ProcessNode node) {
    super(node);
  }

  @Override
  public SignalCode getSignalCode() {
    return config().read("signalCode");
  }

  @Override
  public void setSignalCode(SignalCode signalCode) {
    config().write("signalCode", signalCode);
  }

  @Override
  public boolean shouldAttachToBusinessCase() {
    return config().read("attachToBusinessCase");
  }

  @Override
  public void setAttachToBusinessCase(boolean attach) {
    config().write("attachToBusinessCase", attach);
  }

  @Override
  public MappingCode getOutput() {
    return config().read("output");
  }

  @Override
  public void setOutput(MappingCode output) {
    config().write("output", output);
  }
}
