/*
 * Turns the node schemas and JSON configs of one parsed process state into node elements of a
 * given process, then wires them with connectors. buildModel runs three steps in order. First
 * every node, plus its boundary events, is created and its connectors are collected per PID. Then
 * embedded subprocesses are built recursively by a new builder with their own state and process.
 * Finally the collected connectors are attached, and connector IDs that lead into an embedded
 * process are redirected to the inner start or end event. State lives in the two maps, so one
 * instance builds one model.
 */
package ch.veltavan.ivy.process.io.build.z;

import ch.veltavan.ivy.process.io.JsonProcElementsReader;
import ch.veltavan.ivy.process.io.acl.RootNodeIO;
import ch.veltavan.ivy.process.io.acl.connect.ConnectorAdapter;
import ch.veltavan.ivy.process.io.acl.connect.JsonConnector;
import ch.veltavan.ivy.process.io.acl.diagram.LayoutAdapter;
import ch.veltavan.ivy.process.io.acl.diagram.shape.ShapeAdapter;
import ch.veltavan.ivy.process.io.config.MapNodeConfig;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.schema.adapter.element.DocumentsAdapter;
import ch.veltavan.ivy.process.schema.adapter.element.TagsAdapter;
import ch.veltavan.ivy.process.schema.connect.ConnectorSchema;
import ch.veltavan.ivy.process.schema.element.NodeSchema;
import ch.veltavan.ivy.process.schema.visual.LayoutSchema;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/** Builds an internal ivy Z based process model from the ProcessSchema */
class ZBasedModelBuilder {
  private static final Logger LOGGER = Logger.getLogger(ZBasedModelBuilder.class);

  /**
   * Filled by buildNodes. buildEmbedded looks up the element that holds each embedded process
   * here, so nodes must be built first.
   */
  private final Map<NodeSchema, NodeElement> nodeElements = new HashMap<>();
  /**
   * Outgoing connector schemas per source node PID, recorded for top-level nodes and for boundary
   * events alike; they are read only when connecting.
   */
  private final Map<PID, List<ConnectorSchema>> connectors = new HashMap<>();

  private final JsonProcElementsReader.State state;
  private final ch.veltavan.ivy.process.model.BaseProcess process;

  public ZBasedModelBuilder(JsonProcElementsReader.State state,
          ch.veltavan.ivy.process.model.BaseProcess process) {
    this.state = state;
    this.process = process;
  }

  void buildModel() {
    buildNodes();
    buildEmbedded();
    connect(); // all nodes are required to de-reference connectors by pids
  }

  private void buildNodes() {
    state.nodes.entrySet().stream()
            .forEach(et -> nodeElements.put(et.getKey(), toNodeElement(et.getValue(), et.getKey())));
  }

  /**
   * Each connector is attached on its own, so a failure is logged and the remaining connectors are
   * still processed.
   */
  private void connect() {
    for (JsonConnector entry : connectorsNaturalOrder()) {
      try {
        ConnectorAdapter.connect(process, entry);
      } catch (Exception ex) {
        LOGGER.error("Failed to connect " + entry, ex);
      }
    }
  }

  /**
   * Flattens the per-node lists into JsonConnector objects, keeping each node's schema order. It
   * then sets the out side of any connector bound to an embedded start event, and the in side of
   * any bound to an embedded end event, to that event's ID suffix.
   */
  private List<JsonConnector> connectorsNaturalOrder() {
    List<JsonConnector> ordered = new ArrayList<>();
    for (Map.Entry<PID, List<ConnectorSchema>> entry : connectors.entrySet()) {
      List<ConnectorSchema> connect = new ArrayList<>(entry.getValue());
      connect.stream().forEachOrdered(schema -> ordered.add(new JsonConnector(entry.getKey(), schema)));
    }
    // Only the keys of the embedded states are needed here: the embedding node schemas whose inner
    // elements carry the parentConnector links.
    EmbeddedEventsRepo events = new EmbeddedEventsRepo(state.embeddeStates.keySet());
    for (JsonConnector connector : ordered) {
      events.startRef(connector.getId()).ifPresent(connector::setOut);
      events.endRef(connector.getId()).ifPresent(connector::setIn);
    }
    return ordered;
  }

  /**
   * Creates the element in the process and applies its JSON config and schema visuals, docs and
   * tags. It records the element's connectors under the new PID before building the boundary
   * events, which are then bound to that PID.
   */
  private NodeElement toNodeElement(JsonNode config, NodeSchema schema) {
    NodeElement newNode = RootNodeIO.readRoot(process, schema);
    new MapNodeConfig(newNode).setFromJson(config);
    applySchema(schema, newNode);
    PID newPid = newNode.getPid();
    connectors.put(newPid, schema.connect);
    applyBoundaries(schema, newPid);
    return newNode;
  }

  /**
   * A holder that isn't an EmbeddedProcessElement, or a schema without a layout, is skipped
   * entirely, so its inner elements are not built.
   */
  private void buildEmbedded() {
    state.embeddeStates.entrySet().stream()
            .forEach(et -> {
              NodeElement holder = nodeElements.get(et.getKey());
              JsonProcElementsReader.State innerState = state.embeddeStates.get(et.getKey());
              LayoutSchema layout = et.getKey().getLayout();
              if (holder instanceof EmbeddedProcessElement embeder && layout != null) {
                EmbeddedProcess inner = embeder.getEmbeddedProcess();
                // build embedded diagram
                new ZBasedModelBuilder(innerState, inner).buildModel();
                // set layout
                LayoutAdapter.buildLayout(inner.getDiagram(), layout);
              }
            });
  }

  private void applySchema(NodeSchema schema, NodeElement newNode) {
    if (schema.visual != null) {
      ShapeAdapter.apply(newNode.getShape(), schema.visual);
    }
    newNode.setDocuments(new DocumentsAdapter().toValue(schema.docs));
    if (newNode instanceof Tagable tagable) {
      tagable.setTags(new TagsAdapter().toValue(schema.tags));
    }
  }

  /**
   * Each boundary config is removed from the state as it is used, so it is built only once.
   * Boundary elements are not stored in nodeElements, and results that aren't a BoundaryEvent are
   * still created and their connectors recorded, but they are not bound to the activity.
   */
  private void applyBoundaries(NodeSchema schema, PID newPid) {
    schema.boundaries.stream()
            .map(bound -> toNodeElement(state.boundaries.remove(bound), bound))
            .filter(BoundaryEvent.class::isInstance)
            .map(BoundaryEvent.class::cast)
            .forEach(bound -> bound.setActivity(newPid));
  }

}
