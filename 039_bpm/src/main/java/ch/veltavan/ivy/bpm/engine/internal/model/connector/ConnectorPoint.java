/*
 * Base for a named, typed connection point owned by one process element, holding the connectors
 * attached to it. Input and output subclasses add and remove connectors through the
 * package-private methods, so both ends of a link stay mirrored.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.connector;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.ConnectorPointName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A connector point of a {@link ProcessElement}.
 */
public class ConnectorPoint<N extends ConnectorPointName> {

  private final N name;
  private final ConnectorPointType type;
  private final ProcessElement processElement;
  /**
   * Starts as the shared immutable empty list, and addConnector swaps in a real ArrayList on first
   * use, so points that are never connected allocate nothing.
   */
  private List<Connector> connectors = Collections.emptyList();

  public ConnectorPoint(ProcessElement processElement, N name, ConnectorPointType type) {
    API.checkParameterNotNull(processElement, "processElement");
    API.checkParameterNotNull(name, "name");
    API.checkParameterNotNull(type, "type");

    this.processElement = processElement;
    this.name = name;
    this.type = type;
  }

  public N getName() {
    return name;
  }

  public ConnectorPointType getType() {
    return type;
  }

  public boolean isConnected() {
    return !connectors.isEmpty();
  }

  public ProcessElement getProcessElement() {
    return processElement;
  }

  /**
   * Returns the live list, not a copy; callers that remove while iterating must copy it first, as
   * disconnectAll does.
   */
  List<Connector> getConnectors() {
    return connectors;
  }

  void addConnector(Connector connector) {
    if (connectors.isEmpty()) {
      connectors = new ArrayList<>();
    }
    connectors.add(connector);
  }

  void removeConnector(Connector connector) {
    connectors.remove(connector);
  }

}
