/*
 * Turns process nodes into a Jackson array with one JSON object per node. Each object is built by
 * its own writer instance in a fixed sequence: root attributes, config, nested elements and layout
 * of embedded processes, documents, tags, visual, boundary events and outgoing edges. Nodes that
 * are NodeS take most of these parts from their schema, while other nodes take them from the model
 * objects. Boundary events attached to an activity are kept out of the top-level list and written
 * inside that activity's boundaries entry. Nested elements and boundaries recurse through
 * writeNodes and writeNode.
 */
package ch.veltavan.ivy.process.io;

import static ch.veltavan.ivy.process.io.JsonProc.NKey.BOUNARDIES;
import static ch.veltavan.ivy.process.io.JsonProc.NKey.CONNECT;
import static ch.veltavan.ivy.process.io.JsonProc.NKey.PARENT_CONNECTOR;
import static ch.veltavan.ivy.process.io.JsonProc.NKey.VISUAL;
import static java.util.Optional.ofNullable;

import ch.veltavan.ivy.process.io.JsonProc.NKey;
import ch.veltavan.ivy.process.io.JsonProc.PKey;
import ch.veltavan.ivy.process.io.acl.ConnectorIO;
import ch.veltavan.ivy.process.io.acl.RootNodeIO;
import ch.veltavan.ivy.process.io.acl.config.MapNodeConfig;
import ch.veltavan.ivy.process.io.acl.config.value.JDocuments;
import ch.veltavan.ivy.process.io.acl.config.value.JPid;
import ch.veltavan.ivy.process.io.acl.connect.JsonConnectorIO;
import ch.veltavan.ivy.process.io.acl.diagram.LayoutIO;
import ch.veltavan.ivy.process.io.acl.diagram.shape.ShapeVisualIO;
import ch.veltavan.ivy.process.io.mapper.LightMapper;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.element.gateway.Gateway;
import ch.veltavan.ivy.process.model.simpl.ElementFactoryS;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.schema.adapter.element.TagsAdapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Writes process nodes with their edges and boundaries as JSON.
 */
public class JsonProcElementWriter {

  private static final JsonNodeFactory j = JsonNodeFactory.instance;
  private static final LightMapper MAPPER = new LightMapper();
  private final NodeElement node;
  /**
   * Collects the JSON object of this one node; writeNode hands back its jNode after all write
   * steps have added to it.
   */
  private final NodeWriter jsNode;


  public static ArrayNode write(ch.veltavan.ivy.process.model.Process proc) {
    return writeNodes(proc);
  }

  /**
   * Searches the whole process for node elements, minus the boundary events bound to an activity,
   * which reappear inside their activity's entry.
   */
  private static ArrayNode writeNodes(ch.veltavan.ivy.process.model.BaseProcess proc) {
    var nodes = proc
        .search().type(NodeElement.class)
        .and(e -> !isAttachedBoundary(e))
        .find();
    return writeNodes(nodes);
  }

  /**
   * A boundary event without an activity counts as a free node and stays in the top-level list.
   */
  private static boolean isAttachedBoundary(NodeElement e) {
    if (e instanceof BoundaryEvent) {
      boolean isAttached = ((BoundaryEvent) e).getActivity() != null;
      return isAttached; // attached boundary events are written in the activity section "boundaries" and get resolved during reading
    }
    return false;
  }

  /**
   * Keeps the order of the given list; an empty list gives an empty array.
   */
  public static ArrayNode writeNodes(List<NodeElement> elements) {
    List<ObjectNode> jNodes = elements.stream()
        .map(n -> new JsonProcElementWriter(n).writeNode())
        .collect(Collectors.toList());
    ArrayNode nodeArr = j.arrayNode(jNodes.size());
    nodeArr.addAll(jNodes);
    return nodeArr;
  }

  /**
   * One writer instance serves one node; writeNodes and writeBoundaries create a fresh one for
   * every node they write.
   */
  public JsonProcElementWriter(NodeElement node) {
    this.node = node;
    this.jsNode = new NodeWriter();
  }

  /**
   * Every step adds to the same jsNode. Config, docs, tags and edges are only added when there is
   * something to write, so a plain node without them gets no such fields.
   */
  public ObjectNode writeNode() {
    writeRoot();
    writeConfig();
    writeChildNodes();
    writeDocs();
    writeTags();
    writeVisuals();
    writeBoundaries();
    writeEdges();
    return jsNode.jNode;
  }

  private void writeRoot() {
    RootNodeIO.writeRoot(node, jsNode);
  }

  /**
   * Two different MapNodeConfig classes are in play: the one from the io.config package for NodeS,
   * and the acl.config one for every other node. Either way, an empty result leaves config out.
   */
  private void writeConfig() {
    // schema-based nodes hold their config in their schema
    (node instanceof NodeS ? new ch.veltavan.ivy.process.io.config.MapNodeConfig(node).getAsJson()
        : new MapNodeConfig(node).getAsJson()).ifPresent(jsNode.field(NKey.CONFIG)::write);
  }

