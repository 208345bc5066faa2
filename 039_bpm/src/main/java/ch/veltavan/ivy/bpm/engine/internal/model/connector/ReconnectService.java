/*
 * Moves every connection of one process element onto a replacement element, matching connector
 * points by name. For each input and output of the original it detaches all connectors, then
 * recreates each one on the replacement's point of the same name with the same sequence flow id.
 * Afterwards the original has no connectors left.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.connector;

import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;

public class ReconnectService {

  private final ProcessElement original;
  private final ProcessElement replacement;

  public ReconnectService(ProcessElement original, ProcessElement replacement) {
    this.original = original;
    this.replacement = replacement;
  }

  public void reconnect() {
    // Inputs go first, so a self-loop on the original is rewired from the original output to the
    // replacement input. The output pass then moves its source as well, leaving a loop on the
    // replacement.
    original.getInputs().forEach(this::reconnectInputs);
    original.getOutputs().forEach(this::reconnectOutputs);
  }

  private void reconnectInputs(ConnectorPoints<ProcessElementInput, InputName> inputs) {
    for (ProcessElementInput input : inputs) {
      input.disconnectAll().forEach(this::reconnectInput);
    }
  }

  private void reconnectInput(Connector oldConnector) {
    // Only the name is carried over, so the replacement must offer an input with that name.
    ProcessElementInput targetInput = replacement.getInput(oldConnector.getTarget().getName());
    oldConnector.getSource().connectTo(targetInput, oldConnector.getSequenceFlowId());
  }

  private void reconnectOutputs(ConnectorPoints<ProcessElementOutput, OutputName> outputs) {
    for (ProcessElementOutput output : outputs) {
      output.disconnectAll().forEach(this::reconnectOutput);
    }
  }

  private void reconnectOutput(Connector oldConnector) {
    // The old target input is kept, so links to other elements survive unchanged apart from their
    // source.
    ProcessElementOutput sourceOutput = replacement.getOutput(oldConnector.getSource().getName());
    sourceOutput.connectTo(oldConnector.getTarget(), oldConnector.getSequenceFlowId());
  }
}
