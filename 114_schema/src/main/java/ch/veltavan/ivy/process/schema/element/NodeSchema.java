/*
 * Serializable description of one process node: its identity, node type class, implementation,
 * name, free-form config, nested elements, boundaries, docs, tags, visuals, layout, parent
 * connector and outgoing connectors. JsonPropertyOrder fixes the order in which these properties
 * are written. equals and hashCode both cover the same fourteen fields, so two nodes are equal
 * only when every field matches. toString prints the type's simple name followed by the id.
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

@JsonPropertyOrder({
    "id",
    "bpmnId",
    "type",
    "impl",
    "name",
    "config",

    "elements",

    "boundaries",
    "docs",
    "tags",

    "visual",
    "layout",

    "parentConnector",

    "connect"
})
public class NodeSchema implements IdentifiedElement
{
  // This field is private and is reached only through the IdentifiedElement getter and setter; it
  // is required in the schema.
  @JsonProperty(required = true)
  private String id;

  // Required; CustomType makes the schema describe this Class field using ElementTypes instead of
  // a plain class.
  @JsonProperty(required = true)
  @CustomType(ElementTypes.class)
  public Class<? extends NodeElement> type;

  public String impl;

  @MultiLine
  public String name;

  public String bpmnId;

  // Insertion-ordered, so config keys serialize in the order they were put in.
  public Map<String, Object> config = new LinkedHashMap<>();

  // There are no accessors here; JsonProperty makes Jackson include this private field and the
  // layout field below.
  @JsonProperty()
  private List<NodeSchema> elements;

  @JsonProperty()
  private LayoutSchema layout;

  // Final collections like this one and the ones below can be changed in place but never replaced
  // or set to null.
  public final List<NodeSchema> boundaries = new LinkedList<>();

  public final Map<String, String> docs = new LinkedHashMap<>();

  public TagsSchema tags = new TagsSchema();

  // Required, and it starts non-null, so a new node already has a value for it.
  @JsonProperty(required = true)
  public NodeShapeSchema visual = new NodeShapeSchema();

  public String parentConnector;

  public final List<ConnectorSchema> connect = new LinkedList<>();

  @Override
  public String getId()
  {
    return id;
  }

  @Override
  public void setId(String id)
  {
    this.id = id;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(id, bpmnId, type, impl, name, config, elements, boundaries, connect, docs, layout, parentConnector, tags, visual);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // The exact class check means a NodeSchema never equals an EmbeddedNodeSchema, even when all
    // the compared fields match.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    NodeSchema other = (NodeSchema) obj;
    if (Objects.equals(id, other.id)
        && Objects.equals(bpmnId, other.bpmnId)
        && Objects.equals(type, other.type)
        && Objects.equals(impl, other.impl)
        && Objects.equals(name, other.name)
        && Objects.equals(config, other.config)
        && Objects.equals(elements, other.elements)
        && Objects.equals(boundaries, other.boundaries)
        && Objects.equals(connect, other.connect)
        && Objects.equals(docs, other.docs)
        && Objects.equals(layout, other.layout)
        && Objects.equals(parentConnector, other.parentConnector)
        && Objects.equals(tags, other.tags)
        && Objects.equals(visual, other.visual))
    {
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    // A null type prints as the text null, so a node with id f1 and no type gives "null f1".
    return Optional.ofNullable(type)
      .map(Class::getSimpleName)
      .orElse(null) + " " + id;
  }
}
