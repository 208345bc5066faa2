/*
 * Output point responsible for creating connections. connectTo builds one Connector and registers
 * it on this output and on the target input, keeping the two lists mirrored. getConnectedTo lists
 * targets, and disconnectAll undoes every link at both ends.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.connector;

import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.List;

public class ProcessElementOutput extends ConnectorPoint<OutputName> {

  public ProcessElementOutput(ProcessElement processElement, OutputName name, ConnectorPointType type) {
    super(processElement, name, type);
  }

  public List<ProcessElementInput> getConnectedTo() {
    // Builds a fresh list in connector order; a target connected twice appears twice.
    List<ProcessElementInput> inputs = new ArrayList<>();
    for (Connector connector : getConnectors()) {
      inputs.add(connector.getTarget());
    }
    return inputs;
  }

  /**
   * Connect an outgoing {@link Connector} to an {@link ProcessElementInput}.
   *
   * @param targetInput to connect
   */
  public void connectTo(ProcessElementInput targetInput) {
    connectTo(targetInput, null);
  }

  /**
   * Connect an outgoing {@link Connector} to an {@link ProcessElementInput}.
   *
   * @param targetInput to connect
   */
  public void connectTo(ProcessElementInput targetInput, PID sequenceFlowId) {
    // There is no duplicate check, so connecting twice to the same target adds two connectors.
    Connector connector = new Connector(this, targetInput, sequenceFlowId);
    addConnector(connector);
    targetInput.addConnector(connector);
  }

  @Override
  public String toString() {
    return "Output [type=" + getType() + ", name=" + getName() + "]";
  }

  List<Connector> disconnectAll() {
    // Copied for the same reason as in the input: disconnect changes the list being walked.
    List<Connector> connectors = new ArrayList<>(getConnectors());
    connectors.forEach(this::disconnect);
    return connectors;
  }

  private void disconnect(Connector connector) {
    removeConnector(connector);
    connector.getTarget().removeConnector(connector);
  }

}
