/*
 * Error start node that stores, in its node config, the error code under "errorCode" and the
 * output mapping code under "output". Each getter reads back what its setter wrote, with no
 * defaults or checks.
 */
package ch.veltavan.ivy.process.model.simpl.event.start;

import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.MappingCode;

public class ErrorStartEventS extends NodeS implements ErrorStartEvent{

  public ErrorStartEventS(ProcessNode node) {
    super(node);
  }

  @Override
  public MappingCode getOutput() {
    return config().read("output");
  }

  @Override
  public void setOutput(MappingCode output) {
    config().write("output", output);
  }

  @Override
  public ErrorCode getErrorCode() {
    return config().read("errorCode");
  }

  @Override
  public void setErrorCode(ErrorCode errorCode) {
    config().write("errorCode", errorCode);
  }
}
