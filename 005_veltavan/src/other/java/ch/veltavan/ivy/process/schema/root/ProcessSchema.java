/*
 * Describes one process as a JSON-mapped object: an id and kind fixed at construction plus
 * settable config, nodes, layout, description and docs. Jackson annotations fix the property order
 * and mark required fields, and the jakarta pattern constraints apply only when a Bean Validation
 * run checks the object. Equality and hash code cover all eight fields.
 */
package ch.veltavan.ivy.process.schema.root;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.schema.element.NodeSchema;
import ch.veltavan.ivy.process.schema.visual.LayoutSchema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import jakarta.validation.constraints.Pattern;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A schema of a Ivy process.
 */
@SuppressWarnings("javadoc")
@JsonPropertyOrder({"$schema", "id", "kind", "config", "elements", "layout"})
public class ProcessSchema implements ElementContainer {

  // Matches a value ending in a version segment of at least two digits or dots, an optional
  // lowercase dash suffix, then /project/process, an optional dash version and .json; a value
  // ending /12.0/project/process.json passes, one ending /1/project/process.json does not.
  @Pattern(regexp = ".*/[0-9]+[\\.0-9]+(\\-[a-z]+)?/project/process(\\-[0-9\\.]+)?\\.json$")
  @JsonProperty(value = "$schema", required = true)
  private String schema;

  @JsonProperty(required = true)
  @JsonPropertyDescription("Unique ID of 16 uppercase letters (A-F) or numbers")
  @Pattern(regexp = "^[A-F0-9]{16,}$")
  private final String id;
  private final ProcessKind kind;
  @JsonProperty(required = true)
  private ProcessConfigSchema config = new ProcessConfigSchema();
  private List<NodeSchema> elements = new LinkedList<>();
  private LayoutSchema layout = new LayoutSchema();
  private String description;
  private Map<String, String> docs = new LinkedHashMap<>();

  // Defaults the kind to ProcessKind.NORMAL.
  public ProcessSchema(String id) {
    this(id, ProcessKind.NORMAL);
  }

  // id and kind have no setters, so the values checked here stay fixed for the life of the object.
  public ProcessSchema(final String id, final ProcessKind kind) {
    API.checkParameterNotNull(id, "id");
    API.checkParameterNotNull(kind, "kind");
    this.id = id;
    this.kind = kind;
  }

  public String getSchema() {
    return schema;
  }

  public void setSchema(String schema) {
    this.schema = schema;
  }

  public String getId() {
    return id;
  }

  public ProcessKind getKind() {
    return kind;
  }

  public ProcessConfigSchema getConfig() {
    return config;
  }

  public void setConfig(ProcessConfigSchema config) {
    this.config = config;
  }

  @Override
  public List<NodeSchema> getElements() {
    // Returns the stored list itself, so changes made through it alter this schema.
    return elements;
  }

  @Override
  public void setElements(List<NodeSchema> elements) {
    this.elements = elements;
  }

  @Override
  public LayoutSchema getLayout() {
    return layout;
  }

  @Override
  public void setLayout(LayoutSchema layout) {
    this.layout = layout;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Map<String, String> getDocs() {
    return docs;
  }

  public void setDocs(Map<String, String> docs) {
    this.docs = docs;
  }

  @Override
  public int hashCode() {
    // config, elements, layout and docs can change after construction, so changing them while the
    // schema is a key in a hash-based map or set changes its hash code.
    return Objects.hash(schema, id, kind, config, elements, layout, description, docs);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class comparison means a subclass instance never equals a ProcessSchema.
    if (getClass() != obj.getClass()) {
      return false;
    }
    ProcessSchema other = (ProcessSchema) obj;

    if (Objects.equals(schema, other.schema) &&
        Objects.equals(id, other.id) &&
        Objects.equals(kind, other.kind) &&
        Objects.equals(config, other.config) &&
        Objects.equals(elements, other.elements) &&
        Objects.equals(layout, other.layout) &&
        Objects.equals(description, other.description) &&
        Objects.equals(docs, other.docs)) {
      return true;
    }
    return false;
  }
}