  /**
   * Only embedded process elements get an elements array, written recursively from their inner
   * process. For NodeS the layout is taken from the inner process itself, and that layout step
   * tolerates a null inner process. Other nodes pass the inner process's diagram instead.
   */
  private void writeChildNodes() {
    if (node instanceof EmbeddedProcessElement) {
      var inner = ((EmbeddedProcessElement)node).getEmbeddedProcess();
      jsNode.set(PKey.ELEMENTS, writeNodes(inner));
      if (node instanceof NodeS) {
        ofNullable(inner).flatMap(LayoutIO::write).ifPresent(jsNode.field(PKey.LAYOUT)::write);
        return;
      }
      LayoutIO.write(inner.getDiagram()).ifPresent(layout -> jsNode.set(PKey.LAYOUT, layout));
    }
  }

  private void writeDocs() {
    new JDocuments().toJson(node.getDocuments())
        .ifPresent(jsNode.field(NKey.DOCS)::write);
  }

  /**
   * Tags are written only for schema-based nodes that have at least one tag.
   */
  private void writeTags() {
    if (node instanceof NodeS && node instanceof Tagable tagable) {
      // Tags are converted to their schema form first and then turned into a JSON tree by the
      // LightMapper.
      var tags = new TagsAdapter().toSchema(tagable.getTags());
      if (!tags.isEmpty()) {
        jsNode.field(NKey.TAGS).write(MAPPER.valueToTree(tags));
      }
    }
  }

  /**
   * NodeS nodes write the visual held in their schema, with the node class passed along. Other
   * nodes have their visual derived from the node itself.
   */
  private void writeVisuals() {
    if (node instanceof NodeS s) { // the visual of its schema
      jsNode.field(VISUAL).write(ShapeVisualIO.write(s.getSchema().visual, node.getClass()));
      return;
    }
    jsNode.set(VISUAL, ShapeVisualIO.write(node));
  }

  /**
   * A schema-based activity holds its boundaries only as schema entries. Each entry is first
   * turned into a boundary element by an ElementFactoryS of the parent process and then written
   * like any node. Model activities write their attached boundary events directly. Nodes that are
   * not activities add no entries.
   */
  private void writeBoundaries() {
    var jBoundaries = new ArrayWriter();
    if (node instanceof Activity && node instanceof NodeS ns) {
      // each boundary of the schema is built as an element and written as a full node
      ns.getSchema().boundaries.stream()
        .map(bound -> new ElementFactoryS(node.getParentProcess()).createBoundary(ns, bound))
        .map(evt -> new JsonProcElementWriter(evt).writeNode())
        .forEach(jBoundaries::add);
    }
    else if (node instanceof Activity) {
      ((Activity)node).boundary().events().stream()
        .map(evt -> new JsonProcElementWriter(evt).writeNode())
        .forEach(jBoundaries::add);
    }
    jBoundaries.getJson().ifPresent(jsNode.field(BOUNARDIES)::write);
  }

  /**
   * NodeS nodes copy connect entries straight from their schema. Embedded events among them also
   * copy a non-blank parentConnector. An empty connect array is left out. The return skips the
   * model-based path below.
   */
  private void writeEdges() {
    if (node instanceof NodeS s) { // parent connector and connectors as in its schema
      if (node instanceof EmbeddedEvent) {
        ofNullable(s.getSchema().parentConnector).filter(Predicate.not(String::isBlank))
          .ifPresent(jsNode.field(PARENT_CONNECTOR)::write);
      }
      ArrayNode jArray = j.arrayNode(s.getSchema().connect.size());
      s.getSchema().connect.stream().map(JsonConnectorIO::toJson).forEachOrdered(jArray::add);
      Optional.of(jArray).filter(Predicate.not(ArrayNode::isEmpty)).ifPresent(jsNode.field(CONNECT)::write);
      return;
    }
    // For a model embedded event, the parent connector is the pid of the outer sequence flow it is
    // linked to, written relative to this node. Without an outer flow, no parentConnector is
    // written.
    if (node instanceof EmbeddedEvent) {
      SequenceFlow outer = ((EmbeddedEvent)node).getConnectedOuterSequenceFlow();
      ofNullable(outer)
        .map(BaseElement::getPid)
        .flatMap(JPid.relative(node)::toJson)
        .ifPresent(jsNode.field(PARENT_CONNECTOR)::write);
    }
    getEdgesAsJson().ifPresent(jsNode.field(CONNECT)::write);
  }

  /**
   * A single edge of a non-gateway is written as a bare object, not an array. For example, a task
   * with one outgoing flow gets connect: {...}, while a gateway with one flow, or any node with
   * two flows, gets connect: [{...}, ...]. No edges means no connect field.
   */
  private Optional<JsonNode> getEdgesAsJson() {
    List<Connector> connectors = getNodeEdges();
    if (connectors.isEmpty()) {
      return Optional.empty();
    }
    else if (connectors.size() <= 1 &&
             !(node instanceof Gateway)) {
      return Optional.of(ConnectorIO.write(connectors.get(0)));
    }
    // output as array even if there is only one outgoing connection
    var jArray = j.arrayNode(connectors.size());
    connectors.stream().map(ConnectorIO::write).forEachOrdered(jArray::add);
    return Optional.of(jArray);
  }

  /**
   * Annotations contribute their out associations; every other node contributes its outgoing
   * connectors.
   */
  private List<Connector> getNodeEdges() {
    List<Connector> connectors = new LinkedList<>();
    if (node instanceof ProcessAnnotation ) {
      connectors.addAll(((ProcessAnnotation)node).getOutAssociations());
    }
    else {
      connectors.addAll(node.getOutgoing());
    }
    return connectors;
  }
}
