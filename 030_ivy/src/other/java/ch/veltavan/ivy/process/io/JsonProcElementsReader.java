/*
 * Fills a process from the elements array of a JSON root in three passes. First, every node is
 * created with its config, docs, visual and boundaries, while its raw connect entries are held
 * back per PID and embedded processes are remembered with their JSON. Next, each embedded process
 * is read by its own child reader and receives its layout. Only then are connectors built, so
 * every node an edge refers to already exists. Before connecting, edges whose id matches the
 * parentConnector of an embedded start or end event are rebound to that event.
 */
package ch.veltavan.ivy.process.io;

import static ch.veltavan.ivy.process.io.JsonProc.NKey.BOUNARDIES;
import static ch.veltavan.ivy.process.io.JsonProc.NKey.VISUAL;
import static java.util.Optional.ofNullable;

import ch.veltavan.ivy.process.io.JsonProc.NKey;
import ch.veltavan.ivy.process.io.JsonProc.PKey;
import ch.veltavan.ivy.process.io.acl.ConnectorIO;
import ch.veltavan.ivy.process.io.acl.ConnectorIO.JConnector;
import ch.veltavan.ivy.process.io.acl.RootNodeIO;
import ch.veltavan.ivy.process.io.acl.config.MapNodeConfig;
import ch.veltavan.ivy.process.io.acl.config.value.JDocuments;
import ch.veltavan.ivy.process.io.acl.diagram.LayoutIO;
import ch.veltavan.ivy.process.io.acl.diagram.shape.ShapeVisualIO;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.value.PID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

import org.apache.log4j.Logger;

/**
 * Loads an <code>elements : Array</code> into a given process.
 */
public class JsonProcElementsReader {

  private static final Logger LOGGER = Logger.getLogger(JsonProcElementsReader.class);
  private final ch.veltavan.ivy.process.model.Process process;
  /**
   * Raw connect entries of each read node, keyed by the source node's PID; filled in readEdges and
   * consumed in connect.
   */
  private Map<PID, List<JsonNode>> connectors = new HashMap<>();
  /**
   * Embedded processes met while reading nodes, each with the JSON node that holds its elements
   * and layout.
   */
  private Map<EmbeddedProcess, JsonNode> embedees = new HashMap<>();

  public JsonProcElementsReader(ch.veltavan.ivy.process.model.Process process) {
    this.process = process;
  }

  /**
   * @param root process | embedded containing the elements
   */
  public void read(JsonNode root) {
    readNodesOf(root);
    buildEmbedded();
    connect();
  }

  private void readNodesOf(JsonNode root) {
    ofNullable(root.get(PKey.ELEMENTS))
      .ifPresent(nodes -> nodes.elements()
        .forEachRemaining(jNode -> readNode(jNode)));
  }

  private static List<JsonNode> readConnect(JsonNode node) {
    var connect = node.get(NKey.CONNECT);
    return ConnectorIO.readEdgeNodes(connect);
  }

  /**
   * A failing connector is logged and skipped, so one bad edge does not stop the remaining ones
   * from being connected.
   */
  private void connect() {
    for (var entry : connectorsNaturalOrder()) {
      try {
        ConnectorIO.connect(process, entry);
      }
      catch(Exception ex) {
        LOGGER.error("Failed to connect " + entry, ex);
      }
    }
  }

  /**
   * Creates one JConnector per source PID and target entry, keeping entry order within a source;
   * the order between sources follows the HashMap. EmbeddedEventsRepo looks up each connector id
   * among the parentConnector values of embedded starts and ends. On a hit, it returns the part of
   * the event id after the last dash; for example, an event id "f3-S10" yields "S10". That value
   * becomes the connector's out end for a start and its in end for an end.
   */
  private List<JConnector> connectorsNaturalOrder() {
    List<JConnector> ordered = new ArrayList<>();
    for (var entry : connectors.entrySet()) {
      var connect = new ArrayList<>(entry.getValue());
      connect.stream()
        .forEachOrdered(jTarget -> ordered.add(new JConnector(entry.getKey(), jTarget)));
    }

    var events = new EmbeddedEventsRepo(embedees.values());
    for (var connector : ordered) {
      events.startRef(connector.getId())
        .ifPresent(connector::setOut); // rebind the referencing connector to the start event
      events.endRef(connector.getId())
        .ifPresent(connector::setIn); // rebind the referencing connector to the end event
    }
    return ordered;
  }

  /**
   * Boundary events pass through here again via readBoundaries, so their connect entries are
   * collected too.
   */
  private NodeElement readNode(JsonNode node) {
    var newNode = createNodeRoot(node);
    readConfig(node, newNode);
    readEmbedded(node, newNode);
    readDocs(node, newNode);
    readVisuals(node, newNode);
    readBoundaries(node, newNode);
    readEdges(node, newNode);
    return newNode;
  }

  private NodeElement createNodeRoot(JsonNode node) {
    return RootNodeIO.readRoot(process, node);
  }

  private void readConfig(JsonNode node, NodeElement newNode) {
    new MapNodeConfig(newNode).setFromJson(node.get(NKey.CONFIG));
  }

  /**
   * Only records the embedded process; its elements are read later in buildEmbedded, after all
   * outer nodes exist.
   */
  private void readEmbedded(JsonNode node, NodeElement newNode) {
    if (newNode instanceof EmbeddedProcessElement) {
      var innerProcess = ((EmbeddedProcessElement)newNode).getEmbeddedProcess();
      embedees.put(innerProcess, node);
    }
  }

  /**
   * Each child reader has its own connectors and embedees, so nested embedded processes are
   * resolved recursively in the same three passes.
   */
  private void buildEmbedded() {
    for (var entry : embedees.entrySet()) {
      var childReader = new JsonProcElementsReader(entry.getKey());
      childReader.read(entry.getValue());
      readLanes(entry);
    }
  }

  private void readLanes(Entry<EmbeddedProcess, JsonNode> entry) {
    ofNullable(entry.getValue().get(PKey.LAYOUT))
      .filter(JsonNode::isObject)
      .ifPresent(layout -> LayoutIO.read(entry.getKey().getDiagram(), (ObjectNode) layout));
  }

  private void readDocs(JsonNode node, NodeElement newNode) {
    new JDocuments().toValue(node.get(NKey.DOCS))
        .ifPresent(newNode::setDocuments);
  }

  private void readVisuals(JsonNode node, NodeElement newNode) {
    ShapeVisualIO.read(node.get(VISUAL), newNode);
  }

  /**
   * Boundaries are read only for activities and only from an array field. Each entry is read as a
   * full node of this process and, if it is a BoundaryEvent, bound to the activity by its PID.
   */
  private void readBoundaries(JsonNode node, NodeElement newNode) {
    Optional<ArrayNode> boundaries = ofNullable(node.get(BOUNARDIES))
        .filter(JsonNode::isArray)
        .map(ArrayNode.class::cast);
    if (newNode instanceof Activity && boundaries.isPresent()) {
      var activity = (Activity)newNode;
      for (var it = boundaries.get().iterator(); it.hasNext();) {
        JsonNode jBoundary = it.next();
        var boundary = readNode(jBoundary);
        if (boundary instanceof BoundaryEvent) {
          ((BoundaryEvent)boundary).setActivity(activity.getPid());
        }
      }
    }
  }

  /**
   * Only stores the entries; a second node with the same PID would replace the earlier list.
   */
  private void readEdges(JsonNode node, NodeElement newNode) {
    connectors.put(newNode.getPid(), readConnect(node));
  }

}
