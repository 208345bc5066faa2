/*
 * Immutable edge joining one output to one input, optionally tagged with a sequence flow id.
 * ProcessElementOutput.connectTo creates it and stores the same instance on both endpoints, so
 * either side can find it and remove it again.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.connector;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.PID;

class Connector {

  private final ProcessElementInput targetInput;
  private final ProcessElementOutput sourceOutput;
  private final PID sequenceFlowId;

  Connector(ProcessElementOutput sourceOutput, ProcessElementInput targetInput, PID sequenceFlowId) {
    API.checkParameterNotNull(sourceOutput, "sourceOutput");
    API.checkParameterNotNull(targetInput, "targetInput");

    this.sourceOutput = sourceOutput;
    this.targetInput = targetInput;
    // The sequence flow id is not checked and may be null; the one-argument connectTo always
    // passes null.
    this.sequenceFlowId = sequenceFlowId;
  }

  public ProcessElementInput getTarget() {
    return targetInput;
  }

  public ProcessElementOutput getSource() {
    return sourceOutput;
  }

  @Override
  public String toString() {
    return Connector.class.getSimpleName() + " [targetInput=" + targetInput + ", sourceOutput=" + sourceOutput
            + ", sequenceFlowId=" + sequenceFlowId + "]";
  }

  public PID getSequenceFlowId() {
    return sequenceFlowId;
  }
}
