/*
 * Input point that can find the sequence flow coming from a given output and can detach all its
 * incoming connectors. It also records an output it is linked with inside its element. Connectors
 * are shared with outputs, so detaching removes each one from both ends.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.connector;

import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.List;

public class ProcessElementInput extends ConnectorPoint<InputName> {

  private ProcessElementOutput elementInternalConnectedWith;

  public ProcessElementInput(ProcessElement processElement, InputName name, ConnectorPointType type) {
    super(processElement, name, type);
  }

  @Override
  public String toString() {
    return "Input [type=" + getType() + ", name=" + getName() + "]";
  }

  public PID getSequenceFlowTo(ProcessElementOutput output) {
    Connector connector = getConnectorTo(output);
    // Null when that output is not connected to this input; a connection made without an id also
    // yields null.
    if (connector == null) {
      return null;
    }
    return connector.getSequenceFlowId();
  }

  private Connector getConnectorTo(ProcessElementOutput output) {
    for (Connector connector : getConnectors()) {
      // Matches by identity, not equals, and returns the first connector from that output when
      // several exist.
      if (connector.getSource() == output) {
        return connector;
      }
    }
    return null;
  }

  /**
   * Sets the output this input is internally connected with.
   */
  public void connectElementInternalWith(ProcessElementOutput internallyConnectedWith) {
    this.elementInternalConnectedWith = internallyConnectedWith;
  }

  public ProcessElementOutput getElementInternalConnectedWith() {
    return elementInternalConnectedWith;
  }

  List<Connector> disconnectAll() {
    // Copies first because disconnect removes from the very list being walked, which would
    // otherwise throw ConcurrentModificationException.
    List<Connector> connectors = new ArrayList<>(getConnectors());
    connectors.forEach(this::disconnect);
    return connectors;
  }

  private void disconnect(Connector connector) {
    removeConnector(connector);
    // Also removes the connector from the source output so neither side keeps it; the returned
    // connectors still name both ends, which reconnection needs.
    connector.getSource().removeConnector(connector);
  }

}
