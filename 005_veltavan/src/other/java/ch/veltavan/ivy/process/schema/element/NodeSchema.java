/*
 * Describes one process node for JSON serialization with Jackson. It covers identity, element
 * type, name, free-form config, nested and boundary nodes, docs, tags, visual shape, layout and
 * connectors. Nested nodes in elements and boundaries make the structure recursive, and equals,
 * hashCode and toString build on these fields.
 */
package ch.veltavan.ivy.process.schema.element;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.schema.connect.ConnectorSchema;
import ch.veltavan.ivy.process.schema.hint.MultiLine;
import ch.veltavan.ivy.process.schema.visual.LayoutSchema;
import ch.veltavan.ivy.process.schema.visual.NodeShapeSchema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.CustomType;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Fixes the order in which Jackson writes the properties. Each name refers to a serialized
 * property declared below.
 */
@JsonPropertyOrder({ "id", "bpmnId", "type", "name", "config", "elements", "boundaries", "docs", "tags", "visual", "layout",
  "parentConnector", "connect" })
public class NodeSchema implements IdentifiedElement {

  // Private but annotated, so Jackson reads and writes it directly. Other code goes through the
  // IdentifiedElement getter and setter.
  @JsonProperty(required = true)
  private String id;

  // Required in the JSON. It holds the model class of the node and is annotated with CustomType
  // naming ElementTypes.
  @JsonProperty(required = true)
  @CustomType(ElementTypes.class)
  public Class<? extends NodeElement> type;

  @MultiLine
  public String name;

  public String bpmnId;

  /**
   * Configurable properties of this element.
   */
  public Map<String, Object> config = new LinkedHashMap<>();

  /**
   * For elements that can contain elements in their config model (data flow, BPMN processes)
   */
  @JsonProperty
  private List<NodeSchema> elements;

  /**
   * Coordinates of element container, e.g. data flow, BPMN container elements.
   */
  @JsonProperty
  private LayoutSchema layout;

  // These collections are final and start empty, so they are never null. Callers add to them
  // instead of replacing them.
  public final List<NodeSchema> boundaries = new LinkedList<>();
  public final Map<String, String> docs = new LinkedHashMap<>();
  public final TagsSchema tags = new TagsSchema();

  // Required, and starts as an empty shape, so a new node has one unless a caller sets null.
  @JsonProperty(required = true)
  public NodeShapeSchema visual = new NodeShapeSchema();

  /**
   * The id of the connector that started an embedded sub process
   */
  public String parentConnector;

  /**
   * The connectors of this element
   */
  public final List<ConnectorSchema> connect = new LinkedList<>();

  @Override
  public String getId() {
    return id;
  }

  @Override
  public void setId(String id) {
    this.id = id;
  }

  // Hashes the same thirteen fields that equals compares, so equal nodes give equal hashes. Nested
  // nodes are hashed recursively.
  @Override
  public int hashCode() {
    return Objects.hash(id, bpmnId, type, name, config, elements, boundaries, connect, docs, layout,
      parentConnector, tags, visual);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class match means a subclass instance never equals a plain NodeSchema.
    if (getClass() != obj.getClass()) {
      return false;
    }
    NodeSchema other = (NodeSchema) obj;
    return Objects.equals(id, other.id) &&
      Objects.equals(bpmnId, other.bpmnId) &&
      Objects.equals(type, other.type) &&
      Objects.equals(name, other.name) &&
      Objects.equals(config, other.config) &&
      Objects.equals(elements, other.elements) &&
      Objects.equals(boundaries, other.boundaries) &&
      Objects.equals(connect, other.connect) &&
      Objects.equals(docs, other.docs) &&
      Objects.equals(layout, other.layout) &&
      Objects.equals(parentConnector, other.parentConnector) &&
      Objects.equals(tags, other.tags) &&
      Objects.equals(visual, other.visual);
  }

  @Override
  public String toString() {
    // A null type prints as the text null, so a node with id x and no type shows as "null x".
    return Optional.ofNullable(type).map(Class::getSimpleName).orElse(null) + " " + id;
  }
}
