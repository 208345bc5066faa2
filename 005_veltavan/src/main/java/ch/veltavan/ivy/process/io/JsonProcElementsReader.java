/*
 * Reads the "elements" array of a process JSON into NodeSchema objects and keeps each element's
 * raw "config" JSON beside its schema in a State. readNodesOf walks the array, and readNodeSchema
 * fills id, type, name, visual, docs, tags and connectors. Activities also get their "boundaries"
 * read by the same method, with the boundary configs stored in State.boundaries. Embedded
 * sub-processes are read by a fresh child reader whose State is kept under embeddeStates. One
 * reader owns one State, so calling read again adds to the same maps.
 */
package ch.veltavan.ivy.process.io;

import ch.veltavan.ivy.process.io.acl.RootNodeIO;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.io.acl.connect.JsonConnectorIO;
import ch.veltavan.ivy.process.io.acl.diagram.LayoutIO;
import ch.veltavan.ivy.process.io.acl.diagram.shape.ShapeVisualIO;
import ch.veltavan.ivy.process.io.mapper.LightMapper;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.process.schema.connect.ConnectorSchema;
import ch.veltavan.ivy.process.schema.element.DocumentsSchema;
import ch.veltavan.ivy.process.schema.element.EmbeddedNodeSchema;
import ch.veltavan.ivy.process.schema.element.NodeSchema;
import ch.veltavan.ivy.process.schema.element.TagsSchema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

public class JsonProcElementsReader {

  private static final LightMapper MAPPER = new LightMapper();

  public static class State {

    /**
     * LinkedHashMap keeps document order, and toEmbeddedNode hands that order on as the embedded
     * schema's element list.
     */
    public final Map<NodeSchema, JsonNode> nodes = new LinkedHashMap<>();
    /**
     * Filled only by toBoundaryNode, so boundary events appear here and not in nodes.
     */
    public final Map<NodeSchema, JsonNode> boundaries = new HashMap<>();
    /**
     * One child State per embedded element, holding that element's own nodes, boundaries and
     * nested embeddings.
     */
    public final Map<EmbeddedNodeSchema, State> embeddeStates = new HashMap<>();
  }

  private final State state = new State();

  public State read(JsonNode root) {
    readNodesOf(root);
    return state;
  }

  private void readNodesOf(JsonNode root) {
    // A missing or non-array "elements" leaves nodes unchanged. An element without "config" is
    // stored with a null value.
    Optional.ofNullable(root.get("elements"))
            .filter(ArrayNode.class::isInstance)
            .map(ArrayNode.class::cast)
            .ifPresent(elements -> elements.elements()
                    .forEachRemaining(node -> state.nodes.put(readNodeSchema(node), node.get("config"))));
  }

  private static List<ConnectorSchema> readConnect(JsonNode node) {
    JsonNode jConnect;
    // A missing or non-array "connect" gives an empty immutable list. Otherwise each entry becomes
    // one ConnectorSchema, in array order.
    if ((jConnect = node.get("connect")) instanceof ArrayNode outs) {
      List<JsonNode> connected = outs.valueStream().toList();
      return connected.stream()
              .map(JsonConnectorIO::toSchema)
              .collect(Collectors.toCollection(LinkedList::new));
    }
    return List.of();
  }

  private NodeSchema readNodeSchema(JsonNode node) {
    // "type" and "id" must be present, because get returns null for a missing field and asText on
    // it throws a NullPointerException.
    Class<? extends NodeElement> type = RootNodeIO.typeOf(node.get("type").asText());
    NodeSchema schema = newNode(type);
    schema.setId(node.get("id").asText());
    schema.type = type;
    schema.name = new JMultiText().toValue(node.get("name")).orElse(null);
    schema.visual = ShapeVisualIO.read(node.get("visual"), schema.type);
    schema.docs.putAll(readDocs(node));
    schema.tags.addAll(readTags(node));
    schema.connect.addAll(readConnect(node));

    // Only activity types read "boundaries". Each boundary goes through readNodeSchema recursively
    // and is registered in state.boundaries by toBoundaryNode.
    if (Activity.class.isAssignableFrom(schema.type)) {
      List<JsonNode> jBounds = readAsList(node.get("boundaries"));
      schema.boundaries.addAll(jBounds.stream().map(this::toBoundaryNode).toList());
    }

    // newNode produced an EmbeddedNodeSchema exactly when the type is an EmbeddedProcessElement.
    if (schema instanceof EmbeddedNodeSchema embeddedNode) {
      embeddedNode.setElements(toEmbeddedNode(node, embeddedNode));
    }

    // For embedded events, a missing "parentConnector" leaves the field null.
    if (EmbeddedEvent.class.isAssignableFrom(schema.type)) {
      schema.parentConnector = Optional.ofNullable(node.get("parentConnector"))
              .map(JsonNode::asText).orElse(null);
    }
    return schema;
  }

  private static NodeSchema newNode(Class<? extends NodeElement> type) {
    if (EmbeddedProcessElement.class.isAssignableFrom(type)) {
      return new EmbeddedNodeSchema();
    }
    return new NodeSchema();
  }

  /**
   * A missing "docs" yields an empty DocumentsSchema, so putAll in readNodeSchema always gets a
   * map.
   */
  private static DocumentsSchema readDocs(JsonNode node) {
    return Optional.ofNullable(node.get("docs"))
            .map(jdocs -> MAPPER.readValue(jdocs, DocumentsSchema.class))
            .orElseGet(DocumentsSchema::new);
  }

  private static TagsSchema readTags(JsonNode node) {
    return Optional.ofNullable(node.get("tags"))
            .map(jtags -> MAPPER.readValue(jtags, TagsSchema.class))
            .orElseGet(TagsSchema::new);
  }

  /**
   * Null or non-array input gives an immutable empty list. An array gives a new LinkedList with
   * the entries in array order.
   */
  private List<JsonNode> readAsList(JsonNode jChildren) {
    Optional<ArrayNode> jList = Optional.ofNullable(jChildren)
            .filter(JsonNode::isArray)
            .map(ArrayNode.class::cast);
    if (jList.isEmpty()) {
      return List.of();
    }
    List<JsonNode> children = new LinkedList<>();
    Iterator<JsonNode> it = jList.get().iterator();
    while (it.hasNext()) {
      children.add(it.next());
    }
    return children;
  }

  private NodeSchema toBoundaryNode(JsonNode jBoundary) {
    NodeSchema schema = readNodeSchema(jBoundary);
    state.boundaries.put(schema, jBoundary.get("config"));
    return schema;
  }

  /**
   * The child reader reads the embedded element's own "elements" array into its separate State.
   * Boundaries of nested activities therefore land in the child State, not in this one. The
   * returned list follows the child's insertion order.
   */
  private List<NodeSchema> toEmbeddedNode(JsonNode jEmbedder, EmbeddedNodeSchema schema) {
    JsonProcElementsReader childRead = new JsonProcElementsReader();
    childRead.readNodesOf(jEmbedder);
    schema.setLayout(LayoutIO.read(jEmbedder.get("layout")));
    state.embeddeStates.put(schema, childRead.state);
    return childRead.state.nodes.keySet().stream().toList();
  }

}
